/*
 * Wraps a ProtocolLib PacketContainer for a packet that holds one BlockPosition, which getLocation
 * and setLocation read and write. Class initialization runs in a fixed order: it fills an int
 * table, builds a string table with three decoding helpers, copies those strings into a resolved
 * table and a class table, and then obtains TYPE. Each call into ProtocolLib or the base class
 * goes through a private static accessor. On first use, the accessor has the bootstrap method,
 * which has the shape of bootstrapLink, turn one resolved string into a method handle, then caches
 * the result in a numbered Linkage cell. Later calls reuse that cell.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;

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
 * The constructors and the two location accessors are the public surface; all other members
 * support the call-site linking that these accessors depend on.
 */
public class WrapperPlayServerOpenSignEntity extends AbstractPacket {

    /**
     * Field types used by bootstrapLink for getter and setter lookups, indexed by a number parsed
     * from a resolved string; filled in initResolvedTable.
     */
    private static Class[] classTable = null;
    /**
     * Small integer constants used as array indexes, lengths and comparison values throughout the
     * class; it must be filled first, because every other initializer indexes into it.
     */
    private static int[] intTable = null;
    /**
     * Assigned only in the static block, after all tables exist, because loadType links a call
     * site that reads resolvedStrings.
     */
    public static final PacketType TYPE;
    /**
     * Decoded strings produced by the decrypt helpers; one slot also holds the separator that
     * bootstrapLink splits on.
     */
    private static String[] stringTable = null;
    /**
     * Link descriptors, indexed by the call-site name that bootstrapLink parses with
     * Integer.parseInt; each entry is a copy of a stringTable slot.
     */
    private static String[] resolvedStrings = null;

