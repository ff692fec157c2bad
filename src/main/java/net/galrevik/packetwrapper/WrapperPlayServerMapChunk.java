/*
 * Reads and writes int, boolean and Object values in a ProtocolLib PacketContainer, making every
 * step of each access through a method-handle call site instead of a direct call. A public getter
 * chains four helpers: one yields the wrapper's PacketContainer, one yields a StructureModifier
 * from it, one reads the Object at an index, and one unboxes it. Setters box the value and write
 * it instead. The static initializer fills the int constants, then decodes strings into call-site
 * descriptors, and only then resolves TYPE, because bootstrap reads all of those tables. Each
 * helper links its call site once through bootstrap and keeps the result, or the linkage failure,
 * in its own Linker slot.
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

public class WrapperPlayServerMapChunk extends AbstractPacket {
    /** Cached 'int' values. */
    private static int[] intConstants;
    
    /** Cached java.lang.Class objects. */
    private static Class[] classConstants;
    
    /**
     * Assigned last in the static block from call site slot 0. An exception thrown while linking
     * or invoking that site escapes the initializer, and the class then fails to initialize.
     */
    public static final PacketType TYPE;
    /**
     * Plain-text results of the three string decoders, sized by intConstants[14]. The entry at
     * intConstants[0] is the regex that bootstrap uses to split every descriptor, and entries are
     * also copied into siteDescriptors.
     */
    private static String[] decodedStrings;
    /**
     * Call-site descriptors that bootstrap looks up with its name argument parsed as an index.
     * Each is a delimited string holding owner class, member name, method descriptor or class
     * index, and marker. The order differs from decodedStrings, so the mapping in
     * initBootstrapArgs must be kept whenever either table changes.
     */
    private static String[] siteDescriptors;
    
    static {
        // The order matters. initStrings indexes with intConstants, and decryptDes passes
        // intConstants[2] as the cipher mode. initBootstrapArgs copies decodedStrings, and
        // packetTypeForField runs bootstrap, which reads siteDescriptors, decodedStrings and
        // classConstants.
        initIntConstants();
        initStrings();
        initBootstrapArgs();
        TYPE = packetTypeForField();
    }
    
    /**
     * Slot 5 yields the container and slot 4 the modifier; slot 3 reads index intConstants[0] and
     * slot 2 unboxes it. The Boolean cast is needed because invokeExact demands the exact declared
     * parameter type. setGroundUpContinuous writes through the same index.
     */
    public boolean getGroundUpContinuous() {
        return unboxGroundUp((Boolean)readGroundUp(groundUpModifier(groundUpHandle(this)), intConstants[0]));
    }
    
    /**
     * Boxes first, because the write call site is typed (StructureModifier, int, Object). The
     * modifier that the write returns is dropped. The index intConstants[1] matches the one
     * getChunkZ reads.
     */
    public void setChunkZ(final int value) {
        writeChunkZ(chunkZWriteModifier(chunkZWriteHandle(this)), intConstants[1], boxChunkZ(value));
    }
    
    /**
     * Passes the value on without any cast or check, so what is accepted depends on the linked
     * write target. The index intConstants[2] matches the one getChunkMap reads.
     */
    public void setChunkMap(final Object value) {
        writeChunkMap(chunkMapWriteModifier(chunkMapWriteHandle(this)), intConstants[2], value);
    }
    
    /**
     * Uses index intConstants[0], the same index getChunkX reads and the ground-up accessors use.
     * Each accessor applies it to the modifier returned by its own call site.
     */
    public void setChunkX(final int value) {
        writeChunkX(chunkXWriteModifier(chunkXWriteHandle(this)), intConstants[0], boxChunkX(value));
    }
    
    /**
     * Boxes the flag through slot 20, then writes it at intConstants[0] with the modifier from
     * slot 18 and the container from slot 19.
     */
    public void setGroundUpContinuous(final boolean value) {
        writeGroundUp(groundUpWriteModifier(groundUpWriteHandle(this)), intConstants[0], boxGroundUp(value));
    }
    
    /**
     * Wraps an existing container. The PacketType handed to the superclass comes from call site
     * slot 21, which is linked separately from the slot that set TYPE.
     */
    public WrapperPlayServerMapChunk(final PacketContainer packet) {
        super(packet, packetTypeForWrapper());
    }
    
    /**
     * Builds a fresh container whose type comes from slot 30 and gives the superclass a type from
     * slot 31. Only after super returns can this be passed to defaultsHandle, which fetches the
     * container so writeDefaults can fill it.
     */
    public WrapperPlayServerMapChunk() {
        super(new PacketContainer(packetTypeForContainer()), packetTypeForNew());
        writeDefaults(defaultsModifier(defaultsHandle(this)));
    }
    
    /**
     * Slot 25 yields the container, slot 24 the modifier, slot 23 reads index intConstants[0], and
     * slot 22 turns the Integer into an int. The cast is required because invokeExact matches the
     * exact call-site type.
     */
    public int getChunkX() {
        return unboxChunkX((Integer)readChunkX(chunkXModifier(chunkXHandle(this)), intConstants[0]));
    }
    
    /**
     * Same chain as getChunkX, using slots 29, 28, 27 and 26 and index intConstants[1].
     */
    public int getChunkZ() {
        return unboxChunkZ((Integer)readChunkZ(chunkZModifier(chunkZHandle(this)), intConstants[1]));
    }
    
    /**
     * Returns the raw Object read at intConstants[2] with no cast or unboxing, using slots 37, 36
     * and 35.
     */
    public Object getChunkMap() {
        return readChunkMap(chunkMapModifier(chunkMapHandle(this)), intConstants[2]);
    }
    
    /**
     * Turns a Base64 string into plain text. The key string's UTF-8 bytes are hashed with a
     * MessageDigest, and the whole digest becomes the SecretKeySpec. The cipher is initialised
     * with mode intConstants[2], which is 2, the value of Cipher.DECRYPT_MODE. Any failure, such
     * as bad padding or malformed Base64, is printed and yields null, and that null is stored in
     * decodedStrings.
     */
    private static String decryptDes(final String s, final String s2) {
        String s3;
        try {
            final MessageDigest instance = MessageDigest.getInstance("");
            final SecretKeySpec secretKey = new SecretKeySpec(instance.digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance2 = Cipher.getInstance("");
            instance2.init(intConstants[2], secretKey);
            s3 = new String(instance2.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            s3 = null;
        }
        return s3;
    }
    
    /**
     * Differs from decryptDes in two ways. Arrays.copyOf cuts the digest to intConstants[11]
     * bytes, or pads it with zeros, before it becomes the key. The key and cipher are also built
     * for DES explicitly. Failures are printed and return null, as in decryptDes.
     */
    private static String decryptDesKeyed(final String s, final String s2) {
        String s3;
        try {
            final MessageDigest instance = MessageDigest.getInstance("");
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(instance.digest(s2.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
            final Cipher instance2 = Cipher.getInstance("DES");
            instance2.init(intConstants[2], secretKeySpec);
            s3 = new String(instance2.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            s3 = null;
        }
        return s3;
    }
    
    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each char with a key char chosen
     * cyclically. The counter n picks keyChars[n % keyChars.length], so with a 3-char key and n
     * starting at a multiple of 3, successive chars use key positions 0, 1, 2, 0, 1 and so on.
     * Unlike the cipher variants nothing is caught here, so malformed Base64 throws out of the
     * static initializer.
     */
    private static String decryptXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = s2.toCharArray();
        int n = intConstants[0];
        final char[] charArray = s3.toCharArray();
        for (int length = charArray.length, i = intConstants[0]; i < length; ++i) {
            final char c = charArray[i];
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
    
    /**
     * Resolves a call site from its descriptor: owner class, member name, method descriptor
     * or class index, and a marker whose length selects the kind of lookup.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // A failure anywhere is printed and null is returned: a bad index, a missing class or
        // member, or an inaccessible target. Linker.link then rejects the null as not a CallSite
        // and raises BootstrapMethodError, which the calling helper stores permanently.
        try {
            // The name argument is parsed as a decimal index into siteDescriptors. The descriptor
            // is split with decodedStrings[intConstants[0]] as a regex. Class name, member name,
            // descriptor or class index, and marker sit at positions intConstants[0], 1, 2 and 3.
            final String[] split = WrapperPlayServerMapChunk.siteDescriptors[Integer.parseInt(s)].split(WrapperPlayServerMapChunk.decodedStrings[intConstants[0]]);
            final Class<?> forName = Class.forName(split[intConstants[0]]);
            final String s2 = split[intConstants[1]];
            // Only the marker's length matters, not its characters. A length up to 2 selects a
            // method lookup, and anything longer selects a field accessor.
            final int length = split[intConstants[3]].length();
            MethodHandle methodHandle;
            if (length <= intConstants[2]) {
                // Method descriptors are resolved with this class's loader, so every type they
                // name must be visible to it. A marker of length 2 selects findVirtual, whose
                // handle takes the receiver as an extra first parameter. A length of 0 or 1
                // selects findStatic.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[intConstants[2]], WrapperPlayServerMapChunk.class.getClassLoader());
                if (length == intConstants[2]) {
                    methodHandle = lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                }
                else {
                    methodHandle = lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            }
            else {
                // For field kinds the third part is a decimal index into classConstants: the value
                // of intConstants[0] gives PacketType.class and 1 gives PacketContainer.class. Any
                // other index throws and is caught, giving null. A marker of length 3 selects an
                // instance getter, lengths intConstants[4] and intConstants[5] a static getter and
                // an instance setter, and any other length a static setter.
                final Class<?> clazz = WrapperPlayServerMapChunk.classConstants[Integer.parseInt(split[intConstants[2]])];
                if (length == intConstants[3]) {
                    methodHandle = lookup.findGetter(forName, s2, clazz);
                }
                else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s2, clazz);
                }
                else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, s2, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // ConstantCallSite fixes the target for good. That lets every helper cache the site
            // once and call getTarget on each use.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Fills the 15 entries read everywhere else. Entries 1 to 3 equal 1, 2 and 3 because they are
     * string lengths, and the rest come from constant XOR and arithmetic expressions.
     */
    private static void initIntConstants() {
        intConstants = new int[15];
        intConstants[0] = (0xa4 ^ 0x99) & ~(0x1b ^ 0x26);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 40 + 49 - 12 + 51 ^ 46 + 43 - -40 + 3;
        intConstants[5] = 0x53 ^ 0x56;
        intConstants[6] = 0xc2 ^ 0xa4 ^ (0x58 ^ 0x33);
        intConstants[7] = 0x47 ^ 0x61 ^ (0xb8 ^ 0x99);
        intConstants[8] = 3 + 90 - 91 + 146 ^ 117 + 4 - 2 + 39;
        intConstants[9] = 0x14 ^ 0x18;
        intConstants[10] = 19 + 98 - 20 + 42 ^ 62 + 116 - 123 + 86;
        intConstants[11] = 0x24 ^ 0x61 ^ (0xfd ^ 0xb0);
        intConstants[12] = 0x8e ^ 0x87;
        intConstants[13] = 0x23 ^ 0x3e ^ (0x71 ^ 0x67);
        intConstants[14] = 0x8c ^ 0x82;
    }
    
    /**
     * Each slot is produced by one of the three decoders from its own encoded text and key. The
     * assignment order is irrelevant because the decoders read only intConstants. Every index
     * written must stay below intConstants[14], and a slot may hold null because the two cipher
     * decoders return null on failure.
     */
    private static void initStrings() {
        (WrapperPlayServerMapChunk.decodedStrings = new String[intConstants[14]])[intConstants[0]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[1]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[2]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[3]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[4]] = decryptXor("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[5]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[10]] = decryptDesKeyed("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[7]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[11]] = decryptXor("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[12]] = decryptXor("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[8]] = decryptXor("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[13]] = decryptXor("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[9]] = decryptDes("", "");
        WrapperPlayServerMapChunk.decodedStrings[intConstants[6]] = decryptDesKeyed("", "");
    }
    
    /**
     * Copies decoded strings into siteDescriptors under permuted indices. A descriptor's position,
     * which is the number a call site's name must parse to, therefore differs from where its text
     * was decoded. It then records PacketType and PacketContainer as the only two classes that
     * field accessors can name.
     */
    private static void initBootstrapArgs() {
        (WrapperPlayServerMapChunk.siteDescriptors = new String[intConstants[6]])[intConstants[2]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[1]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[7]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[2]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[8]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[3]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[4]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[4]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[1]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[5]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[9]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[10]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[11]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[7]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[3]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[11]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[12]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[12]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[10]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[8]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[13]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[13]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[0]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[9]];
        WrapperPlayServerMapChunk.siteDescriptors[intConstants[5]] = WrapperPlayServerMapChunk.decodedStrings[intConstants[6]];
        (WrapperPlayServerMapChunk.classConstants = new Class[intConstants[2]])[intConstants[0]] = PacketType.class;
        WrapperPlayServerMapChunk.classConstants[intConstants[1]] = PacketContainer.class;
    }
    
    /**
     * Resolves call site slot 0 once, with the zero-argument PacketType type, and invokes it to
     * produce the value of TYPE.
     */
    private static PacketType packetTypeForField() {
        Linker linked = Linker.cells.get(0);
        // A null slot means the site is not yet linked. Linking twice in a race is harmless
        // because keep installs only the first result and hands it to every caller.
        if (linked == null) {
            try {
                linked = Linker.keep(0, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeGetterType()), null);
            }
            catch (LinkageError error) {
                // A linkage failure is stored rather than rethrown, so get() rethrows the same
                // error on this and every later call without retrying.
                linked = Linker.keep(0, null, error);
            }
        }
        try {
            // The cast must match the call-site type exactly for invokeExact. Linker.link has
            // already checked that the target type equals packetTypeGetterType().
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // pass rethrows the throwable as it is, checked or not; the throw keyword is there
            // only to satisfy Java's definite-return rule.
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Finds this class's static bootstrap method with the (Lookup, String, MethodType)CallSite
     * signature and caches it in slot 1. Every other helper calls this before linking, so a
     * failure stored here resurfaces from all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linker linked = Linker.cells.get(1);
        if (linked == null) {
            try {
                linked = Linker.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerMapChunk.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException failure) {
                // The reflective exception is mapped to the matching LinkageError subclass so that
                // it fits the slot's error field.
                linked = Linker.keep(1, null, Linker.failure(failure));
            }
            catch (LinkageError error) {
                linked = Linker.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    /**
     * Must match bootstrap's parameter and return types exactly, or findStatic fails.
     */
    private static MethodType bootstrapMethodType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    /**
     * Used by the four PacketType call sites in slots 0, 21, 30 and 31.
     */
    private static MethodType packetTypeGetterType() {
        return MethodType.methodType(PacketType.class, new Class[0]);
    }
    
    /**
     * Slot 2, typed (Boolean)boolean, used only by getGroundUpContinuous.
     */
    private static boolean unboxGroundUp(final Boolean b) {
        Linker linked = Linker.cells.get(2);
        if (linked == null) {
            try {
                linked = Linker.keep(2, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(2, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(b);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    private static MethodType unboxBooleanType() {
        return MethodType.methodType(Boolean.TYPE, new Class[] { Boolean.class });
    }
    
    /**
     * Slot 3, typed (StructureModifier, int)Object. getGroundUpContinuous casts its result to
     * Boolean, so a value of another type throws ClassCastException there.
     */
    private static Object readGroundUp(final StructureModifier structureModifier, final int n) {
        Linker linked = Linker.cells.get(3);
        if (linked == null) {
            try {
                linked = Linker.keep(3, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", readObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(3, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * The read type shared by slots 3, 23, 27 and 35.
     */
    private static MethodType readObjectType() {
        return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, Integer.TYPE });
    }
    
    /**
     * Slot 4, typed (PacketContainer)StructureModifier. Each accessor has its own site of this
     * type, so each can be linked to a different member.
     */
    private static StructureModifier groundUpModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(4);
        if (linked == null) {
            try {
                linked = Linker.keep(4, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Shared by slots 4, 7, 11, 14, 18, 24, 28, 33 and 36.
     */
    private static MethodType getModifierType() {
        return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class });
    }
    
    /**
     * Slot 5, typed (WrapperPlayServerMapChunk)PacketContainer. It takes the wrapper and yields
     * its container, the first step of getGroundUpContinuous.
     */
    private static PacketContainer groundUpHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(5);
        if (linked == null) {
            try {
                linked = Linker.keep(5, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Shared by slots 5, 8, 12, 15, 19, 25, 29, 34 and 37.
     */
    private static MethodType getHandleType() {
        return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayServerMapChunk.class });
    }
    
    /**
     * Slot 6, the write site for setChunkZ. The modifier it returns is ignored by the caller.
     */
    private static StructureModifier writeChunkZ(final StructureModifier structureModifier, final int n, final Object o) {
        Linker linked = Linker.cells.get(6);
        if (linked == null) {
            try {
                linked = Linker.keep(6, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", writeObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(6, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * The write type shared by slots 6, 10, 13 and 17. Its Object parameter is why the setters box
     * primitives first.
     */
    private static MethodType writeObjectType() {
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, Integer.TYPE, Object.class });
    }
    
    /**
     * Slot 7, the modifier source for setChunkZ, kept apart from slot 28, which getChunkZ uses.
     */
    private static StructureModifier chunkZWriteModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(7);
        if (linked == null) {
            try {
                linked = Linker.keep(7, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 8, the first step of setChunkZ.
     */
    private static PacketContainer chunkZWriteHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(8);
        if (linked == null) {
            try {
                linked = Linker.keep(8, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(8, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 9, typed (int)Integer. setChunkZ boxes through it so that the value fits the Object
     * parameter of the write site.
     */
    private static Integer boxChunkZ(final int i) {
        Linker linked = Linker.cells.get(9);
        if (linked == null) {
            try {
                linked = Linker.keep(9, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(9, null, error);
            }
        }
        try {
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(i);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Shared by boxChunkZ and boxChunkX.
     */
    private static MethodType boxIntType() {
        return MethodType.methodType(Integer.class, new Class[] { Integer.TYPE });
    }
    
    /**
     * Slot 10, the write site for setChunkMap, which receives the value exactly as the caller
     * passed it.
     */
    private static StructureModifier writeChunkMap(final StructureModifier structureModifier, final int n, final Object o) {
        Linker linked = Linker.cells.get(10);
        if (linked == null) {
            try {
                linked = Linker.keep(10, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", writeObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 11, the modifier source for setChunkMap.
     */
    private static StructureModifier chunkMapWriteModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(11);
        if (linked == null) {
            try {
                linked = Linker.keep(11, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 12, the first step of setChunkMap.
     */
    private static PacketContainer chunkMapWriteHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(12);
        if (linked == null) {
            try {
                linked = Linker.keep(12, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(12, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 13, the write site for setChunkX.
     */
    private static StructureModifier writeChunkX(final StructureModifier structureModifier, final int n, final Object o) {
        Linker linked = Linker.cells.get(13);
        if (linked == null) {
            try {
                linked = Linker.keep(13, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", writeObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(13, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 14, the modifier source for setChunkX.
     */
    private static StructureModifier chunkXWriteModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(14);
        if (linked == null) {
            try {
                linked = Linker.keep(14, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(14, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 15, the first step of setChunkX.
     */
    private static PacketContainer chunkXWriteHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(15);
        if (linked == null) {
            try {
                linked = Linker.keep(15, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(15, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 16. It has the same type as slot 9 but is linked separately.
     */
    private static Integer boxChunkX(final int i) {
        Linker linked = Linker.cells.get(16);
        if (linked == null) {
            try {
                linked = Linker.keep(16, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(16, null, error);
            }
        }
        try {
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(i);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 17, the write site for setGroundUpContinuous.
     */
    private static StructureModifier writeGroundUp(final StructureModifier structureModifier, final int n, final Object o) {
        Linker linked = Linker.cells.get(17);
        if (linked == null) {
            try {
                linked = Linker.keep(17, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", writeObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 18, the modifier source for setGroundUpContinuous.
     */
    private static StructureModifier groundUpWriteModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(18);
        if (linked == null) {
            try {
                linked = Linker.keep(18, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(18, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 19, the first step of setGroundUpContinuous.
     */
    private static PacketContainer groundUpWriteHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(19);
        if (linked == null) {
            try {
                linked = Linker.keep(19, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(19, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 20, typed (boolean)Boolean.
     */
    private static Boolean boxGroundUp(final boolean b) {
        Linker linked = Linker.cells.get(20);
        if (linked == null) {
            try {
                linked = Linker.keep(20, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(20, null, error);
            }
        }
        try {
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(b);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Used only by slot 20.
     */
    private static MethodType boxBooleanType() {
        return MethodType.methodType(Boolean.class, new Class[] { Boolean.TYPE });
    }
    
    /**
     * Slot 21. It supplies the type for the constructor that wraps an existing container.
     */
    private static PacketType packetTypeForWrapper() {
        Linker linked = Linker.cells.get(21);
        if (linked == null) {
            try {
                linked = Linker.keep(21, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(21, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 22, typed (Integer)int, the last step of getChunkX.
     */
    private static int unboxChunkX(final Integer n) {
        Linker linked = Linker.cells.get(22);
        if (linked == null) {
            try {
                linked = Linker.keep(22, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(22, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Shared by slots 22 and 26.
     */
    private static MethodType unboxIntType() {
        return MethodType.methodType(Integer.TYPE, new Class[] { Integer.class });
    }
    
    /**
     * Slot 23, the read site for getChunkX. Its result is cast to Integer there, so a value of
     * another type throws ClassCastException.
     */
    private static Object readChunkX(final StructureModifier structureModifier, final int n) {
        Linker linked = Linker.cells.get(23);
        if (linked == null) {
            try {
                linked = Linker.keep(23, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", readObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(23, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 24, the modifier source for getChunkX.
     */
    private static StructureModifier chunkXModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(24);
        if (linked == null) {
            try {
                linked = Linker.keep(24, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(24, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 25, the first step of getChunkX.
     */
    private static PacketContainer chunkXHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(25);
        if (linked == null) {
            try {
                linked = Linker.keep(25, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(25, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 26, the last step of getChunkZ.
     */
    private static int unboxChunkZ(final Integer n) {
        Linker linked = Linker.cells.get(26);
        if (linked == null) {
            try {
                linked = Linker.keep(26, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(26, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 27, the read site for getChunkZ.
     */
    private static Object readChunkZ(final StructureModifier structureModifier, final int n) {
        Linker linked = Linker.cells.get(27);
        if (linked == null) {
            try {
                linked = Linker.keep(27, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", readObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(27, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 28, the modifier source for getChunkZ.
     */
    private static StructureModifier chunkZModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(28);
        if (linked == null) {
            try {
                linked = Linker.keep(28, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(28, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 29, the first step of getChunkZ.
     */
    private static PacketContainer chunkZHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(29);
        if (linked == null) {
            try {
                linked = Linker.keep(29, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(29, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 30. It gives the type passed to new PacketContainer in the no-argument constructor.
     */
    private static PacketType packetTypeForContainer() {
        Linker linked = Linker.cells.get(30);
        if (linked == null) {
            try {
                linked = Linker.keep(30, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(30, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 31. It gives the type that the no-argument constructor hands to the superclass, and it
     * is linked independently of slot 30.
     */
    private static PacketType packetTypeForNew() {
        Linker linked = Linker.cells.get(31);
        if (linked == null) {
            try {
                linked = Linker.keep(31, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeGetterType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(31, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 32, typed (StructureModifier)StructureModifier. It is called once per new wrapper,
     * after super, with the modifier from slot 33.
     */
    private static StructureModifier writeDefaults(final StructureModifier structureModifier) {
        Linker linked = Linker.cells.get(32);
        if (linked == null) {
            try {
                linked = Linker.keep(32, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", initDefaultsType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(32, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Used only by slot 32.
     */
    private static MethodType initDefaultsType() {
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class });
    }
    
    /**
     * Slot 33, the modifier source for the no-argument constructor.
     */
    private static StructureModifier defaultsModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(33);
        if (linked == null) {
            try {
                linked = Linker.keep(33, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(33, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 34. It is called with this from the constructor, so it runs on a wrapper whose
     * superclass part is already built.
     */
    private static PacketContainer defaultsHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(34);
        if (linked == null) {
            try {
                linked = Linker.keep(34, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(34, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 35, the read site for getChunkMap. Its Object result is returned uncast.
     */
    private static Object readChunkMap(final StructureModifier structureModifier, final int n) {
        Linker linked = Linker.cells.get(35);
        if (linked == null) {
            try {
                linked = Linker.keep(35, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", readObjectType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(35, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 36, the modifier source for getChunkMap.
     */
    private static StructureModifier chunkMapModifier(final PacketContainer packetContainer) {
        Linker linked = Linker.cells.get(36);
        if (linked == null) {
            try {
                linked = Linker.keep(36, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(36, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /**
     * Slot 37, the first step of getChunkMap.
     */
    private static PacketContainer chunkMapHandle(final WrapperPlayServerMapChunk wrapperPlayServerMapChunk) {
        Linker linked = Linker.cells.get(37);
        if (linked == null) {
            try {
                linked = Linker.keep(37, Linker.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            }
            catch (LinkageError error) {
                linked = Linker.keep(37, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerMapChunk);
        }
        catch (Throwable thrown) {
            throw Linker.pass(thrown);
        }
    }
    
    /** Holds one lazily linked call site, or its linkage failure, per slot. */
    private static final class Linker
    {
        /**
         * One slot per call-site helper, indices 0 to 37. A slot moves from null to a Linker once
         * and is never cleared.
         */
        static final AtomicReferenceArray<Linker> cells;
        /**
         * Holds the linked CallSite, or the bootstrap MethodHandle in slot 1. It is null when
         * error is set.
         */
        final Object value;
        final LinkageError error;
        
        Linker(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet succeeds only on an empty slot, so when threads race the first stored
         * entry wins. The following get returns that entry to every caller, even if the caller's
         * own result was a success and the stored one a failure.
         */
        static Linker keep(final int index, final Object o, final LinkageError e) {
            Linker.cells.compareAndSet(index, null, new Linker(o, e));
            return Linker.cells.get(index);
        }
        
        /**
         * Throws the stored LinkageError unchecked, so a failed link fails the same way on each
         * use.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static {
            // The size 38 is the highest slot, 37, plus one. A helper using a larger index would
            // throw IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<Linker>(38);
        }
        
        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts the result only if it is
         * a CallSite whose target type equals the requested MethodType. Errors pass through
         * unchanged. Any other throwable, including the ClassCastException for a null or
         * non-CallSite result, becomes a BootstrapMethodError.
         */
        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // array[2] is the MethodType that each helper passes as the third link argument.
                // This check is what lets the later invokeExact casts match.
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
        
        /**
         * Requires a handle with at least two parameters, the first a Lookup. It invokes the
         * handle and passes the result through an identity handle for the class in array[2], which
         * casts it to that class or fails. Errors propagate, and other throwables are wrapped in
         * BootstrapMethodError.
         */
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
         * Prefers a LinkageError already present as the cause. Otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, defaulting
         * to IncompatibleClassChangeError, each carrying the original message.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // Chains the original cause when one exists, or else the exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /** Rethrows any throwable without declaring it. */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is unchecked and erased, so the original throwable is thrown with its
            // own type. The RuntimeException return type lets callers write throw pass(t), though
            // the method never returns normally.
            throw (T)t;
        }
    }
}
