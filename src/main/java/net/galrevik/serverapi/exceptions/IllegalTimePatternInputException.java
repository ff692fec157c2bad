/*
 * Checked exception whose single message is made when the class loads, by decrypting a Base64
 * string, so every instance shares that one text. The static block has to run initConstants before
 * initMessages. The message array size, its index, the key length and the cipher mode all come
 * from the constants array. If decryption throws, the stack trace is printed and the message
 * becomes null.
 */
package net.galrevik.serverapi.exceptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IllegalTimePatternInputException extends Exception {
    private static String[] messages;
    private static int[] constants;

    static {
        // Order matters: initMessages reads constants, which would still be null if it ran first.
        initConstants();
        initMessages();
    }

    public IllegalTimePatternInputException() {
        // Reads index 0 of the one-element messages array filled during class initialization.
        super(messages[constants[0]]);
    }

    private static void initConstants() {
        (constants = new int[4])[0] = 0;
        IllegalTimePatternInputException.constants[1] = 1;
        // DES key length in bytes
        IllegalTimePatternInputException.constants[2] = 8;
        // Cipher.DECRYPT_MODE
        IllegalTimePatternInputException.constants[3] = 2;
    }

    private static void initMessages() {
        (messages = new String[IllegalTimePatternInputException.constants[1]])[IllegalTimePatternInputException.constants[0]] = decrypt("odGkLu8J3/SIA+kGyX5Pquu77QQtART0DGIf5pmPSYA=", "vucRj");
    }

    // Decrypts a Base64 DES string; the DES key is derived from the MD5 hash of the given key
    private static String decrypt(String encrypted, String key) {
        try {
            // MD5 yields 16 bytes, and Arrays.copyOf keeps the first 8 of them as the DES key
            // bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8)), IllegalTimePatternInputException.constants[2]), "DES");
            // Naming only "DES" leaves the cipher mode and padding to the provider's default
            // transformation.
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(IllegalTimePatternInputException.constants[3], secretKeySpec);
            // Base64-decodes the input, decrypts it, then reads the plaintext bytes as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the trace goes to standard error and null is returned, which then
            // becomes the exception message.
            exception.printStackTrace();
            return null;
        }
    }
}
