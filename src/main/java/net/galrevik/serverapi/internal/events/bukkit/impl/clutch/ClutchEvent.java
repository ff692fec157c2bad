/*
 * Carries the player for a clutch event and a counter built from that player, but reads both
 * through lazily linked method handles instead of direct field access. The static initializer
 * fills constants, then decoded strings, then bootstrap entries and the class table, in that order
 * because each step reads the one before. Each resolver method has its own cell in Linkage: it
 * links a call site through the bootstrap handle on first use and reuses it afterwards, and a link
 * failure is cached and rethrown on later calls. The bootstrap method splits an entry into a class
 * name, a member name, a handle kind and a descriptor or class index, and turns them into a method
 * or field handle.
 */
package net.galrevik.serverapi.internal.events.bukkit.impl.clutch;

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

import net.galrevik.serverapi.internal.events.bukkit.BukkitCoreEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.ClutchCounter;

public class ClutchEvent extends BukkitCoreEvent {
   /**
    * Entries picked by the call-site name passed to bootstrap; each is split with strings[0] into
    * class name, member name, descriptor or class index, and kind.
    */
   private static String[] bootstrapArgs;
   private static String[] strings;
   /**
    * Field types for field-access entries, chosen by the numeric index in the entry: 0 is
    * BukkitAPIPlayer, 1 is ClutchCounter.
    */
   private static Class[] classes;
   public final BukkitAPIPlayer apiPlayer;
   public final ClutchCounter clutchCounter;
   /**
    * Small integers derived from string lengths; traced, indices 0 to 6 hold 0, 1, 3, 2, 4, 5 and
    * 8, used as array indices, as the cipher mode and as the DES key length.
    */
   private static int[] constants;

   public ClutchEvent(BukkitAPIPlayer apiPlayer) {
      super();
      this.apiPlayer = apiPlayer;
      // The counter comes from call-site cell 0 applied to the given player, so building an event
      // needs the static linkage to have succeeded.
      this.clutchCounter = createClutchCounter(apiPlayer);
   }

