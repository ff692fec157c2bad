/*
 * Exposes typed getters and setters over a PacketContainer: a String at index 0 and at index 1, an
 * int stored as an Integer at index 0, and a ScoreboardAction at index 0. Each access chains three
 * calls: fetch the wrapper's PacketContainer, get a StructureModifier from it, then read or write
 * one slot. None of these targets is named directly; each private helper links a call site on
 * first use through bootstrap, which builds a method or field handle from a descriptor string
 * prepared during static initialization. The result, or the linkage failure, is cached in a
 * Linkage cell, and a failed cell rethrows the same error on every later call.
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

/**
 * Every public accessor and both constructors depend on the static initializer having finished,
 * because they index intConstants and route through bootstrap, which reads bootstrapArgs,
 * stringConstants and classConstants.
 */
public class WrapperPlayServerScoreboardScore extends AbstractPacket {
   /**
    * Set once from the cell-0 call site; resolving it already needs bootstrap, so it is assigned
    * last in the static block.
    */
   public static final PacketType TYPE;
   /**
    * Field types bootstrap may use for getters and setters, chosen by a numeric index in the
    * descriptor rather than parsed from it.
    */
   private static Class[] classConstants;
   /**
    * Shared index table; nearly every array access, array size and cipher mode in this class goes
    * through it, so it is filled first.
    */
   private static int[] intConstants;
   /**
    * Strings produced by decryptDes, decryptWithKeyDigest or decodeXor; one entry is also the
    * separator bootstrap splits descriptors on.
    */
   private static String[] stringConstants;
   /**
    * Descriptor strings for bootstrap, indexed by the number parsed from the call-site name.
    */
   private static String[] bootstrapArgs;

   static {
      // Order matters: the string helpers index intConstants, initBootstrapArgs copies
      // stringConstants, and resolvePacketType calls bootstrap, which reads all three arrays plus
      // classConstants.
      initIntConstants();
      initStringConstants();
      initBootstrapArgs();
      TYPE = resolvePacketType();
   }

