/*
 * Declares a game field with a public int id and a GameFieldType type, and gives it Document
 * conversion, accessors, hashCode, equals, toString and a world Location lookup. Nearly every
 * operation is carried out by private static link helpers. Each helper links a CallSite through
 * the bootstrap method on first use, caches the CallSite or its LinkageError in its own
 * CallLinkage cell, and invokes the target with an exact MethodType. The static initializer must
 * fill intTable, then stringTable, then bootstrapNames and classTable, because each step indexes
 * the tables built before it. bootstrap then reads those tables to choose the class, the member
 * and the kind of handle.
 */
package net.galrevik.games.marioparty.utils;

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
import net.galrevik.gameapi.locations.utils.LocationCollection;
import net.galrevik.games.marioparty.MarioParty;
import net.galrevik.games.marioparty.manager.GameFieldManager;

import org.bson.Document;
import org.bukkit.Location;

/**
 * Overrides DocumentCommon's two Document hooks. The accessors below go through call sites instead
 * of touching the two public fields directly.
 */
public class GameField extends DocumentCommon<Document> {

    public int id;
    public GameFieldType type;

    /**
     * Runs two independent steps. First, the int returned by the (String, Document)→int call site
     * for key stringTable[intTable[0]] is passed to linkAssignId. Second, the string read under
     * key stringTable[intTable[1]] goes through linkDecodeName and linkTypeFromName before
     * linkAssignType. Returns this, so a caller can use the populated instance directly.
     */
    @Override
    public GameField readFromDocument(Document document) {
        // If this call site failed to link, its cached LinkageError is thrown here on this call
        // and on every later call.
        linkAssignId(this, linkReadInt(stringTable[intTable[0]], document));
        // The nested calls run innermost first: read the string, transform it, map it to a
        // GameFieldType, then assign it. A failure at any stage propagates unchecked, and the id
        // assigned on the line above stays in place.
        linkAssignType(this, linkTypeFromName(linkDecodeName(linkDocumentString(document, stringTable[intTable[1]]))));
        return this;
    }

    /**
     * Builds a fresh Document by chaining two put-style call sites, each returning the Document
     * for the next one. The first stores the id, boxed by linkBoxInt, under key
     * stringTable[intTable[2]]. The second stores the String from linkTypeName under key
     * stringTable[intTable[3]].
     */
    @Override
    public Document createDocument() {
        // Arguments are evaluated innermost and left to right, so linkPutId runs on the new
        // Document before linkPutType adds the type entry.
        return linkPutType(linkPutId(new Document(), stringTable[intTable[2]], linkBoxInt(linkGetIdForDoc(this))),
                stringTable[intTable[3]], linkTypeName(linkGetTypeForDoc(this)));
    }

    /**
     * Holds decoded constants shared by the whole class: document keys, toString fragments,
     * bootstrapNames entries and bootstrap's separator. It is null until initStringTable runs in
     * the static initializer.
     */
    private static String[] stringTable;
    /**
     * Holds field types for the getter and setter lookups in bootstrap, indexed by the numeric
     * third part of an entry. Slot intTable[0] is int.class and slot intTable[1] is
     * GameFieldType.class.
     */
    private static Class[] classTable;
    /**
     * Holds integer constants used as indices, array sizes, cipher mode and hash factors. Every
     * other table reads it, so initIntTable must run first.
     */
    private static int[] intTable;
    /**
     * Holds encoded member references. bootstrap parses its name argument as a decimal index into
     * this array.
     */
    private static String[] bootstrapNames;

    /**
     * Hashes the key text as UTF-8 and keeps the first intTable[12] bytes of the digest as a DES
     * key. It then Base64-decodes the input, decrypts it and returns the plaintext as UTF-8. Any
     * failure, such as bad Base64, a wrong key or bad padding, prints the stack trace and returns
     * null. The caller's table slot then holds null instead of class initialization failing.
     */
    private static String decryptDesTruncatedKey(String encryptedValue, String secretKey) {
        try {
            SecretKeySpec secKey =
                    new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(secretKey.getBytes(StandardCharsets.UTF_8)), intTable[12]), "DES");
            Cipher desCipher = Cipher.getInstance("DES");

            // intTable[2] is the length of a two-space string, so this is mode 2, which is
            // Cipher.DECRYPT_MODE.
            desCipher.init(intTable[2], secKey);

            // The input is Base64 text; only the decoded bytes are ciphertext.
            byte[] decodedBytes = Base64.getDecoder()
                    .decode(encryptedValue.getBytes(StandardCharsets.UTF_8));

