/*
 * Abstract base for an item entity shown to players. It holds a location and an item stack and
 * offers single-player display, destroy and teleport alongside abstract list-based operations
 * supplied by subclasses. create reads a version, maps its ordinal through an int array and
 * switches on the resulting label to pick one of three subclasses, falling back to the label-2
 * class. Almost every inner call, including both calls in the constructor, goes through a private
 * helper that resolves a call site once, caches the site or its linkage error in a 23-slot
 * Metadata array, and invokes the target. The static block fills the number table, then the
 * strings, then the descriptor and class tables.
 */
package net.galrevik.xversions.nms.entity.item;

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

import net.galrevik.packetwrapper.WrapperPlayServerEntityTeleport;
import net.galrevik.xversions.XVersions;
import net.galrevik.xversions.nms.entity.item.impl.EntityItem_MC_1_16_R1;
import net.galrevik.xversions.nms.entity.item.impl.EntityItem_MC_1_17_R1;
import net.galrevik.xversions.nms.entity.item.impl.EntityItem_MC_1_8_R3;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Subclasses supply the entity, its id, the data-watcher list and the list-based display and
 * destroy. This base adds the factory, typed casts and per-player shortcuts.
 */
@SuppressWarnings("all")
public abstract class XEntityItem {

    /**
     * bootstrap reads its split separator from slot intConstants[0], and initMethodNames copies
     * the remaining slots. An entry is null when its decryption failed.
     */
    private static String[] stringConstants;
    /**
     * Shared 23-entry number table: every size and index used by the init methods, the decoders
     * and bootstrap is read from it.
     */
    private static int[] intConstants;
    /**
     * Field types picked by the decimal index inside a field descriptor: ItemStack, int[],
     * Location and XVersions.Version.
     */
    private static Class[] classConstants;
    /**
     * Descriptor strings indexed by the decimal name that bootstrap receives.
     */
    private static String[] methodNames;

    static {
        // The order matters: decoding needs the number table, and initMethodNames copies from the
        // decoded strings.
        XEntityItem.initIntConstants();
        XEntityItem.initStringConstants();
        XEntityItem.initMethodNames();
    }

    /**
     * Public and not final, so any caller can read or replace it after construction.
     */
    public Location location;
    /**
     * Public and not final, like location.
     */
    public ItemStack itemStack;

