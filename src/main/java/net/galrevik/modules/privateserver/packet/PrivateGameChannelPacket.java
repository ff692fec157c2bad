/*
 * Carries one UUID over a server channel: createDocument writes it into a BSON Document under a
 * single string key, the readFromDocument methods fill a packet back in from a Document, and
 * received passes a UUID read from the packet, with a GameAPI, to a handler once a boolean check
 * passes. Each of those steps goes through a private static helper that links a call site on first
 * use by calling bootstrap, caches the CallSite or its LinkageError in its own slot of
 * Linkage.cells, and then calls invokeExact on the target. The static initializer must fill the
 * ints, encoded and strings tables before any helper runs, because bootstrap reads them to pick
 * the owner class, member and lookup kind for each site.
 */
package net.galrevik.modules.privateserver.packet;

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
import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

/**
 * The public uniqueId field is the only instance state; all behaviour is reached through the
 * static call-site helpers below.
 */
public class PrivateGameChannelPacket extends ChannelPacket {

    /**
     * Public, so other classes can assign it directly and bypass setUniqueId; nothing in this
     * class checks it for null.
     */
    public UUID uniqueId;

    @Override
    public Document createDocument() {
        // Builds a fresh Document with one entry: the key in encoded[1] mapped to the String form
        // (slot 3) of the UUID that slot 4 returns for this packet. The entry is added through
        // slot 2, typed (Document, String, Object) Document, and the Document that call returns is
        // what the caller gets.
        return appendToDocument(new Document(), encoded[1], uuidToString(getUniqueIdForDocument(this)));
    }

    @Override
    public ChannelPacket emptyPacket() {
        // Returns a new instance with uniqueId left null, ready for one of the readFromDocument
        // methods to fill.
        return new PrivateGameChannelPacket();
    }

    @Override
    public void received() {
        // Exits with no handling when the no-argument call site in slot 10 returns false.
        if (!shouldReceive()) return;
        // Arguments are evaluated left to right, so the GameAPI (slot 12) is linked and fetched
        // before the UUID (slot 13) is read from this packet.
        handleReceived(getGameApi(), getUniqueIdForReceive(this));
    }

    public void setUniqueId(UUID uniqueId) {
        // Goes through slot 0, linked with type (PrivateGameChannelPacket, UUID) void.
        callSetUniqueId(this, uniqueId);
    }

    public PrivateGameChannelPacket readFromDocument_3(Document json) {
        // Reads a UUID from json with the key in encoded[0] (slot 9), stores it on this packet
        // through slot 8, and returns this so calls can be chained.
        setUniqueIdFromDocument(this, parseUniqueId(encoded[0], json));
        return this;
    }

    public UUID getUniqueId() {
        // Reads through slot 6; slots 4 and 13 have the same type but keep their own cached call
        // sites.
        return getUniqueIdValue(this);
    }

    @Override
    public DocumentCommon readFromDocument_2(Document json) {
        // Slot 5 returns a PrivateGameChannelPacket, which is widened to DocumentCommon here.
        return readFromDocumentValue(this, json);
    }

    @Override
    public ChannelPacket readFromDocument(Document json) {
        // Same shape as readFromDocument_2 but through slot 7, so the two can bind to different
        // targets.
        return readFromDocumentLinked(this, json);
    }

    private static void initInts() {
        // Thirteen entries; bootstrap reads indices 0 to 5, which hold the values 0 to 5, and
        // desDecryptTruncatedKey reads index 9.
        ints = new int[13];
        PrivateGameChannelPacket.ints[0] = 0;
        PrivateGameChannelPacket.ints[1] = 1;
        PrivateGameChannelPacket.ints[2] = 2;
        PrivateGameChannelPacket.ints[3] = 3;
        PrivateGameChannelPacket.ints[4] = 4;
        PrivateGameChannelPacket.ints[5] = 5;
        // Indices 6, 8 and 9 hold 9, 6 and 8, so an entry's value does not always equal its index.
        PrivateGameChannelPacket.ints[6] = 9;
        PrivateGameChannelPacket.ints[7] = 7;
        PrivateGameChannelPacket.ints[8] = 6;
        PrivateGameChannelPacket.ints[9] = 8;
        PrivateGameChannelPacket.ints[10] = 10;
        PrivateGameChannelPacket.ints[11] = 11;
        PrivateGameChannelPacket.ints[12] = 12;
    }

