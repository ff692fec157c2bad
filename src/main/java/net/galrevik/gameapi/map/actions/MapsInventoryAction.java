/*
 * Shows a player a paged, searchable inventory listing every loaded map. perform opens the
 * inventory at once with a fixed anvil item in slot 38 that opens map creation. It then reloads
 * all maps off the main thread and returns to the main thread to add one map item per map, each
 * opening that map's edit inventory. Titles and labels come from a static string table filled at
 * class load.
 */
package net.galrevik.gameapi.map.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@EqualsAndHashCode
@Getter
public class MapsInventoryAction implements IModuleAction {

    /**
     * The only instance field, so Lombok's generated equals and hashCode compare instances by this
     * player alone.
     */
    private final BukkitAPIPlayer apiPlayer;

    // Encrypted string table, decoded once on class load
    private static String[] strings;

    static {
        strings = new String[4];
        strings[0] = decrypt("", "");
        strings[1] = decrypt("", "");
        strings[2] = decrypt("", "");
        strings[3] = decryptXor("", "");
    }

    public MapsInventoryAction(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    @Override
    public void perform() {
        PageInventory inv = new PageInventory(this.apiPlayer, strings[0]);
        inv.setAllowSearch(true);

        inv.defaultItems(action -> {
            action.setItem(new ItemBuilder(XMaterial.ANVIL).setApiPlayer(apiPlayer).setName(strings[3]).build(), 38, event -> {
                new MapCreateInventoryAction(this.apiPlayer).perform();
            });
        });
        inv.resort();
        // Opening page 1 before the maps load lets the player see the anvil immediately.
        inv.open(1);

        // The reload runs asynchronously, while the inventory is only changed inside the nested
        // runTask on the main thread, then re-sorted and reopened so the new map items show.
        Core.getInstance().runTaskAsync(() -> {
            GameAPI.getGameApi().getMapAdapter().reloadAllMaps();
            Core.getInstance().runTask(() -> {
                for (Map map : GameAPI.getGameApi().getMapAdapter().getMaps().values()) {
                    inv.addItem(new ItemBuilder(XMaterial.MAP).setApiPlayer(apiPlayer).setName(map.getName()).build(), event -> {
                        new MapEditInventoryAction(this.apiPlayer, map).perform();
                    });
                }
                inv.resort();
                inv.open(1);
            });
        });

    }

    @Override
    public String toString() {
        return String.valueOf(new StringBuilder().append(strings[1]).append(getApiPlayer()).append(strings[2]));
    }

    private static String decrypt(String data, String key) {
        try {
            // The key text is hashed and the digest is used as the raw key bytes; any exception
            // returns null, leaving that table entry null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            // The key repeats cyclically, so with a three-character key the fourth character uses
            // keyChars[3 % 3], which is keyChars[0].
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }
}
