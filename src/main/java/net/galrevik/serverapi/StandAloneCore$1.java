/*
 * A timer task that, on each firing, gets a Runnable from a lazily linked method handle, passing
 * in this task, and starts that Runnable on a new thread. The static initializer must fill the
 * tables in order. ints comes first, because strings takes its size and cipher settings from it.
 * descriptors and classes come last, because they copy from strings. getRunnable links its call
 * site through bootstrapHandle. bootstrap turns a descriptor entry into a handle, and Linkage
 * keeps each result or error in a cell, so a filled cell is never linked again.
 */
package net.galrevik.serverapi;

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
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class StandAloneCore$1 extends TimerTask {
   /**
    * this$0 and val$runnable are set only in the constructor. run reads neither of them and hands
    * the whole task to the handle that getRunnable links.
    */
   public final StandAloneCore this$0;
   public final Runnable val$runnable;
   /**
    * bootstrap parses the call-site name as a decimal index into this array.
    */
   private static String[] descriptors;
   /**
    * bootstrap uses the numeric part of a field descriptor as an index here: 0 selects
    * StandAloneCore and 1 selects Runnable.
    */
   private static Class[] classes;
   /**
    * Small constants used in place of literals. ints[2] is 3 and ints[3] is 2, so they are easy to
    * swap by mistake.
    */
   private static int[] ints;
   /**
    * strings[0] is the separator that bootstrap splits descriptors on, and strings[1] becomes
    * descriptors[0].
    */
   private static String[] strings;

   @Override
   public void run() {
      // A fresh thread is started on every firing, so run returns without waiting for the
      // Runnable.
      new Thread(getRunnable(this)).start();
   }

   private static void initInts() {
      // Index 3 holds 2, which serves as a table size and as the cipher mode. Index 6 holds 8, the
      // byte length of a DES key.
      ints = new int[7];
      ints[0] = 0;
      ints[1] = 1;
      ints[2] = 3;
      ints[3] = 2;
      ints[4] = 4;
      ints[5] = 5;
      ints[6] = 8;
   }

   private static void initStrings() {
      // The size is ints[3] = 2. A null from decrypt is stored as is, so the failure shows up
      // later at link time rather than here.
      strings = new String[ints[3]];
      strings[ints[0]] = decrypt("", "zNtam");
      strings[ints[1]] = decrypt("", "");
   }

   private static String decrypt(String encrypted, String key) {
      try {
         // The key is the digest of the key text's UTF-8 bytes, cut or zero-padded by
         // Arrays.copyOf to ints[6] = 8 bytes.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // ints[3] is 2, which is the value of Cipher.DECRYPT_MODE.
         cipher.init(ints[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure is printed and becomes null instead of stopping class initialization.
         e.printStackTrace();
         return null;
      }
   }

   private static void initClassesAndDescriptors() {
      // There is one descriptor, so only the name "0" resolves. Any other index throws inside
      // bootstrap and yields null.
      descriptors = new String[ints[1]];
      descriptors[ints[0]] = strings[ints[1]];
      classes = new Class[ints[3]];
      classes[ints[1]] = Runnable.class;
      classes[ints[0]] = StandAloneCore.class;
   }

   // Resolves an encoded member descriptor into a constant call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // Splitting gives four parts: the owner class name, the member name, a method descriptor
         // or classes index, and a marker. Only the marker's length matters: 2 gives findVirtual,
         // 0 or 1 findStatic, 3 a getter, 4 a static getter, 5 a setter, and anything longer a
         // static setter.
         String[] parts = descriptors[Integer.parseInt(index)].split(strings[ints[0]]);
         Class<?> owner = Class.forName(parts[ints[0]]);
         String name = parts[ints[1]];
         MethodHandle handle = null;
         int kind = parts[ints[2]].length();
         if (kind <= ints[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], StandAloneCore$1.class.getClassLoader());
            if (kind == ints[3]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }

         } else {
            // For fields the third part is a decimal index, so "1" selects Runnable.
            Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
            if (kind == ints[2]) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         return new ConstantCallSite(handle);
      } catch (Exception e) {
         // site rejects the returned null as not being a CallSite and raises BootstrapMethodError,
         // which getRunnable then caches.
         e.printStackTrace();
         return null;
      }
   }

   public StandAloneCore$1(StandAloneCore core, Runnable runnable) {
      this.this$0 = core;
      this.val$runnable = runnable;
   }

   static {
      // Each init reads the table filled by the one before it.
      initInts();
      initStrings();
      initClassesAndDescriptors();
   }

   private static Runnable getRunnable(StandAloneCore$1 task) {
      // Cell 0 caches the site. If two threads link at once, keep lets the first stored result
      // win.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The arguments are the lookup, the index "0" and the expected type
            // (StandAloneCore$1)Runnable, which site checks against the target.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "0", getRunnableType()), null);
         } catch (LinkageError error) {
            // The failure is cached too, so every later call rethrows the same error instead of
            // relinking.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs an exact type match. The cast and the argument make the call type
         // (StandAloneCore$1)Runnable.
         return (Runnable) ((CallSite) linked.get()).getTarget().invokeExact(task);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(StandAloneCore$1.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are mapped to the matching LinkageError, so the cell stores
            // only errors that get can throw.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType getRunnableType() {
      Class<?>[] parameters = new Class<?>[1];
      parameters[0] = StandAloneCore$1.class;
      return MethodType.methodType(Runnable.class, parameters);
   }

   // Lazily linked call sites, one cell per site.
   private static final class Linkage {
      /**
       * Cell 0 holds the getRunnable site and cell 1 holds the bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet fills only an empty cell, so the returned Linkage may differ from the
         // arguments.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached error is rethrown on every call.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments[2] is the expected MethodType, and the target's type must equal it
            // exactly.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is reused. Otherwise the exception's class picks the error:
         // NoSuchFieldException becomes NoSuchFieldError with that exception as its cause.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      static <X extends Throwable> RuntimeException pass(Throwable thrown) throws X {
         // The cast to X is unchecked and erased, so checked throwables escape without a throws
         // clause. The return type lets callers write throw pass(t).
         throw (X) thrown;
      }
   }
}
