/*
 * Wraps a login-phase packet held in a ProtocolLib PacketContainer and exposes two byte-array
 * fields, one read and written at index 0 and one at index 1. Each accessor reaches the packet
 * through a chain of private static helpers. Each helper links its own call site through the
 * bootstrap method on first use, caches it in a Linkage cell, then invokes it exactly. The
 * bootstrap resolves a class, member and lookup kind from linkNames, which is built from the
 * strings table, which in turn reads the ints table. Class initialisation must run initInts,
 * initStrings and initLinkNames in that order before TYPE or any accessor can link.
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
 * The supertype constructor receives a container and a PacketType. Each PacketType used in this
 * class comes from a call site with no arguments rather than from a literal.
 */
public class WrapperLoginClientEncryptionBegin extends AbstractPacket {

    /**
     * Field types that a bootstrap entry can select by numeric index: slot 0 holds PacketType and
     * slot 1 holds PacketContainer, both set in initLinkNames.
     */
    private static Class[] classes;
    /**
     * Integer table behind every index, size and mode in this class; slots 0 to 9 hold 0, 1, 3, 2,
     * 4, 5, 8, 7, 6, 9, so it must be filled before anything else reads it.
     */
    private static int[] ints;

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each char with the password's
     * chars in turn, cycling through the key.
     */
    private static String decodeXor(String obj, String password) {
        obj = new String(
            Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),
            StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        char[] key = password.toCharArray();
        // The key position starts at ints[0], which is 0, and wraps through the modulo; with a
        // three-char key the fifth char (i = 4) is XORed with key[1].
        int i = ints[0];
        for (char c : obj.toCharArray()) {
            out.append((char) (c ^ key[i % key.length]));

            ++i;

        }

        return String.valueOf(out);
    }

