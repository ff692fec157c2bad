/*
 * Wraps a ProtocolLib packet container and exposes one integer, the first field of the packet's
 * structure modifier, through a getter and a setter. Class initialization has to run in a fixed
 * order: the small integer table, then the decoded string slots, then the descriptor and class
 * tables, and only then the call that resolves TYPE. Every library call in the class goes through
 * a private helper. Each helper links a call site once for its own cell by calling bootstrap,
 * caches that site or its linkage error in Linkage, and then invokes the target exactly. The two
 * constructors and the window-id accessors are the public path into these helpers.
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

public class WrapperPlayClientCloseWindow extends AbstractPacket {

    /**
     * Field types for getter and setter descriptors, indexed by the number in a descriptor's
     * fourth part; slot 0 holds PacketType and slot 1 PacketContainer.
     */
    private static Class[] classes;
    /**
     * Member descriptors, indexed by the call-site number that bootstrap parses; initStrings fills
     * them from rawStrings.
     */
    private static String[] strings;
    /**
     * Decoded strings; slot 0 stays here as the separator bootstrap splits descriptors on, and
     * slots 1 to 10 are copied into strings.
     */
    private static String[] rawStrings;
    /**
     * Small constants used as indices and arguments throughout; they must be set before any other
     * static table, because every other initializer indexes through them.
     */
    private static int[] ints;
    /**
     * Resolved once during class initialization through call cell 0, so any failure there aborts
     * class initialization.
     */
    public static final PacketType TYPE;

    static {
        // The order matters: initRawStrings indexes through ints, initStrings copies rawStrings,
        // and resolveType reaches bootstrap, which reads strings, classes and rawStrings. Swapping
        // any two of these calls leaves a null table in use.
        initInts();
        initRawStrings();
        initStrings();
        TYPE = resolveType();
    }

    /**
     * Hashes the key, uses the digest bytes as a secret key, and decrypts the Base64-decoded
     * input, reading the result as UTF-8. Any failure in lookup, key setup or decryption is
     * printed and yields null, so the rawStrings slot it fills stays null.
     */
    private static String decryptA(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same path as decryptA, but the key digest is cut to its first ints[10] bytes, which is 8,
     * the length a DES key takes; Arrays.copyOf would pad a shorter digest with zeros.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Resolves a call site from the member descriptor stored at the given index:
    // the descriptor's length selects virtual/static method or field getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The index argument is parsed as a decimal number into strings, and the descriptor is
            // split on rawStrings[0]. parts[0] names the owner class and parts[1] the member;
            // parts[2] matters only by its length; parts[3] is either a method descriptor or a
            // classes index.
            String[] parts = strings[Integer.parseInt(index)].split(rawStrings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle handle = null;
            // Worked cases: a third part of length 2 gives findVirtual and length 0 or 1 gives
            // findStatic; length 3 gives an instance getter, 4 a static getter, 5 an instance
            // setter, and 6 or more a static setter.
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                // Method descriptors are parsed with this class's loader, so every type named in
                // them must be visible from it.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], WrapperPlayClientCloseWindow.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields the fourth part is a number into classes, so only 0 and 1 work here;
                // any other number throws and falls into the catch.
                Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // ConstantCallSite fixes the handle permanently; Linkage.site then checks its type
            // against the type the caller asked for.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure, such as a bad index or a missing member, is printed and turns into a
            // null result. Linkage.site rejects that null with a ClassCastException wrapped in
            // BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. With a three-character key, the characters at
     * positions 0, 3 and 6 all use the key's first character.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = ints[0];
        for (char c : encoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    /**
     * Cell 0 follows the pattern every helper below repeats. It reads the cached Linkage, and if
     * the cell is empty it links a call site through bootstrapHandle with the no-argument,
     * PacketType-returning type. A LinkageError from linking is cached as well, so later calls
     * rethrow the same error instead of linking again.
     */
    private static PacketType resolveType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep returns whichever Linkage won the compare-and-set, so threads racing here
                // all end up with one shared call site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupTypeEmpty()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly. The PacketType
            // cast and the empty argument list form that type, and changing either gives
            // WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original Throwable unchanged, checked or not, while the throw
            // keyword tells the compiler that this branch ends.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up bootstrap as a static method handle once and caches it in cell 1. failure turns a
     * reflective lookup failure into the matching LinkageError, so a failed entry always holds an
     * Error that get can throw.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientCloseWindow.class, "", bootstrapBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // After a failed lookup, get throws the cached error on every call.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type,
     * or findStatic fails.
     */
    private static MethodType bootstrapBootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call type for the cells that produce a PacketType from no arguments: cells 0, 10, 11 and 15.
     */
    private static MethodType lookupTypeEmpty() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2 call with type (StructureModifier, int, Object) returning StructureModifier; the int
     * is the field position and the Object is the new value. setWindowId is its only caller.
     */
    private static StructureModifier setField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setFieldType() {
        Class[] parameters = new Class[3];
        parameters[0] = StructureModifier.class;
        parameters[1] = Integer.TYPE;
        parameters[2] = Object.class;
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 3 call from a PacketContainer to a StructureModifier. getModifierFor and getModifierOf
     * have the same type but their own cells, 8 and 13, so each call point links separately.
     */
    private static StructureModifier getModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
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
     * Shared by cells 3, 8 and 13.
     */
    private static MethodType getModifierType() {
        Class[] parameters = new Class[1];
        parameters[0] = PacketContainer.class;
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 4 call from a wrapper to a PacketContainer; getHandleFor (cell 9) and getHandleOf (cell
     * 14) are separate cells with the same type.
     */
    private static PacketContainer getHandle(WrapperPlayClientCloseWindow wrapper) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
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
     * Shared by cells 4, 9 and 14.
     */
    private static MethodType getHandleType() {
        Class[] parameters = new Class[1];
        parameters[0] = WrapperPlayClientCloseWindow.class;
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 5 call taking a primitive int and returning Integer; setWindowId uses it to turn the
     * new id into the Object that the field write takes.
     */
    private static Integer boxInt(int value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxIntType() {
        Class[] parameters = new Class[1];
        parameters[0] = Integer.TYPE;
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 6 call from Integer back to int; getWindowId casts the value read from field 0 to
     * Integer first, so the exact call type matches.
     */
    private static int unboxInt(Integer value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType unboxIntType() {
        Class[] parameters = new Class[1];
        parameters[0] = Integer.class;
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 7 call reading the value at an int position of a StructureModifier; the (Object) cast
     * keeps the exact call type's return at Object.
     */
    private static Object readField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readFieldType() {
        Class[] parameters = new Class[2];
        parameters[0] = StructureModifier.class;
        parameters[1] = Integer.TYPE;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 8, used only by getWindowId.
     */
    private static StructureModifier getModifierFor(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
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

    /**
     * Cell 9, used only by getWindowId.
     */
    private static PacketContainer getHandleFor(WrapperPlayClientCloseWindow wrapper) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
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
     * Builds a fresh PacketContainer from the PacketType of cell 10 and passes the PacketType of
     * cell 11 as the second super argument. It then runs cell 12 on the new packet's modifier and
     * drops the result.
     */
    public WrapperPlayClientCloseWindow() {
        super(new PacketContainer(defaultType()), defaultType2());
        applyDefaults(getModifierOf(getHandleOf(this)));
    }

    /**
     * Cell 10; it is evaluated inside the super call, which is why it and its siblings must be
     * static.
     */
    private static PacketType defaultType() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupTypeEmpty()), null);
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

    /**
     * Cell 11, the second super argument in the no-argument constructor.
     */
    private static PacketType defaultType2() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupTypeEmpty()), null);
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

    /**
     * Wraps an existing container: the PacketType from cell 15 goes to super beside it, and the
     * cell 12 step does not run.
     */
    public WrapperPlayClientCloseWindow(PacketContainer packet) {
        super(packet, packetType());
    }

    /**
     * Cell 12 call taking a StructureModifier and returning one; the constructor ignores the
     * returned value.
     */
    private static StructureModifier applyDefaults(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyDefaultsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Used only by cell 12.
     */
    private static MethodType applyDefaultsType() {
        Class[] parameters = new Class[1];
        parameters[0] = StructureModifier.class;
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 13, used only by the no-argument constructor.
     */
    private static StructureModifier getModifierOf(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, used only by the no-argument constructor.
     */
    private static PacketContainer getHandleOf(WrapperPlayClientCloseWindow wrapper) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, used only by the constructor that takes a PacketContainer.
     */
    private static PacketType packetType() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupTypeEmpty()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Reads position ints[0], which is 0, through cells 9, 8, 7 and 6 in that order: wrapper to
     * container, container to modifier, modifier to value, and value to int.
     */
    public int getWindowId() {
        return unboxInt((Integer) readField(getModifierFor(getHandleFor(this)), ints[0]));
    }

    /**
     * Uses cells 4, 3, 5 and 2 in that order, because Java evaluates arguments left to right: the
     * modifier is fetched before boxInt runs. The modifier returned by the write is dropped.
     */
    public void setWindowId(int value) {
        setField(getModifier(getHandle(this)), ints[0], boxInt(value));
    }

    /**
     * Some entries come from string lengths rather than literals. For indices 0 to 11 the values
     * are 0, 1, 3, 2, 4, 5, 10, 9, 6, 7, 8, 11, so ints[2] is 3 and ints[3] is 2.
     */
    private static void initInts() {
        ints = new int[12];
        ints[0] = 0;
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 10;
        ints[7] = 9;
        ints[8] = 6;
        ints[9] = 7;
        ints[10] = 8;
        ints[11] = 11;
    }

    /**
     * Fills all eleven slots, 0 to 10, in a shuffled order. decryptA and decryptDes leave a slot
     * null when decryption fails, while decodeXor has no catch, so its exceptions escape class
     * initialization.
     */
    private static void initRawStrings() {
        rawStrings = new String[ints[11]];
        rawStrings[ints[0]] = decryptA("", "");
        rawStrings[ints[1]] = decodeXor("", "");
        rawStrings[ints[3]] = decryptDes("", "");
        rawStrings[ints[2]] = decodeXor("", "");
        rawStrings[ints[4]] = decryptA("", "");
        rawStrings[ints[5]] = decodeXor("", "");
        rawStrings[ints[8]] = decryptDes("", "");
        rawStrings[ints[9]] = decryptA("", "");
        rawStrings[ints[10]] = decodeXor("", "");
        rawStrings[ints[7]] = decryptA("", "");
        rawStrings[ints[6]] = decodeXor("", "");
    }

    // Maps call-site indices to member descriptors and field-type indices to classes.
    private static void initStrings() {
        // Ten descriptor slots, 0 to 9, each filled from one of rawStrings 1 to 10; for example,
        // strings[9] takes rawStrings[1] and strings[0] takes rawStrings[6].
        strings = new String[ints[6]];
        strings[ints[7]] = rawStrings[ints[1]];
        strings[ints[8]] = rawStrings[ints[3]];
        strings[ints[3]] = rawStrings[ints[2]];
        strings[ints[1]] = rawStrings[ints[4]];
        strings[ints[9]] = rawStrings[ints[5]];
        strings[ints[0]] = rawStrings[ints[8]];
        strings[ints[2]] = rawStrings[ints[9]];
        strings[ints[5]] = rawStrings[ints[10]];
        strings[ints[4]] = rawStrings[ints[7]];
        strings[ints[10]] = rawStrings[ints[6]];
        // Two slots, so a field descriptor's type index must be 0 or 1.
        classes = new Class[ints[3]];
        classes[ints[1]] = PacketContainer.class;
        classes[ints[0]] = PacketType.class;
    }

    // Caches the linked call site (or linkage error) of each call cell.
    private static final class Linkage {

        /**
         * One slot per call cell, 0 to 15; a null slot means that cell has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        /**
         * The linked object: a CallSite for most cells and the bootstrap MethodHandle for cell 1.
         * It is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first Linkage stored in a cell sticks. A later one, even a success after a
         * cached error, is discarded, and the stored entry is returned.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and requested type, then requires a CallSite
         * whose target type equals arguments[2]. Errors pass through unchanged. Any other
         * Throwable, including the two checks here, is wrapped in BootstrapMethodError, which is a
         * LinkageError, so the callers cache it.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError, and a LinkageError cause is returned as it
         * is. Otherwise the error starts as IncompatibleClassChangeError and the later checks
         * replace it, so NoSuchMethodException becomes NoSuchMethodError. Its cause is the
         * original cause if there is one, or else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if ((thrown.getCause() instanceof LinkageError)) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if ((thrown instanceof IllegalAccessException)) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if ((thrown instanceof NoSuchMethodException)) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if ((thrown instanceof NoSuchFieldException)) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Unchecked cast to T, inferred as RuntimeException at each call, so any Throwable is
         * rethrown without a throws clause. It never returns; the RuntimeException return type
         * lets callers put throw in front of it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown)
                throws T {
            throw (T) thrown;
        }
    }
}
