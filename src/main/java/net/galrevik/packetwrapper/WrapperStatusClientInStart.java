/*
 * Builds a packet wrapper whose packet type and structure accessors are reached through method
 * handles resolved at run time rather than through direct calls. The static initializer fills an
 * int table, then a string table decoded by XOR or cipher routines, then a table of member specs
 * and parameter classes, and only then links TYPE. Each link method lazily resolves a CallSite
 * through bootstrap, caches it or its error in one Linkage slot, and invokes its target with exact
 * types. The constructors feed these resolved values into the AbstractPacket superclass.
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

public class WrapperStatusClientInStart extends AbstractPacket {
    /**
     * Decoded strings filled by initStrings; slot constants[0] also serves as the separator that
     * bootstrap splits member specs on.
     */
    private static String[] strings;
    /**
     * Small int table used as every index, size and mode below, so it must be filled before any
     * other initializer runs.
     */
    private static int[] constants;
    /**
     * One spec per call site, looked up by the decimal name bootstrap receives; each spec holds
     * class, member name, kind marker and descriptor or type index.
     */
    private static String[] memberSpecs;
    /**
     * Assigned once in the static block from the call site linked by linkPacketType0.
     */
    public static final PacketType TYPE;
    /**
     * Field types that field-style specs refer to by index in their fourth part.
     */
    private static Class[] paramTypes;

    static {
        // Order matters: strings are indexed through constants, the lookup table copies strings,
        // and linking TYPE runs bootstrap, which reads both tables.
        initIntConstants();
        initStrings();
        initLookupTable();
        TYPE = linkPacketType0();
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length, so a two-char key "ab" over three chars applies a, b, a.
     */
    private static String xorDecode(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both counters start from the same constant and advance together, so keyIndex always
        // equals charIndex.
        int keyIndex = constants[0];
        char[] cs =obj.toCharArray();
        int length = cs.length;
        int charIndex = constants[0];
        while (charIndex < length) {
            char c = cs[charIndex];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            charIndex++;
        }
        return String.valueOf(sb);
    }

    /**
     * Creates a fresh container from one linked packet type and passes another as the wrapper's
     * type; super must finish before linkSelf reads this, and the result of linkStructure is
     * discarded.
     */
    public WrapperStatusClientInStart() {
        super(new PacketContainer(linkPacketType1()), linkPacketType2());
        linkStructure(linkStructureFromPacket(linkSelf(this)));
    }

    /**
     * Copies decoded strings into memberSpecs under permuted slots; bootstrap later reads
     * memberSpecs by parsed index, so the slot mapping has to match the call-site names.
     */
    private static void initLookupTable() {
        memberSpecs = new String[constants[5]];
        memberSpecs[constants[3]] = strings[constants[1]];
        memberSpecs[constants[4]] = strings[constants[3]];
        memberSpecs[constants[0]] = strings[constants[2]];
        memberSpecs[constants[1]] = strings[constants[4]];
        memberSpecs[constants[2]] = strings[constants[5]];
        // Only two parameter classes are registered; a field spec with any other index makes
        // bootstrap fail and return null.
        paramTypes = new Class[constants[3]];
        paramTypes[constants[1]] = PacketContainer.class;
        paramTypes[constants[0]] = PacketType.class;
    }

    /**
     * Hashes the key with MessageDigest, uses the digest as the secret key, and passes
     * constants[3] as the Cipher opmode before decrypting the Base64-decoded input; any exception
     * is printed and null is stored in the strings slot.
     */
    private static String decryptWithCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDes(String obj, String key) {
        try {
            // Arrays.copyOf cuts the digest to constants[7] bytes, or pads it with zero bytes if
            // the digest is shorter, before it becomes the DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Array size comes from constants[6]; each slot is filled by one of the three decoders,
        // and a failed decode leaves null there.
        strings = new String[constants[6]];
        strings[constants[0]] = decryptWithDes("", "");
        strings[constants[1]] = decryptWithCipher("", "");
        strings[constants[3]] = decryptWithCipher("", "");
        strings[constants[2]] = xorDecode("", "");
        strings[constants[4]] = decryptWithDes("", "");
        strings[constants[5]] = xorDecode("", "");
    }

    private static void initIntConstants() {
        // Values come from XOR and mask expressions and string lengths; changing any of them
        // shifts every table index that reads through this array.
        constants = new int[8];
        constants[0] = (0x87 ^ 0x9b) & ~(0xa9 ^ 0xb5);
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x53 ^ 0x57;
        constants[5] = 0x79 ^ 0x7d ^ " ".length();
        constants[6] = 0x4a ^ 0x4c;
        constants[7] = 0x78 ^ 0x70;
    }

    // Resolves a member spec (class, name, kind, descriptor or type index) into a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Any failure below is printed and null is returned; Linkage.site then rejects the null as
        // not a CallSite, so the caller sees a BootstrapMethodError.
        try {
            // The call-site name is the decimal index into memberSpecs; String.split treats the
            // separator as a regular expression.
            String[] split = memberSpecs[Integer.parseInt(s)].split(strings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of the third part picks the member kind: up to constants[3] means a
            // method whose fourth part is a JVM descriptor, longer means a field.
            int length = split[constants[2]].length();
            if (length <= constants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], WrapperStatusClientInStart.class.getClassLoader());
                // Equal length selects a virtual method, a shorter one a static method.
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the fourth part is an index into paramTypes, and the length then
                // picks getter, static getter, setter or static setter.
                Class typeLookup = paramTypes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target, so a cached site always calls the same member.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps an existing container; its type comes from a separate call site in slot 7.
     */
    public WrapperStatusClientInStart(PacketContainer packet) {
        super(packet, linkPacketType3());
    }

    private static PacketType linkPacketType0() {
        // Slot 0 is resolved once; a LinkageError from linking is cached too, so later calls
        // rethrow the same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to match the call-site type ()PacketType exactly, or it
            // throws WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw unchanged, checked exceptions included.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to the static method named by the empty string with
        // bootstrapType's signature, which every other link method invokes.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperStatusClientInStart.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted into the matching LinkageError so it can be
                // cached like other linkage errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name and type: the parameter list that Linkage.site passes in that order.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType noArgsPacketTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    private static PacketType linkPacketType1() {
        // Separate slots mean each call site resolves on its own, even where two share the same
        // type.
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

    private static PacketType linkPacketType2() {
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

    private static StructureModifier linkStructure(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureFromModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The argument and cast must match (StructureModifier)StructureModifier exactly for
            // invokeExact to accept them.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType structureFromModifierType() {
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier linkStructureFromPacket(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureFromPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // Takes the container and returns a structure modifier; the constructor calls this
            // before linkStructure.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType structureFromPacketType() {
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static PacketContainer linkSelf(WrapperStatusClientInStart self) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetFromSelfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // Takes the wrapper itself and returns its container, so it needs a fully constructed
            // superclass.
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType packetFromSelfType() {
        Class<?>[] parameters = {WrapperStatusClientInStart.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static PacketType linkPacketType3() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketTypeType()), null);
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

    // Caches each resolved call site (or its linkage failure) once per slot.
    private static final class Linkage {
        /**
         * Eight slots, one for each of indexes 0 to 7 used by the link methods.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot; reading the slot back gives every
            // racing caller the first value stored.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown again on every access, so a failed site stays failed.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Arguments are lookup, name and type; the result must be a CallSite whose target
                // type equals arguments[2], or a ClassCastException or WrongMethodTypeException is
                // raised.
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
                // Rejects bootstrap handles with fewer than two parameters or whose first
                // parameter is not a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle for the class in
                // arguments[2], which casts it to that class.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already carried as the cause is returned directly.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Defaults to IncompatibleClassChangeError, then narrows to the error matching the
            // reflective exception type.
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
            // Keeps the original cause when there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked, so checked throwables leave without being declared; the
            // RuntimeException return type only lets callers write throw before the call.
            throw (T) thrown;
        }
    }
}
