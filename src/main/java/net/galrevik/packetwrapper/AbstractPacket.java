/*
 * Wraps a ProtocolLib PacketContainer and sends it to, or receives it as if from, a Bukkit player,
 * routing almost every operation through lazily linked method handles instead of direct calls.
 * Class loading fills three tables in order: small integer constants, a string table built by
 * decoding text, and link specs copied from that string table. Each private helper resolves its
 * target once through the static bootstrap method, caches the resulting call site or linkage error
 * in a shared Linkage cell, and invokes it with invokeExact. The constructor checks the container
 * and hands it to assignHandle; the send and receive methods fetch a protocol manager and a
 * container and pass both, with the player, to a linked call.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.xversions.XVersions.Version;

import org.bukkit.entity.Player;

/**
 * Subclasses pass the expected PacketType to the constructor, so a constructed instance starts out
 * with a container that passed the null check and typesMatch.
 */
public abstract class AbstractPacket {

	/**
	 * Public and non-final, so code outside the class can replace it; the constructor hands the
	 * checked container to assignHandle rather than assigning it here.
	 */
	public PacketContainer handle;
	/**
	 * Index table used in place of literal integers throughout the class, so it must be filled
	 * before anything else reads it. Entries 0 to 5 and 16 to 21 equal their own index, while the
	 * middle ones are permuted: for example, entry 6 is 15 and entry 11 is 8.
	 */
	private static int[] intConstants;
	/**
	 * Field types for getter and setter link specs, indexed by the number in a spec's third part:
	 * 0 is PacketContainer and 1 is Version.
	 */
	private static java.lang.Class[] classTypes;
	/**
	 * Decoded text with 21 entries: exception messages in slots 0 to 4, the separator that splits
	 * link specs in slot 5, and the link spec bodies in slots 6 to 20.
	 */
	private static String[] stringTable;
	/**
	 * Fifteen member descriptions; bootstrap parses a call site name as an index into this array.
	 */
	private static String[] linkSpecs;

	static {
		// The order matters: the other two initializers index through intConstants, and
		// initLinkSpecs copies entries out of stringTable.
		initIntConstants();
		initStringTable();
		initLinkSpecs();
	}

	/**
	 * Rejects a null container with stringTable[0] as the message. It then compares the
	 * container's packet type with the expected one through typesMatch; only a container that
	 * passes both checks reaches assignHandle.
	 */
	public AbstractPacket(PacketContainer handle, PacketType type) {
		if (handle == null)
			throw new IllegalArgumentException(stringTable[intConstants[0]]);

		// The nested calls run inside out: appendHandleType starts a fresh builder with the
		// handle's type, appendString adds the stringTable[1] text, appendPacketType adds the
		// expected type, and buildString produces the exception message.
		if (!typesMatch(getPacketType(handle), type))
			throw new IllegalArgumentException(buildString(appendPacketType(appendString(appendHandleType(new StringBuilder(), getHandleType(handle)), stringTable[intConstants[1]]), type)));

		assignHandle(this, handle);
	}

