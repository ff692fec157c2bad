/*
 * Wraps a ProtocolLib PacketContainer and exposes its first structure field as a String message
 * through getMessage and setMessage. Every call into ProtocolLib goes through a helper that asks
 * the bootstrap method to resolve a member from a table of encoded descriptions, caches the
 * resulting ConstantCallSite in CallSiteLinkage, and then invokes it with invokeExact. The static
 * initializer has to run in a fixed order: the integer table, then the decrypted strings indexed
 * by it, then the link specs copied from those strings, and only then TYPE, whose lookup already
 * needs all three. A failed link is stored in its cell and rethrown on every later call.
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

public class WrapperPlayClientChat extends AbstractPacket {
    /**
     * Small integer table that every other array here is indexed through. Its values are 0 to 9
     * but in shuffled slots, so constants[2] is 3 and constants[3] is 2; read each use through
     * that mapping.
     */
    private static int[] constants;
    /**
     * Nine decrypted texts. Slot 0 is the separator that bootstrap splits specs on, and slots 1 to
     * 8 are copied into linkSpecs.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter sites, chosen by the numeric fourth part of a spec; only
     * slots 0 and 1 exist.
     */
    private static Class[] linkClasses;
    /**
     * One encoded member description per call-site index, which bootstrap picks by the index it is
     * given.
     */
    private static String[] linkSpecs;

    static {
        // The order is required: initStrings indexes by constants, initLinks copies from strings,
        // and linking TYPE reads linkSpecs and linkClasses.
        WrapperPlayClientChat.initConstants();
        WrapperPlayClientChat.initStrings();
        WrapperPlayClientChat.initLinks();
        TYPE = WrapperPlayClientChat.createTypeConstant();
    }

    // Maps call site indices to their encoded member descriptions
    private static void initLinks() {
        // The size is constants[6], which is 8. The eight assignments hit indices 0, 3, 4, 2, 7,
        // 5, 6 and 1, so each slot is filled exactly once.
        WrapperPlayClientChat.linkSpecs = new String[constants[6]];
        WrapperPlayClientChat.linkSpecs[constants[0]] = strings[constants[1]];
        WrapperPlayClientChat.linkSpecs[constants[2]] = strings[constants[3]];
        WrapperPlayClientChat.linkSpecs[constants[4]] = strings[constants[2]];
        WrapperPlayClientChat.linkSpecs[constants[3]] = strings[constants[4]];
        WrapperPlayClientChat.linkSpecs[constants[7]] = strings[constants[5]];
        WrapperPlayClientChat.linkSpecs[constants[5]] = strings[constants[8]];
        WrapperPlayClientChat.linkSpecs[constants[8]] = strings[constants[7]];
        WrapperPlayClientChat.linkSpecs[constants[1]] = strings[constants[6]];
        // The size is constants[3], which is 2, so only PacketType at 0 and PacketContainer at 1
        // can be named as field types.
        WrapperPlayClientChat.linkClasses = new Class[constants[3]];
        WrapperPlayClientChat.linkClasses[constants[0]] = PacketType.class;
        WrapperPlayClientChat.linkClasses[constants[1]] = PacketContainer.class;
    }

    // Base64-decodes the input and XORs it with the repeated key
    private static String decodeXor(String encoded, String key) {
        // Base64 is decoded and the bytes are read back as UTF-8 text first, so the XOR below
        // works on chars rather than on raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char current = chars[index];
            // The key repeats: with a 3-char key, char 4 of the input is XORed with key char 1,
            // because 4 % 3 is 1.
            result.append(((char) (current ^ keyChars[keyIndex % keyChars.length])));
            ++keyIndex;
            ++index;
        }

        return String.valueOf(result);
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // The key text is hashed, so a passphrase of any length yields a key of the digest's
            // fixed size.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(
                    key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, which the Cipher API defines as DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Assigned once in the static initializer from call site cell 0.
     */
    public static final PacketType TYPE;

    public WrapperPlayClientChat() {
        // The new container's type comes from cell 2 and the type passed to super comes from cell
        // 3; each is linked separately.
        super(new PacketContainer(WrapperPlayClientChat.createContainerType()), WrapperPlayClientChat.getBaseType());
        // The calls chain through cell 6 (handle of this wrapper), cell 5 (its modifier) and cell
        // 4. The final result is discarded, so only that last call's effect on the packet matters.
        this.applyModifier(this.getModifier(this.getHandle(this)));
    }

    // Resolves a call site from its encoded description: owner, member name, kind and descriptor
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteIndex, MethodType type)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as a decimal index into linkSpecs; a non-number throws
            // NumberFormatException, which the catch below absorbs. String.split treats strings[0]
            // as a regular expression. parts[0] must be a binary class name that Class.forName can
            // load.
            String[] parts = WrapperPlayClientChat.linkSpecs[Integer.parseInt(siteIndex)].split(strings[constants[0]]);
            Class owner = Class.forName(parts[constants[0]]);
            String memberName = parts[constants[1]];
            MethodHandle handle = null;
            // The member kind is the length of the third part, not its content. Lengths 0 to 2
            // mean a method, and longer lengths mean a field.
            int kind = parts[constants[2]].length();
            if (kind <= constants[3]) {
                // parts[3] is read as a JVM method descriptor and resolved with this class's
                // loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]],
                        WrapperPlayClientChat.class.getClassLoader());
                // A length of exactly 2 selects findVirtual; a length of 0 or 1 selects
                // findStatic.
                if (kind == constants[3]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }

            } else {
                // For fields, parts[3] is instead a decimal index into linkClasses and must be 0
                // or 1.
                Class fieldType = WrapperPlayClientChat.linkClasses[Integer.parseInt(parts[constants[3]])];
                // A length of 3 means an instance getter, 4 a static getter, 5 an instance setter,
                // and anything longer a static setter.
                if (kind == constants[2]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }

            // ConstantCallSite fixes the target for good. On any exception the site prints it and
            // returns null, which linkSite then rejects.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void setMessage(String value) {
        // Cell 9 gives the container, cell 8 its modifier, and cell 7 writes value at index
        // constants[0], which is 0. The modifier that comes back is ignored.
        WrapperPlayClientChat.writeField(
                WrapperPlayClientChat.getWriteModifier(WrapperPlayClientChat.getWriteHandle(this)),
                constants[0], value);
    }

    public WrapperPlayClientChat(PacketContainer packet) {
        // Wraps an existing container instead of creating one; the type handed to super comes from
        // cell 10.
        super(packet, WrapperPlayClientChat.getWrapperType());
    }

    public String getMessage() {
        // Cells 13, 12 and 11 mirror the setter chain for reading index 0. The cast throws
        // ClassCastException if that field holds something other than a String.
        return (String) WrapperPlayClientChat
                .readField(WrapperPlayClientChat.getReadModifier(WrapperPlayClientChat.getReadHandle(this)),
                        constants[0]);
    }

    private static void initStrings() {
        // Nine slots filled in mapped order 0 to 8, each exactly once. Slots 0, 4, 6 and 7 use
        // decryptDes, slot 8 uses decodeXor, and the rest use decryptCipher.
        WrapperPlayClientChat.strings = new String[constants[9]];
        WrapperPlayClientChat.strings[constants[0]] = decryptDes("", "");
        WrapperPlayClientChat.strings[constants[1]] = decryptCipher("", "");
        WrapperPlayClientChat.strings[constants[3]] = decryptCipher("", "");
        WrapperPlayClientChat.strings[constants[2]] = decryptCipher("", "");
        WrapperPlayClientChat.strings[constants[4]] = decryptDes("", "");
        WrapperPlayClientChat.strings[constants[5]] = decryptCipher("", "");
        WrapperPlayClientChat.strings[constants[8]] = decryptDes("", "");
        WrapperPlayClientChat.strings[constants[7]] = decryptDes("", "");
        WrapperPlayClientChat.strings[constants[6]] = decodeXor("", "");
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest to constants[6], which is 8 bytes, the key length DES
            // takes.
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            constants[6]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2, as in decryptCipher, is DECRYPT_MODE.
            cipher.init(constants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Worked values: [0] is 0x33 & ~0x33, which is 0; [4] is 0x32 ^ 0x36, which is 4; [5] is
        // 5; [6] is 8; [7] is 7; [8] is 6; and [9] is 9. The string lengths give [1] = 1, [2] = 3
        // and [3] = 2. This must run before anything else reads the table.
        WrapperPlayClientChat.constants = new int[10];
        WrapperPlayClientChat.constants[0] = (0x65 ^ 0x56) & ~(0x7E ^ 0x4D);
        WrapperPlayClientChat.constants[1] = " ".length();
        WrapperPlayClientChat.constants[2] = "   ".length();
        WrapperPlayClientChat.constants[3] = "  ".length();
        WrapperPlayClientChat.constants[4] = 0x23 ^ 0x11 ^ (0x3C ^ 0xA);
        WrapperPlayClientChat.constants[5] = 0xA4 ^ 0xA1;
        WrapperPlayClientChat.constants[6] = 0x12 ^ 0x1A;
        WrapperPlayClientChat.constants[7] = 4 ^ 3;
        WrapperPlayClientChat.constants[8] = 0x9F ^ 0x99;
        WrapperPlayClientChat.constants[9] = 0x3D ^ 0x34;
    }

    private static PacketType createTypeConstant() {
        // The cell is checked first so that, once linked, later calls skip the bootstrap entirely.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The arguments are a lookup, a name and a type, the same shape that bootstrapType
                // declares for the bootstrap method.
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()),
                        null);
            } catch (LinkageError error) {
                // Storing the error means later calls rethrow the same LinkageError instead of
                // linking again.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly ()PacketType, which linkSite
            // checked against the site's target.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, even a checked one.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap MethodHandle itself rather than a call site, and every other
        // helper shares it.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(WrapperPlayClientChat.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into the matching LinkageError so that they fit
                // the cell's error slot.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The parameters must match bootstrap's declared (Lookup, String, MethodType) list, or
        // findStatic fails.
        Class[] parameters = new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType packetTypeSignature() {
        // A site of this type takes no arguments and returns a PacketType; cells 0, 2, 3 and 10
        // use it.
        Class[] parameters = new Class[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    private static PacketType createContainerType() {
        // Cell 2 has the same signature as cell 0 but is linked and cached on its own.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static PacketType getBaseType() {
        // Cell 3 supplies the type passed to AbstractPacket in the no-argument constructor.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static StructureModifier applyModifier(StructureModifier modifier) {
        // Cell 4 takes a modifier and returns one; it is the last step of the constructor's chain.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierToModifierSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            // The target is invoked with exactly one StructureModifier argument, matching
            // modifierToModifierSignature.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType modifierToModifierSignature() {
        Class[] parameters = new Class[] {StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier getModifier(PacketContainer container) {
        // Cell 5 maps a container to a modifier; cells 8 and 12 use the same signature for the
        // write and read paths.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerToModifierSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType containerToModifierSignature() {
        // This signature is shared by cells 5, 8 and 12.
        Class[] parameters = new Class[] {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static PacketContainer getHandle(WrapperPlayClientChat wrapper) {
        // Cell 6 maps this wrapper to its container, for the constructor's chain.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                wrapperToContainerSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType wrapperToContainerSignature() {
        // This signature is shared by cells 6, 9 and 13.
        Class[] parameters = new Class[] {WrapperPlayClientChat.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        // Cell 7 performs the write for setMessage.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierWriteSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            // index is passed as a primitive int and value as Object so the exact call type
            // matches modifierWriteSignature.
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType modifierWriteSignature() {
        // Integer.TYPE is primitive int, so the linked handle must take an int rather than an
        // Integer.
        Class[] parameters = new Class[] {StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    private static StructureModifier getWriteModifier(PacketContainer container) {
        // Cell 8 gives the modifier that setMessage writes through.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerToModifierSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static PacketContainer getWriteHandle(WrapperPlayClientChat wrapper) {
        // Cell 9 gives the container for setMessage.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                wrapperToContainerSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static PacketType getWrapperType() {
        // Cell 10 gives the type for the wrapping constructor.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Object readField(StructureModifier modifier, int index) {
        // Cell 11 performs the read for getMessage.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                modifierReadSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            // The (Object) cast keeps the call's return type at Object, which invokeExact needs to
            // match modifierReadSignature.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType modifierReadSignature() {
        // The site takes a modifier and a primitive int index and returns Object.
        Class[] parameters = new Class[] {StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, parameters);
    }

    private static StructureModifier getReadModifier(PacketContainer container) {
        // Cell 12 gives the modifier that getMessage reads through.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                containerToModifierSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static PacketContainer getReadHandle(WrapperPlayClientChat wrapper) {
        // Cell 13 gives the container for getMessage.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                wrapperToContainerSignature()),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches each linked call site (or its linkage failure) once per index
    private static final class CallSiteLinkage {
        /**
         * The linked result: a CallSite, or, for cell 1, the bootstrap MethodHandle.
         */
        final Object value;
        /**
         * Non-null when linking failed, in which case value is null.
         */
        final LinkageError error;
        /**
         * Fourteen cells, indices 0 to 13, one for each helper above.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);

        CallSiteLinkage(Object value, LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only replaces null, so the first stored result wins. Reading the cell
            // back lets a thread that lost a race drop its own result and use the winner's.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A failure is permanent: every later get rethrows this same error.
                throw this.error;
            }

            return this.value;
        }

        // Runs the bootstrap and checks that the call site matches the requested type
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array across the bootstrap's three parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                // This also catches a null result from bootstrap. ClassCastException is not an
                // Error, so the catch below wraps it in BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType, so a site of any other type is refused
                // and wrapped the same way.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise
                // it fails before being invoked.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity of the class in arguments[2], called with invoke rather than
                // invokeExact, casts or converts the bootstrap's result to that class.
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is, without wrapping.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }

            // The checks below override this default in turn. An exception that matches none of
            // them stays an IncompatibleClassChangeError.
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

            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself. Errors built from a message have no cause yet, so initCause
            // succeeds.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // At call sites T is inferred as RuntimeException, so checked throwables escape with
            // no throws clause. The RuntimeException return type lets callers write throw
            // pass(...), so the compiler treats that branch as ending there.
            throw (T) thrown;
        }
    }
}
