/*
 * Defines a Bukkit custom enchantment whose strings, constants and external API calls are all
 * reached indirectly. The static block fills the int table, then the decoded string table, then
 * the descriptor table. The constructor builds its NamespacedKey from string 0. It then registers
 * a new MoveSpeedEventHandler with the ListenerProvider, reached from the cloud core through the
 * Bukkit core. Each link method builds its call site once through the bootstrap handle and caches
 * either the site or the linkage error in a slot of Link.cells. Later calls reuse the cached site
 * or rethrow the cached error.
 */
package net.galrevik.games.mentopia.enchantments.impl.movespeed;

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
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.enchantments.EnchantmentTarget;
import org.bukkit.inventory.ItemStack;

public class MoveSpeedEnchantment extends Enchantment {
    /**
     * Nine strings filled by initBugBuster: index 0 becomes the key, index 1 is returned by
     * getName, and index 2 is the separator that lIllIIllIIlI splits descriptors on.
     */
    private static String[] fullClassName;
    /**
     * Filled by initLinkData with one entry, EnchantmentTarget.class at index 0; field-handle
     * descriptors pick their type from it by number.
     */
    private static Class[] fieldTypes;
    /**
     * Filled by initConstants; every other initializer indexes through it, so it must be filled
     * first.
     */
    private static int[] bugIt;
    /**
     * Six descriptor strings, chosen by the member name passed to the resolver, which parses that
     * name as an int.
     */
    private static String[] adversityNameGenerator;

    public MoveSpeedEnchantment() {
        // The static block has already run, so the tables are ready; the key comes through call
        // site slot 2.
        super(linkNamespacedKey(fullClassName[bugIt[0]]));
        // Arguments are evaluated inner first: slot 6, then 5, then 4, then the register call in
        // slot 3; each construction registers a fresh handler.
        linkRegisterListener(linkListenerProvider(linkBukkitCore(linkCloudCore())), new MoveSpeedEventHandler());
    }

    /**
     * With the table values the copies are descriptor 5 from string 3, 0 from 4, 2 from 5, 3 from
     * 6, 4 from 7 and 1 from 8. This must run after initBugBuster, since it reads fullClassName.
     */
    private static void initLinkData() {
        adversityNameGenerator = new String[bugIt[6]];
        adversityNameGenerator[bugIt[5]] = fullClassName[bugIt[2]];
        adversityNameGenerator[bugIt[0]] = fullClassName[bugIt[4]];
        adversityNameGenerator[bugIt[3]] = fullClassName[bugIt[5]];
        adversityNameGenerator[bugIt[2]] = fullClassName[bugIt[6]];
        adversityNameGenerator[bugIt[4]] = fullClassName[bugIt[7]];
        adversityNameGenerator[bugIt[1]] = fullClassName[bugIt[8]];
        (fieldTypes = new Class[bugIt[1]])[bugIt[0]] = EnchantmentTarget.class;
    }

