/*
 * Keeps a process-wide registry of selectable shop blocks and builds the paged shop menu in which
 * a player picks or buys one. Each constructed ShopBlock adds itself to the shared static list,
 * and the lookups and the menu all read that list in registration order. The static initializer
 * fills the int table first, then the string table, which is decoded through the three private
 * helpers, and only then creates the list. Ownership is read from and written to per-player server
 * settings keyed by a text prefix plus the block name.
 */
package net.galrevik.games.skywarsffa.shop.blocks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

@Getter
@EqualsAndHashCode
public class ShopBlock {

    /**
     * Shared by every lookup and by the menu; entries are appended by the constructor and never
     * removed here, and nothing stops two blocks with the same name or material.
     */
    private static final List<ShopBlock> blocks;

    private final String name;
    private final XMaterial material;
    private final boolean isDefault;
    private final int prize;

    /**
     * Registration is a side effect of construction, so an instance cannot exist without being in
     * the list.
     */
    public ShopBlock(final String name, final XMaterial material, final boolean isDefault, final int prize) {
        this.name = name;
        this.material = material;
        this.isDefault = isDefault;
        this.prize = prize;
        ShopBlock.blocks.add(this);
    }

    /**
     * Hands out the live list itself, so a caller that adds or removes entries changes what the
     * shop and the lookups see.
     */
    public static List<ShopBlock> getBlocks() {
        return blocks;
    }

    @Override
    public String toString() {
        // Interleaves the four fields with five fixed text pieces from the string table.
        return strings[5] + getName() + strings[6] + getMaterial() + strings[7] + isDefault() + strings[8] + getPrize() + strings[9];
    }

    /**
     * The amount is 64, taken from ints[0]; it is set both before and after the name, and the
     * second call leaves the same value.
     */
    public ItemStack getItemStack(final SkyWarsFFAPlayer player) {

        return new ItemBuilder(material)
                .setAmount(ints[0])
                .setApiPlayer(player.getBukkitAPIPlayer())
                .setName(strings[0])
                .setAmount(ints[0])
                .build();
    }

    public static void openShop(final SkyWarsFFAPlayer player) {
        final PageInventory pageInventory = new PageInventory(player.getBukkitAPIPlayer(), strings[1]);
        // ints[2] is 1, so all three flags are set to true.
        pageInventory.setAllowSearch(ints[2] != 0);
        pageInventory.setDesign(ints[2] != 0);
        pageInventory.setFillLastPage(ints[2] != 0);
        // Items are added in registration order; resort() below may reorder them before display.
        for (final ShopBlock block : ShopBlock.blocks)
            pageInventory.addItem(
                    new ItemBuilder(block.getMaterial())
                            .setApiPlayer(player.getBukkitAPIPlayer())
                            .setName(block.getName())
                            .setLore(strings[2])
                            .addPlaceholder(strings[3],() -> {
                                String string;
                                // A missing setting falls back to the block's isDefault, so
                                // default blocks count as owned without any stored entry.
                                if(!player.getBukkitAPIPlayer().getHandle().getServerSettings(strings[14])
                                        .getBoolean(strings[15]+block.getName(), block.isDefault)) {
                                    // Unowned blocks show their prize followed by a suffix, for
                                    // example prize 250 gives "250" plus strings[17].
                                    string = "" + block.getPrize() + strings[17];
                                }
                                else {
                                    string = strings[16];
                                }
                                return string;
                            })
                            .build(strings[4] + block.getName().toLowerCase()),
                    event -> {
                        // Owned blocks are selected at once and the menu is closed; otherwise a
                        // purchase dialog opens for the block's name, item and prize.
                        if (player.getBukkitAPIPlayer().getHandle().getServerSettings(strings[10]).getBoolean(strings[11]+block.getName(),
                                block.isDefault)) {
                            player.setCurrentBlock(block);
                            player.getBukkitAPIPlayer().playSound(XSound.ENTITY_PLAYER_LEVELUP);
                            player.getPlayer().closeInventory();
                        } else {
                            final BuyHandler handler = new BuyHandler(player.getBukkitAPIPlayer(), block.getName(), block.getMaterial().parseItem(), block.getPrize(), buyed -> {
                                // Only a completed purchase stores ownership, writing true because
                                // ints[2] is nonzero, and selects the block; a declined purchase
                                // changes nothing.
                                if (buyed) {
                                    player.getBukkitAPIPlayer().getHandle().getServerSettings(strings[12]).update(strings[13] + block.getName(), ints[2] != 0);
                                    player.setCurrentBlock(block);
                                }
                            });
                            handler.open();
                        }
                    }
            );
        pageInventory.resort();
        // ints[2] is 1, so the value passed to open is 1.
        pageInventory.open(ints[2]);
    }