   // Resolves a member handle from an encoded descriptor; the length of the kind field selects the lookup
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
      // Any failure inside, including a null entry left by a failed decryption, is printed and
      // turned into a null return; makeCallSite then rejects null as not a CallSite, so the helper
      // caches a BootstrapMethodError.
      try {
         // The name argument of the call site is the index into bootstrapArgs; the descriptor is
         // split into owner, member name, kind marker and a type part.
         String[] parts = bootstrapArgs[Integer.parseInt(index)].split(stringConstants[intConstants[0]]);
         // Class.forName initializes the owner class if it has not been initialized yet.
         Class<?> owner = Class.forName(parts[intConstants[0]]);
         String name = parts[intConstants[1]];
         MethodHandle handle = null;
         // Only the length of the kind part matters, not its characters: intConstants[3] is 2 and
         // intConstants[2] is 3, so a length of 2 means a virtual method, shorter means a static
         // method, 3 means an instance getter, and longer lengths pick the other field cases.
         int kind = parts[intConstants[2]].length();
         if (kind <= intConstants[3]) {
            // The fourth part is parsed as a JVM method descriptor using this class's loader, so
            // it can only name classes that loader can see.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WrapperPlayServerScoreboardScore.class.getClassLoader());
            if (kind == intConstants[3]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // The fourth part here is a decimal index into classConstants, which has two entries,
            // so a field's type is either PacketType or PacketContainer.
            Class fieldType = classConstants[Integer.parseInt(parts[intConstants[3]])];
            if (kind == intConstants[2]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == intConstants[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == intConstants[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite keeps this target for good, so each helper needs to link only once.
         return new ConstantCallSite(handle);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Copies decoded strings into descriptor slots under a permuted mapping of indices; the
    * assignment order itself is irrelevant, only the final mapping counts.
    */
   private static void initBootstrapArgs() {
      // Sized by intConstants[6]; any slot left unassigned stays null, and bootstrap would fail on
      // it when splitting.
      bootstrapArgs = new String[intConstants[6]];
      bootstrapArgs[intConstants[1]] = stringConstants[intConstants[1]];
      bootstrapArgs[intConstants[7]] = stringConstants[intConstants[3]];
      bootstrapArgs[intConstants[3]] = stringConstants[intConstants[2]];
      bootstrapArgs[intConstants[8]] = stringConstants[intConstants[4]];
      bootstrapArgs[intConstants[9]] = stringConstants[intConstants[5]];
      bootstrapArgs[intConstants[10]] = stringConstants[intConstants[11]];
      bootstrapArgs[intConstants[5]] = stringConstants[intConstants[10]];
      bootstrapArgs[intConstants[0]] = stringConstants[intConstants[8]];
      bootstrapArgs[intConstants[12]] = stringConstants[intConstants[9]];
      bootstrapArgs[intConstants[11]] = stringConstants[intConstants[12]];
      bootstrapArgs[intConstants[4]] = stringConstants[intConstants[7]];
      bootstrapArgs[intConstants[2]] = stringConstants[intConstants[6]];
      // Length intConstants[3], which is 2, matching the two types stored next.
      classConstants = new Class[intConstants[3]];
      classConstants[intConstants[0]] = PacketType.class;
      classConstants[intConstants[1]] = PacketContainer.class;
   }

   /**
    * Goes through cell 5 to get the container, cell 4 to get its modifier and cell 3 to read slot
    * intConstants[0], then unboxes the Integer through cell 2.
    */
   public int getValue() {
      return unboxValue((Integer)readValue(getValueModifier(getValueHandle(this)), intConstants[0]));
   }

   /**
    * Writes at index 1, the length of a one-space string, through cells 8, 7 and 6; the modifier
    * that writeObjectiveName returns is discarded.
    */
   public void setObjectiveName(String value) {
      writeObjectiveName(setObjectiveNameModifier(setObjectiveNameHandle(this)), intConstants[1], value);
   }

   /**
    * Unlike decryptDes, the whole digest of the key is used as key material, with no truncation.
    */
   private static String decryptWithKeyDigest(String encoded, String key) {
      try {
         // The digest is computed over the UTF-8 bytes of the key, and its output is the secret
         // key.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(intConstants[3], keySpec);
         // The input is Base64 text; the decrypted bytes are read as UTF-8. Any exception is
         // printed and null is returned instead.
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Builds constants from string lengths and arithmetic, so later code can use these slots
    * instead of literals.
    */
   private static void initIntConstants() {
      // Fourteen slots, so indices 0 through 13 are valid; intConstants[13] sizes stringConstants.
      intConstants = new int[14];
      intConstants[0] = (0x83 ^ 0x8f) & ~(0x64 ^ 0x68);
      // The three string-length entries give slot 1 the value 1, slot 2 the value 3 and slot 3 the
      // value 2; note that slots 2 and 3 are swapped relative to their indices.
      intConstants[1] = " ".length();
      intConstants[2] = "   ".length();
      intConstants[3] = "  ".length();
      intConstants[4] = 0x89 ^ 0xc7 ^ (0x6e ^ 0x24);
      intConstants[5] = 0xa0 ^ 0xa5;
      intConstants[6] = 0x1c ^ 0x10;
      intConstants[7] = 1 ^ 0xa;
      intConstants[8] = 0x51 ^ 0x59;
      intConstants[9] = 0x7f ^ 0x76;
      intConstants[10] = 133 + 44 - 101 + 108 ^ 163 + 184 - 194 + 38;
      intConstants[11] = 0x25 ^ 0x23;
      intConstants[12] = 123 + 112 - 147 + 81 ^ 90 + 52 - 139 + 160;
      intConstants[13] = 0xab ^ 0xa6;
   }

   /**
    * Boxes through cell 12, then fetches the container (cell 11) and its modifier (cell 10) and
    * writes slot intConstants[0] through cell 9.
    */
   public void setValue(int value) {
      writeValue(setValueModifier(setValueHandle(this)), intConstants[0], boxValue(value));
   }

   /**
    * Each slot is filled by decryptDes, decryptWithKeyDigest or decodeXor; the two cipher helpers
    * leave null in a slot when they fail.
    */
   private static void initStringConstants() {
      // Sized by intConstants[13]; it must run after initIntConstants and before
      // initBootstrapArgs, which reads these slots.
      stringConstants = new String[intConstants[13]];
      stringConstants[intConstants[0]] = decryptDes("", "");
      stringConstants[intConstants[1]] = decodeXor("", "");
      stringConstants[intConstants[3]] = decodeXor("", "");
      stringConstants[intConstants[2]] = decodeXor("", "");
      stringConstants[intConstants[4]] = decryptDes("", "");
      stringConstants[intConstants[5]] = decryptDes("", "");
      stringConstants[intConstants[11]] = decryptDes("", "");
      stringConstants[intConstants[10]] = decodeXor("", "");
      stringConstants[intConstants[8]] = decryptDes("", "");
      stringConstants[intConstants[9]] = decryptDes("", "");
      stringConstants[intConstants[12]] = decryptWithKeyDigest("", "");
      stringConstants[intConstants[7]] = decodeXor("", "");
      stringConstants[intConstants[6]] = decodeXor("", "");
   }

   /**
    * Wraps an existing container and passes the type from cell 22 to the superclass with it.
    */
   public WrapperPlayServerScoreboardScore(PacketContainer packet) {
      super(packet, packetConstructorType());
   }

   /**
    * Builds a fresh container of the type from cell 26, passes the type from cell 27 to the
    * superclass, then applies one extra step to the new packet.
    */
   public WrapperPlayServerScoreboardScore() {
      super(new PacketContainer(newContainerType()), defaultConstructorType());
      // Runs after super(...), so constructorHandle can fetch the container just installed; the
      // modifier obtained through cell 29 is handed to the cell-28 call and its result is dropped.
      wrapConstructorModifier(constructorModifier(constructorHandle(this)));
   }

   /**
    * Reverses a repeating-key XOR: the input is Base64 of UTF-8 text, and each decoded char is
    * XORed with the key char at the same position modulo the key length.
    */
   private static String decodeXor(String encoded, String key) {
      // The Base64 decoding and the UTF-8 reading happen before the XOR, so the XOR works on
      // chars, not bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // The expression is (1) & ~(1), so the key index starts at zero.
      int keyIndex = (3 ^ 2) & ~(64 ^ 65);

      for(char c : encoded.toCharArray()) {
         // The key wraps around: with a 2-char key, chars 0, 1 and 2 use key chars 0, 1 and 0.
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   /**
    * Decrypts Base64 input with DES, using a key derived from a digest of the key string.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         // The digest is truncated to intConstants[8] bytes with Arrays.copyOf before it becomes
         // the DES key.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // Mode intConstants[3] is 2, Cipher.DECRYPT_MODE; any failure is printed and null is
         // returned.
         cipher.init(intConstants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   /**
    * Reads index 1 through cells 33, 32 and 31 and casts the result to String; a value of another
    * type would throw ClassCastException here.
    */
   public String getObjectiveName() {
      return (String)readObjectiveName(getObjectiveNameModifier(getObjectiveNameHandle(this)), intConstants[1]);
   }

   /**
    * Lazily links cell 0 with a no-argument call returning PacketType; the static initializer
    * calls it once to set TYPE.
    */
   private static PacketType resolvePacketType() {
      // A null cell means nothing has been linked yet; after the first attempt the cell holds
      // either a call site or an error.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // MethodHandles.lookup() here is this class's lookup, so bootstrap resolves members
            // with this class's access rights.
            linked = Linkage.store(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
         } catch (LinkageError error) {
            // The failure is cached too, so later calls rethrow it instead of linking again.
            linked = Linkage.store(0, null, error);
         }
      }

      try {
         // get() rethrows a cached LinkageError; invokeExact needs the exact static return type,
         // so the cast is part of the call signature and not just a conversion.
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // rethrow passes the original Throwable on unwrapped, including checked exceptions.
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Caches the handle to bootstrap in cell 1; every other helper calls this first, so a failure
    * here is cached here and then again in whichever helper cell was linking.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // The handle is looked up by name and by the (Lookup, String, MethodType)CallSite
            // shape from bootstrapType.
            linked = Linkage.store(1, MethodHandles.lookup().findStatic(WrapperPlayServerScoreboardScore.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions become LinkageErrors so they can be stored and rethrown like
            // any other linkage failure.
            linked = Linkage.store(1, null, Linkage.toLinkageError(error));
         } catch (LinkageError error) {
            linked = Linkage.store(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Matches the parameter list of bootstrap, so findStatic can locate it.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Shared by the four cells that return PacketType with no arguments (0, 22, 26 and 27).
    */
   private static MethodType noArgPacketType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2 converts Integer to int; makeCallSite has already checked that the target's type is
    * exactly (Integer)int.
    */
   private static int unboxValue(Integer value) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.store(2, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(2, null, error);
         }
      }

      try {
         // The argument is passed as a declared Integer so that invokeExact sees the linked
         // signature exactly.
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType intFromIntegerType() {
      Class<?>[] parameters = {Integer.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * Cell 3, typed (StructureModifier, int)Object; getValue uses it for the read.
    */
   private static Object readValue(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.store(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(3, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType readFieldType() {
      Class<?>[] parameters = {StructureModifier.class, int.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 4, typed (PacketContainer)StructureModifier; only getValue uses it, and its result goes
    * to readValue.
    */
   private static StructureModifier getValueModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.store(4, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(4, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType getModifierType() {
      Class<?>[] parameters = {PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 5, typed (WrapperPlayServerScoreboardScore)PacketContainer; it gives getValue the
    * container to read from.
    */
   private static PacketContainer getValueHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.store(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(5, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType getHandleType() {
      Class<?>[] parameters = {WrapperPlayServerScoreboardScore.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 6, typed (StructureModifier, int, Object)StructureModifier; setObjectiveName writes
    * through it.
    */
   private static StructureModifier writeObjectiveName(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.store(6, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(6, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType writeFieldType() {
      Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 7 gives setObjectiveName its modifier; it is linked separately from cell 4, though with
    * the same type.
    */
   private static StructureModifier setObjectiveNameModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.store(7, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(7, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 8 gives setObjectiveName its container.
    */
   private static PacketContainer setObjectiveNameHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.store(8, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(8, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 9 performs the write for setValue, with the boxed Integer passed as an Object.
    */
   private static StructureModifier writeValue(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.store(9, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(9, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 10 gives setValue its modifier.
    */
   private static StructureModifier setValueModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.store(10, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(10, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 11 gives setValue its container.
    */
   private static PacketContainer setValueHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.store(11, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(11, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 12, typed (int)Integer; setValue boxes through it before the write.
    */
   private static Integer boxValue(int value) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.store(12, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(12, null, error);
         }
      }

      try {
         return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   private static MethodType boxType() {
      Class<?>[] parameters = {int.class};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 13 performs the write for setScoreName.
    */
   private static StructureModifier writeScoreName(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.store(13, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(13, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 14 gives setScoreName its modifier.
    */
   private static StructureModifier setScoreNameModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.store(14, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(14, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 15 gives setScoreName its container.
    */
   private static PacketContainer setScoreNameHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.store(15, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(15, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Reads index intConstants[0] through cells 25, 24 and 23, then casts the result to String.
    */
   public String getScoreName() {
      return (String)readScoreName(getScoreNameModifier(getScoreNameHandle(this)), intConstants[0]);
   }

   /**
    * Writes the enum value at intConstants[0] through cells 21, 20 and 19; the returned modifier
    * is ignored.
    */
   public void setScoreboardAction(EnumWrappers.ScoreboardAction value) {
      writeAction(setActionModifier(setActionHandle(this)), intConstants[0], value);
   }

   /**
    * Reads intConstants[0] through cells 18, 17 and 16 and casts the result to
    * EnumWrappers.ScoreboardAction.
    */
   public EnumWrappers.ScoreboardAction getAction() {
      return (EnumWrappers.ScoreboardAction)readAction(getActionModifier(getActionHandle(this)), intConstants[0]);
   }

   /**
    * Writes at intConstants[0] through cells 15, 14 and 13; the returned modifier is ignored.
    */
   public void setScoreName(String value) {
      writeScoreName(setScoreNameModifier(setScoreNameHandle(this)), intConstants[0], value);
   }

   /**
    * Cell 16 performs the read for getAction.
    */
   private static Object readAction(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.store(16, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(16, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 17 gives getAction its modifier.
    */
   private static StructureModifier getActionModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.store(17, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(17, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 18 gives getAction its container.
    */
   private static PacketContainer getActionHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.store(18, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(18, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 19 performs the write for setScoreboardAction.
    */
   private static StructureModifier writeAction(StructureModifier modifier, int index, Object value) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.store(19, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(19, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 20 gives setScoreboardAction its modifier.
    */
   private static StructureModifier setActionModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.store(20, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(20, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 21 gives setScoreboardAction its container.
    */
   private static PacketContainer setActionHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.store(21, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(21, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 22 supplies the type the wrapping constructor passes to super.
    */
   private static PacketType packetConstructorType() {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.store(22, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(22, null, error);
         }
      }

      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 23 performs the read for getScoreName.
    */
   private static Object readScoreName(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.store(23, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(23, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 24 gives getScoreName its modifier.
    */
   private static StructureModifier getScoreNameModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.store(24, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(24, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 25 gives getScoreName its container.
    */
   private static PacketContainer getScoreNameHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.store(25, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(25, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 26 supplies the type the no-argument constructor uses to build its new PacketContainer.
    */
   private static PacketType newContainerType() {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.store(26, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(26, null, error);
         }
      }

      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 27 supplies the type the no-argument constructor passes to super.
    */
   private static PacketType defaultConstructorType() {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.store(27, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(27, null, error);
         }
      }

      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 28, typed (StructureModifier)StructureModifier, is applied once per new instance by the
    * no-argument constructor.
    */
   private static StructureModifier wrapConstructorModifier(StructureModifier modifier) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.store(28, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", wrapType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(28, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Used only by cell 28: one modifier in, one modifier out.
    */
   private static MethodType wrapType() {
      Class<?>[] parameters = {StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 29 gives the no-argument constructor the modifier of its freshly built container.
    */
   private static StructureModifier constructorModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(29);
      if (linked == null) {
         try {
            linked = Linkage.store(29, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(29, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 30 returns the container of the wrapper under construction; it is called after
    * super(...) has run.
    */
   private static PacketContainer constructorHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(30);
      if (linked == null) {
         try {
            linked = Linkage.store(30, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(30, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 31 performs the read for getObjectiveName.
    */
   private static Object readObjectiveName(StructureModifier modifier, int index) {
      Linkage linked = Linkage.cells.get(31);
      if (linked == null) {
         try {
            linked = Linkage.store(31, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(31, null, error);
         }
      }

      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 32 gives getObjectiveName its modifier.
    */
   private static StructureModifier getObjectiveNameModifier(PacketContainer packet) {
      Linkage linked = Linkage.cells.get(32);
      if (linked == null) {
         try {
            linked = Linkage.store(32, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(32, null, error);
         }
      }

      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   /**
    * Cell 33, the highest cell index, gives getObjectiveName its container.
    */
   private static PacketContainer getObjectiveNameHandle(WrapperPlayServerScoreboardScore wrapper) {
      Linkage linked = Linkage.cells.get(33);
      if (linked == null) {
         try {
            linked = Linkage.store(33, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
         } catch (LinkageError error) {
            linked = Linkage.store(33, null, error);
         }
      }

      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
      } catch (Throwable thrown) {
         throw Linkage.rethrow(thrown);
      }
   }

   // Caches each linked call site (or its linkage failure) once per cell
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells;
      /**
       * Each entry holds either a value or an error: every store call passes null for one of the
       * two.
       */
      final Object value;
      final LinkageError error;

      /**
       * Cells are immutable once built, so a published entry can be read without locking.
       */
      Linkage(Object value, LinkageError thrown) {
         this.value = value;
         this.error = thrown;
      }

      static Linkage store(int index, Object value, LinkageError thrown) {
         // compareAndSet installs the entry only if the slot is still empty; when two threads
         // race, the loser's result is dropped and both return the winner's entry.
         cells.compareAndSet(index, null, new Linkage(value, thrown));
         return cells.get(index);
      }

      /**
       * A cached failure is thrown again on each call, so a cell that failed to link never
       * retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and then checks that the result is a
       * CallSite whose target type equals the requested type.
       */
      static Object makeCallSite(MethodHandle bootstrap, Object... arguments) {
         Object made;
         try {
            // invokeWithArguments adapts the Object array to bootstrap's declared parameters.
            made = bootstrap.invokeWithArguments(arguments);
            // A null result, which bootstrap returns after any internal failure, also fails this
            // test.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // Demanding an exact type match keeps every later invokeExact in the helpers from
            // failing with a type mismatch at call time.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // BootstrapMethodError is itself a LinkageError, so the helpers' catch blocks cache
            // these failures as well.
            throw new BootstrapMethodError(thrown);
         }
         return made;
      }

      /**
       * Validates that the bootstrap takes at least two parameters with a Lookup first, then
       * passes the result through an identity handle for the class in arguments[2], which casts it
       * to that class.
       */
      static Object makeConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // invoke, unlike invokeExact, adapts the bootstrap result to the identity handle's
            // parameter type, so a mismatched result throws instead of being passed through.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError subtype so it can be stored in a
       * cell.
       */
      static LinkageError toLinkageError(ReflectiveOperationException thrown) {
         // A LinkageError already present as the cause is returned as is, without being wrapped.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // IncompatibleClassChangeError is the default; the three instanceof checks test disjoint
         // exception types, so at most one of them replaces it.
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The cause is the original exception's cause if it has one, otherwise the exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Never returns; the RuntimeException return type only lets callers write throw
       * Linkage.rethrow(...) so Java's flow rules accept the method as ending there.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         // The cast to T is unchecked and erased, so any Throwable, checked or not, propagates
         // without wrapping.
         throw (T) thrown;
      }

      static {
         // All 34 slots start as null, which the helpers read as not linked yet.
         cells = new AtomicReferenceArray<Linkage>(34);
      }
   }
}
