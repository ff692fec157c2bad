/*
 * Defines a kit whose kill reaction and default inventory run almost entirely through lazily
 * linked method-handle call sites. When the class loads, a static block fills an int table, then
 * decodes a string table, then builds spec strings and a small type table from both. A bootstrap
 * method later splits one spec into an owner class, a member name, and either a descriptor or a
 * type index, and returns a constant call site for the method or field handle it finds. Each
 * private static helper owns one slot in Linkage.cells; on first use it links its site through
 * Linkage.site, caches the site or the LinkageError with Linkage.keep, and then calls the target
 * with invokeExact. onKill and getDefault chain these helpers to read and apply potion effects and
 * to fill inventory slots with named items.
 */
package net.galrevik.games.buildffa.kit.impl;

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
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.kit.Kit;
import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.games.buildffa.shop.gadget.Gadget;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Kit subclass whose static tables are filled once, in a fixed order, by the class initializer.
 * The constructor, getDefault, bootstrap and the decode helpers all index these tables through
 * ints, so nothing here can run before class initialization has finished; the JVM guarantees that
 * for constructor and static calls.
 */
public class AxeKit extends Kit {

      /**
       * Spec strings, indexed by the number that bootstrap parses from a call-site name. Each
       * entry is split by the separator in strings[ints[9]] into an owner class name, a member
       * name, a descriptor or type index, and a kind marker whose length picks the kind of lookup.
       */
      private static String[] siteSpecs;
      /**
       * Decoded text used for the kit name, the inventory title, the item label suffixes, the spec
       * separator, and the sources that initSiteSpecs copies into siteSpecs. A slot holds null
       * when its DES or digest decode failed.
       */
      private static String[] strings;
      /**
       * Index and size constants; every other table access and most numeric arguments go through
       * this array, so it has to be filled before anything else reads it.
       */
      private static int[] ints;
      /**
       * Field types for the field kinds of bootstrap, indexed by the number that a field spec
       * carries in place of a descriptor.
       */
      private static Class<?>[] classes;

      static {
            // Order matters: decryptXor and initStrings read ints, and initSiteSpecs copies from
            // strings, so moving a call earlier would index a null array and fail class
            // initialization.
            initInts();
            initStrings();
            initSiteSpecs();
      }

