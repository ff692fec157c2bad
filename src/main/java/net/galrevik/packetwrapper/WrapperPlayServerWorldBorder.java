/*
 * Reads and writes the fields of a packet held in a ProtocolLib PacketContainer, one of which is
 * an EnumWrappers.WorldBorderAction. The getters and setters do not call the container directly;
 * each goes through a chain of small static helpers. Each public accessor fetches this wrapper's
 * packet, obtains a StructureModifier from it, reads or writes one slot by index, and boxes or
 * unboxes the value. Every step runs through its own call site, built lazily and kept in a
 * numbered Linkage cell. On first use, a cell asks bootstrap, located by type through
 * bootstrapHandle, to turn a text spec from memberSpecs into a method or field handle, and stores
 * either the result or its LinkageError for all later calls. The static initializer must fill
 * constants, then names, then memberSpecs and classTable before TYPE is loaded, because bootstrap
 * reads all four tables.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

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
 * Extends AbstractPacket, whose constructors here receive a packet container and a PacketType; the
 * getPacket helpers read that container back from the wrapper passed to them.
 */
public class WrapperPlayServerWorldBorder extends AbstractPacket {

    /**
     * Set once, by the static initializer, from the call site in cell 0; if that link fails, the
     * error escapes class initialization.
     */
    public static final PacketType TYPE;
    /**
     * Field types for getter and setter specs, indexed by the number in a spec's third part: entry
     * 0 is PacketType and entry 1 is PacketContainer.
     */
    private static Class[] classTable;
    /**
     * Eighteen decoded strings filled by initNames; slot 0 is the separator bootstrap splits specs
     * on, and slots 1 to 17 are copied into memberSpecs.
     */
    private static String[] names;
    /**
     * Seventeen member descriptions; bootstrap splits each into class name, member name,
     * descriptor or type index, and a marker whose length picks the kind of lookup.
     */
    private static String[] memberSpecs;
    /**
     * Small integers used in place of literal indices; entries 0 to 5 equal their own index, and
     * the rest hold the values set in initConstants, such as entry 18 holding 18, the size of
     * names.
     */
    private static int[] constants;

    static {
        // constants comes first because both decoders and every array index below read it.
        initConstants();
        // names must be complete before initMemberSpecs copies from it.
        initNames();
        initMemberSpecs();
        // Runs the first call site; bootstrap reads memberSpecs, names and classTable, so this
        // call must follow the three init calls.
        TYPE = loadType();
    }

    /**
     * Fetches the packet, obtains its modifier, reads slot 0, casts the value to Integer and
     * unboxes it; a value of another type in that slot fails at the cast, here in this method.
     */
    public int getPortalTeleportBoundary() {
        return unboxInt((Integer) readField(getModifier(getPacket(this)), constants[0]));
    }

    /**
     * Same chain as the other getters, but reads slot 3 (constants[3] is 3) and expects a Double.
     */
    public double getRadius() {
        return unboxDouble((Double) readField6(getModifier2(getPacket2(this)), constants[3]));
    }

    /**
     * Reads slot 2 as a Double through its own four cells, separate from getRadius even though
     * both steps have the same types.
     */
    public double getOldRadius() {
        return unboxDouble2((Double) readField3(getModifier3(getPacket3(this)), constants[2]));
    }

    /**
     * Boxes the int, then writes it to slot 2 of the packet's modifier; the modifier returned by
     * the write is dropped.
     */
    public void setWarningDistance(int value) {
        writeField(getModifier4(getPacket4(this)), constants[2], boxInt(value));
    }

