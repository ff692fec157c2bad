/*
 * Builds an int table with one slot per XMaterial value and writes 1 and 2 into int arrays at
 * positions given by ordinal lookups, reaching every value, field and array through method handles
 * instead of direct references. The static block runs in a fixed order: constants first, because
 * every other step indexes them, then the string pool, then the bootstrap argument table copied
 * from that pool. Each accessor links a call site through the bootstrap method once, caches the
 * call site or its linkage error in a shared Linkage cell, and then invokes the cached target. The
 * strings behind the bootstrap descriptors are rebuilt at class load by DES or XOR decoding of
 * Base64 text.
 */
package net.galrevik.games.bedwars.phase.lobby;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

class LobbyEventHandler$1 {
   /**
    * Allocated in the static block with one slot per element of the array getMaterials returns;
    * Java zero-fills it, so any slot that is never written holds 0.
    */
   public static final int[] $SwitchMap$net$galrevik$xversions$XMaterial;
   /**
    * Filled by initConstants with 1, 2, 0, 3, 4, 5, 6, 8 at indexes 0 to 7; every array index,
    * size and mode number below reads from here, so this must be filled before anything else runs.
    */
   private static int[] constants;
   /**
    * Field types for getter and setter handles, picked in bootstrap by the decimal index in a
    * descriptor's third part: 0 selects int[], 1 selects XMaterial.
    */
   private static Class[] classes;
   /**
    * Encoded descriptors, chosen in bootstrap by parsing the call-site name as an index; each is
    * split into class, member, type and kind parts.
    */
   private static String[] bootstrapArgs;
   /**
    * Six decoded strings; entry 0 is the separator that bootstrap splits descriptors on.
    */
   private static String[] stringPool;

   static {
      initConstants();
      initStringPool();
      initBootstrapArgs();
      // getMaterials links cell 0 and cell 1 on first use, so the bootstrap handle is cached from
      // here on.
      $SwitchMap$net$galrevik$xversions$XMaterial = new int[getMaterials().length];
      // Entries for materials missing at runtime are skipped
      try {
         // Writes constants[0], which is 1, into the array from cell 2 at the index that cell 3
         // returns for the material from cell 4.
         getOrdinals()[ordinalOf(getMaterial())] = constants[0];
      } catch (NoSuchFieldError e) {
      }
      try {
         // Same as above with the value 2 and cells 5, 6 and 7, inside its own try so a missing
         // field in the first write does not skip this one.
         getOrdinals2()[ordinalOf2(getMaterial2())] = constants[1];
      } catch (NoSuchFieldError e) {
      }
   }

   private static String decryptDes(String encoded, String key) {
      try {
         // The key is the message digest of the UTF-8 key text, cut to constants[7], which is 8
         // bytes, the length a DES key needs.
         javax.crypto.spec.SecretKeySpec securekey = new javax.crypto.spec.SecretKeySpec(
                 java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("")
                                 .digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                         constants[7]),
                 "DES");
         javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
         // constants[1] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[1], securekey);
         // The text is Base64-decoded first, then decrypted, and the plain bytes are read back as
         // UTF-8.
         return new String(cipher.doFinal(java.util.Base64.getDecoder()
                 .decode(encoded.getBytes(java.nio.charset.StandardCharsets.UTF_8))),
                 java.nio.charset.StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure prints the trace and returns null, and initStringPool stores that null as
         // the pool entry.
         e.printStackTrace();
         return null;
      }
   }

