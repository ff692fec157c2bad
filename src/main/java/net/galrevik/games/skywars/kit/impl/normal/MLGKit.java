/*
 * A SkyWars kit that gives a player five item stacks, with every call into the game and item
 * libraries routed through method handles that are linked lazily and cached. Static setup fills
 * ints first, then decrypts strings, then builds descriptors from those strings. Every other
 * member indexes ints, so that order cannot change. Each small wrapper passes a fixed cell number
 * and a method type to bootstrapLink. That method links the cell once through bootstrap, which
 * splits a descriptor into owner, member name, type and kind. The linked call site, or the
 * failure, is kept in Linkage.cells, so later calls reuse it.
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
import net.galrevik.xversions.XMaterial;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A kit whose name is strings[0] and whose icon material is resolved through cell 0. giveInventory
 * performs five add-item chains, and each step of each chain has its own linkage cell, even when
 * two steps share a method type.
 */
public class MLGKit extends Kit {

    /**
     * Decrypted text with twelve slots, indices 0 to 11, all filled by initStrings. Slot 0 is the
     * kit name, slot 1 is the separator regex used by bootstrap, and the rest feed descriptors.
     */
    private static String[] strings;
    /**
     * Field types for field descriptors, indexed by the number in the descriptor's type part. It
     * has a single entry, XMaterial at index 0.
     */
    private static Class[] classes;
    /**
     * Index and count constants read by every other static member, so initInts must run before
     * anything touches this array.
     */
    private static int[] ints;
    /**
     * Ten member descriptors, indices 0 to 9, looked up by bootstrap through the call-site name
     * parsed as an int.
     */
    private static String[] descriptors;

    static {
        // The order matters: strings are indexed through ints, and descriptors copies entries out
        // of strings, so swapping these calls would throw a NullPointerException.
        initInts();
        initStrings();
        initDescriptors();
    }

