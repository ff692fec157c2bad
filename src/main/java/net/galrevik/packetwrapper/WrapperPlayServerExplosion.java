/*
 * Wraps one protocol packet so callers can read and write its values through typed getters and
 * setters. The values are double slots 0 to 2, float slots 0 to 3 and a List<BlockPosition> at
 * slot 0. Every accessor runs a chain of private static helpers: one yields the wrapped
 * PacketContainer, the next a StructureModifier for it, the next reads or writes a slot by index,
 * and boxing helpers convert between primitives and wrappers. Each helper calls through a CallSite
 * that is linked on first use and cached in its own cell of CallSiteLinkage.cells, so a failed
 * link is remembered and rethrown. Static initialisation must build the integer table first, then
 * the decoded strings, then the link tables, and only then resolve the packet type.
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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packet wrapper built on AbstractPacket. Its constructors hand the superclass a container plus a
 * PacketType obtained through a linked call site. Its instance accessors keep no state of their
 * own: every read or write goes back to the wrapped container through the helper chain.
 */
public class WrapperPlayServerExplosion extends AbstractPacket {

    /**
     * Resolved once during class initialisation through cell 0, after every table that linking
     * depends on has been filled.
     */
    public static final PacketType TYPE;

    /**
     * Fourteen link entries, a reordering of encodedStrings[1] to encodedStrings[14]. The
     * bootstrap method picks one entry by index and splits it into class, member, descriptor or
     * type index, and kind.
     */
    private static String[] linkNames;
    /**
     * Small integer table used for array indices, slot numbers and sizes. Working through the
     * arithmetic, constants[i] equals i for i from 0 to 5 and for 15, while the rest are permuted;
     * for example, constants[6] is 14 and constants[7] is 10.
     */
    private static int[] constants;
    /**
     * Field types the bootstrap method uses for getter and setter kinds. It chooses one by the
     * numeric index carried in a link entry rather than by a descriptor string.
     */
    private static Class<?>[] linkTypes;
    static {
        // Must run first, because every decoder, array size and index below reads from constants.
        initIntConstants();
        // Needs constants for its slot indices and for the decoders' key handling and cipher mode.
        initEncodedStrings();
        // Copies decoded strings into linkNames, so it can only run after encodedStrings is
        // filled.
        initLinkNames();
        // Runs last because linking reads linkNames, linkTypes and encodedStrings[0] through the
        // bootstrap method.
        TYPE = resolvePacketType();
    }
    /**
     * Holds 15 decoded strings. Slot 0 is the separator the bootstrap method splits link entries
     * on, and slots 1 to 14 feed linkNames. It is declared after the static block but has no
     * initializer, so the value the block assigns is kept.
     */
    private static String[] encodedStrings;

    /**
     * Stores a double in slot 2. The container comes from cell 33 and its structure from cell 32,
     * cell 34 boxes the value, and cell 31 performs the write; Java evaluates these left to right
     * in that order.
     */
    public void setZ(double value) {
        writeField_31((getStructure_32(getHandle_33(this))), constants[2], boxDouble_34(value));
    }

    /**
     * Stores a float in slot 3, the same slot getPlayerVelocityZ reads. It uses cells 64, 63, 65
     * and 62 for the container, structure, boxing and write.
     */
    public void setPlayerVelocityZ(float value)     {
        writeField_62(getStructure_63(getHandle_64(this)), constants[3], boxFloat_65(value));
    }
    /**
     * Returns whatever the structure holds at slot 0 (cells 26, 25, 24). The generic cast is
     * unchecked, so a list holding other element types would only fail later, when an element is
     * used as a BlockPosition.
     */
    public List<BlockPosition> getRecors() {
       // The raw Object is cast straight to List<BlockPosition>; a non-list value fails here with
       // ClassCastException.
       return (List<BlockPosition>) readField_24(getStructure_25(getHandle_26(this)), constants[0]);
    }

    /**
     * Reads float slot 3 through cells 38, 37 and 36, then unboxes with cell 35. The explicit
     * Float cast fails if the slot holds another type.
     */
    public float getPlayerVelocityZ()     {
        return unboxFloat_35(((Float)readField_36(getStructure_37(getHandle_38(this)), constants[3])));
    }
    /**
     * Reads float slot 0, the slot setRadius writes, through cells 69, 68 and 67, and unboxes with
     * cell 66.
     */
    public float getRadius() {
       return unboxFloat_66((Float)readField_67(getStructure_68(getHandle_69(this)), constants[0]));
    }

