/*
 * Holds a channel packet with a UUID, a cache update type and a test string. It writes them into a
 * BSON Document and reads them back, and on receipt it looks up a player through the core and
 * passes the test string and the cache type text to that player. The public accessors and the
 * packet logic call private static helpers, each of which links a call site once through bootstrap
 * and keeps it in its own slot of Linkage.cache. The static initializer must fill numbers, then
 * strings, then handleSpecs and fieldTypes, because each later table is indexed through the
 * earlier ones. bootstrap splits a handle spec and chooses a method lookup or a field getter or
 * setter from the length of its fourth piece.
 */
package net.galrevik.serverapi.channel.packets.impl;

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
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.enums.CacheUpdateType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Instances start with all three fields null, as emptyPacket shows; createDocument and
 * readFromDocument_3 move them to and from a Document.
 */
public class TestChannelPacket extends ChannelPacket {

    /**
     * Public, but the accessors below read and write it only through linked method handles, so a
     * direct assignment and a setter call reach the same field.
     */
    public UUID uniqueId;
    /**
     * Converted to text in received and parsed back from a string in readFromDocument_3, so a null
     * value reaches those conversion handles unchanged.
     */
    public CacheUpdateType cacheUpdateType;
    /**
     * Sent into the document next to the UUID and handed to the resolved player when the packet is
     * received.
     */
    public String test;

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Links through cache slot 0 with type (TestChannelPacket, Document) returning
        // TestChannelPacket, which is why the result can be returned as a DocumentCommon.
        return delegateReadFromDocument2(this, document);
    }

    public String getTest() {
        // Runs whatever handle cache slot 2 links to; a failure while linking is kept there and
        // thrown again on every later call.
        return fetchTest(this);
    }

    @Override
    public void received() {
        // Java evaluates arguments left to right, so the core is resolved before the packet UUID
        // is read, and both happen before the player lookup.
        APIPlayer player = lookupPlayer(resolveCore(), getPacketUniqueId(this));
        // The test string is read through its own slot 7, separate from the slot used by getTest,
        // and passed to the player through slot 6.
        applyPlayerString(player, fetchTestForPlayer(this));
        // The cache type is read (slot 10), turned into a String (slot 9) and then applied (slot
        // 8); a null player or type goes into those handles unchanged.
        applyPlayerText(player, cacheTypeToString(readCacheType(this)));
    }

    public CacheUpdateType getCacheUpdateType() {
        // Shares its helper with createDocument, so the getter and the serialized value come from
        // the same handle.
        return fetchCacheUpdateType(this);
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        // Uses slot 29, separate from readFromDocument_2's slot 0, although both have the same
        // call type.
        return delegateReadFromDocument(this, document);
    }

    @Override
    public Document createDocument() {
        // The calls nest from the inside out: the UUID goes into a new Document first, then the
        // test string, then the cache type. Each helper returns the Document, so the result of one
        // becomes the input of the next. The keys come from strings slots numbers[0], numbers[1]
        // and numbers[2].
        return putCacheUpdateType(
        putTest(
                putUniqueId(new Document(), strings[numbers[0]], getUniqueIdForDocument(this)),
                        strings[numbers[1]], getTestForDocument(this)),
                        strings[numbers[2]], fetchCacheUpdateType(this));
    }

    public void setCacheUpdateType(CacheUpdateType cacheUpdateType) {
        // Slot 25 is linked with the two-argument void type (packet, CacheUpdateType).
        storeCacheUpdateType(this, cacheUpdateType);
    }

    public void setUniqueId(UUID uniqueId) {
        // Slot 26 is linked with the void type (packet, UUID).
        storeUniqueId(this, uniqueId);
    }

    public void setTest(String test) {
        // Slot 27 is linked with the void type (packet, String).
        storeTest(this, test);
    }

    public UUID getUniqueId() {
        // Slot 28 is linked with the same (packet) returning UUID type that received and
        // createDocument use in their own slots.
        return fetchUniqueId(this);
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key, cycling through
     * the key characters. With a three-character key, the fourth character handled uses
     * keys[(start + 3) % 3], which is the first key character again.
     */
    private static String decodeXor(String obj, String key) {
        // The Base64 text is decoded to bytes and read as UTF-8 before any XOR, so the XOR works
        // on characters, not raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keys = key.toCharArray();
        // i indexes the key and index indexes the text. Both start at the same value and go up
        // together, so the key offset matches the text offset.
        int i = numbers[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = numbers[0];
        while (index < length) {
            char c = chars[index];
            // The modulo wraps the key index, so a key shorter than the text repeats.
            builder.append((char) (c ^ keys[i % keys.length]));
            ++i;
            ++index;
        }
        return String.valueOf(builder);
    }
    /**
     * Hashes the key, keeps the first numbers[10] bytes of the digest as the DES key, then
     * decrypts the Base64-decoded input and reads the plaintext as UTF-8.
     */
    private static String decodeDes(String obj, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), numbers[10]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[2] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE, so the
            // cipher decrypts.
            cipher.init(numbers[2], secretKeySpec);
            String decryptedKey = new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

            return decryptedKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Works like decodeDes, but uses the full digest as the key bytes without cutting them down.
     */
    private static String decodeDesRaw(String obj, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 again means decryption, as in decodeDes.
            cipher.init(numbers[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decodeDes, errors are printed and turn into a null result.
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Index table. Slots 1, 2 and 3 hold 1, 2 and 3, taken from the lengths of space strings. The
     * other slots come from constant expressions. Most table lookups and sizes in this class go
     * through it.
     */
    private static int[] numbers;
    /**
     * Filled by initStrings from the three decoding routines. It supplies the document keys, the
     * handle specs and the separator that bootstrap splits on.
     */
    private static String[] strings;
    /**
     * Field types that bootstrap looks up by the index written in a field spec's third piece.
     */
    private static Class[] fieldTypes;
    /**
     * Specs selected by the integer that bootstrap parses. Each spec splits into class name,
     * member name, descriptor or field-type index, and a piece whose length gives the lookup kind.
     */
    private static String[] handleSpecs;

    static {
        // The order matters: initStrings sizes and indexes its array through numbers, and
        // initHandleSpecs copies entries out of strings.
        TestChannelPacket.initNumbers();
        initStrings();
        initHandleSpecs();
    }

    /**
     * Must run first, since initStrings, initHandleSpecs and bootstrap all index through the array
     * it creates. The array has 0x18 = 24 slots.
     */
    private static void initNumbers() {
        (TestChannelPacket.numbers = new int[0x18])[0] =
                (0xB ^ 0x75 ^ (0xA7 ^ 0x85)) & (168 + 162 - 196 + 88 ^ 76 + 71 - 66 + 49 ^ -" ".length());
        // The lengths of one, two and three spaces give 1, 2 and 3.
        TestChannelPacket.numbers[1] = " ".length();
        TestChannelPacket.numbers[2] = "  ".length();
        TestChannelPacket.numbers[3] = "   ".length();
        TestChannelPacket.numbers[4] = 0x7C ^ 0x78;
        TestChannelPacket.numbers[5] = 0x2E ^ 0x55 ^ (2 ^ 0x7C);
        TestChannelPacket.numbers[6] = 0x34 ^ 0x3A ^ (0xAA ^ 0xA2);
        TestChannelPacket.numbers[7] = 0x24 ^ 0x34;
        TestChannelPacket.numbers[8] = 9 ^ 2;
        TestChannelPacket.numbers[9] = 0x62 ^ 0x65;
        TestChannelPacket.numbers[10] = 0x38 ^ 0x30;
        TestChannelPacket.numbers[11] = 0x94 ^ 0x9A;
        TestChannelPacket.numbers[12] = 0x3D ^ 0x34;
        TestChannelPacket.numbers[13] = 0x82 ^ 0xC7 ^ (0x7E ^ 0x37);
        TestChannelPacket.numbers[14] = 0x3C ^ 0x36;
        TestChannelPacket.numbers[15] = 0x76 ^ 0x7B;
        TestChannelPacket.numbers[16] = 4 ^ 0x7F ^ (0xD1 ^ 0xA5);
        TestChannelPacket.numbers[17] = 148 + 86 - 184 + 101 ^ 62 + 79 - 31 + 24;
        TestChannelPacket.numbers[18] = 0x38 ^ 0x2A;
        TestChannelPacket.numbers[19] = 0xF7 ^ 0x91 ^ (0xB4 ^ 0xC1);
        TestChannelPacket.numbers[20] = 0x42 ^ 0x4E ^ (0x9F ^ 0x87);
        TestChannelPacket.numbers[21] = 0x18 ^ 0xD;
        TestChannelPacket.numbers[22] = 0xF2 ^ 0xC5 ^ (0xB4 ^ 0x95);
        TestChannelPacket.numbers[23] = 0x16 ^ 0x11 ^ (0x2B ^ 0x3B);
    }

    /**
     * Copies strings entries into handleSpecs in a shuffled order, then builds fieldTypes. Any
     * null left by a failed decode is copied as it is.
     */
    private static void initHandleSpecs() {
        // The size comes from numbers[7], and every index below goes through numbers as well.
        TestChannelPacket.handleSpecs = new String[TestChannelPacket.numbers[7]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[8]] = TestChannelPacket.strings[TestChannelPacket.numbers[9]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[9]] = TestChannelPacket.strings[TestChannelPacket.numbers[10]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[11]] = TestChannelPacket.strings[TestChannelPacket.numbers[12]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[13]] = TestChannelPacket.strings[TestChannelPacket.numbers[14]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[6]] = TestChannelPacket.strings[TestChannelPacket.numbers[8]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[1]] = TestChannelPacket.strings[TestChannelPacket.numbers[13]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[10]] = TestChannelPacket.strings[TestChannelPacket.numbers[15]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[5]] = TestChannelPacket.strings[TestChannelPacket.numbers[11]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[16]] = TestChannelPacket.strings[TestChannelPacket.numbers[16]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[0]] = TestChannelPacket.strings[TestChannelPacket.numbers[7]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[3]] = TestChannelPacket.strings[TestChannelPacket.numbers[17]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[15]] = TestChannelPacket.strings[TestChannelPacket.numbers[18]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[12]] = TestChannelPacket.strings[TestChannelPacket.numbers[19]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[14]] = TestChannelPacket.strings[TestChannelPacket.numbers[20]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[2]] = TestChannelPacket.strings[TestChannelPacket.numbers[21]];
        TestChannelPacket.handleSpecs[TestChannelPacket.numbers[4]] = TestChannelPacket.strings[TestChannelPacket.numbers[22]];
        (TestChannelPacket.fieldTypes = new Class[TestChannelPacket.numbers[3]])[TestChannelPacket.numbers[1]] = String.class;
        // fieldTypes has numbers[3] = 3 slots. Slot 1 holds String, slot 2 holds CacheUpdateType,
        // and slot numbers[0] holds UUID.
        TestChannelPacket.fieldTypes[TestChannelPacket.numbers[2]] = CacheUpdateType.class;
        TestChannelPacket.fieldTypes[TestChannelPacket.numbers[0]] = UUID.class;
    }

    /**
     * Needs numbers already filled, since both the array size and every slot index come from it.
     */
    private static void initStrings() {
        // The size is numbers[23]. Each slot is filled by one of the XOR, truncated-digest DES or
        // full-digest routines.
        TestChannelPacket.strings = new String[TestChannelPacket.numbers[23]];
        TestChannelPacket.strings[TestChannelPacket.numbers[0]] = decodeXor("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[1]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[2]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[3]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[4]] = decodeXor("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[5]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[6]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[9]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[10]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[12]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[14]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[8]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[13]] = decodeXor("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[15]] = decodeXor("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[11]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[16]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[7]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[17]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[18]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[19]] = decodeDes("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[20]] = decodeDesRaw("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[21]] = decodeXor("", "");
        TestChannelPacket.strings[TestChannelPacket.numbers[22]] = decodeDes("", "");
    }

    // Resolves an encoded handle spec (class, member, descriptor/type index, kind) into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Any exception from parsing, class loading or lookup is caught, printed and turned into a
        // null result.
        try {
            // s is parsed as a decimal index into handleSpecs, and the chosen spec is split on the
            // separator held in strings slot numbers[6].
            final String[] split = TestChannelPacket.handleSpecs[Integer.parseInt(s)].split(TestChannelPacket.strings[numbers[6]]);
            // The first piece names the owning class, which is loaded with Class.forName.
            final Class<?> forName = Class.forName(split[TestChannelPacket.numbers[0]]);
            // The second piece is the member name, used for both methods and fields.
            final String s2 = split[TestChannelPacket.numbers[1]];
            MethodHandle methodHandle = null;
            // Only the length of the fourth piece is used, not its content, to choose the kind of
            // lookup.
            int n = split[TestChannelPacket.numbers[3]].length();
            // A length of 2 or less means a method. For example, a length of 2 gives findVirtual,
            // and a length of 0 or 1 gives findStatic.
            if (n <= TestChannelPacket.numbers[2]) {
                // For methods, the third piece is a JVM method descriptor, resolved with this
                // class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[TestChannelPacket.numbers[2]], TestChannelPacket.class.getClassLoader());
                if (n == TestChannelPacket.numbers[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                // For fields, the third piece is a decimal index into fieldTypes; for example, "2"
                // selects CacheUpdateType.
                final Class cls = TestChannelPacket.fieldTypes[Integer.parseInt(split[TestChannelPacket.numbers[2]])];
                // A length of 3 gives an instance getter. Lengths equal to numbers[4] or
                // numbers[5] give a static getter or an instance setter, and any other length
                // gives a static setter.
                if (n == TestChannelPacket.numbers[3]) {
                    methodHandle = lookup.findGetter(forName, s2, cls);
                } else if (n == TestChannelPacket.numbers[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, cls);
                } else if (n == TestChannelPacket.numbers[5]) {
                    methodHandle = lookup.findSetter(forName, s2, cls);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s2, cls);
                }
            }
            // The handle is wrapped in a constant call site, so its target never changes after
            // linking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // The null returned here makes Linkage.linkCallSite throw ClassCastException, which it
            // wraps in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the UUID, the test string and the cache type from the document in that order, stores
     * each one on this packet, and returns this.
     */
    public TestChannelPacket readFromDocument_3(final Document document) {
        // The UUID read takes (key, document), with the key first; the string reads below take the
        // document first.
        assignUniqueId(this, readUniqueId(TestChannelPacket.strings[TestChannelPacket.numbers[3]], document));
        assignTest(this, readTestString(document, TestChannelPacket.strings[TestChannelPacket.numbers[4]]));
        // The cache type is read from the document as a string and then turned into a
        // CacheUpdateType by the handle in slot 23.
        assignCacheUpdateType(this, parseCacheUpdateType(readCacheTypeString(document, TestChannelPacket.strings[TestChannelPacket.numbers[5]])));
        return this;
    }

    @Override
    public ChannelPacket emptyPacket() {
        // Returns a new instance with all three fields null, to be filled by a read.
        return new TestChannelPacket();
    }

    /**
     * This is the pattern every helper follows. It checks its cache slot, links a call site on the
     * first use, and keeps any LinkageError so later calls throw the same error without linking
     * again.
     */
    private static TestChannelPacket delegateReadFromDocument2(TestChannelPacket packet, Document document) {
        Linkage linkage = Linkage.cache.get(0);
        if (linkage == null) {
            try {
                // The requested type must exactly match what bootstrap builds, otherwise
                // linkCallSite throws WrongMethodTypeException.
                linkage = Linkage.store(0, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", selfDocumentType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(0, null, e);
            }
        }
        try {
            // invokeExact needs the static argument and return types at this call, including the
            // cast, to match the linked type exactly.
            return (TestChannelPacket) ((CallSite) linkage.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable t) {
            // Checked throwables from the target are thrown again unchanged, not wrapped.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Provides the handle to bootstrap itself, kept in slot 1 and shared by every other helper.
     */
    private static MethodHandle _bootstrapHandle() {
        Linkage linkage = Linkage.cache.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.store(
                    1,
                    MethodHandles.lookup()
                        .findStatic(
                            TestChannelPacket.class,
                            "",
                            _bootstrapType()
                        ),
                    null
                );
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into the matching LinkageError and stored, so
                // every later caller gets that error back.
                linkage = Linkage.store(1, null, Linkage.toLinkageError(e));
            } catch (LinkageError e) {
                linkage = Linkage.store(1, null, e);
            }
        }
        // get throws the stored error if linking failed.
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return, as
     * findStatic requires.
     */
    private static MethodType _bootstrapType() {
        Class<?>[] args = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        Class<?> ret = CallSite.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Call type for the two document-read delegates: (packet, Document) returning a packet.
     */
    private static MethodType selfDocumentType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class, Document.class};
        Class<?> ret = TestChannelPacket.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 2, with the zero-extra-argument type (packet) returning String.
     */
    private static String fetchTest(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.store(2, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Shared by the three helpers that read the test string, each with its own slot: 2, 7 and 16.
     */
    private static MethodType packetStringType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class};
        Class<?> ret = String.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 3 takes the core and the UUID and returns the APIPlayer used by received.
     */
    private static APIPlayer lookupPlayer(CloudBasedCore core, UUID uniqueId) {
        Linkage linkage = Linkage.cache.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.store(3, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", corePlayerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(3, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (CloudBasedCore, UUID) returning APIPlayer.
     */
    private static MethodType corePlayerType() {
        Class<?>[] args = new Class[] {CloudBasedCore.class, UUID.class};
        Class<?> ret = APIPlayer.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 4 has a type with no arguments, so the linked target gets no receiver.
     */
    private static CloudBasedCore resolveCore() {
        Linkage linkage = Linkage.cache.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.store(4, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(4, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * No parameters, returning CloudBasedCore.
     */
    private static MethodType coreType() {
        Class<?>[] args = new Class[] {};
        Class<?> ret = CloudBasedCore.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 5 reads the UUID for received.
     */
    private static UUID getPacketUniqueId(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.store(5, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(5, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (packet) returning UUID, shared by slots 5, 15 and 28.
     */
    private static MethodType packetUniqueIdType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class};
        Class<?> ret = UUID.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 6 takes the player and a string and returns nothing; received passes it the test
     * string.
     */
    private static void applyPlayerString(APIPlayer player, String value) {
        Linkage linkage = Linkage.cache.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.store(6, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(6, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (APIPlayer, String) returning void, shared by slots 6 and 8.
     */
    private static MethodType playerStringType() {
        Class<?>[] args = new Class[] {APIPlayer.class, String.class};
        Class<?> ret = void.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 7 reads the test string for received.
     */
    private static String fetchTestForPlayer(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.store(7, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 8 has the same type as slot 6 but is linked on its own; received passes it the cache
     * type text.
     */
    private static void applyPlayerText(APIPlayer player, String value) {
        Linkage linkage = Linkage.cache.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.store(8, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", playerStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(8, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 9 turns a CacheUpdateType into the String that received passes on.
     */
    private static String cacheTypeToString(CacheUpdateType cacheUpdateType) {
        Linkage linkage = Linkage.cache.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.store(9, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", cacheTypeStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(cacheUpdateType);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (CacheUpdateType) returning String.
     */
    private static MethodType cacheTypeStringType() {
        Class<?>[] args = new Class[] {CacheUpdateType.class};
        Class<?> ret = String.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 10 reads the cache type for received.
     */
    private static CacheUpdateType readCacheType(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(10, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetCacheTypeType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(10, null, e);
            }
        }
        try {
            return (CacheUpdateType) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (packet) returning CacheUpdateType, shared by slots 10 and 11.
     */
    private static MethodType packetCacheTypeType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class};
        Class<?> ret = CacheUpdateType.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 11 is used by both getCacheUpdateType and createDocument.
     */
    private static CacheUpdateType fetchCacheUpdateType(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(11, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetCacheTypeType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(11, null, e);
            }
        }
        try {
            return (CacheUpdateType) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 12 adds the last entry in createDocument and returns the Document for chaining.
     */
    private static Document putCacheUpdateType(Document document, String key, Object value) {
        Linkage linkage = Linkage.cache.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.store(12, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(12, null, e);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (Document, String, Object) returning Document, the type that lets createDocument chain its
     * three helpers.
     */
    private static MethodType documentAppendType() {
        Class<?>[] args = new Class[] {Document.class, String.class, Object.class};
        Class<?> ret = Document.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 13 adds the test string entry in the middle of createDocument's chain.
     */
    private static Document putTest(Document document, String key, Object value) {
        Linkage linkage = Linkage.cache.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.store(13, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(13, null, e);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 14 adds the UUID entry to the new Document at the start of the chain.
     */
    private static Document putUniqueId(Document document, String key, Object value) {
        Linkage linkage = Linkage.cache.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.store(14, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(14, null, e);
            }
        }
        try {
            return (Document) ((CallSite) linkage.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 15 reads the UUID value that createDocument stores.
     */
    private static UUID getUniqueIdForDocument(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.store(15, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(15, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 16 reads the test string value that createDocument stores.
     */
    private static String getTestForDocument(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.store(16, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static CacheUpdateType getDefaultCacheType() {
        Linkage linkage = Linkage.cache.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.store(17, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", cacheTypeSupplierType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(17, null, e);
            }
        }
        try {
            return (CacheUpdateType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * No parameters, returning CacheUpdateType.
     */
    private static MethodType cacheTypeSupplierType() {
        Class<?>[] args = new Class[] {};
        Class<?> ret = CacheUpdateType.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 18 stores the UUID read in readFromDocument_3.
     */
    private static void assignUniqueId(TestChannelPacket packet, UUID uniqueId) {
        Linkage linkage = Linkage.cache.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.store(18, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdSetterType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(18, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (packet, UUID) returning void, shared by slots 18 and 26.
     */
    private static MethodType packetUniqueIdSetterType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class, UUID.class};
        Class<?> ret = void.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 19 takes the key before the document, unlike the string readers.
     */
    private static UUID readUniqueId(String key, Document document) {
        Linkage linkage = Linkage.cache.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.store(19, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdFromDocumentType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(19, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(key, document);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (String, Document) returning UUID.
     */
    private static MethodType uniqueIdFromDocumentType() {
        Class<?>[] args = new Class[] {String.class, Document.class};
        Class<?> ret = UUID.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 20 stores the test string read in readFromDocument_3.
     */
    private static void assignTest(TestChannelPacket packet, String test) {
        Linkage linkage = Linkage.cache.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.store(20, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetStringSetterType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(20, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, test);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (packet, String) returning void, shared by slots 20 and 27.
     */
    private static MethodType packetStringSetterType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class, String.class};
        Class<?> ret = void.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * The key is typed as Object, so the linked target must take (Document, Object) exactly.
     */
    private static String readTestString(Document document, Object key) {
        Linkage linkage = Linkage.cache.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.store(21, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", documentStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (Document, Object) returning String, shared by slots 21 and 24.
     */
    private static MethodType documentStringType() {
        Class<?>[] args = new Class[] {Document.class, Object.class};
        Class<?> ret = String.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 22 stores the cache type parsed in readFromDocument_3.
     */
    private static void assignCacheUpdateType(TestChannelPacket packet, CacheUpdateType cacheUpdateType) {
        Linkage linkage = Linkage.cache.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.store(22, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetCacheTypeSetterType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(22, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, cacheUpdateType);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (packet, CacheUpdateType) returning void, shared by slots 22 and 25.
     */
    private static MethodType packetCacheTypeSetterType() {
        Class<?>[] args = new Class[] {TestChannelPacket.class, CacheUpdateType.class};
        Class<?> ret = void.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 23 turns the string read from the document into a CacheUpdateType.
     */
    private static CacheUpdateType parseCacheUpdateType(String name) {
        Linkage linkage = Linkage.cache.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.store(23, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", cacheTypeFromStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(23, null, e);
            }
        }
        try {
            return (CacheUpdateType) ((CallSite) linkage.get()).getTarget().invokeExact(name);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * (String) returning CacheUpdateType.
     */
    private static MethodType cacheTypeFromStringType() {
        Class<?>[] args = new Class[] {String.class};
        Class<?> ret = CacheUpdateType.class;

        return MethodType.methodType(ret, args);
    }

    /**
     * Slot 24 reads the cache type's string form out of the document.
     */
    private static String readCacheTypeString(Document document, Object key) {
        Linkage linkage = Linkage.cache.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.store(24, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", documentStringType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(24, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(document, key);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 25 backs setCacheUpdateType.
     */
    private static void storeCacheUpdateType(TestChannelPacket packet, CacheUpdateType cacheUpdateType) {
        Linkage linkage = Linkage.cache.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.store(25, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetCacheTypeSetterType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(25, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, cacheUpdateType);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 26 backs setUniqueId.
     */
    private static void storeUniqueId(TestChannelPacket packet, UUID uniqueId) {
        Linkage linkage = Linkage.cache.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.store(26, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdSetterType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(26, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 27 backs setTest.
     */
    private static void storeTest(TestChannelPacket packet, String test) {
        Linkage linkage = Linkage.cache.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.store(27, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetStringSetterType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(27, null, e);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(packet, test);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 28 backs getUniqueId.
     */
    private static UUID fetchUniqueId(TestChannelPacket packet) {
        Linkage linkage = Linkage.cache.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.store(28, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(28, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 29 backs readFromDocument.
     */
    private static TestChannelPacket delegateReadFromDocument(TestChannelPacket packet, Document document) {
        Linkage linkage = Linkage.cache.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.store(29, Linkage.linkCallSite(_bootstrapHandle(), MethodHandles.lookup(), "", selfDocumentType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.store(29, null, e);
            }
        }
        try {
            return (TestChannelPacket) ((CallSite) linkage.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    // Per-slot cache of linked call sites or the linkage error that occurred
    private static final class Linkage {
        /**
         * Holds 30 slots, 0 to 29, and each slot belongs to exactly one helper in this class. A
         * slot stays null until that helper first links.
         */
        static final AtomicReferenceArray<Linkage> cache = new AtomicReferenceArray<>(30);
        /**
         * Holds the CallSite or MethodHandle when linking worked, and null when it failed.
         */
        final Object value;
        /**
         * Not null only when linking failed. get throws it on every call.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first Linkage stored in a slot win. Reading the slot back
         * makes threads that raced return the same winner, even if they linked separately.
         */
        static Linkage store(int cell, Object value, LinkageError error) {
            cache.compareAndSet(cell, null, new Linkage(value, error));
            return cache.get(cell);
        }

        /**
         * Throws the stored error instead of returning a value, so a failed link fails the same
         * way each time.
         */
        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks that it returns a
         * CallSite whose target has exactly the requested type.
         */
        static Object linkCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object makeSite = bootstrap.invokeWithArguments(arguments);
                if (!(makeSite instanceof CallSite)) throw new ClassCastException();
                // arguments[2] is the MethodType that the caller asked for. A mismatch would make
                // the later invokeExact fail, so it is rejected here.
                if (!((CallSite) makeSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return makeSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError that the JVM would raise. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError toLinkageError(ReflectiveOperationException cause) {
            // A LinkageError that is already the cause is returned as it is, without wrapping.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // IncompatibleClassChangeError is the default for reflective exceptions other than the
            // three checked below.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());

            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause((cause.getCause() == null) ? cause : cause.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each caller, and the cast is erased, so any
         * throwable, checked or not, leaves unchanged.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            // Never returns normally. The RuntimeException return type only lets callers write
            // "throw", so flow analysis sees the helper end there.
            throw (T) t;
        }
    }
}
