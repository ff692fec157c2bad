/*
 * Wraps a ProtocolLib PacketContainer and exposes one integer, the threshold, through a getter and
 * setter that read or write field 0 of the packet's structure modifier. No library call here is
 * made directly: each goes through a private static helper that, on first use, links a CallSite
 * via the bootstrap method and caches it in a slot of Linker.cells, then invokes its target. The
 * bootstrap method reads a member reference from the names table, which is filled from the strings
 * table, which is indexed through the ints table. That is why the static initializer must build
 * ints, then strings, then names, and only then resolve TYPE.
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
 * Each public operation becomes a chain of cached call sites, so behaviour depends on what the
 * names entries resolve to and not on the helper method names.
 */
public class WrapperPlayServerSetCompression extends AbstractPacket {

    /**
     * Eleven decoded entries; slot 0 is never copied into names and serves as the separator that
     * bootstrap splits each member reference on.
     */
    private static String[] strings;
    /**
     * Resolved once, during class initialization, through call-site slot 0.
     */
    public static final PacketType TYPE;
    /**
     * Index constants; note the crossing, where ints[2] is 3 and ints[3] is 2, so code must be
     * read through this table and not by the array positions.
     */
    private static int[] ints;
    /**
     * Ten member references, each split by bootstrap into class name, member name, a kind marker
     * whose length selects the lookup, and a descriptor or class index.
     */
    private static String[] names;
    /**
     * Field types that bootstrap picks by the numeric index in part 3 of a field reference: 0 is
     * PacketType and 1 is PacketContainer.
     */
    private static Class[] classes;

    static {
        // Order matters: strings uses ints as indices, names copies from strings, and linking TYPE
        // reads names, so any reordering leaves nulls or throws during class initialization.
        initInts();
        initStrings();
        initNames();
        TYPE = buildTypeField();
    }

    /**
     * String lengths give 0, 1, 3 and 2 for the first four slots; the rest are literal values, so
     * ints[k] equals k except slots 2/3, 6 (10), 8 (9), 9 (6) and 10 (8).
     */
    private static void initInts() {
        ints = new int[12];
        ints[0] = "".length();
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 10;
        ints[7] = 7;
        ints[8] = 9;
        ints[9] = 6;
        ints[10] = 8;
        ints[11] = 11;
    }

