/*
 * Sorts the sender's inventory for the inv or inventory command. onDefault resolves the core, the
 * sender's API player, the Bukkit player, the game player and its inventory, then passes an
 * InventorySort to a sort call. Each step goes through a private helper that links a call site
 * once, caches it in its own Linkage.cells slot and then invokes its target. The static block must
 * run initConstants first, because initStrings and initCallDescriptors index through that table,
 * and initStrings must run before initCallDescriptors, which copies from strings.
 */
package net.galrevik.games.mlgrush.commands;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;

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

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.inventory.InventorySort;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

@CommandAlias("inv|inventory")
public class InventoryCommand extends CoreCommand {
    /**
     * Index table used by every other static member instead of literal numbers; it is null until
     * initConstants runs.
     */
    private static int[] constants;

    static {
        initConstants();
        initStrings();
        initCallDescriptors();
    }

    private static void initConstants() {
        // Nine entries, indices 0 to 8; the largest value, 8, sizes strings and sets the DES key
        // length.
        constants = new int[9];
        constants[0] = 0;
        // Values come from the lengths of space strings, so index 2 holds 3 and index 3 holds 2;
        // all other entries equal their index.
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 4;
        // 93 ^ 88 is 5 and 49 ^ 55 is 6, so indices 4 to 8 hold 4 to 8.
        constants[5] = 93 ^ 88;
        constants[6] = 49 ^ 55;
        constants[7] = 7;
        constants[8] = 8;
    }

    /**
     * Hashes the key string, keeps the first 8 bytes of the digest as a DES key, and runs the
     * cipher in mode constants[3] = 2 (Cipher.DECRYPT_MODE) on the Base64-decoded input, reading
     * the output as UTF-8; any exception is printed and null is returned, so a slot filled from
     * here may hold null.
     */
    private static String desDecrypt(final String s, final String s2) {
        try {
            // DES takes an 8-byte key, so the digest is cut to constants[8] bytes.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), InventoryCommand.constants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(InventoryCommand.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as desDecrypt, but the full digest is used as the key without cutting it;
     * failures likewise print and return null.
     */
    private static String cipherDecrypt(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(InventoryCommand.constants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input and reads it as UTF-8, then XORs each char with the key char at
     * position n modulo the key length, so the key repeats; with a 3-char key, input char 4 uses
     * key char 1 (4 % 3). Unlike the other two, this method has no catch.
     */
    private static String xorDecrypt(String str, final String key) {
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        // n and i both start at 0 and rise together, so n always equals i.
        int n = InventoryCommand.constants[0];
        final char[] charArray2 = str.toCharArray();
        final int length = charArray2.length;
        int i = InventoryCommand.constants[0];
        while (i < length) {
            sb.append((char)(charArray2[i] ^ charArray[n % charArray.length]));
            ++i;
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Fills slots 0 to 7 of an 8-slot array; since constants[3] is 2 and constants[2] is 3, the
     * lines write the slots in order 0 through 7. Slot 0 feeds InventorySort in onDefault and slot
     * 1 is the separator bootstrap splits on.
     */
    private static void initStrings() {
        InventoryCommand.strings = new String[InventoryCommand.constants[8]];
        InventoryCommand.strings[InventoryCommand.constants[0]] = cipherDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[1]] = desDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[3]] = cipherDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[2]] = xorDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[4]] = xorDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[5]] = desDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[6]] = xorDecrypt("", "");
        InventoryCommand.strings[InventoryCommand.constants[7]] = cipherDecrypt("", "");
    }

    /**
     * Six slots (constants[6]); tracing the indices, descriptors 0 to 5 take strings 3, 7, 6, 4, 2
     * and 5.
     */
    private static void initCallDescriptors() {
        InventoryCommand.callDescriptors = new String[InventoryCommand.constants[6]];
        InventoryCommand.callDescriptors[InventoryCommand.constants[4]] = strings[InventoryCommand.constants[3]];
        InventoryCommand.callDescriptors[InventoryCommand.constants[0]] = strings[InventoryCommand.constants[2]];
        InventoryCommand.callDescriptors[InventoryCommand.constants[2]] = strings[InventoryCommand.constants[4]];
        InventoryCommand.callDescriptors[InventoryCommand.constants[5]] = strings[InventoryCommand.constants[5]];
        InventoryCommand.callDescriptors[InventoryCommand.constants[3]] = strings[InventoryCommand.constants[6]];
        InventoryCommand.callDescriptors[InventoryCommand.constants[1]] = strings[InventoryCommand.constants[7]];
        // fieldTypes gets length constants[0], which is zero.
        InventoryCommand.fieldTypes = new Class[InventoryCommand.constants[0]];
    }

    /**
     * Declared after the static block; these fields have no initializer, so the values set there
     * are kept. bootstrap picks an entry by the number passed as its name argument.
     */
    private static String[] callDescriptors;
    private static Class[] fieldTypes;
    private static String[] strings;