    private static String cipherDecrypt(String data, final String key) {
        try {
            // The key bytes are the digest of the UTF-8 key, so the key length follows the
            // digest's output length.
            final SecretKeySpec key2 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // "  ".length() is 2, the value of Cipher.DECRYPT_MODE.
            instance.init("  ".length(), key2);
            // Input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure is printed and turned into null, so the caller receives null instead of
            // an exception.
            ex.printStackTrace();
            return null;
        }
    }

    private static String desDecryptTruncatedKey(String data, final String key) {
        try {
            // The digest is cut to ints[9] = 8 bytes, the key length DES takes.
            final SecretKeySpec key2 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PrivateGameChannelPacket.ints[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init("  ".length(), key2);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Same null-on-failure rule as cipherDecrypt.
            return null;
        }
    }

    private static String xorDecode(String decode, String str) {
        // The first argument is Base64-decoded and read as UTF-8 before the XOR; the second is the
        // key, used as raw chars.
        decode = new String(Base64.getDecoder().decode(decode.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = str.toCharArray();
        int length = PrivateGameChannelPacket.ints[0];
        char[] charArray2;
        int length2 = (charArray2 = decode.toCharArray()).length;
        int length3 = PrivateGameChannelPacket.ints[0];
        while (length3 < length2) {
            // The key index wraps with modulo, so a two-char key "ab" applied to five chars uses
            // a, b, a, b, a; both counters start at ints[0] = 0 and rise together.
            sb.append((char)(charArray2[length3] ^ charArray[length % charArray.length]));
            ++length;
            ++length3;
        }
        return String.valueOf(sb);
    }

    private static void initEncoded() {
        // Must run after initInts because desDecryptTruncatedKey reads ints[9]; a decryption that
        // fails leaves a null entry here.
        PrivateGameChannelPacket.encoded = new String[12];
        PrivateGameChannelPacket.encoded[0] = desDecryptTruncatedKey("", "");
        PrivateGameChannelPacket.encoded[1] = desDecryptTruncatedKey("", "");
        PrivateGameChannelPacket.encoded[2] = cipherDecrypt("", "");
        PrivateGameChannelPacket.encoded[3] = cipherDecrypt("", "");
        PrivateGameChannelPacket.encoded[4] = desDecryptTruncatedKey("", "");
        PrivateGameChannelPacket.encoded[5] = xorDecode("", "");
        PrivateGameChannelPacket.encoded[6] = desDecryptTruncatedKey("", "");
        PrivateGameChannelPacket.encoded[7] = xorDecode("", "");
        PrivateGameChannelPacket.encoded[8] = cipherDecrypt("", "");
        PrivateGameChannelPacket.encoded[9] = desDecryptTruncatedKey("", "");
        PrivateGameChannelPacket.encoded[10] = desDecryptTruncatedKey("", "");
        PrivateGameChannelPacket.encoded[11] = cipherDecrypt("", "");
    }

    private static void initStrings() {
        PrivateGameChannelPacket.strings = new String[9];
        // Copies encoded[3] to encoded[11] into strings in a shuffled order, so strings[i] is not
        // encoded[i + 3]; bootstrap indexes strings, so this mapping decides which entry each call
        // site resolves.
        PrivateGameChannelPacket.strings[0] = PrivateGameChannelPacket.encoded[3];
        PrivateGameChannelPacket.strings[5] = PrivateGameChannelPacket.encoded[4];
        PrivateGameChannelPacket.strings[1] = PrivateGameChannelPacket.encoded[5];
        PrivateGameChannelPacket.strings[7] = PrivateGameChannelPacket.encoded[6];
        PrivateGameChannelPacket.strings[2] = PrivateGameChannelPacket.encoded[7];
        PrivateGameChannelPacket.strings[8] = PrivateGameChannelPacket.encoded[8];
        PrivateGameChannelPacket.strings[3] = PrivateGameChannelPacket.encoded[9];
        PrivateGameChannelPacket.strings[4] = PrivateGameChannelPacket.encoded[10];
        PrivateGameChannelPacket.strings[6] = PrivateGameChannelPacket.encoded[11];
        // Holds the field types for bootstrap's getter and setter cases; UUID at index 0 is the
        // only entry.
        PrivateGameChannelPacket.classes = new Class[1];
        PrivateGameChannelPacket.classes[0] = UUID.class;
    }

    static {
        // Order matters: initInts before initEncoded because decryption reads ints[9], and
        // initEncoded before initStrings because strings copies encoded.
        initInts();
        initEncoded();
        initStrings();
    }

    // Resolves a call site from an encoded "owner, name, descriptor or type index, kind" entry.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType mt) throws IllegalAccessException, NoSuchMethodException {
        try {
            // s, parsed as a decimal int, selects the strings entry, which is split on the
            // separator held in encoded[2]; a non-numeric s throws NumberFormatException and ends
            // in the null return below.
            final String[] split = PrivateGameChannelPacket.strings[Integer.parseInt(s)].split(PrivateGameChannelPacket.encoded[PrivateGameChannelPacket.ints[2]]);
            // The owner class must load and the member must be reachable from lookup, or the catch
            // returns null.
            final Class forName = Class.forName(split[PrivateGameChannelPacket.ints[0]]);
            final String s2 = split[PrivateGameChannelPacket.ints[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind part matters, not its characters: 0 or 1 finds a static
            // method, 2 a virtual method, 3 an instance getter, 4 a static getter, 5 an instance
            // setter, and 6 or more a static setter.
            final int length = split[PrivateGameChannelPacket.ints[3]].length();
            if (length <= PrivateGameChannelPacket.ints[2]) {
                // For methods, part 2 is a JVM descriptor such as (Ljava/util/UUID;)V, resolved
                // with this class's loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[PrivateGameChannelPacket.ints[2]], PrivateGameChannelPacket.class.getClassLoader());
                if (length == PrivateGameChannelPacket.ints[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, part 2 is a decimal index into classes, so "0" gives UUID.class; an
                // index outside classes throws and ends in null.
                final Class clazz = PrivateGameChannelPacket.classes[Integer.parseInt(split[PrivateGameChannelPacket.ints[2]])];
                if (length == PrivateGameChannelPacket.ints[3]) {
                    methodHandle = lookup.findGetter(forName, s2, (Class<?>)clazz);
                }
                else if (length == PrivateGameChannelPacket.ints[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, (Class<?>)clazz);
                }
                else if (length == PrivateGameChannelPacket.ints[5]) {
                    methodHandle = lookup.findSetter(forName, s2, (Class<?>)clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, (Class<?>)clazz);
                }
            }
            // ConstantCallSite fixes the target, so every later invokeExact through the cached
            // site uses the handle resolved here.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A null return makes Linkage.link throw ClassCastException, which it wraps in a
            // BootstrapMethodError.
            return null;
        }
    }

    /**
     * Pattern shared by every helper below: read the slot, link on a miss, cache the site or the
     * LinkageError through keep, then invoke. Two threads may both link on a miss; keep stores
     * only the first result, and both then use that one.
     */
    private static void callSetUniqueId(PrivateGameChannelPacket packet, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // link checks that the site's type equals setterType(), the exact type the
                // invokeExact below uses.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError error) {
                // Caching the error makes later calls rethrow the same LinkageError from get()
                // instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable thrown) {
            // Whatever the target throws, checked exceptions included, reaches the caller
            // unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap handle once into slot 1; every other slot's link step calls it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PrivateGameChannelPacket.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into a matching LinkageError, such as
                // NoSuchMethodError for NoSuchMethodException, so get() can rethrow it without a
                // checked exception.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if resolution failed; each caller's catch of LinkageError then
        // caches that error in its own slot too.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's (Lookup, String, MethodType) CallSite signature, or findStatic
        // fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType setterType() {
        // Shared by slots 0 and 8.
        Class<?>[] parameters = {PrivateGameChannelPacket.class, UUID.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static Document appendToDocument(Document document, String key, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // Both casts and the argument types must match appendType() exactly, because
            // invokeExact compares the call's static types with the target's type.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(document, key, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    /**
     * Slot 3, type (UUID) String.
     */
    private static String uuidToString(UUID uuid) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", uuidToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(uuid);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType uuidToStringType() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 4, read when building the Document.
     */
    private static UUID getUniqueIdForDocument(PrivateGameChannelPacket packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 4, 6 and 13.
     */
    private static MethodType uniqueIdGetterType() {
        Class<?>[] parameters = {PrivateGameChannelPacket.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Slot 5, backing readFromDocument_2.
     */
    private static PrivateGameChannelPacket readFromDocumentValue(PrivateGameChannelPacket packet, Document document) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PrivateGameChannelPacket) ((CallSite) linked.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 5 and 7.
     */
    private static MethodType readFromDocumentType() {
        Class<?>[] parameters = {PrivateGameChannelPacket.class, Document.class};
        return MethodType.methodType(PrivateGameChannelPacket.class, parameters);
    }

    private static UUID getUniqueIdValue(PrivateGameChannelPacket packet) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7, backing readFromDocument.
     */
    private static PrivateGameChannelPacket readFromDocumentLinked(PrivateGameChannelPacket packet, Document document) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PrivateGameChannelPacket) ((CallSite) linked.get()).getTarget().invokeExact(packet, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8, the setter used by readFromDocument_3; slot 0 has the same type but caches its own
     * site.
     */
    private static void setUniqueIdFromDocument(PrivateGameChannelPacket packet, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9 takes the key first and the Document second.
     */
    private static UUID parseUniqueId(String key, Document document) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", parseUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(key, document);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType parseUniqueIdType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Slot 10 takes no arguments, so its result cannot depend on the packet.
     */
    private static boolean shouldReceive() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", shouldReceiveType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            // The (boolean) cast makes the call's return type primitive boolean, matching
            // shouldReceiveType(); a cast to Boolean would fail invokeExact.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType shouldReceiveType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Slot 11, typed (GameAPI, UUID) void.
     */
    private static void handleReceived(GameAPI gameApi, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleReceivedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(gameApi, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleReceivedType() {
        Class<?>[] parameters = {GameAPI.class, UUID.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 12, a no-argument call that returns the GameAPI.
     */
    private static GameAPI getGameApi() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType gameApiType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(GameAPI.class, parameters);
    }

    /**
     * Slot 13, the UUID read during received.
     */
    private static UUID getUniqueIdForReceive(PrivateGameChannelPacket packet) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Static initializers run in textual order, so these declarations carry no initializer; one
     * here would run after the static block and overwrite its values.
     */
    private static int[] ints;
    private static String[] strings;
    private static Class[] classes;
    private static String[] encoded;

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * A CallSite, or the bootstrap MethodHandle for slot 1; null when error is set.
         */
        final Object value;
        final LinkageError error;
        
        static {
            // Fourteen slots cover indices 0 to 13; a new helper needs a new index and a larger
            // array.
            cells = new AtomicReferenceArray<Linkage>(14);
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet succeeds only on an empty slot, so a losing thread's entry is dropped
            // and the stored winner, read back next, is returned.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Linkage(final Object o, final LinkageError linkageError) {
            this.value = o;
            this.error = linkageError;
        }
        
        /**
         * Rethrowing the stored error on each call makes a failed link permanent for that slot.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            else {
                return this.value;
            }
        }
        
        /**
         * original is (Lookup, name, MethodType); index 2 is the type the returned site must have.
         */
        static Object link(final MethodHandle methodHandle, final Object... original) {
            try {
                // invokeWithArguments adapts the call, so checked exceptions from bootstrap arrive
                // here as Throwables.
                final Object obj = methodHandle.invokeWithArguments(original);
                if (!(obj instanceof CallSite)) {
                    throw new ClassCastException();
                }
                else if (!((CallSite)obj).getTarget().type().equals(original[2])) {
                    // A site whose type differs from the requested one would make the caller's
                    // invokeExact fail, so it is rejected while linking.
                    throw new WrongMethodTypeException();
                }
                return obj;
            }
            catch (Error error) {
                // Errors, LinkageErrors included, pass through unwrapped.
                throw error;
            }
            catch (Throwable cause) {
                // Any other throwable becomes a BootstrapMethodError, a LinkageError, which is
                // what the helpers catch and cache.
                final BootstrapMethodError bootstrapMethodError = new BootstrapMethodError(cause);
                throw bootstrapMethodError;
            }
        }
        
        /**
         * Needs at least two parameters with Lookup first, then returns the bootstrap's result
         * converted to the class in original[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... original) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    final BootstrapMethodError bootstrapMethodError = new BootstrapMethodError();
                    throw bootstrapMethodError;
                }
                else {
                    // identity(type).invoke converts the Object result to that class, throwing
                    // ClassCastException, wrapped below, on a mismatch.
                    return MethodHandles.identity((Class<?>)original[2]).invoke(methodHandle.invokeWithArguments(original));
                }
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as it is rather than wrapped.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the checks below replace it for the three
            // more specific exception types.
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Keeps the underlying cause when there is one, otherwise the reflective exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // Declared to return RuntimeException only so callers can write throw Linkage.pass(t);
            // it never returns normally.
            throw (T) t;
        }
    }
}
