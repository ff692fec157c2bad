/*
 * Lets callers read and write a BlockPosition and a WrappedBlockData held in a packet container,
 * and turn the position into a Bukkit Location in a given world. No public method touches the
 * container directly. Each one calls private static stubs, and each stub links its target once
 * through bootstrap, which reads the owner class, member and signature from memberNames, then
 * caches the resulting call site or linkage error in its own Linkage cell. The static initializer
 * must fill ints, then strings, then memberNames and classes before any stub runs. Most accessors
 * chain three stubs: wrapper to container, container to structure modifier, then a read or write
 * at slot ints[0].
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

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

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class WrapperPlayServerBlockChange extends AbstractPacket {
    /**
     * Small integer constants used as indexes and array sizes throughout, filled first by
     * initInts; every other static table depends on them.
     */
    private static int[] ints;
    /**
     * Decoded text table: strings[ints[0]] is the separator bootstrap splits descriptors on, and
     * the other entries are copied into memberNames.
     */
    private static String[] strings;
    /**
     * Assigned last in the static initializer through the cell-0 stub, so it exists only after all
     * tables are built.
     */
    public static final PacketType TYPE;
    /**
     * Indexed by the number bootstrap parses from its name argument; each entry joins owner class,
     * member name, a kind marker and a signature or class index with the separator.
     */
    private static String[] memberNames;
    /**
     * Field types that bootstrap picks by index when a descriptor names a field rather than a
     * method.
     */
    private static Class[] classes;

    public WrapperPlayServerBlockChange() {
        // Builds a fresh container from the type returned by the cell-2 stub and gives the
        // superclass the type from the cell-3 stub.
        super(new PacketContainer(createPacketType()), getSecondPacketType());
        // Passes this wrapper's container modifier through the cell-4 stub; the returned modifier
        // is discarded.
        modifierOf(getModifier(getContainer(this)));
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with a key
     * character picked by a running index taken modulo the key length, so a key shorter than the
     * text repeats.
     */
    private static String decodeXor(String encoded, String key) {
        byte[] decoded = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        // The parameter is reused for the decoded text, since the Base64 form is not needed after
        // this point.
        encoded = new String(decoded, StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = ints[0];
        while (index < length) {
            char c = chars[index];
            // For example, with a 3-character key, a start of zero and a step of one, a
            // 5-character text uses key characters 0, 1, 2, 0, 1.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex = keyIndex + ints[1];
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Copies decoded strings into memberNames in a fixed permuted order, so a slot number need not
     * match its position in strings; strings must already be built. Two entries of classes are
     * then set for bootstrap's field lookups.
     */
    private static void initMemberNames() {
        memberNames = new String[ints[6]];
        memberNames[ints[7]] = strings[ints[1]];
        memberNames[ints[0]] = strings[ints[3]];
        memberNames[ints[8]] = strings[ints[2]];
        memberNames[ints[3]] = strings[ints[4]];
        memberNames[ints[9]] = strings[ints[5]];
        memberNames[ints[1]] = strings[ints[10]];
        memberNames[ints[4]] = strings[ints[8]];
        memberNames[ints[2]] = strings[ints[7]];
        memberNames[ints[10]] = strings[ints[9]];
        memberNames[ints[5]] = strings[ints[11]];
        memberNames[ints[11]] = strings[ints[12]];
        memberNames[ints[12]] = strings[ints[6]];
        classes = new Class[ints[3]];
        classes[ints[0]] = PacketType.class;
        classes[ints[1]] = PacketContainer.class;
    }

    static {
        // Order matters: every later step indexes ints, memberNames copies from strings, and
        // TYPE's stub runs bootstrap, which reads strings, memberNames and classes; any of these
        // run early would hit a null table.
        WrapperPlayServerBlockChange.initInts();
        WrapperPlayServerBlockChange.initStrings();
        WrapperPlayServerBlockChange.initMemberNames();
        TYPE = WrapperPlayServerBlockChange.getTypeConstant();
    }

    private static void initStrings() {
        // Each slot is filled by decryptA, decryptDes or decodeXor; a failing cipher helper leaves
        // null in its slot, because it catches the error and returns null.
        strings = new String[ints[13]];
        strings[ints[0]] = WrapperPlayServerBlockChange.decryptA("",
                "");
        strings[ints[1]] = WrapperPlayServerBlockChange.decryptA("",
                "");
        strings[ints[3]] = WrapperPlayServerBlockChange.decryptA("",
                "");
        strings[ints[2]] = WrapperPlayServerBlockChange.decodeXor("",
                "");
        strings[ints[4]] = WrapperPlayServerBlockChange.decryptDes("",
                "");
        strings[ints[5]] = WrapperPlayServerBlockChange.decryptA("",
                "");
        strings[ints[10]] = WrapperPlayServerBlockChange.decryptA("",
                "");
        strings[ints[8]] = WrapperPlayServerBlockChange.decryptDes("",
                "");
        strings[ints[7]] = WrapperPlayServerBlockChange.decodeXor("",
                "");
        strings[ints[9]] = WrapperPlayServerBlockChange.decodeXor("",
                "");
        strings[ints[11]] = WrapperPlayServerBlockChange.decodeXor("",
                "");
        strings[ints[12]] = WrapperPlayServerBlockChange.decodeXor("",
                "");
        strings[ints[6]] = WrapperPlayServerBlockChange.decryptA("",
                "");
    }

    /**
     * Hashes the key, keeps the first ints[7] bytes of the digest as a DES key, Base64-decodes the
     * input and runs the cipher in the mode given by ints[3].
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    Arrays.copyOf(
                            MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKeySpec);
            byte[] encrypted = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same flow as decryptDes, but uses the whole digest as the key and takes the key
     * and cipher algorithm names separately.
     */
    private static String decryptA(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            byte[] encrypted = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public WrapperPlayServerBlockChange(PacketContainer packetContainer) {
        // Wraps an existing container as given; the type passed on comes from the cell-19 stub.
        super(packetContainer, WrapperPlayServerBlockChange.getTypeForConstructor());
    }

    // Resolves a call site from the member descriptor stored under the given index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name is a decimal index into memberNames; the chosen descriptor splits into
            // owner class, member name, kind marker and a signature or class index.
            String[] parts = memberNames[Integer.parseInt(name)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length is used: lengths up to ints[3] denote methods, and longer
            // ones denote fields.
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                // The descriptor string is parsed with this class's loader, so it can name classes
                // visible to this plugin.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]],
                        WrapperPlayServerBlockChange.class.getClassLoader());
                // A length equal to the threshold means an instance method; a shorter one means a
                // static method.
                if (kind == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields, the fourth part is a number that indexes classes rather than a
                // method descriptor.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[3]])];
                // The remaining lengths select getter, static getter or setter; any other length
                // falls through to a static setter.
                if (kind == ints[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A constant call site fixes the target once, which matches the one-time caching in
            // Linkage.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void setLocation(BlockPosition blockPosition) {
        // Gets the container through cell 22 and its modifier through cell 21, then writes the
        // position at slot ints[0] through cell 20; the modifier returned by the write is ignored.
        writeField(setLocationStructure(setLocationContainer(this)), ints[0], blockPosition);
    }

    public BlockPosition getLocation() {
        // Reads slot ints[0] through cells 9, 8 and 7, then casts; a stored value of another type
        // throws ClassCastException.
        return (BlockPosition) readField(getLocationStructure(getLocationContainer(this)), ints[0]);
    }

    /**
     * Fills fourteen constants from XOR, masking and string-length expressions when the class
     * initializes; they set every index and size elsewhere, so changing one remaps all tables.
     */
    private static void initInts() {
        ints = new int[14];
        WrapperPlayServerBlockChange.ints[0] = (0xA6 ^ 0xA1) & ~(0x11 ^ 0x16);
        WrapperPlayServerBlockChange.ints[1] = " ".length();
        WrapperPlayServerBlockChange.ints[2] = "   ".length();
        WrapperPlayServerBlockChange.ints[3] = "  ".length();
        WrapperPlayServerBlockChange.ints[4] = 0x9F ^ 0x9B;
        WrapperPlayServerBlockChange.ints[5] = 0x41 ^ 0x44;
        WrapperPlayServerBlockChange.ints[6] = 0xB ^ 7;
        WrapperPlayServerBlockChange.ints[7] = 0x36 ^ 0x3E;
        WrapperPlayServerBlockChange.ints[8] = (5 ^ 8) & ~(0x31 ^ 0x3C) ^ (0xB3 ^ 0xB4);
        WrapperPlayServerBlockChange.ints[9] = 0x5D ^ 0x54;
        WrapperPlayServerBlockChange.ints[10] = 144 + 41 - 153 + 115 ^ 136 + 3 - 111 + 121;
        WrapperPlayServerBlockChange.ints[11] = 0x42 ^ 0x48;
        WrapperPlayServerBlockChange.ints[12] = 0xCB ^ 0xC0;
        WrapperPlayServerBlockChange.ints[13] = 90 + 0 - -9 + 55 ^ 61 + 99 - 9 + 0;
    }

    /**
     * Typical stub: on first use it links a call site through bootstrapHandle and Linkage.site and
     * stores it in cell 0, and later calls reuse it. A LinkageError during linking is stored
     * instead, so each later call rethrows that same error.
     */
    private static PacketType getTypeConstant() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The requested type (no arguments, PacketType result) must equal the linked
                // target's type, or site throws WrongMethodTypeException.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape to match the site's type exactly, and the cast to
            // PacketType forms part of that shape.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not, so callers see the target's
            // own exception.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the handle to this class's bootstrap method once and keeps it in cell 1; every
     * other stub links through it. Reflective lookup failures are turned into the matching
     * LinkageError by Linkage.failure before they are cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(WrapperPlayServerBlockChange.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if resolution failed; a stub calling this inside its own try
        // then caches that error in its own cell.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameter list: lookup, name and method type, returning a CallSite.
     */
    private static MethodType bootstrapType() {return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });}

    /**
     * Shared by the four no-argument stubs that return a PacketType: cells 0, 2, 3 and 19.
     */
    private static MethodType noArgsPacketTypeType() {return MethodType.methodType(PacketType.class, new Class<?>[0]);}

    /**
     * Cell 2; called only by the no-argument constructor to build the new container.
     */
    private static PacketType createPacketType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; supplies the type the no-argument constructor passes to the superclass along with
     * the new container.
     */
    private static PacketType getSecondPacketType() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; takes a modifier and returns one, and is called only from the no-argument
     * constructor.
     */
    private static StructureModifier modifierOf(StructureModifier structureModifier) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Signature for cell 4: a modifier in and a modifier out.
     */
    private static MethodType modifierToModifierType() {return MethodType.methodType(StructureModifier.class, new Class<?>[] { StructureModifier.class });}

    /**
     * Cell 5; container-to-modifier step of the constructor chain.
     */
    private static StructureModifier getModifier(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 5, 8, 11, 17 and 21, each linked to its own descriptor.
     */
    private static MethodType containerToModifierType() {return MethodType.methodType(StructureModifier.class, new Class<?>[] { PacketContainer.class });}

    /**
     * Cell 6; maps this wrapper to its container for the constructor chain.
     */
    private static PacketContainer getContainer(WrapperPlayServerBlockChange activeContainer) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(activeContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 6, 9, 12, 18 and 22.
     */
    private static MethodType wrapperToContainerType() {return MethodType.methodType(PacketContainer.class, new Class<?>[] { WrapperPlayServerBlockChange.class });}

    /**
     * Cell 7; reads one slot of a modifier by index for getLocation.
     */
    private static Object readField(StructureModifier structureModifier, int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierIntToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 7 and 16; the index is a primitive int, so callers must pass an int and not
     * an Integer to satisfy invokeExact.
     */
    private static MethodType modifierIntToObjectType() {return MethodType.methodType(Object.class, new Class<?>[] { StructureModifier.class, Integer.TYPE });}

    /**
     * Cell 8; modifier step of getLocation.
     */
    private static StructureModifier getLocationStructure(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; container step of getLocation.
     */
    private static PacketContainer getLocationContainer(WrapperPlayServerBlockChange activeContainer) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(activeContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; writes an object into a slot for setBlockData and returns a modifier.
     */
    private static StructureModifier writeBlockData(StructureModifier structureModifier, int index, Object object) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierIntObjectToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, index, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 10 and 20; the value is typed as Object, so any argument passes the exact
     * type check, and a wrong type can only fail inside the target.
     */
    private static MethodType modifierIntObjectToModifierType() {return MethodType.methodType(StructureModifier.class, new Class<?>[] { StructureModifier.class, Integer.TYPE, Object.class });}

    /**
     * Cell 11; modifier step of setBlockData.
     */
    private static StructureModifier setBlockDataStructure(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; container step of setBlockData.
     */
    private static PacketContainer setBlockDataContainer(WrapperPlayServerBlockChange activeContainer) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(activeContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    public Location getBukkitLocation(World world) {
        // Takes the position from this wrapper through cell 15, turns it into a Vector through
        // cell 14, and builds the Location in the given world through cell 13, without the
        // container and modifier steps used by getLocation.
        return WrapperPlayServerBlockChange.toBukkitLocation(
                WrapperPlayServerBlockChange.toVector(WrapperPlayServerBlockChange.positionOf(this)), world);
    }

    /**
     * Cell 13; turns a vector and a world into a Location.
     */
    private static Location toBukkitLocation(Vector vector, World world) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorWorldToLocationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(vector, world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType vectorWorldToLocationType() {return MethodType.methodType(Location.class, new Class<?>[] { Vector.class, World.class });}

    /**
     * Cell 14; turns a block position into a Vector.
     */
    private static Vector toVector(BlockPosition blockPosition) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", positionToVectorType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Vector) ((CallSite) linked.get()).getTarget().invokeExact(blockPosition);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType positionToVectorType() {return MethodType.methodType(Vector.class, new Class<?>[] { BlockPosition.class });}

    /**
     * Cell 15; receives the wrapper itself, so its target works on the instance rather than on a
     * container.
     */
    private static BlockPosition positionOf(WrapperPlayServerBlockChange activeContainer) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToPositionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (BlockPosition) ((CallSite) linked.get()).getTarget().invokeExact(activeContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType wrapperToPositionType() {return MethodType.methodType(BlockPosition.class, new Class<?>[] { WrapperPlayServerBlockChange.class });}

    public void setBlockData(WrappedBlockData wrappedBlockData) {
        // Writes the value at slot ints[0] through cells 12, 11 and 10; the returned modifier is
        // ignored.
        writeBlockData(setBlockDataStructure(setBlockDataContainer(this)), ints[0], wrappedBlockData);
    }

    /**
     * Cell 16; same signature as cell 7 but linked separately, used by getBlockData.
     */
    private static Object readBlockData(StructureModifier structureModifier, int index) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierIntToObjectType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17; modifier step of getBlockData.
     */
    private static StructureModifier getBlockDataStructure(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18; container step of getBlockData.
     */
    private static PacketContainer getBlockDataContainer(WrapperPlayServerBlockChange activeContainer) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(activeContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    public WrappedBlockData getBlockData() {
        // Reads slot ints[0] through cells 18, 17 and 16, then casts to WrappedBlockData; another
        // stored type throws ClassCastException.
        return (WrappedBlockData) WrapperPlayServerBlockChange.readBlockData(
                WrapperPlayServerBlockChange.getBlockDataStructure(WrapperPlayServerBlockChange.getBlockDataContainer(this)), ints[0]);
    }

    /**
     * Cell 19; supplies the type passed to the superclass when an existing container is wrapped.
     */
    private static PacketType getTypeForConstructor() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20; write step of setLocation.
     */
    private static StructureModifier writeField(StructureModifier structureModifier, int index, Object object) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierIntObjectToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, index, object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21; modifier step of setLocation.
     */
    private static StructureModifier setLocationStructure(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22; container step of setLocation.
     */
    private static PacketContainer setLocationContainer(WrapperPlayServerBlockChange activeContainer) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(activeContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site, or the error raised while resolving it, per cell index.
    private static final class Linkage {
        /**
         * One cell per stub, numbered 0 to 22; an index past 22 throws IndexOutOfBoundsException,
         * so adding a stub means raising the size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result stored; if two threads link the same cell
            // at once, the later result is dropped and both get the stored one back, so all
            // callers of a cell share one site or error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Checking the error first makes a failed link fail the same way on every call instead
            // of linking again.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with lookup, name and type, checks that the result is a
         * CallSite whose target type equals the requested type, passes Errors through and wraps
         * any other throwable in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing with arguments[2] requires callers to pass the method type third,
                // after lookup and name.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns a LinkageError cause if there is one; otherwise it starts from
         * IncompatibleClassChangeError and swaps in the closer match for an access failure, a
         * missing method or a missing field.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause becomes the original cause when there is one, else the exception itself,
            // so the lookup failure's stack trace is kept.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is unchecked and erased, so the throwable leaves unchanged; the
            // RuntimeException return type only lets callers write throw pass(x), since the method
            // never returns normally.
            throw (T) throwable;
        }
    }
}
