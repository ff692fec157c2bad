/*
 * Rewrites the chat text of outgoing packets before ProtocolLib sends them. It reads the component
 * at field index 0 and parses it into BungeeCord components. Each TextComponent child in the first
 * component's extra list is run through colorize for the receiving player, and the result is
 * written back. Every outside call goes through a private static wrapper that owns one slot of
 * Linkage.cells: on first use it links a call site through bootstrap, then caches either that site
 * or the LinkageError raised. bootstrap resolves its target from linkNames, which the static
 * initializer builds from constants and strings, so those three init steps must run in their fixed
 * order.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.packet;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A ProtocolLib adapter whose owning plugin and listened packet type both come from linked calls
 * made in the constructor.
 */
public class BossBarPacketHandler extends PacketAdapter {

    /**
     * Indexed by the number passed to bootstrap as the call-site name. Each entry splits into
     * parts: class name at index 0, member name at 1, a descriptor or linkClasses index at 2, and
     * a marker at 3 whose length picks the lookup kind.
     */
    private static String[] linkNames;
    /**
     * Field types for field-kind link entries, looked up by the number in part 2 of an entry.
     */
    private static Class[] linkClasses;
    /**
     * Small integers used as array sizes and indices by every other static member; it must be
     * filled first.
     */
    private static int[] constants;
    /**
     * Decoded text from which linkNames is built; slot 0 also serves as the separator that
     * bootstrap splits entries on.
     */
    private static String[] strings;
    static {
        // Order matters: initStrings indexes by constants and xorDecode reads constants[1], and
        // initLinkNames reads both arrays.
        initConstants();
        initStrings();
        initLinkNames();
    }

    public BossBarPacketHandler() {
        // Java evaluates these arguments before the object exists. getCloudCore, asBukkitCore,
        // getPlugin and getPacketType link cells 28, 27, 26 and 29 here, so any linkage failure
        // makes construction itself fail.
        super(getPlugin(asBukkitCore(getCloudCore())), getPacketType());
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        PacketContainer packet = getPacket(event);
        // Goes from event to Bukkit player to UUID, then asks the core for the matching API
        // player; that player is later passed to colorize.
        BukkitAPIPlayer player = getApiPlayer(toBukkitCore(getCore()), getUniqueId(getEventPlayer(event)));
        // When the player is not ready, the packet is left exactly as ProtocolLib built it.
        if (!isReady(player))
            return;

        StructureModifier<Object> modifier = getStructure(packet);
        // constants[1] is 0, so this reads the first field of the general modifier and casts it to
        // WrappedChatComponent.
        WrappedChatComponent component = (WrappedChatComponent) readModifier(modifier, constants[1]);

        // The null check comes first because getJson is called on the component; a blank JSON also
        // leaves the packet untouched.
        if (component == null || isBlank(getJson(component)))
            return;

        // The text to parse comes from a separate linked call (cell 13) that has the same type as
        // getJson but may resolve to a different member.
        BaseComponent[] comp = parseComponents(getJsonText(component));

        // Only the first parsed component is used, and only if it is a TextComponent. For an empty
        // array, 0 > 0 is false, so text is null and the method returns.
        TextComponent text = comp.length > constants[1] && comp[constants[1]] instanceof TextComponent ? (TextComponent) comp[constants[1]] : null;

        if (text == null)
            return;

        // Without an extra list there is nothing to colorize. getExtra and getExtraList share a
        // site type but use separate cells 14 and 16.
        if (getExtra(text) == null)
            return;

        // Walks only the direct children of the first component. Nested extras of those children
        // are not visited, and non-text children are skipped.
        for (Iterator<BaseComponent> iterator = iteratorOf(getExtraList(text)); hasNext(iterator); ) {
            BaseComponent base = (BaseComponent) next(iterator);
            if (base instanceof TextComponent) {
                TextComponent baseText = (TextComponent) base;
                // Replaces each child's text in place, so the changes are held inside text itself
                // and need no rebuild before serializing.
                setText(baseText, colorize(player, getText(baseText)));
            }
        }


        // Fetched through cell 23, which has the same site type as getStructure but is linked on
        // its own.
        StructureModifier<WrappedChatComponent> writer = getModifiers(packet);
        // Only text is serialized back, so any top-level components after the first from the parse
        // are not written. The write goes to the same index 0 that was read.
        writeModifier(writer, constants[1], fromJson(toJson(text)));

    }

