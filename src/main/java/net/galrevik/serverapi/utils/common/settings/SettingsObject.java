/*
 * Gives typed access to a BSON Document of per-player settings, reached through the wrapped
 * APIPlayer. Each getter that takes a default first runs a boolean check site on the key. When
 * that check returns false, it hands the boxed default to a site shaped (SettingsObject, String,
 * Object), then reads the value back. Every operation, down to boxing, StringBuilder appends and
 * the equals/hashCode helpers, goes through a private static wrapper. Each wrapper lazily links a
 * call site in its own Linkage cell and calls it with invokeExact. Linking runs bootstrap, which
 * turns the site name into an index into callSiteDescriptors and resolves a method or field
 * handle. The static tables must be built in order (intConstants, then decodedStrings, then
 * callSiteDescriptors and fieldTypes), and they are shared by all instances.
 */
package net.galrevik.serverapi.utils.common.settings;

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

import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Its only instance state is apiPlayer. Everything else is static and built once when the class
 * initializes, so instances add no linking cost after the first call of each operation.
 */
public class SettingsObject {
    /**
     * This is the sole per-instance value. equals, hashCode, toString and getApiPlayer do not read
     * it directly. They take it from call sites typed (SettingsObject) -> APIPlayer, each passed
     * this object.
     */
    public final APIPlayer apiPlayer;
    /**
     * Filled once by initDecodedStrings at slots chosen through intConstants. toString reads slots
     * 1 and 2 as its affixes, bootstrap uses slot 3 as its split separator, and setData uses slot
     * 0 as its key. Two of the three decrypt helpers return null on any exception, so a slot can
     * hold null.
     */
    private static String[] decodedStrings;
    /**
     * Indexed by the integer that bootstrap parses from the call-site name. Each entry must split
     * into at least four parts (owner class, member name, descriptor or field-type index, kind),
     * or bootstrap's array access fails and the site is cached as a failure.
     */
    private static String[] callSiteDescriptors;
    /**
     * Holds 36 ints that stand in for literal indexes, array sizes and cipher modes across the
     * class. It must be filled before any other static table, because all of them are sized or
     * indexed from it.
     */
    private static int[] intConstants;
    /**
     * Parallel to the field-type index in a descriptor. It holds one entry, APIPlayer.class, at
     * index 0, so a descriptor that names a field can only resolve a field of that type.
     */
    private static Class[] fieldTypes;

    static {
        // The order is required. initDecodedStrings sizes and indexes its array with intConstants,
        // and initCallSiteDescriptors copies entries out of decodedStrings. Swapping these calls
        // would throw NullPointerException during class initialization.
        initIntConstants();
        initDecodedStrings();
        initCallSiteDescriptors();
    }

    /**
     * Stores the reference as given, with no null check. equals and hashCode below handle a null
     * player explicitly.
     */
    public SettingsObject(APIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
    }

    /**
     * The default branch must run before the data is read, so the read sees the document after any
     * write. The value then goes Document to Boolean through cell 15 and is unboxed through cell
     * 14.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (!getBooleanDefaultExists(this, key)) {
            getBooleanDefaultUpdate(this, key, getBooleanDefaultBox(defaultValue));
        }
        // The Document comes from cell 16 and is looked up with the key passed as Object. Note
        // that the Boolean value site takes the document first and the key second.
        return getBooleanDefaultUnbox(getBooleanDefaultValue(getBooleanDefaultData(this), key));
    }

    /**
     * Fetches a Document through cell 17 and appends the key and object through cell 18. It then
     * hands the same document instance to cell 19, whose (SettingsObject, Document) shape matches
     * setData. The Document returned by the append site is discarded.
     */
    public void update(String key, Object object) {
        var document = updateData(this);
        updateAppend(document, key, object);
        updateSetData(this, document);
    }

    /**
     * Reads without writing anything. The document comes from cell 22, the Boolean from cell 21
     * and the unboxing from cell 20.
     */
    public boolean getBoolean(String key) {
        return getBooleanUnbox(getBooleanValue(getBooleanData(this), key));
    }

    /**
     * Unlike the boolean and string getters, the integer value site takes the key first and the
     * Document second. The data fetch in cell 67 is evaluated after the optional default write in
     * cell 64.
     */
    public int getInteger(String key, int defaultValue) {
        if (!getIntegerDefaultExists(this, key)) {
            getIntegerDefaultUpdate(this, key, getIntegerDefaultBox(defaultValue));
        }
        // Java evaluates arguments left to right, so the key is pushed before
        // getIntegerDefaultData runs. That fetch still happens after the default write above.
        return getIntegerDefaultValue(key, getIntegerDefaultData(this));
    }

    /**
     * Reads without a default. The value comes from the (String, Document) -> int site in cell 9,
     * fed by the document from cell 10.
     */
    public int getInteger(String key) {
        return getIntegerValue(key, getIntegerData(this));
    }

