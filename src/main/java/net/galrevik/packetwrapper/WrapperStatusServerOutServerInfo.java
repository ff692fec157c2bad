/*
 * Wraps a ProtocolLib packet container whose first field holds a WrappedServerPing, with a getter
 * and a setter for that field. Every library access (the packet type, the wrapper's container, its
 * structure modifier, field reads and writes) goes through a private static helper that links a
 * call site on first use and caches it in its own Linkage cell. Linking runs the bootstrap method,
 * which parses a colon-style entry from bootstrapNames into a method or field handle. The static
 * initializer must fill intConstants, then stringConstants, then bootstrapNames and
 * bootstrapClasses before TYPE resolves, because each step indexes into the ones before it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedServerPing;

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

public class WrapperStatusServerOutServerInfo extends AbstractPacket {
    /**
     * Linkage descriptors indexed by call-site number; each is split by bootstrap into class,
     * member name, kind and descriptor or type index. Filled once by initBootstrapNames.
     */
    private static String[] bootstrapNames;
    /**
     * Field types that bootstrap looks up by the numeric index in a field descriptor's fourth
     * part: index 0 is PacketType, index 1 is PacketContainer.
     */
    private static Class[] bootstrapClasses;
    /**
     * Resolved once during class initialization through cell 0, so a linkage failure here fails
     * the whole class's initialization.
     */
    public static final PacketType TYPE;
    /**
     * Strings produced by the decrypt helpers; slot 0 is the separator that bootstrap splits on,
     * and the other eight are copied into bootstrapNames.
     */
    private static String[] stringConstants;
    /**
     * Small integers used as array indexes, sizes and the Cipher mode; every other initializer
     * reads them, so they are computed first.
     */
    private static int[] intConstants;

    static {
        // Must run first: every later initializer and bootstrap indexes through intConstants.
        initIntConstants();
        initStringConstants();
        initBootstrapNames();
        // Runs last because linking needs bootstrapNames, bootstrapClasses and the separator in
        // stringConstants[0].
        TYPE = resolveTypeConstant();
    }


    /**
     * Builds a fresh packet of this wrapper's type and hands it, plus the type again, to the
     * superclass.
     */
    public WrapperStatusServerOutServerInfo() {
        // The container type and the superclass type come from separate call-site cells (2 and 3),
        // each linked independently on first construction.
        super(new PacketContainer(resolveTypeForContainer()), resolveTypeForSuper());
        // Gets this wrapper's container, asks for its structure modifier, then passes that
        // modifier through one more linked call; the returned modifier is not kept.
        wrapModifier(modifierOf(handleOf(this)));
    }

    /**
     * Wraps an existing container; the type passed up comes from cell 7.
     */
    public WrapperStatusServerOutServerInfo(PacketContainer packet) {
        super(packet, resolveTypeForWrapper());
    }

    /**
     * Fetches the container's structure modifier and writes the value into field 0
     * (intConstants[0] evaluates to 0).
     */
    public void setJsonResponse(WrappedServerPing value) {
        writeField(modifierOfHandle(handleOfSelf(this)), intConstants[0], value);
    }

    private static void initStringConstants() {
        // Nine slots; intConstants[9] is 3 ^ (0xa6 ^ 0xac) = 3 ^ 10 = 9, and the assignments below
        // fill each index 0 to 8 once.
        stringConstants = new String[intConstants[9]];
        stringConstants[intConstants[0]] = decryptDesBlank(
                "",
                "");
        stringConstants[intConstants[1]] = decryptDesBlank(
                "",
                "");
        stringConstants[intConstants[3]] = decryptXor(
                "",
                "");
        stringConstants[intConstants[2]] = decryptDesBlank(
                "",
                "");
        stringConstants[intConstants[4]] = decryptXor(
                "",
                "");
        stringConstants[intConstants[5]] = decryptDes(
                "",
                "");
        stringConstants[intConstants[8]] = decryptXor(
                "",
                "");
        stringConstants[intConstants[7]] = decryptDes("",
                "");
        stringConstants[intConstants[6]] = decryptXor("",
                "");
    }

    /**
     * Builds the ten values by XOR or string length. For example, intConstants[0] is 13 & ~13 = 0,
     * and intConstants[7] is 0x3c ^ 0x3b = 7; the full table is 0, 1, 3, 2, 4, 5, 8, 7, 6, 9.
     */
    private static void initIntConstants() {
        intConstants = new int[10];
        intConstants[0] = (0x47 ^ 0x4a) & ~(0x9f ^ 0x92);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0xc ^ 8;
        intConstants[5] = 0x11 ^ 0x14;
        intConstants[6] = 0x43 ^ 0x4b;
        intConstants[7] = 0xa9 ^ 0x95 ^ (0x2c ^ 0x17);
        intConstants[8] = 0xa1 ^ 0x99 ^ (0x5a ^ 0x64);
        // 3 ^ 10 = 9, the size of stringConstants.
        intConstants[9] = "   ".length() ^ (0xa6 ^ 0xac);
    }

    /**
     * Decrypts Base64 text with DES, keyed by the first 8 bytes of a digest of the key string
     * (intConstants[6] is 8, the DES key length).
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // intConstants[3] is 2, which is Cipher.DECRYPT_MODE.
            des.init(intConstants[3], keySpec);
            // Base64-decodes the input bytes, decrypts them and reads the plaintext as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and yields null, which is then stored as that string constant
            // and only surfaces later when the constant is used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads field 0 of the container's structure modifier; the cast throws ClassCastException if
     * that field holds some other type.
     */
    public WrappedServerPing getJsonResponse() {
        return (WrappedServerPing)readField(modifierOfJson(handleOfGet(this)), intConstants[0]);
    }

    /**
     * Like decryptDes, but the whole digest is used as the key with no truncation, and the
     * algorithm names come from the arguments given here.
     */
    private static String decryptDesBlank(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from an encoded "class:name:kind:descriptor" entry in bootstrapNames.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Parses the call-site name as an index into bootstrapNames and splits that entry on
            // the separator held in stringConstants[0].
            String[] split = bootstrapNames[Integer.parseInt(index)].split(stringConstants[intConstants[0]]);
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is encoded as the length of the third part. Lengths 0 to 2 mean a method (2
            // virtual, 0 or 1 static); 3 to 5 mean getter, static getter and setter; anything
            // longer means static setter.
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // For methods, the fourth part is a JVM method descriptor resolved against this
                // class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]],
                        WrapperStatusServerOutServerInfo.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the fourth part is instead an index into bootstrapClasses giving the
                // field's type.
                Class typeLookup = bootstrapClasses[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // The call site is constant, so the handle linked here is never replaced.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On failure it returns null; Linkage.callSite then rejects the null as not a CallSite
            // and reports a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Eight entries, since intConstants[6] is 8. The indexes used are 2, 4, 5, 7, 0, 1, 6 and 3,
     * so every slot is filled from stringConstants slots 1 to 8; slot 0 stays the separator.
     */
    private static void initBootstrapNames() {
        bootstrapNames = new String[intConstants[6]];
        bootstrapNames[intConstants[3]] = stringConstants[intConstants[1]];
        bootstrapNames[intConstants[4]] = stringConstants[intConstants[3]];
        bootstrapNames[intConstants[5]] = stringConstants[intConstants[2]];
        bootstrapNames[intConstants[7]] = stringConstants[intConstants[4]];
        bootstrapNames[intConstants[0]] = stringConstants[intConstants[5]];
        bootstrapNames[intConstants[1]] = stringConstants[intConstants[8]];
        bootstrapNames[intConstants[8]] = stringConstants[intConstants[7]];
        bootstrapNames[intConstants[2]] = stringConstants[intConstants[6]];
        // intConstants[3] is 2, one slot for each field type below.
        bootstrapClasses = new Class[intConstants[3]];
        bootstrapClasses[intConstants[0]] = PacketType.class;
        bootstrapClasses[intConstants[1]] = PacketContainer.class;
    }

    /**
     * Base64-decodes the input, then XORs each character with the key characters in a repeating
     * cycle. With a two-character key, character 3 uses keyChars[3 % 2], that is keyChars[1].
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i and i1 both start at 0 and advance together, so i is the key position and i1 the input
        // position.
        int i = intConstants[0];
        char[] cs = encoded.toCharArray();
        int length = cs.length;
        int i1 = intConstants[0];
        while (i1 < length) {
            char c = cs[i1];
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
            ++i1;
        }
        return String.valueOf(sb);
    }

    /**
     * Every linked helper follows this pattern: read its cell, link on a miss, keep the result,
     * then invoke the target. A LinkageError is cached too, so later calls rethrow it instead of
     * linking again.
     */
    private static PacketType resolveTypeConstant() {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Asks the bootstrap for a call site of type ()PacketType; callSite verifies that
                // the target has exactly this type.
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast fixes the symbolic return type of invokeExact to PacketType, which must
            // match the target's type exactly or a WrongMethodTypeException is thrown.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, including checked ones, via pass.
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Looks up, in cell 1, a static method of this class with the bootstrap signature (Lookup,
     * String, MethodType) returning CallSite; every other cell links through it.
     */
    private static MethodHandle bootstrapHandle() {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(1, MethodHandles.lookup().findStatic(net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be cached and rethrown like any other linkage failure.
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(1, null, net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.failure(error));
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed, otherwise returns the handle.
        return (MethodHandle) linked.get();
    }

    /**
     * Signature that the bootstrap handle is looked up with; it must match bootstrap's declared
     * parameters and return type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Target type for every cell that returns a PacketType with no arguments: cells 0, 2, 3 and 7.
     */
    private static MethodType noArgsPacketType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2: the packet type used to build the new PacketContainer in the no-argument
     * constructor.
     */
    private static PacketType resolveTypeForContainer() {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(2, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3: the packet type handed to the superclass by the no-argument constructor.
     */
    private static PacketType resolveTypeForSuper() {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(3, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4: a StructureModifier-to-StructureModifier call; the constructor calls it and discards
     * the result.
     */
    private static StructureModifier wrapModifier(StructureModifier modifier) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromModifierType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Target type (StructureModifier)StructureModifier, used only by cell 4.
     */
    private static MethodType modifierFromModifierType() {
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5: gets a StructureModifier from a PacketContainer, used by the constructor.
     */
    private static StructureModifier modifierOf(PacketContainer packet) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Shared target type for cells 5, 9 and 12, which all map a container to its modifier.
     */
    private static MethodType modifierFromContainerType() {
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 6: gets the wrapper's PacketContainer during construction.
     */
    private static PacketContainer handleOf(WrapperStatusServerOutServerInfo wrapper) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(6, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Target type for cells 6, 10 and 13: the wrapper in, its PacketContainer out.
     */
    private static MethodType containerFromWrapperType() {
        Class<?>[] parameters = {WrapperStatusServerOutServerInfo.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 7: the packet type passed up when wrapping an existing container.
     */
    private static PacketType resolveTypeForWrapper() {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(7, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: writes value at index through the modifier; the target's return value is passed back
     * but setJsonResponse ignores it.
     */
    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(8, null, error);
            }
        }
        try {
            // index is passed as a primitive int and value as Object, exactly as writeType
            // declares, so invokeExact accepts the call.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Target type (StructureModifier, int, Object)StructureModifier for cell 8.
     */
    private static MethodType writeType() {
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 9: the modifier lookup used by setJsonResponse, kept separate from cells 5 and 12
     * although it has the same type.
     */
    private static StructureModifier modifierOfHandle(PacketContainer packet) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(9, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: the container lookup used by setJsonResponse.
     */
    private static PacketContainer handleOfSelf(WrapperStatusServerOutServerInfo wrapper) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(10, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11: reads the field at index through the modifier.
     */
    private static Object readField(StructureModifier modifier, int index) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(11, null, error);
            }
        }
        try {
            // The (Object) cast keeps the symbolic return type Object, matching readType; without
            // it invokeExact would not match.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Target type (StructureModifier, int)Object for cell 11.
     */
    private static MethodType readType() {
        Class<?>[] parameters = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 12: the modifier lookup used by getJsonResponse.
     */
    private static StructureModifier modifierOfJson(PacketContainer packet) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(12, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13: the container lookup used by getJsonResponse.
     */
    private static PacketContainer handleOfGet(WrapperStatusServerOutServerInfo wrapper) {
        net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperType()), null);
            } catch (LinkageError error) {
                linked = net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.keep(13, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage error) by cell index.
    private static final class Linkage {
        /**
         * Fourteen cells, one for each helper index 0 to 13; a cell stays null until that helper
         * first links.
         */
        static final AtomicReferenceArray<net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage> cells =
                new AtomicReferenceArray<net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage>(14);
        /**
         * The linked CallSite or MethodHandle; it is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when threads race the first stored
         * result wins and every caller gets that same cell back.
         */
        static net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage keep(
                int cell,
                Object value,
                LinkageError error) {
            cells.compareAndSet(cell, null, new net.galrevik.packetwrapper.WrapperStatusServerOutServerInfo.Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached linkage error on every call, so a failed link fails the same way
         * each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type, and checks that the result is a
         * CallSite whose target type equals the requested type (arguments[2]).
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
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

        static Object constantValue(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. If the cause is already a LinkageError it
         * is returned as is; otherwise the later instanceof checks override the
         * IncompatibleClassChangeError default.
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
            // The cause is the original cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets any throwable, checked or not, leave without being
         * declared; the RuntimeException return type only lets callers write throw pass(...), and
         * nothing is ever returned.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
