/*
 * Builds a lookup array indexed by the ordinal of each EnumWrappers.CombatEventType value, filling
 * two entries while the class initializes. Every table the class uses is filled first: the ints
 * array of small indices, the strings array decoded from encoded text, and the names and classes
 * tables built from them. Member access goes through accessors that link a CallSite once through
 * the bootstrap method and cache it, or its linkage error, in a shared AtomicReferenceArray. Each
 * name entry tells bootstrap which class and member to reach and how, so the init methods must run
 * before the first accessor call.
 */
package net.galrevik.packetwrapper;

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

class WrapperPlayServerCombatEvent$1
{
	/**
	 * Decoded text, filled by initStrings; its first-used slot holds the separator that bootstrap
	 * splits name entries with.
	 */
	private static String[] strings;
	/**
	 * Small index constants that every other method indexes by, so it must be filled before
	 * anything else reads it.
	 */
	private static int[] ints;
	/**
	 * Member descriptions that bootstrap picks by the numeric call-site name; each entry is copied
	 * from strings.
	 */
	private static String[] names;
	public static final int[] $SwitchMap$com$comphenix$protocol$wrappers$EnumWrappers$CombatEventType;
	/**
	 * Field types that bootstrap looks up by an index parsed from a name entry, for getter and
	 * setter handles.
	 */
	private static Class[] classes;
	
	static {
		// Order matters: initStrings indexes ints, and initNames copies strings, so reordering
		// these calls would read null arrays.
		initInts();
		initStrings();
		initNames();
		// The array has one slot per enum value, so any ordinal returned later is a valid index;
		// slots left unset stay zero.
		$SwitchMap$com$comphenix$protocol$wrappers$EnumWrappers$CombatEventType = new int[eventTypes().length];
		// constants missing at runtime are skipped
		try {
			switchMapFirst()[ordinalFirst(firstEventType())] = ints[0];
		} catch (NoSuchFieldError e) {
		}
		try {
			switchMapSecond()[ordinalSecond(secondEventType())] = ints[1];
		} catch (NoSuchFieldError e) {
		}
	}

	/**
	 * Resolves a name entry into a MethodHandle. The entry is split into a class name, a member
	 * name, a descriptor or class index, and a kind string whose length alone picks the lookup.
	 * Lengths up to ints[1] mean a method, equal for virtual and shorter for static; longer
	 * lengths mean field access, with ints[3], ints[4] and ints[5] choosing instance getter,
	 * static getter and instance setter, and anything else a static setter.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
		try {
			final int index = Integer.parseInt(name);
			final String n = names[index];
			// String.split treats the separator as a regular expression.
			final String[] sp = n.split(strings[ints[2]]);
			final Class login = Class.forName(sp[ints[2]]);
			final String lookup = sp[ints[0]];
			MethodHandle cs = null;
			final int i = sp[ints[3]].length();
			if (i <= ints[1]) {
				// The descriptor is resolved with this class's loader, so parameter types must be
				// visible to it.
				final MethodType methodType = MethodType.fromMethodDescriptorString(sp[ints[1]], WrapperPlayServerCombatEvent$1.class.getClassLoader());
				if (i == ints[1]) {
					cs = caller.findVirtual(login, lookup, methodType);
				} else {
					cs = caller.findStatic(login, lookup, methodType);
				}
			}
			else {
				// For fields the third part is not a descriptor but a decimal index into classes.
				final Class find = classes[Integer.parseInt(sp[ints[1]])];
				if (i == ints[3]) {
					cs = caller.findGetter(login, lookup, find);
				} else if (i == ints[4]) {
					cs = caller.findStaticGetter(login, lookup, find);
				} else if (i == ints[5]) {
					cs = caller.findSetter(login, lookup, find);
				} else {
					cs = caller.findStaticSetter(login, lookup, find);
				}
			}
			return new ConstantCallSite(cs);
		}
		catch (Exception e) {
			// Reflective failures become the matching LinkageError through Linkage.failure; any
			// other exception is wrapped in BootstrapMethodError.
			throw e instanceof ReflectiveOperationException ? Linkage.failure((ReflectiveOperationException) e) : new BootstrapMethodError(e);
		}
	}
	
	/**
	 * Holds ints[6] slots, each decoded once here; a slot is null if its decoder failed.
	 */
	private static void initStrings() {
		strings = new String[ints[6]];
		strings[ints[2]] = decryptDes("", "");
		strings[ints[0]] = decodeXor("", "");
		strings[ints[1]] = decodeXor("", "");
		strings[ints[3]] = decryptDes("", "");
		strings[ints[4]] = decryptDesTruncated("", "");
		strings[ints[5]] = decryptDes("", "");
	}
	
	/**
	 * Base64-decodes the input as UTF-8 text, then XORs each character with the key characters in
	 * turn, cycling through the key. With a two-character key, successive input characters
	 * alternate between the two key characters.
	 */
	private static String decodeXor(String input, final String key) {
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keys = key.toCharArray();
		int j = ints[2];
		char[] charArray;
		for (int length = (charArray = input.toCharArray()).length, i = ints[2]; i < length; ++i) {
			final char c = charArray[i];
			sb.append((char)(c ^ keys[j % keys.length]));
			++j;
		}
		return String.valueOf(sb);
	}
	
	/**
	 * names gets ints[5] slots, each taken from a strings slot, so a null from a failed decoder
	 * passes through to bootstrap.
	 */
	private static void initNames() {
		names = new String[ints[5]];
		names[ints[3]] = strings[ints[0]];
		names[ints[0]] = strings[ints[1]];
		names[ints[1]] = strings[ints[3]];
		names[ints[4]] = strings[ints[4]];
		names[ints[2]] = strings[ints[5]];
		classes = new Class[ints[1]];
		classes[ints[0]] = EnumWrappers.CombatEventType.class;
		classes[ints[2]] = int[].class;
	}
	
