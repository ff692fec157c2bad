/*
 * Holds a single channel id and converts it to and from a BSON Document, with the field keys taken
 * from a static string table rather than written inline. Loading the class runs three table
 * builders in a fixed order: small integer constants, then the decoded strings, then call-site
 * descriptors built from those strings. The bootstrap method turns a descriptor into a constant
 * call site for a method or field accessor. The digest, DES and XOR routines produce the string
 * table, and each one reports failure by printing the stack trace and returning null instead of
 * throwing.
 */
package net.galrevik.modules.discord.module.impl.autosupport;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class AutoSupportSettings extends DocumentCommon<Document> {

    public String channelId;


    @Override
    public Document createDocument() {
        // The key is strings[1]. Whatever channelId holds, including null, is appended under that
        // key.
        Document document = new Document();
        return document.append(strings[ints[1]], this.channelId);
    }

    @Override
    public AutoSupportSettings readFromDocument(Document document) {
        // This reads the key at strings[0] as a String. It returns this, so a caller can chain it
        // straight after construction.
        this.channelId = document.getString(strings[ints[0]]);
        return this;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private static Class[] fieldTypes;
    private static String[] callSiteDescriptors;
    // decrypted string table, filled at class initialisation
    private static String[] strings;
    private static int[] ints;

    static {
        initInts();
        initStrings();
        initCallSiteDescriptors();
    }

    private static void initCallSiteDescriptors() {
        // The descriptor array has five slots, and slots 0 to 4 are filled from strings[5],
        // strings[4], strings[3], strings[6] and strings[7] in that order. fieldTypes has one
        // slot, holding String.class, which bootstrap selects by the index written in a field
        // descriptor.
        callSiteDescriptors = new String[ints[5]];
        callSiteDescriptors[ints[2]] = strings[ints[3]];
        callSiteDescriptors[ints[1]] = strings[ints[4]];
        callSiteDescriptors[ints[0]] = strings[ints[5]];
        callSiteDescriptors[ints[3]] = strings[ints[6]];
        callSiteDescriptors[ints[4]] = strings[ints[7]];
        fieldTypes = new Class[ints[1]];
        fieldTypes[ints[0]] = String.class;
    }

    // ints[i] evaluates to i
    private static void initInts() {
        ints = new int[9];
        ints[0] = ((0x4b ^ 0x51) ^ (0x8c ^ 0x9e)) & ((119 + 132 - 150 + 36) ^ (42 + 56 - -2 + 29) ^ -(" ".length()));
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = (27 + 107 - -48 + 6) ^ (85 + 77 - 107 + 129);
        ints[5] = 0x54 ^ 0x51;
        ints[6] = 0x5d ^ 0x5b;
        ints[7] = (0x56 ^ 5) ^ (0xe1 ^ 0xb5);
        ints[8] = 0xa5 ^ 0xad;
    }

    private static void initStrings() {
        // The table has eight slots. The digest and DES routines return null when they fail, so
        // any slot can end up null. If the null is in slot 2 (the descriptor separator) or in a
        // used key, the failure shows up later, in bootstrap or the document methods.
        strings = new String[ints[8]];
        strings[ints[0]] = AutoSupportSettings.digestDecrypt("", "");
        strings[ints[1]] = AutoSupportSettings.xorDecrypt("", "");
        strings[ints[2]] = AutoSupportSettings.digestDecrypt("", "");
        strings[ints[3]] = AutoSupportSettings.xorDecrypt("", "");
        strings[ints[4]] = AutoSupportSettings.desDecrypt("", "");
        strings[ints[5]] = AutoSupportSettings.digestDecrypt("", "");
        strings[ints[6]] = AutoSupportSettings.desDecrypt("", "");
        strings[ints[7]] = AutoSupportSettings.xorDecrypt("", "");
    }

    // Base64-decodes the data and XORs it with the repeated key
    private static String xorDecrypt(String data, String key) {
        // The XOR is applied to chars of the Base64-decoded text, not to raw bytes. The key
        // repeats through the modulo, so with a three-char key, data index 4 uses keyChars[1].
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] dataChars = data.toCharArray();
        int length = dataChars.length;
        int index = ints[0];
        while (index < length) {
            char c = dataChars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    // Resolves a call site from its descriptor "owner, name, descriptor or field type index, kind";
    // the length of the kind part selects virtual/static method or instance/static getter/setter
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // siteIndex is a decimal string that indexes callSiteDescriptors. Part 0 is loaded
            // with Class.forName, and part 2 is either a method descriptor string or a decimal
            // fieldTypes index, depending on the kind.
            String[] parts = AutoSupportSettings.callSiteDescriptors[Integer.parseInt(siteIndex)].split(strings[ints[2]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle methodHandle = null;
            int kind = parts[ints[3]].length();
            // A kind length of 2 means a virtual method and anything shorter means a static
            // method. Method descriptors are resolved through this class's own loader so that the
            // owner types match.
            if (kind <= AutoSupportSettings.ints[2]) {
                if (kind == AutoSupportSettings.ints[2]) {
                    methodHandle = lookup.findVirtual(owner, name, MethodType.fromMethodDescriptorString(parts[ints[2]], AutoSupportSettings.class.getClassLoader()));
                } else {
                    methodHandle = lookup.findStatic(owner, name, MethodType.fromMethodDescriptorString(parts[ints[2]], AutoSupportSettings.class.getClassLoader()));
                }
            } else {
                // For a field kind, part 2 has to parse as an integer inside fieldTypes, which
                // currently allows only 0.
                Class<?> fieldType = AutoSupportSettings.fieldTypes[Integer.parseInt(parts[ints[2]])];
                if (kind == AutoSupportSettings.ints[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == AutoSupportSettings.ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == AutoSupportSettings.ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String digestDecrypt(String data, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[2] is 2, which is Cipher.DECRYPT_MODE. The whole digest of the UTF-8 key
            // becomes the secret key bytes, so the key length equals the digest length.
            cipher.init(AutoSupportSettings.ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String desDecrypt(String data, String key) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            // DES needs an 8-byte key, so Arrays.copyOf keeps only the first ints[8] (8) bytes of
            // the digest. A shorter digest would be zero-padded up to 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(messageDigest.digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // This again uses mode 2 (DECRYPT_MODE) and decodes the Base64 input before the cipher
            // runs, so the input must be valid Base64.
            cipher.init(AutoSupportSettings.ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
