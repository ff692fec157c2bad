/*
 * Keeps an insertion-ordered list of ProxiedHandler objects that callers register, unregister or
 * clear, and runs a task against each of them. Exceptions are caught per handler, so one failing
 * handler does not stop the rest. A static initializer first fills an int table and then fills a
 * string table from it. The error text printed for a failing handler comes from that string table.
 */
package net.galrevik.serverapi.handler.listeners.proxied;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.utils.common.Runnabled;

public class ListenerProvider {

    /**
     * An ArrayList keeps insertion order and allows duplicates. The field is public and final, so
     * callers can change the list directly without going through register or unregister.
     */
    public final Collection<ProxiedHandler> handlers = new ArrayList<>();

    public void register(ProxiedHandler handler) {
        // There is no duplicate check, so a handler registered twice is visited twice on every
        // pass.
        this.getHandlers().add(handler);
    }

    public void unregister(ProxiedHandler handler) {
        if (!this.getHandlers().contains(handler)) return;
        // ArrayList.remove drops only the first equal entry, so a handler registered twice stays
        // in the list once.
        this.getHandlers().remove(handler);
    }

    public Collection<ProxiedHandler> getHandlers() {
        // Returns the live field rather than a copy, so changes made through it affect later
        // iterations.
        return handlers;
    }

    public void clear() {
        this.getHandlers().clear();
    }

    /**
     * Visits handlers in insertion order. The task must not register or unregister handlers:
     * changing the list mid-loop makes the ArrayList iterator throw
     * ConcurrentModificationException from next(), which is outside the try.
     */
    public void iterator(Runnabled<ProxiedHandler> handlerTask) {
        Iterator<ProxiedHandler> handlerIterator = this.handlers.iterator();

        while (handlerIterator.hasNext()) {
            ProxiedHandler handler = handlerIterator.next();

            try {
                handlerTask.run(handler);
            } catch (Exception exception) {
                // a failing handler is logged and skipped, the others still run
                System.err.println(stringConstants[intConstants[0]] + handler.getClass().getName());
                exception.printStackTrace();
            }
        }

    }

    // Base64-decodes the text and XORs it with the repeated key
    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes are turned into UTF-8 text first, so the XOR works on chars, not raw
        // bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] encodedChars = encoded.toCharArray();
        int length = encodedChars.length;

        for(int index = 0; index < length; ++index) {
            char current = encodedChars[index];
            // The key wraps around with the modulo. With a 3-char key, index 4 uses keyChars[1].
            result.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(result);
    }

    // decrypts with a key taken from the full digest of the given key text
    private static String decryptWithDigest(String encoded,String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intConstants[3] holds 2, which is the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any failure is printed and turned into null, so the matching table slot ends up
            // null.
            return null;
        }
    }

    // DES decryption with the first 8 bytes of the key digest
    private static String decryptDes(String encoded,String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // As above, a failure leaves null in the slot instead of stopping class loading.
            return null;
        }
    }

    private static String[] stringConstants;

    /**
     * Maps positions to string-table slots. For example, intConstants[2] is 3, so
     * stringConstants[intConstants[2]] writes slot 3.
     */
    private static int[] intConstants;

    static {
        // The int table must come first, because initStringConstants reads it for both the array
        // size and every slot index.
        initIntConstants();
        initStringConstants();
    }

    private static void initStringConstants() {
        // intConstants[17] is 17, and the assignments below fill slots 0 to 16 once each.
        stringConstants = new String[intConstants[17]];
        // Slot 0 is the prefix printed before a failing handler's class name in iterator.
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptWithDigest("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptXor("", "");
        stringConstants[intConstants[10]] = decryptDes("", "");
        stringConstants[intConstants[11]] = decryptXor("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptDes("", "");
        stringConstants[intConstants[13]] = decryptXor("", "");
        stringConstants[intConstants[7]] = decryptWithDigest("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[14]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptXor("", "");
        stringConstants[intConstants[6]] = decryptXor("", "");
        stringConstants[intConstants[16]] = decryptWithDigest("", "");
    }

    private static void initIntConstants() {
        // The values 0 to 17 each appear exactly once, so no two lookups share a slot.
        intConstants = new int[18];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 15;
        intConstants[7] = 11;
        intConstants[8] = 12;
        intConstants[9] = 9;
        intConstants[10] = 6;
        intConstants[11] = 7;
        intConstants[12] = 8;
        intConstants[13] = 10;
        intConstants[14] = 13;
        intConstants[15] = 14;
        intConstants[16] = 16;
        intConstants[17] = 17;
    }
}
