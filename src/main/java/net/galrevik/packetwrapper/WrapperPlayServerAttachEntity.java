/*
 * A packet wrapper that reads and writes three int fields of the wrapped packet's structure
 * modifier by index: two exposed as ints and one, the leash flag, exposed as a boolean. No
 * accessor calls ProtocolLib or Bukkit directly; each goes through private static helpers. Each
 * helper resolves its target once through a bootstrap method, caches the resulting call site in
 * its own numbered cell of Linkage.cells, and then invokes it with exactly its own argument and
 * return types. The static block must fill the int pool, the string pool, the link specs and the
 * class pool before any helper runs, because the bootstrap reads all four. A linking failure is
 * cached in its cell and rethrown on every later call to that helper.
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
 * Both constructors hand AbstractPacket a PacketContainer and a PacketType. This class declares no
 * instance fields, so every accessor gets the container back from this object through a linked
 * helper.
 */
public class WrapperPlayServerAttachEntity extends AbstractPacket {
    /**
     * Assigned once in the static block from cell 0. This happens only after $initialize has
     * filled the pools the bootstrap depends on.
     */
    public static final PacketType TYPE;

    /**
     * Small integer constants used as indices into the other pools, as positions within a split
     * link spec, as kind markers compared with a marker's length, and as array sizes. initIntPool
     * fills it first, since every other initialiser indexes through it.
     */
    private static int[] intPool;
    /**
     * Decoded strings. Entries are copied into linkSpecs, and the entry at intPool[0] is the
     * separator the bootstrap splits each spec on.
     */
    private static String[] stringPool;
    /**
     * Indexed by a call site's name parsed as an int. Once split, each spec yields the owner class
     * name, the member name, a method descriptor or a class pool index, and a kind marker.
     */
    private static String[] linkSpecs;
    /**
     * Field types for getter and setter specs, selected by the number a spec carries in place of a
     * method descriptor.
     */
    private static Class[] classPool;

