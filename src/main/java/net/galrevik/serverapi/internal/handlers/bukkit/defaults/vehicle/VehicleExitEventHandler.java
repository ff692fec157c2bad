/*
 * Receives Bukkit vehicle-exit events and forwards each one to the BukkitHandler listeners that
 * the listener provider supplies. The calls that reach the cloud core, the Bukkit core, the
 * provider and the handlers all go through method handles. Each handle is looked up on first use
 * from descriptor strings built in the static initialiser, then cached in a shared array of seven
 * cells. The static block must run initIntConstants, initEncryptedStrings and initDecryptedStrings
 * in that order, because each one reads arrays that the earlier ones fill, and bootstrap reads
 * them all. A linkage failure is cached as well, so later calls rethrow the same error object
 * instead of linking again.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.vehicle;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.vehicle.VehicleExitEvent;

/**
 * Registered as a Bukkit listener: the annotated overload is the entry point, and the generic
 * overload casts the event and re-enters through a linked handle.
 */
public class VehicleExitEventHandler extends BukkitEventHandler {
   // Lazily linked call sites, each cell holding either the linked value or the linkage error
   private static final class Linkage {
      /**
       * The linked object, either a CallSite or a MethodHandle, or null when linking failed.
       */
      final Object value;
      /**
       * Set instead of value when linking failed; get() rethrows this same instance on every later
       * call.
       */
      final LinkageError error;
      /**
       * One slot per linked target: 0 dispatch, 1 bootstrap handle, 2 listener provider, 3 Bukkit
       * core, 4 cloud core, 5 handler call, 6 self call.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet only fills an empty cell, so if two threads link the same cell at once, the
       * first result wins and both return it through the re-read.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with lookup, name and type, and accepts the result only if it is a
       * CallSite whose target type equals the requested type in arguments[2]. Other throwables are
       * wrapped in BootstrapMethodError, a LinkageError, so the callers' catch clauses cache them.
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

      /**
       * Calls a bootstrap whose first parameter is a Lookup, then passes the result through an
       * identity handle of the class in arguments[2], which casts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * Turns a reflective lookup failure into the matching LinkageError. A LinkageError cause is
       * returned as it is. IllegalAccessException becomes IllegalAccessError,
       * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
       * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

            // The cause, or the exception itself when it has none, is attached so that the
            // original stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Rethrows any throwable, checked ones included, without wrapping. The cast to T is erased,
       * so the compiler accepts it, and the RuntimeException return type lets callers write throw
       * pass(...).
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }

   // Resolves a method or field handle from the descriptor stored at the given index
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
         throws NoSuchMethodException, IllegalAccessException {
      try {
         // The parsed name argument picks an entry of decryptedStrings, which is split on the
         // separator held in encryptedStrings. The parts at the positions stored in intConstants
         // give the owner class, the member name, a kind marker and a descriptor.
         String[] split = decryptedStrings[Integer.parseInt(index)].split(encryptedStrings[intConstants[0]]);
         Class<?> classIn = Class.forName(split[intConstants[0]]);
         String name = split[intConstants[1]];
         MethodHandle methodHandle = null;
         // Only the length of the kind marker matters. Up to intConstants[3], which is two, it
         // means a method: exactly two is virtual and shorter is static. Longer markers select a
         // field getter, a static getter, a setter or a static setter.
         int length = split[intConstants[2]].length();
         if (length <= intConstants[3]) {
            // The descriptor is parsed with this class's loader, so types named in it resolve
            // against the plugin's classes.
            MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], VehicleExitEventHandler.class.getClassLoader());
            if (length == intConstants[3]) {
               methodHandle = lookup.findVirtual(classIn, name, methodDesc);
            } else {
               methodHandle = lookup.findStatic(classIn, name, methodDesc);
            }
         } else {
            // For fields, the descriptor part is an index into classConstants that gives the field
            // type.
            Class typeLookup = classConstants[Integer.parseInt(split[intConstants[3]])];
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

         // A ConstantCallSite fixes the target, so a cell that holds it never changes afterwards.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // On failure a null is returned; Linkage.site then throws a ClassCastException, wraps it
         // in BootstrapMethodError, and the calling method caches that error.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Looks up the static bootstrap method once and caches either the handle or the error in cell
    * 1; a ReflectiveOperationException is first turned into a LinkageError by Linkage.failure.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VehicleExitEventHandler.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the standard call-site bootstrap shape: a lookup, a name and a type, returning a
    * CallSite.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * The type builders give the exact shapes the call sites must have, because invokeExact throws
    * WrongMethodTypeException when a call's static types differ from the target type.
    */
   private static MethodType dispatchType() {
      Class<?>[] parameters = new Class<?>[]{ListenerProvider.class, Runnabled.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Links cell 0 on first use, then invokes its target with the provider and the callback. Any
    * throwable from the target passes through unchanged via Linkage.pass.
    */
   private static void dispatch(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(provider, runnable);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType listenerProviderType() {
      Class<?>[] parameters = new Class<?>[]{BukkitCore.class};
      return MethodType.methodType(ListenerProvider.class, parameters);
   }

   /**
    * Cell 2 maps the Bukkit core to its listener provider, using the same link-once-then-invoke
    * steps as dispatch.
    */
   private static ListenerProvider getListenerProvider(BukkitCore core) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (ListenerProvider)((CallSite)linked.get()).getTarget().invokeExact(core);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType cloudCoreType() {
      Class<?>[] parameters = new Class<?>[0];
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   /**
    * Cell 4 takes no arguments and produces the cloud core that starts the chain in handleEvent.
    */
   private static CloudBasedCore getCloudCore() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType bukkitCoreType() {
      Class<?>[] parameters = new Class<?>[]{CloudBasedCore.class};
      return MethodType.methodType(BukkitCore.class, parameters);
   }

   /**
    * Cell 3 converts the cloud core into the Bukkit core, which handleEvent then passes on to
    * getListenerProvider.
    */
   private static BukkitCore getBukkitCore(CloudBasedCore core) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (BukkitCore)((CallSite)linked.get()).getTarget().invokeExact(core);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType callHandlerType() {
      Class<?>[] parameters = new Class<?>[]{BukkitHandler.class, VehicleExitEvent.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 5 is invoked from the callback that dispatch receives, with the handler passed to that
    * callback and the captured event.
    */
   private static void callHandler(BukkitHandler handler, VehicleExitEvent event) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callHandlerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(handler, event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType callThisType() {
      Class<?>[] parameters = new Class<?>[]{VehicleExitEventHandler.class, VehicleExitEvent.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 6 is used by handleEvent(Event) to hand this instance and the cast event to its linked
    * target.
    */
   private static void callThis(VehicleExitEventHandler handler, VehicleExitEvent event) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callThisType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(handler, event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Bukkit calls this for each VehicleExitEvent. The chain resolves the cloud core, then the
    * Bukkit core, then its listener provider, and the lambda carries the event to each handler the
    * provider runs it with.
    */
   @EventHandler
   public void handleEvent(VehicleExitEvent event) {
      dispatch(getListenerProvider(getBukkitCore(getCloudCore())), run -> callHandler(run, event));
   }

   @Override
   public void handleEvent(Event event) {
      // The cast throws ClassCastException if an event of any other type arrives here.
      callThis(this, (VehicleExitEvent)event);
   }

   /**
    * Filled only by the static initialiser; bootstrap uses these values as array positions and
    * length markers.
    */
   private static int[] intConstants;
   /**
    * Entries are copied from encryptedStrings in a permuted order; bootstrap indexes this array by
    * its parsed name argument.
    */
   private static String[] decryptedStrings;
   private static String[] encryptedStrings;
   /**
    * Sized by intConstants[0]; bootstrap reads field types from it by index.
    */
   private static Class[] classConstants;


   /**
    * Slots 1 to 3 come from string lengths, giving one, three and two; the other slots come from
    * bitwise expressions.
    */
   private static void initIntConstants() {
      intConstants = new int[9];
      intConstants[0] = (141 ^ 176) & (-1 ^ (45 ^ 16));
      intConstants[1] = " ".length();
      intConstants[2] = "   ".length();
      intConstants[3] = "  ".length();
      intConstants[4] = 246 ^ 163 ^ (86 ^ 7);
      intConstants[5] = 153 ^ 156;
      intConstants[6] = 162 ^ 164;
      intConstants[7] = 53 + 169 - 94 + 54 ^ 171 + 58 - 62 + 10;
      intConstants[8] = 0xe2 ^ 0xab ^ (0xf ^ 0x4e);
   }


   /**
    * Each slot is produced by one of three decoders; the array length is taken from
    * intConstants[7].
    */
   private static void initEncryptedStrings() {
      encryptedStrings = new String[intConstants[7]];
      encryptedStrings[intConstants[0]] = decryptDes("", "");
      encryptedStrings[intConstants[1]] = decryptDes("", "");
      encryptedStrings[intConstants[3]] = decryptDes("", "");
      encryptedStrings[intConstants[2]] = decryptDes("", "");
      encryptedStrings[intConstants[4]] = decryptXor("", "");
      encryptedStrings[intConstants[5]] = decryptWithKeyDigest("", "");
      encryptedStrings[intConstants[6]] = decryptXor("", "");
   }


   /**
    * Must run after initEncryptedStrings, because every copy reads from that array and would fail
    * on a null array.
    */
   private static void initDecryptedStrings() {
      decryptedStrings = new String[intConstants[6]];
      decryptedStrings[intConstants[3]] = encryptedStrings[intConstants[1]];
      decryptedStrings[intConstants[1]] = encryptedStrings[intConstants[3]];
      decryptedStrings[intConstants[5]] = encryptedStrings[intConstants[2]];
      decryptedStrings[intConstants[2]] = encryptedStrings[intConstants[4]];
      decryptedStrings[intConstants[4]] = encryptedStrings[intConstants[5]];
      decryptedStrings[intConstants[0]] = encryptedStrings[intConstants[6]];
      classConstants = new Class[intConstants[0]];
   }


   static {
      initIntConstants();
      initEncryptedStrings();
      initDecryptedStrings();
   }
   /**
    * Base64-decodes the data to UTF-8 text, then XORs each char with the key char at the running
    * index modulo the key length, starting from intConstants[0].
    */
   private static String decryptXor(String data, String key) {
      data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[0];
      for (char c : data.toCharArray()) {
         // For example, with data "ab", key "xy" and a start index of zero, 'a' is paired with 'x'
         // and 'b' with 'y'.
         result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
      }
      return String.valueOf(result);
   }

   /**
    * Hashes the key with a MessageDigest, uses the whole digest as the secret key, and runs the
    * Base64-decoded payload through the cipher in the mode from intConstants[3]. On failure it
    * prints the stack trace and returns null.
    */
   private static String decryptWithKeyDigest(String data, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher des = Cipher.getInstance("");
         des.init(intConstants[3], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   private static String decryptDes(String data, String key) {
      try {
         // The digest is cut down to intConstants[8] bytes before it becomes the DES key. The rest
         // matches decryptWithKeyDigest, including the null result on failure.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher des = Cipher.getInstance("DES");
         des.init(intConstants[3], keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

}
