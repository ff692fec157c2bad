/*
 * Handles the unmute command: it resolves the sender's player record, builds a
 * PunishmentStateAction for the named target, and hands a runnable that calls its perform method
 * to the core. Every outside call goes through a private static helper that links a call site on
 * first use by running the bootstrap method handle. The helper stores the resulting CallSite, or
 * the linkage error, in a fixed slot of CallSiteLinkage.cells, then invokes the target with
 * invokeExact. The bootstrap method picks each target from tables filled by three static
 * initializers, which must run in order because each one reads the arrays built by the one before.
 */
package net.galrevik.modules.punishment.bukkit.commands.mute;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.punishment.bukkit.actions.punishment.PunishmentStateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * Both aliases reach the same handlers below, and the permission node applies to every subcommand
 * of this class.
 */
@CommandAlias("unmute|tempunmute")
@CommandPermission("system.unmute")
public class UnMuteCommand extends BaseCommand {

    /**
     * Six entries, indexed by the call-site name that bootstrap parses as an integer; each entry
     * holds an owner class, a member name, a kind and a type, joined by the separator in
     * decryptedStrings[0].
     */
    private static String[] callSiteDescriptors;
    /**
     * Field types for getter and setter links, chosen by the numeric fourth part of a descriptor;
     * it has one slot, so only index 0 resolves.
     */
    private static Class[] fieldTypes;
    /**
     * Decoded strings with seven slots: slot 0 is the descriptor separator and slots 1 to 6 become
     * callSiteDescriptors.
     */
    private static String[] decryptedStrings;
    /**
     * Small integers used as indices and modes in place of literals; most hold their own index,
     * but slots 2 and 3 hold 3 and 2, so read each value from the initializer.
     */
    private static int[] constants;


    @Description("Entmute jemanden")
    @Syntax("<Spieler>")
    @Default
    @CommandCompletion("@displayedPlayers")
    public static void onUnban(CommandSender commandSender, String targetName) {
        // The sender is passed as a plain Object because the linked target's type is
        // (CloudBasedCore, Object)APIPlayer, and invokeExact needs exactly those static types.
        APIPlayer apiPlayer = getApiPlayer(getCloudBasedCore(), commandSender);

        // constants[0] is 0, so the final argument here is always false.
        PunishmentStateAction punishmentUnMuteAction = new PunishmentStateAction(apiPlayer, targetName, getPunishmentType(), constants[0] != 0);

        CloudBasedCore core = getCore();
        // The returned Class is discarded; the call only has to run through its linked target.
        resolveClass(punishmentUnMuteAction);
        // perform runs only when the core target invokes the runnable, so the action is built
        // first and the deferred call captures it.
        runOnCore(core, () -> punishmentUnMuteAction.perform());
    }

