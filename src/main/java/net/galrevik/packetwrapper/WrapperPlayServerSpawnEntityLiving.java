/*
 * Wraps a server packet that spawns a living entity and exposes its entity ID, type, position,
 * velocity, angles and metadata as plain Java values, while the packet itself stays in a
 * PacketContainer. Each public accessor reaches the container, its StructureModifier and the
 * boxing or scaling steps through private static helpers. Each helper links a CallSite once into
 * its own slot of Linkage.cells and then calls that site's target with invokeExact. Every link
 * goes through one bootstrap handle found on this class; llllIIllII, which has the bootstrap
 * shape, builds sites from the decodedStrings and classConstants tables. For that reason the
 * static initializer fills intConstants, then encodedStrings, then decodedStrings, and only then
 * links TYPE, and each slot keeps its first link result, success or error, for the life of the
 * class.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.injector.PacketConstructor;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;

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
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Getter and setter pairs share the same StructureModifier index and scale factor, so a change to
 * one side of a pair must be matched on the other, or values will not read back as written.
 */
public class WrapperPlayServerSpawnEntityLiving extends AbstractPacket
{
	/**
	 * Holds each of the numbers 0 through 28 exactly once. The rest of the class reads indices and
	 * array sizes from here instead of literals, so this table must be filled before any other
	 * static code runs.
	 */
	private static int[] intConstants;
	/**
	 * Holds 27 entries copied out of encodedStrings slots 1 to 27 in a shuffled order. llllIIllII
	 * parses its String argument as an index into this array and splits the chosen entry into
	 * owner, name, descriptor and kind parts.
	 */
	private static String[] decodedStrings;
	/**
	 * Holds 28 entries. Slot 0 is the separator that llllIIllII passes to String.split, and slots
	 * 1 to 27 are the sources for decodedStrings. A slot is null when its DES helper failed.
	 */
	private static String[] encodedStrings;
	/** Holds the packet type. */
	public static final PacketType TYPE;
	/**
	 * Field types for the getter and setter kinds in llllIIllII, chosen by the number written in
	 * the descriptor part of a decoded entry.
	 */
	private static Class[] classConstants;
	public static PacketConstructor entityConstructor;

	static {
		// This order is required: both string tables index through intConstants, decodedStrings
		// copies finished encodedStrings slots, and classConstants is filled at the end of
		// initDecodedStrings.
		initIntConstants();
		initEncodedStrings();
		initDecodedStrings();
		// Runs last because linking cell 0 calls the bootstrap handle, and a bootstrap such as
		// llllIIllII reads decodedStrings and classConstants. If linking fails here, the error is
		// stored in cell 0 and also thrown, which fails class initialization.
		TYPE = linkPacketType();
	}

	private static void initIntConstants() {
		// Sized 29 so that indices 0 to 28 exist. Index 28 holds 28, the encodedStrings size, and
		// index 8 holds 27, the decodedStrings size.
		intConstants = new int[29];
		intConstants[0] = 1;
		intConstants[1] = 0;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 4;
		intConstants[5] = 5;
		intConstants[6] = 6;
		intConstants[7] = 7;
		intConstants[8] = 27;
		intConstants[9] = 22;
		intConstants[10] = 14;
		intConstants[11] = 21;
		intConstants[12] = 8;
		intConstants[13] = 19;
		intConstants[14] = 12;
		intConstants[15] = 18;
		intConstants[16] = 9;
		intConstants[17] = 20;
		intConstants[18] = 10;
		intConstants[19] = 26;
		intConstants[20] = 11;
		intConstants[21] = 15;
		intConstants[22] = 13;
		intConstants[23] = 25;
		intConstants[24] = 16;
		intConstants[25] = 17;
		intConstants[26] = 23;
		intConstants[27] = 24;
		intConstants[28] = 28;
	}

	private static void initEncodedStrings() {
		// intConstants[28] is 28, giving slots 0 to 27.
		encodedStrings = new String[intConstants[28]];
		// Slot 0 ends up as the split separator used by llllIIllII and is never copied into
		// decodedStrings.
		encodedStrings[intConstants[1]] = decryptXor("", "");
		// Each slot is filled by one of three helpers. The two DES helpers print a stack trace and
		// leave null on any failure, and decryptXor lets its exceptions escape into static
		// initialization.
		encodedStrings[intConstants[0]] = decryptDesDefault("", "");
		encodedStrings[intConstants[2]] = decryptDes("", "");
		encodedStrings[intConstants[3]] = decryptDes("", "");
		encodedStrings[intConstants[4]] = decryptDesDefault("", "");
		encodedStrings[intConstants[5]] = decryptDes("", "");
		encodedStrings[intConstants[6]] = decryptXor("", "");
		encodedStrings[intConstants[7]] = decryptDesDefault("", "");
		encodedStrings[intConstants[12]] = decryptDesDefault("", "");
		encodedStrings[intConstants[16]] = decryptXor("", "");
		encodedStrings[intConstants[18]] = decryptDesDefault("", "");
		encodedStrings[intConstants[20]] = decryptDesDefault("", "");
		encodedStrings[intConstants[14]] = decryptDes("", "");
		encodedStrings[intConstants[22]] = decryptDes("", "");
		encodedStrings[intConstants[10]] = decryptXor("", "");
		encodedStrings[intConstants[21]] = decryptXor("", "");
		encodedStrings[intConstants[24]] = decryptDesDefault("", "");
		encodedStrings[intConstants[25]] = decryptXor("", "");
		encodedStrings[intConstants[15]] = decryptDes("", "");
		encodedStrings[intConstants[13]] = decryptDes("", "");
		encodedStrings[intConstants[17]] = decryptDes("", "");
		encodedStrings[intConstants[11]] = decryptDesDefault("", "");
		encodedStrings[intConstants[9]] = decryptXor("", "");
		encodedStrings[intConstants[26]] = decryptDes("", "");
		encodedStrings[intConstants[27]] = decryptDes("", "");
		encodedStrings[intConstants[23]] = decryptXor("", "");
		encodedStrings[intConstants[19]] = decryptXor("", "");
		// intConstants[8] is 27, so this fills the last slot; after this line every slot from 0 to
		// 27 has been assigned once.
		encodedStrings[intConstants[8]] = decryptDes("", "");
	}

