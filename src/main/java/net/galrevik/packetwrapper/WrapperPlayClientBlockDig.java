/*
 * Wraps a ProtocolLib PacketContainer for a client block-dig packet and exposes a location
 * (BlockPosition) and a status (PlayerDigType) through getters and setters. Each library call goes
 * through a small static helper that, on first use, links a CallSite by running this class's
 * bootstrap method on an entry of linkNames, caches it in one of the twenty Linkage.cells slots,
 * and then calls its target with invokeExact. The static initializer has a required order: ints
 * feeds every index, strings needs ints, linkNames needs strings, and TYPE needs the whole linking
 * chain.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;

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

public class WrapperPlayClientBlockDig extends AbstractPacket {
    /**
     * Link entries read by bootstrap; each one holds owner, member name, kind and descriptor
     * joined by the separator kept in strings[0].
     */
    private static String[] linkNames;
    /**
     * Packet type linked through call-site slot 0 while the class initializes.
     */
    public static final PacketType TYPE;
    /**
     * Decoded text table: slot 0 is the split pattern for link entries, and slots 1 to 9 feed
     * linkNames.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter links, chosen by the numeric fourth part of a link entry.
     */
    private static Class[] classes;
    /**
     * Index constants used throughout the class in place of literal numbers.
     */
    private static int[] ints;

    static {
        // Must run first, because the later initializers index arrays with ints.
        initIntConstants();
        initStrings();
        initLinkNames();
        // Runs last, since linking reads linkNames and strings[0].
        TYPE = loadType();
    }

    private static void initIntConstants() {
        // Evaluated, the eleven entries are 0, 1, 3, 2, 4, 5, 9, 7, 8, 6, 10 for indices 0 to 10.
        ints = new int[11];
        // Left operand is 0x2C ^ 0x0F ^ 0x0C = 0x2F. On the right, 0x08 ^ 0x27 = 0x2F, and XOR
        // with -1 flips that to ~0x2F. The AND then gives 0.
        ints[0] = (0x2C ^ 0xF ^ (0xA9 ^ 0xA5)) & (0xC8 ^ 0xC0 ^ (0x4E ^ 0x69) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 7 ^ 3;
        ints[5] = 0x4C ^ 0x49;
        ints[6] = 0x56 ^ 0x5F;
        ints[7] = 0xC7 ^ 0xC0;
        ints[8] = 4 ^ 0xC;
        ints[9] = 0x34 ^ 0x32;
        // Addition binds tighter than XOR, so this is 191 ^ 181, which is 10.
        ints[10] = 157 + 133 - 122 + 23 ^ 123 + 88 - 107 + 77;
    }

    public BlockPosition getLocation() {
        // Reads element ints[0] (index 0) from the structure modifier of this wrapper's container.
        // Three separate call-site slots are used: 4 for the container, 3 for the modifier and 2
        // for the read.
        return (BlockPosition) readField(getModifier(getContainer(this)), ints[0]);
    }

    public WrapperPlayClientBlockDig() {
        // The container's packet type comes from slot 5 and the type handed to the superclass from
        // slot 6; both are linked independently of TYPE.
        super(new PacketContainer(packetTypeForContainer()), packetTypeForSuper());
        // Fetches the container (slot 9) and then its modifier (slot 8), and passes that modifier
        // through the slot 7 target; the returned modifier is discarded.
        initModifier(getModifierForInit(getContainerForInit(this)));
    }

    private static void initStrings() {
        // The table gets ints[10] = 10 slots, and the ten assignments below fill indices 0 to 9
        // exactly once each.
        strings = new String[ints[10]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptDesPlain("", "");
        strings[ints[3]] = decryptDesPlain("", "");
        strings[ints[2]] = decryptDesPlain("", "");
        strings[ints[4]] = decryptDesPlain("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[6]] = decryptDesPlain("", "");
    }

    public EnumWrappers.PlayerDigType getStatus() {
        // Same read path as getLocation, also at index 0, but through slots 12, 11 and 10, so the
        // status value comes from whatever field those links resolve to.
        return (EnumWrappers.PlayerDigType) readStatusField(getStatusModifier(getStatusContainer(this)), ints[0]);
    }

    public void setLocation(BlockPosition value) {
        // Writes value at index 0 through slots 15 (container), 14 (modifier) and 13 (write); the
        // modifier returned by the write is ignored.
        writeField(getLocationModifier(getLocationContainer(this)), ints[0], value);
    }

    /**
     * Hashes the key as UTF-8, keeps the first ints[8] = 8 bytes of the digest as a DES key,
     * Base64-decodes the input, runs it through the cipher and reads the result as UTF-8. Any
     * exception is printed and null is returned, so the matching strings slot ends up null rather
     * than the static initializer failing.
     */
    private static String decryptDes(String string, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key
                    .getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher localCipher = Cipher.getInstance("DES");
            // The mode argument is ints[3], which evaluates to 2.
            localCipher.init(ints[3], secretKey);
            return new String(localCipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String string, String key) {
        // The input is Base64 text and is decoded to characters before the XOR, so the key applies
        // to characters, not raw bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyArray = key.toCharArray();
        // i and k both start at 0 and advance together. The key index therefore matches the
        // character position and wraps modulo the key length; with key "ab", characters 0, 1 and 2
        // are XORed with 'a', 'b' and 'a'.
        int i = ints[0];
        char[] chars = string.toCharArray();
        int length = chars.length;
        int k = ints[0];
        while (k < length) {
            char character = chars[k];
            result.append((char) (character ^ keyArray[i % keyArray.length]));
            i++;
            k++;
        }
        return String.valueOf(result);
    }

    public void setStatus(EnumWrappers.PlayerDigType value) {
        // Mirrors setLocation at index 0, but through slots 18, 17 and 16.
        writeStatus(getStatusWriteModifier(getStatusWriteContainer(this)), ints[0], value);
    }

    public WrapperPlayClientBlockDig(PacketContainer packet) {
        // Takes an existing container as is; only the expected type is linked (slot 19), and no
        // modifier pass runs, unlike the no-argument constructor.
        super(packet, packetTypeForPacket());
    }

    /**
     * Works like decryptDes, except the whole digest becomes the key material and the key and
     * cipher algorithms are given by name. Failures are likewise printed and produce null.
     */
    private static String decryptDesPlain(String string, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key
                    .getBytes(StandardCharsets.UTF_8)), "");
            Cipher localCipher = Cipher.getInstance("");
            localCipher.init(ints[3], secretKey);
            return new String(localCipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initLinkNames() {
        // Nine slots (ints[6]). The assignments below fill indices 7, 1, 4, 0, 5, 8, 2, 3 and 6
        // once each, taking strings slots 1 to 9 in a shuffled order.
        linkNames = new String[ints[6]];
        linkNames[ints[7]] = strings[ints[1]];
        linkNames[ints[1]] = strings[ints[3]];
        linkNames[ints[4]] = strings[ints[2]];
        linkNames[ints[0]] = strings[ints[4]];
        linkNames[ints[5]] = strings[ints[5]];
        linkNames[ints[8]] = strings[ints[9]];
        linkNames[ints[3]] = strings[ints[7]];
        linkNames[ints[2]] = strings[ints[8]];
        linkNames[ints[9]] = strings[ints[6]];
        // Two entries: index 0 is PacketType and index 1 is PacketContainer, matching the numbers
        // a field link entry may carry.
        classes = new Class[ints[3]];
        classes[ints[1]] = PacketContainer.class;
        classes[ints[0]] = PacketType.class;
    }

    // Resolves a call site from an encoded "owner, name, kind, descriptor" entry in linkNames.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        // Any Exception leaves a null call site; Linkage.site then rejects the null, turns it into
        // a BootstrapMethodError, and the calling helper caches that error.
        try {
            // The call-site name is a decimal index into linkNames, and strings[0] is used as a
            // regular expression for String.split.
            String[] bootstrapNames = linkNames[Integer.parseInt(name)].split(strings[ints[0]]);
            Class<?> holder = Class.forName(bootstrapNames[ints[0]]);
            name = bootstrapNames[ints[1]];
            MethodHandle handle = null;
            // Only the length of the third part matters, not its characters: up to 2 means a
            // method link, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // anything longer a static setter.
            int linkType = bootstrapNames[ints[2]].length();
            if (linkType <= ints[3]) {
                // For method links the fourth part is a JVM method descriptor, parsed with this
                // class's loader so it can name the packet library types.
                MethodType linkType2 = MethodType.fromMethodDescriptorString(bootstrapNames[ints[3]],
                        WrapperPlayClientBlockDig.class.getClassLoader());
                // A length of exactly 2 binds a virtual method on the holder; 0 or 1 binds a
                // static method.
                if (linkType == ints[3]) {
                    handle = lookup.findVirtual(holder, name, linkType2);
                } else {
                    handle = lookup.findStatic(holder, name, linkType2);
                }
            } else {
                // For field links the fourth part is a number into classes rather than a
                // descriptor.
                Class<?> linkType3 = classes[Integer.parseInt(bootstrapNames[ints[3]])];
                if (linkType == ints[2]) {
                    handle = lookup.findGetter(holder, name, linkType3);
                } else if (linkType == ints[4]) {
                    handle = lookup.findStaticGetter(holder, name, linkType3);
                } else if (linkType == ints[5]) {
                    handle = lookup.findSetter(holder, name, linkType3);
                } else {
                    handle = lookup.findStaticSetter(holder, name, linkType3);
                }
            }
            // A ConstantCallSite fixes the target, so every later call through the cached slot
            // reaches the same handle.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static PacketType loadType() {
        // Slot 0 of the shared cache; every helper below follows this pattern with its own fixed
        // slot number.
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 0;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                // The requested type (returning PacketType with no arguments) must equal the
                // resolved target's type, or Linkage.site fails with a BootstrapMethodError.
                linkageClass = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError linkageError) {
                // A linking failure is cached as well, so later calls rethrow the same error from
                // get instead of retrying.
                linkageClass = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, which is why
            // the result is cast to the exact return type inline.
            return (PacketType) ((CallSite) linkageClass.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // Rethrows any throwable unchanged, checked exceptions included, without wrapping.
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 1 caches the handle to this class's own bootstrap method, shared by every other slot;
     * it is linked on first demand, so it is ready before any other slot needs it.
     */
    private static MethodHandle bootstrapHandle() {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 1;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientBlockDig.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Lookup failures arrive as checked reflective exceptions and are converted to the
                // matching LinkageError before being cached.
                linkageClass = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkageClass.get();
    }

    private static MethodType bootstrapMethodType() {
        // The signature every bootstrap handle must have: (Lookup, String, MethodType) returning
        // CallSite.
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType packetTypeMethodType() {
        Class[] parameterTypes = new Class[0];
        return MethodType.methodType(PacketType.class, parameterTypes);
    }

    private static Object readField(StructureModifier modifier, int index) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int n = 2;
        Linkage linkageClass = atomicReferenceArray.get(n);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFieldMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The (Object) cast keeps the invokeExact return type at Object, matching
            // readFieldMethodType; removing it would change the call's type and fail the exact
            // match.
            return (Object) ((CallSite) linkageClass.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by readField and readStatusField: (StructureModifier, int) returning Object.
     */
    private static MethodType readFieldMethodType() {
        Class[] parameterTypes = new Class[2];
        parameterTypes[0] = StructureModifier.class;
        parameterTypes[1] = int.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static StructureModifier getModifier(PacketContainer container) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int n = 3;
        Linkage linkageClass = atomicReferenceArray.get(n);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(container);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by every helper that goes from a container to its modifier.
     */
    private static MethodType modifierMethodType() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = PacketContainer.class;
        return MethodType.methodType(StructureModifier.class, parameterTypes);
    }

    private static PacketContainer getContainer(WrapperPlayClientBlockDig packet) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 4;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkageClass.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by every helper that goes from this wrapper to its PacketContainer.
     */
    private static MethodType containerMethodType() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = WrapperPlayClientBlockDig.class;
        return MethodType.methodType(PacketContainer.class, parameterTypes);
    }

    /**
     * Uses the same signature as loadType but has its own slot (5), so it links independently.
     */
    private static PacketType packetTypeForContainer() {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 5;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkageClass.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketType packetTypeForSuper() {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 6;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkageClass.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 7 takes a modifier and returns one; the no-argument constructor is its only caller.
     */
    private static StructureModifier initModifier(StructureModifier modifier) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 7;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(modifier);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType modifierToModifierMethodType() {
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = StructureModifier.class;
        return MethodType.methodType(StructureModifier.class, parameterTypes);
    }

    private static StructureModifier getModifierForInit(PacketContainer container) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int n = 8;
        Linkage linkageClass = atomicReferenceArray.get(n);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(container);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketContainer getContainerForInit(WrapperPlayClientBlockDig packet) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 9;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkageClass.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Object readStatusField(StructureModifier modifier, int index) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int n = 10;
        Linkage linkageClass = atomicReferenceArray.get(n);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFieldMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkageClass.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StructureModifier getStatusModifier(PacketContainer container) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int n = 11;
        Linkage linkageClass = atomicReferenceArray.get(n);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(container);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketContainer getStatusContainer(WrapperPlayClientBlockDig packet) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 12;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkageClass.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 13 takes the modifier, index and value, and returns a StructureModifier that
     * setLocation ignores.
     */
    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index2 = 13;
        Linkage linkageClass = atomicReferenceArray.get(index2);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by writeField and writeStatus: (StructureModifier, int, Object) returning
     * StructureModifier.
     */
    private static MethodType writeFieldMethodType() {
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = StructureModifier.class;
        parameterTypes[1] = int.class;
        parameterTypes[2] = Object.class;
        return MethodType.methodType(StructureModifier.class, parameterTypes);
    }

    private static StructureModifier getLocationModifier(PacketContainer container) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 14;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(container);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketContainer getLocationContainer(WrapperPlayClientBlockDig packet) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 15;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkageClass.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StructureModifier writeStatus(StructureModifier modifier, int index, Object value) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index2 = 16;
        Linkage linkageClass = atomicReferenceArray.get(index2);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StructureModifier getStatusWriteModifier(PacketContainer container) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 17;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkageClass.get()).getTarget().invokeExact(container);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketContainer getStatusWriteContainer(WrapperPlayClientBlockDig packet) {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 18;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkageClass.get()).getTarget().invokeExact(packet);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketType packetTypeForPacket() {
        final AtomicReferenceArray<Linkage> atomicReferenceArray = Linkage.cells;
        final int index = 19;
        Linkage linkageClass = atomicReferenceArray.get(index);
        if (linkageClass == null) {
            try {
                linkageClass = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError linkageError) {
                linkageClass = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkageClass.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Caches each resolved call site (or its linkage failure) per slot.
    private static final class Linkage {
        /**
         * Twenty slots, one for each fixed index 0 to 19 used by the helpers above.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only installs into an empty slot, so when threads race the first stored
         * result wins, and every caller gets that stored instance back rather than its own.
         */
        static Linkage keep(int n, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(n, null, new Linkage(value, error));
            return Linkage.cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals args[2]. A non-CallSite result, null included, becomes a
         * ClassCastException and a type mismatch a WrongMethodTypeException. Both are then wrapped
         * in BootstrapMethodError, while Errors pass through unchanged.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                final Object constant = handle.invokeWithArguments(args);
                if (constant instanceof CallSite) {
                    if (((CallSite) constant).getTarget().type().equals(args[2])) {
                        return constant;
                    }
                    throw new WrongMethodTypeException();
                }
                throw new ClassCastException();
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex2) {
                throw new BootstrapMethodError(ex2);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is a Lookup. It invokes the
         * handle and passes the result through an identity handle of the class in args[2], which
         * converts it to that type. Non-Error failures are wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex2) {
                throw new BootstrapMethodError(ex2);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. An existing LinkageError cause is
         * returned as is. Otherwise IllegalAccessException becomes IllegalAccessError, and
         * anything else starts as IncompatibleClassChangeError, which the later checks replace
         * with NoSuchMethodError or NoSuchFieldError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError;
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            } else {
                linkageError = new IncompatibleClassChangeError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's own cause when it has one, and the exception
            // itself otherwise.
            linkageError.initCause((e.getCause() == null) ? e : e.getCause());
            return linkageError;
        }

        /**
         * The cast to T is erased, so this throws the given throwable unchecked and never returns;
         * the RuntimeException return type lets callers write throw Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }

        static {
            cells = new AtomicReferenceArray<>(20);
        }
    }
}
