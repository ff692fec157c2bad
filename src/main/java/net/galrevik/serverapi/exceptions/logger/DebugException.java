/*
 * Checked exception with a fixed message that is decrypted from a Base64 string when the class
 * loads. Every instance passes the same stored text to Exception. The static block fills the
 * constants array first because initMessages and decrypt read the array size, index, key length
 * and cipher mode from it. A failed decryption prints its stack trace and leaves the message null.
 */
package net.galrevik.serverapi.exceptions.logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DebugException extends Exception {
    private static String[] messages;
    private static int[] constants;

    static {
        // Must precede initMessages, since decrypt indexes constants and would hit a null array
        // otherwise.
        initConstants();
        initMessages();
    }

    public DebugException() {
        // Takes the first and only entry of messages, so no per-instance text is possible.
        super(DebugException.messages[DebugException.constants[0]]);
    }

    // Decrypts a Base64 DES string; the DES key is derived from the MD5 hash of the given key
    private static String decrypt(final String input, final String key) {
        try {
            // Hashes the key string with MD5 and truncates the 16-byte digest to the first 8 bytes
            // for the DES key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), DebugException.constants[2]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(DebugException.constants[3], secretKeySpec);
            // Decodes Base64 before decrypting, and interprets the resulting bytes as UTF-8 text.
            return new String(instance.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initMessages() {
        (messages = new String[DebugException.constants[1]])[DebugException.constants[0]] = decrypt("YH/29XyWu7mP7XdUE4mWRZXoahwzLjGv", "xvCrz");
    }

    private static void initConstants() {
        (constants = new int[4])[0] = 0;
        DebugException.constants[1] = 1;
        // DES key length in bytes
        DebugException.constants[2] = 8;
        // Cipher.DECRYPT_MODE
        DebugException.constants[3] = 2;
    }
}
