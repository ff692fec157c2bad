/*
 * Wraps a ProtocolLib PacketContainer and exposes three values through public getters and setters:
 * a level, a total experience and an experience bar. None of those methods touches the packet
 * directly. Each step (getting the container, getting a StructureModifier from it, reading or
 * writing a slot, boxing or unboxing) goes through a private static helper that links a CallSite
 * on first use and caches it in one of 32 numbered Linkage cells. Linking calls this class's
 * bootstrap method, which resolves the target member from the members table built during static
 * initialization. The static initializer must therefore fill ints, then strings, then members and
 * classes, before any helper runs, including the one that sets TYPE.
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
 * Getters chain handle, then modifier, then read, then unbox. Setters chain handle, then modifier,
 * then box, then write. The first call to a public method can link up to four cells, and later
 * calls reuse them.
 */
public class WrapperPlayServerExperience extends AbstractPacket {

    /**
     * Set once by the static initializer through cell 0. If that link or call fails, the error
     * escapes the static initializer and class initialization fails.
     */
    public static final PacketType TYPE;

    /**
     * Decoded string table with 14 entries. Entry 0 is the separator that bootstrap splits member
     * descriptors on, and entries 1 to 13 are copied into members.
     */
    private static String[] strings;
    /**
     * Field types for bootstrap's getter and setter cases, chosen by a decimal index in the
     * descriptor: 0 is PacketType and 1 is PacketContainer.
     */
    private static Class[] classes;
    /**
     * One descriptor per linkable member, indexed by the decimal call-site name that bootstrap
     * parses.
     */
    private static String[] members;
    /**
     * Small constants used as indexes, sizes and modes everywhere else, so they must exist before
     * any other table is built.
     */
    private static int[] ints;

    static {
        // The order is required. initStrings sizes and indexes its array with ints, initMembers
        // copies from strings, and staticPacketType runs bootstrap, which reads all three tables.
        initInts();
        initStrings();
        initMembers();
        TYPE = staticPacketType();
    }

    /**
     * Builds a fresh container rather than wrapping one, then applies defaults to it. The
     * default-applying chain runs after super because it reads the container back through this.
     */
    public WrapperPlayServerExperience() {
        // Two separate cells supply the packet types: cell 22 for the new container and cell 23
        // for the type passed to the superclass. Each cell links its own member.
        super(new PacketContainer(newPacketType()), defaultPacketType());
        applyDefaults(defaultsModifier(defaultsHandle(this)));
    }

    /**
     * Wraps an existing container. The type handed to the superclass comes from cell 27.
     */
    public WrapperPlayServerExperience(PacketContainer packet) {
        super(packet, wrappedPacketType());
    }

    /**
     * Reads slot 1 (ints[1]) of the modifier linked through cells 5 and 4. The result is cast to
     * Integer before unboxing through cell 2, so a value of any other type fails with
     * ClassCastException.
     */
    public int getLevel() {
        return unboxLevel((Integer) readLevel(levelModifier(levelHandle(this)), ints[1]));
    }

    /**
     * Uses slot 0, since ints[0] evaluates to 0, through cells 9, 8, 7 and 6. getExperienceBar
     * also passes 0 but through other cells, so which slot each reaches depends on the members
     * those cells link.
     */
    public int getTotalExperience() {
        return unboxTotalExperience((Integer) readTotalExperience(totalExperienceModifier(totalExperienceHandle(this)), ints[0]));
    }

    /**
     * Writes slot 1, the same index getLevel reads. The modifier comes from cells 12 and 11, the
     * boxing from cell 13 and the write from cell 10. The modifier returned by the write is
     * discarded.
     */
    public void setLevel(int value) {
        writeLevel(setLevelModifier(setLevelHandle(this)), ints[1], boxLevel(value));
    }

    /**
     * Reads slot 0 through cells 17, 16 and 15 and unboxes through cell 14. The cast to Float
     * fails for a value of any other type.
     */
    public float getExperienceBar() {
        return unboxExperienceBar((Float) readExperienceBar(experienceBarModifier(experienceBarHandle(this)), ints[0]));
    }

    /**
     * Fetches the modifier from cells 20 and 19, boxes the value through cell 21, then writes slot
     * 0 through cell 18.
     */
    public void setExperienceBar(float value) {
        writeExperienceBar(setExperienceBarModifier(setExperienceBarHandle(this)), ints[0], boxExperienceBar(value));
    }

    /**
     * Mirrors getTotalExperience at slot 0 but uses cells 30, 29, 31 and 28. Java evaluates
     * arguments left to right, so the modifier is fetched before the value is boxed.
     */
    public void setTotalExperience(int value) {
        writeTotalExperience(setTotalExperienceModifier(setTotalExperienceHandle(this)), ints[0], boxTotalExperience(value));
    }

