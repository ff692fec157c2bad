/*
 * Wraps a packet container for the kick-disconnect packet and exposes its chat-component reason
 * through getReason and setReason. Every call into the packet library goes through a private
 * static helper that, on first use, links a call site through the bootstrap method lIIlIIIIl and
 * caches it in one slot of Linkage.cells. The bootstrap resolves its target from a table of member
 * entries built in the static initializer from decoded strings. The static initializer must fill
 * intValues, then encodedStrings, then memberNames and classRefs before any call site is linked,
 * because each later step reads the arrays filled before it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class WrapperPlayServerKickDisconnect extends AbstractPacket {

    /**
     * Resolved once through call-site slot 0 as the last step of class initialization, so it is
     * only set after every lookup table is ready.
     */
    public static final PacketType TYPE;

    /**
     * Field types that field-kind member entries name by a numeric index, read by the bootstrap
     * when it builds getter or setter handles.
     */
    private static Class[] classRefs;
    /**
     * Member entries the bootstrap picks by parsing its name argument as an index; each entry is
     * split into owner, member name, kind marker and descriptor or class index.
     */
    private static String[] memberNames;
    /**
     * Decoded strings; the entry at intValues[0] serves as the separator for splitting member
     * entries, and the others are copied into memberNames.
     */
    private static String[] encodedStrings;
    /**
     * Small integers used as array indices, lengths and cipher modes throughout the class, so it
     * has to be filled before anything else runs.
     */
    private static int[] intValues;

    static {
        // Order matters: decoding and member-table setup both index intValues, memberNames copies
        // from encodedStrings, and linking reads memberNames and classRefs.
        initIntValues();
        initEncodedStrings();
        initMemberNames();
        TYPE = linkPacketType();
    }

    /**
     * Decrypts a string using DES.
     * @param encrypted The encrypted string
     * @param key The key to use
     * @return The decrypted string
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            // The key text is hashed first so that a key of any length yields a fixed-size byte
            // array.
            byte[] keyBytes = java.security.MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf drops trailing digest bytes when the requested length is shorter and
            // pads with zero bytes when it is longer.
            keyBytes = Arrays.copyOf(keyBytes, intValues[6]);

            javax.crypto.spec.SecretKeySpec secretKeySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "DES");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES");
            // The mode comes from intValues, so it must already be filled when this runs.
            cipher.init(intValues[3], secretKeySpec);

            byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));

            byte[] bytes = cipher.doFinal(encryptedBytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure is only printed; the caller receives null and stores it in its
            // encodedStrings slot, and the problem surfaces later when that entry is used.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptDes except that the digest is used at its full length and the key spec
     * and cipher take the algorithm names passed here.
     */
    private static String decryptDesRaw(String encrypted, String key) {
        try {
            byte[] keyBytes = java.security.MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            javax.crypto.spec.SecretKeySpec secretKeySpec = new javax.crypto.spec.SecretKeySpec(keyBytes, "");
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("");
            cipher.init(intValues[3], secretKeySpec);

            byte[] encryptedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));

            byte[] bytes = cipher.doFinal(encryptedBytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts a string using XOR.
     * @param encrypted The encrypted string
     * @param key The key to use
     * @return The decrypted string
     */
    private static String decryptXor(String encrypted, String key) {
        // The input is Base64 text; it is turned back into a UTF-8 string before the XOR, so the
        // key is applied to characters, not raw bytes.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyArray = key.toCharArray();
        // The loop bounds are read once; the key repeats cyclically, so with a three-character key
        // the character at index 4 is XORed with key character 1.
        for (int i = intValues[0], keyLength = keyArray.length, encryptedlength = encrypted.length(); i < encryptedlength; i++) {
            char c = encrypted.toCharArray()[i];
            result.append((char) (c ^ keyArray[i % keyLength]));
        }
        return String.valueOf(result);
    }

    /**
     * Builds a fresh packet: the container is created with the type from slot 3, the wrapper is
     * registered with the type from slot 4, and then the linked call in slot 5 runs on the
     * modifier from slot 6 and the handle from slot 7.
     */
    public WrapperPlayServerKickDisconnect() {
        super(new PacketContainer(packetType2()), packetType3());
        // This runs after super has returned, so the wrapper already holds its container when
        // handleOf reads it back.
        initDefaults(modifierOf(handleOf(this)));
    }

    /**
     * Wraps an existing container, giving the superclass the type resolved through slot 2; no
     * defaults are applied to the packet.
     */
    public WrapperPlayServerKickDisconnect(final PacketContainer packet) {
        super(packet, packetType1());
    }

    /**
     * Bootstrap for the linked call sites. The member entry is split into owner class,
     * member name, a kind marker whose length selects the handle type, and either a
     * method descriptor or an index into the class references.
     */
    private static CallSite lIIlIIIIl(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        // Any failure here returns null instead of throwing; Linkage.site then rejects the null
        // with a ClassCastException and wraps it in a BootstrapMethodError.
        try {
            String[] parts = memberNames[Integer.parseInt(index)].split(encodedStrings[intValues[0]]);
            Class<?> owner = Class.forName(parts[intValues[0]]);
            String name = parts[intValues[1]];
            MethodHandle handle = null;
            // Only the length of the kind marker matters, never its characters.
            int kind = parts[intValues[2]].length();
            // Markers no longer than intValues[3] denote methods whose fourth part is a descriptor
            // string; longer markers denote fields whose fourth part is a classRefs index.
            if (kind <= intValues[3]) {
                // The descriptor is resolved against this class's loader, so every type it names
                // must be visible to that loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intValues[3]],
                        WrapperPlayServerKickDisconnect.class.getClassLoader());
                // A marker of exactly intValues[3] gives a virtual method, whose handle takes the
                // receiver as an extra first argument; a shorter one gives a static method.
                if (kind == intValues[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                Class fieldType = classRefs[Integer.parseInt(parts[intValues[3]])];
                // The four field cases are told apart by marker length; any length not matched by
                // the first three falls through to a static setter.
                if (kind == intValues[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intValues[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intValues[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good, which fits the permanent caching in
            // Linkage.cells.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Retrieve Kick disconnect reason.
     * <p>
     * Notes: the reason for the client being disconnected
     *
     * @return The current Reason
     */
    public WrappedChatComponent getReason() {
        // Three linked calls in turn: slot 10 takes the container from the wrapper, slot 9 turns
        // it into a modifier, and slot 8 reads entry intValues[0]; the cast throws
        // ClassCastException if that entry holds some other type.
        return (WrappedChatComponent) readValue(readModifier(readHandle(this)), intValues[0]);
    }

    /**
     * Set Kick disconnect reason.
     *
     * @param value - new value.
     */
    public void setReason(final WrappedChatComponent value) {
        // Mirrors getReason through slots 13, 12 and 11; the modifier returned by writeValue is
        // discarded.
        writeValue(writeModifier(writeHandle(this)), intValues[0], value);
    }

    /**
     * Every value is a constant expression, so the table has the same contents on each run.
     */
    private static void initIntValues() {
        intValues = new int[10];
        intValues[0] = ((0xd9 ^ 0xac ^ (0x39 ^ 0xd)) & (0x3c ^ 0x45 ^ (0x40 ^ 0x78) ^ -" ".length()));
        intValues[1] = " ".length();
        intValues[2] = "   ".length();
        intValues[3] = "  ".length();
        intValues[4] = ("  ".length() ^ (0x57 ^ 0x51));
        intValues[5] = (99 + 62 - 160 + 129 ^ 126 + 74 - 87 + 22);
        intValues[6] = (0x6a ^ 0x62);
        intValues[7] = (0x6e ^ 0x69);
        intValues[8] = (0x6f ^ 0x69);
        intValues[9] = (0xd3 ^ 0x8c ^ (0x79 ^ 0x2f));
    }

    /**
     * Entries are copied from encodedStrings into permuted positions, so the index a call site
     * parses from memberNames does not match the encodedStrings index.
     */
    private static void initMemberNames() {
        memberNames = new String[intValues[6]];
        memberNames[intValues[3]] = encodedStrings[intValues[1]];
        memberNames[intValues[7]] = encodedStrings[intValues[3]];
        memberNames[intValues[8]] = encodedStrings[intValues[2]];
        memberNames[intValues[4]] = encodedStrings[intValues[4]];
        memberNames[intValues[2]] = encodedStrings[intValues[5]];
        memberNames[intValues[0]] = encodedStrings[intValues[8]];
        memberNames[intValues[5]] = encodedStrings[intValues[7]];
        memberNames[intValues[1]] = encodedStrings[intValues[6]];
        // These two classes are what field-kind entries can refer to by index.
        classRefs = new Class[intValues[3]];
        classRefs[intValues[1]] = PacketContainer.class;
        classRefs[intValues[0]] = PacketType.class;
    }

    /**
     * Each slot is filled by one of the three decoders; a decoder that fails leaves null in its
     * slot.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[intValues[9]];
        encodedStrings[intValues[0]] = decryptDesRaw("", "");
        encodedStrings[intValues[1]] = decryptXor("", "");
        encodedStrings[intValues[3]] = decryptXor("", "");
        encodedStrings[intValues[2]] = decryptDesRaw("", "");
        encodedStrings[intValues[4]] = decryptXor("", "");
        encodedStrings[intValues[5]] = decryptDesRaw("", "");
        encodedStrings[intValues[8]] = decryptDes("", "");
        encodedStrings[intValues[7]] = decryptDesRaw("", "");
        encodedStrings[intValues[6]] = decryptDesRaw("", "");
    }

    /**
     * Same pattern as every linked helper below: read the cached slot, link and cache on first
     * use, then invoke the target with exactly the expected signature.
     */
    private static PacketType linkPacketType() {
        Linkage linked = Linkage.cells.get(0);
        // A LinkageError while linking is cached too, so every later call rethrows the same error
        // instead of trying to link again.
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(0, null, err);
        }

        try {
            // invokeExact needs the call's static types to match the target type exactly; the
            // PacketType cast sets the return type, and Linkage.site has already checked the
            // target against noArgPacketType.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable err) {
            // pass rethrows the Throwable unchanged, including checked exceptions, without
            // wrapping it.
            throw Linkage.pass(err);
        }
    }

    /**
     * Caches the handle to lIIlIIIIl in slot 1, so every call site that links reuses one lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerKickDisconnect.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException roe) {
            // Reflective failures are turned into the matching LinkageError so they can be cached
            // and rethrown like other linkage errors.
            linked = Linkage.keep(1, null, Linkage.failure(roe));
        } catch (LinkageError err) {
            linked = Linkage.keep(1, null, err);
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature: lookup, name and the expected method type, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType noArgPacketType() {
        return MethodType.methodType(PacketType.class, new Class<?>[]{});
    }

    /**
     * Type passed to the superclass by the constructor that wraps an existing container; linked in
     * slot 2.
     */
    private static PacketType packetType1() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(2, null, err);
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Type used to create the new container in the no-argument constructor; linked in slot 3.
     */
    private static PacketType packetType2() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(3, null, err);
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Type passed to the superclass by the no-argument constructor; linked in slot 4.
     */
    private static PacketType packetType3() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgPacketType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(4, null, err);
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Linked in slot 5 with a modifier-to-modifier type; the constructor ignores the returned
     * modifier.
     */
    private static StructureModifier initDefaults(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureToStructureType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(5, null, err);
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType structureToStructureType() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class});
    }

    /**
     * Linked in slot 6 and used only by the no-argument constructor.
     */
    private static StructureModifier modifierOf(PacketContainer container) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(6, null, err);
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType containerToStructureType() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{PacketContainer.class});
    }

    /**
     * Linked in slot 7; the wrapper argument type must stay exactly this class for invokeExact to
     * match.
     */
    private static PacketContainer handleOf(WrapperPlayServerKickDisconnect wrapped) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(7, null, err);
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapped);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType wrapperToContainerType() {
        return MethodType.methodType(PacketContainer.class, new Class<?>[]{WrapperPlayServerKickDisconnect.class});
    }

    /**
     * Slot 8; the index stays a primitive int, because boxing it would break the exact type match.
     */
    private static Object readValue(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureIntToObjectType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(8, null, err);
        }

        try {
            // The cast to Object looks redundant but sets the call's return type, which
            // invokeExact checks.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType structureIntToObjectType() {
        return MethodType.methodType(Object.class, new Class<?>[]{StructureModifier.class, int.class});
    }

    /**
     * Slot 9, with the same container-to-modifier type as slots 6 and 12 but linked separately, so
     * each slot may resolve to a different member.
     */
    private static StructureModifier readModifier(PacketContainer packetContainer) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(9, null, err);
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 10; read-side twin of writeHandle, linked on its own.
     */
    private static PacketContainer readHandle(WrapperPlayServerKickDisconnect wrapped) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(10, null, err);
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapped);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 11; the value is passed as Object so the call matches the linked type whatever the
     * caller's static type.
     */
    private static StructureModifier writeValue(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", structureIntObjectToStructureType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(11, null, err);
        }

        try {
            // All three arguments keep their declared types here, matching
            // structureIntObjectToStructureType exactly.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    private static MethodType structureIntObjectToStructureType() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class, int.class, Object.class});
    }

    /**
     * Slot 12; write-side counterpart of readModifier.
     */
    private static StructureModifier writeModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToStructureType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(12, null, err);
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * Slot 13, the last of the fourteen slots in Linkage.cells.
     */
    private static PacketContainer writeHandle(WrapperPlayServerKickDisconnect wrapped) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerType()), null);
        } catch (LinkageError err) {
            linked = Linkage.keep(13, null, err);
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapped);
        } catch (Throwable err) {
            throw Linkage.pass(err);
        }
    }

    /**
     * A write-once cell holding either a linked value or the error that stopped linking, shared by
     * all helpers through the static cells array.
     */
    private static final class Linkage {
        /**
         * One slot per linked helper, numbered 0 to 13; adding a helper means enlarging this array
         * and giving it an unused index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a slot; if two threads link slot 5 at
         * once, both get back whichever Linkage was stored first, never their own losing copy.
         */
        static Linkage keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        /**
         * A cached failure is thrown again on every access, so a slot that failed once stays
         * failed for the life of the class.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, then requires that it returned a
         * CallSite whose target type equals the requested type in args[2], so the later
         * invokeExact cannot meet a mismatched signature.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object o = bsm.invokeWithArguments(args);
                if (!(o instanceof CallSite)) throw new ClassCastException();
                if (!(((CallSite) o).getTarget().type().equals(args[2]))) throw new WrongMethodTypeException();
                return o;
            } catch (Error err) {
                throw err;
            } catch (Throwable err) {
                throw new BootstrapMethodError(err);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
         * result through an identity handle for the class in args[2], which casts the result to
         * that class.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable err) {
                throw new BootstrapMethodError(err);
            }
        }

        /**
         * Keeps an existing LinkageError cause as it is; otherwise picks the error matching the
         * exception kind and falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if ((roe.getCause() instanceof LinkageError)) return ((LinkageError) roe.getCause());
            LinkageError err = (new IncompatibleClassChangeError(roe.getMessage()));
            if ((roe instanceof IllegalAccessException)) err = new IllegalAccessError(roe.getMessage());
            if ((roe instanceof NoSuchMethodException)) err = new NoSuchMethodError(roe.getMessage());
            if ((roe instanceof java.lang.NoSuchFieldException))
                err = new java.lang.NoSuchFieldError(roe.getMessage());
            // The original cause, or the exception itself when it has none, stays attached for
            // diagnosis.
            err.initCause(roe.getCause() == null ? roe : roe.getCause());
            return err;
        }

        /**
         * Because of erasure the cast to T is unchecked, so any Throwable, checked or not, is
         * rethrown as it is; the method never returns, and its RuntimeException return type only
         * lets callers write throw pass(err).
         */
        static <T extends Throwable> RuntimeException pass(Throwable err) throws T {
            throw (T) err;
        }
    }
}
