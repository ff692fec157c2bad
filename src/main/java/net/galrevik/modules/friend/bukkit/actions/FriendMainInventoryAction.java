/*
 * Builds and opens a paged friend menu for one player, using texts taken from a static table that
 * is filled once when the class loads. The perform method places two fixed buttons, opens the menu
 * at once, then runs a named task chain that looks up every friend off the main thread and adds
 * one item per friend. The chain's last step returns to the main thread to resort the pages and
 * open page 1 again, so the friend items show up after the first open. Clicking a friend opens
 * that friend's menu, and clicking a fixed button opens the settings or request menu.
 */
package net.galrevik.modules.friend.bukkit.actions;

import co.aikar.taskchain.TaskChain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

/**
 * Lombok's Data adds a getter for apiPlayer and a constructor that takes it, and equality compares
 * instances by apiPlayer; the explicit toString below replaces the generated one.
 */
@Data
@EqualsAndHashCode
public class FriendMainInventoryAction implements IModuleAction {

    // Texts used by this menu, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Runs before any instance exists, so perform and toString never index into an unfilled
        // table.
        initStrings();
    }

    private final BukkitAPIPlayer apiPlayer;

    /**
     * Nine slots are filled, and the two key-based helpers return null on any failure, so a slot
     * may hold null and get concatenated as the text "null".
     */
    private static void initStrings() {
        strings = new String[9];
        strings[0] = decryptHashedKey("", "");
        strings[1] = decryptHashedKey("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptHashedKey("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
    }

    /**
     * The key is hashed and the whole digest becomes the secret key; the input is Base64-decoded
     * before decryption and the result read as UTF-8.
     */
    private static String decryptHashedKey(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf keeps only the first 8 bytes of the
            // digest.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each char with the key's chars in a cycle; with a 3-char
     * key, input char 4 uses key char 1.
     */
    private static String decryptXor(String encrypted, String key) {
        encrypted = new String(Base64.getDecoder()
                .decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encrypted.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // Wraps the player between two texts from the table.
        return strings[2] + this.getApiPlayer() + strings[3];
    }

    @Override
    public void perform() {

        PageInventory pageInventory = new PageInventory(this.apiPlayer, strings[0]);
        pageInventory.setAllowSearch(true);
        // The callback places a settings button at slot 42 and a request button at slot 38, whose
        // shown amount is the number of received requests.
        pageInventory.defaultItems(inv -> {
            inv.setItem(new ItemBuilder(XMaterial.REPEATER).setApiPlayer(this.apiPlayer).setName(strings[5]).build(strings[6]),
                    42, event -> new FriendSettingsInventoryAction(this.apiPlayer).perform());
            inv.setItem(new ItemBuilder(XMaterial.PAPER).setApiPlayer(this.apiPlayer).setName(strings[7]).setAmountPlaceholder(true).setAmount(this.apiPlayer.getFriends().getReceived().size()).build(strings[8]), 38, event -> new FriendRequestInventoryAction(this.apiPlayer).perform());
        });
        // Chains created with the same shared name run one after another, so repeated opens do not
        // run their lookups at the same time.
        TaskChain<HashMap<Integer, HashMap>> taskChain = BukkitCore.getTaskChainFactory().newSharedChain(strings[1]);
        // Player lookups and name fetches run off the main thread here.
        taskChain.asyncFirst(() -> {
            HashMap<APIPlayer, String> onlinePlayerHashMap = new HashMap<>();
            HashMap<APIPlayer, String> offlinePlayerHashMap = new HashMap<>();
            HashMap<UUID, ItemStack> headMap = new HashMap<>();
            apiPlayer.getFriends().getFriendList().forEach(uuid -> {
                APIPlayer player = Core.getInstance().getAPIPlayer(uuid);
                String playerName = Core.getInstance().getUniqueIdFetcher().fetchName(uuid, true);
                // A friend whose name cannot be fetched is left out of the menu.
                if (playerName == null) return;
                // Online friends get their own head item, stored in headMap by UUID; offline
                // friends get a skeleton skull whose lore shows their last disconnect time.
                if (player.isConnected()) {
                    onlinePlayerHashMap.put(player, playerName);
                    headMap.put(uuid, new ItemHead(uuid).getItemStack());
                } else {
                    offlinePlayerHashMap.put(player, playerName);
                }
            });

            onlinePlayerHashMap.forEach((player, playerName) -> {
                ItemStack head = headMap.get(player.getUniqueId());
                pageInventory.addItem(new ItemBuilder(head).setApiPlayer(apiPlayer).setName(playerName).build(), 1,
                        event -> new FriendTargetInventoryAction(this.apiPlayer, player).perform());
            });

            offlinePlayerHashMap.forEach((player, playerName) -> {
                pageInventory.addItem(new ItemBuilder(XMaterial.SKELETON_SKULL).setApiPlayer(apiPlayer).setName(playerName).setLore(new String[]{strings[4] + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(player.getDatabasePlayer().getLastDisconnect()))}).build(), 2,
                        event -> new FriendTargetInventoryAction(this.apiPlayer, player).perform());
            });
            // The null returned here is what the next step receives, so its onlinePlayerHashMap
            // parameter is always null and goes unused.
            return null;
        }).syncLast(onlinePlayerHashMap -> {
            // Back on the main thread, the pages are resorted and page 1 reopened so the added
            // friend items appear.
            pageInventory.resort();
            pageInventory.open(1);
        }).execute();
        // These run before the chain's work finishes, so the player sees the menu right away
        // without waiting for the lookups.
        pageInventory.resort();
        pageInventory.open(1);
    }

}
