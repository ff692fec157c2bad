/*
 * Builds a 45-slot menu in which a player views and edits one map's name, display name, builder,
 * location collection and icon material, and can then save the map to MongoDB or delete it there.
 * perform() places clickable items, each with its own handler. The anvil editors write the new
 * value into the shared Map object and call perform() again, which rebuilds the menu with fresh
 * lore. Saving, deleting and picking a material go to the database and then return to the maps
 * list. Every menu text comes from TEXTS, which the static block fills when the class loads,
 * before any instance method can run.
 */
package net.galrevik.gameapi.map.actions;

import com.mongodb.BasicDBObject;
import com.mongodb.client.model.UpdateOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.ConfirmInventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.StringUtils;
import net.galrevik.xversions.XMaterial;

/**
 * Lombok generates a constructor taking apiPlayer and map in field order, getters for both, and
 * equals/hashCode over these two instance fields only.
 */
@AllArgsConstructor
@Getter
@EqualsAndHashCode
public class MapEditInventoryAction implements IModuleAction {
    /**
     * Viewer of every inventory opened here and owner of every anvil and confirm dialog.
     */
    private final BukkitAPIPlayer apiPlayer;
    /**
     * Edited in place by the anvil and material handlers; these edits reach the database only
     * through the save button or a material click.
     */
    private final Map map;

    // Texts are stored encoded and decoded once when the class is loaded.
    private static final String[] TEXTS = new String[28];

    static {
        // Each entry is decoded by one of three helpers. The index is how perform() and toString()
        // refer to a text, so indices must stay in step with their uses.
        TEXTS[0] = decryptWithDigestKey("", "");
        TEXTS[1] = decryptXor("", "");
        TEXTS[2] = decryptXor("", "");
        TEXTS[3] = decryptDes("", "");
        TEXTS[4] = decryptXor("", "");
        TEXTS[5] = decryptWithDigestKey("", "");
        TEXTS[6] = decryptWithDigestKey("", "");
        TEXTS[7] = decryptXor("", "");
        TEXTS[8] = decryptDes("", "");
        TEXTS[9] = decryptDes("", "");
        TEXTS[10] = decryptWithDigestKey("", "");
        TEXTS[11] = decryptWithDigestKey("", "");
        TEXTS[12] = decryptXor("", "");
        TEXTS[13] = decryptXor("", "");
        TEXTS[14] = decryptDes("", "");
        TEXTS[15] = decryptXor("", "");
        TEXTS[16] = decryptXor("", "");
        TEXTS[17] = decryptXor("", "");
        TEXTS[18] = decryptDes("", "");
        TEXTS[19] = decryptXor("", "");
        TEXTS[20] = decryptDes("", "");
        TEXTS[21] = decryptWithDigestKey("", "");
        TEXTS[22] = decryptWithDigestKey("", "");
        TEXTS[23] = decryptDes("", "");
        TEXTS[24] = decryptWithDigestKey("", "");
        TEXTS[25] = decryptWithDigestKey("", "");
        TEXTS[26] = decryptDes("", "");
        TEXTS[27] = decryptDes("", "");
    }