    // Builds a constant call site for the member encoded in the descriptor at the given index.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String str, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is parsed as an index, and the descriptor is split on strings[1]
            // into class name (part 0), member name (part 1), type (part 2) and kind marker (part
            // 3, because constants[2] is 3).
            final String[] split = InventoryCommand.callDescriptors[Integer.parseInt(str)].split(strings[constants[1]]);
            final Class<?> forName = Class.forName(split[constants[0]]);
            final String s = split[constants[1]];
            MethodHandle methodHandle = null;
            // Only the marker's length matters: 2 means virtual method, 0 or 1 static method, 3
            // instance getter, 4 static getter, 5 setter, anything longer static setter.
            final int length = split[constants[2]].length();
            if (length <= constants[3]) {
                // For methods, part 2 is a JVM method descriptor parsed with this class's loader;
                // for fields, it is an index into fieldTypes.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[constants[3]], InventoryCommand.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(forName, s, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, s, fromMethodDescriptorString);
                }
            } else {
                final Class<?> clazz = InventoryCommand.fieldTypes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(forName, s, clazz);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, s, clazz);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(forName, s, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, s, clazz);
                }
            }
            // ConstantCallSite fixes the target, so a slot's resolved member never changes.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // A null result here fails the CallSite check in Linkage.site and ends up wrapped in
            // BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Runs when the command is given without a subcommand. The game player is cast to
     * MLGRushPlayer, which throws ClassCastException for any other player type.
     */
    @Default
    @Description("Sortiere dein Inventar")
    public static void onDefault(final CommandSender commandSender) {
        final BukkitAPIPlayer bukkitPlayer = toBukkitPlayer(getApiPlayer(getCore(), commandSender));
        sortInventory(new InventorySort(bukkitPlayer, strings[constants[0]], getInventory((MLGRushPlayer)toGamePlayer(bukkitPlayer))));
    }

    /**
     * Uses slot 0. On first use it links a call site typed (APIPlayer)BukkitAPIPlayer and caches
     * it; if linking fails, the LinkageError is cached instead, so later calls rethrow it without
     * retrying.
     */
    private static BukkitAPIPlayer toBukkitPlayer(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep uses compareAndSet, so when threads race, every caller goes on with
                // whichever entry was stored first.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the cast and argument types to match the call site type exactly;
            // changing either gives WrongMethodTypeException.
            return (BukkitAPIPlayer)((CallSite)linked.get()).getTarget().invokeExact(apiPlayer);
        }
        catch (Throwable t) {
            // pass lets checked throwables from invokeExact leave unwrapped; the throw keyword
            // only satisfies the compiler.
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses slot 1 to cache a handle to a static method of this class typed (Lookup, String,
     * MethodType)CallSite; Linkage.failure turns reflective errors into the matching LinkageError
     * so they can be cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InventoryCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    /**
     * Must match the parameter list of bootstrap, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType toBukkitPlayerType() {
        final Class<?>[] parameters = {APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    private static APIPlayer getApiPlayer(final CloudBasedCore core, final Object sender) {
        // Uses slot 2; the sender is typed Object so the call matches (CloudBasedCore,
        // Object)APIPlayer exactly.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getApiPlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (APIPlayer)((CallSite)linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getApiPlayerType() {
        final Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore getCore() {
        // Uses slot 3; the call takes no arguments.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore)((CallSite)linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Every type method like this must agree with its caller's invokeExact, and Linkage.site also
     * compares it with the linked target's type.
     */
    private static MethodType getCoreType() {
        final Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static Inventory getInventory(final MLGRushPlayer player) {
        // Uses slot 4, typed (MLGRushPlayer)Inventory.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getInventoryType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (Inventory)((CallSite)linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType getInventoryType() {
        final Class<?>[] parameters = {MLGRushPlayer.class};
        return MethodType.methodType(Inventory.class, parameters);
    }

    private static AbstractGamePlayer toGamePlayer(final BukkitAPIPlayer bukkitAPIPlayer) {
        // Uses slot 5, typed (BukkitAPIPlayer)AbstractGamePlayer.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toGamePlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (AbstractGamePlayer)((CallSite)linked.get()).getTarget().invokeExact(bukkitAPIPlayer);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType toGamePlayerType() {
        final Class<?>[] parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(AbstractGamePlayer.class, parameters);
    }

    private static void sortInventory(final InventorySort inventorySort) {
        // Uses slot 6. The return type is void, so invokeExact is called as a statement; adding a
        // cast would change the call's type and fail.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sortInventoryType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(inventorySort);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sortInventoryType() {
        final Class<?>[] parameters = {InventorySort.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Holds the resolved value or linkage error for each call slot, set once.
    private static final class Linkage {
        /**
         * Seven slots, one per helper (0 to 6); two helpers sharing a slot would read each other's
         * cached entry.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Exactly one of value and error is used: get throws error when it is set, otherwise it
         * returns value.
         */
        Object value;
        LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }
        
        /**
         * Stores only if the slot is still empty, then returns whatever the slot holds, so the
         * first entry wins and later ones are dropped.
         */
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged; any other
         * throwable, including the ClassCastException and WrongMethodTypeException thrown here, is
         * wrapped in BootstrapMethodError, a LinkageError that callers catch and cache.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(args);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(methodHandle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError and anything else to IncompatibleClassChangeError. The original cause
         * is attached, or the exception itself when it has none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError initCause = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                initCause = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                initCause = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                initCause = new NoSuchFieldError(ex.getMessage());
            }
            initCause.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return initCause;
        }
        
        static {
            cells = new AtomicReferenceArray<>(7);
        }
        
        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so the throwable leaves unchanged even when it is checked;
            // the RuntimeException return type only lets callers write throw.
            throw (T) t;
        }
    }
}
