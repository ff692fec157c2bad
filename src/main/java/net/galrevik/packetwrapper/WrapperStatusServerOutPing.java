/*
 * Wraps a ProtocolLib PacketContainer for a status ping packet and exposes one long field, read
 * and written at structure index 0. Each call into the library goes through a private helper. On
 * first use, that helper links a call site through the class's own bootstrap method and the link
 * descriptor table, then invokes the target with invokeExact. The static initializer fills the
 * integer table, then the string table, then the link tables, and only then resolves TYPE, because
 * each step reads the arrays built by the step before it. Linked call sites, or the linkage error
 * from a failed attempt, are kept in CallSiteLinker's shared 16-slot atomic array, one slot per
 * helper.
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
 * Each constructor hands AbstractPacket a container and a packet type. getTime and setTime only
 * touch slot 0 of the container's structure.
 */
public class WrapperStatusServerOutPing extends AbstractPacket {

    /**
     * Ten link descriptors, indexed by the call-site number that bootstrap parses. Each is split
     * on strings[0] into an owner class, a member name, a kind marker, and a descriptor or class
     * index.
     */
    private static String[] linkNames;
    /**
     * Field types for getter and setter links: index 0 is PacketType and index 1 is
     * PacketContainer, picked by the number in a descriptor's fourth part.
     */
    private static Class[] linkClasses;
    /**
     * Eleven strings produced at class load. Slot 0 is the separator that bootstrap splits
     * descriptors on; the others are copied into linkNames.
     */
    private static String[] strings;
    /**
     * Twelve small constants used for every array index, array size and cipher mode in this class;
     * their computed values are traced in initInts.
     */
    private static int[] ints;
    /**
     * Resolved once during class initialization through call-site cell 0, so any throwable from
     * linking or invoking escapes class initialization.
     */
    public static final PacketType TYPE;

    static {
        // Must run first, since initStrings and initLinkTables size and index their arrays from
        // ints.
        initInts();
        initStrings();
        // Copies entries of strings into linkNames, so it must follow initStrings.
        // createPacketType must come last because bootstrap reads both tables.
        initLinkTables();
        TYPE = createPacketType();
    }

    public WrapperStatusServerOutPing() {
        // Builds a fresh container from the packet type in cell 6 and hands super the type from
        // cell 7. These are separate call sites, each linked on its own first use.
        super(new PacketContainer(containerPacketType()), packetTypeForWrapper());
        // Runs after super so the container can be fetched back from this wrapper (cell 10). Its
        // structure (cell 9) is passed through the cell 8 link, and the returned value is dropped.
        initStructure(getStructureForInit(containerOf(this)));
    }

    public WrapperStatusServerOutPing(PacketContainer packet) {
        // Wraps an existing container as given; the type passed up comes from cell 11, not from
        // TYPE.
        super(packet, wrapperPacketType());
    }

    public void setTime(long value) {
        // Fetches the container (cell 4) and its structure (cell 3), boxes the value (cell 5), and
        // writes it at index ints[0], which is 0, through cell 2. The returned StructureModifier
        // is ignored.
        writeField(getStructure(getContainer(this)), ints[0], boxLong(value));
    }

    public long getTime() {
        // Fetches container and structure through cells 15 and 14, then reads index 0 through cell
        // 13. The Object result is cast to Long before cell 12 unboxes it, so a value of another
        // type fails here with ClassCastException.
        return unboxLong((Long) readField(getStructureForRead(containerForRead(this)),
                ints[0]));
    }

