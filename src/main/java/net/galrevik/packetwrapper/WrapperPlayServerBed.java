/*
 * Wraps a ProtocolLib packet so callers can read and write an entity ID, an entity and a block
 * position, each stored at field index 0 of a StructureModifier taken from the packet. Library
 * calls are not made directly: each private helper links a call site on first use through
 * bootstrap, caches it in its own cell of Linkage.cells, and invokes it with an exact type.
 * bootstrap finds the target from a descriptor in memberNames, and those descriptors are built
 * from strings decoded in the static initializer. The initializer must run initInts, then
 * initStrings, then initMemberNames, then resolve TYPE, because each step reads the arrays filled
 * by the one before.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;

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

public class WrapperPlayServerBed extends AbstractPacket {
	/**
	 * Packet type resolved once during class initialization through call-site cell 0; it is only
	 * assigned after all lookup tables are filled.
	 */
	public static final PacketType TYPE;
	/**
	 * Index remapping table: most lookups go through ints[k] rather than a literal, and ints[k] is
	 * not always k (ints[2] is 3, ints[3] is 2).
	 */
	private static int[] ints;
	/**
	 * Field types for getter and setter lookups, chosen in bootstrap by the numeric fourth element
	 * of a descriptor; only slots 0 and 1 exist.
	 */
	private static Class[] classes;
	/**
	 * Decoded strings: slot 0 is the separator bootstrap splits descriptors on, and slots 1 to 15
	 * become the entries of memberNames.
	 */
	private static String[] strings;
	/**
	 * Member descriptors indexed by the integer that bootstrap parses from its name argument; each
	 * one splits into owner class, member name, kind marker and a type part.
	 */
	private static String[] memberNames;
	
	static {
		// Order matters: initStrings and initMemberNames index through ints, and resolving TYPE
		// calls bootstrap, which reads memberNames, strings and classes.
		initInts();
		initStrings();
		initMemberNames();
		TYPE = getPacketType();
	}
	
	/**
	 * Gets the packet container through cell 4, a world-aware modifier for it through cell 3, and
	 * reads index 0 through cell 2, casting the result to Entity.
	 */
	public Entity getEntity(final World world) {
		return (Entity)readField(getModifierWithWorld(getHandle(this), world), WrapperPlayServerBed.ints[0]);
	}
	
	private static void initMemberNames() {
		// memberNames has ints[6] = 15 slots, and the assignments below fill each index from 0 to
		// 14 exactly once; for example memberNames[ints[7]] is memberNames[13] and receives
		// strings[ints[1]], which is strings[1].
		WrapperPlayServerBed.memberNames = new String[WrapperPlayServerBed.ints[6]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[7]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[1]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[8]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[3]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[1]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[2]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[9]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[4]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[10]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[5]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[11]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[8]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[12]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[12]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[5]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[11]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[0]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[13]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[3]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[14]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[15]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[9]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[2]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[10]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[13]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[7]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[14]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[15]];
		WrapperPlayServerBed.memberNames[WrapperPlayServerBed.ints[4]] = WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[6]];
		// classes gets ints[3] = 2 slots, so a field descriptor's class index must be 0
		// (PacketType) or 1 (PacketContainer).
		WrapperPlayServerBed.classes = new Class[WrapperPlayServerBed.ints[3]];
		WrapperPlayServerBed.classes[WrapperPlayServerBed.ints[0]] = PacketType.class;
		WrapperPlayServerBed.classes[WrapperPlayServerBed.ints[1]] = PacketContainer.class;
	}
	
	/**
	 * Wraps an existing container, passing the packet type resolved through cell 5 to the
	 * superclass.
	 */
	public WrapperPlayServerBed(final PacketContainer handle) {
		super(handle, getPacketType4());
	}
	
	// Resolves the member described by memberNames[name] into a constant call site;
	// the length of the fourth part selects the kind of lookup.
	private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The descriptor is chosen by parsing name as a decimal index into memberNames and is
			// split on strings[0]; a name that does not parse, or a descriptor with fewer than
			// four parts, throws and ends in the catch below.
			final String[] split = WrapperPlayServerBed.memberNames[Integer.parseInt(name)].split(WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[0]]);
			// The owner class is loaded by name with Class.forName, so it must be visible to this
			// class's loader chain.
			final Class<?> owner = Class.forName(split[WrapperPlayServerBed.ints[0]]);
			final String memberName = split[WrapperPlayServerBed.ints[1]];
			MethodHandle methodHandle = null;
			// The kind is encoded only in the length of the third element (index 2): 0 to 2 means
			// a method, and 3 and above means a field.
			final int length = split[WrapperPlayServerBed.ints[2]].length();
			// ints[3] is 2, so lengths 0, 1 and 2 take the method branch and the fourth element is
			// parsed as a JVM method descriptor.
			if (length <= WrapperPlayServerBed.ints[3]) {
				final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[WrapperPlayServerBed.ints[3]], WrapperPlayServerBed.class.getClassLoader());
				// Length exactly 2 binds a virtual method, so the receiver becomes the handle's
				// first parameter; lengths 0 and 1 bind a static method.
				if (length == WrapperPlayServerBed.ints[3]) {
					methodHandle = lookup.findVirtual(owner, memberName, fromMethodDescriptorString);
				}
				else {
					methodHandle = lookup.findStatic(owner, memberName, fromMethodDescriptorString);
				}
			}
			else {
				// For fields, the fourth element is an index into classes that gives the field's
				// type; lengths 3, 4 and 5 (ints[2], ints[4], ints[5]) pick getter, static getter
				// and setter, and any greater length picks static setter.
				final Class typeLookup = WrapperPlayServerBed.classes[Integer.parseInt(split[WrapperPlayServerBed.ints[3]])];
				if (length == WrapperPlayServerBed.ints[2]) {
					methodHandle = lookup.findGetter(owner, memberName, typeLookup);
				}
				else if (length == WrapperPlayServerBed.ints[4]) {
					methodHandle = lookup.findStaticGetter(owner, memberName, typeLookup);
				}
				else if (length == WrapperPlayServerBed.ints[5]) {
					methodHandle = lookup.findSetter(owner, memberName, typeLookup);
				}
				else {
					methodHandle = lookup.findStaticSetter(owner, memberName, typeLookup);
				}
			}
			// A ConstantCallSite fixes the target permanently, so a cached cell never needs
			// relinking.
			return new ConstantCallSite(methodHandle);
		}
		catch (Exception ex) {
			// Any failure yields null instead of a CallSite; Linkage.link then throws
			// ClassCastException, wraps it in BootstrapMethodError, and the caller stores that
			// error in its cell.
			ex.printStackTrace();
			return null;
		}
	}
	
	private static String decryptDesWithKey(final String encoded, final String key) {
		try {
			// The key is a message digest of the UTF-8 key text, truncated to ints[11] = 8 bytes,
			// the key length DES expects.
			final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerBed.ints[11]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// ints[3] is 2, which is the value of Cipher.DECRYPT_MODE.
			cipher.init(WrapperPlayServerBed.ints[3], secretKeySpec);
			// Input is Base64 text; the decrypted bytes are read as UTF-8, and any failure along
			// the way prints a stack trace and returns null.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private static void initInts() {
		// Seventeen slots; index 16 holds 16, the length of strings.
		WrapperPlayServerBed.ints = new int[17];
		WrapperPlayServerBed.ints[0] = 0;
		WrapperPlayServerBed.ints[1] = 1;
		WrapperPlayServerBed.ints[2] = 3;
		WrapperPlayServerBed.ints[3] = 2;
		WrapperPlayServerBed.ints[4] = 4;
		WrapperPlayServerBed.ints[5] = 5;
		WrapperPlayServerBed.ints[6] = 15;
		WrapperPlayServerBed.ints[7] = 13;
		WrapperPlayServerBed.ints[8] = 6;
		WrapperPlayServerBed.ints[9] = 11;
		WrapperPlayServerBed.ints[10] = 12;
		WrapperPlayServerBed.ints[11] = 8;
		WrapperPlayServerBed.ints[12] = 7;
		WrapperPlayServerBed.ints[13] = 9;
		WrapperPlayServerBed.ints[14] = 10;
		WrapperPlayServerBed.ints[15] = 14;
		WrapperPlayServerBed.ints[16] = 16;
	}
	
	/**
	 * Boxes the value through cell 9 and writes it at index 0 of the modifier obtained through
	 * cells 7 and 8.
	 */
	public void setEntityID(final int value) {
		writeField(getModifier(getHandle7(this)), WrapperPlayServerBed.ints[0], boxInt(value));
	}
	
	private static String decryptDesBlank(final String encoded, final String key) {
		try {
			// Unlike decryptDesWithKey, the whole digest is used as key material without
			// truncation, and the algorithm names are passed as written.
			final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(WrapperPlayServerBed.ints[3], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Resolves the event's player through cell 12, then that player's world through cell 11, then
	 * the entity through cell 10 with this wrapper and that world.
	 */
	public Entity getEntity(final PacketEvent packetEvent) {
		return getEntityIn(this, getWorld(getPlayer(packetEvent)));
	}
	
	/**
	 * Builds a fresh container of the type from cell 13 and registers the type from cell 14 with
	 * the superclass.
	 */
	public WrapperPlayServerBed() {
		super(new PacketContainer(getPacketType12()), getPacketType13());
		// Runs only after super has stored the new container, because the handle is read back from
		// this wrapper through cell 17.
		applyDefaults(getModifier16(getHandle16(this)));
	}
	
	private static void initStrings() {
		// Sixteen slots, each filled once by the calls below; a decoder that fails leaves null in
		// its slot.
		WrapperPlayServerBed.strings = new String[WrapperPlayServerBed.ints[16]];
		// Slot 0 becomes the separator bootstrap splits every descriptor on.
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[0]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[1]] = decryptDesBlank("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[3]] = decryptDesWithKey("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[2]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[4]] = decryptDesBlank("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[5]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[8]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[12]] = decryptDesWithKey("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[11]] = decryptDesBlank("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[13]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[14]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[9]] = decryptDesWithKey("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[10]] = decryptDesWithKey("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[7]] = decryptXor("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[15]] = decryptDesWithKey("", "");
		WrapperPlayServerBed.strings[WrapperPlayServerBed.ints[6]] = decryptDesBlank("", "");
	}
	
	/**
	 * Reads index 0 through cells 19 to 21, casts the result to Integer and unboxes it through
	 * cell 18.
	 */
	public int getEntityID() {
		return unboxInt((Integer)readField19(getModifier19(getHandle20(this)), WrapperPlayServerBed.ints[0]));
	}
	
	private static String decryptXor(String encoded, final String key) {
		// Base64-decodes the input and reads the bytes as UTF-8 before XOR is applied to the
		// characters.
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder sb = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		int i = WrapperPlayServerBed.ints[0];
		final char[] chars = encoded.toCharArray();
		final int length = chars.length;
		int j = WrapperPlayServerBed.ints[0];
		while (j < length) {
			// The key repeats cyclically: with a 3-character key, character 4 is XORed with
			// keyChars[1]. A key with no characters gives a modulo by zero, and so an
			// ArithmeticException, as soon as there is input.
			sb.append((char)(chars[j] ^ keyChars[i % keyChars.length]));
			++i;
			++j;
		}
		return String.valueOf(sb);
	}
	
	/**
	 * Reads index 0 of the modifier obtained through cells 23 and 24 and casts it to
	 * BlockPosition.
	 */
	public BlockPosition getLocation() {
		return (BlockPosition)readField22(getModifier23(getHandle24(this)), WrapperPlayServerBed.ints[0]);
	}
	
	/**
	 * Writes the position at index 0 of the modifier obtained through cells 26 and 27, using cell
	 * 25.
	 */
	public void setLocation(final BlockPosition value) {
		writeField25(getModifier26(getHandle27(this)), WrapperPlayServerBed.ints[0], value);
	}
	
	/**
	 * Each helper below has the same shape: read its own cell, link and store on first use, then
	 * fetch the CallSite and invoke it exactly.
	 */
	private static PacketType getPacketType() {
		Object linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// link runs the bootstrap handle with a lookup, a name and the expected type; its
				// failures arrive as LinkageError (including BootstrapMethodError) and are kept in
				// the cell as well.
				linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				// Storing the error means later calls rethrow the same error instead of trying to
				// link again.
				linked = Linkage.keep(0, null, linkageError);
			}
		}
		try {
			// get rethrows a stored LinkageError, so a failed link surfaces on every call.
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			// invokeExact needs the call-site type to match exactly; link has already checked this
			// against the requested type.
			return (PacketType)callSite.getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 1 caches the handle for the bootstrap method, and every other cell links through it.
	 */
	private static MethodHandle bootstrapHandle() {
		Object linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Finds a static method of this class whose type matches bootstrapSignature.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerBed.class, "", bootstrapSignature()), null);
			}
			catch (ReflectiveOperationException ex) {
				// Reflective lookup failures are turned into the matching LinkageError so they can
				// be stored and rethrown like the others.
				linked = Linkage.keep(1, null, Linkage.failure(ex));
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(1, null, linkageError);
			}
		}
		// A stored error is thrown here, before any call site can be linked.
		return (MethodHandle)((Linkage)linked).get();
	}
	
	/**
	 * The (Lookup, String, MethodType) to CallSite shape that bootstrap declares.
	 */
	private static MethodType bootstrapSignature() {
		final Class<?>[] parameterArray = new Class<?>[3];
		parameterArray[0] = MethodHandles.Lookup.class;
		parameterArray[1] = String.class;
		parameterArray[2] = MethodType.class;
		return MethodType.methodType(CallSite.class, parameterArray);
	}
	
	/**
	 * Shared by cells 0, 5, 13 and 14: no arguments, returning PacketType.
	 */
	private static MethodType packetTypeSignature() {
		return MethodType.methodType(PacketType.class, new Class[0]);
	}
	
	/**
	 * Cell 2; read-at-index with type (StructureModifier, int)Object.
	 */
	private static Object readField(final StructureModifier structureModifier, final int index) {
		Object linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(2, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			// The int stays primitive here because the call-site type declares int, not Integer.
			return (Object)callSite.getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Shared by cells 2, 19 and 22.
	 */
	private static MethodType readFieldSignature() {
		final Class<?>[] parameterArray = new Class<?>[2];
		parameterArray[0] = StructureModifier.class;
		parameterArray[1] = Integer.TYPE;
		return MethodType.methodType(Object.class, parameterArray);
	}
	
	/**
	 * Cell 3; expects a call site of type (PacketContainer, World)StructureModifier.
	 */
	private static StructureModifier getModifierWithWorld(final PacketContainer packetContainer, final World world) {
		Object linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierWithWorldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(3, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(packetContainer, world);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getModifierWithWorldSignature() {
		final Class<?>[] parameterArray = new Class<?>[2];
		parameterArray[0] = PacketContainer.class;
		parameterArray[1] = World.class;
		return MethodType.methodType(StructureModifier.class, parameterArray);
	}
	
	/**
	 * Cell 4; expects (WrapperPlayServerBed)PacketContainer, the same shape as cells 8, 17, 21, 24
	 * and 27, each linked separately.
	 */
	private static PacketContainer getHandle(final WrapperPlayServerBed wrapperPlayServerBed) {
		Object linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(4, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketContainer)callSite.getTarget().invokeExact(wrapperPlayServerBed);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getHandleSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = WrapperPlayServerBed.class;
		return MethodType.methodType(PacketContainer.class, parameterArray);
	}
	
	/**
	 * Cell 5; used only by the wrapping constructor.
	 */
	private static PacketType getPacketType4() {
		Object linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(5, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketType)callSite.getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 6; write-at-index, returning a StructureModifier.
	 */
	private static StructureModifier writeField(final StructureModifier structureModifier, final int index, final Object value) {
		Object linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(6, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Shared by cells 6 and 25.
	 */
	private static MethodType writeFieldSignature() {
		final Class<?>[] parameterArray = new Class<?>[3];
		parameterArray[0] = StructureModifier.class;
		parameterArray[1] = Integer.TYPE;
		parameterArray[2] = Object.class;
		return MethodType.methodType(StructureModifier.class, parameterArray);
	}
	
	/**
	 * Cell 7; (PacketContainer)StructureModifier, the same shape as cells 16, 20, 23 and 26.
	 */
	private static StructureModifier getModifier(final PacketContainer packetContainer) {
		Object linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(7, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(packetContainer);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getModifierSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = PacketContainer.class;
		return MethodType.methodType(StructureModifier.class, parameterArray);
	}
	
	/**
	 * Cell 8; supplies the container for setEntityID.
	 */
	private static PacketContainer getHandle7(final WrapperPlayServerBed wrapperPlayServerBed) {
		Object linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(8, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketContainer)callSite.getTarget().invokeExact(wrapperPlayServerBed);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 9; the value goes through the call site as a primitive int and comes back as Integer.
	 */
	private static Integer boxInt(final int value) {
		Object linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(9, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (Integer)callSite.getTarget().invokeExact(value);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType boxIntSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = Integer.TYPE;
		return MethodType.methodType(Integer.class, parameterArray);
	}
	
	/**
	 * Cell 10; its call site takes the wrapper and a world.
	 */
	private static Entity getEntityIn(final WrapperPlayServerBed wrapperPlayServerBed, final World world) {
		Object linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityFromSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(10, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (Entity)callSite.getTarget().invokeExact(wrapperPlayServerBed, world);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType entityFromSignature() {
		final Class<?>[] parameterArray = new Class<?>[2];
		parameterArray[0] = WrapperPlayServerBed.class;
		parameterArray[1] = World.class;
		return MethodType.methodType(Entity.class, parameterArray);
	}
	
	/**
	 * Cell 11; maps a player to a world.
	 */
	private static World getWorld(final Player player) {
		Object linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getWorldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(11, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (World)callSite.getTarget().invokeExact(player);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getWorldSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = Player.class;
		return MethodType.methodType(World.class, parameterArray);
	}
	
	/**
	 * Cell 12; maps a packet event to a player.
	 */
	private static Player getPlayer(final PacketEvent packetEvent) {
		Object linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(12, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (Player)callSite.getTarget().invokeExact(packetEvent);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType getPlayerSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = PacketEvent.class;
		return MethodType.methodType(Player.class, parameterArray);
	}
	
	/**
	 * Cell 13; the type used to create the new container in the no-argument constructor.
	 */
	private static PacketType getPacketType12() {
		Object linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(13, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketType)callSite.getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 14; the type handed to the superclass in the no-argument constructor.
	 */
	private static PacketType getPacketType13() {
		Object linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(14, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketType)callSite.getTarget().invokeExact();
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 15; takes a modifier and returns one, and its result is ignored by the constructor.
	 */
	private static StructureModifier applyDefaults(final StructureModifier structureModifier) {
		Object linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", applyDefaultsSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(15, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(structureModifier);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType applyDefaultsSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = StructureModifier.class;
		return MethodType.methodType(StructureModifier.class, parameterArray);
	}
	
	/**
	 * Cell 16; modifier for the no-argument constructor.
	 */
	private static StructureModifier getModifier16(final PacketContainer packetContainer) {
		Object linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(16, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(packetContainer);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 17; handle for the no-argument constructor.
	 */
	private static PacketContainer getHandle16(final WrapperPlayServerBed wrapperPlayServerBed) {
		Object linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(17, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketContainer)callSite.getTarget().invokeExact(wrapperPlayServerBed);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 18; the return is cast to int so it matches the call-site type (Integer)int exactly.
	 */
	private static int unboxInt(final Integer value) {
		Object linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(18, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (int)callSite.getTarget().invokeExact(value);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	private static MethodType unboxIntSignature() {
		final Class<?>[] parameterArray = new Class<?>[1];
		parameterArray[0] = Integer.class;
		return MethodType.methodType(Integer.TYPE, parameterArray);
	}
	
	/**
	 * Cell 19; the read used by getEntityID.
	 */
	private static Object readField19(final StructureModifier structureModifier, final int index) {
		Object linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(19, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (Object)callSite.getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 20; the modifier used by getEntityID.
	 */
	private static StructureModifier getModifier19(final PacketContainer packetContainer) {
		Object linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(20, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(packetContainer);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 21; the handle used by getEntityID.
	 */
	private static PacketContainer getHandle20(final WrapperPlayServerBed wrapperPlayServerBed) {
		Object linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(21, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketContainer)callSite.getTarget().invokeExact(wrapperPlayServerBed);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 22; the read used by getLocation.
	 */
	private static Object readField22(final StructureModifier structureModifier, final int index) {
		Object linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(22, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (Object)callSite.getTarget().invokeExact(structureModifier, index);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 23; the modifier used by getLocation.
	 */
	private static StructureModifier getModifier23(final PacketContainer packetContainer) {
		Object linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(23, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(packetContainer);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 24; the handle used by getLocation.
	 */
	private static PacketContainer getHandle24(final WrapperPlayServerBed wrapperPlayServerBed) {
		Object linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(24, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketContainer)callSite.getTarget().invokeExact(wrapperPlayServerBed);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 25; the write used by setLocation.
	 */
	private static StructureModifier writeField25(final StructureModifier structureModifier, final int index, final Object value) {
		Object linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(25, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(structureModifier, index, value);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 26; the modifier used by setLocation.
	 */
	private static StructureModifier getModifier26(final PacketContainer packetContainer) {
		Object linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(26, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (StructureModifier)callSite.getTarget().invokeExact(packetContainer);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Cell 27, the last of the 28 cells.
	 */
	private static PacketContainer getHandle27(final WrapperPlayServerBed wrapperPlayServerBed) {
		Object linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleSignature()), null);
			}
			catch (LinkageError linkageError) {
				linked = Linkage.keep(27, null, linkageError);
			}
		}
		try {
			final CallSite callSite = (CallSite)((Linkage)linked).get();
			return (PacketContainer)callSite.getTarget().invokeExact(wrapperPlayServerBed);
		}
		catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}
	
	/**
	 * Holds the result of one linking attempt, either a value or the LinkageError it produced, so
	 * that result can be shared across calls and threads.
	 */
	private static final class Linkage
	{
		/**
		 * Cells 0 to 27, one per helper; a null entry means that helper has not linked yet.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		final Object value;
		final LinkageError error;
		
		static {
			cells = new AtomicReferenceArray<Linkage>(28);
		}
		
		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static Linkage keep(final int cell, final Object value, final LinkageError linkageError) {
			// compareAndSet lets only the first thread store a result; a thread that loses the
			// race gets back the winner's entry, so every caller sees the same call site or the
			// same error.
			Linkage.cells.compareAndSet(cell, null, new Linkage(value, linkageError));
			return Linkage.cells.get(cell);
		}
		
		Object get() {
			if (this.error != null) {
				// Rethrows the same error instance each time instead of creating a new one.
				throw this.error;
			}
			return this.value;
		}
		
		/**
		 * array holds the bootstrap arguments in order: lookup, name and expected MethodType.
		 */
		static Object link(final MethodHandle methodHandle, final Object... array) {
			try {
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				// A bootstrap that returns null or a non-CallSite is rejected here, and the catch
				// below wraps the exception.
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				// array[2] is the expected MethodType, so a call site of a different shape is
				// refused before any invokeExact can fail on it.
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				// Any other throwable becomes a BootstrapMethodError, which is a LinkageError and
				// therefore gets cached.
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * Runs a bootstrap that returns a value rather than a CallSite, and checks that its handle
		 * takes at least a Lookup and one more argument.
		 */
		static Object constant(final MethodHandle methodHandle, final Object... array) {
			try {
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// Passes the result through identity of the class in array[2], which casts it to
				// that type at invocation.
				return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}
		
		/**
		 * Turns a reflective exception into the LinkageError the JVM would throw for the same
		 * failure during linking.
		 */
		static LinkageError failure(final ReflectiveOperationException ex) {
			// A cause that is already a LinkageError is returned as is.
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			// Defaults to IncompatibleClassChangeError; the checks below override it with
			// IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the exception
			// type.
			LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
			if (ex instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(ex.getMessage());
			}
			if (ex instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(ex.getMessage());
			}
			if (ex instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(ex.getMessage());
			}
			Throwable cause;
			// The new error's cause is the original cause when there is one, otherwise the
			// exception itself.
			if (ex.getCause() == null) {
				cause = ex;
			}
			else {
				cause = ex.getCause();
			}
			linkageError.initCause(cause);
			return linkageError;
		}
		
		/**
		 * Rethrows any throwable without declaring it: T is inferred as unchecked at the call
		 * site, and the RuntimeException return type lets callers write throw so the compiler
		 * knows the method does not return.
		 */
		static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
			throw (T)thrown;
		}
	}
}