    private static void initStrings() {
        // ints[11] is 11, and the eleven assignments below cover slots 0 through 10 once each, so
        // no slot stays null unless a decoder returns null after printing its exception.
        strings = new String[ints[11]];
        strings[ints[0]] = decryptPlain("", "");
        strings[ints[1]] = decryptPlain("", "");
        strings[ints[3]] = xorDecode("", "");
        strings[ints[2]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptPlain("", "");
        strings[ints[9]] = xorDecode("", "");
        strings[ints[7]] = decryptDes("", "");
        strings[ints[10]] = xorDecode("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
    }

    private static void initNames() {
        // ints[6] gives ten slots; traced through ints, names[7] gets strings[1], names[0]
        // strings[2], names[5] strings[3], names[1] strings[4], names[3] strings[5], names[9]
        // strings[6], names[2] strings[7], names[4] strings[8], names[8] strings[9] and names[6]
        // strings[10].
        names = new String[ints[6]];
        names[ints[7]] = strings[ints[1]];
        names[ints[0]] = strings[ints[3]];
        names[ints[5]] = strings[ints[2]];
        names[ints[1]] = strings[ints[4]];
        names[ints[2]] = strings[ints[5]];
        names[ints[8]] = strings[ints[9]];
        names[ints[3]] = strings[ints[7]];
        names[ints[4]] = strings[ints[10]];
        names[ints[10]] = strings[ints[8]];
        names[ints[9]] = strings[ints[6]];
        // Two slots, matching the class indices 0 and 1 that field references may carry.
        classes = new Class[ints[3]];
        classes[ints[0]] = PacketType.class;
        classes[ints[1]] = PacketContainer.class;
    }

    /**
     * Builds a new container of the type from call-site slot 2, passes the type from slot 3 to the
     * superclass, and only then, once the handle exists, runs the modifier chain.
     */
    public WrapperPlayServerSetCompression() {
        super(new PacketContainer(packetTypeForContainer()), packetTypeForSuper());
        // Handle from slot 6 feeds modifierOf (slot 5), whose StructureModifier is passed to
        // initModifier (slot 4); the returned modifier is discarded.
        initModifier(modifierOf(getHandle(this)));
    }

    /**
     * Handle (slot 9) to write modifier (slot 8), then writes field index 0 with the value boxed
     * through slot 10.
     */
    public void setThreshold(int value) {
        write(getWriteModifier(getHandleForWrite(this)), ints[0], boxThreshold(value));
    }

    /**
     * Handle (slot 14) to read modifier (slot 13), reads field 0 through slot 12; the cast to
     * Integer throws ClassCastException if that field holds another type, before unboxing through
     * slot 11.
     */
    public int getThreshold() {
        return unboxThreshold((Integer) readField(getReadModifier(getHandleForRead(this)), ints[0]));
    }

    // Resolves an encoded member reference (class, name, kind, descriptor or type index) into a call site
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, String arg1, MethodType arg2) throws NoSuchMethodException, IllegalAccessException {
        // Any exception from parsing, lookup or access is printed and null returned; Linker.link
        // then rejects the null as not a CallSite and wraps that in BootstrapMethodError.
        try {
            int nameIndex = Integer.parseInt(arg1);
            // String.split treats the separator as a regular expression, and a reference with
            // fewer than four parts makes the array reads below throw, landing in the catch.
            String[] splitString = names[nameIndex].split(strings[ints[0]]);
            final Class<?> bootstrapClass = Class.forName(splitString[ints[0]]);
            final String bootstrapMethod = splitString[ints[1]];
            MethodHandle bootstrapHandle = null;
            // Only the length of part 2 matters: 0 or 1 means static method, 2 means virtual
            // method, 3 instance getter, 4 static getter, 5 instance setter, anything longer a
            // static setter.
            final int type = splitString[ints[2]].length();
            if (type <= ints[3]) {
                // Method kinds read part 3 as a JVM method descriptor, resolved against this
                // class's loader, so the handle's type is exactly that descriptor plus the
                // receiver for virtual calls.
                final MethodType callType = MethodType.fromMethodDescriptorString(splitString[ints[3]], WrapperPlayServerSetCompression.class.getClassLoader());
                if (type == ints[3]) {
                    bootstrapHandle = lookup.findVirtual(bootstrapClass, bootstrapMethod, callType);
                } else {
                    bootstrapHandle = lookup.findStatic(bootstrapClass, bootstrapMethod, callType);
                }
            } else {
                // Field kinds read part 3 as a number instead; for example "1" selects
                // PacketContainer as the field type, and a value outside 0–1 throws into the
                // catch.
                final Class<?> dataTypeClass = classes[Integer.parseInt(splitString[ints[3]])];
                if (type == ints[2]) {
                    bootstrapHandle = lookup.findGetter(bootstrapClass, bootstrapMethod, dataTypeClass);

                } else if (type == ints[4]) {
                    bootstrapHandle = lookup.findStaticGetter(bootstrapClass, bootstrapMethod, dataTypeClass);

                } else if (type == ints[5]) {
                    bootstrapHandle = lookup.findSetter(bootstrapClass, bootstrapMethod, dataTypeClass);

                } else {
                    bootstrapHandle = lookup.findStaticSetter(bootstrapClass, bootstrapMethod, dataTypeClass);
                }
            }
            // A constant call site fixes the target for good, which lets callers cache it in a
            // Linker slot without relinking.
            return new ConstantCallSite(bootstrapHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String text, String key) {
        try {
            // The key is the first eight bytes (ints[10]) of the digest of the key string, the
            // size a DES key needs; a shorter digest would be zero-padded by copyOf.
            SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so the Base64-decoded text is
            // decrypted.
            cipher.init(ints[3], k);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures are printed and turned into a null entry rather than stopping class
            // initialization here.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptPlain(String text, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so the key length equals the
            // digest length; mode 2 again means decrypt.
            SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], k);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String text, String key) {
        // The text is Base64-decoded to UTF-8 first, so the XOR works on decoded characters, not
        // on the Base64 form.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder temp = new StringBuilder();
        char[] chars = key.toCharArray();
        int index = ints[0];
        for (final char c : text.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, the character at index 4 is
            // XORed with key character 4 % 3 = 1.
            temp.append((char) (c ^ chars[index % chars.length]));
            ++index;
        }
        return String.valueOf(temp);
    }

    /**
     * Wraps an existing container without building a new one or running the modifier chain; the
     * expected type comes from call-site slot 15.
     */
    public WrapperPlayServerSetCompression(PacketContainer packet) {
        super(packet, packetTypeForPacket());
    }

    private static PacketType buildTypeField() {
        // Slot 0; a stored LinkageError is kept, so every later read of this slot rethrows the
        // same error instead of relinking.
        Linker holder = Linker.cells.get(0);
        if (holder == null) {
            try {
                holder = Linker.keep(0, Linker.link(bootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, which is why
            // the result is cast to PacketType here; dropping the cast changes the call's type to
            // return Object and fails with WrongMethodTypeException.
            return (PacketType) ((CallSite) holder.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linker.rethrow(throwable);
        }
    }

    /**
     * Finds a static method of this class typed (Lookup, String, MethodType) to CallSite and
     * caches its handle in slot 1; every other helper links through this handle.
     */
    private static MethodHandle bootstrap() {
        Linker holder = Linker.cells.get(1);
        if (holder == null) {
            try {
                holder = Linker.keep(1,
                        MethodHandles.lookup().findStatic(WrapperPlayServerSetCompression.class,
                                "", bootstrapSignature()),
                        null);
            } catch (ReflectiveOperationException hidden) {
                // Converting the reflective exception to a LinkageError lets it be cached and
                // rethrown like the link failures of the other slots.
                holder = Linker.keep(1, null, Linker.failure(hidden));
            } catch (LinkageError failure) {
                holder = Linker.keep(1, null, failure);
            }
        }
        return (MethodHandle) holder.get();
    }

    /**
     * Same pattern as buildTypeField, on slot 3: link once, cache the call site or the error, then
     * invoke with no arguments.
     */
    private static PacketType packetTypeForSuper() {
        Linker holder = Linker.cells.get(3);
        if (holder == null) {
            try {
                holder = Linker.keep(3, Linker.link(bootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(3, null, failure);
            }
        }
        try {
            return (PacketType) ((CallSite) holder.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linker.rethrow(throwable);
        }
    }

    /**
     * Slot 2, used only to build the container in the no-argument constructor.
     */
    private static PacketType packetTypeForContainer() {
        Linker holder = Linker.cells.get(2);
        if (holder == null) {
            try {
                holder = Linker.keep(2, Linker.link(bootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(2, null, failure);
            }
        }
        try {
            return (PacketType) ((CallSite) holder.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linker.rethrow(throwable);
        }
    }

    /**
     * Slot 15, the last of the sixteen cells; used by the wrapping constructor.
     */
    private static PacketType packetTypeForPacket() {
        Linker holder = Linker.cells.get(15);
        if (holder == null) {
            try {
                holder = Linker.keep(15, Linker.link(bootstrap(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(15, null, failure);
            }
        }
        try {
            return (PacketType) ((CallSite) holder.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linker.rethrow(throwable);
        }
    }

    /**
     * Each signature helper builds the exact MethodType a helper passes to Linker.link, which the
     * linked target's type must equal.
     */
    private static MethodType intToIntegerSignature() {
        Class<?>[] args = {int.class};
        return MethodType.methodType(Integer.class, args);
    }

    private static MethodType integerToIntSignature() {
        Class<?>[] args = {Integer.class};
        return MethodType.methodType(int.class, args);
    }

    private static MethodType bootstrapSignature() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType packetTypeSignature() {
        Class<?>[] args = {};
        return MethodType.methodType(PacketType.class, args);
    }

    private static MethodType modifierToModifierSignature() {
        Class<?>[] args = {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, args);
    }

    private static MethodType modifierIntToObjectSignature() {
        Class<?>[] args = {StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType containerToModifierSignature() {
        Class<?>[] args = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, args);
    }

    private static MethodType wrapperToContainerSignature() {
        Class<?>[] args = {WrapperPlayServerSetCompression.class};
        return MethodType.methodType(PacketContainer.class, args);
    }

    /**
     * Matches a write taking modifier, field index and value and returning a StructureModifier.
     */
    private static MethodType modifierWriteSignature() {
        Class<?>[] args = {StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, args);
    }

    /**
     * Slot 7; arguments are passed through unchanged to the linked target.
     */
    private static StructureModifier write(StructureModifier arg0, int arg1, Object arg2) {
        Linker holder = Linker.cells.get(7);
        if (holder == null) {
            try {
                holder = Linker.keep(7, Linker.link(bootstrap(), MethodHandles.lookup(), "", modifierWriteSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(7, null, failure);
            }
        }
        try {
            // The declared parameter types (StructureModifier, int, Object) and the cast together
            // form the call type invokeExact checks against the linked signature.
            return (StructureModifier) ((CallSite) holder.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 4; called only from the no-argument constructor.
     */
    private static StructureModifier initModifier(StructureModifier arg0) {
        Linker holder = Linker.cells.get(4);
        if (holder == null) {
            try {
                holder = Linker.keep(4, Linker.link(bootstrap(), MethodHandles.lookup(), "", modifierToModifierSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(4, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 6; maps this wrapper to its container during construction.
     */
    private static PacketContainer getHandle(WrapperPlayServerSetCompression arg0) {
        Linker holder = Linker.cells.get(6);
        if (holder == null) {
            try {
                holder = Linker.keep(6, Linker.link(bootstrap(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(6, null, failure);
            }
        }
        try {
            return (PacketContainer) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 8; shares its signature with slots 5 and 13 but keeps its own cell, so each resolves
     * its own names entry.
     */
    private static StructureModifier getWriteModifier(PacketContainer arg0) {
        Linker holder = Linker.cells.get(8);
        if (holder == null) {
            try {
                holder = Linker.keep(8, Linker.link(bootstrap(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(8, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 9; used only by setThreshold.
     */
    private static PacketContainer getHandleForWrite(WrapperPlayServerSetCompression arg0) {
        Linker holder = Linker.cells.get(9);
        if (holder == null) {
            try {
                holder = Linker.keep(9, Linker.link(bootstrap(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(9, null, failure);
            }
        }
        try {
            return (PacketContainer) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 10; turns the primitive into the Integer passed as the Object value of write.
     */
    private static Integer boxThreshold(int arg0) {
        Linker holder = Linker.cells.get(10);
        if (holder == null) {
            try {
                holder = Linker.keep(10, Linker.link(bootstrap(), MethodHandles.lookup(), "", intToIntegerSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(10, null, failure);
            }
        }
        try {
            return (Integer) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 11; result cast to int so invokeExact sees a primitive return type.
     */
    private static int unboxThreshold(Integer arg0) {
        Linker holder = Linker.cells.get(11);
        if (holder == null) {
            try {
                holder = Linker.keep(11, Linker.link(bootstrap(), MethodHandles.lookup(), "", integerToIntSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(11, null, failure);
            }
        }
        try {
            return (int) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 5; container to modifier, used only during construction.
     */
    private static StructureModifier modifierOf(PacketContainer arg0) {
        Linker holder = Linker.cells.get(5);
        if (holder == null) {
            try {
                holder = Linker.keep(5, Linker.link(bootstrap(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(5, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 12; the Object cast keeps the call type at Object so it matches the linked signature.
     */
    private static Object readField(StructureModifier arg0, int arg1) {
        Linker holder = Linker.cells.get(12);
        if (holder == null) {
            try {
                holder = Linker.keep(12, Linker.link(bootstrap(), MethodHandles.lookup(), "", modifierIntToObjectSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(12, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) holder.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 13; used only by getThreshold.
     */
    private static StructureModifier getReadModifier(PacketContainer arg0) {
        Linker holder = Linker.cells.get(13);
        if (holder == null) {
            try {
                holder = Linker.keep(13, Linker.link(bootstrap(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(13, null, failure);
            }
        }
        try {
            return (StructureModifier) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Slot 14; mirrors getHandleForWrite but in its own cell.
     */
    private static PacketContainer getHandleForRead(WrapperPlayServerSetCompression arg0) {
        Linker holder = Linker.cells.get(14);
        if (holder == null) {
            try {
                holder = Linker.keep(14, Linker.link(bootstrap(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
            } catch (LinkageError failure) {
                holder = Linker.keep(14, null, failure);
            }
        }
        try {
            return (PacketContainer) ((CallSite) holder.get()).getTarget().invokeExact(arg0);
        } catch (Throwable e) {
            throw Linker.rethrow(e);
        }
    }

    /**
     * Holds one link result per slot: either the linked object or the LinkageError raised while
     * linking, never needing a second attempt.
     */
    private static final class Linker {

        /**
         * Sixteen cells for slots 0–15; atomic so concurrent first calls agree on one result.
         */
        static final AtomicReferenceArray<Linker> cells = new AtomicReferenceArray<>(16);
        final Object target;
        final LinkageError failure;

        Linker(Object target, LinkageError failure) {
            this.target = target;
            this.failure = failure;
        }

        /**
         * compareAndSet only stores into an empty cell, so when two threads link at once the first
         * stored holder wins and both return that one.
         */
        static Linker keep(int index, Object target, LinkageError failure) {
            cells.compareAndSet(
                index,
                null,
                new Linker(target, failure)
            );
            return cells.get(index);
        }

        /**
         * A stored failure is thrown on every call, giving callers the same error each time.
         */
        Object get() {
            if (this.failure != null) {
                throw failure;
            }
            return target;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and demands a CallSite whose target type
         * equals args[2]; otherwise it throws WrongMethodTypeException or ClassCastException.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    if (((CallSite) result).getTarget()
                            .type()
                            .equals(args[2])) {} else
                        throw new WrongMethodTypeException();
                } else
                    throw new ClassCastException();
                return result;
            } catch (Error inner) {
                throw inner;
            } catch (Throwable inner) {
                throw new BootstrapMethodError(inner);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error inner) {
                throw inner;
            } catch (Throwable inner) {
                throw new BootstrapMethodError(inner);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error: NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException NoSuchFieldError, IllegalAccessException
         * IllegalAccessError, anything else IncompatibleClassChangeError; a cause that is already
         * a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                result = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(cause.getMessage());
            }
            // For example, a NoSuchMethodException with no cause yields a NoSuchMethodError whose
            // cause is that exception itself.
            result.initCause(cause.getCause() == null ? cause : cause.getCause());
            return result;
        }

        /**
         * The unchecked cast is erased, so the original throwable is thrown unchanged without
         * being declared; the RuntimeException return type lets callers write throw before the
         * call so the compiler treats the path as ending.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

}
