/*
 * Builds and opens a paged, searchable inventory with one map item for each cached location of a
 * collection; clicking a map opens the edit view for that location name. Two fixed controls sit
 * beside the list: an anvil in slot 38 asks for a name, saves the player's current location under
 * it, pushes the collection through the location adapter, then reopens a fresh list. A barrier in
 * slot 0 opens the edit view for the whole collection. All display text comes from a table filled
 * once at class load by three decoding helpers.
 */
package net.galrevik.gameapi.locations.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

@Data
public class LocationsInventoryAction implements IModuleAction {

    /**
     * Index use below: 0 is the inventory title, 4 and 5 the anvil and barrier names, 6 the anvil
     * prompt, 7 the field used to find the stored model, and 1 to 3 the toString pieces.
     */
    private static final String[] STRINGS = new String[8];

    static {
        // Entries filled by the Cipher or DES helpers are null if that helper throws, since the
        // helpers print the error and return null.
        STRINGS[0] = decryptXor("", "");
        STRINGS[1] = decryptDes("", "");
        STRINGS[2] = decryptDes("", "");
        STRINGS[3] = decryptCipher("", "");
        STRINGS[4] = decryptCipher("", "");
        STRINGS[5] = decryptCipher("", "");
        STRINGS[6] = decryptDes("", "");
        STRINGS[7] = decryptDes("", "");
    }

    private final BukkitAPIPlayer apiPlayer;
    private final LocationCollection locationCollection;

    @Override
    public void perform() {
        PageInventory pageInventory = new PageInventory(this.apiPlayer, STRINGS[0]);
        pageInventory.setAllowSearch(true);

        // The cached map is read only after this load, so the items come from the map as it stands
        // after loading.
        locationCollection.loadLocations();
        locationCollection.getCachedLocations().forEach((name, location) -> {
            pageInventory.addItem(new ItemBuilder(XMaterial.MAP)
                    .setApiPlayer(this.apiPlayer).setName(name).build(),
                    inventoryClickEvent -> {
                        // The loop's name is captured, so each item opens the edit view for its
                        // own location.
                        new LocationEditInventoryAction(this.apiPlayer, name, locationCollection).perform();
                    });
        });

        pageInventory.defaultItems(inventory -> {
            inventory.setItem(new ItemBuilder(XMaterial.ANVIL)
                    .setApiPlayer(this.apiPlayer).setName(STRINGS[4]).build(), 38, inventoryClickEvent -> {
                new AnvilGui(this.apiPlayer.getPlayer(), STRINGS[6], (player, name) -> {
                    // The location saved is where the player stands when the name is confirmed,
                    // not when the menu opened.
                    locationCollection.save(name, this.apiPlayer.getPlayer().getLocation());
                    // The whole collection is written back, with the stored model found by
                    // matching the STRINGS[7] field against this collection's name.
                    Core.getInstance().getAdapterHandler().getLocationAdapter().updateModel(Finder.stringFinder(STRINGS[7], locationCollection.getName()), locationCollection, true);
                    this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                    // A new action rebuilds the list so the saved entry shows; the returned name
                    // goes back to AnvilGui.
                    new LocationsInventoryAction(this.apiPlayer, locationCollection).perform();
                    return name;
                });
            });
            inventory.setItem(new ItemBuilder(XMaterial.BARRIER)
                    .setApiPlayer(this.apiPlayer).setName(STRINGS[5]).build(), 0, inventoryClickEvent -> {
                new LocationCollectionEditInventoryAction(this.apiPlayer, locationCollection).perform();
            });
        });

        // Sorting runs after all items and controls are added, and before the first page opens.
        pageInventory.resort();
        pageInventory.open(1);
    }

    @Override
    public String toString() {
        // This explicit toString takes the place of the one Lombok would generate, joining stored
        // text around the two fields.
        return STRINGS[1] + getApiPlayer() + STRINGS[2] + getLocationCollection() + STRINGS[3];
    }

    // Base64-decodes the input and XORs it with the key, repeating the key as needed.
    private static String decryptXor(String encoded, String key) {
        // The XOR works on the characters of the UTF-8 text, not on the raw decoded bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The modulo repeats the key; with a three-character key, the fifth character uses
            // keyChars[1].
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    // Decrypts the Base64 input with a key derived from the digest of the given key.
    private static String decryptCipher(String encoded, String key) {
        try {
            // The digest bytes become the key material.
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

    // Decrypts the Base64 input with DES, using the first 8 bytes of the key's digest.
    private static String decryptDes(String encoded, String key) {
        try {
            // A DES key is 8 bytes, so the digest is cut to its first 8 bytes.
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

}
