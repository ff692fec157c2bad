/*
 * Gives a player three items: one item built with an XEnchantment and the value 1, and two
 * builders given the amounts 64 and 32. Each call into the player, inventory, builder and material
 * APIs goes through a private wrapper. On first use the wrapper links a call site through a
 * bootstrap method, caches it in a shared atomic array cell, and then calls its target with
 * invokeExact. The bootstrap resolves each target from a table of member descriptions, which
 * static initialization builds from decoded strings, so initInts must run before initStrings, and
 * both before initLinkTargets. A failed link is cached as an error and rethrown on every later
 * call.
 */
package net.galrevik.games.skywars.kit.impl.normal;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XEnchantment;
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * All fields declared here are static, so the lookup tables and linked call sites are shared by
 * every instance of the kit.
 */
public class KaninchenKit extends Kit {

    public KaninchenKit() {
        // Class initialization has already run here, so strings[0] (ints[0] is 0) is filled.
        // kitMaterial() links cell 20 on the first construction, and later constructions reuse
        // that call site.
        super(strings[ints[0]], kitMaterial(), new ArrayList<>());
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // Each of the three rounds uses its own player, inventory, build and add wrappers, so each
        // round owns separate call-site cells even where the linked types match.
        PlayerInventory inventory = getInventory(getPlayer(player));
        // ints[1] is 1, so the array has one slot, and ints[0] = 0 indexes it; the add call
        // receives a one-element ItemStack array.
        ItemStack[] stacks = new ItemStack[ints[1]];
        // Evaluation order is firstMaterial(), then firstEnchantment(), then the int 1. The
        // argument order must match the (ItemBuilder, XEnchantment, int) signature that
        // invokeExact checks.
        stacks[ints[0]] = buildItem(addEnchantment(new ItemBuilder(firstMaterial()), firstEnchantment(), ints[1]));
        // The HashMap result of the linked call is not used.
        addItem(inventory, stacks);
        PlayerInventory inventory2 = getInventory2(getPlayer2(player));
        ItemStack[] stacks2 = new ItemStack[ints[1]];
        // ints[2] is 64, so the second builder is given 64 through the setAmount call site before
        // it is built.
        stacks2[ints[0]] = buildItem2(setAmount(new ItemBuilder(secondMaterial()), ints[2]));
        addItem2(inventory2, stacks2);
        PlayerInventory inventory3 = getInventory3(getPlayer3(player));
        ItemStack[] stacks3 = new ItemStack[ints[1]];
        // ints[3] is 32, the amount passed for the third material.
        stacks3[ints[0]] = buildItem3(setAmount2(new ItemBuilder(thirdMaterial()), ints[3]));
        addItem3(inventory3, stacks3);
    }

    /**
     * Field types referred to by number in link targets: slot 0 is XMaterial and slot 1 is
     * XEnchantment. The array is sized ints[5] = 2.
     */
    private static final Class<?>[] classes;

    /**
     * Filled once by initStrings. Slot 0 feeds the constructor, slot 1 is the separator linkCall
     * splits on, and slots 2 to 11 become link targets.
     */
    private static String[] strings;
    /**
     * Constants used as indices and values by every other static member; they must be set before
     * any other static code reads them.
     */
    private static int[] ints;

