/*
 * Defines a Bukkit enchantment whose fixed answers (levels, name, treasure and curse flags) come
 * from a static integer table and a table of decrypted strings built when the class loads. Calls
 * into Bukkit and the server API go through small static helpers. Each helper links a method
 * handle on first use by running this class's own bootstrap method with a spec string, keeps the
 * call site or linkage error in a shared Linkage slot, and then invokes it with an exact type. The
 * constructor builds its key from the string table and registers a SpawnerBreakerEventHandler with
 * the server's plugin manager.
 */
package net.galrevik.games.mentopia.enchantments.impl.spawnerbreaker;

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

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Every numeric or boolean answer reads the integer table, while material checks and setup reach
 * other classes only through lazily linked handles.
 */
public class SpawnerBreakerEnchantment extends Enchantment {
    /**
     * Holds the small integers 0 to 13; every array index and numeric return in the class reads
     * from here, so it must be filled before anything else.
     */
    private static int[] constants;
    /**
     * Thirteen decoded strings: slot 0 feeds the key, slot 1 the name, slot 2 the spec separator,
     * and slots 3 to 12 are copied into bootstrapSpecs.
     */
    private static String[] strings;
    /**
     * Ten link specs, indexed by the decimal number that bootstrap parses from its call name.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter specs, indexed by the number in a spec's third part.
     */
    private static Class[] classes;

    static {
        // The order matters: initStrings and initSpecs index through constants, and initSpecs
        // copies entries out of strings.
        initConstants();
        initStrings();
        initSpecs();
    }

    @Override
    public @NotNull EnchantmentTarget getItemTarget() {
        // The target comes from the call linked in itemTarget, so a link failure surfaces here as
        // a rethrown error.
        return itemTarget();
    }

    private static void initConstants() {
        // Each entry is a string length or a sum of two, giving 0, 1, 2, 3, 4, 5, 10, 6, 8, 7, 9,
        // 11, 12, 13 for indices 0 to 13; for example constants[6] is 5 + 5 = 10 and constants[13]
        // is 7 + 6 = 13.
        constants = new int[14];
        constants[0] = "".length();
        // 0 XOR 1 gives 1.
        constants[1] = "".length() ^ " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = "    ".length();
        constants[5] = "     ".length();
        constants[6] = "     ".length() + "     ".length();
        constants[7] = "      ".length();
        constants[8] = "    ".length() + "    ".length();
        constants[9] = "       ".length();
        constants[10] = "     ".length() + "    ".length();
        constants[11] = "      ".length() + "     ".length();
        constants[12] = "      ".length() + "      ".length();
        constants[13] = "       ".length() + "      ".length();
    }

