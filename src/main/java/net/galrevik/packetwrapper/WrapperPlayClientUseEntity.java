/*
 * Wraps a ProtocolLib PacketContainer and exposes a target ID, an EntityUseAction, a Vector and a
 * target Entity, reading and writing each of them at index 0 of the container's structure
 * modifiers. The target ID, the target Entity and the constructors do not make their calls
 * directly. Each goes through a private static helper that links a CallSite once, keeps it in a
 * numbered cell of Linkage.cells, and invokes it with invokeExact. The static initializer fills
 * intConstants, then strings, then methodRefs and classConstants, because linking relies on
 * bootstrapMethodRef reading those tables. A failure while linking is stored in its cell and
 * thrown again on every later use.
 */
package net.galrevik.packetwrapper;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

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
import org.bukkit.util.Vector;

public class WrapperPlayClientUseEntity extends AbstractPacket {
    /**
     * Set from the call site in cell 0, as the last step of the static initializer, after the
     * tables that linking reads are filled.
     */
    public static final PacketType TYPE;

    /**
     * Creates a fresh container from the cell 6 PacketType and hands the cell 7 PacketType to the
     * superclass, then runs the cell 8 step on the container's modifier; that step needs the
     * constructed instance, so it can only follow super(...).
     */
    public WrapperPlayClientUseEntity() {
        super(new PacketContainer(loadContainerType()), loadSuperType());
        writeDefaults(containerModifier(getHandle(this)));
    }

    /**
     * Wraps an existing container with the cell 15 PacketType; no defaults are written, so the
     * packet keeps the values it arrived with.
     */
    public WrapperPlayClientUseEntity(PacketContainer packet) {
        super(packet, loadWrapperType());
    }

    public int getTargetID() {
        // Reads slot 0 of the modifier from cells 4 and 3 and casts it to Integer, so a slot
        // holding another type fails with ClassCastException before unboxing.
        return unboxInt((Integer) readField(containerModifier(getHandle(this)), intConstants[0]));
    }

    public void setTargetID(int value) {
        // Boxes through cell 5 and writes the same slot 0 of the same modifier that getTargetID
        // reads.
        writeField(containerModifier(getHandle(this)), intConstants[0], boxInt(value));
    }

    public EnumWrappers.EntityUseAction getType() {
        // Calls the ProtocolLib handle directly instead of a linked site; index 0 is the first
        // EntityUseAction field, the same one setType writes.
        return this.handle.getEntityUseActions().read(intConstants[0]);
    }

    public void setType(EnumWrappers.EntityUseAction value) {
        this.handle.getEntityUseActions().write(intConstants[0], value);
    }

    public Vector getTargetVector() {
        // Index 0 is the first Vector field; setTargetVector writes the same slot.
        return this.handle.getVectors().read(intConstants[0]);
    }

    public void setTargetVector(Vector value) {
        this.handle.getVectors().write(intConstants[0], value);
    }

    public Entity getTarget(World world) {
        // Reads slot 0 of the modifier built from the handle together with the given world (cell
        // 14), so the world passed in decides which Entity comes back.
        return (Entity) readField(containerWorldModifier(getHandle(this), world), intConstants[0]);
    }

    public Entity getTarget(PacketEvent event) {
        // Chains three linked calls: cell 13 gets the player from the event, cell 12 gets that
        // player's world, and cell 11 is called with this wrapper and that world.
        return invokeGetTarget(this, getPlayerWorld(getEventPlayer(event)));
    }

    /**
     * Index table used instead of literal numbers; the stored values are 0 to 17, each once, so
     * intConstants[3] is 2 and intConstants[2] is 3, for example.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter entries, picked by the number parsed in
     * bootstrapMethodRef; only indexes 0 and 1 exist.
     */
    private static Class[] classConstants;
    /**
     * Slot 0 is the separator that bootstrapMethodRef splits entries on; slots 1 to 16 are copied
     * into methodRefs.
     */
    private static String[] strings;
    /**
     * Member reference entries, indexed by the number parsed from the bootstrap's name argument.
     */
    private static String[] methodRefs;

    static {
        // intConstants must come first because every other step indexes through it; TYPE comes
        // last because linking cell 0 reads methodRefs and classConstants.
        initIntConstants();
        initStrings();
        initMethodRefs();
        TYPE = loadPacketType();
    }

    private static void initIntConstants() {
        intConstants = new int[18];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 3;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 16;
        intConstants[7] = 13;
        intConstants[8] = 11;
        intConstants[9] = 12;
        intConstants[10] = 14;
        intConstants[11] = 6;
        intConstants[12] = 10;
        intConstants[13] = 7;
        intConstants[14] = 8;
        intConstants[15] = 9;
        intConstants[16] = 15;
        intConstants[17] = 17;
    }