   /**
    * Base64-decodes the text, decrypts it with a key that is the digest of the UTF-8 key bytes,
    * and reads the result as UTF-8; any exception prints the stack trace and returns null, which
    * leaves a null entry in strings.
    */
   private static String decryptDefault(String obj, String key) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(
            MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ""
         );
         Cipher cipher = Cipher.getInstance("");
         // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(constants[3], secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public ClutchCounter getClutchCounter() {
      // Reads the counter through call-site cell 2 rather than the field itself.
      return resolveClutchCounter(this);
   }

   /**
    * Same steps as decryptDefault but with DES, which needs an 8-byte key, so the digest is cut to
    * constants[6], which is 8.
    */
   private static String decryptDes(String obj, String key) {
      try {
         SecretKeySpec secretKey = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]),
            "DES"
         );
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(constants[3], secretKey);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public BukkitAPIPlayer getApiPlayer() {
      // Reads the player through call-site cell 3.
      return resolveApiPlayer(this);
   }

   static {
      // Order matters: the decoders read constants, and initBootstrapArgs copies from strings.
      initConstants();
      initStrings();
      initBootstrapArgs();
   }

   private static void initConstants() {
      constants = new int[7];
      // Works out to 0: 0x75 ^ 0x70 is 0x05, 0x5C ^ 0x29 is 0x75, and 0x05 ^ 0x75 is 0x70, which
      // shares no bit with 1, so the whole AND is 0.
      constants[0] = " ".length() & (0x75 ^ 0x70 ^ (0x5C ^ 0x29)) & ~(("   ".length() & (0x75 ^ 0x70 ^ (0x5C ^ 0x29) ^ -1) | (0x75 ^ 0x70 ^ (0x5C ^ 0x29) & -1)));
      constants[1] = " ".length();
      constants[2] = "   ".length();
      constants[3] = "  ".length();
      // 1 << 2 gives 4; the next two lines give 4 | 1 = 5 and 1 << 3 = 8.
      constants[4] = " ".length() << "  ".length();
      constants[5] = (" ".length() << "  ".length()) | " ".length();
      constants[6] = " ".length() << "   ".length();
   }

   // Links an indexed call site to the member described by its bootstrap entry
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
         throws NoSuchMethodException, IllegalAccessException {
      try {
         // The name is parsed as the entry index; a non-numeric name throws inside the try, and
         // the method returns null.
         String[] info = bootstrapArgs[Integer.parseInt(name)].split(strings[constants[0]]);
         Class<?> declaringClass = Class.forName(info[constants[0]]);
         String methodName = info[constants[1]];
         MethodHandle mh = null;
         // The length of the field at index 3 encodes the kind: up to 2 means a method (2 virtual,
         // less static), 3 an instance getter, 4 a static getter, 5 an instance setter, anything
         // longer a static setter.
         int invocationKind = info[constants[2]].length();
         if (invocationKind <= constants[3]) {
            // For methods, the field at index 2 is a JVM method descriptor, resolved with this
            // class's loader.
            MethodType mt = MethodType.fromMethodDescriptorString(info[constants[3]], ClutchEvent.class.getClassLoader());
            if (invocationKind == constants[3]) {
               mh = lookup.findVirtual(declaringClass, methodName, mt);
            } else {
               mh = lookup.findStatic(declaringClass, methodName, mt);
            }
         } else {
            // For fields, the same index-2 field is instead a decimal index into classes.
            Class<?> typeLookup = classes[Integer.parseInt(info[constants[3]])];
            if (invocationKind == constants[2]) {
               mh = lookup.findGetter(declaringClass, methodName, typeLookup);
            } else if (invocationKind == constants[4]) {
               mh = lookup.findStaticGetter(declaringClass, methodName, typeLookup);
            } else if (invocationKind == constants[5]) {
               mh = lookup.findSetter(declaringClass, methodName, typeLookup);
            } else {
               mh = lookup.findStaticSetter(declaringClass, methodName, typeLookup);
            }
         }

         // ConstantCallSite fixes the target for good, so each cell's handle is looked up only
         // once.
         return new ConstantCallSite(mh);
      } catch (Exception e) {
         // Returning null makes Linkage.site reject the result as not a CallSite and wrap that in
         // a BootstrapMethodError.
         e.printStackTrace();
         return null;
      }
   }

   // Base64-decodes the input and XORs it with the repeating key
   private static String xorDecode(String obj, String key) {
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyArr = key.toCharArray();
      // len counts positions so the key repeats; with key "ab" and decoded text "xyz", the
      // characters are XORed with a, b, a in turn.
      int len = "".length();

      for (char data : obj.toCharArray()) {
         char c = (char)(data ^ keyArr[len % keyArr.length]);
         sb.append(c);
         len++;
      }

      return String.valueOf(sb);
   }

   private static ClutchCounter createClutchCounter(BukkitAPIPlayer apiPlayer) {
      // Cell 0 holds this method's call site; a null cell means it has not been linked yet.
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null) {
         try {
            // Linkage.site calls the bootstrap with lookup, name and expected type
            // (BukkitAPIPlayer)ClutchCounter; keep stores whichever result reached the cell first
            // when threads race.
            linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createClutchCounterType()), null);
         } catch (LinkageError error) {
            // A link failure is stored too, so later calls rethrow it instead of retrying.
            linkage = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the call's static argument and return types to match the target type
         // exactly, hence the ClutchCounter cast directly on the call.
         return (ClutchCounter)((CallSite)linkage.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         // pass rethrows any Throwable unchecked, so the target's exceptions reach the caller
         // unchanged.
         throw Linkage.pass(thrown);
      }
   }

   private static void initBootstrapArgs() {
      // Three entries: strings[2] becomes entry 0, strings[3] entry 1 and strings[1] entry 2.
      bootstrapArgs = new String[constants[2]];
      bootstrapArgs[constants[3]] = strings[constants[1]];
      bootstrapArgs[constants[0]] = strings[constants[3]];
      bootstrapArgs[constants[1]] = strings[constants[2]];
      classes = new Class[constants[3]];
      classes[constants[0]] = BukkitAPIPlayer.class;
      classes[constants[1]] = ClutchCounter.class;
   }

   private static void initStrings() {
      strings = new String[constants[4]];
      // strings[0] is the separator bootstrap splits entries with; the other three become
      // bootstrap entries.
      strings[constants[0]] = decryptDes("", "");
      strings[constants[1]] = decryptDefault("", "");
      strings[constants[3]] = xorDecode("", "");
      strings[constants[2]] = xorDecode("", "");
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to the bootstrap method itself, shared by every resolver in this
      // class.
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ClutchEvent.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup exceptions are turned into the matching LinkageError so they fit
            // the cached-error path.
            linkage = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linkage = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType createClutchCounterType() {
      Class<?>[] parameters = new Class[]{BukkitAPIPlayer.class};
      return MethodType.methodType(ClutchCounter.class, parameters);
   }

   /**
    * Same pattern as createClutchCounter, using cell 2 and the type (ClutchEvent)ClutchCounter.
    */
   private static ClutchCounter resolveClutchCounter(ClutchEvent event) {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveClutchCounterType()), null);
         } catch (LinkageError error) {
            linkage = Linkage.keep(2, null, error);
         }
      }

      try {
         return (ClutchCounter)((CallSite)linkage.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType resolveClutchCounterType() {
      Class<?>[] parameters = new Class[]{ClutchEvent.class};
      return MethodType.methodType(ClutchCounter.class, parameters);
   }

   /**
    * Same pattern, using cell 3 and the type (ClutchEvent)BukkitAPIPlayer.
    */
   private static BukkitAPIPlayer resolveApiPlayer(ClutchEvent event) {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveApiPlayerType()), null);
         } catch (LinkageError error) {
            linkage = Linkage.keep(3, null, error);
         }
      }

      try {
         return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(event);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType resolveApiPlayerType() {
      Class<?>[] parameters = new Class[]{ClutchEvent.class};
      return MethodType.methodType(BukkitAPIPlayer.class, parameters);
   }

   // Caches each linked call site or its linkage failure per cell
   private static final class Linkage {
      final Object value;
      final LinkageError error;
      /**
       * Four cells, one per index used above: 0 the counter factory, 1 the bootstrap handle, 2 and
       * 3 the two getters.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);

      Linkage(Object value, LinkageError error) {
         super();
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet writes only into an empty cell, and the value is read back from the cell, so
       * racing threads all get the first stored Linkage.
       */
      static Linkage keep(int i, Object value, LinkageError error) {
         cells.compareAndSet(i, null, new Linkage(value, error));
         return cells.get(i);
      }

      /**
       * Throws the stored error if there is one; otherwise returns the stored value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         Object site;
         try {
            site = bootstrap.invokeWithArguments(args);
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            }

            // args[2] is the expected MethodType, so a site whose target has a different type is
            // rejected before any invokeExact.
            if (!((CallSite)site).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Errors pass through as they are; any other Throwable becomes a BootstrapMethodError,
            // a LinkageError, which the callers catch and cache.
            throw new BootstrapMethodError(thrown);
         }

         return site;
      }

      /**
       * Links a single constant: requires a bootstrap with at least two parameters and a Lookup
       * first, then converts its result to the class in args[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         Object result;
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            result = MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return result;
      }

      /**
       * Returns a LinkageError cause as is; otherwise picks the Error matching the exception type,
       * defaulting to IncompatibleClassChangeError, and chains the original cause or the exception
       * itself.
       */
      static LinkageError failure(ReflectiveOperationException err) {
         if (err.getCause() instanceof LinkageError) {
            return (LinkageError)err.getCause();
         } else {
            Object ret = new IncompatibleClassChangeError(err.getMessage());
            if (err instanceof IllegalAccessException) {
               ret = new IllegalAccessError(err.getMessage());
            }

            if (err instanceof NoSuchMethodException) {
               ret = new NoSuchMethodError(err.getMessage());
            }

            if (err instanceof NoSuchFieldException) {
               ret = new NoSuchFieldError(err.getMessage());
            }

            ((LinkageError)ret).initCause(err.getCause() == null ? err : err.getCause());
            return (LinkageError)ret;
         }
      }

      /**
       * The cast to T is erased, so any Throwable, checked or not, is thrown without wrapping; the
       * RuntimeException return type lets callers write throw pass(...).
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
