/*
 * Wraps a ProtocolLib PacketContainer for one PacketType and exposes getters and setters named for
 * food, food saturation and health, each a read or write at a fixed index through a
 * StructureModifier taken from the wrapper's handle. None of these library calls is written
 * directly: each step goes through a private static helper that, on first use, links a
 * ConstantCallSite through the bootstrap method lIlllIIIlllII and caches it, or its linkage error,
 * in its own slot of Linkage.cells. The bootstrap finds its target member in the memberNames and
 * memberClasses tables, which initStrings and initMembers build from decodedStrings when the class
 * loads. The static initializer must therefore fill constants, then decodedStrings, then the
 * member tables, before TYPE is resolved through the same mechanism.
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

public class WrapperPlayServerUpdateHealth extends AbstractPacket {
    /**
     * Resolved once in the static initializer through cell 0, after all lookup tables exist; if
     * that linking fails, the cached error is thrown and class initialization fails with it.
     */
    public static final PacketType TYPE;
    
    
    static {
        // Order matters: initStrings indexes decodedStrings by constants, initMembers reads
        // decodedStrings, and the bootstrap reached by createPacketType reads memberNames,
        // memberClasses and constants.
        initConstants();
        initStrings();
        initMembers();
        TYPE = createPacketType();
    }
    
    public int getFood() {
        // Chains four linked calls, innermost first: getHandle (cell 5) gives this wrapper's
        // PacketContainer, toModifier (cell 4) turns it into a StructureModifier, readObject (cell
        // 3) reads index 0, and unboxInt (cell 2) converts the result to int. The (Integer) cast
        // throws ClassCastException if the slot holds some other type.
        return unboxInt((Integer) readObject(toModifier(getHandle(this)), 0));
    }
    
    /**
     * Filled by initStrings; slot indices come from constants, and a slot whose decoder throws
     * holds null because the decoders catch and return null.
     */
    private static String[] decodedStrings;
    
    // Holds one lazily linked call site (or its linkage failure) per cell
    private static final class Linkage {
        /**
         * One slot per linked helper, indices 0 to 31, each used by exactly one method; a slot
         * goes from null to a Linkage at most once and is never changed afterwards.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(32);
        /**
         * Exactly one of value and error is meaningful, because every caller of keep passes null
         * for the other.
         */
        final Object value;
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only while the slot is still empty, so when two threads link
            // the same slot at once the first stored result wins and the other thread's result is
            // dropped.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            // Re-reading the slot returns the winner, so all callers see the same call site or the
            // same error.
            return cells.get(cell);
        }
        
        Object get() {
            // Replaying the stored error makes a failed link fail the same way on every later call
            // without running the bootstrap again.
            if (error != null) throw error;
            return value;
        }
        
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                // args has the shape (lookup, name, expected MethodType), matching the bootstrap's
                // parameter list.
                Object result = bootstrap.invokeWithArguments(args);
                // A bootstrap that returns null or a non-CallSite is rejected here, and the
                // resulting ClassCastException is wrapped below.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // The target must match the requested type exactly because every caller invokes it
                // with invokeExact; a mismatch fails here, at link time, instead of on each call.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Accepts only bootstraps that take at least two arguments with a Lookup first.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passing the bootstrap result through the identity handle for the class in
                // args[2] casts it to that class, so a result of the wrong type throws
                // ClassCastException, which is wrapped below.
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned unchanged.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            // Defaults to IncompatibleClassChangeError; the checks below replace it for the three
            // reflective exception kinds, for example NoSuchFieldException becomes
            // NoSuchFieldError.
            LinkageError res = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) res = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) res = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) res = new NoSuchFieldError(e.getMessage());
            // Keeps the root cause when there is one, otherwise the reflective exception itself.
            res.initCause(e.getCause() == null ? e : e.getCause());
            return res;
        }
        
        /**
         * Throws any throwable without declaring it: the cast to T is erased, so checked
         * exceptions from invokeExact escape unchanged. The RuntimeException return type lets
         * callers write throw rethrow(t), so the compiler sees that branch end.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }
    
    /**
     * Small int table used as array indices, field indices, a key length and the cipher mode
     * throughout; initConstants must run before anything reads it.
     */
    private static int[] constants;
    
    private static void initConstants() {
        // Fifteen entries, each computed from literal arithmetic or string lengths, so the values
        // are fixed when the class loads.
        constants = new int[15];
        constants[0] = (0xa6 ^ 0x97) & ~(0x51 ^ 0x60);
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x77 ^ 0x73;
        constants[5] = 0x17 ^ 6 ^ (0x33 ^ 0x27);
        constants[6] = 66 + 57 - 121 + 146 ^ 148 + 93 - 110 + 22;
        constants[7] = 0x4d ^ 0x4b;
        constants[8] = 29 + 105 - 8 + 32 ^ 6 + 104 - 53 + 89;
        constants[9] = 0x48 ^ 0x4f;
        constants[10] = 0x70 ^ 0x33 ^ (0x16 ^ 0x5d);
        constants[11] = " ".length() ^ (0x31 ^ 0x3b);
        constants[12] = 0xb6 ^ 0xbf;
        constants[13] = 0xb5 ^ 0xbf;
        constants[14] = 0xa5 ^ 0x8e ^ (0x94 ^ 0xb1);
    }

    public void setHealth(float value) {
        // Innermost first: getHandleForSetHealth (cell 8), toModifierForSetHealth (cell 7),
        // boxFloat (cell 9), then writeField (cell 6) at field index constants[0]. The returned
        // modifier is discarded. These cells are separate from the getters' cells, so linking here
        // does not link them.
        writeField(toModifierForSetHealth(getHandleForSetHealth(this)), constants[0], boxFloat(value));
    }
    
    // Bootstrap: resolves the encoded member reference "class, name, kind, descriptor or type index"
    private static CallSite lIlllIIIlllII(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // s is the call-site name parsed as an index into memberNames; the entry is split on
            // the separator held in decodedStrings[constants[0]] into class name, member name, a
            // kind field and a type field.
            String[] split = memberNames[Integer.parseInt(s)].split(decodedStrings[constants[0]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // Only the kind field's length matters, not its content: up to constants[3] characters
            // means a method, anything longer means a field.
            int length = split[constants[2]].length();
            if (length <= constants[3]) {
                // For methods the fourth field is a JVM method descriptor resolved with this
                // class's loader; a length of exactly constants[3] selects a virtual method, a
                // shorter one a static method.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]],
                        WrapperPlayServerUpdateHealth.class.getClassLoader());
                if (length == constants[3]) {
                    // The lookup is the one each helper creates in this class, so access is
                    // checked as from this class.
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the fourth field is an index into memberClasses giving the field's
                // type, and the length picks getter, static getter or setter, with any other
                // length meaning static setter.
                Class typeLookup = memberClasses[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so a cell never needs to be relinked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure is printed and null is returned; Linkage.link then rejects the null with
            // a ClassCastException wrapped in BootstrapMethodError, which the calling helper
            // caches in its cell.
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Encoded member references indexed by call-site name; filled by initMembers.
     */
    private static String[] memberNames;
    /**
     * Field types looked up by index from the fourth field of a field entry.
     */
    private static Class[] memberClasses;
    
    public float getFoodSaturation() {
        // Same read chain as getFood, but at index 1 with a Float result, through cells 18, 17, 16
        // and 15 in that order; the cast throws ClassCastException if the value is not a Float.
        return unboxFloat((Float) readObjectAgain(toModifierForRead(getHandleForRead(this)), 1));
    }
    
    private static String decryptDesTruncated(String input, String key) {
        try {
            // The DES key is the first constants[10] bytes of a MessageDigest hash of the key
            // string.
            SecretKeySpec key3 = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The cipher mode comes from constants[3].
            cipher.init(constants[3], key3);
            // The input is Base64 text; the decrypted bytes are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including bad Base64 or bad padding, is printed and yields null instead
            // of an exception.
            e.printStackTrace();
        }
        return null;
    }
    
    public float getHealth() {
        // Reads index 0 through cells 22, 21 and 20, then unboxes the Float through cell 19; the
        // cast fails if the value is not a Float.
        return unboxFloatForHealth((Float) readObjectForHealth(toModifierForHealth(getHandleForHealth(this)), 0));
    }
    
    private static void initStrings() {
        // Slots are written in no sequential order, by constant index, and each slot's decoder is
        // fixed here; initMembers later copies these slots into memberNames under other indices.
        decodedStrings = new String[constants[14]];
        decodedStrings[constants[0]] = decryptDesTruncated("", "");
        decodedStrings[constants[1]] = decodeXor("", "");
        decodedStrings[constants[3]] = decryptDes("", "");
        decodedStrings[constants[2]] = decryptDes("", "");
        decodedStrings[constants[4]] = decryptDes("", "");
        decodedStrings[constants[5]] = decryptDes("", "");
        decodedStrings[constants[7]] = decryptDes("", "");
        decodedStrings[constants[9]] = decryptDes("", "");
        decodedStrings[constants[10]] = decodeXor("", "");
        decodedStrings[constants[12]] = decryptDes("", "");
        decodedStrings[constants[13]] = decryptDes("", "");
        decodedStrings[constants[11]] = decryptDesTruncated("", "");
        decodedStrings[constants[8]] = decryptDesTruncated("", "");
        decodedStrings[constants[6]] = decryptDes("", "");
    }
    
    private static String decodeXor(String input, String key) {
        // Base64-decodes the input to UTF-8 text first, then XORs each character with one key
        // character. The key index starts at constants[0], rises by one per character and wraps by
        // the key length, so with a two-character key and a start of 0 the characters pair with
        // key positions 0, 1, 0, 1.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] keyCharArray = key.toCharArray(), inputCharArray = input.toCharArray();
        int i = constants[0];
        for (char c : inputCharArray) {
            // Each XOR acts on one UTF-16 char, so the output has exactly as many chars as the
            // decoded input.
            output.append((char) (c ^ keyCharArray[i % keyCharArray.length]));
            i++;
        }
        return String.valueOf(output);
    }
    
    public WrapperPlayServerUpdateHealth() {
        // Both arguments are evaluated before the superclass constructor runs: the container is
        // built from the PacketType linked in cell 10, and the PacketType linked in cell 11 is
        // passed alongside it.
        super(new PacketContainer(packetTypeForContainer()), packetTypeForSuper());
        // After super returns, this wrapper's handle (cell 14) is turned into a modifier (cell 13)
        // and passed to the call in cell 12; its returned modifier is discarded.
        initModifier(toModifierFromHandle(getHandleFromWrapper(this)));
    }
    
    private static String decryptDes(String input, String key) {
        try {
            // Unlike decryptDesTruncated, the whole digest is used as the key bytes, and the key
            // and cipher algorithm names come from their own literals.
            SecretKeySpec key3 = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], key3);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public void setFoodSaturation(float value) {
        // Innermost first: getHandleForWrite (cell 25), toModifierForWrite (cell 24),
        // boxFloatForWrite (cell 26), then writeFieldAgain (cell 23) at field index constants[1];
        // the returned modifier is discarded.
        writeFieldAgain(toModifierForWrite(getHandleForWrite(this)), constants[1], boxFloatForWrite(value));
    }
    
    public WrapperPlayServerUpdateHealth(PacketContainer packet) {
        // Wraps an existing container; the PacketType handed to the superclass comes from cell 27.
        super(packet, packetTypeForPacket());
    }
    
    public void setFood(int value) {
        // Innermost first: getHandleForSetFood (cell 30), toModifierForSetFood (cell 29),
        // boxInteger (cell 31), then writeFieldForInt (cell 28) at field index constants[0].
        writeFieldForInt(toModifierForSetFood(getHandleForSetFood(this)), constants[0], boxInteger(value));
    }
    
    private static void initMembers() {
        // Slots are filled from decodedStrings under different indices, so the index that a
        // call-site name parses to in the bootstrap must name the slot set here.
        memberNames = new String[constants[6]];
        memberNames[constants[7]] = decodedStrings[constants[1]];
        memberNames[constants[2]] = decodedStrings[constants[3]];
        memberNames[constants[8]] = decodedStrings[constants[2]];
        memberNames[constants[4]] = decodedStrings[constants[4]];
        memberNames[constants[5]] = decodedStrings[constants[5]];
        memberNames[constants[9]] = decodedStrings[constants[7]];
        memberNames[constants[10]] = decodedStrings[constants[9]];
        memberNames[constants[0]] = decodedStrings[constants[10]];
        memberNames[constants[11]] = decodedStrings[constants[12]];
        memberNames[constants[12]] = decodedStrings[constants[13]];
        memberNames[constants[1]] = decodedStrings[constants[11]];
        memberNames[constants[13]] = decodedStrings[constants[8]];
        memberNames[constants[3]] = decodedStrings[constants[6]];
        // Field entries choose their type by index into this table; only the slots at constants[1]
        // and constants[0] are set.
        memberClasses = new Class[constants[3]];
        memberClasses[constants[1]] = PacketContainer.class;
        memberClasses[constants[0]] = PacketType.class;
    }
    
    private static PacketType createPacketType() {
        // The fast path reads the cell without locking; only the first callers link, and
        // Linkage.keep makes concurrent first callers agree on one result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, the call-site name and the exact
                // type ()PacketType that link checks the target against.
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target type, and the
            // (PacketType) cast on the result gives this call the ()PacketType shape.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // Whatever the target throws, checked or not, is rethrown unchanged.
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle of this class's static bootstrap with the (Lookup, String,
        // MethodType)CallSite signature; other helpers call this only while their own cell is
        // empty.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(WrapperPlayServerUpdateHealth.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError, so the cell
                // stores and replays an Error, which the helpers' catch blocks expect.
                linked = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // A cached failure throws here, so a helper's link attempt fails with the same error and
        // caches it in its own cell as well.
        return (MethodHandle) linked.get();
    }
    
    private static MethodType bootstrapType() {
        // Must match the bootstrap's parameter list exactly, since findStatic compares the full
        // type.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    
    private static MethodType packetTypeType() {
        // Shared by the four cells that yield a PacketType: 0, 10, 11 and 27.
        return MethodType.methodType(PacketType.class);
    }
    
    /**
     * Cell 2 with type (Integer)int; the (int) cast on invokeExact's result is what gives the call
     * an int return in its type.
     */
    private static int unboxInt(Integer x) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intFromIntegerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType intFromIntegerType() {
        return MethodType.methodType(int.class, Integer.class);
    }
    
    /**
     * Cell 3 with type (StructureModifier, int)Object; cells 16 and 20 link the same shape, but
     * each links and caches on its own.
     */
    private static Object readObject(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Shared by the three read cells 3, 16 and 20.
     */
    private static MethodType readType() {
        return MethodType.methodType(Object.class, StructureModifier.class, int.class);
    }
    
    /**
     * Cell 4 of the seven cells typed (PacketContainer)StructureModifier: 4, 7, 13, 17, 21, 24 and
     * 29.
     */
    private static StructureModifier toModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType toModifierType() {
        return MethodType.methodType(StructureModifier.class, PacketContainer.class);
    }
    
    /**
     * Cell 5 with type (WrapperPlayServerUpdateHealth)PacketContainer; cells 8, 14, 18, 22, 25 and
     * 30 use the same shape.
     */
    private static PacketContainer getHandle(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType getHandleType() {
        return MethodType.methodType(PacketContainer.class, WrapperPlayServerUpdateHealth.class);
    }
    
    /**
     * Cell 6 with type (StructureModifier, int, Object)StructureModifier, as are cells 23 and 28;
     * the value is typed Object, so boxed Float and Integer values fit one shape.
     */
    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType writeType() {
        return MethodType.methodType(StructureModifier.class, StructureModifier.class, int.class, Object.class);
    }
    
    private static StructureModifier toModifierForSetHealth(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static PacketContainer getHandleForSetHealth(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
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
    
    /**
     * Cell 9 with type (float)Float; cell 26 links the same shape for setFoodSaturation.
     */
    private static Float boxFloat(float x) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType boxFloatType() {
        return MethodType.methodType(Float.class, float.class);
    }
    
    /**
     * Cell 10, used only by the no-argument constructor to build the new container.
     */
    private static PacketType packetTypeForContainer() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 11, the PacketType passed to the superclass by the no-argument constructor.
     */
    private static PacketType packetTypeForSuper() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 12, the only cell typed (StructureModifier)StructureModifier.
     */
    private static StructureModifier initModifier(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType modifierToModifierType() {
        return MethodType.methodType(StructureModifier.class, StructureModifier.class);
    }
    
    /**
     * Cell 13, used only by the no-argument constructor after the superclass constructor returns.
     */
    private static StructureModifier toModifierFromHandle(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 14, giving the handle that the no-argument constructor turns into a modifier.
     */
    private static PacketContainer getHandleFromWrapper(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 15 with type (Float)float, used by getFoodSaturation; cell 19 links the same shape for
     * getHealth.
     */
    private static float unboxFloat(Float x) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    private static MethodType unboxFloatType() {
        return MethodType.methodType(float.class, Float.class);
    }
    
    /**
     * Cell 16, the read step of getFoodSaturation.
     */
    private static Object readObjectAgain(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 17, the modifier step of getFoodSaturation.
     */
    private static StructureModifier toModifierForRead(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 18, the handle step of getFoodSaturation.
     */
    private static PacketContainer getHandleForRead(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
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
    
    /**
     * Cell 19, the unboxing step of getHealth.
     */
    private static float unboxFloatForHealth(Float x) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxFloatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 20, the read step of getHealth.
     */
    private static Object readObjectForHealth(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 21, the modifier step of getHealth.
     */
    private static StructureModifier toModifierForHealth(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 22, the handle step of getHealth.
     */
    private static PacketContainer getHandleForHealth(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 23, the write step of setFoodSaturation.
     */
    private static StructureModifier writeFieldAgain(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 24, the modifier step of setFoodSaturation.
     */
    private static StructureModifier toModifierForWrite(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 25, the handle step of setFoodSaturation.
     */
    private static PacketContainer getHandleForWrite(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 26, the boxing step of setFoodSaturation.
     */
    private static Float boxFloatForWrite(float x) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxFloatType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (Float) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 27, the PacketType passed to the superclass by the constructor that takes an existing
     * container.
     */
    private static PacketType packetTypeForPacket() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 28, the write step of setFood.
     */
    private static StructureModifier writeFieldForInt(StructureModifier modifier, int index, Object value) {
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
    
    /**
     * Cell 29, the modifier step of setFood.
     */
    private static StructureModifier toModifierForSetFood(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", toModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * Cell 30, the handle step of setFood.
     */
    private static PacketContainer getHandleForSetFood(WrapperPlayServerUpdateHealth wrapper) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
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
    
    /**
     * Cell 31 with type (int)Integer, the boxing step of setFood and the last slot of the 32-slot
     * cell array.
     */
    private static Integer boxInteger(int x) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntegerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(x);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }
    
    /**
     * The only (int)Integer shape, used by cell 31.
     */
    private static MethodType boxIntegerType() {
        return MethodType.methodType(Integer.class, int.class);
    }
}