    /**
     * Base64-decodes the input and reads the bytes as UTF-8. It then XORs each char with the key
     * char at the same position modulo the key length; with a 3-char key, chars 0, 3 and 6 use
     * key[0].
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keys = key.toCharArray();
        // i and j both start at 0 (ints[0]) and advance together, so the modulus is what repeats
        // the key across longer input.
        for (int i = ints[0], j = 0; i < string.toCharArray().length; i++, j++) {
            sb.append((char) ((string.toCharArray())[i] ^ keys[j % keys.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Hashes the secret and keeps the first ints[10] = 8 bytes of the digest, since a DES key
     * takes 8 bytes. It then decrypts the Base64-decoded ciphertext and reads the plaintext as
     * UTF-8.
     */
    private static String decryptDesTruncated(String str, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), ints[10]), "DES");
            // A bare "DES" transformation uses the provider's default mode and padding.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDesTruncated, except the whole digest is the key, and the key algorithm
     * and cipher transformation come from their own literals.
     */
    private static String decryptWithDigestKey(String str, String secret) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static {

        // Must run first, because initStrings, the decode helpers and the classes array all index
        // into ints.
        initInts();

        // Runs before the later static block, because initLinkTargets copies its entries out of
        // strings.
        initStrings();

        // ints[5] is 2: one slot for each field type a link target can name.
        classes = new Class<?>[ints[5]];
        classes[ints[1]] = XEnchantment.class;
        classes[ints[0]] = XMaterial.class;
    }

    private static void initStrings() {
        // ints[14] is 12, and the twelve assignments below fill indices 0 to 11 once each, not in
        // index order.
        strings = new String[ints[14]];
        strings[ints[0]] = decodeXor("", "");
        // linkCall splits on strings[1], and String.split treats it as a regular expression.
        strings[ints[1]] = decodeXor("", "");
        // Slots 2 to 11 are read only by initLinkTargets.
        strings[ints[5]] = decryptDesTruncated("", "");
        strings[ints[4]] = decryptWithDigestKey("", "");
        strings[ints[6]] = decryptWithDigestKey("", "");
        strings[ints[7]] = decryptDesTruncated("", "");
        strings[ints[11]] = decryptDesTruncated("", "");
        strings[ints[12]] = decryptWithDigestKey("", "");
        strings[ints[10]] = decryptDesTruncated("", "");
        strings[ints[9]] = decryptWithDigestKey("", "");
        strings[ints[8]] = decodeXor("", "");
        strings[ints[13]] = decodeXor("", "");
    }

    private static void initInts() {
        // Most of the fifteen slots hold a small index value (ints[5] is 2, ints[4] is 3). ints[2]
        // = 64 and ints[3] = 32 are the item amounts, and ints[10] = 8 is also the DES key length.
        ints = new int[15];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 64;
        ints[3] = 32;
        ints[4] = 3;
        ints[5] = 2;
        ints[6] = 4;
        ints[7] = 5;
        ints[8] = 10;
        ints[9] = 9;
        ints[10] = 8;
        ints[11] = 6;
        ints[12] = 7;
        ints[13] = 11;
        ints[14] = 12;
    }

    // Resolves a link target (class, name, descriptor or field type index, kind encoded as length) into a call site
    private static CallSite linkCall(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {

        // The call-site name is parsed as a decimal index into linkTargets; a non-number throws
        // NumberFormatException, which the catch below turns into a null result.
        try {
            String instruction = linkTargets[Integer.parseInt(name)];
            // After the split, data[0] is the class name and data[1] the member name. data[2] is a
            // method descriptor or a classes index, and the length of data[3] selects the kind of
            // handle.
            String[] data = instruction.split(strings[ints[1]]);
            // Class.forName loads the named class with this class's defining loader and
            // initializes it.
            Class<?> clss = Class.forName(data[ints[0]]);
            String mtdName = data[ints[1]];
            MethodHandle mtdHandle = null;
            // ints[4] is 3 and ints[5] is 2, so a kind field of length 0 to 2 means a method and a
            // longer one means a field.
            if (data[ints[4]].length() <= ints[5]) {
                // The descriptor is parsed with this class's loader, so every type it names must
                // be visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(data[ints[5]], KaninchenKit.class.getClassLoader());
                // Length exactly 2 selects an instance method, whose handle takes the receiver as
                // its first parameter; length 0 or 1 selects a static method.
                if (data[ints[4]].length() == ints[5]) {
                    mtdHandle = caller.findVirtual(clss, mtdName, methodType);
                } else {
                    mtdHandle = caller.findStatic(clss, mtdName, methodType);
                }
            } else {
                // For fields, data[2] is a decimal index into classes: 0 for XMaterial, 1 for
                // XEnchantment. Any other value throws and ends in the null return.
                Class<?> fieldType = KaninchenKit.classes[Integer.parseInt(data[ints[5]])];
                // Field kinds by length: 3 is an instance getter, 4 (ints[6]) a static getter, 5
                // (ints[7]) an instance setter, and 6 or more a static setter.
                if (data[ints[4]].length() == ints[4])
                    mtdHandle = caller.findGetter(clss, mtdName, fieldType);
                else if (data[ints[4]].length() == ints[6])
                    mtdHandle = caller.findStaticGetter(clss, mtdName, fieldType);
                else if (data[ints[4]].length() == ints[7])
                    mtdHandle = caller.findSetter(clss, mtdName, fieldType);
                else
                    mtdHandle = caller.findStaticSetter(clss, mtdName, fieldType);
            }
            // A ConstantCallSite fixes its target, so each call point stays bound to one member
            // for the life of the class.
            return new ConstantCallSite(mtdHandle);
        } catch (Exception e) {
            // Failures are printed and produce null. Linkage.link then reports the null as a
            // BootstrapMethodError wrapping a ClassCastException.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Member descriptions keyed by the index given as the call-site name; entries are copied from
     * strings[2] through strings[11].
     */
    private static String[] linkTargets;

    private static void initLinkTargets() {
        // ints[8] is 10, and the ten assignments fill indices 0 to 9 once each; for example,
        // linkTargets[9] gets strings[2] and linkTargets[0] gets strings[7].
        linkTargets = new String[ints[8]];
        linkTargets[ints[9]] = strings[ints[5]];
        linkTargets[ints[5]] = strings[ints[4]];
        linkTargets[ints[4]] = strings[ints[6]];
        linkTargets[ints[10]] = strings[ints[7]];
        linkTargets[ints[6]] = strings[ints[11]];
        linkTargets[ints[0]] = strings[ints[12]];
        linkTargets[ints[12]] = strings[ints[10]];
        linkTargets[ints[11]] = strings[ints[9]];
        linkTargets[ints[1]] = strings[ints[8]];
        linkTargets[ints[7]] = strings[ints[13]];
    }

    static {
        // This block comes after the first static block in source order, so strings is already
        // filled when the targets are copied.
        initLinkTargets();
    }

    // Lazily linked call sites, one cell per call point
    private static final class Linkage {
        /**
         * Wrappers store either a value with a null error or a null value with the error.
         */
        Linkage(Object obj, LinkageError linkageError) {
            value = obj;
            error = linkageError;
        }

        /**
         * compareAndSet writes only into an empty cell. If two threads link the same point at
         * once, the first stored Linkage wins and both threads return it; the other result is
         * dropped.
         */
        static Linkage store(int index, Object obj, LinkageError linkageError) {
            cells.compareAndSet(index, null, new Linkage(obj, linkageError));
            return cells.get(index);
        }

        /**
         * A cached error is rethrown on every call, so a failed link is never retried.
         */
        Object result() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), where args[2] is the expected MethodType.
         * It rejects a result that is not a CallSite or whose target type differs, so the later
         * invokeExact in the wrapper sees a matching type.
         */
        static Object link(MethodHandle method, Object... args) {
            try {
                Object obj = method.invokeWithArguments(args);
                if (!(obj instanceof CallSite)) throw new ClassCastException();
                CallSite callSite = (CallSite) obj;
                if (!callSite.getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, runs it, and
         * passes the result through an identity handle for args[2]. That cast throws
         * ClassCastException, wrapped as BootstrapMethodError, when the result is not of that
         * class.
         */
        static Object constant(MethodHandle method, Object... args) {
            try {
                if (method.type().parameterCount() < 2 || method.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(method.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * Error counterparts, and any other exception to IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException exc) {
            if (exc.getCause() instanceof LinkageError) {
                return (LinkageError) exc.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exc.getMessage());
            if (exc instanceof IllegalAccessException) error = new IllegalAccessError(exc.getMessage());
            if (exc instanceof NoSuchMethodException) error = new NoSuchMethodError(exc.getMessage());
            if (exc instanceof NoSuchFieldException) error = new NoSuchFieldError(exc.getMessage());
            // The new error's cause is the original cause when present, otherwise the exception
            // itself, so the trace keeps the lookup failure.
            error.initCause(exc.getCause() == null ? exc : exc.getCause());
            return error;
        }

        // Rethrows any throwable without wrapping it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to T is erased, so a checked throwable leaves without being declared. The
            // RuntimeException return type only lets callers write throw; the method never returns
            // normally.
            throw (T) throwable;
        }

        /**
         * Twenty-one cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 20 each belong
         * to one wrapper below.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(21);
        private final Object value;
        private final LinkageError error;
    }


    /**
     * Links cell 2 with type (SkyWarsPlayer)Player. The argument's static type and the cast to
     * Player form the exact signature invokeExact checks, so changing either throws
     * WrongMethodTypeException.
     */
    private static Player getPlayer(SkyWarsPlayer skyWarsPlayer) {
        try {
            // A plain get suffices here, because store, which writes only through compareAndSet on
            // an empty cell, is the only writer.
            Linkage linked = Linkage.cells.get(2);
            if (linked == null) {
                try {
                    // The lookup, name and expected type become the bootstrap's three arguments.
                    linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsPlayerToPlayerType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(2, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (Player) linkGetTarget.invokeExact(skyWarsPlayer);
        } catch (Throwable throwable) {
            // Any throwable from linking or from the target itself is rethrown unchanged through
            // sneakyThrow.
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 0, type (Player)PlayerInventory, with the same link-once pattern as getPlayer.
     */
    private static PlayerInventory getInventory(Player player) {
        try {
            Linkage linked = Linkage.cells.get(0);
            if (linked == null) {
                try {
                    linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(0, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (PlayerInventory) linkGetTarget.invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 3, type (ItemBuilder)ItemStack.
     */
    private static ItemStack buildItem(ItemBuilder itemBuilder) {
        try {
            Linkage linked = Linkage.cells.get(3);
            if (linked == null) {
                try {
                    linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(3, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (ItemStack) linkGetTarget.invokeExact(itemBuilder);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 4, type (ItemBuilder, XEnchantment, int)ItemBuilder; the last argument must stay a
     * primitive int for invokeExact to match.
     */
    private static ItemBuilder addEnchantment(ItemBuilder itemBuilder, XEnchantment xEnchantment, int i) {
        try {
            Linkage linked = Linkage.cells.get(4);
            if (linked == null) {
                try {
                    linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(4, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (ItemBuilder) linkGetTarget.invokeExact(itemBuilder, xEnchantment, i);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 5, a no-argument call returning the XMaterial for the first round.
     */
    private static XMaterial firstMaterial() {
        try {
            Linkage linked = Linkage.cells.get(5);
            if (linked == null) {
                try {
                    linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(5, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (XMaterial) linkGetTarget.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 6, a no-argument call returning XEnchantment.
     */
    private static XEnchantment firstEnchantment() {
        try {
            Linkage linked = Linkage.cells.get(6);
            if (linked == null) {
                try {
                    linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(6, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (XEnchantment) linkGetTarget.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 7, type (PlayerInventory, ItemStack[])HashMap; the raw HashMap cast is part of the
     * exact signature.
     */
    private static HashMap addItem(PlayerInventory playerInventory, ItemStack[] arr) {
        try {
            Linkage linked = Linkage.cells.get(7);
            if (linked == null) {
                try {
                    linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addItemType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(7, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (HashMap) linkGetTarget.invokeExact(playerInventory, arr);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 8 has the same type as getInventory but is a separate cell, so the second round links
     * its own call site.
     */
    private static PlayerInventory getInventory2(Player player) {
        try {
            Linkage linked = Linkage.cells.get(8);
            if (linked == null) {
                try {
                    linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(8, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (PlayerInventory) linkGetTarget.invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 9, the (SkyWarsPlayer)Player call for the second round.
     */
    private static Player getPlayer2(SkyWarsPlayer skyWarsPlayer) {
        try {
            Linkage linked = Linkage.cells.get(9);
            if (linked == null) {
                try {
                    linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsPlayerToPlayerType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(9, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (Player) linkGetTarget.invokeExact(skyWarsPlayer);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 10, the (ItemBuilder)ItemStack call for the second round.
     */
    private static ItemStack buildItem2(ItemBuilder itemBuilder) {
        try {
            Linkage linked = Linkage.cells.get(10);
            if (linked == null) {
                try {
                    linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(10, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (ItemStack) linkGetTarget.invokeExact(itemBuilder);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 11, type (ItemBuilder, int)ItemBuilder; giveInventory passes 64 here.
     */
    private static ItemBuilder setAmount(ItemBuilder itemBuilder, int i) {
        try {
            Linkage linked = Linkage.cells.get(11);
            if (linked == null) {
                try {
                    linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", amountType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(11, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (ItemBuilder) linkGetTarget.invokeExact(itemBuilder, i);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 12, the material for the second round.
     */
    private static XMaterial secondMaterial() {
        try {
            Linkage linked = Linkage.cells.get(12);
            if (linked == null) {
                try {
                    linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(12, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (XMaterial) linkGetTarget.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 13, the add call for the second round.
     */
    private static HashMap addItem2(PlayerInventory playerInventory, ItemStack[] arr) {
        try {
            Linkage linked = Linkage.cells.get(13);
            if (linked == null) {
                try {
                    linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addItemType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(13, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (HashMap) linkGetTarget.invokeExact(playerInventory, arr);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 14, the inventory lookup for the third round.
     */
    private static PlayerInventory getInventory3(Player player) {
        try {
            Linkage linked = Linkage.cells.get(14);
            if (linked == null) {
                try {
                    linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", playerInventoryType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(14, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (PlayerInventory) linkGetTarget.invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 15, the player lookup for the third round.
     */
    private static Player getPlayer3(SkyWarsPlayer skyWarsPlayer) {
        try {
            Linkage linked = Linkage.cells.get(15);
            if (linked == null) {
                try {
                    linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", skyWarsPlayerToPlayerType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(15, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (Player) linkGetTarget.invokeExact(skyWarsPlayer);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 16, the build call for the third round.
     */
    private static ItemStack buildItem3(ItemBuilder itemBuilder) {
        try {
            Linkage linked = Linkage.cells.get(16);
            if (linked == null) {
                try {
                    linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildItemType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(16, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (ItemStack) linkGetTarget.invokeExact(itemBuilder);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 17 has the same type as setAmount; giveInventory passes 32 here.
     */
    private static ItemBuilder setAmount2(ItemBuilder itemBuilder, int i) {
        try {
            Linkage linked = Linkage.cells.get(17);
            if (linked == null) {
                try {
                    linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", amountType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(17, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (ItemBuilder) linkGetTarget.invokeExact(itemBuilder, i);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 18, the material for the third round.
     */
    private static XMaterial thirdMaterial() {
        try {
            Linkage linked = Linkage.cells.get(18);
            if (linked == null) {
                try {
                    linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(18, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (XMaterial) linkGetTarget.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 19, the add call for the third round.
     */
    private static HashMap addItem3(PlayerInventory playerInventory, ItemStack[] arr) {
        try {
            Linkage linked = Linkage.cells.get(19);
            if (linked == null) {
                try {
                    linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addItemType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(19, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (HashMap) linkGetTarget.invokeExact(playerInventory, arr);
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }

    /**
     * Cell 20, the material passed to the Kit constructor, linked on the first construction.
     */
    private static XMaterial kitMaterial() {
        try {
            Linkage linked = Linkage.cells.get(20);
            if (linked == null) {
                try {
                    linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
                } catch (LinkageError error) {
                    linked = Linkage.store(20, null, error);
                }
            }
            MethodHandle linkGetTarget = ((CallSite) linked.result()).getTarget();
            return (XMaterial) linkGetTarget.invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.sneakyThrow(throwable);
        }
    }


    /**
     * Each type built here is what Linkage.link compares the call-site target against. Each must
     * match the casts and argument types its wrapper uses with invokeExact.
     */
    private static MethodType playerInventoryType() {
        return MethodType.methodType(PlayerInventory.class, new Class[]{Player.class});
    }

    private static MethodType skyWarsPlayerToPlayerType() {
        return MethodType.methodType(Player.class, new Class[]{SkyWarsPlayer.class});
    }

    private static MethodType buildItemType() {
        return MethodType.methodType(ItemStack.class, new Class[]{ItemBuilder.class});
    }

    private static MethodType enchantType() {
        return MethodType.methodType(ItemBuilder.class, new Class[]{ItemBuilder.class, XEnchantment.class, int.class});
    }

    private static MethodType materialType() {
        // An empty parameter list means the handle takes no receiver, so the target must be a
        // static method or a static getter.
        return MethodType.methodType(XMaterial.class, new Class[0]);
    }

    private static MethodType enchantmentType() {
        return MethodType.methodType(XEnchantment.class, new Class[0]);
    }

    private static MethodType addItemType() {
        // For an instance-method target, the PlayerInventory parameter is the receiver.
        return MethodType.methodType(HashMap.class, new Class[]{PlayerInventory.class, ItemStack[].class});
    }

    private static MethodType amountType() {
        return MethodType.methodType(ItemBuilder.class, new Class[]{ItemBuilder.class, int.class});
    }

    /**
     * Finds a static method in this class of type (Lookup, String, MethodType)CallSite, the same
     * shape as linkCall. It caches either the handle or the failure in cell 1.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(KaninchenKit.class, "", MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class})), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are converted, so cell 1 holds either the handle or a
                // LinkageError that result() rethrows on every later call.
                linked = Linkage.store(1, null, Linkage.toLinkageError(exception));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        // Every wrapper calls this while linking its own cell, so all wrappers share one bootstrap
        // handle.
        return (MethodHandle) linked.result();
    }

}