    /**
     * Base64-decodes the input, then decrypts it with DES. The key is the digest of the UTF-8 key
     * string, cut to intPool[9] bytes, and intPool[1] is passed to Cipher.init as the operation
     * mode. Any exception is printed and turned into a null return, so initialisation keeps going
     * and the null is stored in the string pool slot.
     */
    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf truncates or zero-pads the digest to a fixed length, because a DES key
            // spec takes a key of one set size rather than a full digest.
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), WrapperPlayServerAttachEntity.intPool[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(WrapperPlayServerAttachEntity.intPool[1], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same Base64-then-decrypt path as decryptDes, but passes the whole digest as key
     * material with no truncation. On failure it likewise prints the exception and returns null.
     */
    private static String decryptDesAlt(final String obj, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(WrapperPlayServerAttachEntity.intPool[1], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each character with the key, cycling
     * through the key. The key position starts at intPool[0] and advances by one per character.
     * For example, with key "ab" and a start offset k, character i is XORed with key[(k + i) % 2],
     * so the key characters alternate.
     */
    private static String xorDecode(final String obj, final String key) {
        final String obj2 = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] key2 = key.toCharArray();
        int key3 = WrapperPlayServerAttachEntity.intPool[0];
        for (final char obj3 : obj2.toCharArray()) {
            // XOR with the same key character restores the original, so one routine both produces
            // and reverses this encoding.
            sb.append((char)(obj3 ^ key2[key3 % key2.length]));
            ++key3;
        }
        return String.valueOf(sb);
    }

    /**
     * Bootstrap for the linked call sites. The site name is an index into the link specs; each spec holds
     * the owner class, the member name, a method descriptor or a class pool index, and a kind marker whose
     * length selects virtual/static method or instance/static getter/setter.
     */
    private static CallSite lIIllIlIIlIIl(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Every failure in the lookup below lands in the catch at the end and yields a null call
        // site.
        try {
            // The site name must parse as an int naming a filled linkSpecs slot. A non-numeric
            // name, an out-of-range index or a null slot throws here, and the catch below turns
            // that into a null return.
            final String[] split = WrapperPlayServerAttachEntity.linkSpecs[Integer.parseInt(name)].split(WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[0]]);
            // The owner is loaded by name. This also initialises it, so a failing static
            // initialiser in the owner surfaces as a failed link.
            final Class<?> owner = Class.forName(split[WrapperPlayServerAttachEntity.intPool[0]]);
            final String memberName = split[WrapperPlayServerAttachEntity.intPool[2]];
            MethodHandle methodHandle;
            // The kind is chosen by how many characters the marker has, not by what they are. This
            // single length drives both the method-or-field split and the choice among the four
            // field accessors.
            final int kind = split[WrapperPlayServerAttachEntity.intPool[3]].length();
            // Markers no longer than intPool[1] denote methods. Their descriptor is parsed with
            // this class's loader, so types named in it must be visible to that loader.
            if (kind <= WrapperPlayServerAttachEntity.intPool[1]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[WrapperPlayServerAttachEntity.intPool[1]], WrapperPlayServerAttachEntity.class.getClassLoader());
                if (kind == WrapperPlayServerAttachEntity.intPool[1]) {
                    methodHandle = lookup.findVirtual(owner, memberName, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(owner, memberName, methodDesc);
                }
            }
            else {
                // For field kinds, the slot that holds a descriptor for methods holds a decimal
                // index into classPool, which gives the field's declared type.
                final Class fieldType = WrapperPlayServerAttachEntity.classPool[Integer.parseInt(split[WrapperPlayServerAttachEntity.intPool[1]])];
                if (kind == WrapperPlayServerAttachEntity.intPool[3]) {
                    methodHandle = lookup.findGetter(owner, memberName, fieldType);
                }
                else if (kind == WrapperPlayServerAttachEntity.intPool[4]) {
                    methodHandle = lookup.findStaticGetter(owner, memberName, fieldType);
                }
                else if (kind == WrapperPlayServerAttachEntity.intPool[5]) {
                    methodHandle = lookup.findSetter(owner, memberName, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good. Once a cell holds it, that helper is
            // bound to one member for the life of the class.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception exception) {
            // A null result does not escape as null: Linkage.link rejects it with a
            // ClassCastException, which it wraps in a BootstrapMethodError. The helper then
            // catches that as a LinkageError and caches it in the cell.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Linked helper on cell 0. It reads the cell; if the cell is empty, it asks the bootstrap for
     * a call site of type ()PacketType and stores that call site, or the linkage error, with keep.
     * The stored call site is then invoked exactly. All the other numbered helpers below follow
     * this same pattern, differing only in cell and type.
     */
    private static PacketType packetType() {
        int linkedInd = 0;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                // The lookup is created here, so the bootstrap resolves members with this class's
                // access rights. keep may return a different thread's entry if that thread stored
                // first.
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNone()), null);
            }
            catch (LinkageError error) {
                // Caching the error means later calls rethrow it at once instead of retrying the
                // link.
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            // get() throws a cached error. invokeExact needs the call's symbolic type, no
            // arguments and a PacketType return here, to equal the target's type exactly. link has
            // already checked that the target type equals typeNone().
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            // rethrow never returns normally. The throw exists only so the compiler sees the
            // method end, and the original throwable propagates unwrapped.
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap MethodHandle itself. Every other helper calls this before
     * linking its own cell. Threads racing here may each look the handle up, but only the first
     * stored result is kept and returned to all of them.
     */
    private static MethodHandle bootstrapHandle() {
        int linkedInd = 1;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                // Looks up a static method of this class whose type matches typeBootstrap(). A
                // signature mismatch throws NoSuchMethodException, which the next catch handles.
                linked = Linkage.keep(linkedInd, MethodHandles.lookup().findStatic(WrapperPlayServerAttachEntity.class, "", typeBootstrap()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted into the matching LinkageError, so a cell
                // only ever caches LinkageErrors and get() can throw them unchecked.
                linked = Linkage.keep(linkedInd, null, Linkage.toError(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        // If the lookup failed, get() throws the cached error here, and every helper calling this
        // method sees that same error.
        return (MethodHandle) linked.get();
    }

    /**
     * Bootstrap shape (Lookup, String, MethodType) returning CallSite. Linkage.link relies on this
     * order when it reads the requested type from argument index 2.
     */
    private static MethodType typeBootstrap() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type ()PacketType, shared by the helpers on cells 0, 2, 25 and 26.
     */
    private static MethodType typeNone() {
        final Class<?>[] parameters = new Class[0];
        return MethodType.methodType(PacketType.class, parameters);
    }

    /**
     * Cell 2 links separately from cell 0 even though it has the same type, so each call site
     * resolves and fails on its own. The wrapping constructor uses it.
     */
    private static PacketType packetType2() {
        int linkedInd = 2;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNone()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 3 calls a target of type (Integer)int. getEntityID uses it on the boxed field value.
     */
    private static int unboxInt(final Integer boxed) {
        int linkedInd = 3;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(boxed);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (Integer)int, shared by cells 3, 7 and 21.
     */
    private static MethodType typeUnboxInt() {
        final Class<?>[] parameters = { Integer.class };
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 4 calls a target of type (StructureModifier, int)Object. getEntityID uses it to read
     * one field by index.
     */
    private static Object getField(final StructureModifier structureModifier, final int index) {
        int linkedInd = 4;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (StructureModifier, int)Object, shared by the field readers on cells 4, 8, 14 and 22.
     */
    private static MethodType typeGetField() {
        final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 5 calls a target of type (PacketContainer)StructureModifier, the second step of
     * getEntityID's chain.
     */
    private static StructureModifier getModifier(final PacketContainer packetContainer) {
        int linkedInd = 5;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (PacketContainer)StructureModifier, shared by the seven helpers on cells 5, 9, 18, 23,
     * 28, 31 and 34.
     */
    private static MethodType typeModifier() {
        final Class<?>[] parameters = { PacketContainer.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 6 gets a PacketContainer back from a wrapper instance. The instance is passed
     * explicitly because these helpers are static.
     */
    private static PacketContainer getPacketContainer(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 6;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (WrapperPlayServerAttachEntity)PacketContainer, shared by the eight helpers on cells 6,
     * 10, 16, 19, 24, 29, 32 and 35.
     */
    private static MethodType typeContainer() {
        final Class<?>[] parameters = { WrapperPlayServerAttachEntity.class };
        return MethodType.methodType(PacketContainer.class, parameters);
    }

    /**
     * Cell 7, the unboxing step that getLeash uses before comparing with zero.
     */
    private static int unboxInt2(final Integer boxed) {
        int linkedInd = 7;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(boxed);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 8, the field read in getLeash.
     */
    private static Object getField2(final StructureModifier structureModifier, final int index) {
        int linkedInd = 8;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 9, the structure modifier lookup in getLeash.
     */
    private static StructureModifier getModifier2(final PacketContainer packetContainer) {
        int linkedInd = 9;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 10, the container lookup that starts getLeash's chain.
     */
    private static PacketContainer getPacketContainer2(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 10;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 11 takes a wrapper and a World and returns an Entity. getEntity(PacketEvent) passes
     * this as the first argument to match typeEntity().
     */
    private static Entity getEntity(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity, final World world) {
        int linkedInd = 11;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeEntity()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Entity) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity, world);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (WrapperPlayServerAttachEntity, World)Entity. It must match the call in
     * getEntity(PacketEvent) exactly, receiver included.
     */
    private static MethodType typeEntity() {
        final Class<?>[] parameters = { WrapperPlayServerAttachEntity.class, World.class };
        return MethodType.methodType(Entity.class, parameters);
    }

    /**
     * Cell 12 maps a Player to a World, the middle step of getEntity(PacketEvent).
     */
    private static World getWorld(final Player player) {
        int linkedInd = 12;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWorld()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (World) ((CallSite)linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType typeWorld() {
        final Class<?>[] parameters = { Player.class };
        return MethodType.methodType(World.class, parameters);
    }

    /**
     * Cell 13 maps a PacketEvent to a Player, the first step of getEntity(PacketEvent).
     */
    private static Player getPlayer(final PacketEvent packetEvent) {
        int linkedInd = 13;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typePlayer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Player) ((CallSite)linked.get()).getTarget().invokeExact(packetEvent);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType typePlayer() {
        final Class<?>[] parameters = { PacketEvent.class };
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 14, the field read in getEntity(World). Its Object result is cast to Entity by the
     * caller.
     */
    private static Object getField3(final StructureModifier structureModifier, final int index) {
        int linkedInd = 14;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 15 takes the container together with a World and returns a StructureModifier. Its
     * two-argument type differs from typeModifier, so it has a type factory of its own.
     */
    private static StructureModifier getModifierForWorld(final PacketContainer packetContainer, final World world) {
        int linkedInd = 15;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifierForWorld()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer, world);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType typeModifierForWorld() {
        final Class<?>[] parameters = { PacketContainer.class, World.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 16, the container lookup at the start of getEntity(World).
     */
    private static PacketContainer getPacketContainer3(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 16;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 17 writes a value at an index and returns a StructureModifier. setEntityID ignores the
     * return.
     */
    private static StructureModifier setField(final StructureModifier structureModifier, final int index, final Object value) {
        int linkedInd = 17;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (StructureModifier, int, Object)StructureModifier, shared by the writers on cells 17,
     * 30 and 36.
     */
    private static MethodType typeSetField() {
        final Class<?>[] parameters = { StructureModifier.class, Integer.TYPE, Object.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 18, the structure modifier lookup in setEntityID.
     */
    private static StructureModifier getModifier3(final PacketContainer packetContainer) {
        int linkedInd = 18;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 19, the container lookup in setEntityID.
     */
    private static PacketContainer getPacketContainer4(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 19;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 20 boxes an int into an Integer before setEntityID writes it.
     */
    private static Integer boxInt(final int value) {
        int linkedInd = 20;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Integer) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (int)Integer, shared by the boxing helpers on cells 20, 33 and 37.
     */
    private static MethodType typeBoxInt() {
        final Class<?>[] parameters = { Integer.TYPE };
        return MethodType.methodType(Integer.class, parameters);
    }

    /**
     * Cell 21, the final unboxing step of getVehicleId.
     */
    private static int unboxInt3(final Integer boxed) {
        int linkedInd = 21;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeUnboxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (int) ((CallSite)linked.get()).getTarget().invokeExact(boxed);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 22, the field read in getVehicleId.
     */
    private static Object getField4(final StructureModifier structureModifier, final int index) {
        int linkedInd = 22;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeGetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Object) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 23, the structure modifier lookup in getVehicleId.
     */
    private static StructureModifier getModifier4(final PacketContainer packetContainer) {
        int linkedInd = 23;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 24, the container lookup in getVehicleId.
     */
    private static PacketContainer getPacketContainer5(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 24;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 25 supplies the type used to build a fresh PacketContainer in the no-argument
     * constructor.
     */
    private static PacketType packetType3() {
        int linkedInd = 25;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNone()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 26 supplies the type that the no-argument constructor passes to AbstractPacket
     * alongside the new container.
     */
    private static PacketType packetType4() {
        int linkedInd = 26;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeNone()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketType) ((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 27 takes a StructureModifier and returns one. The no-argument constructor calls it and
     * discards the result.
     */
    private static StructureModifier withDefaults(final StructureModifier structureModifier) {
        int linkedInd = 27;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeWithDefaults()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Type (StructureModifier)StructureModifier, used only by cell 27.
     */
    private static MethodType typeWithDefaults() {
        final Class<?>[] parameters = { StructureModifier.class };
        return MethodType.methodType(StructureModifier.class, parameters);
    }

    /**
     * Cell 28, the structure modifier lookup in the no-argument constructor.
     */
    private static StructureModifier getModifier5(final PacketContainer packetContainer) {
        int linkedInd = 28;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 29 fetches the container from this, so it only works after super(...) has run.
     */
    private static PacketContainer getPacketContainer6(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 29;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 30, the field write in setVehicleId.
     */
    private static StructureModifier setField2(final StructureModifier structureModifier, final int index, final Object value) {
        int linkedInd = 30;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 31, the structure modifier lookup in setVehicleId.
     */
    private static StructureModifier getModifier6(final PacketContainer packetContainer) {
        int linkedInd = 31;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 32, the container lookup in setVehicleId.
     */
    private static PacketContainer getPacketContainer7(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 32;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 33 boxes the value that setVehicleId writes.
     */
    private static Integer boxInt2(final int value) {
        int linkedInd = 33;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Integer) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 34, the structure modifier lookup in setLeash.
     */
    private static StructureModifier getModifier7(final PacketContainer packetContainer) {
        int linkedInd = 34;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeModifier()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(packetContainer);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 35, the container lookup in setLeash.
     */
    private static PacketContainer getPacketContainer8(final WrapperPlayServerAttachEntity wrapperPlayServerAttachEntity) {
        int linkedInd = 35;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeContainer()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (PacketContainer) ((CallSite)linked.get()).getTarget().invokeExact(wrapperPlayServerAttachEntity);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 36, the field write in setLeash.
     */
    private static StructureModifier setField3(final StructureModifier structureModifier, final int index, final Object value) {
        int linkedInd = 36;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeSetField()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (StructureModifier) ((CallSite)linked.get()).getTarget().invokeExact(structureModifier, index, value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Cell 37 boxes the int chosen by setLeash. It is the highest cell index, which the size of
     * Linkage.cells has to exceed.
     */
    private static Integer boxInt3(final int value) {
        int linkedInd = 37;
        Linkage linked = Linkage.cells.get(linkedInd);
        if (linked == null) {
            try {
                linked = Linkage.keep(linkedInd, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoxInt()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(linkedInd, null, error);
            }
        }
        try {
            return (Integer) ((CallSite)linked.get()).getTarget().invokeExact(value);
        }
        catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Creates the sixteen-entry pool and computes each entry from a constant expression. Entries
     * serve as indices into the string, spec and class pools, so changing one value moves every
     * lookup that goes through it. intPool[15] sizes stringPool, intPool[6] sizes linkSpecs and
     * intPool[1] sizes classPool.
     */
    private static void initIntPool() {
        (intPool = new int[16])[0] = ((85 + 76 - 115 + 119 ^ 91 + 14 - 84 + 109) & (0xE9 ^ 0xAF ^ (0x7E ^ 0x1F) ^ -" ".length()));
        WrapperPlayServerAttachEntity.intPool[1] = "  ".length();
        WrapperPlayServerAttachEntity.intPool[2] = " ".length();
        WrapperPlayServerAttachEntity.intPool[3] = "   ".length();
        WrapperPlayServerAttachEntity.intPool[4] = 96 ^ 100;
        WrapperPlayServerAttachEntity.intPool[5] = (86 + 47 - 114 + 122 ^ 18 + 122 - 15 + 11);
        WrapperPlayServerAttachEntity.intPool[6] = (0xC9 ^ 0xC7);
        WrapperPlayServerAttachEntity.intPool[7] = (118 + 125 - 169 + 130 ^ 90 + 148 - 134 + 89);
        WrapperPlayServerAttachEntity.intPool[8] = (93 ^ 87);
        WrapperPlayServerAttachEntity.intPool[9] = (0x82 ^ 0x8A);
        WrapperPlayServerAttachEntity.intPool[10] = (27 ^ 114 ^ (0x72 ^ 0x1D));
        WrapperPlayServerAttachEntity.intPool[11] = (0xAA ^ 0xAD);
        WrapperPlayServerAttachEntity.intPool[12] = (100 ^ 4 ^ (0x20 ^ 0x49));
        WrapperPlayServerAttachEntity.intPool[13] = (0x40 ^ 0x4B);
        WrapperPlayServerAttachEntity.intPool[14] = (68 ^ 23 ^ (0x4C ^ 0x13));
        WrapperPlayServerAttachEntity.intPool[15] = (103 ^ 119 ^ (0x56 ^ 0x49));
    }

    /**
     * Fills string pool slots out of order, choosing one of three decoders per slot. A decoder
     * that fails leaves null in its slot, and the bootstrap hits that null only when a spec built
     * from it is first used.
     */
    private static void initStringPool() {
        (stringPool = new String[WrapperPlayServerAttachEntity.intPool[15]])[WrapperPlayServerAttachEntity.intPool[0]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[2]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[1]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[3]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[4]] = xorDecode("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[5]] = xorDecode("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[10]] = xorDecode("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[11]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[9]] = decryptDes("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[12]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[8]] = decryptDesAlt("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[13]] = decryptDes("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[14]] = decryptDes("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[7]] = decryptDes("", "");
        WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[6]] = decryptDes("", "");
    }

    /**
     * Copies string pool entries into link spec slots under a second index mapping. It must run
     * after initStringPool, and a site's parsed name selects its slot here.
     */
    private static void initLinkSpecs() {
        (linkSpecs = new String[WrapperPlayServerAttachEntity.intPool[6]])[WrapperPlayServerAttachEntity.intPool[2]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[2]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[7]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[1]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[8]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[3]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[9]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[4]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[0]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[5]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[4]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[10]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[3]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[11]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[12]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[9]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[5]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[12]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[13]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[8]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[10]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[13]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[11]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[14]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[1]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[7]];
        WrapperPlayServerAttachEntity.linkSpecs[WrapperPlayServerAttachEntity.intPool[14]] = WrapperPlayServerAttachEntity.stringPool[WrapperPlayServerAttachEntity.intPool[6]];
    }

    /**
     * The order matters: the string pool is sized and indexed by the int pool, and the specs copy
     * from the string pool.
     */
    private static void $initialize() {
        initIntPool();
        initStringPool();
        initLinkSpecs();
        // Sized by intPool[1], and filled at slots intPool[0] and intPool[2]. A field spec's
        // numeric entry must name one of these slots.
        classPool = new Class[WrapperPlayServerAttachEntity.intPool[1]];
        WrapperPlayServerAttachEntity.classPool[WrapperPlayServerAttachEntity.intPool[0]] = PacketType.class;
        WrapperPlayServerAttachEntity.classPool[WrapperPlayServerAttachEntity.intPool[2]] = PacketContainer.class;
    }

    static {
        // Must run before packetType(), because the bootstrap reached through cell 0 reads every
        // pool.
        $initialize();
        // Linking cell 0 during class initialisation means a failure there stops the class from
        // initialising, rather than surfacing on first use.
        TYPE = packetType();
    }

    /**
     * Wraps the given packet.
     */
    public WrapperPlayServerAttachEntity(final PacketContainer packet) {
        // The packet type comes from cell 2, not from TYPE, so it is linked separately.
        super(packet, packetType2());
    }

    /**
     * Creates a new packet with its fields set to default values.
     */
    public WrapperPlayServerAttachEntity() {
        // A new container is built with the type from cell 25, while AbstractPacket receives the
        // type from cell 26.
        super(new PacketContainer(packetType3()), packetType4());
        // Runs after super(...), so the container lookup through cell 29 finds the one just handed
        // to AbstractPacket. The modifier returned by withDefaults is not kept.
        withDefaults(getModifier5(getPacketContainer6(this)));
    }

    /**
     * Retrieves ID of attached entity
     *
     * @return The current Attached Entity ID
     */
    public int getEntityID() {
        // The chain runs container, then structure modifier, then the field at index intPool[2],
        // then an Integer cast, then unboxing. The cast throws ClassCastException if the stored
        // field is not an Integer.
        return unboxInt((Integer)getField(getModifier(getPacketContainer(this)), intPool[2]));
    }

    /**
     * Set ID of attached entity
     *
     * @param value - new value.
     */
    public void setEntityID(final int value) {
        // Writes at intPool[2], the same index getEntityID reads, so each setter must stay paired
        // with its getter's index.
        setField(getModifier3(getPacketContainer4(this)), intPool[2], boxInt(value));
    }

    /**
     * Retrieve the attached entity.
     *
     * @param world - the current world of the entity.
     * @return The attached entity
     */
    public Entity getEntity(final World world) {
        // Uses the world-aware modifier from cell 15 and reads index intPool[0]. The cast throws
        // ClassCastException if that field does not yield an Entity.
        return (Entity)getField3(getModifierForWorld(getPacketContainer3(this), world), intPool[0]);
    }

    /**
     * Retrieve the attached entity in the world of the event's player.
     *
     * @param event - the packet event.
     * @return The attached entity
     */
    public Entity getEntity(final PacketEvent event) {
        // Resolves the world through the event's player and then goes through cell 11, not through
        // a direct call to getEntity(World).
        return getEntity(this, getWorld(getPlayer(event)));
    }

    /**
     * Retrieve ID of the vehicle entity
     *
     * @return The current Vehicle ID
     */
    public int getVehicleId() {
        // Reads index intPool[1], the same index setVehicleId writes.
        return unboxInt3((Integer)getField4(getModifier4(getPacketContainer5(this)), intPool[1]));
    }

    /**
     * Set ID of the vehicle entity.
     *
     * @param value - new value.
     */
    public void setVehicleId(final int value) {
        // Writes index intPool[1], the index getVehicleId reads.
        setField2(getModifier6(getPacketContainer7(this)), intPool[1], boxInt2(value));
    }

    /**
     * Checks if entity is leashed
     *
     * @return The current Leash
     */
    public boolean getLeash() {
        // Reads the int at intPool[0] and compares it with zero, not with the value setLeash
        // stores. So any nonzero int there takes the first branch and yields the low bit of
        // intPool[2]; zero yields the low bit of intPool[0].
        return (unboxInt2((Integer)getField2(getModifier2(getPacketContainer2(this)), intPool[0])) != 0) ? ((intPool[2] & 0x1) != 0x0) : ((intPool[0] & 0x1) != 0x0);
    }

    /**
     * Set entity leashed state.
     *
     * @param value - new value.
     */
    public void setLeash(final boolean value) {
        // Stores intPool[2] for true and intPool[0] for false, at index intPool[0], which is the
        // index getLeash reads.
        setField3(getModifier7(getPacketContainer8(this)), intPool[0], boxInt3(value ? intPool[2] : intPool[0]));
    }

    /**
     * Immutable result of one linking attempt, shared by all helpers through the static cells
     * array. Helpers store either a value with a null error or a null value with an error.
     */
    private static final class Linkage
    {
        /**
         * One slot per helper index, filled at most once per slot because keep only stores into an
         * empty slot.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, and the slot is then re-read. For example,
         * if two threads link cell 5 at once, the first store wins and both callers get the
         * winner's call site; the loser's result is dropped.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return Linkage.cells.get(cell);
        }

        /**
         * Rethrows the same cached error object on every call, so a failed cell never relinks.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type). The result must be a CallSite whose
         * target type equals the requested type, otherwise a WrongMethodTypeException is thrown.
         * Errors pass through unchanged and any other throwable is wrapped in
         * BootstrapMethodError, so the helpers' LinkageError catch sees every failure.
         */
        static Object link(final MethodHandle methodHandle, final Object... parameters) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(parameters);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                final MethodType type = ((CallSite)invokeWithArguments).getTarget().type();
                // Index 2 holds the MethodType because every helper passes lookup, name and type
                // in that order.
                final MethodType methodType = (MethodType)parameters[2];
                if (!type.equals(methodType)) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... parameters) {
            try {
                if (methodHandle.type().parameterCount() >= 2) {
                    if (methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                        return MethodHandles.identity((Class)parameters[2]).invoke(methodHandle.invokeWithArguments(parameters));
                    }
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A cause that is already a LinkageError is
         * returned as is. Otherwise IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
         */
        static LinkageError toError(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // The default is built first and replaced by a later check. These exception types are
            // unrelated classes, so at most one of the checks matches.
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
            // The new error records the original's cause when it has one, and the original
            // exception otherwise.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * T is inferred as an unchecked type at each call, so callers need no throws clause. The
         * cast is erased at runtime, so checked throwables escape unchanged.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T)t;
        }

        static {
            // Thirty-eight slots cover indices 0 to 37. A new helper needs a fresh index and a
            // larger array, or its get throws IndexOutOfBoundsException.
            cells = new AtomicReferenceArray(38);
        }
    }
}
