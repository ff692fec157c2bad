/*
 * Rewrites a text value inside title packets in both directions through the proxy. It finds the
 * API player for the packet's connection, passes a string read from the packet through that player
 * object, and writes the result back. The static initializer builds three tables in a fixed order:
 * the int index table, the decoded strings, then the call-site descriptor table. Every outside
 * call goes through a private dynamicCall method. Each one links a method handle on first use
 * through the bootstrap method and caches the result, or the linkage error, in a Linkage cell.
 */
package net.galrevik.serverapi.internal.handlers.proxied.packet;

import de.exceptionflug.protocolize.api.event.PacketReceiveEvent;
import de.exceptionflug.protocolize.api.event.PacketSendEvent;
import de.exceptionflug.protocolize.api.handler.PacketAdapter;
import de.exceptionflug.protocolize.api.protocol.Stream;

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

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.protocol.DefinedPacket;
import net.md_5.bungee.protocol.packet.Title;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class TitlePacketHandler extends PacketAdapter<Title> {

    /**
     * Call-site descriptor table, indexed by the number the bootstrap parses from the site name.
     * Each entry is split into class, member name, descriptor or type index, and kind. initNames
     * fills it by copying decoded strings in a permuted order.
     */
    private static String[] names = null;
    /**
     * Index table used in place of literal ints throughout this class. It must be filled before
     * the other two initializers run, because both index with it.
     */
    private static int[] intConstants = null;
    /**
     * Field types for getter and setter entries. The bootstrap reads it at the position parsed
     * from an entry's third field.
     */
    private static Class<?>[] classes;
    /**
     * Decoded strings, copied into names by initNames. Slot intConstants[0] is not copied; the
     * bootstrap uses it as the field separator when splitting an entry.
     */
    private static String[] encodedStrings;

    static {
        // The order here is required: initEncodedStrings and initNames both read intConstants, and
        // initNames reads encodedStrings, so reordering these calls would throw
        // NullPointerException during class initialization.
        initIntConstants();
        initEncodedStrings();
        initNames();
    }

    /**
     * Reverses a repeating-key XOR. The input is Base64 text of UTF-8 bytes, and the key is reused
     * cyclically. Because XOR is its own inverse, the same routine would also produce the encoded
     * form.
     */
    private static String decodeXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] k = key.toCharArray();

        // The key position starts at intConstants[0], which works out to 0, so with key "ab" the
        // decoded characters are XORed with a, b, a, b and so on.
        int i = intConstants[0];
        for (char c : obj.toCharArray()) {
            // The modulo wraps the key index, so a key shorter than the text is repeated rather
            // than overrun.
            sb.append((char) (c ^ k[i % k.length]));
            i++;
        }

        return String.valueOf(sb);
    }

    private static void initNames() {
        // intConstants[6] is 12, and the twelve assignments below fill each slot 0 to 11 exactly
        // once, so no entry stays null.
        names = new String[intConstants[6]];
        names[intConstants[7]] = encodedStrings[intConstants[1]];
        names[intConstants[8]] = encodedStrings[intConstants[3]];
        names[intConstants[9]] = encodedStrings[intConstants[2]];
        names[intConstants[4]] = encodedStrings[intConstants[4]];
        names[intConstants[10]] = encodedStrings[intConstants[5]];
        names[intConstants[2]] = encodedStrings[intConstants[10]];
        names[intConstants[11]] = encodedStrings[intConstants[12]];
        names[intConstants[12]] = encodedStrings[intConstants[11]];
        names[intConstants[1]] = encodedStrings[intConstants[7]];
        names[intConstants[3]] = encodedStrings[intConstants[9]];
        names[intConstants[0]] = encodedStrings[intConstants[8]];
        names[intConstants[5]] = encodedStrings[intConstants[6]];
        classes = new Class[intConstants[0]];
    }

    /**
     * Registers for Title packets on the given stream, so receive and send are only called with
     * that packet type.
     */
    public TitlePacketHandler(Stream stream) {
        super(stream, Title.class);
    }

    /**
     * Decrypts Base64 ciphertext with single DES. The key is the first 8 bytes of a digest of the
     * key text. Any failure is printed and turned into a null result, and that null is stored in
     * encodedStrings as is.
     */
    private static String decryptDes(String obj, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));

            // intConstants[11] is 8. DES needs exactly 8 key bytes, so the digest is cut down to
            // that length.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, intConstants[11]);

            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher c = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            c.init(intConstants[3], keySpec);

            // The plaintext bytes are read back as UTF-8. This matches how the key text and input
            // are turned into bytes.
            String decrypt = new String(c.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypt;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Handles a title packet coming into the proxy. It stops early if the event holds no packet,
     * if no player can be obtained from it, or if the first string read from the packet is null.
     * Only after the packet has been updated does it run the final void call on the event.
     */
    @Override
    public void receive(PacketReceiveEvent<Title> event) {
        Title packet = (Title) dynamicCall0(event);
        if (packet == null) return;

        if (dynamicCall1(event) == null) return;

        // Goes from the core object returned by a no-argument target, converted to BungeeCore,
        // plus the player's UUID, to the matching ProxiedAPIPlayer.
        ProxiedAPIPlayer apiPlayer = dynamicCall2(dynamicCall3(dynamicCall4()), dynamicCall5(dynamicCall6(event)));
        if (dynamicCall7(packet) == null) return;
        // Reads a string from the packet, maps it through the API player, and writes the result
        // back into the packet. The write happens before the event call on the next line.
        dynamicCall8(packet, dynamicCall9(apiPlayer, dynamicCall10(packet)));
        // Runs last, so that whatever it does to the event sees the rewritten packet.
        dynamicCall11(event);
    }

    /**
     * Outgoing counterpart of receive, with the same lookup and rewrite through its own call sites
     * (cells 13 to 22). It has no player null check and no final event call.
     */
    @Override
    public void send(PacketSendEvent<Title> event) {
        Title packet = (Title) dynamicCall12(event);
        if (packet == null) return;

        // There is no null check on the player here, unlike receive. A null player is passed
        // straight to the UUID lookup.
        ProxiedAPIPlayer apiPlayer = dynamicCall13(dynamicCall14(dynamicCall15()), dynamicCall16(dynamicCall17(event)));
        if (dynamicCall18(packet) == null) return;
        dynamicCall19(packet, dynamicCall20(apiPlayer, dynamicCall21(packet)));
    }

    /**
     * Fills all 13 slots, 0 to 12, through three decoders. The slot indices come from
     * intConstants, so this must run after initIntConstants.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[intConstants[13]];
        encodedStrings[intConstants[0]] = decryptDes("", "");
        encodedStrings[intConstants[1]] = decryptFullDigest("", "");
        encodedStrings[intConstants[3]] = decodeXor("", "");
        encodedStrings[intConstants[2]] = decodeXor("", "");
        encodedStrings[intConstants[4]] = decodeXor("", "");
        encodedStrings[intConstants[5]] = decryptDes("", "");
        encodedStrings[intConstants[10]] = decodeXor("", "");
        encodedStrings[intConstants[12]] = decodeXor("", "");
        encodedStrings[intConstants[11]] = decryptDes("", "");
        encodedStrings[intConstants[7]] = decodeXor("", "");
        encodedStrings[intConstants[9]] = decodeXor("", "");
        encodedStrings[intConstants[8]] = decryptFullDigest("", "");
        encodedStrings[intConstants[6]] = decryptFullDigest("", "");
    }

    /**
     * Every entry is plain int arithmetic evaluated once at class load. Java precedence applies: +
     * and - bind tighter than ^, and ^ binds tighter than &.
     */
    private static void initIntConstants() {
        intConstants = new int[14];
        // Worked out: (198 ^ 193) & ((0x30 ^ 0x37) ^ -1) is 7 & -8, which is 0. The next three
        // lines give 1, 3 and 2 from the lengths of the space strings.
        intConstants[0] = (6 + 138 - 94 + 148 ^ 81 + 107 - -4 + 1) & (0x27 ^ 0x17 ^ (0x46 ^ 0x71) ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x11 ^ 0x15;
        intConstants[5] = 0x78 ^ 0x4C ^ (0x72 ^ 0x43);
        intConstants[6] = "  ".length() ^ (0xB ^ 0x5);
        intConstants[7] = 0x27 ^ 0x2E;
        intConstants[8] = 0x30 ^ 0x51 ^ (0xF7 ^ 0x9D);
        intConstants[9] = 0x35 ^ 0x73 ^ (0x7E ^ 0x32);
        intConstants[10] = 51 + 2 - -103 + 8 ^ 7 + 70 - 9 + 94;
        intConstants[11] = 0x52 ^ 0x5A;
        intConstants[12] = 0xC4 ^ 0xC3;
        intConstants[13] = 0x25 ^ 0x28;
    }

    // Resolves a call site from the decoded "class, name, kind, descriptor" entry selected by the site name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Any exception while building the handle is printed and null is returned. Linkage.site
        // then rejects that null as not a CallSite and wraps the error in BootstrapMethodError.
        try {
            // The site name must parse as an int below names.length (12), or the lookup throws and
            // falls into the catch below.
            String[] dynamicData = names[Integer.parseInt(s)].split(encodedStrings[intConstants[0]]);
            Class<?> clazz = Class.forName(dynamicData[intConstants[0]]);
            String name = dynamicData[intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth field selects the lookup kind. Length 1 means findStatic, 2
            // findVirtual, 3 findGetter, 4 findStaticGetter, 5 findSetter, and 6 or more
            // findStaticSetter.
            int length = dynamicData[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // Method entries read the third field as a JVM method descriptor, resolved with
                // this class's loader so that plugin types such as Title can be found.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(dynamicData[intConstants[3]], TitlePacketHandler.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, methodType2);
                } else {
                    methodHandle = lookup.findStatic(clazz, name, methodType2);
                }
            } else {
                // Field entries instead read the third field as an int index into classes, giving
                // the field type.
                Class<?> type = classes[Integer.parseInt(dynamicData[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(clazz, name, type);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, type);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(clazz, name, type);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, name, type);
                }
            }
            // ConstantCallSite fixes the target, so each site's handle never changes after
            // linking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same decryption flow as decryptDes, except the whole digest is used as the key instead of a
     * prefix. The key length therefore follows the digest algorithm. Failures likewise print and
     * return null.
     */
    private static String decryptFullDigest(String obj, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec keySpec = new SecretKeySpec(digestOfPassword, "");
            Cipher c = Cipher.getInstance("");
            c.init(intConstants[3], keySpec);

            String decrypt = new String(c.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypt;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Each dynamicCall method links its own call site once (cached by cell index) and invokes its target.
    private static DefinedPacket dynamicCall0(PacketReceiveEvent event) {
        // Cell 0 caches this site. A null cell means nothing has been linked yet, and any later
        // call reuses the cached CallSite or error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.site checks that the linked target type equals receiveEventToPacketType.
                // This is needed because invokeExact below calls with exactly
                // (PacketReceiveEvent)DefinedPacket, and any other type would throw
                // WrongMethodTypeException.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", receiveEventToPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (DefinedPacket) cast sets the symbolic return type that invokeExact matches.
            // Removing the cast or changing it to Title would break the exact-type match.
            return (DefinedPacket) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked exceptions included, without wrapping.
            // get() also rethrows a cached linkage error here on every call.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up the bootstrap handle once and caches it in cell 1, which every dynamicCall method
     * shares. A reflective failure is converted into the matching LinkageError so it can be cached
     * like any other linkage result.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TitlePacketHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Linkage.failure maps, for example, NoSuchMethodException to NoSuchMethodError,
                // because a cell can only hold a LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error on every call if the lookup failed, so a broken bootstrap makes
        // every uncached site fail the same way.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the bootstrap signature (Lookup, String, MethodType) returning CallSite, or
     * findStatic in bootstrapHandle fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The MethodType helpers describe exactly the argument and return types that the caller's
     * invokeExact uses. Several call sites share one helper when their shapes match.
     */
    private static MethodType receiveEventToPacketType() {
        Class<?>[] parameters = {PacketReceiveEvent.class};
        return MethodType.methodType(DefinedPacket.class, parameters);
    }

    /**
     * Same pattern with cell 2, returning the player for an incoming event. dynamicCall6 has the
     * same shape but uses cell 7, so the two never share a link.
     */
    private static ProxiedPlayer dynamicCall1(PacketReceiveEvent event) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", receiveEventToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType receiveEventToPlayerType() {
        Class<?>[] parameters = {PacketReceiveEvent.class};
        return MethodType.methodType(ProxiedPlayer.class, parameters);
    }

    /**
     * Cell 3. Takes the core and a UUID and returns the API player; receive uses it after both
     * arguments are resolved.
     */
    private static ProxiedAPIPlayer dynamicCall2(BungeeCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreAndIdToApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreAndIdToApiPlayerType() {
        Class<?>[] parameters = {BungeeCore.class, UUID.class};
        return MethodType.methodType(ProxiedAPIPlayer.class, parameters);
    }

    /**
     * Cell 4. Converts the value from dynamicCall4 into the BungeeCore type that dynamicCall2
     * requires.
     */
    private static BungeeCore dynamicCall3(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreToBungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreToBungeeCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BungeeCore.class, parameters);
    }

    /**
     * Cell 5. A target with no arguments that yields the CloudBasedCore instance used by receive.
     */
    private static CloudBasedCore dynamicCall4() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToCloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType noArgsToCloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 6. Gets a UUID from a player; receive feeds it the player from dynamicCall6.
     */
    private static UUID dynamicCall5(ProxiedPlayer player) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToIdType() {
        Class<?>[] parameters = {ProxiedPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    private static ProxiedPlayer dynamicCall6(PacketReceiveEvent event) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", receiveEventToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Reads a string from the packet, and receive returns early if it is null.
     * dynamicCall10 has the same shape in a separate cell.
     */
    private static String dynamicCall7(Title packet) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", titleToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType titleToStringType() {
        Class<?>[] parameters = {Title.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 9. The void target writes a string into the packet. There is no cast, because the
     * invokeExact return type is void and matches titleAndStringToVoidType.
     */
    private static void dynamicCall8(Title packet, String value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", titleAndStringToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType titleAndStringToVoidType() {
        Class<?>[] parameters = {Title.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 10. Maps a packet string through the API player; its result is what gets written back
     * into the packet.
     */
    private static String dynamicCall9(ProxiedAPIPlayer apiPlayer, String value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAndStringToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType apiPlayerAndStringToStringType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String dynamicCall10(Title packet) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", titleToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Void target on the incoming event, called at the end of receive.
     */
    private static void dynamicCall11(PacketReceiveEvent event) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", receiveEventToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType receiveEventToVoidType() {
        Class<?>[] parameters = {PacketReceiveEvent.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cells 13 to 22 repeat the receive-side shapes for send, taking PacketSendEvent wherever an
     * event is passed.
     */
    private static DefinedPacket dynamicCall12(PacketSendEvent event) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendEventToPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (DefinedPacket) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sendEventToPacketType() {
        Class<?>[] parameters = {PacketSendEvent.class};
        return MethodType.methodType(DefinedPacket.class, parameters);
    }

    private static ProxiedAPIPlayer dynamicCall13(BungeeCore core, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreAndIdToApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ProxiedAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uniqueId);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BungeeCore dynamicCall14(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreToBungeeCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (BungeeCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore dynamicCall15() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToCloudCoreType()), null);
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

    private static UUID dynamicCall16(ProxiedPlayer player) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToIdType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ProxiedPlayer dynamicCall17(PacketSendEvent event) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendEventToPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (ProxiedPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sendEventToPlayerType() {
        Class<?>[] parameters = {PacketSendEvent.class};
        return MethodType.methodType(ProxiedPlayer.class, parameters);
    }

    private static String dynamicCall18(Title packet) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", titleToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void dynamicCall19(Title packet, String value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", titleAndStringToVoidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(packet, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall20(ProxiedAPIPlayer apiPlayer, String value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerAndStringToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String dynamicCall21(Title packet) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", titleToStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds the linked value or the linkage error of one call site, set at most once per cell.
    private static final class Linkage {
        /**
         * One slot per site: cell 1 holds the bootstrap handle and the other 22 the dynamicCall
         * sites. An index of 23 or more would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);

        /**
         * Holds either a CallSite or a MethodHandle, depending on the cell; callers cast it to
         * what they stored.
         */
        final Object value;
        /**
         * Non-null when linking failed. get() then throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first result for a cell be stored, even when threads race.
         * Reading the cell back means every thread then uses that same winner and the losing
         * result is discarded.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error object on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type). It then requires a CallSite whose target
         * type equals the requested type in arguments[2]. Errors pass through unchanged; anything
         * else becomes BootstrapMethodError, which is a LinkageError and so can be cached by the
         * dynamicCall catch blocks.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // Without this check a wrongly typed target would only fail later, at invokeExact,
                // with a less direct error.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as
         * is. Otherwise the default IncompatibleClassChangeError is replaced by the specific error
         * for IllegalAccessException, NoSuchMethodException or NoSuchFieldException.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // The new error's cause is the original cause when there is one, and otherwise the
            // exception itself, so the trace keeps the root failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable unchecked. T is inferred as RuntimeException at each call, so the
         * compiler asks for no throws clause. The RuntimeException return type only lets callers
         * write throw pass(thrown), so the compiler sees that branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
