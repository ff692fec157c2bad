/*
 * Shows a buy confirmation for one item at a coin price, either as a 45-slot inventory or as a
 * selector, chosen by the player's isSelector flag. Both views offer an accept choice and a deny
 * choice. Accept checks the balance, removes the coins, refreshes one cache entry of the player's
 * database record, closes the view and passes true to the result callback. Deny, or a balance that
 * is too low, closes the view and passes false. All texts come from a static table that three
 * decoding helpers fill once, when the class is loaded.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.inventory.ItemStack;

@Data
public class BuyHandler {

    // Texts of this class, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        // Each of the 19 slots is read by exactly one place below: 0–2 and 16–18 by the inventory,
        // 3–6 and 13–15 by the selector, and 7–12 by toString.
        STRINGS = new String[19];
        STRINGS[0] = decodeXor("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decodeXor("", "");
        STRINGS[3] = decryptCipher("", "");
        STRINGS[4] = decryptCipher("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decodeXor("", "");
        STRINGS[7] = decryptCipher("", "");
        STRINGS[8] = decodeXor("", "");
        STRINGS[9] = decodeXor("", "");
        STRINGS[10] = decodeXor("", "");
        STRINGS[11] = decodeXor("", "");
        STRINGS[12] = decodeXor("", "");
        STRINGS[13] = decryptDes("", "");
        STRINGS[14] = decryptDes("", "");
        STRINGS[15] = decodeXor("", "");
        STRINGS[16] = decodeXor("", "");
        STRINGS[17] = decryptCipher("", "");
        STRINGS[18] = decryptDes("", "");
    }

    private final BukkitAPIPlayer apiPlayer;
    private final String name;
    private final ItemStack itemStack;
    /**
     * Coins charged on accept. The check uses strict less-than, so a balance equal to the price is
     * enough: 100 coins at a prize of 100 buys the item and leaves 0.
     */
    private final int prize;
    /**
     * Called once per finished choice. It gets true only after the coins have been removed.
     */
    private final Consumer<Boolean> result;

    public BuyHandler(BukkitAPIPlayer apiPlayer, String name, ItemStack itemStack, int prize, Consumer<Boolean> result) {
        this.apiPlayer = apiPlayer;
        this.name = name;
        this.itemStack = itemStack;
        this.prize = prize;
        this.result = result;
    }

    public void open() {
        if (this.apiPlayer.isSelector()) {
            this.openSelector();
        } else {
            this.openInventory();
        }
    }

    public void openInventory() {
        // The title is STRINGS[0] followed by the item name, on 45 slots (five rows of nine).
        InventoryHandler inventoryHandler = new InventoryHandler(this.apiPlayer, STRINGS[0] + this.name, 45);
        inventoryHandler.setMayClick(true);
        // Runs before the three setItem calls, which then place the real items at 13, 29 and 33.
        inventoryHandler.fillFirstPlaceholder(0, 44);

        // Clicks are allowed on this inventory, so the displayed item cancels its own click event
        // to stay in place.
        inventoryHandler.setItem(this.itemStack, 13, event -> event.setCancelled(true));

        inventoryHandler.setItem(new ItemBuilder(XMaterial.LIME_DYE).setApiPlayer(this.apiPlayer).setName(STRINGS[1]).build(), 29, event -> {
            // The balance is checked before anything is charged. A failed check closes the menu
            // and reports false without touching the coins.
            if (this.apiPlayer.getCoins() < this.prize) {
                this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[17]);
                this.apiPlayer.getPlayer().closeInventory();
                this.result.accept(false);
                return;
            }
            this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
            this.apiPlayer.removeCoins(this.prize);
            DatabasePlayer databasePlayer = this.apiPlayer.getHandle().getDatabasePlayer();
            // The cache is refreshed only after removeCoins, so the stored state matches the new
            // balance before the callback runs.
            databasePlayer.updateCache(new String[]{STRINGS[18]});
            this.apiPlayer.getPlayer().closeInventory();
            this.result.accept(true);
        });

        // The deny choice plays the same sound as a purchase but never changes coins.
        inventoryHandler.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(this.apiPlayer).setName(STRINGS[2]).build(), 33, event -> {
            this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[16]);
            this.apiPlayer.getPlayer().closeInventory();
            this.result.accept(false);
        });

        inventoryHandler.open();
    }

    public void openSelector() {
        AbstractSelector selector = AbstractSelector.create(this.apiPlayer);
        // Ignores the selector's interaction delay, so a choice reacts at once.
        selector.itemSelector().setIgnoreDelay(true);
        selector.setMainItemStack(this.itemStack);
        AbstractModule acceptModule = selector.createModule(STRINGS[3], STRINGS[4], XMaterial.LIME_DYE.parseItem(), 2);
        acceptModule.setOnInteract(() -> {
            // Same rule as the inventory path: strict less-than, and on failure the selector is
            // destroyed before false is reported.
            if (this.apiPlayer.getCoins() < this.prize) {
                this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[14]);
                selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
                this.result.accept(false);
                return;
            }
            this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
            this.apiPlayer.removeCoins(this.prize);
            DatabasePlayer databasePlayer = this.apiPlayer.getHandle().getDatabasePlayer();
            databasePlayer.updateCache(new String[]{STRINGS[15]});
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
            this.result.accept(true);
        });
        AbstractModule denyModule = selector.createModule(STRINGS[5], STRINGS[6], XMaterial.RED_DYE.parseItem(), 8);
        denyModule.setOnInteract(() -> {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[13]);
            selector.destroy(true, SelectorDestroyEvent.DestroyReason.INTERACT);
            this.result.accept(false);
        });
        // Spawned only after both modules and their handlers are registered, so neither choice can
        // fire without a handler.
        selector.spawn();
    }

    @Override
    public String toString() {
        // Joins the five fields between fixed texts. An entry that decoded to null appears as the
        // word null here.
        return STRINGS[7] + this.getApiPlayer() + STRINGS[8] + this.getName() + STRINGS[9] + this.getItemStack()
                + STRINGS[10] + this.getPrize() + STRINGS[11] + this.getResult() + STRINGS[12];
    }

    // Decodes Base64 text and XORs each character with the key
    private static String decodeXor(String encoded, String key) {
        // The Base64 decoding is not caught. Invalid input throws, and from the static block that
        // makes class initialisation fail.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            // The key repeats over the text. With a key of length 3, the character at index 4 is
            // XORed with key character 4 % 3 = 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    // Decrypts Base64 text with DES, keyed by the first 8 bytes of the key's digest
    private static String decryptDes(String encrypted, String key) {
        try {
            // Arrays.copyOf cuts the digest down to the 8 bytes a DES key takes, or pads it with
            // zeros if it is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure prints the trace and yields null, so that table slot holds null instead
            // of stopping class loading.
            return null;
        }
    }

    // Decrypts Base64 text, keyed by the full digest of the key
    private static String decryptCipher(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
