/*
 * Wraps a ProtocolLib packet container in an AbstractPacket subclass and exposes one integer
 * field, at index ints[0], through getSlot and setSlot. Every library call goes through a private
 * static helper that links a call site the first time it runs, by passing a lookup, a site name
 * and an expected MethodType to bootstrap, and then invokes that site's target. Each helper owns
 * one numbered cell in Linkage.cells, so each call site is resolved once and its result or error
 * is reused. The static initializer must fill ints, then strings, then names and classes, before
 * any helper runs, because bootstrap reads all four arrays.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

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
 * Sent to change the player's slot selection.
 */
public class WrapperPlayServerHeldItemSlot extends AbstractPacket {

   /**
    * Decoded text. Entry ints[0] is the separator that bootstrap splits on, and initNames copies
    * the other entries into names.
    */
   private static String[] strings;
   /**
    * Twelve small constants used as array indexes, as the cipher mode and as the DES key length.
    * initInts fills it first because every other initializer reads it.
    */
   private static int[] ints;
   /**
    * Field types for getter and setter lookups. A field entry in names selects one of these by the
    * decimal index in its fourth part.
    */
   private static Class[] classes;
   /**
    * One member reference per call-site number. bootstrap parses its siteName as a decimal index
    * into this array.
    */
   private static String[] names;
   /**
    * Resolved through cell 0 while the class initializes, so any linkage failure surfaces during
    * class initialization.
    */
   public static final PacketType TYPE;

   static {
      // The order is required: the decoders index ints, initNames copies out of strings, and
      // loadPacketType reaches bootstrap, which reads names, strings and classes.
      initInts();
      initStrings();
      initNames();
      TYPE = loadPacketType();
   }

