/*
 * Models one warning against a player and stores it as a BSON Document through DocumentCommon. A
 * warn runs for 30 days from its issue time, and setTime derives endTime from that time. isActive
 * expires the warn lazily on read: past endTime it clears the flag, records who lifted it and asks
 * the owning PunishmentPlayer to refresh its cache. Document keys and toString labels come from a
 * static table that is filled once when the class loads.
 */
package net.galrevik.modules.punishment.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.SenderUtils;

import org.bson.Document;

@EqualsAndHashCode
@Getter
@Setter
public class Warn extends DocumentCommon<Document> {

    // Encoded string table, decoded once when the class is loaded
    private static String[] strings;

    static {
        loadStrings();
    }

    /**
     * Owning player; its cache is refreshed whenever this warn lapses.
     */
    private final PunishmentPlayer punishmentPlayer;
    private UUID uniqueId;
    private UUID unpunisher;
    private String reason;
    private long time;
    private long endTime;
    private boolean active;

    public Warn(PunishmentPlayer punishmentPlayer) {
        this.punishmentPlayer = punishmentPlayer;
    }

    /**
     * Strict comparison with epoch milliseconds, so a warn is already invalid at the exact
     * millisecond equal to endTime.
     */
    public boolean isValid() {
        return System.currentTimeMillis() < this.endTime;
    }

    /**
     * Also resets endTime, so a warn always spans 30 days from time; for example, time 0 gives
     * endTime 2,592,000,000.
     */
    public void setTime(long time) {
        this.time = time;
        this.endTime = time + TimeUnit.DAYS.toMillis(30);
    }

    /**
     * Reading has a side effect: the first call after expiry flips active to false and triggers
     * one cache update. Later calls, and warns that were already inactive, leave unpunisher
     * unchanged.
     */
    public boolean isActive(UUID unpunisherId) {
        if (this.active) {
            if (!isValid()) {
                this.active = false;
                this.unpunisher = unpunisherId;
                this.punishmentPlayer.updateCache();
            }
        }
        return this.active;
    }

    /**
     * Expiry without an explicit lifter is attributed to the core sender id; toString goes through
     * here too, so printing can expire the warn.
     */
    public boolean isActive() {
        return this.isActive(SenderUtils.CORE_UNIQUE_ID);
    }

    @Override
    public Warn readFromDocument(Document document) {
        // Overwrites this instance in place and returns it for chaining; endTime is taken as
        // stored rather than recomputed from time.
        this.uniqueId = CastUtils.getUniqueId(strings[0], document);
        this.reason = document.getString(strings[1]);
        this.time = CastUtils.getLong(strings[2], document);
        this.active = document.getBoolean(strings[3]);
        this.endTime = CastUtils.getLong(strings[4], document);
        // An empty stored lifter string means no lifter and maps back to null.
        this.unpunisher = document.getString(strings[5]).isEmpty() ? null : CastUtils.getUniqueId(strings[6], document);
        return this;
    }

    @Override
    public Document createDocument() {
        // uniqueId must already be set, since toString() is called on it.
        return new Document()
                .append(strings[7], this.uniqueId.toString())
                .append(strings[8], this.reason)
                .append(strings[9], this.time)
                .append(strings[10], this.endTime)
                .append(strings[11], this.active)
                .append(strings[12], this.unpunisher == null ? strings[13] : this.unpunisher.toString());
    }

    @Override
    public String toString() {
        return strings[14] + getPunishmentPlayer()
                + strings[15] + getUniqueId()
                + strings[16] + getUnpunisher()
                + strings[17] + getReason()
                + strings[18] + getTime()
                + strings[19] + getEndTime()
                + strings[20] + isActive()
                + strings[21];
    }

    /**
     * Each decoder reports failure by printing the stack trace and returning null, so a failed
     * entry stays null in the table.
     */
    private static void loadStrings() {
        strings = new String[22];
        strings[0] = decodeCipher("", "");
        strings[1] = decodeCipher("", "");
        strings[2] = decodeDes("", "");
        strings[3] = decodeDes("", "");
        strings[4] = decodeCipher("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeCipher("", "");
        strings[7] = decodeCipher("", "");
        strings[8] = decodeDes("", "");
        strings[9] = decodeDes("", "");
        strings[10] = decodeCipher("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeCipher("", "");
        strings[13] = decodeDes("", "");
        strings[14] = decodeCipher("", "");
        strings[15] = decodeCipher("", "");
        strings[16] = decodeCipher("", "");
        strings[17] = decodeDes("", "");
        strings[18] = decodeCipher("", "");
        strings[19] = decodeXor("", "");
        strings[20] = decodeDes("", "");
        strings[21] = decodeDes("", "");
    }

    private static String decodeCipher(String encoded, String key) {
        try {
            // The key text is hashed, and the digest bytes become the secret key; the payload is
            // Base64-decoded before decryption.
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

    private static String decodeDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf keeps only the first 8 digest bytes.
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
     * Unlike the two cipher decoders, this one catches nothing, so bad Base64 input throws during
     * class loading.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // Repeating-key XOR: character i uses key character i mod key length, so with a 3-char
            // key the fourth character reuses key character 0.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
