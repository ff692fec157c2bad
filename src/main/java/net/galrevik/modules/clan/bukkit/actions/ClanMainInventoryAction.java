/*
 * Opens a paged, searchable menu that lists the acting player's clan members, or sends a message
 * and closes the inventory when the player has no clan. perform first opens page 1 with two fixed
 * buttons leading to the settings and ranks menus. An async task then adds one head item per
 * member, keyed by rank sort id, re-sorts and reopens page 1 through runTask. All player-facing
 * text comes from the static texts array, filled at class load by three decoding helpers.
 */
package net.galrevik.modules.clan.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

public class ClanMainInventoryAction implements IModuleAction {

    /**
     * The only state of an instance; equals, hashCode and toString all depend on it alone.
     */
    private final BukkitAPIPlayer apiPlayer;

    // Texts are stored encrypted and decrypted once when the class is loaded.
    private static String[] texts;

    static {
        // Slot roles by use: 0 no-clan message, 1 menu title, 2 and 3 wrap toString, 4 and 5
        // button names, 6 lore prefix before the rank name. The two cipher helpers return null on
        // failure, so a slot may hold null and concatenation would then show "null".
        texts = new String[7];
        texts[0] = decryptWithDigestKey("", "");
        texts[1] = decodeXor("", "");
        texts[2] = decryptWithDigestKey("",
                "");
        texts[3] = decryptDes("", "");
        texts[4] = decryptDes("", "");
        texts[5] = decodeXor("", "");
        texts[6] = decryptDes("", "");
    }

    public ClanMainInventoryAction(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    public BukkitAPIPlayer getApiPlayer() {
        return apiPlayer;
    }

    @Override
    public void perform() {

        // Returns before any menu is built, so the async member lookup below only runs for players
        // in a clan.
        if(!this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(apiPlayer.getPrefix() + texts[0]);
            this.apiPlayer.getPlayer().closeInventory();
            return;
        }

        PageInventory pageInventory = new PageInventory(apiPlayer, texts[1]);
        pageInventory.setAllowSearch(true);

        pageInventory.defaultItems((inventory) -> {
            inventory.setItem(new ItemBuilder(XMaterial.REPEATER).setApiPlayer(apiPlayer).setName(texts[4]).build(), 38, (e) -> {
                new ClanSettingsInventoryAction(this.apiPlayer).perform();
            });
            inventory.setItem(new ItemBuilder(XMaterial.GOLDEN_HELMET).setApiPlayer(apiPlayer).setName(texts[5]).build(), 42, (e) -> {
                new ClanRanksInventoryAction(this.apiPlayer).perform();
            });
        });

        // The page opens with just the fixed buttons, so the player sees the menu at once while
        // members load in the background.
        pageInventory.resort();

        pageInventory.open(1);

        Core.getInstance().runTaskAsync(() -> {
            Clan clan = this.apiPlayer.getClan();
            for (APIPlayer member : this.apiPlayer.getClan().getAPIPlayerMembers()) {
                // The rank is looked up by the member's unique id, and its name follows the
                // texts[6] prefix in the lore.
                Rank rank = clan.getMembersRank(member.getUniqueId());
                ItemStack itemStack = new ItemBuilder(member.bukkit().getHead())
                        .setApiPlayer(this.apiPlayer)
                        .setName(member.getName())
                        .setLore(new String[]{texts[6] + rank.getName()})
                        .build();
                // The rank's sort id becomes the item's sort key, and clicking opens the edit menu
                // for that member with the viewer as actor.
                pageInventory.addItem(itemStack, rank.getSortId(), (e) -> {
                    new ClanEditMemberInventoryAction(this.apiPlayer, member).perform();
                });
            }
            // Sorting once after all members are added is cheaper than sorting per item, and the
            // reopen shows the finished order.
            pageInventory.resort();
            Core.getInstance().runTask(()-> {
                pageInventory.open(1);
            });
        });
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ClanMainInventoryAction)) {
            return false;
        }
        ClanMainInventoryAction other = (ClanMainInventoryAction) o;
        // Asking the other object's canEqual keeps equality symmetric when a subclass overrides
        // canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        Object thisApiPlayer = getApiPlayer();
        Object otherApiPlayer = other.getApiPlayer();
        if (thisApiPlayer == null) {
            if (otherApiPlayer != null) {
                return false;
            }
        } else if (!thisApiPlayer.equals(otherApiPlayer)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ClanMainInventoryAction;
    }

    @Override
    public int hashCode() {
        int result = 1;
        Object thisApiPlayer = getApiPlayer();
        // With a null player the hash is 1 * 59 + 43 = 102.
        result = result * 59 + (thisApiPlayer == null ? 43 : thisApiPlayer.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return texts[2] + getApiPlayer() + texts[3];
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each char with the key char at the same index
     * modulo key length; with a 3-char key, the fifth char (j = 4) uses key[1].
     */
    private static String decodeXor(String s, String key) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] chars = key.toCharArray();
        int j = 0;
        for (char c : s.toCharArray()) {
            char toStore = (char) (c ^ chars[j % chars.length]);
            output.append(toStore);
            j++;
        }
        return output.toString();
    }

    private static String decryptDes(String encryptedString, String secret) {
        try {
            // The digest of the secret is cut to its first 8 bytes, the key length DES takes, and
            // the ciphertext is Base64-decoded before decryption.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher decryptCipher = Cipher.getInstance("DES");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
            return new String(decryptCipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, such as a bad key, bad padding or invalid Base64, is printed and yields
            // null instead of failing class loading.
            exception.printStackTrace();
            return null;
        }
    }

    // The key is the full digest of the secret.
    private static String decryptWithDigestKey(String encryptedData, String secret) {
        try {
            // Same flow as decryptDes, except the key is not truncated and the algorithm name is
            // passed in; failures likewise print and yield null.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher decryptCipher = Cipher.getInstance("");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
            return new String(decryptCipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
