/*
 * Wraps a ProtocolLib PacketContainer and exposes getters and setters for two int arrays, an
 * Object array and a boolean. Each accessor takes the wrapper's PacketContainer, gets a
 * StructureModifier from it, and reads or writes one fixed field index. Every one of those library
 * calls goes through a private static helper. Each helper owns one slot of Linkage.cells, links a
 * ConstantCallSite there on first use through bootstrapCallSite, and then calls its target with
 * invokeExact. bootstrapCallSite builds each target from a member spec in linkSpecs, which the
 * static initializer derives from decrypted strings, so intConsts, decodedStrings and linkSpecs
 * must be ready before any helper runs. A failed link is cached and thrown again on every later
 * call.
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
 * Each public accessor is a chain of three linked calls: a handle helper given this wrapper, a
 * modifier helper given that container, then a read or write helper given the modifier and a field
 * index from intConsts.
 */
public class WrapperPlayServerMapChunkBulk extends AbstractPacket {
    public WrapperPlayServerMapChunkBulk() {
        // The super call can only use static helpers because no instance exists yet; the new
        // container's type comes from cell 29 and the type passed to the superclass comes from
        // cell 30.
        super(new PacketContainer(emptyPacketType()), defaultType());
        // Runs after super has stored the container. The container is read back through cell 33
        // and turned into a modifier through cell 32, and that modifier goes through the call
        // linked in cell 31, whose result is discarded.
        prepareModifier(constructorModifier(handleOfConstructor(this)));
    }

    public WrapperPlayServerMapChunkBulk(PacketContainer packet) {
        // Wraps an existing container as it is; the type passed alongside it comes from the call
        // site linked in cell 25.
        super(packet, constructorType());
    }

    public int[] getChunksZ() {
        // intConsts[1] is 1, the length of a one-space string, so this reads field index 1 of the
        // modifier from cell 20, taken from the container linked in cell 21; a value that is not
        // an int[] fails here with ClassCastException.
        return (int[]) readChunksZ(chunksZGetModifier(handleOfGetChunksZ(this)), intConsts[1]);
    }

    /**
     * Writes index 1 through the modifier from cell 3; the StructureModifier returned by the write
     * call is ignored.
     */
    public void setChunksZ(int[] value) { writeChunksZ(chunksZSetModifier(handleOfSetChunksZ(this)), intConsts[1], value); }

    public int[] getChunksX() {
        // intConsts[0] works out to 0: 0x2b ^ 0x35 and 0xb4 ^ 0xaa are both 0x1e, and 0x1e & ~0x1e
        // clears every bit, so this reads index 0 via cells 24, 23 and 22.
        return (int[]) readChunksX(chunksXGetModifier(handleOfGetChunksX(this)), intConsts[0]);
    }

    /**
     * Index 0 again, via the container from cell 7 and the modifier from cell 6, written through
     * cell 5.
     */
    public void setChunksX(int[] value) { writeChunksX(chunksXSetModifier(handleOfSetChunksX(this)), intConsts[0], value); }

    /**
     * The boolean is boxed through cell 18 before the write, because the write signature takes an
     * Object; it goes to index 0 of the modifier from cell 16.
     */
    public void setSkyLightSent(boolean value) { writeSkyLightSent(skyLightSetModifier(handleOfSetSkyLightSent(this)), intConsts[0], boxSkyLightSent(value)); }

    public Object[] getChunks() {
        // intConsts[2] is 2, so this reads index 2 via cells 28, 27 and 26 and casts the result to
        // Object[].
        return (Object[]) readChunks(chunksGetModifier(handleOfGetChunks(this)), intConsts[2]);
    }

    /**
     * Mirrors getChunks at index 2, through cells 14, 13 and 12.
     */
    public void setChunks(Object[] value) { writeChunks(chunksSetModifier(handleOfSetChunks(this)), intConsts[2], value); }

    public boolean isSkyLightSent() {
        // Read through cells 11, 10 and 9; the Object is cast to Boolean first, so a non-Boolean
        // at index 0 fails with ClassCastException before the unbox call in cell 8.
        return unboxSkyLightSent((Boolean) readSkyLightSent(skyLightReadModifier(handleOfIsSkyLightSent(this)), intConsts[0]));
    }