	private static void initDecodedStrings() {
		// intConstants[8] is 27, so decodedStrings has slots 0 to 26, one for each of
		// encodedStrings slots 1 to 27.
		decodedStrings = new String[intConstants[8]];
		// Worked example: intConstants[9] is 22 and intConstants[0] is 1, so this copies
		// encodedStrings[1] into decodedStrings[22]. A call site named "22" would therefore parse
		// the text that started in encodedStrings slot 1.
		decodedStrings[intConstants[9]] = encodedStrings[intConstants[0]];
		decodedStrings[intConstants[10]] = encodedStrings[intConstants[2]];
		decodedStrings[intConstants[11]] = encodedStrings[intConstants[3]];
		decodedStrings[intConstants[12]] = encodedStrings[intConstants[4]];
		decodedStrings[intConstants[3]] = encodedStrings[intConstants[5]];
		decodedStrings[intConstants[13]] = encodedStrings[intConstants[6]];
		decodedStrings[intConstants[14]] = encodedStrings[intConstants[7]];
		decodedStrings[intConstants[15]] = encodedStrings[intConstants[12]];
		decodedStrings[intConstants[16]] = encodedStrings[intConstants[16]];
		decodedStrings[intConstants[17]] = encodedStrings[intConstants[18]];
		decodedStrings[intConstants[19]] = encodedStrings[intConstants[20]];
		decodedStrings[intConstants[2]] = encodedStrings[intConstants[14]];
		decodedStrings[intConstants[21]] = encodedStrings[intConstants[22]];
		decodedStrings[intConstants[23]] = encodedStrings[intConstants[10]];
		decodedStrings[intConstants[6]] = encodedStrings[intConstants[21]];
		decodedStrings[intConstants[0]] = encodedStrings[intConstants[24]];
		decodedStrings[intConstants[4]] = encodedStrings[intConstants[25]];
		decodedStrings[intConstants[18]] = encodedStrings[intConstants[15]];
		decodedStrings[intConstants[1]] = encodedStrings[intConstants[13]];
		decodedStrings[intConstants[20]] = encodedStrings[intConstants[17]];
		decodedStrings[intConstants[7]] = encodedStrings[intConstants[11]];
		decodedStrings[intConstants[24]] = encodedStrings[intConstants[9]];
		decodedStrings[intConstants[5]] = encodedStrings[intConstants[26]];
		decodedStrings[intConstants[26]] = encodedStrings[intConstants[27]];
		decodedStrings[intConstants[25]] = encodedStrings[intConstants[23]];
		decodedStrings[intConstants[27]] = encodedStrings[intConstants[19]];
		// intConstants[22] is 13 and intConstants[8] is 27, so decodedStrings[13] takes the last
		// source slot. Every decodedStrings slot from 0 to 26 is written exactly once by these
		// assignments.
		decodedStrings[intConstants[22]] = encodedStrings[intConstants[8]];
		// Three slots. With intConstants[1] = 0, [0] = 1 and [2] = 2, a descriptor part of "0"
		// selects PacketType, "1" selects PacketContainer and "2" selects PacketConstructor.
		classConstants = new Class[intConstants[3]];
		classConstants[intConstants[2]] = PacketConstructor.class;
		classConstants[intConstants[0]] = PacketContainer.class;
		classConstants[intConstants[1]] = PacketType.class;
	}

