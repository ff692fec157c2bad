/*
 * Wraps a ProtocolLib PacketContainer for a camera packet and exposes one int field, read and
 * written at structure index 0. Every library call goes through a private static stub that, on
 * first use, asks the bootstrap method for a CallSite and stores the result or the failure in one
 * of sixteen Linkage cells, so later calls reuse it. The bootstrap method builds each method
 * handle from a descriptor held in callSiteInfo, whose contents come from stringTable and whose
 * indexes come from intTable. The static initializer must fill intTable, then stringTable, then
 * callSiteInfo, because each step indexes the one before it.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Strongly typed wrapper whose getter and setter reach the packet only through linked call sites,
 * never by direct calls.
 */
public class WrapperPlayServerCamera extends AbstractPacket {

    /**
     * Resolved once during class initialization through call-site cell 0, so a failed link there
     * stops the class from loading.
     */
    public static final PacketType TYPE;
    /**
     * Two entries, PacketType at 0 and PacketContainer at 1, chosen by the numeric fourth part of
     * a field descriptor.
     */
    private static Class[] classTable;
    /**
     * Eleven entries; entry 0 is the separator that bootstrap splits descriptors on, and the
     * others are copied into callSiteInfo.
     */
    private static String[] stringTable;
    /**
     * Twelve small constants used as array sizes, indexes and selector lengths across the class;
     * entry 0 is 0 and is the structure index of the camera field.
     */
    private static int[] intTable;
    /**
     * Ten member descriptors, looked up by the index that bootstrap parses from its name argument.
     */
    private static String[] callSiteInfo;

    // The lookup tables must be filled before TYPE is resolved through its call site.
    static {
        initIntTable();
        initStringTable();
        initCallSiteInfo();
        // Runs last because resolving cell 0 calls bootstrap, which reads all three tables.
        TYPE = resolveType();
    }

    /**
     * Constructs a new strongly typed wrapper for the given packet.
     *
     * @param packet a raw packet.
     */
    public WrapperPlayServerCamera(PacketContainer packet) {
        // The packet type passed to the superclass comes from call-site cell 10.
        super(packet, superPacketType());
    }

    /**
     * Constructs a new strongly typed wrapper for a new outbound Play Server packet.
     */
    public WrapperPlayServerCamera() {
        // Creates a fresh container whose type comes from cell 11, while the type given to the
        // superclass comes from cell 12.
        super(new PacketContainer(packetTypeForNew()), packetTypeForDefault());
        // The call runs inside out: cell 15 turns this wrapper into a container, cell 14 turns
        // that container into a structure modifier, and cell 13 receives the modifier.
        applyDefaults(getDefaultModifier(getDefaultHandle(this)));
    }

    /**
     * Retrieve Camera ID.
     * <p>
     * Notes: ID of the entity to set the client's camera to
     *
     * @return The current Camera ID
     */
    public int getCameraId() {
        // Reads inside out through cells 9, 8, 7 and 6: wrapper to container, container to
        // modifier, read at index 0, then unbox to int.
        return unboxInt((Integer) readField(getModifierForRead(getHandleForRead(this)), intTable[0]));
    }

    /**
     * Set Camera ID.
     *
     * @param value - new value.
     */
    public void setCameraId(int value) {
        // Writes through cells 4, 3, 5 and 2; the value is boxed before being written at index 0,
        // and the returned modifier is discarded.
        writeField(getModifier(getHandle(this)), intTable[0], boxInt(value));
    }

