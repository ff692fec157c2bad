/*
 * Holds an immutable position made of a double x, an int y and a double z, and turns it, plus x
 * and z offsets, into a Bukkit Block in a given World. Most field reads and library calls go
 * through a private static helper. On its first use, a helper builds a CallSite through a
 * bootstrap handle and caches it in one slot of Linkage.cells, or caches the LinkageError that
 * linking raised, so later calls skip linking. The bootstrap finds its target in NAMES, which is
 * filled from STRINGS, which is built with CONSTANTS, and the static initializer must keep that
 * order. equals, hashCode and toString are built from the same helpers, each with its own slot.
 */
package net.galrevik.games.marioparty.games.tntrun;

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
import org.bukkit.block.Block;

/**
 * All three coordinates are final and are set only by the constructor, so an instance never
 * changes after it is built, and equals and hashCode below depend on nothing else.
 */
public class PlayerPosition {
	
	public final double x;
	/**
	 * y is an int while x and z are doubles: getBlock passes y unchanged but converts x and z
	 * through blockX and blockZ.
	 */
	public final int y;
	public final double z;
	
	/**
	 * The offsets are added to the raw doubles before conversion, so the converter sees one
	 * fractional sum. With x = 10.5 and addx = -1, blockX receives 9.5, not 10.5 and -1
	 * separately. The three coordinates then go to getBlockAt with world.
	 */
	public Block getBlock(World world, double addx, double addz) {
		return getBlockAt(world, blockX(readX(this) + addx), readY(this), blockZ(readZ(this) + addz));
	}
	
