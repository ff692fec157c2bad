/*
 * Registers one lazily evaluated placeholder per statistic a player has stored, with names built
 * from game mode, duration and statistic type. For each duration, addStatistics walks the two
 * nested document levels (mode, then type) and hands addContext a supplier that reads the value
 * only when the placeholder is resolved. The static members share four tables filled once at class
 * load: an int table, then a string table produced by the decryption helpers, then link
 * descriptors. bootstrap reads those descriptors to turn a numeric call-site name into a method or
 * field handle.
 */
package net.galrevik.serverapi.language.placeholder.impl;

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

import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.language.placeholder.PlaceholderCollection;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

public class StatisticsPlaceholderCollection extends PlaceholderCollection {

    /**
     * Delegates with the prefix held in the first string-table slot, so both overloads depend on
     * the static initializer having filled the string table.
     */
    public StatisticsPlaceholderCollection addStatistics(APIPlayer apiPlayer) {
        return addStatistics(strings[constants[0]], apiPlayer);
    }

    /**
     * Returns this in every case, including a null player, so calls can be chained; only keys
     * present in the stored documents produce placeholders.
     */
    public StatisticsPlaceholderCollection addStatistics(String prefix, APIPlayer apiPlayer) {
        // A null player adds nothing and leaves the collection unchanged.
        if(apiPlayer == null) return this;
        Statistics statistics = apiPlayer.getStatistics();
        // Each enum duration is visited, so the stored statistics must hold a document for every
        // constant.
        for (StatisticsDuration duration : StatisticsDuration.values()) {
            Document durationDocument = statistics.getDocument(duration);


            // Keys at this level are mode names, and each maps to a nested document whose keys are
            // statistic types.
            for (String modus : durationDocument.keySet()) {
                Document modusDocument = durationDocument.get(modus, Document.class);

                for (String typeString : modusDocument.keySet()) {

                    // The stored key is upper-cased to match an enum constant; a key with no
                    // matching constant makes valueOf throw IllegalArgumentException, which ends
                    // the whole loop.
                    StatisticsType statisticsType = StatisticsType.valueOf(typeString.toUpperCase());

                    // Joins mode, duration name and type name with two separator strings from the
                    // string table, giving a name of the form mode, separator, duration,
                    // separator, type.
                    String typeName = (modus + strings[constants[1]] + duration.getName() + strings[constants[2]] + statisticsType.getName());
                    // Lower-casing makes the registered name independent of how the mode key and
                    // enum names are cased.
                    typeName = typeName.toLowerCase();

                    // The loop variables are effectively final and are captured, so each supplier
                    // keeps its own mode, type and duration.
                    this.addContext(prefix, typeName, () -> {
                        // The value is read at resolution time rather than now, so the placeholder
                        // reflects the statistics as they stand whenever it is rendered.
                        Object data = statistics.getValue(modus, statisticsType, duration);
                        return String.valueOf(data);
                    });
                }
            }
        }

        return this;
    }

