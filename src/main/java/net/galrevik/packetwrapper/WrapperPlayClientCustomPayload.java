/*
 * Wraps a ProtocolLib PacketContainer for the client custom payload packet. It exposes a channel
 * string and a payload, either as a byte array or as a Netty ByteBuf. Each public accessor calls a
 * chain of private static helpers. On first use, each helper links a MethodHandle call site
 * through the bootstrap method, which reads the memberNames and classConstants tables. The helper
 * then caches the call site, or the linkage error, in its own slot of Linkage.cells and calls the
 * target with exact types. The static initializer builds intConstants, then stringConstants, then
 * the link tables, and only then resolves TYPE, so that order must not change.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;

import io.netty.buffer.ByteBuf;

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
 * The class declares no instance fields; all per-packet state lives in the PacketContainer handed
 * to AbstractPacket.
 */
public class WrapperPlayClientCustomPayload extends AbstractPacket {

    /**
     * Assigned once by createType at the end of the static initializer, after the link tables
     * exist; any failure there aborts class initialization.
     */
    public static final PacketType TYPE;

    /**
     * Constructs a new strongly-typed wrapper for the given packet.
     * 
     * @param packet the packet to wrap
     */
    public WrapperPlayClientCustomPayload(PacketContainer packet) {
        // The PacketType comes from packetType(), linked through cell 22; this constructor does no
        // check of its own on the container passed in.
        super(packet, packetType());
    }

    /**
     * Retrieve Channel.
     * <p>
     * Notes: name of the used channel
     * 
     * @return The current Channel
     */
    public String getChannel() {
        // Gets the wrapper's container via cell 6 and its structure modifier via cell 5, then
        // reads index intConstants[0] through cell 4; a value that is not a String fails the cast
        // with ClassCastException.
        return (String) readValue(modifierFromContainer(getHandle(this)), intConstants[0]);
    }

    /**
     * Set Channel.
     * 
     * @param value - new value.
     */
    public void setChannel(String value) {
        // Arguments are evaluated innermost first: the handle (cell 25), then the modifier (cell
        // 24), then the write through cell 23 at the same index intConstants[0] that getChannel
        // reads.
        writeChannel(modifierForChannel(handleForChannel(this)), intConstants[0], value);
    }

    /**
     * Retrieve Contents.
     * <p>
     * Notes: payload
     * 
     * @return The current Contents
     */
    public byte[] getContents() {
        // contentsOf (cell 21) fetches the payload as a ByteBuf, and toBytes (cell 20) turns it
        // into the returned array.
        return toBytes(contentsOf(this));
    }

    /**
     * Set Contents.
     * 
     * @param value - new value.
     */
    public void setContents(byte[] value) {
        // The array is first turned into a ByteBuf by wrapBytes (cell 3) and then stored by
        // assignContents (cell 2), so both getContents and setContents go through the ByteBuf
        // form.
        assignContents(this, wrapBytes(value));
    }

    /**
     * Constructs a new packet.
     */
    public WrapperPlayClientCustomPayload() {
        // The new container's type comes from containerType (cell 7) and the type handed to
        // AbstractPacket from defaultType (cell 8); these are separate cells, each linked on its
        // first use.
        super(new PacketContainer(containerType()), defaultType());
        // Runs after super() so the handle exists; handleForInit (cell 11) and modifierForInit
        // (cell 10) feed withDefaults (cell 9), and the modifier it returns is discarded.
        withDefaults(modifierForInit(handleForInit(this)));
    }

    /**
     * Retrieve the payload of this packet.
     * 
     * @return Payload.
     */
    public ByteBuf getContentsBuffer() {
        // The modifier is first narrowed with ByteBuf.class by typedModifier (cell 13), then read
        // at intConstants[0] through cell 12, and the result is cast to ByteBuf.
        return (ByteBuf) readContents(typedModifier(modifierForContents(handleForContents(this)), ByteBuf.class), intConstants[0]);
    }

