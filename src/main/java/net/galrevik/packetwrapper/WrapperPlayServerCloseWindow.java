/*
 * Wraps a packet container and exposes one int field through getWindowId and setWindowId, with
 * every library call routed through a lazily linked handle. Each private accessor owns one cell of
 * Linkage.cells. On first use it fetches the bootstrap handle, which turns an entry of
 * linkageEntries into a method or field handle inside a ConstantCallSite. It caches that site, or
 * the LinkageError linking raised, and then invokes the site's target with exact types. The static
 * block must run its steps in order: constants, then strings indexed by constants, then the
 * linkage tables copied from strings, then TYPE.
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
 * Both constructors hand a PacketContainer and a PacketType to the AbstractPacket constructor; all
 * further access goes through the linked accessors below.
 */
public class WrapperPlayServerCloseWindow extends AbstractPacket {

   // Caches each linked call site (or the error that linking produced) in its own cell
   private static final class Linkage {

      /**
       * Sixteen cells, indexed 0 to 15. Cell 1 holds the bootstrap handle and each other cell
       * belongs to exactly one accessor, so the length must cover the highest index any accessor
       * uses.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
      /**
       * Every call to keep passes either a value with a null error or a null value with an error,
       * so only one of these two fields is meaningful.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty cell, so when two threads race the first store
       * wins. Both threads then return that same stored Linkage, even if each ran the bootstrap.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is rethrown on every use, so a failed link is never retried and each later
       * call fails with the same error instance.
       */
      Object get() {
         if (error != null) throw error;
         return value;
      }

