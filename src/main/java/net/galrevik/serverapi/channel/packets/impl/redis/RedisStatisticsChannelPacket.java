/*
 * A channel packet that carries one UUID: it writes the UUID into a BSON Document, reads it back,
 * and on receipt finds an APIPlayer for it and acts on that player's RedisStatistics. Nearly every
 * member access goes through private static callSiteN helpers. Each helper links a method handle
 * once through bootstrap, which decodes an entry of memberRefs into an owner class, a member name
 * and a descriptor or field type, then caches the result or the linking error in a Linkage cell.
 * The static block must run its three initialisers in order, because decryptedStrings and
 * memberRefs are indexed through intConstants and memberRefs copies from decryptedStrings. Strings
 * are restored from Base64 by block ciphers or by a cyclic XOR.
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
import net.galrevik.gameapi.statistics.RedisStatistics;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

/**
 * Extends RedisChannelPacket and overrides its methods to supply a fresh instance, the receive
 * action, and conversion to and from a Document; the only packet state is uniqueId.
 */
public class RedisStatisticsChannelPacket extends RedisChannelPacket {

    /**
     * Index table built by initIntConstants; the indexes used to fill decryptedStrings, memberRefs
     * and classConstants come from it, so it must be filled before any other static data.
     */
    private static int[] intConstants;
    /**
     * Strings restored at class load. Slots intConstants[0] and [1] hold the Document keys used
     * when reading and writing uniqueId, and slot intConstants[2] holds the separator that
     * bootstrap splits member references on. A slot whose decryption fails stays null.
     */
    private static String[] decryptedStrings;
    /**
     * The only per-instance state: it is written to and read from a Document and used on receipt
     * to find the player. Because it is public, it can also be set directly, without setUniqueId.
     */
    public UUID uniqueId;
    /**
     * Field types for getter and setter handles, picked in bootstrap by an index parsed from a
     * member reference.
     */
    private static Class[] classConstants;
    /**
     * Encoded member references, indexed by the number bootstrap parses from the call-site name.
     * Each entry joins the owner class, member name, descriptor or type index, and kind marker
     * with the separator string.
     */
    private static String[] memberRefs;

    static {
        // Order matters: initDecryptedStrings sizes and indexes its array through intConstants,
        // and initMemberRefs copies entries out of decryptedStrings.
        initIntConstants();
        initDecryptedStrings();
        initMemberRefs();
    }

    @Override
    public ChannelPacket emptyPacket() {
        // Returns a new instance whose uniqueId is still null, ready to be filled from a Document.
        return new RedisStatisticsChannelPacket();
    }

    @Override
    public void received() {
        // Finds the player in three steps: callSite3 reads this packet's UUID, callSite2 supplies
        // a CloudBasedCore, and callSite1 maps the core and UUID to the APIPlayer.
        final APIPlayer apiPlayer = callSite1(callSite2(), callSite3(this));
        // The player's RedisStatistics goes to callSite5 only when this boolean check on the
        // player holds. The DocumentCommon that callSite5 returns is dropped, so the call is made
        // only for its effect.
        if (callSite4(apiPlayer)) {
            callSite5(callSite6(apiPlayer));
        }
        // A separate second step. It runs when the other boolean check on the player is false and
        // the core's Environment is the same reference as the one from callSite10; == compares
        // identity, not equals. Both blocks can run for one packet, first then second.
        if (!callSite7(apiPlayer) && callSite8(callSite9()) == callSite10()) {
            callSite11(callSite12(apiPlayer));
        }
    }

    public UUID getUniqueId() {
        // Delegates to the handle cached in cell 14, which takes the packet and returns a UUID.
        return callSite13(this);
    }

    public void setUniqueId(final UUID uniqueId) {
        // Delegates to the handle cached in cell 21, which takes the packet and a UUID and returns
        // nothing.
        callSite20(this, uniqueId);
    }