    /**
     * Base64-decodes the data and reads it as UTF-8, then XORs each char with the key chars in
     * turn, cycling. With a 3-char key, char 4 uses key[4 % 3 = 1].
     */
    private static String decryptXor(final String data, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = bugIt[0];
        for (final char c : decoded.toCharArray()) {
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    public boolean canEnchantItem(final ItemStack itemStack) {
        // bugIt[1] is 1, so this returns true for any item.
        return bugIt[1] != 0;
    }

    /**
     * Length bugIt[9] = 9. Because bugIt[2] and bugIt[3] are swapped, slots 0, 1, 2, 5 and 8 use
     * decryptCipher, 3 and 4 use decryptDes, and 6 and 7 use decryptXor. A helper that fails
     * leaves null in its slot.
     */
    private static void initBugBuster() {
        fullClassName = new String[bugIt[9]];
        fullClassName[bugIt[0]] = decryptCipher("", "");
        fullClassName[bugIt[1]] = decryptCipher("", "");
        fullClassName[bugIt[3]] = decryptCipher("", "");
        fullClassName[bugIt[2]] = decryptDes("", "");
        fullClassName[bugIt[4]] = decryptDes("", "");
        fullClassName[bugIt[5]] = decryptCipher("", "");
        fullClassName[bugIt[6]] = decryptXor("", "");
        fullClassName[bugIt[7]] = decryptXor("", "");
        fullClassName[bugIt[8]] = decryptCipher("", "");
    }

    /**
     * Caches in slot 1 a static handle whose type is (Lookup, String, MethodType) to CallSite, the
     * same shape as lIllIIllIIlI. A reflective failure is turned into a LinkageError by failure
     * and stored, so every later call rethrows it through get().
     */
    private static MethodHandle bootstrapHandle() {
        Link link = Link.cells.get(1);
        if (link == null) {
            try {
                link = Link.keep(1, MethodHandles.lookup().findStatic(MoveSpeedEnchantment.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                link = Link.keep(1, null, Link.failure(ex));
            }
            catch (LinkageError error) {
                link = Link.keep(1, null, error);
            }
        }
        return (MethodHandle)link.get();
    }

    private static MethodType bootstrapType() {
        // Only a method of exactly this type can be found by findStatic above.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Slot 2. Link.site wraps any non-Error in BootstrapMethodError, which is a LinkageError, so
     * almost any build failure is caught and cached. invokeExact needs the exact type
     * (String)NamespacedKey, which is why the call result is cast straight to NamespacedKey.
     * Throwables from the target reach the caller unwrapped through Link.pass.
     */
    private static NamespacedKey linkNamespacedKey(final String s) {
        Link link = Link.cells.get(2);
        if (link == null) {
            try {
                link = Link.keep(2, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", namespacedKeyType()), null);
            }
            catch (LinkageError error) {
                link = Link.keep(2, null, error);
            }
        }
        try {
            return (NamespacedKey)((CallSite)link.get()).getTarget().invokeExact(s);
        }
        catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    private static MethodType namespacedKeyType() {
        return MethodType.methodType(NamespacedKey.class, new Class[] { String.class });
    }

    /**
     * Slot 3, with void type (ListenerProvider, BukkitHandler); built and cached as in
     * linkNamespacedKey.
     */
    private static void linkRegisterListener(final ListenerProvider listenerProvider, final BukkitHandler bukkitHandler) {
        Link link = Link.cells.get(3);
        if (link == null) {
            try {
                link = Link.keep(3, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenerType()), null);
            }
            catch (LinkageError error) {
                link = Link.keep(3, null, error);
            }
        }
        try {
            ((CallSite)link.get()).getTarget().invokeExact(listenerProvider, bukkitHandler);
        }
        catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    private static MethodType registerListenerType() {
        return MethodType.methodType(Void.TYPE, new Class[] { ListenerProvider.class, BukkitHandler.class });
    }

    /**
     * Slot 4, type (BukkitCore)ListenerProvider.
     */
    private static ListenerProvider linkListenerProvider(final BukkitCore bukkitCore) {
        Link link = Link.cells.get(4);
        if (link == null) {
            try {
                link = Link.keep(4, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            }
            catch (LinkageError error) {
                link = Link.keep(4, null, error);
            }
        }
        try {
            return (ListenerProvider)((CallSite)link.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    private static MethodType listenerProviderType() {
        return MethodType.methodType(ListenerProvider.class, new Class[] { BukkitCore.class });
    }

    /**
     * Slot 5, type (CloudBasedCore)BukkitCore.
     */
    private static BukkitCore linkBukkitCore(final CloudBasedCore cloudBasedCore) {
        Link link = Link.cells.get(5);
        if (link == null) {
            try {
                link = Link.keep(5, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            }
            catch (LinkageError error) {
                link = Link.keep(5, null, error);
            }
        }
        try {
            return (BukkitCore)((CallSite)link.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    private static MethodType bukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, new Class[] { CloudBasedCore.class });
    }

    /**
     * The key is the digest of the UTF-8 key, cut or padded to bugIt[8] = 8 bytes for DES. Mode
     * bugIt[3] = 2 equals Cipher.DECRYPT_MODE. Any exception is printed and null is returned.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), bugIt[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(bugIt[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 6, taking no arguments.
     */
    private static CloudBasedCore linkCloudCore() {
        Link link = Link.cells.get(6);
        if (link == null) {
            try {
                link = Link.keep(6, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError error) {
                link = Link.keep(6, null, error);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    private static MethodType cloudCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    /**
     * Slot 0, taking no arguments; getItemTarget goes through here on every call.
     */
    private static EnchantmentTarget linkItemTarget() {
        Link link = Link.cells.get(0);
        if (link == null) {
            try {
                link = Link.keep(0, Link.site(bootstrapHandle(), MethodHandles.lookup(), "", itemTargetType()), null);
            }
            catch (LinkageError error) {
                link = Link.keep(0, null, error);
            }
        }
        try {
            return (EnchantmentTarget)((CallSite)link.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    public boolean isTreasure() {
        // bugIt[0] is 0, so this is always false.
        return bugIt[0] != 0;
    }

    /**
     * Unlike decryptDes, this uses the full digest as key bytes; the mode is also 2 and any
     * failure returns null.
     */
    private static String decryptCipher(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(bugIt[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static MethodType itemTargetType() {
        return MethodType.methodType(EnchantmentTarget.class, new Class[0]);
    }

    public boolean conflictsWith(final Enchantment enchantment) {
        // Returns false for every enchantment, because bugIt[0] is 0.
        return bugIt[0] != 0;
    }

    public int getMaxLevel() {
        // bugIt[2] is 3.
        return bugIt[2];
    }

    public int getStartLevel() {
        // bugIt[1] is 1.
        return bugIt[1];
    }

    @Override
    public String getName() {
        // Returns string slot 1, which is null if its decoding failed.
        return fullClassName[bugIt[1]];
    }

    public EnchantmentTarget getItemTarget() {
        return linkItemTarget();
    }

    public boolean isCursed() {
        // bugIt[0] is 0, so this is always false.
        return bugIt[0] != 0;
    }

    static {
        // Order matters: the others index through bugIt, and initLinkData copies from
        // fullClassName.
        initConstants();
        initBugBuster();
        initLinkData();
    }

    // Resolves the link descriptor at index s into a method or field handle.
    private static CallSite lIllIIllIIlI(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // s picks a descriptor, which is split into the owner class (part 0), the member name
        // (part 1), a type part (part 2) and a kind part (part 3). Only the length of the kind
        // part is used.
        try {
            final String[] split = adversityNameGenerator[Integer.parseInt(s)].split(fullClassName[bugIt[3]]);
            final Class<?> owner = Class.forName(split[bugIt[0]]);
            final String name = split[bugIt[1]];
            MethodHandle methodHandle = null;
            final int length = split[bugIt[2]].length();
            // A kind length of 2 or less means a method. Length 2 gives findVirtual; length 0 or 1
            // gives findStatic. The descriptor string is resolved with this class's loader.
            if (length <= bugIt[3]) {
                final MethodType descriptor = MethodType.fromMethodDescriptorString(split[bugIt[3]], MoveSpeedEnchantment.class.getClassLoader());
                if (length == bugIt[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // A longer kind means a field, typed by fieldTypes at the number in part 2. Length
                // 3 gives a getter, 4 a static getter, 5 a setter, and 6 or more a static setter.
                final Class clazz = fieldTypes[Integer.parseInt(split[bugIt[3]])];
                if (length == bugIt[2]) {
                    methodHandle = lookup.findGetter(owner, name, clazz);
                }
                else if (length == bugIt[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, clazz);
                }
                else if (length == bugIt[5]) {
                    methodHandle = lookup.findSetter(owner, name, clazz);
                }
                else {
                    methodHandle = lookup.findStaticSetter(owner, name, clazz);
                }
            }
            // The target is fixed; Link.site then checks that its type equals the requested one.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Returning null makes Link.site throw ClassCastException, which reaches the caller
            // wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static void initConstants() {
        // Each value equals its index except at 2 and 3, which are swapped (bugIt[2] = 3, bugIt[3]
        // = 2).
        bugIt = new int[10];
        bugIt[0] = 0;
        bugIt[1] = 1;
        bugIt[2] = 3;
        bugIt[3] = 2;
        bugIt[4] = 4;
        bugIt[5] = 5;
        bugIt[6] = 6;
        bugIt[7] = 7;
        bugIt[8] = 8;
        bugIt[9] = 9;
    }

    /**
     * Holds either a resolved value, a CallSite or the bootstrap MethodHandle, or the LinkageError
     * met while making it.
     */
    private static final class Link
    {
        final Object value;
        final LinkageError error;
        /**
         * One slot per link method: 0 item target, 1 bootstrap handle, 2 key, 3 register, 4
         * provider, 5 Bukkit core, 6 cloud core.
         */
        static final AtomicReferenceArray<Link> cells;

        Link(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Link keep(final int n, final Object o, final LinkageError error) {
            // compareAndSet installs only into an empty slot, so threads racing on a first call
            // all get the first Link stored, whether it holds a value or an error.
            Link.cells.compareAndSet(n, null, new Link(o, error));
            return Link.cells.get(n);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The array is (lookup, name, type), so array[2] is the requested MethodType. Errors pass
         * through unchanged; any other throwable becomes a BootstrapMethodError.
         */
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object made = methodHandle.invokeWithArguments(array);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Needs at least two parameters with a Lookup first. The result is passed through
                // an identity handle of class array[2], so invoke converts it to that class or
                // throws.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException map to their matching Error, and any
            // other exception maps to IncompatibleClassChangeError. The new error's cause is the
            // original cause, or the exception itself.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so t is rethrown unchanged, checked or not. The method
            // never returns; callers write "throw Link.pass(t)" so the compiler sees the branch
            // end.
            throw (T) t;
        }

        static {
            // Seven slots, matching indices 0 to 6.
            cells = new AtomicReferenceArray<>(7);
        }
    }
}
