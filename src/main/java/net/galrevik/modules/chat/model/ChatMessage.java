/*
 * Models one stored message as a DocumentCommon with public fields for server, time, unique id,
 * numeric id, archive flag and text; it converts to and from a BSON Document and is saved, checked
 * and removed through a ChatMessageAdapter reached from CloudBasedCore. The instance methods reach
 * state and outside calls only through private static helpers. On first use each helper asks
 * bootstrap for a ConstantCallSite built from a member spec in methodNames, then caches that site,
 * or the linking error, in its own slot of Linkage.cells. The static initializer must fill
 * constants, then encodedStrings, then methodNames, because each step indexes into the one before,
 * and bootstrap later reads all three.
 */
package net.galrevik.modules.chat.model;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.database.adapter.ChatMessageAdapter;

import org.bson.Document;

/**
 * Extends DocumentCommon over org.bson.Document, so createDocument and readFromDocument_2 are its
 * two conversion directions, and insetDatabase, delete and checkDelete are its storage operations.
 */
public class ChatMessage extends DocumentCommon<Document> {
    /**
     * Age limit used by checkDelete: a record is removed only when the time passed in minus the
     * value read by callGetStoredTime is strictly greater than this. It is public and static, and
     * getSaveTime returns it directly without linking any handle.
     */
    public static final long saveTime = 259200000L;
    /**
     * Holds the 49 int values the rest of the class uses as array indices, array sizes and flags;
     * initEncodedStrings, initMethodNames, bootstrap and the decrypt methods all index through it,
     * so it must be filled first.
     */
    private static int[] constants;
    /**
     * Decrypted strings: the document keys, the Finder keys, the separator bootstrap splits specs
     * on, and the member specs copied into methodNames. Its size is constants[48], and a slot
     * whose decryption failed holds null.
     */
    private static String[] encodedStrings;
    /**
     * Member specs indexed by the number bootstrap parses from its name argument; each spec splits
     * into a class name, a member name, a descriptor or type index, and a kind part.
     */
    private static String[] methodNames;
    /**
     * Field types for the getter and setter lookups in bootstrap, indexed by the number in a field
     * spec's third part; exactly five classes are stored: int, UUID, String, long and boolean.
     */
    private static Class[] methodClasses;

    static {
        // The three calls must keep this order: initEncodedStrings sizes and indexes its array
        // through constants, and initMethodNames copies from encodedStrings, so reordering them
        // fails class initialization with a NullPointerException.
        initConstants();
        initEncodedStrings();
        initMethodNames();
    }

    /**
     * The class declares six public instance fields; createDocument puts six values and
     * readFromDocument_2 sets six values, each through a typed handle rather than by a direct
     * field access.
     */
    public String server;
    public long time;
    public UUID uniqueId;
    public int id;
    public boolean archive;
    public String message;

    /**
     * Removes this record when it is old enough and callIsProtected reports false. The age test is
     * strict: with saveTime 259200000 and a stored value of 1000, time 259201001 gives 259200001
     * and deletes, while time 259201000 gives exactly saveTime and keeps it. Because &&
     * short-circuits, protection is consulted only once the age test has passed.
     */
    public boolean checkDelete(long time) {
        if (time - callGetStoredTime(this) > saveTime && !callIsProtected(this)) {
            // Runs the deleting handle in cell 21 on this object before reporting the result, so
            // the caller learns of the removal only after it has happened.
            callDelete(this);
            // constants[1] is the length of a one-space string, which is 1, so this branch returns
            // true.
            return constants[1] != 0;
        }
        // Reached when the record is too young or protected; the kept case returns constants[0] !=
        // 0.
        return constants[0] != 0;
    }

    @Override
    public Document createDocument() {
        // Builds the document from the inside out: putId runs first on a fresh Document, then
        // putUniqueId, putServer, putArchive, putMessage and finally putTime, each adding one
        // value under keys encodedStrings[6] to [11] and returning the Document for the next call.
        // Primitives are boxed first because the put handles take Object, and the UUID is stored
        // in the string form returned by uuidToString.
        return putTime(putMessage(putArchive(putServer(putUniqueId(putId(new Document(), encodedStrings[6], boxIntForDocument(callGetIdForDocument(this))), encodedStrings[7], uuidToString(callGetUniqueIdForDocument(this))), encodedStrings[8], callGetServerForDocument(this)), encodedStrings[9], boxBoolean(callIsArchiveForDocument(this))), encodedStrings[10], callGetMessageForDocument(this)), encodedStrings[11], boxLong(callGetStoredTimeForDocument(this)));
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Reads six values under keys encodedStrings[0] to [5] and stores each through a setter
        // handle. The readers differ in argument order: readIdField, readUniqueIdField and
        // readTimeField take (key, document), while the server, archive and message readers take
        // (document, key) with an Object key, matching the exact types their handles were linked
        // with.
        callSetIdFromDocument(this, readIdField(encodedStrings[0], document));
        callSetUniqueIdFromDocument(this, readUniqueIdField(encodedStrings[1], document));
        callSetServerFromDocument(this, readServerField(document, encodedStrings[2]));
        // The archive value comes back boxed as Boolean and goes through the handle in cell 10 to
        // become the primitive the boolean setter needs.
        callSetArchiveFromDocument(this, toPrimitiveBoolean(readArchiveField(document, encodedStrings[3])));
        callSetMessageFromDocument(this, readMessageField(document, encodedStrings[4]));
        callSetTimeFromDocument(this, readTimeField(encodedStrings[5], document));
        // Returns this, so a caller can read into a fresh instance and use the result in the same
        // expression.
        return this;
    }