    private static void initStrings() {
        // intConstants[17] is 17, giving slots 0 to 16; the assignments below fill each one once,
        // in mixed order.
        strings = new String[intConstants[17]];
        strings[intConstants[0]] = decryptXor("", "");
        strings[intConstants[1]] = decryptDes("", "");
        strings[intConstants[3]] = decryptXor("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[4]] = decryptDesWithDigest("", "");
        strings[intConstants[5]] = decryptXor("", "");
        strings[intConstants[11]] = decryptDes("", "");
        strings[intConstants[13]] = decryptXor("", "");
        strings[intConstants[14]] = decryptDesWithDigest("", "");
        strings[intConstants[15]] = decryptDesWithDigest("", "");
        strings[intConstants[12]] = decryptDesWithDigest("", "");
        strings[intConstants[8]] = decryptDes("", "");
        strings[intConstants[9]] = decryptXor("", "");
        strings[intConstants[7]] = decryptXor("", "");
        strings[intConstants[10]] = decryptDesWithDigest("", "");
        strings[intConstants[16]] = decryptDesWithDigest("", "");
        strings[intConstants[6]] = decryptDesWithDigest("", "");
    }

    private static void initMethodRefs() {
        // intConstants[6] is 16, giving slots 0 to 15, one per cell of Linkage.cells; for example
        // methodRefs[13] takes strings[1].
        methodRefs = new String[intConstants[6]];
        methodRefs[intConstants[7]] = strings[intConstants[1]];
        methodRefs[intConstants[8]] = strings[intConstants[3]];
        methodRefs[intConstants[1]] = strings[intConstants[2]];
        methodRefs[intConstants[4]] = strings[intConstants[4]];
        methodRefs[intConstants[9]] = strings[intConstants[5]];
        methodRefs[intConstants[10]] = strings[intConstants[11]];
        methodRefs[intConstants[12]] = strings[intConstants[13]];
        methodRefs[intConstants[3]] = strings[intConstants[14]];
        methodRefs[intConstants[13]] = strings[intConstants[15]];
        methodRefs[intConstants[14]] = strings[intConstants[12]];
        methodRefs[intConstants[11]] = strings[intConstants[8]];
        methodRefs[intConstants[2]] = strings[intConstants[9]];
        methodRefs[intConstants[0]] = strings[intConstants[7]];
        methodRefs[intConstants[5]] = strings[intConstants[10]];
        methodRefs[intConstants[16]] = strings[intConstants[16]];
        methodRefs[intConstants[15]] = strings[intConstants[6]];
        // intConstants[3] is 2, so a field entry can only name type index 0 (PacketType) or 1
        // (PacketContainer).
        classConstants = new Class[intConstants[3]];
        classConstants[intConstants[0]] = PacketType.class;
        classConstants[intConstants[1]] = PacketContainer.class;
    }

    // Bootstrap for the dynamic call sites: resolves "class, name, kind, descriptor" entries from methodRefs.
    private static CallSite bootstrapMethodRef(MethodHandles.Lookup lookup, String s, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as a methodRefs index and that entry is split on
            // strings[0]; part 0 is a class name, part 1 a member name, part 2 a descriptor or
            // classConstants index, and part 3 a kind marker.
            String[] split = methodRefs[Integer.parseInt(s)].split(strings[intConstants[0]]);
            Class<?> classIn = Class.forName(split[intConstants[0]]);
            String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            // Only the length of part 3 matters: 0 or 1 means a static method, 2 a virtual method,
            // 3 an instance getter, 4 a static getter, 5 an instance setter, and anything longer a
            // static setter.
            int length = split[intConstants[2]].length();
            if (length <= intConstants[3]) {
                // Descriptor types are resolved with this class's loader, so every type in it must
                // be visible there.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], WrapperPlayClientUseEntity.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields, part 2 is a number rather than a descriptor, e.g. "1" makes
                // PacketContainer.class the field type.
                Class typeLookup = classConstants[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes target, so each cell stays bound to one handle for
            // the life of the class.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // The failure is printed and null is returned; callSite then rejects the null with
            // ClassCastException, which reaches the caller wrapped in BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE; the key bytes are the digest of the key string.
            des.init(intConstants[3], keySpec);
            // The input is Base64 text and the plaintext is read as UTF-8; any exception is
            // printed and null returned, leaving that strings slot null.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String obj, String key) {
        // Base64-decodes to UTF-8 text, then XORs each char with the key char at index modulo key
        // length, e.g. with a three-char key the fifth char (index 4) uses key char 1.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb=new StringBuilder();
        char[] keyChars=key.toCharArray();
        int keyIndex=intConstants[0];
        for(char c:obj.toCharArray()) {
            sb.append((char)(c^keyChars[keyIndex++%keyChars.length]));
        }
        return String.valueOf(sb);
    }

    private static String decryptDesWithDigest(String obj, String key) {
        try {
            // Arrays.copyOf cuts the digest to intConstants[14], which is 8, or pads it with zero
            // bytes; 8 bytes is the key size DES takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[14]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static PacketType loadPacketType() {
        return (PacketType) invokePacketTypeDescriptor();
    }

    private static Object invokePacketTypeDescriptor() {
        try {
            // invokeExact needs the cast and the MethodType to match exactly, here a PacketType
            // return and no arguments; any difference throws WrongMethodTypeException. Every
            // helper below follows this rule with its own types.
            return (PacketType) linkedSite(0, MethodType.methodType(PacketType.class)).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // rethrowUnchecked throws the original throwable, so callers see exactly what the
            // target threw, checked or not.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Looks up a static method of this class with the bootstrap shape (Lookup, String, MethodType)
     * returning CallSite and keeps it in cell 1, which no linkedSite call uses. A reflective
     * failure is converted by linkageFailure and stored, so each later call rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientUseEntity.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, linkageFailure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static StructureModifier<Object> writeField(StructureModifier<Object> field, int target, Object value) {
        return (StructureModifier<Object>) invokewriteField(field, target, value);
    }

    private static Object invokewriteField(StructureModifier<Object> field, int target, Object value) {
        try {
            // Cell 2 takes a modifier, an index and a value; the cast and MethodType both use the
            // raw StructureModifier type.
            return (StructureModifier) linkedSite(2, MethodType.methodType(StructureModifier.class, StructureModifier.class, int.class, Object.class)).getTarget().invokeExact(field, target, value);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static StructureModifier<Object> containerModifier(PacketContainer handle) {
        return (StructureModifier<Object>) invokecontainerModifier(handle);
    }

    private static Object invokecontainerModifier(PacketContainer handle) {
        try {
            // Cell 3 supplies the modifier that the constructor, getTargetID and setTargetID all
            // work on.
            return (StructureModifier) linkedSite(3, MethodType.methodType(StructureModifier.class, PacketContainer.class)).getTarget().invokeExact(handle);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static PacketContainer getHandle(WrapperPlayClientUseEntity packet) {
        return (PacketContainer) invokegetHandle(packet);
    }

    private static Object invokegetHandle(WrapperPlayClientUseEntity packet) {
        try {
            // Cell 4 is called with the wrapper itself and returns its container; every modifier
            // lookup starts here.
            return (PacketContainer) linkedSite(4, MethodType.methodType(PacketContainer.class, WrapperPlayClientUseEntity.class)).getTarget().invokeExact(packet);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static Integer boxInt(int value) {
        return (Integer) invokeboxInt(value);
    }

    private static Object invokeboxInt(int value) {
        try {
            // Cell 5 turns an int into an Integer before setTargetID writes it.
            return (Integer) linkedSite(5, MethodType.methodType(Integer.class, int.class)).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static Object invokeloadContainerType() {
        try {
            // Cell 6 gives the PacketType used to build a new container in the no-argument
            // constructor.
            return (PacketType) linkedSite(6, MethodType.methodType(PacketType.class)).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static PacketType loadContainerType() {
        return (PacketType) invokeloadContainerType();
    }

    private static Object invokeloadSuperType() {
        try {
            // Cell 7 gives the type passed to the superclass by the no-argument constructor; the
            // wrapping constructor uses cell 15 instead.
            return (PacketType) linkedSite(7, MethodType.methodType(PacketType.class)).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static PacketType loadSuperType() {
        return (PacketType) invokeloadSuperType();
    }

    private static Object invokewriteDefaults(StructureModifier<Object> field) {
        try {
            // Cell 8 returns a modifier, but the constructor discards it.
            return (StructureModifier) linkedSite(8, MethodType.methodType(StructureModifier.class, StructureModifier.class)).getTarget().invokeExact(field);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static StructureModifier<Object> writeDefaults(StructureModifier<Object> field) {
        return (StructureModifier<Object>) invokewriteDefaults(field);
    }

    private static int unboxInt(Integer value) {
        return (int) invokeunboxInt(value);
    }

    private static Object invokeunboxInt(Integer value) {
        try {
            // Cell 9 returns a primitive int, matching the (int) cast; the helper then boxes it as
            // Object and unboxInt casts it back.
            return (int) linkedSite(9, MethodType.methodType(int.class, Integer.class)).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static Object readField(StructureModifier<Object> field, int target) {
        return invokereadField(field, target);
    }

    private static Object invokereadField(StructureModifier<Object> field, int target) {
        try {
            // Cell 10 returns plain Object; getTargetID casts it to Integer and getTarget(World)
            // casts it to Entity.
            return (Object) linkedSite(10, MethodType.methodType(Object.class, StructureModifier.class, int.class)).getTarget().invokeExact(field, target);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static Entity invokeGetTarget(WrapperPlayClientUseEntity packet, World world) {
        try {
            // Cell 11 takes the wrapper and a World, the same inputs that getTarget(World) takes.
            return (Entity) linkedSite(11, MethodType.methodType(Entity.class, WrapperPlayClientUseEntity.class, World.class)).getTarget().invokeExact(packet, world);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static World getPlayerWorld(Player player) {
        return (World) invokegetPlayerWorld(player);
    }

    private static Object invokegetPlayerWorld(Player player) {
        try {
            // Cell 12 maps a Player to a World for getTarget(PacketEvent).
            return (World) linkedSite(12, MethodType.methodType(World.class, Player.class)).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static Player getEventPlayer(PacketEvent event) {
        return (Player) invokegetEventPlayer(event);
    }

    private static Object invokegetEventPlayer(PacketEvent event) {
        try {
            // Cell 13 maps a PacketEvent to a Player.
            return (Player) linkedSite(13, MethodType.methodType(Player.class, PacketEvent.class)).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static StructureModifier<Object> containerWorldModifier(PacketContainer handle, World world) {
        return (StructureModifier<Object>) invokecontainerWorldModifier(handle, world);
    }

    private static Object invokecontainerWorldModifier(PacketContainer handle, World world) {
        try {
            // Cell 14 differs from cell 3 by also taking a World.
            return (StructureModifier) linkedSite(14, MethodType.methodType(StructureModifier.class, PacketContainer.class, World.class)).getTarget().invokeExact(handle, world);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static PacketType loadWrapperType() {
        return (PacketType) invokeloadWrapperType();
    }

    private static Object invokeloadWrapperType() {
        try {
            // Cell 15 gives the superclass type for the wrapping constructor.
            return (PacketType) linkedSite(15, MethodType.methodType(PacketType.class)).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Links the call site once per cell; a linkage failure is kept and thrown again on every later use.
    private static CallSite linkedSite(int cell, MethodType type) {
        // Once a cell holds a Linkage, later calls return its site or rethrow its stored error
        // without linking again.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                // Calls the cell 1 bootstrap with this class's lookup, a name and the requested
                // type; if two threads link at once, keep stores only the first result and both
                // get it back.
                linked = Linkage.keep(cell, callSite(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (LinkageError error) {
                // callSite wraps bootstrap failures in BootstrapMethodError, which is a
                // LinkageError, so they are stored here too.
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        // T is inferred as RuntimeException at each call, so a checked throwable escapes without a
        // throws clause; the return type lets callers write throw rethrowUnchecked(...) so the
        // compiler sees the branch end.
        throw (T) throwable;
    }

    private static LinkageError linkageFailure(ReflectiveOperationException thrown) {
        // A cause that is already a LinkageError is returned unchanged, keeping its exact type.
        if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
        }
        // Default error type; the checks below replace it, turning IllegalAccessException into
        // IllegalAccessError, NoSuchMethodException into NoSuchMethodError and
        // NoSuchFieldException into NoSuchFieldError.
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
        // Chains the underlying cause if there is one, else the reflective exception itself.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
    }

    private static CallSite callSite(MethodHandle bootstrap, Object... arguments) {
        try {
            // Arguments are (lookup, name, type), so arguments[2] is the MethodType the site must
            // have.
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) throw new ClassCastException();
            CallSite callSite = (CallSite) result;
            // A site whose target type differs from the requested type is rejected here, before
            // any helper calls it with invokeExact.
            if (!callSite.getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
            return callSite;
        } catch (Error exception) {
            throw exception;
        } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
        }
    }

    private static Object constant(MethodHandle bootstrap, Object... arguments) {
        try {
            // Needs at least two bootstrap parameters with a Lookup first; arguments[2] is read as
            // a Class, and passing the result through identity on that class casts or converts it
            // to that type.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                throw new BootstrapMethodError();
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } catch (Error exception) {
            throw exception;
        } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
        }
    }

    private static final class Linkage {
        /**
         * Sixteen cells: 0 and 2 to 15 hold call sites and 1 holds the bootstrap handle; a filled
         * cell is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        /**
         * Every caller shown sets exactly one of value and error; get checks the error first.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only into an empty cell; reading the cell back returns
            // whichever Linkage was stored first, so callers that race agree.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link is never tried again.
            if (error != null) {
                throw error;
            }
            return value;
        }
    }
}
