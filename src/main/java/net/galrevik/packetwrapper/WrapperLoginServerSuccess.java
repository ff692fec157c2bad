/*
 * Wraps a ProtocolLib PacketContainer and reads or writes a WrappedGameProfile at position 0 of a
 * StructureModifier taken from that container. No call into the container, the modifier or the
 * packet type is written directly. Each goes through a method handle that bootstrap resolves at
 * run time from a table of member descriptions. Each call point owns one cell of Linkage.cells, so
 * its handle, or the LinkageError hit while linking it, is made once and reused. The static
 * initializer must fill intConstants first, then decodedStrings, then stringTable and
 * classConstants, because each step indexes arrays built before it and bootstrap reads all of
 * them.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedGameProfile;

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
 * The constructors and accessors get their PacketType, PacketContainer and StructureModifier
 * values from the link helpers below rather than from direct calls.
 */
public class WrapperLoginServerSuccess extends AbstractPacket {
	/**
	 * Set last in the static initializer from the handle in cell 0, after all lookup tables exist;
	 * a failure thrown here fails class initialization.
	 */
	public static final PacketType TYPE;
	/**
	 * Small integers used as array indices, array sizes and mode values. initIntConstants sets
	 * slots 0 to 9 to 0, 1, 3, 2, 4, 5, 8, 6, 7, 9, so intConstants[2] is 3 and intConstants[3] is
	 * 2.
	 */
	private static int[] intConstants;
	/**
	 * Field types for bootstrap's getter and setter lookups, picked by the number in the third
	 * descriptor part: 0 gives PacketType and 1 gives PacketContainer.
	 */
	private static Class[] classConstants;
	/**
	 * Nine decoded strings. Slot 0 is the separator bootstrap splits on, and slots 1 to 8 are
	 * copied into stringTable.
	 */
	private static String[] decodedStrings;
	/**
	 * Eight member descriptions, indexed by the call-site name that bootstrap parses as a number.
	 */
	private static String[] stringTable;


	static {
		// Must run first, because the later init methods and the decoders size and index their
		// arrays through intConstants.
		WrapperLoginServerSuccess.initIntConstants();
		WrapperLoginServerSuccess.initDecodedStrings();
		// Copies from decodedStrings, so it must follow initDecodedStrings; it also creates
		// classConstants.
		WrapperLoginServerSuccess.initStringTable();
		// Linked last because bootstrap needs stringTable, decodedStrings and classConstants in
		// place.
		TYPE = WrapperLoginServerSuccess.linkTypeConstant();
	}

	/**
	 * Wraps an existing container; the packet type handed to super comes from the handle in cell
	 * 2.
	 */
	public WrapperLoginServerSuccess(final PacketContainer wrappedPacket) {
		super(wrappedPacket, WrapperLoginServerSuccess.linkTypeForSuper());
	}

	/**
	 * Resolves this wrapper's container, then a StructureModifier from it, then stores value at
	 * position intConstants[0], which is 0. Each step has its own cell (5, 4 and 3), separate from
	 * the cells getProfile uses.
	 */
	public void setProfile(final WrappedGameProfile value) {
		linkSetModifier(linkModifierOf(linkContainerOf(this)),
				WrapperLoginServerSuccess.intConstants[0], value);
	}

	/**
	 * Mirrors setProfile over cells 8, 7 and 6. The read result is cast to WrappedGameProfile, so
	 * any other type at position 0 raises ClassCastException.
	 */
	public WrappedGameProfile getProfile() {
		return (WrappedGameProfile) linkReadModifier(linkModifierOfSecond(linkContainerOfSecond(this)),
				WrapperLoginServerSuccess.intConstants[0]);
	}