    /**
     * Resolved once in the static initializer by the call site in cell 0, which takes no arguments
     * and must return PacketType.
     */
    public static final PacketType TYPE;
    /**
     * Holds 13 small ints used as indices and sizes. Most equal their own position, but [6] is 11,
     * [8] is 10, [10] is 6 and [11] is 8, which matters when reading the shuffled stores in
     * initDecodedStrings and initLinkSpecs.
     */
    private static int[] intConsts;
    /**
     * Twelve strings decrypted at class load; entry 0 is the separator that bootstrapCallSite
     * splits specs on, and entries 1 to 11 are copied into linkSpecs.
     */
    private static String[] decodedStrings;
    /**
     * Eleven member specs, each picked by bootstrapCallSite at the index given by its name
     * argument.
     */
    private static String[] linkSpecs;
    /**
     * Field types for getter and setter specs, chosen by the numeric third spec part: 0 is
     * PacketType and 1 is PacketContainer.
     */
    private static Class[] classConsts;

    /**
     * Same lazy pattern as every helper below: read the cell, link and store on first use, then
     * invoke. If two threads link at once, store keeps the first Linkage that arrived and both
     * threads use it.
     */
    private static PacketType resolveType() {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            try {
                l = Linkage.store(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError err) {
                // The LinkageError is cached rather than thrown here, so this call and every later
                // one rethrow the same error from get.
                l = Linkage.store(0, null, err);
            }
        }

        try {
            // invokeExact needs the call's symbolic type, ()PacketType from the cast, to match the
            // target exactly; linkSite already checked the target against packetTypeSignature, so
            // a mismatch shows up at linking, not here.
            return (PacketType) ((CallSite) l.get()).getTarget().invokeExact();
        } catch (Throwable _t) {
            // Throwables from the target pass through unchanged, checked ones included, since
            // rethrow never returns normally.
            throw Linkage.rethrow(_t);
        }
    }

    static {
        // Order matters: every later step indexes intConsts, linkSpecs copies from decodedStrings,
        // and resolveType runs the bootstrap, which reads linkSpecs, decodedStrings[0] and
        // classConsts.
        initIntConsts();
        initDecodedStrings();
        initLinkSpecs();
        TYPE = resolveType();
    }

