/*
 * Wraps a ProtocolLib packet container for a client position-and-look packet, exposing x, y and z
 * as doubles, yaw and pitch as floats, and an on-ground flag. Each accessor reaches the container
 * through small static helpers. Each helper links one call site on first use and caches it in its
 * own Linkage cell, so later calls skip the lookup. Linking runs bootstrap, which builds a method
 * handle from a delimited descriptor held in bootstrapArgs. The static initializer must fill
 * constants, then strings, then bootstrapArgs and classes, before TYPE is linked, because each
 * step reads the arrays filled by the step before it.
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
 * Accessors read and write fixed field indices on the structure modifier obtained from the
 * wrapper's container. The getters cast the raw read to Double, Float or Boolean before unboxing
 * it, so a field of another type throws ClassCastException at the cast.
 */
public class WrapperPlayClientPositionLook
        extends  AbstractPacket {
    /**
     * Decoded texts. Entry 0 is the delimiter that bootstrap splits descriptors on, and entries 1
     * to 16 are copied into bootstrapArgs by initClasses.
     */
    private static String[] strings;
    /**
     * Call-site descriptors, indexed by the number bootstrap parses from the call-site name. Each
     * one splits into an owner class, a member name, a method descriptor or field-type index, and
     * a kind part whose length selects the kind of lookup.
     */
    private static String[] bootstrapArgs;
    /**
     * Field types for descriptors whose kind is a field access, indexed by the number in the
     * descriptor's third part.
     */
    private static Class[] classes;
    /**
     * Packet type linked once in the static initializer through cell 0 and shared by every
     * instance.
     */
    public static final PacketType TYPE;
    /**
     * Small integers used as array indices, array sizes and a cipher mode; initConstants fills all
     * 18 before anything else reads them.
     */
    private static int[] constants;

    static {
        // Runs first because initStrings and initClasses size and index their arrays through
        // constants.
        initConstants();
        // Strings are decoded before classes are set up, since initClasses copies decoded strings
        // into bootstrapArgs.
        initStrings();
        initClasses();
        // Linking TYPE comes last because it needs the delimiter in strings, the descriptors in
        // bootstrapArgs and the entries in classes; a linkage failure here propagates out of class
        // initialization.
        TYPE = WrapperPlayClientPositionLook.createPacketType();
    }

    /**
     * Wraps an existing container. The type handed to the superclass comes from cell 2, which is
     * linked separately from TYPE.
     */
    public WrapperPlayClientPositionLook(PacketContainer packet) {
        super(packet, WrapperPlayClientPositionLook.getPacketType1());
    }

    /**
     * Boxes the float and writes it at index constants[1] of the modifier returned for this
     * wrapper's handle; constants[1] is 1 because it is the length of a one-space string, the same
     * index getPitch reads.
     */
    public void setPitch(float value) {
        WrapperPlayClientPositionLook.writeModifier2(WrapperPlayClientPositionLook.getStructureModifier3(WrapperPlayClientPositionLook.getHandle4(this)), constants[1], WrapperPlayClientPositionLook.boxFloat5(value));
    }

    /**
     * The index constants[0] evaluates to 0: 0x35 ^ 0x3F and 0x12 ^ 0x18 are both 0x0A, the second
     * is inverted by XOR with all ones, and 0x0A AND its inverse is 0.
     */
    public void setX(double value) {
        WrapperPlayClientPositionLook.writeModifier6(WrapperPlayClientPositionLook.getStructureModifier7(WrapperPlayClientPositionLook.getHandle8(this)), constants[0], WrapperPlayClientPositionLook.boxDouble9(value));
    }

    /**
     * Decrypts Base64 text with DES. The digest of the key string, cut to its first constants[9]
     * bytes, forms the key; the input is Base64-decoded, decrypted, and the result read as UTF-8.
     * Any exception prints a stack trace and yields null, so callers must tolerate null entries.
     */
    private static String decryptDes(String obj, String key) {
        String value;
        try {
            // constants[9] evaluates to 8, the DES key length. Addition binds tighter than XOR, so
            // the value is (29+148-116+110) ^ (86+109-191+159) = 171 ^ 163 = 8. Arrays.copyOf
            // truncates a longer digest and zero-pads a shorter one.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            value = new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Base64-decodes the input to UTF-8 text and XORs each character with the key character at the
     * same position, wrapping around the key. With a two-character key, the third input character
     * is XORed with the key's first character again. Unlike the DES decoders it has no catch, so
     * malformed Base64 throws IllegalArgumentException to the caller.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder;
        builder = new StringBuilder();
        char[] keyChars;
        int keyLength = (keyChars = key.toCharArray()).length;
        // keyIndex advances in step with index, so keyIndex % keyLength simply cycles through the
        // key from its first character.
        int keyIndex = constants[0];
        char[] chars;
        int length = (chars = obj.toCharArray()).length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // XOR is its own inverse, so the same routine also encodes. For example, 'a' (0x61)
            // XOR 'B' (0x42) gives '#' (0x23), and '#' XOR 'B' gives 'a' back.
            builder.append((char) (c ^ keyChars[keyIndex % keyLength]));
            keyIndex++;
            index++;
        }
        return String.valueOf(builder);
    }

    // Resolves a call site from its descriptor entry: owner, name, and either a method descriptor or a field type index
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType siteType)
            throws IllegalAccessException, NoSuchMethodException {
        // Builds the handle from the descriptor chosen by parsing the call-site name as an index
        // into bootstrapArgs. Any failure, such as a bad index, a null descriptor or a missing
        // member, is printed and becomes a null call site, which Linkage.link then rejects as a
        // BootstrapMethodError.
        CallSite callSite;
        try {
            // parts[0] names the owner class, parts[1] the member, and parts[2] holds a method
            // descriptor or a classes index; parts[3] is read only for its length. split treats
            // the delimiter as a regular expression.
            String[] parts = bootstrapArgs[Integer.parseInt(siteName)].split(strings[constants[0]]);
            Class owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the fourth part: 0 or 1 selects a static method, 2 a
            // virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // anything longer a static setter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // Descriptor types are resolved with this class's loader, so every parameter and
                // return type named must be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[constants[2]], WrapperPlayClientPositionLook.class.getClassLoader());
                if (kind == constants[2]) {
                    // A virtual handle takes the receiver as its first parameter. This matches
                    // helpers such as getHandle4, which pass the wrapper as their first argument.
                    methodHandle = lookup.findVirtual(owner, name, methodType);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodType);
                }
            } else {
                // Field types come from classes rather than from a descriptor string, so a field
                // descriptor's third part must be an index into that two-entry array.
                Class fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, which is what lets each Linkage cell
            // keep the call site without checking it again.
            callSite = new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            callSite = null;
        }
        return callSite;
    }

    /**
     * Writes the boxed double at index constants[2], which is 2 as the length of a two-space
     * string; getZ reads the same index.
     */
    public void setZ(double value) {
        WrapperPlayClientPositionLook.writeModifier10(WrapperPlayClientPositionLook.getStructureModifier11(WrapperPlayClientPositionLook.getHandle12(this)), constants[2], WrapperPlayClientPositionLook.boxDouble13(value));
    }

    /**
     * Fills 18 integers that together take each value from 0 to 17 exactly once. The one-, two-
     * and three-space string lengths give 1, 2 and 3 directly, and the rest come from XOR and
     * arithmetic on literals.
     */
    private static void initConstants() {
        constants = new int[18];
        constants[0] = ((0x35 ^ 0x3F) & (0x12 ^ 0x18 ^ 0xFFFFFFFF));
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (0x5A ^ 0x5E);
        constants[5] = (0x3E ^ 0x3B);
        // Evaluates to 16, the size of bootstrapArgs: 0xE4 ^ 0xBA is 0x5E, 0x10 ^ 0x5E is 0x4E,
        // and 0x5E ^ 0x4E is 0x10.
        constants[6] = (0xE4 ^ 0xBA ^ (0x10 ^ 0x5E));
        constants[7] = (8 ^ 0xF);
        constants[8] = (0x11 ^ 0x1D);
        constants[9] = 29 + 148 - 116 + 110 ^ 86 + 109 - 191 + 159;
        constants[10] = (0x6B ^ 0x64);
        // Addition again binds first: (154+16-55+58) ^ (112+58-38+39) = 173 ^ 171 = 6.
        constants[11] = 154 + 16 - 55 + 58 ^ 112 + 58 - 38 + 39;
        constants[12] = (0x34 ^ 0x26 ^ (0xA6 ^ 0xBF));
        constants[13] = (0x94 ^ 0x99);
        constants[14] = (0x75 ^ 0x6F ^ (0x4A ^ 0x59));
        constants[15] = 122 + 122 - 119 + 61 ^ 18 + 107 - 78 + 129;
        constants[16] = (0xF4 ^ 0xC3 ^ (0x9B ^ 0xA2));
        // 0x9B ^ 0x8A is 0x11, which is 17, the size of strings.
        constants[17] = (0x9B ^ 0x8A);
    }

    public double getY() {
        // Reads index 1 as a raw Object, casts it to Double, and unboxes it through its own linked
        // call site; all four helpers here use cells distinct from setY's.
        return WrapperPlayClientPositionLook.unboxDouble14((Double) WrapperPlayClientPositionLook.readModifier15(WrapperPlayClientPositionLook.getStructureModifier16(WrapperPlayClientPositionLook.getHandle17(this)), constants[1]));
    }

    /**
     * Works like decryptDes but uses the whole digest as key material instead of cutting it to 8
     * bytes. On any exception it prints the stack trace and returns null.
     */
    private static String decryptDesSimple(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], keySpec);
            String str = new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return str;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    public float getPitch() {
        // Reads float index 1, the slot setPitch writes, with the Float cast applied before
        // unboxing.
        return WrapperPlayClientPositionLook.unboxFloat18((Float) WrapperPlayClientPositionLook.readModifier19(WrapperPlayClientPositionLook.getStructureModifier20(WrapperPlayClientPositionLook.getHandle21(this)), constants[1]));
    }

    public double getZ() {
        // Reads double index 2, matching setZ; the cast to Double happens before the unboxing call
        // site runs.
        return WrapperPlayClientPositionLook.unboxDouble22((Double) WrapperPlayClientPositionLook.readModifier23(WrapperPlayClientPositionLook.getStructureModifier24(WrapperPlayClientPositionLook.getHandle25(this)), constants[2]));
    }

    public float getYaw() {
        // Reads float index 0, the slot setYaw writes.
        return WrapperPlayClientPositionLook.unboxFloat26((Float) WrapperPlayClientPositionLook.readModifier27(WrapperPlayClientPositionLook.getStructureModifier28(WrapperPlayClientPositionLook.getHandle29(this)), constants[0]));
    }

    public void setYaw(float value) {
        // Writes the boxed yaw at float index 0 through cells 31 to 34.
        WrapperPlayClientPositionLook.writeModifier30(WrapperPlayClientPositionLook.getStructureModifier31(WrapperPlayClientPositionLook.getHandle32(this)), constants[0], WrapperPlayClientPositionLook.boxFloat33(value));
    }

    public void setY(double value) {
        // Writes the boxed y value at index 1 through cells 35 to 38.
        WrapperPlayClientPositionLook.writeModifier34(WrapperPlayClientPositionLook.getStructureModifier35(WrapperPlayClientPositionLook.getHandle36(this)), constants[1], WrapperPlayClientPositionLook.boxDouble37(value));
    }

    /**
     * Fills each of the 17 slots exactly once, in a shuffled order given by constants; slot 0
     * receives the descriptor delimiter. A slot whose decoding fails stays null, and that only
     * surfaces when bootstrap later splits or uses it.
     */
    private static void initStrings() {
        strings = new String[constants[17]];
        strings[constants[0]] = decryptDes("", "");
        strings[constants[1]] = decryptDesSimple("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptDesSimple("", "");
        strings[constants[4]] = decryptDesSimple("", "");
        strings[constants[5]] = decryptXor("", "");
        strings[constants[11]] = decryptDesSimple("", "");
        strings[constants[7]] = decryptXor("", "");
        strings[constants[9]] = decryptDesSimple("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[15]] = decryptDesSimple("", "");
        strings[constants[12]] = decryptXor("", "");
        strings[constants[8]] = decryptDesSimple("", "");
        strings[constants[13]] = decryptXor("", "");
        strings[constants[16]] = decryptDesSimple("", "");
        strings[constants[10]] = decryptDesSimple("", "");
        strings[constants[6]] = decryptXor("", "");
    }

    public void setOnGround(boolean value) {
        // Boxes the flag and writes it at boolean index 0 through cells 39 to 42.
        WrapperPlayClientPositionLook.writeModifier38(WrapperPlayClientPositionLook.getStructureModifier39(WrapperPlayClientPositionLook.getHandle40(this)), constants[0], WrapperPlayClientPositionLook.boxBoolean41(value));
    }

    public boolean getOnGround() {
        // Reads boolean index 0 and casts it to Boolean before unboxing, mirroring setOnGround.
        return WrapperPlayClientPositionLook.unboxBoolean42((Boolean) WrapperPlayClientPositionLook.readModifier43(WrapperPlayClientPositionLook.getStructureModifier44(WrapperPlayClientPositionLook.getHandle45(this)), constants[0]));
    }

    public double getX() {
        // Reads double index 0, matching setX, through cells 47 to 50.
        return WrapperPlayClientPositionLook.unboxDouble46((Double) WrapperPlayClientPositionLook.readModifier47(WrapperPlayClientPositionLook.getStructureModifier48(WrapperPlayClientPositionLook.getHandle49(this)), constants[0]));
    }

    /**
     * Copies strings 1 to 16 into bootstrapArgs slots 0 to 15 under a fixed permutation, so a
     * descriptor's index differs from its string slot. For example, bootstrapArgs[0] takes
     * strings[6], because constants[11] is 6.
     */
    private static void initClasses() {
        bootstrapArgs = new String[constants[6]];
        bootstrapArgs[constants[7]] = strings[constants[1]];
        bootstrapArgs[constants[8]] = strings[constants[2]];
        bootstrapArgs[constants[9]] = strings[constants[3]];
        bootstrapArgs[constants[5]] = strings[constants[4]];
        bootstrapArgs[constants[10]] = strings[constants[5]];
        bootstrapArgs[constants[0]] = strings[constants[11]];
        bootstrapArgs[constants[12]] = strings[constants[7]];
        bootstrapArgs[constants[13]] = strings[constants[9]];
        bootstrapArgs[constants[11]] = strings[constants[14]];
        bootstrapArgs[constants[3]] = strings[constants[15]];
        bootstrapArgs[constants[16]] = strings[constants[12]];
        bootstrapArgs[constants[14]] = strings[constants[8]];
        bootstrapArgs[constants[15]] = strings[constants[13]];
        bootstrapArgs[constants[2]] = strings[constants[16]];
        bootstrapArgs[constants[4]] = strings[constants[10]];
        bootstrapArgs[constants[1]] = strings[constants[6]];
        // classes holds two types, PacketType at 0 and PacketContainer at 1, so field descriptors
        // can name only those two indices.
        classes = new Class[constants[2]];
        classes[constants[0]] = PacketType.class;
        classes[constants[1]] = PacketContainer.class;
    }

    /**
     * Creates a fresh container of the packet type from cell 51 and wraps it with the type from
     * cell 52. It then passes the new container's structure modifier through the call site in cell
     * 53 and discards what that returns, so only the call's side effects matter.
     */
    public WrapperPlayClientPositionLook() {
        super(new PacketContainer(WrapperPlayClientPositionLook.getPacketType50()), WrapperPlayClientPositionLook.getPacketType51());
        WrapperPlayClientPositionLook.modifierIdentity52(WrapperPlayClientPositionLook.getStructureModifier53(WrapperPlayClientPositionLook.getHandle54(this)));
    }

    /**
     * Shows the pattern every helper follows. Read the cell; if it is empty, link through
     * bootstrap and store the call site, or store the LinkageError so every later call rethrows it
     * instead of linking again. Then invoke the cached target.
     */
    private static PacketType createPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Link failures arrive as LinkageError, including the BootstrapMethodError that
                // link wraps around other throwables, which is why only that type is caught and
                // cached.
                linked = Linkage.keep(0, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, no arguments
            // returning PacketType; link already checked that against packetTypeType, hence the
            // cast on the result.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, whether checked or not; the throw only
            // satisfies the compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, once and into cell 1, a static handle on this class with the signature from
     * bootstrapType; every other cell links through it. A failure is cached in cell 1 and then
     * also in each cell whose linking hits it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientPositionLook.class, "", WrapperPlayClientPositionLook.bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure converts reflective exceptions into matching LinkageErrors, so they can
                // be cached the same way as the errors caught below.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Builds the shape (Lookup, String, MethodType) returning CallSite, the same parameters
        // bootstrap declares.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType packetTypeType() {
        // Builds the no-argument shape returning PacketType that cells 0, 2, 51 and 52 request;
        // link compares it with each resulting target type.
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Follows the same pattern as createPacketType but uses its own cell 2, so it links and caches
     * independently, and a failure in one cell does not mark the other.
     */
    private static PacketType getPacketType1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.packetTypeType()), null);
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
     * Cell 3, used by setPitch. It calls the target with the modifier, the field index and the
     * boxed value; setPitch ignores the returned modifier.
     */
    private static StructureModifier writeModifier2(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierWriteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType modifierWriteType() {
        // Builds the write shape (StructureModifier, int, Object) returning StructureModifier,
        // shared by the six write helpers in cells 3, 7, 11, 31, 35 and 39.
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 4 maps setPitch's container to a structure modifier. Every accessor has its own copy of
     * this step, so the modifier lookup is linked once per accessor rather than once per class.
     */
    private static StructureModifier getStructureModifier3(PacketContainer container) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType containerModifierType() {
        // Builds the shape that takes a PacketContainer and returns a StructureModifier, shared by
        // every getStructureModifier helper.
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5 turns the wrapper into its PacketContainer for setPitch. The linked handle receives
     * the wrapper as its first argument, as handleType declares.
     */
    private static PacketContainer getHandle4(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleType() {
        // The wrapper class is the sole parameter, so the handle can be a virtual getter or method
        // on the wrapper itself.
        Class<?>[] parameters = {WrapperPlayClientPositionLook.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6 boxes a float so that it fits the Object parameter of the write call site.
     */
    private static Float boxFloat5(float value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.floatBoxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType floatBoxType() {
        // Builds the shape float to Float, used by cells 6 and 34.
        Class<?>[] parameters = {float.class};
        return MethodType.methodType(Float.class, parameters);
    }

    /**
     * Cell 7 writes for setX; like every write helper, it passes the index through unchanged.
     */
    private static StructureModifier writeModifier6(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierWriteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 obtains the modifier for setX, independent of cell 4 even though both use the same
     * shape.
     */
    private static StructureModifier getStructureModifier7(PacketContainer container) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9 yields setX's container; a failure here is cached only in this cell.
     */
    private static PacketContainer getHandle8(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 boxes the x value before the write in cell 7.
     */
    private static Double boxDouble9(double value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.doubleBoxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleBoxType() {
        // Builds the shape double to Double, used by cells 10, 14 and 38.
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(Double.class, parameters);
    }

    /**
     * Cell 11 performs setZ's write at index 2.
     */
    private static StructureModifier writeModifier10(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierWriteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 supplies setZ's modifier.
     */
    private static StructureModifier getStructureModifier11(PacketContainer container) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13 supplies setZ's container from the wrapper.
     */
    private static PacketContainer getHandle12(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 boxes the z value for cell 11.
     */
    private static Double boxDouble13(double value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.doubleBoxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15 unboxes getY's result; the (double) cast on invokeExact matches the primitive return
     * in doubleUnboxType.
     */
    private static double unboxDouble14(Double value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.doubleUnboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doubleUnboxType() {
        // Builds the shape Double to double, used by cells 15, 23 and 47.
        Class<?>[] parameters = {Double.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Cell 16 returns the raw Object at the given index for getY; the caller, not this helper,
     * casts it.
     */
    private static Object readModifier15(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierReadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType modifierReadType() {
        // Builds the read shape (StructureModifier, int) returning Object, shared by cells 16, 20,
        // 24, 28, 44 and 48.
        Class<?>[] parameters = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 17 supplies getY's modifier.
     */
    private static StructureModifier getStructureModifier16(PacketContainer container) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18 supplies getY's container.
     */
    private static PacketContainer getHandle17(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 unboxes getPitch's Float to a primitive float.
     */
    private static float unboxFloat18(Float value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.floatUnboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType floatUnboxType() {
        // Builds the shape Float to float, used by cells 19 and 27.
        Class<?>[] parameters = {Float.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 20 reads getPitch's raw value at float index 1.
     */
    private static Object readModifier19(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierReadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 supplies getPitch's modifier.
     */
    private static StructureModifier getStructureModifier20(PacketContainer container) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22 supplies getPitch's container.
     */
    private static PacketContainer getHandle21(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 unboxes getZ's Double.
     */
    private static double unboxDouble22(Double value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.doubleUnboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 reads getZ's raw value at index 2.
     */
    private static Object readModifier23(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierReadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 supplies getZ's modifier.
     */
    private static StructureModifier getStructureModifier24(PacketContainer container) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 supplies getZ's container.
     */
    private static PacketContainer getHandle25(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 unboxes getYaw's Float.
     */
    private static float unboxFloat26(Float value) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.floatUnboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 reads getYaw's raw value at index 0.
     */
    private static Object readModifier27(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierReadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 supplies getYaw's modifier.
     */
    private static StructureModifier getStructureModifier28(PacketContainer container) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30 supplies getYaw's container.
     */
    private static PacketContainer getHandle29(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31 writes setYaw's boxed value; the returned modifier is discarded by setYaw.
     */
    private static StructureModifier writeModifier30(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierWriteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32 supplies setYaw's modifier.
     */
    private static StructureModifier getStructureModifier31(PacketContainer container) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33 supplies setYaw's container.
     */
    private static PacketContainer getHandle32(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34 boxes setYaw's float.
     */
    private static Float boxFloat33(float value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.floatBoxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35 writes setY's boxed value at index 1.
     */
    private static StructureModifier writeModifier34(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierWriteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36 supplies setY's modifier.
     */
    private static StructureModifier getStructureModifier35(PacketContainer container) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37 supplies setY's container.
     */
    private static PacketContainer getHandle36(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 boxes setY's double.
     */
    private static Double boxDouble37(double value) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.doubleBoxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (Double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39 writes setOnGround's boxed flag at index 0.
     */
    private static StructureModifier writeModifier38(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierWriteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40 supplies setOnGround's modifier.
     */
    private static StructureModifier getStructureModifier39(PacketContainer container) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41 supplies setOnGround's container.
     */
    private static PacketContainer getHandle40(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42 boxes the flag so that it can pass through the Object write parameter.
     */
    private static Boolean boxBoolean41(boolean value) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.booleanBoxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanBoxType() {
        // Builds the shape boolean to Boolean, used only by cell 42.
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Cell 43 unboxes getOnGround's Boolean.
     */
    private static boolean unboxBoolean42(Boolean value) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.booleanUnboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType booleanUnboxType() {
        // Builds the shape Boolean to boolean, used only by cell 43.
        Class<?>[] parameters = {Boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cell 44 reads getOnGround's raw value at index 0.
     */
    private static Object readModifier43(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierReadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 supplies getOnGround's modifier.
     */
    private static StructureModifier getStructureModifier44(PacketContainer container) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46 supplies getOnGround's container.
     */
    private static PacketContainer getHandle45(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47 unboxes getX's Double.
     */
    private static double unboxDouble46(Double value) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.doubleUnboxType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48 reads getX's raw value at index 0.
     */
    private static Object readModifier47(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierReadType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49 supplies getX's modifier.
     */
    private static StructureModifier getStructureModifier48(PacketContainer container) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50 supplies getX's container.
     */
    private static PacketContainer getHandle49(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51 gives the type used to build the no-argument constructor's new container.
     */
    private static PacketType getPacketType50() {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52 gives the type passed to the superclass by the no-argument constructor, linked apart
     * from cell 51.
     */
    private static PacketType getPacketType51() {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53 passes a modifier through its call site and returns a modifier; the no-argument
     * constructor ignores that result.
     */
    private static StructureModifier modifierIdentity52(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.modifierIdentityType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType modifierIdentityType() {
        // Builds the shape StructureModifier to StructureModifier, used only by cell 53.
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 54 supplies the no-argument constructor's modifier.
     */
    private static StructureModifier getStructureModifier53(PacketContainer container) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.containerModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55, the last of the 56 cells, supplies the no-argument constructor's container from the
     * freshly built wrapper.
     */
    private static PacketContainer getHandle54(WrapperPlayClientPositionLook packet) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(WrapperPlayClientPositionLook.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayClientPositionLook.handleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage failure) once per cell
    private static final class Linkage {
        /**
         * Holds 56 slots, indices 0 to 55, one per helper. A slot is null until its first link
         * attempt finishes, then never changes.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(56);
        /**
         * The linked CallSite or MethodHandle; null when error is set.
         */
        final Object value;
        /**
         * The cached linkage failure, rethrown by get; null on success.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs a result only into an empty slot. When threads race, the first
         * stored result wins and every caller returns it; a losing thread's own result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a failed cell fails the same way each time
         * without linking again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts the result only if it is
         * a CallSite whose target type equals the requested type, arguments[2]. Errors pass
         * through unchanged; anything else becomes a BootstrapMethodError, which callers cache
         * because it is a LinkageError. A null from bootstrap fails the instanceof test this way.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A type mismatch is reported once as a linking failure and cached, rather than as
                // a WrongMethodTypeException thrown on every invocation.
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
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Converts a reflective lookup exception into a LinkageError. A LinkageError cause is
         * returned as it is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, each carrying
         * the message.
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
            // The cause is the original exception's own cause when there is one, otherwise the
            // exception itself, so the stack trace keeps the root failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws the given throwable unchanged while declaring only T, which the compiler infers
         * as unchecked at each call. This lets helpers rethrow checked throwables from invokeExact
         * without declaring them; the RuntimeException return type is never produced.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
