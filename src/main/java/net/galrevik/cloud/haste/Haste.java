/*
 * Uploads a text over HTTPS while being constructed and keeps the link built from the reply. The
 * static block fills indexes and then strings, which hold the endpoint, request method, header
 * names and values, a reply marker and two link prefixes. The constructor posts the UTF-8 bytes
 * with their length as a header and reads the first reply line. If the marker is present, it cuts
 * the key out of that line and prepends the prefix picked by secure; otherwise it keeps the raw
 * line.
 */
package net.galrevik.cloud.haste;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

public class Haste {

    /**
     * Either the prefixed key or the unchanged first reply line.
     */
    private final String url;
    /**
     * Slot numbers, flags and the cipher mode used across the class; filled before strings because
     * initStrings reads them.
     */
    private static int[] indexes;
    /**
     * Request and reply texts indexed through indexes, filled once by initStrings.
     */
    private static String[] strings;

    static {
        initIndexes();
        initStrings();
    }

    public String getUrl() {
        return this.url;
    }

    // Decrypts a Base64 DES ciphertext with a key derived from the digest of the given key.
    private static String decryptDes(String data, String key) {
        try {
            // The digest is cut or padded to indexes[8] bytes to form the DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), indexes[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // indexes[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(indexes[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    private static void initIndexes() {
        indexes = new int[10];
        indexes[0] = (223 + 170 - 281 + 135 ^ 25 + 39 - 0 + 86) & (0x8c ^ 0x91 ^ (0x7a ^ 6) ^ -" ".length());
        indexes[1] = " ".length();
        indexes[2] = "  ".length();
        indexes[3] = "   ".length();
        indexes[4] = 0xe3 ^ 0x94 ^ (0x1a ^ 0x69);
        indexes[5] = 0x95 ^ 0x90;
        indexes[6] = 0x71 ^ 0x35 ^ (0xd2 ^ 0x90);
        indexes[7] = 0x38 ^ 0x74 ^ (0xc7 ^ 0x8c);
        indexes[8] = 0xb1 ^ 0xb9;
        indexes[9] = 128 + 138 - 206 + 93 ^ 107 + 70 - 133 + 100;
    }

    public Haste(final String message, final boolean secure) throws IOException {
        final byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        // Counts bytes, not characters: "é" is two UTF-8 bytes, so the length header matches what
        // is written.
        final int len = bytes.length;
        final URL endpoint = new URL(Haste.strings[indexes[0]]);
        final HttpsURLConnection conn = (HttpsURLConnection) endpoint.openConnection();
        // indexes[1] is 1, which enables output; getOutputStream needs this to send a body.
        conn.setDoOutput(indexes[1] != 0);
        conn.setInstanceFollowRedirects(indexes[0] != 0);
        conn.setRequestMethod(Haste.strings[indexes[1]]);
        conn.setRequestProperty(Haste.strings[indexes[2]], Haste.strings[indexes[3]]);
        // The header in slot 4 is paired with the byte count from above.
        conn.setRequestProperty(Haste.strings[indexes[4]], Integer.toString(len));
        conn.setUseCaches(indexes[0] != 0);
        String response = null;
        try {
            // The body is written before getInputStream, which completes the request and waits for
            // the reply.
            final DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(bytes);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Only the first reply line is read, so the key must appear on it.
            response = reader.readLine();
        } catch (IOException e) {
            throw e;
        }
        // Extract the key from the response and prepend the base URL
        if (response.contains(Haste.strings[indexes[5]])) {
            // The key starts two characters after the slot-6 marker and ends two characters before
            // the line ends. For example, a marker at index 5 in a 20-character line gives
            // substring(7, 18).
            response = response.substring(response.indexOf(Haste.strings[indexes[6]]) + indexes[2], response.length() - indexes[2]);
            // secure picks between the prefixes in slots 7 and 8.
            final String prefix = secure ? Haste.strings[indexes[7]] : Haste.strings[indexes[8]];
            response = prefix + response;
        }
        // A reply without the marker is stored as it is.
        this.url = response;
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecode(String str, final String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = indexes[0];
        final char[] strChars;
        final int length = (strChars = str.toCharArray()).length;
        int i = indexes[0];
        while (isLessThan(i, length)) {
            final char strChar = strChars[i];
            sb.append((char) (strChar ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(sb);
    }

    private static void initStrings() {
        // Sized by indexes[9], and slots 0 to 8 are filled below.
        strings = new String[indexes[9]];
        strings[indexes[0]] = decryptDesRaw("", "");
        strings[indexes[1]] = decryptDesRaw("", "");
        strings[indexes[2]] = decryptDes("", "");
        strings[indexes[3]] = decryptDesRaw("", "");
        strings[indexes[4]] = xorDecode("", "");
        strings[indexes[5]] = decryptDes("", "");
        strings[indexes[6]] = decryptDesRaw("", "");
        strings[indexes[7]] = decryptDes("", "");
        strings[indexes[8]] = decryptDes("", "");
    }

    // Decrypts a Base64 ciphertext with the full digest of the given key as the key.
    private static String decryptDesRaw(String data, String key) {
        try {
            // Unlike decryptDes, the whole digest is the key, and the key and cipher algorithm
            // names come from the arguments written here.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is decryption, as in decryptDes.
            cipher.init(indexes[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