    /**
     * Builds fifteen constants from arithmetic and string lengths. Because + and - bind tighter
     * than ^, each mixed line sums both sides before the XOR.
     */
    private static void initInts() {
        ints = new int[15];
        // 0xf ^ 0x1e is 0x11 and 0x52 ^ 0x43 is 0x11, so this is 0x11 & ~0x11, which is 0.
        ints[0] = (0xf ^ 0x1e) & ~(0x52 ^ 0x43);
        // Each string length equals its count of spaces: 1 here, then 3 and 2 on the next two
        // lines.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x41 ^ 0x45;
        ints[5] = 0x6f ^ 0x6a;
        // The left side is 89 + 0 - 47 + 100 = 142 and the right side is 45 + 70 - 59 + 75 = 131,
        // so the result is 142 ^ 131 = 13, the size used for members.
        ints[6] = 89 + 0 - 47 + 100 ^ 45 + 70 - 59 + 75;
        ints[7] = 27 + 125 - 53 + 54 ^ 116 + 7 - -11 + 24;
        ints[8] = 0x55 ^ 0x5e;
        // 0x24 ^ 0x67 = 0x43 and 0x87 ^ 0xc2 = 0x45, giving 0x43 ^ 0x45 = 6.
        ints[9] = 0x24 ^ 0x67 ^ (0x87 ^ 0xc2);
        ints[10] = 0x8a ^ 0x82;
        ints[11] = 0x99 ^ 0x93;
        ints[12] = 0xa ^ 3;
        // 0xb7 ^ 0xa8 = 0x1f and 0x1f ^ 0xc = 0x13, so the result is 0x1f ^ 0x13 = 12.
        ints[13] = 0xb7 ^ 0xa8 ^ (0x1f ^ 0xc);
        // 184 ^ 182 = 14, the size of strings.
        ints[14] = 157 + 169 - 191 + 49 ^ 112 + 148 - 117 + 39;
    }

    private static void initStrings() {
        // Fourteen slots. The assignments below use the constants for 0 through 13 exactly once
        // each, in shuffled order, so every slot is written.
        WrapperPlayServerExperience.strings = new String[ints[14]];
        // Three decoders are mixed across the slots. decryptCipher and decryptDes store null on
        // any exception, while decryptXor catches nothing, so an exception there propagates out of
        // the static initializer.
        strings[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[13]] = decryptXor("", "");
        strings[ints[6]] = decryptCipher("", "");
    }

    private static void initMembers() {
        // Thirteen slots, each written once below from strings entries 1 through 13. strings[0] is
        // left out because bootstrap uses it as the split separator.
        WrapperPlayServerExperience.members = new String[ints[6]];
        members[ints[1]] = strings[ints[1]];
        members[ints[7]] = strings[ints[3]];
        members[ints[8]] = strings[ints[2]];
        members[ints[3]] = strings[ints[4]];
        members[ints[9]] = strings[ints[5]];
        members[ints[10]] = strings[ints[9]];
        members[ints[4]] = strings[ints[7]];
        members[ints[11]] = strings[ints[10]];
        members[ints[5]] = strings[ints[12]];
        members[ints[0]] = strings[ints[11]];
        members[ints[12]] = strings[ints[8]];
        members[ints[2]] = strings[ints[13]];
        members[ints[13]] = strings[ints[6]];
        // Two entries, matching the two indexes a field descriptor can name.
        WrapperPlayServerExperience.classes = new Class[ints[3]];
        classes[ints[0]] = PacketType.class;
        classes[ints[1]] = PacketContainer.class;
    }

