/*
 * Wraps a ProtocolLib PacketContainer for the server's block action packet, exposing its block
 * position, two integer fields and block material through getter and setter pairs that read and
 * write fields by index. The static initializer fills a table of index constants, then a table of
 * strings decoded by three decrypt helpers, then a descriptor table copied from those strings.
 * This order matters because each later step indexes the tables built before it. The bootstrap
 * method turns one descriptor entry into a method or field handle held in a constant call site.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Material;

/**
 * Wrapper for the block action packet sent by the server.
 */
public class WrapperPlayServerBlockAction extends AbstractPacket {
	/**
	 * Decoded strings; the entry at numbers[0] is also the regex that bootstrap splits descriptors
	 * with.
	 */
	private static String[] strings;
	/**
	 * Field types that bootstrap picks by index when a descriptor names a field.
	 */
	private static Class[] fieldTypes;
	private static String[] siteDescriptors;
	/**
	 * Index constants used in place of literals throughout, so this table must be filled before
	 * any other static table is built.
	 */
	private static int[] numbers;
	public static final PacketType TYPE;
	
	static {
		initNumbers();
		initStrings();
		initSiteDescriptors();
		TYPE = PacketType.Play.Server.BLOCK_ACTION;
	}
	
	private static void initStrings() {
		// decryptDes and decryptCipher return null on failure, so a slot filled by either of them
		// can end up null.
		String[] decoded = new String[numbers[13]];
		decoded[numbers[0]] = decryptXor(
			"",
			"");
		decoded[numbers[1]] = decryptXor(
			"",
			"");
		decoded[numbers[3]] = decryptXor(
			"",
			"");
		decoded[numbers[2]] = decryptDes(
			"",
			"");
		decoded[numbers[4]] = decryptCipher(
			"",
			"");
		decoded[numbers[5]] = decryptXor(
			"",
			"");
		decoded[numbers[9]] = decryptCipher(
			"",
			"");
		decoded[numbers[7]] = decryptCipher(
			"",
			"");
		decoded[numbers[10]] = decryptCipher(
			"",
			"");
		decoded[numbers[11]] = decryptDes(
			"",
			"");
		decoded[numbers[12]] = decryptDes(
			"",
			"");
		decoded[numbers[8]] = decryptCipher(
			"",
			"");
		decoded[numbers[6]] = decryptCipher(
			"",
			"");
		strings = decoded;
	}
	
	private static void initNumbers() {
		numbers = new int[14];
		numbers[0] = (50 ^ 21) & ~ (102 ^ 65);
		// numbers[1], numbers[3] and numbers[2] are string lengths giving 1, 2 and 3; the other
		// entries come from XOR and arithmetic expressions.
		numbers[1] = " ".length();
		numbers[2] = "   ".length();
		numbers[3] = "  ".length();
		numbers[4] = 83 ^ 55 ^ (251 ^ 155);
		numbers[5] = 26 + 59 - -45 + 39 ^ 39 + 17 - 19 + 135;
		numbers[6] = 175 ^ 161 ^ "  ".length();
		numbers[7] = 42 ^ 59 ^ (172 ^ 186);
		numbers[8] = 166 ^ 173;
		numbers[9] = 29 ^ 52 ^ (74 ^ 101);
		numbers[10] = 98 ^ 106;
		numbers[11] = 127 ^ 115 ^ (182 ^ 179);
		numbers[12] = 243 ^ 199 ^ (150 ^ 168);
		numbers[13] = 250 ^ 164 ^ (118 ^ 37);
	}
	
	// Descriptor table and field types read by the bootstrap method
	private static void initSiteDescriptors() {
		siteDescriptors = new String[numbers[6]];
		siteDescriptors[numbers[7]] = strings[numbers[1]];
		siteDescriptors[numbers[4]] = strings[numbers[3]];
		siteDescriptors[numbers[8]] = strings[numbers[2]];
		siteDescriptors[numbers[5]] = strings[numbers[4]];
		siteDescriptors[numbers[1]] = strings[numbers[5]];
		siteDescriptors[numbers[9]] = strings[numbers[9]];
		siteDescriptors[numbers[10]] = strings[numbers[7]];
		siteDescriptors[numbers[2]] = strings[numbers[10]];
		siteDescriptors[numbers[11]] = strings[numbers[11]];
		siteDescriptors[numbers[12]] = strings[numbers[12]];
		siteDescriptors[numbers[3]] = strings[numbers[8]];
		siteDescriptors[numbers[0]] = strings[numbers[6]];
		// Two slots (numbers[3] is 2): PacketContainer at index 1 and PacketType at numbers[0].
		fieldTypes = new Class[numbers[3]];
		fieldTypes[numbers[1]] = PacketContainer.class;
		fieldTypes[numbers[0]] = PacketType.class;
	}
	
