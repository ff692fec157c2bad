/*
 * Defines a SkyWars kit whose inventory step gives the player two single-element item arrays: one
 * item built from a material and enchanted at level 1, and one built from a second material with
 * its amount set to 20. Every game-API call goes through a private static helper. On first use,
 * each helper runs this class's own bootstrap method to resolve a constant call site, caches that
 * call site (or the error) in one slot of Linkage.cells, and then invokes its target with
 * invokeExact. The bootstrap finds each target from a text entry in bootstrapEntries, which is
 * filled from strings, which is built by decryptXor, decryptDes and decryptDesDefault using
 * indices from constants.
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

public class AnglerKit extends Kit {

    static {
        // The three calls must stay in this order: strings is sized and indexed through constants,
        // and bootstrap entries are copied out of strings. The fields below have no initializers,
        // so nothing resets the values assigned here; adding initializers such as = null would
        // reset them, since static initializers run in textual order.
        initConstants();
        initStrings();
        initBootstrapEntries();
    }

    /**
     * Field types for getter and setter call sites, chosen by a numeric index in an entry: slot 0
     * is XMaterial and slot 1 is XEnchantment.
     */
    private static Class[] bootstrapClasses;
    /**
     * Nine member descriptions read by bootstrap and indexed by the numeric call-site name; each
     * splits on strings[1] into class name, member name, descriptor or type index, and mode.
     */
    private static String[] bootstrapEntries;
    /**
     * Eleven texts: slot 0 is the kit name passed to the constructor, slot 1 is the separator used
     * to split entries, and slots 2 through 10 become the bootstrap entries.
     */
    private static String[] strings;
    /**
     * Thirteen small ints used as array sizes, indices, the cipher mode, the key length, the
     * enchantment level and the item amount; initConstants gives them 0,1,20,3,2,4,5,9,8,6,7,10,11
     * in slot order.
     */
    private static int[] constants;

    /**
     * Base64-decodes obj, decrypts it with DES under a key made of the first eight bytes
     * (constants[8]) of a digest of mixin, and reads the plaintext as UTF-8. Any failure is
     * printed and yields null, so the matching strings slot stays null and fails later where it is
     * used.
     */
    private static String decryptDes(String obj, String mixin) {
        try {
            SecretKeySpec mixing =
                    new SecretKeySpec(Arrays.copyOf(
                            MessageDigest.getInstance("")
                            .digest(mixin.getBytes(StandardCharsets.UTF_8)),
                            constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[4] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[4], mixing);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Base64-decodes obj to UTF-8 text, then XORs each char with the key char at the same position
     * modulo the key length, so a three-char key restarts from its first char: position 4 uses
     * keyChars[1].
     */
    private static String decryptXor(String obj, String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // index and position both start at constants[0], which is 0, and advance together.
        int index = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int position = constants[0];
        while (position < length) {
            char c = chars[position];
            sb.append((char) (c ^ keyChars[index % keyChars.length]));
            ++index;
            ++position;
        }
        return String.valueOf(sb);
    }

    /**
     * Same steps as decryptDes, except that the whole digest forms the key instead of an
     * eight-byte prefix; failures are likewise printed and give null.
     */
    private static String decryptDesDefault(String obj, String mixin) {
        try {
            SecretKeySpec mixing =
                    new SecretKeySpec(MessageDigest.getInstance("")
                            .digest(mixin.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(constants[4], mixing);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private static void initConstants() {
        constants = new int[13];
        // Each XOR pair reduces to a small index; for example, 0xA8^0x84 and 0x1D^0x31 are both
        // 0x2C, so slot 0 is 0x2C & ~0x2C, which is 0.
        constants[0] = (0xA8 ^ 0x84) & ~(0x1D ^ 0x31);
        constants[1] = " ".length();
        constants[2] = 0x1B ^ 0xF;
        constants[3] = "   ".length();
        constants[4] = "  ".length();
        constants[5] = 0x5A ^ 0x11 ^ (0xE3 ^ 0xAC);
        constants[6] = 0xDC ^ 0x84 ^ (0xCC ^ 0x91);
        constants[7] = 0x3D ^ 0x34;
        // 0x6A^0xE is 0x64 and 0xC0^0xAC is 0x6C; their XOR is 8, the DES key length used by
        // decryptDes.
        constants[8] = 0x6A ^ 0xE ^ (0xC0 ^ 0xAC);
        constants[9] = 0x54 ^ 0x52;
        constants[10] = 0x1A ^ 0x1D;
        constants[11] = 0x5A ^ 0x77 ^ (0x8B ^ 0xAC);
        constants[12] = 0x94 ^ 0x9F;
    }
    private static void initStrings() {
        // Sized 11 by constants[12]; the eleven assignments below fill each slot 0 to 10 exactly
        // once, though not in order, e.g. constants[9] is 6 and constants[10] is 7.
        strings = new String[constants[12]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[4]] = decryptXor("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[5]] = decryptDesDefault("", "");
        strings[constants[6]] = decryptDes("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[10]] = decryptXor("", "");
        strings[constants[8]] = decryptDesDefault("", "");
        strings[constants[7]] = decryptDesDefault("", "");
        strings[constants[11]] = decryptXor("", "");
    }

    private static void initBootstrapEntries() {
        // Sized 9 by constants[7]; entries 0 to 8 are each set once, copied from strings slots 2
        // to 10 in a permuted order, e.g. entry 8 from strings[2] and entry 0 from strings[6].
        bootstrapEntries = new String[constants[7]];
        bootstrapEntries[constants[8]] = strings[constants[4]];
        bootstrapEntries[constants[4]] = strings[constants[3]];
        bootstrapEntries[constants[1]] = strings[constants[5]];
        bootstrapEntries[constants[9]] = strings[constants[6]];
        bootstrapEntries[constants[0]] = strings[constants[9]];
        bootstrapEntries[constants[5]] = strings[constants[10]];
        bootstrapEntries[constants[6]] = strings[constants[8]];
        bootstrapEntries[constants[3]] = strings[constants[7]];
        bootstrapEntries[constants[10]] = strings[constants[11]];
        // Only getter and setter modes read this array, using the index stored in the entry.
        bootstrapClasses = new Class[constants[4]];
        bootstrapClasses[constants[1]] = XEnchantment.class;
        bootstrapClasses[constants[0]] = XMaterial.class;
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // First item: the player's inventory receives a one-element array holding the item from
        // getMaterial, enchanted with getEnchantment at level constants[1], which is 1.
        PlayerInventory inv = getInventory(getPlayer(player));
        ItemStack[] items = new ItemStack[constants[1]];
        items[constants[0]] =
                buildItem(addEnchant(new ItemBuilder(getMaterial()), getEnchantment(), constants[1]));
        setItems(inv, items);
        // The second item uses separate helpers (cells 8 to 13), each resolving its own call site
        // once; it uses getMaterial2 with amount constants[2], which is 20.
        PlayerInventory inv2 = getInventory2(getPlayer2(player));
        ItemStack[] items2 = new ItemStack[constants[1]];
        items2[constants[0]] = buildItem2(setAmount(new ItemBuilder(getMaterial2()), constants[2]));
        setItems2(inv2, items2);
    }

    public AnglerKit() {
        // The static initializer has already run, so strings[0] is set; getMaterial3 resolves its
        // call site through cell 14 during construction.
        super(strings[constants[0]], getMaterial3(), new ArrayList<>());
    }

    /**
     * Resolves a call site from the entry named by invokedName, which is read as an integer index
     * into bootstrapEntries. Any exception is printed and null is returned; Linkage.link then
     * rejects the null with a ClassCastException, which it wraps in BootstrapMethodError.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // info[0] is the owner class name, info[1] the member name, info[2] a method
            // descriptor or a bootstrapClasses index, and info[3] the mode string.
            String[] info = bootstrapEntries[Integer.parseInt(invokedName)].split(strings[constants[1]]);
            Class<?> targetClass = Class.forName(info[constants[0]]);
            String targetName = info[constants[1]];
            MethodHandle target = null;

            // The length of the mode entry selects method or field access
            int mode = info[constants[3]].length();
            // Modes 0 to 2 are methods: mode 2 resolves a virtual method and mode 0 or 1 a static
            // one, with info[2] parsed as a descriptor against this class's loader.
            if (mode <= constants[4]) {
                MethodType type = MethodType.fromMethodDescriptorString(info[constants[4]],
                        AnglerKit.class.getClassLoader());

                if (mode == constants[4]) {
                    target = caller.findVirtual(targetClass, targetName, type);

                } else {
                    target = caller.findStatic(targetClass, targetName, type);

                }
            } else {
                // Modes above 2 are fields: 3 is an instance getter, 4 a static getter, 5 an
                // instance setter, and any longer mode string a static setter; info[2] must parse
                // as 0 or 1 to pick the field type.
                Class<?> type = bootstrapClasses[Integer.parseInt(info[constants[4]])];

                if (mode == constants[3]) {
                    target = caller.findGetter(targetClass, targetName, type);

                } else if (mode == constants[5]) {
                    target = caller.findStaticGetter(targetClass, targetName, type);

                } else if (mode == constants[6]) {
                    target = caller.findSetter(targetClass, targetName, type);

                } else {
                    target = caller.findStaticSetter(targetClass, targetName, type);

                }
            }
            // A ConstantCallSite keeps its target fixed, so the cached Linkage can hold it for the
            // life of the class.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Cell 0 caches the call site that gets a PlayerInventory from a Player. A LinkageError from
     * the first resolve is cached instead, and every later call rethrows that same error without
     * retrying. invokeExact needs the argument and the cast result to match getInventoryType
     * exactly; changing either throws WrongMethodTypeException.
     */
    private static PlayerInventory getInventory(Player player) {
        Linkage linkage = Linkage.cells.get(0);
        // Two threads may both see null and both resolve; keep stores only the first result, and
        // both continue with it.
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(0, null, bootstrap);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable failure) {
            // pass rethrows the Throwable unchanged, so checked exceptions from the target escape
            // without being wrapped.
            throw Linkage.pass(failure);
        }
    }

    /**
     * Cell 1 caches a handle to this class's own static bootstrap method, looked up with
     * bootstrapType. Linkage.failure turns a ReflectiveOperationException into the matching
     * LinkageError so it can be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(AnglerKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException bootstrap) {
                linkage = Linkage.keep(1, null, Linkage.failure(bootstrap));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Must match the parameters of bootstrap (lookup, name and requested type), returning a
        // CallSite.
        Class<?>[] params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, params);
    }

    /**
     * One Player in, PlayerInventory out; shared by cells 0 and 8.
     */
    private static MethodType getInventoryType() {
        Class<?>[] params = new Class[]{Player.class};
        return MethodType.methodType(PlayerInventory.class, params);
    }

    /**
     * Cell 2 maps a SkyWarsPlayer to a Player, with the same resolve-once, cache-error and rethrow
     * steps as getInventory.
     */
    private static Player getPlayer(SkyWarsPlayer skywarsplayer) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }

        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(skywarsplayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] params = new Class[]{SkyWarsPlayer.class};
        return MethodType.methodType(Player.class, params);
    }

    /**
     * Cell 3 turns an ItemBuilder into an ItemStack, the last step of the first item in
     * giveInventory.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        Linkage localObject = Linkage.cells.get(3);
        if (localObject == null) {
            try {
                localObject = Linkage.keep(3, Linkage.link(bootstrapHandle(),
                         MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError e) {
                localObject = Linkage.keep(3, null, e);
            }
        }
        try {
            return (ItemStack) ((CallSite) localObject.get()).getTarget().invokeExact(builder);
        } catch (Throwable localThrowable) {
            throw Linkage.pass(localThrowable);
        }
    }

    private static MethodType buildItemType() {
        Class<?>[] params = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, params);
    }

    /**
     * Cell 4 returns an ItemBuilder after adding the enchantment; level stays a primitive int
     * because the call-site type uses int.class and invokeExact allows no boxing.
     */
    private static ItemBuilder addEnchant(ItemBuilder builder, XEnchantment enchantment, int level) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", addEnchantType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(4, null, bootstrap);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType addEnchantType() {
        Class<?>[] params = new Class[]{ItemBuilder.class, XEnchantment.class, int.class};
        return MethodType.methodType(ItemBuilder.class, params);
    }

    /**
     * Cell 5 takes no arguments and yields the first item's XMaterial; because link checks the
     * exact type, only a static method or static getter target fits.
     */
    private static XMaterial getMaterial() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(5, null, bootstrap);
            }
        }
        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType getMaterialType() {
        Class<?>[] params = new Class[]{};
        return MethodType.methodType(XMaterial.class, params);
    }

    /**
     * Cell 6 is a no-argument call site like getMaterial, but typed to return XEnchantment.
     */
    private static XEnchantment getEnchantment() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getEnchantmentType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(6, null, bootstrap);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType getEnchantmentType() {
        Class<?>[] params = new Class[]{};
        return MethodType.methodType(XEnchantment.class, params);
    }

    /**
     * Cell 7 hands the item array to the inventory; the call site must return HashMap, and
     * giveInventory does not read the result.
     */
    private static HashMap setItems(PlayerInventory inventory, ItemStack[] items) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", setItemsType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(7, null, bootstrap);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Takes the inventory and an ItemStack array and returns HashMap; cell 13 uses it too.
     */
    private static MethodType setItemsType() {
        Class<?>[] params = new Class[]{PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class, params);
    }

    /**
     * Cell 8 has the same type as cell 0 but is a separate cell, so it links its own call site.
     */
    private static PlayerInventory getInventory2(Player player) {
        Linkage localObject = Linkage.cells.get(8);
        if (localObject == null) {
            try {
                localObject = Linkage.keep(8, Linkage.link(bootstrapHandle(),
                         MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError e) {
                localObject = Linkage.keep(8, null, e);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) localObject.get()).getTarget().invokeExact(player);
        } catch (Throwable localThrowable) {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Cell 9 is a separate copy of getPlayer, used for the second item.
     */
    private static Player getPlayer2(SkyWarsPlayer skywarsplayer) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(9, null, bootstrap);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(skywarsplayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Cell 10 has the same type as cell 3 and is linked separately for the second item.
     */
    private static ItemStack buildItem2(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", buildItemType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(10, null, bootstrap);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Cell 11 sets the stack size on the builder; amount stays a primitive int to match
     * setAmountType.
     */
    private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError bootstrap) {
                linkage = Linkage.keep(11, null, bootstrap);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    private static MethodType setAmountType() {
        Class<?>[] params = new Class[]{ItemBuilder.class, int.class};
        return MethodType.methodType(ItemBuilder.class, params);
    }

    /**
     * Cell 12 is a no-argument call site for the second item's XMaterial.
     */
    private static XMaterial getMaterial2() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }

        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Cell 13 adds the second item array to the inventory from getInventory2.
     */
    private static HashMap setItems2(PlayerInventory inventory, ItemStack[] items) {
        Linkage localObject = Linkage.cells.get(13);
        if (localObject == null) {
            try {
                localObject = Linkage.keep(13, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", setItemsType()), null);
            } catch (LinkageError e) {
                localObject = Linkage.keep(13, null, e);
            }
        }
        try {
            return (HashMap) ((CallSite) localObject.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable localThrowable) {
            throw Linkage.pass(localThrowable);
        }
    }

    /**
     * Cell 14 is a no-argument XMaterial call site passed to the superclass constructor.
     */
    private static XMaterial getMaterial3() {
        Linkage localObject = Linkage.cells.get(14);
        if (localObject == null) {
            try {
                localObject = Linkage.keep(14, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "", getMaterialType()), null);
            } catch (LinkageError e) {
                localObject = Linkage.keep(14, null, e);
            }
        }
        try {
            return (XMaterial) ((CallSite) localObject.get()).getTarget().invokeExact();
        } catch (Throwable localThrowable) {
            throw Linkage.pass(localThrowable);
        }
    }

    // Caches each resolved call site, or the error from resolving it, per cell
    private static final class Linkage {
        /**
         * Only one of value and error is set; keep passes null for the other.
         */
        final Object value;
        final LinkageError error;
        /**
         * Fifteen slots, one per helper (0 to 14); a slot only goes from null to a value and is
         * never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);

        Linkage(Object value, LinkageError linkageerror) {
            this.value = value;
            this.error = linkageerror;
        }

        /**
         * compareAndSet installs the new Linkage only while the slot is still null, and reading it
         * back returns whichever Linkage won, so every caller shares one result.
         */
        static Linkage keep(int i, Object obj, LinkageError linkageerror) {
            cells.compareAndSet(i, null, new Linkage(obj, linkageerror));
            return cells.get(i);
        }

        /**
         * Rethrows the cached error on each call, so a failed link stays failed for the life of
         * the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return value;
            }
        }

        /**
         * The arguments are lookup, name and requested MethodType. The result must be a CallSite
         * whose target type equals arguments[2]; otherwise a ClassCastException or
         * WrongMethodTypeException is raised. Errors pass through unchanged, and any other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object ret = bootstrap.invokeWithArguments(arguments);
                if (!(ret instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) ret).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return ret;
                }
            } catch (Error linkageerror) {
                throw linkageerror;
            } catch (Throwable bootstrap1) {
                throw new BootstrapMethodError(bootstrap1);
            }
        }

        /**
         * Accepts only a handle with at least two parameters whose first is a Lookup. It runs that
         * handle and passes the result through an identity handle for the class given as
         * arguments[2]; other handle shapes get a BootstrapMethodError.
         */
        static Object constant(MethodHandle mh, Object... arguments) {
            try {
                if (mh.type().parameterCount() >= 2 &&
                        mh.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2])
                            .invoke(mh.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error linkageerror) {
                throw linkageerror;
            } catch (Throwable mh1) {
                throw new BootstrapMethodError(mh1);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError. A LinkageError cause is returned as is;
         * otherwise IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException lookup) {
            if ((lookup.getCause() instanceof LinkageError)) {
                return (LinkageError) lookup.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(lookup.getMessage());
                if ((lookup instanceof IllegalAccessException)) {
                    error = new IllegalAccessError(lookup.getMessage());
                }

                if ((lookup instanceof NoSuchMethodException)) {
                    error = new NoSuchMethodError(lookup.getMessage());
                }

                if ((lookup instanceof NoSuchFieldException)) {
                    error = new NoSuchFieldError(lookup.getMessage());
                }

                // The cause is the original cause when there is one, otherwise the reflective
                // exception itself, so the stack trace keeps the lookup detail.
                error.initCause(lookup.getCause() == null ? lookup : lookup.getCause());
                return error;
            }
        }

        /**
         * T is inferred as an unchecked type at each call, so any Throwable is thrown as is; the
         * declared RuntimeException return lets callers write throw pass(...) so the compiler
         * treats the branch as ended.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
