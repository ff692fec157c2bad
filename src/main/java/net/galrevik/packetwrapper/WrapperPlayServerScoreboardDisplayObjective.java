/*
 * Wraps a ProtocolLib PacketContainer and exposes a score name and an integer position. Each is
 * read or written at index ints[0], which is 0, on a StructureModifier that a linked helper
 * derives from the wrapper's container. Every outside call goes through a private static helper.
 * On first use the helper asks bootstrap to resolve a method or field from the linkNames table,
 * then caches the resulting call site, or the LinkageError, in one of 22 Linkage cells. The static
 * initializer must fill ints, then strings, then linkNames and linkTypes before TYPE is computed,
 * because bootstrap reads all of them.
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

public class WrapperPlayServerScoreboardDisplayObjective extends AbstractPacket {
    /**
     * Index table used in place of literal constants. initInts sets it to the values 0, 1, 3, 2,
     * 4, 5, 11, 10, 7, 9, 6, 8, 12, in that order.
     */
    private static int[] ints;
    /**
     * Packet type for this wrapper. It is produced by the first linked call during class
     * initialization, so a failure there makes loading the class fail.
     */
    public static final PacketType TYPE;
    /**
     * Decoded text entries. Entry 0 is the separator that bootstrap splits link entries on, and
     * the others become the linkNames entries.
     */
    private static String[] strings;
    /**
     * Field types for field links, chosen by the numeric fourth part of a link entry: 0 is
     * PacketType and 1 is PacketContainer.
     */
    private static Class[] linkTypes;
    /**
     * One entry per link, indexed by the number bootstrap parses from the call-site name. Each
     * entry is split into owner class, member name, kind marker and descriptor or type index.
     */
    private static String[] linkNames;

    static {
        // Must run first: every later step indexes arrays through ints.
        initInts();
        initStrings();
        // Needs strings to be filled already, because it copies entries out of it.
        initLinkNames();
        // Runs last because createType resolves through bootstrap, which reads linkNames,
        // linkTypes and strings.
        TYPE = createType();
    }

    private static void initStrings() {
        // ints[12] is 12. The twelve assignments below use ints[0] through ints[11], which cover
        // indices 0 to 11 exactly once each, so no slot is left null unless a decode returns null.
        strings = new String[ints[12]];
        strings[ints[0]] = xorDecode("", "");
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = xorDecode("", "");
        strings[ints[5]] = decryptCipher("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[7]] = xorDecode("", "");
        strings[ints[6]] = decryptDes("", "");
    }

    /**
     * Reads index 0 from the container's modifier and unboxes the result. A null stored value
     * would fail in the unboxing step.
     */
    public int getPosition() {
        return unboxInt((Integer) readField(getModifier(getHandle(this)), ints[0]));
    }

    /**
     * Writes the name at index 0. The returned modifier is discarded.
     */
    public void setScoreName(String value) {
        writeField(getModifier2(getHandle2(this)), ints[0], value);
    }

    /**
     * Decodes the Base64 text and decrypts it with DES. The key is a digest of the key string cut
     * to ints[11], which is 8 bytes, the DES key length. Any exception is printed and null is
     * returned, so a failed entry surfaces later as a null string.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value that Cipher.init takes as decrypt mode.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        // Thirteen slots, indices 0 to 12, matching the highest index used, ints[12].
        ints = new int[13];
        int[] values = ints;
        // 0x45^0x4C is 9 and 0x1A^0x13 is 9, so this is 9 & ~9, which gives 0.
        values[0] = (0x45 ^ 0x4C) & ~(0x1A ^ 0x13);
        values[1] = 1;
        values[2] = 3;
        values[3] = 2;
        values[4] = 4;
        values[5] = 5;
        values[6] = 11;
        values[7] = 10;
        // Addition binds tighter than XOR. The left side is 145+43-119+82 = 151 and the right side
        // is 16+15+8+105 = 144, so 151 ^ 144 = 7.
        values[8] = 145 + 43 - 119 + 82 ^ 16 + 15 - -8 + 105;
        values[9] = 9;
        values[10] = 6;
        values[11] = 8;
        values[12] = 12;
    }

    /**
     * Reads index 0 through a separate linked read and casts it to String. A stored value of
     * another type fails the cast.
     */
    public String getScoreName() {
        return (String)readField2(getModifier3(getHandle3(this)), ints[0]);
    }

    public void setPosition(int value) {
        // Boxes the int through a linked call before writing it at index 0.
        writeField2(getModifier4(getHandle4(this)), ints[0], boxInt(value));
    }

    // Resolves an invokedynamic call site from the encoded link table
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        Class fieldType;
        MethodHandle handle;
        try {
            // The call-site name must be a decimal index into linkNames. A non-numeric name
            // throws, and the catch below turns that into a null return.
            String entry = linkNames[Integer.parseInt(methodName)];
            // Entry layout after splitting: parts[0] is the owner class, parts[1] the member name,
            // parts[3] the kind marker, and parts[2] either a method descriptor or a linkTypes
            // index.
            String[] parts = entry.split(strings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            // The kind is the length of the marker string, not its content. For example, a marker
            // of two characters gives kind 2.
            int kind = parts[ints[2]].length();
            // ints[3] is 2. Kinds 0 to 2 are methods, and higher kinds are fields.
            if (kind <= ints[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], WrapperPlayServerScoreboardDisplayObjective.class.getClassLoader());
                // Kind 2 is an instance method, so the receiver becomes the handle's first
                // parameter. Kinds 0 and 1 fall through to a static lookup.
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                    return new ConstantCallSite(handle);
                }
                MethodHandle methodHandle = lookup.findStatic(owner, memberName, descriptor);
                return new ConstantCallSite(methodHandle);
            }
            // For fields, parts[2] is a number that selects the field type from linkTypes, either
            // 0 or 1.
            fieldType = linkTypes[Integer.parseInt(parts[ints[3]])];
            // ints[2] is 3, which is an instance field getter.
            if (kind == ints[2]) {
                handle = lookup.findGetter(owner, memberName, fieldType);
                return new ConstantCallSite(handle);
            }
            // ints[4] is 4, which is a static field getter.
            if (kind == ints[4]) {
                handle = lookup.findStaticGetter(owner, memberName, fieldType);
                return new ConstantCallSite(handle);
            }
            // ints[5] is 5, which is an instance field setter. Any other kind above 2, for example
            // 6, becomes a static setter.
            if (kind == ints[5]) {
                handle = lookup.findSetter(owner, memberName, fieldType);
                return new ConstantCallSite(handle);
            }
            handle = lookup.findStaticSetter(owner, memberName, fieldType);
            return new ConstantCallSite(handle);
        }
        catch (Exception exception) {
            // Failures are printed and a null call site is returned. Linkage.site then rejects
            // that null with ClassCastException.
            exception.printStackTrace();
        }
        return null;
    }

    private static void initLinkNames() {
        // ints[6] is 11. The eleven assignments below fill indices 0 to 10 once each, through the
        // permuted ints values.
        linkNames = new String[ints[6]];
        linkNames[ints[1]] = strings[ints[1]];
        linkNames[ints[0]] = strings[ints[3]];
        linkNames[ints[7]] = strings[ints[2]];
        linkNames[ints[8]] = strings[ints[4]];
        linkNames[ints[9]] = strings[ints[5]];
        linkNames[ints[3]] = strings[ints[10]];
        linkNames[ints[10]] = strings[ints[8]];
        linkNames[ints[11]] = strings[ints[11]];
        linkNames[ints[5]] = strings[ints[9]];
        linkNames[ints[2]] = strings[ints[7]];
        linkNames[ints[4]] = strings[ints[6]];
        // ints[3] is 2, giving two slots.
        linkTypes = new Class[ints[3]];
        linkTypes[ints[1]] = PacketContainer.class;
        linkTypes[ints[0]] = PacketType.class;
    }

    public WrapperPlayServerScoreboardDisplayObjective() {
        // The fresh container's type and the type passed to the superclass come from two separate
        // links, cells 16 and 17.
        super(new PacketContainer(newContainerType()), superType());
        // Runs the linked defaults step on the new container's modifier once the superclass holds
        // the handle.
        applyDefaults(getModifier5(getHandle5(this)));
    }

    /**
     * Base64-decodes the text, then XORs each character with the key characters in turn, wrapping
     * with modulo. For example, a 3-character key is applied at key positions 0, 1, 2, 0, 1 across
     * 5 characters.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at ints[0], which is 0, so the first character pairs with the first key
        // character.
        int keyIndex = ints[0];
        for (char current : encoded.toCharArray()) {
            builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }
        return String.valueOf(builder);
    }

    public WrapperPlayServerScoreboardDisplayObjective(PacketContainer handle) {
        // Wraps an existing container without applying defaults. The type check argument comes
        // from link cell 21.
        super(handle, wrapperType());
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Unlike decryptDes, the full digest is used as the key, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Decrypt mode, as in decryptDes.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // As in decryptDes, a failure yields null rather than an exception.
            exception.printStackTrace();
            return null;
        }
    }

    private static PacketType createType() {
        // Cell 0 caches the call site that produces TYPE. A cached LinkageError is rethrown by
        // get() on every later call.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the cast types here to match the target exactly. Linkage.site has
            // already checked that the target's type equals noArgsType().
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged and never returns. The throw keyword
            // only satisfies the compiler's flow check.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle for this class's own static bootstrap method, which all the
        // other cells share.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(WrapperPlayServerScoreboardDisplayObjective.class, "", lookupType());
                linkage = Linkage.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException exception) {
                // Reflective lookup failures are converted into the matching LinkageError, so they
                // can be cached like the other errors.
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType lookupType() {
        // Matches bootstrap's signature: lookup, call-site name and requested type, returning a
        // CallSite.
        Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType noArgsType() {
        return MethodType.methodType(PacketType.class, new Class[]{});
    }

    private static int unboxInt(Integer boxed) {
        // Cells 2 to 21 follow the same pattern as cell 0. Each call site links once, and the
        // first result stored wins, even if several threads race.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            // The Integer argument passes straight to the target. A null argument reaches it
            // unchanged.
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(boxed);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType unboxIntType() {
        return MethodType.methodType(Integer.TYPE, new Class[]{Integer.class});
    }

    private static Object readField(StructureModifier modifier, int index) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            // The index is passed as a primitive int to match readType() exactly.
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType readType() {
        return MethodType.methodType(Object.class, new Class[]{StructureModifier.class, Integer.TYPE});
    }

    /**
     * Each getModifierN and getHandleN method uses its own cell, even where signatures match. This
     * lets each one resolve to a different link.
     */
    private static StructureModifier getModifier(PacketContainer container) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType modifierType() {
        return MethodType.methodType(StructureModifier.class, new Class[]{PacketContainer.class});
    }

    private static PacketContainer getHandle(WrapperPlayServerScoreboardDisplayObjective wrapper) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType handleType() {
        return MethodType.methodType(PacketContainer.class, new Class[]{WrapperPlayServerScoreboardDisplayObjective.class});
    }

    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            // The value is passed as an Object, matching writeType(), so any type reaches the
            // linked target.
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType writeType() {
        return MethodType.methodType(StructureModifier.class, new Class[]{StructureModifier.class, Integer.TYPE, Object.class});
    }

    private static StructureModifier getModifier2(PacketContainer container) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer getHandle2(WrapperPlayServerScoreboardDisplayObjective wrapper) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Object readField2(StructureModifier modifier, int index) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier getModifier3(PacketContainer container) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer getHandle3(WrapperPlayServerScoreboardDisplayObjective wrapper) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier writeField2(StructureModifier modifier, int index, Object value) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier getModifier4(PacketContainer container) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer getHandle4(WrapperPlayServerScoreboardDisplayObjective wrapper) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer boxInt(int value) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType boxIntType() {
        return MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
    }

    private static PacketType newContainerType() {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketType superType() {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static StructureModifier applyDefaults(StructureModifier structureModifier) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyDefaultsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType applyDefaultsType() {
        return MethodType.methodType(StructureModifier.class, new Class[]{StructureModifier.class});
    }

    private static StructureModifier getModifier5(PacketContainer container) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(container);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketContainer getHandle5(WrapperPlayServerScoreboardDisplayObjective wrapper) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static PacketType wrapperType() {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsType()), null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static final class Linkage {
        /**
         * One slot per call-site helper, cells 0 to 21. A slot stays null until its first link
         * attempt.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
        /**
         * Either the linked call site or method handle, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only stores into an empty cell. Re-reading the cell returns whichever
            // Linkage won, so all threads see the same result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A failed link is cached, so each later call throws the same error instead of
                // retrying.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then requires a CallSite result. It
         * also requires the target's type to equal the requested type in arguments[2], which is
         * what invokeExact in the callers depends on.
         */
        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including the checks above, pass through unchanged. Checked and runtime
                // exceptions are wrapped in BootstrapMethodError.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Accepts only a bootstrap whose first parameter is a Lookup and that takes at
                // least two parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passes the bootstrap result through an identity handle of the type in
                // arguments[2]. That converts it to that type, or fails if the conversion is
                // impossible.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // If the reflective failure already wraps a LinkageError, that error is returned as it
            // is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            // The default is IncompatibleClassChangeError. The checks below replace it for access,
            // missing-method and missing-field failures, and the last match wins.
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
            // The cause is the wrapped cause if there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked generic cast lets any throwable, including a checked one, propagate
            // without being declared or wrapped.
            throw (T)thrown;
        }
    }

}