    private static void initStrings() {
        // ints[11] is 0xE ^ 5 = 11, so slots 0 through 10 are all written below in shuffled order.
        // For example, ints[3] is 2 and ints[2] is 3, so the line with ints[3] fills slot 2.
        strings = new String[ints[11]];
        // Slot 0 becomes the separator that bootstrap splits each descriptor on.
        strings[ints[0]] = decryptDigestKey("", "");
        // Three decoders are used: XOR over Base64 text, a digest-keyed cipher, and DES with an
        // eight-byte key. Both cipher paths print the trace and return null on failure.
        strings[ints[1]] = decodeXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDigestKey("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[6]] = decryptDigestKey("", "");
    }

    private static void initInts() {
        ints = new int[12];
        // 0xDE ^ 0xC2 is 0x1C and 0x50 ^ 0x4C is also 0x1C, so ANDing a value with its own
        // complement gives 0.
        ints[0] = (0xDE ^ 0xC2) & ~(0x50 ^ 0x4C);
        // Gives 1. The next two give 3 and 2, so ints[2] holds 3 and ints[3] holds 2.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        // 0xAF ^ 0xAB gives 4.
        ints[4] = 0xAF ^ 0xAB;
        // 0x71 ^ 0x39 is 0x48 and 0x1F ^ 0x52 is 0x4D; 0x48 ^ 0x4D gives 5.
        ints[5] = 0x71 ^ 0x39 ^ (0x1F ^ 0x52);
        // 0x5F ^ 0x55 gives 10, the size of linkNames.
        ints[6] = 0xC8 ^ 0x97 ^ (0x27 ^ 0x72);
        // 0x4C ^ 0x44 gives 8, the number of digest bytes kept for the DES key.
        ints[7] = 0x34 ^ 0x78 ^ (0x24 ^ 0x60);
        // Addition binds tighter than XOR, so this is 188 ^ 181, which gives 9.
        ints[8] = 24 + 131 - -8 + 25 ^ 148 + 58 - 63 + 38;
        // 0x96 ^ 0x90 gives 6.
        ints[9] = 0x96 ^ 0x90;
        // Evaluates as 187 ^ 188, which gives 7.
        ints[10] = 43 + 159 - 42 + 27 ^ 4 + 76 - -43 + 65;
        // Gives 11, the size of strings.
        ints[11] = 0xE ^ 5;
    }

    private static void initLinkTables() {
        // Size 10. The ten target slots below are 8, 5, 9, 4, 2, 6, 3, 0, 1 and 7, so every slot
        // is written exactly once.
        linkNames = new String[ints[6]];
        linkNames[ints[7]] = strings[ints[1]];
        linkNames[ints[5]] = strings[ints[3]];
        linkNames[ints[8]] = strings[ints[2]];
        linkNames[ints[4]] = strings[ints[4]];
        linkNames[ints[3]] = strings[ints[5]];
        linkNames[ints[9]] = strings[ints[9]];
        linkNames[ints[2]] = strings[ints[10]];
        linkNames[ints[0]] = strings[ints[7]];
        linkNames[ints[1]] = strings[ints[8]];
        linkNames[ints[10]] = strings[ints[6]];
        // ints[3] is 2, so exactly the two classes below fit.
        linkClasses = new Class[ints[3]];
        linkClasses[ints[0]] = PacketType.class;
        linkClasses[ints[1]] = PacketContainer.class;
    }

    private static String decodeXor(String encoded, String key) {
        // Base64-decodes the input and reads the bytes back as UTF-8 text, so the key is applied
        // to chars rather than raw bytes.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder buffer = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] encodedChars = encoded.toCharArray();
        int count = encodedChars.length;
        int position = ints[0];
        while (position < count) {
            char c = encodedChars[position];
            // The key repeats cyclically: with a 3-char key, the fourth char is XORed with
            // keyChars[0] again.
            buffer.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            // " ".length() is 1, so each char is visited once.
            position += " ".length();
        }
        return String.valueOf(buffer);
    }

    // Resolves a call site from the link table: owner, member name, kind marker and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType nameType)
            throws NoSuchMethodException, IllegalAccessException {
        // Any exception during parsing or lookup is printed and null is returned.
        // CallSiteLinker.link then rejects the null as not a CallSite, and that failure is kept as
        // a BootstrapMethodError.
        try {
            // siteIndex is the name argument each helper passes to link, parsed as a decimal index
            // into linkNames.
            String linkName = linkNames[Integer.parseInt(siteIndex)];
            String[] chain = linkName.split(strings[ints[0]]);
            Class<?> owner = Class.forName(chain[ints[0]]);
            String memberName = chain[ints[1]];
            MethodHandle methodHandle = null;
            String lengthStr = chain[ints[2]];
            // Only the length of the third part matters, not its content. Length 2 links a virtual
            // method and 0 or 1 a static method. Length 3 links an instance getter, 4 a static
            // getter, 5 an instance setter, and anything longer a static setter.
            int length = lengthStr.length();
            if (length <= ints[3]) {
                String descriptor = chain[ints[3]];
                // Method types are parsed from JVM descriptor text with this class's loader, so
                // every class named in the descriptor must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(descriptor,
                        WrapperStatusServerOutPing.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName,
                            methodType);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName,
                            methodType);
                }
            } else {
                // For field links the fourth part is a number that picks the field type from
                // linkClasses; for example, "1" selects PacketContainer.
                int typeIndex = Integer.parseInt(chain[ints[3]]);
                Class type = linkClasses[typeIndex];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, type);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName,
                            type);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, type);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName,
                            type);
                }
            }
            // A constant call site fixes the target permanently, and the cached cell is never
            // relinked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDigestKey(String encrypted, String key) {
        try {
            // The key is a digest of the key text; both algorithm names come from the getInstance
            // arguments.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest
                    .getInstance("").digest(key
                            .getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKeySpec);
            // Returns the decrypted bytes read as UTF-8. On failure, the null return leaves a null
            // entry in strings.
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(
                            encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // ints[7] is 8, so Arrays.copyOf truncates the digest, or zero-pads it, to the eight
            // bytes a DES key takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays
                    .copyOf(MessageDigest.getInstance("")
                            .digest(key.getBytes(StandardCharsets.UTF_8)),
                            ints[7]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKeySpec);
            return new String(
                    cipher.doFinal(Base64.getDecoder().decode(
                            encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static PacketType createPacketType() {
        // Every helper below follows this pattern. It reads its cell; if the cell is empty, it
        // links through the bootstrap handle and keeps the call site, or keeps the LinkageError.
        // Then get() either rethrows the kept error or yields the call site, whose target is
        // invoked.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // If two threads race, keep retains whichever entry was stored first, and both
                // threads use that one.
                linked = CallSiteLinker.keep(0, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the cast return type to match the linked type exactly; link has
            // already checked the target against packetTypeSupplierType.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not, so callers see the target's
            // own exception.
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static Object readField(StructureModifier structure, int index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        readFieldType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(13, null, error);
            }
        }

        try {
            // The arguments and the explicit Object cast must match readFieldType,
            // (StructureModifier, int) to Object, exactly.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(structure, index);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static long unboxLong(Long value) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        unboxLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(12, null, error);
            }
        }

        try {
            // The (long) cast makes the symbolic return type long, matching unboxLongType.
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static StructureModifier initStructure(StructureModifier structure) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        structureModifierType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(8, null, error);
            }
        }

        try {
            // The constructor discards this result.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structure);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static StructureModifier writeField(StructureModifier structure, int index, Object value) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        writeFieldType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            // Three arguments must line up with writeFieldType: StructureModifier, int, Object.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structure, index, value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static Long boxLong(long value) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        boxLongType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(5, null, error);
            }
        }

        try {
            // Typed (long)Long, matching boxLongType.
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static StructureModifier getStructure(PacketContainer container) {
        // Cells 3, 9 and 14 are linked with the same method type but are separate slots, so each
        // one links and fails independently.
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        containerStructureType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static StructureModifier getStructureForInit(PacketContainer container) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        containerStructureType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(9, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static StructureModifier getStructureForRead(PacketContainer container) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        containerStructureType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(14, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static PacketContainer getContainer(WrapperStatusServerOutPing wrapper) {
        // Cells 4, 10 and 15 share wrapperContainerType but are linked separately.
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        wrapperContainerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(4, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static PacketContainer containerOf(WrapperStatusServerOutPing wrapper) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        wrapperContainerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(10, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static PacketContainer containerForRead(WrapperStatusServerOutPing wrapper) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        wrapperContainerType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(15, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static PacketType packetTypeForWrapper() {
        // Cells 0, 6, 7 and 11 all take packetTypeSupplierType, each linked on its own first call.
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(7, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static PacketType wrapperPacketType() {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(11, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static PacketType containerPacketType() {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.link(bootstrapHandle(), MethodHandles.lookup(), "",
                        packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(6, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinker.<RuntimeException>pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 stores the bootstrap method handle itself rather than a call site. Every other
        // helper calls this first, so a failed lookup here is kept and rethrown by all of them.
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(WrapperStatusServerOutPing.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so the cell can
                // keep them.
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }

        // A kept error is thrown from get(), not returned.
        return (MethodHandle) linked.get();
    }

    private static MethodType boxLongType() {
        Class<?>[] parameters = new Class<?>[]{long.class};
        // Typed (long)Long, used by cell 5.
        return MethodType.methodType(Long.class, parameters);
    }

    private static MethodType structureModifierType() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's (Lookup, String, MethodType) to CallSite signature exactly for
        // findStatic to succeed.
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType writeFieldType() {
        // Used by cell 2.
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static MethodType wrapperContainerType() {
        // Shared by cells 4, 10 and 15.
        Class<?>[] parameters = new Class<?>[]{WrapperStatusServerOutPing.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static MethodType readFieldType() {
        // Used by cell 13.
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType packetTypeSupplierType() {
        // No parameters and a PacketType result.
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    private static MethodType unboxLongType() {
        // Typed (Long)long, used by cell 12.
        Class<?>[] parameters = new Class<?>[]{Long.class};
        return MethodType.methodType(long.class, parameters);
    }

    private static MethodType containerStructureType() {
        // Shared by cells 3, 9 and 14.
        Class<?>[] parameters = new Class<?>[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    // Lazily links and caches one call site (or its linkage error) per cell.
    private static final class CallSiteLinker {

        /**
         * Sixteen slots, one for each of cells 0 through 15 used above. A slot is never replaced
         * once set, because keep only writes over null.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(16);
        /**
         * Every caller passes either a value with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty slot. The reread returns the entry actually
            // stored, which may come from another thread.
            CallSiteLinker.cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return CallSiteLinker.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // The same error instance is rethrown on every later call through this cell.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, the name and the expected type, in that order, so
                // arguments[2] is the MethodType the target must have.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                // Errors pass through untouched. Any other throwable, including the
                // ClassCastException above, is wrapped in BootstrapMethodError, which callers
                // catch as a LinkageError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only bootstrap handles that take at least two parameters, the first of
                // which is a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // Passing the result through identity of the class in arguments[2] casts it to
                    // that class; a value that does not fit fails with ClassCastException.
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned directly rather than wrapped.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                // Starts from IncompatibleClassChangeError and narrows to IllegalAccessError,
                // NoSuchMethodError or NoSuchFieldError by exception type. Its cause is set to the
                // original cause, or to the exception itself when there is none.
                Object error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                ((LinkageError) error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return (LinkageError) error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is erased, so the throwable is rethrown as-is with no wrapping and no
            // throws clause. The RuntimeException return type only lets callers write throw
            // pass(...).
            throw (T) thrown;
        }
    }
}
