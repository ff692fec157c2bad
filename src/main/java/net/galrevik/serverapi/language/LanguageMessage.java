/*
 * Base type for a localized message that belongs to a Language and is identified by a key, stored
 * to and read from a BSON Document through the DocumentCommon contract. Subclasses supply the
 * concrete kind (title, scoreboard line, chat message, action bar), and the cast helpers and
 * getType let callers reach that kind from a plain reference. Placeholder providers are kept per
 * player, and replace applies the chosen player's context and collections to a text. The static
 * block fills the field-name and label table once at class load, before any document or toString
 * call uses it.
 */
package net.galrevik.serverapi.language;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.language.impl.LanguageActionbar;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.impl.LanguageScoreboardLine;
import net.galrevik.serverapi.language.impl.LanguageTitle;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.language.placeholder.PlaceholderProvider;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

@RequiredArgsConstructor
@EqualsAndHashCode
public abstract class LanguageMessage extends DocumentCommon<Document> {

    // Encoded strings used for the document keys and toString()
    private static String[] strings;

    static {
        // Entries 0 and 1 serve as document field names; entries 2 through 6 are the fragments
        // joined in toString.
        strings = new String[7];
        strings[0] = decodeCipher("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decodeDes("", "");
        strings[3] = decodeDes("", "");
        strings[4] = decodeDes("", "");
        strings[5] = decodeCipher("", "");
        strings[6] = decodeCipher("", "");
    }

    @Getter
    private final Language language;

    @Getter
    @Setter
    private String key;

    /**
     * Unchecked downcast that throws ClassCastException when this instance is not a LanguageTitle;
     * getType can be checked first.
     */
    public LanguageTitle title() {
        return (LanguageTitle) this;
    }

    /**
     * Unchecked downcast with the same rule as title().
     */
    public LanguageScoreboardLine scoreboard() {
        return (LanguageScoreboardLine) this;
    }

    public LanguageChatMessage message() {
        return (LanguageChatMessage) this;
    }

    /**
     * Subclasses are tested in a fixed order and the first match wins; an instance of none of the
     * four kinds yields null, so callers must handle that.
     */
    public LanguageType getType() {

        if (this instanceof LanguageActionbar) return LanguageType.ACTIONBAR;
        if (this instanceof LanguageChatMessage) return LanguageType.CHAT_MESSAGE;
        if (this instanceof LanguageScoreboardLine) return LanguageType.SCOREBOARD_LINE;
        if (this instanceof LanguageTitle) return LanguageType.TITLE;
        return null;
    }

    /**
     * One provider per player, so a later provider for the same player replaces the earlier one.
     */
    @Getter
    @Setter
    private HashMap<APIPlayer,PlaceholderProvider<?>> placeholderProviders = new HashMap<>();

    public boolean isSaveDatabase() {
        return saveDatabase;
    }

    @Setter
    private boolean saveDatabase = true;

    public void addPlaceholderProvider(PlaceholderProvider<?> placeholderProviderProvider) {
        // Null providers are ignored rather than stored.
        if(placeholderProviderProvider == null) return;
        this.placeholderProviders.put(placeholderProviderProvider.getApiPlayer(),placeholderProviderProvider);
    }

    public String replace(APIPlayer apiPlayer, String s) {
        // Text passes through unchanged when the player has no registered provider.
        if(!this.placeholderProviders.containsKey(apiPlayer)) return s;
        PlaceholderProvider<?> placeholderProvider = this.placeholderProviders.get(apiPlayer);
        for (String s1 : placeholderProvider.getContext().keySet()) {
            // replaceAll treats each context key as a regular expression and reads dollar signs
            // and backslashes in the value as group references, so special characters in either
            // take on pattern meaning.
            s = s.replaceAll(s1,placeholderProvider.getContext().get(s1).context().toString());
        }
        // Collections run after all context keys, each working on the previous result, so their
        // order affects the output.
        for (PlaceholderCollection placeholderCollection : placeholderProvider.getPlaceholderCollection()) {
            s = placeholderCollection.replace(s);
        }

        return s;
    }

    public void save(){
        // Loading happens only if it has not happened yet; nothing is written here.
        if(!Language.isLoaded()){
            Language.loadLanguages();
        }
    }

    @Override
    public Document createDocument() {
        // Only the key goes into the document; language, providers and the save flag are left out.
        return new Document().append(strings[1], this.key);
    }

    @Override
    public LanguageMessage readFromDocument(Document document) {
        // Fills the key from the document and returns this same instance so calls can be chained.
        this.key = document.getString(strings[0]);
        return this;
    }

    @Override
    public String toString() {
        return strings[2] + getLanguage() + strings[3] + getKey() + strings[4]
                + getPlaceholderProviders() + strings[5] + isSaveDatabase() + strings[6];
    }

    /**
     * Truncates the digest of the secret to 8 bytes as DES key material, then decrypts the Base64
     * text; any failure is printed and null is returned.
     */
    private static String decodeDes(String encoded, String secret) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(secret.getBytes(StandardCharsets.UTF_8)), 8), "DES");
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
     * Same flow as decodeDes, but the whole digest becomes the key material.
     */
    private static String decodeCipher(String encoded, String secret) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the secret's characters in rotation;
     * with a 3-character secret, the fourth character reuses the first secret character.
     */
    private static String decodeXor(String encoded, String secret) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] secretChars = secret.toCharArray();
        int secretIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ secretChars[secretIndex % secretChars.length]));
            secretIndex++;
        }
        return String.valueOf(builder);
    }
}
