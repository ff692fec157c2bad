/*
 * Serializes one player UUID into a BSON Document, reads it back, and on receipt looks up that
 * player and runs a chain of checks before handing a punishment record to a handler. Every outside
 * call, including each read or write of the packet's id, goes through a private static wrapper
 * that links a CallSite on first use and caches it, or the error from linking it, in a shared
 * Linkage cell. The static initializer must build intConstants first, then stringConstants,
 * bootstrapSpecs and classConstants, because each later table is sized, indexed or filled through
 * the earlier ones. bootstrap turns one bootstrapSpecs entry into a method or field handle. Cells
 * are shared by all instances and threads, and the first result stored in a cell is the one every
 * later call uses.
 */
package net.galrevik.serverapi.channel.packets.impl.redis;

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
import net.galrevik.modules.punishment.model.RedisPunishmentPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

/**
 * Each instance carries one UUID: emptyPacket supplies a blank instance, and the document methods
 * fill or serialize it.
 */
public class RedisPunishmentPlayerChannelPacket extends RedisChannelPacket {

    /**
     * No line in this class reads or writes this field directly; getUniqueId, setUniqueId and the
     * document methods go through linked call sites.
     */
    public UUID uniqueId;

    @Override
    public ChannelPacket emptyPacket() {
        // The new instance has a null uniqueId until a document read or setUniqueId assigns one.
        return new RedisPunishmentPlayerChannelPacket();
    }

    @Override
    public Document createDocument() {
        // Calls run inside out: uniqueIdOfPacket reads this packet's id, uuidToString turns it
        // into a string, and appendToDocument stores it in a fresh Document under the key held in
        // stringConstants[intConstants[1]].
        return appendToDocument(new Document(), stringConstants[intConstants[1]], uuidToString(uniqueIdOfPacket(this)));
    }

    @Override
    public DocumentCommon readFromDocument_2(Document document) {
        // Links through cell 4; it shares its call type with readFromDocument but has its own
        // cell, so the two are resolved and cached separately.
        return readPacket(this, document);
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        // Links through cell 7 and returns whatever the linked target returns for this packet and
        // document.
        return readPacketFromDocument(this, document);
    }

    @Override
    public void received() {
        // The core comes from getCore and the id from receivedUniqueId, and the player is looked
        // up with both before any check runs.
        APIPlayer player = getPlayer(getCore(), receivedUniqueId(this));
        if(isPunishable(player)) {
            RedisPunishmentPlayer punishmentPlayer = getRedisPunishmentPlayer(player);
            toDocument(punishmentPlayer);
        }

        if(isExempt(player)) return;
        // The two Environment values are compared with !=, that is by reference, so only the very
        // same object counts as a match; any other value ends processing here.
        if(getEnvironment(getCoreInstance()) != getCurrentEnvironment()) return;
        // A second record lookup through a different cell from the one above; its result goes
        // straight to handlePunishment.
        RedisPunishmentPlayer punishmentPlayer = getPunishmentPlayer(player);
        handlePunishment(punishmentPlayer);
    }

    public UUID getUniqueId() {
        // Reads through cell 5, separate from the cells createDocument and received use for the
        // same call type.
        return loadUniqueId(this);
    }

    public void setUniqueId(UUID uniqueId) {
        // Resolves to the static two-argument overload below, not to itself, since the arity
        // differs; that overload links through cell 6.
        setUniqueId(this, uniqueId);
    }

    public RedisPunishmentPlayerChannelPacket readFromDocument_3(Document document) {
        // Reads the UUID stored under the key in stringConstants[intConstants[0]], which is a
        // different slot from the one createDocument writes to, then assigns it through cell 20.
        assignUniqueId(this, uuidFromDocument(stringConstants[intConstants[0]], document));
        // Returns this so a caller can chain the read with further calls on the same packet.
        return this;
    }

