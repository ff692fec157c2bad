/*
 * Shows a player a confirm screen built from an InventoryHandler: the given item in the middle, a
 * lime dye button and a red dye button. Clicking either button closes the inventory and passes
 * true or false to the Consumer set through setResult. The constructor opens the screen at once on
 * the server's main thread, or schedules it there with runTask. The slot numbers, the size and the
 * three labels come from static tables filled when the class loads.
 */
package net.galrevik.serverapi.utils.bukkit.inventory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class ConfirmInventoryHandler {

    /**
     * Index map: 0 is 0, false and the title index; 1 is the size 45; 2 is 1, true and the
     * confirm-label index; 3 is 44; 4, 5 and 7 are slots 13, 29 and 33; 6 is 2, which is both the
     * cancel-label index and the cipher mode; 8 is the label count 3; 9 is the 8-byte key length.
     */
    private static int[] ints;
    private static String[] strings;

    private final BukkitAPIPlayer apiPlayer;
    private final ItemStack itemStack;

    private Consumer<Boolean> result;

    public ConfirmInventoryHandler(final BukkitAPIPlayer apiPlayer, final ItemStack itemStack) {
        this.apiPlayer = apiPlayer;
        this.itemStack = itemStack;
        // Inventory work is done on the main thread, so a call from another thread is handed to
        // runTask instead of opening directly.
        if (!Bukkit.isPrimaryThread()) {
            Core.getInstance().runTask(this::open);
        } else open();
    }

    /**
     * Both buttons call result.accept, so this must be set before the player clicks.
     */
    public void setResult(final Consumer<Boolean> result) {
        this.result = result;
    }

    private void open(){
        // The title is strings[0] and the size is 45, which is five rows of nine.
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, strings[ints[0]],ints[1]);
        inventory.setMayClick(ints[2] != 0);
        inventory.fillFirstPlaceholder(ints[0],ints[3]);

        // The shown item sits in slot 13 and cancels clicks on itself.
        inventory.setItem(this.itemStack,ints[4],event ->event.setCancelled(ints[2] != 0));

        inventory.setItem(new ItemBuilder(XMaterial.LIME_DYE).setApiPlayer(apiPlayer).setName(strings[ints[2]]).build(),ints[5],event -> {
            this.apiPlayer.getPlayer().closeInventory();
            // Lime dye in slot 29 reports true; red dye in slot 33 reports false.
            this.result.accept(ints[2] != 0);
        });

        inventory.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(apiPlayer).setName(strings[ints[6]]).build(),ints[7],event -> {
            this.apiPlayer.getPlayer().closeInventory();
            this.result.accept(ints[0] != 0);
        });

        inventory.open();
    }

    private static void initInts() {
        ints = new int[10];
        ints[0] = 0;
        ints[1] = 45;
        ints[2] = 1;
        ints[3] = 44;
        ints[4] = 13;
        ints[5] = 29;
        ints[6] = 2;
        ints[7] = 33;
        ints[8] = 3;
        ints[9] = 8;
    }

    private static void initStrings() {
        // This needs ints to be filled first, which is why the static block calls initInts before
        // initStrings.
        strings = new String[ints[8]];
        strings[ints[0]] = ConfirmInventoryHandler.decryptDes("4yE6kHfek+6kZcSBei6sxrsBZIGp13E6",
                "qEUqN");
        strings[ints[2]] = ConfirmInventoryHandler.decryptDes("xwrV55IcQrj6Zwfy2fg4sg==",
                "Ntruz");
        strings[ints[6]] = ConfirmInventoryHandler.decryptBlowfish("lr+SxvElyxekGoU+zymlDA==",
                "enGJi");
    }

    /**
     * The DES key is the first 8 bytes (ints[9]) of the MD5 digest of the key string, and the
     * Base64 text is decrypted as UTF-8.
     */
    private static String decryptDes(String content, String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)),
                            ints[9]),
                    "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // ints[6] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[6],
                    secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(content.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            // On any failure this returns null, so that label slot holds null.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String content, String key) {
        try {
            // Unlike DES, Blowfish takes the full 16-byte MD5 digest as its key.
            final SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(ints[6],
                    secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(content.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        initInts();
        initStrings();
    }

}
