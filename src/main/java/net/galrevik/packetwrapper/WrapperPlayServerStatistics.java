/*
 * Wraps a ProtocolLib packet container for a server-to-client statistics packet and exposes its
 * Map field through getStatistics and setStatistics. The packet API is not called directly: the
 * private static helpers link a call site on first use through a bootstrap handle, then cache
 * either the site or the LinkageError in a slot of Linkage.cells. Method and field targets come
 * from string specs that bootstrap parses and resolves with MethodHandles.Lookup. The static
 * initializer must build ints, then strings, then linkSpecs and classes, and only then create
 * TYPE, because each stage reads arrays built by the stage before it.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedStatistic;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server -> Client
 */
public class WrapperPlayServerStatistics extends AbstractPacket {
    
    /**
     * Index constants used as array indices, sizes and a cipher mode; the value at a position
     * often differs from the position, for example ints[2] is 3 and ints[3] is 2.
     */
    private static int[] ints;
    /**
     * Field types for field-kind specs, chosen by the number in the spec's fourth part; only slots
     * 0 (PacketType) and 1 (PacketContainer) are filled.
     */
    private static Class[] classes;
	/**
	 * Assigned once in the static block, after the lookup tables it depends on are ready.
	 */
	public static final PacketType TYPE;
	/**
	 * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
	 * position n modulo the key length. With a three-character key, input characters 0 to 4 use
	 * key characters 0, 1, 2, 0, 1.
	 */
	private static String decryptXor(String string2, String key) {
		string2 = new String(Base64.getDecoder().decode(string2.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] cArray = key.toCharArray();
		// ints[0] is 0, so the first input character pairs with the first key character.
		int n = ints[0];
		for (char c : string2.toCharArray()) {
			sb.append((char)(c ^ cArray[n % cArray.length]));
			n++;
		}
		return String.valueOf(sb);
	}

	/**
	 * Link specs, indexed by the decimal spec string passed to bootstrap; each splits into an
	 * owner class name, a member name, a kind part whose length selects the lookup, and a
	 * descriptor or classes index.
	 */
	private static String[] linkSpecs;
	/**
	 * Hashes the key text with MessageDigest to get the key bytes, then decrypts the
	 * Base64-decoded input; ints[3] is 2, which is Cipher.DECRYPT_MODE.
	 */
	private static String decryptSha(String string2, String key) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(ints[3], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(string2.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Same path as decryptSha, except that the digest is cut to ints[6] = 8 bytes, the key length
	 * DES needs; Arrays.copyOf would pad a shorter digest with zeros.
	 */
	private static String decryptDes(String string2, String key) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(ints[3], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(string2.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

    static {
		// Order matters: initStrings indexes through ints, initClasses copies from strings, and
		// createType reaches bootstrap, which reads linkSpecs and strings[ints[0]].
		WrapperPlayServerStatistics.initInts();
		WrapperPlayServerStatistics.initStrings();
		WrapperPlayServerStatistics.initClasses();
        TYPE = WrapperPlayServerStatistics.createType();
	}
	/**
	 * The length expressions give ints[1] = 1, ints[2] = 3 and ints[3] = 2; the remaining slots
	 * are literal values.
	 */
	private static void initInts() {
		ints = new int[10];
		WrapperPlayServerStatistics.ints[0] = 0;
		WrapperPlayServerStatistics.ints[1] = " ".length();
		WrapperPlayServerStatistics.ints[2] = "   ".length();
		WrapperPlayServerStatistics.ints[3] = "  ".length();
		WrapperPlayServerStatistics.ints[4] = 4;
		WrapperPlayServerStatistics.ints[5] = 5;
		WrapperPlayServerStatistics.ints[6] = 8;
		WrapperPlayServerStatistics.ints[7] = 7;
		WrapperPlayServerStatistics.ints[8] = 6;
		WrapperPlayServerStatistics.ints[9] = 9;
	}
	/**
	 * Fills all nine slots 0 to 8 through the index table; slot 0 is the separator bootstrap
	 * splits specs on, so it never enters linkSpecs.
	 */
	private static void initStrings() {
		strings = new String[ints[9]];
		WrapperPlayServerStatistics.strings[ints[0]] = WrapperPlayServerStatistics.decryptSha("", "");
		WrapperPlayServerStatistics.strings[ints[1]] = WrapperPlayServerStatistics.decryptDes("", "");
		WrapperPlayServerStatistics.strings[ints[3]] = WrapperPlayServerStatistics.decryptXor("", "");
		WrapperPlayServerStatistics.strings[ints[2]] = WrapperPlayServerStatistics.decryptXor("", "");
		WrapperPlayServerStatistics.strings[ints[4]] = WrapperPlayServerStatistics.decryptSha("", "");
		WrapperPlayServerStatistics.strings[ints[5]] = WrapperPlayServerStatistics.decryptSha("", "");
		WrapperPlayServerStatistics.strings[ints[8]] = WrapperPlayServerStatistics.decryptXor("", "");
		WrapperPlayServerStatistics.strings[ints[7]] = WrapperPlayServerStatistics.decryptDes("", "");
		WrapperPlayServerStatistics.strings[ints[6]] = WrapperPlayServerStatistics.decryptSha("", "");
	}
	/**
	 * Moves strings 1 to 8 into the eight linkSpecs slots in a shuffled order, for example
	 * linkSpecs[0] = strings[7] and linkSpecs[3] = strings[2]; all slots 0 to 7 end up filled.
	 */
	private static void initClasses() {
		linkSpecs = new String[ints[6]];
		WrapperPlayServerStatistics.linkSpecs[ints[1]] = strings[ints[1]];
		WrapperPlayServerStatistics.linkSpecs[ints[2]] = strings[ints[3]];
		WrapperPlayServerStatistics.linkSpecs[ints[4]] = strings[ints[2]];
		WrapperPlayServerStatistics.linkSpecs[ints[3]] = strings[ints[4]];
		WrapperPlayServerStatistics.linkSpecs[ints[7]] = strings[ints[5]];
		WrapperPlayServerStatistics.linkSpecs[ints[5]] = strings[ints[8]];
		WrapperPlayServerStatistics.linkSpecs[ints[0]] = strings[ints[7]];
		WrapperPlayServerStatistics.linkSpecs[ints[8]] = strings[ints[6]];
		// ints[3] is 2, so exactly two field types can be named by a spec.
		classes = new Class[ints[3]];
		WrapperPlayServerStatistics.classes[ints[0]] = PacketType.class;
		WrapperPlayServerStatistics.classes[ints[1]] = PacketContainer.class;
	}
	// Resolves a link spec (owner, name, kind, descriptor or type index) into a call site
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String spec, MethodType callType) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The spec name is parsed as a decimal index into linkSpecs, and strings[0] is used as
			// the split regex.
			String[] stringArray = WrapperPlayServerStatistics.linkSpecs[Integer.parseInt(spec)].split(strings[ints[0]]);
			Class<?> clazz = Class.forName(stringArray[ints[0]]);
			String string2 = stringArray[ints[1]];
			MethodHandle methodHandle = null;
			// The kind is carried by the length of the third part: up to 2 means a method, 3 a
			// getter, 4 a static getter, 5 a setter, anything longer a static setter.
			int n = stringArray[ints[2]].length();
			if (n <= ints[3]) {
				// Descriptors resolve against this class's loader. A kind part of length 2 gives
				// findVirtual, so the receiver becomes the handle's first parameter; a shorter one
				// gives findStatic.
				MethodType methodType = MethodType.fromMethodDescriptorString(stringArray[ints[3]], WrapperPlayServerStatistics.class.getClassLoader());
				if (n == ints[3]) {
					methodHandle = lookup.findVirtual(clazz, string2, methodType);
				} else {
					methodHandle = lookup.findStatic(clazz, string2, methodType);
				}
			} else {
				// For field kinds the fourth part is an index, so "1" selects PacketContainer.
				Class<?> clazz2 = classes[Integer.parseInt(stringArray[ints[3]])];
				if (n == ints[2]) {
					methodHandle = lookup.findGetter(clazz, string2, clazz2);
				} else if (n == ints[4]) {
					methodHandle = lookup.findStaticGetter(clazz, string2, clazz2);
				} else if (n == ints[5]) {
					methodHandle = lookup.findSetter(clazz, string2, clazz2);
				} else {
					methodHandle = lookup.findStaticSetter(clazz, string2, clazz2);
				}
			}
			// A ConstantCallSite keeps its target for good, so a linked call never needs
			// relinking.
			return new ConstantCallSite(methodHandle);
		}
		catch (Exception exception) {
			// Resolution failures are printed and null is returned; Linkage.site then throws a
			// ClassCastException for the null result and wraps it in BootstrapMethodError.
			exception.printStackTrace();
			return null;
		}
	}

    /**
     * Builds a fresh container whose type comes from containerType and passes defaultType to the
     * superclass. It then runs getHandle, getModifier and resolveModifier in turn on this wrapper,
     * each through its own linked slot; the resulting modifier is not stored.
     */
    public WrapperPlayServerStatistics() {
        super(new PacketContainer(WrapperPlayServerStatistics.containerType()), WrapperPlayServerStatistics.defaultType());
		WrapperPlayServerStatistics.resolveModifier(WrapperPlayServerStatistics.getModifier(WrapperPlayServerStatistics.getHandle(this)));
	}

    /**
     * Wraps an existing container; the expected type comes from wrapperType, slot 7, which is
     * linked separately from the other PacketType slots.
     */
    public WrapperPlayServerStatistics(PacketContainer packet) {
        super(packet, WrapperPlayServerStatistics.wrapperType());
    }

    /**
     * Has no initializer, so declaring it after the static block does not reset the values
     * initStrings stored; adding "= null" here would wipe them.
     */
    private static String[] strings;

	/**
	 * Gets the container from slot 10, a modifier for Map-typed fields from slot 9, and then
	 * writes value into field index 0 through slot 8; a null map is passed through unchanged.
	 */
	public void setStatistics(Map<WrappedStatistic, Integer> value) {
		WrapperPlayServerStatistics.writeField(WrapperPlayServerStatistics.getModifierFor(WrapperPlayServerStatistics.getStatsHandleForSetter(this), Map.class), ints[0], value);
	}

    /**
     * Mirrors the setter through slots 13, 12 and 11 and reads Map field 0; the cast to the
     * generic Map is unchecked.
     */
    public Map<WrappedStatistic, Integer> getStatistics() {
		return (Map)WrapperPlayServerStatistics.readField(WrapperPlayServerStatistics.getModifierForGetter(WrapperPlayServerStatistics.getHandleForGetter(this), Map.class), ints[0]);
	}

	/**
	 * Reads slot 0. If it is empty, it links a site with the caller's lookup and the expected type
	 * ()PacketType, then stores the result with keep. A LinkageError raised while linking is
	 * cached too, so later calls rethrow the same error without trying again. invokeExact needs
	 * the call's cast and argument types to match the site type exactly, which site has already
	 * checked.
	 */
	private static PacketType createType() {
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(0, Linkage.site(object, object2, "", emptyPacketType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(0, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketType)object2.invokeExact();
		}
		catch (Throwable throwable) {
			// pass rethrows the throwable as it is, checked or not, without wrapping it.
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Finds a static method of this class whose type is (Lookup, String, MethodType)CallSite, the
	 * same shape as bootstrap, and caches it in slot 1. Reflective failures are turned into
	 * LinkageErrors so that get() can throw them.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				Object object = MethodHandles.lookup();
				Class<WrapperPlayServerStatistics> clazz = WrapperPlayServerStatistics.class;
				linkage = Linkage.keep(1, ((MethodHandles.Lookup)object).findStatic(clazz, "", WrapperPlayServerStatistics.lookupMethodType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(1, null, linkageError);
			}
			catch (ReflectiveOperationException reflectiveOperationException) {
				linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
			}
		}
		return (MethodHandle)linkage.get();
	}

	/**
	 * The bootstrap signature: a lookup, a name and a call type, returning a CallSite.
	 */
	private static MethodType lookupMethodType() {
		Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, classArray);
	}

	/**
	 * The call type for the no-argument PacketType slots 0, 2, 3 and 7.
	 */
	private static MethodType emptyPacketType() {
		Class<?>[] classArray = {};
		return MethodType.methodType(PacketType.class, classArray);
	}

	/**
	 * Same link-then-invoke pattern as createType, using slot 2; a separate slot means it links on
	 * its own even though its type matches.
	 */
	private static PacketType containerType() {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(2, Linkage.site(object, object2, "", emptyPacketType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(2, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketType)object2.invokeExact();
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Same pattern as createType, using slot 3, for the type the constructor passes to the
	 * superclass.
	 */
	private static PacketType defaultType() {
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(3, Linkage.site(object, object2, "", emptyPacketType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(3, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketType)object2.invokeExact();
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 4, call type (StructureModifier)StructureModifier; the argument is passed straight into
	 * the linked target.
	 */
	private static StructureModifier resolveModifier(StructureModifier structureModifier) {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(4, Linkage.site(object, object2, "", WrapperPlayServerStatistics.modifierFromModifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(4, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (StructureModifier)object2.invokeExact(structureModifier);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Call type for slot 4.
	 */
	private static MethodType modifierFromModifierType() {
		Class<?>[] classArray = {StructureModifier.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	/**
	 * Slot 5, which maps a container to a StructureModifier.
	 */
	private static StructureModifier getModifier(PacketContainer packetContainer) {
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(5, Linkage.site(object, object2, "", WrapperPlayServerStatistics.modifierFromContainerType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(5, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (StructureModifier)object2.invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Call type for slot 5.
	 */
	private static MethodType modifierFromContainerType() {
		Class<?>[] classArray = {PacketContainer.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	/**
	 * Slot 6, which maps this wrapper to its container; if the spec is virtual, the wrapper is the
	 * receiver.
	 */
	private static PacketContainer getHandle(WrapperPlayServerStatistics wrapperPlayServerStatistics) {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(6, Linkage.site(object, object2, "", WrapperPlayServerStatistics.containerFromWrapperType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(6, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketContainer)object2.invokeExact(wrapperPlayServerStatistics);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Shared by slots 6, 10 and 13.
	 */
	private static MethodType containerFromWrapperType() {
		Class<?>[] classArray = {WrapperPlayServerStatistics.class};
		return MethodType.methodType(PacketContainer.class, classArray);
	}

	/**
	 * Same pattern as createType, using slot 7, for the type the wrapping constructor checks
	 * against.
	 */
	private static PacketType wrapperType() {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(7, Linkage.site(object, object2, "", emptyPacketType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(7, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketType)object2.invokeExact();
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 8, call type (StructureModifier, int, Object)StructureModifier; n is the field index,
	 * which is 0 from setStatistics.
	 */
	private static StructureModifier writeField(StructureModifier structureModifier, int n, Object object) {
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				MethodHandle object2 = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object3 = MethodHandles.lookup();
				linkage = Linkage.keep(8, Linkage.site(object2, object3, "", WrapperPlayServerStatistics.writeFieldType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(8, null, linkageError);
			}
		}
		try {
			Object object2 = linkage.get();
			MethodHandle object3 = ((CallSite)object2).getTarget();
			return (StructureModifier)object3.invokeExact(structureModifier, n, object);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Call type for slot 8; the int stays primitive, as invokeExact requires.
	 */
	private static MethodType writeFieldType() {
		Class<?>[] classArray = {StructureModifier.class, int.class, Object.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	/**
	 * Slot 9, which selects a modifier from a container and a field class; setStatistics passes
	 * Map.class.
	 */
	private static StructureModifier getModifierFor(PacketContainer packetContainer, Class clazz) {
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(9, Linkage.site(object, object2, "", WrapperPlayServerStatistics.modifierFromContainerClassType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(9, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (StructureModifier)object2.invokeExact(packetContainer, clazz);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Shared by slots 9 and 12.
	 */
	private static MethodType modifierFromContainerClassType() {
		Class<?>[] classArray = {PacketContainer.class, Class.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	/**
	 * Slot 10, the same shape as getHandle but linked separately, for the setter path.
	 */
	private static PacketContainer getStatsHandleForSetter(WrapperPlayServerStatistics wrapperPlayServerStatistics) {
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(10, Linkage.site(object, object2, "", WrapperPlayServerStatistics.containerFromWrapperType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(10, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketContainer)object2.invokeExact(wrapperPlayServerStatistics);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 11, which reads field n through the modifier and returns it as Object.
	 */
	private static Object readField(StructureModifier structureModifier, int n) {
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(11, Linkage.site(object, object2, "", WrapperPlayServerStatistics.readFieldType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(11, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (Object)object2.invokeExact(structureModifier, n);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Call type for slot 11; the (Object) cast on invokeExact must match its Object return.
	 */
	private static MethodType readFieldType() {
		Class<?>[] classArray = {StructureModifier.class, int.class};
		return MethodType.methodType(Object.class, classArray);
	}

	/**
	 * Slot 12, the getter's twin of getModifierFor.
	 */
	private static StructureModifier getModifierForGetter(PacketContainer packetContainer, Class clazz) {
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(12, Linkage.site(object, object2, "", WrapperPlayServerStatistics.modifierFromContainerClassType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(12, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (StructureModifier)object2.invokeExact(packetContainer, clazz);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 13, which yields the container for the getter path.
	 */
	private static PacketContainer getHandleForGetter(WrapperPlayServerStatistics wrapperPlayServerStatistics) {
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				MethodHandle object = WrapperPlayServerStatistics.bootstrapHandle();
				MethodHandles.Lookup object2 = MethodHandles.lookup();
				linkage = Linkage.keep(13, Linkage.site(object, object2, "", WrapperPlayServerStatistics.containerFromWrapperType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(13, null, linkageError);
			}
		}
		try {
			Object object = linkage.get();
			MethodHandle object2 = ((CallSite)object).getTarget();
			return (PacketContainer)object2.invokeExact(wrapperPlayServerStatistics);
		}
		catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	// Caches the linked call site (or the linkage failure) per call index
	private static final class Linkage {
		/**
		 * Fourteen slots, 0 to 13. Slot 1 holds the bootstrap MethodHandle and the others hold
		 * CallSites.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet installs the entry only into an empty slot, so when several threads link
		 * at once, they all go on with whichever entry landed first; the returned entry may not be
		 * the one built here.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached error is rethrown on each call, so a failed link fails the same way every time.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * Invokes the bootstrap with (lookup, name, type), where arguments[2] is the expected
		 * MethodType. A null or non-CallSite result throws ClassCastException, and a target whose
		 * type differs throws WrongMethodTypeException; both are wrapped in BootstrapMethodError,
		 * while Errors pass through unwrapped.
		 */
		static Object site(MethodHandle bootstrapMethod, Object ... arguments) {
			Object result;
			try {
				result = bootstrapMethod.invokeWithArguments(arguments);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				Object expected = arguments[2];
				if (!((CallSite)result).getTarget().type().equals(expected)) {
					throw new WrongMethodTypeException();
				}
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
			return result;
		}

		static Object constant(MethodHandle bootstrapMethod, Object ... arguments) {
			try {
				if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				MethodHandle identity = MethodHandles.identity((Class<?>)arguments[2]);
				return identity.invoke(bootstrapMethod.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
		 * returned as it is; otherwise NoSuchMethodException becomes NoSuchMethodError,
		 * NoSuchFieldException becomes NoSuchFieldError, IllegalAccessException becomes
		 * IllegalAccessError, and anything else becomes IncompatibleClassChangeError. The message
		 * is kept, and the cause is the exception's cause or, when there is none, the exception
		 * itself.
		 */
		static LinkageError failure(ReflectiveOperationException reflective) {
			if (reflective.getCause() instanceof LinkageError) {
				return (LinkageError)reflective.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
			if (reflective instanceof IllegalAccessException) {
				error = new IllegalAccessError(reflective.getMessage());
			}
			if (reflective instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(reflective.getMessage());
			}
			if (reflective instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(reflective.getMessage());
			}
			error.initCause(reflective.getCause() != null ? reflective.getCause() : reflective);
			return error;
		}

		/**
		 * T is inferred as RuntimeException at each call site, so checked throwables escape
		 * without being declared; the method never returns, and its return type only lets callers
		 * write "throw pass(...)".
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T)thrown;
		}
	}

}
