/*
 * Runs the rules feature of a Discord bot module. load stores this object in the static instance,
 * creates the event handler and settings, then reads the settings from a BSON sub-document of the
 * parent module's module settings. The module counts as loaded only when those settings are
 * enabled. The settings key comes from stringConstants, which the static initializer fills by
 * decrypting when the class loads; unload clears the static instance.
 */
package net.galrevik.modules.discord.module.impl.rules;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;

import org.bson.Document;

public class RulesModule extends DiscordModule {

    /**
     * Computed once when the class loads: slot 0 holds 0, slot 1 holds 1 and slot 2 holds 2,
     * serving as array sizes, indices and the cipher mode.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        // Must run first, because initStringConstants sizes and indexes its array from
        // intConstants and decryptBlowfish reads the cipher mode from it.
        initIntConstants();
        initStringConstants();
    }

    private RulesEventHandler eventHandler;
    private RulesSettings settings;
    private static RulesModule instance;

    // Decodes the Base64 input and decrypts it with a Blowfish key derived from the digest of secretKey.
    private static String decryptBlowfish(String enKey, String secretKey) {
        try {
            // The raw digest bytes become the Blowfish key, so the key length equals the digest's
            // output length.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Slot 2 is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(enKey.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public void load() {
        instance = this;
        this.eventHandler = new RulesEventHandler(this);
        this.settings = new RulesSettings();
        // The settings key is read from slot 0 of stringConstants.
        this.settings.readFromDocument(this.getDiscordModule().getSettings().getModuleSettings().get(stringConstants[intConstants[0]], Document.class));
        // The loaded flag follows the enabled setting, so a disabled module stays unloaded after
        // load.
        this.setLoaded(this.settings.isEnabled());
    }

    @Override
    public void unload() {
        instance = null;
        // Slot 0 is 0, so this always passes false.
        this.setLoaded(intConstants[0] != 0);
    }

    public static RulesModule getInstance() {
        return instance;
    }

    public void setSettings(RulesSettings settings) {
        this.settings = settings;
    }

    public RulesSettings getSettings() {
        return settings;
    }

    @Override
    public EventHandler getEventHandler() {
        return this.eventHandler;
    }

    public void setEventHandler(RulesEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    private static void initIntConstants() {
        intConstants = new int[3];
        // 0x87^0xBB^0x29 gives 0x15, and XOR with -1 flips every bit, which clears bit 0, so AND
        // with 1 yields 0.
        intConstants[0] = " ".length() & (0x87 ^ 0xBB ^ (0x8E ^ 0xA7) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
    }

    private static void initStringConstants() {
        stringConstants = new String[intConstants[1]];
        stringConstants[intConstants[0]] = decryptBlowfish("", "");
    }
}
