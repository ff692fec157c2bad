/*
 * Wraps a ProtocolLib PacketContainer for a world-event packet and offers typed getters and
 * setters for an effect id, a data value, a BlockPosition and a boolean flag. Every library call
 * goes through a private static helper: reading the container from the wrapper, getting a
 * StructureModifier, reading or writing a slot, and boxing or unboxing. Each helper links a
 * MethodHandle call site on first use and caches it, or its failure, in one slot of the Linkage
 * array. Linking runs through the bootstrap method, which turns one entry of bootstrapArgs into a
 * virtual, static or field-access handle. The static initializer must fill intConstants, then
 * stringConstants, then bootstrapArgs before any helper links, because each table is indexed
 * through the one before it.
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

/**
 * Each public accessor nests its helpers inside-out: the innermost call takes the wrapper to its
 * container, the next gets a modifier, the next reads or writes at an index, and the outermost
 * boxes or unboxes the value.
 */
public class WrapperPlayServerWorldEvent extends AbstractPacket {
    /**
     * Resolved through call-site slot 0 as the last step of static initialisation; if that link
     * fails, the cached error is thrown from the initializer and the class cannot be initialised.
     */
    public static final PacketType TYPE;

    /**
     * Parameter or field types for field-access entries; bootstrap picks one by the decimal index
     * stored in the fourth field of an entry.
     */
    private static Class[] bootstrapClasses;

    /**
     * Integer table that every other table and index lookup reads, so it must be filled before
     * anything else; several entries come from string lengths, e.g. " ".length() gives 1 and "
     * ".length() gives 3.
     */
    private static int[] intConstants;

    /**
     * Decoded text placed at intConstants-derived positions; the entry at
     * stringConstants[intConstants[0]] is the delimiter bootstrap splits its entries on.
     */
    private static String[] stringConstants;

    /**
     * Bootstrap descriptors, a permuted copy of stringConstants, indexed by the integer bootstrap
     * parses from its method-name argument.
     */
    private static String[] bootstrapArgs;

    static {
        // Order matters: stringConstants is sized and indexed from intConstants, bootstrapArgs
        // copies from stringConstants, and TYPE is linked only once bootstrapArgs exists for
        // bootstrap to read.
        initIntConstants();
        initStringConstants();
        initBootstrapArgs();
        TYPE = lookupPacketType();
    }

    public WrapperPlayServerWorldEvent() {
        // typeForNewContainer and typeForDefaultConstructor are separate call sites (slots 14 and
        // 15), so the new container and the AbstractPacket constructor each receive their own
        // linked PacketType.
        super(new PacketContainer(typeForNewContainer()), typeForDefaultConstructor());
        // Runs only after super returns, because handleForDefaults reads the container back out of
        // this instance; the modifier returned by writeDefaults is discarded, and only its effect
        // on the packet counts.
        writeDefaults(modifierForDefaults(handleForDefaults(this)));
    }

    public WrapperPlayServerWorldEvent(PacketContainer packet) {
        // Links no defaults: the given packet is wrapped as it is, together with the PacketType
        // from slot 19.
        super(packet, typeForPacketConstructor());
    }

    public int getEffectId() {
        // Reads inside-out: wrapper to container (slot 23), container to modifier (22), read at
        // index intConstants[0] (21), then unbox to int (20).
        return unboxEffectId((Integer) readForGetEffectId(modifierForGetEffectId(handleForGetEffectId(this)), intConstants[0]));
    }

    public void setEffectId(int value) {
        // Mirrors getEffectId with its own slots: container 30, modifier 29, box 31, write 28; the
        // int is boxed first because the linked write takes an Object.
        writeForSetEffectId(modifierForSetEffectId(handleForSetEffectId(this)), intConstants[0], boxEffectId(value));
    }

    public int getData() {
        // Same chain as getEffectId but reads index intConstants[1], through slots 27, 26, 25 and
        // 24.
        return unboxData((Integer) readForGetData(modifierForGetData(handleForGetData(this)), intConstants[1]));
    }

    public void setData(int value) {
        // Writes index intConstants[1]; slots 4, 3, 5 and 2 link the container, modifier, boxing
        // and write steps.
        writeForSetData(modifierForSetData(handleForSetData(this)), intConstants[1], boxData(value));
    }

    public BlockPosition getLocation() {
        // Reads index intConstants[0] like getEffectId, but through its own modifier call site
        // (slot 7), which may resolve to a different view of the packet; the cast expects that
        // view to yield a BlockPosition.
        return (BlockPosition) readForGetLocation(modifierForGetLocation(handleForGetLocation(this)), intConstants[0]);
    }

