/*
 * Holds five public int fields and converts them to and from a BSON Document, with value-based
 * equals, hashCode and toString built from int-returning call sites. The accessors, equals,
 * hashCode, toString and both document methods never touch the fields or the library directly.
 * Each goes through a private static helper that links a ConstantCallSite through bootstrap on
 * first use, caches it (or the linkage error) in one slot of Linkage.cells, and then calls it with
 * invokeExact. bootstrap resolves the member from the methodRefs table, which the static
 * initializer builds from text decoded when the class loads. That initializer must fill
 * intConstants, then strings, then methodRefs, because each step indexes the arrays built before
 * it.
 */
package net.galrevik.games.lobby.jumpandrun;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

public class JumpAndRunSettings extends DocumentCommon<Document> {

    /**
     * The five int fields are public, so outside code can change them without going through the
     * setter-shaped call sites. equals, hashCode and toString see only whatever their
     * getter-shaped call sites return.
     */
    public int z2;
    /**
     * Holds the field types for field-handle lookups in bootstrap: a parts[2] that is not a method
     * descriptor is parsed as an index into this array. initMethodRefs stores Integer.TYPE as its
     * only element, so only index 0 resolves.
     */
    private static Class[] classConstants;
    /**
     * Holds nearly every numeric literal in the class, including array indexes, array sizes, the
     * cipher mode, the hash multiplier and the constructor's seed values. The static initializer
     * fills it first, because the string decoders and every later table step read from it.
     */
    private static int[] intConstants;
    public int x1;
    /**
     * Holds the encoded member references, one per bootstrap index. bootstrap parses its name
     * argument as an int, takes the entry at that index and splits it on the separator in
     * strings[intConstants[22]].
     */
    private static String[] methodRefs;
    /**
     * Holds decoded text: document keys, toString pieces, the bootstrap separator, and the raw
     * member references that initMethodRefs copies into methodRefs. An entry is null when its
     * DES-based decoding failed.
     */
    private static String[] strings;
    public int x2;
    public int z1;
    public int y;

    static {
        // The order matters. initStrings sizes its array with intConstants[46], and its decoders
        // read intConstants. initMethodRefs copies entries out of strings. Swapping any two of
        // these calls would index an array that is still null and abort class initialization.
        initIntConstants();
        initStrings();
        initMethodRefs();
    }

    /**
     * Seeds the fields through five setter-shaped call sites (cells 0, 2, 3, 4 and 5; cell 1 holds
     * the bootstrap handle) with intConstants[10] to [14]. The first construction also links those
     * sites. If linking fails, the constructor throws and the failure is cached, so every later
     * construction throws the same error without retrying.
     */
    public JumpAndRunSettings() {
        invokeSet0(this, intConstants[10]);
        invokeSet1(this, intConstants[11]);
        invokeSet2(this, intConstants[12]);
        invokeSet3(this, intConstants[13]);
        invokeSet4(this, intConstants[14]);
    }

    /**
     * Delegates to the call site in cell 6, typed (JumpAndRunSettings, Document) returning
     * JumpAndRunSettings. The declared return type is the raw DocumentCommon, so callers of this
     * hook lose the narrower type unless they cast.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return invokeReadFromDocument(this, document);
    }

    /**
     * Compares by identity first, then type, then one boolean call site, then five pairs of int
     * values. The first mismatch returns the intConstants[0] test; only a full match reaches the
     * intConstants[1] test.
     */
    @Override
    public boolean equals(Object other) {
        // This is the identity short-circuit: intConstants[1] is 1, so this returns true without
        // linking any call site.
        if (other == this) {
            return intConstants[1] != 0;
        } else if (!(other instanceof JumpAndRunSettings)) {
            // Null and any object that is not a JumpAndRunSettings take this branch, since
            // instanceof is false for null. All mismatch branches return the same intConstants[0]
            // test.
            return intConstants[0] != 0;
        } else {
            JumpAndRunSettings that = (JumpAndRunSettings) other;
            // Runs the (JumpAndRunSettings, Object) boolean site in cell 7 with the other object
            // as receiver and this as argument, the reverse of equals' own order. It must agree
            // before any int values are compared.
            if (!invokeEquals(that, this)) {
                return intConstants[0] != 0;
            } else if (invokeGet7(this) != invokeGet8(that)) {
                // Five pairs of getter-shaped sites decide the rest. Each pair reads this through
                // one helper and the other object through the next (cells 8/9, 10/11, 12/13, 14/15
                // and 16/17), and the first pair that differs ends the comparison.
                return intConstants[0] != 0;
            } else if (invokeGet9(this) != invokeGet10(that)) {
                return intConstants[0] != 0;
            } else if (invokeGet11(this) != invokeGet12(that)) {
                return intConstants[0] != 0;
            } else if (invokeGet13(this) != invokeGet14(that)) {
                return intConstants[0] != 0;
            } else if (invokeGet15(this) != invokeGet16(that)) {
                return intConstants[0] != 0;
            } else {
                // Reached only after the cell 7 check and all five int pairs matched.
                return intConstants[1] != 0;
            }
        }
    }

