/*
 * Builds a SkyWars kit whose constructor and giveInventory reach every outside method through
 * lazily linked method handles instead of direct calls. The static initializer fills intConstants
 * first, then decodes strings with one block-cipher or XOR routine per entry, then builds
 * linkNames and classes from them. Each private helper owns one fixed slot in Linkage.cells. On
 * its first call it runs the bootstrap handle through site(), which calls bootstrap to turn one
 * encoded linkNames entry into a ConstantCallSite, and stores that call site or the LinkageError
 * it raised. Later calls reuse the stored target through invokeExact, and Linkage.pass rethrows
 * any exception from the target unchanged.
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
 * Kit subclass whose item choices, amounts and enchantment level come only from the linked call
 * sites and intConstants, so none of them can be read directly from this source.
 */
public class CreeperKit extends Kit {

    /**
     * The static initializer has already finished before this runs, so strings and intConstants
     * are filled when super is called.
     */
    public CreeperKit() {
        // Passes the first decoded string, the material from call site slot 0 and a new empty
        // list; the first construction links slot 0, and later instances reuse that cached call
        // site.
        super(strings[intConstants[0]],getMaterial(),new ArrayList<>());
    }

    /**
     * Adds four items in four separate statements, and each statement uses its own helpers with
     * distinct slot ids, so two helpers that share a MethodType still link and cache
     * independently.
     */
    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // Java evaluates arguments left to right, so the player and inventory are resolved before
        // the item is built; the amount comes from intConstants[2], and the HashMap that addItems
        // returns is discarded.
        addItems(getInventory(getPlayer(player)),buildItem(setAmount(new ItemBuilder(getMaterial5()),intConstants[2])));
        // Same shape as the first statement, using slots 8 to 13 and the amount intConstants[3].
        addItems1(getInventory1(getPlayer1(player)),buildItem1(setAmount1(new ItemBuilder(getMaterial11()),intConstants[3])));
        // Reuses the amount intConstants[2] from the first item but links its own slots, 14 to 19.
        addItems2(getInventory2(getPlayer2(player)),buildItem2(setAmount2(new ItemBuilder(getMaterial17()),intConstants[2])));
        // The last item gets an enchantment instead of an amount: getEnchantment (slot 25)
        // supplies the enchantment and intConstants[4] the level, and slots 20 to 24 and 26 handle
        // the rest.
        addItems3(getInventory3(getPlayer3(player)),buildItem3(addEnchantment(new ItemBuilder(getMaterial23()),getEnchantment(),intConstants[4])));
    }

    // Resolves an encoded member reference ("class:name:access:descriptor") into a constant call site
    private static CallSite bootstrap(MethodHandles.Lookup l, String n, MethodType t) throws NoSuchMethodException, IllegalAccessException {
        // The name n is a decimal index into linkNames, and the entry it selects names the class,
        // member, type and access kind to link.
        try {
            String[] data;
            // strings[1] is the separator, so data[0] is the class name, data[1] the member name,
            // data[2] a method descriptor or a class index, and data[3] an access marker.
            data = linkNames[Integer.parseInt(n)].split(strings[intConstants[1]]);
            // The one-argument Class.forName resolves through this class's own defining loader.
            Class<?> clazz = Class.forName(data[intConstants[0]]);
            n = data[intConstants[1]];
            MethodHandle handle = null;
            // Only the marker's length is used, never its characters, so changing a marker's
            // length changes which lookup runs.
            int access = data[intConstants[5]].length();
            // Lengths up to 2 mean a method: a length of exactly 2 selects findVirtual, and
            // shorter lengths select findStatic.
            if (access <= intConstants[6]) {
                // The descriptor is parsed with this class's loader so that plugin types such as
                // SkyWarsPlayer in it can be resolved.
                MethodType methodType = MethodType.fromMethodDescriptorString(data[intConstants[6]], CreeperKit.class.getClassLoader());
                if (access == intConstants[6]) {
                    handle = l.findVirtual(clazz, n, methodType);
                } else {
                    handle = l.findStatic(clazz, n, methodType);
                }
            } else {
                // For fields, data[2] is a decimal index into classes, which holds XMaterial and
                // XEnchantment, and it supplies the field's type.
                Class paramClass = classes[Integer.parseInt(data[intConstants[6]])];
                // A length of 3 gives an instance getter; lengths equal to intConstants[7] or
                // intConstants[8] give a static getter or an instance setter, and any other length
                // falls through to a static setter.
                if (access == intConstants[5]) {
                    handle = l.findGetter(clazz, n, paramClass);
                } else if (access == intConstants[7]) {
                    handle = l.findStaticGetter(clazz, n, paramClass);
                } else if (access == intConstants[8]) {
                    handle = l.findSetter(clazz, n, paramClass);
                } else {
                    handle = l.findStaticSetter(clazz, n, paramClass);
                }
            }
            // A ConstantCallSite's target can never change, so caching the call site in a Linkage
            // has the same effect as caching the handle.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Any failure is printed and null is returned; site() then rejects the null with a
            // ClassCastException, which it turns into a BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Entries are stored at fixed indices because the constructor, bootstrap and initLinkNames all
     * read strings by position, so moving an entry breaks those readers.
     */
    private static void initStrings() {
        strings = new String[intConstants[15]];
        strings[intConstants[0]] = decryptDes("", "");
        // This entry is the separator that bootstrap splits each link entry on.
        strings[intConstants[1]] = decryptDesDefault("", "");
        strings[intConstants[6]] = decryptXor("", "");
        strings[intConstants[5]] = decryptDesDefault("", "");
        strings[intConstants[7]] = decryptXor("", "");
        strings[intConstants[8]] = decryptXor("", "");
        strings[intConstants[2]] = decryptDes("", "");
        strings[intConstants[11]] = decryptXor("", "");
        strings[intConstants[12]] = decryptDesDefault("", "");
        strings[intConstants[13]] = decryptDes("", "");
        strings[intConstants[4]] = decryptDesDefault("", "");
        strings[intConstants[10]] = decryptDes("", "");
        strings[intConstants[9]] = decryptXor("", "");
        strings[intConstants[14]] = decryptDesDefault("", "");
    }

    /**
     * Hashes the key text as UTF-8 with MessageDigest and uses the full digest as key bytes, then
     * Base64-decodes the input, decrypts it and reads the result as UTF-8.
     */
    private static String decryptDesDefault(String obfuscatedContainer, String encryptionList) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(encryptionList.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            des.init(intConstants[6], key);
            return new String(des.doFinal(Base64.getDecoder().decode(obfuscatedContainer.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On any exception this prints the trace and returns null, and that null is then
            // stored in strings and may be copied into linkNames.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same as decryptDesDefault except that the digest is resized to intConstants[12] bytes and
     * the cipher is DES.
     */
    private static String decryptDes(String obfuscatedContainer, String encryptionList) {
        try {
            // Arrays.copyOf cuts the digest to the requested length, or pads it with zero bytes if
            // the digest is shorter.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(encryptionList.getBytes(StandardCharsets.UTF_8)), intConstants[12]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[6], key);
            return new String(des.doFinal(Base64.getDecoder().decode(obfuscatedContainer.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the cipher variants, this catches nothing, so malformed Base64 throws
     * IllegalArgumentException out of the static initializer, which surfaces as
     * ExceptionInInitializerError.
     */
    private static String decryptXor(String obfuscatedContainer, String encryptionList) {
        obfuscatedContainer = new String(Base64.getDecoder().decode(obfuscatedContainer.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder resultBuilder = new StringBuilder();
        char[] key = encryptionList.toCharArray();
        int keyIndex = intConstants[0];
        // Each character is XORed with one key character, and the key cycles: with a 3-character
        // key, counter values 3 and 4 use key[0] and key[1].
        for (char character : obfuscatedContainer.toCharArray()) {
            resultBuilder.append((char) (character ^ key[keyIndex % key.length]));
            keyIndex++;
        }
        return String.valueOf(resultBuilder);
    }

    /**
     * This must run before the other initializers because every later array size and index is read
     * from intConstants; entries 1, 5 and 6 are the plain literals 1, 3 and 2.
     */
    private static void initInts() {
        intConstants = new int[16];
        intConstants[0] = 2 & ~2;
        intConstants[1] = 1;
        intConstants[2] = 114 ^ 79 ^ (5 ^ 62);
        intConstants[3] = 50 ^ 34;
        intConstants[4] = 188 ^ 138 ^ (4 ^ 56);
        intConstants[5] = 3;
        // The value 2 serves several roles: the descriptor position in split link data, the cipher
        // decrypt mode, the method-kind length threshold, and the size of classes.
        intConstants[6] = 2;
        intConstants[7] = 132 ^ 128;
        intConstants[8] = 97 ^ 14 ^ (72 ^ 34);
        intConstants[9] = 12 ^ 0;
        intConstants[10] = 65 ^ 74;
        intConstants[11] = 197 ^ 194;
        intConstants[12] = 134 ^ 142;
        intConstants[13] = 20 ^ 29;
        intConstants[14] = 136 ^ 133;
        intConstants[15] = 201 ^ 199;

    }

    /**
     * Builds (Lookup, String, MethodType)CallSite, which matches bootstrap's parameters and return
     * type exactly; findStatic needs an exact match to locate it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parts = new Class<?>[]{MethodHandles.Lookup.class,String.class,MethodType.class};
        return MethodType.methodType(CallSite.class,parts);
    }

    /**
     * Holds the field types for getter and setter links, chosen by index from the link data.
     */
    private static Class[] classes;
    private static String[] strings;
    /**
     * Indexed by the call-site name that bootstrap parses.
     */
    private static String[] linkNames;
    private static int[] intConstants;

    static {
        // initStrings indexes by intConstants and initLinkNames copies from strings, so these
        // three calls must run in this order.
        initInts();
        initStrings();
        initLinkNames();
    }

    /**
     * Slot 1 caches the bootstrap MethodHandle itself, so every helper shares a single lookup of
     * it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CreeperKit.class,"",bootstrapType()),null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is turned into a LinkageError so that it can be cached and
                // rethrown like any other link failure.
                linkage = Linkage.keep(1,null,failure(e));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1,null,linkageError);
            }
        }
        // If the lookup failed, get() throws the same cached error on this call and on every later
        // call.
        return (MethodHandle) linkage.get();
    }

    /**
     * objects holds the lookup, the name and the requested MethodType, in that order, so
     * objects[2] is the type each caller's invokeExact will use.
     */
    private static Object site(MethodHandle mh, Object... objects) {
        try {
            Object site = mh.invokeWithArguments(objects);
            if (!(site instanceof CallSite))
                throw new ClassCastException();
            // Checking the type here moves a mismatch to link time: the WrongMethodTypeException
            // becomes a BootstrapMethodError, which the calling helper then caches.
            if (!((CallSite) site).getTarget().type().equals(objects[2]))
                throw new WrongMethodTypeException();
            return site;
        } catch (Error e) {
            // Errors, including LinkageErrors, pass through unchanged so that the helpers' catch
            // blocks can cache them.
            throw e;
        } catch (Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }

    /**
     * If the exception already carries a LinkageError as its cause, that error is returned as is.
     * Otherwise the exception type picks the error: for example, a NoSuchMethodException with no
     * cause becomes a NoSuchMethodError whose cause is that exception.
     */
    private static LinkageError failure(ReflectiveOperationException e) {
        if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
        }
        // This is the default for unrecognized exception types, and the checks below replace it
        // for known ones.
        LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
        if (e instanceof IllegalAccessException) {
            linkageError = new IllegalAccessError(e.getMessage());
        }
        if (e instanceof NoSuchMethodException) {
            linkageError = new NoSuchMethodError(e.getMessage());
        }
        if (e instanceof NoSuchFieldException) {
            linkageError = new NoSuchFieldError(e.getMessage());
        }
        // The original cause is kept if there is one, so the stack trace still points at the root
        // failure.
        linkageError.initCause(e.getCause() == null ? e : e.getCause());
        return linkageError;
    }

    // Maps call site ids to their encoded member references
    private static void initLinkNames() {
        // Each entry is copied from strings to the index that bootstrap will parse out of a call
        // site's name.
        linkNames = new String[intConstants[9]];
        linkNames[intConstants[10]] = strings[intConstants[6]];
        linkNames[intConstants[7]] = strings[intConstants[5]];
        linkNames[intConstants[8]] = strings[intConstants[7]];
        linkNames[intConstants[11]] = strings[intConstants[8]];
        linkNames[intConstants[2]] = strings[intConstants[2]];
        linkNames[intConstants[5]] = strings[intConstants[11]];
        linkNames[intConstants[4]] = strings[intConstants[12]];
        linkNames[intConstants[12]] = strings[intConstants[13]];
        linkNames[intConstants[6]] = strings[intConstants[4]];
        linkNames[intConstants[13]] = strings[intConstants[10]];
        linkNames[intConstants[0]] = strings[intConstants[9]];
        linkNames[intConstants[1]] = strings[intConstants[14]];
        // Field types are referenced by position 0 or 1 in link data, so reordering these two
        // entries changes which type a field link uses.
        classes = new Class[intConstants[6]];
        classes[intConstants[0]] = XMaterial.class;
        classes[intConstants[1]] = XEnchantment.class;
    }

    /**
     * Shared by getMaterial, getMaterial5, getMaterial11, getMaterial17 and getMaterial23; each
     * still links its own slot.
     */
    private static MethodType materialType() {
        Class<?>[] parts = new Class<?>[]{};
        return MethodType.methodType(XMaterial.class,parts);
    }

    /**
     * Slot 0. Every helper below follows this pattern: it reads its slot, links through site() on
     * a miss, stores the call site or the LinkageError with keep, then invokes the target.
     */
    private static XMaterial getMaterial() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If another thread stored first, keep returns that thread's Linkage, so all
                // callers use the same call site.
                linkage = Linkage.keep(0,site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0,null,linkageError);
            }
        }
        try {
            // invokeExact needs the call's static type to match the target exactly, here no
            // arguments and an XMaterial result, so the cast is part of that type.
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // Linkage.pass rethrows the target's exception without wrapping it, checked exceptions
            // included.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The (Player)PlayerInventory type shared by the four getInventory helpers.
     */
    private static MethodType inventoryType() {
        Class<?>[] parts = new Class<?>[]{Player.class};
        return MethodType.methodType(PlayerInventory.class,parts);
    }

    /**
     * Slot 2, used by the first statement in giveInventory.
     */
    private static PlayerInventory getInventory(Player player) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2,site(bootstrapHandle(),MethodHandles.lookup(),"",inventoryType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2,null,linkageError);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The (SkyWarsPlayer)Player type shared by the four getPlayer helpers.
     */
    private static MethodType playerType() {
        Class<?>[] parts = new Class<?>[]{SkyWarsPlayer.class};
        return MethodType.methodType(Player.class,parts);
    }

    /**
     * Slot 3; its result feeds getInventory in the first statement.
     */
    private static Player getPlayer(SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3,site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3,null,linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The (ItemBuilder)ItemStack type shared by the four buildItem helpers.
     */
    private static MethodType buildItemType() {
        Class<?>[] parts = new Class<?>[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class,parts);
    }

    /**
     * Slot 4; this turns the configured builder into the stack that addItems receives.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4,site(bootstrapHandle(),MethodHandles.lookup(),"",buildItemType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4,null,linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The (ItemBuilder, int)ItemBuilder type used by the three setAmount helpers.
     */
    private static MethodType setAmountType() {
        Class<?>[] parts = new Class<?>[]{ItemBuilder.class, int.class};
        return MethodType.methodType(ItemBuilder.class,parts);
    }

    /**
     * Slot 5; the returned builder, not the argument, is what buildItem receives.
     */
    private static ItemBuilder setAmount(ItemBuilder builder, int i) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5,site(bootstrapHandle(),MethodHandles.lookup(),"",setAmountType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5,null,linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder,i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 6; supplies the material for the first item's builder.
     */
    private static XMaterial getMaterial5() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6,site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6,null,linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The variadic parameter appears as a single ItemStack[] in the type, which is how invokeExact
     * receives it.
     */
    private static MethodType addItemsType() {
        Class<?>[] parts = new Class<?>[]{PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class,parts);
    }

    /**
     * Slot 7; itemStacks is passed as one array argument, which matches the ItemStack[] parameter
     * type.
     */
    private static HashMap addItems(PlayerInventory playerInventory, ItemStack... itemStacks) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7,site(bootstrapHandle(),MethodHandles.lookup(),"",addItemsType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7,null,linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(playerInventory,itemStacks);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 8, the inventory for the second statement.
     */
    private static PlayerInventory getInventory1(Player player) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8,site(bootstrapHandle(),MethodHandles.lookup(),"",inventoryType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8,null,linkageError);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 9, the player for the second statement.
     */
    private static Player getPlayer1(SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9,site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9,null,linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 10, which builds the second item.
     */
    private static ItemStack buildItem1(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10,site(bootstrapHandle(),MethodHandles.lookup(),"",buildItemType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(10,null,linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 11, which sets the second item's amount to the value passed in from giveInventory.
     */
    private static ItemBuilder setAmount1(ItemBuilder builder, int i) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11,site(bootstrapHandle(),MethodHandles.lookup(),"",setAmountType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(11,null,linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder,i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 12, the second item's material.
     */
    private static XMaterial getMaterial11() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12,site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(12,null,linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 13, which adds the second item; the result is discarded.
     */
    private static HashMap addItems1(PlayerInventory playerInventory, ItemStack... itemStacks) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13,site(bootstrapHandle(),MethodHandles.lookup(),"",addItemsType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(13,null,linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(playerInventory,itemStacks);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 14, the inventory for the third statement.
     */
    private static PlayerInventory getInventory2(Player player) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14,site(bootstrapHandle(),MethodHandles.lookup(),"",inventoryType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(14,null,linkageError);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 15, the player for the third statement.
     */
    private static Player getPlayer2(SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15,site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(15,null,linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 16, which builds the third item.
     */
    private static ItemStack buildItem2(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16,site(bootstrapHandle(),MethodHandles.lookup(),"",buildItemType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(16,null,linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 17, the amount for the third item.
     */
    private static ItemBuilder setAmount2(ItemBuilder builder, int i) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17,site(bootstrapHandle(),MethodHandles.lookup(),"",setAmountType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(17,null,linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder,i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 18, the third item's material.
     */
    private static XMaterial getMaterial17() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18,site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(18,null,linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 19, which adds the third item.
     */
    private static HashMap addItems2(PlayerInventory playerInventory, ItemStack... itemStacks) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19,site(bootstrapHandle(),MethodHandles.lookup(),"",addItemsType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(19,null,linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(playerInventory,itemStacks);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 20, the inventory for the fourth statement.
     */
    private static PlayerInventory getInventory3(Player player) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20,site(bootstrapHandle(),MethodHandles.lookup(),"",inventoryType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(20,null,linkageError);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 21, the player for the fourth statement.
     */
    private static Player getPlayer3(SkyWarsPlayer player) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21,site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(21,null,linkageError);
            }
        }
        try {
            return (Player) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 22, which builds the enchanted fourth item.
     */
    private static ItemStack buildItem3(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22,site(bootstrapHandle(),MethodHandles.lookup(),"",buildItemType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(22,null,linkageError);
            }
        }
        try {
            return (ItemStack) ((CallSite) linkage.get()).getTarget().invokeExact(builder);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (ItemBuilder, XEnchantment, int)ItemBuilder; the int is the level passed in from
     * giveInventory.
     */
    private static MethodType addEnchantmentType() {
        Class<?>[] parts = new Class<?>[]{ItemBuilder.class, XEnchantment.class, int.class};
        return MethodType.methodType(ItemBuilder.class,parts);
    }

    /**
     * Slot 23; this is the only helper that takes three arguments, and invokeExact passes all
     * three in declared order.
     */
    private static ItemBuilder addEnchantment(ItemBuilder builder, XEnchantment xEnchantment, int i) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23,site(bootstrapHandle(),MethodHandles.lookup(),"",addEnchantmentType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(23,null,linkageError);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(builder,xEnchantment,i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 24, the fourth item's material.
     */
    private static XMaterial getMaterial23() {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24,site(bootstrapHandle(),MethodHandles.lookup(),"",materialType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(24,null,linkageError);
            }
        }
        try {
            return (XMaterial) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * A no-argument type that returns XEnchantment, used only by getEnchantment.
     */
    private static MethodType enchantmentType() {
        Class<?>[] parts = new Class<?>[]{};
        return MethodType.methodType(XEnchantment.class,parts);
    }

    /**
     * Slot 25, which supplies the enchantment that addEnchantment receives.
     */
    private static XEnchantment getEnchantment() {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25,site(bootstrapHandle(),MethodHandles.lookup(),"",enchantmentType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(25,null,linkageError);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 26, the highest id, which is why cells has 27 slots.
     */
    private static HashMap addItems3(PlayerInventory playerInventory, ItemStack... itemStacks) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26,site(bootstrapHandle(),MethodHandles.lookup(),"",addItemsType()),null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(26,null,linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linkage.get()).getTarget().invokeExact(playerInventory,itemStacks);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each lazily linked call site, or the error raised while linking it
    private static final class Linkage {
        /**
         * Because T is erased, the cast is unchecked and the throwable leaves unchanged; the
         * RuntimeException return type lets callers write throw Linkage.pass(...) so the compiler
         * accepts it.
         */
        static <T extends Throwable>RuntimeException pass(Throwable throwable)throws T {
            throw (T) throwable;
        }

        /**
         * Each helper owns one fixed index from 0 to 26, and index 1 holds the bootstrap handle
         * rather than a call site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(27);
        /**
         * Holds a CallSite for helper slots and a MethodHandle for slot 1.
         */
        final Object value;
        /**
         * When non-null, get() throws it instead of returning value.
         */
        private final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot, so the first stored result wins and every
         * caller gets back that same Linkage.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id,null,new Linkage(value,error));
            return cells.get(id);
        }

        /**
         * A cached failure is rethrown on every access, so a link that failed is never retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
    }
}
