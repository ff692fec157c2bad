/*
 * Maps a player's stored profile to and from a BSON Document and pushes changes into a
 * Redis-backed cache. readFromDocument fills fields from a document and overwrites only those
 * whose keys are present, while createDocument writes every field back out, so the two form the
 * round trip the cache methods rely on. The document key names and one log message come from a
 * static table built once, when the class loads, by three decoding helpers. updateCache either
 * hands the whole object to the player's RedisPlayer or merges chosen keys into the cached copy
 * and broadcasts them to all cached cloud services.
 */
package net.galrevik.serverapi.adapter.database.model;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.channel.packets.impl.DatabasePlayerUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bson.Document;

/**
 * Lombok generates a getter and setter for each field, except setPlayerName, which is written by
 * hand below and so is not generated, keeping username tied to playerName.
 */
@Getter
@Setter
public class DatabasePlayer extends DocumentCommon<Document> {

    /**
     * Key names and a message, looked up by position; the static block fills it before any
     * instance exists, so field initializers can read it. An entry produced by either DES helper
     * is null if its decryption threw.
     */
    private static String[] decryptedStrings;

    static {
        initDecryptedStrings();
    }

    private UUID uniqueId;
    private String username;
    private String playerName;
    /**
     * Taken from entry 0 of the static table, so it only works because the static block has
     * already run.
     */
    private String currentIpAddress = decryptedStrings[0];
    /**
     * Starts empty and is replaced as a whole, not merged, when readFromDocument finds its key.
     */
    private Document ipAddresses = new Document();
    private long firstLogin;
    private long lastLogin;
    private long lastDisconnect;
    private int coins;
    private int clanId;
    private int xp;
    private int level;

    private int globalPoints;
    private Document settings;
    private Document serverSettings;
    private Document achievements;
    private Document votes;
    private Document verifications;
    private Document nickProfile;

    private int joinMeTokens;

    private int partyId;

    /**
     * Sets the values a player has before any document is read; level starts at 1 while counters
     * and timestamps start at 0, and uniqueId and both names stay null.
     */
    public DatabasePlayer() {
        this.coins = 0;
        this.clanId = 0;
        this.joinMeTokens = 0;
        this.level = 1;
        this.xp = 0;
        this.globalPoints = 0;
        this.firstLogin = 0L;
        this.lastLogin = 0L;
        this.lastDisconnect = 0L;
        this.settings = new Document();
        this.verifications = new Document();
        this.serverSettings = new Document();
        this.achievements = new Document();
        this.votes = new Document();
        this.nickProfile = new Document();
        this.partyId = 0;
    }