      /**
       * Calls the bootstrap with (lookup, name, expected type) and accepts only a CallSite whose
       * target type equals arguments[2], the expected MethodType. Errors propagate unchanged and
       * any other Throwable is wrapped in BootstrapMethodError.
       */
      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object bound = bootstrap.invokeWithArguments(arguments);
            if (!(bound instanceof CallSite)) {
               throw new ClassCastException();
            }
            // The accessors call invokeExact on the target, so a site of any other type would fail
            // at the call instead of here.
            if (!((CallSite) bound).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return bound;
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Requires a bootstrap with at least two parameters and Lookup first. Its result passes
       * through an identity handle for the class in arguments[2], so a value of the wrong type
       * raises ClassCastException, which is wrapped in BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError. If the exception already wraps a
       * LinkageError, that error is returned as it is. Later checks override earlier ones and
       * IncompatibleClassChangeError is the default. For example, NoSuchMethodException("m")
       * becomes NoSuchMethodError("m") with the exception as its cause.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError) cause.getCause();
         }
         LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            error = new IllegalAccessError(cause.getMessage());
         }
         if (cause instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(cause.getMessage());
         }
         if (cause instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(cause.getMessage());
         }
         error.initCause(cause.getCause() == null ? cause : cause.getCause());
         return error;
      }

      /**
       * Rethrows any Throwable without declaring it, because the cast to T is erased. Callers
       * write throw Linkage.pass(t) so the compiler sees a throw, and the method never actually
       * returns.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
         throw (T) cause;
      }
   }

   /**
    * Filled by initStrings. Slot constants[0] also serves as the field delimiter that bootstrap
    * splits entries with.
    */
   private static String[] strings;
   /**
    * Each entry splits into a class name, a member name, a kind marker whose length selects the
    * handle kind, and either a method descriptor or a linkageClasses index.
    */
   private static String[] linkageEntries;
   private static int[] constants;
   /**
    * Field types that bootstrap looks up by the decimal index stored in a field entry.
    */
   private static Class[] linkageClasses;
   public static final PacketType TYPE;

   /**
    * Every array size and index in this class is read from this table, so it must be filled before
    * anything else in the static block.
    */
   private static void initConstants() {
      constants = new int[12];
      constants[0] = (0x69 ^ 0x25) & ~(0xfa ^ 0xb6);
      // constants[1] is 1, constants[2] is 3 and constants[3] is 2. The decrypt helpers also pass
      // constants[3] as the Cipher mode, where 2 is Cipher.DECRYPT_MODE.
      constants[1] = " ".length();
      constants[2] = "   ".length();
      constants[3] = "  ".length();
      constants[4] = 0xc ^ 8;
      constants[5] = 0x41 ^ 0x1c ^ (0x7b ^ 0x23);
      constants[6] = 0xd0 ^ 0x84 ^ (0x4b ^ 0x15);
      constants[7] = 0x3c ^ 0xc ^ (0xa ^ 0x3c);
      constants[8] = 0x42 ^ 0x4a;
      constants[9] = 0x15 ^ 7 ^ (0xbe ^ 0xab);
      constants[10] = 97 + 132 - 144 + 69 ^ 35 + 43 - 12 + 81;
      constants[11] = 0x71 ^ 0x7a;
   }

   /**
    * Each slot is decoded by one of three helpers. Both DES helpers print the exception and leave
    * null in a slot when decoding fails, while xorDecode throws instead.
    */
   private static void initStrings() {
      strings = new String[constants[11]];
      strings[constants[0]] = desDecryptPlain("",
                  "");
      strings[constants[1]] = desDecryptPlain("",
                  "");
      strings[constants[3]] = xorDecode("",
                  "");
      strings[constants[2]] = xorDecode("",
                  "");
      strings[constants[4]] = desDecryptPlain("",
                  "");
      strings[constants[5]] = xorDecode("",
                  "");
      strings[constants[7]] = desDecryptPlain("",
                  "");
      strings[constants[9]] = desDecryptPlain("",
                  "");
      strings[constants[8]] = desDecryptPlain("",
                  "");
      strings[constants[10]] = desDecryptPlain("",
                  "");
      // The only slot decoded with desDecrypt, the helper that cuts the digest key down before
      // use.
      strings[constants[6]] = desDecrypt("",
                  "");
   }

   /**
    * Copies the decoded strings into a permuted order, so the index a call site names is not the
    * index of the same text in strings.
    */
   private static void initLinkage() {
      linkageEntries = new String[constants[6]];
      linkageEntries[constants[5]] = strings[constants[1]];
      linkageEntries[constants[0]] = strings[constants[3]];
      linkageEntries[constants[7]] = strings[constants[2]];
      linkageEntries[constants[8]] = strings[constants[4]];
      linkageEntries[constants[3]] = strings[constants[5]];
      linkageEntries[constants[9]] = strings[constants[7]];
      linkageEntries[constants[2]] = strings[constants[9]];
      linkageEntries[constants[10]] = strings[constants[8]];
      linkageEntries[constants[1]] = strings[constants[10]];
      linkageEntries[constants[4]] = strings[constants[6]];
      // Two entries; the values given here to PacketType and PacketContainer are the indices a
      // field entry can name.
      linkageClasses = new Class[constants[3]];
      linkageClasses[constants[1]] = PacketContainer.class;
      linkageClasses[constants[0]] = PacketType.class;
   }

   static {
      initConstants();
      initStrings();
      initLinkage();
      TYPE = loadType();
   }

   public WrapperPlayServerCloseWindow() {
      // The new container is built from the type linked in cell 2, while super receives the type
      // from cell 3.
      super(new PacketContainer(loadContainerType()), loadWrapperType());
      // Fetches this wrapper's container, then its modifier, and passes that to the cell 4 target.
      // The returned modifier is discarded, so only the target's side effect counts.
      prepareModifier(getModifier(getHandle(this)));
   }

   /**
    * Builds the key from a digest of the key text, truncated to constants[8] bytes, and decrypts
    * Base64 input with the provider's default DES mode and padding. Any exception is printed and
    * null is returned.
    */
   private static String desDecrypt(String str, String key) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(
                     Arrays.copyOf(MessageDigest.getInstance("")
                                 .digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]),
                     "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[3], secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))),
                     StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Unlike desDecrypt, uses the whole digest as the key, and takes the algorithm name from its
    * arguments instead of fixing it to DES.
    */
   private static String desDecryptPlain(String str, String secretKey) {
      try {
         SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("")
                     .digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[3], key);
         return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))),
                     StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input to UTF-8 text and XORs each char with the key char at the same
    * position modulo the key length. With a key of length 3, the char at position 5 uses key char
    * 2.
    */
   private static String xorDecode(String str, String key) {
      str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int index = constants[0];
      char[] strChars = str.toCharArray();
      int strCharsLength = strChars.length;
      int i = constants[0];
      while (i < strCharsLength) {
         char strChar = strChars[i];
         sb.append((char) (strChar ^ keyChars[index % keyChars.length]));
         ++index;
         ++i;
      }
      return String.valueOf(sb);
   }

   // Resolves the encoded linkage entry selected by name into a method or field handle
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
               throws NoSuchMethodException, IllegalAccessException {
      try {
         // The call-site name is parsed as a decimal index into linkageEntries. String.split
         // treats the delimiter as a regular expression.
         String[] info = linkageEntries[Integer.parseInt(name)].split(strings[constants[0]]);
         Class<?> targetClass = Class.forName(info[constants[0]]);
         String targetName = info[constants[1]];
         MethodHandle handle = null;
         // The handle kind comes from the length of the third field, not its content: a length up
         // to constants[3] selects a method and anything longer selects a field.
         int handleType = info[constants[2]].length();
         // Length exactly constants[3] selects findVirtual and a shorter length selects
         // findStatic, both using the descriptor in the fourth field.
         if (handleType <= constants[3]) {
            MethodType methodType = MethodType.fromMethodDescriptorString(info[constants[3]],
                        WrapperPlayServerCloseWindow.class.getClassLoader());
            if (handleType == constants[3]) {
               handle = lookup.findVirtual(targetClass, targetName, methodType);
            } else {
               handle = lookup.findStatic(targetClass, targetName, methodType);
            }
         } else {
            // For field handles the fourth field is a decimal index into linkageClasses instead of
            // a descriptor.
            Class targetType = linkageClasses[Integer.parseInt(info[constants[3]])];
            // Length constants[2] selects an instance getter, constants[4] a static getter and
            // constants[5] an instance setter; any other length longer than constants[3] falls
            // through to a static setter.
            if (handleType == constants[2]) {
               handle = lookup.findGetter(targetClass, targetName, targetType);
            } else if (handleType == constants[4]) {
               handle = lookup.findStaticGetter(targetClass, targetName, targetType);
            } else if (handleType == constants[5]) {
               handle = lookup.findSetter(targetClass, targetName, targetType);
            } else {
               handle = lookup.findStaticSetter(targetClass, targetName, targetType);
            }
         }
         // A ConstantCallSite keeps the resolved handle as its permanent target.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Wraps an existing container, passing the type linked in cell 11.
    */
   public WrapperPlayServerCloseWindow(PacketContainer packet) {
      super(packet, loadConstructorType());
   }

   /**
    * Fetches the container (cell 15) and its modifier (cell 14), reads slot constants[0] (cell
    * 13), then casts to Integer and converts to int through cell 12.
    */
   public int getWindowId() {
      return unboxInt((Integer) readField(getReadModifier(getReadHandle(this)), constants[0]));
   }

   public void setWindowId(int value) {
      // Boxes through cell 10 and writes slot constants[0], the same slot getWindowId reads,
      // through the container (cell 9) and modifier (cell 8). The returned modifier is ignored.
      writeField(getWriteModifier(getWriteHandle(this)), constants[0], boxInt(value));
   }

   /**
    * Shows the pattern every accessor follows: read its cell, link and keep on first use, cache
    * any LinkageError as well, then invoke.
    */
   private static PacketType loadType() {
      Linkage cell = Linkage.cells.get(0);
      if (cell == null) {
         try {
            // The third link argument is the expected MethodType that link compares against the
            // site's target type.
            cell = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(0, null, linkageError);
         }
      }
      try {
         // invokeExact needs the static types at the call to match the target type exactly, which
         // is why each accessor casts its result to the type its signature declares.
         return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         // Anything the target throws, checked or not, is rethrown unchanged through pass.
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Caches the bootstrap handle in cell 1 of the same array the call sites use. Reflective
    * failures are turned into LinkageErrors by failure before being stored.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage cell = Linkage.cells.get(1);
      if (cell == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle bootstrap = lookup.findStatic(WrapperPlayServerCloseWindow.class, "",
                        bootstrapSignature());
            cell = Linkage.keep(1, bootstrap, null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            cell = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(1, null, linkageError);
         }
      }
      return (MethodHandle) cell.get();
   }

   /**
    * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite result.
    */
   private static MethodType bootstrapSignature() {
      Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, params);
   }

   /**
    * No parameters and a PacketType result; shared by the four accessors that load a PacketType.
    */
   private static MethodType packetTypeSignature() {
      Class<?>[] params = new Class<?>[]{};
      return MethodType.methodType(PacketType.class, params);
   }

   /**
    * Same pattern on cell 2; its type builds the new container in the no-argument constructor.
    */
   private static PacketType loadContainerType() {
      Linkage cell = Linkage.cells.get(2);
      if (cell == null) {
         try {
            cell = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(2, null, linkageError);
         }
      }
      try {
         return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Same pattern on cell 3; its type is the one handed to super in the no-argument constructor.
    */
   private static PacketType loadWrapperType() {
      Linkage cell = Linkage.cells.get(3);
      if (cell == null) {
         try {
            cell = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(3, null, linkageError);
         }
      }
      try {
         return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 4 takes a modifier and returns a modifier; called only from the no-argument constructor.
    */
   private static StructureModifier prepareModifier(StructureModifier param) {
      Linkage cell = Linkage.cells.get(4);
      if (cell == null) {
         try {
            cell = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        modifierFromModifierSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(4, null, linkageError);
         }
      }
      try {
         return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType modifierFromModifierSignature() {
      Class<?>[] params = new Class<?>[]{StructureModifier.class};
      return MethodType.methodType(StructureModifier.class, params);
   }

   /**
    * Cell 5 maps a container to its modifier for the constructor. Cells 8 and 14 link with the
    * same signature but cache their own sites.
    */
   private static StructureModifier getModifier(PacketContainer param) {
      Linkage cell = Linkage.cells.get(5);
      if (cell == null) {
         try {
            cell = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        modifierFromContainerSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(5, null, linkageError);
         }
      }
      try {
         return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType modifierFromContainerSignature() {
      Class<?>[] params = new Class<?>[]{PacketContainer.class};
      return MethodType.methodType(StructureModifier.class, params);
   }

   /**
    * Cell 6 maps this wrapper to its container. Cells 9 and 15 share this signature for the write
    * and read paths.
    */
   private static PacketContainer getHandle(WrapperPlayServerCloseWindow param) {
      Linkage cell = Linkage.cells.get(6);
      if (cell == null) {
         try {
            cell = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        containerFromWrapperSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(6, null, linkageError);
         }
      }
      try {
         return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType containerFromWrapperSignature() {
      Class<?>[] params = new Class<?>[]{WrapperPlayServerCloseWindow.class};
      return MethodType.methodType(PacketContainer.class, params);
   }

   /**
    * Modifier, slot index and value in, modifier out; the value is declared Object, so callers
    * must pass it as Object for invokeExact.
    */
   private static MethodType writeSignature() {
      Class<?>[] params = new Class<?>[]{StructureModifier.class, int.class, Object.class};
      return MethodType.methodType(StructureModifier.class, params);
   }

   /**
    * Cell 7 performs the field write for setWindowId.
    */
   private static StructureModifier writeField(StructureModifier param0, int param1, Object param2) {
      Linkage cell = Linkage.cells.get(7);
      if (cell == null) {
         try {
            cell = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        writeSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(7, null, linkageError);
         }
      }
      try {
         return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(param0, param1, param2);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 8 is the modifier lookup on the write path.
    */
   private static StructureModifier getWriteModifier(PacketContainer param) {
      Linkage cell = Linkage.cells.get(8);
      if (cell == null) {
         try {
            cell = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        modifierFromContainerSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(8, null, linkageError);
         }
      }
      try {
         return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 9 is the container lookup on the write path.
    */
   private static PacketContainer getWriteHandle(WrapperPlayServerCloseWindow param) {
      Linkage cell = Linkage.cells.get(9);
      if (cell == null) {
         try {
            cell = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        containerFromWrapperSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(9, null, linkageError);
         }
      }
      try {
         return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 10 turns an int into an Integer before the write.
    */
   private static Integer boxInt(int param) {
      Linkage cell = Linkage.cells.get(10);
      if (cell == null) {
         try {
            cell = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        boxIntSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(10, null, linkageError);
         }
      }
      try {
         return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType boxIntSignature() {
      Class<?>[] params = new Class<?>[]{int.class};
      return MethodType.methodType(Integer.class, params);
   }

   /**
    * Cell 11 supplies the type for the constructor that wraps an existing container.
    */
   private static PacketType loadConstructorType() {
      Linkage cell = Linkage.cells.get(11);
      if (cell == null) {
         try {
            cell = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(11, null, linkageError);
         }
      }
      try {
         return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 12 turns the Integer read back into an int.
    */
   private static int unboxInt(Integer param) {
      Linkage cell = Linkage.cells.get(12);
      if (cell == null) {
         try {
            cell = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        unboxIntSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(12, null, linkageError);
         }
      }
      try {
         return (int) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType unboxIntSignature() {
      Class<?>[] params = new Class<?>[]{Integer.class};
      return MethodType.methodType(int.class, params);
   }

   /**
    * Cell 13 reads one slot through a modifier and returns it as Object for getWindowId to cast.
    */
   private static Object readField(StructureModifier param0, int param1) {
      Linkage cell = Linkage.cells.get(13);
      if (cell == null) {
         try {
            cell = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        readSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(13, null, linkageError);
         }
      }
      try {
         return (Object) ((CallSite) cell.get()).getTarget().invokeExact(param0, param1);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType readSignature() {
      Class<?>[] params = new Class<?>[]{StructureModifier.class, int.class};
      return MethodType.methodType(Object.class, params);
   }

   /**
    * Cell 14 is the modifier lookup on the read path.
    */
   private static StructureModifier getReadModifier(PacketContainer param) {
      Linkage cell = Linkage.cells.get(14);
      if (cell == null) {
         try {
            cell = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        modifierFromContainerSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(14, null, linkageError);
         }
      }
      try {
         return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 15 is the container lookup on the read path.
    */
   private static PacketContainer getReadHandle(WrapperPlayServerCloseWindow param) {
      Linkage cell = Linkage.cells.get(15);
      if (cell == null) {
         try {
            cell = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        containerFromWrapperSignature()), null);
         } catch (LinkageError linkageError) {
            cell = Linkage.keep(15, null, linkageError);
         }
      }
      try {
         return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(param);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }
}
