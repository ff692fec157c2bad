/*
 * Builds a kit's default inventory by calling every collaborator through lazily linked method
 * handles instead of direct calls. A static initialiser runs in a fixed order. It fills an integer
 * table first. It then decodes a string table using three routines: Base64 with XOR, DES, and a
 * second digest-keyed cipher. Last, it copies member reference records into names and fills a
 * small class table. Each private stub owns one cell of Linkage.cells. On first use a stub runs
 * the bootstrap handle to get a CallSite whose target type must equal the stub's MethodType, then
 * caches that site or the LinkageError. After that the stub calls the target with invokeExact.
 * getDefault chains these stubs into item-building expressions and places the results into slots,
 * choosing one of two layouts through two version checks. bootstrapCallSite, whose signature
 * matches bootstrapType, turns a call-site name into an index into names and returns a constant
 * call site for a method, getter or setter handle.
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Kit subclass whose behaviour, apart from construction, is the default inventory; onKill adds
 * nothing. Every collaborator call goes through a stub, so changing a target member's signature
 * needs the stub's MethodType and the reference record its call-site name points at to change
 * together, or linking fails.
 */
public class RodKit extends Kit {

    /**
     * Field types for getter and setter handles. The descriptor part of a field record is parsed
     * as a decimal index into this array. initNames fills four slots.
     */
    private static Class<?>[] classes;
    /**
     * Decoded text constants, sized ints[43] and filled by initStrings. It holds both the text
     * used in getDefault and the raw reference records that initNames copies into names. A decrypt
     * routine that fails leaves null in its slot.
     */
    private static String[] strings;
    /**
     * Small integer constants used as array sizes, inventory slots, table indices, enchantment
     * level, amount and cipher mode. Every other static table is sized or indexed from here, so
     * initInts must run before anything else reads it.
     */
    private static int[] ints;
    /**
     * Member reference records, one per bootstrap call-site name. Each record is split by
     * strings[ints[15]] into four parts: class name, member name, a descriptor or class index, and
     * a kind marker whose length selects the handle type.
     */
    private static String[] names;

