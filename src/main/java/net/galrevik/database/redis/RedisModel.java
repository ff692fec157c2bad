/*
 * Keeps one document-backed object in Redis under a key built from a prefix and an identifier,
 * loading it lazily from memory, then Redis, then the database. Objects go to Redis as JSON via
 * createDocument and come back through fromDocument, which refills the existing instance when one
 * is held. Subclasses supply the empty document, the database load and save, and the packet
 * update. The static initializer must fill the integer table first, then the string table, then
 * the call-site table, because each step indexes through the one before it.
 */
package net.galrevik.database.redis;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.serverapi.Core;

import org.bson.Document;

import redis.clients.jedis.Jedis;

public abstract class RedisModel<T extends DocumentCommon>
{

    private static String[] strings;
    private static Class[] fieldTypes;
    /**
     * Cached object for this key. It is null until getDocumentObject, reload or translateString
     * fills it, and isAvailable tests exactly this field.
     */
    public T documentObject;
    public static final ConcurrentHashMap<Long, Jedis> cachedConnections;
    /**
     * Together with identifier this forms the Redis key in getKey, so both are fixed at
     * construction.
     */
    public final String prefix;
    public final String identifier;
    /**
     * Thirty descriptor strings, each copied out of the string table by initCallSites and read by
     * bootstrap.
     */
    private static String[] callSites;
    /**
     * Index table that every static initializer and several methods read through. It holds 33
     * entries: indices 0 to 31 map to a reordering of 0 to 31, and index 32 maps to 32.
     */
    private static int[] constants;

    static
    {
        initConstants();
        initStrings();
        initCallSites();
        cachedConnections = new ConcurrentHashMap<>();
    }

    /**
     * Only stores the key parts. Nothing is read from Redis or the database until the object is
     * first requested.
     */
    public RedisModel(final String prefix, final String identifier)
    {
        this.prefix = prefix;
        this.identifier = identifier;
    }

