/*
 * A module whose load and unload make every call to another member through lazily linked
 * invokedynamic-style call sites. Each private "Site" helper links its own CallSite on first use,
 * caches it in a Linkage cell and invokes its target with invokeExact. The bootstrap method
 * resolves each site from text in memberNames and types in classes. The static initializer builds
 * those tables from ints and strings, so initInts must run before initStrings and initMemberNames.
 * load passes this module, a new DiscordCommand and two handlers, together with providers fetched
 * through chained sites, to four sites, then calls super.load().
 */
package net.galrevik.modules.verification.discord;

import co.aikar.commands.BaseCommand;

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

import net.galrevik.modules.Module;
import net.galrevik.modules.verification.discord.proxied.commands.DiscordCommand;
import net.galrevik.modules.verification.discord.proxied.listeners.PermissionUpdateHandler;
import net.galrevik.modules.verification.discord.proxied.listeners.ProxiedEventHandler;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;

public class DiscordVerificationModule extends Module {

   /**
    * Small integers used as array sizes, split positions, member-kind codes and the cipher mode;
    * filled first, because every other initializer reads it.
    */
   private static int[] ints;
   /**
    * Resolution text for each call site, indexed by the parsed site name; bootstrap splits each
    * entry into class name, member name, kind field and descriptor or classes index.
    */
   private static String[] memberNames;
   /**
    * Ten decoded texts that supply the memberNames entries and the separator bootstrap splits on;
    * an entry is null if its decryption failed.
    */
   private static String[] strings;
   public static DiscordVerificationModule instance;
   /**
    * Field types for getter and setter sites, looked up by the index held in a memberNames entry.
    */
   private static Class[] classes;


   public static DiscordVerificationModule getInstance() {
      // The target is resolved on the first call and cached in cell 0, so later calls skip
      // linking.
      return getInstanceSite() ;
   }

   /**
    * The entries come from three decoders; decryptDes reads ints, so initInts must already have
    * run.
    */
   private static void initStrings() {
      strings = new String[10];
      strings[0] = decodeString("", "");
      strings[1] = decodeString("", "");
      strings[2] = decryptDes("", "");
      strings[3] = decryptDes("", "");
      strings[4] = decryptDes("", "");
      strings[5] = decryptDesAlt("", "");
      strings[6] = decryptDes("", "");
      strings[7] = decodeString("", "");
      strings[8] = decodeString("", "");
      strings[9] = decodeString("", "");
   }

   // Base64-decodes the input and XORs it with the repeating key
   private static String decodeString(String string, String key) {
      // The key is applied to the UTF-16 chars of the UTF-8 text, not to the raw bytes.
      string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder stringBuilder = new StringBuilder();
      char[] chars = key.toCharArray();
      int offset = 0;
      for (char chr : string.toCharArray()) {
         // The key repeats: with a two-char key, input char 3 uses key char 1, since 3 % 2 = 1.
         stringBuilder.append((char) (chr ^ chars[offset % chars.length]));
         offset++;
      }
      return String.valueOf(stringBuilder);
   }

   @Override
   public void unload() {
      // The superclass unload runs before the call site is given null.
      super.unload();
      DiscordVerificationModule.clearInstanceSite(null);
   }

