/*
 * Sets a warn's active flag as a module action for the player who issued it: perform either sends
 * that player a message when the warn already has the requested state, or writes the new state and
 * refreshes the cache of the PunishmentPlayer that owns the warn. Numbers and texts are read from
 * static tables (ints, strings, linkSpecs, linkTypes) that the static initializer fills once, in
 * that order, before any instance method can run. bootstrap turns a linkSpecs entry into a method
 * or field handle wrapped in a constant call site, and the nested Linkage class records one link
 * result or error per slot and unwraps it later.
 */
package net.galrevik.modules.punishment.bukkit.actions.warns;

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

import lombok.AllArgsConstructor;
import lombok.Data;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.punishment.model.Warn;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Lombok generates the getters and the three-argument constructor, so the constructor takes
 * apiPlayer, warn and state in declaration order.
 */
@Data
@AllArgsConstructor
public class WarnStateAction implements IModuleAction {

	/**
	 * Index table: every small number below is read from here, so changing an entry changes each
	 * use of that index.
	 */
	private static int[] ints;
	/**
	 * Decoded texts, sized by ints[29] and filled by initStrings.
	 */
	private static String[] strings;
	/**
	 * Link specs, copied out of strings by initLinkSpecs and parsed by bootstrap.
	 */
	private static String[] linkSpecs;
	/**
	 * Field types that bootstrap picks by the index written in a spec.
	 */
	private static Class<?>[] linkTypes;
	public final APIPlayer apiPlayer;
	public final Warn warn;
	public final boolean state;

	@Override
	public void perform() {
		// Nothing to change if the warn already has the requested state
		if(getWarn().isActive() == isState()) {
			getApiPlayer().sendMessage(getApiPlayer().getPrefix() + strings[ints[0]]);
			return;
		}

		// The owner is fetched before the flag changes, and updateCache runs after setActive so
		// the refreshed cache reflects the new state.
		PunishmentPlayer punishmentPlayer = getWarn().getPunishmentPlayer();
		getWarn().setActive(isState());
		punishmentPlayer.updateCache();
	}

	@Override
	public String toString() {
		// With ints[1]=1, ints[6]=2, ints[7]=3 and ints[8]=4, the three fields are placed between
		// strings 1, 2, 3 and 4.
		return strings[ints[1]] + getApiPlayer() + strings[ints[6]] + getWarn() + strings[ints[7]] + isState() + strings[ints[8]];
	}

	@Override
	public boolean equals(Object o) {
		// ints[1] is 1 and ints[0] is 0, so ints[1] != 0 is true and ints[0] != 0 is false
		// throughout this method.
		if (o == this) return ints[1] != 0;
		if (!(o instanceof WarnStateAction)) return ints[0] != 0;
		WarnStateAction other = (WarnStateAction) o;
		// Asking the other object's canEqual keeps equality symmetric with any subclass that
		// overrides canEqual.
		if (!other.canEqual((Object) this)) return ints[0] != 0;
		if (this.isState() != other.isState()) return ints[0] != 0;
		Object this$apiPlayer = this.getApiPlayer();
		Object other$apiPlayer = other.getApiPlayer();
		// Null-safe: two null players count as equal, while one null against one non-null does
		// not.
		if (this$apiPlayer == null ? other$apiPlayer != null : !this$apiPlayer.equals(other$apiPlayer))
			return ints[0] != 0;
		Object this$warn = this.getWarn();
		Object other$warn = other.getWarn();
		if (this$warn == null ? other$warn != null : !this$warn.equals(other$warn)) return ints[0] != 0;
		return ints[1] != 0;
	}

	/**
	 * Only the equals method above calls this.
	 */
	public boolean canEqual(Object other) {
		return other instanceof WarnStateAction;
	}

	@Override
	public int hashCode() {
		int result = ints[1];
		// Lombok-style hash: ints[2] is 59, true adds ints[3] (79), false adds ints[4] (97); for
		// state true the result is 1*59+79 = 138 before the other fields.
		result = result * ints[2] + (this.isState() ? ints[3] : ints[4]);
		Object $apiPlayer = this.getApiPlayer();
		// A null field adds ints[5] (43) instead of calling hashCode, so null fields never throw.
		result = result * ints[2] + ($apiPlayer == null ? ints[5] : $apiPlayer.hashCode());
		Object $warn = this.getWarn();
		result = result * ints[2] + ($warn == null ? ints[5] : $warn.hashCode());
		return result;
	}

