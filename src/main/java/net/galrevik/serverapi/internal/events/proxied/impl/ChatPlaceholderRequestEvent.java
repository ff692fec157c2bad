/*
 * Holds a proxied player and a chat packet, and answers equality, hashing, string form and getters
 * by invoking linked method handles instead of touching fields or calling methods directly. A
 * static initializer fills three tables in order, and each needs the one before it: an int table,
 * then strings decoded from Base64 with XOR, DES or a digest-keyed cipher, then link specs. Every
 * private helper owns one slot in Linkage.cells. On first use a helper hands the bootstrap handle
 * a lookup, a name and its exact method type. bootstrap splits the chosen spec into a class, a
 * member and a kind, and finds a method or field handle. The resulting call site, or the
 * LinkageError raised while making it, is cached in that slot and reused by every later call.
 */
package net.galrevik.serverapi.internal.events.proxied.impl;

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

import net.md_5.bungee.protocol.packet.Chat;
import net.galrevik.serverapi.internal.events.proxied.ProxiedCoreEvent;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

/**
 * Event pairing a player with a chat packet; both fields are public and final, set only by the
 * constructor, and equals, hashCode and toString each handle either being null.
 */
public class ChatPlaceholderRequestEvent extends ProxiedCoreEvent {

    /**
     * Link specs indexed by the numeric call-site name that bootstrap parses; filled by
     * initLinkSpecs from strings, so it is null until the static initializer has run.
     */
    private static String[] linkSpecs;
    public final ProxiedAPIPlayer proxiedAPIPlayer;
    /**
     * Field types for getter and setter links, picked by the numeric third part of a spec; holds
     * Chat and ProxiedAPIPlayer.
     */
    private static Class[] linkClasses;
    /**
     * Shared int table used in place of literals for indexes, table sizes, the cipher mode and
     * hash seeds; it must be filled first because every other initializer reads it.
     */
    private static int[] constants;
    public final Chat packet;
    /**
     * Decoded text: the separator used to split link specs, the literals of toString and the raw
     * link specs; an entry stays null if its decoding failed.
     */
    private static String[] strings;

    static {
        // Order matters: initStrings sizes and indexes its table with constants, and initLinkSpecs
        // copies entries out of strings.
        ChatPlaceholderRequestEvent.initConstants();
        ChatPlaceholderRequestEvent.initStrings();
        ChatPlaceholderRequestEvent.initLinkSpecs();
    }

    @Override
    public boolean equals(Object o) {
        // Same instance: constants[0] is the length of a one-character string, 1, so this returns
        // true.
        if (o == this) {
            return constants[0] != 0;
        }
        // Rejects null and other types before the cast below.
        if (!(o instanceof ChatPlaceholderRequestEvent)) {
            return constants[1] != 0;
        }
        final ChatPlaceholderRequestEvent other = (ChatPlaceholderRequestEvent) o;
        // Runs call site slot 0 with (other, this), typed (ChatPlaceholderRequestEvent, Object)
        // returning boolean; a false result ends the check as not equal.
        if (!callCanEqual(other, this)) {
            return constants[1] != 0;
        }
        // Reads each side's player through its own call site, slots 2 and 3, both typed as a
        // getter from this class to ProxiedAPIPlayer.
        final java.lang.Object this$proxiedAPIPlayer = readProxiedPlayer(this),
                other$proxiedAPIPlayer = readOtherProxiedPlayer(other);
        // Two null players match, and a null on one side only does not; a non-null player here is
        // compared with the other one through slot 4.
        if (this$proxiedAPIPlayer == null) {
            if (other$proxiedAPIPlayer != null) {
                return constants[1] != 0;
            }
        } else if (!equalsProxiedPlayer(this$proxiedAPIPlayer, other$proxiedAPIPlayer)) {
            return constants[1] != 0;
        }
        // Same null rules for the packet, which is read via slots 5 and 6 and compared via slot 7.
        final java.lang.Object this$packet = readPacket(this),
                other$packet = readOtherPacket(other);
        if (this$packet == null) {
            if (other$packet != null) {
                return constants[1] != 0;
            }
        } else if (!equalsPacket(this$packet, other$packet)) {
            return constants[1] != 0;
        }

        // Both fields passed, so the events are equal.
        return constants[0] != 0;
    }

    public boolean canEqual(final Object other) {
        return other instanceof ChatPlaceholderRequestEvent;
    }