    @Override
    public DatabasePlayer readFromDocument(Document document) {
        // Read without a containsKey check, unlike every other field, so the identifier is always
        // taken from the document.
        this.uniqueId = CastUtils.getUniqueId(decryptedStrings[1], document);
        // Each field is overwritten only when its key is present; an absent key keeps the
        // constructor default or whatever an earlier read set, which is what lets a partial
        // document update just some fields.
        if (document.containsKey(decryptedStrings[2])) this.playerName = document.getString(decryptedStrings[3]);
        if (document.containsKey(decryptedStrings[4])) {
            nickProfile = CastUtils.getSubDocument(decryptedStrings[5], document);
            // getBoolean returns a boxed value, so unboxing it here throws NullPointerException
            // unless both flags exist in the sub-document. When the first is true and the second
            // false, append puts false under a third key, replacing any existing value.
            if (nickProfile.getBoolean(decryptedStrings[6]) && !nickProfile.getBoolean(decryptedStrings[7]))
                nickProfile.append(decryptedStrings[8], false);
        }
        // Lowercased so it follows the same rule as setPlayerName.
        if (document.containsKey(decryptedStrings[9])) this.username = document.getString(decryptedStrings[10]).toLowerCase();
        if (document.containsKey(decryptedStrings[11])) this.currentIpAddress = document.getString(decryptedStrings[12]);
        if (document.containsKey(decryptedStrings[13])) this.coins = CastUtils.getInteger(decryptedStrings[14], document);
        if (document.containsKey(decryptedStrings[15])) this.joinMeTokens = CastUtils.getInteger(decryptedStrings[16], document);
        if (document.containsKey(decryptedStrings[17])) this.firstLogin = CastUtils.getLong(decryptedStrings[18], document);
        if (document.containsKey(decryptedStrings[51])) this.lastLogin = CastUtils.getLong(decryptedStrings[51], document);
        if (document.containsKey(decryptedStrings[19])) this.lastDisconnect = CastUtils.getLong(decryptedStrings[20], document);
        if (document.containsKey(decryptedStrings[21])) this.clanId = CastUtils.getInteger(decryptedStrings[22], document);
        if (document.containsKey(decryptedStrings[23])) this.xp = CastUtils.getInteger(decryptedStrings[24], document);
        if (document.containsKey(decryptedStrings[25])) this.globalPoints = CastUtils.getInteger(decryptedStrings[26], document);
        if (document.containsKey(decryptedStrings[27])) this.level = CastUtils.getInteger(decryptedStrings[28], document);

        // Sub-documents replace the defaults as whole objects; keys in the old value that are
        // absent from the new one are dropped.
        if (document.containsKey(decryptedStrings[29])) this.ipAddresses = CastUtils.getSubDocument(decryptedStrings[30], document);
        if (document.containsKey(decryptedStrings[31])) {
            this.verifications = CastUtils.getSubDocument(decryptedStrings[32], document);
        }
        if (document.containsKey(decryptedStrings[33])) this.settings = CastUtils.getSubDocument(decryptedStrings[34], document);
        if (document.containsKey(decryptedStrings[35]))
            this.serverSettings = CastUtils.getSubDocument(decryptedStrings[36], document);
        if (document.containsKey(decryptedStrings[37]))
            this.achievements = CastUtils.getSubDocument(decryptedStrings[38], document);
        if (document.containsKey(decryptedStrings[39])) this.votes = CastUtils.getSubDocument(decryptedStrings[40], document);
        if (document.containsKey(decryptedStrings[41]))
            this.partyId = CastUtils.getInteger(decryptedStrings[42], document);
        // Returns the same instance so a fresh player can be built and filled in one expression.
        return this;
    }

    @Override
    public Document createDocument() {
        // Writes all 21 fields in a fixed order; uniqueId must be set first, since toString on
        // null throws NullPointerException.
        return new Document()
                .append(decryptedStrings[43], uniqueId.toString())
                .append(decryptedStrings[44], playerName)
                .append(decryptedStrings[45], username)
                .append(decryptedStrings[46], currentIpAddress)
                .append(decryptedStrings[47], ipAddresses)
                .append(decryptedStrings[48], coins)
                .append(decryptedStrings[49], joinMeTokens)
                .append(decryptedStrings[50], firstLogin)
                .append(decryptedStrings[51], lastLogin)
                .append(decryptedStrings[52], lastDisconnect)
                .append(decryptedStrings[53], clanId)
                .append(decryptedStrings[54], level)
                .append(decryptedStrings[55], xp)
                .append(decryptedStrings[56], globalPoints)
                .append(decryptedStrings[57], verifications)
                .append(decryptedStrings[58], settings)
                .append(decryptedStrings[59], serverSettings)
                .append(decryptedStrings[60], achievements)
                .append(decryptedStrings[61], votes)
                .append(decryptedStrings[62], nickProfile)
                .append(decryptedStrings[63], partyId);
    }

