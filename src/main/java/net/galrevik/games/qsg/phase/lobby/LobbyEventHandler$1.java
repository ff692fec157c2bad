/*
 * Fills an enum-to-case switch table for XMaterial, resolving every member it touches at run time
 * rather than through direct references. The static initializer decodes string and number tables,
 * then asks the link* helpers for the values array, the table itself, each constant and its
 * ordinal. Each link* helper hands a numeric name to bootstrap, which turns the matching
 * memberNames entry into a method or field handle. Linkage caches each result, or the error, in a
 * fixed cell, so every member is resolved once and a failure is rethrown the same way on every
 * later call.
 */
package net.galrevik.games.qsg.phase.lobby;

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

import net.galrevik.xversions.XMaterial;

class LobbyEventHandler$1 {
   /**
    * Indexed by XMaterial ordinal; holds a case number for each listed constant and 0 for every
    * other constant.
    */
   public static final int[] $SwitchMap$net$galrevik$xversions$XMaterial;
   private static int[] ints;
   private static Class[] classes;
   private static String[] strings;
   private static String[] memberNames;

   static {
      // The order matters: initStrings indexes through ints, and initMemberNames reads strings, so
      // ints must be filled first and strings second.
      initInts();
      initStrings();
      initMemberNames();
      // Sized from the resolved values array, so it has one slot per constant of whichever
      // XMaterial version is loaded.
      $SwitchMap$net$galrevik$xversions$XMaterial = new int[linkValues().length];

      // constants missing from the loaded XMaterial version are skipped
      try {
         // The operands run left to right: the table, then the constant, then its ordinal. A
         // missing constant makes bootstrap's field lookup fail; failure turns that into
         // NoSuchFieldError, linkConstant caches and rethrows it, and it lands in this catch.
         linkMapArray()[linkOrdinal(linkConstant())] = ints[0];
      } catch (NoSuchFieldError e) {
      }

      try {
         // Same pattern for the second case number, using cells 5, 6 and 7.
         linkMapArraySecond()[linkOrdinalSecond(linkConstantSecond())] = ints[1];
      } catch (NoSuchFieldError e) {
      }

      try {
         // Same pattern for the third case number, using cells 8, 9 and 10.
         linkMapArrayThird()[linkOrdinalThird(linkConstantThird())] = ints[2];
      } catch (NoSuchFieldError e) {
      }
   }