    // Resolves the member described by the encoded link entry into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The site name must parse as an int, or parseInt throws and the catch below returns
            // null. split treats the separator as a regular expression.
            String[] parts = linkNames[Integer.parseInt(name)].split(strings[constants[1]]);
            Class<?> target = Class.forName(parts[constants[1]]);
            String memberName = parts[constants[0]];
            MethodHandle handle = null;

            // Kind is measured by the marker's length, not its content. Lengths 0 to 2 pick
            // methods (2 is virtual, lower is static); 3 is an instance getter, and higher lengths
            // pick the static getter, setter or static setter.
            int kind = parts[constants[2]].length();
            if (kind <= constants[3]) {
                // The descriptor is resolved against this class's loader, so every type it names
                // must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[3]], BossBarPacketHandler.class.getClassLoader());
                if (kind == constants[3]) {
                    handle = lookup.findVirtual(target, memberName, methodType);
                } else {
                    handle = lookup.findStatic(target, memberName, methodType);
                }
            } else {
                // Field entries carry a linkClasses index instead of a descriptor; linkClasses has
                // one slot, so only index 0 is valid.
                Class<?> classType = linkClasses[Integer.parseInt(parts[constants[3]])];
                if (kind == constants[2]) {
                    handle = lookup.findGetter(target, memberName, classType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(target, memberName, classType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(target, memberName, classType);
                } else {
                    handle = lookup.findStaticSetter(target, memberName, classType);
                }
            }

            // A ConstantCallSite never retargets, so the cached site always calls the same member.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Returning null is not silent downstream: Linkage.site sees a non-CallSite, throws
            // ClassCastException and wraps it in BootstrapMethodError. That error is cached as a
            // LinkageError for the slot.
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the text and XORs it with the repeating key.
    private static String xorDecode(String encoded, String key) {
        // The Base64 bytes are read back as UTF-8 text, so the XOR that follows works on chars
        // rather than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] chars = key.toCharArray();
        // The key position starts at 0 and wraps with modulo; with a three-char key, encoded chars
        // use key positions 0, 1, 2, 0, 1 and so on.
        int idx = constants[1];
        for (char ch : encoded.toCharArray()) {
            builder.append((char) (ch ^ chars[idx++ % chars.length]));
        }
        return String.valueOf(builder);
    }

    // DES-decrypts with a key made from the leading bytes of the key's digest.
    private static String desDecodeTruncated(String encoded, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Keeps only the first constants[8] digest bytes; Arrays.copyOf would pad with zeros
            // if the digest were shorter.
            keyBytes = Arrays.copyOf(keyBytes, constants[8]);
            SecretKeySpec secret = new SecretKeySpec(keyBytes, "DES");
            // A bare "DES" transformation takes the provider's default mode and padding, which
            // must match how the input was encrypted.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secret);
            byte[] toDecrypt = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(toDecrypt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including a bad padding or Base64 error, yields null, and that null is
            // stored in strings.
            e.printStackTrace();
            return null;
        }
    }

    private static void initLinkNames() {
        // The slots are written in a permuted order, so linkNames[i] generally does not hold
        // strings[i]; the assignments below define the mapping.
        linkNames = new String[constants[6]];
        linkNames[constants[7]] = strings[constants[0]];
        linkNames[constants[2]] = strings[constants[3]];
        linkNames[constants[8]] = strings[constants[2]];
        linkNames[constants[9]] = strings[constants[4]];
        linkNames[constants[10]] = strings[constants[5]];
        linkNames[constants[11]] = strings[constants[12]];
        linkNames[constants[3]] = strings[constants[13]];
        linkNames[constants[12]] = strings[constants[8]];
        linkNames[constants[14]] = strings[constants[15]];
        linkNames[constants[16]] = strings[constants[11]];
        linkNames[constants[17]] = strings[constants[18]];
        linkNames[constants[0]] = strings[constants[9]];
        linkNames[constants[1]] = strings[constants[19]];
        linkNames[constants[4]] = strings[constants[20]];
        linkNames[constants[18]] = strings[constants[14]];
        linkNames[constants[20]] = strings[constants[21]];
        linkNames[constants[19]] = strings[constants[16]];
        linkNames[constants[22]] = strings[constants[23]];
        linkNames[constants[5]] = strings[constants[7]];
        linkNames[constants[23]] = strings[constants[17]];
        linkNames[constants[13]] = strings[constants[10]];
        linkNames[constants[24]] = strings[constants[24]];
        linkNames[constants[15]] = strings[constants[22]];
        linkNames[constants[21]] = strings[constants[6]];

        // Sized by constants[0], which is 1, so it holds exactly the one field type set next.
        linkClasses = new Class[constants[0]];
        linkClasses[constants[1]] = PacketType.class;
    }

    // Decrypts using the full digest of the key as secret.
    private static String desDecode(String encoded, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Unlike desDecodeTruncated, the whole digest is used as key material with no
            // trimming.
            SecretKeySpec secret = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secret);
            byte[] toDecrypt = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(toDecrypt), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        constants = new int[26];
        // These first four values come from literal string lengths and a mask: 1, 0, 3 and 2. They
        // serve as the part indices in bootstrap and the low slot numbers elsewhere.
        constants[0] = " ".length();
        // Anything ANDed with 0 is 0, so constants[1] is always 0.
        constants[1] = 0 & (0x6D ^ 0x6F);
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x70 ^ 0x7c ^ (0x12 ^ 0x1a);
        constants[5] = 0x33 ^ 0x36;
        constants[6] = 28 + 94 - 109 + 154 ^ 125 + 74 - 82 + 74;
        constants[7] = 0x98 ^ 0x8b;
        constants[8] = 0x57 ^ 0x1b ^ (0xf6 ^ 0xb2);
        constants[9] = 0xc9 ^ 0xc5;
        constants[10] = 2 ^ 0x17;
        constants[11] = 0x3d ^ 0x49 ^ (0xd9 ^ 0xa7);
        constants[12] = 0x8e ^ 0x84 ^ (0x57 ^ 0x5b);
        constants[13] = 81 + 33 - 31 + 81 ^ 12 + 150 - 36 + 37;
        constants[14] = 0xa6 ^ 0xa9;
        constants[15] = 78 + 95 - 81 + 37 ^ 129 + 77 - 149 + 79;
        constants[16] = 0x72 ^ 0x7d ^ (0x7b ^ 0x65);
        constants[17] = 0xd3 ^ 0xc7;
        constants[18] = 0x4e ^ 0x33 ^ (0x78 ^ 0xe);
        constants[19] = 0x6c ^ 0x61;
        constants[20] = 0x16 ^ 0x6b ^ (0xc3 ^ 0xb0);
        constants[21] = 0xa2 ^ 0xb2;
        constants[22] = 0x7a ^ 0x15 ^ (0x59 ^ 0x21);
        constants[23] = 74 + 39 - -15 + 22 ^ 66 + 48 - 67 + 85;
        constants[24] = 0x3e ^ 7 ^ (0x91 ^ 0xbe);
        constants[25] = 0x97 ^ 0x8e;
    }

    private static void initStrings() {
        // Each slot is filled once; a decoder that fails leaves null in its slot.
        strings = new String[constants[25]];
        strings[constants[1]] = xorDecode("", "");
        strings[constants[0]] = desDecode("", "");
        strings[constants[3]] = desDecodeTruncated("", "");
        strings[constants[2]] = desDecodeTruncated("", "");
        strings[constants[4]] = desDecode("", "");
        strings[constants[5]] = desDecodeTruncated("", "");
        strings[constants[12]] = xorDecode("", "");
        strings[constants[13]] = xorDecode("", "");
        strings[constants[8]] = xorDecode("", "");
        strings[constants[15]] = desDecode("", "");
        strings[constants[11]] = desDecode("", "");
        strings[constants[18]] = desDecodeTruncated("", "");
        strings[constants[9]] = desDecodeTruncated("", "");
        strings[constants[19]] = xorDecode("", "");
        strings[constants[20]] = xorDecode("", "");
        strings[constants[14]] = xorDecode("", "");
        strings[constants[21]] = desDecodeTruncated("", "");
        strings[constants[16]] = desDecode("", "");
        strings[constants[23]] = desDecodeTruncated("", "");
        strings[constants[7]] = desDecodeTruncated("", "");
        strings[constants[17]] = desDecodeTruncated("", "");
        strings[constants[10]] = desDecodeTruncated("", "");
        strings[constants[24]] = desDecodeTruncated("", "");
        strings[constants[22]] = xorDecode("", "");
        strings[constants[6]] = xorDecode("", "");
    }

    /**
     * Cell 0. All the wrappers below follow this shape: read the slot, link on a miss, then
     * invoke. A LinkageError is stored rather than thrown, so every later call rethrows the same
     * error without retrying.
     */
    private static PacketContainer getPacket(PacketEvent event) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If two threads race here, both may link, but keep stores only the first entry
                // and both go on to use that one.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and the static argument types to match siteType1 exactly,
            // or a WrongMethodTypeException is thrown.
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable e) {
            // Because pass is declared to return RuntimeException, the compiler accepts the throw,
            // while any checked throwable from the target still propagates unchanged.
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Cell 1 caches the handle to bootstrap itself, shared by every other wrapper when it links.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BossBarPacketHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so the slot stores
                // a single error type.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's parameter list (Lookup, String, MethodType) and its CallSite
        // return type, or findStatic fails.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType siteType1() {
        return MethodType.methodType(PacketContainer.class, new Class[]{PacketEvent.class});
    }

