/*
 * Models a scoreboard line as a translatable message holding a prefix and a suffix, and moves it
 * to and from a BSON Document through the field names in a static string table. A static builder
 * cache hands out one Builder per key; its build() registers the line in the default language,
 * caches it both as an object and as a document, saves the language and sends an ADD update packet
 * to every cached cloud service. The outer static block fills the integer table before the string
 * table, because the string helpers index into the integer table. Instance field defaults read the
 * string table, so both tables must be filled before any instance exists.
 */
package net.galrevik.serverapi.language.impl;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.scoreboard.AnimatedScoreboard;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.LanguageMessageType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguageMessage;
import net.galrevik.serverapi.language.LanguageType;
import net.galrevik.serverapi.language.LanguageUpdateChannelPacket;
import net.galrevik.serverapi.language.text.PlayerText;

import org.bson.Document;

public class LanguageScoreboardLine extends LanguageMessage {

    /**
     * Evaluated per instance after the static block, so it takes entry 0 of the already filled
     * string table; the constructor then sets the suffix from entry 1.
     */
    private String prefix = decodedStrings[0];
    private String suffix;

    public LanguageScoreboardLine(Language language) {
        super(language);
        this.suffix = decodedStrings[1];
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public Document createDocument() {
        // Extends the parent's document rather than replacing it, so the shared message fields
        // stay alongside the two extra entries.
        Document document = super.createDocument();
        return document
                .append(decodedStrings[2], this.prefix)
                .append(decodedStrings[3], this.suffix);
    }

    @Override
    public LanguageMessage readFromDocument(Document document) {
        // The field names read here come from table entries 4 and 5, while createDocument writes
        // under entries 2 and 3; the parent's fields are read last and its return value is passed
        // through.
        this.prefix = document.getString(decodedStrings[4]);
        this.suffix = document.getString(decodedStrings[5]);
        return super.readFromDocument(document);
    }

    /**
     * Keyed by message key, so every call to builder with the same key returns the same mutable
     * Builder, and setter calls from separate callers accumulate on it.
     */
    private static final HashMap<String, Builder> builders = new HashMap<>();

    public static Builder builder(final String key) {
        // Loads the languages before any builder exists, so that build() can later reach the
        // default language.
        if (!Language.isLoaded()) Language.loadLanguages();
        if (builders.containsKey(key)) return builders.get(key);
        Builder builder = new Builder(key);
        builders.put(key, builder);
        return builder;
    }

    public static class Builder extends LanguageBuilder<LanguageScoreboardLine> {

        private static String[] builderStrings;

        static {
            initBuilderStrings();
        }

        /**
         * Defaults come from the builder's own table, which its static block fills when Builder is
         * first used.
         */
        private String prefix = builderStrings[0];
        private boolean keyPrefix;
        private boolean valuePrefix;
        private String suffix;
        private boolean keySuffix;
        private boolean valueSuffix;

        public Builder(String key) {
            super(key, LanguageType.SCOREBOARD_LINE);
            this.suffix = builderStrings[1];
            this.keyPrefix = false;
            this.keySuffix = false;
            this.valuePrefix = false;
            this.valueSuffix = false;
        }

        // Decrypts the builder's string table (default texts and fallback parts)
        private static void initBuilderStrings() {
            builderStrings = new String[intConstants[6]];
            builderStrings[intConstants[0]] = decryptDes("", "");
            builderStrings[intConstants[1]] = decryptDes("", "");
            builderStrings[intConstants[2]] = decryptBase64Cipher("", "");
            builderStrings[intConstants[3]] = xorDecode("", "");
            builderStrings[intConstants[4]] = decryptBase64Cipher("", "");
            builderStrings[intConstants[5]] = xorDecode("", "");
        }

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder withKeyPrefix() {
            this.keyPrefix = true;
            return this;
        }

        public Builder withoutKeyPrefix() {
            this.keyPrefix = false;
            return this;
        }

        public Builder withValuePrefix() {
            this.valuePrefix = true;
            return this;
        }

        public Builder withoutValuePrefix() {
            this.valuePrefix = false;
            return this;
        }

        /**
         * Stores the text's current result once, so later changes to the PlayerText do not reach
         * this builder.
         */
        public Builder setPrefix(PlayerText prefix) {
            this.prefix = prefix.result();
            return this;
        }

        public Builder setSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public Builder withKeySuffix() {
            this.keySuffix = true;
            return this;
        }

        public Builder withoutKeySuffix() {
            this.keySuffix = false;
            return this;
        }

        public Builder withValueSuffix() {
            this.valueSuffix = true;
            return this;
        }

        public Builder withoutValueSuffix() {
            this.valueSuffix = false;
            return this;
        }

        public Builder setSuffix(PlayerText suffix) {
            this.suffix = suffix.result();
            return this;
        }

        @Override
        public LanguageKey<LanguageScoreboardLine> build() {
            // Acts only when the default language has no line for this key, so a line that is
            // already stored is never overwritten by the builder's settings and build() then just
            // returns a key.
            if (!getDefault().getCachedScoreboardLines().containsKey(getKey())) {
                LanguageScoreboardLine scoreboardLine = new LanguageScoreboardLine(getDefault());
                scoreboardLine.setKey(getKey());
                // Puts together the optional key prefix, the optional value prefix and the prefix
                // text, in that order; for example, with withKeyPrefix and setPrefix("Coins") the
                // result is the key prefix, then table entry 3, then "Coins".
                scoreboardLine.setPrefix(
                        (this.keyPrefix ? AnimatedScoreboard.getKeyPrefix() : builderStrings[2])
                        + (this.valuePrefix ? AnimatedScoreboard.getValuePrefix() : builderStrings[3])
                        + this.prefix
                );
                // Uses the same two AnimatedScoreboard prefixes as the prefix branch, so keySuffix
                // adds the key prefix and valueSuffix adds the value prefix in front of the suffix
                // text.
                scoreboardLine.setSuffix(
                        (this.keySuffix ? AnimatedScoreboard.getKeyPrefix() : builderStrings[4])
                                + (this.valueSuffix ? AnimatedScoreboard.getValuePrefix() : builderStrings[5])
                                + this.suffix
                );
                // Updates the object cache and the document cache before saving, so the save sees
                // the new line.
                getDefault().getCachedScoreboardLines().put(getKey(), scoreboardLine);
                getDefault().getCachedLanguageScoreboardLines().put(getKey(), scoreboardLine.createDocument());
                getDefault().save();
                LanguageUpdateChannelPacket packet = new LanguageUpdateChannelPacket();
                packet.setAction(LanguageUpdateChannelPacket.Action.ADD);
                packet.setKey(getKey());
                // Builds a second, separate document for the packet instead of reusing the one
                // placed in the document cache.
                packet.setData(scoreboardLine.createDocument());
                packet.setType(LanguageMessageType.SCOREBOARD_LINE);
                packet.setLanguageId(getDefault().getId());
                // Sends to all services that the cloud service manager currently has cached, so
                // the other servers add the same line under the default language's id.
                Core.getCore().getChannelPacketHandler().sendPacket(packet, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
            }
            // Returned in both branches, so callers get a usable key whether or not the line was
            // new.
            return new LanguageKey<>(getKey(), getPlaceholderProvider());
        }

    }

    private static int[] intConstants;
    private static String[] decodedStrings;

    static {
        initIntConstants();
        initStrings();
    }

    private static void initIntConstants() {
        // Holds index values 0 to 6 for the tables, used as their size, plus 8, which is the DES
        // key length in bytes.
        intConstants = new int[8];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 8;
    }

    private static String decryptBase64Cipher(final String s, final String key) {
        try {
            final byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            // Uses the message digest of the key's UTF-8 bytes as the secret key, so any key
            // string gives a key of the digest's fixed length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(bytes), "");
            final Cipher instance = Cipher.getInstance("");
            // Cipher mode 2 is Cipher.DECRYPT_MODE.
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            // Any failure, whether a bad Base64 input, an unknown algorithm or a padding error, is
            // printed and becomes null, so a table entry can end up null instead of the class
            // failing to load.
            ex.printStackTrace();
            return null;
        }
    }

    // Decrypts the string table used for default texts and document keys
    private static void initStrings() {
        decodedStrings = new String[intConstants[6]];
        decodedStrings[intConstants[0]] = decryptDes("", "");
        decodedStrings[intConstants[1]] = decryptBase64Cipher("", "");
        decodedStrings[intConstants[2]] = xorDecode("", "");
        decodedStrings[intConstants[3]] = decryptBase64Cipher("", "");
        decodedStrings[intConstants[4]] = decryptDes("", "");
        decodedStrings[intConstants[5]] = decryptDes("", "");
    }

    private static String decryptDes(final String s, final String key) {
        try {
            // Cuts the digest down to its first 8 bytes because a DES key must be exactly 8 bytes
            // long.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads it as UTF-8 and XORs each character with the key character
     * at the same position, cycling through the key.
     */
    private static String xorDecode(final String s, final String key) {
        final byte[] decode = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
        final String s2 = new String(decode, StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = intConstants[0];
        for (final char c : s2.toCharArray()) {
            // The index wraps modulo the key length; with a 3-character key, the fourth input
            // character is XORed with key character 0 again.
            sb.append((char) (c ^ charArray[n++ % charArray.length]));
        }
        return String.valueOf(sb);
    }
}
