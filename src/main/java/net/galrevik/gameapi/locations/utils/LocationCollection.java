/*
 * Keeps a named set of locations, declared as a BSON Document of stored entries and a HashMap from
 * String ids to DatabaseLocation objects, and converts single entries to and from Bukkit Location
 * values. Each public method of the outer class hands its arguments to a private static site$N
 * helper. That helper links a CallSite once through a bootstrap MethodHandle, caches the site or
 * its linking error in a Linkage cell, and invokes the target with invokeExact. Member references
 * are read from the descriptors table, which the static initializer builds from the constants and
 * strings tables in that fixed order. DatabaseLocation repeats the same table scheme with its own
 * tables and bootstrap method, and holds one position together with a lazily built Location.
 */
package net.galrevik.gameapi.locations.utils;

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
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;
import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Subclass of DocumentCommon over BSON Documents. readFromDocument_2 and createDocument are its
 * two overrides of DocumentCommon members.
 */
public class LocationCollection extends DocumentCommon<Document> {

    /**
     * Declared public, so other code can read or assign it directly without going through the
     * accessor methods below.
     */
    public String name;
    /**
     * Several call sites share the name "7" and the (LocationCollection)Document shape. The
     * Document they return is the one that remove, save, loadLocations, getRawLocations,
     * createDocument and getDatabaseLocation work on.
     */
    public Document rawLocations;
    /**
     * The HashMap-returning sites site$30, site$44, site$45, site$47, site$49 and site$54 share
     * the name "15" and the (LocationCollection)HashMap shape. The constructor passes a fresh
     * HashMap to a "0" site, so each instance starts with its own map.
     */
    public HashMap<String, DatabaseLocation> cachedLocations;

    static {
        // Order matters here. initStrings indexes through constants, and initDescriptors indexes
        // through both constants and strings. Swapping any two calls leaves a later step reading a
        // null array, which throws NullPointerException during class initialization.
        initConstants();
        initStrings();
        initDescriptors();
    }

    /**
     * Reads in two steps, each through a pair of call sites. site$1 takes the key
     * strings[constants[0]] and the document and yields a Document, which site$0 receives together
     * with this. site$3 reads a String from the document under strings[constants[1]], which site$2
     * receives together with this. The method returns this, so calls can be chained.
     */
    public LocationCollection readFromDocument(Document document) {
        // site$1 takes the key first and the document second, the reverse of site$3; the argument
        // order must match type$2, or invokeExact throws WrongMethodTypeException.
        site$0(this, site$1(strings[constants[0]], document));
        site$2(this, site$3(document, strings[constants[1]]));
        return this;
    }

    /**
     * Fetches a Document from this through site$5 and passes it with the given name to site$4,
     * whose shape is (Document, Object)boolean. A null name is handed on unchanged.
     */
    public boolean exists(String name) {
        return site$4(site$5(this), name);
    }

