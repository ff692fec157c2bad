/*
 * Runs on player post-login at the proxy: it asks shouldSkip about a task looked up for the
 * player, and unless that returns true, it schedules a second delayed task and submits a
 * ForumReloadAction to the core. Each outside call in onJoin goes through a small private wrapper
 * that links a call site on first use. The wrapper calls the bootstrap method through a cached
 * handle, and bootstrap resolves the target from a descriptor table using this class's lookup.
 * Linkage caches the result, or the linking error, per wrapper slot. The static initializer must
 * build the integer table, then the decoded strings, then the descriptor table, because each step
 * reads the one before it.
 */
package net.galrevik.modules.forum.proxied.listeners;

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

import net.md_5.bungee.api.event.PostLoginEvent;
import net.galrevik.modules.forum.action.ForumReloadAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

/**
 * Proxy-side join handler whose state is all static, shared by every instance and filled once by
 * the static initializer below.
 */
public class ProxiedEventHandler
    extends ProxiedHandler
{	
	
	


	/**
	 * Decoded strings addressed through intConstants; bootstrap and onJoin both read it, so it
	 * must be filled before any join is handled.
	 */
	private static String[] decryptedStrings;
	/**
	 * Field types addressed by index from a descriptor's third part; bootstrap reads it only for
	 * field-kind descriptors.
	 */
	private static Class[] fieldTypes;
	/**
	 * Small integers used as array indices, array sizes and the cipher mode; every other
	 * initializer reads them, so they are built first.
	 */
	private static int[] intConstants;
	/**
	 * Call target descriptors, addressed by the decimal index that bootstrap receives as its name
	 * argument.
	 */
	private static String[] bootstrapDescriptors;
	
	static {
		// Order matters: initStrings sizes and indexes its array through intConstants, and
		// initBootstrapData copies from decryptedStrings, so reordering these calls would hit a
		// null array.
		initIntConstants();
		initStrings();
		initBootstrapData();
	}
	
	/**
	 * Hashes the UTF-8 key with MessageDigest to build the key spec, Base64-decodes obj, decrypts
	 * it with the mode in intConstants[2] and returns the plaintext as UTF-8.
	 */
	private static String decrypt(final String obj, final String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			// Any failure, such as an unknown algorithm, bad padding or malformed Base64, is
			// printed and yields null, so the matching decryptedStrings slot stays null and fails
			// later where it is used.
			e.printStackTrace();
			return null;
		}
	}
	
	private static void initIntConstants() {
		// Eleven slots, each computed from string lengths or bit arithmetic; slots 1 to 3 equal
		// the lengths of one, two and three spaces.
		intConstants = new int[11];
		intConstants[0] = ((0x54 ^ 0x15) & ~(0x79 ^ 0x38));
		intConstants[1] = " ".length();
		intConstants[2] = "  ".length();
		intConstants[3] = "   ".length();
		intConstants[4] = 0x32 ^ 0x36;
		intConstants[5] = 0xd3 ^ 0xc2 ^ (0x37 ^ 0x23);
		intConstants[6] = 0xbd ^ 0xba;
		intConstants[7] = 0x83 ^ 0x85;
		intConstants[8] = 0x34 ^ 0x5c ^ (0xd1 ^ 0xb1);
		intConstants[9] = 58 + 105 - 120 + 96 ^ 115 + 24 - 103 + 94;
		intConstants[10] = 0x84 ^ 0x9f ^ (0x52 ^ 0x43);
	}
	
	/**
	 * Base64-decodes obj into a string and XORs each character with the key character at the same
	 * position modulo the key length, so the key repeats; for a five-character text and a
	 * two-character key, the key positions used are 0, 1, 0, 1, 0.
	 */
	private static String xorDecrypt(String obj, String key) {
		obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] key_chars = key.toCharArray();
		// key_char and index start at the same value and advance together, and the modulo keeps
		// key_char within the key.
		int key_char = intConstants[0];
		final char[] cs;
		final int length = (cs = obj.toCharArray()).length;
		int index = intConstants[0];
		while (index < length) {
			final char c = cs[index];
			sb.append((char)((int)c ^ (int)key_chars[key_char % key_chars.length]));
			++key_char;
			++index;
		}
		return String.valueOf(sb);
	}
	
	private static void initStrings() {
		// Slots are filled by three different decoders, and each slot is written once; a failed
		// decrypt or des leaves its slot null.
		decryptedStrings = new String[intConstants[10]];
		decryptedStrings[intConstants[0]] = decrypt("", "");
		decryptedStrings[intConstants[1]] = decrypt("", "");
		decryptedStrings[intConstants[2]] = decrypt("", "");
		decryptedStrings[intConstants[3]] = des("", "");
		decryptedStrings[intConstants[4]] = des("", "");
		decryptedStrings[intConstants[5]] = decrypt("", "");
		decryptedStrings[intConstants[7]] = decrypt("", "");
		decryptedStrings[intConstants[6]] = xorDecrypt("", "");
		decryptedStrings[intConstants[8]] = xorDecrypt("", "");
		decryptedStrings[intConstants[9]] = xorDecrypt("", "");
	}

	@Override
	public void onJoin(final ProxiedAPIPlayer apiPlayer, final PostLoginEvent event) {
		// A true result from shouldSkip for the task found under the first decoded id ends the
		// handler before anything is scheduled.
		if (shouldSkip(getDelayedTaskFor(apiPlayer, decryptedStrings[intConstants[0]]))) {
			return;
		}
		// Creates a second task under a different decoded id and schedules it with a timeout of
		// 9000 passed as a long, in whatever unit the scheduler uses.
		scheduleReload(createReloadTask(apiPlayer, decryptedStrings[intConstants[1]]), 9000L);
		// intConstants[1] is 1, so the flag passed to ForumReloadAction is always true.
		final ForumReloadAction action = new ForumReloadAction(getApiPlayer(apiPlayer), intConstants[1] != 0);
		CloudBasedCore core = getCore();
		// The returned class is discarded, but the call still goes through its linked call site,
		// so a failure to link or invoke it throws before the action is submitted.
		getActionClass(action);
		// The lambda captures action, so perform() runs whenever and on whatever thread the core
		// runs the Runnable, not during onJoin itself.
		runOnCore(core, () -> action.perform());
	}
	
	/**
	 * Same flow as decrypt but with DES: Arrays.copyOf cuts or zero-pads the hashed key to
	 * intConstants[8] bytes before the key spec is built.
	 */
	private static String des(final String obj, final String key) {
		try {
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
			final Cipher des = Cipher.getInstance("DES");
			des.init(intConstants[2], keySpec);
			return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static void initBootstrapData() {
		// Sized by intConstants[6]; each descriptor slot takes one decoded string, and the two
		// tables are not mapped in index order, so a change to one must be matched in the other.
		bootstrapDescriptors = new String[intConstants[6]];
		bootstrapDescriptors[intConstants[4]] = decryptedStrings[intConstants[3]];
		bootstrapDescriptors[intConstants[1]] = decryptedStrings[intConstants[4]];
		bootstrapDescriptors[intConstants[0]] = decryptedStrings[intConstants[5]];
		bootstrapDescriptors[intConstants[2]] = decryptedStrings[intConstants[7]];
		bootstrapDescriptors[intConstants[7]] = decryptedStrings[intConstants[6]];
		bootstrapDescriptors[intConstants[5]] = decryptedStrings[intConstants[8]];
		bootstrapDescriptors[intConstants[3]] = decryptedStrings[intConstants[9]];
		fieldTypes = new Class[intConstants[0]];
	}
	
	// Resolves the method or field handle described by the descriptor entry at index "info".
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String info, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The descriptor is split on the separator in decryptedStrings[2]: part 0 is the owner
			// class name, part 1 the member name, part 2 a method descriptor or a fieldTypes
			// index, and the length of part 3 selects the kind of handle.
			final String[] infoSplit = bootstrapDescriptors[Integer.parseInt(info)].split(decryptedStrings[intConstants[2]]);
			final Class<?> owner = Class.forName(infoSplit[intConstants[0]]);
			final String name = infoSplit[intConstants[1]];
			MethodHandle handle = null;
			// Only the length of part 3 matters, not its characters: up to intConstants[2] means a
			// method, and longer means a field.
			final int indy_type = infoSplit[intConstants[3]].length();
			if (indy_type <= intConstants[2]) {
				// Classes named in the descriptor are resolved with this class's loader, so they
				// must be visible to it.
				final MethodType method_desc = MethodType.fromMethodDescriptorString(infoSplit[intConstants[2]], ProxiedEventHandler.class.getClassLoader());
				if (indy_type == intConstants[2]) {
					// A length of exactly intConstants[2] gives a virtual method whose receiver
					// becomes the handle's first parameter; a shorter one gives a static method.
					handle = lookup.findVirtual(owner, name, method_desc);
				}
				else {
					handle = lookup.findStatic(owner, name, method_desc);
				}
			}
			else {
				// For fields, part 2 is parsed as a decimal index into fieldTypes rather than read
				// as a descriptor.
				final Class<?> field_type = fieldTypes[Integer.parseInt(infoSplit[intConstants[2]])];
				if (indy_type == intConstants[3]) {
					handle = lookup.findGetter(owner, name, field_type);
				}
				else if (indy_type == intConstants[4]) {
					handle = lookup.findStaticGetter(owner, name, field_type);
				}
				else if (indy_type == intConstants[5]) {
					handle = lookup.findSetter(owner, name, field_type);
				}
				else {
					handle = lookup.findStaticSetter(owner, name, field_type);
				}
			}
			// A ConstantCallSite never changes its target, so each wrapper links once and then
			// reuses the same handle.
			return new ConstantCallSite(handle);
		}
		catch (Exception ex) {
			// On any failure, including a bad index or an unknown class, the trace is printed and
			// null is returned; Linkage.site then rejects the null as not a CallSite and reports
			// it as a BootstrapMethodError.
			ex.printStackTrace();
			return null;
		}
	}
	
	private static boolean shouldSkip(final DelayedActionTask task) {
		// Slot 0 caches this wrapper's call site: the first call links it and later calls reuse
		// it, and a LinkageError from linking is cached so every later call rethrows it.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) { try {
			linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", shouldSkipType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(0, null, error); }
		}
		try {
			// invokeExact needs the call-site type to be exactly (DelayedActionTask)boolean, which
			// Linkage.site has already checked against shouldSkipType.
			return (boolean)((CallSite)linked.get()).getTarget().invokeExact(task);
		} catch (Throwable thrown) {
			// pass rethrows the target's Throwable unchanged, including checked exceptions.
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Looks up the bootstrap method handle in this class once and caches it in slot 1; reflective
	 * lookup errors become the matching LinkageError through Linkage.failure.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) { try {
			linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxiedEventHandler.class, "", bootstrapType()), null); } catch (ReflectiveOperationException error) {
			linked = Linkage.keep(1, null, Linkage.failure(error)); } catch (LinkageError error) {
			linked = Linkage.keep(1, null, error); }
		}
		return (MethodHandle)linked.get();
	}
	
	/**
	 * Matches the arguments Linkage.site passes to the bootstrap: a lookup, a name string and the
	 * expected type.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}
	
	private static MethodType shouldSkipType() {
		Class<?>[] parameters = { DelayedActionTask.class };
		return MethodType.methodType(Boolean.TYPE, parameters);
	}
	
	private static DelayedActionTask getDelayedTaskFor(final ProxiedAPIPlayer player, final String id) {
		// Slots 2 and 4 share createTaskType but use separate slots, so each gets its own call
		// site from the same bootstrap.
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) { try {
			linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createTaskType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(2, null, error); }
		}
		try {
			return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(player, id);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType createTaskType() {
		Class<?>[] parameters = { ProxiedAPIPlayer.class, String.class };
		return MethodType.methodType(DelayedActionTask.class, parameters);
	}
	
	private static void scheduleReload(final DelayedActionTask task, final long timeout) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) { try {
			linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", scheduleType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(3, null, error); }
		}
		try {
			((CallSite)linked.get()).getTarget().invokeExact(task, timeout);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType scheduleType() {
		Class<?>[] parameters = { DelayedActionTask.class, Long.TYPE };
		return MethodType.methodType(Void.TYPE, parameters);
	}
	
	private static DelayedActionTask createReloadTask(final ProxiedAPIPlayer player, final String id) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) { try {
			linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createTaskType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(4, null, error); }
		}
		try {
			return (DelayedActionTask)((CallSite)linked.get()).getTarget().invokeExact(player, id);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static APIPlayer getApiPlayer(final ProxiedAPIPlayer player) {
		// Slot 5 links a call site that maps a ProxiedAPIPlayer to an APIPlayer.
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) { try {
			linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(5, null, error); }
		}
		try {
			return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getApiPlayerType() {
		Class<?>[] parameters = { ProxiedAPIPlayer.class };
		return MethodType.methodType(APIPlayer.class, parameters);
	}
	
	private static CloudBasedCore getCore() {
		// Slot 6 links a call site that takes no arguments.
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) { try {
			linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(6, null, error); }
		}
		try {
			return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getCoreType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(CloudBasedCore.class, parameters);
	}
	
	private static Class getActionClass(final Object action) {
		// Slot 7 links a call site that takes any Object and returns a Class.
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) { try {
			linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getClassType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(7, null, error); }
		}
		try {
			return (Class)((CallSite)linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getClassType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Class.class, parameters);
	}
	
	private static void runOnCore(final CloudBasedCore core, final Runnable runnable) {
		// Slot 8 has a void return, so the linked target must also return void to pass the type
		// check in Linkage.site.
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) { try {
			linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType()), null); } catch (LinkageError error) {
			linked = Linkage.keep(8, null, error); }
		}
		try {
			((CallSite)linked.get()).getTarget().invokeExact(core, runnable);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType runType() {
		Class<?>[] parameters = { CloudBasedCore.class, Runnable.class };
		return MethodType.methodType(Void.TYPE, parameters);
	}
	
	/**
	 * Holds one linked value or one linking error per wrapper slot; the nine cells match slots 0
	 * to 8 used above.
	 */
	private static final class Linkage
	{
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;
		
		static {
			cells = new AtomicReferenceArray<Linkage>(9);
		}
		
		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		/**
		 * compareAndSet keeps only the first Linkage stored, so when two threads link the same
		 * slot at once, both get back the winner's entry and the other result is dropped.
		 */
		static Linkage keep(final int idx, final Object value, final LinkageError error) {
			Linkage.cells.compareAndSet(idx, null, new Linkage(value, error));
			return Linkage.cells.get(idx);
		}
		
		/**
		 * A cached error is thrown again on every call, so a slot that failed to link never
		 * retries.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * Calls the bootstrap with args and checks that the result is a CallSite whose target type
		 * equals args[2], the expected MethodType; Errors pass through and any other Throwable is
		 * wrapped in BootstrapMethodError.
		 */
		static Object site(final MethodHandle bsm, final Object... args) {
			try {
				final Object site = bsm.invokeWithArguments(args);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite)site).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * Requires a bootstrap with at least two parameters, the first a Lookup, then calls it and
		 * passes the result through an identity handle of the class in args[2], which casts it to
		 * that type.
		 */
		static Object constant(final MethodHandle bsm, final Object... args) {
			try {
				if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>)args[2]).invoke(bsm.invokeWithArguments(args));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * Returns a LinkageError cause as it is; otherwise IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException each map to their own error, anything
		 * else becomes IncompatibleClassChangeError, and the original cause is attached.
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
		 * The unchecked cast to T lets any Throwable, checked or not, leave without a throws
		 * clause; the RuntimeException return type lets callers write throw, so the compiler
		 * treats the branch as ended.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
			throw (T)e;
		}
	}
}
