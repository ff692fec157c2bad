/*
 * Holds a party chat request as a player plus message text, with Lombok supplying the constructor,
 * accessors and value methods. The static block builds lookup tables in a fixed order: integer
 * constants first, then decoded strings, then a string table and a class table copied from them.
 * The bootstrap method reads those tables to turn a numeric string into a method or field handle
 * wrapped in a constant call site. Every table must therefore be filled before any call site that
 * names bootstrap is linked.
 */
package net.galrevik.modules.party.actions;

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

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyChatAction extends ModuleAction {

    /**
     * Filled by initStrings from decoded text, and each slot is reached only through an
     * intConstants index; initStringTable copies several of its entries into stringTableB.
     */
    private static String[] stringTableA;
    /**
     * Indexed by the decimal string that bootstrap receives; each entry splits into owner, name,
     * descriptor or type-index, and kind fields.
     */
    private static String[] stringTableB;
    /**
     * Field types for getter and setter handles, chosen by a number parsed from one field of a
     * stringTableB entry.
     */
    private static Class[] classTable;
    /**
     * Index and size values read by every other static method, so initIntConstants must run first
     * in the static block.
     */
    private static int[] intConstants;

    static { initIntConstants(); initStrings(); initStringTable(); }

    final public APIPlayer apiPlayer;
    final public String message;

    public void perform() {

    }

    /**
     * Lombok's generated equals checks the other object with canEqual, so a subclass that
     * overrides this can refuse equality with plain PartyChatAction instances.
     */
    public boolean canEqual(Object other) {
        return other instanceof PartyChatAction;
    }

    // Resolves an encoded "owner:name:descriptor:kind" entry into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The decimal string s picks one stringTableB entry, which is cut at the separator
            // held in stringTableA; a non-numeric s or an index outside the table throws and ends
            // in the catch below.
            final String[] split = PartyChatAction.stringTableB[Integer.parseInt(s)].split(PartyChatAction.stringTableA[PartyChatAction.intConstants[5]]);
            final Class<?> clazz = Class.forName(split[PartyChatAction.intConstants[1]]);
            final String s2 = split[PartyChatAction.intConstants[0]];
            MethodHandle methodHandle = null;
            // The length of the kind field, not its content, picks the lookup: up to
            // intConstants[4] characters means a method, and anything longer means a field
            // accessor.
            final int length = split[PartyChatAction.intConstants[5]].length();
            if (length <= PartyChatAction.intConstants[4]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible there.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[PartyChatAction.intConstants[4]], PartyChatAction.class.getClassLoader());
                // A length equal to intConstants[4] yields an instance method handle, and shorter
                // lengths fall to a static one.
                if (length == PartyChatAction.intConstants[4]) {
                    methodHandle = lookup.findVirtual(clazz, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(clazz, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, the same split slot holds a number indexing classTable instead of a
                // descriptor, giving the field's type.
                final Class<?> clazz2 = PartyChatAction.classTable[Integer.parseInt(split[PartyChatAction.intConstants[4]])];
                if (length == PartyChatAction.intConstants[5]) {
                    methodHandle = lookup.findGetter(clazz, s2, clazz2);
                }
                else if (length == PartyChatAction.intConstants[6]) {
                    methodHandle = lookup.findStaticGetter(clazz, s2, clazz2);
                }
                else if (length == PartyChatAction.intConstants[7]) {
                    methodHandle = lookup.findSetter(clazz, s2, clazz2);
                }
                else {
                    methodHandle = lookup.findStaticSetter(clazz, s2, clazz2);
                }
            }
            // A constant call site binds the handle once, so the calling instruction keeps that
            // target for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // On any failure the stack trace is printed and null is returned, so linking that call
            // fails at the caller.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes s from Base64 as UTF-8 text, then XORs each character with the key character at the
     * same position modulo the key length; with key "ab" and three characters, key positions 0, 1
     * and 0 are used. The key must be non-empty whenever the decoded text is, because a modulo by
     * zero length throws ArithmeticException.
     */
    private static String decodeBase64Xor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // n walks the key and n2 walks the text; both start from the same constant and advance
        // together on each pass.
        int n = PartyChatAction.intConstants[1];
        final char[] charArray2 = s3.toCharArray();
        final int length = charArray2.length;
        int n2 = PartyChatAction.intConstants[1];
        while (n2 < length) {
            final char c = charArray2[n2];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++n2;
        }
        return String.valueOf(sb);
    }

    private static String decodeDes(final String s, final String s2) {
        try {
            // The key is the digest of s2, cut or zero-padded by Arrays.copyOf to intConstants[11]
            // bytes before the DES key spec is built.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), PartyChatAction.intConstants[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[4] holds 2, which Cipher defines as DECRYPT_MODE, so the Base64-decoded
            // bytes of s are decrypted.
            instance.init(PartyChatAction.intConstants[4], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure in the digest, key, cipher setup or decryption is printed and reported
            // as null, so the caller stores null in its table slot.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decodeDesDefault(final String s, final String s2) {
        try {
            // Unlike decodeDes, the full digest is used as key material with no length cut, and
            // the key spec and cipher take their algorithm names from the literals here rather
            // than a fixed DES.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(PartyChatAction.intConstants[4], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the seventeen-slot table of small integers used as indexes, sizes and lookup-kind
     * lengths; some slots are plain string lengths, and the others are constant expressions.
     */
    private static void initIntConstants() {
        (PartyChatAction.intConstants = new int[17])[0] = " ".length();
        PartyChatAction.intConstants[1] = (27 + 64 - 38 + 144 ^ 110 + 100 - 63 + 45) & (0x66 ^ 0x12 ^ (0x6f ^ 0x1e) ^ -" ".length());
        PartyChatAction.intConstants[2] = 0x67 ^ 0x3f ^ (0xe8 ^ 0x8b);
        PartyChatAction.intConstants[3] = 0x97 ^ 0xa9 ^ (0xb7 ^ 0xa2);
        PartyChatAction.intConstants[4] = "  ".length();
        PartyChatAction.intConstants[5] = "   ".length();
        PartyChatAction.intConstants[6] = 0xc6 ^ 0xc2;
        PartyChatAction.intConstants[7] = 0x2f ^ 0x5b ^ (0x4d ^ 0x3c);
        PartyChatAction.intConstants[8] = 0xa7 ^ 0xad;
        PartyChatAction.intConstants[9] = 31 + 69 - 82 + 134 ^ 106 + 28 - 67 + 91;
        PartyChatAction.intConstants[10] = 0x33 ^ 0x34;
        PartyChatAction.intConstants[11] = 7 ^ 0x16 ^ (0xa1 ^ 0xb8);
        PartyChatAction.intConstants[12] = 0x8e ^ 0x87;
        PartyChatAction.intConstants[13] = 0x72 ^ 0x79;
        PartyChatAction.intConstants[14] = 58 + 54 - -58 + 15 ^ 14 + 162 - 77 + 82;
        PartyChatAction.intConstants[15] = 0x5c ^ 0x1c ^ (0x8b ^ 0xc6);
        PartyChatAction.intConstants[16] = 0xbc ^ 0xb8 ^ (0x73 ^ 0x79);
    }

    /**
     * stringTableA is sized by intConstants[16], and each slot gets the result of one of the three
     * decoders; a failure in decodeDes or decodeDesDefault leaves null in that slot.
     */
    private static void initStrings() {
        (PartyChatAction.stringTableA = new String[PartyChatAction.intConstants[16]])[PartyChatAction.intConstants[1]] = decodeDes("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[0]] = decodeDes("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[4]] = decodeBase64Xor("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[5]] = decodeBase64Xor("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[6]] = decodeDes("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[7]] = decodeDesDefault("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[9]] = decodeBase64Xor("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[10]] = decodeBase64Xor("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[11]] = decodeDes("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[12]] = decodeDesDefault("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[8]] = decodeDes("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[13]] = decodeDes("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[14]] = decodeDesDefault("", "");
        PartyChatAction.stringTableA[PartyChatAction.intConstants[15]] = decodeDes("", "");
    }

    /**
     * stringTableB, sized by intConstants[8], takes entries copied from stringTableA under
     * different indexes, so it must run after initStrings has set those slots.
     */
    private static void initStringTable() {
        (PartyChatAction.stringTableB = new String[PartyChatAction.intConstants[8]])[PartyChatAction.intConstants[4]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[6]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[7]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[7]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[0]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[9]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[1]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[10]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[9]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[11]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[10]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[12]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[12]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[8]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[6]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[13]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[5]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[14]];
        PartyChatAction.stringTableB[PartyChatAction.intConstants[11]] = PartyChatAction.stringTableA[PartyChatAction.intConstants[15]];
        (PartyChatAction.classTable = new Class[PartyChatAction.intConstants[4]])[PartyChatAction.intConstants[0]] = String.class;
        PartyChatAction.classTable[PartyChatAction.intConstants[1]] = APIPlayer.class;
    }
}