    /**
     * Keeps username as the lowercase form of playerName; a null argument throws
     * NullPointerException.
     */
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
        this.username = playerName.toLowerCase();
    }

    public void updateCache() {
        // Without an identifier there is no cached player to look up, so nothing happens.
        if (isNull(this.uniqueId)) return;
        // Hands the whole object to the player's RedisPlayer and then calls update on it, so every
        // field is pushed, not a subset.
        RedisPlayer redisPlayer = Core.getInstance().getAPIPlayer(this.uniqueId).getRedisPlayer();
        redisPlayer.setDocumentObject(this);
        redisPlayer.update();
    }

    public void updateCache(String... fields) {
        // With no field names, falls back to the full update and logs the warning from entry 64.
        if (isZero(fields.length)) {
            updateCache();
            Logger.warn(decryptedStrings[64]);
            return;
        }
        if (isNull(this.uniqueId)) return;
        APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(this.uniqueId);
        RedisPlayer redisPlayer = apiPlayer.getRedisPlayer();
        // Starts from the data currently in Redis, not from this object, so fields not listed keep
        // their cached values.
        Document document = Document.parse(redisPlayer.getDataFromRedis());
        // Parses the cached data into a separate player that becomes the merge target.
        DatabasePlayer player = new DatabasePlayer().readFromDocument(document);
        Document totalDoc = this.createDocument();
        // The partial document always carries the identifier, under entry 65, plus the requested
        // keys.
        Document toUpdate = new Document();
        toUpdate.append(decryptedStrings[65], this.uniqueId.toString());
        for (String s : fields) {
            // Names must match keys written by createDocument, not Java field names; an unknown
            // name is skipped. For example, passing one matching key and one unknown name yields a
            // document with the identifier and one value.
            if (!totalDoc.containsKey(s)) continue;
            toUpdate.append(s, (totalDoc.get(s)));
        }
        // Because readFromDocument only overwrites present keys, this applies exactly the listed
        // values onto the cached copy.
        player.readFromDocument(toUpdate);
        // Writes the merged copy back, then the same partial document goes out in a packet to
        // every service in the cloud service cache.
        redisPlayer.updateToRedis(player);

        DatabasePlayerUpdatePacket databasePlayerUpdatePacket = new DatabasePlayerUpdatePacket();
        databasePlayerUpdatePacket.setUniqueId(this.uniqueId);
        databasePlayerUpdatePacket.setDataToUpdate(toUpdate);
        databasePlayerUpdatePacket.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
    }

    private static void initDecryptedStrings() {
        // Sized 66 so that indexes 0 to 65, the highest used by the methods above, are all valid.
        decryptedStrings = new String[66];
        decryptedStrings[0] = decryptDesDefault("", "");
        decryptedStrings[1] = decryptDesWithKey("", "");
        decryptedStrings[2] = decryptDesDefault("", "");
        decryptedStrings[3] = decryptDesDefault("", "");
        decryptedStrings[4] = decryptDesDefault("", "");
        decryptedStrings[5] = decryptDesDefault("", "");
        decryptedStrings[6] = decryptDesWithKey("", "");
        decryptedStrings[7] = decryptDesWithKey("", "");
        decryptedStrings[8] = decryptDesWithKey("", "");
        decryptedStrings[9] = decryptDesWithKey("", "");
        decryptedStrings[10] = xorBase64Decode("", "");
        decryptedStrings[11] = decryptDesDefault("", "");
        decryptedStrings[12] = xorBase64Decode("", "");
        decryptedStrings[13] = decryptDesDefault("", "");
        decryptedStrings[14] = decryptDesWithKey("", "");
        decryptedStrings[15] = decryptDesDefault("", "");
        decryptedStrings[16] = decryptDesWithKey("", "");
        decryptedStrings[17] = decryptDesDefault("", "");
        decryptedStrings[18] = decryptDesDefault("", "");
        decryptedStrings[19] = decryptDesDefault("", "");
        decryptedStrings[20] = xorBase64Decode("", "");
        decryptedStrings[21] = decryptDesDefault("", "");
        decryptedStrings[22] = xorBase64Decode("", "");
        decryptedStrings[23] = decryptDesWithKey("", "");
        decryptedStrings[24] = xorBase64Decode("", "");
        decryptedStrings[25] = decryptDesWithKey("", "");
        decryptedStrings[26] = decryptDesWithKey("", "");
        decryptedStrings[27] = decryptDesDefault("", "");
        decryptedStrings[28] = xorBase64Decode("", "");
        decryptedStrings[29] = xorBase64Decode("", "");
        decryptedStrings[30] = decryptDesDefault("", "");
        decryptedStrings[31] = decryptDesDefault("", "");
        decryptedStrings[32] = xorBase64Decode("", "");
        decryptedStrings[33] = decryptDesWithKey("", "");
        decryptedStrings[34] = xorBase64Decode("", "");
        decryptedStrings[35] = xorBase64Decode("", "");
        decryptedStrings[36] = xorBase64Decode("", "");
        decryptedStrings[37] = decryptDesDefault("", "");
        decryptedStrings[38] = xorBase64Decode("", "");
        decryptedStrings[39] = decryptDesWithKey("", "");
        decryptedStrings[40] = decryptDesWithKey("", "");
        decryptedStrings[41] = xorBase64Decode("", "");
        decryptedStrings[42] = decryptDesDefault("", "");
        decryptedStrings[43] = xorBase64Decode("", "");
        decryptedStrings[44] = decryptDesWithKey("", "");
        decryptedStrings[45] = decryptDesWithKey("", "");
        decryptedStrings[46] = decryptDesWithKey("", "");
        decryptedStrings[47] = decryptDesDefault("", "");
        decryptedStrings[48] = decryptDesWithKey("", "");
        decryptedStrings[49] = decryptDesDefault("", "");
        decryptedStrings[50] = decryptDesWithKey("", "");
        decryptedStrings[51] = decryptDesDefault("", "");
        decryptedStrings[52] = decryptDesDefault("", "");
        decryptedStrings[53] = decryptDesDefault("", "");
        decryptedStrings[54] = decryptDesWithKey("", "");
        decryptedStrings[55] = xorBase64Decode("", "");
        decryptedStrings[56] = xorBase64Decode("", "");
        decryptedStrings[57] = decryptDesWithKey("", "");
        decryptedStrings[58] = decryptDesDefault("", "");
        decryptedStrings[59] = xorBase64Decode("", "");
        decryptedStrings[60] = decryptDesWithKey("", "");
        decryptedStrings[61] = decryptDesDefault("", "");
        decryptedStrings[62] = decryptDesWithKey("", "");
        decryptedStrings[63] = xorBase64Decode("", "");
        decryptedStrings[64] = decryptDesWithKey("", "");
        decryptedStrings[65] = decryptDesDefault("", "");
    }

    private static boolean isZero(int value) {
        return value == 0;
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Hashes the key with the named digest, uses the hash as the secret key, Base64-decodes the
     * input and decrypts it into UTF-8 text. Any exception is printed and null is returned.
     */
    private static String decryptDesDefault(String encrypted, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] keyBytes = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] encryptedData = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            // doFinal decrypts the whole input at once and removes padding, so input of the wrong
            // length or with bad padding throws and ends in the null return.
            byte[] originalData = cipher.doFinal(encryptedData);
            return new String(originalData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDesWithKey(String encrypted, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] keyBytes = messageDigest.digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key, so only the first 8 bytes of the digest are kept and the
            // rest are ignored.
            byte[] desKeyBytes = Arrays.copyOf(keyBytes, 8);
            SecretKeySpec secretKeySpec = new SecretKeySpec(desKeyBytes, "DES");
            // With only the algorithm name given, the provider's default mode and padding apply.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] encryptedData = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] originalData = cipher.doFinal(encryptedData);
            return new String(originalData, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorBase64Decode(String encoded, String key) {
        // Base64-decodes the input to UTF-8 text first; the XOR below then works on characters,
        // not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();

        int index = 0;
        char[] keyChars = key.toCharArray();

        for (char c : encoded.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, character 4 of the input is
            // XORed with key character 1, since 4 % 3 is 1. Running the same XOR on the output
            // with the same key restores the input text.
            decoded.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }

        return String.valueOf(decoded);
    }
}
