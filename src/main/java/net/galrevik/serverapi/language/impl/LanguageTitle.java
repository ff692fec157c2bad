/*
 * Represents a localized message made of a title and a subtitle, stored as a BSON Document and
 * registered per key through a cached Builder. builder(key) makes sure languages are loaded and
 * hands back one shared Builder per key. build() creates the entry in the default language only
 * when that language has no title for the key yet, then saves it and sends an ADD update packet to
 * the cloud services. Document keys and default texts come from two static string tables that
 * class initialization fills before any instance or builder field reads them.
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

public class LanguageTitle extends LanguageMessage {

    /**
     * The static table is filled during class initialization, which always completes before the
     * first constructor runs, so this default can be read here.
     */
    private String title = decodedStrings[indexConstants[0]];
    private String subTitle;

    /**
     * Holds one Builder per key, shared by every later builder(key) call, so settings made on an
     * earlier call stay on the returned instance.
     */
    private final static HashMap<String, Builder> builders = new HashMap<>();

    public LanguageTitle(Language language) {
        super(language);
        this.subTitle = decodedStrings[indexConstants[1]];
    }

    @Override
    public Document createDocument() {
        // Adds the title and subtitle to the parent's document under keys from entries 2 and 3;
        // readFromDocument reads entries 4 and 5, so those pairs must name the same keys for a
        // round trip to work.
        return super.createDocument()
                .append(decodedStrings[indexConstants[2]],title)
                .append(decodedStrings[indexConstants[3]],subTitle);
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public LanguageMessage readFromDocument(Document document) {
        // A key absent from the document makes getString return null, replacing the default. Both
        // fields are set before delegating, and the parent's result is returned as is.
        this.title = document.getString(decodedStrings[indexConstants[4]]);
        this.subTitle = document.getString(decodedStrings[indexConstants[5]]);
        return super.readFromDocument(document);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public static Builder builder(String key) {
        // Loads languages before any Builder is created or returned.
        if (!Language.isLoaded()) Language.loadLanguages();
        // Repeated keys return the cached builder, not a fresh one.
        if (builders.containsKey(key)) return builders.get(key);
        Builder builder = new Builder(key);
        builders.put(key,builder);
        return builder;
    }

    public static class Builder extends LanguageBuilder<LanguageTitle> {

        private String title = builderStrings[builderIndexConstants[0]];
        private String subTitle = builderStrings[builderIndexConstants[1]];
        /**
         * Both flags start false: entry 0 of the index table is 0 and isNonZero(0) is false. The
         * with methods pass entry 1, which is 1, giving true.
         */
        private boolean titlePrefixAndSuffix = isNonZero(builderIndexConstants[0]);
        private boolean subTitlePrefixAndSuffix = isNonZero(builderIndexConstants[0]);

        public Builder(String name) {
            super(name, LanguageType.TITLE);
        }

        @Override
        public LanguageKey<LanguageTitle> build() {
            // If the default language already holds a title for this key, nothing is created,
            // saved or sent. This builder's title, subtitle and flag settings are then ignored,
            // and only the key is returned.
            if (!super.getDefault().getCachedTitles().containsKey(super.getKey())) {
                LanguageTitle languageTitle = new LanguageTitle(super.getDefault());
                languageTitle.setKey(super.getKey());
                // With the flag on, the title becomes entry 2 + title + entry 3 of the builder
                // table; the subtitle below uses entries 4 and 5 the same way.
                languageTitle.setTitle(titlePrefixAndSuffix ? builderStrings[builderIndexConstants[2]] + this.title + builderStrings[builderIndexConstants[3]] : this.title);
                languageTitle.setSubTitle(subTitlePrefixAndSuffix ? builderStrings[builderIndexConstants[4]] + this.subTitle + builderStrings[builderIndexConstants[5]] : this.subTitle);
                // Updates both the object cache and the document cache for the key, then persists
                // the default language.
                super.getDefault().getCachedTitles().put(super.getKey(), languageTitle);
                this.getDefault().getCachedLanguageTitles().put(super.getKey(), languageTitle.createDocument());
                this.getDefault().save();

                // The packet carries the key, the title's document, the TITLE type and the default
                // language's id. It goes to all objects in the cloud service manager's cache.
                LanguageUpdateChannelPacket languageUpdateChannelPacket = new LanguageUpdateChannelPacket();
                languageUpdateChannelPacket.setAction(LanguageUpdateChannelPacket.Action.ADD);
                languageUpdateChannelPacket.setKey(super.getKey());
                languageUpdateChannelPacket.setData(languageTitle.createDocument());
                languageUpdateChannelPacket.setType(LanguageMessageType.TITLE);
                languageUpdateChannelPacket.setLanguageId(this.getDefault().getId());
                Core.getCore().getChannelPacketHandler().sendPacket(languageUpdateChannelPacket, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
            }
            return new LanguageKey<LanguageTitle>(super.getKey(), super.getPlaceholderProvider());
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /**
         * The PlayerText is reduced to its result() string when this is called.
         */
        public Builder setSubTitle(PlayerText text) {
            this.subTitle = text.result();
            return this;
        }

        public Builder setTitle(PlayerText text) {
            this.title = text.result();
            return this;
        }

        public Builder withTitlePrefixAndSuffix() {
            this.titlePrefixAndSuffix = isNonZero(builderIndexConstants[1]);
            return this;
        }

        /**
         * Entry 0 is 0, so this sets the flag to false.
         */
        public Builder withoutTitlePrefixAndSuffix() {
            this.titlePrefixAndSuffix = isNonZero(builderIndexConstants[0]);
            return this;
        }

        public Builder withSubTitlePrefixAndSuffix() {
            this.subTitlePrefixAndSuffix = isNonZero(builderIndexConstants[1]);
            return this;
        }

        public Builder withoutSubTitlePrefixAndSuffix() {
            this.subTitlePrefixAndSuffix = isNonZero(builderIndexConstants[0]);
            return this;
        }

        // Encoded string table of the builder, filled in the static initializer
        private static String[] builderStrings;
        private static int[] builderIndexConstants;

        static {
            // Index constants must come first, since initBuilderStrings sizes and fills its array
            // through them. Calling LanguageTitle's static decrypt methods initializes the outer
            // class first, so its indexConstants is ready for them.
            initBuilderIndexConstants();
            initBuilderStrings();
        }

        private static void initBuilderIndexConstants() {
            // Entries 0 to 6 equal their own index; entry 7 holds 8.
            builderIndexConstants = new int[8];
            builderIndexConstants[0] = 0;
            builderIndexConstants[1] = 1;
            builderIndexConstants[2] = 2;
            builderIndexConstants[3] = 3;
            builderIndexConstants[4] = 4;
            builderIndexConstants[5] = 5;
            builderIndexConstants[6] = 6;
            builderIndexConstants[7] = 8;
        }

        private static void initBuilderStrings() {
            // Sized by entry 6, giving six slots, 0 to 5, each filled below.
            builderStrings = new String[builderIndexConstants[6]];
            builderStrings[builderIndexConstants[0]] = LanguageTitle.decryptDes("", "");
            builderStrings[builderIndexConstants[1]] = LanguageTitle.decryptAes("", "");
            builderStrings[builderIndexConstants[2]] = LanguageTitle.decryptAes("", "");
            builderStrings[builderIndexConstants[3]] = LanguageTitle.decryptAes("", "");
            builderStrings[builderIndexConstants[4]] = LanguageTitle.decryptDes("", "");
            builderStrings[builderIndexConstants[5]] = LanguageTitle.decryptDes("", "");
        }
    }

    // Encoded string table, filled in the static initializer
    private static String[] decodedStrings;
    private static int[] indexConstants;

    /**
     * The builder flags rely on isNonZero(0) being false and isNonZero(1) being true.
     */
    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static void initIndexConstants() {
        indexConstants = new int[8];
        indexConstants[0] = 0;
        indexConstants[1] = 1;
        indexConstants[2] = 2;
        indexConstants[3] = 3;
        indexConstants[4] = 4;
        indexConstants[5] = 5;
        indexConstants[6] = 6;
        indexConstants[7] = 8;
    }

    static {
        // Order matters: initDecodedStrings and the decrypt methods index through indexConstants.
        initIndexConstants();
        initDecodedStrings();
    }

    private static String decryptAes(String encrypted, String secret) {
        try {
            // The key is the digest of the secret's UTF-8 bytes. The Base64 input is decoded to
            // bytes before doFinal, and the plain bytes are read back as UTF-8.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(indexConstants[2], secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the trace is printed and null is returned, so the table slot, and any
            // field read from it, becomes null.
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean isLess(int n, int limit) {
        return n < limit;
    }

    private static String xorDecode(String encoded, String key) {
        char c;
        // The Base64-decoded UTF-8 text is XORed char by char with the key char at the same
        // position modulo the key length. A 3-char key therefore repeats as k0, k1, k2, k0, and so
        // on.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = indexConstants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int i = indexConstants[0];
        while (isLess(i, length)) {
            c = chars[i];
            char keyChar = keyChars[keyIndex % keyChars.length];
            stringBuilder.append((char) (c ^ keyChar));
            ++keyIndex;
            ++i;
            if (!"  ".equals(" ")) continue;
            return null;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String encrypted, String secret) {
        try {
            // DES uses an 8-byte key, so the digest is cut to its first indexConstants[7] = 8
            // bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), indexConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(indexConstants[2], secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initDecodedStrings() {
        // Six slots: 0 and 1 are the field defaults, 2 and 3 the keys written by createDocument, 4
        // and 5 the keys read by readFromDocument.
        decodedStrings = new String[indexConstants[6]];
        decodedStrings[indexConstants[0]] = LanguageTitle.decryptAes("", "");
        decodedStrings[indexConstants[1]] = LanguageTitle.decryptDes("", "");
        decodedStrings[indexConstants[2]] = LanguageTitle.xorDecode("", "");
        decodedStrings[indexConstants[3]] = LanguageTitle.xorDecode("", "");
        decodedStrings[indexConstants[4]] = LanguageTitle.decryptDes("", "");
        decodedStrings[indexConstants[5]] = LanguageTitle.decryptDes("", "");
    }
}