    @Override
    public int hashCode() {
        // Combines the two fields as result = result * PRIME + fieldHash, starting from
        // constants[0], which is 1; a null field adds constants[3] in place of a hash.
        final int PRIME = constants[2];
        int result = constants[0];
        final java.lang.Object $proxiedAPIPlayer = readProxiedPlayerForHash(this);
        final int n = result * PRIME;
        final int n2;
        if ($proxiedAPIPlayer == null) {
            n2 = constants[3];
        } else {
            // The player hash comes from call site slot 9, typed Object to int; the player itself
            // was read through slot 8.
            n2 = proxiedPlayerHash($proxiedAPIPlayer);
        }
        // Example: with PRIME written P and a null player, result is now 1 * P + constants[3]; int
        // overflow wraps silently.
        result = n + n2;
        // The packet step repeats the same formula on the running result, reading the packet via
        // slot 10 and hashing it via slot 11.
        final java.lang.Object $packet = readPacketForHash(this);
        final int n3 = result * PRIME;
        final int n4;
        if ($packet == null) {
            n4 = constants[3];
        } else {
            n4 = packetHash($packet);
        }
        result = n3 + n4;

        return result;
    }

    /**
     * Decodes group1 from Base64, then deciphers it with a key made from the full digest of s; any
     * exception is printed and yields null, which leaves a null entry in strings.
     */
    private static String decryptWithDigest(final String group1, final String s) {
        try {
            final SecretKeySpec spec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // constants[4] is the length of a two-character string, 2, the value of
            // Cipher.DECRYPT_MODE.
            instance.init(constants[4], spec);
            // Both the Base64 input and the plain bytes that come out are treated as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(group1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills strings with one call per slot, each through one of the three decoders; it runs after
     * initConstants because its sizes and slots come from that table.
     */
    private static void initStrings() {
        // The array length is constants[16]; any slot not assigned below stays null.
        ChatPlaceholderRequestEvent.strings = new String[constants[16]];
        ChatPlaceholderRequestEvent.strings[constants[1]] = decryptXor("", "");
        ChatPlaceholderRequestEvent.strings[constants[0]] = decryptXor("", "");
        ChatPlaceholderRequestEvent.strings[constants[4]] = decryptWithDigest("", "");
        ChatPlaceholderRequestEvent.strings[constants[5]] = decryptDes("", "");
        ChatPlaceholderRequestEvent.strings[constants[6]] = decryptDes("", "");
        ChatPlaceholderRequestEvent.strings[constants[7]] = decryptXor("", "");
        ChatPlaceholderRequestEvent.strings[constants[10]] = decryptDes("", "");
        ChatPlaceholderRequestEvent.strings[constants[12]] = decryptDes("", "");
        ChatPlaceholderRequestEvent.strings[constants[9]] = decryptWithDigest("", "");
        ChatPlaceholderRequestEvent.strings[constants[11]] = decryptWithDigest("", "");
        ChatPlaceholderRequestEvent.strings[constants[8]] = decryptDes("", "");
        ChatPlaceholderRequestEvent.strings[constants[13]] = decryptXor("", "");
        ChatPlaceholderRequestEvent.strings[constants[14]] = decryptDes("", "");
        ChatPlaceholderRequestEvent.strings[constants[15]] = decryptWithDigest("", "");
    }

    // Resolves a call site from the link spec selected by the numeric name: class, member, descriptor or field type index
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType mt) throws IllegalAccessException, NoSuchMethodException {
        // The name s must parse as an int indexing linkSpecs. The spec is split on
        // strings[constants[5]], with the class name at linkInfo[constants[1]] and the member name
        // at linkInfo[constants[0]].
        try {
            final String[] linkInfo = ChatPlaceholderRequestEvent.linkSpecs[Integer.parseInt(s)].split(ChatPlaceholderRequestEvent.strings[constants[5]]);
            final Class<?> virtualClass = Class.forName(linkInfo[constants[1]]);
            final String memberName = linkInfo[constants[0]];
            // Only the length of the fourth part, linkInfo[3] since constants[5] is 3, is used: it
            // picks the kind of member, and its text is ignored.
            final int desc_end = linkInfo[constants[5]].length();
            MethodHandle mh = null;
            // Lengths up to 2 mean a method, and the third part is a method descriptor resolved
            // with this class's loader. Example: a fourth part of length 2 gives findVirtual, and
            // a shorter one gives findStatic.
            if (desc_end <= constants[4]) {
                final MethodType type = MethodType.fromMethodDescriptorString(linkInfo[constants[4]], ChatPlaceholderRequestEvent.class.getClassLoader());
                if (desc_end == constants[4]) {
                    mh = lookup.findVirtual(virtualClass, memberName, type);
                } else {
                    mh = lookup.findStatic(virtualClass, memberName, type);
                }
            } else {
                // Longer fourth parts mean a field, and the third part indexes linkClasses for the
                // field type. Length 3 gives an instance getter, constants[6] a static getter,
                // constants[7] an instance setter, and anything else a static setter.
                Class type2;
                type2 = ChatPlaceholderRequestEvent.linkClasses[Integer.parseInt(linkInfo[constants[4]])];
                if (desc_end == constants[5]) {
                    mh = lookup.findGetter(virtualClass, memberName, type2);
                } else if (desc_end == constants[6]) {
                    mh = lookup.findStaticGetter(virtualClass, memberName, type2);
                } else if (desc_end == constants[7]) {
                    mh = lookup.findSetter(virtualClass, memberName, type2);
                } else {
                    mh = lookup.findStaticSetter(virtualClass, memberName, type2);
                }
            }
            // A constant call site never changes its target, so the handle stays bound to its slot
            // for good.
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            // Any failure, such as a bad index or an unknown class, prints a trace and returns
            // null; linkSite then turns that null into a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies link specs out of strings into the slots bootstrap looks up by number, so it must run
     * after initStrings; the table size is constants[8].
     */
    private static void initLinkSpecs() {
        ChatPlaceholderRequestEvent.linkSpecs = new String[constants[8]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[7]] = ChatPlaceholderRequestEvent.strings[constants[6]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[9]] = ChatPlaceholderRequestEvent.strings[constants[7]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[4]] = ChatPlaceholderRequestEvent.strings[constants[10]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[11]] = ChatPlaceholderRequestEvent.strings[constants[12]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[10]] = ChatPlaceholderRequestEvent.strings[constants[9]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[5]] = ChatPlaceholderRequestEvent.strings[constants[11]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[1]] = ChatPlaceholderRequestEvent.strings[constants[8]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[0]] = ChatPlaceholderRequestEvent.strings[constants[13]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[12]] = ChatPlaceholderRequestEvent.strings[constants[14]];
        ChatPlaceholderRequestEvent.linkSpecs[constants[6]] = ChatPlaceholderRequestEvent.strings[constants[15]];
        // linkClasses has constants[4], that is 2, slots, and Chat sits at index constants[0],
        // which is 1; a spec for a Chat-typed field must name that index in its third part.
        ChatPlaceholderRequestEvent.linkClasses = new Class[constants[4]];
        ChatPlaceholderRequestEvent.linkClasses[constants[0]] = Chat.class;
        ChatPlaceholderRequestEvent.linkClasses[constants[1]] = ProxiedAPIPlayer.class;
    }

    /**
     * Same flow as decryptWithDigest but with DES: Arrays.copyOf cuts the digest of s, or pads it
     * with zeros, to constants[9] bytes to form the key.
     */
    private static String decryptDes(final String group1, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Opens the cipher for decryption, mode constants[4]; a failure returns null just as
            // in the other decoder.
            instance.init(constants[4], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(group1.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Stores both arguments without checks, so either field may be null.
     */
    public ChatPlaceholderRequestEvent(final ProxiedAPIPlayer proxiedAPIPlayer, final Chat packet) {
        this.proxiedAPIPlayer = proxiedAPIPlayer;
        this.packet = packet;
    }

    @Override
    public String toString() {
        // Read inside out. An empty builder gets strings[constants[1]], then the player,
        // strings[constants[0]], the packet and strings[constants[4]], each append through its own
        // slot: 17, 16, 15, 14, 13. Slot 12 turns the builder into the result, and the player and
        // packet come from slots 18 and 19.
        return builderToString(appendLiteralA(appendObject(appendLiteralB(appendObjectB(appendLiteralC(new StringBuilder(), ChatPlaceholderRequestEvent.strings[constants[1]]), readProxiedPlayerForString(this)), ChatPlaceholderRequestEvent.strings[constants[0]]), readPacketForString(this)), ChatPlaceholderRequestEvent.strings[constants[4]]));
    }

    /**
     * Base64-decodes group1 to UTF-8 text, then XORs each char with the key's chars in turn,
     * wrapping round the key. Example: with a three-char key, the key position starts at
     * constants[1] and rises by one per char, modulo 3.
     */
    private static String decryptXor(final String group1, final String key) {
        final String encrypted = new String(Base64.getDecoder().decode(group1.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder decrypted = new StringBuilder();
        // The key must be non-empty whenever the decoded text is non-empty, since the index is
        // taken modulo its length.
        final char[] chars = key.toCharArray();
        int idx = constants[1];
        for (final char c : encrypted.toCharArray()) {
            // The XOR result is cast back to char, so each output char keeps its full sixteen
            // bits.
            decrypted.append((char) (c ^ chars[idx % chars.length]));
            ++idx;
        }
        return String.valueOf(decrypted);
    }

    /**
     * Each value is built from a string length or a XOR expression; entries 0, 4 and 5 are 1, 2
     * and 3, the lengths of one, two and three spaces. The table has seventeen slots.
     */
    private static void initConstants() {
        ChatPlaceholderRequestEvent.constants = new int[17];
        ChatPlaceholderRequestEvent.constants[0] = " ".length();
        ChatPlaceholderRequestEvent.constants[1] = (0x14 ^ 0x77) & ~(0xE1 ^ 0x82);
        ChatPlaceholderRequestEvent.constants[2] = 0x25 ^ 0x64 ^ (0x6D ^ 0x17);
        ChatPlaceholderRequestEvent.constants[3] = 0x50 ^ 0x2B ^ (0xDA ^ 0x8A);
        ChatPlaceholderRequestEvent.constants[4] = "  ".length();
        ChatPlaceholderRequestEvent.constants[5] = "   ".length();
        ChatPlaceholderRequestEvent.constants[6] = 0x2D ^ 0x54 ^ (0x48 ^ 0x35);
        ChatPlaceholderRequestEvent.constants[7] = 0xC ^ 9;
        ChatPlaceholderRequestEvent.constants[8] = 0x1F ^ 0x15;
        ChatPlaceholderRequestEvent.constants[9] = 0x6E ^ 0x66;
        ChatPlaceholderRequestEvent.constants[10] = 0x8B ^ 0x8D;
        ChatPlaceholderRequestEvent.constants[11] = 0x7F ^ 0x76;
        ChatPlaceholderRequestEvent.constants[12] = 0x6B ^ 0x1F ^ (0xB ^ 0x78);
        ChatPlaceholderRequestEvent.constants[13] = 0x93 ^ 0x98;
        // Here + and - bind tighter than ^, so each side is summed first and the two sums are then
        // XORed.
        ChatPlaceholderRequestEvent.constants[14] = 52 + 37 - 74 + 190 ^ 174 + 107 - 135 + 47;
        ChatPlaceholderRequestEvent.constants[15] = 49 + 25 - 18 + 71 ^ 0x2F ^ 0x5D;
        ChatPlaceholderRequestEvent.constants[16] = 0xA6 ^ 0xA8;
    }

    public Chat getPacket() {
        // Reads the packet through call site slot 20, not from the field directly.
        return loadPacket(this);
    }

    public ProxiedAPIPlayer getProxiedAPIPlayer() {
        // Reads the player through slot 21.
        return loadProxiedPlayer(this);
    }

    /**
     * Links slot 0 on first use, then invokes its target with the exact type
     * (ChatPlaceholderRequestEvent, Object) returning boolean; the (boolean) cast is what makes
     * invokeExact's type match.
     */
    private static boolean callCanEqual(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent, final java.lang.Object o) {
        // A null slot means not yet linked; two threads may both link, but keep stores only the
        // first result.
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                site = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", canEqualType()), null);
            } catch (final LinkageError e) {
                // A linking failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                site = Linkage.keep(0, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent, o);
        } catch (final Throwable t) {
            // Throwables from the target, checked ones included, leave unchanged through rethrow.
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of this class with bootstrap's signature; every
     * other slot links its site through it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage handle = Linkage.cells.get(1);

        if (handle == null) {
            try {
                handle = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatPlaceholderRequestEvent.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                // Reflective failures become the matching LinkageError so they can be cached and
                // thrown like any other linkage error.
                handle = Linkage.keep(1, null, Linkage.toError(e));
            } catch (final LinkageError e2) {
                handle = Linkage.keep(1, null, e2);
            }
        }

        // get throws the cached error if the lookup failed; callers run this inside their
        // LinkageError catch, so that error is then cached in their own slot as well.
        return (MethodHandle) handle.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning CallSite, the order in which linkSite passes its
        // three arguments.
        final Class<?>[] parameterArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterArray);
    }

    private static MethodType canEqualType() {
        // Must match the argument and return types used by callCanEqual's invokeExact, and
        // linkSite checks the linked target against it.
        final Class<?>[] parameterArray = {ChatPlaceholderRequestEvent.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameterArray);
    }

    /**
     * Slot 2 reads this event's player for equals; the return cast to ProxiedAPIPlayer matches
     * playerGetterType, as invokeExact requires.
     */
    private static ProxiedAPIPlayer readProxiedPlayer(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                site = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(2, null, e);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType playerGetterType() {
        // One ProxiedAPIPlayer getter type shared by slots 2, 3, 8, 18 and 21.
        final Class<?>[] parameterArray = {ChatPlaceholderRequestEvent.class};
        return MethodType.methodType(ProxiedAPIPlayer.class, parameterArray);
    }

    /**
     * Slot 3 does the same read for the other event in equals; having its own slot, it is linked
     * and cached separately.
     */
    private static ProxiedAPIPlayer readOtherProxiedPlayer(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                site = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(3, null, e);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 4 compares two players as Objects and returns a boolean; equals calls it only when the
     * first player is non-null.
     */
    private static boolean equalsProxiedPlayer(final java.lang.Object o, final java.lang.Object o2) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                site = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(4, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(o, o2);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType objectsEqualType() {
        // Shared by slots 4 and 7.
        final Class<?>[] parameterArray = {Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameterArray);
    }

    /**
     * Slot 5 reads this event's packet for equals.
     */
    private static Chat readPacket(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                site = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Chat) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType packetGetterType() {
        // Chat getter type, shared by slots 5, 6, 10, 19 and 20.
        final Class<?>[] parameterArray = {ChatPlaceholderRequestEvent.class};
        return MethodType.methodType(Chat.class, parameterArray);
    }

    /**
     * Slot 6 reads the other event's packet.
     */
    private static Chat readOtherPacket(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                site = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(6, null, e);
            }
        }
        try {
            return (Chat) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 7 compares packets and is called only when this event's packet is non-null.
     */
    private static boolean equalsPacket(final java.lang.Object o, final java.lang.Object o2) {
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                site = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectsEqualType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(7, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(o, o2);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 8 reads the player for hashCode.
     */
    private static ProxiedAPIPlayer readProxiedPlayerForHash(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                site = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(8, null, e);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 9 hashes a non-null player as Object to int; the (int) cast fixes the exact call type.
     */
    private static int proxiedPlayerHash(final java.lang.Object o) {
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                site = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(9, null, e);
            }
        }
        try {
            return (int) ((CallSite) site.get()).getTarget().invokeExact(o);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType hashType() {
        // Object to int, shared by slots 9 and 11.
        final Class<?>[] parameterArray = {Object.class};
        return MethodType.methodType(Integer.TYPE, parameterArray);
    }

    /**
     * Slot 10 reads the packet for hashCode.
     */
    private static Chat readPacketForHash(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                site = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(10, null, e);
            }
        }
        try {
            return (Chat) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 11 hashes a non-null packet.
     */
    private static int packetHash(final java.lang.Object o) {
        Linkage site = Linkage.cells.get(11);
        if (site == null) {
            try {
                site = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", hashType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(11, null, e);
            }
        }
        try {
            return (int) ((CallSite) site.get()).getTarget().invokeExact(o);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 12 produces toString's final String from the builder.
     */
    private static String builderToString(final StringBuilder stringBuilder) {
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                site = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(stringBuilder);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType builderToStringType() {
        // StringBuilder to String, used only by slot 12.
        final Class<?>[] parameterArray = {StringBuilder.class};
        return MethodType.methodType(String.class, parameterArray);
    }

    /**
     * Slot 13 appends the last literal in toString and returns the builder, so the calls can nest.
     */
    private static StringBuilder appendLiteralA(final StringBuilder stringBuilder, final String s) {
        Linkage site = Linkage.cells.get(13);
        if (site == null) {
            try {
                site = Linkage.keep(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(13, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(stringBuilder, s);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType appendStringType() {
        // (StringBuilder, String) returning StringBuilder, shared by slots 13, 15 and 17.
        final Class<?>[] parameterArray = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameterArray);
    }

    /**
     * Slot 14 appends the packet as an Object; a null packet still reaches the target, since
     * toString does no null check.
     */
    private static StringBuilder appendObject(final StringBuilder stringBuilder, final java.lang.Object o) {
        Linkage site = Linkage.cells.get(14);
        if (site == null) {
            try {
                site = Linkage.keep(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(14, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(stringBuilder, o);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType appendObjectType() {
        // Shared by slots 14 and 16.
        final Class<?>[] parameterArray = {StringBuilder.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameterArray);
    }

    /**
     * Slot 15 appends the literal that sits between player and packet.
     */
    private static StringBuilder appendLiteralB(final StringBuilder stringBuilder, final String s) {
        Linkage site = Linkage.cells.get(15);
        if (site == null) {
            try {
                site = Linkage.keep(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(15, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(stringBuilder, s);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 16 appends the player as an Object.
     */
    private static StringBuilder appendObjectB(final StringBuilder stringBuilder, final java.lang.Object o) {
        Linkage site = Linkage.cells.get(16);
        if (site == null) {
            try {
                site = Linkage.keep(16, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendObjectType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(16, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(stringBuilder, o);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 17 appends the opening literal, the first step of toString.
     */
    private static StringBuilder appendLiteralC(final StringBuilder stringBuilder, final String s) {
        Linkage site = Linkage.cells.get(17);
        if (site == null) {
            try {
                site = Linkage.keep(17, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendStringType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(17, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) site.get()).getTarget().invokeExact(stringBuilder, s);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 18 reads the player for toString.
     */
    private static ProxiedAPIPlayer readProxiedPlayerForString(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(18);
        if (site == null) {
            try {
                site = Linkage.keep(18, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(18, null, e);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 19 reads the packet for toString.
     */
    private static Chat readPacketForString(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(19);
        if (site == null) {
            try {
                site = Linkage.keep(19, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(19, null, e);
            }
        }
        try {
            return (Chat) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 20 backs getPacket.
     */
    private static Chat loadPacket(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(20);
        if (site == null) {
            try {
                site = Linkage.keep(20, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(20, null, e);
            }
        }
        try {
            return (Chat) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 21 backs getProxiedAPIPlayer and is the last of the 22 slots.
     */
    private static ProxiedAPIPlayer loadProxiedPlayer(final ChatPlaceholderRequestEvent chatPlaceholderRequestEvent) {
        Linkage site = Linkage.cells.get(21);
        if (site == null) {
            try {
                site = Linkage.keep(21, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", playerGetterType()), null);
            } catch (final LinkageError e) {
                site = Linkage.keep(21, null, e);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) site.get()).getTarget().invokeExact(chatPlaceholderRequestEvent);
        } catch (final Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    // Caches each linked call site (or its linkage failure) in its own slot
    private static final class Linkage {
        /**
         * Set on a failed link; when non-null, get throws it and value is ignored.
         */
        final LinkageError error;
        /**
         * The linked CallSite, or in slot 1 the bootstrap MethodHandle.
         */
        final java.lang.Object value;
        /**
         * Twenty-two slots: 0 and 2 to 21 hold call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells;

        static {
            cells = new AtomicReferenceArray<>(22);
        }

        Linkage(final java.lang.Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final java.lang.Object o, final LinkageError linkageError) {
            // First writer wins: compareAndSet only succeeds on an empty slot, and the stored
            // entry is returned, so racing threads end up using the same site or error.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        java.lang.Object get() {
            // Throws the cached error on every call, so a failed link stays failed for the life of
            // the class.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks the result: it must be a
         * CallSite whose target type equals the requested type, delegate[2].
         */
        static java.lang.Object linkSite(final MethodHandle methodHandle, final java.lang.Object... delegate) {
            try {
                final java.lang.Object made = methodHandle.invokeWithArguments(delegate);
                // A null from bootstrap also fails this test, becoming a ClassCastException and
                // then a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(delegate[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error ex) {
                throw ex;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for constants: it needs a handle that takes at least two arguments with Lookup
         * first. It runs that handle and passes the result through an identity handle for the
         * class in delegate[2], which converts the value to that type.
         */
        static java.lang.Object linkConstant(final MethodHandle methodHandle, final java.lang.Object... delegate) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) delegate[2]).invoke(methodHandle.invokeWithArguments(delegate));
            } catch (final Error ex) {
                throw ex;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass:
         * IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and any other to
         * IncompatibleClassChangeError.
         */
        static LinkageError toError(final ReflectiveOperationException ex) {
            // A LinkageError already sitting as the cause is returned unchanged.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                e = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the exception
            // itself.
            e.initCause(ex.getCause() == null ? ex : ex.getCause());
            return e;
        }

        static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
            // Throws x unchanged, checked or not, through an unchecked cast to T; it never
            // returns, and callers write throw rethrow(t) only to satisfy the compiler.
            throw (T) x;
        }
    }
}
