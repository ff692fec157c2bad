/*
 * Holds one punishment record of a player and maps it to and from a BSON Document for storage.
 * readFromDocument fills the fields from a stored document and createDocument writes them back,
 * with document keys and display text taken from a string table that the static initializer fills
 * before any instance exists. Whether the punishment still applies is worked out lazily: isActive
 * compares endTime with the clock and, once it has passed, clears the active flag, records who
 * lifted it and asks the owning PunishmentPlayer to refresh its cache. equals, hashCode and
 * toString all go through isActive, so they can trigger that same expiry.
 */
package net.galrevik.modules.punishment.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.SenderUtils;

import org.bson.Document;

public class Punishment extends DocumentCommon<Document> {

    // Encoded string table, decoded once when the class is loaded.
    private static String[] strings;

    static {
        // Runs at class initialisation, so every constructor and method that reads strings finds
        // the table already filled.
        initStrings();
    }

    /**
     * Owning player, fixed at construction and told to refresh its cache when the punishment
     * expires.
     */
    private final PunishmentPlayer punishmentPlayer;
    private UUID uniqueId;
    private UUID unpunisher;
    private long time;
    private String proof;
    private String reason;
    /**
     * End of the punishment in epoch milliseconds; -1 marks one with no end, which isValid treats
     * as always in force.
     */
    private long endTime;
    /**
     * Raw stored flag; read it through isActive so that expiry is applied first.
     */
    private boolean active;
    private PunishmentType type;
    private String discordMessageId;
    /**
     * Numeric id, 0 until setId is called or a document carrying the id key is read.
     */
    private int id;

    public Punishment(PunishmentPlayer punishmentPlayer) {
        this.punishmentPlayer = punishmentPlayer;
        // Default taken from the string table; readFromDocument replaces it only when the document
        // holds the matching key.
        this.discordMessageId = strings[29];
        this.id = 0;
    }