    public void insetDatabase() {
        // Saves this record only when no stored record matches a Finder built from key
        // encodedStrings[12] and the boxed id. The existence check and the save are two separate
        // adapter calls.
        if (callExists(callGetChatAdapter(callGetAdapterHandler(callGetCore())), callFindById(encodedStrings[12], boxInt(callGetIdForFinder(this)))))
            return;
        // The core, handler and adapter are fetched again for the save through cells 32, 31 and 30
        // rather than reused from the check, and the save itself uses cell 29.
        callSave(callGetChatAdapterForSave(callGetAdapterHandlerForSave(callGetCoreForSave())), this);
    }

    public void delete() {
        // Removes stored records matching a Finder built from key encodedStrings[13] and the boxed
        // id. The core, handler and adapter come through cells 40, 39 and 38, and the adapter's
        // delete through cell 37. No existence check runs first.
        callDeleteFromAdapter(callGetChatAdapterForDelete(callGetAdapterHandlerForDelete(callGetCoreForDelete())), callFindByIdForDelete(encodedStrings[13], boxIntForDelete(callGetIdForDelete(this))));
    }

    public static long getSaveTime() {
        return saveTime;
    }

    /**
     * Each public accessor delegates to one helper with its own cell. The first call of an
     * accessor links its handle and later calls reuse it, while a failed link makes every later
     * call of that accessor throw the same LinkageError.
     */
    public long getTime() {
        return callGetTime(this);
    }

    /**
     * Cell 35; readFromDocument_2 sets the time through cell 14, though both cells are linked with
     * the (ChatMessage, long)void type.
     */
    public void setTime(long time) {
        callSetTime(this, time);
    }

    /**
     * Cell 2; createDocument reads the UUID through its own cell 53 with the same
     * (ChatMessage)UUID type.
     */
    public UUID getUniqueId() {
        return callGetUniqueId(this);
    }

    /**
     * Cell 61; readFromDocument_2 sets the UUID through cell 5.
     */
    public void setUniqueId(UUID uniqueId) {
        callSetUniqueId(this, uniqueId);
    }

    /**
     * Cell 16; createDocument uses cell 54 with the same (ChatMessage)String type.
     */
    public String getServer() {
        return callGetServer(this);
    }

    /**
     * Cell 60; readFromDocument_2 sets the server value through cell 7.
     */
    public void setServer(String server) {
        callSetServer(this, server);
    }

    /**
     * Cell 18, separate from cell 57, which createDocument uses for the message value.
     */
    public String getMessage() {
        return callGetMessage(this);
    }

    /**
     * Cell 17; readFromDocument_2 uses cell 12 for the same (ChatMessage, String)void shape.
     */
    public void setMessage(String message) {
        callSetMessage(this, message);
    }

    /**
     * Cell 34; insetDatabase, delete and createDocument read the id through their own cells 28, 43
     * and 51.
     */
    public int getId() {
        return callGetId(this);
    }

    /**
     * Cell 33; readFromDocument_2 sets the id through cell 3.
     */
    public void setId(int id) {
        callSetId(this, id);
    }

    /**
     * Cell 36; createDocument reads the archive flag through cell 56.
     */
    public boolean isArchive() {
        return callIsArchive(this);
    }

    /**
     * Cell 62, the last cell; readFromDocument_2 sets the flag through cell 9.
     */
    public void setArchive(boolean archive) {
        callSetArchive(this, archive);
    }

