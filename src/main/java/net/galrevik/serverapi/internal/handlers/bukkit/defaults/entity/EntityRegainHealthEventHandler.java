/*
 * Relays Bukkit entity-regain-health events to the plugin's listener handlers, with every call out
 * of the class going through lazily linked call sites instead of direct invocations. A static
 * initializer fills an int table, then a decoded string table, then a table of link descriptors
 * built from those strings. The class's own bootstrap method splits a descriptor into owner class,
 * member name, kind and type to find a method handle. Each call helper stores its linked call
 * site, or the linkage error, in its own Linkage cell, and every later call reuses the first
 * stored result.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity;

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

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityRegainHealthEvent;

/**
 * Listener whose typed handleEvent does the work; the generic override casts the event and passes
 * it, with this handler, to a dynamically linked call.
 */
public class EntityRegainHealthEventHandler extends BukkitEventHandler {

   /**
    * Filled by initStrings from the three decode helpers; the entry at constants[0] is the
    * separator bootstrap splits descriptors on.
    */
   private static String[] decodedStrings;
	/**
	 * Index table read in place of literals by the decode helpers, array sizes and bootstrap, so
	 * initConstants must fill it before anything else runs.
	 */
	private static int[] constants;
	/**
	 * Field types looked up by index in bootstrap for getter and setter kinds; allocated in
	 * initLinkNames with length constants[0].
	 */
	private static Class[] classes;
	/**
	 * Link descriptors indexed by the call-site name that bootstrap parses as an int, copied from
	 * decodedStrings in a different slot order.
	 */
	private static String[] linkNames;

   
   static {
      // Order matters: initStrings reads constants and initLinkNames reads decodedStrings, so any
      // other order would dereference a null array.
      initConstants();
      initStrings();
      initLinkNames();
   }
   
   /**
    * Base64-decodes the input, reads the bytes as UTF-8 text, then XORs each char with a key char
    * chosen by keyIndex modulo the key length, so the key repeats over longer text.
    */
   private static String xorDecode(String string, String key) {
      string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] chars = string.toCharArray();
      int length = chars.length;