	private static void initInts() {
		// Must run first, since initStrings, initLinkSpecs and every other method index through
		// this array.
		ints = new int[30];
		ints[0] = (0x1b ^ 0x44) & ~(0x49 ^ 0x16);
		ints[1] = " ".length();
		ints[2] = 0xA3 ^ 0x8E ^ (0x97 ^ 0x81);
		ints[3] = 0x2D ^ 0x62;
		ints[4] = 0x2E ^ 0x62 ^ (0xAC ^ 0x81);
		ints[5] = 0x79 ^ 0xD ^ (0x58 ^ 7);
		ints[6] = "  ".length();
		ints[7] = "   ".length();
		ints[8] = 23 + 107 - 51 + 56 ^ 101 + 50 - 140 + 120;
		ints[9] = 0x63 ^ 0x66;
		ints[10] = 0x51 ^ 0x42;
		ints[11] = 0x31 ^ 0x2A ^ (0x1A ^ 0x10);
		ints[12] = 0xBD ^ 0xBB;
		ints[13] = 0x62 ^ 0x68;
		ints[14] = 0x72 ^ 0x75;
		ints[15] = 0xB5 ^ 0xBD;
		ints[16] = 0x9D ^ 0xB4 ^ (0x38 ^ 0x18);
		ints[17] = 0xB5 ^ 0xBA;
		ints[18] = 0xEB ^ 0xA3 ^ (0x31 ^ 0x72);
		ints[19] = 0x65 ^ 0xC ^ (0x1D ^ 0x78);
		ints[20] = 0x9B ^ 0x8A ^ (0x67 ^ 0x7B);
		ints[21] = 0xA7 ^ 0xA9;
		ints[22] = 0x7B ^ 0x6B;
		ints[23] = 0x51 ^ 0x7E ^ (0x11 ^ 0x2C);
		ints[24] = 0x26 ^ 0x32;
		ints[25] = 15 + 139 - 136 + 127 ^ 71 + 44 - 101 + 118;
		ints[26] = 0x3B ^ 0x2C ^ " ".length();
		ints[27] = 128 + 104 - 112 + 27 ^ 8 + 67 - -4 + 53;
		ints[28] = 0xEB ^ 0xA6 ^ (0x50 ^ 5);
		ints[29] = 0xC0 ^ 0xAA ^ (4 ^ 0x77);
	}

