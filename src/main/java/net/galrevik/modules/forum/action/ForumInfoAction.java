/*
 * Builds a report for one player from a ForumModule lookup: it obtains a ForumModule, a UUID from
 * the action's player and from both a NamelessUser, then, by a boolean read from that user, passes
 * either one String or a five-entry List to a void site that takes the player. The calls on the
 * player, user, builders, formats and list, and the player reads in equals, hashCode, toString and
 * getApiPlayer, each run through a static helper. That helper resolves a handle once from an
 * indySpecs entry and caches it in its own Linkage.cells slot. The static initializer fills
 * constants, strings, classes and indySpecs before any helper can run. An Exception during the
 * request leads to one fallback String instead.
 */
package net.galrevik.modules.forum.action;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.forum.ForumModule;
import net.galrevik.modules.forum.api.NamelessUser;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Holds one player; equals and hashCode compare only that player, and canEqual limits equality to
 * ForumInfoAction instances.
 */
public class ForumInfoAction implements IModuleAction {

	/**
	 * The shown methods never read this field directly; they obtain the player through sites of
	 * type (ForumInfoAction)APIPlayer.
	 */
	public final APIPlayer apiPlayer;

	/**
	 * Stores the player as given; equals and hashCode have explicit null branches for a null
	 * player.
	 */
	public ForumInfoAction(APIPlayer apiPlayer) {
		this.apiPlayer = apiPlayer;
	}

	@Override
	public void perform() {
		// The catch below handles Exception only, so a cached LinkageError from a site that failed
		// to resolve is an Error and leaves perform uncaught, as does any failure inside the
		// fallback branch itself.
		try {

			// Arguments are evaluated left to right: the no-argument ForumModule site (cell 12)
			// runs first, then the player site (cell 14) and the UUID site (cell 13), and finally
			// the (ForumModule, UUID) site (cell 11) that yields the user.
			final NamelessUser user = linkNamelessUser(linkForumModule(), linkUuid(linkApiPlayer5(this)));
			// The (NamelessUser)boolean site in cell 15 picks the branch; when it yields false one
			// String is sent and the list is never built.
			if (!linkIsLinked(user)) {
				// The recipient (cell 17) is evaluated before the text: a new StringBuilder
				// receives the player's String (cells 22 and 21, through cell 20), then strings[0]
				// through cell 19, and cell 18 turns it into the String passed to the void site in
				// cell 16.
				linkSendMessage(linkApiPlayer6(this), linkToString2(linkAppendString3(linkAppendString4(new StringBuilder(), linkPlayerName(linkApiPlayer7(this))), strings[0])));
				// Leaves before the list is built, so exactly one String is sent on this branch.
				return;
			}

			// Entry order here is the order handed to the (APIPlayer, List) site.
			final List<String> messages = new ArrayList<>();
			// First entry: a String read from the player through cells 25 and 24, added through
			// the (List, Object)boolean site in cell 23; the boolean result is ignored.
			linkListAdd(messages, linkPlayerName2(linkApiPlayer8(this)));
			// Second entry: strings[1] followed by the user's String from cell 30, assembled
			// through cells 29 and 28 and converted by cell 27 before cell 26 adds it.
			linkListAdd2(messages, linkToString3(linkAppendString5(linkAppendString6(new StringBuilder(), strings[1]), linkNamelessName(user))));
			// Third entry: strings[2] followed by a Date from the user (cell 37) formatted through
			// the (SimpleDateFormat, Date)String site in cell 35 with the format from the
			// no-argument site in cell 36; cells 34, 33, 32 and 31 build and add it.
			linkListAdd3(messages, linkToString4(linkAppendString7(linkAppendString8(new StringBuilder(), strings[2]), linkFormatDate(linkDateFormat(), linkRegisteredDate(user)))));
			// Fourth entry has the same shape as the third, with strings[3] and separate cells 38
			// to 44; because the cells are distinct, each resolves on its own even though the
			// types match the third entry's.
			linkListAdd4(messages, linkToString5(linkAppendString9(linkAppendString10(new StringBuilder(), strings[3]), linkFormatDate2(linkDateFormat2(), linkRegisteredDate2(user)))));
			// Fifth entry is again a String read from the player, through cells 47, 46 and 45,
			// giving five entries in all.
			linkListAdd5(messages, linkPlayerName3(linkApiPlayer9(this)));
			// Hands the five-entry list to the void site in cell 48, with the player from cell 49.
			linkSendList(linkApiPlayer10(this), messages);

		} catch (Exception exception) {
			// The exception goes to the (Exception)void site in cell 50 before the fallback text
			// is built.
			linkPrintException(exception);
			// Fallback text: the player's String (cells 57 and 56, through cell 55) then
			// strings[4] (cell 54), converted by cell 53 and passed by cell 51 to the player from
			// cell 52.
			linkSendMessage2(linkApiPlayer11(this), linkToString6(linkAppendString11(linkAppendString12(new StringBuilder(), linkPlayerName4(linkApiPlayer12(this))), strings[4])));
			return;
		}
	}

