/*
 * Wraps a ProtocolLib packet container for a server multi-block-change packet and exposes its
 * chunk coordinate and its array of block change records through a getter and a setter for each.
 * Each access to the packet, its type and its structure modifiers goes through a private link
 * method. That method resolves a method handle lazily through the class's own bootstrap method,
 * which reads a member reference from a string table, and caches the resulting call site in one of
 * twenty shared cells. The static initializer must fill the integer table, then the decoded
 * strings, then the bootstrap strings, and only then link TYPE, because each step indexes arrays
 * filled by the step before it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.ChunkCoordIntPair;
import com.comphenix.protocol.wrappers.MultiBlockChangeInfo;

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

public class WrapperPlayServerMultiBlockChange extends AbstractPacket {
    /**
     * Packet type resolved once, through cell 0, while the class initializes.
     */
    public static final PacketType TYPE;

    /**
     * Field types for getter and setter lookups in bootstrap, chosen by an index parsed from the
     * reference string.
     */
    private static Class[] classes;
    /**
     * Small constants used as array indices, cipher mode and kind selectors everywhere else, so
     * they are filled before anything else.
     */
    private static int[] ints;
    /**
     * Strings recovered by the three decoders; the entry at ints[0] is the separator that
     * bootstrap splits references on.
     */
    private static String[] decodedStrings;
    /**
     * Member-reference strings, looked up by the call-site name parsed as an integer.
     */
    private static String[] bootstrapStrings;
    static {
        // Order matters: each initializer indexes arrays produced by the previous one, and
        // linkType runs bootstrap, which needs all of them.
        initInts();
        initDecodedStrings();
        initBootstrapStrings();
        TYPE = linkType();
    }

    /**
     * Copies decoded entries into the bootstrap table in a permuted order, so a call-site name n
     * selects bootstrapStrings[n]; needs decodedStrings to be populated first.
     */
    private static void initBootstrapStrings() {
        bootstrapStrings = new String[ints[6]];
        bootstrapStrings[ints[4]] = decodedStrings[ints[1]];
        bootstrapStrings[ints[7]] = decodedStrings[ints[3]];
        bootstrapStrings[ints[8]] = decodedStrings[ints[2]];
        bootstrapStrings[ints[2]] = decodedStrings[ints[4]];
        bootstrapStrings[ints[5]] = decodedStrings[ints[5]];
        bootstrapStrings[ints[3]] = decodedStrings[ints[7]];
        bootstrapStrings[ints[0]] = decodedStrings[ints[8]];
        bootstrapStrings[ints[9]] = decodedStrings[ints[9]];
        bootstrapStrings[ints[1]] = decodedStrings[ints[6]];
        // Sized by ints[3], which is 2, so only the two field types below can be named by a getter
        // or setter reference.
        classes = new Class[ints[3]];
        classes[ints[1]] = PacketContainer.class;
        classes[ints[0]] = PacketType.class;
    }

    /**
     * Hashes the key with MessageDigest, uses the digest bytes as the secret key, Base64-decodes
     * the input and decrypts it into a UTF-8 string; the algorithms are the ones named by the
     * literals.
     */
    private static String decryptDigest(String o, String key) {
        try {
            SecretKeySpec ke = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher de = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            de.init(ints[3], ke);
            return new String(de.doFinal(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure is printed and yields null, which leaves a null table entry that
            // bootstrap later fails on when it splits it.
            ex.printStackTrace();
        }
        return null;
    }

    // Resolves an encoded member reference into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // The call-site name is an index into bootstrapStrings; the reference splits into class
        // name, member name, a kind fragment whose length alone matters, and a descriptor or class
        // index.
        try {
            String[] nameFrags = bootstrapStrings[Integer.parseInt(name)].split(decodedStrings[ints[0]]);
            Class targetClass = Class.forName(nameFrags[ints[0]]);
            String targetName = nameFrags[ints[1]];
            int desc = nameFrags[ints[2]].length();
            MethodHandle m = null;
            // Lengths up to 2 mean a method: exactly 2 gives findVirtual, and anything shorter
            // gives findStatic; for example, a kind fragment of length 1 links a static method.
            if (desc <= ints[3]) {
                // The descriptor is resolved with this class's own loader so that types it
                // mentions resolve the same way the class itself does.
                MethodType mt = MethodType.fromMethodDescriptorString(nameFrags[ints[3]], WrapperPlayServerMultiBlockChange.class.getClassLoader());
                if (desc == ints[3]) m = lookup.findVirtual(targetClass, targetName, mt);
                else m = lookup.findStatic(targetClass, targetName, mt);
            } else {
                // Longer kind fragments mean a field: length 3 is an instance getter, the lengths
                // in ints[4] and ints[5] are a static getter and an instance setter, and any other
                // length is a static setter.
                Class ty = classes[Integer.parseInt(nameFrags[ints[3]])];
                if (desc == ints[2]) m = lookup.findGetter(targetClass, targetName, ty);
                else if (desc == ints[4]) m = lookup.findStaticGetter(targetClass, targetName, ty);
                else if (desc == ints[5]) m = lookup.findSetter(targetClass, targetName, ty);
                else m = lookup.findStaticSetter(targetClass, targetName, ty);
            }
            // A ConstantCallSite fixes the target for good; Linkage.site then checks that its type
            // equals the type that was requested.
            return new ConstantCallSite(m);
        } catch (Exception ex){
            // On failure this prints and returns null; Linkage.site rejects null as not a CallSite
            // and throws BootstrapMethodError, which the link method then caches.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sized by ints[10] and filled through three decoders; needs the ints table to be filled
     * first.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[ints[10]];
        decodedStrings[ints[0]] = decodeXor("", "");
        decodedStrings[ints[1]] = decodeXor("", "");
        decodedStrings[ints[3]] = decryptDigest("", "");
        decodedStrings[ints[2]] = decodeXor("", "");
        decodedStrings[ints[4]] = decryptDigest("", "");
        decodedStrings[ints[5]] = decryptDes("", "");
        decodedStrings[ints[7]] = decryptDes("", "");
        decodedStrings[ints[8]] = decryptDes("", "");
        decodedStrings[ints[9]] = decryptDigest("", "");
        decodedStrings[ints[6]] = decryptDes("", "");
    }

    /**
     * Wraps an existing container and passes the superclass the packet type linked through cell 2.
     */
    public WrapperPlayServerMultiBlockChange(PacketContainer packet) {
        super(packet, linkSuperType());
    }

    
    /**
     * Retrieve chunk.
     * <p>
     * Notes: chunk coordinate
     * @return The current Chunk
     */
    public ChunkCoordIntPair getChunk() {
        // Three linked calls: the wrapper maps to its PacketContainer (cell 8), that container to
        // a StructureModifier (cell 7), and a read at index ints[0] (cell 6); the cast throws if
        // the stored value is not a ChunkCoordIntPair.
        return (ChunkCoordIntPair) linkRead(linkModifier2(linkHandle2(this)), ints[0]);
    }
    
    /**
     * Set chunk.
     * @param value - new value.
     */
    public void setChunk(ChunkCoordIntPair value) {
        // Uses the same chain through cells 5, 4 and 3; the modifier returned by the write is
        // discarded.
        linkWrite(linkModifier(linkHandle(this)), ints[0], value);
    }
    
    /**
     * Retrieve the array of records contained in this multi block change.
     * @return The current records
     */
    public MultiBlockChangeInfo[] getRecords() {
        // Reads through cells 11, 10 and 9; the array cast fails if the field holds another type.
        return (MultiBlockChangeInfo[]) linkRead2(linkModifier3(linkHandle3(this)), ints[0]);
    }
    
    /**
     * Set records.
     * @param value - new value.
     */
    public void setRecords(MultiBlockChangeInfo[] value) {
        // Writes through cells 19, 18 and 17, passing the array as the Object argument that
        // writeType requires.
        linkWrite2(linkModifier6(linkHandle5(this)), ints[0], value);
    }

    /**
     * Eleven constants, filled before any other table because every other initializer indexes
     * through them.
     */
    private static void initInts() {
        ints = new int[11];
        ints[0] = (215+99-205+145 ^52+43-10+96)&(0x7C^0x55^(0x42^0x20)^-" ".length());
        // The values read from string lengths are plain: ints[1] is 1, ints[2] is 3 and ints[3] is
        // 2.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x94^0x8A^(0x68^0x72);
        ints[5] = 0+138-125+157^133+118-146+70;
        ints[6] = 0xA4^0xAD;
        ints[7] = 0x25^0x23;
        ints[8] = 0x14^3^(0xC^0x1C);
        ints[9] = 0xAE^0x9D^(0x33^8);
        ints[10] = 0x7F^6^(0xFC^0x8F);
    }

    /**
     * Builds a fresh container of the type from cell 12, passes the superclass the type from cell
     * 13, then runs the cell 16, 15 and 14 chain on the new packet.
     */
    public WrapperPlayServerMultiBlockChange() {
        super(new PacketContainer(linkNewType()), linkSuperType2());
        // The returned modifier is discarded; only what the linked call does to the new packet
        // matters.
        linkModifier4(linkModifier5(linkHandle4(this)));
    }

    /**
     * Like decryptDigest, but Arrays.copyOf trims the digest to ints[9] bytes, or pads it with
     * zeros if the digest is shorter, to form a DES key.
     */
    private static String decryptDes(String o, String key) {
        try {
            SecretKeySpec ke = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[9]), "DES");
            Cipher d = Cipher.getInstance("DES");
            d.init(ints[3], ke);
            return new String(d.doFinal(Base64.getDecoder().decode(o.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String enc, String key) {
        // The input is Base64-decoded first; the XOR below works on the decoded characters.
        String dec = new String(Base64.getDecoder().decode(enc.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder s = new StringBuilder();
        // The key position starts at ints[0] and advances once per character, wrapping by modulo;
        // a two-character key makes successive characters alternate between its two key
        // characters, and an empty key makes the modulo throw ArithmeticException.
        int k = ints[0];
        for (char c : dec.toCharArray()) {
            s.append((char) (c ^ key.toCharArray()[k % key.length()]));
            k++;
        }
        return String.valueOf(s);
    }

    // Lazily linked call site or handle, cached once per cell.
    private static final class Linkage {
        /**
         * Twenty slots, one fixed index per link method (0 to 19); no two methods share a slot.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(20);
        final Object value;
        /**
         * A filled cell holds either a linked value or the error that linking raised.
         */
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * compareAndSet installs only into an empty cell, so when threads race, the first to
         * finish wins and all of them return the winner's entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every later call, so linking is never retried.
            if (error != null) { throw error; }
            return value;
        }

        /**
         * Calls bootstrap with (lookup, name, type); arguments[2] is the requested MethodType, and
         * the target's type must equal it or invokeExact callers would break.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) { throw new ClassCastException(); }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) { throw new WrongMethodTypeException(); }
                return made;
            } catch (Error normal) { throw normal; }
            catch (Throwable mask) { throw new BootstrapMethodError(mask); }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error normal) { throw normal; }
            catch (Throwable mask) { throw new BootstrapMethodError(mask); }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a LinkageError cause is
         * returned as it is, otherwise the default IncompatibleClassChangeError is replaced for
         * the three specific exception kinds.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) { return (LinkageError) ex.getCause(); }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // A NoSuchMethodException with no cause, for example, becomes a NoSuchMethodError
            // whose cause is that exception itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked ones too, through an unchecked generic cast; it never
         * returns, and the RuntimeException return type lets callers write throw pass(x) so the
         * compiler accepts it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T { throw (T) ex; }
    }

    /**
     * Reads cell 0 and bootstraps only if it is empty; a LinkageError is cached in place of a
     * value.
     */
    private static PacketType linkType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            linked = Linkage.keep(0,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    packetTypeType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        // invokeExact requires the call's static type to match packetTypeType exactly, hence the
        // cast to PacketType; exceptions from the target are rethrown unchanged through pass.
        try { return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact()); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 1 caches the handle to this class's own bootstrap method; every other link method calls
     * this on its first resolution.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1,
                MethodHandles.lookup()
                    .findStatic(WrapperPlayServerMultiBlockChange.class,
                        "" + "",
                        bootstrapType()),
                        null);
        } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into LinkageErrors before caching, so get()
            // can throw them unchecked.
            linked = Linkage.keep(1, null, Linkage.failure(error));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match bootstrap's parameters (Lookup, String, MethodType) and its CallSite return, or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * No arguments, returning PacketType; shared by cells 0, 2, 12 and 13.
     */
    private static MethodType packetTypeType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2, used only by the constructor that wraps an existing container.
     */
    private static PacketType linkSuperType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    packetTypeType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
        try { return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact()); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 3; the arguments' static types must be exactly (StructureModifier, int, Object) for
     * invokeExact, which is why value is declared as Object.
     */
    private static StructureModifier linkWrite(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    writeType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Write signature shared by cells 3 and 17.
     */
    private static MethodType writeType() {
        Class<?>[] parameters = {
            StructureModifier.class,
            int.class,
            Object.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 4; maps a container to a StructureModifier for setChunk.
     */
    private static StructureModifier linkModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    modifierType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Container-to-modifier signature shared by cells 4, 7, 10, 15 and 18.
     */
    private static MethodType modifierType() {
        Class<?>[] parameters = { PacketContainer.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5; maps this wrapper to its container for setChunk.
     */
    private static PacketContainer linkHandle(WrapperPlayServerMultiBlockChange instance) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    handleType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try { return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(instance)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Wrapper-to-container signature shared by cells 5, 8, 11, 16 and 19.
     */
    private static MethodType handleType() {
        Class<?>[] parameters = {
            WrapperPlayServerMultiBlockChange.class };
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6; the (Object) cast keeps the return type exact for invokeExact.
     */
    private static Object linkRead(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    readType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
        try { return (Object) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Read signature shared by cells 6 and 9.
     */
    private static MethodType readType() {
        Class<?>[] parameters = {
            StructureModifier.class,
            int.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 7, the modifier step of getChunk.
     */
    private static StructureModifier linkModifier2(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    modifierType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 8, the container step of getChunk.
     */
    private static PacketContainer linkHandle2(WrapperPlayServerMultiBlockChange instance) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) try {
            linked = Linkage.keep(8,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    handleType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
        }
        try { return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(instance)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 9, the read step of getRecords.
     */
    private static Object linkRead2(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) try {
            linked = Linkage.keep(9,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    readType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
        }
        try { return (Object) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 10, the modifier step of getRecords.
     */
    private static StructureModifier linkModifier3(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) try {
            linked = Linkage.keep(10,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    modifierType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 11, the container step of getRecords.
     */
    private static PacketContainer linkHandle3(WrapperPlayServerMultiBlockChange instance) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) try {
            linked = Linkage.keep(11,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    handleType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
        }
        try { return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(instance)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 12; gives the type used to build the fresh container in the no-argument constructor.
     */
    private static PacketType linkNewType() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) try {
            linked = Linkage.keep(12,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    packetTypeType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
        }
        try { return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact()); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 13; gives the type that the no-argument constructor passes to the superclass.
     */
    private static PacketType linkSuperType2() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) try {
            linked = Linkage.keep(13,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    packetTypeType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
        }
        try { return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact()); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 14; takes a modifier and returns a modifier, applied last in the no-argument
     * constructor.
     */
    private static StructureModifier linkModifier4(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) try {
            linked = Linkage.keep(14,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    modifierOfModifierType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(modifier)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Modifier-to-modifier signature, used only by cell 14.
     */
    private static MethodType modifierOfModifierType() {
        Class<?>[] parameters = {
            StructureModifier.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 15, the modifier step of the no-argument constructor.
     */
    private static StructureModifier linkModifier5(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) try {
            linked = Linkage.keep(15,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    modifierType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 16, the container step of the no-argument constructor.
     */
    private static PacketContainer linkHandle4(WrapperPlayServerMultiBlockChange instance) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) try {
            linked = Linkage.keep(16,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    handleType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
        }
        try { return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(instance)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 17, the write step of setRecords.
     */
    private static StructureModifier linkWrite2(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) try {
            linked = Linkage.keep(17,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    writeType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 18, the modifier step of setRecords.
     */
    private static StructureModifier linkModifier6(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) try {
            linked = Linkage.keep(18,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    modifierType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
        }
        try { return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

    /**
     * Cell 19, the container step of setRecords and the last cell in the table.
     */
    private static PacketContainer linkHandle5(WrapperPlayServerMultiBlockChange instance) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) try {
            linked = Linkage.keep(19,
                Linkage.site(bootstrapHandle(),
                    MethodHandles.lookup(),
                    "" + "",
                    handleType()),
                    null);
        } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
        }
        try { return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(instance)); }
        catch (Throwable mask) { throw Linkage.pass(mask); }
    }

}