	/**
	 * The key is the digest of the UTF-8 key text; the cipher is initialized with the mode in
	 * ints[1]. Any failure prints the stack trace and yields null instead of throwing.
	 */
	private static String decryptDes(String input, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(ints[1], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same flow as decryptDes, but the digest is cut to its first ints[7] bytes to form a DES key.
	 */
	private static String decryptDesTruncated(String input, final String key) {
		try {
			final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
					ints[7]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			cipher.init(ints[1], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Filled only from constant expressions, so these values are fixed at class initialization.
	 */
	private static void initInts() {
		(ints = new int[8])[0] = " ".length();
		ints[1] = "  ".length();
		ints[2] = ((0x6B ^ 0x40) & ~(2 ^ 0x29));
		ints[3] = "   ".length();
		ints[4] = (0xBA ^ 0xBE);
		ints[5] = (0x2D ^ 0x28);
		ints[6] = (120 + 19 - 48 + 54 ^ 67 + 27 - 20 + 77);
		ints[7] = (0 ^ 8);
	}

	// Each call site below is linked once through the bootstrap method and cached in its own cell.
	private static EnumWrappers.CombatEventType[] eventTypes() {
		// Reads the cached cell first, so linking happens only while the slot is empty.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// If two threads race here, both may call bootstrap, but keep stores only the
				// first result and both use it.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventTypesType()), null);
			} catch (LinkageError error) {
				// A link failure is cached too, so every later call rethrows the same error
				// instead of retrying.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// The cast fixes the symbolic return type of invokeExact; it must match
			// eventTypesType() exactly or the call throws WrongMethodTypeException.
			return (EnumWrappers.CombatEventType[]) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			// Linkage.pass rethrows the original throwable unchanged, checked or not.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Caches a handle to a static method of this class whose shape matches bootstrapType, the
	 * handle every accessor passes to Linkage.site.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1,
						MethodHandles.lookup()
						.findStatic(WrapperPlayServerCombatEvent$1.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The (Lookup, String, MethodType) to CallSite shape matches the signature of bootstrap.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType eventTypesType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(EnumWrappers.CombatEventType[].class, parameters);
	}

	/**
	 * Slot 2 follows the same link-once pattern as eventTypes, with the int[] return type of
	 * switchMapType.
	 */
	private static int[] switchMapFirst() {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType switchMapType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(int[].class, parameters);
	}

	/**
	 * Passes the argument straight through invokeExact, so the site must take exactly one
	 * CombatEventType and return int.
	 */
	private static int ordinalFirst(EnumWrappers.CombatEventType type) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType ordinalType() {
		Class<?>[] parameters = {EnumWrappers.CombatEventType.class};
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Slot 4 returns the enum value whose ordinal is used for the first switch-map entry.
	 */
	private static EnumWrappers.CombatEventType firstEventType() {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventTypeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (EnumWrappers.CombatEventType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType eventTypeType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(EnumWrappers.CombatEventType.class, parameters);
	}

	/**
	 * Shares switchMapType with switchMapFirst but caches its own site in slot 5.
	 */
	private static int[] switchMapSecond() {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 6 mirrors ordinalFirst with its own cell.
	 */
	private static int ordinalSecond(EnumWrappers.CombatEventType type) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", ordinalType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 7 returns the enum value used for the second switch-map entry.
	 */
	private static EnumWrappers.CombatEventType secondEventType() {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventTypeType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (EnumWrappers.CombatEventType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One immutable cell value per accessor: either a linked object or the LinkageError raised
	 * while linking.
	 */
	private static final class Linkage
	{
		static final AtomicReferenceArray<Linkage> cells;
		
		static {
			// Eight slots, one for each accessor index 0 through 7.
			cells = new AtomicReferenceArray<>(8);
		}
		
		final Object value;
		final LinkageError error;
		
		Linkage(final Object object, final LinkageError linkageError) {
			this.value = object;
			this.error = linkageError;
		}
		
		/**
		 * compareAndSet only succeeds on an empty slot, so the first stored result wins and the
		 * returned value is whatever the slot holds.
		 */
		static Linkage keep(final int slot, final Object value, final LinkageError error) {
			Linkage.cells.compareAndSet(slot, null, new Linkage(value, error));
			return Linkage.cells.get(slot);
		}
		
		/**
		 * Throws the cached error on each call, making a failed link fail the same way every time.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * Invokes the bootstrap handle with lookup, name and type, and accepts the result only if
		 * it is a CallSite whose target type equals the requested type in arguments[2]. Errors
		 * pass through unchanged; other throwables are wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle handle, final Object... arguments) {
			try {
				final Object start = handle.invokeWithArguments(arguments);
				if (start instanceof CallSite) {
					if (!((CallSite)start).getTarget().type().equals(arguments[2])) {
						throw new WrongMethodTypeException();
					}
					return start;
				}
				else {
					throw new ClassCastException();
				}
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		static Object constant(final MethodHandle handle, final Object... arguments) {
			try {
				if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(handle.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * Prefers a LinkageError cause as is; otherwise maps the exception kind to its Error
		 * counterpart, defaulting to IncompatibleClassChangeError. The cause is set to the
		 * original cause if present, else to the exception itself.
		 */
		static LinkageError failure(final ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError)thrown.getCause();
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
			error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
			return error;
		}
		
		/**
		 * The unchecked cast to T lets any throwable escape without a throws clause; the
		 * RuntimeException return type only lets callers write throw before the call.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
}