            // doFinal checks and strips the padding; a mismatch throws and lands in the catch
            // below.
            return new String(desCipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Catching here keeps the static initializer going; a null result only shows up later,
            // when the entry is used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input into a UTF-8 string and XORs each char with the key's chars in a
     * repeating cycle. Example: with a three-char key, result chars 0, 1, 2, 3 use key chars 0, 1,
     * 2, 0. Unlike the DES helpers it catches nothing, so malformed Base64 throws straight out of
     * the static initializer.
     */
    private static String decodeXorBase64(String encryptedValue, String secretKey) {
        // Decoding through UTF-8 first means the XOR runs on chars, not raw bytes, so a multi-byte
        // sequence becomes one char before the key is applied.
        encryptedValue = new String(Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] key = secretKey.toCharArray();
        // intTable[0] is 0, because (0x27 ^ 0x2f) is 8 and 8 & ~8 is 0, so the cycle starts at the
        // key's first char.
        int ki = intTable[0];
        for (char c : encryptedValue.toCharArray()) {
            // The modulo wraps the key index while ki itself keeps counting up.
            sb.append((char) (c ^ key[ki++ % key.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Follows the same decrypt flow as decryptDesTruncatedKey, but uses the full digest as key
     * material with no truncation. The key and cipher algorithm names are the ones written at the
     * calls below. On any exception it prints the trace and returns null.
     */
    private static String decryptDes(String encryptedValue, String secretKey) {
        try {
            SecretKeySpec secKey = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher desCipher = Cipher.getInstance("");

            // intTable[2] selects decrypt mode here as well.
            desCipher.init(intTable[2], secKey);

            byte[] decodedBytes = Base64.getDecoder()
                    .decode(encryptedValue.getBytes(StandardCharsets.UTF_8));

            return new String(desCipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills all 37 slots with constant expressions; the three slots written as string lengths hold
     * 1, 2 and 3. It must run before the other two init methods, which size and index their arrays
     * through this table.
     */
    private static void initIntTable() {
        intTable = new int[37];
        // Slot 0 serves both as index zero and, in equals, as false.
        intTable[0] = (0x27 ^ 0x2f) & ~(0x79 ^ 0x71);
        // Slot 1 is 1; it is the starting hash value, index one, and true in equals.
        intTable[1] = " ".length();
        intTable[2] = "  ".length();
        intTable[3] = "   ".length();
        intTable[4] = (('w' + 't' - 212 + 'k') ^ (27 + 162 - '\u0090' + 140));
        intTable[5] = (45 ^ 6);
        intTable[6] = ((60 + 45 - -33 + 49) ^ (85 + 112 - 13 + 7));
        intTable[7] = (251 ^ 168 ^ (98 ^ 52));
        intTable[8] = ((190 ^ 148) ^ (20 ^ 56));
        intTable[9] = (197 ^ 194);
        intTable[10] = (36 ^ 62);
        intTable[11] = ((12 + 162 - 150 + 142) ^ (57 + 175 - 169 + 116));
        intTable[12] = (83 ^ 28 ^ (203 ^ 140));
        intTable[13] = (12 ^ 5);
        intTable[14] = (117 ^ 109);
        intTable[15] = ((101 + 40 - 8 + 32) ^ (11 + 34 - 26 + 156));
        intTable[16] = ((150 + 86 - 73 + 1) ^ (124 + 85 - 179 + 146));
        intTable[17] = (61 ^ 54);
        intTable[18] = (105 ^ 101);
        intTable[19] = ((34 ^ 10) ^ (87 ^ 112));
        intTable[20] = (92 ^ 85 ^ (56 ^ 60));
        intTable[21] = (163 ^ 180);
        intTable[22] = ((48 + 7 - -132 + 16) ^ (157 + 125 - 158 + 73));
        intTable[23] = (140 ^ 196 ^ (127 ^ 38));
        intTable[24] = (170 ^ 186);
        intTable[25] = ((125 + 59 - 119 + 121) ^ (44 + 38 - -8 + 78));
        intTable[26] = ((68 + 37 - 56 + 95) ^ (27 + 0 - -25 + 79));
        intTable[27] = ((23 ^ 87) ^ (231 ^ 177));
        intTable[28] = ((174 ^ 163) ^ (134 ^ 146));
        intTable[29] = (130 ^ 153);
        intTable[30] = ((24 + 18 - 39 + 141) ^ (26 + 41 - -50 + 23));
        intTable[31] = ((132 + 16 - -68 + 7) ^ (24 + 118 - 55 + 107));
        intTable[32] = (102 ^ 120);
        intTable[33] = ((22 + 75 - -19 + 31) ^ (42 + 73 - 79 + 104));
        intTable[34] = (43 ^ 33 ^ (146 ^ 184));
        intTable[35] = ((70 + 134 - 148 + 123) ^ (118 + 102 - 84 + 10));
        intTable[36] = (186 ^ 152);
    }

    /**
     * Decodes each constant with one of the three helpers and stores it at an index read from
     * intTable, so the write order here differs from the slot order. Slots not written here stay
     * null, and so does any slot whose DES helper fails.
     */
    private static void initStringTable() {
        // The length comes from intTable[36], which must exceed every index used below, or the
        // assignment throws ArrayIndexOutOfBoundsException.
        stringTable = new String[intTable[36]];
        stringTable[intTable[0]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[2]] = decodeXorBase64("", "");
        stringTable[intTable[3]] = decodeXorBase64("", "");
        stringTable[intTable[6]] = decodeXorBase64("", "");
        stringTable[intTable[7]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[8]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[9]] = decodeXorBase64("", "");
        stringTable[intTable[12]] = decodeXorBase64("", "");
        stringTable[intTable[13]] = decryptDes("", "");
        stringTable[intTable[15]] = decodeXorBase64("", "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decryptDes("", "");
        stringTable[intTable[20]] = decryptDes("", "");
        stringTable[intTable[22]] = decryptDes("", "");
        stringTable[intTable[19]] = decryptDes("", "");
        stringTable[intTable[24]] = decryptDes("", "");
        stringTable[intTable[23]] = decryptDes("", "");
        stringTable[intTable[25]] = decodeXorBase64("", "");
        stringTable[intTable[26]] = decodeXorBase64("", "");
        stringTable[intTable[16]] = decryptDes("", "");
        stringTable[intTable[11]] = decryptDes("", "");
        stringTable[intTable[27]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[21]] = decodeXorBase64("", "");
        stringTable[intTable[14]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[28]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[10]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[29]] = decryptDes("", "");
        stringTable[intTable[30]] = decryptDes("", "");
        stringTable[intTable[31]] = decodeXorBase64("", "");
        stringTable[intTable[32]] = decryptDes("", "");
        stringTable[intTable[33]] = decodeXorBase64("", "");
        stringTable[intTable[34]] = decryptDesTruncatedKey("", "");
        stringTable[intTable[35]] = decodeXorBase64("", "");
    }

    /**
     * Copies decoded entries from stringTable into bootstrapNames under shuffled indices, so the
     * number a call site passes as its name selects the entry mapped here. It also builds
     * classTable, which bootstrap needs for field handles.
     */
    private static void initBootstrapNames() {
        // Sized by intTable[10]; every index written below must be smaller than that.
        bootstrapNames = new String[intTable[10]];
        bootstrapNames[intTable[11]] = stringTable[intTable[12]];
        bootstrapNames[intTable[3]] = stringTable[intTable[13]];
        bootstrapNames[intTable[14]] = stringTable[intTable[15]];
        bootstrapNames[intTable[16]] = stringTable[intTable[17]];
        bootstrapNames[intTable[0]] = stringTable[intTable[18]];
        bootstrapNames[intTable[19]] = stringTable[intTable[20]];
        bootstrapNames[intTable[21]] = stringTable[intTable[22]];
        bootstrapNames[intTable[23]] = stringTable[intTable[19]];
        bootstrapNames[intTable[9]] = stringTable[intTable[24]];
        bootstrapNames[intTable[24]] = stringTable[intTable[23]];
        bootstrapNames[intTable[8]] = stringTable[intTable[25]];
        bootstrapNames[intTable[6]] = stringTable[intTable[26]];
        bootstrapNames[intTable[15]] = stringTable[intTable[16]];
        bootstrapNames[intTable[26]] = stringTable[intTable[11]];
        bootstrapNames[intTable[12]] = stringTable[intTable[27]];
        bootstrapNames[intTable[1]] = stringTable[intTable[21]];
        bootstrapNames[intTable[17]] = stringTable[intTable[14]];
        bootstrapNames[intTable[18]] = stringTable[intTable[28]];
        bootstrapNames[intTable[25]] = stringTable[intTable[10]];
        bootstrapNames[intTable[13]] = stringTable[intTable[29]];
        bootstrapNames[intTable[20]] = stringTable[intTable[30]];
        bootstrapNames[intTable[28]] = stringTable[intTable[31]];
        bootstrapNames[intTable[2]] = stringTable[intTable[32]];
        bootstrapNames[intTable[7]] = stringTable[intTable[33]];
        bootstrapNames[intTable[27]] = stringTable[intTable[34]];
        bootstrapNames[intTable[22]] = stringTable[intTable[35]];
        // classTable has two slots, so any field index other than 0 or 1 throws inside bootstrap
        // and lands in its catch.
        classTable = new Class[2];
        classTable[intTable[0]] = int.class;
        classTable[intTable[1]] = GameFieldType.class;
    }

    // Resolves an encoded member reference (class, name, descriptor, kind) into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name must be a decimal index into bootstrapNames. A non-numeric or out-of-range
            // name throws, is caught below, and makes bootstrap return null.
            String nom = bootstrapNames[Integer.parseInt(name)];
            // Splits the entry on the separator in stringTable[intTable[9]] into four parts: class
            // name, member name, a descriptor or classTable index, and a kind marker of which only
            // the length matters.
            String[] paresed = nom.split(stringTable[intTable[9]]);
            // Class.forName with one argument uses this class's loader, so the owner class must be
            // visible from it.
            Class clazz = Class.forName(paresed[intTable[0]]);
            String methodName = paresed[intTable[1]];

            MethodHandle methodHandle = null;
            // Example: a marker of length 2 gives a virtual method handle, length 1 or 0 gives a
            // static method, and length 3 gives an instance field getter. Longer markers pick a
            // static getter, a setter or a static setter by comparing with intTable[6] and
            // intTable[7].
            int fType = paresed[intTable[3]].length();
            if (fType <= intTable[2]) {
                // For method kinds, the third part is a JVM descriptor such as
                // (I)Ljava/lang/String; and is resolved with this class's loader.
                MethodType mt = MethodType.fromMethodDescriptorString(paresed[intTable[2]], GameField.class.getClassLoader());
                if (fType == intTable[2]) {
                    methodHandle = caller.findVirtual(clazz, methodName, mt);
                } else {
                    methodHandle = caller.findStatic(clazz, methodName, mt);
                }
            } else {
                // For field kinds, the third part is instead a number into classTable that gives
                // the field's type.
                Class returnType = classTable[Integer.parseInt(paresed[intTable[2]])];
                if (fType == intTable[3]) {
                    methodHandle = caller.findGetter(clazz, methodName, returnType);

                } else if (fType == intTable[6]) {
                    methodHandle = caller.findStaticGetter(clazz, methodName, returnType);

                } else if (fType == intTable[7]) {
                    methodHandle = caller.findSetter(clazz, methodName, returnType);
                } else {
                    methodHandle = caller.findStaticSetter(clazz, methodName, returnType);
                }
            }

            // ConstantCallSite fixes the target permanently; CallLinkage.link then checks its type
            // against the type the caller expected.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Any resolution failure is printed and turned into a null result. CallLinkage.link
            // rejects null as not being a CallSite by throwing a ClassCastException, which it
            // wraps in a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    static {
        // This order is required: stringTable's size and indices come from intTable, and
        // bootstrapNames copies from stringTable.
        initIntTable();
        initStringTable();
        initBootstrapNames();
    }

    /**
     * Delegates to the cell-0 call site of type (GameField)→GameFieldType instead of reading the
     * type field directly.
     */
    public GameFieldType getType() {
        return linkGetType(this);
    }

    /**
     * Uses prime-multiply accumulation: start at intTable[1], which is 1, fold in the id call
     * site's int, then add the type's hash, or intTable[5] when the type is null. Example with id
     * 7 and a null type: result = (1 * PRIME + 7) * PRIME + intTable[5]. int overflow wraps, which
     * only changes the value.
     */
    @Override
    public int hashCode() {
        int PRIME = intTable[4];
        int result = intTable[1];
        result = result * PRIME + linkHashId(this);
        Object $type = linkHashType(this);
        // The null check needs the fetched value, so linkHashType is called once and its result
        // held in $type.
        result = result * PRIME + ($type == null ? intTable[5] : linkObjectHash($type));
        return result;
    }

    /**
     * Writes through the cell-5 call site of type (GameField, GameFieldType)→void; a null type is
     * passed on unchanged.
     */
    public void setType(GameFieldType type) {
        linkSetType(this, type);
    }

    /**
     * Reads through the cell-6 call site of type (GameField)→int.
     */
    public int getId() {
        return linkGetId(this);
    }

    /**
     * Writes through the cell-34 call site, which is linked separately from the one
     * readFromDocument uses.
     */
    public void setId(int id) {
        linkSetId(this, id);
    }

    /**
     * Nests append call sites on one StringBuilder: opening fragment, id, middle fragment, type,
     * closing fragment, then converts it to a String. Innermost calls run first, so the pieces
     * appear in that order.
     */
    @Override
    public String toString() {
        return linkToString(linkAppendClose(linkAppendType(linkAppendMiddle(linkAppendId(linkAppendOpen(new StringBuilder(), stringTable[intTable[6]]), linkGetIdForString(this)), stringTable[intTable[7]]), linkGetTypeForString(this)), stringTable[intTable[8]]));
    }

    /**
     * Public and overridable, so a subclass can narrow it; as written, it accepts any GameField,
     * including subclasses.
     */
    public boolean canEqual(Object other) {
        return other instanceof GameField;
    }

    /**
     * Returns true and false as intTable[1] != 0 and intTable[0] != 0. Checks run cheapest first:
     * identity, class, the canEqual call site, id, then a null-aware type comparison. It returns
     * false at the first mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return intTable[1] != 0;
        if (!(o instanceof GameField)) return intTable[0] != 0;
        GameField other = (GameField) o;
        // The call site receives other first and this second; a false result ends the comparison
        // before any field is read.
        if (!linkCanEqual(other, this)) return intTable[0] != 0;
        if (linkIdThis(this) != linkIdOther(other)) return intTable[0] != 0;
        Object this$type = linkTypeThis(this);
        Object other$type = linkTypeOther(other);
        // Two null types count as equal and a null on only one side is a mismatch; otherwise the
        // (Object, Object)→boolean call site decides.
        if (this$type == null ? other$type != null : !linkObjectEquals(this$type, other$type)) return intTable[0] != 0;
        return intTable[1] != 0;
    }

    /**
     * Chains call sites in this order: a no-argument one gives the MarioParty, which gives the
     * GameFieldManager, which gives a LocationCollection. The Location is then fetched under a
     * String derived from this field's id. Java evaluates arguments left to right, so the id read
     * and the name conversion run after the collection has been fetched.
     */
    public Location getLocation() {
        return linkLocationAt(linkLocations(linkFieldManager(linkMarioParty())), linkLocationName(linkIdForLocation(this)));
    }

    /**
     * Resolves the static bootstrap method once, looking it up on this class with the bootstrap
     * descriptor, and caches the result in cell 1. Later calls return the cached handle or rethrow
     * the cached error. Reflective exceptions are converted by CallLinkage.failure into
     * LinkageErrors so they can be stored like any other link failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage resolved = CallLinkage.cells.get(1);
        if (resolved == null) {
            try {
                // If two threads race, store keeps whichever value reached the cell first, and
                // both threads get that value back.
                resolved = CallLinkage.store(1,
                        MethodHandles.lookup().findStatic(GameField.class, "", bootstrapDescriptor()), null);
            } catch (ReflectiveOperationException failure) {
                resolved = CallLinkage.store(1, null, CallLinkage.failure(failure));
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(1, null, failure);
            }
        }
        // get throws the stored LinkageError, so a failed lookup makes every link helper fail each
        // time it needs the bootstrap handle.
        return (MethodHandle) resolved.get();
    }

    /**
     * Builds (Lookup, String, MethodType)→CallSite, the shape of bootstrap above and of an
     * invokedynamic bootstrap method.
     */
    private static MethodType bootstrapDescriptor() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Builds (GameField)→GameFieldType, shared by every type-reading call site.
     */
    private static MethodType gameFieldToType() {
        Class<?>[] parameters = new Class<?>[]{GameField.class};
        return MethodType.methodType(GameFieldType.class, parameters);
    }

    /**
     * Every link helper follows this pattern. It reads its cell; on first use it links a CallSite
     * through bootstrap with the expected MethodType and stores it, or stores the LinkageError if
     * linking fails. It then calls the target with invokeExact, so the handle's type must match
     * the cast and argument types exactly.
     */
    private static GameFieldType linkGetType(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(0);
        if (resolved == null) {
            try {
                // Only LinkageError is caught; BootstrapMethodError from link is one, so a bad
                // bootstrap result is cached too.
                resolved = CallLinkage.store(0, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(0, null, failure);
            }
        }
        try {
            // The cast sets the return type of the invokeExact call; removing it changes the
            // expected signature and causes a WrongMethodTypeException.
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            // rethrow passes checked exceptions thrown by the target through without this method
            // declaring them.
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (GameField)→int, used by every id-reading call site.
     */
    private static MethodType gameFieldToInt() {
        Class<?>[] parameters = new Class<?>[]{GameField.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Uses cell 2; its int is folded into hashCode first.
     */
    private static int linkHashId(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(2);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(2, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(2, null, failure);
            }
        }
        try {
            // The (int) cast makes the expected return type int, matching gameFieldToInt.
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (Object)→int, typed on Object so any non-null type value can be passed.
     */
    private static MethodType objectToInt() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Uses cell 3; it has the same type as linkGetType but its own cell, so it links and caches
     * independently.
     */
    private static GameFieldType linkHashType(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(3);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(3, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(3, null, failure);
            }
        }
        try {
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 4; hashCode calls it only after the null check, so its argument is non-null there.
     */
    private static int linkObjectHash(Object linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(4);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(4, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(4, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (GameField, GameFieldType)→void, shared by the two type-writing call sites.
     */
    private static MethodType gameFieldTypeToVoid() {
        Class<?>[] parameters = new Class<?>[]{GameField.class, GameFieldType.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Uses cell 5; invokeExact is called as a statement, which gives it the void return type the
     * handle must have.
     */
    private static void linkSetType(GameField linkArgument0, GameFieldType linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(5);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(5, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldTypeToVoid()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(5, null, failure);
            }
        }
        try {
            ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1);
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 6, backing getId.
     */
    private static int linkGetId(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(6);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(6, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(6, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (StringBuilder)→String, the final step of toString.
     */
    private static MethodType builderToString() {
        Class<?>[] parameters = new Class<?>[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 7; its result is the text toString returns.
     */
    private static String linkToString(StringBuilder linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(7);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(7, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderToString()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(7, null, failure);
            }
        }
        try {
            return ((String) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (StringBuilder, String)→StringBuilder, used by the three fixed-text appends.
     */
    private static MethodType builderStringToBuilder() {
        Class<?>[] parameters = new Class<?>[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses cell 8; it receives the builder returned by the type append, plus the closing fragment.
     */
    private static StringBuilder linkAppendClose(StringBuilder linkArgument0, String linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(8);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(8, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(8, null, failure);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (StringBuilder, Object)→StringBuilder, so the type value is passed as Object.
     */
    private static MethodType builderObjectToBuilder() {
        Class<?>[] parameters = new Class<?>[]{StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses cell 9; the parameter is declared Object to match builderObjectToBuilder, so toString's
     * GameFieldType argument is widened before invokeExact sees it.
     */
    private static StringBuilder linkAppendType(StringBuilder linkArgument0, Object linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(9);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(9, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderObjectToBuilder()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(9, null, failure);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 10; it has the same type as the other fixed-text appends but its own cell.
     */
    private static StringBuilder linkAppendMiddle(StringBuilder linkArgument0, String linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(10);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(10, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(10, null, failure);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (StringBuilder, int)→StringBuilder, so the id is appended without boxing.
     */
    private static MethodType builderIntToBuilder() {
        Class<?>[] parameters = new Class<?>[]{StringBuilder.class, Integer.TYPE};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Uses cell 11; it receives the builder returned by linkAppendOpen.
     */
    private static StringBuilder linkAppendId(StringBuilder linkArgument0, int linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(11);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(11, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilder()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(11, null, failure);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 12; it is the first append in toString, applied to a fresh StringBuilder.
     */
    private static StringBuilder linkAppendOpen(StringBuilder linkArgument0, String linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(12);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(12, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(12, null, failure);
            }
        }
        try {
            return ((StringBuilder) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 13; it is a separate id read for toString, linked independently of getId's cell 6.
     */
    private static int linkGetIdForString(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(13);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(13, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(13, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 14 to read the type for toString.
     */
    private static GameFieldType linkGetTypeForString(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(14);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(14, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(14, null, failure);
            }
        }
        try {
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (GameField, Object)→boolean for the canEqual call site.
     */
    private static MethodType gameFieldObjectToBoolean() {
        Class<?>[] parameters = new Class<?>[]{GameField.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Uses cell 16; a false result makes equals return false before any field is compared.
     */
    private static boolean linkCanEqual(GameField linkArgument0, Object linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(16);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(16, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldObjectToBoolean()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(16, null, failure);
            }
        }
        try {
            return ((boolean) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 17 to read the receiver's id in equals.
     */
    private static int linkIdThis(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(17);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(17, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(17, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 18 to read the other object's id; equals compares the two ids with !=.
     */
    private static int linkIdOther(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(18);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(18, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(18, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 19 to read the receiver's type in equals.
     */
    private static GameFieldType linkTypeThis(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(19);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(19, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(19, null, failure);
            }
        }
        try {
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 20 to read the other object's type in equals.
     */
    private static GameFieldType linkTypeOther(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(20);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(20, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(20, null, failure);
            }
        }
        try {
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (Object, Object)→boolean for the type comparison in equals.
     */
    private static MethodType objectsToBoolean() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Uses cell 21; equals calls it only when the receiver's type is non-null, so its first
     * argument is never null.
     */
    private static boolean linkObjectEquals(Object linkArgument0, Object linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(21);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(21, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsToBoolean()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(21, null, failure);
            }
        }
        try {
            return ((boolean) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (LocationCollection, String)→Location.
     */
    private static MethodType collectionStringToLocation() {
        Class<?>[] parameters = new Class<?>[]{LocationCollection.class, String.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Uses cell 22 for the last step of getLocation; whatever it returns is passed straight back
     * to the caller.
     */
    private static Location linkLocationAt(LocationCollection linkArgument0, String linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(22);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(22, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", collectionStringToLocation()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(22, null, failure);
            }
        }
        try {
            return ((Location) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (GameFieldManager)→LocationCollection.
     */
    private static MethodType managerToCollection() {
        Class<?>[] parameters = new Class<?>[]{GameFieldManager.class};
        return MethodType.methodType(LocationCollection.class, parameters);
    }

    /**
     * Uses cell 23; the collection it returns is the one searched by linkLocationAt.
     */
    private static LocationCollection linkLocations(GameFieldManager linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(23);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(23, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", managerToCollection()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(23, null, failure);
            }
        }
        try {
            return ((LocationCollection) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (MarioParty)→GameFieldManager.
     */
    private static MethodType partyToManager() {
        Class<?>[] parameters = new Class<?>[]{MarioParty.class};
        return MethodType.methodType(GameFieldManager.class, parameters);
    }

    /**
     * Uses cell 24; it receives the MarioParty from linkMarioParty.
     */
    private static GameFieldManager linkFieldManager(MarioParty linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(24);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(24, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", partyToManager()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(24, null, failure);
            }
        }
        try {
            return ((GameFieldManager) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds ()→MarioParty; the empty parameter array gives a no-argument type.
     */
    private static MethodType partyNoArg() {
        Class<?>[] parameters = new Class<?>[]{};
        return MethodType.methodType(MarioParty.class, parameters);
    }

    /**
     * Uses cell 25; invokeExact is called with no arguments, matching partyNoArg.
     */
    private static MarioParty linkMarioParty() {
        CallLinkage resolved = CallLinkage.cells.get(25);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(25, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", partyNoArg()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(25, null, failure);
            }
        }
        try {
            return ((MarioParty) ((CallSite) resolved.get()).getTarget().invokeExact());
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (int)→String.
     */
    private static MethodType intToString() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 26; it turns the int id into the String name used for the location lookup.
     */
    private static String linkLocationName(int linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(26);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(26, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intToString()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(26, null, failure);
            }
        }
        try {
            return ((String) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 27 to read the id for getLocation.
     */
    private static int linkIdForLocation(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(27);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(27, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(27, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (GameField, int)→void for the two id writers.
     */
    private static MethodType gameFieldIntToVoid() {
        Class<?>[] parameters = new Class<?>[]{GameField.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Uses cell 28 for readFromDocument, separate from setId's cell 34.
     */
    private static void linkAssignId(GameField linkArgument0, int linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(28);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(28, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldIntToVoid()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(28, null, failure);
            }
        }
        try {
            ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1);
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (String, Document)→int, with the key first and the document second.
     */
    private static MethodType stringDocToInt() {
        Class<?>[] parameters = new Class<?>[]{String.class, Document.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Uses cell 29; readFromDocument passes the key before the document.
     */
    private static int linkReadInt(String linkArgument0, Document linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(29);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(29, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringDocToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(29, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 30; it has the same type as linkSetType but is the one readFromDocument uses.
     */
    private static void linkAssignType(GameField linkArgument0, GameFieldType linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(30);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(30, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldTypeToVoid()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(30, null, failure);
            }
        }
        try {
            ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1);
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (String)→GameFieldType.
     */
    private static MethodType stringToType() {
        Class<?>[] parameters = new Class<?>[]{String.class};
        return MethodType.methodType(GameFieldType.class, parameters);
    }

    /**
     * Uses cell 31; it maps the transformed name to a GameFieldType, and any exception it throws
     * escapes readFromDocument unchanged.
     */
    private static GameFieldType linkTypeFromName(String linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(31);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(31, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(31, null, failure);
            }
        }
        try {
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (String)→String.
     */
    private static MethodType stringToString() {
        Class<?>[] parameters = new Class<?>[]{String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 32 for the transformation between reading the name and mapping it to a type.
     */
    private static String linkDecodeName(String linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(32);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(32, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToString()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(32, null, failure);
            }
        }
        try {
            return ((String) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (Document, Object)→String; the key is typed Object here.
     */
    private static MethodType documentObjectToString() {
        Class<?>[] parameters = new Class<?>[]{Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 33; the document comes first and the key second, the reverse of linkReadInt's
     * order.
     */
    private static String linkDocumentString(Document linkArgument0, Object linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(33);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(33, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentObjectToString()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(33, null, failure);
            }
        }
        try {
            return ((String) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 34, backing setId.
     */
    private static void linkSetId(GameField linkArgument0, int linkArgument1) {
        CallLinkage resolved = CallLinkage.cells.get(34);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(34, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldIntToVoid()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(34, null, failure);
            }
        }
        try {
            ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1);
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (Document, String, Object)→Document, so each put returns the Document for the next
     * call.
     */
    private static MethodType documentStringObjectToDocument() {
        Class<?>[] parameters = new Class<?>[]{Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Uses cell 35 for the outer call in createDocument; its result is what createDocument
     * returns.
     */
    private static Document linkPutType(Document linkArgument0, String linkArgument1, Object linkArgument2) {
        CallLinkage resolved = CallLinkage.cells.get(35);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(35, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentStringObjectToDocument()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(35, null, failure);
            }
        }
        try {
            return ((Document) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1, linkArgument2));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 36 for the inner call in createDocument; it runs first, on the new Document.
     */
    private static Document linkPutId(Document linkArgument0, String linkArgument1, Object linkArgument2) {
        CallLinkage resolved = CallLinkage.cells.get(36);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(36, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", documentStringObjectToDocument()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(36, null, failure);
            }
        }
        try {
            return ((Document) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0, linkArgument1, linkArgument2));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (int)→Integer, so the id reaches linkPutId's Object parameter as a boxed value.
     */
    private static MethodType intToInteger() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Uses cell 37 to box the id for createDocument.
     */
    private static Integer linkBoxInt(int linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(37);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(37, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intToInteger()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(37, null, failure);
            }
        }
        try {
            return ((Integer) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 38 to read the id for createDocument.
     */
    private static int linkGetIdForDoc(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(38);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(38, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToInt()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(38, null, failure);
            }
        }
        try {
            return ((int) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Builds (GameFieldType)→String.
     */
    private static MethodType typeToString() {
        Class<?>[] parameters = new Class<?>[]{GameFieldType.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 39; it produces the String form of the type stored in the document.
     */
    private static String linkTypeName(GameFieldType linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(39);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(39, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToString()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(39, null, failure);
            }
        }
        try {
            return ((String) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    /**
     * Uses cell 40 to read the type for createDocument; 40 is the highest index in
     * CallLinkage.cells.
     */
    private static GameFieldType linkGetTypeForDoc(GameField linkArgument0) {
        CallLinkage resolved = CallLinkage.cells.get(40);
        if (resolved == null) {
            try {
                resolved = CallLinkage.store(40, CallLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameFieldToType()), null);
            } catch (LinkageError failure) {
                resolved = CallLinkage.store(40, null, failure);
            }
        }
        try {
            return ((GameFieldType) ((CallSite) resolved.get()).getTarget().invokeExact(linkArgument0));
        } catch (Throwable throwable) {
            throw CallLinkage.rethrow(throwable);
        }
    }

    // Lazily resolved call sites, one cell per call location; a failed link is cached and rethrown.
    private static final class CallLinkage {
        /**
         * The index is the cell number used by each helper, and length 41 covers cells 0 through
         * 40. AtomicReferenceArray gives each slot volatile reads and compare-and-set writes.
         */
        static final AtomicReferenceArray<CallLinkage> cells =
                new AtomicReferenceArray<>(41);
        /**
         * Each store call in this class passes null for one of value and error, so a cell holds
         * either a result or a failure.
         */
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes only if the slot is still empty, then returns whatever the slot holds. The
         * first stored outcome, success or error, is therefore kept permanently, and all callers
         * see the same one.
         */
        static CallLinkage store(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallLinkage(value, error));
            return cells.get(id);
        }

        /**
         * Throws the cached error on every call instead of retrying the link, so a failed site
         * keeps failing with the same error object.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and requires a CallSite back
         * whose target type equals arguments[2], the expected MethodType. Errors pass through
         * unchanged. Anything else, including the ClassCastException and WrongMethodTypeException
         * thrown here, is wrapped in BootstrapMethodError, so callers only need to catch
         * LinkageError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This check makes a type mismatch fail once, at link time, instead of at every
                // invokeExact.
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap handle takes at least two parameters with Lookup first, then
         * invokes it. The result passes through MethodHandles.identity for the class in
         * arguments[2], which checks and converts it to that type. Errors are wrapped the same way
         * as in link.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // Attaches the original cause, or the exception itself when it has none; initCause
            // succeeds because each error was just created without a cause.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Throws any Throwable without a checked-exception declaration: T is inferred as
         * RuntimeException at call sites and the cast is erased, so checked exceptions pass
         * through. The RuntimeException return type only lets callers write throw rethrow(...);
         * the method never returns normally.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