   private static String decryptDes(String string, String key) {
      SecretKeySpec secretKeySpec;
      try {
         // The key text is hashed, and the digest is cut or padded by Arrays.copyOf to ints[7]
         // bytes before it becomes the key.
         secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");

         Cipher desCipher = Cipher.getInstance("DES");
         // ints[3] is the length of a two-space string, 2, which is the value of
         // Cipher.DECRYPT_MODE.
         desCipher.init(ints[3], secretKeySpec);
         return new String(desCipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         // Any failure is printed and yields null, so the matching strings entry becomes null
         // instead of aborting class initialization.
         e.printStackTrace();
         return null;
      }
   }

   private static String decryptDesAlt(String string, String key) {
      SecretKeySpec secretKeySpec;
      try {
         // Unlike decryptDes, the whole digest is the key, with no cut to a fixed length.
         secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");

         Cipher desCipher = Cipher.getInstance("");
         desCipher.init(ints[3], secretKeySpec);
         return new String(desCipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public void load() {
      // Each helper below uses its own cache cell, so the first load links all six sites used
      // here.
      DiscordVerificationModule.setInstanceSite(this);
      DiscordVerificationModule.registerCommandSite(this, new DiscordCommand());
      // Evaluation runs innermost first: a CloudBasedCore is fetched, then a BungeeCore from it,
      // then its ListenerProvider, which finally receives the ProxiedEventHandler.
      DiscordVerificationModule.registerProxiedHandlerSite(DiscordVerificationModule.getListenerProviderSite(DiscordVerificationModule.getBungeeCoreSite(DiscordVerificationModule.getCloudBasedCoreSite())), new ProxiedEventHandler());
      // Same pattern for the cloud side, through the fully qualified cloud ListenerProvider rather
      // than the imported proxied one.
      DiscordVerificationModule.registerCloudHandlerSite(DiscordVerificationModule.getCloudListenerProviderSite((DiscordVerificationModule.getCloudBasedCoreInstanceSite())), new PermissionUpdateHandler());
      super.load();
   }

   // Resolves a call site from an encoded "class, member, kind, descriptor" entry in memberNames
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The site name is an index into memberNames, and the entry is split on a separator taken
         // from strings.
         String[] indexes = memberNames[Integer.parseInt(name)].split(strings[ints[0]]);
         Class<?> clazz = Class.forName(indexes[ints[0]]);
         String methodName = indexes[ints[1]];


         MethodHandle methodHandle = null;


         // The kind is encoded by the length of one field: up to two chars means a method, and
         // longer means a field access.
         int index = indexes[ints[2]].length();
         // A length of exactly 2 becomes findVirtual and anything shorter becomes findStatic; the
         // descriptor is parsed with this class's loader.
         if (index <= ints[3]) {
            MethodType methodType = MethodType.fromMethodDescriptorString(indexes[ints[3]], DiscordVerificationModule.class.getClassLoader());


            if (index == ints[3]) {
               methodHandle = lookup.findVirtual(clazz, methodName, methodType);
            } else {
               methodHandle = lookup.findStatic(clazz, methodName, methodType);
            }
         } else {
            // For field sites, the fourth part is an index into classes giving the field's type;
            // length 3 selects an instance getter, and ints[4] and ints[5] select static getter
            // and setter, with any other length selecting a static setter.
            Class typeLookup = classes[Integer.parseInt(indexes[ints[3]])];
            if (index == ints[2]) methodHandle = lookup.findGetter(clazz, methodName, typeLookup);
            else if (index == ints[4])
               methodHandle = lookup.findStaticGetter(clazz, methodName, typeLookup);
            else if (index == ints[5])
               methodHandle = lookup.findSetter(clazz, methodName, typeLookup);

            else methodHandle = lookup.findStaticSetter(clazz, methodName, typeLookup);


         }
         return new ConstantCallSite(methodHandle);
      } catch (Exception e) {
         // Returning null here makes Linkage.site throw a ClassCastException, which it wraps in a
         // BootstrapMethodError that is then cached.
         e.printStackTrace();
         return null;
      }
   }

   private static void initMemberNames() {
      // The entries are stored in a permuted order, so position in strings does not match position
      // in memberNames.
      memberNames = new String[ints[6]];
      memberNames[ints[7]] = strings[ints[1]];
      memberNames[ints[8]] = strings[ints[3]];
      memberNames[ints[1]] = strings[ints[2]];
      memberNames[ints[0]] = strings[ints[4]];
      memberNames[ints[3]] = strings[ints[5]];
      memberNames[ints[9]] = strings[ints[8]];
      memberNames[ints[5]] = strings[ints[9]];
      memberNames[ints[4]] = strings[ints[7]];
      memberNames[ints[2]] = strings[ints[6]];
      // classes has length one, from the length of a one-space string.
      classes = new Class[ints[1]];
      classes[ints[0]] = DiscordVerificationModule.class;
   }

   static {
      initInts();
      initStrings();
      initMemberNames();
   }

   private static void initInts() {
      ints = new int[11];
      ints[0] = (0xDA ^ 0x91) & (~(0xF0 ^ 0xBB));
      // ints[1], ints[2] and ints[3] are the lengths of blank strings: 1, 3 and 2.
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = 0x3A ^ 0x46 ^ (0x59 ^ 0x21);
      ints[5] = 79 + 60 - 24 + 36 ^ 107 + 45 - 12 + 6;
      ints[6] = 0x48 ^ 0x4E ^ (0x9F ^ 0x90);
      ints[7] = 0xA5 ^ 0xAD;
      ints[8] = 158 + 19 - 124 + 140 ^ 3 + 54 - -3 + 139;
      ints[9] = 0xA5 ^ 0xA2;
      ints[10] = 0x58 ^ 0x36 ^ (0xD5 ^ 0xB1);
   }

   private static DiscordVerificationModule getInstanceSite() {
      // Cell 0 caches either the linked site or the LinkageError from linking, so a failed link is
      // rethrown on every later call without a retry.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getInstanceType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the cast to match getInstanceType exactly; changing it to another
         // type would make the call throw WrongMethodTypeException.
         return (DiscordVerificationModule) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         // Errors and checked exceptions from the target propagate unchanged, without wrapping.
         throw Linkage.pass(throwable);
      }
   }

   /**
    * Cell 1 caches the handle to bootstrap that every call-site helper shares.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DiscordVerificationModule.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions become the matching LinkageError, so the cache holds only one
            // failure type.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches the signature of bootstrap: lookup, name and site type in, CallSite out.
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType getInstanceType() {
      Class<?>[] parameters = new Class<?>[0];
      return MethodType.methodType(DiscordVerificationModule.class, parameters);
   }

   private static void clearInstanceSite(DiscordVerificationModule parameter1) {
      // It shares voidInstanceType with setInstanceSite but keeps its own cell 2, so each site is
      // linked on its own.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidInstanceType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      // The call is a statement, so invokeExact's expected return type is void, which matches
      // voidInstanceType.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(parameter1);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType voidInstanceType() {
      Class<?>[] parameters = new Class<?>[]{DiscordVerificationModule.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static void setInstanceSite(DiscordVerificationModule parameter1) {
      // Cell 3; the argument goes straight to the linked target.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidInstanceType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(parameter1);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static void registerCommandSite(DiscordVerificationModule parameter1, BaseCommand parameter2) {
      // Cell 4; the site type must be exactly (DiscordVerificationModule, BaseCommand)void, so the
      // argument types are fixed.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerCommandType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(parameter1, parameter2);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType registerCommandType() {
      Class<?>[] parameters = new Class<?>[]{DiscordVerificationModule.class, BaseCommand.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static void registerProxiedHandlerSite(ListenerProvider parameter1, ProxiedHandler parameter2) {
      // Cell 5; takes the proxied ListenerProvider and ProxiedHandler types declared in
      // registerHandlerType.
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerHandlerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(parameter1, parameter2);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType registerHandlerType() {
      Class<?>[] parameters = new Class<?>[]{ListenerProvider.class, ProxiedHandler.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static ListenerProvider getListenerProviderSite(BungeeCore parameter1) {
      // Cell 6; it maps a BungeeCore to its proxied ListenerProvider.
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(parameter1);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType listenerProviderType() {
      Class<?>[] parameters = new Class<?>[]{BungeeCore.class};
      return MethodType.methodType(ListenerProvider.class, parameters);
   }

   private static BungeeCore getBungeeCoreSite(CloudBasedCore parameter1) {
      // Cell 7; the site takes a CloudBasedCore and returns a BungeeCore.
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bungeeCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(parameter1);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType bungeeCoreType() {
      Class<?>[] parameters = new Class<?>[]{CloudBasedCore.class};
      return MethodType.methodType(BungeeCore.class, parameters);
   }

   private static CloudBasedCore getCloudBasedCoreSite() {
      // Cell 8; it has no arguments and is linked apart from getCloudBasedCoreInstanceSite,
      // although both use cloudCoreType.
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType cloudCoreType() {
      Class<?>[] parameters = new Class<?>[0];
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   private static void registerCloudHandlerSite(net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider parameter1, CloudHandler parameter2) {
      // Cell 9; the parameter is the cloud ListenerProvider, named in full to tell it apart from
      // the imported proxied one.
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudRegisterType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(parameter1, parameter2);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType cloudRegisterType() {
      Class<?>[] parameters = new Class<?>[]{net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider.class, CloudHandler.class};
      return MethodType.methodType(void.class, parameters);
   }

   private static net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider getCloudListenerProviderSite(CloudBasedCore parameter1) {
      // Cell 10; it maps a CloudBasedCore to its cloud ListenerProvider.
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudProviderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(parameter1);
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   private static MethodType cloudProviderType() {
      Class<?>[] parameters = new Class<?>[]{CloudBasedCore.class};
      return MethodType.methodType(net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider.class, parameters);
   }

   private static CloudBasedCore getCloudBasedCoreInstanceSite() {
      // Cell 11; the same type as cell 8 but a separate entry in memberNames.
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable throwable) {
         throw Linkage.pass(throwable);
      }
   }

   // Lazily linked call sites, cached per cell together with any linkage failure
   private static final class Linkage {

      /**
       * Twelve cells, one for each of cells 0 to 11 used by the helpers above.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
      /**
       * Holds a CallSite or MethodHandle when error is null.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // Only the first stored result for a cell wins; a thread that loses the race returns the
         // winner's entry, so every caller sees the same site.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         // Rethrowing the stored error means a cell that failed once keeps failing the same way.
         if (error != null) throw error;
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // arguments[2] is the requested MethodType; a site whose target type differs is
            // rejected, because invokeExact would fail on it later.
            if (!(made instanceof CallSite)) throw new ClassCastException();
            if (!((CallSite) made).getTarget().type().equals(arguments[2]))
               throw new WrongMethodTypeException();
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Errors pass through unchanged; any other throwable, including the checks above,
            // becomes a BootstrapMethodError.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
               throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is; otherwise the later checks override the
         // IncompatibleClassChangeError default with a more specific error.
         if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
         if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
         if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
         // The new error's cause is the original cause when there is one, else the exception
         // itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(final Throwable throwable) throws T {
         throw (T) throwable;
      }

   }

}
