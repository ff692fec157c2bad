/*
 * Builds a lookup table that maps each TeamSpectatorObject.Type constant to a small case number,
 * filling it in a static initializer. Field reads, method calls and enum accesses go through call
 * sites that are linked lazily. Each site is bootstrapped by lllIIIllllIll from a "|"-free encoded
 * entry in nameTable, and the result is cached in one slot of Linkage.cells. The static
 * initializer must first fill constants, then decryptedStrings, then nameTable and classTable,
 * because every later lookup indexes into those arrays. Linking failures are cached too, so a
 * broken site fails the same way on every call.
 */
package net.galrevik.serverapi.utils.bukkit;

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

class TeamSpectatorObject$1 {
   /**
    * Small integers used as array indices and mode values throughout; initConstants sets them to
    * {1, 2, 0, 3, 4, 5, 6, 8}.
    */
   private static int[] constants;
   public static final int[] $SwitchMap$net$galrevik$serverapi$utils$bukkit$TeamSpectatorObject$Type;
   /**
    * Decoded strings: index 0 is the separator for nameTable entries, and indices 1 to 5 become
    * nameTable entries.
    */
   private static String[] decryptedStrings;
   /**
    * Encoded member references that the bootstrap method splits into owner class, member name,
    * descriptor or field-type index, and kind marker.
    */
   private static String[] nameTable;
   /**
    * Field types that entries pick by index: slot 0 is int[] and slot 1 is Type.
    */
   private static Class[] classTable;

   static {
      // Order matters here: initStrings sizes its array with constants[6], and initNames reads
      // decryptedStrings, so each step needs the one before it.
      initConstants();
      initStrings();
      initNames();
      // The table has one slot per Type constant, so each ordinal is a valid index.
      $SwitchMap$net$galrevik$serverapi$utils$bukkit$TeamSpectatorObject$Type = new int[typeValues().length];
      try {
         int[] switchMap = site$1();
         // Sets the slot for one Type constant to case 1; if that constant no longer exists,
         // NoSuchFieldError leaves the slot at its default 0.
         switchMap[site$2(site$3())] = constants[0];
      } catch (NoSuchFieldError e) {
         // enum constant missing at runtime
         ;
      }

      try {
         int[] switchMap = site$4();
         // Same as above for a second constant, which gets case 2.
         switchMap[site$5(site$6())] = constants[1];
      } catch (NoSuchFieldError e) {
         // enum constant missing at runtime
         ;
      }

   }