    /**
     * Writes float slot 1, the same slot getPlayerVelocityX reads. It uses cells 45, 44, 46 and
     * 43.
     */
    public void setPlayerVelocityX(float value)     {
        writeField_43(getStructure_44(getHandle_45(this)), constants[1], boxFloat_46(value));
    }

    /**
     * Writes float slot 0, which getRadius reads back. It uses cells 49, 48, 50 and 47.
     */
    public void setRadius(float value) {
        writeField_47(getStructure_48(getHandle_49(this)), constants[0], boxFloat_50(value));
    }
    /**
     * Fills the 16-entry integer table from XOR expressions and string lengths. Every entry is
     * fixed when the class loads, so later code can treat them as constants.
     */
    private static void initIntConstants() {
        // 15 + 1 sizes the table so that index 15, which sizes encodedStrings, is valid.
        constants = new int[15 + 1];
        // 0xB3 ^ 0x8A and 0x54 ^ 0x6D both give 0x39, so 0x39 & ~0x39 yields 0. That value is the
        // first slot index and the starting key position in decodeXor.
        constants[0] = (0xB3 ^ 0x8A) & ~(0x54 ^ 0x6D);
        // The string lengths give 1, 2 and 3 for these three slots. Value 2 also serves as the
        // Cipher mode argument in both cipher decoders.
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x33 ^ 0x37;
        constants[5] = 0x46 ^ 0x43;
        constants[6] = 0x41 ^ 0x6 ^ (0x7D ^ 0x34);
        // Addition and subtraction bind tighter than ^, so this is 129 ^ 139, which gives 10.
        constants[7] = 20 + 103 - 46 + 52 ^ 72 + 31 - 32 + 68;
        constants[8] = 0x17 ^ 0x25 ^ (0x53 ^ 0x6A);
        constants[9] = 0x96 ^ 0x90;
        // This evaluates to 155 ^ 156, which gives 7.
        constants[10] = 108 + 62 - 127 + 112 ^ 13 + 113 - 123 + 153;
        constants[11] = 0xEC ^ 0xC3 ^ (0x9B ^ 0xBC);
        constants[12] = 0xF ^ 0x2;
        constants[13] = 0x32 ^ 0x3B;
        constants[14] = 0x6 ^ 0xA;
        // This evaluates to 173 ^ 162, which gives 15, the length of encodedStrings.
        constants[15] = 122 + 172 - 218 + 97 ^ 99 + 93 - 118 + 88;
    }

    /**
     * Reads double slot 1, the slot setY writes. It chains cell 5 for the container, cell 4 for
     * the structure, cell 3 for the read and cell 2 to unbox.
     */
    public double getY() {
        return unboxDouble(((Double)readField(getStructure(getHandle(this)), constants[1])));
    }

    /**
     * Reads float slot 1 through cells 9, 8 and 7, then unboxes with cell 6.
     */
    public float getPlayerVelocityX() {
        return unboxFloat(((Float)readField_7(getStructure_8(getHandle_9(this)), constants[1])));
    }

    /**
     * Reads double slot 0, the slot setX writes, through cells 57, 56 and 55, and unboxes with
     * cell 54.
     */
    public double getX() {
        return unboxDouble_54(((Double)readField_55(getStructure_56(getHandle_57(this)), constants[0])));
    }

