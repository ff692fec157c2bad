/*
 * Provides the shop command (alias store) as chest-style menus: the bare command opens a main menu
 * with a rank-shop entry and a token offer, and the ranks subcommand opens two rank offers plus a
 * back button. Each purchase runs from a menu click, through an amount picker for tokens, into a
 * BuyHandler confirmation whose callback grants tokens or a RankReward only when it receives true.
 * Every title, item name, lore fragment and setting key comes from the static messages array,
 * which is filled once at class initialization by three decoding helpers and always indexed
 * through the constants table. Prices are read from one ServerSetting model that is loaded when
 * the class initializes.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.BuyHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.IntegerPickInventory;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.reward.impl.RankReward;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

/**
 * Registers the command under both aliases; the annotated static methods below are the handlers.
 */
@CommandAlias("shop|store")
public class ShopCommand extends CoreCommand {

    /**
     * Every displayed text and every setting key lives here and is reached only as
     * messages[constants[n]], so a slot's content can't be seen at its use site.
     */
    private static String[] messages;
    /**
     * Index table used for message slots, inventory sizes, slot positions and picker bounds alike;
     * editing one entry can move several unrelated menu items.
     */
    private static int[] constants;

    /**
     * Fills all 35 entries from constant expressions; it must run before initMessages, which sizes
     * its array and chooses its slots from this table.
     */
    private static void initConstants() {
        constants = new int[35];
        constants[0] = (8 + 18 - -50 + 83 ^ 100 + 3 - 10 + 91) & (0x5A ^ 0x6C ^ (0xb5 ^ 0xa4) ^ -" ".length());
        constants[1] = 0xA7 ^ 0xBC;
        constants[2] = 9 ^ 0x12 ^ " ".length();
        constants[3] = " ".length();
        constants[4] = 0xEA ^ 0xBE ^ (0x3B ^ 0x64);
        constants[5] = "  ".length();
        constants[6] = "   ".length();
        constants[7] = 0x3E ^ 0x3A;
        constants[8] = 0x78 ^ 0x4D ^ (0xBA ^ 0x8A);
        constants[9] = 4 ^ 0xB;
        constants[10] = 8 ^ 0xE;
        constants[11] = 0x2B ^ 0x2C;
        constants[12] = 0x30 ^ 0x38;
        constants[13] = 0x15 ^ 0x68 ^ (0x5A ^ 0x2E);
        constants[14] = 0x61 ^ 0x6B;
        constants[15] = 0xBB ^ 0xB7;
        constants[16] = 0x26 ^ 0x2B;
        constants[17] = 0x44 ^ 0x4A;
        constants[18] = 0x18 ^ 0x8;
        constants[19] = 4 ^ 0x15;
        constants[20] = 0x36 ^ 0x24;
        constants[21] = 0x28 ^ 0x3B;
        constants[22] = 96 + 70 - 154 + 135 ^ 15 + 84 - -23 + 13;
        constants[23] = 0x40 ^ 0x55;
        constants[24] = 0x4E ^ 0x58;
        constants[25] = 0xBF ^ 0x90 ^ (0x16 ^ 0x2E);
        constants[26] = 111 + 96 - 105 + 29 ^ 126 + 116 - 116 + 29;
        constants[27] = 0xBA ^ 0xA3;
        constants[28] = 0x1E ^ 0x7 ^ (0x22 ^ 0x27);
        constants[29] = 0xFA ^ 0x8C ^ (0xAA ^ 0xC1);
        constants[30] = 0x72 ^ 0x6C;
        constants[31] = 0x9D ^ 0x82;
        constants[32] = 0xCB ^ 0x97 ^ (0x2E ^ 0x52);
        constants[33] = 0x1F ^ 0x6F ^ (0x92 ^ 0xC3);
        constants[34] = 61 + 31 - -8 + 41 ^ 12 + 60 - -20 + 83;
    }

    static {
        // Constants must exist before messages are decoded; this block also sits above the
        // serverSettings field, so Java's source-order static initialization fills both arrays
        // before that field's initializer reads them.
        initConstants();
        initMessages();
    }


