/*
 * Gives a SkyWars player three item grants: a stack of 32 of one material, a stack of 6 of
 * another, and one item carrying a single enchantment at level 1 that is passed to setItem. Every
 * game call goes through a private helper that links lazily. On first use the helper invokes the
 * static bootstrap method through a cached handle. That method reads the bootstrapArgs entry
 * chosen by the call-site name, looks up a method or field handle, and wraps it in a
 * ConstantCallSite. Linkage keeps that call site, or the LinkageError raised while linking, in a
 * slot per helper. The static initializer fills intConstants before strings and bootstrapArgs,
 * because both later steps index through intConstants.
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

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Kit subclass whose item grants and constructor arguments all come from call sites resolved at
 * run time rather than from direct calls.
 */
public class WolfsjungeKit extends Kit {
    /**
     * Each of the three grants resolves the player and the inventory again through its own
     * call-site slots (0/2, then 7/8, then 14/15), so each grant links and caches independently of
     * the others. The grants run in a fixed order: the 32-stack is added first, then the 6-stack,
     * then the enchanted item is set.
     */
    @Override
    public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
        PlayerInventory playerInventory = getInventory(
                getPlayer(skyWarsPlayer));
        // A one-element array is built because addItems takes an ItemStack array rather than a
        // single stack.
        ItemStack[] itemStacks = new ItemStack[1];
        // Builder chain for the first grant: the material comes from slot 5, the amount 32 is
        // applied through slot 4, and slot 3 builds the stack. The HashMap returned by addItems is
        // not used.
        itemStacks[0] = build(setAmount(new ItemBuilder(getMaterial()), 32));
        addItems(playerInventory, itemStacks);
        PlayerInventory secondInventory = getInventoryAgain(getPlayerAgain(skyWarsPlayer));
        ItemStack[] secondStacks = new ItemStack[1];
        // The second grant repeats the same chain through slots 11, 10 and 9 with an amount of 6,
        // so it can resolve to a different material than the first grant.
        secondStacks[0] = buildAgain(setAmountAgain(new ItemBuilder(getMaterialAgain()), 6));
        addItemsAgain(secondInventory, secondStacks);
        // No amount is set on the third item. Its enchantment comes from slot 19 and is added at
        // level 1 through slot 17. The result goes to setItem (slot 13) instead of addItems.
        setItem(getInventoryThird(getPlayerThird(skyWarsPlayer)),
                buildThird(addEnchant(new ItemBuilder(getMaterialThird()),
                                        getEnchantment(), 1)));
    }

    // Resolves the method or field handle encoded in bootstrapArgs for a call site index.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String callerMethodName,
                                      MethodType callerMethodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // callerMethodName is parsed as a decimal index into bootstrapArgs. The entry is split
            // on the separator held in strings[1] into four parts: declaring class name, member
            // name, a descriptor or class index, and a marker whose length picks the lookup kind.
            // A name that is not a number throws NumberFormatException, which the catch below
            // turns into a null result.
            String[] info = bootstrapArgs[Integer.parseInt(callerMethodName)]
                    .split(strings[1]);
            // Class.forName uses the caller's loader to resolve the declaring class. A missing
            // class ends in the catch block.
            Class<?> declaringClass = Class.forName(
                    info[0]);
            String linkedMethodName = info[1];
            MethodHandle handle = null;
            // Only the length of info[3] matters, not its characters. A length of 0 or 1 gives
            // findStatic and 2 gives findVirtual. A length of 3 gives a getter, 4 a static getter
            // and 5 a setter. Any greater length falls through to a static setter.
            int refType = info[3].length();
            if (refType <= 2) {
                // For method kinds, info[2] is a JVM method descriptor. It is parsed with this
                // class's loader so that game types such as ItemBuilder resolve the same way as in
                // the typed helpers.
                MethodType linkedMethodType = MethodType.fromMethodDescriptorString(
                        info[2],
                        WolfsjungeKit.class.getClassLoader());
                // findVirtual prepends the receiver type to the parameters. For example, a virtual
                // build gives the type (ItemBuilder)ItemStack, which is what typeBuild asks for.
                if (refType == 2) {
                    handle = lookup.findVirtual(declaringClass, linkedMethodName,
                                                linkedMethodType);
                } else {
                    handle = lookup.findStatic(declaringClass, linkedMethodName,
                                               linkedMethodType);
                }
            } else {
                // For field kinds, info[2] is a decimal index into classes, which gives the field
                // type. Enchantment and XMaterial are the only types placed in classes, so a
                // getter can produce only one of those.
                Class<?> linkedClass = classes[Integer.parseInt(
                        info[2])];
                if (refType == 3) {
                    handle = lookup.findGetter(declaringClass, linkedMethodName,
                                                linkedClass);
                } else if (refType == 4) {
                    handle = lookup.findStaticGetter(declaringClass, linkedMethodName,
                                                       linkedClass);
                } else if (refType == 5) {
                    handle = lookup.findSetter(declaringClass, linkedMethodName,
                                                       linkedClass);
                } else {
                    handle = lookup.findStaticSetter(declaringClass, linkedMethodName,
                                                       linkedClass);
                }
            }
            // A ConstantCallSite fixes the target permanently. Linkage.link then checks that the
            // target's type equals the type the helper requested.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            // Lookup failures (NoSuchMethodException, IllegalAccessException and others) are
            // caught here as well. They are printed and then surface only as the null returned
            // below.
            e.printStackTrace();
        }
        // A null result makes Linkage.link throw ClassCastException, which is wrapped in
        // BootstrapMethodError. The helper then caches that error for its slot.
        return null;
    }

    /**
     * Table of small integers that the rest of the class uses as array indices and sizes in place
     * of literals. Changing an entry changes every slot that reads it.
     */
    private static int[] intConstants;
    /**
     * Decoded texts. Slot 1 supplies the separator for bootstrapArgs entries, and the slot at
     * intConstants[0] supplies the kit's constructor argument.
     */
    private static String[] strings;
    /**
     * One descriptor string per call site, selected by the call-site name parsed in bootstrap.
     */
    private static String[] bootstrapArgs;
    /**
     * Field types for getter and setter lookups, indexed by the number in a descriptor's third
     * part.
     */
    private static Class<?>[] classes;

    static {
        // The order is required. initStrings indexes with intConstants, and initBootstrapArgs
        // copies from strings, so swapping these calls would fail with NullPointerException during
        // class initialization.
        initIntConstants();
        initStrings();
        initBootstrapArgs();
    }

    /**
     * Every entry is a constant expression evaluated once at class load. The array holds 15
     * entries, and other methods refer to them only by position.
     */
    private static void initIntConstants() {
        WolfsjungeKit.intConstants = new int[15];
        WolfsjungeKit.intConstants[0] = (0x42 ^ 0x60 ^ (0xb0 ^ 0x94)) & (56 + 24 - 16 + 117 ^ 34 + 115 - 120 + 150 ^ -" ".length());
        WolfsjungeKit.intConstants[1] = " ".length();
        WolfsjungeKit.intConstants[2] = 0x73 ^ 0x53;
        WolfsjungeKit.intConstants[3] = 0xb1 ^ 0xb7;
        WolfsjungeKit.intConstants[4] = "   ".length();
        WolfsjungeKit.intConstants[5] = "  ".length();
        WolfsjungeKit.intConstants[6] = 0xb3 ^ 0xb7;
        WolfsjungeKit.intConstants[7] = 0x41 ^ 0x22 ^ (0xd8 ^ 0xbe);
        WolfsjungeKit.intConstants[8] = 0x86 ^ 0x8d;
        WolfsjungeKit.intConstants[9] = 0xec ^ 0xbc ^ (0x1a ^ 0x43);
        WolfsjungeKit.intConstants[10] = 0x4c ^ 0x4b;
        WolfsjungeKit.intConstants[11] = 9 + 56 - -47 + 29 ^ 8 + 79 - 39 + 87;
        WolfsjungeKit.intConstants[12] = 16 + 7 - -134 + 14 ^ 97 + 47 - 17 + 36;
        WolfsjungeKit.intConstants[13] = 0x68 ^ 0x37 ^ (0x62 ^ 0x31);
        WolfsjungeKit.intConstants[14] = 148 + 15 - 132 + 159 ^ 41 + 148 - 92 + 82;
    }

    private static void initBootstrapArgs() {
        // The array size and each target index come from intConstants. Every entry is a reference
        // copied from strings, so an entry that failed to decode stays null here.
        WolfsjungeKit.bootstrapArgs = new String[WolfsjungeKit.intConstants[8]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[6]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[5]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[7]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[4]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[3]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[6]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[9]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[7]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[1]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[3]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[0]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[10]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[11]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[12]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[10]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[9]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[4]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[11]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[12]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[8]];
        WolfsjungeKit.bootstrapArgs[WolfsjungeKit.intConstants[5]] = WolfsjungeKit.strings[WolfsjungeKit.intConstants[13]];
        // classes is sized from intConstants[5], but only two positions are assigned, holding
        // Enchantment and XMaterial.
        WolfsjungeKit.classes = new Class<?>[WolfsjungeKit.intConstants[5]];
        WolfsjungeKit.classes[WolfsjungeKit.intConstants[1]] = Enchantment.class;
        WolfsjungeKit.classes[WolfsjungeKit.intConstants[0]] = XMaterial.class;
    }

    private static void initStrings() {
        // Each slot is filled by one of three decoders. The DES-based decoders return null on any
        // failure, and that null later surfaces as a NullPointerException in bootstrap's split or
        // in the constructor.
        WolfsjungeKit.strings = new String[WolfsjungeKit.intConstants[14]];
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[0]] = decryptDes(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[1]] = xorDecode(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[5]] = xorDecode(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[4]] = xorDecode(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[6]] = xorDecode(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[7]] = decryptDesRaw(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[3]] = decryptDesRaw(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[10]] = xorDecode(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[12]] = decryptDesRaw(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[9]] = xorDecode(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[11]] = decryptDes(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[8]] = decryptDesRaw(
                "",
                "");
        WolfsjungeKit.strings[WolfsjungeKit.intConstants[13]] = decryptDesRaw(
                "",
                "");
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, and then XORs each character with the key
     * character at the same position modulo the key length. With a 3-character key, text
     * characters 0, 1, 2, 3 use key characters 0, 1, 2, 0.
     */
    private static String xorDecode(String s, String key) {
        StringBuilder result = new StringBuilder();
        byte[] bytes = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
        s = new String(bytes, StandardCharsets.UTF_8);
        // i and j start at the same value and advance together. i only selects the key character,
        // and j walks the text.
        for (int i = WolfsjungeKit.intConstants[0], j = WolfsjungeKit.intConstants[0];
             j < s.toCharArray().length; j++, i++) {
            // The XOR is done on chars, so the result can contain any UTF-16 unit, not only bytes.
            result.append((char) (s.toCharArray()[j] ^ key.toCharArray()[i % key.toCharArray().length]));
        }
        return String.valueOf(result);
    }

    /**
     * Hashes the key text with MessageDigest, trims or zero-pads the digest to the length in
     * intConstants[12], and uses those bytes as a DES key. It then decrypts the Base64-decoded
     * input and returns it as UTF-8. Any failure is printed and returns null.
     */
    private static String decryptDes(String encryptedText, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf cuts a longer digest down, or pads a shorter one with zero bytes, to
            // exactly intConstants[12] bytes.
            keyBytes = Arrays.copyOf(keyBytes, WolfsjungeKit.intConstants[12]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The mode passed to cipher.init is taken from the constant table rather than written
            // as a Cipher field.
            cipher.init(WolfsjungeKit.intConstants[5], secretKey);
            byte[] bytes = encryptedText.getBytes(StandardCharsets.UTF_8);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(bytes));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes, except that the full digest is used as the key without trimming.
     * The key and cipher algorithms come from this method's own arguments to SecretKeySpec and
     * Cipher.getInstance.
     */
    private static String decryptDesRaw(String encryptedText, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(WolfsjungeKit.intConstants[5], secretKey);
            byte[] bytes = encryptedText.getBytes(StandardCharsets.UTF_8);
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(bytes));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses call-site slot 0. On the first call it links a call site of type
     * (Player)PlayerInventory through the bootstrap handle and stores it. Later calls reuse the
     * stored call site, or rethrow the stored error, without linking again.
     */
    private static PlayerInventory getInventory(Player player) {
        // A null slot means nothing has been linked yet. Once filled, a slot is never replaced
        // because store only writes into a null slot.
        Linkage linked = WolfsjungeKit.Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(0,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeGetInventory()),
                               null);
            } catch (LinkageError error) {
                // A linking failure is cached as well, so every later call to this helper rethrows
                // the same LinkageError instead of retrying.
                linked = WolfsjungeKit.Linkage
                        .store(0,
                               null,
                               error);
            }
        }
        try {
            // invokeExact requires the call's static type to match the target exactly. The Player
            // argument and the PlayerInventory cast together form (Player)PlayerInventory, which
            // link has already verified.
            return (PlayerInventory) ((CallSite) linked.get()).getTarget()
                    .invokeExact(player);
        } catch (Throwable thrown) {
            // rethrow lets any Throwable from the target, checked or not, propagate unchanged
            // without being declared.
            throw WolfsjungeKit.Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to this class's static bootstrap method. Every other helper calls
     * this first while linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(1,
                               MethodHandles.lookup()
                                       .findStatic(
                                               WolfsjungeKit.class,
                                               "",
                                               typeBootstrap()),
                               null);
            } catch (ReflectiveOperationException error) {
                // A ReflectiveOperationException from findStatic is turned into the matching
                // LinkageError, so the cache only ever stores errors of that type.
                linked = WolfsjungeKit.Linkage
                        .store(1,
                               null,
                               WolfsjungeKit.Linkage.failure(error));
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(1,
                               null,
                               error);
            }
        }
        // If the lookup failed, get throws the cached error here, and the calling helper's
        // LinkageError handler caches it in its own slot too.
        return (MethodHandle) linked.get();
    }

    /**
     * This must match bootstrap's exact signature (Lookup, String, MethodType) returning CallSite,
     * or findStatic cannot find it.
     */
    private static MethodType typeBootstrap() {
        return MethodType.methodType(CallSite.class, new Class[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        });
    }

    /**
     * Shared by slots 0, 7 and 14.
     */
    private static MethodType typeGetInventory() {
        return MethodType.methodType(PlayerInventory.class, new Class[]{
                Player.class
        });
    }

    /**
     * Slot 2. Same link-once scheme as getInventory, with type (SkyWarsPlayer)Player, which slots
     * 8 and 15 also use.
     */
    private static Player getPlayer(SkyWarsPlayer skyWarsPlayer) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(2,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeGetPlayer()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(2,
                               null,
                               error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget()
                    .invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeGetPlayer() {
        return MethodType.methodType(Player.class, new Class[]{
                SkyWarsPlayer.class
        });
    }

    /**
     * Slot 3. Links a call site of type (ItemBuilder)ItemStack, the same type used by slots 9 and
     * 16.
     */
    private static ItemStack build(ItemBuilder itemBuilder) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(3,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeBuild()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(3,
                               null,
                               error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget()
                    .invokeExact(itemBuilder);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeBuild() {
        return MethodType.methodType(ItemStack.class, new Class[]{
                ItemBuilder.class
        });
    }

    /**
     * Slot 4. The amount is a primitive int, so the call type must use Integer.TYPE, not
     * Integer.class, for invokeExact to match.
     */
    private static ItemBuilder setAmount(ItemBuilder itemBuilder, int amount) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(4,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeSetAmount()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(4,
                               null,
                               error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget()
                    .invokeExact(itemBuilder, amount);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeSetAmount()
    {
        // The parameter order (builder, then int) must match the argument order of the invokeExact
        // calls in setAmount and setAmountAgain.
        return MethodType.methodType(ItemBuilder.class, new Class[]{
                ItemBuilder.class,
                Integer.TYPE
        });
    }

    /**
     * Slot 5. The target takes no arguments, so it can only be a static method or a static getter.
     */
    private static XMaterial getMaterial() {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(5,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeMaterial()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(5,
                               null,
                               error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeMaterial() {
        // Shared by slots 5, 11, 18 and 20.
        return MethodType.methodType(XMaterial.class, new Class[0]);
    }

    /**
     * Slot 6. The declared return type is the raw HashMap, so the linked target must return
     * exactly HashMap for the type check in link to pass.
     */
    private static HashMap addItems(PlayerInventory playerInventory, ItemStack[] itemStack) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(6,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeAddItems()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(6,
                               null,
                               error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget()
                    .invokeExact(playerInventory, itemStack);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeAddItems() {
        // The array parameter is ItemStack[].class. The caller's array is passed as a single
        // argument rather than spread out.
        return MethodType.methodType(HashMap.class, new Class[]{
                PlayerInventory.class,
                ItemStack[].class
        });
    }

    /**
     * Slot 7 has the same type as slot 0 but is linked and cached on its own.
     */
    private static PlayerInventory getInventoryAgain(
            Player player) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(7,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeGetInventory()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(7,
                               null,
                               error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget()
                    .invokeExact(player);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 8, an independent copy of getPlayer's linking.
     */
    private static Player getPlayerAgain(SkyWarsPlayer skyWarsPlayer) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(8,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeGetPlayer()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(8,
                               null,
                               error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget()
                    .invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 9, an independent copy of build's linking.
     */
    private static ItemStack buildAgain(ItemBuilder itemBuilder) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(9,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeBuild()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(9,
                               null,
                               error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget()
                    .invokeExact(itemBuilder);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 10, an independent copy of setAmount's linking with the same
     * (ItemBuilder,int)ItemBuilder type.
     */
    private static ItemBuilder setAmountAgain(
            ItemBuilder itemBuilder, int amount) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(10,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeSetAmount()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(10,
                               null,
                               error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget()
                    .invokeExact(itemBuilder, amount);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 11. The second grant's material is resolved here, separately from slot 5.
     */
    private static XMaterial getMaterialAgain() {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(11,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeMaterial()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(11,
                               null,
                               error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 12, an independent copy of addItems' linking.
     */
    private static HashMap addItemsAgain(PlayerInventory playerInventory, ItemStack[] itemStack) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(12,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeAddItems()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(12,
                               null,
                               error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget()
                    .invokeExact(playerInventory, itemStack);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 13. The target must return void.
     */
    private static void setItem(PlayerInventory playerInventory, ItemStack itemStack) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(13,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeSetItem()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(13,
                               null,
                               error);
            }
        }
        // The invokeExact call is a statement with no cast, so its symbolic return type is void,
        // which matches typeSetItem.
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(playerInventory, itemStack);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Void.TYPE is the primitive void class that a void-returning target's MethodType needs.
     */
    private static MethodType typeSetItem() {
        return MethodType.methodType(Void.TYPE, new Class[]{
                PlayerInventory.class,
                ItemStack.class
        });
    }

    /**
     * Slot 14. Resolves the inventory for the third grant.
     */
    private static PlayerInventory getInventoryThird(
            Player player) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(14,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeGetInventory()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(14,
                               null,
                               error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget()
                    .invokeExact(player);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 15. Resolves the player for the third grant.
     */
    private static Player getPlayerThird(
            SkyWarsPlayer skyWarsPlayer) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(15,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeGetPlayer()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(15,
                               null,
                               error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget()
                    .invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 16. Builds the enchanted item.
     */
    private static ItemStack buildThird(ItemBuilder itemBuilder) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(16,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeBuild()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(16,
                               null,
                               error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget()
                    .invokeExact(itemBuilder);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 17. The arguments must be passed in the order builder, enchantment, int level to match
     * typeAddEnchant exactly.
     */
    private static ItemBuilder addEnchant(ItemBuilder itemBuilder, Enchantment enchantment, int level) {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(17,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeAddEnchant()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(17,
                               null,
                               error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget()
                    .invokeExact(itemBuilder, enchantment, level);
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeAddEnchant()
    {
        // The level is a primitive int here as well, so invokeExact with the literal 1 in
        // giveInventory matches.
        return MethodType.methodType(ItemBuilder.class, new Class[]{
                ItemBuilder.class,
                Enchantment.class,
                Integer.TYPE
        });
    }

    /**
     * Slot 18. Supplies the base material of the enchanted item.
     */
    private static XMaterial getMaterialThird() {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(18,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeMaterial()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(18,
                               null,
                               error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    /**
     * Slot 19. A no-argument target returning Enchantment. If it is a field, the descriptor's
     * class index must point at Enchantment in classes.
     */
    private static Enchantment getEnchantment() {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(19,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeEnchantment()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(19,
                               null,
                               error);
            }
        }
        try {
            return (Enchantment) ((CallSite) linked.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }

    private static MethodType typeEnchantment()
    {
        return MethodType.methodType(Enchantment.class, new Class[0]);
    }

    /**
     * Slot 20, called only from the constructor.
     */
    private static XMaterial getMaterialFour() {
        Linkage linked = WolfsjungeKit.Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = WolfsjungeKit.Linkage
                        .store(20,
                               WolfsjungeKit.Linkage.link(
                                       bootstrapHandle(),
                                       MethodHandles.lookup(),
                                       "",
                                       typeMaterial()),
                               null);
            } catch (LinkageError error) {
                linked = WolfsjungeKit.Linkage
                        .store(20,
                               null,
                               error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget()
                    .invokeExact();
        } catch (Throwable thrown) {
            throw WolfsjungeKit.Linkage.rethrow(
                    thrown);
        }
    }
    /**
     * Class initialization finishes before any constructor runs, so strings is already filled. The
     * material comes from slot 20, and each kit gets its own new empty ArrayList.
     */
    public WolfsjungeKit() {
        super(WolfsjungeKit.strings[WolfsjungeKit.intConstants[0]],
              getMaterialFour(), new ArrayList<>());
    }

    // Caches the linked target or linkage error of each call site by index.
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 through 20. A new helper needs the size raised and an
         * unused index.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<Linkage>(21);
        /**
         * Holds either the CallSite or MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed. get checks it first.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot. The read-back returns whichever entry won,
         * so two threads linking slot 4 at once both use the first stored call site, and the other
         * one is discarded.
         */
        static Linkage store(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * A cached error is thrown on every call, so a failed slot never retries linking.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args is (lookup, name, MethodType), so args[2] is the type the caller expects. Errors
         * pass through unchanged, and any other Throwable becomes a BootstrapMethodError, which
         * the helpers catch as LinkageError.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                // For example, bootstrap returning null after a failed lookup lands here and
                // becomes a BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Comparing against args[2] makes sure the later invokeExact in the helper cannot
                // fail with a type mismatch.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable b) {
                throw new BootstrapMethodError(b);
            }
        }

        /**
         * Checks that the bootstrap handle takes at least two parameters with Lookup first,
         * invokes it, and passes the result through an identity handle of the class in args[2].
         * The invoke call converts the result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable b) {
                throw new BootstrapMethodError(b);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError. If its cause is already a LinkageError,
         * that cause is returned. Otherwise IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The new error has no cause yet, so initCause succeeds. It records the original
            // cause, or the exception itself when there is none.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast is erased at run time, so the original Throwable is thrown as is and
         * the method never returns normally. Its RuntimeException return type lets callers write
         * throw in front of the call.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
