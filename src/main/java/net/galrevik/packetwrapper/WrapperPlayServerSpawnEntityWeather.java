/*
 * Wraps a packet container and exposes five int fields (entity ID, type, X, Y and Z) plus lookup
 * of the entity the packet names. Getters read a field through a chain of private static helpers:
 * wrapper to PacketContainer, container to StructureModifier, read at a fixed index, then cast and
 * unbox. Setters run the same chain in reverse, ending in a write. Each helper links its own call
 * site on first use, through bootstrap and the string tables built in the static initializer, and
 * caches it in a fixed CallLinkage cell. Linking therefore depends on initConstants,
 * initEncodedStrings and initLinkTables having run in that order.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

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

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Each public accessor delegates every step, including boxing and unboxing, to a linked call site,
 * so none of them touches the container directly.
 */
public class WrapperPlayServerSpawnEntityWeather extends AbstractPacket {
	
	/**
	 * Link descriptors indexed by call-site name; bootstrap splits an entry into owner class,
	 * member name, descriptor or type index, and a kind marker.
	 */
	private static String[] linkNames;
	/**
	 * Field types for field-kind link entries; a descriptor's third part, parsed as an int,
	 * selects the slot.
	 */
	private static Class[] linkTypes;
	/**
	 * Strings produced by the decoders; slot 0 is the separator bootstrap splits on, and slots 1
	 * to 14 are copied into linkNames.
	 */
	private static String[] encodedStrings;
	/**
	 * Small ints used as array indices, sizes, field positions and the cipher mode; filled first
	 * because every later initializer reads them.
	 */
	private static int[] constants;
	
	/**
	 * Packet type handled by this wrapper.
	 */
	public static final PacketType TYPE;

	static {
		// The order is required: the decoders and array sizes read constants, the link tables copy
		// encodedStrings, and resolvePacketType links through those tables.
		initConstants();
		initEncodedStrings();
		initLinkTables();
		// TYPE has its own call site in cell 0, separate from the cells the constructors use for
		// their packet types.
		TYPE = resolvePacketType();
	}
    
	public WrapperPlayServerSpawnEntityWeather() {
		// The new container gets its type from cell 29, while the type handed to the superclass
		// comes from cell 30; each is linked independently on first use.
		super(new PacketContainer(resolvePacketTypeForContainer()), resolvePacketTypeForSuper());
		// After super has stored the container, this reads it back through the
		// wrapper-to-container helper and passes its modifier to writeDefaults; the returned
		// modifier is discarded.
		writeDefaults(getFieldModifierForDefaults(getHandleForDefaults(this)));
	}
	
	public WrapperPlayServerSpawnEntityWeather(PacketContainer packet) {
		// The given container is used as is, and no defaults are written, so its current field
		// values remain; its type comes from cell 49.
		super(packet, resolvePacketTypeForWrapped());
	}

	/**
	 * Retrieve Entity ID.
	 * @return The current Entity ID
	 */
	public int getEntityID() {
		// Index constants[0] is 0; if the value read is not an Integer, the cast throws
		// ClassCastException before unboxing.
		return unboxIntForGetEntityID((Integer) readFieldForGetEntityID(getFieldModifierForGetEntityID(getHandleForGetEntityID(this)), constants[0]));
	}

	/**
	 * Set Entity ID.
	 * @param value - new value.
	 */
	public void setEntityID(int value) {
		// The value is boxed by a linked site, then written at index 0 of a modifier obtained from
		// this wrapper's container; the write's returned modifier is ignored.
		writeFieldForSetEntityID(getFieldModifierForSetEntityID(getHandleForSetEntityID(this)), constants[0], boxIntForSetEntityID(value));
	}

	/**
	 * Retrieve Type.
	 * @return The current Type
	 */
	public int getType() {
		// Reads index constants[1], which is 4, so the type field is the fifth int slot, not the
		// second.
		return unboxIntForGetType((Integer) readFieldForGetType(getFieldModifierForGetType(getHandleForGetType(this)), constants[1]));
	}

	/**
	 * Set Type.
	 * @param value - new value.
	 */
	public void setType(int value) {
		// Writes at index 4, the same slot getType reads, so the two stay paired.
		writeFieldForSetType(getFieldModifierForSetType(getHandleForSetType(this)), constants[1], boxIntForSetType(value));
	}

	/**
	 * Retrieve X.
	 * @return The current X
	 */
	public int getX() {
		// Reads index constants[2], which is 1.
		return unboxIntForGetX((Integer) readFieldForGetX(getFieldModifierForGetX(getHandleForGetX(this)), constants[2]));
	}