    /**
     * Builds a fresh main menu each call, so navigating back and forth never reuses an old
     * inventory.
     */
    @Description("Öffne den Shop")
    @Default
    public static void onShop(CommandSender sender) {
        // Resolves the command sender to the API player whose handle and messaging the click
        // callbacks use later.
        BukkitAPIPlayer player = Core.getInstance().getBySender(sender).bukkit();
        InventoryHandler inventory = new InventoryHandler(player, messages[constants[0]], constants[1]);
        inventory.fillFirstPlaceholder(constants[0], constants[2]);
        // constants[3] is " ".length(), i.e. 1, so this always passes true.
        inventory.setMayClick(constants[3] != 0);
        // Clicking opens the rank menu for the same sender, replacing this menu.
        inventory.setItem(new ItemBuilder(XMaterial.IRON_CHESTPLATE).setApiPlayer(player).setName(messages[constants[3]]).build(), constants[4], event -> {
            onRanks(sender);
        });
        // The price in the lore is read once here, when the menu is built.
        inventory.setItem(new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(player).setName(messages[constants[5]]).setLore(messages[constants[6]] + serverSettings.getInteger(messages[constants[7]]) + messages[constants[8]]).build(), constants[9], event -> {
            // The picker starts at constants[3], which is 1, so at least one token is bought; its
            // upper bound is constants[22].
            IntegerPickInventory pickInventory = new IntegerPickInventory(player, constants[3], constants[22], new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(player).setName(messages[constants[28]]).build());
            pickInventory.open(amount -> {
                // The unit price is read again when an amount is picked, not taken from the lore;
                // e.g. 3 tokens at 100 each gives a totalPrice of 300.
                int totalPrice = amount * serverSettings.getInteger(messages[constants[29]]);
                BuyHandler buyHandler = new BuyHandler(player, messages[constants[30]], new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(player).setName(messages[constants[31]]).setAmount(amount).build(), totalPrice, confirmed -> {
                    // A declined confirmation does nothing; tokens are added only after the
                    // callback receives true.
                    if (confirmed == false) return;
                    player.getHandle().addJoinMeTokens(amount);
                });
                buyHandler.openInventory();
            });
        });
        inventory.open();
    }