   // Resolves an invokedynamic call site from an encoded owner/member/descriptor entry
   private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name,
                                                     java.lang.invoke.MethodType type)
           throws NoSuchMethodException, IllegalAccessException {
      try {
         // Splitting on stringPool[0] gives the parts: 0 is the owner class name, 1 the member
         // name, 2 a method descriptor or a classes index, 3 a string whose length is the kind.
         String[] arguments = bootstrapArgs[Integer.parseInt(name)].split(stringPool[constants[2]]);
         Class in = Class.forName(arguments[constants[2]]);
         String member = arguments[constants[0]];
         java.lang.invoke.MethodHandle handle = null;
         // Kind by length: 0 or 1 selects a static method, 2 a virtual method, 3 a field getter, 4
         // a static getter, 5 a setter, anything longer a static setter; for example a fourth part
         // of three characters yields findGetter.
         int kind = arguments[constants[3]].length();
         if (kind <= constants[1]) {
            // The descriptor is resolved with this class's loader, so the types it names must be
            // visible to that loader.
            java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType
                    .fromMethodDescriptorString(arguments[constants[1]], LobbyEventHandler$1.class
                            .getClassLoader());
            if (kind == constants[1]) {
               handle = lookup.findVirtual(in, member, methodType);
            } else {
               handle = lookup.findStatic(in, member, methodType);
            }

         } else {
            // Fields take a type from classes, so the third part must parse as 0 or 1 or an index
            // error is thrown.
            Class fieldType = classes[Integer.parseInt(arguments[constants[1]])];
            if (kind == constants[3]) {
               handle = lookup.findGetter(in, member, fieldType);
            } else {
               if (kind == constants[4]) {
                  handle = lookup.findStaticGetter(in, member, fieldType);
               } else {
                  if (kind == constants[5]) {
                     handle = lookup.findSetter(in, member, fieldType);
                  } else {
                     handle = lookup.findStaticSetter(in, member, fieldType);
                  }
               }
            }
         }

         // A ConstantCallSite fixes the target, so each call site links to exactly one member.
         return new java.lang.invoke.ConstantCallSite(handle);
      } catch (Exception e) {
         // Reflective failures become the matching LinkageError subtype through Linkage.failure;
         // other exceptions are wrapped in BootstrapMethodError.
         throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
      }
   }

   private static void initStringPool() {
      // constants[6] is 6, and all six slots are written below.
      stringPool = new String[constants[6]];
      stringPool[constants[2]] = decryptDesRaw("", "");
      stringPool[constants[0]] = decryptDes(
              "",
              "");
      // Index 2 is the only entry decoded with the XOR scheme rather than DES.
      stringPool[constants[1]] = xorDecode(
              "",
              "");
      stringPool[constants[3]] = decryptDesRaw(
              "",
              "");
      stringPool[constants[4]] = decryptDesRaw(
              "",
              "");
      stringPool[constants[5]] = decryptDesRaw(
              "",
              "");
   }

   /**
    * Differs from decryptDes only in using the whole digest as the key instead of cutting it to 8
    * bytes.
    */
   private static String decryptDesRaw(String encoded, String key) {
      try {
         javax.crypto.spec.SecretKeySpec securekey = new javax.crypto.spec.SecretKeySpec(
                 java.security.MessageDigest.getInstance("")
                         .digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                 "");
         javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
         cipher.init(constants[1], securekey);
         return new String(cipher.doFinal(java.util.Base64.getDecoder()
                 .decode(encoded.getBytes(java.nio.charset.StandardCharsets.UTF_8))),
                 java.nio.charset.StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initBootstrapArgs() {
      // Five entries, filled from pool slots 1 to 5 in reverse: argument 4 comes from pool 1 and
      // argument 0 from pool 5.
      bootstrapArgs = new String[constants[5]];
      bootstrapArgs[constants[4]] = stringPool[constants[0]];
      bootstrapArgs[constants[1]] = stringPool[constants[1]];
      bootstrapArgs[constants[3]] = stringPool[constants[3]];
      bootstrapArgs[constants[0]] = stringPool[constants[4]];
      bootstrapArgs[constants[2]] = stringPool[constants[5]];
      // Two classes, matching the indexes 0 and 1 a field descriptor may name.
      classes = new Class[constants[1]];
      classes[constants[2]] = int[].class;
      classes[constants[0]] = net.galrevik.xversions.XMaterial.class;
   }

   private static String xorDecode(String encoded, String key) {
      encoded = new String(java.util.Base64.getDecoder().decode(encoded.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
              java.nio.charset.StandardCharsets.UTF_8);
      StringBuilder decoded = new StringBuilder();
      char[] keys = key.toCharArray();
      // constants[2] is 0, so the key is applied from its first character.
      int index = constants[2];

      for (char c : encoded.toCharArray()) {
         // The key repeats by modulo: with key "ab", characters 0, 1, 2 are XORed with 'a', 'b',
         // 'a'.
         decoded.append((char) (c ^ keys[index % keys.length]));
         ++index;
      }

      return String.valueOf(decoded);
   }

   private static void initConstants() {
      constants = new int[8];
      constants[0] = " ".length();
      constants[1] = "  ".length();
      // 0x2f ^ 0x6f is 0x40 and 0xd ^ 0x4d is 0x40, so 0x40 & ~0x40 gives 0.
      constants[2] = (0x2f ^ 0x6f) & ~(0xd ^ 0x4d);
      constants[3] = "   ".length();
      constants[4] = 0xc4 ^ 0xc0;
      // 0x43 ^ 4 is 0x47 and 0xee ^ 0xac is 0x42, so the result is 5.
      constants[5] = 0x43 ^ 4 ^ (0xee ^ 0xac);
      constants[6] = 0x9e ^ 0x98;
      // 0x5a ^ 0x2e is 0x74 and 0x5d ^ 0x21 is 0x7c, so the result is 8.
      constants[7] = 0x5a ^ 0x2e ^ (0x5d ^ 0x21);
   }

   /**
    * Each accessor below follows one pattern: read its cell, link and cache on first use, then
    * invoke the cached call site's target with an exact type.
    */
   private static net.galrevik.xversions.XMaterial[] getMaterials() {
      Linkage site = (Linkage) Linkage.cells.get(0);
      if (site == null) {
         try {
            // Linking asks the bootstrap handle for a call site typed by materialsType, and
            // Linkage.site checks that the returned target has that type.
            site = Linkage.keep(0,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialsType()), null);
         } catch (LinkageError err) {
            // A linkage failure is cached too, so every later call rethrows the same error rather
            // than linking again.
            site = Linkage.keep(0, null, err);
         }
      }

      try {
         // invokeExact needs the call's type to equal the target's, here no arguments returning
         // XMaterial[], which the cast provides.
         return (net.galrevik.xversions.XMaterial[]) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact();
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   /**
    * Looks up a static method of this class with bootstrap's signature and caches the handle in
    * cell 1 for all other accessors.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage site = (Linkage) Linkage.cells.get(1);
      if (site == null) {
         try {
            site = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(
                            LobbyEventHandler$1.class, "",
                            bootstrapType()),
                    null);
         } catch (java.lang.ReflectiveOperationException noHandle) {
            // A reflective failure is turned into its LinkageError form before being cached.
            site = Linkage.keep(1, null, Linkage.failure(noHandle));
         } catch (LinkageError noHandle) {
            site = Linkage.keep(1, null, noHandle);
         }
      }

      // get rethrows the cached error if linking failed.
      return (MethodHandle) site.get();
   }

   /**
    * The type every bootstrap method has: Lookup, String and MethodType in, CallSite out.
    */
   private static MethodType bootstrapType() {
      Class[] params = new Class[3];
      params[0] = java.lang.invoke.MethodHandles.Lookup.class;
      params[1] = String.class;
      params[2] = MethodType.class;
      return MethodType.methodType(java.lang.invoke.CallSite.class, (Class<?>[]) params);
   }

   private static MethodType materialsType() {
      Class[] params = new Class[0];
      return MethodType.methodType(net.galrevik.xversions.XMaterial[].class,
              (Class<?>[]) params);
   }

   /**
    * Cell 2, typed by intArrayType: no arguments, int[] result.
    */
   private static int[] getOrdinals() {
      Linkage site = (Linkage) Linkage.cells.get(2);
      if (site == null) {
         try {
            site = Linkage.keep(2,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
         } catch (LinkageError err) {
            site = Linkage.keep(2, null, err);
         }
      }

      try {
         return (int[]) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact();
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   private static MethodType intArrayType() {
      Class[] params = new Class[0];
      return MethodType.methodType(int[].class, (Class<?>[]) params);
   }

   /**
    * Cell 3, typed by ordinalType: one XMaterial in, int out.
    */
   private static int ordinalOf(net.galrevik.xversions.XMaterial material) {
      Linkage site = (Linkage) Linkage.cells.get(3);
      if (site == null) {
         try {
            site = Linkage.keep(3,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
         } catch (LinkageError err) {
            site = Linkage.keep(3, null, err);
         }
      }

      try {
         // Both the int cast and the XMaterial argument must match ordinalType exactly, or
         // invokeExact throws WrongMethodTypeException.
         return (int) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact(material);
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   private static MethodType ordinalType() {
      Class[] params = new Class[1];
      params[0] = net.galrevik.xversions.XMaterial.class;
      return MethodType.methodType(int.class, (Class<?>[]) params);
   }

   /**
    * Cell 4, typed by materialType: no arguments, one XMaterial out.
    */
   private static net.galrevik.xversions.XMaterial getMaterial() {
      Linkage site = (Linkage) Linkage.cells.get(4);
      if (site == null) {
         try {
            site = Linkage.keep(4,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
         } catch (LinkageError err) {
            site = Linkage.keep(4, null, err);
         }
      }

      try {
         return (net.galrevik.xversions.XMaterial) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact();
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   private static MethodType materialType() {
      Class[] params = new Class[0];
      return MethodType.methodType(net.galrevik.xversions.XMaterial.class, (Class<?>[]) params);
   }

   /**
    * Cell 5, the same int[] type as cell 2 but linked and cached separately.
    */
   private static int[] getOrdinals2() {
      Linkage site = (Linkage) Linkage.cells.get(5);
      if (site == null) {
         try {
            site = Linkage.keep(5,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intArrayType()), null);
         } catch (LinkageError err) {
            site = Linkage.keep(5, null, err);
         }
      }

      try {
         return (int[]) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact();
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   /**
    * Cell 6, same type as cell 3, kept in its own cell.
    */
   private static int ordinalOf2(net.galrevik.xversions.XMaterial material) {
      Linkage site = (Linkage) Linkage.cells.get(6);
      if (site == null) {
         try {
            site = Linkage.keep(6,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
         } catch (LinkageError err) {
            site = Linkage.keep(6, null, err);
         }
      }

      try {
         return (int) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact(material);
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   /**
    * Cell 7, same type as cell 4, used for the second write in the static block.
    */
   private static net.galrevik.xversions.XMaterial getMaterial2() {
      Linkage site = (Linkage) Linkage.cells.get(7);
      if (site == null) {
         try {
            site = Linkage.keep(7,
                    Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
         } catch (LinkageError err) {
            site = Linkage.keep(7, null, err);
         }
      }

      try {
         return (net.galrevik.xversions.XMaterial) ((java.lang.invoke.CallSite) site.get()).getTarget()
                 .invokeExact();
      } catch (Throwable invokeThrowable) {
         throw Linkage.pass(invokeThrowable);
      }
   }

   // Caches linked call sites and handles, or the linkage error, per cell
   private static final class Linkage {
      /**
       * Eight slots, one per accessor: 0 materials, 1 bootstrap handle, 2 and 5 int arrays, 3 and
       * 6 ordinal lookups, 4 and 7 materials.
       */
      static final java.util.concurrent.atomic.AtomicReferenceArray cells = new java.util.concurrent.atomic.AtomicReferenceArray(
              8);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first Linkage stored in a cell; a thread that loses the race
       * gets the winner's entry back, so all callers share one result.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage) cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args[2] is the expected MethodType, compared against the target of the returned call site.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof java.lang.invoke.CallSite)) {
               throw new ClassCastException();
            } else if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) {
               throw new java.lang.invoke.WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable err) {
            throw new BootstrapMethodError(err);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // The handle must take at least two parameters with a Lookup first; its result goes
            // through an identity handle of the class in args[2], which converts it to that type.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class) args[2])
                       .invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable errThrowable) {
            throw new BootstrapMethodError(errThrowable);
         }
      }

      /**
       * A cause that is already a LinkageError is returned as is; otherwise later checks override
       * earlier ones, so a NoSuchMethodException gives a NoSuchMethodError and an unmatched type
       * gives IncompatibleClassChangeError.
       */
      static LinkageError failure(java.lang.ReflectiveOperationException err) {
         if (err.getCause() instanceof LinkageError) {
            return (LinkageError) err.getCause();
         }
         LinkageError error = new java.lang.IncompatibleClassChangeError(err.getMessage());
         if (err instanceof IllegalAccessException) {
            error = new IllegalAccessError(err.getMessage());
         }
         if (err instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(err.getMessage());
         }
         if (err instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(err.getMessage());
         }
         // The new error's cause is the original cause, or the exception itself when it has none.
         error.initCause(err.getCause() == null ? err : err.getCause());
         return error;
      }

      /**
       * T is inferred as an unchecked type at each call, so checked throwables leave without being
       * declared; it never returns, which lets callers write throw before it.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
