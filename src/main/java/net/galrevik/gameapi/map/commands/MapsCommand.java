/*
 * Provides the maps command (aliases maps and karten, gated by a permission node) whose default
 * action opens a maps inventory for the sending player and whose help action delegates to the
 * command framework's help. Every helper call in the command path runs through a lazily linked
 * call site: the helper reads its slot in Linkage.cells, links it once by invoking the bootstrap
 * method through a cached handle, and afterwards reuses the stored CallSite or rethrows the stored
 * error. The bootstrap method resolves its targets from tables that the static initializer fills
 * in, so those tables must be complete before the first command runs.
 */
package net.galrevik.gameapi.map.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.map.actions.MapsInventoryAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("maps|karten")
@CommandPermission("system.map.edit")
public class MapsCommand extends BaseCommand {
    /**
     * Encoded member references, one per call-site index, copied from stringTable entries 1 to 7;
     * bootstrap splits an entry into class name, member name, descriptor or class index, and a
     * kind marker.
     */
    private static String[] bootstrapStrings;
    /**
     * Small integer constants used as array indices and kind markers; they hold 0, 1, 3, 2, 4, 5,
     * 7, 6, 8 at indices 0 to 8.
     */
    private static int[] intConstants;
    /**
     * Field types for getter and setter references, indexed by the number parsed from a reference
     * entry.
     */
    private static Class[] bootstrapClasses;
    /**
     * Decoded strings; entry 0 is the separator that bootstrap passes to split, so it is read as a
     * regular expression, and entries 1 to 7 feed bootstrapStrings.
     */
    private static String[] stringTable;

    /**
     * Looks up the core and the player for the sender, sends a notice and stops if the player
     * check reports true, and otherwise converts the player and opens a MapsInventoryAction for
     * it.
     */
    @Default
    @Description("Öffne das Inventar")
    public static void onDefault(CommandSender commandSender) {
        APIPlayer player = getPlayer(getCore(), commandSender);
        if (isPlayerInvalid(player)) {
            notifyPlayer(player);
            return;
        }

        BukkitAPIPlayer bukkitPlayer = toBukkitPlayer(player);

        openInventory(new MapsInventoryAction(bukkitPlayer));
    }