    private static String decryptDes(String data, String key) {
        try {
            // The key is the digest of the UTF-8 key text, cut to intConsts[11] bytes. Addition
            // binds before ^, so 36+74-14+52 is 148 and 7+34-9+124 is 156, and 148 ^ 156 is 8, the
            // DES key length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConsts[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConsts[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intConsts[2], keySpec);
            // The input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, bad padding or an unknown algorithm, is printed and
            // turned into a null result, so callers receive null rather than an exception.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String data, String key) {
        // The Base64 input is decoded and read as UTF-8 before the XOR, so the key is applied per
        // char, not per byte.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = intConsts[0];

        for (char c : data.toCharArray()) {
            // The key repeats: with a 3-char key, data position 4 uses key char 4 % 3 = 1.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
        }

        return String.valueOf(sb);
    }

    private static String decryptDesRaw(String data, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as key material, with no cut to 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConsts[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initDecodedStrings() {
        // intConsts[12] is 12, and the stores below hit every index from 0 to 11 once, because the
        // shuffled constants [6], [8], [10] and [11] cover 11, 10, 6 and 8.
        decodedStrings = new String[intConsts[12]];
        decodedStrings[intConsts[0]] = decryptDes("", "");
        decodedStrings[intConsts[1]] = decryptDesRaw("", "");
        decodedStrings[intConsts[2]] = decryptDes("", "");
        decodedStrings[intConsts[3]] = decryptDesRaw("", "");
        // Only this entry, index 4, goes through the XOR decoder; all the others use one of the
        // two DES variants.
        decodedStrings[intConsts[4]] = decryptXor("", "");
        decodedStrings[intConsts[5]] = decryptDesRaw("", "");
        decodedStrings[intConsts[10]] = decryptDesRaw("", "");
        decodedStrings[intConsts[7]] = decryptDes("", "");
        decodedStrings[intConsts[11]] = decryptDesRaw("", "");
        decodedStrings[intConsts[9]] = decryptDes("", "");
        decodedStrings[intConsts[8]] = decryptDesRaw("", "");
        decodedStrings[intConsts[6]] = decryptDesRaw("", "");
    }

    // The length of the fourth spec part selects the member kind: 1 static method, 2 virtual method,
    // 3 getter, 4 static getter, 5 setter, otherwise static setter.
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The bootstrap's name argument must be a decimal index into linkSpecs; a non-numeric
            // name, an index out of range or a spec with too few parts throws, is caught below and
            // yields null.
            String[] linkage = linkSpecs[Integer.parseInt(name)].split(decodedStrings[0]);
            Class<?> owner = Class.forName(linkage[intConsts[0]]);
            String memberName = linkage[intConsts[1]];
            MethodHandle handle = null;
            // The kind depends only on the length of the fourth part, not its content. For
            // example, a fourth part of length 3 skips the method branch, matches intConsts[3] and
            // links a getter.
            int length = linkage[intConsts[3]].length();
            if (length <= intConsts[2]) {
                // For methods the third part is a JVM method descriptor, resolved with this
                // class's loader so that any class visible to it can appear in the descriptor.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(linkage[intConsts[2]], WrapperPlayServerMapChunkBulk.class.getClassLoader());
                // Length 2 links a virtual method, whose handle takes the receiver as an extra
                // first parameter; length 1 or 0 links a static method.
                handle = length == intConsts[2] ? lookup.findVirtual(owner, memberName, methodDesc) : lookup.findStatic(owner, memberName, methodDesc);
            } else {
                // For fields the third part is a decimal index into classConsts; for example, "1"
                // selects PacketContainer.
                Class<?> fieldType = classConsts[Integer.parseInt(linkage[intConsts[2]])];
                if (length == intConsts[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (length == intConsts[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (length == intConsts[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }

            // A ConstantCallSite keeps its target fixed, so each cell keeps the handle it was
            // linked with.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // The failure is printed and null is returned; linkSite then sees a non-CallSite and
            // reports a BootstrapMethodError wrapping a ClassCastException.
            e.printStackTrace();
            return null;
        }
    }

    private static void initIntConsts() {
        // Filled before anything else in the static initializer; later arrays are sized from these
        // values, 12 for decodedStrings and 11 for linkSpecs.
        intConsts = new int[13];
        intConsts[0] = (0x2b ^ 0x35) & ~(0xb4 ^ 0xaa);
        intConsts[1] = " ".length();
        intConsts[2] = "  ".length();
        intConsts[3] = "   ".length();
        intConsts[4] = 0x86 ^ 0x82;
        // 0xed ^ 0x87 is 0x6a and 0xc8 ^ 0xa7 is 0x6f, so 0x6a ^ 0x6f gives 5.
        intConsts[5] = 0xed ^ 0x87 ^ (0xc8 ^ 0xa7);
        intConsts[6] = 0x7e ^ 0x75;
        intConsts[7] = 0x20 ^ 0x27;
        // 0xda ^ 0x8b is 0x51 and 0x52 ^ 9 is 0x5b, which gives 0x0a, or 10.
        intConsts[8] = 0xda ^ 0x8b ^ (0x52 ^ 9);
        intConsts[9] = 0xbc ^ 0xb5;
        // 0x2a ^ 0xb is 0x21 and 0x1f ^ 0x38 is 0x27, which gives 6.
        intConsts[10] = 0x2a ^ 0xb ^ (0x1f ^ 0x38);
        intConsts[11] = 36 + 74 - 14 + 52 ^ 7 + 34 - 9 + 124;
        // 0x59 ^ 0x40 is 0x19 and 0xb2 ^ 0xa7 is 0x15, which gives 12, the size of decodedStrings.
        intConsts[12] = 0x59 ^ 0x40 ^ (0xb2 ^ 0xa7);
    }

    private static void initLinkSpecs() {
        // intConsts[6] is 11, and the stores below fill every index from 0 to 10 once;
        // decodedStrings[0] is left out because it is the separator, not a spec.
        linkSpecs = new String[intConsts[6]];
        // Specs are placed in shuffled order: decodedStrings[1] lands at linkSpecs[7], so the spec
        // for bootstrap name "7" comes from the second decrypted string.
        linkSpecs[intConsts[7]] = decodedStrings[intConsts[1]];
        linkSpecs[intConsts[4]] = decodedStrings[intConsts[2]];
        linkSpecs[intConsts[8]] = decodedStrings[intConsts[3]];
        linkSpecs[intConsts[1]] = decodedStrings[intConsts[4]];
        linkSpecs[intConsts[9]] = decodedStrings[intConsts[5]];
        linkSpecs[intConsts[2]] = decodedStrings[intConsts[10]];
        linkSpecs[intConsts[5]] = decodedStrings[intConsts[7]];
        linkSpecs[intConsts[0]] = decodedStrings[intConsts[11]];
        linkSpecs[intConsts[3]] = decodedStrings[intConsts[9]];
        linkSpecs[intConsts[10]] = decodedStrings[intConsts[8]];
        linkSpecs[intConsts[11]] = decodedStrings[intConsts[6]];
        // intConsts[2] is 2, so only these two types can be named by a field spec.
        classConsts = new Class[intConsts[2]];
        classConsts[intConsts[0]] = PacketType.class;
        classConsts[intConsts[1]] = PacketContainer.class;
    }

    private static MethodType packetTypeSignature() {
        // The zero-argument signature used by the four cells that yield a PacketType: 0, 25, 29
        // and 30.
        return MethodType.methodType(PacketType.class, new Class[0]);
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle itself. Every other cell calls this while linking, so
        // a failed lookup is cached here and, because get throws inside the callers' try, also
        // ends up cached in their cells.
        Linkage l = Linkage.cells.get(1);
        if (l == null) {
            try {
                l = Linkage.store(1, MethodHandles.lookup().findStatic(WrapperPlayServerMapChunkBulk.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException re) {
                // Reflective failures become the matching LinkageError so that one catch type and
                // one cached field cover every case.
                l = Linkage.store(1, null, Linkage.toError(re));
            } catch (LinkageError err) {
                l = Linkage.store(1, null, err);
            }
        }

        // Throws the cached error if the lookup failed; otherwise returns the handle.
        return (MethodHandle) l.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        // The invokedynamic bootstrap shape, with lookup, name and type in and a CallSite out,
        // matching bootstrapCallSite's parameters.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static Object readSkyLightSent(StructureModifier modifier, int index) {
        // Cell 9. The linked target must have type (StructureModifier, int)Object, matching the
        // invokeExact call below with its cast to Object.
        Linkage l = Linkage.cells.get(9);
        if (l == null) {
            try {
                l = Linkage.store(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(9, null, err);
            }
        }

        try {
            return (Object) ((CallSite) l.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static Object readChunksX(StructureModifier modifier, int index) {
        // Cell 22, with the same read signature as readSkyLightSent; only the cell, and so the
        // linked spec, differs.
        Linkage l = Linkage.cells.get(22);
        if (l == null) {
            try {
                l = Linkage.store(22, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(22, null, err);
            }
        }

        try {
            return (Object) ((CallSite) l.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static Object readChunksZ(StructureModifier modifier, int index) {
        // Cell 19, read signature.
        Linkage l = Linkage.cells.get(19);
        if (l == null) {
            try {
                l = Linkage.store(19, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(19, null, err);
            }
        }

        try {
            return (Object) ((CallSite) l.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static Object readChunks(StructureModifier modifier, int index) {
        // Cell 26, read signature.
        Linkage l = Linkage.cells.get(26);
        if (l == null) {
            try {
                l = Linkage.store(26, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(26, null, err);
            }
        }

        try {
            return (Object) ((CallSite) l.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType readSignature() {
        // Integer.TYPE is primitive int, matching the int index argument of the invokeExact calls;
        // invokeExact compares types exactly, so a boxed Integer here would not match them.
        Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameters);
    }

    private static StructureModifier writeSkyLightSent(StructureModifier modifier, int index, Object type) {
        // Cell 15. Writes take the value as Object, which is why setSkyLightSent boxes the boolean
        // first.
        Linkage l = Linkage.cells.get(15);
        if (l == null) {
            try {
                l = Linkage.store(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(15, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(modifier, index, type);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier writeChunksX(StructureModifier modifier, int index, Object type) {
        // Cell 5, write signature.
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.store(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(5, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(modifier, index, type);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier writeChunksZ(StructureModifier modifier, int index, Object type) {
        // Cell 2, write signature.
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.store(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(2, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(modifier, index, type);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier writeChunks(StructureModifier modifier, int index, Object type) {
        // Cell 12, write signature.
        Linkage l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.store(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(12, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(modifier, index, type);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType writeSignature() {
        // The target returns a StructureModifier, but every caller in this class ignores it.
        Class[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier chunksZSetModifier(PacketContainer field) {
        // Cell 3. Modifier helpers take the PacketContainer and return a StructureModifier.
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.store(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(3, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier chunksXSetModifier(PacketContainer field) {
        // Cell 6, modifier signature.
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.store(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(6, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier skyLightReadModifier(PacketContainer field) {
        // Cell 10, modifier signature.
        Linkage l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.store(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(10, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier chunksGetModifier(PacketContainer field) {
        // Cell 27, modifier signature.
        Linkage l = Linkage.cells.get(27);
        if (l == null) {
            try {
                l = Linkage.store(27, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(27, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier chunksZGetModifier(PacketContainer field) {
        // Cell 20, modifier signature.
        Linkage l = Linkage.cells.get(20);
        if (l == null) {
            try {
                l = Linkage.store(20, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(20, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier skyLightSetModifier(PacketContainer field) {
        // Cell 16, modifier signature.
        Linkage l = Linkage.cells.get(16);
        if (l == null) {
            try {
                l = Linkage.store(16, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(16, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier chunksXGetModifier(PacketContainer field) {
        // Cell 23, modifier signature.
        Linkage l = Linkage.cells.get(23);
        if (l == null) {
            try {
                l = Linkage.store(23, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(23, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType modifierSignature() {
        // A single PacketContainer parameter, shared by the nine modifier cells: 3, 6, 10, 13, 16,
        // 20, 23, 27 and 32.
        Class[] parameters = new Class[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier chunksSetModifier(PacketContainer field) {
        // Cell 13, modifier signature.
        Linkage l = Linkage.cells.get(13);
        if (l == null) {
            try {
                l = Linkage.store(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(13, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier constructorModifier(PacketContainer field) {
        // Cell 32, used only by the no-argument constructor.
        Linkage l = Linkage.cells.get(32);
        if (l == null) {
            try {
                l = Linkage.store(32, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(32, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(field);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static StructureModifier prepareModifier(StructureModifier modifier) {
        // Cell 31 is the one site with the signature (StructureModifier)StructureModifier.
        Linkage l = Linkage.cells.get(31);
        if (l == null) {
            try {
                l = Linkage.store(31, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(31, null, err);
            }
        }

        try {
            return (StructureModifier) ((CallSite) l.get()).getTarget().invokeExact(modifier);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType modifierToModifierSignature() {
        Class[] parameters = new Class[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static boolean unboxSkyLightSent(Boolean primitive) {
        // Cell 8; links a (Boolean)boolean target.
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.store(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(8, null, err);
            }
        }

        try {
            return (boolean) ((CallSite) l.get()).getTarget().invokeExact(primitive);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType unboxSignature() {
        // The return type is Boolean.TYPE, primitive boolean, so the invokeExact call in
        // unboxSkyLightSent must cast to boolean, not Boolean.
        Class[] parameters = new Class[]{Boolean.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static Boolean boxSkyLightSent(boolean type) {
        // Cell 18; the inverse of unboxSkyLightSent, with type (boolean)Boolean.
        Linkage l = Linkage.cells.get(18);
        if (l == null) {
            try {
                l = Linkage.store(18, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", boxSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(18, null, err);
            }
        }

        try {
            return (Boolean) ((CallSite) l.get()).getTarget().invokeExact(type);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType boxSignature() {
        Class[] parameters = new Class[]{Boolean.TYPE};
        return MethodType.methodType(Boolean.class, parameters);
    }

    private static PacketContainer handleOfIsSkyLightSent(WrapperPlayServerMapChunkBulk instance) {
        // Cell 11. Handle helpers take this wrapper and return its PacketContainer, with type
        // (WrapperPlayServerMapChunkBulk)PacketContainer.
        Linkage l = Linkage.cells.get(11);
        if (l == null) {
            try {
                l = Linkage.store(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(11, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfGetChunksZ(WrapperPlayServerMapChunkBulk instance) {
        // Cell 21, handle signature.
        Linkage l = Linkage.cells.get(21);
        if (l == null) {
            try {
                l = Linkage.store(21, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(21, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfSetChunksX(WrapperPlayServerMapChunkBulk instance) {
        // Cell 7, handle signature.
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.store(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(7, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfSetSkyLightSent(WrapperPlayServerMapChunkBulk instance) {
        // Cell 17, handle signature.
        Linkage l = Linkage.cells.get(17);
        if (l == null) {
            try {
                l = Linkage.store(17, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(17, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static MethodType handleSignature() {
        // Used by the nine handle cells: 4, 7, 11, 14, 17, 21, 24, 28 and 33.
        Class[] parameters = new Class[]{WrapperPlayServerMapChunkBulk.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static PacketContainer handleOfSetChunksZ(WrapperPlayServerMapChunkBulk instance) {
        // Cell 4, handle signature.
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.store(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(4, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfSetChunks(WrapperPlayServerMapChunkBulk instance) {
        // Cell 14, handle signature.
        Linkage l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.store(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(14, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfGetChunksX(WrapperPlayServerMapChunkBulk instance) {
        // Cell 24, handle signature.
        Linkage l = Linkage.cells.get(24);
        if (l == null) {
            try {
                l = Linkage.store(24, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(24, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfGetChunks(WrapperPlayServerMapChunkBulk instance) {
        // Cell 28, handle signature.
        Linkage l = Linkage.cells.get(28);
        if (l == null) {
            try {
                l = Linkage.store(28, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(28, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketContainer handleOfConstructor(WrapperPlayServerMapChunkBulk instance) {
        // Cell 33. It is called from the constructor after super returns, so the wrapper already
        // holds its container.
        Linkage l = Linkage.cells.get(33);
        if (l == null) {
            try {
                l = Linkage.store(33, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(33, null, err);
            }
        }

        try {
            return (PacketContainer) ((CallSite) l.get()).getTarget().invokeExact(instance);
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketType constructorType() {
        // Cell 25, used by the one-argument constructor.
        Linkage l = Linkage.cells.get(25);
        if (l == null) {
            try {
                l = Linkage.store(25, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(25, null, err);
            }
        }

        try {
            return (PacketType) ((CallSite) l.get()).getTarget().invokeExact();
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketType emptyPacketType() {
        // Cell 29, used for the container built by the no-argument constructor.
        Linkage l = Linkage.cells.get(29);
        if (l == null) {
            try {
                l = Linkage.store(29, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(29, null, err);
            }
        }

        try {
            return (PacketType) ((CallSite) l.get()).getTarget().invokeExact();
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    private static PacketType defaultType() {
        // Cell 30, the type handed to the superclass by the no-argument constructor.
        Linkage l = Linkage.cells.get(30);
        if (l == null) {
            try {
                l = Linkage.store(30, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError err) {
                l = Linkage.store(30, null, err);
            }
        }

        try {
            return (PacketType) ((CallSite) l.get()).getTarget().invokeExact();
        } catch (Throwable _t) {
            throw Linkage.rethrow(_t);
        }
    }

    // Caches one linked call site (or its linkage failure) per cell.
    private static final class Linkage {

        /**
         * Callers pass either a linked value with a null error, or a null value with the error.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage store(int index, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, so the first Linkage stored wins and later
            // ones are dropped; reading the cell back gives every racing thread the same entry.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A cached failure is thrown again on each call rather than retried.
                throw error;
            }
            return value;
        }

        static Object linkSite(MethodHandle handle, Object... args) {
            try {
                // args are the lookup, name and type for the bootstrap; its result is checked
                // before use.
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final MethodType actual = ((CallSite) site).getTarget().type();
                // args[2] is the requested MethodType. Requiring equality here is what lets
                // callers use invokeExact without a WrongMethodTypeException at call time.
                if (!actual.equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Errors pass through as they are. Every other throwable, including the
                // ClassCastException and WrongMethodTypeException above, becomes a
                // BootstrapMethodError, which is a LinkageError, so the caller caches it.
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(MethodHandle handle, Object... args) {
            try {
                final MethodType type = handle.type();
                if (type.parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (type.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toError(ReflectiveOperationException re) {
            // A LinkageError already carried as the cause is returned unchanged.
            if (re.getCause() instanceof LinkageError) {
                return (LinkageError) re.getCause();
            }
            // The default is IncompatibleClassChangeError; the checks below replace it for three
            // specific failures, e.g. NoSuchMethodException becomes NoSuchMethodError with the
            // same message.
            LinkageError err = new IncompatibleClassChangeError(re.getMessage());
            if (re instanceof IllegalAccessException) {
                err = new IllegalAccessError(re.getMessage());
            }
            if (re instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(re.getMessage());
            }
            if (re instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(re.getMessage());
            }
            // The cause is the exception's own cause when it has one, otherwise the reflective
            // exception itself.
            err.initCause(re.getCause() == null ? re : re.getCause());
            return err;
        }

        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <X extends Throwable> RuntimeException rethrow(Throwable t) throws X {
            // The cast to X is unchecked and erased, so t is thrown as it is; the RuntimeException
            // return type only lets callers write throw rethrow(t) to satisfy the compiler.
            throw (X) t;
        }

        /**
         * 34 cells, one per linking helper; indices 0 to 33 are each used by exactly one helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(34);

        /**
         * The linked CallSite, or for cell 1 the bootstrap MethodHandle; null when linking failed.
         */
        final Object value;
        final LinkageError error;
    }
}
