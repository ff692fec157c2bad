/*
 * Gathers placeholder bindings for one language message, then hands control back to the builder
 * that created it. Callers chain placeholder calls that store contexts under wrapped keys or
 * append collections, then call finish with a player, which records that player and returns the
 * original builder. The delimiters used for wrapping come from a static array filled once at class
 * initialization by two string-decoding helpers.
 */
package net.galrevik.serverapi.language.placeholder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.language.LanguageBuilder;
import net.galrevik.serverapi.language.LanguageMessage;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class PlaceholderProvider<T extends LanguageMessage> {


    public final LanguageBuilder<T> languageBuilder;
    /**
     * Stays null until finish is called.
     */
    public APIPlayer apiPlayer;
    /**
     * Keys are always wrapped, so a name given with or without delimiters maps to the same entry,
     * and a repeated name replaces the earlier context.
     */
    public final HashMap<String, PlaceholderContext<?>> context;
    /**
     * Kept in insertion order; adding the same collection twice keeps both entries.
     */
    public final List<PlaceholderCollection> placeholderCollection;

    public PlaceholderProvider(LanguageBuilder<T> languageBuilder){
        this.languageBuilder = languageBuilder;
        this.context = new HashMap<>();
        this.placeholderCollection = new ArrayList<>();
    }

    /**
     * Wraps only when the text neither starts with the first delimiter nor ends with the second,
     * so text carrying just one of them is returned unchanged.
     */
    public static String wrap(String placeholder){
        if(!placeholder.startsWith(strings[0]) && !placeholder.endsWith(strings[1])){
            placeholder = strings[2] + placeholder + strings[3];
        }
        return placeholder;
    }

    public PlaceholderProvider<T> placeholder(String placeholder, PlaceholderContext<?> context){
        this.context.put(wrap(placeholder), context);
        return this;
    }

    public PlaceholderProvider<T> placeholder(PlaceholderCollection placeholderCollection){
        this.placeholderCollection.add(placeholderCollection);
        return this;
    }

    /**
     * Returns the same builder passed to the constructor, so chaining continues on it.
     */
    public LanguageBuilder<T> finish(APIPlayer player){
        this.apiPlayer = player;
        return this.languageBuilder;
    }

    public LanguageBuilder<T> getLanguageBuilder() {
        return this.languageBuilder;
    }

    public APIPlayer getApiPlayer() {
        return this.apiPlayer;
    }

    public HashMap<String, PlaceholderContext<?>> getContext() {
        return this.context;
    }

    public List<PlaceholderCollection> getPlaceholderCollection() {
        return this.placeholderCollection;
    }

    /**
     * Any failure is printed and yields null rather than an exception.
     */
    private static String decryptDes(String encryptedString, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(password.getBytes(StandardCharsets.UTF_8));
            // Truncates the digest to 8 bytes, the key length DES requires.
            key = Arrays.copyOf(key, 8);
            final SecretKey secretKey = new SecretKeySpec(key, "DES");

            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char c : str.toCharArray()) {
            // The key repeats cyclically, so with a 3-character key the fourth character is XORed
            // with key character 0.
            sb.append((char) (c ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(sb);
    }

    // Encrypted string constants, decrypted once when the class is loaded
    private static String[] strings;

    /**
     * Slots 0 and 1 are the delimiters wrap checks for; slots 2 and 3 are the prefix and suffix it
     * adds.
     */
    private static void initStrings() {
        strings = new String[4];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decodeXor("", "");
        strings[3] = decodeXor("", "");
    }

    static {
        // Runs at class initialization, so the array is filled before any call to wrap.
        initStrings();
    }
}
