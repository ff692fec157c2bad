/*
 * Counts a player's failed stage movements. On the sixth failure since the last reset, it resets
 * the count, sends the player a message and teleports them to a named location on the current map.
 * The message suffix and the location name are kept in a static array that two private decoders
 * fill once, when the class loads.
 */
package net.galrevik.games.community;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.DefaultGamePlayer;

public class CommunityPlayer extends DefaultGamePlayer {

    /**
     * Index 0 is appended to the player's name to form the message, and index 1 is the location
     * key passed to the current map.
     */
    private static String[] texts;

    public int stageMovementFailed;

    static {
        texts = new String[2];
        texts[0] = decodeCipher("",
                "");
        texts[1] = decodeXor("", "");
    }

    public CommunityPlayer(UUID uniqueId) {
        super(uniqueId);
        this.stageMovementFailed = 0;
    }

    /**
     * Returns true only on the call that triggers the reset. For example, starting from 0, calls
     * one to five return false. Call six raises the count to 6, which exceeds 5, so it resets to 0
     * and returns true.
     */
    public boolean addStageFail() {
        this.stageMovementFailed = this.stageMovementFailed + 1;
        if (this.stageMovementFailed > 5) {
            this.stageMovementFailed = 0;
            sendMessage(getName() + texts[0]);
            getPlayer().teleport(Community.getInstance().getCurrentMap().getLocation(texts[1]));
            return true;
        }
        return false;
    }

    // Decrypts a Base64 text with a key derived from the digest of the given key.
    private static String decodeCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures return null instead of propagating, so the static initializer does not
            // throw.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and XORs it character by character with the key.
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : obj.toCharArray()) {
            // The modulo cycles through the key, so a key shorter than the text repeats over it.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }
}