    // Resolves a call target from the encoded link table: owner, member name and descriptor, with the kind taken from the last part's length
    private static java.lang.invoke.CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an index into the link table, and the entry is split
            // on a separator from the string table into owner, member name, descriptor or class
            // index, and a kind marker.
            String[] site = linkNames[Integer.parseInt(name)].split(strings[constants[3]]);
            MethodHandle target;
            Class<?> owner = Class.forName(site[constants[0]]);
            String member = site[constants[1]];
            // Only the length of the fourth part matters; its characters are never read.
            int kind = site[constants[3]].length();
            // A length of at most two denotes a method, resolved from a descriptor string with
            // this class's loader.
            if (kind <= constants[2]) {
                MethodType method = MethodType.fromMethodDescriptorString(site[constants[2]], StatisticsPlaceholderCollection.class.getClassLoader());
                // Length two selects an instance method and anything shorter a static one.
                target = kind == constants[2] ? lookup.findVirtual(owner, member, method) : lookup.findStatic(owner, member, method);
            } else {
                // For fields the third part is an index into the classes table, which supplies the
                // field type.
                Class<?> field = classes[Integer.parseInt(site[constants[2]])];
                // Lengths three and the next two table values choose instance getter, static
                // getter and instance setter; any other length falls through to a static setter.
                if (kind == constants[3]) target = lookup.findGetter(owner, member, field);
                else if (kind == constants[4]) target = lookup.findStaticGetter(owner, member, field);
                else if (kind == constants[5]) target = lookup.findSetter(owner, member, field);
                else target = lookup.findStaticSetter(owner, member, field);
            }
            // A constant call site binds the handle permanently, so each site is resolved once.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // Any lookup or parse failure is printed and bootstrap returns null instead of
            // throwing.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the decrypted strings, indexed only through entries of constants.
     */
    private static String[] strings;
    private static Class[] classes;
    /**
     * Descriptors consumed by bootstrap, indexed by the numeric call-site name.
     */
    private static String[] linkNames;
    private static int[] constants;
    static {
        // Order matters: the string and link initializers index through constants, and the link
        // table copies from strings, so constants must come first and strings second.
        StatisticsPlaceholderCollection.initConstants();
        StatisticsPlaceholderCollection.initStrings();
        StatisticsPlaceholderCollection.initLinkNames();
    }

    /**
     * Fills the link table by copying string-table entries under a permuted index mapping; slots
     * are not assigned in order.
     */
    private static void initLinkNames() {
        linkNames = new String[constants[6]];
        linkNames[constants[0]] = strings[constants[4]];
        linkNames[constants[7]] = strings[constants[5]];
        linkNames[constants[8]] = strings[constants[9]];
        linkNames[constants[10]] = strings[constants[11]];
        linkNames[constants[12]] = strings[constants[13]];
        linkNames[constants[14]] = strings[constants[12]];
        linkNames[constants[15]] = strings[constants[16]];
        linkNames[constants[9]] = strings[constants[14]];
        linkNames[constants[16]] = strings[constants[17]];
        linkNames[constants[18]] = strings[constants[18]];
        linkNames[constants[1]] = strings[constants[15]];
        linkNames[constants[13]] = strings[constants[8]];
        linkNames[constants[19]] = strings[constants[7]];
        linkNames[constants[4]] = strings[constants[10]];
        linkNames[constants[2]] = strings[constants[19]];
        linkNames[constants[3]] = strings[constants[6]];
        linkNames[constants[17]] = strings[constants[20]];
        linkNames[constants[11]] = strings[constants[21]];
        linkNames[constants[5]] = strings[constants[22]];
        // The classes table is created here but no slot is filled in this file, so field links
        // that index it would see null.
        classes = new Class[constants[0]];
    }