	private static String decodeDes(final String encoded, final String key) {
		try {
			// The key is the digest of the key text cut or padded to ints[15] (8) bytes.
			final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[15]), "DES");
			final Cipher instance = Cipher.getInstance("DES");
			// ints[6] is 2, the value of Cipher.DECRYPT_MODE.
			instance.init(ints[6], secretKeySpec);
			return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String decodeDes2(final String encoded, final String key) {
		try {
			// Unlike decodeDes, the whole digest is used as the key, with no cut to 8 bytes.
			final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher instance = Cipher.getInstance("");
			instance.init(ints[6], secretKeySpec);
			return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static String decodeXor(final String encoded, final String key) {
		final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		// i and j both start at ints[0] (0); i walks the key cyclically while j walks the decoded
		// text, so key character k is reused every key-length characters.
		for (int i = ints[0], length = decoded.length(), j = ints[0]; j < length; ++j) {
			final char c = decoded.charAt(j);
			sb.append((char) (c ^ keyChars[i++ % keyChars.length]));
		}
		return String.valueOf(sb);
	}

	// Resolves a method or field handle from an encoded "owner:name:type:kind" link spec
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String id, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The spec is chosen by the call-site name, read as a decimal index into linkSpecs,
			// and split on the separator held in strings[5].
			final String[] parts = linkSpecs[Integer.parseInt(id)].split(strings[ints[9]]);
			final Class<?> owner = Class.forName(parts[ints[0]]);
			final String name = parts[ints[1]];
			MethodHandle methodHandle = null;
			// The kind is given by the length of part 3, not by its content: length 0 or 1 means a
			// static method, 2 a virtual method, and any longer value a field access.
			switch (parts[ints[7]].length()) {
				case 0:
				case 1: {
					final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[6]], WarnStateAction.class.getClassLoader());
					methodHandle = lookup.findStatic(owner, name, descriptor);
					break;
				}
				case 2: {
					final MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[6]], WarnStateAction.class.getClassLoader());
					methodHandle = lookup.findVirtual(owner, name, descriptor);
					break;
				}
				default: {
					// For fields, part 2 is an index into linkTypes rather than a descriptor; 0 is
					// Warn, 1 is boolean, 2 is APIPlayer.
					final Class fieldType = linkTypes[Integer.parseInt(parts[ints[6]])];
					switch (parts[ints[7]].length()) {
						case 3: {
							methodHandle = lookup.findGetter(owner, name, fieldType);
							break;
						}
						case 4: {
							methodHandle = lookup.findStaticGetter(owner, name, fieldType);
							break;
						}
						case 5: {
							methodHandle = lookup.findSetter(owner, name, fieldType);
							break;
						}
						default: {
							// Length 6 or more falls through to a static setter.
							methodHandle = lookup.findStaticSetter(owner, name, fieldType);
							break;
						}
					}
					break;
				}
			}
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static void initLinkSpecs() {
		(linkSpecs = new String[ints[10]])[ints[11]] = strings[ints[12]];
		linkSpecs[ints[13]] = strings[ints[14]];
		linkSpecs[ints[0]] = strings[ints[15]];
		linkSpecs[ints[8]] = strings[ints[16]];
		linkSpecs[ints[14]] = strings[ints[13]];
		linkSpecs[ints[17]] = strings[ints[18]];
		linkSpecs[ints[9]] = strings[ints[19]];
		linkSpecs[ints[12]] = strings[ints[20]];
		linkSpecs[ints[18]] = strings[ints[21]];
		linkSpecs[ints[7]] = strings[ints[17]];
		linkSpecs[ints[16]] = strings[ints[22]];
		linkSpecs[ints[21]] = strings[ints[11]];
		linkSpecs[ints[6]] = strings[ints[23]];
		linkSpecs[ints[15]] = strings[ints[10]];
		linkSpecs[ints[23]] = strings[ints[24]];
		linkSpecs[ints[22]] = strings[ints[25]];
		linkSpecs[ints[1]] = strings[ints[26]];
		linkSpecs[ints[20]] = strings[ints[27]];
		linkSpecs[ints[19]] = strings[ints[28]];
		(linkTypes = new Class[ints[7]])[ints[0]] = Warn.class;
		linkTypes[ints[6]] = APIPlayer.class;
		linkTypes[ints[1]] = Boolean.TYPE;
	}

	private static void initStrings() {
		strings = new String[ints[29]];
		strings[ints[0]] = decodeDes("", "");
		strings[ints[1]] = decodeDes("", "");
		strings[ints[6]] = decodeDes2("", "");
		strings[ints[7]] = decodeXor("", "");
		strings[ints[8]] = decodeXor("", "");
		strings[ints[9]] = decodeDes("", "");
		strings[ints[12]] = decodeDes("", "");
		strings[ints[14]] = decodeXor("", "");
		strings[ints[15]] = decodeDes("", "");
		strings[ints[16]] = decodeDes("", "");
		strings[ints[13]] = decodeXor("", "");
		strings[ints[18]] = decodeDes("", "");
		strings[ints[19]] = decodeXor("", "");
		strings[ints[20]] = decodeXor("", "");
		strings[ints[21]] = decodeDes2("", "");
		strings[ints[17]] = decodeDes2("", "");
		strings[ints[22]] = decodeDes2("", "");
		strings[ints[11]] = decodeXor("", "");
		strings[ints[23]] = decodeXor("", "");
		strings[ints[10]] = decodeDes("", "");
		strings[ints[24]] = decodeDes2("", "");
		strings[ints[25]] = decodeDes2("", "");
		strings[ints[26]] = decodeXor("", "");
		strings[ints[27]] = decodeDes("", "");
		strings[ints[28]] = decodeDes2("", "");
	}

	static {
		initInts();
		initStrings();
		initLinkSpecs();
	}

	private static final class Linkage {

		/**
		 * One slot per link, ints-independent size 45; a slot stays null until keep fills it.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;

		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only succeeds while the slot is null, so the first result stored wins and
		 * later calls get that same stored Linkage back.
		 */
		static Linkage keep(final int n, final Object o, final LinkageError error) {
			Linkage.cells.compareAndSet(n, null, new Linkage(o, error));
			return Linkage.cells.get(n);
		}

		/**
		 * A recorded error is thrown again on each get, so a failed link keeps failing the same
		 * way.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		static Object site(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				// array[2] is the requested MethodType (after lookup and name), so the produced
				// site must match the type asked for.
				if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[ints[6]])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				// The handle must take at least two parameters, the first a Lookup, as a bootstrap
				// method does.
				if (methodHandle.type().parameterCount() < ints[6] || methodHandle.type().parameterType(ints[0]) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// identity of the class in array[2] casts the bootstrap result to that type,
				// throwing if it does not fit.
				return MethodHandles.identity((Class) array[ints[6]]).invoke(methodHandle.invokeWithArguments(array));
			} catch (Error error) {
				throw error;
			} catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}

		static LinkageError failure(final ReflectiveOperationException ex) {
			// A LinkageError already present as the cause is returned as is.
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError) ex.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
			// Later checks overwrite earlier ones, so the most specific matching error wins, with
			// IncompatibleClassChangeError as the default.
			if (ex instanceof IllegalAccessException) {
				error = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(ex.getMessage());
			}
			error.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return error;
		}

		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
			throw (T) t;
		}

		static {
			cells = new AtomicReferenceArray<>(45);
		}
	}
}
