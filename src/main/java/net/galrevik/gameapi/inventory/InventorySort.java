/*
 * Shows a three-row chest menu where a player rearranges a saved nine-slot item layout stored
 * under a name, then persists or discards it. openSort loads the stored layout asynchronously,
 * frames the middle row with placeholder rows, places matching items from the default inventory
 * and registers save() as the close handler. save() copies the middle row back into a new
 * inventory on an async task and rejects the whole layout if any item type is missing from the
 * defaults. reset() clears the save flag before closing, so that close handler does nothing, and
 * restores the defaults. The static helpers turn the constant strings into the menu's texts at
 * class load.
 */
package net.galrevik.gameapi.inventory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventorySort extends InventoryHandler {

    // Encoded texts, decoded once when the class is loaded
    private static final String[] messages = {
            decryptXor("ShVLcQsABA49PR0DFDM=", "ovzTX"),
            decryptDes("+rEW1GEzFLG0GlBlWLFk11hfcQRinrcAZhtRMQPRxIQch5x0SlmqWg==", "LUsQk"),
            decryptXor("JgALPg==", "RefNp"),
            decryptBlowfish("kIyyVP/gcnmxchhXybBmVyeOPxgJ+HT8ffQ/ubGc5/6FzfXxv4ephc0HAqZ+qBX2DFenZZmFQYE=", "QPdZq"),
            decryptBlowfish("GnAX3tSt8HuEzQ+j+GLrHkmLbRH05y3nAMhwgmuKVEo9F3sNRVpTSqqJ3OGWGfj/", "Clxtc"),
            decryptBlowfish("kU7AlT65YsImgoZNbigRLw==", "SqEbt"),
            decryptXor("RCRYUSAIJAERAQ8=", "aGits"),
            decryptBlowfish("pPinRggKyiBefopdb0g/3s5RKd7xObh6FbITiXumJr+mFX26pojb2IvvcqD2iDGOLzsvDpxWajnPNdPv1QqWHN4CIiroNJcvoerbMWIIuIMHOcwjEarhB71rk3xvaMZadNjO0flM8oU=", "ioRYU"),
            decryptBlowfish("43iwG2jt3SoMYLh+8zzmLLMeTTXJoBve5RlHocZ5aXe6JhhcHCUN027buyIUgLaspjal5QRlLrYW5V/Qtt5NIKG5CUuLJAfC8TYtISWr4mYJGJbXNM6jZtbv9UrBD8h97jBJTbYVXJc=", "MClBn")
    };

    public static final ItemHead RESET_HEAD = new ItemHead(messages[7]);
    public static final ItemHead SAVE_HEAD = new ItemHead(messages[8]);

    /**
     * Key under which the provider stores this layout; also returned by getName.
     */
    private final String name;
    private final Player player;
    private final Inventory defaultInventory;
    /**
     * When false, save() returns at once; reset() clears it so closing the menu does not persist
     * anything.
     */
    private boolean save;
    private final BukkitInventoryProvider savedInventory;

    public InventorySort(BukkitAPIPlayer apiPlayer, String name, Inventory defaultInventory) {
        // The menu has 27 slots: the top row holds 0 to 8, the middle row 9 to 17 and the bottom
        // row 18 to 26, where the buttons sit at 21 and 23.
        super(apiPlayer, messages[0], 9 * 3);
        this.setMayClick(true);
        // Clicks are allowed only in these slots, so players can move items in the middle row and
        // press the two buttons.
        this.setAllowedClickSlots(Arrays.asList(9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 23, 21));
        this.player = apiPlayer.getPlayer();
        this.name = name;
        this.savedInventory = apiPlayer.getSavedInventory();
        this.defaultInventory = defaultInventory;
        this.save = true;
    }

    public void openSort() {
        // Everything below runs in the provider's callback, after the stored layout (or the
        // default when none exists) is available.
        this.savedInventory.getAsyncInventory(this.name, this.defaultInventory, savedInventory -> {

            this.fillFirstPlaceholder(0, 8);
            this.fillFirstPlaceholder(18, 26);

            ItemStack reset = new ItemBuilder(RESET_HEAD.getItemStack()).setApiPlayer(getApiPlayer())
                    .setName(messages[5]).build();
            ItemStack save = new ItemBuilder(SAVE_HEAD.getItemStack()).setApiPlayer(getApiPlayer())
                    .setName(messages[6]).build();

            for (int i = 0; i < 9; i++) {
                if (Objects.isNull(savedInventory.getItem(i))) continue;

                ItemStack itemStack = savedInventory.getItem(i);
                if (itemStack == null) continue;
                if (itemStack.getType() == Material.AIR) continue;

                // Saved slot i maps to menu slot i + 9, e.g. saved slot 0 lands in slot 9. The
                // shown stack comes from InventoryUtils.getItemStack on the default inventory by
                // the saved item's type, not from the saved stack itself.
                this.setItem(InventoryUtils.getItemStack(this.defaultInventory, itemStack.getType()), i + 9, clickEvent -> {
                    // no click action
                });

            }
            this.setItem(save, 21, inventoryClickEvent -> {
                inventoryClickEvent.setCancelled(true);
                this.player.closeInventory();
            });
            this.setItem(reset, 23, inventoryClickEvent -> {
                inventoryClickEvent.setCancelled(true);
                this.reset();
            });
            this.open();
            // The close handler is what persists changes, so both the save button (which only
            // closes) and a plain close end in save().
            this.setOnClose(inventoryCloseEvent -> save());
        });
    }


    public void save() {
        if (!this.save) return;

        Core.getInstance().runTaskAsync(() -> {

            // The result has 36 slots, but only slots 0 to 8 are filled from the middle row.
            Inventory inventory = Bukkit.createInventory(null, 9 * 4, messages[2]);
            List<ItemStack> itemStacks = Arrays.asList(this.defaultInventory.getContents());
            // Menu slot i is written to slot i - 9, e.g. slot 12 becomes saved slot 3.
            for (int i = 9; i < 18; i++) {

                ItemStack itemStack = this.getInventory().getItem(i);
                if (Objects.isNull(itemStack)) continue;
                if (itemStack.getType() == Material.AIR) continue;

                // An item whose type appears nowhere among the non-null default contents aborts
                // the whole save: the player is told, the stored layout is reset to the defaults
                // and no partial layout is written.
                if (itemStacks.parallelStream().filter(Objects::nonNull)
                        .noneMatch(itemStack2 -> itemStack2.getType() == itemStack.getType())) {
                    this.getApiPlayer().sendMessage(this.getApiPlayer().getPrefix()
                            + messages[3]);
                    this.savedInventory.reset(this.name, this.defaultInventory);
                    return;
                }

                if (itemStack.hasItemMeta()) {
                    ItemMeta itemMeta = itemStack.getItemMeta();
                    // Placeholders in the display name are resolved for this player before the
                    // stack is stored.
                    itemMeta.setDisplayName(this.getApiPlayer().replacePlaceholder(itemMeta.getDisplayName()));
                    itemStack.setItemMeta(itemMeta);
                }
                inventory.setItem(i - 9, itemStack);
            }


            this.savedInventory.update(this.name, inventory);
            this.getApiPlayer().sendMessage(this.getApiPlayer().getPrefix()
                    + messages[4]);

        });

    }

    public void reset() {
        // Set before closing so the save() registered as close handler returns without writing.
        this.save = false;
        this.player.closeInventory();
        this.getApiPlayer().sendMessage(this.getApiPlayer().getPrefix()
                + messages[1]);
        this.savedInventory.reset(this.name, this.defaultInventory);
    }

    @Override
    public void onClick(InventoryClickEvent inventoryClickEvent) {
        // The two button slots are also handled here, cancelling the click before the base handler
        // runs, with the same effect as their item actions.
        if(inventoryClickEvent.getSlot() == 21){
            inventoryClickEvent.setCancelled(true);
            player.closeInventory();
            return;
        }
        if(inventoryClickEvent.getSlot() == 23){
            inventoryClickEvent.setCancelled(true);
            this.reset();
            return;
        }
        super.onClick(inventoryClickEvent);
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public Inventory getDefaultInventory() {
        return defaultInventory;
    }

    public BukkitInventoryProvider getSavedInventory() {
        return savedInventory;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Derives the key as the first 8 bytes of the MD5 digest of the second argument,
     * Base64-decodes the message and decrypts it with the provider's default DES mode. Any
     * exception is printed and null is returned.
     */
    private static String decryptDes(String message, String algorithm) {
        try {
            byte[] passwdHash = MessageDigest.getInstance("MD5").digest(algorithm.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(passwdHash, 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] plainBytes = Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(plainBytes), StandardCharsets.UTF_8);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Same as decryptDes but uses the full 16-byte MD5 digest as a Blowfish key.
     */
    private static String decryptBlowfish(String message, String algorithm) {
        try {
            byte[] passwdHash = MessageDigest.getInstance("MD5").digest(algorithm.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(passwdHash, "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] plainBytes = Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(plainBytes), StandardCharsets.UTF_8);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the message, then XORs each character with the key character at the same
     * position modulo the key length, so a 5-character key repeats every 5 characters.
     */
    private static String decryptXor(String message, String algorithm) {
        message = new String(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        final StringBuilder out = new StringBuilder();
        final char[] decoded = algorithm.toCharArray();
        int index = 0;
        for (final char cha : message.toCharArray()) {
            out.append((char) (cha ^ decoded[index % decoded.length]));
            index++;
        }
        return out.toString();
    }

}
