/*
 * Wraps a ProtocolLib PacketContainer for a client block-place packet and exposes typed getters
 * and setters for a block position, a face number, a held ItemStack and three cursor floats. No
 * accessor calls ProtocolLib directly; each chains private static helpers that fetch the
 * container, fetch a StructureModifier, read or write one slot, and box or unbox the value. Each
 * helper lazily links a ConstantCallSite through bootstrap, which takes the owner class, member
 * name and signature from the linkSpecs table. The static initializer must fill constants, then
 * strings, then linkSpecs, before TYPE is resolved through that same linking path. Linked sites
 * and link failures are cached in Linkage.cells, one slot per helper.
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

import org.bukkit.inventory.ItemStack;

public class WrapperPlayClientBlockPlace extends AbstractPacket {
    /**
     * Small integers used as array indices, handle-kind codes, a cipher mode and a key length
     * across the whole class. Every other table and accessor reads it, so initConstants must run
     * before anything else in the static initializer.
     */
    private static int[] constants;
    /**
     * Field types for field-handle specs: bootstrap parses the third part of such a spec as a
     * decimal index into this array. initLinkSpecs fills it with PacketType at index 0 and
     * PacketContainer at index 1.
     */
    private static Class[] classes;
    /**
     * The packet type, set once during class initialization by packetType0. It therefore comes
     * from a linked call site and not from a direct field reference.
     */
    public static final PacketType TYPE;
    /**
     * Decoded text table with 16 entries. Entry 0 is the separator bootstrap uses to split a spec.
     * Entries 1 to 15 are copied one-to-one into linkSpecs.
     */
    private static String[] strings;
    /**
     * One spec text per link target, 15 slots. bootstrap receives the slot number as a decimal
     * string and splits the text into owner, name, descriptor-or-type-index and a kind part.
     */
    private static String[] linkSpecs;
    static {
        // The order is required: initStrings and initLinkSpecs index through constants, and
        // initLinkSpecs copies from strings, so reordering these calls would read null arrays.
        WrapperPlayClientBlockPlace.initConstants();
        WrapperPlayClientBlockPlace.initStrings();
        WrapperPlayClientBlockPlace.initLinkSpecs();
        // Resolved last because packetType0 links through bootstrap, which reads linkSpecs and
        // strings. If this throws, class initialization fails and the JVM reports an
        // ExceptionInInitializerError on first use of the class.
        TYPE = packetType0();
    }
    // Resolves a call site from its spec: owner class, member name, descriptor or type index;
    // the length of the fourth part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // spec is the decimal slot number in linkSpecs. String.split treats the separator as a
            // regular expression, so the separator text is matched as a pattern, not a literal.
            String[] parts = linkSpecs[Integer.parseInt(spec)].split(strings[constants[0]]);
            // The first part is a binary class name, loaded with Class.forName from this class's
            // context.
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            MethodHandle call = null;
            // Only the length of the fourth part matters, never its characters. With constants 0
            // to 5 equal to 0 to 5: length 2 gives findVirtual, lengths 0 or 1 give findStatic, 3
            // gives findGetter, 4 gives findStaticGetter, 5 gives findSetter, and any longer
            // length gives findStaticSetter.
            int kind = parts[constants[3]].length();
            if (kind <= constants[2]) {
                // For method handles the third part is a JVM method descriptor such as
                // (I)Ljava/lang/Object; and it is parsed against this class's loader so that the
                // plugin's own types resolve.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[2]], WrapperPlayClientBlockPlace.class.getClassLoader());
                if (kind == constants[2]) {
                    call = lookup.findVirtual(owner, name, descriptor);
                } else {
                    call = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For field handles the third part is a decimal index into classes. For example
                // "1" selects PacketContainer as the field type.
                Class<?> fieldType = classes[Integer.parseInt(parts[constants[2]])];
                if (kind == constants[3]) {
                    call = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    call = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    call = lookup.findSetter(owner, name, fieldType);
                } else {
                    call = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite can never be retargeted, so once a helper's cell holds this site,
            // that helper always calls the same member.
            return new ConstantCallSite(call);
        }
        catch (Exception exc) {
            // Any failure is printed and turned into a null return. Linkage.bindSite then sees a
            // non-CallSite, throws ClassCastException and wraps it in BootstrapMethodError, so the
            // caller stores a LinkageError in its cell instead of crashing here.
            exc.printStackTrace();
            return null;
        }
    }
    // Base64-decodes the text and XORs it with the repeating key.
    private static String decodeXor(String data, String key) {
        // The Base64 payload is first turned back into UTF-8 text, and the XOR below works on the
        // chars of that text, not on raw bytes.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex advances with i and wraps by modulo, so the key repeats. With a 3-char key,
        // data chars 0, 1, 2, 3, 4 use key chars 0, 1, 2, 0, 1.
        int keyIndex = constants[0];
        char[] dataChars = data.toCharArray();
        int length = dataChars.length;
        int i = constants[0];
        while (i < length) {
            char c = dataChars[i];
            // XOR is its own inverse, so encoding with the same key and loop would give back the
            // Base64 input text.
            stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }
    /**
     * Chain: containerOf4 gives this wrapper's container, modifierOf3 gives a StructureModifier
     * over it, readField2 reads slot constants[1], and unboxFloat1 turns the Float into a float.
     * If the slot holds another type, the cast throws ClassCastException.
     */
    public float getCursorPositionY() {
        Float boxed = (Float)WrapperPlayClientBlockPlace.readField2(WrapperPlayClientBlockPlace.modifierOf3(WrapperPlayClientBlockPlace.containerOf4(this)), constants[1]);
        float value = WrapperPlayClientBlockPlace.unboxFloat1(boxed);
        return value;
    }
    /**
     * Reads slot constants[0] through its own container, modifier and read helpers (cells 8, 7 and
     * 6) and casts the result to ItemStack.
     */
    public ItemStack getHeldItem() {
        return (ItemStack)WrapperPlayClientBlockPlace.readField5(WrapperPlayClientBlockPlace.modifierOf6(WrapperPlayClientBlockPlace.containerOf7(this)), constants[0]);
    }
    /**
     * Wraps an existing packet without copying it. The packet type passed to AbstractPacket comes
     * from the linked helper packetType8, not from TYPE.
     */
    public WrapperPlayClientBlockPlace(PacketContainer packet) {
        super(packet, WrapperPlayClientBlockPlace.packetType8());
    }
    /**
     * Derives an AES-style secret key by hashing the UTF-8 key text with a MessageDigest. It then
     * initializes the cipher with mode constants[2], which is 2 and equals Cipher.DECRYPT_MODE,
     * and decrypts the Base64-decoded data into UTF-8 text.
     */
    private static String decryptDefault(String data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exc) {
            // On any exception the trace is printed and null is returned, so the strings slot
            // being filled ends up null and the error surfaces only when bootstrap later reads
            // that spec.
            exc.printStackTrace();
            return null;
        }
    }
    /**
     * Writes the position into slot constants[0] of the modifier from modifierOf10. The modifier
     * that writeField9 returns is discarded.
     */
    public void setLocation(BlockPosition value) {
        WrapperPlayClientBlockPlace.writeField9(WrapperPlayClientBlockPlace.modifierOf10(WrapperPlayClientBlockPlace.containerOf11(this)), constants[0], value);
    }
    /**
     * Same chain as getCursorPositionY, but through cells 16, 15, 14 and 13, reading slot
     * constants[2].
     */
    public float getCursorPositionZ() {
        Float boxed = (Float)WrapperPlayClientBlockPlace.readField13(WrapperPlayClientBlockPlace.modifierOf14(WrapperPlayClientBlockPlace.containerOf15(this)), constants[2]);
        float value = WrapperPlayClientBlockPlace.unboxFloat12(boxed);
        return value;
    }
    /**
     * Boxes the float with boxFloat19 and writes it to slot constants[1], the same slot
     * getCursorPositionY reads.
     */
    public void setCursorPositionY(float value) {
        WrapperPlayClientBlockPlace.writeField16(WrapperPlayClientBlockPlace.modifierOf17(WrapperPlayClientBlockPlace.containerOf18(this)), constants[1], WrapperPlayClientBlockPlace.boxFloat19(value));
    }
    /**
     * Reads slot constants[0] through the modifier from modifierOf22, casts to Integer, and
     * unboxes with unboxInt20. The cast fails if the slot holds a non-Integer.
     */
    public int getFace() {
        return WrapperPlayClientBlockPlace.unboxInt20((Integer)WrapperPlayClientBlockPlace.readField21(WrapperPlayClientBlockPlace.modifierOf22(WrapperPlayClientBlockPlace.containerOf23(this)), constants[0]));
    }
    /**
     * Writes the boxed float to slot constants[2], the slot getCursorPositionZ reads, using cells
     * 27, 26, 25 and 28.
     */
    public void setCursorPositionZ(float value) {
        WrapperPlayClientBlockPlace.writeField24(WrapperPlayClientBlockPlace.modifierOf25(WrapperPlayClientBlockPlace.containerOf26(this)), constants[2], WrapperPlayClientBlockPlace.boxFloat27(value));
    }
    /**
     * Fills 17 entries from constant expressions. Entries 1 to 3 are the lengths of one to three
     * spaces, entries 0, 4 and 5 evaluate to 0, 4 and 5, and the XOR mixes give the rest. For
     * example, entry 7 is 0xD ^ 7 = 10, and entry 10 is 0xCA ^ 0xC2 = 8, which decryptDes uses as
     * its key length.
     */
    private static void initConstants() {
        constants = new int[17];
        WrapperPlayClientBlockPlace.constants[0] = (0x9E ^ 0xB0) & ~(0x62 ^ 0x4C);
        WrapperPlayClientBlockPlace.constants[1] = " ".length();
        WrapperPlayClientBlockPlace.constants[2] = "  ".length();
        WrapperPlayClientBlockPlace.constants[3] = "   ".length();
        WrapperPlayClientBlockPlace.constants[4] = 0x93 ^ 0x97;
        WrapperPlayClientBlockPlace.constants[5] = 0x4E ^ 0x4B;
        WrapperPlayClientBlockPlace.constants[6] = 0x71 ^ 0x7E;
        WrapperPlayClientBlockPlace.constants[7] = 0xD ^ 7;
        WrapperPlayClientBlockPlace.constants[8] = 0x3B ^ 0x30 ^ (0x6B ^ 0x66);
        WrapperPlayClientBlockPlace.constants[9] = 0xFB ^ 0xB2 ^ (0x58 ^ 0x16);
        WrapperPlayClientBlockPlace.constants[10] = 0xCA ^ 0xC2;
        // Addition binds tighter than XOR here: 55 + 91 - 45 + 43 is 144 and 65 + 117 - 141 + 114
        // is 155, so the entry is 144 ^ 155 = 11.
        WrapperPlayClientBlockPlace.constants[11] = 55 + 91 - 45 + 43 ^ 65 + 117 - 141 + 114;
        WrapperPlayClientBlockPlace.constants[12] = 0x96 ^ 0x98;
        WrapperPlayClientBlockPlace.constants[13] = 0x48 ^ 0x3E ^ 26 + 71 - -26 + 4;
        WrapperPlayClientBlockPlace.constants[14] = 0x87 ^ 0x8B;
        WrapperPlayClientBlockPlace.constants[15] = 0xE4 ^ 0x94 ^ (0x9 ^ 0x74);
        WrapperPlayClientBlockPlace.constants[16] = 0x3A ^ 0x21 ^ (0xA7 ^ 0xAC);
    }
    /**
     * Writes the boxed float to slot constants[0], which getCursorPositionX reads, using cells 31,
     * 30, 29 and 32.
     */
    public void setCursorPositionX(float value) {
        WrapperPlayClientBlockPlace.writeField28(WrapperPlayClientBlockPlace.modifierOf29(WrapperPlayClientBlockPlace.containerOf30(this)), constants[0], WrapperPlayClientBlockPlace.boxFloat31(value));
    }
    /**
     * Like decryptDefault, but it truncates the digest to constants[10] = 8 bytes, the key size
     * DES requires, so a longer digest still forms a valid DES key.
     */
    private static String decryptDes(String data, String key) {
        try {
            // Arrays.copyOf keeps the first 8 digest bytes. It would pad with zeros only if the
            // digest were shorter than 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }
    /**
     * Boxes the int with boxInt35 and writes it to slot constants[0], which getFace reads.
     */
    public void setFace(int value) {
        WrapperPlayClientBlockPlace.writeField32(WrapperPlayClientBlockPlace.modifierOf33(WrapperPlayClientBlockPlace.containerOf34(this)), constants[0], WrapperPlayClientBlockPlace.boxInt35(value));
    }
    /**
     * Reads slot constants[0] of the modifier from modifierOf37 and casts it to BlockPosition.
     */
    public BlockPosition getLocation() {
        return (BlockPosition)WrapperPlayClientBlockPlace.readField36(WrapperPlayClientBlockPlace.modifierOf37(WrapperPlayClientBlockPlace.containerOf38(this)), constants[0]);
    }
    /**
     * Builds a fresh container for the type from packetType39 and passes the type from
     * packetType40 to AbstractPacket. It then runs modifierOfModifier41 on the container's
     * modifier; that result is discarded, so the call matters only for its effect on the new
     * packet.
     */
    public WrapperPlayClientBlockPlace() {
        super(new PacketContainer(WrapperPlayClientBlockPlace.packetType39()), WrapperPlayClientBlockPlace.packetType40());
        WrapperPlayClientBlockPlace.modifierOfModifier41(WrapperPlayClientBlockPlace.modifierOf42(WrapperPlayClientBlockPlace.containerOf43(this)));
    }
    /**
     * Copies strings 1 to 15 into linkSpecs slots 0 to 14 in a permuted order. The constant values
     * make each slot receive exactly one string, for example slot 10 gets strings[1] and slot 0
     * gets strings[15]. strings[0] is not copied because it is the separator.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[constants[6]];
        linkSpecs[constants[7]] = strings[constants[1]];
        linkSpecs[constants[8]] = strings[constants[2]];
        linkSpecs[constants[9]] = strings[constants[3]];
        linkSpecs[constants[10]] = strings[constants[4]];
        linkSpecs[constants[11]] = strings[constants[5]];
        linkSpecs[constants[12]] = strings[constants[8]];
        linkSpecs[constants[5]] = strings[constants[9]];
        linkSpecs[constants[3]] = strings[constants[10]];
        linkSpecs[constants[13]] = strings[constants[13]];
        linkSpecs[constants[2]] = strings[constants[7]];
        linkSpecs[constants[4]] = strings[constants[11]];
        linkSpecs[constants[14]] = strings[constants[14]];
        linkSpecs[constants[15]] = strings[constants[15]];
        linkSpecs[constants[1]] = strings[constants[12]];
        linkSpecs[constants[0]] = strings[constants[6]];
        // Only two field types exist, so any field-handle spec must name index 0 or 1 or bootstrap
        // will index out of bounds.
        classes = new Class[constants[2]];
        classes[constants[1]] = PacketContainer.class;
        classes[constants[0]] = PacketType.class;
    }
    /**
     * Decodes all 16 entries, indices 0 to 15, each exactly once, with one of three decoders. The
     * two cipher decoders return null on failure, so a failed entry stays null until bootstrap
     * reads it.
     */
    private static void initStrings() {
        strings = new String[constants[16]];
        strings[constants[0]] = WrapperPlayClientBlockPlace.decryptDes("", "");
        strings[constants[1]] = WrapperPlayClientBlockPlace.decryptDefault("", "");
        strings[constants[2]] = WrapperPlayClientBlockPlace.decryptDefault("", "");
        strings[constants[3]] = WrapperPlayClientBlockPlace.decryptDes("", "");
        strings[constants[4]] = WrapperPlayClientBlockPlace.decryptDefault("", "");
        strings[constants[5]] = WrapperPlayClientBlockPlace.decodeXor("", "");
        strings[constants[8]] = WrapperPlayClientBlockPlace.decodeXor("", "");
        strings[constants[9]] = WrapperPlayClientBlockPlace.decryptDefault("", "");
        strings[constants[10]] = WrapperPlayClientBlockPlace.decryptDes("", "");
        strings[constants[13]] = WrapperPlayClientBlockPlace.decodeXor("", "");
        strings[constants[7]] = WrapperPlayClientBlockPlace.decryptDefault("", "");
        strings[constants[11]] = WrapperPlayClientBlockPlace.decodeXor("", "");
        strings[constants[14]] = WrapperPlayClientBlockPlace.decodeXor("", "");
        strings[constants[15]] = WrapperPlayClientBlockPlace.decryptDefault("", "");
        strings[constants[12]] = WrapperPlayClientBlockPlace.decryptDes("", "");
        strings[constants[6]] = WrapperPlayClientBlockPlace.decryptDes("", "");
    }
    /**
     * Reads slot constants[0] through cells 48, 47 and 46, then unboxes with unboxFloat44. The
     * slot index matches setCursorPositionX.
     */
    public float getCursorPositionX() {
        Float boxed = (Float)WrapperPlayClientBlockPlace.readField45(WrapperPlayClientBlockPlace.modifierOf46(WrapperPlayClientBlockPlace.containerOf47(this)), constants[0]);
        float value = WrapperPlayClientBlockPlace.unboxFloat44(boxed);
        return value;
    }
    /**
     * Writes the ItemStack to slot constants[0] through cells 51, 50 and 49. The slot matches
     * getHeldItem.
     */
    public void setHeldItem(ItemStack value) {
        WrapperPlayClientBlockPlace.writeField48(WrapperPlayClientBlockPlace.modifierOf49(WrapperPlayClientBlockPlace.containerOf50(this)), constants[0], value);
    }
    /**
     * Every helper below follows this pattern. It reads its own cell; on the first call it links a
     * site by calling bootstrap through linkHandle with this class's lookup, a spec argument and
     * its signature, then stores the site or the LinkageError. Finally it invokes the target with
     * exactly typed arguments. This one fills TYPE through cell 0.
     */
    private static PacketType packetType0() {
        // The lookup is repeated on every call, and the cell is read first so that an already
        // linked site skips linking entirely.
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(0, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature1()), null);
            }
            catch (LinkageError linkageError) {
                // A link failure is cached, not retried, so every later call throws the same error
                // from Linkage.get.
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact matches the symbolic type (no arguments, returns PacketType) against
            // signature1. Changing the cast here without changing the signature gives
            // WrongMethodTypeException.
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            // rethrow passes the original throwable through unchanged, including the cached
            // LinkageError from get and any checked exception from the target.
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Returns a handle to the static bootstrap method, looked up by signature0 and cached in cell
     * 1. All other helpers call this to get the method that builds their call sites.
     */
    private static MethodHandle linkHandle() {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientBlockPlace.class, "", WrapperPlayClientBlockPlace.signature0()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective exceptions become LinkageError subclasses so that cell 1 holds the
                // same kind of failure as the other cells.
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(1, null, WrapperPlayClientBlockPlace.Linkage.toError(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(1, null, linkageError);
            }
        }
        // get is outside any try here, so a cached failure propagates as the LinkageError itself
        // to the helper being linked, which stores it in that helper's cell too.
        return (MethodHandle)linkage.get();
    }
    /**
     * Matches bootstrap's parameter list (Lookup, String, MethodType) and its CallSite return
     * type. A change to bootstrap's parameters must be mirrored here or linkHandle fails.
     */
    private static MethodType signature0() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }
    /**
     * No arguments, returns PacketType. It is shared by packetType0, packetType8, packetType39 and
     * packetType40, and bindSite rejects any site whose target has another type.
     */
    private static MethodType signature1() {
        Class<?>[] parameters = new Class[]{};
        return MethodType.methodType(PacketType.class, parameters);
    }
    /**
     * Converts a Float to a float through cell 2 with type (Float)float. It serves
     * getCursorPositionY only.
     */
    private static float unboxFloat1(Float value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(2, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (float)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (Float)float, used by the three unboxFloat helpers.
     */
    private static MethodType signature2() {
        Class<?>[] parameters = new Class[]{Float.class};
        return MethodType.methodType(Float.TYPE, parameters);
    }
    /**
     * Reads one slot through cell 3 with type (StructureModifier, int)Object. It serves
     * getCursorPositionY; the Object result is cast by the caller.
     */
    private static Object readField2(StructureModifier structureModifier, int index) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(3, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (StructureModifier, int)Object, shared by every readField helper. The primitive int
     * matters because invokeExact does not box.
     */
    private static MethodType signature3() {
        Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameters);
    }
    /**
     * Gets a StructureModifier from a container through cell 4. It serves getCursorPositionY.
     */
    private static StructureModifier modifierOf3(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(4, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (PacketContainer)StructureModifier, shared by every modifierOf helper.
     */
    private static MethodType signature4() {
        Class<?>[] parameters = new Class[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }
    /**
     * Gets the container behind a wrapper through cell 5 for getCursorPositionY. The wrapper is
     * passed as an argument, so the target may be a virtual method or a getter on it.
     */
    private static PacketContainer containerOf4(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(5, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (WrapperPlayClientBlockPlace)PacketContainer, shared by every containerOf helper.
     */
    private static MethodType signature5() {
        Class<?>[] parameters = new Class[]{WrapperPlayClientBlockPlace.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }
    /**
     * Reads a slot for getHeldItem through cell 6 with the same type as readField2. It links
     * separately, so its spec alone decides what it calls.
     */
    private static Object readField5(StructureModifier structureModifier, int index) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(6, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for getHeldItem through cell 7.
     */
    private static StructureModifier modifierOf6(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(7, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for getHeldItem through cell 8.
     */
    private static PacketContainer containerOf7(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(8, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Packet type for the wrapping constructor, linked in cell 9 with signature1.
     */
    private static PacketType packetType8() {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(9, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Writes a slot through cell 10 with type (StructureModifier, int, Object)StructureModifier.
     * It serves setLocation; the value is passed as Object, so no type check happens here.
     */
    private static StructureModifier writeField9(StructureModifier structureModifier, int index, Object value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(10, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (StructureModifier, int, Object)StructureModifier, shared by every writeField helper.
     */
    private static MethodType signature6() {
        Class<?>[] parameters = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }
    /**
     * Modifier lookup for setLocation through cell 11.
     */
    private static StructureModifier modifierOf10(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(11, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for setLocation through cell 12.
     */
    private static PacketContainer containerOf11(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(12, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Unboxes a Float for getCursorPositionZ through cell 13 with signature2.
     */
    private static float unboxFloat12(Float value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(13, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (float)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Reads a slot for getCursorPositionZ through cell 14 with signature3.
     */
    private static Object readField13(StructureModifier structureModifier, int index) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(14, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for getCursorPositionZ through cell 15.
     */
    private static StructureModifier modifierOf14(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(15, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for getCursorPositionZ through cell 16.
     */
    private static PacketContainer containerOf15(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(16, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Writes a slot for setCursorPositionY through cell 17 with signature6.
     */
    private static StructureModifier writeField16(StructureModifier structureModifier, int index, Object value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(17, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for setCursorPositionY through cell 18.
     */
    private static StructureModifier modifierOf17(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(18, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for setCursorPositionY through cell 19.
     */
    private static PacketContainer containerOf18(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(19, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Boxes a float to Float for setCursorPositionY through cell 20 with type (float)Float.
     */
    private static Float boxFloat19(float value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(20, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (Float)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (float)Float, shared by the three boxFloat helpers.
     */
    private static MethodType signature7() {
        Class<?>[] parameters = new Class[]{Float.TYPE};
        return MethodType.methodType(Float.class, parameters);
    }
    /**
     * Unboxes an Integer for getFace through cell 21 with type (Integer)int.
     */
    private static int unboxInt20(Integer value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(21, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature8()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (Integer)int, used only by unboxInt20.
     */
    private static MethodType signature8() {
        Class<?>[] parameters = new Class[]{Integer.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }
    /**
     * Reads a slot for getFace through cell 22 with signature3.
     */
    private static Object readField21(StructureModifier structureModifier, int index) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(22, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for getFace through cell 23.
     */
    private static StructureModifier modifierOf22(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(23, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for getFace through cell 24.
     */
    private static PacketContainer containerOf23(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(24, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Writes a slot for setCursorPositionZ through cell 25 with signature6.
     */
    private static StructureModifier writeField24(StructureModifier structureModifier, int index, Object value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(25, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for setCursorPositionZ through cell 26.
     */
    private static StructureModifier modifierOf25(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(26, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(26, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for setCursorPositionZ through cell 27.
     */
    private static PacketContainer containerOf26(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(27, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(27, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Boxes a float for setCursorPositionZ through cell 28 with signature7.
     */
    private static Float boxFloat27(float value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(28, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(28, null, linkageError);
            }
        }
        try {
            return (Float)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Writes a slot for setCursorPositionX through cell 29 with signature6.
     */
    private static StructureModifier writeField28(StructureModifier structureModifier, int index, Object value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(29, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(29, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for setCursorPositionX through cell 30.
     */
    private static StructureModifier modifierOf29(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(30, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(30, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for setCursorPositionX through cell 31.
     */
    private static PacketContainer containerOf30(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(31, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(31, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Boxes a float for setCursorPositionX through cell 32 with signature7.
     */
    private static Float boxFloat31(float value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(32, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature7()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(32, null, linkageError);
            }
        }
        try {
            return (Float)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Writes a slot for setFace through cell 33 with signature6.
     */
    private static StructureModifier writeField32(StructureModifier structureModifier, int index, Object value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(33, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(33, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for setFace through cell 34.
     */
    private static StructureModifier modifierOf33(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(34, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(34, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for setFace through cell 35.
     */
    private static PacketContainer containerOf34(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(35, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(35, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Boxes an int to Integer for setFace through cell 36 with type (int)Integer.
     */
    private static Integer boxInt35(int value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(36, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature9()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(36, null, linkageError);
            }
        }
        try {
            return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (int)Integer, used only by boxInt35.
     */
    private static MethodType signature9() {
        Class<?>[] parameters = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, parameters);
    }
    /**
     * Reads a slot for getLocation through cell 37 with signature3.
     */
    private static Object readField36(StructureModifier structureModifier, int index) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(37, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(37, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for getLocation through cell 38.
     */
    private static StructureModifier modifierOf37(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(38, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(38, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for getLocation through cell 39.
     */
    private static PacketContainer containerOf38(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(39, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(39, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Packet type used by the no-argument constructor to build its new PacketContainer, linked in
     * cell 40.
     */
    private static PacketType packetType39() {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(40, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(40, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Packet type the no-argument constructor passes to AbstractPacket, linked separately in cell
     * 41 from the one used to build the container.
     */
    private static PacketType packetType40() {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(41, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature1()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(41, null, linkageError);
            }
        }
        try {
            return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Applies one call to a StructureModifier and returns a StructureModifier through cell 42 with
     * signature10. It is used only by the no-argument constructor.
     */
    private static StructureModifier modifierOfModifier41(StructureModifier structureModifier) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(42, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature10()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(42, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Type (StructureModifier)StructureModifier, used only by modifierOfModifier41.
     */
    private static MethodType signature10() {
        Class<?>[] parameters = new Class[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }
    /**
     * Modifier lookup for the no-argument constructor through cell 43.
     */
    private static StructureModifier modifierOf42(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(43, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(43, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for the no-argument constructor through cell 44. The wrapper is already
     * constructed by super at that point, so it has its container.
     */
    private static PacketContainer containerOf43(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(44, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(44, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Unboxes a Float for getCursorPositionX through cell 45 with signature2.
     */
    private static float unboxFloat44(Float value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(45, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature2()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(45, null, linkageError);
            }
        }
        try {
            return (float)((CallSite)linkage.get()).getTarget().invokeExact(value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Reads a slot for getCursorPositionX through cell 46 with signature3.
     */
    private static Object readField45(StructureModifier structureModifier, int index) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(46, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature3()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(46, null, linkageError);
            }
        }
        try {
            return ((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for getCursorPositionX through cell 47.
     */
    private static StructureModifier modifierOf46(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(47, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(47, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for getCursorPositionX through cell 48.
     */
    private static PacketContainer containerOf47(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(48, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(48, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Writes a slot for setHeldItem through cell 49 with signature6.
     */
    private static StructureModifier writeField48(StructureModifier structureModifier, int index, Object value) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(49, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature6()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(49, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Modifier lookup for setHeldItem through cell 50.
     */
    private static StructureModifier modifierOf49(PacketContainer packetContainer) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(50, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature4()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(50, null, linkageError);
            }
        }
        try {
            return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    /**
     * Container lookup for setHeldItem through cell 51, the last cell.
     */
    private static PacketContainer containerOf50(WrapperPlayClientBlockPlace wrapperPlayClientBlockPlace) {
        WrapperPlayClientBlockPlace.Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(51, WrapperPlayClientBlockPlace.Linkage.bindSite(WrapperPlayClientBlockPlace.linkHandle(), MethodHandles.lookup(), "", WrapperPlayClientBlockPlace.signature5()), null);
            }
            catch (LinkageError linkageError) {
                linkage = WrapperPlayClientBlockPlace.Linkage.keep(51, null, linkageError);
            }
        }
        try {
            return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapperPlayClientBlockPlace);
        }
        catch (Throwable throwable) {
            throw WrapperPlayClientBlockPlace.Linkage.rethrow(throwable);
        }
    }
    // Caches each linked call site (or its linkage failure) once per cell.
    private static final class Linkage {
        /**
         * 52 slots, one for each helper cell number from 0 to 51. An atomic array lets threads
         * that link the same cell at once agree on a single stored result.
         */
        static final AtomicReferenceArray<WrapperPlayClientBlockPlace.Linkage> cells = new AtomicReferenceArray<>(52);
        /**
         * Holds the linked CallSite, or for cell 1 the bootstrap MethodHandle. It is null whenever
         * error is set.
         */
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet only stores into an empty cell, so the first result wins. The method
         * returns the cell's content, which may be another thread's result; callers must use this
         * return value, not the one they passed in.
         */
        static WrapperPlayClientBlockPlace.Linkage keep(int cell, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new WrapperPlayClientBlockPlace.Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        /**
         * A stored error is thrown on every call, so a cell that failed to link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        /**
         * Runs bootstrap with (lookup, spec, type) and accepts the result only if it is a CallSite
         * whose target type equals the requested type. For example, a null from bootstrap fails
         * the instanceof test and becomes a BootstrapMethodError.
         */
        static Object bindSite(MethodHandle bootstrap, Object ... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The callers use invokeExact, so a target whose type differs even by boxing would
                // fail on every call; checking here turns that into one cached link failure.
                if (!((CallSite)site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            }
            catch (Error e) {
                // Errors, including LinkageErrors, pass through unchanged so the caller's
                // LinkageError catch stores them as they are.
                throw e;
            }
            catch (Throwable ex) {
                // Every other throwable is wrapped in BootstrapMethodError, a LinkageError, so the
                // callers' single catch clause covers all link failures.
                throw new BootstrapMethodError(ex);
            }
        }
        static Object bindConstant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }
        /**
         * Maps a reflective exception to the matching LinkageError. If its cause is already a
         * LinkageError, that cause is returned unchanged. Otherwise later checks override earlier
         * ones, so a NoSuchMethodException gives NoSuchMethodError, and an unmatched type falls
         * back to IncompatibleClassChangeError.
         */
        static LinkageError toError(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the inner cause when there is one, else the exception
            // itself, so the stack trace still shows the underlying reflective failure.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // T is erased at runtime, so this cast performs no check and checked throwables leave
            // without being declared. The method never returns; callers write throw before it only
            // to satisfy the compiler.
            throw (T) thrown;
        }
    }
}
