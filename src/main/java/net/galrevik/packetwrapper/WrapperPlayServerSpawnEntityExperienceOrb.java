/*
 * Wraps a ProtocolLib PacketContainer and exposes five int values, read and written at structure
 * indices 0 to 4, plus two ways to get an Entity. Each public accessor only chains private static
 * helpers. Each helper asks a bootstrap handle for a call site of a fixed MethodType, caches it in
 * its own Linkage cell, and calls its target with invokeExact. The static initializer fills ints,
 * then decodedStrings, then memberSpecs. The bootstrapMember resolver reads those tables to turn a
 * numbered spec into a method or field handle.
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

public class WrapperPlayServerSpawnEntityExperienceOrb extends AbstractPacket{
	/**
	 * Assigned once in the static block from createPacketType, which links cell 0; if that linking
	 * fails, the stored LinkageError propagates out of class initialization.
	 */
	public static final PacketType TYPE;
	
	public WrapperPlayServerSpawnEntityExperienceOrb() {
		// The new container gets the type returned by cell 49, while the super call gets the
		// separately linked type from cell 50; both run before the object exists, which is why the
		// helpers are static.
		super(new PacketContainer(containerPacketType()), wrapperPacketType());
		// Takes this wrapper's container (cell 53), derives a StructureModifier from it (cell 52)
		// and hands that to initModifier (cell 51); the modifier it returns is discarded, so only
		// the call's effects matter.
		initModifier(newPacketModifier(handleForNew(this)));
	}
	
	public WrapperPlayServerSpawnEntityExperienceOrb(PacketContainer packet) {
		// Wraps the given container as is; the type passed up comes from cell 5, linked
		// independently of TYPE and of the cells the no-argument constructor uses.
		super(packet, superPacketType());
	}
	
	public int getEntityID() {
		// Reading goes wrapper to container (cell 32), container to modifier (cell 31), then the
		// value at index 0 (cell 30), unboxed in cell 29; the Integer cast throws
		// ClassCastException if the slot holds another type.
		return unboxEntityId((Integer) readEntityIdValue(entityIdModifierForRead(handleForEntityIdRead(this)), 0));
	}
	
	public void setEntityID(int value) {
		// Mirror of the read chain with its own cells 8, 7, 9 and 6: the int is boxed first, then
		// written at index 0, and the StructureModifier the write returns is ignored.
		writeEntityIdValue(entityIdModifierForWrite(handleForEntityIdWrite(this)), 0, boxEntityId(value));
	}
	
	public Entity getEntity(World world) {
		// Unlike the int getters, the modifier here is built from both the container and the given
		// world (cell 3), and the object at index 0 is cast to Entity, failing with
		// ClassCastException for any other type.
		return (Entity) readEntityValue(entityModifier(handleForEntity(this), world), 0);
	}
	
	public Entity getEntity(PacketEvent event) {
		// Resolves the event to its player (cell 20) and the player to a world (cell 19), then
		// passes this wrapper and that world to cell 18; that helper has the parameter types of
		// getEntity(World) but goes through its own linked site.
		return resolveEntity(this, worldOfPlayer(playerOfEvent(event)));
	}
	
	public int getX() {
		// Same chain as getEntityID with index 1, through cells 28, 27, 26 and 25.
		return unboxX((Integer) readXValue(xModifierForRead(handleForXRead(this)), 1));
	}
	
	public void setX(int value) {
		// Writes index 1 through cells 39 (container), 38 (modifier), 40 (box) and 37 (write).
		writeXValue(xModifierForWrite(handleForXWrite(this)), 1, boxX(value));
	}
	
	public int getY() {
		// Reads index 2 through cells 13, 12, 11 and 10.
		return unboxY((Integer) readYValue(yModifierForRead(handleForYRead(this)), 2));
	}
	
	public void setY(int value) {
		// Writes index 2 through cells 43, 42, 44 and 41.
		writeYValue(yModifierForWrite(handleForYWrite(this)), 2, boxY(value));
	}
	
	public int getZ() {
		// Reads index 3 through cells 48, 47, 46 and 45.
		return unboxZ((Integer) readZValue(zModifierForRead(handleForZRead(this)), 3));
	}
	
	public void setZ(int value) {
		// Writes index 3 through cells 35, 34, 36 and 33.
		writeZValue(zModifierForWrite(handleForZWrite(this)), 3, boxZ(value));
	}
	
	public int getCount() {
		// Reads index 4 through cells 17, 16, 15 and 14.
		return unboxCount((Integer) readCountValue(countModifierForRead(handleForCountRead(this)), 4));
	}
	
	public void setCount(int value) {
		// Writes index 4 through cells 23, 22, 24 and 21.
		writeCountValue(countModifierForWrite(handleForCountWrite(this)), 4, boxCount(value));
	}
	
	/**
	 * Fourteen specs filled by initMemberSpecs; bootstrapMember splits one entry into owner class,
	 * member name, descriptor or classes index, and a kind marker.
	 */
	private static String[] memberSpecs;
	/**
	 * Field types for getter and setter specs, chosen by the number in a spec's third part: index
	 * 0 is PacketType and index 1 is PacketContainer.
	 */
	private static Class[] classes;
	/**
	 * Index constants used in place of literals; every array size and slot index in the other
	 * initializers comes from here, so this array must be filled first.
	 */
	private static int[] ints;
	/**
	 * Fifteen strings: slot 0 is the separator bootstrapMember splits on, and slots 1 to 14 are
	 * copied into memberSpecs. A slot is null where its decoder failed.
	 */
	private static String[] decodedStrings;
	
	private static String decryptCipher(String encoded, String key) {
		try {
			// The key is the full digest of the key text's UTF-8 bytes, whereas decryptDesPadded
			// cuts its digest to eight bytes.
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// ints[2] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(ints[2], keySpec);
			// The input is Base64 text decoded to bytes before the cipher runs, and the plaintext
			// bytes are read back as UTF-8.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception) {
			// Any failure, from an unknown algorithm to bad padding or bad Base64, is printed and
			// turns into a null slot rather than stopping class initialization.
			exception.printStackTrace();
			return null;
		}
	}
	
	private static void initMemberSpecs() {
		// Size is ints[6], which is 14. The assignments below fill slots 0 to 13 once each from
		// decodedStrings slots 1 to 14 in shuffled order: the first puts decodedStrings[1] into
		// slot 0, the second puts decodedStrings[2] into slot ints[7], which is 12.
		// decodedStrings[0] is not copied, because bootstrapMember uses it as the separator.
		memberSpecs = new String[ints[6]];
		memberSpecs[ints[0]] = decodedStrings[ints[1]];
		memberSpecs[ints[7]] = decodedStrings[ints[2]];
		memberSpecs[ints[8]] = decodedStrings[ints[3]];
		memberSpecs[ints[4]] = decodedStrings[ints[4]];
		memberSpecs[ints[9]] = decodedStrings[ints[5]];
		memberSpecs[ints[10]] = decodedStrings[ints[11]];
		memberSpecs[ints[3]] = decodedStrings[ints[12]];
		memberSpecs[ints[13]] = decodedStrings[ints[10]];
		memberSpecs[ints[2]] = decodedStrings[ints[8]];
		memberSpecs[ints[12]] = decodedStrings[ints[14]];
		memberSpecs[ints[11]] = decodedStrings[ints[13]];
		memberSpecs[ints[1]] = decodedStrings[ints[7]];
		memberSpecs[ints[14]] = decodedStrings[ints[9]];
		memberSpecs[ints[5]] = decodedStrings[ints[6]];
		// Two entries, so a field spec's classes index must be 0 or 1; any other number throws
		// ArrayIndexOutOfBoundsException inside bootstrapMember, which prints it and returns null.
		classes = new Class[ints[2]];
		classes[ints[1]] = PacketContainer.class;
		classes[ints[0]] = PacketType.class;
	}
	
	private static void initDecodedStrings() {
		// Fifteen slots, sized by ints[15]. The assignments cover indices 0 to 14 once each
		// through ints lookups in shuffled order, each slot using decryptDesPadded, decryptCipher
		// or xorDecode.
		decodedStrings = new String[ints[15]];
		decodedStrings[ints[0]] = decryptDesPadded("", "");
		decodedStrings[ints[1]] = xorDecode("", "");
		decodedStrings[ints[2]] = decryptDesPadded("", "");
		decodedStrings[ints[3]] = decryptCipher("", "");
		decodedStrings[ints[4]] = decryptCipher("", "");
		decodedStrings[ints[5]] = decryptDesPadded("", "");
		decodedStrings[ints[11]] = decryptDesPadded("", "");
		decodedStrings[ints[12]] = decryptDesPadded("", "");
		decodedStrings[ints[10]] = decryptDesPadded("", "");
		decodedStrings[ints[8]] = decryptCipher("", "");
		decodedStrings[ints[14]] = xorDecode("", "");
		decodedStrings[ints[13]] = xorDecode("", "");
		decodedStrings[ints[7]] = xorDecode("", "");
		decodedStrings[ints[9]] = decryptCipher("", "");
		decodedStrings[ints[6]] = decryptDesPadded("", "");
	}
	
	private static void initIntConstants() {
		// Sixteen constants. ints[0] to ints[5] hold their own index, while ints[6] to ints[15]
		// hold 14, 12, 9, 13, 8, 6, 7, 11, 10 and 15, so reading ints[7] yields 12, not 7.
		ints = new int[16];
		ints[0] = 0;
		ints[1] = 1;
		ints[2] = 2;
		ints[3] = 3;
		ints[4] = 4;
		ints[5] = 5;
		ints[6] = 14;
		ints[7] = 12;
		ints[8] = 9;
		ints[9] = 13;
		ints[10] = 8;
		ints[11] = 6;
		ints[12] = 7;
		ints[13] = 11;
		ints[14] = 10;
		ints[15] = 15;
	}
	
	// Resolves a member spec (owner, name, descriptor or field type, kind) into a constant call site.
	private static CallSite bootstrapMember(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The name argument is parsed as the index into memberSpecs. String.split treats
			// decodedStrings[0] as a regular expression, so metacharacters in it change how the
			// spec splits. A spec with fewer than four parts throws
			// ArrayIndexOutOfBoundsException, which is caught below.
			final String[] split = memberSpecs[Integer.parseInt(name)].split(decodedStrings[ints[0]]);
			// Class.forName called from here resolves the owner with this class's loader.
			final Class<?> ownerClass = Class.forName(split[ints[0]]);
			final String memberName = split[ints[1]];
			MethodHandle methodHandle = null;
			// Only the length of the fourth part matters: 0 or 1 selects a static method, 2 a
			// virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and 6
			// or more a static setter. For example, a three-character marker reaches findGetter.
			final int length = split[ints[3]].length();
			if (length <= ints[2]) {
				// For methods the third part is a JVM method descriptor, resolved against this
				// class's loader so its types can name classes that loader can see.
				final MethodType methodDescriptor = MethodType.fromMethodDescriptorString(split[ints[2]], WrapperPlayServerSpawnEntityExperienceOrb.class.getClassLoader());
				if (length == ints[2]) {
					methodHandle = lookup.findVirtual(ownerClass, memberName, methodDescriptor);
				}
				else {
					methodHandle = lookup.findStatic(ownerClass, memberName, methodDescriptor);
				}
			}
			else {
				// For fields the third part is a decimal index into classes naming the field's
				// type, which the field lookups require to match the declared type exactly.
				final Class<?> type = classes[Integer.parseInt(split[ints[2]])];
				if (length == ints[3]) {
					methodHandle = lookup.findGetter(ownerClass, memberName, type);
				}
				else if (length == ints[4]) {
					methodHandle = lookup.findStaticGetter(ownerClass, memberName, type);
				}
				else if (length == ints[5]) {
					methodHandle = lookup.findSetter(ownerClass, memberName, type);
				}
				else {
					methodHandle = lookup.findStaticSetter(ownerClass, memberName, type);
				}
			}
			// A ConstantCallSite cannot be retargeted, so the handle chosen here stays bound for
			// as long as the cell that caches it.
			return new ConstantCallSite(methodHandle);
		}
		catch (Exception ex) {
			// Every failure, whether parsing, class lookup or member access, is printed and
			// answered with null. Linkage.link then rejects the null as not a CallSite, and that
			// ClassCastException reaches callers wrapped in a BootstrapMethodError.
			ex.printStackTrace();
			return null;
		}
	}
	
	private static String xorDecode(String encoded, String key) {
		// The decoded bytes are read as UTF-8 before the XOR, so the XOR works on chars, not
		// bytes. Nothing here is caught, so bad Base64 throws IllegalArgumentException to the
		// caller, unlike the two cipher decoders.
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int i = ints[0];
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = ints[0];
		while (index < length) {
			char c = chars[index];
			// Key chars repeat cyclically: with a three-char key, the char at position 4 is XORed
			// with key char 4 % 3 = 1. An empty key with non-empty input makes the modulo throw
			// ArithmeticException.
			builder.append((char)(c ^ keyChars[i % keyChars.length]));
			// i and index both start at ints[0] and rise by ints[1], which is 1, so the key
			// position tracks the text position one to one.
			i += ints[1];
			index += ints[1];
		}
		return String.valueOf(builder);
	}
	
	private static String decryptDesPadded(String encoded, String key) {
		try {
			// DES takes an 8-byte key, so the digest is cut to ints[10], which is 8, with
			// Arrays.copyOf before it becomes a DES key spec.
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// Same operation mode value 2 as in decryptCipher.
			cipher.init(ints[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch (Exception exception) {
			// As in decryptCipher, a failure is printed and yields null for that slot.
			exception.printStackTrace();
			return null;
		}
	}
	
	static {
		// Order matters: both later initializers index through ints, memberSpecs copies from
		// decodedStrings, and TYPE comes last so the tables bootstrapMember reads are full before
		// the first call site links.
		initIntConstants();
		initDecodedStrings();
		initMemberSpecs();
		TYPE = createPacketType();
	}
	
	// Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
	private static final class Linkage {
		/**
		 * Fifty-four cells indexed 0 to 53. Each helper in the outer class owns exactly one index,
		 * and keep writes a cell at most once.
		 */
		static final AtomicReferenceArray<Linkage> cells;
		/**
		 * value is the linked result: a CallSite, or a MethodHandle for cell 1. error is non-null
		 * only when linking failed, and value is then null.
		 */
		final Object value;
		final LinkageError error;
		
		static {
			cells = new AtomicReferenceArray<>(54);
		}
		
		Linkage(final Object value, final LinkageError error) {
			this.value = value;
			this.error = error;
		}
		
		static Linkage keep(final int n, final Object value, final LinkageError error) {
			// compareAndSet fills only an empty cell. When two threads link the same site at once,
			// the first stored result wins and the other thread's result, success or error, is
			// dropped. Reading the cell back gives both threads the same Linkage.
			Linkage.cells.compareAndSet(n, null, new Linkage(value, error));
			return Linkage.cells.get(n);
		}
		
		Object get() {
			// The stored failure is thrown again as the same error object on each call, and
			// callers only link when the cell is empty, so a failed site is not retried.
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}
		
		static Object link(final MethodHandle methodHandle, final Object... array) {
			try {
				// The array is the bootstrap argument list: lookup, name and requested MethodType,
				// in that order, so array[2] below is the type the caller asked for.
				final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
				if (!(invokeWithArguments instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The target's type must equal the requested type exactly, because every helper
				// calls the target with invokeExact; a mismatch caught here fails once at link
				// time instead of on each call.
				if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
					throw new WrongMethodTypeException();
				}
				return invokeWithArguments;
			}
			catch (Error error) {
				// Errors, BootstrapMethodError included, pass through untouched. The
				// ClassCastException and WrongMethodTypeException thrown above are not Errors, so
				// they fall to the next clause and come out wrapped.
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		static Object linkConstant(final MethodHandle methodHandle, final Object... array) {
			try {
				// The handle must take at least two parameters with a Lookup first, as a bootstrap
				// method does. Otherwise a BootstrapMethodError is thrown, which the Error clause
				// below passes on as is.
				if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				// The bootstrap result passes through an identity handle for the class in
				// array[2]. invoke adapts its argument to that class, so a result of another type
				// raises ClassCastException, which is wrapped below.
				return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
			}
			catch (Error error) {
				throw error;
			}
			catch (Throwable t) {
				throw new BootstrapMethodError(t);
			}
		}
		
		static LinkageError toError(final ReflectiveOperationException ex) {
			// A reflective exception that wraps a LinkageError yields that error itself.
			if (ex.getCause() instanceof LinkageError) {
				return (LinkageError)ex.getCause();
			}
			// IncompatibleClassChangeError is the fallback, and the checks below replace it for
			// access, missing-method and missing-field exceptions. Those three types are
			// unrelated, so at most one applies; for example, a NoSuchFieldException becomes a
			// NoSuchFieldError with the same message.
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
			// The new error's cause is the wrapped cause if there is one, else the reflective
			// exception itself, so the underlying trace stays attached.
			linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
			return linkageError;
		}
		
		static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
			// The cast to a type parameter is erased, so t is thrown as is, checked or not,
			// without callers declaring it; the RuntimeException return type only lets callers
			// write throw before the call.
			throw (T) t;
		}
	}
	
	private static PacketType createPacketType() {
		// Cell 0. Every helper below follows this pattern: read the cell, link and store on first
		// use, store the LinkageError if linking fails, then call the target.
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				// The bootstrap handle from cell 1 is asked for a site of type ()PacketType. A
				// failure in bootstrapHandle is itself a LinkageError and is stored in this cell
				// too.
				linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact requires the call's static type, here no arguments and a PacketType
			// result fixed by the cast, to equal the target type exactly. Linkage.link already
			// checked the target against packetTypeType, so this cast and that MethodType must
			// change together.
			return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable t) {
			// Whatever the target throws, or a stored error, leaves unwrapped through rethrow.
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodHandle bootstrapHandle() {
		// Cell 1 holds a MethodHandle rather than a CallSite, and every other helper reads it
		// while linking. If it holds an error, every site not yet linked fails with that same
		// error, while sites already linked keep working.
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				// The static method is looked up on this class with the (Lookup, String,
				// MethodType)CallSite type from bootstrapParamTypes, the same parameter and return
				// types bootstrapMember has.
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerSpawnEntityExperienceOrb.class, "", bootstrapParamTypes()), null);
			}
			catch (ReflectiveOperationException ex) {
				// A reflective failure, such as no matching method, is turned into the matching
				// LinkageError by toError before it is stored.
				linkage = Linkage.keep(1, null, Linkage.toError(ex));
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(1, null, linkageError);
			}
		}
		return (MethodHandle)linkage.get();
	}
	
	private static MethodType packetTypeType() {
		// Shared by cells 0, 5, 49 and 50, which all request a no-argument site returning
		// PacketType.
		Class<?>[] params = {};
		return MethodType.methodType(PacketType.class, params);
	}
	
	private static MethodType bootstrapParamTypes() {
		// Used only by bootstrapHandle, to describe the static method it looks up.
		Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
		return MethodType.methodType(CallSite.class, params);
	}
	
	private static Object readEntityValue(StructureModifier modifier, int index) {
		// Cell 2 requests (StructureModifier, int)Object; getEntity passes index 0, and the caller
		// casts the Object result.
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(2, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType readValueType() {
		// Shared by the six read helpers in cells 2, 11, 15, 26, 30 and 46.
		Class<?>[] params = {StructureModifier.class, int.class};
		return MethodType.methodType(Object.class, params);
	}
	
	private static StructureModifier entityModifier(PacketContainer packet, World world) {
		// Cell 3 is the only modifier helper that also takes a World, so it has its own type,
		// entityModifierType.
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityModifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(3, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet, world);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType entityModifierType() {
		Class<?>[] params = {PacketContainer.class, World.class};
		return MethodType.methodType(StructureModifier.class, params);
	}
	
	private static PacketContainer handleForEntity(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 4 maps a wrapper to a PacketContainer for getEntity(World).
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(4, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType handleType() {
		// Shared by the twelve wrapper-to-container helpers in cells 4, 8, 13, 17, 23, 28, 32, 35,
		// 39, 43, 48 and 53.
		Class<?>[] params = {WrapperPlayServerSpawnEntityExperienceOrb.class};
		return MethodType.methodType(PacketContainer.class, params);
	}
	
	private static PacketType superPacketType() {
		// Cell 5 is used only by the constructor that takes a container; it is a separate site
		// from TYPE in cell 0, although both request ()PacketType.
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(5, null, linkageError);
			}
		}
		try {
			return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier writeEntityIdValue(StructureModifier modifier, int index, Object value) {
		// Cell 6 writes for setEntityID, which passes index 0 and ignores the returned modifier.
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(6, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index, value);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType writeValueType() {
		// Shared by the five write helpers in cells 6, 21, 33, 37 and 41.
		Class<?>[] params = {StructureModifier.class, int.class, Object.class};
		return MethodType.methodType(StructureModifier.class, params);
	}
	
	private static StructureModifier entityIdModifierForWrite(PacketContainer packet) {
		// Cell 7 gives setEntityID its modifier, linked apart from the read side's cell 31.
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(7, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType modifierType() {
		// Shared by the eleven container-to-modifier helpers in cells 7, 12, 16, 22, 27, 31, 34,
		// 38, 42, 47 and 52.
		Class<?>[] params = {PacketContainer.class};
		return MethodType.methodType(StructureModifier.class, params);
	}
	
	private static PacketContainer handleForEntityIdWrite(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 8 fetches the container for setEntityID.
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(8, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Integer boxEntityId(int i) {
		// Cell 9 turns setEntityID's int into the Integer handed to the write helper.
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(9, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(i);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType boxType() {
		// Shared by the box helpers in cells 9, 24, 36, 40 and 44.
		Class<?>[] params = {int.class};
		return MethodType.methodType(Integer.class, params);
	}
	
	private static int unboxY(Integer integer) {
		// Cell 10 turns getY's Integer back into an int; a null argument reaches the target as is.
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(10, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)linkage.get()).getTarget().invokeExact(integer);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType unboxType() {
		// Shared by the unbox helpers in cells 10, 14, 25, 29 and 45.
		Class<?>[] params = {Integer.class};
		return MethodType.methodType(int.class, params);
	}
	
	private static Object readYValue(StructureModifier modifier, int index) {
		// Cell 11 reads for getY, which passes index 2.
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(11, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier yModifierForRead(PacketContainer packet) {
		// Cell 12 gives getY its modifier, apart from setY's cell 42.
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(12, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForYRead(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 13 fetches the container for getY.
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(13, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static int unboxCount(Integer integer) {
		// Cell 14 unboxes for getCount.
		Linkage linkage = Linkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(14, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)linkage.get()).getTarget().invokeExact(integer);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Object readCountValue(StructureModifier modifier, int index) {
		// Cell 15 reads for getCount, which passes index 4.
		Linkage linkage = Linkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(15, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier countModifierForRead(PacketContainer packet) {
		// Cell 16 gives getCount its modifier, apart from setCount's cell 22.
		Linkage linkage = Linkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(16, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForCountRead(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 17 fetches the container for getCount.
		Linkage linkage = Linkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(17, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Entity resolveEntity(WrapperPlayServerSpawnEntityExperienceOrb wrapper, World world) {
		// Cell 18 takes the wrapper itself plus a World and returns an Entity, with type from
		// resolveEntityType.
		Linkage linkage = Linkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", resolveEntityType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(18, null, linkageError);
			}
		}
		try {
			return (Entity)((CallSite)linkage.get()).getTarget().invokeExact(wrapper, world);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType resolveEntityType() {
		// Used only by cell 18.
		Class<?>[] params = {WrapperPlayServerSpawnEntityExperienceOrb.class, World.class};
		return MethodType.methodType(Entity.class, params);
	}
	
	private static World worldOfPlayer(Player player) {
		// Cell 19 maps a Player to a World for getEntity(PacketEvent); its type comes from
		// worldOfPlayerType, used only here.
		Linkage linkage = Linkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", worldOfPlayerType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(19, null, linkageError);
			}
		}
		try {
			return (World)((CallSite)linkage.get()).getTarget().invokeExact(player);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType worldOfPlayerType() {
		Class<?>[] params = {Player.class};
		return MethodType.methodType(World.class, params);
	}
	
	private static Player playerOfEvent(PacketEvent event) {
		// Cell 20 maps a PacketEvent to a Player, the first step of getEntity(PacketEvent).
		Linkage linkage = Linkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerOfEventType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(20, null, linkageError);
			}
		}
		try {
			return (Player)((CallSite)linkage.get()).getTarget().invokeExact(event);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType playerOfEventType() {
		// Used only by cell 20.
		Class<?>[] params = {PacketEvent.class};
		return MethodType.methodType(Player.class, params);
	}
	
	private static StructureModifier writeCountValue(StructureModifier modifier, int index, Object value) {
		// Cell 21 writes for setCount, which passes index 4.
		Linkage linkage = Linkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(21, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index, value);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier countModifierForWrite(PacketContainer packet) {
		// Cell 22 gives setCount its modifier.
		Linkage linkage = Linkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(22, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForCountWrite(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 23 fetches the container for setCount.
		Linkage linkage = Linkage.cells.get(23);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(23, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Integer boxCount(int i) {
		// Cell 24 boxes for setCount.
		Linkage linkage = Linkage.cells.get(24);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(24, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(i);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static int unboxX(Integer integer) {
		// Cell 25 unboxes for getX.
		Linkage linkage = Linkage.cells.get(25);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(25, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)linkage.get()).getTarget().invokeExact(integer);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Object readXValue(StructureModifier modifier, int index) {
		// Cell 26 reads for getX, which passes index 1.
		Linkage linkage = Linkage.cells.get(26);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(26, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier xModifierForRead(PacketContainer packet) {
		// Cell 27 gives getX its modifier, apart from setX's cell 38.
		Linkage linkage = Linkage.cells.get(27);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(27, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForXRead(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 28 fetches the container for getX.
		Linkage linkage = Linkage.cells.get(28);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(28, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static int unboxEntityId(Integer integer) {
		// Cell 29 unboxes for getEntityID.
		Linkage linkage = Linkage.cells.get(29);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(29, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)linkage.get()).getTarget().invokeExact(integer);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Object readEntityIdValue(StructureModifier modifier, int index) {
		// Cell 30 reads for getEntityID, which passes index 0.
		Linkage linkage = Linkage.cells.get(30);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(30, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier entityIdModifierForRead(PacketContainer packet) {
		// Cell 31 gives getEntityID its modifier.
		Linkage linkage = Linkage.cells.get(31);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(31, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForEntityIdRead(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 32 fetches the container for getEntityID.
		Linkage linkage = Linkage.cells.get(32);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(32, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier writeZValue(StructureModifier modifier, int index, Object value) {
		// Cell 33 writes for setZ, which passes index 3.
		Linkage linkage = Linkage.cells.get(33);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(33, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index, value);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier zModifierForWrite(PacketContainer packet) {
		// Cell 34 gives setZ its modifier, apart from getZ's cell 47.
		Linkage linkage = Linkage.cells.get(34);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(34, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForZWrite(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 35 fetches the container for setZ.
		Linkage linkage = Linkage.cells.get(35);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(35, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Integer boxZ(int i) {
		// Cell 36 boxes for setZ.
		Linkage linkage = Linkage.cells.get(36);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(36, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(i);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier writeXValue(StructureModifier modifier, int index, Object value) {
		// Cell 37 writes for setX, which passes index 1.
		Linkage linkage = Linkage.cells.get(37);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(37, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index, value);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier xModifierForWrite(PacketContainer packet) {
		// Cell 38 gives setX its modifier.
		Linkage linkage = Linkage.cells.get(38);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(38, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForXWrite(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 39 fetches the container for setX.
		Linkage linkage = Linkage.cells.get(39);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(39, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Integer boxX(int i) {
		// Cell 40 boxes for setX.
		Linkage linkage = Linkage.cells.get(40);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(40, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(i);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier writeYValue(StructureModifier modifier, int index, Object value) {
		// Cell 41 writes for setY, which passes index 2.
		Linkage linkage = Linkage.cells.get(41);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(41, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index, value);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier yModifierForWrite(PacketContainer packet) {
		// Cell 42 gives setY its modifier.
		Linkage linkage = Linkage.cells.get(42);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(42, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForYWrite(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 43 fetches the container for setY.
		Linkage linkage = Linkage.cells.get(43);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(43, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Integer boxY(int i) {
		// Cell 44 boxes for setY.
		Linkage linkage = Linkage.cells.get(44);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(44, null, linkageError);
			}
		}
		try {
			return (Integer)((CallSite)linkage.get()).getTarget().invokeExact(i);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static int unboxZ(Integer integer) {
		// Cell 45 unboxes for getZ.
		Linkage linkage = Linkage.cells.get(45);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(45, null, linkageError);
			}
		}
		try {
			return (int)((CallSite)linkage.get()).getTarget().invokeExact(integer);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static Object readZValue(StructureModifier modifier, int index) {
		// Cell 46 reads for getZ, which passes index 3.
		Linkage linkage = Linkage.cells.get(46);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readValueType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(46, null, linkageError);
			}
		}
		try {
			return (Object)((CallSite)linkage.get()).getTarget().invokeExact(modifier, index);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier zModifierForRead(PacketContainer packet) {
		// Cell 47 gives getZ its modifier.
		Linkage linkage = Linkage.cells.get(47);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(47, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForZRead(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 48 fetches the container for getZ.
		Linkage linkage = Linkage.cells.get(48);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(48, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketType containerPacketType() {
		// Cell 49 supplies the type for the container that the no-argument constructor builds.
		Linkage linkage = Linkage.cells.get(49);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(49, null, linkageError);
			}
		}
		try {
			return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketType wrapperPacketType() {
		// Cell 50 supplies the type the no-argument constructor passes to the superclass, linked
		// apart from cell 49.
		Linkage linkage = Linkage.cells.get(50);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(50, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(50, null, linkageError);
			}
		}
		try {
			return (PacketType)((CallSite)linkage.get()).getTarget().invokeExact();
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static StructureModifier initModifier(StructureModifier modifier) {
		// Cell 51 is the last step of the no-argument constructor; its type comes from
		// initModifierType, used only here.
		Linkage linkage = Linkage.cells.get(51);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(51, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", initModifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(51, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(modifier);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static MethodType initModifierType() {
		// Takes and returns a StructureModifier, matching the single call in the constructor.
		Class<?>[] params = {StructureModifier.class};
		return MethodType.methodType(StructureModifier.class, params);
	}
	
	private static StructureModifier newPacketModifier(PacketContainer packet) {
		// Cell 52 derives the modifier the no-argument constructor passes to initModifier.
		Linkage linkage = Linkage.cells.get(52);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(52, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(52, null, linkageError);
			}
		}
		try {
			return (StructureModifier)((CallSite)linkage.get()).getTarget().invokeExact(packet);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
	
	private static PacketContainer handleForNew(WrapperPlayServerSpawnEntityExperienceOrb wrapper) {
		// Cell 53 fetches this wrapper's container during the no-argument constructor, after the
		// super call has stored it.
		Linkage linkage = Linkage.cells.get(53);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(53, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", handleType()), null);
			}
			catch (LinkageError linkageError) {
				linkage = Linkage.keep(53, null, linkageError);
			}
		}
		try {
			return (PacketContainer)((CallSite)linkage.get()).getTarget().invokeExact(wrapper);
		}
		catch (Throwable t) {
			throw Linkage.rethrow(t);
		}
	}
}
