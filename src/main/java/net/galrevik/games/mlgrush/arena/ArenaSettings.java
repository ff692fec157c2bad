/*
 * Holds five arena options for an MLG Rush game (death reset, fall damage, point count, Y-only
 * velocity and a clutch counter) and converts them to and from a BSON Document. A static block
 * first fills a table of integers, then uses it to size and index a table of key strings, each
 * produced at class load by one of three decoding helpers. createDocument and toString use the key
 * strings as field names and text fragments. readFromDocument copies values from a document into
 * the receiver, and DEFAULT is built last because its constructor reads the integer table.
 */
package net.galrevik.games.mlgrush.arena;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

@Getter
@Setter
@EqualsAndHashCode
public class ArenaSettings extends DocumentCommon<Document> {

    /**
     * Lookup table used in place of integer literals throughout the class; it must be filled
     * before any other static code or instance code runs.
     */
    private static int[] intConstants;
    // Document keys and toString fragments, decoded once at class load
    private static String[] stringKeys;

    private static void initIntConstants() {

        // Slots 0–14 hold their own index, and slots 18–24 hold 15–21, so stringKeys is sized to
        // 21 and indexed 0–20.
        intConstants = new int[25];

        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 12;
        intConstants[13] = 13;
        intConstants[14] = 14;
        intConstants[15] = 59;
        intConstants[16] = 79;
        intConstants[17] = 97;
        intConstants[18] = 15;
        intConstants[19] = 16;
        intConstants[20] = 17;
        intConstants[21] = 18;
        intConstants[22] = 19;
        intConstants[23] = 20;
        intConstants[24] = 21;
    }

    /**
     * Fills all 21 slots, 0 to 20: slots 0–14 through intConstants[0..14], and slots 15–20 through
     * intConstants[18..23]. A helper that fails leaves null in its slot.
     */
    private static void initStringKeys() {
        stringKeys = new String[intConstants[24]];
        stringKeys[intConstants[0]] = xorDecode("", "");
        stringKeys[intConstants[1]] = decryptDesWithKey("", "");
        stringKeys[intConstants[2]] = decryptDes("", "");
        stringKeys[intConstants[3]] = decryptDes("", "");
        stringKeys[intConstants[4]] = decryptDesWithKey("", "");
        stringKeys[intConstants[5]] = decryptDes("", "");
        stringKeys[intConstants[6]] = xorDecode("", "");
        stringKeys[intConstants[7]] = decryptDesWithKey("", "");
        stringKeys[intConstants[8]] = xorDecode("", "");
        stringKeys[intConstants[9]] = xorDecode("", "");
        stringKeys[intConstants[10]] = decryptDes("", "");
        stringKeys[intConstants[11]] = decryptDes("", "");
        stringKeys[intConstants[12]] = decryptDes("", "");
        stringKeys[intConstants[13]] = decryptDesWithKey("", "");
        stringKeys[intConstants[14]] = decryptDes("", "");
        stringKeys[intConstants[18]] = xorDecode("", "");
        stringKeys[intConstants[19]] = decryptDes("", "");
        stringKeys[intConstants[20]] = decryptDesWithKey("", "");
        stringKeys[intConstants[21]] = xorDecode("", "");
        stringKeys[intConstants[22]] = decryptDes("", "");
        stringKeys[intConstants[23]] = decryptDes("", "");
    }

    static {
        // Order matters: initStringKeys and the decoding helpers read intConstants, and the
        // constructor reads it as well.
        initIntConstants();
        initStringKeys();
        DEFAULT = new ArenaSettings();
    }

    /**
     * Field initializers run before the constructor body, so a new instance starts with deathReset
     * false, fallDamage false, points 10, onlyYVelocity false and clutchCounter true.
     */
    private boolean deathReset = intConstants[0] != 0;
    private boolean fallDamage;
    private int points;
    private boolean onlyYVelocity;
    private boolean clutchCounter;

    public ArenaSettings() {
        fallDamage = intConstants[0] != 0;
        points = intConstants[10];
        onlyYVelocity = intConstants[0] != 0;
        clutchCounter = intConstants[1] != 0;
    }

    /**
     * Writes the five fields under the keys in slots 10 to 14, in a fixed order.
     */
    @Override
    public Document createDocument() {
        return new Document()
                .append(stringKeys[intConstants[10]], deathReset)
                .append(stringKeys[intConstants[11]], points)
                .append(stringKeys[intConstants[12]], fallDamage)
                .append(stringKeys[intConstants[13]], onlyYVelocity)
                .append(stringKeys[intConstants[14]], clutchCounter);
    }

    /**
     * Changes the receiver and returns it, so reading into DEFAULT changes the shared instance. A
     * field is assigned only when its guard key is present, so missing keys keep the current
     * value. getBoolean casts the stored value, so a non-boolean value throws ClassCastException.
     */
    @Override
    public ArenaSettings readFromDocument(Document document) {
        if (document.containsKey(stringKeys[intConstants[0]]))
            this.deathReset = document.getBoolean(stringKeys[intConstants[1]]);
        if (document.containsKey(stringKeys[intConstants[2]]))
            this.fallDamage = document.getBoolean(stringKeys[intConstants[3]]);
        if (document.containsKey(stringKeys[intConstants[4]]))
            this.points = CastUtils.getInteger(stringKeys[intConstants[5]], document);
        if (document.containsKey(stringKeys[intConstants[6]]))
            this.onlyYVelocity = document.getBoolean(stringKeys[intConstants[7]]);
        if (document.containsKey(stringKeys[intConstants[8]]))
            this.clutchCounter = document.getBoolean(stringKeys[intConstants[9]]);
        return this;
    }

    /**
     * Puts the strings in slots 15 to 20 around the five values, using the Lombok-generated
     * is-getters for the boolean fields.
     */
    @Override
    public String toString() {
        return stringKeys[intConstants[18]] + isDeathReset()
                + stringKeys[intConstants[19]] + isFallDamage()
                + stringKeys[intConstants[20]] + getPoints()
                + stringKeys[intConstants[21]] + isOnlyYVelocity()
                + stringKeys[intConstants[22]] + isClutchCounter()
                + stringKeys[intConstants[23]];
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character at j
     * modulo the key length. With a key of length 3, characters 0, 1, 2 and 3 use key characters
     * 0, 1, 2 and 0.
     */
    private static String xorDecode(String s, String k) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyArr = k.toCharArray();
        int j = intConstants[0];
        for (char c : s.toCharArray()) {
            sb.append((char) (c ^ keyArr[j % keyArr.length]));
            j++;
        }
        return sb.toString();
    }

    private static String decryptDesWithKey(String string, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Cuts the digest to 8 bytes, the key length DES requires. Cipher.getInstance("DES")
            // then uses the provider's default mode and padding.
            keyBytes = Arrays.copyOf(keyBytes, intConstants[8]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] textBytes = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            String text = new String(desCipher.doFinal(textBytes), StandardCharsets.UTF_8);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like decryptDesWithKey, except that the digest is used at its full length and the key
     * and cipher algorithms come from the strings given here.
     */
    private static String decryptDes(String string, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher desCipher = Cipher.getInstance("");
            desCipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] textBytes = Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8));
            String text = new String(desCipher.doFinal(textBytes), StandardCharsets.UTF_8);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared instance with constructor defaults, assigned in the static block after both tables
     * are filled. It stays mutable through the Lombok setters.
     */
    public static final ArenaSettings DEFAULT;

}
