/*
 * Exposes fields of a ProtocolLib PacketContainer through typed accessors: two integers, a String
 * and a PacketType.Protocol. Each accessor chains private static helpers: from wrapper to
 * container, from container to StructureModifier, then a read or write at an index taken from the
 * constants table, boxing or unboxing integers on the way. Every helper calls its target through a
 * call site that is linked on first use. Linking runs the bootstrap method, which parses a
 * delimited record from bootstrapData and returns a constant call site. Linked sites and linking
 * failures are kept in Linkage.cells, one slot per helper. Static initialization must fill
 * constants, then strings, then bootstrapData and classes, and only then link TYPE.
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
 * Both constructors hand a container and a PacketType to the AbstractPacket constructor; all other
 * behaviour goes through the linked helpers below.
 */
public class WrapperHandshakingClientSetProtocol extends AbstractPacket {

    /**
     * Linked once during class initialization through slot 0; if that linking fails, the stored
     * LinkageError is thrown out of the static block and the class cannot initialize.
     */
    public static final PacketType TYPE;
    /**
     * Shared index table filled by initConstants. Array indices, array sizes, the cipher mode and
     * the key length all come from it, so it must be filled before any other static step runs.
     */
    private static int[] constants;
    /**
     * Decoded texts. Slot constants[0] is the delimiter that bootstrap splits records on;
     * initBootstrapData copies the other slots into bootstrapData.
     */
    private static String[] strings;
    /**
     * Each entry is one delimited record: class name, member name, then a descriptor or class
     * index, then a kind marker. The record's position is the number that bootstrap parses from
     * its name argument.
     */
    private static String[] bootstrapData;
    /**
     * Field types that bootstrap selects by the numeric index found in a field record.
     */
    private static Class<?>[] classes;

    /**
     * Writes at index constants[0] through helpers that use slots 2, 3 and 4. The
     * StructureModifier returned by the write is discarded.
     */
    public void setNextState(final PacketType.Protocol value) {
        setModifierValue(getModifier(getHandle(this)), constants[0], value);
    }

    /**
     * Reads index constants[1], which is one, through slots 5 to 8. The cast to Integer is a
     * checked cast made outside invokeExact, so a slot holding another type fails here with
     * ClassCastException.
     */
    public int getServerPort() {
        return unboxInt((Integer) readModifierValue(getModifier2(getHandle2(this)), constants[1]));
    }

    /**
     * Boxes through slot 12 and writes to the same index constants[1] that getServerPort reads, so
     * a set followed by a get returns the same value.
     */
    public void setServerPort(final int value) {
        setModifierValue2(getModifier3(getHandle3(this)), constants[1], boxInt(value));
    }

