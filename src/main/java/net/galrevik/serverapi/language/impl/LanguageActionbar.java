/*
 * Defines an action-bar language message holding one text string, stored in and read from a BSON
 * document. builder(key) loads languages on first use and hands out one shared Builder per key.
 * Builder.build() adds a message to the default language only when its key is not yet cached,
 * saves that language, and broadcasts an ADD packet to every cached cloud service. The string
 * constants are produced at class load by the private decoding helpers at the bottom.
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
public class LanguageActionbar extends LanguageMessage {

    // Decoded once when the class is loaded
    private static final String INITIAL_ACTIONBAR = decryptDes("", "");
    /**
     * readFromDocument looks up this field name, while createDocument writes under
     * DOCUMENT_WRITE_KEY. A written document only reads back its text when both decode to the same
     * string.
     */
    private static final String DOCUMENT_READ_KEY = decryptDes("", "");
    private static final String DOCUMENT_WRITE_KEY = xorDecode("", "");

    /**
     * Holds one Builder per key for the life of the class, so a prefix or default set on it stays
     * in effect for every later builder(key) call.
     */
    private static final HashMap<String, Builder> builders = new HashMap<>();

    /**
     * Starts as INITIAL_ACTIONBAR and is replaced by readFromDocument or by Builder.build().
     */
    private String actionbar;

    public LanguageActionbar(Language language) {
        super(language);
        this.actionbar = INITIAL_ACTIONBAR;
    }

    @Override
    public Document createDocument() {
        // The base document's fields come first, then the actionbar entry is appended.
        return super.createDocument()
                .append(DOCUMENT_WRITE_KEY, this.actionbar);
    }

    @Override
    public LanguageMessage readFromDocument(Document document) {
        // Document.getString returns null when the key is absent, so a document without this field
        // leaves the actionbar null.
        this.actionbar = document.getString(DOCUMENT_READ_KEY);
        return super.readFromDocument(document);
    }

    public static Builder builder(String key) {

        // Languages are loaded before any builder is handed out.
        if (!Language.isLoaded()) Language.loadLanguages();
        // A repeated key returns the stored instance. For example, after
        // builder("x").withPrefix(), a later builder("x") is already set to use the prefix.
        if (builders.containsKey(key)) return builders.get(key);
        Builder builder = new Builder(key);
        builders.put(key, builder);
        return builder;

    }

    public static class Builder extends LanguageBuilder<LanguageActionbar> {

        // Decoded once when the builder class is loaded
        private static final String DEFAULT_ACTIONBAR = xorDecode("", "");
        private static final String WITH_PREFIX_TEXT = decryptDesBlankKey("", "");
        private static final String WITHOUT_PREFIX_TEXT = decryptDes("", "");

        /**
         * The last of withPrefix() or withoutPrefix() called before build() decides which leading
         * text is used.
         */
        private boolean withPrefix = false;
        private String defaultActionbar = DEFAULT_ACTIONBAR;

        public Builder(String key) {
            super(key, LanguageType.ACTIONBAR);
        }

        public Builder withoutPrefix() {
            this.withPrefix = false;
            return this;
        }

        public Builder withPrefix() {
            this.withPrefix = true;
            return this;
        }

        public Builder setDefaultActionbar(String actionbar) {
            this.defaultActionbar = actionbar;
            return this;
        }

        public Builder setDefaultActionbar(PlayerText actionbar) {
            // Only the string returned by result() is kept.
            this.defaultActionbar = actionbar.result();
            return this;
        }

        @Override
        public LanguageKey<LanguageActionbar> build() {

            // Existing entries are never overwritten by the default. For a key already cached,
            // build() just returns the key.
            if (!this.getDefault().getCachedActionbars().containsKey(this.getKey())) {

                LanguageActionbar languageMessage = new LanguageActionbar(this.getDefault());
                languageMessage.setKey(this.getKey());
                // The stored text is the chosen leading text followed by the default. With
                // withPrefix() this is WITH_PREFIX_TEXT plus defaultActionbar.
                languageMessage.setActionbar(new StringBuilder()
                        .append((this.withPrefix ? WITH_PREFIX_TEXT : WITHOUT_PREFIX_TEXT))
                        .append(this.defaultActionbar)
                        .toString());

                // The object and its document are both cached before save(), so the saved language
                // includes the new entry.
                this.getDefault().getCachedActionbars().put(this.getKey(), languageMessage);
                this.getDefault().getCachedLanguageActionbars().put(this.getKey(), languageMessage.createDocument());
                this.getDefault().save();

                LanguageUpdateChannelPacket packet = new LanguageUpdateChannelPacket();
                packet.setAction(LanguageUpdateChannelPacket.Action.ADD);
                packet.setKey(this.getKey());
                packet.setType(LanguageMessageType.ACTIONBAR);
                packet.setData(languageMessage.createDocument());
                packet.setLanguageId(this.getDefault().getId());
                // Other services receive the key, its document and the default language id, so
                // they can add the same entry.
                Core.getCore().getChannelPacketHandler().sendPacket(packet, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());

            }

            // The key is returned whether or not a new entry was added.
            return new LanguageKey<>(this.getKey(), this.getPlaceholderProvider());

        }
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String c, String m) {
        c = new String(Base64.getDecoder().decode(c.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder d = new StringBuilder();
        char[] mc = m.toCharArray();
        int mci = 0;
        for(char cc : c.toCharArray()) {
            // The key index wraps by modulo. With a three-character key, the fourth input
            // character is XORed with the first key character again.
            d.append((char) (cc ^ mc[mci % mc.length]));
            mci++;
        }
        return String.valueOf(d);
    }

    private static String decryptDes(String e, String k) {
        try {
            // The key is the digest of k cut to its first 8 bytes, the key length DES takes.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] ds = cipher.doFinal(Base64.getDecoder().decode(e.getBytes(StandardCharsets.UTF_8)));
            return new String(ds, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptDesBlankKey(String e, String k) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no 8-byte cut.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(k.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] ds = cipher.doFinal(Base64.getDecoder().decode(e.getBytes(StandardCharsets.UTF_8)));
            return new String(ds, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
