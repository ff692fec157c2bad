/*
 * Wraps a ProtocolLib PacketContainer so callers can read and write one UUID field, the first UUID
 * field in the packet, through getTargetPlayer and setTargetPlayer. The static initializer builds
 * three lookup tables in a fixed order and then resolves TYPE. Every library call the class makes
 * goes through a private static helper that owns one slot of the Linkage cache. On first use, the
 * helper asks the bootstrap method for a call site, stores it, and invokes its target. The
 * bootstrap method rebuilds each member reference from the string and class tables, so those
 * tables must exist before any helper runs.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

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

/**
 * Instance state lives only in the superclass handle; everything declared here is static and
 * shared by all instances.
 */
public class WrapperPlayClientSpectate extends AbstractPacket {
    static {
        // intConstants must be filled first because the other two initializers and the decoders
        // index every array through it. The string table must exist before initBootstrapTables
        // copies from it.
        WrapperPlayClientSpectate.initIntConstants();
        WrapperPlayClientSpectate.initEncodedStrings();
        WrapperPlayClientSpectate.initBootstrapTables();
        // TYPE is resolved last because createPacketType links through bootstrap, which reads
        // bootstrapNames, bootstrapTypes and encodedStrings.
        TYPE = WrapperPlayClientSpectate.createPacketType();
    }

    public static final PacketType TYPE;
    /**
     * One entry per linkable member, indexed by the decimal site name that bootstrap parses.
     */
    private static String[] bootstrapNames;
    /**
     * Decoded strings: slot 0 is the delimiter bootstrap splits on, and slots 1 to 8 are copied
     * into bootstrapNames.
     */
    private static String[] encodedStrings;
    /**
     * Small integers used as array sizes, indices, cipher modes and kind thresholds; see
     * initIntConstants for their values.
     */
    private static int[] intConstants;
    /**
     * Field types that a field-kind entry refers to by a one-digit index.
     */
    private static Class[] bootstrapTypes;

