/*
 * Builds a kit whose giveInventory adds two single-item stacks to a player's inventory, the first
 * with an amount applied, and whose constructor passes the base Kit a name, an icon material and
 * an empty list. Every call into the game and item APIs goes through a helper that links a method
 * handle once and caches it in a numbered CallLinkage cell. The static block must fill constants,
 * then strings, then callSpecs, because each step indexes into the ones before it. On first use a
 * helper asks bootstrap to turn the spec text for its index into a method or field handle, checks
 * the resulting site's type, and stores either the site or the linkage error. Later calls reuse
 * the stored entry.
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
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class SpiderKit extends Kit {
   /**
    * Small integers used as every index, array length, amount and cipher mode in the class; they
    * are fixed when the class loads and shared by all methods.
    */
   private static int[] constants;
   private static String[] strings;
   /**
    * Spec text per call-site index, read by bootstrap. Each spec splits into owner class name,
    * member name, a method descriptor or field-type index, and a part whose length picks the
    * lookup kind.
    */
   private static String[] callSpecs;
   /**
    * Field specs name their type by an index into this table instead of a descriptor.
    */
   private static Class[] classes;

   static {
      // Order matters: initStrings and initCallSpecs index through constants, and initCallSpecs
      // copies from strings, so swapping these calls leaves null arrays to be read.
      initIntConstants();
      initStrings();
      initCallSpecs();
   }

   private static void initCallSpecs() {
      // The pairing of spec slots and string slots is fixed here, so renumbering either array
      // changes which member every call site links to.
      callSpecs = new String[constants[7]];
      callSpecs[constants[6]] = strings[constants[4]];
      callSpecs[constants[8]] = strings[constants[3]];
      callSpecs[constants[3]] = strings[constants[5]];
      callSpecs[constants[5]] = strings[constants[6]];
      callSpecs[constants[1]] = strings[constants[8]];
      callSpecs[constants[4]] = strings[constants[7]];
      callSpecs[constants[0]] = strings[constants[9]];
      // The table has a single slot, holding XMaterial, so every field spec must point at that
      // slot.
      classes = new Class[constants[1]];
      classes[constants[0]] = XMaterial.class;
   }

   private static String decodeXor(String text, String key) {
      // The input is Base64-decoded and the bytes read as UTF-8 before the XOR, so the key applies
      // to characters, not bytes.
      text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = constants[0];
      char[] chars = text.toCharArray();
      int length = chars.length;

      // keyIndex advances in step with index and wraps by the key length, so with a
      // three-character key the fourth character reuses the first key character.
      for(int index = constants[0]; index < length; ++index) {
         char current = chars[index];
         result.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
         ++keyIndex;
      }

      return String.valueOf(result);
   }

   // Index 0 is the kit name, index 1 the separator of the call specs, the rest are call specs.
   private static void initStrings() {
      // Slots are filled in a scrambled order by three decoders. The two cipher decoders return
      // null on failure, so a bad slot only shows up later, when a spec is split or the kit name
      // is read.
      strings = new String[constants[10]];
      strings[constants[0]] = decryptDesKeyed("", "");
      strings[constants[1]] = decryptDesKeyed("", "");
      strings[constants[4]] = decodeXor("", "");
      strings[constants[3]] = decryptDesKeyed("", "");
      strings[constants[5]] = decodeXor("", "");
      strings[constants[6]] = decryptDesKeyed("", "");
      strings[constants[8]] = decryptDigestKeyed("", "");
      strings[constants[7]] = decryptDigestKeyed("", "");
      strings[constants[9]] = decodeXor("", "");
   }

   @Override
   public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
      // Both steps go through linked handles: first the SkyWarsPlayer is mapped to a Player, then
      // to its inventory.
      PlayerInventory inventory = inventoryOf(playerOf(skyWarsPlayer));
      // A one-element array because the linked add call takes the stacks as a single array
      // argument.
      ItemStack[] stacks = new ItemStack[constants[1]];
      int slot = constants[0];
      ItemBuilder builder = new ItemBuilder(materialOf());
      int amount = constants[2];
      // The builder returned by the linked call replaces the local one, so the amount applies to
      // the stack built on the next line.
      builder = withAmount(builder, amount);
      stacks[slot] = buildItem(builder);
      // The map returned by the add call is not used here.
      addItems(inventory, stacks);
      // The second item links through its own cells, 7 to 11, so it resolves separate specs even
      // though its call signatures match the first item's.
      PlayerInventory secondInventory = inventoryOf2(playerOf2(skyWarsPlayer));
      ItemStack[] secondStacks = new ItemStack[constants[1]];
      // No amount call is made for this builder, so the stack keeps whatever amount the builder
      // starts with.
      secondStacks[constants[0]] = buildItem2(new ItemBuilder(materialOf2()));
      ItemStack[] extraStacks = secondStacks;
      PlayerInventory extraInventory = secondInventory;
      addItems2(extraInventory, extraStacks);
   }

   private static void initIntConstants() {
      constants = new int[11];
      constants[0] = (14 + 62 - -73 + 42 ^ 23 + 74 - -26 + 7) & (105 + 91 - 161 + 215 ^ 144 + 16 - 152 + 191 ^ -" ".length());
      constants[1] = " ".length();
      constants[2] = 66 + 68 - 66 + 108 ^ 40 + 179 - 114 + 86;
      constants[3] = "   ".length();
      constants[4] = "  ".length();
      constants[5] = 68 + 11 - -48 + 1 ^ 115 + 7 - 106 + 116;
      constants[6] = 1 ^ 4;
      constants[7] = 75 ^ 92 ^ 128 ^ 144;
      constants[8] = 106 ^ 108;
      constants[9] = 120 ^ 112;
      constants[10] = 16 ^ 108 ^ 248 ^ 141;
   }

   private static String decryptDesKeyed(String encrypted, String key) {
      try {
         // The key text is hashed and the digest cut to constants[9] bytes to fit the fixed DES
         // key size.
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // constants[4] is 2, the value of Cipher.DECRYPT_MODE, so this cipher only decrypts.
         cipher.init(constants[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         // Any failure is printed and becomes null, so class loading goes on with a null slot
         // instead of stopping.
         ex.printStackTrace();
         return null;
      }
   }

   private static String decryptDigestKeyed(String encrypted, String key) {
      try {
         // Unlike decryptDesKeyed, the whole digest becomes the key, so the key length follows the
         // digest algorithm.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(constants[4], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   public SpiderKit() {
      // Reads the decrypted name and links a material call during construction, so the static
      // block must already have finished.
      super(strings[constants[0]], materialOf3(), new ArrayList());
   }

   // The length of the fourth spec part selects the member kind: up to 2 a method, otherwise a field accessor.
   private static CallSite bootstrap(MethodHandles.Lookup lookup, String specIndex, MethodType type) throws NoSuchMethodException, IllegalAccessException {
      try {
         // The spec index arrives as the call-site name and is parsed back to an int. split treats
         // the separator as a regular expression.
         String[] parts = callSpecs[Integer.parseInt(specIndex)].split(strings[constants[1]]);
         Class owner = Class.forName(parts[constants[0]]);
         String memberName = parts[constants[1]];
         MethodHandle handle = null;
         // A kind part of length 2 takes findVirtual and a shorter one findStatic. Any longer part
         // selects one of the four field accessors below.
         int kind = parts[constants[3]].length();
         if (kind <= constants[4]) {
            // The descriptor is resolved with this class's loader, so the owner and parameter
            // types it names must be visible to that loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[4]], SpiderKit.class.getClassLoader());
            if (kind == constants[4]) {
               handle = lookup.findVirtual(owner, memberName, methodType);
            } else {
               handle = lookup.findStatic(owner, memberName, methodType);
            }

         } else {
            Class fieldType = classes[Integer.parseInt(parts[constants[4]])];
            // Length 3 gives an instance getter, constants[5] a static getter, constants[6] an
            // instance setter, and any other length a static setter.
            if (kind == constants[3]) {
               handle = lookup.findGetter(owner, memberName, fieldType);
            } else if (kind == constants[5]) {
               handle = lookup.findStaticGetter(owner, memberName, fieldType);
            } else if (kind == constants[6]) {
               handle = lookup.findSetter(owner, memberName, fieldType);
            } else {
               handle = lookup.findStaticSetter(owner, memberName, fieldType);
            }
         }

         // The site's target never changes after this, and its type is checked against the
         // requested type in CallLinkage.site before the site is cached.
         return new ConstantCallSite(handle);
      } catch (Exception ex) {
         // A null return makes CallLinkage.site throw ClassCastException, which is wrapped in
         // BootstrapMethodError and cached as the cell's failure.
         ex.printStackTrace();
         return null;
      }
   }

   private static PlayerInventory inventoryOf(Player player) {
      // Cell 0 is read first, and linking happens only when it is empty. If threads race, keep
      // makes them all end up with the same stored entry.
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(0);
      if (linked == null) {
         try {
            // The bootstrap receives this class's lookup, the spec index as the name and the
            // expected type, the same three arguments an invokedynamic bootstrap gets.
            linked = SpiderKit.CallLinkage.keep(0, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)playerInventoryType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A linkage failure is cached too, so every later call rethrows the same error from
            // get instead of trying to link again.
            linked = SpiderKit.CallLinkage.keep(0, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         // invokeExact needs the cast and argument types to match the site type exactly. Changing
         // either raises WrongMethodTypeException.
         return (PlayerInventory)callSite.getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         // pass rethrows the target's exception unchanged. Its RuntimeException return type only
         // lets this line be written as a throw statement.
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 holds the bootstrap handle itself, not a call site, and every other helper gets it
      // through this method.
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(1, (Object)MethodHandles.lookup().findStatic(SpiderKit.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are converted so they fit the cell's LinkageError field.
            linked = SpiderKit.CallLinkage.keep(1, (Object)null, SpiderKit.CallLinkage.failure(error));
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(CallSite.class, parameters);
   }

   private static MethodType playerInventoryType() {
      Class[] parameters = new Class[]{Player.class};
      return MethodType.methodType(PlayerInventory.class, parameters);
   }

   private static Player playerOf(SkyWarsPlayer skyWarsPlayer) {
      // Same lazy pattern as inventoryOf, using cell 2.
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(2, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)skyWarsPlayerToPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(2, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (Player)callSite.getTarget().invokeExact(skyWarsPlayer);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static MethodType skyWarsPlayerToPlayerType() {
      Class[] parameters = new Class[]{SkyWarsPlayer.class};
      return MethodType.methodType(Player.class, parameters);
   }

   private static ItemStack buildItem(ItemBuilder builder) {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(3, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)itemStackType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(3, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (ItemStack)callSite.getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static MethodType itemStackType() {
      Class[] parameters = new Class[]{ItemBuilder.class};
      return MethodType.methodType(ItemStack.class, parameters);
   }

   private static ItemBuilder withAmount(ItemBuilder builder, int amount) {
      // The site type declares Integer.TYPE, so amount must stay a primitive int. Boxing it would
      // break invokeExact.
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(4, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)itemBuilderAmountType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(4, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (ItemBuilder)callSite.getTarget().invokeExact(builder, amount);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static MethodType itemBuilderAmountType() {
      Class[] parameters = new Class[]{ItemBuilder.class, Integer.TYPE};
      return MethodType.methodType(ItemBuilder.class, parameters);
   }

   private static XMaterial materialOf() {
      // The type takes no parameters, so by the kind rules in bootstrap the target can only be a
      // static method or a static getter.
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(5, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)xMaterialType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(5, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (XMaterial)callSite.getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static MethodType xMaterialType() {
      Class[] parameters = new Class[0];
      return MethodType.methodType(XMaterial.class, parameters);
   }

   private static HashMap addItems(PlayerInventory inventory, ItemStack[] stacks) {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(6, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)addItemsType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(6, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         // The stacks go in as one array argument, matching the ItemStack[] parameter in
         // addItemsType.
         return (HashMap)callSite.getTarget().invokeExact(inventory, stacks);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static MethodType addItemsType() {
      Class[] parameters = new Class[]{PlayerInventory.class, ItemStack[].class};
      return MethodType.methodType(HashMap.class, parameters);
   }

   private static PlayerInventory inventoryOf2(Player player) {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(7);
      if (linked == null) {
         try {
            // Same type as cell 0; the two cells differ only in the spec they link.
            linked = SpiderKit.CallLinkage.keep(7, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)playerInventoryType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(7, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (PlayerInventory)callSite.getTarget().invokeExact(player);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static Player playerOf2(SkyWarsPlayer skyWarsPlayer) {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(8, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)skyWarsPlayerToPlayerType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(8, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (Player)callSite.getTarget().invokeExact(skyWarsPlayer);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static ItemStack buildItem2(ItemBuilder builder) {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(9, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)itemStackType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(9, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (ItemStack)callSite.getTarget().invokeExact(builder);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static XMaterial materialOf2() {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(10, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)xMaterialType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(10, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (XMaterial)callSite.getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static HashMap addItems2(PlayerInventory inventory, ItemStack[] stacks) {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = SpiderKit.CallLinkage.keep(11, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)addItemsType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(11, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (HashMap)callSite.getTarget().invokeExact(inventory, stacks);
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   private static XMaterial materialOf3() {
      SpiderKit.CallLinkage linked = (SpiderKit.CallLinkage)SpiderKit.CallLinkage.cells.get(12);
      if (linked == null) {
         try {
            // Called from the constructor, so this site links when the first SpiderKit is built.
            linked = SpiderKit.CallLinkage.keep(12, SpiderKit.CallLinkage.site(bootstrapHandle(), (Object)MethodHandles.lookup(), (Object)"", (Object)xMaterialType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = SpiderKit.CallLinkage.keep(12, (Object)null, error);
         }
      }

      CallSite callSite = (CallSite)linked.get();

      try {
         return (XMaterial)callSite.getTarget().invokeExact();
      } catch (Throwable thrown) {
         throw SpiderKit.CallLinkage.pass(thrown);
      }
   }

   // Caches each linked call site (or its linkage error) once per slot.
   private static final class CallLinkage {
      /**
       * One cell per helper: cells 0 and 2 to 12 hold call sites, and cell 1 holds the bootstrap
       * handle.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(13);
      /**
       * keep is called either with a value and a null error or with a null value and an error, so
       * get either returns or throws.
       */
      final Object value;
      final LinkageError error;

      CallLinkage(Object value, LinkageError error) {
         super();
         this.value = value;
         this.error = error;
      }

      static SpiderKit.CallLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet only fills an empty cell, and the read after it returns whichever entry
         // won, so every thread sees one outcome.
         cells.compareAndSet(cell, (Object)null, new SpiderKit.CallLinkage(value, error));
         return (SpiderKit.CallLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // The same error instance is rethrown on every access.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else {
               // arguments[2] is the requested MethodType. A site with any other target type is
               // refused here, before it can be cached.
               if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            }
         } catch (Error error) {
            // Errors pass through unwrapped. Other throwables are wrapped in BootstrapMethodError,
            // a LinkageError that the helpers catch and cache.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Only a bootstrap with at least two parameters and a Lookup first is accepted. Its
            // result goes through an identity handle of the type in arguments[2], which converts
            // it to that type or fails.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as it is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // Defaults to IncompatibleClassChangeError; each exception type matches at most one
            // check below. The new error's cause is the exception's own cause if it has one, or
            // else the exception itself.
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

      // Rethrows any throwable unchanged without declaring it.
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // The cast to T is erased, so a checked exception escapes even though the callers do not
         // declare it.
         throw (T) thrown;
      }
   }
}
