/*
 * Wraps a packet container so that one long value, held at field index 0 of its structure
 * modifier, can be read and written. The getters, setters and constructors reach the packet
 * library only through private helpers. Each helper links a method handle on first use and caches
 * either the call site or the linkage error in its own Linkage cell, then invokes that site
 * exactly. A static initializer fills an integer table, then a string table through Base64 with
 * cipher or XOR decoding, then a table of call specs that the bootstrap method turns into constant
 * call sites. These tables must be filled in that order, because TYPE is resolved last and its
 * resolution already reads all three.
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

public class WrapperStatusClientInPing extends AbstractPacket {
    /**
     * Ten call specs in slots 0 to 9. Bootstrap splits each one into owner class, member name,
     * kind marker and a descriptor or type index. initSpecs fills them from the decoded strings
     * table.
     */
    private static String[] specs;

    /**
     * Eleven decoded strings in slots 0 to 10. Entry 0 is the separator that bootstrap splits each
     * spec on, and the rest are copied into specs.
     */
    private static String[] strings;

    /**
     * Index table used in place of literals. initInts gives it the values 0, 1, 3, 2, 4, 5, 10, 6,
     * 7, 8, 9, 11 in order, so for example ints[3] is 2 and ints[11] is 11.
     */
    private static int[] ints;

    /**
     * Resolved once in the static initializer through call-site cell 0, after every table is
     * filled.
     */
    public static final PacketType TYPE;

    /**
     * Field types for getter and setter specs, selected by the numeric fourth spec part: index 0
     * is PacketType and index 1 is PacketContainer.
     */
    private static Class[] classes;

    /**
     * Wraps an existing container. The packet type handed to the superclass comes from call-site
     * cell 2, which is linked on first use.
     */
    public WrapperStatusClientInPing(PacketContainer packet) {
        super(packet, resolveSuperType());
    }

    // Small integer constants used as array sizes and indices throughout this class.
    private static void initInts() {
        ints = new int[12];
        // Both halves of this expression are 0x4C, so masking one with the complement of the other
        // leaves 0.
        ints[0] = (0xD6 ^ 0x9A) & ~(0x5B ^ 0x17);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        // Additive operators bind tighter than ^, so this is 198 ^ 194, which is 4. The lines
        // below follow the same rule; for example, 187 ^ 177 gives 10.
        ints[4] = 160 + 90 - 235 + 183 ^ 99 + 8 - -81 + 6;
        ints[5] = 0x7E ^ 0x27 ^ (0x2C ^ 0x70);
        ints[6] = 117 + 131 - 125 + 64 ^ 176 + 65 - 198 + 134;
        ints[7] = 4 ^ 2;
        ints[8] = 0x62 ^ 0x65;
        ints[9] = 0x3B ^ 0x18 ^ (0xA ^ 0x21);
        ints[10] = 0x52 ^ 0x5B;
        ints[11] = 0x3B ^ 0x30;
    }

    /**
     * Fetches this wrapper's container, takes its structure modifier and writes the boxed value at
     * index ints[0], which is 0. Each step goes through its own lazily linked cell: 5, 4, 6 and 3.
     */
    public void setTime(long value) {
        modifierSet(getModifier(getHandle(this)), ints[0], boxLong(value));
    }

    /**
     * Base64-decodes the input and decrypts it with a key built from the digest of the key string.
     * Any exception is printed and becomes a null result rather than propagating.
     */
    private static String decryptDigest(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh container for the type from cell 7 and passes the type from cell 8 to the
     * superclass. It then runs the new container's modifier through cell 9; the handle is read
     * only after super returns, because this cannot be used before that.
     */
    public WrapperStatusClientInPing() {
        super(new PacketContainer(resolveNewType()), resolveSuperType2());
        withDefaultModifier(getModifier2(getHandle2(this)));
    }

    /**
     * Fills each of the eleven slots 0 to 10 exactly once, using three decoders. It must run after
     * initInts, whose values supply the array size and every index used here.
     */
    private static void initStrings() {
        strings = new String[ints[11]];
        strings[ints[0]] = xorDecode("", "");
        strings[ints[1]] = decryptDigest("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDigest("", "");
        strings[ints[4]] = xorDecode("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[7]] = decryptDigest("", "");
        strings[ints[8]] = decryptDigest("", "");
        strings[ints[9]] = decryptDigest("", "");
        strings[ints[10]] = decryptDigest("", "");
        strings[ints[6]] = decryptDigest("", "");
    }

    /**
     * Mirrors setTime: reads index 0 through cells 15, 14 and 13, casts the Object to Long and
     * unboxes it through cell 12.
     */
    public long getTime() {
        return unboxLong((Long) readValue(getModifier3(getHandle3(this)), ints[0]));
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. With a two-character key, position 3 uses key
     * character 1.
     */
    private static String xorDecode(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and i1 both start at 0 and advance together, so they always hold the same position.
        int i = ints[0];
        char[] cs;
        int length = (cs = obj.toCharArray()).length;
        int i1 = ints[0];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i1++;
        }
        return String.valueOf(sb);
    }

    /**
     * Same flow as decryptDigest but with DES. Arrays.copyOf trims or zero-pads the digest to
     * ints[9], which is 8 bytes, the DES key length.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Spec entries hold owner class, member name, kind marker and descriptor or type index;
    // the kind marker's length selects virtual/static method or field getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // The name argument is parsed as a decimal index into specs. Any exception while resolving
        // is printed and null is returned; Linkage.invokeBootstrap then turns that null into a
        // BootstrapMethodError, because null is not a CallSite.
        try {
            String[] split = specs[Integer.parseInt(s)].split(strings[ints[0]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // The marker length decides the kind. A length of 2 means a virtual method, and 0 or 1
            // a static method. Field kinds are 3 for a getter, 4 for a static getter, 5 for a
            // setter, and anything longer for a static setter.
            int length = split[ints[2]].length();
            if (length <= ints[3]) {
                // For methods, the fourth part is a JVM method descriptor, resolved with this
                // class's class loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], WrapperStatusClientInPing.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the fourth part is an index into classes, so only 0 and 1 select an
                // entry.
                Class typeLookup = classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A constant call site never rebinds, so the Linkage cell that caches it stays valid
            // for as long as the class is loaded.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies ten decoded strings into spec slots 0 to 9 in a permuted order; for example, specs[6]
     * gets strings[1]. It then fills the two-entry classes table, and it needs strings to be
     * filled first.
     */
    private static void initSpecs() {
        specs = new String[ints[6]];
        specs[ints[7]] = strings[ints[1]];
        specs[ints[8]] = strings[ints[3]];
        specs[ints[0]] = strings[ints[2]];
        specs[ints[2]] = strings[ints[4]];
        specs[ints[5]] = strings[ints[5]];
        specs[ints[4]] = strings[ints[7]];
        specs[ints[9]] = strings[ints[8]];
        specs[ints[10]] = strings[ints[9]];
        specs[ints[3]] = strings[ints[10]];
        specs[ints[1]] = strings[ints[6]];
        classes = new Class[ints[3]];
        classes[ints[1]] = PacketContainer.class;
        classes[ints[0]] = PacketType.class;
    }

    static {
        // Order matters here. ints feeds every index, strings needs ints, specs needs strings, and
        // resolving TYPE runs bootstrap, which reads specs, strings and classes.
        initInts();
        initStrings();
        initSpecs();
        TYPE = resolveType();
    }

    /**
     * Every resolver below follows this pattern. It reads its own cell and, on first use, links
     * through the bootstrap handle with the exact MethodType that its later invokeExact needs. It
     * stores either the call site or the LinkageError and then invokes the site, so a stored error
     * is thrown again on every later call.
     */
    private static PacketType resolveType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
            try {
                // Linkage.keep retains only the first stored value, so when two threads link at
                // once, both end up using the same winner.
                linked = Linkage.keep(0, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(0, null, errLinkage);
            }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable data) {
            // Linkage.rethrow passes the target's throwable on unchanged, whether it is checked or
            // not.
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Same as resolveType but on cell 2, and used by the wrapping constructor.
     */
    private static PacketType resolveSuperType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
            try {
                linked = Linkage.keep(2, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(2, null, errLinkage);
            }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * invokeBootstrap compares the site's target type with this one, so it must match the
     * invokeExact in getModifier, getModifier2 and getModifier3: PacketContainer in,
     * StructureModifier out.
     */
    private static MethodType containerModifierMethodType() {
        Class<?>[] arrayOfClass = { PacketContainer.class };
        MethodType methodType = MethodType.methodType(StructureModifier.class, arrayOfClass);
        return methodType;
    }

    /**
     * Type for the three getHandle cells: the wrapper in, its PacketContainer out.
     */
    private static MethodType handleMethodType() {
        Class<?>[] args = { WrapperStatusClientInPing.class };
        MethodType methodType = MethodType.methodType(PacketContainer.class, args);
        return methodType;
    }

    /**
     * Type for modifierSet: modifier, field index and value in, StructureModifier out.
     */
    private static MethodType modifierSetMethodType() {
        Class<?>[] argsArray = { StructureModifier.class, int.class, Object.class };
        MethodType result = MethodType.methodType(StructureModifier.class, argsArray);
        return result;
    }

    private static MethodType longBoxMethodType() {
        Class<?>[] arrayOfClass = { long.class };
        MethodType methodType = MethodType.methodType(Long.class, arrayOfClass);
        return methodType;
    }

    /**
     * No arguments and PacketType out. It is shared by the four type resolvers on cells 0, 2, 7
     * and 8.
     */
    private static MethodType packetTypeMethodType() {
        Class<?>[] arrayOfClass = {};
        MethodType methodType = MethodType.methodType(PacketType.class, arrayOfClass);
        return methodType;
    }

    /**
     * Cell 7; its type seeds the container built by the no-argument constructor.
     */
    private static PacketType resolveNewType() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
            try {
                linked = Linkage.keep(7, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(7, null, errLinkage);
            }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 8; supplies the superclass type for the no-argument constructor.
     */
    private static PacketType resolveSuperType2() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
            try {
                linked = Linkage.keep(8, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(8, null, errLinkage);
            }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 4, used only by setTime.
     */
    private static StructureModifier getModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
            try {
                linked = Linkage.keep(4, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(4, null, errLinkage);
            }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 5, used only by setTime. getHandle2 and getHandle3 share this type but keep separate
     * cells, so each one links on its own.
     */
    private static PacketContainer getHandle(WrapperStatusClientInPing p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
            try {
                linked = Linkage.keep(5, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", handleMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(5, null, errLinkage);
            }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Looks up the static bootstrap method by name and type once and caches it in cell 1. A
     * ReflectiveOperationException is converted into the matching LinkageError, so later calls
     * fail the same way.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperStatusClientInPing.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linked = Linkage.keep(1, null, Linkage.toLinkageError(reflectiveOperationException));
            } catch (LinkageError err) {
                linked = Linkage.keep(1, null, err);
            }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal bootstrap's signature: Lookup, String and MethodType in, CallSite out.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] bparams = { MethodHandles.Lookup.class, String.class, MethodType.class };
        MethodType bmt = MethodType.methodType(CallSite.class, bparams);
        return bmt;
    }

    /**
     * Cell 10, used by the no-argument constructor.
     */
    private static StructureModifier getModifier2(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
            try {
                linked = Linkage.keep(10, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(10, null, errLinkage);
            }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 11, used by the no-argument constructor.
     */
    private static PacketContainer getHandle2(WrapperStatusClientInPing p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
            try {
                linked = Linkage.keep(11, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", handleMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(11, null, errLinkage);
            }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 6; the boxed value it returns is what setTime passes to modifierSet.
     */
    private static Long boxLong(long p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
            try {
                linked = Linkage.keep(6, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", longBoxMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(6, null, errLinkage);
            }
        try {
            return (Long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 3. setTime ignores the StructureModifier this returns.
     */
    private static StructureModifier modifierSet(StructureModifier p0, int p1, Object p2) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
            try {
                linked = Linkage.keep(3, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", modifierSetMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(3, null, errLinkage);
            }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 14, used only by getTime.
     */
    private static StructureModifier getModifier3(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
            try {
                linked = Linkage.keep(14, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(14, null, errLinkage);
            }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 15, used only by getTime.
     */
    private static PacketContainer getHandle3(WrapperStatusClientInPing p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
            try {
                linked = Linkage.keep(15, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", handleMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(15, null, errLinkage);
            }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    /**
     * Cell 9. The no-argument constructor discards the StructureModifier this returns.
     */
    private static StructureModifier withDefaultModifier(StructureModifier p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
            try {
                linked = Linkage.keep(9, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(9, null, errLinkage);
            }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    private static MethodType modifierToModifierMethodType() {
        Class<?>[] arrayOfClass = { StructureModifier.class };
        MethodType methodType = MethodType.methodType(StructureModifier.class, arrayOfClass);
        return methodType;
    }

    /**
     * Cell 12. The (long) cast on invokeExact makes the call type match Long-to-long exactly.
     */
    private static long unboxLong(Long p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
            try {
                linked = Linkage.keep(12, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", unboxLongMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(12, null, errLinkage);
            }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    private static MethodType unboxLongMethodType() {
        Class<?>[] arrayOfClass = { Long.class };
        MethodType methodType = MethodType.methodType(long.class, arrayOfClass);
        return methodType;
    }

    /**
     * Cell 13; returns a plain Object, which getTime casts to Long.
     */
    private static Object readValue(StructureModifier p0, int p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
            try {
                linked = Linkage.keep(13, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", readValueMethodType()), null);
            } catch (LinkageError errLinkage) {
                linked = Linkage.keep(13, null, errLinkage);
            }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable data) {
            throw Linkage.rethrow(data);
        }
    }

    private static MethodType readValueMethodType() {
        Class<?>[] arrayOfClass = { StructureModifier.class, int.class };
        MethodType methodType = MethodType.methodType(Object.class, arrayOfClass);
        return methodType;
    }

    // Caches each linked call site (or its linkage failure) once per cell.
    private static final class Linkage {
        /**
         * Sixteen cells, 0 to 15, each owned by one helper above; a null cell means it has not
         * been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells;

        /**
         * The resolvers store either a linked object with a null error, or a null value with the
         * failure.
         */
        final Object value;

        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(16);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only on an empty cell. Reading the cell back returns whichever
         * Linkage won, which may be another thread's.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same stored LinkageError on each call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * The arguments are the lookup, the name and the MethodType, in that order. Index 2 is the
         * requested type, which is checked against the site's target.
         */
        static Object invokeBootstrap(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is Lookup, then invokes it.
         * The result is passed through an identity handle for the class at arguments[2], which
         * casts it to that type; failures are wrapped as in invokeBootstrap.
         */
        static Object constantBootstrap(MethodHandle bootstrap, Object... arguments) {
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
         * Prefers a LinkageError already set as the cause. Otherwise it picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, defaulting to
         * IncompatibleClassChangeError, and chains the original exception or its cause.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so any throwable, checked ones included, leaves
         * unchanged. The RuntimeException return type only lets callers write throw rethrow(...).
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
