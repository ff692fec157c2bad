/*
 * Wraps a protocol packet container and exposes an entity ID, an animation value and entity
 * lookups, but every call behind these accessors goes through lazily linked call sites rather than
 * direct calls. The static initializer first fills a table of small integers, then decodes a table
 * of strings with them, then builds a member table from those strings, and only then resolves
 * TYPE; each stage reads the one before, so the order cannot change. Each private helper owns one
 * slot of Linkage.cells, asks for a CallSite through the handle from resolveBootstrap on first
 * use, caches either that CallSite or the LinkageError, and invokes the target exactly. The public
 * accessors chain three such helpers: wrapper to PacketContainer, container to StructureModifier,
 * then a read or write at a fixed field index.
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

public class WrapperPlayServerAnimation extends AbstractPacket {

    /**
     * Classes that field-kind entries of memberRefs select by index; initNames sets index 0 to
     * PacketType and index 1 to PacketContainer, so a field entry whose type index is anything
     * else fails inside findBootstrap.
     */
    private static java.lang.Class[] fieldTypes;
    /**
     * Holds sixteen small integers used as array sizes, indices and kind codes throughout;
     * computed once in initConstants before anything else reads it.
     */
    private static int[] constants;
    /**
     * Decoded strings, 15 entries; entry 0 is the separator findBootstrap splits member entries
     * on, and entries 1 to 14 are copied into memberRefs.
     */
    private static String[] strings;
    /**
     * Resolved in the static initializer through call-site slot 0, so it is available only after
     * the three tables are filled.
     */
    public static final PacketType TYPE;
    /**
     * Member descriptions indexed by the name a call site is bootstrapped with; each entry is
     * split into class name, member name, descriptor or type index, and a kind marker whose length
     * selects the lookup.
     */
    private static String[] memberRefs;

    static {
        // These four steps must run in this order: the decoders read constants, initNames reads
        // strings, and resolvePacketType leads to findBootstrap, which reads memberRefs and
        // fieldTypes.
        initConstants();
        initStrings();
        initNames();
        TYPE = resolvePacketType();
    }

    /**
     * Writes the value at field index 1 (constants[1]): the wrapper goes through slot 4 to a
     * PacketContainer, slot 3 turns that into a StructureModifier, slot 5 boxes the int, and slot
     * 2 performs the write; the StructureModifier the write returns is dropped.
     */
    public void setAnimation(int n) {
        writeAnimationField(getAnimationModifier(getAnimationContainer(this)), constants[1], boxAnimation( n ));
    }

    /**
     * Reads field index 0 (constants[0] evaluates to 0) via slots 9, 8 and 7, then unboxes through
     * slot 6; the cast to Integer throws ClassCastException if the read yields some other type.
     */
    public int getEntityID() {
        return unboxEntityId((Integer)this.readEntityIdField(getEntityIdModifier(getEntityIdContainer(this)), constants[0]));
    }

    /**
     * Traced, index 0 gives (0xA2^0xC0) & ~(0x22^0x40) = 0x62 & ~0x62 = 0, index 1 gives 1, index
     * 2 gives 3, index 3 gives 2, index 6 gives 14, index 8 gives 4^1^14 = 11, index 11 gives
     * 0x42^0x48 = 10 and index 15 gives 15. Every slot from 0 to 15 is written, and the sixteen
     * values cover 0 to 15 with no duplicates.
     */
    private static void initConstants() {
        constants = new int[16];
        constants[0] = (0xA2 ^ 0xC0) & ~(0x22 ^ 0x40);
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x84 ^ 0x80;
        constants[5] = 0x90 ^ 0x95;
        constants[6] = 0x16 ^ 0x18;
        constants[7] = 0x27 ^ 0x21;
        constants[8] = 4 ^ 1 ^ (0xBA ^ 0xB4);
        constants[9] = 0x24 ^ 0x28;
        constants[10] = 0x9E ^ 0x99;
        constants[11] = 0x4E ^ 0xC ^ (0xC ^ 0x44);
        constants[12] = 0x6D ^ 0x65;
        constants[13] = 0xBD ^ 0xB4;
        constants[14] = 0x69 ^ 0x64;
        constants[15] = 0x16 ^ 0x19;
    }

    /**
     * Resolves the event's player (slot 12), that player's world (slot 11), then looks the entity
     * up in that world via slot 10, which is bound with a (WrapperPlayServerAnimation, World) to
     * Entity type.
     */
    public Entity getEntity(PacketEvent packetEvent) {
        return getEntityFromWorld(this, getWorldOfPlayer(getPlayerOfEvent(packetEvent)));
    }

    /**
     * Wraps an existing container; the packet type handed to the superclass comes from call-site
     * slot 13 rather than TYPE, and that slot is linked on the first construction.
     */
    public WrapperPlayServerAnimation(PacketContainer packetContainer) {
        super(packetContainer, resolveEventPacketType());
    }

    /**
     * Mirrors getEntityID for writing: container from slot 16, modifier from slot 15, boxing from
     * slot 17 and the write at index 0 from slot 14, with the returned StructureModifier
     * discarded.
     */
    public void setEntityID(int n) {
        writeEntityIdField(getEntityIdWriteModifier(getEntityIdWriteContainer(this)), constants[0], boxEntityId(n));
    }

    /**
     * Decodes the Base64 input and decrypts it with a key taken from a digest of the password;
     * mode constants[3] is 2, the value of Cipher.DECRYPT_MODE. Any exception is printed and
     * turned into null, and that null is stored in strings as is.
     */
    private static String decryptCipher(String encode, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encode.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a fresh container of the type from slot 18, passes the type from slot 19 to the
     * superclass, then feeds the modifier obtained through slots 22 and 21 into slot 20, whose
     * result is ignored.
     */
    public WrapperPlayServerAnimation() {
        super(new PacketContainer(resolveContainerPacketType()), resolveNoArgPacketType());
        this.initModifier(getConstructorModifier(getConstructorContainer(this)));
    }

    /**
     * Unlike the other read paths, the modifier here comes from slot 24, whose type takes the
     * World along with the container; the object read at index 0 is cast to Entity.
     */
    public Entity getEntity(World world) {
        return (Entity) this.readEntityField(getEntityWorldModifier(getEntityContainer(this), world), constants[0]);
    }

    /**
     * Each decoded char is XORed with the key char at position index mod key length, so the key
     * repeats; with a three-char key, the fifth char (index 4) uses keyChar[1]. The index starts
     * at constants[0], which is 0.
     */
    private static String decryptXor(String str, String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChar = key.toCharArray();
        int index = constants[0];

        for (char charItem : str.toCharArray()) {
            builder.append((char) (charItem ^ keyChar[index % keyChar.length]));
            index++;
        }

        return String.valueOf(builder);
    }

    /**
     * Copies strings 1 to 14 into a 14-slot member table (constants[6] = 14) under a shuffled
     * mapping, each slot written once; for example memberRefs[6] gets strings[1] and memberRefs[0]
     * gets strings[4]. Then sets up the two-entry fieldTypes table read by field-kind entries.
     */
    private static void initNames() {
        memberRefs = new String[constants[6]];
        memberRefs[constants[7]] = strings[constants[1]];
        memberRefs[constants[3]] = strings[constants[3]];
        memberRefs[constants[4]] = strings[constants[2]];
        memberRefs[constants[0]] = strings[constants[4]];
        memberRefs[constants[8]] = strings[constants[5]];
        memberRefs[constants[1]] = strings[constants[7]];
        memberRefs[constants[9]] = strings[constants[10]];
        memberRefs[constants[11]] = strings[constants[12]];
        memberRefs[constants[12]] = strings[constants[13]];
        memberRefs[constants[10]] = strings[constants[11]];
        memberRefs[constants[2]] = strings[constants[8]];
        memberRefs[constants[13]] = strings[constants[9]];
        memberRefs[constants[5]] = strings[constants[14]];
        memberRefs[constants[14]] = strings[constants[6]];
        fieldTypes = new Class[constants[3]];
        fieldTypes[constants[1]] = PacketContainer.class;
        fieldTypes[constants[0]] = PacketType.class;
    }

    /**
     * Decodes all 15 entries, mixing three decoders; each index from 0 to 14 is written exactly
     * once. A failure inside decryptCipher or decryptDes leaves null in that entry rather than
     * stopping class initialization.
     */
    private static void initStrings() {
        strings = new String[constants[15]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptCipher("", "");
        strings[constants[3]] = decryptCipher("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[4]] = decryptDes("", "");
        strings[constants[5]] = decryptDes("", "");
        strings[constants[7]] = decryptXor("", "");
        strings[constants[10]] = decryptCipher("", "");
        strings[constants[12]] = decryptCipher("", "");
        strings[constants[13]] = decryptDes("", "");
        strings[constants[11]] = decryptCipher("", "");
        strings[constants[8]] = decryptXor("", "");
        strings[constants[9]] = decryptXor("", "");
        strings[constants[14]] = decryptXor("", "");
        strings[constants[6]] = decryptCipher("", "");
    }

    /**
     * Reads field index 1 through slots 29, 28 and 27 and unboxes through slot 26; it is the read
     * counterpart of setAnimation.
     */
    public int getAnimation() {
        return unboxAnimation((Integer)this.readAnimationField(getAnimationReadModifier(getAnimationReadContainer(this)), constants[1]));
    }

    // Bootstrap: resolves a method or field handle from an encoded entry of the member table
    private static CallSite findBootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as an index into memberRefs, and the entry is split on
            // strings[0]; part 0 is the class name, part 1 the member name, part 2 a descriptor or
            // a fieldTypes index, and part 3 a marker whose length picks the lookup kind.
            String[] strArray = memberRefs[Integer.parseInt(string)].split(strings[constants[0]]);
            Class<?> clazz = Class.forName(strArray[constants[0]]);
            String string2 = strArray[constants[1]];
            MethodHandle methodHandle = null;
            // Marker length 0 to 2 means a method typed by the descriptor in part 2 (2 is virtual,
            // 0 or 1 static); 3 is an instance getter, 4 a static getter, 5 an instance setter and
            // anything longer a static setter, each using fieldTypes[part 2]. For example, length
            // 4 with part 2 equal to "0" yields a static getter of type PacketType.
            int n = strArray[constants[2]].length();
            if (n <= constants[3]) {
                // The descriptor is resolved against this class's loader, so every type it names
                // must be visible there.
                MethodType methodType2 = MethodType.fromMethodDescriptorString(strArray[constants[3]],
                        WrapperPlayServerAnimation.class.getClassLoader());
                if (n == constants[3]) {
                    methodHandle = lookup.findVirtual(clazz, string2, methodType2);
                } else {
                    methodHandle = lookup.findStatic(clazz, string2, methodType2);
                }
            } else {
                Class clazz2 = fieldTypes[Integer.parseInt(strArray[constants[3]])];
                if (n == constants[2]) {
                    methodHandle = lookup.findGetter(clazz, string2, clazz2);
                } else if (n == constants[4]) {
                    methodHandle = lookup.findStaticGetter(clazz, string2, clazz2);
                } else if (n == constants[5]) {
                    methodHandle = lookup.findSetter(clazz, string2, clazz2);
                } else {
                    methodHandle = lookup.findStaticSetter(clazz, string2, clazz2);
                }
            }
            // The handle is wrapped in a ConstantCallSite, so a linked site never changes target;
            // Linkage.bind then checks that its type matches the type the slot asked for.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            // Any failure, including a bad index, a missing class or a failed lookup, is printed
            // and null is returned; a null reaching Linkage.bind is rejected with
            // ClassCastException, which bind wraps in BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptCipher but with DES: the password digest is cut to its first 8 bytes
     * (constants[12] = 8), the key length DES takes, and decryption again uses mode 2. Failures
     * print and return null.
     */
    private static String decryptDes(String encode, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(
                    MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)),
                    constants[12]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[3], secretKeySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(encode.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 0 of the shared cache: on first use it links a no-argument call site returning
     * PacketType, keeps it or the LinkageError, and then invokes it; a cached error is rethrown by
     * linkage.get() on every later call.
     */
    private static PacketType resolvePacketType() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // bind receives the lookup, a name and the expected type; the type becomes
                // objectArray[2], which bind compares with the target's type.
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", packetTypeMethodType());
                // keep installs this result only if the slot is still empty, so when two threads
                // race the first stored result wins and both use it.
                linkage = Linkage.keep(0, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call shape to match the target type exactly; the cast to
            // PacketType and the empty argument list form that shape, and bind has already checked
            // the target type.
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle every other slot bootstraps with: a static method of this class
     * typed (Lookup, String, MethodType) to CallSite. Reflective failures become LinkageErrors
     * through failure so they can be cached and rethrown like the rest.
     */
    private static MethodHandle resolveBootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                Object object = MethodHandles.lookup().findStatic(WrapperPlayServerAnimation.class, "", bootstrapMethodType());
                linkage = Linkage.keep(1, object, null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        // If the lookup failed, get() rethrows the stored error here, and the calling slot's catch
        // of LinkageError then caches that same error in its own slot too.
        return (MethodHandle) linkage.get();
    }

    /**
     * The signature a bootstrap handle must have; resolveBootstrap finds the method by it, and
     * bind passes arguments in this order.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] clazzArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, clazzArray);
    }

    /**
     * No arguments and a PacketType result; shared by slots 0, 13, 18 and 19.
     */
    private static MethodType packetTypeMethodType() {
        Class<?>[] clazzArray = new Class[]{};
        return MethodType.methodType(PacketType.class, clazzArray);
    }

    /**
     * Slot 2 links a (StructureModifier, int, Object) to StructureModifier call and invokes it
     * with the given index and value; setAnimation is its caller.
     */
    private static StructureModifier writeAnimationField(StructureModifier structureModifier, int n, Object object) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                Object object2 = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", writeFieldMethodType());
                linkage = Linkage.keep(2, object2, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, n, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 2 and 14, the two write paths.
     */
    private static MethodType writeFieldMethodType() {
        Class<?>[] clazzArray = new Class[]{StructureModifier.class, Integer.TYPE, Object.class};
        return MethodType.methodType(StructureModifier.class, clazzArray);
    }

    /**
     * Slot 3 turns a PacketContainer into a StructureModifier for the animation write.
     */
    private static StructureModifier getAnimationModifier(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getModifierMethodType());
                linkage = Linkage.keep(3, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * A single PacketContainer argument and a StructureModifier result; shared by slots 3, 8, 15,
     * 21 and 28.
     */
    private static MethodType getModifierMethodType() {
        Class<?>[] clazzArray = new Class[]{PacketContainer.class};
        return MethodType.methodType(StructureModifier.class, clazzArray);
    }

    /**
     * Slot 4 maps the wrapper to its PacketContainer for setAnimation.
     */
    private static PacketContainer getAnimationContainer(WrapperPlayServerAnimation wrapperPlayServerAnimation) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getContainerMethodType());
                linkage = Linkage.keep(4, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Shared by slots 4, 9, 16, 22, 25 and 29, each taking the wrapper and returning a
     * PacketContainer.
     */
    private static MethodType getContainerMethodType() {
        Class<?>[] clazzArray = new Class[]{WrapperPlayServerAnimation.class};
        return MethodType.methodType(PacketContainer.class, clazzArray);
    }

    /**
     * Slot 5 turns the primitive into an Integer so it can pass as the Object argument of the
     * write in slot 2.
     */
    private static Integer boxAnimation(int n) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", boxIntMethodType());
                linkage = Linkage.keep(5, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * int to Integer, shared by slots 5 and 17.
     */
    private static MethodType boxIntMethodType() {
        Class<?>[] clazzArray = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, clazzArray);
    }

    /**
     * Slot 6 converts Integer to int for getEntityID; it is a separate slot from unboxAnimation's
     * slot 26 even though the types match, so each is linked and cached on its own.
     */
    private static int unboxEntityId(Integer n) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", unboxIntMethodType());
                linkage = Linkage.keep(6, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Integer to int, shared by slots 6 and 26.
     */
    private static MethodType unboxIntMethodType() {
        Class<?>[] clazzArray = new Class[]{Integer.class};
        return MethodType.methodType(Integer.TYPE, clazzArray);
    }

    /**
     * Slot 7 reads the value at index n from the modifier and returns it as an untyped Object,
     * which the caller casts.
     */
    private static Object readEntityIdField(StructureModifier structureModifier, int n) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", readFieldMethodType());
                linkage = Linkage.keep(7, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (StructureModifier, int) to Object, shared by the read slots 7, 23 and 27.
     */
    private static MethodType readFieldMethodType() {
        Class<?>[] clazzArray = new Class[]{StructureModifier.class, Integer.TYPE};
        return MethodType.methodType(Object.class, clazzArray);
    }

    /**
     * Slot 8 maps container to modifier for the entity ID read.
     */
    private static StructureModifier getEntityIdModifier(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getModifierMethodType());
                linkage = Linkage.keep(8, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9 maps wrapper to container for the entity ID read.
     */
    private static PacketContainer getEntityIdContainer(WrapperPlayServerAnimation wrapperPlayServerAnimation) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getContainerMethodType());
                linkage = Linkage.keep(9, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 10 yields the Entity from the wrapper and a world; getEntity(PacketEvent) supplies the
     * world from the event's player.
     */
    private static Entity getEntityFromWorld(WrapperPlayServerAnimation wrapperPlayServerAnimation,
                                             World world) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getEntityMethodType());
                linkage = Linkage.keep(10, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (Entity) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation, world);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The wrapper and a World in, Entity out; used only by slot 10.
     */
    private static MethodType getEntityMethodType() {
        Class<?>[] clazzArray = new Class[]{WrapperPlayServerAnimation.class, World.class};
        return MethodType.methodType(Entity.class, clazzArray);
    }

    /**
     * Slot 11 maps a Player to a World.
     */
    private static World getWorldOfPlayer(Player player) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getWorldMethodType());
                linkage = Linkage.keep(11, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return (World) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Used only by slot 11.
     */
    private static MethodType getWorldMethodType() {
        Class<?>[] clazzArray = new Class[]{Player.class};
        return MethodType.methodType(World.class, clazzArray);
    }

    /**
     * Slot 12 maps a PacketEvent to a Player, the first step of getEntity(PacketEvent).
     */
    private static Player getPlayerOfEvent(PacketEvent packetEvent) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getPlayerMethodType());
                linkage = Linkage.keep(12, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(packetEvent);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Used only by slot 12.
     */
    private static MethodType getPlayerMethodType() {
        Class<?>[] clazzArray = new Class[]{PacketEvent.class};
        return MethodType.methodType(Player.class, clazzArray);
    }

    /**
     * Slot 13 supplies the packet type the container constructor gives the superclass; it is
     * linked and cached separately from TYPE's slot 0.
     */
    private static PacketType resolveEventPacketType() {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", packetTypeMethodType());
                linkage = Linkage.keep(13, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14 is the write used by setEntityID, with the same shape as slot 2.
     */
    private static StructureModifier writeEntityIdField(StructureModifier structureModifier, int n, Object object) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                Object object2 = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", writeFieldMethodType());
                linkage = Linkage.keep(14, object2, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, n, object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15 maps container to modifier for setEntityID.
     */
    private static StructureModifier getEntityIdWriteModifier(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getModifierMethodType());
                linkage = Linkage.keep(15, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16 maps wrapper to container for setEntityID.
     */
    private static PacketContainer getEntityIdWriteContainer(WrapperPlayServerAnimation wrapperPlayServerAnimation) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getContainerMethodType());
                linkage = Linkage.keep(16, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17 boxes the entity ID before the write in slot 14.
     */
    private static Integer boxEntityId(int n) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", boxIntMethodType());
                linkage = Linkage.keep(17, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            return (Integer) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 18 supplies the type used to create the new PacketContainer in the no-argument
     * constructor.
     */
    private static PacketType resolveContainerPacketType() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", packetTypeMethodType());
                linkage = Linkage.keep(18, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 19 supplies the type passed to the superclass by the no-argument constructor, resolved
     * separately from slot 18.
     */
    private static PacketType resolveNoArgPacketType() {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", packetTypeMethodType());
                linkage = Linkage.keep(19, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            return (PacketType) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 20 takes a StructureModifier and returns one; the no-argument constructor calls it once
     * and ignores the result.
     */
    private static StructureModifier initModifier(StructureModifier structureModifier) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", modifierToModifierMethodType());
                linkage = Linkage.keep(20, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * StructureModifier to StructureModifier, used only by slot 20.
     */
    private static MethodType modifierToModifierMethodType() {
        Class<?>[] clazzArray = new Class[]{StructureModifier.class};
        return MethodType.methodType(StructureModifier.class, clazzArray);
    }

    /**
     * Slot 21 maps container to modifier for the no-argument constructor.
     */
    private static StructureModifier getConstructorModifier(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getModifierMethodType());
                linkage = Linkage.keep(21, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 22 maps wrapper to container; it is invoked from the no-argument constructor after the
     * superclass constructor has returned.
     */
    private static PacketContainer getConstructorContainer(
            WrapperPlayServerAnimation wrapperPlayServerAnimation) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getContainerMethodType());
                linkage = Linkage.keep(22, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 23 is the read behind getEntity(World); the caller casts its result to Entity.
     */
    private static Object readEntityField(StructureModifier structureModifier, int n) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", readFieldMethodType());
                linkage = Linkage.keep(23, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 24 is the only modifier step that also takes a World, so the modifier read in slot 23
     * is built with the caller's world.
     */
    private static StructureModifier getEntityWorldModifier(PacketContainer packetContainer,
                                                            World world) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", worldModifierMethodType());
                linkage = Linkage.keep(24, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer, world);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Used only by slot 24.
     */
    private static MethodType worldModifierMethodType() {
        Class<?>[] clazzArray = new Class[]{PacketContainer.class, World.class};
        return MethodType.methodType(StructureModifier.class, clazzArray);
    }

    /**
     * Slot 25 maps wrapper to container for getEntity(World).
     */
    private static PacketContainer getEntityContainer(WrapperPlayServerAnimation wrapperPlayServerAnimation) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getContainerMethodType());
                linkage = Linkage.keep(25, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 26 unboxes the animation value.
     */
    private static int unboxAnimation(Integer n) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", unboxIntMethodType());
                linkage = Linkage.keep(26, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        try {
            return (int) ((CallSite) linkage.get()).getTarget().invokeExact(n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 27 performs the read at index 1 for getAnimation.
     */
    private static Object readAnimationField(StructureModifier structureModifier, int n) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", readFieldMethodType());
                linkage = Linkage.keep(27, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }
        try {
            return ((CallSite) linkage.get()).getTarget().invokeExact(structureModifier, n);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 28 maps container to modifier for getAnimation.
     */
    private static StructureModifier getAnimationReadModifier(PacketContainer packetContainer) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getModifierMethodType());
                linkage = Linkage.keep(28, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        try {
            return (StructureModifier) ((CallSite) linkage.get()).getTarget().invokeExact(packetContainer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 29, the last of the thirty cells, maps wrapper to container for getAnimation.
     */
    private static PacketContainer getAnimationReadContainer(WrapperPlayServerAnimation wrapperPlayServerAnimation) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                Object object = Linkage.bind(resolveBootstrap(), MethodHandles.lookup(), "", getContainerMethodType());
                linkage = Linkage.keep(29, object, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }
        try {
            return (PacketContainer) ((CallSite) linkage.get()).getTarget().invokeExact(wrapperPlayServerAnimation);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * One cached linkage result per call-site slot: either a value (a CallSite, or the
     * MethodHandle for slot 1) or the LinkageError that linking raised. Instances are immutable
     * and published through the atomic array, so a slot once set is never replaced.
     */
    private static final class Linkage {
        /**
         * Thirty slots, numbered 0 to 29, one per helper; a new helper needs its own unused index,
         * and an index of 30 or more makes get throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(30);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet writes only into an empty slot; the slot is read back instead of returning
         * the new object, so a losing thread adopts the winner's result.
         */
        static Linkage keep(int n, Object object, LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(object, linkageError));
            return cells.get(n);
        }

        /**
         * Rethrows a stored error on every call, so a failed link is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and requires a CallSite back;
         * Errors pass through unchanged, while any other throwable, including the
         * ClassCastException or WrongMethodTypeException raised here, is wrapped in
         * BootstrapMethodError, a LinkageError the calling slot catches and caches.
         */
        static Object bind(MethodHandle methodHandle, Object... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // objectArray[2] is the requested MethodType; checking it here is what lets the
                // caller's invokeExact rely on the exact shape.
                if (!((CallSite) object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Rejects a handle with fewer than two parameters or whose first is not Lookup, then runs
         * it and passes the result through an identity handle for the class in objectArray[2],
         * which casts it to that class.
         */
        static Object constant(MethodHandle methodHandle, Object... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError so it can be cached; a
         * LinkageError already present as cause is returned as is. Otherwise the checks run in
         * order and the last match wins, e.g. NoSuchMethodException gives NoSuchMethodError, and
         * any other kind falls back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original's own cause when it has one, else the original exception,
            // so the stack trace still leads back to the failing lookup.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Throws its argument while the compiler infers T as RuntimeException, letting checked
         * throwables leave methods that do not declare them; the return type exists only so
         * callers can write throw pass(t), and the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