	/**
	 * Base64-decodes the text and decrypts it with DES, using a key taken from a hash of the key
	 * string. Returns null instead of throwing, so a bad input leaves its table slot null.
	 */
	private static String decryptDes(String encoded, String key) {
		try {
			// Hashes the UTF-8 key bytes with MessageDigest and keeps the first intConstants[12] =
			// 8 bytes, the length a DES key needs. A shorter digest would be zero-padded by
			// Arrays.copyOf.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// intConstants[2] is 2, the value Cipher defines as DECRYPT_MODE.
			cipher.init(intConstants[2], keySpec);
			// The input is treated as Base64 of the ciphertext, and the plaintext bytes are read
			// back as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			// Every failure is swallowed here: bad Base64, an unknown algorithm, a bad key or bad
			// padding. If llllIIllII later reads an entry that came from a null slot, the
			// NullPointerException from split lands in its catch and it returns null.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the text, then XORs each character with the key characters in turn, repeating
	 * the key as often as needed. Unlike the DES helpers it has no catch, so a decoding error
	 * reaches the caller.
	 */
	private static String decryptXor(String encoded, String key) {
		// The XOR works on UTF-16 chars of the decoded UTF-8 text, not on raw bytes. Bytes that
		// are not valid UTF-8 become replacement characters before any XOR takes place.
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = intConstants[1];
		final char[] chars = encoded.toCharArray();
		final int length = chars.length;
		int index = intConstants[1];
		while (index < length) {
			final char current = chars[index];
			// The key repeats: with a three-character key, char index 4 uses keyChars[1], because
			// 4 % 3 is 1. A key with no characters makes the modulo throw ArithmeticException once
			// there is any char to process.
			builder.append((char)(current ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++index;
		}
		return String.valueOf(builder);
	}

	/**
	 * Works like decryptDes, but passes the whole digest as the key and reads the key and cipher
	 * algorithm names from its own string arguments, so the key length is set by the digest.
	 */
	private static String decryptDesDefault(String encoded, String key) {
		try {
			// The key is the full digest output; nothing trims it to a cipher's key size.
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Retrieve the current head yaw of this wrapper.
	 * @return The current Head Yaw
	 */
	public float getHeadYaw() {
		// Reads the byte at index 2, then scales it by 360/256 = 1.40625. Because Java bytes are
		// signed, stored values -128 to 127 map to -180 up to 178.59375 degrees; for example 64
		// gives 90.0.
		return unboxByte((Byte)readField(modifierOf(handleOf(this)), intConstants[2])) * (360.0f / 256.0f);
	}

	/**
	 * Set the current head pitch of this wrapper.
	 * @param value - new Head Pitch.
	 */
	public void setHeadPitch(final float value) {
		// Writes index 1, the same index getHeadPitch reads. Example: 270 degrees gives 270 × 256
		// / 360 = 192, and the byte cast turns 192 into -64, so getHeadPitch returns -90. The int
		// cast truncates toward zero, so 1.0 degree gives 0.
		writeField(modifierOf_8(handleOf_8(this)), intConstants[0], boxByte((byte)(int)(value * 256.0f / 360.0f)));
	}

	/**
	 * Retrieve the current Velocity Y of this wrapper.
	 * @return The current Velocity Y
	 */
	public double getVelocityY() {
		// Reads the int at index 6 and divides by 8000.0, so a stored 4000 gives 0.5 and -8000
		// gives -1.0.
		return unboxInt((Integer)readField_11(modifierOf_12(handleOf_13(this)), intConstants[6])) / 8000.0;
	}

	/**
	 * Sets the Y Position
	 * @param value - The new Y Position
	 */
	public void setY(final double value) {
		// Writes index 3, the index getY reads. Scales by 32 and sends the result through the
		// floor call site of shape (double)double before truncating to int. For 10.5 the product
		// is 336.0, and if that call returns 336.0, getY later yields 336 / 32.0 = 10.5.
		writeField_14(modifierOf_15(handleOf_16(this)), intConstants[3], boxInt((int)floor(value * 32.0)));
	}

	/**
	 * Builds a fresh wrapper around a new, empty packet.
	 */
	public WrapperPlayServerSpawnEntityLiving() {
		// The container is created from the packet type that cell 19 yields, and the type from
		// cell 20 is passed to AbstractPacket next to it. Both come from separately linked sites,
		// each with the ()PacketType shape.
		super(new PacketContainer(packetType_19()), packetType_20());
		// Gets this wrapper's container, then its StructureModifier, then hands it to
		// filterModifier; the StructureModifier that comes back is not kept.
		filterModifier(modifierOf_22(handleOf_23(this)));
	}

	/**
	 * Retrieve the entity of this wrapper.
	 * 
	 * @param world - the current world of the entity.
	 * @return The wrapped entity.
	 */
	public Entity getEntity(final World world) {
		// Unlike the other accessors, this one gets its StructureModifier from modifierInWorld
		// using the given world, then reads index 0 and casts the result to Entity. A value of
		// another type would throw ClassCastException at the cast.
		return (Entity)readField_24(modifierInWorld(handleOf_26(this), world), intConstants[1]);
	}

	/**
	 * Set the current Velocity Z of this wrapper.
	 * @param value - new Velocity Z
	 */
	public void setVelocityZ(final double value) {
		// Writes index 7, the index getVelocityZ reads. Example: 0.25 × 8000 = 2000 is stored; the
		// int cast truncates toward zero, so anything smaller in size than 1/8000 is stored as 0.
		writeField_27(modifierOf_28(handleOf_29(this)), intConstants[7], boxInt_30((int)(value * 8000.0)));
	}

	/**
	 * Retrieve the entity of this wrapper in the world of the event's player.
	 * @param event - the packet event.
	 * @return The wrapped entity.
	 */
	public Entity getEntity(final PacketEvent event) {
		// Takes the player from the event, then that player's world, and gives this wrapper and
		// the world to the entityInWorld call site, whose target makes the lookup.
		return entityInWorld(this, worldOf(playerOf(event)));
	}

	/**
	 * Set the current Velocity X of this wrapper.
	 * @param value - new Velocity X
	 */
	public void setVelocityX(final double value) {
		// Writes index 5, the index getVelocityX reads, scaled by 8000 and truncated; -1.5 is
		// stored as -12000.
		writeField_31(modifierOf_32(handleOf_33(this)), intConstants[5], boxInt_34((int)(value * 8000.0)));
	}

	/**
	 * Set the current Entity Type of this wrapper.
	 * @param value - new Entity Type.
	 */
	public void setType(final EntityType value) {
		// The short from entityTypeId widens to int before boxing and is written to index 1, the
		// index getType reads.
		writeField_35(modifierOf_36(handleOf_37(this)), intConstants[0], boxInt_38(entityTypeId(value)));
	}

	/**
	 * Retrieve the current head pitch of this wrapper.
	 * @return The current Head Pitch
	 */
	public float getHeadPitch() {
		// Reads the same byte index 1 that setHeadPitch writes and applies the 1.40625 degree
		// scale. A stored -64 reads back as -90.0.
		return unboxByte_39((Byte)readField_40(modifierOf_41(handleOf_42(this)), intConstants[0])) * (360.0f / 256.0f);
	}

	/**
	 * Set the current Head Yaw of this wrapper.
	 * @param value - new Head Yaw.
	 */
	public void setHeadYaw(final float value) {
		// Writes index 2, the index getHeadYaw reads. Example: 45 degrees gives 45 × 256 / 360 =
		// 32.
		writeField_43(modifierOf_44(handleOf_45(this)), intConstants[2], boxByte_46((byte)(int)(value * 256.0f / 360.0f)));
	}

	/**
	 * Set the current Velocity Y of this wrapper.
	 * @param value - new Velocity Y
	 */
	public void setVelocityY(final double value) {
		// Writes index 6, the index getVelocityY reads. Example: 0.1 gives 800 (0.1 × 8000 may
		// come out a little below or above 800 in floating point, and the int cast truncates).
		writeField_47(modifierOf_48(handleOf_49(this)), intConstants[6], boxInt_50((int)(value * 8000.0)));
	}

	/**
	 * Retrieve the current Velocity Z of this wrapper.
	 * @return The current Velocity Z
	 */
	public double getVelocityZ() {
		// Reads index 7 and divides by 8000.0, so 2000 gives 0.25.
		return unboxInt_51((Integer)readField_52(modifierOf_53(handleOf_54(this)), intConstants[7])) / 8000.0;
	}

	/**
	 * Retrieves the X Position of the Packet.
	 * @return X-Position
	 */
	public double getX() {
		// Reads int index 2 and divides by 32.0, so a stored 336 gives 10.5 and 33 gives 1.03125.
		return unboxInt_55((Integer)readField_56(modifierOf_57(handleOf_58(this)), intConstants[2])) / 32.0;
	}

	/**
	 * Set the current Yaw of this wrapper.
	 * @param value - new Yaw.
	 */
	public void setYaw(final float value) {
		// Writes byte index 0, the index getYaw reads; the scale and the wrap above 180 degrees
		// work as in setHeadPitch.
		writeField_59(modifierOf_60(handleOf_61(this)), intConstants[1], boxByte_62((byte)(int)(value * 256.0f / 360.0f)));
	}

	/**
	 * Set the current Entity ID of this wrapper.
	 * @param value - new Entity ID
	 */
	public void setEntityID(final int value) {
		// Writes the ID unchanged to int index 0, the index getEntityID reads.
		writeField_63(modifierOf_64(handleOf_65(this)), intConstants[1], boxInt_66(value));
	}

	/**
	 * Retrieve the Entity Metadata of this wrapper.
	 * @return The current Metadata
	 */
	public WrappedDataWatcher getMetadata() {
		// Reads index 0 of the modifier from modifierOf_68 and casts it to WrappedDataWatcher.
		// setMetadata writes the same index.
		return (WrappedDataWatcher)readField_67(modifierOf_68(handleOf_69(this)), intConstants[1]);
	}

	/**
	 * Retrieve the current Velocity X of this wrapper.
	 * @return The current Velocity X
	 */
	public double getVelocityX() {
		// Reads index 5 and divides by 8000.0, so -12000 gives -1.5.
		return unboxInt_70((Integer)readField_71(modifierOf_72(handleOf_73(this)), intConstants[5])) / 8000.0;
	}

	public WrapperPlayServerSpawnEntityLiving(final Entity entity) {
		// The packet comes from the packetForEntity call site for the given entity, and the type
		// from the separately linked cell 79.
		super(packetForEntity(entity), linkPacketType_74());
	}

	/**
	 * Retrieve the Entity ID of this wrapper.
	 * @return Current Entity ID
	 */
	public int getEntityID() {
		// Reads int index 0 with no scaling.
		return unboxInt_75((Integer)readField_76(modifierOf_77(handleOf_78(this)), intConstants[1]));
	}

	/**
	 * Retrieves the Z Position of the Packet.
	 * @return Z-Position
	 */
	public double getZ() {
		// Reads int index 4 and divides by 32.0, the reverse of the scaling in setZ.
		return unboxInt_79((Integer)readField_80(modifierOf_81(handleOf_82(this)), intConstants[4])) / 32.0;
	}

	/**
	 * Retrieve the Type of the entity affected by this packet.
	 * @return The current Type
	 */
	public EntityType getType() {
		// Reads int index 1, unboxes it and maps the number back to an EntityType through the
		// entityTypeOf call site.
		return entityTypeOf(unboxInt_83((Integer)readField_84(modifierOf_85(handleOf_86(this)), intConstants[0])));
	}

	/**
	 * Retrieve Yaw.
	 * @return The current Yaw
	 */
	public float getYaw() {
		// Reads byte index 0 and scales by 1.40625, so a stored 127 gives 178.59375 degrees.
		return unboxByte_87((Byte)readField_88(modifierOf_89(handleOf_90(this)), intConstants[1])) * (360.0f / 256.0f);
	}

	/**
	 * Set the current Entity Metadata of this wrapper.
	 * @param value - new Entity Metadata.
	 */
	public void setMetadata(final WrappedDataWatcher value) {
		// Writes the watcher object as it is to index 0, the index getMetadata reads; no
		// conversion is applied.
		writeField_91(modifierOf_92(handleOf_93(this)), intConstants[1], value);
	}

	/**
	 * Retrieves the Y Position of the Packet.
	 * @return Y-Position
	 */
	public double getY() {
		// Reads int index 3 and divides by 32.0, so a stored 336 gives 10.5.
		return unboxInt_94((Integer)readField_95(modifierOf_96(handleOf_97(this)), intConstants[3])) / 32.0;
	}

	/**
	 * Constructs a new PacketContainer based off an existing Entity.
	 * @param entity - the entity to construct from.
	 * @return The equivalent packet.
	 */
	public static PacketContainer fromEntity(final Entity entity) {
		// The first call, seen through cell 104, creates a constructor and hands it to
		// registerConstructor. Later calls skip this block whenever the cell 104 target returns a
		// non-null value.
		if (linkConstructor() == null) {
			ProtocolManager manager = protocolManager();
			PacketType type = linkPacketType_98();
			// intConstants[0] is 1, so the argument array has a single slot, and slot 0 holds the
			// entity.
			Object[] arguments = new Object[intConstants[0]];
			arguments[intConstants[1]] = entity;
			// The manager, the type from cell 106 and the one-element argument array go to
			// buildConstructor, and whatever it returns is handed to registerConstructor.
			registerConstructor(buildConstructor(manager, type, arguments));
		}
		// Reads the constructor again, through a different cell (109) from the one checked above,
		// then builds a new one-element argument array for constructPacket.
		PacketConstructor constructor = linkConstructor_99();
		Object[] arguments = new Object[intConstants[0]];
		arguments[intConstants[1]] = entity;
		// Returns whatever packet the constructPacket site builds from the constructor and the
		// entity.
		return constructPacket(constructor, arguments);
	}

	/**
	 * Resolves a call site from the owner, name, descriptor and kind stored in the decoded strings.
	 */
	private static CallSite llllIIllII(final MethodHandles.Lookup lookup, final String index, final MethodType methodType)
			throws IllegalAccessException, NoSuchMethodException {
		try {
			// The index argument is parsed as a decimal int to pick a decodedStrings entry, which
			// is split on encodedStrings[0]. A non-number, an index outside 0 to 26 or a null
			// entry ends up in the catch below.
			String[] parts = decodedStrings[Integer.parseInt(index)].split(encodedStrings[intConstants[1]]);
			// Part 0 names the owner class, loaded with Class.forName. Part 1 is the member name.
			Class<?> owner = Class.forName(parts[intConstants[1]]);
			String name = parts[intConstants[0]];
			MethodHandle methodHandle = null;
			// Only the length of part 3 is used, as the kind: 0 or 1 means static method, 2
			// virtual method, 3 instance getter, 4 static getter, 5 instance setter, and 6 or more
			// static setter. For example, a part of "abcd" has length 4 and gives a static getter.
			int kind = parts[intConstants[3]].length();
			if (kind <= intConstants[2]) {
				// For method kinds, part 2 is a JVM method descriptor, resolved with this class's
				// loader.
				MethodType descriptor = MethodType.fromMethodDescriptorString(parts[intConstants[2]],
						WrapperPlayServerSpawnEntityLiving.class.getClassLoader());
				if (kind == intConstants[2]) {
					methodHandle = lookup.findVirtual(owner, name, descriptor);
				} else {
					methodHandle = lookup.findStatic(owner, name, descriptor);
				}
			} else {
				// For field kinds, part 2 is instead a decimal index into classConstants, so "1"
				// gives a PacketContainer field type.
				Class fieldType = classConstants[Integer.parseInt(parts[intConstants[2]])];
				if (kind == intConstants[3]) {
					methodHandle = lookup.findGetter(owner, name, fieldType);
				} else if (kind == intConstants[4]) {
					methodHandle = lookup.findStaticGetter(owner, name, fieldType);
				} else if (kind == intConstants[5]) {
					methodHandle = lookup.findSetter(owner, name, fieldType);
				} else {
					methodHandle = lookup.findStaticSetter(owner, name, fieldType);
				}
			}
			// A ConstantCallSite always keeps the handle it was given, so the link made here never
			// changes later.
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Returns null instead of throwing. Linkage.site then rejects the null as not a
			// CallSite and wraps that in a BootstrapMethodError, which the calling helper stores
			// in its cell.
			return null;
		}
	}

	/**
	 * Sets the X Position
	 * @param value - The new X Position
	 */
	public void setX(final double value) {
		// Writes int index 2, the index getX reads, after scaling by 32 and passing through the
		// floor_104 call site.
		writeField_100(modifierOf_101(handleOf_102(this)), intConstants[2], boxInt_103((int)floor_104(value * 32.0)));
	}

	/**
	 * Sets the Z Position
	 * @param value - The new Z Position
	 */
	public void setZ(final double value) {
		// Writes int index 4, the index getZ reads, using the floor_109 call site before
		// truncating.
		writeField_105(modifierOf_106(handleOf_107(this)), intConstants[4], boxInt_108((int)floor_109(value * 32.0)));
	}

	public WrapperPlayServerSpawnEntityLiving(final PacketContainer packet) {
		// Wraps a packet the caller already has, with no filtering step. The type passed along
		// comes from cell 121.
		super(packet, linkPacketType_110());
	}

	/**
	 * Shows the pattern every helper below follows. Read the helper's own cell; if it is empty,
	 * link a call site through the bootstrap handle using this class's Lookup, an empty name and
	 * the helper's descriptor. Store the site, or the LinkageError the attempt raised, and then
	 * call the site's target. Once a cell is filled it is never linked again, so a failure
	 * recorded there is rethrown on every later call.
	 */
	private static PacketType linkPacketType() {
		final int cell = 0;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				// Linkage.site throws only Errors. BootstrapMethodError is a LinkageError, so a
				// bad site is caught here and cached like any other linkage failure. An error
				// stored in cell 1 by bootstrapHandle is also caught here and copied into this
				// cell.
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
			} catch (LinkageError error) {
				// keep stores the result only if the cell is still empty. If another thread filled
				// it first, that thread's result is used.
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			// The cast fixes the symbolic type of invokeExact as ()PacketType. It must equal
			// descriptor1, which Linkage.site has already checked against the target. Changing the
			// cast without changing the descriptor would throw WrongMethodTypeException here.
			return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			// The target's own exceptions, checked ones included, reach the caller unchanged
			// through pass, and the throw keyword tells the compiler the method ends here.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Finds, once, the static method of this class with the descriptor0 shape under the given
	 * name; every other helper calls this before linking its own cell. An error stored in cell 1
	 * makes every later link attempt in any empty cell fail with the same error.
	 */
	private static MethodHandle bootstrapHandle() {
		final int cell = 1;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				// Searches only this class, with its own Lookup, so private static methods such as
				// llllIIllII can be found.
				linked = Linkage.keep(cell, MethodHandles.lookup().findStatic(WrapperPlayServerSpawnEntityLiving.class, "", descriptor0()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective lookup failures are turned into the matching LinkageError by
				// Linkage.failure, so callers only have to catch LinkageError.
				linked = Linkage.keep(cell, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		// Either returns the cached handle or rethrows the cached error, through Linkage.get.
		return (MethodHandle)linked.get();
	}

	/**
	 * (Lookup, String, MethodType) returning CallSite, the usual bootstrap signature and the
	 * signature llllIIllII declares.
	 */
	private static MethodType descriptor0() {
		final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * No parameters, returning PacketType. Used by every helper that yields a packet type (cells
	 * 0, 19, 20, 79, 106 and 121).
	 */
	private static MethodType descriptor1() {
		final Class<?>[] parameters = new Class[0];
		return MethodType.methodType(PacketType.class, parameters);
	}

	/**
	 * Cell 2, shape (Byte)byte; used by getHeadYaw to turn the boxed field value into a primitive.
	 */
	private static byte unboxByte(final Byte boxed) {
		final int cell = 2;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (byte)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (Byte) returning primitive byte. Shared by unboxByte, unboxByte_39 and unboxByte_87.
	 */
	private static MethodType descriptor2() {
		final Class<?>[] parameters = { Byte.class };
		return MethodType.methodType((Class)Byte.TYPE, parameters);
	}

	/**
	 * Cell 3, shape (StructureModifier, int)Object; used by getHeadYaw to read index 2. The Object
	 * result is cast to Byte by the caller.
	 */
	private static Object readField(final StructureModifier modifier, final int index) {
		final int cell = 3;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (StructureModifier, int) returning Object. Shared by every readField helper.
	 */
	private static MethodType descriptor3() {
		final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 4, shape (PacketContainer)StructureModifier; used by getHeadYaw on the container from
	 * handleOf.
	 */
	private static StructureModifier modifierOf(final PacketContainer packet) {
		final int cell = 4;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (PacketContainer) returning StructureModifier. Shared by every modifierOf helper.
	 */
	private static MethodType descriptor4() {
		final Class<?>[] parameters = { PacketContainer.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 5, shape (wrapper)PacketContainer; gives getHeadYaw the container of the wrapper passed
	 * in.
	 */
	private static PacketContainer handleOf(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 5;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (WrapperPlayServerSpawnEntityLiving) returning PacketContainer. Shared by every handleOf
	 * helper.
	 */
	private static MethodType descriptor5() {
		final Class<?>[] parameters = { WrapperPlayServerSpawnEntityLiving.class };
		return MethodType.methodType(PacketContainer.class, parameters);
	}

	/**
	 * Cell 6, shape (StructureModifier, int, Object)StructureModifier; used by setHeadPitch, which
	 * ignores the StructureModifier that comes back.
	 */
	private static StructureModifier writeField(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 6;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (StructureModifier, int, Object) returning StructureModifier. Shared by every writeField
	 * helper.
	 */
	private static MethodType descriptor6() {
		final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE, Object.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 7, shape descriptor4; gives setHeadPitch the StructureModifier to write to.
	 */
	private static StructureModifier modifierOf_8(final PacketContainer packet) {
		final int cell = 7;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 8, shape descriptor5; gives setHeadPitch this wrapper's container.
	 */
	private static PacketContainer handleOf_8(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 8;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9, shape (byte)Byte; boxes the scaled pitch byte for setHeadPitch.
	 */
	private static Byte boxByte(final byte value) {
		final int cell = 9;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Primitive byte in, Byte out. Shared by boxByte, boxByte_46 and boxByte_62.
	 */
	private static MethodType descriptor7() {
		final Class<?>[] parameters = { Byte.TYPE };
		return MethodType.methodType(Byte.class, parameters);
	}

	/**
	 * Cell 10, shape (Integer)int; unboxes the velocity value for getVelocityY before the division
	 * by 8000.
	 */
	private static int unboxInt(final Integer boxed) {
		final int cell = 10;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Integer in, primitive int out. Shared by every unboxInt helper.
	 */
	private static MethodType descriptor8() {
		final Class<?>[] parameters = { Integer.class };
		return MethodType.methodType((Class)Integer.TYPE, parameters);
	}

	/**
	 * Cell 11, shape descriptor3; reads index 6 for getVelocityY.
	 */
	private static Object readField_11(final StructureModifier modifier, final int index) {
		final int cell = 11;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 12, shape descriptor4; the modifier step of getVelocityY.
	 */
	private static StructureModifier modifierOf_12(final PacketContainer packet) {
		final int cell = 12;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 13, shape descriptor5; the container step of getVelocityY.
	 */
	private static PacketContainer handleOf_13(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 13;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 14, shape descriptor6; writes index 3 for setY.
	 */
	private static StructureModifier writeField_14(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 14;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 15, shape descriptor4; the modifier step of setY.
	 */
	private static StructureModifier modifierOf_15(final PacketContainer packet) {
		final int cell = 15;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 16, shape descriptor5; the container step of setY.
	 */
	private static PacketContainer handleOf_16(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 16;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 17, shape (int)Integer; boxes the scaled Y value for setY.
	 */
	private static Integer boxInt(final int value) {
		final int cell = 17;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Primitive int in, Integer out. Shared by every boxInt helper.
	 */
	private static MethodType descriptor9() {
		final Class<?>[] parameters = { Integer.TYPE };
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Cell 18, shape (double)double; setY passes it value × 32 and truncates the result to int.
	 */
	private static double floor(final double value) {
		final int cell = 18;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (double)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Primitive double in and out. Shared by floor, floor_104 and floor_109.
	 */
	private static MethodType descriptor10() {
		final Class<?>[] parameters = { Double.TYPE };
		return MethodType.methodType((Class)Double.TYPE, parameters);
	}

	/**
	 * Cell 19, shape descriptor1; the type used by the no-argument constructor to create the new
	 * PacketContainer.
	 */
	private static PacketType packetType_19() {
		final int cell = 19;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 20, shape descriptor1; the type that the no-argument constructor passes to
	 * AbstractPacket beside the new container.
	 */
	private static PacketType packetType_20() {
		final int cell = 20;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 21, shape (StructureModifier)StructureModifier; applied to the new packet's modifier in
	 * the no-argument constructor.
	 */
	private static StructureModifier filterModifier(final StructureModifier modifier) {
		final int cell = 21;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor11()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * StructureModifier in and out. Used only by filterModifier.
	 */
	private static MethodType descriptor11() {
		final Class<?>[] parameters = { StructureModifier.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 22, shape descriptor4; the modifier step of the no-argument constructor.
	 */
	private static StructureModifier modifierOf_22(final PacketContainer packet) {
		final int cell = 22;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 23, shape descriptor5; gets the container of a wrapper whose super constructor has
	 * already run.
	 */
	private static PacketContainer handleOf_23(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 23;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 24, shape descriptor3; reads index 0 for getEntity(World), from a world-aware modifier.
	 */
	private static Object readField_24(final StructureModifier modifier, final int index) {
		final int cell = 24;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 25, shape (PacketContainer, World)StructureModifier; unlike modifierOf, it also
	 * receives the world, which getEntity(World) supplies.
	 */
	private static StructureModifier modifierInWorld(final PacketContainer packet, final World world) {
		final int cell = 25;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor12()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet, world);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (PacketContainer, World) returning StructureModifier. Used only by modifierInWorld.
	 */
	private static MethodType descriptor12() {
		final Class<?>[] parameters = { PacketContainer.class, World.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 26, shape descriptor5; the container step of getEntity(World).
	 */
	private static PacketContainer handleOf_26(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 26;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 27, shape descriptor6; writes index 7 for setVelocityZ.
	 */
	private static StructureModifier writeField_27(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 27;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 28, shape descriptor4; the modifier step of setVelocityZ.
	 */
	private static StructureModifier modifierOf_28(final PacketContainer packet) {
		final int cell = 28;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 29, shape descriptor5; the container step of setVelocityZ.
	 */
	private static PacketContainer handleOf_29(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 29;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 30, shape descriptor9; boxes the truncated Z velocity.
	 */
	private static Integer boxInt_30(final int value) {
		final int cell = 30;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 31, shape (wrapper, World)Entity; the final step of getEntity(PacketEvent), taking this
	 * wrapper and the player's world.
	 */
	private static Entity entityInWorld(final WrapperPlayServerSpawnEntityLiving wrapper, final World world) {
		final int cell = 31;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor13()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Entity)((CallSite)linked.get()).getTarget().invokeExact(wrapper, world);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * (WrapperPlayServerSpawnEntityLiving, World) returning Entity. Used only by entityInWorld.
	 */
	private static MethodType descriptor13() {
		final Class<?>[] parameters = { WrapperPlayServerSpawnEntityLiving.class, World.class };
		return MethodType.methodType(Entity.class, parameters);
	}

	/**
	 * Cell 32, shape (Player)World; gives getEntity(PacketEvent) the world to search.
	 */
	private static World worldOf(final Player player) {
		final int cell = 32;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor14()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (World)((CallSite)linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Player in, World out. Used only by worldOf.
	 */
	private static MethodType descriptor14() {
		final Class<?>[] parameters = { Player.class };
		return MethodType.methodType(World.class, parameters);
	}

	/**
	 * Cell 33, shape (PacketEvent)Player; the first step of getEntity(PacketEvent).
	 */
	private static Player playerOf(final PacketEvent event) {
		final int cell = 33;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor15()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Player)((CallSite)linked.get()).getTarget().invokeExact(event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * PacketEvent in, Player out. Used only by playerOf.
	 */
	private static MethodType descriptor15() {
		final Class<?>[] parameters = { PacketEvent.class };
		return MethodType.methodType(Player.class, parameters);
	}

	/**
	 * Cell 34, shape descriptor6; writes index 5 for setVelocityX.
	 */
	private static StructureModifier writeField_31(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 34;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 35, shape descriptor4; the modifier step of setVelocityX.
	 */
	private static StructureModifier modifierOf_32(final PacketContainer packet) {
		final int cell = 35;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 36, shape descriptor5; the container step of setVelocityX.
	 */
	private static PacketContainer handleOf_33(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 36;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 37, shape descriptor9; boxes the truncated X velocity.
	 */
	private static Integer boxInt_34(final int value) {
		final int cell = 37;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 38, shape descriptor6; writes index 1 for setType.
	 */
	private static StructureModifier writeField_35(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 38;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 39, shape descriptor4; the modifier step of setType.
	 */
	private static StructureModifier modifierOf_36(final PacketContainer packet) {
		final int cell = 39;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 40, shape descriptor5; the container step of setType.
	 */
	private static PacketContainer handleOf_37(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 40;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 41, shape descriptor9; boxes the type number after it has been widened from short to
	 * int.
	 */
	private static Integer boxInt_38(final int value) {
		final int cell = 41;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 42, shape (EntityType)short; turns the EntityType into the number that setType stores.
	 */
	private static short entityTypeId(final EntityType type) {
		final int cell = 42;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor16()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (short)((CallSite)linked.get()).getTarget().invokeExact(type);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * EntityType in, primitive short out. The invokeExact cast in entityTypeId must stay (short)
	 * to match.
	 */
	private static MethodType descriptor16() {
		final Class<?>[] parameters = { EntityType.class };
		return MethodType.methodType((Class)Short.TYPE, parameters);
	}

	/**
	 * Cell 43, shape descriptor2; unboxes the pitch byte for getHeadPitch.
	 */
	private static byte unboxByte_39(final Byte boxed) {
		final int cell = 43;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (byte)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 44, shape descriptor3; reads index 1 for getHeadPitch.
	 */
	private static Object readField_40(final StructureModifier modifier, final int index) {
		final int cell = 44;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 45, shape descriptor4; the modifier step of getHeadPitch.
	 */
	private static StructureModifier modifierOf_41(final PacketContainer packet) {
		final int cell = 45;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 46, shape descriptor5; the container step of getHeadPitch.
	 */
	private static PacketContainer handleOf_42(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 46;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 47, shape descriptor6; writes index 2 for setHeadYaw.
	 */
	private static StructureModifier writeField_43(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 47;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 48, shape descriptor4; the modifier step of setHeadYaw.
	 */
	private static StructureModifier modifierOf_44(final PacketContainer packet) {
		final int cell = 48;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 49, shape descriptor5; the container step of setHeadYaw.
	 */
	private static PacketContainer handleOf_45(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 49;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 50, shape descriptor7; boxes the scaled head yaw byte.
	 */
	private static Byte boxByte_46(final byte value) {
		final int cell = 50;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 51, shape descriptor6; writes index 6 for setVelocityY.
	 */
	private static StructureModifier writeField_47(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 51;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 52, shape descriptor4; the modifier step of setVelocityY.
	 */
	private static StructureModifier modifierOf_48(final PacketContainer packet) {
		final int cell = 52;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 53, shape descriptor5; the container step of setVelocityY.
	 */
	private static PacketContainer handleOf_49(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 53;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 54, shape descriptor9; boxes the truncated Y velocity.
	 */
	private static Integer boxInt_50(final int value) {
		final int cell = 54;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 55, shape descriptor8; unboxes the Z velocity for getVelocityZ.
	 */
	private static int unboxInt_51(final Integer boxed) {
		final int cell = 55;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 56, shape descriptor3; reads index 7 for getVelocityZ.
	 */
	private static Object readField_52(final StructureModifier modifier, final int index) {
		final int cell = 56;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 57, shape descriptor4; the modifier step of getVelocityZ.
	 */
	private static StructureModifier modifierOf_53(final PacketContainer packet) {
		final int cell = 57;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 58, shape descriptor5; the container step of getVelocityZ.
	 */
	private static PacketContainer handleOf_54(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 58;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 59, shape descriptor8; unboxes the X position for getX before the division by 32.
	 */
	private static int unboxInt_55(final Integer boxed) {
		final int cell = 59;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 60, shape descriptor3; reads index 2 for getX.
	 */
	private static Object readField_56(final StructureModifier modifier, final int index) {
		final int cell = 60;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 61, shape descriptor4; the modifier step of getX.
	 */
	private static StructureModifier modifierOf_57(final PacketContainer packet) {
		final int cell = 61;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 62, shape descriptor5; the container step of getX.
	 */
	private static PacketContainer handleOf_58(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 62;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 63, shape descriptor6; writes index 0 for setYaw.
	 */
	private static StructureModifier writeField_59(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 63;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 64, shape descriptor4; the modifier step of setYaw.
	 */
	private static StructureModifier modifierOf_60(final PacketContainer packet) {
		final int cell = 64;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 65, shape descriptor5; the container step of setYaw.
	 */
	private static PacketContainer handleOf_61(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 65;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 66, shape descriptor7; boxes the scaled yaw byte.
	 */
	private static Byte boxByte_62(final byte value) {
		final int cell = 66;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor7()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Byte)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 67, shape descriptor6; writes index 0 for setEntityID.
	 */
	private static StructureModifier writeField_63(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 67;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 68, shape descriptor4; the modifier step of setEntityID.
	 */
	private static StructureModifier modifierOf_64(final PacketContainer packet) {
		final int cell = 68;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 69, shape descriptor5; the container step of setEntityID.
	 */
	private static PacketContainer handleOf_65(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 69;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 70, shape descriptor9; boxes the unscaled entity ID.
	 */
	private static Integer boxInt_66(final int value) {
		final int cell = 70;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 71, shape descriptor3; reads index 0 for getMetadata, whose caller casts the result to
	 * WrappedDataWatcher.
	 */
	private static Object readField_67(final StructureModifier modifier, final int index) {
		final int cell = 71;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 72, shape descriptor4; the modifier step of getMetadata.
	 */
	private static StructureModifier modifierOf_68(final PacketContainer packet) {
		final int cell = 72;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 73, shape descriptor5; the container step of getMetadata.
	 */
	private static PacketContainer handleOf_69(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 73;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 74, shape descriptor8; unboxes the X velocity for getVelocityX.
	 */
	private static int unboxInt_70(final Integer boxed) {
		final int cell = 74;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 75, shape descriptor3; reads index 5 for getVelocityX.
	 */
	private static Object readField_71(final StructureModifier modifier, final int index) {
		final int cell = 75;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 76, shape descriptor4; the modifier step of getVelocityX.
	 */
	private static StructureModifier modifierOf_72(final PacketContainer packet) {
		final int cell = 76;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 77, shape descriptor5; the container step of getVelocityX.
	 */
	private static PacketContainer handleOf_73(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 77;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 78, shape (Entity)PacketContainer; gives the Entity constructor the packet it wraps.
	 * This site is separate from the constructor path in fromEntity.
	 */
	private static PacketContainer packetForEntity(final Entity entity) {
		final int cell = 78;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor17()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(entity);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Entity in, PacketContainer out. Used only by packetForEntity.
	 */
	private static MethodType descriptor17() {
		final Class<?>[] parameters = { Entity.class };
		return MethodType.methodType(PacketContainer.class, parameters);
	}

	/**
	 * Cell 79, shape descriptor1; the packet type passed by the Entity constructor.
	 */
	private static PacketType linkPacketType_74() {
		final int cell = 79;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 80, shape descriptor8; unboxes the entity ID for getEntityID.
	 */
	private static int unboxInt_75(final Integer boxed) {
		final int cell = 80;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 81, shape descriptor3; reads index 0 for getEntityID.
	 */
	private static Object readField_76(final StructureModifier modifier, final int index) {
		final int cell = 81;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 82, shape descriptor4; the modifier step of getEntityID.
	 */
	private static StructureModifier modifierOf_77(final PacketContainer packet) {
		final int cell = 82;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 83, shape descriptor5; the container step of getEntityID.
	 */
	private static PacketContainer handleOf_78(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 83;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 84, shape descriptor8; unboxes the Z position for getZ.
	 */
	private static int unboxInt_79(final Integer boxed) {
		final int cell = 84;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 85, shape descriptor3; reads index 4 for getZ.
	 */
	private static Object readField_80(final StructureModifier modifier, final int index) {
		final int cell = 85;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 86, shape descriptor4; the modifier step of getZ.
	 */
	private static StructureModifier modifierOf_81(final PacketContainer packet) {
		final int cell = 86;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 87, shape descriptor5; the container step of getZ.
	 */
	private static PacketContainer handleOf_82(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 87;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 88, shape (int)EntityType; the last step of getType, turning the stored number into an
	 * EntityType.
	 */
	private static EntityType entityTypeOf(final int value) {
		final int cell = 88;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor18()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (EntityType)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Primitive int in, EntityType out. Used only by entityTypeOf.
	 */
	private static MethodType descriptor18() {
		final Class<?>[] parameters = { Integer.TYPE };
		return MethodType.methodType(EntityType.class, parameters);
	}

	/**
	 * Cell 89, shape descriptor8; unboxes the type number for getType.
	 */
	private static int unboxInt_83(final Integer boxed) {
		final int cell = 89;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 90, shape descriptor3; reads index 1 for getType.
	 */
	private static Object readField_84(final StructureModifier modifier, final int index) {
		final int cell = 90;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 91, shape descriptor4; the modifier step of getType.
	 */
	private static StructureModifier modifierOf_85(final PacketContainer packet) {
		final int cell = 91;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 92, shape descriptor5; the container step of getType.
	 */
	private static PacketContainer handleOf_86(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 92;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 93, shape descriptor2; unboxes the yaw byte for getYaw.
	 */
	private static byte unboxByte_87(final Byte boxed) {
		final int cell = 93;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor2()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (byte)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 94, shape descriptor3; reads index 0 for getYaw.
	 */
	private static Object readField_88(final StructureModifier modifier, final int index) {
		final int cell = 94;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 95, shape descriptor4; the modifier step of getYaw.
	 */
	private static StructureModifier modifierOf_89(final PacketContainer packet) {
		final int cell = 95;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 96, shape descriptor5; the container step of getYaw.
	 */
	private static PacketContainer handleOf_90(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 96;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 97, shape descriptor6; writes the watcher for setMetadata.
	 */
	private static StructureModifier writeField_91(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 97;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 98, shape descriptor4; the modifier step of setMetadata.
	 */
	private static StructureModifier modifierOf_92(final PacketContainer packet) {
		final int cell = 98;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 99, shape descriptor5; the container step of setMetadata.
	 */
	private static PacketContainer handleOf_93(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 99;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 100, shape descriptor8; unboxes the Y position for getY.
	 */
	private static int unboxInt_94(final Integer boxed) {
		final int cell = 100;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor8()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (int)((CallSite)linked.get()).getTarget().invokeExact(boxed);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 101, shape descriptor3; reads index 3 for getY.
	 */
	private static Object readField_95(final StructureModifier modifier, final int index) {
		final int cell = 101;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor3()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Object)((CallSite)linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 102, shape descriptor4; the modifier step of getY.
	 */
	private static StructureModifier modifierOf_96(final PacketContainer packet) {
		final int cell = 102;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 103, shape descriptor5; the container step of getY.
	 */
	private static PacketContainer handleOf_97(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 103;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 104, shape ()PacketConstructor; fromEntity treats a null result as the sign that a
	 * constructor still has to be built and registered.
	 */
	private static PacketConstructor linkConstructor() {
		final int cell = 104;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor19()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketConstructor)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * No parameters, returning PacketConstructor. Shared by linkConstructor and
	 * linkConstructor_99, which still link separate sites in cells 104 and 109.
	 */
	private static MethodType descriptor19() {
		final Class<?>[] parameters = new Class[0];
		return MethodType.methodType(PacketConstructor.class, parameters);
	}

	/**
	 * Cell 105, shape ()ProtocolManager; gives fromEntity the manager that buildConstructor
	 * receives.
	 */
	private static ProtocolManager protocolManager() {
		final int cell = 105;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor20()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (ProtocolManager)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * No parameters, returning ProtocolManager. Used only by protocolManager.
	 */
	private static MethodType descriptor20() {
		final Class<?>[] parameters = new Class[0];
		return MethodType.methodType(ProtocolManager.class, parameters);
	}

	/**
	 * Cell 106, shape descriptor1; the packet type that fromEntity passes to buildConstructor.
	 */
	private static PacketType linkPacketType_98() {
		final int cell = 106;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 107, shape (PacketConstructor)void; receives the newly built constructor in fromEntity.
	 */
	private static void registerConstructor(final PacketConstructor constructor) {
		final int cell = 107;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor21()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			((CallSite)linked.get()).getTarget().invokeExact(constructor);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * One PacketConstructor in, void out (Void.TYPE). Used only by registerConstructor.
	 */
	private static MethodType descriptor21() {
		final Class<?>[] parameters = { PacketConstructor.class };
		return MethodType.methodType(Void.TYPE, parameters);
	}

	/**
	 * Cell 108, shape (ProtocolManager, PacketType, Object[])PacketConstructor; fromEntity gives
	 * it a one-element array holding the entity.
	 */
	private static PacketConstructor buildConstructor(final ProtocolManager manager, final PacketType type, final Object[] arguments) {
		final int cell = 108;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor22()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketConstructor)((CallSite)linked.get()).getTarget().invokeExact(manager, type, arguments);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The Object[] is a single array parameter, not variable arguments, so invokeExact must
	 * receive an actual Object[].
	 */
	private static MethodType descriptor22() {
		final Class<?>[] parameters = { ProtocolManager.class, PacketType.class, Object[].class };
		return MethodType.methodType(PacketConstructor.class, parameters);
	}

	/**
	 * Cell 109, shape descriptor19; the second read of the constructor in fromEntity, made after
	 * any registration.
	 */
	private static PacketConstructor linkConstructor_99() {
		final int cell = 109;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor19()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketConstructor)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 110, shape (PacketConstructor, Object[])PacketContainer; builds the packet that
	 * fromEntity returns.
	 */
	private static PacketContainer constructPacket(final PacketConstructor constructor, final Object[] arguments) {
		final int cell = 110;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor23()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(constructor, arguments);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * A PacketConstructor and an Object[] in, PacketContainer out. Used only by constructPacket.
	 */
	private static MethodType descriptor23() {
		final Class<?>[] parameters = { PacketConstructor.class, Object[].class };
		return MethodType.methodType(PacketContainer.class, parameters);
	}

	/**
	 * Cell 111, shape descriptor6; writes index 2 for setX.
	 */
	private static StructureModifier writeField_100(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 111;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 112, shape descriptor4; the modifier step of setX.
	 */
	private static StructureModifier modifierOf_101(final PacketContainer packet) {
		final int cell = 112;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 113, shape descriptor5; the container step of setX.
	 */
	private static PacketContainer handleOf_102(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 113;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 114, shape descriptor9; boxes the scaled X position.
	 */
	private static Integer boxInt_103(final int value) {
		final int cell = 114;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 115, shape descriptor10; applied to value × 32 in setX before the int cast.
	 */
	private static double floor_104(final double value) {
		final int cell = 115;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (double)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 116, shape descriptor6; writes index 4 for setZ.
	 */
	private static StructureModifier writeField_105(final StructureModifier modifier, final int index, final Object value) {
		final int cell = 116;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor6()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 117, shape descriptor4; the modifier step of setZ.
	 */
	private static StructureModifier modifierOf_106(final PacketContainer packet) {
		final int cell = 117;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor4()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (StructureModifier)((CallSite)linked.get()).getTarget().invokeExact(packet);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 118, shape descriptor5; the container step of setZ.
	 */
	private static PacketContainer handleOf_107(final WrapperPlayServerSpawnEntityLiving wrapper) {
		final int cell = 118;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor5()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketContainer)((CallSite)linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 119, shape descriptor9; boxes the scaled Z position.
	 */
	private static Integer boxInt_108(final int value) {
		final int cell = 119;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor9()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (Integer)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 120, shape descriptor10; applied to value × 32 in setZ before the int cast.
	 */
	private static double floor_109(final double value) {
		final int cell = 120;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor10()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (double)((CallSite)linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 121, the highest cell in use; gives the PacketContainer constructor its packet type.
	 */
	private static PacketType linkPacketType_110() {
		final int cell = 121;
		Linkage linked = Linkage.cells.get(cell);
		if (linked == null) {
			try {
				linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", descriptor1()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(cell, null, error);
			}
		}
		try {
			return (PacketType)((CallSite)linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Caches each linked call site, or the error raised while linking it.
	 */
	private static final class Linkage
	{
		/**
		 * The linked object: a CallSite for most cells, a MethodHandle for cell 1, or null when
		 * error is set.
		 */
		final Object value;
		/**
		 * One slot per helper, shared by all threads. A slot goes from null to a Linkage once and
		 * is never reset, so a cell number must never be shared by two helpers of different shape.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		/**
		 * When this is non-null, get rethrows it instead of returning value.
		 */
		final LinkageError error;

		static {
			// 122 slots cover cells 0 to 121. A new helper with a higher cell number needs a
			// larger size here, or the array access throws IndexOutOfBoundsException.
			cells = new AtomicReferenceArray<Linkage>(122);
		}

		Linkage(final Object value, final LinkageError error) {
			super();
			this.value = value;
			this.error = error;
		}

		/**
		 * Throws the given Throwable as it is, checked or not. The cast to T is unchecked and
		 * erased, so the compiler does not see a checked exception. The RuntimeException return
		 * type is never produced; it only lets callers write throw pass(...).
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T)thrown;
		}

		static Object constant(final MethodHandle bootstrap, final Object... arguments) {
			try {
				// Requires a handle with at least two parameters whose first is a Lookup, which
				// matches the bootstrap shape.
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Calls the bootstrap with all arguments and passes the result through an identity
				// handle for the Class in arguments[2]. A result that is not of that class
				// therefore fails with ClassCastException, which the catch below wraps.
				return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			}
			catch (Error error) {
				// Errors pass through unchanged, so a LinkageError keeps its own type for the
				// helpers' catch blocks.
				throw error;
			}
			catch (Throwable thrown) {
				// Every other Throwable becomes a BootstrapMethodError, which is itself a
				// LinkageError.
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Rethrows the same cached error object on every call, so its stack trace shows the first
		 * failed link, not the current caller.
		 */
		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		static LinkageError failure(final ReflectiveOperationException ex) {
			LinkageError result;
			// A LinkageError that is already the cause is reused as it is.
			if (ex.getCause() instanceof LinkageError) {
				result = (LinkageError)ex.getCause();
			}
			else {
				// IncompatibleClassChangeError is the fallback. The checks below overwrite it with
				// IllegalAccessError, NoSuchMethodError or NoSuchFieldError when the exception
				// type matches.
				result = new IncompatibleClassChangeError(ex.getMessage());
				if (ex instanceof IllegalAccessException) {
					result = new IllegalAccessError(ex.getMessage());
				}
				if (ex instanceof NoSuchMethodException) {
					result = new NoSuchMethodError(ex.getMessage());
				}
				if (ex instanceof NoSuchFieldException) {
					result = new NoSuchFieldError(ex.getMessage());
				}
				// The new error's cause is the original cause when there is one, and the exception
				// itself otherwise.
				result.initCause((ex.getCause() == null) ? ex : ex.getCause());
			}
			return result;
		}

		static Object site(final MethodHandle bootstrap, final Object... arguments) {
			try {
				// The arguments are the Lookup, the name and the expected MethodType, in the order
				// the bootstrap declares them.
				final Object made = bootstrap.invokeWithArguments(arguments);
				// A null result, such as the one llllIIllII returns after a failure, also fails
				// this test.
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The target must have exactly the expected MethodType. That is what makes the
				// helpers' invokeExact casts valid once linking succeeds.
				if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			}
			catch (Error error) {
				// Errors, including one thrown by bootstrapHandle while building the arguments,
				// are not wrapped.
				throw error;
			}
			catch (Throwable thrown) {
				// The ClassCastException and WrongMethodTypeException above, and anything the
				// bootstrap throws, become BootstrapMethodError and are cached by the calling
				// helper.
				throw new BootstrapMethodError(thrown);
			}
		}

		static Linkage keep(final int cell, final Object value, final LinkageError error) {
			// compareAndSet keeps the first result for each cell. A thread that loses the race
			// drops its own Linkage, and the next line returns the winner's, so all callers see
			// one outcome per cell.
			Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
			return Linkage.cells.get(cell);
		}
	}
}
