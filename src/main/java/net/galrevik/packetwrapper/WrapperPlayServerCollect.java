/*
 * Wraps a ProtocolLib collect packet and exposes two entity ids, the collector and the collected,
 * stored as integer fields of the packet's StructureModifier at two different indices. Every
 * library call (getting the PacketContainer, its integer modifier, reading, writing, boxing, and
 * the packet type) runs through a call site that is resolved lazily, cached in Linkage.cells and
 * then invoked exactly. Resolution relies on four static tables filled by the static initializer
 * in a strict order: constants first, then encryptedStrings, then linkageSpecs and classTable, and
 * finally TYPE. Each public accessor chains three call sites: wrapper to container, container to
 * modifier, modifier to field value.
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

public class WrapperPlayServerCollect extends AbstractPacket {
    
    /**
     * Decoded strings produced by initStrings; slot constants[0] also holds the separator
     * bootstrap splits specs on, and other slots are copied into linkageSpecs by initLinkage. A
     * decoder that fails leaves null in its slot.
     */
    private static String[] encryptedStrings;
    
    /**
     * Field types that bootstrap looks up by the numeric index in the third part of a field spec;
     * filled by initLinkage with two entries.
     */
    private static Class[] classTable;
    
    /**
     * Linkage specs indexed by the decimal name a call site is bootstrapped with; each is a
     * separator-joined record read by bootstrap.
     */
    private static String[] linkageSpecs;
    
    /**
     * Small integers used throughout as array indices, sizes and marker lengths; every other
     * static initializer reads them, so initConstants must run first.
     */
    private static int[] constants;
    
    /**
     * Each entry is computed from literal arithmetic or string lengths, so the values are fixed at
     * class load; for example constants[3] is the length of a two-space literal, 2.
     */
    private static void initConstants() {
        constants = new int[12];
        WrapperPlayServerCollect.constants[0] = (0xc1 ^ 0xc7) & ~(9 ^ 0xf);
        WrapperPlayServerCollect.constants[1] = " ".length();
        WrapperPlayServerCollect.constants[2] = "   ".length();
        WrapperPlayServerCollect.constants[3] = "  ".length();
        WrapperPlayServerCollect.constants[4] = 7 ^ 0x71 ^ (0x44 ^ 0x36);
        WrapperPlayServerCollect.constants[5] = 0x6e ^ 0x3c ^ (0x3b ^ 0x6c);
        WrapperPlayServerCollect.constants[6] = 0x8e ^ 0x84;
        WrapperPlayServerCollect.constants[7] = 0x7e ^ 0x21 ^ (0xd1 ^ 0x87);
        WrapperPlayServerCollect.constants[8] = "   ".length() ^ (0x47 ^ 0x42);
        WrapperPlayServerCollect.constants[9] = 0x51 ^ 0x1b ^ (0xe1 ^ 0xa3);
        WrapperPlayServerCollect.constants[10] = 0x49 ^ 0x4e;
        WrapperPlayServerCollect.constants[11] = 0x14 ^ 0x1f;
    }
    
    // A linkage spec holds owner class, member name, descriptor or class table index, and a marker
    // whose length selects the handle kind: up to 2 a method (2 virtual, else static), 3 getter,
    // 4 static getter, 5 setter, otherwise static setter.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The bootstrap name is parsed as a decimal index into linkageSpecs, and the spec is
            // split on the separator string; a non-numeric name throws NumberFormatException,
            // which the catch below turns into a null result.
            final String[] split = WrapperPlayServerCollect.linkageSpecs[Integer.parseInt(s)].split(WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[0]]);
            final Class<?> owner = Class.forName(split[WrapperPlayServerCollect.constants[0]]);
            final String name = split[WrapperPlayServerCollect.constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the marker part matters, not its characters; it decides between
            // method handles and field handles below.
            final int length = split[WrapperPlayServerCollect.constants[2]].length();
            if (length <= WrapperPlayServerCollect.constants[3]) {
                // For methods the fourth part is a JVM descriptor string, resolved with this
                // class's loader so library types such as PacketContainer resolve the same way as
                // in the rest of the class.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[WrapperPlayServerCollect.constants[3]], WrapperPlayServerCollect.class.getClassLoader());
                if (length == WrapperPlayServerCollect.constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // For fields the fourth part is instead a decimal index into classTable, giving
                // the field's declared type.
                final Class fieldType = WrapperPlayServerCollect.classTable[Integer.parseInt(split[WrapperPlayServerCollect.constants[3]])];
                if (length == WrapperPlayServerCollect.constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (length == WrapperPlayServerCollect.constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (length == WrapperPlayServerCollect.constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target permanently, so each slot links once and later
            // invocations skip the lookup.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any lookup failure is printed and null is returned; Linkage.callSite then rejects
            // the null as not a CallSite and raises a BootstrapMethodError, so the failure still
            // surfaces to the caller.
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Copies decoded strings into linkageSpecs in a permuted order, so spec index and string index
     * differ; it reads encryptedStrings and must therefore run after initStrings.
     */
    private static void initLinkage() {
        (WrapperPlayServerCollect.linkageSpecs = new String[WrapperPlayServerCollect.constants[6]])[WrapperPlayServerCollect.constants[7]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[1]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[8]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[3]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[3]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[2]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[2]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[4]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[1]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[5]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[9]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[8]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[10]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[10]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[5]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[9]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[4]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[7]];
        WrapperPlayServerCollect.linkageSpecs[WrapperPlayServerCollect.constants[0]] = WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[6]];
        (WrapperPlayServerCollect.classTable = new Class[WrapperPlayServerCollect.constants[3]])[WrapperPlayServerCollect.constants[1]] = PacketContainer.class;
        WrapperPlayServerCollect.classTable[WrapperPlayServerCollect.constants[0]] = PacketType.class;
    }
    
    /**
     * Assigned once by the static initializer through the call site in slot 0, after all tables
     * exist.
     */
    public static final PacketType TYPE;
    
    /**
     * Resolves this wrapper's container, then its integer modifier, boxes the value and writes it
     * at index constants[1]; the collector id lives there, while the collected id uses
     * constants[0].
     */
    public void setCollectorEntityId(final int value) {
        writeField(getModifierForSetter(getHandleForSetter(this)), WrapperPlayServerCollect.constants[1], boxInt(value));
    }
    
    public int getCollectorEntityId() {
        // Reads the boxed value at the same index the collector setter writes, constants[1], and
        // unboxes it; a null Integer from the modifier would fail during unboxing.
        return unboxInt((Integer)readField(getModifier(getHandle(this)), WrapperPlayServerCollect.constants[1]));
    }
    
    public int getCollectedEntityId() {
        // Reads index constants[0], the slot setCollectedEntityId writes; it uses its own
        // call-site slots (10 to 13), separate from those of getCollectorEntityId, even though the
        // shapes match.
        return unboxIntForGetter((Integer)readFieldForGetter(getModifierForGetter(getHandleForGetter(this)), WrapperPlayServerCollect.constants[0]));
    }
    
    // DES with the first 8 bytes of the key digest
    private static String decryptDesTruncated(final String value, final String key) {
        try {
            // The key bytes are the UTF-8 key hashed and then cut to constants[9] bytes with
            // Arrays.copyOf; the input is Base64 text and the plaintext is read back as UTF-8.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerCollect.constants[9]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The opmode constants[3] is 2, which is Cipher.DECRYPT_MODE.
            instance.init(WrapperPlayServerCollect.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure (bad Base64, padding, algorithm lookup) prints the trace and yields
            // null, which then sits in the encryptedStrings slot this call filled.
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Unlike decryptDesTruncated, the whole digest becomes the key, and the digest, key and cipher
     * algorithms are all given by the literals here; decryption and null-on-failure work the same
     * way.
     */
    private static String decryptDesFull(final String value, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(WrapperPlayServerCollect.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    // Base64-decodes the value, then XORs it with the repeating key
    private static String xorDecode(final String value, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // i walks the key and j the decoded text; both start at constants[0] and advance together,
        // so they stay equal and i only differs by the wrap applied at its use.
        int i = WrapperPlayServerCollect.constants[0];
        final char[] chars = decoded.toCharArray();
        final int length = chars.length;
        int j = WrapperPlayServerCollect.constants[0];
        while (j < length) {
            sb.append((char)(chars[j] ^ keyChars[i % keyChars.length]));
            ++i;
            ++j;
        }
        return String.valueOf(sb);
    }
    
    static {
        // The order is required: the strings read constants, the linkage tables read both, and
        // createType bootstraps through those tables.
        initConstants();
        initStrings();
        initLinkage();
        TYPE = createType();
    }
    
    /**
     * The array is sized constants[11], and each filled slot gets one of three decoders; the slot
     * order here is not the order specs are later read.
     */
    private static void initStrings() {
        (WrapperPlayServerCollect.encryptedStrings = new String[WrapperPlayServerCollect.constants[11]])[WrapperPlayServerCollect.constants[0]] = decryptDesFull("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[1]] = xorDecode("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[3]] = decryptDesTruncated("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[2]] = decryptDesTruncated("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[4]] = xorDecode("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[5]] = decryptDesTruncated("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[8]] = decryptDesFull("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[10]] = decryptDesFull("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[9]] = decryptDesTruncated("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[7]] = xorDecode("", "");
        WrapperPlayServerCollect.encryptedStrings[WrapperPlayServerCollect.constants[6]] = decryptDesFull("", "");
    }
    
    /**
     * Builds a fresh container from the type returned by one call site, passes a second call
     * site's type to the superclass, and then applies default values through the modifier of the
     * new container; the wrapper must be fully constructed before getHandleForDefaults reads it
     * back.
     */
    public WrapperPlayServerCollect() {
        super(new PacketContainer(newContainerType()), getDefaultType());
        applyDefaults(getModifierForDefaults(getHandleForDefaults(this)));
    }
    
    public void setCollectedEntityId(final int value) {
        writeFieldForSecond(getModifierForSecond(getHandleForSecond(this)), WrapperPlayServerCollect.constants[0], boxIntForSecond(value));
    }
    
    /**
     * Wraps an existing packet without applying defaults, so its current field values are kept.
     */
    public WrapperPlayServerCollect(final PacketContainer packet) {
        super(packet, getDefaultTypeForPacket());
    }
    
    private static PacketType createType() {
        // Every resolving helper follows this pattern: look in its own Linkage slot, resolve and
        // store on first use, then invoke. A LinkageError is stored too, so every later call
        // rethrows the same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call-site type to match exactly, which is why the result is
            // cast straight to PacketType and the site was checked against noArgPacketTypeType
            // when linked.
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            // Linkage.pass rethrows the throwable unchanged, including checked ones, without
            // wrapping; the throw keyword only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap MethodHandle itself, which every other helper needs before
        // it can link its own slot.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerCollect.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to the matching LinkageError so they
                // can be cached and rethrown like other linkage failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapMethodType() {
        // The standard bootstrap shape (Lookup, String, MethodType) returning CallSite, matching
        // the signature of bootstrap.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    private static MethodType noArgPacketTypeType() {
        // Used by the four no-argument PacketType sites: slots 0, 14, 15 and 23.
        return MethodType.methodType(PacketType.class, new Class[0]);
    }
    
    private static int unboxInt(final Integer n) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The Integer parameter must match intFromIntegerType exactly, so the argument is
            // passed without any cast.
            return (int)((CallSite)linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType intFromIntegerType() {
        return MethodType.methodType(Integer.TYPE, Integer.class);
    }
    
    private static Object readField(final StructureModifier structureModifier, final int n) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectGetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // Passes the modifier and an index; the exact type (StructureModifier, int) returning
            // Object is fixed by objectGetType.
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType objectGetType() {
        // The index stays a primitive int, so callers pass the raw constants entry without boxing.
        return MethodType.methodType(Object.class, StructureModifier.class, Integer.TYPE);
    }
    
    private static StructureModifier getModifier(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // Slots 4, 7, 12, 17 and 20 share this container-to-modifier shape, but each links and
            // caches separately, so a failure in one does not affect the others.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType structureModifierType() {
        return MethodType.methodType(StructureModifier.class, PacketContainer.class);
    }
    
    private static PacketContainer getHandle(final WrapperPlayServerCollect wrapperPlayServerCollect) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", packetContainerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // Takes the wrapper itself and returns its PacketContainer; slots 5, 8, 13, 18 and 21
            // use this same shape.
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerCollect);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType packetContainerType() {
        return MethodType.methodType(PacketContainer.class, WrapperPlayServerCollect.class);
    }
    
    private static StructureModifier writeField(final StructureModifier structureModifier, final int n, final Object o) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierSetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // The modifier returned by the write is passed back, and callers ignore it.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType structureModifierSetType() {
        // The value parameter is Object, so the boxed Integer from boxInt fits the exact type
        // without a cast.
        return MethodType.methodType(StructureModifier.class, StructureModifier.class, Integer.TYPE, Object.class);
    }
    
    private static StructureModifier getModifierForSetter(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketContainer getHandleForSetter(final WrapperPlayServerCollect wrapperPlayServerCollect) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", packetContainerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerCollect);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static Integer boxInt(final int n) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", integerFromIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // Boxing goes through a call site like everything else; the int argument must stay
            // primitive to match integerFromIntType.
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType integerFromIntType() {
        return MethodType.methodType(Integer.class, Integer.TYPE);
    }
    
    private static int unboxIntForGetter(final Integer n) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (int)((CallSite)linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static Object readFieldForGetter(final StructureModifier structureModifier, final int n) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", objectGetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static StructureModifier getModifierForGetter(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketContainer getHandleForGetter(final WrapperPlayServerCollect wrapperPlayServerCollect) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", packetContainerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerCollect);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketType newContainerType() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketType getDefaultType() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static StructureModifier applyDefaults(final StructureModifier structureModifier) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierFromModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            // Takes the new packet's modifier and returns a modifier; the constructor ignores the
            // result and relies only on the call's side effects.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType structureModifierFromModifierType() {
        // Only applyDefaults uses this modifier-to-modifier shape.
        return MethodType.methodType(StructureModifier.class, StructureModifier.class);
    }
    
    private static StructureModifier getModifierForDefaults(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketContainer getHandleForDefaults(final WrapperPlayServerCollect wrapperPlayServerCollect) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", packetContainerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerCollect);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static StructureModifier writeFieldForSecond(final StructureModifier structureModifier, final int n, final Object o) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierSetType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            // Same shape as writeField but cached in slot 19, so the collected-id setter links
            // independently of the collector-id setter.
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(structureModifier, n, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static StructureModifier getModifierForSecond(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", structureModifierType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketContainer getHandleForSecond(final WrapperPlayServerCollect wrapperPlayServerCollect) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", packetContainerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerCollect);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static Integer boxIntForSecond(final int n) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", integerFromIntType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Integer)((CallSite)linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static PacketType getDefaultTypeForPacket() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            // Slot 23 is used only by the wrapping constructor, separate from slot 15 used by the
            // no-argument constructor.
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    // Caches each resolved call site (or its linkage error) once per slot
    private static final class Linkage
    {
        /**
         * One cell per helper, with indices 0 to 23; a cell is null until its helper first runs,
         * and is never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Either the resolved object (a CallSite, or the bootstrap MethodHandle for slot 1) or
         * null when error is set.
         */
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError error) {
            // compareAndSet lets only the first stored Linkage win when threads race; losers
            // return that winner rather than their own result, so all callers agree on one call
            // site or one error.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            // A cached error is rethrown as the same instance on every call, not a new one.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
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
        
        static Object callSite(final MethodHandle methodHandle, final Object... array) {
            try {
                // The bootstrap handle receives the lookup, name and expected type supplied by the
                // caller.
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target type must equal the requested type (array[2]) exactly, otherwise the
                // later invokeExact would fail; a mismatch raises WrongMethodTypeException, which
                // is then wrapped below.
                if (!((CallSite)made).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors such as a BootstrapMethodError or a LinkageError pass through unwrapped,
                // so callers can catch and cache LinkageError directly; any other throwable is
                // wrapped in BootstrapMethodError, which is itself a LinkageError.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A cause that is already a LinkageError is returned as is. Otherwise the checks below
            // run in order, and the last one that matches picks the error type, with
            // IncompatibleClassChangeError as the fallback.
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
            // The cause is the exception's own cause when it has one, else the exception itself,
            // so the original reflective detail stays attached.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T)t;
        }
        
        static {
            // Sized for the 24 slots used by the helpers; an index outside 0 to 23 would throw
            // IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<Linkage>(24);
        }
    }
}
