/*
 * Opens a paged, searchable inventory listing the clan ranks of the player this action wraps, or
 * sends a message and stops if the player has no clan. Its eight display texts sit in a static
 * array filled once by the three private decoding helpers, and perform reads them by index. Each
 * rank item opens the rank editor, and the fixed page items lead back to the main clan menu or to
 * an anvil text prompt.
 */
package net.galrevik.modules.clan.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@EqualsAndHashCode
public class ClanRanksInventoryAction extends ClanAction {

    /**
     * Shared by every instance. By use: 0 is the no-clan message, 1 the inventory title, 2 and 3
     * wrap toString, 4 and 5 name the back and anvil items, 6 titles the anvil, and 7 prefixes the
     * forwarded input.
     */
    private static String[] texts;

    @Getter
    private final BukkitAPIPlayer apiPlayer;

    // Texts are stored encrypted and decoded once when the class loads
    static {
        texts = new String[8];
        texts[0] = decryptDes("", "");
        texts[1] = decryptWithHashedKey("", "");
        texts[2] = decodeXor("", "");
        texts[3] = decodeXor("", "");
        texts[4] = decodeXor("", "");
        texts[5] = decryptWithHashedKey("", "");
        texts[6] = decryptWithHashedKey("", "");
        texts[7] = decryptDes("", "");
    }

    public ClanRanksInventoryAction(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    @Override
    public void perform() {

        // A player outside a clan gets only the prefixed message, and no inventory is built.
        if(!this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+texts[0]);
            return;
        }

        PageInventory inventory = new PageInventory(this.apiPlayer, texts[1]);
        inventory.setAllowSearch(true);

        // Each cached rank becomes one golden helmet with the rank's sort id as its order key. A
        // click opens that rank's edit menu.
        for(Rank rank : this.apiPlayer.getClan().getCachedRanks().values()) {

            inventory.addItem(new ItemBuilder(XMaterial.GOLDEN_HELMET)
                    .setApiPlayer(this.apiPlayer)
                    .setName(rank.getName())
                    .build(),
                    rank.getSortId(),
                    itemClickEvent -> new ClanEditRankInventoryAction(this.apiPlayer, rank).perform());
        }

        // Fixed items set through the page handler: slot 38 returns to the main clan menu and slot
        // 42 opens the anvil prompt.
        inventory.defaultItems(pageHandler -> {

            pageHandler.setItem(new ItemBuilder(XMaterial.SKELETON_SKULL)
                    .setApiPlayer(this.apiPlayer)
                    .setName(texts[4])
                    .build(),
                    38,
                    event -> new ClanMainInventoryAction(this.apiPlayer).perform());

            pageHandler.setItem(new ItemBuilder(XMaterial.ANVIL)
                            .setApiPlayer(this.apiPlayer)
                            .setName(texts[5])
                            .build(),
                    42,
                    event -> {
                        new AnvilGui(this.apiPlayer, texts[6], (player, input) -> {
                            // The typed text is appended to texts[7], and the whole string is
                            // passed to performOnOtherService.
                            apiPlayer.getHandle().performOnOtherService(texts[7] + input);
                            return input;
                        });
                    });

        });

        // Sorting runs after all rank items are added, so opening at page 1 shows them ordered by
        // sort id.
        inventory.resort();

        inventory.open(1);
    }

    @Override
    public String toString() {
        return texts[2] + getApiPlayer() + texts[3];
    }

    /**
     * Hashes the key string and uses the whole digest as key bytes. The digest, key and cipher
     * algorithm names are the call's own arguments. The input is Base64-decoded, decrypted and
     * read as UTF-8. Any exception is printed and yields null.
     */
    private static String decryptWithHashedKey(String encrypted, String key) {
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
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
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
     * Base64-decodes the input, then XORs each char with the key char at the same index, cycling
     * through the key. With a 3-char key, the char at index 4 uses keyChars[1], since 4 % 3 = 1.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            result.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

}
