/*
 * Gives a SkyWars player a fixed set of five items and passes the kit's name and material to the
 * Kit base. Every call to the player, inventory, item builder and material enums goes through a
 * method handle that is linked the first time it is needed. The static initializer fills the
 * integer, string, spec and class tables, in that order. The constructor and giveInventory then
 * call small private wrappers. Each wrapper owns one slot of Linkage.cells, links its call site
 * through bootstrap on first use, and afterwards invokes the cached target with invokeExact. A
 * linking failure is cached in the slot as a LinkageError and thrown again on every later call.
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
 * The super constructor receives a name from stringConstants, a material from senaryMaterial and
 * an empty list; giveInventory fills the player's inventory.
 */
public class PiratKit extends Kit {

    /**
     * bootstrap looks these spec strings up by the integer it parses from its name argument, and
     * splits each spec into class, member, kind and type parts.
     */
    private static String[] bootstrapSpecs = null;
    /**
     * Field types for getter and setter specs, chosen by a decimal index held inside the spec.
     */
    private static Class[] classConstants = null;
    /**
     * Small integers used as table indexes, array sizes, item amounts, enchantment levels and
     * cipher modes; the other tables and the decoding helpers all read them, so they must be
     * filled first.
     */
    private static int[] intConstants = null;
    /**
     * Decoded strings: the kit name passed to Kit, the separator bootstrap splits specs on, and
     * the spec texts that are then copied into bootstrapSpecs.
     */
    private static String[] stringConstants = null;