    /**
     * Creates a fresh inventory and fills it only when one of two version checks passes. The first
     * check that passes wins; if neither does, the inventory is returned with no items placed by
     * this method. Each step runs through a stub, so the first call of getDefault also links every
     * stub on the taken branch.
     */
    @Override
    public Inventory getDefault(BuildFFAPlayer player) {
        // The holder is null, the size is ints[3] and the title is strings[ints[1]], all passed
        // through the cell-0 stub. The size must be one the inventory factory accepts, or the
        // target's exception reaches the caller through Linkage.pass.
        Inventory inventory = createInventory(null, ints[3], strings[ints[1]]);
        // matchesVersion1 is static but called through this. It receives this kit and the version
        // from cell 3, and its boolean chooses the first slot layout.
        if (this.matchesVersion1(this, version1())) {
            // Slot ints[0]: an item built from xMaterial1, named with player text followed by
            // strings[ints[2]], then passed through applyMeta1 and enchanted with enchantment1 at
            // level ints[1] (which is 1). Arguments are evaluated innermost and left to right, so
            // toApiPlayer1 is the first stub to run and setItem1 the last.
            setItem1(
                inventory,
                ints[0],
                buildItem1(
                    withEnchant1(
                        applyMeta1(
                            withName1(
                                new ItemBuilder(xMaterial1()),
                                buildString1(
                                    appendText1(
                                        appendText2(
                                            new StringBuilder(),
                                            playerName1(
                                                toApiPlayer1(
                                                    player
                                                )
                                            )
                                        ),
                                        strings[ints[2]]
                                    )
                                )
                            )
                        ),
                        enchantment1(),
                        ints[1]
                    )
                )
            );
            // Slot ints[1]: the same chain as the first item minus the enchantment step. Its name
            // text ends with strings[ints[4]].
            setItem2(
                inventory,
                ints[1],
                buildItem2(
                    applyMeta2(
                        withName2(
                            new ItemBuilder(xMaterial2()),
                            buildString2(
                                appendText3(
                                    appendText4(
                                        new StringBuilder(),
                                        playerName2(
                                            toApiPlayer2(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[4]]
                                )
                            )
                        )
                    )
                )
            );
            // Slot ints[2] receives an ItemStack produced from the ShopBlock of cell 28 together
            // with the player, not from an ItemBuilder chain.
            setItem3(inventory, ints[2], shopItem1(shopBlock1(), player));
            // Slot ints[5]: named, passed through applyMeta3, then built. The name text uses
            // strings[ints[5]], the same index as the slot.
            setItem4(
                inventory,
                ints[5],
                buildItem3(
                    applyMeta3(
                        withName3(
                            new ItemBuilder(xMaterial3()),
                            buildString3(
                                appendText5(
                                    appendText6(
                                        new StringBuilder(),
                                        playerName3(
                                            toApiPlayer3(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[5]]
                                )
                            )
                        )
                    )
                )
            );
            // Slot ints[6]: the builder is only named before being built, with no meta or amount
            // step. The name text comes from strings[ints[6]].
            setItem5(
                inventory,
                ints[6],
                buildItem4(
                    withName4(
                        new ItemBuilder(xMaterial4()),
                        buildString4(
                            appendText7(
                                appendText8(
                                    new StringBuilder(),
                                    playerName4(
                                        toApiPlayer4(
                                            player
                                        )
                                    )
                                ),
                                strings[ints[6]]
                            )
                        )
                    )
                )
            );
            // Slot ints[7]: after naming, the amount step receives ints[2], which initInts sets to
            // 2. The stack therefore carries whatever count that target applies for 2.
            setItem6(
                inventory,
                ints[7],
                buildItem5(
                    withAmount1(
                        withName5(
                            new ItemBuilder(xMaterial5()),
                            buildString5(
                                appendText9(
                                    appendText10(
                                        new StringBuilder(),
                                        playerName5(
                                            toApiPlayer5(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[7]]
                                )
                            )
                        ),
                        ints[2]
                    )
                )
            );
            // Slot ints[8] holds an ItemStack derived from the Gadget of cell 60 and the player.
            setItem7(inventory, ints[8], gadgetItem1(gadget1(), player));
            // Slot ints[9]: the last item of the first layout, named with strings[ints[8]] and
            // built without further steps.
            setItem8(
                inventory,
                ints[9],
                buildItem6(
                    withName6(
                        new ItemBuilder(xMaterial6()),
                        buildString6(
                            appendText11(
                                appendText12(
                                    new StringBuilder(),
                                    playerName6(
                                        toApiPlayer6(
                                            player
                                        )
                                    )
                                ),
                                strings[ints[8]]
                            )
                        )
                    )
                )
            );
        } else if (this.matchesVersion2(this, version2())) {
            // Second layout. It runs only when the first check is false and matchesVersion2 with
            // the cell-71 version is true. It mirrors the first layout using its own stubs and
            // cells, takes its text from strings[ints[9]] onward, and fills one more slot,
            // ints[4].
            setItem9(
                inventory,
                ints[0],
                buildItem7(
                    withEnchant2(
                        applyMeta4(
                            withName7(
                                new ItemBuilder(xMaterial7()),
                                buildString7(
                                    appendText13(
                                        appendText14(
                                            new StringBuilder(),
                                            playerName7(
                                                toApiPlayer7(
                                                    player
                                                )
                                            )
                                        ),
                                        strings[ints[9]]
                                    )
                                )
                            )
                        ),
                        enchantment2(),
                        ints[1]
                    )
                )
            );
            // Slot ints[1] again, named with strings[ints[3]] where the first layout used
            // strings[ints[4]].
            setItem10(
                inventory,
                ints[1],
                buildItem8(
                    applyMeta5(
                        withName8(
                            new ItemBuilder(xMaterial8()),
                            buildString8(
                                appendText15(
                                    appendText16(
                                        new StringBuilder(),
                                        playerName8(
                                            toApiPlayer8(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[3]]
                                )
                            )
                        )
                    )
                )
            );
            // Shop item for slot ints[2], linked through cells 95 and 96, which are separate from
            // the first layout's cells 27 and 28.
            setItem11(inventory, ints[2], shopItem2(shopBlock2(), player));
            // Slot ints[4] has no counterpart in the first layout. It follows the named-plus-meta
            // pattern, with text strings[ints[10]].
            setItem12(
                inventory,
                ints[4],
                buildItem9(
                    applyMeta6(
                        withName9(
                            new ItemBuilder(xMaterial9()),
                            buildString9(
                                appendText17(
                                    appendText18(
                                        new StringBuilder(),
                                        playerName9(
                                            toApiPlayer9(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[10]]
                                )
                            )
                        )
                    )
                )
            );
            // Slot ints[5], named with strings[ints[11]] and passed through applyMeta7 before
            // building.
            setItem13(
                inventory,
                ints[5],
                buildItem10(
                    applyMeta7(
                        withName10(
                            new ItemBuilder(xMaterial10()),
                            buildString10(
                                appendText19(
                                    appendText20(
                                        new StringBuilder(),
                                        playerName10(
                                            toApiPlayer10(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[11]]
                                )
                            )
                        )
                    )
                )
            );
            // Slot ints[6]: name only, with text strings[ints[12]].
            setItem14(
                inventory,
                ints[6],
                buildItem11(
                    withName11(
                        new ItemBuilder(xMaterial11()),
                        buildString11(
                            appendText21(
                                appendText22(
                                    new StringBuilder(),
                                    playerName11(
                                        toApiPlayer11(
                                            player
                                        )
                                    )
                                ),
                                strings[ints[12]]
                            )
                        )
                    )
                )
            );
            // Slot ints[7]: named with strings[ints[13]], then amount ints[2], which is 2, as in
            // the first layout.
            setItem15(
                inventory,
                ints[7],
                buildItem12(
                    withAmount2(
                        withName12(
                            new ItemBuilder(xMaterial12()),
                            buildString12(
                                appendText23(
                                    appendText24(
                                        new StringBuilder(),
                                        playerName12(
                                            toApiPlayer12(
                                                player
                                            )
                                        )
                                    ),
                                    strings[ints[13]]
                                )
                            )
                        ),
                        ints[2]
                    )
                )
            );
            // Gadget item for slot ints[8], linked through cells 137 and 138.
            setItem16(inventory, ints[8], gadgetItem2(gadget2(), player));
            // Slot ints[9]: final item of the second layout, named with strings[ints[14]].
            setItem17(
                inventory,
                ints[9],
                buildItem13(
                    withName13(
                        new ItemBuilder(xMaterial13()),
                        buildString13(
                            appendText25(
                                appendText26(
                                    new StringBuilder(),
                                    playerName13(
                                        toApiPlayer13(
                                            player
                                        )
                                    )
                                ),
                                strings[ints[14]]
                            )
                        )
                    )
                )
            );
        }
        // The same inventory object is returned in every case; when no version matched, it holds
        // only what the factory target put there.
        return inventory;
    }

    /**
     * Empty override: a kill triggers no action from this kit.
     */
    @Override
    public void onKill(BuildFFAPlayer player) {

    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decodeXor(String encoded, String key) {
        // The input is Base64-decoded and the bytes are read back as UTF-8, so the XOR works on
        // chars rather than bytes. Byte sequences that are not valid UTF-8 become replacement
        // chars before the XOR.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The key position starts at ints[0] and advances in step with the text position. Taking
        // it modulo the key length makes the key repeat: with a 3-char key, a key index of 4 picks
        // key char 1.
        int keyIndex = ints[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // The scan also starts at ints[0]. Both counters are incremented together, so the offset
        // between text and key positions stays fixed for the whole string.
        int index = ints[0];

        while (index < length) {
            char c = chars[index];
            // Each char is XORed with its key char. For example 'a' (97) with a key char of value
            // 3 gives 98, 'b'; XORing 'b' with the same key char restores 'a', so one routine
            // serves for both directions.
            char decoded = (char)(c ^ keyChars[keyIndex % keyChars.length]);
            sb.append(decoded);
            ++keyIndex;
            ++index;
        }

        // String.valueOf on a StringBuilder returns the same text as its toString.
        return String.valueOf(sb);
    }

    /**
     * Fills the 44 constants from constant expressions, so the values are identical on every run.
     * Each later table is sized and indexed from them.
     */
    private static void initInts() {
        ints = new int[44];
        // Index 0 is computed from a mixed XOR and AND expression. It is the start position in
        // decodeXor, the class-name part index in bootstrapCallSite, and the first inventory slot.
        ints[0] = (6 ^ 95 ^ (130 ^ 139)) & (219 + 35 - 240 + 216 ^ 109 + 54 - 76 + 95 ^ -(" ".length()));
        // A one-space literal's length, so 1. It is used as the enchantment level, as the flag
        // that becomes true in the constructor, and as the member-name part index.
        ints[1] = " ".length();
        // Length 2. It is the item amount, the mode passed to Cipher.init (2 is
        // Cipher.DECRYPT_MODE), the descriptor part index, and the virtual-method kind length.
        ints[2] = "  ".length();
        ints[3] = (101 ^ 124 ^ (211 ^ 195));
        // Length 3. It is the index of the kind part in a reference record and the length that
        // selects an instance getter.
        ints[4] = "   ".length();
        ints[5] = (81 ^ 85);
        ints[6] = (177 ^ 134 ^ (59 ^ 9));
        ints[7] = (150 ^ 144);
        ints[8] = (87 ^ 20 ^ (19 ^ 87));
        ints[9] = (199 ^ 132 ^ (58 ^ 113));
        ints[10] = (165 ^ 175);
        ints[11] = (9 ^ 88 ^ (212 ^ 142));
        ints[12] = (59 ^ 55);
        ints[13] = (38 ^ 43);
        ints[14] = (76 ^ 42 ^ (86 ^ 62));
        ints[15] = (115 ^ 124);
        ints[16] = (181 ^ 174);
        ints[17] = (85 + 54 - 123 + 156 ^ 28 + 143 - -14 + 3);
        ints[18] = (143 + 156 - 140 + 29 ^ 44 + 164 - 177 + 142);
        ints[19] = (15 ^ 81 ^ (42 ^ 102));
        ints[20] = (35 + 140 - 58 + 63 ^ 137 + 107 - 92 + 15);
        ints[21] = (152 ^ 164 ^ (89 ^ 113));
        ints[22] = (155 ^ 142);
        ints[23] = (116 ^ 98);
        ints[24] = (151 ^ 128);
        ints[25] = (190 ^ 166);
        ints[26] = (52 ^ 45);
        ints[27] = (150 ^ 140);
        ints[28] = (12 ^ 16);
        ints[29] = (98 ^ 71 ^ (152 ^ 160));
        ints[30] = (75 + 43 - -57 + 15 ^ 139 + 58 - 134 + 97);
        ints[31] = (118 ^ 105);
        ints[32] = (85 + 121 - 119 + 88 ^ 13 + 104 - 84 + 110);
        ints[33] = (94 + 70 - 128 + 99 ^ 62 + 108 - 138 + 134);
        ints[34] = (13 ^ 47);
        ints[35] = (27 ^ 56);
        ints[36] = (150 ^ 178);
        ints[37] = (154 ^ 191);
        ints[38] = (19 + 13 - 0 + 109 ^ 18 + 158 - 65 + 60);
        ints[39] = (144 + 77 - 181 + 121 ^ 126 + 129 - 239 + 118);
        ints[40] = (133 ^ 173);
        ints[41] = (88 ^ 113);
        ints[42] = (129 + 181 - 116 + 41 ^ 170 + 145 - 269 + 147);
        ints[43] = (61 + 108 - 134 + 105 ^ 116 + 131 - 224 + 144);
    }

    /**
     * Copies reference records from strings into names at positions given by ints, then fills
     * classes. Every right-hand side reads strings, so this must run after initStrings.
     */
    private static void initNames() {
        // names is sized ints[16]. Every left-hand index must stay below that, or the static
        // initialiser throws ArrayIndexOutOfBoundsException and later uses of RodKit fail with
        // NoClassDefFoundError.
        names = new String[ints[16]];
        names[ints[13]] = strings[ints[17]];
        names[ints[17]] = strings[ints[18]];
        names[ints[10]] = strings[ints[19]];
        names[ints[8]] = strings[ints[20]];
        names[ints[11]] = strings[ints[21]];
        names[ints[22]] = strings[ints[22]];
        names[ints[20]] = strings[ints[23]];
        names[ints[0]] = strings[ints[24]];
        names[ints[21]] = strings[ints[25]];
        names[ints[3]] = strings[ints[26]];
        names[ints[18]] = strings[ints[27]];
        names[ints[26]] = strings[ints[16]];
        names[ints[23]] = strings[ints[28]];
        names[ints[7]] = strings[ints[29]];
        names[ints[12]] = strings[ints[30]];
        names[ints[15]] = strings[ints[31]];
        names[ints[5]] = strings[ints[32]];
        names[ints[9]] = strings[ints[33]];
        names[ints[27]] = strings[ints[34]];
        names[ints[24]] = strings[ints[35]];
        names[ints[6]] = strings[ints[36]];
        names[ints[19]] = strings[ints[37]];
        names[ints[1]] = strings[ints[38]];
        names[ints[14]] = strings[ints[39]];
        names[ints[2]] = strings[ints[40]];
        names[ints[4]] = strings[ints[41]];
        names[ints[25]] = strings[ints[42]];
        // classes has ints[5] slots. A field record's descriptor part must parse to one of the
        // four indices filled below, or the handle lookup gets a null type or an out-of-range
        // index and ends in bootstrapCallSite's catch.
        classes = new Class[ints[5]];
        classes[ints[2]] = XMaterial.class;
        classes[ints[0]] = Material.class;
        classes[ints[1]] = MinecraftVersion.class;
        classes[ints[4]] = Enchantment.class;
    }

    /**
     * Decodes every string constant, each slot with one of three routines. decryptDes and
     * decryptSecondary return null on failure, but decodeXor has no catch, so malformed Base64
     * passed to it aborts the static initialiser.
     */
    private static void initStrings() {
        // Sized ints[43]; the assignments below target slots ints[0] through ints[42].
        strings = new String[ints[43]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[2]] = decryptSecondary("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[10]] = decryptSecondary("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptSecondary("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[15]] = decryptSecondary("", "");
        strings[ints[17]] = decodeXor("", "");
        strings[ints[18]] = decryptDes("", "");
        strings[ints[19]] = decryptDes("", "");
        strings[ints[20]] = decryptDes("", "");
        strings[ints[21]] = decryptSecondary("", "");
        strings[ints[22]] = decodeXor("", "");
        strings[ints[23]] = decodeXor("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[25]] = decryptSecondary("", "");
        strings[ints[26]] = decryptSecondary("", "");
        strings[ints[27]] = decryptSecondary("", "");
        // Slot ints[16] is filled here, out of index order, but still before initNames copies it
        // into names.
        strings[ints[16]] = decryptSecondary("", "");
        strings[ints[28]] = decryptSecondary("", "");
        strings[ints[29]] = decryptSecondary("", "");
        strings[ints[30]] = decryptSecondary("", "");
        strings[ints[31]] = decryptSecondary("", "");
        strings[ints[32]] = decryptDes("", "");
        strings[ints[33]] = decryptDes("", "");
        strings[ints[34]] = decodeXor("", "");
        strings[ints[35]] = decryptDes("", "");
        strings[ints[36]] = decryptDes("", "");
        strings[ints[37]] = decryptSecondary("", "");
        strings[ints[38]] = decodeXor("", "");
        strings[ints[39]] = decodeXor("", "");
        strings[ints[40]] = decryptSecondary("", "");
        strings[ints[41]] = decodeXor("", "");
        strings[ints[42]] = decryptSecondary("", "");
    }

    static {
        // ints first: decodeXor reads ints[0], and the decrypt routines read ints[2] and ints[9].
        initInts();
        // strings next, because initNames copies reference records out of it.
        initStrings();
        // names and classes last. Any stub call, including those the constructor makes, relies on
        // all three steps having completed.
        initNames();
    }

    // Resolves the encoded member reference behind a call site into a method or field handle.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            MethodHandle methodHandle = null;
            // String.split takes a regular expression, so strings[ints[15]] is treated as a regex.
            // A name that is not a number, or an index outside names, throws inside the try and
            // ends in the catch.
            String[] parts = names[Integer.parseInt(name)].split(strings[ints[15]]);
            // Class.forName here uses RodKit's defining loader and initialises the named class if
            // it is not yet initialised.
            Class<?> clazz = Class.forName(parts[ints[0]]);
            String methodName = parts[ints[1]];
            // The handle kind comes from the length of one part, not its content. Lengths up to
            // ints[2] (2) mean a method; longer lengths mean a field.
            int handleType = parts[ints[4]].length();
            // Method case: the descriptor part, for example (Ljava/lang/String;)V, is parsed into
            // a MethodType using RodKit's class loader.
            if (handleType <= ints[2]) {
                MethodType methodType2 = MethodType.fromMethodDescriptorString(parts[ints[2]], RodKit.class.getClassLoader());
                // A length of exactly 2 gives a virtual handle whose first parameter is the
                // receiver. A length of 0 or 1 gives a static handle.
                if (handleType == ints[2]) {
                    methodHandle = lookup.findVirtual(clazz, methodName, methodType2);
                } else {
                    methodHandle = lookup.findStatic(clazz, methodName, methodType2);
                }
            } else {
                // Field case: the same part is read as a decimal index into classes, giving the
                // field type required by the getter and setter lookups.
                Class<?> type = classes[Integer.parseInt(parts[ints[2]])];
                // A length of 3 (ints[4]) selects an instance getter, ints[5] a static getter,
                // ints[6] an instance setter, and any other length a static setter.
                if (handleType == ints[4]) {
                    methodHandle = lookup.findGetter(clazz, methodName, type);
                } else if (handleType == ints[5]) {
                    methodHandle = lookup.findStaticGetter(clazz, methodName, type);
                } else if (handleType == ints[6]) {
                    methodHandle = lookup.findSetter(clazz, methodName, type);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, methodName, type);
                }
            }
            MethodHandle handle2 = methodHandle;
            // A ConstantCallSite cannot be retargeted, so the CallSite a stub caches always
            // invokes this handle.
            ConstantCallSite constantCallSite = new ConstantCallSite(handle2);
            return constantCallSite;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Derives a DES key from a digest of the key text, decrypts the Base64-decoded input and reads
     * the plaintext as UTF-8. Any exception prints its trace and yields null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key. Arrays.copyOf keeps the first ints[9] digest bytes, or pads
            // with zero bytes if the digest is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            // The bare algorithm name uses the provider's default mode and padding; for the
            // standard JDK provider that is ECB with PKCS5 padding.
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], keySpec);
            // Bad Base64, a wrong key or broken padding throws here and is caught below, so the
            // caller sees null rather than partial text.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, but the whole digest is used as the key with no truncation, and the
     * digest, key and cipher algorithm names come from this method's own literals.
     */
    private static String decryptSecondary(String encoded, String key) {
        try {
            // The key length equals the digest length, so the named cipher must accept keys of
            // that size or init throws and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode again, ints[2] being 2.
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes four arguments to Kit: the display name strings[ints[0]], a flag that is true because
     * ints[1] is 1, an icon stack built from material1, and the versions from cells 149 and 150.
     * It reads the static tables and links three stubs on the first construction.
     */
    public RodKit() {
        super(strings[ints[0]], ints[1] != 0, new ItemStack(material1()), new MinecraftVersion[]{
            version3(),
            version4()
        });
    }

    /**
     * Cell 0, (InventoryHolder, int, String) -> Inventory. Every stub below follows this pattern:
     * link on first use, cache the result in its own cell, then call the target with invokeExact.
     */
    private static Inventory createInventory(InventoryHolder inventoryHolder, int n, String string) {
        // A null cell means not yet linked. A stored Linkage holds either the CallSite or the
        // LinkageError from the first attempt.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The name argument is the text the bootstrap parses as its index into names. The
                // MethodType must equal the target's type, or linkSite throws
                // WrongMethodTypeException, which it wraps in BootstrapMethodError.
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.inventoryType());
                // keep stores only into an empty cell. If two threads link at once, both end up
                // using whichever Linkage was stored first.
                linkage = Linkage.keep(0, object, null);
            }
            catch (LinkageError linkageError) {
                // Failures are cached too, so every later call rethrows the same error from get()
                // without trying to link again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // get() throws the cached error if linking failed; otherwise the value is the CallSite
            // stored above.
            Object target = ((CallSite)linkage.get()).getTarget();
            // invokeExact requires the call's static type to match the target exactly, which is
            // why the result is cast straight to Inventory. A different return or argument type
            // would throw WrongMethodTypeException.
            return (Inventory)((MethodHandle)target).invokeExact(inventoryHolder, n, string);
        }
        catch (Throwable val) {
            // pass rethrows the original throwable unchanged, checked or not. The throw keyword
            // here only tells the compiler that the method ends.
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 1: finds, once, the static method on RodKit with bootstrapType's shape and caches its
     * handle. Every other stub calls this only while its own cell is empty, so the lookup happens
     * once per class load.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(RodKit.class, "", RodKit.bootstrapType());
                linkage = Linkage.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException methodHandle) {
                // A reflective failure is converted by failure into the matching LinkageError and
                // cached like any other linkage failure.
                linkage = Linkage.keep(1, null, Linkage.failure(methodHandle));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // If the cached value is an error, get() throws it. The calling stub's LinkageError catch
        // then caches the same error in that stub's cell as well.
        return (MethodHandle)linkage.get();
    }

    /**
     * (Lookup, String, MethodType) -> CallSite, the standard bootstrap shape. bootstrapCallSite
     * has exactly this signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] arrclass = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arrclass);
    }

    /**
     * (InventoryHolder, int) and String returning Inventory. It must match the invokeExact call in
     * createInventory exactly, including primitive int rather than Integer.
     */
    private static MethodType inventoryType() {
        Class<?>[] arrclass = new Class[]{InventoryHolder.class, Integer.TYPE, String.class};
        return MethodType.methodType(Inventory.class, arrclass);
    }

    /**
     * Cell 2, (RodKit, MinecraftVersion) -> boolean. The target's type must be exactly this, with
     * RodKit rather than a supertype as the first parameter, or linkSite rejects it. Its result
     * picks the first slot layout.
     */
    private static boolean matchesVersion1(RodKit rodKit, MinecraftVersion minecraftVersion) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.matchesVersionType());
                linkage = Linkage.keep(2, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (boolean)((MethodHandle)target).invokeExact(rodKit, minecraftVersion);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * The shape checked for both version tests, cells 2 and 70. It returns primitive boolean,
     * matching the (boolean) cast in the stubs.
     */
    private static MethodType matchesVersionType() {
        Class<?>[] arrclass = new Class[]{RodKit.class, MinecraftVersion.class};
        return MethodType.methodType(Boolean.TYPE, arrclass);
    }

    /**
     * Cell 3, () -> MinecraftVersion. It supplies the version compared by the first layout check;
     * a zero-argument target such as a static getter fits this shape.
     */
    private static MinecraftVersion version1() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.versionType());
                linkage = Linkage.keep(3, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (MinecraftVersion)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Zero parameters and a MinecraftVersion result, shared by cells 3, 71, 149 and 150.
     */
    private static MethodType versionType() {
        Class<?>[] arrclass = new Class[0];
        return MethodType.methodType(MinecraftVersion.class, arrclass);
    }

    /**
     * Cell 4, (Inventory, int, ItemStack) -> void. It places the first layout's enchanted item at
     * slot ints[0].
     */
    private static void setItem1(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(4, object, null);
            }
            catch (LinkageError target) {
                linkage = Linkage.keep(4, null, target);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * A void return uses Void.TYPE. invokeExact on such a target must be a plain statement with no
     * cast, as in every setItem stub.
     */
    private static MethodType setItemType() {
        Class<?>[] arrclass = new Class[]{Inventory.class, Integer.TYPE, ItemStack.class};
        return MethodType.methodType(Void.TYPE, arrclass);
    }

    /**
     * Cell 5, (ItemBuilder) -> ItemStack. It turns the finished enchanted builder for slot ints[0]
     * into the stack that setItem1 places.
     */
    private static ItemStack buildItem1(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(5, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(5, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * ItemBuilder to ItemStack. It differs from applyMetaType only in the return type, which is
     * enough for linkSite to tell the two apart.
     */
    private static MethodType buildItemType() {
        Class<?>[] arrclass = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, arrclass);
    }

    /**
     * Cell 6, (ItemBuilder, Enchantment, int) -> ItemBuilder. It adds the enchantment from cell 15
     * at level ints[1], which is 1, after applyMeta1 has run on the named builder.
     */
    private static ItemBuilder withEnchant1(ItemBuilder itemBuilder, Enchantment enchantment, int n) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withEnchantType());
                linkage = Linkage.keep(6, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, enchantment, n);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * The parameter order is builder, enchantment, int level, so a target taking the level first
     * would not link.
     */
    private static MethodType withEnchantType() {
        Class<?>[] arrclass = new Class[]{ItemBuilder.class, Enchantment.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, arrclass);
    }

    /**
     * Cell 7, (ItemBuilder) -> ItemBuilder. It runs between the naming and enchanting steps of the
     * slot-ints[0] item and takes nothing but the builder.
     */
    private static ItemBuilder applyMeta1(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(7, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * ItemBuilder to ItemBuilder, shared by the seven applyMeta stubs in cells 7, 18, 31, 75, 86,
     * 99 and 109.
     */
    private static MethodType applyMetaType() {
        Class<?>[] arrclass = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemBuilder.class, arrclass);
    }

    /**
     * Cell 8, (ItemBuilder, String) -> ItemBuilder. It gives the new builder from xMaterial1 the
     * text produced by buildString1.
     */
    private static ItemBuilder withName1(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(8, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Builder and String returning the builder, shared by all thirteen withName stubs.
     */
    private static MethodType withNameType() {
        Class<?>[] arrclass = new Class[]{ItemBuilder.class, String.class};
        return MethodType.methodType(ItemBuilder.class, arrclass);
    }

    /**
     * Cell 9, () -> XMaterial. It supplies the material passed to new ItemBuilder for slot
     * ints[0].
     */
    private static XMaterial xMaterial1() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(9, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * No parameters and an XMaterial result, shared by the thirteen material stubs used in
     * getDefault.
     */
    private static MethodType xMaterialType() {
        Class<?>[] arrclass = new Class[0];
        return MethodType.methodType(XMaterial.class, arrclass);
    }

    /**
     * Cell 10, (StringBuilder) -> String. It ends the text chain for the slot-ints[0] name after
     * both append steps.
     */
    private static String buildString1(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(10, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * StringBuilder in, String out, shared by every buildString stub.
     */
    private static MethodType buildStringType() {
        Class<?>[] arrclass = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, arrclass);
    }

    /**
     * Cell 11: the second append step for the slot-ints[0] name. It gets the builder already
     * holding the player text, plus strings[ints[2]].
     */
    private static StringBuilder appendText1(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(11, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * StringBuilder and String returning StringBuilder. This lets each append result feed the next
     * step directly.
     */
    private static MethodType appendTextType() {
        Class<?>[] arrclass = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, arrclass);
    }

    /**
     * Cell 12: the first append step. It gets a new empty StringBuilder and the text from
     * playerName1, so the player text precedes the table string in the name.
     */
    private static StringBuilder appendText2(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(12, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 13, (BukkitAPIPlayer) -> String. It produces the player-derived text at the start of
     * the slot-ints[0] name.
     */
    private static String playerName1(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(13, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * BukkitAPIPlayer to String, shared by the thirteen playerName stubs.
     */
    private static MethodType playerNameType() {
        Class<?>[] arrclass = new Class[]{BukkitAPIPlayer.class};
        return MethodType.methodType(String.class, arrclass);
    }

    /**
     * Cell 14, (BuildFFAPlayer) -> BukkitAPIPlayer. It converts the getDefault argument and, being
     * innermost, is the first stub run when this item is built.
     */
    private static BukkitAPIPlayer toApiPlayer1(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(14, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * BuildFFAPlayer to BukkitAPIPlayer, shared by the thirteen toApiPlayer stubs.
     */
    private static MethodType toApiPlayerType() {
        Class<?>[] arrclass = new Class[]{BuildFFAPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, arrclass);
    }

    /**
     * Cell 15, () -> Enchantment. It is evaluated only after the whole applyMeta1 chain, because
     * Java evaluates withEnchant1's arguments left to right.
     */
    private static Enchantment enchantment1() {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.enchantmentType());
                linkage = Linkage.keep(15, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (Enchantment)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * No parameters and an Enchantment result, for cells 15 and 83.
     */
    private static MethodType enchantmentType() {
        Class<?>[] arrclass = new Class[0];
        return MethodType.methodType(Enchantment.class, arrclass);
    }

    /**
     * Cell 16: places the first layout's slot-ints[1] item. Its cell is separate from cell 4, so
     * the same target is linked again here.
     */
    private static void setItem2(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(16, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 17: builds the slot-ints[1] stack from the builder returned by applyMeta2.
     */
    private static ItemStack buildItem2(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(17, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(17, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 18: the last builder step before building for slot ints[1]. That item has no
     * enchantment step.
     */
    private static ItemBuilder applyMeta2(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(18, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 19: names the builder made from xMaterial2 with the text from buildString2.
     */
    private static ItemBuilder withName2(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(19, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 20: material for the slot-ints[1] item.
     */
    private static XMaterial xMaterial2() {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(20, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 21: finishes the slot-ints[1] name text.
     */
    private static String buildString2(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(21, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 22: appends strings[ints[4]] after the player text for slot ints[1].
     */
    private static StringBuilder appendText3(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(22, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 23: appends the playerName2 text to a new StringBuilder; it runs before cell 22.
     */
    private static StringBuilder appendText4(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(23, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 24: player-derived text for the slot-ints[1] name.
     */
    private static String playerName2(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(24, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 25: converts the getDefault player for the slot-ints[1] chain. Each chain converts the
     * player again through its own cell rather than reusing a result.
     */
    private static BukkitAPIPlayer toApiPlayer2(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(25, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 26: places the shop item at slot ints[2].
     */
    private static void setItem3(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(26, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 27, (ShopBlock, BuildFFAPlayer) -> ItemStack. It turns the block from cell 28 and the
     * player into the placed stack. The block argument is evaluated first.
     */
    private static ItemStack shopItem1(ShopBlock shopBlock, BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.shopItemType());
                linkage = Linkage.keep(27, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(shopBlock, buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * ShopBlock and BuildFFAPlayer returning ItemStack, for cells 27 and 95.
     */
    private static MethodType shopItemType() {
        Class<?>[] arrclass = new Class[]{ShopBlock.class, BuildFFAPlayer.class};
        return MethodType.methodType(ItemStack.class, arrclass);
    }

    /**
     * Cell 28, () -> ShopBlock. It supplies the block for the first layout's shop slot.
     */
    private static ShopBlock shopBlock1() {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.shopBlockType());
                linkage = Linkage.keep(28, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ShopBlock)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * No parameters and a ShopBlock result, for cells 28 and 96.
     */
    private static MethodType shopBlockType() {
        Class<?>[] arrclass = new Class[0];
        return MethodType.methodType(ShopBlock.class, arrclass);
    }

    /**
     * Cell 29: places the first layout's slot-ints[5] item.
     */
    private static void setItem4(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(29, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 30: builds the slot-ints[5] stack after applyMeta3.
     */
    private static ItemStack buildItem3(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(30, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(30, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 31: the meta step for slot ints[5], applied to the already-named builder.
     */
    private static ItemBuilder applyMeta3(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(31, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 32: names the builder from xMaterial3.
     */
    private static ItemBuilder withName3(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(32, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 33: material for slot ints[5].
     */
    private static XMaterial xMaterial3() {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(33, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 34: finishes the slot-ints[5] name text.
     */
    private static String buildString3(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(34, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 35: appends strings[ints[5]] after the player text.
     */
    private static StringBuilder appendText5(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(35, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 36: appends the playerName3 text to a new StringBuilder.
     */
    private static StringBuilder appendText6(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(36, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 37: player-derived text for the slot-ints[5] name.
     */
    private static String playerName3(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(37, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 38: converts the getDefault player for the slot-ints[5] chain.
     */
    private static BukkitAPIPlayer toApiPlayer3(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(38, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 39: places the first layout's slot-ints[6] item.
     */
    private static void setItem5(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(39, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 40: builds straight from the named builder; slot ints[6] has no meta or amount step.
     */
    private static ItemStack buildItem4(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(40, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(40, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 41: names the builder from xMaterial4.
     */
    private static ItemBuilder withName4(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(41, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 42: material for slot ints[6].
     */
    private static XMaterial xMaterial4() {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(42, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 43: finishes the slot-ints[6] name text.
     */
    private static String buildString4(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(43, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 44: appends strings[ints[6]] after the player text.
     */
    private static StringBuilder appendText7(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(44, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 45: appends the playerName4 text to a new StringBuilder.
     */
    private static StringBuilder appendText8(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(45, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 46: player-derived text for the slot-ints[6] name.
     */
    private static String playerName4(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(46, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 47: converts the getDefault player for the slot-ints[6] chain.
     */
    private static BukkitAPIPlayer toApiPlayer4(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(47, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 48: places the first layout's slot-ints[7] item, the one with an amount step.
     */
    private static void setItem6(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(48, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 49: builds the slot-ints[7] stack after the amount has been applied.
     */
    private static ItemStack buildItem5(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(49, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(49, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 50, (ItemBuilder, int) -> ItemBuilder. It receives ints[2], which is 2, after naming,
     * so the count is set on the already-named builder.
     */
    private static ItemBuilder withAmount1(ItemBuilder itemBuilder, int n) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withAmountType());
                linkage = Linkage.keep(50, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, n);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Builder and primitive int returning the builder, for cells 50 and 128. A target taking
     * Integer would not match.
     */
    private static MethodType withAmountType() {
        Class<?>[] arrclass = new Class[]{ItemBuilder.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, arrclass);
    }

    /**
     * Cell 51: names the builder from xMaterial5 before the amount step.
     */
    private static ItemBuilder withName5(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(51, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 52: material for slot ints[7].
     */
    private static XMaterial xMaterial5() {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(52, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 53: finishes the slot-ints[7] name text.
     */
    private static String buildString5(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(53, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 54: appends strings[ints[7]] after the player text.
     */
    private static StringBuilder appendText9(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(54, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 55: appends the playerName5 text to a new StringBuilder.
     */
    private static StringBuilder appendText10(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(55, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 56: player-derived text for the slot-ints[7] name.
     */
    private static String playerName5(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(56, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 57: converts the getDefault player for the slot-ints[7] chain.
     */
    private static BukkitAPIPlayer toApiPlayer5(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(57, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 58: places the gadget item at slot ints[8].
     */
    private static void setItem7(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(58, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 59, (Gadget, BuildFFAPlayer) -> ItemStack. It turns the gadget from cell 60 and the
     * player into the placed stack.
     */
    private static ItemStack gadgetItem1(Gadget gadget, BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.gadgetItemType());
                linkage = Linkage.keep(59, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(gadget, buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Gadget and BuildFFAPlayer returning ItemStack, for cells 59 and 137.
     */
    private static MethodType gadgetItemType() {
        Class<?>[] arrclass = new Class[]{Gadget.class, BuildFFAPlayer.class};
        return MethodType.methodType(ItemStack.class, arrclass);
    }

    /**
     * Cell 60, () -> Gadget. It supplies the gadget for the first layout.
     */
    private static Gadget gadget1() {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.gadgetType());
                linkage = Linkage.keep(60, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (Gadget)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * No parameters and a Gadget result, for cells 60 and 138.
     */
    private static MethodType gadgetType() {
        Class<?>[] arrclass = new Class[0];
        return MethodType.methodType(Gadget.class, arrclass);
    }

    /**
     * Cell 61: places the last first-layout item, at slot ints[9].
     */
    private static void setItem8(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(61, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 62: builds the slot-ints[9] stack directly from the named builder.
     */
    private static ItemStack buildItem6(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(62, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(62, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 63: names the builder from xMaterial6.
     */
    private static ItemBuilder withName6(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(63, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(63, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 64: material for slot ints[9].
     */
    private static XMaterial xMaterial6() {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(64, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(64, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 65: finishes the slot-ints[9] name text.
     */
    private static String buildString6(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(65, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(65, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 66: appends strings[ints[8]] after the player text.
     */
    private static StringBuilder appendText11(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(66, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(66, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 67: appends the playerName6 text to a new StringBuilder.
     */
    private static StringBuilder appendText12(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(67, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(67, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 68: player-derived text for the slot-ints[9] name.
     */
    private static String playerName6(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(68, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(68, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 69: converts the getDefault player for the slot-ints[9] chain.
     */
    private static BukkitAPIPlayer toApiPlayer6(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(69, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(69, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 70: the second layout test. It is linked and called only when the first test returned
     * false, so a server where the first test passes never links cells 70 to 147.
     */
    private static boolean matchesVersion2(RodKit rodKit, MinecraftVersion minecraftVersion) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.matchesVersionType());
                linkage = Linkage.keep(70, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(70, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (boolean)((MethodHandle)target).invokeExact(rodKit, minecraftVersion);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 71: the version compared by the second layout test.
     */
    private static MinecraftVersion version2() {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.versionType());
                linkage = Linkage.keep(71, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(71, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (MinecraftVersion)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 72: places the second layout's enchanted item at slot ints[0].
     */
    private static void setItem9(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(72, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(72, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 73: builds the second layout's enchanted stack.
     */
    private static ItemStack buildItem7(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(73, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(73, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 74: adds the enchantment from cell 83 at level ints[1], which is 1, like cell 6 in the
     * first layout.
     */
    private static ItemBuilder withEnchant2(ItemBuilder itemBuilder, Enchantment enchantment, int n) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withEnchantType());
                linkage = Linkage.keep(74, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(74, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, enchantment, n);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 75: the meta step before enchanting in the second layout.
     */
    private static ItemBuilder applyMeta4(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(75);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(75, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(75, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 76: names the builder from xMaterial7.
     */
    private static ItemBuilder withName7(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(76);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(76, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(76, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 77: material for the second layout's slot-ints[0] item.
     */
    private static XMaterial xMaterial7() {
        Linkage linkage = Linkage.cells.get(77);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(77, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(77, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 78: finishes that item's name text.
     */
    private static String buildString7(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(78);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(78, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(78, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 79: appends strings[ints[9]] after the player text.
     */
    private static StringBuilder appendText13(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(79);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(79, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(79, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 80: appends the playerName7 text to a new StringBuilder.
     */
    private static StringBuilder appendText14(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(80);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(80, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(80, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 81: player-derived text for the second layout's enchanted item.
     */
    private static String playerName7(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(81);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(81, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(81, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 82: converts the getDefault player for that chain.
     */
    private static BukkitAPIPlayer toApiPlayer7(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(82);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(82, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(82, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 83: the enchantment for the second layout, evaluated after the applyMeta4 chain.
     */
    private static Enchantment enchantment2() {
        Linkage linkage = Linkage.cells.get(83);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.enchantmentType());
                linkage = Linkage.keep(83, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(83, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (Enchantment)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 84: places the second layout's slot-ints[1] item.
     */
    private static void setItem10(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(84);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(84, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(84, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 85: builds that stack after applyMeta5.
     */
    private static ItemStack buildItem8(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(85);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(85, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(85, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 86: the meta step for the second layout's slot ints[1].
     */
    private static ItemBuilder applyMeta5(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(86);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(86, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(86, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 87: names the builder from xMaterial8.
     */
    private static ItemBuilder withName8(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(87);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(87, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(87, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 88: material for the second layout's slot ints[1].
     */
    private static XMaterial xMaterial8() {
        Linkage linkage = Linkage.cells.get(88);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(88, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(88, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 89: finishes that name text.
     */
    private static String buildString8(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(89);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(89, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(89, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 90: appends strings[ints[3]] after the player text.
     */
    private static StringBuilder appendText15(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(90);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(90, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(90, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 91: appends the playerName8 text to a new StringBuilder.
     */
    private static StringBuilder appendText16(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(91);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(91, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(91, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 92: player-derived text for that name.
     */
    private static String playerName8(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(92);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(92, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(92, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 93: converts the getDefault player for that chain.
     */
    private static BukkitAPIPlayer toApiPlayer8(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(93);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(93, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(93, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 94: places the second layout's shop item at slot ints[2].
     */
    private static void setItem11(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(94);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(94, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(94, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 95: makes the shop stack from the block in cell 96 and the player.
     */
    private static ItemStack shopItem2(ShopBlock shopBlock, BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(95);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.shopItemType());
                linkage = Linkage.keep(95, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(95, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(shopBlock, buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 96: the block for the second layout's shop slot.
     */
    private static ShopBlock shopBlock2() {
        Linkage linkage = Linkage.cells.get(96);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.shopBlockType());
                linkage = Linkage.keep(96, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(96, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ShopBlock)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 97: places the item in slot ints[4], which only the second layout fills.
     */
    private static void setItem12(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(97);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(97, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(97, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 98: builds the slot-ints[4] stack after applyMeta6.
     */
    private static ItemStack buildItem9(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(98);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(98, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(98, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 99: the meta step for slot ints[4].
     */
    private static ItemBuilder applyMeta6(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(99);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(99, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(99, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 100: names the builder from xMaterial9.
     */
    private static ItemBuilder withName9(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(100);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(100, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(100, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 101: material for slot ints[4].
     */
    private static XMaterial xMaterial9() {
        Linkage linkage = Linkage.cells.get(101);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(101, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(101, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 102: finishes the slot-ints[4] name text.
     */
    private static String buildString9(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(102);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(102, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(102, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 103: appends strings[ints[10]] after the player text.
     */
    private static StringBuilder appendText17(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(103);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(103, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(103, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 104: appends the playerName9 text to a new StringBuilder.
     */
    private static StringBuilder appendText18(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(104);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(104, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(104, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 105: player-derived text for the slot-ints[4] name.
     */
    private static String playerName9(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(105);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(105, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(105, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 106: converts the getDefault player for the slot-ints[4] chain.
     */
    private static BukkitAPIPlayer toApiPlayer9(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(106);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(106, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(106, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 107: places the second layout's slot-ints[5] item.
     */
    private static void setItem13(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(107);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(107, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(107, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 108: builds that stack after applyMeta7.
     */
    private static ItemStack buildItem10(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(108);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(108, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(108, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 109: the meta step for the second layout's slot ints[5].
     */
    private static ItemBuilder applyMeta7(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(109);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.applyMetaType());
                linkage = Linkage.keep(109, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(109, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 110: names the builder from xMaterial10.
     */
    private static ItemBuilder withName10(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(110);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(110, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(110, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 111: material for that slot.
     */
    private static XMaterial xMaterial10() {
        Linkage linkage = Linkage.cells.get(111);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(111, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(111, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 112: finishes that name text.
     */
    private static String buildString10(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(112);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(112, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(112, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 113: appends strings[ints[11]] after the player text.
     */
    private static StringBuilder appendText19(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(113);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(113, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(113, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 114: appends the playerName10 text to a new StringBuilder.
     */
    private static StringBuilder appendText20(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(114);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(114, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(114, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 115: player-derived text for that name.
     */
    private static String playerName10(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(115);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(115, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(115, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 116: converts the getDefault player for that chain.
     */
    private static BukkitAPIPlayer toApiPlayer10(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(116);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(116, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(116, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 117: places the second layout's slot-ints[6] item.
     */
    private static void setItem14(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(117);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(117, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(117, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 118: builds directly from the named builder, with no meta step.
     */
    private static ItemStack buildItem11(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(118);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(118, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(118, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 119: names the builder from xMaterial11.
     */
    private static ItemBuilder withName11(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(119);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(119, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(119, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 120: material for that slot.
     */
    private static XMaterial xMaterial11() {
        Linkage linkage = Linkage.cells.get(120);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(120, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(120, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 121: finishes that name text.
     */
    private static String buildString11(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(121);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(121, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(121, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 122: appends strings[ints[12]] after the player text.
     */
    private static StringBuilder appendText21(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(122);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(122, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(122, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 123: appends the playerName11 text to a new StringBuilder.
     */
    private static StringBuilder appendText22(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(123);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(123, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(123, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 124: player-derived text for that name.
     */
    private static String playerName11(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(124);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(124, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(124, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 125: converts the getDefault player for that chain.
     */
    private static BukkitAPIPlayer toApiPlayer11(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(125);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(125, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(125, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 126: places the second layout's slot-ints[7] item.
     */
    private static void setItem15(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(126);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(126, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(126, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 127: builds the stack after the amount step.
     */
    private static ItemStack buildItem12(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(127);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(127, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(127, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 128: applies amount ints[2], which is 2, to the named builder, as cell 50 does in the
     * first layout.
     */
    private static ItemBuilder withAmount2(ItemBuilder itemBuilder, int n) {
        Linkage linkage = Linkage.cells.get(128);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withAmountType());
                linkage = Linkage.keep(128, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(128, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, n);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 129: names the builder from xMaterial12 before the amount step.
     */
    private static ItemBuilder withName12(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(129);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(129, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(129, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 130: material for that slot.
     */
    private static XMaterial xMaterial12() {
        Linkage linkage = Linkage.cells.get(130);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(130, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(130, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 131: finishes that name text.
     */
    private static String buildString12(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(131);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(131, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(131, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 132: appends strings[ints[13]] after the player text.
     */
    private static StringBuilder appendText23(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(132);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(132, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(132, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 133: appends the playerName12 text to a new StringBuilder.
     */
    private static StringBuilder appendText24(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(133);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(133, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(133, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 134: player-derived text for that name.
     */
    private static String playerName12(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(134);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(134, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(134, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 135: converts the getDefault player for that chain.
     */
    private static BukkitAPIPlayer toApiPlayer12(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(135);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(135, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(135, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 136: places the second layout's gadget item at slot ints[8].
     */
    private static void setItem16(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(136);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(136, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(136, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 137: makes the gadget stack from the gadget in cell 138 and the player.
     */
    private static ItemStack gadgetItem2(Gadget gadget, BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(137);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.gadgetItemType());
                linkage = Linkage.keep(137, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(137, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(gadget, buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 138: the gadget for the second layout.
     */
    private static Gadget gadget2() {
        Linkage linkage = Linkage.cells.get(138);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.gadgetType());
                linkage = Linkage.keep(138, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(138, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (Gadget)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 139: places the last second-layout item, at slot ints[9].
     */
    private static void setItem17(Inventory inventory, int n, ItemStack itemStack) {
        Linkage linkage = Linkage.cells.get(139);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.setItemType());
                linkage = Linkage.keep(139, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(139, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            ((MethodHandle)target).invokeExact(inventory, n, itemStack);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 140: builds that stack directly from the named builder.
     */
    private static ItemStack buildItem13(ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(140);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildItemType());
                linkage = Linkage.keep(140, object, null);
            }
            catch (LinkageError object) {
                linkage = Linkage.keep(140, null, object);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemStack)((MethodHandle)target).invokeExact(itemBuilder);
        }
        catch (Throwable object) {
            throw Linkage.pass(object);
        }
    }

    /**
     * Cell 141: names the builder from xMaterial13.
     */
    private static ItemBuilder withName13(ItemBuilder itemBuilder, String string) {
        Linkage linkage = Linkage.cells.get(141);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.withNameType());
                linkage = Linkage.keep(141, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(141, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (ItemBuilder)((MethodHandle)target).invokeExact(itemBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 142: material for that slot.
     */
    private static XMaterial xMaterial13() {
        Linkage linkage = Linkage.cells.get(142);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.xMaterialType());
                linkage = Linkage.keep(142, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(142, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (XMaterial)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 143: finishes that name text.
     */
    private static String buildString13(StringBuilder stringBuilder) {
        Linkage linkage = Linkage.cells.get(143);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.buildStringType());
                linkage = Linkage.keep(143, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(143, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(stringBuilder);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 144: appends strings[ints[14]] after the player text.
     */
    private static StringBuilder appendText25(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(144);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(144, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(144, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 145: appends the playerName13 text to a new StringBuilder.
     */
    private static StringBuilder appendText26(StringBuilder stringBuilder, String string) {
        Linkage linkage = Linkage.cells.get(145);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.appendTextType());
                linkage = Linkage.keep(145, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(145, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (StringBuilder)((MethodHandle)target).invokeExact(stringBuilder, string);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 146: player-derived text for that name.
     */
    private static String playerName13(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(146);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.playerNameType());
                linkage = Linkage.keep(146, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(146, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (String)((MethodHandle)target).invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 147: converts the getDefault player for the final chain.
     */
    private static BukkitAPIPlayer toApiPlayer13(BuildFFAPlayer buildFFAPlayer) {
        Linkage linkage = Linkage.cells.get(147);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.toApiPlayerType());
                linkage = Linkage.keep(147, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(147, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (BukkitAPIPlayer)((MethodHandle)target).invokeExact(buildFFAPlayer);
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 148, () -> Material. It supplies the icon material for the constructor, so it is linked
     * on the first RodKit construction.
     */
    private static Material material1() {
        Linkage linkage = Linkage.cells.get(148);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.materialType());
                linkage = Linkage.keep(148, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(148, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (Material)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * No parameters and a Bukkit Material result. It is distinct from xMaterialType, so the two
     * kinds of target cannot be swapped.
     */
    private static MethodType materialType() {
        Class<?>[] arrclass = new Class[0];
        return MethodType.methodType(Material.class, arrclass);
    }

    /**
     * Cell 149: the first of the two versions the constructor passes to Kit.
     */
    private static MinecraftVersion version3() {
        Linkage linkage = Linkage.cells.get(149);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.versionType());
                linkage = Linkage.keep(149, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(149, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (MinecraftVersion)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    /**
     * Cell 150: the second constructor version. Its cell is the last of the 151 slots.
     */
    private static MinecraftVersion version4() {
        Linkage linkage = Linkage.cells.get(150);
        if (linkage == null) {
            try {
                Object object = Linkage.linkSite(RodKit.bootstrapHandle(), MethodHandles.lookup(), "", RodKit.versionType());
                linkage = Linkage.keep(150, object, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(150, null, linkageError);
            }
        }
        try {
            Object target = ((CallSite)linkage.get()).getTarget();
            return (MinecraftVersion)((MethodHandle)target).invokeExact();
        }
        catch (Throwable val) {
            throw Linkage.pass(val);
        }
    }

    // Caches one lazily linked call site (or its linkage failure) per cell.
    private static final class Linkage {
        /**
         * One slot per stub, cells 0 through 150. AtomicReferenceArray publishes each stored
         * Linkage to all threads without locking.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(151);
        /**
         * The linked object, either a CallSite or, for cell 1, a MethodHandle. It is null when
         * error is set.
         */
        final Object value;
        /**
         * The error from the first link attempt; when set, get() rethrows it on every later call.
         */
        final LinkageError error;

        /**
         * Exactly one of the two arguments is expected to be non-null, as every keep call in the
         * stubs passes.
         */
        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * Publishes a result for cell n only if none is stored yet. It returns whatever the cell
         * then holds, which may be another thread's result rather than the one passed in.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * Rethrows the stored error on every call, so a cell that failed once keeps failing the
         * same way; otherwise it returns the linked value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle with lookup, name and type, and checks the result the way the
         * JVM checks an invokedynamic bootstrap: it must be a CallSite whose target type equals
         * objectArray[2].
         */
        static Object linkSite(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // invokeWithArguments adapts arity and boxing, unlike invokeExact, so the
                // bootstrap's declared types need only be compatible.
                Object object = methodHandle.invokeWithArguments(objectArray);
                // A null result also fails this instanceof test, so a bootstrap that returns null
                // ends as a BootstrapMethodError.
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite)object;
                // objectArray[2] is the stub's MethodType and the comparison is exact. For
                // example, a target of type (Object)String does not equal (StringBuilder)String.
                if (!callSite.getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                // Errors pass through unchanged, so a LinkageError raised inside the bootstrap
                // keeps its own type.
                throw error;
            }
            catch (Throwable throwable) {
                // Other throwables, including the two checks above, become BootstrapMethodError.
                // That is a LinkageError, which the stubs catch and cache.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap that yields a constant value and returns it converted to type
         * arrobject[2]. The handle must take at least two parameters with a Lookup first.
         */
        static Object constant(MethodHandle methodHandle, Object ... arrobject) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle of the requested class acts as a checked conversion: invoke
                // adapts the bootstrap result to that class or throws.
                return MethodHandles.identity((Class<?>)arrobject[2]).invoke(methodHandle.invokeWithArguments(arrobject));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective exception from the cell-1 lookup into the LinkageError the stubs know
         * how to cache.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // If the exception already wraps a LinkageError, that error is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below replace it with the
            // matching error; for example, NoSuchMethodException becomes NoSuchMethodError with
            // the same message.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the wrapped cause when there is one, else the exception itself, so the
            // original stack trace survives.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Erasure makes the cast to T a no-op, so any throwable, checked or not, leaves here
         * unchanged without being declared. The RuntimeException return type only lets callers
         * write throw in front.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