    /**
     * Builds the rank menu with two rank offers and a back button; each offer follows the same
     * check-then-confirm flow.
     */
    @Description("Öffne den Rang Shop")
    @Subcommand("ranks|rangs|rank|rang")
    public static void onRanks(CommandSender sender) {
        BukkitAPIPlayer player = Core.getInstance().getBySender(sender).bukkit();
        InventoryHandler inventory = new InventoryHandler(player, messages[constants[10]], constants[1]);
        inventory.fillFirstPlaceholder(constants[0], constants[2]);
        inventory.setMayClick(constants[3] != 0);
        inventory.setItem(new ItemBuilder(XMaterial.GOLD_INGOT).setApiPlayer(player).setName(messages[constants[11]]).setLore(messages[constants[12]], messages[constants[13]] + serverSettings.getInteger(messages[constants[14]]) + messages[constants[4]]).build(), constants[4], event -> {
            // Price is looked up at click time, so a settings change after the menu opened still
            // applies.
            int price = serverSettings.getInteger(messages[constants[25]]);
            // The rank reward lasts 30 days, passed as milliseconds: 30 × 86,400,000 =
            // 2,592,000,000 ms.
            RankReward reward = new RankReward(messages[constants[26]], TimeUnit.DAYS.toMillis(30));
            // Eligibility is checked before any dialog opens; a player who can't receive the rank
            // gets a prefixed message and no purchase dialog.
            if (reward.canReceiveReward(player.getHandle()) == false) {
                player.sendMessage(player.getPrefix() + messages[constants[27]]);
                return;
            }
            BuyHandler buyHandler = new BuyHandler(player, messages[constants[2]], new ItemBuilder(XMaterial.GOLD_INGOT).setApiPlayer(player).setName(messages[constants[1]]).build(), price, confirmed -> {
                // The reward is given only on confirmation; no charge or rank change happens here
                // otherwise.
                if (confirmed == false) return;
                reward.give(player.getHandle());
            });
            buyHandler.openInventory();
        });
        inventory.setItem(new ItemBuilder(XMaterial.DIAMOND).setApiPlayer(player).setName(messages[constants[15]]).setLore(messages[constants[16]], messages[constants[17]] + serverSettings.getInteger(messages[constants[9]]) + messages[constants[18]]).build(), constants[9], event -> {
            int price = serverSettings.getInteger(messages[constants[20]]);
            // Second offer with the same 30-day duration, but a different rank key and price
            // setting.
            RankReward reward = new RankReward(messages[constants[21]], TimeUnit.DAYS.toMillis(30));
            if (reward.canReceiveReward(player.getHandle()) == false) {
                player.sendMessage(player.getPrefix() + messages[constants[22]]);
                return;
            }
            BuyHandler buyHandler = new BuyHandler(player, messages[constants[23]], new ItemBuilder(XMaterial.DIAMOND).setApiPlayer(player).setName(messages[constants[24]]).build(), price, confirmed -> {
                if (confirmed == false) return;
                reward.give(player.getHandle());
            });
            buyHandler.openInventory();
        });
        // Back arrow rebuilds and opens the main shop menu.
        inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack()).setApiPlayer(player).setName(messages[constants[19]]).build(), constants[20], event -> {
            onShop(sender);
        });
        inventory.open();
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key character
     * at the running index j modulo the key length, starting from index constants[0], so the key
     * repeats cyclically over longer input.
     */
    private static String xorDecrypt(String encryptedBase64, String key) {
        String encrypted = new String(Base64.getDecoder().decode(encryptedBase64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] ch = key.toCharArray();
        int j = constants[0];
        for (char c : encrypted.toCharArray()) {
            sb.append((char) (c ^ ch[j % ch.length]));
            j++;
            if (" ".length() <= 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the key with MessageDigest and uses the digest bytes as the secret key to decrypt the
     * Base64-decoded input; on any exception it prints the stack trace and returns null, which
     * then becomes the stored message.
     */
    private static String cipherDecrypt(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(String encrypted, String key) {
        try {
            // Arrays.copyOf cuts the digest to constants[12] bytes, or pads it with zeros, because
            // DES needs a fixed-length key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Sizes the array from constants[34] and fills each slot with one of the three helpers, so it
     * depends on initConstants having run.
     */
    private static void initMessages() {
        messages = new String[constants[34]];
        messages[constants[0]] = xorDecrypt("", "");
        messages[constants[3]] = desDecrypt("", "");
        messages[constants[5]] = cipherDecrypt("", "");
        messages[constants[6]] = xorDecrypt("", "");
        messages[constants[7]] = xorDecrypt("", "");
        messages[constants[8]] = desDecrypt("", "");
        messages[constants[10]] = xorDecrypt("", "");
        messages[constants[11]] = cipherDecrypt("", "");
        messages[constants[12]] = xorDecrypt("", "");
        messages[constants[13]] = desDecrypt("", "");
        messages[constants[14]] = cipherDecrypt("", "");
        messages[constants[4]] = cipherDecrypt("", "");
        messages[constants[15]] = desDecrypt("", "");
        messages[constants[16]] = xorDecrypt("", "");
        messages[constants[17]] = cipherDecrypt("", "");
        messages[constants[9]] = desDecrypt("", "");
        messages[constants[18]] = xorDecrypt("", "");
        messages[constants[19]] = desDecrypt("", "");
        messages[constants[20]] = desDecrypt("", "");
        messages[constants[21]] = cipherDecrypt("", "");
        messages[constants[22]] = cipherDecrypt("", "");
        messages[constants[23]] = xorDecrypt("", "");
        messages[constants[24]] = xorDecrypt("", "");
        messages[constants[25]] = cipherDecrypt("", "");
        messages[constants[26]] = xorDecrypt("", "");
        messages[constants[27]] = xorDecrypt("", "");
        messages[constants[2]] = cipherDecrypt("", "");
        messages[constants[1]] = cipherDecrypt("", "");
        messages[constants[28]] = desDecrypt("", "");
        messages[constants[29]] = desDecrypt("", "");
        messages[constants[30]] = xorDecrypt("", "");
        messages[constants[31]] = cipherDecrypt("", "");
        messages[constants[32]] = desDecrypt("", "");
        messages[constants[33]] = xorDecrypt("", "");
    }

    /**
     * Looks up the settings model once, using two decoded strings as the finder's arguments; every
     * price in both menus reads integers from this single instance.
     */
    private static final ServerSetting serverSettings = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(messages[constants[32]], messages[constants[33]]));

}
