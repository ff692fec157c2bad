/*
 * Maps an account record (a UUID, a last username and a source) to and from a BSON Document
 * through the DocumentCommon contract. The document keys are not literals: they come from a static
 * string table built at class load by Base64-decoding and decrypting text with one of three
 * routines. A static initializer fills an integer index table first, then the string table, then a
 * table of member descriptors and field types. The bootstrap method turns those descriptors into
 * constant call sites through method-handle lookups. Every table is indexed through the constants
 * array, so the initializer order is required.
 */
package net.galrevik.modules.antialt;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

@Getter
@Setter
public class AltAccount extends DocumentCommon<Document> {

    /**
     * Lombok generates public accessors for these fields, and createDocument and readFromDocument
     * go through those accessors rather than the fields.
     */
    public UUID uniqueId;

    public String lastUsername;

    public String source;

    @Override
    public Document createDocument() {
        // Keys come from slots 5 to 7 of the string table, so the table must already be filled,
        // which the static initializer guarantees before any instance exists.
        return new Document()
                .append(strings[constants[5]], getUniqueId())
                .append(strings[constants[6]], getLastUsername())
                .append(strings[constants[7]], getSource());
    }

    @Override
    public AltAccount readFromDocument(Document document) {
        // The UUID is always set from the document, while last username and source are set only
        // when the checked key is present; otherwise they keep their current values.
        setUniqueId(DocumentCommon.getUUID(strings[constants[0]], document));
        if (document.containsKey(strings[constants[1]])) setLastUsername(document.getString(strings[constants[2]]));
        if (document.containsKey(strings[constants[3]])) setSource(document.getString(strings[constants[4]]));
        return this;
    }

    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // The cipher key is the whole digest of the UTF-8 key text, unlike decryptDes, which
            // truncates its digest.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2 ("  ".length()), the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so the matching
            // string-table slot stays null rather than aborting class initialization.
            e.printStackTrace();
            return null;
        }
    }

    private static String[] strings;
    private static int[] constants;
    private static Class[] fieldTypes;
    private static String[] callSiteDescriptors;

    static {
        // constants must come first because both other initializers index through it, and strings
        // must precede the descriptors because they are copied out of the string table.
        initConstants();
        initStrings();
        initCallSiteDescriptors();
    }

    // Decodes the encrypted string table
    private static void initStrings() {
        // Each slot is filled by one of the three decoding routines; slots whose decoding fails
        // hold null.
        strings = new String[constants[20]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptWithDigestKey("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptXor("", "");
        strings[constants[4]] = decryptXor("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[6]] = decryptWithDigestKey("", "");
        strings[constants[7]] = decryptXor("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[11]] = decryptXor("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[12]] = decryptDes("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[14]] = decryptWithDigestKey("", "");
        strings[constants[15]] = decryptWithDigestKey("", "");
        strings[constants[16]] = decryptXor("", "");
        strings[constants[17]] = decryptWithDigestKey("", "");
        strings[constants[18]] = decryptWithDigestKey("", "");
        strings[constants[19]] = decryptWithDigestKey("", "");
    }

    private static void initConstants() {
        // Most entries are built from XOR expressions of literals, so each index is a computed
        // value; constants[1] to constants[3] equal 1, 2 and 3 through string lengths.
        constants = new int[21];
        constants[0] = (7 ^ 0x23 ^ (0xab ^ 0xbe)) & (71 + 59 - 28 + 61 ^ 24 + 45 - 28 + 105 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x80 ^ 0x84;
        constants[5] = 0x9c ^ 0x99;
        constants[6] = 0x13 ^ 0x15;
        constants[7] = 0x84 ^ 0xa7 ^ (0x96 ^ 0xb2);
        constants[8] = 0x4e ^ 0x46;
        constants[9] = 0x67 ^ 0x6c;
        constants[10] = 0x94 ^ 0x9d;
        constants[11] = 0xb1 ^ 0x8a ^ (0x9b ^ 0xaa);
        constants[12] = 0x1d ^ 0x11;
        constants[13] = 0x7c ^ 0x23 ^ (0x6f ^ 0x3d);
        constants[14] = 0x62 ^ 0x6c;
        constants[15] = 0xbc ^ 0xb3;
        constants[16] = 0x5d ^ 0x58 ^ (0x63 ^ 0x76);
        constants[17] = 0xb6 ^ 0xa7;
        constants[18] = 13 + 53 - -64 + 23 ^ 82 + 94 - 90 + 53;
        constants[19] = 0 ^ 0x13;
        constants[20] = 0xf2 ^ 0xb7 ^ (0xd1 ^ 0x80);
    }

    // Descriptors and field types consumed by the call site bootstrap
    private static void initCallSiteDescriptors() {
        // Each descriptor slot is a copy of a string-table entry, and bootstrap later selects a
        // slot by the number it is given.
        callSiteDescriptors = new String[constants[9]];
        callSiteDescriptors[constants[8]] = strings[constants[10]];
        callSiteDescriptors[constants[3]] = strings[constants[11]];
        callSiteDescriptors[constants[2]] = strings[constants[9]];
        callSiteDescriptors[constants[7]] = strings[constants[12]];
        callSiteDescriptors[constants[5]] = strings[constants[13]];
        callSiteDescriptors[constants[0]] = strings[constants[14]];
        callSiteDescriptors[constants[1]] = strings[constants[15]];
        callSiteDescriptors[constants[10]] = strings[constants[16]];
        callSiteDescriptors[constants[4]] = strings[constants[17]];
        callSiteDescriptors[constants[6]] = strings[constants[18]];
        callSiteDescriptors[constants[11]] = strings[constants[19]];
        // bootstrap uses this two-entry table, with UUID at index 0 and String at index 1, to
        // resolve field types for getter and setter handles.
        fieldTypes = new Class[constants[2]];
        fieldTypes[constants[1]] = String.class;
        fieldTypes[constants[0]] = UUID.class;
    }

    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes are first read back as UTF-8 text, so the XOR works on chars, not on
        // raw bytes.
        encoded = new String(
                Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[0];

        while (index < length) {
            char c = chars[index];
            // The key repeats cyclically: with key "ab", chars 0, 1 and 2 are XORed with 'a', 'b'
            // and 'a'.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }

        return String.valueOf(builder);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf keeps only the first constants[8] bytes of the digest, truncating it
            // to the length the DES key spec receives.
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                                    .digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a method or field handle from an encoded descriptor
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index argument arrives as a decimal string, and the chosen descriptor is split
            // by a separator that is itself a string-table entry.
            String[] parts = callSiteDescriptors[Integer.parseInt(index)]
                    .split(strings[constants[8]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle handle = null;
            // The length of the fourth part, not its content, picks the lookup kind.
            int kind = parts[constants[3]].length();
            MethodType descriptor;
            // Lengths up to 2 use parts[2] as a JVM method descriptor: length 2 gives a virtual
            // handle and shorter lengths give a static one.
            if (kind <= constants[2]) {
                descriptor = MethodType
                        .fromMethodDescriptorString(parts[constants[2]], AltAccount.class.getClassLoader());
                if (kind == constants[2]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }

            } else {
                // For field kinds, parts[2] is instead a decimal index into fieldTypes.
                Class fieldType = fieldTypes[Integer.parseInt(parts[constants[2]])];
                // Length 3 gives an instance getter, and the next two constants select a static
                // getter and an instance setter; any other length falls through to a static
                // setter.
                if (kind == constants[3]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A ConstantCallSite binds the handle permanently, so each dynamic call site resolves
            // its member only once.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Lookup or parse failures are printed and null is returned instead of a call site.
            e.printStackTrace();
            return null;
        }
    }
}
