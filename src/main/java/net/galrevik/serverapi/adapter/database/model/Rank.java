/*
 * Maps a rank's name, prefixes, sort order, colours and external group ids to and from a BSON
 * Document, as the DocumentCommon contract requires. createDocument writes the ten fields under
 * the keys in STR slots 10-19, and readFromDocument reads them from slots 0-9, fills this instance
 * and returns it. The static initializer fills STR once, through three decoding helpers, before
 * any instance method can run. The forum group id and the RGB components are stored as strings and
 * parsed back into integers on read.
 */
package net.galrevik.serverapi.adapter.database.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class Rank extends DocumentCommon<Document> {

    // Document keys: 0-9 are read in readFromDocument, 10-19 are written in createDocument
    private static final String[] STR;

    public String name;
    public int sort;
    public String chatPrefix;
    public int colorDecimal;
    public String rawChatColor;
    public String tabPrefix;
    public String discordRoleId;
    public List<Integer> rgb;
    public int teamSpeakGroupId;
    public int forumGroupId;

    static {
        // Each slot is filled by one helper. decryptDes and decryptDigestKey print the exception
        // and put null in the slot when decoding fails. decryptXor has no catch, so any exception
        // it raises propagates out of the static initializer.
        STR = new String[20];
        STR[0] = decryptDes("", "");
        STR[1] = decryptDes("", "");
        STR[2] = decryptDigestKey("", "");
        STR[3] = decryptDigestKey("", "");
        STR[4] = decryptDigestKey("", "");
        STR[5] = decryptDigestKey("", "");
        STR[6] = decryptDigestKey("", "");
        STR[7] = decryptDes("", "");
        STR[8] = decryptXor("", "");
        STR[9] = decryptXor("", "");
        STR[10] = decryptXor("", "");
        STR[11] = decryptDigestKey("", "");
        STR[12] = decryptDigestKey("", "");
        STR[13] = decryptXor("", "");
        STR[14] = decryptXor("", "");
        STR[15] = decryptDes("", "");
        STR[16] = decryptXor("", "");
        STR[17] = decryptXor("", "");
        STR[18] = decryptXor("", "");
        STR[19] = decryptDigestKey("", "");
    }

    @Override
    public Document createDocument() {
        // Document.append returns the same document, so the chain builds one document with ten
        // entries. rgb must be non-null here, because getRgb().stream() would otherwise throw
        // NullPointerException.
        return new Document().append(
                STR[10],
                getName()
        ).append(
                STR[11],
                getChatPrefix()
        ).append(
                STR[12],
                getTabPrefix()
        ).append(
                STR[13],
                getSort()
        ).append(
                STR[14],
                getRawChatColor()
        ).append(
                STR[15],
                getColorDecimal()
        ).append(
                STR[16],
                getTeamSpeakGroupId()
        ).append(
                STR[17],
                getDiscordRoleId()
        ).append(
                STR[18],
                String.valueOf(getForumGroupId())
        ).append(
                STR[19],
                getRgb().stream().map(Object::toString).collect(Collectors.toList())
        );
    }

    /**
     * Mutates and returns this instance rather than a new Rank, so callers can chain it after
     * construction.
     */
    @Override
    public Rank readFromDocument(Document document) {
        setName(document.getString(STR[0]));
        setChatPrefix(document.getString(STR[1]));
        setTabPrefix(document.getString(STR[2]));
        // getInteger returns an Integer, and unboxing it into the int setter throws
        // NullPointerException when the key is absent. The same applies to the other getInteger
        // reads.
        setSort(document.getInteger(STR[3]));
        setRawChatColor(document.getString(STR[4]));
        setColorDecimal(document.getInteger(STR[5]));
        setTeamSpeakGroupId(document.getInteger(STR[6]));
        setDiscordRoleId(document.getString(STR[7]));
        // The forum id is stored as text, so it is parsed back here. For example, "12" becomes 12.
        // A missing or non-numeric value throws, and the remaining fields stay unset.
        setForumGroupId(Integer.parseInt(document.getString(STR[8])));
        // Reverses the write side's toString mapping. For example, ["255","0","128"] becomes [255,
        // 0, 128]. The list replaces any previous rgb.
        setRgb(document.getList(STR[9], String.class).stream().map(Integer::parseInt).collect(Collectors.toList()));
        return this;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getChatPrefix() {
        return chatPrefix;
    }

    public void setChatPrefix(String chatPrefix) {
        this.chatPrefix = chatPrefix;
    }

    public int getColorDecimal() {
        return colorDecimal;
    }

    public void setColorDecimal(int colorDecimal) {
        this.colorDecimal = colorDecimal;
    }

    public String getRawChatColor() {
        return rawChatColor;
    }

    public void setRawChatColor(String rawChatColor) {
        this.rawChatColor = rawChatColor;
    }

    public String getTabPrefix() {
        return tabPrefix;
    }

    public void setTabPrefix(String tabPrefix) {
        this.tabPrefix = tabPrefix;
    }

    public String getDiscordRoleId() {
        return discordRoleId;
    }

    public void setDiscordRoleId(String discordRoleId) {
        this.discordRoleId = discordRoleId;
    }

    public List<Integer> getRgb() {
        return rgb;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up in
     * createDocument.
     */
    public void setRgb(List<Integer> rgb) {
        this.rgb = rgb;
    }

    public int getTeamSpeakGroupId() {
        return teamSpeakGroupId;
    }

    public void setTeamSpeakGroupId(int teamSpeakGroupId) {
        this.teamSpeakGroupId = teamSpeakGroupId;
    }

    public int getForumGroupId() {
        return forumGroupId;
    }

    public void setForumGroupId(int forumGroupId) {
        this.forumGroupId = forumGroupId;
    }

    // DES with the first 8 bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf keeps the first 8 digest bytes, the key length DES uses, and pads with
            // zeros if the digest were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // The input is Base64 text. It is decoded to bytes, decrypted, and the plaintext bytes
            // are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returning null rather than throwing lets class initialization continue, leaving a
            // null key in that STR slot.
            e.printStackTrace();
            return null;
        }
    }

    // Cipher keyed with the full digest of the key
    private static String decryptDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so its length must suit the
            // cipher chosen on the next line.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the text and XORs it with the repeated key
    private static String decryptXor(String encoded, String key) {
        // The decoded bytes are turned into UTF-8 text first, so the XOR below works on chars, not
        // raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats by index modulo its length. With key "ab", position 2 uses 'a'
            // again, and 'c' (0x63) XOR 'a' (0x61) gives 0x02. Applying the same key twice
            // restores the text.
            result.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(result);
    }
}
