/*
 * Wraps a ProtocolLib PacketContainer and exposes typed getters and setters for two float fields
 * and four boolean fields, each addressed by an index into a StructureModifier. None of the
 * accessors calls the library directly. Each one goes through private static stubs that resolve a
 * member from a spec string the first time they run, through bootstrap. The stub caches the
 * resulting ConstantCallSite, or the LinkageError raised while linking, in its own numbered slot
 * of Linkage.cells, then calls the target with invokeExact. The spec strings are decrypted with
 * the XOR or DES helpers during static initialisation, so initInts, initStrings and
 * initLinkageSpecs must finish, in that order, before TYPE or any accessor is used.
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

public class WrapperPlayClientAbilities extends AbstractPacket {

    /**
     * Packet type built during class initialisation through linkage slot 0; it is the last step of
     * the static block because linking it needs the spec tables.
     */
    public static final PacketType TYPE;
    /**
     * Member specs that bootstrap splits into class name, member name, descriptor or type index,
     * and a kind marker; indexed by the number bootstrap parses from its name argument.
     */
    private static String[] linkageSpecs;
    /**
     * Field types for getter and setter specs, looked up by the index held in a spec's third part;
     * initLinkageSpecs fills it with PacketType and PacketContainer.
     */
    private static Class[] linkageTypes;
    /**
     * Decrypted text shared by initLinkageSpecs, which copies specs from it, and bootstrap, which
     * uses the entry at ints[0] as the split pattern.
     */
    private static String[] strings;
    /**
     * Small constants used in place of literal indices, sizes and modes throughout the class;
     * every other static initialiser reads this array, so it is filled first.
     */
    private static int[] ints;

    static {
        // Order is required: the decrypt helpers read ints, initLinkageSpecs reads strings, and
        // creating TYPE links a call site that reads linkageSpecs and strings.
        initInts();
        initStrings();
        initLinkageSpecs();
        TYPE = createPacketType0();
    }

    /**
     * Returns null instead of throwing when decryption fails, after printing the stack trace, so a
     * bad entry shows up later as a null string rather than as an initialiser error.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf truncates the digest, or pads it with zero bytes, to exactly ints[10]
            // bytes so the result can serve as a DES key.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(ints[2], keySpec);
            // The input is Base64 text: its UTF-8 bytes are decoded to raw ciphertext, decrypted,
            // and the plaintext bytes are read back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the float at index ints[1] (1). The chain runs from this object to its container, then
     * to a modifier, a read, and an unbox, through linkage slots 5, 4, 3 and 2. A read value that
     * is not a Float fails at the cast with a ClassCastException.
     */
    public float getWalkingSpeed() {
        return unboxFloat1((Float)readField2(toModifier3(getContainer4(this)), ints[1]));
    }

    /**
     * XORs each character of the Base64-decoded input with the key character at the same position
     * modulo the key length, so the key repeats as often as needed.
     */
    private static String decryptXor(String obj, String key) {
        // The Base64 payload is decoded and read as UTF-8 before the XOR, so the XOR works on
        // decoded characters, not on bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))
                , StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i indexes the key and i1 indexes the input; both start at ints[0] and advance together,
        // so key position and input position stay in step.
        int i = ints[0];
        final char[] cs = obj.toCharArray();
        final int length = cs.length;
        int i1 = ints[0];
        while (i1 < length) {
            final char c = cs[i1];
            // Example: input char 'A' (0x41) with key char 'k' (0x6B) gives 0x2A, '*'. With a
            // two-character key, input positions 0, 1, 2, 3, 4 use key characters 0, 1, 0, 1, 0.
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            ++i;
            ++i1;
        }
        return String.valueOf(sb);
    }

    /**
     * Reads the boolean at index ints[3] (3) through slots 9, 8, 7 and 6: container, modifier,
     * read, then unbox.
     */
    public boolean canInstantlyBuild() {
        return unboxBoolean5((Boolean)readField6(toModifier7(getContainer8(this)), ints[3]));
    }

    /**
     * Boxes the argument through slot 13 and writes it at index ints[1] (1) through slot 10; the
     * modifier returned by the write is ignored.
     */
    public void setWalkingSpeed(float walkingSpeed) {
        writeField9(toModifier10(getContainer11(this)), ints[1], boxFloat12(walkingSpeed));
    }

    /**
     * Reads the float at index ints[0] through slots 17, 16, 15 and 14. It shares its index with
     * isInvulnurable, so the two must reach different modifiers or fields for their values to be
     * independent.
     */
    public float getFlyingSpeed() {
        return unboxFloat13((Float)readField14(toModifier15(getContainer16(this)), ints[0]));
    }

    /**
     * Writes the boolean at index ints[2] (2), the slot canFly reads. The container is fetched
     * first, then the modifier, then the boxed value, through slots 20, 19 and 21, before the
     * write in slot 18.
     */
    public void setCanFly(final boolean canFly) {
        writeField17(toModifier18(getContainer19(this)), ints[2], boxBoolean20(canFly));
    }

    /**
     * Builds a fresh packet. Both the container's type and the type handed to the superclass come
     * from separately linked no-argument call sites, slots 22 and 23.
     */
    public WrapperPlayClientAbilities() {
        // The stubs are static, so they can run in the super(...) arguments before this object
        // exists.
        super(new PacketContainer(createPacketType21()), createPacketType22());
        // Runs the linked defaults step on the new container's modifier (slots 26, 25 and 24) so a
        // freshly built packet starts with the defaults it applies; the returned modifier is
        // discarded.
        defaultsModifier23(toModifier24(getContainer25(this)));
    }

    /**
     * Mirror of getFlyingSpeed: boxes through slot 30 and writes index ints[0] through slot 27 on
     * the modifier obtained through slots 29 and 28.
     */
    public void setFlyingSpeed(float flyingSpeed) {
        writeField26(toModifier27(getContainer28(this)), ints[0], boxFloat29(flyingSpeed));
    }

    /**
     * Reads the boolean at index ints[1] (1) through slots 34, 33, 32 and 31; setFlying writes the
     * same index.
     */
    public boolean isFlying() {
        return unboxBoolean30((Boolean)readField31(toModifier32(getContainer33(this)), ints[1]));
    }

    /**
     * Writes index ints[1] (1) through slots 37, 36, 38 and then 35; the result of the write is
     * not used.
     */
    public void setFlying(final boolean isFlying) {
        writeField34(toModifier35(getContainer36(this)), ints[1], boxBoolean37(isFlying));
    }

    /**
     * Writes the boolean at index ints[0], the field isInvulnurable reads, using slots 41, 40, 42
     * and then 39.
     */
    public void setInvulnurable(final boolean invulnurable) {
        writeField38(toModifier39(getContainer40(this)), ints[0], boxBoolean41(invulnurable));
    }

    /**
     * Writes index ints[3] (3), read back by canInstantlyBuild, using slots 45, 44, 46 and then
     * 43.
     */
    public void setCanInstantlyBuild(final boolean canInstantlyBuild) {
        writeField42(toModifier43(getContainer44(this)), ints[3], boxBoolean45(canInstantlyBuild));
    }

    /**
     * Reads the boolean at index ints[0] through slots 50, 49, 48 and 47.
     */
    public boolean isInvulnurable() {
        return unboxBoolean46((Boolean)readField47(toModifier48(getContainer49(this)), ints[0]));
    }

    /**
     * Fills strings in a shuffled index order. Entries are independent, so the order of the
     * statements is free, but each index must stay below ints[14], the array size.
     */
    private static void initStrings() {
        strings = new String[ints[14]];
        // Entry ints[0] becomes the pattern bootstrap passes to String.split, so it is read as a
        // regular expression.
        strings[ints[0]] = decryptDigestDes("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[2]] = decryptDes("",
                "");
        strings[ints[3]] = decryptXor("",
                "");
        strings[ints[4]] = decryptXor("",
                "");
        strings[ints[5]] = decryptDes("",
                "");
        strings[ints[7]] = decryptDes("",
                "");
        strings[ints[9]] = decryptDes("",
                "");
        strings[ints[10]] = decryptDes("",
                "");
        strings[ints[8]] = decryptDigestDes("",
                "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[13]] = decryptDes("",
                "");
        strings[ints[11]] = decryptXor("",
                "");
        strings[ints[6]] = decryptXor("",
                "");
    }

    private static void initInts() {
        // Sized 15 to hold indices 0 through 14. ints[14] later sizes strings, and ints[6] sizes
        // linkageSpecs.
        ints = new int[15];
        ints[0] = (0x2A ^ 0x7B ^ (0x79 ^ 0x62)) & (0xB0 ^ 0x8B ^ (0x50 ^ 0x21) ^ -" ".length());
        // The string lengths give 1, 2 and 3 for ints[1], ints[2] and ints[3]; these serve as
        // field indices, as the DES decrypt mode, and as bootstrap's kind markers.
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 0x57 ^ 0x5 ^ (0x3E ^ 0x68);
        ints[5] = 0x40 ^ 0x17 ^ (0x7F ^ 0x2D);
        ints[6] = 0x99 ^ 0x94;
        ints[7] = 0x2C ^ 0x2A;
        ints[8] = 0x8F + 0x96 - 0xC0 + 0x45 ^ 0x73 + 0x7B - 0xBA + 0x6F;
        ints[9] = 0xF8 ^ 0xC3 ^ (0x3 ^ 0x3F);
        ints[10] = 0x37 ^ 0x3F;
        ints[11] = 0xCA ^ 0xC6;
        ints[12] = 0x71 ^ 0x7B;
        ints[13] = 0xB ^ 0x0;
        ints[14] = 0xBE ^ 0xB0;
    }

    /**
     * Same flow as decryptDes, but the whole digest is the key, with no truncation to a fixed
     * length, and both the key algorithm and the cipher are named separately; it also prints and
     * returns null on any failure.
     */
    private static String decryptDigestDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // Decrypt mode, as in decryptDes.
            des.init(ints[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves the linkage entry at index s to a method or field handle.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Picks the spec by the index parsed from the call site name and splits it on
            // strings[ints[0]]. Parts: 0 is a class name, 1 is a member name, 2 is a method
            // descriptor or a linkageTypes index, and 3 is a marker whose length selects the kind
            // of member.
            final String[] split = linkageSpecs[Integer.parseInt(s)].split(strings[ints[0]]);
            // The class is loaded by name with Class.forName, using this class's loader, and then
            // resolved through the caller's lookup, so access checks follow that lookup.
            final Class<?> classIn = Class.forName(split[ints[0]]);
            final String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters, not its characters: lengths up to 2 (ints[2]) mean
            // a method, longer ones mean a field.
            final int length = split[ints[3]].length();
            if (length <= ints[2]) {
                // Example: descriptor "(I)Ljava/lang/Object;" parses to (int)Object. findVirtual
                // on class C then prepends the receiver, giving (C,int)Object, which matches
                // typeReadField when C is StructureModifier.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[2]],
                        WrapperPlayClientAbilities.class.getClassLoader());
                // Length exactly 2 gives an instance method; lengths 0 or 1 fall to the static
                // branch.
                if (length == ints[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the third part is a decimal index into linkageTypes that gives the
                // field's declared type, not a descriptor.
                final Class typeLookup = linkageTypes[Integer.parseInt(split[ints[2]])];
                // Length 3 gives an instance getter of type (C)T. The lengths held in ints[4] and
                // ints[5] give a static getter and an instance setter, and any other length gives
                // a static setter.
                if (length == ints[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so each slot in Linkage.cells resolves its
            // member only once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure, from a bad index or class name to a lookup error, is printed and turned
            // into null. Linkage.link then rejects null as not being a CallSite, so the failure
            // reaches the caller as a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps an existing container. Its expected type comes from linkage slot 51, not from TYPE,
     * though both resolve through the same bootstrap.
     */
    public WrapperPlayClientAbilities(PacketContainer packet) {
        super(packet, createPacketType50());
    }

    /**
     * Reads the boolean at index ints[2] (2) through slots 55, 54, 53 and 52.
     */
    public boolean canFly() {
        return unboxBoolean51((Boolean)readField52(toModifier53(getContainer54(this)), ints[2]));
    }

    private static void initLinkageSpecs() {
        // Sized by ints[6]. Each entry is copied from strings under a shuffled index, and the
        // index in the spec table is the number a call site name must parse to.
        linkageSpecs = new String[ints[6]];
        linkageSpecs[ints[7]] = strings[ints[1]];
        linkageSpecs[ints[8]] = strings[ints[2]];
        linkageSpecs[ints[9]] = strings[ints[3]];
        linkageSpecs[ints[10]] = strings[ints[4]];
        linkageSpecs[ints[2]] = strings[ints[5]];
        linkageSpecs[ints[0]] = strings[ints[7]];
        linkageSpecs[ints[1]] = strings[ints[9]];
        linkageSpecs[ints[11]] = strings[ints[10]];
        linkageSpecs[ints[5]] = strings[ints[8]];
        linkageSpecs[ints[12]] = strings[ints[12]];
        linkageSpecs[ints[13]] = strings[ints[13]];
        linkageSpecs[ints[3]] = strings[ints[11]];
        linkageSpecs[ints[4]] = strings[ints[6]];
        // Two field types, indexed ints[0] and ints[1] (1), for getter and setter specs whose
        // third part names one of these indices.
        linkageTypes = new Class[ints[2]];
        linkageTypes[ints[0]] = PacketType.class;
        linkageTypes[ints[1]] = PacketContainer.class;
    }

    // Caches, per call-site index, the linked value or the error raised while linking it.
    private static final class Linkage {
        /**
         * 56 slots, one per call site: slot 0 for TYPE, slot 1 for the bootstrap handle, and 2
         * through 55 for the accessor stubs. A slot stays null until its first use.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(56);
        /**
         * Holds either the resolved object (a CallSite, or a MethodHandle for slot 1) or the
         * error; when error is non-null, value is null.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only if the slot is still empty, then returns whatever the slot holds. When two
         * threads link the same slot at once, the first store wins, and both get that same entry.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every call, so a slot that failed to link keeps
         * failing rather than retrying.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals arguments[2]. The type check lets the stubs call
         * invokeExact with their fixed signatures.
         */
        static Object link(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                // Also catches a null result, since null is not an instance of CallSite.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Example: a readField stub expects (StructureModifier,int)Object. A target typed
                // (StructureModifier,int)Float fails here with WrongMethodTypeException and is
                // wrapped below.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Variant that treats the bootstrap's result as a constant value rather than a call site.
         * The bootstrap must take at least two parameters, the first a Lookup, or linking fails.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity for the class in arguments[2] checks it
                // against that class, so a result of the wrong type fails at this call.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. The default is
         * IncompatibleClassChangeError, replaced by the more specific error when the exception's
         * type matches.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The cause is the exception's own cause when present, otherwise the exception itself,
            // so the underlying reason stays in the chain.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, checked or not, without declaring it, through an unchecked
         * generic cast. The RuntimeException return type lets callers write throw
         * Linkage.pass(...), which tells the compiler the catch block ends there.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
    }

    /**
     * Resolves a static method of this class with bootstrap's signature (typeBootstrap) and caches
     * the handle in slot 1. Every stub passes this handle to Linkage.link.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The lookup is made here, inside this class, so it can find a private static
                // method.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientAbilities.class, "", typeBootstrap()), null);
            } catch (final ReflectiveOperationException thrown) {
                // Lookup failures are stored as the matching LinkageError, so every later stub
                // call throws the same error. Stubs catch that LinkageError and cache it in their
                // own slots too.
                linked = Linkage.keep(1, null, Linkage.failure(thrown));
            } catch (final LinkageError thrown2) {
                linked = Linkage.keep(1, null, thrown2);
            }
        }
        // The cast is sound because slot 1 only ever holds the MethodHandle stored above or an
        // error.
        return (MethodHandle)linked.get();
    }

    private static MethodType typeBootstrap() {
        // Lookup, String, MethodType returning CallSite: the shape of bootstrap, and the shape
        // Linkage.link passes arguments in.
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType typeNoArgPacketType() {
        // No parameters and a PacketType result, shared by the four slots that produce packet
        // types (0, 22, 23 and 51).
        final Class<?>[] parameters = new Class[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Slot 0, run once from the static block to produce TYPE. The pattern matches every later
     * stub: link on first use, cache the result or the LinkageError, then invoke.
     */
    private static PacketType createPacketType0() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Arguments are (lookup, name, expected type); link compares the resolved target
                // against the third.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgPacketType()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(0, null, thrown);
            }
        }
        try {
            // invokeExact needs the cast to PacketType and the empty argument list to match the
            // target type exactly; link has already checked that type.
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (final Throwable throwable) {
            // Any throwable from the target, checked or not, propagates unchanged through pass.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeUnboxFloat() {
        // Float to float; shared by slots 2 and 14.
        final Class<?>[] parameters = { Float.class };
        return MethodType.methodType(Float.TYPE, parameters);
    }

    /**
     * Slot 2: turns the Float read by getWalkingSpeed into a primitive. A null argument reaches
     * the linked target as is.
     */
    private static float unboxFloat1(final Float p0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxFloat()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(2, null, thrown);
            }
        }
        try {
            return (float)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeReadField() {
        // A modifier and an int index in, an Object out. The callers cast the result to Float or
        // Boolean, so a value of another type fails there.
        final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 3: the read step for getWalkingSpeed, with index 1.
     */
    private static Object readField2(final StructureModifier p0, final int p1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(3, null, thrown);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeToModifier() {
        // PacketContainer to StructureModifier; shared by every toModifier slot.
        final Class<?>[] parameters = { PacketContainer.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 4: gets the modifier for getWalkingSpeed from the container returned by slot 5.
     */
    private static StructureModifier toModifier3(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(4, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeGetContainer() {
        // Takes this class's own type as its only parameter, so the linked target receives the
        // wrapper instance.
        final Class<?>[] parameters = { WrapperPlayClientAbilities.class };
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Slot 5: gets the container from the wrapper. It is the first step each time getWalkingSpeed
     * runs.
     */
    private static PacketContainer getContainer4(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(5, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeUnboxBoolean() {
        // Boolean to boolean; shared by the four boolean getters' unbox slots (6, 31, 47 and 52).
        final Class<?>[] parameters = { Boolean.class };
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Slot 6: final step of canInstantlyBuild.
     */
    private static boolean unboxBoolean5(final Boolean p0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(6, null, thrown);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 7: the read step of canInstantlyBuild with index 3. It is linked separately from slot 3
     * even though the types match.
     */
    private static Object readField6(final StructureModifier p0, final int p1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(7, null, thrown);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 8: modifier for canInstantlyBuild.
     */
    private static StructureModifier toModifier7(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(8, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9: container for canInstantlyBuild.
     */
    private static PacketContainer getContainer8(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(9, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeWriteField() {
        // A modifier, an index and a boxed value in, a modifier out. Every setter ignores the
        // returned modifier.
        final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE, Object.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 10: write step of setWalkingSpeed, index 1.
     */
    private static StructureModifier writeField9(final StructureModifier p0, final int p1, final Object p2) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(10, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 11: modifier for setWalkingSpeed.
     */
    private static StructureModifier toModifier10(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(11, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 12: container for setWalkingSpeed, evaluated before anything else in that setter.
     */
    private static PacketContainer getContainer11(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(12, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeBoxFloat() {
        // float to Float; shared by slots 13 and 30.
        final Class<?>[] parameters = { Float.TYPE };
        return MethodType.methodType(Float.class, parameters);
    }

    /**
     * Slot 13: boxes the walking speed before slot 10 writes it.
     */
    private static Float boxFloat12(final float p0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxFloat()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(13, null, thrown);
            }
        }
        try {
            return (Float)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14: unbox step of getFlyingSpeed.
     */
    private static float unboxFloat13(final Float p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxFloat()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(14, null, thrown);
            }
        }
        try {
            return (float)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15: read step of getFlyingSpeed at index ints[0].
     */
    private static Object readField14(final StructureModifier p0, final int p1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(15, null, thrown);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16: modifier for getFlyingSpeed.
     */
    private static StructureModifier toModifier15(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(16, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17: container for getFlyingSpeed.
     */
    private static PacketContainer getContainer16(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(17, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 18: write step of setCanFly, index 2.
     */
    private static StructureModifier writeField17(final StructureModifier p0, final int p1, final Object p2) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(18, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 19: modifier for setCanFly.
     */
    private static StructureModifier toModifier18(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(19, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 20: container for setCanFly.
     */
    private static PacketContainer getContainer19(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(20, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeBoxBoolean() {
        // boolean to Boolean; shared by the four boolean setters' box slots (21, 38, 42 and 46).
        final Class<?>[] parameters = { Boolean.TYPE };
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Slot 21: boxes the setCanFly argument.
     */
    private static Boolean boxBoolean20(final boolean p0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(21, null, thrown);
            }
        }
        try {
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 22: the type used to build the new PacketContainer in the no-argument constructor.
     */
    private static PacketType createPacketType21() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgPacketType()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(22, null, thrown);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 23: the type passed to the superclass by the same constructor, resolved independently
     * of slot 22.
     */
    private static PacketType createPacketType22() {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgPacketType()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(23, null, thrown);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType typeDefaultsModifier() {
        // Modifier in, modifier out: the shape of the defaults step run on new packets.
        final Class<?>[] parameters = { StructureModifier.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Slot 24: applies the linked defaults to a freshly built container's modifier; only the
     * no-argument constructor calls it.
     */
    private static StructureModifier defaultsModifier23(final StructureModifier p0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeDefaultsModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(24, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 25: the modifier the defaults step runs on.
     */
    private static StructureModifier toModifier24(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(25, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 26: the container of the object still under construction. It runs after super(...)
     * returns, so the container is already set.
     */
    private static PacketContainer getContainer25(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(26, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 27: write step of setFlyingSpeed at index ints[0].
     */
    private static StructureModifier writeField26(final StructureModifier p0, final int p1, final Object p2) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(27, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 28: modifier for setFlyingSpeed.
     */
    private static StructureModifier toModifier27(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(28, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 29: container for setFlyingSpeed.
     */
    private static PacketContainer getContainer28(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(29, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 30: boxes the flying speed before slot 27 writes it.
     */
    private static Float boxFloat29(final float p0) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxFloat()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(30, null, thrown);
            }
        }
        try {
            return (Float)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 31: unbox step of isFlying.
     */
    private static boolean unboxBoolean30(final Boolean p0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(31, null, thrown);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 32: read step of isFlying, index 1.
     */
    private static Object readField31(final StructureModifier p0, final int p1) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(32, null, thrown);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 33: modifier for isFlying.
     */
    private static StructureModifier toModifier32(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(33, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 34: container for isFlying.
     */
    private static PacketContainer getContainer33(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(34, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 35: write step of setFlying, index 1.
     */
    private static StructureModifier writeField34(final StructureModifier p0, final int p1, final Object p2) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(35, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 36: modifier for setFlying.
     */
    private static StructureModifier toModifier35(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(36, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 37: container for setFlying.
     */
    private static PacketContainer getContainer36(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(37, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 38: boxes the setFlying argument.
     */
    private static Boolean boxBoolean37(final boolean p0) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(38, null, thrown);
            }
        }
        try {
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 39: write step of setInvulnurable at index ints[0].
     */
    private static StructureModifier writeField38(final StructureModifier p0, final int p1, final Object p2) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(39, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 40: modifier for setInvulnurable.
     */
    private static StructureModifier toModifier39(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(40, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 41: container for setInvulnurable.
     */
    private static PacketContainer getContainer40(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(41, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 42: boxes the setInvulnurable argument.
     */
    private static Boolean boxBoolean41(final boolean p0) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(42, null, thrown);
            }
        }
        try {
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 43: write step of setCanInstantlyBuild, index 3.
     */
    private static StructureModifier writeField42(final StructureModifier p0, final int p1, final Object p2) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(43, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 44: modifier for setCanInstantlyBuild.
     */
    private static StructureModifier toModifier43(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(44, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 45: container for setCanInstantlyBuild.
     */
    private static PacketContainer getContainer44(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(45, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 46: boxes the setCanInstantlyBuild argument.
     */
    private static Boolean boxBoolean45(final boolean p0) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(46, null, thrown);
            }
        }
        try {
            return (Boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 47: unbox step of isInvulnurable.
     */
    private static boolean unboxBoolean46(final Boolean p0) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(47, null, thrown);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 48: read step of isInvulnurable at index ints[0].
     */
    private static Object readField47(final StructureModifier p0, final int p1) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(48, null, thrown);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 49: modifier for isInvulnurable.
     */
    private static StructureModifier toModifier48(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(49, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 50: container for isInvulnurable.
     */
    private static PacketContainer getContainer49(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(50, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 51: the expected type given to the superclass when an existing container is wrapped.
     */
    private static PacketType createPacketType50() {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgPacketType()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(51, null, thrown);
            }
        }
        try {
            return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 52: unbox step of canFly.
     */
    private static boolean unboxBoolean51(final Boolean p0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxBoolean()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(52, null, thrown);
            }
        }
        try {
            return (boolean)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 53: read step of canFly, index 2.
     */
    private static Object readField52(final StructureModifier p0, final int p1) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(53, null, thrown);
            }
        }
        try {
            return ((CallSite)linked.get()).getTarget().invokeExact(p0, p1);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 54: modifier for canFly.
     */
    private static StructureModifier toModifier53(final PacketContainer p0) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeToModifier()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(54, null, thrown);
            }
        }
        try {
            return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 55, the last of the 56 cells: container for canFly, the first step of that getter.
     */
    private static PacketContainer getContainer54(final WrapperPlayClientAbilities p0) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetContainer()), null);
            } catch (final LinkageError thrown) {
                linked = Linkage.keep(55, null, thrown);
            }
        }
        try {
            return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(p0);
        } catch (final Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
}
