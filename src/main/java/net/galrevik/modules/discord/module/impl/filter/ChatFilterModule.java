/*
 * Reads the chat filter's settings from a BSON sub-document of the Discord module's settings, and
 * counts as loaded only when those settings say it is enabled. load stores the object in a static
 * field that getInstance returns, and ChatFilterAction checks isLoaded on it. Until load first
 * runs, that field is null.
 */
package net.galrevik.modules.discord.module.impl.filter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;

import org.bson.Document;

public class ChatFilterModule extends DiscordModule {

    private static int[] intConstants;
    private static String[] strings;

    static {
        initIntConstants();
        initStrings();
    }
    private static ChatFilterModule instance;
    private ChatFilterSettings settings;

    private static void initIntConstants() {
        intConstants = new int[3];
        intConstants[0] = (0x67 ^ 0x59 ^ (0xC ^ 0x5A) & ~(0x18 ^ 0x4E)) & (0x23 ^ 0x51 ^ (0x6A ^ 0x26) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
    }

    private static void initStrings() {
        strings = new String[intConstants[1]];
        strings[intConstants[0]] = decryptBlowfish("", "");
    }

    public static ChatFilterModule getInstance() {
        return instance;
    }

    /**
     * Base64-decodes the input and decrypts it with Blowfish. The key is the digest of the key
     * string, and intConstants[2] is two, the value of Cipher.DECRYPT_MODE. Any exception is
     * printed and gives null.
     */
    private static String decryptBlowfish(final String input, final String key) {
        try {
            final MessageDigest sha = MessageDigest.getInstance("");
            final byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(intConstants[2], secretKeySpec);
            final byte[] decodedBytes = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            final byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void load() {
        // This is set before the settings are read, so getInstance returns this object even if
        // reading them throws.
        instance = this;
        this.settings = new ChatFilterSettings();
        this.settings.readFromDocument(getDiscordModule().getSettings().getModuleSettings().get(strings[intConstants[0]], Document.class));
        // When the settings are not enabled, ChatFilterAction.perform skips every check.
        this.setLoaded(this.settings.isEnabled());
    }

    @Override
    public EventHandler getEventHandler() {
        return null;
    }

    @Override
    public void unload() {
        this.setLoaded(intConstants[0] != 0);
    }
}
