/*
 * Wraps a ProtocolLib PacketContainer and exposes a four-entry WrappedChatComponent array and a
 * BlockPosition, both at field index 0 of the packet's modifiers. Each library call goes through a
 * private helper that owns one slot in Linkage.cells. On first use the helper asks bootstrap to
 * turn an entry of linkSpecs into a ConstantCallSite, stores the result or the LinkageError, and
 * then invokes the target exactly. Static setup runs in a fixed order: intConsts, then strings,
 * then linkSpecs and linkTypes, and only then TYPE, because linking reads all three tables.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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

public class WrapperPlayServerUpdateSign extends AbstractPacket {

    /**
     * Decoded texts filled by initStrings. Slots 0 and 1 are the setLines error messages, slot 2
     * is the field separator for link specs, and slots 3 to 11 become the nine link specs.
     */
    private static String[] strings;
    /**
     * Integer table read wherever an index or size is needed. initInts sets slot 0 to 0, 2 to 1, 3
     * to 2, 4 to 3, 1 to 4, 5 to 5, 7 to 6, 9 to 7, 8 to 8, 6 to 9, 10 to 10, 11 to 11 and 12 to
     * 12.
     */
    private static int[] intConsts;
    static {
        initInts();
        initStrings();
    }
    /**
     * Field types for getter and setter specs, chosen by a number in a spec's third field.
     */
    private static Class<?>[] linkTypes;
    /**
     * Nine encoded member references. bootstrap picks one by parsing its name argument as an
     * index.
     */
    private static String[] linkSpecs;
    static {
        initLinkSpecs();
    }
    /**
     * Declared after both static blocks on purpose. Linking it calls bootstrap, which reads
     * linkSpecs, strings and intConsts.
     */
    public static final com.comphenix.protocol.PacketType TYPE = loadTypeConstant();

    /**
     * Builds a new container typed by the cell 9 target and hands the cell 10 type to
     * AbstractPacket. Once super returns, it reads this wrapper's handle and modifier and passes
     * them through the cell 11 target, discarding the result.
     */
    public WrapperPlayServerUpdateSign() {
        super(new com.comphenix.protocol.events.PacketContainer(loadNewType()), loadDefaultType());
        initModifier(getModifierForInit(getHandleForInit(this)));
    }

    /**
     * Wraps an existing container. Only the packet type from cell 2 is linked here.
     */
    public WrapperPlayServerUpdateSign(final com.comphenix.protocol.events.PacketContainer packet) {
        super(packet, loadSuperType());
    }

    /**
     * Retrieve Lines.
     * <p>
     * Notes: lines array
     *
     * @return The current Lines
     */
    public WrappedChatComponent[] getLines() {
        // Chains three linked calls: the handle of this wrapper, that handle's modifier, then a
        // read at index 0. The cast throws ClassCastException if the read yields anything other
        // than a WrappedChatComponent array.
        return (WrappedChatComponent[]) readLines(getModifierForGet(getHandleForGet(this)), intConsts[0]);
    }

    /**
     * Write Lines.
     *
     * @param value - new value.
     */
    public void setLines(WrappedChatComponent[] value) {
        // Null is rejected before any linking takes place, with message strings[0].
        if (value == null) {
            throw new IllegalArgumentException(strings[intConsts[0]]);
        } else {
            // intConsts[1] is 4, so only arrays of exactly four entries pass. Lengths 3 and 5 both
            // throw with strings[1].
            if (value.length != intConsts[1]) {
                throw new IllegalArgumentException(strings[intConsts[2]]);
            } else {
                // Writes at index 0 through cells 5, 4 and 3 in that order. The modifier returned
                // by the write is discarded.
                writeLines(getModifier(getHandle(this)), intConsts[0], value);
            }
        }
    }

    /**
     * Retrieve Location.
     * <p>
     * Notes: block coordinates
     *
     * @return The current Location
     */
    public BlockPosition getLocation() {
        // Same shape as getLines but through cells 8, 7 and 6. A null result from the read passes
        // through the cast unchanged.
        return (BlockPosition) readLocation(getModifierForRead(getHandleForRead(this)), intConsts[0]);
    }

    /**
     * Write Location.
     *
     * @param value - new value.
     */
    public void setLocation(BlockPosition value) {
        // Unlike setLines there is no null or range check. The value goes straight to the cell 14
        // write at index 0.
        writeLocation(getModifierForWrite(getHandleForWrite(this)), intConsts[0], value);
    }

    /**
     * Every linking helper below has this shape. It reads its own cell. If the cell is empty, it
     * links through Linkage.site and stores the call site with keep; if linking fails, it stores
     * the LinkageError instead, so later calls rethrow that same error and never relink.
     */
    private static com.comphenix.protocol.PacketType loadTypeConstant() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static types to equal the target type exactly. That
            // is why each helper casts to the precise return type its MethodType names.
            return (com.comphenix.protocol.PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots are filled out of order. For example, intConsts[1] is 4 and intConsts[4] is 3, so
     * linkSpecs[4] gets strings[3] and linkSpecs[3] gets strings[4]. The nine assignments cover
     * slots 0 to 8 once each.
     */
    private static void initLinkSpecs() {
        linkSpecs = new String[intConsts[6]];
        linkSpecs[intConsts[1]] = strings[intConsts[4]];
        linkSpecs[intConsts[4]] = strings[intConsts[1]];
        linkSpecs[intConsts[0]] = strings[intConsts[5]];
        linkSpecs[intConsts[2]] = strings[intConsts[7]];
        linkSpecs[intConsts[8]] = strings[intConsts[9]];
        linkSpecs[intConsts[5]] = strings[intConsts[8]];
        linkSpecs[intConsts[7]] = strings[intConsts[6]];
        linkSpecs[intConsts[9]] = strings[intConsts[10]];
        linkSpecs[intConsts[3]] = strings[intConsts[11]];
        // Two slots, since intConsts[3] is 2: slot 1 holds PacketContainer and slot 0 holds
        // PacketType.
        linkTypes = new Class<?>[intConsts[3]];
        linkTypes[intConsts[2]] = com.comphenix.protocol.events.PacketContainer.class;
        linkTypes[intConsts[0]] = com.comphenix.protocol.PacketType.class;
    }

    /**
     * Caches in cell 1 a handle to a static method of this class with type (Lookup, String,
     * MethodType)CallSite. Reflective lookup failures go through Linkage.failure so they become
     * LinkageErrors that can be stored and rethrown like any other link error.
     */
    private static MethodHandle loadBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerUpdateSign.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    // Resolves an encoded member reference (class, name, kind, descriptor) into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A spec splits on strings[2] into four fields. Field 0 is a class name, field 1 a
            // member name, and field 2 either a method descriptor or a linkTypes index; the length
            // of field 3 selects the kind of member.
            final String[] split = linkSpecs[Integer.parseInt(s)].split(strings[intConsts[3]]);
            // Class.forName uses the caller's loader and initializes the named class if it is not
            // yet initialized.
            final Class<?> classIn = Class.forName(split[intConsts[0]]);
            final String name = split[intConsts[2]];
            MethodHandle methodHandle = null;
            // Kind by length of field 3: 2 is a virtual method, 0 or 1 a static method, 3 an
            // instance getter, 4 a static getter, 5 an instance setter, and anything longer a
            // static setter. For example, a field 3 of three characters leads to findGetter.
            final int length = split[intConsts[4]].length();
            if (length <= intConsts[3]) {
                // The descriptor is resolved with this class's loader, so ProtocolLib types named
                // in it map to the same classes this code was compiled against.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConsts[3]], WrapperPlayServerUpdateSign.class.getClassLoader());
                if (length == intConsts[3]) {
                    // A virtual handle takes the receiver as its first parameter. That lets a call
                    // site whose first argument is an object bind an instance method.
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field specs, field 2 is parsed as an integer. For example, "1" selects
                // PacketContainer from linkTypes.
                final Class<?> typeLookup = linkTypes[Integer.parseInt(split[intConsts[3]])];
                if (length == intConsts[4]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConsts[1]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConsts[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target for good. Linkage.site then compares the target's
            // type with the one requested.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This type must match the static method looked up in loadBootstrap exactly, or findStatic
     * fails.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType noArgPacketType() {
        // One minus one gives an empty parameter list, so the type is ()PacketType. Cells 0, 2, 9
        // and 10 share it.
        final Class<?>[] parameters = new Class[intConsts[2] - intConsts[2]];
        return MethodType.methodType(com.comphenix.protocol.PacketType.class, parameters);
    }

    /**
     * Cell 6, typed by readType. The result stays Object so the call matches readType for
     * invokeExact; getLocation does the narrowing cast.
     */
    private static Object readLocation(com.comphenix.protocol.reflect.StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by writeLines and writeLocation. The value is typed Object and the modifier is
     * returned, though neither caller here uses the return.
     */
    private static MethodType writeType() {
        final Class<?>[] parameters = { com.comphenix.protocol.reflect.StructureModifier.class, Integer.TYPE, Object.class };
        return MethodType.methodType(com.comphenix.protocol.reflect.StructureModifier.class, parameters);
    }

    /**
     * Cell 2, the packet type given to AbstractPacket when an existing container is wrapped.
     */
    private static com.comphenix.protocol.PacketType loadSuperType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (StructureModifier, int)Object, shared by readLocation and readLines.
     */
    private static MethodType readType() {
        final Class<?>[] parameters = { com.comphenix.protocol.reflect.StructureModifier.class, Integer.TYPE };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (PacketContainer)StructureModifier, shared by cells 4, 7, 12, 15 and 18.
     */
    private static MethodType getModifierType() {
        final Class<?>[] parameters = { com.comphenix.protocol.events.PacketContainer.class };
        return MethodType.methodType(com.comphenix.protocol.reflect.StructureModifier.class, parameters);
    }

    /**
     * Cell 3. The array arrives as Object, so the invocation type equals writeType with no
     * adaptation.
     */
    private static com.comphenix.protocol.reflect.StructureModifier writeLines(com.comphenix.protocol.reflect.StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (WrapperPlayServerUpdateSign)PacketContainer, shared by cells 5, 8, 13, 16 and 19.
     */
    private static MethodType getHandleType() {
        final Class<?>[] parameters = { WrapperPlayServerUpdateSign.class };
        return MethodType.methodType(com.comphenix.protocol.events.PacketContainer.class, parameters);
    }

    /**
     * Cell 4, used only by setLines. Each caller has its own cell, so each is linked on its own,
     * and a failure cached in one cell does not affect another.
     */
    private static com.comphenix.protocol.reflect.StructureModifier getModifier(com.comphenix.protocol.events.PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, used only by setLines, to fetch the container of the given wrapper.
     */
    private static com.comphenix.protocol.events.PacketContainer getHandle(WrapperPlayServerUpdateSign wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, the modifier step of getLocation.
     */
    private static com.comphenix.protocol.reflect.StructureModifier getModifierForRead(com.comphenix.protocol.events.PacketContainer packet) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, the handle step of getLocation.
     */
    private static com.comphenix.protocol.events.PacketContainer getHandleForRead(WrapperPlayServerUpdateSign wrapper) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Hashes the key text as UTF-8 and uses the whole digest as the secret key. Mode 2 is
     * Cipher.DECRYPT_MODE. The input is Base64 decoded, deciphered and read as UTF-8. Any
     * exception is printed and null is returned, so a failed entry leaves null in strings.
     */
    private static String decryptDigestDes(final String obj, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intConsts[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 17, the read step of getLines.
     */
    private static Object readLines(com.comphenix.protocol.reflect.StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, the type passed to AbstractPacket by the no-argument constructor.
     */
    private static com.comphenix.protocol.PacketType loadDefaultType() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, typed (StructureModifier)StructureModifier. Only the no-argument constructor calls
     * it, and it discards the result.
     */
    private static com.comphenix.protocol.reflect.StructureModifier initModifier(com.comphenix.protocol.reflect.StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", initModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType initModifierType() {
        final Class<?>[] parameters = { com.comphenix.protocol.reflect.StructureModifier.class };
        return MethodType.methodType(com.comphenix.protocol.reflect.StructureModifier.class, parameters);
    }

    /**
     * Cell 12, the modifier step of the no-argument constructor.
     */
    private static com.comphenix.protocol.reflect.StructureModifier getModifierForInit(com.comphenix.protocol.events.PacketContainer packet) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13. It reads the handle that AbstractPacket stored during super, so it must not run
     * before super returns.
     */
    private static com.comphenix.protocol.events.PacketContainer getHandleForInit(WrapperPlayServerUpdateSign wrapper) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14, the write step of setLocation.
     */
    private static com.comphenix.protocol.reflect.StructureModifier writeLocation(com.comphenix.protocol.reflect.StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, the modifier step of setLocation.
     */
    private static com.comphenix.protocol.reflect.StructureModifier getModifierForWrite(com.comphenix.protocol.events.PacketContainer packet) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, the handle step of setLocation.
     */
    private static com.comphenix.protocol.events.PacketContainer getHandleForWrite(WrapperPlayServerUpdateSign wrapper) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decryptDes(final String obj, final String s) {
        try {
            // intConsts[8] is 0x47 ^ 0x4f, which is 8, so the digest is cut to eight bytes, the
            // key length DES expects.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), intConsts[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE. As in decryptDigestDes, failures print and leave
            // null.
            instance.init(intConsts[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Cell 9, the type of the container built by the no-argument constructor.
     */
    private static PacketType loadNewType() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", noArgPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Base64 decodes the input into UTF-8 text and XORs each character with the key character at
     * the same position modulo the key length. For example, with a three-character key, character
     * 4 is XORed with key character 1. There is no catch here, so malformed Base64 throws
     * IllegalArgumentException out of static setup.
     */
    private static String decryptXor(final String obj, final String s) {
        final String s2 = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s.toCharArray();
        int n = intConsts[0];
        final char[] charArray2 = s2.toCharArray();
        final int length = charArray2.length;
        int i = intConsts[0];
        while (i < length) {
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Twelve slots, each assigned once. DES fills 0, 2, 3, 4, 5, 7 and 11; XOR fills 1, 6, 8 and
     * 10; decryptDigestDes fills 9. A null returned by either cipher helper stays in its slot.
     */
    private static void initStrings() {
        strings = new String[intConsts[12]];
        strings[intConsts[0]] = decryptDes("", "");
        strings[intConsts[2]] = decryptXor("", "");
        strings[intConsts[3]] = decryptDes("", "");
        strings[intConsts[4]] = decryptDes("", "");
        strings[intConsts[1]] = decryptDes("", "");
        strings[intConsts[5]] = decryptDes("", "");
        strings[intConsts[7]] = decryptXor("", "");
        strings[intConsts[9]] = decryptDes("", "");
        strings[intConsts[8]] = decryptXor("", "");
        strings[intConsts[6]] = decryptDigestDes("", "");
        strings[intConsts[10]] = decryptXor("", "");
        strings[intConsts[11]] = decryptDes("", "");
    }

    /**
     * Must run before any other static setup. Slot 2 is 1, slot 3 is 2 and slot 4 is 3, each taken
     * from a string length; slot 8 is 0x47 ^ 0x4f, which is 8, and slot 10 is 0x44 ^ 0x4e, which
     * is 10.
     */
    private static void initInts() {
        intConsts = new int[13];
        intConsts[0] = 0;
        intConsts[1] = 4;
        intConsts[2] = " ".length();
        intConsts[3] = "  ".length();
        intConsts[4] = "   ".length();
        intConsts[5] = 5;
        intConsts[6] = 9;
        intConsts[7] = 6;
        intConsts[8] = 0x47 ^ 0x4f;
        intConsts[9] = 7;
        intConsts[10] = 0x44 ^ 0x4e;
        intConsts[11] = 11;
        intConsts[12] = 12;
    }

    /**
     * Cell 18, the modifier step of getLines.
     */
    private static com.comphenix.protocol.reflect.StructureModifier getModifierForGet(com.comphenix.protocol.events.PacketContainer packet) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.reflect.StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, the handle step of getLines.
     */
    private static com.comphenix.protocol.events.PacketContainer getHandleForGet(WrapperPlayServerUpdateSign wrapper) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(loadBootstrap(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (com.comphenix.protocol.events.PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One immutable record per linked site. It holds either the linked value, a MethodHandle or a
     * CallSite, or the LinkageError raised while linking it.
     */
    private static final class Linkage
    {
        /**
         * Twenty slots, matching indexes 0 to 19 used by the helpers above. A new helper needs an
         * unused index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<Linkage>(20);
        }
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * The generic throw lets a checked Throwable escape undeclared. The RuntimeException
         * return type lets callers write throw pass(...) so the compiler treats the branch as
         * ending; the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
        
        /**
         * compareAndSet installs a record only while the slot is still null. If threads race, the
         * first record wins, and every caller gets back the stored record rather than the one it
         * built.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        /**
         * Rethrows the stored error on every call, so a site that failed once fails the same way
         * each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap handle with (Lookup, name, MethodType); arguments[2] is the
         * requested type. It rejects results that are not a CallSite, null included, and targets
         * whose type differs from the request. Errors pass through; anything else becomes
         * BootstrapMethodError, a LinkageError the helpers catch and cache.
         */
        static Object site(final MethodHandle methodHandle, final Object... arguments) {
            try {
                final Object withArguments = methodHandle.invokeWithArguments(arguments);
                if (!(withArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)withArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return withArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * Returns the cause directly if it is already a LinkageError. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the matching
         * Error, and anything else to IncompatibleClassChangeError. The new error's cause is the
         * original cause, or the exception itself when there is none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
    }
}