	/**
	 * Hashes the key with MessageDigest, uses the whole digest as the secret key, Base64-decodes
	 * the input and runs it through a Cipher set up with opmode intConstants[3] (2). Any failure
	 * in these steps prints the stack trace and returns null.
	 */
	private static String decryptBlank(String encoded, final String key) {
		try {
			final SecretKeySpec keySpec;
			keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(WrapperLoginServerSuccess.intConstants[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String decryptDes(String encoded, final String key) {
		try {
			final SecretKeySpec keySpec;
			// Arrays.copyOf keeps the first intConstants[6] (8) digest bytes, truncating a longer
			// digest and zero-padding a shorter one. Otherwise it follows the same steps as
			// decryptBlank, but with DES.
			keySpec = new SecretKeySpec(Arrays.copyOf(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
					WrapperLoginServerSuccess.intConstants[6]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(WrapperLoginServerSuccess.intConstants[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a fresh packet. The new PacketContainer gets its type from cell 9 and super gets a
	 * type from cell 10. After super returns, cells 13, 12 and 11 pass this wrapper's modifier
	 * through one more handle, and its return value is discarded.
	 */
	public WrapperLoginServerSuccess() {
		super(new PacketContainer(linkTypeForNewPacket()), linkTypeForSuperSecond());
		linkModifierPass(linkModifierOfThird(linkContainerOfThird(this)));
	}

	/**
	 * Base64-decodes the input as UTF-8, then XORs each character with the key character at the
	 * same position modulo the key length, so the key repeats. With key "ab", characters 0, 1, 2
	 * and 3 use a, b, a, b. The key must not be empty when the decoded text is not, since the
	 * modulo would divide by zero.
	 */
	private static String xorDecode(String encoded, final String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final var builder = new StringBuilder();
		final var keyChars = key.toCharArray();
		// Both counters start at intConstants[0], which is 0. keyIndex grows in step with index,
		// and only the modulo keeps it within the key.
		var keyIndex = WrapperLoginServerSuccess.intConstants[0];
		final var chars = encoded.toCharArray();
		final var length = chars.length;
		var index = WrapperLoginServerSuccess.intConstants[0];
		while (index < length) {
			final char c = chars[index];
			// XOR of two chars stays within 16 bits, so the cast back to char loses nothing.
			builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++index;
		}
		return String.valueOf(builder);
	}

	// Resolves a call site from the string table entry whose index is given as the site name
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteName, final MethodType siteType)
			throws IllegalAccessException, NoSuchMethodException {
		// Any failure, such as a bad index or an unknown class, is printed and yields a null call
		// site, which Linkage.site then rejects as not a CallSite.
		try {
			// String.split takes a regular expression, so decodedStrings[0] is read as one. After
			// the split, parts[0] names the owner class and parts[1] the member. parts[2] holds a
			// method descriptor or a classConstants index, and the length of parts[3] picks the
			// lookup kind.
			final String[] parts = WrapperLoginServerSuccess.stringTable[Integer.parseInt(siteName)]
					.split(WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[0]]);
			final Class<?> owner = Class.forName(parts[WrapperLoginServerSuccess.intConstants[0]]);
			final String memberName = parts[WrapperLoginServerSuccess.intConstants[1]];
			MethodHandle handle = null;
			// Kinds by length of parts[3], with intConstants replaced by their values: 0 or 1 is a
			// static method, 2 a virtual method, 3 an instance getter, 4 a static getter and 5 an
			// instance setter. Any longer length is a static setter.
			final int kind = parts[WrapperLoginServerSuccess.intConstants[2]].length();
			if (kind <= WrapperLoginServerSuccess.intConstants[3]) {
				// The descriptor is resolved with this class's loader, so every type it names must
				// be visible from there.
				final MethodType methodType = MethodType.fromMethodDescriptorString(
						parts[WrapperLoginServerSuccess.intConstants[3]],
						WrapperLoginServerSuccess.class.getClassLoader());
				if (kind == WrapperLoginServerSuccess.intConstants[3]) {
					handle = lookup.findVirtual(owner, memberName, methodType);
				} else {
					handle = lookup.findStatic(owner, memberName, methodType);
				}
			} else {
				// For fields parts[2] is a number; "1", for example, picks PacketContainer. A
				// number outside 0 to 1 throws and ends in the catch below.
				final Class fieldType = WrapperLoginServerSuccess.classConstants[Integer
						.parseInt(parts[WrapperLoginServerSuccess.intConstants[3]])];
				if (kind == WrapperLoginServerSuccess.intConstants[2]) {
					handle = lookup.findGetter(owner, memberName, fieldType);
				} else if (kind == WrapperLoginServerSuccess.intConstants[4]) {
					handle = lookup.findStaticGetter(owner, memberName, fieldType);
				} else if (kind == WrapperLoginServerSuccess.intConstants[5]) {
					handle = lookup.findSetter(owner, memberName, fieldType);
				} else {
					handle = lookup.findStaticSetter(owner, memberName, fieldType);
				}
			}
			// A ConstantCallSite keeps its target fixed, so each cell caches one unchanging
			// handle.
			return new ConstantCallSite(handle);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills all nine slots once each, even though the indices look shuffled. intConstants[3] is 2
	 * and intConstants[6] is 8, for example, so the DES result lands in slot 8.
	 */
	private static void initDecodedStrings() {
		WrapperLoginServerSuccess.decodedStrings = new String[WrapperLoginServerSuccess.intConstants[9]];
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[0]] = decryptBlank("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[1]] = xorDecode("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[3]] = decryptBlank("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[2]] = xorDecode("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[4]] = decryptBlank("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[5]] = xorDecode("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[7]] = xorDecode("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[8]] = decryptBlank("", "");
		WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[6]] = decryptDes("", "");
	}

	/**
	 * Copies decodedStrings slots 1 to 8 into table slots 0 to 7 as follows: 0←1, 1←3, 2←6, 3←2,
	 * 4←4, 5←8, 6←5, 7←7. Slot 0 of decodedStrings is left out because it is the separator.
	 */
	private static void initStringTable() {
		WrapperLoginServerSuccess.stringTable = new String[WrapperLoginServerSuccess.intConstants[6]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[0]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[1]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[2]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[3]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[1]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[2]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[4]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[4]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[7]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[5]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[3]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[7]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[8]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[8]];
		WrapperLoginServerSuccess.stringTable[WrapperLoginServerSuccess.intConstants[5]] = WrapperLoginServerSuccess.decodedStrings[WrapperLoginServerSuccess.intConstants[6]];
		(WrapperLoginServerSuccess.classConstants = new Class[WrapperLoginServerSuccess.intConstants[3]])[WrapperLoginServerSuccess.intConstants[0]] = PacketType.class;
		// classConstants is created in the statement above with intConstants[3], that is two
		// slots, and completed here.
		WrapperLoginServerSuccess.classConstants[WrapperLoginServerSuccess.intConstants[1]] = PacketContainer.class;
	}

	/**
	 * Each slot comes from a character count or an XOR expression. Slot 0 is (0x2A ^ 0x3F) &
	 * ~(0x32 ^ 0x27) = 0x15 & ~0x15 = 0, and slot 6 is 0x67 ^ 0x6F = 8.
	 */
	private static void initIntConstants() {
		WrapperLoginServerSuccess.intConstants = new int[10];
		WrapperLoginServerSuccess.intConstants[0] = (0x2A ^ 0x3F) & ~(0x32 ^ 0x27);
		WrapperLoginServerSuccess.intConstants[1] = " ".length();
		WrapperLoginServerSuccess.intConstants[2] = "   ".length();
		WrapperLoginServerSuccess.intConstants[3] = "  ".length();
		WrapperLoginServerSuccess.intConstants[4] = 0x47 ^ 0x43;
		// 0xCE ^ 0xC0 is 0x0E and 0x13 ^ 0x18 is 0x0B; their XOR is 5.
		WrapperLoginServerSuccess.intConstants[5] = 0xCE ^ 0xC0 ^ (0x13 ^ 0x18);
		WrapperLoginServerSuccess.intConstants[6] = 0x16 ^ 0x71 ^ (0x53 ^ 0x3C);
		WrapperLoginServerSuccess.intConstants[7] = 0x3A ^ 0x3C;
		WrapperLoginServerSuccess.intConstants[8] = 0x8F ^ 0x88;
		WrapperLoginServerSuccess.intConstants[9] = 0x5D ^ 0x54;
	}

	/**
	 * The other link helpers follow this pattern with their own cells. On first use Linkage.site
	 * runs the bootstrap handle for a call site of the requested type, and the site or the
	 * LinkageError is stored. invokeExact takes its expected type from the cast and the arguments,
	 * so the PacketType cast must match packetTypeSignature exactly.
	 */
	private static PacketType linkTypeConstant() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// If two threads race here both may bootstrap, but keep stores only the first
				// result and both get it back.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			} catch (final LinkageError error) {
				// A failed link is cached as well, so later calls rethrow the same error instead
				// of bootstrapping again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			// Throwables from the target escape unwrapped through Linkage.pass.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Supplies the bootstrap handle that each call site is built from, cached in cell 1 so the
	 * reflective lookup happens once.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(WrapperLoginServerSuccess.class, "", bootstrapTypeLookup()),
						null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures become the matching LinkageError, so they can be cached and
				// rethrown like the other cells.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		// If the lookup failed, this throws the cached error on each call.
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return, the
	 * exact shape findStatic must match.
	 */
	private static MethodType bootstrapTypeLookup() {
		final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Zero-argument type returning PacketType, shared by cells 0, 2, 9 and 10; Linkage.site
	 * requires the linked target to have exactly this type.
	 */
	private static MethodType packetTypeSignature() {
		final Class<?>[] parameters = {};
		return MethodType.methodType(PacketType.class, parameters);
	}

	/**
	 * Cell 2. Each caller has its own cell even when it shares a signature with another.
	 */
	private static PacketType linkTypeForSuper() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 3. The target takes the modifier, an int position and an Object value and returns a
	 * StructureModifier, which setProfile ignores.
	 */
	private static StructureModifier linkSetModifier(final StructureModifier modifier, final int index, final Object value) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierSetSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			// invokeExact needs these static types to match modifierSetSignature exactly, so index
			// stays a primitive int and value stays Object.
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType modifierSetSignature() {
		final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE, Object.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 4, used by setProfile to get the modifier from the container.
	 */
	private static StructureModifier linkModifierOf(final PacketContainer container) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 4, 7 and 12.
	 */
	private static MethodType containerToModifierSignature() {
		final Class<?>[] parameters = { PacketContainer.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 5, used by setProfile. The linked target must accept exactly WrapperLoginServerSuccess.
	 */
	private static PacketContainer linkContainerOf(final WrapperLoginServerSuccess wrapper) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 5, 8 and 13.
	 */
	private static MethodType wrapperToContainerSignature() {
		final Class<?>[] parameters = { WrapperLoginServerSuccess.class };
		return MethodType.methodType(PacketContainer.class, parameters);
	}

	/**
	 * Cell 6, used by getProfile. It returns a plain Object and leaves the cast to the caller.
	 */
	private static Object linkReadModifier(final StructureModifier modifier, final int index) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierReadSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			// The (Object) cast fixes the return type invokeExact expects to Object, matching
			// modifierReadSignature.
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType modifierReadSignature() {
		final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 7, getProfile's counterpart to linkModifierOf.
	 */
	private static StructureModifier linkModifierOfSecond(final PacketContainer container) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 8, getProfile's counterpart to linkContainerOf.
	 */
	private static PacketContainer linkContainerOfSecond(final WrapperLoginServerSuccess wrapper) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9 gives the type for the PacketContainer that the no-argument constructor creates.
	 */
	private static PacketType linkTypeForNewPacket() {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 10 gives the type that the no-argument constructor passes to super.
	 */
	private static PacketType linkTypeForSuperSecond() {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 11 is the modifier-to-modifier handle that the no-argument constructor applies.
	 */
	private static StructureModifier linkModifierPass(final StructureModifier modifier) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierToModifierSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType modifierToModifierSignature() {
		final Class<?>[] parameters = { StructureModifier.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 12 is the no-argument constructor's container-to-modifier step.
	 */
	private static StructureModifier linkModifierOfThird(final PacketContainer container) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerToModifierSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 13 is the no-argument constructor's wrapper-to-container step.
	 */
	private static PacketContainer linkContainerOfThird(final WrapperLoginServerSuccess wrapper) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", wrapperToContainerSignature()), null);
			} catch (final LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Caches each linked call site (or its linkage failure) once per cell
	private static final class Linkage {
		/**
		 * Fourteen cells, one for each call point numbered 0 to 13 above; a new call point needs a
		 * new index and a larger array.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		/**
		 * Callers store either a value with a null error or a null value with an error.
		 */
		final Object value;
		final LinkageError error;

		static {
			cells = new AtomicReferenceArray<Linkage>(14);
		}

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet from null makes the first stored entry permanent. Losing threads drop
		 * their own entry and get the winner's, so all callers see one outcome per cell.
		 */
		static Linkage keep(final int cell, final Object value, final LinkageError error) {
			Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
			return Linkage.cells.get(cell);
		}

		/**
		 * Rethrows the cached error on every call, so a failed link stays failed for the life of
		 * the class.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		/**
		 * arguments is (lookup, name, type), so arguments[2] is the requested MethodType. The
		 * result must be a CallSite whose target has exactly that type.
		 */
		static Object site(final MethodHandle bootstrap, final Object... arguments) {
			try {
				final Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (final Error error) {
				throw error;
			} catch (final Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap whose first parameter is Lookup. Its result then goes through an
		 * identity handle of the class in arguments[2], which checks the value against that type.
		 */
		static Object constant(final MethodHandle bootstrap, final Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (final Error error) {
				throw error;
			} catch (final Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * An existing LinkageError cause is reused as it is. Otherwise IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException map to IllegalAccessError,
		 * NoSuchMethodError and NoSuchFieldError, and any other type becomes
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(final ReflectiveOperationException thrown) {
			LinkageError result;
			if (thrown.getCause() instanceof LinkageError) {
				result = (LinkageError) thrown.getCause();
			} else {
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
				// Keeps the underlying cause when there is one; otherwise the reflective exception
				// itself becomes the cause.
				error.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
				result = error;
			}
			return result;
		}

		// Rethrows any throwable without wrapping it
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			// T is inferred as RuntimeException at each call and the unchecked cast is erased, so
			// checked throwables escape unchanged. The return type lets callers write throw
			// Linkage.pass(...) to end the block.
			throw (T) thrown;
		}
	}
}
