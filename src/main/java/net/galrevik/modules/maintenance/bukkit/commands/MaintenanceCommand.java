/*
 * Runs the maintenance command for a sender and routes each outside API call through a lazily
 * linked method handle. The default handler fetches the sender's API player and checks it; if the
 * check is true it calls the leave step, otherwise it builds a Bukkit player from the player's
 * UUID and opens an inventory action for it. Each of the nine helpers reads its own slot in the
 * shared CallSiteLinkage array. On first use a helper links a call site through the bootstrap
 * handle, which resolves an entry in linkNames, and caches the result or the error. The static
 * initializer must fill intConstants, then encodedStrings, then linkNames, because each step
 * indexes the arrays built before it.
 */
package net.galrevik.modules.maintenance.bukkit.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.maintenance.bukkit.actions.MaintenanceInventoryAction;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * ACF registers both names split by the bar as aliases, and only senders holding the permission on
 * the next line reach the handler.
 */
@CommandAlias("maintenance|mm")
@CommandPermission("system.maintenance.edit")
public class MaintenanceCommand extends BaseCommand {

    /**
     * Computed small integers used as array indexes and sizes throughout the class, so every other
     * static table depends on them being set first.
     */
    private static int[] intConstants;
    /**
     * Decoded strings: one slot is the separator the bootstrap splits on, and the rest are copied
     * into linkNames.
     */
    private static String[] encodedStrings;
    /**
     * Field types that the bootstrap looks up by the number stored in a field entry's fourth part.
     */
    private static Class[] linkClasses;
    /**
     * Link entries, each holding a class name, member name, kind marker and descriptor or type
     * index, joined by the separator held in encodedStrings.
     */
    private static String[] linkNames;

    /**
     * Computes all ten entries from constant expressions. It has no inputs, so it yields the same
     * table on every class load.
     */
    private static void initIntConstants() {
        intConstants = new int[10];
        intConstants[0] = (0x99 ^ 0xAC) & ~(0x1F ^ 0x2A);
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = (0xC3 ^ 0xC7);
        intConstants[5] = (0x7A ^ 0x7F);
        intConstants[6] = (0x47 ^ 0x50) ^ (0x83 ^ 0x9C);
        intConstants[7] = (4 ^ 2);
        intConstants[8] = (104 + 6 - 51 + 104 ^ 24 + 143 - 163 + 160);
        intConstants[9] = 38 ^ 0 ^ (0xA5 ^ 0x8A);
    }

    /**
     * Copies encodedStrings into linkNames under a permuted index mapping, so the slot a call site
     * asks for differs from the slot its string was decoded into.
     */
    private static void initLinkNames() {
        linkNames = new String[intConstants[6]];
        linkNames[intConstants[7]] = encodedStrings[intConstants[1]];
        linkNames[intConstants[5]] = encodedStrings[intConstants[3]];
        linkNames[intConstants[4]] = encodedStrings[intConstants[2]];
        linkNames[intConstants[3]] = encodedStrings[intConstants[4]];
        linkNames[intConstants[2]] = encodedStrings[intConstants[5]];
        linkNames[intConstants[1]] = encodedStrings[intConstants[7]];
        linkNames[intConstants[8]] = encodedStrings[intConstants[8]];
        linkNames[intConstants[0]] = encodedStrings[intConstants[6]];
        // Allocated here with a length taken from the table. The bootstrap's getter and setter
        // branches index into it.
        MaintenanceCommand.linkClasses = new Class[intConstants[0]];
    }