    static {
        // initInts
        intConstants = new int[19];
        // Each entry comes from a constant bit expression or from a literal's length, and is fixed
        // once class initialization ends.
        intConstants[0] = (0xc6 ^ 0xc3) & ~(0x78 ^ 0x7d);
        intConstants[1] = " ".length();
        intConstants[2] = 0x60 ^ 0xd ^ (0x34 ^ 0x79);
        intConstants[3] = "   ".length();
        intConstants[4] = 0x6c ^ 0x66;
        intConstants[5] = "  ".length();
        intConstants[6] = 0x1b ^ 0x1f;
        intConstants[7] = 148 + 105 - 232 + 137 ^ 13 + 47 - -28 + 67;
        intConstants[8] = 0x38 ^ 0x37;
        intConstants[9] = 0x1c ^ 0x11;
        intConstants[10] = 24 + 19 - 35 + 160 ^ 114 + 25 - 117 + 142;
        intConstants[11] = 0x7a ^ 0x74;
        intConstants[12] = 0x75 ^ 0x73;
        intConstants[13] = 6 ^ 0x76 ^ (0xd7 ^ 0xa0);
        intConstants[14] = 0x1d ^ 0x7a ^ (0x65 ^ 0xa);
        intConstants[15] = 0x39 ^ 0x1c ^ (0xaa ^ 0x84);
        intConstants[16] = 8 ^ 1;
        intConstants[17] = 0xd ^ 0x52 ^ (0x50 ^ 0x1f);
        intConstants[18] = 0x8f ^ 0x88 ^ (0x81 ^ 0x97);
        // initStrings
        stringConstants = new String[intConstants[18]];
        // Each slot is filled by one of three decoders, which must match how that slot's input was
        // encoded; a failing cipher decoder prints a stack trace and leaves the slot null, while
        // decryptXor has no catch, so an exception there ends class initialization.
        stringConstants[intConstants[0]] = decryptXor("", "");
        stringConstants[intConstants[1]] = decryptXor("", "");
        stringConstants[intConstants[5]] = decryptDes("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[6]] = decryptCipher("", "");
        stringConstants[intConstants[7]] = decryptCipher("", "");
        stringConstants[intConstants[12]] = decryptCipher("", "");
        stringConstants[intConstants[13]] = decryptXor("", "");
        stringConstants[intConstants[14]] = decryptCipher("", "");
        stringConstants[intConstants[16]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[15]] = decryptCipher("", "");
        stringConstants[intConstants[10]] = decryptCipher("", "");
        stringConstants[intConstants[9]] = decryptXor("", "");
        stringConstants[intConstants[11]] = decryptCipher("", "");
        stringConstants[intConstants[8]] = decryptCipher("", "");
        stringConstants[intConstants[17]] = decryptDes("", "");
        // initSpecs
        PiratKit.bootstrapSpecs = new String[intConstants[8]];
        bootstrapSpecs[intConstants[1]] = stringConstants[intConstants[5]];
        bootstrapSpecs[intConstants[9]] = stringConstants[intConstants[3]];
        bootstrapSpecs[intConstants[10]] = stringConstants[intConstants[6]];
        bootstrapSpecs[intConstants[4]] = stringConstants[intConstants[7]];
        bootstrapSpecs[intConstants[11]] = stringConstants[intConstants[12]];
        bootstrapSpecs[intConstants[7]] = stringConstants[intConstants[13]];
        bootstrapSpecs[intConstants[3]] = stringConstants[intConstants[14]];
        bootstrapSpecs[intConstants[15]] = stringConstants[intConstants[16]];
        bootstrapSpecs[intConstants[13]] = stringConstants[intConstants[4]];
        bootstrapSpecs[intConstants[0]] = stringConstants[intConstants[15]];
        bootstrapSpecs[intConstants[5]] = stringConstants[intConstants[10]];
        bootstrapSpecs[intConstants[16]] = stringConstants[intConstants[9]];
        bootstrapSpecs[intConstants[14]] = stringConstants[intConstants[11]];
        bootstrapSpecs[intConstants[12]] = stringConstants[intConstants[8]];
        bootstrapSpecs[intConstants[6]] = stringConstants[intConstants[17]];
        // initClasses
        classConstants = new Class[intConstants[5]];
        PiratKit.classConstants[intConstants[1]] = XEnchantment.class;
        PiratKit.classConstants[intConstants[0]] = XMaterial.class;
    }

    /**
     * Decodes the Base64 input and decrypts it with a key made by hashing the UTF-8 key string
     * with the named digest; the whole digest becomes key material, so its length must be one the
     * named cipher accepts.
     */
    private static String decryptCipher(String input, String key) {
        try {
            // Nothing is cached: every call hashes the key string again and builds a new Cipher.
            SecretKeySpec spec = new SecretKeySpec(MessageDigest
                    .getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Cipher reads the int as an operation mode, so intConstants[5] must hold the decrypt
            // mode for this call to reverse the encoding.
            cipher.init(intConstants[5], spec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input
                    .getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Works like decryptCipher but for DES. Arrays.copyOf cuts or zero-pads the digest to
     * intConstants[14] bytes before it becomes the key, so that length must give a key that DES
     * accepts.
     */
    private static String decryptDes(String input, String key) {
        try {
            byte[] bytes = MessageDigest
                    .getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec spec =
                    new SecretKeySpec(Arrays
                            .copyOf(bytes, intConstants[14]),
                            "DES");
            // The bare algorithm name leaves mode and padding to the provider's defaults for DES,
            // so the encoding side must have used the same defaults.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[5], spec);
            return new String(
                    cipher.doFinal(Base64
                            .getDecoder()
                            .decode(input.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reverses a repeating-key XOR: the input is Base64-decoded into a UTF-8 string, and each char
     * is XORed with the key char at the same position modulo the key length. For example, with the
     * key "ab" the third char is XORed with 'a' again, since 2 % 2 is 0.
     */
    private static String decryptXor(String input, String key) {
        // This helper has no catch, unlike the two cipher helpers, so malformed Base64 throws
        // IllegalArgumentException straight to the caller.
        input = new String(Base64
                .getDecoder()
                .decode(input.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keys = key.toCharArray();
        // index1 walks the key and index2 walks the input; both start from intConstants[0] and
        // rise together, so before the modulo the key position always equals the input position.
        int index1 = intConstants[0];
        char[] chars = input.toCharArray();
        int size = chars.length;
        int index2 = intConstants[0];
        while (index2 < size) {
            char c = chars[index2];
            // The XOR works on the UTF-16 chars of the decoded string, not on the raw bytes, so
            // any char values that do not survive UTF-8 decoding change the result.
            builder.append((char) (c ^ keys[index1 % keys.length]));
            index1++;
            index2++;
        }
        return String.valueOf(builder);
    }

    // Resolves a call site from the encoded "class, member, kind, descriptor" spec at the given index.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // name is the decimal index of a spec. String.split reads
            // stringConstants[intConstants[1]] as a regular expression, so any regex
            // metacharacters in that separator take on regex meaning.
            String[] parts = bootstrapSpecs[Integer.parseInt(name)].split(stringConstants[intConstants[1]]);
            // Class.forName resolves the name through this class's loader, so the target class
            // must be visible from it.
            Class<?> target = Class.forName(parts[intConstants[0]]);
            String field = parts[intConstants[1]];
            MethodHandle handle = null;
            // The kind is the length of a part, not its content. A length up to intConstants[5]
            // means a method, and a length equal to intConstants[5] picks a virtual lookup over a
            // static one.
            int opcode = parts[intConstants[3]].length();
            if (opcode <= intConstants[5]) {
                // For a method spec this part holds a JVM method descriptor, which is resolved
                // against this class's loader.
                MethodType invokeType = MethodType
                        .fromMethodDescriptorString(parts[intConstants[5]], PiratKit.class.getClassLoader());
                if (opcode == intConstants[5]) {
                    // findVirtual returns a handle whose first parameter is the receiver, so the
                    // call-site type of a virtual spec lists the receiver object ahead of the
                    // method's own parameters.
                    handle = caller.findVirtual(target, field, invokeType);
                } else {
                    handle = caller.findStatic(target, field, invokeType);
                }
            } else {
                // For a field spec the same part is instead a decimal index into classConstants
                // that gives the field's type.
                Class<?> classOfField = classConstants[Integer.parseInt(parts[intConstants[5]])];
                // Lengths above intConstants[5] choose, in order, an instance getter, a static
                // getter and an instance setter; any other length becomes a static setter.
                if (opcode == intConstants[3]) {
                    handle = caller.findGetter(target, field, classOfField);
                } else if (opcode == intConstants[6]) {
                    handle = caller.findStaticGetter(target, field, classOfField);
                } else if (opcode == intConstants[7]) {
                    handle = caller.findSetter(target, field, classOfField);
                } else {
                    handle = caller.findStaticSetter(target, field, classOfField);
                }
            }
            // A ConstantCallSite fixes its target for good, which matches the one-time caching
            // done by the wrappers.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Caches each lazily linked call site or the error raised while linking it.
    private static final class Linkage {
        /**
         * One slot per handle or call site: slot 1 holds the bootstrap handle, and each other slot
         * from 0 to 35 belongs to exactly one wrapper method below.
         */
        final static AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<Linkage>(36);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet stores only into an empty slot. When two threads link the same slot at
         * once, the first stored result wins and both get it back, and the other thread's result
         * is dropped.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        /**
         * A stored error is thrown again on every call, so a site that failed to link is never
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Invokes the bootstrap handle with the lookup, name and type, then checks that the result
         * is a CallSite whose target type equals args[2], the requested MethodType. That check
         * lets the wrappers call invokeExact with a fixed type. A null from bootstrap fails the
         * instanceof test and ends as a BootstrapMethodError.
         */
        static Object link(MethodHandle handle, Object... args) {
            try {
                Object value = handle.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 ||
                        handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * Turns a reflective lookup exception into the matching LinkageError. A LinkageError cause
         * is returned as it is. Otherwise the exception type picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, and IncompatibleClassChangeError is the default.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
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
            // The new error's cause is the exception's own cause when there is one, and the
            // exception itself otherwise, so the trace still shows the lookup that failed.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }
        /**
         * Rethrows any throwable unchanged through an unchecked cast to a type variable. It never
         * returns; the RuntimeException return type only lets callers write throw in front of the
         * call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Static initialization finishes before any constructor runs, so the string and spec tables
     * are ready when senaryMaterial links its site here.
     */
    public PiratKit() {
        super(stringConstants[intConstants[0]], senaryMaterial(), new ArrayList<>());
    }

    @Override
    public void giveInventory(SkyWarsPlayer skyWarsPlayer) {
        // Java evaluates arguments before the call, so playerOf links and runs before inventoryOf.
        PlayerInventory inventory = inventoryOf(playerOf(skyWarsPlayer));
        // Each array has intConstants[1] slots and only index intConstants[0] is written, so the
        // size and the index must stay in step.
        ItemStack[] stacks = new ItemStack[intConstants[1]];
        // The first builder is enchanted with primaryEnchantment at level intConstants[1] before
        // it is built into a stack.
        stacks[intConstants[0]] = buildItem(enchant(new ItemBuilder(primaryMaterial()), primaryEnchantment(), intConstants[1]));
        addItems(inventory, stacks);
        inventory = inventoryFor(playerFor(skyWarsPlayer));
        stacks = new ItemStack[intConstants[1]];
        // The second item gets amount intConstants[1] and no enchantment.
        stacks[intConstants[0]] = toStack(setAmount(new ItemBuilder(secondaryMaterial()), intConstants[1]));
        addItemsAt(inventory, stacks);
        inventory = inventoryAt(playerAt(skyWarsPlayer));
        stacks = new ItemStack[intConstants[1]];
        // The third item uses intConstants[2] as its amount.
        stacks[intConstants[0]] = toStackAt(setQuantity(new ItemBuilder(tertiaryMaterial()), intConstants[2]));
        addItemsIn(inventory, stacks);
        inventory = inventoryIn(playerIn(skyWarsPlayer));
        stacks = new ItemStack[intConstants[1]];
        // The fourth item uses intConstants[3] as its count.
        stacks[intConstants[0]] = toStackIn(setCount(new ItemBuilder(quaternaryMaterial()), intConstants[3]));
        addItemsWith(inventory, stacks);
        // The fifth item goes through setItem rather than an add call. Its inventory is fetched
        // first; then enchantAt applies secondaryEnchantment at level intConstants[4], and
        // enchantWith applies tertiaryEnchantment at level intConstants[5].
        setItem(inventoryWith(playerWith(skyWarsPlayer)),
                toStackWith(enchantWith(enchantAt(new ItemBuilder(quinaryMaterial()), secondaryEnchantment(), intConstants[4]),
                        tertiaryEnchantment(), intConstants[5])));
    }

    /**
     * Finds and caches in slot 1 the handle to this class's static bootstrap method with
     * bootstrapType's signature; every wrapper calls this before linking its own site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // The lookup belongs to this class, which gives it access to the private bootstrap
                // method.
                MethodHandle handle = lookup.findStatic(PiratKit.class, "", bootstrapType());
                linkage = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException failure) {
                linkage = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linkage = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must match bootstrap's parameters exactly, Lookup, String and MethodType returning CallSite,
     * because findStatic matches on the full type.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Every wrapper below follows this pattern: read its slot; if the slot is empty, link once
     * through bootstrapHandle and Linkage.link; then run the cached target. The name handed to
     * link selects the spec inside bootstrap.
     */
    private static PlayerInventory inventoryOf(Player player) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                // This lookup carries this class's private access, and bootstrap uses it for every
                // find call, so targets are checked against this class's access rights.
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = inventoryOfType();
                // link has already compared the target's type with inventoryOfType, so the
                // invokeExact below, typed Player to PlayerInventory, cannot throw
                // WrongMethodTypeException.
                linkage = Linkage.keep(0, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(0, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            // The cast is part of invokeExact's symbolic type rather than a separate check;
            // removing or changing it breaks the exact match with the target.
            return (PlayerInventory) site.getTarget().invokeExact(player);
        } catch (Throwable failure) {
            // Exceptions from the target reach the caller unchanged through pass.
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by inventoryOf, inventoryFor, inventoryAt, inventoryIn and inventoryWith.
     */
    private static MethodType inventoryOfType() {
        return MethodType
                .methodType(PlayerInventory.class, new Class[]{Player.class});
    }

    /**
     * Uses slot 2; the target takes a SkyWarsPlayer and returns a Player.
     */
    private static Player playerOf(SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = playerOfType();
                linkage = Linkage.keep(2, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(2, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (Player) site.getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by playerOf, playerFor, playerAt, playerIn and playerWith.
     */
    private static MethodType playerOfType() {
        return MethodType
                .methodType(Player.class, new Class[]{SkyWarsPlayer.class});
    }

    /**
     * Uses slot 3 and turns the first item's builder into an ItemStack.
     */
    private static ItemStack buildItem(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = buildItemType();
                linkage = Linkage.keep(3, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(3, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemStack) site.getTarget().invokeExact(builder);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by buildItem, toStack, toStackAt, toStackIn and toStackWith.
     */
    private static MethodType buildItemType() {
        return MethodType
                .methodType(ItemStack.class, new Class[]{ItemBuilder.class});
    }

    /**
     * Uses slot 4. level is a primitive int to match Integer.TYPE in enchantType, since
     * invokeExact allows no boxing.
     */
    private static ItemBuilder enchant(ItemBuilder builder, XEnchantment xEnchantment, int level) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = enchantType();
                linkage = Linkage.keep(4, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(4, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemBuilder) site.getTarget().invokeExact(builder, xEnchantment, level);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by enchant, enchantAt and enchantWith.
     */
    private static MethodType enchantType() {
        return MethodType.methodType(ItemBuilder.class, new Class[]{ItemBuilder.class, XEnchantment.class, Integer.TYPE});
    }

    /**
     * Uses slot 5. The target takes no arguments, so by bootstrap's rules its spec can only be a
     * static method or a static getter.
     */
    private static XMaterial primaryMaterial() {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = materialType();
                linkage = Linkage.keep(5, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(5, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XMaterial) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by all six material wrappers.
     */
    private static MethodType materialType() {
        return MethodType.methodType(XMaterial.class, new Class[]{});
    }

    /**
     * Uses slot 6; a no-argument target that gives the enchantment for the first item.
     */
    private static XEnchantment primaryEnchantment() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = enchantmentType();
                linkage = Linkage.keep(6, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(6, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XEnchantment) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by primaryEnchantment, secondaryEnchantment and tertiaryEnchantment.
     */
    private static MethodType enchantmentType() {
        return MethodType
                .methodType(XEnchantment.class, new Class[]{});
    }

    /**
     * Uses slot 7. For invokeExact the target must return exactly HashMap, not a supertype or
     * subtype of it.
     */
    private static HashMap addItems(PlayerInventory playerInventory, ItemStack[] stacks) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = addItemsType();
                linkage = Linkage.keep(7, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(7, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (HashMap) site.getTarget().invokeExact(playerInventory, stacks);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * The ItemStack array is passed as a single argument, because invokeExact never collects
     * varargs; shared by the four add wrappers.
     */
    private static MethodType addItemsType() {
        return MethodType
                .methodType(HashMap.class, new Class[]{PlayerInventory.class, ItemStack[].class});
    }

    /**
     * Uses slot 8. It has the same type as inventoryOf but its own slot, so it links and caches
     * separately.
     */
    private static PlayerInventory inventoryFor(Player player) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = inventoryOfType();
                linkage = Linkage.keep(8, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(8, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (PlayerInventory) site.getTarget().invokeExact(player);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 9; same type as playerOf, linked on its own.
     */
    private static Player playerFor(SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = playerOfType();
                linkage = Linkage.keep(9, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(9, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (Player) site.getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 10 and builds the second item.
     */
    private static ItemStack toStack(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = buildItemType();
                linkage = Linkage.keep(10, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(10, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemStack) site.getTarget().invokeExact(builder);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 11 and sets the second item's amount.
     */
    private static ItemBuilder setAmount(ItemBuilder builder, int amount) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = amountType();
                linkage = Linkage.keep(11, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(11, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemBuilder) site.getTarget().invokeExact(builder, amount);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Shared by setAmount, setQuantity and setCount.
     */
    private static MethodType amountType() {
        return MethodType
                .methodType(ItemBuilder.class, new Class[]{ItemBuilder.class, Integer.TYPE});
    }

    /**
     * Uses slot 12; the second item's material.
     */
    private static XMaterial secondaryMaterial() {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = materialType();
                linkage = Linkage.keep(12, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(12, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XMaterial) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 13 and adds the second stack.
     */
    private static HashMap addItemsAt(PlayerInventory playerInventory, ItemStack[] stacks) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = addItemsType();
                linkage = Linkage.keep(13, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(13, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (HashMap) site.getTarget().invokeExact(playerInventory, stacks);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 14; the inventory for the third item.
     */
    private static PlayerInventory inventoryAt(Player player) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = inventoryOfType();
                linkage = Linkage.keep(14, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(14, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (PlayerInventory) site.getTarget().invokeExact(player);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 15; the player for the third item.
     */
    private static Player playerAt(SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = playerOfType();
                linkage = Linkage.keep(15, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(15, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (Player) site.getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 16 and builds the third item.
     */
    private static ItemStack toStackAt(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = buildItemType();
                linkage = Linkage.keep(16, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(16, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemStack) site.getTarget().invokeExact(builder);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 17 and is called with intConstants[2].
     */
    private static ItemBuilder setQuantity(ItemBuilder builder, int quantity) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = amountType();
                linkage = Linkage.keep(17, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(17, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemBuilder) site.getTarget().invokeExact(builder, quantity);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 18; the third item's material.
     */
    private static XMaterial tertiaryMaterial() {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = materialType();
                linkage = Linkage.keep(18, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(18, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XMaterial) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 19 and adds the third stack.
     */
    private static HashMap addItemsIn(PlayerInventory playerInventory, ItemStack[] stacks) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = addItemsType();
                linkage = Linkage.keep(19, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(19, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (HashMap) site.getTarget().invokeExact(playerInventory, stacks);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 20; the inventory for the fourth item.
     */
    private static PlayerInventory inventoryIn(Player player) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = inventoryOfType();
                linkage = Linkage.keep(20, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(20, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (PlayerInventory) site.getTarget().invokeExact(player);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 21; the player for the fourth item.
     */
    private static Player playerIn(SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = playerOfType();
                linkage = Linkage.keep(21, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(21, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (Player) site.getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 22 and builds the fourth item.
     */
    private static ItemStack toStackIn(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = buildItemType();
                linkage = Linkage.keep(22, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(22, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemStack) site.getTarget().invokeExact(builder);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 23 and is called with intConstants[3].
     */
    private static ItemBuilder setCount(ItemBuilder builder, int count) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = amountType();
                linkage = Linkage.keep(23, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(23, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemBuilder) site.getTarget().invokeExact(builder, count);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 24; the fourth item's material.
     */
    private static XMaterial quaternaryMaterial() {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = materialType();
                linkage = Linkage.keep(24, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(24, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XMaterial) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 25 and adds the fourth stack.
     */
    private static HashMap addItemsWith(PlayerInventory playerInventory, ItemStack[] stacks) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = addItemsType();
                linkage = Linkage.keep(25, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(25, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (HashMap) site.getTarget().invokeExact(playerInventory, stacks);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 26. The target returns void, and invokeExact stands as a statement, so its
     * symbolic return type is void as well.
     */
    private static void setItem(PlayerInventory playerInventory, ItemStack stack) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = setItemType();
                linkage = Linkage.keep(26, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(26, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            site.getTarget().invokeExact(playerInventory, stack);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Void.TYPE is the primitive void class that a void-returning handle type needs.
     */
    private static MethodType setItemType() {
        return MethodType.methodType(Void.TYPE, new Class[]{PlayerInventory.class, ItemStack.class});
    }

    /**
     * Uses slot 27; the inventory that receives the fifth item.
     */
    private static PlayerInventory inventoryWith(Player player) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = inventoryOfType();
                linkage = Linkage.keep(27, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(27, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (PlayerInventory) site.getTarget().invokeExact(player);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 28; the player for the fifth item.
     */
    private static Player playerWith(SkyWarsPlayer skyWarsPlayer) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = playerOfType();
                linkage = Linkage.keep(28, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(28, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (Player) site.getTarget().invokeExact(skyWarsPlayer);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 29 and builds the fifth item after both enchantments are applied.
     */
    private static ItemStack toStackWith(ItemBuilder builder) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = buildItemType();
                linkage = Linkage.keep(29, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(29, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemStack) site.getTarget().invokeExact(builder);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 30; applied last in the chain, with tertiaryEnchantment.
     */
    private static ItemBuilder enchantWith(ItemBuilder builder, XEnchantment xEnchantment, int level) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = enchantType();
                linkage = Linkage.keep(30, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(30, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemBuilder) site.getTarget().invokeExact(builder, xEnchantment, level);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 31; applied first in the chain, with secondaryEnchantment.
     */
    private static ItemBuilder enchantAt(ItemBuilder builder, XEnchantment xEnchantment, int level) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = enchantType();
                linkage = Linkage.keep(31, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(31, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (ItemBuilder) site.getTarget().invokeExact(builder, xEnchantment, level);
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 32; the fifth item's material.
     */
    private static XMaterial quinaryMaterial() {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = materialType();
                linkage = Linkage.keep(32, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(32, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XMaterial) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 33; the first enchantment on the fifth item.
     */
    private static XEnchantment secondaryEnchantment() {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = enchantmentType();
                linkage = Linkage.keep(33, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(33, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XEnchantment) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 34; the second enchantment on the fifth item.
     */
    private static XEnchantment tertiaryEnchantment() {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = enchantmentType();
                linkage = Linkage.keep(34, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(34, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XEnchantment) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }

    /**
     * Uses slot 35 and is called only from the constructor, so it is linked when the first kit is
     * created, whether or not giveInventory ever runs.
     */
    private static XMaterial senaryMaterial() {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                String name = "";
                MethodType method = materialType();
                linkage = Linkage.keep(35, Linkage.link(handle, lookup, name, method), null);
            } catch (LinkageError failure) {
                linkage = Linkage.keep(35, null, failure);
            }
        }
        try {
            CallSite site = (CallSite) linkage.get();
            return (XMaterial) site.getTarget().invokeExact();
        } catch (Throwable failure) {
            throw Linkage.pass(failure);
        }
    }


}
