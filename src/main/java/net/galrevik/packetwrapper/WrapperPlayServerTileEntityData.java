/*
 * Wraps a ProtocolLib PacketContainer for a tile-entity data packet and exposes get and set for an
 * int, a BlockPosition and an NbtBase value, each at field index 0 of a StructureModifier. None of
 * the accessors calls the library directly. Each step runs through a MethodHandle call site that
 * is linked on first use from a text spec read by bootstrap, then cached in a Linkage cell. The
 * static initializer must build the int table, then the string table, then the spec table, because
 * each stage indexes the one before it. Only then can TYPE be resolved through the same linking
 * path, and a link failure is kept and rethrown on every later call.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.nbt.NbtBase;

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

public class WrapperPlayServerTileEntityData
extends AbstractPacket {
    /**
     * Link specs, indexed by the call-site name; initSpecs fills all twelve slots from strings 1
     * to 12. Each spec splits into four parts: owner class, member name, a kind marker whose
     * length picks the lookup, and either a method descriptor or an index into classes.
     */
    private static String[] bootstrapSpecs;
    /**
     * Thirteen strings, each filled once by initStrings. Slot 0 is the separator that bootstrap
     * splits every spec on, and slots 1 to 12 are copied into bootstrapSpecs.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter specs, chosen by the number in a spec's last part: 0 gives
     * PacketType and 1 gives PacketContainer.
     */
    private static Class[] classes;
    /**
     * Small constants used in place of literals for array sizes, slot indexes, the cipher mode and
     * the kind-marker lengths. initInts must run before any other code reads them.
     */
    private static int[] ints;
    /**
     * Resolved once in the static initializer through call-site cell 0.
     */
    public static final PacketType TYPE;

    static {
     // The order is required: initStrings reads ints for its size and slots, initSpecs copies from
     // strings, and createType links through bootstrap, which reads bootstrapSpecs, strings and
     // classes.
     WrapperPlayServerTileEntityData.initInts();
     WrapperPlayServerTileEntityData.initStrings();
     WrapperPlayServerTileEntityData.initSpecs();
     TYPE = WrapperPlayServerTileEntityData.createType();
    }

    /**
     * Reads field 0 in four linked steps. This wrapper becomes a PacketContainer (cell 5), that
     * becomes a StructureModifier (cell 4), a read at index 0 returns an Object (cell 3), and the
     * Integer is turned into an int (cell 2).
     */
    public int getAction() {
        return WrapperPlayServerTileEntityData.unboxInt((Integer)WrapperPlayServerTileEntityData.readValue(WrapperPlayServerTileEntityData.modifierOf(WrapperPlayServerTileEntityData.handleOf(this)), ints[0]));
    }

    /**
     * Hashes the UTF-8 key with a MessageDigest and uses the digest as a SecretKeySpec. The input
     * is Base64-decoded, run through a Cipher initialised with mode ints[3], and the output is
     * read as UTF-8. Any exception is printed and null is returned, so a bad entry leaves null in
     * strings instead of stopping class initialisation.
     */
    private static String decryptKeyed(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(ints[3], keySpec);
            // doFinal processes the whole decoded input in one call, so there is no streaming and
            // no partial output.
            String cost = new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return cost;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes value into field 0. The wrapper's PacketContainer (cell 8) yields a StructureModifier
     * (cell 7), and the write call site (cell 6) takes the modifier, the index and the value. The
     * StructureModifier returned by the write is dropped.
     */
    public void setNbtData(NbtBase<?> value) {
        WrapperPlayServerTileEntityData.writeValue(WrapperPlayServerTileEntityData.modifierOf2(WrapperPlayServerTileEntityData.handleOf2(this)), ints[0], value);
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so the key repeats. For example, with a
     * two-character key, text characters 0, 2 and 4 use key character 0, and characters 1, 3 and 5
     * use key character 1.
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The counter starts at ints[0], which is zero, so the first text character pairs with the
        // first key character.
        int i = ints[0];
        for (char c : obj.toCharArray()) {
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Follows the same write path as setNbtData but uses its own cells (11, 10 and 9). Each setter
     * therefore links on its own even where the call-site types match.
     */
    public void setLocation(BlockPosition value) {
        WrapperPlayServerTileEntityData.writeValue2(WrapperPlayServerTileEntityData.modifierOf3(WrapperPlayServerTileEntityData.handleOf3(this)), ints[0], value);
    }

    /**
     * Builds a new PacketContainer from a PacketType linked through cell 12 and gives
     * AbstractPacket a second PacketType linked through cell 13. It then passes the new packet's
     * StructureModifier (cells 16 and 15) to the one-argument call site in cell 14 and drops that
     * call's result.
     */
    public WrapperPlayServerTileEntityData() {
        super(new PacketContainer(WrapperPlayServerTileEntityData.defaultPacketType()), WrapperPlayServerTileEntityData.defaultPacketType2());
        WrapperPlayServerTileEntityData.withDefaults(WrapperPlayServerTileEntityData.modifierOf4(WrapperPlayServerTileEntityData.handleOf4(this)));
    }

    /**
     * The int is boxed through cell 20 before the write in cell 17, because the write call site
     * takes an Object.
     */
    public void setAction(int value) {
        WrapperPlayServerTileEntityData.writeValue3(WrapperPlayServerTileEntityData.modifierOf5(WrapperPlayServerTileEntityData.handleOf5(this)), ints[0], WrapperPlayServerTileEntityData.boxInt(value));
    }

    /**
     * The array size ints[13] is 13, and each slot from 0 to 12 is assigned exactly once. The
     * assignment order differs from slot order because the ints indexes are not in sequence; for
     * example, ints[3] is 2 and ints[2] is 3.
     */
    private static void initStrings() {
        strings = new String[ints[13]];
        WrapperPlayServerTileEntityData.strings[ints[0]] = WrapperPlayServerTileEntityData.decryptDes("", "");
        WrapperPlayServerTileEntityData.strings[ints[1]] = WrapperPlayServerTileEntityData.decryptDes("", "");
        WrapperPlayServerTileEntityData.strings[ints[3]] = WrapperPlayServerTileEntityData.decryptXor("", "");
        WrapperPlayServerTileEntityData.strings[ints[2]] = WrapperPlayServerTileEntityData.decryptKeyed("", "");
        WrapperPlayServerTileEntityData.strings[ints[4]] = WrapperPlayServerTileEntityData.decryptDes("", "");
        WrapperPlayServerTileEntityData.strings[ints[5]] = WrapperPlayServerTileEntityData.decryptKeyed("", "");
        WrapperPlayServerTileEntityData.strings[ints[8]] = WrapperPlayServerTileEntityData.decryptKeyed("", "");
        WrapperPlayServerTileEntityData.strings[ints[7]] = WrapperPlayServerTileEntityData.decryptKeyed("", "");
        WrapperPlayServerTileEntityData.strings[ints[9]] = WrapperPlayServerTileEntityData.decryptDes("", "");
        WrapperPlayServerTileEntityData.strings[ints[11]] = WrapperPlayServerTileEntityData.decryptXor("", "");
        WrapperPlayServerTileEntityData.strings[ints[10]] = WrapperPlayServerTileEntityData.decryptDes("", "");
        WrapperPlayServerTileEntityData.strings[ints[12]] = WrapperPlayServerTileEntityData.decryptXor("", "");
        WrapperPlayServerTileEntityData.strings[ints[6]] = WrapperPlayServerTileEntityData.decryptKeyed("", "");
    }

    // Resolves a call site from an encoded spec: owner class, member name, kind and descriptor or type index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into bootstrapSpecs. A name that is
            // not a number throws NumberFormatException, which the catch below turns into a null
            // result.
            String[] split = bootstrapSpecs[Integer.parseInt(s)].split(strings[ints[0]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of the third part is the kind marker. A length of 2 or less means a
            // method, with part four as a JVM descriptor; a greater length means a field, with
            // part four as an index into classes.
            int length = split[ints[2]].length();
            if (length <= ints[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]], WrapperPlayServerTileEntityData.class.getClassLoader());
                // Length 2 gives findVirtual, whose handle takes the receiver as its first
                // argument; lengths 0 and 1 give findStatic.
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, length 3 gives an instance getter, 4 a static getter and 5 an
                // instance setter; any greater length gives a static setter.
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
            // A ConstantCallSite fixes the target permanently. Linkage.link then compares the
            // target's type with the requested MethodType, which this method never checks itself.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure, such as an unknown class or member, is printed and null is returned.
            // Linkage.link rejects the null as not a CallSite and wraps that in a
            // BootstrapMethodError, which the calling helper stores in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads field 0 through cells 23, 22 and 21, then casts the Object to BlockPosition. The cast
     * throws ClassCastException if the read returns another type.
     */
    public BlockPosition getLocation() {
        return (BlockPosition)WrapperPlayServerTileEntityData.readValue2(WrapperPlayServerTileEntityData.modifierOf6(WrapperPlayServerTileEntityData.handleOf6(this)), ints[0]);
    }

    /**
     * Works like decryptKeyed, except that Arrays.copyOf cuts or zero-pads the digest to ints[9],
     * which is eight bytes. That is the key length a DES SecretKeySpec takes. The cipher is
     * initialised with the same mode, ints[3].
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(ints[3], keySpec);
            String cost = new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return cost;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads field 0 through cells 26, 25 and 24 and casts the Object to the raw NbtBase type.
     */
    public NbtBase<?> getNbtData() {
        return (NbtBase)WrapperPlayServerTileEntityData.readValue3(WrapperPlayServerTileEntityData.modifierOf7(WrapperPlayServerTileEntityData.handleOf7(this)), ints[0]);
    }

    /**
     * Each entry is an arithmetic expression rather than a literal. Evaluated, ints[0] through
     * ints[13] are 0, 1, 3, 2, 4, 5, 12, 7, 6, 8, 10, 9, 11 and 13.
     */
    private static void initInts() {
        ints = new int[14];
        // x & ~x is zero for any x, so this slot is always 0.
        WrapperPlayServerTileEntityData.ints[0] = (0x6F ^ 0x36) & ~(0x36 ^ 0x6F);
        WrapperPlayServerTileEntityData.ints[1] = " ".length();
        WrapperPlayServerTileEntityData.ints[2] = "   ".length();
        WrapperPlayServerTileEntityData.ints[3] = "  ".length();
        WrapperPlayServerTileEntityData.ints[4] = 0x5C ^ 0x58;
        WrapperPlayServerTileEntityData.ints[5] = 0x84 ^ 0x81;
        WrapperPlayServerTileEntityData.ints[6] = 3 ^ 0xF;
        WrapperPlayServerTileEntityData.ints[7] = 0xCD ^ 0xB8 ^ (0x31 ^ 0x43);
        WrapperPlayServerTileEntityData.ints[8] = 7 ^ 1;
        WrapperPlayServerTileEntityData.ints[9] = 0x6B ^ 0x63;
        WrapperPlayServerTileEntityData.ints[10] = 0x13 ^ 0x19;
        WrapperPlayServerTileEntityData.ints[11] = 0xC9 ^ 0xC0;
        WrapperPlayServerTileEntityData.ints[12] = 0x35 ^ 0x3E;
        WrapperPlayServerTileEntityData.ints[13] = 0x85 ^ 0x88;
    }

    /**
     * Wraps an existing packet without creating one. The PacketType given to AbstractPacket is
     * linked through cell 27.
     */
    public WrapperPlayServerTileEntityData(PacketContainer packet) {
        super(packet, WrapperPlayServerTileEntityData.defaultPacketType3());
    }

    private static void initSpecs() {
        // Copies strings 1 to 12 into spec slots 0 to 11, each slot once, leaving strings[0] out
        // because bootstrap uses it as the separator.
        bootstrapSpecs = new String[ints[6]];
        bootstrapSpecs[ints[7]] = strings[ints[1]];
        bootstrapSpecs[ints[5]] = strings[ints[3]];
        bootstrapSpecs[ints[0]] = strings[ints[2]];
        bootstrapSpecs[ints[8]] = strings[ints[4]];
        bootstrapSpecs[ints[2]] = strings[ints[5]];
        bootstrapSpecs[ints[9]] = strings[ints[8]];
        bootstrapSpecs[ints[10]] = strings[ints[7]];
        bootstrapSpecs[ints[3]] = strings[ints[9]];
        bootstrapSpecs[ints[1]] = strings[ints[11]];
        bootstrapSpecs[ints[12]] = strings[ints[10]];
        bootstrapSpecs[ints[4]] = strings[ints[12]];
        bootstrapSpecs[ints[11]] = strings[ints[6]];
        // Two entries, one for each index a field spec may name.
        classes = new Class[ints[3]];
        WrapperPlayServerTileEntityData.classes[ints[0]] = PacketType.class;
        WrapperPlayServerTileEntityData.classes[ints[1]] = PacketContainer.class;
    }

    /**
     * This is the first link the class makes. Cell 0 starts empty, so the bootstrap handle is
     * called with a new Lookup, the name and a ()PacketType type. The result, or the LinkageError
     * it raised, is stored, and the target is then invoked with no arguments.
     */
    private static PacketType createType() {
        // Every helper below repeats this pattern with its own cell; reading the cell first means
        // linking happens only until a result is stored.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typePacketType()), null);
            }
            catch (LinkageError error) {
                // Storing the error makes every later call rethrow the same LinkageError instead
                // of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type, here ()PacketType with the cast included,
            // to match the target's type exactly. That is why link compares the two types
            // beforehand.
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or unchecked, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves, once, a static method of this class whose type is (Lookup, String,
     * MethodType)CallSite, the same signature as bootstrap. Every other cell's linking calls this
     * first, so a failure here is stored in cell 1 and surfaces from every link attempt.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerTileEntityData.class, "", WrapperPlayServerTileEntityData.typeBootstrap()), null);
            }
            catch (ReflectiveOperationException error) {
                // The ReflectiveOperationException is turned into the matching LinkageError, so
                // only one error type is ever stored and rethrown.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType)CallSite, the type used to find the bootstrap method.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Builds ()PacketType, shared by the four cells that yield a PacketType: 0, 12, 13 and 27.
     */
    private static MethodType typePacketType() {
        Class<?>[] parameters = new Class<?>[]{};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2, typed (Integer)int; getAction is its only caller.
     */
    private static int unboxInt(Integer value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeUnboxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (Integer)int, which uses the primitive int class as the return type.
     */
    private static MethodType typeUnboxInt() {
        Class<?>[] parameters = new Class<?>[]{Integer.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 3, typed (StructureModifier, int)Object, used by getAction. readValue2 and readValue3
     * share this type but use cells 21 and 24.
     */
    private static Object readValue(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeRead()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (StructureModifier, int)Object, shared by the three read sites.
     */
    private static MethodType typeRead() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 4, typed (PacketContainer)StructureModifier, used by getAction. modifierOf2 to
     * modifierOf7 share this type and use cells 7, 10, 15, 18, 22 and 25.
     */
    private static StructureModifier modifierOf(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (PacketContainer)StructureModifier for the seven modifier sites.
     */
    private static MethodType typeModifierOf() {
        Class<?>[] parameters = new Class<?>[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5, typed (WrapperPlayServerTileEntityData)PacketContainer, used by getAction. The other
     * handleOf sites use cells 8, 11, 16, 19, 23 and 26.
     */
    private static PacketContainer handleOf(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (WrapperPlayServerTileEntityData)PacketContainer, so that call site receives the
     * wrapper itself.
     */
    private static MethodType typeHandleOf() {
        Class<?>[] parameters = new Class<?>[]{WrapperPlayServerTileEntityData.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6, typed (StructureModifier, int, Object)StructureModifier, used by setNbtData.
     */
    private static StructureModifier writeValue(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeWrite()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (StructureModifier, int, Object)StructureModifier, shared by write cells 6, 9 and 17.
     */
    private static MethodType typeWrite() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 7, the StructureModifier step for setNbtData.
     */
    private static StructureModifier modifierOf2(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, the PacketContainer step for setNbtData.
     */
    private static PacketContainer handleOf2(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9, the write step for setLocation.
     */
    private static StructureModifier writeValue2(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeWrite()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, the StructureModifier step for setLocation.
     */
    private static StructureModifier modifierOf3(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, the PacketContainer step for setLocation.
     */
    private static PacketContainer handleOf3(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, the PacketType the no-argument constructor uses to create its PacketContainer.
     */
    private static PacketType defaultPacketType() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the PacketType the no-argument constructor hands to AbstractPacket. It is linked
     * separately from cell 12.
     */
    private static PacketType defaultPacketType2() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, typed (StructureModifier)StructureModifier. Its only call is from the no-argument
     * constructor, which drops the result.
     */
    private static StructureModifier withDefaults(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeWithDefaults()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (StructureModifier)StructureModifier for cell 14.
     */
    private static MethodType typeWithDefaults() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 15, the StructureModifier step in the no-argument constructor.
     */
    private static StructureModifier modifierOf4(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, the PacketContainer step in the no-argument constructor. It runs after super has
     * stored the new packet.
     */
    private static PacketContainer handleOf4(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, the write step for setAction; the value it receives has already been boxed by cell
     * 20.
     */
    private static StructureModifier writeValue3(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeWrite()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, the StructureModifier step for setAction.
     */
    private static StructureModifier modifierOf5(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, the PacketContainer step for setAction.
     */
    private static PacketContainer handleOf5(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20, typed (int)Integer; setAction is its only caller.
     */
    private static Integer boxInt(int value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds (int)Integer, the reverse of typeUnboxInt.
     */
    private static MethodType typeBoxInt() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 21, the read step for getLocation.
     */
    private static Object readValue2(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeRead()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22, the StructureModifier step for getLocation.
     */
    private static StructureModifier modifierOf6(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23, the PacketContainer step for getLocation.
     */
    private static PacketContainer handleOf6(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, the read step for getNbtData.
     */
    private static Object readValue3(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeRead()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, the StructureModifier step for getNbtData.
     */
    private static StructureModifier modifierOf7(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeModifierOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26, the PacketContainer step for getNbtData.
     */
    private static PacketContainer handleOf7(WrapperPlayServerTileEntityData wrapper) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typeHandleOf()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, the PacketType for the constructor that wraps an existing packet.
     */
    private static PacketType defaultPacketType3() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(WrapperPlayServerTileEntityData.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerTileEntityData.typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is stored and rethrown on every use.
    private static final class Linkage {
        /**
         * There are 28 cells, numbered 0 to 27, one for each static helper. A new call site needs
         * an unused number below the array size.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(28);
        /**
         * keep is always called with either a value or an error, never both, and get relies on
         * that.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell, and the cell is then read back. Threads
         * racing on first use therefore all get the first stored Linkage, even if each of them ran
         * bootstrap.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments are the Lookup, the name and the MethodType, in that order. The check against
         * arguments[2] guarantees the type that the caller's later invokeExact assumes. Errors,
         * including LinkageErrors, pass through unchanged, while anything else becomes a
         * BootstrapMethodError so that callers catching LinkageError can store it.
         */
        static Object link(MethodHandle bootstrap, Object ... arguments) {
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
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Rejects a bootstrap that takes fewer than two parameters or whose first
                // parameter is not a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Calls the bootstrap and passes its result through an identity handle for the
                // Class in arguments[2]. invoke casts the result to that class, and a mismatch
                // ends up as a BootstrapMethodError.
                return MethodHandles.identity(((Class)arguments[2])).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause unchanged if it is already a LinkageError. Otherwise the exception
         * kind picks the error: IllegalAccessException gives IllegalAccessError,
         * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
         * NoSuchFieldError, and anything else gives IncompatibleClassChangeError, each with the
         * original message.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The cause is set to the original exception's cause when it has one, and to the
            // exception itself otherwise, so the stack trace leads back to the reflective failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast lets T be inferred as RuntimeException at each caller. The
            // RuntimeException return type lets callers write throw pass(...) so the compiler sees
            // that branch end.
            throw (T) thrown;
        }
    }
}