    public RedisStatisticsChannelPacket readFromDocument_3(final Document document) {
        // callSite15 reads a UUID from the Document under key decryptedStrings[intConstants[0]],
        // and callSite14 stores it with this packet. Returning this lets callers chain.
        callSite14(this, callSite15(decryptedStrings[RedisStatisticsChannelPacket.intConstants[0]], document));
        return this;
    }

    @Override
    public Document createDocument() {
        final Document document = new Document();
        // Builds a new Document with one entry: key decryptedStrings[intConstants[1]] mapped to
        // the String that callSite17 derives from the UUID callSite18 reads from this packet. The
        // result is whatever Document callSite16 returns.
        return callSite16(document, decryptedStrings[RedisStatisticsChannelPacket.intConstants[1]], callSite17(callSite18(this)));
    }

    @Override
    public ChannelPacket readFromDocument(final Document document) {
        // Delegates to callSite19 with this packet and the Document. The return is typed as
        // RedisStatisticsChannelPacket because Linkage.makeSite checked that the handle type
        // matches.
        return callSite19(this, document);
    }

    @Override
    public DocumentCommon readFromDocument_2(final Document document) {
        // Same shape as readFromDocument, but linked through cell 0 by callSite0. Returning the
        // packet as DocumentCommon compiles only because RedisStatisticsChannelPacket is a
        // DocumentCommon.
        return callSite0(this, document);
    }

    private static void initIntConstants() {
        // Fills 18 slots. The space strings give slot 1 the value 1, slot 2 the value 2 and slot 3
        // the value 3; the other slots come from constant integer expressions fixed at compile
        // time.
        RedisStatisticsChannelPacket.intConstants = new int[18];
        RedisStatisticsChannelPacket.intConstants[0] = (0x3b ^ 9) & ~(0x88 ^ 0xba);
        RedisStatisticsChannelPacket.intConstants[1] = " ".length();
        RedisStatisticsChannelPacket.intConstants[2] = "  ".length();
        RedisStatisticsChannelPacket.intConstants[3] = "   ".length();
        RedisStatisticsChannelPacket.intConstants[4] = 0x98 ^ 0x88 ^ (0x4b ^ 0x5f);
        RedisStatisticsChannelPacket.intConstants[5] = 0x87 ^ 0x82;
        RedisStatisticsChannelPacket.intConstants[6] = 0x5f ^ 0x51;
        RedisStatisticsChannelPacket.intConstants[7] = 0x45 ^ 0x67 ^ (0x7b ^ 0x52);
        RedisStatisticsChannelPacket.intConstants[8] = 119 + 29 - 28 + 83 ^ 91 + 47 - 80 + 137;
        RedisStatisticsChannelPacket.intConstants[9] = 0x44 ^ 0x27 ^ (0x3a ^ 0x5f);
        RedisStatisticsChannelPacket.intConstants[10] = 50 + 22 - 27 + 136 ^ 158 + 84 - 228 + 164;
        RedisStatisticsChannelPacket.intConstants[11] = 0xa4 ^ 0xae;
        RedisStatisticsChannelPacket.intConstants[12] = 0x71 ^ 0x7d;
        RedisStatisticsChannelPacket.intConstants[13] = 0x2b ^ 0x22;
        RedisStatisticsChannelPacket.intConstants[14] = 0x22 ^ 0x58 ^ (0xc6 ^ 0xb1);
        RedisStatisticsChannelPacket.intConstants[15] = 62 + 16 - -17 + 83 ^ 131 + 129 - 250 + 179;
        RedisStatisticsChannelPacket.intConstants[16] = 0x3a ^ 0x2a;
        RedisStatisticsChannelPacket.intConstants[17] = 0xa6 ^ 0xb7;
    }