    /**
     * Builds the nine-slot strings table (ints[9] is 9), filling each slot 0 to 8 once in a
     * permuted order through one of the three decoders; a decoder that fails leaves null in its
     * slot.
     */
    private static void initStrings() {
        strings = new String[ints[9]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDesTruncated("", "");
        strings[ints[3]] = decryptDesTruncated("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[6]] = decryptDes("", "");
    }

    /**
     * Gets this wrapper's container from cell 4 and its modifier from cell 3, then writes the
     * value at index 1 (ints[1]) through cell 2; the modifier returned by the write is discarded.
     */
    public void setVerifyToken(byte[] Value) {
        writeField(getModifier(getHandle(this)), ints[1], Value);

    }

    /**
     * Reads index 1 through cells 7, 6 and 5, which are linked separately from the setter's cells;
     * the cast throws ClassCastException if the resolved read returns anything but a byte array or
     * null.
     */
    public byte[] getVerifyToken() {
        return (byte[]) readField(
            getReadModifier(getReadHandle(this)), ints[1]);
    }

    /**
     * Keys the cipher with the full digest of the password, Base64-decodes the input, decrypts it
     * and reads the plaintext as UTF-8.
     */
    private static String decryptDes(String string, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                MessageDigest.getInstance("").digest(
                    password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so this cipher only decrypts.
            cipher.init(ints[3], key);
            return new String(
                cipher.doFinal(
                    Base64.getDecoder().decode(
                        string.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, a bad key, bad padding or malformed
            // Base64, is printed and becomes a null result instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, but keys DES with only the first ints[6] = 8 bytes of the digest, the
     * key length DES takes.
     */
    private static String decryptDesTruncated(String string, String password) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                Arrays.copyOf(MessageDigest.getInstance("")
                                  .digest(password.getBytes(
                                      StandardCharsets.UTF_8)),
                              ints[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], key);
            return new String(
                cipher.doFinal(
                    Base64.getDecoder().decode(
                        string.getBytes(StandardCharsets.UTF_8))),
                StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bootstrap entries, indexed by the call-site name read as a decimal number; bootstrap splits
     * each entry into its parts.
     */
    private static String[] linkNames;
    private static String[] strings;

    /**
     * Copies strings 1 to 8 into linkNames slots 0 to 7 in a permuted order, so each slot is
     * filled once; strings[0] is left out because bootstrap uses it as the separator.
     */
    private static void initLinkNames() {
        linkNames = new String[ints[6]];
        linkNames[ints[7]] = strings[ints[1]];
        linkNames[ints[3]] = strings[ints[3]];
        linkNames[ints[5]] = strings[ints[2]];
        linkNames[ints[4]] = strings[ints[4]];
        linkNames[ints[0]] = strings[ints[5]];
        linkNames[ints[2]] = strings[ints[8]];

        linkNames[ints[1]] = strings[ints[7]];
        linkNames[ints[8]] = strings[ints[6]];
        // Only two slots exist, so a field entry's class index may only be 0 or 1.
        classes = new Class[ints[3]];
        classes[ints[1]] = PacketContainer.class;
        classes[ints[0]] = PacketType.class;
    }

    private static void initInts() {
        ints = new int[10];
        // Evaluates to 0: + binds tighter than ^, so the left operand is 219 ^ 187 = 96 and the
        // right is 200 ^ 168 ^ -1 = ~96, and 96 & ~96 = 0.
        ints[0] = (25 + 155 - 132 + 171 ^ 25 + 56 - 34 + 140)
            & (91 + 2 - 85 + 192 ^ 17 + 80 - 56 + 127 ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0xb4 ^ 0xb0;
        // 0xf8 ^ 0xc4 = 0x3c and 0x93 ^ 0xaa = 0x39, so this slot holds 0x3c ^ 0x39 = 5.
        ints[5] = 0xf8 ^ 0xc4 ^ (0x93 ^ 0xaa);
        // 77 + 119 - 69 + 53 = 180 and 159 + 71 - 208 + 166 = 188, and 180 ^ 188 = 8.
        ints[6] = 77 + 119 - 69 + 53 ^ 159 + 71 - 208 + 166;
        ints[7] = 0x3f ^ 0x48 ^ (0x4c ^ 0x3c);
        ints[8] = 0x96 ^ 0xbd ^ (0x38 ^ 0x15);
        ints[9] = 0x85 ^ 0x8c;
    }

    static {
        // Order matters: initStrings reads ints, initLinkNames reads strings, and packetType links
        // through bootstrap, which reads linkNames, classes and strings; an error raised while
        // linking makes class initialisation fail.
        initInts();
        initStrings();
        initLinkNames();
        TYPE = packetType();
    }

    /**
     * Builds a fresh container whose PacketType comes from cell 15 and passes up a type from cell
     * 16. It then runs the cell 19, 18 and 17 chain on the new wrapper and ignores that chain's
     * result.
     */
    public WrapperLoginClientEncryptionBegin() {
        super(new PacketContainer(packetTypeForNew()), packetTypeForInit());
        getInitModifierWrap(getInitModifier(getHandleInit(this)));

    }

    /**
     * Assigned once by the static initialiser from the cell 0 call site, after the tables it
     * depends on are built.
     */
    public static final PacketType TYPE;

    /**
     * Same shape as setVerifyToken but through its own cells 11, 10 and 9, and at index 0
     * (ints[0]).
     */
    public void setSharedSecret(byte[] Value) {
        writeFieldSetter(getSetterModifier(getHandleSetter(this)), ints[0], Value);

    }

    /**
     * Reads index 0 through cells 14, 13 and 12; the byte-array cast follows the same rule as
     * getVerifyToken.
     */
    public byte[] getSharedSecret() {
        return (byte[]) readFieldGetter(
            getGetterModifier(getHandleGetter(this)), ints[0]);
    }

    // Resolves a call site from an encoded "class, member, kind, descriptor" entry in linkNames.
    private static CallSite bootstrap(
        MethodHandles.Lookup caller, String dynMethName, MethodType type
    ) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name must parse as a decimal index into linkNames, and strings[0] is
            // used as a split regex, not a literal. A non-number, an out-of-range index or a null
            // entry falls into the catch below.
            String[] descs =
                linkNames[Integer.parseInt(dynMethName)].split(
                    strings[ints[0]]);
            // Parts by position: 0 is the declaring class name, 1 the member name, 2 a method
            // descriptor or a classes index, and the length of part 3 selects the lookup kind.
            Class<?> declaringClass = Class.forName(descs[ints[0]]);
            String memberName = descs[ints[1]];
            MethodHandle handle = null;
            int kind = descs[ints[2]].length();
            // A marker of length 0 to 2 means a method, whose descriptor is resolved with this
            // class's loader; length 2 selects a virtual lookup, and 0 or 1 a static one.
            if (kind <= ints[3]) {
                MethodType methodType =
                    MethodType.fromMethodDescriptorString(descs[ints[3]],
                                                          WrapperLoginClientEncryptionBegin.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = caller.findVirtual(declaringClass, memberName,
                                                methodType);
                } else {
                    handle = caller.findStatic(declaringClass, memberName,
                                               methodType);
                }
            } else {
                // Longer markers mean a field of type classes[n]: length 3 gives an instance
                // getter, 4 a static getter, 5 an instance setter and anything longer a static
                // setter.
                Class<?> fieldType =
                    classes[Integer.parseInt(descs[ints[3]])];
                if (kind == ints[2]) {
                    handle = caller.findGetter(declaringClass, memberName,
                                               fieldType);
                } else if (kind == ints[4]) {
                    handle = caller.findStaticGetter(declaringClass, memberName,
                                                     fieldType);
                } else if (kind == ints[5]) {
                    handle = caller.findSetter(declaringClass, memberName,
                                               fieldType);
                } else {
                    handle = caller.findStaticSetter(declaringClass, memberName,
                                                     fieldType);
                }
            }

            // A ConstantCallSite fixes the target, so once a cell stores the site, its handle
            // stays bound for the life of the class.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Every failure is printed and yields null. bootstrapSite rejects a null result with a
            // ClassCastException, which it wraps in BootstrapMethodError.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Site type for cells 2 and 9: modifier, index and value in, modifier out. bootstrapSite
     * requires the resolved target to have exactly this type.
     */
    private static MethodType writeFieldType() {
        return MethodType.methodType(StructureModifier.class,
                                     StructureModifier.class, int.class,
                                     Object.class);
    }

    private static StructureModifier writeField(StructureModifier modifier,
                                                int index,
                                                java.lang.Object value) {
        // A null cell means the site is not linked yet. Racing first callers may both bootstrap,
        // but keep stores only the first result and every caller then uses that one.
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.bootstrapSite(bootstrapHandle(),
                                                             MethodHandles.lookup(),
                                                             "", writeFieldType()),
                                    null);
            } catch (LinkageError error) {
                // A linkage failure is stored as well, so later calls rethrow the same error
                // instead of bootstrapping again.
                cell = Linkage.keep(2, null, error);
            }
        }

        try {
            // invokeExact needs the static argument and return types to match the site type
            // exactly, which is why the result is cast to StructureModifier here.
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(modifier, index, value);
        } catch (java.lang.Throwable x) {
            // pass rethrows any Throwable, checked ones included, without wrapping; the throw
            // keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(x);
        }
    }

    /**
     * Site type shared by cells 3, 6, 10, 13 and 18: container in, modifier out.
     */
    private static MethodType getModifierType() {
        return MethodType.methodType(StructureModifier.class,
                                     PacketContainer.class);
    }

    private static StructureModifier getModifier(PacketContainer container) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.bootstrapSite(bootstrapHandle(),
                                                             MethodHandles.lookup(),
                                                             "",
                                                             getModifierType()),
                                    null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(container);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Site type shared by cells 4, 7, 11, 14 and 19: wrapper in, container out.
     */
    private static MethodType getHandleType() {
        return MethodType.methodType(PacketContainer.class,
                                     WrapperLoginClientEncryptionBegin.class);
    }

    private static PacketContainer getHandle(WrapperLoginClientEncryptionBegin wrapper) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.bootstrapSite(bootstrapHandle(),
                                                             MethodHandles.lookup(),
                                                             "",
                                                             getHandleType()),
                                    null);
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }

        try {
            return (PacketContainer) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(wrapper);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Site type for cells 5 and 12: modifier and index in, Object out.
     */
    private static MethodType readFieldType() {
        return MethodType.methodType(Object.class, StructureModifier.class,
                                     int.class);
    }

    private static Object readField(StructureModifier modifier, int index) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.bootstrapSite(bootstrapHandle(),
                                                             MethodHandles.lookup(),
                                                             "",
                                                             readFieldType()),
                                    null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }

        try {
            // The (Object) cast is needed to make the invokeExact return type Object, matching
            // readFieldType; without it the call would fail with WrongMethodTypeException.
            return (Object) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(modifier, index);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static StructureModifier getReadModifier(PacketContainer container) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(6,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getModifierType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(container);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static PacketContainer getReadHandle(WrapperLoginClientEncryptionBegin wrapper) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(7,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getHandleType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }

        try {
            return (PacketContainer) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(wrapper);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Wraps an existing container rather than creating one; the type passed up comes from cell 8.
     */
    public WrapperLoginClientEncryptionBegin(PacketContainer packet) {
        super(packet, packetTypeForSuper());
    }

    private static PacketType packetTypeForSuper() {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(8,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       typeNoArgs()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }

        try {
            return (PacketType) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact();
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static PacketType packetType() {
        // Cell 0 runs during class initialisation, so a failure linking it stops the class from
        // loading at all.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(0,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       typeNoArgs()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(0, null, error);
            }
        }

        try {
            return (PacketType) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact();
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Looks up this class's static bootstrap method with the bootstrapType signature and caches
     * the handle, or the failure, in cell 1; every other cell links through this handle.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell =
                        Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperLoginClientEncryptionBegin.class, "",
                                                                          bootstrapType()),
                                         null);
            } catch (ReflectiveOperationException error) {
                // failure turns reflective exceptions into the matching LinkageError, so they can
                // be cached and rethrown like any other link error.
                cell = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }

        // Rethrows the cached error when the lookup failed, so the calling helper stores that
        // error in its own cell as well.
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Must match bootstrap's parameters exactly: Lookup, name and MethodType in, CallSite out.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] params = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, params);
    }

    private static java.lang.invoke.MethodType typeNoArgs() {
        Class<?>[] params = {};
        return MethodType.methodType(PacketType.class, params);
    }

    /**
     * Same as writeField but owns cell 9, so the shared-secret path links apart from the
     * verify-token path.
     */
    private static StructureModifier writeFieldSetter(StructureModifier modifier,
                                                      int index,
                                                      java.lang.Object value) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(9,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       writeFieldType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(modifier, index, value);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static StructureModifier getSetterModifier(PacketContainer container) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(10,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getModifierType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(container);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static PacketContainer getHandleSetter(WrapperLoginClientEncryptionBegin wrapper) {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(11,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getHandleType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }

        try {
            return (PacketContainer) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(wrapper);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Same as readField but owns cell 12; the (Object) cast below serves the same exact-type rule.
     */
    private static Object readFieldGetter(StructureModifier modifier, int index) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(12,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       readFieldType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Object) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(modifier, index);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static StructureModifier getGetterModifier(PacketContainer container) {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(13,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getModifierType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(container);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static PacketContainer getHandleGetter(WrapperLoginClientEncryptionBegin wrapper) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(14,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getHandleType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }

        try {
            return (PacketContainer) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(wrapper);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Supplies the type for the container that the no-argument constructor creates.
     */
    private static PacketType packetTypeForNew() {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(15,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       typeNoArgs()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }

        try {
            return (PacketType) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact();
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static PacketType packetTypeForInit() {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(16,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       typeNoArgs()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }

        try {
            return (PacketType) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact();
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    /**
     * Site type for cell 17 only: modifier in, modifier out.
     */
    private static MethodType getInitModifierWrapType() {
        return MethodType.methodType(StructureModifier.class,
                                     StructureModifier.class);
    }

    private static StructureModifier getInitModifierWrap(StructureModifier modifier) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(17,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getInitModifierWrapType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(modifier);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static StructureModifier getInitModifier(PacketContainer container) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(18,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getModifierType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }

        try {
            return (StructureModifier) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(container);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    private static PacketContainer getHandleInit(WrapperLoginClientEncryptionBegin wrapper) {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                cell =
                    Linkage.keep(19,
                                 Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                                       getHandleType()),
                                 null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }

        try {
            return (PacketContainer) ((java.lang.invoke.CallSite) cell.get()).
                getTarget().invokeExact(wrapper);
        } catch (java.lang.Throwable x) {
            throw Linkage.pass(x);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {
        /**
         * Twenty slots for cells 0 to 19; a slot is written at most once and never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(20);

        /**
         * Holds the linked CallSite or MethodHandle when error is null.
         */
        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so the first stored cell wins and a racing
         * caller gets that cell back instead of its own.
         */
        static Linkage keep(int at, Object value, LinkageError error) {
            cells.compareAndSet(at, null, new Linkage(value, error));
            return cells.get(at);
        }

        /**
         * A cell that recorded a failure throws that same error object each time it is read.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * The arguments are lookup, name and MethodType in that order; index 2 is checked against
         * the target's type.
         */
        static Object bootstrapSite(java.lang.invoke.MethodHandle bootstrap,
                                    Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();
                // Checking the type here turns a mismatch into an error at link time rather than
                // at the invokeExact call.
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (java.lang.Error e) {
                // Errors, linkage errors included, pass through unchanged; anything else is
                // wrapped in BootstrapMethodError, itself a LinkageError, so the calling helper
                // can cache it.
                throw e;
            } catch (Throwable e) {
                throw new java.lang.BootstrapMethodError(e);
            }
        }

        /**
         * Calls a bootstrap that takes at least two arguments with a Lookup first. It then runs
         * the result through an identity handle for the class at arguments[2], which casts it to
         * that class.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap,
                               Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2])
                                                     .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error e) {
                throw e;
            } catch (Throwable e) {
                throw new java.lang.BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as is; IllegalAccess, NoSuchMethod and NoSuchField exceptions get their Error
         * forms, and anything else gets IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException x) {
            if (x.getCause() instanceof LinkageError)
                return (LinkageError) x.getCause();
            LinkageError error = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException)
                error = new IllegalAccessError(x.getMessage());
            if (x instanceof NoSuchMethodException)
                error = new NoSuchMethodError(x.getMessage());
            if (x instanceof NoSuchFieldException)
                error = new NoSuchFieldError(x.getMessage());
            // The cause is kept so the original lookup failure stays in the stack trace.
            error.initCause(x.getCause() == null ? x : x.getCause());
            return error;
        }

        /**
         * The unchecked cast to a type parameter lets a checked Throwable be thrown from a method
         * that declares none; the RuntimeException return type is never actually produced.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            @SuppressWarnings("unchecked")
            T t = (T) x;
            throw t;
        }
    }
}
