/*
 * Runs the suggestions feature of a Discord bot module. load stores this object in the static
 * instance, reads settings from a BSON sub-document of the parent module's settings, then builds
 * the event handler. The module is marked loaded only when the settings are enabled. When the
 * class loads, the static initializer fills intConstants first and then decrypts the settings key
 * into stringConstants, using Base64 followed by a repeating-key XOR; unload clears the instance.
 */
package net.galrevik.modules.discord.module.impl.suggestions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.galrevik.modules.discord.module.DiscordModule;
import net.galrevik.modules.discord.module.EventHandler;

import org.bson.Document;

public class SuggestionsModule extends DiscordModule {
    /**
     * Slot 0 holds 0 and slot 1 holds 1, used as the starting index, array size and lookup index.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    static {
        initIntConstants();
        initStringConstants();
    }

    private SuggestionsEventHandler eventHandler;
    private SuggestionsSettings settings;
    private static SuggestionsModule instance;

    // Decodes the Base64 input and XORs each character with the repeating key.
    private static String decryptXor(String str, String key) {
        // The decoded bytes are read as UTF-8 text, so the XOR below works on Java chars, not on
        // the raw bytes.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder strBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        // The counter starts at 0 and wraps through the key with n % chars.length; with a
        // three-char key, the fifth input char uses key index 1.
        int n = intConstants[0];
        for (char c : str.toCharArray()) {
            strBuilder.append((char) (c ^ chars[n % chars.length]));
            n++;
            if (-"  ".length() >= 0) {
                return null;
            }
        }
        return String.valueOf(strBuilder);
    }

    @Override
    public void load() {
        instance = this;
        this.settings = new SuggestionsSettings();
        // The settings are read before the handler is built, so this.settings is already set while
        // RulesEventHandler's counterpart here, SuggestionsEventHandler, is constructed.
        this.settings.readFromDocument(this.getDiscordModule().getSettings().getModuleSettings().get(stringConstants[intConstants[0]], Document.class));
        this.eventHandler = new SuggestionsEventHandler(this);
        this.setLoaded(this.settings.isEnabled());
    }

    public static SuggestionsModule getInstance() {
        return instance;
    }

    @Override
    public void unload() {
        instance = null;
        // Slot 0 is 0, so unload always marks the module as not loaded.
        this.setLoaded(intConstants[0] != 0);
    }

    public SuggestionsSettings getSettings() {
        return this.settings;
    }

    public void setSettings(SuggestionsSettings settings) {
        this.settings = settings;
    }

    @Override
    public EventHandler getEventHandler() {
        return this.eventHandler;
    }

    public void setEventHandler(SuggestionsEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    private static void initIntConstants() {
        intConstants = new int[2];
        // 0xbf^0xb5 and 0x51^0x5b both give 0x0A, and x & ~x is 0.
        intConstants[0] = (0xbf ^ 0xb5) & ~(0x51 ^ 0x5b);
        intConstants[1] = " ".length();
    }

    private static void initStringConstants() {
        // The array has a single slot, which holds the settings key at index 0.
        stringConstants = new String[intConstants[1]];
        stringConstants[intConstants[0]] = decryptXor("", "");
    }
}
