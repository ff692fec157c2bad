/*
 * A bug-report module kept as a static singleton once it is loaded. load() reads its settings from
 * a sub-document of the shared module settings, looked up under a name from decryptDes, then
 * builds a fresh event handler. The module counts as loaded only when those settings say it is
 * enabled. unload() clears only the loaded flag.
 */
package net.galrevik.modules.discord.module.impl.bugreport;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;

import org.bson.Document;

public class BugReportModule extends DiscordModule {

    /**
     * Null until load() first runs, and left in place after unload().
     */
    private static BugReportModule instance;
    private BugReportEventHandler eventHandler;
    private BugReportSettings settings;

    public static BugReportModule getInstance() {
        return instance;
    }

    public BugReportSettings getSettings() {
        return settings;
    }

    public void setSettings(BugReportSettings settings) {
        this.settings = settings;
    }

    public void setEventHandler(BugReportEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    public void load() {
        instance = this;

        settings = new BugReportSettings();
        // Document.get with a class casts the stored value, so a sub-document of another type
        // throws ClassCastException here.
        settings.readFromDocument(getDiscordModule().getSettings().getModuleSettings().get(decryptDes("", ""), Document.class));
        // Every load() replaces the handler, dropping one passed in earlier through
        // setEventHandler.
        this.eventHandler = new BugReportEventHandler(this);

        // The module may stay unloaded while still holding the instance, settings and handler set
        // above.
        this.setLoaded(settings.isEnabled());
    }

    @Override
    public void unload() {
        this.setLoaded(false);
    }

    @Override
    public EventHandler getEventHandler() {
        return this.eventHandler;
    }

    // Decrypts a Base64 string with DES, keyed by the first 8 bytes of the hashed password; null on failure.
    private static String decryptDes(String encrypted, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf cuts the digest down to its first 8 bytes.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // A bare "DES" lets the provider pick the default mode and padding, which in the
            // standard JDK provider is ECB with PKCS5 padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
