/*
 * Wraps a ProtocolLib PacketContainer and exposes typed getters and setters (int, Difficulty,
 * NativeGameMode, WorldType) that read or write field index 0 through a StructureModifier. Every
 * access to the packet goes through private static stubs. Each stub links a ConstantCallSite once
 * through bootstrap, caches it in its own Linkage cell, then invokes the target with invokeExact.
 * bootstrap finds its target by parsing the call-site name as an index into strings, whose entries
 * are decoded at class initialization by decodeXor, decryptDes and decryptCipher. The static
 * initializer must fill intConsts, then encryptedStrings, then strings and classes before TYPE is
 * resolved, because each step indexes the previous one.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.WorldType;

public class WrapperPlayServerRespawn extends AbstractPacket {
   /**
    * Small ints filled by initIntConsts and used for every array size and index in this class.
    * Most slots hold their own index, but intConsts[2] is 3, intConsts[3] is 2 and intConsts[9] is
    * 8.
    */
   private static int[] intConsts;
   /**
    * Thirteen call-site descriptors. bootstrap splits each into owner class, member name, a
    * descriptor or classes index, and a marker whose length picks the handle kind.
    */
   private static String[] strings;
   /**
    * Field types for getter and setter handles, which bootstrap picks through a parsed index; slot
    * 0 holds PacketType and slot 1 holds PacketContainer.
    */
   private static Class[] classes;
   /**
    * Fourteen decoded strings; slot 0 is the separator that bootstrap splits on, and slots 1 to 13
    * are copied into strings by initStrings.
    */
   private static String[] encryptedStrings;
   /**
    * Packet type resolved once in the static initializer through cell 0.
    */
   public static final PacketType TYPE;
   
   /**
    * Fetches the handle, then its modifier, then writes value at field index intConsts[0], which
    * is 0; each step is a separate linked stub with its own cell (4, 3 and 2).
    */
   public void setGamemode(EnumWrappers.NativeGameMode value) {
      writeField(getModifier(getHandle(this)), intConsts[0], value);
   }

   /**
    * Copies encryptedStrings slots 1 to 13 into the 13 slots of strings in a fixed permutation,
    * for example strings[10] = encryptedStrings[1] and strings[2] = encryptedStrings[8]. It must
    * run after initEncryptedStrings, and bootstrap relies on both arrays being filled.
    */
   private static void initStrings() {
      strings = new String[intConsts[6]];
      strings[intConsts[7]] = encryptedStrings[intConsts[1]];
      strings[intConsts[5]] = encryptedStrings[intConsts[3]];
      strings[intConsts[8]] = encryptedStrings[intConsts[2]];
      strings[intConsts[9]] = encryptedStrings[intConsts[4]];
      strings[intConsts[4]] = encryptedStrings[intConsts[5]];
      strings[intConsts[10]] = encryptedStrings[intConsts[11]];
      strings[intConsts[12]] = encryptedStrings[intConsts[12]];
      strings[intConsts[3]] = encryptedStrings[intConsts[9]];
      strings[intConsts[0]] = encryptedStrings[intConsts[10]];
      strings[intConsts[13]] = encryptedStrings[intConsts[7]];
      strings[intConsts[11]] = encryptedStrings[intConsts[8]];
      strings[intConsts[1]] = encryptedStrings[intConsts[13]];
      strings[intConsts[2]] = encryptedStrings[intConsts[6]];
      // intConsts[3] is 2, so classes has exactly the two slots filled below.
      classes = new Class[intConsts[3]];
      classes[intConsts[0]] = PacketType.class;
      classes[intConsts[1]] = PacketContainer.class;
   }

   /**
    * Wraps an existing container; packetType() links cell 5, and its result is passed to the
    * superclass along with the packet.
    */
   public WrapperPlayServerRespawn(PacketContainer packet) {
      super(packet, packetType());
   }

   /**
    * The Integer read through cells 9, 8 and 7 is unboxed through cell 6, so the primitive result
    * depends on linked targets.
    */
   public int getDimension() {
      return unboxInt((Integer)readField(getModifier8(getHandle9(this)), intConsts[0]));
   }

   /**
    * Same handle, modifier and write chain as setGamemode, using cells 12, 11 and 10.
    */
   public void setDifficulty(EnumWrappers.Difficulty value) {
      writeField10(getModifier11(getHandle12(this)), intConsts[0], value);
   }

   /**
    * Base64-decodes str and reads the bytes as UTF-8 text. It then XORs each char with the key
    * char at the running position modulo the key length, so the key repeats: with a three-char
    * key, char 4 is XORed with keys[1].
    */
   private static String decodeXor(String str, String key) {
      str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keys = key.toCharArray();
      // count starts at intConsts[0], which is 0, and advances with index, so both track the same
      // position.
      int count = intConsts[0];
      char[] chars = str.toCharArray();
      int length = chars.length;

      for(int index = intConsts[0]; index < length; ++index) {
         char r = chars[index];
         builder.append((char)(r ^ keys[count % keys.length]));
         ++count;
      }

      return String.valueOf(builder);
   }

   /**
    * Fills all fourteen slots, each with one of the three decoders; a decoder that fails leaves
    * null in its slot. Runs after initIntConsts because the slot numbers come from intConsts.
    */
   private static void initEncryptedStrings() {
      // intConsts[14] is 14.
      encryptedStrings = new String[intConsts[14]];
      encryptedStrings[intConsts[0]] = decryptDes("", "");
      encryptedStrings[intConsts[1]] = decryptCipher("", "");
      encryptedStrings[intConsts[3]] = decodeXor("", "");
      encryptedStrings[intConsts[2]] = decryptDes("", "");
      encryptedStrings[intConsts[4]] = decryptCipher("", "");
      encryptedStrings[intConsts[5]] = decryptDes("", "");
      encryptedStrings[intConsts[11]] = decryptDes("", "");
      encryptedStrings[intConsts[12]] = decryptDes("", "");
      encryptedStrings[intConsts[9]] = decryptCipher("", "");
      encryptedStrings[intConsts[10]] = decodeXor("", "");
      encryptedStrings[intConsts[7]] = decryptDes("", "");
      encryptedStrings[intConsts[8]] = decryptCipher("", "");
      encryptedStrings[intConsts[13]] = decryptCipher("", "");
      encryptedStrings[intConsts[6]] = decodeXor("", "");
   }

   /**
    * Reads field 0 through cells 15, 14 and 13 and casts to Difficulty; a value of another type
    * throws ClassCastException here.
    */
   public EnumWrappers.Difficulty getDifficulty() {
      return (EnumWrappers.Difficulty)readField13(getModifier14(getHandle15(this)), intConsts[0]);
   }

   /**
    * Builds a new container for the type from cell 16 and passes the type from cell 17 to the
    * superclass. It then runs the initModifier stub on this packet's modifier and discards the
    * returned modifier.
    */
   public WrapperPlayServerRespawn() {
      super(new PacketContainer(packetType16()), packetType17());
      initModifier(getModifier19(getHandle20(this)));
   }

   /**
    * Boxes value through cell 24 before writing, because the write stub takes an Object; the chain
    * uses cells 23, 22 and 21.
    */
   public void setDimension(int value) {
      writeField21(getModifier22(getHandle23(this)), intConsts[0], boxInt(value));
   }

   /**
    * Hashes the key's UTF-8 bytes and truncates the digest to intConsts[9] (8) bytes, the DES key
    * length. It then decrypts the Base64-decoded data and reads it as UTF-8, or prints any
    * exception and returns null.
    */
   private static String decryptDes(String data, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConsts[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // intConsts[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(intConsts[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Works like decryptDes, but the whole digest is the key and the algorithm comes from a
    * constant, so the key length equals the digest length.
    */
   private static String decryptCipher(String data, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConsts[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Failure yields null rather than an exception, so class initialization carries on with a
         // null slot.
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Computes each constant from XOR, mask and string-length expressions. For example, slot 4 is
    * 16^120 = 104, 229^137 = 108, and 104^108 = 4, while slot 0 is 0x5C & ~0x5C = 0. It must run
    * first in the static initializer.
    */
   private static void initIntConsts() {
      // Fifteen slots, indices 0 to 14.
      intConsts = new int[15];
      intConsts[0] = (0xE0 ^ 0xBC) & ~(0xE2 ^ 0xBE);
      // The string lengths give 1, 3 and 2 for slots 1, 2 and 3.
      intConsts[1] = " ".length();
      intConsts[2] = "   ".length();
      intConsts[3] = "  ".length();
      intConsts[4] = 16 ^ 120 ^ (229 ^ 137);
      intConsts[5] = 11 ^ 34 ^ (4 ^ 40);
      intConsts[6] = 146 ^ 159;
      intConsts[7] = 67 ^ 73;
      intConsts[8] = 125 ^ 118;
      // 162^157 = 63 and 104^95 = 55, so slot 9 is 63^55 = 8.
      intConsts[9] = 162 ^ 157 ^ (104 ^ 95);
      intConsts[10] = 94 ^ 87;
      intConsts[11] = 69 ^ 67;
      intConsts[12] = 56 ^ 63;
      // 88^112 = 40 and 39^3 = 36, so slot 13 is 40^36 = 12.
      intConsts[13] = 88 ^ 112 ^ (39 ^ 3);
      intConsts[14] = 147 ^ 157;
   }

   // Resolves a call site from the owner class, member name, handle kind and type encoded in strings[name].
   private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The call-site name is a decimal index into strings. The entry is split on
         // encryptedStrings[0] into data[0] owner class, data[1] member name, data[2] method
         // descriptor or classes index, and data[3] kind marker. The type parameter is not
         // consulted here; createCallSite checks it afterwards.
         String[] data = strings[Integer.parseInt(name)].split(encryptedStrings[intConsts[0]]);
         // Class.forName loads and initializes the owner through this class's defining loader.
         Class<?> callerClass = Class.forName(data[intConsts[0]]);
         String callerMethod = data[intConsts[1]];
         MethodHandle methodHandle = null;
         // Only the marker's length matters, with intConsts[2] = 3 and intConsts[3] = 2. Length 0
         // or 1 means static method, 2 virtual method, 3 instance getter, 4 static getter, 5
         // instance setter, and anything longer static setter.
         int handleType = data[intConsts[2]].length();
         if (handleType <= intConsts[3]) {
            // The descriptor is resolved with this class's loader, so every type named in it must
            // be visible to that loader.
            MethodType handleMethodType = MethodType.fromMethodDescriptorString(data[intConsts[3]], WrapperPlayServerRespawn.class.getClassLoader());
            if (handleType == intConsts[3]) {
               methodHandle = caller.findVirtual(callerClass, callerMethod, handleMethodType);
            } else {
               methodHandle = caller.findStatic(callerClass, callerMethod, handleMethodType);
            }

         } else {
            // For field handles, data[2] is parsed as an index into classes, so it must be 0 or 1.
            Class<?> handleTypeClass = classes[Integer.parseInt(data[intConsts[3]])];
            if (handleType == intConsts[2]) {
               methodHandle = caller.findGetter(callerClass, callerMethod, handleTypeClass);
            } else if (handleType == intConsts[4]) {
               methodHandle = caller.findStaticGetter(callerClass, callerMethod, handleTypeClass);
            } else if (handleType == intConsts[5]) {
               methodHandle = caller.findSetter(callerClass, callerMethod, handleTypeClass);
            } else {
               methodHandle = caller.findStaticSetter(callerClass, callerMethod, handleTypeClass);
            }
         }

         // ConstantCallSite fixes the target, so each stub's cell binds one handle for good.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // Any lookup or parse failure is printed and null returned. createCallSite then rejects
         // the non-CallSite result as a ClassCastException wrapped in BootstrapMethodError, and
         // the stub caches that error in its cell.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Reads field 0 through cells 27, 26 and 25 and casts the result to WorldType.
    */
   public WorldType getLevelType() {
      return (WorldType)readField25(getModifier26(getHandle27(this)), intConsts[0]);
   }

   /**
    * Reads field 0 through cells 30, 29 and 28 and casts the result to NativeGameMode.
    */
   public EnumWrappers.NativeGameMode getGamemode() {
      return (EnumWrappers.NativeGameMode)readField28(getModifier29(getHandle30(this)), intConsts[0]);
   }

   /**
    * Writes field 0 through cells 33, 32 and 31.
    */
   public void setLevelType(WorldType value) {
      writeField31(getModifier32(getHandle33(this)), intConsts[0], value);
   }

   /**
    * Lazy link for cell 0. On first use it asks bootstrap for a call site of type ()PacketType and
    * stores it. If linking fails, it stores the LinkageError instead, so later calls rethrow the
    * same error rather than relinking.
    */
   private static PacketType resolveType() {
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", packetTypeType());
            // store may return another thread's entry, which is then used instead of this
            // callSite.
            linkage = Linkage.store(0, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(0, null, error);
         }
      }

      try {
         // invokeExact needs the cast to match the call-site type exactly, which createCallSite
         // already checked; anything the target throws passes through rethrow unchanged.
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Caches, in cell 1, a static handle to this class's method with bootstrap's (Lookup, String,
    * MethodType)CallSite shape. Reflective failures are converted to LinkageError so the cell can
    * hold them. Every stub calls this before linking its own cell.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null) {
         try {
            MethodHandle handle = MethodHandles.lookup().findStatic(WrapperPlayServerRespawn.class, "", bootstrapType());
            linkage = Linkage.store(1, handle, null);
         } catch (ReflectiveOperationException e) {
            linkage = Linkage.store(1, null, Linkage.toLinkageError(e));
         } catch (LinkageError error) {
            linkage = Linkage.store(1, null, error);
         }
      }

      // get() rethrows the cached error on every call if the lookup failed.
      return (MethodHandle)linkage.get();
   }

   /**
    * Parameter list matching bootstrap's signature, which findStatic checks.
    */
   private static MethodType bootstrapType() {
      Class<?>[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, params);
   }

   /**
    * Type ()PacketType, shared by cells 0, 5, 16 and 17.
    */
   private static MethodType packetTypeType() {
      Class<?>[] params = new Class[0];
      return MethodType.methodType(PacketType.class, params);
   }

   /**
    * Cell 2 links a (StructureModifier, int, Object)StructureModifier site, then passes the
    * modifier, field index and value to its target. writeField10, writeField21 and writeField31
    * follow the same pattern with their own cells.
    */
   private static StructureModifier writeField(StructureModifier mod, int index, Object value) {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", writeFieldType());
            linkage = Linkage.store(2, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(2, null, error);
         }
      }

      try {
         // invokeExact needs the argument and return types to match the call-site type exactly;
         // the int stays primitive here.
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(mod, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shared by the four write stubs.
    */
   private static MethodType writeFieldType() {
      Class<?>[] params = new Class[]{StructureModifier.class, int.class, Object.class};
      return MethodType.methodType(StructureModifier.class, params);
   }

   /**
    * Cell 3 maps a PacketContainer to a StructureModifier through its linked target. getModifier8,
    * 11, 14, 19, 22, 26, 29 and 32 repeat this with their own cells.
    */
   private static StructureModifier getModifier(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(3, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(3, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Type (PacketContainer)StructureModifier, shared by the nine modifier stubs.
    */
   private static MethodType modifierType() {
      Class<?>[] params = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, params);
   }

   /**
    * Cell 4 maps a wrapper to its PacketContainer through the linked target; eight more getHandle
    * stubs do the same with other cells.
    */
   private static PacketContainer getHandle(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(4);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(4, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(4, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Type (WrapperPlayServerRespawn)PacketContainer, shared by the nine handle stubs.
    */
   private static MethodType handleType() {
      Class<?>[] params = new Class[]{WrapperPlayServerRespawn.class};
      return MethodType.methodType(PacketContainer.class, params);
   }

   /**
    * Cell 5 holds the same ()PacketType link as resolveType but in its own cell, so it is linked
    * and cached separately; the constructor taking a packet uses it.
    */
   private static PacketType packetType() {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", packetTypeType());
            linkage = Linkage.store(5, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(5, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 6 converts Integer to int through the linked target, with the type (Integer)int set by
    * unboxIntType.
    */
   private static int unboxInt(Integer arg) {
      Linkage linkage = Linkage.cells.get(6);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", unboxIntType());
            linkage = Linkage.store(6, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(6, null, error);
         }
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(arg);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Uses Integer.TYPE, the primitive int class, as the return type so that invokeExact can return
    * int without boxing.
    */
   private static MethodType unboxIntType() {
      Class<?>[] params = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, params);
   }

   /**
    * Cell 7 links a (StructureModifier, int)Object site and returns whatever its target reads;
    * callers cast the result.
    */
   private static Object readField(StructureModifier mod, int index) {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", readFieldType());
            linkage = Linkage.store(7, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(7, null, error);
         }
      }

      try {
         // The (Object) cast makes invokeExact's symbolic return type Object, matching
         // readFieldType.
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(mod, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Shared by the read stubs in cells 7, 13, 25 and 28.
    */
   private static MethodType readFieldType() {
      Class<?>[] params = new Class[]{StructureModifier.class, int.class};
      return MethodType.methodType(Object.class, params);
   }

   /**
    * Cell 8, used by getDimension.
    */
   private static StructureModifier getModifier8(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(8);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(8, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(8, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 9, used by getDimension.
    */
   private static PacketContainer getHandle9(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(9);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(9, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(9, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 10, used by setDifficulty.
    */
   private static StructureModifier writeField10(StructureModifier mod, int index, Object value) {
      Linkage linkage = Linkage.cells.get(10);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", writeFieldType());
            linkage = Linkage.store(10, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(10, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(mod, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 11, used by setDifficulty.
    */
   private static StructureModifier getModifier11(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(11);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(11, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(11, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 12, used by setDifficulty.
    */
   private static PacketContainer getHandle12(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(12);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(12, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(12, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 13, used by getDifficulty.
    */
   private static Object readField13(StructureModifier mod, int index) {
      Linkage linkage = Linkage.cells.get(13);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", readFieldType());
            linkage = Linkage.store(13, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(13, null, error);
         }
      }

      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(mod, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 14, used by getDifficulty.
    */
   private static StructureModifier getModifier14(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(14);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(14, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(14, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 15, used by getDifficulty.
    */
   private static PacketContainer getHandle15(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(15);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(15, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(15, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 16 supplies the type used to build the new container in the no-argument constructor.
    */
   private static PacketType packetType16() {
      Linkage linkage = Linkage.cells.get(16);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", packetTypeType());
            linkage = Linkage.store(16, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(16, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 17 supplies the type that the no-argument constructor passes to the superclass; it is
    * linked apart from cell 16.
    */
   private static PacketType packetType17() {
      Linkage linkage = Linkage.cells.get(17);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", packetTypeType());
            linkage = Linkage.store(17, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(17, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 18 passes a StructureModifier to its linked target and returns the target's
    * StructureModifier; the no-argument constructor calls it and ignores the result.
    */
   private static StructureModifier initModifier(StructureModifier arg) {
      Linkage linkage = Linkage.cells.get(18);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", initModifierType());
            linkage = Linkage.store(18, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(18, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(arg);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Type (StructureModifier)StructureModifier.
    */
   private static MethodType initModifierType() {
      Class<?>[] params = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, params);
   }

   /**
    * Cell 19, used by the no-argument constructor.
    */
   private static StructureModifier getModifier19(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(19);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(19, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(19, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 20, used by the no-argument constructor.
    */
   private static PacketContainer getHandle20(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(20);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(20, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(20, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 21, used by setDimension.
    */
   private static StructureModifier writeField21(StructureModifier mod, int index, Object value) {
      Linkage linkage = Linkage.cells.get(21);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", writeFieldType());
            linkage = Linkage.store(21, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(21, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(mod, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 22, used by setDimension.
    */
   private static StructureModifier getModifier22(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(22);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(22, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(22, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 23, used by setDimension.
    */
   private static PacketContainer getHandle23(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(23);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(23, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(23, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 24 boxes an int to an Integer through the linked target, for setDimension.
    */
   private static Integer boxInt(int arg) {
      Linkage linkage = Linkage.cells.get(24);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", boxIntType());
            linkage = Linkage.store(24, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(24, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(arg);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Takes a primitive int and returns an Integer, the reverse of unboxIntType.
    */
   private static MethodType boxIntType() {
      Class<?>[] params = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, params);
   }

   /**
    * Cell 25, used by getLevelType.
    */
   private static Object readField25(StructureModifier mod, int index) {
      Linkage linkage = Linkage.cells.get(25);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", readFieldType());
            linkage = Linkage.store(25, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(25, null, error);
         }
      }

      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(mod, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 26, used by getLevelType.
    */
   private static StructureModifier getModifier26(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(26);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(26, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(26, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 27, used by getLevelType.
    */
   private static PacketContainer getHandle27(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(27);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(27, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(27, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 28, used by getGamemode.
    */
   private static Object readField28(StructureModifier mod, int index) {
      Linkage linkage = Linkage.cells.get(28);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", readFieldType());
            linkage = Linkage.store(28, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(28, null, error);
         }
      }

      try {
         return (Object)((CallSite)linkage.get()).getTarget().invokeExact(mod, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 29, used by getGamemode.
    */
   private static StructureModifier getModifier29(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(29);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(29, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(29, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 30, used by getGamemode.
    */
   private static PacketContainer getHandle30(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(30);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(30, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(30, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 31, used by setLevelType.
    */
   private static StructureModifier writeField31(StructureModifier mod, int index, Object value) {
      Linkage linkage = Linkage.cells.get(31);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", writeFieldType());
            linkage = Linkage.store(31, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(31, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(mod, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 32, used by setLevelType.
    */
   private static StructureModifier getModifier32(PacketContainer handle) {
      Linkage linkage = Linkage.cells.get(32);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", modifierType());
            linkage = Linkage.store(32, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(32, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(handle);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 33, used by setLevelType.
    */
   private static PacketContainer getHandle33(WrapperPlayServerRespawn instance) {
      Linkage linkage = Linkage.cells.get(33);
      if (linkage == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            Object callSite = Linkage.createCallSite(bootstrapHandle(), lookup, "", handleType());
            linkage = Linkage.store(33, callSite, null);
         } catch (LinkageError error) {
            linkage = Linkage.store(33, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(instance);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   static {
      // intConsts comes first, since every later step indexes it.
      initIntConsts();
      // Must precede initStrings, which copies from encryptedStrings.
      initEncryptedStrings();
      initStrings();
      // Runs last, because linking cell 0 runs bootstrap, which reads strings and classes; an
      // error thrown here fails class initialization.
      TYPE = resolveType();
   }

   // Caches, per call-site cell, the linked value or the linkage error raised while linking it.
   private static final class Linkage {
      /**
       * 34 cells, indices 0 to 33: cell 1 holds the bootstrap handle and each other cell belongs
       * to one stub. A null cell means not yet linked.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);
      /**
       * The linked call site or handle; null when error is set.
       */
      final Object value;
      /**
       * The failure cached in place of a value.
       */
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Publishes a new entry only if the cell is still empty, then returns whatever the cell
       * holds, so racing callers all end up with the first entry stored.
       */
      static Linkage store(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      /**
       * Throws the cached error on every call, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target type
       * equals args[2], the requested MethodType. Errors are rethrown as is, and other throwables
       * are wrapped in BootstrapMethodError, which the stubs catch as a LinkageError.
       */
      static Object createCallSite(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
               // A target of any other type would make the stub's invokeExact fail, so the
               // mismatch is caught at link time instead.
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and Lookup first, then invokes it with
       * args. The result goes through an identity handle of the class in args[2], which casts or
       * converts it to that class.
       */
      static Object createConstant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Keeps a LinkageError cause as is. Otherwise it picks IllegalAccessError, NoSuchMethodError
       * or NoSuchFieldError by the exception's class, falls back to IncompatibleClassChangeError,
       * and chains a cause.
       */
      static LinkageError toLinkageError(ReflectiveOperationException e) {
         LinkageError result;
         if (e.getCause() instanceof LinkageError) {
            result = (LinkageError)e.getCause();
         } else {
            result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               result = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               result = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               result = new NoSuchFieldError(e.getMessage());
            }

            // Chains the exception's own cause when there is one, otherwise the exception itself,
            // so the reflective failure is never lost.
            result.initCause(e.getCause() == null ? e : e.getCause());
         }

         return result;
      }

      // Rethrows any throwable without wrapping it, bypassing checked-exception rules.
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
         // The cast to T is erased, so t is thrown unchanged; the RuntimeException return type
         // only lets callers write throw before the call.
         throw (T)t;
      }
   }
}