    /**
     * Same flow as getInteger with a default, using cells 47 to 51. The default is boxed to Float
     * through cell 49 before it reaches the Object-typed update site.
     */
    public float getFloat(String key, float defaultValue) {
        if (!getFloatDefaultExists(this, key)) {
            getFloatDefaultUpdate(this, key, getFloatDefaultBox(defaultValue));
        }
        return getFloatDefaultValue(key, getFloatDefaultData(this));
    }

    /**
     * Reads the float directly through the (String, Document) -> float site in cell 33, with the
     * document from cell 34. No default is written.
     */
    public float getFloat(String key) {
        return getFloatValue(key, getFloatData(this));
    }

    /**
     * Checks the key against the Document from cell 24 with the (Document, Object) -> boolean site
     * in cell 23. This is a different check from the (SettingsObject, String) sites the
     * default-taking getters use.
     */
    public boolean exists(String key) {
        return existsContains(existsData(this), key);
    }

    /**
     * No boxing step is needed because a String already fits the Object parameter of the update
     * site in cell 28. The read in cell 29 takes the document first, then the key.
     */
    public String getString(String key, String defaultValue) {
        if (!getStringDefaultExists(this, key)) {
            getStringDefaultUpdate(this, key, defaultValue);
        }
        return getStringDefaultValue(getStringDefaultData(this), key);
    }

    /**
     * Reads through cells 58 and 57 in that order, with the document fetched before the lookup.
     * Nothing is written.
     */
    public String getString(String key) {
        return getStringValue(getStringData(this), key);
    }

    /**
     * Mirrors getInteger with a default, using cells 38 to 42. The default is boxed to Long
     * through cell 40, and the read site takes the key before the Document.
     */
    public long getLong(String key, long defaultValue) {
        if (!getLongDefaultExists(this, key)) {
            getLongDefaultUpdate(this, key, getLongDefaultBox(defaultValue));
        }
        return getLongDefaultValue(key, getLongDefaultData(this));
    }

    /**
     * Reads through the (String, Document) -> long site in cell 0, with the document from cell 2.
     * No default is involved.
     */
    public long getLong(String key) {
        return getLongValue(key, getLongData(this));
    }

    /**
     * Walks three links: this to APIPlayer (cell 37), APIPlayer to DatabasePlayer (cell 36), then
     * DatabasePlayer to Document (cell 35). Each link uses its own site, even where the shape
     * repeats elsewhere.
     */
    public Document getData() {
        return getDataDocument(getDataPlayer(getDataApiPlayer(this)));
    }

    /**
     * First stores the document on the DatabasePlayer reached through cells 5, 4 and 3. It then
     * reaches a DatabasePlayer again through cells 7 and 6, and passes it a one-element String
     * array through cell 8.
     */
    public void setData(Document document) {
        setDataStore(setDataPlayer(setDataApiPlayer(this)), document);
        var player = setDataUpdatePlayer(setDataUpdateApiPlayer(this));
        // The array length is intConstants[0], the length of a one-space string, which is 1. Its
        // single element, index intConstants[1] (0), receives decodedStrings[0].
        String[] keys = new String[intConstants[0]];
        keys[intConstants[1]] = decodedStrings[intConstants[1]];
        setDataUpdate(player, keys);
    }

    /**
     * Same default-then-read flow as the other getters, with the Document default passed straight
     * through as Object to cell 60. The read in cell 61 takes the key before the Document.
     */
    public Document getSubDocument(String key, Document defaultValue) {
        if (!getSubDocumentDefaultExists(this, key)) {
            getSubDocumentDefaultUpdate(this, key, defaultValue);
        }
        return getSubDocumentDefaultValue(key, getSubDocumentDefaultData(this));
    }

    /**
     * Reads the nested Document through the (String, Document) -> Document site in cell 25. The
     * outer document comes from cell 26.
     */
    public Document getSubDocument(String key) {
        return getSubDocumentValue(key, getSubDocumentData(this));
    }