    /**
     * Cell 2; the target takes the core first and the UUID second.
     */
    private static BukkitAPIPlayer getApiPlayer(BukkitCore core, UUID id) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, id);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType2() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class[]{BukkitCore.class, UUID.class});
    }

    /**
     * Cell 3, with the same site type as asBukkitCore (cell 27); the two are linked separately.
     */
    private static BukkitCore toBukkitCore(CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType3() {
        return MethodType.methodType(BukkitCore.class, new Class[]{CloudBasedCore.class});
    }

    /**
     * Cell 4, taking no arguments; getCloudCore (cell 28) uses the same siteType4.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType4() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    /**
     * Cell 5.
     */
    private static UUID getUniqueId(Player player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType5() {
        return MethodType.methodType(UUID.class, new Class[]{Player.class});
    }

    /**
     * Cell 6; the resulting Player feeds getUniqueId.
     */
    private static Player getEventPlayer(PacketEvent event) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType6() {
        return MethodType.methodType(Player.class, new Class[]{PacketEvent.class});
    }

    /**
     * Cell 7.
     */
    private static boolean isReady(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The cast is to primitive boolean to match siteType7; a cast to Boolean would break
            // invokeExact.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType7() {
        return MethodType.methodType(boolean.class, new Class[]{BukkitAPIPlayer.class});
    }

    /**
     * Cell 8; the index stays a primitive int so the call type matches siteType8.
     */
    private static Object readModifier(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType8() {
        return MethodType.methodType(Object.class, new Class[]{StructureModifier.class, int.class});
    }

    /**
     * Cell 9; its siteType9 is reused by getModifiers.
     */
    private static StructureModifier getStructure(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType9() {
        return MethodType.methodType(StructureModifier.class, new Class[]{PacketContainer.class});
    }

    /**
     * Cell 10.
     */
    private static boolean isBlank(String cs) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(cs);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType10() {
        return MethodType.methodType(boolean.class, new Class[]{String.class});
    }

    /**
     * Cell 11; the same siteType11 also serves getJsonText in cell 13.
     */
    private static String getJson(WrappedChatComponent wrappedChatComponent) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(wrappedChatComponent);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType11() {
        return MethodType.methodType(String.class, new Class[]{WrappedChatComponent.class});
    }

    /**
     * Cell 12; returns the whole parsed array, which the caller may find empty.
     */
    private static BaseComponent[] parseComponents(String json) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (BaseComponent[]) ((CallSite) linked.get()).getTarget().invokeExact(json);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType12() {
        return MethodType.methodType(BaseComponent[].class, new Class[]{String.class});
    }

    /**
     * Cell 13.
     */
    private static String getJsonText(WrappedChatComponent wrappedChatComponent) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(wrappedChatComponent);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Cell 14; the result is used only for the null check before the loop.
     */
    private static List getExtra(TextComponent textComponent) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(textComponent);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType13() {
        return MethodType.methodType(List.class, new Class[]{TextComponent.class});
    }

    /**
     * Cell 15; yields the iterator that hasNext and next then step through.
     */
    private static Iterator iteratorOf(List list) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType14() {
        return MethodType.methodType(Iterator.class, new Class[]{List.class});
    }

    /**
     * Cell 16; this list is the one actually iterated.
     */
    private static List getExtraList(TextComponent textComponent) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(textComponent);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Cell 17.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType15() {
        return MethodType.methodType(boolean.class, new Class[]{Iterator.class});
    }

    /**
     * Cell 18; returns Object, and the caller casts it to BaseComponent.
     */
    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType16() {
        return MethodType.methodType(Object.class, new Class[]{Iterator.class});
    }

    /**
     * Cell 19; a void target.
     */
    private static void setText(TextComponent textComponent, String string) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        // The invokeExact call stands as a bare statement, so its call type returns void, which
        // matches siteType17.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(textComponent, string);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType17() {
        return MethodType.methodType(void.class, new Class[]{TextComponent.class, String.class});
    }

    /**
     * Cell 20; receives the player resolved in onPacketSending along with the child's current
     * text.
     */
    private static String colorize(BukkitAPIPlayer bukkitAPIPlayer, String string) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(bukkitAPIPlayer, string);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType18() {
        return MethodType.methodType(String.class, new Class[]{BukkitAPIPlayer.class, String.class});
    }

    /**
     * Cell 21.
     */
    private static String getText(TextComponent textComponent) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(textComponent);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType19() {
        return MethodType.methodType(String.class, new Class[]{TextComponent.class});
    }

    /**
     * Cell 22; the returned modifier is ignored by the caller.
     */
    private static StructureModifier writeModifier(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType20() {
        return MethodType.methodType(StructureModifier.class, new Class[]{StructureModifier.class, int.class, Object.class});
    }

    /**
     * Cell 23.
     */
    private static StructureModifier getModifiers(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Cell 24; wraps the serialized JSON for writing back into the packet.
     */
    private static WrappedChatComponent fromJson(String json) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType21()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (WrappedChatComponent) ((CallSite) linked.get()).getTarget().invokeExact(json);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType21() {
        return MethodType.methodType(WrappedChatComponent.class, new Class[]{String.class});
    }

    /**
     * Cell 25; takes a BaseComponent, so the TextComponent passed in widens to match siteType22.
     */
    private static String toJson(BaseComponent baseComponent) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType22()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(baseComponent);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType22() {
        return MethodType.methodType(String.class, new Class[]{BaseComponent.class});
    }

    /**
     * Cell 26; used only by the constructor.
     */
    private static JavaPlugin getPlugin(BukkitCore core) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType23()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType23() {
        return MethodType.methodType(JavaPlugin.class, new Class[]{BukkitCore.class});
    }

    /**
     * Cell 27.
     */
    private static BukkitCore asBukkitCore(CloudBasedCore cloudBasedCore) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Cell 28.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Cell 29, the last of the 30 cells.
     */
    private static PacketType getPacketType() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType24()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType siteType24() {
        return MethodType.methodType(PacketType.class, new Class[0]);
    }

    // Caches each linked call site, or the linkage error raised while linking it.
    private static final class Linkage {

        /**
         * One slot per wrapper, indices 0 to 29; a null slot means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);

        /**
         * Holds a CallSite for call-site slots or a MethodHandle for slot 1; it is null when error
         * is set.
         */
        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only succeeds on an empty slot, so the first stored entry wins.
            // Reading back the slot gives every racing caller that same entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrown on every access, so a failed slot stays failed for the life of the class.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, the site name and the expected MethodType, in bootstrap's
                // parameter order.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType; the target must match it exactly, which is
                // what lets the wrappers use invokeExact safely.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                // Errors pass through unwrapped. Only LinkageErrors are caught and cached by the
                // wrappers; any other Error reaches the caller and leaves the slot empty.
                throw error;
            } catch (Throwable t) {
                // Checked and runtime exceptions become a BootstrapMethodError, which is itself a
                // LinkageError and so gets cached.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and that takes at least
                // two arguments.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passes the bootstrap result through an identity handle of type args[2], which
                // checks and casts it to that class.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError already present as the cause is reused as is.
            if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause();
            LinkageError le = new IncompatibleClassChangeError(exception.getMessage());
            // Later checks override earlier ones, so the most specific error type wins. A
            // NoSuchMethodException, for example, becomes a NoSuchMethodError whose cause is the
            // exception itself when it has no cause of its own.
            if (exception instanceof IllegalAccessException) le = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) le = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) le = new NoSuchFieldError(exception.getMessage());
            le.initCause(exception.getCause() == null ? exception : exception.getCause());
            return le;
        }

        /**
         * T is inferred as RuntimeException at each call site, and the cast is erased at runtime,
         * so the original throwable is rethrown as is. pass never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