      // Base64-decodes the input and XORs it with the repeated key
      private static String decryptXor(final String a, final String b) {
            // The Base64 bytes are first read as UTF-8 text, so the XOR below works on UTF-16
            // chars, not on the raw decoded bytes; characters outside ASCII therefore combine with
            // the key per char, not per byte.
            final String s = new String(Base64.getDecoder().decode(a.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            final StringBuilder sb = new StringBuilder();
            final char[] charArray = b.toCharArray();
            // The key position starts at ints[0] and moves up by one per input char, wrapping by
            // modulo the key length; with a start of 0 and a three-char key, input chars 0 to 4
            // use key positions 0, 1, 2, 0, 1.
            int n = AxeKit.ints[0];
            for (final char c : s.toCharArray()) {
                  sb.append((char)(c ^ charArray[n % charArray.length]));
                  ++n;
            }
            return String.valueOf(sb);
      }

      /**
       * Reacts to a kill: it returns early when isExcluded reports true or isEnabled reports
       * false. Otherwise it adds one effect if the player's effect collection already holds a
       * matching type, or else reads an int from a matching effect, removes one effect type and
       * adds a replacement whose duration extends that int.
       */
      @Override
      public void onKill(final BuildFFAPlayer buildFFAPlayer) {
            if (this.isExcluded(buildFFAPlayer)) {
                  return;
            }
            if (!this.isEnabled(buildFFAPlayer)) {
                  return;
            }
            // The Player returned here is the one target of all effect reads and writes below, so
            // both branches act on the same player.
            final Player player = this.getPlayer(buildFFAPlayer);
            // The predicate uses the non-short-circuit & with ints[1] != 0; ints[1] is the length
            // of a one-space string, that is 1, so that operand is true and only the type
            // comparison decides. Types are compared with ==, so a match needs the same
            // PotionEffectType instance, not just an equal one.
            if (anyMatch((Stream<Object>)toStream(getActiveEffects(player)), potionEffect -> (getEffectType((PotionEffect)potionEffect) == getSpeedType()) & (AxeKit.ints[1] != 0))) {
                  // Uses the PotionEffect(type, duration, amplifier) constructor: duration
                  // ints[10], amplifier ints[1]. The boolean that the add helper returns is
                  // ignored.
                  addEffect(player, new PotionEffect(getJumpType(), AxeKit.ints[10], AxeKit.ints[1]));
            }
            else {
                  // Read this from the inside out: fetch the player's effect collection, stream
                  // it, keep effects whose type is the site's type, collect them into a List, take
                  // element ints[0], and read an int from it. That int becomes the base of the new
                  // duration, so a read value of 100 yields 100 + ints[10].
                  final int intValue = getDuration((PotionEffect)getListElement((List<PotionEffect>) collect((Stream<Object>)filterStream((Stream<Object>)toEffectStream(getEffects(player)), potionEffect -> (getEffectKind((PotionEffect)potionEffect) == getSpeedKind()) & (AxeKit.ints[1] != 0)), (Collector<Object, Object, List<PotionEffect>>)getCollector()), AxeKit.ints[0]));
                  // The removal comes after the int was read above, so the value read from the old
                  // effect is kept even though its type may be removed here.
                  removeEffect(player, getCleanseType());
                  // The new duration is intValue + ints[10] in plain int arithmetic, so a read
                  // value close to Integer.MAX_VALUE would wrap to a negative duration.
                  refreshEffect(player, new PotionEffect(getRegenType(), intValue + AxeKit.ints[10], AxeKit.ints[1]));
            }
      }

      /**
       * Builds a fresh inventory on each call with no holder, size ints[2] and title
       * strings[ints[1]], fills eight slots, and returns it; callers share no inventory state
       * between calls.
       */
      @Override
      public Inventory getDefault(final BuildFFAPlayer buildFFAPlayer) {
            final Inventory inventory = createInventory(null, AxeKit.ints[2], AxeKit.strings[AxeKit.ints[1]]);
            // Slot ints[0]: a new StringBuilder receives the player's name string through the
            // inner append helper and then strings[ints[3]] through the outer one, so the name
            // comes first. The built String goes to a new ItemBuilder of getMaterial's result,
            // then an enchantment at level ints[1], then the flag helper, then build.
            setItem(inventory, AxeKit.ints[0], build(applyFlags(addEnchant(setName(new ItemBuilder(this.getMaterial()), buildString(appendText(appendSecond(new StringBuilder(), getPlayerName(toApiPlayer(buildFFAPlayer))), AxeKit.strings[AxeKit.ints[3]]))), getEnchantment(), AxeKit.ints[1]))));
            // Slot ints[1] follows the same name-then-suffix pattern with strings[ints[4]], but
            // its chain only sets the text and builds, with no enchantment or flags.
            setSlot(inventory, AxeKit.ints[1], buildCopy(setDisplayName(new ItemBuilder(getMaterialB()), buildStringB(appendText2(appendText3(new StringBuilder(), getPlayerName2(toApiPlayer2(buildFFAPlayer))), AxeKit.strings[AxeKit.ints[4]])))));
            // Slot ints[3] takes no ItemBuilder chain: the static getShopItem helper turns the
            // site's ShopBlock and this player into the ItemStack.
            setSlot2(inventory, AxeKit.ints[3], this.getShopItem(getShopBlock(), buildFFAPlayer));
            // Slot ints[5]: the composed text with suffix strings[ints[5]] goes to the setLore
            // helper, then the flag helper, then build2.
            setSlot3(inventory, AxeKit.ints[5], build2(applyFlags2(setLore(new ItemBuilder(getMaterial2()), buildString2(appendA(appendB(new StringBuilder(), getPlayerName3(toApiPlayer3(buildFFAPlayer))), AxeKit.strings[AxeKit.ints[5]]))))));
            // Slot ints[6]: text with suffix strings[ints[6]] on a builder of getMaterial3's
            // result, then build3, with no extra steps.
            setSlot4(inventory, AxeKit.ints[6], build3(setName2(new ItemBuilder(getMaterial3()), buildString3(appendC(appendD(new StringBuilder(), getPlayerName4(toApiPlayer4(buildFFAPlayer))), AxeKit.strings[AxeKit.ints[6]])))));
            // Slot ints[7]: after the text with suffix strings[ints[7]], addAmount receives
            // ints[3], the length of a two-space string, that is 2.
            setSlot5(inventory, AxeKit.ints[7], build4(addAmount(setName3(new ItemBuilder(getMaterial4()), buildString4(appendE(appendF(new StringBuilder(), getPlayerName5(toApiPlayer5(buildFFAPlayer))), AxeKit.strings[AxeKit.ints[7]]))), AxeKit.ints[3])));
            // Slot ints[8] comes from the getGadgetItem helper with the site's Gadget and this
            // player, in the same way as the shop slot.
            setSlot6(inventory, AxeKit.ints[8], this.getGadgetItem(getGadget(), buildFFAPlayer));
            // Slot ints[9]: text with suffix strings[ints[8]], set on a builder of getMaterial5's
            // result and built with build5.
            setSlot7(inventory, AxeKit.ints[9], build5(setName4(new ItemBuilder(getMaterial5()), buildString5(appendG(appendH(new StringBuilder(), getPlayerName6(toApiPlayer6(buildFFAPlayer))), AxeKit.strings[AxeKit.ints[8]])))));
            return inventory;
      }

      // Decrypts with a key derived from the digest of the given key string
      private static String decryptDigest(final String s, final String s2) {
            try {
                  // The key bytes are the whole digest of the UTF-8 key string, so the digest
                  // length sets the key length the cipher receives.
                  final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
                  final Cipher cipher = Cipher.getInstance("");
                  // ints[3] is the length of a two-space string, that is 2, the value of
                  // Cipher.DECRYPT_MODE, so the cipher only decrypts here.
                  cipher.init(AxeKit.ints[3], keySpec);
                  // The input is Base64 text decoded to bytes before doFinal, and the resulting
                  // plain bytes are read back as UTF-8.
                  return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            }
            catch (Exception ex) {
                  // Every exception in this method is printed and turned into null, which
                  // initStrings then stores as that string slot; anything later reading the slot
                  // receives null.
                  ex.printStackTrace();
                  return null;
            }
      }

      /**
       * Hands Kit the name strings[ints[0]], the flag ints[0] != 0, an ItemStack of the Material
       * from getMaterialType, and a one-element version array. getMaterialType and getVersion link
       * on first use, so a linking failure there makes construction throw.
       */
      public AxeKit() {
            super(AxeKit.strings[AxeKit.ints[0]], AxeKit.ints[0] != 0, new ItemStack(getMaterialType()), new MinecraftVersion[] { getVersion() });
      }

      // DES decryption with the first eight digest bytes of the key string
      private static String decryptDes(final String s, final String s2) {
            try {
                  // Arrays.copyOf cuts the digest to ints[9] bytes, or pads it with zero bytes if
                  // the digest is shorter, because the key for the DES spec is built from exactly
                  // that many bytes.
                  final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), AxeKit.ints[9]), "DES");
                  final Cipher cipher = Cipher.getInstance("DES");
                  // The same mode value ints[3] as in decryptDigest, so this cipher only decrypts.
                  cipher.init(AxeKit.ints[3], keySpec);
                  return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            }
            catch (Exception ex) {
                  // As in decryptDigest, a failure prints the trace and yields null for the string
                  // slot being filled.
                  ex.printStackTrace();
                  return null;
            }
      }

      /**
       * Reads strings, so it must run after initStrings. Each siteSpecs slot receives the same
       * String reference as the strings slot it copies, in a shuffled slot order, so the two
       * tables share objects. It then fills the field-type table that bootstrap reads.
       */
      private static void initSiteSpecs() {
            // siteSpecs has length ints[11]; each index used below must be below that length or
            // class initialization fails with ArrayIndexOutOfBoundsException.
            siteSpecs = new String[AxeKit.ints[11]];
            siteSpecs[AxeKit.ints[9]] = AxeKit.strings[AxeKit.ints[2]];
            siteSpecs[AxeKit.ints[0]] = AxeKit.strings[AxeKit.ints[12]];
            siteSpecs[AxeKit.ints[4]] = AxeKit.strings[AxeKit.ints[13]];
            siteSpecs[AxeKit.ints[14]] = AxeKit.strings[AxeKit.ints[15]];
            siteSpecs[AxeKit.ints[1]] = AxeKit.strings[AxeKit.ints[16]];
            siteSpecs[AxeKit.ints[17]] = AxeKit.strings[AxeKit.ints[18]];
            siteSpecs[AxeKit.ints[19]] = AxeKit.strings[AxeKit.ints[20]];
            siteSpecs[AxeKit.ints[21]] = AxeKit.strings[AxeKit.ints[22]];
            siteSpecs[AxeKit.ints[16]] = AxeKit.strings[AxeKit.ints[23]];
            siteSpecs[AxeKit.ints[24]] = AxeKit.strings[AxeKit.ints[25]];
            siteSpecs[AxeKit.ints[26]] = AxeKit.strings[AxeKit.ints[27]];
            siteSpecs[AxeKit.ints[6]] = AxeKit.strings[AxeKit.ints[28]];
            siteSpecs[AxeKit.ints[29]] = AxeKit.strings[AxeKit.ints[19]];
            siteSpecs[AxeKit.ints[7]] = AxeKit.strings[AxeKit.ints[14]];
            siteSpecs[AxeKit.ints[5]] = AxeKit.strings[AxeKit.ints[30]];
            siteSpecs[AxeKit.ints[31]] = AxeKit.strings[AxeKit.ints[26]];
            siteSpecs[AxeKit.ints[18]] = AxeKit.strings[AxeKit.ints[32]];
            siteSpecs[AxeKit.ints[33]] = AxeKit.strings[AxeKit.ints[24]];
            siteSpecs[AxeKit.ints[34]] = AxeKit.strings[AxeKit.ints[35]];
            siteSpecs[AxeKit.ints[20]] = AxeKit.strings[AxeKit.ints[21]];
            siteSpecs[AxeKit.ints[3]] = AxeKit.strings[AxeKit.ints[36]];
            siteSpecs[AxeKit.ints[28]] = AxeKit.strings[AxeKit.ints[37]];
            siteSpecs[AxeKit.ints[35]] = AxeKit.strings[AxeKit.ints[31]];
            siteSpecs[AxeKit.ints[2]] = AxeKit.strings[AxeKit.ints[38]];
            siteSpecs[AxeKit.ints[22]] = AxeKit.strings[AxeKit.ints[39]];
            siteSpecs[AxeKit.ints[8]] = AxeKit.strings[AxeKit.ints[29]];
            siteSpecs[AxeKit.ints[32]] = AxeKit.strings[AxeKit.ints[17]];
            siteSpecs[AxeKit.ints[27]] = AxeKit.strings[AxeKit.ints[33]];
            siteSpecs[AxeKit.ints[12]] = AxeKit.strings[AxeKit.ints[34]];
            siteSpecs[AxeKit.ints[15]] = AxeKit.strings[AxeKit.ints[40]];
            siteSpecs[AxeKit.ints[36]] = AxeKit.strings[AxeKit.ints[11]];
            siteSpecs[AxeKit.ints[40]] = AxeKit.strings[AxeKit.ints[41]];
            siteSpecs[AxeKit.ints[38]] = AxeKit.strings[AxeKit.ints[42]];
            siteSpecs[AxeKit.ints[23]] = AxeKit.strings[AxeKit.ints[43]];
            siteSpecs[AxeKit.ints[30]] = AxeKit.strings[AxeKit.ints[44]];
            siteSpecs[AxeKit.ints[37]] = AxeKit.strings[AxeKit.ints[45]];
            siteSpecs[AxeKit.ints[39]] = AxeKit.strings[AxeKit.ints[46]];
            siteSpecs[AxeKit.ints[25]] = AxeKit.strings[AxeKit.ints[47]];
            siteSpecs[AxeKit.ints[13]] = AxeKit.strings[AxeKit.ints[48]];
            // classes has length ints[6] and receives five types; a field spec whose index points
            // at an unfilled slot gets a null type, and the field lookup then fails.
            AxeKit.classes = new Class[AxeKit.ints[6]];
            AxeKit.classes[AxeKit.ints[4]] = Enchantment.class;
            AxeKit.classes[AxeKit.ints[1]] = MinecraftVersion.class;
            AxeKit.classes[AxeKit.ints[3]] = XMaterial.class;
            AxeKit.classes[AxeKit.ints[5]] = PotionEffectType.class;
            AxeKit.classes[AxeKit.ints[0]] = Material.class;
      }

      /**
       * Fills strings, of length ints[49], by decoding each entry with one of the three decode
       * helpers. DES and digest failures leave null in their slot, while decryptXor has no catch,
       * so an exception there escapes the static initializer as ExceptionInInitializerError.
       */
      private static void initStrings() {
            strings = new String[AxeKit.ints[49]];
            strings[AxeKit.ints[0]] = decryptXor("", "");
            strings[AxeKit.ints[1]] = decryptDes("", "");
            strings[AxeKit.ints[3]] = decryptDes("", "");
            strings[AxeKit.ints[4]] = decryptDigest("", "");
            strings[AxeKit.ints[5]] = decryptXor("", "");
            strings[AxeKit.ints[6]] = decryptDigest("", "");
            strings[AxeKit.ints[7]] = decryptDes("", "");
            strings[AxeKit.ints[8]] = decryptDigest("", "");
            strings[AxeKit.ints[9]] = decryptDigest("", "");
            strings[AxeKit.ints[2]] = decryptDes("", "");
            strings[AxeKit.ints[12]] = decryptDes("", "");
            strings[AxeKit.ints[13]] = decryptXor("", "");
            strings[AxeKit.ints[15]] = decryptDes("", "");
            strings[AxeKit.ints[16]] = decryptDes("", "");
            strings[AxeKit.ints[18]] = decryptXor("", "");
            strings[AxeKit.ints[20]] = decryptDes("", "");
            strings[AxeKit.ints[22]] = decryptDigest("", "");
            strings[AxeKit.ints[23]] = decryptXor("", "");
            strings[AxeKit.ints[25]] = decryptXor("", "");
            strings[AxeKit.ints[27]] = decryptDes("", "");
            strings[AxeKit.ints[28]] = decryptDes("", "");
            strings[AxeKit.ints[19]] = decryptXor("", "");
            strings[AxeKit.ints[14]] = decryptXor("", "");
            strings[AxeKit.ints[30]] = decryptDigest("", "");
            strings[AxeKit.ints[26]] = decryptDes("", "");
            strings[AxeKit.ints[32]] = decryptDigest("", "");
            strings[AxeKit.ints[24]] = decryptDes("", "");
            strings[AxeKit.ints[35]] = decryptDes("", "");
            strings[AxeKit.ints[21]] = decryptDes("", "");
            strings[AxeKit.ints[36]] = decryptDes("", "");
            strings[AxeKit.ints[37]] = decryptDigest("", "");
            strings[AxeKit.ints[31]] = decryptDes("", "");
            strings[AxeKit.ints[38]] = decryptXor("", "");
            strings[AxeKit.ints[39]] = decryptDes("", "");
            strings[AxeKit.ints[29]] = decryptDes("", "");
            strings[AxeKit.ints[17]] = decryptDes("", "");
            strings[AxeKit.ints[33]] = decryptDes("", "");
            strings[AxeKit.ints[34]] = decryptDigest("", "");
            strings[AxeKit.ints[40]] = decryptXor("", "");
            strings[AxeKit.ints[11]] = decryptXor("", "");
            strings[AxeKit.ints[41]] = decryptDigest("", "");
            strings[AxeKit.ints[42]] = decryptDes("", "");
            strings[AxeKit.ints[43]] = decryptDigest("", "");
            strings[AxeKit.ints[44]] = decryptXor("", "");
            strings[AxeKit.ints[45]] = decryptXor("", "");
            strings[AxeKit.ints[46]] = decryptDigest("", "");
            strings[AxeKit.ints[47]] = decryptDigest("", "");
            strings[AxeKit.ints[48]] = decryptXor("", "");
      }

      // Resolves an encoded member spec into a constant call site
      private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
            try {
                  // The call-site name is parsed as a decimal index into siteSpecs, and the spec
                  // is split with strings[ints[9]], which String.split reads as a regular
                  // expression, so special regex characters in the separator change the split.
                  final String[] split = AxeKit.siteSpecs[Integer.parseInt(s)].split(AxeKit.strings[AxeKit.ints[9]]);
                  // Class.forName with one argument loads the owner class through this class's
                  // loader and initializes it, so any static code of the owner runs during
                  // linking.
                  final Class<?> forName = Class.forName(split[AxeKit.ints[0]]);
                  final String s2 = split[AxeKit.ints[1]];
                  MethodHandle methodHandle = null;
                  // Part ints[4] (ints[4] is the length of a three-space string, that is 3) is
                  // read only for its length, which acts as a kind code.
                  final int length = split[AxeKit.ints[4]].length();
                  // ints[3] is 2, so marker lengths 0 to 2 mean a method, and part ints[3] is then
                  // a method descriptor resolved against AxeKit's class loader.
                  if (length <= AxeKit.ints[3]) {
                        final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[AxeKit.ints[3]], AxeKit.class.getClassLoader());
                        // A marker of length 2 picks findVirtual, so the handle takes the receiver
                        // as its first parameter; lengths 0 and 1 fall to findStatic.
                        if (length == AxeKit.ints[3]) {
                              methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                        }
                        else {
                              methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                        }
                  }
                  else {
                        // For fields, part ints[3] is a number instead of a descriptor and picks
                        // the field type from classes.
                        final Class clazz = AxeKit.classes[Integer.parseInt(split[AxeKit.ints[3]])];
                        // Length 3 (ints[4]) gives an instance getter, ints[5] a static getter,
                        // ints[6] an instance setter, and any other length a static setter.
                        if (length == AxeKit.ints[4]) {
                              methodHandle = lookup.findGetter(forName, s2, clazz);
                        }
                        else if (length == AxeKit.ints[5]) {
                              methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                        }
                        else if (length == AxeKit.ints[6]) {
                              methodHandle = lookup.findSetter(forName, s2, clazz);
                        }
                        else {
                              methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                        }
                  }
                  // A ConstantCallSite fixes its target, so a cell linked once keeps the same
                  // target for the life of the class.
                  return new ConstantCallSite(methodHandle);
            }
            catch (Exception ex) {
                  // Failures here return null instead of throwing; when this result passes through
                  // Linkage.site, null is not a CallSite, so the caller gets a
                  // BootstrapMethodError wrapping a ClassCastException.
                  ex.printStackTrace();
                  return null;
            }
      }

      /**
       * Fills the 50-entry constant table from string lengths and literal expressions built from
       * XOR, AND, NOT and addition. It reads no other table, which is why the static block calls
       * it first.
       */
      private static void initInts() {
            ints = new int[50];
            // & ~x clears every bit that is set in x, so this entry keeps only the bits of the
            // first XOR pair that are not also set in the second pair.
            ints[0] = ((0x5A ^ 0x7E) & ~(0x98 ^ 0xBC));
            // Entries 1, 3 and 4 come from the lengths of one, two and three spaces, giving 1, 2
            // and 3; these three are used below as part indexes, kind codes and the cipher mode.
            ints[1] = " ".length();
            ints[2] = (5 ^ 0xC);
            ints[3] = "  ".length();
            ints[4] = "   ".length();
            ints[5] = (0x95 ^ 0xC2 ^ (0x31 ^ 0x62));
            // Addition binds tighter than ^, so each side is summed before the XOR; for example 1
            // + 2 ^ 3 is (1 + 2) ^ 3, which is 0.
            ints[6] = (32 + 124 - 14 + 0 ^ 15 + 61 - 50 + 113);
            ints[7] = (0xC1 ^ 0xC7);
            ints[8] = (0x26 ^ 0x21);
            ints[9] = (0xEE ^ 0xA5 ^ (0xC ^ 0x4F));
            ints[10] = (~0x4093 & 0x41BF);
            ints[11] = (0x5E ^ 0x79);
            ints[12] = (0x1C ^ 0x2C ^ (0x7D ^ 0x47));
            ints[13] = (0xB9 ^ 0xC4 ^ (0xD9 ^ 0xAF));
            ints[14] = (57 + 91 - 39 + 43 ^ 86 + 124 - 93 + 25);
            ints[15] = (0x5F ^ 0x53);
            ints[16] = (0x1F ^ 0x12);
            // Mixes a string length with a parenthesised XOR pair; the parentheses matter here,
            // because without them the length would be XORed with the first literal only.
            ints[17] = ("  ".length() ^ (0x4C ^ 0x6D));
            ints[18] = (0xB5 ^ 0xBB);
            ints[19] = (0xA2 ^ 0xB7);
            ints[20] = (0x25 ^ 0x2A);
            ints[21] = (0x26 ^ 0x3A);
            ints[22] = (0x8F ^ 0xC3 ^ (0xCC ^ 0x90));
            ints[23] = (0x33 ^ 0x9 ^ (0x7F ^ 0x54));
            ints[24] = (0x21 ^ 0x47 ^ (0x26 ^ 0x5A));
            ints[25] = (0x9D ^ 0x8F);
            ints[26] = (0x8D ^ 0x95);
            ints[27] = (0xC1 ^ 0x83 ^ (0x4D ^ 0x1C));
            ints[28] = (0x8C ^ 0x98);
            ints[29] = (0xB5 ^ 0x97);
            ints[30] = (0x65 ^ 0x72);
            ints[31] = (0x53 ^ 0x4C);
            ints[32] = (0x9B ^ 0x82);
            ints[33] = (4 ^ 0x20);
            ints[34] = (0xE4 ^ 0xC1);
            ints[35] = (0x47 ^ 0x30 ^ (0xC1 ^ 0xAD));
            ints[36] = (0x33 ^ 0x2E);
            ints[37] = (0xAE ^ 0xA8 ^ (0x21 ^ 0x39));
            ints[38] = (0xF4 ^ 0x8C ^ (0x7A ^ 0x22));
            ints[39] = (0x62 ^ 0x55 ^ (0xB1 ^ 0xA7));
            ints[40] = (0x53 ^ 0x75);
            ints[41] = (173 + 139 - 150 + 20 ^ 154 + 52 - 178 + 130);
            ints[42] = (0x20 ^ 0x9);
            ints[43] = (0xA9 ^ 0x8F ^ (8 ^ 0x4));
            ints[44] = (0xA8 ^ 0xB8 ^ (0xAC ^ 0x97));
            ints[45] = (77 + 20 - 14 + 65 ^ 83 + 100 - 90 + 91);
            ints[46] = (0x2A ^ 0x24 ^ (0x9A ^ 0xB9));
            ints[47] = (0x8A ^ 0xB6 ^ (0x4C ^ 0x5E));
            ints[48] = (0x41 ^ 0x6E);
            ints[49] = (0x97 ^ 0xA7);
      }

      /**
       * Boolean query on the player through cell 0. The first call links a site of type
       * (BuildFFAPlayer)boolean and caches it, later calls reuse the cached site, and a cached
       * LinkageError is thrown again by get() on each call.
       */
      private static boolean isExcluded(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(0);
            // Null means this cell has not been stored yet; two threads may both link it, but keep
            // stores only the first result and both threads then use that one.
            if (linkage == null) {
                  try {
                        // MethodHandles.lookup() here has AxeKit's full access, so the bootstrap
                        // may find members that only AxeKit can reach.
                        linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
                  }
                  catch (LinkageError error) {
                        // A LinkageError from linking is cached in the cell, so the same failure
                        // is thrown on each later call instead of linking again.
                        linkage = Linkage.keep(0, null, error);
                  }
            }
            try {
                  // invokeExact needs the call's static type to match the target type exactly: the
                  // (boolean) cast and the BuildFFAPlayer argument form (BuildFFAPlayer)boolean,
                  // so changing either makes the call throw WrongMethodTypeException.
                  return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  // pass throws the caught Throwable unchanged, checked exceptions included, so
                  // the target's exceptions reach the caller without wrapping.
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 1 holds the handle of a static AxeKit method whose type is descriptor0, the same type
       * as bootstrap. Each site-linking helper gets it from here and hands it to Linkage.site.
       */
      private static MethodHandle bootstrapHandle() {
            Linkage linkage = Linkage.cells.get(1);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(AxeKit.class, "", descriptor0()), null);
                  }
                  catch (ReflectiveOperationException ex) {
                        // Reflective lookup failures are turned by failure into the matching
                        // LinkageError subtype, so they can be cached and thrown like any other
                        // linkage error.
                        linkage = Linkage.keep(1, null, Linkage.failure(ex));
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(1, null, error);
                  }
            }
            // get() throws the cached error when the lookup failed, so one bad lookup makes each
            // helper that links a site fail too.
            return (MethodHandle)linkage.get();
      }

      /**
       * The type the bootstrap handle must have: it receives a Lookup, a name String and a
       * MethodType, and it returns a CallSite.
       */
      private static MethodType descriptor0() {
            return MethodType.methodType(CallSite.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
      }

      /**
       * Type (BuildFFAPlayer)boolean, shared by cells 0 and 2; Linkage.site compares it with the
       * linked target's type and rejects a mismatch.
       */
      private static MethodType descriptor1() {
            return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[] { BuildFFAPlayer.class });
      }

      /**
       * Same shape as isExcluded, but with its own cell 2 and spec; onKill goes on only when this
       * returns true.
       */
      private static boolean isEnabled(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(2);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(2, null, error);
                  }
            }
            try {
                  return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 3, type (BuildFFAPlayer)Player; the Player it returns is what onKill reads effects
       * from and writes them to.
       */
      private static Player getPlayer(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(3);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(3, null, error);
                  }
            }
            try {
                  return (Player)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Return type Player and one BuildFFAPlayer parameter, matching the cast and argument in
       * getPlayer's invokeExact.
       */
      private static MethodType descriptor2() {
            return MethodType.methodType(Player.class, (Class<?>[])new Class[] { BuildFFAPlayer.class });
      }

      /**
       * Cell 4, type (Stream, Predicate)boolean. It takes raw types, so the lambda in onKill gets
       * Object elements and casts them to PotionEffect itself.
       */
      private static boolean anyMatch(final Stream a, final Predicate b) {
            Linkage linkage = Linkage.cells.get(4);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(4, null, error);
                  }
            }
            try {
                  return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Boolean result from a Stream and a Predicate; the raw Class entries must match the raw
       * types used in anyMatch's invokeExact.
       */
      private static MethodType descriptor3() {
            return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[] { Stream.class, Predicate.class });
      }

      /**
       * Cell 5, type (Collection)Stream; onKill uses it on the collection from getActiveEffects
       * before the anyMatch test.
       */
      private static Stream toStream(final Collection a) {
            Linkage linkage = Linkage.cells.get(5);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(5, null, error);
                  }
            }
            try {
                  return (Stream)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (Collection)Stream, shared by cells 5 and 15; the two helpers still link separately, each
       * with its own spec.
       */
      private static MethodType descriptor4() {
            return MethodType.methodType(Stream.class, (Class<?>[])new Class[] { Collection.class });
      }

      /**
       * Cell 6, type (Player)Collection. The predicate in onKill casts each element to
       * PotionEffect, so an element of another type throws ClassCastException there.
       */
      private static Collection getActiveEffects(final Player a) {
            Linkage linkage = Linkage.cells.get(6);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(6, null, error);
                  }
            }
            try {
                  return (Collection)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (Player)Collection, shared by cells 6 and 16.
       */
      private static MethodType descriptor5() {
            return MethodType.methodType(Collection.class, (Class<?>[])new Class[] { Player.class });
      }

      /**
       * Cell 7, type (PotionEffect)PotionEffectType; its result is compared by reference with
       * getSpeedType's result inside the anyMatch predicate.
       */
      private static PotionEffectType getEffectType(final PotionEffect a) {
            Linkage linkage = Linkage.cells.get(7);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(7, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (PotionEffect)PotionEffectType, shared by cells 7 and 17.
       */
      private static MethodType descriptor6() {
            return MethodType.methodType(PotionEffectType.class, (Class<?>[])new Class[] { PotionEffect.class });
      }

      /**
       * Cell 8, no arguments; it sits inside the predicate, so it is called once for each element
       * tested, although linking happens only on the first call.
       */
      private static PotionEffectType getSpeedType() {
            Linkage linkage = Linkage.cells.get(8);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(8, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning PotionEffectType, shared by cells 8, 10, 18, 21 and 23.
       */
      private static MethodType descriptor7() {
            return MethodType.methodType(PotionEffectType.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 9, type (Player, PotionEffect)boolean; onKill calls it in the matching branch and
       * ignores the boolean.
       */
      private static boolean addEffect(final Player a, final PotionEffect b) {
            Linkage linkage = Linkage.cells.get(9);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(9, null, error);
                  }
            }
            try {
                  return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (Player, PotionEffect)boolean, shared by cells 9 and 22.
       */
      private static MethodType descriptor8() {
            return MethodType.methodType(Boolean.TYPE, (Class<?>[])new Class[] { Player.class, PotionEffect.class });
      }

      /**
       * Cell 10, no arguments; its PotionEffectType is the type of the effect added in onKill's
       * first branch.
       */
      private static PotionEffectType getJumpType() {
            Linkage linkage = Linkage.cells.get(10);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(10, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 11, type (PotionEffect)int; onKill stores the result as the base that ints[10] is
       * added to.
       */
      private static int getDuration(final PotionEffect a) {
            Linkage linkage = Linkage.cells.get(11);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(11, null, error);
                  }
            }
            try {
                  return (int)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Return type int and one PotionEffect parameter, matching the (int) cast in getDuration.
       */
      private static MethodType descriptor9() {
            return MethodType.methodType(Integer.TYPE, (Class<?>[])new Class[] { PotionEffect.class });
      }

      /**
       * Cell 12, type (List, int)Object; onKill passes ints[0] as the index and casts the result
       * to PotionEffect.
       */
      private static Object getListElement(final List a, final int b) {
            Linkage linkage = Linkage.cells.get(12);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(12, null, error);
                  }
            }
            try {
                  return (Object)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (List, int)Object; the index is a primitive int parameter, so an Integer argument would
       * not match exactly.
       */
      private static MethodType descriptor10() {
            return MethodType.methodType(Object.class, (Class<?>[])new Class[] { List.class, Integer.TYPE });
      }

      /**
       * Cell 13, type (Stream, Collector)Object; onKill casts the result to List before taking an
       * element from it.
       */
      private static Object collect(final Stream a, final Collector b) {
            Linkage linkage = Linkage.cells.get(13);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor11()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(13, null, error);
                  }
            }
            try {
                  return (Object)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Object result from a Stream and a Collector, both raw.
       */
      private static MethodType descriptor11() {
            return MethodType.methodType(Object.class, (Class<?>[])new Class[] { Stream.class, Collector.class });
      }

      /**
       * Cell 14, type (Stream, Predicate)Stream; it keeps the elements that the second type test
       * in onKill accepts.
       */
      private static Stream filterStream(final Stream a, final Predicate b) {
            Linkage linkage = Linkage.cells.get(14);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor12()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(14, null, error);
                  }
            }
            try {
                  return (Stream)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (Stream, Predicate)Stream, used only by cell 14.
       */
      private static MethodType descriptor12() {
            return MethodType.methodType(Stream.class, (Class<?>[])new Class[] { Stream.class, Predicate.class });
      }

      /**
       * Cell 15, same type as toStream but a separate cell, so it links its own spec and caches
       * its own site or error.
       */
      private static Stream toEffectStream(final Collection a) {
            Linkage linkage = Linkage.cells.get(15);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(15, null, error);
                  }
            }
            try {
                  return (Stream)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 16, type (Player)Collection; it supplies the collection for onKill's second branch,
       * apart from cell 6.
       */
      private static Collection getEffects(final Player a) {
            Linkage linkage = Linkage.cells.get(16);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(16, null, error);
                  }
            }
            try {
                  return (Collection)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 17, type (PotionEffect)PotionEffectType; used in the filter predicate, compared by
       * reference with getSpeedKind.
       */
      private static PotionEffectType getEffectKind(final PotionEffect a) {
            Linkage linkage = Linkage.cells.get(17);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(17, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 18, no arguments; its result is the type the filter keeps in onKill's second branch.
       */
      private static PotionEffectType getSpeedKind() {
            Linkage linkage = Linkage.cells.get(18);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(18, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 19, no arguments, returning a raw Collector; onKill gets it once per run of the
       * second branch and passes it to collect.
       */
      private static Collector getCollector() {
            Linkage linkage = Linkage.cells.get(19);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor13()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(19, null, error);
                  }
            }
            try {
                  return (Collector)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning Collector, used only by cell 19.
       */
      private static MethodType descriptor13() {
            return MethodType.methodType(Collector.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 20, type (Player, PotionEffectType)void; onKill calls it after reading the duration
       * and before adding the new effect.
       */
      private static void removeEffect(final Player a, final PotionEffectType b) {
            Linkage linkage = Linkage.cells.get(20);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor14()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(20, null, error);
                  }
            }
            // Used as a statement with no cast, the invocation's symbolic return type is void,
            // which matches descriptor14 for invokeExact.
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Void result with Player and PotionEffectType parameters; Void.TYPE is the class object for
       * void.
       */
      private static MethodType descriptor14() {
            return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { Player.class, PotionEffectType.class });
      }

      /**
       * Cell 21, no arguments; its PotionEffectType is the one removed from the player in onKill's
       * second branch.
       */
      private static PotionEffectType getCleanseType() {
            Linkage linkage = Linkage.cells.get(21);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(21, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 22, same type as addEffect but its own cell; onKill uses it for the replacement
       * effect and ignores the boolean.
       */
      private static boolean refreshEffect(final Player a, final PotionEffect b) {
            Linkage linkage = Linkage.cells.get(22);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(22, null, error);
                  }
            }
            try {
                  return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 23, no arguments; its PotionEffectType is the type of the replacement effect added in
       * onKill's second branch.
       */
      private static PotionEffectType getRegenType() {
            Linkage linkage = Linkage.cells.get(23);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(23, null, error);
                  }
            }
            try {
                  return (PotionEffectType)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 24, type (InventoryHolder, int, String)Inventory; getDefault passes a null holder,
       * the size ints[2] and the title strings[ints[1]].
       */
      private static Inventory createInventory(final InventoryHolder a, final int b, final String c) {
            Linkage linkage = Linkage.cells.get(24);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor15()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(24, null, error);
                  }
            }
            try {
                  return (Inventory)((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Inventory result from a holder, a primitive int size and a String title.
       */
      private static MethodType descriptor15() {
            return MethodType.methodType(Inventory.class, (Class<?>[])new Class[] { InventoryHolder.class, Integer.TYPE, String.class });
      }

      /**
       * Cell 25, type (Inventory, int, ItemStack)void; it places the first, enchanted item at slot
       * ints[0].
       */
      private static void setItem(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(25);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(25, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (Inventory, int, ItemStack)void, shared by cells 25, 37, 46, 49, 59, 68, 78 and 81, one
       * for each slot that getDefault fills.
       */
      private static MethodType descriptor16() {
            return MethodType.methodType(Void.TYPE, (Class<?>[])new Class[] { Inventory.class, Integer.TYPE, ItemStack.class });
      }

      /**
       * Cell 26, type (ItemBuilder)ItemStack; it is the last step of the first item's chain.
       */
      private static ItemStack build(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(26);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(26, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (ItemBuilder)ItemStack, shared by cells 26, 38, 50, 60, 69 and 82.
       */
      private static MethodType descriptor17() {
            return MethodType.methodType(ItemStack.class, (Class<?>[])new Class[] { ItemBuilder.class });
      }

      /**
       * Cell 27, type (ItemBuilder)ItemBuilder; it runs after the enchantment and before build in
       * the first item's chain.
       */
      private static ItemBuilder applyFlags(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(27);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor18()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(27, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (ItemBuilder)ItemBuilder, shared by cells 27 and 51.
       */
      private static MethodType descriptor18() {
            return MethodType.methodType(ItemBuilder.class, (Class<?>[])new Class[] { ItemBuilder.class });
      }

      /**
       * Cell 28, type (ItemBuilder, Enchantment, int)ItemBuilder; getDefault passes
       * getEnchantment's result and level ints[1].
       */
      private static ItemBuilder addEnchant(final ItemBuilder a, final Enchantment b, final int c) {
            Linkage linkage = Linkage.cells.get(28);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor19()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(28, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * ItemBuilder result from a builder, an Enchantment and a primitive int level.
       */
      private static MethodType descriptor19() {
            return MethodType.methodType(ItemBuilder.class, (Class<?>[])new Class[] { ItemBuilder.class, Enchantment.class, Integer.TYPE });
      }

      /**
       * Cell 29, type (ItemBuilder, String)ItemBuilder; it receives the composed name-plus-suffix
       * text for slot ints[0].
       */
      private static ItemBuilder setName(final ItemBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(29);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(29, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (ItemBuilder, String)ItemBuilder, shared by cells 29, 39, 52, 61, 71 and 83.
       */
      private static MethodType descriptor20() {
            return MethodType.methodType(ItemBuilder.class, (Class<?>[])new Class[] { ItemBuilder.class, String.class });
      }

      /**
       * Cell 30, no arguments, returning an XMaterial that getDefault passes to new ItemBuilder
       * for slot ints[0].
       */
      private static XMaterial getMaterial() {
            Linkage linkage = Linkage.cells.get(30);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(30, null, error);
                  }
            }
            try {
                  return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning XMaterial, shared by cells 30, 40, 53, 62, 72 and 84.
       */
      private static MethodType descriptor21() {
            return MethodType.methodType(XMaterial.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 31, type (StringBuilder)String; it turns the finished builder for slot ints[0] into
       * the text the setName helper receives.
       */
      private static String buildString(final StringBuilder a) {
            Linkage linkage = Linkage.cells.get(31);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(31, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (StringBuilder)String, shared by cells 31, 41, 54, 63, 73 and 85.
       */
      private static MethodType descriptor22() {
            return MethodType.methodType(String.class, (Class<?>[])new Class[] { StringBuilder.class });
      }

      /**
       * Cell 32, the outer append for slot ints[0]; it receives strings[ints[3]] after the inner
       * append has added the name.
       */
      private static StringBuilder appendText(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(32);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(32, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (StringBuilder, String)StringBuilder, shared by all twelve append helpers, cells 32, 33,
       * 42, 43, 55, 56, 64, 65, 74, 75, 86 and 87.
       */
      private static MethodType descriptor23() {
            return MethodType.methodType(StringBuilder.class, (Class<?>[])new Class[] { StringBuilder.class, String.class });
      }

      /**
       * Cell 33, the inner append for slot ints[0]; it receives the player name string on a fresh
       * StringBuilder.
       */
      private static StringBuilder appendSecond(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(33);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(33, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 34, type (BukkitAPIPlayer)String; it supplies the name text for slot ints[0].
       */
      private static String getPlayerName(final BukkitAPIPlayer a) {
            Linkage linkage = Linkage.cells.get(34);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor24()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(34, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (BukkitAPIPlayer)String, shared by cells 34, 44, 57, 66, 76 and 88.
       */
      private static MethodType descriptor24() {
            return MethodType.methodType(String.class, (Class<?>[])new Class[] { BukkitAPIPlayer.class });
      }

      /**
       * Cell 35, type (BuildFFAPlayer)BukkitAPIPlayer; it converts the kit player before the name
       * is read.
       */
      private static BukkitAPIPlayer toApiPlayer(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(35);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor25()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(35, null, error);
                  }
            }
            try {
                  return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * (BuildFFAPlayer)BukkitAPIPlayer, shared by cells 35, 45, 58, 67, 77 and 89.
       */
      private static MethodType descriptor25() {
            return MethodType.methodType(BukkitAPIPlayer.class, (Class<?>[])new Class[] { BuildFFAPlayer.class });
      }

      /**
       * Cell 36, no arguments; its Enchantment is added to the slot ints[0] item at level ints[1].
       */
      private static Enchantment getEnchantment() {
            Linkage linkage = Linkage.cells.get(36);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor26()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(36, null, error);
                  }
            }
            try {
                  return (Enchantment)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning Enchantment, used only by cell 36.
       */
      private static MethodType descriptor26() {
            return MethodType.methodType(Enchantment.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 37, same type as setItem; it places the second item at slot ints[1].
       */
      private static void setSlot(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(37);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(37, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 38, type (ItemBuilder)ItemStack; it builds the slot ints[1] item directly after its
       * text is set.
       */
      private static ItemStack buildCopy(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(38);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(38, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 39, type (ItemBuilder, String)ItemBuilder; it receives the slot ints[1] text ending
       * in strings[ints[4]].
       */
      private static ItemBuilder setDisplayName(final ItemBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(39);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(39, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 40, no arguments; its XMaterial seeds the builder for slot ints[1].
       */
      private static XMaterial getMaterialB() {
            Linkage linkage = Linkage.cells.get(40);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(40, null, error);
                  }
            }
            try {
                  return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 41, type (StringBuilder)String; it finishes the slot ints[1] text.
       */
      private static String buildStringB(final StringBuilder a) {
            Linkage linkage = Linkage.cells.get(41);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(41, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 42, the outer append for slot ints[1]; it receives strings[ints[4]].
       */
      private static StringBuilder appendText2(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(42);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(42, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 43, the inner append for slot ints[1]; it receives the name from getPlayerName2.
       */
      private static StringBuilder appendText3(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(43);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(43, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 44, type (BukkitAPIPlayer)String; the name source for slot ints[1].
       */
      private static String getPlayerName2(final BukkitAPIPlayer a) {
            Linkage linkage = Linkage.cells.get(44);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor24()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(44, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 45, type (BuildFFAPlayer)BukkitAPIPlayer; it converts the player for slot ints[1].
       */
      private static BukkitAPIPlayer toApiPlayer2(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(45);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor25()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(45, null, error);
                  }
            }
            try {
                  return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 46, same type as setItem; it places the shop item at slot ints[3].
       */
      private static void setSlot2(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(46);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(46, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 47, type (ShopBlock, BuildFFAPlayer)ItemStack. It is static, though getDefault calls
       * it through this, so the call does not depend on the instance.
       */
      private static ItemStack getShopItem(final ShopBlock a, final BuildFFAPlayer b) {
            Linkage linkage = Linkage.cells.get(47);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor27()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(47, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * ItemStack result from a ShopBlock and a BuildFFAPlayer, used only by cell 47.
       */
      private static MethodType descriptor27() {
            return MethodType.methodType(ItemStack.class, (Class<?>[])new Class[] { ShopBlock.class, BuildFFAPlayer.class });
      }

      /**
       * Cell 48, no arguments; its ShopBlock is passed straight to getShopItem.
       */
      private static ShopBlock getShopBlock() {
            Linkage linkage = Linkage.cells.get(48);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor28()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(48, null, error);
                  }
            }
            try {
                  return (ShopBlock)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning ShopBlock, used only by cell 48.
       */
      private static MethodType descriptor28() {
            return MethodType.methodType(ShopBlock.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 49, same type as setItem; it places the item built by build2 at slot ints[5].
       */
      private static void setSlot3(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(49);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(49, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 50, type (ItemBuilder)ItemStack; it ends the slot ints[5] chain after the flag
       * helper.
       */
      private static ItemStack build2(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(50);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(50, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 51, same type as applyFlags but its own cell; it runs on the slot ints[5] builder
       * after setLore.
       */
      private static ItemBuilder applyFlags2(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(51);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor18()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(51, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 52, type (ItemBuilder, String)ItemBuilder; it receives the slot ints[5] text ending
       * in strings[ints[5]].
       */
      private static ItemBuilder setLore(final ItemBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(52);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(52, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 53, no arguments; its XMaterial seeds the builder for slot ints[5].
       */
      private static XMaterial getMaterial2() {
            Linkage linkage = Linkage.cells.get(53);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(53, null, error);
                  }
            }
            try {
                  return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 54, type (StringBuilder)String; it finishes the slot ints[5] text.
       */
      private static String buildString2(final StringBuilder a) {
            Linkage linkage = Linkage.cells.get(54);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(54, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 55, the outer append for slot ints[5]; it receives strings[ints[5]].
       */
      private static StringBuilder appendA(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(55);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(55, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 56, the inner append for slot ints[5]; it receives the name from getPlayerName3.
       */
      private static StringBuilder appendB(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(56);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(56, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 57, type (BukkitAPIPlayer)String; the name source for slot ints[5].
       */
      private static String getPlayerName3(final BukkitAPIPlayer a) {
            Linkage linkage = Linkage.cells.get(57);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor24()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(57, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 58, type (BuildFFAPlayer)BukkitAPIPlayer; it converts the player for slot ints[5].
       */
      private static BukkitAPIPlayer toApiPlayer3(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(58);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor25()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(58, null, error);
                  }
            }
            try {
                  return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 59, same type as setItem; it places the build3 item at slot ints[6].
       */
      private static void setSlot4(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(59);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(59, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 60, type (ItemBuilder)ItemStack; it builds the slot ints[6] item right after its text
       * is set.
       */
      private static ItemStack build3(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(60);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(60, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 61, type (ItemBuilder, String)ItemBuilder; it receives the slot ints[6] text ending
       * in strings[ints[6]].
       */
      private static ItemBuilder setName2(final ItemBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(61);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(61, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 62, no arguments; its XMaterial seeds the builder for slot ints[6].
       */
      private static XMaterial getMaterial3() {
            Linkage linkage = Linkage.cells.get(62);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(62, null, error);
                  }
            }
            try {
                  return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 63, type (StringBuilder)String; it finishes the slot ints[6] text.
       */
      private static String buildString3(final StringBuilder a) {
            Linkage linkage = Linkage.cells.get(63);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(63, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 64, the outer append for slot ints[6]; it receives strings[ints[6]].
       */
      private static StringBuilder appendC(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(64);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(64, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 65, the inner append for slot ints[6]; it receives the name from getPlayerName4.
       */
      private static StringBuilder appendD(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(65);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(65, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 66, type (BukkitAPIPlayer)String; the name source for slot ints[6].
       */
      private static String getPlayerName4(final BukkitAPIPlayer a) {
            Linkage linkage = Linkage.cells.get(66);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor24()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(66, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 67, type (BuildFFAPlayer)BukkitAPIPlayer; it converts the player for slot ints[6].
       */
      private static BukkitAPIPlayer toApiPlayer4(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(67);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor25()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(67, null, error);
                  }
            }
            try {
                  return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 68, same type as setItem; it places the build4 item at slot ints[7].
       */
      private static void setSlot5(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(68);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(68, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 69, type (ItemBuilder)ItemStack; it builds the slot ints[7] item after addAmount.
       */
      private static ItemStack build4(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(69);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(69, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 70, type (ItemBuilder, int)ItemBuilder; getDefault passes ints[3], which is 2, for
       * the slot ints[7] item.
       */
      private static ItemBuilder addAmount(final ItemBuilder a, final int b) {
            Linkage linkage = Linkage.cells.get(70);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor29()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(70, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * ItemBuilder result from a builder and a primitive int, used only by cell 70.
       */
      private static MethodType descriptor29() {
            return MethodType.methodType(ItemBuilder.class, (Class<?>[])new Class[] { ItemBuilder.class, Integer.TYPE });
      }

      /**
       * Cell 71, type (ItemBuilder, String)ItemBuilder; it receives the slot ints[7] text ending
       * in strings[ints[7]].
       */
      private static ItemBuilder setName3(final ItemBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(71);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(71, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 72, no arguments; its XMaterial seeds the builder for slot ints[7].
       */
      private static XMaterial getMaterial4() {
            Linkage linkage = Linkage.cells.get(72);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(72, null, error);
                  }
            }
            try {
                  return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 73, type (StringBuilder)String; it finishes the slot ints[7] text.
       */
      private static String buildString4(final StringBuilder a) {
            Linkage linkage = Linkage.cells.get(73);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(73, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 74, the outer append for slot ints[7]; it receives strings[ints[7]].
       */
      private static StringBuilder appendE(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(74);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(74, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 75, the inner append for slot ints[7]; it receives the name from getPlayerName5.
       */
      private static StringBuilder appendF(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(75);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(75, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 76, type (BukkitAPIPlayer)String; the name source for slot ints[7].
       */
      private static String getPlayerName5(final BukkitAPIPlayer a) {
            Linkage linkage = Linkage.cells.get(76);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor24()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(76, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 77, type (BuildFFAPlayer)BukkitAPIPlayer; it converts the player for slot ints[7].
       */
      private static BukkitAPIPlayer toApiPlayer5(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(77);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor25()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(77, null, error);
                  }
            }
            try {
                  return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 78, same type as setItem; it places the gadget item at slot ints[8].
       */
      private static void setSlot6(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(78);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(78, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 79, type (Gadget, BuildFFAPlayer)ItemStack; static, though getDefault calls it
       * through this, as with getShopItem.
       */
      private static ItemStack getGadgetItem(final Gadget a, final BuildFFAPlayer b) {
            Linkage linkage = Linkage.cells.get(79);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor30()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(79, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * ItemStack result from a Gadget and a BuildFFAPlayer, used only by cell 79.
       */
      private static MethodType descriptor30() {
            return MethodType.methodType(ItemStack.class, (Class<?>[])new Class[] { Gadget.class, BuildFFAPlayer.class });
      }

      /**
       * Cell 80, no arguments; its Gadget is passed straight to getGadgetItem.
       */
      private static Gadget getGadget() {
            Linkage linkage = Linkage.cells.get(80);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor31()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(80, null, error);
                  }
            }
            try {
                  return (Gadget)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning Gadget, used only by cell 80.
       */
      private static MethodType descriptor31() {
            return MethodType.methodType(Gadget.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 81, same type as setItem; it places the build5 item at slot ints[9], the last slot
       * getDefault fills.
       */
      private static void setSlot7(final Inventory a, final int b, final ItemStack c) {
            Linkage linkage = Linkage.cells.get(81);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(81, null, error);
                  }
            }
            try {
                  ((CallSite)linkage.get()).getTarget().invokeExact(a, b, c);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 82, type (ItemBuilder)ItemStack; it builds the slot ints[9] item right after its text
       * is set.
       */
      private static ItemStack build5(final ItemBuilder a) {
            Linkage linkage = Linkage.cells.get(82);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(82, null, error);
                  }
            }
            try {
                  return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 83, type (ItemBuilder, String)ItemBuilder; it receives the slot ints[9] text ending
       * in strings[ints[8]].
       */
      private static ItemBuilder setName4(final ItemBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(83);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(83, null, error);
                  }
            }
            try {
                  return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 84, no arguments; its XMaterial seeds the builder for slot ints[9].
       */
      private static XMaterial getMaterial5() {
            Linkage linkage = Linkage.cells.get(84);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(84, null, error);
                  }
            }
            try {
                  return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 85, type (StringBuilder)String; it finishes the slot ints[9] text.
       */
      private static String buildString5(final StringBuilder a) {
            Linkage linkage = Linkage.cells.get(85);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(85, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 86, the outer append for slot ints[9]; it receives strings[ints[8]].
       */
      private static StringBuilder appendG(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(86);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(86, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 87, the inner append for slot ints[9]; it receives the name from getPlayerName6.
       */
      private static StringBuilder appendH(final StringBuilder a, final String b) {
            Linkage linkage = Linkage.cells.get(87);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(87, null, error);
                  }
            }
            try {
                  return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(a, b);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 88, type (BukkitAPIPlayer)String; the name source for slot ints[9].
       */
      private static String getPlayerName6(final BukkitAPIPlayer a) {
            Linkage linkage = Linkage.cells.get(88);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(88, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor24()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(88, null, error);
                  }
            }
            try {
                  return (String)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 89, type (BuildFFAPlayer)BukkitAPIPlayer; it converts the player for slot ints[9].
       */
      private static BukkitAPIPlayer toApiPlayer6(final BuildFFAPlayer a) {
            Linkage linkage = Linkage.cells.get(89);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(89, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor25()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(89, null, error);
                  }
            }
            try {
                  return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(a);
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * Cell 90, no arguments, returning a Bukkit Material; the constructor wraps it in a new
       * ItemStack for Kit.
       */
      private static Material getMaterialType() {
            Linkage linkage = Linkage.cells.get(90);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(90, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor32()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(90, null, error);
                  }
            }
            try {
                  return (Material)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning Material, used only by cell 90.
       */
      private static MethodType descriptor32() {
            return MethodType.methodType(Material.class, (Class<?>[])new Class[0]);
      }

      /**
       * Cell 91, no arguments; its MinecraftVersion is the single entry of the version array the
       * constructor passes to Kit.
       */
      private static MinecraftVersion getVersion() {
            Linkage linkage = Linkage.cells.get(91);
            if (linkage == null) {
                  try {
                        linkage = Linkage.keep(91, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor33()), null);
                  }
                  catch (LinkageError error) {
                        linkage = Linkage.keep(91, null, error);
                  }
            }
            try {
                  return (MinecraftVersion)((CallSite)linkage.get()).getTarget().invokeExact();
            }
            catch (Throwable t) {
                  throw Linkage.pass(t);
            }
      }

      /**
       * No-argument type returning MinecraftVersion, used only by cell 91.
       */
      private static MethodType descriptor33() {
            return MethodType.methodType(MinecraftVersion.class, (Class<?>[])new Class[0]);
      }

      // Caches each linked call site (or its linkage error) per cell
      private static final class Linkage
      {
            /**
             * Holds 92 slots, one for each helper index from 0 to 91 used in this class. A slot
             * stays null until keep stores into it, and AtomicReferenceArray gives compareAndSet
             * and cross-thread visibility without locks.
             */
            static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(92);
            /**
             * The linked CallSite, or for cell 1 the bootstrap MethodHandle; it is null when error
             * is set.
             */
            final Object value;
            /**
             * The linking failure to throw from get(); when it is non-null, value is ignored.
             */
            final LinkageError error;

            /**
             * Holds exactly one outcome; keep passes a null value with an error, or a value with a
             * null error.
             */
            Linkage(final Object a, final LinkageError a2) {
                  this.value = a;
                  this.error = a2;
            }

            /**
             * compareAndSet from null means only the first store for an index takes effect; the
             * re-read returns whatever won, so threads that link the same cell at once all use the
             * same Linkage even if their own results differ.
             */
            static Linkage keep(final int a, final Object a2, final LinkageError a3) {
                  Linkage.cells.compareAndSet(a, null, new Linkage(a2, a3));
                  return Linkage.cells.get(a);
            }

            /**
             * Throws the cached LinkageError, an unchecked Error, at each call, so callers need no
             * checked-exception handling for a failed link.
             */
            Object get() {
                  if (this.error != null) {
                        throw this.error;
                  }
                  return this.value;
            }

            /**
             * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a
             * CallSite whose target type equals a2[2], the requested MethodType. An Error passes
             * through unchanged; any other Throwable, including the ClassCastException and
             * WrongMethodTypeException raised by those checks, becomes a BootstrapMethodError,
             * which as a LinkageError is cached by the calling helper.
             */
            static Object site(final MethodHandle a, final Object... a2) {
                  try {
                        final Object invokeWithArguments = a.invokeWithArguments(a2);
                        if (!(invokeWithArguments instanceof CallSite)) {
                              throw new ClassCastException();
                        }
                        // Without this check a site of the wrong type would be cached and then
                        // fail at each invokeExact; rejecting it here turns the mismatch into one
                        // cached linkage failure.
                        if (!((CallSite)invokeWithArguments).getTarget().type().equals(a2[2])) {
                              throw new WrongMethodTypeException();
                        }
                        return invokeWithArguments;
                  }
                  catch (Error error) {
                        throw error;
                  }
                  catch (Throwable t) {
                        throw new BootstrapMethodError(t);
                  }
            }

            /**
             * Runs a bootstrap that yields a value rather than a site: the handle must take at
             * least two parameters with a Lookup first, and its result goes through
             * MethodHandles.identity for the class in a2[2], whose invoke casts the value to that
             * class and raises ClassCastException, wrapped below, when it is not an instance.
             */
            static Object constant(final MethodHandle a, final Object... a2) {
                  try {
                        if ((a.type().parameterCount() < 2) || (a.type().parameterType(0) != MethodHandles.Lookup.class)) {
                              throw new BootstrapMethodError();
                        }
                        return MethodHandles.identity((Class)a2[2]).invoke(a.invokeWithArguments(a2));
                  }
                  catch (Error error) {
                        throw error;
                  }
                  catch (Throwable t) {
                        throw new BootstrapMethodError(t);
                  }
            }

            /**
             * Maps a reflective exception to a LinkageError. A cause that is already a
             * LinkageError is returned as is; otherwise, for example, NoSuchMethodException
             * becomes NoSuchMethodError with the same message, IllegalAccessException becomes
             * IllegalAccessError, NoSuchFieldException becomes NoSuchFieldError, and any other
             * becomes IncompatibleClassChangeError.
             */
            static LinkageError failure(final ReflectiveOperationException ex) {
                  if (ex.getCause() instanceof LinkageError) {
                        return (LinkageError)ex.getCause();
                  }
                  Object o = new IncompatibleClassChangeError(ex.getMessage());
                  if (ex instanceof IllegalAccessException) {
                        o = new IllegalAccessError(ex.getMessage());
                  }
                  if (ex instanceof NoSuchMethodException) {
                        o = new NoSuchMethodError(ex.getMessage());
                  }
                  if (ex instanceof NoSuchFieldException) {
                        o = new NoSuchFieldError(ex.getMessage());
                  }
                  ((LinkageError)o).initCause((ex.getCause() != null) ? ex.getCause() : ex);
                  // The new error's cause is the original exception's cause, or the original
                  // exception when it has none, so the stack trace still shows the first failure.
                  return (LinkageError)o;
            }

            /**
             * The cast to T is erased, so any Throwable, checked ones included, is thrown
             * unchanged. The RuntimeException return type lets callers write throw pass(t), which
             * keeps the compiler satisfied that the method does not fall through.
             */
            static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
                  throw (T)t;
            }
      }
}