    /**
     * Fills the string table by three helpers; each slot is written once, in a permuted order.
     */
    private static void initStrings() {
        strings = new String[constants[23]];
        strings[constants[0]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[1]] = StatisticsPlaceholderCollection.xorDecode("", "");
        strings[constants[2]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[3]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[4]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[5]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
        strings[constants[9]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[11]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[13]] = StatisticsPlaceholderCollection.xorDecode("", "");
        strings[constants[12]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
        strings[constants[16]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[14]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[17]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
        strings[constants[18]] = StatisticsPlaceholderCollection.xorDecode("", "");
        strings[constants[15]] = StatisticsPlaceholderCollection.xorDecode("", "");
        strings[constants[8]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
        strings[constants[7]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[10]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
        strings[constants[19]] = StatisticsPlaceholderCollection.xorDecode("", "");
        strings[constants[6]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[20]] = StatisticsPlaceholderCollection.decryptWithDigest("", "");
        strings[constants[21]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
        strings[constants[22]] = StatisticsPlaceholderCollection.decryptDesTruncated("", "");
    }

    /**
     * Each entry is a compile-time integer expression; the table sizes and every index used
     * elsewhere come from here.
     */
    private static void initConstants() {
        constants = new int[24];
        StatisticsPlaceholderCollection.constants[0] = (0 + 116 - 103 + 118 ^ 38 + 51 - -8 + 67) & (86 + 103 - 29 + 10 ^ 36 + 55 - 47 + 97 ^ -(" ".length()));
        // Entries one to three are the lengths of one, two and three spaces, that is 1, 2 and 3.
        StatisticsPlaceholderCollection.constants[1] = " ".length();
        StatisticsPlaceholderCollection.constants[2] = "  ".length();
        StatisticsPlaceholderCollection.constants[3] = "   ".length();
        StatisticsPlaceholderCollection.constants[4] = 0xA0 ^ 0xA4;
        StatisticsPlaceholderCollection.constants[5] = 0x49 ^ 0x4C;
        StatisticsPlaceholderCollection.constants[6] = 0x7E ^ 0x6D;
        StatisticsPlaceholderCollection.constants[7] = 0x8F ^ 0x9F;
        StatisticsPlaceholderCollection.constants[8] = 0x8A ^ 0x85;
        StatisticsPlaceholderCollection.constants[9] = 0x1F ^ 0x19;
        StatisticsPlaceholderCollection.constants[10] = 0x9C ^ 0x8D;
        StatisticsPlaceholderCollection.constants[11] = 0xA2 ^ 0xA5;
        StatisticsPlaceholderCollection.constants[12] = 0xBF ^ 0xB6;
        StatisticsPlaceholderCollection.constants[13] = (0x38 ^ 0x20) ^ (0x77 ^ 0x67);
        StatisticsPlaceholderCollection.constants[14] = 0xBF ^ 0xB4;
        StatisticsPlaceholderCollection.constants[15] = (0x36 ^ 8) ^ (0x68 ^ 0x58);
        StatisticsPlaceholderCollection.constants[16] = 131 + 12 - 82 + 107 ^ 63 + 119 - 37 + 17;
        StatisticsPlaceholderCollection.constants[17] = (0x3F ^ 0x71) ^ (0x21 ^ 0x63);
        StatisticsPlaceholderCollection.constants[18] = (0x1F ^ 0x24) ^ (0x4F ^ 0x79);
        StatisticsPlaceholderCollection.constants[19] = (0x4C ^ 0x17) ^ (0x3F ^ 0x76);
        StatisticsPlaceholderCollection.constants[20] = 0x78 ^ 0x6C;
        StatisticsPlaceholderCollection.constants[21] = 51 + 6 - -29 + 68 ^ 49 + 122 - 42 + 14;
        StatisticsPlaceholderCollection.constants[22] = 107 + 113 - 67 + 22 ^ 173 + 37 - 63 + 38;
        StatisticsPlaceholderCollection.constants[23] = (0x2D ^ 0x27) ^ (0x89 ^ 0x94);
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position modulo the key length.
     */
    private static String xorDecode(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] charArray;
        int n = (charArray = string.toCharArray()).length;
        for (int i = constants[0]; i < n; ++i) {
            char character = charArray[i];
            // The key index grows with each character and wraps through the modulo, so a key
            // shorter than the text repeats.
            stringBuilder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(stringBuilder);
    }

    // Decrypts with a key derived from the digest of the given key string
    private static String decryptWithDigest(String string, String key) {
        try {
            // The digest output becomes the raw key bytes, so the key length equals the digest
            // length.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            // Mode value 2 is Cipher.DECRYPT_MODE.
            instance.init(constants[2], secretKey);
            // The input is Base64 text; the decrypted bytes are read as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reached only after an exception, so callers receive null for that slot.
        return null;
    }

    // DES decryption with the key digest cut down to the DES key length
    private static String decryptDesTruncated(String string, String key) {
        try {
            // Arrays.copyOf trims the digest, or pads it with zero bytes if it is shorter, to the
            // length taken from the constants table.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[13]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            // Same decrypt mode as decryptWithDigest, using a DES key.
            instance.init(constants[2], secretKey);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Like the other helper, a failed decryption yields null rather than an exception.
        return null;
    }

}
