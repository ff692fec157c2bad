/*
 * Wraps a ProtocolLib packet container for an entity-metadata packet and exposes its entity id,
 * its list of watchable metadata objects and a lookup of the affected entity. Each library call
 * made by the public methods goes through a private static helper that links a call site lazily.
 * The helper asks a bootstrap method for a CallSite, caches it in a numbered Linkage slot, then
 * invokes the target with invokeExact. The bootstrap turns a call-site name into a class, a member
 * and a lookup kind, using tables that the static initializer fills. Those tables must be built in
 * the order ints, strings, siteNames before the first site is linked, which is why TYPE is
 * computed last.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class WrapperPlayServerEntityMetadata extends AbstractPacket {
    /**
     * Resolved once in the static block through call-site slot 0, after every lookup table has
     * been filled.
     */
    public static final PacketType TYPE;

    public WrapperPlayServerEntityMetadata() {
        // Builds a fresh container from the type linked in slot 2 and gives the super constructor
        // the type linked in slot 3; each has its own cached call site.
        super(new PacketContainer(newPacketType()), superPacketType());
        // Runs after super so that getHandle returns the container just built; the container's
        // modifier then fills the new packet's fields with defaults.
        withDefaults(getModifier(getHandle(this)));
    }

    public Entity getEntity(PacketEvent event) {
        // Resolves the entity in three linked steps: event to receiving player, player to world,
        // then wrapper plus world to entity.
        return findEntity(this, getWorld(getPlayer(event)));
    }

    public void setEntityID(int value) {
        // The id is boxed through a linked call because the write helper takes an Object; the
        // field index ints[0] is shared with every other accessor here.
        writeField(getEntityIdModifier(getHandleForEntityId(this)), ints[0], boxEntityId(value));
    }

    /**
     * Wraps an existing container without applying defaults; the expected type comes from its own
     * slot 24.
     */
    public WrapperPlayServerEntityMetadata(PacketContainer packet) {
        super(packet, packetTypeForWrapper());
    }

    public List<WrappedWatchableObject> getMetadata() {
        // Reads index ints[0] of the metadata modifier and casts without a check, so a wrong
        // element type only shows when list elements are used.
        return (List<WrappedWatchableObject>) readMetadataField(getMetadataModifier(getHandleForMetadata(this)), ints[0]);
    }

    public int getEntityID() {
        // Reads the raw field, casts it to Integer, then unboxes it through a linked call; a null
        // field fails at the unbox step.
        return unboxEntityId((Integer) readEntityIdField(getEntityIdModifierForRead(getHandleForRead(this)), ints[0]));
    }

    public void setMetadata(List<WrappedWatchableObject> value) {
        // Stores the caller's list at index ints[0]; the modifier returned by the write is
        // ignored.
        writeMetadataField(getMetadataModifierForWrite(getHandleForWrite(this)), ints[0], value);
    }

    /***
     * Retrieve Entity.
     * <p>
     * Note that it is possible for this method to return NULL. Use {@link #getEntityID()} instead to get the ID of the affected entity.
     * @param world - the current world of the entity.
     * @return The affected entity.
     */
    public Entity getEntity(World world) {
        // Passes the world together with the container so the modifier can resolve entities, then
        // reads index ints[0].
        return (Entity) readEntityField(getWorldModifier(getHandleForWorld(this), world), ints[0]);
    }


    /**
     * Decoded at class init and indexed through ints; entry ints[0] is also the separator that
     * bootstrap splits site descriptors on.
     */
    private static String[] strings;
    /**
     * Small integer constants used as array sizes, indices, cipher mode and lookup-kind markers;
     * everything else indexes through them, so they are filled first.
     */
    private static int[] ints;
    /**
     * Field types for getter and setter sites, picked by the index in the fourth part of a site
     * descriptor.
     */
    private static Class[] siteParamTypes;
    /**
     * Site descriptors, one for each decimal index that bootstrap parses from a call-site name.
     */
    private static String[] siteNames;

    private static void initInts(){
        // Seventeen entries, each built from literal arithmetic or string lengths, so the values
        // are the same on every run.
        ints = new int[17];
        ints[0] = (0x41 ^ 0x4B) & ~(0x5a ^ 0x50);
        ints[1] = (" ".length());
        ints[2] = "   ".length();
        ints[3] = -~((" ".length()));
        ints[4] = 0x69 ^ 0xe ^ (0x45 ^ 0x26);
        ints[5] = 0x94 ^ 0x91;
        ints[6] = 0x4D ^ 0x42;
        ints[7] = (41 + 67 - -13 + 15 ^ 101 + 17 - 77 + 88);
        ints[8] = 0x97 ^ 0x9B;
        ints[9] = 0x33 ^ 9 ^ (0x56 ^ 0x6a);
        ints[10] = 0x7b ^ 0x71;
        ints[11] = 0xac ^ 0xab;
        ints[12] = 0x18 ^ 0x16;
        ints[13] = 0x1a ^ 0x12;
        ints[14] = (133 + 43 - 116 + 79 ^ 54 + 37 - -26 + 11);
        ints[15] = 0x44 ^ 1 ^ (0x6f ^ 0x27);
        ints[16] = 0xcd ^ 0xbf ^ (0x40 ^ 0x22);
    }

    private static void initSiteNames() {
        // Sized by ints[6], and each slot is copied from strings, so initStrings must already have
        // run or this throws NullPointerException.
        siteNames = new String[ints[6]];
        siteNames[ints[7]] = strings[ints[1]];
        siteNames[ints[0]] = strings[ints[3]];
        siteNames[ints[2]] = strings[ints[2]];
        siteNames[ints[8]] = strings[ints[4]];
        siteNames[ints[9]] = strings[ints[5]];
        siteNames[ints[10]] = strings[ints[9]];
        siteNames[ints[4]] = strings[ints[11]];
        siteNames[ints[12]] = strings[ints[13]];
        siteNames[ints[1]] = strings[ints[7]];
        siteNames[ints[13]] = strings[ints[10]];
        siteNames[ints[14]] = strings[ints[14]];
        siteNames[ints[15]] = strings[ints[8]];
        siteNames[ints[11]] = strings[ints[15]];
        siteNames[ints[3]] = strings[ints[12]];
        siteNames[ints[5]] = strings[ints[6]];
        // Only the entries at ints[0] and ints[1] are set, so a field descriptor can name only
        // those two types.
        siteParamTypes = new Class[ints[3]];
        siteParamTypes[ints[1]] = PacketContainer.class;
        siteParamTypes[ints[0]] = PacketType.class;
    }

    private static PacketType createPacketType(){
        // Pattern shared by every helper: read the cached slot; on a miss, link a site and store
        // it through keep. Concurrent first calls may each link a site, but all of them then use
        // whichever was stored first.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError error) {
                // A LinkageError is cached too, so each later call rethrows the same error instead
                // of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target type; the PacketType
            // cast with no arguments matches packetTypeSignature, and changing either gives
            // WrongMethodTypeException.
            return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable t) {
            // rethrow passes checked throwables through unchanged; the throw keyword only
            // satisfies the compiler, because rethrow never returns.
            throw rethrow(t);
        }
    }

    private static PacketType newPacketType(){
        // Same linking as createPacketType but in slot 2, for the type of a newly built container.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketType superPacketType(){
        // Slot 3, for the type handed to the super constructor.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketType packetTypeForWrapper(){
        // Slot 24, for the type used when wrapping an existing container.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", packetTypeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (PacketType) (((CallSite) linked.get()).getTarget().invokeExact());
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier getModifier(PacketContainer packet){
        // Slot 5. Slots 11, 15, 19 and 22 link sites with this same signature, but each keeps its
        // own cached call site.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier withDefaults(StructureModifier modifier){
        // Slot 4; the target maps one modifier to another, matching modifierFromModifierSignature.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromModifierSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(modifier));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketContainer getHandle(WrapperPlayServerEntityMetadata packet){
        // Slot 6. The wrapper-to-container sites use slots 6, 12, 16, 20, 23 and 27, one for each
        // public accessor.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Entity findEntity(WrapperPlayServerEntityMetadata packet, World world){
        // Slot 7; the target takes both the wrapper and the world, in that order.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", entityFromWrapperWorldSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Entity) (((CallSite) linked.get()).getTarget().invokeExact(packet, world));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static World getWorld(Player player){
        // Slot 8, player to world.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", worldFromPlayerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (World) (((CallSite) linked.get()).getTarget().invokeExact(player));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Player getPlayer(PacketEvent event){
        // Slot 9, event to player.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerFromEventSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (Player) (((CallSite) linked.get()).getTarget().invokeExact(event));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier writeField(StructureModifier modifier, int index, Object value){
        // Slot 10. The index stays a primitive int so the call type matches the int.class in
        // writeSignature exactly.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier getEntityIdModifier(PacketContainer packet){
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketContainer getHandleForEntityId(WrapperPlayServerEntityMetadata packet){
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Integer boxEntityId(int id){
        // Slot 13; the int argument and Integer result must match boxSignature for invokeExact to
        // succeed.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", boxSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Integer) (((CallSite) linked.get()).getTarget().invokeExact(id));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Object readMetadataField(StructureModifier modifier, int index){
        // Slot 14; the target returns Object, and the caller does the cast.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (Object) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier getMetadataModifier(PacketContainer packet){
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketContainer getHandleForMetadata(WrapperPlayServerEntityMetadata packet){
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static int unboxEntityId(Integer id){
        // Slot 17; the (int) cast makes invokeExact see a primitive int return, as unboxSignature
        // requires.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", unboxSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (int) (((CallSite) linked.get()).getTarget().invokeExact(id));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Object readEntityIdField(StructureModifier modifier, int index){
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Object) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier getEntityIdModifierForRead(PacketContainer packet){
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketContainer getHandleForRead(WrapperPlayServerEntityMetadata packet){
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier writeMetadataField(StructureModifier modifier, int index, Object value){
        // Slot 21; same signature as writeField, but its own slot.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", writeSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier getMetadataModifierForWrite(PacketContainer packet){
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketContainer getHandleForWrite(WrapperPlayServerEntityMetadata packet){
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Object readEntityField(StructureModifier modifier, int index){
        // Slot 25, the read that follows the world-aware modifier.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", readSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Object) (((CallSite) linked.get()).getTarget().invokeExact(modifier, index));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static StructureModifier getWorldModifier(PacketContainer packet, World world){
        // Slot 26; the only site whose signature takes both a container and a world.
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", modifierFromContainerWorldSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (StructureModifier) (((CallSite) linked.get()).getTarget().invokeExact(packet, world));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static PacketContainer getHandleForWorld(WrapperPlayServerEntityMetadata packet){
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", containerFromWrapperSignature()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (PacketContainer) (((CallSite) linked.get()).getTarget().invokeExact(packet));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static MethodHandle bootstrapHandle(){
        // Slot 1 holds a MethodHandle rather than a CallSite. Every helper calls this before
        // linking, so a failure cached here stops all the other sites.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Finds a static method on this class whose type is bootstrapSignature: Lookup,
                // String and MethodType in, CallSite out.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayServerEntityMetadata.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions become matching LinkageErrors so they can be cached and
                // rethrown like any other link failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a cached error instead of returning a handle.
        return (MethodHandle) linked.get();
    }

    // Rethrows any throwable without wrapping it, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static MethodType bootstrapSignature(){
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * These factories build the exact types the helpers link against; createCallSite rejects a
     * target of any other type.
     */
    private static MethodType packetTypeSignature(){
        return MethodType.methodType(PacketType.class, new Class[]{});
    }

    private static MethodType modifierFromContainerSignature(){
        return MethodType.methodType(StructureModifier.class, new Class[]{PacketContainer.class});
    }

    private static MethodType modifierFromModifierSignature(){
        return MethodType.methodType(StructureModifier.class, new Class[]{StructureModifier.class});
    }

    private static MethodType containerFromWrapperSignature(){
        return MethodType.methodType(PacketContainer.class, new Class[]{WrapperPlayServerEntityMetadata.class});
    }

    private static MethodType entityFromWrapperWorldSignature(){
        return MethodType.methodType(Entity.class, new Class[]{WrapperPlayServerEntityMetadata.class, World.class});
    }

    private static MethodType worldFromPlayerSignature(){
        return MethodType.methodType(World.class, new Class[]{Player.class});
    }

    private static MethodType playerFromEventSignature(){
        return MethodType.methodType(Player.class, new Class[]{PacketEvent.class});
    }

    private static MethodType writeSignature(){
        // int.class here is primitive, so writeField and writeMetadataField must pass an int
        // rather than an Integer.
        return MethodType.methodType(StructureModifier.class, new Class[]{StructureModifier.class, int.class, Object.class});
    }

    private static MethodType boxSignature(){
        return MethodType.methodType(Integer.class, new Class[]{int.class});
    }

    private static MethodType readSignature(){
        return MethodType.methodType(Object.class, new Class[]{StructureModifier.class, int.class});
    }

    private static MethodType unboxSignature(){
        return MethodType.methodType(int.class, new Class[]{Integer.class});
    }

    private static MethodType modifierFromContainerWorldSignature(){
        return MethodType.methodType(StructureModifier.class, new Class[]{PacketContainer.class, World.class});
    }

    private static CallSite bootstrap(MethodHandles.Lookup m, String s, MethodType t) throws IllegalAccessException, NoSuchMethodException {
        try{
            // Parses the site name as a decimal index into siteNames, then splits that descriptor
            // into class name, member name, kind marker, and either a method descriptor or a
            // field-type index.
            String[] n = siteNames[Integer.parseInt(s)].split(strings[ints[0]]);
            Class<?> k = Class.forName(n[ints[0]]);
            String na = n[ints[1]];
            MethodHandle mh = null;
            // The lookup kind is chosen by the length of the third part, not by its content.
            int op = n[ints[2]].length();
            if(op <= ints[3]){
                // Lengths up to ints[3] mean a method, and its descriptor is parsed with this
                // class's loader so that plugin classes resolve.
                MethodType mt = MethodType.fromMethodDescriptorString(n[ints[3]], WrapperPlayServerEntityMetadata.class.getClassLoader());
                if(op == ints[3])
                    mh = m.findVirtual(k, na, mt);
                else
                    mh = m.findStatic(k, na, mt);
            }
            else {
                // Any other length means a field access; its type comes from siteParamTypes at the
                // index given in the fourth part.
                Class<?> ft = siteParamTypes[Integer.parseInt(n[ints[3]])];
                if(op == ints[2])
                    mh = m.findGetter(k, na, ft);
                else if(op == ints[4])
                    mh = m.findStaticGetter(k, na, ft);
                else if(op == ints[5])
                    mh = m.findSetter(k, na, ft);
                else
                    mh = m.findStaticSetter(k, na, ft);
            }
            // A ConstantCallSite keeps one target for good, so a cached slot never needs
            // refreshing.
            return new ConstantCallSite(mh);
        }catch (Exception e){
            // Any exception is printed and null is returned; createCallSite then rejects the null
            // as not a CallSite and raises BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptCipher(String dataI, String keyI){
        try{
            // The key text is hashed as UTF-8, and the whole digest is used as the key bytes.
            byte[] validKeySize = MessageDigest.getInstance("").digest(keyI.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec sks = new SecretKeySpec(validKeySize, "");
            Cipher cipher = Cipher.getInstance("");
            // The cipher mode comes from ints[3], the same constant decryptDes uses.
            cipher.init(ints[3], sks);
            // Input is base64 text and output is decoded as UTF-8; on any failure the stack trace
            // is printed and null is returned.
            return new String(cipher.doFinal(Base64.getDecoder().decode(dataI.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String dataI, String keyI){
        try{
            // The digest is cut to ints[13] bytes before it becomes the DES key, because
            // SecretKeySpec keeps whatever length it is given.
            byte[] validKeySize = Arrays.copyOf(MessageDigest.getInstance("").digest(keyI.getBytes(StandardCharsets.UTF_8)), ints[13]);
            SecretKeySpec sks = new SecretKeySpec(validKeySize, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], sks);
            return new String(cipher.doFinal(Base64.getDecoder().decode(dataI.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String dataI, String keyI){
        // The data is first base64-decoded into UTF-8 text, so the XOR below works on chars, not
        // bytes.
        dataI = new String(Base64.getDecoder().decode(dataI.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder =new StringBuilder();
        char[] keyArray = keyI.toCharArray();
        int j = ints[0];
        for(char i : dataI.toCharArray()){
            // Key chars repeat cyclically: with a three-char key, the char at j = 4 uses
            // keyArray[1], since 4 % 3 = 1.
            stringBuilder.append((char)(i ^ keyArray[j%keyArray.length]));
            j++;
        }
        return String.valueOf(stringBuilder);
    }

    private static void initStrings(){
        // Sized by ints[16] and filled by three decoders; decryptCipher and decryptDes leave a
        // null entry on failure, which only fails later where that entry is used.
        strings = new String[ints[16]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[3]] = decryptXor("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[9]] = decryptCipher("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[13]] = decryptCipher("", "");
        strings[ints[7]] = decryptCipher("", "");
        strings[ints[10]] = decryptXor("", "");
        strings[ints[14]] = decryptXor("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[15]] = decryptXor("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[6]] = decryptDes("", "");
    }

    private static CallSite createCallSite(MethodHandle bootstrap, Object... args){
        try {
            // The args are Lookup, name and MethodType in that order, so args[2] is the requested
            // type.
            Object site = bootstrap.invokeWithArguments(args);
            // A null or non-CallSite result throws ClassCastException here, which the Throwable
            // branch below wraps.
            if (!(site instanceof CallSite)) throw new ClassCastException();
            // Comparing target types at link time surfaces a mismatch as BootstrapMethodError
            // rather than a later WrongMethodTypeException.
            if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            return (CallSite) site;
        } catch (Error t) {
            // Errors pass through unwrapped so that helpers can cache them as LinkageErrors;
            // anything else is wrapped in BootstrapMethodError, itself a LinkageError.
            throw t;
        } catch (Throwable t) {
            throw new BootstrapMethodError(t);
        }
    }

    // Caches each resolved call site or bootstrap handle per slot, including a linkage failure.
    private static final class Linkage {
        /**
         * Twenty-eight slots, one for each site number 0 to 27 used by the helpers; each helper
         * must keep its own number.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(28);
        /**
         * Holds a CallSite, or a MethodHandle in slot 1; it is null when error is set.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot, so the first stored result wins and
            // the returned cell may not be the one just made.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // Rethrowing the same cached error makes a link failure permanent for that slot.
                throw error;
            }
            return value;
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Rejects a bootstrap that takes fewer than two parameters or does not take a
                // Lookup first.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Calls the bootstrap, then passes the result through an identity handle of the
                // class in arguments[2], which checks it against that class.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // Reuses a LinkageError already wrapped inside the reflective exception.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts from IncompatibleClassChangeError, then switches to the subtype that matches
            // the exception class; the three checks cannot overlap.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the wrapped cause if there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
    }



    static {
        // The order is required: strings are indexed through ints, siteNames copies strings, and
        // linking TYPE reads siteNames.
        initInts();
        initStrings();
        initSiteNames();
        TYPE = createPacketType();
    }
}