    /**
     * Derives the key from the full digest of the secret's UTF-8 bytes, then Base64-decodes the
     * value, decrypts it and reads the result as UTF-8. Any exception is printed and turns into a
     * null result.
     */
    private static String decryptDesDigest(String value, String secret) {
        try {
            final String ALGORITHM = "";
            final String TRANSFORMATION = "";
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // ints[6] is 2, the value Cipher defines as DECRYPT_MODE.
            cipher.init(ints[6], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // resolves the member described by descriptors[name] to a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {

        try {

            // The descriptor is split on the regex in strings[1]. Part 0 is the owner class name,
            // part 1 the member name, part 2 either a method descriptor or a classes index, and
            // part 3 a kind whose length alone chooses the lookup.
            String[] split = descriptors[Integer.parseInt(name)].split(strings[ints[1]]);

            // Class.forName with one argument loads through the defining loader of MLGKit.
            Class<?> owner = Class.forName(split[ints[0]]);

            final String methodName = split[ints[1]];

            MethodHandle methodHandle = null;
            // Kind lengths map as follows: 2 gives a virtual method, 2 or less otherwise gives a
            // static method, 3 a getter, 4 a static getter, 5 a setter, and anything longer a
            // static setter. For example, a kind "abcd" has length 4 and resolves through
            // findStaticGetter.
            int type2 = split[ints[5]].length();
            if (type2 <= ints[6]) {

                // Method types are parsed against MLGKit's class loader, so every class named in
                // the descriptor must be visible to it.
                MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[6]], MLGKit.class.getClassLoader());

                if (type2 == ints[6]) {
                    methodHandle = caller.findVirtual(owner, methodName, methodType);
                } else {
                    methodHandle = caller.findStatic(owner, methodName, methodType);
                }

            } else {
                // For fields, part 2 is a number rather than a descriptor. "0" selects classes[0],
                // the XMaterial type.
                Class fieldType = classes[Integer.parseInt(split[ints[6]])];

                if (type2 == ints[5]) {
                    methodHandle = caller.findGetter(owner, methodName, fieldType);
                } else if (type2 == ints[4]) {
                    methodHandle = caller.findStaticGetter(owner, methodName, fieldType);
                } else if (type2 == ints[7]) {
                    methodHandle = caller.findSetter(owner, methodName, fieldType);
                } else {
                    methodHandle = caller.findStaticSetter(owner, methodName, fieldType);
                }

            }

            // A ConstantCallSite never changes its target, which is why each cell needs linking
            // only once.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // A null call site is rejected later in Linkage.link by its CallSite check, which
            // surfaces as a BootstrapMethodError from the wrapper.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Works like decryptDesDigest, except that the digest is cut to ints[11], which is 8 bytes.
     * That is the key length DES requires.
     */
    private static String decryptDes(String value, String secret) {
        try {
            final String ALGORITHM = "DES";
            final String TRANSFORMATION = "DES";
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), ints[11]), ALGORITHM);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(ints[6], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the value into UTF-8 text, then XORs each char with the secret char at the
     * same position modulo the secret length. For example, with a 3-char secret the char at
     * position 5 is XORed with secret char 2.
     */
    private static String decryptXor(String value, String secret) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();
        char[] chars = secret.toCharArray();
        // ints[0] is 0, so the key position starts at the secret's first char.
        int i = ints[0];

        for (final char c : value.toCharArray()) {
            decrypted.append((char) (c ^ chars[i % chars.length]));
            i++;
        }

        return String.valueOf(decrypted);
    }

    /**
     * The Kit receives strings[0] as its name, the material linked in cell 0, and an empty list.
     */
    public MLGKit() {
        super(strings[ints[0]], getMaterial0(), new ArrayList<>());
    }

    /**
     * Fills every slot from 0 to 11 exactly once. The assignment order does not matter, but ints
     * must already be set.
     */
    private static void initStrings() {
        strings = new String[ints[2]];
        strings[ints[0]] = decryptXor("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[6]] = decryptXor("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[12]] = decryptXor("", "");
        strings[ints[9]] = decryptDesDigest("", "");
        strings[ints[11]] = decryptXor("", "");
        strings[ints[10]] = decryptDesDigest("", "");
        strings[ints[8]] = decryptXor("", "");
        strings[ints[13]] = decryptDes("", "");
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {

        // The arguments are evaluated left to right: the Bukkit player, then its inventory, then
        // the material, then the built stack, and finally the add. This first stack keeps the
        // builder's default amount.
        addItem5(getInventory1(getPlayer2(player)), new ItemStack[]{build3(new ItemBuilder(getMaterial4()))});
        // Stack amount ints[2], which is 12.
        addItem11(getInventory6(getPlayer7(player)), new ItemStack[]{build8(setAmount9(new ItemBuilder(getMaterial10()), ints[2]))});
        // Stack amount ints[3], which is 64.
        addItem17(getInventory12(getPlayer13(player)), new ItemStack[]{build14(setAmount15(new ItemBuilder(getMaterial16()), ints[3]))});
        // No amount is set, so this stack also keeps the builder's default.
        addItem22(getInventory18(getPlayer19(player)), new ItemStack[]{build20(new ItemBuilder(getMaterial21()))});
        // Stack amount ints[4], which is 4.
        addItem28(getInventory23(getPlayer24(player)), new ItemStack[]{build25(setAmount26(new ItemBuilder(getMaterial27()), ints[4]))});
    }

    private static void initInts() {
        ints = new int[14];
        // This works out as (0 ^ 1) & (1 ^ -1), which is 1 & -2, giving 0.
        ints[0] = (0 ^ " ".length()) & (" ".length() ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = 12;
        ints[3] = 64;
        ints[4] = 4;
        ints[5] = "   ".length();
        ints[6] = "  ".length();
        ints[7] = 5;
        ints[8] = 10;
        ints[9] = 7;
        ints[10] = 9;
        ints[11] = 8;
        ints[12] = 6;
        ints[13] = 11;
    }

    /**
     * Maps the ten descriptor slots from 0 to 9 onto strings slots 2 to 11 in a fixed permutation,
     * so strings must already be filled. strings slots 0 and 1 are not descriptors.
     */
    private static void initDescriptors() {
        descriptors = new String[ints[8]];
        descriptors[ints[9]] = strings[ints[6]];
        descriptors[ints[6]] = strings[ints[5]];
        descriptors[ints[10]] = strings[ints[4]];
        descriptors[ints[11]] = strings[ints[7]];
        descriptors[ints[7]] = strings[ints[12]];
        descriptors[ints[0]] = strings[ints[9]];
        descriptors[ints[5]] = strings[ints[11]];
        descriptors[ints[12]] = strings[ints[10]];
        descriptors[ints[4]] = strings[ints[8]];
        descriptors[ints[1]] = strings[ints[13]];
        classes = new Class[ints[1]];
        classes[ints[0]] = XMaterial.class;
    }

    /**
     * Cell 1 is reserved for the bootstrap handle itself, and no call-site wrapper uses it. A
     * reflective failure is converted to a LinkageError and stored, so every later lookup rethrows
     * the same error instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null)
            try {
                cell = Linkage
                        .keep(1,
                                MethodHandles.lookup().findStatic(MLGKit.class,
                                        "",
                                        bootstrapType()),
                                null);
            } catch (final ReflectiveOperationException err) {
                cell = Linkage.keep(1, null, Linkage.failure(err));
            } catch (final LinkageError err) {
                cell = Linkage.keep(1, null, err);
            }
        return (MethodHandle) cell.get();
    }

    /**
     * The signature (Lookup, String, MethodType) returning CallSite matches bootstrap's
     * parameters, which findStatic needs to locate it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    // links the call site of the given cell once and keeps the result or the failure
    private static Object bootstrapLink(int index, MethodType type) {
        // Cells 0 and 2 to 29 hold call sites. The first successful or failed link of a cell is
        // reused for all later calls.
        Linkage cell = Linkage.cells.get(index);
        if (cell == null)
            try {
                // Linkage.link invokes bootstrap with the lookup, name and expected type. It
                // rejects a result whose target type differs from type.
                cell = Linkage.keep(index, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", type), null);
            } catch (final LinkageError err) {
                cell = Linkage.keep(index, null, err);
            }
        // A stored error is rethrown on every call, so a failed link fails the same way each time.
        return cell.get();
    }

    /**
     * These type factories must match the wrapper casts exactly, because invokeExact compares the
     * call's static types with the target's type.
     */
    private static MethodType materialType() {
        Class[] $args = {};
        return MethodType.methodType(XMaterial.class, $args);
    }

    private static MethodType buildType() {
        Class[] $args = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, $args);
    }

    private static MethodType inventoryType() {
        Class[] $args = {Player.class};
        return MethodType.methodType(PlayerInventory.class, $args);
    }

    private static MethodType playerType() {
        Class[] $args = {SkyWarsPlayer.class};
        return MethodType.methodType(Player.class, $args);
    }

    /**
     * The HashMap return matches Bukkit's addItem, which returns the stacks that did not fit,
     * keyed by argument index. The wrappers pass it back, and giveInventory ignores it.
     */
    private static MethodType addItemType() {
        Class[] $args = {PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class, $args);
    }

    private static MethodType amountType() {
        Class[] $args = {ItemBuilder.class, int.class};
        return MethodType.methodType(ItemBuilder.class, $args);
    }


    /**
     * Every wrapper follows this shape: link its own cell, cast it to CallSite, and call
     * invokeExact with arguments and a return cast that exactly match the cell's method type.
     */
    private static XMaterial getMaterial0() {
        Object linkage = bootstrapLink(0, materialType());
        try {
            // Without the (XMaterial) cast, the call's symbolic return type would be Object and
            // invokeExact would throw WrongMethodTypeException.
            return (XMaterial) ((CallSite) linkage).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unwrapped, checked exceptions included. The
            // throw keyword only satisfies the compiler, because pass itself never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Builds the first item stack in giveInventory, using cell 4.
     */
    private static ItemStack build3(ItemBuilder arg0$$) {
        Object linkage = bootstrapLink(4, buildType());
        try {
            return (ItemStack) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial getMaterial4() {
        Object linkage = bootstrapLink(5, materialType());
        try {
            return (XMaterial) ((CallSite) linkage).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Adds the first stack to the inventory, using cell 6. The ItemStack[] parameter matches
     * addItemType's array type.
     */
    private static HashMap addItem5(PlayerInventory arg0$$, ItemStack[] arg1$$) {
        Object linkage = bootstrapLink(6, addItemType());
        try {
            return (HashMap) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    /**
     * Cells 2 and 3 resolve the inventory and the Bukkit player for the first chain.
     */
    private static PlayerInventory getInventory1(Player arg0$$) {
        Object linkage = bootstrapLink(2, inventoryType());
        try {
            return (PlayerInventory) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player getPlayer2(SkyWarsPlayer arg0$$) {
        Object linkage = bootstrapLink(3, playerType());
        try {
            return (Player) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack build8(ItemBuilder arg0$$) {
        Object linkage = bootstrapLink(9, buildType());
        try {
            return (ItemStack) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes the builder and the amount, and its return is chained straight into build8, so it must
     * return an ItemBuilder per amountType.
     */
    private static ItemBuilder setAmount9(ItemBuilder arg0$$, int arg1$$) {
        Object linkage = bootstrapLink(10, amountType());
        try {
            return (ItemBuilder) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial getMaterial10() {
        Object linkage = bootstrapLink(11, materialType());
        try {
            return (XMaterial) ((CallSite) linkage).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Second chain: cells 7 to 12 cover player, inventory, material, amount, build and add.
     */
    private static HashMap addItem11(PlayerInventory arg0$$, ItemStack[] arg1$$) {
        Object linkage = bootstrapLink(12, addItemType());
        try {
            return (HashMap) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlayerInventory getInventory6(Player arg0$$) {
        Object linkage = bootstrapLink(7, inventoryType());
        try {
            return (PlayerInventory) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player getPlayer7(SkyWarsPlayer arg0$$) {
        Object linkage = bootstrapLink(8, playerType());
        try {
            return (Player) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Third chain: cells 13 to 18, with cell 16 applying the amount of 64.
     */
    private static HashMap addItem17(PlayerInventory arg0$$, ItemStack[] arg1$$) {
        Object linkage = bootstrapLink(18, addItemType());
        try {
            return (HashMap) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlayerInventory getInventory12(Player arg0$$) {
        Object linkage = bootstrapLink(13, inventoryType());
        try {
            return (PlayerInventory) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player getPlayer13(SkyWarsPlayer arg0$$) {
        Object linkage = bootstrapLink(14, playerType());
        try {
            return (Player) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack build14(ItemBuilder arg0$$) {
        Object linkage = bootstrapLink(15, buildType());
        try {
            return (ItemStack) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemBuilder setAmount15(ItemBuilder arg0$$, int arg1$$) {
        Object linkage = bootstrapLink(16, amountType());
        try {
            return (ItemBuilder) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial getMaterial16() {
        Object linkage = bootstrapLink(17, materialType());
        try {
            return (XMaterial) ((CallSite) linkage).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Fourth chain: cells 19 to 23, with no amount step, so this chain uses one cell fewer.
     */
    private static PlayerInventory getInventory18(Player arg0$$) {
        Object linkage = bootstrapLink(19, inventoryType());
        try {
            return (PlayerInventory) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player getPlayer19(SkyWarsPlayer arg0$$) {
        Object linkage = bootstrapLink(20, playerType());
        try {
            return (Player) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack build20(ItemBuilder arg0$$) {
        Object linkage = bootstrapLink(21, buildType());
        try {
            return (ItemStack) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    private static HashMap addItem22(PlayerInventory arg0$$, ItemStack[] arg1$$) {
        Object linkage = bootstrapLink(23, addItemType());
        try {
            return (HashMap) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial getMaterial21() {
        Object linkage = bootstrapLink(22, materialType());
        try {
            return (XMaterial) ((CallSite) linkage).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }


    /**
     * Fifth chain: cells 24 to 29, ending at 29, the last index of the 30 cells.
     */
    private static PlayerInventory getInventory23(Player arg0$$) {
        Object linkage = bootstrapLink(24, inventoryType());
        try {
            return (PlayerInventory) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player getPlayer24(SkyWarsPlayer arg0$$) {
        Object linkage = bootstrapLink(25, playerType());
        try {
            return (Player) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack build25(ItemBuilder arg0$$) {
        Object linkage = bootstrapLink(26, buildType());
        try {
            return (ItemStack) ((CallSite) linkage).getTarget().invokeExact(arg0$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemBuilder setAmount26(ItemBuilder arg0$$, int arg1$$) {
        Object linkage = bootstrapLink(27, amountType());
        try {
            return (ItemBuilder) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial getMaterial27() {
        Object linkage = bootstrapLink(28, materialType());
        try {
            return (XMaterial) ((CallSite) linkage).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static HashMap addItem28(PlayerInventory arg0$$, ItemStack[] arg1$$) {
        Object linkage = bootstrapLink(29, addItemType());
        try {
            return (HashMap) ((CallSite) linkage).getTarget().invokeExact(arg0$$, arg1$$);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or a LinkageError for one cell. Instances are immutable, and the
     * shared array is the only mutable state.
     */
    private static final class Linkage {
        /**
         * Thirty cells cover cell 0 for the constructor's material, cell 1 for the bootstrap
         * handle, and cells 2 to 29 for the five chains.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object value, final LinkageError error) {
            // the first result stored for a cell wins when calls race
            cells.compareAndSet(index, null, new Linkage(value, error));
            // The cell is reread rather than the new object returned, so a thread that lost the
            // race gets the winner's entry.
            return cells.get(index);
        }

        Object get() {
            // A failed link is rethrown as the same LinkageError object on every use.
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap handle with its arguments and checks that the result is a CallSite
         * whose target type equals arguments[2], the expected MethodType. Errors pass through
         * unchanged, and any other throwable is wrapped in BootstrapMethodError.
         */
        static Object link(final MethodHandle target, final Object... arguments) {
            Object linked;
            try {
                linked = target.invokeWithArguments(arguments);
                if (!(linked instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) linked).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
            } catch (final Error err) {
                throw err;
            } catch (final Throwable thr) {
                throw new BootstrapMethodError(thr);
            }
            return linked;
        }

        static Object constant(final MethodHandle target, final Object... arguments) {
            if (target.type().parameterCount() >= 2
                    && target.type().parameterType(0) == MethodHandles.Lookup.class) {
                try {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(target.invokeWithArguments(arguments));
                } catch (final Error err) {
                    throw err;
                } catch (final Throwable thr) {
                    throw new BootstrapMethodError(thr);
                }
            }
            throw new BootstrapMethodError();
        }

        /**
         * Maps a reflective failure to the matching LinkageError subtype. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError carrying its message,
         * with the exception itself as the cause. If the cause is already a LinkageError, it is
         * returned as is.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * The cast to the type variable is erased, so the throwable is rethrown unchanged without
         * a checked-exception declaration. The RuntimeException return type lets callers write
         * throw.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thr) throws T {
            throw (T) thr;
        }
    }
}