    // Resolves the encoded member spec at the given index to a method or field handle;
    // the length of the fourth part selects the kind of lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        // Any exception in this block, such as a bad index, a missing class or a failed lookup, is
        // printed and turned into a null result; Linkage.link then rejects the null as not a
        // CallSite and raises BootstrapMethodError.
        try {
            // The name argument is parsed as a decimal index into methodNames, and the spec is
            // split on encodedStrings[14]; String.split treats that separator as a regular
            // expression.
            String[] parts = methodNames[Integer.parseInt(index)].split(encodedStrings[14]);
            // parts[constants[0]] names the owning class, which Class.forName loads with this
            // class's defining loader.
            Class<?> classIn = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of parts[constants[3]] picks the lookup kind, never its content;
            // constants[2] is 2 and constants[3] is 3, both from string-of-spaces lengths.
            int kindLength = parts[constants[3]].length();
            if (kindLength <= constants[2]) {
                // A method spec carries a JVM method descriptor in parts[constants[2]], parsed
                // with this class's loader so the classes it names resolve as they do here.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[constants[2]], ChatMessage.class.getClassLoader());
                // Length exactly 2 selects an instance method, whose handle takes the receiver as
                // its first argument; a shorter kind selects a static method.
                if (kindLength == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Longer kinds are field accesses, and parts[constants[2]] is then a decimal index
                // into methodClasses giving the field type; an index outside that array throws and
                // ends in the null result.
                Class typeLookup = methodClasses[Integer.parseInt(parts[constants[2]])];
                // Length 3 gives an instance getter, length constants[4] a static getter, length
                // constants[5] an instance setter, and any other length a static setter.
                if (kindLength == constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (kindLength == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (kindLength == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes its target, so the site cached by the caller stays
            // valid for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the 49 values by arithmetic on literals. Each slot serves as an index or size
     * elsewhere, so changing one moves which string, spec or type the other tables reach.
     */
    private static void initConstants() {
        constants = new int[49];
        constants[0] = (0x2C ^ 0x12) & ~(0x3F ^ 0x01);
        // constants[1] is 1; checkDelete's deleting branch returns constants[1] != 0, and
        // bootstrap takes the member name from this index.
        constants[1] = " ".length();
        // constants[2] is 2. It is the cipher mode in both decrypt methods, the
        // method-versus-field boundary in bootstrap and the methodClasses slot for String.
        constants[2] = "  ".length();
        // constants[3] is 3: the index of the kind part in bootstrap, the kind length for an
        // instance getter and the methodClasses slot for boolean.
        constants[3] = "   ".length();
        constants[4] = 0x49 ^ 0x12 ^ (0x9F ^ 0xC0);
        constants[5] = 0xC ^ 0x9;
        constants[6] = 0x2F ^ 0x29;
        constants[7] = 0x3F ^ 0x38;
        constants[8] = 0x41 ^ 0x51 ^ (0x8C ^ 0x94);
        constants[9] = 0x6F ^ 0x66;
        constants[10] = 0x59 ^ 0x30 ^ (0x4B ^ 0x28);
        constants[11] = 0x3B ^ 0x30;
        constants[12] = 0x9 ^ 0x5;
        constants[13] = 0x82 ^ 0x8F;
        constants[14] = 0x8C ^ 0x82;
        constants[15] = 0x2C ^ 0xD;
        constants[16] = 0xBE ^ 0xB1;
        constants[17] = 0x5D ^ 0x4D;
        // Java binds + and - tighter than ^, so this line and the similar ones compute two sums
        // first and XOR the results.
        constants[18] = 0xB2 + 0x36 - 210 + 193 ^ 0x48 + 0x30 - 97 + 170;
        constants[19] = 0xCD ^ 0xC5 ^ (0x5A ^ 0x43);
        constants[20] = 0x3B ^ 0x4B ^ (0xE8 ^ 0x8A);
        constants[21] = 0xA0 ^ 0x95 ^ (0x34 ^ 0x1D);
        constants[22] = 0xBE ^ 0xAD;
        constants[23] = 0x40 ^ 0x54;
        constants[24] = 0xB9 ^ 0xAC;
        constants[25] = 0x3B + 0x50 - 62 + 104 ^ 0x3E + 0xA0 - 165 + 105;
        constants[26] = 0x2C ^ 0x60 ^ (0x65 ^ 0x31);
        constants[27] = 0x53 ^ 0x4A;
        constants[28] = 0x6 ^ 0x18 ^ (0xBB ^ 0xBF);
        constants[29] = 0x5C + 0x37 - -19 + 16 ^ 0x2D + 0x83 - 116 + 113;
        constants[30] = 0x4A + 0x46 - 99 + 91 ^ 0x71 + 0x7D - 157 + 68;
        constants[31] = 0xAF ^ 0xB1;
        constants[32] = 0x4B + 0x6F - 122 + 66 ^ 0x3 + 0x66 - 22 + 74;
        constants[33] = 0x2C ^ 0xC;
        constants[34] = 0x4A ^ 0x46 ^ (0xBD ^ 0x93);
        constants[35] = 0x2F ^ 0xC;
        constants[36] = 0xB9 ^ 0xA4 ^ (0x83 ^ 0xBA);
        constants[37] = 0xAE ^ 0x8B;
        constants[38] = 0x7F ^ 0x59;
        constants[39] = 0x5A ^ 0x74 ^ (0xA8 ^ 0xA1);
        constants[40] = 0x23 ^ 0xB;
        constants[41] = 0x46 ^ 0x6F;
        constants[42] = 0x6D ^ 0x21 ^ (0xDB ^ 0xBD);
        constants[43] = 0x0 ^ 0x17 ^ (0x9F ^ 0xA3);
        // ^ is evaluated left to right here, with the two-space string length as the last operand.
        constants[44] = 0x2C ^ 0x2 ^ "  ".length();
        constants[45] = 0x40 + 0xB - -45 + 22 ^ 0x3F + 0x97 - 193 + 142;
        constants[46] = 0x83 ^ 0xAD;
        constants[47] = 0x8D ^ 0xA2;
        constants[48] = 0x4C ^ 0x7C;
    }

    private static void initEncodedStrings() {
        // The array size comes from constants[48]. Slots are filled in a scattered order and each
        // uses one of three decoders, so the pairing of a slot with its decoder must stay as
        // written.
        encodedStrings = new String[constants[48]];
        // Slots constants[0] to constants[14] are never copied into methodNames; the instance
        // methods and bootstrap read encodedStrings by the literal indices 0 to 14 instead.
        encodedStrings[constants[0]] = ChatMessage.decryptXor("", "");
        encodedStrings[constants[1]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[2]] = ChatMessage.decryptXor("", "");
        encodedStrings[constants[3]] = ChatMessage.decryptHashedKey("", "");
        encodedStrings[constants[4]] = ChatMessage.decryptXor("", "");
        encodedStrings[constants[5]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[6]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[7]] = ChatMessage.decryptXor("", "");
        encodedStrings[constants[8]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[9]] = ChatMessage.decryptXor("", "");
        encodedStrings[constants[10]] = ChatMessage.decryptHashedKey("", "");
        encodedStrings[constants[11]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[12]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[13]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[14]] = ChatMessage.decryptXor("", "");
        // The slots written from here on, indexed by constants[15] to constants[47], are exactly
        // the ones initMethodNames copies into methodNames.
        encodedStrings[constants[16]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[17]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[19]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[20]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[22]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[23]] = ChatMessage.decryptDes("", "");
        encodedStrings[constants[24]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[18]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[25]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[26]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[27]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[28]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[29]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[21]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[30]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[31]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[32]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[33]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[15]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[34]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[35]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[36]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[37]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[38]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[39]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[40]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[41]] = ChatMessage.decryptXor("",
                "");
        encodedStrings[constants[42]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[43]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[44]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[45]] = ChatMessage.decryptHashedKey("",
                "");
        encodedStrings[constants[46]] = ChatMessage.decryptDes("",
                "");
        encodedStrings[constants[47]] = ChatMessage.decryptDes("",
                "");
    }

    private static void initMethodNames() {
        // methodNames has constants[15] slots, each filled from one encodedStrings slot in a
        // shuffled mapping. The position a spec lands in is the number bootstrap parses, so moving
        // an assignment changes which member a helper links.
        methodNames = new String[constants[15]];
        methodNames[constants[13]] = encodedStrings[constants[16]];
        methodNames[constants[16]] = encodedStrings[constants[17]];
        methodNames[constants[18]] = encodedStrings[constants[19]];
        methodNames[constants[10]] = encodedStrings[constants[20]];
        methodNames[constants[21]] = encodedStrings[constants[22]];
        methodNames[constants[7]] = encodedStrings[constants[23]];
        methodNames[constants[22]] = encodedStrings[constants[24]];
        methodNames[constants[3]] = encodedStrings[constants[18]];
        methodNames[constants[19]] = encodedStrings[constants[25]];
        methodNames[constants[23]] = encodedStrings[constants[26]];
        methodNames[constants[12]] = encodedStrings[constants[27]];
        methodNames[constants[8]] = encodedStrings[constants[28]];
        methodNames[constants[2]] = encodedStrings[constants[29]];
        methodNames[constants[20]] = encodedStrings[constants[21]];
        methodNames[constants[29]] = encodedStrings[constants[30]];
        methodNames[constants[0]] = encodedStrings[constants[31]];
        methodNames[constants[9]] = encodedStrings[constants[32]];
        methodNames[constants[28]] = encodedStrings[constants[33]];
        methodNames[constants[11]] = encodedStrings[constants[15]];
        methodNames[constants[24]] = encodedStrings[constants[34]];
        methodNames[constants[33]] = encodedStrings[constants[35]];
        methodNames[constants[6]] = encodedStrings[constants[36]];
        methodNames[constants[31]] = encodedStrings[constants[37]];
        methodNames[constants[32]] = encodedStrings[constants[38]];
        methodNames[constants[26]] = encodedStrings[constants[39]];
        methodNames[constants[1]] = encodedStrings[constants[40]];
        methodNames[constants[25]] = encodedStrings[constants[41]];
        methodNames[constants[5]] = encodedStrings[constants[42]];
        methodNames[constants[14]] = encodedStrings[constants[43]];
        methodNames[constants[4]] = encodedStrings[constants[44]];
        methodNames[constants[17]] = encodedStrings[constants[45]];
        methodNames[constants[27]] = encodedStrings[constants[46]];
        methodNames[constants[30]] = encodedStrings[constants[47]];
        // methodClasses has constants[5] slots, and the next five lines fill slots constants[0] to
        // constants[4]; a field spec naming any other index makes bootstrap fail.
        methodClasses = new Class[constants[5]];
        methodClasses[constants[2]] = String.class;
        methodClasses[constants[0]] = Integer.TYPE;
        methodClasses[constants[1]] = UUID.class;
        methodClasses[constants[4]] = Long.TYPE;
        methodClasses[constants[3]] = Boolean.TYPE;
    }

    private static String decryptXor(String encoded, String key) {
        // Base64-decodes the input and reads those bytes back as UTF-8 text before XORing, so the
        // key acts on chars, not on raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int charIndex = 0;
        while (charIndex < length) {
            char c = chars[charIndex];
            // The key repeats: with a key of length 3, char 4 uses key char 4 % 3 = 1. keyIndex
            // and charIndex always advance together, so they always hold the same value.
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++charIndex;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptHashedKey(String encoded, String key) {
        try {
            // The secret key is the digest of the key string's UTF-8 bytes, so its length equals
            // the digest length.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(constants[2], keySpec);
            // Base64-decodes the input, decrypts it in a single doFinal call, and reads the
            // plaintext as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure prints the stack trace and yields null, which is stored in the table
            // slot and shows up only later, where that slot is used.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest to constants[8] bytes, or zero-pads it if shorter,
            // before it becomes the DES key spec.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Same decrypt mode as decryptHashedKey; only the key derivation and the fixed DES
            // algorithm differ.
            cipher.init(constants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static long callGetTime(ChatMessage chatMessage) {
        // Every call helper follows this pattern with its own cell: look the cell up, link on a
        // miss, then invoke. Cell 0 is used only here.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Links by calling bootstrap through bootstrapHandle with this class's lookup, a
                // name and the expected (ChatMessage)long type. keep stores the result only if the
                // cell is still empty, so threads that race all end up with the first stored
                // linkage.
                linkage = Linkage.keep(0, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getLongType()), null);
            } catch (LinkageError linkageError) {
                // A LinkageError raised while linking is cached as well, so later calls rethrow it
                // from get() instead of linking again.
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle exactly. The (long)
            // cast and the ChatMessage argument form (ChatMessage)long, which link already checked
            // against the target.
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            // pass rethrows the original Throwable unchanged, checked ones included, so callers
            // see the target's own exception; its RuntimeException return type only lets this line
            // be written as a throw.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds a MethodHandle to a static method of this class, not a CallSite. Every
        // other helper calls this method to get the bootstrap it links with.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // findStatic looks the method up with the (Lookup, String, MethodType)CallSite
                // type built by bootstrapType.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatMessage.class, "", ChatMessage.bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Lookup failures are converted by failure into the matching LinkageError before
                // caching, so get() can throw them unchecked.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        // Throws the cached error when the lookup failed. The throw happens inside the other
        // helpers' try blocks, so each of those helpers caches the same error in its own cell.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // The parameter order must match bootstrap's signature, or findStatic fails with
        // NoSuchMethodException.
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType getLongType() {
        // Type (ChatMessage)long, shared by cells 0, 19 and 59.
        Class<?>[] parameters = new Class[]{ChatMessage.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }

    private static UUID callGetUniqueId(ChatMessage chatMessage) {
        // Cell 2, typed (ChatMessage)UUID; getUniqueId is its only caller.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The UUID cast is required for the exact invocation type even though link already
            // checked the target's return type.
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getUuidType() {
        // Type (ChatMessage)UUID, shared by cells 2 and 53.
        Class<?>[] parameters = new Class[]{ChatMessage.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static void callSetIdFromDocument(ChatMessage chatMessage, int id) {
        // Cell 3, typed (ChatMessage, int)void and called only from readFromDocument_2. The
        // invocation has no cast because a void handle returns nothing.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, id);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setIntType() {
        // Type (ChatMessage, int)void, shared by cells 3 and 33.
        Class<?>[] parameters = new Class[]{ChatMessage.class, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static int readIdField(String key, Document document) {
        // Cell 4, typed (String, Document)int, with the key first: the shape of a static method
        // that takes the key and then the document.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.readIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            // The int cast makes the call type exact; a handle returning a boxed Integer would
            // have been rejected by link with WrongMethodTypeException.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readIntType() {
        // Type (String, Document)int, used only by cell 4.
        Class<?>[] parameters = new Class[]{String.class, Document.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static void callSetUniqueIdFromDocument(ChatMessage chatMessage, UUID uniqueId) {
        // Cell 5, typed (ChatMessage, UUID)void, fed with the UUID that readUniqueIdField returns.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, uniqueId);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setUuidType() {
        // Type (ChatMessage, UUID)void, shared by cells 5 and 61.
        Class<?>[] parameters = new Class[]{ChatMessage.class, UUID.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static UUID readUniqueIdField(String key, Document document) {
        // Cell 6, typed (String, Document)UUID, with the same argument order as readIdField.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.readUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            // The UUID cast and the String and Document static types must stay as they are for
            // invokeExact to match.
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readUuidType() {
        Class<?>[] parameters = new Class[]{String.class, Document.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static void callSetServerFromDocument(ChatMessage chatMessage, String server) {
        // Cell 7, typed (ChatMessage, String)void, called only from readFromDocument_2.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, server);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setStringType() {
        // Type (ChatMessage, String)void, shared by cells 7, 12, 17 and 60.
        Class<?>[] parameters = new Class[]{ChatMessage.class, String.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static String readServerField(Document document, Object key) {
        // Cell 8, typed (Document, Object)String: the document comes first, the shape of an
        // instance method on Document with an Object key. The key parameter is declared Object so
        // the exact type matches even though a String is passed.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.readStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            // The arguments go in document, key order, the reverse of readIdField's.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readStringType() {
        // Type (Document, Object)String, shared by cells 8 and 13.
        Class<?>[] parameters = new Class[]{Document.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void callSetArchiveFromDocument(ChatMessage chatMessage, boolean archive) {
        // Cell 9, typed (ChatMessage, boolean)void; it receives the value already unboxed by
        // toPrimitiveBoolean.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, archive);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setBooleanType() {
        // Type (ChatMessage, boolean)void, shared by cells 9 and 62.
        Class<?>[] parameters = new Class[]{ChatMessage.class, Boolean.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static boolean toPrimitiveBoolean(Boolean value) {
        // Cell 10, typed (Boolean)boolean; readFromDocument_2 uses it to turn the boxed archive
        // value into the primitive the setter takes.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.unboxBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType unboxBooleanType() {
        Class<?>[] parameters = new Class[]{Boolean.class};
        // Type (Boolean)boolean, used only by cell 10.
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static Boolean readArchiveField(Document document, Object key) {
        // Cell 11, typed (Document, Object)Boolean. Its boxed result is unboxed separately through
        // cell 10.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.readBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(document, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readBooleanType() {
        Class<?>[] parameters = new Class[]{Document.class, Object.class};
        // Type (Document, Object)Boolean, used only by cell 11.
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static void callSetMessageFromDocument(ChatMessage chatMessage, String message) {
        // Cell 12, typed (ChatMessage, String)void, called only from readFromDocument_2.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String readMessageField(Document document, Object key) {
        // Cell 13, typed (Document, Object)String, linked with the same type as readServerField
        // but cached in its own cell.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.readStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, key);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetTimeFromDocument(ChatMessage chatMessage, long time) {
        // Cell 14, typed (ChatMessage, long)void, called only from readFromDocument_2.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setLongType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, time);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setLongType() {
        // Type (ChatMessage, long)void, shared by cells 14 and 35.
        Class<?>[] parameters = new Class[]{ChatMessage.class, Long.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static long readTimeField(String key, Document document) {
        // Cell 15, typed (String, Document)long, with the key first as in readIdField.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.readLongType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            // The long cast keeps the invocation exact; the result is passed straight to
            // callSetTimeFromDocument.
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readLongType() {
        // Type (String, Document)long, used only by cell 15.
        Class<?>[] parameters = new Class[]{String.class, Document.class};
        return MethodType.methodType(Long.TYPE, parameters);
    }

    private static String callGetServer(ChatMessage chatMessage) {
        // Cell 16, typed (ChatMessage)String; getServer is its only caller.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getStringType() {
        // Type (ChatMessage)String, shared by cells 16, 18, 54 and 57.
        Class<?>[] parameters = new Class[]{ChatMessage.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static void callSetMessage(ChatMessage chatMessage, String message) {
        // Cell 17, typed (ChatMessage, String)void; setMessage is its only caller.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, message);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callGetMessage(ChatMessage chatMessage) {
        // Cell 18, typed (ChatMessage)String; getMessage is its only caller.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static long callGetStoredTime(ChatMessage chatMessage) {
        // Cell 19, typed (ChatMessage)long, read only by checkDelete as the value subtracted from
        // its argument.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getLongType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            // The result is a primitive long, so the subtraction in checkDelete needs no unboxing.
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean callIsProtected(ChatMessage chatMessage) {
        // Cell 20, typed (ChatMessage)boolean; checkDelete deletes only when this returns false.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.isBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType isBooleanType() {
        // Type (ChatMessage)boolean, shared by cells 20, 36 and 56.
        Class<?>[] parameters = new Class[]{ChatMessage.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static void callDelete(ChatMessage chatMessage) {
        // Cell 21, typed (ChatMessage)void, run by checkDelete on this object once the age and
        // protection tests pass.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.actionType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType actionType() {
        // Type (ChatMessage)void, used only by cell 21.
        Class<?>[] parameters = new Class[]{ChatMessage.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static boolean callExists(ChatMessageAdapter chatMessageAdapter, Finder finder) {
        // Cell 22, typed (ChatMessageAdapter, Finder)boolean; insetDatabase returns early when
        // this is true.
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.existsType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessageAdapter, finder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType existsType() {
        // Has the same parameters as deleteAdapterType but returns boolean, so the two are
        // distinct call types and cannot share a target.
        Class<?>[] parameters = new Class[]{ChatMessageAdapter.class, Finder.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static ChatMessageAdapter callGetChatAdapter(AdapterHandler adapterHandler) {
        // Cell 23, typed (AdapterHandler)ChatMessageAdapter, used for the existence check in
        // insetDatabase.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getChatAdapterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (ChatMessageAdapter) ((CallSite) linkage.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getChatAdapterType() {
        // Type (AdapterHandler)ChatMessageAdapter, shared by cells 23, 30 and 38.
        Class<?>[] parameters = new Class[]{AdapterHandler.class};
        return MethodType.methodType(ChatMessageAdapter.class, parameters);
    }

    private static AdapterHandler callGetAdapterHandler(CloudBasedCore cloudBasedCore) {
        // Cell 24, typed (CloudBasedCore)AdapterHandler, the middle step of the core, handler and
        // adapter chain for the check.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getAdapterHandlerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getAdapterHandlerType() {
        // Type (CloudBasedCore)AdapterHandler, shared by cells 24, 31 and 39.
        Class<?>[] parameters = new Class[]{CloudBasedCore.class};
        return MethodType.methodType(AdapterHandler.class, parameters);
    }

    private static CloudBasedCore callGetCore() {
        // Cell 25, typed ()CloudBasedCore. It takes no arguments, so invokeExact is called with
        // none, the form a static getter or a static no-argument method has.
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getCoreType() {
        // Empty parameter list returning CloudBasedCore, shared by cells 25, 32 and 40.
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static Finder callFindById(String key, Integer id) {
        // Cell 26, typed (String, Integer)Finder. The id must arrive boxed, which is why
        // insetDatabase passes it through boxInt first.
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.finderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(key, id);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType finderType() {
        // Type (String, Integer)Finder, shared by cells 26 and 41.
        Class<?>[] parameters = new Class[]{String.class, Integer.class};
        return MethodType.methodType(Finder.class, parameters);
    }

    private static Integer boxInt(int value) {
        // Cell 27, typed (int)Integer; it boxes the id for the Finder in insetDatabase.
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.boxIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType boxIntType() {
        // Type (int)Integer, shared by cells 27, 42 and 50.
        Class<?>[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }

    private static int callGetIdForFinder(ChatMessage chatMessage) {
        // Cell 28, typed (ChatMessage)int, reading the id that insetDatabase matches on.
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getIntType() {
        // Type (ChatMessage)int, shared by cells 28, 34, 43 and 51.
        Class<?>[] parameters = new Class[]{ChatMessage.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static void callSave(ChatMessageAdapter chatMessageAdapter, ChatMessage chatMessage) {
        // Cell 29, typed (ChatMessageAdapter, ChatMessage)void; insetDatabase passes this record
        // itself to the adapter.
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.saveType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(29, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessageAdapter, chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType saveType() {
        // Type (ChatMessageAdapter, ChatMessage)void, used only by cell 29.
        Class<?>[] parameters = new Class[]{ChatMessageAdapter.class, ChatMessage.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static ChatMessageAdapter callGetChatAdapterForSave(AdapterHandler adapterHandler) {
        // Cell 30; it is linked with the same type as cell 23 but serves the save path.
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getChatAdapterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (ChatMessageAdapter) ((CallSite) linkage.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static AdapterHandler callGetAdapterHandlerForSave(CloudBasedCore cloudBasedCore) {
        // Cell 31, the handler step of the save path.
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getAdapterHandlerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static CloudBasedCore callGetCoreForSave() {
        // Cell 32, the core step of the save path; like cell 25 it is invoked with no arguments.
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetId(ChatMessage chatMessage, int id) {
        // Cell 33, typed (ChatMessage, int)void; setId is its only caller.
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(33, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, id);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int callGetId(ChatMessage chatMessage) {
        // Cell 34, typed (ChatMessage)int; getId is its only caller.
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetTime(ChatMessage chatMessage, long time) {
        // Cell 35, typed (ChatMessage, long)void; setTime is its only caller.
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setLongType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(35, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, time);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static boolean callIsArchive(ChatMessage chatMessage) {
        // Cell 36, typed (ChatMessage)boolean; isArchive is its only caller.
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.isBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callDeleteFromAdapter(ChatMessageAdapter chatMessageAdapter, Finder finder) {
        // Cell 37, typed (ChatMessageAdapter, Finder)void; delete passes the adapter and the id
        // Finder, and nothing is returned.
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.deleteAdapterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(37, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessageAdapter, finder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType deleteAdapterType() {
        // Type (ChatMessageAdapter, Finder)void, used only by cell 37.
        Class<?>[] parameters = new Class[]{ChatMessageAdapter.class, Finder.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static ChatMessageAdapter callGetChatAdapterForDelete(AdapterHandler adapterHandler) {
        // Cell 38, the adapter step of the delete path.
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getChatAdapterType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (ChatMessageAdapter) ((CallSite) linkage.get()).getTarget().invokeExact(adapterHandler);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static AdapterHandler callGetAdapterHandlerForDelete(CloudBasedCore cloudBasedCore) {
        // Cell 39, the handler step of the delete path.
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getAdapterHandlerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (AdapterHandler) ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static CloudBasedCore callGetCoreForDelete() {
        // Cell 40, the core step of the delete path, invoked with no arguments.
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getCoreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Finder callFindByIdForDelete(String key, Integer id) {
        // Cell 41, typed (String, Integer)Finder, built from key encodedStrings[13] in delete.
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.finderType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (Finder) ((CallSite) linkage.get()).getTarget().invokeExact(key, id);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxIntForDelete(int value) {
        // Cell 42, typed (int)Integer; it boxes the id for the delete Finder.
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.boxIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int callGetIdForDelete(ChatMessage chatMessage) {
        // Cell 43, typed (ChatMessage)int, reading the id that delete matches on.
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Document putTime(Document document, String key, Object value) {
        // Cell 44, typed (Document, String, Object)Document. It is the outermost put in
        // createDocument, so its result is the document returned.
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.putFieldType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType putFieldType() {
        // Type shared by all six put helpers, cells 44 to 49; its Document return is what lets
        // createDocument nest the calls.
        Class<?>[] parameters = new Class[]{Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static Document putMessage(Document document, String key, Object value) {
        // Cell 45; it adds the message value to the document built so far.
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.putFieldType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Document putArchive(Document document, String key, Object value) {
        // Cell 46; it receives the archive flag already boxed by boxBoolean.
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.putFieldType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Document putServer(Document document, String key, Object value) {
        // Cell 47; it adds the server value.
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.putFieldType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Document putUniqueId(Document document, String key, Object value) {
        // Cell 48; it receives the UUID already turned into a String by uuidToString.
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.putFieldType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Document putId(Document document, String key, Object value) {
        // Cell 49, the innermost put, which receives the fresh Document and the boxed id.
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.putFieldType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxIntForDocument(int value) {
        // Cell 50, typed (int)Integer, boxing the id for putId.
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(50, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.boxIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int callGetIdForDocument(ChatMessage chatMessage) {
        // Cell 51, typed (ChatMessage)int, reading the id that createDocument stores.
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(51, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getIntType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String uuidToString(UUID uniqueId) {
        // Cell 52, typed (UUID)String; it converts the value from cell 53 before putUniqueId
        // stores it.
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(52, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.uuidToStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(52, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(uniqueId);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType uuidToStringType() {
        // Type (UUID)String, used only by cell 52.
        Class<?>[] parameters = new Class[]{UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static UUID callGetUniqueIdForDocument(ChatMessage chatMessage) {
        // Cell 53, typed (ChatMessage)UUID, reading the value that createDocument stores as a
        // string.
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(53, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(53, null, linkageError);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callGetServerForDocument(ChatMessage chatMessage) {
        // Cell 54, typed (ChatMessage)String, reading the server value for putServer.
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(54, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(54, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Boolean boxBoolean(boolean value) {
        // Cell 55, typed (boolean)Boolean, boxing the archive flag because the put handles take
        // Object.
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(55, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.boxBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(55, null, linkageError);
            }
        }
        try {
            return (Boolean) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType boxBooleanType() {
        // Type (boolean)Boolean, used only by cell 55.
        Class<?>[] parameters = new Class[]{Boolean.TYPE};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static boolean callIsArchiveForDocument(ChatMessage chatMessage) {
        // Cell 56, typed (ChatMessage)boolean, reading the flag that boxBoolean wraps.
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(56, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.isBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(56, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static String callGetMessageForDocument(ChatMessage chatMessage) {
        // Cell 57, typed (ChatMessage)String, reading the message value for putMessage.
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(57, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(57, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Long boxLong(long value) {
        // Cell 58, typed (long)Long, boxing the time value for putTime.
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(58, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.boxLongType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(58, null, linkageError);
            }
        }
        try {
            return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType boxLongType() {
        // Type (long)Long, used only by cell 58.
        Class<?>[] parameters = new Class[]{Long.TYPE};
        return MethodType.methodType(Long.class, parameters);
    }

    private static long callGetStoredTimeForDocument(ChatMessage chatMessage) {
        // Cell 59; createDocument's time value comes through the same (ChatMessage)long type as
        // checkDelete's stored value, but from its own cell.
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(59, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.getLongType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(59, null, linkageError);
            }
        }
        try {
            return (long) ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetServer(ChatMessage chatMessage, String server) {
        // Cell 60, typed (ChatMessage, String)void; setServer is its only caller.
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(60, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setStringType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(60, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, server);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetUniqueId(ChatMessage chatMessage, UUID uniqueId) {
        // Cell 61, typed (ChatMessage, UUID)void; setUniqueId is its only caller.
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(61, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setUuidType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(61, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, uniqueId);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void callSetArchive(ChatMessage chatMessage, boolean archive) {
        // Cell 62, typed (ChatMessage, boolean)void; setArchive is its only caller.
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(62, Linkage.link(ChatMessage.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessage.setBooleanType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(62, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(chatMessage, archive);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site, or the error raised while linking it, per cell.
    private static final class Linkage {
        /**
         * 63 slots, one per helper: cells 0 to 62 are each used by exactly one method of the outer
         * class. A slot starts null and keep writes it at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(63);
        /**
         * A linked CallSite, or for cell 1 the bootstrap MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * Set when linking failed; get() rethrows this same object on every later use.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, and the re-read returns whichever
            // Linkage won, so a late caller's result is dropped and all callers share one outcome.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The stored error object is thrown each time, so repeated failures carry the stack
            // trace of the first attempt.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments reach the bootstrap in order: lookup, name, expected type.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null result, such as the one bootstrap returns after catching an exception,
                // fails this check too.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; a target of any other type is rejected
                // here, so the later invokeExact cannot hit a type mismatch.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // The ClassCastException and WrongMethodTypeException thrown above are not Errors,
                // so they fall to the next clause and are wrapped; genuine Errors pass through
                // unchanged.
                throw error;
            } catch (Throwable throwable) {
                // Wrapping makes every link failure a LinkageError, which is the only exception
                // type the helpers' catch clauses cache.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A cause that is already a LinkageError is returned as it is, with no new wrapper.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            // Starts from IncompatibleClassChangeError and narrows by exception type. The three
            // checked types are unrelated subclasses, so at most one of the checks below replaces
            // the default.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The new error's cause is the original exception's cause when it has one, and
            // otherwise the original exception itself, so the trace of the underlying failure is
            // kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to the type variable is erased, so any Throwable, checked or not, is thrown
            // unwrapped and the method never returns normally.
            throw (T) throwable;
        }
    }
}