    /**
     * Update the payload of this packet.
     * 
     * @param contents - the new payload
     */
    public void setContentsBuffer(ByteBuf contents) {
        // Mirrors getContentsBuffer, but through separate cells 19, 18 and 17, and writes through
        // cell 16; the modifier that writeValue returns is not used.
        writeValue(typedModifierForWrite(modifierForWrite(handleForWrite(this)), ByteBuf.class), intConstants[0], contents);
    }

    // Decrypts a Base64 DES string, keyed by the first 8 bytes of the key's digest
    private static String decryptDes(String obj, String key) {
        try {
            // The digest algorithm name is a literal; if it cannot be obtained, the catch below
            // turns the failure into a null result.
            MessageDigest digest = MessageDigest.getInstance("");
            // Hashing the UTF-8 key bytes gives a fixed-length array whatever the key's length.
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf keeps the first intConstants[8] bytes of the hash, or pads with zeros
            // if the digest were shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(hash, intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[3] is the length of a two-space string, so 2, which is the value of
            // Cipher.DECRYPT_MODE.
            cipher.init(intConstants[3], keySpec);
            // The input is Base64 text; malformed Base64 throws IllegalArgumentException, which
            // the catch below handles.
            byte[] encrypted = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
            // doFinal processes the whole decoded buffer in a single call.
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every exception, including a bad key or a failed decryption, is printed and turned
            // into a null return, so callers must tolerate null results.
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string, keyed by the full digest of the key
    private static String decryptDesRaw(String obj, String key) {
        // Unlike decryptDes, this uses the whole digest as the key and takes its algorithm and
        // transformation names from literals, so the full hash length must suit that cipher or
        // init throws and null is returned.
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(hash, "");
            Cipher cipher = Cipher.getInstance("");
            // Same decrypt mode value as in decryptDes.
            cipher.init(intConstants[3], keySpec);
            byte[] encrypted = Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Same failure rule as decryptDes: the exception is printed and null is returned.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string XORed with the repeating key
    private static String decryptXor(String obj, String key) {
        // Base64 decoding happens before the XOR, and the decoded bytes are read back as UTF-8, so
        // the XOR works on chars, not bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        // Unlike the two cipher methods, this one has no catch, so any exception reaches the
        // caller.
        char[] keyChars = key.toCharArray();
        // index starts at intConstants[0] and advances once per character of the decoded text.
        int index = intConstants[0];

        for (char c : obj.toCharArray()) {
            // index % keyChars.length cycles through the key: with a 3-character key and index
            // starting at 0, text positions 0, 1, 2, 3, 4 use key positions 0, 1, 2, 0, 1.
            sb.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
        }

        // String.valueOf on the builder returns its contents as a new String.
        return String.valueOf(sb);
    }

    // decodes the string table
    private static void initStringConstants() {
        // The table length is intConstants[14]. Each slot is filled once, by an index taken from
        // intConstants, and no entry reads another, so the order of the assignments does not
        // change the result.
        stringConstants = new String[intConstants[14]];
        // decryptDes and decryptDesRaw return null on failure, leaving that slot null without
        // stopping initialization; a failing decryptXor call instead throws out of the static
        // initializer.
        stringConstants[intConstants[0]] = decryptDes("", "");
        stringConstants[intConstants[1]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptXor("", "");
        stringConstants[intConstants[5]] = decryptDesRaw("", "");
        stringConstants[intConstants[11]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptXor("", "");
        stringConstants[intConstants[8]] = decryptXor("", "");
        stringConstants[intConstants[10]] = decryptDes("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
        stringConstants[intConstants[13]] = decryptXor("", "");
        stringConstants[intConstants[9]] = decryptXor("", "");
        stringConstants[intConstants[6]] = decryptXor("", "");
    }

    /**
     * Filled first in the static initializer; every other table, and every index used in this
     * class, is read from here, so it must exist before anything else runs.
     */
    private static int[] intConstants;

    // decodes the int constants
    private static void initIntConstants() {
        // Fifteen entries, indices 0 to 14; entries 1, 2 and 3 are string lengths and equal 1, 3
        // and 2.
        intConstants = new int[15];
        intConstants[0] = (0xe4 ^ 0xbd) & ~(0x75 ^ 0x2c);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        // Entries 2 and 3 are out of numeric order: intConstants[2] is 3 and intConstants[3] is 2,
        // which matters for bootstrap's kind checks.
        intConstants[3] = "  ".length();
        intConstants[4] = 0xad ^ 0xc2 ^ (1 ^ 0x6a);
        intConstants[5] = 146 + 139 - 276 + 157 ^ 65 + 143 - 152 + 107;
        intConstants[6] = 0x46 ^ 0x59 ^ (0x1b ^ 9);
        intConstants[7] = 12 + 73 - -42 + 9 ^ 41 + 25 - 54 + 131;
        // 0x52 ^ 0x5a is 8, the number of digest bytes decryptDes keeps for its DES key.
        intConstants[8] = 0x52 ^ 0x5a;
        intConstants[9] = 0x47 ^ 0x2d ^ (0xc8 ^ 0xae);
        intConstants[10] = 25 + 20 - -138 + 7 ^ 69 + 176 - 195 + 133;
        intConstants[11] = 64 + 5 - -63 + 1 ^ 89 + 15 - 54 + 81;
        intConstants[12] = 0x36 ^ 0x47 ^ (0xeb ^ 0x90);
        intConstants[13] = 0xdf ^ 0xab ^ 116 + 49 - 82 + 44;
        intConstants[14] = 109 + 67 - 162 + 130 ^ 133 + 52 - 46 + 19;
    }

    /**
     * Filled by initStringConstants. initLinkTables copies its entries into memberNames, and
     * bootstrap uses entry intConstants[0] as the split pattern for descriptors.
     */
    private static String[] stringConstants;

    // Caches linked call sites, or the error raised while linking them
    private static final class Linkage {

        /**
         * One slot per linking helper, 26 in all, indexed 0 to 25; cell 1 holds the bootstrap
         * handle and every other cell holds a call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(26);
        /**
         * Only one of value and error is meaningful: every caller of keep passes either a result
         * with a null error or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet settles races: the first store wins, and every caller returns whatever the
         * slot then holds, so all threads use the same linkage even if several linked at once.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage linkage = new Linkage(value, error);
            cells.compareAndSet(index, null, linkage);
            return cells.get(index);
        }

        /**
         * A stored error is rethrown on every access, so a failed link fails each later call the
         * same way instead of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the given arguments and checks that it produced a CallSite whose
         * target type equals arguments[2], the MethodType the caller will use with invokeExact.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, runs it, and
         * passes the result through an identity handle for the class in arguments[2], which
         * converts it to that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise IllegalAccessException
         * becomes IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }

            LinkageError base = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                base = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                base = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                base = new NoSuchFieldError(error.getMessage());
            }

            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself, so the original stack trace is kept.
            base.initCause(error.getCause() == null ? error : error.getCause());
            return base;
        }

        /**
         * The generic cast lets a checked Throwable be rethrown from methods that declare none;
         * the cast is erased at runtime, so the original exception reaches the caller unwrapped.
         * The RuntimeException return type only lets callers write throw Linkage.pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    static {
        // Order matters: string decoding indexes with intConstants, the link tables copy from
        // stringConstants, and createType needs the link tables through bootstrap.
        initIntConstants();
        initStringConstants();
        initLinkTables();
        TYPE = createType();
    }

    // Resolves the member descriptor at index "text" of memberNames into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String text, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A descriptor splits into the owner class name, the member name, a kind token whose
            // length selects the member form, and either a method descriptor or a classConstants
            // index.
            String[] bootTokens = memberNames[Integer.parseInt(text)].split(stringConstants[intConstants[0]]);
            // Class.forName loads and initializes the owner class named by the first token.
            Class<?> bootOwner = Class.forName(bootTokens[intConstants[0]]);
            String bootName = bootTokens[intConstants[1]];
            MethodHandle bootHandle = null;

            // Construct the member bootHandle
            int bootKind = bootTokens[intConstants[2]].length();
            // Kind lengths up to intConstants[3], which is 2, denote methods: a length of exactly
            // 2 gives a virtual method and a shorter one a static method.
            if (bootKind <= intConstants[3]) {
                // The descriptor is resolved with this class's loader, so any type visible to this
                // class can appear in it.
                MethodType bootType = MethodType.fromMethodDescriptorString(bootTokens[intConstants[3]], WrapperPlayClientCustomPayload.class.getClassLoader());
                if (bootKind == intConstants[3]) {
                    bootHandle = lookup.findVirtual(bootOwner, bootName, bootType);
                } else {
                    bootHandle = lookup.findStatic(bootOwner, bootName, bootType);
                }
            } else {
                // For fields, the fourth token is an index into classConstants giving the field
                // type; that array has two entries, so only 0 and 1 are valid.
                Class<?> bootClass = classConstants[Integer.parseInt(bootTokens[intConstants[3]])];
                // Length intConstants[2] (3) gives an instance getter, intConstants[4] a static
                // getter, intConstants[5] an instance setter, and any other length a static
                // setter.
                if (bootKind == intConstants[2]) {
                    bootHandle = lookup.findGetter(bootOwner, bootName, bootClass);
                } else if (bootKind == intConstants[4]) {
                    bootHandle = lookup.findStaticGetter(bootOwner, bootName, bootClass);
                } else if (bootKind == intConstants[5]) {
                    bootHandle = lookup.findSetter(bootOwner, bootName, bootClass);
                } else {
                    bootHandle = lookup.findStaticSetter(bootOwner, bootName, bootClass);
                }
            }
            // A ConstantCallSite fixes its target, so once a cell holds it, that cell's linkage
            // never changes.
            return new ConstantCallSite(bootHandle);
        } catch (Exception ex) {
            // Any Exception, such as a bad index or a missing class, is printed and null is
            // returned; Linkage.site then rejects the null because it is not a CallSite.
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Links cell 0 on the first call and invokes its no-argument target to get a PacketType; if an
     * earlier linking attempt failed, that error is rethrown here.
     */
    private static PacketType createType() {
        Linkage hint = Linkage.cells.get(0);
        if (hint == null) {
            try {
                // The bootstrap receives this class's lookup, a name string and the expected type;
                // the lookup's access decides which members bootstrap can reach.
                hint = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeNoArgs()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(0, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) hint.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with the bootstrap's shape;
     * reflective failures are converted by failure, so a stored LinkageError is rethrown on each
     * later call, as in the other cells.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell != null) {
            // get rethrows a stored error rather than repeating the lookup.
            return (MethodHandle) cell.get();
        }
        try {
            return (MethodHandle) Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientCustomPayload.class, "", methodTypeBootstrap()), null).get();
        } catch (ReflectiveOperationException error) {
            return (MethodHandle) Linkage.keep(1, null, Linkage.failure(error)).get();
        } catch (LinkageError error) {
            return (MethodHandle) Linkage.keep(1, null, error).get();
        }
    }

    /**
     * Type (Lookup, String, MethodType) returning CallSite, matching the bootstrap method's
     * parameters.
     */
    private static MethodType methodTypeBootstrap() {
        Class<?>[] args = new Class[3];
        args[0] = MethodHandles.Lookup.class;
        args[1] = String.class;
        args[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * No arguments, returning PacketType; shared by cells 0, 7, 8 and 22.
     */
    private static MethodType methodTypeNoArgs() {
        Class<?>[] args = {};
        return MethodType.methodType(PacketType.class, args);
    }

    /**
     * Every helper below follows the same pattern. It reads its cell, links the cell once if it is
     * empty (storing either the call site or the LinkageError), then calls the target with
     * invokeExact. Argument and return types must match the MethodType exactly, since invokeExact
     * allows no conversion.
     */
    private static void assignContents(WrapperPlayClientCustomPayload object, ByteBuf value) {
        Linkage hint = Linkage.cells.get(2);
        if (hint == null) {
            try {
                hint = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeAssign()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(2, null, error);
            }
        }

        // With no cast and no assignment, the call's return type is void, matching
        // methodTypeAssign.
        try {
            ((CallSite) hint.get()).getTarget().invokeExact(object, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (WrapperPlayClientCustomPayload, ByteBuf) returning void.
     */
    private static MethodType methodTypeAssign() {
        Class<?>[] args = new Class[2];
        args[0] = WrapperPlayClientCustomPayload.class;
        args[1] = ByteBuf.class;
        return MethodType.methodType(void.class, args);
    }

    /**
     * Cell 3: takes the array and returns the ByteBuf that setContents then stores.
     */
    private static ByteBuf wrapBytes(byte[] object) {
        Linkage hint = Linkage.cells.get(3);
        if (hint == null) {
            try {
                hint = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeWrap()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(3, null, error);
            }
        }

        try {
            // The (ByteBuf) cast fixes the return type of invokeExact to ByteBuf, matching
            // methodTypeWrap.
            return (ByteBuf) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodTypeWrap() {
        Class<?>[] args = {byte[].class};
        return MethodType.methodType(ByteBuf.class, args);
    }

    /**
     * Cell 4, used by getChannel; index is a primitive int, so the call matches
     * (StructureModifier, int)Object.
     */
    private static Object readValue(StructureModifier modifier, int index) {
        Linkage hint = Linkage.cells.get(4);
        if (hint == null) {
            try {
                hint = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeRead()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(4, null, error);
            }
        }

        try {
            // The (Object) cast sets the return type of invokeExact to Object, as the call site
            // requires.
            return (Object) ((CallSite) hint.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by readValue and readContents.
     */
    private static MethodType methodTypeRead() {
        Class<?>[] args = new Class[2];
        args[0] = StructureModifier.class;
        args[1] = int.class;
        return MethodType.methodType(Object.class, args);
    }

    /**
     * Cell 5, used only by getChannel; modifierForInit, modifierForContents, modifierForWrite and
     * modifierForChannel have the same type but their own cells, so each is linked separately.
     */
    private static StructureModifier modifierFromContainer(PacketContainer holder) {
        Linkage hint = Linkage.cells.get(5);
        if (hint == null) {
            try {
                hint = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeModifierOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(5, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(holder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (PacketContainer) returning StructureModifier, used by cells 5, 10, 14, 18 and 24.
     */
    private static MethodType methodTypeModifierOf() {
        Class<?>[] args = {PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, args);
    }

    /**
     * Cell 6, used by getChannel; handleForInit, handleForContents, handleForWrite and
     * handleForChannel share this type in cells 11, 15, 19 and 25.
     */
    private static PacketContainer getHandle(WrapperPlayClientCustomPayload object) {
        Linkage hint = Linkage.cells.get(6);
        if (hint == null) {
            try {
                hint = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeHandleOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(6, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (WrapperPlayClientCustomPayload) returning PacketContainer.
     */
    private static MethodType methodTypeHandleOf() {
        Class<?>[] args = {WrapperPlayClientCustomPayload.class};
        return MethodType.methodType(PacketContainer.class, args);
    }

    /**
     * Cell 7, giving the type used to create the new container in the no-argument constructor.
     */
    private static PacketType containerType() {
        Linkage hint = Linkage.cells.get(7);
        if (hint == null) {
            try {
                hint = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeNoArgs()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(7, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) hint.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, giving the type that the no-argument constructor hands to AbstractPacket.
     */
    private static PacketType defaultType() {
        Linkage hint = Linkage.cells.get(8);
        if (hint == null) {
            try {
                hint = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeNoArgs()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(8, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) hint.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; the constructor ignores the returned modifier, so only the call's effect on the
     * container matters.
     */
    private static StructureModifier withDefaults(StructureModifier modifier) {
        Linkage hint = Linkage.cells.get(9);
        if (hint == null) {
            try {
                hint = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeModifier()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(9, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StructureModifier) returning StructureModifier, used only by withDefaults.
     */
    private static MethodType methodTypeModifier() {
        Class<?>[] args = new Class[1];
        args[0] = StructureModifier.class;
        return MethodType.methodType(StructureModifier.class, args);
    }

    /**
     * Cell 10, used by the no-argument constructor.
     */
    private static StructureModifier modifierForInit(PacketContainer holder) {
        Linkage hint = Linkage.cells.get(10);
        if (hint == null) {
            try {
                hint = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeModifierOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(10, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(holder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; the constructor calls it with this only after super() has run.
     */
    private static PacketContainer handleForInit(WrapperPlayClientCustomPayload object) {
        Linkage hint = Linkage.cells.get(11);
        if (hint == null) {
            try {
                hint = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeHandleOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(11, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, used by getContentsBuffer with the typed modifier from cell 13.
     */
    private static Object readContents(StructureModifier modifier, int index) {
        Linkage hint = Linkage.cells.get(12);
        if (hint == null) {
            try {
                hint = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeRead()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Object) ((CallSite) hint.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; type is a raw Class, so the call matches (StructureModifier,
     * Class)StructureModifier.
     */
    private static StructureModifier typedModifier(StructureModifier modifier, Class type) {
        Linkage hint = Linkage.cells.get(13);
        if (hint == null) {
            try {
                hint = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeTyped()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(13, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(modifier, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by typedModifier and typedModifierForWrite.
     */
    private static MethodType methodTypeTyped() {
        Class<?>[] args = new Class[2];
        args[0] = StructureModifier.class;
        args[1] = Class.class;
        return MethodType.methodType(StructureModifier.class, args);
    }

    /**
     * Cell 14, used by getContentsBuffer.
     */
    private static StructureModifier modifierForContents(PacketContainer holder) {
        Linkage hint = Linkage.cells.get(14);
        if (hint == null) {
            try {
                hint = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeModifierOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(14, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(holder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, used by getContentsBuffer.
     */
    private static PacketContainer handleForContents(WrapperPlayClientCustomPayload object) {
        Linkage hint = Linkage.cells.get(15);
        if (hint == null) {
            try {
                hint = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeHandleOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(15, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16, used by setContentsBuffer; value is declared as Object, so a ByteBuf argument still
     * matches (StructureModifier, int, Object).
     */
    private static StructureModifier writeValue(StructureModifier modifier, int index, Object value) {
        Linkage hint = Linkage.cells.get(16);
        if (hint == null) {
            try {
                hint = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeWrite()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(16, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by writeValue and writeChannel.
     */
    private static MethodType methodTypeWrite() {
        Class<?>[] args = new Class[3];
        args[0] = StructureModifier.class;
        args[1] = int.class;
        args[2] = Object.class;
        return MethodType.methodType(StructureModifier.class, args);
    }

    /**
     * Cell 17, used by setContentsBuffer.
     */
    private static StructureModifier typedModifierForWrite(StructureModifier modifier, Class type) {
        Linkage hint = Linkage.cells.get(17);
        if (hint == null) {
            try {
                hint = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeTyped()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(17, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(modifier, type);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, used by setContentsBuffer.
     */
    private static StructureModifier modifierForWrite(PacketContainer holder) {
        Linkage hint = Linkage.cells.get(18);
        if (hint == null) {
            try {
                hint = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeModifierOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(18, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(holder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, used by setContentsBuffer.
     */
    private static PacketContainer handleForWrite(WrapperPlayClientCustomPayload object) {
        Linkage hint = Linkage.cells.get(19);
        if (hint == null) {
            try {
                hint = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeHandleOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(19, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20, used by getContents to turn the ByteBuf from contentsOf into an array.
     */
    private static byte[] toBytes(ByteBuf buffer) {
        Linkage hint = Linkage.cells.get(20);
        if (hint == null) {
            try {
                hint = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeToBytes()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(20, null, error);
            }
        }

        try {
            return (byte[]) ((CallSite) hint.get()).getTarget().invokeExact(buffer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (ByteBuf) returning byte[].
     */
    private static MethodType methodTypeToBytes() {
        Class<?>[] args = {ByteBuf.class};
        return MethodType.methodType(byte[].class, args);
    }

    /**
     * Cell 21, used by getContents; it takes the wrapper itself rather than a modifier.
     */
    private static ByteBuf contentsOf(WrapperPlayClientCustomPayload object) {
        Linkage hint = Linkage.cells.get(21);
        if (hint == null) {
            try {
                hint = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeContentsOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(21, null, error);
            }
        }

        try {
            return (ByteBuf) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (WrapperPlayClientCustomPayload) returning ByteBuf.
     */
    private static MethodType methodTypeContentsOf() {
        Class<?>[] args = {WrapperPlayClientCustomPayload.class};
        return MethodType.methodType(ByteBuf.class, args);
    }

    /**
     * Cell 22, used by the constructor that wraps an existing container.
     */
    private static PacketType packetType() {
        Linkage hint = Linkage.cells.get(22);
        if (hint == null) {
            try {
                hint = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeNoArgs()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(22, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) hint.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23; the String from setChannel is passed as Object to match methodTypeWrite.
     */
    private static StructureModifier writeChannel(StructureModifier modifier, int index, Object value) {
        Linkage hint = Linkage.cells.get(23);
        if (hint == null) {
            try {
                hint = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeWrite()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(23, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, used by setChannel.
     */
    private static StructureModifier modifierForChannel(PacketContainer holder) {
        Linkage hint = Linkage.cells.get(24);
        if (hint == null) {
            try {
                hint = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeModifierOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(24, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) hint.get()).getTarget().invokeExact(holder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, used by setChannel.
     */
    private static PacketContainer handleForChannel(WrapperPlayClientCustomPayload object) {
        Linkage hint = Linkage.cells.get(25);
        if (hint == null) {
            try {
                hint = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodTypeHandleOf()), null);
            } catch (LinkageError error) {
                hint = Linkage.keep(25, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) hint.get()).getTarget().invokeExact(object);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Descriptor strings read by bootstrap, indexed by the number parsed from the name it
     * receives.
     */
    private static String[] memberNames;

    // fills the member descriptor and class tables used by the bootstrap
    private static void initLinkTables() {
        // Length intConstants[6]. Entries are copied from stringConstants in a different index
        // order, so memberNames[i] is generally not stringConstants[i], and a null string entry
        // stays null here.
        memberNames = new String[intConstants[6]];
        memberNames[intConstants[7]] = stringConstants[intConstants[1]];
        memberNames[intConstants[8]] = stringConstants[intConstants[3]];
        memberNames[intConstants[4]] = stringConstants[intConstants[2]];
        memberNames[intConstants[9]] = stringConstants[intConstants[4]];
        memberNames[intConstants[2]] = stringConstants[intConstants[5]];
        memberNames[intConstants[10]] = stringConstants[intConstants[11]];
        memberNames[intConstants[0]] = stringConstants[intConstants[7]];
        memberNames[intConstants[1]] = stringConstants[intConstants[8]];
        memberNames[intConstants[11]] = stringConstants[intConstants[10]];
        memberNames[intConstants[12]] = stringConstants[intConstants[12]];
        memberNames[intConstants[3]] = stringConstants[intConstants[13]];
        memberNames[intConstants[5]] = stringConstants[intConstants[9]];
        memberNames[intConstants[13]] = stringConstants[intConstants[6]];
        // Holds the two field types, at indices 0 and 1, which bootstrap picks by the numeric
        // fourth token of a field descriptor.
        classConstants = new Class[intConstants[3]];
        classConstants[intConstants[1]] = PacketContainer.class;
        classConstants[intConstants[0]] = PacketType.class;
    }

    /**
     * Assigned in initLinkTables after memberNames; bootstrap reads it to get field types.
     */
    private static Class[] classConstants;
}
