/*
 * Defines a kit whose constructor and giveInventory route every outside call through method
 * handles that are linked lazily on first use. Class initialization decrypts nine strings, spreads
 * seven of them across siteInfo in a fixed order and records two field types. Each private helper
 * owns one Linkage cell; on its first call it runs bootstrap through bootstrapHandle, which parses
 * a siteInfo entry into owner class, member name, signature and kind, and wraps the found handle
 * in a ConstantCallSite. The cell then caches that call site, or the error, for every later call.
 * All helpers depend on the static initializer having filled strings, siteInfo and fieldTypes
 * first.
 */
package net.galrevik.games.skywars.kit.impl.normal;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class MinerKit extends Kit {
   /**
    * Decrypted strings: index 0 feeds the Kit constructor, index 1 is the separator used to split
    * siteInfo entries, and indexes 2 to 8 become siteInfo entries.
    */
   private static String[] strings;
   /**
    * Encoded member descriptions, indexed by the number bootstrap receives as its name argument.
    */
   private static String[] siteInfo;
   /**
    * Field types that field-kind siteInfo entries select by index in their third part.
    */
   private static Class<?>[] fieldTypes;

   static {
      // Must run first, because initSiteInfo copies values out of strings.
      initStrings();
      initSiteInfo();
   }

   private static void initStrings() {
      strings = new String[9];
      strings[0] = xorDecrypt("", "");
      strings[1] = cipherDecrypt("", "");
      strings[2] = desDecrypt("", "");
      strings[3] = xorDecrypt("", "");
      strings[4] = desDecrypt("", "");
      strings[5] = xorDecrypt("", "");
      strings[6] = cipherDecrypt("", "");
      strings[7] = desDecrypt("", "");
      strings[8] = cipherDecrypt("", "");
   }

   private static void initSiteInfo() {
      siteInfo = new String[7];
      // Slots are filled out of order, so an entry's siteInfo index differs from its strings
      // index; for example, strings[6] lands in siteInfo[0].
      siteInfo[3] = strings[2];
      siteInfo[1] = strings[3];
      siteInfo[6] = strings[4];
      siteInfo[2] = strings[5];
      siteInfo[0] = strings[6];
      siteInfo[4] = strings[7];
      siteInfo[5] = strings[8];
      fieldTypes = new Class<?>[2];
      fieldTypes[0] = XMaterial.class;
      fieldTypes[1] = XEnchantment.class;
   }

   private static String desDecrypt(String obj, String key) {
      try {
         // The key is the digest of the key text cut to its first 8 bytes, the key length DES
         // takes.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
         Cipher des = Cipher.getInstance("DES");
         des.init(Cipher.DECRYPT_MODE, keySpec);
         return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static String cipherDecrypt(String obj, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
               .digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(Cipher.DECRYPT_MODE, keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
               StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static String xorDecrypt(String obj, String key) {
      // The input is Base64-decoded first, and the XOR is then applied per char of the decoded
      // text.
      obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = 0;
      for (char c : obj.toCharArray()) {
         // The key repeats cyclically; with a 3-char key, the char at index 4 is XORed with
         // keyChars[1].
         sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         keyIndex++;
      }
      return String.valueOf(sb);
   }

   public MinerKit() {
      // Static initialization has already run here, so strings[0] is set; kitMaterial links cell 0
      // on the first construction.
      super(strings[0], kitMaterial(), new ArrayList());
   }

   @Override
   public void giveInventory(SkyWarsPlayer player) {
      // Converts the game player, takes its inventory, builds one enchanted item and adds it. The
      // enchantment, at level 10, is applied to the builder before build so it is on the resulting
      // stack; the map returned by addItems is ignored.
      Player p = playerOf(player);
      PlayerInventory inv = inventoryOf(p);
      addItems(
            inv,
            new ItemStack[]{
               build(addEnchantment(new ItemBuilder(itemMaterial()), itemEnchantment(), 10))
            }
      );
   }

   // Resolves a call site from its encoded entry in siteInfo; the length of the fourth part selects the kind of handle.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
         throws NoSuchMethodException, IllegalAccessException {
      try {
         // String.split treats strings[1] as a regular expression. Parts are owner class, member
         // name, descriptor or field-type index, and a marker whose length sets the kind.
         String[] split = siteInfo[Integer.parseInt(s)].split(strings[1]);
         Class<?> owner = Class.forName(split[0]);
         String name = split[1];
         MethodHandle handle = null;
         // Kinds: 0 to 1 static method, 2 virtual method, 3 instance getter, 4 static getter, 5
         // instance setter, 6 or more static setter.
         int kind = split[3].length();
         if (kind <= 2) {
            // For method kinds, the third part is a JVM method descriptor resolved with this
            // class's loader.
            MethodType descriptor = MethodType.fromMethodDescriptorString(split[2], MinerKit.class.getClassLoader());
            if (kind == 2) {
               handle = lookup.findVirtual(owner, name, descriptor);
            } else {
               handle = lookup.findStatic(owner, name, descriptor);
            }
         } else {
            // For field kinds, the third part is a number indexing fieldTypes, e.g. "1" selects
            // XEnchantment.
            Class<?> fieldType = fieldTypes[Integer.parseInt(split[2])];
            if (kind == 3) {
               handle = lookup.findGetter(owner, name, fieldType);
            } else if (kind == 4) {
               handle = lookup.findStaticGetter(owner, name, fieldType);
            } else if (kind == 5) {
               handle = lookup.findSetter(owner, name, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, name, fieldType);
            }
         }

         // A ConstantCallSite fixes the target, so each linked helper keeps calling the same
         // handle.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         ex.printStackTrace();
         // Returning null makes Linkage.site reject the result, so a bootstrap failure still ends
         // as a BootstrapMethodError.
         return null;
      }
   }

   private static XMaterial kitMaterial() {
      // Cell 0 holds this helper's call site; a cached error is rethrown by get on each call.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
         } catch (LinkageError error) {
            // BootstrapMethodError is a LinkageError, so failed linking is cached and never
            // retried.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact takes its expected type from the cast and the argument list, which must
         // equal materialType; site has already checked the target against that type.
         return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         // pass rethrows the target's own throwable unchanged, even checked ones; the throw
         // keyword only satisfies the compiler.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to this class's static bootstrap-shaped method, shared by all
      // other helpers.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MinerKit.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures become matching LinkageErrors so they can be cached like
            // the rest.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches bootstrap's parameters: lookup, name and requested call type.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType materialType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(XMaterial.class, parameters);
   }

   private static PlayerInventory inventoryOf(Player player) {
      // Same lazy link-then-invoke pattern as kitMaterial, using cell 2 and a one-argument Player
      // type.
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (PlayerInventory)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType inventoryOfType() {
      Class<?>[] parameters = {Player.class};
      return MethodType.methodType(PlayerInventory.class, parameters);
   }

   private static Player playerOf(SkyWarsPlayer player) {
      // Cell 3; links a call taking the game player and returning the platform Player.
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerOfType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (Player)((CallSite)linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType playerOfType() {
      Class<?>[] parameters = {SkyWarsPlayer.class};
      return MethodType.methodType(Player.class, parameters);
   }

   private static ItemStack build(ItemBuilder builder) {
      // Cell 4; links a call that turns the builder into an ItemStack.
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (ItemStack)((CallSite)linked.get()).getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType buildType() {
      Class<?>[] parameters = {ItemBuilder.class};
      return MethodType.methodType(ItemStack.class, parameters);
   }

   private static ItemBuilder addEnchantment(ItemBuilder builder, XEnchantment enchantment, int level) {
      // Cell 5; the level is passed as a primitive int, so the type must use int.class, not
      // Integer.
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addEnchantmentType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (ItemBuilder)((CallSite)linked.get()).getTarget().invokeExact(builder, enchantment, level);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType addEnchantmentType() {
      Class<?>[] parameters = {ItemBuilder.class, XEnchantment.class, int.class};
      return MethodType.methodType(ItemBuilder.class, parameters);
   }

   private static XMaterial itemMaterial() {
      // Uses the same type as kitMaterial but its own cell 6, so it can link to a different
      // target.
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static XEnchantment itemEnchantment() {
      // Cell 7; links a no-argument call producing the enchantment for the item.
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (XEnchantment)((CallSite)linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType enchantmentType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(XEnchantment.class, parameters);
   }

   private static HashMap addItems(PlayerInventory inventory, ItemStack[] items) {
      // Cell 8; the array argument is passed as one ItemStack[] value, matching addItemsType
      // exactly.
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addItemsType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (HashMap)((CallSite)linked.get()).getTarget().invokeExact(inventory, items);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType addItemsType() {
      Class<?>[] parameters = {PlayerInventory.class, ItemStack[].class};
      return MethodType.methodType(HashMap.class, parameters);
   }

   // Caches each linked call site or the linkage error it produced.
   private static final class Linkage {
      /**
       * Nine slots, one per helper cell index 0 to 8.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first result stored; racing threads then read back that
         // same Linkage, so all callers share one call site or one error.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            // The stored error is thrown again on every access, so a failed link stays failed.
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType; a call site whose target differs would
            // make the later invokeExact fail.
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap whose first parameter is a Lookup and which takes at least two
            // parameters.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // The identity handle for the requested class casts the bootstrap result to that
            // class.
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError already carried as the cause is returned as is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }
         // Defaults to IncompatibleClassChangeError, replaced by a more specific error for access,
         // missing method or missing field failures.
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
         // Keeps the underlying cause when one exists, otherwise the reflective exception itself.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      // Rethrows any throwable unchecked.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The unchecked cast is erased, so a checked exception leaves undeclared; declaring
         // RuntimeException lets callers write throw pass(...), but the method never returns.
         throw (T)thrown;
      }
   }
}
