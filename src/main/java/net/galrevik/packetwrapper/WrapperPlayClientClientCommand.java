/*
 * Wraps a client command packet held in a ProtocolLib PacketContainer and exposes its action field
 * as an EnumWrappers.ClientCommand. Each step (getting the packet type, the handle, the structure
 * modifier, reading or writing a field) goes through its own cached CallSite: on first use a
 * Linkage slot is filled by calling the private bootstrap method, which parses a link spec and
 * looks up a method or field handle. The static initializer must run in order: constants, then the
 * string pool built from them, then link specs built from the pool, then TYPE. A linking failure
 * is cached as well, so every later call rethrows that same error.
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
 * All state is static and filled once by the static initializer, so instances share the lookup
 * tables and the cached call sites.
 */
public class WrapperPlayClientClientCommand extends AbstractPacket {

        /**
	 * Retrieve the current client status action.
	 * 
	 * @return Current action
	 */
    public EnumWrappers.ClientCommand getAction() {
		// Chains three cached calls: the handle from slot 10, its modifier from slot 9, then the
		// value read from slot 8 at field index constants[0], which is 0.
		return (EnumWrappers.ClientCommand) readField(getModifierForRead(getHandleForRead(this)),constants[0]);
	}

        /**
	 * Set the action represented by this packet.
	 * @param value - new packet action.
	 */
    public void setAction(EnumWrappers.ClientCommand value) {
		// Uses its own slots 13, 12 and 11, separate from getAction's, and writes field index 0;
		// the modifier that writeField returns is dropped.
		writeField(getModifierForWrite(getHandleForWrite(this)),constants[0], value);
	}

	/**
	 * Index table: the entries are not always their own index, for example constants[2] is 3 and
	 * constants[3] is 2, so every lookup must go through this array.
	 */
	private static int[] constants;
	/**
	 * Nine entries; a decrypt helper returns null when it fails, so an entry can be null.
	 */
	private static String[] stringPool;
	/**
	 * Eight specs, chosen by parsing the call-site name in bootstrap as a decimal index.
	 */
	private static String[] linkSpecs;
	/**
	 * Field types for getter and setter specs: index 0 is PacketType and index 1 is
	 * PacketContainer.
	 */
	private static Class<?>[] linkClasses;


	/**
	 * Assigned once, by resolveType in the static initializer.
	 */
	public static final PacketType TYPE;

	/**
	 * Holds either the result of linking one slot or the LinkageError from that attempt, never
	 * both.
	 */
	private static final class Linkage {
		/**
		 * Fourteen slots, 0 to 13, each used by exactly one method below; slot 1 holds the
		 * bootstrap handle that the other slots need.
		 */
		static final AtomicReferenceArray<Linkage> cells =
				new AtomicReferenceArray<Linkage>(14);

		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(final int role, final Object value, final LinkageError error) {
			// If two threads race, compareAndSet keeps only the first result; reading the cell
			// back makes the losing thread use the winner instead of its own discarded Linkage.
			cells.compareAndSet(role, null, new Linkage(value, error));
			return cells.get(role);
		}

