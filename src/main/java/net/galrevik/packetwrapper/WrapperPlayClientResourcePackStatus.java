/*
 * Wraps a packet container so callers can read and write two fields, a resource pack status result
 * and a hash string, through typed getters and setters. None of the accessors touches the
 * container directly: each goes through a private static helper that, on first use, links a call
 * site through a bootstrap method and caches it in a shared atomic array. The static initializer
 * must fill the integer table first, then the string table, then the bootstrap tables, and only
 * then link TYPE, because each step indexes arrays built by the one before. Every getter and
 * setter chains three helpers: wrapper to container, container to modifier, then a read or write
 * at a fixed slot.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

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

public class WrapperPlayClientResourcePackStatus extends AbstractPacket {

    /**
     * Filled by initStrings from the decrypt and decode routines; a slot whose decryption failed
     * holds null.
     */
    private static String[] encryptedStrings;
    /**
     * Assigned last in the static block, because createPacketType needs the bootstrap tables that
     * the earlier steps build.
     */
    public static final PacketType TYPE;
    /**
     * Shared table of small integers used throughout as array indices, array sizes, the cipher
     * mode and the key length, so every other initializer depends on it.
     */
    private static int[] intConstants;
    /**
     * Lookup table of field types that bootstrap selects by a number parsed from an entry when it
     * builds a field accessor.
     */
    private static Class[] classes;
    /**
     * Entries that bootstrap splits into owner class, member name, kind marker and descriptor;
     * they are copies of entries of encryptedStrings.
     */
    private static String[] bootstrapStrings;

    static {
        // Order matters: initStrings and initBootstrapData both index intConstants, and
        // initBootstrapData reads encryptedStrings.
        initIntConstants();
        initStrings();
        initBootstrapData();
        TYPE = createPacketType();
    }

    /**
     * Cell 6 is this helper's own slot. Each helper uses a different cell, because the cached
     * site's target must match the exact type passed to invokeExact; sharing a cell between
     * helpers of different types would throw WrongMethodTypeException.
     */
    private static StructureModifier getHashModifier(PacketContainer container) {
        // A null cell means nothing is linked yet. Racing threads may both link, but keep lets
        // only the first result stick.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                // A failed link is stored too, so every later call rethrows the same error instead
                // of retrying.
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // get rethrows any stored error. invokeExact needs the exact static type, so the cast
            // to StructureModifier is part of the call's type, not a plain conversion.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            // pass rethrows checked throwables unchecked; the throw keyword only satisfies the
            // compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 8 and gives the packet type the public constructor passes to its
     * superclass.
     */
    private static PacketType constructorPacketType() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Links through cell 13 and gives the packet type that the no-argument constructor passes to
     * its superclass.
     */
    private static PacketType defaultPacketType() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Reads one field value through cell 17 for getHash; the result comes back as Object and
     * getHash casts it.
     */
    private static Object readHash(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            // The (Object) cast keeps the call type equal to readFieldType; without it the
            // exact-type check would fail.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Writes the status value through cell 9, using the same call type as writeHashField but its
     * own cell.
     */
    private static StructureModifier writeResultField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Call type shared by the four container-to-modifier helpers, cells 3, 6, 10, 15 and 18.
     */
    private static MethodType containerToModifierType() {
        Class<?>[] parameters = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Gives the modifier that getHash reads from, linked through cell 18, separate from the cell 6
     * site that setHash uses.
     */
    private static StructureModifier getStoredHashModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The key is the digest of the key string cut to intConstants[8] bytes, used as a DES key. The
     * input is Base64-decoded before decrypting, and the plaintext is read as UTF-8.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is passed as the Cipher operation mode, so the cipher's direction
            // depends on that table entry.
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // Any failure, whether bad Base64, a bad key or a padding error, is printed and turned
            // into null, so the string slot ends up null rather than the class failing to load.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the status field through cell 2 for getResult; it has the same call type as readHash
     * but a separate cell.
     */
    private static Object readResult(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key characters in turn,
     * cycling through the key. For example, with a three-character key the fourth character uses
     * key index 3 % 3 = 0.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and i advance together, so keyIndex always equals i; the modulo is what wraps
        // it over the key.
        int keyIndex = intConstants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = intConstants[0];
        while (i < length) {
            char c = chars[i];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * The array has intConstants[10] slots, and each slot is filled by one of three routines. A
     * slot left unassigned stays null.
     */
    private static void initStrings() {
        encryptedStrings = new String[intConstants[10]];
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[0]] = decryptDes("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[1]] = decryptFullKey("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[3]] = decryptFullKey("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[2]] = decodeXor("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[4]] = decryptFullKey("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[5]] = decryptFullKey("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[9]] = decryptFullKey("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[7]] = decodeXor("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[8]] = decryptFullKey("", "");
        WrapperPlayClientResourcePackStatus.encryptedStrings[intConstants[6]] = decryptFullKey("", "");
    }

    /**
     * Links through cell 15 and is used only by the no-argument constructor, to get the modifier
     * that initModifier receives.
     */
    private static StructureModifier getDefaultsModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Must run before any other initializer, because every array size and index elsewhere reads
     * from this table.
     */
    private static void initIntConstants() {
        // Eleven slots, indices 0 to 10; the rest of the class indexes only within this range.
        intConstants = new int[11];
        WrapperPlayClientResourcePackStatus.intConstants[0] = (0x5a ^ 7 ^ (0xcf ^ 0x94)) & (103 + 118 - 122 + 95 ^ 71 + 51 - -46 + 28 ^ -" ".length());
        WrapperPlayClientResourcePackStatus.intConstants[1] = " ".length();
        WrapperPlayClientResourcePackStatus.intConstants[2] = "   ".length();
        WrapperPlayClientResourcePackStatus.intConstants[3] = "  ".length();
        WrapperPlayClientResourcePackStatus.intConstants[4] = 0x27 ^ 0x3e ^ (0x78 ^ 0x65);
        WrapperPlayClientResourcePackStatus.intConstants[5] = 0x9a ^ 0x9f;
        WrapperPlayClientResourcePackStatus.intConstants[6] = 0x9d ^ 0x94;
        WrapperPlayClientResourcePackStatus.intConstants[7] = 0xaa ^ 0xad;
        WrapperPlayClientResourcePackStatus.intConstants[8] = 0x83 ^ 0x8b;
        WrapperPlayClientResourcePackStatus.intConstants[9] = 0x5d ^ 0x5b;
        WrapperPlayClientResourcePackStatus.intConstants[10] = 0x5a ^ 0x6d ^ (0x13 ^ 0x2e);
    }

    /**
     * Wraps an existing container. The packet type handed to the superclass comes from the cell 8
     * site, not from the container.
     */
    public WrapperPlayClientResourcePackStatus(PacketContainer packet) {
        super(packet, constructorPacketType());
    }

    /**
     * Takes the container, gets its modifier, then writes value at slot intConstants[0]. The
     * modifier returned by the write is ignored.
     */
    public void setResult(EnumWrappers.ResourcePackStatus value) {
        writeResultField(getWriteResultModifier(getWriteResultContainer(this)), intConstants[0], value);
    }

    /**
     * Same chain as setResult but through cells 7, 6 and 5, so the hash has its own linked sites.
     */
    public void setHash(String value) {
        writeHashField(getHashModifier(getHashContainer(this)), intConstants[0], value);
    }

    // Resolves a handle from an encoded entry: owner class, member name, kind (by length), descriptor or class index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The entry is chosen by parsing the name argument as an integer, and is split on the
            // first decrypted string, which serves as the separator.
            String[] parts = bootstrapStrings[Integer.parseInt(index)].split(encryptedStrings[intConstants[0]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The kind is taken from the length of a marker part, not its content, so only how
            // many characters it has matters.
            int kind = parts[intConstants[2]].length();
            // A short marker means a method: its descriptor is parsed with this class's loader, so
            // types the loader cannot see fail here.
            if (kind <= intConstants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[3]], WrapperPlayClientResourcePackStatus.class.getClassLoader());
                // A marker length equal to intConstants[3] selects a virtual method; anything
                // shorter selects a static one.
                methodHandle = kind == intConstants[3] ? lookup.findVirtual(owner, name, descriptor) : lookup.findStatic(owner, name, descriptor);
            } else {
                // For fields, the fourth part is an index into classes and not a descriptor, so it
                // must parse as an integer within the array's size.
                Class fieldType = classes[Integer.parseInt(parts[intConstants[3]])];
                // Remaining lengths map to accessors: intConstants[2] is an instance getter,
                // intConstants[4] a static getter, intConstants[5] an instance setter, and any
                // other length a static setter.
                methodHandle = kind == intConstants[2] ? lookup.findGetter(owner, name, fieldType) : (kind != intConstants[4] ? (kind != intConstants[5] ? lookup.findStaticSetter(owner, name, fieldType) : lookup.findSetter(owner, name, fieldType)) : lookup.findStaticGetter(owner, name, fieldType));
            }
            // A constant call site fixes the target for good, which is what makes caching it in
            // Linkage sound.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // Returning null here reaches Linkage.site, which throws ClassCastException because
            // null is not a CallSite. That is wrapped in BootstrapMethodError and stored by the
            // calling helper.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Uses cell 0. It runs during static initialization, so a link failure here surfaces while the
     * class is loading.
     */
    private static PacketType createPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Copies decrypted strings into bootstrapStrings in a different order than encryptedStrings.
     * Bootstrap looks entries up by the bootstrapStrings index, so the two orders must stay in
     * step.
     */
    private static void initBootstrapData() {
        bootstrapStrings = new String[intConstants[6]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[5]] = encryptedStrings[intConstants[1]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[7]] = encryptedStrings[intConstants[3]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[8]] = encryptedStrings[intConstants[2]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[1]] = encryptedStrings[intConstants[4]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[0]] = encryptedStrings[intConstants[5]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[3]] = encryptedStrings[intConstants[9]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[2]] = encryptedStrings[intConstants[7]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[4]] = encryptedStrings[intConstants[8]];
        WrapperPlayClientResourcePackStatus.bootstrapStrings[intConstants[9]] = encryptedStrings[intConstants[6]];
        // The class table has intConstants[3] slots; field indices parsed in bootstrap must stay
        // below that.
        classes = new Class[intConstants[3]];
        WrapperPlayClientResourcePackStatus.classes[intConstants[1]] = PacketContainer.class;
        WrapperPlayClientResourcePackStatus.classes[intConstants[0]] = PacketType.class;
    }

    /**
     * Chains cells 4, 3 and 2. The cast fails with ClassCastException if the stored value is not a
     * ResourcePackStatus.
     */
    public EnumWrappers.ResourcePackStatus getResult() {
        return (EnumWrappers.ResourcePackStatus) readResult(getResultModifier(getResultContainer(this)), intConstants[0]);
    }

    /**
     * Builds a fresh container from the cell 12 packet type, while the superclass receives the
     * cell 13 type, so the two packet types come from different linked sites.
     */
    public WrapperPlayClientResourcePackStatus() {
        super(new PacketContainer(newPacketType()), defaultPacketType());
        // The modifier returned by initModifier is discarded; the call is kept only for its effect
        // on the new container.
        initModifier(getDefaultsModifier(getDefaultsContainer(this)));
    }

    /**
     * Reads through the cell 19 and cell 18 sites rather than the ones setHash uses, so getter and
     * setter link independently.
     */
    public String getHash() {
        return (String) readHash(getStoredHashModifier(getStoredHashContainer(this)), intConstants[0]);
    }

    /**
     * Writes the hash through cell 5; the index and the value are passed through unchanged.
     */
    private static StructureModifier writeHashField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 gives setHash its container; the other wrapper-to-container helpers use cells 4, 11,
     * 16 and 19.
     */
    private static PacketContainer getHashContainer(WrapperPlayClientResourcePackStatus wrapper) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 takes a modifier and returns one, matching modifierToModifierType; only the
     * no-argument constructor calls it.
     */
    private static StructureModifier initModifier(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 gives the modifier that getResult reads from.
     */
    private static StructureModifier getResultModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by both write helpers. Integer.TYPE is primitive int, so the index is passed unboxed.
     */
    private static MethodType writeFieldType() {
        return MethodType.methodType(StructureModifier.class, StructureModifier.class, Integer.TYPE, Object.class);
    }

    /**
     * Cell 4 gives getResult its container.
     */
    private static PacketContainer getResultContainer(WrapperPlayClientResourcePackStatus wrapper) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Unlike decryptDes, the whole digest is used as the key rather than a truncated copy.
     * Failures are printed and yield null the same way.
     */
    private static String decryptFullKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 10 gives setResult its modifier.
     */
    private static StructureModifier getWriteResultModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 gives the type used to build the new container in the no-argument constructor.
     */
    private static PacketType newPacketType() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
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
     * Cell 11 gives setResult its container.
     */
    private static PacketContainer getWriteResultContainer(WrapperPlayClientResourcePackStatus wrapper) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 gives the no-argument constructor its container, after super has stored it.
     */
    private static PacketContainer getDefaultsContainer(WrapperPlayClientResourcePackStatus wrapper) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 gives getHash its container.
     */
    private static PacketContainer getStoredHashContainer(WrapperPlayClientResourcePackStatus wrapper) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a method handle instead of a call site: it is the static method, with the
     * bootstrapType signature, that every other cell's site is built from.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(WrapperPlayClientResourcePackStatus.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to LinkageError so they fit Linkage's error
                // slot. Since every caller invokes this inside its own try, the error also ends up
                // stored in the caller's cell.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If linking failed, get throws the stored error here on every call.
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and expected call type, in the order Linkage.site passes its arguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * No-argument supplier type shared by cells 0, 8, 12 and 13.
     */
    private static MethodType packetTypeSupplierType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Uses int.class, which is the same class as Integer.TYPE in writeFieldType.
     */
    private static MethodType readFieldType() {
        Class<?>[] parameters = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Used by the four wrapper-to-container helpers; the argument is the wrapper itself.
     */
    private static MethodType wrapperToContainerType() {
        Class<?>[] parameters = {WrapperPlayClientResourcePackStatus.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Used only by cell 14.
     */
    private static MethodType modifierToModifierType() {
        Class<?>[] parameters = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    // Caches each lazily linked call site, or the linkage error it failed with.
    private static final class Linkage {
        /**
         * Twenty cells, indices 0 to 19; a new helper needs a free index, and the size must grow
         * past 19.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet makes the first stored result win. Reading the cell back means a
            // thread that lost the race uses the winner's linkage, not its own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Failures are sticky: the same LinkageError instance is rethrown on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected call type. Checking the target against it here catches a
         * bootstrap that returns the wrong shape before any invokeExact.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Compares the type of the site's target to the MethodType argument, so a
                // mismatched site fails at link time instead of at the first call.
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
         * Converts a reflective exception to the matching LinkageError. For example, a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // If the cause is already a LinkageError, it is returned as it is, with no extra
            // wrapping.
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
            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself, so the original stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at the call sites, so checked throwables are rethrown
         * without being declared. The cast is unchecked and does nothing at runtime.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