    /**
     * Hashes the key string as UTF-8 and trims or zero-pads the digest to constants[8] bytes with
     * Arrays.copyOf. It then builds a DES key from those bytes and decrypts the Base64-decoded
     * input. The plaintext bytes are read as UTF-8. Any exception, such as malformed Base64 or a
     * key or padding error, is printed and turned into a null result.
     */
    private static String decryptDesTruncated(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // constants[3] is two, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            instance.init(constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The null is stored in strings unchanged. Only later does it surface, when bootstrap
            // splits that record; bootstrap catches the resulting exception and returns a null
            // call site.
            return null;
        }
    }

    /**
     * Reads index constants[0] through slots 13 to 15. The call site returns Object, and the cast
     * to PacketType.Protocol is applied afterwards.
     */
    public PacketType.Protocol getNextState() {
        return (PacketType.Protocol) readModifierValue2(getModifier4(getHandle4(this)), constants[0]);
    }

    /**
     * Wraps an existing container. Its packet type comes from slot 16, which is linked on the
     * first construction and reused afterwards.
     */
    public WrapperHandshakingClientSetProtocol(final PacketContainer packetContainer) {
        super(packetContainer, createPacketType2());
    }

    /**
     * Works the same way as decryptDesTruncated, but builds the key from the whole digest with no
     * trimming. The algorithm names for the key and the cipher come from the literals given here,
     * and failures again print a stack trace and yield null.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(constants[3], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads index constants[0] and unboxes it through slots 17 to 20. getNextState and the address
     * getter use the same index, but each reads through its own chain of helpers.
     */
    public int getProtocolVersion() {
        return unboxInt2((Integer) readModifierValue3(getModifier5(getHandle5(this)), constants[0]));
    }

    /**
     * Sizes the array to constants[13] and fills each listed slot with one of three decoders. A
     * failing DES decoder leaves its slot null. decryptXor is not guarded, so its exceptions
     * escape the static block and stop class initialization.
     */
    private static void initStrings() {
        WrapperHandshakingClientSetProtocol.strings = new String[constants[13]];
        WrapperHandshakingClientSetProtocol.strings[constants[0]] = decryptDes("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[1]] = decryptDesTruncated("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[3]] = decryptDesTruncated("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[2]] = decryptDesTruncated("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[4]] = decryptDes("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[5]] = decryptXor("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[9]] = decryptDes("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[10]] = decryptXor("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[8]] = decryptXor("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[12]] = decryptXor("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[7]] = decryptDes("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[11]] = decryptXor("", "");
        WrapperHandshakingClientSetProtocol.strings[constants[6]] = decryptXor("", "");
    }

    /**
     * Reads index constants[0] through slots 21 to 23 and casts the result to String.
     */
    public String getServerAddressHostnameOrIp() {
        return (String) readModifierValue4(getModifier6(getHandle6(this)), constants[0]);
    }

    /**
     * Copies decoded strings into bootstrapData in a permuted order, so it depends on initStrings
     * having run. Changing a source or target index changes which member a given call-site number
     * resolves to.
     */
    private static void initBootstrapData() {
        WrapperHandshakingClientSetProtocol.bootstrapData = new String[constants[6]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[5]] = WrapperHandshakingClientSetProtocol.strings[constants[1]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[7]] = WrapperHandshakingClientSetProtocol.strings[constants[3]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[1]] = WrapperHandshakingClientSetProtocol.strings[constants[2]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[8]] = WrapperHandshakingClientSetProtocol.strings[constants[4]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[4]] = WrapperHandshakingClientSetProtocol.strings[constants[5]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[3]] = WrapperHandshakingClientSetProtocol.strings[constants[9]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[0]] = WrapperHandshakingClientSetProtocol.strings[constants[10]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[9]] = WrapperHandshakingClientSetProtocol.strings[constants[8]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[11]] = WrapperHandshakingClientSetProtocol.strings[constants[12]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[2]] = WrapperHandshakingClientSetProtocol.strings[constants[7]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[10]] = WrapperHandshakingClientSetProtocol.strings[constants[11]];
        WrapperHandshakingClientSetProtocol.bootstrapData[constants[12]] = WrapperHandshakingClientSetProtocol.strings[constants[6]];
        // Two slots, since constants[3] is two. PacketContainer sits at constants[1], which is
        // one, and PacketType sits at constants[0]; a field record chooses between them by number.
        WrapperHandshakingClientSetProtocol.classes = new Class[constants[3]];
        WrapperHandshakingClientSetProtocol.classes[constants[0]] = PacketType.class;
        WrapperHandshakingClientSetProtocol.classes[constants[1]] = PacketContainer.class;
    }

    public void setProtocolVersion(final int value) {
        // Boxes through slot 27 and writes index constants[0] through slots 24 to 26. The returned
        // modifier is ignored.
        setModifierValue3(getModifier7(getHandle7(this)), constants[0], boxInt2(value));
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String decryptXor(final String s, final String s2) {
        // Base64 decoding throws IllegalArgumentException on malformed input, and nothing here
        // catches it. The decoded bytes are read as UTF-8 before masking, so the XOR acts on
        // UTF-16 chars, not on raw bytes.
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = constants[0];
        final char[] charArray2;
        final int length = (charArray2 = s3.toCharArray()).length;
        int i = constants[0];
        while (i < length) {
            final char c = charArray2[i];
            // n advances in step with i and wraps with % charArray.length. With the key "ab",
            // successive chars are masked alternately by 'a' and 'b'. XOR is its own inverse, so
            // masking the output again with the same key restores the text.
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    public WrapperHandshakingClientSetProtocol() {
        // Builds a fresh container from the type in slot 28 and passes the type from slot 29 to
        // super. The container's modifier is then reached through slots 31 and 32 and handed to
        // modifyDefaults (slot 30), whose result is discarded.
        super(new PacketContainer(createPacketType3()), createPacketType4());
        modifyDefaults(getModifier8(getHandle8(this)));
    }

    public void setServerAddressHostnameOrIp(final String value) {
        // Writes index constants[0] through slots 33 to 35. The value is passed to the modifier
        // without any check, null included.
        setModifierValue4(getModifier9(getHandle9(this)), constants[0], value);
    }

    // Resolves a call site from the encoded "class, name, kind, descriptor/type index" entry
    private static CallSite bootstrap(final MethodHandles.Lookup methodHandles$Lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as a decimal index into bootstrapData, so a non-numeric
            // name throws NumberFormatException, which the catch below handles. The record is
            // split on strings[constants[0]], and String.split reads that delimiter as a regular
            // expression.
            final String[] split = WrapperHandshakingClientSetProtocol.bootstrapData[Integer.parseInt(s)].split(WrapperHandshakingClientSetProtocol.strings[constants[0]]);
            final Class<?> forName = Class.forName(split[constants[0]]);
            final String s2 = split[constants[1]];
            MethodHandle instance = null;
            final int length;
            // The kind is the length of the fourth part, split[constants[2]], since constants[2]
            // is three. A length of at most two marks a method, and the third part is then a JVM
            // descriptor resolved with this class's loader. Length two gives findVirtual; length
            // zero or one gives findStatic.
            if ((length = split[constants[2]].length()) <= constants[3]) {
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]], WrapperHandshakingClientSetProtocol.class.getClassLoader());
                if (length == constants[3]) {
                    instance = methodHandles$Lookup.findVirtual(forName, s2, fromMethodDescriptorString);
                } else {
                    instance = methodHandles$Lookup.findStatic(forName, s2, fromMethodDescriptorString);
                }
            } else {
                // A marker longer than two marks a field, and the third part is parsed as an index
                // into classes to get the field type. Length three gives an instance getter. A
                // length equal to constants[4] gives a static getter, one equal to constants[5]
                // gives an instance setter, and any other length gives a static setter.
                final Class<?> clazz = WrapperHandshakingClientSetProtocol.classes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    instance = methodHandles$Lookup.findGetter(forName, s2, clazz);
                } else if (length == constants[4]) {
                    instance = methodHandles$Lookup.findStaticGetter(forName, s2, clazz);
                } else if (length == constants[5]) {
                    instance = methodHandles$Lookup.findSetter(forName, s2, clazz);
                } else {
                    instance = methodHandles$Lookup.findStaticSetter(forName, s2, clazz);
                }
            }
            // ConstantCallSite fixes the target for good. Linkage.site then checks that the
            // target's type equals the type the helper requested.
            return new ConstantCallSite(instance);
        } catch (Exception ex) {
            // Every lookup, parse or split error ends here with a null result. Linkage.site turns
            // the null into ClassCastException, wrapped in BootstrapMethodError, and that error is
            // then cached in the helper's slot.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills fourteen entries. Entries 1, 2 and 3 are the lengths of literals of one, three and two
     * spaces; the others come from XOR and mask arithmetic evaluated at class initialization. The
     * assignment to entry 0 is part of the statement that allocates the array.
     */
    private static void initConstants() {
        (WrapperHandshakingClientSetProtocol.constants = new int[14])[0] = (0x7C ^ 0x49 ^ (0x47 ^ 0x4C)) & (0x36 ^ 0x45 ^ (0x7 ^ 0x4A) ^ -" ".length());
        WrapperHandshakingClientSetProtocol.constants[1] = " ".length();
        WrapperHandshakingClientSetProtocol.constants[2] = "   ".length();
        WrapperHandshakingClientSetProtocol.constants[3] = "  ".length();
        WrapperHandshakingClientSetProtocol.constants[4] = (0x8E ^ 0x8A);
        WrapperHandshakingClientSetProtocol.constants[5] = (0x77 ^ 0x72);
        WrapperHandshakingClientSetProtocol.constants[6] = (0x66 ^ 0x14 ^ (0xD6 ^ 0xA8));
        WrapperHandshakingClientSetProtocol.constants[7] = (0x51 ^ 0x2B ^ (0x7D ^ 0xD));
        WrapperHandshakingClientSetProtocol.constants[8] = (0x5A ^ 0x6E ^ (0x8 ^ 0x34));
        WrapperHandshakingClientSetProtocol.constants[9] = (0x70 ^ 0x76);
        WrapperHandshakingClientSetProtocol.constants[10] = (0x6E ^ 0x69);
        WrapperHandshakingClientSetProtocol.constants[11] = (0x14 ^ 0x4A ^ (0xCA ^ 0x9F));
        WrapperHandshakingClientSetProtocol.constants[12] = (0x40 ^ 0x49 ^ (0x8C ^ 0xA8) & ~(0xB8 ^ 0x9C));
        WrapperHandshakingClientSetProtocol.constants[13] = (0x4E ^ 0x43);
    }

    static {
        // Order matters. Constants come first because every step indexes through them. Strings
        // must exist before bootstrapData copies from them. TYPE comes last because linking it
        // runs bootstrap, which reads bootstrapData, the delimiter and classes.
        initConstants();
        initStrings();
        initBootstrapData();
        TYPE = createPacketType();
    }

    /**
     * Reads slot 0; if it is empty, links a site through Linkage.site using the cached bootstrap
     * handle, a lookup on this class, a name and the exact type. A LinkageError raised while
     * linking is stored instead of a site, so every later call rethrows that error without trying
     * again. Every helper down to getHandle9 repeats this pattern with its own slot.
     */
    private static PacketType createPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(0, null, failure);
            }
        }
        try {
            // invokeExact matches the symbolic type at the call: here the cast makes it ()
            // returning PacketType. Changing a cast or an argument type in any helper makes the
            // call fail with WrongMethodTypeException.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked exceptions included, without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 holds a MethodHandle, not a CallSite: the static method of this class that has
     * bootstrapType's shape. Every linking helper calls this method, but the findStatic lookup
     * runs only once. Reflective exceptions are converted by Linkage.failure so that they can be
     * cached as LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperHandshakingClientSetProtocol.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure2) {
                linked = Linkage.keep(1, null, failure2);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name and requested type returning CallSite: the exact parameter order of
        // bootstrap, which findStatic must match.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType packetTypeType() {
        // Shared by the four PacketType helpers in slots 0, 16, 28 and 29.
        return MethodType.methodType(PacketType.class);
    }

    /**
     * Slot 2, backing setNextState. Its target takes the modifier, an int index and an Object
     * value, and returns a modifier.
     */
    private static StructureModifier setModifierValue(final StructureModifier structureModifier, final int n, final Object o) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError failure3) {
                linked = Linkage.keep(2, null, failure3);
            }
        }
        try {
            // n is passed as a primitive int to match Integer.TYPE in setterType; passing an
            // Integer would change the symbolic type.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setterType() {
        // Shared by the four setters in slots 2, 9, 24 and 33.
        return MethodType.methodType(StructureModifier.class, StructureModifier.class, Integer.TYPE, Object.class);
    }

    /**
     * Slot 3: maps the container to the modifier that setNextState writes through.
     */
    private static StructureModifier getModifier(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure4) {
                linked = Linkage.keep(3, null, failure4);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType modifierType() {
        // Shared by the nine getModifier helpers, slots 3, 7, 10, 14, 19, 22, 25, 31 and 34.
        return MethodType.methodType(StructureModifier.class, PacketContainer.class);
    }

    /**
     * Slot 4. The getHandle helpers share one type, but each has its own slot (4, 8, 11, 15, 20,
     * 23, 26, 32, 35), so linking one never links another.
     */
    private static PacketContainer getHandle(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure5) {
                linked = Linkage.keep(4, null, failure5);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType handleType() {
        return MethodType.methodType(PacketContainer.class, WrapperHandshakingClientSetProtocol.class);
    }

    /**
     * Slot 5, for getServerPort. The (int) cast on the result matches the Integer.TYPE return in
     * unboxType.
     */
    private static int unboxInt(final Integer n) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            } catch (LinkageError failure6) {
                linked = Linkage.keep(5, null, failure6);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType unboxType() {
        return MethodType.methodType(Integer.TYPE, Integer.class);
    }

    /**
     * Slot 6. No cast is applied because readType returns Object; callers cast the value
     * afterwards.
     */
    private static Object readModifierValue(final StructureModifier structureModifier, final int n) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError failure7) {
                linked = Linkage.keep(6, null, failure7);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readType() {
        // Shared by the read helpers in slots 6, 13, 18 and 21.
        return MethodType.methodType(Object.class, StructureModifier.class, Integer.TYPE);
    }

    /**
     * Slot 7, giving getServerPort its modifier.
     */
    private static StructureModifier getModifier2(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure8) {
                linked = Linkage.keep(7, null, failure8);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8, giving getServerPort its container.
     */
    private static PacketContainer getHandle2(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure9) {
                linked = Linkage.keep(8, null, failure9);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9, writing the boxed port for setServerPort.
     */
    private static StructureModifier setModifierValue2(final StructureModifier structureModifier, final int n, final Object o) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError failure10) {
                linked = Linkage.keep(9, null, failure10);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 10, giving setServerPort its modifier.
     */
    private static StructureModifier getModifier3(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure11) {
                linked = Linkage.keep(10, null, failure11);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11, giving setServerPort its container.
     */
    private static PacketContainer getHandle3(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure12) {
                linked = Linkage.keep(11, null, failure12);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12. It converts the primitive port to Integer before the Object-typed write, and the
     * (Integer) cast matches boxType's return.
     */
    private static Integer boxInt(final int n) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
            } catch (LinkageError failure13) {
                linked = Linkage.keep(12, null, failure13);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType() {
        // Shared by the boxing helpers in slots 12 and 27.
        return MethodType.methodType(Integer.class, Integer.TYPE);
    }

    /**
     * Slot 13, the read behind getNextState.
     */
    private static Object readModifierValue2(final StructureModifier structureModifier, final int n) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError failure14) {
                linked = Linkage.keep(13, null, failure14);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 14, giving getNextState its modifier.
     */
    private static StructureModifier getModifier4(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure15) {
                linked = Linkage.keep(14, null, failure15);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 15, giving getNextState its container.
     */
    private static PacketContainer getHandle4(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure16) {
                linked = Linkage.keep(15, null, failure16);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 16, the type passed to super by the wrapping constructor.
     */
    private static PacketType createPacketType2() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError failure17) {
                linked = Linkage.keep(16, null, failure17);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 17, unboxing the value read by getProtocolVersion.
     */
    private static int unboxInt2(final Integer n) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
            } catch (LinkageError failure18) {
                linked = Linkage.keep(17, null, failure18);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18, the read behind getProtocolVersion.
     */
    private static Object readModifierValue3(final StructureModifier structureModifier, final int n) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError failure19) {
                linked = Linkage.keep(18, null, failure19);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19, giving getProtocolVersion its modifier.
     */
    private static StructureModifier getModifier5(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure20) {
                linked = Linkage.keep(19, null, failure20);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 20, giving getProtocolVersion its container.
     */
    private static PacketContainer getHandle5(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure21) {
                linked = Linkage.keep(20, null, failure21);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21, the read behind getServerAddressHostnameOrIp.
     */
    private static Object readModifierValue4(final StructureModifier structureModifier, final int n) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError failure22) {
                linked = Linkage.keep(21, null, failure22);
            }
        }
        try {
            return ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22, giving the address getter its modifier.
     */
    private static StructureModifier getModifier6(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure23) {
                linked = Linkage.keep(22, null, failure23);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 23, giving the address getter its container.
     */
    private static PacketContainer getHandle6(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure24) {
                linked = Linkage.keep(23, null, failure24);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24, writing the boxed value for setProtocolVersion.
     */
    private static StructureModifier setModifierValue3(final StructureModifier structureModifier, final int n, final Object o) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError failure25) {
                linked = Linkage.keep(24, null, failure25);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 25, giving setProtocolVersion its modifier.
     */
    private static StructureModifier getModifier7(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure26) {
                linked = Linkage.keep(25, null, failure26);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 26, giving setProtocolVersion its container.
     */
    private static PacketContainer getHandle7(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure27) {
                linked = Linkage.keep(26, null, failure27);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27, boxing the value for setProtocolVersion.
     */
    private static Integer boxInt2(final int n) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
            } catch (LinkageError failure28) {
                linked = Linkage.keep(27, null, failure28);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(n);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 28, the type of the container that the no-argument constructor creates.
     */
    private static PacketType createPacketType3() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError failure29) {
                linked = Linkage.keep(28, null, failure29);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 29, the type that the no-argument constructor passes to super.
     */
    private static PacketType createPacketType4() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError failure30) {
                linked = Linkage.keep(29, null, failure30);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 30. It receives the fresh container's modifier during no-argument construction.
     */
    private static StructureModifier modifyDefaults(final StructureModifier structureModifier) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultsType()), null);
            } catch (LinkageError failure31) {
                linked = Linkage.keep(30, null, failure31);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType defaultsType() {
        // Modifier in, modifier out: the type used by slot 30 alone.
        return MethodType.methodType(StructureModifier.class, StructureModifier.class);
    }

    /**
     * Slot 31, giving the no-argument constructor the modifier for modifyDefaults.
     */
    private static StructureModifier getModifier8(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure32) {
                linked = Linkage.keep(31, null, failure32);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 32, giving the no-argument constructor its container.
     */
    private static PacketContainer getHandle8(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure33) {
                linked = Linkage.keep(32, null, failure33);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 33, the write behind setServerAddressHostnameOrIp.
     */
    private static StructureModifier setModifierValue4(final StructureModifier structureModifier, final int n, final Object o) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setterType()), null);
            } catch (LinkageError failure34) {
                linked = Linkage.keep(33, null, failure34);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(structureModifier, n, o);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 34, giving the address setter its modifier.
     */
    private static StructureModifier getModifier9(final PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError failure35) {
                linked = Linkage.keep(34, null, failure35);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 35, the highest slot that cells can hold.
     */
    private static PacketContainer getHandle9(final WrapperHandshakingClientSetProtocol wrapperHandshakingClientSetProtocol) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
            } catch (LinkageError failure36) {
                linked = Linkage.keep(35, null, failure36);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapperHandshakingClientSetProtocol);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or its linkage failure) once per slot
    private static final class Linkage {
        /**
         * Thirty-six slots: 0 for TYPE, 1 for the bootstrap handle, and 2 to 35 one per helper. A
         * new helper needs an unused index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * A CallSite in every slot except slot 1, which holds a MethodHandle; it is null when
         * linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get rethrows it.
         */
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(36);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet installs an entry only while the slot is still null, and the method
            // then re-reads the slot. Threads that race to link therefore all use whichever entry
            // landed first; a losing thread's site or error is dropped.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        /**
         * Throws the stored error on every call, so a failed slot stays failed for the life of the
         * class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * array[2] is the MethodType requested by the helper. A result that is not a CallSite,
         * null included, raises ClassCastException, and a target whose type differs raises
         * WrongMethodTypeException. Both are wrapped in BootstrapMethodError, while Errors pass
         * through unchanged.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals((MethodType) array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error2) {
                throw error2;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Rejects handles with fewer than two parameters or whose first parameter is not Lookup.
         * It then invokes the handle and passes the result through an identity handle on the class
         * in array[2], which casts it. Errors and wrapping follow the same rules as site.
         */
        static Object constant(final MethodHandle handle, final Object... array) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<Object>) array[2]).invoke(handle.invokeWithArguments(array));
            } catch (Error error2) {
                throw error2;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError with the same
         * message, with the exception as its cause. If the cause is already a LinkageError, that
         * cause is returned as is. Types not listed default to IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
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
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The cast to T is erased, so t is thrown exactly as received, checked or not. The
         * RuntimeException return type only lets callers write throw before the call; the method
         * never returns.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