    @Syntax("[Seite]")
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp commandHelp) {
        // Routed through call-site slot 7, which is linked on first use like the other helpers.
        showHelp(commandHelp);
    }

    // Resolves a call site from its descriptor entry: owner class, member name, kind and type.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String indyNameChain, MethodType indyType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an integer index, and the descriptor is split on the
            // separator string in slot 0 into four parts read through constants 0 to 3.
            String[] split = callSiteDescriptors[Integer.parseInt(indyNameChain)].split(decryptedStrings[constants[0]]);
            Class<?> ownerClass = Class.forName(split[constants[0]]);
            String targetName = split[constants[1]];
            // Only the length of the kind part matters, so it chooses the handle type: for
            // example, a kind of length 4 equals constants[4] and gives findStaticGetter.
            int invocationType = split[constants[2]].length();
            MethodHandle methodHandle = null;
            // Lengths up to 2 are methods, where length 2 gives a virtual handle and shorter
            // lengths a static one, and part 3 is a JVM method descriptor; longer lengths are
            // field accesses, where part 3 is an index into fieldTypes.
            if (invocationType <= constants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[3]], UnMuteCommand.class.getClassLoader());
                if (invocationType == constants[3]) {
                    methodHandle = lookup.findVirtual(ownerClass, targetName, descriptor);
                } else {
                    methodHandle = lookup.findStatic(ownerClass, targetName, descriptor);
                }
            } else {
                Class<?> lookupClass = fieldTypes[Integer.parseInt(split[constants[3]])];
                if (invocationType == constants[2]) {
                    methodHandle = lookup.findGetter(ownerClass, targetName, lookupClass);
                } else if (invocationType == constants[4]) {
                    methodHandle = lookup.findStaticGetter(ownerClass, targetName, lookupClass);
                } else if (invocationType == constants[5]) {
                    methodHandle = lookup.findSetter(ownerClass, targetName, lookupClass);
                } else {
                    methodHandle = lookup.findStaticSetter(ownerClass, targetName, lookupClass);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned;
            // CallSiteLinkage.createCallSite then rejects the null as not being a CallSite.
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptWithDigestKey(String decrypt, String digestKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            // The digest of the key text is used whole as the secret key bytes.
            SecretKeySpec sSpec = new SecretKeySpec(digest.digest(digestKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[3] is 2, which is Cipher.DECRYPT_MODE.
            cipher.init(constants[3], sSpec);
            // The input is Base64 text; the decrypted bytes are read as UTF-8, and any failure
            // yields null after the stack trace is printed.
            return new String(cipher.doFinal(Base64.getDecoder().decode(decrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static {
        // This initializer has to run before the two below, which use these values as array sizes
        // and indices.
        constants = new int[9];
        UnMuteCommand.constants[0] = 0;
        UnMuteCommand.constants[1] = 1;
        UnMuteCommand.constants[2] = 3;
        UnMuteCommand.constants[3] = 2;
        UnMuteCommand.constants[4] = 4;
        UnMuteCommand.constants[5] = 5;
        UnMuteCommand.constants[6] = 6;
        UnMuteCommand.constants[7] = 7;
        UnMuteCommand.constants[8] = 8;
    }

    static {
        // Seven slots; since constants[3] is 2 and constants[2] is 3, the next lines fill slots 0
        // through 6 in order, with slot 0 decoded by XOR, slots 1 and 2 by the digest-key cipher
        // and slots 3 to 6 by DES.
        UnMuteCommand.decryptedStrings = new String[UnMuteCommand.constants[7]];
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[0]] = xorDecode("", "");
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[1]] = decryptWithDigestKey("", "");
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[3]] = decryptWithDigestKey("", "");
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[2]] = decryptDesBase64("", "");
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[4]] = decryptDesBase64("", "");
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[5]] = decryptDesBase64("", "");
        UnMuteCommand.decryptedStrings[UnMuteCommand.constants[6]] = decryptDesBase64("", "");
    }

    static {
        (fieldTypes = new Class[UnMuteCommand.constants[1]])[UnMuteCommand.constants[0]] = PunishmentType.class;
        // The six descriptors take the decoded strings in roughly reverse order, for example
        // descriptor 5 from string 1 and descriptor 2 from string 3, because of the swapped
        // constants.
        UnMuteCommand.callSiteDescriptors = new String[UnMuteCommand.constants[6]];
        UnMuteCommand.callSiteDescriptors[UnMuteCommand.constants[5]] = UnMuteCommand.decryptedStrings[UnMuteCommand.constants[1]];
        UnMuteCommand.callSiteDescriptors[UnMuteCommand.constants[4]] = UnMuteCommand.decryptedStrings[UnMuteCommand.constants[3]];
        UnMuteCommand.callSiteDescriptors[UnMuteCommand.constants[3]] = UnMuteCommand.decryptedStrings[UnMuteCommand.constants[2]];
        UnMuteCommand.callSiteDescriptors[UnMuteCommand.constants[2]] = UnMuteCommand.decryptedStrings[UnMuteCommand.constants[4]];
        UnMuteCommand.callSiteDescriptors[UnMuteCommand.constants[1]] = UnMuteCommand.decryptedStrings[UnMuteCommand.constants[5]];
        UnMuteCommand.callSiteDescriptors[UnMuteCommand.constants[0]] = UnMuteCommand.decryptedStrings[UnMuteCommand.constants[6]];
    }

    private static String decryptDesBase64(String b64ToDecrypt, String digestKey) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] digestedBytes = digest.digest(digestKey.getBytes(StandardCharsets.UTF_8));
            // The digest is cut to its first constants[8] bytes, 8, which is the key length DES
            // expects.
            SecretKeySpec sSpec = new SecretKeySpec(Arrays.copyOf(digestedBytes, UnMuteCommand.constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 again selects decryption; failures print the stack trace and return null.
            cipher.init(UnMuteCommand.constants[3], sSpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(b64ToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String xorBase64, String key) {
        // The Base64 input is decoded to UTF-8 text before XOR, so the key is applied to chars,
        // not bytes.
        final String xorDecoded = new String(Base64.getDecoder().decode(xorBase64.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder result = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int idx = UnMuteCommand.constants[0];
        final char[] charArray;
        final int length = (charArray = xorDecoded.toCharArray()).length;
        int i = UnMuteCommand.constants[0];
        while (i < length) {
            final char c = charArray[i];
            // The key repeats cyclically: with a 3-char key, input char 4 is XORed with key char
            // 1; a non-empty input needs a non-empty key, since the modulo by zero would throw
            // ArithmeticException.
            result.append((char) (c ^ keyChars[idx % keyChars.length]));
            ++idx;
            ++i;
        }
        return String.valueOf(result);
    }

    private static APIPlayer getApiPlayer(CloudBasedCore arg0, Object arg1) {
        // Slot 0; the first call links the site and later calls reuse the cached entry, or rethrow
        // its cached error without relinking.
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(0);
        if (cacheEntry == null) {
            try {
                // The MethodType passed here must equal the linked target's type, which
                // createCallSite checks, and it must match the casts and argument types used with
                // invokeExact below.
                cacheEntry = CallSiteLinkage.keep(0, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", UnMuteCommand.getPlayerType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // get throws the stored LinkageError if linking failed; errors from the target itself
            // are rethrown unchanged through rethrow.
            return (APIPlayer) ((CallSite) cacheEntry.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodHandle getBootstrap() {
        // Slot 1 holds the bootstrap MethodHandle itself rather than a CallSite, so no call-site
        // helper uses index 1.
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(1);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(UnMuteCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures become matching LinkageErrors, so the failure is cached and
                // reported the same way on every later call.
                cacheEntry = CallSiteLinkage.keep(1, null, CallSiteLinkage.toLinkageError(e));
            } catch (LinkageError e2) {
                cacheEntry = CallSiteLinkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) cacheEntry.get();
    }

    private static MethodType bootstrapType() {
        // This matches the signature of bootstrap above: Lookup, call-site name, requested type,
        // returning CallSite.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType getPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[]{CloudBasedCore.class, Object.class});
    }

    private static CloudBasedCore getCloudBasedCore() {
        // Slot 2; getCore uses the same type but slot 4, so the two are linked separately and may
        // resolve to different targets.
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(2);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(2, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", UnMuteCommand.coreType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) cacheEntry.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[0]);
    }

    private static PunishmentType getPunishmentType() {
        // Slot 3, a no-argument site whose result is passed to the action as its punishment type.
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(3);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(3, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", punishmentTypeType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (PunishmentType) ((CallSite) cacheEntry.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType punishmentTypeType() {
        return MethodType.methodType(PunishmentType.class, new Class<?>[0]);
    }

    private static CloudBasedCore getCore() {
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(4);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(4, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", UnMuteCommand.coreType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) cacheEntry.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static Class resolveClass(Object arg0) {
        // Slot 5, linked with type (Object)Class.
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(5);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(5, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", objectToClassType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (Class) ((CallSite) cacheEntry.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType objectToClassType() {
        return MethodType.methodType(Class.class, new Class<?>[]{Object.class});
    }

    private static void runOnCore(CloudBasedCore arg0, Runnable arg1) {
        // Slot 6; the target returns void, so invokeExact is called without a cast.
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(6);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(6, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", runOnCoreType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            ((CallSite) cacheEntry.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType runOnCoreType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{CloudBasedCore.class, Runnable.class});
    }

    private static void showHelp(CommandHelp arg0) {
        CallSiteLinkage cacheEntry = (CallSiteLinkage) CallSiteLinkage.cells.get(7);
        if (cacheEntry == null) {
            try {
                cacheEntry = CallSiteLinkage.keep(7, CallSiteLinkage.createCallSite(UnMuteCommand.getBootstrap(), MethodHandles.lookup(), "", showHelpType()), null);
            } catch (LinkageError e) {
                cacheEntry = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            ((CallSite) cacheEntry.get()).getTarget().invokeExact(arg0);
        } catch (Throwable t) {
            throw CallSiteLinkage.rethrow(t);
        }
    }

    private static MethodType showHelpType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{CommandHelp.class});
    }

    // Caches a linked call site (or the linkage error) per call-site slot.
    private static final class CallSiteLinkage {
        /**
         * Holds the linked CallSite, or for slot 1 the bootstrap MethodHandle; it is null when
         * error is set.
         */
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray cells;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError linkageError) {
            // compareAndSet keeps the first entry stored for a slot; a thread that loses the race
            // returns the winner's entry, so all callers share one linkage per slot.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, linkageError));
            return (CallSiteLinkage) CallSiteLinkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is thrown again on every call, so a slot that failed to link
                // never retries.
                throw this.error;
            }
            return this.value;
        }

        static Object createCallSite(final MethodHandle methodHandle, final Object... arguments) {
            try {
                // The arguments are lookup, name and type in that order, so arguments[2] is the
                // requested MethodType.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
                if (!(invokeWithArguments instanceof CallSite)) {
                    // A null result from a failed bootstrap also lands here; this exception and
                    // the type mismatch below are not Errors, so the catch wraps them in
                    // BootstrapMethodError, which the helpers catch as a LinkageError.
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object createConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                // The handle needs at least two parameters with a Lookup first; identity on the
                // class in array[2] then converts the handle's result to that type, and a mismatch
                // is wrapped in BootstrapMethodError.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException t) {
            // An existing LinkageError cause is returned as is; otherwise the exception type picks
            // the error, for example a NoSuchMethodException without a cause becomes a
            // NoSuchMethodError whose cause is that exception, and any other type becomes
            // IncompatibleClassChangeError.
            if (t.getCause() instanceof LinkageError) {
                return (LinkageError) t.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(t.getMessage());
            if (t instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(t.getMessage());
            }
            if (t instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(t.getMessage());
            }
            if (t instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(t.getMessage());
            }
            linkageError.initCause((t.getCause() == null) ? t : t.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            // The unchecked cast lets a checked Throwable escape without being declared; the
            // method never returns, and its RuntimeException return type lets callers write throw
            // rethrow(t).
            throw (T) t;
        }

        static {
            // Eight cells cover slots 0 to 7: seven call sites and the bootstrap handle in slot 1.
            cells = new AtomicReferenceArray(8);
        }
    }
}
