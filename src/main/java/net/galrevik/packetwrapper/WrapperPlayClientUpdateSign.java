/*
 * Wraps a ProtocolLib packet container that carries a block position and an array of
 * chat-component lines. Each accessor reaches the packet through private static helpers. On first
 * use, each helper links a method handle through the bootstrap method, using a descriptor table
 * built in the static block, and caches the result in its own slot of a shared twenty-cell array.
 * The static block must run its steps in order: integer table, then strings, then descriptors,
 * then the TYPE lookup, because each step indexes into tables filled by the one before.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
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

public class WrapperPlayClientUpdateSign extends AbstractPacket {
	/**
	 * Assigned only in the static block, from the call site cached in cell 0, so any error thrown
	 * while linking it surfaces during class initialization.
	 */
	public static final PacketType TYPE;

	/**
	 * Wraps an existing container, with the expected packet type for the superclass taken from the
	 * call site cached in cell 2.
	 */
	public WrapperPlayClientUpdateSign(PacketContainer packet) {
		super(packet, getSuperPacketType());
	}

	public WrapperPlayClientUpdateSign() {
		// Builds a new container from the type linked in cell 12 and hands the superclass the type
		// linked in cell 13.
		super(new PacketContainer(getNewPacketType()), getCtorPacketType());
		// Runs the cell 14 handle on the container's modifier once the superclass holds the
		// container; the modifier it returns is not kept.
		initModifier(getModifierForDefaults(getHandleForDefaults(this)));
	}

	public BlockPosition getLocation() {
		// Fetches the container (cell 8) and its modifier (cell 7), then reads field index
		// constants[0], which is 0; the BlockPosition cast is checked only at runtime.
		return (BlockPosition) readLocation(locationModifier(getHandleLocation(this)), constants[0]);
	}

	public void setLocation(BlockPosition value) {
		// Writes at field index 0 through the container from cell 5 and the modifier from cell 4,
		// ignoring the modifier the write returns.
		writeModifier(getModifier(getHandle(this)), constants[0], value);
	}

	public WrappedChatComponent[] getLines() {
		// Same read path as getLocation but through cells 11, 10 and 9, again at index 0, cast to
		// an array of chat components.
		return (WrappedChatComponent[]) readLines(linesModifier(getHandleLines(this)), constants[0]);
	}

	public void setLines(WrappedChatComponent[] value) {
		// Null is rejected before any handle is linked, with strings[0] as the message.
		if (value == null) {
			throw new IllegalArgumentException(strings[constants[0]]);
		}
		// constants[1] is 4, so only an array of exactly four lines passes; three or five entries
		// throw with strings[1] as the message.
		if (value.length != constants[1]) {
			throw new IllegalArgumentException(strings[constants[2]]);
		}
		// Arguments evaluate innermost first: container from cell 19, modifier from cell 18, then
		// the write at index 0 through cell 17.
		writeLines(getModifierForLinesWrite(getHandleForSetLines(this)), constants[0], value);
	}

	/**
	 * Nine entries; a call site's name is parsed as a decimal index to pick one.
	 */
	private static String[] linkDescriptors;
	/**
	 * Twelve entries: slots 0 and 1 are the setLines messages, slot 2 is the separator bootstrap
	 * splits on, and slots 3 to 11 become the descriptors.
	 */
	private static String[] strings;
	/**
	 * Several slots are permuted rather than holding their own index (constants[1] is 4,
	 * constants[4] is 3), so each use must be read through the table.
	 */
	private static int[] constants;
	/**
	 * Field types for getter and setter descriptors, picked by a numeric class index inside the
	 * descriptor.
	 */
	private static Class[] linkClasses;

	static {
		// Order matters: initStrings sizes and indexes its array through constants, and
		// initDescriptors copies from strings.
		initInts();
		initStrings();
		initDescriptors();
		TYPE = linkTypeField();
	}

	// Resolves a call site from the descriptor at the given index: owner, name, descriptor or class index, kind
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type)
			throws NoSuchMethodException, IllegalAccessException {
		try {
			// The name argument is not a member name here but the index of a descriptor, which is
			// split on strings[2].
			String[] parts = linkDescriptors[Integer.parseInt(name)].split(strings[constants[3]]);
			Class<?> parent = Class.forName(parts[constants[0]]);
			name = parts[constants[2]];
			MethodHandle method = null;
			// Only the length of the fourth part selects the handle kind: 0 or 1 static method, 2
			// virtual method, 3 getter, 4 static getter, 5 setter, longer static setter.
			int len = parts[constants[4]].length();
			if (len <= constants[3]) {
				// For method kinds the third part is a JVM method descriptor resolved with this
				// class's loader.
				MethodType desc = MethodType.fromMethodDescriptorString(parts[constants[3]],
						WrapperPlayClientUpdateSign.class.getClassLoader());
				if (len == constants[3])
					method = lookup.findVirtual(parent, name, desc);
				else
					method = lookup.findStatic(parent, name, desc);
			} else {
				// For field kinds the third part is a decimal index into linkClasses, so 0 gives
				// PacketType and 1 gives PacketContainer.
				Class<?> cls = linkClasses[Integer.parseInt(parts[constants[3]])];
				if (len == constants[4])
					method = lookup.findGetter(parent, name, cls);
				else if (len == constants[1])
					method = lookup.findStaticGetter(parent, name, cls);
				else if (len == constants[5])
					method = lookup.findSetter(parent, name, cls);
				else
					method = lookup.findStaticSetter(parent, name, cls);
			}
			// A constant call site fixes its target permanently, which is what lets each helper
			// cache the site once.
			CallSite site = new ConstantCallSite(method);
			return site;
		} catch (Exception e) {
			// On any failure the trace is printed and null returned; Linkage.link then sees no
			// CallSite and wraps the ClassCastException in a BootstrapMethodError.
			e.printStackTrace();
		}
		return null;
	}

	private static void initInts() {
		// Thirteen entries at indices 0 to 12, and each value from 0 to 12 appears exactly once.
		constants = new int[13];

		constants[0] = 0;
		constants[1] = 4;
		constants[2] = 1;
		constants[3] = 2;
		constants[4] = 3;
		constants[5] = 5;
		constants[6] = 9;
		constants[7] = 7;
		constants[8] = 8;
		constants[9] = 6;
		constants[10] = 10;
		constants[11] = 11;
		constants[12] = 12;
	}

	private static void initStrings() {
		// Sized by constants[12], which is 12, and all twelve slots are assigned below.
		strings = new String[constants[12]];

		// The two cipher-based decoders catch their own failures and leave null in the slot
		// instead.
		strings[constants[0]] = decryptXor("", "");
		strings[constants[2]] = decryptDes("", "");
		strings[constants[3]] = decryptDesEmpty("", "");
		strings[constants[4]] = decryptDesEmpty("", "");
		strings[constants[1]] = decryptXor("", "");
		strings[constants[5]] = decryptDesEmpty("", "");
		strings[constants[9]] = decryptDes("", "");
		strings[constants[7]] = decryptXor("", "");
		strings[constants[8]] = decryptDesEmpty("", "");
		strings[constants[6]] = decryptDesEmpty("", "");
		strings[constants[10]] = decryptXor("", "");
		strings[constants[11]] = decryptXor("", "");
	}

	private static void initDescriptors() {
		// Sized by constants[6], which is 9; the nine assignments cover indices 0 to 8 once each,
		// taking strings 3 to 11.
		linkDescriptors = new String[constants[6]];
		linkDescriptors[constants[7]] = strings[constants[4]];
		linkDescriptors[constants[1]] = strings[constants[1]];
		linkDescriptors[constants[8]] = strings[constants[5]];
		linkDescriptors[constants[5]] = strings[constants[9]];
		linkDescriptors[constants[3]] = strings[constants[7]];
		linkDescriptors[constants[0]] = strings[constants[8]];
		linkDescriptors[constants[4]] = strings[constants[6]];
		linkDescriptors[constants[2]] = strings[constants[10]];
		linkDescriptors[constants[9]] = strings[constants[11]];

		// 0 = PacketType, 1 = PacketContainer
		linkClasses = new Class[constants[3]];
		linkClasses[constants[2]] = PacketContainer.class;
		linkClasses[constants[0]] = PacketType.class;
	}

	/**
	 * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
	 * its position modulo the key length; with a three-character key, positions 0, 1, 2, 3 use key
	 * characters 0, 1, 2, 0.
	 */
	private static String decryptXor(String str, String key) {
		str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();

		char[] keyArray = key.toCharArray();
		int n = constants[0];

		char[] arrayOfChar1;
		int k = (arrayOfChar1 = str.toCharArray()).length;
		int m = constants[0];
		for (; m < k; m++) {
			char c = arrayOfChar1[m];

			output.append((char) (c ^ keyArray[(n++ % keyArray.length)]));
		}

		return String.valueOf(output);
	}

	private static String decryptDes(String str, String key) {
		try {
			// DES keys are 8 bytes, so the key's digest is cut to constants[8], which is 8.
			byte[] digestOfKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
			digestOfKey = Arrays.copyOf(digestOfKey, constants[8]);

			SecretKeySpec keySpec = new SecretKeySpec(digestOfKey, "DES");
			Cipher des = Cipher.getInstance("DES");

			// constants[3] is 2, the value of Cipher.DECRYPT_MODE.
			des.init(constants[3], keySpec);

			byte[] bytes = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
			byte[] dec = des.doFinal(bytes);

			return new String(dec, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static String decryptDesEmpty(String str, String key) {
		try {
			// Unlike decryptDes, the whole digest becomes the key with no truncation.
			byte[] digestOfKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

			Cipher des = null;
			SecretKeySpec keySpec = null;

			keySpec = new SecretKeySpec(digestOfKey, "");
			des = Cipher.getInstance("");

			// Also decrypt mode, since constants[3] is 2.
			des.init(constants[3], keySpec);

			byte[] bytes = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
			byte[] dec = des.doFinal(bytes);

			return new String(dec, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads a field by index through the call site in cell 6, linking it on first use.
	 */
	private static Object readLocation(StructureModifier obj, int val) {
		Linkage cls = Linkage.cells.get(6);
		if (cls == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", readFieldType());
				// If another thread stored first, store returns that thread's entry, so all
				// callers end up sharing one call site.
				cls = Linkage.store(6, stored, null);
			} catch (LinkageError e) {
				// A failure is cached as well, so every later call rethrows the same error instead
				// of trying to link again.
				cls = Linkage.store(6, null, e);
			}
		}
		try {
			// The Object cast and the argument types must match readFieldType exactly, because
			// invokeExact checks the call's static type against the handle's type.
			return (Object) ((CallSite) cls.get()).getTarget().invokeExact(obj, val);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType readFieldType() {
		return MethodType.methodType(Object.class, new Class<?>[] { StructureModifier.class, int.class });
	}

	// Caches each linked call site (or its linkage error) in a fixed cell
	private static final class Linkage {
		/**
		 * Slots 0 to 19, each owned by exactly one helper in this class, with cell 1 holding the
		 * bootstrap handle that all other cells link through.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		final Object result;
		final LinkageError error;
		static {
			cells = new AtomicReferenceArray<>(20);
		}

		static Linkage store(int number, Object result, LinkageError error) {
			// compareAndSet only fills an empty slot, so the first stored entry wins and is never
			// replaced.
			cells.compareAndSet(number, null, new Linkage(result, error));
			Linkage ret = cells.get(number);
			return ret;
		}

		Object get() {
			// A cached linkage error is thrown again on each get, never cleared.
			if (error != null)
				throw error;
			return result;
		}

		Linkage(Object result, LinkageError error) {
			this.result = result;
			this.error = error;
		}

		static Object link(MethodHandle boot, Object... params) {
			try {
				// params are the lookup, the name and the requested type, matching the three
				// parameters of bootstrapType.
				Object result = boot.invokeWithArguments(params);
				if (!(result instanceof CallSite))
					throw new ClassCastException();
				// Rejects a target whose type differs from the requested one now, rather than
				// letting a later invokeExact fail.
				if (!(((CallSite) result).getTarget().type().equals(params[2])))
					throw new WrongMethodTypeException();
				return result;
			} catch (Error f) {
				throw f;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(MethodHandle boot, Object... params) {
			try {
				// Demands a bootstrap whose first parameter is a Lookup, then casts its result
				// through an identity handle of the class in params[2].
				if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class)
					throw new BootstrapMethodError();
				return MethodHandles.identity(((Class<?>) (params[2]))).invoke(boot.invokeWithArguments(params));
			} catch (Error f) {
				throw f;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		/**
		 * Prefers a LinkageError already present as the cause; otherwise picks the matching error
		 * type, so a NoSuchMethodException becomes a NoSuchMethodError.
		 */
		static LinkageError toError(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError)
				return (LinkageError) (e.getCause());
			LinkageError result = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException)
				result = new IllegalAccessError(e.getMessage());
			if (e instanceof NoSuchMethodException)
				result = new NoSuchMethodError(e.getMessage());
			if (e instanceof NoSuchFieldException)
				result = new NoSuchFieldError(e.getMessage());
			// The new error's cause is the exception's own cause if it has one, otherwise the
			// exception itself.
			result.initCause(e.getCause() == null ? e : e.getCause());
			return result;
		}

		/**
		 * Throws t unchecked through an erased cast; the RuntimeException return type only lets
		 * callers write throw in front, and nothing is ever returned.
		 */
		static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
			throw (T) t;
		}

	}

	/**
	 * Finds the bootstrap method once and caches it in cell 1, so later links in any cell reuse
	 * the same handle.
	 */
	private static MethodHandle linkBootstrapHandle() {
		Linkage mh = Linkage.cells.get(1);
		if (mh == null) {
			try {
				final MethodHandle h = MethodHandles.lookup().findStatic(WrapperPlayClientUpdateSign.class, "",
						bootstrapType());
				mh = Linkage.store(1, h, null);
			} catch (ReflectiveOperationException e) {
				// Reflective failures are turned into LinkageErrors so they share the same
				// cached-error path.
				mh = Linkage.store(1, null, Linkage.toError(e));
			} catch (LinkageError e) {
				mh = Linkage.store(1, null, e);
			}
		}
		return (MethodHandle) mh.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(CallSite.class,
				new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
	}

	/**
	 * Called only from the static block; its site takes no arguments and returns PacketType.
	 */
	private static PacketType linkTypeField() {
		Linkage pt = Linkage.cells.get(0);
		if (pt == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", packetTypeSupplierType());
				pt = Linkage.store(0, stored, null);
			} catch (LinkageError e) {
				pt = Linkage.store(0, null, e);
			}
		}
		try {
			return (PacketType) ((CallSite) pt.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType packetTypeSupplierType() {
		return MethodType.methodType(PacketType.class, new Class<?>[] {});
	}

	/**
	 * Same no-argument shape as linkTypeField, linked separately in cell 2 and used by the
	 * wrapping constructor.
	 */
	private static PacketType getSuperPacketType() {
		Linkage spt = Linkage.cells.get(2);
		if (spt == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", packetTypeSupplierType());
				spt = Linkage.store(2, stored, null);
			} catch (LinkageError e) {
				spt = Linkage.store(2, null, e);
			}
		}
		try {
			return (PacketType) ((CallSite) spt.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Same write shape as writeLines but its own cell 3, so the two sites link and fail
	 * independently.
	 */
	private static StructureModifier writeModifier(StructureModifier obj, int val, Object val2) {
		Linkage cls = Linkage.cells.get(3);
		if (cls == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", writeFieldType());
				cls = Linkage.store(3, stored, null);
			} catch (LinkageError e) {
				cls = Linkage.store(3, null, e);
			}
		}
		try {
			return (StructureModifier) ((CallSite) cls.get()).getTarget().invokeExact(obj, val, val2);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType writeFieldType() {
		return MethodType.methodType(StructureModifier.class,
				new Class<?>[] { StructureModifier.class, int.class, Object.class });
	}

	/**
	 * Cell 4 maps a container to its modifier for setLocation; cells 7, 10, 15 and 18 have the
	 * same type but link separately.
	 */
	private static StructureModifier getModifier(PacketContainer obj) {
		Linkage mod = Linkage.cells.get(4);
		if (mod == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", modifierType());
				mod = Linkage.store(4, stored, null);
			} catch (LinkageError e) {
				mod = Linkage.store(4, null, e);
			}
		}
		try {
			return (StructureModifier) ((CallSite) mod.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType modifierType() {
		return MethodType.methodType(StructureModifier.class, new Class<?>[] { PacketContainer.class });
	}

	/**
	 * Cell 5 maps this wrapper to its container for setLocation, called before the modifier
	 * lookup.
	 */
	private static PacketContainer getHandle(WrapperPlayClientUpdateSign obj) {
		Linkage pc = Linkage.cells.get(5);
		if (pc == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", wrapperToContainerType());
				pc = Linkage.store(5, stored, null);
			} catch (LinkageError e) {
				pc = Linkage.store(5, null, e);
			}
		}
		try {
			return (PacketContainer) ((CallSite) pc.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType wrapperToContainerType() {
		return MethodType.methodType(PacketContainer.class, new Class<?>[] { WrapperPlayClientUpdateSign.class });
	}

	/**
	 * Cell 7, the modifier lookup used only by getLocation.
	 */
	private static StructureModifier locationModifier(PacketContainer obj) {
		Linkage sM = Linkage.cells.get(7);
		if (sM == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", modifierType());
				sM = Linkage.store(7, stored, null);
			} catch (LinkageError e) {
				sM = Linkage.store(7, null, e);
			}

		}
		try {
			return (StructureModifier) ((CallSite) sM.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 8, the container lookup used only by getLocation.
	 */
	private static PacketContainer getHandleLocation(WrapperPlayClientUpdateSign obj) {
		Linkage pc = Linkage.cells.get(8);
		if (pc == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", wrapperToContainerType());
				pc = Linkage.store(8, stored, null);
			} catch (LinkageError e) {
				pc = Linkage.store(8, null, e);
			}
		}
		try {
			return (PacketContainer) ((CallSite) pc.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 9, reading the lines field, with the same exact-type rule as readLocation.
	 */
	private static Object readLines(StructureModifier obj, int val) {
		Linkage cls = Linkage.cells.get(9);
		if (cls == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", readFieldType());
				cls = Linkage.store(9, stored, null);
			} catch (LinkageError e) {
				cls = Linkage.store(9, null, e);
			}

		}
		try {
			return (Object) ((CallSite) cls.get()).getTarget().invokeExact(obj, val);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static StructureModifier linesModifier(PacketContainer obj) {
		Linkage sM = Linkage.cells.get(10);
		if (sM == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", modifierType());
				sM = Linkage.store(10, stored, null);
			} catch (LinkageError e) {
				sM = Linkage.store(10, null, e);
			}

		}
		try {
			return (StructureModifier) ((CallSite) sM.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 11, the container lookup used only by getLines.
	 */
	private static PacketContainer getHandleLines(WrapperPlayClientUpdateSign obj) {
		Linkage pc = Linkage.cells.get(11);
		if (pc == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", wrapperToContainerType());
				pc = Linkage.store(11, stored, null);
			} catch (LinkageError e) {
				pc = Linkage.store(11, null, e);
			}

		}
		try {
			return (PacketContainer) ((CallSite) pc.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 12 supplies the type used to build the new container in the no-argument constructor.
	 */
	private static PacketType getNewPacketType() {
		Linkage pt = Linkage.cells.get(12);
		if (pt == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", packetTypeSupplierType());
				pt = Linkage.store(12, stored, null);
			} catch (LinkageError e) {
				pt = Linkage.store(12, null, e);
			}
		}
		try {
			return (PacketType) ((CallSite) pt.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 13 supplies the type passed to the superclass by the no-argument constructor.
	 */
	private static PacketType getCtorPacketType() {
		Linkage pt = Linkage.cells.get(13);
		if (pt == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", packetTypeSupplierType());
				pt = Linkage.store(13, stored, null);
			} catch (LinkageError e) {
				pt = Linkage.store(13, null, e);
			}
		}
		try {
			return (PacketType) ((CallSite) pt.get()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Takes and returns a StructureModifier; only the no-argument constructor calls it.
	 */
	private static StructureModifier initModifier(StructureModifier obj) {
		Linkage mod = Linkage.cells.get(14);
		if (mod == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", modifierIdentityType());
				mod = Linkage.store(14, stored, null);
			} catch (LinkageError e) {
				mod = Linkage.store(14, null, e);
			}
		}
		try {
			return (StructureModifier) ((CallSite) mod.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	private static MethodType modifierIdentityType() {
		return MethodType.methodType(StructureModifier.class, new Class<?>[] { StructureModifier.class });
	}

	private static StructureModifier getModifierForDefaults(PacketContainer obj) {
		Linkage mod = Linkage.cells.get(15);
		if (mod == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", modifierType());
				mod = Linkage.store(15, stored, null);
			} catch (LinkageError e) {
				mod = Linkage.store(15, null, e);
			}

		}
		try {
			return (StructureModifier) ((CallSite) mod.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 16, the container lookup evaluated first in the no-argument constructor's last
	 * statement.
	 */
	private static PacketContainer getHandleForDefaults(WrapperPlayClientUpdateSign obj) {
		Linkage pc = Linkage.cells.get(16);
		if (pc == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", wrapperToContainerType());
				pc = Linkage.store(16, stored, null);
			} catch (LinkageError e) {
				pc = Linkage.store(16, null, e);
			}
		}
		try {
			return (PacketContainer) ((CallSite) pc.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 17 performs the lines write after setLines has checked null and length.
	 */
	private static StructureModifier writeLines(StructureModifier obj, int val, Object val2) {
		Linkage cls = Linkage.cells.get(17);
		if (cls == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", writeFieldType());
				cls = Linkage.store(17, stored, null);
			} catch (LinkageError e) {
				cls = Linkage.store(17, null, e);
			}

		}
		try {
			return (StructureModifier) ((CallSite) cls.get()).getTarget().invokeExact(obj, val, val2);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 18, the modifier lookup used only by setLines.
	 */
	private static StructureModifier getModifierForLinesWrite(PacketContainer obj) {
		Linkage mod = Linkage.cells.get(18);
		if (mod == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", modifierType());
				mod = Linkage.store(18, stored, null);
			} catch (LinkageError e) {
				mod = Linkage.store(18, null, e);
			}
		}
		try {
			return (StructureModifier) ((CallSite) mod.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

	/**
	 * Cell 19, the first handle setLines invokes once both argument checks pass.
	 */
	private static PacketContainer getHandleForSetLines(WrapperPlayClientUpdateSign obj) {
		Linkage pc = Linkage.cells.get(19);
		if (pc == null) {
			try {
				final CallSite stored = (CallSite) Linkage.link(linkBootstrapHandle(), MethodHandles.lookup(),
						"", wrapperToContainerType());
				pc = Linkage.store(19, stored, null);
			} catch (LinkageError e) {
				pc = Linkage.store(19, null, e);
			}
		}
		try {
			return (PacketContainer) ((CallSite) pc.get()).getTarget().invokeExact(obj);
		} catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}

}