	/**
	 * Filled once at class initialization: entries 0 to 4 are used by perform, 5 and 6 by
	 * toString, 7 is the split pattern for specs, and 8 to 30 are copied into indySpecs. A failed
	 * decryption leaves null in its slot.
	 */
	private static String[] strings;
	/**
	 * Field types picked by index from a spec's third part when bootstrap resolves a getter or
	 * setter.
	 */
	private static Class[] classes;
	/**
	 * One member description per index parsed from a call site's name in bootstrap.
	 */
	private static String[] indySpecs;
	/**
	 * Integer table read in place of literals; index 0 holds 0 and index 1 holds 1, which equals
	 * turns into false and true by comparing with 0.
	 */
	private static int[] constants;

	static {
		// constants must come first because the three decrypt methods index it, and strings must
		// precede initSpecs, which copies from it.
		initConstants();
		initString();
		initClasses();
		initSpecs();
	}

	/**
	 * Fills all 31 slots; each slot uses one of three schemes, and the scheme must match how its
	 * input was produced.
	 */
	private static void initString() {
		strings = new String[31];
		strings[0] = decryptXor("", "");
		strings[1] = decryptDes("", "");
		strings[2] = decryptXor("", "");
		strings[3] = decryptDes("", "");
		strings[4] = decryptXor("", "");
		strings[5] = decryptCipher("", "");
		strings[6] = decryptCipher("", "");
		strings[7] = decryptDes("", "");
		strings[8] = decryptDes("", "");
		strings[9] = decryptXor("", "");
		strings[10] = decryptXor("", "");
		strings[11] = decryptDes("", "");
		strings[12] = decryptCipher("", "");
		strings[13] = decryptDes("", "");
		strings[14] = decryptXor("", "");
		strings[15] = decryptXor("", "");
		strings[16] = decryptDes("", "");
		strings[17] = decryptXor("", "");
		strings[18] = decryptDes("", "");
		strings[19] = decryptCipher("", "");
		strings[20] = decryptDes("", "");
		strings[21] = decryptCipher("", "");
		strings[22] = decryptDes("", "");
		strings[23] = decryptCipher("", "");
		strings[24] = decryptCipher("", "");
		strings[25] = decryptDes("", "");
		strings[26] = decryptDes("", "");
		strings[27] = decryptXor("", "");
		strings[28] = decryptXor("", "");
		strings[29] = decryptCipher("", "");
		strings[30] = decryptCipher("", "");
	}

	/**
	 * The only two field types a getter or setter spec can name: index 0 is APIPlayer and index 1
	 * is SimpleDateFormat.
	 */
	private static void initClasses() {
		classes = new Class[2];
		classes[0] = APIPlayer.class;
		classes[1] = SimpleDateFormat.class;
	}

	/**
	 * Decodes the Base64 input as UTF-8, then XORs each char with the key chars in turn, wrapping
	 * around the key: with a three-char key, the char at index 4 uses key char 4 % 3 = 1. The key
	 * is read as chars, not as UTF-8 bytes.
	 */
	private static String decryptXor(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// constants[0] is 0, so both counters start at the first char.
		int keyIndex = constants[0];
		char[] chars = encoded.toCharArray();
		int index = constants[0];
		int length = chars.length;

		// keyIndex advances in the loop header and index in the body, so the two stay equal on
		// every pass.
		for (; index < length; ++keyIndex) {
			char current = chars[index];
			builder.append((char) (current ^ keyChars[keyIndex % keyChars.length]));
			++index;
		}

		return String.valueOf(builder);
	}

