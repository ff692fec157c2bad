/*
 * Forwards each Bukkit chunk load event, with its chunk, to the handlers reached through the
 * listener provider, routing every call in both handleEvent methods through a method-handle call
 * site linked at run time. The static initializer fills ints, then encoded through the decoding
 * helpers, then strings from encoded. bootstrap reads an entry of strings to find a class, a
 * member name and a descriptor, and builds the handle. Each invoke helper links its own call slot
 * once in Linkage.cells and then calls the target with invokeExact.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.world.chunks;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.world.ChunkLoadEvent;

public class ChunkLoadEventHandler extends BukkitHandler {
	
	/**
	 * Field types for getter and setter lookups, picked by a number parsed from the last part of a
	 * strings entry; initStrings sizes it from ints[0], which is 0.
	 */
	private static Class[] classes;

	/**
	 * Decoded texts in eight slots; bootstrap uses slot ints[0] as the separator that splits each
	 * strings entry.
	 */
	private static String[] encoded;

	/**
	 * Lookup entries for bootstrap, indexed by the decimal name it receives; each splits into
	 * owner class, member name, kind marker and descriptor or class index.
	 */
	private static String[] strings;

	/**
	 * Index table used in place of literal indices; it is not an identity map, e.g. ints[2] is 3
	 * and ints[3] is 2, ints[6] is 7 and ints[7] is 6.
	 */
	private static int[] ints;

	@Override
	public void handleEvent(final Event event) {
		// Any event that is not a ChunkLoadEvent makes this cast throw ClassCastException before
		// call slot 0 is used.
		invokeHandleEvent(this, (ChunkLoadEvent) event);
	}

	static {
		// ints must be filled first because both later steps index through it, and encoded must be
		// filled before initStrings copies from it.
		initIntegerValues();
		initEncodedStrings();
		initStrings();
	}

	public ChunkLoadEventHandler() {
	}

	@EventHandler
	public void handleEvent(final ChunkLoadEvent event) {
		// Fetches the cloud core (slot 5), its Bukkit core (slot 4) and the listener provider
		// (slot 3), then runs the provider (slot 2) with a callback that, each time it is given a
		// handler, reads the event's chunk (slot 7) and dispatches chunk and event to that handler
		// (slot 6).
		invokeRun(invokeGetListenerProvider(invokeGetBukkitCore(invokeGetCloudCore())), run -> invokeDispatch(run, invokeGetChunk(event), event));
	}

	private static CallSite bootstrap(final MethodHandles.Lookup lookup, String string, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
		try {
			// The name argument is a decimal index into strings, not a member name.
			string = strings[Integer.parseInt(string)];
			final String[] array = string.split(encoded[ints[0]]);
			final Class<?> value = Class.forName(array[ints[0]]);
			final String s = array[ints[1]];
			MethodHandle methodHandle = null;
			// The marker's length picks the lookup kind: with ints[3] equal to 2, length 2 finds a
			// virtual method and length 0 or 1 a static one; lengths 3, 4 and 5 find an instance
			// getter, a static getter and an instance setter, and anything longer a static setter.
			final int length = array[ints[2]].length();
			if (length <= ints[3]) {
				// The descriptor text is resolved with this class's own class loader.
				final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(array[ints[3]], ChunkLoadEventHandler.class.getClassLoader());
				if (length == ints[3]) {
					methodHandle = lookup.findVirtual(value, s, fromMethodDescriptorString);
				} else {
					methodHandle = lookup.findStatic(value, s, fromMethodDescriptorString);
				}
			} else {
				final Class<?> clazz = classes[Integer.parseInt(array[ints[3]])];
				if (length == ints[2]) {
					methodHandle = lookup.findGetter(value, s, clazz);
				} else if (length == ints[4]) {
					methodHandle = lookup.findStaticGetter(value, s, clazz);
				} else if (length == ints[5]) {
					methodHandle = lookup.findSetter(value, s, clazz);
				} else {
					methodHandle = lookup.findStaticSetter(value, s, clazz);
				}
			}
			// A ConstantCallSite fixes the target, so each linked slot keeps the same handle for
			// the life of the class.
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null result is not a CallSite, so Linkage.site turns it into a ClassCastException
			// wrapped in BootstrapMethodError.
			return null;
		}
	}

	/**
	 * Decodes the Base64 text as UTF-8, then XORs each character with the key's characters in
	 * turn, starting at key position ints[0]; e.g. with a 3-character key, text character 5 uses
	 * key character 5 % 3 = 2.
	 */
	private static String decodeBase64(String s, final String s2) {
		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] charArray = s2.toCharArray();
		int n = ints[0];
		for (final char c : s.toCharArray()) {
			sb.append((char)((int)c ^ (int)charArray[n % charArray.length]));
			++n;
		}
		return String.valueOf(sb);
	}

	/**
	 * The key bytes are a digest of the key text; the mode ints[3] equals 2, which is
	 * Cipher.DECRYPT_MODE. Any failure prints the trace and yields null.
	 */
	private static String decryptDefault(String text, final String s) {
		try {
			final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher instance = Cipher.getInstance("");
			instance.init(ints[3], key);
			text = new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			text = null;
		}
		return text;
	}

	private static String decryptDes(String text, final String s) {
		try {
			// The digest is cut or padded to ints[8] = 8 bytes, the key length DES takes.
			final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
			final Cipher instance = Cipher.getInstance("DES");
			instance.init(ints[3], key);
			text = new String(instance.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			text = null;
		}
		return text;
	}

	private static void initEncodedStrings() {
		// The ints indices permute the writes, e.g. encoded[ints[2]] fills slot 3 and
		// encoded[ints[7]] fills slot 6.
		ChunkLoadEventHandler.encoded = new String[ints[8]];
		ChunkLoadEventHandler.encoded[ints[0]] = decryptDefault("", "");
		ChunkLoadEventHandler.encoded[ints[1]] = decryptDes("", "");
		ChunkLoadEventHandler.encoded[ints[3]] = decodeBase64("", "");
		ChunkLoadEventHandler.encoded[ints[2]] = decryptDefault("", "");
		ChunkLoadEventHandler.encoded[ints[4]] = decryptDefault("", "");
		ChunkLoadEventHandler.encoded[ints[5]] = decryptDes("", "");
		ChunkLoadEventHandler.encoded[ints[7]] = decryptDefault("", "");
		ChunkLoadEventHandler.encoded[ints[6]] = decryptDefault("", "");
	}

	private static void initIntegerValues() {
		ChunkLoadEventHandler.ints = new int[9];
		ChunkLoadEventHandler.ints[0] = 0;
		ChunkLoadEventHandler.ints[1] = 1;
		ChunkLoadEventHandler.ints[2] = 3;
		ChunkLoadEventHandler.ints[3] = 2;
		ChunkLoadEventHandler.ints[4] = 4;
		ChunkLoadEventHandler.ints[5] = 5;
		ChunkLoadEventHandler.ints[6] = 7;
		ChunkLoadEventHandler.ints[7] = 6;
		ChunkLoadEventHandler.ints[8] = 8;
	}

	private static void initStrings() {
		// Seven slots; the indices ints[2], [4], [5], [0], [3], [1] and [7] resolve to 3, 4, 5, 0,
		// 2, 1 and 6, so each slot is written once.
		ChunkLoadEventHandler.strings = new String[ints[6]];
		ChunkLoadEventHandler.strings[ints[2]] = encoded[ints[1]];
		ChunkLoadEventHandler.strings[ints[4]] = encoded[ints[3]];
		ChunkLoadEventHandler.strings[ints[5]] = encoded[ints[2]];
		ChunkLoadEventHandler.strings[ints[0]] = encoded[ints[4]];
		ChunkLoadEventHandler.strings[ints[3]] = encoded[ints[5]];
		ChunkLoadEventHandler.strings[ints[1]] = encoded[ints[7]];
		ChunkLoadEventHandler.strings[ints[7]] = encoded[ints[6]];
		ChunkLoadEventHandler.classes = new Class[ints[0]];
	}

	/**
	 * Slot 0: the first call links the site for (handler, event)void through bootstrap, and a
	 * LinkageError is cached so later calls rethrow the same error instead of retrying.
	 */
	private static void invokeHandleEvent(ChunkLoadEventHandler handler, ChunkLoadEvent event) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handleEventType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(handler, event);
		} catch (Throwable thrown) {
			// Linkage.pass rethrows the original throwable unwrapped, including checked
			// exceptions.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Slot 1 caches the handle to this class's static bootstrap method, shared by every other
	 * slot; reflective failures become the matching LinkageError through Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChunkLoadEventHandler.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		// Matches bootstrap(Lookup, String, MethodType) returning CallSite.
		Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, parameters);
	}

	private static MethodType handleEventType() {
		Class<?>[] parameters = {ChunkLoadEventHandler.class, ChunkLoadEvent.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 2, linked and called the same way as slot 0, with type (ListenerProvider,
	 * Runnabled)void.
	 */
	private static void invokeRun(ListenerProvider provider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnabled) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerRunType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(provider, runnabled);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType listenerRunType() {
		Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 3, typed (BukkitCore)ListenerProvider.
	 */
	private static ListenerProvider invokeGetListenerProvider(BukkitCore core) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType listenerProviderType() {
		Class<?>[] parameters = {BukkitCore.class};
		return MethodType.methodType(ListenerProvider.class, parameters);
	}

	/**
	 * Slot 4, typed (CloudBasedCore)BukkitCore.
	 */
	private static BukkitCore invokeGetBukkitCore(CloudBasedCore core) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType bukkitCoreType() {
		Class<?>[] parameters = {CloudBasedCore.class};
		return MethodType.methodType(BukkitCore.class, parameters);
	}

	/**
	 * Slot 5 takes no arguments, so its target must be static or a static getter.
	 */
	private static CloudBasedCore invokeGetCloudCore() {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType cloudCoreType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(CloudBasedCore.class, parameters);
	}

	/**
	 * Slot 6, typed (BukkitHandler, Chunk, ChunkLoadEvent)void.
	 */
	private static void invokeDispatch(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler handler, Chunk chunk,
			ChunkLoadEvent event) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dispatchType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(handler, chunk, event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType dispatchType() {
		Class<?>[] parameters = {net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, Chunk.class,
				ChunkLoadEvent.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * Slot 7, typed (ChunkLoadEvent)Chunk.
	 */
	private static Chunk invokeGetChunk(ChunkLoadEvent event) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chunkType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (Chunk) ((CallSite) linked.get()).getTarget().invokeExact(event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType chunkType() {
		Class<?>[] parameters = {ChunkLoadEvent.class};
		return MethodType.methodType(Chunk.class, parameters);
	}

	// Caches the linked call site, or the linkage error, for each call slot.
	private static final class Linkage {
		/**
		 * Eight cells, one per slot 0 to 7; a cell stays null until its slot is first linked.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only installs into an empty cell, so threads linking at once all end up
		 * with the first stored entry, which may not be the one passed in.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the cached error on every call, so a failed slot never returns a value.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
		 * type equals arguments[2]; Errors pass through and other throwables are wrapped in
		 * BootstrapMethodError.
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

		/**
		 * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
		 * parameters, then passes its result through the identity handle for the type in
		 * arguments[2], which converts it to that type.
		 */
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
		 * Reuses a LinkageError cause as is; otherwise maps the exception kind to the matching
		 * error, defaulting to IncompatibleClassChangeError, with the original cause, or the
		 * exception itself, as its cause.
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

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
