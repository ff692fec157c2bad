/*
 * Sets up a fun kit that hands the player one stack of three items in inventory slot 0. Every
 * outside call goes through a private helper that, on first use, runs bootstrap through
 * Linkage.site to build a constant call site and stores it in its own Linkage cell. The call site
 * is invoked exactly on that and every later call. bootstrap reads its target from memberRefs,
 * which initTables fills from strings, which initStrings fills using indexes from ints. That
 * forces the static initializer to run initInts, initStrings and initTables in that order.
 */
package net.galrevik.games.skywars.kit.impl.fun.impl;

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

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.impl.fun.FunKit;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class EnderKit extends FunKit {

    @Override
    public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
        // Java evaluates arguments left to right, so the player's inventory is fetched before the
        // item chain runs. The chain starts from material(), attaches the owner from toApiPlayer,
        // sets the amount to 3, builds the stack and places it at index 0.
        setItem(getInventory(getPlayer(skyWarsPlayer)), 0, buildItem(withAmount(withOwner(new ItemBuilder(material()),toApiPlayer(skyWarsPlayer))
                ,3)));

    }

    /**
     * Text table filled by initStrings; it supplies the kit's constructor arguments, bootstrap's
     * separator and the memberRefs entries.
     */
    private static String[] strings;
    /**
     * Small integers used as indexes and lengths throughout, so every other static table depends
     * on initInts having run first.
     */
    private static int[] ints;
    /**
     * Descriptor strings that bootstrap splits into class, member name, access kind and type,
     * selected by the integer parsed from invokedName.
     */
    private static String[] memberRefs;
    /**
     * Field types for bootstrap's field branch, looked up by the index held in a descriptor's
     * fourth part.
     */
    private static Class[] classRefs;

    static {
        // Must run first because both later initializers index through ints.
        initInts();
        initStrings();
        // Must run after initStrings because it copies entries out of strings.
        initTables();
    }

    private static void initTables() {
        // The slots are filled in a permuted order, so a memberRefs index and the strings index it
        // copies from differ.
        memberRefs = new String[ints[6]];
        memberRefs[ints[7]] = strings[ints[2]];
        memberRefs[ints[1]] = strings[ints[4]];
        memberRefs[ints[8]] = strings[ints[5]];
        memberRefs[ints[5]] = strings[ints[7]];
        memberRefs[ints[0]] = strings[ints[8]];
        memberRefs[ints[3]] = strings[ints[6]];
        memberRefs[ints[4]] = strings[ints[9]];
        memberRefs[ints[2]] = strings[ints[10]];
        // ints[1] is the length of a one-space string, so this table has a single slot.
        classRefs = new Class[ints[1]];
        classRefs[ints[0]] = XMaterial.class;
    }


    private static void initStrings() {
        // Each entry below is decrypted by one of three routines; a routine that fails leaves null
        // in its slot.
        strings = new String[ints[11]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptDefault("", "");
        strings[ints[3]] = decryptDefault("", "");
        strings[ints[2]] = decryptXor("", "");
        strings[ints[4]] = decryptXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[8]] = decryptDefault("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[9]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
    }

    private static void initInts() {
        ints = new int[12];
        ints[0] = (0xB8 ^ 0x8F) & ~(0x41 ^ 0x76);
        // The values at indexes 1, 2 and 3 come from string lengths: 1, 3 and 2.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x33 ^ 0x5C ^ (0xCB ^ 0xA0);
        ints[5] = 0x4E ^ 0x4B;
        ints[6] = " ".length() ^ (0x1C ^ 0x15);
        ints[7] = 0x43 ^ 0x45;
        ints[8] = 0x54 ^ 0x53;
        ints[9] = 0x24 ^ 0x1C ^ (0x14 ^ 0x25);
        ints[10] = 0xA2 ^ 0x9F ^ (0x38 ^ 0xF);
        ints[11] = 0x65 ^ 0x73 ^ (0xDC ^ 0xC1);
    }

    /**
     * Hashes the key, uses the digest as the secret key, Base64-decodes the text and decrypts it,
     * returning null after printing the stack trace on any failure.
     */
    private static String decryptDefault(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value Cipher uses for decrypt mode.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDefault but with DES, keeping only the first ints[6] bytes of the digest;
     * Arrays.copyOf pads with zero bytes if the digest is shorter.
     */
    private static String decryptDes(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves the member reference table entry named by invokedName into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup,
                                      final String invokedName,
                                      final MethodType invokedType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            MethodHandle methodHandle = null;
            // The parsed integer picks the descriptor, and the strings[ints[3]] text is the
            // separator between its parts.
            String[] values = memberRefs[Integer.parseInt(invokedName)]
                    .split(strings[ints[3]]);

            Class<?> ref = Class.forName(values[ints[0]]);
            String fieldOrMethodName = values[ints[1]];
            // Only the length of the third part matters; its characters are ignored.
            int accessType = values[ints[2]].length();

            // Lengths up to 2 select a method and use the fourth part as a method descriptor;
            // longer lengths select a field.
            if (accessType <= ints[3]) {
                MethodType mtype = MethodType.fromMethodDescriptorString(values[ints[3]],
                        EnderKit.class.getClassLoader());

                // Length 2 gives an instance method, whose handle takes the receiver as its first
                // argument; lengths 0 and 1 give a static method.
                if (accessType == ints[3])
                    methodHandle = lookup.findVirtual(ref, fieldOrMethodName, mtype);
                else
                    methodHandle = lookup.findStatic(ref, fieldOrMethodName, mtype);
            } else {
                // In the field branch the fourth part is a decimal index into classRefs rather
                // than a descriptor.
                Class fieldType = classRefs[Integer.parseInt(values[ints[3]])];

                // Length 3 gives an instance getter; the other lengths choose among static getter,
                // setter and static setter.
                if (accessType == ints[2])
                    methodHandle = lookup.findGetter(ref, fieldOrMethodName, fieldType);
                else if (accessType == ints[4])
                    methodHandle = lookup.findStaticGetter(ref, fieldOrMethodName, fieldType);
                else if (accessType == ints[5])
                    methodHandle = lookup.findSetter(ref, fieldOrMethodName, fieldType);
                else
                    methodHandle = lookup.findStaticSetter(ref, fieldOrMethodName, fieldType);
            }

            // A ConstantCallSite fixes the target, so each resolved member is bound once for the
            // life of the cached Linkage cell.
            CallSite callsite = new ConstantCallSite(methodHandle);
            return callsite;
        } catch (Exception e) {
            // Failures print a stack trace and return null, which Linkage.site then rejects
            // because null is not a CallSite.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String obj, String key) {
        // The Base64 bytes are read as UTF-8 first, so the XOR works on characters, not raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = ints[0];

        while(index < length) {
            char c = chars[index];
            // The key repeats cyclically: with a two-character key, text positions 0, 1, 2 use key
            // positions 0, 1, 0. A key with no characters makes the modulo throw
            // ArithmeticException once there is any text.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }

        return String.valueOf(builder);
    }

    public EnderKit() {
        // kitIcon resolves through its own cache slot 9, separate from material's slot 7, although
        // both use the same method type.
        super(strings[ints[0]], kitIcon(), strings[ints[1]]);
    }

    /**
     * Each call-site helper below follows the same pattern, here with cell 0. Read the cell; if it
     * is empty, bootstrap a call site and store it, or store the LinkageError; then invoke the
     * target.
     */
    private static void setItem(PlayerInventory playerInventory, int i, ItemStack itemStack) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The lookup, name and method type become bootstrap's three arguments, and site
                // checks that the returned target has exactly this type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                // The error is cached too, so later calls rethrow the same error from get()
                // without retrying the bootstrap.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            ((CallSite)linked.get()).getTarget().invokeExact(playerInventory, i, itemStack);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked exceptions included, unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method on this class once and caches its handle in cell 1, shared by
     * every call-site helper.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EnderKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are turned into matching LinkageErrors so they can be
                // cached and rethrown like the other slots' errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * invokeExact needs the call's static types to match exactly, so this type must agree with the
     * argument types passed in setItem and the void return.
     */
    private static MethodType setItemType() {
        Class<?>[] parameters = new Class[]{PlayerInventory.class, Integer.TYPE, ItemStack.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static PlayerInventory getInventory(Player player) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            // The cast to PlayerInventory supplies the return type that invokeExact checks against
            // getInventoryType.
            return (PlayerInventory)((CallSite)linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getInventoryType() {
        Class<?>[] parameters = new Class[]{Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    private static Player getPlayer(SkyWarsPlayer skyWarsPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (Player)((CallSite)linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] parameters = new Class[]{SkyWarsPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    private static ItemStack buildItem(ItemBuilder itemBuilder) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (ItemStack)((CallSite)linked.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType buildItemType() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    private static ItemBuilder withAmount(ItemBuilder itemBuilder, int i) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", withAmountType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            // The int amount is passed unboxed, matching the Integer.TYPE parameter in
            // withAmountType.
            return (ItemBuilder)((CallSite)linked.get()).getTarget().invokeExact(itemBuilder, i);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType withAmountType() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    private static ItemBuilder withOwner(ItemBuilder itemBuilder, IAPIPlayer iAPIPlayer) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", withOwnerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linked.get()).getTarget().invokeExact(itemBuilder, iAPIPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType withOwnerType() {
        Class<?>[] parameters = new Class[]{ItemBuilder.class, IAPIPlayer.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    private static XMaterial material() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            // invokeExact with no arguments matches materialType's empty parameter list.
            return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType materialType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(XMaterial.class, parameters);
    }

    private static BukkitAPIPlayer toApiPlayer(SkyWarsPlayer skyWarsPlayer) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toApiPlayerType() {
        Class<?>[] parameters = new Class[]{SkyWarsPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static XMaterial kitIcon() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (XMaterial)((CallSite)linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each resolved call site (or the linkage error) once per slot.
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * Ten slots: 0 and 2 through 9 for the call-site helpers, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells
        = new AtomicReferenceArray<>(10);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer store a result. A thread that loses a race
            // returns the stored winner, so all callers share one Linkage per slot.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error takes precedence over the value, and the same error instance is
            // rethrown on every call.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the expected MethodType, the third value after lookup and name. A result
         * that is not a CallSite, or whose target type differs, is rejected.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first. Its
                // result is passed through an identity handle for the class in arguments[2], which
                // casts it to that class.
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is reused as is; otherwise the error type
            // follows the exception class, defaulting to IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                // The new error's cause is the original cause when there is one, otherwise the
                // reflective exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The unchecked cast is erased, so any throwable escapes unwrapped. The
            // RuntimeException return type lets callers write throw, and the method never returns
            // normally.
            throw (T)thrown;
        }
    }
}