    private static String decryptKeyed(String obj, String key) {
        try {
            // The digest of the key text becomes the secret key bytes; the input is then
            // Base64-decoded and decrypted back to UTF-8 text.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null is returned, so the matching strings slot stays null
            // rather than aborting class initialization.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String obj, String key) {
        // The input is Base64-decoded and read as UTF-8 before the XOR pass.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int i = constants[0];
        char[] cs = obj.toCharArray();
        int length = cs.length;
        int i2 = constants[0];
        // Each char is XORed with the key char at the same position modulo the key length, so with
        // a 3-char key the fourth char reuses key char 0; i and i2 advance together.
        while (i2 < length) {
            char c = cs[i2];
            sb.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
            i2++;
        }
        return String.valueOf(sb);
    }

    @Override
    public @NotNull String getName() {
        // Returns strings[1], which is null if its decryption failed.
        return strings[constants[1]];
    }

    private static String decryptDes(String obj, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf cuts or zero-pads the digest to
            // constants[8] = 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(constants[2], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean canEnchantItem(@NotNull ItemStack itemStack) {
        // (1 & 1) is 1, so the second test always holds and the result depends only on whether the
        // item's material equals the one from defaultMaterial; enum identity makes == correct.
        return materialOf(itemStack) == defaultMaterial() && (constants[1] & constants[1]) != 0;
    }

    // Resolves a call site from an encoded "class, name, descriptor, kind" spec
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The index is the decimal call name; splitting the spec on the separator in
            // strings[2] yields class name, member name, descriptor or type index, and a kind
            // string.
            String[] split = bootstrapSpecs[Integer.parseInt(index)].split(strings[constants[2]]);
            Class<?> classIn = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // Only the length of the kind part matters: up to 2 means a method whose third part is
            // a descriptor, longer means a field whose third part indexes classes.
            int length = split[constants[3]].length();
            if (length <= constants[2]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]], SpawnerBreakerEnchantment.class.getClassLoader());
                // Length 2 picks an instance method; length 0 or 1 a static one.
                if (length == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For fields the third part is a decimal index: 0 gives EnchantmentTarget, 1 gives
                // Material.
                Class typeLookup = classes[Integer.parseInt(split[constants[2]])];
                // Length 3 means an instance getter, 4 a static getter, 5 an instance setter, and
                // anything longer a static setter.
                if (length == constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes its target, so caching it in a Linkage slot stays
            // valid.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // Failures are printed and null is returned; Linkage.site then rejects the null, and
            // the caller caches a BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public int getMaxLevel() {
        // constants[2] is 2.
        return constants[2];
    }

    private static void initStrings() {
        // constants[13] gives 13 slots; the assignments below fill slots 0 to 12 once each,
        // despite their shuffled order.
        strings = new String[constants[13]];
        strings[constants[0]] = decryptKeyed("", "");
        strings[constants[1]] = decryptKeyed("", "");
        strings[constants[2]] = decryptDes("", "");
        strings[constants[3]] = decryptDes("", "");
        strings[constants[4]] = decryptKeyed("", "");
        // Each slot is fixed to one of the three decoders; moving a slot to another decoder would
        // change its text.
        strings[constants[5]] = decryptXor("", "");
        strings[constants[7]] = decryptXor("", "");
        strings[constants[9]] = decryptDes("", "");
        strings[constants[8]] = decryptDes("", "");
        strings[constants[10]] = decryptDes("", "");
        strings[constants[6]] = decryptKeyed("", "");
        strings[constants[11]] = decryptKeyed("", "");
        strings[constants[12]] = decryptXor("", "");
    }

    @Override
    public boolean isTreasure() {
        // 0 != 0 is false, so this is never treasure; isCursed and conflictsWith use the same
        // expression.
        return constants[0] != 0;
    }

    @Override
    public int getStartLevel() {
        // constants[1] is 1, one below the maximum of 2.
        return constants[1];
    }

    public SpawnerBreakerEnchantment() {
        // The key text is strings[0], turned into a NamespacedKey by the linked call before the
        // superclass sees it.
        super(namespacedKey(strings[constants[0]]));
        // Arguments run left to right: the primary chain links cells 10, 9, 8, 7 and 6 from the
        // innermost call outward, then the handler is built, then the secondary chain links cells
        // 13, 12 and 11, and cell 5 registers last. The listener goes to the primary chain's
        // plugin manager under the secondary chain's plugin.
        registerListener(pluginManager(server(primaryJavaPlugin(primaryBukkitCore(primaryCloudCore())))), new SpawnerBreakerEventHandler(), secondaryJavaPlugin(secondaryBukkitCore(secondaryCloudCore())));
    }

    @Override
    public boolean isCursed() {
        return constants[0] != 0;
    }

    private static void initSpecs() {
        // constants[6] is 10; the assignments fill slots 0 to 9 with strings 3 to 12, for example
        // slot 0 gets strings[9] and slot 9 gets strings[12].
        bootstrapSpecs = new String[constants[6]];
        bootstrapSpecs[constants[2]] = strings[constants[3]];
        bootstrapSpecs[constants[3]] = strings[constants[4]];
        bootstrapSpecs[constants[5]] = strings[constants[5]];
        bootstrapSpecs[constants[1]] = strings[constants[7]];
        bootstrapSpecs[constants[8]] = strings[constants[9]];
        bootstrapSpecs[constants[7]] = strings[constants[8]];
        bootstrapSpecs[constants[0]] = strings[constants[10]];
        bootstrapSpecs[constants[4]] = strings[constants[6]];
        bootstrapSpecs[constants[9]] = strings[constants[11]];
        bootstrapSpecs[constants[10]] = strings[constants[12]];
        // Two field types, addressed as 0 and 1 by field specs.
        classes = new Class[constants[2]];
        classes[constants[0]] = EnchantmentTarget.class;
        classes[constants[1]] = Material.class;
    }

    @Override
    public boolean conflictsWith(@NotNull Enchantment enchantment) {
        return constants[0] != 0;
    }

    private static EnchantmentTarget itemTarget() {
        // Cell 0 caches the call site; on first use it is linked through the bootstrap method with
        // itemTargetType, and a LinkageError is cached as well, so later calls rethrow it rather
        // than retry.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", itemTargetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static type to match itemTargetType exactly, which
            // is why the cast sits inline; dropping it causes WrongMethodTypeException.
            return (EnchantmentTarget) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not; the throw keyword
            // only satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds a handle to this class's own bootstrap method, not a call site; every other
        // helper fetches it before linking.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(SpawnerBreakerEnchantment.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures become the matching LinkageError, so they are cached
                // and rethrown like any linkage error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the bootstrap method's parameters, lookup, call name and requested type,
        // returning CallSite.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType itemTargetType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(EnchantmentTarget.class, parameters);
    }

    private static Material materialOf(ItemStack itemStack) {
        // Cell 2; the ItemStack argument and the Material cast must match materialOfType for
        // invokeExact.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", materialOfType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact(itemStack);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType materialOfType() {
        Class<?>[] parameters = {ItemStack.class};
        return MethodType.methodType(Material.class, parameters);
    }

    private static Material defaultMaterial() {
        // Cell 3, a call with no arguments that yields the material canEnchantItem compares
        // against.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", defaultMaterialType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Material) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType defaultMaterialType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Material.class, parameters);
    }

    private static NamespacedKey namespacedKey(String key) {
        // Cell 4; the String argument and NamespacedKey cast must match namespacedKeyType.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", namespacedKeyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (NamespacedKey) ((CallSite) linked.get()).getTarget().invokeExact(key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType namespacedKeyType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(NamespacedKey.class, parameters);
    }

    private static void registerListener(PluginManager pluginManager, Listener listener, Plugin plugin) {
        // Cell 5; the call has no cast because registerListenerType returns void, and invokeExact
        // treats a statement call as void.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(pluginManager, listener, plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType registerListenerType() {
        Class<?>[] parameters = {PluginManager.class, Listener.class, Plugin.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static PluginManager pluginManager(Server server) {
        // Cell 6, taking a Server and yielding its PluginManager type.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pluginManagerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linked.get()).getTarget().invokeExact(server);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType pluginManagerType() {
        Class<?>[] parameters = {Server.class};
        return MethodType.methodType(PluginManager.class, parameters);
    }

    private static Server server(JavaPlugin plugin) {
        // Cell 7, taking a JavaPlugin and yielding a Server.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", serverType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linked.get()).getTarget().invokeExact(plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType serverType() {
        Class<?>[] parameters = {JavaPlugin.class};
        return MethodType.methodType(Server.class, parameters);
    }

    private static JavaPlugin primaryJavaPlugin(BukkitCore core) {
        // Cell 8, linked with javaPluginType.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", javaPluginType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType javaPluginType() {
        Class<?>[] parameters = {BukkitCore.class};
        return MethodType.methodType(JavaPlugin.class, parameters);
    }

    private static BukkitCore primaryBukkitCore(CloudBasedCore core) {
        // Cell 9, linked with bukkitCoreType.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bukkitCoreType() {
        Class<?>[] parameters = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameters);
    }

    private static CloudBasedCore primaryCloudCore() {
        // Cell 10, a no-argument call yielding the CloudBasedCore that starts the primary chain.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static JavaPlugin secondaryJavaPlugin(BukkitCore core) {
        // Cell 11 reuses javaPluginType but has its own slot, so it is linked and cached apart
        // from cell 8.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", javaPluginType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static BukkitCore secondaryBukkitCore(CloudBasedCore core) {
        // Cell 12 reuses bukkitCoreType in its own slot, apart from cell 9.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CloudBasedCore secondaryCloudCore() {
        // Cell 13 reuses cloudCoreType in its own slot, apart from cell 10.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each lazily linked call site (or its linkage failure) in a fixed slot
    private static final class Linkage {
        /**
         * Fourteen slots, 0 to 13, one per helper above; a slot never changes after its first
         * non-null write.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first result; a thread that loses a race gets the
            // winner's entry back, so all callers of a cell see one value or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every use.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are the lookup, call name and requested MethodType, passed to the
                // bootstrap method in that order.
                Object made = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result fails here; with the type check below it ensures
                // the caller's invokeExact sees the expected type.
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            }
            catch (Error error) { throw error; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) { throw error; }
            catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            // IncompatibleClassChangeError is the default; the checks below replace it with the
            // closest matching error type.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            // The new error's cause is the exception's own cause when present, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so any throwable, checked ones included,
            // leaves without wrapping; the method never returns normally.
            throw (T) thrown;
        }
    }
}