    @Override
    public void perform() {
        // 45 slots is five rows of nine; every slot index used below falls in 0 to 44.
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, TEXTS[0], 45);
        inventory.setMayClick(true);
        // Called over the full 0 to 44 range before the specific items are set into their slots.
        inventory.fillFirstPlaceholder(0, 44);
        // Slot 0 leaves without saving: it opens a new maps list, and pending edits remain only in
        // this.map.
        inventory.setItem(new ItemBuilder(XMaterial.BARRIER)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[1])
                .build(), 0, inv -> new MapsInventoryAction(this.apiPlayer).perform());

        // The name is shown but has no editor; it is the value the delete, save and material
        // handlers match on in the database and in the maps registry.
        inventory.setItem(new ItemBuilder(XMaterial.NAME_TAG)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[2])
                .setLore(TEXTS[3] + this.map.getName())
                .build(), 10, inv -> inv.setCancelled(true));

        // Opens an anvil prefilled with the current display name.
        inventory.setItem(new ItemBuilder(XMaterial.REDSTONE_TORCH)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[4])
                .setLore(TEXTS[5] + this.map.getDisplayName())
                .build(), 12, inv -> new AnvilGui(this.apiPlayer.getPlayer(), this.map.getDisplayName(), (oldValuw, changeValue) -> {
            // Stores the typed text, then reopens this menu so the lore shows it, and returns the
            // text to the anvil.
            this.map.setDisplayName(changeValue);
            this.perform();
            return changeValue;
        }));

        // Same anvil pattern as the display name, applied to the builder field at slot 14.
        inventory.setItem(new ItemBuilder(XMaterial.SKELETON_SKULL)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[6])
                .setLore(TEXTS[7] + this.map.getBuilder())
                .build(), 14, inv -> new AnvilGui(this.apiPlayer.getPlayer(), this.map.getBuilder(), (oldValuw, changeValue) -> {
            this.map.setBuilder(changeValue);
            this.perform();
            return changeValue;
        }));

        // Same anvil pattern again, for the location collection name at slot 16.
        inventory.setItem(new ItemBuilder(XMaterial.CHEST)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[8])
                .setLore(TEXTS[9] + this.map.getLocationCollectionName())
                .build(), 16, inv -> new AnvilGui(this.apiPlayer.getPlayer(), this.map.getLocationCollectionName(), (oldValuw, changeValue) -> {
            this.map.setLocationCollectionName(changeValue);
            this.perform();
            return changeValue;
        }));

        // The schematic reload button appears only when the core's name starts with TEXTS[10];
        // otherwise this method puts nothing in slot 28.
        if (Core.getInstance().getName().startsWith(TEXTS[10]))
            inventory.setItem(new ItemBuilder(XMaterial.REDSTONE)
                    .setApiPlayer(this.apiPlayer)
                    .setName(TEXTS[11])
                    .build(), 28, inv -> new MapSchematicReloadAction(this.apiPlayer, this.map).perform());

        inventory.setItem(new ItemBuilder(XMaterial.RED_DYE)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[12])
                .build(), 30, inv -> {

            // Deletion goes through a confirm dialog whose icon is a map item named after this
            // map.
            ConfirmInventoryHandler confirmInventoryHandler = new ConfirmInventoryHandler(this.apiPlayer,
                    new ItemBuilder(XMaterial.MAP)
                            .setApiPlayer(this.apiPlayer)
                            .setName(this.map.getName())
                            .build());
            // On true, removes the document matching the map name and the registry entry under
            // that name. On false, nothing changes. Either way the maps list is reopened.
            confirmInventoryHandler.setResult(aBoolean -> {
                if (aBoolean) {
                    Core.getInstance().getMongoConnection().getDatabase()
                            .getCollection(TEXTS[26])
                            .deleteOne(Finder.stringFinder(TEXTS[27], this.map.getName()).toBson());
                    GameAPI.getGameApi().getMapAdapter().getMaps().remove(this.map.getName());
                }
                new MapsInventoryAction(this.apiPlayer).perform();
            });
        });


        // upsert(true) inserts a new document when no document matches the name, so saving works
        // for new and existing maps alike; the update holds createDocument() under the TEXTS[25]
        // key.
        inventory.setItem(new ItemBuilder(XMaterial.LIME_DYE)
                .setApiPlayer(this.apiPlayer)
                .setName(TEXTS[13])
                .build(), 32, inv -> {
            Core.getInstance().getMongoConnection().getDatabase()
                    .getCollection(TEXTS[23])
                    .updateOne(Finder.stringFinder(TEXTS[24], this.map.getName()).toBson(), new BasicDBObject(TEXTS[25], this.map.createDocument()), new UpdateOptions().upsert(true));
            new MapsInventoryAction(this.apiPlayer).perform();
        });


        // The icon picker is shown with the map's current material.
        inventory.setItem(new ItemBuilder(this.map.getMaterial()).setApiPlayer(this.apiPlayer)
                .setName(TEXTS[14])
                .build(), 34, inv -> {

            // The full material list is built inside runTaskAsync; sorting and opening are handed
            // to runTask once every item has been added.
            Core.getInstance().runTaskAsync(() -> {
                PageInventory pageInventory = new PageInventory(this.apiPlayer, TEXTS[18]);
                pageInventory.setAllowSearch(true);

                for (XMaterial material : XMaterial.values()) {

                    // Skips materials that cannot be parsed or are unsupported, any whose name
                    // contains TEXTS[19], and the four command block variants, so none of them can
                    // be chosen.
                    if (!material.isParseItemSupported()) continue;
                    if (!material.isSupported()) continue;
                    if (material.name().contains(TEXTS[19])) continue;

                    if (material == XMaterial.COMMAND_BLOCK
                            || material == XMaterial.COMMAND_BLOCK_MINECART
                            || material == XMaterial.CHAIN_COMMAND_BLOCK
                            || material == XMaterial.REPEATING_COMMAND_BLOCK) {
                        continue;
                    }

                    // Each entry shows the material under the name that StringUtils.toName gives
                    // it.
                    pageInventory.addItem(new ItemBuilder(material)
                            .setApiPlayer(this.apiPlayer)
                            .setName(StringUtils.toName(material))
                            .build(), clickEvent -> {
                        // Sets the material and then runs the same upsert as the save button, so
                        // every other pending edit held in this.map is written too.
                        this.map.setMaterial(material);
                        Core.getInstance().getMongoConnection().getDatabase()
                                .getCollection(TEXTS[20])
                                .updateOne(Finder.stringFinder(TEXTS[21], this.map.getName()).toBson(), new BasicDBObject(TEXTS[22], this.map.createDocument()), new UpdateOptions().upsert(true));
                        new MapsInventoryAction(this.apiPlayer).perform();
                    });
                }

                Core.getInstance().runTask(() -> {
                    // Sorts the collected items before showing the first page.
                    pageInventory.resort();
                    pageInventory.open(1);
                });
            });
        });

        inventory.open();
    }

    /**
     * Joins three fixed texts with both getter values.
     */
    @Override
    public String toString() {
        return TEXTS[15] + this.getApiPlayer() + TEXTS[16] + this.getMap() + TEXTS[17];
    }

    /**
     * Hashes the key's UTF-8 bytes with MessageDigest and uses the digest as the secret key. It
     * then Base64-decodes the input, decrypts it with Cipher and reads the plaintext as UTF-8. Any
     * exception prints its stack trace and yields null for that TEXTS entry.
     */
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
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

    /**
     * Same as decryptWithDigestKey, but the digest is cut to its first 8 bytes by Arrays.copyOf,
     * the key length that DES takes, and the cipher is DES.
     */
    private static String decryptDes(String encoded, String key) {
        try {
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

    /**
     * Base64-decodes the input into a UTF-8 string, then XORs each character with a key character.
     * The key repeats through keyIndex modulo its length: with a 3-character key, the fifth
     * character (index 4) uses key character 4 % 3 = 1. Unlike the two cipher helpers, it catches
     * no exceptions.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }
}
