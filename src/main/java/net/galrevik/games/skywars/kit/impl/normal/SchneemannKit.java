/*
 * Defines a SkyWars kit whose giveInventory fills the player's inventory twice: first with a stack
 * of three of one material, then with one item of a second material carrying an enchantment at
 * level 3. Each game call goes through a private helper that links a call site on first use
 * through the bootstrap method. The bootstrap method reads an owner class, member name, kind and
 * descriptor from the specs table. The static block fills ints, strings and specs, and each step
 * reads what the one before it built. Linked call sites and linkage errors are cached per helper
 * in Linkage.cells, so later calls reuse the first stored result.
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

public class SchneemannKit extends Kit {

    /**
     * The name comes from strings[0], which the static initializer has filled before any
     * constructor runs. The icon is resolved through cell 14, and the kit starts with an empty
     * list.
     */
    public SchneemannKit() {
        super(strings[0], icon(), new ArrayList<>());
    }


    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // Java evaluates arguments left to right, so the player is resolved first (cell 2), then
        // the inventory (cell 0), the material (cell 5), the amount of 3 (cell 4), the built stack
        // (cell 3) and finally setContents (cell 6); the HashMap it returns is discarded.
        setContents(getInventory(getPlayer(player)), new ItemStack[]{build(setAmount(new ItemBuilder(material()), 3))});
        // The second line uses its own cells 8, 7, 11, 12, 10, 9 and 13 even where the method
        // types match the first line, so each step can link to a different target than its
        // counterpart above.
        setContents2(getInventory2(getPlayer2(player)), new ItemStack[]{build2(addEnchant(new ItemBuilder(secondMaterial()), enchantment(), 3))});
    }

    /**
     * Hashes the UTF-8 bytes of the key and uses the whole digest as the key material. Mode
     * ints[3] is 2, the value of Cipher.DECRYPT_MODE. The input is Base64-decoded, decrypted and
     * read back as UTF-8. Any exception is printed and turns into null, so the strings slot filled
     * from this call holds null.
     */
    private static String decryptWithKey(String encryptedText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptWithKey, but Arrays.copyOf trims the digest to ints[7] bytes for a DES
     * key, and pads it with zero bytes if the digest is shorter. Failures likewise print the stack
     * trace and give null.
     */
    private static String decryptDesKey(String encryptedText, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key, cycling
     * through the key by position modulo its length. For example, with a two-character key "ab"
     * the third character is XORed with clock[2 % 2], which is 'a'. An empty key with non-empty
     * input makes the modulo throw ArithmeticException.
     */
    private static String decodeXor(String input, String key) {
        String source = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder output = new StringBuilder();
        char[] clock = key.toCharArray();
        int pos = ints[0];
        for (char currentChar : source.toCharArray()) {
            int keyChar = clock[pos % clock.length];
            output.append((char) (currentChar ^ keyChar));
            pos++;
        }
        return String.valueOf(output);
    }

    /**
     * Runs after initInts, because every index and the array size come from ints. Each of ints[0]
     * through ints[11] is used as an index exactly once, and each value comes from one of the
     * three decoders. A decoder failure leaves null in its slot instead of stopping class
     * initialization.
     */
    private static void initStrings() {
        strings = new String[ints[12]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decryptDesKey("", "");
        strings[ints[3]] = decryptWithKey("", "");
        strings[ints[2]] = decryptWithKey("", "");
        strings[ints[4]] = decryptDesKey("", "");
        strings[ints[5]] = decryptDesKey("", "");
        strings[ints[9]] = decryptWithKey("", "");
        strings[ints[8]] = decryptWithKey("", "");
        strings[ints[7]] = decryptDesKey("", "");
        strings[ints[10]] = decryptWithKey("", "");
        strings[ints[6]] = decodeXor("", "");
        strings[ints[11]] = decodeXor("", "");
    }

    /**
     * Must run first in the static block, because the other initializers and the bootstrap method
     * use these values as sizes and indexes. ints[1], ints[2] and ints[3] come from the lengths of
     * space strings, giving 1, 3 and 2.
     */
    private static void initInts() {
        ints = new int[13];
        ints[0] = (0x74 ^ 0x6C ^ (0x69 ^ 0x2C)) & (0xA0 ^ 0xB1 ^ (0x19 ^ 0x55) ^ -(" ".length())) & ((0xB3 ^ 0x9B ^ (0x20 ^ 0x49)) & (174 + 8 - 130 + 153 ^ 117 + 137 - 199 + 85 ^ -(" ".length())) ^ -(" ".length()));
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x53 ^ 0x30 ^ (0x43 ^ 0x24);
        ints[5] = 0x37 ^ 0x32;
        ints[6] = 0xC6 ^ 0xB0 ^ (0x12 ^ 0x6E);
        ints[7] = 0xFA ^ 0x82 ^ (0xFC ^ 0x8C);
        ints[8] = 0x1C ^ 0x1B;
        ints[9] = 0x7F ^ 0x79;
        ints[10] = 51 + 149 - 131 + 96 ^ 50 + 47 - 70 + 145;
        ints[11] = 0x2F ^ 0x24;
        ints[12] = 0x74 ^ 0x78;
    }

    private static void initTables() {
        // specs is indexed by the call-site number that bootstrap parses from its name argument,
        // and each entry is copied from a decoded string.
        specs = new String[ints[6]];
        specs[ints[5]] = strings[ints[3]];
        specs[ints[7]] = strings[ints[2]];
        specs[ints[2]] = strings[ints[4]];
        specs[ints[8]] = strings[ints[5]];
        specs[ints[0]] = strings[ints[9]];
        specs[ints[9]] = strings[ints[8]];
        specs[ints[4]] = strings[ints[7]];
        specs[ints[1]] = strings[ints[10]];
        specs[ints[3]] = strings[ints[6]];
        specs[ints[10]] = strings[ints[11]];
        // classes has ints[3] slots, that is two. These are the field types that bootstrap looks
        // up by the number in a field entry's descriptor part, with XEnchantment at index ints[1],
        // which is 1.
        classes = new Class[ints[3]];
        classes[ints[1]] = XEnchantment.class;
        classes[ints[0]] = XMaterial.class;
    }

    // Resolves a call site from the encoded owner, member name, kind and descriptor stored in specs.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument must be a decimal index into specs. The entry is split with
            // strings[ints[1]] used as a regex, and the code reads parts 0 to 3 as owner, member
            // name, kind and descriptor.
            String[] parts = specs[Integer.parseInt(name)].split(strings[ints[1]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String methodName = parts[ints[1]];
            MethodHandle handle = null;
            // The kind is carried by the length of part 2, not its content. A length of at most
            // ints[3] (2) means a method: exactly 2 gives findVirtual, and shorter gives
            // findStatic. For example, a two-character kind links a virtual method.
            int invokeOpcode = parts[ints[2]].length();
            if (invokeOpcode <= ints[3]) {
                // The descriptor is parsed with this class's loader, so the types it names must be
                // visible to that loader.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[ints[3]], SchneemannKit.class.getClassLoader());
                if (invokeOpcode == ints[3]) {
                    handle = lookup.findVirtual(owner, methodName, methodType);
                } else {
                    handle = lookup.findStatic(owner, methodName, methodType);
                }
            } else {
                // For field kinds, part 3 is a decimal index into classes rather than a
                // descriptor. A length of ints[2] (3) selects an instance getter. The values
                // ints[4] and ints[5] select a static getter and a setter, and any other length a
                // static setter.
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[3]])];
                if(invokeOpcode == ints[2]) {
                    handle = lookup.findGetter(owner, methodName, fieldType);
                }else if(invokeOpcode == ints[4]) {
                    handle = lookup.findStaticGetter(owner, methodName, fieldType);
                }else if(invokeOpcode == ints[5]) {
                    handle = lookup.findSetter(owner, methodName, fieldType);
                }else {
                    handle = lookup.findStaticSetter(owner, methodName, fieldType);
                }
            }
            // A ConstantCallSite keeps this target for good, so the cached site in Linkage.cells
            // never has to be relinked.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Returning null here makes Linkage.link throw ClassCastException, which it wraps in
            // BootstrapMethodError. That error is then cached in the helper's cell.
            e.printStackTrace();
            return null;
        }
    }

    private static PlayerInventory getInventory(Player player) {
        // Cell 0 holds either the linked call site or the error from linking it. Only the first
        // call pays for linking; every later call goes straight to invokeExact.
        Linkage value = Linkage.cells.get(0);
        if (value == null)
            try {
                // Linkage.link checks that the site's type equals getInventoryType(). That check
                // matters because invokeExact below needs the exact type (Player)PlayerInventory,
                // which the cast and argument spell out.
                value = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(0, null, error);
            }

        try {
            return (PlayerInventory) ((CallSite) value.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            // Linkage.pass rethrows whatever the target throws, including checked exceptions,
            // without wrapping.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with the bootstrap signature; it is
     * the only cell that holds a handle rather than a call site. Every helper links through this
     * handle, so a failure here is stored once and rethrown by every later caller.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage value = Linkage.cells.get(1);
        if (value == null)
            try {
                value = Linkage.keep(1, MethodHandles.lookup().findStatic(SchneemannKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException linkageError) {
                // Reflective exceptions are turned into the matching LinkageError, so the cell can
                // cache them and Linkage.get can throw them unchecked.
                value = Linkage.keep(1, null, Linkage.failure(linkageError));
            } catch (LinkageError linkageError) {
                value = Linkage.keep(1, null, linkageError);
            }

        return (MethodHandle) value.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{
                MethodHandles.Lookup.class,
                String.class,
                java.lang.invoke.MethodType.class
        };
        // The shape (Lookup, String, MethodType)CallSite matches bootstrap's parameters, and link
        // passes exactly these three arguments.
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType getInventoryType() {
        Class<?>[] parameters = new Class[]{
                Player.class
        };
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    private static Player getPlayer(SkyWarsPlayer p) {
        // Uses the same link-once pattern with cell 2 and the type (SkyWarsPlayer)Player.
        Linkage value = Linkage.cells.get(2);
        if (value == null)
            try {
                value = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(2, null, error);
            }

        try {
            return (Player) ((CallSite) value.get()).getTarget().invokeExact(p);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] parameters = new Class[]{
                SkyWarsPlayer.class
        };
        return MethodType.methodType(Player.class, parameters);
    }

    private static ItemStack build(ItemBuilder builder) {
        // Cell 3 caches the site of type (ItemBuilder)ItemStack, and link checks it against
        // buildType().
        Linkage value = Linkage.cells.get(3);
        if (value == null)
            try {
                value = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(3, null, error);
            }

        try {
            return (ItemStack) ((CallSite) value.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType buildType() {
        Class<?>[] parameters = new Class[]{
                ItemBuilder.class
        };
        return MethodType.methodType(ItemStack.class, parameters);
    }

    private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
        // Cell 4 caches this site. The amount is passed as a primitive int, matching Integer.TYPE
        // in setAmountType, so invokeExact needs no boxing.
        Linkage value = Linkage.cells.get(4);
        if (value == null)
            try {
                value = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setAmountType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(4, null, error);
            }

        try {
            return (ItemBuilder) ((CallSite) value.get()).getTarget().invokeExact(builder, amount);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setAmountType() {
        Class<?>[] parameters = new Class[]{
                ItemBuilder.class,
                Integer.TYPE
        };
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    private static XMaterial material() {
        // The site in cell 5 takes no arguments and returns XMaterial, so it can come from a
        // static method or a static getter entry in specs.
        Linkage value = Linkage.cells.get(5);
        if (value == null)
            try {
                value = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(5, null, error);
            }

        try {
            return (XMaterial) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType materialType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(XMaterial.class, parameters);
    }

    private static HashMap setContents(PlayerInventory inventory, ItemStack[] contents) {
        // Cell 6 caches this site. Its declared return is the raw HashMap, and the cast must name
        // HashMap exactly for invokeExact to match setContentsType().
        Linkage value = Linkage.cells.get(6);
        if (value == null)
            try {
                value = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setContentsType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(6, null, error);
            }

        try {
            return (HashMap) ((CallSite) value.get()).getTarget().invokeExact(inventory, contents);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setContentsType() {
        Class<?>[] parameters = new Class[]{
                PlayerInventory.class,
                ItemStack[].class
        };
        return MethodType.methodType(HashMap.class, parameters);
    }

    private static PlayerInventory getInventory2(Player player) {
        // Has the same type as getInventory but its own cell 7, so it links independently of cell
        // 0.
        Linkage value = Linkage.cells.get(7);
        if (value == null)
            try {
                value = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(7, null, error);
            }

        try {
            return (PlayerInventory) ((CallSite) value.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Player getPlayer2(SkyWarsPlayer p) {
        // Has the same type as getPlayer but links separately through cell 8.
        Linkage value = Linkage.cells.get(8);
        if (value == null)
            try {
                value = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(8, null, error);
            }

        try {
            return (Player) ((CallSite) value.get()).getTarget().invokeExact(p);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ItemStack build2(ItemBuilder builder) {
        // Has the same type as build, with its own cell 9.
        Linkage value = Linkage.cells.get(9);
        if (value == null)
            try {
                value = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(9, null, error);
            }

        try {
            return (ItemStack) ((CallSite) value.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static ItemBuilder addEnchant(ItemBuilder builder, XEnchantment enchantment, int level) {
        // Cell 10 caches the site of type (ItemBuilder, XEnchantment, int)ItemBuilder. The level
        // stays primitive to match addEnchantType.
        Linkage value = Linkage.cells.get(10);
        if (value == null)
            try {
                value = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", addEnchantType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(10, null, error);
            }

        try {
            return (ItemBuilder) ((CallSite) value.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType addEnchantType() {
        Class<?>[] parameters = new Class[]{
                ItemBuilder.class,
                XEnchantment.class,
                Integer.TYPE
        };
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    private static XMaterial secondMaterial() {
        // Reuses materialType, but cell 11 keeps it separate from material() and icon().
        Linkage value = Linkage.cells.get(11);
        if (value == null)
            try {
                value = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(11, null, error);
            }

        try {
            return (XMaterial) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static XEnchantment enchantment() {
        // Cell 12 caches a no-argument site that returns XEnchantment.
        Linkage value = Linkage.cells.get(12);
        if (value == null)
            try {
                value = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(12, null, error);
            }

        try {
            return (XEnchantment) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType enchantmentType() {
        Class<?>[] parameters = new Class[0];
        return MethodType.methodType(XEnchantment.class, parameters);
    }

    private static HashMap setContents2(PlayerInventory inventory, ItemStack[] contents) {
        // Has the same type as setContents, linked through its own cell 13.
        Linkage value = Linkage.cells.get(13);
        if (value == null)
            try {
                value = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", setContentsType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(13, null, error);
            }

        try {
            return (HashMap) ((CallSite) value.get()).getTarget().invokeExact(inventory, contents);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static XMaterial icon() {
        // Cell 14 caches this site. It is first reached from the constructor, while the super
        // call's arguments are evaluated.
        Linkage value = Linkage.cells.get(14);
        if (value == null)
            try {
                value = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                value = Linkage.keep(14, null, error);
            }

        try {
            return (XMaterial) ((CallSite) value.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    static {
        // The order matters: initStrings indexes with ints, and initTables reads both ints and
        // strings.
        SchneemannKit.initInts();
        SchneemannKit.initStrings();
        SchneemannKit.initTables();
    }

    /**
     * Holds the constants that every other table and the bootstrap method use as indexes, sizes
     * and kind codes.
     */
    private static int[] ints;

    /**
     * Holds the decoded texts. Slot 0 is the kit name, slot ints[1] is the split pattern, and the
     * rest feed specs.
     */
    private static String[] strings;

    /**
     * Holds the field types that field entries in specs select by number.
     */
    private static Class[] classes;

    /**
     * Holds one encoded member entry per call-site number.
     */
    private static String[] specs;

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {

        /**
         * Has fifteen slots, indexes 0 to 14, one per helper. Slot 1 holds the bootstrap handle
         * instead of a call site, so a new helper needs a fresh index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(15);

        /**
         * Holds the call site or handle, and is null when error is set.
         */
        final Object value;
        final LinkageError error;

        /**
         * compareAndSet installs the new entry only if the slot is still empty. The method then
         * returns whatever the slot holds, so threads that link at the same time all end up using
         * the first stored entry.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));

            return cells.get(index);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;

            this.error = error;
        }

        /**
         * Throws the cached error on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * The arguments are lookup, name and expected MethodType. The bootstrap result must be a
         * CallSite whose target type equals arguments[2]. Errors pass through unchanged, and any
         * other throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);

                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return value;
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Needs a bootstrap that takes at least two parameters with Lookup first. Unlike link,
         * arguments[2] must be a Class here. The result is passed through an identity handle of
         * that class, which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (
                        (bootstrap.type().parameterCount() < 2) ||
                                (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                ) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * If the cause is already a LinkageError, it is reused as is. Otherwise the result
         * defaults to IncompatibleClassChangeError and is narrowed to IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by the exception's type. The original's cause, or
         * the original itself when it has none, becomes the new error's cause.
         */
        static LinkageError failure(ReflectiveOperationException original) {
            LinkageError converted = null;

            if (original.getCause() instanceof LinkageError) {
                converted = (LinkageError) original.getCause();
            } else {
                converted = new IncompatibleClassChangeError(original.getMessage());

                if (original instanceof IllegalAccessException) {
                    converted = new IllegalAccessError(original.getMessage());
                }

                if (original instanceof NoSuchMethodException) {
                    converted = new NoSuchMethodError(original.getMessage());
                }

                if (original instanceof NoSuchFieldException) {
                    converted = new NoSuchFieldError(original.getMessage());
                }

                converted.initCause(original.getCause() == null ? original : original.getCause());
            }

            return converted;
        }

        /**
         * T is inferred as RuntimeException at each call site, so callers can write throw
         * Linkage.pass(t) without declaring checked exceptions. pass always throws, so it never
         * actually returns a value.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast rethrows any throwable as is, without wrapping.
            throw (T) throwable;
        }
    }
}