    /**
     * The array is sized 36 to match the highest slot written, 35. Values are written in index
     * order, and nothing here reads another slot.
     */
    private static void initIntConstants() {
        intConstants = new int[36];
        // Slots 0, 4 and 5 are string lengths, which gives 1, 2 and 3. Slot 4 doubles as the
        // Cipher mode in the decrypt helpers, where 2 is Cipher.DECRYPT_MODE.
        intConstants[0] = " ".length();
        // Both XOR pairs evaluate to the same value, and a value ANDed with its own complement is
        // 0. This slot therefore supplies the zero index and the false results used in equals.
        intConstants[1] = (0xe4 ^ 0xa2) & ~(0x38 ^ 0x7e);
        intConstants[2] = 125 + 144 - 106 + 10 ^ 120 + 140 - 222 + 112;
        intConstants[3] = 115 + 24 - 76 + 109 ^ 36 + 35 - -60 + 4;
        intConstants[4] = "  ".length();
        intConstants[5] = "   ".length();
        intConstants[6] = 0x16 ^ 0x60 ^ (0x1b ^ 0x69);
        intConstants[7] = 0x3b ^ 0x3e;
        intConstants[8] = 0x6b ^ 0x76;
        intConstants[9] = 177 + 61 - 71 + 43 ^ 87 + 178 - 108 + 37;
        intConstants[10] = 0x85 ^ 0x8c;
        intConstants[11] = 0x90 ^ 0x96;
        intConstants[12] = 0x73 ^ 0x74;
        intConstants[13] = 0xa ^ 2;
        intConstants[14] = 0xb8 ^ 0xa7 ^ (0x2e ^ 0x2b);
        intConstants[15] = 109 + 12 - 3 + 26 ^ 26 + 32 - -16 + 80;
        intConstants[16] = 0x2e ^ 0x37;
        intConstants[17] = 0x17 ^ 0x1c;
        intConstants[18] = 0xb8 ^ 0xac;
        intConstants[19] = 119 + 82 - 178 + 104 ^ (0xcc ^ 0xbf);
        intConstants[20] = 0x6a ^ 0x7f;
        intConstants[21] = 0xbc ^ 0xb1;
        intConstants[22] = 0x4f ^ 0x59;
        intConstants[23] = 0xa3 ^ 0xad;
        intConstants[24] = 54 + 90 - 107 + 102 ^ 11 + 17 - -35 + 69;
        intConstants[25] = 0x93 ^ 0x81;
        intConstants[26] = 0x36 ^ 0x4f ^ (0x39 ^ 0x51);
        intConstants[27] = 0x10 ^ 0x67 ^ (0xe4 ^ 0x80);
        intConstants[28] = 25 + 212 - 161 + 144 ^ 16 + 131 - 50 + 102;
        intConstants[29] = 0x14 ^ 3;
        intConstants[30] = 0xab ^ 0xb3;
        intConstants[31] = 0x75 ^ 0x42 ^ (0x8c ^ 0xa7);
        intConstants[32] = 0x9a ^ 0x84;
        intConstants[33] = 0x3e ^ 0x21;
        intConstants[34] = 0x1b ^ 0x3b;
        intConstants[35] = 90 + 19 - 54 + 75 ^ 50 + 57 - 82 + 138;
    }

    /**
     * Does not return the field directly. It goes through the (SettingsObject) -> APIPlayer site
     * in cell 68, so the result is whatever that linked target yields.
     */
    public APIPlayer getApiPlayer() {
        return getApiPlayerValue(this);
    }

    @Override
    public String toString() {
        // Arguments are evaluated innermost first. A new StringBuilder gets the prefix
        // decodedStrings[1] (cell 55), then the player from cell 56 is appended (cell 54), then
        // the suffix decodedStrings[2] (cell 53), and cell 52 produces the String.
        return toStringResult(toStringAppendSuffix(toStringAppendApiPlayer(
                toStringAppendPrefix(new StringBuilder(), decodedStrings[intConstants[0]]), toStringApiPlayer(this)),
                decodedStrings[intConstants[4]]));
    }

    @Override
    public boolean equals(Object object) {
        // This check comes first so that comparing an instance with itself short-circuits to
        // intConstants[0] != 0, which is true.
        if (object == this) {
            return intConstants[0] != 0;
        }
        // The instanceof test also rejects null. intConstants[1] is 0, so this branch and the
        // other rejections below all return false.
        if (!(object instanceof SettingsObject)) {
            return intConstants[1] != 0;
        }
        SettingsObject settingsObject = (SettingsObject) object;
        // The argument order is reversed on purpose: the other object is passed first and this
        // second. That matches the canEqual(Object) shape, so a subclass that narrows canEqual can
        // refuse equality symmetrically.
        if (!equalsCanEqual(settingsObject, this)) {
            return intConstants[1] != 0;
        }
        Object thisApiPlayer = equalsThisApiPlayer(this);
        Object otherApiPlayer = equalsOtherApiPlayer(settingsObject);
        // Two null players compare equal and fall through to the true result. A null on only one
        // side returns false here, or inside the (Object, Object) site in cell 46 when only the
        // other side is null.
        if (thisApiPlayer == null) {
            if (otherApiPlayer != null) {
                return intConstants[1] != 0;
            }
        } else if (!equalsApiPlayers(thisApiPlayer, otherApiPlayer)) {
            return intConstants[1] != 0;
        }
        // This point is reached only when both players are null or the comparison site returned
        // true.
        return intConstants[0] != 0;
    }

    /**
     * Reads the type directly rather than through a call site. equals reaches it through cell 43
     * with the other instance as the first argument.
     */
    public boolean canEqual(Object other) {
        return other instanceof SettingsObject;
    }

    @Override
    public int hashCode() {
        int PRIME = intConstants[2];
        // The running result starts at intConstants[0], which is 1. The multiplication below
        // therefore leaves scaled equal to the slot-2 constant.
        int result = intConstants[0];
        Object apiPlayer = hashCodeApiPlayer(this);
        // This single-field form gives result = slot-2 constant + player hash. For a null player,
        // the slot-3 constant stands in for the player hash.
        int scaled = result * intConstants[2];
        int apiPlayerHash;
        if (apiPlayer == null) {
            apiPlayerHash = intConstants[3];
        } else {
            // The player's hash comes from the (Object) -> int site in cell 32, not from a direct
            // call.
            apiPlayerHash = hashCodeValue(apiPlayer);
        }
        result = scaled + apiPlayerHash;
        return result;
    }

