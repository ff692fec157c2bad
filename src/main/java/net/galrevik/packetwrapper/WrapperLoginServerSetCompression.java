/*
 * Wraps a ProtocolLib PacketContainer and exposes one integer, the threshold, which is read and
 * written at index ints[0] of a StructureModifier taken from the wrapped packet. Static setup must
 * run in order: initInts fills the index table that every other table uses. initStrings then
 * decodes the text table, initBootstrapSpecs builds the link specs from that text, and only after
 * all three can TYPE be resolved. Each private static helper links a call site on first use
 * through the bootstrap method, keeps the result or its LinkageError in a fixed CallSiteLinkage
 * cell, and calls the target with invokeExact. The getter and setter chain these helpers: they
 * take the wrapped packet, then its modifier, then read or write the field, with boxing in
 * between.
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

public class WrapperLoginServerSetCompression extends AbstractPacket {

	/**
	 * Text table read only through ints indices; slot ints[0] holds the separator that bootstrap
	 * splits each spec on, and the remaining slots become bootstrapSpecs entries.
	 */
	private static String[] strings;
	/**
	 * Index and size constants for every other table, so it must be filled before any of them.
	 */
	private static int[] ints;
	/**
	 * Link specs picked by the decimal call-site name that bootstrap parses; each one splits into
	 * a class name, a member name, a kind marker and either a descriptor or a classes index.
	 */
	private static String[] bootstrapSpecs;
	/**
	 * Field types for getter and setter specs, picked by the number in a spec's fourth part.
	 */
	private static Class[] classes;
	/**
	 * Set once in the static block from the call site cached in cell 0.
	 */
	public static final PacketType TYPE;

	static {
		// initStrings sizes and indexes its array through ints, and initBootstrapSpecs copies from
		// strings, so this order cannot change.
		initInts();
		initStrings();
		initBootstrapSpecs();
		// Runs last because linking reads both bootstrapSpecs and strings.
		TYPE = resolveTypeConstant();
	}

	/**
	 * Copies decoded strings into spec slots in a shuffled index order; its array is sized by
	 * ints[6], and classes by ints[3], so every index used here must stay below those sizes.
	 */
	private static void initBootstrapSpecs() {
		bootstrapSpecs = new String[ints[6]];
		bootstrapSpecs[ints[2]] = strings[ints[1]];
		bootstrapSpecs[ints[7]] = strings[ints[3]];
		bootstrapSpecs[ints[8]] = strings[ints[2]];
		bootstrapSpecs[ints[3]] = strings[ints[4]];
		bootstrapSpecs[ints[9]] = strings[ints[5]];
		bootstrapSpecs[ints[1]] = strings[ints[9]];
		bootstrapSpecs[ints[10]] = strings[ints[10]];
		bootstrapSpecs[ints[4]] = strings[ints[7]];
		bootstrapSpecs[ints[0]] = strings[ints[8]];
		bootstrapSpecs[ints[5]] = strings[ints[6]];
		classes = new Class[ints[3]];
		classes[ints[1]] = PacketContainer.class;
		classes[ints[0]] = PacketType.class;
	}

	/**
	 * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at counter
	 * modulo the key length, so the key repeats every keyarr.length chars; counter and i start
	 * from the same ints[0] and advance together.
	 */
	private static String decryptXor(String base64, String key) {
		base64 = new String(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyarr = key.toCharArray();
		int counter = ints[0];
		char[] chars = base64.toCharArray();
		int length = chars.length;
		for (int i = ints[0]; i < length; i++) {
			char data = chars[i];
			result.append((char) (data ^ keyarr[counter % keyarr.length]));
			counter++;
		}
		return String.valueOf(result);
	}

	/**
	 * Builds the key from a digest of the key text's UTF-8 bytes, starts the cipher in mode
	 * ints[3], and decrypts the Base64-decoded input; any exception is printed and null is
	 * returned, so that strings slot stays null.
	 */
	private static String decryptWithHashKey(String base64, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(ints[3], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the wrapped packet through cell 4 and its modifier through cell 3, boxes the value
	 * through cell 5, and writes it at index ints[0] through cell 2; the returned modifier is
	 * ignored.
	 */
	public void setThreshold(int value) {
		writeField(containerModifier(wrappedPacket(this)), ints[0], boxInt(value));
	}

	/**
	 * Each slot is computed by an expression; ints[11] sizes strings, ints[6] sizes bootstrapSpecs
	 * and ints[3] sizes classes.
	 */
	private static void initInts() {
		ints = new int[12];
		ints[0] = (0x6F ^ 0x17 ^ (0x9B ^ 0xC6)) & (0x67 ^ 0x71 ^ (0x18 ^ 0x2B) ^ -" ".length());
		ints[1] = " ".length();
		ints[2] = "   ".length();
		ints[3] = "  ".length();
		ints[4] = 19 + 97 - 45 + 60 ^ 53 + 50 - 90 + 122;
		ints[5] = 0x64 ^ 0x46 ^ (0xB0 ^ 0x97);
		ints[6] = 0x54 ^ 0x7E ^ (0x25 ^ 5);
		ints[7] = 0xB6 ^ 0xBE;
		ints[8] = (0xF ^ 0x32) & ~(0x33 ^ 0xE) ^ (0xCC ^ 0xC5);
		ints[9] = 0x54 ^ 1 ^ (0x5F ^ 0xC);
		ints[10] = 0x50 ^ 0x57;
		ints[11] = 13 + 78 - 62 + 134 ^ 130 + 103 - 97 + 32;
	}

	/**
	 * Creates a fresh container of the type linked in cell 6 and passes the type from cell 7 to
	 * the superclass, then sends the packet's modifier (cells 10 and 9) through the cell 8 call,
	 * whose result is discarded.
	 */
	public WrapperLoginServerSetCompression() {
		super(new PacketContainer(containerPacketType()), superPacketType());
		transformModifier(containerModifier2(wrappedPacket3(this)));
	}

	/**
	 * Mirrors setThreshold through separate cells 14, 13, 12 and 11, so the getter links its own
	 * call sites and a failure in the setter's cells does not affect it; the cast to Integer fails
	 * if the field holds another type.
	 */
	public int getThreshold() {
		return unboxInt((Integer) readField(containerModifier3(wrappedPacket2(this)), ints[0]));
	}

	// Links a call site from an encoded spec: the length of the third part selects
	// virtual/static method or instance/static getter/setter.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType type) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The call-site name is a decimal index into bootstrapSpecs; a name that is not a
			// number or is out of range lands in the catch below.
			String[] data = bootstrapSpecs[Integer.parseInt(spec)].split(strings[ints[0]]);
			Class<?> constantClass = Class.forName(data[ints[0]]);
			String constantName = data[ints[1]];
			MethodHandle methodHandle = null;
			int firstParameter = data[ints[2]].length();
			// Lengths up to ints[3] mean a method whose descriptor is in the fourth part, resolved
			// with this class's loader; a length of exactly ints[3] gives a virtual method and
			// anything shorter gives a static one.
			if (firstParameter <= ints[3]) {
				MethodType invokeType = MethodType.fromMethodDescriptorString(data[ints[3]],
						WrapperLoginServerSetCompression.class.getClassLoader());
				if (firstParameter == ints[3]) {
					methodHandle = lookup.findVirtual(constantClass, constantName, invokeType);
				} else {
					methodHandle = lookup.findStatic(constantClass, constantName, invokeType);
				}
			} else {
				// Otherwise the fourth part is a classes index naming the field type, and lengths
				// ints[2], ints[4] and ints[5] choose instance getter, static getter and instance
				// setter, with any other length giving a static setter.
				Class constantType = classes[Integer.parseInt(data[ints[3]])];
				if (firstParameter == ints[2]) {
					methodHandle = lookup.findGetter(constantClass, constantName, constantType);
				} else if (firstParameter == ints[4]) {
					methodHandle = lookup.findStaticGetter(constantClass, constantName, constantType);
				} else if (firstParameter == ints[5]) {
					methodHandle = lookup.findSetter(constantClass, constantName, constantType);
				} else {
					methodHandle = lookup.findStaticSetter(constantClass, constantName, constantType);
				}
			}
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			// Returning null makes CallSiteLinkage.bootstrap fail its CallSite check, so the
			// caller gets a BootstrapMethodError and not a null site.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Sized by ints[11]; each slot is decoded by one of three routines, and any slot whose
	 * decoding throws holds null.
	 */
	private static void initStrings() {
		strings = new String[ints[11]];
		strings[ints[0]] = decryptDes("", "");
		strings[ints[1]] = decryptXor("",
				"");
		strings[ints[3]] = decryptWithHashKey("",
				"");
		strings[ints[2]] = decryptWithHashKey("",
				"");
		strings[ints[4]] = decryptXor("",
				"");
		strings[ints[5]] = decryptDes("",
				"");
		strings[ints[9]] = decryptWithHashKey("",
				"");
		strings[ints[10]] = decryptWithHashKey("",
				"");
		strings[ints[7]] = decryptWithHashKey("",
				"");
		strings[ints[8]] = decryptWithHashKey("",
				"");
		strings[ints[6]] = decryptWithHashKey("",
				"");
	}

	/**
	 * Wraps an existing container; the type from cell 15 is handed to the superclass together with
	 * it.
	 */
	public WrapperLoginServerSetCompression(PacketContainer packet) {
		super(packet, wrapperPacketType());
	}

	/**
	 * Uses the first ints[7] bytes of the key digest as a DES key (Arrays.copyOf truncates or
	 * zero-pads), then decrypts like decryptWithHashKey and likewise returns null after printing
	 * on any failure.
	 */
	private static String decryptDes(String base64, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(ints[3], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * On a cache miss it links cell 0 with an empty name and type ()PacketType; a LinkageError is
	 * stored, so later calls rethrow the same error and do not relink.
	 */
	private static PacketType resolveTypeConstant() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(0, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(0, null, failure);
			}
		}
		try {
			// invokeExact needs the exact static return type, hence the cast to PacketType; a
			// non-Error throwable is rethrown unchecked by pass.
			return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Caches in cell 1 a handle to a static method of this class with the bootstrap signature; a
	 * reflective failure is turned into a LinkageError by failure and stored, so every helper that
	 * links through it fails the same way.
	 */
	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(WrapperLoginServerSetCompression.class, "", bootstrapType()), null);
			}
			catch (ReflectiveOperationException reflectiveOperationException) {
				linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(1, null, failure);
			}
		}
		return (MethodHandle) linkage.get();
	}

	/**
	 * (Lookup, String, MethodType) returning CallSite, matching bootstrap's parameters so
	 * findStatic can resolve it.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] array = new Class[3];
		array[0] = MethodHandles.Lookup.class;
		array[1] = String.class;
		array[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, array);
	}

	/**
	 * Zero-argument type returning PacketType, shared by cells 0, 6, 7 and 15.
	 */
	private static MethodType packetTypeType() {
		return MethodType.methodType(PacketType.class, new Class[0]);
	}

	/**
	 * Cell 2; the linked target must have exactly type (StructureModifier, int,
	 * Object)StructureModifier, because CallSiteLinkage.bootstrap rejects any other target type.
	 */
	private static StructureModifier writeField(StructureModifier arg0, int arg1, Object arg2) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(2, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", writeType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(2, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType writeType() {
		final Class<?>[] array = new Class[3];
		array[0] = StructureModifier.class;
		array[1] = Integer.TYPE;
		array[2] = Object.class;
		return MethodType.methodType(StructureModifier.class, array);
	}

	/**
	 * Cell 3; containerModifier2 and containerModifier3 share this type but use cells 9 and 13, so
	 * each links and caches on its own.
	 */
	private static StructureModifier containerModifier(PacketContainer arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(3, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(3, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType containerModifierType() {
		return MethodType.methodType(StructureModifier.class, new Class[] { PacketContainer.class });
	}

	/**
	 * Cell 4, used by setThreshold; wrappedPacket2 and wrappedPacket3 link the same type in cells
	 * 14 and 10.
	 */
	private static PacketContainer wrappedPacket(WrapperLoginServerSetCompression arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(4, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", wrappedPacketType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(4, null, failure);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType wrappedPacketType() {
		return MethodType.methodType(PacketContainer.class, new Class[] { WrapperLoginServerSetCompression.class });
	}

	/**
	 * Cell 5, type (int)Integer; its result is passed to writeField as the Object argument.
	 */
	private static Integer boxInt(int arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(5, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(5, null, failure);
			}
		}
		try {
			return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType boxIntType() {
		return MethodType.methodType(Integer.class, new Class[] { Integer.TYPE });
	}

	/**
	 * Cell 6; supplies the type of the new container built by the no-argument constructor.
	 */
	private static PacketType containerPacketType() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(6, null, failure);
			}
		}
		try {
			return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 7; the type that the no-argument constructor passes to the superclass.
	 */
	private static PacketType superPacketType() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(7, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(7, null, failure);
			}
		}
		try {
			return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 8, type (StructureModifier)StructureModifier.
	 */
	private static StructureModifier transformModifier(StructureModifier arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(8, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", transformModifierType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(8, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType transformModifierType() {
		return MethodType.methodType(StructureModifier.class, new Class[] { StructureModifier.class });
	}

	private static StructureModifier containerModifier2(PacketContainer arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(9, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(9, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static PacketContainer wrappedPacket3(WrapperLoginServerSetCompression arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(10, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", wrappedPacketType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(10, null, failure);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 11, type (Integer)int; the (int) cast on invokeExact must match that primitive return
	 * exactly.
	 */
	private static int unboxInt(Integer arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(11, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(11, null, failure);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType unboxIntType() {
		return MethodType.methodType(Integer.TYPE, new Class[] { Integer.class });
	}

	/**
	 * Cell 12, type (StructureModifier, int)Object; getThreshold casts its result to Integer.
	 */
	private static Object readField(StructureModifier arg0, int arg1) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(12, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", readType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(12, null, failure);
			}
		}
		try {
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static MethodType readType() {
		final Class<?>[] array = new Class[2];
		array[0] = StructureModifier.class;
		array[1] = Integer.TYPE;
		return MethodType.methodType(Object.class, array);
	}

	private static StructureModifier containerModifier3(PacketContainer arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(13, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", containerModifierType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(13, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	private static PacketContainer wrappedPacket2(WrapperLoginServerSetCompression arg0) {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(14, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", wrappedPacketType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(14, null, failure);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 15, used only by the constructor that wraps an existing container.
	 */
	private static PacketType wrapperPacketType() {
		CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = CallSiteLinkage.keep(15, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError failure) {
				linkage = CallSiteLinkage.keep(15, null, failure);
			}
		}
		try {
			return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallSiteLinkage.pass(throwable);
		}
	}

	// Caches each linked call site (or its linkage failure) once per cell index.
	private static final class CallSiteLinkage {
		/**
		 * One slot per cell index from 0 to 15; each helper owns exactly one index, so a new
		 * helper needs a new index and a larger array.
		 */
		static final AtomicReferenceArray<CallSiteLinkage> cells;
		/**
		 * The linked CallSite or MethodHandle, or null when error is set.
		 */
		final Object value;
		final LinkageError error;

		CallSiteLinkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs only into an empty slot, so under a race the first result wins
		 * and every thread reads back and uses that same stored entry.
		 */
		static CallSiteLinkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
			return cells.get(index);
		}

		/**
		 * A stored failure is rethrown on every call, so a site that failed to link never retries.
		 */
		Object get() {
			if (error != null)
				throw error;
			return value;
		}

		/**
		 * Calls the bootstrap handle with (lookup, name, type), then checks that it returned a
		 * CallSite whose target type equals args[2], the requested type; Errors pass through
		 * unchanged and any other throwable is wrapped in BootstrapMethodError.
		 */
		static Object bootstrap(MethodHandle bootstrap, Object... args) {
			try {
				final Object value = bootstrap.invokeWithArguments(args);
				if (!(value instanceof CallSite))
					throw new ClassCastException();
				final CallSite site = (CallSite) value;
				if (!site.getTarget().type().equals(args[2]))
					throw new WrongMethodTypeException();
				return site;
			}
			catch (Error exception){
				throw exception;
			}
			catch (Throwable exception){
				throw new BootstrapMethodError(exception);
			}
		}

		/**
		 * Requires a bootstrap handle with at least two parameters, the first being Lookup, then
		 * passes its result through the identity handle for class args[2], which converts it to
		 * that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			}
			catch (Error exception){
				throw exception;
			}
			catch (Throwable exception){
				throw new BootstrapMethodError(exception);
			}
		}

		/**
		 * A LinkageError cause is returned as it is; otherwise the exception is mapped by kind, so
		 * NoSuchMethodException gives NoSuchMethodError, with the original cause (or the exception
		 * itself) attached.
		 */
		static LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError)
				return (LinkageError) exception.getCause();
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException)
				error = new IllegalAccessError(exception.getMessage());
			if (exception instanceof NoSuchMethodException)
				error = new NoSuchMethodError(exception.getMessage());
			if (exception instanceof NoSuchFieldException)
				error = new NoSuchFieldError(exception.getMessage());
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		/**
		 * The cast to T is unchecked, so any Throwable, checked ones included, escapes without
		 * being declared; callers write throw pass(...) only to satisfy the compiler.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
			throw (T) exception;
		}

		static {
			// Sixteen slots, matching the cell indices 0 to 15 used by the helpers.
			cells = new AtomicReferenceArray<>(16);
		}
	}
}
