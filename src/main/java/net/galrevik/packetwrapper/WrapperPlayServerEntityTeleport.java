/*
 * Wraps a ProtocolLib PacketContainer for the entity teleport packet and exposes its entity ID,
 * position, yaw and pitch as plain Java values. Each public accessor reaches the packet through a
 * chain of private static helpers: one returns the wrapped container, one turns it into a
 * StructureModifier, and a third reads or writes one index, with boxing helpers converting
 * primitives along the way. Each of these linking helpers resolves its target once through the
 * class's own bootstrap method, caches the resulting call site or linkage error in a shared
 * Linkage cell, and then calls the target with invokeExact. The static initializer must fill
 * numbers, strings, sites and fieldTypes before TYPE is created, because bootstrap reads all four
 * to work out which member a call site names. Positions travel as fixed-point integers scaled by
 * 32, and angles travel as bytes holding 256 steps per full turn.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WrapperPlayServerEntityTeleport extends AbstractPacket {

    /**
     * Packet type produced once by createType at the end of static initialization. It is assigned
     * there rather than inline because createType depends on the tables filled before it.
     */
    public static final PacketType TYPE;
    /**
     * Indexed by the numeric type part of a field entry in bootstrap to pick the field's declared
     * type; initMethodNames registers PacketType and PacketContainer in it.
     */
    private static Class[] fieldTypes;
    /**
     * Table of decoded texts built by initStrings. Bootstrap takes its split separator from here,
     * and initMethodNames copies the call-site entries out of it.
     */
    private static String[] strings;
    /**
     * Integer constants computed by initInts and used throughout as array indices, array lengths,
     * the opmode given to Cipher.init and a key length. Every other initializer indexes through
     * this array, so it must be filled first.
     */
    private static int[] numbers;
    /**
     * Call-site entries, one per site name. Bootstrap parses the site name as an index into this
     * array and splits the entry into owner class, member name, type part and kind part.
     */
    private static String[] sites;

    /**
     * Writes the entity ID at index 0 of the modifier returned by setEntityIdModifier: the
     * container is fetched, turned into a modifier, and the boxed value is written through
     * writeEntityId, whose returned modifier is discarded.
     */
    public void setEntityID(final int value) {
        writeEntityId(setEntityIdModifier(setEntityIdPacket(this)), 0, boxEntityId(value));
    }

    /**
     * Converts degrees to a byte of 256 steps per turn before writing index 1. For example, 45f *
     * 256 / 360 = 32.0 becomes byte 32; 180f gives 128.0, which the narrowing cast turns into
     * -128; 360f gives 256, which wraps to 0. Fractions truncate toward zero, so 1f becomes 0.
     */
    public void setPitch(final float value) {
        writePitch(setPitchModifier(setPitchPacket(this)), 1, boxPitch((byte) (value * 256.0f / 360.0f)));
    }

    /**
     * Reads index 1, casts it to Integer and divides the unboxed fixed-point value by 32.0, so a
     * stored 320 reads back as 10.0 and -16 reads back as -0.5. A non-Integer value at that index
     * fails the cast with ClassCastException.
     */
    public double getX() {
        return unboxX((Integer) readX(getXModifier(getXPacket(this)), 1)) / 32.0;
    }

    /**
     * Scales Y by 32 into fixed point, passes the product through scaledY's linked target,
     * truncates the result to int and writes it at index 2. For 64.5 the product is 2064.0 before
     * scaledY. A result beyond int range saturates at Integer.MAX_VALUE or MIN_VALUE in the cast.
     */
    public void setY(final double value) {
        writeY(setYModifier(setYPacket(this)), 2, boxY((int) scaledY(value * 32.0)));
    }

    /**
     * Resolves the entity in the world of the event's player: playerOf feeds worldOf, and
     * resolveEntity receives this wrapper and that world.
     */
    public Entity getEntity(final PacketEvent event) {
        return resolveEntity(this, worldOf(playerOf(event)));
    }

    /**
     * Mirror of setEntityID: reads index 0 through getEntityIdPacket and getEntityIdModifier,
     * casts the value to Integer and unboxes it, using cells that are separate from those of the
     * write path.
     */
    public int getEntityID() {
        return unboxEntityId((Integer) readEntityId(getEntityIdModifier(getEntityIdPacket(this)), 0));
    }

    /**
     * Wraps a container received from elsewhere, passing it to AbstractPacket together with the
     * type that packetTypeOf links.
     */
    public WrapperPlayServerEntityTeleport(final PacketContainer packet) {
        super(packet, packetTypeOf());
    }

    /**
     * Builds a fresh container of containerType and hands it up with defaultType. The super call
     * must run first because constructorPacket receives this and reads the container back from it.
     * The chain then applies withDefaults to the root modifier and drops its return value.
     */
    public WrapperPlayServerEntityTeleport() {
        super(new PacketContainer(containerType()), defaultType());
        withDefaults(rootModifier(constructorPacket(this)));
    }

    // Resolves a call site from an encoded "owner, name, descriptor, kind" entry.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
        // Every step that can fail below, from the index parse to the handle lookup, falls into
        // the single catch at the end.
        try {
            // The site name is parsed as an integer index into sites, and the entry is split on
            // the separator text stored at strings[numbers[0]]. A non-numeric name throws
            // NumberFormatException, which is caught below.
            final String[] split = WrapperPlayServerEntityTeleport.sites[Integer.parseInt(siteName)].split(WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[0]]);
            // Class.forName loads the owner through this class's defining loader and initializes
            // it if it has not been initialized yet.
            final Class<?> owner = Class.forName(split[WrapperPlayServerEntityTeleport.numbers[0]]);
            final String memberName = split[WrapperPlayServerEntityTeleport.numbers[1]];
            MethodHandle methodHandle = null;
            // The length of the kind part decides what handle is built; its characters are never
            // read.
            final int length = split[WrapperPlayServerEntityTeleport.numbers[3]].length();
            // Kind lengths up to numbers[2] denote methods. Their type part is a JVM method
            // descriptor, resolved with this class's loader so that owner and parameter classes
            // come from the same loader.
            if (length <= WrapperPlayServerEntityTeleport.numbers[2]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[WrapperPlayServerEntityTeleport.numbers[2]], WrapperPlayServerEntityTeleport.class.getClassLoader());
                // An equal length selects a virtual method, whose handle takes the receiver as an
                // extra first parameter. A shorter kind selects a static method.
                if (length == WrapperPlayServerEntityTeleport.numbers[2]) {
                    methodHandle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // Longer kinds denote fields. Their type part is a decimal index into fieldTypes
                // rather than a descriptor, so a field can only be typed as one of the classes
                // registered there.
                final Class<?> clazz = WrapperPlayServerEntityTeleport.fieldTypes[Integer.parseInt(split[WrapperPlayServerEntityTeleport.numbers[2]])];
                // Length numbers[3] selects an instance getter, numbers[4] a static getter and
                // numbers[5] an instance setter. Any other length falls through to a static
                // setter.
                if (length == WrapperPlayServerEntityTeleport.numbers[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, clazz);
                } else if (length == WrapperPlayServerEntityTeleport.numbers[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, clazz);
                } else if (length == WrapperPlayServerEntityTeleport.numbers[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, clazz);
                }
            }
            // ConstantCallSite fixes the target permanently, so each linked site keeps one handle
            // for the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure, whether from parsing or from lookup, is printed and turned into a null
            // result. Linkage.link then rejects the null as not a CallSite and raises
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads index 2 and divides by 32.0, reversing setY's scaling: a stored 2064 gives 64.5.
     */
    public double getY() {
        return unboxY((Integer) readY(getYModifier(getYPacket(this)), 2)) / 32.0;
    }

    /**
     * Reads index 0 of the modifier that worldModifier builds from the container and the given
     * world, and casts the result to Entity. This modifier comes from a different helper than the
     * one getEntityID reads through.
     */
    public Entity getEntity(final World world) {
        return (Entity) readEntity(worldModifier(getEntityPacket(this), world), 0);
    }

    /**
     * Reads index 3 and divides by 32.0, so a stored -72 gives -2.25.
     */
    public double getZ() {
        return unboxZ((Integer) readZ(getZModifier(getZPacket(this)), 3)) / 32.0;
    }

    /**
     * Reads the byte at index 1 and maps it back to degrees at 360/256 per step: 32 gives 45.0,
     * and -128 gives -180.0. A pitch set to 180 therefore reads back as -180.
     */
    public float getPitch() {
        return unboxPitch((Byte) getPitchModifierRead(getPitchModifier(getPitchPacket(this)), 1)) * 360.0f / 256.0f;
    }

    /**
     * Follows the same fixed-point path as setY, but at index 1 and through scaledX; 10.5 becomes
     * 336.0 before scaledX.
     */
    public void setX(final double value) {
        writeX(setXModifier(setXPacket(this)), 1, boxX((int) scaledX(value * 32.0)));
    }

    /**
     * Writes index 3 through scaledZ. For example, -2.25 becomes -72.0 before scaledZ, and the
     * final int cast truncates toward zero.
     */
    public void setZ(final double value) {
        writeZ(setZModifier(setZPacket(this)), 3, boxZ((int) scaledZ(value * 32.0)));
    }

    /**
     * Yaw is read at index 0, the same index number the entity ID uses, but through its own chain
     * of helpers. Byte 64 converts to 64 * 360 / 256 = 90.0 degrees.
     */
    public float getYaw() {
        return unboxYaw((Byte) readYaw(getYawModifier(getYawPacket(this)), 0)) * 360.0f / 256.0f;
    }

    /**
     * Uses the same conversion as setPitch, but at index 0: 90f becomes 64, and -90f becomes
     * -64.0, which casts to byte -64.
     */
    public void setYaw(final float value) {
        writeYaw(setYawModifier(setYawPacket(this)), 0, boxYaw((byte) (value * 256.0f / 360.0f)));
    }

    static {
        // Order matters here: initStrings reads numbers, initMethodNames reads numbers and
        // strings, and createType runs bootstrap, which reads numbers, strings, sites and
        // fieldTypes.
        initInts();
        initStrings();
        initMethodNames();
        // A linkage failure thrown here escapes the static initializer, so the class fails to
        // initialize and TYPE is never set.
        TYPE = createType();
    }

    /**
     * Base64-decodes the input, runs it through a DES cipher keyed by a digest of the key text,
     * and returns the output as UTF-8. Any exception is printed and yields null, and that null is
     * what initStrings stores in the slot.
     */
    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf cuts the digest down, or pads it with zeros, to exactly numbers[13]
            // bytes before it becomes the key.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerEntityTeleport.numbers[13]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // numbers[2] is the opmode given to Cipher.init; decryptCipher passes the same slot.
            des.init(WrapperPlayServerEntityTeleport.numbers[2], keySpec);
            // Malformed Base64 throws IllegalArgumentException and a padding mismatch throws
            // BadPaddingException, and the catch block below handles both.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills twenty integer slots from constant expressions. Later initializers index through these
     * slots, so all twenty must be set before initStrings runs.
     */
    private static void initInts() {
        numbers = new int[20];
        numbers[0] = ((0x7C ^ 0x65) & ~(0x41 ^ 0x58));
        numbers[1] = " ".length();
        numbers[2] = "  ".length();
        numbers[3] = "   ".length();
        numbers[4] = (105 + 49 - 72 + 52 ^ 67 + 64 - 20 + 19);
        numbers[5] = (0x40 ^ 0x45);
        numbers[6] = (0xBF ^ 0xAD);
        numbers[7] = ((0x25 ^ 0x45) ^ (0x70 ^ 0x1A));
        numbers[8] = ((0x6A ^ 0x29) ^ (0xE ^ 0x5C));
        numbers[9] = ((0x5D ^ 0x69) ^ (0xB5 ^ 0x87));
        numbers[10] = (0x44 ^ 0x4A);
        numbers[11] = ((0x48 ^ 0x3F) ^ (0x58 ^ 0x28));
        numbers[12] = (0x25 ^ 0x2E);
        numbers[13] = (0xCB ^ 0xC3);
        numbers[14] = ((0xAD ^ 0xC4) ^ (0x12 ^ 0x72));
        numbers[15] = ((0xEA ^ 0x9F) ^ (0x3A ^ 0x42));
        numbers[16] = ((0x13 ^ 0x36) ^ (0x4B ^ 0x7E));
        numbers[17] = (0x42 ^ 0x4E);
        numbers[18] = ((0x19 ^ 0x2F) ^ (0x6B ^ 0x52));
        numbers[19] = ((0x6 ^ 0x72) ^ (0xDA ^ 0xBD));
    }

    /**
     * Works like decryptDes, except that it uses the whole digest as the key with no truncation
     * and takes the key algorithm and the cipher transformation from their own arguments. Failures
     * are printed and return null.
     */
    private static String decryptCipher(final String obj, final String key) {
        try {
            // The digest output is passed whole to SecretKeySpec, so the key length always equals
            // the digest length.
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(WrapperPlayServerEntityTeleport.numbers[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key's characters
     * in turn, cycling through the key. Unlike the two cipher routines it has no catch, so
     * malformed Base64 throws IllegalArgumentException straight into the static initializer.
     */
    private static String decryptXor(String obj, final String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // i starts at numbers[0] and advances once per character, so the key position follows the
        // character position, offset by that start and wrapped by the key length.
        int i = WrapperPlayServerEntityTeleport.numbers[0];
        final char[] chars = obj.toCharArray();
        for (int length = chars.length, j = WrapperPlayServerEntityTeleport.numbers[0]; j < length; ++j) {
            // The XOR works on UTF-16 chars rather than bytes. A key of length 3 therefore applies
            // its characters in a repeating three-step cycle over the decoded text.
            sb.append((char) (chars[j] ^ keyChars[i % keyChars.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    /**
     * Builds a table of numbers[19] slots, filling each slot by index through one of the three
     * decoding routines. The order of the writes does not matter, because no entry reads another.
     */
    private static void initStrings() {
        final String[] decoded = new String[WrapperPlayServerEntityTeleport.numbers[19]];
        decoded[WrapperPlayServerEntityTeleport.numbers[0]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[1]] = decryptCipher("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[2]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[3]] = decryptDes("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[4]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[5]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[9]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[11]] = decryptDes("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[13]] = decryptCipher("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[14]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[7]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[12]] = decryptDes("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[17]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[15]] = decryptCipher("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[10]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[18]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[16]] = decryptCipher("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[8]] = decryptXor("", "");
        decoded[WrapperPlayServerEntityTeleport.numbers[6]] = decryptDes("", "");
        // The table is published only after all writes, so initMethodNames sees a complete array.
        strings = decoded;
    }

    /**
     * Copies decoded entries from strings into a sites array of numbers[6] slots under a different
     * index mapping, so a site name's index refers to sites, not strings. It then registers the
     * field types that bootstrap can resolve.
     */
    private static void initMethodNames() {
        final String[] entries = new String[WrapperPlayServerEntityTeleport.numbers[6]];
        entries[WrapperPlayServerEntityTeleport.numbers[3]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[1]];
        entries[WrapperPlayServerEntityTeleport.numbers[7]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[2]];
        entries[WrapperPlayServerEntityTeleport.numbers[1]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[3]];
        entries[WrapperPlayServerEntityTeleport.numbers[8]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[4]];
        entries[WrapperPlayServerEntityTeleport.numbers[0]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[5]];
        entries[WrapperPlayServerEntityTeleport.numbers[9]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[9]];
        entries[WrapperPlayServerEntityTeleport.numbers[10]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[11]];
        entries[WrapperPlayServerEntityTeleport.numbers[12]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[13]];
        entries[WrapperPlayServerEntityTeleport.numbers[4]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[14]];
        entries[WrapperPlayServerEntityTeleport.numbers[15]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[7]];
        entries[WrapperPlayServerEntityTeleport.numbers[11]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[12]];
        entries[WrapperPlayServerEntityTeleport.numbers[16]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[17]];
        entries[WrapperPlayServerEntityTeleport.numbers[14]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[15]];
        entries[WrapperPlayServerEntityTeleport.numbers[5]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[10]];
        entries[WrapperPlayServerEntityTeleport.numbers[17]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[18]];
        entries[WrapperPlayServerEntityTeleport.numbers[18]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[16]];
        entries[WrapperPlayServerEntityTeleport.numbers[13]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[8]];
        entries[WrapperPlayServerEntityTeleport.numbers[2]] = WrapperPlayServerEntityTeleport.strings[WrapperPlayServerEntityTeleport.numbers[6]];
        // sites must be set before createType runs bootstrap, which indexes it by site name.
        sites = entries;
        (fieldTypes = new Class[WrapperPlayServerEntityTeleport.numbers[2]])[WrapperPlayServerEntityTeleport.numbers[1]] = PacketContainer.class;
        WrapperPlayServerEntityTeleport.fieldTypes[WrapperPlayServerEntityTeleport.numbers[0]] = PacketType.class;
    }

    /**
     * Links cell 0 as a no-argument site returning PacketType and invokes it to produce TYPE. Like
     * every linking helper, it first checks its cell and links through bootstrapHandle on a miss.
     * It then stores either the call site or the LinkageError with Linkage.keep and calls get,
     * which rethrows a stored error.
     */
    private static PacketType createType() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The argument array mirrors what the JVM passes to a bootstrap method: a lookup,
                // a site name and the expected type. Linkage.link later compares that type against
                // the target's type.
                Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketType()});
                // keep may return a record stored by another thread in the meantime, so the local
                // variable takes whatever the cell holds.
                linkage = Linkage.keep(0, link, null);
            } catch (LinkageError e) {
                // The error is cached as well, so later calls rethrow it instead of linking again.
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            // invokeExact requires the call's static types to match the handle type exactly. The
            // cast to PacketType and the empty argument list form the type ()PacketType, which
            // link has already checked.
            return (PacketType) callSite.getTarget().invokeExact();
        } catch (Throwable ex) {
            // pass rethrows the original throwable unchanged; the throw keyword only tells the
            // compiler that this branch ends.
            throw Linkage.pass(ex);
        }
    }

    /**
     * Finds this class's bootstrap method as a static handle and caches it in cell 1, so every
     * other cell links through the same handle. A reflective failure is converted into the
     * matching LinkageError and cached like any other link failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                final Object value = MethodHandles.lookup().findStatic(WrapperPlayServerEntityTeleport.class, "", typeBootstrap());
                linkage = Linkage.keep(1, value, null);
            } catch (ReflectiveOperationException ex) {
                // NoSuchMethodException becomes NoSuchMethodError and IllegalAccessException
                // becomes IllegalAccessError, so callers only ever see LinkageError subtypes,
                // which their catch clauses expect.
                final LinkageError failure = Linkage.failure(ex);
                linkage = Linkage.keep(1, null, failure);
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Unlike the call-site cells, this cell holds a MethodHandle, which is why the cast
        // differs.
        return (MethodHandle) linkage.get();
    }

    /**
     * The handle type searched for must equal bootstrap's declared signature: a CallSite returned
     * from a Lookup, a String and a MethodType.
     */
    private static MethodType typeBootstrap() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Type of the no-argument PacketType sites in cells 0, 30, 31 and 32. Linkage.link requires
     * each linked target to match it exactly.
     */
    private static MethodType typePacketType() {
        return MethodType.methodType(PacketType.class, new Class<?>[0]);
    }

    /**
     * Cell 2 is a (StructureModifier, int, Object) to StructureModifier site that setEntityID uses
     * to store the boxed ID at the given index. It shares its type with the other writers but has
     * its own cell, so it links and fails independently of them.
     */
    private static StructureModifier writeEntityId(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWriteField()});
                linkage = Linkage.keep(2, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Shared by the six write helpers. The value is typed Object so that boxed Integer and Byte
     * values both fit one type.
     */
    private static MethodType typeWriteField() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class, int.class, Object.class});
    }

    /**
     * Cell 3 turns the wrapped container into the modifier that writeEntityId writes to. It is
     * invoked afresh on each setEntityID call; no modifier instance is kept in this class.
     */
    private static StructureModifier setEntityIdModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(3, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Shared type for each container-to-modifier helper. A target returning a narrower type would
     * fail the exact equality check in Linkage.link.
     */
    private static MethodType typePacketToModifier() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{PacketContainer.class});
    }

    /**
     * Cell 4 obtains the container from this wrapper, the first step in setEntityID's chain.
     */
    private static PacketContainer setEntityIdPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(4, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Shared by each helper that extracts the container from a wrapper instance, which is the
     * first step of every field accessor.
     */
    private static MethodType typeWrapperToPacket() {
        return MethodType.methodType(PacketContainer.class, new Class<?>[]{WrapperPlayServerEntityTeleport.class});
    }

    /**
     * Cell 5 boxes the int ID into an Integer so it can pass as the Object value of writeEntityId.
     */
    private static Integer boxEntityId(final int value) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntToInteger()});
                linkage = Linkage.keep(5, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Integer) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Type of the four int-boxing helpers used by setEntityID, setX, setY and setZ.
     */
    private static MethodType typeIntToInteger() {
        return MethodType.methodType(Integer.class, new Class<?>[]{Integer.TYPE});
    }

    /**
     * Cell 6 writes the boxed pitch byte at the index that setPitch passes, which is 1.
     */
    private static StructureModifier writePitch(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWriteField()});
                linkage = Linkage.keep(6, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 7 supplies the modifier for the pitch write. It is separate from getPitchModifier,
     * which has its own cell for reads.
     */
    private static StructureModifier setPitchModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(7, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 8 fetches the wrapped container, the first step of setPitch.
     */
    private static PacketContainer setPitchPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(8, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 9 boxes the pitch byte after narrowing, so any wrap from the float-to-byte cast has
     * already happened before this call.
     */
    private static Byte boxPitch(final byte value) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeByteToByte()});
                linkage = Linkage.keep(9, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Byte) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Type of boxPitch and boxYaw, which take a primitive byte and return a Byte.
     */
    private static MethodType typeByteToByte() {
        return MethodType.methodType(Byte.class, new Class<?>[]{Byte.TYPE});
    }

    /**
     * Cell 10 unboxes the Integer read at index 1 before getX divides it by 32.0.
     */
    private static int unboxX(final Integer value) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntegerToInt()});
                linkage = Linkage.keep(10, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (int) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Type of the four unboxing helpers for ID, X, Y and Z.
     */
    private static MethodType typeIntegerToInt() {
        return MethodType.methodType(Integer.TYPE, new Class<?>[]{Integer.class});
    }

    /**
     * Cell 11 reads the raw object at the given index; getX casts it to Integer before unboxing.
     */
    private static Object readX(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(11, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Shared by the seven read helpers. The Object result lets one type serve integer, byte and
     * entity reads, with callers casting afterwards.
     */
    private static MethodType typeReadField() {
        return MethodType.methodType(Object.class, new Class<?>[]{StructureModifier.class, int.class});
    }

    /**
     * Cell 12 supplies the modifier from which getX reads index 1.
     */
    private static StructureModifier getXModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(12, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 13 fetches the container, the start of getX's chain.
     */
    private static PacketContainer getXPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(13, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 14 stores the boxed yaw byte at index 0 for setYaw.
     */
    private static StructureModifier writeYaw(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWriteField()});
                linkage = Linkage.keep(14, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 15 supplies the modifier that writeYaw updates.
     */
    private static StructureModifier setYawModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(15, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 16 fetches the container at the start of setYaw.
     */
    private static PacketContainer setYawPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(16, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 17 boxes the narrowed yaw byte, for example 64 after setYaw(90f).
     */
    private static Byte boxYaw(final byte value) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeByteToByte()});
                linkage = Linkage.keep(17, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Byte) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 18 writes the fixed-point Y value at index 2.
     */
    private static StructureModifier writeY(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWriteField()});
                linkage = Linkage.keep(18, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 19 supplies the modifier for setY's write.
     */
    private static StructureModifier setYModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(19, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 20 looks up the container for setY.
     */
    private static PacketContainer setYPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(20, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 21 boxes the truncated Y integer produced after scaledY.
     */
    private static Integer boxY(final int value) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntToInteger()});
                linkage = Linkage.keep(21, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Integer) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 22 is a double-to-double step applied to Y times 32 before the int cast; whatever it
     * returns is what gets truncated and stored.
     */
    private static double scaledY(final double value) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeDouble()});
                linkage = Linkage.keep(22, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (double) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Type shared by scaledX, scaledY and scaledZ, which take and return a primitive double.
     */
    private static MethodType typeDouble() {
        return MethodType.methodType(Double.TYPE, new Class<?>[]{Double.TYPE});
    }

    /**
     * Cell 23 maps this wrapper and a world to an Entity for getEntity(PacketEvent); the world
     * comes from worldOf.
     */
    private static Entity resolveEntity(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport, final World world) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperWorldToEntity()});
                linkage = Linkage.keep(23, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Entity) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport, world);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Used only by resolveEntity; its parameters are the wrapper and the world, in that order.
     */
    private static MethodType typeWrapperWorldToEntity() {
        return MethodType.methodType(Entity.class, new Class<?>[]{WrapperPlayServerEntityTeleport.class, World.class});
    }

    /**
     * Cell 24 obtains the World of the player taken from the event.
     */
    private static World worldOf(final Player player) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePlayerToWorld()});
                linkage = Linkage.keep(24, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (World) callSite.getTarget().invokeExact(player);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType typePlayerToWorld() {
        return MethodType.methodType(World.class, new Class<?>[]{Player.class});
    }

    /**
     * Cell 25 takes the player from the event, the first step of getEntity(PacketEvent); it must
     * run before worldOf, which needs its result.
     */
    private static Player playerOf(final PacketEvent packetEvent) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeEventToPlayer()});
                linkage = Linkage.keep(25, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Player) callSite.getTarget().invokeExact(packetEvent);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType typeEventToPlayer() {
        return MethodType.methodType(Player.class, new Class<?>[]{PacketEvent.class});
    }

    /**
     * Cell 26 unboxes the ID that getEntityID read. It is a different cell from boxEntityId's, so
     * reading and writing link independently.
     */
    private static int unboxEntityId(final Integer value) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntegerToInt()});
                linkage = Linkage.keep(26, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (int) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 27 reads index 0 for getEntityID.
     */
    private static Object readEntityId(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(27, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 28 supplies the modifier for the ID read.
     */
    private static StructureModifier getEntityIdModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(28, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 29 looks up the container for getEntityID.
     */
    private static PacketContainer getEntityIdPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(29, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 30 provides the type passed with an existing container in the one-argument constructor.
     * It is linked separately from TYPE's cell 0, so each resolves on its own.
     */
    private static PacketType packetTypeOf() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketType()});
                linkage = Linkage.keep(30, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(30, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketType) callSite.getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 31 provides the type the no-argument constructor uses to create its new
     * PacketContainer.
     */
    private static PacketType containerType() {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketType()});
                linkage = Linkage.keep(31, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(31, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketType) callSite.getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 32 provides the type handed to AbstractPacket along with the new container in the
     * no-argument constructor.
     */
    private static PacketType defaultType() {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketType()});
                linkage = Linkage.keep(32, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(32, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketType) callSite.getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 33 is applied to the root modifier of a new container during construction; the
     * constructor does not use the StructureModifier it returns.
     */
    private static StructureModifier withDefaults(final StructureModifier structureModifier) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeModifierToModifier()});
                linkage = Linkage.keep(33, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(33, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Used only by withDefaults, which takes a modifier and returns one.
     */
    private static MethodType typeModifierToModifier() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{StructureModifier.class});
    }

    /**
     * Cell 34 supplies the modifier over the freshly built container, which is passed straight to
     * withDefaults.
     */
    private static StructureModifier rootModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(34, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(34, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 35 reads the container back from the wrapper under construction, after the super call
     * has run.
     */
    private static PacketContainer constructorPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(35, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(35, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 36 unboxes the Y value before getY divides it by 32.0.
     */
    private static int unboxY(final Integer value) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntegerToInt()});
                linkage = Linkage.keep(36, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(36, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (int) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 37 reads the raw object at index 2 for getY.
     */
    private static Object readY(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(37, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(37, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 38 supplies the modifier that getY reads from.
     */
    private static StructureModifier getYModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(38, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(38, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 39 fetches the container at the start of getY.
     */
    private static PacketContainer getYPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(39, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(39, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 40 reads index 0 of the world-bound modifier. getEntity(World) casts the Object to
     * Entity, so any other kind of value fails with ClassCastException.
     */
    private static Object readEntity(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(40, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(40, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 41 builds a modifier from the container and a world; it is the only helper here whose
     * modifier depends on an argument besides the container.
     */
    private static StructureModifier worldModifier(final PacketContainer packetContainer, final World world) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketWorldToModifier()});
                linkage = Linkage.keep(41, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(41, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer, world);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType typePacketWorldToModifier() {
        return MethodType.methodType(StructureModifier.class, new Class<?>[]{PacketContainer.class, World.class});
    }

    /**
     * Cell 42 fetches the container for getEntity(World).
     */
    private static PacketContainer getEntityPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(42, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(42, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 43 unboxes the Z value before getZ divides it by 32.0.
     */
    private static int unboxZ(final Integer value) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntegerToInt()});
                linkage = Linkage.keep(43, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(43, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (int) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 44 reads the raw object at index 3 for getZ.
     */
    private static Object readZ(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(44, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(44, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 45 supplies the modifier that getZ reads from.
     */
    private static StructureModifier getZModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(45, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(45, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 46 fetches the container at the start of getZ.
     */
    private static PacketContainer getZPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(46, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(46, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 47 unboxes the pitch byte. getPitch then widens it to float and keeps the sign, so byte
     * -64 yields -90.0.
     */
    private static byte unboxPitch(final Byte value) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeByteBoxedToByte()});
                linkage = Linkage.keep(47, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(47, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (byte) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Type of unboxPitch and unboxYaw, which take a Byte and return a primitive byte.
     */
    private static MethodType typeByteBoxedToByte() {
        return MethodType.methodType(Byte.TYPE, new Class<?>[]{Byte.class});
    }

    /**
     * Cell 48 reads the raw object at index 1 for getPitch, which casts it to Byte.
     */
    private static Object getPitchModifierRead(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(48, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(48, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 49 supplies the modifier for the pitch read.
     */
    private static StructureModifier getPitchModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(49, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(49, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 50 fetches the container at the start of getPitch.
     */
    private static PacketContainer getPitchPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(50, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(50, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 51 writes the fixed-point X value at index 1.
     */
    private static StructureModifier writeX(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWriteField()});
                linkage = Linkage.keep(51, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(51, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 52 supplies the modifier for setX's write.
     */
    private static StructureModifier setXModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(52, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(52, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 53 fetches the container at the start of setX.
     */
    private static PacketContainer setXPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(53, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(53, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 54 boxes the truncated X integer.
     */
    private static Integer boxX(final int value) {
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntToInteger()});
                linkage = Linkage.keep(54, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(54, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Integer) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 55 is the double step applied to X times 32 before truncation.
     */
    private static double scaledX(final double value) {
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeDouble()});
                linkage = Linkage.keep(55, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(55, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (double) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 56 writes the fixed-point Z value at index 3.
     */
    private static StructureModifier writeZ(final StructureModifier structureModifier, final int index, final Object value) {
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWriteField()});
                linkage = Linkage.keep(56, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(56, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(structureModifier, index, value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 57 supplies the modifier for setZ's write.
     */
    private static StructureModifier setZModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(57, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(57, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 58 fetches the container at the start of setZ.
     */
    private static PacketContainer setZPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(58, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(58, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 59 boxes the truncated Z integer.
     */
    private static Integer boxZ(final int value) {
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeIntToInteger()});
                linkage = Linkage.keep(59, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(59, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Integer) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 60 is the double step applied to Z times 32 before truncation.
     */
    private static double scaledZ(final double value) {
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeDouble()});
                linkage = Linkage.keep(60, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(60, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (double) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 61 unboxes the yaw byte before getYaw converts it to degrees.
     */
    private static byte unboxYaw(final Byte value) {
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeByteBoxedToByte()});
                linkage = Linkage.keep(61, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(61, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (byte) callSite.getTarget().invokeExact(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 62 reads the raw object at index 0 for getYaw.
     */
    private static Object readYaw(final StructureModifier structureModifier, final int index) {
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeReadField()});
                linkage = Linkage.keep(62, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(62, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (Object) callSite.getTarget().invokeExact(structureModifier, index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 63 supplies the modifier for the yaw read.
     */
    private static StructureModifier getYawModifier(final PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typePacketToModifier()});
                linkage = Linkage.keep(63, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(63, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (StructureModifier) callSite.getTarget().invokeExact(packetContainer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 64, the highest index in use, fetches the container at the start of getYaw.
     */
    private static PacketContainer getYawPacket(final WrapperPlayServerEntityTeleport wrapperPlayServerEntityTeleport) {
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                final Object link = Linkage.link(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", typeWrapperToPacket()});
                linkage = Linkage.keep(64, link, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(64, null, e);
            }
        }
        try {
            final CallSite callSite = (CallSite) linkage.get();
            return (PacketContainer) callSite.getTarget().invokeExact(wrapperPlayServerEntityTeleport);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    // Holds the linked value or linkage error of each call site, indexed by cell.
    private static final class Linkage
    {
        /**
         * One slot per linking helper, numbered 0 to 64. An empty slot means the helper has not
         * been linked yet, and a filled slot is never replaced, because keep only writes through
         * compareAndSet from null.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Holds the linked CallSite, or the bootstrap MethodHandle in cell 1; it is null when
         * error is set.
         */
        final Object value;
        /**
         * Failure recorded at link time; when it is present, get throws it on every access.
         */
        final LinkageError error;

        static {
            // Size 65 covers indices 0 to 64. A helper using a higher index would hit
            // IndexOutOfBoundsException in get.
            cells = new AtomicReferenceArray<Linkage>(65);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Installs a new record only if the slot is still empty, then returns whatever the slot
         * holds. Racing threads therefore all end up using the first record stored, and a losing
         * thread's freshly linked site is discarded.
         */
        static Linkage keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return Linkage.cells.get(index);
        }

        /**
         * Throws the same LinkageError instance on each call, so a failed link is never retried
         * for that cell.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with lookup, name and type, then requires a CallSite whose target
         * type equals the requested type exactly. Errors pass through unchanged; any other
         * throwable, including the exceptions from the two checks, is wrapped in
         * BootstrapMethodError. That error is a LinkageError, so the caller's catch caches it.
         */
        static Object link(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object invokeWithArguments = bootstrap.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final CallSite callSite = (CallSite)invokeWithArguments;
                // args[2] is the caller's MethodType, for example typeWriteField for a write
                // helper; a target typed with Integer in place of Object would fail here.
                if (!callSite.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. It invokes the bootstrap with args and passes the result through an identity
         * handle for the class in args[2], whose generic invoke casts the result to that class.
         * Failures follow link's wrapping rule.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Converts a reflective exception into the LinkageError subtype a JVM link failure would
         * raise. A cause that is already a LinkageError is returned as it is; otherwise the
         * default IncompatibleClassChangeError is replaced by the error matching the exception
         * class.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the exception
            // itself, so the root failure stays in the chain.
            linkageError.initCause((ex.getCause() != null) ? ex.getCause() : ex);
            return linkageError;
        }

        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so no cast check occurs and checked exceptions escape
            // without being declared. The RuntimeException return type lets callers write throw
            // pass(ex), so the compiler sees that the catch block ends.
            throw (T) t;
        }
    }
}
