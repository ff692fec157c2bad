/*
 * Wraps a packet container that carries a float value and an int reason, with getters, setters and
 * two constructors. Their packet operations run through method handles that are linked on first
 * use. The static initializer runs in a fixed order: the integer table, then the decoded strings,
 * then the descriptor and class tables, and only then the TYPE constant, because each step indexes
 * arrays the step before it filled. Each private static stub owns one slot of Linkage.cells, has
 * bootstrap build a call site from a descriptor string, caches that site or the linkage error, and
 * invokes the target exactly. Each accessor chains stubs: it fetches the packet handle, takes a
 * structure modifier from it, then reads or writes index 0.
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

public class WrapperPlayServerGameStateChange extends AbstractPacket {
    /**
     * Field types that field-access descriptors refer to by index: slot 0 is PacketType and slot 1
     * is PacketContainer, both set in initBootstrapData.
     */
    private static Class[] bootstrapClasses;

    /**
     * Small integer table that supplies every array index and mode number in this class, so it
     * must be filled before any other static code runs.
     */
    private static int[] intConstants;

    /**
     * Slot 0 holds the separator that bootstrap splits descriptors on; initBootstrapData copies
     * the other slots into bootstrapStrings.
     */
    private static String[] encryptedStrings;

    /**
     * Resolved once during class initialization through cell 0, after all the tables are ready.
     */
    public static final PacketType TYPE;

    /**
     * Descriptor table indexed by the numeric name given to bootstrap. Each entry splits into
     * parts[0] owner class name, parts[1] member name, parts[2] method descriptor or class index,
     * and parts[3], whose length picks the handle kind.
     */
    private static String[] bootstrapStrings;

    static {
        // Every later initializer indexes intConstants, so calling this any later would fail with
        // a NullPointerException.
        initIntConstants();
        // Must run before initBootstrapData, which copies from encryptedStrings.
        initStrings();
        initBootstrapData();
        // Runs last because linking cell 0 calls bootstrap, which reads bootstrapStrings,
        // bootstrapClasses and the separator string.
        TYPE = createTypeConstant();
    }

    /**
     * Wraps an existing container. The packet type passed to the superclass comes from cell 2,
     * linked on the first call and reused after that.
     */
    public WrapperPlayServerGameStateChange(PacketContainer packet) {
        super(packet, getPacketType());
    }

    private static void initStrings() {
        // intConstants[14] is 0xEC ^ 0xE2 = 14, matching the assignments below, whose index
        // expressions cover 0 to 13 with no repeats. Each slot uses one of three decoders, and a
        // decoder that returns null leaves null in that slot.
        WrapperPlayServerGameStateChange.encryptedStrings = new String[WrapperPlayServerGameStateChange.intConstants[14]];
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[0]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[1]] = decryptDes("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[3]] = decryptDes("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[2]] = decryptXor("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[4]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[5]] = decryptXor("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[7]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[11]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[9]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[10]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[12]] = decryptDes("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[13]] = decryptXor("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[8]] = decryptDesRaw("", "");
        WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[6]] = decryptDes("", "");
    }

    /**
     * Arguments are evaluated inner to outer, so on first use the cells link in this order: 5
     * (packet handle), 4 (modifier), 6 (box the float), then 3 (write at index 0).
     */
    public void setValue(float value) {
        this.writeValueField(this.getValueModifier(this.getHandle(this)), WrapperPlayServerGameStateChange.intConstants[0], this.boxValue(value));
    }

    /**
     * Fills the descriptor table by permuting slots 1 to 13 of encryptedStrings, then fills the
     * two-entry class table. Slot 0 stays out because bootstrap uses it as the separator.
     */
    private static void initBootstrapData() {
        // intConstants[6] is 0xB7 ^ 0xBA = 13. The target indices below cover 0 to 12, and each is
        // written once.
        WrapperPlayServerGameStateChange.bootstrapStrings = new String[WrapperPlayServerGameStateChange.intConstants[6]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[4]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[1]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[7]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[3]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[1]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[2]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[3]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[4]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[8]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[5]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[9]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[7]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[10]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[11]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[11]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[9]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[5]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[10]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[12]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[12]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[13]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[13]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[2]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[8]];
        WrapperPlayServerGameStateChange.bootstrapStrings[WrapperPlayServerGameStateChange.intConstants[0]] = WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[6]];
        // intConstants[3] is 2, the length of a two-space string, so only indices 0 and 1 exist. A
        // descriptor naming any other class index throws ArrayIndexOutOfBoundsException inside
        // bootstrap, which then returns null.
        WrapperPlayServerGameStateChange.bootstrapClasses = new Class[WrapperPlayServerGameStateChange.intConstants[3]];
        WrapperPlayServerGameStateChange.bootstrapClasses[WrapperPlayServerGameStateChange.intConstants[0]] = PacketType.class;
        WrapperPlayServerGameStateChange.bootstrapClasses[WrapperPlayServerGameStateChange.intConstants[1]] = PacketContainer.class;
    }

    /**
     * Parses its name argument as an index into bootstrapStrings, splits that entry, and wraps a
     * handle to the named method or field in a constant call site. The caller's lookup sets the
     * access rights. The methodType argument is not read here; Linkage.link checks it afterwards.
     * Any failure prints a stack trace and returns null.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // Integer.parseInt throws on a non-numeric name, and the catch below handles it.
            final String[] parts = WrapperPlayServerGameStateChange.bootstrapStrings[Integer.parseInt(s)].split(WrapperPlayServerGameStateChange.encryptedStrings[WrapperPlayServerGameStateChange.intConstants[0]]);
            // Class.forName(String) resolves with this class's defining loader; a missing class
            // ends in the catch and a null return.
            final Class<?> owner = Class.forName(parts[WrapperPlayServerGameStateChange.intConstants[0]]);
            final String name = parts[WrapperPlayServerGameStateChange.intConstants[1]];
            MethodHandle handle = null;
            // The length of the third part selects the kind of handle: method call or field access
            final int kind = parts[WrapperPlayServerGameStateChange.intConstants[2]].length();
            // With intConstants[3] = 2: a kind of 2 selects findVirtual, 0 or 1 selects
            // findStatic, and 3 or more reads parts[2] as a class-table index instead of a
            // descriptor.
            if (kind <= WrapperPlayServerGameStateChange.intConstants[3]) {
                // Resolves the descriptor with this class's loader, so packet-library types named
                // in it can be found.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[WrapperPlayServerGameStateChange.intConstants[3]],
                        WrapperPlayServerGameStateChange.class.getClassLoader());
                if (kind == WrapperPlayServerGameStateChange.intConstants[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For fields, parts[2] is a decimal index into bootstrapClasses and gives the
                // field type.
                final Class fieldType = WrapperPlayServerGameStateChange.bootstrapClasses[Integer.parseInt(parts[WrapperPlayServerGameStateChange.intConstants[3]])];
                // intConstants[2] = 3, [4] = 4, and [5] = 0x5E ^ 0x4E ^ (0xB4 ^ 0xA1) = 0x10 ^
                // 0x15 = 5. So kind 3 is an instance getter, 4 a static getter, 5 an instance
                // setter, and anything above 5 a static setter.
                if (kind == WrapperPlayServerGameStateChange.intConstants[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == WrapperPlayServerGameStateChange.intConstants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == WrapperPlayServerGameStateChange.intConstants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so the site cached in Linkage.cells stays
            // valid for the life of the class.
            return new ConstantCallSite(handle);
        }
        catch (Exception ex) {
            // A null return makes Linkage.link throw ClassCastException, which it wraps in
            // BootstrapMethodError. The stub caches that error, so every later call fails the same
            // way without retrying.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Mirrors setValue on the read side through cells 10, 9, 8 and 7: handle, modifier, read at
     * index 0, unbox. The Float cast throws ClassCastException if the stored object is of another
     * type.
     */
    public float getValue() {
        return this.unboxValue((Float) this.readValueField(this
                .readValueModifier(this.getHandleForRead(this)), WrapperPlayServerGameStateChange.intConstants[0]));
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, and XORs each char with the key char at
     * the same position modulo the key length. Example: with a two-char key, input chars 0, 1 and
     * 2 use key chars 0, 1 and 0.
     */
    private static String decryptXor(final String s, final String key) {
        final String input = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // i tracks the key position and advances with j, so the two stay equal; the modulo wraps i
        // onto the key.
        int i = WrapperPlayServerGameStateChange.intConstants[0];
        final char[] charArray2 = input.toCharArray();
        int length = charArray2.length;
        int j = WrapperPlayServerGameStateChange.intConstants[0];
        while (j < length) {
            final char c = charArray2[j];
            sb.append((char)(c ^ charArray[i % charArray.length]));
            ++i;
            ++j;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds a fresh container and passes the modifier taken from it through applyDefaults,
     * discarding the result. The container's type comes from cell 11 and the superclass's from
     * cell 12, two separate sites. After super returns, cells 15, 14 and 13 link in that order.
     */
    public WrapperPlayServerGameStateChange() {
        super(new PacketContainer(getPacketTypeForNew()), getPacketTypeForDefault());
        this.applyDefaults(this.initModifier(this.getHandleForInit(this)));
    }

    /**
     * Same write path as setValue on its own cells, in order 18, 17, 19 and 16, with the int boxed
     * to Integer.
     */
    public void setReason(int value) {
        this.writeReasonField(this.getReasonModifier(this.getHandleForReason(this)), WrapperPlayServerGameStateChange.intConstants[0], this.boxReason(value));
    }

    /**
     * Each entry is a small constant built from string lengths or XOR expressions. The strings of
     * one, three and two spaces give [1] = 1, [2] = 3 and [3] = 2.
     */
    private static void initIntConstants() {
        WrapperPlayServerGameStateChange.intConstants = new int[15];
        // (0xC ^ 0x6C) is 0x60 and (0x68 ^ 0x8) is 0x60, so masking with its complement gives 0.
        // Every accessor reads and writes at this index.
        WrapperPlayServerGameStateChange.intConstants[0] = ((0xC ^ 0x6C) & ~(0x68 ^ 0x8));
        WrapperPlayServerGameStateChange.intConstants[1] = " ".length();
        WrapperPlayServerGameStateChange.intConstants[2] = "   ".length();
        WrapperPlayServerGameStateChange.intConstants[3] = "  ".length();
        WrapperPlayServerGameStateChange.intConstants[4] = (0x52 ^ 0x56);
        WrapperPlayServerGameStateChange.intConstants[5] = (0x5E ^ 0x4E ^ (0xB4 ^ 0xA1));
        WrapperPlayServerGameStateChange.intConstants[6] = (0xB7 ^ 0xBA);
        WrapperPlayServerGameStateChange.intConstants[7] = (0x95 ^ 0x93);
        WrapperPlayServerGameStateChange.intConstants[8] = (0xD7 ^ 0xDB);
        // 0xB ^ 0x3 = 8, the number of digest bytes decryptDes keeps, which is the 8-byte key
        // length DES requires.
        WrapperPlayServerGameStateChange.intConstants[9] = (0xB ^ 0x3);
        WrapperPlayServerGameStateChange.intConstants[10] = (0x3D ^ 0x34);
        WrapperPlayServerGameStateChange.intConstants[11] = (0x8 ^ 0xF);
        WrapperPlayServerGameStateChange.intConstants[12] = (0xF ^ 0x5);
        WrapperPlayServerGameStateChange.intConstants[13] = (0xD7 ^ 0xDC);
        WrapperPlayServerGameStateChange.intConstants[14] = (0xEC ^ 0xE2);
    }

    /**
     * Hashes the key string with the named digest, keeps the first 8 bytes as a DES key, and
     * decrypts the Base64-decoded input with the provider's default mode and padding for "DES". On
     * any failure it prints the trace and returns null, so a bad entry shows up later as a null in
     * encryptedStrings.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerGameStateChange.intConstants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // intConstants[3] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(WrapperPlayServerGameStateChange.intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Read path for the reason through cells 23, 22, 21 and 20. The stored object must be an
     * Integer or the cast throws.
     */
    public int getReason() {
        return this.unboxReason((Integer) this.readReasonField(this
                .readReasonModifier(this.getHandleForGetReason(this)), WrapperPlayServerGameStateChange.intConstants[0]));
    }

    /**
     * Same shape as decryptDes, but uses the whole digest as the key bytes and takes the key
     * algorithm and cipher transformation from the names in these calls. A failure prints a trace
     * and yields null.
     */
    private static String decryptDesRaw(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(WrapperPlayServerGameStateChange.intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Links cell 0 on first use and invokes its zero-argument target. The PacketType cast fixes
     * the call type at invokeExact as ()PacketType. Linkage.link has already checked that against
     * the target's type, so the exact invocation matches.
     */
    private static PacketType createTypeConstant() {
        // A non-null cell means an earlier call already linked or failed, and that stored outcome
        // is reused, error included.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes this class's lookup so bootstrap resolves members with this class's
                // access rights.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
            } catch (LinkageError error) {
                // The error is cached, so a failed link is never retried and every later call
                // rethrows the same error object.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not. The throw keyword
            // only satisfies the compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves a static method of this class with the bootstrap signature and caches the handle in
     * cell 1. Reflective lookup failures become a LinkageError through Linkage.failure and are
     * cached like any other outcome.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(WrapperPlayServerGameStateChange.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the cached error if resolution failed. Every stub calls this before linking its
        // own cell, so a failure here blocks all of them.
        return (MethodHandle) linked.get();
    }

    /**
     * findStatic needs the exact type, so this must match bootstrap's parameter list and CallSite
     * return.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type for the zero-argument cells that return PacketType (0, 2, 11 and 12); link compares
     * each site's target type against it.
     */
    private static MethodType typePacketType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Same pattern as createTypeConstant on its own cell 2, used by the wrapping constructor.
     */
    private static PacketType getPacketType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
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
     * Cell 3, with type (StructureModifier, int, Object)StructureModifier: the index stays a
     * primitive int and the value arrives already boxed.
     */
    private static StructureModifier writeValueField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWrite()), null);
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

    /**
     * Shared by both write stubs, cells 3 and 16.
     */
    private static MethodType typeWrite() {
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 4; takes the container from getHandle and returns the modifier that the value write
     * goes through.
     */
    private static StructureModifier getValueModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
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

    /**
     * Shared by cells 4, 9, 14, 17 and 22. Each still links its own site, so the same type can
     * point to different descriptors.
     */
    private static MethodType typeModifier() {
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5. The wrapper is passed explicitly because a virtual or field handle takes its
     * receiver as the first argument.
     */
    private static PacketContainer getHandle(WrapperPlayServerGameStateChange wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the five handle stubs, cells 5, 10, 15, 18 and 23.
     */
    private static MethodType typeHandle() {
        Class<?>[] parameters = {WrapperPlayServerGameStateChange.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6; the float stays primitive in the call type, so nothing is boxed before the target
     * runs.
     */
    private static Float boxValue(float value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxValue()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // The float argument and the Float cast must match typeBoxValue exactly, or
            // invokeExact throws WrongMethodTypeException.
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeBoxValue() {
        Class<?>[] parameters = {float.class};
        return MethodType.methodType(Float.class, parameters);
    }

    /**
     * Cell 7; the float cast makes the call's return type primitive, matching typeUnboxValue.
     */
    private static float unboxValue(Float value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxValue()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeUnboxValue() {
        Class<?>[] parameters = {Float.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 8; returns the target's result as Object, and getValue narrows it.
     */
    private static Object readValueField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the two read stubs, cells 8 and 21.
     */
    private static MethodType typeRead() {
        Class<?>[] parameters = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 9; same type as cell 4 but a separate site, used on the read path.
     */
    private static StructureModifier readValueModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, the handle fetch for the value read path.
     */
    private static PacketContainer getHandleForRead(WrapperPlayServerGameStateChange wrapper) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; supplies the type for the container built in the no-argument constructor.
     */
    private static PacketType getPacketTypeForNew() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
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
     * Cell 12; supplies the type the no-argument constructor passes to the superclass.
     */
    private static PacketType getPacketTypeForDefault() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; receives the modifier from cell 14 and returns a modifier.
     */
    private static StructureModifier applyDefaults(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDefaults()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeDefaults() {
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 14, the modifier fetch in the no-argument constructor.
     */
    private static StructureModifier initModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15; called only after super has returned in the no-argument constructor.
     */
    private static PacketContainer getHandleForInit(WrapperPlayServerGameStateChange wrapper) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, the reason-side counterpart of cell 3.
     */
    private static StructureModifier writeReasonField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWrite()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, the modifier fetch for the reason write.
     */
    private static StructureModifier getReasonModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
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
     * Cell 18, the handle fetch for the reason write.
     */
    private static PacketContainer getHandleForReason(WrapperPlayServerGameStateChange wrapper) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, typed (int)Integer.
     */
    private static Integer boxReason(int value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxReason()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeBoxReason() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 20; the int cast keeps the call type (Integer)int.
     */
    private static int unboxReason(Integer value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxReason()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType typeUnboxReason() {
        Class<?>[] parameters = {Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 21, the reason-side counterpart of cell 8.
     */
    private static Object readReasonField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeRead()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, the modifier fetch for the reason read.
     */
    private static StructureModifier readReasonModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23, the last of the 24 cells.
     */
    private static PacketContainer getHandleForGetReason(WrapperPlayServerGameStateChange wrapper) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeHandle()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linkage outcome per cell, either a value or a LinkageError, and a stored outcome
     * is never replaced.
     */
    private static final class Linkage {
        /**
         * Sized for cells 0 to 23, the numbers the stubs use; any higher number would throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(24);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into a null cell. If two threads link the same cell at once,
         * both get back whichever outcome landed first, and the other result is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals args[2], the requested type. Errors pass through. Anything else, including a
         * failure of either check, becomes a BootstrapMethodError, which the stubs catch as a
         * LinkageError.
         */
        static Object link(MethodHandle boot, Object... args) {
            try {
                Object site = boot.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * For a bootstrap that yields a value rather than a call site. It requires at least two
         * parameters with Lookup first, then passes the result through an identity handle for the
         * class in args[2], which throws if the value does not fit that class.
         */
        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2
                        || boot.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by that
         * exception, an IllegalAccessException becomes an IllegalAccessError, and other types fall
         * back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            // A cause that is already a LinkageError is returned as it is, with no new wrapper.
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Throws the given throwable under an erased type parameter, so checked exceptions escape
         * without being declared or wrapped. The RuntimeException return type lets callers write
         * throw pass(x) so the compiler sees the branch end, though the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable problem) throws T {
            throw (T) problem;
        }
    }
}
