/*
 * Wraps a protocol packet container and gives typed getters and setters for an entity id in field
 * 0 and an effect id in field 1, and finds the entity for that id from a world or a packet event.
 * Every library call goes through a private static helper. Each helper links a call site once and
 * caches it, or the linking error, in a numbered slot of Linkage.cells, then calls the cached
 * target through invokeExact. Linking runs a bootstrap method that splits a siteNames entry into
 * owner class, member name, descriptor or field-type index, and kind marker, then looks up the
 * matching handle. Class initialization fills ints, then strings, then siteNames, then TYPE, and
 * each step reads the one before it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WrapperPlayServerRemoveEntityEffect extends AbstractPacket {

    /**
     * Encoded call-site entries indexed by site number; bootstrap splits each one on the separator
     * held in strings[0].
     */
    private static String[] siteNames;
    /**
     * Constant table of 0 to 15 in a fixed order; it supplies array sizes, field indices, part
     * positions and the cipher mode.
     */
    private static int[] ints;
    /**
     * Resolved once during class initialization through cell 0 of Linkage.cells.
     */
    public static final PacketType TYPE;
    /**
     * Decoded text filled at class initialization; entry 0 is the separator and the others are
     * copied into siteNames.
     */
    private static String[] strings;
    /**
     * Field types for field-access entries, chosen by the number in an entry's third part.
     */
    private static Class[] siteTypes;

    static {
        // The constant tables must be filled before any call site is resolved.
        initInts();
        // initStrings sizes its array from ints[15] and places entries through ints, so initInts
        // must run first; initSiteNames then copies out of strings.
        initStrings();
        initSiteNames();
        // TYPE comes last because linking it runs bootstrap, which reads both siteNames and
        // strings[0].
        TYPE = resolvePacketType();
    }

    public WrapperPlayServerRemoveEntityEffect() {
        // Two separately linked sites, cells 2 and 3, supply the type of the new container and the
        // type passed to the superclass, so each is resolved on its own.
        super(new PacketContainer(containerPacketType()), superPacketType());
        // Runs after super() has returned, which Java requires before this can be passed to
        // containerOf; the value initModifier returns is discarded.
        initModifier(modifierOf(containerOf(this)));
    }

    // Builds a constant call site from the encoded "owner, member, kind, descriptor" entry at the given index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // With the ints table, parts[0] is the owner class name, parts[1] the member name,
            // parts[2] the descriptor or field-type index, and the length of parts[3] picks the
            // kind.
            String[] parts = siteNames[Integer.parseInt(siteIndex)].split(strings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String memberName = parts[ints[1]];
            MethodHandle handle = null;
            // The kind is the character count of the fourth part: 0 or 1 means static method, 2
            // virtual method, 3 instance getter, 4 static getter, 5 instance setter, and anything
            // longer static setter. For example, a two-character fourth part takes the findVirtual
            // branch.
            int kind = parts[ints[2]].length();
            // ints[3] is 2, so this branch covers the method kinds 0, 1 and 2 and reads parts[2]
            // as a method descriptor.
            if (kind <= ints[3]) {
                // The descriptor is parsed against this class's loader, so each type it names must
                // be visible from that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[3]], WrapperPlayServerRemoveEntityEffect.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, memberName, methodType);
                } else {
                    handle = lookup.findStatic(owner, memberName, methodType);
                }
            } else {
                // For field kinds the third part is a decimal index into siteTypes, so "0" selects
                // PacketType and "1" selects PacketContainer; any other number throws and is
                // caught below.
                Class fieldType = siteTypes[Integer.parseInt(parts[ints[3]])];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes its target for good, which is why callers can keep the site
            // in Linkage.cells and never relink it.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // On any failure the trace is printed and null is returned. Linkage.site then rejects
            // the null with ClassCastException wrapped in BootstrapMethodError, and the caller
            // caches that error.
            e.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // ints[15] is 15, so indices 0 to 14 are each written once below, in shuffled order.
        strings = new String[ints[15]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[3]] = decryptDesEmpty("", "");
        strings[ints[2]] = decryptDesEmpty("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decodeXor("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[10]] = decodeXor("", "");
        strings[ints[8]] = decryptDesEmpty("", "");
        strings[ints[9]] = decryptDesEmpty("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[11]] = decryptDes("", "");
        strings[ints[13]] = decodeXor("", "");
        strings[ints[14]] = decryptDes("", "");
        strings[ints[6]] = decodeXor("", "");
    }

    private static String decodeXor(String encoded, String key) {
        // The input is Base64; its decoded bytes are read as UTF-8 before the XOR, so the key is
        // applied to characters, not raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] chars = key.toCharArray();
        int xorCounter = 0;
        char[] charArray = encoded.toCharArray();
        int length = charArray.length;
        int j = 0;
        while (j < length) {
            char c = charArray[j];
            // The key repeats in a cycle: with a two-character key, character 0 uses key[0],
            // character 1 uses key[1], and character 2 uses key[0] again.
            sb.append((char) (c ^ chars[xorCounter % chars.length]));
            xorCounter++;
            j++;
        }
        return String.valueOf(sb);
    }

    public void setEffectId(int value) {
        // Boxes the value and writes it at ints[1], which is 1, in the modifier taken from this
        // wrapper's container; getEffectId reads the same index.
        writeField(modifierOf2(containerOf2((this))), ints[1], boxInt(value));
    }

    public WrapperPlayServerRemoveEntityEffect(PacketContainer packet) {
        // Wraps an existing container without creating one; the type given to the superclass comes
        // from cell 11.
        super(packet, defaultPacketType());
    }

    public int getEntityID() {
        // Reads index ints[0], which is 0; the Integer cast throws ClassCastException if the
        // stored value is not an Integer.
        return unboxInt((Integer) readField(modifierOf3(containerOf3((this))), ints[0]));
    }

    public Entity getEntity(PacketEvent event) {
        // Chains three linked calls in order: the player from the event, that player's world, then
        // the entity lookup for this wrapper in that world.
        return entityOf(this, worldOf(playerOf(event)));
    }

    public Entity getEntity(World world) {
        // Unlike getEntity(PacketEvent), this reads index 0 from a modifier built from the
        // container together with the given world, and casts the result to Entity.
        return (Entity) readField2(modifierIn(containerOf4((this)), world), ints[0]);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The key is the first ints[8], that is 8, bytes of the digest of the key text, padded
            // with zero bytes if the digest is shorter. ints[3] is 2, which is
            // Cipher.DECRYPT_MODE.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure is printed and gives null, so a bad entry leaves null in strings and class
            // initialization goes on.
            e.printStackTrace();
            return null;
        }
    }

    public void setEntityID(int value) {
        // Writes index ints[0], which is 0, the slot that getEntityID and getEntity(World) read,
        // through cells 23 to 25.
        writeField2(modifierOf4(containerOf5((this))), ints[0], boxInt2(value));
    }

    private static String decryptDesEmpty(String encrypted, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key without truncation; the mode is
            // again ints[3], Cipher.DECRYPT_MODE.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initInts() {
        // Each entry is a small constant expression. Evaluated, the table holds 0, 1, 3, 2, 4, 5,
        // 14, 10, 8, 9, 7, 11, 6, 12, 13, 15.
        ints = new int[16];
        // 0xAE ^ 0x84 and 0xB ^ 0x21 are both 0x2A, so masking one with the complement of the
        // other gives 0.
        ints[0] = (0xAE ^ 0x84) & ~(0xB ^ 0x21);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0xE ^ 0xA;
        ints[5] = 0x94 ^ 0x91;
        // 125 + 91 - 193 + 152 is 175 and 146 + 36 - 88 + 67 is 161. Since + binds tighter than ^,
        // the result is 175 ^ 161, which is 14.
        ints[6] = (125 + 91 - 193 + 152 ^ 146 + 36 - 88 + 67);
        ints[7] = (0xA8 ^ 0xA0 ^ "  ".length());
        ints[8] = 0xA8 ^ 0xA0;
        ints[9] = (16 + 14 - -69 + 45 ^ 98 + 56 - 145 + 144);
        ints[10] = 0x6E ^ 0x69;
        ints[11] = 0x27 ^ 0x2C;
        ints[12] = (133 + 10 - -16 + 1 ^ 75 + 14 - -17 + 60);
        ints[13] = 0x73 ^ 0x7F;
        ints[14] = 0x6 ^ 0xB;
        ints[15] = 0x21 ^ 0x2E;
    }

    private static void initSiteNames() {
        // ints[6] is 14, and the assignments below fill each index 0 to 13 once. strings[0], the
        // separator, is the only decoded entry not copied.
        siteNames = new String[ints[6]];
        siteNames[ints[7]] = strings[ints[1]];
        siteNames[ints[4]] = strings[ints[3]];
        siteNames[ints[8]] = strings[ints[2]];
        siteNames[ints[9]] = strings[ints[4]];
        siteNames[ints[10]] = strings[ints[5]];
        siteNames[ints[11]] = strings[ints[12]];
        siteNames[ints[12]] = strings[ints[10]];
        siteNames[ints[1]] = strings[ints[8]];
        siteNames[ints[2]] = strings[ints[9]];
        siteNames[ints[3]] = strings[ints[7]];
        siteNames[ints[13]] = strings[ints[11]];
        siteNames[ints[0]] = strings[ints[13]];
        siteNames[ints[5]] = strings[ints[14]];
        siteNames[ints[14]] = strings[ints[6]];
        // Two slots matching the field-type numbers in entries: ints[0] is 0 for PacketType and
        // ints[1] is 1 for PacketContainer.
        siteTypes = new Class[ints[3]];
        siteTypes[ints[1]] = PacketContainer.class;
        siteTypes[ints[0]] = PacketType.class;
    }

    public int getEffectId() {
        // Reads index 1, the slot setEffectId writes, through cells 26 to 29.
        return unboxInt2((Integer) readField3(modifierOf5(containerOf6(this)), ints[1]));
    }

    private static PacketType resolvePacketType() {
        Object method;
        MethodHandle bootstrapHandle;
        // A null cell means the site is not linked yet. A non-null cell holds either the call site
        // or the cached error, and either is reused without relinking.
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                // The expected type ()PacketType is passed so that Linkage.site can refuse a call
                // site whose target type differs.
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, packetTypeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(0, null, error);
            }
        }
        try {
            // The PacketType cast is part of the invokeExact signature and must match the target
            // type exactly, or the call throws WrongMethodTypeException.
            return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable weird) {
            // Linkage.pass rethrows whatever the target threw unchanged, checked exceptions
            // included; the throw keyword only satisfies the compiler.
            throw Linkage.pass(weird);
        }
    }

    private static MethodHandle bootstrapHandle() {
        MethodHandle bootstrapHandle;
        // Cell 1 holds the bootstrap handle that every other site links through; the first result
        // stored, handle or error, is shared by all later calls.
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                // Looks up a static method of this class with the (Lookup, String,
                // MethodType)CallSite shape that bootstrapType builds.
                bootstrapHandle = MethodHandles.lookup().findStatic(WrapperPlayServerRemoveEntityEffect.class, "", bootstrapType());
                cell = Linkage.keep(1, bootstrapHandle, null);
            } catch (ReflectiveOperationException e) {
                // Checked reflective failures become LinkageError subtypes through
                // Linkage.failure, so they can be cached and rethrown like other linkage errors.
                cell = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError linkageError) {
                cell = Linkage.keep(1, null, linkageError);
            }
        }
        // A cached error is rethrown on every call, so a failed lookup is never retried.
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameters bootstrap declares: the lookup, the site name and the expected
        // call type.
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = MethodHandles.Lookup.class;
        classArray[1] = String.class;
        classArray[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType packetTypeType() {
        // No parameters, so every PacketType site is invoked with no arguments.
        Class<?>[] classArray = new Class<?>[0];
        return MethodType.methodType(PacketType.class, classArray);
    }

    private static PacketType containerPacketType() {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 2 is separate from cell 0 even though the type is the same, so this site links
        // independently of TYPE.
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, packetTypeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(2, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static PacketType superPacketType() {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 3; supplies the type the no-argument constructor passes to the superclass.
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, packetTypeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static StructureModifier initModifier(StructureModifier modifier) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 4; takes and returns a StructureModifier.
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromModifierType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(modifier);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType modifierFromModifierType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = StructureModifier.class;
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    private static StructureModifier modifierOf(PacketContainer container) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 5. modifierOf2 to modifierOf5 have the same type but separate cells, so each caller
        // links its own site.
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromContainerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(container);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType modifierFromContainerType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = PacketContainer.class;
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    private static PacketContainer containerOf(WrapperPlayServerRemoveEntityEffect wrapper) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 6. The type names this class exactly, so invokeExact needs the argument statically
        // typed as WrapperPlayServerRemoveEntityEffect.
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, containerFromWrapperType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType containerFromWrapperType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = WrapperPlayServerRemoveEntityEffect.class;
        return MethodType.methodType(PacketContainer.class, classArray);
    }

    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 7. The index is a primitive int and the value is an Object, matching writeType
        // exactly, which is why callers box the value first.
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, writeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType writeType() {
        Class<?>[] classArray = new Class<?>[3];
        classArray[0] = StructureModifier.class;
        classArray[1] = Integer.TYPE;
        classArray[2] = Object.class;
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    private static StructureModifier modifierOf2(PacketContainer container) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromContainerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(container);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static PacketContainer containerOf2(WrapperPlayServerRemoveEntityEffect wrapper) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, containerFromWrapperType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static Integer boxInt(int value) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 10. Boxing also goes through a linked site of type (int)Integer, so the int
        // argument is passed unboxed.
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(10, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, boxIntType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType boxIntType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = Integer.TYPE;
        return MethodType.methodType(Integer.class, classArray);
    }

    private static PacketType defaultPacketType() {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 11; used only by the constructor that wraps an existing container.
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(11, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, packetTypeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static int unboxInt(Integer boxed) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 12. The (int) cast declares a primitive return that matches unboxIntType, so the
        // exact type check passes.
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(12, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, unboxIntType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(boxed);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType unboxIntType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = Integer.class;
        return MethodType.methodType(Integer.TYPE, classArray);
    }

    private static Object readField(StructureModifier modifier, int index) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 13. The (Object) cast fixes the return type of the invokeExact call to Object,
        // matching readType.
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(13, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, readType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType readType() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = StructureModifier.class;
        classArray[1] = Integer.TYPE;
        return MethodType.methodType(Object.class, classArray);
    }

    private static StructureModifier modifierOf3(PacketContainer container) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(14, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromContainerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(container);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static PacketContainer containerOf3(WrapperPlayServerRemoveEntityEffect wrapper) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(15, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, containerFromWrapperType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static Entity entityOf(WrapperPlayServerRemoveEntityEffect wrapper, World world) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 16; the last of the three sites that getEntity(PacketEvent) links on first use.
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(16, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, entityType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Entity) ((CallSite) cell.get()).getTarget().invokeExact(wrapper, world);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType entityType() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = WrapperPlayServerRemoveEntityEffect.class;
        classArray[1] = World.class;
        return MethodType.methodType(Entity.class, classArray);
    }

    private static World worldOf(Player player) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 17; receives the player that playerOf returns.
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(17, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, worldType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }
        try {
            return (World) ((CallSite) cell.get()).getTarget().invokeExact(player);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType worldType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = Player.class;
        return MethodType.methodType(World.class, classArray);
    }

    private static Player playerOf(PacketEvent event) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 18; evaluated first in getEntity(PacketEvent), so a failure here stops the chain
        // before cells 17 and 16 are linked.
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(18, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, playerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Player) ((CallSite) cell.get()).getTarget().invokeExact(event);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType playerType() {
        Class<?>[] classArray = new Class<?>[1];
        classArray[0] = PacketEvent.class;
        return MethodType.methodType(Player.class, classArray);
    }

    private static Object readField2(StructureModifier modifier, int index) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 19; same type as readField but linked separately for getEntity(World).
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(19, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, readType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static StructureModifier modifierIn(PacketContainer container, World world) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 20; the only site that takes a World together with the container.
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(20, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromContainerWorldType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(20, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(container, world);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static MethodType modifierFromContainerWorldType() {
        Class<?>[] classArray = new Class<?>[2];
        classArray[0] = PacketContainer.class;
        classArray[1] = World.class;
        return MethodType.methodType(StructureModifier.class, classArray);
    }

    private static PacketContainer containerOf4(WrapperPlayServerRemoveEntityEffect wrapper) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(21, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, containerFromWrapperType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(21, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static StructureModifier writeField2(StructureModifier modifier, int index, Object value) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 22; the write used by setEntityID.
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(22, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, writeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static StructureModifier modifierOf4(PacketContainer container) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(23, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromContainerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(container);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static PacketContainer containerOf5(WrapperPlayServerRemoveEntityEffect wrapper) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(24, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, containerFromWrapperType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(24, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static Integer boxInt2(int value) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(25, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, boxIntType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static int unboxInt2(Integer boxed) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(26, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, unboxIntType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(26, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(boxed);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static Object readField3(StructureModifier modifier, int index) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(27, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, readType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static StructureModifier modifierOf5(PacketContainer container) {
        Object method;
        MethodHandle bootstrapHandle;
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(28, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, modifierFromContainerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cell.get()).getTarget().invokeExact(container);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    private static PacketContainer containerOf6(WrapperPlayServerRemoveEntityEffect wrapper) {
        Object method;
        MethodHandle bootstrapHandle;
        // Cell 29 is the last of the 30 slots in Linkage.cells, so a new site needs both a new
        // index and a larger array.
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try {
                bootstrapHandle = bootstrapHandle();
                method = "";
                cell = Linkage.keep(29, Linkage.site(bootstrapHandle, MethodHandles.lookup(), method, containerFromWrapperType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(29, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cell.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable weird) {
            throw Linkage.pass(weird);
        }
    }

    /**
     * Holds one linked value or one linkage error per slot. Results are published with
     * compare-and-set, so when threads race to link the same slot, all of them go on with the
     * first result stored.
     */
    private static final class Linkage {
        /**
         * Thirty slots: 0 for TYPE, 1 for the bootstrap handle, and 2 to 29 for the per-call
         * helpers.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;

        Linkage(Object thisObj, LinkageError thisError) {
            value = thisObj;
            error = thisError;
        }

        static Linkage keep(int index, Object linkage, LinkageError linkageError) {
            // compareAndSet succeeds only while the slot is still null; a losing thread's new
            // value is dropped, and the winner's is read back and returned.
            cells.compareAndSet(index, null, new Linkage(linkage, linkageError));
            return cells.get(index);
        }

        Object get() {
            // A stored error is rethrown on every access, so a linking failure lasts as long as
            // the class is loaded.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, the site name and the expected type, so
                // arguments[2] is the MethodType compared below.
                Object object = bootstrap.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) throw new ClassCastException();
                // Refuses a site whose target type differs from the expected one, so the callers'
                // later invokeExact never meets a mismatched target.
                if (!((CallSite) object).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return object;
            } catch (Error thrownError) {
                throw thrownError;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap whose first parameter is a Lookup and which takes at least
                // two parameters; arguments[2] is then read as the constant's Class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
                // The identity handle for that class casts the bootstrap result to it; a mismatch
                // throws ClassCastException, which is wrapped below.
                return identity.invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error thrownError) {
                throw thrownError;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error;
            // IllegalAccessException maps to IllegalAccessError and anything else starts as
            // IncompatibleClassChangeError. The two checks below then narrow NoSuchMethodException
            // and NoSuchFieldException to NoSuchMethodError and NoSuchFieldError.
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            } else {
                error = new IncompatibleClassChangeError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the wrapped cause when there is one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Because generics are erased, the unchecked cast to T lets a checked Throwable escape
         * without a throws clause. The RuntimeException return type exists only so callers can
         * write throw pass(x).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
