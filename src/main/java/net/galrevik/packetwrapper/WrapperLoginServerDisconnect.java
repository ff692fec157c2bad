/*
 * Wraps a login-phase disconnect packet for ProtocolLib, exposing its chat-component reason
 * through getters and setters. Each library call goes through a lazily linked ConstantCallSite
 * instead of a direct call: a static accessor asks the bootstrap method to resolve a "class,
 * member, kind, descriptor" entry from bootstrapNames, then caches the site or the linkage error
 * in the shared Linkage.cells array. The entries are produced at class load by decoding the
 * strings in decodedStrings, using indexes from intConstants. The static initializer must
 * therefore fill intConstants, then decodedStrings, then bootstrapNames before the first accessor
 * runs.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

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
 * Has two constructors: one wraps an existing container, and one builds a fresh container of the
 * packet's type and then initializes its default modifier.
 */
public class WrapperLoginServerDisconnect extends AbstractPacket {
	
	/**
	 * Holds the decoded strings. Slot intConstants[0] is the separator that bootstrap splits
	 * entries on, and the other slots become bootstrapNames entries.
	 */
	private static String[] decodedStrings;
	/**
	 * Assigned once, in the static initializer, from the call site cached in cell 0.
	 */
	public static final PacketType TYPE;
	/**
	 * Holds the linkage entries, one per call site. Each accessor passes a name to bootstrap,
	 * which parses it as an index into this array.
	 */
	private static String[] bootstrapNames;
	/**
	 * Holds every array index and size used in this class. It must be filled first because every
	 * other initializer and decoder reads it.
	 */
	private static int[] intConstants;
	/**
	 * Holds field types for field-kind entries. bootstrap selects one by the index in the entry's
	 * fourth part.
	 */
	private static Class[] classConstants;

	/**
	 * Sizes bootstrapNames from intConstants[6] and copies decoded strings into it in a permuted
	 * order, so the slot numbers in the two arrays differ. It also fills two slots of
	 * classConstants with the field types that getter and setter entries refer to. It reads
	 * decodedStrings, so it must run after initDecodedStrings.
	 */
	private static void initBootstrapNames() {
		WrapperLoginServerDisconnect.bootstrapNames = new String[intConstants[6]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[7]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[1]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[5]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[3]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[0]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[2]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[3]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[4]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[8]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[5]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[9]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[9]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[10]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[10]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[1]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[8]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[2]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[7]];
		WrapperLoginServerDisconnect.bootstrapNames[intConstants[4]] = WrapperLoginServerDisconnect.decodedStrings[intConstants[6]];
		// Has a size of intConstants[3], with slots intConstants[1] and intConstants[0] filled.
		WrapperLoginServerDisconnect.classConstants = new Class[intConstants[3]];
		WrapperLoginServerDisconnect.classConstants[intConstants[1]] = PacketContainer.class;
		WrapperLoginServerDisconnect.classConstants[intConstants[0]] = PacketType.class;
	}