    static {
        // The order is required: the string helpers index intTable, initResolvedTable reads
        // stringTable, and loadType links through resolvedStrings.
        WrapperPlayServerOpenSignEntity.initIntTable();
        WrapperPlayServerOpenSignEntity.initStringTable();
        WrapperPlayServerOpenSignEntity.initResolvedTable();
        TYPE = WrapperPlayServerOpenSignEntity.loadType();
    }
    /**
     * Base64-decodes the input as UTF-8 and then XORs each character with the key character at the
     * running index modulo the key length, so the key repeats over longer input.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int keyIndex = WrapperPlayServerOpenSignEntity.intTable[0];
        final char[] charArray2 = encoded.toCharArray();
        for (int length = charArray2.length, i = WrapperPlayServerOpenSignEntity.intTable[0]; i < length; ++i) {
            final char c = charArray2[i];
            stringBuilder.append((char)(c ^ charArray[keyIndex % charArray.length]));
            ++keyIndex;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Takes the call-site name as an index into resolvedStrings and splits that entry into owner
     * class, member name, a kind marker and a fourth part. Only the length of the kind marker is
     * used: it selects a method lookup (virtual or static) or a field accessor (getter, static
     * getter, setter or static setter). For methods, the fourth part is a descriptor string; for
     * fields, it is an index into classTable. Any failure prints the stack trace and returns null,
     * which Linkage.site then rejects as not being a CallSite.
     */
    private static CallSite bootstrapLink(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            final String[] split = WrapperPlayServerOpenSignEntity.resolvedStrings[Integer.parseInt(siteName)].split(WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[0]]);
            final Class<?> owner = Class.forName(split[WrapperPlayServerOpenSignEntity.intTable[0]]);
            final String memberName = split[WrapperPlayServerOpenSignEntity.intTable[1]];
            final int length = split[WrapperPlayServerOpenSignEntity.intTable[2]].length();
            MethodHandle methodHandle;
            // Marker lengths up to this bound mean a method, and the fourth part is parsed as a
            // JVM method descriptor using this class's loader.
            if (length <= WrapperPlayServerOpenSignEntity.intTable[3]) {
                final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[WrapperPlayServerOpenSignEntity.intTable[3]], WrapperPlayServerOpenSignEntity.class.getClassLoader());
                if (length == WrapperPlayServerOpenSignEntity.intTable[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, methodDescriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, methodDescriptor);
                }
            }
            else {
                // For field kinds, the fourth part is a decimal index that selects the field's
                // type from classTable.
                final Class classLookup = WrapperPlayServerOpenSignEntity.classTable[Integer.parseInt(split[WrapperPlayServerOpenSignEntity.intTable[3]])];
                if (length == WrapperPlayServerOpenSignEntity.intTable[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, classLookup);
                }
                else if (length == WrapperPlayServerOpenSignEntity.intTable[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, classLookup);
                }
                else if (length == WrapperPlayServerOpenSignEntity.intTable[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, classLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, classLookup);
                }
            }
            // A ConstantCallSite fixes the target, so the cached Linkage cell never needs to be
            // relinked.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the key with MessageDigest, truncates the digest with Arrays.copyOf to a DES key
     * length, and decrypts the Base64-decoded input with a DES cipher. The cipher mode comes from
     * intTable. Any exception is printed, and null is stored in place of the string.
     */
    private static String decryptDesDigest(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerOpenSignEntity.intTable[6]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(WrapperPlayServerOpenSignEntity.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The table size and the slot positions all come from intTable. Each slot is assigned
     * independently, so the order of these assignments does not matter.
     */
    private static void initStringTable() {
        WrapperPlayServerOpenSignEntity.stringTable = new String[WrapperPlayServerOpenSignEntity.intTable[9]];
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[0]] = decryptDesDigest("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[1]] = decryptDesPlain("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[3]] = decryptXor("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[2]] = decryptDesPlain("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[4]] = decryptDesDigest("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[5]] = decryptDesPlain("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[7]] = decryptXor("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[8]] = decryptDesDigest("", "");
        WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[6]] = decryptXor("", "");
    }

    /**
     * Copies stringTable entries into resolvedStrings under a different index order; the index
     * each entry lands on is the call-site name that bootstrapLink will receive for it.
     */
    private static void initResolvedTable() {
        WrapperPlayServerOpenSignEntity.resolvedStrings = new String[WrapperPlayServerOpenSignEntity.intTable[6]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[1]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[1]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[5]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[3]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[4]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[2]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[0]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[4]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[3]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[5]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[2]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[7]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[7]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[8]];
        WrapperPlayServerOpenSignEntity.resolvedStrings[WrapperPlayServerOpenSignEntity.intTable[8]] = WrapperPlayServerOpenSignEntity.stringTable[WrapperPlayServerOpenSignEntity.intTable[6]];
        // Only two class slots are filled; these are the field types available to getter and
        // setter links.
        WrapperPlayServerOpenSignEntity.classTable = new Class[WrapperPlayServerOpenSignEntity.intTable[3]];
        WrapperPlayServerOpenSignEntity.classTable[WrapperPlayServerOpenSignEntity.intTable[1]] = PacketContainer.class;
        WrapperPlayServerOpenSignEntity.classTable[WrapperPlayServerOpenSignEntity.intTable[0]] = PacketType.class;
    }

    /**
     * Builds a fresh container of the linked container type and passes the linked writer type to
     * the base constructor. It then fetches the block-position modifier from the new handle and
     * passes it to requireModifier, discarding the result.
     */
    public WrapperPlayServerOpenSignEntity() {
        super(new PacketContainer(getContainerType()), getWriterType());
        requireModifier(getBlockPositionModifier(getHandle(this)));
    }

    /**
     * Like decryptDesDigest, but the whole digest is used as the key, and both the key algorithm
     * and the cipher transformation are string arguments instead of a fixed DES.
     */
    private static String decryptDesPlain(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(WrapperPlayServerOpenSignEntity.intTable[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps an existing container without copying it; the packet type passed to the base class
     * comes from a separate linked cell.
     */
    public WrapperPlayServerOpenSignEntity(final PacketContainer packetContainer) {
        super(packetContainer, getDefaultPacketType());
    }

    /**
     * Reads through the read-side handle and modifier at intTable[0]. setLocation writes the same
     * index, so both methods address the same field.
     */
    public BlockPosition getLocation() {
        return (BlockPosition) readValue(getBlockPositionModifierForRead(getHandleForRead(this)), WrapperPlayServerOpenSignEntity.intTable[0]);
    }

    public void setLocation(final BlockPosition blockPosition) {
        // The returned modifier from writeValue is ignored; the write takes effect on the
        // container that the handle returns.
        writeValue(getBlockPositionModifierForWrite(getHandleForWrite(this)), WrapperPlayServerOpenSignEntity.intTable[0], blockPosition);
    }

    /**
     * Each entry is computed from an expression and not written as a literal; the other code
     * depends only on indexing these entries, not on how they are written.
     */
    private static void initIntTable() {
        WrapperPlayServerOpenSignEntity.intTable = new int[10];
        WrapperPlayServerOpenSignEntity.intTable[0] = (0xB4 ^ 0xA4) & ~(0xA6 ^ 0xB6) & ~((0x38 ^ 0x46) & ~(0x81 ^ 0x95));
        WrapperPlayServerOpenSignEntity.intTable[1] = " ".length();
        WrapperPlayServerOpenSignEntity.intTable[2] = "   ".length();
        WrapperPlayServerOpenSignEntity.intTable[3] = "  ".length();
        WrapperPlayServerOpenSignEntity.intTable[4] = 0x92 ^ 0x86 ^ (0x25 ^ 0x35);
        WrapperPlayServerOpenSignEntity.intTable[5] = 67 + 134 - 165 + 117 ^ 25 + 110 - 61 + 82;
        WrapperPlayServerOpenSignEntity.intTable[6] = 0x97 ^ 0xad ^ (0x19 ^ 0x2b);
        WrapperPlayServerOpenSignEntity.intTable[7] = 0x22 ^ 0x24;
        WrapperPlayServerOpenSignEntity.intTable[8] = 0xc4 ^ 0xbe ^ (0xe9 ^ 0x94);
        WrapperPlayServerOpenSignEntity.intTable[9] = 0x18 ^ 0x11;
    }

    /**
     * This is cell 0 of the pattern every accessor follows. If the cell is empty, it links a call
     * site through Linkage.site and stores it with keep, or stores the LinkageError on failure. It
     * then calls get, which either returns the cached call site or throws the stored error again.
     * The call-site type is packetTypeSignature, and the invokeExact line must match it exactly.
     */
    private static PacketType loadType() {
        final Linkage linkage = Linkage.cells.get(0);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(0, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            // invokeExact needs the static call type to equal the target type; removing or
            // changing the PacketType cast would cause a WrongMethodTypeException.
            return (PacketType) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Looks up a static method of this class with the bootstrap shape (Lookup, String, MethodType)
     * returning CallSite. The result is cached in cell 1, which every other accessor reads when it
     * links.
     */
    private static MethodHandle bootstrapHandle() {
        final Linkage linkage = Linkage.cells.get(1);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerOpenSignEntity.class, "", bootstrapSignature()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Linkage.failure turns the checked reflective exception into a LinkageError, so
                // it can be stored and thrown again by get like any other link failure.
                value = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(1, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        return (MethodHandle) value.get();
    }

    /**
     * Matches the parameters that Linkage.site passes to the bootstrap handle: a lookup, a name
     * and the requested call-site type.
     */
    private static MethodType bootstrapSignature() {
        final Class<?>[] array = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, array);
    }

    /**
     * A type with no arguments returning PacketType, shared by the four accessors that return a
     * PacketType.
     */
    private static MethodType packetTypeSignature() {
        final Class<?>[] array = {};
        return MethodType.methodType(PacketType.class, array);
    }

    /**
     * Cell 2; supplies the packet type for the container that the no-argument constructor creates.
     */
    private static PacketType getContainerType() {
        final Linkage linkage = Linkage.cells.get(2);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(2, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (PacketType) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 3; supplies the second argument to the base constructor in the no-argument constructor.
     */
    private static PacketType getWriterType() {
        final Linkage linkage = Linkage.cells.get(3);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(3, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (PacketType) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 4; passes the modifier through a linked target with the
     * StructureModifier-to-StructureModifier type and returns that target's result.
     */
    private static StructureModifier requireModifier(final StructureModifier structureModifier) {
        final Linkage linkage = Linkage.cells.get(4);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(4, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (StructureModifier) ((CallSite) value.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Linkage.site compares this type to the target type of the returned call site, so it must
     * match the argument and cast used in requireModifier.
     */
    private static MethodType modifierSignature() {
        final Class<?>[] array = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, array);
    }

    /**
     * Cell 5; used only by the no-argument constructor. The read and write paths link their own
     * cells (9 and 12) with the same type.
     */
    private static StructureModifier getBlockPositionModifier(final PacketContainer packetContainer) {
        final Linkage linkage = Linkage.cells.get(5);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(5, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (StructureModifier) ((CallSite) value.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the three modifier accessors, which take a container and return a
     * StructureModifier.
     */
    private static MethodType containerModifierSignature() {
        final Class<?>[] array = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, array);
    }

    /**
     * Cell 6; takes the wrapper and returns its container. Cells 10 and 13 link separately with
     * the same type for reads and writes.
     */
    private static PacketContainer getHandle(final WrapperPlayServerOpenSignEntity wrapperPlayServerOpenSignEntity) {
        final Linkage linkage = Linkage.cells.get(6);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(6, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (PacketContainer) ((CallSite) value.get()).getTarget().invokeExact(wrapperPlayServerOpenSignEntity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The wrapper class is the only parameter, so the linked target receives the wrapper as its
     * receiver or first argument.
     */
    private static MethodType handleSignature() {
        final Class<?>[] array = {WrapperPlayServerOpenSignEntity.class};
        return MethodType.methodType(PacketContainer.class, array);
    }

    /**
     * Cell 7; supplies the packet type that the wrapping constructor passes to the base class.
     */
    private static PacketType getDefaultPacketType() {
        final Linkage linkage = Linkage.cells.get(7);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(7, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (PacketType) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8; the index stays a primitive int because readSignature declares Integer.TYPE, and
     * invokeExact does not box the argument.
     */
    private static Object readValue(final StructureModifier structureModifier, final int index) {
        final Linkage linkage = Linkage.cells.get(8);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(8, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (Object) ((CallSite) value.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns Object, so callers such as getLocation must cast the result themselves.
     */
    private static MethodType readSignature() {
        final Class<?>[] array = {StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, array);
    }

    /**
     * Cell 9; same type as cells 5 and 12, but its own cached call site.
     */
    private static StructureModifier getBlockPositionModifierForRead(final PacketContainer packetContainer) {
        final Linkage linkage = Linkage.cells.get(9);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(9, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (StructureModifier) ((CallSite) value.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10; the read-side handle lookup.
     */
    private static PacketContainer getHandleForRead(final WrapperPlayServerOpenSignEntity wrapperPlayServerOpenSignEntity) {
        final Linkage linkage = Linkage.cells.get(10);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(10, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (PacketContainer) ((CallSite) value.get()).getTarget().invokeExact(wrapperPlayServerOpenSignEntity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 11; the argument order (modifier, index, value) must match writeSignature exactly for
     * invokeExact.
     */
    private static StructureModifier writeValue(final StructureModifier structureModifier, final int index, final Object newValue) {
        final Linkage linkage = Linkage.cells.get(11);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(11, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (StructureModifier) ((CallSite) value.get()).getTarget().invokeExact(structureModifier, index, newValue);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The value parameter is Object, so any BlockPosition passes without a cast at the call.
     */
    private static MethodType writeSignature() {
        final Class<?>[] array = {StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, array);
    }

    /**
     * Cell 12; the write-side modifier lookup.
     */
    private static StructureModifier getBlockPositionModifierForWrite(final PacketContainer packetContainer) {
        final Linkage linkage = Linkage.cells.get(12);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(12, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (StructureModifier) ((CallSite) value.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 13; the write-side handle lookup, and the highest cell index, which fits the 14-slot
     * array.
     */
    private static PacketContainer getHandleForWrite(final WrapperPlayServerOpenSignEntity wrapperPlayServerOpenSignEntity) {
        final Linkage linkage = Linkage.cells.get(13);
        Linkage value;
        if (linkage == null) {
            try {
                value = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleSignature()), null);
            }
            catch (LinkageError linkageError) {
                value = Linkage.keep(13, null, linkageError);
            }
        }
        else {
            value = linkage;
        }
        try {
            return (PacketContainer) ((CallSite) value.get()).getTarget().invokeExact(wrapperPlayServerOpenSignEntity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * A cached result of one link attempt: either a value (a CallSite or MethodHandle) or the
     * LinkageError that stopped it. An error is cached just like a value, so a failed link is
     * never retried.
     */
    private static final class Linkage
    {
        /**
         * One slot per accessor, indexed by the literal cell numbers 0 to 13 used in the
         * accessors.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first Linkage stored in a slot. When two threads link the
         * same cell at once, both read the stored result back and use the same one, even if their
         * own attempt lost.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return cells.get(cell);
        }

        /**
         * Throwing the stored error here means every call after a failed link fails in the same
         * way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type). It checks that the result is a
         * CallSite whose target type equals the requested type in array[2]. Errors pass through
         * unchanged, and any other Throwable is wrapped. For example, if bootstrapLink returns
         * null, the ClassCastException becomes a BootstrapMethodError, which the accessor catches
         * as a LinkageError and caches.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns the cause unchanged if it is already a LinkageError. Otherwise it maps the
         * exception to the matching error type, falling back to IncompatibleClassChangeError. For
         * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
         * is that exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The original cause is kept if there is one, so the stack trace points at the
            // underlying reflective failure.
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Throws any Throwable unchecked; T is inferred as RuntimeException at the call sites. The
         * return type lets callers write throw Linkage.pass(t), so the compiler treats the catch
         * block as ending, but the method itself never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // The size must cover the largest cell index used by the accessors; a cell number past
            // the end would make get and compareAndSet throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray(14);
        }
    }
}
