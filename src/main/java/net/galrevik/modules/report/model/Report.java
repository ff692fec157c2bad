/*
 * Holds one player report and converts it to and from a BSON Document, looking up every field name
 * in a static key table that is filled when the class loads. readFromDocument copies a stored
 * document's values into this instance, and createDocument builds the reverse mapping. update
 * writes the report through the report adapter, matching it by id, and then sends a Discord
 * notification packet that carries only that id. The static block must run initConstantIndexes
 * before initDocumentKeys, because the key table's length and every slot index come from
 * constantIndexes.
 */
package net.galrevik.modules.report.model;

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
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.discord.packet.DiscordNotifyPacket;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

/**
 * Lombok generates a getter and a setter for every instance field below.
 */
@Getter
@Setter
public class Report extends DocumentCommon<Document> {

    /**
     * This is the numeric key that update uses to find the stored record, and it is the only value
     * sent in the notification packet.
     */
    private int id;

    private ReportState state;
    private UUID uniqueId;
    private UUID targetUniqueId;
    private String reason;
    private long time;
    private String replayId;
    private UUID teamUniqueId;
    private String server;
    /**
     * This field initializer runs per instance, after the static block has filled the key table,
     * so it starts as the value in slot 0. readFromDocument replaces it only when the key checked
     * there is present.
     */
    private String discordMessageId = documentKeys[constantIndexes[0]];
    private boolean accept;

    /**
     * The player is resolved through Core on every call from the stored uniqueId, and nothing is
     * kept on this object.
     */
    public APIPlayer getApiPlayer() {
        return Core.getInstance().getAPIPlayer(uniqueId);
    }

    /**
     * Looks up the reported player by targetUniqueId in the same way.
     */
    public APIPlayer getApiTargetPlayer() {
        return Core.getInstance().getAPIPlayer(targetUniqueId);
    }

    /**
     * Fills the fields in place and returns this, so a fresh instance can be loaded and used in
     * one expression.
     */
    @Override
    public Report readFromDocument(Document document) {
        this.id = CastUtils.getInteger(documentKeys[constantIndexes[1]], document);
        // createDocument stores the state in lowercase, so it is uppercased here before valueOf. A
        // missing value throws NullPointerException, and a name that ReportState does not declare
        // throws IllegalArgumentException.
        this.state = ReportState.valueOf(document.getString(documentKeys[constantIndexes[2]]).toUpperCase());
        this.uniqueId = CastUtils.getUniqueId(documentKeys[constantIndexes[3]], document);
        this.targetUniqueId = CastUtils.getUniqueId(documentKeys[constantIndexes[4]], document);
        this.reason = document.getString(documentKeys[constantIndexes[5]]);
        this.replayId = document.getString(documentKeys[constantIndexes[6]]);
        this.server = document.getString(documentKeys[constantIndexes[7]]);
        this.time = CastUtils.getLong(documentKeys[constantIndexes[8]], document);
        // getBoolean returns a Boolean, so if the key is absent, unboxing it into the primitive
        // field throws NullPointerException.
        this.accept = document.getBoolean(documentKeys[constantIndexes[9]]);
        if (document.containsKey(documentKeys[constantIndexes[10]])) {
            this.discordMessageId = document.getString(documentKeys[constantIndexes[11]]);
        }
        // teamUniqueId stays null unless the key exists and holds a non-empty string.
        // createDocument writes the slot 25 value in place of a null team id.
        if (document.containsKey(documentKeys[constantIndexes[12]])) {
            if (!document.getString(documentKeys[constantIndexes[13]]).isEmpty()) {
                this.teamUniqueId = CastUtils.getUniqueId(documentKeys[constantIndexes[14]], document);
            }
        }
        return this;
    }

    /**
     * uniqueId, targetUniqueId and state must be non-null here, or toString and name throw
     * NullPointerException.
     */
    @Override
    public Document createDocument() {
        return new Document()
                .append(documentKeys[constantIndexes[15]], this.id)
                .append(documentKeys[constantIndexes[16]], this.state.name().toLowerCase())
                .append(documentKeys[constantIndexes[17]], this.uniqueId.toString())
                .append(documentKeys[constantIndexes[18]], this.targetUniqueId.toString())
                .append(documentKeys[constantIndexes[19]], this.reason)
                .append(documentKeys[constantIndexes[20]], this.server)
                .append(documentKeys[constantIndexes[21]], this.replayId)
                .append(documentKeys[constantIndexes[22]], this.time)
                .append(documentKeys[constantIndexes[23]], this.accept)
                .append(documentKeys[constantIndexes[24]], (this.teamUniqueId == null) ? documentKeys[constantIndexes[25]] : this.teamUniqueId.toString())
                .append(documentKeys[constantIndexes[26]], this.discordMessageId);
    }