    /**
     * Writes double slot 1 through cells 12 and 11, boxes with cell 13 and writes with cell 10.
     * getY reads the same slot.
     */
    public void setY(double value) {
        writeField((getStructure_11(getHandle_12(this))), constants[1], boxDouble(value));
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length. It restarts the key as often as needed.
     */
    private static String decodeXor(String encoded , String key) {
        // The parameter is reused to hold the decoded text, so the XOR loop runs over characters
        // rather than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Starts at constants[0], which is 0, so the first character pairs with the first key
        // character.
        int idx = constants[0];
        for (final char c : encoded.toCharArray()) {
            // With a two-character key, characters 0, 1 and 2 use key characters 0, 1 and 0,
            // because idx % 2 cycles.
            sb.append((char) (c ^ keyChars[idx % keyChars.length]));
            idx++;
        }
        return String.valueOf(sb);
    }

    /**
     * Writes the list object itself into slot 0 with no boxing step, using cells 53, 52 and 51.
     * getRecors reads the same slot back.
     */
    public void setRecords(List<BlockPosition> value) {writeField_51(getStructure_52(getHandle_53(this)), constants[0], value);}


    /**
     * Initialize a new instance, stealing parameters from another packet.
     *
     * @param handle - the packet to collect parameters from.
     */
    public WrapperPlayServerExplosion(PacketContainer handle) {
        // The packet type comes from cell 14, a call site separate from the one that set TYPE.
        super(handle, resolvePacketType_14());
    }

    /**
     * Reads float slot 2, which setPlayerVelocityY writes, through cells 61, 60 and 59, and
     * unboxes with cell 58.
     */
    public float getPlayerVelocityY() {
        return unboxFloat_58(((Float)readField_59(getStructure_60(getHandle_61(this)), constants[2])));
    }

    /**
     * Construct a packet from nothing.
     */
    public WrapperPlayServerExplosion() {
        // Creates a fresh container of the type from cell 15 and passes the type from cell 16 to
        // the superclass. Both are resolved through their own call sites.
        super(new PacketContainer(resolvePacketType_15()), resolvePacketType_16());
        // Runs only after super returns, because the handle helper (cell 19) reads the container
        // the superclass now holds. The structure from cell 18 is then passed to writeDefaults in
        // cell 17.
        writeDefaults(getStructure_18(getHandle_19(this)));
    }

    /**
     * Reads double slot 2, the slot setZ writes, through cells 30, 29 and 28, and unboxes with
     * cell 27.
     */
    public double getZ() {
        return unboxDouble_27(((Double)readField_28((getStructure_29(getHandle_30(this))), constants[2])));
    }

    /**
     * Writes float slot 2 through cells 22 and 21, boxes with cell 23 and writes with cell 20.
     */
    public void setPlayerVelocityY(float value) {
        writeField_20((getStructure_21(getHandle_22(this))), constants[2], boxFloat(value));
    }

    /**
     * Writes double slot 0, which getX reads, through cells 41, 40, 42 and 39.
     */
    public void setX(double value) {
        writeField_39(getStructure_40(getHandle_41(this)), constants[0], boxDouble_42(value));
    }

    /**
     * Decrypts Base64 ciphertext with a key derived from the digest of the key string. It returns
     * the plaintext as UTF-8, or null after printing the stack trace if anything fails.
     */
    private static String decryptCipher(String data , String encryptionKey) {
        try {
            // The whole digest output becomes the secret key bytes. The algorithm names are the
            // ones given in the literals.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(encryptionKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // A null stored here flows into encodedStrings and then linkNames. The bootstrap
            // method fails on it inside its own try block and returns null, and link then rejects
            // that null.
            return null;
        }
    }

    /**
     * Builds the tables the bootstrap method consults. linkNames receives encodedStrings[1] to
     * encodedStrings[14] in permuted order, and linkTypes receives the two field types.
     */
    private static void initLinkNames() {
        // constants[6] is 14, so every link entry index from 0 to 13 is filled by the fourteen
        // assignments below.
        linkNames = new String[constants[6]];
        // constants[7] is 10, so this stores encodedStrings[1] in linkNames[10]; the following
        // lines pair slots the same way.
        linkNames[constants[7]] = encodedStrings[constants[1]];
        linkNames[constants[1]] = encodedStrings[constants[2]];
        linkNames[constants[8]] = encodedStrings[constants[3]];
        linkNames[constants[9]] = encodedStrings[constants[4]];
        linkNames[constants[3]] = encodedStrings[constants[5]];
        linkNames[constants[5]] = encodedStrings[constants[9]];
        linkNames[constants[0]] = encodedStrings[constants[10]];
        linkNames[constants[4]] = encodedStrings[constants[11]];
        linkNames[constants[12]] = encodedStrings[constants[13]];
        linkNames[constants[10]] = encodedStrings[constants[7]];
        linkNames[constants[2]] = encodedStrings[constants[8]];
        linkNames[constants[11]] = encodedStrings[constants[14]];
        linkNames[constants[13]] = encodedStrings[constants[12]];
        linkNames[constants[14]] = encodedStrings[constants[6]];
        // constants[2] gives two entries. A link entry's numeric field index must be 0 or 1 or the
        // lookup fails.
        linkTypes = new Class[constants[2]];
        // Index 0 resolves field handles of type PacketType and index 1 handles of type
        // PacketContainer.
        linkTypes[constants[0]] = PacketType.class;
        linkTypes[constants[1]] = PacketContainer.class;
    }

    // Resolves the call-site index passed as name into a method or field handle
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        // Any exception during parsing or lookup is caught below and turned into a null return
        // rather than thrown.
        try {
            // The call-site name must parse as an integer index into linkNames. The entry is split
            // on encodedStrings[0], and String.split treats that separator as a regular
            // expression.
            String[] info = linkNames[Integer.parseInt(name)].split(encodedStrings[constants[0]]);
            // Part 0 is the owning class name, loaded through Class.forName from this class's
            // context.
            Class<?> clazz = Class.forName(info[constants[0]]);
            String call = info[constants[1]];
            MethodHandle handle = null;
            // The length of part 3 encodes the member kind: 0 to 2 characters mean a method, and
            // 3, 4, 5 or more mean getter, static getter, setter or static setter.
            int fk = info[constants[3]].length();
            // For methods, part 2 is a JVM method descriptor. For fields it is instead a decimal
            // index into linkTypes.
            if (fk <= constants[2]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible from here.
                MethodType callsig = MethodType.fromMethodDescriptorString(info[constants[2]], WrapperPlayServerExplosion.class.getClassLoader());
                // A kind length of exactly 2 means a virtual method. Lengths 0 and 1 both fall to
                // findStatic.
                if (fk == constants[2]) handle = lookup.findVirtual(clazz, call, callsig);
                else handle = lookup.findStatic(clazz, call, callsig);
            } else {
                // Fields take their type from linkTypes, so only PacketType and PacketContainer
                // fields can be linked.
                Class<?> fieldType = linkTypes[Integer.parseInt(info[constants[2]])];
                // Any kind length above 5 falls through to the static setter branch.
                if (fk == constants[3]) handle = lookup.findGetter(clazz, call, fieldType);
                else if (fk == constants[4])
                    handle = lookup.findStaticGetter(clazz, call, fieldType);
                else if (fk == constants[5])
                    handle = lookup.findSetter(clazz, call, fieldType);
                else handle = lookup.findStaticSetter(clazz, call, fieldType);
            }
            // A ConstantCallSite fixes the target permanently, which suits the per-cell caching
            // that never relinks.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so the caller receives null.
            // CallSiteLinkage.link turns that null into a ClassCastException wrapped in
            // BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fills all 15 slots (0 to 14) using three decoders. Each decoder reads constants, which is
     * why this runs after initIntConstants.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[constants[15]];
        // Slot 0 is the separator the bootstrap method splits link entries on, not a link entry
        // itself.
        encodedStrings[0] = decryptCipher("", "");
        // " ".length() is 1, the same index constants[1] would give.
        encodedStrings[" ".length()] = decryptDes("", "");
        encodedStrings[constants[2]] = decodeXor("", "");
        encodedStrings[constants[3]] = decodeXor("", "");
        encodedStrings[constants[4]] = decodeXor("", "");
        encodedStrings[constants[5]] = decryptCipher("", "");
        encodedStrings[constants[9]] = decryptCipher("", "");
        encodedStrings[constants[10]] = decodeXor("", "");
        encodedStrings[constants[11]] = decodeXor("", "");
        encodedStrings[constants[13]] = decryptDes("", "");
        encodedStrings[constants[7]] = decodeXor("", "");
        encodedStrings[constants[8]] = decodeXor("", "");
        encodedStrings[constants[14]] = decryptDes("", "");
        encodedStrings[constants[12]] = decryptDes("", "");
        encodedStrings[constants[6]] = decryptCipher("", "");
    }

    /**
     * Like decryptCipher, but it truncates the key digest to a DES-sized key and uses DES. It
     * returns null after printing the trace if anything fails.
     */
    private static String decryptDes(String data , String encryptionKey) {
        try {
            // constants[11] is 8, the DES key length in bytes. Arrays.copyOf drops the remaining
            // digest bytes, or pads with zeros if the digest is shorter.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(encryptionKey.getBytes(StandardCharsets.UTF_8)), constants[11]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2, Cipher.DECRYPT_MODE, as in decryptCipher.
            cipher.init(constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Caches one linked call site (or its linkage failure) per cell
    private static final class CallSiteLinkage {
        /**
         * Seventy slots, indices 0 to 69. Each is claimed by exactly one helper in this class,
         * with cell 1 holding the bootstrap handle and cell 0 the packet type. The raw constructor
         * gives an unchecked conversion.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(70);
        /**
         * The linked object: a CallSite for call-site cells, or a MethodHandle for cell 1.
         */
        private final Object value;
        /**
         * The linkage failure to rethrow. Callers of keep pass either a value with a null error,
         * or a null value with an error.
         */
        private final LinkageError error;

        /**
         * Private, so entries are created only through keep.
         */
        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes an entry only if the cell is still empty, then returns whatever the cell
         * holds. When two threads race, both end up using the first entry stored, and the loser's
         * result is dropped.
         */
        private static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown as the same instance on every later call. A cell that
         * failed once is therefore never retried.
         */
        private Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs the bootstrap handle with the lookup, name and expected type. It accepts the result
         * only if it is a CallSite whose target has exactly that type.
         */
        private static Object link(MethodHandle bootstrap, Object lookup, Object name, Object type) {
            try {
                // invokeWithArguments adapts the three Object arguments to the bootstrap handle's
                // declared parameter types.
                Object value = bootstrap.invokeWithArguments(lookup, name, type);
                // Also rejects a null result, since null is not an instance of CallSite.
                if (!(value instanceof CallSite)) throw new ClassCastException();
                // The check is needed because the callers use invokeExact, which throws
                // WrongMethodTypeException on any type mismatch. Checking here turns that into a
                // cached linkage failure instead of an error on every call.
                if (!((CallSite) value).getTarget().type().equals(type)) throw new WrongMethodTypeException();
                return value;
            } catch (Error error) {
                // Errors, including LinkageError, pass through unchanged so the callers' catch
                // blocks can cache them.
                throw error;
            } catch (Throwable cause) {
                // Checked and runtime exceptions are wrapped in BootstrapMethodError, a
                // LinkageError, so the callers cache them as well.
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Runs a bootstrap handle that takes a Lookup first and at least two parameters, then
         * passes the result through an identity handle. That converts or checks the result against
         * the requested class.
         */
        private static Object constant(MethodHandle bootstrap, Object lookup, Object name, Object type) {
            try {
                // Rejects handles whose shape cannot accept the lookup argument before invoking
                // anything.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // type must be a Class here, since it is cast to Class for MethodHandles.identity.
                // A result that does not fit that class fails in invoke.
                return MethodHandles.identity((Class<?>) type).invoke(bootstrap.invokeWithArguments(lookup, name, type));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Turns a reflective lookup exception into the matching LinkageError so it can be cached
         * like any other link failure.
         */
        private static LinkageError failure(ReflectiveOperationException cause) {
            // If the reflective exception already wraps a LinkageError, that error is returned as
            // is.
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            // IncompatibleClassChangeError is the fallback when none of the specific checks below
            // match.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // The underlying cause is preserved when present; otherwise the reflective exception
            // itself becomes the cause.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it. The caller's T is inferred as
         * RuntimeException, so checked exceptions from a call-site target escape unchanged. The
         * RuntimeException return type only lets callers write throw pass(...); the method never
         * returns.
         */
        private static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }

    /**
     * Yields the handle used to link every other cell. It is resolved once into cell 1, and a
     * lookup failure is cached there too.
     */
    private static MethodHandle bootstrapHandle() {
        // Cell 1 is shared by every helper, so the lookup runs at most once per successful store.
        CallSiteLinkage standby = CallSiteLinkage.cells.get(1);
        if (standby == null) {
            try {
                // Looks up a static method of this class with the shape given by bootstrapType,
                // using the member name literal shown.
                standby = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerExplosion.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // NoSuchMethodException and IllegalAccessException are mapped by failure to
                // NoSuchMethodError and IllegalAccessError before caching.
                standby = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Returns the cached handle, or rethrows the cached LinkageError.
        return (MethodHandle) standby.get();
    }

    /**
     * The bootstrap shape: CallSite from (Lookup, String, MethodType), the same parameters as
     * bootstrap above.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Call-site type for the packet-type cells: no arguments, returning PacketType.
     */
    private static MethodType packetTypeType() {
        return MethodType.methodType(PacketType.class, new Class<?>[]{});
    }

    /**
     * Used only to set TYPE during class initialisation, through cell 0.
     */
    private static PacketType resolvePacketType() {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(0);
        if (standby == null) {
            try {
                // If bootstrapHandle throws, the LinkageError from cell 1 is also cached in cell
                // 0, so both cells report the same failure.
                standby = CallSiteLinkage.keep(0, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact with no arguments and a PacketType cast matches the ()PacketType type
            // that link verified.
            return (PacketType) ((CallSite) standby.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            // Exceptions thrown by the target propagate unchanged through pass, unwrapped.
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for unboxing: double from Double.
     */
    private static MethodType unboxDoubleType() {
        return MethodType.methodType(double.class, new Class<?>[]{Double.class});
    }

    /**
     * Cell 2, used only by getY to turn the Double read from slot 1 into a primitive.
     */
    private static double unboxDouble(Double value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(2);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(2, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxDoubleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            // The (double) cast and the Double argument make the call's symbolic type match
            // unboxDoubleType exactly, as invokeExact requires.
            return (double) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for slot reads: Object from (StructureModifier, int).
     */
    private static MethodType readFieldType() {
        return MethodType.methodType(Object.class, new Class<?>[]{StructureModifier.class, int.class});
    }

    /**
     * Cell 3, used by getY. The index comes from the caller, so the same shape serves every slot.
     */
    private static Object readField(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(3);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(3, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            // The (Object) cast is needed so invokeExact's symbolic return type matches
            // readFieldType rather than being inferred from the assignment.
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for obtaining a StructureModifier from a PacketContainer.
     */
    private static MethodType getStructureType() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{PacketContainer.class});
    }

    /**
     * Cell 4, used by getY. It returns the structure the linked target produces for the given
     * container.
     */
    private static StructureModifier getStructure(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(4);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(4, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for obtaining the wrapped PacketContainer from a wrapper instance.
     */
    private static MethodType getHandleType() {
        return MethodType.methodType(PacketContainer.class, new Class<?>[]{WrapperPlayServerExplosion.class});
    }

    /**
     * Cell 5, the first step of getY's chain. It maps this wrapper to its PacketContainer through
     * the linked target.
     */
    private static PacketContainer getHandle(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(5);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(5, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for unboxing: float from Float.
     */
    private static MethodType unboxFloatType() {
        return MethodType.methodType(float.class, new Class<?>[]{Float.class});
    }

    /**
     * Cell 6, used by getPlayerVelocityX after its slot 1 read.
     */
    private static float unboxFloat(Float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(6);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(6, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
    /**
     * Cell 10, the write step of setY. Its StructureModifier result is discarded by that caller.
     */
    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(10);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(10, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            // The three arguments must match (StructureModifier, int, Object) exactly. The boxed
            // Double is passed here as a plain Object.
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
    /**
     * Call-site type for slot writes: StructureModifier from (StructureModifier, int, Object).
     */
    private static MethodType writeFieldType() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class, int.class, Object.class});
    }
    /**
     * Cell 7, the read step of getPlayerVelocityX. It has the same type as readField but a
     * separate cached link.
     */
    private static Object readField_7(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(7);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(7, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 8, the structure step of getPlayerVelocityX.
     */
    private static StructureModifier getStructure_8(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(8);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(8, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 9, the container step of getPlayerVelocityX.
     */
    private static PacketContainer getHandle_9(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(9);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(9, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 11, the structure step of setY.
     */
    private static StructureModifier getStructure_11(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(11);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(11, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 12, the container step of setY. It runs before the structure step because its result is
     * that step's argument.
     */
    private static PacketContainer getHandle_12(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(12);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(12, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for boxing: Double from double.
     */
    private static MethodType boxDoubleType() {
        return MethodType.methodType(Double.class, new Class<?>[]{double.class});
    }

    /**
     * Cell 13, boxes the value setY stores into slot 1.
     */
    private static Double boxDouble(double value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(13);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(13, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxDoubleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (Double) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 14, supplies the packet type the wrapping constructor passes to AbstractPacket.
     */
    private static PacketType resolvePacketType_14() {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(14);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(14, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) standby.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 15, supplies the type used to create a new PacketContainer in the no-argument
     * constructor.
     */
    private static PacketType resolvePacketType_15() {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(15);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(15, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) standby.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 16, supplies the type passed to the superclass in the no-argument constructor. It is
     * linked separately from cell 15.
     */
    private static PacketType resolvePacketType_16() {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(16);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(16, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) standby.get()).getTarget().invokeExact();
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for writeDefaults: StructureModifier from StructureModifier.
     */
    private static MethodType writeDefaultsType() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class});
    }

    /**
     * Cell 17, applied once by the no-argument constructor to the new container's structure. The
     * constructor ignores the returned modifier.
     */
    private static StructureModifier writeDefaults(StructureModifier modifier) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(17);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(17, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeDefaultsType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 18, the structure step feeding writeDefaults in the no-argument constructor.
     */
    private static StructureModifier getStructure_18(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(18);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(18, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 19, the container step in the no-argument constructor. It depends on the superclass
     * having stored the new container.
     */
    private static PacketContainer getHandle_19(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(19);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(19, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 20, the write step of setPlayerVelocityY, targeting slot 2.
     */
    private static StructureModifier writeField_20(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(20);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(20, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 21, the structure step of setPlayerVelocityY.
     */
    private static StructureModifier getStructure_21(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(21);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(21, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 22, the container step of setPlayerVelocityY.
     */
    private static PacketContainer getHandle_22(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(22);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(22, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Call-site type for boxing: Float from float.
     */
    private static MethodType boxFloatType() {
        return MethodType.methodType(Float.class, new Class<?>[]{float.class});
    }

    /**
     * Cell 23, boxes the value setPlayerVelocityY writes.
     */
    private static Float boxFloat(float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(23);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(23, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (Float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 24, the read step of getRecors. The Object it returns is cast to a list by the caller.
     */
    private static Object readField_24(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(24);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(24, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 25, the structure step of getRecors.
     */
    private static StructureModifier getStructure_25(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(25);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(25, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 26, the container step of getRecors.
     */
    private static PacketContainer getHandle_26(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(26);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(26, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as unboxDoubleType, rebuilt on every call. MethodType equality is by value, so the
     * type check in link still passes.
     */
    private static MethodType unboxDoubleType_27() {
        return MethodType.methodType(double.class, new Class<?>[]{Double.class});
    }

    /**
     * Cell 27, unboxes the Double getZ reads from slot 2.
     */
    private static double unboxDouble_27(Double value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(27);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(27, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxDoubleType_27()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (double) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 28, the read step of getZ.
     */
    private static Object readField_28(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(28);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(28, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 29, the structure step of getZ.
     */
    private static StructureModifier getStructure_29(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(29);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(29, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 30, the container step of getZ.
     */
    private static PacketContainer getHandle_30(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(30);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(30, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 31, the write step of setZ, targeting slot 2.
     */
    private static StructureModifier writeField_31(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(31);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(31, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 32, the structure step of setZ.
     */
    private static StructureModifier getStructure_32(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(32);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(32, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 33, the container step of setZ, evaluated first in that chain.
     */
    private static PacketContainer getHandle_33(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(33);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(33, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as boxDoubleType, kept as its own factory for cell 34.
     */
    private static MethodType boxDoubleType_34() {
        return MethodType.methodType(Double.class, new Class<?>[]{double.class});
    }

    /**
     * Cell 34, boxes the value setZ stores.
     */
    private static Double boxDouble_34(double value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(34);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(34, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxDoubleType_34()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (Double) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as unboxFloatType, used by cell 35.
     */
    private static MethodType unboxFloatType_35() {
        return MethodType.methodType(float.class, new Class<?>[]{Float.class});
    }

    /**
     * Cell 35, unboxes the Float getPlayerVelocityZ reads from slot 3.
     */
    private static float unboxFloat_35(Float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(35);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(35, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType_35()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 36, the read step of getPlayerVelocityZ.
     */
    private static Object readField_36(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(36);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(36, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 37, the structure step of getPlayerVelocityZ.
     */
    private static StructureModifier getStructure_37(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(37);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(37, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 38, the container step of getPlayerVelocityZ.
     */
    private static PacketContainer getHandle_38(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(38);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(38, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 39, the write step of setX, targeting slot 0.
     */
    private static StructureModifier writeField_39(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(39);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(39, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 40, the structure step of setX.
     */
    private static StructureModifier getStructure_40(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(40);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(40, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 41, the container step of setX.
     */
    private static PacketContainer getHandle_41(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(41);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(41, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as boxDoubleType, used for cell 42.
     */
    private static MethodType boxDoubleType_42() {
        return MethodType.methodType(Double.class, new Class<?>[]{double.class});
    }

    /**
     * Cell 42, boxes the value setX stores.
     */
    private static Double boxDouble_42(double value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(42);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(42, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxDoubleType_42()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (Double) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 43, the write step of setPlayerVelocityX, targeting slot 1.
     */
    private static StructureModifier writeField_43(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(43);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(43, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 44, the structure step of setPlayerVelocityX.
     */
    private static StructureModifier getStructure_44(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(44);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(44, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 45, the container step of setPlayerVelocityX.
     */
    private static PacketContainer getHandle_45(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(45);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(45, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as boxFloatType, used for cell 46.
     */
    private static MethodType boxFloatType_46() {
        return MethodType.methodType(Float.class, new Class<?>[]{float.class});
    }

    /**
     * Cell 46, boxes the value setPlayerVelocityX stores.
     */
    private static Float boxFloat_46(float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(46);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(46, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType_46()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (Float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 47, the write step of setRadius, targeting slot 0.
     */
    private static StructureModifier writeField_47(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(47);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(47, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 48, the structure step of setRadius.
     */
    private static StructureModifier getStructure_48(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(48);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(48, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 49, the container step of setRadius.
     */
    private static PacketContainer getHandle_49(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(49);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(49, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as boxFloatType, used for cell 50.
     */
    private static MethodType boxFloatType_50() {
        return MethodType.methodType(Float.class, new Class<?>[]{float.class});
    }

    /**
     * Cell 50, boxes the value setRadius stores.
     */
    private static Float boxFloat_50(float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(50);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(50, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType_50()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (Float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 51, the write step of setRecords. The list reaches the target as a plain Object with no
     * boxing step.
     */
    private static StructureModifier writeField_51(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(51);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(51, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 52, the structure step of setRecords.
     */
    private static StructureModifier getStructure_52(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(52);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(52, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 53, the container step of setRecords.
     */
    private static PacketContainer getHandle_53(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(53);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(53, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as unboxDoubleType, used for cell 54.
     */
    private static MethodType unboxDoubleType_54() {
        return MethodType.methodType(double.class, new Class<?>[]{Double.class});
    }

    /**
     * Cell 54, unboxes the Double getX reads from slot 0.
     */
    private static double unboxDouble_54(Double value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(54);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(54, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxDoubleType_54()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (double) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 55, the read step of getX.
     */
    private static Object readField_55(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(55);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(55, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 56, the structure step of getX.
     */
    private static StructureModifier getStructure_56(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(56);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(56, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 57, the container step of getX.
     */
    private static PacketContainer getHandle_57(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(57);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(57, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as unboxFloatType, used for cell 58.
     */
    private static MethodType unboxFloatType_58() {
        return MethodType.methodType(float.class, new Class<?>[]{Float.class});
    }

    /**
     * Cell 58, unboxes the Float getPlayerVelocityY reads from slot 2.
     */
    private static float unboxFloat_58(Float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(58);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(58, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType_58()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 59, the read step of getPlayerVelocityY.
     */
    private static Object readField_59(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(59);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(59, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 60, the structure step of getPlayerVelocityY.
     */
    private static StructureModifier getStructure_60(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(60);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(60, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 61, the container step of getPlayerVelocityY.
     */
    private static PacketContainer getHandle_61(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(61);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(61, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 62, the write step of setPlayerVelocityZ, targeting slot 3.
     */
    private static StructureModifier writeField_62(StructureModifier modifier, int index, Object value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(62);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(62, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 63, the structure step of setPlayerVelocityZ.
     */
    private static StructureModifier getStructure_63(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(63);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(63, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 64, the container step of setPlayerVelocityZ.
     */
    private static PacketContainer getHandle_64(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(64);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(64, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as boxFloatType, used for cell 65.
     */
    private static MethodType boxFloatType_65() {
        return MethodType.methodType(Float.class, new Class<?>[]{float.class});
    }

    /**
     * Cell 65, boxes the value setPlayerVelocityZ stores.
     */
    private static Float boxFloat_65(float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(65);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(65, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType_65()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (Float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same type as unboxFloatType, used for cell 66.
     */
    private static MethodType unboxFloatType_66() {
        return MethodType.methodType(float.class, new Class<?>[]{Float.class});
    }

    /**
     * Cell 66, unboxes the Float getRadius reads from slot 0.
     */
    private static float unboxFloat_66(Float value) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(66);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(66, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType_66()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (float) ((CallSite) standby.get()).getTarget().invokeExact(value);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 67, the read step of getRadius.
     */
    private static Object readField_67(StructureModifier modifier, int index) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(67);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(67, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(67, null, error);
            }
        }
        try {
            return (Object) ((CallSite) standby.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 68, the structure step of getRadius.
     */
    private static StructureModifier getStructure_68(PacketContainer packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(68);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(68, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getStructureType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(68, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }

    /**
     * Cell 69, the container step of getRadius and the highest index the 70-slot cells array
     * allows.
     */
    private static PacketContainer getHandle_69(WrapperPlayServerExplosion packet) {
        CallSiteLinkage standby = CallSiteLinkage.cells.get(69);
        if (standby == null) {
            try {
                standby = CallSiteLinkage.keep(69, CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                standby = CallSiteLinkage.keep(69, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) standby.get()).getTarget().invokeExact(packet);
        } catch (Throwable error) {
            throw CallSiteLinkage.pass(error);
        }
    }
}
