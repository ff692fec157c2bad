/*
 * Builds a searchable, paged menu listing public parties for one player. The Redis scan runs on an
 * async task: each matching key is turned into a party id, the party is looked up, and non-public
 * parties are skipped. Each remaining party becomes a leader-head item whose lore shows its member
 * count. Clicking an item closes the menu and sends a command naming the leader to another
 * service. All texts come from a static table filled once at class load by three decoding helpers.
 */
package net.galrevik.modules.party.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.RedisParty;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

@RequiredArgsConstructor
@Data
public class PartyPublicInventoryAction extends ModuleAction {

    /**
     * Player the menu is built for; it is also set on each item and is the one whose inventory
     * closes on click.
     */
    private final BukkitAPIPlayer apiPlayer;

    /**
     * Slot 0 is the title, 1 and 2 wrap toString, 3 is the key pattern, 4 and 5 are the replace
     * pair, 6 is the lore prefix and 7 is the command prefix.
     */
    private static String[] strings;

    static {
        loadStrings();
    }

    @Override
    public void perform() {
        PageInventory pageInventory = new PageInventory(apiPlayer, strings[0]);
        pageInventory.setAllowSearch(true);
        // Parties are gathered off the main thread, and only the final resort and open are handed
        // back through runTask.
        Core.getInstance().runTaskAsync(() -> {
            for (String s : RedisParty.getActiveConnection().keys(strings[3])) {
                // The text remaining after the replacement must be an integer, or
                // NumberFormatException ends the whole scan.
                int partyId = Integer.parseInt(s.replace(strings[4], strings[5]));
                Party party = PartyModule.getInstance().getParty(partyId);
                if (!party.isPublicParty()) continue;
                ItemBuilder itemBuilder = new ItemBuilder(party.getLeader().bukkit().getHead())
                        .setApiPlayer(this.apiPlayer)
                        .setName(party.getLeader().getName());
                String[] lore = new String[1];
                lore[0] = strings[6] + party.getMembers().size();
                // The weight is 100 minus the member count, so a party of 3 gets 97.
                pageInventory.addItem(itemBuilder.setLore(lore).build(), 100 - party.getMembers().size(), event -> {
                    this.apiPlayer.getPlayer().closeInventory();
                    // The lambda captures the party and reads the leader's display name only when
                    // clicked.
                    this.apiPlayer.getHandle().performOnOtherService(strings[7] + party.getLeader().getDisplayName());
                });
            }
            // Reopens on the main thread once every scanned party has been added.
            Core.getInstance().runTask(() -> {
                pageInventory.resort();
                pageInventory.open(1);
            });
        });
        // Opens right away, while the async scan may still be adding items.
        pageInventory.resort();
        pageInventory.open(1);
    }

    @Override
    public String toString() {
        return strings[1] + getApiPlayer() + strings[2];
    }

    /**
     * A helper that fails returns null and leaves that slot null.
     */
    private static void loadStrings() {
        strings = new String[8];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decryptWithDigestKey("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
    }

    // Decrypts Base64 DES data, the key being the first 8 bytes of the digested password.
    private static String decryptDes(String encoded, String password) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, whether digest, key, padding or Base64, yields null instead of
            // throwing.
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 data with the full digest of the password as key.
    private static String decryptWithDigestKey(String encoded, String password) {
        try {
            // Here the whole digest is the key, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs each char with the repeating key.
    private static String decodeXor(String encoded, String key) {
        // Unlike the two cipher helpers, this method catches nothing, so bad Base64 throws out of
        // the static initializer.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats. A 5-char input with a 2-char key uses key chars 0, 1, 0, 1, 0.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