    /**
     * Base64-decodes the input and decrypts it with DES in decrypt mode; intConstants[2] is 2, the
     * value of Cipher.DECRYPT_MODE. The key is the UTF-8 digest of the secret, cut by
     * Arrays.copyOf to intConstants[8] bytes, which pads with zeros if the digest is shorter.
     */
    private static String decryptDes(String encoded, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[2] also serves as an array index, as bootstrap's descriptor-length
            // limit and as a string slot selector, so it cannot be changed for the cipher alone.
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, bad Base64, bad padding or a wrong key,
            // is printed and yields null, which initStrings stores as is. A null member reference
            // later makes bootstrap's split throw. bootstrap catches that and returns null, and
            // Linkage.site reports it as a BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the value to the setter-shaped site in cell 18, linked on the first call.
     */
    public void setY(int y) {
        invokeSet17(this, y);
    }

    /**
     * Follows the same Base64-then-decrypt path as decryptDes, but the full digest becomes the key
     * without truncation, and the algorithm names come from the literals given to SecretKeySpec
     * and Cipher.getInstance. Failures are printed and return null in the same way.
     */
    private static String decryptDesRaw(String encoded, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the value to the setter-shaped site in cell 19.
     */
    public void setZ2(int z2) {
        invokeSet18(this, z2);
    }

    /**
     * Builds text from six string pieces (strings at intConstants[16] to [21]) alternating with
     * five ints from the getter-shaped sites in cells 32 to 36, and turns the builder into a
     * String through cell 20.
     */
    @Override
    public String toString() {
        // The calls run inside out: Java evaluates the innermost call first because it is the
        // first argument of the next. So strings[intConstants[16]] is appended first by cell 31,
        // and the outermost append in cell 21 adds strings[intConstants[21]] last.
        return invokeToString(invokeAppend20(invokeAppendInt21(invokeAppend22(invokeAppendInt23(invokeAppend24(invokeAppendInt25(invokeAppend26(invokeAppendInt27(invokeAppend28(invokeAppendInt29(invokeAppend30(new StringBuilder(), strings[intConstants[16]]), invokeGet31(this)), strings[intConstants[17]]), invokeGet32(this)), strings[intConstants[18]]), invokeGet33(this)), strings[intConstants[19]]), invokeGet34(this)), strings[intConstants[20]]), invokeGet35(this)), strings[intConstants[21]]));
    }

    // Resolves an encoded member reference (owner, name, descriptor or type index) into a call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String cst, MethodType mt) throws NoSuchMethodException, IllegalAccessException {
        // The whole lookup sits in one try. Any Exception (an unparsable index, a missing class or
        // member, denied access) is printed and null is returned, which Linkage.site rejects as
        // not a CallSite. Errors, such as a failing class initializer, are not caught here.
        try {
            // cst is the name argument the helpers pass through Linkage.site. It must parse as an
            // int within the bounds of methodRefs, or the Exception catch below turns the failure
            // into a null result.
            String reference = methodRefs[Integer.parseInt(cst)];
            // parts[0] is the owner class name, parts[1] the member name, and parts[2] either a
            // method descriptor or a classConstants index. The length of parts[3] selects the kind
            // of handle.
            String[] parts = reference.split(strings[intConstants[22]]);
            // Class.forName with one argument uses the defining loader of this class, the same
            // loader the descriptor below is resolved against.
            Class owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle handle = null;
            // The length of parts[3] selects the kind: 2 finds a virtual method and 0 or 1 a
            // static method; 3 an instance getter, intConstants[4] a static getter,
            // intConstants[5] an instance setter, and any other longer length a static setter. For
            // example, a two-character parts[3] with an (int)void descriptor yields a virtual
            // handle typed (owner, int)void.
            int length = parts[intConstants[3]].length();
            if (length <= intConstants[2]) {
                // Resolves the descriptor's types through this class's loader. A type it cannot
                // find raises TypeNotPresentException, a RuntimeException that the catch below
                // turns into a null result.
                MethodType invocationType = MethodType.fromMethodDescriptorString(parts[intConstants[2]], JumpAndRunSettings.class.getClassLoader());
                if (length == intConstants[2]) {
                    // findVirtual puts the owner class itself first in the handle type.
                    // Linkage.site demands the helper's exact type, so owner must be exactly the
                    // helper's receiver class, for example this class for (JumpAndRunSettings,
                    // int)void.
                    handle = lookup.findVirtual(owner, name, invocationType);
                } else {
                    // A static handle's type is exactly the descriptor's, with no receiver
                    // parameter added.
                    handle = lookup.findStatic(owner, name, invocationType);
                }
            } else {
                // Field kinds read parts[2] as a number rather than a descriptor. classConstants
                // holds one element, so any index other than 0 throws and ends in the null result
                // below.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
                if (length == intConstants[3]) {
                    // A getter handle takes an owner instance and returns the field value, giving
                    // (owner)int for the int field type that classConstants supplies.
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (length == intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == intConstants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // ConstantCallSite fixes the target permanently, which is what lets each helper keep
            // its site in one cell and never relink.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the value from the getter-shaped site in cell 37.
     */
    public int getX1() {
        return invokeGet36(this);
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, and XORs each char with the key char at
     * a running index modulo the key length. Nothing is caught, so bad Base64 throws
     * IllegalArgumentException out of the static initializer and class loading fails.
     */
    private static String decryptXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] keyChar = key.toCharArray();
        // The index starts at intConstants[0] and grows by one per character, and the modulo wraps
        // it. With a three-char key, characters three positions apart always use the same key
        // char.
        int keyIndex = intConstants[0];
        for (char c : string.toCharArray()) {
            // XORing two chars yields an int, and casting it back to char loses nothing because
            // both operands fit in 16 bits.
            out.append((char) (c ^ keyChar[keyIndex++ % keyChar.length]));
        }
        return String.valueOf(out);
    }

    /**
     * Copies strings entries into methodRefs, using destination indexes taken from different
     * intConstants slots than the source indexes. bootstrap reads only methodRefs, so this must
     * run after initStrings and before the first call site links.
     */
    private static void initMethodRefs() {
        // Sized by intConstants[23]. Every destination index below must fit; otherwise an
        // ArrayIndexOutOfBoundsException aborts class initialization as an
        // ExceptionInInitializerError.
        methodRefs = new String[intConstants[23]];
        methodRefs[intConstants[24]] = strings[intConstants[25]];
        methodRefs[intConstants[0]] = strings[intConstants[24]];
        methodRefs[intConstants[6]] = strings[intConstants[26]];
        methodRefs[intConstants[5]] = strings[intConstants[27]];
        methodRefs[intConstants[4]] = strings[intConstants[28]];
        methodRefs[intConstants[2]] = strings[intConstants[29]];
        methodRefs[intConstants[7]] = strings[intConstants[23]];
        methodRefs[intConstants[16]] = strings[intConstants[30]];
        methodRefs[intConstants[22]] = strings[intConstants[31]];
        methodRefs[intConstants[9]] = strings[intConstants[32]];
        methodRefs[intConstants[25]] = strings[intConstants[33]];
        methodRefs[intConstants[29]] = strings[intConstants[34]];
        methodRefs[intConstants[3]] = strings[intConstants[35]];
        methodRefs[intConstants[28]] = strings[intConstants[36]];
        methodRefs[intConstants[18]] = strings[intConstants[37]];
        methodRefs[intConstants[19]] = strings[intConstants[38]];
        methodRefs[intConstants[26]] = strings[intConstants[39]];
        methodRefs[intConstants[21]] = strings[intConstants[40]];
        methodRefs[intConstants[1]] = strings[intConstants[41]];
        methodRefs[intConstants[27]] = strings[intConstants[42]];
        methodRefs[intConstants[17]] = strings[intConstants[43]];
        methodRefs[intConstants[8]] = strings[intConstants[44]];
        methodRefs[intConstants[20]] = strings[intConstants[45]];
        // classConstants gets intConstants[1], which is one slot, filled with the primitive int
        // class for field lookups.
        classConstants = new Class[intConstants[1]];
        classConstants[intConstants[0]] = Integer.TYPE;
    }

    /**
     * Computes a polynomial hash over the five int values from the getter-shaped sites in cells 38
     * to 42, visited in that order.
     */
    @Override
    public int hashCode() {
        int prime = intConstants[15];
        // Starts at intConstants[1], which is 1. Each later step multiplies by intConstants[15]
        // and adds one value, and int overflow wraps silently.
        int result = intConstants[1];
        // Worked example with a multiplier of 2 and values 1, 2, 3, 4, 5: 1*2+1=3, 3*2+2=8,
        // 8*2+3=19, 19*2+4=42, 42*2+5=89. Equal values in the same order always give equal hashes.
        result = result * intConstants[15] + invokeGet37(this);
        result = result * intConstants[15] + invokeGet38(this);
        result = result * intConstants[15] + invokeGet39(this);
        result = result * intConstants[15] + invokeGet40(this);
        result = result * intConstants[15] + invokeGet41(this);
        return result;
    }

    public int getZ1() {
        return invokeGet42(this);
    }

    /**
     * Runs five read-then-set steps. Each passes a key from strings (entries selected by
     * intConstants[0] to [4]) and the document to a (String, Document)int site, then stores the
     * result through a setter-shaped site. Returns this for chaining. readFromDocument_2 calls a
     * site in cell 6 instead of this method.
     */
    public JumpAndRunSettings readFromDocument(Document doc) {
        // Within each step Java evaluates the read before the set, and the steps run in order. A
        // failing read therefore leaves earlier steps applied. This step uses cells 45 and 44; the
        // next ones pair 47/46, 49/48, 51/50 and 53/52.
        invokeSet43(this, invokeReadInt44(strings[intConstants[0]], doc));
        invokeSet45(this, invokeReadInt46(strings[intConstants[1]], doc));
        invokeSet47(this, invokeReadInt48(strings[intConstants[2]], doc));
        invokeSet49(this, invokeReadInt50(strings[intConstants[3]], doc));
        invokeSet51(this, invokeReadInt52(strings[intConstants[4]], doc));
        return this;
    }

    @Override
    public Document createDocument() {
        // Builds the document inside out. The innermost put (cell 58) runs first on a new
        // Document, with key strings[intConstants[5]] and the boxed value from cell 60. Each outer
        // put (57, 56, 55, 54) receives the Document the previous one returned. Keys come through
        // intConstants[5] to [9], not the [0] to [4] that readFromDocument uses, so a round trip
        // relies on those entries holding matching text.
        return invokePut53(invokePut54(invokePut55(invokePut56(invokePut57(new Document(), strings[intConstants[5]], invokeBox58(invokeGet59(this))), strings[intConstants[6]], invokeBox60(invokeGet61(this))), strings[intConstants[7]], invokeBox62(invokeGet63(this))), strings[intConstants[8]], invokeBox64(invokeGet65(this))), strings[intConstants[9]], invokeBox66(invokeGet67(this)));
    }

    /**
     * Passes the value to the setter-shaped site in cell 69.
     */
    public void setX2(int x2) {
        invokeSet68(this, x2);
    }

    /**
     * Fills all 47 slots with constant expressions that the compiler folds. Only the
     * String.length() calls run at class load. Slots 1, 2 and 3 come from one-, two- and
     * three-space literals, so they hold 1, 2 and 3.
     */
    private static void initIntConstants() {
        intConstants = new int[47];
        // Java binds & tighter than ^. The right operand is therefore 0x9b ^ 0x93 ^ ((0x22 ^ 0x7d)
        // & ~(0x32 ^ 0x6d)) ^ -1, and XOR with -1 flips every bit.
        intConstants[0] = (0xee ^ 0xae ^ (0xb ^ 0x43)) & (0x9b ^ 0x93 ^ (0x22 ^ 0x7d) & ~(0x32 ^ 0x6d) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x97 ^ 0xbc ^ (0x39 ^ 0x16);
        intConstants[5] = 0xbf ^ 0x8c ^ (0xb2 ^ 0x84);
        // + and - bind tighter than ^, so this is (87 + 25 - 29 + 56) ^ (47 + 109 - 62 + 47). The
        // other sum-XOR-sum slots group the same way.
        intConstants[6] = 87 + 25 - 29 + 56 ^ 47 + 109 - 62 + 47;
        intConstants[7] = 0x34 ^ 0x33;
        intConstants[8] = 0x22 ^ 0x5f ^ (6 ^ 0x73);
        intConstants[9] = 0x29 ^ 0x20;
        intConstants[10] = 0x1f ^ 0x67;
        // Subtracting a negated value adds it, so - -(0xc7 ^ 0x8e) is the same as + (0xc7 ^ 0x8e).
        intConstants[11] = (0x52 ^ 0x46) + (0xba ^ 0x8d) - -(0xc7 ^ 0x8e) + (0xb3 ^ 0xb8);
        // ~a & b keeps only the bits of 0x17bc that are clear in 0x1690; the other ~a & b slot
        // works the same way.
        intConstants[12] = ~0x1690 & 0x17bc;
        // The - -2 inside the second group adds 2. Only the final XOR pair is grouped by
        // parentheses; the rest is plain left-to-right addition and subtraction.
        intConstants[13] = 48 + 94 - 78 + 110 + (43 + 68 - -2 + 48) - (135 + 146 - 218 + 117) + (0xA6 ^ 0x84);
        intConstants[14] = ~0x5C08 & 0x5D7B;
        // intConstants[15] is the multiplier hashCode applies at each of its five steps.
        intConstants[15] = 0x73 ^ 0x48;
        intConstants[16] = 0x48 ^ 0x5d ^ (0x76 ^ 0x69);
        intConstants[17] = 0xcc ^ 0xc7;
        intConstants[18] = 0x2e ^ 0x13 ^ (0x4d ^ 0x7c);
        intConstants[19] = 38 + 100 - 87 + 89 ^ 92 + 90 - 80 + 27;
        intConstants[20] = 102 + 71 - 119 + 92 ^ 67 + 17 - -47 + 25;
        intConstants[21] = 0x10 ^ 0x1f;
        // intConstants[22] selects the separator string that bootstrap splits each member
        // reference on.
        intConstants[22] = 0xd6 ^ 0xc6;
        // intConstants[23] is both the length of methodRefs and one of the source indexes into
        // strings.
        intConstants[23] = 0xd2 ^ 0xc5;
        intConstants[24] = 0x3a ^ 0x15 ^ (0x6d ^ 0x50);
        intConstants[25] = 0x7b ^ 0x6a;
        intConstants[26] = 0x21 ^ 0x32;
        intConstants[27] = 0xa8 ^ 0xbc;
        intConstants[28] = 0xd3 ^ 0xc6;
        intConstants[29] = 0x47 ^ 0x24 ^ (0xed ^ 0x98);
        intConstants[30] = 0xfa ^ 0xb4 ^ (0x3b ^ 0x6d);
        intConstants[31] = 12 + 77 - -7 + 70 ^ 57 + 52 - 74 + 156;
        intConstants[32] = 8 ^ 0x12;
        intConstants[33] = 133 + 43 - 54 + 13 ^ 1 + 142 - 33 + 46;
        intConstants[34] = 0xc3 ^ 0x91 ^ (7 ^ 0x49);
        intConstants[35] = 52 + 83 - -43 + 39 ^ 186 + 54 - 156 + 112;
        intConstants[36] = 0x81 ^ 0x9f;
        intConstants[37] = 0xc8 ^ 0xb5 ^ (0xf3 ^ 0x91);
        intConstants[38] = 29 + 139 - 151 + 123 ^ 57 + 90 - 113 + 138;
        intConstants[39] = 0x13 ^ 0x32;
        intConstants[40] = 0x20 ^ 7 ^ (0x7e ^ 0x7b);
        intConstants[41] = 0x78 ^ 0x5b;
        intConstants[42] = 0x6a ^ 0x7e ^ (0xa6 ^ 0x96);
        intConstants[43] = 0x6c ^ 0x3d ^ (0x41 ^ 0x35);
        intConstants[44] = 0x5d ^ 0x67 ^ (0xb ^ 0x17);
        intConstants[45] = 2 ^ 0x54 ^ (0x12 ^ 0x63);
        // intConstants[46] is the length of the strings array, so every index initStrings uses
        // must be below it.
        intConstants[46] = 0x38 ^ 0x10;
    }

    /**
     * Returns the value from the getter-shaped site in cell 70.
     */
    public int getX2() {
        return invokeGet69(this);
    }

    /**
     * Returns the value from the getter-shaped site in cell 71.
     */
    public int getY() {
        return invokeGet70(this);
    }

    /**
     * A plain instanceof test with no call site, so it never triggers linking, and it returns
     * false for null.
     */
    public boolean canEqual(Object other) {
        return other instanceof JumpAndRunSettings;
    }

    /**
     * Fills strings through three decoders with literal arguments. The DES-based decoders turn a
     * failure into a null entry, while a decryptXor failure throws and aborts class
     * initialization. After that the JVM reports NoClassDefFoundError on every later use of the
     * class.
     */
    private static void initStrings() {
        // Any slot not assigned below stays null. The assignment order is free, because no decoder
        // reads strings.
        strings = new String[intConstants[46]];
        strings[intConstants[0]] = decryptDes("", "");
        strings[intConstants[1]] = decryptDesRaw("", "");
        strings[intConstants[2]] = decryptDesRaw("", "");
        strings[intConstants[3]] = decryptDesRaw("", "");
        strings[intConstants[4]] = decryptDes("", "");
        strings[intConstants[5]] = decryptDes("", "");
        strings[intConstants[6]] = decryptXor("", "");
        strings[intConstants[7]] = decryptDes("", "");
        strings[intConstants[8]] = decryptXor("", "");
        strings[intConstants[9]] = decryptDesRaw("", "");
        strings[intConstants[16]] = decryptDes("", "");
        strings[intConstants[17]] = decryptXor("", "");
        strings[intConstants[18]] = decryptXor("", "");
        strings[intConstants[19]] = decryptDes("", "");
        strings[intConstants[20]] = decryptDesRaw("", "");
        strings[intConstants[21]] = decryptDes("", "");
        strings[intConstants[22]] = decryptXor("", "");
        strings[intConstants[25]] = decryptXor("", "");
        strings[intConstants[24]] = decryptDes("", "");
        strings[intConstants[26]] = decryptDesRaw("", "");
        strings[intConstants[27]] = decryptDes("", "");
        strings[intConstants[28]] = decryptDesRaw("", "");
        strings[intConstants[29]] = decryptXor("", "");
        strings[intConstants[23]] = decryptDes("", "");
        strings[intConstants[30]] = decryptDesRaw("", "");
        strings[intConstants[31]] = decryptXor("", "");
        strings[intConstants[32]] = decryptXor("", "");
        strings[intConstants[33]] = decryptXor("", "");
        strings[intConstants[34]] = decryptXor("", "");
        strings[intConstants[35]] = decryptXor("", "");
        strings[intConstants[36]] = decryptDes("", "");
        strings[intConstants[37]] = decryptXor("", "");
        strings[intConstants[38]] = decryptDes("", "");
        strings[intConstants[39]] = decryptDes("", "");
        strings[intConstants[40]] = decryptXor("", "");
        strings[intConstants[41]] = decryptDes("", "");
        strings[intConstants[42]] = decryptDesRaw("", "");
        strings[intConstants[43]] = decryptDes("", "");
        strings[intConstants[44]] = decryptDesRaw("", "");
        strings[intConstants[45]] = decryptDes("", "");
    }

    /**
     * Passes the value to the setter-shaped site in cell 72.
     */
    public void setZ1(int z1) {
        invokeSet71(this, z1);
    }

    /**
     * Returns the value from the getter-shaped site in cell 73.
     */
    public int getZ2() {
        return invokeGet72(this);
    }

    /**
     * Passes the value to the setter-shaped site in cell 74, the highest of the 75 cells.
     */
    public void setX1(int x1) {
        invokeSet73(this, x1);
    }

    /**
     * Every helper below follows this pattern: check its own cell, link once on a miss, then
     * invoke. Cell 0 holds a (JumpAndRunSettings, int)void site, which the constructor calls with
     * intConstants[10].
     */
    private static void invokeSet0(JumpAndRunSettings settings, int value) {
        // A non-null cell means linking already happened, successfully or not, and the entry is
        // reused without calling bootstrap again.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Builds the site from the bootstrap handle, this class's lookup, a name argument
                // and the expected type. Linkage.keep stores it only if the cell is still empty,
                // so threads racing here all end up using whichever entry was stored first.
                linkage = Linkage.keep(0, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                // A LinkageError is stored in place of a site. This covers the
                // BootstrapMethodError that Linkage.site throws for a null or mistyped site and a
                // cached failure rethrown by bootstrapHandle. Later calls rethrow the same error
                // without retrying.
                linkage = Linkage.keep(0, null, linkError);
            }
        }

        // linkage.get() throws the stored error if there is one. invokeExact then needs the call's
        // exact static type (JumpAndRunSettings, int)void, which Linkage.site already checked
        // against the target.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            // Linkage.pass rethrows the original throwable unchanged, checked or not, so callers
            // see the target's own exception rather than a wrapper. The throw keyword only
            // satisfies the compiler, because pass never returns.
            throw Linkage.pass(cause);
        }
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with bootstrapType's (Lookup,
     * String, MethodType)CallSite shape. Every helper calls this before linking its own cell, so
     * the first helper call of any kind performs this lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(JumpAndRunSettings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectError) {
                // A reflective failure, such as no such method or no access, becomes the matching
                // LinkageError through Linkage.failure and is cached. Each later call then throws
                // that same error from linkage.get().
                linkage = Linkage.keep(1, null, Linkage.failure(reflectError));
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(1, null, linkError);
            }
        }

        // Throws the cached error if the lookup failed; otherwise returns the same handle every
        // time.
        return (MethodHandle) linkage.get();
    }

    /**
     * Mirrors bootstrap's own parameter list and return type, so findStatic can match it exactly.
     */
    private static MethodType bootstrapType() {
        Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * This is the type shared by every setter-shaped helper. MethodType.equals compares by value,
     * so Linkage.site's check passes against this freshly built instance.
     */
    private static MethodType setterType() {
        Class[] parameterTypes = new Class[]{JumpAndRunSettings.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    /**
     * Uses cell 2 with the same shape as invokeSet0. The constructor passes intConstants[11] here.
     */
    private static void invokeSet1(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(2, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 3; it receives the constructor's third seed value, intConstants[12].
     */
    private static void invokeSet2(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(3, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 4; it receives intConstants[13] from the constructor.
     */
    private static void invokeSet3(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(4, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 5 for the last constructor seed, intConstants[14]. Once it runs, all five
     * constructor sites are linked.
     */
    private static void invokeSet4(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(5, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 6 with readType. The cast to JumpAndRunSettings is part of invokeExact's call
     * type: without it the call would be typed to return Object and fail with
     * WrongMethodTypeException.
     */
    private static JumpAndRunSettings invokeReadFromDocument(JumpAndRunSettings settings, Document document) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.readType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(6, null, linkError);
            }
        }

        try {
            return (JumpAndRunSettings) ((CallSite) linkage.get()).getTarget().invokeExact(settings, document);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (JumpAndRunSettings, Document) returning JumpAndRunSettings, the one
     * document-reading shape with a receiver.
     */
    private static MethodType readType() {
        Class[] parameterTypes = new Class[]{JumpAndRunSettings.class, Document.class};
        return MethodType.methodType(JumpAndRunSettings.class, parameterTypes);
    }

    /**
     * Uses cell 7. The (boolean) cast fixes the primitive return in the call type, which must
     * equal equalsType exactly.
     */
    private static boolean invokeEquals(JumpAndRunSettings settings, Object other) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.equalsType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(7, null, linkError);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(settings, other);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (JumpAndRunSettings, Object) returning boolean, used only by invokeEquals.
     */
    private static MethodType equalsType() {
        Class[] parameterTypes = new Class[]{JumpAndRunSettings.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }

    /**
     * Uses cell 8; equals applies it to this in its first int comparison.
     */
    private static int invokeGet7(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(8, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (JumpAndRunSettings)int, the shape shared by all 30 getter-shaped helpers in this
     * class.
     */
    private static MethodType intGetterType() {
        Class[] parameterTypes = new Class[]{JumpAndRunSettings.class};
        return MethodType.methodType(Integer.TYPE, parameterTypes);
    }

    /**
     * Uses cell 9; reads the other object for comparison with the value from cell 8.
     */
    private static int invokeGet8(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(9, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 10; reads this for the second pair in equals.
     */
    private static int invokeGet9(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(10, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 11; reads the other object for the second pair.
     */
    private static int invokeGet10(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(11, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 12; reads this for the third pair.
     */
    private static int invokeGet11(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(12, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 13; reads the other object for the third pair.
     */
    private static int invokeGet12(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(13, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 14; reads this for the fourth pair.
     */
    private static int invokeGet13(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(14, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 15; reads the other object for the fourth pair.
     */
    private static int invokeGet14(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(15, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 16; reads this for the fifth and last pair.
     */
    private static int invokeGet15(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(16, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 17; reads the other object for the last pair. If it matches, equals returns the
     * intConstants[1] test.
     */
    private static int invokeGet16(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(17, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 18; setY is its only caller.
     */
    private static void invokeSet17(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(18, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 19; setZ2 is its only caller.
     */
    private static void invokeSet18(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(19, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 20 as the last step of toString, turning the fully appended builder into the
     * result.
     */
    private static String invokeToString(StringBuilder builder) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.toStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(20, null, linkError);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (StringBuilder)String, which the toString site must match exactly.
     */
    private static MethodType toStringType() {
        Class[] parameterTypes = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Uses cell 21 for the outermost append in toString, which adds strings[intConstants[21]]
     * after the fifth int.
     */
    private static StringBuilder invokeAppend20(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(21, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (StringBuilder, String)StringBuilder for the six text appends. Returning the
     * builder is what lets toString nest one call inside the next.
     */
    private static MethodType appendStringType() {
        Class[] parameterTypes = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Uses cell 22 to append the fifth int, which comes from the site in cell 36.
     */
    private static StringBuilder invokeAppendInt21(StringBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(22, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (StringBuilder, int)StringBuilder. The int must stay primitive, because
     * invokeExact does not box to match the type.
     */
    private static MethodType appendIntType() {
        Class[] parameterTypes = new Class[]{StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Uses cell 23 to append strings[intConstants[20]] before the fifth int.
     */
    private static StringBuilder invokeAppend22(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(23, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 24 to append the fourth int, taken from cell 35.
     */
    private static StringBuilder invokeAppendInt23(StringBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(24, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 25 to append strings[intConstants[19]].
     */
    private static StringBuilder invokeAppend24(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(25, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 26 to append the third int, taken from cell 34.
     */
    private static StringBuilder invokeAppendInt25(StringBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(26, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 27 to append strings[intConstants[18]].
     */
    private static StringBuilder invokeAppend26(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(27, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 28 to append the second int, taken from cell 33.
     */
    private static StringBuilder invokeAppendInt27(StringBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(28, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 29 to append strings[intConstants[17]].
     */
    private static StringBuilder invokeAppend28(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(29, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 30 to append the first int, taken from cell 32.
     */
    private static StringBuilder invokeAppendInt29(StringBuilder builder, int value) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(30, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 31 for the innermost append, the first one to run, which puts
     * strings[intConstants[16]] into the new builder.
     */
    private static StringBuilder invokeAppend30(StringBuilder builder, String text) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.appendStringType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(31, null, linkError);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 32 to supply the first int that toString appends.
     */
    private static int invokeGet31(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(32, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 33 to supply the second int in toString.
     */
    private static int invokeGet32(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(33, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 34 to supply the third int in toString.
     */
    private static int invokeGet33(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(34, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 35 to supply the fourth int in toString.
     */
    private static int invokeGet34(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(35, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 36 to supply the fifth int in toString.
     */
    private static int invokeGet35(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(36, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 37; getX1 returns its result directly.
     */
    private static int invokeGet36(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(37, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 38 for the first value folded into hashCode.
     */
    private static int invokeGet37(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(38, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 39 for the second hashCode value.
     */
    private static int invokeGet38(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(39, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 40 for the third hashCode value.
     */
    private static int invokeGet39(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(40, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 41 for the fourth hashCode value.
     */
    private static int invokeGet40(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(41, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 42 for the fifth and last hashCode value.
     */
    private static int invokeGet41(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(42, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 43; getZ1 returns its result directly.
     */
    private static int invokeGet42(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(43, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 44 to store the first value readFromDocument reads.
     */
    private static void invokeSet43(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(44, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 45 with readIntType. It takes the key and document and returns a primitive int;
     * any exception the target throws reaches the caller unchanged through Linkage.pass.
     */
    private static int invokeReadInt44(String key, Document document) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.readIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(45, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (String, Document)int with no receiver parameter, the shape shared by the five
     * document reads.
     */
    private static MethodType readIntType() {
        Class[] parameterTypes = new Class[]{String.class, Document.class};
        return MethodType.methodType(Integer.TYPE, parameterTypes);
    }

    /**
     * Uses cell 46 to store the second document value.
     */
    private static void invokeSet45(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(46, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 47 to read the second document value with the key at intConstants[1].
     */
    private static int invokeReadInt46(String key, Document document) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.readIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(47, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 48 to store the third document value.
     */
    private static void invokeSet47(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(48, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 49 to read the third document value with the key at intConstants[2].
     */
    private static int invokeReadInt48(String key, Document document) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.readIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(49, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 50 to store the fourth document value.
     */
    private static void invokeSet49(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(50, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 51 to read the fourth document value with the key at intConstants[3].
     */
    private static int invokeReadInt50(String key, Document document) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.readIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(51, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 52 to store the fifth document value.
     */
    private static void invokeSet51(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(52, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 53 to read the fifth document value with the key at intConstants[4].
     */
    private static int invokeReadInt52(String key, Document document) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.readIntType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(53, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 54 for the outermost put, the last to run, which adds the key at intConstants[9].
     * Its returned Document is what createDocument returns.
     */
    private static Document invokePut53(Document document, String key, Object value) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.putType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(54, null, linkError);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (Document, String, Object)Document. The Document return is what lets
     * createDocument chain one put into the next.
     */
    private static MethodType putType() {
        Class[] parameterTypes = new Class[]{Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameterTypes);
    }

    /**
     * Uses cell 55 to add the key at intConstants[8].
     */
    private static Document invokePut54(Document document, String key, Object value) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.putType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(55, null, linkError);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 56 to add the key at intConstants[7].
     */
    private static Document invokePut55(Document document, String key, Object value) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.putType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(56, null, linkError);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 57 to add the key at intConstants[6].
     */
    private static Document invokePut56(Document document, String key, Object value) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.putType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(57, null, linkError);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 58 for the innermost put, the first to run, applied to the freshly created
     * Document with the key at intConstants[5].
     */
    private static Document invokePut57(Document document, String key, Object value) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.putType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(58, null, linkError);
            }
        }

        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 59 to box the value from cell 60 for the first put.
     */
    private static Integer invokeBox58(int value) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.boxType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(59, null, linkError);
            }
        }

        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Describes (int)Integer. The Integer result is then passed as the Object value of a put
     * helper.
     */
    private static MethodType boxType() {
        Class[] parameterTypes = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameterTypes);
    }

    /**
     * Uses cell 60 to supply the first value createDocument stores.
     */
    private static int invokeGet59(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(60, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 61 to box the value from cell 62.
     */
    private static Integer invokeBox60(int value) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.boxType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(61, null, linkError);
            }
        }

        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 62 to supply the second stored value.
     */
    private static int invokeGet61(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(62, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 63 to box the value from cell 64.
     */
    private static Integer invokeBox62(int value) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(63, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.boxType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(63, null, linkError);
            }
        }

        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 64 to supply the third stored value.
     */
    private static int invokeGet63(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(64, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(64, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 65 to box the value from cell 66.
     */
    private static Integer invokeBox64(int value) {
        Linkage linkage = Linkage.cells.get(65);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(65, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.boxType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(65, null, linkError);
            }
        }

        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 66 to supply the fourth stored value.
     */
    private static int invokeGet65(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(66);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(66, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(66, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 67 to box the value from cell 68 for the outermost put.
     */
    private static Integer invokeBox66(int value) {
        Linkage linkage = Linkage.cells.get(67);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(67, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.boxType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(67, null, linkError);
            }
        }

        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 68 to supply the fifth and last stored value.
     */
    private static int invokeGet67(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(68);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(68, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(68, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 69; setX2 is its only caller.
     */
    private static void invokeSet68(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(69);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(69, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(69, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 70; getX2 is its only caller.
     */
    private static int invokeGet69(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(70);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(70, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(70, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 71; getY is its only caller.
     */
    private static int invokeGet70(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(71);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(71, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(71, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 72; setZ1 is its only caller.
     */
    private static void invokeSet71(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(72);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(72, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(72, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 73; getZ2 is its only caller.
     */
    private static int invokeGet72(JumpAndRunSettings settings) {
        Linkage linkage = Linkage.cells.get(73);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(73, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.intGetterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(73, null, linkError);
            }
        }

        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(settings);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    /**
     * Uses cell 74, the last slot of Linkage.cells; setX1 is its only caller.
     */
    private static void invokeSet73(JumpAndRunSettings settings, int value) {
        Linkage linkage = Linkage.cells.get(74);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(74, Linkage.site(JumpAndRunSettings.bootstrapHandle(), MethodHandles.lookup(), "", JumpAndRunSettings.setterType()), null);
            } catch (LinkageError linkError) {
                linkage = Linkage.keep(74, null, linkError);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(settings, value);
        } catch (Throwable cause) {
            throw Linkage.pass(cause);
        }
    }

    // Holds one lazily linked call site (or its linkage failure) per cell index.
    private static final class Linkage {
        /**
         * Has 75 slots, one for each cell index 0 to 74 used above. Slot 1 holds the bootstrap
         * MethodHandle and every other slot a CallSite. AtomicReferenceArray makes an entry, once
         * stored, visible to all threads without locking.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(75);
        /**
         * Holds the linked object, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores an entry only if the slot is still empty and returns whatever the slot then
         * holds, so the first writer wins. If thread A stores a site and thread B a failure for
         * the same cell, both get A's site.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached failure on every call, so a broken cell stays broken for the life of
         * the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs bootstrap with (lookup, name, expected type) and checks the result. arguments[2] is
         * the expected MethodType, compared by value with the target's type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null returned by a failed bootstrap also fails this check, since null is not
                // an instance of CallSite.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors, including LinkageErrors, pass through untouched. Any other throwable,
                // including the ClassCastException and WrongMethodTypeException above, becomes a
                // BootstrapMethodError, which the helpers catch as a LinkageError and cache.
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError that direct linking would raise, so
         * the bootstrap cell caches an Error and not a checked exception.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError already carried as the cause is returned as is, dropping the
            // reflective wrapper.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            } else {
                // Defaults to IncompatibleClassChangeError. The checks below replace it for three
                // specific types, and at most one can match, since none of those exception classes
                // extends another.
                LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    error = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(exception.getMessage());
                }

                // Sets the cause to the underlying cause when there is one, otherwise to the
                // reflective exception itself, so the stack trace keeps the original failure.
                error.initCause(exception.getCause() == null ? exception : exception.getCause());
                return error;
            }
        }

        /**
         * Rethrows any throwable without wrapping it. The cast to T is unchecked and erased, so
         * checked exceptions escape undeclared. The RuntimeException return type exists only so
         * callers can write throw pass(...); the method always throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