    /**
     * The array size and every slot index come from intConstants, so this must run after
     * initIntConstants. Unwritten slots stay null.
     */
    private static void initStringConstants() {
        stringConstants = new String[intConstants[22]];
        stringConstants[intConstants[0]] = decryptDesPlain("", "");
        stringConstants[intConstants[1]] = decodeXor("", "");
        stringConstants[intConstants[3]] = decodeXor("", "");
        stringConstants[intConstants[2]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decodeXor("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[10]] = decryptDesPlain("", "");
        stringConstants[intConstants[13]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptDesPlain("", "");
        stringConstants[intConstants[17]] = decryptDesPlain("", "");
        stringConstants[intConstants[8]] = decryptDes("", "");
        stringConstants[intConstants[9]] = decryptDesPlain("", "");
        stringConstants[intConstants[12]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decodeXor("", "");
        stringConstants[intConstants[7]] = decryptDes("", "");
        stringConstants[intConstants[20]] = decodeXor("", "");
        stringConstants[intConstants[21]] = decryptDesPlain("", "");
        stringConstants[intConstants[18]] = decryptDes("", "");
        stringConstants[intConstants[19]] = decryptDesPlain("", "");
        stringConstants[intConstants[11]] = decodeXor("", "");
        stringConstants[intConstants[14]] = decodeXor("", "");
        stringConstants[intConstants[6]] = decryptDesPlain("", "");
    }

    /**
     * Slots 1, 2 and 3 are 1, 3 and 2 by string length, so slot 2 holds three and slot 3 holds
     * two, unlike the layout in XEntityItem$1. The other slots come from constant bitwise
     * expressions.
     */
    private static void initIntConstants() {
        intConstants = new int[23];
        intConstants[0] = ((0x94 ^ 0xC4) & (~(0x3A ^ 0x6A)));
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = 0x68 ^ 0x6C;
        intConstants[5] = 0x7C ^ 0x79;
        intConstants[6] = 0x5A ^ 0x4F;
        intConstants[7] = 0xB ^ 0x78 ^ (9 ^ 0x74);
        intConstants[8] = 0x60 ^ 0x6A;
        intConstants[9] = 0x99 ^ 0x92;
        intConstants[10] = (0x51 ^ 0x36) ^ (0x4C ^ 0x2D);
        intConstants[11] = (0x2B ^ 0x66) ^ (0xC3 ^ 0x9D);
        intConstants[12] = (84 + 114 - 181 + 159 ^ 92 + 6 - 60 + 150);
        intConstants[13] = 0x40 ^ 0x47;
        intConstants[14] = (6 ^ 26) ^ (0x85 ^ 0x8D);
        intConstants[15] = (140 + 67 - 104 + 81 ^ 148 + 57 - 33 + 4);
        intConstants[16] = 0xA3 ^ 0xAE;
        intConstants[17] = 0x55 ^ 0x5C;
        intConstants[18] = 0x76 ^ 0x67;
        intConstants[19] = (16 + 109 - 112 + 119 ^ 32 + 108 - 10 + 20);
        intConstants[20] = 0x8A ^ 0x85;
        intConstants[21] = 0x1B ^ 0xB;
        intConstants[22] = 64 ^ 25 ^ (73 ^ 6);
    }

    public XEntityItem(ItemStack itemStack, Location location) {
        // Both calls go through call sites of type (XEntityItem, Location) → void and
        // (XEntityItem, ItemStack) → void. They run before any subclass constructor body, so
        // subclass fields still hold their defaults here.
        this.setLocation(this, location);
        this.setItemStack(this, itemStack);
    }

    public static XEntityItem create(final ItemStack itemStack, final Location location) {
        // The version is turned into its ordinal, and the ordinal indexes an int array of case
        // labels. For example, a version whose slot holds 3 produces EntityItem_MC_1_17_R1, and a
        // slot holding 0 falls to default.
        switch (getVersionSwitchMap()[getVersionOrdinal(getVersion())]) {
            case 1: {
                return new EntityItem_MC_1_16_R1(itemStack, location);
            }
            case 2: {
                return new EntityItem_MC_1_8_R3(itemStack, location);
            }
            case 3: {
                return new EntityItem_MC_1_17_R1(itemStack, location);
            }
            // Unmatched labels, including 0, fall back to the same class as label 2.
            default: {
                return new EntityItem_MC_1_8_R3(itemStack, location);
            }
        }
    }

    public abstract Entity getEntity();

    public abstract void display(final List<Player> viewer);

    public abstract void destroy(final List<Player> viewer);

    public abstract int getId();

    public abstract List<WrappedWatchableObject> getDataWatchers();

    /**
     * Plain downcast that throws ClassCastException when this instance was built as a different
     * subclass. The same holds for the two methods below.
     */
    public EntityItem_MC_1_17_R1 mc_1_17_r1() {
        return (EntityItem_MC_1_17_R1) this;
    }

    public EntityItem_MC_1_16_R1 mc_1_16_r1() {
        return (EntityItem_MC_1_16_R1) this;
    }

    public EntityItem_MC_1_8_R3 mc_1_8_r3() {
        return (EntityItem_MC_1_8_R3) this;
    }

    /**
     * Wraps the single viewer in a List through a site of type (Object) → List. It then passes
     * this entity and that list to a site of type (XEntityItem, List) → void.
     */
    public void destroy(final Player viewer) {
        callDestroy(this, toPlayerList(viewer));
    }

    /**
     * Follows the same two-step path as destroy(Player), but through its own cache slots: 22 for
     * the list and 21 for the call.
     */
    public void display(final Player viewer) {
        invokeDisplay(this, toViewerList(viewer));
    }

    public void teleport(final Location location, final Player viewer) {
        // A new packet wrapper is built on every call, so nothing is shared between viewers or
        // calls.
        final WrapperPlayServerEntityTeleport teleport = new WrapperPlayServerEntityTeleport();
        // The id comes from this entity through a site of type (XEntityItem) → int.
        setPacketEntityId(teleport, getEntityId(this));
        // Coordinates are read and written as doubles, and yaw and pitch as floats. Each of the
        // six values has its own getter slot and setter slot, even where two sites share a type.
        setPacketX(teleport, getLocationX(location));
        setPacketY(teleport, getLocationY(location));
        setPacketZ(teleport, getLocationZ(location));
        setPacketYaw(teleport, getLocationYaw(location));
        setPacketPitch(teleport, getLocationPitch(location));
        // Runs last, after every field has been written, with the packet and the viewer.
        setPacketReceiver(teleport, viewer);
    }

    /**
     * Keeps the first intConstants[15] bytes of the digest as the DES key. Decrypt mode 2 comes
     * from intConstants[3] here, because this class's number table is laid out differently.
     */
    private static String decryptDes(final String stringParam, final String inputKey) {
        String strDataDecode = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            final byte[] digestOfPassword = md.digest(inputKey.getBytes(StandardCharsets.UTF_8));
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, XEntityItem.intConstants[15]);
            final SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
            final Cipher decipher = Cipher.getInstance("DES");
            decipher.init(XEntityItem.intConstants[3], key);
            final byte[] plainText = stringParam.getBytes(StandardCharsets.UTF_8);
            final byte[] decodedVal = Base64.getDecoder().decode(plainText);
            strDataDecode = new String(decipher.doFinal(decodedVal), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDataDecode;
    }

    /**
     * Decodes like decryptDes, but the whole digest is the key material, and the key and cipher
     * algorithms come from the names given.
     */
    private static String decryptDesPlain(final String stringParam, final String inputKey) {
        String strDataDecode = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("");
            final byte[] digestOfPassword = md.digest(inputKey.getBytes(StandardCharsets.UTF_8));
            final SecretKeySpec key = new SecretKeySpec(digestOfPassword, "");
            final Cipher decipher = Cipher.getInstance("");
            decipher.init(XEntityItem.intConstants[3], key);
            final byte[] plainText = stringParam.getBytes(StandardCharsets.UTF_8);
            final byte[] decodeStrValue = Base64.getDecoder().decode(plainText);
            strDataDecode = new String(decipher.doFinal(decodeStrValue), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDataDecode;
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at a position that
     * starts at intConstants[0] and wraps by modulo key length.
     */
    private static String decodeXor(final String stringParam, final String key) {
        final String stringValue = new String(Base64.getDecoder().decode(stringParam.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        int keyParam = XEntityItem.intConstants[0];
        final char[] charArray = key.toCharArray();
        for (char v : stringValue.toCharArray()) sb.append((char) (v ^ charArray[keyParam++ % charArray.length]));
        return String.valueOf(sb);
    }

    // Resolves an encoded member descriptor into a constant call site
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String dynMethName, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name is parsed as a decimal index into methodNames, and the descriptor is split
            // on the separator in stringConstants.
            final String[] descriptor = methodNames[Integer.parseInt(dynMethName)].split(stringConstants[intConstants[0]]);
            final Class<?> ownerClass = Class.forName(descriptor[intConstants[0]]);
            final String memberName = descriptor[intConstants[1]];
            MethodHandle invocationType = null;
            // The lookup kind is the length of this part, not its text.
            final int kind = descriptor[intConstants[2]].length();
            // Lengths up to 2 mean a method, with its JVM descriptor parsed using this class's
            // loader.
            if (kind <= intConstants[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(descriptor[intConstants[3]], XEntityItem.class.getClassLoader());
                // Length 2 gives an instance handle, and lengths 0 and 1 give a static one.
                if (kind == intConstants[3]) {
                    invocationType = caller.findVirtual(ownerClass, memberName, methodDesc);
                } else {
                    invocationType = caller.findStatic(ownerClass, memberName, methodDesc);
                }
            } else {
                // For fields the part is a class-table index. For example, "1" selects ItemStack
                // and "2" selects int[].
                final Class<?> lookupClass = classConstants[Integer.parseInt(descriptor[intConstants[3]])];
                // Length 3 gives an instance getter, intConstants[4] a static getter and
                // intConstants[5] an instance setter. Any other length gives a static setter.
                if (kind == intConstants[2]) {
                    invocationType = caller.findGetter(ownerClass, memberName, lookupClass);
                } else if (kind == intConstants[4]) {
                    invocationType = caller.findStaticGetter(ownerClass, memberName, lookupClass);
                } else if (kind == intConstants[5]) {
                    invocationType = caller.findSetter(ownerClass, memberName, lookupClass);
                } else {
                    invocationType = caller.findStaticSetter(ownerClass, memberName, lookupClass);
                }
            }
            return new ConstantCallSite(invocationType);
        } catch (Exception ex) {
            // On failure this version prints the exception and returns null. bootstrapSite then
            // rejects the null as not a CallSite and raises BootstrapMethodError, which the
            // calling helper caches.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Must run after initStringConstants, because it places decoded strings at the methodNames
     * indexes that bootstrap reads. It then builds the class table.
     */
    private static void initMethodNames() {
        methodNames = new String[XEntityItem.intConstants[6]];
        methodNames[XEntityItem.intConstants[7]] = XEntityItem.stringConstants[XEntityItem.intConstants[1]];
        methodNames[XEntityItem.intConstants[8]] = XEntityItem.stringConstants[XEntityItem.intConstants[3]];
        methodNames[XEntityItem.intConstants[9]] = XEntityItem.stringConstants[XEntityItem.intConstants[2]];
        methodNames[XEntityItem.intConstants[2]] = XEntityItem.stringConstants[XEntityItem.intConstants[4]];
        methodNames[XEntityItem.intConstants[10]] = XEntityItem.stringConstants[XEntityItem.intConstants[5]];
        methodNames[XEntityItem.intConstants[11]] = XEntityItem.stringConstants[XEntityItem.intConstants[10]];
        methodNames[XEntityItem.intConstants[12]] = XEntityItem.stringConstants[XEntityItem.intConstants[13]];
        methodNames[XEntityItem.intConstants[14]] = XEntityItem.stringConstants[XEntityItem.intConstants[15]];
        methodNames[XEntityItem.intConstants[16]] = XEntityItem.stringConstants[XEntityItem.intConstants[17]];
        methodNames[XEntityItem.intConstants[13]] = XEntityItem.stringConstants[XEntityItem.intConstants[8]];
        methodNames[XEntityItem.intConstants[15]] = XEntityItem.stringConstants[XEntityItem.intConstants[9]];
        methodNames[XEntityItem.intConstants[1]] = XEntityItem.stringConstants[XEntityItem.intConstants[12]];
        methodNames[XEntityItem.intConstants[18]] = XEntityItem.stringConstants[XEntityItem.intConstants[16]];
        methodNames[XEntityItem.intConstants[5]] = XEntityItem.stringConstants[XEntityItem.intConstants[7]];
        methodNames[XEntityItem.intConstants[19]] = XEntityItem.stringConstants[XEntityItem.intConstants[20]];
        methodNames[XEntityItem.intConstants[0]] = XEntityItem.stringConstants[XEntityItem.intConstants[21]];
        methodNames[XEntityItem.intConstants[4]] = XEntityItem.stringConstants[XEntityItem.intConstants[18]];
        methodNames[XEntityItem.intConstants[17]] = XEntityItem.stringConstants[XEntityItem.intConstants[19]];
        methodNames[XEntityItem.intConstants[20]] = XEntityItem.stringConstants[XEntityItem.intConstants[11]];
        methodNames[XEntityItem.intConstants[3]] = XEntityItem.stringConstants[XEntityItem.intConstants[14]];
        methodNames[XEntityItem.intConstants[21]] = XEntityItem.stringConstants[XEntityItem.intConstants[6]];
        // The class table is sized by intConstants[4] and indexed by the numbers that appear in
        // field descriptors.
        classConstants = new Class[XEntityItem.intConstants[4]];
        classConstants[XEntityItem.intConstants[1]] = ItemStack.class;
        classConstants[XEntityItem.intConstants[3]] = int[].class;
        classConstants[XEntityItem.intConstants[0]] = Location.class;
        classConstants[XEntityItem.intConstants[2]] = XVersions.Version.class;
    }

    /**
     * One cache entry, holding a resolved value or the LinkageError from resolving it. A failed
     * entry is never retried.
     */
    private static final class Metadata {

        final Object value;
        final LinkageError error;
        /**
         * Twenty-three slots, one per helper index from 0 to 22.
         */
        static final AtomicReferenceArray<Metadata> cache = new AtomicReferenceArray<>(23);

        Metadata(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * The first stored entry wins a race, and every thread reads back that same entry.
         */
        static Metadata store(final int param, final Object value, final LinkageError error) {
            Metadata.cache.compareAndSet(param, null, new Metadata(value, error));
            return Metadata.cache.get(param);
        }

        /**
         * Rethrows a stored error on every access.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The returned call site's target type must equal the requested type at param[2].
         * Non-Error failures become BootstrapMethodError.
         */
        static Object bootstrapSite(final MethodHandle bootstrap, final Object... param) {
            try {
                final Object value = bootstrap.invokeWithArguments(param);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(param[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a Lookup first parameter and at least two parameters, then casts the result to
         * the class at param[2] through an identity handle.
         */
        static Object bootstrapConstant(final MethodHandle bootstrap, final Object... param) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) param[2]).invoke(bootstrap.invokeWithArguments(param));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Reuses a LinkageError cause, or maps the reflective exception to its matching Error,
         * attaching the cause.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                err = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(error.getMessage());
            }
            err.initCause((error.getCause() == null) ? error : error.getCause());
            return err;
        }

        /**
         * The unchecked cast lets checked throwables leave without a throws clause.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Slot 0. The site has type (XEntityItem, List) → void and returns nothing.
     */
    private static void callDestroy(XEntityItem xentityitem, List list) {
        Object z_metadata = Metadata.cache.get(0);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(0, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", entityDestroyType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(0, null, err);
            }
        }
        // invokeExact requires the static argument types here to match the site's type exactly.
        // Changing a parameter type gives WrongMethodTypeException.
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(xentityitem, list);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    /**
     * Slot 1: a static method of this class with the (Lookup, String, MethodType) → CallSite
     * shape, looked up once and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Object z_metadata = Metadata.cache.get(1);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(1, MethodHandles.lookup().findStatic(XEntityItem.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException err) {
                z_metadata = Metadata.store(1, null, Metadata.toLinkageError(err));
            } catch (LinkageError err) {
                z_metadata = Metadata.store(1, null, err);
            }
        }
        return (MethodHandle) ((Metadata) z_metadata).get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * Shared by callDestroy and invokeDisplay.
     */
    private static MethodType entityDestroyType() {
        Class<?>[] params = {XEntityItem.class, List.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 2. The parameter is typed Object so that any viewer reference matches the site's
     * (Object) → List type exactly.
     */
    private static List toPlayerList(Object ref) {
        Object z_metadata = Metadata.cache.get(2);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(2, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", playerListType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(2, null, err);
            }
        }
        List value;
        try {
            value = (List) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType playerListType() {
        Class<?>[] params = {Object.class};
        return MethodType.methodType(List.class, params);
    }

    /**
     * Slot 3. It is called from the constructor, so its first resolution can happen while a
     * subclass is still being built.
     */
    private static void setLocation(XEntityItem xentityitem, Location ref) {
        Object z_metadata = Metadata.cache.get(3);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(3, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", locationType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(3, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(xentityitem, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    private static MethodType locationType() {
        Class<?>[] params = {XEntityItem.class, Location.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 4, with the same pattern as setLocation.
     */
    private static void setItemStack(XEntityItem xentityitem, ItemStack ref) {
        Object z_metadata = Metadata.cache.get(4);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(4, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(4, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(xentityitem, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    private static MethodType itemStackType() {
        Class<?>[] params = {XEntityItem.class, ItemStack.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 5: the int array whose entries are create's case labels.
     */
    private static int[] getVersionSwitchMap() {
        Object z_metadata = Metadata.cache.get(5);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(5, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", switchMapType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(5, null, err);
            }
        }
        int[] value;
        try {
            value = (int[]) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType switchMapType() {
        Class<?>[] params = {};
        return MethodType.methodType(int[].class, params);
    }

    /**
     * Slot 6. The result indexes the switch map, so it must be below the map's length.
     */
    private static int getVersionOrdinal(XVersions.Version ref) {
        Object z_metadata = Metadata.cache.get(6);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(6, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", versionOrdinalType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(6, null, err);
            }
        }
        int value;
        try {
            value = (int) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType versionOrdinalType() {
        Class<?>[] params = {XVersions.Version.class};
        return MethodType.methodType(int.class, params);
    }

    /**
     * Slot 7: supplies the version that create switches on.
     */
    private static XVersions.Version getVersion() {
        Object z_metadata = Metadata.cache.get(7);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(7, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", versionType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(7, null, err);
            }
        }
        XVersions.Version value;
        try {
            value = (XVersions.Version) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType versionType() {
        Class<?>[] params = {};
        return MethodType.methodType(XVersions.Version.class, params);
    }

    /**
     * Slot 8: writes an int into the packet wrapper.
     */
    private static void setPacketEntityId(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, int ref) {
        Object z_metadata = Metadata.cache.get(8);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(8, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetIntType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(8, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    private static MethodType packetIntType() {
        Class<?>[] params = {WrapperPlayServerEntityTeleport.class, int.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 9: reads an int from this entity.
     */
    private static int getEntityId(XEntityItem xentityitem) {
        Object z_metadata = Metadata.cache.get(9);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(9, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", entityIntType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(9, null, err);
            }
        }
        int value;
        try {
            value = (int) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(xentityitem);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType entityIntType() {
        Class<?>[] params = {XEntityItem.class};
        return MethodType.methodType(int.class, params);
    }

    /**
     * Slot 10. It shares packetDoubleType with the Y and Z setters but resolves separately.
     */
    private static void setPacketX(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, double ref) {
        Object z_metadata = Metadata.cache.get(10);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(10, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDoubleType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(10, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    private static MethodType packetDoubleType() {
        Class<?>[] params = {WrapperPlayServerEntityTeleport.class, double.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 11.
     */
    private static double getLocationX(Location ref) {
        Object z_metadata = Metadata.cache.get(11);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(11, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", locationDoubleType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(11, null, err);
            }
        }
        double value;
        try {
            // The (double) cast is part of the exact call type, so it has to stay a primitive
            // double to match the site typed (Location) → double.
            value = (double) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType locationDoubleType() {
        Class<?>[] params = {Location.class};
        // Double.TYPE is the primitive double class, the same as double.class.
        return MethodType.methodType(Double.TYPE, params);
    }

    /**
     * Slot 12.
     */
    private static void setPacketY(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, double ref) {
        Object z_metadata = Metadata.cache.get(12);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(12, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDoubleType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(12, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    /**
     * Slot 13.
     */
    private static double getLocationY(Location ref) {
        Object z_metadata = Metadata.cache.get(13);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(13, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", locationDoubleType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(13, null, err);
            }
        }
        double value;
        try {
            value = (double) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 14.
     */
    private static void setPacketZ(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, double ref) {
        Object z_metadata = Metadata.cache.get(14);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(14, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetDoubleType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(14, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    /**
     * Slot 15.
     */
    private static double getLocationZ(Location ref) {
        Object z_metadata = Metadata.cache.get(15);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(15, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", locationDoubleType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(15, null, err);
            }
        }
        double value;
        try {
            value = (double) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 16. The float type follows from packetFloatType.
     */
    private static void setPacketYaw(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, float ref) {
        Object z_metadata = Metadata.cache.get(16);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(16, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetFloatType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(16, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    private static MethodType packetFloatType() {
        Class<?>[] params = {WrapperPlayServerEntityTeleport.class, float.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 17. The site type is (Location) → float.
     */
    private static float getLocationYaw(Location ref) {
        Object z_metadata = Metadata.cache.get(17);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(17, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", locationFloatType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(17, null, err);
            }
        }
        float value;
        try {
            value = (float) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    private static MethodType locationFloatType() {
        Class<?>[] params = {Location.class};
        return MethodType.methodType(Float.TYPE, params);
    }

    /**
     * Slot 18.
     */
    private static void setPacketPitch(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, float ref) {
        Object z_metadata = Metadata.cache.get(18);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(18, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetFloatType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(18, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    /**
     * Slot 19.
     */
    private static float getLocationPitch(Location ref) {
        Object z_metadata = Metadata.cache.get(19);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(19, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", locationFloatType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(19, null, err);
            }
        }
        float value;
        try {
            value = (float) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }

    /**
     * Slot 20. The site type is (WrapperPlayServerEntityTeleport, Player) → void.
     */
    private static void setPacketReceiver(WrapperPlayServerEntityTeleport wrapperplayserverentityteleport, Player ref) {
        Object z_metadata = Metadata.cache.get(20);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(20, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", packetPlayerType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(20, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(wrapperplayserverentityteleport, ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    private static MethodType packetPlayerType() {
        Class<?>[] params = {WrapperPlayServerEntityTeleport.class, Player.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 21. It reuses the (XEntityItem, List) → void type from callDestroy but links its own
     * site.
     */
    private static void invokeDisplay(XEntityItem xentityitem, List list) {
        Object z_metadata = Metadata.cache.get(21);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(21, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", entityDestroyType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(21, null, err);
            }
        }
        try {
            ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(xentityitem, list);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
    }

    /**
     * Slot 22, the last slot in the cache. It has the same type as toPlayerList but is resolved on
     * its own.
     */
    private static List toViewerList(Object ref) {
        Object z_metadata = Metadata.cache.get(22);
        if (z_metadata == null) {
            try {
                z_metadata = Metadata.store(22, Metadata.bootstrapSite(bootstrapHandle(), MethodHandles.lookup(), "", playerListType()), null);
            } catch (LinkageError err) {
                z_metadata = Metadata.store(22, null, err);
            }
        }
        List value;
        try {
            value = (List) ((CallSite) ((Metadata) z_metadata).get()).getTarget().invokeExact(ref);
        } catch (Throwable t) {
            throw Metadata.rethrow(t);
        }
        return value;
    }
}
