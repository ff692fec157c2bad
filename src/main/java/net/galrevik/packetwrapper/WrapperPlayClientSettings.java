/*
 * Wraps a ProtocolLib PacketContainer and exposes typed getters and setters for its locale, view
 * distance, chat visibility, colour flag and skin-part fields. Each accessor runs a fixed chain of
 * private static helpers. One turns this wrapper into a PacketContainer, one picks a
 * StructureModifier from it, and one reads or writes a numbered slot, with boxing helpers around
 * primitives. No helper calls its target directly: on first use it links a CallSite through
 * bootstrap, which resolves a class member from a string spec, and caches the site or the failure
 * in a CallSiteLinker cell. The static block must build the integer table, then the decoded
 * strings, then the specs, and only then link TYPE.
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

public class WrapperPlayClientSettings extends AbstractPacket {
   /**
    * Table of small indices used in place of literals; initIntConstants fills it with a
    * permutation of 0 to 17, so it must exist before any other static state is built.
    */
   private static int[] intConstants;
   /**
    * Linked once in the static block through cell 0. The constructors do not read it; they link
    * their own packet types through cells 23, 24 and 25.
    */
   public static final PacketType TYPE;
   /**
    * Sixteen specs, each split on encodedStrings[0] into class name, member name, kind string, and
    * either a method descriptor or a linkClasses index; bootstrap picks one by the decimal index
    * it receives.
    */
   private static String[] linkSpecs;
   /**
    * Seventeen decoded strings: entry 0 is the separator that bootstrap splits specs on, and
    * entries 1 to 16 are copied into linkSpecs. A failed decrypt leaves null in its slot.
    */
   private static String[] encodedStrings;
   /**
    * Field types for field-kind specs, addressed by the number in a spec's fourth part: 0 is
    * PacketType, 1 PacketContainer, 2 Class.
    */
   private static Class[] linkClasses;

   static {
      initIntConstants();
      initEncodedStrings();
      initLinkSpecs();
      TYPE = linkPacketType();
   }

   public int getDisplayedSkinParts() {
      // Reads slot 1 (intConstants[1]) rather than slot 0. The calls run innermost first through
      // cells 5, 4, 3 and then 2, and the cast to Integer throws ClassCastException if the slot
      // holds another type.
      return unboxSkinParts((Integer)readSkinParts(modifierOfSkinParts(handleOfSkinParts(this)), intConstants[1]));
   }

   /**
    * Copies the decoded strings into a 16-slot table in a shuffled order, e.g. the first
    * assignment is linkSpecs[0] = encodedStrings[1] and the second linkSpecs[6] =
    * encodedStrings[2]. Each slot 0 to 15 receives exactly one of encodedStrings 1 to 16, so both
    * earlier init steps must have run.
    */
   private static void initLinkSpecs() {
      linkSpecs = new String[intConstants[6]];
      linkSpecs[intConstants[0]] = encodedStrings[intConstants[1]];
      linkSpecs[intConstants[7]] = encodedStrings[intConstants[3]];
      linkSpecs[intConstants[2]] = encodedStrings[intConstants[2]];
      linkSpecs[intConstants[8]] = encodedStrings[intConstants[4]];
      linkSpecs[intConstants[9]] = encodedStrings[intConstants[5]];
      linkSpecs[intConstants[10]] = encodedStrings[intConstants[7]];
      linkSpecs[intConstants[5]] = encodedStrings[intConstants[8]];
      linkSpecs[intConstants[3]] = encodedStrings[intConstants[11]];
      linkSpecs[intConstants[11]] = encodedStrings[intConstants[12]];
      linkSpecs[intConstants[12]] = encodedStrings[intConstants[9]];
      linkSpecs[intConstants[13]] = encodedStrings[intConstants[14]];
      linkSpecs[intConstants[1]] = encodedStrings[intConstants[15]];
      linkSpecs[intConstants[4]] = encodedStrings[intConstants[16]];
      linkSpecs[intConstants[15]] = encodedStrings[intConstants[10]];
      linkSpecs[intConstants[14]] = encodedStrings[intConstants[13]];
      linkSpecs[intConstants[16]] = encodedStrings[intConstants[6]];
      // Sized by intConstants[2], which is 3, matching the three assignments below.
      linkClasses = new Class[intConstants[2]];
      linkClasses[intConstants[3]] = Class.class;
      linkClasses[intConstants[0]] = PacketType.class;
      linkClasses[intConstants[1]] = PacketContainer.class;
   }

   public int getViewDistance() {
      // Reads slot 0 through cells 9, 8, 7 and 6. The value comes back as an int even though
      // setViewDistance takes a byte.
      return unboxViewDistance((Integer)readViewDistance(modifierOfViewDistance(handleOfViewDistance(this)), intConstants[0]));
   }

   /**
    * Hashes the UTF-8 key text with MessageDigest and uses the whole digest as the key bytes, then
    * decrypts the Base64 text. Any exception is printed and yields null, which is stored in
    * encodedStrings as is.
    */
   private static String decryptCipher(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(
            MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ""
         );
         Cipher des = Cipher.getInstance("");
         // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set to
         // decrypt.
         des.init(intConstants[3], keySpec);
         // The Base64 text is decoded to bytes first, then decrypted, and the plaintext bytes are
         // read back as UTF-8.
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public void setChatFlags(EnumWrappers.ChatVisibility value) {
      // Writes the enum into slot 0 without conversion, through cells 12, 11 and then 10; the
      // modifier returned by the writer is discarded.
      writeChatFlags(modifierOfChatFlags(handleOfChatFlags(this)), intConstants[0], value);
   }

   public void setDisplayedSkinParts(int value) {
      // Boxes the int through cell 16 before writing slot 1 via cells 15, 14 and 13. The setter
      // has its own cells, separate from the getter's 2 to 5, so each direction links
      // independently.
      writeSkinParts(modifierOfSkinPartsSet(handleOfSkinPartsSet(this)), intConstants[1], boxInt(value));
   }

   public EnumWrappers.ChatVisibility getChatFlags() {
      // Reads slot 0 through cells 19, 18 and 17; a value of another type makes the enum cast
      // throw ClassCastException.
      return (EnumWrappers.ChatVisibility)readChatFlags(modifierOfChatFlagsGet(handleOfChatFlagsGet(this)), intConstants[0]);
   }

   /**
    * Unlike the other two decoders this has no try block, so malformed Base64 throws
    * IllegalArgumentException straight out of the static initializer.
    */
   private static String decryptXor(String obj, String key) {
      // The XOR runs over the UTF-16 chars of the decoded UTF-8 text, not over raw bytes, so the
      // key is applied per character.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // intConstants[0] is 0, so the first character is paired with the first key char.
      int keyIndex = intConstants[0];

      for(char c : obj.toCharArray()) {
         // Key chars repeat cyclically: with a 3-char key, character 4 uses keyChars[1], since 4 %
         // 3 = 1. XOR undoes itself, e.g. 0x41 ^ 0x20 = 0x61 and 0x61 ^ 0x20 = 0x41.
         sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
      }

      return String.valueOf(sb);
   }

   /**
    * Fills all 17 slots (intConstants[17] is 17) with three decoders. DES fills slots 0, 6 and 8,
    * the digest-keyed cipher fills 1, 2, 4, 5, 9, 11 and 14, and XOR fills 3, 7, 10, 12, 13, 15
    * and 16. Slot 0 must decode to the spec separator, because bootstrap splits on it.
    */
   private static void initEncodedStrings() {
      encodedStrings = new String[intConstants[17]];
      encodedStrings[intConstants[0]] = decryptDes("", "");
      encodedStrings[intConstants[1]] = decryptCipher("", "");
      encodedStrings[intConstants[3]] = decryptCipher("", "");
      encodedStrings[intConstants[2]] = decryptXor("", "");
      encodedStrings[intConstants[4]] = decryptCipher("", "");
      encodedStrings[intConstants[5]] = decryptCipher("", "");
      encodedStrings[intConstants[7]] = decryptDes("", "");
      encodedStrings[intConstants[8]] = decryptXor("", "");
      encodedStrings[intConstants[11]] = decryptDes("", "");
      encodedStrings[intConstants[12]] = decryptCipher("", "");
      encodedStrings[intConstants[9]] = decryptXor("", "");
      encodedStrings[intConstants[14]] = decryptCipher("", "");
      encodedStrings[intConstants[15]] = decryptXor("", "");
      encodedStrings[intConstants[16]] = decryptXor("", "");
      encodedStrings[intConstants[10]] = decryptCipher("", "");
      encodedStrings[intConstants[13]] = decryptXor("", "");
      encodedStrings[intConstants[6]] = decryptXor("", "");
   }

   public String getLocale() {
      // Reads slot 0 through cells 22, 21 and 20; the cast to String throws if the slot holds
      // another type.
      return (String)readLocale(modifierOfLocale(handleOfLocale(this)), intConstants[0]);
   }

   public WrapperPlayClientSettings(PacketContainer packet) {
      // Links the packet type through cell 23 and passes it, with the given container unchanged,
      // to the superclass.
      super(packet, linkPacketTypeForConstructor());
   }

   public WrapperPlayClientSettings() {
      // Builds a fresh container from the type in cell 24 and hands the superclass a second type
      // from cell 25. Both are linked with the same no-argument PacketType signature.
      super(new PacketContainer(linkPacketTypeNew()), linkPacketTypeDefault());
      // Runs the container's modifier through cells 28, 27 and then 26, a
      // StructureModifier-to-StructureModifier call; its result is discarded, so only the call's
      // side effect is kept.
      modifierOfDefaults(modifierOfDefaultsPacket(handleOfDefaults(this)));
   }

   public void setViewDistance(byte value) {
      // The byte widens to int for the boxing helper in cell 32, e.g. a byte of -1 is boxed as
      // Integer -1. Slot 0 is then written through cells 31, 30 and 29.
      writeViewDistance(modifierOfViewDistanceSet(handleOfViewDistanceSet(this)), intConstants[0], boxViewDistance(value));
   }

   /**
    * Every entry is a constant expression. Evaluated from index 0 to 17 they give 0, 1, 3, 2, 4,
    * 5, 16, 6, 7, 10, 14, 8, 9, 15, 11, 12, 13, 17, a permutation of 0 to 17 that every other
    * table relies on.
    */
   private static void initIntConstants() {
      intConstants = new int[18];
      // 12 ^ 28 is 16 and 138 ^ 154 is 16, so 16 & ~16 is 0.
      intConstants[0] = (0xC ^ 0x1C) & ~(138 ^ 154);
      intConstants[1] = " ".length();
      intConstants[2] = "   ".length();
      intConstants[3] = "  ".length();
      // 209 ^ 131 is 82 and 44 ^ 122 is 86, so 82 ^ 86 gives 4.
      intConstants[4] = 209 ^ 131 ^ (44 ^ 122);
      intConstants[5] = 16 ^ 53 ^ (80 ^ 112);
      intConstants[6] = 107 ^ 8 ^ (252 ^ 143);
      intConstants[7] = 22 ^ 16;
      intConstants[8] = 74 ^ 77;
      intConstants[9] = 118 ^ 124;
      intConstants[10] = 201 ^ 199;
      intConstants[11] = 39 ^ 47;
      // Addition binds tighter than XOR: the left side sums to 182, the right side to 191, and 182
      // ^ 191 is 9.
      intConstants[12] = 75 + 89 - 71 + 89 ^ 130 + 118 - 178 + 121;
      // By the same precedence rule the sums are 134 and 137, and 134 ^ 137 is 15.
      intConstants[13] = 6 + 61 - 15 + 82 ^ 67 + 27 - 8 + 51;
      intConstants[14] = 92 ^ 87;
      intConstants[15] = 25 ^ 21;
      intConstants[16] = 223 ^ 130 ^ (204 ^ 156);
      intConstants[17] = 123 ^ 66 ^ (60 ^ 20);
   }

   public void setLocale(String value) {
      // Writes the string into slot 0 through cells 35, 34 and 33; no check is made here, so null
      // is passed straight to the writer.
      writeLocale(modifierOfLocaleSet(handleOfLocaleSet(this)), intConstants[0], value);
   }

   public boolean getChatColours() {
      // Unlike the other getters, this one picks the modifier with a Class argument from cell 40.
      // It runs through cells 39, 40, 38, 37 and 36, reads slot 0 and unboxes a Boolean.
      return unboxChatColours((Boolean)readChatColours(selectChatColours(handleOfChatColours(this), classChatColours()), intConstants[0]));
   }

   public void setChatColours(boolean value) {
      // Mirrors getChatColours with its own cells, evaluated in the order 43, 44, 42, 45 and then
      // 41. The class comes from cell 44, which is linked apart from the getter's cell 40.
      writeChatColours(modifierOfChatColoursSet(handleOfChatColoursSet(this), classChatColoursSet()), intConstants[0], boxBoolean(value));
   }

   /**
    * Same shape as decryptCipher but with DES, whose keys are 8 bytes long.
    */
   private static String decryptDes(String obj, String key) {
      try {
         // The digest is cut to intConstants[11] bytes, which is 8, the DES key length.
         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES"
         );
         Cipher des = Cipher.getInstance("DES");
         // Mode 2 again, which is decryption.
         des.init(intConstants[3], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // A failure is printed and null returned, so that encodedStrings slot stays null and the
         // problem only shows where the string is used.
         e.printStackTrace();
         return null;
      }
   }

   // Resolves a link spec (class, member name, kind and descriptor) into a constant call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The spec arrives as a decimal index into linkSpecs. String.split treats the separator
         // in encodedStrings[0] as a regular expression, and the parts are class name, member
         // name, kind, and a descriptor or class index.
         String[] split = linkSpecs[Integer.parseInt(spec)].split(encodedStrings[intConstants[0]]);
         // Class.forName resolves the name with this class's loader and initializes the named
         // class.
         Class<?> classIn = Class.forName(split[intConstants[0]]);
         String name = split[intConstants[1]];
         MethodHandle methodHandle = null;
         // The kind's length, not its content, picks the lookup: 0 to 2 chars mean a method, 3 a
         // field getter, 4 a static getter, 5 a setter, and anything longer a static setter.
         int length = split[intConstants[2]].length();
         // intConstants[3] is 2, the upper bound for the method kinds.
         if (length <= intConstants[3]) {
            // Descriptor text such as (I)Ljava/lang/Integer; is parsed with this class's loader,
            // so the named types resolve as they do here.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], WrapperPlayClientSettings.class.getClassLoader());
            // A 2-char kind means an instance method, whose handle takes the receiver as its first
            // parameter; 0 or 1 chars mean a static method.
            if (length == intConstants[3]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }

         } else {
            // For fields the fourth part is an index into linkClasses, e.g. "1" gives
            // PacketContainer. An index above 2 throws and is caught below.
            Class typeLookup = linkClasses[Integer.parseInt(split[intConstants[3]])];
            // intConstants[2] is 3, intConstants[4] is 4 and intConstants[5] is 5, so the branches
            // test lengths 3, 4 and 5 in turn.
            if (length == intConstants[2]) {
               methodHandle = lookup.findGetter(classIn, name, typeLookup);
            } else if (length == intConstants[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
            } else if (length == intConstants[5]) {
               methodHandle = lookup.findSetter(classIn, name, typeLookup);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
            }
         }

         // The target of a ConstantCallSite can never be changed, so the cached site always calls
         // the same handle.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // Any failure, such as a bad index or a missing member, is printed and null returned.
         // CallSiteLinker.link then rejects the null as not a CallSite and raises
         // BootstrapMethodError.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Template shared by every helper below: read this helper's cell, link on a miss, store the
    * site or the LinkageError, then invoke the target. This helper owns cell 0, and the static
    * block calls it last so the specs exist when bootstrap runs.
    */
   private static PacketType linkPacketType() {
      // A null cell means not yet linked; a filled cell is never replaced, because store only
      // writes into an empty one.
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            // link calls bootstrap with this class's lookup, a name and the expected type, so
            // bootstrap can resolve any member this class can reach.
            linked = CallSiteLinker.store(0, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfPacketType()), null);
         } catch (LinkageError error) {
            // The failure is cached, so every later call rethrows the same error instead of trying
            // to link again.
            linked = CallSiteLinker.store(0, null, error);
         }
      }

      try {
         // invokeExact demands that the static call type match the target type exactly, which is
         // why the result is cast. link has already compared the types, so a mismatch fails at
         // link time, not here.
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Anything the target throws, checked or not, passes through unchanged via rethrow.
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 1 holds a handle to a static method of this class with the (Lookup, String, MethodType)
    * to CallSite shape from typeOfBootstrap. Every other helper fetches it first, so a failure
    * here makes all of them fail.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(
               1, MethodHandles.lookup().findStatic(WrapperPlayClientSettings.class, "", typeOfBootstrap()), null
            );
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures become matching LinkageErrors through failure, so they
            // can be cached like any other linkage error.
            linked = CallSiteLinker.store(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(1, null, error);
         }
      }

      // get throws the stored error if this lookup failed.
      return (MethodHandle)linked.get();
   }

   /**
    * Must match bootstrap's parameter list exactly, because findStatic matches on the full method
    * type.
    */
   private static MethodType typeOfBootstrap() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * No arguments and a PacketType result, the shape shared by cells 0, 23, 24 and 25.
    */
   private static MethodType typeOfPacketType() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2, typed Integer to int by typeOfUnboxInt; cell 6 uses the same type.
    */
   private static int unboxSkinParts(Integer value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(2, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfUnboxInt()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(2, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Takes an Integer and returns a primitive int, since Integer.TYPE is int.class.
    */
   private static MethodType typeOfUnboxInt() {
      Class<?>[] parameters = new Class[]{Integer.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cell 3, typed (StructureModifier, int) to Object; the index is the slot number from the
    * caller, 1 for skin parts.
    */
   private static Object readSkinParts(StructureModifier modifier, int index) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(3, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfRead()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(3, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Read shape shared by cells 3, 7, 17, 20 and 37; each getter casts the Object result itself.
    */
   private static MethodType typeOfRead() {
      Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Cell 4, which turns a container into the modifier that cell 3 reads from.
    */
   private static StructureModifier modifierOfSkinParts(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(4, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(4, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Container-to-modifier shape shared by cells 4, 8, 11, 14, 18, 21, 27, 30 and 34.
    */
   private static MethodType typeOfModifier() {
      Class<?>[] parameters = new Class[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 5, the first step of the skin-parts getter, which maps the wrapper to its container.
    */
   private static PacketContainer handleOfSkinParts(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(5, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(5, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Takes the wrapper and returns a container; cells 5, 9, 12, 15, 19, 22, 28, 31, 35, 39 and 43
    * use this shape.
    */
   private static MethodType typeOfHandle() {
      Class<?>[] parameters = new Class[]{WrapperPlayClientSettings.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * Cell 6, the view-distance counterpart of cell 2, linked and cached on its own.
    */
   private static int unboxViewDistance(Integer value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(6, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfUnboxInt()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(6, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 7, which reads slot 0 for getViewDistance.
    */
   private static Object readViewDistance(StructureModifier modifier, int index) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(7, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfRead()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(7, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 8, the container-to-modifier step of getViewDistance.
    */
   private static StructureModifier modifierOfViewDistance(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(8, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(8, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 9, the first step of getViewDistance.
    */
   private static PacketContainer handleOfViewDistance(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(9, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(9, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 10, typed (StructureModifier, int, Object) to StructureModifier; the enum goes in as
    * Object, so nothing is converted here.
    */
   private static StructureModifier writeChatFlags(StructureModifier modifier, int index, Object value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(10, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfWrite()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(10, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Write shape shared by cells 10, 13, 29, 33 and 41; every setter ignores the modifier it
    * returns.
    */
   private static MethodType typeOfWrite() {
      Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 11, the modifier step of setChatFlags.
    */
   private static StructureModifier modifierOfChatFlags(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(11, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(11, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 12, the first step of setChatFlags.
    */
   private static PacketContainer handleOfChatFlags(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(12, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(12, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 13, which writes slot 1 for setDisplayedSkinParts.
    */
   private static StructureModifier writeSkinParts(StructureModifier modifier, int index, Object value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(13, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfWrite()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(13, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 14, the modifier step of setDisplayedSkinParts.
    */
   private static StructureModifier modifierOfSkinPartsSet(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(14, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(14, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 15, the first step of setDisplayedSkinParts.
    */
   private static PacketContainer handleOfSkinPartsSet(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(15, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(15, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 16, int to Integer as typed by typeOfBox.
    */
   private static Integer boxInt(int value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(16, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfBox()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(16, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Shared by cells 16 and 32; boxViewDistance takes an int, so the byte from setViewDistance has
    * already widened.
    */
   private static MethodType typeOfBox() {
      Class<?>[] parameters = new Class[]{Integer.TYPE};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 17, which reads slot 0 for getChatFlags.
    */
   private static Object readChatFlags(StructureModifier modifier, int index) {
      CallSiteLinker linked = CallSiteLinker.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(17, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfRead()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(17, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 18, the modifier step of getChatFlags.
    */
   private static StructureModifier modifierOfChatFlagsGet(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(18, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(18, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 19, the first step of getChatFlags.
    */
   private static PacketContainer handleOfChatFlagsGet(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(19, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(19, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 20, which reads slot 0 for getLocale.
    */
   private static Object readLocale(StructureModifier modifier, int index) {
      CallSiteLinker linked = CallSiteLinker.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(20, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfRead()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(20, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 21, the modifier step of getLocale.
    */
   private static StructureModifier modifierOfLocale(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(21, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(21, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 22, the first step of getLocale.
    */
   private static PacketContainer handleOfLocale(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(22, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(22, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 23, used only by the container-taking constructor and linked apart from TYPE in cell 0.
    */
   private static PacketType linkPacketTypeForConstructor() {
      CallSiteLinker linked = CallSiteLinker.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(23, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfPacketType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(23, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 24, which supplies the type for the new container in the no-argument constructor.
    */
   private static PacketType linkPacketTypeNew() {
      CallSiteLinker linked = CallSiteLinker.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(24, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfPacketType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(24, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 25, the type the no-argument constructor hands to the superclass, linked apart from cell
    * 24.
    */
   private static PacketType linkPacketTypeDefault() {
      CallSiteLinker linked = CallSiteLinker.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(25, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfPacketType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(25, null, error);
         }
      }

      try {
         return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 26, which takes and returns a StructureModifier; it is the last step of the no-argument
    * constructor.
    */
   private static StructureModifier modifierOfDefaults(StructureModifier modifier) {
      CallSiteLinker linked = CallSiteLinker.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(26, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifierToModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(26, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Only cell 26 uses this modifier-to-modifier shape.
    */
   private static MethodType typeOfModifierToModifier() {
      Class<?>[] parameters = new Class[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 27, the container-to-modifier step of the no-argument constructor.
    */
   private static StructureModifier modifierOfDefaultsPacket(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(27, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(27, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 28, which runs in the no-argument constructor after the super call.
    */
   private static PacketContainer handleOfDefaults(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(28, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(28, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 29, which writes slot 0 for setViewDistance.
    */
   private static StructureModifier writeViewDistance(StructureModifier modifier, int index, Object value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(29, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfWrite()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(29, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 30, the modifier step of setViewDistance.
    */
   private static StructureModifier modifierOfViewDistanceSet(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(30, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(30, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 31, the first step of setViewDistance.
    */
   private static PacketContainer handleOfViewDistanceSet(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(31, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(31, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 32, which boxes the widened view distance.
    */
   private static Integer boxViewDistance(int value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(32, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfBox()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(32, null, error);
         }
      }

      try {
         return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 33, which writes slot 0 for setLocale.
    */
   private static StructureModifier writeLocale(StructureModifier modifier, int index, Object value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(33);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(33, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfWrite()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(33, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 34, the modifier step of setLocale.
    */
   private static StructureModifier modifierOfLocaleSet(PacketContainer packet) {
      CallSiteLinker linked = CallSiteLinker.cells.get(34);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(34, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfModifier()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(34, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 35, the first step of setLocale.
    */
   private static PacketContainer handleOfLocaleSet(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(35);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(35, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(35, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 36, Boolean to boolean for getChatColours.
    */
   private static boolean unboxChatColours(Boolean value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(36);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(36, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfUnboxBoolean()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(36, null, error);
         }
      }

      try {
         return (boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Boolean.TYPE is boolean.class, so the result is the primitive.
    */
   private static MethodType typeOfUnboxBoolean() {
      Class<?>[] parameters = new Class[]{Boolean.class};
      return MethodType.methodType(Boolean.TYPE, parameters);
   }

   /**
    * Cell 37, which reads slot 0 for getChatColours.
    */
   private static Object readChatColours(StructureModifier modifier, int index) {
      CallSiteLinker linked = CallSiteLinker.cells.get(37);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(37, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfRead()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(37, null, error);
         }
      }

      try {
         return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 38, which picks a modifier from a container and a Class, matching the (PacketContainer,
    * Class) shape of typeOfSelect.
    */
   private static StructureModifier selectChatColours(PacketContainer packet, Class type) {
      CallSiteLinker linked = CallSiteLinker.cells.get(38);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(38, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfSelect()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(38, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, type);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Shared by cells 38 and 42.
    */
   private static MethodType typeOfSelect() {
      Class<?>[] parameters = new Class[]{PacketContainer.class, Class.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 39, the first step of getChatColours.
    */
   private static PacketContainer handleOfChatColours(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(39);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(39, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(39, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 40, which takes no arguments and returns the Class that getChatColours passes to cell
    * 38.
    */
   private static Class classChatColours() {
      CallSiteLinker linked = CallSiteLinker.cells.get(40);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(40, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfClass()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(40, null, error);
         }
      }

      try {
         return (Class)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Shared by cells 40 and 44.
    */
   private static MethodType typeOfClass() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(Class.class, parameters);
   }

   /**
    * Cell 41, which writes slot 0 for setChatColours.
    */
   private static StructureModifier writeChatColours(StructureModifier modifier, int index, Object value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(41);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(41, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfWrite()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(41, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 42, the class-selected modifier step of setChatColours.
    */
   private static StructureModifier modifierOfChatColoursSet(PacketContainer packet, Class type) {
      CallSiteLinker linked = CallSiteLinker.cells.get(42);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(42, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfSelect()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(42, null, error);
         }
      }

      try {
         return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, type);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 43, the first step of setChatColours.
    */
   private static PacketContainer handleOfChatColoursSet(WrapperPlayClientSettings constant) {
      CallSiteLinker linked = CallSiteLinker.cells.get(43);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(43, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfHandle()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(43, null, error);
         }
      }

      try {
         return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constant);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 44, the setter's own copy of the class lookup.
    */
   private static Class classChatColoursSet() {
      CallSiteLinker linked = CallSiteLinker.cells.get(44);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(44, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfClass()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(44, null, error);
         }
      }

      try {
         return (Class)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Cell 45, the highest index, which is why the cell array holds 46 entries.
    */
   private static Boolean boxBoolean(boolean value) {
      CallSiteLinker linked = CallSiteLinker.cells.get(45);
      if (linked == null) {
         try {
            linked = CallSiteLinker.store(45, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", typeOfBoxBoolean()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.store(45, null, error);
         }
      }

      try {
         return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(value);
      } catch (Throwable thrown) {
         throw CallSiteLinker.rethrow(thrown);
      }
   }

   /**
    * Takes a primitive boolean and returns a Boolean.
    */
   private static MethodType typeOfBoxBoolean() {
      Class<?>[] parameters = new Class[]{Boolean.TYPE};
      return MethodType.methodType(Boolean.class, parameters);
   }

   // Caches each linked call site (or its linkage failure) once per cell index.
   private static final class CallSiteLinker {
      /**
       * One slot per helper, indices 0 to 45. A new helper needs a fresh index and a larger array,
       * or get throws IndexOutOfBoundsException.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(46);
      /**
       * Callers always pass either a value with a null error or a null value with an error. The
       * value is a CallSite, or a MethodHandle for cell 1.
       */
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinker store(int cell, Object value, LinkageError error) {
         // compareAndSet only succeeds on an empty cell, so when two threads link at once, the
         // first stored entry wins and the other's result is dropped.
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         // Reading the cell back returns the winning entry, so every thread ends up with the same
         // site or the same error.
         return cells.get(cell);
      }

      Object get() {
         // A cached failure is rethrown on every call, carrying the stack trace from the first
         // attempt.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments are lookup, name and expected MethodType. The bootstrap's result must be a
       * CallSite whose target type equals arguments[2], so later invokeExact calls cannot fail on
       * type.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               // For example, a target typed (Integer)int passes for cell 2, while (Object)int
               // would raise WrongMethodTypeException.
               if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Errors pass through untouched. Exceptions such as WrongMethodTypeException and
            // ClassCastException are wrapped in BootstrapMethodError, a LinkageError, which the
            // helpers catch and cache.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            MethodType bootstrapType = bootstrap.type();
            if (bootstrapType.parameterCount() >= 2 && bootstrapType.parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity((Class<?>)arguments[2]);
               Object value = bootstrap.invokeWithArguments(arguments);
               return identity.invoke(value);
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
       * Maps a reflective exception to a matching LinkageError. A LinkageError cause is returned
       * as is. Otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException
       * gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
       * gives IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               error = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(e.getMessage());
            }

            // The new error's cause is the exception's own cause when it has one, else the
            // exception itself, so the trace leads back to the failed lookup.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
         }
      }

      /**
       * Throws any Throwable without declaring it: T is erased, so the cast is unchecked and a
       * checked exception leaves unchanged. The RuntimeException return type only lets callers
       * write throw rethrow(e); the method never returns.
       */
      static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
         throw (T)e;
      }
   }
}