    /**
     * Spec strings consumed by bootstrap, indexed by the number passed as a call site's name.
     */
    private static String[] bootstrapSpecs;
    /**
     * Small integers used as indices and sizes by every other table and method in this class.
     */
    private static int[] intConstants;
    /**
     * Field types that bootstrap picks by parsing a number from a spec.
     */
    private static Class[] classConstants;
    /**
     * Decoded strings: spec entries, the spec separator and document keys.
     */
    private static String[] stringConstants;
    static {
        // Must run first, since every other initializer reads intConstants for its sizes and
        // indices.
        initIntConstants();
        // Must precede initBootstrapSpecs, which copies its entries out of stringConstants.
        initStringConstants();
        initBootstrapSpecs();
        initClassConstants();
    }
    /**
     * Eighteen slots; entries 1, 2 and 3 come from string lengths and so equal 1, 2 and 3, and the
     * rest come from constant arithmetic.
     */
    private static void initIntConstants() {
        intConstants = new int[18];
        RedisPunishmentPlayerChannelPacket.intConstants[0] = (0xf ^ 0x6f) & ~(0x5f ^ 0x3f);
        RedisPunishmentPlayerChannelPacket.intConstants[1] = " ".length();
        RedisPunishmentPlayerChannelPacket.intConstants[2] = "  ".length();
        RedisPunishmentPlayerChannelPacket.intConstants[3] = "   ".length();
        // Java binds + and - tighter than ^, so this value is the XOR of two whole sums, not of
        // single terms.
        RedisPunishmentPlayerChannelPacket.intConstants[4] = 6 + 182 - 28 + 23 ^ 21 + 75 - 55 + 138;
        RedisPunishmentPlayerChannelPacket.intConstants[5] = 0xba ^ 0xbf;
        RedisPunishmentPlayerChannelPacket.intConstants[6] = 0xad ^ 0xa3;
        RedisPunishmentPlayerChannelPacket.intConstants[7] = 0x43 ^ 0x44;
        RedisPunishmentPlayerChannelPacket.intConstants[8] = 0x34 ^ 0x6c ^ (0x9b ^ 0xc5);
        RedisPunishmentPlayerChannelPacket.intConstants[9] = 0xcf ^ 0xc3;
        RedisPunishmentPlayerChannelPacket.intConstants[10] = 0x99 ^ 0x91;
        RedisPunishmentPlayerChannelPacket.intConstants[11] = 0x88 ^ 0x81;
        RedisPunishmentPlayerChannelPacket.intConstants[12] = 0x9a ^ 0x90;
        // Same precedence as above: each side of ^ is summed first and then the two sums are
        // combined.
        RedisPunishmentPlayerChannelPacket.intConstants[13] = 45 + 143 - 62 + 46 ^ 153 + 48 - 147 + 113;
        RedisPunishmentPlayerChannelPacket.intConstants[14] = 0x52 ^ 0x5f;
        RedisPunishmentPlayerChannelPacket.intConstants[15] = 0xaf ^ 0xa0;
        RedisPunishmentPlayerChannelPacket.intConstants[16] = 0x39 ^ 0x29;
        RedisPunishmentPlayerChannelPacket.intConstants[17] = 0x3e ^ 0x5b ^ (0x6a ^ 0x1e);
    }
    private static void initBootstrapSpecs() {
        // Sized by intConstants[6]; every slot is then filled from a stringConstants entry, so any
        // reordering of the initializers leaves these slots null.
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs = new String[RedisPunishmentPlayerChannelPacket.intConstants[6]];
        // Slots here and below are filled out of order; the pairing of spec slot to string slot is
        // fixed and must stay in step with the call site numbers that bootstrap receives.
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[2]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[3]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[5]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[4]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[1]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[5]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[7]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[8]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[8]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[7]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[9]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[10]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[11]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[11]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[10]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[12]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[12]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[13]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[14]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[9]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[0]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[14]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[4]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[6]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[3]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[15]];
        RedisPunishmentPlayerChannelPacket.bootstrapSpecs[RedisPunishmentPlayerChannelPacket.intConstants[13]] = RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[16]];
    }
    private static void initClassConstants() {
        // Two slots, since intConstants[2] is 2; bootstrap indexes this array with a number parsed
        // from a spec's third element.
        RedisPunishmentPlayerChannelPacket.classConstants = new Class[RedisPunishmentPlayerChannelPacket.intConstants[2]];
        RedisPunishmentPlayerChannelPacket.classConstants[RedisPunishmentPlayerChannelPacket.intConstants[0]] = UUID.class;
        RedisPunishmentPlayerChannelPacket.classConstants[RedisPunishmentPlayerChannelPacket.intConstants[1]] = Environment.class;
    }
    // Resolves a call site from its spec: owner class, member name, then a descriptor or a field type index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as an index into bootstrapSpecs, and that entry is split
            // on the separator held in stringConstants[intConstants[2]].
            final String[] split = RedisPunishmentPlayerChannelPacket.bootstrapSpecs[Integer.parseInt(s)].split(RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[2]]);
            final Class<?> forName = Class.forName(split[RedisPunishmentPlayerChannelPacket.intConstants[0]]);
            final String s2 = split[RedisPunishmentPlayerChannelPacket.intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth element, not its text, picks the kind of handle to build.
            final int length = split[RedisPunishmentPlayerChannelPacket.intConstants[3]].length();
            // A length of at most 2 means a method, so the third element is parsed as a method
            // descriptor with this class's loader.
            if (length <= RedisPunishmentPlayerChannelPacket.intConstants[2]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[RedisPunishmentPlayerChannelPacket.intConstants[2]], RedisPunishmentPlayerChannelPacket.class.getClassLoader());
                // Exactly 2 gives an instance method, whose handle takes the receiver as its first
                // argument; a shorter length gives a static method.
                if (length == RedisPunishmentPlayerChannelPacket.intConstants[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // Any longer length means a field, and the third element is a number that picks
                // the field type from classConstants.
                final Class<?> clazz = RedisPunishmentPlayerChannelPacket.classConstants[Integer.parseInt(split[RedisPunishmentPlayerChannelPacket.intConstants[2]])];
                // Length 3 gives an instance getter; the next two lengths, intConstants[4] and
                // intConstants[5], give a static getter and an instance setter, and any other
                // length gives a static setter.
                if (length == RedisPunishmentPlayerChannelPacket.intConstants[3]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == RedisPunishmentPlayerChannelPacket.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == RedisPunishmentPlayerChannelPacket.intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // A ConstantCallSite never changes its target, so each call site this returns keeps
            // its first resolution.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure, including a bad index, an unknown class or a missing member, is printed
            // and turned into a null return; Linkage.site then rejects that null as a
            // ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }
    private static String decodeXor(String s, final String s2) {
        // The input is Base64 text; it is decoded to UTF-8 before the XOR step.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // n and i both advance once per character, so the key position is n modulo the key length,
        // repeating the key as often as needed; with key "ab" and n starting at 0, characters 0, 1
        // and 2 are XORed with 'a', 'b' and 'a'.
        int n = RedisPunishmentPlayerChannelPacket.intConstants[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = RedisPunishmentPlayerChannelPacket.intConstants[0];
        while (i < length) {
            final char c = charArray2[i];
            // XOR of two chars widens to int, so the cast brings the result back to a single char.
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }
    private static String decryptDesDigest(final String s, final String s2) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("");
            // The key is a digest of the second argument truncated or zero-padded to
            // intConstants[10] bytes by Arrays.copyOf and used as a DES key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(instance.digest(s2.getBytes(StandardCharsets.UTF_8)), RedisPunishmentPlayerChannelPacket.intConstants[10]), "DES");
            final Cipher instance2 = Cipher.getInstance("DES");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            instance2.init(RedisPunishmentPlayerChannelPacket.intConstants[2], secretKeySpec);
            // The first argument is Base64 ciphertext; the decrypted bytes are read as UTF-8.
            return new String(instance2.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure here is printed and yields null, so the slot that receives this result
            // holds null.
            ex.printStackTrace();
            return null;
        }
    }
    private static String decryptCipher(final String s, final String s2) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("");
            // Unlike decryptDesDigest, the full digest becomes the key, with no truncation step.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(instance.digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance2 = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE, as in decryptDesDigest.
            instance2.init(RedisPunishmentPlayerChannelPacket.intConstants[2], secretKeySpec);
            return new String(instance2.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Failures yield null, the same as in decryptDesDigest.
            ex.printStackTrace();
            return null;
        }
    }
    private static void initStringConstants() {
        // Sized by intConstants[17]; each of the slots intConstants[0] through intConstants[16] is
        // filled once, by one of the three decoders.
        RedisPunishmentPlayerChannelPacket.stringConstants = new String[RedisPunishmentPlayerChannelPacket.intConstants[17]];
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[0]] = decryptCipher("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[1]] = decodeXor("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[2]] = decodeXor("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[3]] = decryptCipher("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[4]] = decryptCipher("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[5]] = decryptCipher("", "");
        // Slots are filled out of index order; each slot must keep its decoder, because
        // bootstrapSpecs and the document methods read fixed slots.
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[8]] = decryptDesDigest("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[7]] = decodeXor("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[10]] = decodeXor("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[11]] = decryptCipher("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[12]] = decryptDesDigest("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[13]] = decryptDesDigest("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[9]] = decryptCipher("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[14]] = decodeXor("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[6]] = decodeXor("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[15]] = decryptDesDigest("", "");
        RedisPunishmentPlayerChannelPacket.stringConstants[RedisPunishmentPlayerChannelPacket.intConstants[16]] = decodeXor("", "");
    }

    private static Document appendToDocument(final Document p0, final String p1, final Object p2) {
        // Cell 0 holds this wrapper's linkage; a null cell means no thread has linked it yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Builds the call site by running the bootstrap handle with a fresh lookup, a name
                // and the expected type; site rejects any result whose target type differs from
                // that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", documentAppendType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached, so every later call rethrows the same error instead
                // of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match the target exactly, which is why the
            // arguments keep their declared types and the result is cast straight to Document;
            // get() rethrows a cached error before any invoke happens.
            return (Document) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            // Exceptions from the target pass through unchanged and unwrapped, checked or not.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle that every other wrapper uses to build its call site.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method of this class whose type matches bootstrapMethodType,
                // the same shape that bootstrap declares.
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(RedisPunishmentPlayerChannelPacket.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so that
                // they can be cached and rethrown like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed; otherwise returns the stored handle.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        // The three bootstrap arguments: a lookup, a name that bootstrap parses as a spec index,
        // and the expected call type.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType documentAppendType() {
        // Call type for appendToDocument: document, key and value in, document out.
        Class<?>[] parameters = {Document.class, String.class, Object.class};
        return MethodType.methodType(Document.class, parameters);
    }

    private static String uuidToString(final UUID p0) {
        // Cell 2; same link, cache and invoke steps as appendToDocument.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType uuidToStringType() {
        // A single UUID in, a String out.
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static UUID uniqueIdOfPacket(final RedisPunishmentPlayerChannelPacket p0) {
        // Cell 3; it shares its call type with loadUniqueId and receivedUniqueId, yet each of the
        // three links in its own cell.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType packetUniqueIdType() {
        // Takes the packet as the only argument and returns a UUID, the shape of an instance
        // getter or instance method on the packet.
        Class<?>[] parameters = {RedisPunishmentPlayerChannelPacket.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static RedisPunishmentPlayerChannelPacket readPacket(final RedisPunishmentPlayerChannelPacket p0, final Document p1) {
        // Cell 4, used by readFromDocument_2.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (RedisPunishmentPlayerChannelPacket) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType packetFromDocumentType() {
        // Packet and document in, packet out; shared by readPacket and readPacketFromDocument.
        Class<?>[] parameters = {RedisPunishmentPlayerChannelPacket.class, Document.class};
        return MethodType.methodType(RedisPunishmentPlayerChannelPacket.class, parameters);
    }

    private static UUID loadUniqueId(final RedisPunishmentPlayerChannelPacket p0) {
        // Cell 5, used by getUniqueId.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setUniqueId(final RedisPunishmentPlayerChannelPacket p0, final UUID p1) {
        // Cell 6, used by setUniqueId.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUuidSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType packetUuidSetterType() {
        // Packet and UUID in, void out; shared by setUniqueId and assignUniqueId.
        Class<?>[] parameters = {RedisPunishmentPlayerChannelPacket.class, UUID.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static RedisPunishmentPlayerChannelPacket readPacketFromDocument(final RedisPunishmentPlayerChannelPacket p0, final Document p1) {
        // Cell 7, used by readFromDocument.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (RedisPunishmentPlayerChannelPacket) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static APIPlayer getPlayer(final CloudBasedCore p0, final UUID p1) {
        // Cell 8; looks up an APIPlayer from a core and an id.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerLookupType() {
        Class<?>[] parameters = {CloudBasedCore.class, UUID.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore getCore() {
        // Cell 9; a call with no arguments that returns the core received() passes to getPlayer.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreGetterType() {
        // No arguments and a CloudBasedCore result, the shape of a static getter or static method;
        // shared with getCoreInstance.
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static UUID receivedUniqueId(final RedisPunishmentPlayerChannelPacket p0) {
        // Cell 10, used by received() to read this packet's id.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUniqueIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isPunishable(final APIPlayer p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerBooleanType() {
        // Player in, boolean out; shared by isPunishable and isExempt.
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static DocumentCommon toDocument(final RedisPunishmentPlayer p0) {
        // Cell 12; its DocumentCommon result is dropped by received().
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", punishmentDocumentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (DocumentCommon) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType punishmentDocumentType() {
        Class<?>[] parameters = {RedisPunishmentPlayer.class};
        return MethodType.methodType(DocumentCommon.class, parameters);
    }

    private static RedisPunishmentPlayer getRedisPunishmentPlayer(final APIPlayer p0) {
        // Cell 13, used inside the first check of received().
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerPunishmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (RedisPunishmentPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerPunishmentType() {
        Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(RedisPunishmentPlayer.class, parameters);
    }

    private static boolean isExempt(final APIPlayer p0) {
        // Cell 14; a true result ends received() before the environment comparison.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerBooleanType()), null);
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

    private static Environment getEnvironment(final CloudBasedCore p0) {
        // Cell 15; reads the Environment of the core that getCoreInstance returns.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreEnvironmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreEnvironmentType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(Environment.class, parameters);
    }

    private static CloudBasedCore getCoreInstance() {
        // Cell 16, separate from getCore's cell 9 though the call type is the same.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Environment getCurrentEnvironment() {
        // Cell 17; supplies the Environment that received() compares against by reference.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", environmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Environment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType environmentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Environment.class, parameters);
    }

    private static void handlePunishment(final RedisPunishmentPlayer p0) {
        // Cell 18; the last step of received(), reached only when neither early return applies.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", punishmentVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType punishmentVoidType() {
        Class<?>[] parameters = {RedisPunishmentPlayer.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static RedisPunishmentPlayer getPunishmentPlayer(final APIPlayer p0) {
        // Cell 19, a separate link from getRedisPunishmentPlayer's cell 13 for the same call type.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerPunishmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (RedisPunishmentPlayer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void assignUniqueId(final RedisPunishmentPlayerChannelPacket p0, final UUID p1) {
        // Cell 20, used by readFromDocument_3.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetUuidSetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static UUID uuidFromDocument(final String p0, final Document p1) {
        // Cell 21, the last of the 22 cells; reads a UUID from a document under the given key.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType stringDocumentUuidType() {
        Class<?>[] parameters = {String.class, Document.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    // Caches each resolved call site, or the error from resolving it, in its own cell.
    private static final class Linkage
    {
        /**
         * One cell per call site, indices 0 through 21; each slot starts null and is written at
         * most once, by compareAndSet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * The linked object, a CallSite or a MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * The cached linkage failure; when it is set, get() throws it on every call.
         */
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int ordinal, final Object value, final LinkageError expected) {
            // compareAndSet writes only into an empty slot, so when threads race the first entry
            // stays and the others' results are dropped.
            Linkage.cells.compareAndSet(ordinal, null, new Linkage(value, expected));
            // Rereads the slot so every caller uses the stored entry, even one that lost the race.
            return Linkage.cells.get(ordinal);
        }
        
        Object get() {
            if (this.error != null) {
                // Rethrowing the stored error makes a failed link fail the same way on every call.
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // array holds the lookup, the name and the expected MethodType, in that order.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the expected MethodType, so a site whose target has any other type
                // is rejected here instead of failing later in invokeExact.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors, including the ClassCastException's wrapper below and other
                // LinkageErrors, pass through so callers can cache them.
                throw error;
            }
            catch (Throwable cause) {
                // Any other throwable, such as the ClassCastException for a null site, becomes a
                // BootstrapMethodError, which is a LinkageError the wrappers catch and cache.
                throw new BootstrapMethodError(cause);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Requires a handle with at least two parameters whose first is a Lookup; anything
                // else fails at once.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Runs the handle, then passes its result through an identity handle of the class
                // in array[2], which casts the value to that class.
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // Starts from IncompatibleClassChangeError, and the checks below replace it with the
            // matching error for access, missing-method or missing-field failures.
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original exception's own cause when it has one, else the exception
            // itself.
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast is unchecked and erased, so the throwable leaves as is; the
            // RuntimeException return type lets callers write throw Linkage.pass(...) even though
            // the method never returns.
            throw (T) t;
        }
        
        static {
            // Twenty-two slots, matching cell indices 0 through 21 used by the wrappers.
            cells = new AtomicReferenceArray<Linkage>(22);
        }
    }
}
