/*
 * Reacts to a permission-player update event by checking that two Environment values are the same
 * object, then looking up an APIPlayer for the event's player and handing the update to a callback
 * passed to runAsync. Every outside call goes through a private static helper that links a call
 * site once through bootstrapHandle, stores it in its own slot of Linkage.cells and calls its
 * target with invokeExact. For that to work, the MethodType each helper builds must match the
 * argument and return types at its invokeExact call exactly. The static initializer must fill ints
 * first, then encodedStrings, then strings and classes, because each step indexes the arrays built
 * before it.
 */
package net.galrevik.serverapi.internal.handlers.cloud.permission;

import eu.thesimplecloud.module.permission.event.player.PermissionPlayerUpdatedEvent;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.cloud.CloudEventHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.Runnabled;

public class PermissionPlayerUpdatedEventHandlerSimple extends CloudEventHandler {

   /**
    * Nothing runs on the listener side unless the two Environment lookups agree. The APIPlayer is
    * resolved here on the calling thread and captured by the callback.
    */
   public void handleEvent(PermissionPlayerUpdatedEvent ev) {
      // Uses != on references, so two distinct but equal-looking Environment objects still cause
      // the early return, and no player or listener lookup happens.
      if (getEnvironment(getCloudCore()) != getEnvironment()) return;
      APIPlayer player = getApiPlayer(getCoreForPlayer(), getUniqueId(getPlayer(ev)));
      // The lambda body, including getUpdatedPlayer(ev), runs only when the Runnabled is invoked
      // with a CloudHandler, not at this point.
      runAsync(getListenerProvider(getCoreForListeners()), run ->
              handlePlayerUpdate(run, player, getUpdatedPlayer(ev), ev));
   }
   /**
    * Index constants: every array access and size in this class goes through these entries, so
    * changing one value moves every access that uses it.
    */
   private static int[] ints;
   /**
    * Call-site entries that bootstrap selects by the numeric site index it receives.
    */
   private static java.lang.String[] strings;
   /**
    * Field types that bootstrap picks by a numeric index for getter and setter sites.
    */
   private static java.lang.Class[] classes;
   /**
    * Decoded text; one entry serves as the separator bootstrap splits on, and the others are
    * copied into strings.
    */
   private static java.lang.String[] encodedStrings;

   static {
      // Order matters: initEncodedStrings and initStrings index through ints, and initStrings
      // copies from encodedStrings, so reordering these calls would index null arrays.
      initInts();
      initEncodedStrings();
      initStrings();
   }

   /**
    * Copies decoded entries into strings under a permuted set of indices, so a site's index in
    * strings differs from where its text sits in encodedStrings.
    */
   private static void initStrings() {
      strings = new java.lang.String[ints[6]];
      strings[ints[3]] = encodedStrings[ints[1]];
      strings[ints[1]] = encodedStrings[ints[3]];
      strings[ints[5]] = encodedStrings[ints[2]];
      strings[ints[7]] = encodedStrings[ints[4]];
      strings[ints[4]] = encodedStrings[ints[5]];
      strings[ints[8]] = encodedStrings[ints[9]];
      strings[ints[9]] = encodedStrings[ints[10]];
      strings[ints[2]] = encodedStrings[ints[7]];
      strings[ints[10]] = encodedStrings[ints[8]];
      strings[ints[0]] = encodedStrings[ints[6]];
      // classes is sized and filled separately, and bootstrap reads it only for field sites.
      classes = new java.lang.Class[ints[1]];
      classes[ints[0]] = Environment.class;
   }

   /**
    * Each entry is computed from constant expressions, so the array holds the same values on every
    * class load.
    */
   private static void initInts() {
      ints = new int[12];
      ints[0] = (153 + 3 - 67 + 79 ^ 132 + 37 - 148 + 145) & (173 + 164 - 273 + 125 ^ 4 + 97 - -59 + 19 ^ -" ".length()) & ((0x69 ^ 0x17 ^ (0xbd ^ 0x83)) & (0x9a ^ 0xa6 ^ (0x70 ^ 0xc) ^ -" ".length()) ^ -" ".length());
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = 0x9f ^ 0x9b;
      ints[5] = 0x31 ^ 0x5b ^ (0x6c ^ 3);
      ints[6] = 0xc8 ^ 0xc2;
      ints[7] = 0x34 ^ 0x3c;
      ints[8] = 0x4c ^ 0x5d ^ (0xb3 ^ 0xab);
      ints[9] = 177 + 136 - 242 + 115 ^ 181 + 60 - 144 + 91;
      ints[10] = 165 + 137 - 288 + 157 ^ 25 + 149 - 167 + 165;
      ints[11] = 0x8c ^ 0x87;
   }

