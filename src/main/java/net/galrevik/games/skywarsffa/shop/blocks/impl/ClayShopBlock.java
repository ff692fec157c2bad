/*
 * Supplies a ShopBlock whose constructor arguments and per-player display item come from calls
 * resolved at run time through method handles instead of direct calls. The static initializer
 * fills ints first, then decodes strings with an XOR helper or one of two Cipher helpers, then
 * copies some of those strings into linkInfo, where each entry names an owner class, a member, a
 * descriptor and a handle kind. Each private wrapper owns one slot in Linkage.cells. On first use
 * it asks bootstrap for a ConstantCallSite and caches the site or the LinkageError, and later
 * calls reuse the cached target. getItemStack chains these wrappers to turn a player into an
 * ItemBuilder and then an ItemStack.
 */
package net.galrevik.games.skywarsffa.shop.blocks.impl;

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

import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.inventory.ItemStack;

public class ClayShopBlock extends ShopBlock {
    /**
     * Link entries, one per call site, each split by bootstrap on the separator held in
     * strings[ints[4]]. initLinkInfo fills it from decoded strings.
     */
    private static String[] linkInfo;
    /**
     * Field types for getter and setter links, picked by the numeric index that a field link
     * carries in place of a method descriptor.
     */
    private static Class[] linkClasses;
    /**
     * Decoded text table of ints[13] entries, filled once by initStrings and read by the
     * constructor, getItemStack, bootstrap and initLinkInfo.
     */
    private static String[] strings;
    /**
     * Integer constants used as indices, array sizes, cipher modes and kind lengths throughout the
     * class, so they must be in place before any other initializer runs.
     */
    private static int[] ints;
    
    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key's chars in a
     * repeating cycle.
     */
    private static String xorDecode(String object, String key) {
        object = new String(Base64.getDecoder().decode(object.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex and i start from the same value and rise together, so the key position always
        // moves in step with the text position.
        int keyIndex = ints[0];
        char[] chars = object.toCharArray();
        int length = chars.length;
        int i = ints[0];
        while (i < length) {
            char c = chars[i];
            // The modulo wraps the key: with a three-char key, the fourth text char reuses the key
            // char applied to the first.
            sb.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(sb);
    }
    
    
    
    /**
     * Arguments are evaluated innermost first: toBukkitPlayer, intOf, materialOf, the new
     * ItemBuilder, asBukkitPlayer, applyPlayer, applyString with strings[ints[2]], applyInt with
     * ints[3], and finally buildItemStack.
     */
    @Override
    public ItemStack getItemStack(final SkyWarsFFAPlayer skyWarsFFAPlayer) {
        return buildItemStack(applyInt(applyString(applyPlayer(new ItemBuilder(materialOf(intOf(toBukkitPlayer(skyWarsFFAPlayer)))), asBukkitPlayer(skyWarsFFAPlayer)), strings[ints[2]]), ints[3]));
    }
    
    /**
     * Hashes the key with MessageDigest and uses the digest bytes as a SecretKeySpec, then
     * decrypts the Base64-decoded input and reads the result as UTF-8.
     */
    private static String decryptCipher(final String encoded, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(".".substring(".".length())).digest(key.getBytes(StandardCharsets.UTF_8)), "".substring("".length()));
            final Cipher instance = Cipher.getInstance("< H".substring("< H".length()));
            // ints[4] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(ints[4], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure is printed and turned into null, and that null is then stored in strings
            // in place of the text.
            ex.printStackTrace();
            return null;
        }
    }
    
    private static void initInts() {
        (ints = new int[14])[0] = ((0x13 ^ 0x4d ^ (0xdf ^ 0x89)) & (0x4a ^ 1 ^ (0xc4 ^ 0x87) ^ -" ".length()));
        // ints[2], ints[4] and ints[5] below are plain string lengths (1, 2 and 3), and bootstrap
        // compares link-kind lengths against them.
        ClayShopBlock.ints[1] = (~0x300c & 0x34ee);
        ClayShopBlock.ints[2] = " ".length();
        ClayShopBlock.ints[3] = "   ".length() ^ (0xe1 ^ 0xa2);
        ClayShopBlock.ints[4] = "  ".length();
        ClayShopBlock.ints[5] = "   ".length();
        ClayShopBlock.ints[6] = 114 + 83 - 112 + 54 ^ 17 + 22 - -71 + 33;
        ClayShopBlock.ints[7] = (0xfd ^ 0x93 ^ (0xde ^ 0xb5));
        ClayShopBlock.ints[8] = 73 + 75 - 109 + 124 ^ 95 + 86 - 42 + 32;
        ClayShopBlock.ints[9] = (0x19 ^ 0x51 ^ (0x44 ^ 0xb));
        ClayShopBlock.ints[10] = (0x4b ^ 0x4d);
        ClayShopBlock.ints[11] = (0x6f ^ 0x53 ^ (0x5e ^ 0x6b));
        ClayShopBlock.ints[12] = " ".length() ^ (0x1e ^ 0x15);
        ClayShopBlock.ints[13] = (0xbd ^ 0xb6);
    }
    
    /**
     * The superclass arguments come from strings, from the defaultMaterial wrapper, a flag that is
     * true only when ints[0] is nonzero, and ints[1]. The static initializer has already run by
     * the time this executes.
     */
    public ClayShopBlock() {
        super(strings[ClayShopBlock.ints[0]], defaultMaterial(), ClayShopBlock.ints[0] != 0, ClayShopBlock.ints[1]);
    }
    
    /**
     * Runs after initInts because the array size and every index come from ints, and each decoder
     * also reads ints.
     */
    private static void initStrings() {
        (strings = new String[ClayShopBlock.ints[13]])[ClayShopBlock.ints[0]] = decryptCipher("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[2]] = decryptCipher("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[4]] = decryptDes("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[5]] = xorDecode("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[6]] = xorDecode("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[7]] = xorDecode("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[10]] = decryptDes("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[9]] = decryptCipher("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[8]] = xorDecode("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[11]] = decryptDes("", "");
        ClayShopBlock.strings[ClayShopBlock.ints[12]] = decryptDes("", "");
    }
    
    // Resolves a call site from the link entry at the given index: owner class, member name, descriptor and kind
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String siteIndex, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The parts are the owner class name, the member name, the descriptor (or a
            // linkClasses index for fields) and a kind string whose length alone selects the
            // handle kind.
            final String[] split = ClayShopBlock.linkInfo[Integer.parseInt(siteIndex)].split(ClayShopBlock.strings[ClayShopBlock.ints[4]]);
            final Class<?> owner = Class.forName(split[ClayShopBlock.ints[0]]);
            final String name = split[ClayShopBlock.ints[2]];
            MethodHandle methodHandle = null;
            final int length = split[ClayShopBlock.ints[5]].length();
            // Kind lengths up to 2 mean a method link whose third part is a JVM method descriptor,
            // parsed with this class's loader.
            if (length <= ClayShopBlock.ints[4]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[ClayShopBlock.ints[4]], ClayShopBlock.class.getClassLoader());
                // A kind of length 2 gives a virtual lookup, and a shorter kind gives a static
                // lookup.
                if (length == ClayShopBlock.ints[4]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // For field links, the descriptor slot holds an index into linkClasses, which
                // gives the field's type.
                final Class fieldType = ClayShopBlock.linkClasses[Integer.parseInt(split[ClayShopBlock.ints[4]])];
                // Length 3 gives an instance getter, ints[6] gives a static getter, ints[7] gives
                // an instance setter, and any other length gives a static setter.
                if (length == ClayShopBlock.ints[5]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                }
                else if (length == ClayShopBlock.ints[6]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (length == ClayShopBlock.ints[7]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target for good, so each slot resolves its member only
            // once.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A failed lookup prints the trace and returns null, which Linkage.site then rejects
            // as not a CallSite and reports as a BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Copies decoded strings into linkInfo slots at scattered indices, so it must follow
     * initStrings. It then sets linkClasses to hold XMaterial as its only field type.
     */
    private static void initLinkInfo() {
        (ClayShopBlock.linkInfo = new String[ClayShopBlock.ints[8]])[ClayShopBlock.ints[0]] = ClayShopBlock.strings[ClayShopBlock.ints[5]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[9]] = ClayShopBlock.strings[ClayShopBlock.ints[6]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[6]] = ClayShopBlock.strings[ClayShopBlock.ints[7]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[4]] = ClayShopBlock.strings[ClayShopBlock.ints[10]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[2]] = ClayShopBlock.strings[ClayShopBlock.ints[9]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[7]] = ClayShopBlock.strings[ClayShopBlock.ints[8]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[10]] = ClayShopBlock.strings[ClayShopBlock.ints[11]];
        ClayShopBlock.linkInfo[ClayShopBlock.ints[5]] = ClayShopBlock.strings[ClayShopBlock.ints[12]];
        (ClayShopBlock.linkClasses = new Class[ClayShopBlock.ints[2]])[ClayShopBlock.ints[0]] = XMaterial.class;
    }
    
    /**
     * Like decryptCipher, but it resizes the digest to ints[8] bytes with Arrays.copyOf, which
     * trims or zero-pads it, and uses it as a DES key.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("".substring("".length())).digest(key.getBytes(StandardCharsets.UTF_8)), ClayShopBlock.ints[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ClayShopBlock.ints[4], keySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Every wrapper follows this pattern: read its slot, link a call site on first use, cache
     * either the site or the LinkageError, then invokeExact the target.
     */
    private static ItemStack buildItemStack(final ItemBuilder itemBuilder) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If another thread fills slot 0 first, keep discards this result and returns the
                // stored one, so all callers share a single site.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeBuildItemStack()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }

        try {
            // invokeExact needs the static call shape to match the site type exactly, here
            // (ItemBuilder)ItemStack, which Linkage.site has already checked.
            return (ItemStack)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder);
        } catch (Throwable throwable) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Caches a handle to this class's static bootstrap method in slot 1, so every wrapper shares
     * one lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(ClayShopBlock.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Converts the reflective exception into the matching LinkageError so it can be
                // cached and rethrown like the other slot failures.
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }

        return (MethodHandle)linkage.get();
    }
    
    /**
     * Matches bootstrap's signature (Lookup, String, MethodType) returning CallSite, which
     * findStatic needs in order to locate it.
     */
    private static MethodType typeBootstrap() {
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, array);
    }
    
    /**
     * Target type for slot 0: one ItemBuilder in, an ItemStack out.
     */
    private static MethodType typeBuildItemStack() {
        final Class<?>[] array = new Class[1];
        array[0] = ItemBuilder.class;
        return MethodType.methodType(ItemStack.class, array);
    }
    
    /**
     * Slot 2, which passes an int alongside the builder and returns the builder.
     */
    private static ItemBuilder applyInt(ItemBuilder itemBuilder, int i) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApplyInt()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeApplyInt() {
        final Class<?>[] array = new Class[2];
        array[0] = ItemBuilder.class;
        array[1] = Integer.TYPE;
        return MethodType.methodType(ItemBuilder.class, array);
    }
    
    /**
     * Slot 3, which passes a String alongside the builder and returns the builder.
     */
    private static ItemBuilder applyString(ItemBuilder itemBuilder, String s) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApplyString()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, s);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeApplyString() {
        final Class<?>[] array = new Class[2];
        array[0] = ItemBuilder.class;
        array[1] = String.class;
        return MethodType.methodType(ItemBuilder.class, array);
    }
    
    /**
     * Slot 4, which passes an IAPIPlayer alongside the builder and returns the builder.
     */
    private static ItemBuilder applyPlayer(ItemBuilder itemBuilder, IAPIPlayer apiPlayer) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeApplyPlayer()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }

        try {
            return (ItemBuilder)((CallSite)linkage.get()).getTarget().invokeExact(itemBuilder, apiPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeApplyPlayer() {
        final Class<?>[] array = new Class[2];
        array[0] = ItemBuilder.class;
        array[1] = IAPIPlayer.class;
        return MethodType.methodType(ItemBuilder.class, array);
    }
    
    /**
     * Slot 5, which maps an int to an XMaterial.
     */
    private static XMaterial materialOf(int i) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeMaterialOf()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact(i);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeMaterialOf() {
        final Class<?>[] array = new Class[1];
        array[0] = Integer.TYPE;
        return MethodType.methodType(XMaterial.class, array);
    }
    
    /**
     * Slot 6, which maps a BukkitAPIPlayer to an int; getItemStack feeds its result to materialOf.
     */
    private static int intOf(BukkitAPIPlayer bukkitAPIPlayer) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeIntOf()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }

        try {
            return (int)((CallSite)linkage.get()).getTarget().invokeExact(bukkitAPIPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeIntOf() {
        final Class<?>[] array = new Class[1];
        array[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(Integer.TYPE, array);
    }
    
    /**
     * Slot 7, which maps a SkyWarsFFAPlayer to a BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer toBukkitPlayer(SkyWarsFFAPlayer skyWarsFFAPlayer) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBukkitPlayer()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(skyWarsFFAPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeToBukkitPlayer() {
        final Class<?>[] array = new Class[1];
        array[0] = SkyWarsFFAPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, array);
    }
    
    /**
     * Same type as toBukkitPlayer, but it has its own slot 8 and call site, so the two can be
     * linked to different members.
     */
    private static BukkitAPIPlayer asBukkitPlayer(SkyWarsFFAPlayer skyWarsFFAPlayer) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeToBukkitPlayer()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }

        try {
            return (BukkitAPIPlayer)((CallSite)linkage.get()).getTarget().invokeExact(skyWarsFFAPlayer);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    /**
     * Slot 9 with no arguments, called from the constructor to give the superclass its material.
     */
    private static XMaterial defaultMaterial() {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeDefaultMaterial()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(9, null, linkageError);
            }
        }

        try {
            return (XMaterial)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    
    private static MethodType typeDefaultMaterial() {
        return MethodType.methodType(XMaterial.class, new Class[0]);
    }
    
    static {
        // The order matters: ints is read by both later steps, and initLinkInfo copies entries
        // that initStrings decodes.
        initInts();
        initStrings();
        initLinkInfo();
    }
    
    // Caches each linked call site (or the linkage error) once per slot
    private static final class Linkage {
        /**
         * Ten slots, 0 to 9, one per wrapper. AtomicReferenceArray makes a stored Linkage visible
         * to all threads.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means only the first stored value wins, and returning the slot's
         * content hands losers the winner's result.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * A cached failure is rethrown on every later call, so a slot that failed to link never
         * retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap handle with (lookup, name, type) and accepts the result only if it is
         * a CallSite whose target type equals the requested type in args[2].
         */
        static Object site(final MethodHandle mh, final Object... args) {
            try {
                final Object cs = mh.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(final MethodHandle mh, final Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(mh.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the exception maps
         * to IllegalAccessError, NoSuchMethodError or NoSuchFieldError, falling back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // Keeps the deepest useful cause: the exception's own cause if it has one, or else the
            // exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Uses generic erasure to throw any Throwable unchecked. It never returns, and the
         * RuntimeException return type only lets callers write "throw pass(t)".
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