	/**
	 * Fills decodedStrings with three decoders chosen per entry. A decoder returns null if it
	 * fails, and a null slot later fails inside bootstrap.
	 */
	private static void initDecodedStrings() {
		WrapperLoginServerDisconnect.decodedStrings = new String[intConstants[11]];
		WrapperLoginServerDisconnect.decodedStrings[intConstants[0]] = decryptDes(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[1]] = decryptDes(
				"",
				"");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[3]] = decryptXor(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[2]] = decryptXor(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[4]] = decryptDes(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[5]] = decryptDesBlank(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[9]] = decryptDes(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[10]] = decryptDesBlank(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[8]] = decryptDesBlank(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[7]] = decryptXor(
				"", "");
		WrapperLoginServerDisconnect.decodedStrings[intConstants[6]] = decryptXor(
				"", "");
	}

	/**
	 * Derives each value from a constant expression, so the table has no literal indexes. This
	 * must be the first initializer that runs.
	 */
	private static void initIntConstants() {
		WrapperLoginServerDisconnect.intConstants = new int[12];
		WrapperLoginServerDisconnect.intConstants[0] = (0x2A ^ 0x6A) & ~(0x56 ^ 0x16);
		WrapperLoginServerDisconnect.intConstants[1] = " ".length();
		WrapperLoginServerDisconnect.intConstants[2] = "   ".length();
		WrapperLoginServerDisconnect.intConstants[3] = "  ".length();
		WrapperLoginServerDisconnect.intConstants[4] = (85 + 35 - 20 + 53 ^ 53 + 139 - 191 + 156);
		WrapperLoginServerDisconnect.intConstants[5] = 0x8F ^ 0x8A;
		WrapperLoginServerDisconnect.intConstants[6] = 0xD ^ 0x5A ^ (0xD2 ^ 0x8F);
		WrapperLoginServerDisconnect.intConstants[7] = (26 + 36 - -64 + 11 ^ 122 + 73 - 172 + 105);
		WrapperLoginServerDisconnect.intConstants[8] = 0x86 ^ 0x8E;
		WrapperLoginServerDisconnect.intConstants[9] = (162 + 39 - 66 + 35 ^ 7 + 98 - 54 + 121);
		WrapperLoginServerDisconnect.intConstants[10] = 0xC5 ^ 0xC2;
		WrapperLoginServerDisconnect.intConstants[11] = (58 + 157 - 109 + 80 ^ 83 + 14 - -23 + 57);
	}

	// Resolves a call site from an encoded "class, name, kind, descriptor" entry in bootstrapNames.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType)
			throws IllegalAccessException, NoSuchMethodException {
		try {
			final String[] split = WrapperLoginServerDisconnect.bootstrapNames[Integer.parseInt(index)]
					.split(WrapperLoginServerDisconnect.decodedStrings[intConstants[0]]);
			final Class<?> classIn = Class.forName(split[intConstants[0]]);
			final String name = split[intConstants[1]];
			MethodHandle methodHandle = null;
			final int length = split[intConstants[2]].length();
			// The descriptor is parsed with this class's loader, so the types it names must be
			// visible to that loader.
			if (length <= intConstants[3]) {
				final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]],
						WrapperLoginServerDisconnect.class.getClassLoader());
				if (length == intConstants[3]) {
					methodHandle = lookup.findVirtual(classIn, name, methodDesc);
				} else {
					methodHandle = lookup.findStatic(classIn, name, methodDesc);
				}
			} else {
				// For field kinds, the fourth part is a decimal index into classConstants rather
				// than a descriptor.
				final Class typeLookup = WrapperLoginServerDisconnect.classConstants[Integer
						.parseInt(split[intConstants[3]])];
				if (length == intConstants[2]) {
					methodHandle = lookup.findGetter(classIn, name, typeLookup);
				} else if (length == intConstants[4]) {
					methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
				} else if (length == intConstants[5]) {
					methodHandle = lookup.findSetter(classIn, name, typeLookup);
				} else {
					methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
				}
			}
			// Wraps the handle in a ConstantCallSite, so its target never changes after linking.
			// Linkage.site checks that the target's type equals the type the caller asked for.
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Links the site in cell 0 on first use and then invokes it with no arguments. If linking
	 * threw a LinkageError, the error is cached, so every later call rethrows that same error
	 * instead of trying to link again. The (PacketType) cast is needed because invokeExact takes
	 * its expected return type from the cast at the call.
	 */
	private static PacketType loginServerDisconnect() {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			// Rethrows whatever the target threw, checked or not, without wrapping it.
			throw Linkage.pass(thrown);
		}
	}

	public WrapperLoginServerDisconnect(final PacketContainer packet) {
		// The packet type comes from a separate call site, cell 6, rather than from TYPE.
		super(packet, WrapperLoginServerDisconnect.loginType());
	}

	/**
	 * Hashes the key, truncates the digest to intConstants[8] bytes to form a DES key, and
	 * decrypts the Base64-decoded input. The cipher mode is taken from intConstants[3]. Errors
	 * print a stack trace and return null.
	 */
	private static String decryptDes(String encrypted, String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
							WrapperLoginServerDisconnect.intConstants[8]),
					"DES");
			final Cipher des = Cipher.getInstance("DES");
			des.init(WrapperLoginServerDisconnect.intConstants[3], keySpec);
			return new String(des.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The steps run in order: the packet type comes from cell 7, the wrapper type from cell 8, the
	 * container from cell 11, its default modifier from cell 10, and then initModifier in cell 9
	 * receives that modifier.
	 */
	public WrapperLoginServerDisconnect() {
		super(new PacketContainer(newContainerType()), WrapperLoginServerDisconnect.wrapperType());
		initModifier(WrapperLoginServerDisconnect.getDefaultModifier(getInitContainer(this)));
	}

	/**
	 * Works like decryptDes but uses the whole digest as key material. The key algorithm and
	 * cipher name are given here, not taken from DES.
	 */
	private static String decryptDesBlank(String encrypted, String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(
					MessageDigest.getInstance("")
							.digest(key.getBytes(StandardCharsets.UTF_8)),
					"");
			final Cipher des = Cipher.getInstance("");
			des.init(WrapperLoginServerDisconnect.intConstants[3], keySpec);
			return new String(des.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the input as UTF-8, then XORs each char with the key repeated cyclically. For
	 * example, with key "ab", positions 0, 1 and 2 use 'a', 'b' and 'a'. An empty key makes i %
	 * keyChars.length throw ArithmeticException.
	 */
	private static String decryptXor(String encrypted, String key) {
		encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		// i and b both start at the same index and advance together, so the key position always
		// matches the character position.
		int i = WrapperLoginServerDisconnect.intConstants[0];
		char[] charArray;
		int length = (charArray = encrypted.toCharArray()).length;
		int b = WrapperLoginServerDisconnect.intConstants[0];
		while (b < length) {
			final char c = charArray[b];
			sb.append((char) (c ^ keyChars[i % keyChars.length]));
			++i;
			++b;
		}
		return String.valueOf(sb);
	}

	public WrappedChatComponent getReason() {
		// Reads index intConstants[0] of the container's modifier. setReason writes the same
		// index, so the two address one slot.
		return (WrappedChatComponent) readValue(getModifier(getContainer(this)), WrapperLoginServerDisconnect.intConstants[0]);
	}

	public void setReason(final WrappedChatComponent value) {
		// Uses its own linked accessors for the container and modifier, in cells 14 and 13,
		// separate from those getReason uses.
		writeField(getWriteModifier(getWriteContainer(this)), WrapperLoginServerDisconnect.intConstants[0], value);
	}
	
	/**
	 * Kept for older callers. It goes through the call site in cell 15.
	 */
	@Deprecated
	public WrappedChatComponent getJsonData() {
		return readJsonData(this);
	}

	/**
	 * Kept for older callers. It goes through the call site in cell 5.
	 */
	@Deprecated
	public void setJsonData(final WrappedChatComponent value) {
		writeJsonData(this, value);
	}

	/**
	 * Resolves, in cell 1, the static bootstrap method of this class with the type from
	 * bootstrapType. Each other accessor calls this first when linking its own site. Reflective
	 * failures are converted by Linkage.failure into the matching LinkageError and cached.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup().findStatic(WrapperLoginServerDisconnect.class, "", bootstrapType()),
						null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Matches the signature of bootstrap: lookup, entry name and requested type, returning a
	 * CallSite.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * Shared by the four accessors that return a PacketType with no arguments: cells 0, 6, 7 and
	 * 8.
	 */
	private static MethodType typeGetterType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(PacketType.class, parameters);
	}

	/**
	 * Cell 2, with the signature (StructureModifier, int)Object. It is used by getReason.
	 */
	private static Object readValue(StructureModifier modifier, int index) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType readValueType() {
		Class<?>[] parameters = {StructureModifier.class, int.class};
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 3 maps a container to a modifier for reading. The accessors in cells 10 and 13 share
	 * this signature but are linked separately.
	 */
	private static StructureModifier getModifier(PacketContainer container) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by getModifier, getDefaultModifier and getWriteModifier.
	 */
	private static MethodType modifierType() {
		Class<?>[] parameters = {PacketContainer.class};
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 4 gets the container for reads. Cells 11 and 14 have the same signature but hold their
	 * own sites.
	 */
	private static PacketContainer getContainer(WrapperLoginServerDisconnect wrapper) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by the three accessors that map a wrapper to its container.
	 */
	private static MethodType containerType() {
		Class<?>[] parameters = {WrapperLoginServerDisconnect.class};
		return MethodType.methodType(PacketContainer.class, parameters);
	}

	/**
	 * Cell 5 has a void target, so invokeExact is called as a statement with no cast, which keeps
	 * the expected void return type.
	 */
	private static void writeJsonData(WrapperLoginServerDisconnect wrapper, WrappedChatComponent value) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeJsonDataType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(wrapper, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType writeJsonDataType() {
		Class<?>[] parameters = {WrapperLoginServerDisconnect.class, WrappedChatComponent.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Cell 6 supplies the type passed to super by the constructor that wraps an existing packet.
	 */
	private static PacketType loginType() {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7 supplies the type used to build a fresh PacketContainer in the no-argument
	 * constructor.
	 */
	private static PacketType newContainerType() {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 8 supplies the type that the no-argument constructor passes to super.
	 */
	private static PacketType wrapperType() {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeGetterType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9 is called by the no-argument constructor, which discards the returned modifier.
	 */
	private static StructureModifier initModifier(StructureModifier modifier) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", initModifierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType initModifierType() {
		Class<?>[] parameters = {StructureModifier.class};
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 10 gets the default modifier that the no-argument constructor hands to initModifier.
	 */
	private static StructureModifier getDefaultModifier(PacketContainer container) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 11 fetches the container inside the no-argument constructor, after super has run.
	 */
	private static PacketContainer getInitContainer(WrapperLoginServerDisconnect wrapper) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 12 takes the modifier, index and new value, and returns a modifier that setReason
	 * ignores.
	 */
	private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType writeFieldType() {
		Class<?>[] parameters = {StructureModifier.class, int.class, Object.class};
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 13 gets the modifier used for writes.
	 */
	private static StructureModifier getWriteModifier(PacketContainer container) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 14 gets the container used for writes.
	 */
	private static PacketContainer getWriteContainer(WrapperLoginServerDisconnect wrapper) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containerType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 15 is the read counterpart of writeJsonData.
	 */
	private static WrappedChatComponent readJsonData(WrapperLoginServerDisconnect wrapper) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readJsonDataType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			return (WrappedChatComponent) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType readJsonDataType() {
		Class<?>[] parameters = {WrapperLoginServerDisconnect.class};
		return MethodType.methodType(WrappedChatComponent.class, parameters);
	}

	// Lazily links each call site once and caches either its target or the linkage error.
	private static final class Linkage {
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet keeps only the first result stored. If two threads link the same cell at
		 * once, both get back whichever Linkage won.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the cached LinkageError on every access, so a failed link fails the same way
		 * each time.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments[2] is the requested MethodType, and a target of any other type is rejected
		 * here. The result must be a CallSite. A non-CallSite, including a null from bootstrap,
		 * raises ClassCastException, which is wrapped in a BootstrapMethodError. Errors pass
		 * through unchanged.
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
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Reuses a LinkageError cause if there is one. Otherwise it maps the exception type to the
		 * matching error, falling back to IncompatibleClassChangeError, and chains the original as
		 * the cause.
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
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		/**
		 * Exploits unchecked generic casting so that a checked Throwable escapes without being
		 * declared. The return type only lets callers write "throw pass(...)".
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	static {
		initIntConstants();
		initDecodedStrings();
		initBootstrapNames();
		TYPE = loginServerDisconnect();
	}
}
