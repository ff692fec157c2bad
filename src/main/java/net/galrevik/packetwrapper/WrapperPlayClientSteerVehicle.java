/*
 * Wraps a vehicle-steering client packet held in a ProtocolLib PacketContainer and exposes two
 * float values (sideways, forward) and two booleans (jump, unmount). Each public accessor chains
 * private static helpers: one fetches the container, one gets a StructureModifier from it, one
 * reads or writes one index, and one converts between primitive and boxed values. Each helper
 * invokes a call site that bootstrap builds from a methodNames entry, and Linkage caches that call
 * site in the helper's own slot. The static initializer must fill intConstants, then
 * stringConstants, then methodNames and classTable before TYPE is linked, because each step
 * indexes the tables built before it.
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

public class WrapperPlayClientSteerVehicle extends AbstractPacket {

	/**
	 * Linked once during class initialization through slot 0. It is assigned last because linking
	 * it reads methodNames.
	 */
	public static final PacketType TYPE;
	/**
	 * Field types for field entries: bootstrap indexes this array with the fourth part of a field
	 * entry.
	 */
	private static Class[] classTable;
	/**
	 * Member entries, one per call-site number. bootstrap parses its String argument as an index
	 * here and splits the entry into class, member name, kind, and descriptor or class index.
	 */
	private static String[] methodNames;
	/**
	 * Shared small integers used as array indexes, table sizes, the cipher mode and the DES key
	 * length, so every table lookup in this class depends on them being set first.
	 */
	private static int[] intConstants;
	/**
	 * Decoded strings. The entry at intConstants[0] is the separator bootstrap splits on, and
	 * initMethodTable copies the other filled entries into methodNames.
	 */
	private static String[] stringConstants;

	static {
		// Runs first because every other initializer and both DES decoders index through
		// intConstants.
		initIntConstants();
		// Must precede initMethodTable, which copies these strings into methodNames.
		initStringConstants();
		initMethodTable();
		// Linking TYPE runs bootstrap, which reads methodNames, stringConstants and intConstants,
		// so this step has to follow the three table builders.
		TYPE = createPacketType();
	}

	/**
	 * Decodes Base64 input, decrypts it with DES and reads the plaintext as UTF-8. The DES key is
	 * the digest of the UTF-8 key string, cut down to intConstants[10] bytes. Any exception is
	 * printed and the method returns null, so the stringConstants slot being filled receives null.
	 */
	private static String decryptDes(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
					Arrays.copyOf(
							MessageDigest.getInstance("")
									.digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[10]), "DES");
			// Only the algorithm name is given, so the provider's default mode and padding apply.
			Cipher des = Cipher.getInstance("DES");
			// intConstants[3] is the length of a two-space string, i.e. 2, which equals
			// Cipher.DECRYPT_MODE.
			des.init(intConstants[3], keySpec);
			return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets this wrapper's container (slot 5) and its modifier (slot 4), reads index
	 * intConstants[0] (slot 3), casts the result to Float and unboxes it (slot 2). setSideways
	 * writes the same index.
	 */
	public float getSideways() {
		return (unboxFloat((Float) readField((getModifier(getHandle(this))), intConstants[0])));
	}

	/**
	 * Boxes the value (slot 9) and writes it at index intConstants[1], the length of a one-space
	 * string, i.e. 1. getForward reads the same index. The container and modifier come from slots
	 * 8 and 7, and the write itself uses slot 6.
	 */
	public void setForward(final float value) {
		writeForwardField((getModifierForWrite((getHandleForWrite(this)))), intConstants[1], boxForward(value));
	}

	/**
	 * Writes the boxed boolean at index intConstants[1], the index isUnmount reads. The call goes
	 * through slots 10 to 13.
	 */
	public void setUnmount(final boolean value) {
		writeUnmountField((getModifierForUnmount((getHandleForUnmount(this)))), intConstants[1], boxUnmount(value));
	}

	/**
	 * Builds a fresh container of the linked packet type (slot 14) and hands it, with the type
	 * from slot 15, to AbstractPacket. It then fetches this wrapper's container and modifier
	 * (slots 18 and 17) and passes the modifier through getDefaultModifier (slot 16). The returned
	 * value is discarded.
	 */
	public WrapperPlayClientSteerVehicle() {
		super(new PacketContainer(getPacketTypeForContainer()), getPacketTypeForSuper());
		getDefaultModifier((getModifierForConstructor((getHandleForConstructor(this)))));
	}

	/**
	 * Uses the same Base64, decrypt-mode and UTF-8 steps as decryptDes, but the key bytes are the
	 * full digest of the key string rather than a truncated copy. Failures are printed in the same
	 * way and also yield null.
	 */
	private static String decryptDesFallback(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(
					MessageDigest.getInstance("")
									.digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher des = Cipher.getInstance("");
			des.init(intConstants[3], keySpec);
			return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the input into a UTF-8 string, then XORs each character with a key character
	 * chosen by a running position modulo the key length. Example: with a three-character key and
	 * a starting position of 0, text characters 0, 1, 2 and 3 pair with key characters 0, 1, 2 and
	 * 0. Unlike the DES decoders, this method catches no exceptions.
	 */
	private static String decryptXor(String obj, String key) {
		obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// The key position starts at intConstants[0] and advances by one for each text character.
		int i = intConstants[0];
		for (char c : obj.toCharArray()) {
			sb.append((char)(c ^ (keyChars[i % keyChars.length])));
			i++;
		}
		return String.valueOf(sb);
	}

	/**
	 * Wraps an existing container without creating a new one. The packet type linked in slot 19 is
	 * passed to AbstractPacket alongside it.
	 */
	public WrapperPlayClientSteerVehicle(PacketContainer packet) {
		super(packet, getPacketTypeForPacket());
	}

	/**
	 * Reads index intConstants[0] through slots 20 to 23 and unboxes the result. The cast to
	 * Boolean throws ClassCastException if the stored value is of any other type.
	 */
	public boolean isJump() {
		return unboxJump((Boolean) readJumpField((getModifierForJump((getHandleForJump(this)))), intConstants[0]));
	}

	/**
	 * Fills methodNames with a fixed permutation of stringConstants, so the call-site number
	 * bootstrap receives selects the entry. It also sets up classTable with the two types that
	 * field entries may refer to.
	 */
	private static void initMethodTable() {
		methodNames = new String[intConstants[6]];
		methodNames[intConstants[2]] = stringConstants[intConstants[1]];
		methodNames[intConstants[7]] = stringConstants[intConstants[3]];
		methodNames[intConstants[8]] = stringConstants[intConstants[2]];
		methodNames[intConstants[4]] = stringConstants[intConstants[4]];
		methodNames[intConstants[5]] = stringConstants[intConstants[5]];
		methodNames[intConstants[1]] = stringConstants[intConstants[7]];
		methodNames[intConstants[9]] = stringConstants[intConstants[8]];
		methodNames[intConstants[3]] = stringConstants[intConstants[10]];
		methodNames[intConstants[0]] = stringConstants[intConstants[11]];
		methodNames[intConstants[12]] = stringConstants[intConstants[13]];
		methodNames[intConstants[11]] = stringConstants[intConstants[12]];
		methodNames[intConstants[10]] = stringConstants[intConstants[9]];
		methodNames[intConstants[13]] = stringConstants[intConstants[6]];
		// classTable gets intConstants[3] slots, i.e. 2. Slot 1 holds PacketContainer and slot
		// intConstants[0] holds PacketType.
		classTable = new Class[intConstants[3]];
		classTable[intConstants[1]] = PacketContainer.class;
		classTable[intConstants[0]] = PacketType.class;
	}

	/**
	 * Writes at index intConstants[0], the index getSideways reads, through slots 24 to 27.
	 */
	public void setSideways(final float value) {
		writeSidewaysField((getModifierForSideways((getHandleForSideways(this)))), intConstants[0], boxSideways(value));
	}

	/**
	 * Sizes the table with intConstants[14] and fills each slot with one of the three decoders. If
	 * a DES decoder fails, it stores null, and bootstrap then fails on any entry built from that
	 * slot.
	 */
	private static void initStringConstants() {
		stringConstants = new String[intConstants[14]];
		stringConstants[intConstants[0]] = decryptDesFallback("", "");
		stringConstants[intConstants[1]] = decryptXor("", "");
		stringConstants[intConstants[3]] = decryptDes("", "");
		stringConstants[intConstants[2]] = decryptDes("", "");
		stringConstants[intConstants[4]] = decryptDes("", "");
		stringConstants[intConstants[5]] = decryptDesFallback("", "");
		stringConstants[intConstants[7]] = decryptXor("", "");
		stringConstants[intConstants[8]] = decryptXor("", "");
		stringConstants[intConstants[10]] = decryptXor("", "");
		stringConstants[intConstants[11]] = decryptDesFallback("", "");
		stringConstants[intConstants[13]] = decryptDes("", "");
		stringConstants[intConstants[12]] = decryptDes("", "");
		stringConstants[intConstants[9]] = decryptDes("", "");
		stringConstants[intConstants[6]] = decryptDesFallback("", "");
	}

	/**
	 * Reads index intConstants[1] through slots 28 to 31, the index setUnmount writes.
	 */
	public boolean isUnmount() {
		return unboxUnmount((Boolean) readUnmountField((getModifierForUnmountRead((getHandleForUnmountRead(this)))), intConstants[1]));
	}

	// Resolves an encoded member reference (class, name, kind, descriptor) into a constant call site.
	private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup,
			java.lang.String s, java.lang.invoke.MethodType methodType)
			throws java.lang.IllegalAccessException,
			java.lang.NoSuchMethodException {
		// The String argument is a decimal call-site number that indexes methodNames. The entry is
		// split on the separator stored at stringConstants[intConstants[0]].
		try {
			String[] split = methodNames[java.lang.Integer.parseInt(s)].split(stringConstants[intConstants[0]]);
			// The first part of the entry is a fully qualified class name, loaded with
			// Class.forName.
			Class<?> classIn = java.lang.Class
					.forName(split[intConstants[0]]);
			String name = split[intConstants[1]];
			MethodHandle methodHandle = null;
			// The length of the third part selects the member kind. A length of up to
			// intConstants[3] (2) characters means a method; anything longer means a field.
			int length = split[intConstants[2]].length();
			if (length <= intConstants[3]) {
				// Method entries carry a JVM descriptor in the fourth part, resolved with this
				// class's loader.
				MethodType methodDesc = java.lang.invoke.MethodType
						.fromMethodDescriptorString(
								split[intConstants[3]],
								net.galrevik.packetwrapper.WrapperPlayClientSteerVehicle.class
										.getClassLoader());
				// A kind part of exactly two characters selects an instance method, and a shorter
				// one selects a static method. For example, a one-character kind part leads to
				// findStatic.
				if (length == intConstants[3]) {
					methodHandle = lookup.findVirtual(classIn, name, methodDesc);
				} else {
					methodHandle = lookup.findStatic(classIn, name, methodDesc);
				}
			} else {
				// Field entries carry a classTable index in the fourth part instead of a
				// descriptor, and that index names the field's type.
				Class typeLookup = classTable[Integer
						.parseInt(split[intConstants[3]])];
				// A three-character kind part (intConstants[2]) gives an instance getter, length
				// intConstants[4] a static getter, length intConstants[5] an instance setter, and
				// any other length a static setter.
				if (length == intConstants[2]) {
					methodHandle = lookup.findGetter(classIn, name, typeLookup);
				} else if (length == intConstants[4]) {
					methodHandle = lookup.findStaticGetter(classIn, name,
							typeLookup);
				} else if (length == intConstants[5]) {
					methodHandle = lookup.findSetter(classIn, name, typeLookup);
				} else {
					methodHandle = lookup.findStaticSetter(classIn, name,
							typeLookup);
				}
			}
			// The handle never changes after linking, so a ConstantCallSite is enough, and
			// Linkage.site checks its type once.
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			// Any lookup failure is printed and null is returned. Linkage.site then rejects the
			// null as not a CallSite, and the calling helper caches the resulting
			// BootstrapMethodError.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads index intConstants[1] through slots 32 to 35 and unboxes the Float.
	 */
	public float getForward() {
		return (unboxForward((Float) readForwardField((getModifierForForwardRead((getHandleForForwardRead(this)))), intConstants[1])));
	}

	/**
	 * Writes index intConstants[0], the index isJump reads, through slots 36 to 39.
	 */
	public void setJump(final boolean value) {
		writeJumpField((getModifierForJumpWrite((getHandleForJumpWrite(this)))), intConstants[0], boxJump(value));
	}

	/**
	 * Fills all fifteen entries from expressions evaluated at class initialization. Entries 1, 2
	 * and 3 are the lengths of one-, three- and two-space strings, i.e. 1, 3 and 2.
	 */
	private static void initIntConstants() {
		intConstants = new int[15];
		intConstants[0] = (0x7b ^ 0x2d) & ~(3 ^ 0x55);
		intConstants[1] = " ".length();
		intConstants[2] = "   ".length();
		intConstants[3] = "  ".length();
		intConstants[4] = 0x20 ^ 0x24;
		intConstants[5] = 0x79 ^ 0x26 ^ (0xe6 ^ 0xbc);
		intConstants[6] = 0x52 ^ 0x5f;
		intConstants[7] = 0xf6 ^ 0xc6 ^ (0xb9 ^ 0x8f);
		intConstants[8] = 0xad ^ 0xaa;
		intConstants[9] = 141 + 63 - 47 + 18 ^ 100 + 41 - 100 + 122;
		intConstants[10] = 0x66 ^ 0x6e;
		intConstants[11] = 0x15 ^ 0x47 ^ (0x78 ^ 0x23);
		intConstants[12] = 0x42 ^ 0x49;
		intConstants[13] = 0x60 ^ 0xf ^ (0xdb ^ 0xbe);
		intConstants[14] = 31 + 132 - 106 + 122 ^ 133 + 60 - 69 + 65;
	}

	/**
	 * Links slot 0 on first use. If the cell is empty, it runs the bootstrap handle with this
	 * class's lookup and the expected no-argument type, then stores either the call site or the
	 * LinkageError. Later calls reuse the stored cell, so a failed link throws the same error
	 * every time. All helpers down to boxJump follow this pattern, each with its own slot.
	 */
	private static PacketType createPacketType() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", noArgPacketType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires the call's static type to equal the target type exactly, so the
			// PacketType cast must match noArgPacketType. Any Throwable from the target is
			// rethrown unchanged through Linkage.pass.
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Looks up this class's static method of type bootstrapType and caches it in slot 1, which
	 * every helper reuses. Reflective lookup failures are turned into a matching LinkageError by
	 * Linkage.failure before they are cached.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup()
						.findStatic(WrapperPlayClientSteerVehicle.class, "",
								bootstrapType()), null);
			} catch (final ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (final LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type.
	 */
	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class, new Class<?>[] {
				java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class,
				java.lang.invoke.MethodType.class });
	}

	/**
	 * Used by slots 0, 14, 15 and 19, whose targets take no arguments and return a PacketType.
	 */
	private static MethodType noArgPacketType() {
		return MethodType.methodType(PacketType.class, new Class<?>[] {});
	}

	/**
	 * Slot 2, with type Float to float. getSideways passes it the Float it read.
	 */
	private static float unboxFloat(final Float p0) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", unboxFloatType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by slots 2 and 32.
	 */
	private static MethodType unboxFloatType() {
		return MethodType.methodType(float.class, new Class<?>[] { java.lang.Float.class });
	}

	/**
	 * Slot 3, with type (StructureModifier, int) to Object. getSideways casts the result to Float.
	 */
	private static Object readField(final StructureModifier p0, final int p1) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", readFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by the four read helpers, in slots 3, 21, 29 and 33.
	 */
	private static MethodType readFieldType() {
		return MethodType.methodType(Object.class, new Class<?>[] {
				com.comphenix.protocol.reflect.StructureModifier.class,
				java.lang.Integer.TYPE });
	}

	/**
	 * Slot 4 turns getSideways's container into the StructureModifier that readField indexes.
	 */
	private static StructureModifier getModifier(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by slots 4, 7, 11, 17, 22, 25, 30, 34 and 37.
	 */
	private static MethodType modifierType() {
		return MethodType.methodType(StructureModifier.class,
				new Class<?>[] { PacketContainer.class });
	}

	/**
	 * Slot 5 takes the wrapper itself and returns its container, the first step of getSideways.
	 */
	private static PacketContainer getHandle(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by slots 5, 8, 12, 18, 23, 26, 31, 35 and 38.
	 */
	private static MethodType handleType() {
		return MethodType.methodType(PacketContainer.class, new Class<?>[] {
				net.galrevik.packetwrapper.WrapperPlayClientSteerVehicle.class });
	}

	/**
	 * Slot 6 writes p2 at index p1 of the modifier. setForward discards the returned modifier.
	 */
	private static StructureModifier writeForwardField(final StructureModifier p0,
			final int p1, final Object p2) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						writeFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1, p2);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by the four write helpers, in slots 6, 10, 24 and 36.
	 */
	private static MethodType writeFieldType() {
		return MethodType.methodType(StructureModifier.class, new Class<?>[] {
				com.comphenix.protocol.reflect.StructureModifier.class,
				java.lang.Integer.TYPE, java.lang.Object.class });
	}

	/**
	 * Slot 7 gives setForward its modifier, linked separately from the read path's slot 34.
	 */
	private static StructureModifier getModifierForWrite(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 8 gives setForward this wrapper's container.
	 */
	private static PacketContainer getHandleForWrite(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 9 boxes setForward's float before it is stored as an Object.
	 */
	private static Float boxForward(final float p0) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", boxFloatType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (Float) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by slots 9 and 27.
	 */
	private static MethodType boxFloatType() {
		return MethodType.methodType(java.lang.Float.class, new Class<?>[] {
				java.lang.Float.TYPE });
	}

	/**
	 * Slot 10 writes setUnmount's boxed value. The returned modifier is discarded.
	 */
	private static StructureModifier writeUnmountField(final StructureModifier p0,
			final int p1, final Object p2) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						writeFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1, p2);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 11 gives setUnmount its modifier.
	 */
	private static StructureModifier getModifierForUnmount(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 12 gives setUnmount its container.
	 */
	private static PacketContainer getHandleForUnmount(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 13 boxes setUnmount's boolean.
	 */
	private static Boolean boxUnmount(final boolean p0) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", boxBooleanType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (Boolean) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by slots 13 and 39.
	 */
	private static MethodType boxBooleanType() {
		return MethodType.methodType(java.lang.Boolean.class, new Class<?>[] {
				java.lang.Boolean.TYPE });
	}

	/**
	 * Slot 14 gives the packet type the no-argument constructor uses to build its new container.
	 */
	private static PacketType getPacketTypeForContainer() {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						noArgPacketType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget()
					.invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 15 gives the type the no-argument constructor passes to AbstractPacket. It is linked
	 * separately from slot 14.
	 */
	private static PacketType getPacketTypeForSuper() {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						noArgPacketType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget()
					.invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 16, with type StructureModifier to StructureModifier. Only the no-argument constructor
	 * calls it.
	 */
	private static StructureModifier getDefaultModifier(final StructureModifier p0) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						defaultModifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Only slot 16 uses this type.
	 */
	private static MethodType defaultModifierType() {
		return MethodType.methodType(StructureModifier.class,
				new Class<?>[] { StructureModifier.class });
	}

	/**
	 * Slot 17 gives the no-argument constructor its modifier.
	 */
	private static StructureModifier getModifierForConstructor(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 18 gives the no-argument constructor its container. It runs after super has stored the
	 * new container.
	 */
	private static PacketContainer getHandleForConstructor(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 19 gives the type the wrapping constructor passes to AbstractPacket.
	 */
	private static PacketType getPacketTypeForPacket() {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						noArgPacketType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget()
					.invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 20 unboxes the Boolean isJump read.
	 */
	private static boolean unboxJump(final Boolean p0) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", unboxBooleanType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by slots 20 and 28.
	 */
	private static MethodType unboxBooleanType() {
		return MethodType.methodType(java.lang.Boolean.TYPE, new Class<?>[] {
				java.lang.Boolean.class });
	}

	/**
	 * Slot 21 reads isJump's value at the given index.
	 */
	private static Object readJumpField(final StructureModifier p0, final int p1) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", readFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 22 gives isJump its modifier.
	 */
	private static StructureModifier getModifierForJump(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 23 gives isJump its container.
	 */
	private static PacketContainer getHandleForJump(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 24 writes setSideways's value. The returned modifier is discarded.
	 */
	private static StructureModifier writeSidewaysField(final StructureModifier p0,
			final int p1, final Object p2) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						writeFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1, p2);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 25 gives setSideways its modifier.
	 */
	private static StructureModifier getModifierForSideways(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 26 gives setSideways its container.
	 */
	private static PacketContainer getHandleForSideways(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 27 boxes setSideways's float.
	 */
	private static Float boxSideways(final float p0) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", boxFloatType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}
		try {
			return (Float) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 28 unboxes the Boolean isUnmount read.
	 */
	private static boolean unboxUnmount(final Boolean p0) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", unboxBooleanType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 29 reads isUnmount's value.
	 */
	private static Object readUnmountField(final StructureModifier p0, final int p1) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", readFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 30 gives isUnmount its modifier.
	 */
	private static StructureModifier getModifierForUnmountRead(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 31 gives isUnmount its container.
	 */
	private static PacketContainer getHandleForUnmountRead(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 32 unboxes the Float getForward read.
	 */
	private static float unboxForward(final Float p0) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", unboxFloatType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}
		try {
			return (float) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 33 reads getForward's value at the given index.
	 */
	private static Object readForwardField(final StructureModifier p0, final int p1) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", readFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 34 gives getForward its modifier.
	 */
	private static StructureModifier getModifierForForwardRead(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 35 gives getForward its container.
	 */
	private static PacketContainer getHandleForForwardRead(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 36 writes setJump's boxed value.
	 */
	private static StructureModifier writeJumpField(final StructureModifier p0, final int p1,
			final Object p2) {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						writeFieldType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0, p1, p2);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 37 gives setJump its modifier.
	 */
	private static StructureModifier getModifierForJumpWrite(final PacketContainer p0) {
		Linkage linked = Linkage.cells.get(37);
		if (linked == null) {
			try {
				linked = Linkage.keep(37, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						modifierType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(37, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 38 gives setJump its container.
	 */
	private static PacketContainer getHandleForJumpWrite(final WrapperPlayClientSteerVehicle p0) {
		Linkage linked = Linkage.cells.get(38);
		if (linked == null) {
			try {
				linked = Linkage.keep(38, Linkage.site(bootstrapHandle(),
						MethodHandles.lookup(), "",
						handleType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(38, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 39, the last cell, boxes setJump's boolean.
	 */
	private static Boolean boxJump(final boolean p0) {
		Linkage linked = Linkage.cells.get(39);
		if (linked == null) {
			try {
				linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(),
						"", boxBooleanType()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(39, null, error);
			}
		}
		try {
			return (Boolean) ((CallSite) linked.get()).getTarget()
					.invokeExact(p0);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Per-call-site cache holding either a linked value or the linkage error it failed with.
	private final static class Linkage {
		/**
		 * Forty slots: slot 0 for TYPE, slot 1 for the bootstrap handle, and slots 2 to 39 for the
		 * accessor and constructor helpers. Each slot is written at most once.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(40);
		/**
		 * Holds the linked CallSite, or the bootstrap MethodHandle in slot 1. Every stored entry
		 * that carries an error has a null value here.
		 */
		final Object value;
		final java.lang.LinkageError error;

		Linkage(final Object value, final java.lang.LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * Stores a new entry only if the cell is still empty, then returns whatever the cell
		 * holds. When two threads race, the first stored result wins and both callers use it.
		 */
		static Linkage keep(final int cell, final Object value, final java.lang.LinkageError error) {
			Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
			return Linkage.cells.get(cell);
		}

		/**
		 * Rethrows the cached error on every call, so a failed link is never retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs the bootstrap with (lookup, name, expected type) and accepts only a CallSite whose
		 * target type equals arguments[2], the expected MethodType, which keeps later invokeExact
		 * calls type-correct. Errors pass through unchanged. Anything else, including the two
		 * checks' own exceptions, is wrapped in BootstrapMethodError, so the callers' LinkageError
		 * handlers cache it.
		 */
		static Object site(final MethodHandle bootstrap, final Object... arguments) {
			try {
				final Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new java.lang.ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (final java.lang.Error error) {
				throw error;
			} catch (final java.lang.Throwable thrown) {
				throw new java.lang.BootstrapMethodError(thrown);
			}
		}

		/**
		 * Handles a constant value. It requires a bootstrap with at least two parameters and a
		 * Lookup first, invokes it, and passes the result through an identity handle of the class
		 * in arguments[2], which casts or converts the result to that type. Failures are wrapped
		 * in the same way as in site.
		 */
		static Object constant(final MethodHandle bootstrap, final Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new java.lang.BootstrapMethodError();
				}
				return MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (final java.lang.Error error) {
				throw error;
			} catch (final java.lang.Throwable thrown) {
				throw new java.lang.BootstrapMethodError(thrown);
			}
		}

		/**
		 * Converts a reflective lookup failure into a LinkageError. A cause that is already a
		 * LinkageError is returned as is. Otherwise access, missing-method and missing-field
		 * failures map to IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and any
		 * other kind maps to IncompatibleClassChangeError.
		 */
		static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof java.lang.LinkageError) {
				return (java.lang.LinkageError) thrown.getCause();
			}
			java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(thrown.getMessage());
			if (thrown instanceof java.lang.IllegalAccessException) {
				error = new java.lang.IllegalAccessError(thrown.getMessage());
			}
			if (thrown instanceof java.lang.NoSuchMethodException) {
				error = new java.lang.NoSuchMethodError(thrown.getMessage());
			}
			if (thrown instanceof java.lang.NoSuchFieldException) {
				error = new java.lang.NoSuchFieldError(thrown.getMessage());
			}
			// Attaches the original cause, or the exception itself when it has none, so the
			// underlying stack trace is kept.
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Throws any Throwable, checked or not, without wrapping it; the unchecked cast to T is
		 * erased, so the compiler allows it. The method never returns. The RuntimeException return
		 * type only lets callers write throw pass(t), so the compiler treats that branch as
		 * ending.
		 */
		@SuppressWarnings("unchecked")
		static <T extends java.lang.Throwable> java.lang.RuntimeException pass(final java.lang.Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