    /**
     * Asks the Core singleton for a connection on every call. Each Redis operation in this class
     * therefore goes through whatever connection the pool returns at that moment.
     */
    public static RedisConnection getActiveConnection()
    {
        return Core.getInstance().getRedisPoolConnection().getRedisConnection();
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decryptXor(String s, final String key) {
        // The Base64 step runs first, and the XOR then works on the UTF-8 characters of the
        // decoded bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // constants[1] is 0, so the key index and the loop index both start at the first
        // character.
        int keyIndex = RedisModel.constants[1];
        final char[] chars = s.toCharArray();
        final int length = chars.length;
        int i = RedisModel.constants[1];
        while (i < length) {
            final char c = chars[i];
            // The key repeats by modulo. With a 3-character key, the fifth character (index 4)
            // uses key character 4 % 3 = 1.
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(sb);
    }

    public abstract T getEmptyDocumentCommon();

    private static void initStrings() {
        // constants[32] is 32. Each of slots 0 to 31 is written exactly once below, because the
        // constants used as indices cover every value from 0 to 31.
        RedisModel.strings = new String[RedisModel.constants[32]];
        RedisModel.strings[RedisModel.constants[1]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[0]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[3]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[2]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[4]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[5]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[10]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[12]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[14]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[11]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[16]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[18]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[20]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[22]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[23]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[25]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[15]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[26]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[27]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[28]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[7]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[29]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[24]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[19]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[21]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[9]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[8]] = decryptCipher("", "");
        RedisModel.strings[RedisModel.constants[30]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[13]] = decryptXor("", "");
        RedisModel.strings[RedisModel.constants[17]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[6]] = decryptDes("", "");
        RedisModel.strings[RedisModel.constants[31]] = decryptXor("", "");
    }

    private static String decryptDes(final String obj, final String s) {
        try {
            // The digest is cut to constants[14] = 8 bytes, the key length DES takes.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), RedisModel.constants[14]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(RedisModel.constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure prints the trace and yields null, so the string-table slot for that
            // entry holds null.
            ex.printStackTrace();
            return null;
        }
    }

    public String translateObject(final T t) {
        // Casts the result of createDocument to a BSON Document and serializes it to JSON. That
        // JSON is exactly the form translateString parses back.
        return ((Document) t.createDocument()).toJson();
    }

    private static String decryptCipher(final String obj, final String s) {
        try {
            // Unlike decryptDes, the full digest is used as the key with no truncation.
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(RedisModel.constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void updateToRedis(final T t)
    {
        // A plain SET of the JSON under getKey, with no expiry given, so a second call overwrites
        // the first.
        getActiveConnection().set(getKey(), translateObject(t));
    }

    public abstract void updatePacket();

    public abstract void saveInDatabase();

    public String getKey()
    {
        // Joins prefix, the separator held in string slot 0, and identifier. A prefix "user" and
        // an identifier "42" give "user", then that separator, then "42".
        return new StringBuilder().append(getPrefix()).append(RedisModel.strings[RedisModel.constants[1]]).append(getIdentifier()).toString();
    }

    private static void initConstants() {
        // Must run before initStrings and initCallSites, because both size and index their arrays
        // through this table.
        RedisModel.constants = new int[33];
        RedisModel.constants[0] = 1;
        RedisModel.constants[1] = 0;
        RedisModel.constants[2] = 3;
        RedisModel.constants[3] = 2;
        RedisModel.constants[4] = 4;
        RedisModel.constants[5] = 5;
        RedisModel.constants[6] = 30;
        RedisModel.constants[7] = 20;
        RedisModel.constants[8] = 26;
        RedisModel.constants[9] = 25;
        RedisModel.constants[10] = 6;
        RedisModel.constants[11] = 9;
        RedisModel.constants[12] = 7;
        RedisModel.constants[13] = 28;
        RedisModel.constants[14] = 8;
        RedisModel.constants[15] = 16;
        RedisModel.constants[16] = 10;
        RedisModel.constants[17] = 29;
        RedisModel.constants[18] = 11;
        RedisModel.constants[19] = 23;
        RedisModel.constants[20] = 12;
        RedisModel.constants[21] = 24;
        RedisModel.constants[22] = 13;
        RedisModel.constants[23] = 14;
        RedisModel.constants[24] = 22;
        RedisModel.constants[25] = 15;
        RedisModel.constants[26] = 17;
        RedisModel.constants[27] = 18;
        RedisModel.constants[28] = 19;
        RedisModel.constants[29] = 21;
        RedisModel.constants[30] = 27;
        RedisModel.constants[31] = 31;
        RedisModel.constants[32] = 32;
    }

    public abstract T getFromDatabase();

    public boolean isAvailable()
    {
        // n becomes 1 for a held object and 0 otherwise, so the masked test returns true exactly
        // when documentObject is non-null.
        int n;
        if (this.documentObject != null) {
            n = RedisModel.constants[0];
        }
        else {
            n = RedisModel.constants[1];
        }
        return (n & 1) != 0;
    }

    public T getFromRedis()
    {
        // Goes through translateString, so it refills the current documentObject in place when one
        // exists instead of returning a separate copy.
        return translateString(getDataFromRedis());
    }

    public boolean isInRedis()
    {
        // Sends its own EXISTS command. getDocumentObject follows it with a GET, so the key can
        // disappear between the two calls.
        return getActiveConnection().exists(getKey());
    }

    public void updateToRedis()
    {
        // With nothing loaded there is nothing to serialize, so the write is skipped rather than
        // storing an empty value.
        if (this.documentObject == null) {
            return;
        }
        updateToRedis(this.documentObject);
    }

    public void update()
    {

        // The packet update runs before the database save, and neither step touches the Redis
        // copy.
        updatePacket();
        saveInDatabase();

    }

    public void setDocumentObject(final T documentObject) {
        this.documentObject = documentObject;
    }

    public T reload() {
        // A missing key leaves the current object unchanged and returns it, which may be null.
        final String value = getActiveConnection().get(getKey());
        if (value == null) return this.documentObject;
        this.documentObject = translateString(value);
        return this.documentObject;
    }

    private static void initCallSites()
    {
        // constants[6] is 30. The thirty slots are filled from string slots 1 to 31, skipping
        // slots 0 and 1, which hold the key separator and the split delimiter.
        RedisModel.callSites = new String[RedisModel.constants[6]];
        RedisModel.callSites[RedisModel.constants[1]] = RedisModel.strings[RedisModel.constants[3]];
        RedisModel.callSites[RedisModel.constants[7]] = RedisModel.strings[RedisModel.constants[2]];
        RedisModel.callSites[RedisModel.constants[4]] = RedisModel.strings[RedisModel.constants[4]];
        RedisModel.callSites[RedisModel.constants[8]] = RedisModel.strings[RedisModel.constants[5]];
        RedisModel.callSites[RedisModel.constants[9]] = RedisModel.strings[RedisModel.constants[10]];
        RedisModel.callSites[RedisModel.constants[11]] = RedisModel.strings[RedisModel.constants[12]];
        RedisModel.callSites[RedisModel.constants[13]] = RedisModel.strings[RedisModel.constants[14]];
        RedisModel.callSites[RedisModel.constants[15]] = RedisModel.strings[RedisModel.constants[11]];
        RedisModel.callSites[RedisModel.constants[3]] = RedisModel.strings[RedisModel.constants[16]];
        RedisModel.callSites[RedisModel.constants[17]] = RedisModel.strings[RedisModel.constants[18]];
        RedisModel.callSites[RedisModel.constants[19]] = RedisModel.strings[RedisModel.constants[20]];
        RedisModel.callSites[RedisModel.constants[21]] = RedisModel.strings[RedisModel.constants[22]];
        RedisModel.callSites[RedisModel.constants[23]] = RedisModel.strings[RedisModel.constants[23]];
        RedisModel.callSites[RedisModel.constants[24]] = RedisModel.strings[RedisModel.constants[25]];
        RedisModel.callSites[RedisModel.constants[5]] = RedisModel.strings[RedisModel.constants[15]];
        RedisModel.callSites[RedisModel.constants[25]] = RedisModel.strings[RedisModel.constants[26]];
        RedisModel.callSites[RedisModel.constants[18]] = RedisModel.strings[RedisModel.constants[27]];
        RedisModel.callSites[RedisModel.constants[22]] = RedisModel.strings[RedisModel.constants[28]];
        RedisModel.callSites[RedisModel.constants[2]] = RedisModel.strings[RedisModel.constants[7]];
        RedisModel.callSites[RedisModel.constants[26]] = RedisModel.strings[RedisModel.constants[29]];
        RedisModel.callSites[RedisModel.constants[12]] = RedisModel.strings[RedisModel.constants[24]];
        RedisModel.callSites[RedisModel.constants[30]] = RedisModel.strings[RedisModel.constants[19]];
        RedisModel.callSites[RedisModel.constants[20]] = RedisModel.strings[RedisModel.constants[21]];
        RedisModel.callSites[RedisModel.constants[29]] = RedisModel.strings[RedisModel.constants[9]];
        RedisModel.callSites[RedisModel.constants[0]] = RedisModel.strings[RedisModel.constants[8]];
        RedisModel.callSites[RedisModel.constants[14]] = RedisModel.strings[RedisModel.constants[30]];
        RedisModel.callSites[RedisModel.constants[27]] = RedisModel.strings[RedisModel.constants[13]];
        RedisModel.callSites[RedisModel.constants[10]] = RedisModel.strings[RedisModel.constants[17]];
        RedisModel.callSites[RedisModel.constants[16]] = RedisModel.strings[RedisModel.constants[6]];
        RedisModel.callSites[RedisModel.constants[28]] = RedisModel.strings[RedisModel.constants[31]];
        // Three types, picked by the numeric fourth segment of field descriptors in bootstrap: 0
        // is String, 1 is DocumentCommon, 2 is ConcurrentHashMap.
        RedisModel.fieldTypes = new Class[RedisModel.constants[2]];
        RedisModel.fieldTypes[RedisModel.constants[3]] = ConcurrentHashMap.class;
        RedisModel.fieldTypes[RedisModel.constants[1]] = String.class;
        RedisModel.fieldTypes[RedisModel.constants[0]] = DocumentCommon.class;
    }

    /**
     * Returns the field as is, with no loading, unlike getDocumentObject.
     */
    public T getRawDocumentObject() {
        return this.documentObject;
    }

    public String getPrefix()
    {
        return this.prefix;
    }

    public T getDocumentObject() {
        // Lookup order is memory, then Redis, then database. A database result is kept in memory
        // but not written to Redis here. If getFromDatabase returns null, the next call repeats
        // the whole lookup.
        if (!isAvailable()) {
            if (isInRedis()) {
                this.documentObject = getFromRedis();
            }
            else {
                this.documentObject = getFromDatabase();
            }
        }
        return this.documentObject;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public void remove()
    {
        // Deletes only the Redis entry. documentObject keeps its value, so isAvailable stays true
        // after removal.
        getActiveConnection().del(getKey());
    }

    public T translateString(final String s) {
        final Document document = Document.parse(s);
        // The first load builds a fresh instance from the subclass's empty document. Later loads
        // mutate the held instance, so every caller holding that reference sees the new fields.
        if (this.documentObject == null) {
            this.documentObject = (T) getEmptyDocumentCommon().fromDocument(document);
        }
        else {
            this.documentObject.fromDocument(document);
        }
        return this.documentObject;
    }

    // Resolves a method or field handle from an encoded call-site descriptor
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is a decimal index into callSites, and the entry is split on the
            // delimiter in string slot 1 into owner class, member name, a kind segment and a
            // descriptor or type index.
            final String[] split = RedisModel.callSites[Integer.parseInt(name)].split(RedisModel.strings[RedisModel.constants[0]]);
            final Class<?> owner = Class.forName(split[RedisModel.constants[1]]);
            final String memberName = split[RedisModel.constants[0]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth segment (split[3]) is used. Its content is never read.
            final int length = split[RedisModel.constants[2]].length();
            // A length of 0 to 2 means a method, looked up with the JVM descriptor in split[2].
            // Length 2 gives a virtual lookup, and lengths 0 or 1 give a static one.
            if (length <= RedisModel.constants[3]) {
                final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[RedisModel.constants[3]], RedisModel.class.getClassLoader());
                if (length == RedisModel.constants[3]) {
                    methodHandle = caller.findVirtual(owner, memberName, methodDescriptor);
                }
                else {
                    methodHandle = caller.findStatic(owner, memberName, methodDescriptor);
                }
            }
            else {
                // For field access, split[2] is instead an index into fieldTypes, so "1" looks up
                // a DocumentCommon-typed field.
                final Class typeLookup = RedisModel.fieldTypes[Integer.parseInt(split[RedisModel.constants[3]])];
                if (length == RedisModel.constants[2]) {
                    // Length 3 gives an instance getter, 4 a static getter, 5 an instance setter,
                    // and any longer length a static setter.
                    methodHandle = caller.findGetter(owner, memberName, typeLookup);
                }
                else if (length == RedisModel.constants[4]) {
                    methodHandle = caller.findStaticGetter(owner, memberName, typeLookup);
                }
                else if (length == RedisModel.constants[5]) {
                    methodHandle = caller.findSetter(owner, memberName, typeLookup);
                }
                else {
                    methodHandle = caller.findStaticSetter(owner, memberName, typeLookup);
                }
            }
            // A constant call site binds the handle once, so later calls through it do not come
            // back here.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Lookup or parse failures are printed and the method returns null instead of a call
            // site.
            ex.printStackTrace();
            return null;
        }
    }

    public String getDataFromRedis() {
        // Returns the raw JSON, or null when the key is absent, without touching documentObject.
        return getActiveConnection().get(getKey());
    }

}
