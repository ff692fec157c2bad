/*
 * Builds the default inventory for this kit and, on a kill, opens a kit inventory for the player,
 * with every call into other classes going through lazily linked method handles. A static
 * initializer fills, in order, an int table, a string table produced by three decoders, a table of
 * member specs and a small class table. Each private static wrapper owns one cell of
 * Linkage.cells; on first use it asks the bootstrap method, reached through bootstrapHandle, to
 * resolve one spec into a ConstantCallSite, checks its type, caches the call site or the
 * LinkageError, and then calls the target with invokeExact. getDefault and onKill are chains of
 * these wrappers.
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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.inventory.BukkitInventoryProvider;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class BowKit extends Kit {
    /**
     * Member specs read by bootstrap: each entry is split on strings[constants[10]] into a class
     * name, a member name, a method descriptor or classes index, and a kind field whose length
     * selects the lookup. initSpecsAndClasses copies the entries from strings, so this table can
     * be read only after initStrings has run.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for the getter and setter branches of bootstrap, indexed by the decimal number
     * in a spec's third field; initSpecsAndClasses fills it with Enchantment, Material, XMaterial
     * and MinecraftVersion.
     */
    private static Class[] classes;
    /**
     * Decoded text table, sized constants[44] and filled by initStrings; getDefault reads its item
     * name suffixes and title from here, onKill its title prefix, the constructor its first
     * argument and bootstrap its spec separator.
     */
    private static String[] strings;
    /**
     * Small integers used as array indices, array sizes, slot numbers, amounts and cipher modes
     * across the class; the readable ones are constants[1] = 2, constants[2] = 1 and constants[4]
     * = 3, from the lengths of two-, one- and three-space strings. The static initializer fills it
     * first because every other table depends on it.
     */
    private static int[] constants;

    /**
     * Creates a fresh inventory with no holder, size constants[3] and title strings[constants[2]],
     * fills nine slots and returns it. Seven slots get an ItemBuilder item whose display name is
     * the getName result for the player's BukkitAPIPlayer followed by a fixed suffix from strings;
     * the other two get the items returned by shopBlockItem and gadgetItem for this player. Each
     * slot write goes through its own setItem wrapper, so each links separately on its first call.
     */
    @Override
    public Inventory getDefault(BuildFFAPlayer apiPlayer) {
        // The null holder is passed through to the linked target unchanged; the size and title
        // come from the tables, which the static initializer has filled before any instance
        // exists.
        Inventory inventory = BowKit.createInventory(null, BowKit.constants[3], BowKit.strings[BowKit.constants[2]]);
        // Slot constants[0]: the name is built name-first by append2 and then append, then
        // applyFlags, then addEnchantment with the getEnchantment result at level constants[2],
        // which is 1, then build. Nested calls run innermost first, so the StringBuilder is
        // complete before setName receives its string.
        BowKit.setItem(inventory, BowKit.constants[0],
                BowKit.build(BowKit.addEnchantment(BowKit.applyFlags(BowKit.setName(new ItemBuilder(BowKit.getXMaterial()), BowKit.builderToString(BowKit.append(BowKit.append2(new StringBuilder(), BowKit.getName(BowKit.getApiPlayer(apiPlayer))), BowKit.strings[BowKit.constants[1]])))), BowKit.getEnchantment(), BowKit.constants[2])));
        // Slot constants[2], which is 1: the same naming pattern with suffix
        // strings[constants[4]], followed by applyFlags2 and build2 but no enchantment.
        BowKit.setItem2(inventory, BowKit.constants[2],
                BowKit.build2(BowKit.applyFlags2(BowKit.setName2(new ItemBuilder(BowKit.getXMaterial2()), BowKit.builderToString2(BowKit.append3(BowKit.append4(new StringBuilder(), BowKit.getName2(BowKit.getApiPlayer2(apiPlayer))), BowKit.strings[BowKit.constants[4]]))))));
        // Slot constants[1], which is 2: the item comes from shopBlockItem for the getShopBlock
        // result and this player, not from an ItemBuilder.
        BowKit.setItem3(inventory, BowKit.constants[1], BowKit.shopBlockItem(BowKit.getShopBlock(), apiPlayer));
        // Slot constants[4], which is 3: a named item whose stack amount is set to constants[6] by
        // setAmount before build3.
        BowKit.setItem4(inventory, BowKit.constants[4], BowKit.build3(BowKit.setAmount(BowKit.setName3(new ItemBuilder(BowKit.getXMaterial3()), BowKit.builderToString3(BowKit.append5(BowKit.append6(new StringBuilder(), BowKit.getName3(BowKit.getApiPlayer3(apiPlayer))), BowKit.strings[BowKit.constants[5]]))), BowKit.constants[6])));
        // Slot constants[5]: a named item with flags applied and no enchantment, built the same
        // way as slot 1.
        BowKit.setItem5(inventory, BowKit.constants[5], BowKit.build4(BowKit.applyFlags3(BowKit.setName4(new ItemBuilder(BowKit.getXMaterial4()), BowKit.builderToString4(BowKit.append7(BowKit.append8(new StringBuilder(), BowKit.getName4(BowKit.getApiPlayer4(apiPlayer))), BowKit.strings[BowKit.constants[6]]))))));
        // Slot constants[6]: a named item with no flags, enchantment or amount step between
        // setName5 and build5.
        BowKit.setItem6(inventory, BowKit.constants[6], BowKit.build5(BowKit.setName5(new ItemBuilder(BowKit.getXMaterial5()), BowKit.builderToString5(BowKit.append9(BowKit.append10(new StringBuilder(), BowKit.getName5(BowKit.getApiPlayer5(apiPlayer))), BowKit.strings[BowKit.constants[7]])))));
        // Slot constants[7]: a named item whose amount is set to constants[1], which is 2;
        // setName6 runs first and setAmount2 then receives the already named builder and the value
        // 2.
        BowKit.setItem7(inventory, BowKit.constants[7], BowKit.build6(BowKit.setAmount2(BowKit.setName6(new ItemBuilder(BowKit.getXMaterial6()), BowKit.builderToString6(BowKit.append11(BowKit.append12(new StringBuilder(), BowKit.getName6(BowKit.getApiPlayer6(apiPlayer))), BowKit.strings[BowKit.constants[8]]))), BowKit.constants[1])));
        // Slot constants[8]: the item comes from gadgetItem for the getGadget result and this
        // player.
        BowKit.setItem8(inventory, BowKit.constants[8], BowKit.gadgetItem(BowKit.getGadget(), apiPlayer));
        // Slot constants[9]: a named item with no further steps, the last of the nine writes.
        BowKit.setItem9(inventory, BowKit.constants[9], BowKit.build7(BowKit.setName7(new ItemBuilder(BowKit.getXMaterial7()), BowKit.builderToString7(BowKit.append13(BowKit.append14(new StringBuilder(), BowKit.getName7(BowKit.getApiPlayer7(apiPlayer))), BowKit.strings[BowKit.constants[9]])))));
        // The one inventory object passed to every setItem wrapper is returned, so the caller gets
        // all nine items in it.
        return inventory;
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decodeXor(String string, String key) {
        // The input is Base64 text; the decoded bytes are read back as UTF-8 before the XOR, so
        // the key is applied to characters rather than to bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] key_chars = key.toCharArray();
        // The key position starts at constants[0] and grows by one per character; taking it modulo
        // the key length makes the key repeat, so with a three-character key the fifth character,
        // at position 4, uses key character 4 % 3 = 1.
        int key_index = BowKit.constants[0];
        for (char c : string.toCharArray()) {
            // XOR is its own inverse, so running the same key over the encoded characters restores
            // them; the cast back to char keeps the low 16 bits of the int result.
            char new_c = (char) (c ^ key_chars[key_index % key_chars.length]);
            sb.append(new_c);
            ++key_index;
        }
        return String.valueOf(sb);
    }

    /**
     * Fills the 45-entry int table; it must run before initStrings and initSpecsAndClasses, which
     * use these values both as indices and as array sizes. Each entry is a constant expression of
     * arithmetic, XOR and string lengths, evaluated once when the class is initialized.
     */
    private static void initConstants() {
        BowKit.constants = new int[45];
        // Entry 0 serves as the first index in arrays, as the starting key position in decodeXor
        // and, compared with zero, as the flag the constructor passes to the Kit superclass.
        BowKit.constants[0] = (148 + 11 - 99 + 183 ^ 35 + 110 - 105 + 128) & (0x8e ^ 0x84 ^ (0x3d ^ 0x6c) ^ -" ".length())
                & ((0x67 ^ 0xd ^ (0x20 ^ 0x45)) & (63 + 67 - 90 + 116 ^ 42 + 136 - 33 + 2 ^ -" ".length())
                ^ -" ".length());
        // Entries 1, 2 and 4 come from string lengths: two spaces gives 2, one space gives 1 and,
        // below, three spaces gives 3; these values recur as parameter positions and array lengths
        // in the MethodType factories.
        BowKit.constants[1] = "  ".length();
        BowKit.constants[2] = " ".length();
        BowKit.constants[3] = 0x33 ^ 0x3a;
        BowKit.constants[4] = "   ".length();
        BowKit.constants[5] = 0x28 ^ 0x2c;
        BowKit.constants[6] = 8 ^ 0xd;
        BowKit.constants[7] = 0xe9 ^ 0x9e ^ (0x37 ^ 0x46);
        BowKit.constants[8] = 0x57 ^ 0x23 ^ (0x3f ^ 0x4c);
        BowKit.constants[9] = 6 ^ 0xe;
        BowKit.constants[10] = 41 + 20 - -81 + 12 ^ 3 + 109 - 103 + 135;
        BowKit.constants[11] = 0x1f ^ 0x6e ^ (0x4a ^ 0x1a);
        BowKit.constants[12] = 0x50 ^ 0x4a;
        BowKit.constants[13] = 0x12 ^ 0x54 ^ (0xfc ^ 0xb1);
        BowKit.constants[14] = 0x9d ^ 0x8c;
        BowKit.constants[15] = 0x14 ^ 0x18;
        BowKit.constants[16] = 0x1b ^ 0x6b ^ (0x59 ^ 0x3a);
        BowKit.constants[17] = 59 + 56 - -10 + 54 ^ 57 + 127 - 179 + 185;
        BowKit.constants[18] = 0x20 ^ 0x2e;
        BowKit.constants[19] = 0x7b ^ 0x3e ^ (0xf1 ^ 0xac);
        BowKit.constants[20] = 0x99 ^ 0x96;
        BowKit.constants[21] = 0xb0 ^ 0xac;
        BowKit.constants[22] = 0xb5 ^ 0xbd ^ (0x1f ^ 7);
        BowKit.constants[23] = 41 + 113 - 27 + 4 ^ 66 + 113 - 55 + 26;
        BowKit.constants[24] = 7 ^ 0x5f ^ (0x43 ^ 9);
        BowKit.constants[25] = 0x36 ^ 0x22;
        BowKit.constants[26] = 3 ^ 0x15;
        BowKit.constants[27] = 0x3b ^ 0x22;
        BowKit.constants[28] = 0xc ^ 0x1b;
        BowKit.constants[29] = 0x5b ^ 0x40;
        BowKit.constants[30] = 0xc5 ^ 0x9c ^ (0x35 ^ 0x71);
        BowKit.constants[31] = 0x57 ^ 0x49;
        BowKit.constants[32] = 20 + 49 - 44 + 126 ^ 105 + 129 - 105 + 7;
        BowKit.constants[33] = 0xb7 ^ 0x97;
        BowKit.constants[34] = 0x42 ^ 0x64 ^ (0x15 ^ 0x11);
        BowKit.constants[35] = "  ".length() ^ (7 ^ 0x26);
        BowKit.constants[36] = 0x91 ^ 0xb5;
        BowKit.constants[37] = 0x78 ^ 0x5d;
        BowKit.constants[38] = 29 + 75 - -48 + 12 ^ 118 + 28 - 111 + 95;
        BowKit.constants[39] = 0x54 ^ 0x45 ^ (0x4b ^ 0x7d);
        BowKit.constants[40] = 132 + 15 - 39 + 54 ^ 110 + 42 - 48 + 34;
        BowKit.constants[41] = 0x5a ^ 0x73;
        // Operator precedence decides this value: & binds tighter than ^, so the masked pair is
        // computed first and then XORed with the two leading terms.
        BowKit.constants[42] = 0x66 ^ 0x4c ^ (0x65 ^ 0x41) & ~(0x91 ^ 0xb5);
        BowKit.constants[43] = 0xfa ^ 0x80 ^ (0x49 ^ 0x18);
        BowKit.constants[44] = 0x8f ^ 0xa3;
    }

    // Resolves an encoded member reference (class, name, descriptor or field type index, kind) into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String args, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any failure while resolving, such as a bad index, a missing class or member, or a bad
        // descriptor, is printed and turned into a null return; Linkage.callSite then rejects null
        // as not a CallSite and raises BootstrapMethodError, which the calling wrapper stores in
        // its cell.
        try {
            // The name argument is parsed as a decimal index into bootstrapSpecs, and the chosen
            // spec is split on strings[constants[10]], which String.split treats as a regular
            // expression.
            final String[] split = BowKit.bootstrapSpecs[Integer.parseInt(args)].split(BowKit.strings[BowKit.constants[10]]);
            // Class.forName with one argument uses the class loader of BowKit, so the named class
            // must be visible from it.
            final Class<?> cls = Class.forName(split[BowKit.constants[0]]);
            final String name = split[BowKit.constants[2]];
            MethodHandle mh = null;
            // The member kind is encoded in the length of the fourth field, not its content:
            // lengths up to constants[1], which is 2, mean a method, and longer lengths mean a
            // field.
            final int invokeType = split[BowKit.constants[4]].length();
            if (invokeType <= BowKit.constants[1]) {
                // For methods the third field is a JVM method descriptor, resolved against
                // BowKit's class loader.
                final MethodType mt = MethodType.fromMethodDescriptorString(split[BowKit.constants[1]], BowKit.class.getClassLoader());
                // Length exactly 2 selects a virtual lookup, whose handle takes the receiver as
                // its first parameter; shorter lengths select a static lookup, whose handle type
                // is the descriptor as written.
                if (invokeType == BowKit.constants[1]) {
                    mh = lookup.findVirtual(cls, name, mt);
                } else {
                    mh = lookup.findStatic(cls, name, mt);
                }
            } else {
                // For fields the third field is instead a decimal index into classes that gives
                // the field's type.
                final Class<?> fieldType = BowKit.classes[Integer.parseInt(split[BowKit.constants[1]])];
                // Length 3 gives an instance getter, constants[5] a static getter, constants[6] an
                // instance setter, and any other longer length a static setter.
                if (invokeType == BowKit.constants[4]) {
                    mh = lookup.findGetter(cls, name, fieldType);
                } else if (invokeType == BowKit.constants[5]) {
                    mh = lookup.findStaticGetter(cls, name, fieldType);
                } else if (invokeType == BowKit.constants[6]) {
                    mh = lookup.findSetter(cls, name, fieldType);
                } else {
                    mh = lookup.findStaticSetter(cls, name, fieldType);
                }
            }
            // A ConstantCallSite fixes its target permanently, so a cell is resolved once;
            // Linkage.callSite then requires the target's type to equal the wrapper's requested
            // type exactly, including the receiver for virtual members and getters.
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts Base64 input with DES: the key string is hashed with MessageDigest, the digest is
     * cut to constants[9] bytes to form the key, and the transformation name DES alone leaves mode
     * and padding to the provider's defaults. The DES cipher accepts only an 8-byte key, so this
     * length decides whether init succeeds. On any failure it prints the stack trace and returns
     * null, which leaves a null entry in strings.
     */
    private static String decryptDes(final String strToDecrypt, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), BowKit.constants[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[1] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(BowKit.constants[1], secretKey);
            // The decrypted bytes are read as UTF-8; byte sequences that are not valid UTF-8
            // become replacement characters rather than an exception.
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, except that the whole digest becomes the key and the key algorithm
     * and cipher transformation come from the strings in the calls below; on any failure it prints
     * the stack trace and returns null.
     */
    private static String decryptRaw(final String strToDecrypt, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // Mode 2 again, which is decryption.
            cipher.init(BowKit.constants[1], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens an inventory through the BukkitInventoryProvider of the player's BukkitAPIPlayer,
     * titled strings[constants[3]] followed by getKitName(this), showing getInventory(this,
     * player). The callback given to openInventory receives an Inventory; it returns early when
     * isBlocked is true or isEnabled is false, and otherwise calls fillInventory with the player's
     * BukkitAPIPlayer, the getXMaterial8 result and that inventory. When the callback runs is
     * decided by openInventory's target.
     */
    @Override
    public void onKill(final BuildFFAPlayer apiPlayer) {
        openInventory(getInventoryProvider(getApiPlayer8(apiPlayer)), builderToString8(append15(append16(new StringBuilder(), BowKit.strings[BowKit.constants[3]]), getKitName(this))), getInventory(this, apiPlayer), inv -> {
            // The blocked check comes first, so a blocked player is not filled even when isEnabled
            // would be true.
            if (isBlocked(apiPlayer)) {
                return;
            }
            if (isEnabled(apiPlayer)) {
                // The lambda captures apiPlayer, so each onKill call makes a callback bound to
                // that player, and the BukkitAPIPlayer is looked up again through getApiPlayer9 at
                // the time the callback runs.
                fillInventory(getApiPlayer9(apiPlayer), getXMaterial8(), inv);
            } else {
                return;
            }
        });
    }

    /**
     * The superclass receives strings[constants[0]], the boolean constants[0] != 0, an ItemStack
     * of the getMaterial result, and a two-element array of the getVersion and getVersion2
     * results. Class initialization finishes before any constructor runs, so these tables are
     * already filled; getMaterial and both getVersion wrappers link on the first construction.
     */
    public BowKit() {
        super(BowKit.strings[BowKit.constants[0]], BowKit.constants[0] != 0, new ItemStack(getMaterial()), new MinecraftVersion[] { getVersion(), getVersion2() });
    }

    /**
     * Fills strings, sized constants[44], giving each slot the result of one of the three
     * decoders; slots are not filled in index order, so a slot's meaning is fixed only by the
     * index expression used to read it. decryptDes and decryptRaw return null on failure, while
     * decodeXor does not catch, so its exceptions abort class initialization.
     */
    private static void initStrings() {
        BowKit.strings = new String[BowKit.constants[44]];
        BowKit.strings[BowKit.constants[0]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[2]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[1]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[4]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[5]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[6]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[7]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[8]] = decryptRaw("", "");
        // This slot is the first one decoded with decodeXor, which reads constants[0];
        // initConstants has already run, so that value is in place.
        BowKit.strings[BowKit.constants[9]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[3]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[10]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[13]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[15]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[17]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[18]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[20]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[22]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[14]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[24]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[16]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[25]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[23]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[26]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[28]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[19]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[27]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[12]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[29]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[21]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[30]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[31]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[32]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[33]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[11]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[34]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[35]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[36]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[37]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[38]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[39]] = decryptDes("", "");
        BowKit.strings[BowKit.constants[40]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[41]] = decodeXor("", "");
        BowKit.strings[BowKit.constants[42]] = decryptRaw("", "");
        BowKit.strings[BowKit.constants[43]] = decryptDes("", "");
    }

    /**
     * Cell 0: calls the linked target with the exact type (InventoryHolder, int, String) returning
     * Inventory. On the first call it links: bootstrapHandle supplies the bootstrap method,
     * Linkage.callSite invokes it with this class's lookup, a name and the type from
     * createInventoryType, and Linkage.store records the CallSite. A LinkageError during linking
     * is stored in the same cell instead, so every later call rethrows it without trying again.
     * All other wrappers below follow this pattern with their own cell and type.
     */
    private static Inventory createInventory(final InventoryHolder inventoryHolder, final int n, final String s) {
        // A null cell means not yet linked; concurrent first calls may both link, but store keeps
        // only the first result and every caller uses that one.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.store(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", createInventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static argument types and the cast return type here to
            // match the call site type exactly, which is why the cast to Inventory is written out;
            // changing a declared parameter type would raise WrongMethodTypeException at run time.
            return (Inventory)((CallSite)linkage.get()).getTarget().invokeExact(inventoryHolder, n, s);
        } catch (Throwable t) {
            // Any throwable from the target, checked ones included, leaves through rethrow
            // unchanged; the throw keyword only tells the compiler that the method ends here.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Returns a handle to a static method of BowKit with the bootstrap signature from
     * bootstrapType, cached in cell 1. Every other wrapper calls this while linking, so a failure
     * here is stored once and rethrown to each of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.store(1, MethodHandles.lookup().findStatic(BowKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are converted into the matching LinkageError subtype
                // so that the cell can hold them next to genuine linkage errors.
                linkage = Linkage.store(1, null, Linkage.toLinkageError(ex));
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    /**
     * A three-element array, since constants[4] is 3, holding Lookup, String and MethodType in the
     * order bootstrap declares its parameters, with CallSite as the return type.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] array = new Class[BowKit.constants[4]];
        array[BowKit.constants[0]] = MethodHandles.Lookup.class;
        array[BowKit.constants[2]] = String.class;
        array[BowKit.constants[1]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * Type for cell 0: InventoryHolder, int and String returning Inventory; the resolved target
     * must have exactly this type, or linking fails with WrongMethodTypeException wrapped in
     * BootstrapMethodError.
     */
    private static MethodType createInventoryType() {
        final Class<?>[] array = new Class[BowKit.constants[4]];
        array[BowKit.constants[0]] = InventoryHolder.class;
        array[BowKit.constants[2]] = Integer.TYPE;
        array[BowKit.constants[1]] = String.class;
        return MethodType.methodType(Inventory.class, array);
    }

    /**
     * Cell 2: writes an ItemStack into a numbered slot of an Inventory through the linked target.
     * setItem2 to setItem9 use the same type from setItemType but own separate cells, so each
     * resolves its own spec.
     */
    private static void setItem(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.store(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(2, null, linkageError);
            }
        }
        // A void target is called with invokeExact as a plain statement with no cast, which
        // matches the void return in setItemType.
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Inventory, int and ItemStack returning void, shared by all nine setItem wrappers.
     */
    private static MethodType setItemType() {
        final Class<?>[] array = new Class[BowKit.constants[4]];
        array[BowKit.constants[0]] = Inventory.class;
        array[BowKit.constants[2]] = Integer.TYPE;
        array[BowKit.constants[1]] = ItemStack.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 3: turns the first slot's ItemBuilder into an ItemStack; build2 to build7 reuse
     * buildType from cells of their own.
     */
    private static ItemStack build(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.store(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(3, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One parameter, ItemBuilder, returning ItemStack; the array length constants[2] is 1.
     */
    private static MethodType buildType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = ItemBuilder.class;
        return MethodType.methodType(ItemStack.class, array);
    }

    /**
     * Cell 4: takes a builder, an Enchantment and an int level and returns an ItemBuilder that
     * getDefault passes on to build; called once, for the first slot, with level 1.
     */
    private static ItemBuilder addEnchantment(final ItemBuilder itemBuilder, final Enchantment enchantment, final int n) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.store(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", addEnchantmentType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(4, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, enchantment, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * ItemBuilder, Enchantment and int returning ItemBuilder; int is the primitive Integer.TYPE,
     * so under invokeExact the caller must pass an int, not an Integer.
     */
    private static MethodType addEnchantmentType() {
        final Class<?>[] array = new Class[BowKit.constants[4]];
        array[BowKit.constants[0]] = ItemBuilder.class;
        array[BowKit.constants[2]] = Enchantment.class;
        array[BowKit.constants[1]] = Integer.TYPE;
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * Cell 5: a one-argument ItemBuilder to ItemBuilder step between setName and addEnchantment;
     * applyFlags2 and applyFlags3 share this type from cells 16 and 39.
     */
    private static ItemBuilder applyFlags(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.store(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", applyFlagsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(5, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One ItemBuilder parameter returning ItemBuilder, shared by the three applyFlags wrappers.
     */
    private static MethodType applyFlagsType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = ItemBuilder.class;
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * Cell 6: passes a builder and a String and gets a builder back, which lets getDefault wrap
     * the next step around this call.
     */
    private static ItemBuilder setName(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.store(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(6, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * ItemBuilder and String returning ItemBuilder, in an array of length constants[1], which is
     * 2; shared by setName through setName7.
     */
    private static MethodType setNameType() {
        final Class<?>[] array = new Class[BowKit.constants[1]];
        array[BowKit.constants[0]] = ItemBuilder.class;
        array[BowKit.constants[2]] = String.class;
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * Cell 7: a call with no arguments returning an XMaterial, used as the material of the first
     * slot's ItemBuilder; getXMaterial2 to getXMaterial8 do the same from their own cells, so each
     * use may resolve a different spec.
     */
    private static XMaterial getXMaterial() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.store(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(7, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * The XMaterial wrappers invoke with no arguments, so this type must describe no parameters
     * for invokeExact and the type check in Linkage.callSite to succeed.
     */
    private static MethodType xMaterialType() {
        return MethodType.methodType(XMaterial.class, new Class[BowKit.constants[0]]);
    }

    /**
     * Cell 8: StringBuilder to String, the last step of building the first slot's display name
     * before setName.
     */
    private static String builderToString(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.store(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One StringBuilder parameter returning String, shared by the eight builderToString wrappers.
     */
    private static MethodType builderToStringType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = StringBuilder.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 9: StringBuilder and String to StringBuilder; in getDefault it adds the fixed suffix
     * after append2 has added the name.
     */
    private static StringBuilder append(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.store(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(9, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * StringBuilder and String returning StringBuilder, shared by append through append16; the
     * two-element array has StringBuilder first and String second.
     */
    private static MethodType appendType() {
        final Class<?>[] array = new Class[BowKit.constants[1]];
        array[BowKit.constants[0]] = StringBuilder.class;
        array[BowKit.constants[2]] = String.class;
        return MethodType.methodType(StringBuilder.class, array);
    }

    /**
     * Cell 10: same type as append; it runs first, on the empty StringBuilder, with the getName
     * result.
     */
    private static StringBuilder append2(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(10, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 11: BukkitAPIPlayer to String; its result starts the first slot's display name.
     */
    private static String getName(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One BukkitAPIPlayer parameter returning String, shared by the seven getName wrappers.
     */
    private static MethodType nameType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = BukkitAPIPlayer.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 12: BuildFFAPlayer to BukkitAPIPlayer, supplying the argument for getName;
     * getApiPlayer2 to getApiPlayer9 reuse apiPlayerType from cells of their own.
     */
    private static BukkitAPIPlayer getApiPlayer(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.store(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(12, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One BuildFFAPlayer parameter returning BukkitAPIPlayer, shared by the nine getApiPlayer
     * wrappers.
     */
    private static MethodType apiPlayerType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = BuildFFAPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, array);
    }

    /**
     * Cell 13: a call with no arguments returning the Enchantment passed to addEnchantment.
     */
    private static Enchantment getEnchantment() {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.store(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(13, null, linkageError);
            }
        }
        try {
            return (Enchantment)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Built like xMaterialType, with Enchantment as the return type and no parameters.
     */
    private static MethodType enchantmentType() {
        return MethodType.methodType(Enchantment.class, new Class[BowKit.constants[0]]);
    }

    /**
     * Cell 14: slot write for the second item, the named item with flags.
     */
    private static void setItem2(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.store(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(14, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 15: builds the second slot's ItemStack from the builder that applyFlags2 returned.
     */
    private static ItemStack build2(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.store(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(15, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 16: the flag step for the second slot, applied after setName2.
     */
    private static ItemBuilder applyFlags2(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.store(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", applyFlagsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(16, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 17: sets the second slot's display name from builderToString2.
     */
    private static ItemBuilder setName2(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.store(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(17, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 18: material for the second slot's ItemBuilder.
     */
    private static XMaterial getXMaterial2() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.store(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(18, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 19: finishes the second slot's name string.
     */
    private static String builderToString2(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.store(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 20: adds the suffix strings[constants[4]] after the name added by append4.
     */
    private static StringBuilder append3(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.store(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(20, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 21: adds the getName2 result to the empty StringBuilder first.
     */
    private static StringBuilder append4(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.store(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(21, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 22: name source for the second slot, from the BukkitAPIPlayer that getApiPlayer2
     * returned.
     */
    private static String getName2(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.store(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(22, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 23: BukkitAPIPlayer for the second slot's name.
     */
    private static BukkitAPIPlayer getApiPlayer2(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.store(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(23, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 24: slot write for the shopBlockItem result.
     */
    private static void setItem3(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.store(24, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(24, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 25: ShopBlock and BuildFFAPlayer to ItemStack; getDefault passes its own player
     * argument through unchanged.
     */
    private static ItemStack shopBlockItem(final ShopBlock shopBlock, final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.store(25, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", shopBlockItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(25, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(shopBlock, buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * ShopBlock then BuildFFAPlayer, returning ItemStack, in a two-element array.
     */
    private static MethodType shopBlockItemType() {
        final Class<?>[] array = new Class[BowKit.constants[1]];
        array[BowKit.constants[0]] = ShopBlock.class;
        array[BowKit.constants[2]] = BuildFFAPlayer.class;
        return MethodType.methodType(ItemStack.class, array);
    }

    /**
     * Cell 26: a call with no arguments returning the ShopBlock handed to shopBlockItem.
     */
    private static ShopBlock getShopBlock() {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.store(26, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", shopBlockType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(26, null, linkageError);
            }
        }
        try {
            return (ShopBlock)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * No parameters, ShopBlock returned.
     */
    private static MethodType shopBlockType() {
        return MethodType.methodType(ShopBlock.class, new Class[BowKit.constants[0]]);
    }

    /**
     * Cell 27: slot write for the item whose amount is set by setAmount.
     */
    private static void setItem4(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.store(27, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(27, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 28: builds the ItemStack after setAmount.
     */
    private static ItemStack build3(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.store(28, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(28, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 29: builder and primitive int amount to builder; getDefault passes constants[6] here.
     */
    private static ItemBuilder setAmount(final ItemBuilder itemBuilder, final int n) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.store(29, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(29, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * ItemBuilder and int returning ItemBuilder, shared by setAmount and setAmount2.
     */
    private static MethodType setAmountType() {
        final Class<?>[] array = new Class[BowKit.constants[1]];
        array[BowKit.constants[0]] = ItemBuilder.class;
        array[BowKit.constants[2]] = Integer.TYPE;
        return MethodType.methodType(ItemBuilder.class, array);
    }

    /**
     * Cell 30: names the builder before the amount is set.
     */
    private static ItemBuilder setName3(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.store(30, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(30, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 31: material for the slot constants[4] item.
     */
    private static XMaterial getXMaterial3() {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.store(31, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(31, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 32: finishes that item's name string.
     */
    private static String builderToString3(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.store(32, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(32, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 33: adds the suffix strings[constants[5]].
     */
    private static StringBuilder append5(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.store(33, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(33, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 34: adds the getName3 result first.
     */
    private static StringBuilder append6(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.store(34, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(34, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 35: name source for the slot constants[4] item.
     */
    private static String getName3(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.store(35, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(35, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 36: BukkitAPIPlayer for that name.
     */
    private static BukkitAPIPlayer getApiPlayer3(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.store(36, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(36, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 37: slot write for the flagged item in slot constants[5].
     */
    private static void setItem5(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.store(37, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(37, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 38: builds that item after applyFlags3.
     */
    private static ItemStack build4(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.store(38, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(38, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 39: the third flag step, applied after setName4.
     */
    private static ItemBuilder applyFlags3(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.store(39, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", applyFlagsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(39, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 40: names the slot constants[5] item.
     */
    private static ItemBuilder setName4(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.store(40, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(40, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 41: material for the slot constants[5] item.
     */
    private static XMaterial getXMaterial4() {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.store(41, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(41, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 42: finishes that item's name string.
     */
    private static String builderToString4(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.store(42, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(42, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 43: adds the suffix strings[constants[6]].
     */
    private static StringBuilder append7(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.store(43, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(43, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 44: adds the getName4 result first.
     */
    private static StringBuilder append8(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.store(44, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(44, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 45: name source for the slot constants[5] item.
     */
    private static String getName4(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.store(45, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(45, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 46: BukkitAPIPlayer for that name.
     */
    private static BukkitAPIPlayer getApiPlayer4(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.store(46, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(46, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 47: slot write for the plain named item in slot constants[6].
     */
    private static void setItem6(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.store(47, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(47, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 48: builds that item directly after setName5.
     */
    private static ItemStack build5(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.store(48, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(48, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 49: names the slot constants[6] item.
     */
    private static ItemBuilder setName5(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.store(49, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(49, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 50: material for the slot constants[6] item.
     */
    private static XMaterial getXMaterial5() {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.store(50, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(50, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 51: finishes that item's name string.
     */
    private static String builderToString5(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.store(51, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(51, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 52: adds the suffix strings[constants[7]].
     */
    private static StringBuilder append9(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.store(52, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(52, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 53: adds the getName5 result first.
     */
    private static StringBuilder append10(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.store(53, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(53, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 54: name source for the slot constants[6] item.
     */
    private static String getName5(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.store(54, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(54, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 55: BukkitAPIPlayer for that name.
     */
    private static BukkitAPIPlayer getApiPlayer5(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.store(55, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(55, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 56: slot write for the item given amount 2.
     */
    private static void setItem7(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.store(56, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(56, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 57: builds that item after setAmount2.
     */
    private static ItemStack build6(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.store(57, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(57, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 58: sets amount constants[1], which is 2, on the named builder.
     */
    private static ItemBuilder setAmount2(final ItemBuilder itemBuilder, final int n) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.store(58, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(58, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, n);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 59: names the slot constants[7] item before its amount is set.
     */
    private static ItemBuilder setName6(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.store(59, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(59, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 60: material for the slot constants[7] item.
     */
    private static XMaterial getXMaterial6() {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.store(60, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(60, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 61: finishes that item's name string.
     */
    private static String builderToString6(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.store(61, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(61, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 62: adds the suffix strings[constants[8]].
     */
    private static StringBuilder append11(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.store(62, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(62, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 63: adds the getName6 result first.
     */
    private static StringBuilder append12(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.store(63, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(63, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 64: name source for the slot constants[7] item.
     */
    private static String getName6(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.store(64, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(64, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 65: BukkitAPIPlayer for that name.
     */
    private static BukkitAPIPlayer getApiPlayer6(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.store(65, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(65, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 66: slot write for the gadgetItem result.
     */
    private static void setItem8(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.store(66, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(66, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 67: Gadget and BuildFFAPlayer to ItemStack; the player from getDefault is passed
     * through unchanged.
     */
    private static ItemStack gadgetItem(final Gadget gadget, final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.store(67, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", gadgetItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(67, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(gadget, buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Gadget then BuildFFAPlayer, returning ItemStack, in a two-element array.
     */
    private static MethodType gadgetItemType() {
        final Class<?>[] array = new Class[BowKit.constants[1]];
        array[BowKit.constants[0]] = Gadget.class;
        array[BowKit.constants[2]] = BuildFFAPlayer.class;
        return MethodType.methodType(ItemStack.class, array);
    }

    /**
     * Cell 68: a call with no arguments returning the Gadget handed to gadgetItem.
     */
    private static Gadget getGadget() {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.store(68, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", gadgetType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(68, null, linkageError);
            }
        }
        try {
            return (Gadget)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * No parameters, Gadget returned.
     */
    private static MethodType gadgetType() {
        return MethodType.methodType(Gadget.class, new Class[BowKit.constants[0]]);
    }

    /**
     * Cell 69: slot write for the last named item, in slot constants[9].
     */
    private static void setItem9(final Inventory inventory, final int n, final ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.store(69, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(69, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(inventory, n, itemStack);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 70: builds that item directly after setName7.
     */
    private static ItemStack build7(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.store(70, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(70, null, linkageError);
            }
        }
        try {
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 71: names the slot constants[9] item.
     */
    private static ItemBuilder setName7(final ItemBuilder itemBuilder, final String s) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.store(71, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", setNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(71, null, linkageError);
            }
        }
        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 72: material for the slot constants[9] item.
     */
    private static XMaterial getXMaterial7() {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.store(72, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(72, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 73: finishes that item's name string.
     */
    private static String builderToString7(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.store(73, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(73, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 74: adds the suffix strings[constants[9]].
     */
    private static StringBuilder append13(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                linkage = Linkage.store(74, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(74, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 75: adds the getName7 result first.
     */
    private static StringBuilder append14(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null) {
            try {
                linkage = Linkage.store(75, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(75, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 76: name source for the slot constants[9] item.
     */
    private static String getName7(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null) {
            try {
                linkage = Linkage.store(76, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", nameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(76, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 77: BukkitAPIPlayer for that name.
     */
    private static BukkitAPIPlayer getApiPlayer7(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null) {
            try {
                linkage = Linkage.store(77, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(77, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 78: passes provider, title, inventory and callback to the linked target; the declared
     * parameter is Consumer<Inventory>, which erases to Consumer and so matches the raw Consumer
     * class in openInventoryType under invokeExact.
     */
    private static void openInventory(final BukkitInventoryProvider bukkitInventoryProvider, final String s, final Inventory inventory, final Consumer<Inventory> consumer) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null) {
            try {
                linkage = Linkage.store(78, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", openInventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(78, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitInventoryProvider, s, inventory, consumer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Four parameters, since the array length is constants[5]: provider, title String, Inventory
     * and Consumer, in that order, returning void.
     */
    private static MethodType openInventoryType() {
        final Class<?>[] array = new Class[BowKit.constants[5]];
        array[BowKit.constants[0]] = BukkitInventoryProvider.class;
        array[BowKit.constants[2]] = String.class;
        array[BowKit.constants[1]] = Inventory.class;
        array[BowKit.constants[4]] = Consumer.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 79: BukkitAPIPlayer to the BukkitInventoryProvider that onKill opens the inventory
     * through.
     */
    private static BukkitInventoryProvider getInventoryProvider(final BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null) {
            try {
                linkage = Linkage.store(79, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", inventoryProviderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(79, null, linkageError);
            }
        }
        try {
            return (BukkitInventoryProvider)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One BukkitAPIPlayer parameter returning BukkitInventoryProvider.
     */
    private static MethodType inventoryProviderType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = BukkitAPIPlayer.class;
        return MethodType.methodType(BukkitInventoryProvider.class, array);
    }

    /**
     * Cell 80: BukkitAPIPlayer used to reach the provider in onKill.
     */
    private static BukkitAPIPlayer getApiPlayer8(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null) {
            try {
                linkage = Linkage.store(80, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(80, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 81: finishes onKill's title string.
     */
    private static String builderToString8(final StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null) {
            try {
                linkage = Linkage.store(81, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(81, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 82: adds the getKitName result after the prefix.
     */
    private static StringBuilder append15(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null) {
            try {
                linkage = Linkage.store(82, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(82, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 83: adds the prefix strings[constants[3]] to the empty StringBuilder first.
     */
    private static StringBuilder append16(final StringBuilder sb, final String s) {
        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null) {
            try {
                linkage = Linkage.store(83, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(83, null, linkageError);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(sb, s);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 84: BowKit to String; onKill passes this, so a virtual target would be called on this
     * kit instance.
     */
    private static String getKitName(final BowKit bowKit) {
        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null) {
            try {
                linkage = Linkage.store(84, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", kitNameType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(84, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(bowKit);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One BowKit parameter returning String.
     */
    private static MethodType kitNameType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = BowKit.class;
        return MethodType.methodType(String.class, array);
    }

    /**
     * Cell 85: BowKit and BuildFFAPlayer to the Inventory that onKill shows.
     */
    private static Inventory getInventory(final BowKit bowKit, final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(85);
        if (linkage == null) {
            try {
                linkage = Linkage.store(85, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(85, null, linkageError);
            }
        }
        try {
            return (Inventory)((CallSite)linkage.get()).getTarget().invokeExact(bowKit, buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Built from an array literal rather than from constants, with the same BowKit then
     * BuildFFAPlayer order the wrapper passes.
     */
    private static MethodType inventoryType() {
        return MethodType.methodType(Inventory.class, new Class[] { BowKit.class, BuildFFAPlayer.class });
    }

    /**
     * Cell 86: BuildFFAPlayer to boolean; a true result makes the onKill callback return before
     * any other check.
     */
    private static boolean isBlocked(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(86);
        if (linkage == null) {
            try {
                linkage = Linkage.store(86, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(86, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * One BuildFFAPlayer parameter with the primitive boolean return, which the (boolean) casts in
     * isBlocked and isEnabled match exactly.
     */
    private static MethodType booleanType() {
        final Class<?>[] array = new Class[BowKit.constants[2]];
        array[BowKit.constants[0]] = BuildFFAPlayer.class;
        return MethodType.methodType(Boolean.TYPE, array);
    }

    /**
     * Cell 87: BuildFFAPlayer to boolean; false makes the onKill callback return without filling.
     */
    private static boolean isEnabled(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(87);
        if (linkage == null) {
            try {
                linkage = Linkage.store(87, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(87, null, linkageError);
            }
        }
        try {
            return (boolean)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 88: passes a BukkitAPIPlayer, an XMaterial and the callback's Inventory to a void
     * target.
     */
    private static void fillInventory(final BukkitAPIPlayer bukkitAPIPlayer, final XMaterial xMaterial, final Inventory inventory) {
        Linkage linkage = Linkage.cells.get(88);
        if (linkage == null) {
            try {
                linkage = Linkage.store(88, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", fillInventoryType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(88, null, linkageError);
            }
        }
        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer, xMaterial, inventory);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * BukkitAPIPlayer, XMaterial and Inventory returning void, in a three-element array.
     */
    private static MethodType fillInventoryType() {
        final Class<?>[] array = new Class[BowKit.constants[4]];
        array[BowKit.constants[0]] = BukkitAPIPlayer.class;
        array[BowKit.constants[2]] = XMaterial.class;
        array[BowKit.constants[1]] = Inventory.class;
        return MethodType.methodType(Void.TYPE, array);
    }

    /**
     * Cell 89: BukkitAPIPlayer passed to fillInventory, looked up when the callback runs.
     */
    private static BukkitAPIPlayer getApiPlayer9(final BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(89);
        if (linkage == null) {
            try {
                linkage = Linkage.store(89, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(89, null, linkageError);
            }
        }
        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(buildFFAPlayer);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 90: XMaterial passed to fillInventory.
     */
    private static XMaterial getXMaterial8() {
        Linkage linkage = Linkage.cells.get(90);
        if (linkage == null) {
            try {
                linkage = Linkage.store(90, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", xMaterialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(90, null, linkageError);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Cell 91: a call with no arguments returning the Material of the ItemStack handed to the Kit
     * constructor.
     */
    private static Material getMaterial() {
        Linkage linkage = Linkage.cells.get(91);
        if (linkage == null) {
            try {
                linkage = Linkage.store(91, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(91, null, linkageError);
            }
        }
        try {
            return (Material)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * No parameters, Material returned.
     */
    private static MethodType materialType() {
        return MethodType.methodType(Material.class, new Class[BowKit.constants[0]]);
    }

    /**
     * Cell 92: first MinecraftVersion in the array handed to the Kit constructor.
     */
    private static MinecraftVersion getVersion() {
        Linkage linkage = Linkage.cells.get(92);
        if (linkage == null) {
            try {
                linkage = Linkage.store(92, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(92, null, linkageError);
            }
        }
        try {
            return (MinecraftVersion)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * No parameters, MinecraftVersion returned; shared by getVersion and getVersion2.
     */
    private static MethodType versionType() {
        return MethodType.methodType(MinecraftVersion.class, new Class[BowKit.constants[0]]);
    }

    /**
     * Cell 93, the last cell: second MinecraftVersion in the constructor's array.
     */
    private static MinecraftVersion getVersion2() {
        Linkage linkage = Linkage.cells.get(93);
        if (linkage == null) {
            try {
                linkage = Linkage.store(93, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.store(93, null, linkageError);
            }
        }
        try {
            return (MinecraftVersion)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    static {
        // Order matters: initStrings uses constants for its size and indices and decodeXor reads
        // constants[0], and initSpecsAndClasses copies from strings. An exception escaping here
        // fails class initialization, and later uses of BowKit then raise NoClassDefFoundError.
        initConstants();
        initStrings();
        initSpecsAndClasses();
    }

    /**
     * Copies selected strings entries into bootstrapSpecs, sized constants[11], so a spec's index
     * differs from the strings slot it came from, and then builds the classes table for field
     * types. A wrapper can link only if the spec it resolves is present here.
     */
    private static void initSpecsAndClasses() {
        BowKit.bootstrapSpecs = new String[BowKit.constants[11]];
        BowKit.bootstrapSpecs[BowKit.constants[12]] = BowKit.strings[BowKit.constants[13]];
        BowKit.bootstrapSpecs[BowKit.constants[14]] = BowKit.strings[BowKit.constants[15]];
        BowKit.bootstrapSpecs[BowKit.constants[16]] = BowKit.strings[BowKit.constants[17]];
        BowKit.bootstrapSpecs[BowKit.constants[13]] = BowKit.strings[BowKit.constants[18]];
        BowKit.bootstrapSpecs[BowKit.constants[19]] = BowKit.strings[BowKit.constants[20]];
        BowKit.bootstrapSpecs[BowKit.constants[21]] = BowKit.strings[BowKit.constants[22]];
        BowKit.bootstrapSpecs[BowKit.constants[10]] = BowKit.strings[BowKit.constants[14]];
        BowKit.bootstrapSpecs[BowKit.constants[23]] = BowKit.strings[BowKit.constants[24]];
        BowKit.bootstrapSpecs[BowKit.constants[15]] = BowKit.strings[BowKit.constants[16]];
        BowKit.bootstrapSpecs[BowKit.constants[3]] = BowKit.strings[BowKit.constants[25]];
        BowKit.bootstrapSpecs[BowKit.constants[8]] = BowKit.strings[BowKit.constants[23]];
        BowKit.bootstrapSpecs[BowKit.constants[6]] = BowKit.strings[BowKit.constants[26]];
        BowKit.bootstrapSpecs[BowKit.constants[27]] = BowKit.strings[BowKit.constants[28]];
        BowKit.bootstrapSpecs[BowKit.constants[28]] = BowKit.strings[BowKit.constants[19]];
        BowKit.bootstrapSpecs[BowKit.constants[1]] = BowKit.strings[BowKit.constants[27]];
        BowKit.bootstrapSpecs[BowKit.constants[17]] = BowKit.strings[BowKit.constants[12]];
        BowKit.bootstrapSpecs[BowKit.constants[29]] = BowKit.strings[BowKit.constants[29]];
        BowKit.bootstrapSpecs[BowKit.constants[18]] = BowKit.strings[BowKit.constants[21]];
        BowKit.bootstrapSpecs[BowKit.constants[30]] = BowKit.strings[BowKit.constants[30]];
        BowKit.bootstrapSpecs[BowKit.constants[7]] = BowKit.strings[BowKit.constants[31]];
        BowKit.bootstrapSpecs[BowKit.constants[32]] = BowKit.strings[BowKit.constants[32]];
        BowKit.bootstrapSpecs[BowKit.constants[2]] = BowKit.strings[BowKit.constants[33]];
        BowKit.bootstrapSpecs[BowKit.constants[9]] = BowKit.strings[BowKit.constants[11]];
        BowKit.bootstrapSpecs[BowKit.constants[33]] = BowKit.strings[BowKit.constants[34]];
        BowKit.bootstrapSpecs[BowKit.constants[25]] = BowKit.strings[BowKit.constants[35]];
        BowKit.bootstrapSpecs[BowKit.constants[0]] = BowKit.strings[BowKit.constants[36]];
        BowKit.bootstrapSpecs[BowKit.constants[22]] = BowKit.strings[BowKit.constants[37]];
        BowKit.bootstrapSpecs[BowKit.constants[5]] = BowKit.strings[BowKit.constants[38]];
        BowKit.bootstrapSpecs[BowKit.constants[20]] = BowKit.strings[BowKit.constants[39]];
        BowKit.bootstrapSpecs[BowKit.constants[4]] = BowKit.strings[BowKit.constants[40]];
        BowKit.bootstrapSpecs[BowKit.constants[26]] = BowKit.strings[BowKit.constants[41]];
        BowKit.bootstrapSpecs[BowKit.constants[31]] = BowKit.strings[BowKit.constants[42]];
        BowKit.bootstrapSpecs[BowKit.constants[24]] = BowKit.strings[BowKit.constants[43]];
        // classes is sized constants[5]; bootstrap's field branch indexes it with the number in a
        // spec's third field, so that number must name one of the slots filled below.
        BowKit.classes = new Class[BowKit.constants[5]];
        BowKit.classes[BowKit.constants[4]] = Enchantment.class;
        BowKit.classes[BowKit.constants[0]] = Material.class;
        BowKit.classes[BowKit.constants[1]] = XMaterial.class;
        BowKit.classes[BowKit.constants[2]] = MinecraftVersion.class;
    }

    // Lazily linked call sites, one cell per call site; a failed link is kept and rethrown on every use
    private static final class Linkage {
        /**
         * One slot per wrapper, 94 in all, each written at most once through compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked object, a CallSite or, for cell 1, a MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * Linking failure kept for the cell; when it is non-null, get throws it instead of
         * returning value.
         */
        final LinkageError error;

        /**
         * Throwing the same stored error object means every later call reports the first failure
         * with its original stack trace.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the read that follows returns
         * whichever Linkage won, so a thread that lost the race drops its own result and uses the
         * winner's.
         */
        static Linkage store(final int n, final Object o, final LinkageError error) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            return Linkage.cells.get(n);
        }

        /**
         * A cause that is already a LinkageError is returned as it is; otherwise the exception's
         * type picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other reflective failure, and the new error's cause
         * is set to the original cause or, when there is none, to the exception itself.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Invokes a bootstrap handle with lookup, name and expected MethodType in that order, and
         * returns the CallSite only if its target's type equals array[2], the expected type. A
         * result that is not a CallSite, null included, raises ClassCastException, and a type
         * mismatch raises WrongMethodTypeException; both, like any other non-Error throwable, are
         * wrapped in BootstrapMethodError, a LinkageError the wrapper can store.
         */
        static Object callSite(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    return invokeWithArguments;
                }
                throw new WrongMethodTypeException();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < "  ".length() || methodHandle.type().parameterType("".length()) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                final MethodHandle identity = MethodHandles.identity((Class<?>) array[2]);
                return identity.invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        // Rethrows any throwable, checked or not, without wrapping it
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            // T is erased, so the cast does no check at run time; the declared RuntimeException
            // return lets callers write throw Linkage.rethrow(t) so the compiler sees the method
            // end there.
            throw (T) t;
        }

        static {
            // Size 94 covers cell indices 0 to 93, the highest being getVersion2's cell 93.
            cells = new AtomicReferenceArray<>(94);
        }
    }
}
