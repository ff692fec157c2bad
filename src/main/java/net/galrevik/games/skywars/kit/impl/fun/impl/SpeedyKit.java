/*
 * A fun kit that puts named iron boots into a fixed inventory slot. Its name, description and item
 * label come from a static string table. The static block builds the int table first, because
 * initStrings sizes the array with constants[3], which is 3, and uses the other entries as
 * indices. The first string is XOR-decoded, and the other two are decrypted with a key hashed from
 * a passphrase.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.FunKit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

public class SpeedyKit extends FunKit {

    private static String[] strings;
    private static int[] constants;
    static {
        initConstants();
        initStrings();
    }

    public SpeedyKit() {
        super(strings[constants[0]], XMaterial.SPLASH_POTION_SPEED_I, strings[constants[1]]);
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        player.getPlayer().getInventory()
                .setItem(SpeedyKit.constants[0], this.getPlayerItem(player, constants[1] != 0, new ItemBuilder(XMaterial.IRON_BOOTS)
                        .setApiPlayer(player.getBukkitAPIPlayer()).setName(strings[constants[2]])));
    }
    /**
     * Base64-decodes the text to a string, then XORs each character with a key character, cycling
     * through the key. With keyIndex starting at k and a 3-character key, the i-th character uses
     * key position (k + i) mod 3; with k of 0 that gives 0, 1, 2, 0, 1, and so on.
     */
    private static String xorDecode(String encodedText, String key) {
        encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodedText = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        for (char character : encodedText.toCharArray()) {
            decodedText.append((char)(character ^ keyChars[keyIndex% keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(decodedText);
    }

    private static void initConstants() {
        SpeedyKit.constants = new int[4];
        // Slot 0 is both the first string index and the inventory slot used by giveInventory.
        SpeedyKit.constants[0] = (0x45 + 0xA5 - 0xD5 + 0xE1 ^ 0xA + 0x9A - -1 + 0x1B) & (0x96 + 0x41 - 0x53 + 0x36 ^ 0x1B + 0xD - 9 + 0x6D ^ -" ".length());
        SpeedyKit.constants[1] = " ".length();
        SpeedyKit.constants[2] = "  ".length();
        SpeedyKit.constants[3] = "   ".length();
    }

    private static void initStrings() {
        SpeedyKit.strings = new String[SpeedyKit.constants[3]];
        SpeedyKit.strings[SpeedyKit.constants[0]] = xorDecode("", "");
        SpeedyKit.strings[SpeedyKit.constants[1]] = decryptWithDigestKey("", "");
        SpeedyKit.strings[SpeedyKit.constants[2]] = decryptWithDigestKey("", "");
    }

    private static String decryptWithDigestKey(String string, String string2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(string2.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, which is Cipher.DECRYPT_MODE. SpacerKit reaches the same value
            // through a different slot.
            cipher.init(SpeedyKit.constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the stack trace is printed and null is stored, so the kit's name or
            // label may be null.
            exception.printStackTrace();
            return null;
        }
    }
}
