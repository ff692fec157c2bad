/*
 * Cloud module that creates a CloudCore, initializes the chat and report modules, and prints a
 * startup message to the launcher console. On disable it marks the core disabled and shuts it down
 * if one exists, then prints a second message. Both messages come from the static strings table:
 * entry 0 from decryptCipher, entry 1 from decodeXor. The static initializer fills constants
 * before strings, because the array size and indices come from constants. isReloadable reports
 * false because constants[0] is 0.
 */
package net.galrevik.bootstrap;

import eu.thesimplecloud.api.external.ICloudModule;
import eu.thesimplecloud.launcher.startup.Launcher;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.chat.CloudChatModule;
import net.galrevik.modules.report.CloudReportModule;
import net.galrevik.serverapi.CloudCore;

public class CloudBootstrap implements ICloudModule {
    private static int[] constants;
    private static String[] strings;
    private CloudCore core;

    public void onEnable() {
        // The core is built before the chat and report modules are initialized.
        this.core = new CloudCore(this);
        CloudChatModule.init();
        CloudReportModule.init();
        // Startup message from strings[0].
        Launcher.getInstance().getConsoleManager().getConsoleSender().sendMessage(CloudBootstrap.strings[CloudBootstrap.constants[0]]);
    }

    public void onDisable() {
        // Guards the case where onEnable never ran or the CloudCore constructor threw.
        if (core != null) {
            core.setEnabled(CloudBootstrap.constants[0] != 0);
            core.shutdown();
        }
        // Printed even when no core existed.
        Launcher.getInstance().getConsoleManager().getConsoleSender().sendMessage(CloudBootstrap.strings[CloudBootstrap.constants[1]]);
    }

    public boolean isReloadable() {
        return CloudBootstrap.constants[0] != 0;
    }

    /**
     * Entry 2 serves both as the strings array size and as Cipher.DECRYPT_MODE in decryptCipher.
     */
    private static void initConstants() {
        (CloudBootstrap.constants = new int[3])[0] = 0;
        CloudBootstrap.constants[1] = " ".length();
        CloudBootstrap.constants[2] = "  ".length();
    }

    /**
     * Base64-decodes the input and decrypts it, keyed by the full digest of the key's UTF-8 bytes.
     * It prints any exception and returns null, which would then be what onEnable prints.
     */
    private static String decryptCipher(String input, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(CloudBootstrap.constants[2], secretKey);
            input = new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return input;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes the encrypted string table
    private static void initStrings() {
        (CloudBootstrap.strings = new String[CloudBootstrap.constants[2]])[CloudBootstrap.constants[0]] = decryptCipher("", "");
        CloudBootstrap.strings[CloudBootstrap.constants[1]] = decodeXor("", "");
    }

    static {
        // The order matters: initStrings indexes with constants.
        initConstants();
        initStrings();
    }

    /**
     * Each char is XORed with the key char at its index modulo the key length, after a Base64
     * decode to UTF-8. Empty input gives an empty string.
     */
    private static String decodeXor(String input, final String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = CloudBootstrap.constants[0];
        final char[] inputChars = input.toCharArray();
        final int length = inputChars.length;
        int i = CloudBootstrap.constants[0];
        while (i < length) {
            final char inputChar = inputChars[i];
            builder.append((char) (inputChar ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(builder);
    }
}