    // Decrypts a Base64 DES payload whose key is derived from a digest of the given key.
    private static String decryptDes(String obj, String key) {
        // The SecretKeySpec takes the digest of the key's UTF-8 bytes, truncated by Arrays.copyOf
        // to intConstants[13] (8) bytes, the length a DES key needs. If the digest is shorter,
        // copyOf pads it with zero bytes.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[13]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // intConstants[4] is 2, the value of Cipher.DECRYPT_MODE. The Base64 text is decoded
            // first, then decrypted, then read back as UTF-8.
            des.init(intConstants[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from the digest lookup through padding checks, is printed and turned
            // into null. The caller stores that null into decodedStrings without checking it.
            return null;
        }
    }

    // Decrypts a Base64 payload with a block cipher keyed by the full digest of the given key.
    private static String decryptDigestKeyed(String obj, String key) {
        // The whole digest output is used as the key, with no truncation. Its length must suit the
        // cipher named in Cipher.getInstance, or init throws and the method returns null.
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // The mode is again intConstants[4], which is Cipher.DECRYPT_MODE, so the cipher
            // always decrypts.
            des.init(intConstants[4], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are swallowed the same way as in decryptDes: the stack trace is printed and
            // null is returned.
            return null;
        }
    }

    // Decodes a Base64 payload and XORs it with the repeating key.
    private static String decryptXor(String obj, String key) {
        // The Base64 bytes are decoded as UTF-8 before the XOR, so the XOR works on chars, not raw
        // bytes. Unlike the two cipher helpers, a bad Base64 input throws out of this method
        // instead of returning null.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start at intConstants[1] (0) and advance together. keyIndex therefore
        // always equals index, and the modulo wraps the key.
        int keyIndex = intConstants[1];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int index = intConstants[1];
        while (index < length) {
            char c = cs[index];
            // With a three-char key, the chars at positions 0, 1, 2 and 3 use key chars 0, 1, 2
            // and 0. The key must be non-empty whenever the payload is non-empty, or the modulo
            // divides by zero and throws ArithmeticException.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        // An empty decoded payload skips the loop and yields an empty string.
        return String.valueOf(sb);
    }

    private static void initDecodedStrings() {
        // The array is sized by slot 35. The slot indexes below are intConstants entries written
        // in shuffled order, so each position is set once regardless of the order of the
        // statements.
        decodedStrings = new String[intConstants[35]];
        // Slot 0 is written here and read by setData as its sole key. Which of the three helpers
        // decodes an entry varies line by line, and a failed helper leaves null in that slot.
        decodedStrings[intConstants[1]] = decryptDes("", "");
        decodedStrings[intConstants[0]] = decryptXor("", "");
        decodedStrings[intConstants[4]] = decryptXor("", "");
        decodedStrings[intConstants[5]] = decryptDes("", "");
        decodedStrings[intConstants[6]] = decryptXor("", "");
        decodedStrings[intConstants[7]] = decryptDes("", "");
        decodedStrings[intConstants[11]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[12]] = decryptXor("", "");
        decodedStrings[intConstants[13]] = decryptDes("", "");
        decodedStrings[intConstants[10]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[15]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[17]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[19]] = decryptXor("", "");
        decodedStrings[intConstants[21]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[23]] = decryptXor("", "");
        decodedStrings[intConstants[24]] = decryptDes("", "");
        decodedStrings[intConstants[9]] = decryptXor("", "");
        decodedStrings[intConstants[26]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[25]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[27]] = decryptDes("", "");
        decodedStrings[intConstants[18]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[20]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[22]] = decryptDes("", "");
        decodedStrings[intConstants[29]] = decryptXor("", "");
        decodedStrings[intConstants[30]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[16]] = decryptXor("", "");
        decodedStrings[intConstants[14]] = decryptDes("", "");
        decodedStrings[intConstants[28]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[31]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[8]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[32]] = decryptDes("", "");
        decodedStrings[intConstants[33]] = decryptDigestKeyed("", "");
        decodedStrings[intConstants[34]] = decryptDes("", "");
    }

    private static void initCallSiteDescriptors() {
        // The array is sized by slot 8, and each line copies one decodedStrings entry into a
        // shuffled descriptor slot. bootstrap later looks these entries up by the integer parsed
        // from a call-site name.
        callSiteDescriptors = new String[intConstants[8]];
        callSiteDescriptors[intConstants[9]] = decodedStrings[intConstants[6]];
        callSiteDescriptors[intConstants[10]] = decodedStrings[intConstants[7]];
        callSiteDescriptors[intConstants[4]] = decodedStrings[intConstants[11]];
        callSiteDescriptors[intConstants[7]] = decodedStrings[intConstants[12]];
        callSiteDescriptors[intConstants[0]] = decodedStrings[intConstants[13]];
        callSiteDescriptors[intConstants[5]] = decodedStrings[intConstants[10]];
        callSiteDescriptors[intConstants[14]] = decodedStrings[intConstants[15]];
        callSiteDescriptors[intConstants[16]] = decodedStrings[intConstants[17]];
        callSiteDescriptors[intConstants[18]] = decodedStrings[intConstants[19]];
        callSiteDescriptors[intConstants[20]] = decodedStrings[intConstants[21]];
        callSiteDescriptors[intConstants[22]] = decodedStrings[intConstants[23]];
        callSiteDescriptors[intConstants[21]] = decodedStrings[intConstants[24]];
        callSiteDescriptors[intConstants[25]] = decodedStrings[intConstants[9]];
        callSiteDescriptors[intConstants[19]] = decodedStrings[intConstants[26]];
        callSiteDescriptors[intConstants[23]] = decodedStrings[intConstants[25]];
        callSiteDescriptors[intConstants[6]] = decodedStrings[intConstants[27]];
        callSiteDescriptors[intConstants[15]] = decodedStrings[intConstants[18]];
        callSiteDescriptors[intConstants[28]] = decodedStrings[intConstants[20]];
        callSiteDescriptors[intConstants[29]] = decodedStrings[intConstants[22]];
        callSiteDescriptors[intConstants[13]] = decodedStrings[intConstants[29]];
        callSiteDescriptors[intConstants[1]] = decodedStrings[intConstants[30]];
        callSiteDescriptors[intConstants[11]] = decodedStrings[intConstants[16]];
        callSiteDescriptors[intConstants[31]] = decodedStrings[intConstants[14]];
        callSiteDescriptors[intConstants[12]] = decodedStrings[intConstants[28]];
        callSiteDescriptors[intConstants[27]] = decodedStrings[intConstants[31]];
        callSiteDescriptors[intConstants[26]] = decodedStrings[intConstants[8]];
        callSiteDescriptors[intConstants[30]] = decodedStrings[intConstants[32]];
        callSiteDescriptors[intConstants[24]] = decodedStrings[intConstants[33]];
        callSiteDescriptors[intConstants[17]] = decodedStrings[intConstants[34]];
        // fieldTypes is built last, after decodedStrings is already complete. It has length
        // intConstants[0] (1), so only field-type index 0 is valid in a descriptor.
        fieldTypes = new Class[intConstants[0]];
        // Any descriptor that resolves a field therefore resolves it as an APIPlayer. The
        // apiPlayer field is the only field of that type in this class.
        fieldTypes[intConstants[1]] = APIPlayer.class;
    }

    /*
     * Bootstrap for the call sites below: the descriptor entry is split into owner class, member name,
     * method descriptor or field type index, and a kind whose length selects virtual/static method
     * or field getter/setter.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // The site name must parse as an int that is a valid index into callSiteDescriptors.
        // Otherwise the catch below prints the error and returns null, which Linkage.site rejects.
        try {
            // The descriptor is split on decodedStrings[3]. Part 0 is the owner class, part 1 the
            // member name, part 2 a method descriptor or field-type index, and part 3 the kind,
            // whose length alone picks the lookup.
            String[] split = callSiteDescriptors[Integer.parseInt(s)].split(decodedStrings[intConstants[5]]);
            // The owner is loaded with Class.forName using this class's loader, and the lookup
            // passed in still applies its own access checks.
            Class<?> classIn = Class.forName(split[intConstants[1]]);
            String name = split[intConstants[0]];
            MethodHandle methodHandle = null;
            // Worked example: a kind of length 2 means findVirtual, and length 0 or 1 means
            // findStatic. Length 3 means findGetter, 4 means findStaticGetter, 5 means findSetter,
            // and anything longer means findStaticSetter.
            int length = split[intConstants[5]].length();
            if (length <= intConstants[4]) {
                // Method descriptors are parsed against SettingsObject's class loader, so every
                // type named in them must be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[4]],
                        SettingsObject.class.getClassLoader());
                // For a virtual method, the receiver becomes the handle's first parameter. That is
                // why wrappers such as hashCodeValue take the receiver as their first argument.
                if (length == intConstants[4]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, part 2 is an index into fieldTypes rather than a descriptor. Any
                // index other than 0 throws ArrayIndexOutOfBoundsException, which ends in the
                // catch below.
                Class typeLookup = fieldTypes[Integer.parseInt(split[intConstants[4]])];
                // A getter handle for an instance field has the type (owner) -> field type,
                // matching wrappers typed (SettingsObject) -> APIPlayer. A setter handle takes
                // (owner, value) and returns void.
                if (length == intConstants[5]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[6]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[7]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes its target forever. Together with the Linkage cell, this
            // means each site resolves exactly once per class load.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Returning null here makes Linkage.site throw ClassCastException, which becomes a
            // BootstrapMethodError. The calling wrapper then caches that error, so later calls to
            // the same operation rethrow it.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This wrapper shows the pattern all the others share. On first use, cell 0 is filled with a
     * linked call site of type (String, Document) -> long, or with the LinkageError linking
     * raised. Each call then invokes the cached target.
     */
    private static long getLongValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site receives the lookup, the name and the requested type, the same
                // three arguments bootstrap declares. bootstrapHandle() runs inside this try, so
                // its own cached failure also lands in cell 0.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match the target exactly. The cast to long
            // and the two declared parameter types are therefore required, and changing either
            // would throw WrongMethodTypeException.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Linkage.pass rethrows the target's exception unchanged, including checked ones,
            // instead of wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, once, a static method of this class with the signature (Lookup, String,
     * MethodType) -> CallSite, which is the signature of bootstrap. Every other cell links through
     * the handle kept in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SettingsObject.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into matching LinkageErrors. That lets the same
                // Linkage cell type store them and lets get() throw them as unchecked errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If cell 1 holds an error, this throws it on every call. Each wrapper then caches that
        // error in its own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * This type must match bootstrap's declared parameters exactly, or findStatic in
     * bootstrapHandle fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by cells 0 and 41. Site.type checks the linked target against this, so the resolved
     * method must return a primitive long, not a Long.
     */
    private static MethodType longFromKeyType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 2 supplies the Document that getLong(key) reads from. The other Document-returning
     * cells share this shape but keep their own links.
     */
    private static Document getLongData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the fourteen data-fetching cells (2, 10, 16, 17, 22, 24, 26, 30, 34, 42, 51, 58,
     * 62 and 67). Each still links separately through its own descriptor.
     */
    private static MethodType settingsDocumentType() {
        Class<?>[] parameters = {SettingsObject.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * This is the first write in setData, made through cell 3. The DatabasePlayer comes from
     * setDataPlayer and the Document is the caller's, passed as is.
     */
    private static void setDataStore(DatabasePlayer p0, Document p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerDocumentSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A void return is required here, so the linked target must be a void method or a field
     * setter.
     */
    private static MethodType playerDocumentSetterType() {
        Class<?>[] parameters = {DatabasePlayer.class, Document.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 4 maps an APIPlayer to its DatabasePlayer for the store step of setData. Cells 6 and 36
     * have the same shape but separate links.
     */
    private static DatabasePlayer setDataPlayer(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", databasePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 4, 6 and 36, all of which map an APIPlayer to a DatabasePlayer.
     */
    private static MethodType databasePlayerType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(DatabasePlayer.class, parameters);
    }

    /**
     * Cell 5 yields the APIPlayer that starts setData's store chain. A field getter on apiPlayer
     * would fit this shape.
     */
    private static APIPlayer setDataApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 5, 7, 31, 37, 44, 45, 56 and 68, every site that takes a SettingsObject and
     * yields its APIPlayer.
     */
    private static MethodType apiPlayerType() {
        Class<?>[] parameters = {SettingsObject.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * The same shape as cell 4, but setData calls it separately after the store. So the
     * DatabasePlayer used for the key update is fetched again rather than reused.
     */
    private static DatabasePlayer setDataUpdatePlayer(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", databasePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 restarts the player chain for the second half of setData, which ends in the String[]
     * call of cell 8.
     */
    private static APIPlayer setDataUpdateApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * This is the last step of setData. Cell 8 receives the DatabasePlayer and the one-element key
     * array built from decodedStrings[0].
     */
    private static void setDataUpdate(DatabasePlayer p0, String[] p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerKeysType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The String[] parameter means the linked method must take an array, so the caller builds a
     * real array rather than passing a single String.
     */
    private static MethodType playerKeysType() {
        Class<?>[] parameters = {DatabasePlayer.class, String[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 9 backs getInteger(key). It takes the key before the Document, like the long, float and
     * sub-document readers.
     */
    private static int getIntegerValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 9 and 66. The target must return a primitive int.
     */
    private static MethodType intFromKeyType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 10 supplies the Document read by getInteger(key).
     */
    private static Document getIntegerData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11 is the boolean check that decides whether getBoolean with a default writes that
     * default first.
     */
    private static boolean getBooleanDefaultExists(SettingsObject p0, String p1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the six check sites (cells 11, 27, 38, 47, 59 and 63). The check takes the
     * SettingsObject and the key, not a Document.
     */
    private static MethodType existsType() {
        Class<?>[] parameters = {SettingsObject.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 12 receives the boxed Boolean default. Its parameter shape matches the public update
     * method.
     */
    private static void getBooleanDefaultUpdate(SettingsObject p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the six default-writing cells (12, 28, 39, 48, 60 and 64). The value is typed
     * Object so that every boxed default fits.
     */
    private static MethodType updateType() {
        Class<?>[] parameters = {SettingsObject.class, String.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Boxing goes through cell 13 instead of autoboxing, so the Boolean passed on is whatever that
     * target returns for the primitive.
     */
    private static Boolean getBooleanDefaultBox(boolean p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Maps a primitive boolean to Boolean. The target's return type must be exactly Boolean for
     * Linkage.site's type check to pass.
     */
    private static MethodType boxBooleanType() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 14 turns the looked-up Boolean back into the primitive that getBoolean with a default
     * returns.
     */
    private static boolean getBooleanDefaultUnbox(Boolean p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 14 and 20, both of which unbox a Boolean to a primitive boolean.
     */
    private static MethodType unboxBooleanType() {
        Class<?>[] parameters = {Boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 15 looks up the key in the Document. The key is typed Object here, even though callers
     * pass a String.
     */
    private static Boolean getBooleanDefaultValue(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 15 and 21. The document comes first, then the key as Object, and a Boolean
     * is returned.
     */
    private static MethodType documentBooleanType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 16 fetches the Document only after getBoolean's optional default write has run.
     */
    private static Document getBooleanDefaultData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 supplies the Document that update appends to and then passes back through cell 19.
     */
    private static Document updateData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18 takes the document, key and value. The returned Document is discarded by update.
     */
    private static Document updateAppend(Document p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 18. The Document return type must match even though update ignores the
     * result.
     */
    private static MethodType documentAppendType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 19 completes update by handing the modified document to a (SettingsObject, Document)
     * target.
     */
    private static void updateSetData(SettingsObject p0, Document p1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setDataType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A void (SettingsObject, Document) shape, used only by cell 19.
     */
    private static MethodType setDataType() {
        Class<?>[] parameters = {SettingsObject.class, Document.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 20 unboxes for getBoolean(key). It is linked separately from cell 14 even though the
     * two have the same shape.
     */
    private static boolean getBooleanUnbox(Boolean p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 performs the lookup for getBoolean(key). It has the same shape as cell 15 but its
     * own link.
     */
    private static Boolean getBooleanValue(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22 supplies the Document for getBoolean(key).
     */
    private static Document getBooleanData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 answers exists(key) from the Document. It is the only check site typed on a Document
     * instead of a SettingsObject.
     */
    private static boolean existsContains(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentContainsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 23, with the document first and the key as Object.
     */
    private static MethodType documentContainsType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 24 fetches the Document that exists(key) checks.
     */
    private static Document existsData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 backs getSubDocument(key) and takes the key before the outer Document.
     */
    private static Document getSubDocumentValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", subDocumentFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 25 and 61, which return a nested Document for a key.
     */
    private static MethodType subDocumentFromKeyType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 26 supplies the outer Document for getSubDocument(key).
     */
    private static Document getSubDocumentData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 decides whether getString with a default writes that default.
     */
    private static boolean getStringDefaultExists(SettingsObject p0, String p1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 receives the String default as is, since no boxing step is needed.
     */
    private static void getStringDefaultUpdate(SettingsObject p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 reads the String for getString with a default. It runs after any default write
     * because its document comes from cell 30, fetched afterwards.
     */
    private static String getStringDefaultValue(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 29 and 57: the document first, the key as Object, and a String returned.
     */
    private static MethodType documentStringType() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 30 fetches the Document after getString's optional default write.
     */
    private static Document getStringDefaultData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31 yields the player that hashCode hashes, or null, which hashCode replaces with the
     * slot-3 constant.
     */
    private static APIPlayer hashCodeApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32 returns the int hash for the non-null player. Its Object parameter allows a virtual
     * method linked on any receiver type.
     */
    private static int hashCodeValue(Object p0) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashCodeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 32, mapping one Object to an int.
     */
    private static MethodType hashCodeType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 33 backs getFloat(key), taking the key before the Document.
     */
    private static float getFloatValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 33 and 50. The target must return a primitive float.
     */
    private static MethodType floatFromKeyType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 34 supplies the Document for getFloat(key).
     */
    private static Document getFloatData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * This is the last link of getData: cell 35 maps a DatabasePlayer to its Document.
     */
    private static Document getDataDocument(DatabasePlayer p0) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 35, with a single DatabasePlayer parameter.
     */
    private static MethodType playerDocumentType() {
        Class<?>[] parameters = {DatabasePlayer.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Cell 36 is the middle link of getData, from APIPlayer to DatabasePlayer.
     */
    private static DatabasePlayer getDataPlayer(APIPlayer p0) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", databasePlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (DatabasePlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37 starts getData's chain from this object.
     */
    private static APIPlayer getDataApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 decides whether getLong with a default writes that default.
     */
    private static boolean getLongDefaultExists(SettingsObject p0, String p1) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39 receives the Long boxed by cell 40.
     */
    private static void getLongDefaultUpdate(SettingsObject p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40 boxes the long default before it is passed as Object.
     */
    private static Long getLongDefaultBox(long p0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Maps a primitive long to Long, used only by cell 40.
     */
    private static MethodType boxLongType() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 41 reads the long after any default write, with the key first.
     */
    private static long getLongDefaultValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42 fetches the Document once getLong's default step has finished.
     */
    private static Document getLongDefaultData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43 receives the other instance first and this one as Object, matching canEqual's
     * receiver-plus-argument shape.
     */
    private static boolean equalsCanEqual(SettingsObject p0, Object p1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 43. The first parameter is the receiver type, the second canEqual's
     * argument.
     */
    private static MethodType canEqualType() {
        Class<?>[] parameters = {SettingsObject.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 44 yields this instance's player for equals.
     */
    private static APIPlayer equalsThisApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 yields the other instance's player. It is linked separately from cell 44 even though
     * the two have the same shape.
     */
    private static APIPlayer equalsOtherApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46 compares the two players and is reached only when this side is non-null. Both are
     * typed Object so a virtual equals target fits.
     */
    private static boolean equalsApiPlayers(Object p0, Object p1) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectEqualsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 46, mapping two Objects to a boolean.
     */
    private static MethodType objectEqualsType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 47 decides whether getFloat with a default writes that default.
     */
    private static boolean getFloatDefaultExists(SettingsObject p0, String p1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48 receives the Float boxed by cell 49.
     */
    private static void getFloatDefaultUpdate(SettingsObject p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49 boxes the float default for the Object-typed write.
     */
    private static Float getFloatDefaultBox(float p0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Maps a primitive float to Float, used only by cell 49.
     */
    private static MethodType boxFloatType() {
        Class<?>[] parameters = {float.class};
        return MethodType.methodType(Float.class, parameters);
    }

    /**
     * Cell 50 reads the float after any default write.
     */
    private static float getFloatDefaultValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51 fetches the Document once getFloat's default step has finished.
     */
    private static Document getFloatDefaultData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52 turns the finished StringBuilder into toString's result.
     */
    private static String toStringResult(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 52, mapping a StringBuilder to a String.
     */
    private static MethodType builderToStringType() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 53 appends the closing affix, decodedStrings[2], which toString supplies.
     */
    private static StringBuilder toStringAppendSuffix(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 53 and 55. The String parameter type selects which append overload the
     * target must be.
     */
    private static MethodType appendStringType() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 54 appends the player as an Object between the two affixes.
     */
    private static StringBuilder toStringAppendApiPlayer(StringBuilder p0, Object p1) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 54. The Object parameter means the target must accept any reference,
     * including null.
     */
    private static MethodType appendObjectType() {
        Class<?>[] parameters = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 55 is the first append in toString. It receives the new builder and decodedStrings[1].
     */
    private static StringBuilder toStringAppendPrefix(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56 yields the player that toString embeds.
     */
    private static APIPlayer toStringApiPlayer(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57 reads the String for getString(key), with the document first.
     */
    private static String getStringValue(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58 supplies the Document for getString(key).
     */
    private static Document getStringData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59 decides whether getSubDocument with a default writes that default.
     */
    private static boolean getSubDocumentDefaultExists(SettingsObject p0, String p1) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60 receives the default Document unchanged as Object.
     */
    private static void getSubDocumentDefaultUpdate(SettingsObject p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61 reads the nested Document after any default write.
     */
    private static Document getSubDocumentDefaultValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", subDocumentFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62 fetches the outer Document after getSubDocument's default step.
     */
    private static Document getSubDocumentDefaultData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63 decides whether getInteger with a default writes that default.
     */
    private static boolean getIntegerDefaultExists(SettingsObject p0, String p1) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64 receives the Integer boxed by cell 65.
     */
    private static void getIntegerDefaultUpdate(SettingsObject p0, String p1, Object p2) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", updateType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65 boxes the int default for the Object-typed write.
     */
    private static Integer getIntegerDefaultBox(int p0) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Maps a primitive int to Integer, used only by cell 65.
     */
    private static MethodType boxIntType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 66 reads the int after any default write, with the key first.
     */
    private static int getIntegerDefaultValue(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intFromKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67 fetches the Document for getInteger with a default, after the write step.
     */
    private static Document getIntegerDefaultData(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68 backs the public getApiPlayer accessor.
     */
    private static APIPlayer getApiPlayerValue(SettingsObject p0) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage failure) once per cell.
    private static final class Linkage {
        /**
         * There are 69 slots, one for each cell number from 0 through 68 used by the wrappers
         * above. A new wrapper needs a new slot and a larger size here.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(69);
        final Object value;
        final LinkageError error;

        /**
         * A cell holds either a linked value or the error that stopped linking. Once stored, it
         * never changes.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot. If two threads race, the first stored
            // Linkage wins and the other's work is dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            // This reads back the slot rather than returning the local object, so every racing
            // thread proceeds with the same winning Linkage.
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached failure is thrown again on every call as the same error instance, so
                // linking is never retried.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap handle receives the lookup, the name and the requested MethodType
                // in that order, matching bootstrap's parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null from bootstrap also fails this test. The resulting ClassCastException is
                // caught below and becomes a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType. A target whose type differs even in
                // boxing, such as Long instead of long, is rejected here before invokeExact ever
                // runs.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Any other throwable is wrapped in BootstrapMethodError, a LinkageError, so the
                // wrapper's catch stores it in the cell.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // If the reflective exception already wraps a LinkageError, that cause is reused as
            // is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below replace it with the
            // matching error for access, missing-method and missing-field cases.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, and otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as an unchecked type at each throw site, so checked exceptions from a
            // target escape without being declared. The method never returns normally. Its
            // RuntimeException return type only lets callers write it after throw.
            throw (T) thrown;
        }
    }
}
