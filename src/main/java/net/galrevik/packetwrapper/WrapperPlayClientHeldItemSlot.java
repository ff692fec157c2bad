/*
 * Wraps a client packet that carries a held-item slot, exposing the slot as an int stored at entry
 * ints[0] of the packet's integer structure modifier. Packet-type lookups, handle and modifier
 * access, reads, writes and int boxing each go through a private helper. Each helper links a call
 * site once through the bootstrap method, caches it in its own cell of Linkage, and then invokes
 * the cached target exactly. The bootstrap method resolves a site from a spec string that it
 * splits into owner class, member name, a kind field, and a descriptor or class index. The static
 * initializer must fill ints, then strings, then specs and classes before any site is linked,
 * because each later table is indexed by the earlier ones.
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
 * Both constructors hand AbstractPacket a container together with a packet type fetched through a
 * linked call site.
 */
public class WrapperPlayClientHeldItemSlot
        extends AbstractPacket {
    /**
     * Field types for getter and setter specs, picked by the numeric index in a spec's descriptor
     * part; filled in initSpecs.
     */
    private static Class[] classes;
    /**
     * Decoded strings; slot ints[0] is the separator bootstrap splits specs on, and other slots
     * are copied into specs.
     */
    private static String[] strings;
    /**
     * Call-site specs, selected by the name argument that bootstrap parses as an integer.
     */
    private static String[] specs;
    /**
     * Small integer constants used as array sizes, indices, a cipher mode and a key length; every
     * other initializer reads this table, so it is filled first.
     */
    private static int[] ints;
    /**
     * Packet type resolved through cell 0 while the class initializes.
     */
    public static final PacketType TYPE;

    static {
        // Order matters: initStrings and initSpecs read ints, initSpecs copies from strings, and
        // initType links a site whose bootstrap reads specs, strings and classes, so moving any
        // call earlier would fail on a still-null array.
        WrapperPlayClientHeldItemSlot.initInts();
        WrapperPlayClientHeldItemSlot.initStrings();
        WrapperPlayClientHeldItemSlot.initSpecs();
        TYPE = WrapperPlayClientHeldItemSlot.initType();
    }

    /**
     * Fills strings by decoding each literal pair through one of three decoders. A failure in
     * either decrypt method leaves that slot null, while an exception in decodeXor propagates out
     * of the static initializer.
     */
    private static void initStrings() {
        // The table length comes from ints[11], so every index used below must stay below it.
        strings = new String[WrapperPlayClientHeldItemSlot.ints[11]];
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[0]] = WrapperPlayClientHeldItemSlot.decryptDes(
                "", "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[1]] = WrapperPlayClientHeldItemSlot.decryptDes(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[3]] = WrapperPlayClientHeldItemSlot.decryptDesDigest(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[2]] = WrapperPlayClientHeldItemSlot.decodeXor(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[4]] = WrapperPlayClientHeldItemSlot.decodeXor(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[5]] = WrapperPlayClientHeldItemSlot.decryptDesDigest(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[9]] = WrapperPlayClientHeldItemSlot.decryptDesDigest(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[10]] = WrapperPlayClientHeldItemSlot.decryptDesDigest(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[8]] = WrapperPlayClientHeldItemSlot.decryptDes(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[7]] = WrapperPlayClientHeldItemSlot.decryptDesDigest(
                "",
                "");
        WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[6]] = WrapperPlayClientHeldItemSlot.decodeXor(
                "",
                "");
    }

    /**
     * Base64-decodes the input, reads the bytes as UTF-8, then XORs each character with the key
     * character at the running counter modulo the key length, so the key repeats. With a
     * two-character key, consecutive characters alternate between the two key characters, and
     * ints[0] sets which one comes first.
     */
    private static String decodeXor(String encoded, String key) {
        // Input that is not valid Base64 makes the decoder throw IllegalArgumentException, which
        // is not caught here.
        encoded = new String(Base64.getDecoder().decode(encoded
                .getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = WrapperPlayClientHeldItemSlot.ints[0];
        for (char c : encoded.toCharArray()) {
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

    /**
     * Wraps a container supplied by the caller; the packet type passed to AbstractPacket comes
     * from cell 2.
     */
    public WrapperPlayClientHeldItemSlot(PacketContainer packet) {
        super(packet, WrapperPlayClientHeldItemSlot.defaultType());
    }

    /**
     * Builds the twelve-entry table from constant expressions, so each value is fixed once at
     * class initialization.
     */
    private static void initInts() {
        ints = new int[12];
        WrapperPlayClientHeldItemSlot.ints[0] = (0x34 ^ 0x3A) & ~(0x7C ^ 0x72);
        // Entries 1 to 3 are string lengths 1, 3 and 2, which bootstrap uses as positions within a
        // split spec.
        WrapperPlayClientHeldItemSlot.ints[1] = " ".length();
        WrapperPlayClientHeldItemSlot.ints[2] = "   ".length();
        WrapperPlayClientHeldItemSlot.ints[3] = "  ".length();
        WrapperPlayClientHeldItemSlot.ints[4] = 0x30 ^ 0x34;
        WrapperPlayClientHeldItemSlot.ints[5] = 0x94 ^ 0x9F ^ (0x36 ^ 0x38);
        WrapperPlayClientHeldItemSlot.ints[6] = 0x4F ^ 0x5A ^ (0x96 ^ 0x89);
        WrapperPlayClientHeldItemSlot.ints[7] = 0xA3 ^ 0xAA;
        WrapperPlayClientHeldItemSlot.ints[8] = 0x31 ^ 0x39;
        WrapperPlayClientHeldItemSlot.ints[9] = (119 + 113 - 164 + 101 ^ 131 + 169 - 217 + 92);
        WrapperPlayClientHeldItemSlot.ints[10] = 0x59 ^ 0x17 ^ (0x1F ^ 0x56);
        WrapperPlayClientHeldItemSlot.ints[11] = 0x39 ^ 0x5C ^ (0x2A ^ 0x44);
    }

    /**
     * Creates a fresh container of the type from cell 3, passes AbstractPacket the type from cell
     * 4, then runs the cell 5 call on the modifier of the new handle. The modifier that call
     * returns is not kept, so the call is made for its effect.
     */
    public WrapperPlayClientHeldItemSlot() {
        super(new PacketContainer(WrapperPlayClientHeldItemSlot.containerType()),
                WrapperPlayClientHeldItemSlot.defaultTypeFallback());
        WrapperPlayClientHeldItemSlot.setupModifier(WrapperPlayClientHeldItemSlot
                .getModifier(WrapperPlayClientHeldItemSlot.getHandle(this)));
    }

    /**
     * Copies decoded strings into specs in a permuted order, so the index a call site parses
     * selects a spec by its position in specs, not in strings.
     */
    private static void initSpecs() {
        specs = new String[WrapperPlayClientHeldItemSlot.ints[6]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[1]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[1]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[7]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[3]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[8]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[2]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[0]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[4]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[4]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[5]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[9]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[9]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[10]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[10]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[3]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[8]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[2]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[7]];
        WrapperPlayClientHeldItemSlot.specs[WrapperPlayClientHeldItemSlot.ints[5]] = WrapperPlayClientHeldItemSlot.strings[WrapperPlayClientHeldItemSlot.ints[6]];
        // classes has ints[3] slots, the two-character length 2, filled with PacketType and
        // PacketContainer at ints[0] and ints[1].
        classes = new Class[WrapperPlayClientHeldItemSlot.ints[3]];
        WrapperPlayClientHeldItemSlot.classes[WrapperPlayClientHeldItemSlot.ints[0]] = PacketType.class;
        WrapperPlayClientHeldItemSlot.classes[WrapperPlayClientHeldItemSlot.ints[1]] = PacketContainer.class;
    }

    /**
     * Hashes the UTF-8 key text and uses the whole digest as key bytes, so the key length equals
     * the digest length. It then Base64-decodes the input, decrypts it in one doFinal with the
     * mode held in ints[3], and reads the result as UTF-8.
     */
    private static String decryptDesDigest(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(WrapperPlayClientHeldItemSlot.ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encrypted
                    .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from an unknown algorithm to bad padding, is printed and becomes a null
            // string slot.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same steps as decryptDesDigest, except that Arrays.copyOf cuts or zero-pads the
     * digest to ints[8] bytes before a DES key is built, so that entry sets the key length rather
     * than the digest size.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest
                    .getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)),
                    WrapperPlayClientHeldItemSlot.ints[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(WrapperPlayClientHeldItemSlot.ints[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encrypted
                    .getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure prints the stack trace and stores null in the strings slot.
            e.printStackTrace();
            return null;
        }
    }

    // Resolves a call site from the encoded owner/name/descriptor spec stored at the given index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        // Splits the spec on strings[ints[0]]. Part ints[0] names the owner class, part 1 the
        // member, part 3 the kind, and part 2 a method descriptor or an index into classes.
        try {
            String[] split = specs[Integer.parseInt(index)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            int length = split[ints[2]].length();
            // A kind no longer than ints[3], two characters, means a method: exactly two selects
            // findVirtual and shorter selects findStatic.
            if (length <= ints[3]) {
                // The descriptor is parsed with this class's loader, so its types must be visible
                // to that loader.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(split[ints[3]], WrapperPlayClientHeldItemSlot.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodType2);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodType2);
                }
            } else {
                // Longer kinds mean a field whose type comes from classes. Length ints[2], three,
                // gives an instance getter, ints[4] a static getter, ints[5] an instance setter,
                // and any other length a static setter.
                Class typeLookup = classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(owner, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target for good, so a linked cell never needs relinking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A malformed spec or missing member is printed and yields null. Linkage.site then
            // rejects the null as not a CallSite and raises BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the write handle via cell 10 and its integer modifier via cell 9, boxes the value
     * via cell 11, and writes it at index ints[0] via cell 8; the modifier the write returns is
     * discarded.
     */
    public void setSlot(int value) {
        WrapperPlayClientHeldItemSlot.write(WrapperPlayClientHeldItemSlot
                .getIntegers(WrapperPlayClientHeldItemSlot.getHandleForWrite(this)),
                WrapperPlayClientHeldItemSlot.ints[0], WrapperPlayClientHeldItemSlot
                        .boxInt(value));
    }

    /**
     * Runs the reverse path: the read handle via cell 15, the integer modifier via cell 14, the
     * entry at ints[0] via cell 13, then unboxing via cell 12. The Integer cast throws
     * ClassCastException if that entry holds another type.
     */
    public int getSlot() {
        return WrapperPlayClientHeldItemSlot.unboxInt((Integer) WrapperPlayClientHeldItemSlot
                .readValue(WrapperPlayClientHeldItemSlot
                                .getIntegerModifier(WrapperPlayClientHeldItemSlot
                                        .getHandleForRead(this)),
                        WrapperPlayClientHeldItemSlot.ints[0]));
    }

    /**
     * Every linking helper follows this pattern. It reads its cell; if the cell is empty, it links
     * a site through bootstrapHandle with this class's lookup and the expected MethodType, stores
     * the site or the LinkageError with keep, and then invokes the target exactly.
     */
    private static PacketType initType() {
        // Cells 0 to 15 are each claimed by exactly one helper, filling the 16-slot array, so a
        // new site needs a larger array.
        Linkage<?> linked = Linkage.cells.get(0);

        if (linked == null)
            try {
                linked = Linkage.keep(0, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType()), null);
            } catch (LinkageError error) {
                // A stored error is rethrown by get on every later call, so a failed site is never
                // retried.
                linked = Linkage.keep(0, null, error);
            }
        try {
            // invokeExact needs the call's static type to match the target type; site already
            // checked the target against noArgType, and the PacketType cast supplies the matching
            // return type.
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketType) target.invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not; the throw keyword is there
            // only for the compiler, since pass never returns.
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Looks up the private static bootstrap method once and caches its handle in cell 1, which all
     * the other sites share.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage<?> linked = Linkage.cells.get(1);

        if (linked == null)
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(
                                WrapperPlayClientHeldItemSlot.class, "", bootstrapMethodType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            } catch (ReflectiveOperationException reflective) {
                // Reflective lookup failures are turned into LinkageError so they cache and
                // rethrow the same way as other linkage errors.
                linked = Linkage.keep(1, null, Linkage
                        .failure(reflective));
            }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature of bootstrap, taking a lookup, name and type and returning a CallSite; findStatic
     * must match it exactly.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};

        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of the four no-argument sites that return a PacketType; site compares each linked
     * target against it.
     */
    private static MethodType noArgType() {
        Class<?>[] parameters = {};

        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Uses cell 2 to supply the type the wrapping constructor passes to AbstractPacket.
     */
    private static PacketType defaultType() {
        Linkage<?> linked = Linkage.cells.get(2);

        if (linked == null)
            try {
                linked = Linkage.keep(2, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketType) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Uses cell 3 to supply the type used to create the container in the no-argument constructor.
     */
    private static PacketType containerType() {
        Linkage<?> linked = Linkage.cells.get(3);

        if (linked == null)
            try {
                linked = Linkage.keep(3, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketType) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Uses cell 4 to supply the type the no-argument constructor passes to AbstractPacket.
     */
    private static PacketType defaultTypeFallback() {
        Linkage<?> linked = Linkage.cells.get(4);

        if (linked == null)
            try {
                linked = Linkage.keep(4, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", noArgType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketType) target.invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Uses cell 5 to take and return a StructureModifier; it is applied in the no-argument
     * constructor to the new container's modifier.
     */
    private static StructureModifier setupModifier(StructureModifier modifier) {
        Linkage<?> linked = Linkage.cells.get(5);

        if (linked == null)
            try {
                linked = Linkage.keep(5, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (StructureModifier) target.invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Matches setupModifier's argument and result, which no other site uses.
     */
    private static MethodType modifierToModifierType() {
        Class<?>[] parameters = {StructureModifier.class};

        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Uses cell 6 to turn a container into the modifier handed to setupModifier. Cells 9 and 14
     * share its type, but each keeps its own cell, so the three sites can link to different
     * members.
     */
    private static StructureModifier getModifier(PacketContainer packet) {
        Linkage<?> linked = Linkage.cells.get(6);

        if (linked == null)
            try {
                linked = Linkage.keep(6, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (StructureModifier) target.invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Type shared by cells 6, 9 and 14.
     */
    private static MethodType containerToModifierType() {
        Class<?>[] parameters = {PacketContainer.class};

        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Uses cell 7 to fetch the container behind a wrapper; only the no-argument constructor calls
     * it.
     */
    private static PacketContainer getHandle(WrapperPlayClientHeldItemSlot wrapper) {
        Linkage<?> linked = Linkage.cells.get(7);

        if (linked == null)
            try {
                linked = Linkage.keep(7, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketContainer) target.invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Type shared by cells 7, 10 and 15, each taking a wrapper and returning its container.
     */
    private static MethodType wrapperToContainerType() {
        Class<?>[] parameters = {WrapperPlayClientHeldItemSlot.class};

        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Uses cell 8; the parameters must stay declared as int and Object, because invokeExact
     * matches them against writeType.
     */
    private static StructureModifier write(StructureModifier modifier, int index, Object value) {
        Linkage<?> linked = Linkage.cells.get(8);

        if (linked == null)
            try {
                linked = Linkage.keep(8, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (StructureModifier) target.invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType writeType() {
        Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};

        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Uses cell 9 to get the integer modifier that setSlot writes through.
     */
    private static StructureModifier getIntegers(PacketContainer packet) {
        Linkage<?> linked = Linkage.cells.get(9);

        if (linked == null)
            try {
                linked = Linkage.keep(9, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (StructureModifier) target.invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Uses cell 10 to get the container that setSlot writes to.
     */
    private static PacketContainer getHandleForWrite(WrapperPlayClientHeldItemSlot wrapper) {
        Linkage<?> linked = Linkage.cells.get(10);

        if (linked == null)
            try {
                linked = Linkage.keep(10, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketContainer) target.invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Uses cell 11 to box the slot before write stores it.
     */
    private static Integer boxInt(int value) {
        Linkage<?> linked = Linkage.cells.get(11);

        if (linked == null)
            try {
                linked = Linkage.keep(11, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            // The Integer cast fixes the call's return type; without it invokeExact would expect
            // an Object return and throw WrongMethodTypeException.
            return (Integer) target.invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType boxIntType() {
        Class<?>[] parameters = {int.class};

        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Uses cell 12 to unbox the value read by getSlot.
     */
    private static int unboxInt(Integer value) {
        Linkage<?> linked = Linkage.cells.get(12);

        if (linked == null)
            try {
                linked = Linkage.keep(12, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            // The int cast is what gives the call site an int return type.
            return (int) target.invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType unboxIntType() {
        Class<?>[] parameters = {Integer.class};

        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Uses cell 13 to read one entry of modifier at index.
     */
    private static Object readValue(StructureModifier modifier, int index) {
        Linkage<?> linked = Linkage.cells.get(13);

        if (linked == null)
            try {
                linked = Linkage.keep(13, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            // The Object cast fixes the call's return type to Object, matching readType under
            // invokeExact.
            return (Object) target.invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType readType() {
        Class<?>[] parameters = {StructureModifier.class, int.class};

        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Uses cell 14 to get the integer modifier that getSlot reads from.
     */
    private static StructureModifier getIntegerModifier(PacketContainer packet) {
        Linkage<?> linked = Linkage.cells.get(14);

        if (linked == null)
            try {
                linked = Linkage.keep(14, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (StructureModifier) target.invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Uses cell 15 to get the container that getSlot reads from.
     */
    private static PacketContainer getHandleForRead(WrapperPlayClientHeldItemSlot wrapper) {
        Linkage<?> linked = Linkage.cells.get(15);

        if (linked == null)
            try {
                linked = Linkage.keep(15, Linkage
                        .site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        try {
            MethodHandle target = ((CallSite) linked.get()).getTarget();
            return (PacketContainer) target.invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    // Caches the linked call site (or the linkage failure) for each call site cell.
    private static final class Linkage<V> {
        /**
         * Holds one slot per call site; a slot stays null until linked and then never changes,
         * since keep only fills empty slots.
         */
        static final AtomicReferenceArray<Linkage<?>> cells = new AtomicReferenceArray<>(
                16);
        /**
         * A cell holds either a value or an error, and get checks the error first.
         */
        final V value;
        final LinkageError error;

        Linkage(V value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes a result with compareAndSet, so when two threads link the same cell at once
         * the first stored result wins.
         */
        static <V> Linkage<V> keep(int cell, V value,
                                   LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage<V>(value, error));
            // The losing thread discards its own result and returns the winner's, so all callers
            // share one site.
            return (Linkage) cells.get(cell);
        }

        V get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Invokes the bootstrap handle and checks the result: it must be a CallSite whose target
         * type equals arguments[2], the expected MethodType, otherwise the later invokeExact would
         * fail.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) result).getTarget().type()
                        .equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective exception to a linkage error: a cause that is already a LinkageError
         * is returned as is. Otherwise IncompatibleClassChangeError is the default, replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the three matching
         * exception types.
         */
        static LinkageError failure(
                ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError)
                return (LinkageError) failure.getCause();
            LinkageError linkage = new IncompatibleClassChangeError(failure
                    .getMessage());
            if (failure instanceof IllegalAccessException)
                linkage = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException)
                linkage = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException)
                linkage = new NoSuchFieldError(failure.getMessage());
            // Uses the original cause if there is one, else the exception itself; a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            linkage.initCause((failure.getCause() == null) ? failure : failure
                    .getCause());
            return linkage;
        }

        /**
         * Throws any throwable without declaring it. The cast to T is erased, so a checked
         * exception escapes as if unchecked.
         */
        static <T extends Throwable> RuntimeException pass(
                Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