    /**
     * Hands the help object to a linked call site, which receives it unchanged.
     */
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        dispatchOnHelp(help);
    }

    // Resolves a call site from the encoded method or field reference table.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        // Maps the call-site name to an entry and the entry's fourth part to a lookup kind: with
        // length 2 the third part is a descriptor for findVirtual, with length 0 or 1 the
        // descriptor goes to findStatic, and with length 3, 4 or 5 it selects a getter, static
        // getter or setter, while any longer length selects a static setter. For example, a fourth
        // part of three characters makes the third part an index into bootstrapClasses and calls
        // findGetter.
        try {
            final String[] split = MapsCommand.bootstrapStrings[Integer.parseInt(s)].split(MapsCommand.stringTable[MapsCommand.intConstants[0]]);
            final Class<?> forName = Class.forName(split[MapsCommand.intConstants[0]]);
            final String name = split[MapsCommand.intConstants[1]];
            MethodHandle methodHandle = null;
            final int length = split[MapsCommand.intConstants[2]].length();
            if (length <= MapsCommand.intConstants[3]) {
                // Uses this class's loader so the descriptor can name the plugin's own types.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[MapsCommand.intConstants[3]], MapsCommand.class.getClassLoader());
                if (length == MapsCommand.intConstants[3]) {
                    methodHandle = lookup.findVirtual(forName, name, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(forName, name, fromMethodDescriptorString);
                }
            } else {
                final Class<?> clazz = MapsCommand.bootstrapClasses[Integer.parseInt(split[MapsCommand.intConstants[3]])];
                if (length == MapsCommand.intConstants[2]) {
                    methodHandle = lookup.findGetter(forName, name, clazz);
                } else if (length == MapsCommand.intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(forName, name, clazz);
                } else if (length == MapsCommand.intConstants[5]) {
                    methodHandle = lookup.findSetter(forName, name, clazz);
                } else {
                    methodHandle = lookup.findStaticSetter(forName, name, clazz);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // The order is required: the other initializers index intConstants, and
        // initBootstrapStrings copies out of stringTable.
        initIntConstants();
        initStringTable();
        initBootstrapStrings();
    }

    private static void initStringTable() {
        // Allocates eight slots; the index mapping below fills each of 0 to 7 once, mixing the two
        // decoders.
        MapsCommand.stringTable = new String[MapsCommand.intConstants[8]];
        MapsCommand.stringTable[MapsCommand.intConstants[0]] = decryptDes("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[1]] = decodeXorString("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[3]] = decryptDes("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[2]] = decodeXorString("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[4]] = decodeXorString("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[5]] = decodeXorString("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[7]] = decryptDes("", "");
        MapsCommand.stringTable[MapsCommand.intConstants[6]] = decryptDes("", "");
    }

    private static void initBootstrapStrings() {
        // Seven slots; the shuffled indices fill bootstrapStrings 0 to 6 from stringTable 1 to 7,
        // for example slot 5 from stringTable[2] because intConstants[5] is 5 and intConstants[3]
        // is 2.
        MapsCommand.bootstrapStrings = new String[MapsCommand.intConstants[6]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[0]] = MapsCommand.stringTable[MapsCommand.intConstants[1]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[5]] = MapsCommand.stringTable[MapsCommand.intConstants[3]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[4]] = MapsCommand.stringTable[MapsCommand.intConstants[2]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[7]] = MapsCommand.stringTable[MapsCommand.intConstants[4]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[1]] = MapsCommand.stringTable[MapsCommand.intConstants[5]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[3]] = MapsCommand.stringTable[MapsCommand.intConstants[7]];
        MapsCommand.bootstrapStrings[MapsCommand.intConstants[2]] = MapsCommand.stringTable[MapsCommand.intConstants[6]];
        // Sized by intConstants[0], which is 0.
        MapsCommand.bootstrapClasses = new Class[MapsCommand.intConstants[0]];
    }

    /**
     * Built before anything else, because every other table lookup indexes this array.
     */
    private static void initIntConstants() {
        MapsCommand.intConstants = new int[9];
        MapsCommand.intConstants[0] = 0;
        MapsCommand.intConstants[1] = " ".length();
        MapsCommand.intConstants[2] = "   ".length();
        MapsCommand.intConstants[3] = "  ".length();
        MapsCommand.intConstants[4] = 4;
        MapsCommand.intConstants[5] = 5;
        MapsCommand.intConstants[6] = 7;
        MapsCommand.intConstants[7] = 6;
        MapsCommand.intConstants[8] = 8;
    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
     * the same position modulo the key length, so with a two-character key the third character
     * uses key[0] again because 2 % 2 is 0.
     */
    private static String decodeXorString(String obj, final String key) {
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = MapsCommand.intConstants[0];
        final char[] charArray2 = obj.toCharArray();
        for (int length = charArray2.length, i = MapsCommand.intConstants[0]; i < length; ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    /**
     * Derives the key bytes by hashing the key text, then Base64-decodes the data and decrypts it;
     * on any exception it prints the stack trace and returns null, which leaves that table slot
     * null.
     */
    private static String decryptDes(final String data, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Index 3 holds 2, the value of Cipher.DECRYPT_MODE.
            instance.init(MapsCommand.intConstants[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses slot 0; the call-site type built by helpType is void(CommandHelp), and invokeExact
     * needs exactly that signature here.
     */
    private static void dispatchOnHelp(CommandHelp help) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // A failed link is cached as well, so every later call rethrows the same error
                // from linkage.get() rather than linking again.
                linkage = Linkage.keep(0, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(help);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in slot 1 the handle to the static bootstrap method, shared by every call-site
     * helper; a reflective failure is converted to a LinkageError so the cached form matches the
     * other slots.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(MapsCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linkage.get();
    }

    /**
     * Matches the bootstrap signature (Lookup, String, MethodType) returning CallSite, as the
     * findStatic lookup requires.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType helpType() {
        Class<?>[] parameters = new Class<?>[]{CommandHelp.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Uses slot 2; the cast to APIPlayer and the parameter types must match getPlayerType exactly,
     * or invokeExact throws WrongMethodTypeException.
     */
    private static APIPlayer getPlayer(CloudBasedCore core, Object sender) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }

        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerType() {
        Class<?>[] parameters = new Class<?>[]{CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Uses slot 3 with a no-argument call site returning CloudBasedCore.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Uses slot 4; the primitive boolean cast is part of the exact call type, so it has to stay
     * boolean rather than Boolean.
     */
    private static boolean isPlayerInvalid(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", isPlayerInvalidType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType isPlayerInvalidType() {
        Class<?>[] parameters = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Uses slot 5 with a void(APIPlayer) call site.
     */
    private static void notifyPlayer(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", notifyPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType notifyPlayerType() {
        Class<?>[] parameters = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Uses slot 6 with a void(MapsInventoryAction) call site.
     */
    private static void openInventory(MapsInventoryAction action) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", openInventoryType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType openInventoryType() {
        Class<?>[] parameters = new Class<?>[]{MapsInventoryAction.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Uses slot 7; the returned BukkitAPIPlayer is what onDefault wraps in the inventory action.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer player) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, null, error);
            }
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toBukkitPlayerType() {
        Class<?>[] parameters = new Class<?>[]{APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    // Caches the resolved value or linkage failure for each call site slot.
    private static final class Linkage {
        final Object value;
        final LinkageError error;
        /**
         * One slot per helper, indices 0 to 7; a slot that is still null means that helper has not
         * been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first result stored, so if two threads link at once both go
         * on with the same winner, read back from the cell.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error on every call, so a slot that failed to link stays failed for
         * the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2]; Errors pass through unchanged, and any other Throwable is
         * wrapped in BootstrapMethodError, which callers catch as a LinkageError.
         */
        static Object linkCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then converts
         * its result through an identity handle of the class in arguments[2].
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2])
                            .invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly when it is already a LinkageError; otherwise it picks the
         * error matching the exception type, falls back to IncompatibleClassChangeError, and keeps
         * the innermost available cause.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Rethrows any Throwable unchanged, checked ones included, through an unchecked generic
         * cast; the RuntimeException return type only lets callers write throw Linkage.pass(...),
         * and the method never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
