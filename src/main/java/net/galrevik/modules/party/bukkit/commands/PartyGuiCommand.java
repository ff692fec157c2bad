/*
 * Handles the partygui command by fetching the core, looking up the sender's player, converting it
 * to a Bukkit player and passing a new PartyInventoryAction to an action method. Each of those
 * four calls goes through a private static helper that resolves its target lazily: it builds a
 * call site through the bootstrap method, caches the site or the linkage error in a Linkage slot,
 * and then invokes the site's target. The bootstrap method reads member descriptors from
 * siteTable, which the static initializer fills from strings decoded when the class loads. The
 * static initializer must run initInts first, because every later step indexes into ints.
 */
package net.galrevik.modules.party.bukkit.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;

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

import net.galrevik.modules.party.bukkit.actions.PartyInventoryAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("partygui")
public class PartyGuiCommand extends CoreCommand {

   /**
    * Runs when the alias is used with no subcommand. The order matters: the core is needed for the
    * player lookup, and the Bukkit player is needed to build the action.
    */
   @Default
   public void onGui(CommandSender sender) {
      APIPlayer apiPlayer = callGetPlayer(callGetCore(), sender);
      BukkitAPIPlayer player = callToBukkitPlayer(apiPlayer);

      callAction(new PartyInventoryAction(player));
   }

   /**
    * Small constants computed in initInts. Tracing that method gives {0, 1, 3, 2, 4, 5, 8}, so for
    * example ints[3] is 2 and ints[6] is 8.
    */
   private static int[] ints;
   /**
    * Decoded strings. Index 0 is the separator that bootstrap splits descriptors on, and indices 1
    * to 4 are copied into siteTable.
    */
   private static String[] strings;
   /**
    * Descriptors read by bootstrap, indexed by the invoked name parsed as an integer.
    */
   private static String[] siteTable;
   /**
    * Field types for getter and setter lookups, indexed by the last part of a descriptor.
    */
   private static Class[] classes;

   static {
      // initInts must run first because initStrings and initSiteTable size and index their arrays
      // from ints.
      initInts();
      initStrings();
      initSiteTable();
   }

   private static void initStrings() {
      // ints[5] is 5, giving slots 0 to 4. A decrypt that fails leaves null in its slot.
      strings = new String[ints[5]];
      strings[ints[0]] = xorDecode("", "");
      strings[ints[1]] = decryptWithDigest("", "");
      strings[ints[3]] = decryptWithDigest("", "");
      strings[ints[2]] = decryptDes("", "");
      strings[ints[4]] = xorDecode("", "");
   }

   private static String decryptDes(String obj, String key) {
      try {
         // The key is the digest of the key text cut to ints[6] = 8 bytes, the length a DES key
         // takes. Arrays.copyOf drops the rest of a longer digest.
         SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
         cipher.init(ints[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         // Any failure prints the stack trace and falls through to return null rather than
         // throwing.
         ex.printStackTrace();
      }
      return null;
   }

   private static String decryptWithDigest(String obj, String key) {
      try {
         // Unlike decryptDes, the whole digest is used as the key, without truncation.
         SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[3], secretKeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return null;
   }

   private static void initSiteTable() {
      // ints[4] gives 4 slots. The assignments trace as siteTable[3] = strings[1], siteTable[1] =
      // strings[2], siteTable[0] = strings[3] and siteTable[2] = strings[4].
      siteTable = new String[ints[4]];
      siteTable[ints[2]] = strings[ints[1]];
      siteTable[ints[1]] = strings[ints[3]];
      siteTable[ints[0]] = strings[ints[2]];
      siteTable[ints[3]] = strings[ints[4]];
      classes = new Class[ints[0]];
   }

   /**
    * Parses the invoked name as a siteTable index and splits that entry on strings[0] into four
    * parts: class name, member name, a kind marker, and either a method descriptor or a classes
    * index.
    */
   private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) throws NoSuchMethodException, IllegalAccessException {
      try {
         String[] split = siteTable[Integer.parseInt(invokedName)].split(strings[ints[0]]);
         Class clazz = Class.forName(split[ints[0]]);
         String name = split[ints[1]];
         MethodHandle methodHandle = null;
         // The marker's length picks the lookup: 0 or 1 for a static method, 2 for a virtual
         // method, 3 for a getter, 4 for a static getter, 5 for a setter, and anything longer for
         // a static setter.
         int argLength = split[ints[2]].length();
         if (argLength <= ints[3]) {
            // The descriptor is parsed with this class's loader so that the plugin's own types
            // resolve.
            MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[3]], PartyGuiCommand.class.getClassLoader());
            if (argLength == ints[3]) {
               methodHandle = caller.findVirtual(clazz, name, methodType);
            } else {
               methodHandle = caller.findStatic(clazz, name, methodType);
            }
         } else {
            Class typeClass = classes[Integer.parseInt(split[ints[3]])];
            if (argLength == ints[2]) {
               methodHandle = caller.findGetter(clazz, name, typeClass);
            } else {
               if (argLength == ints[4]) {
                  methodHandle = caller.findStaticGetter(clazz, name, typeClass);
               } else {
                  if (argLength == ints[5]) {
                     methodHandle = caller.findSetter(clazz, name, typeClass);
                  } else {
                     methodHandle = caller.findStaticSetter(clazz, name, typeClass);
                  }
               }
            }
         }
         // A ConstantCallSite fixes its target, so each slot is linked once.
         return new ConstantCallSite(methodHandle);
      } catch (Exception ex) {
         // On failure this returns null, which Linkage.site rejects as not being a CallSite.
         ex.printStackTrace();
      }
      return null;
   }

