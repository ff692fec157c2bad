/*
 * Wraps a ProtocolLib PacketContainer for a slot-setting packet and exposes its window id, slot
 * index and ItemStack through getters and setters. Each access runs through small static helpers,
 * and each helper links one call site on first use: it looks in its own cell of Linkage.cells,
 * calls the bootstrap method through the handle from bootstrapHandle, and caches either the
 * CallSite or the LinkageError. The bootstrap method resolves a member from a spec in
 * bootstrapSpecs, and those specs are copied from stringConstants, which three decoder methods
 * produce. Getters chain handle, then modifier, then read, then unbox; setters chain handle, then
 * modifier, then box, then write. The static initializer must fill intConstants, stringConstants
 * and bootstrapSpecs, in that order, before TYPE is resolved.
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

import org.bukkit.inventory.ItemStack;

public class WrapperPlayServerSetSlot extends AbstractPacket {
    
    /**
     * Decoded strings, sized by intConstants[12]. The entry at intConstants[0] is the separator
     * bootstrap splits every spec on, so it must be non-null before any call site links.
     */
    private static String[] stringConstants;
    /**
     * Set once in the static initializer from call site 0, after all lookup tables exist.
     */
    public static final PacketType TYPE;
    /**
     * Member specs indexed by the decimal number bootstrap parses from its name argument; each
     * entry is a reference to one stringConstants slot.
     */
    private static String[] bootstrapSpecs;
    /**
     * Every array index, length test and cipher mode in the class reads this array, so nothing
     * else may run before it is filled.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter specs, chosen by the numeric part of a spec.
     */
    private static Class[] bootstrapClasses;
    
    static {
        // The order matters: the string decoders index by intConstants, the specs copy strings,
        // and resolveType runs bootstrap, which reads all three tables.
        initIntConstants();
        initStringConstants();
        initBootstrapSpecs();
        TYPE = resolveType();
    }
    
    /**
     * Gets this wrapper's container through call site 4, a modifier through site 3 and the boxed
     * value through site 5, then writes at index intConstants[0] through site 2. The returned
     * modifier is discarded.
     */
    public void setWindowId(final int value) {
        writeWindowId(getWindowIdModifier(getHandle(this)), WrapperPlayServerSetSlot.intConstants[0], boxWindowId(value));
    }
    
    // Bootstrap for the call sites: each spec holds owner class, member name, a kind marker and a descriptor or type index
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument must be a decimal index into bootstrapSpecs. A non-numeric name,
            // an out-of-range index or a null spec throws inside the try and ends in the catch
            // below.
            final String[] split = WrapperPlayServerSetSlot.bootstrapSpecs[Integer.parseInt(index)].split(WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[0]]);
            // Class.forName(String) loads with this class's defining loader, and it also
            // initializes the owner class if needed.
            final Class<?> clazz = Class.forName(split[WrapperPlayServerSetSlot.intConstants[0]]);
            final String name = split[WrapperPlayServerSetSlot.intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind marker matters, not its characters. It picks among six
            // kinds of lookup.
            final int length = split[WrapperPlayServerSetSlot.intConstants[2]].length();
            // Markers no longer than intConstants[3] denote methods, whose descriptor part is
            // parsed with this class's loader so the parameter types it names resolve here.
            if (length <= WrapperPlayServerSetSlot.intConstants[3]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[WrapperPlayServerSetSlot.intConstants[3]], WrapperPlayServerSetSlot.class.getClassLoader());
                // A marker of exactly that length gives an instance method, found with
                // findVirtual; a shorter one gives a static method.
                if (length == WrapperPlayServerSetSlot.intConstants[3]) {
                    methodHandle = lookup.findVirtual(clazz, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(clazz, name, methodDesc);
                }
            }
            else {
                // Longer markers denote fields, and the spec's numeric part selects the field type
                // from bootstrapClasses. Only two slots are filled, so any other index fails into
                // the catch.
                final Class<?> typeLookup = WrapperPlayServerSetSlot.bootstrapClasses[Integer.parseInt(split[WrapperPlayServerSetSlot.intConstants[3]])];
                // Field kinds by marker length: intConstants[2] gives an instance getter,
                // intConstants[4] a static getter, intConstants[5] an instance setter, and any
                // other longer length falls through to a static setter.
                if (length == WrapperPlayServerSetSlot.intConstants[2]) {
                    methodHandle = lookup.findGetter(clazz, name, typeLookup);
                }
                else if (length == WrapperPlayServerSetSlot.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, name, typeLookup);
                }
                else if (length == WrapperPlayServerSetSlot.intConstants[5]) {
                    methodHandle = lookup.findSetter(clazz, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(clazz, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target permanently, so each call site resolves its member
            // only once.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A failure returns null instead of a CallSite. Linkage.bootstrapSite then rejects
            // that null with a ClassCastException, which it wraps in a BootstrapMethodError that
            // the calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }
    
    public WrapperPlayServerSetSlot(final PacketContainer packetContainer) {
        // Wraps an existing container and hands the superclass the packet type from call site 6.
        // Any check that the container matches that type happens in the superclass.
        super(packetContainer, getPacketType());
    }
    
    private static void initIntConstants() {
        // The array is built from constant expressions alone and reads no other state, which is
        // why it can run first.
        WrapperPlayServerSetSlot.intConstants = new int[13];
        WrapperPlayServerSetSlot.intConstants[0] = (84 + 99 - -16 + 35 ^ 78 + 175 - 106 + 33) & (241 + 187 - 407 + 225 ^ 136 + 66 - 171 + 137 ^ -" ".length());
        WrapperPlayServerSetSlot.intConstants[1] = "".length() ^ " ".length();
        WrapperPlayServerSetSlot.intConstants[2] = "  ".length() ^ " ".length();
        WrapperPlayServerSetSlot.intConstants[3] = "  ".length();
        WrapperPlayServerSetSlot.intConstants[4] = 0x89 ^ 0x8d;
        WrapperPlayServerSetSlot.intConstants[5] = 0x4d ^ 0x6c ^ (0x66 ^ 0x42);
        WrapperPlayServerSetSlot.intConstants[6] = 0x66 ^ 0x6d;
        WrapperPlayServerSetSlot.intConstants[7] = 0x2f ^ 0x26;
        WrapperPlayServerSetSlot.intConstants[8] = ((0x69 ^ 0xA) << "".length() ^ "".length() ^ (0xCD ^ 0xA6) << "".length());
        WrapperPlayServerSetSlot.intConstants[9] = ("  ".length() ^ (0xC6 ^ 0xC3)) << "".length();
        WrapperPlayServerSetSlot.intConstants[10] = (0x10 ^ 0x38) & ~(0x69 ^ 0x41) ^ (0x37 ^ 0x31);
        WrapperPlayServerSetSlot.intConstants[11] = 0x67 ^ 0x6d;
        WrapperPlayServerSetSlot.intConstants[12] = 0x90 ^ 0x9c;
    }
    
    public int getSlot() {
        // The container comes from site 10 and its modifier from site 9; the read at index
        // intConstants[1] goes through site 8 and the unboxing through site 7. If the read returns
        // a non-Integer, the cast throws ClassCastException.
        return unboxSlot((Integer)readSlot(getSlotModifier(getSlotHandle(this)), WrapperPlayServerSetSlot.intConstants[1]));
    }
    
    public WrapperPlayServerSetSlot() {
        // Builds a fresh container typed by call site 11 and passes the type from call site 12 to
        // the superclass.
        super(new PacketContainer(getPacketTypeForContainer()), getSuperPacketType());
        // Gets a modifier of the new handle through sites 15 and 14 and passes it through site 13.
        // The returned modifier is dropped, so only that call's side effects on the packet count.
        useModifier(getInitModifier(getInitHandle(this)));
    }
    
    private static String decryptStringA(final String data, final String key) {
        try {
            // The key bytes are the digest of the key string's UTF-8 bytes, so keys of any length
            // map to one fixed-size key.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // The cipher mode comes from intConstants[3]. The same slot sets the mode in
            // decryptDes.
            cipher.init(WrapperPlayServerSetSlot.intConstants[3], keySpec);
            // The input is Base64 text. The decoded bytes go through doFinal, and the plaintext is
            // read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, whether in digest, cipher setup, padding or Base64, is printed and
            // yields null, so the target stringConstants slot stays null.
            return null;
        }
    }
    
    private static void initStringConstants() {
        // Each slot is filled by one of three decoders. A slot left null by decryptStringA or
        // decryptDes only surfaces later, when bootstrap reads the spec copied from it.
        WrapperPlayServerSetSlot.stringConstants = new String[WrapperPlayServerSetSlot.intConstants[12]];
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[0]] = decryptStringA("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[1]] = decryptDes("", "");
        // decodeXor catches nothing, so malformed Base64 here propagates out of the static
        // initializer as ExceptionInInitializerError and the class is unusable.
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[3]] = decodeXor("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[2]] = decryptStringA("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[4]] = decryptDes("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[5]] = decryptDes("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[10]] = decodeXor("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[9]] = decryptStringA("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[8]] = decryptDes("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[7]] = decryptDes("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[11]] = decryptDes("", "");
        WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[6]] = decryptDes("", "");
    }
    
    private static String decryptDes(final String data, final String key) {
        try {
            // Arrays.copyOf truncates or zero-pads the digest to intConstants[8] bytes, and that
            // array becomes the DES key.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerSetSlot.intConstants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(WrapperPlayServerSetSlot.intConstants[3], keySpec);
            // Decoding mirrors decryptStringA: Base64 text in, decrypted bytes out, read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // As in decryptStringA, failure prints and returns null instead of throwing.
            return null;
        }
    }
    
    public ItemStack getSlotData() {
        // The container comes from site 18 and its modifier from site 17; the read at index
        // intConstants[0] goes through site 16. The cast to ItemStack fails with
        // ClassCastException if the read yields another type.
        return (ItemStack)readSlotData(getSlotDataModifier(getSlotDataHandle(this)), WrapperPlayServerSetSlot.intConstants[0]);
    }
    
    public int getWindowId() {
        // The container comes from site 22 and its modifier from site 21; the read at index
        // intConstants[0] goes through site 20 and the unboxing through site 19.
        return unboxWindowId((Integer)readWindowId(getWindowIdReadModifier(getWindowIdReadHandle(this)), WrapperPlayServerSetSlot.intConstants[0]));
    }
    
    private static void initBootstrapSpecs() {
        // The array length is intConstants[6], and each slot takes the string of one
        // stringConstants slot. This mapping from spec index to string slot decides which member
        // each numbered call site resolves to.
        WrapperPlayServerSetSlot.bootstrapSpecs = new String[WrapperPlayServerSetSlot.intConstants[6]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[7]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[1]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[3]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[3]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[8]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[2]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[2]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[4]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[9]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[5]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[10]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[10]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[11]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[9]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[0]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[8]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[4]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[7]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[1]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[11]];
        WrapperPlayServerSetSlot.bootstrapSpecs[WrapperPlayServerSetSlot.intConstants[5]] = WrapperPlayServerSetSlot.stringConstants[WrapperPlayServerSetSlot.intConstants[6]];
        // Only two field types are available to getter and setter specs: PacketContainer and
        // PacketType.
        WrapperPlayServerSetSlot.bootstrapClasses = new Class[WrapperPlayServerSetSlot.intConstants[3]];
        WrapperPlayServerSetSlot.bootstrapClasses[WrapperPlayServerSetSlot.intConstants[1]] = PacketContainer.class;
        WrapperPlayServerSetSlot.bootstrapClasses[WrapperPlayServerSetSlot.intConstants[0]] = PacketType.class;
    }
    
    public void setSlot(final int value) {
        // The container comes from site 25 and the modifier from site 24; the value is boxed
        // through site 26 and written at index intConstants[1] through site 23.
        writeSlot(getSlotWriteModifier(getSlotWriteHandle(this)), WrapperPlayServerSetSlot.intConstants[1], boxSlot(value));
    }
    
    public void setSlotData(final ItemStack itemStack) {
        // The container comes from site 29 and the modifier from site 28; the ItemStack is written
        // unchanged at index intConstants[0] through site 27. A null ItemStack is passed through
        // as is.
        writeSlotData(getSlotDataWriteModifier(getSlotDataWriteHandle(this)), WrapperPlayServerSetSlot.intConstants[0], itemStack);
    }
    
    private static String decodeXor(String data, final String key) {
        // The data is first Base64-decoded to UTF-8 text, and the XOR runs over its chars, not
        // over the raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // i indexes the key and j indexes the data. Both advance together, so the key repeats
        // cyclically: with a three-char key, data positions 0 to 4 use key chars 0, 1, 2, 0, 1
        // when both start at zero.
        int i = WrapperPlayServerSetSlot.intConstants[0];
        final char[] charArray = data.toCharArray();
        final int length = charArray.length;
        int j = WrapperPlayServerSetSlot.intConstants[0];
        while (j < length) {
            final char c = charArray[j];
            // XOR of two chars widens to int, and the cast keeps the low 16 bits, so every result
            // is a valid char.
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
            ++j;
        }
        return String.valueOf(sb);
    }
    
    private static PacketType resolveType() {
        // Call site 0. An empty cell means this is the first use, so the site is bootstrapped and
        // the result stored.
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The method type passed here is also the type that bootstrapSite requires the
                // returned target to have exactly.
                linkage = Linkage.store(0, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                // The error is cached, so every later call rethrows the same LinkageError instead
                // of retrying the bootstrap.
                linkage = Linkage.store(0, null, bootstrapMethodError);
            }
        }
        try {
            // invokeExact matches the call's symbolic type exactly. The cast to PacketType is part
            // of that type, and dropping it would make the call expect Object and throw
            // WrongMethodTypeException.
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // Throwables raised by the target pass through unwrapped, checked ones included.
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to the static bootstrap method, and every other call site in the
        // class shares it.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.store(1, MethodHandles.lookup().findStatic(WrapperPlayServerSetSlot.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective failures become the matching LinkageError so that Linkage.get can
                // throw them unchecked.
                linkage = Linkage.store(1, null, Linkage.toLinkageError(ex));
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(1, null, bootstrapMethodError);
            }
        }
        return (MethodHandle)linkage.get();
    }
    
    private static MethodType bootstrapMethodType() {
        // This must match the parameter list of bootstrap, or findStatic fails with
        // NoSuchMethodException.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    
    private static MethodType noArgPacketTypeType() {
        // The type shared by the four call sites that produce a PacketType with no arguments:
        // sites 0, 6, 11 and 12.
        return MethodType.methodType(PacketType.class, new Class[0]);
    }
    
    private static StructureModifier writeWindowId(final StructureModifier structureModifier, final int index, final Object value) {
        // Call site 2. Its target takes a modifier, an int index and an Object value.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.store(2, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(2, null, bootstrapMethodError);
            }
        }
        try {
            // The index stays a primitive int and the value a plain Object, so the arguments match
            // writeType exactly.
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType writeType() {
        // Shared by the three write call sites, 2, 23 and 27. The value is typed Object so that
        // one descriptor fits both Integer and ItemStack writes.
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, Integer.TYPE, Object.class });
    }
    
    private static StructureModifier getWindowIdModifier(final PacketContainer packetContainer) {
        // Call site 3 obtains the modifier used for window-id writes.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.store(3, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(3, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType containerToModifierType() {
        // Shared by every call site that maps a container to a modifier: 3, 9, 14, 17, 21, 24 and
        // 28.
        return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class });
    }
    
    private static PacketContainer getHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 4 yields the container behind this wrapper for window-id writes.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.store(4, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(4, null, bootstrapMethodError);
            }
        }
        try {
            // The wrapper goes in as the call's only argument, and the result is cast so that
            // invokeExact sees the return type PacketContainer.
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType handleType() {
        // Shared by every call site that maps a wrapper to its container: 4, 10, 15, 18, 22, 25
        // and 29.
        return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayServerSetSlot.class });
    }
    
    private static Integer boxWindowId(final int value) {
        // Call site 5 turns the primitive window id into an Integer for the Object-typed write.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.store(5, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(5, null, bootstrapMethodError);
            }
        }
        try {
            return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType boxIntType() {
        // Primitive int to Integer, the boxing shape used by sites 5 and 26.
        return MethodType.methodType(Integer.class, new Class[] { Integer.TYPE });
    }
    
    private static PacketType getPacketType() {
        // Call site 6 supplies the packet type passed to the superclass when an existing container
        // is wrapped.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.store(6, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(6, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static int unboxSlot(final Integer value) {
        // Call site 7 converts the Integer that getSlot reads back to an int.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.store(7, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(7, null, bootstrapMethodError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType unboxIntType() {
        // Integer to primitive int, the unboxing shape used by sites 7 and 19.
        return MethodType.methodType(Integer.TYPE, new Class[] { Integer.class });
    }
    
    private static Object readSlot(final StructureModifier structureModifier, final int index) {
        // Call site 8 reads the slot field through the given modifier at the given index.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.store(8, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(8, null, bootstrapMethodError);
            }
        }
        try {
            // The result is returned as Object, with no cast. That matches readType's return type
            // for invokeExact, and the caller does the cast.
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType readType() {
        // Shared by the three read call sites, 8, 16 and 20.
        return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, Integer.TYPE });
    }
    
    private static StructureModifier getSlotModifier(final PacketContainer packetContainer) {
        // Call site 9 obtains the modifier used when reading the slot.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.store(9, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(9, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getSlotHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 10 yields the container for getSlot.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.store(10, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(10, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketType getPacketTypeForContainer() {
        // Call site 11 supplies the type used to construct the fresh PacketContainer in the
        // no-argument constructor.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.store(11, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(11, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketType getSuperPacketType() {
        // Call site 12 supplies the type passed to the superclass in the no-argument constructor.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.store(12, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketTypeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(12, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier useModifier(final StructureModifier structureModifier) {
        // Call site 13 takes a modifier and returns one. The only caller ignores the result.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.store(13, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", useModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(13, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType useModifierType() {
        // Modifier in, modifier out.
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class });
    }
    
    private static StructureModifier getInitModifier(final PacketContainer packetContainer) {
        // Call site 14 obtains the modifier that the no-argument constructor hands to useModifier.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.store(14, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(14, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getInitHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 15 yields the freshly constructed wrapper's container during construction. It
        // runs only after the super constructor has returned.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.store(15, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(15, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static Object readSlotData(final StructureModifier structureModifier, final int index) {
        // Call site 16 reads the item field for getSlotData.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.store(16, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(16, null, bootstrapMethodError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier getSlotDataModifier(final PacketContainer packetContainer) {
        // Call site 17 obtains the modifier used when reading the item.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.store(17, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(17, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getSlotDataHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 18 yields the container for getSlotData.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.store(18, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(18, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static int unboxWindowId(final Integer value) {
        // Call site 19 converts the Integer that getWindowId reads to an int.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.store(19, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(19, null, bootstrapMethodError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static Object readWindowId(final StructureModifier structureModifier, final int index) {
        // Call site 20 reads the window id through the given modifier and index.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.store(20, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(20, null, bootstrapMethodError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier getWindowIdReadModifier(final PacketContainer packetContainer) {
        // Call site 21 obtains the modifier used when reading the window id.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.store(21, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(21, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getWindowIdReadHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 22 yields the container for getWindowId.
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.store(22, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(22, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier writeSlot(final StructureModifier structureModifier, final int index, final Object value) {
        // Call site 23 writes the boxed slot value.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.store(23, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(23, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier getSlotWriteModifier(final PacketContainer packetContainer) {
        // Call site 24 obtains the modifier used for slot writes.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.store(24, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(24, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getSlotWriteHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 25 yields the container for setSlot.
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.store(25, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(25, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static Integer boxSlot(final int value) {
        // Call site 26 boxes the slot index for the Object-typed write.
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.store(26, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(26, null, bootstrapMethodError);
            }
        }
        try {
            return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier writeSlotData(final StructureModifier structureModifier, final int index, final Object value) {
        // Call site 27 writes the ItemStack through the given modifier.
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.store(27, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(27, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static StructureModifier getSlotDataWriteModifier(final PacketContainer packetContainer) {
        // Call site 28 obtains the modifier used for item writes.
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.store(28, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(28, null, bootstrapMethodError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getSlotDataWriteHandle(final WrapperPlayServerSetSlot wrapperPlayServerSetSlot) {
        // Call site 29, the highest cell index, yields the container for setSlotData.
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.store(29, Linkage.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            }
            catch (LinkageError bootstrapMethodError) {
                linkage = Linkage.store(29, null, bootstrapMethodError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayServerSetSlot);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * An immutable per-call-site record holding either a linked value, such as a CallSite or
     * MethodHandle, or the LinkageError from linking it. Exactly one of the two is meaningful.
     */
    private static final class Linkage
    {
        /**
         * Thirty cells, numbered 0 to 29, one per call site. Each helper reads and writes only its
         * own fixed cell.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage store(final int cell, final Object value, final LinkageError error) {
            // compareAndSet installs a record only into an empty cell. When two threads link the
            // same site at once, the first store wins.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            // Re-reading the cell returns the winner's record, so a thread that lost the race
            // drops its own result and uses the shared one.
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                // A cached failure is thrown on every call rather than just once.
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * The arguments must be lookup, name and expected type, in that order, because
         * arguments[2] is compared with the returned target's type.
         */
        static Object bootstrapSite(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    // A non-CallSite result, such as the null that bootstrap returns on failure,
                    // is rejected here and then wrapped as a BootstrapMethodError below.
                    throw new ClassCastException();
                }
                // For example, if the bootstrap resolves a member whose type is not the exact type
                // the helper asked for, the site is rejected here, before invokeExact could fail
                // later.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including the LinkageErrors thrown above, propagate as they are, so
                // callers can cache them directly.
                throw error;
            }
            catch (Throwable thrown) {
                // Any other Throwable is wrapped, so helpers only ever see a LinkageError from
                // linking.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object bootstrapConstant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // The handle must accept a Lookup first and at least one more argument; any other
                // shape fails at once with BootstrapMethodError.
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // identity of the class in arguments[2] converts the bootstrap result to that
                    // type, so a wrong type fails on conversion.
                    return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            // An existing LinkageError cause is returned as it is, without a new wrapper.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The error defaults to IncompatibleClassChangeError. The checks below narrow it, and
            // the last matching check decides.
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
            // The new error's cause is the original cause when there is one, else the exception
            // itself. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError caused by that exception.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }
        
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            // The size must cover the highest cell index in use, 29, or AtomicReferenceArray.get
            // throws IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<Linkage>(30);
        }
    }
}