    /**
     * Fills each slot with the output of one of three decoders. A decoder that fails stores null
     * in its slot instead of throwing.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[intConstants[9]];
        encodedStrings[intConstants[0]] = decryptWithBlankCipher(
                "", "");
        encodedStrings[intConstants[1]] = decryptWithBlankCipher(
                "", "");
        encodedStrings[intConstants[3]] = decryptXor("", "");
        encodedStrings[intConstants[2]] = decryptWithBlankCipher(
                "", "");
        encodedStrings[intConstants[4]] = decryptDes("", "");
        encodedStrings[intConstants[5]] = decryptXor("", "");
        encodedStrings[intConstants[7]] = decryptXor("", "");
        encodedStrings[intConstants[8]] = decryptWithBlankCipher(
                "", "");
        encodedStrings[intConstants[6]] = decryptXor("", "");
    }

    static {
        // The order matters: initEncodedStrings and initLinkNames read intConstants, and
        // initLinkNames also reads encodedStrings.
        MaintenanceCommand.initIntConstants();
        MaintenanceCommand.initEncodedStrings();
        MaintenanceCommand.initLinkNames();
    }

    /**
     * Hashes the key, fits the digest to a fixed key length, Base64-decodes the input and runs it
     * through a DES cipher in the mode held in the table.
     */
    private static String decryptDes(final String obj, final String key) {
        try {
            // Arrays.copyOf truncates the digest to the table length, or zero-pads it if the
            // digest is shorter, because DES needs a key of fixed size.
            final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(MaintenanceCommand.intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, but it uses the whole digest as the key and takes the cipher
     * algorithm from its own arguments instead of fixing it to DES.
     */
    private static String decryptWithBlankCipher(final String obj, final String key) {
        try {
            final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(MaintenanceCommand.intConstants[3], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each character with a key character. The
     * key index advances by one per character and wraps with modulo. With a three-character key,
     * index 4 uses keyChars[1].
     */
    private static String decryptXor(String obj, String key) {
        // Unlike the two cipher decoders, this method has no catch, so malformed Base64 throws
        // IllegalArgumentException out of the static initializer.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        for (final char ch : obj.toCharArray()) {
            sb.append((char) (ch ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    // Resolves a call target from an encoded "class name descriptor" entry; the descriptor length selects the handle kind.
    private static CallSite bootstrapCallSite(final MethodHandles.Lookup lookup, final String index, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The separator is passed to String.split, so it is read as a regular expression and
            // not as literal text.
            final String[] split = MaintenanceCommand.linkNames[Integer.parseInt(index)].split(encodedStrings[intConstants[0]]);
            final Class<?> classIn = Class.forName(split[intConstants[0]]);
            final String name = split[intConstants[1]];
            MethodHandle methodHandle = null;
            final int length = split[intConstants[2]].length();
            // Markers no longer than the threshold select method handles, where an exact match
            // means a virtual method and a shorter marker means a static one. Longer markers
            // select field accessors, and the fourth part then holds an index into linkClasses.
            if (length <= intConstants[3]) {
                // The descriptor is resolved with this class's loader, so the types it names must
                // be visible to that loader.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[intConstants[3]], MaintenanceCommand.class.getClassLoader());
                if (length == intConstants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field kinds the fourth part is parsed as an integer, so a non-numeric part
                // throws NumberFormatException, which the catch below absorbs.
                final Class typeLookup = MaintenanceCommand.linkClasses[Integer.parseInt(split[intConstants[3]])];
                if (length == intConstants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == intConstants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == intConstants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite never changes its target, so one successful link serves all later
            // calls from the same slot.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Caches each linked call site (or its linkage error) once per cell.
    private static final class CallSiteLinkage {

        /**
         * Ten slots. Slot 1 holds the bootstrap MethodHandle, and slots 0 and 2 to 9 hold one
         * CallSite per helper.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cachedLinks = new AtomicReferenceArray<>(10);
        /**
         * Each instance built through keep carries either a value or an error, because every
         * caller passes null for one of them.
         */
        final Object linkValue;
        final LinkageError linkError;

        CallSiteLinkage(final Object linkValue, final LinkageError linkError) {
            this.linkValue = linkValue;
            this.linkError = linkError;
        }

        /**
         * compareAndSet installs only into an empty slot, so when two threads link at once both
         * read back the winner and the loser's link is dropped.
         */
        static CallSiteLinkage keep(final int cell, final Object linkValue, final LinkageError linkError) {
            cachedLinks.compareAndSet(cell, null, new CallSiteLinkage(linkValue, linkError));
            return cachedLinks.get(cell);
        }

        /**
         * A cached error is rethrown on every call, so a failed slot keeps failing the same way
         * and is never relinked.
         */
        Object get() {
            if (this.linkError != null) {
                throw this.linkError;
            }
            return this.linkValue;
        }

        /**
         * Invokes the bootstrap with the lookup, the name and the expected type. It then checks
         * that the result is a CallSite whose target type equals the expected type. Errors pass
         * through unchanged and other throwables become BootstrapMethodError, which is a
         * LinkageError, so the helpers' catch blocks can cache it.
         */
        static Object bootstrapCallSite(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
         * Requires a bootstrap that takes at least two parameters with a Lookup first. It passes
         * the bootstrap's result through an identity handle of the class in arguments[2], which
         * checks and casts the value to that class.
         */
        static Object bootstrapConstant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. NoSuchMethodException becomes
         * NoSuchMethodError with the same message, and the exception becomes its cause. A cause
         * that is already a LinkageError is returned as is.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // Chains the underlying cause when there is one and otherwise the exception itself, so
            // the original stack trace stays attached to the error.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to the inferred type rethrows any throwable without declaring it. The
         * method never returns normally, and callers write throw pass(...) only so their branch
         * ends in a throw.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * ACF runs this handler when the command is given with no subcommand. The boolean from
     * isMaintenanceEnabled chooses between the leave call and opening the inventory.
     */
    @Default
    public static void onDefault(final CommandSender commandSender) {
        final APIPlayer onlinePlayer = getApiPlayer(getCloudCore(), commandSender);
        if (isMaintenanceEnabled(onlinePlayer)) {
            leaveMaintenance(onlinePlayer);
        } else {
            // Java evaluates arguments left to right, so getCloudCoreInstance runs first, then
            // getBukkitCore, then getPlayerUuid, and getBukkitPlayer runs last.
            final BukkitAPIPlayer apiPlayer = getBukkitPlayer(getBukkitCore(getCloudCoreInstance()), getPlayerUuid(onlinePlayer));
            final MaintenanceInventoryAction action = new MaintenanceInventoryAction(apiPlayer);
            openMaintenanceInventory(action);
        }
    }

    /**
     * Slot 0. On a miss it links through the bootstrap with the type from apiPlayerType, then
     * calls the target with invokeExact.
     */
    private static APIPlayer getApiPlayer(final CloudBasedCore cloudCore, final Object sender) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match the linked type exactly, which is
            // (CloudBasedCore, Object)APIPlayer. That is why the sender parameter is declared as
            // Object and the result is cast to APIPlayer.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(cloudCore, sender);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1. It resolves the static bootstrap method of this class that matches bootstrapType,
     * and every other helper calls this first when it links.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MaintenanceCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into a LinkageError by failure, so later calls
                // rethrow an unchecked error and do not retry the lookup.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error2) {
                linkage = CallSiteLinkage.keep(1, null, error2);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Builds the (Lookup, String, MethodType)CallSite signature, which matches the static
     * bootstrapCallSite of this class and the three arguments the helpers pass.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] objectStream = new Class<?>[3];
        objectStream[0] = MethodHandles.Lookup.class;
        objectStream[1] = String.class;
        objectStream[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, objectStream);
    }

    private static MethodType apiPlayerType() {
        final Class<?>[] objectStream = new Class<?>[2];
        objectStream[0] = CloudBasedCore.class;
        objectStream[1] = Object.class;
        return MethodType.methodType(APIPlayer.class, objectStream);
    }

    /**
     * Slot 2 is a call with no arguments. Its target must have exactly the type built by
     * cloudCoreType.
     */
    private static CloudBasedCore getCloudCore() {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Shared by slots 2 and 7, which both link a call with no arguments that returns
     * CloudBasedCore, but each slot resolves and caches its own call site.
     */
    private static MethodType cloudCoreType() {
        final Class<?>[] objectStream = new Class<?>[0];
        return MethodType.methodType(CloudBasedCore.class, objectStream);
    }

    /**
     * Slot 3. The cast to primitive boolean keeps the invokeExact return type equal to the linked
     * boolean return type.
     */
    private static boolean isMaintenanceEnabled(final APIPlayer apiPlayer) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", booleanPlayerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Boolean.TYPE is the primitive boolean, so a target that returns the Boolean wrapper would
     * fail the type check in CallSiteLinkage.bootstrapCallSite.
     */
    private static MethodType booleanPlayerType() {
        final Class<?>[] objectStream = new Class<?>[1];
        objectStream[0] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, objectStream);
    }

    /**
     * Slot 4. The call is written as a statement with no cast, so invokeExact sees a void return,
     * which matches voidPlayerType.
     */
    private static void leaveMaintenance(final APIPlayer apiPlayer) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", voidPlayerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType voidPlayerType() {
        final Class<?>[] objectStream = new Class<?>[1];
        objectStream[0] = APIPlayer.class;
        return MethodType.methodType(Void.TYPE, objectStream);
    }

    /**
     * Slot 5. It links a two-argument call from a BukkitCore and a UUID to a BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer getBukkitPlayer(final BukkitCore bukkitCore, final UUID uuid) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(bukkitCore, uuid);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType bukkitPlayerType() {
        final Class<?>[] objectStream = new Class<?>[2];
        objectStream[0] = BukkitCore.class;
        objectStream[1] = UUID.class;
        return MethodType.methodType(BukkitAPIPlayer.class, objectStream);
    }

    /**
     * Slot 6. It turns the cloud core into the Bukkit core used by getBukkitPlayer.
     */
    private static BukkitCore getBukkitCore(final CloudBasedCore cloudCore) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linkage.get()).getTarget().invokeExact(cloudCore);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType bukkitCoreType() {
        final Class<?>[] objectStream = new Class<?>[1];
        objectStream[0] = CloudBasedCore.class;
        return MethodType.methodType(BukkitCore.class, objectStream);
    }

    /**
     * Slot 7 has the same type as slot 2, but its call site is linked and cached separately.
     */
    private static CloudBasedCore getCloudCoreInstance() {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8. It supplies the UUID that onDefault passes to getBukkitPlayer.
     */
    private static UUID getPlayerUuid(final APIPlayer apiPlayer) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerUuidType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linkage.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType playerUuidType() {
        final Class<?>[] objectStream = new Class<?>[1];
        objectStream[0] = APIPlayer.class;
        return MethodType.methodType(UUID.class, objectStream);
    }

    /**
     * Slot 9 takes the action built in onDefault and returns nothing.
     */
    private static void openMaintenanceInventory(final MaintenanceInventoryAction action) {
        CallSiteLinkage linkage = CallSiteLinkage.cachedLinks.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.bootstrapCallSite(bootstrapHandle(), MethodHandles.lookup(), "", inventoryActionType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(action);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The single MaintenanceInventoryAction parameter with a void return must match the target
     * exactly for the slot 9 link check to pass.
     */
    private static MethodType inventoryActionType() {
        final Class<?>[] objectStream = new Class<?>[1];
        objectStream[0] = MaintenanceInventoryAction.class;
        return MethodType.methodType(Void.TYPE, objectStream);
    }
}