	/**
	 * Hashes the UTF-8 key with a message digest and uses the whole hash as the secret key. It
	 * Base64-decodes the text, runs the cipher in mode intConstants[2] (2, the value of
	 * Cipher.DECRYPT_MODE) and reads the output as UTF-8. Any failure is printed and yields null,
	 * so the table slot it fills becomes null instead of stopping class loading.
	 */
	private static String decryptWithDigestKey(String text, String key) {
		try {
			SecretKeySpec skc = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[2], skc);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Same steps as decryptWithDigestKey, except that the digest is cut by Arrays.copyOf to
	 * intConstants[11] bytes, which is 8, the length a DES key takes, and the algorithm is fixed
	 * to DES. Failures likewise print a stack trace and return null.
	 */
	private static String decryptDes(String text, String key) {
		try {
			SecretKeySpec skc = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[2], skc);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the text to a UTF-8 string and XORs each char with the key, cycling through
	 * the key from position intConstants[0], which is 0. With a three-char key, char 4 of the text
	 * uses key char 4 % 3 = 1. Unlike the cipher variants it has no catch, so invalid Base64
	 * escapes as the decoder's IllegalArgumentException.
	 */
	private static String decodeXor(String text, String key) {
		text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] chars = text.toCharArray();
		char[] cryptChars = key.toCharArray();
		int keyIndex = intConstants[0];
		for (char s : chars) {
			sb.append((char) (s ^ cryptChars[keyIndex % cryptChars.length]));
			keyIndex++;
		}
		return String.valueOf(sb);
	}

	/**
	 * Fills 22 entries from small expressions. In the decimal ones, + and - bind tighter than ^,
	 * so entry 8 is (45+47+13+56) ^ (112+118-160+101) = 161 ^ 171 = 10.
	 */
	private static void initIntConstants() {
		intConstants = new int[22];
		// Both XOR pairs give the same value, so masking one with the complement of the other
		// leaves 0.
		intConstants[0] = (0xe8 ^ 0xb2) & ~(0x9c ^ 0xc6);
		// Entries 1 to 3 come from string lengths: 1, 2 and 3.
		intConstants[1] = " ".length();
		intConstants[2] = "  ".length();
		intConstants[3] = "   ".length();
		intConstants[4] = 0xb2 ^ 0xb6;
		intConstants[5] = 0x22 ^ 0x27;
		intConstants[6] = 0x65 ^ 0 ^ (0x2b ^ 0x41);
		intConstants[7] = 0x35 ^ 0x33;
		intConstants[8] = 45 + 47 - -13 + 56 ^ 112 + 118 - 160 + 101;
		intConstants[9] = 0xb3 ^ 0xb4;
		intConstants[10] = 0xd9 ^ 0xb1 ^ (0x4a ^ 0x2c);
		intConstants[11] = 83 + 16 - 94 + 146 ^ 37 + 116 - 2 + 8;
		intConstants[12] = 0xb3 ^ 0xbf;
		intConstants[13] = 7 + 8 - -88 + 84 ^ 153 + 51 - 95 + 69;
		intConstants[14] = 0x2a ^ 0x27;
		intConstants[15] = 0x41 ^ 0x4a;
		intConstants[16] = 0x88 ^ 0x98;
		intConstants[17] = 0xbf ^ 0xba ^ (0x8d ^ 0x99);
		intConstants[18] = 0x4b ^ 0x59;
		intConstants[19] = 125 + 74 - 176 + 157 ^ 156 + 128 - 274 + 157;
		intConstants[20] = 0x47 ^ 0x53;
		intConstants[21] = 0x4d ^ 0x58;
	}

	/**
	 * True when the first two Version sites, or the last two, return the same reference; ==
	 * compares identity here. The || short-circuits, so the third and fourth sites are not called
	 * when the first pair already matches. The ternary picks 1 or 0 and is compared with 0, which
	 * reduces it to the plain boolean.
	 */
	public boolean isNewVersion() {
		return (getFirstVersion() == getSecondVersion() || getThirdVersion() == getFourthVersion() ? intConstants[1] : intConstants[0]) != 0;
	}

	/**
	 * Allocates intConstants[21] = 21 slots and fills each index 0 to 20 exactly once. The fill
	 * order is not ascending, because each target index goes through intConstants. A slot whose
	 * decrypt fails stays null.
	 */
	private static void initStringTable() {
		stringTable = new String[intConstants[21]];
		stringTable[intConstants[0]] = decryptWithDigestKey("", "");
		stringTable[intConstants[1]] = decryptWithDigestKey("", "");
		stringTable[intConstants[2]] = decodeXor("", "");
		stringTable[intConstants[3]] = decodeXor("", "");
		stringTable[intConstants[4]] = decryptDes("", "");
		stringTable[intConstants[5]] = decodeXor("", "");
		stringTable[intConstants[7]] = decodeXor("", "");
		stringTable[intConstants[9]] = decodeXor("", "");
		stringTable[intConstants[11]] = decryptWithDigestKey("", "");
		stringTable[intConstants[13]] = decodeXor("", "");
		stringTable[intConstants[8]] = decryptWithDigestKey("", "");
		stringTable[intConstants[15]] = decryptWithDigestKey("", "");
		stringTable[intConstants[12]] = decryptWithDigestKey("", "");
		stringTable[intConstants[14]] = decodeXor("", "");
		stringTable[intConstants[10]] = decryptWithDigestKey("", "");
		stringTable[intConstants[6]] = decryptWithDigestKey("", "");
		stringTable[intConstants[16]] = decodeXor("", "");
		stringTable[intConstants[17]] = decodeXor("", "");
		stringTable[intConstants[18]] = decryptDes("", "");
		stringTable[intConstants[19]] = decryptDes("", "");
		stringTable[intConstants[20]] = decryptWithDigestKey("", "");
	}

	/**
	 * Copies stringTable entries 6 to 20 into linkSpecs slots 0 to 14 in a permuted order; for
	 * example, slot 0 gets stringTable[14] and slot 1 gets stringTable[15].
	 */
	private static void initLinkSpecs() {
		linkSpecs = new String[intConstants[6]];
		linkSpecs[intConstants[2]] = stringTable[intConstants[7]];
		linkSpecs[intConstants[8]] = stringTable[intConstants[9]];
		linkSpecs[intConstants[10]] = stringTable[intConstants[11]];
		linkSpecs[intConstants[12]] = stringTable[intConstants[13]];
		linkSpecs[intConstants[14]] = stringTable[intConstants[8]];
		linkSpecs[intConstants[13]] = stringTable[intConstants[15]];
		linkSpecs[intConstants[11]] = stringTable[intConstants[12]];
		linkSpecs[intConstants[9]] = stringTable[intConstants[14]];
		linkSpecs[intConstants[0]] = stringTable[intConstants[10]];
		linkSpecs[intConstants[1]] = stringTable[intConstants[6]];
		linkSpecs[intConstants[5]] = stringTable[intConstants[16]];
		linkSpecs[intConstants[15]] = stringTable[intConstants[17]];
		linkSpecs[intConstants[4]] = stringTable[intConstants[18]];
		linkSpecs[intConstants[7]] = stringTable[intConstants[19]];
		linkSpecs[intConstants[3]] = stringTable[intConstants[20]];
		// classTypes has only two slots, so a field spec can name only type index 0 or 1.
		classTypes = new Class[intConstants[2]];
		classTypes[intConstants[0]] = PacketContainer.class;
		classTypes[intConstants[1]] = Version.class;
	}

	// Resolves a call site from the link spec selected by the numeric name
	private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
		try {
			// The call site name is a decimal index into linkSpecs. The spec is split on the
			// separator in stringTable[5] into owner class, member name, a descriptor or type
			// index, and a kind marker whose length alone selects the lookup.
			String[] linkSplit = linkSpecs[Integer.parseInt(name)].split(stringTable[intConstants[5]]);
			Class<?> targetClass = java.lang.Class.forName(linkSplit[intConstants[0]]);
			String targetMethod = linkSplit[intConstants[1]];
			MethodHandle method = null;
			// Kind by length: 0 or 1 is a static method, 2 a virtual method, 3 an instance getter,
			// 4 a static getter, 5 an instance setter, and anything longer a static setter.
			int linkType = linkSplit[intConstants[3]].length();

			if (linkType <= intConstants[2]) {
				// Method specs carry a JVM descriptor, resolved against this class's loader so
				// that types such as PacketContainer can appear in it.
				MethodType methodType = MethodType.fromMethodDescriptorString(linkSplit[intConstants[2]], AbstractPacket.class.getClassLoader());
				if (linkType == intConstants[2]) {
					method = caller.findVirtual(targetClass, targetMethod, methodType);
				} else {
					method = caller.findStatic(targetClass, targetMethod, methodType);
				}
			} else {
				// Field specs carry an index into classTypes for the field's type instead of a
				// descriptor.
				java.lang.Class<?> fieldType = classTypes[Integer.parseInt(linkSplit[intConstants[2]])];
				if (linkType == intConstants[3]) {
					method = caller.findGetter(targetClass, targetMethod, fieldType);
				} else {
					if (linkType == intConstants[4]) {
						method = caller.findStaticGetter(targetClass, targetMethod, fieldType);
					} else {
						if (linkType == intConstants[5]) {
							method = caller.findSetter(targetClass, targetMethod, fieldType);
						} else {
							method = caller.findStaticSetter(targetClass, targetMethod, fieldType);
						}
					}
				}
			}
			// A ConstantCallSite fixes its target, so each site is linked once and keeps that
			// target.
			return new ConstantCallSite(method);
		} catch (Exception exception) {
			// Any failure, such as a bad index or a missing member, is printed and null is
			// returned. Linkage.linkSite then rejects null as not a CallSite and raises
			// BootstrapMethodError, which the calling helper stores in its cell.
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Goes through cell 8 rather than reading the handle field, so the linked target decides what
	 * is returned.
	 */
	public PacketContainer getHandle() {
		return getHandleContainer(this);
	}

	/**
	 * Fetches a manager from cell 6 and a container from cell 7, then invokes cell 5 with manager,
	 * player and container. Any Exception, including a checked one rethrown by Linkage.pass, is
	 * wrapped with stringTable[3] as the message; linkage errors are Errors and escape unwrapped.
	 */
	@Deprecated
	public void recievePacket(Player player) {
		try {
			invokeLegacyReceive(getProtocolManager(), player, getPacketContainer(this));
		} catch (Exception exception) {
			throw new RuntimeException(stringTable[intConstants[3]], exception);
		}
	}

	public void sendPacket(Player player) {
		// A null player is silently ignored here, unlike in receivePacket, which passes it on.
		if (player == null) return;
		try {
			// Never runs; it only makes InvocationTargetException reachable so that the catch
			// below compiles, since invokeSend can still rethrow one unchecked through
			// Linkage.pass.
			if (false) {
				throw (InvocationTargetException) null;
			}
			invokeSend(getSendProtocolManager(), player, getSendContainer(this));
		} catch (InvocationTargetException exception) {
			// Only InvocationTargetException is wrapped, with stringTable[2] as the message; other
			// exceptions from the linked call propagate unchanged.
			throw new RuntimeException(stringTable[intConstants[2]], exception);
		}
	}

	/**
	 * Same shape as recievePacket, but it uses cells 21, 22 and 20 and wraps failures with
	 * stringTable[4].
	 */
	public void receivePacket(Player player) {
		try {
			invokeReceive(getReceiveProtocolManager(), player, getReceiveContainer(this));
		} catch (Exception exception) {
			throw new RuntimeException(stringTable[intConstants[4]], exception);
		}
	}

	/**
	 * Looks up the static bootstrap method of type (Lookup, String, MethodType) CallSite once and
	 * caches the handle in cell 1. A lookup failure is turned into the matching LinkageError by
	 * Linkage.failure and stored, so every later call rethrows that same error from linkage.get().
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(AbstractPacket.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException exception) {
				// Maps a ReflectiveOperationException to a LinkageError subtype; for example,
				// NoSuchMethodException becomes NoSuchMethodError.
				linkage = Linkage.keep(1, null, Linkage.failure(exception));
			} catch (LinkageError error) {
				linkage = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linkage.get();
	}

	/**
	 * intConstants[0] is 0, so the resulting type takes no parameters and returns Version.
	 */
	private static MethodType noArgVersionType() {
		java.lang.Class<?>[] parameterArray = new java.lang.Class<?>[intConstants[0]];
		return MethodType.methodType(Version.class, parameterArray);
	}

	/**
	 * Builds 1 + 1 + 1 = 3 parameters, matching the signature of bootstrap.
	 */
	private static MethodType bootstrapType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[1] + intConstants[1] + intConstants[1]];
		tmp[intConstants[0]] = MethodHandles.Lookup.class;
		tmp[intConstants[1]] = String.class;
		tmp[intConstants[2]] = MethodType.class;
		return MethodType.methodType(CallSite.class, tmp);
	}

