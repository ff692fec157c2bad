/*
 * Shows a player a 45-slot inventory for picking a whole number between min and max, then passes
 * the chosen number to a callback. open builds the inventory from the current state, and each
 * arrow click changes currentAmount and calls open again, so the view is rebuilt rather than
 * edited. Item labels come from the static strings array, which is filled once when the class
 * loads, before any instance exists.
 */
package net.galrevik.serverapi.utils.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Lombok generates getters for every field, setters for the non-final ones and a constructor
 * taking the four final fields; the explicit toString below replaces the generated one.
 */
@Data
public class IntegerPickInventory {

    // Texts decoded at class load: inventory labels followed by the toString parts
    private static String[] strings;

    static {
        initStrings();
    }

    private final BukkitAPIPlayer apiPlayer;
    private final int min;
    private final int max;
    private final ItemStack itemStack;
    /**
     * Starts at 1 whatever min is; open reads it to choose between arrow and barrier items.
     */
    private int currentAmount = 1;
    /**
     * Replaced by a new handler on every open call.
     */
    private InventoryHandler inventoryHandler;

    private ItemStack upItem;
    private ItemStack downItem;

    private static void initStrings() {
        // Entries 0 to 5 label the items built in open, and entries 6 to 14 are joined by
        // toString; an entry is null if its decryption threw.
        strings = new String[15];
        strings[0] = decryptCipher("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decryptCipher("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptCipher("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptCipher("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptCipher("", "");
        strings[11] = decryptDes("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptXor("", "");
        strings[14] = decryptCipher("", "");
    }

    // Decrypts Base64 input with a key derived from the digest of the given key
    private static String decryptCipher(String encoded, String key) {
        try {
            // The digest bytes of the key, not the key text, form the key material, so the key
            // length follows the digest algorithm.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key characters
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            // The key repeats: with a three-character key, the fourth input character is XORed
            // with the first key character again.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    // DES decryption using the first 8 bytes of the key digest
    private static String decryptDes(String encoded, String key) {
        try {
            // A DES key is 8 bytes, so Arrays.copyOf cuts the digest down, or pads it with zeros,
            // to exactly that length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void open(Consumer<Integer> callback) {
        this.inventoryHandler = new InventoryHandler(this.apiPlayer, strings[0], 45);
        // Every slot from 0 to 44 gets the placeholder first, so the setItem calls below overwrite
        // only slots 13, 22, 31 and 44.
        this.inventoryHandler.fillFirstPlaceholder(0, 44);
        this.inventoryHandler.setMayClick(true);

        // With max 3 and currentAmount 3, the up slot shows a barrier, and its handler then
        // refuses the click; below max it shows an up-arrow head.
        this.upItem = this.currentAmount >= this.max ? new ItemBuilder(XMaterial.BARRIER)
                .setApiPlayer(this.apiPlayer).setName(strings[1]).build() :
                new ItemBuilder(ItemHead.ARROW_UP.getItemStack()).setApiPlayer(this.apiPlayer)
                        .setName(strings[2]).build();

        // Mirrors the up item: at or below min, the down slot shows a barrier.
        this.downItem = this.currentAmount <= this.min ? new ItemBuilder(XMaterial.BARRIER)
                .setApiPlayer(this.apiPlayer).setName(strings[3]).build() :
                new ItemBuilder(ItemHead.ARROW_DOWN.getItemStack()).setApiPlayer(this.apiPlayer)
                        .setName(strings[4]).build();

        // The picked item's stack size shows the current number.
        ItemStack amountItem = new ItemBuilder(itemStack)
                .setAmount(this.currentAmount)
                .build();

        this.inventoryHandler.setItem(this.upItem, 13, inventoryClickEvent -> {
            // The clicked item's type, not a bounds check, decides whether the click counts, so
            // the barrier chosen above is what keeps the count within min and max.
            if (inventoryClickEvent.getCurrentItem().getType() == Material.BARRIER) {
                this.apiPlayer.playSound(XSound.ENTITY_ITEM_BREAK);
                return;
            }
            this.currentAmount++;
            // Reopening rebuilds every item with the new count and the same callback.
            open(callback);
        });

        this.inventoryHandler.setItem(this.downItem, 31, inventoryClickEvent -> {
            if (inventoryClickEvent.getCurrentItem().getType() == Material.BARRIER) {
                this.apiPlayer.playSound(XSound.ENTITY_ITEM_BREAK);
                return;
            }
            this.currentAmount--;
            open(callback);
        });

        this.inventoryHandler.setItem(amountItem, 22, inventoryClickEvent -> {
            // Cancelling the click keeps the amount item from being taken out.
            inventoryClickEvent.setCancelled(true);
        });

        this.inventoryHandler.setItem(new ItemBuilder(ItemHead.ARROW_RIGHT.getItemStack())
                .setApiPlayer(this.apiPlayer)
                .setName(strings[5]).build(), 44, inventoryClickEvent -> {
            // Hands the current count to the caller.
            callback.accept(this.currentAmount);
        });

        this.inventoryHandler.open();
    }

    @Override
    public String toString() {
        // Joins entries 6 to 14 with the field values in declaration order, starting with
        // apiPlayer and ending with downItem.
        return strings[6] + getApiPlayer() + strings[7] + getMin() + strings[8] + getMax()
                + strings[9] + getItemStack() + strings[10] + getCurrentAmount()
                + strings[11] + getInventoryHandler() + strings[12] + getUpItem()
                + strings[13] + getDownItem() + strings[14];
    }

}