    /**
     * Fills all 42 slots in one pass, each through one of three decoders; a failing decryptDes or
     * decryptDefault call leaves its slot null instead of aborting class loading.
     */
    private static void initStrings() {
        strings = new String[42];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDefault("", "");
        strings[3] = decodeXor("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decryptDefault("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDefault("", "");
        strings[9] = decryptDefault("", "");
        strings[10] = decryptDefault("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decryptDefault("", "");
        strings[15] = decodeXor("", "");
        strings[16] = decodeXor("", "");
        strings[17] = decryptDefault("", "");
        strings[18] = decodeXor("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptDefault("", "");
        strings[21] = decodeXor("", "");
        strings[22] = decodeXor("", "");
        strings[23] = decryptDes("", "");
        strings[24] = decryptDes("", "");
        strings[25] = decryptDes("", "");
        strings[26] = decryptDes("", "");
        strings[27] = decodeXor("", "");
        strings[28] = decryptDefault("", "");
        strings[29] = decodeXor("", "");
        strings[30] = decodeXor("", "");
        strings[31] = decodeXor("", "");
        strings[32] = decryptDefault("", "");
        strings[33] = decryptDefault("", "");
        strings[34] = decryptDefault("", "");
        strings[35] = decryptDefault("", "");
        strings[36] = decodeXor("", "");
        strings[37] = decryptDefault("", "");
        strings[38] = decryptDes("", "");
        strings[39] = decryptDefault("", "");
        strings[40] = decryptDefault("", "");
        strings[41] = decodeXor("", "");
    }

    public PunishmentPlayer getPunishmentPlayer() {
        return this.punishmentPlayer;
    }

    public boolean isValid() {
        // In force when endTime equals -1 or the current time is still before endTime. Example:
        // endTime 5000 and now 4000 gives compareTimes = -1, so valid; at now 5000 the result is 0
        // and the punishment counts as over.
        return isZero(compareTimes(this.endTime, -1L)) || isNegative(compareTimes(System.currentTimeMillis(), this.endTime));
    }

    public boolean isReplayProof() {
        // Without a proof the result is false; otherwise the proof counts as a replay reference
        // when it begins with the prefix held in the table.
        return (this.hasProof() ? 1 : 0) == 0 ? 0 != 0 : this.proof.startsWith(strings[25]);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public boolean hasProof() {
        // Only null counts as missing; an empty proof string still counts as present.
        return this.proof != null;
    }

    private static boolean isSameObject(Object a, Object b) {
        return a == b;
    }

    private static String decodeXor(String string, String key) {
        // The input is Base64 text, decoded to bytes and read as UTF-8 before the XOR step.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyIndex = 0;
        int n2;
        char[] cArray;
        int n = 0;
        // keyIndex and n advance together and the key repeats via keyIndex modulo its length; with
        // a 3-character key, the character at n = 4 is XORed with key character 1.
        for (n2 = (cArray = string.toCharArray()).length; isLessThan(n, n2); ++keyIndex, ++n) {
            char c = cArray[n];
            out.append((char)(c ^ keyArray[keyIndex % keyArray.length]));
        }
        return String.valueOf(out);
    }

    private static int compareTimes(long a, long b) {
        // Same ordering as Long.compare, giving -1, 0 or 1.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    private static boolean isDifferent(int a, int b) {
        return a != b;
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static String decryptDes(String string, String key) {
        try {
            // The key is a digest of the key text cut to its first 8 bytes, the key length DES
            // takes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // The cipher text arrives Base64-encoded and the plaintext bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure, from the digest or cipher lookup to bad padding, is printed and turned
            // into null, so callers receive null and never an exception.
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNegative(int value) {
        return value < 0;
    }

    public void setProof(String proof) {
        this.proof = proof;
    }

    public void setUnpunisher(UUID unpunisher) {
        this.unpunisher = unpunisher;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    public void setUniqueId(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public UUID getUnpunisher() {
        return this.unpunisher;
    }

    @Override
    public Punishment readFromDocument(Document document) {
        // Each field is read under its own key from the table; CastUtils converts the stored value
        // into a UUID, long or int.
        this.uniqueId = CastUtils.getUniqueId(strings[0], document);
        // A stored empty string stands for no unpunisher, so the field becomes null rather than a
        // parsed UUID.
        this.unpunisher = document.getString(strings[1]).isEmpty() ? null : CastUtils.getUniqueId(strings[2], document);
        this.time = CastUtils.getLong(strings[3], document);
        this.proof = document.getString(strings[4]);
        this.reason = document.getString(strings[5]);
        this.endTime = CastUtils.getLong(strings[6], document);
        this.active = document.getBoolean(strings[7]);
        // Types are stored as lowercase names by createDocument, so the value is uppercased to
        // match the enum constant; an unknown name makes valueOf throw IllegalArgumentException.
        this.type = PunishmentType.valueOf(document.getString(strings[8]).toUpperCase());
        // The Discord message id and the numeric id are optional in stored documents; when absent,
        // the constructor defaults stay.
        if (document.containsKey(strings[9])) {
            this.discordMessageId = document.getString(strings[10]);
        }
        if (document.containsKey(strings[11])) {
            this.id = CastUtils.getInteger(strings[12], document);
        }
        return this;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getProof() {
        // Replay proofs are not returned raw: the caller gets a table prefix followed by the id
        // from getReplayId; any other proof, including null, comes back unchanged.
        return this.isReplayProof() ? strings[24] + this.getReplayId() : this.proof;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return this.reason;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public boolean isActive(UUID sender) {
        // Expiry happens here and only once: a still-flagged punishment whose end has passed is
        // switched off, sender is recorded as the one who lifted it, and the owner refreshes its
        // cache. Later calls find active false and skip this block.
        if (this.active && !this.isValid()) {
            this.active = false;
            this.unpunisher = sender;
            this.punishmentPlayer.updateCache();
        }
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        // Expiry triggered without a named sender is attributed to SenderUtils.CORE_UNIQUE_ID.
        return this.isActive(SenderUtils.CORE_UNIQUE_ID);
    }

    public PunishmentType getType() {
        return this.type;
    }

    public void setType(PunishmentType type) {
        this.type = type;
    }

    public void setDiscordMessageId(String discordMessageId) {
        this.discordMessageId = discordMessageId;
    }

    public String getDiscordMessageId() {
        return this.discordMessageId;
    }

    @Override
    public boolean equals(Object o) {
        if (isSameObject(o, this)) {
            return true;
        }
        // canEqual is checked on the other object as well, so a subclass that overrides it can
        // refuse equality in both directions.
        if (!(o instanceof Punishment)) {
            return false;
        }
        Punishment other = (Punishment)o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Primitive fields are compared before object fields; the object checks below treat two
        // nulls as equal, and proof goes through getProof, so replay proofs are compared in their
        // rewritten form.
        if (isNonZero(compareLongs(this.getTime(), other.getTime()))) {
            return false;
        }
        if (isNonZero(compareLongs(this.getEndTime(), other.getEndTime()))) {
            return false;
        }
        // Calling isActive here may expire either punishment and update its owner's cache as a
        // side effect of the comparison.
        if (isDifferent(this.isActive() ? 1 : 0, other.isActive() ? 1 : 0)) {
            return false;
        }
        if (isDifferent(this.getId(), other.getId())) {
            return false;
        }
        Object this$punishmentPlayer = this.getPunishmentPlayer();
        Object other$punishmentPlayer = other.getPunishmentPlayer();
        if (isNull(this$punishmentPlayer) ? isNotNull(other$punishmentPlayer) : !this$punishmentPlayer.equals(other$punishmentPlayer)) {
            return false;
        }
        Object this$uniqueId = this.getUniqueId();
        Object other$uniqueId = other.getUniqueId();
        if (isNull(this$uniqueId) ? isNotNull(other$uniqueId) : !this$uniqueId.equals(other$uniqueId)) {
            return false;
        }
        Object this$unpunisher = this.getUnpunisher();
        Object other$unpunisher = other.getUnpunisher();
        if (isNull(this$unpunisher) ? isNotNull(other$unpunisher) : !this$unpunisher.equals(other$unpunisher)) {
            return false;
        }
        Object this$proof = this.getProof();
        Object other$proof = other.getProof();
        if (isNull(this$proof) ? isNotNull(other$proof) : !this$proof.equals(other$proof)) {
            return false;
        }
        Object this$reason = this.getReason();
        Object other$reason = other.getReason();
        if (isNull(this$reason) ? isNotNull(other$reason) : !this$reason.equals(other$reason)) {
            return false;
        }
        Object this$type = this.getType();
        Object other$type = other.getType();
        if (isNull(this$type) ? isNotNull(other$type) : !this$type.equals(other$type)) {
            return false;
        }
        Object this$discordMessageId = this.getDiscordMessageId();
        Object other$discordMessageId = other.getDiscordMessageId();
        return !(isNull(this$discordMessageId) ? isNotNull(other$discordMessageId) : !this$discordMessageId.equals(other$discordMessageId));
    }

    protected boolean canEqual(Object other) {
        return other instanceof Punishment;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        long $time = this.getTime();
        // Each long is folded into an int by XORing its high 32 bits into its low 32 bits.
        // Example: time = 2^32 + 5 gives 1 ^ (2^32 + 5), whose low 32 bits are 4.
        result = result * PRIME + (int)($time >>> 32 ^ $time);
        long $endTime = this.getEndTime();
        result = result * PRIME + (int)($endTime >>> 32 ^ $endTime);
        // Booleans add 79 or 97 and null objects add 43, so a null field still changes the hash.
        result = result * PRIME + (this.isActive() ? 79 : 97);
        result = result * PRIME + this.getId();
        Object $punishmentPlayer = this.getPunishmentPlayer();
        result = result * PRIME + (isNull($punishmentPlayer) ? 43 : $punishmentPlayer.hashCode());
        Object $uniqueId = this.getUniqueId();
        result = result * PRIME + (isNull($uniqueId) ? 43 : $uniqueId.hashCode());
        Object $unpunisher = this.getUnpunisher();
        result = result * PRIME + (isNull($unpunisher) ? 43 : $unpunisher.hashCode());
        Object $proof = this.getProof();
        result = result * PRIME + (isNull($proof) ? 43 : $proof.hashCode());
        Object $reason = this.getReason();
        result = result * PRIME + (isNull($reason) ? 43 : $reason.hashCode());
        Object $type = this.getType();
        result = result * PRIME + (isNull($type) ? 43 : $type.hashCode());
        Object $discordMessageId = this.getDiscordMessageId();
        result = result * PRIME + (isNull($discordMessageId) ? 43 : $discordMessageId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The labels between values come from the string table; isActive and getProof run here
        // too, so printing can expire the punishment.
        return strings[30] + this.getPunishmentPlayer() + strings[31] + this.getUniqueId() + strings[32] + this.getUnpunisher() + strings[33] + this.getTime() + strings[34] + this.getProof() + strings[35] + this.getReason() + strings[36] + this.getEndTime() + strings[37] + this.isActive() + strings[38] + this.getType() + strings[39] + this.getDiscordMessageId() + strings[40] + this.getId() + strings[41];
    }

    @Override
    public Document createDocument() {
        // uniqueId and type must be set before this call since both are dereferenced; a null
        // unpunisher is written as a fixed table value, and the type is saved in lowercase.
        return new Document().append(strings[13], this.uniqueId.toString()).append(strings[14], this.unpunisher == null ? strings[15] : this.unpunisher.toString()).append(strings[16], this.time).append(strings[17], this.proof).append(strings[18], this.reason).append(strings[19], this.endTime).append(strings[20], this.active).append(strings[21], this.type.name().toLowerCase()).append(strings[22], this.discordMessageId).append(strings[23], this.id);
    }

    private static String decryptDefault(String string, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key instead of its first 8 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Same failure handling as decryptDes: the stack trace is printed and null returned.
            exception.printStackTrace();
            return null;
        }
    }

    public String getReplayId() {
        // replaceAll treats the first table string as a regular expression, rewriting the matched
        // part of the proof to leave the replay id; non-replay punishments get a fixed table
        // value.
        return !this.isReplayProof() ? strings[26] : this.proof.replaceAll(strings[27], strings[28]);
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    private static int compareLongs(long a, long b) {
        // Negative, zero or positive as in Long.compare; equals only tests the result for
        // non-zero.
        return Long.compare(a, b);
    }
}
