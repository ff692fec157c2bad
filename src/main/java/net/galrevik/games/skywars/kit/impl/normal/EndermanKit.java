/*
 * Defines a SkyWars kit that, when given to a player, builds one item stack and adds it to that
 * player's inventory. The kit name comes from a decrypted string table, and the icon and item
 * materials come from call sites resolved at run time. The static initializer must fill the int
 * table first, then the string table, then the link-spec and class tables, because each later step
 * indexes the earlier arrays. Each call-site helper links once into its own slot of a shared
 * atomic array, then reuses the linked target, or the stored linkage error, on later calls.
 */
package net.galrevik.games.skywars.kit.impl.normal;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class EndermanKit extends Kit {
   public EndermanKit() {
      // The static initializer has already filled the string table, so the entry at ints[0] is
      // available here; the icon is resolved through the slot-0 call site.
      super(strings[ints[0]],
              resolveIconMaterial(),
              new ArrayList<>());
   }

   @Override
   public void giveInventory(SkyWarsPlayer player) {
      // The SkyWarsPlayer is first converted to a Bukkit Player and its inventory is then read,
      // each step through its own linked call site.
      PlayerInventory playerInventory = getInventory(toBukkitPlayer(player));
      // Only the slot at ints[0] is filled below; any other slots in this array stay null.
      ItemStack[] stacks = new ItemStack[ints[1]];
      // The builder starts from the slot-6 material, has its amount set to ints[1], and is then
      // built into a stack.
      stacks[ints[0]] = buildItem(setAmount(new ItemBuilder(resolveItemMaterial()), ints[1]));
      // The map returned by addItems is discarded here.
      addItems(playerInventory, stacks);
   }

   /**
    * Field types that getter and setter specs refer to by numeric index.
    */
   private static Class[] classes;
   /**
    * Link specs, looked up by the call-site name parsed as an integer.
    */
   private static String[] linkSpecs;
   /**
    * Decrypted strings, filled by initStrings.
    */
   private static String[] strings;
   /**
    * Small constants used as array sizes, indexes and the cipher mode.
    */
   private static int[] ints;

   /**
    * Hashes the key, fits the digest to ints[8] bytes as a DES key, Base64-decodes the input and
    * decrypts it with cipher mode ints[3]; on any exception it prints the trace and returns null.
    */
   private static String decryptDesHashed(String encoded, String key) {
      try {
         MessageDigest digest = MessageDigest.getInstance("");
         byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
         // Arrays.copyOf truncates a longer digest or pads a shorter one with zero bytes, so the
         // key length is always ints[8].
         keyBytes = Arrays.copyOf(keyBytes, ints[8]);
         SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
         Cipher cipher = Cipher.getInstance("DES");
         cipher.init(ints[3], keySpec);
         byte[] data = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
         return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Works like decryptDesHashed, but it keeps the full digest as the key and takes its algorithm
    * names from its own literals; it also returns null on failure.
    */
   private static String decryptDes(String encoded, String key) {
      try {
         MessageDigest digest = MessageDigest.getInstance("");
         byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
         SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(ints[3], keySpec);
         byte[] data = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
         return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   // Resolves a call site from an encoded spec: owner, member name, kind marker and descriptor or field type index.
   private static CallSite bootstrap(Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The call-site name is parsed as an index into linkSpecs, and the spec is split using
         // strings[ints[1]] as a regex.
         String[] parts = linkSpecs[Integer.parseInt(name)].split(strings[ints[1]]);
         Class<?> owner = Class.forName(parts[ints[0]]);
         String memberName = parts[ints[1]];
         MethodHandle handle = null;
         // Only the length of the third part matters, not its characters.
         int kind = parts[ints[2]].length();
         // Lengths up to ints[3] select method handles: equal to ints[3] means virtual, shorter
         // means static.
         if (kind <= ints[3]) {
            MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], EndermanKit.class.getClassLoader());
            if (kind == ints[3]) {
               handle = lookup.findVirtual(owner, memberName, descriptor);
            } else {
               handle = lookup.findStatic(owner, memberName, descriptor);
            }
         } else {
            // For field kinds, the fourth part is an index into classes rather than a descriptor.
            Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
            if (kind == ints[2]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == ints[4]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == ints[5]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         return new ConstantCallSite(handle);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Base64-decodes the input, then XORs each character with the key character at keyIndex modulo
    * the key length, so the key repeats. With a 3-character key, the character at index 3 uses key
    * character 0 again.
    */
   private static String xorDecode(String encoded, String key) {
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder builder = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = ints[0];
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      // The index and keyIndex start at the same value and advance together.
      int index = ints[0];

      while(index < length) {
         char c = chars[index];
         builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
         ++index;
      }

      return String.valueOf(builder);
   }

   /**
    * Needs ints to be filled first; an entry whose decoding fails is left null.
    */
   private static void initStrings() {
      strings = new String[ints[8]];
      strings[ints[0]] = decryptDesHashed("", "");
      strings[ints[1]] = decryptDes("", "");
      strings[ints[3]] = decryptDesHashed("", "");
      strings[ints[2]] = decryptDesHashed("", "");
      strings[ints[4]] = decryptDesHashed("", "");
      strings[ints[5]] = xorDecode("", "");
      strings[ints[6]] = decryptDes("", "");
      strings[ints[7]] = decryptDes("", "");
   }

   /**
    * Copies string-table entries into permuted link-spec slots, so a spec slot need not match the
    * string slot it came from.
    */
   private static void initLinkSpecs() {
      linkSpecs = new String[ints[6]];
      linkSpecs[ints[2]] = strings[ints[3]];
      linkSpecs[ints[5]] = strings[ints[2]];
      linkSpecs[ints[3]] = strings[ints[4]];
      linkSpecs[ints[0]] = strings[ints[5]];
      linkSpecs[ints[4]] = strings[ints[6]];
      linkSpecs[ints[1]] = strings[ints[7]];
      classes = new Class[ints[1]];
      // XMaterial is the only class stored, so field specs shown here can only name that type.
      classes[ints[0]] = XMaterial.class;
   }

   /**
    * Must run first, because every other initializer sizes and indexes arrays with these values.
    */
   private static void initInts() {
      ints = new int[9];
      ints[0] = (8 + 79 - 27 + 72 ^ 13 + 69 - -43 + 27) & (0x96 ^ 0x93 ^ (0x1D ^ 0x4) ^ -" ".length());
      ints[1] = " ".length();
      ints[2] = "   ".length();
      ints[3] = "  ".length();
      ints[4] = 86 + 30 - 109 + 188 ^ 180 + 116 - 175 + 78;
      ints[5] = 93 + 20 - -22 + 27 ^ 130 + 92 - 162 + 107;
      ints[6] = 0x58 ^ 0x5E;
      ints[7] = 0x3A ^ 0x61 ^ (0x8 ^ 0x54);
      ints[8] = 0x5F ^ 0x10 ^ (0x44 ^ 0x3);
   }

   static {
      // The order matters: strings need ints, and link specs copy from strings.
      initInts();
      initStrings();
      initLinkSpecs();
   }

   /**
    * Each helper method owns one of the eight cells (slots 0 to 7). A cell holds either a linked
    * value or the LinkageError that linking produced.
    */
   private static final class Linkage {
       static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
       final Object value;
       final LinkageError error;
       Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
       /**
        * compareAndSet installs only the first result; re-reading the cell means threads that race
        * here all use the winner's entry.
        */
       static Linkage keep(int slot, Object value, LinkageError error) { cells.compareAndSet(slot, null, new Linkage(value, error)); return cells.get(slot); }
       /**
        * A stored error is rethrown on every call, so a failed link keeps failing the same way
        * instead of retrying.
        */
       Object get() { if (error != null) throw  error; return value; }
       /**
        * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
        * equals args[2]. A null result fails the instanceof check, and that ClassCastException is
        * wrapped in a BootstrapMethodError; Errors pass through unwrapped.
        */
       static Object site(MethodHandle bootstrap, Object... args) { try { Object object = bootstrap.invokeWithArguments(args); if (!(object instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) object).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return object; } catch (Error error) { throw  error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); } }
       /**
        * Requires a bootstrap whose first parameter is Lookup and that takes at least two
        * parameters, then passes its result through identity on args[2], which checks it against
        * that class.
        */
       static Object constant(MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (Error error) { throw  error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); } }
       /**
        * Maps reflective failures to linkage errors: an existing LinkageError cause is returned as
        * is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException
        * become their matching errors and anything else becomes IncompatibleClassChangeError, with
        * the original cause, or the exception itself, attached.
        */
       static LinkageError failure(ReflectiveOperationException thrown) { if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause(); LinkageError error = new IncompatibleClassChangeError(thrown.getMessage()); if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage()); if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage()); if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage()); error.initCause(thrown.getCause() == null ? thrown : thrown.getCause()); return error; }
       /**
        * Generic erasure lets any Throwable, checked or not, be rethrown without being declared;
        * the RuntimeException return type lets callers write throw.
        */
       @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
   }

   /**
    * Uses slot 0. The XMaterial cast and the empty argument list make invokeExact's type
    * ()XMaterial, which must match materialType exactly or the call throws
    * WrongMethodTypeException.
    */
   private static XMaterial resolveIconMaterial() {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = materialType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(0, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Caches the bootstrap handle in slot 1; reflective lookup failures are stored as linkage
    * errors through failure.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(EndermanKit.class, "", bootstrapType());
            linked = Linkage.keep(1, handle, null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Has the (Lookup, String, MethodType) to CallSite shape that Linkage.site passes arguments
    * for.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType materialType() {
      Class<?>[] parameters = {};
      return MethodType.methodType(XMaterial.class, parameters);
   }

   /**
    * Uses slot 2; the call type (Player)PlayerInventory must match inventoryType exactly.
    */
   private static PlayerInventory getInventory(Player player) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = inventoryType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(2, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType inventoryType() {
      Class<?>[] parameters = {Player.class};
      return MethodType.methodType(PlayerInventory.class, parameters);
   }

   /**
    * Uses slot 3; the call type (SkyWarsPlayer)Player must match playerType exactly.
    */
   private static Player toBukkitPlayer(SkyWarsPlayer player) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = playerType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(3, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (Player) ((CallSite) linked.get()).getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType playerType() {
      Class<?>[] parameters = {SkyWarsPlayer.class};
      return MethodType.methodType(Player.class, parameters);
   }

   /**
    * Uses slot 4; the call type (ItemBuilder)ItemStack must match itemStackType exactly.
    */
   private static ItemStack buildItem(ItemBuilder itemBuilder) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = itemStackType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(4, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType itemStackType() {
      Class<?>[] parameters = {ItemBuilder.class};
      return MethodType.methodType(ItemStack.class, parameters);
   }

   /**
    * Uses slot 5; amount must stay a primitive int, because a boxed Integer would not match
    * amountType under invokeExact.
    */
   private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = amountType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(5, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, amount);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType amountType() {
      Class<?>[] parameters = {ItemBuilder.class, int.class};
      return MethodType.methodType(ItemBuilder.class, parameters);
   }

   /**
    * Has the same type as the icon lookup but uses slot 6, so it is linked and cached on its own.
    */
   private static XMaterial resolveItemMaterial() {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = materialType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(6, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Uses slot 7; the call type (PlayerInventory, ItemStack[])HashMap must match addItemsType
    * exactly.
    */
   private static HashMap addItems(PlayerInventory inventory, ItemStack[] items) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            Lookup lookup = MethodHandles.lookup();
            MethodType type = addItemsType();
            Object site = Linkage.site(bootstrapHandle(), lookup, "", type);
            linked = Linkage.keep(7, site, null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(inventory, items);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodType addItemsType() {
      Class<?>[] parameters = {PlayerInventory.class, ItemStack[].class};
      return MethodType.methodType(HashMap.class, parameters);
   }
}