    private static void initDecryptedStrings() {
        // The array length comes from intConstants[17]. Each of the 17 assignments below fills one
        // slot, and together they use intConstants[0] through [16] once each, in shuffled order.
        decryptedStrings = new String[RedisStatisticsChannelPacket.intConstants[17]];
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[0]] = decryptDes("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[1]] = decryptDes("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[2]] = decryptXor("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[3]] = decryptXor("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[4]] = decryptXor("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[5]] = decryptDesTruncated("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[9]] = decryptDesTruncated("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[10]] = decryptXor("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[8]] = decryptDes("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[13]] = decryptDes("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[11]] = decryptDesTruncated("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[7]] = decryptXor("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[12]] = decryptDesTruncated("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[14]] = decryptDes("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[6]] = decryptDes("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[15]] = decryptDesTruncated("", "");
        decryptedStrings[RedisStatisticsChannelPacket.intConstants[16]] = decryptDes("", "");
    }

    /*
     * Encoded member references used by the bootstrap method, plus the field types it needs.
     */
    private static void initMemberRefs() {
        (RedisStatisticsChannelPacket.memberRefs = new String[RedisStatisticsChannelPacket.intConstants[6]])[RedisStatisticsChannelPacket.intConstants[5]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[3]];
        // 14 entries are copied from decryptedStrings. The slots at intConstants[0], [1] and [2]
        // are not copied, so they stay reserved for the two Document keys and the split separator.
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[1]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[4]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[7]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[5]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[8]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[9]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[9]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[10]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[11]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[8]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[12]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[13]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[13]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[11]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[4]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[7]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[10]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[12]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[2]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[14]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[3]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[6]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[0]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[15]];
        RedisStatisticsChannelPacket.memberRefs[RedisStatisticsChannelPacket.intConstants[14]] = decryptedStrings[RedisStatisticsChannelPacket.intConstants[16]];
        // classConstants gets intConstants[2], that is 2, slots: UUID at intConstants[0] and
        // Environment at intConstants[1], which is 1. bootstrap finds them by parsing the index
        // text from a member reference.
        RedisStatisticsChannelPacket.classConstants = new Class[RedisStatisticsChannelPacket.intConstants[2]];
        RedisStatisticsChannelPacket.classConstants[RedisStatisticsChannelPacket.intConstants[0]] = UUID.class;
        RedisStatisticsChannelPacket.classConstants[RedisStatisticsChannelPacket.intConstants[1]] = Environment.class;
    }

    private static String decryptDesTruncated(final String obj, final String key) {
        try {
            // Arrays.copyOf cuts the key digest, or zero-pads it, to the length in
            // intConstants[8], because the DES key spec needs a fixed key length.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), RedisStatisticsChannelPacket.intConstants[8]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // Mode intConstants[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            des.init(RedisStatisticsChannelPacket.intConstants[2], keySpec);
            // The input is Base64 text. Its decoded bytes are deciphered and the plaintext bytes
            // are read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            // Any failure in digest, key, cipher setup or padding is printed and turns into null.
            // Static initialisation goes on, and the slot holds null.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String obj, final String key) {
        try {
            // Unlike decryptDesTruncated, the key spec takes the whole digest, with no cut to a
            // fixed length.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            des.init(RedisStatisticsChannelPacket.intConstants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String obj, String key) {
        // Unlike the cipher routines, this one has no try block, so bad Base64 input throws
        // IllegalArgumentException out of static initialisation.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // j walks the key and i walks the text. Both start at intConstants[0] and advance
        // together, so j % keyChars.length cycles through the key; with a two-char key,
        // consecutive text chars alternate between its two chars.
        int j = RedisStatisticsChannelPacket.intConstants[0];
        final char[] objChars = obj.toCharArray();
        final int objLength = objChars.length;
        int i = RedisStatisticsChannelPacket.intConstants[0];
        while (i < objLength) {
            final char ch = objChars[i];
            // XOR is its own inverse, so applying the same key to the output again gives back the
            // input.
            sb.append((char)(ch ^ keyChars[j % keyChars.length]));
            ++j;
            ++i;
        }
        return String.valueOf(sb);
    }

    /*
     * Resolves a call site from an encoded member reference: owner class, member name,
     * descriptor or field type index, and a kind marker whose length selects the lookup.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // s is the call-site name that Linkage.makeSite passes, parsed as a decimal index into
            // memberRefs. The entry is split on the separator in
            // decryptedStrings[intConstants[2]], which String.split reads as a regular expression.
            final String[] split = RedisStatisticsChannelPacket.memberRefs[Integer.parseInt(s)].split(RedisStatisticsChannelPacket.decryptedStrings[RedisStatisticsChannelPacket.intConstants[2]]);
            // Part 0 names the owner class, loaded with Class.forName; part 1 is the member name.
            final Class<?> forName = Class.forName(split[RedisStatisticsChannelPacket.intConstants[0]]);
            final String s2 = split[RedisStatisticsChannelPacket.intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of part 3, the kind marker, picks the lookup: up to 2 chars means a
            // method, longer means a field.
            final int length = split[RedisStatisticsChannelPacket.intConstants[3]].length();
            if (length <= RedisStatisticsChannelPacket.intConstants[2]) {
                // For methods, part 2 is a JVM method descriptor, resolved against this class's
                // loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[RedisStatisticsChannelPacket.intConstants[2]], RedisStatisticsChannelPacket.class.getClassLoader());
                // Exactly 2 chars means an instance method, whose handle takes the receiver as its
                // first argument; fewer means a static method.
                if (length == RedisStatisticsChannelPacket.intConstants[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For fields, part 2 is the decimal index into classConstants that gives the field
                // type.
                final Class clazz = RedisStatisticsChannelPacket.classConstants[Integer.parseInt(split[RedisStatisticsChannelPacket.intConstants[2]])];
                // Length 3 means an instance getter, from owner to field type. The lengths in
                // intConstants[4] and intConstants[5] mean a static getter and an instance setter;
                // any other length means a static setter.
                if (length == RedisStatisticsChannelPacket.intConstants[3]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == RedisStatisticsChannelPacket.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == RedisStatisticsChannelPacket.intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // ConstantCallSite fixes the handle permanently; Linkage.makeSite then checks its type
            // against the type the caller asked for.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A failure is printed and null is returned. makeSite then finds no CallSite, raises
            // ClassCastException and wraps it in BootstrapMethodError, which the calling helper
            // caches as its LinkageError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Shared pattern of every callSiteN: read its own cell in Linkage.clsCache. On first use,
     * bootstrap it with a MethodType matching the helper's signature and store the CallSite or the
     * LinkageError; then invoke the target with invokeExact. Cell 0 serves readFromDocument_2.
     */
    private static RedisStatisticsChannelPacket callSite0(final RedisStatisticsChannelPacket packet, final Document document) {
        Linkage linked = Linkage.clsCache.get(0);
        // A null cell means the site is not linked yet. Two threads may both link it, but putType
        // keeps the first result, so both use the same one.
        if (linked == null) {
            try {
                // makeSite receives the bootstrap handle and three bootstrap arguments: lookup,
                // name and type. bootstrap parses the name to pick a memberRefs entry.
                linked = Linkage.putType(0, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentToPacketType()), null);
            }
            catch (LinkageError ex) {
                // The link error is cached instead of thrown here, so every later call rethrows
                // the same error from linked.get() without linking again.
                linked = Linkage.putType(0, null, ex);
            }
        }
        try {
            // invokeExact needs the call's static types to match the handle type exactly. The cast
            // and argument types here mirror packetDocumentToPacketType, which makeSite already
            // checked.
            return (RedisStatisticsChannelPacket)((CallSite)linked.get()).getTarget().invokeExact(packet, document);
        }
        catch (Throwable t) {
            // filterException rethrows the target's throwable unchanged, checked or not; the throw
            // keyword is there only to satisfy the compiler.
            throw Linkage.filterException(t);
        }
    }

    /**
     * Resolves this class's static bootstrap method once and caches it in cell 1; each call-site
     * helper calls this before linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.clsCache.get(1);
        if (linked == null) {
            try {
                // The lookup needs the exact bootstrap type from bootstrapType: Lookup, String and
                // MethodType in, CallSite out.
                linked = Linkage.putType(1, MethodHandles.lookup().findStatic(RedisStatisticsChannelPacket.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // A reflective failure becomes the matching LinkageError through makeErr, so it
                // can be cached and rethrown like the other link errors.
                linked = Linkage.putType(1, null, Linkage.makeErr(ex));
            }
            catch (LinkageError ex2) {
                linked = Linkage.putType(1, null, ex2);
            }
        }
        // Rethrows the cached error if resolution failed; the calling helper then caches that
        // error in its own cell as well.
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters: the lookup, the encoded name and the requested type.
        return MethodType.methodType(CallSite.class, (Class<?>[])new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType packetDocumentToPacketType() {
        // Packet and Document in, packet out; shared by cells 0 and 20.
        return MethodType.methodType(RedisStatisticsChannelPacket.class, (Class<?>[])new Class[] { RedisStatisticsChannelPacket.class, Document.class });
    }

    /**
     * Cell 2: takes the core and a UUID and returns the APIPlayer that received works on.
     */
    private static APIPlayer callSite1(final CloudBasedCore cloudBasedCore, final UUID uuid) {
        Linkage linked = Linkage.clsCache.get(2);
        if (linked == null) {
            try {
                linked = Linkage.putType(2, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreUuidToPlayerType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(2, null, ex);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore, uuid);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType coreUuidToPlayerType() {
        return MethodType.methodType(APIPlayer.class, (Class<?>[])new Class[] { CloudBasedCore.class, UUID.class });
    }

    /**
     * Cell 3: takes no arguments and returns a CloudBasedCore, so the linked member must be
     * static: a static method or a static getter.
     */
    private static CloudBasedCore callSite2() {
        Linkage linked = Linkage.clsCache.get(3);
        if (linked == null) {
            try {
                linked = Linkage.putType(3, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", toCoreType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(3, null, ex);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType toCoreType() {
        // No parameters and a CloudBasedCore result; also used by callSite9.
        return MethodType.methodType(CloudBasedCore.class, (Class<?>[])new Class[0]);
    }

    /**
     * Cell 4: reads a UUID from the packet for received. packetToUuidType also serves cells 14 and
     * 19.
     */
    private static UUID callSite3(final RedisStatisticsChannelPacket packet) {
        Linkage linked = Linkage.clsCache.get(4);
        if (linked == null) {
            try {
                linked = Linkage.putType(4, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(4, null, ex);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType packetToUuidType() {
        return MethodType.methodType(UUID.class, (Class<?>[])new Class[] { RedisStatisticsChannelPacket.class });
    }

    /**
     * Cell 5: boolean test on the player that gates the statistics step in received. The handle
     * returns a primitive boolean, so the cast to boolean must match exactly.
     */
    private static boolean callSite4(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.clsCache.get(5);
        if (linked == null) {
            try {
                linked = Linkage.putType(5, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerToBooleanType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(5, null, ex);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType playerToBooleanType() {
        // Shared by callSite4 and callSite7, which link separate cells and so may resolve to
        // different members.
        return MethodType.methodType(boolean.class, (Class<?>[])new Class[] { APIPlayer.class });
    }

    /**
     * Cell 6: takes RedisStatistics and returns DocumentCommon; received discards the result.
     */
    private static DocumentCommon callSite5(final RedisStatistics redisStatistics) {
        Linkage linked = Linkage.clsCache.get(6);
        if (linked == null) {
            try {
                linked = Linkage.putType(6, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", statisticsToDocumentCommonType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(6, null, ex);
            }
        }
        try {
            return (DocumentCommon)((CallSite)linked.get()).getTarget().invokeExact(redisStatistics);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType statisticsToDocumentCommonType() {
        return MethodType.methodType(DocumentCommon.class, (Class<?>[])new Class[] { RedisStatistics.class });
    }

    /**
     * Cell 7: gets the player's RedisStatistics for the first block in received.
     */
    private static RedisStatistics callSite6(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.clsCache.get(7);
        if (linked == null) {
            try {
                linked = Linkage.putType(7, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerToStatisticsType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(7, null, ex);
            }
        }
        try {
            return (RedisStatistics)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType playerToStatisticsType() {
        // Shared by callSite6 and callSite12.
        return MethodType.methodType(RedisStatistics.class, (Class<?>[])new Class[] { APIPlayer.class });
    }

    /**
     * Cell 8: the second boolean test on the player; received acts only when it is false.
     */
    private static boolean callSite7(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.clsCache.get(8);
        if (linked == null) {
            try {
                linked = Linkage.putType(8, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerToBooleanType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(8, null, ex);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /**
     * Cell 9: reads an Environment from a core, which received compares by identity.
     */
    private static Environment callSite8(final CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.clsCache.get(9);
        if (linked == null) {
            try {
                linked = Linkage.putType(9, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", coreToEnvironmentType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(9, null, ex);
            }
        }
        try {
            return (Environment)((CallSite)linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType coreToEnvironmentType() {
        return MethodType.methodType(Environment.class, (Class<?>[])new Class[] { CloudBasedCore.class });
    }

    /**
     * Cell 10: a second no-argument source of a CloudBasedCore, linked separately from cell 3;
     * received passes its result to callSite8.
     */
    private static CloudBasedCore callSite9() {
        Linkage linked = Linkage.clsCache.get(10);
        if (linked == null) {
            try {
                linked = Linkage.putType(10, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", toCoreType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(10, null, ex);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /**
     * Cell 11: a no-argument Environment, the value that the core's Environment is compared
     * against.
     */
    private static Environment callSite10() {
        Linkage linked = Linkage.clsCache.get(11);
        if (linked == null) {
            try {
                linked = Linkage.putType(11, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", toEnvironmentType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(11, null, ex);
            }
        }
        try {
            return (Environment)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType toEnvironmentType() {
        return MethodType.methodType(Environment.class, (Class<?>[])new Class[0]);
    }

    /**
     * Cell 12: a void action on statistics, the last step of received.
     */
    private static void callSite11(final RedisStatistics redisStatistics) {
        Linkage linked = Linkage.clsCache.get(12);
        if (linked == null) {
            try {
                linked = Linkage.putType(12, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", statisticsToVoidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(12, null, ex);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(redisStatistics);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType statisticsToVoidType() {
        return MethodType.methodType(void.class, (Class<?>[])new Class[] { RedisStatistics.class });
    }

    /**
     * Cell 13: player to RedisStatistics for the second block. It has the same type as cell 7 but
     * is linked on its own.
     */
    private static RedisStatistics callSite12(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.clsCache.get(13);
        if (linked == null) {
            try {
                linked = Linkage.putType(13, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", playerToStatisticsType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(13, null, ex);
            }
        }
        try {
            return (RedisStatistics)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /**
     * Cell 14: backs getUniqueId.
     */
    private static UUID callSite13(final RedisStatisticsChannelPacket packet) {
        Linkage linked = Linkage.clsCache.get(14);
        if (linked == null) {
            try {
                linked = Linkage.putType(14, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(14, null, ex);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /**
     * Cell 15: stores a UUID into the packet; used by readFromDocument_3.
     */
    private static void callSite14(final RedisStatisticsChannelPacket packet, final UUID uuid) {
        Linkage linked = Linkage.clsCache.get(15);
        if (linked == null) {
            try {
                linked = Linkage.putType(15, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetUuidToVoidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(15, null, ex);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(packet, uuid);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType packetUuidToVoidType() {
        // Packet and UUID in, nothing out; shared by cells 15 and 21.
        return MethodType.methodType(void.class, (Class<?>[])new Class[] { RedisStatisticsChannelPacket.class, UUID.class });
    }

    /**
     * Cell 16: reads a UUID from a Document under the given key.
     */
    private static UUID callSite15(final String key, final Document document) {
        Linkage linked = Linkage.clsCache.get(16);
        if (linked == null) {
            try {
                linked = Linkage.putType(16, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", stringDocumentToUuidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(16, null, ex);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(key, document);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType stringDocumentToUuidType() {
        return MethodType.methodType(UUID.class, (Class<?>[])new Class[] { String.class, Document.class });
    }

    /**
     * Cell 17: puts a key and value into a Document and returns a Document, which createDocument
     * returns as its result.
     */
    private static Document callSite16(final Document document, final String key, final Object value) {
        Linkage linked = Linkage.clsCache.get(17);
        if (linked == null) {
            try {
                linked = Linkage.putType(17, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", documentStringObjectToDocumentType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(17, null, ex);
            }
        }
        try {
            return (Document)((CallSite)linked.get()).getTarget().invokeExact(document, key, value);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType documentStringObjectToDocumentType() {
        return MethodType.methodType(Document.class, (Class<?>[])new Class[] { Document.class, String.class, Object.class });
    }

    /**
     * Cell 18: turns a UUID into the String that is stored in the Document.
     */
    private static String callSite17(final UUID uuid) {
        Linkage linked = Linkage.clsCache.get(18);
        if (linked == null) {
            try {
                linked = Linkage.putType(18, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", uuidToStringType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(18, null, ex);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(uuid);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    private static MethodType uuidToStringType() {
        return MethodType.methodType(String.class, (Class<?>[])new Class[] { UUID.class });
    }

    /**
     * Cell 19: reads the packet's UUID for createDocument.
     */
    private static UUID callSite18(final RedisStatisticsChannelPacket packet) {
        Linkage linked = Linkage.clsCache.get(19);
        if (linked == null) {
            try {
                linked = Linkage.putType(19, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToUuidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(19, null, ex);
            }
        }
        try {
            return (UUID)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /**
     * Cell 20: backs readFromDocument.
     */
    private static RedisStatisticsChannelPacket callSite19(final RedisStatisticsChannelPacket packet, final Document document) {
        Linkage linked = Linkage.clsCache.get(20);
        if (linked == null) {
            try {
                linked = Linkage.putType(20, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDocumentToPacketType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(20, null, ex);
            }
        }
        try {
            return (RedisStatisticsChannelPacket)((CallSite)linked.get()).getTarget().invokeExact(packet, document);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /**
     * Cell 21: backs setUniqueId.
     */
    private static void callSite20(final RedisStatisticsChannelPacket packet, final UUID uuid) {
        Linkage linked = Linkage.clsCache.get(21);
        if (linked == null) {
            try {
                linked = Linkage.putType(21, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", packetUuidToVoidType()), null);
            }
            catch (LinkageError ex) {
                linked = Linkage.putType(21, null, ex);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(packet, uuid);
        }
        catch (Throwable t) {
            throw Linkage.filterException(t);
        }
    }

    /*
     * Caches a linked call site or method handle, or the error raised while linking it, per cell.
     */
    private static final class Linkage
    {
        /**
         * One cell per helper: 0 for callSite0, 1 for the bootstrap handle, and 2 to 21 for
         * callSite1 to callSite20.
         */
        static final AtomicReferenceArray<Linkage> clsCache;
        /**
         * The linked CallSite, or the bootstrap MethodHandle in cell 1; null when linking failed.
         */
        final Object value;
        /**
         * Set only when linking failed; get rethrows it.
         */
        final LinkageError linkageError;
        
        static {
            // Sized 22 to cover cells 0 to 21; each cell stays null until its helper first runs.
            clsCache = new AtomicReferenceArray<Linkage>(22);
        }
        
        Linkage(final Object value, final LinkageError linkageError) {
            this.value = value;
            this.linkageError = linkageError;
        }

        static Linkage putType(final int site, final Object value, final LinkageError linkageError) {
            // compareAndSet writes only into an empty cell, so a losing thread's result is dropped
            // and both threads read back the winner. The Linkage returned may not be the one built
            // here.
            Linkage.clsCache.compareAndSet(site, null, new Linkage(value, linkageError));
            return Linkage.clsCache.get(site);
        }

        /**
         * Throwing the cached error makes a failed cell fail the same way on every use.
         */
        private Object get() {
            if (this.linkageError != null) {
                throw this.linkageError;
            }
            return this.value;
        }

        static Object makeSite(final MethodHandle bootstrapMethod, final Object... staticArgs) {
            try {
                // staticArgs are lookup, name and type; invokeWithArguments spreads them into
                // bootstrap's three parameters.
                final Object ret = bootstrapMethod.invokeWithArguments(staticArgs);
                if (ret instanceof CallSite) {
                    final MethodHandle target = ((CallSite)ret).getTarget();
                    // staticArgs[2] is the requested MethodType. A target of any other type would
                    // make the helpers' invokeExact fail, so it is rejected here.
                    final Object expectedType = staticArgs[2];
                    if (!target.type().equals(expectedType)) {
                        throw new WrongMethodTypeException();
                    }
                    return ret;
                }
                else {
                    // A null or non-CallSite result is refused; it is thrown inside the try, so
                    // the handler below wraps it.
                    throw new ClassCastException();
                }
            }
            catch (Error e) {
                // Errors pass through unchanged. Everything else, including the
                // WrongMethodTypeException and ClassCastException above, is wrapped in
                // BootstrapMethodError so the helpers can cache it as a LinkageError.
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Constant-producing counterpart of makeSite: it accepts a bootstrap whose first parameter
         * is a Lookup and that takes at least two parameters.
         */
        static Object makeLdc(final MethodHandle bootstrapMethod, final Object... staticArgs) {
            try {
                if (bootstrapMethod.type().parameterCount() >= 2 && bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class) {
                    final Class<?> returnType = (Class<?>)staticArgs[2];
                    // The identity handle typed to the class in staticArgs[2] casts the bootstrap
                    // result to that class, throwing ClassCastException if it does not fit.
                    return MethodHandles.identity(returnType).invoke(bootstrapMethod.invokeWithArguments(staticArgs));
                }
                // Any other bootstrap shape is refused.
                throw new BootstrapMethodError();
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into the LinkageError that a direct link would give.
         */
        static LinkageError makeErr(final ReflectiveOperationException ex) {
            LinkageError ret = null;
            // A cause that is already a LinkageError is reused as is.
            if (ex.getCause() instanceof LinkageError) {
                ret = (LinkageError)ex.getCause();
            }
            else {
                // IncompatibleClassChangeError is the default. The checks below replace it for
                // three specific reflective exceptions, which are distinct types, so at most one
                // applies.
                ret = new IncompatibleClassChangeError(ex.getMessage());
                if (ex instanceof IllegalAccessException) {
                    ret = new IllegalAccessError(ex.getMessage());
                }
                if (ex instanceof NoSuchMethodException) {
                    ret = new NoSuchMethodError(ex.getMessage());
                }
                if (ex instanceof NoSuchFieldException) {
                    ret = new NoSuchFieldError(ex.getMessage());
                }
                // The new error's cause is the original cause if there is one, otherwise the
                // exception itself, so the trace is kept.
                ret.initCause((ex.getCause() == null) ? ex : ex.getCause());
            }
            return ret;
        }

        // Rethrows any throwable as is, without declaring or wrapping checked exceptions.
        static <X extends Throwable> RuntimeException filterException(final Throwable t) throws X {
            // The unchecked cast to X lets the compiler infer X as RuntimeException where callers
            // throw the result, so checked throwables escape without a throws clause. The method
            // never returns normally.
            throw (X) t;
        }
    }
}
