/*
 * Defines a SkyWars kit whose giveInventory builds five ItemStacks through ItemBuilder and hands
 * each one to a handle that takes the player's PlayerInventory. Every call to another type goes
 * through a per-call helper. The helper reads its own cell in CallSiteCache, and on a miss it
 * invokes the bootstrap lllIlIllIIII, which turns a spec string decoded at class initialisation
 * into a method or field handle. Static initialisation has to run initIntConstants, then
 * initStrings, then initSpecs, because each step reads arrays filled by the one before. Linked
 * sites and linkage errors share one 31-cell array, and each cell is written at most once per
 * class load.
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

public class GoldKit extends Kit {

    /**
     * Index table. Most array sizes and subscripts in the class are read from here; for example
     * intConstants[7] is 13 (the spec count) and intConstants[16] is 15 (the decoded string
     * count).
     */
    private static int[] intConstants;
    /**
     * Strings decoded once at class initialisation. Slot 0 is the kit name, slot 1 is the
     * separator the bootstrap splits specs on, and slots 2 to 14 are copied into bootstrapSpecs.
     */
    private static String[] decodedStrings;
    /**
     * One spec per indexed call site. The bootstrap splits each spec into an owner class name, a
     * member name, a descriptor or class index, and a kind string.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for field-handle specs, chosen by the index in a spec's third part: 0 selects
     * XMaterial and 1 selects XEnchantment.
     */
    private static Class[] classConstants;

    static {
        // This order is required. initStrings subscripts through intConstants, and initSpecs
        // copies entries out of decodedStrings, so any other order would index a null array.
        initIntConstants();
        initStrings();
        initSpecs();
    }

    public GoldKit() {
        // Takes the kit name from decoded slot 0 and the material from call-site cell 30, and
        // passes a fresh empty ArrayList. Static initialisation has already finished by the time
        // any instance is built, so both values are ready.
        super(decodedStrings[intConstants[0]], getMaterial6(), new ArrayList<>());
    }

    private static void initIntConstants() {
        // Seventeen entries. Most of them map an index to a different value; for example
        // intConstants[5] is 2, and intConstants[13] is 8.
        intConstants = new int[17];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 32;
        intConstants[3] = 3;
        intConstants[4] = 5;
        intConstants[5] = 2;
        intConstants[6] = 4;
        intConstants[7] = 13;
        intConstants[8] = 7;
        intConstants[9] = 11;
        intConstants[10] = 6;
        intConstants[11] = 12;
        intConstants[12] = 9;
        intConstants[13] = 8;
        intConstants[14] = 10;
        intConstants[15] = 14;
        intConstants[16] = 15;
    }

    private static void initSpecs() {
        // Thirteen slots, and the assignments below fill every one of them (0 to 12). The mapping
        // is a permutation; for example bootstrapSpecs[7] receives decodedStrings[2], and
        // bootstrapSpecs[1] receives decodedStrings[14].
        bootstrapSpecs = new String[intConstants[7]];
        bootstrapSpecs[intConstants[8]] = decodedStrings[intConstants[5]];
        bootstrapSpecs[intConstants[6]] = decodedStrings[intConstants[3]];
        bootstrapSpecs[intConstants[9]] = decodedStrings[intConstants[6]];
        bootstrapSpecs[intConstants[5]] = decodedStrings[intConstants[4]];
        bootstrapSpecs[intConstants[0]] = decodedStrings[intConstants[10]];
        bootstrapSpecs[intConstants[11]] = decodedStrings[intConstants[8]];
        bootstrapSpecs[intConstants[12]] = decodedStrings[intConstants[13]];
        bootstrapSpecs[intConstants[13]] = decodedStrings[intConstants[12]];
        bootstrapSpecs[intConstants[10]] = decodedStrings[intConstants[14]];
        bootstrapSpecs[intConstants[14]] = decodedStrings[intConstants[9]];
        bootstrapSpecs[intConstants[4]] = decodedStrings[intConstants[11]];
        bootstrapSpecs[intConstants[3]] = decodedStrings[intConstants[7]];
        bootstrapSpecs[intConstants[1]] = decodedStrings[intConstants[15]];
        // Two field types, indexed 0 and 1, which is the range a field spec's third part may name.
        classConstants = new Class[intConstants[5]];
        classConstants[intConstants[0]] = XMaterial.class;
        classConstants[intConstants[1]] = XEnchantment.class;
    }

    private static void initStrings() {
        // Fifteen slots, and each slot 0 to 14 is assigned exactly once below. Each slot uses one
        // of three decoders, and a decoder that fails leaves null in its slot.
        decodedStrings = new String[intConstants[16]];
        decodedStrings[intConstants[0]] = decryptDes("", "");
        decodedStrings[intConstants[1]] = decodeXor("", "");
        decodedStrings[intConstants[5]] = decodeXor("", "");
        decodedStrings[intConstants[3]] = decryptDesDefault("", "");
        decodedStrings[intConstants[6]] = decodeXor("", "");
        decodedStrings[intConstants[4]] = decodeXor("", "");
        decodedStrings[intConstants[10]] = decryptDesDefault("", "");
        decodedStrings[intConstants[8]] = decryptDesDefault("", "");
        decodedStrings[intConstants[13]] = decodeXor("", "");
        decodedStrings[intConstants[12]] = decryptDes("", "");
        decodedStrings[intConstants[14]] = decryptDesDefault("", "");
        decodedStrings[intConstants[9]] = decodeXor("", "");
        decodedStrings[intConstants[11]] = decryptDesDefault("", "");
        decodedStrings[intConstants[7]] = decryptDes("", "");
        decodedStrings[intConstants[15]] = decryptDes("", "");
    }

    private static String decodeXor(String text, String key) {
        // The text is Base64-decoded and read as UTF-8 first, so the XOR works on chars rather
        // than raw bytes.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char c : text.toCharArray()) {
            // Key chars repeat in a cycle: char i is XORed with key char i modulo the key length.
            // For example, with a two-char key, text char 2 reuses key char 0. A non-empty text
            // therefore needs a non-empty key.
            builder.append((char)(c ^ keyChars[index % keyChars.length]));
            ++index;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String text, String key) {
        try {
            // The digest of the key is cut or padded to intConstants[13] = 8 bytes, the length a
            // DES key takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[13]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // intConstants[5] is 2, which equals Cipher.DECRYPT_MODE, so this decrypts the
            // Base64-decoded text.
            cipher.init(intConstants[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure (an unknown algorithm, a bad padding, or bad Base64) is printed and
            // turned into a null result instead of stopping class initialisation.
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDesDefault(String text, String key) {
        try {
            // Unlike decryptDes, the full digest becomes the key with no truncation. The digest
            // and cipher algorithms are whatever names these calls carry.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Same decrypt mode (2) as decryptDes, and the same null-on-failure rule applies
            // below.
            cipher.init(intConstants[5], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Bootstrap for the call sites below; it is looked up reflectively by name.
    private static CallSite lllIlIllIIII(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The name argument is parsed as a spec index. The spec is then split on decoded slot
            // 1, which String.split treats as a regular expression.
            String[] parts = bootstrapSpecs[Integer.parseInt(index)].split(decodedStrings[intConstants[1]]);
            Class<?> owner = Class.forName(parts[intConstants[0]]);
            String name = parts[intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth part picks the handle kind. Lengths 0 to 2 mean a method; 3
            // to 5 mean a getter, static getter or setter; any greater length means a static
            // setter.
            int kind = parts[intConstants[3]].length();
            if (kind <= intConstants[5]) {
                // For methods, the third part is a JVM method descriptor, resolved with this
                // class's loader so that plugin types such as ItemBuilder can be found.
                MethodType methodDesc = MethodType.fromMethodDescriptorString(parts[intConstants[5]],
                        GoldKit.class.getClassLoader());
                // Length 2 gives a virtual handle whose first parameter is the receiver; lengths 0
                // and 1 give a static handle. For example, a kind string of two characters for an
                // owner whose method has descriptor (I)V yields a handle of type (Owner,int)void.
                if (kind == intConstants[5]) {
                    methodHandle = lookup.findVirtual(owner, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(owner, name, methodDesc);
                }
            } else {
                // For fields, the third part is a decimal index into classConstants instead of a
                // descriptor; for example "1" selects XEnchantment.
                Class fieldType = classConstants[Integer.parseInt(parts[intConstants[5]])];
                if (kind == intConstants[3]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == intConstants[6]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == intConstants[4]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A constant site is used, so the target is fixed once linked.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On failure this returns null. create then rejects the null as not a CallSite and
            // wraps the error in a BootstrapMethodError, which the calling helper stores in its
            // cell.
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void giveInventory(SkyWarsPlayer player) {
        // First of five steps. Each step resolves the player and inventory through its own cells,
        // so the five lookups link independently even when their types are the same.
        PlayerInventory inventory = GoldKit.getInventory(GoldKit.getPlayer(player));
        ItemStack[] items = new ItemStack[1];
        // The builder is passed through the (ItemBuilder,int) handle with 32 before it is built.
        items[0] = GoldKit.buildItem(GoldKit.withValue(new ItemBuilder(GoldKit.getMaterial()), 32));
        // The single item is wrapped in a one-element array to match the
        // (PlayerInventory,ItemStack[])HashMap site type; the returned map is not used.
        GoldKit.setContents(inventory, items);
        inventory = GoldKit.getInventory2(GoldKit.getPlayer2(player));
        items = new ItemStack[1];
        // This item and the next are built straight from their material, with no int or
        // enchantment step.
        items[0] = GoldKit.buildItem2(new ItemBuilder(GoldKit.getMaterial2()));
        GoldKit.setContents2(inventory, items);
        inventory = GoldKit.getInventory3(GoldKit.getPlayer3(player));
        items = new ItemStack[1];
        items[0] = GoldKit.buildItem3(new ItemBuilder(GoldKit.getMaterial3()));
        GoldKit.setContents3(inventory, items);
        inventory = GoldKit.getInventory4(GoldKit.getPlayer4(player));
        items = new ItemStack[1];
        // Same shape as the first step, but the value passed to the (ItemBuilder,int) handle is 3.
        items[0] = GoldKit.buildItem4(GoldKit.withValue2(new ItemBuilder(GoldKit.getMaterial4()), 3));
        GoldKit.setContents4(inventory, items);
        // The last item goes through the (ItemBuilder,XEnchantment,int) handle with level 5 and is
        // handed over alone through the (PlayerInventory,ItemStack)void site instead of as an
        // array.
        GoldKit.setItem(GoldKit.getInventory5(GoldKit.getPlayer5(player)), GoldKit.buildItem5(GoldKit.withEnchant(new ItemBuilder(GoldKit.getMaterial5()), GoldKit.getEnchantment(), 5)));
    }

    /**
     * Uses cell 0 and site type (Player)PlayerInventory. The pattern below is the same in every
     * helper: link once, cache the result, and invoke exactly.
     */
    private static PlayerInventory getInventory(Player player) {
        CallSiteCache linked;
        // A null cell means the site is not linked yet. When two threads link at once, store keeps
        // whichever value arrived first, and both threads use it.
        if ((linked = CallSiteCache.cache.get(0)) == null) {
            try {
                linked = CallSiteCache.store(0, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached as well, so later calls rethrow the same error
                // instead of retrying the bootstrap.
                linked = CallSiteCache.store(0, null, error);
            }
        }
        try {
            // get throws the cached error, if there is one. invokeExact needs the cast and
            // argument types to match the target type exactly, and create has already checked that
            // the target type equals siteType1.
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Resolves the bootstrap method itself and caches it in cell 1, which it shares with the call
     * sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(1)) == null) {
            try {
                // The lookup is this class's own, so it can reach the private static bootstrap,
                // matched by the (Lookup,String,MethodType)CallSite type.
                linked = CallSiteCache.store(1, MethodHandles.lookup().findStatic(GoldKit.class, "", GoldKit.siteType0()), null);
            } catch (ReflectiveOperationException exception) {
                // Reflective failures are turned into the matching linkage error before they are
                // cached.
                linked = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(exception));
            } catch (LinkageError error) {
                linked = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The bootstrap's signature: caller lookup, name string, and the expected site type, returning
     * a CallSite.
     */
    private static MethodType siteType0() {
        Class[] arrClass = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, arrClass);
    }

    /**
     * Site type shared by the five inventory sites (cells 0, 7, 12, 17 and 24).
     */
    private static MethodType siteType1() {
        Class[] arrClass = new Class[]{Player.class};
        return MethodType.methodType(PlayerInventory.class, arrClass);
    }

    /**
     * Cell 2, site type (SkyWarsPlayer)Player. Cells 8, 13, 18 and 25 share this type but link
     * separately.
     */
    private static Player getPlayer(SkyWarsPlayer skyWarsPlayer) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(2)) == null) {
            try {
                linked = CallSiteCache.store(2, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(2, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Site type shared by the five player sites.
     */
    private static MethodType siteType2() {
        Class[] arrClass = new Class[]{SkyWarsPlayer.class};
        return MethodType.methodType(Player.class, arrClass);
    }

    /**
     * Cell 3. It turns a builder into an ItemStack through the (ItemBuilder)ItemStack site.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(3)) == null) {
            try {
                linked = CallSiteCache.store(3, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(3, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Shared by the build sites in cells 3, 9, 14, 19 and 26.
     */
    private static MethodType siteType3() {
        Class[] arrClass = new Class[]{ItemBuilder.class};
        return MethodType.methodType(ItemStack.class, arrClass);
    }

    /**
     * Cell 4. It takes the builder and an int and returns an ItemBuilder, so the result can be
     * passed straight on to a build site.
     */
    private static ItemBuilder withValue(ItemBuilder builder, int value) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(4)) == null) {
            try {
                linked = CallSiteCache.store(4, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(4, null, error);
            }
        }
        try {
            // The int argument must stay a primitive int. A boxed Integer would not match
            // siteType4 under invokeExact.
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Integer.TYPE is the primitive int class, not java.lang.Integer.
     */
    private static MethodType siteType4() {
        Class[] arrClass = new Class[]{ItemBuilder.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, arrClass);
    }

    /**
     * Cell 5. It takes no arguments, so the target is a static method or static getter returning
     * XMaterial.
     */
    private static XMaterial getMaterial() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(5)) == null) {
            try {
                linked = CallSiteCache.store(5, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(5, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * No-argument site type returning XMaterial, used by cells 5, 10, 15, 21, 28 and 30.
     */
    private static MethodType siteType5() {
        Class[] arrClass = new Class[0];
        return MethodType.methodType(XMaterial.class, arrClass);
    }

    /**
     * Cell 6. It passes an inventory and an item array and returns the target's HashMap unchanged.
     */
    private static HashMap setContents(PlayerInventory inventory, ItemStack[] items) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(6)) == null) {
            try {
                linked = CallSiteCache.store(6, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(6, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * The array type must be ItemStack[] exactly for invokeExact to accept the call.
     */
    private static MethodType siteType6() {
        Class[] arrClass = new Class[]{PlayerInventory.class, ItemStack[].class};
        return MethodType.methodType(HashMap.class, arrClass);
    }

    /**
     * Cell 7, the second step's inventory site, with the same type as cell 0.
     */
    private static PlayerInventory getInventory2(Player player) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(7)) == null) {
            try {
                linked = CallSiteCache.store(7, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(7, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 8, the second step's player site.
     */
    private static Player getPlayer2(SkyWarsPlayer skyWarsPlayer) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(8)) == null) {
            try {
                linked = CallSiteCache.store(8, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(8, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 9, the second step's build site.
     */
    private static ItemStack buildItem2(ItemBuilder builder) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(9)) == null) {
            try {
                linked = CallSiteCache.store(9, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(9, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 10, the material for the second step's builder.
     */
    private static XMaterial getMaterial2() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(10)) == null) {
            try {
                linked = CallSiteCache.store(10, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(10, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 11, the second step's array hand-over site.
     */
    private static HashMap setContents2(PlayerInventory inventory, ItemStack[] items) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(11)) == null) {
            try {
                linked = CallSiteCache.store(11, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(11, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 12, the third step's inventory site.
     */
    private static PlayerInventory getInventory3(Player player) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(12)) == null) {
            try {
                linked = CallSiteCache.store(12, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(12, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 13, the third step's player site.
     */
    private static Player getPlayer3(SkyWarsPlayer skyWarsPlayer) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(13)) == null) {
            try {
                linked = CallSiteCache.store(13, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(13, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 14, the third step's build site.
     */
    private static ItemStack buildItem3(ItemBuilder builder) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(14)) == null) {
            try {
                linked = CallSiteCache.store(14, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(14, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 15, the material for the third step.
     */
    private static XMaterial getMaterial3() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(15)) == null) {
            try {
                linked = CallSiteCache.store(15, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(15, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 16, the third step's array hand-over site.
     */
    private static HashMap setContents3(PlayerInventory inventory, ItemStack[] items) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(16)) == null) {
            try {
                linked = CallSiteCache.store(16, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(16, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 17, the fourth step's inventory site.
     */
    private static PlayerInventory getInventory4(Player player) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(17)) == null) {
            try {
                linked = CallSiteCache.store(17, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(17, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 18, the fourth step's player site.
     */
    private static Player getPlayer4(SkyWarsPlayer skyWarsPlayer) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(18)) == null) {
            try {
                linked = CallSiteCache.store(18, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(18, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 19, the fourth step's build site.
     */
    private static ItemStack buildItem4(ItemBuilder builder) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(19)) == null) {
            try {
                linked = CallSiteCache.store(19, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(19, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 20. Same type as cell 4; here it receives 3 from giveInventory.
     */
    private static ItemBuilder withValue2(ItemBuilder builder, int value) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(20)) == null) {
            try {
                linked = CallSiteCache.store(20, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(20, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 21, the material for the fourth step.
     */
    private static XMaterial getMaterial4() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(21)) == null) {
            try {
                linked = CallSiteCache.store(21, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(21, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 22, the fourth step's array hand-over site.
     */
    private static HashMap setContents4(PlayerInventory inventory, ItemStack[] items) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(22)) == null) {
            try {
                linked = CallSiteCache.store(22, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(22, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(inventory, items);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 23. The invocation is a plain statement because the site returns void; a cast or an
     * assignment would change the call's type and fail under invokeExact.
     */
    private static void setItem(PlayerInventory inventory, ItemStack item) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(23)) == null) {
            try {
                linked = CallSiteCache.store(23, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(inventory, item);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Void.TYPE is the primitive void return, as findVirtual or findSetter handles expect.
     */
    private static MethodType siteType7() {
        Class[] arrClass = new Class[]{PlayerInventory.class, ItemStack.class};
        return MethodType.methodType(Void.TYPE, arrClass);
    }

    /**
     * Cell 24, the fifth step's inventory site.
     */
    private static PlayerInventory getInventory5(Player player) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(24)) == null) {
            try {
                linked = CallSiteCache.store(24, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(24, null, error);
            }
        }
        try {
            return (PlayerInventory) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 25, the fifth step's player site.
     */
    private static Player getPlayer5(SkyWarsPlayer skyWarsPlayer) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(25)) == null) {
            try {
                linked = CallSiteCache.store(25, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(25, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 26, the fifth step's build site.
     */
    private static ItemStack buildItem5(ItemBuilder builder) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(26)) == null) {
            try {
                linked = CallSiteCache.store(26, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(26, null, error);
            }
        }
        try {
            return (ItemStack) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 27. It takes the builder, an XEnchantment and an int level, and returns an ItemBuilder.
     */
    private static ItemBuilder withEnchant(ItemBuilder builder, XEnchantment enchantment, int level) {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(27)) == null) {
            try {
                linked = CallSiteCache.store(27, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(27, null, error);
            }
        }
        try {
            return (ItemBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, enchantment, level);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * The enchantment type must be XEnchantment exactly, and the level must be a primitive int.
     */
    private static MethodType siteType8() {
        Class[] arrClass = new Class[]{ItemBuilder.class, XEnchantment.class, Integer.TYPE};
        return MethodType.methodType(ItemBuilder.class, arrClass);
    }

    /**
     * Cell 28, the material for the fifth step.
     */
    private static XMaterial getMaterial5() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(28)) == null) {
            try {
                linked = CallSiteCache.store(28, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(28, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * Cell 29. It takes no arguments and returns an XEnchantment, which fits a static getter on an
     * XEnchantment field.
     */
    private static XEnchantment getEnchantment() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(29)) == null) {
            try {
                linked = CallSiteCache.store(29, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType9()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(29, null, error);
            }
        }
        try {
            return (XEnchantment) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    /**
     * No-argument site type returning XEnchantment, used only by cell 29.
     */
    private static MethodType siteType9() {
        Class[] arrClass = new Class[0];
        return MethodType.methodType(XEnchantment.class, arrClass);
    }

    /**
     * Cell 30, the highest index in the cache. It is read by the constructor rather than by
     * giveInventory.
     */
    private static XMaterial getMaterial6() {
        CallSiteCache linked;
        if ((linked = CallSiteCache.cache.get(30)) == null) {
            try {
                linked = CallSiteCache.store(30, CallSiteCache.create(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.store(30, null, error);
            }
        }
        try {
            return (XMaterial) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrow(thrown);
        }
    }

    // Lazily linked call sites; each cell keeps either the linked value or the linkage error.
    private static final class CallSiteCache {
        /**
         * Shared by every helper and by bootstrapHandle. Indexes 0 to 30 are each used by exactly
         * one method.
         */
        static final AtomicReferenceArray<CallSiteCache> cache;
        /**
         * The linked object: a CallSite for the call sites, or a MethodHandle in cell 1.
         */
        final Object value;
        /**
         * Non-null only when linking failed; in that case value is null.
         */
        final LinkageError error;

        static {
            // Thirty-one cells. Adding a site means adding a cell, or its index would be out of
            // bounds.
            cache = new AtomicReferenceArray<>(31);
        }

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes an entry only if the cell is still empty, then returns whatever the cell now
         * holds, so every caller sees the same entry.
         */
        static CallSiteCache store(int cell, Object value, LinkageError error) {
            cache.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cache.get(cell);
        }

        Object get() {
            // A failed entry throws the same error object on every read.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks its result before it is cached.
         */
        static Object create(MethodHandle bootstrap, Object ... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result is rejected here and ends up as a
                // BootstrapMethodError.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected site type, so a handle whose type differs even by
                // boxing is rejected.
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

        /**
         * Same checks and wrapping as create, but for bootstrap methods that return a value rather
         * than a CallSite.
         */
        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // A bootstrap needs at least two parameters, and the first must be a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class in arguments[2] casts the bootstrap's result
                // to that class, so a value of the wrong type fails here.
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Converts a reflective lookup exception into the linkage error that a failed link would
         * raise.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            // An existing LinkageError cause is returned as is, not wrapped.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default. The checks below replace it by
            // exception type: IllegalAccessException becomes IllegalAccessError,
            // NoSuchMethodException becomes NoSuchMethodError, and NoSuchFieldException becomes
            // NoSuchFieldError.
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original's cause when one exists, and otherwise the original
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws any throwable without declaring it. Because T is erased, the cast is unchecked
         * and checked exceptions pass through. The RuntimeException return type lets callers write
         * throw rethrow(...), although the method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
