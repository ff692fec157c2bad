/*
 * Forwards Bukkit block-flow events to listeners held by the server core, reaching every
 * collaborator through method handles linked at run time instead of direct calls. The
 * event-annotated handler fetches a cloud core, converts it to a Bukkit core and gets its listener
 * provider. It then passes the provider a callback that hands each listener the event's block and
 * the event. Each dynamic call owns one slot of Linkage.cells: the first call resolves a call site
 * through the bootstrap method and caches it or its failure, and later calls reuse that entry. The
 * static initializer must fill the integer table, then the decoded strings, then the descriptor
 * table, since each step reads the one before.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.utils.common.Runnabled;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockFromToEvent;

/**
 * Bukkit listener for BlockFromToEvent whose every outgoing call is routed through a lazily linked
 * call site.
 */
public class BlockFromToEventHandler extends BukkitEventHandler {
	
	/**
	 * Field types used by the field-handle branch of bootstrap, indexed by the number in a
	 * descriptor's fourth part; initStrings creates it with length ints[0], which is 0.
	 */
	private static Class[] classes;
	
	/**
	 * Small constants read by every index expression in this class. The values are not in order
	 * (ints[2] is 3 and ints[3] is 2), so each use must be traced through initInts.
	 */
	private static int[] ints;
	
	/**
	 * Link descriptors indexed by the number a call site passes as its name; bootstrap splits each
	 * into class, member name, kind and type parts.
	 */
	private static String[] strings;
	
	/**
	 * Eight slots filled by the decrypt helpers. Slot 0 is the separator that bootstrap splits on,
	 * and slots 1 to 7 are copied into strings in shuffled order.
	 */
	private static String[] encryptedStrings;
	
	static {
		
		// Runs first because every later index expression reads ints.
		initInts();
		
		// Must precede initStrings, which copies these decoded values.
		initEncryptedStrings();
		
		initStrings();
		
	}
	