		/**
		 * Rethrows the same cached error on every call, so a failed link is not retried.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * The arguments are lookup, name and expected MethodType, so arguments[2] is the type that
		 * the call site must match.
		 */
		static Object link(
				final MethodHandle bootstrap,
				final Object... arguments) {
			try {
				final Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The callers use invokeExact, which requires an exact type match, so a target of
				// any other type is rejected here instead of at call time.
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

		static Object constant(
				final MethodHandle bootstrap,
				final Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (final Error error) {
				throw error;
			} catch (final Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the matching LinkageError: IllegalAccessException to
		 * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
		 * NoSuchFieldError, and anything else to IncompatibleClassChangeError. If the cause is
		 * already a LinkageError, that cause is returned as it is.
		 */
		static LinkageError failure(final ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError) error.getCause();
			}
			LinkageError converted =
					new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				converted = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				converted = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				converted = new NoSuchFieldError(error.getMessage());
			}
			// The cause is the original's own cause when it has one, otherwise the exception
			// itself.
			converted.initCause(error.getCause() == null ? error : error.getCause());
			return converted;
		}

		/**
		 * The cast to T is erased, so any throwable, checked ones too, is rethrown without being
		 * declared; the return type lets callers write "throw pass(...)" so the compiler treats
		 * the branch as ending.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	// A link spec holds owner class, member name, a kind marker and a descriptor or class index.
	private static CallSite bootstrap(
			final MethodHandles.Lookup lookup,
			final String name,
			final MethodType expectedType) throws IllegalAccessException, NoSuchMethodException {
		// The spec is split with stringPool[0] as a regular expression, because String.split takes
		// a regex. The parts are: 0 the owner class, 1 the member name, 2 a marker that is used
		// only for its length, and 3 a descriptor or a class index.
		try {
			final String[] parts =
					linkSpecs[Integer.parseInt(name)]
							.split(stringPool[constants[0]]);
			final Class<?> owner = Class.forName(parts[constants[0]]);
			final String member = parts[constants[1]];
			MethodHandle handle = null;
			final int coder = parts[constants[2]].length();
			// Marker length 2 or less means a method: length 2 gives findVirtual, and length 0 or
			// 1 gives findStatic.
			if (coder <= constants[3]) {
				final MethodType shape = MethodType.fromMethodDescriptorString(
						parts[constants[3]],
						WrapperPlayClientClientCommand.class.getClassLoader());
				if (coder == constants[3]) {
					handle = lookup.findVirtual(owner, member, shape);
				} else {
					handle = lookup.findStatic(owner, member, shape);
				}
			} else {
				// For fields, the last part is an index into linkClasses; for example a marker of
				// length 4 with index "1" gives a static getter of type PacketContainer.
				final Class<?> type = linkClasses[Integer.parseInt(parts[constants[3]])];
				// Marker lengths for fields: 3 is an instance getter, 4 a static getter, 5 an
				// instance setter, and 6 or more a static setter.
				if (coder == constants[2]) {
					handle = lookup.findGetter(owner, member, type);
				} else if (coder == constants[4]) {
					handle = lookup.findStaticGetter(owner, member, type);
				} else if (coder == constants[5]) {
					handle = lookup.findSetter(owner, member, type);
				} else {
					handle = lookup.findStaticSetter(owner, member, type);
				}
			}
			// A ConstantCallSite fixes the target, so the handle cached in a Linkage slot never
			// changes.
			return new ConstantCallSite(handle);
		}
		catch (final Exception exc) {
			// Returns null on failure; Linkage.link then sees a value that is not a CallSite and
			// throws a ClassCastException wrapped in BootstrapMethodError.
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the text, reads the bytes as UTF-8, then XORs each char with the key chars in
	 * a cycle starting at index 0; with a three-char key, chars 0, 1, 2 and 3 use key chars 0, 1,
	 * 2 and 0.
	 */
	private static String decryptXor(final String ciphertext, final String key) {
		final String encoded = new String(
				Base64.getDecoder()
						.decode(ciphertext.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		final StringBuilder buffer = new StringBuilder();
		int cursor = constants[0];
		final char[] secret = key.toCharArray();
		for (char element : encoded.toCharArray()) {
			buffer
					.append((char) (element ^ secret[cursor++ % secret.length]));
		}
		return String.valueOf(buffer);
	}

	private static String decryptDes(
			final String ciphertext,
			final String key) {
		try {
			// The digest of the key is cut to constants[6], which is 8 bytes, the key size DES
			// takes.
			final SecretKeySpec spec = new SecretKeySpec(
					Arrays.copyOf(
							MessageDigest
									.getInstance("")
									.digest(key.getBytes(StandardCharsets.UTF_8)),
							constants[6]),
					"DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// constants[3] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(constants[3], spec);
			return new String(
					cipher
							.doFinal(
									Base64
											.getDecoder()
											.decode(ciphertext
													.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		}
		catch (final Exception exc) {
			// Any failure is printed and gives null, which leaves a null in stringPool.
			exc.printStackTrace();
			return null;
		}
	}

	private static String decryptCipher(
			final String ciphertext,
			final String key) {
		try {
			// Unlike decryptDes, the whole digest is used as the key bytes, with no truncation.
			final SecretKeySpec spec = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
					"");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(constants[3], spec);
			return new String(
					cipher
							.doFinal(
									Base64
											.getDecoder()
											.decode(ciphertext
													.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		}
		catch (final Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	static {
		// The order matters: each step reads the arrays that the steps before it filled.
		initConstants();
		initStringPool();
		initLinkSpecs();
		TYPE = resolveType();
	}

	// Index table used throughout the lookups below.
	private static void initConstants() {
		// constants[9] = 9 sizes stringPool, constants[6] = 8 sizes linkSpecs and the DES key, and
		// constants[3] = 2 sizes linkClasses and gives the cipher mode.
		constants = new int[10];
		constants[0] = 0;
		constants[1] = 1;
		constants[2] = 3;
		constants[3] = 2;
		constants[4] = 4;
		constants[5] = 5;
		constants[6] = 8;
		constants[7] = 7;
		constants[8] = 6;
		constants[9] = 9;
	}

	private static void initStringPool() {
		// Nine slots, 0 to 8, each filled once through the remapped indices; for example
		// stringPool[constants[2]] is slot 3.
		stringPool = new String[constants[9]];
		stringPool[constants[0]] = decryptCipher("", "");
		stringPool[constants[1]] = decryptXor("", "");
		stringPool[constants[3]] = decryptCipher("", "");
		stringPool[constants[2]] = decryptDes("", "");
		stringPool[constants[4]] = decryptDes("", "");
		stringPool[constants[5]] = decryptCipher("", "");
		stringPool[constants[8]] = decryptCipher("", "");
		stringPool[constants[7]] = decryptXor("", "");
		stringPool[constants[6]] = decryptXor("", "");
	}

	private static void initLinkSpecs() {
		// Pool entries 1 to 8 become the eight specs in shuffled order; pool entry 0 is not
		// copied, since bootstrap uses it as the separator.
		linkSpecs = new String[constants[6]];
		linkSpecs[constants[5]] = stringPool[constants[1]];
		linkSpecs[constants[7]] = stringPool[constants[3]];
		linkSpecs[constants[2]] = stringPool[constants[2]];
		linkSpecs[constants[4]] = stringPool[constants[4]];
		linkSpecs[constants[3]] = stringPool[constants[5]];
		linkSpecs[constants[1]] = stringPool[constants[8]];
		linkSpecs[constants[8]] = stringPool[constants[7]];
		linkSpecs[constants[0]] = stringPool[constants[6]];
		linkClasses = new Class<?>[constants[3]];
		linkClasses[constants[1]] = PacketContainer.class;
		linkClasses[constants[0]] = PacketType.class;
	}

	private static PacketType resolveType() {
		// The same pattern repeats in each method below: read the slot, link it only if it is
		// empty, and cache either the result or the LinkageError.
		Linkage link7 = Linkage.cells.get(0);
		if (link7 == null) {
			try {
				link7 = Linkage
						.keep(0,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												packetTypeMethodType()),
								null);
			} catch (LinkageError failure) {
				link7 = Linkage.keep(0, null, failure);
			}
		}
		try {
			// The cast to PacketType makes the call's symbolic type exactly ()PacketType, which
			// invokeExact needs in order to match the call site.
			return (PacketType) ((CallSite) link7.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			// pass rethrows the target's throwable unchanged, checked or not.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 is filled before any call site is linked; reflective failures are turned into
	 * LinkageErrors through Linkage.failure, so they are cached the same way.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage link8 = Linkage.cells.get(1);
		if (link8 == null) {
			try {
				link8 = Linkage
						.keep(1,
								MethodHandles
										.lookup()
										.findStatic(
												WrapperPlayClientClientCommand.class,
												"",
												bootstrapMethodType()),
								null);
			} catch (ReflectiveOperationException failure) {
				link8 = Linkage.keep(1, null, Linkage.failure(failure));
			} catch (LinkageError failure) {
				link8 = Linkage.keep(1, null, failure);
			}
		}
		return (MethodHandle) link8.get();
	}

	private static MethodType bootstrapMethodType() {
		// Must match the bootstrap parameter list (Lookup, String, MethodType) returning CallSite,
		// or findStatic will not find it.
		return MethodType
				.methodType(
						CallSite.class,
						new Class<?>[]{
								MethodHandles.Lookup.class,
								String.class,
								MethodType.class});
	}

	private static MethodType packetTypeMethodType() {
		return MethodType
				.methodType(
						PacketType.class,
						new Class<?>[]{});
	}

	private static PacketType getPacketType() {
		// Slot 2 supplies the type used to create a new PacketContainer in the no-argument
		// constructor.
		Linkage link10 = Linkage.cells.get(2);
		if (link10 == null) {
			try {
				link10 = Linkage
						.keep(2,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												packetTypeMethodType()),
								null);
			} catch (LinkageError failure) {
				link10 = Linkage.keep(2, null, failure);
			}
		}
		try {
			return (PacketType) ((CallSite) link10.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static PacketType getPacketTypeForWrapper() {
		// Slot 3 supplies the type passed to the AbstractPacket constructor, linked apart from
		// slot 2.
		Linkage link11 = Linkage.cells.get(3);
		if (link11 == null) {
			try {
				link11 = Linkage
						.keep(3,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												packetTypeMethodType()),
								null);
			} catch (LinkageError failure) {
				link11 = Linkage.keep(3, null, failure);
			}
		}
		try {
			return (PacketType) ((CallSite) link11.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Constructs a new {@code WrapperPlayClientClientCommand} with the default
	 * {@link PacketType}.
	 */
	public WrapperPlayClientClientCommand() {
		// Both packet types are fetched before super runs, because static methods may be called in
		// a constructor's super arguments.
		super(new PacketContainer(getPacketType()), getPacketTypeForWrapper());
		// Once super has stored the handle, its modifier is passed through configureModifier, and
		// the result is dropped.
		configureModifier(getModifier(getHandle(this)));
	}

	private static StructureModifier configureModifier(StructureModifier modifier) {
		// Slot 4 takes a StructureModifier and returns one.
		Linkage link33 = Linkage.cells.get(4);
		if (link33 == null) {
			try {
				link33 = Linkage
						.keep(4,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												configureMethodType()),
								null);
			} catch (LinkageError failure) {
				link33 = Linkage.keep(4, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) link33.get()).getTarget().invokeExact(modifier);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType configureMethodType() {
		return MethodType
				.methodType(
						StructureModifier.class,
						new Class<?>[]{StructureModifier.class});
	}

	private static StructureModifier getModifier(PacketContainer handle) {
		// Slot 5 maps a PacketContainer to its StructureModifier; it is used only by the
		// constructor.
		Linkage link35 = Linkage.cells.get(5);
		if (link35 == null) {
			try {
				link35 = Linkage
						.keep(5,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												modifierMethodType()),
								null);
			} catch (LinkageError failure) {
				link35 = Linkage.keep(5, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) link35.get()).getTarget().invokeExact(handle);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType modifierMethodType() {
		return MethodType
				.methodType(
						StructureModifier.class,
						new Class<?>[]{PacketContainer.class});
	}

	private static PacketContainer getHandle(WrapperPlayClientClientCommand wrapper) {
		// Slot 6 reads the wrapper's PacketContainer; it is used only by the constructor.
		Linkage link37 = Linkage.cells.get(6);
		if (link37 == null) {
			try {
				link37 = Linkage
						.keep(6,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												handleMethodType()),
								null);
			} catch (LinkageError failure) {
				link37 = Linkage.keep(6, null, failure);
			}
		}
		try {
			return (PacketContainer) ((CallSite) link37
					.get()).getTarget().invokeExact(wrapper);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType handleMethodType() {
		return MethodType
				.methodType(
						PacketContainer.class,
						new Class<?>[]{WrapperPlayClientClientCommand.class});
	}

	/**
	 * Constructs a new {@code WrapperPlayClientClientCommand} with the given {@code handle}.
	 *
	 * @param handle a handle to the underlying packet
	 */
	public WrapperPlayClientClientCommand(PacketContainer handle) {
		// Wraps an existing handle with the packet type from slot 7; unlike the no-argument
		// constructor, it does not call configureModifier.
		super(handle, getPacketTypeForPacket());
	}

	private static PacketType getPacketTypeForPacket() {
		Linkage link40 = Linkage.cells.get(7);
		if (link40 == null) {
			try {
				link40 = Linkage
						.keep(7,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												packetTypeMethodType()),
								null);
			} catch (LinkageError failure) {
				link40 = Linkage.keep(7, null, failure);
			}
		}
		try {
			return (PacketType) ((CallSite) link40.get()).getTarget().invokeExact();
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static Object readField(StructureModifier modifier, int index) {
		// Slot 8 takes a modifier and a primitive int index; passing an int instead of an Integer
		// keeps the call type exact.
		Linkage link43 = Linkage.cells.get(8);
		if (link43 == null) {
			try {
				link43 = Linkage
						.keep(8,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												readMethodType()),
								null);
			} catch (LinkageError failure) {
				link43 = Linkage.keep(8, null, failure);
			}
		}
		try {
			// The cast to Object is not redundant: it fixes invokeExact's symbolic return type to
			// Object, which the linked target must have.
			return (Object) ((CallSite) link43
					.get()).getTarget().invokeExact(modifier, index);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType readMethodType() {
		return MethodType
				.methodType(
						Object.class,
						new Class<?>[]{
								StructureModifier.class,
								int.class});
	}

	private static StructureModifier getModifierForRead(PacketContainer handle) {
		// Slot 9 is linked with the same signature as slot 5 but is cached apart from it.
		Linkage link44 = Linkage.cells.get(9);
		if (link44 == null) {
			try {
				link44 = Linkage
						.keep(9,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												modifierMethodType()),
								null);
			} catch (LinkageError failure) {
				link44 = Linkage.keep(9, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) link44.get()).getTarget().invokeExact(handle);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static PacketContainer getHandleForRead(WrapperPlayClientClientCommand wrapper) {
		// Slot 10 takes the wrapper and returns its PacketContainer for getAction.
		Linkage link46 = Linkage.cells.get(10);
		if (link46 == null) {
			try {
				link46 = Linkage
						.keep(10,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												handleMethodType()),
								null);
			} catch (LinkageError failure) {
				link46 = Linkage.keep(10, null, failure);
			}
		}
		try {
			return (PacketContainer) ((CallSite) link46
					.get()).getTarget().invokeExact(wrapper);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
		// Slot 11 takes a modifier, an int index and an Object value, and returns a
		// StructureModifier.
		Linkage link48 = Linkage.cells.get(11);
		if (link48 == null) {
			try {
				link48 = Linkage
						.keep(11,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												writeMethodType()),
								null);
			} catch (LinkageError failure) {
				link48 = Linkage.keep(11, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) link48
					.get()).getTarget().invokeExact(modifier, index, value);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType writeMethodType() {
		return MethodType
				.methodType(
						StructureModifier.class,
						new Class<?>[]{
								StructureModifier.class,
								int.class,
								Object.class});
	}

	private static StructureModifier getModifierForWrite(PacketContainer handle) {
		// Slot 12 gives the modifier that setAction writes through.
		Linkage link49 = Linkage.cells.get(12);
		if (link49 == null) {
			try {
				link49 = Linkage
						.keep(12,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												modifierMethodType()),
								null);
			} catch (LinkageError failure) {
				link49 = Linkage.keep(12, null, failure);
			}
		}
		try {
			return (StructureModifier) ((CallSite) link49.get()).getTarget().invokeExact(handle);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static PacketContainer getHandleForWrite(WrapperPlayClientClientCommand wrapper) {
		// Slot 13 takes the wrapper and returns its PacketContainer for setAction.
		Linkage link51 = Linkage.cells.get(13);
		if (link51 == null) {
			try {
				link51 = Linkage
						.keep(13,
								Linkage
										.link(bootstrapHandle(),
												MethodHandles.lookup(),
												"",
												handleMethodType()),
								null);
			} catch (LinkageError failure) {
				link51 = Linkage.keep(13, null, failure);
			}
		}
		try {
			return (PacketContainer) ((CallSite) link51
					.get()).getTarget().invokeExact(wrapper);
		} catch (final Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
}