   /**
    * Base64-decodes the input as UTF-8 text, then XORs each character with the key characters in
    * turn, wrapping around the key. For example, with a three-character key, character 4 uses
    * keyChars[1], since 4 % 3 is 1.
    */
   private static String decodeXor(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[0];
      int length = encoded.toCharArray().length;

      for(int index = ints[0]; index < length; ++index) {
         char c = encoded.toCharArray()[index];
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(builder);
   }

   /**
    * Allocates ints[11] (11) entries and fills each through one of three decoders. decryptGeneric
    * and decryptDes return null on failure, so a failed entry is left null.
    */
   private static void initStrings() {
      strings = new String[ints[11]];
      strings[ints[0]] = decodeXor("", "");
      strings[ints[1]] = decryptDes("", "");
      strings[ints[3]] = decryptGeneric("", "");
      strings[ints[2]] = decryptGeneric("", "");
      strings[ints[4]] = decryptDes("", "");
      strings[ints[5]] = decryptGeneric("", "");
      strings[ints[9]] = decodeXor("", "");
      strings[ints[7]] = decryptDes("", "");
      strings[ints[10]] = decryptDes("", "");
      strings[ints[8]] = decodeXor("", "");
      strings[ints[6]] = decodeXor("", "");
   }

   /**
    * Hashes the UTF-8 key with a message digest and uses the digest bytes as the secret key. It
    * then decrypts the Base64-decoded input in mode ints[3], which is 2, the value of
    * Cipher.DECRYPT_MODE. Any exception is printed and turned into a null result.
    */
   private static String decryptGeneric(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Splits a names entry into an owner class name, a member name, a kind marker and a fourth
    * part, and chooses the lookup by the marker's length. Lengths 0 or 1 select findStatic, 2
    * findVirtual, 3 findGetter, 4 findStaticGetter and 5 findSetter; any other length selects
    * findStaticSetter. For example, a marker of length 2 makes parts[3] a method descriptor and
    * resolves an instance method on the owner.
    */
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType) throws IllegalAccessException, NoSuchMethodException {
      try {
         String[] parts = names[Integer.parseInt(siteName)].split(strings[ints[0]]);
         Class<?> owner = Class.forName(parts[ints[0]]);
         String memberName = parts[ints[1]];
         MethodHandle handle = null;
         int kind = parts[ints[2]].length();
         if (kind <= ints[3]) {
            // Parses the descriptor with this class's loader, so the types it names are resolved
            // from the same loader as this wrapper.
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], WrapperPlayServerHeldItemSlot.class.getClassLoader());
            if (kind == ints[3]) {
               handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               handle = lookup.findStatic(owner, memberName, descriptor);
            }

         } else {
            // For fields, the fourth part is a decimal index into classes, where 0 is PacketType
            // and 1 is PacketContainer.
            Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
            if (kind == ints[2]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         // The target is fixed. Linkage also caches the site, so each cell's lookup runs once.
         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Creates a fresh container of the type from cell 2 and passes the type from cell 3 to the
    * superclass. It then passes the result of cells 6 and 5, applied to this wrapper, through cell
    * 4. The value cell 4 returns is discarded.
    */
   public WrapperPlayServerHeldItemSlot() {
      super(new PacketContainer(getContainerPacketType()), getSuperPacketType());
      withDefaults(getIntegers(getHandle(this)));
   }

   /**
    * Runs cell 10 on this wrapper, then cell 9 on the result, then reads index ints[0] (0) through
    * cell 8. The Object read back is cast to Integer and converted by cell 7 into the int
    * returned.
    */
   public int getSlot() {
      return toInt((Integer)read(getIntegersForRead(getHandleForRead(this)), ints[0]));
   }

   /**
    * Boxes the value through cell 14 and writes it at index 0 through cells 13, 12 and 11. The
    * value cell 11 returns is dropped.
    */
   public void setSlot(int value) {
      write(getIntegersForWrite(getHandleForWrite(this)), ints[0], boxInt(value));
   }

   /**
    * Wraps an existing container, passing the type from cell 15 to the superclass. Unlike the
    * no-argument constructor, this one runs no cell-4 step on the packet.
    */
   public WrapperPlayServerHeldItemSlot(PacketContainer packet) {
      super(packet, getPacketTypeForWrap());
   }

   /**
    * The expressions evaluate to 0, 1, 3, 2, 4, 5, 10, 7, 9, 6, 8 and 11 for ints[0] through
    * ints[11]. For ints[0], the left operand is 0x27 ^ 0x34 = 0x13, and the right operand is 140 ^
    * 159 ^ -1 = ~0x13, so their AND is 0.
    */
   private static void initInts() {
      ints = new int[12];
      ints[0] = (0x7F ^ 0x58 ^ (0x96 ^ 0xA2)) & (124 + 3 - 56 + 69 ^ 76 + 57 - 68 + 94 ^ -" ".length());
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = 0x46 ^ 0x42;
      ints[5] = 0x7B ^ 0x7E;
      ints[6] = 0x6E ^ 0x64;
      ints[7] = 0x18 ^ 0x1F;
      ints[8] = 0x9B ^ 0x92;
      ints[9] = 124 + 101 - 92 + 11 ^ 121 + 10 - 92 + 111;
      ints[10] = 0xBB ^ 0xB3;
      ints[11] = 0x23 ^ 0x28;
   }

   /**
    * Copies strings into names in a permuted order, so that names is indexed by call-site number.
    * It needs initStrings to have run already. names has ints[6] (10) entries and classes has 2.
    */
   private static void initNames() {
      names = new String[ints[6]];
      names[ints[0]] = strings[ints[1]];
      names[ints[7]] = strings[ints[3]];
      names[ints[2]] = strings[ints[2]];
      names[ints[4]] = strings[ints[4]];
      names[ints[8]] = strings[ints[5]];
      names[ints[3]] = strings[ints[9]];
      names[ints[9]] = strings[ints[7]];
      names[ints[10]] = strings[ints[10]];
      names[ints[5]] = strings[ints[8]];
      names[ints[1]] = strings[ints[6]];
      classes = new Class[ints[3]];
      classes[ints[1]] = PacketContainer.class;
      classes[ints[0]] = PacketType.class;
   }

   /**
    * Works like decryptGeneric, except that the digest is truncated to ints[10] (8) bytes, the key
    * length DES expects, before it decrypts in mode 2.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Every cell helper follows this pattern. An empty cell is linked through Linkage.site, and the
    * resulting call site, or the LinkageError raised, is stored with keep. get() then either
    * rethrows the stored error or yields the site, whose target is invoked. A stored failure is
    * permanent: later calls rethrow the same error and never retry.
    */
   private static PacketType loadPacketType() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) try {
         linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
               "", packetTypeSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(0, null, error);
      }
      try {
         // invokeExact needs the cast to match packetTypeSignature exactly. Linkage.site has
         // already checked that the target has that type.
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Rethrows whatever the target threw, checked exceptions included, unchanged and
         // unwrapped. The throw keyword satisfies the compiler, since pass never returns normally.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Resolves the handle to the bootstrap method once, in cell 1. Reflective exceptions are
    * converted by Linkage.failure into the matching LinkageError, so that they can be cached like
    * the other failures.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) try {
         linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerHeldItemSlot.class, "",
               bootstrapSignature()), null);
      } catch (ReflectiveOperationException error) {
         linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
         linked = Linkage.keep(1, null, error);
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Lookup, String and MethodType in, CallSite out, which is the shape bootstrap declares and
    * Linkage.site invokes.
    */
   private static MethodType bootstrapSignature() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType packetTypeSignature() {
      Class<?>[] parameters = {};
      return MethodType.methodType(PacketType.class, parameters);
   }

   /**
    * Cell 2 supplies the packet type used to build the new container.
    */
   private static PacketType getContainerPacketType() {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) try {
         linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
               "", packetTypeSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(2, null, error);
      }
      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 3 supplies the type passed to the superclass by the no-argument constructor.
    */
   private static PacketType getSuperPacketType() {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) try {
         linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
               "", packetTypeSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(3, null, error);
      }
      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4 takes a StructureModifier and returns one, and the constructor ignores that return
    * value.
    */
   private static StructureModifier withDefaults(StructureModifier p0) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) try {
         linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(4, null, error);
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType structureModifierSignature() {
      Class<?>[] parameters = {StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 5 maps a container to a StructureModifier during construction. Cells 9 and 12 use the
    * same signature for reads and writes.
    */
   private static StructureModifier getIntegers(PacketContainer p0) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) try {
         linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(5, null, error);
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType containerToModifierSignature() {
      Class<?>[] parameters = {PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   /**
    * Cell 6 maps this wrapper to a PacketContainer, which the constructor passes to cell 5.
    */
   private static PacketContainer getHandle(WrapperPlayServerHeldItemSlot p0) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) try {
         linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(6, null, error);
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType wrapperToContainerSignature() {
      Class<?>[] parameters = {WrapperPlayServerHeldItemSlot.class};
      return MethodType.methodType(PacketContainer.class, parameters);
   }

   /**
    * The target returns a primitive, so the exact-type cast is to int rather than Integer.
    */
   private static int toInt(Integer p0) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) try {
         linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerToIntSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(7, null, error);
      }
      try {
         return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType integerToIntSignature() {
      Class<?>[] parameters = {Integer.class};
      return MethodType.methodType(int.class, parameters);
   }

   /**
    * The target's declared return type is Object, so getSlot casts the value to Integer itself.
    */
   private static Object read(StructureModifier p0, int p1) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) try {
         linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(8, null, error);
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType readSignature() {
      Class<?>[] parameters = {StructureModifier.class, int.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static StructureModifier getIntegersForRead(PacketContainer p0) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) try {
         linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(9, null, error);
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static PacketContainer getHandleForRead(WrapperPlayServerHeldItemSlot p0) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) try {
         linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(10, null, error);
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Takes the modifier, the field index and the boxed value, in the order writeSignature lists
    * them.
    */
   private static StructureModifier write(StructureModifier p0, int p1, Object p2) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) try {
         linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(11, null, error);
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType writeSignature() {
      Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
      return MethodType.methodType(StructureModifier.class, parameters);
   }

   private static StructureModifier getIntegersForWrite(PacketContainer p0) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) try {
         linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(12, null, error);
      }
      try {
         return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static PacketContainer getHandleForWrite(WrapperPlayServerHeldItemSlot p0) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) try {
         linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(13, null, error);
      }
      try {
         return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Converts the primitive into the Integer that write expects for its Object parameter.
    */
   private static Integer boxInt(int p0) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) try {
         linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(14, null, error);
      }
      try {
         return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType intToIntegerSignature() {
      Class<?>[] parameters = {int.class};
      return MethodType.methodType(Integer.class, parameters);
   }

   /**
    * Cell 15 supplies the type for the wrapping constructor, separately from cell 3.
    */
   private static PacketType getPacketTypeForWrap() {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) try {
         linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
      } catch (LinkageError error) {
         linked = Linkage.keep(15, null, error);
      }
      try {
         return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Holds a one-shot result per call site, 16 cells numbered 0 to 15. Each cell is used by
    * exactly one helper and holds either a linked value or the LinkageError that linking raised.
    */
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
      final Object value;
      final LinkageError error;
      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
      /**
       * compareAndSet lets only the first stored result win. Racing threads all read back that
       * same entry, even if they linked their own value.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }
      /**
       * Rethrows the cached error on every call, so a failed link fails identically each time.
       */
      Object get() {
         if (error != null) throw error;
         return value;
      }
      /**
       * The arguments are the lookup, the site name and the expected MethodType, in that order.
       * arguments[2] is compared with the target's type, so a mismatch fails at link time rather
       * than at invokeExact.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) throw new ClassCastException();
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }
      /**
       * Accepts only a bootstrap whose first parameter is a Lookup and that has at least two
       * parameters. It then casts the bootstrap's result to the class in arguments[2] through an
       * identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }
      /**
       * Returns the cause directly if it is already a LinkageError. Otherwise it maps
       * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
       * counterparts and anything else to IncompatibleClassChangeError, setting the cause to the
       * original cause or to the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
         if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
         if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }
      /**
       * The cast to T is erased at run time, so any throwable is rethrown without being declared
       * or wrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

}
