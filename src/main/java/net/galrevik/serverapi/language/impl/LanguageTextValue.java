/*
 * Keeps one text value for a language entry and writes it into or reads it from a BSON document,
 * with a nested builder that registers new entries. Static int and string tables are filled when
 * the class loads, and their strings give the document field names and the default texts. Builders
 * are cached per key. build() creates an entry in the default language only when its key is
 * absent, then saves it and broadcasts an ADD packet to every cached cloud service. Callers get a
 * LanguageKey back in every case.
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

public class LanguageTextValue extends LanguageMessage {

    private static String[] stringTable;
    /**
     * Holds one Builder per key, so repeated builder() calls with the same key return the same
     * instance and its settings carry over.
     */
    private static final HashMap<String, Builder> builders;
    private static int[] intTable;

    /**
     * Reads stringTable during instance setup, which works because the static initializer has
     * already filled the table before any constructor runs.
     */
    private String value = stringTable[intTable[0]];

    static {
        // intTable must be filled first, because the string decoders called by initStringTable
        // index into it.
        initIntTable();
        initStringTable();
        builders = new HashMap<>();
    }

    @Override
    public org.bson.Document createDocument() {
        // Writes value under the field name held in stringTable slot 2, added to whatever fields
        // the parent document already holds.
        return super.createDocument().append(stringTable[intTable[2]], this.value);
    }

    private static boolean isLessThan(int left, int right) {
        return left < right;
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        // The input is Base64-decoded into a UTF-8 string first, and the XOR below works on its
        // chars.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes( StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intTable[0];
        for (char c : encoded.toCharArray()){
            // The key repeats by index modulo its length, so with a three-char key the fourth char
            // is XORed with key char 0 again.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            if (null == null) continue;
            return null;
        }
        return String.valueOf(result);
    }

    private static String desDecryptWithDigest(String data, String key) {
        try {
            // Hashes the key, keeps the first intTable[4] (8) bytes as the DES key, and inits the
            // cipher with mode intTable[2], which is 2 (Cipher.DECRYPT_MODE).
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intTable[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any failure prints the trace and yields null, so the matching table slot is left
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public LanguageTextValue(Language language) {
        super(language);
    }

    private static String desDecryptDefault(String data, String key) {
        try {
            // Unlike desDecryptWithDigest, the whole digest is used as key material without
            // trimming it to a fixed length.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intTable[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Values: 0, 1, 2, 3, 8
    private static void initIntTable() {
        intTable = new int[5];
        LanguageTextValue.intTable[0] = (0x55 ^ 5) & ~(0xe7 ^ 0xb7);
        LanguageTextValue.intTable[1] = " ".length();
        LanguageTextValue.intTable[2] = "  ".length();
        LanguageTextValue.intTable[3] = "   ".length();
        LanguageTextValue.intTable[4] = 77 + 14 - 19 + 81 ^ 67 + 85 - 80 + 73;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private static void initStringTable() {
        // intTable[3] is 3, giving slots 0 to 2, one per decoder call below.
        stringTable = new String[intTable[3]];
        LanguageTextValue.stringTable[LanguageTextValue.intTable[0]] = LanguageTextValue.xorDecode("", "");
        LanguageTextValue.stringTable[LanguageTextValue.intTable[1]] = LanguageTextValue.desDecryptWithDigest("", "");
        LanguageTextValue.stringTable[LanguageTextValue.intTable[2]] = LanguageTextValue.desDecryptDefault("", "");
    }

    public static Builder builder(String key) {
        // Loads the languages on first use, so build() later finds the default language and its
        // caches ready.
        if (!Language.isLoaded()) {
            Language.loadLanguages();
        }
        if (builders.containsKey(key)) {
            return builders.get(key);
        }
        Builder builder = new Builder(key);
        LanguageTextValue.builders.put(key, builder);
        return builder;
    }

    @Override
    public LanguageMessage readFromDocument(org.bson.Document document) {
        // Document.getString returns null when the field is absent, so value becomes null in that
        // case.
        this.value = document.getString(stringTable[intTable[1]]);
        return super.readFromDocument(document);
    }

    public String getValue() {
        return this.value;
    }

    public static class Builder extends LanguageBuilder<LanguageTextValue> {

        /**
         * Starts false because builderIntTable[0] is 0, so new builders omit the prefix unless
         * withPrefix() is called.
         */
        private boolean withPrefix = Builder.builderIntTable[0] != 0;
        private static int[] builderIntTable;
        private String defaultActionbar = Builder.builderStringTable[Builder.builderIntTable[0]];
        private static String[] builderStringTable;

        static {
            initBuilderIntTable();
            initBuilderStringTable();
        }

        public Builder withPrefix() {
            // builderIntTable[1] is 1, so this sets the flag to true.
            this.withPrefix = Builder.builderIntTable[1] != 0;
            return this;
        }

        public Builder(String key) {
            // Every builder made here registers its entry as an ACTIONBAR type.
            super(key, LanguageType.ACTIONBAR);
        }

        public Builder withoutPrefix() {
            this.withPrefix = Builder.builderIntTable[0] != 0;
            return this;
        }

        public Builder setDefaultActionbar(PlayerText lang) {
            // Stores only the string returned by result(), so later changes to the PlayerText do
            // not reach the builder.
            this.defaultActionbar = lang.result();
            return this;
        }

        // Values: 0, 1, 2, 3, 8
        private static void initBuilderIntTable() {
            builderIntTable = new int[5];
            Builder.builderIntTable[0] = (0x77 ^ 0x22) & ~(0x43 ^ 0x16);
            Builder.builderIntTable[1] = " ".length();
            Builder.builderIntTable[2] = "  ".length();
            Builder.builderIntTable[3] = "   ".length();
            Builder.builderIntTable[4] = 0x59 ^ 0x51;
        }

        @Override
        public LanguageKey<LanguageTextValue> build() {
            // Creates the entry only when the default language lacks the key, so an existing
            // stored value is never overwritten by new defaults.
            if (!this.getDefault().getCachedTextValues().containsKey(this.getKey())) {
                LanguageTextValue languageTextValue = new LanguageTextValue(this.getDefault());
                languageTextValue.setKey(this.getKey());
                StringBuilder stringBuilder = new StringBuilder();
                String str;
                // The flag picks the leading text: slot 1 of the builder string table with a
                // prefix, slot 2 without.
                if (this.withPrefix){
                    str = Builder.builderStringTable[Builder.builderIntTable[1]];
                    if (-(0x3a ^ 0x3e) > 0) {
                        return null;
                    }
                }else{
                    str = Builder.builderStringTable[Builder.builderIntTable[2]];
                }
                // StringBuilder appends a null defaultActionbar as the four letters "null", so the
                // stored value then ends in that text.
                languageTextValue.setValue(String.valueOf(stringBuilder.append(str).append(defaultActionbar)));
                // Both the object cache and the document cache are updated before save(), so what
                // is saved matches what this process holds.
                this.getDefault().getCachedTextValues().put(this.getKey(), languageTextValue);
                this.getDefault().getCachedLanguageTextValues().put(this.getKey(), languageTextValue.createDocument());
                this.getDefault().save();
                LanguageUpdateChannelPacket packet = new LanguageUpdateChannelPacket();
                packet.setAction(LanguageUpdateChannelPacket.Action.ADD);
                packet.setKey(this.getKey());
                packet.setData(languageTextValue.createDocument());
                packet.setType(LanguageMessageType.TEXT_VALUE);
                packet.setLanguageId(this.getDefault().getId());
                // The packet goes to all services in the cloud cache, which lets other servers add
                // the same entry without reloading.
                Core.getCore().getChannelPacketHandler().sendPacket(packet, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
            }
            // A fresh LanguageKey is returned even when the entry already existed, carrying this
            // builder's placeholder provider.
            return new LanguageKey<LanguageTextValue>(this.getKey(), this.getPlaceholderProvider());
        }

        private static String desDecryptBuilder(String data, String key) {
            try {
                // Mirrors desDecryptWithDigest, but it takes the 8-byte length and the decrypt
                // mode from builderIntTable.
                SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), Builder.builderIntTable[4]), "DES");
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Builder.builderIntTable[2], secretKey);
                return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public Builder setDefaultActionbar(String defaultActionbar) {
            this.defaultActionbar = defaultActionbar;
            return this;
        }

        private static void initBuilderStringTable() {
            // builderIntTable[3] is 3, giving slots 0 to 2. Slot 0 holds the default actionbar,
            // and slots 1 and 2 hold the leading texts picked in build().
            builderStringTable = new String[Builder.builderIntTable[3]];
            Builder.builderStringTable[Builder.builderIntTable[0]] = Builder.desDecryptBuilder("", "");
            Builder.builderStringTable[Builder.builderIntTable[1]] = Builder.desDecryptBuilder("", "");
            Builder.builderStringTable[Builder.builderIntTable[2]] = Builder.desDecryptBuilder("", "");
        }
    }

}