	/**
	 * Hashes the UTF-8 key with MessageDigest to form the key bytes, then decrypts the
	 * Base64-decoded input and reads the result as UTF-8. Any failure prints its stack trace and
	 * yields null instead of throwing, so class initialization carries on.
	 */
	private static String decryptCipher(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// constants[2] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(constants[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Same flow as decryptCipher but for DES, whose key is 8 bytes: Arrays.copyOf cuts the digest
	 * to constants[12], which is 8, so a 16-byte digest keeps only its first 8 bytes.
	 */
	private static String decryptDes(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[12]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Per-site memo holding either the resolved value or the LinkageError from resolving it, so a
	 * site that failed once fails the same way on every later call instead of retrying.
	 */
	private static final class Linkage {
		final Object value;
		final LinkageError error;
		/**
		 * Sixty slots: cell 1 holds the bootstrap MethodHandle and each other index from 0 to 59
		 * belongs to exactly one helper.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(60);

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * First writer wins: compareAndSet stores only while the slot is still null, and the slot
		 * is read back afterwards, so a thread that lost a race returns the winner's Linkage and
		 * every caller sees one value per cell.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the cached error on each call, so the outcome of the first resolution holds for
		 * the life of the class.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			} else {
				return this.value;
			}
		}

		/**
		 * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
		 * CallSite whose target type equals args[2] exactly, which is what lets callers use
		 * invokeExact. A null result fails the instanceof test and, like any other non-Error
		 * throwable, is wrapped in BootstrapMethodError, a LinkageError that the caller caches.
		 */
		static Object site(MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				} else if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				} else {
					return result;
				}
			} catch (Error error) {
				// Errors propagate unwrapped, so a LinkageError thrown by the bootstrap reaches
				// the caller's catch unchanged.
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Accepts only a bootstrap with at least two parameters whose first is a Lookup, then
		 * passes its result through an identity handle of the class in args[2], which throws
		 * ClassCastException when the value does not fit that class; that exception is then
		 * wrapped in BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
					return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
				} else {
					throw new BootstrapMethodError();
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * An existing LinkageError cause is reused; otherwise IllegalAccessException,
		 * NoSuchMethodException and NoSuchFieldException become IllegalAccessError,
		 * NoSuchMethodError and NoSuchFieldError, and any other type falls back to
		 * IncompatibleClassChangeError.
		 */
		static LinkageError failure(ReflectiveOperationException cause) {
			LinkageError error;
			if (cause.getCause() instanceof LinkageError) {
				error = (LinkageError) cause.getCause();
			} else {
				error = new IncompatibleClassChangeError(cause.getMessage());
				if (cause instanceof IllegalAccessException) {
					error = new IllegalAccessError(cause.getMessage());
				}

				if (cause instanceof NoSuchMethodException) {
					error = new NoSuchMethodError(cause.getMessage());
				}

				if (cause instanceof NoSuchFieldException) {
					error = new NoSuchFieldError(cause.getMessage());
				}

				// Chains the underlying cause when there is one, otherwise the reflective
				// exception itself, so the stack trace still shows what the lookup reported.
				error.initCause(cause.getCause() == null ? cause : cause.getCause());
			}

			return error;
		}

		/**
		 * Rethrows any Throwable, checked ones included, without wrapping, because the cast to the
		 * erased T is not checked at run time. The declared RuntimeException return only lets
		 * callers write throw pass(...) so the compiler sees the branch end.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable triggered) throws T {
			throw (T) triggered;
		}
	}

	/**
	 * Copies strings 8 to 30 into the 23 spec slots in a scattered order; since a site's name is
	 * parsed as the index here, moving an entry changes which member that site binds.
	 */
	private static void initSpecs() {
		indySpecs = new String[23];
		indySpecs[16] = strings[8];
		indySpecs[2] = strings[9];
		indySpecs[1] = strings[10];
		indySpecs[19] = strings[11];
		indySpecs[10] = strings[12];
		indySpecs[3] = strings[13];
		indySpecs[15] = strings[14];
		indySpecs[11] = strings[15];
		indySpecs[0] = strings[16];
		indySpecs[4] = strings[17];
		indySpecs[21] = strings[18];
		indySpecs[9] = strings[19];
		indySpecs[20] = strings[20];
		indySpecs[5] = strings[21];
		indySpecs[7] = strings[22];
		indySpecs[13] = strings[23];
		indySpecs[14] = strings[24];
		indySpecs[8] = strings[25];
		indySpecs[17] = strings[26];
		indySpecs[6] = strings[27];
		indySpecs[12] = strings[28];
		indySpecs[18] = strings[29];
		indySpecs[22] = strings[30];
	}

	/**
	 * Slot 2 feeds the cipher mode, slot 12 the DES key length, slots 5 and 6 the hashCode
	 * multiplier and null value, and slots 0 and 1 the booleans in equals; changing any of them
	 * changes that behaviour.
	 */
	private static void initConstants() {
		constants = new int[34];
		constants[0] = 0;
		constants[1] = 1;
		constants[2] = 2;
		constants[3] = 3;
		constants[4] = 4;
		constants[5] = 59;
		constants[6] = 43;
		constants[7] = 5;
		constants[8] = 6;
		constants[9] = 7;
		constants[10] = 23;
		constants[11] = 16;
		constants[12] = 8;
		constants[13] = 9;
		constants[14] = 10;
		constants[15] = 19;
		constants[16] = 11;
		constants[17] = 12;
		constants[18] = 13;
		constants[19] = 15;
		constants[20] = 14;
		constants[21] = 17;
		constants[22] = 21;
		constants[23] = 18;
		constants[24] = 20;
		constants[25] = 22;
		constants[26] = 24;
		constants[27] = 25;
		constants[28] = 26;
		constants[29] = 27;
		constants[30] = 28;
		constants[31] = 29;
		constants[32] = 30;
		constants[33] = 31;
	}

	/**
	 * Runs the (ForumInfoAction, Object)boolean site in cell 0; equals calls it with the other
	 * action first and this one second.
	 */
	private static boolean otherCanEqual(ForumInfoAction action, Object other) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// Resolution runs only while the slot is empty; the name handed to site is what
				// bootstrap parses as the indySpecs index, and a LinkageError is stored rather
				// than rethrown here so that get() below reports it on this and every later call.
				linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);
			}
		}

		try {
			// invokeExact requires the call's static types, including the boolean cast, to match
			// siteType1 exactly; changing this helper's parameter types would make every call
			// throw WrongMethodTypeException.
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(action, other);
		} catch (Throwable thrown) {
			// Anything the target throws, checked or not, leaves unchanged through pass; the throw
			// keyword only satisfies the compiler.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves once, in cell 1, a static method of this class with the (Lookup, String,
	 * MethodType)CallSite signature, and every site helper goes through it. Reflective failures
	 * are converted by failure() and cached, so if this lookup fails, every site fails with the
	 * same error.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ForumInfoAction.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}

		// Throws the cached LinkageError if resolution failed; otherwise casts the stored handle.
		return (MethodHandle) linked.get();
	}

	/**
	 * The shape that findStatic above searches for and that bootstrap declares.
	 */
	private static MethodType bootstrapType() {
		Class[] parameters = new Class[3];
		parameters[0] = MethodHandles.Lookup.class;
		parameters[1] = String.class;
		parameters[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameters);
	}

	// Each spec holds owner class, member name, descriptor or class index and a marker whose length selects the lookup kind.
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type)
			throws IllegalAccessException, NoSuchMethodException {
		// The spec is split by the regex in strings[7]. A marker of 0 to 2 chars selects a method
		// with parts[2] as its descriptor (2 virtual, shorter static); 3, 4 and 5 select an
		// instance getter, static getter and instance setter, and anything longer a static setter,
		// each with parts[2] as an index into classes.
		try {
			String[] parts = indySpecs[Integer.parseInt(index)].split(strings[7]);
			// Class.forName uses this class's loader and initializes the owner class if it is not
			// yet initialized.
			Class<?> owner = Class.forName(parts[0]);
			String name = parts[1];
			MethodHandle handle = null;
			int kind = parts[3].length();
			if (kind <= 2) {
				// Types named in the descriptor are resolved with this class's loader, so each
				// must be visible from here.
				MethodType descriptor = MethodType.fromMethodDescriptorString(parts[2], ForumInfoAction.class.getClassLoader());
				if (kind == 2) {
					// A virtual handle takes the receiver as its first parameter, so its type is
					// (owner, params...)ret, and it must equal the site's expected type for site()
					// to accept it.
					handle = lookup.findVirtual(owner, name, descriptor);
				} else {
					handle = lookup.findStatic(owner, name, descriptor);
				}
			} else {
				// Example: parts[2] "1" with a three-char marker gives findGetter(owner, name,
				// SimpleDateFormat.class), a handle of type (owner)SimpleDateFormat.
				Class fieldType = classes[Integer.parseInt(parts[2])];
				if (kind == 3) {
					handle = lookup.findGetter(owner, name, fieldType);
				} else if (kind == 4) {
					handle = lookup.findStaticGetter(owner, name, fieldType);
				} else if (kind == 5) {
					handle = lookup.findSetter(owner, name, fieldType);
				} else {
					// Any marker of six or more chars lands here.
					handle = lookup.findStaticSetter(owner, name, fieldType);
				}
			}
			// A ConstantCallSite never changes its target, so the handle cached in Linkage is
			// fixed for the life of the class.
			return new ConstantCallSite(handle);
		} catch (Exception exception) {
			// Any failure, such as an out-of-range index or a missing member, is printed and
			// yields null, which site() then rejects as a BootstrapMethodError wrapping
			// ClassCastException.
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Equal when the other object is a ForumInfoAction whose cell-0 site accepts this one and
	 * whose player matches through the cell-4 site, or when both players are null.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			// constants[1] is 1, so this yields true without calling any site.
			return constants[1] != 0;
		}
		if (!(o instanceof ForumInfoAction)) {
			return constants[0] != 0;
		}
		final ForumInfoAction other = (ForumInfoAction) o;
		// The other action's side is asked first; a false result makes the pair unequal before any
		// player is read.
		if (!otherCanEqual(other, this)) {
			return constants[0] != 0;
		}
		// The two players come from separate cells, 2 for this action and 3 for the other.
		final Object thisApiPlayer = linkApiPlayer(this);
		final Object otherApiPlayer = linkApiPlayer2(other);
		// Two null players count as equal; a null player against a non-null one does not.
		if (thisApiPlayer == null) {
			if (otherApiPlayer != null) {
				return constants[0] != 0;
			}
		} else if (!linkObjectsEqual(thisApiPlayer, otherApiPlayer)) {
			return constants[0] != 0;
		}
		// constants[1] != 0 is true.
		return constants[1] != 0;
	}

	/**
	 * The exact type otherCanEqual invokes with.
	 */
	private static MethodType siteType1() {
		Class[] parameters = new Class[2];
		parameters[0] = ForumInfoAction.class;
		parameters[1] = Object.class;
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Cell 2: this action's player for equals.
	 */
	private static APIPlayer linkApiPlayer(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by every player read: cells 2, 3, 5, 10, 14, 17, 22, 25, 47, 49, 52, 57 and 58.
	 */
	private static MethodType siteType2() {
		Class[] parameters = new Class[1];
		parameters[0] = ForumInfoAction.class;
		return MethodType.methodType(APIPlayer.class, parameters);
	}

	/**
	 * Cell 3: the other action's player in equals; same type as cell 2 but resolved separately.
	 */
	private static APIPlayer linkApiPlayer2(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 4: compares two Objects to a boolean; equals only reaches it with a non-null first
	 * argument.
	 */
	private static boolean linkObjectsEqual(Object first, Object second) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Uses Object for both parameters to match the helper's declared types, since equals holds the
	 * players as Object.
	 */
	private static MethodType siteType3() {
		Class[] parameters = new Class[2];
		parameters[0] = Object.class;
		parameters[1] = Object.class;
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Returns the player through cell 5 instead of reading the field, so it is subject to the same
	 * one-time resolution and cached failure as every site.
	 */
	public APIPlayer getApiPlayer() {
		return linkApiPlayer3(this);
	}

	/**
	 * Cell 5, used only by getApiPlayer.
	 */
	private static APIPlayer linkApiPlayer3(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Accepts any ForumInfoAction, subclasses included, and rejects null.
	 */
	public boolean canEqual(final Object o) {
		return o instanceof ForumInfoAction;
	}

	/**
	 * The innermost calls run first: strings[5] goes in through cell 9, the player through cells
	 * 10 and 8, strings[6] through cell 7, and cell 6 converts last.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		return linkToString(linkAppendString(linkAppendObject(linkAppendString2(sb, strings[5]), linkApiPlayer4(this)), strings[6]));
	}

	/**
	 * Cell 6: the final StringBuilder-to-String step of toString.
	 */
	private static String linkToString(StringBuilder builder) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by the conversion cells 6, 18, 27, 32, 39 and 53.
	 */
	private static MethodType siteType4() {
		Class[] parameters = new Class[1];
		parameters[0] = StringBuilder.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 7: takes the builder and strings[6] in toString and returns the StringBuilder handed to
	 * cell 6.
	 */
	private static StringBuilder linkAppendString(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 7, 9, 19, 20, 28, 29, 33, 34, 40, 41, 54 and 55.
	 */
	private static MethodType siteType5() {
		Class[] parameters = new Class[2];
		parameters[0] = StringBuilder.class;
		parameters[1] = String.class;
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 8: takes the player typed as Object, so its site type differs from the String variant.
	 */
	private static StringBuilder linkAppendObject(StringBuilder builder, Object value) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 8.
	 */
	private static MethodType siteType6() {
		Class[] parameters = new Class[2];
		parameters[0] = StringBuilder.class;
		parameters[1] = Object.class;
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Cell 9: the first step of toString, receiving the new StringBuilder and strings[5].
	 */
	private static StringBuilder linkAppendString2(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 10: the player that toString places between its two strings.
	 */
	private static APIPlayer linkApiPlayer4(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 11: produces the NamelessUser from the ForumModule and the UUID; every later step of
	 * perform uses this one object.
	 */
	private static NamelessUser linkNamelessUser(ForumModule module, UUID uuid) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}

		try {
			return (NamelessUser) ((CallSite) linked.get()).getTarget().invokeExact(module, uuid);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 11.
	 */
	private static MethodType siteType7() {
		Class[] parameters = new Class[2];
		parameters[0] = ForumModule.class;
		parameters[1] = UUID.class;
		return MethodType.methodType(NamelessUser.class, parameters);
	}

	/**
	 * Cell 12: with no arguments and a non-void result, its target can only be a static method or
	 * a static getter.
	 */
	private static ForumModule linkForumModule() {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}

		try {
			return (ForumModule) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 12.
	 */
	private static MethodType siteType8() {
		Class[] parameters = new Class[0];
		return MethodType.methodType(ForumModule.class, parameters);
	}

	/**
	 * Cell 13: maps the player to the UUID passed to cell 11.
	 */
	private static UUID linkUuid(APIPlayer player) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}

		try {
			return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 13.
	 */
	private static MethodType siteType9() {
		Class[] parameters = new Class[1];
		parameters[0] = APIPlayer.class;
		return MethodType.methodType(UUID.class, parameters);
	}

	/**
	 * Cell 14: the player whose UUID starts the lookup.
	 */
	private static APIPlayer linkApiPlayer5(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 15: the boolean that chooses between the single-String branch and the list.
	 */
	private static boolean linkIsLinked(NamelessUser user) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType10()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(user);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 15.
	 */
	private static MethodType siteType10() {
		Class[] parameters = new Class[1];
		parameters[0] = NamelessUser.class;
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Cell 16: passes the first-branch String on; a void site is invoked as a plain statement, as
	 * invokeExact requires for a void return.
	 */
	private static void linkSendMessage(APIPlayer player, String text) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(player, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 16 and 51.
	 */
	private static MethodType siteType11() {
		Class[] parameters = new Class[2];
		parameters[0] = APIPlayer.class;
		parameters[1] = String.class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 17: the recipient of the first-branch String, evaluated before the String is built.
	 */
	private static APIPlayer linkApiPlayer6(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 18: turns the first-branch builder into the String for cell 16.
	 */
	private static String linkToString2(StringBuilder builder) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 19: takes strings[0] after the player's String.
	 */
	private static StringBuilder linkAppendString3(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 20: receives the new StringBuilder and the player's String.
	 */
	private static StringBuilder linkAppendString4(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 21: a String read from the player for the first-branch text.
	 */
	private static String linkPlayerName(APIPlayer player) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 21, 24, 46 and 56.
	 */
	private static MethodType siteType12() {
		Class[] parameters = new Class[1];
		parameters[0] = APIPlayer.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 22: the player whose String opens the first-branch text.
	 */
	private static APIPlayer linkApiPlayer7(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 23: adds the first list entry; the raw List parameter matches List.class in the site
	 * type.
	 */
	private static boolean linkListAdd(List list, Object value) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by the five add cells 23, 26, 31, 38 and 45.
	 */
	private static MethodType siteType13() {
		Class[] parameters = new Class[2];
		parameters[0] = List.class;
		parameters[1] = Object.class;
		return MethodType.methodType(Boolean.TYPE, parameters);
	}

	/**
	 * Cell 24: the String for the first list entry.
	 */
	private static String linkPlayerName2(APIPlayer player) {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 25: the player for the first list entry.
	 */
	private static APIPlayer linkApiPlayer8(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 26: adds the second entry.
	 */
	private static boolean linkListAdd2(List list, Object value) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 27: finishes the second entry's String.
	 */
	private static String linkToString3(StringBuilder builder) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 28: takes the user's String after strings[1].
	 */
	private static StringBuilder linkAppendString5(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 29: starts the second entry with strings[1].
	 */
	private static StringBuilder linkAppendString6(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 30: a String read from the NamelessUser for the second entry.
	 */
	private static String linkNamelessName(NamelessUser user) {
		Linkage linked = Linkage.cells.get(30);
		if (linked == null) {
			try {
				linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType14()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(30, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(user);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 30.
	 */
	private static MethodType siteType14() {
		Class[] parameters = new Class[1];
		parameters[0] = NamelessUser.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 31: adds the third entry.
	 */
	private static boolean linkListAdd3(List list, Object value) {
		Linkage linked = Linkage.cells.get(31);
		if (linked == null) {
			try {
				linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(31, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 32: finishes the third entry's String.
	 */
	private static String linkToString4(StringBuilder builder) {
		Linkage linked = Linkage.cells.get(32);
		if (linked == null) {
			try {
				linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(32, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 33: takes the formatted Date after strings[2].
	 */
	private static StringBuilder linkAppendString7(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(33);
		if (linked == null) {
			try {
				linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(33, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 34: starts the third entry with strings[2].
	 */
	private static StringBuilder linkAppendString8(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(34);
		if (linked == null) {
			try {
				linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(34, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 35: formats the Date from cell 37 with the format from cell 36; cell 36 is evaluated
	 * before cell 37.
	 */
	private static String linkFormatDate(SimpleDateFormat format, Date date) {
		Linkage linked = Linkage.cells.get(35);
		if (linked == null) {
			try {
				linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(35, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, date);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 35 and 42.
	 */
	private static MethodType siteType15() {
		Class[] parameters = new Class[2];
		parameters[0] = SimpleDateFormat.class;
		parameters[1] = Date.class;
		return MethodType.methodType(String.class, parameters);
	}

	/**
	 * Cell 36: like cell 12, its target can only be a static method or static getter, so whether
	 * each call gets a new format or a shared one depends on that target.
	 */
	private static SimpleDateFormat linkDateFormat() {
		Linkage linked = Linkage.cells.get(36);
		if (linked == null) {
			try {
				linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(36, null, error);
			}
		}

		try {
			return (SimpleDateFormat) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 36 and 43.
	 */
	private static MethodType siteType16() {
		Class[] parameters = new Class[0];
		return MethodType.methodType(SimpleDateFormat.class, parameters);
	}

	/**
	 * Cell 37: the Date for the third entry.
	 */
	private static Date linkRegisteredDate(NamelessUser user) {
		Linkage linked = Linkage.cells.get(37);
		if (linked == null) {
			try {
				linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(37, null, error);
			}
		}

		try {
			return (Date) ((CallSite) linked.get()).getTarget().invokeExact(user);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 37 and 44.
	 */
	private static MethodType siteType17() {
		Class[] parameters = new Class[1];
		parameters[0] = NamelessUser.class;
		return MethodType.methodType(Date.class, parameters);
	}

	/**
	 * Cell 38: adds the fourth entry.
	 */
	private static boolean linkListAdd4(List list, Object value) {
		Linkage linked = Linkage.cells.get(38);
		if (linked == null) {
			try {
				linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(38, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 39: finishes the fourth entry's String.
	 */
	private static String linkToString5(StringBuilder builder) {
		Linkage linked = Linkage.cells.get(39);
		if (linked == null) {
			try {
				linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(39, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 40: takes the second formatted Date after strings[3].
	 */
	private static StringBuilder linkAppendString9(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(40);
		if (linked == null) {
			try {
				linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(40, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 41: starts the fourth entry with strings[3].
	 */
	private static StringBuilder linkAppendString10(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(41);
		if (linked == null) {
			try {
				linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(41, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 42: formats the fourth entry's Date, with cell 43 evaluated before cell 44.
	 */
	private static String linkFormatDate2(SimpleDateFormat format, Date date) {
		Linkage linked = Linkage.cells.get(42);
		if (linked == null) {
			try {
				linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType15()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(42, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, date);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 43: the format for the fourth entry, resolved independently of cell 36.
	 */
	private static SimpleDateFormat linkDateFormat2() {
		Linkage linked = Linkage.cells.get(43);
		if (linked == null) {
			try {
				linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType16()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(43, null, error);
			}
		}

		try {
			return (SimpleDateFormat) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 44: the Date for the fourth entry, resolved independently of cell 37.
	 */
	private static Date linkRegisteredDate2(NamelessUser user) {
		Linkage linked = Linkage.cells.get(44);
		if (linked == null) {
			try {
				linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType17()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(44, null, error);
			}
		}

		try {
			return (Date) ((CallSite) linked.get()).getTarget().invokeExact(user);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 45: adds the fifth and last entry.
	 */
	private static boolean linkListAdd5(List list, Object value) {
		Linkage linked = Linkage.cells.get(45);
		if (linked == null) {
			try {
				linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType13()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(45, null, error);
			}
		}

		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(list, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 46: the String for the fifth entry.
	 */
	private static String linkPlayerName3(APIPlayer player) {
		Linkage linked = Linkage.cells.get(46);
		if (linked == null) {
			try {
				linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(46, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 47: the player for the fifth entry.
	 */
	private static APIPlayer linkApiPlayer9(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(47);
		if (linked == null) {
			try {
				linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(47, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 48: receives the finished list, once per run on the list branch.
	 */
	private static void linkSendList(APIPlayer player, List list) {
		Linkage linked = Linkage.cells.get(48);
		if (linked == null) {
			try {
				linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType18()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(48, null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(player, list);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 48.
	 */
	private static MethodType siteType18() {
		Class[] parameters = new Class[2];
		parameters[0] = APIPlayer.class;
		parameters[1] = List.class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 49: the list's recipient, read after the list is complete.
	 */
	private static APIPlayer linkApiPlayer10(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(49);
		if (linked == null) {
			try {
				linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(49, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 50: receives the caught exception; if this site fails or throws, the fallback text
	 * below is never built.
	 */
	private static void linkPrintException(Exception exception) {
		Linkage linked = Linkage.cells.get(50);
		if (linked == null) {
			try {
				linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType19()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(50, null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(exception);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 50.
	 */
	private static MethodType siteType19() {
		Class[] parameters = new Class[1];
		parameters[0] = Exception.class;
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 51: passes the fallback String on; it has its own cell, so its resolution is
	 * independent of cell 16.
	 */
	private static void linkSendMessage2(APIPlayer player, String text) {
		Linkage linked = Linkage.cells.get(51);
		if (linked == null) {
			try {
				linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType11()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(51, null, error);
			}
		}

		try {
			((CallSite) linked.get()).getTarget().invokeExact(player, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 52: the fallback text's recipient.
	 */
	private static APIPlayer linkApiPlayer11(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(52);
		if (linked == null) {
			try {
				linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(52, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 53: finishes the fallback String.
	 */
	private static String linkToString6(StringBuilder builder) {
		Linkage linked = Linkage.cells.get(53);
		if (linked == null) {
			try {
				linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(53, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 54: takes strings[4] after the player's String.
	 */
	private static StringBuilder linkAppendString11(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(54);
		if (linked == null) {
			try {
				linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(54, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 55: receives the new StringBuilder and the player's String for the fallback.
	 */
	private static StringBuilder linkAppendString12(StringBuilder builder, String text) {
		Linkage linked = Linkage.cells.get(55);
		if (linked == null) {
			try {
				linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(55, null, error);
			}
		}

		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 56: the String for the fallback text.
	 */
	private static String linkPlayerName4(APIPlayer player) {
		Linkage linked = Linkage.cells.get(56);
		if (linked == null) {
			try {
				linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType12()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(56, null, error);
			}
		}

		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 57: the player whose String opens the fallback text.
	 */
	private static APIPlayer linkApiPlayer12(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(57);
		if (linked == null) {
			try {
				linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(57, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 58: the player for hashCode.
	 */
	private static APIPlayer linkApiPlayer13(ForumInfoAction action) {
		Linkage linked = Linkage.cells.get(58);
		if (linked == null) {
			try {
				linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(58, null, error);
			}
		}

		try {
			return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(action);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Computes 1 * 59 + h, where h is the player's hash from cell 59, or 43 for a null player; a
	 * null player thus gives 59 + 43 = 102. The sum wraps on int overflow, so a player hash of
	 * Integer.MAX_VALUE gives a negative result.
	 */
	@Override
	public int hashCode() {
		final int prime = constants[5];
		int result = constants[1];
		final Object apiPlayer = linkApiPlayer13(this);
		int hashCode;
		if (apiPlayer == null) {
			hashCode = constants[6];
		} else {
			hashCode = linkHashCode(apiPlayer);
		}
		result = result * prime + hashCode;
		return result;
	}

	/**
	 * Cell 59: an int hash of the player typed as Object, reached only with a non-null argument.
	 */
	private static int linkHashCode(Object value) {
		Linkage linked = Linkage.cells.get(59);
		if (linked == null) {
			try {
				linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType20()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(59, null, error);
			}
		}

		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Used only by cell 59.
	 */
	private static MethodType siteType20() {
		Class[] parameters = new Class[1];
		parameters[0] = Object.class;
		return MethodType.methodType(Integer.TYPE, parameters);
	}

}
