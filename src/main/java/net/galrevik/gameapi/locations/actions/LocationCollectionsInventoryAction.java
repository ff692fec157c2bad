/*
 * Shows a paged, searchable inventory that lists every location collection and offers an anvil
 * item for creating a new one by name. perform builds and opens the inventory at once, then loads
 * all collections on an async task and returns to the main task to resort and reopen it. All
 * display text comes from a static array filled at class load by decrypting constants. Creating a
 * collection calls perform again, so the list is rebuilt with the new entry.
 */
package net.galrevik.gameapi.locations.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bson.Document;

@AllArgsConstructor @Data
public class LocationCollectionsInventoryAction implements IModuleAction {

    /**
     * Filled once by the static block and read by index in perform and toString; an entry is null
     * if its decrypt failed.
     */
    private static String[] strings;

    /**
     * Player the inventory is opened for; also passed to item builders, the anvil prompt and the
     * edit action.
     */
    private final BukkitAPIPlayer apiPlayer;

    static {
        // Runs at class load, before any instance exists, so every later read sees the filled
        // array.
        strings = new String[5];
        strings[0] = decryptBlowfish("+5njOTOIT3D8CeLTuYkpSw==", "hJqDZ");
        strings[1] = decryptBlowfish("fK/aM8+FueXGa/3ldB8RWQ90jgd/taaheOaF54rQzyL/ZPsQU9uFxusUanWIJEv+", "HPjjW");
        strings[2] = decryptBlowfish("UCz5YFhHjhQ=", "bXOkA");
        strings[3] = decryptBlowfish("O+CMRrYGC/kv622On+hOapgbcTWu8JwE", "zLCBJ");
        strings[4] = decryptDes("LW8PzV51tQ0=", "WiYqG");
    }

    // Decodes a Base64 Blowfish-encrypted constant, keyed by the MD5 of the given key.
    private static String decryptBlowfish(String data, String key) {
        try {
            // MD5 yields a 16-byte digest, a key length Blowfish accepts without trimming.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // The exception is caught so the class still loads, leaving a null entry instead of
            // failing.
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 DES-encrypted constant, keyed by the first 8 bytes of the MD5 of the given key.
    private static String decryptDes(String data, String key) {
        try {
            // DES needs an 8-byte key, so the 16-byte MD5 digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        // Wraps the player's own string form between two of the stored texts.
        return strings[1] + getApiPlayer() + strings[2];
    }

    @Override
    public void perform() {
        PageInventory inventory = new PageInventory(apiPlayer, strings[0]);
        inventory.setAllowSearch(true);
        // Applied to each page, placing the anvil at slot 38 on every page.
        inventory.defaultItems(page ->
                page.setItem(new ItemBuilder(XMaterial.ANVIL).setApiPlayer(apiPlayer).setName(strings[3])
                        .build(), 38, clickEvent -> {
                    // Clicking the anvil opens a text prompt whose callback receives the entered
                    // name.
                    new AnvilGui(apiPlayer.getPlayer(), strings[4], (player, text) -> {
                        LocationCollection collection = new LocationCollection();
                        collection.setName(text);
                        // An empty cache and an empty raw document make the new collection start
                        // with no locations.
                        collection.setCachedLocations(new HashMap<>());
                        collection.setRawLocations(new Document());
                        Core.getInstance().getAdapterHandler().getLocationAdapter().createModel(collection);
                        // Rebuilds and reopens the whole inventory so the new collection is
                        // listed.
                        LocationCollectionsInventoryAction.this.perform();
                        return text;
                    });
                }));

        // Opens page 1 right away with only the anvil, so the player sees the menu before
        // collections load.
        inventory.resort();
        inventory.open(1);
        // Loading all models runs off the main thread.
        Core.getInstance().runTaskAsync(() -> {

            for (LocationCollection collection : Core.getInstance().getAdapterHandler().getLocationAdapter().getAllModels()) {
                // Each collection becomes a map item; its click opens the edit action for the
                // collection captured in this iteration.
                inventory.addItem(new ItemBuilder(XMaterial.MAP).setApiPlayer(apiPlayer).setName(collection.getName()).build(), clickEvent -> {
                    new LocationCollectionEditInventoryAction(apiPlayer, collection).perform();
                });
            }
            // Back on the main task, resorting and reopening page 1 shows the items added above.
            Core.getInstance().runTask(() -> {
                inventory.resort();
                inventory.open(1);
            });
        });
    }

}