	private static String decryptDes(String obj, String key) {
		try {
			// The key bytes are the digest of the key string, cut to numbers[10] bytes before
			// being used as a DES key.
			SecretKeySpec keySpec = new SecretKeySpec(
				Arrays.copyOf(MessageDigest
					.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)),
					numbers[10]),
				"DES");
			Cipher des = Cipher
				.getInstance("DES");
			// Opmode numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
			des.init(numbers[3], keySpec);
			return new String(des.doFinal(
				Base64.getDecoder()
					.decode(obj.getBytes(StandardCharsets.UTF_8))),
				StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure in the digest, key setup, Base64 decoding or decryption is printed and
			// turned into a null result instead of an exception.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Wraps an existing container; the fixed packet type is passed to AbstractPacket along with
	 * it.
	 */
	public WrapperPlayServerBlockAction(final PacketContainer packet) {
		super(packet, PacketType.Play.Server.BLOCK_ACTION);
	}

	public BlockPosition getLocation() {
		return this.handle.getBlockPositionModifier().read(numbers[0]);
	}

	public int getByte1() {
		return this.handle.getIntegers().read(numbers[0]);
	}

	public int getByte2() {
		// Reads the integer field at index numbers[1], which is 1; getByte1 reads the one at
		// numbers[0].
		return this.handle.getIntegers().read(numbers[1]);
	}

	public Material getBlockType() {
		return this.handle.getBlocks().read(numbers[0]);
	}

	public void setLocation(final BlockPosition value) {
		this.handle.getBlockPositionModifier().write(numbers[0], value);
	}

	public void setByte1(final int value) {
		this.handle.getIntegers().write(numbers[0], value);
	}

	public void setByte2(final int value) {
		this.handle.getIntegers().write(numbers[1], value);
	}

	public void setBlockType(final Material value) {
		this.handle.getBlocks().write(numbers[0], value);
	}

	public WrapperPlayServerBlockAction() {
		super(new PacketContainer(PacketType.Play.Server.BLOCK_ACTION),
			PacketType.Play.Server.BLOCK_ACTION);
		// Gives the freshly created packet default values for its fields rather than leaving them
		// unset.
		this.handle.getModifier().writeDefaults();
	}
	
	private static String decryptXor(String obj, String key) {
		// Input is Base64-decoded into a UTF-8 string, then each char is XORed with the key char
		// at keyIndex modulo the key length, so the key repeats; for example a 3-char key over a
		// 5-char input uses key chars 0, 1, 2, 0, 1.
		obj = new String(Base64.getDecoder()
			.decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// keyIndex and index start at the same value and advance together.
		int keyIndex = numbers[0];
		char[] chars = obj.toCharArray();
		int length = chars.length;
		int index = numbers[0];
		while (
			index < length) {
			char c = chars[index];
			result.append((char) (c
				^ keyChars[
					keyIndex % keyChars.length]));
			++keyIndex;
			++index;
		}
		return String.valueOf(result);
	}
	
	private static String decryptCipher(String obj, String key) {
		try {
			// Unlike decryptDes, the whole digest becomes the key without truncation.
			SecretKeySpec keySpec = new SecretKeySpec(
				MessageDigest
					.getInstance("")
					.digest(key.getBytes(StandardCharsets.UTF_8)),
				"");
			Cipher cipher = Cipher
				.getInstance("");
			cipher.init(numbers[3], keySpec);
			return new String(cipher.doFinal(
				Base64.getDecoder()
					.decode(obj.getBytes(StandardCharsets.UTF_8))),
				StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The call-site name is a decimal index into siteDescriptors; that entry splits into
			// the owner class name, the member name, a type entry and a kind marker.
			final String[] keys = WrapperPlayServerBlockAction.siteDescriptors[Integer.parseInt(name)].split(WrapperPlayServerBlockAction.strings[WrapperPlayServerBlockAction.numbers[0]]);
			final Class<?> owner = Class.forName(keys[WrapperPlayServerBlockAction.numbers[0]]);
			final String methodName = keys[WrapperPlayServerBlockAction.numbers[1]];
			MethodHandle handle = null;
			// the length of this entry selects the kind of member to look up
			final int lookupType = keys[WrapperPlayServerBlockAction.numbers[2]].length();
			// Kind lengths above 2 mean field access, and keys[2] is then an index into
			// fieldTypes; for example, length 3 (numbers[2]) gives an instance getter.
			if (lookupType > WrapperPlayServerBlockAction.numbers[3]) {
				final Class<?> returnType = WrapperPlayServerBlockAction.fieldTypes[Integer.parseInt(keys[WrapperPlayServerBlockAction.numbers[3]])];
				if (lookupType == WrapperPlayServerBlockAction.numbers[2]) {
					handle = lookup.findGetter(owner, methodName, returnType);
				}
				else if (lookupType == WrapperPlayServerBlockAction.numbers[4]) {
					handle = lookup.findStaticGetter(owner, methodName, returnType);
				}
				else if (lookupType == WrapperPlayServerBlockAction.numbers[5]) {
					handle = lookup.findSetter(owner, methodName, returnType);
				}
				else {
					handle = lookup.findStaticSetter(owner, methodName, returnType);
				}
			}
			else {
				// Otherwise keys[2] is a JVM method descriptor resolved with this class's loader;
				// length 2 selects a virtual method, and any other length selects a static one.
				final MethodType t = MethodType.fromMethodDescriptorString(keys[WrapperPlayServerBlockAction.numbers[3]], WrapperPlayServerBlockAction.class.getClassLoader());
				if (lookupType == WrapperPlayServerBlockAction.numbers[3]) {
					handle = lookup.findVirtual(owner, methodName, t);
				}
				else {
					handle = lookup.findStatic(owner, methodName, t);
				}
			}
			// The handle is bound permanently; on any exception the stack trace is printed and
			// null is returned instead of a call site.
			return new ConstantCallSite(handle);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