	/**
	 * Decodes Base64 text and decrypts it with DES. The cipher key is the first ints[8] (8) bytes
	 * of a digest of the UTF-8 key, which is the key size DES takes.
	 */
	private static String decryptDes(final String obj, final String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[8]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// ints[3] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			// Any failure, from the digest lookup to bad padding, is printed and turned into null,
			// so the caller's array slot ends up null rather than the initializer failing.
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reverses a repeating-key XOR. The Base64 input is decoded to UTF-8 text, and each char is
	 * XORed with the key char at the same position modulo the key length; with a two-char key,
	 * chars 0, 1 and 2 use key chars 0, 1 and 0.
	 */
	private static String decryptXor(String obj, final String key) {
		obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		// j and i both start at ints[0] (0) and step together, so j always equals i; j only feeds
		// the key index.
		int j = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0];
		final char[] toCharArray;
		final int length = (toCharArray = obj.toCharArray()).length;
		int i = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0];
		while (i < length) {
			final char c = toCharArray[i];
			sb.append((char)(c ^ keyChars[j % keyChars.length]));
			++j;
			++i;
		}
		return String.valueOf(sb);
	}
	
	/**
	 * Builds the seven-slot descriptor table (ints[6] is 7) from decoded slots 1 to 7. Traced
	 * through the table, strings[3], [4], [1], [0], [6], [2] and [5] receive decoded slots 1
	 * through 7, in that order.
	 */
	private static void initStrings() {
		(net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings = new String[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[6]])[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[2]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[1]];
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[4]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]];
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[1]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[2]];
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[4]];
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[7]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[5]];
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[7]];
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[5]] = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[6]];
		// Allocates the field-type table with length ints[0], which is 0.
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.classes = new Class[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0]];
	}
	
	/**
	 * Generic entry point: the cast means any other event type throws ClassCastException before
	 * dispatch, which then goes through the call site in slot 0, typed (handler, event) to void.
	 */
	@Override
	public void handleEvent(final Event event) {
		invokeHandleEvent(this, (BlockFromToEvent)event);
	}
	
	/**
	 * Same Base64-then-decrypt path as decryptDes, but the whole digest becomes the key with no
	 * truncation, and the digest and cipher algorithm names come from this method's own literals.
	 */
	private static String decryptDesRaw(final String obj, final String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			// Errors are printed and yield null, as in decryptDes.
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fills the nine-entry constant table. Entries 1 to 3 come from string lengths, giving 1, 3
	 * and 2, and entries 6 and 7 are swapped to 7 and 6.
	 */
	private static void initInts() {
		(net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints = new int[9])[0] = 0;
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[1] = " ".length();
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[2] = "   ".length();
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3] = "  ".length();
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[4] = 4;
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[5] = 5;
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[6] = 7;
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[7] = 6;
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[8] = 8;
	}
	
	// Resolves a method or field handle from an encoded "class, name, kind, descriptor" entry.
	private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
		// The call-site name must be a decimal index into strings. The entry is split on decoded
		// slot 0, and the length of its third part, not its text, picks the lookup kind.
		try {
			final String[] info = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.strings[Integer.parseInt(name)].split(net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0]]);
			final Class<?> classLookup = Class.forName(info[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0]]);
			final String lookupName = info[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[1]];
			final int lookupType = info[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[2]].length();
			MethodHandle methodHandle = null;
			// Lengths 0 to 2 (ints[3] is 2) select a method, whose fourth part is a JVM method
			// descriptor resolved with this class's loader.
			if (lookupType <= net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]) {
				final MethodType lookupTypeDesc = MethodType.fromMethodDescriptorString(info[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]], net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.class.getClassLoader());
				// Length 2 means an instance method; 0 or 1 means a static one.
				if (lookupType == net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]) {
					methodHandle = caller.findVirtual(classLookup, lookupName, lookupTypeDesc);
				}
				else {
					methodHandle = caller.findStatic(classLookup, lookupName, lookupTypeDesc);
				}
			}
			else {
				// Longer kinds name a field whose type comes from classes at the index in the
				// fourth part: 3 is an instance getter, 4 a static getter, 5 an instance setter,
				// and anything longer a static setter.
				final Class typeLookup = net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.classes[Integer.parseInt(info[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]])];
				if (lookupType == net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[2]) {
					methodHandle = caller.findGetter(classLookup, lookupName, typeLookup);
				}
				else if (lookupType == net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[4]) {
					methodHandle = caller.findStaticGetter(classLookup, lookupName, typeLookup);
				}
				else if (lookupType == net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[5]) {
					methodHandle = caller.findSetter(classLookup, lookupName, typeLookup);
				}
				else {
					methodHandle = caller.findStaticSetter(classLookup, lookupName, typeLookup);
				}
			}
			// ConstantCallSite fixes the target, so the entry cached in Linkage.cells never needs
			// relinking.
			return new ConstantCallSite(methodHandle);
		}
		catch (Exception ex) {
			// Any failure is printed and returns null; Linkage.callSite then rejects the null in
			// its CallSite check and turns it into a BootstrapMethodError.
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Fills eight decoded slots (ints[8] is 8). Slots 0 and 5 use the XOR helper, slots 2 and 3
	 * the full-digest DES helper, and the rest the truncated-key DES helper.
	 */
	private static void initEncryptedStrings() {
		(net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings = new String[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[8]])[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[0]] = decryptXor("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[1]] = decryptDes("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[3]] = decryptDesRaw("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[2]] = decryptDesRaw("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[4]] = decryptDes("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[5]] = decryptXor("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[7]] = decryptDes("", "");
		net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.encryptedStrings[net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler.ints[6]] = decryptDes("", "");
	}
	
	/**
	 * Bukkit-facing handler that fetches each collaborator through its own cached call site, in
	 * the order cloud core (slot 5), Bukkit core (slot 4), then listener provider (slot 3).
	 */
	@EventHandler
	public void handleEvent(final BlockFromToEvent event) {
		final BukkitCore core = getBukkitCore(getCloudCore());
		final ListenerProvider listenerProvider = getListenerProvider(core);
		// The callback reaches the provider through slot 2. Each time it runs, it reads the block
		// via slot 7 and passes listener, block and event through slot 6, so the block is looked
		// up once per callback run, not once per event.
		invokeListenerRun(listenerProvider, run -> invokeBukkitHandler(run, getBlock(event), event));
	}
	
	/**
	 * Pattern shared by every invoke and get helper below: read the slot, link and cache on first
	 * use, then call invokeExact with arguments that match the linked type exactly.
	 */
	private static void invokeHandleEvent(final BlockFromToEventHandler receiver, final BlockFromToEvent event) {
		// Slot 0 belongs to this helper alone; the other helpers use slots 1 to 7.
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				// Two threads may both link here; keep stores only the first result and returns it
				// to both.
				linkage = Linkage.keep(0, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", handleEventType()), null);
			} catch (LinkageError e) {
				// A linking error is cached too, so every later call rethrows the same error
				// without relinking.
				linkage = Linkage.keep(0, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			// invokeExact demands that the static argument types equal the call site's type, and
			// the declared parameter types of this helper are what make that hold.
			callSite.getTarget().invokeExact(receiver, event);
		} catch (Throwable e2) {
			// Checked throwables from the target pass out unwrapped via pass.
			throw Linkage.pass(e2);
		}
	}
	
	/**
	 * Resolves, once, a static method of this class with the signature from bootstrapType and
	 * caches it in slot 1; every linking helper passes this handle to Linkage.callSite.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(BlockFromToEventHandler.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				// Reflective lookup failures become the matching LinkageError before caching, so
				// get() can rethrow them without a checked exception.
				linkage = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e2) {
				linkage = Linkage.keep(1, null, e2);
			}
		}
		return (MethodHandle) linkage.get();
	}
	
	/**
	 * Must match bootstrap's parameter list (Lookup, String, MethodType) returning CallSite, or
	 * the findStatic lookup fails.
	 */
	private static MethodType bootstrapType() {
		final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
		MethodType type = MethodType.methodType(CallSite.class, parameters);
		return type;
	}
	
	/**
	 * Receiver first, then event, returning void: the exact type invokeHandleEvent calls with.
	 */
	private static MethodType handleEventType() {
		final Class<?>[] parameters = {BlockFromToEventHandler.class, BlockFromToEvent.class};
		MethodType type = MethodType.methodType(void.class, parameters);
		return type;
	}
	
	/**
	 * Slot 2: passes the provider and callback to the linked target, whose type comes from
	 * listenerRunType.
	 */
	private static void invokeListenerRun(final ListenerProvider provider, final Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> run) {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", listenerRunType()), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(2, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			callSite.getTarget().invokeExact(provider, run);
		} catch (Throwable e2) {
			throw Linkage.pass(e2);
		}
	}
	
	private static MethodType listenerRunType() {
		final Class<?>[] parameters = {ListenerProvider.class, Runnabled.class};
		MethodType type = MethodType.methodType(void.class, parameters);
		return type;
	}
	
	/**
	 * Slot 3: maps a BukkitCore to its ListenerProvider. The cast forms part of the invokeExact
	 * signature rather than a run-time conversion, and it must equal the return type in
	 * listenerProviderType.
	 */
	private static ListenerProvider getListenerProvider(final BukkitCore core) {
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(3, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			return (ListenerProvider) callSite.getTarget().invokeExact(core);
		} catch (Throwable e2) {
			throw Linkage.pass(e2);
		}
	}
	
	private static MethodType listenerProviderType() {
		final Class<?>[] parameters = {BukkitCore.class};
		MethodType type = MethodType.methodType(ListenerProvider.class, parameters);
		return type;
	}
	
	/**
	 * Slot 4: converts the CloudBasedCore to a BukkitCore through the linked target, with the cast
	 * again fixing the exact return type.
	 */
	private static BukkitCore getBukkitCore(final CloudBasedCore core) {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(4, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			return (BukkitCore) callSite.getTarget().invokeExact(core);
		} catch (Throwable e2) {
			throw Linkage.pass(e2);
		}
	}
	
	private static MethodType bukkitCoreType() {
		final Class<?>[] parameters = {CloudBasedCore.class};
		MethodType type = MethodType.methodType(BukkitCore.class, parameters);
		return type;
	}
	
	/**
	 * Slot 5 takes no arguments, so bootstrap can satisfy it only with a static method or a static
	 * getter of type () to CloudBasedCore.
	 */
	private static CloudBasedCore getCloudCore() {
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(5, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			return (CloudBasedCore) callSite.getTarget().invokeExact();
		} catch (Throwable e2) {
			throw Linkage.pass(e2);
		}
	}
	
	private static MethodType cloudCoreType() {
		final Class<?>[] parameters = {};
		MethodType type = MethodType.methodType(CloudBasedCore.class, parameters);
		return type;
	}
	
	/**
	 * Slot 6: delivers one listener its block and event; it is called from the callback built in
	 * handleEvent.
	 */
	private static void invokeBukkitHandler(final BukkitHandler handler, final Block block, final BlockFromToEvent event) {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", handlerType()), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(6, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			callSite.getTarget().invokeExact(handler, block, event);
		} catch (Throwable e2) {
			throw Linkage.pass(e2);
		}
	}
	
	private static MethodType handlerType() {
		final Class<?>[] parameters = {BukkitHandler.class, Block.class, BlockFromToEvent.class};
		MethodType type = MethodType.methodType(void.class, parameters);
		return type;
	}
	
	/**
	 * Slot 7: reads the Block from the event through the linked target.
	 */
	private static Block getBlock(final BlockFromToEvent event) {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.callSite(bootstrapHandle(), MethodHandles.lookup(), "", blockType()), null);
			} catch (LinkageError e) {
				linkage = Linkage.keep(7, null, e);
			}
		}
		try {
			CallSite callSite = (CallSite) linkage.get();
			return (Block) callSite.getTarget().invokeExact(event);
		} catch (Throwable e2) {
			throw Linkage.pass(e2);
		}
	}
	
	private static MethodType blockType() {
		final Class<?>[] parameters = {BlockFromToEvent.class};
		MethodType type = MethodType.methodType(Block.class, parameters);
		return type;
	}
	
	/**
	 * Per-slot cache of linked call sites and their failures; each slot is written at most once.
	 */
	private static final class Linkage {
		
		/**
		 * Eight slots, indexed 0 to 7 by the helpers above; a null slot means the call has not
		 * been linked yet.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
		final Object value;
		final LinkageError error;
		
		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet succeeds only on an empty slot, so a racing caller's result is dropped and
		 * the winner's entry is returned to everyone.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}
		
		/**
		 * Rethrows the cached error on every call, so a failed link fails the same way each time.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * Invokes the bootstrap with (lookup, name, type) and checks the result, which must be a
		 * CallSite whose target type equals args[2], the requested type. Errors pass through
		 * unchanged, and anything else is wrapped in BootstrapMethodError.
		 */
		static Object callSite(MethodHandle bsm, Object... args) {
			try {
				Object cs = bsm.invokeWithArguments(args);
				if (!(cs instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)cs).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return cs;
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Variant for constant values. It requires a bootstrap with at least two parameters whose
		 * first is a Lookup, then runs the result through an identity handle of type args[2],
		 * which converts it to that class or fails.
		 */
		static Object constant(MethodHandle bsm, Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
			} catch (Error e) {
				throw e;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		/**
		 * Maps reflective exceptions to the LinkageError the JVM would raise. An existing
		 * LinkageError cause is returned as it is, and each later check overrides the default
		 * IncompatibleClassChangeError; for example, NoSuchMethodException becomes
		 * NoSuchMethodError.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			if (e.getCause() instanceof LinkageError) {
				return (LinkageError)e.getCause();
			}
			LinkageError result = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				result = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				result = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				result = new NoSuchFieldError(e.getMessage());
			}
			// The new error's cause is the original exception's own cause, or the exception itself
			// when it has none.
			result.initCause(e.getCause() == null ? e : e.getCause());
			return result;
		}
		
		/**
		 * Rethrows any Throwable without declaring it, because the cast to T is erased. The
		 * RuntimeException return type lets callers write throw pass(e) so the compiler sees the
		 * path end, although it never returns normally.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
			throw (T)e;
		}
	}
	
}
