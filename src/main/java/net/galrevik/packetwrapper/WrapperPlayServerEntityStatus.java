/*
 * Wraps a ProtocolLib PacketContainer in an AbstractPacket subclass, exposing a status byte, an
 * entity id and entity lookups by World or by PacketEvent. Every operation goes through a private
 * static helper that owns one slot in Linkage.cells. On first use the helper links a call site by
 * passing its method type to the bootstrap method through Linkage.link, then caches either that
 * site or the LinkageError. Later calls invoke the cached target with invokeExact. The static
 * initializer must fill constants, decodedStrings, callSiteInfo and classTable before anything is
 * linked, because bootstrap reads all four.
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

public class WrapperPlayServerEntityStatus extends AbstractPacket {

	/**
	 * Field types for getter and setter entries, chosen in bootstrap by the number in a
	 * descriptor's fourth segment; filled at the end of initCallSiteInfo.
	 */
	private static Class[] classTable;

	/**
	 * Small integers from initConstants, used as the field index passed to every read and write,
	 * as split positions and kind codes in bootstrap, as the cipher mode and as the DES key
	 * length.
	 */
	private static int[] constants;

	/**
	 * Output of initDecodedStrings; the entry at constants[0] is the separator bootstrap splits
	 * on, and entries 1 to 17 are copied into callSiteInfo.
	 */
	private static String[] decodedStrings;

	/**
	 * Call site descriptors indexed by the number parsed from a site name; each splits into owner
	 * class, member name, a kind marker and either a method descriptor or a classTable index.
	 */
	private static String[] callSiteInfo;

	/**
	 * Supplies TYPE from cell 0; the first call links a call site of type ()PacketType, and the
	 * (PacketType) cast must stay because invokeExact requires the call's symbolic type to match
	 * the target's type exactly.
	 */
	private static PacketType linkPacketType() {
		Linkage linked = Linkage.cells.get(0);
		// Null means no thread has stored a result yet; once keep stores one the cell never
		// changes, so a failed link is rethrown on every later call and never retried.
		if (linked == null) {
			try {
				linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(0, null, error);	
			}
		}
		try {
			// get() rethrows a cached LinkageError; otherwise the target runs, and anything it
			// throws, checked or not, leaves through pass unchanged.
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Resolves the bootstrap method handle once into cell 1; every other helper hands it to
	 * Linkage.link, so a failure cached here makes every not-yet-linked helper fail too.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerEntityStatus.class, "", bootstrapHandleType()), null);
			} catch (ReflectiveOperationException error) {
				// Converted through failure so that a reflective lookup error is cached and
				// rethrown by get like any other LinkageError.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * (Lookup, String, MethodType)CallSite, the parameter list of bootstrap; findStatic only
	 * matches a method with exactly this type.
	 */
	private static MethodType bootstrapHandleType() {
		Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
		return MethodType.methodType(CallSite.class, parameters);
	}

	/**
	 * ()PacketType, shared by cells 0, 24, 25 and 29.
	 */
	private static MethodType packetTypeSupplierType() {
		Class<?>[] parameters = new Class<?>[] { };
		return MethodType.methodType(PacketType.class, parameters);
	}

	/**
	 * Cell 2, (Byte)byte; getEntityStatus passes the value it read through here.
	 */
	private static byte unboxStatus(Byte status) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxStatusType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);	
			}
		}
		try {
			return (byte) ((CallSite) linked.get()).getTarget().invokeExact(status);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType unboxStatusType() {
		Class<?>[] parameters = new Class<?>[] { Byte.class };
		return MethodType.methodType(byte.class, parameters);
	}

	/**
	 * Cell 3, (StructureModifier, int)Object; callers cast the result themselves before passing it
	 * on.
	 */
	private static Object readField(StructureModifier modifier, int index) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);	
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 3, 6 and 21; each cell links its own call site, so targets of the same type
	 * can still differ.
	 */
	private static MethodType readFieldType() {
		Class<?>[] parameters = new Class<?>[] { StructureModifier.class, int.class };
		return MethodType.methodType(Object.class, parameters);
	}

	/**
	 * Cell 4, (PacketContainer)StructureModifier, the middle step of getEntityStatus.
	 */
	private static StructureModifier modifierOf(PacketContainer container) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType modifierOfType() {
		Class<?>[] parameters = new Class<?>[] { PacketContainer.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 5, the first step of getEntityStatus, taking the wrapper itself.
	 */
	private static PacketContainer containerOf(WrapperPlayServerEntityStatus wrapper) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);	
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType containerOfType() {
		Class<?>[] parameters = new Class<?>[] { WrapperPlayServerEntityStatus.class };
		return MethodType.methodType(PacketContainer.class, parameters);
	}

	/**
	 * Same type as readField but a separate cell, 6, so getEntity(World) can link to a different
	 * target.
	 */
	private static Object readEntityField(StructureModifier modifier, int index) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);	
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7; unlike the other modifier helpers it also takes the World given to getEntity(World).
	 */
	private static StructureModifier modifierOfWorld(PacketContainer container, World world) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfWorldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container, world);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType modifierOfWorldType() {
		Class<?>[] parameters = new Class<?>[] { PacketContainer.class, World.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 8, the container step for getEntity(World).
	 */
	private static PacketContainer containerOfSelf(WrapperPlayServerEntityStatus wrapper) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);	
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 9, (wrapper, World)Entity, the last step of getEntity(PacketEvent).
	 */
	private static Entity entityInWorld(WrapperPlayServerEntityStatus wrapper, World world) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", entityInWorldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);	
			}
		}
		try {
			return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(wrapper, world);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType entityInWorldType() {
		Class<?>[] parameters = new Class<?>[] { WrapperPlayServerEntityStatus.class, World.class };
		return MethodType.methodType(Entity.class, parameters);
	}

	/**
	 * Cell 10, Player to World.
	 */
	private static World worldOfPlayer(Player player) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", worldOfPlayerType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);	
			}
		}
		try {
			return (World) ((CallSite) linked.get()).getTarget().invokeExact(player);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType worldOfPlayerType() {
		Class<?>[] parameters = new Class<?>[] { Player.class };
		return MethodType.methodType(World.class, parameters);
	}

	/**
	 * Cell 11, PacketEvent to Player, the first step of getEntity(PacketEvent).
	 */
	private static Player playerOfEvent(PacketEvent event) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerOfEventType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);	
			}
		}
		try {
			return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType playerOfEventType() {
		Class<?>[] parameters = new Class<?>[] { PacketEvent.class };
		return MethodType.methodType(Player.class, parameters);
	}

	/**
	 * Cell 12, (StructureModifier, int, Object)StructureModifier; setEntityStatus discards the
	 * returned modifier.
	 */
	private static StructureModifier writeField(StructureModifier modifier, int index, Object value) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Shared by cells 12 and 16.
	 */
	private static MethodType writeFieldType() {
		Class<?>[] parameters = new Class<?>[] { StructureModifier.class, int.class, Object.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 13, the modifier step of setEntityStatus, separate from cell 4 used by the getter.
	 */
	private static StructureModifier modifierOfContainer(PacketContainer container) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 14, the container step of setEntityStatus.
	 */
	private static PacketContainer containerOfWriter(WrapperPlayServerEntityStatus wrapper) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);	
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 15, (byte)Byte; turns the setter's argument into the Object that writeField takes.
	 */
	private static Byte boxStatus(byte status) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxStatusType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);	
			}
		}
		try {
			return (Byte) ((CallSite) linked.get()).getTarget().invokeExact(status);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType boxStatusType() {
		Class<?>[] parameters = new Class<?>[] { byte.class };
		return MethodType.methodType(Byte.class, parameters);
	}

	/**
	 * Cell 16; the same type as writeField but linked separately for setEntityID.
	 */
	private static StructureModifier writeIdField(StructureModifier modifier, int index, Object value) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 17, the modifier step of setEntityID.
	 */
	private static StructureModifier modifierOfId(PacketContainer container) {
		Linkage linked = Linkage.cells.get(17);
		if (linked == null) {
			try {
				linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(17, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 18, the container step of setEntityID.
	 */
	private static PacketContainer containerOfId(WrapperPlayServerEntityStatus wrapper) {
		Linkage linked = Linkage.cells.get(18);
		if (linked == null) {
			try {
				linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(18, null, error);	
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 19, (int)Integer, used by setEntityID.
	 */
	private static Integer boxId(int id) {
		Linkage linked = Linkage.cells.get(19);
		if (linked == null) {
			try {
				linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIdType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(19, null, error);	
			}
		}
		try {
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(id);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType boxIdType() {
		Class<?>[] parameters = new Class<?>[] { int.class };
		return MethodType.methodType(Integer.class, parameters);
	}

	/**
	 * Cell 20, (Integer)int; the (int) cast keeps the invokeExact type equal to (Integer)int.
	 */
	private static int unboxId(Integer id) {
		Linkage linked = Linkage.cells.get(20);
		if (linked == null) {
			try {
				linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIdType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(20, null, error);	
			}
		}
		try {
			return (int) ((CallSite) linked.get()).getTarget().invokeExact(id);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType unboxIdType() {
		Class<?>[] parameters = new Class<?>[] { Integer.class };
		return MethodType.methodType(int.class, parameters);
	}

	/**
	 * Cell 21, the read step of getEntityID.
	 */
	private static Object readIdValue(StructureModifier modifier, int index) {
		Linkage linked = Linkage.cells.get(21);
		if (linked == null) {
			try {
				linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(21, null, error);	
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 22, the modifier step of getEntityID.
	 */
	private static StructureModifier modifierOfRead(PacketContainer container) {
		Linkage linked = Linkage.cells.get(22);
		if (linked == null) {
			try {
				linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(22, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 23, the container step of getEntityID.
	 */
	private static PacketContainer containerOfRead(WrapperPlayServerEntityStatus wrapper) {
		Linkage linked = Linkage.cells.get(23);
		if (linked == null) {
			try {
				linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(23, null, error);	
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Assigned last in the static block, after the lookup tables exist.
	 */
	public static final PacketType TYPE;

	// Methods
	public byte getEntityStatus() {
		// Runs container, modifier, read at index constants[0], then unbox; the (Byte) cast is
		// checked before unboxStatus runs, so a value of another type fails with
		// ClassCastException.
		return unboxStatus((Byte) readField(modifierOf(containerOf(this)), constants[0]));
	}
	public void setEntityStatus(byte value) {
		// The byte is boxed first, then written at the same index the getter reads, through cells
		// 13, 14, 15 and 12 rather than the getter's.
		writeField(modifierOfContainer(containerOfWriter(this)), constants[0], boxStatus(value));

	}
	public Entity getEntity(World world) {
		// The World reaches the modifier step, and the result is cast to Entity.
		return (Entity) readEntityField(modifierOfWorld(containerOfSelf(this), world), constants[0]);
	}
	public Entity getEntity(PacketEvent event) {
		// Goes from event to player, from player to world, then resolves the entity with that
		// world; it does not go through getEntity(World).
		return entityInWorld(this, worldOfPlayer(playerOfEvent(event)));
	}
	public void setEntityID(int value) {
		// Writes the boxed id at index constants[0], the same index used by the status accessors.
		writeIdField(modifierOfId(containerOfId(this)), constants[0], boxId(value));

	}
	public int getEntityID() {
		// Reads through cells 23, 22 and 21, then unboxes through cell 20.
		return unboxId((Integer) readIdValue(modifierOfRead(containerOfRead(this)), constants[0]));
	}
	static {
		// Order matters: the decoders read constants, callSiteInfo copies decodedStrings, and
		// linkPacketType triggers bootstrap, which needs all the tables.
		initConstants();
		initDecodedStrings();
		initCallSiteInfo();
		TYPE = linkPacketType();
	}
	public WrapperPlayServerEntityStatus() {
		// The new container's type comes from cell 24, and the type handed to super comes from
		// cell 25.
		super(new PacketContainer(newPacketType()), packetTypeValue());
		// Runs once super has stored the new container; it takes this wrapper's container from
		// cell 28 and its modifier from cell 27, then applies cell 26 to that modifier.
		setDefaults(modifierOfDefaults(containerOfDefaults(this)));
	}
	public WrapperPlayServerEntityStatus(PacketContainer packet) {
		// Wraps an existing packet; the type handed to super comes from cell 29, and no defaults
		// are applied.
		super(packet, constructorPacketType());
	}
	/**
	 * Cell 29, ()PacketType.
	 */
	private static PacketType constructorPacketType() {
		Linkage linked = Linkage.cells.get(29);
		if (linked == null) {
			try {
				linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(29, null, error);	
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 24, ()PacketType, used to build the no-arg constructor's container.
	 */
	private static PacketType newPacketType() {
		Linkage linked = Linkage.cells.get(24);
		if (linked == null) {
			try {
				linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(24, null, error);	
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 25, ()PacketType, the type the no-arg constructor hands to super.
	 */
	private static PacketType packetTypeValue() {
		Linkage linked = Linkage.cells.get(25);
		if (linked == null) {
			try {
				linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSupplierType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(25, null, error);	
			}
		}
		try {
			return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 26, (StructureModifier)StructureModifier; the constructor ignores the result.
	 */
	private static StructureModifier setDefaults(StructureModifier modifier) {
		Linkage linked = Linkage.cells.get(26);
		if (linked == null) {
			try {
				linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setDefaultsType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(26, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType setDefaultsType() {
		Class<?>[] parameters = new Class<?>[] { StructureModifier.class };
		return MethodType.methodType(StructureModifier.class, parameters);
	}

	/**
	 * Cell 27, the modifier step of the no-arg constructor.
	 */
	private static StructureModifier modifierOfDefaults(PacketContainer container) {
		Linkage linked = Linkage.cells.get(27);
		if (linked == null) {
			try {
				linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", modifierOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(27, null, error);	
			}
		}
		try {
			return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 28, the container step of the no-arg constructor.
	 */
	private static PacketContainer containerOfDefaults(WrapperPlayServerEntityStatus wrapper) {
		Linkage linked = Linkage.cells.get(28);
		if (linked == null) {
			try {
				linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", containerOfType()), null);
			} catch (LinkageError error) {
				linked = Linkage.keep(28, null, error);	
			}
		}
		try {
			return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Has 19 slots; some values read directly, such as constants[1] = 1, constants[2] = 3 and
	 * constants[3] = 2 taken from string lengths.
	 */
	private static void initConstants() {
		constants = new int[19];
		constants[0] = (39 ^ 52) & ~ (189 ^ 174);
		constants[1] = " ".length();
		constants[2] = "   ".length();
		constants[3] = "  ".length();
		constants[4] = 39 ^ 35;
		constants[5] = 53 ^ 48;
		constants[6] = 70 ^ 87;
		constants[7] = 169 ^ 164;
		constants[8] = 49 ^ 33;
		constants[9] = 13 + 4 - -147 + 20 ^ 150 + 5 - 146 + 170;
		constants[10] = (223 ^ 191) ^ (253 ^ 154);
		constants[11] = 55 ^ 49;
		constants[12] = 83 ^ 95;
		constants[13] = 15 + 11 - -18 + 85 ^ 5 + 61 - 53 + 124;
		constants[14] = 65 ^ 72;
		constants[15] = 204 ^ 198;
		constants[16] = 108 ^ 99;
		constants[17] = 86 ^ 9 ^ (5 ^ 84);
		constants[18] = 67 ^ 81;
	}

	/**
	 * Has 18 entries, each made by one of three decoders; a cipher decoder that throws leaves null
	 * in its entry.
	 */
	private static void initDecodedStrings() {
		decodedStrings = new String[18];
		decodedStrings[0] = decodeXor("", "");
		decodedStrings[1] = decryptCipher("", "");
		decodedStrings[2] = decryptCipher("", "");
		decodedStrings[3] = decryptCipher("", "");
		decodedStrings[4] = decodeXor("", "");
		decodedStrings[5] = decryptDes("", "");
		decodedStrings[6] = decryptCipher("", "");
		decodedStrings[7] = decodeXor("", "");
		decodedStrings[8] = decryptCipher("", "");
		decodedStrings[9] = decryptDes("", "");
		decodedStrings[10] = decryptDes("", "");
		decodedStrings[11] = decryptDes("", "");
		decodedStrings[12] = decryptCipher("", "");
		decodedStrings[13] = decryptDes("", "");
		decodedStrings[14] = decodeXor("", "");
		decodedStrings[15] = decryptDes("", "");
		decodedStrings[16] = decryptDes("", "");
		decodedStrings[17] = decodeXor("", "");
	}

	/**
	 * Moves decodedStrings entries 1 to 17 into callSiteInfo slots 0 to 16 in a fixed order; entry
	 * 0 is not copied.
	 */
	private static void initCallSiteInfo() {
		callSiteInfo = new String[17];
		callSiteInfo[13] = decodedStrings[1];
		callSiteInfo[16] = decodedStrings[2];
		callSiteInfo[11] = decodedStrings[3];
		callSiteInfo[1] = decodedStrings[4];
		callSiteInfo[7] = decodedStrings[5];
		callSiteInfo[2] = decodedStrings[6];
		callSiteInfo[5] = decodedStrings[7];
		callSiteInfo[12] = decodedStrings[8];
		callSiteInfo[6] = decodedStrings[9];
		callSiteInfo[3] = decodedStrings[10];
		callSiteInfo[15] = decodedStrings[11];
		callSiteInfo[4] = decodedStrings[12];
		callSiteInfo[0] = decodedStrings[13];
		callSiteInfo[10] = decodedStrings[14];
		callSiteInfo[9] = decodedStrings[15];
		callSiteInfo[8] = decodedStrings[16];
		callSiteInfo[14] = decodedStrings[17];
		// Index 0 is PacketType and 1 is PacketContainer, matching the digit in a field
		// descriptor's fourth segment.
		classTable = new Class[2];
		classTable[1] = PacketContainer.class;
		classTable[0] = PacketType.class;
	}

	/**
	 * Base64-decodes the input as UTF-8, then XORs each char with the key char at keyIndex modulo
	 * the key length, so a 3-char key repeats after every 3 chars.
	 */
	private static String decodeXor(String obj, String key) {
		obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = constants[0];
		char[] chars = obj.toCharArray();
		int length = chars.length;
		for (int i = constants[0]; i < length; i++) {
			char c = chars[i];
			sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			keyIndex++;
		}
		return String.valueOf(sb);
	}
	/**
	 * Hashes the key string and uses the digest as the secret key, decrypts the Base64-decoded
	 * bytes, and returns the result as UTF-8; any exception is printed and null is returned.
	 */
	private static String decryptCipher(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			// constants[3] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(constants[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	/**
	 * Works like decryptCipher, but the digest is cut or zero-padded to constants[13] bytes by
	 * Arrays.copyOf before being used as a DES key.
	 */
	private static String decryptDes(String obj, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[13]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(constants[3], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
	// Resolves a call site from its encoded owner, name and descriptor entry
	private static CallSite bootstrap(MethodHandles.Lookup lookup, String site, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
		try {
			// The site name is parsed as a callSiteInfo index, and String.split treats the
			// separator as a regular expression.
			String[] split = callSiteInfo[Integer.parseInt(site)].split(decodedStrings[constants[0]]);
			Class<?> owner = Class.forName(split[constants[0]]);
			String name = split[constants[1]];
			MethodHandle handle = null;
			// The kind comes from the third segment's length, not its content; since constants[3]
			// is 2, a length of 2 links a virtual method and a shorter one a static method.
			int kind = split[constants[2]].length();
			if (kind <= constants[3]) {
				// Method descriptors are resolved with this class's loader, so the classes they
				// name must be visible to it.
				MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[3]], WrapperPlayServerEntityStatus.class.getClassLoader());
				if (kind == constants[3])
					handle = lookup.findVirtual(owner, name, descriptor); 
				else {
					handle = lookup.findStatic(owner, name, descriptor);
				}
			} else {
				// For fields the fourth segment is a classTable index, for example "1" selects
				// PacketContainer.
				Class fieldType = classTable[Integer.parseInt(split[constants[3]])];
				// A length of 3 (constants[2]) gives an instance getter, constants[4] a static
				// getter and constants[5] an instance setter; any other length falls through to a
				// static setter.
				if (kind == constants[2]) {
					handle = lookup.findGetter(owner, name, fieldType);
				} else if (kind == constants[4]) {
					handle = lookup.findStaticGetter(owner, name, fieldType);
				} else if (kind == constants[5]) {
					handle = lookup.findSetter(owner, name, fieldType);
				} else {
					handle = lookup.findStaticSetter(owner, name, fieldType);
				}
			} 
			// ConstantCallSite fixes the target for good, which is what lets Linkage cache the
			// site.
			return new ConstantCallSite(handle);
		} catch (Exception e) {
			// A failure returns null, which Linkage.link rejects as not a CallSite and wraps in
			// BootstrapMethodError, so the calling helper caches it as that cell's error.
			e.printStackTrace();
			return null;
		} 
	}
	// Caches each linked call site or its linkage error per cell
	private static final class Linkage {
		/**
		 * Holds the linked object; when error is set, get() throws instead of returning this.
		 */
		final Object value;

		final LinkageError error;
		
		/**
		 * One slot per helper; indices 0 to 29 are used.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet lets only the first writer win; reading the cell back means racing threads
		 * all continue with the stored Linkage even when their own was discarded.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) throw error;
			return value;
		}
		
		/**
		 * Arguments are lookup, name and type, in that order; the type at index 2 is what the
		 * target is checked against.
		 */
		static Object link(MethodHandle bootstrap, Object... arguments) {
			try
			{
				Object ret = bootstrap.invokeWithArguments(arguments);
				if (!(ret instanceof CallSite)) throw new ClassCastException();
				// MethodType.equals compares return and parameter types exactly, so a boxed type
				// against a primitive one is rejected here instead of failing later in
				// invokeExact.
				if (!((CallSite) ret).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
				return ret;
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
	
		/**
		 * Accepts only a bootstrap whose first of at least two parameters is a Lookup, invokes it,
		 * and passes the result through an identity handle of the class at index 2, which checks
		 * the result against that class.
		 */
		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try
			{
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
		}
	
		/**
		 * A LinkageError cause is returned as is; otherwise IncompatibleClassChangeError is
		 * replaced by the closest subtype for the exception's class, with the original's cause, or
		 * the original itself, as the cause.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
			LinkageError ret = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) ret = new IllegalAccessError(error.getMessage());
			if (error instanceof NoSuchMethodException) ret = new NoSuchMethodError(error.getMessage());
			if (error instanceof NoSuchFieldException) ret = new NoSuchFieldError(error.getMessage());
			ret.initCause(error.getCause() == null ? error : error.getCause());
			return ret;
		}
		
		/**
		 * Rethrows any throwable unchanged, checked ones included, because the unchecked cast to T
		 * is erased; the RuntimeException return type lets callers write throw pass(...) even
		 * though it never returns.
		 */
		@SuppressWarnings("unchecked")
		static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
			throw (T) error;
		}
	}
}