   private static void initInts() {
      ints = new int[7];
      // x & ~x is always 0, so ints[0] is 0.
      ints[0] = (207 ^ 143) & ~(207 ^ 143);
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      // 26 ^ 30 is 4.
      ints[4] = (26 ^ 30);
      // 2 ^ 40 is 42 and 5 ^ 42 is 47, so the result is 42 ^ 47 = 5.
      ints[5] = (2 ^ 40 ^ (5 ^ 42));
      // 63 ^ 14 is 49 and 13 ^ 52 is 57, so the result is 49 ^ 57 = 8.
      ints[6] = (63 ^ 14 ^ (13 ^ 52));
   }

   private static String xorDecode(String obj, String key) {
      // The input is Base64 of UTF-8 text. Each decoded char is then XORed with the key char at
      // the same position modulo the key length, so the key repeats.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int i = ints[0];
      char[] text = obj.toCharArray();
      int length = text.length;
      int t = ints[0];
      while (t < length) {
         char c = text[t];
         sb.append((char) ((int) c ^ keyChars[i % keyChars.length]));
         i++;
         t++;
      }
      return String.valueOf(sb);
   }

   // Dynamically linked call sites, each resolved once through the bootstrap method and cached.
   private static BukkitAPIPlayer callToBukkitPlayer(APIPlayer apiPlayer) {
      // Slot 0 caches this site, and a null slot means it is not linked yet.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // The method type passed here is the expected target type, and site checks the
            // bootstrap result against it.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
         } catch (LinkageError error) {
            // A linking error is cached as well, so every later call rethrows the same error
            // instead of retrying.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the cast and argument types to match toBukkitPlayerType exactly,
         // which site has already checked.
         return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
      } catch (Throwable thrown) {
         // pass rethrows the throwable unchanged, so checked exceptions from the target reach the
         // caller without wrapping.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 1 holds the bootstrap handle itself, which all four call sites share.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PartyGuiCommand.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are turned into matching LinkageErrors, so the slot only ever
            // stores a LinkageError.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      // Matches bootstrap's signature: a lookup, a name and a type in, a CallSite out.
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType toBukkitPlayerType() {
      Class<?>[] parameters = {APIPlayer.class};
      return MethodType.methodType(BukkitAPIPlayer.class, parameters);
   }

   private static APIPlayer callGetPlayer(CloudBasedCore core, Object target) {
      // Slot 2. The target takes the core and the sender, typed as Object, and returns the
      // APIPlayer.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, target);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType getPlayerType() {
      Class<?>[] parameters = {CloudBasedCore.class, Object.class};
      return MethodType.methodType(APIPlayer.class, parameters);
   }

   private static CloudBasedCore callGetCore() {
      // Slot 3. The target takes no arguments.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType getCoreType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(CloudBasedCore.class, parameters);
   }

   private static void callAction(PartyInventoryAction action) {
      // Slot 4. The target returns void, so invokeExact is called as a statement with no cast.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(action);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType actionType() {
      Class<?>[] parameters = {PartyInventoryAction.class};
      return MethodType.methodType(void.class, parameters);
   }

   // Holds a resolved call site (or the error raised while resolving it) per slot.
   private static final class Linkage {
      /**
       * Five slots: 0 for the Bukkit conversion, 1 for the bootstrap handle, 2 for the player
       * lookup, 3 for the core, and 4 for the action.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet only stores into an empty slot. When threads race, the first result wins
         // and every caller reads that one back.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // A stored error is thrown on each access.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The arguments are the lookup, the name and the type, passed to bootstrap in that
            // order.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType. A target of a different type would make
            // the later invokeExact fail.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            // Errors pass through as they are, and other throwables become a BootstrapMethodError,
            // so keep always receives a LinkageError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned directly.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // The checks run in order and later matches overwrite earlier ones. An exception that
         // matches none stays an IncompatibleClassChangeError.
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
         // The cause is the original exception or, if it has one, that exception's cause.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      // Rethrows any throwable unchecked.
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is erased, so the compiler accepts throwing any Throwable here. The
         // RuntimeException return type only lets callers write throw in front of the call.
         throw (T) thrown;
      }
   }

}
