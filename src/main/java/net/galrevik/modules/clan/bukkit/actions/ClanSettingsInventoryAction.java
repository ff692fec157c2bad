/*
 * Builds and opens a 45-slot clan settings menu for one player. Its buttons either close the menu
 * or open a text prompt, then send a command string to another service through the player's
 * handle. The menu's titles and command prefixes sit in a static array filled once when the class
 * loads. Three helpers fill it: each Base64-decodes its input, then either XORs it with a
 * repeating key or decrypts it with a key taken from a message digest. perform() reads the
 * player's clan for its current tag, name and invite type, and the back button hands control to
 * ClanMainInventoryAction.
 */
package net.galrevik.modules.clan.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class ClanSettingsInventoryAction extends ClanAction {

    // Encoded item texts and service commands, decoded once at class load
    private static String[] texts;

    static {
        // perform() and toString() read the sixteen slots by fixed index. The two cipher helpers
        // print the stack trace and return null on any exception, so a slot whose decryption fails
        // holds null.
        texts = new String[16];
        texts[0] = decodeXor("", "");
        texts[1] = decryptWithDigestKey("", "");
        texts[2] = decryptWithDigestKey("", "");
        texts[3] = decryptWithDigestKey("", "");
        texts[4] = decryptDes("", "");
        texts[5] = decryptDes("", "");
        texts[6] = decryptDes("", "");
        texts[7] = decodeXor("", "");
        texts[8] = decryptDes("", "");
        texts[9] = decodeXor("", "");
        texts[10] = decryptWithDigestKey("", "");
        texts[11] = decryptWithDigestKey("", "");
        texts[12] = decryptDes("", "");
        texts[13] = decryptWithDigestKey("", "");
        texts[14] = decodeXor("", "");
        texts[15] = decryptDes("", "");
    }

    @Getter
    private final BukkitAPIPlayer apiPlayer;


    @Override
    public void perform() {
        // 45 is five rows of nine slots.
        int slots = 45;

        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, texts[0], slots);

        inventory.setMayClick(true);
        inventory.fillFirstPlaceholder();

        inventory.setItem(new ItemBuilder(XMaterial.RED_DYE).setApiPlayer(this.apiPlayer)
                .setName(texts[1])
                .build(),1,2,(handler) -> {
            // The menu closes first; the click only sends the fixed command in texts[15] and
            // changes nothing locally.
            getApiPlayer().getPlayer().closeInventory();

            getApiPlayer().getHandle().performOnOtherService(texts[15]);
        });

        inventory.setItem(new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(this.apiPlayer)
                        .setName(texts[2])
                        .setLore(texts[3]+getApiPlayer().getClan().getTag())
                .build(),3,2,(handler) -> {
            // The anvil prompt starts with the current tag. On submit, the typed text is appended
            // to the prefix in texts[14] and sent as is, and returning s gives the same text back
            // to the prompt.
            new AnvilGui(this.apiPlayer, getApiPlayer().getClan().getTag(), (p, s) -> {
                getApiPlayer().getHandle().performOnOtherService(texts[14]+s);
                return s;
            });
        });

        inventory.setItem(new ItemBuilder(XMaterial.NAME_TAG).setApiPlayer(this.apiPlayer)
                .setName(texts[4])
                .setLore(texts[5]+getApiPlayer().getClan().getName())
                .build(),5,2,(handler) -> {
            // Works like the tag prompt, but starts from the clan name and uses the prefix in
            // texts[13].
            new AnvilGui(this.apiPlayer, getApiPlayer().getClan().getName(), (p, s) -> {
                getApiPlayer().getHandle().performOnOtherService(texts[13]+s);
                return s;
            });
        });

        inventory.setItem(new ItemBuilder(XMaterial.IRON_DOOR).setApiPlayer(this.apiPlayer)
                .setName(texts[6])
                .setLore(texts[7]+getApiPlayer().getClan().getInviteType().getName(),texts[8]+getApiPlayer().getClan().getInviteType().getDescription())
                .build(),7,2,(handler) -> {
            getApiPlayer().getPlayer().closeInventory();
            // toggle() yields the next invite type. Its enum name is lowercased before being
            // appended, so a constant named ABC_DEF would be sent as abc_def after texts[12].
            InviteType newInviteType = getApiPlayer().getClan().getInviteType().toggle();
            getApiPlayer().getHandle().performOnOtherService(texts[12]+newInviteType.name().toLowerCase());
        });

        inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                .setApiPlayer(this.apiPlayer)
                .setName(texts[9])
                .build(),0,4,(handler) -> {
            // Back opens a freshly built main menu for the same player instead of reusing an
            // earlier one.
            new ClanMainInventoryAction(this.apiPlayer).perform();
        });

        inventory.open();

    }

    @Override
    public String toString() {
        // The player's own string form sits between the two decoded texts.
        return texts[10] +
                getApiPlayer() +
                texts[11];
    }

    private static String decodeXor(String encoded, String key) {
        // The Base64 bytes are read as UTF-8 and each character is XORed with the key character at
        // its index modulo the key length. A 5-character text with a 2-character key therefore
        // uses key positions 0, 1, 0, 1, 0.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes only the first 8 bytes of the digest of the key string.
            // Cipher.getInstance("DES") leaves mode and padding to the provider's defaults.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so its length must suit the
            // named algorithm.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