	/**
	 * Pattern shared by every helper below: read the cell, link and store it if it is empty, then
	 * call invokeExact. invokeExact needs the static argument and return types to equal the call
	 * site type exactly, which is why linkSite checks the target type when linking.
	 */
	private static boolean typesMatch(Object handleType, Object expectedType) {
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				// If two threads link at once, keep lets the first stored Linkage win and both
				// threads use it; the other call site is dropped.
				linkage = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(12, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(handleType, expectedType);
		} catch (java.lang.Throwable throwable) {
			// pass rethrows the original throwable unchanged, checked ones included; the throw
			// keyword only satisfies the compiler.
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType objectPairType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[2]];
		tmp[intConstants[0]] = java.lang.Object.class;
		tmp[intConstants[1]] = java.lang.Object.class;
		// The return type is primitive boolean, matching the (boolean) cast on invokeExact in
		// typesMatch.
		return MethodType.methodType(java.lang.Boolean.TYPE, tmp);
	}

	/**
	 * Cell 13; its result is the first argument to typesMatch in the constructor.
	 */
	private static PacketType getPacketType(PacketContainer handle) {
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(13, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToPacketTypeType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(13, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact(handle);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType containerToPacketTypeType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[1]];
		tmp[intConstants[0]] = PacketContainer.class;
		return MethodType.methodType(PacketType.class, tmp);
	}

	/**
	 * Cell 14; used only to finish the constructor's mismatch message.
	 */
	private static String buildString(StringBuilder builder) {
		Linkage linkage = Linkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(14, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderToStringType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(14, null, error);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType builderToStringType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[1]];
		tmp[intConstants[0]] = StringBuilder.class;
		return MethodType.methodType(String.class, tmp);
	}

	/**
	 * Cell 15. The PacketType is cast to Object because the site type is (StringBuilder, Object)
	 * StringBuilder; passing it uncast would change the exact type and fail with
	 * WrongMethodTypeException.
	 */
	private static StringBuilder appendPacketType(StringBuilder builder, PacketType packetText) {
		Linkage linkage = Linkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(15, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendObjectType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(15, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, (java.lang.Object) packetText);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Shared by appendPacketType and appendHandleType, which still link separate cells, 15 and 17.
	 */
	private static MethodType builderAppendObjectType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[2]];
		tmp[intConstants[0]] = StringBuilder.class;
		tmp[intConstants[1]] = java.lang.Object.class;
		return MethodType.methodType(StringBuilder.class, tmp);
	}

	/**
	 * Cell 16, typed (StringBuilder, String) StringBuilder; it appends stringTable[1] in the
	 * middle of the mismatch message.
	 */
	private static StringBuilder appendString(StringBuilder builder, String packetText) {
		Linkage linkage = Linkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(16, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendStringType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(16, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, packetText);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType builderAppendStringType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[2]];
		tmp[intConstants[0]] = StringBuilder.class;
		tmp[intConstants[1]] = String.class;
		return MethodType.methodType(StringBuilder.class, tmp);
	}

	/**
	 * Cell 17; the value from getHandleType is already typed Object, so no cast is needed for
	 * invokeExact.
	 */
	private static StringBuilder appendHandleType(StringBuilder builder, java.lang.Object packetText) {
		Linkage linkage = Linkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(17, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendObjectType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(17, null, error);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, packetText);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 18; its result is only appended to the mismatch message.
	 */
	private static Object getHandleType(PacketContainer handle) {
		Linkage linkage = Linkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(18, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", containerToObjectType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(18, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(handle);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType containerToObjectType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[1]];
		tmp[intConstants[0]] = PacketContainer.class;
		return MethodType.methodType(java.lang.Object.class, tmp);
	}

	/**
	 * Cell 19; invokeExact is written as a statement with no cast because the site returns void.
	 */
	private static void assignHandle(AbstractPacket packetWrapper, PacketContainer handle) {
		Linkage linkage = Linkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(19, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", assignHandleType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(19, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(packetWrapper, handle);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType assignHandleType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[2]];
		tmp[intConstants[0]] = AbstractPacket.class;
		tmp[intConstants[1]] = PacketContainer.class;
		return MethodType.methodType(java.lang.Void.TYPE, tmp);
	}

	/**
	 * Cell 6, used by recievePacket; sendPacket and receivePacket link their own sites of the same
	 * type in cells 10 and 21.
	 */
	private static ProtocolManager getProtocolManager() {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgProtocolManagerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(6, null, error);
			}
		}
		try {
			return (ProtocolManager) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType noArgProtocolManagerType() {
		java.lang.Class<?>[] parameterArray = new java.lang.Class<?>[intConstants[0]];
		return MethodType.methodType(ProtocolManager.class, parameterArray);
	}

	/**
	 * Cell 5; it has the same (ProtocolManager, Player, PacketContainer) void type as cells 9 and
	 * 20, each linked separately.
	 */
	private static void invokeLegacyReceive(ProtocolManager protocolManager, Player recipient, PacketContainer packetContainer) {
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", managerPlayerPacketType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(5, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(protocolManager, recipient, packetContainer);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType managerPlayerPacketType() {
		// intConstants[2] + intConstants[1] = 3 slots.
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[2] + intConstants[1]];
		tmp[intConstants[0]] = ProtocolManager.class;
		tmp[intConstants[1]] = Player.class;
		tmp[intConstants[2]] = PacketContainer.class;
		return MethodType.methodType(java.lang.Void.TYPE, tmp);
	}

	/**
	 * Cell 7 supplies the container that recievePacket passes on.
	 */
	private static PacketContainer getPacketContainer(AbstractPacket packetWrapper) {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToContainerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(7, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(packetWrapper);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static MethodType packetToContainerType() {
		java.lang.Class<?>[] tmp = new java.lang.Class<?>[intConstants[1]];
		tmp[intConstants[0]] = AbstractPacket.class;
		return MethodType.methodType(PacketContainer.class, tmp);
	}

	/**
	 * Cell 8, with the same type as cells 7, 11 and 22; it backs getHandle.
	 */
	private static PacketContainer getHandleContainer(AbstractPacket packetWrapper) {
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToContainerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(8, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(packetWrapper);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 9, called by sendPacket with the manager from cell 10 and the container from cell 11.
	 */
	private static void invokeSend(ProtocolManager protocolManager, Player recipient, PacketContainer packetContainer) {
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", managerPlayerPacketType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(9, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(protocolManager, recipient, packetContainer);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static ProtocolManager getSendProtocolManager() {
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgProtocolManagerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(10, null, error);
			}
		}
		try {
			return (ProtocolManager) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static PacketContainer getSendContainer(AbstractPacket packetWrapper) {
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToContainerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(11, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(packetWrapper);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 20, called by receivePacket with results from cells 21 and 22.
	 */
	private static void invokeReceive(ProtocolManager protocolManager, Player recipient, PacketContainer packetContainer) {
		Linkage linkage = Linkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(20, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", managerPlayerPacketType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(20, null, error);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(protocolManager, recipient, packetContainer);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static ProtocolManager getReceiveProtocolManager() {
		Linkage linkage = Linkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(21, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgProtocolManagerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(21, null, error);
			}
		}
		try {
			return (ProtocolManager) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static PacketContainer getReceiveContainer(AbstractPacket packetWrapper) {
		Linkage linkage = Linkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(22, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", packetToContainerType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(22, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(packetWrapper);
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 0; isNewVersion compares its result by reference with that of cell 2.
	 */
	private static Version getFirstVersion() {
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgVersionType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(0, null, error);
			}
		}
		try {
			return (Version) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static Version getSecondVersion() {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgVersionType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(2, null, error);
			}
		}
		try {
			return (Version) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Cell 3; isNewVersion compares its result with that of cell 4, and calls it only when the
	 * first pair differs.
	 */
	private static Version getThirdVersion() {
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgVersionType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(3, null, error);
			}
		}
		try {
			return (Version) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	private static Version getFourthVersion() {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgVersionType()), null);
			} catch (java.lang.LinkageError error) {
				linkage = Linkage.keep(4, null, error);
			}
		}
		try {
			return (Version) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (java.lang.Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	// Lazily linked call sites, one cell per site; a failed link is kept and rethrown on every use
	private static final class Linkage {
		/**
		 * 23 cells, indices 0 to 22: one per helper above, plus cell 1 for the bootstrap handle. A
		 * cell changes only once, from null to a Linkage, because keep writes only into an empty
		 * cell.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
		/**
		 * Callers pass either a value with a null error, or a null value with an error.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet stores only into an empty cell, so on a race the first Linkage stays; the
		 * one returned is read back from the cell, not necessarily the one built here.
		 */
		static Linkage keep(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new Linkage(value, error));
			return cells.get(index);
		}

		/**
		 * Rethrows the stored error on every call, so a failed link is never retried.
		 */
		Object get() {
			if (error != null) throw error;
			return value;
		}

		/**
		 * Invokes the bootstrap handle with (lookup, name, type) and checks that the result is a
		 * CallSite whose target type equals args[2], the requested type. Errors pass through as
		 * they are; any other throwable, including the ClassCastException for a null or wrong
		 * result, becomes a BootstrapMethodError.
		 */
		static Object linkSite(java.lang.invoke.MethodHandle bootstrap, Object... args) {
			try {
				Object result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
				if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
				return result;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Requires a bootstrap with at least two parameters and Lookup first, invokes it, and
		 * passes the result through an identity handle for the class in args[2], which casts or
		 * unboxes it to that type.
		 */
		static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() < 2) throw new BootstrapMethodError();
				if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		/**
		 * Returns the cause directly when it is already a LinkageError. Otherwise it picks
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, defaulting
		 * to IncompatibleClassChangeError, and attaches the cause, or the exception itself when
		 * there is none.
		 */
		static java.lang.LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof java.lang.LinkageError) return (java.lang.LinkageError) exception.getCause();
			java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
			if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
			if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
			error.initCause((exception.getCause() == null ? exception : exception.getCause()));
			return error;
		}

		/**
		 * Throws the given throwable unchecked by casting it to an inferred unchecked type, so it
		 * never returns. The RuntimeException return type lets callers write throw pass(...) so
		 * the compiler sees that branch end.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}
}
