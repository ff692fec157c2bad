/*
 * Builds a kit whose first constructor argument comes from a decoded string table, and whose icon,
 * four items and every player and inventory call are resolved at run time through method handles.
 * The static initializer fills three tables in order: integer constants, then decoded strings,
 * then link entries copied from those strings, so each step reads what the step before wrote. Each
 * private wrapper links its target once and caches the call site in its own Linkage cell. To link,
 * it passes a Lookup, a name and its exact MethodType to the bootstrap handle, then calls the site
 * with invokeExact. giveInventory runs four wrapper chains, each turning a SkyWarsPlayer into a
 * Player, then a PlayerInventory, and setting one enchanted item built from a material.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class TankKit extends Kit {
    /**
     * Link entries indexed by the decimal number the bootstrap receives as its name. Each entry
     * splits into class name, member name, a descriptor or type index, and a kind marker. It stays
     * null until initLinkNames runs at the end of the static initializer.
     */
    private static String[] linkNames;
    /**
     * Index table read in place of literals almost everywhere. Traced from initConstants it holds,
     * in order, 0, 10, 1, 3, 2, 4, 5, 13, 6, 7, 12, 8, 9, 11, 14, 15. It must be filled first,
     * since every other initializer indexes through it.
     */
    private static int[] constants;
    /**
     * Field types for getter and setter links, chosen by the index stored in a link entry: slot 0
     * is XMaterial and slot 1 is Enchantment.
     */
    private static Class[] linkTypes;
    /**
     * Fifteen decoded strings. Slot 0 is the first Kit constructor argument and slot 1 is the
     * separator the bootstrap splits link entries on. Each of slots 2 to 14 is copied into exactly
     * one linkNames slot.
     */
    private static String[] encryptedStrings;

    public TankKit() {
        // Reads encryptedStrings, so it relies on the static initializer having finished. getIcon
        // links call-site cell 0 on the first construction and reuses it afterwards. The third
        // argument is a new empty list for each instance.
        super(encryptedStrings[constants[0]], getIcon(), new ArrayList<>());
    }

    static {
        // The order matters. initEncryptedStrings sizes and indexes its array through constants,
        // and initLinkNames copies out of encryptedStrings. Swapping any two calls leaves a null
        // array to be read and fails class initialization.
        initConstants();
        initEncryptedStrings();
        initLinkNames();
    }

    // Resolves a call target from the encoded "class name descriptor kind" entry selected by s.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The numeric name picks a linkNames entry, split on the separator held in
            // encryptedStrings[1]. The parts used are split[0] the class name, split[1] the member
            // name, split[2] a descriptor or linkTypes index, and split[3], whose length alone
            // selects the lookup kind.
            final String[] split = TankKit.linkNames[Integer.parseInt(s)].split(TankKit.encryptedStrings[TankKit.constants[2]]);
            final Class<?> classIn = Class.forName(split[TankKit.constants[0]]);
            final String name = split[TankKit.constants[2]];
            MethodHandle methodHandle = null;
            // The kind comes from the length of split[3]: 0 or 1 gives a static method, 2 a
            // virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and
            // any longer marker a static setter. For example, a three-character marker reaches
            // findGetter with its type taken from linkTypes.
            final int length = split[TankKit.constants[3]].length();
            if (length <= TankKit.constants[4]) {
                // The descriptor's class names are resolved through this class's loader, not the
                // system loader.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[TankKit.constants[4]], TankKit.class.getClassLoader());
                if (length == TankKit.constants[4]) {
                    // findVirtual adds the receiver as the first parameter, so the resulting
                    // handle's type includes the instance, matching wrappers such as
                    // getInventory(Player).
                    methodHandle = lookup.findVirtual(classIn, name, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, fromMethodDescriptorString);
                }
            }
            else {
                // For field links split[2] is a decimal index into linkTypes, so only 0
                // (XMaterial) and 1 (Enchantment) are in range. Any other index throws and falls
                // into the catch below.
                final Class typeLookup = TankKit.linkTypes[Integer.parseInt(split[TankKit.constants[4]])];
                if (length == TankKit.constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == TankKit.constants[5]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == TankKit.constants[6]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target permanently, which is what lets each wrapper
            // cache the site once and never relink it.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure, from a bad index to a missing member, is printed and null is returned.
            // Linkage.site then rejects the null as not a CallSite, so the wrapper sees a
            // BootstrapMethodError wrapping a ClassCastException.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes the key string's UTF-8 bytes into key material, Base64-decodes the input and runs the
     * cipher in mode 2, which is Cipher.DECRYPT_MODE, returning the UTF-8 text. Any exception is
     * printed and null is returned. A failing slot therefore holds null and only surfaces where
     * that slot is later read.
     */
    private static String decryptCipher(String obj, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(TankKit.constants[4], key);
            obj = new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return obj;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decryptXor(String decode, String s) {
        // Decoding the Base64 bytes as UTF-8 first means each resulting char, not each raw byte,
        // is XORed with the key.
        decode = new String(Base64.getDecoder().decode(decode.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = s.toCharArray();
        // n starts at constants[0], which is 0, and advances with i, so key characters repeat
        // cyclically. With a three-character key, input position 4 uses key character 1.
        int n = TankKit.constants[0];
        final char[] charArray = decode.toCharArray();
        for (int length = charArray.length, i = TankKit.constants[0]; i < length; ++i) {
            final char c = charArray[i];
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Works like decryptCipher, except the digest is cut to constants[11], which is 8 bytes, the
     * key length DES requires, before it becomes a DES key.
     */
    private static String decryptDes(String obj, final String s) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), TankKit.constants[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // The mode is again constants[4], which is 2, Cipher.DECRYPT_MODE.
            instance.init(TankKit.constants[4], key);
            obj = new String(instance.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return obj;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The index expressions resolve to each of 0 through 14 exactly once, so all 15 slots are
     * assigned. Each slot uses its own chosen decoder.
     */
    private static void initEncryptedStrings() {
        TankKit.encryptedStrings = new String[TankKit.constants[15]];
        TankKit.encryptedStrings[TankKit.constants[0]] = decryptDes("", "");
        TankKit.encryptedStrings[TankKit.constants[2]] = decryptCipher("", "");
        TankKit.encryptedStrings[TankKit.constants[4]] = decryptDes("", "");
        TankKit.encryptedStrings[TankKit.constants[3]] = decryptXor("", "");
        TankKit.encryptedStrings[TankKit.constants[5]] = decryptCipher("", "");
        TankKit.encryptedStrings[TankKit.constants[6]] = decryptDes("", "");
        TankKit.encryptedStrings[TankKit.constants[8]] = decryptXor("", "");
        TankKit.encryptedStrings[TankKit.constants[9]] = decryptCipher("", "");
        TankKit.encryptedStrings[TankKit.constants[11]] = decryptXor("", "");
        TankKit.encryptedStrings[TankKit.constants[12]] = decryptCipher("", "");
        TankKit.encryptedStrings[TankKit.constants[1]] = decryptXor("", "");
        TankKit.encryptedStrings[TankKit.constants[13]] = decryptDes("", "");
        TankKit.encryptedStrings[TankKit.constants[10]] = decryptXor("", "");
        TankKit.encryptedStrings[TankKit.constants[7]] = decryptCipher("", "");
        TankKit.encryptedStrings[TankKit.constants[14]] = decryptCipher("", "");
    }

    /**
     * Runs four identical chains, each with its own call-site cells, so each item can link to a
     * different target. Within a line Java evaluates left to right: the player and inventory
     * resolve first, then the material, enchantment and built item, and the item is set last. The
     * enchantment level passed is constants[1], which is 10.
     */
    @Override
    public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
        setItem(getInventory(getPlayer(skyWarsPlayer)),buildItem(addEnchantment(new ItemBuilder(getMaterial()), getEnchantment(), constants[1])));
        setItemSecond(getInventorySecond(getPlayerSecond(skyWarsPlayer)),buildItemSecond(addEnchantmentSecond(new ItemBuilder(getMaterialSecond()), getEnchantmentSecond(), constants[1])));
        setItemThird(getInventoryThird(getPlayerThird(skyWarsPlayer)),buildItemThird(addEnchantmentThird(new ItemBuilder(getMaterialThird()), getEnchantmentThird(), constants[1])));
        setItemFourth(getInventoryFourth(getPlayerFourth(skyWarsPlayer)),buildItemFourth(addEnchantmentFourth(new ItemBuilder(getMaterialFourth()), getEnchantmentFourth(), constants[1])));
    }

    /**
     * Traced values: slot 0 is 0x35 & ~0x35, which is 0, and the string-length slots give 1, 3 and
     * 2. The mixed slots give 157 ^ 155 = 6, 142 ^ 135 = 9 and 158 ^ 145 = 15, because binary +
     * binds tighter than ^ and each side is summed first.
     */
    private static void initConstants() {
        constants = new int[16];
        TankKit.constants[0] = (0x83 ^ 0xB6) & ~(0xF5 ^ 0xC0);
        TankKit.constants[1] = 10;
        TankKit.constants[2] = " ".length();
        TankKit.constants[3] = "   ".length();
        TankKit.constants[4] = "  ".length();
        TankKit.constants[5] = 4;
        TankKit.constants[6] = 5;
        TankKit.constants[7] = 13;
        TankKit.constants[8] = 117 + 111 - 177 + 106 ^ 18 + 119 - 110 + 128;
        TankKit.constants[9] = 7;
        TankKit.constants[10] = 12;
        TankKit.constants[11] = 8;
        TankKit.constants[12] = 119 + 61 - 102 + 64 ^ 84 + 64 - 119 + 106;
        TankKit.constants[13] = 11;
        TankKit.constants[14] = 14;
        TankKit.constants[15] = 86 + 77 - 159 + 154 ^ 23 + 105 - 87 + 104;
    }

    /**
     * Sizes linkNames to constants[7], which is 13, and copies decoded slots 2 to 14 into it, one
     * each. Link entry k is therefore not encryptedStrings[k]; for example, linkNames[0] takes
     * encryptedStrings[3].
     */
    private static void initLinkNames() {
        linkNames = new String[constants[7]];
        TankKit.linkNames[TankKit.constants[8]] = encryptedStrings[TankKit.constants[4]];
        TankKit.linkNames[TankKit.constants[0]] = encryptedStrings[TankKit.constants[3]];
        TankKit.linkNames[TankKit.constants[9]] = encryptedStrings[TankKit.constants[5]];
        TankKit.linkNames[TankKit.constants[5]] = encryptedStrings[TankKit.constants[6]];
        TankKit.linkNames[TankKit.constants[10]] = encryptedStrings[TankKit.constants[8]];
        TankKit.linkNames[TankKit.constants[4]] = encryptedStrings[TankKit.constants[9]];
        TankKit.linkNames[TankKit.constants[2]] = encryptedStrings[TankKit.constants[11]];
        TankKit.linkNames[TankKit.constants[12]] = encryptedStrings[TankKit.constants[12]];
        TankKit.linkNames[TankKit.constants[3]] = encryptedStrings[TankKit.constants[1]];
        TankKit.linkNames[TankKit.constants[6]] = encryptedStrings[TankKit.constants[13]];
        TankKit.linkNames[TankKit.constants[1]] = encryptedStrings[TankKit.constants[10]];
        TankKit.linkNames[TankKit.constants[11]] = encryptedStrings[TankKit.constants[7]];
        TankKit.linkNames[TankKit.constants[13]] = encryptedStrings[TankKit.constants[14]];
        // Two slots, matching the only field types a link entry may name by index.
        linkTypes = new Class[TankKit.constants[4]];
        TankKit.linkTypes[TankKit.constants[0]] = XMaterial.class;
        TankKit.linkTypes[TankKit.constants[2]] = Enchantment.class;
    }

    /**
     * Cell 0 is shared by all later calls, and the first caller links it. If linking throws a
     * LinkageError, that error is stored instead, so every later call rethrows the same error
     * rather than retrying.
     */
    private static XMaterial getIcon() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The site is built with this class's own Lookup, so the bootstrap resolves
                // members with TankKit's access rights. It is also given materialType, which
                // Linkage.site checks against the linked target's type.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to match the target exactly, so the
            // XMaterial cast and empty argument list must agree with materialType. pass rethrows
            // whatever the target throws without wrapping it.
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Looks up, once, a static method of this class with the type (Lookup, String, MethodType)
     * returning CallSite, and caches it in cell 1. Every other wrapper reads this cell before
     * linking its own.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TankKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError, so cell 1
                // stores them the same way as errors thrown directly.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        // Throws the stored error if the lookup failed, so every wrapper that still needs linking
        // fails the same way.
        return (MethodHandle) linkage.get();
    }

    /**
     * Must equal bootstrap's own signature, because findStatic matches the type exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType materialType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    /**
     * Cell 2. The void return in setItemType lets invokeExact be called as a bare statement with
     * no cast; adding a cast would change the call type.
     */
    private static void setItem(PlayerInventory p0, ItemStack p1) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Shared by the four setItem wrappers, though each still links its own cell with it.
     */
    private static MethodType setItemType() {
        Class<?>[] parameters = {PlayerInventory.class, ItemStack.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3. The PlayerInventory cast and the single Player argument together form the exact call
     * type, inventoryType.
     */
    private static PlayerInventory getInventory(Player p0) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType inventoryType() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    /**
     * Cell 4. Turns the game's player object into the Bukkit Player whose inventory the chain then
     * reads.
     */
    private static Player getPlayer(SkyWarsPlayer p0) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType playerType() {
        Class<?>[] parameters = {SkyWarsPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Cell 5. The builder passed in is the one returned by addEnchantment in the same chain.
     */
    private static ItemStack buildItem(ItemBuilder p0) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType itemStackType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    /**
     * Cell 6. The level stays a primitive int; boxing it would change the call type and make
     * invokeExact throw WrongMethodTypeException.
     */
    private static ItemBuilder addEnchantment(ItemBuilder p0, Enchantment p1, int p2) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType enchantType() {
        Class<?>[] parameters = {ItemBuilder.class, Enchantment.class, int.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    /**
     * Same type as getIcon but its own cell 7, so it may link to a different target than the icon.
     */
    private static XMaterial getMaterial() {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 8, the last cell of the first chain.
     */
    private static Enchantment getEnchantment() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static MethodType enchantmentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Enchantment.class, parameters);
    }

    /**
     * The second chain uses cells 9 through 15, in the same order as the first chain's cells 2
     * through 8.
     */
    private static void setItemSecond(PlayerInventory p0, ItemStack p1) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static PlayerInventory getInventorySecond(Player p0) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 11. It links separately from getPlayer, so the two may resolve to different members.
     */
    private static Player getPlayerSecond(SkyWarsPlayer p0) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ItemStack buildItemSecond(ItemBuilder p0) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ItemBuilder addEnchantmentSecond(ItemBuilder p0, Enchantment p1, int p2) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static XMaterial getMaterialSecond() {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(14, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Enchantment getEnchantmentSecond() {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The third chain uses cells 16 through 22.
     */
    private static void setItemThird(PlayerInventory p0, ItemStack p1) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static PlayerInventory getInventoryThird(Player p0) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(17, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Player getPlayerThird(SkyWarsPlayer p0) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(18, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ItemStack buildItemThird(ItemBuilder p0) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(19, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ItemBuilder addEnchantmentThird(ItemBuilder p0, Enchantment p1, int p2) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(20, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static XMaterial getMaterialThird() {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(21, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Enchantment getEnchantmentThird() {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(22, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * The fourth chain uses cells 23 through 29, ending at the last of the 30 cells.
     */
    private static void setItemFourth(PlayerInventory p0, ItemStack p1) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(23, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static PlayerInventory getInventoryFourth(Player p0) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(24, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static Player getPlayerFourth(SkyWarsPlayer p0) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ItemStack buildItemFourth(ItemBuilder p0) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemStackType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(26, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static ItemBuilder addEnchantmentFourth(ItemBuilder p0, Enchantment p1, int p2) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(27, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static XMaterial getMaterialFourth() {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(28, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Cell 29 is the highest index, which is why the cell array has length 30.
     */
    private static Enchantment getEnchantmentFourth() {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(29, null, error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    // Caches each linked call site (or its linkage failure) per call position.
    private static final class Linkage {
        /**
         * Thirty cells: 0 for the icon, 1 for the bootstrap handle, and 2 to 29 for the four
         * seven-call chains. A new wrapper needs a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);

        /**
         * Holds a CallSite, or for cell 1 the bootstrap MethodHandle. It is null when linking
         * failed.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object v, LinkageError e) {
            value = v;
            error = e;
        }

        /**
         * compareAndSet from null means the first thread to finish linking wins. A slower thread
         * discards its own result and returns the stored one, so all callers share one site or one
         * error per cell.
         */
        static Linkage keep(int c, Object v, LinkageError e) {
            cells.compareAndSet(c, null, new Linkage(v, e));
            return cells.get(c);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * ps is (Lookup, name, MethodType). The bootstrap must return a CallSite whose target type
         * equals ps[2] exactly; otherwise a ClassCastException or WrongMethodTypeException is
         * raised and wrapped. Errors pass through unchanged and other throwables become a
         * BootstrapMethodError, so the wrappers' LinkageError catch sees every failure.
         */
        static Object site(MethodHandle b, Object... ps) {
            try {
                Object r = b.invokeWithArguments(ps);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) r).getTarget().type().equals(ps[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle b, Object... ps) {
            try {
                if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) ps[2]).invoke(b.invokeWithArguments(ps));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception type
         * picks IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
         * IncompatibleClassChangeError. These exception classes are unrelated, so at most one test
         * matches.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when one exists, else the exception
            // itself, which keeps the lookup's stack trace reachable.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Erasure makes the cast to T unchecked at run time, so t is thrown unchanged. The
            // RuntimeException return type only lets callers write throw pass(e), so the compiler
            // treats the branch as ending.
            throw (T) t;
        }
    }
}
