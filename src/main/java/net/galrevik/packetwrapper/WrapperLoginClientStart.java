/*
 * Wraps a ProtocolLib PacketContainer and exposes one game-profile value through getProfile and
 * setProfile. Every packet operation goes through a private static stub. On first call, a stub
 * runs bootstrap through Linkage.link to turn a member reference from the names table into a
 * ConstantCallSite, caches it in a slot of Linkage.cells, and then calls its target with
 * invokeExact. Because bootstrap reads names, strings and classes, the static initializer must
 * fill ints, then strings, then names and classes, before TYPE is resolved. A linkage failure is
 * cached in its slot and rethrown on each later call through that stub.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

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

public class WrapperLoginClientStart extends AbstractPacket {

    /**
     * Resolved once through the slot-0 stub and assigned last in the static block, because
     * resolving it runs bootstrap, which reads the other tables.
     */
    public static final PacketType TYPE;
    /**
     * Member references, one per call site, indexed by the number parsed from the site name;
     * bootstrap splits each entry on the separator held in strings[ints[0]].
     */
    private static String[] names;
    /**
     * Results of the three decoding helpers; the two cipher-based helpers store null in a slot
     * whose decoding threw.
     */
    private static String[] strings;
    /**
     * Small constants used as array indices, array sizes and lookup-kind markers throughout the
     * class; every other initializer reads them, so initInts must run first.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter lookups, chosen in bootstrap by the numeric segment of a
     * member reference.
     */
    private static Class[] classes;

    static {
        // The order matters: initStrings indexes by ints, initNames copies from strings, and
        // packetType triggers bootstrap, which reads all of these.
        initInts();
        initStrings();
        initNames();
        TYPE = packetType();
    }

    private static void initInts() {
        final int[] numbers;
        (numbers = new int[10])[0] = ((0xe1 ^ 0x8b ^ (0xac ^ 0x9b)) & (105 + 106 - 130 + 72 ^ 155 + 99 - 217 + 159 ^ -" ".length()));
        // The one-space, three-space and two-space literals give ints[1], ints[2] and ints[3] the
        // values 1, 3 and 2, which later methods use as array sizes.
        numbers[1] = " ".length();
        numbers[2] = "   ".length();
        numbers[3] = "  ".length();
        numbers[4] = (0xfd ^ 0xa5 ^ (0xd6 ^ 0x8a));
        numbers[5] = (0x53 ^ 0x56);
        numbers[6] = (0x73 ^ 0x5c ^ (0xb9 ^ 0x9e));
        numbers[7] = (0x72 ^ 0x74);
        numbers[8] = (168 + 39 - 197 + 163 ^ 124 + 113 - 82 + 15);
        numbers[9] = (0x33 ^ 0x3a);
        ints = numbers;
    }

    private static void initStrings() {
        final String[] strings;
        (strings = new String[ints[9]])[ints[0]] = decryptCipher("", "");
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[3]] = decryptCipher("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[6]] = decryptXor("", "");
        WrapperLoginClientStart.strings = strings;
    }

    private static void initNames() {
        final String[] names;
        (names = new String[ints[6]])[ints[0]] = WrapperLoginClientStart.strings[ints[1]];
        names[ints[5]] = WrapperLoginClientStart.strings[ints[3]];
        names[ints[7]] = WrapperLoginClientStart.strings[ints[2]];
        names[ints[2]] = WrapperLoginClientStart.strings[ints[4]];
        names[ints[4]] = WrapperLoginClientStart.strings[ints[5]];
        names[ints[8]] = WrapperLoginClientStart.strings[ints[7]];
        names[ints[1]] = WrapperLoginClientStart.strings[ints[8]];
        names[ints[3]] = WrapperLoginClientStart.strings[ints[6]];
        WrapperLoginClientStart.names = names;
        (WrapperLoginClientStart.classes = new Class[ints[3]])[ints[0]] = PacketType.class;
        WrapperLoginClientStart.classes[ints[1]] = PacketContainer.class;
    }

    public WrappedGameProfile getProfile() {
        // The wrapper goes to the slot-4 stub to get a PacketContainer, that goes to the slot-3
        // stub to get a StructureModifier, and the slot-2 stub reads entry ints[0] from it; the
        // cast throws ClassCastException if another type is stored there.
        return (WrappedGameProfile) getValue(getModifier(getHandle(this)), ints[0]);
    }

    public void setProfile(final WrappedGameProfile value) {
        // Mirrors getProfile on separate slots 12, 11 and 10, so the setter links independently;
        // the StructureModifier that setValue returns is discarded.
        setValue(getModifierForSet(getHandleForSet(this)), ints[0], value);
    }

    /**
     * Default constructor.
     */
    public WrapperLoginClientStart() {
        // super needs both values before the instance exists, so both come from static stubs: slot
        // 5 supplies the type of the new PacketContainer, and slot 6 supplies the type handed to
        // AbstractPacket.
        super(new PacketContainer(newContainerType()), superType());
        // The slot-9 and slot-8 stubs fetch the container and its modifier, then slot 7 is applied
        // to that modifier; its result is not kept.
        withType(getModifierFor(getHandleFor(this)));
    }

    /**
     * Creates a packet wrapper around an existing container.
     *
     * @param packet Wrapped packet.
     */
    public WrapperLoginClientStart(final PacketContainer packet) {
        // Takes the type from the slot-13 stub, which links on its own, apart from the slots the
        // default constructor uses.
        super(packet, wrapperType());
    }

    // Resolves the encoded member reference at the given index into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The site name is parsed as a decimal index into names; a non-numeric name throws
            // NumberFormatException, and the catch below turns that into a null return.
            final String[] split = names[Integer.parseInt(siteName)].split(strings[ints[0]]);
            final Class<?> owner = Class.forName(split[ints[0]]);
            final String memberName = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of this segment, not its content, selects the lookup kind: up to ints[3]
            // means a method, longer means a field.
            final int length = split[ints[2]].length();
            if (length <= ints[3]) {
                // Resolved with this class's loader, so every type in the descriptor must be
                // visible to it.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[ints[3]], WrapperLoginClientStart.class.getClassLoader());
                // A length of exactly ints[3] picks a virtual method, so the receiver becomes the
                // handle's first parameter; a shorter length picks a static method.
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields, the segment that holds a descriptor for methods holds an index into
                // classes instead, giving the field type.
                final Class<?> lookupClass = classes[Integer.parseInt(split[ints[3]])];
                // ints[2] selects an instance getter, ints[4] a static getter and ints[5] an
                // instance setter; any other length above ints[3] falls through to a static
                // setter.
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(owner, memberName, lookupClass);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, lookupClass);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, lookupClass);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, lookupClass);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A null return makes Linkage.link throw ClassCastException, which it wraps in
            // BootstrapMethodError; the calling stub caches that error, so the slot fails on every
            // later call.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(final String data, final String key) {
        try {
            // The key bytes are the digest of the UTF-8 key text, so the key length follows from
            // the digest algorithm, not from the key string.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // ints[3] equals Cipher.DECRYPT_MODE.
            instance.init(ints[3], secretKeySpec);
            // The input is Base64 text and the output bytes are read back as UTF-8; any failure,
            // from algorithm lookup to padding, prints a stack trace and yields null.
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String data, final String key) {
        try {
            // Unlike decryptCipher, Arrays.copyOf cuts or zero-pads the digest to ints[6] bytes
            // before it becomes a DES key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the repeated key.
    private static String decryptXor(String data, final String key) {
        // The bytes become a String before the XOR, so the key is applied per char, not per byte.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int index = ints[0];
        for (final char c : data.toCharArray()) {
            // index modulo the key length cycles through the key: with a 3-char key, indices 4, 5
            // and 6 use key chars 1, 2 and 0.
            sb.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(sb);
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap MethodHandle itself, which every other stub shares, rather
        // than a call site.
        Linkage cells = Linkage.cells.get(1);
        if (cells == null) {
            try {
                cells = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperLoginClientStart.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are converted to a LinkageError so they can be cached and
                // rethrown the same way as the other slots' errors.
                cells = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                cells = Linkage.keep(1, null, error);
            }
        }
        // Rethrows the cached error if the lookup failed; every stub calls this before it links.
        return (MethodHandle) cells.get();
    }

    private static MethodType bootstrapType() {
        // Three parameter types, Lookup, String and MethodType, matching bootstrap's signature.
        final Class[] array = new Class[ints[2]];
        array[ints[0]] = MethodHandles.Lookup.class;
        array[ints[1]] = String.class;
        array[ints[3]] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }

    private static PacketType packetType() {
        // An unlinked slot reads null; the first caller links it, and keep lets only one result
        // win if threads race.
        Linkage cells = Linkage.cells.get(0);
        if (cells == null) {
            try {
                // link receives the lookup, a site name and the expected MethodType, in that
                // order, and checks the call site's type against that third argument.
                cells = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, hence the
            // PacketType cast at the call; link has already checked that the target type equals
            // packetTypeType().
            return (PacketType) ((CallSite) cells.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // pass rethrows t unchanged, checked or not; the throw keyword only satisfies the
            // compiler, since pass never returns.
            throw Linkage.pass(t);
        }
    }

    private static MethodType packetTypeType() {
        // Shared by the slot 0, 5, 6 and 13 stubs, which all invoke their targets with no
        // arguments.
        final Class[] array = new Class[ints[0]];
        return MethodType.methodType(PacketType.class, array);
    }

    private static Object getValue(final StructureModifier structureModifier, final int index) {
        Linkage cells = Linkage.cells.get(2);
        if (cells == null) {
            try {
                cells = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getValueType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(2, null, error);
            }
        }
        try {
            // The Object cast and the primitive int keep the call type equal to getValueType();
            // boxing the index would make invokeExact throw WrongMethodTypeException.
            return (Object) ((CallSite) cells.get()).getTarget().invokeExact(structureModifier, index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getValueType() {
        final Class[] array = new Class[ints[3]];
        array[ints[0]] = StructureModifier.class;
        array[ints[1]] = Integer.TYPE;
        return MethodType.methodType(Object.class, array);
    }

    private static StructureModifier getModifier(final PacketContainer packetContainer) {
        Linkage cells = Linkage.cells.get(3);
        if (cells == null) {
            try {
                cells = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(3, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cells.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by slots 3, 8 and 11, each of which maps a PacketContainer to a StructureModifier.
     */
    private static MethodType containerModifierType() {
        final Class[] array = new Class[ints[1]];
        array[ints[0]] = PacketContainer.class;
        return MethodType.methodType(StructureModifier.class, array);
    }

    private static PacketContainer getHandle(final WrapperLoginClientStart wrapperLoginClientStart) {
        Linkage cells = Linkage.cells.get(4);
        if (cells == null) {
            try {
                cells = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cells.get()).getTarget().invokeExact(wrapperLoginClientStart);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by slots 4, 9 and 12, each of which maps a wrapper to its PacketContainer.
     */
    private static MethodType getHandleType() {
        final Class[] array = new Class[ints[1]];
        array[ints[0]] = WrapperLoginClientStart.class;
        return MethodType.methodType(PacketContainer.class, array);
    }

    private static PacketType newContainerType() {
        Linkage cells = Linkage.cells.get(5);
        if (cells == null) {
            try {
                // Uses the same MethodType as slot 0 but its own cache slot, so a failure here is
                // cached separately.
                cells = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) cells.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketType superType() {
        Linkage cells = Linkage.cells.get(6);
        if (cells == null) {
            try {
                cells = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) cells.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StructureModifier withType(final StructureModifier structureModifier) {
        Linkage cells = Linkage.cells.get(7);
        if (cells == null) {
            try {
                cells = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cells.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType modifierType() {
        final Class[] array = new Class[ints[1]];
        array[ints[0]] = StructureModifier.class;
        return MethodType.methodType(StructureModifier.class, array);
    }

    private static StructureModifier getModifierFor(final PacketContainer packetContainer) {
        Linkage cells = Linkage.cells.get(8);
        if (cells == null) {
            try {
                cells = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cells.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketContainer getHandleFor(final WrapperLoginClientStart wrapperLoginClientStart) {
        Linkage cells = Linkage.cells.get(9);
        if (cells == null) {
            try {
                cells = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cells.get()).getTarget().invokeExact(wrapperLoginClientStart);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static StructureModifier setValue(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage cells = Linkage.cells.get(10);
        if (cells == null) {
            try {
                cells = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setValueType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(10, null, error);
            }
        }
        try {
            // value is typed Object to match setValueType() exactly; the WrappedGameProfile passed
            // in by setProfile widens to Object when setValue is called.
            return (StructureModifier) ((CallSite) cells.get()).getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType setValueType() {
        // Three parameters, StructureModifier, int and Object, at indices ints[0], ints[1] and
        // ints[3].
        final Class[] array = new Class[ints[2]];
        array[ints[0]] = StructureModifier.class;
        array[ints[1]] = Integer.TYPE;
        array[ints[3]] = Object.class;
        return MethodType.methodType(StructureModifier.class, array);
    }

    private static StructureModifier getModifierForSet(final PacketContainer packetContainer) {
        Linkage cells = Linkage.cells.get(11);
        if (cells == null) {
            try {
                cells = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) cells.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketContainer getHandleForSet(final WrapperLoginClientStart wrapperLoginClientStart) {
        Linkage cells = Linkage.cells.get(12);
        if (cells == null) {
            try {
                cells = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) cells.get()).getTarget().invokeExact(wrapperLoginClientStart);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static PacketType wrapperType() {
        Linkage cells = Linkage.cells.get(13);
        if (cells == null) {
            try {
                cells = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                cells = Linkage.keep(13, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) cells.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Caches one linked value or linkage failure per call site slot.
    private static final class Linkage {

        /**
         * Fourteen slots, one per stub: slot 1 holds the bootstrap handle, and the rest hold call
         * sites or cached errors.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet only fills an empty slot, so the new Linkage of a thread that loses a
            // race is dropped.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            // Reading the slot back returns the winning entry, so every racing caller gets the
            // same cached value or error.
            return Linkage.cells.get(cell);
        }

        Object get() {
            // A cached error is thrown on each access, so a slot that failed to link stays failed
            // for the life of the class.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object link(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object made;
                // invokeWithArguments spreads args into bootstrap's Lookup, String and MethodType
                // parameters.
                if (!((made = methodHandle.invokeWithArguments(args)) instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the stub later uses with invokeExact, so a mismatch
                // shows up once at link time instead of on each call.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                // Rejects handles with fewer than two parameters or with a first parameter that is
                // not Lookup.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity over the Class in args[2] makes invoke cast the handle's result to that
                // class, so a wrong type fails here and is wrapped below.
                return MethodHandles.identity((Class) args[2]).invoke(methodHandle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            LinkageError replacement;
            if (e.getCause() instanceof LinkageError) {
                replacement = (LinkageError) e.getCause();
            } else {
                replacement = new IncompatibleClassChangeError(e.getMessage());
                // The checks run in sequence and the last match wins; for example,
                // NoSuchFieldException becomes NoSuchFieldError, and an exception of none of these
                // kinds stays IncompatibleClassChangeError.
                if (e instanceof IllegalAccessException) {
                    replacement = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    replacement = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    replacement = new NoSuchFieldError(e.getMessage());
                }
                // The cause is e's own cause if it has one, otherwise e itself.
                replacement.initCause((e.getCause() == null) ? e : e.getCause());
            }
            return replacement;
        }

        static <X extends Throwable> RuntimeException pass(final Throwable t) throws X {
            // X is erased, so the cast is unchecked and t is thrown as is; the RuntimeException
            // return type only exists so callers can write throw pass(t).
            throw (X) t;
        }

        static {
            // Sized for slots 0 to 13; a stub using a higher index would throw
            // IndexOutOfBoundsException.
            cells = new AtomicReferenceArray<>(14);
        }
    }
}