      // index advances in the body and keyIndex in the loop update; both start at constants[0], so
      // they stay equal.
      for (int index = constants[0]; index < length; keyIndex++) {
         char c = chars[index];
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));

         ++index;
      }

      return String.valueOf(builder);
   }
   
   /**
    * Hashes the key with MessageDigest, uses the digest bytes as the secret key, runs the cipher
    * over the Base64-decoded text and returns it as UTF-8; any failure prints the stack trace and
    * returns null, which then lands in decodedStrings.
    */
   private static String decryptWithDigest(String cipherText, String encryptionKey) {
      try {
         byte[] digestOfPassword = MessageDigest.getInstance("").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec secretKeySpec = new SecretKeySpec(digestOfPassword, "");
         Cipher cipher = Cipher.getInstance("");
         // The cipher mode comes from constants[3], the same entry decryptDes passes.
         cipher.init(constants[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   /**
    * Allocates constants[8] slots and fills each named slot from one of the three decode helpers;
    * slots are chosen through the constants table, not written in sequence.
    */
   private static void initStrings() {
      decodedStrings = new String[constants[8]];
      decodedStrings[constants[0]] = decryptDes("", "");
      decodedStrings[constants[1]] = decryptWithDigest("", "");
      decodedStrings[constants[3]] = xorDecode("", "");
      decodedStrings[constants[2]] = xorDecode("", "");
      decodedStrings[constants[4]] = decryptDes("", "");
      decodedStrings[constants[5]] = decryptDes("", "");
      decodedStrings[constants[7]] = decryptWithDigest("", "");
      decodedStrings[constants[6]] = decryptWithDigest("", "");
   }
   
   /**
    * Like decryptWithDigest, but Arrays.copyOf trims or zero-pads the digest to constants[8] bytes
    * before building a DES key from it.
    */
   private static String decryptDes(String cipherText, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[3], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
   
   
   // Resolves an encoded member reference (owner, name, kind, descriptor) into a constant call site.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
		   try {
		      // The call-site name is the decimal index of a descriptor; a non-numeric name throws
		      // NumberFormatException, which the catch below handles.
		      String[] parts = linkNames[Integer.parseInt(name)].split(decodedStrings[constants[0]]);
		      Class<?> owner = Class.forName(parts[constants[0]]);
		      String memberName = parts[constants[1]];
		      MethodHandle handle = null;
		      // The member kind is encoded as the length of the third part, not its content.
		      int kind = parts[constants[2]].length();
		      // Lengths up to constants[3] mean a method whose descriptor string is in part
		      // constants[3]; exactly constants[3] picks a virtual method, any shorter length a
		      // static one.
		      if (kind <= constants[3]) {
		         MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], EntityRegainHealthEventHandler.class.getClassLoader());
		         if (kind == constants[3]) {
		            handle = lookup.findVirtual(owner, memberName, descriptor);
		         } else {
		            handle = lookup.findStatic(owner, memberName, descriptor);
		         }
		      } else {
		         // For field kinds, part constants[3] is instead an index into classes giving the
		         // field type.
		         Class fieldType = classes[Integer.parseInt(parts[constants[3]])];
		         if (kind == constants[2]) {
		            handle = lookup.findGetter(owner, memberName, fieldType);
		         } else if (kind == constants[4]) {
		            handle = lookup.findStaticGetter(owner, memberName, fieldType);
		         } else if (kind == constants[5]) {
		            handle = lookup.findSetter(owner, memberName, fieldType);
		         } else {
		            handle = lookup.findStaticSetter(owner, memberName, fieldType);
		         }
		      }

		      // A ConstantCallSite never changes target, so the handle resolved here serves every
		      // later call through that cell.
		      return new ConstantCallSite(handle);
		   } catch (Exception e) {
		      // Returning null makes Linkage.site throw ClassCastException, which it wraps in
		      // BootstrapMethodError, so the caller's cell ends up holding that error.
		      e.printStackTrace();
		      return null;
		   }
		}
   
   /**
    * Gets the cloud core, from it the Bukkit core, then its listener provider, and dispatches a
    * callback that gets a BukkitHandler and runs runHandler with it, the event's entity and the
    * event.
    */
   @EventHandler
   public void handleEvent(final EntityRegainHealthEvent event) {
      dispatchRun(getListenerProvider(getBukkitCore(getCloudCore())), run -> {
          runHandler(run, getEntity(event), event);
       });
   }

   /**
    * A non-matching event fails the cast with ClassCastException before any call site is linked.
    */
   @Override
   public void handleEvent(Event event) {
      callHandleEvent(this, (EntityRegainHealthEvent) event);
   }
   
   /**
    * Allocates constants[6] descriptor slots and copies selected decoded strings into them.
    */
   private static void initLinkNames() {
		 linkNames = new String[constants[6]];
		 linkNames[constants[0]] = decodedStrings[constants[1]];
         linkNames[constants[2]] = decodedStrings[constants[3]];
         linkNames[constants[4]] = decodedStrings[constants[2]];
         linkNames[constants[1]] = decodedStrings[constants[4]];
         linkNames[constants[3]] = decodedStrings[constants[5]];
         linkNames[constants[7]] = decodedStrings[constants[7]];
         linkNames[constants[5]] = decodedStrings[constants[6]];
		 classes = new Class[constants[0]];
	}
   
   /**
    * Every entry is a constant expression computed at class initialization; the literal entries
    * give constants[1] = 1, constants[2] = 3 and constants[3] = 2.
    */
   private static void initConstants() {
         constants = new int[9];
         constants[0] = (125 ^ 96 ^ (12 ^ 26)) & (68 ^ 76 ^ 3 ^ -1);
         constants[1] = 1;
         constants[2] = 3;
         constants[3] = 2;
         constants[4] = 196 ^ 192;
         constants[5] = 40 ^ 45;
         constants[6] = 84 ^ 83;
         constants[7] = 31 ^ 118 ^ (2 ^ 109);
         constants[8] = 95 ^ 87;
   }
   
   /**
    * Pattern shared by every call helper: read the cell, and if it is empty, link through
    * bootstrapHandle and store the result; a LinkageError is stored too, so later calls rethrow it
    * without bootstrapping again.
    */
   private static void dispatchRun(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // keep uses compareAndSet, so when threads race on first use, all of them continue
            // with whichever result was stored first.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(provider, runnable);
      } catch (Throwable thrown) {
         // pass rethrows the target's exception unchanged, checked exceptions included.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 a handle to a static method of this class with bootstrapType; a
    * ReflectiveOperationException is turned into the matching LinkageError by Linkage.failure.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EntityRegainHealthEventHandler.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, (Object)null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches bootstrap's own signature: Lookup, String and MethodType in, CallSite out.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   /**
    * Linkage.site rejects a linked target whose type differs from this one.
    */
   private static MethodType dispatchType() {
      Class[] parameters = new Class[]{ListenerProvider.class, Runnabled.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 2; the linked target takes the Bukkit core and returns the listener provider.
    */
   private static ListenerProvider getListenerProvider(BukkitCore core) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (ListenerProvider)((CallSite)linked.get()).getTarget().invokeExact(core);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType listenerProviderType() {
      Class[] parameters = new Class[]{BukkitCore.class};
      return MethodType.methodType(ListenerProvider.class, parameters);
   }

   /**
    * Cell 3; the linked target maps the cloud core to the Bukkit core.
    */
   private static BukkitCore getBukkitCore(CloudBasedCore core) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (BukkitCore)((CallSite)linked.get()).getTarget().invokeExact(core);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType bukkitCoreType() {
      Class[] parameters = new Class[]{CloudBasedCore.class};
      return MethodType.methodType(BukkitCore.class, parameters);
   }

   /**
    * Cell 4; the linked target takes no arguments.
    */
   private static CloudBasedCore getCloudCore() {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType cloudCoreType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   /**
    * Cell 5; the linked target takes the handler, entity and event and returns nothing.
    */
   private static void runHandler(BukkitHandler handler, Entity entity, EntityRegainHealthEvent event) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runHandlerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(handler, entity, event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType runHandlerType() {
      Class[] parameters = new Class[]{BukkitHandler.class, Entity.class, EntityRegainHealthEvent.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   /**
    * Cell 6; the linked target takes the event and returns an Entity.
    */
   private static Entity getEntity(EntityRegainHealthEvent event) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (Entity)((CallSite)linked.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType entityType() {
      Class[] parameters = new Class[]{EntityRegainHealthEvent.class};
      return MethodType.methodType(Entity.class, parameters);
   }

   /**
    * Cell 7; the linked target takes this handler type and the typed event.
    */
   private static void callHandleEvent(EntityRegainHealthEventHandler handler, EntityRegainHealthEvent event) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callHandleEventType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, (Object)null, error);
         }
      }

      try {
         ((CallSite)linked.get()).getTarget().invokeExact(handler, event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType callHandleEventType() {
      Class[] parameters = new Class[]{EntityRegainHealthEventHandler.class, EntityRegainHealthEvent.class};
      return MethodType.methodType(Void.TYPE, parameters);
   }

   // Lazily linked call-site cells, one per dynamic call above.
   private static final class Linkage {
      /**
       * Holds eight cells, indices 0 to 7, each used by exactly one helper above; an empty cell
       * means not linked yet.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(8);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Stores only if the cell is still empty, then returns whatever the cell holds, which may be
       * another thread's result rather than the one passed in.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cell holding an error throws the same error object on every call.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments is (lookup, name, expected type), so arguments[2] is the type the call site's
       * target must have; a wrong type or non-CallSite result is wrapped in BootstrapMethodError,
       * while Errors pass through as they are.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Needs a bootstrap with at least two parameters whose first is a Lookup; the identity
       * handle for the class in arguments[2] converts the bootstrap result to that type.
       */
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

      /**
       * Maps a reflective exception to the matching LinkageError subtype; for example, a
       * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
       * exception, and a cause that is already a LinkageError is returned unchanged.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      // Rethrows any throwable without wrapping it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is unchecked and erased, so the throwable escapes as it is; the
         // RuntimeException return type lets callers write throw pass(thrown).
         throw (T) thrown;
      }
   }

}
