/*
 * Wraps a ProtocolLib packet container and reads or writes one integer field in it, reaching
 * nearly every library member through method handles that are resolved at runtime rather than
 * called directly. The static block fills the integer, string and descriptor tables, then resolves
 * TYPE through that same mechanism, so the tables must be ready before any linked helper runs.
 * Each private static helper owns one slot in Linkage.cells. On first use it links a call site
 * through bootstrap and Linkage.site, caches either the site or the LinkageError, and then invokes
 * the cached target. The public accessors chain several helpers: fetch the container, obtain a
 * modifier, then read or write field index intConstants[0].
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

public class WrapperPlayClientKeepAlive extends AbstractPacket {
    /**
     * Assigned last in the static block by lookupPacketType, which needs all three tables to be
     * filled first.
     */
    public static final PacketType TYPE;

    /**
     * Each entry is split by bootstrap into an owner class name, a member name, a kind marker
     * whose length selects the lookup, and either a method descriptor or an index into
     * classConstants.
     */
    private static String[] linkageDescriptors;
    private static int[] intConstants;
    /**
     * Field types used by the getter and setter lookups in bootstrap, indexed by the fourth part
     * of a descriptor.
     */
    private static Class[] classConstants;
    private static String[] stringConstants;

    static {
        // Order matters: every table index comes from intConstants, and initLinkageDescriptors
        // copies entries out of stringConstants, so each step depends on the one before it.
        initIntConstants();
        initStringConstants();
        initLinkageDescriptors();

        TYPE = lookupPacketType();
    }

    /**
     * Hashes the key, keeps intConstants[8] bytes of the digest as a DES key, initialises the
     * cipher with mode intConstants[3], then Base64-decodes the input and decrypts it to UTF-8
     * text.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest, or pads it with zero bytes if the digest is
            // shorter than the requested length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(keyBytes, intConstants[8]), "DES");

            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[3], keySpec);

            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The failure is only printed; the caller receives null and stores it in
            // stringConstants.
            e.printStackTrace();
        }

        return null;
    }

    public void setKeepAliveId(int value) {
        // Evaluated inside out: the wrapper yields its container, the container yields a modifier,
        // and the boxed value is written at index intConstants[0]; the modifier returned by
        // writeField is discarded.
        writeField(getModifier(getPacketHandle(this)), intConstants[0], boxInt(value));
    }

    /**
     * Follows the same steps as decryptDes, except that the whole digest becomes the key and the
     * key and cipher algorithm names come from the literals passed here.
     */
    private static String decryptDesDefault(String encoded, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");

            Cipher des = Cipher.getInstance("");
            des.init(intConstants[3], keySpec);

            return new String(des.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Produces the twelve small integers that serve as array sizes, indices, split positions and
     * the cipher mode throughout the class, so it must run before any other initializer.
     */
    private static void initIntConstants() {
        intConstants = new int[12];
        intConstants[0] = (0xb7 ^ 0x88) & ~(0xb6 ^ 0x89);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x87 ^ 0x83;
        intConstants[5] = 0xbc ^ 0xa5 ^ (0x8d ^ 0x91);
        intConstants[6] = 26 + 120 - 96 + 95 ^ 101 + 123 - 84 + 15;
        intConstants[7] = 105 + 89 - 92 + 47 ^ 34 + 50 - 29 + 92;
        intConstants[8] = 68 + 105 - 90 + 84 ^ 72 + 154 - 216 + 165;
        intConstants[9] = 0x28 ^ 0x21;
        intConstants[10] = 38 + 112 - 96 + 91 ^ 137 + 80 - 95 + 28;
        intConstants[11] = 0x5c ^ 0x57;
    }

    // Resolves a call site from the descriptor table entry whose index is given as the site name.
    @SuppressWarnings("unused")
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The separator is itself a table entry, so stringConstants must already be filled
            // when any call site is linked.
            String[] split = linkageDescriptors[Integer.parseInt(s)].split(stringConstants[intConstants[0]]);

            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;

            // The length of the third part picks the member kind. Lengths up to intConstants[3]
            // mean a method: exactly intConstants[3] selects a virtual method and anything shorter
            // a static one. Longer lengths mean a field, and intConstants[2], [4] and [5] choose a
            // getter, a static getter or a setter, with any other length falling through to a
            // static setter.
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // Resolving with this class's loader lets descriptors that name library types such
                // as PacketContainer resolve to the same classes this class sees.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], WrapperPlayClientKeepAlive.class.getClassLoader());

                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, the fourth part is a decimal index into classConstants that gives
                // the field's type.
                Class typeLookup = classConstants[Integer.parseInt(split[intConstants[3]])];

                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }

            // A ConstantCallSite fixes the target permanently, so a site is resolved only once per
            // cell.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // A failure returns null instead of a site. Linkage.site then throws
            // ClassCastException, which it wraps in BootstrapMethodError, and the calling helper
            // caches that error.
            ex.printStackTrace();
        }

        return null;
    }

    private static String decodeXor(String encoded, String key) {
        // The input is Base64 text. It is decoded to UTF-8 before the XOR, so the XOR acts on
        // characters rather than on raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];

        for (char c : encoded.toCharArray()) {
            // The key index rises by one for each character and wraps modulo the key length, so a
            // three-character key is reused every third character.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex += " ".length();
        }

        return String.valueOf(sb);
    }

    public WrapperPlayClientKeepAlive(PacketContainer packet) {
        // The packet type for the wrapped container is itself obtained through a linked call site
        // (cell 6).
        super(packet, getPacketType());
    }

    private static void initStringConstants() {
        // Each entry comes from one of three decoders. Any decoder that fails leaves null in its
        // slot, and that null surfaces only when the matching descriptor is linked.
        stringConstants = new String[intConstants[11]];
        stringConstants[intConstants[0]] = decodeXor("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[3]] = decodeXor("", "");
        stringConstants[intConstants[2]] = decryptDesDefault("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decodeXor("", "");
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[10]] = decryptDesDefault("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decryptDesDefault("", "");
    }

    private static void initLinkageDescriptors() {
        // Slots are filled out of order from stringConstants, and bootstrap reaches them by
        // parsing the call-site name as an index into this array.
        linkageDescriptors = new String[intConstants[6]];
        linkageDescriptors[intConstants[7]] = stringConstants[intConstants[1]];
        linkageDescriptors[intConstants[0]] = stringConstants[intConstants[3]];
        linkageDescriptors[intConstants[1]] = stringConstants[intConstants[2]];
        linkageDescriptors[intConstants[4]] = stringConstants[intConstants[4]];
        linkageDescriptors[intConstants[8]] = stringConstants[intConstants[5]];
        linkageDescriptors[intConstants[9]] = stringConstants[intConstants[7]];
        linkageDescriptors[intConstants[2]] = stringConstants[intConstants[10]];
        linkageDescriptors[intConstants[3]] = stringConstants[intConstants[8]];
        linkageDescriptors[intConstants[5]] = stringConstants[intConstants[9]];
        linkageDescriptors[intConstants[10]] = stringConstants[intConstants[6]];
        // Only two entries exist, so a field descriptor's type index must be 0 or 1.
        classConstants = new Class[intConstants[3]];
        classConstants[intConstants[1]] = PacketContainer.class;
        classConstants[intConstants[0]] = PacketType.class;
    }

    public WrapperPlayClientKeepAlive() {
        // The container type and the type passed to the superclass come from separate linked sites
        // (cells 7 and 8). After super() returns, the wrapper's own container is fetched and its
        // modifier is passed to modifyDefaults.
        super(new PacketContainer(getNewPacketType()), getDefaultPacketType());
        modifyDefaults(getPacketModifier(getPacketHandle2(this)));
    }

    public int getKeepAliveId() {
        // The raw field value is cast to Integer before unboxing, so a value of any other type
        // fails with ClassCastException.
        return unboxInt((Integer) readField(getIntegerModifier(getPacketFromSelf(this)), intConstants[0]));
    }

    /**
     * Linking pattern used by every helper: read the cell, and on a miss link a site whose target
     * must match the given signature, caching either the site or the LinkageError. Linkage.get
     * then rethrows a cached error or returns the site for invokeExact.
     */
    private static PacketType lookupPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // When threads race, keep installs only the first result, and every caller then
                // uses whatever the cell holds.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to this class's static bootstrap method, which every site helper
     * needs. A failure here is cached, so every later link attempt fails with the same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientKeepAlive.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException reflectiveError) {
                // A reflective exception is converted into a LinkageError so that it can be cached
                // and rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveError));
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's parameter list, which findStatic requires in order to locate it.
     */
    private static MethodType bootstrapSignature() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shared by cells 0, 6, 7 and 8, each of which links its own site even though the shapes are
     * identical.
     */
    private static MethodType packetTypeSignature() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2. The three arguments pass unchanged to a target whose type was checked against
     * writeSignature when the site was linked.
     */
    private static StructureModifier writeField(StructureModifier p0, int p1, Object p2) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType writeSignature() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = StructureModifier.class;
        parameters[1] = int.class;
        parameters[2] = Object.class;
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 3; shares containerToModifierSignature with cells 10 and 14.
     */
    private static StructureModifier getModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType containerToModifierSignature() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = PacketContainer.class;
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 4; shares wrapperToContainerSignature with cells 11 and 15.
     */
    private static PacketContainer getPacketHandle(WrapperPlayClientKeepAlive p0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType wrapperToContainerSignature() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = WrapperPlayClientKeepAlive.class;
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static Integer boxInt(int p0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intToIntegerSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            // invokeExact needs the static call type (int)Integer to equal the target type
            // exactly, and Linkage.site has already checked that.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType intToIntegerSignature() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = int.class;
        return MethodType.methodType(Integer.class, parameters);
    }

    private static PacketType getPacketType() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketType getNewPacketType() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketType getDefaultPacketType() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9. The returned modifier is ignored by the no-argument constructor.
     */
    private static StructureModifier modifyDefaults(StructureModifier p0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType modifierToModifierSignature() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = StructureModifier.class;
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier getPacketModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketContainer getPacketHandle2(WrapperPlayClientKeepAlive p0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int unboxInt(Integer p0) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerToIntSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            // The (int) cast fixes the call's return type, which invokeExact requires to match
            // integerToIntSignature.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType integerToIntSignature() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Integer.class;
        return MethodType.methodType(int.class, parameters);
    }

    private static Object readField(StructureModifier p0, int p1) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            // The (Object) cast fixes the symbolic return type that invokeExact checks, even
            // though it changes nothing at runtime.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType readSignature() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = StructureModifier.class;
        parameters[1] = int.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static StructureModifier getIntegerModifier(PacketContainer p0) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PacketContainer getPacketFromSelf(WrapperPlayClientKeepAlive p0) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites, one cell per site; a failed link is cached and rethrown on each use.
    private static final class Linkage {

        /**
         * Sixteen slots, one for each helper index 0 through 15. Two helpers sharing an index
         * would also share a site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        final Object value;
        /**
         * Only one of value or error is meant to be set; get checks error first.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell, so a site linked twice concurrently
            // is dropped, and the first stored result wins for all callers.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * The arguments are the lookup, the site name and the expected MethodType, in that order,
         * which is why arguments[2] is compared with the target's type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result is passed through an identity handle for the class in
         * arguments[2], which checks or converts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass, defaulting to
         * IncompatibleClassChangeError. For example, a NoSuchMethodException with no cause becomes
         * a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException reflectionFailure) {
            if (reflectionFailure.getCause() instanceof LinkageError)
                return (LinkageError) reflectionFailure.getCause();
            LinkageError failure = new IncompatibleClassChangeError(reflectionFailure.getMessage());
            if (reflectionFailure instanceof IllegalAccessException)
                failure = new IllegalAccessError(reflectionFailure.getMessage());
            if (reflectionFailure instanceof NoSuchMethodException)
                failure = new NoSuchMethodError(reflectionFailure.getMessage());
            if (reflectionFailure instanceof NoSuchFieldException)
                failure = new NoSuchFieldError(reflectionFailure.getMessage());
            failure.initCause(reflectionFailure.getCause() == null ? reflectionFailure : reflectionFailure.getCause());
            return failure;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // T is erased at runtime, so the throwable is rethrown as it is without being
            // declared. The RuntimeException return type lets callers write throw pass(t), which
            // tells the compiler that the path ends there.
            throw (T) throwable;
        }
    }
}
