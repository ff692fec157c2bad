/*
 * BungeeCord plugin entry point: it loads the support library, then creates and enables a
 * BungeeCore. If loading fails, it logs strings[0] and returns without creating the core. On
 * disable it marks the core disabled and shuts it down. The static initializer builds constants
 * first and then the one-entry strings table, whose size and index come from constants.
 */
package net.galrevik.bootstrap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Plugin;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.LibraryLoader;
import net.galrevik.serverapi.utils.common.logger.Logger;

public class BungeeBootstrap extends Plugin {
    private Core core;
    private static String[] strings;
    private static int[] constants;

    @Override
    public void onEnable() {
        try {
            new LibraryLoader().loadLib();
        } catch (Exception e) {
            // The error text is the only entry in the strings table.
            Logger.error(BungeeBootstrap.strings[BungeeBootstrap.constants[0]]);
            e.printStackTrace();
            return;
        }
        this.core = new BungeeCore(this);
        // constants[1] is 1, so this enables the core.
        this.core.setEnabled(BungeeBootstrap.constants[1] != 0);
    }

    @Override
    public void onDisable() {
        this.core.setEnabled(BungeeBootstrap.constants[0] != 0);
        this.core.shutdown();
    }

    // Decodes the encrypted string table
    private static void initStrings() {
        (BungeeBootstrap.strings = new String[BungeeBootstrap.constants[1]])[BungeeBootstrap.constants[0]] = decryptBlowfish("", "JDufe");
    }

    /**
     * Holds 0, 1 and 2. Entry 1 doubles as the strings array size and the true flag, and entry 2
     * is Cipher.DECRYPT_MODE.
     */
    private static void initConstants() {
        (BungeeBootstrap.constants = new int[3])[0] = 0;
        BungeeBootstrap.constants[1] = " ".length();
        BungeeBootstrap.constants[2] = "  ".length();
    }

    /**
     * Base64-decodes the input and decrypts it with Blowfish, keyed by the full digest of the
     * key's UTF-8 bytes. It prints any exception and returns null.
     */
    private static String decryptBlowfish(String input, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(BungeeBootstrap.constants[2], secretKey);
            input = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Constants first, since initStrings reads the array size and index from them.
        initConstants();
        initStrings();
    }
}