   /**
    * Bootstrap for every call site: index is the decimal position in nameTable, and the split
    * parts are used as [0] owner class name, [1] member name, [2] descriptor or classTable index,
    * [3] kind marker. For example, a marker of length 2 with a method descriptor in part 2 gives a
    * virtual method handle, while length 4 with "1" in part 2 gives a static getter of type Type.
    */
   private static CallSite lllIIIllllIll(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
      try {
         String[] parts = nameTable[Integer.parseInt(index)].split(decryptedStrings[constants[2]]);
         Class<?> owner = Class.forName(parts[constants[2]]);
         String name = parts[constants[0]];
         MethodHandle handle = null;
         // the length of the fourth part selects the kind of handle
         int kind = parts[constants[3]].length();
         // Marker lengths 0 to 2 name methods: length 2 is virtual and lengths 0 and 1 are static.
         if (kind <= constants[1]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[1]], TeamSpectatorObject$1.class.getClassLoader());
            if (kind == constants[1]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // Marker lengths above 2 name fields; part 2 is then a decimal index into classTable,
            // not a descriptor.
            Class fieldType = classTable[Integer.parseInt(parts[constants[1]])];
            // Length 3 is an instance getter, 4 a static getter, 5 an instance setter, and any
            // longer marker a static setter.
            if (kind == constants[3]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == constants[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == constants[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // Reflection failures are turned into the matching LinkageError subtype; anything else is
         // wrapped, so callers only ever see errors.
         throw ex instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) ex) : new BootstrapMethodError(ex);
      }
   }

   /**
    * The values are written as expressions, but they reduce to plain numbers: 3 & ~3 = 0, 55^51 =
    * 4, 30^72^149^198 = 5, 73^96^26^53 = 6, 149^157 = 8.
    */
   private static void initConstants() {
      constants = new int[8];
      constants[0] = 1;
      constants[1] = 2;
      constants[2] = 3 & (3 ^ -1);
      constants[3] = 3;
      constants[4] = 55 ^ 51;
      constants[5] = 30 ^ 72 ^ 149 ^ 198;
      constants[6] = 73 ^ 96 ^ 26 ^ 53;
      constants[7] = 149 ^ 157;
   }

   private static void initStrings() {
      // Six slots (constants[6]); the three decoders fill them in a fixed order that initNames
      // depends on.
      decryptedStrings = new String[constants[6]];
      decryptedStrings[constants[2]] = decodeXor("", "");
      decryptedStrings[constants[0]] = decodeXor("", "");
      decryptedStrings[constants[1]] = decryptDes("", "");
      decryptedStrings[constants[3]] = decodeXor("", "");
      decryptedStrings[constants[4]] = decryptDesRaw("", "");
      decryptedStrings[constants[5]] = decryptDesRaw("", "");
   }

   private static void initNames() {
      // nameTable has five entries (constants[5]), so valid bootstrap indices are "0" through "4".
      nameTable = new String[constants[5]];
      nameTable[constants[1]] = decryptedStrings[constants[0]];
      nameTable[constants[4]] = decryptedStrings[constants[1]];
      nameTable[constants[2]] = decryptedStrings[constants[3]];
      nameTable[constants[0]] = decryptedStrings[constants[4]];
      nameTable[constants[3]] = decryptedStrings[constants[5]];
      // Two field types (constants[1] = 2), matching the indices a field entry can name.
      classTable = new Class[constants[1]];
      classTable[constants[0]] = TeamSpectatorObject.Type.class;
      classTable[constants[2]] = int[].class;
   }

   private static String decryptDes(String obj, String key) {
      try {
         // The digest is cut to 8 bytes (constants[7]) because a DES key is 8 bytes long.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
         Cipher des = Cipher.getInstance("DES");
         // constants[1] is 2, the value of Cipher.DECRYPT_MODE.
         des.init(constants[1], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // On any failure the stack trace is printed and null is returned, so a bad entry appears
         // later as a null string rather than as an exception here.
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptDesRaw(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         des.init(constants[1], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes obj, then XORs each character with the key character at the same position
    * modulo the key length. For example, a key of length 3 applies key chars 0,1,2,0,1,... in
    * turn.
    */
   private static String decodeXor(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int i = constants[2];
      char[] chars = obj.toCharArray();
      int length = chars.length;

      for(int index = constants[2]; index < length; ++index) {
         char c = chars[index];
         sb.append((char)(c ^ keyChars[i++ % keyChars.length]));
      }

      return String.valueOf(sb);
   }

   /**
    * Returns the Type constants through call site 0; the site is linked on first use and cached in
    * Linkage.cells[0].
    */
   private static TeamSpectatorObject.Type[] typeValues() {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The expected type ()Type[] is checked by Linkage.site against the linked target, so
            // a mismatched entry fails here and not at invokeExact.
            linked = TeamSpectatorObject$1.Linkage.keep(0, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayType()), null);
         } catch (LinkageError error) {
            // A linking error is cached in the slot, so every later call rethrows it without
            // linking again.
            linked = TeamSpectatorObject$1.Linkage.keep(0, null, error);
         }
      }

      try {
         return (TeamSpectatorObject.Type[])((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // Rethrows the target's checked or unchecked throwable unchanged.
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   /**
    * Caches the bootstrap MethodHandle in slot 1; every other site links through it.
    */
   private static MethodHandle bootstrapHandle() {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(1, MethodHandles.lookup().findStatic(TeamSpectatorObject$1.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflection errors are turned into LinkageErrors so they can be cached and rethrown
            // like the other linking failures.
            linked = TeamSpectatorObject$1.Linkage.keep(1, null, TeamSpectatorObject$1.Linkage.failure(error));
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * (Lookup, String, MethodType)CallSite is the parameter shape of lllIIIllllIll.
    */
   private static MethodType bootstrapType() {
      Class[] ptypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, ptypes);
   }

   private static MethodType typeArrayType() {
      Class[] ptypes = new Class[0];
      return MethodType.methodType(TeamSpectatorObject.Type[].class, ptypes);
   }

   /**
    * Slot 2: returns an int[] through its call site.
    */
   private static int[] site$1() {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(2, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(2, null, error);
         }
      }

      try {
         return (int[])((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   private static MethodType intArrayType() {
      Class[] ptypes = new Class[0];
      return MethodType.methodType(int[].class, ptypes);
   }

   /**
    * Slot 3: turns a Type into an int through its call site; the static initializer uses the
    * result as a table index.
    */
   private static int site$2(TeamSpectatorObject.Type type) {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(3, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", indexOfTypeType()), null);
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(3, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(type);
      } catch (Throwable thrown) {
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   private static MethodType indexOfTypeType() {
      Class[] ptypes = new Class[]{TeamSpectatorObject.Type.class};
      return MethodType.methodType(Integer.TYPE, ptypes);
   }

   /**
    * Slot 4: returns one Type value, which is passed to site$2.
    */
   private static TeamSpectatorObject.Type site$3() {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(4, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeType()), null);
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(4, null, error);
         }
      }

      try {
         return (TeamSpectatorObject.Type)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   private static MethodType typeType() {
      Class[] ptypes = new Class[0];
      return MethodType.methodType(TeamSpectatorObject.Type.class, ptypes);
   }

   /**
    * Slot 5: same shape as site$1, linked separately so that each access has its own cached site.
    */
   private static int[] site$4() {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(5, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(5, null, error);
         }
      }

      try {
         return (int[])((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   /**
    * Slot 6: same shape as site$2, used for the second table entry.
    */
   private static int site$5(TeamSpectatorObject.Type type) {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(6, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", indexOfTypeType()), null);
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(6, null, error);
         }
      }

      try {
         return (int)((CallSite)linked.get()).getTarget().invokeExact(type);
      } catch (Throwable thrown) {
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   /**
    * Slot 7: the Type value for the second table entry.
    */
   private static TeamSpectatorObject.Type site$6() {
      TeamSpectatorObject$1.Linkage linked = TeamSpectatorObject$1.Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = TeamSpectatorObject$1.Linkage.keep(7, TeamSpectatorObject$1.Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeType()), null);
         } catch (LinkageError error) {
            linked = TeamSpectatorObject$1.Linkage.keep(7, null, error);
         }
      }

      try {
         return (TeamSpectatorObject.Type)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw TeamSpectatorObject$1.Linkage.pass(thrown);
      }
   }

   /**
    * Holds the result of linking one site, either a value or the LinkageError that linking raised.
    */
   private static final class Linkage {
      /**
       * One slot per lazily linked site: 0 for the values array, 1 for the bootstrap handle, 2 to
       * 7 for the switch table sites.
       */
      static final AtomicReferenceArray<TeamSpectatorObject$1.Linkage> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      Linkage(Object val, LinkageError err) {
         this.value = val;
         this.error = err;
      }

      static TeamSpectatorObject$1.Linkage keep(int idx, Object val, LinkageError err) {
         // Only the first result stored wins; when threads race, they all get back whatever is
         // already in the slot, so each site is resolved once.
         cells.compareAndSet(idx, null, new TeamSpectatorObject$1.Linkage(val, err));
         return cells.get(idx);
      }

      Object get() {
         if (this.error != null) {
            // Throws the cached error so that linking failures repeat on every use.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The arguments are lookup, name and expected MethodType; the produced site must be a
       * CallSite whose target type equals arguments[2] exactly.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException ex) {
         // A LinkageError cause is returned as is, without wrapping it again.
         if (ex.getCause() instanceof LinkageError) {
            return (LinkageError)ex.getCause();
         } else {
            // IncompatibleClassChangeError is the default, and each later check replaces it with a
            // more specific error for access, method or field failures.
            Object error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
               error = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(ex.getMessage());
            }

            ((LinkageError)error).initCause(ex.getCause() == null ? ex : ex.getCause());
            return (LinkageError)error;
         }
      }

      // rethrows any throwable without declaring it
      static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
         // The unchecked cast lets a checked throwable escape a method that does not declare it;
         // the RuntimeException return type lets callers write "throw pass(...)".
         throw (T)ex;
      }
   }
}
