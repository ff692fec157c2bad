/*
 * Models the buyable building blocks of a shop. Every constructor call appends the new instance to
 * one shared static list, and the static lookups and the shop menu all read that list. openShop
 * builds a paged inventory with one entry per registered block. Each entry's lore shows per-player
 * ownership read from server settings. A click either selects an owned block or opens a purchase
 * dialog that records ownership and selects the block once payment succeeds. A static initializer
 * fills a number table and then a string table indexed through it. Those tables supply amounts,
 * titles, setting keys and display text across the class.
 */
package net.galrevik.games.buildffa.shop.blocks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

public class ShopBlock {

    /**
     * Registry of every constructed block, in construction order. Both the shop layout and the
     * name and default lookups read it in that order.
     */
    private static final List<ShopBlock> blocks;
    private final XMaterial material;
    private final String name;
    /**
     * Holds integers used both as constants and as indices into stringTable. It must be filled
     * before stringTable, because initStringTable sizes and indexes that array through it.
     */
    private static int[] intTable;
    /**
     * Price handed to BuyHandler and shown in the lore of blocks the player does not yet own.
     */
    private final int prize;
    /**
     * Fallback for the ownership setting when a player has no stored value, so default blocks
     * count as owned without a purchase. getDefault also selects on it.
     */
    private final boolean isDefault;
    private static String[] stringTable;

    static {
        // The order matters: initStringTable reads intTable, and blocks must exist before any
        // constructor runs, since each constructor adds to it.
        initIntTable();
        initStringTable();
        blocks = new ArrayList<>();
    }

    /**
     * No duplicate check is made, so two blocks with the same name both stay registered, and
     * getBlock finds them in registration order.
     */
    public ShopBlock(final String name, final XMaterial material, final boolean isDefault, final int prize) {
        this.name = name;
        this.material = material;
        this.isDefault = isDefault;
        this.prize = prize;
        blocks.add(this);
    }

    /**
     * Builds the item players place with: the block's material, with its amount and display name
     * taken from the tables.
     */
    public ItemStack getItemStack(final BuildFFAPlayer player) {
        return new ItemBuilder(this.material).setAmount(ShopBlock.intTable[0])
                .setApiPlayer(player.getBukkitAPIPlayer())
                .setName(ShopBlock.stringTable[ShopBlock.intTable[1]]).setAmount(ShopBlock.intTable[0]).build();
    }

    /**
     * Adds one item per registered block, then sorts and opens the inventory. Clicks and lore both
     * resolve ownership against the clicking player's server settings.
     */
    public static void openShop(final BuildFFAPlayer player) {
        final PageInventory inventory = new PageInventory(player.getBukkitAPIPlayer(), ShopBlock.stringTable[ShopBlock.intTable[2]]);
        // All three options use the same comparison, so search, design and last-page filling are
        // either all on or all off together.
        inventory.setAllowSearch(ShopBlock.intTable[2] != 0);
        inventory.setDesign(ShopBlock.intTable[2] != 0);
        inventory.setFillLastPage(ShopBlock.intTable[2] != 0);
        for (final ShopBlock block : ShopBlock.blocks) {
            final ItemBuilder builder = new ItemBuilder(block.getMaterial()).setApiPlayer(player.getBukkitAPIPlayer()).setName(block.getName());
            final String[] lore = new String[ShopBlock.intTable[2]];
            lore[ShopBlock.intTable[1]] = ShopBlock.stringTable[ShopBlock.intTable[3]];
            // The placeholder is a supplier, so each call reads the setting again and the text
            // follows purchases made after the shop opened.
            inventory.addItem(builder.setLore(lore).addPlaceholder(ShopBlock.stringTable[ShopBlock.intTable[4]], () -> {
                // The ownership key is a prefix from the table followed by the block's exact name.
                // Renaming a block therefore detaches it from what players already own.
                final boolean owned = player.getBukkitAPIPlayer().getHandle().getServerSettings(ShopBlock.stringTable[ShopBlock.intTable[19]]).getBoolean(ShopBlock.stringTable[ShopBlock.intTable[20]] + block.getName(), block.isDefault());
                String text;
                if (owned) {
                    text = ShopBlock.stringTable[ShopBlock.intTable[21]];
                    if (null != null) {
                        return null;
                    }
                }
                else {
                    // An unowned block shows its prize with a suffix from the string table
                    // appended.
                    text = new StringBuilder().append(block.getPrize()).append(ShopBlock.stringTable[ShopBlock.intTable[22]]).toString();
                }
                return text;
            }).build(new StringBuilder().append(ShopBlock.stringTable[ShopBlock.intTable[5]]).append(block.getName().toLowerCase()).toString()), event -> {
                // This lookup uses entries 15 and 16, while the lore uses 19 and 20. If those
                // strings ever resolve to different keys, the lore and the click would disagree
                // about ownership.
                final boolean owned = player.getBukkitAPIPlayer().getHandle().getServerSettings(ShopBlock.stringTable[ShopBlock.intTable[15]]).getBoolean(ShopBlock.stringTable[ShopBlock.intTable[16]] + block.getName(), block.isDefault());
                if (owned) {
                    // An owned block is selected immediately; the player hears the level-up sound
                    // and the menu closes.
                    player.setCurrentBlock(block);
                    player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    player.getPlayer().closeInventory();
                    if ("   ".length() < 0) {
                        return;
                    }
                }
                else {
                    // An unowned block opens a purchase dialog for its name, item and prize. The
                    // callback receives whether the purchase went through.
                    new BuyHandler(player.getBukkitAPIPlayer(), block.getName(), block.getMaterial().parseItem(), block.getPrize(), bought -> {
                        if (bought.booleanValue()) {
                            // On success, ownership is stored as true under the same kind of key
                            // that is read above, and then the block is selected.
                            player.getBukkitAPIPlayer().getHandle().getServerSettings(ShopBlock.stringTable[ShopBlock.intTable[17]]).update(ShopBlock.stringTable[ShopBlock.intTable[18]] + block.getName(), ShopBlock.intTable[2] != 0);
                            player.setCurrentBlock(block);
                        }
                    }).open();
                }
            });
            if ("  ".length() == "   ".length()) {
                return;
            }
        }
        // Sorting happens once, after every item has been added, and the inventory then opens at
        // the page given by the table entry.
        inventory.resort();
        inventory.open(ShopBlock.intTable[2]);
    }

