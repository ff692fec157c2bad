/*
 * Shows a chest menu where a player fills in a new map's name, display name, builder and location
 * collection name, then stores the map. `perform()` creates the `Map` that every later step reads,
 * so it must run before `open()`. Each of the four field items opens an anvil prompt. The prompt's
 * callback writes the typed text into the shared `map` and calls `open()` again, so item lore and
 * the create button are rebuilt from current values. The create button registers the map in the
 * map adapter and inserts its document into a MongoDB collection, then switches to
 * `MapsInventoryAction`.
 */
package net.galrevik.gameapi.map.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

/**
 * Lombok generates the getters used by `toString()`, and equals and hashCode over `apiPlayer` and
 * `map`.
 */
@Getter
@EqualsAndHashCode
public class MapCreateInventoryAction implements IModuleAction {

    // Texts used by this action, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Runs once when the class loads, so every later lookup into `strings` reads filled slots.
        initStrings();
    }

    /**
     * Usage fixes the slot meanings: 0-3 seed a new map, 4-13 are the menu title and item texts,
     * 14-16 are compared in `isCreateAble()`, 17-19 form `toString()`, and 20-21 name a lookup
     * field and a collection. A helper that fails returns null, so a slot can hold null.
     */
    private static void initStrings() {
        strings = new String[22];
        strings[0] = decodeXor("", "");
        strings[1] = decryptWithEmptyKey("", "");
        strings[2] = decryptWithEmptyKey("", "");
        strings[3] = decryptWithEmptyKey("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decryptWithEmptyKey("", "");
        strings[8] = decodeXor("", "");
        strings[9] = decodeXor("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decryptWithDigestKey("", "");
        strings[12] = decryptWithEmptyKey("", "");
        strings[13] = decryptWithEmptyKey("", "");
        strings[14] = decodeXor("", "");
        strings[15] = decodeXor("", "");
        strings[16] = decodeXor("", "");
        strings[17] = decryptWithDigestKey("", "");
        strings[18] = decryptWithDigestKey("", "");
        strings[19] = decryptWithEmptyKey("", "");
        strings[20] = decryptWithEmptyKey("", "");
        strings[21] = decodeXor("", "");
    }

    /**
     * Base64-decodes the input, then XORs character i with key character i % key length, so with a
     * 3-character key the fourth character reuses the first key character.
     */
    private static String decodeXor(String str, String password) {
        String decodedString = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] xorKey = password.toCharArray();
        int j=0;
        for(char c : decodedString.toCharArray()) {
            decryptedString.append((char) (c ^ xorKey[j%xorKey.length]));
            j++;
        }
        return String.valueOf(decryptedString);
    }

    /**
     * Hashes the password, keeps the first 8 bytes as the DES key (`Arrays.copyOf` pads with zeros
     * if the digest is shorter), and decrypts the Base64-decoded input as UTF-8. Any exception is
     * printed and null returned.
     */
    private static String decryptWithDigestKey(String str, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like the DES variant, but uses the whole digest as the key, and the algorithm names
     * come from the string literals. Any exception yields null.
     */
    private static String decryptWithEmptyKey(String str, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private final BukkitAPIPlayer apiPlayer;

    /**
     * Decides both the menu size and whether the create button appears. The builder field is not
     * checked.
     */
    public boolean isCreateAble() {
       return !this.map.getName().equals(strings[14]) && !this.map.getDisplayName().equals(strings[15]) && !this.map.getLocationCollectionName().equals(strings[16]);
    }

    /**
     * Set by `perform()` or `setMap()`. `open()` dereferences it, so it must be non-null first.
     */
    private Map map;

    public MapCreateInventoryAction(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    private void open() {
        // 5 rows give 45 slots and 3 rows give 27. The placeholder fill covers indices 0 through
        // 44 or 0 through 26 to match.
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, strings[4], (this.isCreateAble() ? 5 : 3) * 9);
        inventory.setMayClick(true);
        inventory.fillFirstPlaceholder(0, (this.isCreateAble() ? 5 : 3) * 9 - 1);
        inventory.setItem((new ItemBuilder(XMaterial.NAME_TAG)).setApiPlayer(this.apiPlayer).setName(strings[5]).setLore(new String[]{strings[6] + this.map.getName()}).build(), 10, (event) -> {
            // Reopening after the edit re-evaluates `isCreateAble()`, so the menu can grow to 5
            // rows once the fields change.
            new AnvilGui(this.apiPlayer.getPlayer(), this.map.getName(), (p, s) -> {
                this.map.setName(s);
                this.open();
                return s;
            });
        });
        inventory.setItem((new ItemBuilder(XMaterial.REDSTONE_TORCH)).setApiPlayer(this.apiPlayer).setName(strings[7]).setLore(new String[]{strings[8] + this.map.getDisplayName()}).build(), 12, (event) -> {
            new AnvilGui(this.apiPlayer.getPlayer(), this.map.getDisplayName(), (p, s) -> {
                this.map.setDisplayName(s);
                this.open();
                return s;
            });
        });
        inventory.setItem((new ItemBuilder(XMaterial.SKELETON_SKULL)).setApiPlayer(this.apiPlayer).setName(strings[9]).setLore(new String[]{strings[10] + this.map.getBuilder()}).build(), 14, (event) -> {
            new AnvilGui(this.apiPlayer.getPlayer(), this.map.getBuilder(), (p, s) -> {
                this.map.setBuilder(s);
                this.open();
                return s;
            });
        });
        inventory.setItem((new ItemBuilder(XMaterial.CHEST)).setApiPlayer(this.apiPlayer).setName(strings[11]).setLore(new String[]{strings[12] + this.map.getLocationCollectionName()}).build(), 16, (event) -> {
            new AnvilGui(this.apiPlayer.getPlayer(), this.map.getLocationCollectionName(), (p, s) -> {
                this.map.setLocationCollectionName(s);
                this.open();
                return s;
            });
        });
        // Slot 31 (row 4, column 5, since 3*9+4) exists only in the 45-slot menu, so the button is
        // added only under the same condition.
        if (this.isCreateAble()) {
            inventory.setItem((new ItemBuilder(XMaterial.LIME_DYE)).setApiPlayer(this.apiPlayer).setName(strings[13]).build(), 31, (event) -> {
                // An existing map with this name blocks storing and plays the failure sound.
                if (!GameAPI.getGameApi().getMapAdapter().exists(this.map.getName())) {
                    // The map is only stored when its location collection exists
                    if (!Core.getInstance().getAdapterHandler().getLocationAdapter().exists(Finder.stringFinder(strings[20], this.map.getLocationCollectionName()))) {
                        this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                    } else {
                        // Registers the map in memory first, then persists it to the collection
                        // named by `strings[21]`.
                        GameAPI.getGameApi().getMapAdapter().getMaps().put(this.map.getName(), this.map);
                        Core.getInstance().getMongoConnection().getDatabase().getCollection(strings[21]).insertOne(this.map.createDocument());
                    }
                    this.apiPlayer.playSound(XSound.ENTITY_PLAYER_LEVELUP);
                } else {
                    this.apiPlayer.playSound(XSound.ENTITY_BAT_DEATH);
                }
                // Every click on the button ends in the map list, whether or not the map was
                // stored.
                new MapsInventoryAction(this.apiPlayer).perform();
            });
        }

        inventory.open();
    }

    /**
     * Does not open the menu, and a later `perform()` replaces this map with a fresh one.
     */
    public void setMap(Map map) {
        this.map = map;
    }

    @Override
    public void perform() {
        // A fresh `Map` is seeded from `strings[0]` to `strings[3]`, with the builder prefixed by
        // the network name constant.
        this.map = new Map();
        this.map.setName(strings[0]);
        this.map.setDisplayName(strings[1]);
        this.map.setBuilder(DefaultConstants.NETWORK_NAME + strings[2]);
        this.map.setLocationCollectionName(strings[3]);
        this.open();
    }

    @Override
    public String toString() {
        return strings[17] + this.getApiPlayer() + strings[18] + this.getMap() + strings[19];
    }
}