    /**
     * Delegates with saveTime set to true.
     */
    public void update() {
        update(true);
    }

    public void update(boolean saveTime) {
        // The stored record is matched by id, so id must be set before calling this method.
        Core.getInstance().getAdapterHandler().getReportAdapter().updateModel(Finder.integerFinder(documentKeys[constantIndexes[27]], this.id), this, true);
        // The packet is built and sent only after updateModel returns. It carries just the id, so
        // receivers must reload the report themselves to see its fields.
        DiscordNotifyPacket packet = new DiscordNotifyPacket();
        packet.setType(DiscordNotifyPacket.DiscordNotifyType.REPORT);
        packet.setData(new Document().append(documentKeys[constantIndexes[28]], this.id));
        packet.sendPacket();
    }

    /**
     * Unlike update, this method sends no Discord notification.
     */
    public void updateCache() {
        Core.getInstance().getAdapterHandler().getReportAdapter().updateCache(this);
    }


    /* INIT */
    private static int[] constantIndexes;
    /**
     * This table is always indexed through constantIndexes. Its length is constantIndexes[29],
     * which is 29, so the valid slots are 0 through 28.
     */
    private static String[] documentKeys;
    static {
        // The order matters, because initDocumentKeys reads constantIndexes for both the array
        // length and every slot.
        initConstantIndexes();
        initDocumentKeys();
    }
    /**
     * Each entry i holds the value i across 30 entries. The last entry, 29, serves as the key
     * table's length.
     */
    private static void initConstantIndexes() {
        constantIndexes = new int[30];
        constantIndexes[0] = 0;
        constantIndexes[1] = 1;
        constantIndexes[2] = 2;
        constantIndexes[3] = 3;
        constantIndexes[4] = 4;
        constantIndexes[5] = 5;
        constantIndexes[6] = 6;
        constantIndexes[7] = 7;
        constantIndexes[8] = 8;
        constantIndexes[9] = 9;
        constantIndexes[10] = 10;
        constantIndexes[11] = 11;
        constantIndexes[12] = 12;
        constantIndexes[13] = 13;
        constantIndexes[14] = 14;
        constantIndexes[15] = 15;
        constantIndexes[16] = 16;
        constantIndexes[17] = 17;
        constantIndexes[18] = 18;
        constantIndexes[19] = 19;
        constantIndexes[20] = 20;
        constantIndexes[21] = 21;
        constantIndexes[22] = 22;
        constantIndexes[23] = 23;
        constantIndexes[24] = 24;
        constantIndexes[25] = 25;
        constantIndexes[26] = 26;
        constantIndexes[27] = 27;
        constantIndexes[28] = 28;
        constantIndexes[29] = 29;
    }
    // Document keys are stored encoded and decoded once when the class is loaded.
    private static void initDocumentKeys() {
        // An exception thrown by xorDecode is not caught, so it would escape the static
        // initializer as ExceptionInInitializerError. The two decrypt helpers instead leave null
        // in their slot.
        documentKeys = new String[constantIndexes[29]];
        documentKeys[constantIndexes[0]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[1]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[2]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[3]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[4]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[5]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[6]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[7]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[8]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[9]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[10]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[11]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[12]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[13]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[14]] = xorDecode("", "");
        documentKeys[constantIndexes[15]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[16]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[17]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[18]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[19]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[20]] = decryptCipherBase64("", "");
        documentKeys[constantIndexes[21]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[22]] = xorDecode("", "");
        documentKeys[constantIndexes[23]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[24]] = xorDecode("", "");
        documentKeys[constantIndexes[25]] = xorDecode("", "");
        documentKeys[constantIndexes[26]] = decryptDesBase64("", "");
        documentKeys[constantIndexes[27]] = xorDecode("", "");
        documentKeys[constantIndexes[28]] = decryptDesBase64("", "");
    }
    /**
     * Hashes s2 with MessageDigest and uses the digest bytes as the key. It then Base64-decodes s,
     * decrypts it, and reads the result as UTF-8. Any failure is printed and yields null.
     */
    private static String decryptCipherBase64(String s, String s2) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    private static String decryptDesBase64(String s, String s2) {
        try {
            // The digest is cut to constantIndexes[8], which is 8 bytes, the key length that DES
            // requires.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), constantIndexes[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * Base64-decodes s to UTF-8 text, then XORs each character with a character of s2, cycling
     * through s2. With a two-character s2, positions 0, 1 and 2 use s2 characters 0, 1 and 0.
     */
    private static String xorDecode(String s, String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        // The counter starts at constantIndexes[0], which is 0, and advances once per character.
        int n = constantIndexes[0];
        for (final char c : s.toCharArray()) {
            sb.append((char)(c ^ s2.toCharArray()[n++ % s2.toCharArray().length]));
        }
        return String.valueOf(sb);
    }
    /* END INIT */

}