    // Resolves a call site from the encoded member table; the length of the kind field selects the lookup.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is a decimal index into members, and split treats strings[0] as a
            // regular expression. Part 0 is the owner class name and part 1 the member name. Part
            // 3 is a marker whose length selects the kind. Part 2 is either a method descriptor or
            // a classes index.
            String[] split = members[Integer.parseInt(name)].split(strings[ints[0]]);
            // Class.forName loads the owner with this class's loader and initializes it.
            Class<?> owner = Class.forName(split[ints[0]]);
            String memberName = split[ints[1]];
            MethodHandle methodHandle = null;
            // ints[3] is 2 and ints[2] is 3. Marker lengths 0 and 1 mean static method, 2 virtual
            // method, 3 instance getter, 4 static getter and 5 instance setter; anything longer
            // means static setter.
            int kind = split[ints[2]].length();
            if (kind <= ints[3]) {
                // Resolved against this class's loader, so descriptor types such as
                // StructureModifier load the same way they do for this class.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]],
                        WrapperPlayServerExperience.class.getClassLoader());
                if (kind == ints[3]) {
                    // findVirtual adds the receiver as the first parameter. A virtual member
                    // therefore matches one-argument call types such as
                    // WrapperPlayServerExperience to PacketContainer.
                    methodHandle = lookup.findVirtual(owner, memberName, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, methodDesc);
                }
            } else {
                // "0" picks PacketType and "1" picks PacketContainer. Any other index throws and
                // falls into the catch below.
                Class fieldType = classes[Integer.parseInt(split[ints[3]])];
                if (kind == ints[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, which is why each Linkage cell can
            // cache it permanently.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Every failure, whether from lookup or parsing, ends here as null. Linkage.link then
            // rejects the null with a ClassCastException wrapped in BootstrapMethodError, and that
            // error is what the helper stores in its cell.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes t from Base64 and decrypts it with a key made from a digest of salt. It reads the
     * result as UTF-8; any exception is printed and yields null.
     */
    private static String decryptCipher(String t, String salt) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(salt.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(t.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Despite the names, salt carries the Base64 ciphertext and t is the text whose digest becomes
     * the key. Any exception is printed and yields null.
     */
    private static String decryptDes(String salt, String t) {
        try {
            // ints[10] is 0x8a ^ 0x82 = 8. Arrays.copyOf therefore cuts the digest, or zero-pads
            // it, to 8 bytes, the key size DES accepts.
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(t.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(salt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes obf and reads it as UTF-8, then XORs each character with the key repeated end
     * to end. No exception is caught here.
     */
    private static String decryptXor(final String obf, final String key) {
        String initStr = new String(Base64.getDecoder().decode(obf.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int j = ints[0];
        final char[] arrayString = initStr.toCharArray();
        for (int length = arrayString.length, i = ints[0]; i < length; ++i) {
            final char c = arrayString[i];
            // The key index wraps with %: with a 3-character key, the character at j = 4 uses key
            // character 1.
            sb.append((char)(c ^ keyChars[j % keyChars.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

    /**
     * Returns the packet type kept in cell 0. Like every helper below, it links on first use: it
     * reads the cell and, if the cell is empty, calls bootstrap through Linkage.link. It passes
     * this class's lookup, a call-site name and the exact MethodType the call needs, then stores
     * the result or the LinkageError.
     */
    private static PacketType staticPacketType() {
        Linkage linked = Linkage.cells.get(0);
        // Two threads may both see null and both link. keep lets only the first store win, and
        // both threads continue with the winner.
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()),
                                null);
            } catch(LinkageError error) {
                // A failed link is stored too, so later calls rethrow the same error instead of
                // retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's type to match the target exactly. The cast on the
            // result supplies the return type, and link has already checked that the target type
            // equals packetTypeType().
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch(Throwable thrown) {
            // pass rethrows the original throwable unchanged, whether checked or not, without
            // wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in cell 1 the handle that every other helper passes to Linkage.link. It looks up a
     * static method of this class whose type is bootstrapMethodType().
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                                MethodHandles.lookup().findStatic(
                                    WrapperPlayServerExperience.class,
                                    "",
                                    bootstrapMethodType()),
                                null);
            } catch(ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so they can be
                // cached and rethrown like link failures.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch(LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure throws here, so once cell 1 holds an error every other helper that
        // still needs to link fails the same way.
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, String and MethodType parameters with a CallSite result, the shape bootstrap
     * declares.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] parameters = new Class<?>[]{
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * No parameters and a PacketType result; shared by cells 0, 22, 23 and 27.
     */
    private static MethodType packetTypeType() {
        Class<?>[] parameters = new Class<?>[]{};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2, called only by getLevel, turns the Integer it read into an int.
     */
    private static int unboxLevel(Integer value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Integer to int; shared by cells 2 and 6.
     */
    private static MethodType intFromIntegerType() {
        Class<?>[] parameters = new Class<?>[]{Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 3 reads one slot from a modifier for getLevel, passing the index through untouched.
     */
    private static Object readLevel(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StructureModifier and int parameters with an Object result; shared by cells 3, 7 and 15.
     */
    private static MethodType readType() {
        Class<?>[] parameters = new Class<?>[]{
            StructureModifier.class,
            int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 4 turns getLevel's container into the modifier that readLevel reads.
     */
    private static StructureModifier levelModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * PacketContainer to StructureModifier; shared by cells 4, 8, 11, 16, 19, 25 and 29.
     */
    private static MethodType modifierType() {
        Class<?>[] parameters = new Class<?>[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5 gets the container from a wrapper for getLevel. Bootstrap may link either an instance
     * getter or a virtual method here, and both have this one-argument shape.
     */
    private static PacketContainer levelHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * WrapperPlayServerExperience to PacketContainer; shared by cells 5, 9, 12, 17, 20, 26 and 30.
     */
    private static MethodType handleType() {
        Class<?>[] parameters = new Class<?>[]{WrapperPlayServerExperience.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6 is the unboxing step of getTotalExperience. It has the same type as cell 2 but is
     * linked on its own.
     */
    private static int unboxTotalExperience(Integer value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7 is the read step of getTotalExperience.
     */
    private static Object readTotalExperience(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 supplies the modifier for getTotalExperience.
     */
    private static StructureModifier totalExperienceModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9 supplies the container for getTotalExperience.
     */
    private static PacketContainer totalExperienceHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 is the write step of setLevel. Its caller ignores the returned modifier.
     */
    private static StructureModifier writeLevel(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StructureModifier, int and Object parameters with a StructureModifier result; shared by
     * cells 10, 18 and 28. The value is typed Object, so the boxed Integer or Float passes as is.
     */
    private static MethodType writeType() {
        Class<?>[] parameters = new Class<?>[]{
            StructureModifier.class,
            int.class,
            Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 11 supplies the modifier for setLevel and is called before the value is boxed.
     */
    private static StructureModifier setLevelModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 supplies the container for setLevel.
     */
    private static PacketContainer setLevelHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13 boxes setLevel's argument before the write.
     */
    private static Integer boxLevel(int value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * int to Integer; shared by cells 13 and 31.
     */
    private static MethodType boxIntType() {
        Class<?>[] parameters = new Class<?>[]{int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 14 is the final step of getExperienceBar.
     */
    private static float unboxExperienceBar(Float value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Float to float; used only by cell 14.
     */
    private static MethodType unboxFloatType() {
        Class<?>[] parameters = new Class<?>[]{Float.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 15 is the read step of getExperienceBar, at index 0.
     */
    private static Object readExperienceBar(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 supplies the modifier for getExperienceBar.
     */
    private static StructureModifier experienceBarModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 supplies the container for getExperienceBar.
     */
    private static PacketContainer experienceBarHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18 is the write step of setExperienceBar.
     */
    private static StructureModifier writeExperienceBar(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 supplies the modifier for setExperienceBar.
     */
    private static StructureModifier setExperienceBarModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 supplies the container for setExperienceBar.
     */
    private static PacketContainer setExperienceBarHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 boxes setExperienceBar's argument.
     */
    private static Float boxExperienceBar(float value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * float to Float; used only by cell 21.
     */
    private static MethodType boxFloatType() {
        Class<?>[] parameters = new Class<?>[]{float.class};
        return MethodType.methodType(Float.class, parameters);
    }

    /**
     * Cell 22 supplies the type of the container the no-argument constructor creates.
     */
    private static PacketType newPacketType() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 supplies the type the no-argument constructor hands to the superclass; it is linked
     * separately from cell 22.
     */
    private static PacketType defaultPacketType() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 applies defaults, for the no-argument constructor, through the modifier from cell
     * 25.
     */
    private static StructureModifier applyDefaults(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", applyDefaultsType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * StructureModifier to StructureModifier; used only by cell 24.
     */
    private static MethodType applyDefaultsType() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 25 supplies the modifier that applyDefaults works on.
     */
    private static StructureModifier defaultsModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26 supplies the container the constructor reads back from this after super returns.
     */
    private static PacketContainer defaultsHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 supplies the type the wrapping constructor passes to the superclass.
     */
    private static PacketType wrappedPacketType() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 is the write step of setTotalExperience.
     */
    private static StructureModifier writeTotalExperience(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 supplies the modifier for setTotalExperience.
     */
    private static StructureModifier setTotalExperienceModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30 supplies the container for setTotalExperience.
     */
    private static PacketContainer setTotalExperienceHandle(WrapperPlayServerExperience wrapper) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31, the last one, boxes setTotalExperience's argument.
     */
    private static Integer boxTotalExperience(int value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                                Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()),
                                null);
            } catch(LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch(Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linking result per cell: either the linked object or the error that stopped it. A
     * stored result is never replaced.
     */
    private static final class Linkage {

        /**
         * 32 cells, indexes 0 to 31, each owned by exactly one helper above. Adding a helper
         * requires a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(32);

        final Object value;
        /**
         * Callers store either a value with a null error or a null value with an error.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first store for a cell takes effect. Re-reading the cell returns that
            // winner even if this call lost the race.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows a cached error on every call, so a failed cell fails on each use.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments holds the lookup, name and type, matching bootstrap's parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing against arguments[2] guarantees that the helper's later invokeExact
                // sees the type it expects.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                    .invoke(bootstrap.invokeWithArguments(arguments));
            } catch(Error error) {
                throw error;
            } catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError that a failed link would raise. If the
         * cause is already a LinkageError, it is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default, and the checks below replace it. For
            // example, NoSuchMethodException becomes NoSuchMethodError and IllegalAccessException
            // becomes IllegalAccessError.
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
            // The cause is set to the original cause if there is one, otherwise to the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Erasure makes the cast to T unchecked, so any throwable, checked or not, leaves
         * unchanged. The RuntimeException return type lets callers write throw pass(...), although
         * the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
}