	/**
	 * Set X.
	 * @param value - new value.
	 */
	public void setX(int value) {
		// Writes at index 1, matching getX.
		writeFieldForSetX(getFieldModifierForSetX(getHandleForSetX(this)), constants[2], boxIntForSetX(value));
	}

	/**
	 * Retrieve Y.
	 * @return The current Y
	 */
	public int getY() {
		// Reads index constants[3], which is 2.
		return unboxIntForGetY((Integer) readFieldForGetY(getFieldModifierForGetY(getHandleForGetY(this)), constants[3]));
	}

	/**
	 * Set Y.
	 * @param value - new value.
	 */
	public void setY(int value) {
		// Writes at index 2, matching getY.
		writeFieldForSetY(getFieldModifierForSetY(getHandleForSetY(this)), constants[3], boxIntForSetY(value));
	}

	/**
	 * Retrieve Z.
	 * @return The current Z
	 */
	public int getZ() {
		// Reads index constants[4], which is 3.
		return unboxIntForGetZ((Integer) readFieldForGetZ(getFieldModifierForGetZ(getHandleForGetZ(this)), constants[4]));
	}

	/**
	 * Set Z.
	 * @param value - new value.
	 */
	public void setZ(int value) {
		// Writes at index 3, matching getZ.
		writeFieldForSetZ(getFieldModifierForSetZ(getHandleForSetZ(this)), constants[4], boxIntForSetZ(value));
	}
	
	public Entity getEntity(PacketEvent event) {
		// Resolves the event's Player, then that player's World, and passes both this wrapper and
		// the world to the site in cell 6.
		return findEntity(this, getWorld(getPlayer(event)));
	}
	
	public Entity getEntity(World world) {
		// Builds a world-aware modifier from this wrapper's container and reads index 0 from it;
		// the result is cast to Entity, so a non-Entity value throws ClassCastException.
		return (Entity) readEntity(getEntityModifier(getHandleForEntity(this), world), constants[0]);
	}

	private static String decryptDesKeyed(String obj, String key) {
		try {
			// The digest of the key's UTF-8 bytes is cut or zero-padded by Arrays.copyOf to
			// constants[8], which is 8 bytes, the length a DES key takes.
			SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// constants[3] is 2, the value Cipher defines as DECRYPT_MODE.
			cipher.init(constants[3], secretKeySpec);
			// The input is Base64 text, which is decoded to bytes before decryption, and the
			// plaintext bytes are read back as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception) {
			// Any failure, such as an unknown algorithm, bad padding or bad Base64, is printed and
			// the method returns null, so the caller's slot in encodedStrings ends up null.
			exception.printStackTrace();
			return null;
		}
	}

	private static String decodeXor(String obj, String key) {
		// The Base64 payload is first turned into a UTF-8 string, and the XOR works on its chars
		// rather than on raw bytes.
		String decoded = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder stringBuilder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		// keyIndex and index both start at constants[0], which is 0, and advance together, so the
		// key cycles: with a three-char key, chars 0, 1, 2, 3 use key chars 0, 1, 2, 0.
		int keyIndex = constants[0];
		char[] chars = decoded.toCharArray();
		int length = chars.length;
		int index = constants[0];
		while (index < length) {
			char c = chars[index];
			// XOR with the same key char restores the original char, so this one loop serves both
			// directions.
			stringBuilder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++index;
		}
		return String.valueOf(stringBuilder);
	}