    public void setLocation(BlockPosition value) {
        // No boxing step: the BlockPosition goes straight into the Object-typed write linked in
        // slot 32.
        writeForSetLocation(modifierForSetLocation(handleForSetLocation(this)), intConstants[0], value);
    }

    public boolean getDisableRelativeVolume() {
        // Unlike the int accessors it asks for a modifier chosen by a Class, supplied by
        // booleanClassForGet (slot 39), and reads index intConstants[0] within that view.
        return unboxDisableRelativeVolume((Boolean) readForGetDisableRelativeVolume(modifierForGetDisableRelativeVolume(handleForGetDisableRelativeVolume(this), booleanClassForGet()), intConstants[0]));
    }

    public void setDisableRelativeVolume(boolean value) {
        // Setter counterpart using slots 11, 12, 10, 13 and 9; the Class from slot 12 has to
        // select the same view as the getter's for a written flag to read back.
        writeForSetDisableRelativeVolume(modifierForSetDisableRelativeVolume(handleForSetDisableRelativeVolume(this), booleanClassForSet()), intConstants[0], boxDisableRelativeVolume(value));
    }

    // Resolves a call site from an encoded "owner, member, kind, descriptor" entry in bootstrapArgs.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            MethodHandle target;
            // The method name is a decimal index into bootstrapArgs; the chosen entry is split on
            // the delimiter in stringConstants[intConstants[0]] into owner, member, kind and type
            // fields.
            String[] name = bootstrapArgs[Integer.parseInt(methodName)].split(stringConstants[intConstants[0]]);
            // Class.forName resolves the owner by name; a class that cannot be found throws
            // ClassNotFoundException, which lands in the catch below.
            Class<?> owner = Class.forName(name[intConstants[0]]);
            String member = name[intConstants[1]];
            // The kind is carried only by the length of the third field, not its contents; a
            // length of at most intConstants[3], which is two, selects a method handle, and a
            // longer one a field accessor.
            int invoke = name[intConstants[2]].length();
            if (invoke <= intConstants[3]) {
                // For methods the fourth field is a JVM method descriptor, resolved with this
                // class's loader.
                MethodType types = MethodType.fromMethodDescriptorString(name[intConstants[3]], WrapperPlayServerWorldEvent.class.getClassLoader());
                // Length exactly two gives a virtual method, whose handle takes the receiver as
                // its first argument; a shorter field gives a static method.
                if (invoke == intConstants[3]) {
                    target = lookup.findVirtual(owner, member, types);
                    int n = "".length();
                } else {
                    target = lookup.findStatic(owner, member, types);
                }
                int n = "".length();
            } else {
                // For fields the fourth field is instead a decimal index into bootstrapClasses
                // naming the field's type.
                Class<?> types = bootstrapClasses[Integer.parseInt(name[intConstants[3]])];
                // Length three selects an instance getter; lengths equal to intConstants[4] and
                // intConstants[5] select a static getter and an instance setter, and any other
                // length a static setter.
                if (invoke == intConstants[2]) {
                    target = lookup.findGetter(owner, member, types);
                    int n = "".length();
                } else if (invoke == intConstants[4]) {
                    target = lookup.findStaticGetter(owner, member, types);
                    int n = "".length();
                } else if (invoke == intConstants[5]) {
                    target = lookup.findSetter(owner, member, types);
                    int n = "".length();
                } else {
                    target = lookup.findStaticSetter(owner, member, types);
                }
            }
            // A ConstantCallSite never changes its target, so the handle cached in a Linkage slot
            // stays valid for the life of the class.
            return new ConstantCallSite(target);
        } catch (Exception ex) {
            // Any Exception is printed and turned into null; Linkage.link then rejects null as not
            // a CallSite and raises BootstrapMethodError, which the calling helper caches as a
            // permanent failure.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Every helper below follows one pattern: read its fixed Linkage slot, link on first use,
     * store the call site or the LinkageError, then call the target with invokeExact. The helper's
     * parameter and return types must equal the MethodType given to link, or invokeExact throws
     * WrongMethodTypeException. This one uses slot 20, typed Integer to int.
     */
    private static int unboxEffectId(Integer value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                // keep can lose a race with another thread; it returns whichever Linkage was
                // stored first, so all threads call the same call site.
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                // Caching the error means every later call rethrows it instead of trying to link
                // again.
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            // The cast to int is part of the exact call type; casting to Integer or Object would
            // not match the linked int return.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // rethrow lets checked Throwables from invokeExact escape unwrapped; the throw keyword
            // is only there for the compiler, since rethrow never returns.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 24, the same Integer-to-int signature as unboxEffectId but a separately linked target.
     */
    private static int unboxData(Integer value) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 35, typed Boolean to boolean; the last step of getDisableRelativeVolume.
     */
    private static boolean unboxDisableRelativeVolume(Boolean value) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static void initBootstrapArgs() {
        // Array length comes from intConstants[6]; each line copies one decoded string to a
        // different position, and that position, not the order of the lines, is what bootstrap's
        // parsed index refers to.
        bootstrapArgs = new String[intConstants[6]];
        bootstrapArgs[intConstants[2]] = stringConstants[intConstants[1]];
        bootstrapArgs[intConstants[1]] = stringConstants[intConstants[3]];
        bootstrapArgs[intConstants[7]] = stringConstants[intConstants[2]];
        bootstrapArgs[intConstants[8]] = stringConstants[intConstants[4]];
        bootstrapArgs[intConstants[0]] = stringConstants[intConstants[5]];
        bootstrapArgs[intConstants[9]] = stringConstants[intConstants[10]];
        bootstrapArgs[intConstants[3]] = stringConstants[intConstants[11]];
        bootstrapArgs[intConstants[12]] = stringConstants[intConstants[7]];
        bootstrapArgs[intConstants[13]] = stringConstants[intConstants[13]];
        bootstrapArgs[intConstants[10]] = stringConstants[intConstants[9]];
        bootstrapArgs[intConstants[5]] = stringConstants[intConstants[14]];
        bootstrapArgs[intConstants[11]] = stringConstants[intConstants[12]];
        bootstrapArgs[intConstants[4]] = stringConstants[intConstants[8]];
        bootstrapArgs[intConstants[15]] = stringConstants[intConstants[15]];
        bootstrapArgs[intConstants[14]] = stringConstants[intConstants[6]];
        // Three entries ("   ".length()); Class.class goes to index 2 and PacketContainer.class to
        // index 1, positions that the fourth field of a field entry can name.
        bootstrapClasses = new Class[intConstants[2]];
        bootstrapClasses[intConstants[3]] = Class.class;
        bootstrapClasses[intConstants[1]] = PacketContainer.class;
        bootstrapClasses[intConstants[0]] = PacketType.class;
    }

    private static void initIntConstants() {
        // Seventeen entries, indices 0 to 16; intConstants[16] sizes stringConstants, so this must
        // run before initStringConstants.
        intConstants = new int[17];
        intConstants[0] = (0xb0 ^ 0xad) & ~(0x5e ^ 0x43);
        // Values from string lengths: index 1 holds 1, index 2 holds 3 and index 3 holds 2, the
        // numbers bootstrap compares kind lengths against.
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 140 + 62 - 162 + 110 ^ 59 + 104 - 73 + 56;
        intConstants[5] = 0x5b ^ 0x16 ^ (0x89 ^ 0xc1);
        intConstants[6] = 0x61 ^ 0x6b ^ (0x9a ^ 0x9f);
        intConstants[7] = 23 + 140 - 112 + 95 ^ 47 + 70 - 110 + 147;
        intConstants[8] = 0x66 ^ 0x6b;
        intConstants[9] = 0xac ^ 0xa6;
        intConstants[10] = 0x26 ^ 0x20;
        intConstants[11] = 0xa5 ^ 0xa2;
        intConstants[12] = 0x72 ^ 0x7e;
        intConstants[13] = 0x71 ^ 0x60 ^ (6 ^ 0x1e);
        intConstants[14] = 93 + 131 - 114 + 42 ^ 43 + 5 - -20 + 79;
        intConstants[15] = 0xd ^ 3;
        intConstants[16] = 0x83 ^ 0x93;
    }

    private static void initStringConstants() {
        // Each entry is decoded by one of three routines; a failing DES or digest-key decryption
        // leaves null in its slot instead of stopping class loading.
        stringConstants = new String[intConstants[16]];
        stringConstants[intConstants[0]] = WrapperPlayServerWorldEvent.decodeXor("", "");
        stringConstants[intConstants[1]] = WrapperPlayServerWorldEvent.decodeXor("", "");
        stringConstants[intConstants[3]] = WrapperPlayServerWorldEvent.decryptDes("", "");
        stringConstants[intConstants[2]] = WrapperPlayServerWorldEvent.decodeXor("", "");
        stringConstants[intConstants[4]] = WrapperPlayServerWorldEvent.decryptDes("",
                "");
        stringConstants[intConstants[5]] = WrapperPlayServerWorldEvent.decodeXor("", "");
        stringConstants[intConstants[10]] = WrapperPlayServerWorldEvent.decryptDes("", "");
        stringConstants[intConstants[11]] = WrapperPlayServerWorldEvent.decryptDes("", "");
        stringConstants[intConstants[7]] = WrapperPlayServerWorldEvent.decodeXor("", "");
        stringConstants[intConstants[13]] = WrapperPlayServerWorldEvent.decryptDes("", "");
        stringConstants[intConstants[9]] = WrapperPlayServerWorldEvent.decryptDigestKey("", "");
        stringConstants[intConstants[14]] = WrapperPlayServerWorldEvent.decryptDes("",
                "");
        stringConstants[intConstants[12]] = WrapperPlayServerWorldEvent.decryptDes("",
                "");
        stringConstants[intConstants[8]] = WrapperPlayServerWorldEvent.decryptDigestKey("", "");
        stringConstants[intConstants[15]] = WrapperPlayServerWorldEvent.decryptDigestKey("", "");
        stringConstants[intConstants[6]] = WrapperPlayServerWorldEvent.decryptDigestKey("", "");
    }

    private static String decodeXor(String xor, String token) {
        byte[] decode;
        // The input is Base64 first, and the decoded bytes are read as UTF-8 before any XOR, so
        // the XOR below works on chars, not bytes.
        decode = Base64.getDecoder().decode(xor.getBytes(StandardCharsets.UTF_8));
        xor = new String(decode, StandardCharsets.UTF_8);
        StringBuilder builder;
        builder = new StringBuilder();
        char[] tokenChar;
        tokenChar = token.toCharArray();
        int point;
        point = intConstants[0];
        final char[] array;
        array = xor.toCharArray();
        final int length;
        length = array.length;
        int i;
        i = intConstants[0];
        while (i < length) {
            final char c;
            c = array[i];
            // point advances with i and wraps by the token length, so the token repeats: with a
            // two-char token, successive input chars alternate between its two characters.
            builder.append((char) (c ^ tokenChar[point % tokenChar.length]));
            point++;
            i++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String s, String pw) {
        try {
            Cipher ci;
            SecretKeySpec key;
            // The key is the password digest cut or zero-padded by Arrays.copyOf to
            // intConstants[7] bytes, the length the DES key spec is built from.
            key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(pw.getBytes(StandardCharsets.UTF_8)), intConstants[7]), "DES");
            ci = Cipher.getInstance("DES");
            // Mode intConstants[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
            ci.init(intConstants[3], key);
            // Ciphertext arrives Base64-encoded, and the plaintext bytes are read as UTF-8.
            return new String(ci.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from a missing algorithm to bad padding, is printed and yields null.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDigestKey(String s, String pw) {
        try {
            Cipher ci;
            SecretKeySpec key;
            // Unlike decryptDes the whole digest becomes the key, so the key length equals the
            // digest length and must suit the cipher set up below.
            key = new SecretKeySpec(MessageDigest.getInstance("").digest(pw.getBytes(StandardCharsets.UTF_8)), "");
            ci = Cipher.getInstance("");
            // Also mode 2, decryption.
            ci.init(intConstants[3], key);
            return new String(ci.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures print and return null, which leaves a null string constant.
            e.printStackTrace();
            return null;
        }
    }

    private static PacketType lookupPacketType() {
        // Slot 0, linked with the no-argument PacketType signature; called only by the static
        // initializer to set TYPE.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap MethodHandle itself rather than a call site, and every other
        // helper calls this first, so a failure here fails them all.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method of this class with the (Lookup, String, MethodType) to
                // CallSite shape given by bootstrapType.
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(WrapperPlayServerWorldEvent.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError so they can be
                // cached like any other link failure.
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error on each call, so a broken bootstrap lookup fails every
        // helper the same way.
        return (MethodHandle) linked.get();
    }

    private static StructureModifier writeForSetData(StructureModifier modifier, int index, Object value) {
        // Slot 2: the (StructureModifier, int, Object) to StructureModifier write for setData;
        // setData ignores the returned modifier.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForSetData(PacketContainer container) {
        // Slot 3: container to modifier for setData.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForSetData(WrapperPlayServerWorldEvent wrapper) {
        // Slot 4: wrapper to its PacketContainer, the first step of setData.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Integer boxData(int value) {
        // Slot 5: boxes the int to Integer so it fits the Object-typed write.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Object readForGetLocation(StructureModifier modifier, int index) {
        // Slot 6: reads one slot of a modifier as Object; getLocation casts the result to
        // BlockPosition.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForGetLocation(PacketContainer container) {
        // Slot 7: container to modifier for getLocation.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForGetLocation(WrapperPlayServerWorldEvent wrapper) {
        // Slot 8: wrapper to container for getLocation.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier writeForSetDisableRelativeVolume(StructureModifier modifier, int index, Object value) {
        // Slot 9: the write step for the boolean flag, taking the already boxed Boolean.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForSetDisableRelativeVolume(PacketContainer container, Class type) {
        // Slot 10: a setter-side helper that also takes a Class, linked with modifierOfTypeType,
        // so the modifier it returns depends on that Class argument.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container, type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForSetDisableRelativeVolume(WrapperPlayServerWorldEvent wrapper) {
        // Slot 11: wrapper to container for setDisableRelativeVolume.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Class booleanClassForSet() {
        // Slot 12: a no-argument call yielding the Class handed to
        // modifierForSetDisableRelativeVolume.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Boolean boxDisableRelativeVolume(boolean value) {
        // Slot 13: boxes the boolean before it is written.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketType typeForNewContainer() {
        // Slot 14: the PacketType used to build the fresh container in the no-argument
        // constructor.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketType typeForDefaultConstructor() {
        // Slot 15: the PacketType passed to AbstractPacket with that new container.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier writeDefaults(StructureModifier modifier) {
        // Slot 16: takes a modifier and returns one; called once per new wrapper, on the modifier
        // of its fresh packet.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", defaultsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForDefaults(PacketContainer container) {
        // Slot 17: modifier from the newly built container, passed to writeDefaults.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForDefaults(WrapperPlayServerWorldEvent wrapper) {
        // Slot 18: reads the container back out of the wrapper; it needs this, so it can only run
        // after the super call has finished.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketType typeForPacketConstructor() {
        // Slot 19: the PacketType passed to AbstractPacket when wrapping an existing container.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Object readForGetEffectId(StructureModifier modifier, int index) {
        // Slot 21: reads the effect id as Object; the caller casts it to Integer before unboxing.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForGetEffectId(PacketContainer container) {
        // Slot 22: container to modifier for getEffectId.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForGetEffectId(WrapperPlayServerWorldEvent wrapper) {
        // Slot 23: wrapper to container for getEffectId.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Object readForGetData(StructureModifier modifier, int index) {
        // Slot 25: reads the data value as Object for getData.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForGetData(PacketContainer container) {
        // Slot 26: container to modifier for getData.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForGetData(WrapperPlayServerWorldEvent wrapper) {
        // Slot 27: wrapper to container for getData.
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier writeForSetEffectId(StructureModifier modifier, int index, Object value) {
        // Slot 28: the write step of setEffectId, taking the boxed Integer.
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForSetEffectId(PacketContainer container) {
        // Slot 29: container to modifier for setEffectId.
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForSetEffectId(WrapperPlayServerWorldEvent wrapper) {
        // Slot 30: wrapper to container for setEffectId.
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Integer boxEffectId(int value) {
        // Slot 31: boxes the effect id before the write.
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier writeForSetLocation(StructureModifier modifier, int index, Object value) {
        // Slot 32: the write step of setLocation.
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForSetLocation(PacketContainer container) {
        // Slot 33: container to modifier for setLocation.
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForSetLocation(WrapperPlayServerWorldEvent wrapper) {
        // Slot 34: wrapper to container for setLocation.
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Object readForGetDisableRelativeVolume(StructureModifier modifier, int index) {
        // Slot 36: reads the flag as Object; the caller casts it to Boolean.
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static StructureModifier modifierForGetDisableRelativeVolume(PacketContainer container, Class type) {
        // Slot 37: getter-side modifier chosen by a Class, the counterpart of slot 10.
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container, type);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static PacketContainer handleForGetDisableRelativeVolume(WrapperPlayServerWorldEvent wrapper) {
        // Slot 38: wrapper to container for getDisableRelativeVolume.
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static Class booleanClassForGet() {
        // Slot 39, the highest index, which is why cells has 40 entries.
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType bootstrapType() {
        // Must match the bootstrap method's parameters and return type exactly, or findStatic in
        // bootstrapHandle throws NoSuchMethodException.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType packetTypeType() {
        // Linkage.link compares each call site's target type with these exactly, so a helper's
        // Java signature must equal the MethodType it passes; this one serves the four no-argument
        // PacketType helpers.
        return MethodType.methodType(PacketType.class, new Class[0]);
    }

    private static MethodType writeType() {
        // Shared by the four write helpers (slots 2, 9, 28 and 32).
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class, int.class, Object.class });
    }

    private static MethodType containerToModifierType() {
        // Shared by the seven untyped modifier helpers.
        return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class });
    }

    private static MethodType wrapperToContainerType() {
        // Shared by the nine wrapper-to-container helpers.
        return MethodType.methodType(PacketContainer.class, new Class[] { WrapperPlayServerWorldEvent.class });
    }

    private static MethodType classType() {
        // Used by slots 12 and 39.
        return MethodType.methodType(Class.class, new Class[0]);
    }

    private static MethodType unboxIntType() {
        // Used by slots 20 and 24.
        return MethodType.methodType(int.class, new Class[] { Integer.class });
    }

    private static MethodType readType() {
        // Shared by the four read helpers (slots 6, 21, 25 and 36).
        return MethodType.methodType(Object.class, new Class[] { StructureModifier.class, int.class });
    }

    private static MethodType modifierOfTypeType() {
        // Used by slots 10 and 37, the modifiers chosen by a Class.
        return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class, Class.class });
    }

    private static MethodType boxIntType() {
        // Used by slots 5 and 31.
        return MethodType.methodType(Integer.class, new Class[] { int.class });
    }

    private static MethodType unboxBooleanType() {
        // Used by slot 35 only.
        return MethodType.methodType(boolean.class, new Class[] { Boolean.class });
    }

    private static MethodType boxBooleanType() {
        // Used by slot 13 only.
        return MethodType.methodType(Boolean.class, new Class[] { boolean.class });
    }

    private static MethodType defaultsType() {
        // Used by slot 16 only.
        return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class });
    }

    // Caches each linked call site (or its linkage failure) once per slot.
    private static final class Linkage {
        /**
         * Forty slots, one per helper index 0 to 39; a slot is null until first linked and then
         * never changes, since keep only replaces null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(40);
        /**
         * keep is always called with either a value and a null error, or a null value and an
         * error, so get can choose by checking error alone.
         */
        final Object value;
        final LinkageError error;

        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet from null means the first stored result wins; later attempts are
            // dropped and the winner is read back.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            // A failed link is rethrown as the same error object on every call.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static LinkageError toLinkageError(ReflectiveOperationException reflectionError) {
            // A LinkageError cause is returned unwrapped so its original type reaches the caller.
            if (reflectionError.getCause() instanceof LinkageError) {
                return (LinkageError) reflectionError.getCause();
            }
            // Default for reflective exceptions not matched below; the checks that follow replace
            // it for access, missing-method and missing-field cases.
            LinkageError error = new IncompatibleClassChangeError(reflectionError.getMessage());
            if (reflectionError instanceof IllegalAccessException)
                error = new IllegalAccessError(reflectionError.getMessage());
            if (reflectionError instanceof NoSuchMethodException)
                error = new NoSuchMethodError(reflectionError.getMessage());
            if (reflectionError instanceof NoSuchFieldException)
                error = new NoSuchFieldError(reflectionError.getMessage());
            // Keeps the root cause: the inner cause if there is one, otherwise the reflective
            // exception itself.
            error.initCause((reflectionError.getCause() != null) ? reflectionError.getCause() : reflectionError);
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            // The cast to T is erased at run time, so any Throwable escapes without being declared
            // or wrapped; the method never returns normally.
            throw (T) t;
        }

        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object site;
                // Calls the bootstrap with (Lookup, name, MethodType), the three values every
                // helper passes.
                site = bootstrap.invokeWithArguments(args);
                // A bootstrap that returned null or a non-CallSite fails here; the
                // ClassCastException is then wrapped by the catch below.
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the helper asked for; a target of any other type would
                // make the helper's invokeExact fail later, so it is rejected now.
                if (((CallSite) site).getTarget().type().equals(args[2])) {
                    return site;
                }
                throw new WrongMethodTypeException();
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                // Anything else, including the two exceptions thrown above, becomes a
                // BootstrapMethodError, which the helpers then cache.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup.
                if (bootstrap.type().parameterCount() < 2 || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // Calls the bootstrap and passes its result through an identity handle of the
                // class in args[2], which casts it to that type.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }
    }
}
