/*
 * Wraps a ProtocolLib PacketContainer in an AbstractPacket subclass, reaching every PacketType and
 * helper call through method handles that are linked lazily at run time instead of through direct
 * references. The static initializer builds integer constants, decodes a string table, arranges it
 * into name entries and a class table, and then resolves TYPE. Each private static accessor checks
 * its own Linkage cell. On first use it runs the bootstrap handle to build a CallSite from a names
 * entry, stores either the site or the error, and then invokes the site's target exactly. Linkage
 * keeps these results, so each cell is linked once and a failure repeats on every later call.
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

public class WrapperPlayClientArmAnimation extends AbstractPacket {

    /**
     * Small integer constants built by initInts. Every array size and index in the class comes
     * from here, so this array must be filled before anything else runs.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter handles, picked by the numeric index a names entry
     * carries: index 0 is PacketType and index 1 is PacketContainer.
     */
    private static Class[] classes;
    /**
     * Resolved once in the static initializer through call cell 0. If that linkage fails, the
     * error escapes class initialization.
     */
    public static final PacketType TYPE;
    /**
     * Entries that bootstrap splits into owner class, member name, kind marker, and descriptor or
     * class index. There are five slots, all filled from encoded.
     */
    private static String[] names;
    /**
     * Decoded strings. Slot 0 is the separator bootstrap splits on, and slots 1 to 5 feed names.
     */
    private static String[] encoded;

    static {
        // Order matters: initStrings and initTables index through ints, initTables copies from
        // encoded, and resolveType runs bootstrap, which reads all three tables.
        initInts();
        initStrings();
        initTables();
        TYPE = resolveType();
    }

    private static void initTables() {
        // ints[5] is 5, so names has slots 0 to 4, each assigned once below from encoded slots 1
        // to 5 in shuffled order.
        names = new String[ints[5]];
        names[ints[4]] = encoded[ints[1]];
        names[ints[2]] = encoded[ints[3]];
        names[ints[1]] = encoded[ints[2]];
        names[ints[0]] = encoded[ints[4]];
        names[ints[3]] = encoded[ints[5]];
        // ints[3] is 2, so classes holds exactly the two types a names entry can point to with
        // index 0 or 1.
        classes = new Class[ints[3]];
        classes[ints[0]] = PacketType.class;
        classes[ints[1]] = PacketContainer.class;
    }

    /**
     * Decrypts Base64 text with DES. The key string is hashed as UTF-8, the digest is cut to
     * ints[7] bytes, and the plaintext is read back as UTF-8. Any failure prints the stack trace
     * and yields null.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // ints[7] is 8, the key length in bytes that DES requires, so Arrays.copyOf trims the
            // digest to exactly that size.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh packet. getContainerType supplies the type for the new PacketContainer, and
     * getHandlerType supplies the type handed to AbstractPacket. The chained calls then take the
     * handle, fetch its StructureModifier and pass it to wrapModifier, whose result is dropped.
     */
    public WrapperPlayClientArmAnimation() {
        super(new PacketContainer(WrapperPlayClientArmAnimation.getContainerType()), WrapperPlayClientArmAnimation.getHandlerType());
        this.wrapModifier(this.getModifier(this.getHandle(this)));
    }

    private static void initStrings() {
        // ints[6] is 6, so encoded has six slots. Slots 4 and 5 come from DES and the rest come
        // from the XOR scheme.
        encoded = new String[ints[6]];
        encoded[ints[0]] = decodeXor("", "");
        encoded[ints[1]] = decodeXor("", "");
        encoded[ints[3]] = decodeXor("", "");
        encoded[ints[2]] = decodeXor("", "");
        encoded[ints[4]] = decryptDes("", "");
        encoded[ints[5]] = decryptDes("", "");
    }

    private static void initInts() {
        ints = new int[8];
        // Each constant is written as arithmetic. Here 0x87 ^ 0x91 and 0x33 ^ 0x25 are both 0x16,
        // so the result is 0x16 & ~0x16 = 0.
        ints[0] = (0x87 ^ 0x91) & ~(0x33 ^ 0x25);
        // The string lengths give 1, 3 and 2 for slots 1, 2 and 3.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        // The XORs give 0x9b ^ 0x9f = 4, 0x41 ^ 0x44 = 5 and 0x4e ^ 0x48 = 6.
        ints[4] = 0x9b ^ 0x9f;
        ints[5] = 0x41 ^ 0x44;
        ints[6] = 0x4e ^ 0x48;
        // Addition binds tighter than ^, so this is 205 ^ 197 = 8.
        ints[7] = 125 + 155 - 75 + 0 ^ 150 + 163 - 246 + 130;
    }

    /**
     * Wraps an existing container. The type passed to AbstractPacket comes from call cell 7, and
     * no modifier step runs here.
     */
    public WrapperPlayClientArmAnimation(PacketContainer packet) {
        super(packet, WrapperPlayClientArmAnimation.getSuperType());
    }

    // Resolves a call site from the entry in names: owner class, member name, kind marker and descriptor or class index
    @SuppressWarnings("unused")
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String descriptor, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The descriptor argument is parsed as an index into names, and that entry is split on
            // encoded[0]. split[2] is read only for its length.
            String[] split = names[Integer.parseInt(descriptor)].split(encoded[ints[0]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            int length = split[ints[2]].length();
            // The kind is chosen by marker length. A length of 2 or less means a method whose
            // descriptor is split[3], loaded with this class's loader: exactly 2 selects an
            // instance method, while 0 or 1 selects a static one.
            if (length <= ints[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], WrapperPlayClientArmAnimation.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // Longer markers mean a field, and split[3] is an index into classes giving its
                // type. Lengths 3, 4 and 5 pick an instance getter, a static getter and an
                // instance setter; anything longer picks a static setter. For example, a marker of
                // length 4 with index 1 yields a static getter for a PacketContainer field.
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
            // A ConstantCallSite fixes the target permanently, so each cell links to one handle
            // only.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any exception is printed and null is returned. invokeBootstrap then rejects null as
            // not a CallSite, so the caller sees a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String obj, String key) {
        // The Base64 text is first decoded as UTF-8, and the XOR then runs per char rather than
        // per byte.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int n = ints[0];
        while (n < length) {
            char c = chars[n];
            // keyIndex wraps modulo the key length, so a key shorter than the text repeats. A
            // 3-char key applies its chars at positions 0, 1, 2, 0, 1, 2 and so on.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++n;
        }
        return String.valueOf(sb);
    }

    private static PacketType resolveType() {
        // Cell 0 belongs to this accessor alone. The other accessors each own one of cells 2 to 7,
        // and cell 1 holds the bootstrap handle.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // A LinkageError from bootstrap or from the type checks is stored in place of a
                // site, so every later call rethrows that same error instead of retrying.
                linked = Linkage.keep(0, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getPacketTypeMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the site's type to be exactly () -> PacketType, and
            // invokeBootstrap checked this against getPacketTypeMethodType before the site was
            // stored.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the target's throwable unchanged, checked ones included, even though
            // this method declares none.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up a static method of this class with the (Lookup, String, MethodType) -> CallSite
     * shape and caches the handle in cell 1. Reflective failures are turned into the matching
     * LinkageError before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientArmAnimation.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType getPacketTypeMethodType() {
        Class<?>[] parameters = new Class[] {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Same pattern as resolveType, on cell 2. The no-arg constructor uses the result as the type
     * of its new PacketContainer.
     */
    private static PacketType getContainerType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getPacketTypeMethodType()), null);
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
     * Cell 3. Its result becomes the type argument to AbstractPacket in the no-arg constructor.
     */
    private static PacketType getHandlerType() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getPacketTypeMethodType()), null);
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
     * Takes and returns a StructureModifier through cell 4. The site must have exactly the
     * (StructureModifier) -> StructureModifier type from wrapModifierMethodType.
     */
    private static StructureModifier wrapModifier(StructureModifier arg1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", wrapModifierMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType wrapModifierMethodType() {
        Class<?>[] parameters = { StructureModifier.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5, typed (PacketContainer) -> StructureModifier.
     */
    private static StructureModifier getModifier(PacketContainer arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getModifierMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getModifierMethodType() {
        Class<?>[] parameters = { PacketContainer.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 6. The no-arg constructor passes this, so the call runs only after super has set up the
     * packet.
     */
    private static PacketContainer getHandle(WrapperPlayClientArmAnimation arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getHandleMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getHandleMethodType() {
        Class<?>[] parameters = { WrapperPlayClientArmAnimation.class };
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 7, with the same () -> PacketType shape as cells 0, 2 and 3, but linked separately.
     */
    private static PacketType getSuperType() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.invokeBootstrap(bootstrapHandle(), MethodHandles.lookup(), "", getPacketTypeMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage failure) per call index
    private static final class Linkage {
        /**
         * The eight cells match the eight cached call indexes, and an empty slot means not yet
         * linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(8);
        final Object value;
        /**
         * A non-null error marks a failed link, and get throws it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell. When threads race, the first stored Linkage wins
         * and every caller returns it, keeping one result per cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks its output. A non-CallSite
         * becomes ClassCastException, and a target type differing from arguments[2] becomes
         * WrongMethodTypeException. Errors pass through as they are; every other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object invokeBootstrap(MethodHandle bootstrap, Object... arguments) {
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

        static Object invokeConstantBootstrap(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. A LinkageError cause is returned as it
         * is. Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
         * their matching error, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original cause if there is one, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at the call sites, so any throwable leaves without
         * wrapping. The return type lets callers write throw pass(...) to end the method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