    /**
     * Compares names case-sensitively. When nothing matches, indexing into the empty result
     * throws, and the catch falls back to the default block.
     */
    public static ShopBlock getBlock(final String name) {
        try {
            return ShopBlock.blocks.parallelStream().filter(block -> block.getName().equals(name)).collect(Collectors.toList()).get(ShopBlock.intTable[1]);
        }
        catch (IndexOutOfBoundsException e) {
            return getDefault();
        }
    }

    /**
     * When no block is marked default, the list indexing throws IndexOutOfBoundsException to the
     * caller, and getBlock's fallback passes it on as well.
     */
    public static ShopBlock getDefault() {
        return ShopBlock.blocks.parallelStream().filter(ShopBlock::isDefault).collect(Collectors.toList()).get(ShopBlock.intTable[1]);
    }

    /**
     * Returns the registry list itself, so any change a caller makes alters what the shop and the
     * lookups see.
     */
    public static List<ShopBlock> getBlocks() {
        return ShopBlock.blocks;
    }

    public String getName() {
        return this.name;
    }

    public int getPrize() {
        return this.prize;
    }

    public XMaterial getMaterial() {
        return this.material;
    }

    public boolean isDefault() {
        return this.isDefault;
    }

    @Override
    public String toString() {
        // Joins the four fields, each preceded by a label from the string table.
        return new StringBuilder().append(ShopBlock.stringTable[ShopBlock.intTable[10]]).append(this.getName())
                .append(ShopBlock.stringTable[ShopBlock.intTable[11]]).append(this.getMaterial())
                .append(ShopBlock.stringTable[ShopBlock.intTable[12]]).append(this.isDefault())
                .append(ShopBlock.stringTable[ShopBlock.intTable[13]]).append(this.getPrize())
                .append(ShopBlock.stringTable[ShopBlock.intTable[14]]).toString();
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return ShopBlock.intTable[2] != 0;
        }
        if (!(other instanceof ShopBlock)) {
            return ShopBlock.intTable[1] != 0;
        }
        final ShopBlock block = (ShopBlock) other;
        if (!block.canEqual(this)) {
            return ShopBlock.intTable[1] != 0;
        }
        if (this.isDefault() != block.isDefault()) {
            return ShopBlock.intTable[1] != 0;
        }
        if (this.getPrize() != block.getPrize()) {
            return ShopBlock.intTable[1] != 0;
        }
        final Object thisName = this.getName();
        final Object otherName = block.getName();
        if (thisName == null) {
            if (otherName != null) {
                if (-(0x25 ^ 0x20) >= 0) {
                    return ((0x65 ^ 0x44) & ~(0x70 ^ 0x51)) != 0;
                }
                return ShopBlock.intTable[1] != 0;
            }
        }
        else if (!thisName.equals(otherName)) {
            return ShopBlock.intTable[1] != 0;
        }
        final Object thisMaterial = this.getMaterial();
        final Object otherMaterial = block.getMaterial();
        if (thisMaterial == null) {
            if (otherMaterial != null) {
                if ((0x48 ^ 0x4c) <= 0) {
                    return ((0x55 ^ 0x4b) & ~(0xb5 ^ 0xab)) != 0;
                }
                return ShopBlock.intTable[1] != 0;
            }
        }
        else if (!thisMaterial.equals(otherMaterial)) {
            return ShopBlock.intTable[1] != 0;
        }
        return ShopBlock.intTable[2] != 0;
    }

    /**
     * A subclass that adds state can override this so instances of the base class are never equal
     * to it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ShopBlock;
    }

    @Override
    public int hashCode() {
        final int prime = ShopBlock.intTable[6];
        int result = ShopBlock.intTable[2];
        final int shifted = result * ShopBlock.intTable[6];
        int defaultHash;
        if (this.isDefault()) {
            defaultHash = ShopBlock.intTable[7];
            if (-(0x9c ^ 0x98) > 0) {
                return (0x66 ^ 0x39) & ~(0xd ^ 0x52);
            }
        }
        else {
            defaultHash = ShopBlock.intTable[8];
        }
        result = shifted + defaultHash;
        result = result * ShopBlock.intTable[6] + this.getPrize();
        final Object name = this.getName();
        final int shiftedName = result * ShopBlock.intTable[6];
        int nameHash;
        if (null == name) {
            nameHash = ShopBlock.intTable[9];
            if ((46 + 147 - 137 + 108 ^ 76 + 13 - 50 + 121) <= 0) {
                return (0xe0 ^ 0x9d ^ (0xa ^ 0x50)) & (0x44 ^ 0x12 ^ (0x60 ^ 0x11) ^ -" ".length());
            }
        }
        else {
            nameHash = name.hashCode();
        }
        result = shiftedName + nameHash;
        final Object material = this.getMaterial();
        final int shiftedMaterial = result * ShopBlock.intTable[6];
        int materialHash;
        if (null == material) {
            materialHash = ShopBlock.intTable[9];
            if ("   ".length() <= ((0x72 ^ 0x22) & ~(0xee ^ 0xbe))) {
                return (0xba ^ 0xa2) & ~(0x43 ^ 0x5b);
            }
        }
        else {
            materialHash = material.hashCode();
        }
        result = shiftedMaterial + materialHash;
        return result;
    }

    // True only when exactly one registered block uses the given material.
    public static boolean isShopBlock(final XMaterial material) {
        // A material registered by zero blocks, or by two or more, yields false. Each block's
        // material calls equals, so a block registered with a null material throws
        // NullPointerException here.
        int matches;
        if (0 == Long.compare(ShopBlock.blocks.parallelStream().filter(block -> block.getMaterial().equals(material)).count(), 1L)) {
            matches = ShopBlock.intTable[2];
            if (((0xfc ^ 0xa5) & ~(0xe5 ^ 0xbc)) != 0) {
                return ((0x62 ^ 0x7a) & ~(0x57 ^ 0x4f) & 1) != 0;
            }
        }
        else {
            matches = ShopBlock.intTable[1];
        }
        // matches holds one of two table entries, and its lowest bit becomes the result.
        return (matches & 1) != 0;
    }

    private static void initIntTable() {
        // Holds 24 entries; entry 23 sets the size of stringTable.
        ShopBlock.intTable = new int[24];
        ShopBlock.intTable[0] = 0x73 ^ 0x40 ^ (0x61 ^ 0x12);
        ShopBlock.intTable[1] = (0xf1 ^ 0xad) & ~(0x45 ^ 0x19);
        ShopBlock.intTable[2] = " ".length();
        ShopBlock.intTable[3] = "  ".length();
        ShopBlock.intTable[4] = "   ".length();
        ShopBlock.intTable[5] = 0x96 ^ 0x92;
        ShopBlock.intTable[6] = 0x7e ^ 0x45;
        ShopBlock.intTable[7] = 0x22 ^ 0x6d;
        ShopBlock.intTable[8] = 0xd4 ^ 0xb5;
        ShopBlock.intTable[9] = 87 + 65 - 92 + 83 ^ 44 + 155 - 135 + 100;
        ShopBlock.intTable[10] = 0x37 ^ 0xd ^ (0x25 ^ 0x1a);
        ShopBlock.intTable[11] = 68 + 89 - 150 + 123 ^ 20 + 44 - 47 + 115;
        ShopBlock.intTable[12] = 0x33 ^ 0x34;
        ShopBlock.intTable[13] = 0x55 ^ 0x5d;
        ShopBlock.intTable[14] = 0xb4 ^ 0x99 ^ (0x99 ^ 0xbd);
        ShopBlock.intTable[15] = 0x81 ^ 0x8b;
        ShopBlock.intTable[16] = 148 + 56 - 29 + 8 ^ 126 + 174 - 245 + 133;
        ShopBlock.intTable[17] = 0x8d ^ 0xb9 ^ (0xa2 ^ 0x9a);
        ShopBlock.intTable[18] = 0x43 ^ 0x62 ^ (0x3e ^ 0x12);
        ShopBlock.intTable[19] = 0xa9 ^ 0xa3 ^ (0x4b ^ 0x4f);
        ShopBlock.intTable[20] = 0x42 ^ 0x4d;
        ShopBlock.intTable[21] = 0x55 ^ 0x31 ^ (0xf2 ^ 0x86);
        ShopBlock.intTable[22] = 0x75 ^ 0x64;
        ShopBlock.intTable[23] = 45 + 25 - 3 + 65 ^ 131 + 124 - 158 + 53;
    }

    private static void initStringTable() {
        // Each slot is filled through a table index, and a failed decryption leaves null in its
        // slot.
        ShopBlock.stringTable = new String[ShopBlock.intTable[23]];
        ShopBlock.stringTable[ShopBlock.intTable[1]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[2]] = xorDecode("", "");
        ShopBlock.stringTable[ShopBlock.intTable[3]] = xorDecode("", "");
        ShopBlock.stringTable[ShopBlock.intTable[4]] = xorDecode("", "");
        ShopBlock.stringTable[ShopBlock.intTable[5]] = decryptDes("", "");
        ShopBlock.stringTable[ShopBlock.intTable[10]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[11]] = decryptDes("", "");
        ShopBlock.stringTable[ShopBlock.intTable[12]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[13]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[14]] = xorDecode("", "");
        ShopBlock.stringTable[ShopBlock.intTable[15]] = decryptDes("", "");
        ShopBlock.stringTable[ShopBlock.intTable[16]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[17]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[18]] = decryptCipher("", "");
        ShopBlock.stringTable[ShopBlock.intTable[19]] = decryptDes("", "");
        ShopBlock.stringTable[ShopBlock.intTable[20]] = xorDecode("", "");
        ShopBlock.stringTable[ShopBlock.intTable[21]] = xorDecode("", "");
        ShopBlock.stringTable[ShopBlock.intTable[22]] = xorDecode("", "");
    }

    // Base64-decodes the data and XORs it with the repeating key characters.
    private static String xorDecode(String data, final String key) {
        // The bytes are decoded to a UTF-8 string before the XOR, so the key is applied per
        // character rather than per byte. The key position wraps with a modulo over the key
        // length.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = ShopBlock.intTable[1];
        final char[] dataChars = data.toCharArray();
        for (int length = dataChars.length, i = ShopBlock.intTable[1]; i < length; ++i) {
            final char c = dataChars[i];
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            if (((0xd ^ 0x54 ^ (0x57 ^ 3)) & (0x4a ^ 0x16 ^ (0x63 ^ 0x32) ^ -" ".length())) > 0) {
                return null;
            }
        }
        return result.toString();
    }

    // Decrypts Base64 data with DES, keyed by the first bytes of the key's digest.
    private static String decryptDes(final String data, final String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to the length in entry 13. Entry 3 is
            // two, the value of Cipher.DECRYPT_MODE.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ShopBlock.intTable[13]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ShopBlock.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure, from digest lookup through decryption, is printed and turned into a
            // null result instead of being thrown.
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 data, keyed by the full digest of the key.
    private static String decryptCipher(final String data, final String key) {
        try {
            // The full digest becomes the key, so its length depends on the digest algorithm
            // chosen.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(ShopBlock.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Failures are printed and yield null, exactly as in decryptDes.
            e.printStackTrace();
            return null;
        }
    }
}