    public static ShopBlock getBlock(final String name) {
        try {
            // The collected list keeps encounter order, so index ints[1], which is 0, is the first
            // registered block with that exact, case-sensitive name; when none matches, the empty
            // list throws and the default block is returned instead.
            return ShopBlock.blocks.parallelStream().filter(block -> block.getName().equals(name)).collect(Collectors.toList()).get(ints[1]);
        } catch (IndexOutOfBoundsException e) {
            return ShopBlock.getDefault();
        }
    }

    public static ShopBlock getDefault() {
        // Returns the first registered block flagged as default; if none is flagged, the
        // IndexOutOfBoundsException is not caught here and reaches the caller.
        return ShopBlock.blocks.parallelStream().filter(ShopBlock::isDefault).collect(Collectors.toList()).get(ints[1]);
    }

    // True only if exactly one registered block uses this material
    public static boolean isShopBlock(final XMaterial material) {
        // Two blocks sharing a material make this false for that material, just as zero blocks do.
        return ShopBlock.blocks.parallelStream().filter(block -> block.getMaterial().equals(material)).count() == 1L;
    }

    // Base64-decodes the data and XORs it with the repeating key
    private static String xorDecode(final String data, final String secretKey) {
        String decryptedString = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decryptedData = new StringBuilder();
        final char[] secretKeyCharArray = secretKey.toCharArray();
        // The key position starts at 0 and wraps by modulo, so with a 3-character key the fifth
        // character (index 4) is XORed with key character 1.
        int secretKeyIndex = ints[1];
        for (final char ch : decryptedString.toCharArray()) {
            decryptedData.append((char) (ch ^ secretKeyCharArray[secretKeyIndex % secretKeyCharArray.length]));
            secretKeyIndex++;
        }
        return String.valueOf(decryptedData);
    }

    // Decrypts Base64 text with a key derived from the digest of the given key
    private static String decryptCipher(String encryptedText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(
                            "").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null, so the matching string table entry becomes
            // null rather than aborting class loading.
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 text with DES, keyed by the first 8 digest bytes of the given key
    private static String decryptDes(String encryptedText, String key) {
        try {
            // ints[13] is 8, so the digest is cut to 8 bytes before building the key.
            SecretKeySpec dk = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            ints[13]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, dk);
            return new String(cipher.doFinal(
                    Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As with the other helper, a failure leaves null in the string table.
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: initStrings sizes its array from ints[23] and the helpers read ints[1]
        // and ints[13], so the ints must exist first.
        initInts();
        initStrings();
        blocks = new ArrayList<>();
    }

    private static int[] ints;

    private static void initInts() {
        ints = new int[24];
        ints[0] = 64;
        ints[1] = 0;
        ints[2] = 1;
        ints[3] = 2;
        ints[4] = 3;
        ints[5] = 4;
        ints[6] = 59;
        ints[7] = 79;
        ints[8] = 97;
        ints[9] = 43;
        ints[10] = 5;
        ints[11] = 6;
        ints[12] = 7;
        ints[13] = 8;
        ints[14] = 9;
        ints[15] = 10;
        ints[16] = 11;
        ints[17] = 12;
        ints[18] = 13;
        ints[19] = 14;
        ints[20] = 15;
        ints[21] = 16;
        ints[22] = 17;
        ints[23] = 18;
    }

    private static String[] strings;

    private static void initStrings() {
        // ints[23] is 18, which gives slots 0 through 17, the exact range filled below.
        strings = new String[ints[23]];

        strings[0] = decryptDes("", "");

        strings[1] = xorDecode("", "");

        strings[2] = decryptCipher("", "");

        strings[3] = decryptDes("", "");

        strings[4] = decryptCipher("", "");

        strings[5] = decryptCipher("", "");

        strings[6] = decryptDes("", "");

        strings[7] = xorDecode("", "");

        strings[8] = xorDecode("", "");

        strings[9] = decryptCipher("", "");

        strings[10] = decryptCipher("", "");

        strings[11] = xorDecode("", "");

        strings[12] = decryptCipher("", "");

        strings[13] = xorDecode("", "");

        strings[14] = decryptCipher("", "");

        strings[15] = decryptCipher("", "");

        strings[16] = decryptDes("", "");

        strings[17] = decryptCipher("", "");
    }

    /**
     * Written by hand; getDefault uses it as a method reference, and the purchase code reads the
     * field directly.
     */
    public boolean isDefault() {
        return this.isDefault;
    }
}
