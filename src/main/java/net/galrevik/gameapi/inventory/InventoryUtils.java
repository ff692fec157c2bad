/*
 * Inventory helpers for Bukkit inventories. They find a stack or slot by material, take a quantity
 * of one material out across slots, and copy or top up items from a saved inventory into the same
 * slot of a player's inventory. Each library call goes through a private helper that owns one cell
 * of CallSiteLinkage. On a miss, the helper runs the class's bootstrap, which splits an entry of
 * names into class, member, descriptor and kind, and returns a ConstantCallSite. The names entries
 * are built at class load from decoded strings, with every index and size read from the ints
 * table, so the static block must run initInts, then initEncodedStrings, then initNames. Once a
 * cell holds a linked site or a linkage error, every later call reuses that stored entry.
 */
package net.galrevik.gameapi.inventory;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryUtils {

    /**
     * Field types for getter and setter entries in names; bootstrap indexes it by the number in an
     * entry's third part. initNames gives it a single element.
     */
    private static Class[] classes;
    /**
     * Linkage entries read by bootstrap; the site index string picks one, and its parts give class
     * name, member name, descriptor or type index, and a kind tag.
     */
    private static String[] names;
    /**
     * Constant table used for every array index, array size, loop start, sentinel and default in
     * the class; it must be filled before any other static setup reads it.
     */
    private static int[] ints;
    /**
     * Decoded strings; the entry at ints[0] is the separator bootstrap splits on, and the other
     * entries are copied into names by initNames.
     */
    private static String[] encodedStrings;

    static {
        // The order is required: the decoders and both later initialisers index through ints, and
        // initNames copies out of encodedStrings, so swapping these calls leaves arrays null or
        // unfilled when read.
        InventoryUtils.initInts();
        InventoryUtils.initEncodedStrings();
        InventoryUtils.initNames();
    }

    /**
     * Decrypts a Base64 string with a block cipher whose key is the digest of the key string,
     * returning the UTF-8 text or null on any failure.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            // The key string's UTF-8 bytes are hashed and the whole digest becomes the raw key
            // bytes, so the key length equals the digest length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // ints[5] is the length of a two-space string, 2, which is the value of
            // Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            cipher.init(InventoryUtils.ints[5], keySpec);
            // Steps run in reverse of encoding: Base64 decode the input bytes, decrypt, then read
            // the plaintext as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every exception, from algorithm lookup to bad padding, is printed and turned into
            // null, so a failed entry shows up later as a null in encodedStrings rather than as an
            // error during class load.
            e.printStackTrace();
            return null;
        }
    }

    // Resolves the member described by the entry at the given index into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteIndex, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // The whole body is guarded: any failure, including a null names entry or a non-numeric
        // index, is printed and turns into a null result.
        try {
            // The site index is parsed as a decimal int into names, and the separator is passed to
            // String.split, so it is treated as a regular expression, not as literal text.
            final String[] split = InventoryUtils.names[Integer.parseInt(siteIndex)].split(InventoryUtils.encodedStrings[InventoryUtils.ints[0]]);
            // The first part is a binary class name loaded with Class.forName, which resolves it
            // through this class's defining loader.
            final Class<?> classIn = Class.forName(split[InventoryUtils.ints[0]]);
            // ints[3] is the length of a one-space string, 1, so the member name is the second
            // part.
            final String name = split[InventoryUtils.ints[3]];
            MethodHandle methodHandle = null;
            // ints[4] is 3, so the kind tag is the fourth part; only its length matters, not its
            // characters.
            final int length = split[InventoryUtils.ints[4]].length();
            // ints[5] is 2: tags of length 2 or less name methods, and the third part is then a
            // method descriptor resolved against this class's loader.
            if (length <= InventoryUtils.ints[5]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[InventoryUtils.ints[5]], InventoryUtils.class.getClassLoader());
                // A tag of length 2 selects an instance method, whose handle takes the receiver as
                // its first parameter; lengths 0 and 1 select a static method.
                if (length == InventoryUtils.ints[5]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // For fields the third part is a decimal index into classes, which has only index
                // 0, so any other number throws and falls into the catch.
                final Class typeLookup = InventoryUtils.classes[Integer.parseInt(split[InventoryUtils.ints[5]])];
                // Tag length 3 gives an instance getter, length ints[6] a static getter, and
                // length ints[7] an instance setter; any other longer length gives a static
                // setter.
                if (length == InventoryUtils.ints[4]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == InventoryUtils.ints[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == InventoryUtils.ints[7]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite cannot be retargeted, so the cached site in a cell stays bound to
            // this handle for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null here does not fail quietly: CallSiteLinkage.bootstrap rejects a
            // non-CallSite result with BootstrapMethodError, and the calling helper caches that
            // error in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills an array of ints[31] slots, picking one of three decoders per entry; the assignments
     * are independent, so their order does not matter, but each index taken from ints must be in
     * range.
     */
    private static void initEncodedStrings() {
        (InventoryUtils.encodedStrings = new String[InventoryUtils.ints[31]])[InventoryUtils.ints[0]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[3]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[5]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[4]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[6]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[7]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[13]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[14]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[15]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[17]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[19]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[21]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[18]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[20]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[16]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[23]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[24]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[10]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[11]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[25]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[27]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[29]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[26]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[28]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[30]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[9]] = decryptCipher("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[22]] = decryptDes("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[12]] = decryptXor("", "");
        InventoryUtils.encodedStrings[InventoryUtils.ints[8]] = decryptXor("", "");
    }

    /**
     * Decrypts a Base64 string with DES, using a truncated digest of the key string as the key,
     * and returns UTF-8 text or null on failure.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf cuts the digest to ints[15] bytes, padding with zeros if the digest
            // were shorter, before the bytes become the DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), InventoryUtils.ints[15]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // Same mode value as in decryptCipher: ints[5] is 2, Cipher.DECRYPT_MODE.
            des.init(InventoryUtils.ints[5], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptCipher, any failure is printed and becomes null in the result array.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the 32-entry constant table; it runs first in the static block because every other
     * initialiser and method reads ints.
     */
    private static void initInts() {
        (InventoryUtils.ints = new int[32])[0] = (0x32 ^ 0x75) & ~(0x3B ^ 0x7C);
        // The negated length of a one-space string is -1, the not-found value returned by
        // getMaterialSlot and compared against findSlot results in the addItem methods.
        InventoryUtils.ints[1] = -" ".length();
        InventoryUtils.ints[2] = (0xB3 ^ 0x9D ^ (0x7E ^ 0x10));
        // Entries 3, 4 and 5 are the lengths of one-, three- and two-space strings: 1, 3 and 2.
        InventoryUtils.ints[3] = " ".length();
        InventoryUtils.ints[4] = "   ".length();
        InventoryUtils.ints[5] = "  ".length();
        InventoryUtils.ints[6] = (0x43 ^ 0x18 ^ (0x15 ^ 0x4A));
        InventoryUtils.ints[7] = (0x96 ^ 0x9B ^ (0x6F ^ 0x67));
        InventoryUtils.ints[8] = (0x84 ^ 0x98);
        // In Java ^ binds more loosely than + and -, so on lines like this each sum is computed in
        // full first and the two sums are then XORed.
        InventoryUtils.ints[9] = 116 + 99 - 192 + 112 ^ 140 + 39 - 97 + 76;
        InventoryUtils.ints[10] = (0xA0 ^ 0xB1);
        InventoryUtils.ints[11] = (0x5E ^ 0x4C);
        InventoryUtils.ints[12] = (0x5B ^ 0x1F ^ (0x69 ^ 0x36));
        InventoryUtils.ints[13] = (0x37 ^ 0x31);
        InventoryUtils.ints[14] = (0x40 ^ 0x2 ^ (0xD0 ^ 0x95));
        InventoryUtils.ints[15] = 5 + 113 - 117 + 183 ^ 71 + 118 - 63 + 50;
        InventoryUtils.ints[16] = (0xF ^ 0x2A ^ (0x8 ^ 0x23));
        InventoryUtils.ints[17] = (0x59 ^ 0x50);
        InventoryUtils.ints[18] = (0xCA ^ 0x8B ^ (0xE5 ^ 0xA8));
        InventoryUtils.ints[19] = (0x28 ^ 0x17 ^ (0xBC ^ 0x89));
        InventoryUtils.ints[20] = (0x4 ^ 0x45 ^ (0xE2 ^ 0xAE));
        InventoryUtils.ints[21] = (0x9 ^ 0x5A ^ (0x24 ^ 0x7C));
        InventoryUtils.ints[22] = 78 + 24 - 35 + 106 ^ 102 + 25 - -38 + 18;
        InventoryUtils.ints[23] = (0x96 ^ 0x99);
        InventoryUtils.ints[24] = (0x41 ^ 0x51);
        InventoryUtils.ints[25] = (0xBF ^ 0xAC);
        InventoryUtils.ints[26] = 91 + 54 - 60 + 52 ^ 33 + 83 - 92 + 135;
        InventoryUtils.ints[27] = 122 + 146 - 144 + 63 ^ 93 + 42 - 39 + 79;
        InventoryUtils.ints[28] = (0x1B ^ 0xC);
        InventoryUtils.ints[29] = (0x11 ^ 0x74 ^ (0x6B ^ 0x1B));
        InventoryUtils.ints[30] = 69 + 2 - 66 + 128 ^ 10 + 28 - -117 + 2;
        InventoryUtils.ints[31] = (0x5B ^ 0x2B ^ (0x77 ^ 0x1A));
    }

    /**
     * Returns the first non-null stack in the inventory whose material the materialEquals site
     * accepts against the wanted material, or null if there is none.
     */
    public static ItemStack getItemStack(final Inventory inventory, final Material material) {
        // The bound is fetched through cell 0 on every test, so a size change during the scan
        // moves the end of the loop.
        for (int slot = InventoryUtils.ints[0]; slot < inventorySize(inventory); ++slot) {
            final ItemStack itemStack = getInventoryItem(inventory, slot);
            // Empty slots read back as null and are skipped, so materialEquals and getItemMaterial
            // never see a null stack.
            if (itemStack == null) {
                continue;
            }
            else if (materialEquals(getItemMaterial(itemStack), material)) {
                // The first match in slot order wins, and the caller gets the stack object that
                // the slot read returned.
                return itemStack;
            }
        }
        // Also reached for an inventory of size 0, where the loop body never runs.
        return null;
    }

    /**
     * Fills in the stack limit from ints[2] and hands off through cell 5, whose site type matches
     * the five-argument addItemWhere.
     */
    public static void addItemWhere(final BukkitAPIPlayer apiPlayer, final XMaterial material, final XMaterial replace, final Inventory savedInventory) {
        addItemWhereLimit(apiPlayer, material, replace, savedInventory, InventoryUtils.ints[2]);
    }

    /**
     * Takes up to amount items of one material from the inventory, walking slots in order,
     * shrinking the first stack that has more than needed and clearing stacks that are used up.
     */
    public static void removeItem(final Inventory inventory, final XMaterial type, final int amount) {
        final Material material = toMaterial(type);
        // One air stack is made up front and the same instance is written into every slot this
        // call clears.
        final ItemStack air = new ItemStack(getAirMaterial());
        int removed = InventoryUtils.ints[0];
        // slot advances in step with i, so each array index is written back as the slot of the
        // same number; this relies on the contents array listing slots in order.
        int slot = InventoryUtils.ints[0];
        final ItemStack[] stacks = getContents(inventory);
        final int length = stacks.length;
        int i = InventoryUtils.ints[0];
        while (i < length) {
            final ItemStack is = stacks[i];
            // Checked at the top of every pass: once removed reaches amount the method stops, and
            // an amount of 0 or less returns before any slot is touched.
            if (removed >= amount) {
                return;
            }
            // Material values are compared with ==, so only the exact constant returned by
            // toMaterial matches; null slots are skipped.
            if (is != null && getStackMaterial(is) == material) {
                // newAmount is what would be left after taking all that is still needed. Example:
                // amount 10 and stacks of 4 then 8 give 4 - 10 = -6 for the first stack, then 8 -
                // (10 - 4) = 2 for the second.
                final int newAmount = getItemAmount(is) - (amount - removed);
                // A positive remainder means this stack covers the rest, so it is shrunk in place
                // and the method returns; in the example the second stack is left at 2.
                if (newAmount > 0) {
                    setItemAmount(is, newAmount);
                    return;
                }
                removed += getStackSize(is);
                setInventoryItem(inventory, slot, air);
            }
            ++slot;
            ++i;
        }
    }

    /**
     * Reverses a repeating-key XOR: Base64 decode, read as UTF-8, then XOR each char with the key
     * cycled over its chars.
     */
    private static String decryptXor(String obj, String key) {
        // The Base64 step has no catch here, unlike the other decoders, so malformed input throws
        // out of the static initializer and class loading fails.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int i = InventoryUtils.ints[0];
        for (char c : obj.toCharArray()) {
            // i++ % keyChars.length cycles the key: with a 2-char key, input chars 0 through 4 use
            // key chars 0, 1, 0, 1, 0.
            sb.append((char)(c ^ keyChars[i++ % keyChars.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Applies the default stack limit from ints[2] and hands off through cell 14, whose type
     * matches the four-argument addItem.
     */
    public static void addItem(final BukkitAPIPlayer apiPlayer, final XMaterial material, final Inventory savedInventory) {
        addItemLimit(apiPlayer, material, savedInventory, InventoryUtils.ints[2]);
    }

    /**
     * Finds where replace sits in the saved inventory and sets the player's same slot to an item
     * of material. It rebuilds from the saved item when that slot is empty and bumps the count, up
     * to stackLimit, when it is not.
     */
    public static void addItemWhere(final BukkitAPIPlayer apiPlayer, final XMaterial material, final XMaterial replace, final Inventory savedInventory, final int stackLimit) {
        final int slot = findSlot(replace, savedInventory);
        // findSlot reports -1 (ints[1]) when the saved inventory has no slot for replace, and then
        // nothing changes.
        if (slot == InventoryUtils.ints[1]) {
            return;
        }
        // The player's current stack at that slot picks the branch: null means build a fresh item,
        // anything else means update from the old one.
        ItemStack old = getPlayerItem(getPlayerInventory(getBukkitPlayer(apiPlayer)), slot);
        if (old == null) {
            // In the empty branch, old is replaced by the saved inventory's item at the same slot,
            // so the lore and name copied below come from the saved copy.
            old = getSavedItem(savedInventory, slot);
            final ItemBuilder itemBuilder = new ItemBuilder(material);
            // A freshly placed item always starts at ints[3], which is 1, whatever the saved
            // item's own amount was.
            itemBuilderSetAmount(itemBuilder, InventoryUtils.ints[3]);
            // Lore and display name are copied only when hasItemMeta reports meta on the saved
            // item; otherwise the builder keeps just material and amount.
            if (hasItemMeta(old)) {
                builderSetLore(itemBuilder, getLore(getItemMeta(old)));
                builderSetName(itemBuilder, getDisplayName(getSavedItemMeta(old)));
            }
            // The player and inventory are looked up again through separate cells for the write,
            // and the built stack is put at the same slot.
            setPlayerItem(targetInventory(targetPlayer(apiPlayer)), slot, builderToStack(itemBuilder));
        }
        else {
            final ItemBuilder itemBuilder = new ItemBuilder(material);
            // When hasExistingItem is false, no amount, name or lore is set, and the builder goes
            // out with only its material.
            if (hasExistingItem(old)) {
                // Caps at the limit. Example: with stackLimit 16, an old amount of 16 or more
                // becomes 16, and an old amount of 5 becomes 5 + 1 = 6 on the next line.
                if (getOldAmountCheck(old) >= stackLimit) {
                    setBuilderAmount(itemBuilder, stackLimit);
                }
                else {
                    setBuilderAmountPlus(itemBuilder, getOldAmount(old) + InventoryUtils.ints[3]);
                }
                // Name and lore are carried over from the old stack so that replacing it keeps its
                // display text.
                setBuilderName(itemBuilder, getDisplayName2(getOldItemMeta(old)));
                setBuilderLore(itemBuilder, getOldLore(getOldItemMeta2(old)));
            }
            setTargetItem(targetInventory2(targetPlayer2(apiPlayer)), slot, builderToStack2(itemBuilder));
        }
    }

    /**
     * Returns the first slot whose stack's XMaterial is the given constant (compared with ==), or
     * -1 from ints[1] when none matches; the bound is fetched through cell 47 on every pass.
     */
    public static int getMaterialSlot(final XMaterial material, final Inventory inventory) {
        for (int slot = InventoryUtils.ints[0]; slot < getInventorySize2(inventory); ++slot) {
            final ItemStack itemStack = getInventoryItem3(inventory, slot);
            if (itemStack == null) {
                continue;
            }
            else if (getXMaterial(itemStack) == material) {
                return slot;
            }
        }
        return InventoryUtils.ints[1];
    }

    /**
     * Builds names with ints[8] slots by copying encodedStrings entries in a different order, so
     * names[k] is the entry bootstrap reads for site index k. It then sets classes to a
     * one-element array holding Material.class, the only type a field entry can name.
     */
    private static void initNames() {
        names = new String[InventoryUtils.ints[8]];
        InventoryUtils.names[InventoryUtils.ints[3]] = InventoryUtils.encodedStrings[InventoryUtils.ints[3]];
        InventoryUtils.names[InventoryUtils.ints[9]] = InventoryUtils.encodedStrings[InventoryUtils.ints[5]];
        InventoryUtils.names[InventoryUtils.ints[10]] = InventoryUtils.encodedStrings[InventoryUtils.ints[4]];
        InventoryUtils.names[InventoryUtils.ints[11]] = InventoryUtils.encodedStrings[InventoryUtils.ints[6]];
        InventoryUtils.names[InventoryUtils.ints[12]] = InventoryUtils.encodedStrings[InventoryUtils.ints[7]];
        InventoryUtils.names[InventoryUtils.ints[5]] = InventoryUtils.encodedStrings[InventoryUtils.ints[13]];
        InventoryUtils.names[InventoryUtils.ints[0]] = InventoryUtils.encodedStrings[InventoryUtils.ints[14]];
        InventoryUtils.names[InventoryUtils.ints[13]] = InventoryUtils.encodedStrings[InventoryUtils.ints[15]];
        InventoryUtils.names[InventoryUtils.ints[16]] = InventoryUtils.encodedStrings[InventoryUtils.ints[17]];
        InventoryUtils.names[InventoryUtils.ints[18]] = InventoryUtils.encodedStrings[InventoryUtils.ints[19]];
        InventoryUtils.names[InventoryUtils.ints[20]] = InventoryUtils.encodedStrings[InventoryUtils.ints[21]];
        InventoryUtils.names[InventoryUtils.ints[6]] = InventoryUtils.encodedStrings[InventoryUtils.ints[18]];
        InventoryUtils.names[InventoryUtils.ints[15]] = InventoryUtils.encodedStrings[InventoryUtils.ints[20]];
        InventoryUtils.names[InventoryUtils.ints[21]] = InventoryUtils.encodedStrings[InventoryUtils.ints[16]];
        InventoryUtils.names[InventoryUtils.ints[22]] = InventoryUtils.encodedStrings[InventoryUtils.ints[23]];
        InventoryUtils.names[InventoryUtils.ints[24]] = InventoryUtils.encodedStrings[InventoryUtils.ints[24]];
        InventoryUtils.names[InventoryUtils.ints[25]] = InventoryUtils.encodedStrings[InventoryUtils.ints[10]];
        InventoryUtils.names[InventoryUtils.ints[26]] = InventoryUtils.encodedStrings[InventoryUtils.ints[11]];
        InventoryUtils.names[InventoryUtils.ints[4]] = InventoryUtils.encodedStrings[InventoryUtils.ints[25]];
        InventoryUtils.names[InventoryUtils.ints[19]] = InventoryUtils.encodedStrings[InventoryUtils.ints[27]];
        InventoryUtils.names[InventoryUtils.ints[28]] = InventoryUtils.encodedStrings[InventoryUtils.ints[29]];
        InventoryUtils.names[InventoryUtils.ints[23]] = InventoryUtils.encodedStrings[InventoryUtils.ints[26]];
        InventoryUtils.names[InventoryUtils.ints[29]] = InventoryUtils.encodedStrings[InventoryUtils.ints[28]];
        InventoryUtils.names[InventoryUtils.ints[7]] = InventoryUtils.encodedStrings[InventoryUtils.ints[30]];
        InventoryUtils.names[InventoryUtils.ints[17]] = InventoryUtils.encodedStrings[InventoryUtils.ints[9]];
        InventoryUtils.names[InventoryUtils.ints[27]] = InventoryUtils.encodedStrings[InventoryUtils.ints[22]];
        InventoryUtils.names[InventoryUtils.ints[30]] = InventoryUtils.encodedStrings[InventoryUtils.ints[12]];
        InventoryUtils.names[InventoryUtils.ints[14]] = InventoryUtils.encodedStrings[InventoryUtils.ints[8]];
        (InventoryUtils.classes = new Class[InventoryUtils.ints[3]])[InventoryUtils.ints[0]] = Material.class;
    }

    /**
     * Puts material into the player's slot that findSlot2 reports for it in the saved inventory.
     * It copies the saved stack in at amount when the slot is empty or holds another material, and
     * otherwise adds amount if the result stays within stackLimit.
     */
    public static void addItem(final BukkitAPIPlayer apiPlayer, final XMaterial material, final int amount, final Inventory savedInventory, final int stackLimit) {
        final int slot = findSlot2(material, savedInventory);
        // -1 from findSlot2 means the saved inventory has no such slot, and the call does nothing.
        if (slot == InventoryUtils.ints[1]) {
            return;
        }
        ItemStack itemStack = getPlayerItem2(playerInventory2(player2(apiPlayer)), slot);
        // replaceStack acts as a flag: it stays at ints[0] to mean top up, and is set to ints[3],
        // 1, to mean replace.
        int replaceStack = InventoryUtils.ints[0];
        if (itemStack == null) {
            replaceStack = InventoryUtils.ints[3];
        }
        // A slot holding a different material is overwritten, not merged; the player's stack type
        // is converted to XMaterial before the == test.
        if (itemStack != null && toXMaterial(getStackMaterial2(itemStack)) != material) {
            replaceStack = InventoryUtils.ints[3];
        }
        if (replaceStack != 0) {
            // The replacement is the saved inventory's own stack at that slot; its amount is set
            // to the requested amount before it goes into the player's slot.
            itemStack = getInventoryItem4(savedInventory, slot);
            setStackAmount(itemStack, amount);
            setPlayerItem2(playerInventory3(player3(apiPlayer)), slot, itemStack);
        }
        else if (getAmount(itemStack) != stackLimit && getAmount2(itemStack) + amount <= stackLimit) {
            setAmount2(itemStack, getAmount3(itemStack) + amount);
            // The same stack object is written back to the slot after its amount changes.
            setPlayerItem3(playerInventory4(player4(apiPlayer)), slot, itemStack);
        }
    }

    /**
     * Adds a single item (ints[3], 1) by handing off through cell 68, whose type matches the
     * five-argument addItem.
     */
    public static void addItem(final BukkitAPIPlayer apiPlayer, final XMaterial material, final Inventory savedInventory, final int stackLimit) {
        addItemAmount(apiPlayer, material, InventoryUtils.ints[3], savedInventory, stackLimit);
    }

    /**
     * Returns an int for an Inventory through cell 0, linked as (Inventory)int; getItemStack calls
     * it on every loop test, and after the first call each use is a cell read plus an invokeExact.
     */
    private static int inventorySize(Inventory inventory) {
        // A null cell means no site or error has been stored yet, so linking runs only on a miss.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Links by calling bootstrap through the cached bootstrap handle with this class's
                // lookup, the site index string and the expected type; a result that is not a
                // CallSite, or whose target type differs, becomes a BootstrapMethodError.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", inventorySizeType()), null);
            } catch (LinkageError error) {
                // A LinkageError, BootstrapMethodError included, is stored instead of a site, so
                // every later call rethrows that same error without linking again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the argument's static type and the (int) cast to match
            // inventorySizeType exactly; changing one without the other throws
            // WrongMethodTypeException.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping; the throw
            // keyword only tells the compiler that this path ends.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Looks up this class's static bootstrap with the (Lookup, String, MethodType)CallSite shape
     * and caches it in cell 1; every other cell links through it, so a failure here is stored once
     * and thrown by every site not yet linked.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(InventoryUtils.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is mapped by failure to the matching LinkageError subclass
                // so it can be cached and rethrown like the other link errors.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get throws the cached error if there is one, otherwise it returns the handle stored in
        // cell 1.
        return (MethodHandle) linked.get();
    }

    /**
     * Must keep matching bootstrap's declared parameters and return type, or the findStatic lookup
     * in bootstrapHandle fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of the sites that take an Inventory and return int, used by cells 0 and 47 and checked
     * with equals against the linked target's type.
     */
    private static MethodType inventorySizeType() {
        Class<?>[] parameters = {Inventory.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Reads an ItemStack for an Inventory and slot through cell 2, typed (Inventory,
     * int)ItemStack; getItemStack treats a null result as an empty slot.
     */
    private static ItemStack getInventoryItem(Inventory inventory, int slot) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 2, 19, 48 and 56, each linked and cached on its own even though the type is
     * the same.
     */
    private static MethodType getItemType() {
        Class<?>[] parameters = {Inventory.class, int.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Tests a Material against an Object through cell 3, typed (Material, Object)boolean;
     * getItemStack passes the stack's material first and the wanted Material second.
     */
    private static boolean materialEquals(Material material, Object value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", materialEqualsType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(material, value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The second parameter is Object, not Material, and invokeExact requires the caller's static
     * types to match that exactly.
     */
    private static MethodType materialEqualsType() {
        Class<?>[] parameters = {Material.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Gets an ItemStack's Material through cell 4, typed (ItemStack)Material; getItemStack feeds
     * the result straight into materialEquals.
     */
    private static Material getItemMaterial(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 4, 9 and 55.
     */
    private static MethodType itemMaterialType() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Runs the work of the four-argument addItemWhere through cell 5; a linking failure there
     * comes out of the public method as a LinkageError.
     */
    private static void addItemWhereLimit(BukkitAPIPlayer apiPlayer, XMaterial material, XMaterial replace, Inventory savedInventory, int stackLimit) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", addItemWhereLimitType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, material, replace, savedInventory, stackLimit);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The trailing int must be the primitive type, since the public caller passes an int and
     * invokeExact does not box.
     */
    private static MethodType addItemWhereLimitType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, XMaterial.class, XMaterial.class, Inventory.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Converts an XMaterial to a Material through cell 6; removeItem calls it once before its loop
     * and compares the result with == against each stack's material.
     */
    private static Material toMaterial(XMaterial type) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", toMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Type for cell 6, one XMaterial in and one Material out.
     */
    private static MethodType toMaterialType() {
        Class<?>[] parameters = {XMaterial.class};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Produces a Material with no arguments through cell 7; removeItem builds its single shared
     * clearing stack from this value.
     */
    private static Material getAirMaterial() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", airMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * An empty parameter array gives a no-argument type, matching the bare invokeExact() call
     * above.
     */
    private static MethodType airMaterialType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Material.class, parameters);
    }

    /**
     * Gets an ItemStack array for an Inventory through cell 8; removeItem walks that array and
     * writes each cleared index back as the slot with the same number.
     */
    private static ItemStack[] getContents(Inventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", contentsType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (ItemStack[]) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Type for cell 8; the return is the array class ItemStack[], which matches the cast above.
     */
    private static MethodType contentsType() {
        Class<?>[] parameters = {Inventory.class};
        return MethodType.methodType(ItemStack[].class, parameters);
    }

    /**
     * Reads a stack's Material through cell 9, with the same type as cell 4 but cached separately;
     * removeItem uses it for its == comparison.
     */
    private static Material getStackMaterial(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads an int from a stack through cell 10; removeItem subtracts the quantity still needed
     * from it to decide between shrinking and clearing.
     */
    private static int getItemAmount(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 10, 12, 33, 36, 61, 62 and 64, all of which take a stack and return an int.
     */
    private static MethodType itemIntType() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Sets an int on a stack through cell 11; removeItem calls it only with a remainder above
     * zero.
     */
    private static void setItemAmount(ItemStack itemStack, int amount) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(itemStack, amount);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 11, 57 and 63.
     */
    private static MethodType setAmountType() {
        Class<?>[] parameters = {ItemStack.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Reads an int from a stack through cell 12; removeItem adds it to its running total after
     * clearing a slot, so the total comes from this site while the shrink-or-clear choice comes
     * from cell 10.
     */
    private static int getStackSize(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Writes a stack into an inventory slot through cell 13; removeItem always passes the same air
     * stack here.
     */
    private static void setInventoryItem(Inventory inventory, int slot, ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setInventoryItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot, itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Type for the inventory writes in cell 13: inventory, slot, stack, no result.
     */
    private static MethodType setInventoryItemType() {
        Class<?>[] parameters = {Inventory.class, int.class, ItemStack.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Runs the work of the four-argument addItem through cell 14; the three-argument addItem
     * reaches it with the ints[2] limit.
     */
    private static void addItemLimit(BukkitAPIPlayer apiPlayer, XMaterial material, Inventory savedInventory, int stackLimit) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", addItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, material, savedInventory, stackLimit);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Parameter order here is player, material, saved inventory, limit, matching the four-argument
     * addItem.
     */
    private static MethodType addItemType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, XMaterial.class, Inventory.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Gets an int slot for an XMaterial and Inventory through cell 15; the five-argument
     * addItemWhere treats -1 as no slot and stops.
     */
    private static int findSlot(XMaterial material, Inventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", findSlotType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(material, inventory);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 15 and 50, and matching getMaterialSlot's own parameter order: material
     * first, then inventory.
     */
    private static MethodType findSlotType() {
        Class<?>[] parameters = {XMaterial.class, Inventory.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Reads the player's stack at a slot through cell 16; a null result sends addItemWhere down
     * the rebuild-from-saved branch.
     */
    private static ItemStack getPlayerItem(PlayerInventory playerInventory, int slot) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(playerInventory, slot);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 16 and 51; the first parameter is PlayerInventory, not Inventory, and that
     * must match exactly.
     */
    private static MethodType playerItemType() {
        Class<?>[] parameters = {PlayerInventory.class, int.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Gets a PlayerInventory for a Player through cell 17.
     */
    private static PlayerInventory getPlayerInventory(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 17, 29, 44, 52, 59 and 66.
     */
    private static MethodType playerInventoryType() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    /**
     * Gets the Player for a BukkitAPIPlayer through cell 18, the first step of the player,
     * inventory, slot chain that addItemWhere uses to read the current item.
     */
    private static Player getBukkitPlayer(BukkitAPIPlayer apiPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 18, 30, 45, 53, 60 and 67.
     */
    private static MethodType bukkitPlayerType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Reads the saved inventory at the slot found earlier through cell 19; this stack supplies
     * lore and name when the player's slot is empty.
     */
    private static ItemStack getSavedItem(Inventory inventory, int slot) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Passes an int to an ItemBuilder through cell 20; addItemWhere ignores the returned builder
     * and keeps using its own reference.
     */
    private static ItemBuilder itemBuilderSetAmount(ItemBuilder itemBuilder, int amount) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, amount);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 20, 34 and 35, all taking a builder and an int and returning a builder.
     */
    private static MethodType itemBuilderIntType() {
        Class<?>[] parameters = {ItemBuilder.class, int.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Reports whether a stack has meta through cell 21; the result decides whether lore and name
     * are copied onto a freshly built item.
     */
    private static boolean hasItemMeta(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 21 and 32.
     */
    private static MethodType itemBooleanType() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Passes a raw List of lore to a builder through cell 22; the list is handed over as getLore
     * returned it.
     */
    private static ItemBuilder builderSetLore(ItemBuilder itemBuilder, List lore) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderLoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, lore);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 22 and 40; the raw List type must match the helper's static parameter type
     * for invokeExact.
     */
    private static MethodType itemBuilderLoreType() {
        Class<?>[] parameters = {ItemBuilder.class, List.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Reads a List from ItemMeta through cell 23, fed straight into builderSetLore.
     */
    private static List getLore(ItemMeta itemMeta) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", metaLoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(itemMeta);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 23 and 41.
     */
    private static MethodType metaLoreType() {
        Class<?>[] parameters = {ItemMeta.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Gets the ItemMeta of a stack through cell 24; it feeds the lore copy in the empty-slot
     * branch of addItemWhere.
     */
    private static ItemMeta getItemMeta(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMetaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 24, 27, 39 and 42.
     */
    private static MethodType itemMetaType() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(ItemMeta.class, parameters);
    }

    /**
     * Passes a display name to a builder through cell 25.
     */
    private static ItemBuilder builderSetName(ItemBuilder itemBuilder, String name) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderNameType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, name);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 25 and 37.
     */
    private static MethodType itemBuilderNameType() {
        Class<?>[] parameters = {ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Reads a String from ItemMeta through cell 26, used as the name copied onto a freshly built
     * item.
     */
    private static String getDisplayName(ItemMeta itemMeta) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", metaNameType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(itemMeta);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 26 and 38.
     */
    private static MethodType metaNameType() {
        Class<?>[] parameters = {ItemMeta.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Gets the same saved stack's meta again through cell 27, separate from cell 24, so
     * addItemWhere fetches the meta once for lore and once for the name.
     */
    private static ItemMeta getSavedItemMeta(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMetaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Writes a stack into a player inventory slot through cell 28, used for the freshly built
     * item.
     */
    private static void setPlayerItem(PlayerInventory playerInventory, int slot, ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setPlayerItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(playerInventory, slot, itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 28, 43, 58 and 65.
     */
    private static MethodType setPlayerItemType() {
        Class<?>[] parameters = {PlayerInventory.class, int.class, ItemStack.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Gets the PlayerInventory for the write in the empty-slot branch through cell 29, separate
     * from the read through cell 17.
     */
    private static PlayerInventory targetInventory(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the Player again through cell 30 for that write, rather than reusing the one from the
     * read.
     */
    private static Player targetPlayer(BukkitAPIPlayer apiPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Turns the builder into an ItemStack through cell 31, called once after every builder setter
     * in the empty-slot branch.
     */
    private static ItemStack builderToStack(ItemBuilder itemBuilder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", builderToStackType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 31 and 46.
     */
    private static MethodType builderToStackType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Tests the player's existing stack through cell 32; when false, addItemWhere carries over no
     * amount, name or lore.
     */
    private static boolean hasExistingItem(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBooleanType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the old stack's amount through cell 33 for the comparison with stackLimit.
     */
    private static int getOldAmountCheck(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Sets the builder amount to stackLimit through cell 34 when the old amount is already at or
     * past the limit.
     */
    private static ItemBuilder setBuilderAmount(ItemBuilder itemBuilder, int amount) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, amount);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Sets the builder amount through cell 35; addItemWhere passes the old amount plus one.
     */
    private static ItemBuilder setBuilderAmountPlus(ItemBuilder itemBuilder, int amount) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, amount);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the old amount again through cell 36 for the increment, separate from the read in cell
     * 33 that drives the comparison.
     */
    private static int getOldAmount(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Passes the old stack's display name to the builder through cell 37.
     */
    private static ItemBuilder setBuilderName(ItemBuilder itemBuilder, String name) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderNameType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, name);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads a String from the old stack's meta through cell 38.
     */
    private static String getDisplayName2(ItemMeta itemMeta) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", metaNameType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(itemMeta);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the meta used for the name copy through cell 39.
     */
    private static ItemMeta getOldItemMeta(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMetaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Passes the old stack's lore to the builder through cell 40.
     */
    private static ItemBuilder setBuilderLore(ItemBuilder itemBuilder, List lore) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemBuilderLoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder, lore);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the old lore List through cell 41.
     */
    private static List getOldLore(ItemMeta itemMeta) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", metaLoreType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(itemMeta);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the meta used for the lore copy through cell 42, a second fetch of the same stack's
     * meta.
     */
    private static ItemMeta getOldItemMeta2(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMetaType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (ItemMeta) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Writes the rebuilt stack over the player's slot through cell 43 in the non-empty branch.
     */
    private static void setTargetItem(PlayerInventory playerInventory, int slot, ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setPlayerItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(playerInventory, slot, itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the PlayerInventory for that write through cell 44.
     */
    private static PlayerInventory targetInventory2(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the Player for that write through cell 45.
     */
    private static Player targetPlayer2(BukkitAPIPlayer apiPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Builds the final stack through cell 46 after amount, name and lore are set.
     */
    private static ItemStack builderToStack2(ItemBuilder itemBuilder) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", builderToStackType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets getMaterialSlot's loop bound through cell 47, fetched on every loop test.
     */
    private static int getInventorySize2(Inventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", inventorySizeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(inventory);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the stack at each slot for getMaterialSlot through cell 48; null skips the slot.
     */
    private static ItemStack getInventoryItem3(Inventory inventory, int slot) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets an XMaterial for a stack through cell 49; getMaterialSlot compares it with == against
     * the wanted constant.
     */
    private static XMaterial getXMaterial(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", stackXMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Type for cell 49; the return is XMaterial, not Material, unlike cells 4, 9 and 55.
     */
    private static MethodType stackXMaterialType() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Finds the slot for the material itself in the saved inventory through cell 50, for the
     * five-argument addItem.
     */
    private static int findSlot2(XMaterial material, Inventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", findSlotType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(material, inventory);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the player's stack at that slot through cell 51.
     */
    private static ItemStack getPlayerItem2(PlayerInventory playerInventory, int slot) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(playerInventory, slot);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the PlayerInventory for that read through cell 52.
     */
    private static PlayerInventory playerInventory2(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the Player for that read through cell 53.
     */
    private static Player player2(BukkitAPIPlayer apiPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Converts the player's stack Material to an XMaterial through cell 54 so it can be compared
     * with == to the requested material.
     */
    private static XMaterial toXMaterial(Material material) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", materialXMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact(material);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Type for cell 54, the reverse direction of toMaterialType.
     */
    private static MethodType materialXMaterialType() {
        Class<?>[] parameters = {Material.class};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Reads the player's stack Material through cell 55, used only on the non-null path of
     * addItem.
     */
    private static Material getStackMaterial2(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemMaterialType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the saved inventory's stack at the slot through cell 56; this object becomes the
     * player's new stack when replacing.
     */
    private static ItemStack getInventoryItem4(Inventory inventory, int slot) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(inventory, slot);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Sets the saved stack's amount to the requested amount through cell 57 before it is placed.
     */
    private static void setStackAmount(ItemStack itemStack, int amount) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(itemStack, amount);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Puts that stack into the player's slot through cell 58.
     */
    private static void setPlayerItem2(PlayerInventory playerInventory, int slot, ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setPlayerItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(playerInventory, slot, itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the PlayerInventory for the replace write through cell 59.
     */
    private static PlayerInventory playerInventory3(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the Player for the replace write through cell 60.
     */
    private static Player player3(BukkitAPIPlayer apiPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the current amount through cell 61 for the "already at the limit" test.
     */
    private static int getAmount(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the current amount through cell 62 for the "sum fits" test.
     */
    private static int getAmount2(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Sets the topped-up amount through cell 63.
     */
    private static void setAmount2(ItemStack itemStack, int amount) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(itemStack, amount);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Reads the current amount a third time through cell 64 to compute the new total.
     */
    private static int getAmount3(ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", itemIntType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Writes the topped-up stack back to the same slot through cell 65.
     */
    private static void setPlayerItem3(PlayerInventory playerInventory, int slot, ItemStack itemStack) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", setPlayerItemType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(playerInventory, slot, itemStack);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the PlayerInventory for the top-up write through cell 66.
     */
    private static PlayerInventory playerInventory4(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Gets the Player for the top-up write through cell 67.
     */
    private static Player player4(BukkitAPIPlayer apiPlayer) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(67, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(67, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Runs the work of the five-argument addItem through cell 68, the highest cell; the
     * four-argument addItem reaches it with an amount of 1.
     */
    private static void addItemAmount(BukkitAPIPlayer apiPlayer, XMaterial material, int amount, Inventory savedInventory, int stackLimit) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(68, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", addItemAmountType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(68, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, material, amount, savedInventory, stackLimit);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Parameter order is player, material, amount, saved inventory, limit, matching the
     * five-argument addItem.
     */
    private static MethodType addItemAmountType() {
        Class<?>[] parameters = {BukkitAPIPlayer.class, XMaterial.class, int.class, Inventory.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each lazily linked call site (or its linkage error) in its own cell.
    private static final class CallSiteLinkage {

        /**
         * One slot per call site, numbered 0 to 68; the atomic array lets concurrent first calls
         * publish entries, and a new helper needs an unused index, with a larger length past 68.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(69);
        /**
         * Holds a CallSite for most cells and the bootstrap MethodHandle for cell 1; it is null
         * when error is set.
         */
        final Object value;
        /**
         * When non-null, this link failure is rethrown on every get instead of returning value.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only replaces null, so the first stored entry wins; the method returns
         * whatever the cell holds, so a thread that lost a race drops its own result and uses the
         * winner's, error or site.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Callers cast the result to CallSite or MethodHandle themselves, based on which cell they
         * read.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with lookup, site index and expected type, then checks that
         * the result is a CallSite whose target type equals the expected type.
         */
        static Object bootstrap(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; equals compares exact types, so a
                // target returning Integer where int is expected fails here.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError; a LinkageError cause is returned as it
         * is, and otherwise the most specific subclass is picked.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback for exception types that none of the
            // checks below match.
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
            // The new error's cause is the original cause if there is one, otherwise the exception
            // itself, so the stack trace keeps the real failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it: the unchecked cast to T is erased, so
         * checked exceptions pass through unchanged. The RuntimeException return type only lets
         * callers write throw pass(...), and the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