	private static String decryptDes(String obj, String key) {
		try {
			// Unlike decryptDesKeyed, the whole digest is used as key material, with no truncation
			// to 8 bytes.
			SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// Mode 2, decrypt, as in decryptDesKeyed.
			cipher.init(constants[3], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception) {
			// Failures print their stack trace and return null, as in the keyed variant.
			exception.printStackTrace();
			return null;
		}
	}

	private static void initConstants() {
		// Sixteen slots, each set from constant arithmetic; in order they hold 0, 4, 1, 2, 3, 5,
		// 14, 12, 8, 10, 13, 9, 7, 6, 11, 15.
		constants = new int[16];
		// Worked value: 0x63^0x32 is 0x51, 0x38^0x6C is 0x54, giving 5; with + binding tighter
		// than ^, the right side is 178^183^-1, which is 5^-1, or -6; 5 & -6 is 0.
		constants[0] = (0x63 ^ 0x32 ^ (0x38 ^ 0x6C)) & (50 + 81 - 57 + 104 ^ 81 + 91 - 166 + 177 ^ -" ".length());
		constants[1] = 0x68 ^ 0x67 ^ (0xAC ^ 0xA7);
		// The lengths of one, two and three spaces give 1, 2 and 3.
		constants[2] = " ".length();
		constants[3] = "  ".length();
		constants[4] = "   ".length();
		constants[5] = 0x7E ^ 0x7B;
		constants[6] = 0x8F ^ 0x85 ^ (0xA8 ^ 0xAC);
		// 0xD9^0xC7 is 0x1E and 0x2F^0x3D is 0x12, so the slot holds 0x0C, which is 12.
		constants[7] = 0xD9 ^ 0xC7 ^ (0x2F ^ 0x3D);
		constants[8] = 0x6E ^ 0x66;
		constants[9] = 0x8B ^ 0x81;
		constants[10] = 0x85 ^ 0x93 ^ (0x5D ^ 0x46);
		constants[11] = 0xAD ^ 0xB1 ^ (0xA1 ^ 0xB4);
		constants[12] = 0xB2 ^ 0xB5;
		constants[13] = 0x26 ^ 0x49 ^ (0xD3 ^ 0xBA);
		constants[14] = 1 ^ 0xA;
		// 0xD9^0x95 is 0x4C and 0x27^0x64 is 0x43, giving 15, the size initEncodedStrings uses.
		constants[15] = 0xD9 ^ 0x95 ^ (0x27 ^ 0x64);
	}

	/**
	 * Links a call site from the link table entry whose index is given as the site name.
	 */
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws IllegalAccessException, NoSuchMethodException {
		try {
			MethodHandle methodHandle = null;
			// The site name is parsed as an int that indexes linkNames, and the entry is split on
			// encodedStrings[0]; parts[0] is the owner class, loaded with Class.forName.
			String[] parts = linkNames[Integer.parseInt(name)].split(encodedStrings[constants[0]]);
			Class<?> owner = Class.forName(parts[constants[0]]);
			// parts[constants[2]] is parts[1], the member name.
			String memberName = parts[constants[2]];
			// The kind is the length of parts[3], not its text; lengths 0 to 2 select methods and
			// longer ones select fields.
			int kind = parts[constants[4]].length();
			if (kind <= constants[3]) {
				// parts[2] is a JVM method descriptor resolved against this class's loader; a
				// length of 2 means virtual, and 0 or 1 means static.
				MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], WrapperPlayServerSpawnEntityWeather.class.getClassLoader());
				if (kind == constants[3]) {
					methodHandle = lookup.findVirtual(owner, memberName, descriptor);
				} else {
					methodHandle = lookup.findStatic(owner, memberName, descriptor);
				}
			} else {
				// For fields, parts[2] is an int index into linkTypes: 0 gives PacketType and 1
				// gives PacketContainer.
				Class fieldType = linkTypes[Integer.parseInt(parts[constants[3]])];
				// A length of 3 gives an instance getter, 4 a static getter, 5 an instance setter,
				// and any longer length a static setter.
				if (kind == constants[4]) {
					methodHandle = lookup.findGetter(owner, memberName, fieldType);
				} else if (kind == constants[1]) {
					methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
				} else if (kind == constants[5]) {
					methodHandle = lookup.findSetter(owner, memberName, fieldType);
				} else {
					methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
				}
			}
			// A ConstantCallSite never changes target, so caching it per cell is enough.
			return new ConstantCallSite(methodHandle);
		}
		catch (Exception exception) {
			// On failure this prints the trace and returns null; link then rejects the null as not
			// a CallSite, and that surfaces as a BootstrapMethodError.
			exception.printStackTrace();
			return null;
		}
	}

	private static void initEncodedStrings() {
		// Fifteen slots, with each index 0 to 14 written exactly once below.
		encodedStrings = new String[constants[15]];
		// Slot 0 receives the separator bootstrap splits descriptors on, so it must be decoded
		// before any call site links.
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[0]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[2]] = WrapperPlayServerSpawnEntityWeather.decryptDesKeyed("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[3]] = WrapperPlayServerSpawnEntityWeather.decodeXor("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[4]] = WrapperPlayServerSpawnEntityWeather.decryptDesKeyed("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[1]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[5]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[13]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[12]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[8]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[11]] = WrapperPlayServerSpawnEntityWeather.decodeXor("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[9]] = WrapperPlayServerSpawnEntityWeather.decryptDes("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[14]] = WrapperPlayServerSpawnEntityWeather.decryptDesKeyed("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[7]] = WrapperPlayServerSpawnEntityWeather.decryptDesKeyed("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[10]] = WrapperPlayServerSpawnEntityWeather.decodeXor("", "");
		WrapperPlayServerSpawnEntityWeather.encodedStrings[constants[6]] = WrapperPlayServerSpawnEntityWeather.decryptDesKeyed("", "");
	}

	private static void initLinkTables() {
		// Fourteen entries, and the assignments below cover each index 0 to 13 once;
		// linkNames[12], for example, takes encodedStrings[1].
		linkNames = new String[constants[6]];
		linkNames[constants[7]] = encodedStrings[constants[2]];
		linkNames[constants[8]] = encodedStrings[constants[3]];
		linkNames[constants[9]] = encodedStrings[constants[4]];
		linkNames[constants[10]] = encodedStrings[constants[1]];
		linkNames[constants[11]] = encodedStrings[constants[5]];
		linkNames[constants[12]] = encodedStrings[constants[13]];
		linkNames[constants[1]] = encodedStrings[constants[12]];
		linkNames[constants[3]] = encodedStrings[constants[8]];
		linkNames[constants[0]] = encodedStrings[constants[11]];
		linkNames[constants[13]] = encodedStrings[constants[9]];
		linkNames[constants[14]] = encodedStrings[constants[14]];
		linkNames[constants[4]] = encodedStrings[constants[7]];
		linkNames[constants[2]] = encodedStrings[constants[10]];
		linkNames[constants[5]] = encodedStrings[constants[6]];
		// Two slots, 0 and 1, the only values a field descriptor's type index may take.
		linkTypes = new Class[constants[3]];
		linkTypes[constants[0]] = PacketType.class;
		linkTypes[constants[2]] = PacketContainer.class;
	}

	private static int unboxIntForGetEntityID(Integer boxed) {
		// Cell 9 is this helper's own slot; null means no thread has linked it yet, so the first
		// call pays for linking and later calls skip straight to invocation.
		CallLinkage callLinkage = CallLinkage.cells.get(9);
		if (callLinkage == null) {
			try {
				// link calls bootstrap through the handle from cell 1 with this class's lookup, a
				// site name, and the type (Integer)int; it checks the site's target has exactly
				// that type, so the invokeExact below cannot mismatch.
				callLinkage = CallLinkage.keep(9, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.boxedToIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				// A linkage failure is cached too, so every later call rethrows the same error
				// from get() instead of retrying.
				callLinkage = CallLinkage.keep(9, null, linkageError);
			}
		}
		try {
			// invokeExact needs the call's static type to equal the target type exactly; the
			// Integer argument and the int cast supply (Integer)int.
			return (int)((CallSite)callLinkage.get()).getTarget().invokeExact(boxed);
		}
		catch (Throwable throwable) {
			// pass rethrows the original throwable unchanged, checked or not; writing throw in
			// front tells the compiler this path never returns.
			throw CallLinkage.pass(throwable);
		}
	}

	private static Player getPlayer(PacketEvent packetEvent) {
		// Cell 8, typed (PacketEvent)Player; getEntity(PacketEvent) feeds its result to getWorld.
		CallLinkage callLinkage = CallLinkage.cells.get(8);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(8, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.eventToPlayerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(8, null, linkageError);
			}
		}
		try {
			return (Player)((CallSite)callLinkage.get()).getTarget().invokeExact(packetEvent);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 10, typed (StructureModifier, int)Object; getEntityID passes index 0 and casts the
	 * result to Integer.
	 */
	private static Object readFieldForGetEntityID(StructureModifier structureModifier, int index) {
		CallLinkage callLinkage = CallLinkage.cells.get(10);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(10, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(10, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * The type (Player)World, which link compares against getWorld's call site.
	 */
	private static MethodType playerToWorldSignature() {
		Class<?>[] classArray = new Class[]{Player.class};
		return MethodType.methodType(World.class, classArray);
	}

	private static World getWorld(Player player) {
		// Cell 7, typed (Player)World; its result is the world passed on to findEntity.
		CallLinkage callLinkage = CallLinkage.cells.get(7);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(7, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.playerToWorldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(7, null, linkageError);
			}
		}
		try {
			return (World)((CallSite)callLinkage.get()).getTarget().invokeExact(player);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Cell 0; called once from the static initializer to fill TYPE, after the link tables exist.
	 */
	private static PacketType resolvePacketType() {
		CallLinkage callLinkage = CallLinkage.cells.get(0);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(0, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(0, null, linkageError);
			}
		}
		try {
			// The site takes no arguments, matching packetTypeSignature's empty parameter list.
			return (PacketType)((CallSite)callLinkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Entity findEntity(WrapperPlayServerSpawnEntityWeather wrapper, World world) {
		// Cell 6, typed (WrapperPlayServerSpawnEntityWeather, World)Entity, so the wrapper itself
		// is passed to the linked target.
		CallLinkage callLinkage = CallLinkage.cells.get(6);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(6, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperWorldToEntitySignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(6, null, linkageError);
			}
		}
		try {
			return (Entity)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper, world);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds a MethodHandle rather than a CallSite: the handle every other helper uses
		// to reach bootstrap.
		CallLinkage callLinkage = CallLinkage.cells.get(1);
		if (callLinkage == null) {
			try {
				// The method is found by name with the exact signature (Lookup, String,
				// MethodType)CallSite that bootstrap declares.
				callLinkage = CallLinkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerSpawnEntityWeather.class, "", WrapperPlayServerSpawnEntityWeather.bootstrapSignature()), null);
			}
			catch (ReflectiveOperationException reflectiveOperationException) {
				// failure turns the reflective exception into a LinkageError so it can be cached
				// like any other linking failure.
				callLinkage = CallLinkage.keep(1, null, CallLinkage.failure(reflectiveOperationException));
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(1, null, linkageError);
			}
		}
		// get() throws the cached error if lookup failed, so every helper relying on this handle
		// fails the same way.
		return (MethodHandle)callLinkage.get();
	}

	/**
	 * The type (PacketEvent)Player, used by getPlayer's cell.
	 */
	private static MethodType eventToPlayerSignature() {
		Class<?>[] classArray = new Class[]{PacketEvent.class};
		return MethodType.methodType(Player.class, classArray);
	}

	/**
	 * The type (wrapper, World)Entity; because the wrapper class appears in it, the linked target
	 * must accept this exact class.
	 */
	private static MethodType wrapperWorldToEntitySignature() {
		Class<?>[] classArray = new Class[]{WrapperPlayServerSpawnEntityWeather.class, World.class};
		return MethodType.methodType(Entity.class, classArray);
	}

	/**
	 * The type (StructureModifier, int, Object)StructureModifier shared by all four field writers;
	 * the value is passed as Object, so setters box first.
	 */
	private static MethodType setFieldSignature() {
		Class<?>[] classArray = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	/**
	 * The type (PacketContainer, World)StructureModifier, used only by getEntityModifier.
	 */
	private static MethodType containerWorldToModifierSignature() {
		Class<?>[] classArray = new Class[]{PacketContainer.class, World.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	private static Integer boxIntForSetZ(int value) {
		// Cell 5, typed (int)Integer; setZ boxes its argument here before the write.
		CallLinkage callLinkage = CallLinkage.cells.get(5);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(5, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.intToBoxedSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(5, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)callLinkage.get()).getTarget().invokeExact(value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * The type (int)Integer shared by the four boxing helpers.
	 */
	private static MethodType intToBoxedSignature() {
		Class<?>[] classArray = new Class[]{Integer.TYPE};
		return MethodType.methodType(Integer.class, classArray);
	}

	/**
	 * Matches bootstrap's declared parameters and return, which findStatic in bootstrapHandle
	 * requires.
	 */
	private static MethodType bootstrapSignature() {
		Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, classArray);
	}

	private static PacketType resolvePacketTypeForContainer() {
		// Cell 29; the no-argument constructor calls it to make the PacketContainer before super
		// runs.
		CallLinkage callLinkage = CallLinkage.cells.get(29);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(29, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(29, null, linkageError);
			}
		}
		try {
			return (PacketType)((CallSite)callLinkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForSetZ(PacketContainer packetContainer) {
		// Cell 3, typed (PacketContainer)StructureModifier; setZ writes into the modifier it
		// returns.
		CallLinkage callLinkage = CallLinkage.cells.get(3);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(3, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(3, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * The type ()PacketType, shared by cells 0, 29, 30 and 49.
	 */
	private static MethodType packetTypeSignature() {
		Class<?>[] classArray = new Class[]{};
		return MethodType.methodType(PacketType.class, classArray);
	}

	/**
	 * The type (PacketContainer)StructureModifier, used by every field-modifier helper.
	 */
	private static MethodType containerToModifierSignature() {
		Class<?>[] classArray = new Class[]{PacketContainer.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	/**
	 * The type (wrapper)PacketContainer, used by every helper that gets a container from this
	 * wrapper.
	 */
	private static MethodType wrapperToContainerSignature() {
		Class<?>[] classArray = new Class[]{WrapperPlayServerSpawnEntityWeather.class};
		return MethodType.methodType(PacketContainer.class, classArray);
	}

	/**
	 * The type (Integer)int for the four unboxing helpers; the Integer parameter is why getters
	 * cast before calling.
	 */
	private static MethodType boxedToIntSignature() {
		Class<?>[] classArray = new Class[]{Integer.class};
		return MethodType.methodType(Integer.TYPE, classArray);
	}

	/**
	 * The type (StructureModifier, int)Object, shared by the four field readers and readEntity.
	 */
	private static MethodType readFieldSignature() {
		Class<?>[] classArray = new Class[]{StructureModifier.class, Integer.TYPE};
		return MethodType.methodType(Object.class, classArray);
	}

	/**
	 * The type (StructureModifier)StructureModifier, used only by writeDefaults.
	 */
	private static MethodType modifierToModifierSignature() {
		Class<?>[] classArray = new Class[]{StructureModifier.class};
		return MethodType.methodType(StructureModifier.class, classArray);
	}

	private static StructureModifier writeFieldForSetZ(StructureModifier structureModifier, int index, Object value) {
		// Cell 2, the writer used by setZ, called with index 3.
		CallLinkage callLinkage = CallLinkage.cells.get(2);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(2, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.setFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(2, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForSetZ(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 4, typed (wrapper)PacketContainer; setZ starts its chain here.
		CallLinkage callLinkage = CallLinkage.cells.get(4);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(4, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(4, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForGetEntityID(PacketContainer packetContainer) {
		// Cell 11, the modifier step of getEntityID.
		CallLinkage callLinkage = CallLinkage.cells.get(11);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(11, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(11, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForGetEntityID(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 12, the first step of getEntityID: wrapper to container.
		CallLinkage callLinkage = CallLinkage.cells.get(12);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(12, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(12, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static int unboxIntForGetType(Integer boxed) {
		// Cell 13, unboxes getType's value; a null argument goes to the linked target as is.
		CallLinkage callLinkage = CallLinkage.cells.get(13);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(13, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.boxedToIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(13, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)callLinkage.get()).getTarget().invokeExact(boxed);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Object readFieldForGetType(StructureModifier structureModifier, int index) {
		// Cell 14, the reader getType calls with index 4.
		CallLinkage callLinkage = CallLinkage.cells.get(14);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(14, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(14, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForGetType(PacketContainer packetContainer) {
		// Cell 15, the modifier step of getType.
		CallLinkage callLinkage = CallLinkage.cells.get(15);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(15, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(15, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForGetType(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 16, the first step of getType.
		CallLinkage callLinkage = CallLinkage.cells.get(16);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(16, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(16, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier writeFieldForSetType(StructureModifier structureModifier, int index, Object value) {
		// Cell 17, the writer setType calls with index 4.
		CallLinkage callLinkage = CallLinkage.cells.get(17);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(17, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.setFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(17, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForSetType(PacketContainer packetContainer) {
		// Cell 18, the modifier step of setType.
		CallLinkage callLinkage = CallLinkage.cells.get(18);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(18, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(18, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForSetType(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 19, the first step of setType.
		CallLinkage callLinkage = CallLinkage.cells.get(19);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(19, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(19, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Integer boxIntForSetType(int value) {
		// Cell 20, boxes setType's argument before the write.
		CallLinkage callLinkage = CallLinkage.cells.get(20);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(20, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.intToBoxedSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(20, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)callLinkage.get()).getTarget().invokeExact(value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static int unboxIntForGetX(Integer boxed) {
		// Cell 21, unboxes getX's value.
		CallLinkage callLinkage = CallLinkage.cells.get(21);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(21, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.boxedToIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(21, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)callLinkage.get()).getTarget().invokeExact(boxed);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Object readFieldForGetX(StructureModifier structureModifier, int index) {
		// Cell 22, the reader getX calls with index 1.
		CallLinkage callLinkage = CallLinkage.cells.get(22);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(22, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(22, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForGetX(PacketContainer packetContainer) {
		// Cell 23, the modifier step of getX.
		CallLinkage callLinkage = CallLinkage.cells.get(23);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(23, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(23, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForGetX(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 24, the first step of getX.
		CallLinkage callLinkage = CallLinkage.cells.get(24);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(24, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(24, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier writeFieldForSetEntityID(StructureModifier structureModifier, int index, Object value) {
		// Cell 25, the writer setEntityID calls with index 0.
		CallLinkage callLinkage = CallLinkage.cells.get(25);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(25, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.setFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(25, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForSetEntityID(PacketContainer packetContainer) {
		// Cell 26, the modifier step of setEntityID.
		CallLinkage callLinkage = CallLinkage.cells.get(26);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(26, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(26, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForSetEntityID(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 27, the first step of setEntityID.
		CallLinkage callLinkage = CallLinkage.cells.get(27);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(27, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(27, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Integer boxIntForSetEntityID(int value) {
		// Cell 28, boxes setEntityID's argument.
		CallLinkage callLinkage = CallLinkage.cells.get(28);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(28, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.intToBoxedSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(28, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)callLinkage.get()).getTarget().invokeExact(value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketType resolvePacketTypeForSuper() {
		// Cell 30; its result goes to the superclass constructor, apart from the container's own
		// type from cell 29.
		CallLinkage callLinkage = CallLinkage.cells.get(30);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(30, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(30, null, linkageError);
			}
		}
		try {
			return (PacketType)((CallSite)callLinkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier writeDefaults(StructureModifier structureModifier) {
		// Cell 31; receives the new container's modifier, and its return value is ignored by the
		// constructor.
		CallLinkage callLinkage = CallLinkage.cells.get(31);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(31, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.modifierToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(31, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForDefaults(PacketContainer packetContainer) {
		// Cell 32, the modifier step of the no-argument constructor.
		CallLinkage callLinkage = CallLinkage.cells.get(32);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(32, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(32, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForDefaults(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 33; called on this from the constructor body, so the superclass has already stored
		// the container.
		CallLinkage callLinkage = CallLinkage.cells.get(33);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(33, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(33, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static int unboxIntForGetY(Integer boxed) {
		// Cell 34, unboxes getY's value.
		CallLinkage callLinkage = CallLinkage.cells.get(34);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(34, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.boxedToIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(34, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)callLinkage.get()).getTarget().invokeExact(boxed);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Object readFieldForGetY(StructureModifier structureModifier, int index) {
		// Cell 35, the reader getY calls with index 2.
		CallLinkage callLinkage = CallLinkage.cells.get(35);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(35, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(35, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForGetY(PacketContainer packetContainer) {
		// Cell 36, the modifier step of getY.
		CallLinkage callLinkage = CallLinkage.cells.get(36);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(36, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(36, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForGetY(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 37, the first step of getY.
		CallLinkage callLinkage = CallLinkage.cells.get(37);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(37, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(37, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Object readEntity(StructureModifier structureModifier, int index) {
		// Cell 38, shares the reader type but has its own cell; getEntity(World) reads index 0
		// through it.
		CallLinkage callLinkage = CallLinkage.cells.get(38);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(38, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(38, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getEntityModifier(PacketContainer packetContainer, World world) {
		// Cell 39; the only helper that takes a World, so the modifier it returns depends on the
		// world passed.
		CallLinkage callLinkage = CallLinkage.cells.get(39);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(39, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerWorldToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(39, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer, world);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForEntity(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 40, the first step of getEntity(World).
		CallLinkage callLinkage = CallLinkage.cells.get(40);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(40, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(40, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier writeFieldForSetY(StructureModifier structureModifier, int index, Object value) {
		// Cell 41, the writer setY calls with index 2.
		CallLinkage callLinkage = CallLinkage.cells.get(41);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(41, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.setFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(41, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForSetY(PacketContainer packetContainer) {
		// Cell 42, the modifier step of setY.
		CallLinkage callLinkage = CallLinkage.cells.get(42);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(42, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(42, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForSetY(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 43, the first step of setY.
		CallLinkage callLinkage = CallLinkage.cells.get(43);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(43, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(43, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Integer boxIntForSetY(int value) {
		// Cell 44, boxes setY's argument.
		CallLinkage callLinkage = CallLinkage.cells.get(44);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(44, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.intToBoxedSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(44, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)callLinkage.get()).getTarget().invokeExact(value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static int unboxIntForGetZ(Integer boxed) {
		// Cell 45, unboxes getZ's value.
		CallLinkage callLinkage = CallLinkage.cells.get(45);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(45, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.boxedToIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(45, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)callLinkage.get()).getTarget().invokeExact(boxed);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Object readFieldForGetZ(StructureModifier structureModifier, int index) {
		// Cell 46, the reader getZ calls with index 3.
		CallLinkage callLinkage = CallLinkage.cells.get(46);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(46, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(46, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForGetZ(PacketContainer packetContainer) {
		// Cell 47, the modifier step of getZ.
		CallLinkage callLinkage = CallLinkage.cells.get(47);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(47, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(47, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForGetZ(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 48, the first step of getZ.
		CallLinkage callLinkage = CallLinkage.cells.get(48);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(48, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(48, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketType resolvePacketTypeForWrapped() {
		// Cell 49; used only by the constructor that wraps an existing container.
		CallLinkage callLinkage = CallLinkage.cells.get(49);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(49, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(49, null, linkageError);
			}
		}
		try {
			return (PacketType)((CallSite)callLinkage.get()).getTarget().invokeExact();
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier writeFieldForSetX(StructureModifier structureModifier, int index, Object value) {
		// Cell 50, the writer setX calls with index 1.
		CallLinkage callLinkage = CallLinkage.cells.get(50);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(50, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.setFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(50, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static StructureModifier getFieldModifierForSetX(PacketContainer packetContainer) {
		// Cell 51, the modifier step of setX.
		CallLinkage callLinkage = CallLinkage.cells.get(51);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(51, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.containerToModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(51, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)callLinkage.get()).getTarget().invokeExact(packetContainer);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static PacketContainer getHandleForSetX(WrapperPlayServerSpawnEntityWeather wrapper) {
		// Cell 52, the first step of setX.
		CallLinkage callLinkage = CallLinkage.cells.get(52);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(52, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.wrapperToContainerSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(52, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)callLinkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	private static Integer boxIntForSetX(int value) {
		// Cell 53, the last cell; it boxes setX's argument.
		CallLinkage callLinkage = CallLinkage.cells.get(53);
		if (callLinkage == null) {
			try {
				callLinkage = CallLinkage.keep(53, CallLinkage.link(WrapperPlayServerSpawnEntityWeather.bootstrapHandle(), MethodHandles.lookup(), "", WrapperPlayServerSpawnEntityWeather.intToBoxedSignature()), null);
			}
			catch (LinkageError linkageError) {
				callLinkage = CallLinkage.keep(53, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)callLinkage.get()).getTarget().invokeExact(value);
		}
		catch (Throwable throwable) {
			throw CallLinkage.pass(throwable);
		}
	}

	/**
	 * Holds one linked call site, or the error its linking raised, per cell.
	 */
	private static final class CallLinkage {
		/**
		 * Each helper owns one distinct index from 0 to 53; slots start null and are set at most
		 * once.
		 */
		static final AtomicReferenceArray<CallLinkage> cells;
		/**
		 * A CallSite for most cells, but the bootstrap MethodHandle for cell 1; null when linking
		 * failed.
		 */
		final Object value;
		/**
		 * Non-null only when linking failed; get() rethrows it on every call.
		 */
		final LinkageError error;

		static {
			// The size must cover the highest cell a helper uses, 53; a larger index would throw
			// IndexOutOfBoundsException.
			cells = new AtomicReferenceArray<>(54);
		}

		CallLinkage(Object obj, LinkageError linkageError) {
			value = obj;
			error = linkageError;
		}

		static CallLinkage keep(int cell, Object obj, LinkageError linkageError) {
			// compareAndSet only fills an empty slot, so when two threads link at once, the loser
			// drops its result and both return the winner's entry read back below.
			cells.compareAndSet(cell, null, new CallLinkage(obj, linkageError));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				// The same error instance is thrown each time, and the cached failure is never
				// cleared.
				throw error;
			}
			return value;
		}

		static Object link(MethodHandle methodHandle, Object ... arguments) {
			try {
				// The arguments are lookup, name and type, spread into bootstrap's three
				// parameters.
				Object made = methodHandle.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// arguments[2] is the requested MethodType; equals compares return and parameter
				// types, so a site that only adapts loosely is rejected.
				if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			}
			catch (Error error) {
				// Errors, including LinkageError, pass through unchanged so the helpers' catch
				// blocks can cache them.
				throw error;
			}
			catch (Throwable throwable) {
				// Any other throwable, including the checks above, becomes a BootstrapMethodError,
				// itself a LinkageError, and is cached by the caller.
				throw new BootstrapMethodError(throwable);
			}
		}

		static Object constant(MethodHandle methodHandle, Object ... arguments) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
			// A cause that is already a LinkageError is returned as is, which keeps its original
			// type.
			if (reflectiveOperationException.getCause() instanceof LinkageError) {
				return (LinkageError)reflectiveOperationException.getCause();
			}
			// The default is the general IncompatibleClassChangeError; the checks below narrow it
			// for access, missing method and missing field.
			IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
			if (reflectiveOperationException instanceof IllegalAccessException) {
				incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchMethodException) {
				incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
			}
			if (reflectiveOperationException instanceof NoSuchFieldException) {
				incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
			}
			// The cause is the underlying cause when there is one, otherwise the reflective
			// exception itself.
			incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
			return incompatibleClassChangeError;
		}

		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			// The cast to T is erased at runtime and T is inferred as RuntimeException at call
			// sites, so the original throwable, even a checked one, is thrown without wrapping;
			// the method never returns.
			throw (T)throwable;
		}
	}

}