   /**
    * Hashes the key, uses the whole digest as the secret key, Base64-decodes the input and
    * decrypts it as UTF-8 text. Any exception is printed and turns into null, which then sits in
    * the strings slot.
    */
   private static String decryptWithDigestKey(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         // ints[1] is 2, the value of Cipher.DECRYPT_MODE.
         des.init(ints[1], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Later code indexes every table through these slots, never through literals. Slots 0, 1 and 2
    * are the lengths of one-, two- and three-space strings, so they are 1, 2 and 3.
    */
   private static void initInts() {
      ints = new int[9];
      ints[0] = " ".length();
      ints[1] = "  ".length();
      ints[2] = "   ".length();
      ints[3] = (0x97 ^ 0xb0) & ~(0x81 ^ 0xa6);
      ints[4] = 0x2d ^ 0x29;
      ints[5] = 0xc2 ^ 0xc7;
      ints[6] = 0xaa ^ 0x8f ^ (8 ^ 0x2b);
      ints[7] = 0x23 ^ 2 ^ (0x43 ^ 0x65);
      ints[8] = 0xa ^ 2;
   }

   /**
    * Base64-decodes the input, then XORs each character with a key character, cycling through the
    * key. With a three-character key, the key position is i % 3, so the fifth step (i = 4) uses
    * keyChars[1].
    */
   private static String xorDecode(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      // i and index start from the same slot and advance together; i drives the key position,
      // index walks the text.
      int i = ints[3];
      char[] chars = obj.toCharArray();
      int length = chars.length;
      int index = ints[3];

      while(index < length) {
         char c = chars[index];
         sb.append((char)(c ^ keyChars[i % keyChars.length]));
         ++i;
         ++index;
      }

      return String.valueOf(sb);
   }

   /**
    * memberNames gets the decoded strings in a shuffled order, so a numeric name given to
    * bootstrap picks an entry through this mapping. classes supplies the field types that
    * bootstrap picks by number.
    */
   private static void initMemberNames() {
      memberNames = new String[ints[6]];
      memberNames[ints[2]] = strings[ints[0]];
      memberNames[ints[5]] = strings[ints[1]];
      memberNames[ints[0]] = strings[ints[2]];
      memberNames[ints[1]] = strings[ints[4]];
      memberNames[ints[3]] = strings[ints[5]];
      memberNames[ints[4]] = strings[ints[6]];
      // Two field types: slot ints[3] is int[] and slot 1 is XMaterial, matching the table and the
      // constants read through field handles.
      classes = new Class[ints[1]];
      classes[ints[3]] = int[].class;
      classes[ints[0]] = XMaterial.class;
   }

   /**
    * Like decryptWithDigestKey, except the digest is cut to ints[8] bytes by Arrays.copyOf to form
    * a DES key. A longer digest loses its tail; a shorter one is zero-padded.
    */
   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
         Cipher des = Cipher.getInstance("DES");
         des.init(ints[1], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Each slot is decoded by one of the three decoders; slot ints[3] later serves as the separator
    * that bootstrap splits entries on.
    */
   private static void initStrings() {
      strings = new String[ints[7]];
      strings[ints[3]] = xorDecode("", "");
      strings[ints[0]] = decryptDes("", "");
      strings[ints[1]] = decryptWithDigestKey("", "");
      strings[ints[2]] = xorDecode("", "");
      strings[ints[4]] = decryptDes("", "");
      strings[ints[5]] = xorDecode("", "");
      strings[ints[6]] = decryptDes("", "");
   }

   // resolves a method or field handle from an encoded member description
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // The entry splits into the owner class name, the member name, a descriptor or type
         // number, and a kind tag. Only the tag's length is used to choose the handle kind.
         String[] split = memberNames[Integer.parseInt(s)].split(strings[ints[3]]);
         Class<?> classIn = Class.forName(split[ints[3]]);
         String name = split[ints[0]];
         MethodHandle methodHandle = null;
         int length = split[ints[2]].length();
         Class c;
         // Tags of length 2 or less are methods: length 2 is a virtual method, and shorter tags
         // are static methods.
         if (length <= ints[1]) {
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[1]], LobbyEventHandler$1.class.getClassLoader());
            if (length == ints[1]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }

         } else {
            // For fields, the third part is a number indexing classes instead of a method
            // descriptor.
            c = classes[Integer.parseInt(split[ints[1]])];
            if (length == ints[2]) {
               methodHandle = lookup.findGetter(classIn, name, c);
            } else if (length == ints[4]) {
               methodHandle = lookup.findStaticGetter(classIn, name, c);
            } else if (length == ints[5]) {
               methodHandle = lookup.findSetter(classIn, name, c);
            } else {
               methodHandle = lookup.findStaticSetter(classIn, name, c);
            }
         }

         // A ConstantCallSite fixes the target, so a cached site always calls the same member.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // Reflective failures become the matching LinkageError via failure; any other exception
         // is wrapped in BootstrapMethodError.
         throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
      }
   }

   /**
    * Cell 0 lazily resolves a no-argument call that returns XMaterial[]. A failure during
    * resolution is stored in the cell, so every later call throws that same error instead of
    * retrying.
    */
   private static XMaterial[] linkValues() {
      Linkage linkage = Linkage.cells.get(0);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkValuesType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(0, (Object)null, error);
      }

      try {
         // invokeExact needs the cast and argument types to match the call site type exactly;
         // linkValuesType declares that type.
         return (XMaterial[])((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         // pass rethrows anything the target throws unchanged, including checked throwables,
         // without declaring them.
         throw Linkage.pass(e);
      }
   }

   /**
    * Cell 1 caches the handle to this class's static bootstrap method, which is found by the
    * bootstrapType signature; all other cells are resolved through it.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(LobbyEventHandler$1.class, "", bootstrapType()), (LinkageError)null);
         }
      } catch (ReflectiveOperationException e) {
         // A reflective lookup failure is turned into a LinkageError so it can be cached and
         // rethrown like the other cells.
         linkage = Linkage.keep(1, (Object)null, Linkage.failure(e));
      } catch (LinkageError error) {
         linkage = Linkage.keep(1, (Object)null, error);
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType linkValuesType() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(XMaterial[].class, parameters);
   }

   /**
    * Cells 2, 5 and 8 each resolve their own site with the int[] type, one per table write in the
    * static initializer.
    */
   private static int[] linkMapArray() {
      Linkage linkage = Linkage.cells.get(2);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(2, (Object)null, error);
      }

      try {
         return (int[])((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static MethodType intArrayType() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(int[].class, parameters);
   }

   /**
    * Cells 3, 6 and 9 resolve an XMaterial-to-int call; the static initializer uses its result as
    * the index into the table.
    */
   private static int linkOrdinal(XMaterial material) {
      Linkage linkage = Linkage.cells.get(3);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(3, (Object)null, error);
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(material);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static MethodType ordinalType() {
      Class<?>[] parameters = new Class[]{XMaterial.class};
      return MethodType.methodType(Integer.TYPE, parameters);
   }

   /**
    * Cells 4, 7 and 10 resolve one XMaterial constant each. This is where a constant missing from
    * the loaded version fails.
    */
   private static XMaterial linkConstant() {
      Linkage linkage = Linkage.cells.get(4);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(4, (Object)null, error);
      }

      try {
         return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static MethodType materialType() {
      Class<?>[] parameters = new Class[0];
      return MethodType.methodType(XMaterial.class, parameters);
   }

   private static int[] linkMapArraySecond() {
      Linkage linkage = Linkage.cells.get(5);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(5, (Object)null, error);
      }

      try {
         return (int[])((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static int linkOrdinalSecond(XMaterial material) {
      Linkage linkage = Linkage.cells.get(6);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(6, (Object)null, error);
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(material);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static XMaterial linkConstantSecond() {
      Linkage linkage = Linkage.cells.get(7);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(7, (Object)null, error);
      }

      try {
         return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static int[] linkMapArrayThird() {
      Linkage linkage = Linkage.cells.get(8);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(8, (Object)null, error);
      }

      try {
         return (int[])((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static int linkOrdinalThird(XMaterial material) {
      Linkage linkage = Linkage.cells.get(9);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(9, (Object)null, error);
      }

      try {
         return (int)((CallSite)linkage.get()).getTarget().invokeExact(material);
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   private static XMaterial linkConstantThird() {
      Linkage linkage = Linkage.cells.get(10);

      try {
         if (linkage == null) {
            linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), (LinkageError)null);
         }
      } catch (LinkageError error) {
         linkage = Linkage.keep(10, (Object)null, error);
      }

      try {
         return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
      } catch (Throwable e) {
         throw Linkage.pass(e);
      }
   }

   /**
    * One immutable result per cell: either a resolved value or the LinkageError from resolving it.
    */
   private static final class Linkage {
      final Object value;
      final LinkageError error;
      /**
       * Eleven cells, one for each of indexes 0 to 10 used by the link helpers.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(11);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * When two threads resolve the same cell at once, compareAndSet keeps only the first result,
       * and both callers get that stored result back.
       */
      static Linkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap with the lookup, name and expected type. It rejects a result that is
       * not a CallSite, or whose target type differs from arguments[2], the requested MethodType.
       * Errors pass through unchanged; other throwables become BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object site = bootstrap.invokeWithArguments(arguments);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)site).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap whose first of at least two parameters is a Lookup. It then passes
       * the bootstrap's result through an identity handle for the class in arguments[2], which
       * converts the result to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the exception is mapped to
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by its type, with
       * IncompatibleClassChangeError as the default, and its cause (or the exception itself) is
       * kept as the cause.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError ret = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               ret = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               ret = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               ret = new NoSuchFieldError(e.getMessage());
            }

            (ret).initCause(e.getCause() == null ? e : e.getCause());
            return ret;
         }
      }

      /**
       * The unchecked cast to T lets a checked throwable escape without being declared. Declaring
       * a RuntimeException return type lets callers write throw pass(e) so the compiler sees the
       * branch end.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
