/*
 * Defines a chat-message entry for a language and a per-key builder that registers a default text
 * once. Both classes fill private string and int tables in static initializers and take field
 * names, defaults and indices from them. A builder from builder(key) collects a default text and a
 * prefix choice; build() stores a new message in the default language, saves it and broadcasts an
 * ADD packet to cached cloud services. Messages move to and from BSON through createDocument and
 * readFromDocument, which chain to the superclass.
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

import lombok.Getter;
import lombok.Setter;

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

@Getter
@Setter
public class LanguageChatMessage extends LanguageMessage {

    /**
     * Holds one Builder per key, so repeated builder calls with the same key share a single
     * instance and its settings.
     */
    private static final HashMap<String, Builder> builders;
    static {
        // initIntConstants must run first, because initStringTable sizes the table and picks every
        // index from intConstants.
        initIntConstants();
        initStringTable();
        builders = new HashMap<>();
    }

    private String chatMessage;
    public LanguageChatMessage(Language language) {
        super(language);
        // Starts the text from the first table entry, so a message has a value before
        // readFromDocument or a setter runs.
        this.chatMessage = stringTable[intConstants[0]];
    }

    @Override
    public Document createDocument() {
        // Adds the text to the superclass document under a key taken from the string table.
        return super.createDocument()
                .append(stringTable[intConstants[2]], this.chatMessage);
    }

    @Override
    public LanguageMessage readFromDocument(Document document) {
        // Reads the text before delegating, and returns whatever the superclass returns.
        this.chatMessage = document.getString(stringTable[intConstants[1]]);
        return super.readFromDocument(document);
    }

    public static Builder builder(String key) {
        // Loads languages on first use, so build() can later reach getDefault() and its caches.
        if (!Language.isLoaded()) Language.loadLanguages();
        // Returns the cached builder for a known key instead of a fresh one, so earlier setter
        // calls on it carry over.
        if (builders.containsKey(key)) return builders.get(key);
        Builder builder = new Builder(key);
        builders.put(key, builder);
        return builder;
    }

    /**
     * Has its own private tables, separate from the outer class's, filled when this class is first
     * initialized.
     */
    public static class Builder extends LanguageBuilder<LanguageChatMessage> {

        private String defaultChatMessage;
        private boolean withPrefix;
        private static String[] stringTable;
        private static int[] intConstants;

        static {
            initIntConstants();
            initStringTable();
        }

        public Builder(String key) {
            super(key, LanguageType.CHAT_MESSAGE);
            // The flag starts from the same comparison that withoutPrefix uses.
            this.withPrefix = intConstants[0] != 0;
            this.defaultChatMessage = stringTable[intConstants[0]];
        }

        public Builder setDefaultChatMessage(String defaultChatMessage) {
            this.defaultChatMessage = defaultChatMessage;
            return this;
        }

        public Builder setDefaultChatMessage(PlayerText text) {
            // Stores the rendered result of the text at this moment, not the PlayerText itself.
            this.defaultChatMessage = text.result();
            return this;
        }

        public Builder withPrefix(){
            // Sets the flag from a different table entry than withoutPrefix, which is the only
            // difference between the two.
            this.withPrefix = intConstants[1] != 0;
            return this;
        }

        public Builder withoutPrefix(){
            this.withPrefix = intConstants[0] != 0;
            return this;
        }

        @Override
        public LanguageKey<LanguageChatMessage> build() {
            // If the default language already caches this key, returns a key without touching the
            // stored text, saving or broadcasting.
            if(getDefault().getCachedChatMessages().containsKey(getKey())) return new LanguageKey<>(getKey(), getPlaceholderProvider());

            LanguageChatMessage languageChatMessage = new LanguageChatMessage(getDefault());
            languageChatMessage.setKey(getKey());
            // Prepends one of two table strings depending on withPrefix; string concatenation
            // turns a null default into the text null.
            languageChatMessage.setChatMessage((withPrefix ? stringTable[intConstants[1]] : stringTable[intConstants[2]]) + defaultChatMessage);
            // Fills the object cache and the document cache before save() runs.
            getDefault().getCachedChatMessages().put(getKey(), languageChatMessage);
            getDefault().getCachedLanguageChatMessages().put(getKey(), languageChatMessage.createDocument());
            getDefault().save();

            // Tells other services about the new entry, with its data, type and the default
            // language's id.
            LanguageUpdateChannelPacket languageUpdateChannelPacket = new LanguageUpdateChannelPacket();
            languageUpdateChannelPacket.setAction(LanguageUpdateChannelPacket.Action.ADD);
            languageUpdateChannelPacket.setKey(getKey());
            languageUpdateChannelPacket.setData(languageChatMessage.createDocument());
            languageUpdateChannelPacket.setType(LanguageMessageType.CHAT_MESSAGE);
            languageUpdateChannelPacket.setLanguageId(getDefault().getId());
            // Sends the packet to every service that getAllCachedObjects returns.
            Core.getCore().getChannelPacketHandler().sendPacket(languageUpdateChannelPacket, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());

            // Returns a key built from the same key and placeholder provider as the early-exit
            // path.
            return new LanguageKey<>(getKey(), getPlaceholderProvider());
        }

        // Decrypts a Base64 string with a key derived from the digest of the second argument
        private static String decryptDigestKey(String string, String string2) {
            try {
                // Uses the digest of the second argument directly as key bytes.
                final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
                final Cipher instance = Cipher.getInstance("");
                instance.init(intConstants[2], secretKeySpec);
                return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            }
            catch (Exception ex) {
                // Prints the error and returns null, so a table entry can end up null instead of
                // stopping class initialization.
                ex.printStackTrace();
                return null;
            }
        }

        private static void initStringTable() {
            // The table length and each index come from intConstants, which the static block sets
            // first.
            stringTable = new String[intConstants[3]];
            stringTable[intConstants[0]] = decryptDigestKey("", "");
            stringTable[intConstants[1]] = decryptDigestKey("", "");
            stringTable[intConstants[2]] = decryptDes("", "");
        }

        private static String decryptDes(String string, String string2) {
            try {
                // Arrays.copyOf cuts or zero-pads the digest to the length in intConstants[4]
                // before it is used as the key.
                final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[4]), "DES");
                final Cipher instance = Cipher.getInstance("DES");
                instance.init(intConstants[2], secretKeySpec);
                return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        private static void initIntConstants() {
            intConstants = new int[5];
            intConstants[0] = (120 + 83 - 149 + 130 ^ 156 + 93 - 236 + 165) & (74 + 104 - 72 + 59 ^ 63 + 78 - 8 + 30 ^ (25 ^ 5) ^ -" ".length());
            intConstants[1] = " ".length();
            intConstants[2] = "  ".length();
            intConstants[3] = "   ".length();
            intConstants[4] = 0xc ^ 4;
        }
    }

    /**
     * These fields have no initializers, so the values written by the static block above stay in
     * place even though they are declared after it.
     */
    private static String[] stringTable;
    private static int[] intConstants;

    private static void initIntConstants() {
        intConstants = new int[5];
        // Only the first entry comes from a compound expression; the next three are string
        // lengths.
        intConstants[0] = (0xbf ^ 0xa0 ^ (0x49 ^ 0xb)) & (0x4e ^ 0x35 ^ (0xb3 ^ 0x95) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0xe4 ^ 0xae ^ (0x26 ^ 0x64);
    }

    /**
     * Same steps as the builder's decryptDes, but it reads the outer class's intConstants.
     */
    private static String decryptDes(String string, String string2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[4]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the first argument and XORs it with the repeated characters of the second
    private static String xorDecode(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = string2.toCharArray();
        // The key index starts at intConstants[0] and wraps by modulo over the key length.
        int n = intConstants[0];
        final char[] charArray2 = string.toCharArray();
        for (int length = charArray2.length, i = intConstants[0]; i < length; ++i, ++n) {
            final char c = charArray2[i];
            // Each character of the decoded text is XORed with the key character at the same
            // position, with the key repeated as needed.
            final char c2 = charArray[n % charArray.length];
            sb.append((char)(c ^ c2));
        }
        return String.valueOf(sb);
    }
    
    private static void initStringTable() {
        stringTable = new String[intConstants[3]];
        // The three entries are the initial text, the prefix string and the document field name
        // used above.
        stringTable[intConstants[0]] = decryptDes("", "");
        stringTable[intConstants[1]] = xorDecode("", "");
        stringTable[intConstants[2]] = xorDecode("", "");
    }
}