    /**
     * Override with the raw DocumentCommon return type. It forwards to site$6, whose
     * (LocationCollection, Document)LocationCollection shape lets the result be returned as it is.
     */
    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        return site$6(this, document);
    }

    /**
     * Routes through site$7. That site shares the (LocationCollection, String)void shape type$3
     * with site$2 and site$55, but links through its own cell, 8.
     */
    public void setName(String name) {
        site$7(this, name);
    }

    /**
     * Routes through site$8, which links under the name "2" with the (LocationCollection,
     * Document)void shape, the same shape readFromDocument uses through site$0.
     */
    public void setRawLocations(Document rawLocations) {
        site$8(this, rawLocations);
    }

    /**
     * Routes through site$9 under the name "0". The constructor passes the same name and shape
     * through site$10, so both ask the bootstrap for the same descriptor.
     */
    public void setCachedLocations(HashMap<String, DatabaseLocation> cachedLocations) {
        site$9(this, cachedLocations);
    }

    /**
     * Creates a new HashMap for every instance and passes it with this to site$10, so no two
     * instances start out sharing a map through this path.
     */
    public LocationCollection() {
        site$10(this, new HashMap<>());
    }

    /**
     * Chains three call sites. site$13 turns this and the id into a DatabaseLocation, site$12
     * turns that into a Location, and site$11 maps that Location to the one returned. Any
     * Exception along the way is reported and turned into null, including checked ones that
     * Linkage.pass rethrows unwrapped. A LinkageError from a failed link is not an Exception, so
     * it still propagates.
     */
    public Location getLocation(String id) {
        try {
            return site$11(site$12(site$13(this, id)));
        } catch (Exception e) {
            // The message is built from the inside out. site$20 appends strings[constants[4]] to a
            // new StringBuilder, site$19 appends the id, site$18 appends strings[constants[5]],
            // site$17 appends the String from site$21(this), and site$16 appends
            // strings[constants[6]]. Then site$15 turns the builder into a String and site$14
            // consumes it.
            site$14(site$15(site$16(site$17(site$18(site$19(site$20(new StringBuilder(), strings[constants[4]]),
                    id), strings[constants[5]]), site$21(this)), strings[constants[6]])));
            // The caught exception goes to site$22, of shape (Exception)void, after the message
            // has been handed on, so the two outputs come in that order.
            site$22(e);
            // Callers must handle null, which is the only result a failed lookup gives.
            return null;
        }
    }

    // Blowfish decryption with an MD5-derived key
    private static String decryptBlowfish(String str, final String key) {
        try {
            // MD5 always yields 16 bytes, whatever the key length, so the Blowfish key is always
            // 128 bits.
            final byte[] digestOfPassword = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "Blowfish");
            // Only the algorithm name is given, so the mode and padding are the provider's
            // defaults for Blowfish. The input must have been encrypted with the same defaults.
            final Cipher decipher = Cipher.getInstance("Blowfish");
            decipher.init(Cipher.DECRYPT_MODE, keySpec);
            Base64.Decoder decoder = Base64.getDecoder();
            // The input is Base64 text and is decoded to ciphertext bytes before decrypting.
            // Malformed Base64 throws IllegalArgumentException, which the catch below handles.
            byte[] decrypt = decipher.doFinal(decoder.decode(str.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a bad key, bad padding or bad Base64, is printed and gives null
            // rather than an exception, so the table slot being filled ends up null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Walks the Document from site$24 with a BiConsumer. For each key the walk is handed, the
     * lambda calls site$25 with this and that key. The Location that site$25 returns is discarded,
     * so the walk matters only for what site$25 does along the way. A key that is not a String
     * fails the cast with ClassCastException and ends the walk.
     */
    public LocationCollection loadLocations() {
        site$23(site$24(this), (k, v) -> {
            site$25(this, (String) k);
        });
        // Returns this for chaining, only after the whole walk has run.
        return this;
    }

    /**
     * Does nothing unless site$26 returns true for this id. Otherwise it hands the id first to
     * site$27, together with the Document from site$28, and then to site$29, together with the map
     * from site$30.
     */
    public void remove(String id) {
        if (!site$26(this, id))
            return;

        // Both return values are ignored. If this call throws, the map call below is never made,
        // so the Document and the map can disagree afterwards.
        site$27(site$28(this), id);
        site$29(site$30(this), id);
    }

    /**
     * Calls site$32 with the world name only when site$31 returns false for it; a name for which
     * site$31 is true is left alone. Both sites take only the String and have no reference to this
     * collection.
     */
    public void importWorld(String worldName) {
        if (!site$31(worldName)) {
            site$32(worldName);
        }
    }

    /**
     * Reads through site$33, which passes the same name "5" and the same
     * (LocationCollection)String shape as site$21 and site$37. getName, the error message in
     * getLocation and createDocument therefore all ask the bootstrap for the same descriptor.
     */
    public String getName() {
        return site$33(this);
    }

    /**
     * Reads through site$34, one of the call sites under the name "7".
     */
    public Document getRawLocations() {
        return site$34(this);
    }

    // XOR decoding of a Base64 string with a repeating key
    private static String decodeXor(final String str, final String key) {
        // The decoded Base64 bytes are first read back as UTF-8 text, so the XOR works on chars,
        // not on raw bytes.
        final String obfuscated = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        int chr;
        // A zero-length key gives a zero-length array, and the modulo below then throws
        // ArithmeticException as soon as there is a char to decode.
        final char[] max = key.toCharArray();
        int i = 0;
        for (final char cur : obfuscated.toCharArray()) {
            // The key repeats: with a three-char key, chars 0, 3 and 6 all use key char 0. XOR is
            // its own inverse, so 'a' (0x61) with key char 'b' (0x62) gives 0x03, and 0x03 with
            // 'b' gives 'a' again.
            chr = (cur ^ max[i % max.length]);
            decrypted.append((char) chr);
            ++i;
        }
        return String.valueOf(decrypted);
    }

    // Resolves a call site from the member reference table entry whose index is given as the name
    private static CallSite llllIlIllII(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // Stays null if any step below throws. A null call site then fails the CallSite check in
        // Linkage.site, which reports it as a BootstrapMethodError.
        CallSite callSite = null;
        try {
            // The name argument is an index into descriptors, so "7" selects descriptors[7]. A
            // name that is not a number, or an index of 34 or more, throws and is caught below.
            // Each entry is split on strings[constants[7]] into the owner class, the member name,
            // a descriptor or class index, and a kind field of which only the length matters.
            String[] refParts = descriptors[Integer.parseInt(name)].split(strings[constants[7]]);
            // Class.forName with one argument uses this class's loader and initializes the named
            // class if it was not already initialized.
            Class<?> ref = Class.forName(refParts[0]);
            String methodName = refParts[1];
            MethodHandle methodHandle = null;
            // Only the length of the fourth part is read. A length of 0 or 1 means a static
            // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
            // setter, and any longer length a static setter.
            int refType = refParts[3].length();
            if (refType <= 2) {
                // For methods, the third part is a JVM method descriptor string, resolved with
                // this class's loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(refParts[2], LocationCollection.class.getClassLoader());
                if (refType == 2) {
                    methodHandle = caller.findVirtual(ref, methodName, methodType);
                } else {
                    methodHandle = caller.findStatic(ref, methodName, methodType);
                }
            } else {
                // For fields, the third part is instead a number that indexes classes. Going by
                // initDescriptors, "0" means HashMap, "1" Document and "2" String.
                Class<?> returnType = classes[Integer.parseInt(refParts[2])];
                if (refType == 3) {
                    methodHandle = caller.findGetter(ref, methodName, returnType);
                } else if (refType == 4) {
                    methodHandle = caller.findStaticGetter(ref, methodName, returnType);
                } else if (refType == 5) {
                    methodHandle = caller.findSetter(ref, methodName, returnType);
                } else {
                    methodHandle = caller.findStaticSetter(ref, methodName, returnType);
                }
            }
            // A ConstantCallSite fixes its target permanently; nothing relinks it, and the Linkage
            // cell caches it as well.
            callSite = new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Failures are printed and null is returned instead of thrown, so the declared checked
            // exceptions never leave this method.
            e.printStackTrace();
        }
        return callSite;
    }

    /**
     * Builds a new Document with two entries, in this order. First comes the key
     * strings[constants[2]] with the String from site$37(this), then the key strings[constants[3]]
     * with the Document from site$38(this). Both puts go through the (Document, String,
     * Object)Document shape under the name "6", and each returns the Document used by the next
     * step.
     */
    @Override
    public Document createDocument() {
        return site$35(site$36(new Document(), strings[constants[2]], site$37(this)), strings[constants[3]],
                site$38(this));
    }

    /**
     * Fills a fresh DatabaseLocation from location through site$39. site$40 then receives the
     * Document from site$41, the id and the new object's Document form from site$42. site$43
     * receives the map from site$44, the id and the object itself. The object must be filled
     * before site$42 runs, because that Document is made from it.
     */
    public void save(String id, Location location) {
        // As an inner class instance, it is bound to this collection.
        DatabaseLocation databaseLocation = new DatabaseLocation();
        site$39(databaseLocation, location);
        site$40(site$41(this), id, site$42(databaseLocation));
        site$43(site$44(this), id, databaseLocation);
    }

    // DES decryption with the first bytes of an MD5-derived key
    private static String decryptDes(String str, final String key) {
        try {
            final byte[] digestOfPassword = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // DES takes an 8-byte key, so only the first 8 of the 16 MD5 bytes are used and the
            // other 8 are dropped.
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, 8);
            final SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            // As in the Blowfish variant, the mode and padding are the provider's defaults, and
            // the input is Base64 text.
            final Cipher decipher = Cipher.getInstance("DES");
            decipher.init(Cipher.DECRYPT_MODE, keySpec);
            Base64.Decoder decoder = Base64.getDecoder();
            byte[] decrypt = decipher.doFinal(decoder.decode(str.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null, which leaves the caller's table slot null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads through site$45 under the name "15", the same name every other HashMap-returning site
     * here uses.
     */
    public HashMap<String, DatabaseLocation> getCachedLocations() {
        return site$45(this);
    }

    /**
     * Fills the 43-entry integer table through which every other table is indexed. Additive
     * operators bind tighter than &, and & binds tighter than ^, which decides how each expression
     * below groups.
     */
    private static void initConstants() {
        constants = new int[43];
        // Worked example: 6+200-184+218 is 240, 100+45-30+78 is 193, and 240^193 is 49. The right
        // side is 164^149^-1, which is 49^-1, the bitwise complement of 49. 49 & ~49 is 0, so
        // constants[0] is 0.
        constants[0] = (6 + 200 - 184 + 218 ^ 100 + 45 - 30 + 78)
                & (86 + 152 - 149 + 75 ^ 133 + 80 - 71 + 7 ^ -" ".length());
        // The lengths of one, two and three spaces give 1, 2 and 3.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        // 0x44^0x40 leaves only bit 2, so this entry is 4; likewise, 0x8c^0x89 below is 5 and
        // 0x21^0x26 is 7.
        constants[4] = 0x44 ^ 0x40;
        constants[5] = 0x8c ^ 0x89;
        constants[6] = 64 + 40 - 66 + 104 ^ 35 + 80 - 97 + 118;
        constants[7] = 0x21 ^ 0x26;
        // 2^0x6f is 0x6d, 0x4c^3 is 0x4f, and 0x6d^0x4f is 0x22, so constants[8] is 34, the length
        // of descriptors.
        constants[8] = 2 ^ 0x6f ^ (0x4c ^ 3);
        constants[9] = 0xd ^ 0x18;
        constants[10] = 147 + 135 - 205 + 84 ^ 89 + 158 - 144 + 66;
        constants[11] = 2 ^ 0xb;
        constants[12] = 0x2a ^ 0xb ^ (0xd ^ 0x3b);
        constants[13] = 0x38 ^ 0x41 ^ (0x13 ^ 0x60);
        constants[14] = 0x16 ^ 0x34 ^ (0xd ^ 0x3c);
        constants[15] = 0x96 ^ 0x9d;
        constants[16] = 0x15 ^ 0xe;
        constants[17] = 96 + 19 - 91 + 167 ^ 85 + 132 - 182 + 144;
        constants[18] = 0xc1 ^ 0xa9 ^ (0xd4 ^ 0xad);
        constants[19] = 0x8e ^ 0x83;
        constants[20] = 0x98 ^ 0x96;
        constants[21] = 78 + 50 - 78 + 156 ^ 113 + 66 - 119 + 133;
        constants[22] = 0x6e ^ 3 ^ (0x20 ^ 0x6c);
        constants[23] = 3 + 23 - -41 + 60 ^ (0xfd ^ 0x92);
        constants[24] = 0x33 ^ 0x5b ^ (0x63 ^ 0x19);
        constants[25] = 157 + 34 - 143 + 140 ^ 8 + 152 - 155 + 163;
        constants[26] = 0x28 ^ 0x3e;
        constants[27] = 26 + 59 - 26 + 126 ^ 73 + 47 - -4 + 37;
        constants[28] = 0x22 ^ 0x6b ^ (0x58 ^ 8);
        constants[29] = 0x5d ^ 0x25 ^ (0xc0 ^ 0xa2);
        constants[30] = 0x64 ^ 0x78;
        constants[31] = 0xbb ^ 0xa3 ^ (0x66 ^ 0x63);
        constants[32] = 100 + 43 - 58 + 44 ^ 84 + 17 - -10 + 48;
        constants[33] = 0x9a ^ 0x85;
        constants[34] = 7 ^ 0x2e ^ (0xa2 ^ 0xab);
        constants[35] = 0x46 ^ 0x65;
        constants[36] = 0x1c ^ 0x38;
        constants[37] = 0x7c ^ 0x59;
        constants[38] = 0x33 ^ 0x6e ^ (0xe3 ^ 0x98);
        constants[39] = 0x7a ^ 0x5d;
        constants[40] = 208 + 45 - 107 + 86 ^ 109 + 11 - 29 + 101;
        constants[41] = 0x7b ^ 0x52;
        // 0xa6^0x90 is 0x36, 0x19^5 is 0x1c, and 0x36^0x1c is 0x2a, so constants[42] is 42, the
        // length of strings.
        constants[42] = 0xa6 ^ 0x90 ^ (0x19 ^ 5);
    }

    /**
     * Checks the map first. When site$46 reports the id present, the value from site$48 is cast
     * and returned without touching the Document. Otherwise a new DatabaseLocation is filled from
     * the sub-Document that site$51 reads under the id, handed with the id to site$53 (the call
     * save uses for the map), and its String from site$56 is passed to site$55 with this. A stored
     * value that is not a DatabaseLocation fails the cast with ClassCastException.
     */
    public DatabaseLocation getDatabaseLocation(String id) {
        if (site$46(site$47(this), id)) {
            return (DatabaseLocation) site$48(site$49(this), id);
        }
        DatabaseLocation databaseLocation = new DatabaseLocation();
        // site$51 takes the wanted class as its third argument and returns Object, so the result
        // is cast to Document here. site$50 fills the new object from it, and the object it
        // returns is ignored.
        site$50(databaseLocation, (Document) site$51(site$52(this), id, Document.class));
        site$53(site$54(this), id, databaseLocation);
        // This step comes last, after the object has been filled, because site$56 reads from it.
        site$55(this, site$56(databaseLocation));
        return databaseLocation;
    }

    /**
     * Builds the 34-entry descriptors table as a reordering of strings, so a call site's index
     * differs from the strings index its text came from; for example, descriptors[constants[9]]
     * receives strings[constants[10]]. The method must run after initConstants and initStrings. It
     * also fills the three-entry classes table that field lookups index by number.
     */
    private static void initDescriptors() {
        descriptors = new String[constants[8]];
        descriptors[constants[9]] = strings[constants[10]];
        descriptors[constants[11]] = strings[constants[11]];
        descriptors[constants[12]] = strings[constants[13]];
        descriptors[constants[14]] = strings[constants[15]];
        descriptors[constants[16]] = strings[constants[17]];
        descriptors[constants[18]] = strings[constants[19]];
        descriptors[constants[1]] = strings[constants[20]];
        descriptors[constants[4]] = strings[constants[21]];
        descriptors[constants[22]] = strings[constants[23]];
        descriptors[constants[20]] = strings[constants[18]];
        descriptors[constants[6]] = strings[constants[24]];
        descriptors[constants[21]] = strings[constants[14]];
        descriptors[constants[17]] = strings[constants[25]];
        descriptors[constants[3]] = strings[constants[9]];
        descriptors[constants[26]] = strings[constants[26]];
        descriptors[constants[2]] = strings[constants[12]];
        descriptors[constants[24]] = strings[constants[27]];
        descriptors[constants[10]] = strings[constants[28]];
        descriptors[constants[25]] = strings[constants[29]];
        descriptors[constants[29]] = strings[constants[16]];
        descriptors[constants[28]] = strings[constants[30]];
        descriptors[constants[7]] = strings[constants[31]];
        descriptors[constants[13]] = strings[constants[32]];
        descriptors[constants[15]] = strings[constants[33]];
        descriptors[constants[34]] = strings[constants[34]];
        descriptors[constants[5]] = strings[constants[22]];
        descriptors[constants[33]] = strings[constants[8]];
        descriptors[constants[31]] = strings[constants[35]];
        descriptors[constants[32]] = strings[constants[36]];
        descriptors[constants[27]] = strings[constants[37]];
        descriptors[constants[19]] = strings[constants[38]];
        descriptors[constants[30]] = strings[constants[39]];
        descriptors[constants[23]] = strings[constants[40]];
        descriptors[constants[0]] = strings[constants[41]];
        // constants[3] is 3, and constants[2], [1] and [0] are 2, 1 and 0, so classes holds
        // String, Document and HashMap at indexes 2, 1 and 0.
        classes = new Class[constants[3]];
        classes[constants[2]] = String.class;
        classes[constants[1]] = Document.class;
        classes[constants[0]] = HashMap.class;
    }

    /**
     * These four static tables must stay without initializers. The static block near the top runs
     * first in textual order, and an initializer here would run afterwards and overwrite what that
     * block built.
     */
    private static Class[] classes;
    /**
     * Member-reference text, 34 slots, which llllIlIllII reads at the index a call-site name
     * gives.
     */
    private static String[] descriptors;
    /**
     * Decoded strings, 42 slots; both the Document keys and the descriptor text come from here.
     */
    private static String[] strings;
    /**
     * Integer indexes, 43 slots, used to reach every other table.
     */
    private static int[] constants;



    // Fills the string table from its encoded entries.
    private static void initStrings() {
        // constants[42] is 42. The body makes 42 assignments, each through one of three decoders,
        // and a cipher decoder that fails leaves null in its slot.
        strings = new String[constants[42]];
        strings[constants[0]] = decryptBlowfish("", "");

strings[constants[1]] = decryptBlowfish("", "");

strings[constants[2]] = decryptBlowfish("", "");

strings[constants[3]] = decryptBlowfish("", "");

strings[constants[4]] = decryptDes("", "");

// decodeXor does not catch its own exceptions. A failure here aborts class initialization with
// ExceptionInInitializerError, unlike the two cipher decoders, which return null.
strings[constants[5]] = decodeXor("", "");

strings[constants[6]] = decryptBlowfish("", "");

strings[constants[7]] = decryptDes("", "");

strings[constants[10]] = decryptBlowfish("",
"");

strings[constants[11]] = decryptBlowfish("",
"");

strings[constants[13]] = decryptDes("",
"");

strings[constants[15]] = decryptDes("",
"");

strings[constants[17]] = decryptBlowfish("",
"");

strings[constants[19]] = decryptDes("",
"");

strings[constants[20]] = decryptBlowfish("",
"");

strings[constants[21]] = decodeXor("",
"");

strings[constants[23]] = decryptBlowfish("",
"");

strings[constants[18]] = decryptBlowfish("",
"");

strings[constants[24]] = decryptDes("",
"");

strings[constants[14]] = decryptBlowfish("",
"");

strings[constants[25]] = decryptBlowfish("",
"");

strings[constants[9]] = decodeXor("",
"");

strings[constants[26]] = decryptBlowfish("",
"");

strings[constants[12]] = decodeXor("",
"");

strings[constants[27]] = decryptBlowfish("",
"");

strings[constants[28]] = decodeXor("",
"");

strings[constants[29]] = decryptBlowfish("",
"");

strings[constants[16]] = decryptDes("",
"");

strings[constants[30]] = decryptBlowfish("",
"");

strings[constants[31]] = decryptBlowfish("",
"");

strings[constants[32]] = decodeXor("",
"");

strings[constants[33]] = decryptBlowfish("",
"");

strings[constants[34]] = decryptBlowfish("",
"");

strings[constants[22]] = decryptDes("",
"");

strings[constants[8]] = decodeXor("",
"");

strings[constants[35]] = decryptDes("",
"");

strings[constants[36]] = decryptDes("",
"");

strings[constants[37]] = decryptBlowfish("",
"");

strings[constants[38]] = decryptBlowfish("",
"");

strings[constants[39]] = decryptDes("",
"");

strings[constants[40]] = decryptDes("",
"");

strings[constants[41]] = decryptDes("",
"");
    }
    /**
     * Each site helper below follows this pattern. It reads its own Linkage cell, and only when
     * the cell is empty does it call the bootstrap with a Lookup, a name and the exact MethodType
     * of the call, storing the outcome with keep. Later calls reuse the stored CallSite or rethrow
     * the stored LinkageError, so a failed link is never retried. Here type$1 must equal the
     * invokeExact types, (LocationCollection, Document) with a void result.
     */
    private static void site$0(LocationCollection p0, Document p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(0, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$1()), null);
            } catch (LinkageError ex) {
                // Catching LinkageError also covers a BootstrapMethodError from Linkage.site and
                // an error stored earlier for the bootstrap handle, so the cell records the
                // failure instead of retrying.
                linked = Linkage.keep(0, null, ex);
            }
        }
        // invokeExact needs the static argument and return types to match the target exactly. A
        // void call has no cast, so this one is a bare statement.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            // pass rethrows whatever the target threw, checked or not, without wrapping; the throw
            // keyword only satisfies the compiler.
            throw Linkage.pass(th);
        }
    }

    /**
     * Resolves the bootstrap handle once and caches it in cell 1, which every outer-class site
     * shares. The lookup finds a static method of LocationCollection with type$0's shape.
     * Linkage.failure maps reflective failures to LinkageError, so every stored failure has that
     * one type.
     */
    private static MethodHandle handle$0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(LocationCollection.class, "", type$0()),
                        null
                );
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                linked = Linkage.keep(1, null, ex);
            }
        }
        // Once the first lookup has failed, this throws the stored error on every call.
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape: a Lookup, a name and a MethodType in, a CallSite out.
     * llllIlIllII has this shape.
     */
    private static MethodType type$0() {
        Class<?> lookup = MethodHandles.Lookup.class;
        Class<?> javaString = String.class;
        Class<?> javaType = MethodType.class;
        Class<?> javaCallSite = CallSite.class;
        Class<?>[] parameters = new Class<?>[] {lookup, javaString, javaType};
        return MethodType.methodType(javaCallSite, parameters);
    }

    /**
     * (LocationCollection, Document) with a void result, shared by site$0 and site$8.
     */
    private static MethodType type$1() {
        Class<?> location = LocationCollection.class;
        Class<?> bsonDocument = Document.class;
        Class<?> javaVoid = Void.TYPE;
        Class<?>[] parameters = new Class<?>[] {location, bsonDocument};
        return MethodType.methodType(javaVoid, parameters);
    }
    /**
     * Same pattern, using cell 2: a String and a Document in, a Document out. readFromDocument
     * passes the key first.
     */
    private static Document site$1(String p0, Document p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(2, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$2()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(2, null, ex);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType type$2() {
        Class<?> javaString = String.class;
        Class<?> bsonDocument = Document.class;
        Class<?> javaDocument = Document.class;
        Class<?>[] parameters = new Class<?>[] {javaString, bsonDocument};
        return MethodType.methodType(javaDocument, parameters);
    }
    /**
     * Uses cell 3. It takes this and a String and returns nothing; in readFromDocument it receives
     * the String that site$3 read.
     */
    private static void site$2(LocationCollection p0, String p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(3, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(3, null, ex);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Shared by site$2, site$7 and site$55, each of which still links through its own cell.
     */
    private static MethodType type$3() {
        Class<?> location = LocationCollection.class;
        Class<?> javaString = String.class;
        Class<?> javaVoid = Void.TYPE;
        Class<?>[] parameters = new Class<?>[] {location, javaString};
        return MethodType.methodType(javaVoid, parameters);
    }
    /**
     * Uses cell 4. The key is typed Object so the call matches the (Document, Object)String shape
     * exactly, even though callers pass a String.
     */
    private static String site$3(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(4, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$4()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType type$4() {
        Class<?> bsonDocument = Document.class;
        Class<?> javaObject = Object.class;
        Class<?> javaString = String.class;
        Class<?>[] parameters = new Class<?>[] {bsonDocument, javaObject};
        return MethodType.methodType(javaString, parameters);
    }
    /**
     * Uses cell 5. The result comes back as a primitive boolean because the shape declares
     * boolean, not Boolean.
     */
    private static boolean site$4(Document p0, Object p1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(5, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$5()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(5, null, ex);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType type$5() {
        Class<?> bsonDocument = Document.class;
        Class<?> javaObject = Object.class;
        Class<?> javaBoolean = Boolean.TYPE;
        Class<?>[] parameters = new Class<?>[] {bsonDocument, javaObject};
        return MethodType.methodType(javaBoolean, parameters);
    }
    /**
     * Uses cell 6; the Document it returns is the one exists queries.
     */
    private static Document site$5(LocationCollection p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(6, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$6()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(6, null, ex);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType type$6() {
        Class<?> location = LocationCollection.class;
        Class<?> javaDocument = Document.class;
        Class<?>[] parameters = new Class<?>[] {location};
        return MethodType.methodType(javaDocument, parameters);
    }
    /**
     * Uses cell 7. It is the only site that returns a LocationCollection, and readFromDocument_2
     * uses it.
     */
    private static LocationCollection site$6(LocationCollection p0, Document p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(7, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$7()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(7, null, ex);
            }
        }
        try {
            return (LocationCollection) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType type$7() {
        Class<?> location = LocationCollection.class;
        Class<?> bsonDocument = Document.class;
        Class<?> javaLocation = LocationCollection.class;
        Class<?>[] parameters = new Class<?>[] {location, bsonDocument};
        return MethodType.methodType(javaLocation, parameters);
    }
    /**
     * Uses cell 8 and reuses type$3, so its target has the same shape as site$2's even though the
     * cells differ.
     */
    private static void site$7(LocationCollection p0, String p1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                MethodHandle bootstrap = handle$0();
                linked = Linkage.keep(8, Linkage.site(bootstrap, MethodHandles.lookup(), "", type$3()), null);
            } catch (LinkageError ex) {
                linked = Linkage.keep(8, null, ex);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Uses cell 9 and the name "2". From here on every helper passes a numeric name, which
     * llllIlIllII parses as a descriptors index.
     */
    private static void site$8(LocationCollection collection, Document document) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(handle$0(), MethodHandles.lookup(), "2", type$1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(collection, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 10, the name "0" and type$8; the raw HashMap parameter keeps the shape
     * (LocationCollection, HashMap)void.
     */
    private static void site$9(LocationCollection collection, HashMap map) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(collection, map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {LocationCollection.class, HashMap.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 11, with the same name and shape as site$9 but a separate cell, so each of the two
     * is linked the first time it runs.
     */
    private static void site$10(LocationCollection collection, HashMap map) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(handle$0(), MethodHandles.lookup(), "0", type$8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(collection, map);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 12 and the name "10". It maps one Location to another and is the last step of
     * getLocation.
     */
    private static Location site$11(Location location) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(handle$0(), MethodHandles.lookup(), "10", type$9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Uses cell 13 and the name "9"; it takes a DatabaseLocation and yields a Location.
     */
    private static Location site$12(DatabaseLocation location) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(handle$0(), MethodHandles.lookup(), "9", type$10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {DatabaseLocation.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Uses cell 14 and the name "8"; it turns this and an id into a DatabaseLocation for
     * getLocation.
     */
    private static DatabaseLocation site$13(LocationCollection collection, String text) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(handle$0(), MethodHandles.lookup(), "8", type$11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (DatabaseLocation) ((CallSite) linked.get()).getTarget().invokeExact(collection, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {LocationCollection.class, String.class};
        return MethodType.methodType(DatabaseLocation.class, parameters);
    }

    /**
     * Uses cell 15 and the name "13"; it takes the finished message text and returns nothing.
     */
    private static void site$14(String text) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(handle$0(), MethodHandles.lookup(), "13", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 16 and the name "12"; it turns the StringBuilder into a String.
     */
    private static String site$15(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(handle$0(), MethodHandles.lookup(), "12", type$13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$13() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cells 17 to 21, used by site$16 to site$20, all pass the name "11" and type$14, so the five
     * append steps ask the bootstrap for the same descriptor, each through its own cell.
     */
    private static StringBuilder site$16(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$14() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Second of the five append sites, in cell 18; getLocation uses it to add the String from
     * site$21.
     */
    private static StringBuilder site$17(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Third append site, in cell 19, which adds strings[constants[5]].
     */
    private static StringBuilder site$18(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Fourth append site, in cell 20, which adds the id.
     */
    private static StringBuilder site$19(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * First append site to run, in cell 21; it receives the new, empty StringBuilder.
     */
    private static StringBuilder site$20(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(handle$0(), MethodHandles.lookup(), "11", type$14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 22 and the name "5", the same name and shape as getName's site$33.
     */
    private static String site$21(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$15() {
        Class<?>[] parameters = {LocationCollection.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 23 and the name "14"; it receives the exception caught in getLocation.
     */
    private static void site$22(Exception exception) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(handle$0(), MethodHandles.lookup(), "14", type$16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(exception);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$16() {
        Class<?>[] parameters = {Exception.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 24 and the name "27". It takes a Document and a raw BiConsumer, and loadLocations
     * passes its per-key lambda here.
     */
    private static void site$23(Document document, BiConsumer action) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(handle$0(), MethodHandles.lookup(), "27", type$17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(document, action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$17() {
        Class<?>[] parameters = {Document.class, BiConsumer.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 25 and is one of the sites sharing the name "7" and type$6.
     */
    private static Document site$24(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 26 and the name "33", the last valid index into the 34-entry descriptors table.
     * loadLocations calls it once per key and ignores the Location it returns.
     */
    private static Location site$25(LocationCollection collection, String text) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(handle$0(), MethodHandles.lookup(), "33", type$18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(collection, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$18() {
        Class<?>[] parameters = {LocationCollection.class, String.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Uses cell 27 and the name "29"; it is the guard remove checks before handing the id on.
     */
    private static boolean site$26(LocationCollection collection, String text) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(handle$0(), MethodHandles.lookup(), "29", type$19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(collection, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$19() {
        Class<?>[] parameters = {LocationCollection.class, String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses cell 28 and the name "30". It takes a Document and the id, and remove ignores its
     * Object result.
     */
    private static Object site$27(Document document, Object key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(handle$0(), MethodHandles.lookup(), "30", type$20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$20() {
        Class<?>[] parameters = {Document.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 29 and the name "7", giving remove the Document to pass to site$27.
     */
    private static Document site$28(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 30 and the name "31"; it is the HashMap counterpart of site$27 in remove.
     */
    private static Object site$29(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(handle$0(), MethodHandles.lookup(), "31", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$21() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 31 and the name "15", giving remove the map to pass to site$29.
     */
    private static HashMap site$30(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$22() {
        Class<?>[] parameters = {LocationCollection.class};
        return MethodType.methodType(HashMap.class, parameters);
    }

    /**
     * Uses cell 32 and the name "23". It is a static test on a String with no collection argument,
     * and importWorld uses it.
     */
    private static boolean site$31(String text) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(handle$0(), MethodHandles.lookup(), "23", type$23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$23() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses cell 33 and the name "24". It reuses type$12, the (String)void shape of site$14, but
     * under another name, so it is looked up from another descriptors entry.
     */
    private static void site$32(String text) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(handle$0(), MethodHandles.lookup(), "24", type$12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 34, the backing call of getName.
     */
    private static String site$33(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 35, the backing call of getRawLocations.
     */
    private static Document site$34(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 36 and the name "6". It adds the second entry in createDocument and returns the
     * Document that createDocument returns.
     */
    private static Document site$35(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$24() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Uses cell 37 and adds the first entry to the new, empty Document.
     */
    private static Document site$36(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 38; it supplies the String value of the first entry in createDocument.
     */
    private static String site$37(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(handle$0(), MethodHandles.lookup(), "5", type$15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 39; it supplies the Document value of the second entry in createDocument.
     */
    private static Document site$38(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 40 and the name "25"; in save it fills a DatabaseLocation from a Bukkit Location.
     */
    private static void site$39(DatabaseLocation databaseLocation, Location location) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(handle$0(), MethodHandles.lookup(), "25", type$25()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(databaseLocation, location);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$25() {
        Class<?>[] parameters = {DatabaseLocation.class, Location.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses cell 41, with the same name "6" and shape as the createDocument puts. In save it
     * receives the Document form under the id.
     */
    private static Document site$40(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(handle$0(), MethodHandles.lookup(), "6", type$24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 42 and the name "7", giving save the Document to write into.
     */
    private static Document site$41(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 43 and the name "26"; it turns a DatabaseLocation into a Document.
     */
    private static Document site$42(DatabaseLocation databaseLocation) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(handle$0(), MethodHandles.lookup(), "26", type$26()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(databaseLocation);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$26() {
        Class<?>[] parameters = {DatabaseLocation.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Uses cell 44 and the name "20". It is a (HashMap, Object, Object)Object call and shares that
     * name and shape with site$53.
     */
    private static Object site$43(HashMap map, Object key, Object value) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$27() {
        Class<?>[] parameters = {HashMap.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 45 and the name "15", giving save the map.
     */
    private static HashMap site$44(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 46 and the name "15", the backing call of getCachedLocations.
     */
    private static HashMap site$45(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 47 and the name "16"; it is the membership test that decides which branch
     * getDatabaseLocation takes.
     */
    private static boolean site$46(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(handle$0(), MethodHandles.lookup(), "16", type$28()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$28() {
        Class<?>[] parameters = {HashMap.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses cell 48 and the name "15", giving getDatabaseLocation the map to test.
     */
    private static HashMap site$47(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 49 and the name "17". It returns Object, and the caller casts the result.
     */
    private static Object site$48(HashMap map, Object key) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(handle$0(), MethodHandles.lookup(), "17", type$21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 50, giving getDatabaseLocation the map to read from.
     */
    private static HashMap site$49(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 51 and the name "19"; it fills a DatabaseLocation from a Document and returns it.
     */
    private static DatabaseLocation site$50(DatabaseLocation databaseLocation, Document document) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(handle$0(), MethodHandles.lookup(), "19", type$29()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (DatabaseLocation) ((CallSite) linked.get()).getTarget().invokeExact(databaseLocation, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$29() {
        Class<?>[] parameters = {DatabaseLocation.class, Document.class};
        return MethodType.methodType(DatabaseLocation.class, parameters);
    }

    /**
     * Uses cell 52 and the name "18". The Class argument travels as a plain parameter, so
     * Document.class is chosen at the call, not at link time.
     */
    private static Object site$51(Document document, Object key, Class type) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(handle$0(), MethodHandles.lookup(), "18", type$30()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(document, key, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$30() {
        Class<?>[] parameters = {Document.class, Object.class, Class.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 53, giving getDatabaseLocation the Document to read the entry from.
     */
    private static Document site$52(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(handle$0(), MethodHandles.lookup(), "7", type$6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 54 and the name "20", the same name and shape as site$43 in save.
     */
    private static Object site$53(HashMap map, Object key, Object value) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(handle$0(), MethodHandles.lookup(), "20", type$27()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 55, giving getDatabaseLocation the map for the new entry.
     */
    private static HashMap site$54(LocationCollection collection) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(handle$0(), MethodHandles.lookup(), "15", type$22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 56 and the name "22"; it takes this and the String from site$56.
     */
    private static void site$55(LocationCollection collection, String worldName) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(handle$0(), MethodHandles.lookup(), "22", type$3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(collection, worldName);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses cell 57 and the name "21"; it reads a String out of a DatabaseLocation.
     */
    private static String site$56(DatabaseLocation databaseLocation) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(handle$0(), MethodHandles.lookup(), "21", type$31()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(databaseLocation);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType type$31() {
        Class<?>[] parameters = {DatabaseLocation.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Keeps each linked call site, or the error its linking raised, in its own slot.
    private static final class Linkage {
        /**
         * 77 slots, one for each site or bootstrap handle: cells 0 to 57 serve the outer class and
         * 58 to 76 serve DatabaseLocation. A new site needs a new index and a longer array,
         * because index 77 throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(77);
        /**
         * In every keep call shown, exactly one of value and error is non-null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a result only if the cell is still empty, then returns what the cell holds. When
         * two threads link the same site at once, both use the first result stored, and the other
         * result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error object on every call, so a failed site keeps failing
         * without being linked again.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Calls the bootstrap with a Lookup, a name and a MethodType, then checks that it returned
         * a CallSite whose target type equals the MethodType passed as arguments[2]. A null or any
         * other object fails the first check, and a mismatched type fails the second. Errors pass
         * through unchanged; anything else is wrapped in BootstrapMethodError, a LinkageError the
         * site helpers store.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure onto the matching LinkageError. A LinkageError cause is
         * returned as it is, IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, and anything else becomes
         * IncompatibleClassChangeError. The cause chain keeps the original exception, or that
         * exception's own cause when it has one.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws its argument through an unchecked cast to T, which is erased at runtime, so
         * checked exceptions pass up without wrapping. The RuntimeException return type is never
         * produced; it only lets callers write throw pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    /**
     * Holds one stored position: a world name, x, y, z, yaw and pitch, plus a Location built from
     * them on demand. readFromDocument and createDocument use the same six keys, so a Document
     * written by one reads back through the other. Its static tables follow the outer scheme with
     * their own arrays, and its sites use cells 58 to 76, with bootstrap as the bootstrap method.
     */
    public class DatabaseLocation extends DocumentCommon<Document> {

        /**
         * 44 slots, filled by initStringConstants. Slots 6 to 11 are the Document keys for the six
         * position fields.
         */
        private static String[] stringConstants;
        /**
         * 31 member references, read by bootstrap at the index a call-site name gives.
         */
        private static String[] memberDescriptors;
        /**
         * 45 integers. Every other table here is indexed through this one, so it is filled first.
         */
        private static int[] intConstants;
        /**
         * Four field types for getter and setter lookups, indexed by the number in a descriptor.
         */
        private static Class[] classConstants;

        /**
         * intConstants[44] is 44, as worked out in initIntConstants. Each slot is filled by
         * decrypt, decodeText or decodeTextAlt. decodeText can throw out of class initialization,
         * while the other two print the failure and return null.
         */
        private static void initStringConstants() {
            stringConstants = new String[intConstants[44]];
            stringConstants[intConstants[0]] = decrypt("", "");
            stringConstants[intConstants[1]] = decodeText("", "");
            stringConstants[intConstants[2]] = decrypt("", "");
            stringConstants[intConstants[3]] = decrypt("", "");
            stringConstants[intConstants[4]] = decrypt("", "");
            stringConstants[intConstants[5]] = decrypt("", "");
            stringConstants[intConstants[6]] = decodeText("", "");
            stringConstants[intConstants[7]] = decodeTextAlt("", "");
            stringConstants[intConstants[8]] = decrypt("", "");
            stringConstants[intConstants[9]] = decrypt("", "");
            stringConstants[intConstants[10]] = decodeTextAlt("", "");
            stringConstants[intConstants[11]] = decodeText("", "");
            stringConstants[intConstants[12]] = decodeText("", "");
            stringConstants[intConstants[14]] = decodeText("",
                    "");
            stringConstants[intConstants[16]] = decrypt("",
                    "");
            stringConstants[intConstants[17]] = decodeText("", "");
            stringConstants[intConstants[18]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[19]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[20]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[22]] = decodeText("",
                    "");
            stringConstants[intConstants[23]] = decodeTextAlt("", "");
            stringConstants[intConstants[25]] = decrypt("",
                    "");
            stringConstants[intConstants[27]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[21]] = decodeText("",
                    "");
            stringConstants[intConstants[28]] = decodeText("",
                    "");
            stringConstants[intConstants[29]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[30]] = decodeText("",
                    "");
            stringConstants[intConstants[26]] = decodeText("", "");
            stringConstants[intConstants[15]] = decodeText("",
                    "");
            stringConstants[intConstants[24]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[31]] = decrypt("",
                    "");
            stringConstants[intConstants[13]] = decodeText("",
                    "");
            stringConstants[intConstants[32]] = decrypt("",
                    "");
            stringConstants[intConstants[33]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[34]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[35]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[36]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[37]] = decrypt("",
                    "");
            stringConstants[intConstants[38]] = decodeText("", "");
            stringConstants[intConstants[39]] = decodeText("",
                    "");
            stringConstants[intConstants[40]] = decrypt("",
                    "");
            stringConstants[intConstants[41]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[42]] = decodeTextAlt("",
                    "");
            stringConstants[intConstants[43]] = decodeTextAlt("",
                    "");
        }

        /**
         * Returns the boxed value, which is null when it was never set or was missing from the
         * Document read.
         */
        public Double getX() {
            return this.x;
        }

        /**
         * Satisfies the raw DocumentCommon signature by forwarding to the typed readFromDocument,
         * which fills this object and returns it.
         */
        @Override
        public DocumentCommon readFromDocument_2(Document document) {
            return this.readFromDocument(document);
        }

        /**
         * Has the same shape as the outer cipher decoders, but takes its digest and cipher names
         * from the literals in this method and uses the whole digest as the key. Any failure is
         * printed and gives null.
         */
        private static String decrypt(String obj, String key) {
            try {
                SecretKeySpec keySpecification = new SecretKeySpec(
                        MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                        "");
                Cipher des = Cipher.getInstance("");
                // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is
                // initialized for decryption.
                des.init(intConstants[2], keySpecification);
                return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                        StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Writes the six fields, world first, under stringConstants[intConstants[6]] to
         * stringConstants[intConstants[11]], that is slots 6 to 11. readFromDocument reads the
         * same keys, so the pair round-trips. cachedLocation is not written.
         */
        @Override
        public Document createDocument() {
            return new Document(stringConstants[intConstants[6]], this.world).append(stringConstants[intConstants[7]], this.x)
                    .append(stringConstants[intConstants[8]], this.y).append(stringConstants[intConstants[9]], this.z)
                    .append(stringConstants[intConstants[10]], this.yaw).append(stringConstants[intConstants[11]], this.pitch);
        }

        /**
         * Like the other setters, this leaves cachedLocation alone, so getLocation keeps returning
         * the earlier Location until setLocation or setCachedLocation replaces it.
         */
        public void setY(Double y) {
            this.y = y;
        }

        /**
         * Unlike getLocation, this returns null when nothing has been built or set yet.
         */
        public Location getCachedLocation() {
            return this.cachedLocation;
        }

        public Double getYaw() {
            return this.yaw;
        }

        /**
         * Builds the Location on the first call and reuses it afterwards. Bukkit.getWorld returns
         * null for a world it does not find, and the Location then has no world. A null
         * coordinate, yaw or pitch throws NullPointerException when it is unboxed.
         */
        public Location getLocation() {
            if (this.cachedLocation == null) {
                this.cachedLocation = new Location(Bukkit.getWorld(this.world), this.x, this.y, this.z, this.yaw.floatValue(), this.pitch.floatValue());
            }

            return this.cachedLocation;
        }

        public Double getPitch() {
            return this.pitch;
        }

        public void setX(Double x) {
            this.x = x;
        }

        public Double getY() {
            return this.y;
        }

        /**
         * Takes a Float, the type Location uses for yaw, and widens it to double; a null argument
         * throws NullPointerException on unboxing.
         */
        public void setYaw(Float yaw) {
            this.yaw = (double) yaw;
        }

        // Resolves an encoded member descriptor into a method or field handle for a call site
        private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
                throws NoSuchMethodException, IllegalAccessException {
            // Decodes the same way as llllIlIllII, but with this class's tables. The name is
            // parsed as an index into the 31 memberDescriptors, and the entry is split on
            // stringConstants[12], since intConstants[12] is 12.
            try {
                String[] split = memberDescriptors[Integer.parseInt(s)].split(stringConstants[intConstants[12]]);
                Class<?> classIn = Class.forName(split[intConstants[0]]);
                String name = split[intConstants[1]];
                MethodHandle methodHandle = null;
                // The length of the kind field picks the lookup. intConstants[2] to [5] are 2 to
                // 5, so 2 means virtual, below 2 static, 3 getter, 4 static getter, 5 setter, and
                // anything longer static setter.
                int length = split[intConstants[3]].length();
                if (length <= intConstants[2]) {
                    MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[2]],
                            DatabaseLocation.class.getClassLoader());
                    if (length == intConstants[2]) {
                        methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                    } else
                        methodHandle = lookup.findStatic(classIn, name, methodDesc);
                } else {
                    // Field types come from classConstants, so "0" is LocationCollection, "1"
                    // Location, "2" String and "3" Double.
                    Class typeLookup = classConstants[Integer.parseInt(split[intConstants[2]])];
                    if (length == intConstants[3]) {
                        methodHandle = lookup.findGetter(classIn, name, typeLookup);
                    } else if (length == intConstants[4]) {
                        methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                    } else if (length == intConstants[5]) {
                        methodHandle = lookup.findSetter(classIn, name, typeLookup);
                    } else
                        methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
                return new ConstantCallSite(methodHandle);
            } catch (Exception e) {
                // Errors are printed and null is returned, which Linkage.site then rejects because
                // it is not a CallSite.
                e.printStackTrace();
            }

            return null;
        }

    

        // Reorders the string table and fills the table of owner classes used for dynamic calls.
        private static void initMemberDescriptors() {
            // intConstants[13] is 0x70^0x6f, which is 31. The table is a reordering of
            // stringConstants, so a site's name selects an entry whose text sits at a different
            // stringConstants index.
            memberDescriptors = new String[intConstants[13]];
            memberDescriptors[intConstants[7]] = stringConstants[intConstants[14]];
            memberDescriptors[intConstants[15]] = stringConstants[intConstants[16]];
            memberDescriptors[intConstants[11]] = stringConstants[intConstants[17]];
            memberDescriptors[intConstants[1]] = stringConstants[intConstants[18]];
            memberDescriptors[intConstants[0]] = stringConstants[intConstants[19]];
            memberDescriptors[intConstants[3]] = stringConstants[intConstants[20]];
            memberDescriptors[intConstants[21]] = stringConstants[intConstants[22]];
            memberDescriptors[intConstants[16]] = stringConstants[intConstants[23]];
            memberDescriptors[intConstants[24]] = stringConstants[intConstants[25]];
            memberDescriptors[intConstants[26]] = stringConstants[intConstants[27]];
            memberDescriptors[intConstants[10]] = stringConstants[intConstants[21]];
            memberDescriptors[intConstants[8]] = stringConstants[intConstants[28]];
            memberDescriptors[intConstants[5]] = stringConstants[intConstants[29]];
            memberDescriptors[intConstants[29]] = stringConstants[intConstants[30]];
            memberDescriptors[intConstants[20]] = stringConstants[intConstants[26]];
            memberDescriptors[intConstants[27]] = stringConstants[intConstants[15]];
            memberDescriptors[intConstants[22]] = stringConstants[intConstants[24]];
            memberDescriptors[intConstants[25]] = stringConstants[intConstants[31]];
            memberDescriptors[intConstants[12]] = stringConstants[intConstants[13]];
            memberDescriptors[intConstants[23]] = stringConstants[intConstants[32]];
            memberDescriptors[intConstants[9]] = stringConstants[intConstants[33]];
            memberDescriptors[intConstants[17]] = stringConstants[intConstants[34]];
            memberDescriptors[intConstants[31]] = stringConstants[intConstants[35]];
            memberDescriptors[intConstants[30]] = stringConstants[intConstants[36]];
            memberDescriptors[intConstants[4]] = stringConstants[intConstants[37]];
            memberDescriptors[intConstants[18]] = stringConstants[intConstants[38]];
            memberDescriptors[intConstants[14]] = stringConstants[intConstants[39]];
            memberDescriptors[intConstants[19]] = stringConstants[intConstants[40]];
            memberDescriptors[intConstants[28]] = stringConstants[intConstants[41]];
            memberDescriptors[intConstants[2]] = stringConstants[intConstants[42]];
            memberDescriptors[intConstants[6]] = stringConstants[intConstants[43]];
            // intConstants[4] is 4, giving four class slots at indexes 0 to 3.
            classConstants = new Class[intConstants[4]];
            classConstants[intConstants[0]] = LocationCollection.class;
            classConstants[intConstants[2]] = String.class;
            classConstants[intConstants[1]] = Location.class;
            classConstants[intConstants[3]] = Double.class;
        }

        /**
         * Replaces the value getLocation returns, with no check that it matches the stored fields.
         */
        public void setCachedLocation(Location cachedLocation) {
            this.cachedLocation = cachedLocation;
        }

        // Fills the table of integer constants.
        private static void initIntConstants() {
            // 45 slots, filled before any other table because all of them index through this one.
            intConstants = new int[45];
            // 1^0x55 is 0x54, and 0xdd^0x89 is also 0x54, so 0x54 & ~0x54 gives 0.
            intConstants[0] = (1 ^ 0x55) & ~(0xdd ^ 0x89);
            intConstants[1] = " ".length();
            intConstants[2] = "  ".length();
            intConstants[3] = "   ".length();
            intConstants[4] = 0xb0 ^ 0xb4;
            intConstants[5] = 0x33 ^ 0x36;
            intConstants[6] = 52 + 12 - 2 + 69 ^ 118 + 103 - 156 + 68;
            intConstants[7] = 0xc7 ^ 0xc0;
            intConstants[8] = 0x66 ^ 5 ^ (0x1a ^ 0x71);
            intConstants[9] = 0xad ^ 0xa4;
            intConstants[10] = 0x6d ^ 0x67;
            intConstants[11] = 0xae ^ 0xa5;
            // 0xd4^0xbf is 0x6b, 0x6e^9 is 0x67, and 0x6b^0x67 is 12, the separator index
            // bootstrap uses.
            intConstants[12] = 0xd4 ^ 0xbf ^ (0x6e ^ 9);
            intConstants[13] = 0x70 ^ 0x6f;
            intConstants[14] = 0x1b ^ 0x30 ^ (0xe5 ^ 0xc3);
            intConstants[15] = 0x7e ^ 0x62;
            intConstants[16] = 0x96 ^ 0x98;
            intConstants[17] = 0x76 ^ 0x79;
            intConstants[18] = 0xa3 ^ 0xb3;
            intConstants[19] = 0x3d ^ 0x2c;
            intConstants[20] = 121 + 62 - 97 + 57 ^ 81 + 42 - 32 + 66;
            intConstants[21] = 0xa8 ^ 0x95 ^ (0x1d ^ 0x37);
            intConstants[22] = 82 + 128 - 163 + 144 ^ 94 + 29 - -39 + 10;
            intConstants[23] = 81 + 155 - 190 + 136 ^ 48 + 125 - 141 + 130;
            intConstants[24] = 0xd3 ^ 0xc3 ^ (0xc8 ^ 0xc5);
            intConstants[25] = 0xa9 ^ 0xbc;
            intConstants[26] = 0x93 ^ 0x88;
            intConstants[27] = 2 ^ 0x14;
            intConstants[28] = 0x3e ^ 0x1d ^ (0x5e ^ 0x65);
            intConstants[29] = 0xba ^ 0xa3;
            intConstants[30] = 94 + 8 - -17 + 102 ^ 41 + 140 - 65 + 83;
            intConstants[31] = 0x42 ^ 0x5c;
            intConstants[32] = 0xa5 ^ 0x85;
            intConstants[33] = 0x8b ^ 0xaa;
            intConstants[34] = 0x94 ^ 0xa0 ^ (0xb0 ^ 0xa6);
            intConstants[35] = 0x5a ^ 0x7a ^ "   ".length();
            intConstants[36] = 140 + 122 - 126 + 10 ^ 166 + 107 - 226 + 135;
            intConstants[37] = 0x84 ^ 0xa1;
            intConstants[38] = 0xac ^ 0x8a;
            intConstants[39] = 0x7a ^ 0x28 ^ (0x14 ^ 0x61);
            intConstants[40] = 0xc5 ^ 0xa6 ^ (0x7a ^ 0x31);
            intConstants[41] = 0x5d ^ 0x74;
            intConstants[42] = 9 ^ 0x23;
            intConstants[43] = 0x2c ^ 7;
            // & binds tighter than ^. (0x2c^0xc) is 0x20 and ~(0x5b^0x7b) is ~0x20, so the & term
            // is 0. That leaves 0x88^0xa4, which is 0x2c, or 44, the length of stringConstants.
            intConstants[44] = 0x88 ^ 0xa4 ^ (0x2c ^ 0xc) & ~(0x5b ^ 0x7b);
        }

        public Double getZ() {
            return this.z;
        }

        /**
         * Instance helpers from here on follow the outer pattern but bootstrap through handle$1.
         * This one uses cell 58, the name "17" and the shape (DatabaseLocation, Double)void.
         */
        private void site$57(DatabaseLocation location, Double value) {
            Linkage linked = Linkage.cells.get(58);
            if (linked == null) {
                try {
                    linked = Linkage.keep(58, Linkage.site(handle$1(), MethodHandles.lookup(), "17", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(58, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        // Resolves the bootstrap method that links the dynamic call sites of this class.
        private MethodHandle handle$1() {
            // Cell 59 holds the handle to this class's static bootstrap method, looked up once
            // with type$32's shape. Failures are mapped and cached the same way as in handle$0.
            Linkage linked = Linkage.cells.get(59);
            if (linked == null) {
                try {
                    linked = Linkage.keep(59,
                            MethodHandles.lookup().findStatic(DatabaseLocation.class, "bootstrap", type$32()), null);
                } catch (ReflectiveOperationException error) {
                    linked = Linkage.keep(59, null, Linkage.failure(error));
                } catch (LinkageError error) {
                    linked = Linkage.keep(59, null, error);
                }
            }
            return (MethodHandle) linked.get();
        }

        /**
         * The same bootstrap shape as type$0, which the method named bootstrap matches.
         */
        private MethodType type$32() {
            Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, parameters);
        }

        /**
         * Shared by site$57, site$61, site$64, site$67, site$70 and site$73.
         */
        private MethodType type$33() {
            Class<?>[] parameters = {DatabaseLocation.class, Double.class};
            return MethodType.methodType(void.class, parameters);
        }

        /**
         * Uses cell 60 and the name "1"; it reads a String from a DatabaseLocation.
         */
        private String site$58(DatabaseLocation location) {
            Linkage linked = Linkage.cells.get(60);
            if (linked == null) {
                try {
                    linked = Linkage.keep(60, Linkage.site(handle$1(), MethodHandles.lookup(), "1", type$34()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(60, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(location);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private MethodType type$34() {
            Class<?>[] parameters = {DatabaseLocation.class};
            return MethodType.methodType(String.class, parameters);
        }

        /**
         * Uses cell 61 and the name "26"; it passes a String to a DatabaseLocation and returns
         * nothing.
         */
        private void site$59(DatabaseLocation location, String value) {
            Linkage linked = Linkage.cells.get(61);
            if (linked == null) {
                try {
                    linked = Linkage.keep(61, Linkage.site(handle$1(), MethodHandles.lookup(), "26", type$35()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(61, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private MethodType type$35() {
            Class<?>[] parameters = {DatabaseLocation.class, String.class};
            return MethodType.methodType(void.class, parameters);
        }

        /**
         * Uses cell 62 and the name "27"; it reads a String from a Document under an Object key.
         */
        private String site$60(Document document, Object key) {
            Linkage linked = Linkage.cells.get(62);
            if (linked == null) {
                try {
                    linked = Linkage.keep(62, Linkage.site(handle$1(), MethodHandles.lookup(), "27", type$36()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(62, null, error);
                }
            }
            try {
                return (String) ((CallSite) linked.get()).getTarget().invokeExact(document, key);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private MethodType type$36() {
            Class<?>[] parameters = {Document.class, Object.class};
            return MethodType.methodType(String.class, parameters);
        }

        /**
         * Uses cell 63 and the name "13", with the (DatabaseLocation, Double)void shape.
         */
        private void site$61(DatabaseLocation location, Double value) {
            Linkage linked = Linkage.cells.get(63);
            if (linked == null) {
                try {
                    linked = Linkage.keep(63, Linkage.site(handle$1(), MethodHandles.lookup(), "13", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(63, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 64 and the name "12", with the (double)Double shape; it shares that name with
         * site$65, site$68, site$71 and site$74.
         */
        private Double site$62(double value) {
            Linkage linked = Linkage.cells.get(64);
            if (linked == null) {
                try {
                    linked = Linkage.keep(64, Linkage.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(64, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private MethodType type$37() {
            Class<?>[] parameters = {double.class};
            return MethodType.methodType(Double.class, parameters);
        }

        /**
         * Uses cell 65 and the name "28". It takes the key before the Document and returns a
         * primitive double, as site$66, site$69 and site$72 do.
         */
        private double site$63(String key, Document document) {
            Linkage linked = Linkage.cells.get(65);
            if (linked == null) {
                try {
                    linked = Linkage.keep(65, Linkage.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(65, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private MethodType type$38() {
            Class<?>[] parameters = {String.class, Document.class};
            return MethodType.methodType(double.class, parameters);
        }

        /**
         * Uses cell 66 and the name "15", with the (DatabaseLocation, Double)void shape.
         */
        private void site$64(DatabaseLocation location, Double value) {
            Linkage linked = Linkage.cells.get(66);
            if (linked == null) {
                try {
                    linked = Linkage.keep(66, Linkage.site(handle$1(), MethodHandles.lookup(), "15", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(66, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 67, with the same name "12" and shape as site$62.
         */
        private Double site$65(double value) {
            Linkage linked = Linkage.cells.get(67);
            if (linked == null) {
                try {
                    linked = Linkage.keep(67, Linkage.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(67, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 68, with the same name "28" and shape as site$63.
         */
        private double site$66(String key, Document document) {
            Linkage linked = Linkage.cells.get(68);
            if (linked == null) {
                try {
                    linked = Linkage.keep(68, Linkage.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(68, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 69, with the same name "17" and shape as site$57 but its own cell.
         */
        private void site$67(DatabaseLocation location, Double value) {
            Linkage linked = Linkage.cells.get(69);
            if (linked == null) {
                try {
                    linked = Linkage.keep(69, Linkage.site(handle$1(), MethodHandles.lookup(), "17", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(69, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 70, with the name "12" and the (double)Double shape.
         */
        private Double site$68(double value) {
            Linkage linked = Linkage.cells.get(70);
            if (linked == null) {
                try {
                    linked = Linkage.keep(70, Linkage.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(70, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 71, with the name "28" and the key-first (String, Document)double shape.
         */
        private double site$69(String key, Document document) {
            Linkage linked = Linkage.cells.get(71);
            if (linked == null) {
                try {
                    linked = Linkage.keep(71, Linkage.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(71, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 72 and the name "21", with the (DatabaseLocation, Double)void shape.
         */
        private void site$70(DatabaseLocation location, Double value) {
            Linkage linked = Linkage.cells.get(72);
            if (linked == null) {
                try {
                    linked = Linkage.keep(72, Linkage.site(handle$1(), MethodHandles.lookup(), "21", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(72, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 73, with the name "12" and the (double)Double shape.
         */
        private Double site$71(double value) {
            Linkage linked = Linkage.cells.get(73);
            if (linked == null) {
                try {
                    linked = Linkage.keep(73, Linkage.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(73, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 74, with the name "28" and the (String, Document)double shape.
         */
        private double site$72(String key, Document document) {
            Linkage linked = Linkage.cells.get(74);
            if (linked == null) {
                try {
                    linked = Linkage.keep(74, Linkage.site(handle$1(), MethodHandles.lookup(), "28", type$38()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(74, null, error);
                }
            }
            try {
                return (double) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 75 and the name "23", with the (DatabaseLocation, Double)void shape.
         */
        private void site$73(DatabaseLocation location, Double value) {
            Linkage linked = Linkage.cells.get(75);
            if (linked == null) {
                try {
                    linked = Linkage.keep(75, Linkage.site(handle$1(), MethodHandles.lookup(), "23", type$33()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(75, null, error);
                }
            }
            try {
                ((CallSite) linked.get()).getTarget().invokeExact(location, value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Uses cell 76, the last slot in Linkage.cells, with the name "12".
         */
        private Double site$74(double value) {
            Linkage linked = Linkage.cells.get(76);
            if (linked == null) {
                try {
                    linked = Linkage.keep(76, Linkage.site(handle$1(), MethodHandles.lookup(), "12", type$37()), null);
                } catch (LinkageError error) {
                    linked = Linkage.keep(76, null, error);
                }
            }
            try {
                return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * The world name that getLocation passes to Bukkit.getWorld to rebuild the Location.
         */
        private String world;
        /**
         * Boxed, so a value absent from the Document that was read stays null rather than becoming
         * 0.
         */
        private Double x;
        private Double y;
        private Double z;
        /**
         * Kept as a double, although Location uses float; getLocation narrows it with floatValue.
         */
        private Double yaw;
        private Double pitch;
        /**
         * Built lazily by getLocation or set directly. readFromDocument and the field setters
         * leave it unchanged.
         */
        private Location cachedLocation;

        static {
            // The same order rule as in the outer class applies. String decoding indexes
            // intConstants, and initMemberDescriptors reads both of the earlier tables.
            initIntConstants();
            initStringConstants();
            initMemberDescriptors();
        }

        /**
         * Delegates to the outer decodeXor, so its first use initializes the outer class if that
         * has not happened yet.
         */
        private static String decodeText(String text, String key) {
            return decodeXor(text, key);
        }

        /**
         * Delegates to the outer decryptDes, which returns null on failure rather than throwing.
         */
        private static String decodeTextAlt(String text, String key) {
            return decryptDes(text, key);
        }

        /**
         * Reads the six fields under stringConstants slots 6 to 11 and returns this. getString and
         * getDouble cast the stored value, so an entry stored as another type, such as an Integer,
         * throws ClassCastException, and a missing key yields null. cachedLocation keeps any
         * earlier value.
         */
        public DatabaseLocation readFromDocument(Document document) {
            this.world = document.getString(stringConstants[intConstants[6]]);
            this.x = document.getDouble(stringConstants[intConstants[7]]);
            this.y = document.getDouble(stringConstants[intConstants[8]]);
            this.z = document.getDouble(stringConstants[intConstants[9]]);
            this.yaw = document.getDouble(stringConstants[intConstants[10]]);
            this.pitch = document.getDouble(stringConstants[intConstants[11]]);
            return this;
        }

        /**
         * Copies the world name and the five numbers out of location, and keeps that same Location
         * object as cachedLocation. Later changes to that object therefore show through
         * getLocation but not through the copied fields. A location whose getWorld() returns null
         * throws NullPointerException here.
         */
        public void setLocation(Location location) {
            this.world = location.getWorld().getName();
            this.x = location.getX();
            this.y = location.getY();
            this.z = location.getZ();
            // The float yaw and pitch widen to double exactly, with no rounding.
            this.yaw = (double) location.getYaw();
            this.pitch = (double) location.getPitch();
            this.cachedLocation = location;
        }

        public String getWorld() {
            return this.world;
        }
    }
}
