/*
 * Builds a Bukkit enchantment whose level, curse, treasure, conflict and item checks return fixed
 * values read from a static int table. Its name and key come from strings that are decoded once
 * when the class loads. Calls into the server and plugin API go through private static helpers.
 * Each helper lazily creates a CallSite through the local bootstrap method, caches it in a Linkage
 * cell and invokes its target. The constructor uses these helpers to walk from a cloud core down
 * to a plugin manager, then registers a TelepathyEventHandler listener with it.
 */
package net.galrevik.games.mentopia.enchantments.impl.telepathy;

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

import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class TelepathyEnchantment extends Enchantment {

    /**
     * Field types that bootstrap looks up by index for getter and setter entries;
     * initDecodedStrings sizes it to intConstants[1] = 1, so only type index 0 (EnchantmentTarget)
     * is valid.
     */
    private static Class[] classConstants;
    /**
     * Descriptor entries for bootstrap, indexed by the number passed as the call-site name; each
     * entry is split into owner, member name, type and kind.
     */
    private static String[] decodedStrings;
    /**
     * Index table read by nearly every member; most slots hold their own index, but slots 6, 7 and
     * 8 hold 8, 6 and 7.
     */
    private static int[] intConstants;
    /**
     * Holds the decoder output: slot 0 is the key name, slot 1 the enchantment name, and slot 2
     * the separator bootstrap splits descriptors on.
     */
    private static String[] encryptedStrings;

    static {
        // This order is required: the next two initializers index through intConstants, and
        // initDecodedStrings copies from encryptedStrings, so reordering would throw
        // NullPointerException during class init.
        initIntConstants();
        initEncryptedStrings();
        initDecodedStrings();
    }

   /**
    * Hashes the key with a MessageDigest, uses the whole hash as the secret key, Base64-decodes
    * the input and runs the cipher in mode 2 (Cipher.DECRYPT_MODE); any exception prints a stack
    * trace and yields null, which is then stored in the caller's slot.
    */
   private static String decryptDesBase64(String encrypted, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] hashedKey = md.digest(keyBytes);
            SecretKeySpec keySpec = new SecretKeySpec(hashedKey, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], keySpec);
            byte[] base64data = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(base64data);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Starts at level 1; getMaxLevel also returns 1, so only one level exists.
     */
    public int getStartLevel() {
        return intConstants[1];
    }
    /**
     * Returns the string decoded into encryptedStrings slot 1 during class init.
     */
    @Override
    public String getName() {
        return encryptedStrings[intConstants[1]];
    }
    /**
     * Resolved through call-site cell 0 on first use; later calls reuse the cached site.
     */
    public EnchantmentTarget getItemTarget() {
        return loadItemTarget();
    }
    /**
     * Copies decoded strings into an 8-slot array (intConstants[6] = 8) in a permuted order; for
     * example, intConstants[8] = 7 and intConstants[6] = 8 mean that decodedStrings[7] receives
     * encryptedStrings[8].
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[intConstants[6]];
        decodedStrings[intConstants[4]] = encryptedStrings[intConstants[3]];
        decodedStrings[intConstants[3]] = encryptedStrings[intConstants[4]];
        decodedStrings[intConstants[0]] = encryptedStrings[intConstants[5]];
        // intConstants[5] = 5 and intConstants[7] = 6, so slot 5 takes encryptedStrings[6].
        decodedStrings[intConstants[5]] = encryptedStrings[intConstants[7]];
        decodedStrings[intConstants[2]] = encryptedStrings[intConstants[8]];
        decodedStrings[intConstants[8]] = encryptedStrings[intConstants[6]];
        decodedStrings[intConstants[7]] = encryptedStrings[intConstants[9]];
        decodedStrings[intConstants[1]] = encryptedStrings[intConstants[10]];
        // One-element array, so any field descriptor handled by bootstrap must carry type index 0.
        classConstants = new Class[intConstants[1]];
        classConstants[intConstants[0]] = EnchantmentTarget.class;
    }
    public TelepathyEnchantment() {
        // The key argument is evaluated before super runs; it relies on the static initializer
        // having filled encryptedStrings, and links call-site cell 2.
        super(createNamespacedKey(encryptedStrings[intConstants[0]]));
        // First chain: cells 8, 7, 6, 5 and 4 lead from a cloud core through a core and plugin to
        // the server's plugin manager.
        BukkitCore bukkitCore = getBukkitCore(createCloudCore());
        JavaPlugin plugin = getJavaPlugin(bukkitCore);
        Server server = getServer(plugin);
        PluginManager pluginManager = getPluginManager(server);
        TelepathyEventHandler listener = new TelepathyEventHandler();
        // Second chain: cells 11, 10 and 9 have the same types as cells 8, 7 and 6 but keep
        // separate cells, so each is linked independently of the first chain.
        JavaPlugin plugin2 = resolvePlugin(resolveBukkitCore(resolveCloudCore()));
        // Cell 3 takes the listener together with the plugin from the second chain.
        registerListener(pluginManager, listener, plugin2);
    }
    /**
     * intConstants[0] is 0, so this is false.
     */
    public boolean isCursed() {
        return intConstants[0] != 0;
    }
    // Resolves a call site from an encoded "owner, name, descriptor, kind" entry
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String callShort, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name must be a decimal index into decodedStrings; a non-number throws
            // NumberFormatException, which the catch below turns into a null return.
            int numKey = Integer.parseInt(callShort);
            String rawDesk = decodedStrings[numKey];
            // String.split reads the separator as a regular expression, so any regex
            // metacharacters in it take effect.
            String[] descArr = rawDesk.split(encryptedStrings[intConstants[2]]);

            String owner = descArr[intConstants[0]];
            Class<?> targetClass = Class.forName(owner);
            String targetName = descArr[intConstants[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth field selects the link kind: 0 or 1 gives a static method,
            // 2 a virtual method, 3 a getter, 4 a static getter, 5 a setter, and anything longer a
            // static setter; a length of 3, for example, calls findGetter with
            // classConstants[index in field 2].
            int linkType = descArr[intConstants[3]].length();
            if (linkType > intConstants[2]) {
                int typeIndex = Integer.parseInt(descArr[intConstants[2]]);
                Class<?> fieldType = classConstants[typeIndex];
                switch (linkType) {
                    case 3:
                        methodHandle = lookup.findGetter(targetClass, targetName, fieldType);
                        break;
                    case 4:
                        methodHandle = lookup.findStaticGetter(targetClass, targetName, fieldType);
                        break;
                    case 5:
                        methodHandle = lookup.findSetter(targetClass, targetName, fieldType);
                        break;
                    default:
                        methodHandle = lookup.findStaticSetter(targetClass, targetName, fieldType);
                        break;
                }
            } else {
                // Fields of length 2 or less hold a JVM method descriptor; this class's loader is
                // used so that plugin types such as BukkitCore resolve.
                MethodType mt = MethodType.fromMethodDescriptorString(descArr[intConstants[2]], TelepathyEnchantment.class.getClassLoader());
                if (linkType == intConstants[2]) {
                    methodHandle = lookup.findVirtual(targetClass, targetName, mt);
                } else {
                    methodHandle = lookup.findStatic(targetClass, targetName, mt);
                }
            }

            // The target is fixed for the site's lifetime; Linkage.site then checks that its type
            // equals the requested MethodType exactly.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // When bootstrap returns null, Linkage.site finds it is not a CallSite, throws
            // ClassCastException and wraps it in BootstrapMethodError, which is then cached in the
            // cell.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reports no conflict with any enchantment, because intConstants[0] is 0.
     */
    public boolean conflictsWith(Enchantment other) {
        return intConstants[0] != 0;
    }
    /**
     * Must run before the other initializers, which size and index their arrays through this
     * table.
     */
    private static void initIntConstants() {
        intConstants = new int[12];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        // Slots 6 to 8 are permuted: 6→8, 7→6 and 8→7; the 8 also sets the decodedStrings length
        // and the truncated key length in decryptDesBase64Alt.
        intConstants[6] = 8;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
    }

    /**
     * Accepts every item, because 1 != 0.
     */
    public boolean canEnchantItem(ItemStack itemStack) {
        return intConstants[1] != 0;
    }

    /**
     * Base64-decodes the input and reads the bytes as UTF-8, then XORs each char with the key char
     * at position index modulo key length; with a 3-char key, data char 4 uses key char 1.
     */
    private static String decodeXor(String data, String key) {
        byte[] decoded = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
        data = new String(decoded, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        char[] dataChars = data.toCharArray();
        int kIdx = intConstants[0];
        for (char ch : dataChars) {
            sb.append((char) (ch ^ keyChars[kIdx % keyChars.length]));
            kIdx++;
        }
        return String.valueOf(sb);
    }
    public int getMaxLevel() {
        return intConstants[1];
    }
    /**
     * Fills all 11 slots, 0 through 10, in the order set by the permuted table; slots 3–5 use
     * decryptDesBase64Alt, slot 7 uses decryptDesBase64, and the rest use decodeXor, and a slot is
     * left null if its decryption fails.
     */
    private static void initEncryptedStrings() {
        encryptedStrings = new String[intConstants[11]];
        encryptedStrings[intConstants[0]] = decodeXor("", "");
        encryptedStrings[intConstants[1]] = decodeXor("", "");
        encryptedStrings[intConstants[2]] = decodeXor("", "");
        encryptedStrings[intConstants[3]] = decryptDesBase64Alt("", "");
        encryptedStrings[intConstants[4]] = decryptDesBase64Alt("", "");
        encryptedStrings[intConstants[5]] = decryptDesBase64Alt("", "");
        encryptedStrings[intConstants[7]] = decodeXor("", "");
        encryptedStrings[intConstants[8]] = decryptDesBase64("", "");
        encryptedStrings[intConstants[6]] = decodeXor("", "");
        encryptedStrings[intConstants[9]] = decodeXor("", "");
        encryptedStrings[intConstants[10]] = decodeXor("", "");
    }
   /**
    * Works like decryptDesBase64, except that the digest is cut to 8 bytes, the DES key length,
    * and DES is named for both the key and the cipher.
    */
   private static String decryptDesBase64Alt(String encrypted, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] hashedKey = md.digest(keyBytes);
            byte[] finalKey = Arrays.copyOf(hashedKey, intConstants[6]);
            SecretKeySpec keySpec = new SecretKeySpec(finalKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);
            byte[] base64data = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(base64data);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Always false, because intConstants[0] is 0.
     */
    public boolean isTreasure() {
        return intConstants[0] != 0;
    }

    /**
     * Uses the lazy-link pattern the helpers below repeat: read the cell; if it is empty, link
     * through bootstrapHandle and store the result with keep; a LinkageError is stored too, so
     * every later call rethrows it without linking again.
     */
    private static EnchantmentTarget loadItemTarget() {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // lookup() here is this class's own lookup, so the bootstrap resolves members with
                // this class's access rights.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType1()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        try {
            // The cast is part of the invokeExact signature; it must match siteType1's
            // ()EnchantmentTarget exactly, or a WrongMethodTypeException is thrown.
            return (EnchantmentTarget) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    /**
     * Cell 1 caches the handle to this class's static bootstrap method rather than a call site,
     * and every other cell links through it; reflective exceptions are converted by failure into
     * LinkageErrors before they are stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TelepathyEnchantment.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException exception) {
                linkage = Linkage.keep(1, null, Linkage.failure(exception));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite return type, as
     * findStatic requires.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootstrapParams = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, bootstrapParams);
    }

    private static MethodType siteType1() {
        Class<?>[] siteTypeParams = {};
        return MethodType.methodType(EnchantmentTarget.class, siteTypeParams);
    }

    /**
     * Cell 2 takes one String and returns a NamespacedKey.
     */
    private static NamespacedKey createNamespacedKey(String keyName) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType2()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        try {
            return (NamespacedKey) ((CallSite) linkage.get()).getTarget().invokeExact(keyName);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType2() {
        Class<?>[] siteTypeParams = {String.class};
        return MethodType.methodType(NamespacedKey.class, siteTypeParams);
    }

    /**
     * Cell 3 returns void; the invokeExact call is a plain statement, so its inferred return type
     * is void, which matches siteType3.
     */
    private static void registerListener(PluginManager pluginManager, Listener listener, Plugin plugin) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType3()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(pluginManager, listener, plugin);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType3() {
        Class<?>[] siteTypeParams = {PluginManager.class, Listener.class, Plugin.class};
        return MethodType.methodType(void.class, siteTypeParams);
    }

    /**
     * Cell 4 maps a Server to its PluginManager.
     */
    private static PluginManager getPluginManager(Server server) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType4()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        try {
            return (PluginManager) ((CallSite) linkage.get()).getTarget().invokeExact(server);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType4() {
        Class<?>[] siteTypeParams = {Server.class};
        return MethodType.methodType(PluginManager.class, siteTypeParams);
    }

    /**
     * Cell 5 maps a JavaPlugin to its Server.
     */
    private static Server getServer(JavaPlugin plugin) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType5()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Server) ((CallSite) linkage.get()).getTarget().invokeExact(plugin);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType5() {
        Class<?>[] siteTypeParams = {JavaPlugin.class};
        return MethodType.methodType(Server.class, siteTypeParams);
    }

    /**
     * Cell 6 maps a BukkitCore to a JavaPlugin.
     */
    private static JavaPlugin getJavaPlugin(BukkitCore bukkitCore) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType6() {
        Class<?>[] siteTypeParams = {BukkitCore.class};
        return MethodType.methodType(JavaPlugin.class, siteTypeParams);
    }

    /**
     * Cell 7 maps a CloudBasedCore to a BukkitCore.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore cloudCore) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType7() {
        Class<?>[] siteTypeParams = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, siteTypeParams);
    }

    /**
     * Cell 8 takes no arguments and produces a CloudBasedCore.
     */
    private static CloudBasedCore createCloudCore() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    private static MethodType siteType8() {
        Class<?>[] siteTypeParams = {};
        return MethodType.methodType(CloudBasedCore.class, siteTypeParams);
    }

    /**
     * Uses siteType6 again, but with cell 9, so its site is linked separately from cell 6.
     */
    private static JavaPlugin resolvePlugin(BukkitCore bukkitCore) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType6()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    /**
     * Uses siteType7 with cell 10.
     */
    private static BukkitCore resolveBukkitCore(CloudBasedCore cloudCore) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType7()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    /**
     * Uses siteType8 with cell 11.
     */
    private static CloudBasedCore resolveCloudCore() {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType8()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) { throw Linkage.pass(throwable); }
    }

    /**
     * Write-once memo of either a linked value or a LinkageError, one for each of the 12 cells
     * (0–11); cell 1 holds the bootstrap handle and the others hold call sites.
     */
    private static final class Linkage {
        /**
         * Atomic access per slot lets threads that race on a first call agree on one stored
         * outcome.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Succeeds only while the cell is empty; a thread that loses the race discards its own
            // result and returns the winner's, so all callers share one site or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link never returns a value.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals arguments[2]; Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static
        Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap that takes at least two parameters with a Lookup first, and passes
         * its result through identity on the Class in arguments[2].
         */
        static
        Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError; a LinkageError already present as the cause is returned as
         * is.
         */
        static LinkageError failure(
                ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError)
                return (LinkageError) cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException)
                error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException)
                error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException)
                error = new NoSuchFieldError(cause.getMessage());
            // Chains the underlying cause if there is one, or else the reflective exception
            // itself.
            error.initCause(cause.getCause() != null ? cause.getCause() : cause);
            return error;
        }

        /**
         * Rethrows any throwable, checked ones included, unchanged through an erased cast; it
         * never returns, so callers write throw pass(t) to end their control flow.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable>
        RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

}