    // Resolves a call site from the encoded member descriptor stored at index s of callSiteInfo.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // Splits the descriptor into at least four parts: class name, member name, a kind
            // marker whose length picks the lookup, and either a method descriptor or a classTable
            // index.
            String[] split = callSiteInfo[Integer.parseInt(s)].split(stringTable[intTable[0]]);
            Class<?> classIn = Class.forName(split[intTable[0]]);
            String name = split[intTable[1]];
            MethodHandle methodHandle = null;
            // Marker lengths select the lookup: 2 gives findVirtual, 0 or 1 findStatic, 3
            // findGetter, 4 findStaticGetter, 5 findSetter, and any longer marker
            // findStaticSetter.
            int length = split[intTable[2]].length();
            if (length <= intTable[3]) {
                // Method descriptors are parsed with this class's loader, so any types they name
                // must be visible to it.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intTable[3]],
                        WrapperPlayServerCamera.class.getClassLoader());
                if (length == intTable[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field access the fourth part is a number, for example 1 selects
                // PacketContainer.class.
                Class typeLookup = classTable[Integer.parseInt(split[intTable[3]])];
                if (length == intTable[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intTable[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intTable[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite keeps its target fixed, so a linked cell never has to be
            // relinked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning null makes Linkage.bootstrapCallSite fail its CallSite check and throw a
            // BootstrapMethodError wrapping a ClassCastException.
            return null;
        }
    }

    private static void initCallSiteInfo() {
        // Sized by intTable[6], which is 0x16 ^ 0x1C = 10, one slot for each descriptor index 0 to
        // 9.
        callSiteInfo = new String[intTable[6]];
        // Each slot receives a different stringTable entry from 1 to 10; entry 0 is left out
        // because it is the separator.
        callSiteInfo[intTable[5]] = stringTable[intTable[1]];
        callSiteInfo[intTable[7]] = stringTable[intTable[3]];
        callSiteInfo[intTable[4]] = stringTable[intTable[2]];
        callSiteInfo[intTable[0]] = stringTable[intTable[4]];
        callSiteInfo[intTable[8]] = stringTable[intTable[5]];
        callSiteInfo[intTable[9]] = stringTable[intTable[10]];
        callSiteInfo[intTable[2]] = stringTable[intTable[8]];
        callSiteInfo[intTable[10]] = stringTable[intTable[7]];
        callSiteInfo[intTable[3]] = stringTable[intTable[9]];
        callSiteInfo[intTable[1]] = stringTable[intTable[6]];
        // Sized by intTable[3], which is 2.
        classTable = new Class[intTable[3]];
        classTable[intTable[1]] = PacketContainer.class;
        classTable[intTable[0]] = PacketType.class;
    }

    private static String decryptDesAlt(String obj, String key) {
        try {
            // Uses the full digest of the key as key material, without the truncation done in
            // decryptDes.
            SecretKeySpec keySpec = new SecretKeySpec(
                    MessageDigest.getInstance(new String(new byte[]{})).digest(key.getBytes(StandardCharsets.UTF_8)),
                    new String(new byte[]{}));
            Cipher des = Cipher.getInstance(new String(new byte[]{}));
            // Cipher mode intTable[3] is 2, the same mode decryptDes uses.
            des.init(intTable[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad algorithm name or bad padding, prints the trace and
            // yields null, which the caller stores unchanged in stringTable.
            return null;
        }
    }

    private static void initIntTable() {
        // Must run before every other initializer, since all of them index this array.
        intTable = new int[12];
        // Evaluates to 0: the left side is 0x56 ^ 3 ^ 0x35 = 96, the right is 227 ^ 131 ^ -1 =
        // ~96, and 96 & ~96 = 0.
        intTable[0] = (0x56 ^ 3 ^ (0x30 ^ 5)) & (98 + 146 - 95 + 78 ^ 36 + 5 - 16 + 106 ^ -" ".length());
        intTable[1] = " ".length();
        // intTable[2] is 3 and intTable[3] is 2, so the order of these entries does not follow
        // their values.
        intTable[2] = "   ".length();
        intTable[3] = "  ".length();
        intTable[4] = 0x71 ^ 0x75;
        intTable[5] = 0x5E ^ 0x5B;
        intTable[6] = 0x16 ^ 0x1C;
        intTable[7] = 0x8C ^ 0x84;
        intTable[8] = 0x48 ^ 0x4F;
        // 0x16 ^ 0x75 is 0x63 and 0x1B ^ 0x71 is 0x6A, so this entry is 9.
        intTable[9] = 0x16 ^ 0x75 ^ (0x1B ^ 0x71);
        intTable[10] = 0x12 ^ 0x14;
        // Addition binds tighter than XOR, so this is 167 ^ 172 = 11, the size of stringTable.
        intTable[11] = 160 + 117 - 122 + 12 ^ 105 + 145 - 127 + 49;
    }

    private static String decryptXor(String obj, String key) {
        // Base64-decodes first, then XORs each decoded character with the key character at the
        // same position, cycling through the key.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intTable[0];
        char[] cs;
        int i2 = (cs = obj.toCharArray()).length;
        int i1 = intTable[0];
        while (i1 < i2) {
            char c = cs[i1];
            // The key index wraps by modulo, so with a three-character key the fifth character (i
            // = 4) uses key character 1.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
            ++i1;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance(new String(new byte[]{})).digest(key.getBytes(StandardCharsets.UTF_8)), intTable[7]), new String("DES".getBytes()));
            Cipher des = Cipher.getInstance(new String(new byte[]{68, 69, 83}));
            des.init(intTable[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStringTable() {
        // Eleven slots; each is filled by one of the three string routines, and any slot whose
        // routine fails holds null.
        stringTable = new String[intTable[11]];
        stringTable[intTable[0]] = decryptDes(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[1]] = decryptDes(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[3]] = decryptDesAlt(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[2]] = decryptXor(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[4]] = decryptDesAlt(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[5]] = decryptDes(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[10]] = decryptXor(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[8]] = decryptXor(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[7]] = decryptXor(new String(new byte[]{}), new String(new byte[]{}));
        stringTable[intTable[9]] = decryptDes(new String(new byte[]{}),
                new String(new byte[]{}));
        stringTable[intTable[6]] = decryptXor(new String(new byte[]{}),
                new String(new byte[]{}));
    }

    private static PacketType resolveType() {
        // Cell 0 is filled at most once; a concurrent caller that loses the race in keep still
        // gets the stored value.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), noArgPacketType()), null);
            } catch (LinkageError error) {
                // A link failure is stored as well, so each later call rethrows that same error
                // instead of linking again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and the call to match the call-site type exactly, here
            // ()PacketType as built by noArgPacketType.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows checked and unchecked throwables unchanged, without wrapping them.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap method handle itself, and every other stub uses it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage
                        .keep(1,
                                MethodHandles.lookup().findStatic(WrapperPlayServerCamera.class,
                                        new String(new byte[]{}),
                                        bootstrapType()),
                                null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError before being
                // stored, so get() can throw them unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[] {
                MethodHandles.Lookup.class, String.class, MethodType.class
        };
        // Matches the bootstrap method declared above, whose checked exceptions do not change its
        // MethodType.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType noArgPacketType() {
        Class<?>[] parameters = new Class[] {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    private static StructureModifier writeField(StructureModifier structure, int index, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Linkage.bootstrapCallSite compares the target type with writeFieldType, so the
                // invokeExact below cannot fail on a type mismatch.
                linked = Linkage.keep(2, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // Both casts must match writeFieldType exactly, since invokeExact allows no
            // conversions.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structure, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType writeFieldType() {
        Class<?>[] parameters = new Class[] {
                StructureModifier.class, int.class, Object.class
        };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier getModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // Shares modifierType with cells 8 and 14, but each cell links separately and may
                // resolve to a different descriptor.
                linked = Linkage.keep(3, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), modifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Call-site type (PacketContainer)StructureModifier, used by three different cells.
     */
    private static MethodType modifierType() {
        Class<?>[] parameters = new Class[] {
                PacketContainer.class
        };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static PacketContainer getHandle(WrapperPlayServerCamera wrapper) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Call-site type (WrapperPlayServerCamera)PacketContainer, used by cells 4, 9 and 15.
     */
    private static MethodType handleType() {
        Class<?>[] parameters = new Class[] {
                WrapperPlayServerCamera.class
        };
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static Integer boxInt(int value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // The int argument is passed without boxing, because the call-site type (int)Integer
            // takes a primitive.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxIntType() {
        Class<?>[] parameters = new Class[] {
                int.class
        };
        return MethodType.methodType(Integer.class, parameters);
    }

    private static int unboxInt(Integer value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // The result is cast straight to int as the (Integer)int type requires; what a null
            // argument does depends on the linked target.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType unboxIntType() {
        Class<?>[] parameters = new Class[] {
                Integer.class
        };
        return MethodType.methodType(int.class, parameters);
    }

    private static Object readField(StructureModifier structure, int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The cast to Object is needed so the call's type matches (StructureModifier,
            // int)Object exactly.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(structure, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readFieldType() {
        Class<?>[] parameters = new Class[] {
                StructureModifier.class, int.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

    private static StructureModifier getModifierForRead(PacketContainer packet) {
        // A separate cell from getModifier, so the read and write paths link and cache on their
        // own.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), modifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketContainer getHandleForRead(WrapperPlayServerCamera wrapper) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 0, 10, 11 and 12 share the ()PacketType type but are linked separately.
     */
    private static PacketType superPacketType() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketType packetTypeForNew() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketType packetTypeForDefault() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Passes the structure to the target linked in cell 13 and returns what that target returns.
     */
    private static StructureModifier applyDefaults(StructureModifier structure) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), defaultsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structure);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType defaultsType() {
        Class<?>[] parameters = new Class[] {
                StructureModifier.class
        };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier getDefaultModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), modifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketContainer getDefaultHandle(WrapperPlayServerCamera wrapper) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(),
                        new String(new byte[]{}), handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Stores the result of one link attempt, either a value or the error to rethrow; the cells
     * array holds at most one result for each of the 16 stub indexes 0 to 15.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * Sixteen cells, one for each stub index from 0 to 15.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first stored result wins; later or racing results
            // are dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            // Rereads the cell so every caller sees the stored result, even when its own attempt
            // lost the race.
            return cells.get(cell);
        }

        Object get() {
            // A stored failure is rethrown on every access, so a broken link fails the same way
            // each time.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object bootstrapCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // Arguments are lookup, name and type, in the order the bootstrap signature
                // requires.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // arguments[2] is the requested MethodType; checking it here means the stubs'
                // invokeExact calls can only fail inside the target.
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
                // Requires at least two parameters with Lookup first, as bootstrap methods take.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // identity on the type in arguments[2] casts the bootstrap result to that class,
                // failing if it does not match.
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned directly rather than wrapped.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the fallback; the checks below replace it with a
            // more specific error for access, missing-method or missing-field exceptions.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At call sites T is inferred as RuntimeException, so checked throwables escape
            // without a throws clause; callers write throw pass(...) so the compiler knows the
            // branch ends.
            throw (T) thrown;
        }
    }
}
