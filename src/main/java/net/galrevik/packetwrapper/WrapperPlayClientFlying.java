/*
 * Wraps a ProtocolLib PacketContainer as an AbstractPacket and gets or sets a boolean at index 0
 * of a StructureModifier picked by a field type. None of the library calls appear directly. Each
 * private static helper owns one slot of Linkage.cells. On first use it has bootstrap resolve a
 * method or field handle from a spec string, caches the call site or the linkage error, and then
 * calls the target with invokeExact. The specs and their member data sit in static tables that the
 * static block fills in a fixed order: integers, decrypted strings, specs and class table, then
 * TYPE.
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
 * Instances hold no fields of their own. The tables below are static and are written once during
 * class initialization.
 */
public class WrapperPlayClientFlying
        extends AbstractPacket {
    /**
     * Packed member specs, indexed by the number bootstrap parses from its name argument. All 11
     * slots, 0 to 10, are filled from stringConstants 1 to 11.
     */
    private static String[] bootstrapSpecs;
    /**
     * Index table used in place of literal ints. After initIntConstants it holds
     * 0,1,3,2,4,5,11,8,10,6,7,9,12, so intConstants[2] is 3 while intConstants[3] is 2.
     */
    private static int[] intConstants;
    /**
     * Twelve decrypted strings. Slot 0 is the separator that bootstrap splits specs on, and slots
     * 1 to 11 are copied into bootstrapSpecs.
     */
    private static String[] stringConstants;
    /**
     * Field types for getter and setter specs, indexed by the number in a spec: 0 is PacketType, 1
     * is PacketContainer and 2 is Class.
     */
    private static Class[] classConstants;
    /**
     * Resolved once at class load through cell 0. A failure here aborts class initialization, so
     * every later use of the class fails with NoClassDefFoundError.
     */
    public static final PacketType TYPE;

    static {
        // Order matters. Decryption reads intConstants for slot indexes, key length and cipher
        // mode, the specs copy from stringConstants, and loading TYPE runs bootstrap, which reads
        // bootstrapSpecs, stringConstants and classConstants.
        WrapperPlayClientFlying.initIntConstants();
        WrapperPlayClientFlying.initStringConstants();
        WrapperPlayClientFlying.initBootstrapSpecs();
        TYPE = WrapperPlayClientFlying.loadTypeConstant();
    }

    /**
     * Fills all twelve slots, 0 to 11, in permuted order. Slot 2 comes from decryptXor, slots 9,
     * 10 and 11 from decryptKeyed, and the rest from decryptDes. A failed cipher decryption leaves
     * null in its slot, which shows up only when bootstrap later uses that spec.
     */
    private static void initStringConstants() {
        stringConstants = new String[WrapperPlayClientFlying.intConstants[12]];
        stringConstants[intConstants[0]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[1]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[3]] = WrapperPlayClientFlying.decryptXor("", "");
        stringConstants[intConstants[2]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[4]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[5]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[9]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[10]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[7]] = WrapperPlayClientFlying.decryptDes("", "");
        stringConstants[intConstants[11]] = WrapperPlayClientFlying.decryptKeyed("", "");
        stringConstants[intConstants[8]] = WrapperPlayClientFlying.decryptKeyed("", "");
        stringConstants[intConstants[6]] = WrapperPlayClientFlying.decryptKeyed("", "");
    }

    /**
     * Hashes the UTF-8 key with the named digest and uses the whole hash as the secret key, then
     * Base64-decodes the input and decrypts it. intConstants[3] is 2, the value of
     * Cipher.DECRYPT_MODE. Any exception, such as bad padding or malformed Base64, is printed and
     * becomes a null result instead of being thrown.
     */
    private static String decryptKeyed(String stringToDecrypt, String key) {
        try {
            SecretKeySpec skey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], skey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(stringToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from a packed spec: owner class, member name, kind marker and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        // The name must be the decimal index of a spec; for example, "4" selects
        // bootstrapSpecs[4]. parts[0] is loaded with Class.forName, and parts[1] is the member
        // name.
        try {
            String[] parts = bootstrapSpecs[Integer.parseInt(name)].split(stringConstants[intConstants[0]]);
            Class<?> refc = Class.forName(parts[intConstants[0]]);
            String mname = parts[intConstants[1]];
            MethodHandle target = null;
            // Only the length of parts[3] matters, and parts[2] holds either a descriptor or a
            // classConstants index. Lengths 0 and 1 mean a static method, 2 a virtual method, 3 an
            // instance getter, 4 a static getter, 5 an instance setter, and anything longer a
            // static setter.
            int kind = parts[intConstants[2]].length();
            if (kind <= intConstants[3]) {
                // The descriptor is parsed against this class's loader, so every type it names
                // must be visible from there.
                MethodType mtype = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WrapperPlayClientFlying.class.getClassLoader());
                if (kind == intConstants[3]) {
                    target = lookup.findVirtual(refc, mname, mtype);
                } else {
                    target = lookup.findStatic(refc, mname, mtype);
                }
            } else {
                // parts[2] must parse to 0, 1 or 2. Any other value throws and ends in the null
                // return below.
                Class<?> ftype = classConstants[Integer.parseInt(parts[intConstants[3]])];
                if (kind == intConstants[2]) {
                    target = lookup.findGetter(refc, mname, ftype);
                } else if (kind == intConstants[4]) {
                    target = lookup.findStaticGetter(refc, mname, ftype);
                } else if (kind == intConstants[5]) {
                    target = lookup.findSetter(refc, mname, ftype);
                } else {
                    target = lookup.findStaticSetter(refc, mname, ftype);
                }
            }
            // ConstantCallSite fixes the target, so a cached cell never needs relinking.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // The null result makes Linkage.callSite fail its CallSite check, so callers see a
            // BootstrapMethodError. The original exception appears only in the printed trace.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * DES takes an 8-byte key, so the hash is cut to intConstants[7] = 8 bytes; Arrays.copyOf also
     * zero-pads a shorter hash. Mode 2 is decryption, the input is Base64 text and the plaintext
     * is read as UTF-8. Failures print and return null, as in decryptKeyed.
     */
    private static String decryptDes(String stringToDecrypt, String key) {
        try {
            SecretKeySpec skey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], skey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(stringToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 5 maps this wrapper to its container and cell 6 supplies a Class. Cell 4 turns both
     * into a StructureModifier, and cell 3 reads index intConstants[0] = 0 from it. The Object
     * result is cast to Boolean and unboxed through cell 2.
     */
    public boolean getOnGround() {
        return WrapperPlayClientFlying.unboxBoolean(((Boolean) WrapperPlayClientFlying.readField(WrapperPlayClientFlying.getModifier(WrapperPlayClientFlying.getContainer(this), WrapperPlayClientFlying.getBooleanClass()), intConstants[0])));
    }

    /**
     * Mirrors getOnGround with separate cells: 9 for the container, 10 for the Class, 8 for the
     * modifier, 11 to box the argument and 7 to write it at index 0. The StructureModifier that
     * the write returns is discarded.
     */
    public void setOnGround(boolean onGround) {
        WrapperPlayClientFlying.writeField(WrapperPlayClientFlying.getWriteModifier(WrapperPlayClientFlying.getWriteContainer(this), WrapperPlayClientFlying.getWriteBooleanClass()), intConstants[0], WrapperPlayClientFlying.boxBoolean(onGround));
    }

    /**
     * Copies stringConstants 1 to 11 into spec slots 0 to 10 under a fixed permutation; slot 8
     * gets string 1, and slot 0 gets string 3. String 0 is skipped because it is the separator,
     * not a spec.
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[WrapperPlayClientFlying.intConstants[6]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[7]] = stringConstants[intConstants[1]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[2]] = stringConstants[intConstants[3]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[0]] = stringConstants[intConstants[2]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[4]] = stringConstants[intConstants[4]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[8]] = stringConstants[intConstants[5]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[9]] = stringConstants[intConstants[9]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[1]] = stringConstants[intConstants[10]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[3]] = stringConstants[intConstants[7]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[10]] = stringConstants[intConstants[11]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[5]] = stringConstants[intConstants[8]];
        WrapperPlayClientFlying.bootstrapSpecs[WrapperPlayClientFlying.intConstants[11]] = stringConstants[intConstants[6]];
        // Sized by intConstants[2] = 3, one slot per field type a spec can name.
        classConstants = new Class[WrapperPlayClientFlying.intConstants[2]];
        WrapperPlayClientFlying.classConstants[WrapperPlayClientFlying.intConstants[3]] = Class.class;
        WrapperPlayClientFlying.classConstants[WrapperPlayClientFlying.intConstants[0]] = PacketType.class;
        WrapperPlayClientFlying.classConstants[WrapperPlayClientFlying.intConstants[1]] = PacketContainer.class;
    }

    /**
     * Cell 12 supplies the type for the new container and cell 13 the type passed to
     * AbstractPacket. The setup step must come after super: cell 16 reads the container back
     * through this wrapper, cell 15 derives a modifier from it, and cell 14 is applied to that
     * modifier.
     */
    public WrapperPlayClientFlying() {
        super(new PacketContainer(WrapperPlayClientFlying.loadTypeForNew()), WrapperPlayClientFlying.loadTypeForSuper());
        WrapperPlayClientFlying.initDefaults(WrapperPlayClientFlying.getDefaultModifiers(WrapperPlayClientFlying.getInitContainer(this)));
    }

    /**
     * Wraps an existing packet without changing its fields. The type handed to AbstractPacket
     * comes from cell 17.
     */
    public WrapperPlayClientFlying(PacketContainer packet) {
        super(packet, WrapperPlayClientFlying.loadTypeForPacket());
    }

    /**
     * Runs first in the static block because every later step indexes through this table. The XOR
     * expressions fold to plain values: 51^3 is 48, 48^111 is 95 and 95^91 is 4; 188^185 is 5, and
     * 3^4 is 7.
     */
    private static void initIntConstants() {
        intConstants = new int[13];
        WrapperPlayClientFlying.intConstants[0] = 0;
        WrapperPlayClientFlying.intConstants[1] = 1;
        WrapperPlayClientFlying.intConstants[2] = 3;
        WrapperPlayClientFlying.intConstants[3] = 2;
        WrapperPlayClientFlying.intConstants[4] = 51 ^ 3 ^ 111 ^ 91;
        WrapperPlayClientFlying.intConstants[5] = 188 ^ 185;
        WrapperPlayClientFlying.intConstants[6] = 11;
        WrapperPlayClientFlying.intConstants[7] = 8;
        WrapperPlayClientFlying.intConstants[8] = 10;
        WrapperPlayClientFlying.intConstants[9] = 6;
        WrapperPlayClientFlying.intConstants[10] = 3 ^ 4;
        WrapperPlayClientFlying.intConstants[11] = 9;
        WrapperPlayClientFlying.intConstants[12] = 12;
    }

    /**
     * Base64-decodes the input and reads the bytes as UTF-8. It then XORs each character with the
     * key character at i modulo the key length, so the key repeats; with a two-character key,
     * character 2 uses key[0] again. It has no catch, so malformed Base64 throws
     * IllegalArgumentException out of the static initializer.
     */
    private static String decryptXor(String stringToDecrypt, String key) {
        stringToDecrypt = new String(Base64.getDecoder().decode(stringToDecrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] secrets = key.toCharArray();
        int i = intConstants[0];
        for (char cha : stringToDecrypt.toCharArray()) {
            result.append((char) (cha ^ secrets[i % secrets.length]));
            ++i;
        }
        return String.valueOf(result);
    }

    /**
     * Every cached helper below follows this pattern: read the cell and, only if it is empty, link
     * it by running bootstrap with the expected MethodType. A LinkageError is stored as well, so
     * later calls rethrow that same error without retrying.
     */
    private static PacketType loadTypeConstant() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(0);
        if (linked == null) {
            try {
                // MethodHandles.lookup() carries this class's full access, so bootstrap can
                // resolve private members of this class.
                linked = WrapperPlayClientFlying.Linkage.keep(0, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.packetTypeMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(0, null, failure);
            }
        }
        try {
            // The cast is required because invokeExact needs the call's symbolic type to be
            // exactly ()PacketType, the type Linkage.callSite checked. Whatever the target throws
            // is rethrown unchanged through Linkage.pass.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 1 caches the handle to this class's static bootstrap, found by the type from
     * bootstrapMethodType. Every other cell's first link calls this method, so a failure here is
     * cached once and surfaces in every helper. Linkage.failure turns reflective exceptions into
     * matching LinkageErrors so they can be cached the same way.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientFlying.class, "", WrapperPlayClientFlying.bootstrapMethodType()), null);
            } catch (ReflectiveOperationException findFailure) {
                linked = WrapperPlayClientFlying.Linkage.keep(1, null, WrapperPlayClientFlying.Linkage.failure(findFailure));
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(1, null, failure);
            }
        }
        // Unlike the call-site cells, this cell yields the handle itself, which is returned
        // without being invoked.
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's declared signature exactly, or findStatic throws
     * NoSuchMethodException.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Expected type for cells 0, 12, 13 and 17, which take no arguments and produce a PacketType.
     */
    private static MethodType packetTypeMethodType() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2 must link to a handle of type (Boolean)boolean, which Linkage.callSite checks against
     * unboxBooleanMethodType.
     */
    private static boolean unboxBoolean(Boolean boxedBoolean) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(2, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.unboxBooleanMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(2, null, failure);
            }
        }
        try {
            // The (boolean) cast gives the call a primitive return type, which invokeExact
            // requires.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(boxedBoolean);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    private static MethodType unboxBooleanMethodType() {
        Class<?>[] parameters = new Class[]{Boolean.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 3 returns the raw Object, and the caller casts it. The index stays a primitive int to
     * match readFieldMethodType exactly.
     */
    private static Object readField(StructureModifier modifier, int index) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(3, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.readFieldMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(3, null, failure);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    private static MethodType readFieldMethodType() {
        Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 4 combines a container and a field type into a StructureModifier. getWriteModifier uses
     * the same type but links and caches cell 8 on its own.
     */
    private static StructureModifier getModifier(PacketContainer container, Class type) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(4, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.modifierMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(4, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container, type);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Shared by cells 4 and 8.
     */
    private static MethodType modifierMethodType() {
        Class<?>[] parameters = new Class[]{PacketContainer.class, Class.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5 maps a wrapper to its PacketContainer. Cells 9 and 16 link the same type separately
     * for the setter and the constructor.
     */
    private static PacketContainer getContainer(WrapperPlayClientFlying wrapper) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(5, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.wrapperMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(5, null, failure);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Shared by cells 5, 9 and 16.
     */
    private static MethodType wrapperMethodType() {
        Class<?>[] parameters = new Class[]{WrapperPlayClientFlying.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6 yields the Class passed to getModifier. It takes no arguments, so the value comes
     * entirely from the resolved handle.
     */
    private static Class getBooleanClass() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(6, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.classMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(6, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Shared by cells 6 and 10.
     */
    private static MethodType classMethodType() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Cell 7 writes the value at the given index. The value is typed Object, so the Boolean from
     * boxBoolean fits the (StructureModifier, int, Object) type exactly.
     */
    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(7, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.writeFieldMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(7, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    private static MethodType writeFieldMethodType() {
        Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 8, the setter's counterpart to getModifier.
     */
    private static StructureModifier getWriteModifier(PacketContainer container, Class type) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(8, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.modifierMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(8, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container, type);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 9, used only by setOnGround.
     */
    private static PacketContainer getWriteContainer(WrapperPlayClientFlying wrapper) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(9, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.wrapperMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(9, null, failure);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 10, the setter's source of the field-type Class.
     */
    private static Class getWriteBooleanClass() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(10, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.classMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(10, null, failure);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 11 turns the primitive argument into a Boolean for writeField.
     */
    private static Boolean boxBoolean(boolean booleanValue) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(11, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.boxBooleanMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(11, null, failure);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(booleanValue);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    private static MethodType boxBooleanMethodType() {
        Class<?>[] parameters = new Class[]{Boolean.TYPE};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 12 is resolved on the first no-argument construction, not at class load.
     */
    private static PacketType loadTypeForNew() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(12, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.packetTypeMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(12, null, failure);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 13, the type passed to AbstractPacket by the no-argument constructor.
     */
    private static PacketType loadTypeForSuper() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(13, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.packetTypeMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(13, null, failure);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 14 takes the modifier from cell 15 and returns a StructureModifier, which the
     * constructor ignores.
     */
    private static StructureModifier initDefaults(StructureModifier modifier) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(14, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.modifiersMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(14, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    private static MethodType modifiersMethodType() {
        Class<?>[] parameters = new Class[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 15 derives a StructureModifier from a container and is used only by the no-argument
     * constructor.
     */
    private static StructureModifier getDefaultModifiers(PacketContainer container) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(15, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.defaultModifiersMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(15, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    private static MethodType defaultModifiersMethodType() {
        Class<?>[] parameters = new Class[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 16, used only by the no-argument constructor.
     */
    private static PacketContainer getInitContainer(WrapperPlayClientFlying wrapper) {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(16, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.wrapperMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(16, null, failure);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    /**
     * Cell 17, the type for wrapping an existing packet.
     */
    private static PacketType loadTypeForPacket() {
        Linkage linked = WrapperPlayClientFlying.Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = WrapperPlayClientFlying.Linkage.keep(17, WrapperPlayClientFlying.Linkage.callSite(WrapperPlayClientFlying.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientFlying.packetTypeMethodType()), null);
            } catch (LinkageError failure) {
                linked = WrapperPlayClientFlying.Linkage.keep(17, null, failure);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable invocationFailure) {
            throw WrapperPlayClientFlying.Linkage.pass(invocationFailure);
        }
    }

    // Holds each linked call site (or its linkage error) in a fixed cell so it is resolved only once.
    private static final class Linkage {
        /**
         * A CallSite for most cells, or a MethodHandle for cell 1; null when error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed; get throws this same instance on every call.
         */
        final LinkageError error;
        /**
         * One slot per helper, and an empty slot means not yet linked.
         */
        static final AtomicReferenceArray<Linkage> cells;

        static {
            // Length 18 covers cells 0 to 17, so a new helper needs a larger array.
            cells = new AtomicReferenceArray<>(18);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only the first result. If two threads link the same cell at once,
         * both return the winner read back from the cell. Entries are never replaced, so a cached
         * error is permanent.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are (lookup, name, expected type), so arguments[2] is the MethodType the
         * caller later uses with invokeExact. The resulting ClassCastException or
         * WrongMethodTypeException, like any other non-Error throwable, is wrapped in
         * BootstrapMethodError, a LinkageError that callers cache.
         */
        static Object callSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // MethodType equality compares return and parameter types exactly, so a target
                // that would need adapting is rejected here instead of failing later in
                // invokeExact.
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                // Errors, including linkage errors thrown inside bootstrap, pass through
                // unwrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires at least two bootstrap parameters, the first a Lookup. The bootstrap result
         * then passes through an identity handle of the Class in arguments[2]. invoke adapts the
         * value to that type, so a mismatch throws ClassCastException, which becomes a
         * BootstrapMethodError.
         */
        static Object constantValue(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity(((Class) arguments[2])).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception's type
         * picks the error: IllegalAccessException gives IllegalAccessError, NoSuchMethodException
         * gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else
         * gives IncompatibleClassChangeError. The new error keeps the message and takes the
         * original cause, or the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException findFailure) {
            if (findFailure.getCause() instanceof LinkageError) {
                return (LinkageError) findFailure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(findFailure.getMessage());
            if (findFailure instanceof IllegalAccessException) {
                error = new IllegalAccessError(findFailure.getMessage());
            }
            if (findFailure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(findFailure.getMessage());
            }
            if (findFailure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(findFailure.getMessage());
            }
            error.initCause(findFailure.getCause() == null ? findFailure : findFailure.getCause());
            return error;
        }

        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Erasure makes the cast a no-op, and T is inferred as RuntimeException at each call,
            // so checked exceptions escape without a throws clause. The return type only lets
            // callers write throw pass(e) so the compiler sees the method end there.
            throw (T) throwable;
        }
    }

}