   // Resolves the target of a call site from its encoded owner, name, kind and descriptor entry.
   private static java.lang.invoke.CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String siteIndex, java.lang.invoke.MethodType callType) throws IllegalAccessException, NoSuchMethodException {
      try {
         // siteIndex is parsed as a decimal index into strings. A non-numeric value throws
         // NumberFormatException, which the catch below turns into a null return.
         java.lang.String[] parts = strings[Integer.parseInt(siteIndex)].split(encodedStrings[ints[0]]);
         // The first part names the owner class, loaded through Class.forName.
         java.lang.Class owner = Class.forName(parts[ints[0]]);
         java.lang.String name = parts[ints[1]];
         java.lang.invoke.MethodHandle handle = null;
         // The kind of member is chosen by the length of the third part, not by its characters.
         int kind = parts[ints[2]].length();
         // Lengths up to ints[3] mean a method whose fourth part is a JVM descriptor. Longer
         // lengths mean a field whose fourth part is an index into classes.
         if (kind <= ints[3]) {
            // The descriptor is resolved with this class's loader, so the types it names must be
            // visible from that loader.
            java.lang.invoke.MethodType descriptor = java.lang.invoke.MethodType.fromMethodDescriptorString(parts[ints[3]], PermissionPlayerUpdatedEventHandlerSimple.class.getClassLoader());
            if (kind == ints[3]) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // For field kinds, the fourth part is parsed as a decimal index into classes. An index
            // outside the array throws, and that exception is caught below.
            java.lang.Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
            // The remaining lengths choose between instance getter, static getter, instance setter
            // and, for any other length, static setter.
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

         // ConstantCallSite fixes the target for good, so the handle is resolved once per site.
         return new java.lang.invoke.ConstantCallSite(handle);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * First decodes Base64 into UTF-8 text, then XORs each character with the key character at the
    * same position modulo the key length.
    */
   private static java.lang.String decodeXor(java.lang.String encoded, java.lang.String key) {
      encoded = new java.lang.String(java.util.Base64.getDecoder().decode(encoded.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
      java.lang.StringBuilder result = new java.lang.StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = ints[0];

      while (index < length) {
         char c = chars[index];
         // The key repeats. With a three-character key, character 4 is XORed with key character 4
         // % 3 = 1, and character 5 with key character 2.
         result.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
         index++;
      }

      return java.lang.String.valueOf(result);
   }

   /**
    * Runs once during class initialization. An entry whose decode fails stays null because both
    * decrypt helpers return null on error.
    */
   private static void initEncodedStrings() {
      encodedStrings = new java.lang.String[ints[11]];
      encodedStrings[ints[0]] = decryptDesWithDigest("", "");
      encodedStrings[ints[1]] = decryptDesWithDigest("", "");
      encodedStrings[ints[3]] = decryptDesWithDigest("", "");
      encodedStrings[ints[2]] = decryptDesWithDigest("", "");
      encodedStrings[ints[4]] = decodeXor("", "");
      encodedStrings[ints[5]] = decryptDesWithDigest("", "");
      encodedStrings[ints[9]] = decryptDesTruncated("", "");
      encodedStrings[ints[10]] = decryptDesWithDigest("", "");
      encodedStrings[ints[7]] = decryptDesTruncated("", "");
      encodedStrings[ints[8]] = decryptDesTruncated("", "");
      encodedStrings[ints[6]] = decryptDesWithDigest("", "");
   }

   /**
    * Uses the digest of the UTF-8 key bytes as the raw key, Base64-decodes the input, runs it
    * through the cipher in the mode given by ints[3] and reads the result as UTF-8.
    */
   private static java.lang.String decryptDesWithDigest(java.lang.String encoded, java.lang.String key) {
      try {
         javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
         javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
         cipher.init(ints[3], keySpec);
         return new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(encoded.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
      } catch (java.lang.Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Works like decryptDesWithDigest, but the digest is cut to a fixed size and the cipher is DES,
    * which accepts only one key length.
    */
   private static java.lang.String decryptDesTruncated(java.lang.String encoded, java.lang.String key) {
      try {
         // Arrays.copyOf truncates the digest to ints[7] bytes, or pads it with zero bytes if the
         // digest is shorter.
         javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), ints[7]), "DES");
         javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
         cipher.init(ints[3], keySpec);
         return new java.lang.String(cipher.doFinal(java.util.Base64.getDecoder().decode(encoded.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
      } catch (java.lang.Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * The cast throws ClassCastException for any event that is not a PermissionPlayerUpdatedEvent,
    * before any call site is linked.
    */
   @Override
   public void handleEvent(Object event) {
      dispatchHandleEvent(this, (PermissionPlayerUpdatedEvent) event);
   }

   // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on each use.
   private static final class Linkage {
      /**
       * Holds 14 slots, one per helper method in this class, indexed 0 to 13. A null slot means
       * that site has not been linked yet.
       */
      static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(14);

      /**
       * The first writer wins. If threads A and B both find slot 4 null, both build a Linkage,
       * only A's compareAndSet succeeds, and both return A's entry.
       */
      static Linkage keep(int i, Object value, LinkageError failure) {
         cells.compareAndSet(i, null, new Linkage(value, failure));
         return cells.get(i);
      }

      final Object value;

      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * A stored error is rethrown on every call, so a failed link is never retried for the life
       * of the class.
       */
      Object get() {
         if (error != null) throw error;
         return value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a
       * CallSite whose target type equals the requested type. The callers' invokeExact would fail
       * on any other type.
       */
      static Object createSite(java.lang.invoke.MethodHandle fallback, Object... args) {
         try {
            Object site = fallback.invokeWithArguments(args);
            if (!(site instanceof java.lang.invoke.CallSite))
               throw new ClassCastException();
            if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2]))
               throw new java.lang.invoke.WrongMethodTypeException();
            return site;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Requires a handle that takes a Lookup first and has at least two parameters. Its result is
       * passed through an identity handle of class args[2], which casts it to that class.
       */
      static Object constant(java.lang.invoke.MethodHandle fallback, Object... args) {
         try {
            if (fallback.type().parameterCount() < 2 || fallback.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
               throw new BootstrapMethodError();
            return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(fallback.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Turns a reflective lookup failure into the matching LinkageError: a LinkageError cause is
       * returned as is, otherwise the type of e chooses the error, with
       * IncompatibleClassChangeError as the default.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError)
            return (LinkageError) e.getCause();
         LinkageError error = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException)
            error = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException)
            error = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException)
            error = new NoSuchFieldError(e.getMessage());
         // The cause is the original cause when there is one, otherwise the reflective exception
         // itself, so the stack trace reaches the failed lookup.
         error.initCause(e.getCause() == null ? e : e.getCause());
         return error;
      }

      /**
       * Rethrows any Throwable, checked ones included, without wrapping, because the cast to T is
       * erased. The RuntimeException return type only lets callers write throw pass(t); it never
       * returns.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }

   /**
    * Links slot 0 on first use. The cast to Environment and the single CloudBasedCore argument
    * give invokeExact the type (CloudBasedCore)Environment, which must equal
    * environmentFromCoreType.
    */
   private static Environment getEnvironment(CloudBasedCore pCloudCore) {
      Linkage linkage = Linkage.cells.get(0);
      if (linkage == null)
         try {
            linkage = Linkage.keep(0, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", environmentFromCoreType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(0, null, e);
         }
      try {
         // Throws the slot's cached LinkageError, if any, before the site is used.
         Object site = linkage.get();
         return (Environment) ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pCloudCore);
      } catch (Throwable t) {
         // Exceptions thrown by the target reach the caller unchanged.
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * Every other helper gets its bootstrap handle here, so a failure in slot 1 is cached and makes
    * all other sites fail to link as well.
    */
   private static java.lang.invoke.MethodHandle bootstrapHandle() {
      Linkage linkage = Linkage.cells.get(1);
      if (linkage == null)
         try {
            linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PermissionPlayerUpdatedEventHandlerSimple.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            // Reflective lookup failures are converted to LinkageError so get can rethrow them
            // without a checked exception.
            linkage = Linkage.keep(1, null, Linkage.failure(e));
         } catch (LinkageError e) {
            linkage = Linkage.keep(1, null, e);
         }
      return (java.lang.invoke.MethodHandle) linkage.get();
   }

   /**
    * Builds (Lookup, String, MethodType)CallSite, the same parameter shape that bootstrap
    * declares.
    */
   private static java.lang.invoke.MethodType bootstrapType() {
      Class<?>[] types = new Class<?>[3];
      types[0] = java.lang.invoke.MethodHandles.Lookup.class;
      types[1] = java.lang.String.class;
      types[2] = java.lang.invoke.MethodType.class;
      return MethodType.methodType(java.lang.invoke.CallSite.class, types);
   }

   private static java.lang.invoke.MethodType environmentFromCoreType() {
      Class<?>[] types = new Class<?>[1];
      types[0] = CloudBasedCore.class;
      return MethodType.methodType(Environment.class, types);
   }

   /**
    * Slot 2; the site takes no arguments and its target type must be coreType.
    */
   private static CloudBasedCore getCloudCore() {
      Linkage linkage = Linkage.cells.get(2);
      if (linkage == null)
         try {
            linkage = Linkage.keep(2, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(2, null, e);
         }
      try {
         Object site = linkage.get();
         return (CloudBasedCore) ((java.lang.invoke.CallSite) site).getTarget().invokeExact();
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * Shared by slots 2, 5 and 10. Each of those slots still links its own site, so they may
    * resolve to different targets.
    */
   private static java.lang.invoke.MethodType coreType() {
      Class<?>[] types = new Class<?>[0];
      return MethodType.methodType(CloudBasedCore.class, types);
   }

   /**
    * Slot 3 differs from the overload above only by taking no argument, so its type is
    * environmentType rather than environmentFromCoreType.
    */
   private static Environment getEnvironment() {
      Linkage linkage = Linkage.cells.get(3);
      if (linkage == null)
         try {
            linkage = Linkage.keep(3, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(3, null, e);
         }
      try {
         Object site = linkage.get();
         return (Environment) ((java.lang.invoke.CallSite) site).getTarget().invokeExact();
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   private static java.lang.invoke.MethodType environmentType() {
      Class<?>[] types = new Class<?>[0];
      return MethodType.methodType(Environment.class, types);
   }

   /**
    * Slot 4; the argument order must be core first and UUID second to match coreUuidToPlayerType.
    */
   private static APIPlayer getApiPlayer(CloudBasedCore pCoreForPlayer,
                                         UUID pUniqueId) {
      Linkage linkage = Linkage.cells.get(4);
      if (linkage == null)
         try {
            linkage = Linkage.keep(4, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", coreUuidToPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(4, null, e);
         }
      try {
         Object site = linkage.get();
         return (APIPlayer) ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pCoreForPlayer, pUniqueId);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   private static java.lang.invoke.MethodType coreUuidToPlayerType() {
      Class<?>[] types = new Class<?>[2];
      types[0] = CloudBasedCore.class;
      types[1] = UUID.class;
      return MethodType.methodType(APIPlayer.class, types);
   }

   /**
    * Slot 5, linked separately from getCloudCore even though the type is the same.
    */
   private static CloudBasedCore getCoreForPlayer() {
      Linkage linkage = Linkage.cells.get(5);
      if (linkage == null)
         try {
            linkage = Linkage.keep(5, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(5, null, e);
         }
      try {
         Object site = linkage.get();
         return (CloudBasedCore) ((java.lang.invoke.CallSite) site).getTarget().invokeExact();
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * Slot 6; the target receives the IPermissionPlayer and must return a UUID.
    */
   private static UUID getUniqueId(IPermissionPlayer pPlayer) {
      Linkage linkage = Linkage.cells.get(6);
      if (linkage == null)
         try {
            linkage = Linkage.keep(6, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", playerToUuidType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(6, null, e);
         }
      try {
         Object site = linkage.get();
         return (UUID) ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pPlayer);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   private static java.lang.invoke.MethodType playerToUuidType() {
      Class<?>[] types = new Class<?>[1];
      types[0] = IPermissionPlayer.class;
      return MethodType.methodType(UUID.class, types);
   }

   /**
    * Slot 7; eventToPlayerType is also used by slot 12, but each site is resolved on its own.
    */
   private static IPermissionPlayer getPlayer(PermissionPlayerUpdatedEvent pEv) {
      Linkage linkage = Linkage.cells.get(7);
      if (linkage == null)
         try {
            linkage = Linkage.keep(7, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", eventToPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(7, null, e);
         }
      try {
         Object site = linkage.get();
         return (IPermissionPlayer) ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pEv);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   private static java.lang.invoke.MethodType eventToPlayerType() {
      Class<?>[] types = new Class<?>[1];
      types[0] = PermissionPlayerUpdatedEvent.class;
      return MethodType.methodType(IPermissionPlayer.class, types);
   }

   /**
    * Slot 8. The call is a statement with no cast, so invokeExact's type has a void return,
    * matching runAsyncType.
    */
   private static void runAsync(ListenerProvider pRun,
                                Runnabled<net.galrevik.serverapi.handler.listeners.cloud.CloudHandler> pListener) {
      Linkage linkage = Linkage.cells.get(8);
      if (linkage == null)
         try {
            linkage = Linkage.keep(8, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", runAsyncType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(8, null, e);
         }
      try {
         Object site = linkage.get();
         ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pRun, pListener);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   private static java.lang.invoke.MethodType runAsyncType() {
      Class<?>[] types = new Class<?>[2];
      types[0] = ListenerProvider.class;
      // The raw Runnabled class matches the erased generic parameter of runAsync.
      types[1] = Runnabled.class;
      return MethodType.methodType(void.class, types);
   }

   /**
    * Slot 9; the target maps a CloudBasedCore to the ListenerProvider given to runAsync.
    */
   private static ListenerProvider getListenerProvider(CloudBasedCore pCoreForListeners) {
      Linkage linkage = Linkage.cells.get(9);
      if (linkage == null)
         try {
            linkage = Linkage.keep(9, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", coreToListenerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(9, null, e);
         }
      try {
         Object site = linkage.get();
         return (ListenerProvider) ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pCoreForListeners);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   private static java.lang.invoke.MethodType coreToListenerType() {
      Class<?>[] types = new Class<?>[1];
      types[0] = CloudBasedCore.class;
      return MethodType.methodType(ListenerProvider.class, types);
   }

   /**
    * Slot 10; supplies the core used only for the listener provider lookup.
    */
   private static CloudBasedCore getCoreForListeners() {
      Linkage linkage = Linkage.cells.get(10);
      if (linkage == null)
         try {
            linkage = Linkage.keep(10, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(10, null, e);
         }
      try {
         Object site = linkage.get();
         return (CloudBasedCore) ((java.lang.invoke.CallSite) site).getTarget().invokeExact();
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * Slot 11, called from inside the callback, so it links on whatever thread first runs that
    * callback.
    */
   private static void handlePlayerUpdate(CloudHandler pRun,
                                          APIPlayer pPlayer,
                                          IPermissionPlayer pUpdatedPlayer,
                                          PermissionPlayerUpdatedEvent pEv) {
      Linkage linkage = Linkage.cells.get(11);
      if (linkage == null)
         try {
            linkage = Linkage.keep(11, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", handlePlayerUpdateType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(11, null, e);
         }
      try {
         Object site = linkage.get();
         ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pRun, pPlayer, pUpdatedPlayer, pEv);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * The parameter order must match the invokeExact argument order in handlePlayerUpdate exactly.
    */
   private static java.lang.invoke.MethodType handlePlayerUpdateType() {
      Class<?>[] types = new Class<?>[4];
      types[0] = CloudHandler.class;
      types[1] = APIPlayer.class;
      types[2] = IPermissionPlayer.class;
      types[3] = PermissionPlayerUpdatedEvent.class;
      return MethodType.methodType(void.class, types);
   }

   /**
    * Slot 12, resolved separately from getPlayer's slot 7 although both use eventToPlayerType.
    */
   private static IPermissionPlayer getUpdatedPlayer(PermissionPlayerUpdatedEvent pEv) {
      Linkage linkage = Linkage.cells.get(12);
      if (linkage == null)
         try {
            linkage = Linkage.keep(12, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", eventToPlayerType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(12, null, e);
         }
      try {
         Object site = linkage.get();
         return (IPermissionPlayer) ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pEv);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * Slot 13; the handler instance is passed as the first argument, so the target receives both
    * the handler and the event.
    */
   private static void dispatchHandleEvent(PermissionPlayerUpdatedEventHandlerSimple pCaptured,
                                           PermissionPlayerUpdatedEvent pEv) {
      Linkage linkage = Linkage.cells.get(13);
      if (linkage == null)
         try {
            linkage = Linkage.keep(13, Linkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
         } catch (LinkageError e) {
            linkage = Linkage.keep(13, null, e);
         }
      try {
         Object site = linkage.get();
         ((java.lang.invoke.CallSite) site).getTarget().invokeExact(pCaptured, pEv);
      } catch (Throwable t) {
         throw Linkage.<RuntimeException>pass(t);
      }
   }

   /**
    * The first type must be this class, matching the this reference passed in from
    * handleEvent(Object).
    */
   private static java.lang.invoke.MethodType dispatchType() {
      Class<?>[] types = new Class<?>[2];
      types[0] = PermissionPlayerUpdatedEventHandlerSimple.class;
      types[1] = PermissionPlayerUpdatedEvent.class;
      return MethodType.methodType(void.class, types);
   }
}
