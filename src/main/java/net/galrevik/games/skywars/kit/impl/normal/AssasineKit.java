/*
 * Builds a SkyWars kit whose name, icon and starting items all come through lazily linked
 * method-handle call sites rather than direct calls. A static initializer fills an integer index
 * table, then a string table decoded by three helpers, then a table of encoded member references.
 * The bootstrap method turns one reference into a MethodHandle for a virtual or static method, or
 * for a field getter or setter. Each private helper links its own call site once through the
 * nested Linkage cell array, caches either the site or the LinkageError, and then invokes the
 * target exactly. giveInventory chains these helpers to build two items and put them into the
 * player's inventory.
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

public class AssasineKit extends Kit {

    /**
     * Field types that a reference can name by index. initReferences puts XMaterial at index 0 and
     * XEnchantment at index 1, so a reference whose field part is "1" resolves a field of type
     * XEnchantment.
     */
    private static Class[] fieldTypes;
    /**
     * Decoded strings read by the constructor (slot numbers[0] is the kit name) and by bootstrap
     * (slot numbers[1] is the separator for splitting a reference). A slot filled by one of the
     * two cipher helpers is null if that helper failed.
     */
    private static String[] strings;
    /**
     * Encoded member references, each a separator-joined owner class, member name, descriptor or
     * field-type index, and kind marker. bootstrap picks one by parsing its String argument as an
     * index.
     */
    private static String[] references;
    /**
     * Index table used in place of integer literals throughout the class. It must be filled before
     * anything else, because every other initializer indexes it.
     */
    private static int[] numbers;

    static {
        // Order matters. initStrings and initReferences both index numbers, and initReferences
        // copies entries out of strings. Reordering these calls would read a null array and fail
        // class initialization with an ExceptionInInitializerError.
        initNumbers();
        initStrings();
        initReferences();
    }

    /**
     * Hashes the key with a MessageDigest, uses the whole digest as the secret key, and decrypts
     * the Base64-decoded text. The mode numbers[3] equals 2, which is Cipher.DECRYPT_MODE. Any
     * failure prints the stack trace and yields null instead of throwing, so the static
     * initializer carries on.
     */
    private static String decryptDigestKey(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(numbers[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a call site from an encoded reference: owner class, member name, a kind marker
     * (its length selects virtual/static method or getter/setter) and a descriptor or field type index.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // Splits the reference on strings[numbers[1]]. Since numbers[0]=0, numbers[1]=1,
            // numbers[2]=3 and numbers[3]=2, the parts are the owner at 0, the name at 1, the
            // descriptor or field-type index at 2, and the kind marker at 3.
            String[] split = references[Integer.parseInt(s)].split(strings[numbers[1]]);
            Class<?> owner = Class.forName(split[numbers[0]]);
            String name = split[numbers[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters, not its characters. Length 2 gives findVirtual,
            // length 1 or 0 gives findStatic, and longer markers select a field handle.
            int length = split[numbers[2]].length();
            if (length <= numbers[3]) {
                // The descriptor is resolved with this class's loader, so every class named in it
                // must be visible to that loader.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[numbers[3]],
                        AssasineKit.class.getClassLoader());
                if (length == numbers[3]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For field kinds, part 2 is a decimal index into fieldTypes; for example, "0"
                // selects XMaterial. Marker length 3 picks an instance getter, numbers[4] a static
                // getter, numbers[5] an instance setter, and any other length a static setter.
                Class fieldType = fieldTypes[Integer.parseInt(split[numbers[3]])];
                if (length == numbers[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (length == numbers[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (length == numbers[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes its target, so the handle found here is the one every later
            // invocation through this site reaches.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Any failure here (a bad index, a missing class or a missing member) is printed and
            // becomes a null result. Linkage.site then rejects that null because it is not a
            // CallSite.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies decoded strings into references through a fixed, permuted slot mapping, then creates
     * fieldTypes with numbers[3] = 2 slots. It reads strings, so it must run after initStrings.
     */
    private static void initReferences() {
        references = new String[numbers[6]];
        references[numbers[7]] = strings[numbers[3]];
        references[numbers[2]] = strings[numbers[2]];
        references[numbers[3]] = strings[numbers[4]];
        references[numbers[0]] = strings[numbers[5]];
        references[numbers[8]] = strings[numbers[9]];
        references[numbers[4]] = strings[numbers[10]];
        references[numbers[9]] = strings[numbers[7]];
        references[numbers[1]] = strings[numbers[8]];
        references[numbers[10]] = strings[numbers[11]];
        references[numbers[11]] = strings[numbers[6]];
        references[numbers[5]] = strings[numbers[12]];
        fieldTypes = new Class[numbers[3]];
        fieldTypes[numbers[0]] = XMaterial.class;
        fieldTypes[numbers[1]] = XEnchantment.class;
    }

    public AssasineKit() {
        // Passes the decoded kit name, the icon from the linked kitIcon call, and a fresh empty
        // list to Kit. Class initialization has already filled strings by the time any constructor
        // runs.
        super(strings[numbers[0]], kitIcon(), new ArrayList<>());
    }

    /**
     * Uses the same scheme as decryptDigestKey, but for DES. The digest is cut to its first
     * numbers[7] bytes because DES takes a fixed-length key. Errors are printed and yield null.
     */
    private static String decryptDesTruncated(String s, String s2) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(keyBytes, numbers[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String encrypted, String secretKey) {
        // Base64-decodes the input to text, then XORs each char with the key char at the same
        // position modulo the key length, so the key repeats. With key "ab", chars 0, 1 and 2 use
        // 'a', 'b' and 'a'. Nothing is caught here: a Base64 error, or an empty key on non-empty
        // input (i % 0 throws ArithmeticException), propagates out of class initialization.
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypted = new StringBuilder();

        char[] key = secretKey.toCharArray();
        int i = 0;

        for (char c : encrypted.toCharArray()) {
            decrypted.append((char) (c ^ key[i % key.length]));
            i++;
        }

        return String.valueOf(decrypted);
    }

    private static void initStrings() {
        // Decodes each string with one of the three helpers and stores it at a slot chosen through
        // numbers. The table has numbers[13] slots, so numbers must already be filled.
        strings = new String[numbers[13]];
        strings[numbers[0]] = decryptDigestKey("", "");
        strings[numbers[1]] = decryptDigestKey("", "");
        strings[numbers[3]] = decryptDesTruncated("", "");
        strings[numbers[2]] = decryptXor("", "");
        strings[numbers[4]] = decryptDigestKey("", "");
        strings[numbers[5]] = decryptDigestKey("", "");
        strings[numbers[9]] = decryptXor("", "");
        strings[numbers[10]] = decryptDesTruncated("", "");
        strings[numbers[7]] = decryptDesTruncated("", "");
        strings[numbers[8]] = decryptDesTruncated("", "");
        strings[numbers[11]] = decryptDesTruncated("", "");
        strings[numbers[6]] = decryptDigestKey("", "");
        strings[numbers[12]] = decryptDesTruncated("", "");
    }

    private static void initNumbers() {
        // Builds the index table from expressions. numbers[0] is 0 because x & ~x is zero for any
        // x. numbers[1], numbers[2] and numbers[3] are the lengths of their literals: 1, 3 and 2.
        numbers = new int[14];
        numbers[0] = "   ".length() & ~"   ".length();
        numbers[1] = " ".length();
        numbers[2] = "   ".length();
        numbers[3] = "  ".length();
        numbers[4] = 0x65 ^ 0x61;
        numbers[5] = 0xb1 ^ 0xb4;
        numbers[6] = 0x27 ^ 0x30 ^ (0x28 ^ 0x34);
        numbers[7] = 0xa8 ^ 0x98 ^ (0x72 ^ 0x4a);
        numbers[8] = 118 + 132 - 169 + 88 ^ 150 + 69 - 203 + 144;
        numbers[9] = 0x76 ^ 0x39 ^ (0x3d ^ 0x74);
        numbers[10] = 157 + 164 - 200 + 52 ^ 3 + 45 - 25 + 147;
        numbers[11] = 0x29 ^ 0x32 ^ (0xd7 ^ 0xc6);
        numbers[12] = 0xd ^ 0x75 ^ (0x7c ^ 8);
        numbers[13] = 0x49 ^ 0x44;
    }

    /**
     * Resolves the Bukkit Player and its PlayerInventory from the SkyWarsPlayer, then builds the
     * first item. Java evaluates arguments left to right, so the material, the first XEnchantment
     * and the cell-6 call with numbers[1] (1) all run before the second XEnchantment and the
     * cell-5 call with numbers[2] (3). The second item goes to setSecondItem with an inventory
     * resolved through separate call sites.
     */
    @Override
    public void giveInventory(SkyWarsPlayer player) {
        PlayerInventory inv = weaponInventory(weaponPlayer(player));
        // The array length is numbers[1], which is 1, so slot numbers[0] (0) is its only element.
        ItemStack[] stacks = new ItemStack[numbers[1]];
        stacks[numbers[0]] = buildWeapon(enchantWeaponAgain(enchantWeapon(new ItemBuilder(weaponMaterial()), weaponFirstEnchantment(), numbers[1]),
                weaponSecondEnchantment(), numbers[2]));
        addItems(inv, stacks);
        setSecondItem(secondItemInventory(secondItemPlayer(player)),
                buildSecondItem(enchantSecondItem(new ItemBuilder(secondItemMaterial()), secondItemEnchantment(), numbers[2])));
    }

    /**
     * Links cell 0 on first use. Linkage.site calls bootstrap through bootstrapHandle with this
     * class's lookup, the name argument and the zero-argument XMaterial type. If linking throws a
     * LinkageError, that error is stored in the cell instead, so later calls rethrow it without
     * linking again.
     */
    private static XMaterial kitIcon() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly. The
            // (XMaterial) cast and the empty argument list give ()XMaterial, which Linkage.site
            // has already checked against materialType(). Any throwable is rethrown unchanged
            // through Linkage.pass.
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds the bootstrap method handle once and caches it in cell 1, which every other helper
     * shares. Reflective failures are mapped to the matching LinkageError by Linkage.failure so
     * the cell can hold them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(AssasineKit.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a stored error. A failed lookup therefore makes every helper's linking fail
        // with this same error, and each caller stores it in its own cell.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The (Lookup, String, MethodType)CallSite shape that bootstrap is declared with;
        // findStatic must match it exactly.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType materialType() {
        // Zero arguments returning XMaterial; shared by cells 0, 7 and 16.
        Class<?>[] parameters = {};
        return MethodType.methodType(XMaterial.class, parameters);
    }

    private static PlayerInventory weaponInventory(Player p0) {
        // Cell 2: takes a Player and yields a PlayerInventory, as inventoryType requires.
        // secondItemInventory uses the same type but its own cell 12, so the two sites link and
        // fail independently.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType inventoryType() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(PlayerInventory.class, parameters);
    }

    private static Player weaponPlayer(SkyWarsPlayer p0) {
        // Cell 3: the first step of giveInventory, turning the SkyWarsPlayer into the Player the
        // inventory lookup needs.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerType() {
        Class<?>[] parameters = {SkyWarsPlayer.class};
        return MethodType.methodType(Player.class, parameters);
    }

    private static ItemStack buildWeapon(ItemBuilder p0) {
        // Cell 4: turns the fully chained builder into the first ItemStack. Cell 14 uses the same
        // buildType for the second item.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType buildType() {
        Class<?>[] parameters = {ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, parameters);
    }

    private static ItemBuilder enchantWeaponAgain(ItemBuilder p0, XEnchantment p1, int p2) {
        // Cell 5: the outer call of the first item's chain, so it receives the builder already
        // returned by cell 6.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType enchantType() {
        // Shared by cells 5, 6 and 15. The int is primitive, so the exact invocation passes it
        // unboxed, and a boxed Integer would not match.
        Class<?>[] parameters = {ItemBuilder.class, XEnchantment.class, int.class};
        return MethodType.methodType(ItemBuilder.class, parameters);
    }

    private static ItemBuilder enchantWeapon(ItemBuilder p0, XEnchantment p1, int p2) {
        // Cell 6: the first call applied to the fresh builder in giveInventory, given numbers[1].
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial weaponMaterial() {
        // Cell 7: supplies the first item's material, the earliest value evaluated in that chain.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XEnchantment weaponFirstEnchantment() {
        // Cell 8: the XEnchantment handed to cell 6.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType enchantmentType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(XEnchantment.class, parameters);
    }

    private static XEnchantment weaponSecondEnchantment() {
        // Cell 9: the XEnchantment handed to cell 5.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static HashMap addItems(PlayerInventory p0, ItemStack[] p1) {
        // Cell 10: returns whatever map the target yields, and giveInventory ignores it. The raw
        // HashMap return must match addItemsType exactly for invokeExact to accept the call.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", addItemsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType addItemsType() {
        Class<?>[] parameters = {PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class, parameters);
    }

    private static void setSecondItem(PlayerInventory p0, ItemStack p1) {
        // Cell 11: setItemType declares void, so this invokeExact call has no cast and no result,
        // which keeps the two types identical.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setItemType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType setItemType() {
        Class<?>[] parameters = {PlayerInventory.class, ItemStack.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static PlayerInventory secondItemInventory(Player p0) {
        // Cell 12: the inventory for the second item, linked separately from cell 2.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", inventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player secondItemPlayer(SkyWarsPlayer p0) {
        // Cell 13: the Player for the second item, linked separately from cell 3.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemStack buildSecondItem(ItemBuilder p0) {
        // Cell 14: turns the second item's builder into its ItemStack.
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static ItemBuilder enchantSecondItem(ItemBuilder p0, XEnchantment p1, int p2) {
        // Cell 15: the only chained call for the second item, given numbers[2].
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XMaterial secondItemMaterial() {
        // Cell 16: the second item's material.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static XEnchantment secondItemEnchantment() {
        // Cell 17: the XEnchantment handed to cell 15.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enchantmentType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /** Lazily linked call sites, one cell per call site; a failed link is kept and rethrown. */
    private static final class Linkage {
        /**
         * Eighteen cells, indices 0 to 17, one per helper in this class. A null cell means that
         * site has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, and the method returns whatever the cell
            // holds afterwards. If two threads link the same site at once, both use the first
            // stored result and the other is discarded.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Throws the stored error on every call, so a site that failed once never retries
            // linking.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Runs the bootstrap with (lookup, name, type). A null result from bootstrap fails
                // the instanceof check below.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requiring the target type to equal the expected type means the later invokeExact
                // cannot fail on a type mismatch. A mismatch is reported here instead, while
                // linking.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters and Lookup first. It then runs
                // the bootstrap and passes the result through an identity handle for the class in
                // arguments[2], which converts it to that type or throws. Error handling matches
                // site.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the exception's type picks
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
            // IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // Attaches the original cause, or the exception itself when it has none, so the stack
            // trace still shows what the reflective lookup reported.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /** Rethrows any throwable without declaring it. */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // After erasure the cast to T is unchecked, so the throwable leaves unchanged even
            // when it is a checked exception. The RuntimeException return type only lets callers
            // write throw pass(...); no value is ever returned.
            throw (T) thrown;
        }
    }
}
