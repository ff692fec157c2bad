/*
 * Wraps a packet container for an entity-action packet and gives typed access to its entity ID,
 * the entity it names, its action value and its jump-boost value, read or written through
 * structure modifiers at field index 0 or 1. Each library call in the public methods goes through
 * a private static helper that links a call site once, through the reflective bootstrap, and
 * caches it in one cell of Linkage. Static setup must run in order: the number table first, then
 * the decoded strings, then the descriptor and field-type tables, and only then the packet type
 * lookup, because each step reads the arrays the step before it filled.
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

public class WrapperPlayClientEntityAction extends AbstractPacket {

    /**
     * Filled once in static setup from the call site in cell 0 of Linkage. This happens after all
     * lookup tables exist.
     */
    public static final PacketType TYPE;
    /**
     * Fifteen member descriptors (indices 0 to 14), each split by bootstrap into owner class,
     * member name, kind marker and a method descriptor or field-type index.
     */
    private static String[] callSiteDescriptors;
    /**
     * Two entries, indexed by the numeric fourth part of a field descriptor: 0 is PacketType, 1 is
     * PacketContainer.
     */
    private static Class[] fieldTypes;
    /**
     * Sixteen decoded strings. Slot 0 is used by bootstrap as the separator that splits a
     * descriptor; slots 1 to 15 are copied into callSiteDescriptors.
     */
    private static String[] decodedStrings;
    /**
     * Index table used in place of integer literals throughout the class, for example numbers[3]
     * is 2 and numbers[13] is 8.
     */
    private static int[] numbers;

    static {
        // Order matters: each later step reads numbers, and initBootstrapArgs also reads
        // decodedStrings. Running them in a different order would index null arrays during class
        // initialization.
        initNumbers();
        initEncodedStrings();
        initBootstrapArgs();
        TYPE = lookupPacketType();
    }

    // Resolves a method or field handle from the descriptor table entry whose index is passed as the name.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name must parse as an int and index callSiteDescriptors; a bad index
            // or a non-numeric name throws here and falls into the catch below.
            String[] parts = callSiteDescriptors[Integer.parseInt(name)].split(decodedStrings[numbers[0]]);

            Class<?> owner = Class.forName(parts[numbers[0]]);
            String memberName = parts[numbers[1]];
            MethodHandle handle = null;

            // The length of the third part, not its content, selects the member kind. Lengths up
            // to 2 select methods, and longer ones select field accessors.
            int kind = parts[numbers[2]].length();
            // With numbers[3] = 2, a marker of length 0, 1 or 2 takes this branch, and the fourth
            // part is parsed as a JVM method descriptor using this class's loader.
            if (kind <= numbers[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[numbers[3]], WrapperPlayClientEntityAction.class.getClassLoader());

                // Length exactly 2 gives a virtual (instance) method; lengths 0 and 1 give a
                // static method.
                if (kind == numbers[3]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields, the fourth part is an index into fieldTypes. For example, "1" gives
                // PacketContainer.class.
                Class<?> fieldType = WrapperPlayClientEntityAction.fieldTypes[Integer.parseInt(parts[numbers[3]])];

                // Marker length 3 gives an instance getter, 4 gives a static getter, and 5 gives
                // an instance setter; any length from 6 up falls through to a static setter.
                if (kind == numbers[2]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == numbers[4]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == numbers[5]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so each cell in Linkage resolves its member
            // only once.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any resolution failure is printed and the method returns null; Linkage.link then
            // rejects the null with a ClassCastException wrapped in BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each of the sixteen slots is assigned exactly once, through three decoders. The slot order
     * follows the number table (for example numbers[3] = 2 fills slot 2), not source order.
     */
    private static void initEncodedStrings() {
        // numbers[16] is 16, so the slots run from 0 to 15.
        decodedStrings = new String[numbers[16]];
        decodedStrings[numbers[0]] = decodeXor("", "");
        decodedStrings[numbers[1]] = decryptCipher("", "");
        decodedStrings[numbers[3]] = decodeXor("", "");
        decodedStrings[numbers[2]] = decodeXor("", "");
        decodedStrings[numbers[4]] = decryptDes("", "");
        decodedStrings[numbers[5]] = decryptDes("", "");
        decodedStrings[numbers[11]] = decodeXor("", "");
        decodedStrings[numbers[12]] = decryptDes("", "");
        decodedStrings[numbers[13]] = decodeXor("", "");
        decodedStrings[numbers[8]] = decodeXor("", "");
        decodedStrings[numbers[14]] = decryptCipher("", "");
        decodedStrings[numbers[9]] = decryptDes("", "");
        decodedStrings[numbers[10]] = decryptCipher("", "");
        decodedStrings[numbers[7]] = decryptDes("", "");
        decodedStrings[numbers[15]] = decryptDes("", "");
        decodedStrings[numbers[6]] = decryptCipher("", "");
    }

    /**
     * Builds a new packet: the container's type comes from cell 2, and the type passed to the
     * superclass comes from cell 3. The new packet's modifier then goes through the cell-4 handle.
     */
    public WrapperPlayClientEntityAction() {
        super(new PacketContainer(newContainerType()), defaultPacketType());
        // Inside out: cell 6 gets this wrapper's container, cell 5 gets a modifier from it, and
        // cell 4 receives that modifier. The modifier cell 4 returns is discarded.
        withDefaults(getConstructorModifier(getConstructorHandle(this)));
    }

    /**
     * Writes at field index numbers[0] = 0 on the modifier taken from this wrapper's container.
     * The int is first turned into an Integer through cell 14, because the write handle takes
     * Object.
     */
    public void setEntityID(int value) {
        StructureModifier modifier = getEntityIdModifier(getHandleForSetEntityId(this));
        // The modifier returned by the write is ignored; the change is made through the modifier
        // obtained just above.
        writeEntityIdField(modifier, numbers[0], boxInt(value));
    }

    /**
     * Reads field index 0 through a modifier that cell 8 builds from the container and the given
     * world, then casts the result to Entity. A non-Entity value would throw ClassCastException
     * here.
     */
    public Entity getEntity(World world) {
        PacketContainer handle = getHandleForEntity(this);
        StructureModifier modifier = getModifierForWorld(handle, world);
        return (Entity) readEntityField(modifier, numbers[0]);
    }

    /**
     * Gets the player from the event through cell 28 and that player's world through cell 27. It
     * then passes this wrapper and the world to cell 26, whose handle has the same shape as the
     * world-based getEntity.
     */
    public Entity getEntity(PacketEvent event) {
        return getEntityInWorld(this, getWorld(getPlayer(event)));
    }

    /**
     * Reads index 0 as an Integer through cells 18, 17 and 16, then turns it into an int through
     * cell 15. It uses the same index that setEntityID writes.
     */
    public int getEntityID() {
        return unboxInt((Integer) readEntityIdField(getEntityIdReadModifier(getHandleForEntityId(this)), numbers[0]));
    }

    /**
     * Same pattern as setEntityID but at field index numbers[1] = 1, using cells 21, 20, 22 and
     * 19. The int field at index 1 is kept separate from the ID at index 0.
     */
    public void setJumpBoost(int value) {
        StructureModifier modifier = getJumpBoostModifier(getHandleForSetJumpBoost(this));
        writeJumpBoostField(modifier, numbers[1], boxJumpBoost(value));
    }

    /**
     * Reads index 0 through cells 25, 24 and 23 and casts it to PlayerAction. This reads from the
     * action modifier, not from the int modifier that holds the entity ID at the same index.
     */
    public EnumWrappers.PlayerAction getAction() {
        return (EnumWrappers.PlayerAction) readActionField(getActionModifier(getHandleForAction(this)), numbers[0]);
    }

    /**
     * Counterpart of setJumpBoost: reads index 1 through cells 32, 31 and 30, then unboxes through
     * cell 29.
     */
    public int getJumpBoost() {
        return unboxJumpBoost((Integer) readJumpBoostField(getJumpBoostReadModifier(getHandleForJumpBoost(this)), numbers[1]));
    }

    /**
     * Writes the enum value unchanged at index 0 through cells 35, 34 and 33; no boxing step is
     * needed because the write handle already takes Object.
     */
    public void setAction(EnumWrappers.PlayerAction value) {
        StructureModifier modifier = getActionWriteModifier(getHandleForSetAction(this));
        writeActionField(modifier, numbers[0], value);
    }

    /**
     * Wraps an existing container without setting defaults; the packet type passed to the
     * superclass comes from cell 10.
     */
    public WrapperPlayClientEntityAction(PacketContainer packet) {
        super(packet, constructorPacketType());
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key character at
     * position index mod key length. For example, with a key of length 3, the sixth character
     * (index 5) uses key character 2. A non-empty input needs a non-empty key, since the key
     * length is the divisor.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = numbers[0];
        for (char ch : encoded.toCharArray()) {
            result.append((char) (ch ^ keyChars[index % keyChars.length]));
            index++;
        }
        return String.valueOf(result);
    }

    /**
     * Hashes the password, keeps the first numbers[13] = 8 bytes as a DES key, and decrypts the
     * Base64-decoded input. Arrays.copyOf pads with zeros if the digest is shorter than 8 bytes.
     */
    private static String decryptDes(String encoded, String password) {
        String dec = null;
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), numbers[13]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // numbers[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(numbers[3], secretKeySpec);
            byte[] decrypt = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)));
            dec = new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned, so the slot this
            // fills in decodedStrings becomes null.
            e.printStackTrace();
        }
        return dec;
    }

    /**
     * Like decryptDes, but it uses the full digest as the key and takes the algorithm names from
     * the strings given inline. Failure likewise prints the trace and returns null.
     */
    private static String decryptCipher(String encoded, String password) {
        String dec = null;
        try {
            byte[] key = MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[3], secretKeySpec);
            byte[] decrypt = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)));
            dec = new String(decrypt, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dec;
    }

    // Caches each linked call site (or its linkage failure) in its own cell.
    private static final class Linkage {
        /**
         * Thirty-six cells, one per helper: cell 1 holds the bootstrap handle, and each other cell
         * from 0 to 35 holds one call site. Each index is used by exactly one method.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(36);
        /**
         * The linked object (a CallSite or, in cell 1, a MethodHandle); it is null when fault is
         * set.
         */
        final Object value;
        /**
         * The linkage error recorded for this cell. It is rethrown on every later use instead of
         * linking again.
         */
        final LinkageError fault;

        Linkage(Object value, LinkageError fault) {
            this.value = value;
            this.fault = fault;
        }

        /**
         * Publishes the entry only if the cell is still empty, then returns whatever the cell
         * holds. If two threads link at once, both end up using the first entry stored, success or
         * failure.
         */
        static Linkage keep(int cell, Object value, LinkageError fault) {
            Linkage entry = new Linkage(value, fault);
            cells.compareAndSet(cell, null, entry);
            return cells.get(cell);
        }

        /**
         * A cached failure surfaces as the same LinkageError instance on every call.
         */
        Object get() {
            if (fault != null) throw fault;
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals the requested type in args[2]. That check is what lets callers use
         * invokeExact with a matching cast.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) o).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Checked and runtime exceptions are wrapped in BootstrapMethodError, which is a
                // LinkageError, so they are cached too.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup. It treats
         * args[2] as a Class, and passes the bootstrap's result through an identity handle of that
         * class, which checks the value against that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();

                Class<?> type = (Class<?>) args[2];

                MethodHandle returner = MethodHandles.identity(type);

                return returner.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching linkage error so it can be cached
         * and rethrown like other linkage failures.
         */
        static LinkageError failure(ReflectiveOperationException e) {

            // A cause that is already a LinkageError is returned as it is, without wrapping.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();

            // IncompatibleClassChangeError is the fallback; the three checks below replace it for
            // access, missing-method and missing-field failures.
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) le = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());

            // The cause is the original exception's cause if it has one, otherwise the exception
            // itself.
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Rethrows any Throwable, checked or not, without declaring it, because the cast to T is
         * unchecked. The RuntimeException return type lets callers write throw pass(t) so the
         * compiler sees the method end. It never actually returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }

    /**
     * Values 0 to 16, each appearing once, stored at shuffled indices. Code elsewhere reads
     * numbers[k] instead of writing the literal.
     */
    private static void initNumbers() {
        numbers = new int[17];
        numbers[0] = 0;
        numbers[1] = 1;
        numbers[2] = 3;
        numbers[3] = 2;
        numbers[4] = 4;
        numbers[5] = 5;
        numbers[6] = 15;
        numbers[7] = 13;
        numbers[8] = 9;
        numbers[9] = 11;
        numbers[10] = 12;
        numbers[11] = 6;
        numbers[12] = 7;
        numbers[13] = 8;
        numbers[14] = 10;
        numbers[15] = 14;
        numbers[16] = 16;
    }

    /**
     * Shared pattern for each call-site helper. The first call links through the bootstrap handle
     * and caches the result or the LinkageError in its cell, and later calls reuse that cell. The
     * target is invoked with a cast matching the linked type, so invokeExact's descriptor agrees
     * with the type that link checked.
     */
    private static PacketType newContainerType() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            // If the cell holds a failure, get throws it here. Any throwable from the target is
            // rethrown as it is through pass.
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type ()PacketType, linked by cells 0, 2, 3 and 10.
     */
    private static MethodType noArgsPacketType() {
        Class<?>[] types = {};

        return MethodType.methodType(PacketType.class, types);
    }

    /**
     * Fills descriptor slots 0 to 14 from decoded slots 1 to 15 in shuffled order; for example,
     * callSiteDescriptors[13] takes decodedStrings[1]. Decoded slot 0, the separator, is not
     * copied.
     */
    private static void initBootstrapArgs() {
        // numbers[6] is 15, so the valid call-site indices run from 0 to 14.
        callSiteDescriptors = new String[numbers[6]];
        callSiteDescriptors[numbers[7]] = decodedStrings[numbers[1]];
        callSiteDescriptors[numbers[4]] = decodedStrings[numbers[3]];
        callSiteDescriptors[numbers[5]] = decodedStrings[numbers[2]];
        callSiteDescriptors[numbers[8]] = decodedStrings[numbers[4]];
        callSiteDescriptors[numbers[9]] = decodedStrings[numbers[5]];
        callSiteDescriptors[numbers[10]] = decodedStrings[numbers[11]];
        callSiteDescriptors[numbers[12]] = decodedStrings[numbers[12]];
        callSiteDescriptors[numbers[3]] = decodedStrings[numbers[13]];
        callSiteDescriptors[numbers[0]] = decodedStrings[numbers[8]];
        callSiteDescriptors[numbers[14]] = decodedStrings[numbers[14]];
        callSiteDescriptors[numbers[11]] = decodedStrings[numbers[9]];
        callSiteDescriptors[numbers[1]] = decodedStrings[numbers[10]];
        callSiteDescriptors[numbers[13]] = decodedStrings[numbers[7]];
        callSiteDescriptors[numbers[15]] = decodedStrings[numbers[15]];
        callSiteDescriptors[numbers[2]] = decodedStrings[numbers[6]];
        // numbers[3] is 2, matching the two field-type indices that bootstrap may parse.
        fieldTypes = new Class[numbers[3]];
        fieldTypes[numbers[1]] = PacketContainer.class;
        fieldTypes[numbers[0]] = PacketType.class;
    }

    /**
     * Cell 0, used once by the static block to set TYPE.
     */
    private static PacketType lookupPacketType() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds a MethodHandle rather than a CallSite. The handle is looked up here as a static
     * method of this class with bootstrapType's shape and shared by every call-site helper.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(WrapperPlayClientEntityAction.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A failed reflective lookup becomes a LinkageError through failure, so later
                // calls rethrow it instead of looking it up again.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Cell 4: takes and returns a StructureModifier; the constructor calls it once on a new
     * packet's modifier.
     */
    private static StructureModifier withDefaults(StructureModifier modifier) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", withDefaultsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StructureModifier)StructureModifier, linked by cell 4.
     */
    private static MethodType withDefaultsType() {
        Class<?>[] types = {StructureModifier.class};

        return MethodType.methodType(StructureModifier.class, types);
    }

    /**
     * Cell 5: gets a modifier from a container, for the no-argument constructor.
     */
    private static StructureModifier getConstructorModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6: gets a container from this wrapper, for the no-argument constructor.
     */
    private static PacketContainer getConstructorHandle(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7: reads one field by index from a modifier, for getEntity(World).
     */
    private static Object readEntityField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8: builds a modifier from a container and a world, so the entity read can be resolved
     * in that world.
     */
    private static StructureModifier getModifierForWorld(PacketContainer container, World world) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierForWorldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container, world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (PacketContainer, World)StructureModifier, linked only by cell 8.
     */
    private static MethodType getModifierForWorldType() {
        Class<?>[] types = {PacketContainer.class, World.class};

        return MethodType.methodType(StructureModifier.class, types);
    }

    /**
     * Cell 9: gets the container for getEntity(World).
     */
    private static PacketContainer getHandleForEntity(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10: the packet type passed to the superclass when wrapping an existing container.
     */
    private static PacketType constructorPacketType() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3: the packet type passed to the superclass by the no-argument constructor.
     */
    private static PacketType defaultPacketType() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsPacketType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (PacketType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Lookup, String, MethodType)CallSite, the shape that bootstrap has and that cell 1
     * looks up.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};

        return MethodType.methodType(CallSite.class, types);
    }

    /**
     * Cell 11: writes the boxed entity ID at an index and returns a modifier.
     */
    private static StructureModifier writeEntityIdField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StructureModifier, int, Object)StructureModifier, shared by the write cells 11, 19 and
     * 33.
     */
    private static MethodType writeFieldType() {
        Class<?>[] types = {StructureModifier.class, int.class, Object.class};

        return MethodType.methodType(StructureModifier.class, types);
    }

    /**
     * Cell 13: gets the container for setEntityID.
     */
    private static PacketContainer getHandleForSetEntityId(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14: turns an int into an Integer for the entity-ID write.
     */
    private static Integer boxInt(int value) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (int)Integer, linked by cells 14 and 22.
     */
    private static MethodType boxIntType() {
        Class<?>[] types = {int.class};

        return MethodType.methodType(Integer.class, types);
    }

    /**
     * Cell 15: turns the Integer read by getEntityID into an int.
     */
    private static int unboxInt(Integer value) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Integer)int, linked by cells 15 and 29.
     */
    private static MethodType unboxIntType() {
        Class<?>[] types = {Integer.class};

        return MethodType.methodType(int.class, types);
    }

    /**
     * Cell 16: reads the entity ID field by index.
     */
    private static Object readEntityIdField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (StructureModifier, int)Object, shared by the read cells 7, 16, 23 and 30.
     */
    private static MethodType readFieldType() {
        Class<?>[] types = {StructureModifier.class, int.class};

        return MethodType.methodType(Object.class, types);
    }

    /**
     * Cell 12: gets a modifier from a container for setEntityID.
     */
    private static StructureModifier getEntityIdModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17: gets a modifier from a container for getEntityID.
     */
    private static StructureModifier getEntityIdReadModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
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
     * Cell 18: gets the container for getEntityID.
     */
    private static PacketContainer getHandleForEntityId(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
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
     * Cell 19: writes the boxed jump-boost value at an index.
     */
    private static StructureModifier writeJumpBoostField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20: gets a modifier from a container for setJumpBoost.
     */
    private static StructureModifier getJumpBoostModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21: gets the container for setJumpBoost.
     */
    private static PacketContainer getHandleForSetJumpBoost(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22: turns an int into an Integer for the jump-boost write.
     */
    private static Integer boxJumpBoost(int value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", boxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23: reads the action field by index.
     */
    private static Object readActionField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24: gets a modifier from a container for getAction.
     */
    private static StructureModifier getActionModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25: gets the container for getAction.
     */
    private static PacketContainer getHandleForAction(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26: gets an Entity from a wrapper and a world, for getEntity(PacketEvent).
     */
    private static Entity getEntityInWorld(WrapperPlayClientEntityAction wrapper, World world) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getEntityInWorldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            return (Entity) ((CallSite) linked.get()).getTarget().invokeExact(wrapper, world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (WrapperPlayClientEntityAction, World)Entity, linked only by cell 26.
     */
    private static MethodType getEntityInWorldType() {
        Class<?>[] types = {WrapperPlayClientEntityAction.class, World.class};

        return MethodType.methodType(Entity.class, types);
    }

    /**
     * Cell 27: gets a World from a Player.
     */
    private static World getWorld(Player player) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getWorldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (Player)World, linked only by cell 27.
     */
    private static MethodType getWorldType() {
        Class<?>[] types = {Player.class};

        return MethodType.methodType(World.class, types);
    }

    /**
     * Cell 28: gets a Player from a packet event.
     */
    private static Player getPlayer(PacketEvent event) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(event);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (PacketEvent)Player, linked only by cell 28.
     */
    private static MethodType getPlayerType() {
        Class<?>[] types = {PacketEvent.class};

        return MethodType.methodType(Player.class, types);
    }

    /**
     * Cell 29: turns the Integer read by getJumpBoost into an int.
     */
    private static int unboxJumpBoost(Integer value) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", unboxIntType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30: reads the jump-boost field by index.
     */
    private static Object readJumpBoostField(StructureModifier modifier, int index) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", readFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31: gets a modifier from a container for getJumpBoost.
     */
    private static StructureModifier getJumpBoostReadModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32: gets the container for getJumpBoost.
     */
    private static PacketContainer getHandleForJumpBoost(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33: writes the action value at an index.
     */
    private static StructureModifier writeActionField(StructureModifier modifier, int index, Object value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", writeFieldType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(modifier, index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34: gets a modifier from a container for setAction.
     */
    private static StructureModifier getActionWriteModifier(PacketContainer container) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getModifierType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }

        try {
            return (StructureModifier) ((CallSite) linked.get()).getTarget().invokeExact(container);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35: gets the container for setAction, the highest cell in Linkage.cells.
     */
    private static PacketContainer getHandleForSetAction(WrapperPlayClientEntityAction wrapper) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getHandleType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }

        try {
            return (PacketContainer) ((CallSite) linked.get()).getTarget().invokeExact(wrapper);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Type (WrapperPlayClientEntityAction)PacketContainer, shared by the container-getting cells
     * 6, 9, 13, 18, 21, 25, 32 and 35.
     */
    private static MethodType getHandleType() {
        Class<?>[] types = {WrapperPlayClientEntityAction.class};

        return MethodType.methodType(PacketContainer.class, types);
    }

    /**
     * Type (PacketContainer)StructureModifier, shared by the modifier cells 5, 12, 17, 20, 24, 31
     * and 34.
     */
    private static MethodType getModifierType() {
        Class<?>[] types = {PacketContainer.class};

        return MethodType.methodType(StructureModifier.class, types);
    }
}
