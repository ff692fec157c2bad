/*
 * Wraps a ProtocolLib PacketContainer and exposes two integer fields of it, at indexes 0 and 1,
 * through a getter and setter each. Every library call goes through a private static helper that
 * links a call site on first use through a bootstrap method and caches it in one of 24 cells of a
 * shared AtomicReferenceArray, so later calls reuse the linked target. The static initializer
 * builds the tables the bootstrap reads, in a fixed order, before TYPE is resolved. A link failure
 * is stored in its cell and rethrown on every later call to that helper.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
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

public class WrapperPlayClientEnchantItem extends AbstractPacket {
	/**
	 * Eleven decoded strings filled by string_1; slot 0 is the separator the bootstrap splits
	 * descriptors on, and slots 1 to 10 are copied into encodedStrings.
	 */
	private static String[] strings;
	/**
	 * Index table from int_0; most code indexes arrays with ints[k] rather than k, and ints[k]
	 * equals k only for k of 0, 1, 4, 5, 8 and 11.
	 */
	private static int[] ints;
	/**
	 * Resolved once at class initialization through call site cell 0.
	 */
	public static final PacketType TYPE;
	/**
	 * Descriptor table of ten entries, read by the bootstrap using the call-site name parsed as an
	 * integer.
	 */
	private static String[] encodedStrings;
	/**
	 * Two classes the bootstrap picks from by number when it links a field access.
	 */
	private static Class[] classes;

	static {
		// Runs first because string_1, lookup_2 and the bootstrap all index through ints.
		int_0();
		string_1();
		lookup_2();
		// Must come after lookup_2, since linking this call site runs the bootstrap, which reads
		// encodedStrings, strings and classes.
		TYPE = type_bootstrapper();
	}

	/**
	 * Constructs a new strongly typed wrapper for the given packet.
	 */
	public WrapperPlayClientEnchantItem() {
		// Cell 2 supplies the type for the new container and cell 3 the type passed to the
		// superclass.
		super(new PacketContainer(type_containerClient()), type_bootstrapper0());
		// Cell 6 reads a PacketContainer from this wrapper, cell 5 turns it into a
		// StructureModifier, and cell 4 receives that modifier; its returned modifier is
		// discarded.
		store_packetContainerModifier(packetContainerModifier_modifier(constructor_handle(this)));
	}

	/**
	 * Constructs a new strongly typed wrapper for the given packet.
	 * 
	 * @param packet - handle containing the packet data.
	 */
	public WrapperPlayClientEnchantItem(PacketContainer packet) {
		// Uses the caller's container as given, with the type from cell 15.
		super(packet, type_bootstrapper2());
	}

	/**
	 * Retrieve Window ID.
	 * 
	 * @return The current Window ID
	 */
	public int getWindowId() {
		// Cell 10 gets the container from this, cell 9 gets its modifier, cell 8 reads index
		// ints[0], which is 0, and cell 7 converts the Integer to int; a value of another type
		// fails the cast with ClassCastException.
		return unboxWindowId((Integer) integerStructureModifier_read(
				enchantWindowId_modifier(enchantWindowId_handle(this)), ints[0]));
	}

	/**
	 * Set Window ID.
	 * 
	 * @param value - new value.
	 */
	public void setWindowId(byte value) {
		// The byte is sign-extended when passed to cell 19, so a caller's (byte) 200 arrives as
		// -56; cells 18 and 17 fetch the modifier and cell 16 writes at index 0.
		integerStructureModifier_write(
				enchantWindowId_modifier2(
						enchantWindowId_handle2(this)),
				ints[0], enchantWindowId_field2(value));
	}

	/**
	 * Retrieve Enchantment.
	 * 
	 * @return The current Enchantment
	 */
	public int getEnchantment() {
		// Same chain as getWindowId through cells 14, 13, 12 and 11, reading index ints[1], which
		// is 1.
		return unboxEnchantment(
				(Integer) integerStructureModifier_read1(
						enchantEnchantment_modifier(
								enchantEnchantment_handle(this)),
						ints[1]));
	}

	/**
	 * Set Enchantment.
	 * 
	 * @param value - new value.
	 */
	public void setEnchantment(int value) {
		// Boxes through cell 23, fetches the modifier through cells 22 and 21, and writes at index
		// 1 through cell 20.
		integerStructureModifier_write1(
				enchantEnchantment_modifier2(
						enchantEnchantment_handle2(this)),
				ints[1], enchantEnchantment_field2(value));
	}

	// Bootstrap for the call sites below; the name is the index of an encoded descriptor
	private static CallSite lIIIllIllIIlI(MethodHandles.Lookup lookup, String name, MethodType type)
			throws IllegalAccessException, NoSuchMethodException {
		try {
			// String.split treats strings[0] as a regular expression; the parts are class name,
			// member name, a kind marker and a descriptor or class index.
			String[] split = encodedStrings[Integer.parseInt(name)].split(strings[ints[0]]);
			Class<?> classIn = Class.forName(split[ints[0]]);
			String memberName = split[ints[1]];
			MethodHandle methodHandle = null;
			// Only the marker's length matters, not its characters; it selects the kind of lookup
			// below.
			int length = split[ints[2]].length();
			// ints[3] is 2, so a marker of length 0 to 2 means a method: length 2 is virtual,
			// shorter is static.
			if (length <= ints[3]) {
				// Resolved with this class's loader so the parameter types match those the caller
				// sees.
				MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]],
						WrapperPlayClientEnchantItem.class.getClassLoader());
				if (length == ints[3]) {
					methodHandle = lookup.findVirtual(classIn, memberName, methodDesc);
				} else {
					methodHandle = lookup.findStatic(classIn, memberName, methodDesc);
				}
			} else {
				// For fields the fourth part is a number into classes, 0 for PacketType and 1 for
				// PacketContainer.
				Class typeLookup = classes[Integer.parseInt(split[ints[3]])];
				// Length 3 gives an instance getter, 4 a static getter, 5 an instance setter, and
				// anything longer a static setter.
				if (length == ints[2]) {
					methodHandle = lookup.findGetter(classIn, memberName, typeLookup);
				} else if (length == ints[4]) {
					methodHandle = lookup.findStaticGetter(classIn, memberName, typeLookup);
				} else if (length == ints[5]) {
					methodHandle = lookup.findSetter(classIn, memberName, typeLookup);
				} else {
					methodHandle = lookup.findStaticSetter(classIn, memberName, typeLookup);
				}
			}
			// A constant call site keeps this target for good, so each cell links once.
			return new ConstantCallSite(methodHandle);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null result reaches indy_bindingBootstrap, which rejects it with
			// ClassCastException wrapped in BootstrapMethodError; the calling helper then stores
			// that error in its cell.
			return null;
		}
	}

	/**
	 * Cell 0: returns the PacketType used for TYPE, linking the call site the first time.
	 */
	private static PacketType type_bootstrapper() {
		// An empty cell means no thread has linked this site yet.
		indy_callSite linked = indy_callSite.indy_site.get(0);
		if (linked == null) {
			try {
				// The bootstrap receives this class's lookup, a name and the expected type
				// ()PacketType; indy_keep keeps only the first entry stored, so racing threads end
				// up using the same one.
				linked = indy_callSite.indy_keep(0, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType0_methodType()), null);
			} catch (LinkageError error) {
				// The error is kept, so every later call rethrows it instead of linking again.
				linked = indy_callSite.indy_keep(0, null, error);
			}
		}
		try {
			// invokeExact needs the call's static type to match the target exactly; the cast and
			// the empty argument list form ()PacketType, and any change would throw
			// WrongMethodTypeException.
			return (PacketType) ((CallSite) linked.unwrap()).getTarget().invokeExact();
		} catch (Throwable t) {
			// indy_rethrow throws the original Throwable unchanged; the throw keyword only
			// satisfies the compiler.
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 1 caches the bootstrap handle itself, a static method of this class with type (Lookup,
	 * String, MethodType)CallSite, shared by every other cell.
	 */
	private static MethodHandle indy_bootstrap() {
		indy_callSite linked = indy_callSite.indy_site.get(1);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(1, MethodHandles.lookup().findStatic(
						WrapperPlayClientEnchantItem.class, "", indy_methodType1_methodType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures become the matching LinkageError so they are cached and
				// rethrown like the other cells' errors.
				linked = indy_callSite.indy_keep(1, null, indy_callSite.indy_failure(error));
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(1, null, error);
			}
		}
		// Throws the stored error if finding the method failed.
		return (MethodHandle) linked.unwrap();
	}

	/**
	 * Bootstrap signature: lookup, call-site name and expected type, returning the CallSite.
	 */
	private static MethodType indy_methodType1_methodType() {
		Class<?>[] parameterTypes = { 
			MethodHandles.Lookup.class, String.class, MethodType.class 
		};
		return MethodType.methodType(CallSite.class, parameterTypes);
	}

	/**
	 * No arguments, returning PacketType; used by cells 0, 2, 3 and 15.
	 */
	private static MethodType indy_methodType0_methodType() {
		Class<?>[] parameterTypes = {};
		return MethodType.methodType(PacketType.class, parameterTypes);
	}

	/**
	 * Cell 2: the PacketType used for the container built in the no-argument constructor.
	 */
	private static PacketType type_containerClient() {
		indy_callSite linked = indy_callSite.indy_site.get(2);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(2, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType0_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(2, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.unwrap()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 3: the PacketType passed to the superclass by the no-argument constructor.
	 */
	private static PacketType type_bootstrapper0() {
		indy_callSite linked = indy_callSite.indy_site.get(3);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(3, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType0_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(3, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.unwrap()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 4: passes a StructureModifier on and returns one of the same type.
	 */
	private static StructureModifier store_packetContainerModifier(StructureModifier structureModifier) {
		indy_callSite linked = indy_callSite.indy_site.get(4);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(4, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType2_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(4, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(structureModifier);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * One StructureModifier in and out; used only by cell 4.
	 */
	private static MethodType indy_methodType2_methodType() {
		Class<?>[] parameterTypes = { 
			StructureModifier.class 
		};
		return MethodType.methodType(StructureModifier.class, parameterTypes);
	}

	/**
	 * Cell 5: maps the constructor's container to a StructureModifier.
	 */
	private static StructureModifier packetContainerModifier_modifier(PacketContainer packet) {
		indy_callSite linked = indy_callSite.indy_site.get(5);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(5, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType5_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(5, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(packet);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * PacketContainer to StructureModifier; used by cells 5, 9, 13, 17 and 21.
	 */
	private static MethodType indy_methodType5_methodType() {
		Class<?>[] parameterTypes = { 
			PacketContainer.class 
		};
		return MethodType.methodType(StructureModifier.class, parameterTypes);
	}

	/**
	 * Cell 6: reads a PacketContainer from this wrapper during construction.
	 */
	private static PacketContainer constructor_handle(WrapperPlayClientEnchantItem wrapperPlayClientEnchantItem) {
		indy_callSite linked = indy_callSite.indy_site.get(6);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(6, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType6_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(6, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.unwrap()).getTarget().invokeExact(wrapperPlayClientEnchantItem);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Wrapper to PacketContainer; used by cells 6, 10, 14, 18 and 22.
	 */
	private static MethodType indy_methodType6_methodType() {
		Class<?>[] parameterTypes = { 
			WrapperPlayClientEnchantItem.class 
		};
		return MethodType.methodType(PacketContainer.class, parameterTypes);
	}

	/**
	 * Cell 7: converts the Integer read for getWindowId to int.
	 */
	private static int unboxWindowId(Integer integer) {
		indy_callSite linked = indy_callSite.indy_site.get(7);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(7, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType3_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(7, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.unwrap()).getTarget().invokeExact(integer);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Integer to int; used by cells 7 and 11.
	 */
	private static MethodType indy_methodType3_methodType() {
		Class<?>[] parameterTypes = { 
			Integer.class 
		};
		return MethodType.methodType(int.class, parameterTypes);
	}

	/**
	 * Cell 8: reads one value at the given index; the result is typed Object and cast by the
	 * getter.
	 */
	private static Object integerStructureModifier_read(StructureModifier structureModifier, int int0) {
		indy_callSite linked = indy_callSite.indy_site.get(8);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(8, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType4_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(8, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.unwrap()).getTarget().invokeExact(structureModifier, int0);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Modifier and index to Object; used by the read cells 8 and 12.
	 */
	private static MethodType indy_methodType4_methodType() {
		Class<?>[] parameterTypes = { 
			StructureModifier.class, int.class 
		};
		return MethodType.methodType(Object.class, parameterTypes);
	}

	/**
	 * Cell 9: the modifier that getWindowId reads from.
	 */
	private static StructureModifier enchantWindowId_modifier(PacketContainer packet) {
		indy_callSite linked = indy_callSite.indy_site.get(9);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(9, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType5_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(9, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(packet);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 10: the container that getWindowId reads from.
	 */
	private static PacketContainer enchantWindowId_handle(WrapperPlayClientEnchantItem wrapperPlayClientEnchantItem) {
		indy_callSite linked = indy_callSite.indy_site.get(10);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(10, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType6_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(10, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.unwrap()).getTarget().invokeExact(wrapperPlayClientEnchantItem);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 11: converts the Integer read for getEnchantment to int.
	 */
	private static int unboxEnchantment(Integer integer) {
		indy_callSite linked = indy_callSite.indy_site.get(11);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(11, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType3_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(11, null, error);
			}
		}
		try {
			return (int) ((CallSite) linked.unwrap()).getTarget().invokeExact(integer);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 12: reads at the index given, ints[1] in getEnchantment.
	 */
	private static Object integerStructureModifier_read1(StructureModifier structureModifier, int int0) {
		indy_callSite linked = indy_callSite.indy_site.get(12);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(12, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType4_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(12, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.unwrap()).getTarget().invokeExact(structureModifier, int0);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 13: the modifier that getEnchantment reads from.
	 */
	private static StructureModifier enchantEnchantment_modifier(PacketContainer packet) {
		indy_callSite linked = indy_callSite.indy_site.get(13);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(13, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType5_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(13, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(packet);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 14: the container that getEnchantment reads from.
	 */
	private static PacketContainer enchantEnchantment_handle(WrapperPlayClientEnchantItem wrapperPlayClientEnchantItem) {
		indy_callSite linked = indy_callSite.indy_site.get(14);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(14, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType6_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(14, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.unwrap()).getTarget().invokeExact(wrapperPlayClientEnchantItem);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 15: the PacketType passed to the superclass by the one-argument constructor.
	 */
	private static PacketType type_bootstrapper2() {
		indy_callSite linked = indy_callSite.indy_site.get(15);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(15, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType0_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(15, null, error);
			}
		}
		try {
			return (PacketType) ((CallSite) linked.unwrap()).getTarget().invokeExact();
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 16: writes a boxed value at the given index; setWindowId discards the returned
	 * modifier.
	 */
	private static StructureModifier integerStructureModifier_write(StructureModifier structureModifier, int int0,
			Object object) {
		indy_callSite linked = indy_callSite.indy_site.get(16);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(16, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType7_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(16, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(structureModifier, int0,
					object);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Modifier, index and value to modifier; used by the write cells 16 and 20.
	 */
	private static MethodType indy_methodType7_methodType() {
		Class<?>[] parameterTypes = { 
			StructureModifier.class, int.class, Object.class 
		};
		return MethodType.methodType(StructureModifier.class, parameterTypes);
	}

	/**
	 * Cell 17: the modifier that setWindowId writes to.
	 */
	private static StructureModifier enchantWindowId_modifier2(PacketContainer packet) {
		indy_callSite linked = indy_callSite.indy_site.get(17);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(17, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType5_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(17, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(packet);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 18: the container that setWindowId writes to.
	 */
	private static PacketContainer enchantWindowId_handle2(WrapperPlayClientEnchantItem wrapperPlayClientEnchantItem) {
		indy_callSite linked = indy_callSite.indy_site.get(18);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(18, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType6_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(18, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.unwrap()).getTarget().invokeExact(wrapperPlayClientEnchantItem);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 19: boxes the int for setWindowId.
	 */
	private static Integer enchantWindowId_field2(int int0) {
		indy_callSite linked = indy_callSite.indy_site.get(19);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(19, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType8_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(19, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.unwrap()).getTarget().invokeExact(int0);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * int to Integer; used by cells 19 and 23.
	 */
	private static MethodType indy_methodType8_methodType() {
		Class<?>[] parameterTypes = { 
			int.class 
		};
		return MethodType.methodType(Integer.class, parameterTypes);
	}

	/**
	 * Cell 20: the write for setEnchantment, at index ints[1].
	 */
	private static StructureModifier integerStructureModifier_write1(StructureModifier structureModifier, int int0,
			Object object) {
		indy_callSite linked = indy_callSite.indy_site.get(20);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(20, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType7_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(20, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(structureModifier, int0,
					object);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 21: the modifier that setEnchantment writes to.
	 */
	private static StructureModifier enchantEnchantment_modifier2(PacketContainer packet) {
		indy_callSite linked = indy_callSite.indy_site.get(21);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(21, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType5_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(21, null, error);
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.unwrap()).getTarget().invokeExact(packet);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 22: the container that setEnchantment writes to.
	 */
	private static PacketContainer enchantEnchantment_handle2(WrapperPlayClientEnchantItem wrapperPlayClientEnchantItem) {
		indy_callSite linked = indy_callSite.indy_site.get(22);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(22, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType6_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(22, null, error);
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.unwrap()).getTarget().invokeExact(wrapperPlayClientEnchantItem);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	/**
	 * Cell 23: boxes the int for setEnchantment.
	 */
	private static Integer enchantEnchantment_field2(int int0) {
		indy_callSite linked = indy_callSite.indy_site.get(23);
		if (linked == null) {
			try {
				linked = indy_callSite.indy_keep(23, indy_callSite.indy_bindingBootstrap(indy_bootstrap(),
						MethodHandles.lookup(), "", indy_methodType8_methodType()), null);
			} catch (LinkageError error) {
				linked = indy_callSite.indy_keep(23, null, error);
			}
		}
		try {
			return (Integer) ((CallSite) linked.unwrap()).getTarget().invokeExact(int0);
		} catch (Throwable t) {
			throw indy_callSite.indy_rethrow(t);
		}
	}

	// Lazily linked call sites, one cell per site; a failed link is kept and rethrown on each use
	private static final class indy_callSite {
		/**
		 * Cell 1 holds the bootstrap handle and cells 0 and 2 to 23 hold call sites, one per
		 * helper, so adding a helper needs a new cell and a larger array.
		 */
		static final AtomicReferenceArray<indy_callSite> indy_site = new AtomicReferenceArray<>(24);

		final Object indy_value;
		/**
		 * Non-null only when linking failed; unwrap checks it first.
		 */
		final LinkageError indy_failure;

		indy_callSite(Object indy_value, LinkageError indy_failure) {
			this.indy_value = indy_value;
			this.indy_failure = indy_failure;
		}

		/**
		 * compareAndSet stores only into an empty cell, and the returned entry is whatever the
		 * cell then holds, so a thread that loses a race uses the winner's entry.
		 */
		static indy_callSite indy_keep(int indy_cell, Object indy_value, LinkageError indy_failure) {
			indy_site.compareAndSet(indy_cell, null, new indy_callSite(indy_value, indy_failure));
			return indy_site.get(indy_cell);
		}

		/**
		 * Either returns the linked value or throws the stored error, giving each call the same
		 * outcome.
		 */
		Object unwrap() {
			if (indy_failure != null) {
				throw indy_failure;
			}
			return indy_value;
		}

		/**
		 * arguments are lookup, name and expected type, in that order; the check on arguments[2]
		 * makes sure the linked target has exactly the type the helper will call with invokeExact.
		 */
		static Object indy_bindingBootstrap(MethodHandle bootstrap, Object... arguments) {
			try {
				Object target = bootstrap.invokeWithArguments(arguments);
				if (!(target instanceof CallSite)) {
					throw new ClassCastException();
				}
				// A virtual handle takes its receiver as first parameter, so a one-int instance
				// method on StructureModifier yields (StructureModifier, int) followed by its
				// return type.
				if (!((CallSite) target).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return target;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				// Errors pass through and anything else becomes BootstrapMethodError, so the
				// helpers' LinkageError catch sees every failure.
				throw new BootstrapMethodError(e);
			}
		}

		static Object constantBootstrap(MethodHandle bootstrap, Object... arguments) {
			try {
				if ((bootstrap.type().parameterCount() < 2)
						|| (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2])
						.invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}

		/**
		 * Turns a reflective exception into the LinkageError a direct call would raise; a cause
		 * that is already a LinkageError is returned unchanged.
		 */
		static LinkageError indy_failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			// IncompatibleClassChangeError is the fallback when no more specific error matches the
			// exception type.
			LinkageError throwable = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) {
				throwable = new IllegalAccessError(exception.getMessage());
			}
			if (exception instanceof NoSuchMethodException) {
				throwable = new NoSuchMethodError(exception.getMessage());
			}
			if (exception instanceof NoSuchFieldException) {
				throwable = new NoSuchFieldError(exception.getMessage());
			}
			// The cause is the underlying cause if there is one, otherwise the exception itself.
			throwable.initCause(exception.getCause() == null ? exception : exception.getCause());
			return throwable;
		}

		@SuppressWarnings("unchecked")
		static <E extends Throwable> RuntimeException indy_rethrow(Throwable throwable) throws E {
			throw (E) throwable;
		}
	}

	private static void string_1() {
		// Size ints[11], 11; the writes below fill each slot 0 to 10 once, because ints[3] is 2,
		// ints[2] is 3 and ints[6] to ints[10] run from 10 down to 6.
		strings = new String[ints[11]];
		// Any slot whose decoding fails is left null, since decryptCipher and decryptDesFixed
		// return null on error.
		strings[ints[0x0]] = decryptCipher("", "");
		strings[ints[0x1]] = xorDecode("", "");
		strings[ints[0x3]] = decryptDesFixed("", "");
		strings[ints[0x2]] = xorDecode("", "");
		strings[ints[0x4]] = xorDecode("", "");
		strings[ints[0x5]] = decryptDesFixed("", "");
		strings[ints[0xa]] = decryptCipher("", "");
		strings[ints[0x9]] = xorDecode("", "");
		strings[ints[0x8]] = xorDecode("", "");
		strings[ints[0x7]] = decryptCipher("", "");
		strings[ints[0x6]] = decryptCipher("", "");
	}

	// Orders the decoded strings into the call site descriptor table
	private static void lookup_2() {
		// Ten entries, each of 0 to 9 written once from strings 1 to 10; for example
		// encodedStrings[ints[2]], slot 3, takes strings[ints[1]], which is strings[1].
		encodedStrings = new String[ints[6]];
		encodedStrings[ints[0x2]] = strings[ints[0x1]];
		encodedStrings[ints[0x7]] = strings[ints[0x3]];
		encodedStrings[ints[0x8]] = strings[ints[0x2]];
		encodedStrings[ints[0x4]] = strings[ints[0x4]];
		encodedStrings[ints[0x1]] = strings[ints[0x5]];
		encodedStrings[ints[0x9]] = strings[ints[0xa]];
		encodedStrings[ints[0x0]] = strings[ints[0x9]];
		encodedStrings[ints[0x5]] = strings[ints[0x8]];
		encodedStrings[ints[0x3]] = strings[ints[0x7]];
		encodedStrings[ints[0xa]] = strings[ints[0x6]];
		// Size ints[3], 2: slot 1 holds PacketContainer and slot 0 PacketType, the two field types
		// the bootstrap can look up.
		classes = new Class[ints[0x3]];
		classes[ints[0x1]] = PacketContainer.class;
		classes[ints[0x0]] = PacketType.class;
	}

	/**
	 * Values 0 to 11 with 2 and 3 swapped and 6 to 10 reversed, so ints[6] is 10 and ints[10] is
	 * 6.
	 */
	private static void int_0() {
		ints = new int[12];
		ints[0] = 0;
		ints[1] = 1;
		ints[2] = 3;
		ints[3] = 2;
		ints[4] = 4;
		ints[5] = 5;
		ints[6] = 10;
		ints[7] = 9;
		ints[8] = 8;
		ints[9] = 7;
		ints[10] = 6;
		ints[11] = 11;
	}

	/**
	 * Hashes the UTF-8 key text to form the secret key, then Base64-decodes the input, decrypts it
	 * and reads the bytes as UTF-8.
	 */
	private static String decryptCipher(String encoded, String key) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// ints[3] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(ints[3], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure is printed and null is returned.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same steps as decryptCipher with DES, but the digest is cut or zero-padded to ints[8], 8
	 * bytes, the key length DES needs.
	 */
	private static String decryptDesFixed(String encoded, String key) {
		try {
			SecretKeySpec secretKeySpec = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
							ints[8]),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(ints[3], secretKeySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the input, reads it as UTF-8 and XORs each char with the key char at the same
	 * position, wrapping around the key.
	 */
	private static String xorDecode(String encoded, String key) {
		char[] chars = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8).toCharArray();
		StringBuilder builder = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int index = ints[0];
		for (char c : chars) {
			// With a key of three chars, the fifth input char, at index 4, is XORed with
			// keyChars[1].
			builder.append((char) (c
					^ keyChars[index++ % keyChars.length]));
		}
		return String.valueOf(builder);
	}
}
