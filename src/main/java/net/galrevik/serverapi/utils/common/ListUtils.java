package net.galrevik.serverapi.utils.common;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static initialisation fills the constants table, then the decrypted string table, then the
 * link-spec table. linkCallSite reads all three, so it depends on that order having completed.
 * toStringValue touches none of this state.
 */
public class ListUtils {

    /**
     * Holds decrypted strings, indexed through constants. Slot constants[0] holds the separator
     * that linkCallSite splits specs on, and the other slots are copied into linkSpecs.
     */
    private static String[] encryptedStrings;
    /**
     * Indexed by the numeric fourth field of a field-access spec, giving the field type. It is
     * created with constants[0] slots and nothing here fills them.
     */
    private static Class[] classes;
    /**
     * Looked up by the numeric index string passed to linkCallSite.
     */
    private static String[] linkSpecs;
    /**
     * Holds small integers used as array indexes, array lengths, marker lengths and the cipher
     * mode. It must be filled before any other static state.
     */
    private static int[] constants;

    /**
     * Hashes the key text with a digest named by a Base64 literal and uses the whole digest as a
     * Blowfish key. It then Base64-decodes the input and decrypts it to UTF-8 text.
     */
    private static String decryptBlowfish(final String encoded, final String keyText) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(new String(Base64.getDecoder().decode("TUQ1".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).digest(keyText.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            final Cipher instance = Cipher.getInstance("Blowfish");
            // constants[3] is the length of a two-character string, so its value matches
            // Cipher.DECRYPT_MODE.
            instance.init(ListUtils.constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure, such as bad Base64, a wrong key or a padding error, is printed and
            // yields null, which lands in the string table unchecked.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encoded, final String keyText) {
        try {
            // Unlike the Blowfish variant, the digest is cut to constants[7] bytes by
            // Arrays.copyOf, and the key algorithm and cipher name both come from the same Base64
            // literal.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(new String(Base64.getDecoder().decode("TUQ1".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).digest(keyText.getBytes(StandardCharsets.UTF_8)), ListUtils.constants[7]), new String(Base64.getDecoder().decode("REVT".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
            final Cipher instance = Cipher.getInstance(new String(Base64.getDecoder().decode("REVT".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
            instance.init(ListUtils.constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves a link spec (owner, member name, kind marker, descriptor or class index) into a constant call site
    private static CallSite linkCallSite(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // String.split treats the separator as a regular expression, so regex metacharacters
            // in it change how specs split.
            final String[] split = ListUtils.linkSpecs[Integer.parseInt(index)].split(ListUtils.encryptedStrings[ListUtils.constants[0]]);
            final Class<?> owner = Class.forName(split[ListUtils.constants[0]]);
            final String name = split[ListUtils.constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the third field is used; it picks which kind of handle is looked
            // up.
            final int length = split[ListUtils.constants[2]].length();
            // Lengths up to constants[3] (two) mean a method whose fourth field is a JVM
            // descriptor resolved with this class's loader. Exactly two gives findVirtual and
            // shorter gives findStatic; for example, a one-character marker selects a static
            // method.
            if (length <= ListUtils.constants[3]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ListUtils.constants[3]], ListUtils.class.getClassLoader());
                if (length == ListUtils.constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            }
            else {
                // Longer markers mean field access, and the fourth field is then an index into
                // classes.
                final Class typeLookup = ListUtils.classes[Integer.parseInt(split[ListUtils.constants[3]])];
                // Length constants[2] (three) selects an instance getter. Markers matching
                // constants[4] or constants[5] select a static getter or an instance setter, and
                // any other length a static setter.
                if (length == ListUtils.constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, typeLookup);
                }
                else if (length == ListUtils.constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, typeLookup);
                }
                else if (length == ListUtils.constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, typeLookup);
                }
            }
            // The handle stays fixed for the life of the call site. Any lookup or parse failure is
            // printed and null is returned instead.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initLinkSpecs() {
        // Spec slots are filled from the decrypted strings in a permuted order, so a spec index
        // and its string index differ.
        ListUtils.linkSpecs = new String[ListUtils.constants[5]];
        ListUtils.linkSpecs[ListUtils.constants[2]] = ListUtils.encryptedStrings[ListUtils.constants[1]];
        ListUtils.linkSpecs[ListUtils.constants[4]] = ListUtils.encryptedStrings[ListUtils.constants[3]];
        ListUtils.linkSpecs[ListUtils.constants[1]] = ListUtils.encryptedStrings[ListUtils.constants[2]];
        ListUtils.linkSpecs[ListUtils.constants[3]] = ListUtils.encryptedStrings[ListUtils.constants[4]];
        ListUtils.linkSpecs[ListUtils.constants[0]] = ListUtils.encryptedStrings[ListUtils.constants[5]];
        ListUtils.classes = new Class[ListUtils.constants[0]];
    }
    
    private static void initConstants() {
        (ListUtils.constants = new int[8])[0] = ((0x28 ^ 0x67) & ~(0xF1 ^ 0xBE));
        ListUtils.constants[1] = " ".length();
        ListUtils.constants[2] = "   ".length();
        ListUtils.constants[3] = "  ".length();
        ListUtils.constants[4] = (140 + 163 - 260 + 133 ^ 110 + 11 - 2 + 61);
        ListUtils.constants[5] = (0x89 ^ 0x8C);
        ListUtils.constants[6] = (0x79 ^ 0x9 ^ (0x55 ^ 0x23));
        ListUtils.constants[7] = (0xC5 ^ 0xA9 ^ (0xE7 ^ 0x83));
    }

    /**
     * Builds a new list in input order using UUID.toString. An empty input gives an empty list,
     * and a null list or null element throws NullPointerException.
     */
    public static List<String> toStringValue(List<UUID> uniqueIdList) {
        List<String> list = new ArrayList<String>();

        for( UUID uuid : uniqueIdList ){
            list.add(uuid.toString());
        }

        return list;
    }

    static {
        // Order matters: every index below reads constants, and initLinkSpecs copies strings that
        // initEncryptedStrings must already have decrypted.
        initConstants();
        initEncryptedStrings();
        initLinkSpecs();
    }

    private static void initEncryptedStrings() {
        // Each slot has its own key text and cipher, and a failed decryption leaves null in that
        // slot.
        ListUtils.encryptedStrings = new String[ListUtils.constants[6]];
        ListUtils.encryptedStrings[ListUtils.constants[0]] = decryptBlowfish("NCxHC8Oe3lw=", "uVfgI");
        ListUtils.encryptedStrings[ListUtils.constants[1]] = decryptBlowfish("Se+CpJar9r0nxqACdBNxS1Gb2KmXBe7D6zyXKlaqsV5avJiq066U02Ss72X9RONa", "aTkNQ");
        ListUtils.encryptedStrings[ListUtils.constants[3]] = decryptDes("uJh+CQtF9a5QNJtZSRgAJMKWzqeUxy8PjibcWmh3pu+0a2XhbByLgQU3g6wdsOoS", "wnlkO");
        ListUtils.encryptedStrings[ListUtils.constants[2]] = decryptBlowfish("7qnrhGktHrY6ueDuXjt7Gz6qWBFpTveVlLgP/1RvR6Mx0vKD7T2Gog==", "VWsIH");
        ListUtils.encryptedStrings[ListUtils.constants[4]] = decryptDes("god69h6n4QMOLx23azxXgnUHQZD4rc0jlrtJGAF5HH5CebFjc1rs8W4EZCTpZlYk", "GroRc");
        ListUtils.encryptedStrings[ListUtils.constants[5]] = decryptDes("baCut8XNvD8Y2HMBpqks8wDgdY/BSoAMHMy6WRlGpXBl1jAqJZNKthw4/80/JKrWI/l99V1iKh4=", "mIKjN");
    }
	
}
