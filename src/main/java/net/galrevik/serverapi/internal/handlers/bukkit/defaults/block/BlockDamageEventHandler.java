/*
 * Handles Bukkit block-damage events by looking up the player's API wrapper and handing the
 * handler, player, block and event to a listener provider. Each outside call goes through a
 * private static stub that links a call site once and caches it in a shared array of Linkage
 * cells. Linking uses a bootstrap that splits a descriptor string into owner class, member name,
 * type and kind. The static initializer fills the ints table first, then the decoded entries, then
 * the descriptor table, since each step indexes the one before it. A failure while linking is
 * stored and rethrown on each later call.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.block;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockDamageEvent;

/**
 * Both handleEvent overloads go through the stubs below; the class keeps no instance state, only
 * static tables.
 */
public class BlockDamageEventHandler extends BukkitHandler {
	/**
	 * Descriptor table read by createCallSite, indexed by the decimal call-site name; initStrings
	 * fills all ten slots from encrypted.
	 */
	private static String[] strings;
	/**
	 * Field types for getter and setter call sites, indexed by the number in a descriptor's type
	 * part; initStrings allocates it with ints[0] = 0 slots.
	 */
	private static Class[] classes;

	// Bootstrap for the call sites below: the dynamic name indexes a descriptor entry
	// whose third part's length selects virtual/static method or field getter/setter.
	private static CallSite createCallSite(MethodHandles.Lookup caller, String dynMethodName, MethodType dynMethodType)
			throws NoSuchMethodException, IllegalAccessException {
		try {
			// The call-site name must parse as a decimal index into strings; a name that does not
			// parse throws into the catch below.
			String dec = strings[Integer.parseInt(dynMethodName)];
			// Parts are split on the separator held in encrypted[0]. args[0] is the owner class,
			// args[1] the member name, args[2] a method descriptor or a classes index, and args[3]
			// a kind marker used only for its length.
			String[] args = dec.split(encrypted[ints[0]]);
			Class<?> dclass = Class.forName(args[ints[0]]);
			String name = args[ints[1]];
			// With the ints values, a marker of length 2 selects findVirtual, length 0 or 1
			// findStatic, 3 findGetter, 4 findStaticGetter, 5 findSetter and anything longer
			// findStaticSetter.
			int invocationType = args[ints[2]].length();
			MethodHandle handle = null;
			if (invocationType <= ints[3]) {
				// The descriptor is resolved against this class's loader, so every type it names
				// must be visible to that loader.
				MethodType methodType = MethodType.fromMethodDescriptorString(args[ints[3]], BlockDamageEventHandler.class
						.getClassLoader());
				if (invocationType == ints[3]) {
					handle = caller.findVirtual(dclass, name, methodType);
				} else {
					handle = caller.findStatic(dclass, name, methodType);
				}
			} else {
				Class<?> ret = classes[Integer.parseInt(args[ints[3]])];
				if (invocationType == ints[2]) {
					handle = caller.findGetter(dclass, name, ret);
				} else if (invocationType == ints[4]) {
					handle = caller.findStaticGetter(dclass, name, ret);
				} else if (invocationType == ints[5]) {
					handle = caller.findSetter(dclass, name, ret);
				} else {
					handle = caller.findStaticSetter(dclass, name, ret);
				}
			}
			// A ConstantCallSite keeps its target for good, so the stubs cache it and never
			// relink.
			return new ConstantCallSite(handle);
		} catch (Exception exception) {
			// Any lookup or parse failure is printed and becomes a null result, which Linkage.link
			// rejects because it is not a CallSite.
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Decoded entries 0 to 10: entry 0 is the descriptor separator, and initStrings copies the
	 * rest into strings.
	 */
	private static String[] encrypted;

	/**
	 * Needs ints filled first, because the slot indices and the array size (ints[11] = 11) are
	 * read from it.
	 */
	private static void initEncrypted() {
		encrypted = new String[ints[11]];
		encrypted[ints[0]] = xorDecode("", "");
		encrypted[ints[1]] = xorDecode("",
				"");
		encrypted[ints[3]] = decryptDesDefault("",
				"");
		encrypted[ints[2]] = xorDecode("",
				"");
		encrypted[ints[4]] = decryptDes("",
				"");
		encrypted[ints[5]] = decryptDes("",
				"");
		encrypted[ints[9]] = decryptDes("",
				"");
		encrypted[ints[10]] = decryptDes("",
				"");
		encrypted[ints[7]] = decryptDesDefault("",
				"");
		encrypted[ints[8]] = decryptDesDefault("",
				"");
		encrypted[ints[6]] = decryptDesDefault("",
				"");
	}

	private static void initStrings() {
		// Ten slots (ints[6] = 10). The assignments below fill each index from 0 to 9 exactly
		// once; for example, strings[8] takes encrypted[2] through ints[7] = 8 and ints[3] = 2.
		strings = new String[ints[6]];
		strings[ints[0]] = encrypted[ints[1]];
		strings[ints[7]] = encrypted[ints[3]];
		strings[ints[1]] = encrypted[ints[2]];
		strings[ints[3]] = encrypted[ints[4]];
		strings[ints[4]] = encrypted[ints[5]];
		strings[ints[8]] = encrypted[ints[9]];
		strings[ints[9]] = encrypted[ints[10]];
		strings[ints[5]] = encrypted[ints[7]];
		strings[ints[2]] = encrypted[ints[8]];
		strings[ints[10]] = encrypted[ints[6]];
		classes = new Class[ints[0]];
	}

	/**
	 * Table of small constants. The table sizes and indices, the DES key length and the bootstrap
	 * kind limits are read from it, so changing one entry moves all of them together.
	 */
	private static int[] ints;

	private static void initInts() {
		ints = new int[12];
		ints[0] = 0;
		ints[1] = 1;
		ints[2] = 3;
		ints[3] = 2;
		ints[4] = 4;
		ints[5] = 5;
		ints[6] = 10;
		ints[7] = 8;
		ints[8] = 9;
		ints[9] = 6;
		ints[10] = 7;
		ints[11] = 11;
	}

	static {
		// Order matters: initEncrypted reads ints and initStrings reads encrypted, so swapping
		// these calls fails with a NullPointerException.
		initInts();
		initEncrypted();
		initStrings();
	}

    @Override
    public void handleEvent(Event event) {
        // The cast throws ClassCastException for any other event type; the call then goes through
        // call site 12 with this handler and the event.
        handleBlockDamageEvent(this,(BlockDamageEvent)event);
    }

    @EventHandler
	public void handleEvent(BlockDamageEvent event) {
		// Arguments are evaluated left to right: the cloud core is fetched and converted, the
		// player is read from the event and its UUID taken, and the API player is looked up once
		// per event before any listener runs.
		BukkitAPIPlayer player = getApiPlayer(toBukkitCore(getCloudCore()),getUuid(getPlayer(event)));
		// The lambda captures the player resolved above but reads the block from the event each
		// time it runs. The provider is reached through its own stubs for the core and the
		// converter (cells 9 and 8).
		execute(getListenerProvider(toBukkitCore2(getCloudCore2())), run -> handleBlockDamage(run,player,getBlock(event),event));
	}

    /**
     * Unlike decryptDes, the whole key digest is used as the key bytes rather than a truncated
     * copy; any failure is printed and returns null.
     */
    private static String decryptDesDefault(final String encoded,final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            final Cipher instance = Cipher.getInstance("");
            // "  ".length() is 2, the value of Cipher.DECRYPT_MODE.
            instance.init("  ".length(),secretKeySpec);
            // The input is Base64 text, and the decrypted bytes are read back as UTF-8.
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encoded,final String key) {
        try {
            // The key is the digest of the UTF-8 key string, cut to its first ints[7] = 8 bytes,
            // the length a DES key needs.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),ints[7]),"DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init("  ".length(),secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses a repeating-key XOR. The Base64 input is decoded to UTF-8 text, and each char is
     * XORed with the key char at the same position modulo the key length, so with a 3-char key the
     * fifth char (i = 4) uses keyChars[1].
     */
    private static String xorDecode(final String encoded,final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int i = ints[0];
        for (char c : decoded.toCharArray()) {
            sb.append((char)(c ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(sb);
    }

	// Each call site is linked once and cached in its own cell, together with any linkage error.
	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds the bootstrap MethodHandle itself rather than a CallSite, and every stub
		// below shares it.
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Looks up a static method of this class with the bootstrap shape (Lookup, String,
				// MethodType) returning CallSite.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BlockDamageEventHandler.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are turned into the matching LinkageError so they can be
				// cached and rethrown like the other errors.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		// If linking failed, this throws the cached error instead of returning, on this call and
		// every later one.
		return (MethodHandle) linked.get();
	}

	private static BukkitAPIPlayer getApiPlayer(BukkitCore api, UUID uuid){
		// Every stub follows the same pattern: read its cell, link on first use, store the result
		// through keep so that a racing thread's earlier result wins, then invoke.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// This MethodType must equal the call site's target type, or Linkage.link throws
				// WrongMethodTypeException.
				linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(BukkitAPIPlayer.class, BukkitCore.class, UUID.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// The cast is part of the exact call signature; without it, invokeExact would expect
			// an Object return and fail with WrongMethodTypeException.
			return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(api,uuid);
		} catch (Throwable thrown) {
			// pass rethrows the Throwable unchanged, checked exceptions included, instead of
			// wrapping it.
			throw Linkage.pass(thrown);
		}
	}
	private static BukkitCore toBukkitCore(CloudBasedCore core){
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				// Same type as toBukkitCore2 but a separate cell, so the two are linked
				// independently.
				linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(BukkitCore.class, CloudBasedCore.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static CloudBasedCore getCloudCore(){
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static UUID getUuid(Player player){
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(UUID.class, Player.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static Player getPlayer(BlockDamageEvent event){
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Player.class, BlockDamageEvent.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static void execute(ListenerProvider listenerProvider, Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> runnable){
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, ListenerProvider.class, Runnabled.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		// The target is void, so there is no cast, and the call type is (ListenerProvider,
		// Runnabled)void.
		try {
			((CallSite) linked.get()).getTarget().invokeExact(listenerProvider,runnable);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static ListenerProvider getListenerProvider(BukkitCore core){
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(ListenerProvider.class, BukkitCore.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static BukkitCore toBukkitCore2(CloudBasedCore core){
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(BukkitCore.class, CloudBasedCore.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static CloudBasedCore getCloudCore2(){
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static void handleBlockDamage(net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler handler, BukkitAPIPlayer apiPlayer, Block block, BlockDamageEvent event){
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				// The first parameter is the listener-side BukkitHandler, not the internal
				// BukkitHandler this class extends.
				linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler.class, BukkitAPIPlayer.class, Block.class, BlockDamageEvent.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(handler,apiPlayer,block,event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static Block getBlock(BlockDamageEvent event){
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Block.class, BlockDamageEvent.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			return (Block) ((CallSite) linked.get()).getTarget().invokeExact(event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	private static void handleBlockDamageEvent(BlockDamageEventHandler handler, BlockDamageEvent event){
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				// Cell 12 takes this concrete class as its first parameter, so the target must
				// accept a BlockDamageEventHandler.
				linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, BlockDamageEventHandler.class, BlockDamageEvent.class)), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(handler,event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Holds the result of one link attempt: either a value (a CallSite, or the bootstrap
	 * MethodHandle in cell 1) or the LinkageError that stopped it.
	 */
	private static final class Linkage {
		/**
		 * One cell per linked member, indices 0 to 12; the class only ever sets a cell while it is
		 * still null.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

		final Object value;

		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int index, Object value, LinkageError error) {
			// compareAndSet from null lets only the first result in; a thread that loses drops its
			// own result and returns the stored one.
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		Object get() {
			if (error != null) {
				// The same error instance is thrown on each call.
				throw error;
			} else {
				return value;
			}
		}

		static Object link(MethodHandle bootstrap, Object... arguments) {
			try {
				// The arguments are (lookup, name, type) as the stubs pass them, so
				// arguments[ints[3]] is arguments[2], the expected MethodType.
				Object site = bootstrap.invokeWithArguments(arguments);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) site).getTarget().type().equals(arguments[BlockDamageEventHandler.ints[3]])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters, the first a Lookup. It runs the
		 * bootstrap and passes the result through an identity handle for the Class in
		 * arguments[2], which casts the result to that type.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if ((bootstrap.type().parameterCount() < BlockDamageEventHandler.ints[3])
						|| (bootstrap
								.type()
								.parameterType(BlockDamageEventHandler.ints[0]) != MethodHandles.Lookup.class)) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[BlockDamageEventHandler.ints[3]]).invoke(
						bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static LinkageError failure(ReflectiveOperationException failure) {
			// A cause that is already a LinkageError is returned as it is, without wrapping.
			if (failure.getCause() instanceof LinkageError) {
				return (LinkageError) failure.getCause();
			}
			// Starts as IncompatibleClassChangeError; the checks below narrow it for access,
			// missing-method and missing-field failures.
			LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
			if (failure instanceof IllegalAccessException) {
				error = new IllegalAccessError(failure.getMessage());
			}
			if (failure instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(failure.getMessage());
			}
			if (failure instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(failure.getMessage());
			}
			// The new error's cause is the original's cause when there is one, otherwise the
			// original exception.
			error.initCause((failure.getCause() == null ? failure : failure.getCause()));
			return error;
		}

		/**
		 * Rethrows without a check: the cast to the erased T is never checked, so checked
		 * exceptions escape undeclared, and the RuntimeException return type only lets callers
		 * write throw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw ((T) thrown);
		}
	}

}