	/**
	 * Converts a double to an int through the target linked in slot 5, which has the (double)int
	 * shape from type2. Every helper below has this shape: read the slot; if it is empty, link a
	 * CallSite through handle0 and Linkage.site and store it with keep, or store the LinkageError
	 * if linking failed; then invoke the target.
	 */
	private static int blockZ(final double blockz) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(5);
		// Only an empty slot triggers linking. A stored failure is a non-null Linkage, so a failed
		// link is never retried and each later call rethrows the same error from get().
		if (cached == null) {
            try {
                // handle0 is called inside this try, so its own cached failure, thrown as a
                // LinkageError, is caught here and recorded in slot 5 as well.
                linked = Linkage.keep(5, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, hence the
            // (int) cast and the double argument. Linkage.site has already checked that the target
            // type equals type2, so the two agree.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(blockz);
        }
        catch (Throwable thrown) {
            // pass rethrows the Throwable itself, checked or not. Its RuntimeException return type
            // only lets the compiler accept the throw statement.
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Same as blockZ but with its own slot 2, so the x and z conversions are linked and cached
	 * separately even though both use type2.
	 */
	private static int blockX(final double blockx) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(2);
		if (cached == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type2()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(blockx);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Fetches the block through the target in slot 0, typed by type1 as (World,int,int,int)Block.
	 * The arguments go in world, x, y, z order to match that type.
	 */
	private static Block getBlockAt(final World world, final int x, final int y, final int z) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(0);
		if (cached == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type1()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (Block) ((CallSite) linked.get()).getTarget().invokeExact(world, x, y, z);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Integer table filled once by initConstants. It supplies array sizes, slot indices, the kind
	 * codes bootstrap compares and the part positions it reads, so it must exist before any other
	 * static setup reads it.
	 */
	private static int CONSTANTS[];
	
    /**
     * Text table of CONSTANTS[22] entries built by initStrings. It feeds NAMES, the separator
     * bootstrap splits on, and the literal pieces that toString joins.
     */
    private static String STRINGS[];
    /**
     * Fills each STRINGS slot with one of three decoding routines. The indices come from CONSTANTS
     * and are not assigned in ascending order. When decryptA or decryptB fails, its slot is left
     * null, and the failure shows up only where that slot is later read.
     */
    private static void initStrings() {
        int CONSTANTS[] = PlayerPosition.CONSTANTS;
        STRINGS = new String[CONSTANTS[22]];
        STRINGS[CONSTANTS[1]] = decryptXor("", "");
        STRINGS[CONSTANTS[0]] = decryptXor("", "");
        STRINGS[CONSTANTS[4]] = decryptXor("", "");
        STRINGS[CONSTANTS[5]] = decryptXor("", "");
        STRINGS[CONSTANTS[6]] = decryptA("", "");
        STRINGS[CONSTANTS[7]] = decryptB("", "");
        STRINGS[CONSTANTS[9]] = decryptXor("", "");
        STRINGS[CONSTANTS[10]] = decryptA("", "");
        STRINGS[CONSTANTS[12]] = decryptXor("", "");
        STRINGS[CONSTANTS[11]] = decryptB("", "");
        STRINGS[CONSTANTS[13]] = decryptB("", "");
        STRINGS[CONSTANTS[14]] = decryptB("", "");
        STRINGS[CONSTANTS[15]] = decryptXor("", "");
        STRINGS[CONSTANTS[16]] = decryptB("", "");
        STRINGS[CONSTANTS[17]] = decryptXor("", "");
        STRINGS[CONSTANTS[8]] = decryptA("", "");
        STRINGS[CONSTANTS[18]] = decryptA("", "");
        STRINGS[CONSTANTS[19]] = decryptB("", "");
        STRINGS[CONSTANTS[20]] = decryptXor("", "");
        STRINGS[CONSTANTS[21]] = decryptB("", "");
    }
	
	/**
	 * Sized CONSTANTS[8]. Each slot holds a reference to a STRINGS entry copied under a different
	 * index, so the two tables share the same String objects.
	 */
	private static String[] NAMES;
	
	/**
	 * Must run after initStrings, since every assignment reads STRINGS. On most lines the NAMES
	 * index and the STRINGS index differ, so reordering one table means remapping the other. It
	 * also creates TYPES, which only the field branch of bootstrap reads.
	 */
	private static void initNames() {
        int CONSTANTS[] = PlayerPosition.CONSTANTS;
        String STRINGS[] = PlayerPosition.STRINGS;
        NAMES = new String[CONSTANTS[8]];
        PlayerPosition.NAMES[CONSTANTS[7]] = STRINGS[CONSTANTS[7]];
        PlayerPosition.NAMES[CONSTANTS[9]] = STRINGS[CONSTANTS[9]];
        PlayerPosition.NAMES[CONSTANTS[10]] = STRINGS[CONSTANTS[10]];
        PlayerPosition.NAMES[CONSTANTS[11]] = STRINGS[CONSTANTS[12]];
        PlayerPosition.NAMES[CONSTANTS[0]] = STRINGS[CONSTANTS[11]];
        PlayerPosition.NAMES[CONSTANTS[5]] = STRINGS[CONSTANTS[13]];
        PlayerPosition.NAMES[CONSTANTS[13]] = STRINGS[CONSTANTS[14]];
        PlayerPosition.NAMES[CONSTANTS[1]] = STRINGS[CONSTANTS[15]];
        PlayerPosition.NAMES[CONSTANTS[15]] = STRINGS[CONSTANTS[16]];
        PlayerPosition.NAMES[CONSTANTS[12]] = STRINGS[CONSTANTS[17]];
        PlayerPosition.NAMES[CONSTANTS[17]] = STRINGS[CONSTANTS[8]];
        PlayerPosition.NAMES[CONSTANTS[16]] = STRINGS[CONSTANTS[18]];
        PlayerPosition.NAMES[CONSTANTS[6]] = STRINGS[CONSTANTS[19]];
        PlayerPosition.NAMES[CONSTANTS[14]] = STRINGS[CONSTANTS[20]];
        PlayerPosition.NAMES[CONSTANTS[4]] = STRINGS[CONSTANTS[21]];
        // TYPES turns a numeric field-type code in a descriptor into a primitive class. The
        // entries set here are the double and int classes, the same types as x, z and y.
        PlayerPosition.TYPES = new Class[CONSTANTS[4]];
        PlayerPosition.TYPES[CONSTANTS[1]] = Double.TYPE;
        PlayerPosition.TYPES[CONSTANTS[0]] = Integer.TYPE;
	}
	
	private static Class[] TYPES;
	
	// Resolves a method or field handle from an encoded "owner, name, descriptor, kind" entry in NAMES
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name must be the decimal index of a NAMES entry. Integer.parseInt
            // throws NumberFormatException for anything else, and the catch below turns that into
            // a null result.
            final String[] parts = PlayerPosition.NAMES[Integer.parseInt(name)].split(STRINGS[CONSTANTS[6]]);
            final Class<?> owner = Class.forName(parts[CONSTANTS[1]]);
            final String memberName = parts[CONSTANTS[0]];
            MethodHandle method = null;
            // The kind is the length of one part, not its text, so only its character count
            // matters. Lengths up to CONSTANTS[4] select a method lookup, longer ones a field
            // accessor.
            final int kind = parts[CONSTANTS[5]].length();
            if (kind <= CONSTANTS[4]) {
                // In this branch the part at CONSTANTS[4] is a JVM method descriptor. It is parsed
                // with this class's loader, so every type it names must be visible to that loader.
                final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[CONSTANTS[4]], PlayerPosition.class.getClassLoader());
                // Exactly CONSTANTS[4] selects findVirtual, whose handle takes the receiver as its
                // first argument; a shorter kind selects findStatic.
                if (kind == CONSTANTS[4]) {method = lookup.findVirtual(owner, memberName, descriptor);}
                else {method = lookup.findStatic(owner, memberName, descriptor);}
            }
            else {
                // For fields, the same part is a decimal index into TYPES rather than a
                // descriptor, so only field types that initNames put into TYPES can be named.
                final Class<?> fieldType = PlayerPosition.TYPES[Integer.parseInt(parts[CONSTANTS[4]])];
                // The kind is tested against CONSTANTS[5], [6] and [7] in turn to choose getter,
                // static getter or setter. Any other longer kind falls through to
                // findStaticSetter.
                if (kind == CONSTANTS[5]) {method = lookup.findGetter(owner, memberName, fieldType);}
                else if (kind == CONSTANTS[6]) {method = lookup.findStaticGetter(owner, memberName, fieldType);}
                else if (kind == CONSTANTS[7]) {method = lookup.findSetter(owner, memberName, fieldType);}
                else {method = lookup.findStaticSetter(owner, memberName, fieldType);}
            }
            // ConstantCallSite fixes the target for good, which fits the cache in Linkage.cells
            // that never relinks a slot.
            return new ConstantCallSite(method);
        }
        catch (Exception e) {
            // Any lookup or parse failure is printed and yields null. Linkage.site then rejects
            // the null as not a CallSite and raises BootstrapMethodError, which the calling helper
            // stores as its slot's error.
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Hashes the UTF-8 bytes of key with a MessageDigest and uses the whole digest as the
	 * SecretKeySpec key. It then initialises the Cipher with mode CONSTANTS[4], runs doFinal over
	 * the Base64-decoded data and reads the resulting bytes as UTF-8.
	 */
	private static String decryptA(String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(CONSTANTS[4], keySpec);
            final byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            // Any exception, malformed Base64 included, is printed and returns null, so class
            // initialisation goes on with a null entry instead of failing.
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Works like decryptA, except that Arrays.copyOf trims or zero-pads the digest to
	 * CONSTANTS[12] bytes, and that array becomes a DES key used with a DES Cipher.
	 */
	private static String decryptB(String data, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), CONSTANTS[12]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(CONSTANTS[4], keySpec);
            final byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Base64-decodes data into a UTF-8 string, then XORs each char with a key char picked by a
	 * running index modulo the key length. With a two-char key k0,k1 and a start index i, the
	 * chars are XORed with k(i mod 2), k((i+1) mod 2) and so on. Unlike decryptA and decryptB it
	 * catches nothing, so malformed Base64 throws IllegalArgumentException out of initStrings.
	 */
	private static String decryptXor(String data, final String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int index = CONSTANTS[1];
        for (char c : data.toCharArray()) {
            // XOR with the same char reverses itself, so running this loop again with the same key
            // and start index gives back the input chars.
            c ^= keyChars[index % keyChars.length];
            builder.append(c);
            ++index;
        }
        return String.valueOf(builder);
    }
	
	static {
		// The order is required: initStrings and the decoders index CONSTANTS, and initNames
		// copies from STRINGS, so swapping these calls would read an array that is still null.
		PlayerPosition.initConstants();
		PlayerPosition.initStrings();
		PlayerPosition.initNames();
	}
	
	/**
	 * Creates the 23-slot table. Each value comes from a string length or from integer XOR and
	 * arithmetic evaluated during class initialisation. Slots are used only by index elsewhere, so
	 * changing a value changes every table size, index and kind code that reads it.
	 */
	private static void initConstants() {
        PlayerPosition.CONSTANTS = new int[23];
        CONSTANTS[0] = " ".length();
        CONSTANTS[1] = (0x9e ^ 0xab ^ "  ".length()) & (0x2c ^ 0x36 ^ (0xb6 ^ 0x9b) ^ -" ".length());
        CONSTANTS[2] = 0x72 ^ 2 ^ (0xe9 ^ 0xa2);
        CONSTANTS[3] = 0x9e ^ 0xbe;
        CONSTANTS[4] = "  ".length();
        CONSTANTS[5] = "   ".length();
        CONSTANTS[6] = 0xe2 ^ 0xa7 ^ (0x13 ^ 0x52);
        CONSTANTS[7] = 0x1b ^ 0x31 ^ (0x48 ^ 0x67);
        CONSTANTS[8] = 0xdc ^ 0xa7 ^ (0xdf ^ 0xab);
        CONSTANTS[9] = 0x9e ^ 0x98;
        CONSTANTS[10] = 0x28 ^ 0x2d ^ "  ".length();
        CONSTANTS[11] = 0x9e ^ 0xb7 ^ (0xba ^ 0x9a);
        CONSTANTS[12] = 0xd7 ^ 0x89 ^ (0xc0 ^ 0x96);
        // In lines that mix + and - with ^, ^ binds more loosely, so each side is summed first and
        // the two sums are then XORed.
        CONSTANTS[13] = 42 + 115 - 19 + 0 ^ 84 + 28 - 64 + 80;
        CONSTANTS[14] = 0x69 ^ 0x62;
        CONSTANTS[15] = 0x22 ^ 0x2e;
        CONSTANTS[16] = 39 + 84 - 74 + 87 ^ 23 + 70 - 90 + 130;
        CONSTANTS[17] = 0xb1 ^ 0xbf;
        CONSTANTS[18] = 35 + 72 - -19 + 12 ^ 32 + 129 - 22 + 15;
        CONSTANTS[19] = 0xa2 ^ 0xb3;
        CONSTANTS[20] = 0xaf ^ 0xbd;
        CONSTANTS[21] = 19 + 34 - -46 + 47 ^ 65 + 104 - 158 + 118;
        CONSTANTS[22] = 0xb6 ^ 0xa2;
    }
	
	/**
	 * Stores the arguments directly, without the linked helpers and without rounding or checks, so
	 * x and z may be any double, NaN included.
	 */
	public PlayerPosition(final double x, final int y, final double z) { this.x = x; this.y = y; this.z = z; }
	
	
	/**
	 * Reads x through the target in slot 28, not the field, so a failed link in that slot makes
	 * getX throw even though x is public.
	 */
	public double getX() {
		return readX5(this);
	}
	/**
	 * Reads z through slot 27; a link failure there surfaces on every call.
	 */
	public double getZ() {
		return readZ5(this);
	}
	/**
	 * Reads y through slot 34 with the int-returning type4 shape.
	 */
	public int getY() {
		return readY6(this);
	}

	/**
	 * Tests in order: identity, type, canEqualOf, x with compareDoubles, y with ==, and z with
	 * compareDoubles2. The first failing test returns CONSTANTS[1] != 0, and passing all of them
	 * returns CONSTANTS[0] != 0. The doubles count as equal only when the linked comparison
	 * returns exactly 0.
	 */
	@Override
	public boolean equals(final Object o) {
        if (o == this) {
            return CONSTANTS[0] != 0;
        }
        if (!(o instanceof PlayerPosition)) {
            return CONSTANTS[1] != 0;
        }
        final PlayerPosition other = (PlayerPosition)o;
        // other is passed as the PlayerPosition-typed first argument and this as the Object second
        // one, matching type9.
        if (!canEqualOf(other, this)) {
            return CONSTANTS[1] != 0;
        }
        if (compareDoubles(readX3(this), readX4(other)) != 0) {
            return CONSTANTS[1] != 0;
        }
        if (readY3(this) != readY4(other)) {
            return CONSTANTS[1] != 0;
        }
        if (compareDoubles2(readZ3(this), readZ4(other)) != 0) {
            return CONSTANTS[1] != 0;
        }
        return CONSTANTS[0] != 0;
    }
	
	
	/**
	 * Accepts any PlayerPosition, subclasses included. A subclass that adds state would need to
	 * narrow this to keep equals symmetric.
	 */
	public boolean canEqual(final Object other) {
        return other instanceof PlayerPosition;
    }

    /**
     * Starts from CONSTANTS[0], then for x, y and z in turn multiplies the running value by
     * CONSTANTS[2] and adds that coordinate's hash. int overflow simply wraps around.
     */
    @Override
    public int hashCode() {
        int prime = CONSTANTS[2];
        int result = CONSTANTS[0];
        long xBits = toLongBits(readX6(this));
        // The 64 bits of a double are folded by XORing them with themselves unsigned-shifted right
        // by CONSTANTS[3], then narrowed to int. Because >>> shifts in zeros, the sign bit does
        // not spread across the result.
        result = result * CONSTANTS[2] + (int) (xBits >>> CONSTANTS[3] ^ xBits);
        result = result * CONSTANTS[2] + readY5(this);
        long zBits = toLongBits2(readZ6(this));
        result = result * CONSTANTS[2] + (int) (zBits >>> CONSTANTS[3] ^ zBits);
        return result;
    }

    /**
     * The nested calls run innermost first, giving STRINGS[CONSTANTS[1]], x,
     * STRINGS[CONSTANTS[0]], y, STRINGS[CONSTANTS[4]], z, STRINGS[CONSTANTS[5]], after which
     * buildString produces the result. The four string appends share type6 but are each linked in
     * their own slot.
     */
    @Override
    public String toString() {
        return buildString(appendString(appendDouble(appendString2(appendInt(appendString3(appendDouble2(appendString4(new StringBuilder(), STRINGS[CONSTANTS[1]]), readX2(this)), STRINGS[CONSTANTS[0]]), readY2(this)), STRINGS[CONSTANTS[4]]), readZ2(this)), STRINGS[CONSTANTS[5]]));
    }

	
	/**
	 * x reader for getBlock, slot 3, type3 shape (PlayerPosition)double.
	 */
	private static double readX(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(3);
		if (cached == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * y reader for getBlock, slot 4, type4 shape (PlayerPosition)int.
	 */
	private static int readY(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(4);
		if (cached == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * z reader for getBlock, slot 6; it has the same type as readX but a separate cache entry.
	 */
	private static double readZ(PlayerPosition position) {
		Linkage linked;
        final Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Last step of toString: turns the finished builder into the String through slot 7 (type5).
	 */
	private static String buildString(final StringBuilder builder) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type5()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Appends the closing piece STRINGS[CONSTANTS[5]] through slot 8. Its result is handed
	 * straight to buildString.
	 */
	private static StringBuilder appendString(final StringBuilder builder, final String s) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Appends z in toString through slot 9 with the (StringBuilder,double) type7 shape.
	 */
	private static StringBuilder appendDouble(final StringBuilder builder, final double n) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(9);
        if (cached == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type7()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Appends the piece between y and z through slot 10.
	 */
	private static StringBuilder appendString2(final StringBuilder builder, final String s) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(10);
        if (cached == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Appends y through slot 11, the only int append, typed by type8.
	 */
	private static StringBuilder appendInt(final StringBuilder builder, final int n) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(11);
        if (cached == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type8()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Appends the piece between x and y through slot 12.
	 */
	private static StringBuilder appendString3(final StringBuilder builder, final String s) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(12);
        if (cached == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Appends x through slot 13; it runs before appendDouble, which handles z.
	 */
	private static StringBuilder appendDouble2(final StringBuilder builder, final double n) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(13);
        if (cached == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type7()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Innermost call of toString: adds the first piece STRINGS[CONSTANTS[1]] to the fresh builder
	 * through slot 14.
	 */
	private static StringBuilder appendString4(final StringBuilder builder, final String s) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(14);
        if (cached == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type6()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, s);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * x reader used only by toString, slot 15.
	 */
	private static double readX2(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(15);
		if (cached == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * y reader used only by toString, slot 16.
	 */
	private static int readY2(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(16);
		if (cached == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * z reader used only by toString, slot 17.
	 */
	private static double readZ2(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(17);
		if (cached == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Compatibility test for equals through slot 18, typed (PlayerPosition,Object)boolean by
	 * type9.
	 */
	private static boolean canEqualOf(final PlayerPosition position, final Object o) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(18);
        if (cached == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type9()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(position, o);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Three-way comparison of the x values in equals through slot 19 (type10). equals needs
	 * exactly 0 for a match.
	 */
	private static int compareDoubles(final double n, final double n2) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(19);
        if (cached == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type10()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Reads this object's x for equals, slot 20.
	 */
	private static double readX3(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(20);
		if (cached == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Reads the other object's x for equals; it uses slot 21, not 20, so each side of the
	 * comparison links on its own.
	 */
	private static double readX4(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(21);
		if (cached == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Reads this object's y for equals, slot 22.
	 */
	private static int readY3(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(22);
		if (cached == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Reads the other object's y for equals, slot 23.
	 */
	private static int readY4(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(23);
		if (cached == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Comparison for the z values, slot 24; it has the same type10 shape as compareDoubles but its
	 * own cache entry.
	 */
	private static int compareDoubles2(final double n, final double n2) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(24);
        if (cached == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type10()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(n, n2);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Reads this object's z for equals, slot 25.
	 */
	private static double readZ3(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(25);
		if (cached == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Reads the other object's z for equals, slot 26.
	 */
	private static double readZ4(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(26);
		if (cached == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Backs getZ, slot 27.
	 */
	private static double readZ5(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(27);
		if (cached == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Backs getX, slot 28.
	 */
	private static double readX5(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(28);
		if (cached == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Turns x into its 64-bit form for hashCode through slot 29 (type11, (double)long).
	 */
	private static long toLongBits(final double n) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(29);
        if (cached == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type11()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Reads x for hashCode, slot 30.
	 */
	private static double readX6(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(30);
		if (cached == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Reads y for hashCode, slot 31. Its value is added to the running hash without folding.
	 */
	private static int readY5(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(31);
		if (cached == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Turns z into 64 bits for hashCode through slot 32.
	 */
	private static long toLongBits2(final double n) {
        Linkage linked;
        final Linkage cached = Linkage.cells.get(32);
        if (cached == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type11()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(n);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
	
	/**
	 * Reads z for hashCode, slot 33.
	 */
	private static double readZ6(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(33);
		if (cached == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type3()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Backs getY, slot 34, the highest index in Linkage.cells.
	 */
	private static int readY6(PlayerPosition position) {
		Linkage linked;
		final Linkage cached = Linkage.cells.get(34);
		if (cached == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(PlayerPosition.handle0(), MethodHandles.lookup(), "", type4()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        else {
            linked = cached;
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(position);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
	}
	
	/**
	 * Returns the bootstrap handle that every helper passes to Linkage.site, cached in slot 1,
	 * which no call-site helper uses. It is found with findStatic on PlayerPosition using type0,
	 * the (Lookup,String,MethodType)CallSite shape that bootstrap declares. findStatic throws
	 * checked exceptions, so those are converted through failure before being cached.
	 */
	private static MethodHandle handle0() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlayerPosition.class, "", type0()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Returns the MethodHandle or throws the cached error, so callers never receive a null
        // handle from a failed lookup.
        return (MethodHandle)linked.get();
    }

    /**
     * Bootstrap signature. The lookup in handle0 relies on it matching bootstrap's parameters and
     * return type exactly. Like the other typeN methods, it builds a fresh MethodType on each call
     * and is called only while a slot is empty.
     */
    private static MethodType type0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Shape of the getBlockAt target.
     */
    private static MethodType type1() {
        Class<?>[] parameters = {World.class, int.class, int.class, int.class};
        return MethodType.methodType(Block.class, parameters);
    }

    /**
     * (double)int, shared by blockX and blockZ.
     */
    private static MethodType type2() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Shape of every x and z reader. For a virtual or field getter, this single parameter is the
     * receiver.
     */
    private static MethodType type3() {
        Class<?>[] parameters = {PlayerPosition.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Shape of every y reader.
     */
    private static MethodType type4() {
        Class<?>[] parameters = {PlayerPosition.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Shape of buildString.
     */
    private static MethodType type5() {
        Class<?>[] parameters = {StringBuilder.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Shape shared by the four string appends in toString.
     */
    private static MethodType type6() {
        Class<?>[] parameters = {StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Shape of the two double appends.
     */
    private static MethodType type7() {
        Class<?>[] parameters = {StringBuilder.class, double.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Shape of the int append for y.
     */
    private static MethodType type8() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Shape of canEqualOf, with the PlayerPosition first.
     */
    private static MethodType type9() {
        Class<?>[] parameters = {PlayerPosition.class, Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Shape of both double comparisons in equals.
     */
    private static MethodType type10() {
        Class<?>[] parameters = {double.class, double.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Shape of both 64-bit conversions in hashCode.
     */
    private static MethodType type11() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(long.class, parameters);
    }
    
    // Caches the linked call site (or the linkage error) of each emulated invokedynamic instruction
    private static final class Linkage
    {
        /**
         * The linked object: a CallSite in helper slots, the bootstrap MethodHandle in slot 1. It
         * is null when linking failed.
         */
        final Object value;
        /**
         * Non-null only for a failed link; get() checks it before value.
         */
        final LinkageError error;
        /**
         * One entry per call site, indices 0 to 34. The array is atomic so that concurrent first
         * calls settle on a single entry.
         */
        static final AtomicReferenceArray<Linkage> cells;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * Runs the bootstrap handle with (lookup, name, type) and checks the result before it is
         * cached. The result must be a CallSite whose target type equals array[2], the type the
         * helper will use with invokeExact.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                // Errors pass through unchanged, so LinkageErrors keep their class. Any other
                // throwable, including the ClassCastException and WrongMethodTypeException thrown
                // above, is wrapped in BootstrapMethodError, which is itself a LinkageError and is
                // therefore cached by the caller.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Turns a reflective failure into a LinkageError. A cause that is already a LinkageError
         * is returned as it is. Otherwise the subclass follows the exception's class, defaulting
         * to IncompatibleClassChangeError when none of the three checks match.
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
            // Keeps the original failure in the chain: the exception's own cause if it has one,
            // otherwise the exception itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }
        
        /**
         * The cast to X is erased at run time, so no cast check happens and the original throwable
         * leaves this method unchanged.
         */
        @SuppressWarnings("unchecked")
        static <X extends Throwable> RuntimeException pass(final Throwable t) throws X {
            throw (X) t;
        }
        
        /**
         * Throws the stored LinkageError on every call, so a failed slot fails the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Stores only if the slot is still empty, then reads it back. If two threads both find
         * slot 5 empty and each link a CallSite, the first compareAndSet succeeds, the second
         * fails, and both read back and use the first Linkage.
         */
        static Linkage keep(final int n, final Object o, final LinkageError error) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
            return Linkage.cells.get(n);
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static {
            // Sized 35 so that slot indices 0 through 34, used by handle0 and the helpers, all
            // fit.
            cells = new AtomicReferenceArray<Linkage>(35);
        }
        
    }
    
}