    /**
     * The array size intConstants[9] is 9, and the nine assignments fill indices 0 to 8 once each,
     * each through one of three decoders. A decoder that fails returns null, so the matching slot
     * stays null. That only surfaces later, as a failed link when bootstrap splits or parses that
     * entry.
     */
    private static void initEncodedStrings() {
        WrapperPlayClientSpectate.encodedStrings = new String[WrapperPlayClientSpectate.intConstants[9]];
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[0]] = WrapperPlayClientSpectate.decryptWithCipher("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[1]] = WrapperPlayClientSpectate.decryptDes("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[3]] = WrapperPlayClientSpectate.decodeXor("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[2]] = WrapperPlayClientSpectate.decodeXor("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[4]] = WrapperPlayClientSpectate.decryptWithCipher("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[5]] = WrapperPlayClientSpectate.decodeXor("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[8]] = WrapperPlayClientSpectate.decodeXor("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[7]] = WrapperPlayClientSpectate.decryptWithCipher("", "");
        WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[6]] = WrapperPlayClientSpectate.decryptWithCipher("", "");
    }

    /**
     * Resolves the handle, then the UUID modifier, then reads index intConstants[0], which is 0,
     * so this returns the first UUID field of the packet. The three steps use helper slots 4, 3
     * and 2.
     */
    public UUID getTargetPlayer() {
        int n = 0;
        return (UUID) WrapperPlayClientSpectate.readField(WrapperPlayClientSpectate.getModifier(WrapperPlayClientSpectate.getHandle(this), UUID.class), WrapperPlayClientSpectate.intConstants[n]);
    }

    /**
     * bootstrapNames gets length intConstants[6] = 8, and the eight assignments fill indices 0 to
     * 7 from encodedStrings 1 to 8 in a shuffled order. For example,
     * bootstrapNames[intConstants[4]] = bootstrapNames[4] takes encodedStrings[intConstants[2]] =
     * encodedStrings[3]. encodedStrings[0] is never copied because it serves as the delimiter.
     */
    private static void initBootstrapTables() {
        WrapperPlayClientSpectate.bootstrapNames = new String[WrapperPlayClientSpectate.intConstants[6]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[1]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[1]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[2]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[3]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[4]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[2]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[7]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[4]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[8]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[5]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[3]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[8]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[5]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[7]];
        WrapperPlayClientSpectate.bootstrapNames[WrapperPlayClientSpectate.intConstants[0]] = WrapperPlayClientSpectate.encodedStrings[WrapperPlayClientSpectate.intConstants[6]];
        // Length intConstants[3] = 2, so a field entry's type digit may only be 0 (PacketType) or
        // 1 (PacketContainer); any other digit fails in bootstrap with an index error.
        WrapperPlayClientSpectate.bootstrapTypes = new Class[WrapperPlayClientSpectate.intConstants[3]];
        WrapperPlayClientSpectate.bootstrapTypes[WrapperPlayClientSpectate.intConstants[0]] = PacketType.class;
        WrapperPlayClientSpectate.bootstrapTypes[WrapperPlayClientSpectate.intConstants[1]] = PacketContainer.class;
    }

    /**
     * Builds a fresh container whose packet type comes from helper slot 5, while the superclass
     * gets the type from slot 6.
     */
    public WrapperPlayClientSpectate() {
        super(new PacketContainer(WrapperPlayClientSpectate.getWrapperPacketType()), WrapperPlayClientSpectate.getSuperPacketType());
        // Runs after super so the handle exists. The container's modifier from slot 8 is passed
        // through slot 7, and the returned modifier is discarded.
        WrapperPlayClientSpectate.prepareModifier(WrapperPlayClientSpectate.getModifierFrom(WrapperPlayClientSpectate.getHandleForSuper(this)));
    }

    /**
     * Evaluated left to right, the ten values are 0, 1, 3, 2, 4, 5, 8, 7, 6 and 9 for indices 0 to
     * 9. Traced for index 4: 0xD8 ^ 0xC7 = 0x1F, 0x37 ^ 0x2C = 0x1B, and 0x1F ^ 0x1B = 4.
     */
    private static void initIntConstants() {
        WrapperPlayClientSpectate.intConstants = new int[10];
        // Since + binds tighter than ^, the left side is 2 ^ 2 ^ 0x66 = 102. The right side
        // evaluates to a negative number whose low byte is 0x98, and 0x66 & 0x98 = 0, so the
        // result is 0.
        WrapperPlayClientSpectate.intConstants[0] = (" ".length() + " ".length() ^ 2 ^ (0xEE ^ 0x88)) & (26 + 55 - 19 + 68 ^ -(0xE7 ^ 0xAF) ^ 115 + 3 - 82 + 126);
        WrapperPlayClientSpectate.intConstants[1] = " ".length();
        WrapperPlayClientSpectate.intConstants[2] = "   ".length();
        WrapperPlayClientSpectate.intConstants[3] = "  ".length();
        WrapperPlayClientSpectate.intConstants[4] = 0xD8 ^ 0xC7 ^ (0x37 ^ 0x2C);
        WrapperPlayClientSpectate.intConstants[5] = 0x7B ^ 0x2F ^ (0xCC ^ 0x9D);
        WrapperPlayClientSpectate.intConstants[6] = 0 ^ 0 ^ (0x43 ^ 0x4B);
        // 183 ^ 176 = 7, because + and - are applied before ^.
        WrapperPlayClientSpectate.intConstants[7] = 17 + 105 - 120 + 181 ^ 169 + 166 - 221 + 62;
        WrapperPlayClientSpectate.intConstants[8] = 0x55 ^ 0x44 ^ (0x91 ^ 0x86);
        WrapperPlayClientSpectate.intConstants[9] = 0x5F ^ 0x56;
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key char at the
     * same position modulo the key length. With a key of length 3, the char at index 4 uses
     * keyChars[1].
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at intConstants[0] = 0, so this method is only correct after initIntConstants has
        // run.
        int keyIndex = WrapperPlayClientSpectate.intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = WrapperPlayClientSpectate.intConstants[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats cyclically. An empty key with non-empty input throws
            // ArithmeticException from % 0, while empty input skips the loop and returns an empty
            // string.
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Hashes the key text, keeps the first intConstants[6] = 8 bytes as a DES key, and decrypts
     * the Base64-decoded input, reading the plaintext as UTF-8.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            // DES keys are 8 bytes long, so the digest is cut or zero-padded to that length by
            // Arrays.copyOf.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayClientSpectate.intConstants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is 2, which equals Cipher.DECRYPT_MODE.
            cipher.init(WrapperPlayClientSpectate.intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from the member table: owner class, member name, kind marker and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The site name must be a decimal index into bootstrapNames, and the entry is split on
            // encodedStrings[0]. Parts 0 and 1 are the owner class and member name, part 2 is a
            // descriptor or type digit, and part 3 is the kind marker.
            String[] parts = bootstrapNames[Integer.parseInt(siteName)].split(encodedStrings[intConstants[0]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String memberName = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters. Length 1 gives findStatic, 2 gives findVirtual, 3
            // a getter, 4 a static getter, 5 a setter, and any other length above 2 a static
            // setter. Length 0 also falls to findStatic.
            int kind = parts[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible from it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WrapperPlayClientSpectate.class.getClassLoader());
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For field kinds, part 2 is a digit into bootstrapTypes; for example "1" selects
                // PacketContainer.
                Class fieldType = bootstrapTypes[Integer.parseInt(parts[intConstants[3]])];
                if (kind == intConstants[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == intConstants[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each slot binds to one member for the life
            // of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Returning null makes Linkage.site throw ClassCastException, which it wraps in
            // BootstrapMethodError, and that error is then cached in the slot.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Links slot 0 on first use and returns the PacketType it yields. Every helper below follows
     * the same pattern: read the cell, link it and keep it if empty, then invoke the target with
     * the exact signature.
     */
    private static PacketType createPacketType() {
        int n = 0;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                // A LinkageError from linking is stored rather than thrown here, so this call and
                // every later call rethrow the same error from get() without relinking.
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeNoArgPacketType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, so the
            // (PacketType) cast is required. Linkage.site already checked that the target has that
            // type.
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked or not.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Caches the bootstrap method's own handle in slot 1, so every helper shares one lookup.
     * Reflective failures are first turned into the matching LinkageError by failure().
     */
    private static MethodHandle bootstrapHandle() {
        int n = 1;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, MethodHandles.lookup().findStatic(WrapperPlayClientSpectate.class, "", WrapperPlayClientSpectate.typeBootstrap()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(n, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must equal bootstrap's declared signature (Lookup, String, MethodType) returning CallSite,
     * or findStatic cannot find it.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by slots 0, 5, 6 and 10, all of which take no arguments and return a PacketType.
     */
    private static MethodType typeNoArgPacketType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Slot 2 reads one element of a modifier by index. The (Object) cast keeps the invokeExact
     * call type as (StructureModifier, int)Object, matching typeReadField.
     */
    private static Object readField(StructureModifier structureModifier, int index) {
        int n = 2;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeReadField()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeReadField() {
        Class<?>[] parameters = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 3 returns the modifier for the fields of the given class type; getTargetPlayer passes
     * UUID.class.
     */
    private static StructureModifier getModifier(PacketContainer packetContainer, Class type) {
        int n = 3;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeGetModifier()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetModifier() {
        Class<?>[] parameters = {PacketContainer.class, Class.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 4 extracts the wrapper's PacketContainer for the read path.
     */
    private static PacketContainer getHandle(WrapperPlayClientSpectate wrapper) {
        int n = 4;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeHandle()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeHandle() {
        Class<?>[] parameters = {WrapperPlayClientSpectate.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Slot 5 supplies the packet type used to build a new container in the no-argument
     * constructor.
     */
    private static PacketType getWrapperPacketType() {
        int n = 5;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeNoArgPacketType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6 supplies the type handed to the superclass constructor. It is linked separately from
     * slot 5 even though the signature is the same.
     */
    private static PacketType getSuperPacketType() {
        int n = 6;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeNoArgPacketType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 7 takes a modifier and returns one. Only the no-argument constructor calls it, and it
     * ignores the result.
     */
    private static StructureModifier prepareModifier(StructureModifier structureModifier) {
        int n = 7;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeModifierToModifier()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeModifierToModifier() {
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 8 maps a container to its modifier for the constructor's preparation step.
     */
    private static StructureModifier getModifierFrom(PacketContainer packetContainer) {
        int n = 8;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typePacketToModifier()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typePacketToModifier() {
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 9 fetches the handle during construction, separately from slots 4 and 13.
     */
    private static PacketContainer getHandleForSuper(WrapperPlayClientSpectate wrapper) {
        int n = 9;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeHandle()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 10 supplies the type for the constructor that wraps an existing container.
     */
    private static PacketType getPacketTypeAlt() {
        int n = 10;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeNoArgPacketType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 11 writes value at index and returns a modifier, which setTargetPlayer discards. The
     * argument types must stay (StructureModifier, int, Object) for invokeExact.
     */
    private static StructureModifier writeField(StructureModifier structureModifier, int index, Object value) {
        int n = 11;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeWriteField()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeWriteField() {
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 12 has the same signature as slot 3 but its own cell, so the write path links
     * independently of the read path.
     */
    private static StructureModifier getModifierForSet(PacketContainer packetContainer, Class type) {
        int n = 12;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeGetModifier()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer, type);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 13 is the write path's handle lookup.
     */
    private static PacketContainer getHandleForSet(WrapperPlayClientSpectate wrapper) {
        int n = 13;
        Linkage linkage = Linkage.cells.get(n);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(n, Linkage.site(WrapperPlayClientSpectate.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientSpectate.typeHandle()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(n, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Writes to index intConstants[0] = 0, the same UUID field getTargetPlayer reads, through
     * slots 13, 12 and 11. The value is passed on as is, including null.
     */
    public void setTargetPlayer(UUID value) {
        int n = 0;
        WrapperPlayClientSpectate.writeField(WrapperPlayClientSpectate.getModifierForSet(WrapperPlayClientSpectate.getHandleForSet(this), UUID.class), WrapperPlayClientSpectate.intConstants[n], value);
    }

    /**
     * Wraps a container the caller already owns and does not run the modifier preparation step the
     * other constructor runs.
     */
    public WrapperPlayClientSpectate(PacketContainer packetContainer) {
        super(packetContainer, WrapperPlayClientSpectate.getPacketTypeAlt());
    }

    /**
     * Uses the full digest as the key for the algorithm named in the call, decrypts in mode 2
     * (Cipher.DECRYPT_MODE), and reads the result as UTF-8. Any exception prints its trace and
     * returns null.
     */
    private static String decryptWithCipher(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(WrapperPlayClientSpectate.intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Caches each linked call site (or its linkage failure) by slot.
    private static final class Linkage {
        /**
         * There are 14 cells, one per helper slot 0 to 13. A helper with a slot of 14 or more
         * would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        /**
         * The linked result, a CallSite or MethodHandle, or null when linking failed.
         */
        final Object term;
        /**
         * The linking error, if any. Exactly one of term and barrier is meaningful per cell.
         */
        final LinkageError barrier;

        Linkage(Object object, LinkageError linkageError) {
            this.term = object;
            this.barrier = linkageError;
        }

        /**
         * compareAndSet lets only the first writer fill a cell. A racing thread's result is
         * dropped, and every caller gets back the stored entry, so all threads share one outcome.
         */
        static Linkage keep(int cell, Object object, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a failed slot keeps failing the same way
         * instead of retrying.
         */
        Object get() {
            if (this.barrier != null) {
                throw this.barrier;
            }
            return this.term;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals the requested type in arguments[2]. Errors pass through untouched,
         * and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... arguments) {
            try {
                Object object = methodHandle.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, if slot 2 asks for (StructureModifier, int)Object and the site's
                // target is (StructureModifier, int)String, the types differ and
                // WrongMethodTypeException is thrown, then wrapped.
                if (((CallSite) object).getTarget().type().equals(arguments[2])) return object;
                throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... arguments) {
            try {
                if (methodHandle.type().parameterCount() < "  ".length()) throw new BootstrapMethodError();
                if (methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective exception into the LinkageError that normal linking would raise:
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
         * otherwise. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                // Later checks overwrite earlier ones, so the last matching type decides the error
                // class.
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The original cause is kept if there is one; otherwise the reflective exception
            // itself becomes the cause.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased and never checked. Callers write throw Linkage.pass(t), so
            // the compiler sees the branch end while the real throw happens here with the original
            // throwable.
            throw (T) throwable;
        }
    }

}