    /**
     * Base64-decodes data into UTF-8 text, then XORs each character with the key character at the
     * same position modulo the key length; with key "ab", characters 0, 1 and 2 are XORed with a,
     * b and a. The key must be non-empty whenever the decoded text has characters, because the
     * position is taken modulo the key length.
     */
    private static String decodeXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // i indexes the key and i1 the text; both start at 0 and rise together, so they stay equal
        // throughout the loop.
        int i = constants[0];
        char[] cs = data.toCharArray();
        int length = cs.length;
        int i1 = constants[0];
        while (i1 < length) {
            char c = cs[i1];
            // XORing two chars gives an int, and the cast keeps its low 16 bits as the output
            // character.
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            ++i;
            ++i1;
        }
        return String.valueOf(sb);
    }

    /**
     * Reads slot 1 as a Double; setCenterZ writes the same slot index.
     */
    public double getCenterZ() {
        return unboxDouble3((Double) readField4(getModifier5(getPacket5(this)), constants[1]));
    }

    // Resolves the member described by the spec entry at index s into a constant call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // s is the spec index, passed in as the call-site name; names[0] goes to String.split,
            // which reads it as a regular expression.
            String[] split = memberSpecs[Integer.parseInt(s)].split(names[constants[0]]);
            // Class.forName with one argument resolves through this class's loader and initializes
            // the named class.
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part, not its content, picks the member kind: lengths 0 to
            // 2 mean methods, and 3 or more mean fields.
            int length = split[constants[3]].length();
            if (length <= constants[2]) {
                // For methods, the third part is a JVM descriptor such as (I)Ljava/lang/Integer;,
                // resolved with this class's loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]], WrapperPlayServerWorldBorder.class.getClassLoader());
                // Length 2 means an instance method, whose handle takes the receiver as its first
                // parameter; lengths 0 and 1 fall through to findStatic.
                if (length == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // For fields, the third part is a decimal index into classTable, so a field spec
                // can name only one of its two classes as the field type; any other number throws
                // and is caught below.
                Class typeLookup = classTable[Integer.parseInt(split[constants[2]])];
                // Marker length 3 gives an instance getter, 4 a static getter, 5 an instance
                // setter, and any longer marker a static setter.
                if (length == constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite keeps its target fixed, so each cell resolves its member once.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure is printed and null is returned; Linkage.site rejects the null as not a
            // CallSite and wraps that in a BootstrapMethodError, which the calling helper stores
            // in its cell.
            ex.printStackTrace();
            return null;
        }
    }

    public void setRadius(double value) {
        writeField2(getModifier6(getPacket6(this)), constants[3], boxDouble(value));
    }

    public int getWarningDistance() {
        return unboxInt2((Integer) readField5(getModifier7(getPacket7(this)), constants[2]));
    }

    /**
     * Decrypts Base64 text with DES. The key is the first 8 bytes (constants[8]) of a digest of
     * the UTF-8 key, since DES takes an 8-byte key, and constants[2] is 2, the value of
     * Cipher.DECRYPT_MODE.
     */
    private static String decodeDes(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // A null result is stored in names and later copied into memberSpecs, where
            // bootstrap's split call fails; the call site built from that spec then fails to link.
            return null;
        }
    }

    /**
     * Fills all 18 slots of names, reaching them out of order through constants and using the
     * three decoders; each slot depends only on its own data and key pair.
     */
    private static void initNames() {
        // constants[18] is 18, one slot for each decoder call below.
        names = new String[constants[18]];
        names[constants[0]] = decodeDes("", "");
        names[constants[1]] = decodeDesRaw("", "");
        names[constants[2]] = decodeDes("", "");
        names[constants[3]] = decodeDes("", "");
        names[constants[4]] = decodeDes("", "");
        names[constants[5]] = decodeXor("", "");
        names[constants[12]] = decodeDes("", "");
        names[constants[10]] = decodeXor("", "");
        names[constants[8]] = decodeXor("", "");
        names[constants[14]] = decodeDes("", "");
        names[constants[7]] = decodeDes("", "");
        names[constants[13]] = decodeDes("", "");
        names[constants[9]] = decodeXor("", "");
        names[constants[16]] = decodeDesRaw("", "");
        names[constants[15]] = decodeXor("", "");
        names[constants[17]] = decodeDesRaw("", "");
        names[constants[11]] = decodeXor("", "");
        names[constants[6]] = decodeDes("", "");
    }

    /**
     * Writes the enum value as is to slot 0; unlike the numeric setters, it needs no boxing step.
     */
    public void setAction(EnumWrappers.WorldBorderAction value) {
        writeField3(getModifier8(getPacket8(this)), constants[0], value);
    }

    /**
     * Boxes the long through cell 36 and writes it to slot 0 through cells 33 to 35.
     */
    public void setSpeed(long value) {
        writeField4(getModifier9(getPacket9(this)), constants[0], boxLong(value));
    }

    /**
     * Writes an Integer to slot 0, the slot getPortalTeleportBoundary reads.
     */
    public void setPortalTeleportBoundary(int value) {
        writeField5(getModifier10(getPacket10(this)), constants[0], boxInt2(value));
    }

    /**
     * Boxes the value and writes it to slot 2, the slot getOldRadius reads.
     */
    public void setOldRadius(double value) {
        writeField6(getModifier11(getPacket11(this)), constants[2], boxDouble2(value));
    }

    /**
     * Unlike decodeDes, this passes the whole digest as the key, and the cipher and key algorithm
     * are named by the literals, so the digest length must suit that cipher; mode 2 is again
     * decryption, and any failure is printed and returns null.
     */
    private static String decodeDesRaw(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps an existing container and hands AbstractPacket the PacketType from cell 45 along with
     * it.
     */
    public WrapperPlayServerWorldBorder(PacketContainer packet) {
        super(packet, loadType2());
    }

    /**
     * Builds a fresh container from the type in cell 46, and gives the superclass the type from
     * cell 47.
     */
    public WrapperPlayServerWorldBorder() {
        super(new PacketContainer(loadType3()), loadType4());
        // Runs the new packet's modifier through wrapModifier; its return value is not kept, so
        // only side effects of that call matter.
        wrapModifier(getModifier12(getPacket12(this)));
    }

    /**
     * Reads slot 0 and casts it to the enum type directly; a null in the slot comes back as null.
     */
    public EnumWrappers.WorldBorderAction getAction() {
        return (EnumWrappers.WorldBorderAction) readField7(getModifier13(getPacket13(this)), constants[0]);
    }

    /**
     * Reads slot 0 as a Double through cells 54 to 57.
     */
    public double getCenterX() {
        return unboxDouble4((Double) readField8(getModifier14(getPacket14(this)), constants[0]));
    }

    /**
     * Boxes the int and writes it to slot 1, the slot getWarningTime reads.
     */
    public void setWarningTime(int value) {
        writeField7(getModifier15(getPacket15(this)), constants[1], boxInt3(value));
    }

    /**
     * Fills 19 entries; entries 1 to 3 come from the lengths of one-, two- and three-space
     * strings, which gives 1, 2 and 3.
     */
    private static void initConstants() {
        constants = new int[19];
        constants[0] = 0;
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 17;
        constants[7] = 10;
        constants[8] = 8;
        constants[9] = 12;
        constants[10] = 7;
        constants[11] = 16;
        constants[12] = 6;
        constants[13] = 11;
        constants[14] = 9;
        constants[15] = 14;
        constants[16] = 13;
        constants[17] = 15;
        constants[18] = 18;
    }

    /**
     * Writes a boxed double to slot 0 through cells 62 to 65.
     */
    public void setCenterX(double value) {
        writeField8(getModifier16(getPacket16(this)), constants[0], boxDouble3(value));
    }

    /**
     * Reads slot 1, casts it to Integer and unboxes it through cell 66.
     */
    public int getWarningTime() {
        return unboxInt3((Integer) readField9(getModifier17(getPacket17(this)), constants[1]));
    }

    /**
     * Reads slot 0, casts it to Long and unboxes it; setSpeed writes the same slot.
     */
    public long getSpeed() {
        return unboxLong((Long) readField10(getModifier18(getPacket18(this)), constants[0]));
    }

    /**
     * Copies names[1] to names[17] into the 17 slots of memberSpecs in a permuted order; for
     * example, memberSpecs[10] gets names[1] and memberSpecs[4] gets names[17]. names[0] is left
     * out because bootstrap uses it as the separator.
     */
    private static void initMemberSpecs() {
        memberSpecs = new String[constants[6]];
        memberSpecs[constants[7]] = names[constants[1]];
        memberSpecs[constants[8]] = names[constants[2]];
        memberSpecs[constants[9]] = names[constants[3]];
        memberSpecs[constants[10]] = names[constants[4]];
        memberSpecs[constants[5]] = names[constants[5]];
        memberSpecs[constants[11]] = names[constants[12]];
        memberSpecs[constants[3]] = names[constants[10]];
        memberSpecs[constants[2]] = names[constants[8]];
        memberSpecs[constants[13]] = names[constants[14]];
        memberSpecs[constants[15]] = names[constants[7]];
        memberSpecs[constants[12]] = names[constants[13]];
        memberSpecs[constants[14]] = names[constants[9]];
        memberSpecs[constants[0]] = names[constants[16]];
        memberSpecs[constants[1]] = names[constants[15]];
        memberSpecs[constants[16]] = names[constants[17]];
        memberSpecs[constants[17]] = names[constants[11]];
        memberSpecs[constants[4]] = names[constants[6]];
        // Two entries, read by field specs through their numeric third part.
        classTable = new Class[constants[2]];
        classTable[constants[1]] = PacketContainer.class;
        classTable[constants[0]] = PacketType.class;
    }

    public void setCenterZ(double value) {
        writeField9(getModifier19(getPacket19(this)), constants[1], boxDouble4(value));
    }

    /**
     * Cell 0. The first call builds a call site through bootstrap with type () -> PacketType and
     * keeps either the site or the LinkageError; later calls reuse whatever was kept.
     */
    private static PacketType loadType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // bootstrapHandle can throw its own stored LinkageError, and this catch then keeps
                // that error in cell 0 as well.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the cast to match the call-site type exactly; Linkage.site has
            // already checked that the target has this type.
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked or not, so a stored LinkageError
            // resurfaces on every call after a failed link.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle of the static method of this class whose type is (Lookup, String,
     * MethodType) -> CallSite, the same shape as bootstrap. Every helper asks for this handle
     * before building its own site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerWorldBorder.class, "", typeBootstrap()), null);
            }
            catch (ReflectiveOperationException error) {
                // A reflective exception is turned into the matching LinkageError by failure, so
                // it can be stored like the others.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get throws a stored error outside any try here, so the error reaches the calling helper,
        // whose LinkageError catch keeps it in that helper's cell too.
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap signature: lookup, call-site name and requested type in, CallSite out.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * No arguments and a PacketType result; used by loadType and the three later type loaders.
     */
    private static MethodType typePacketType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2 links the last step of getPortalTeleportBoundary, a call site of type (Integer) ->
     * int.
     */
    private static int unboxInt(Integer value) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Linkage.site raises a LinkageError for any bootstrap failure, so this catch
                // covers every failed link and stores the error instead of retrying.
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntOfInteger()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            // The (int) cast together with the Integer argument gives invokeExact the exact type
            // (Integer)int; a different cast would throw WrongMethodTypeException.
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by unboxInt, unboxInt2 and unboxInt3.
     */
    private static MethodType typeIntOfInteger() {
        Class<?>[] parameters = new Class<?>[]{Integer.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 3 performs the read for getPortalTeleportBoundary; the index goes in as a primitive int
     * to match typeReadField.
     */
    private static Object readField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by all ten read helpers: a modifier and a slot index in, the raw slot value as Object
     * out.
     */
    private static MethodType typeReadField() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class, int.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 4 turns the packet into a StructureModifier for getPortalTeleportBoundary.
     */
    private static StructureModifier getModifier(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * A handle for a no-argument instance method of PacketContainer takes the receiver as its
     * first parameter, so this type fits such a method as well as a static method with one
     * PacketContainer argument.
     */
    private static MethodType typeGetModifier() {
        Class<?>[] parameters = new Class<?>[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 5 is the first step of getPortalTeleportBoundary and fetches the container held by this
     * wrapper.
     */
    private static PacketContainer getPacket(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the wrapper itself; the resolved target must have exactly this type, because
     * Linkage.site compares types with equals.
     */
    private static MethodType typeGetPacket() {
        Class<?>[] parameters = new Class<?>[]{WrapperPlayServerWorldBorder.class};
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 6 unboxes the Double that getRadius read from slot 3.
     */
    private static double unboxDouble(Double value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDoubleOfDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the four double unboxers used by getRadius, getOldRadius, getCenterZ and
     * getCenterX.
     */
    private static MethodType typeDoubleOfDouble() {
        Class<?>[] parameters = new Class<?>[]{Double.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Cell 7 reads the radius slot; it has the same type as readField but its own site, so a
     * failure here leaves cell 3 untouched.
     */
    private static Object readField6(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8 supplies getRadius with the packet's modifier.
     */
    private static StructureModifier getModifier2(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9 fetches the container for getRadius.
     */
    private static PacketContainer getPacket2(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 unboxes the old-radius Double.
     */
    private static double unboxDouble2(Double value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDoubleOfDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11 reads slot 2 for getOldRadius.
     */
    private static Object readField3(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12 obtains the modifier used by getOldRadius.
     */
    private static StructureModifier getModifier3(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13 fetches the container for getOldRadius.
     */
    private static PacketContainer getPacket3(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 performs setWarningDistance's write; the StructureModifier it returns is ignored by
     * the setter.
     */
    private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by the nine write helpers; the value travels as Object, so boxing has to happen
     * before the call.
     */
    private static MethodType typeWriteField() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class, int.class, Object.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 15 obtains the modifier that setWarningDistance writes into.
     */
    private static StructureModifier getModifier4(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16 fetches the container for setWarningDistance.
     */
    private static PacketContainer getPacket4(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17 boxes setWarningDistance's int before the write.
     */
    private static Integer boxInt(int value) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            return (Integer) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * int in, Integer out; shared by boxInt, boxInt2 and boxInt3.
     */
    private static MethodType typeBoxInt() {
        Class<?>[] parameters = new Class<?>[]{int.class};
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 18 unboxes the value getCenterZ read from slot 1.
     */
    private static double unboxDouble3(Double value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDoubleOfDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            return (double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19 reads slot 1 for getCenterZ.
     */
    private static Object readField4(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20 obtains getCenterZ's modifier.
     */
    private static StructureModifier getModifier5(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 fetches the container for getCenterZ.
     */
    private static PacketContainer getPacket5(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22 writes the boxed radius to slot 3.
     */
    private static StructureModifier writeField2(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 obtains the modifier for setRadius.
     */
    private static StructureModifier getModifier6(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 fetches the container for setRadius.
     */
    private static PacketContainer getPacket6(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25 boxes the radius before it is written.
     */
    private static Double boxDouble(double value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            return (Double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * double in, Double out; shared by the four double boxers.
     */
    private static MethodType typeBoxDouble() {
        Class<?>[] parameters = new Class<?>[]{double.class};
        return MethodType.methodType(Double.class, parameters);
    }

    /**
     * Cell 26 unboxes the warning distance read from slot 2.
     */
    private static int unboxInt2(Integer value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntOfInteger()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 reads slot 2 for getWarningDistance.
     */
    private static Object readField5(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28 obtains getWarningDistance's modifier.
     */
    private static StructureModifier getModifier7(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29 fetches the container for getWarningDistance.
     */
    private static PacketContainer getPacket7(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30 writes the enum value for setAction; no box cell precedes it.
     */
    private static StructureModifier writeField3(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31 obtains the modifier for setAction.
     */
    private static StructureModifier getModifier8(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32 fetches the container for setAction.
     */
    private static PacketContainer getPacket8(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33 writes the boxed long for setSpeed into slot 0.
     */
    private static StructureModifier writeField4(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34 obtains setSpeed's modifier.
     */
    private static StructureModifier getModifier9(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35 fetches the container for setSpeed.
     */
    private static PacketContainer getPacket9(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36 is the only long boxer; its type comes from typeBoxLong.
     */
    private static Long boxLong(long value) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxLong()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }

        try {
            return (Long) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * long in, Long out; used by boxLong alone.
     */
    private static MethodType typeBoxLong() {
        Class<?>[] parameters = new Class<?>[]{long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Cell 37 writes setPortalTeleportBoundary's boxed value into slot 0.
     */
    private static StructureModifier writeField5(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38 obtains the modifier for setPortalTeleportBoundary.
     */
    private static StructureModifier getModifier10(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39 fetches the container for setPortalTeleportBoundary.
     */
    private static PacketContainer getPacket10(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40 boxes the boundary value; it is separate from cell 17 even though both have type
     * (int) -> Integer.
     */
    private static Integer boxInt2(int value) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }

        try {
            return (Integer) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41 writes setOldRadius's boxed value into slot 2.
     */
    private static StructureModifier writeField6(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42 obtains the modifier for setOldRadius.
     */
    private static StructureModifier getModifier11(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43 fetches the container for setOldRadius.
     */
    private static PacketContainer getPacket11(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44 boxes the old radius.
     */
    private static Double boxDouble2(double value) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }

        try {
            return (Double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45 supplies the type for the constructor that takes a container; it has its own site,
     * separate from cell 0 that feeds TYPE.
     */
    private static PacketType loadType2() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46 gives the type used to build the fresh container in the no-argument constructor.
     */
    private static PacketType loadType3() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47 gives the type the no-argument constructor passes to AbstractPacket, linked
     * separately from cell 46.
     */
    private static PacketType loadType4() {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typePacketType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48 links the step the no-argument constructor applies to the new packet's modifier.
     */
    private static StructureModifier wrapModifier(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWrapModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One StructureModifier in and one out; used by wrapModifier alone.
     */
    private static MethodType typeWrapModifier() {
        Class<?>[] parameters = new Class<?>[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 49 obtains the modifier of the freshly built packet.
     */
    private static StructureModifier getModifier12(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50 reads back the container the no-argument constructor just handed to the superclass.
     */
    private static PacketContainer getPacket12(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51 reads slot 0 for getAction, whose result is cast without unboxing.
     */
    private static Object readField7(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52 obtains the modifier for getAction.
     */
    private static StructureModifier getModifier13(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53 fetches the container for getAction.
     */
    private static PacketContainer getPacket13(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54 unboxes the value getCenterX read from slot 0.
     */
    private static double unboxDouble4(Double value) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDoubleOfDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }

        try {
            return (double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55 reads slot 0 for getCenterX.
     */
    private static Object readField8(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56 obtains getCenterX's modifier.
     */
    private static StructureModifier getModifier14(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57 fetches the container for getCenterX.
     */
    private static PacketContainer getPacket14(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58 writes setWarningTime's Integer into slot 1.
     */
    private static StructureModifier writeField7(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59 obtains the modifier for setWarningTime.
     */
    private static StructureModifier getModifier15(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60 fetches the container for setWarningTime.
     */
    private static PacketContainer getPacket15(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 61 boxes the warning time before the write.
     */
    private static Integer boxInt3(int value) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }

        try {
            return (Integer) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 62 writes setCenterX's Double into slot 0.
     */
    private static StructureModifier writeField8(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 63 obtains the modifier for setCenterX.
     */
    private static StructureModifier getModifier16(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 64 fetches the container for setCenterX.
     */
    private static PacketContainer getPacket16(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 65 boxes the x value.
     */
    private static Double boxDouble3(double value) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }

        try {
            return (Double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 66 unboxes the warning time read from slot 1.
     */
    private static int unboxInt3(Integer value) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntOfInteger()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }

        try {
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 67 reads slot 1 for getWarningTime.
     */
    private static Object readField9(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 68 obtains getWarningTime's modifier.
     */
    private static StructureModifier getModifier17(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 69 fetches the container for getWarningTime.
     */
    private static PacketContainer getPacket17(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 70 unboxes the Long that getSpeed read.
     */
    private static long unboxLong(Long value) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxLong()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }

        try {
            return (long) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Long in, long out; used by unboxLong alone.
     */
    private static MethodType typeUnboxLong() {
        Class<?>[] parameters = new Class<?>[]{Long.class};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * Cell 71 reads slot 0 for getSpeed.
     */
    private static Object readField10(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeReadField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }

        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 72 obtains getSpeed's modifier.
     */
    private static StructureModifier getModifier18(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 73 fetches the container for getSpeed.
     */
    private static PacketContainer getPacket18(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 74 writes setCenterZ's Double into slot 1.
     */
    private static StructureModifier writeField9(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeWriteField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 75 obtains the modifier for setCenterZ.
     */
    private static StructureModifier getModifier19(PacketContainer packet) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packet);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 76 fetches the container for setCenterZ.
     */
    private static PacketContainer getPacket19(WrapperPlayServerWorldBorder wrapper) {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetPacket()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapper);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 77, the highest index in cells, boxes the z value for setCenterZ.
     */
    private static Double boxDouble4(double value) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxDouble()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }

        try {
            return (Double) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one linked result for a cell: either a value, or the LinkageError raised while
     * producing it.
     */
    private static final class Linkage {

        /**
         * Holds 78 cells, indices 0 to 77, one per helper; an empty cell means that helper has not
         * been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(78);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a result only if the cell is still empty, then returns whatever the cell holds.
         * Threads racing on the same cell therefore all use whichever result landed first, success
         * or failure.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a cell that failed once keeps failing
         * without trying to link again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the lookup, name and type, then requires a CallSite whose
         * target type equals the requested type in arguments[2]. For example, a site whose target
         * is (Integer)int, returned for a request of (Integer)long, fails with
         * WrongMethodTypeException.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through as they are.
                throw error;
            }
            catch (Throwable thrown) {
                // Anything else is wrapped in BootstrapMethodError, a LinkageError, so the
                // helpers' LinkageError catches see it.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Invokes a bootstrap whose first parameter is a Lookup and returns its result after
         * passing it through an identity handle on the class in arguments[2], which converts the
         * result to that type. A bootstrap with fewer than two parameters, or with a first
         * parameter that is not a Lookup, is rejected before it is called.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                    || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure to the LinkageError a direct link would raise. A cause that is
         * already a LinkageError is returned as is; otherwise IllegalAccessException gives
         * IllegalAccessError, NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException
         * gives NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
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

            // The new error's cause keeps the original failure: the exception's own cause if it
            // has one, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any Throwable without declaring it: the cast to T is erased, so checked
         * exceptions escape unchecked. The RuntimeException return type just lets callers write
         * throw Linkage.pass(...), since this method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
