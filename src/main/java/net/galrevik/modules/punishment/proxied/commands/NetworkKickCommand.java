/*
 * Provides a network-wide kick command for a proxy, registered through the Aikar command
 * framework: onKick gets the core, resolves the sender's player object, wraps the target name and
 * reason in a PunishmentNetworkKickAction and runs it, while onHelp shows the command help. Each
 * of those steps is a method-handle call site, linked on first use by a bootstrap method that
 * reads string descriptors from tables built in the static initializer. Linkage keeps each linked
 * site, or its linkage failure, in a fixed slot, and every later call reuses the first result
 * stored there. The initializer must run initInts, initEncoded and initStrings in that order,
 * because each later table indexes or copies an earlier one.
 */
package net.galrevik.modules.punishment.proxied.commands;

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
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.punishment.proxied.actions.PunishmentNetworkKickAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The framework registers this class under the alias kick and only lets senders holding
 * system.kick.network run it.
 */
@CommandAlias("kick")
@CommandPermission("system.kick.network")
public class NetworkKickCommand extends BaseCommand {
    // call site descriptors, one per linked site
    private static String[] strings;
    /**
     * Field types for field-kind descriptors, addressed by the number in the descriptor's fourth
     * part; initStrings creates it with length ints[0], which is zero.
     */
    private static Class[] classes;
    // index table used to address the other arrays
    private static int[] ints;
    /**
     * Decoded text table: slot 0 is the separator that bootstrap splits descriptors on, and slots
     * 1 to 4 are copied into strings.
     */
    private static String[] encoded;

    static {
        // Order matters: the other two initializers index through ints, and initStrings reads
        // entries that initEncoded fills.
        NetworkKickCommand.initInts();
        NetworkKickCommand.initEncoded();
        NetworkKickCommand.initStrings();
    }

    @CommandCompletion("@displayedPlayers")
    @Description("Kicke einen Spieler vom Netzwerk")
    @Syntax("<Spieler> <Grund>")
    @Default
    public static void onKick(CommandSender commandSender, String targetName, String reason) {
        // getCloudCore and getApiPlayer each go through their own cached call site, so the first
        // kick pays the linking cost and later kicks reuse the linked targets.
        APIPlayer apiPlayer = NetworkKickCommand.getApiPlayer(NetworkKickCommand.getCloudCore(), commandSender);
        PunishmentNetworkKickAction action = new PunishmentNetworkKickAction(apiPlayer, targetName, reason);
        NetworkKickCommand.executeAction(action);
    }

    @Syntax("[Seite]")
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp commandHelp) {
        NetworkKickCommand.showHelp(commandHelp);
    }

    /**
     * Index table: slots 2 and 3 are swapped (ints[2] is 3, ints[3] is 2), so code that reads
     * ints[2] gets 3, and the reverse.
     */
    private static void initInts() {
        NetworkKickCommand.ints = new int[6];
        NetworkKickCommand.ints[0] = 0;
        NetworkKickCommand.ints[1] = 1;
        NetworkKickCommand.ints[2] = 3;
        NetworkKickCommand.ints[3] = 2;
        NetworkKickCommand.ints[4] = 4;
        NetworkKickCommand.ints[5] = 5;
    }

    private static void initEncoded() {
        // Sized by ints[5], so five slots; the writes below go to slots 0, 1, 2, 3 and 4 in that
        // order, because ints[3] is 2 and ints[2] is 3.
        NetworkKickCommand.encoded = new String[NetworkKickCommand.ints[5]];
        NetworkKickCommand.encoded[NetworkKickCommand.ints[0]] = decryptDes("",
                "");
        NetworkKickCommand.encoded[NetworkKickCommand.ints[1]] = decodeXor("",
                "");
        NetworkKickCommand.encoded[NetworkKickCommand.ints[3]] = decryptDes("",
                "");
        NetworkKickCommand.encoded[NetworkKickCommand.ints[2]] = decryptDes("",
                "");
        NetworkKickCommand.encoded[NetworkKickCommand.ints[4]] = decryptDes("",
                "");
    }

    private static void initStrings() {
        // Four descriptors, one per call-site slot that bootstrap resolves; with the swapped
        // indices, strings[2] gets encoded[4] and strings[3] gets encoded[3].
        NetworkKickCommand.strings = new String[NetworkKickCommand.ints[4]];
        NetworkKickCommand.strings[NetworkKickCommand.ints[0]] = NetworkKickCommand.encoded[NetworkKickCommand.ints[1]];
        NetworkKickCommand.strings[NetworkKickCommand.ints[1]] = NetworkKickCommand.encoded[NetworkKickCommand.ints[3]];
        NetworkKickCommand.strings[NetworkKickCommand.ints[2]] = NetworkKickCommand.encoded[NetworkKickCommand.ints[2]];
        NetworkKickCommand.strings[NetworkKickCommand.ints[3]] = NetworkKickCommand.encoded[NetworkKickCommand.ints[4]];
        NetworkKickCommand.classes = new Class[NetworkKickCommand.ints[0]];
    }

    // Resolves a call site from its descriptor: owner, member name, member type and kind
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] parts = strings[Integer.parseInt(index)].split(encoded[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle methodHandle = null;
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]],
                        NetworkKickCommand.class.getClassLoader());
                if (kind == ints[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                Class<?> fieldType = classes[Integer.parseInt(parts[ints[3]])];
                if (kind == ints[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The key spec is built from a digest of the UTF-8 key bytes rather than from the raw key. The
     * value is Base64-decoded, put through the cipher and read back as UTF-8. Any failure is
     * printed and null is returned, which leaves that table slot null.
     */
    private static String decryptDes(String value, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The value is Base64-decoded to UTF-8 text, then each char is XORed with the key char at the
     * same position modulo the key length. For example, with a three-char key, char 4 uses
     * keyChars[1].
     */
    private static String decodeXor(String value, String key) {
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] valueChars = value.toCharArray();
        int length = valueChars.length;
        int i = ints[0];
        while (i < length) {
            char c = valueChars[i];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Slot 0 holds this site. invokeExact needs the exact type (CloudBasedCore, Object)APIPlayer,
     * which is why the sender is passed as Object and the result is cast. A cached LinkageError is
     * rethrown by get on every call, and errors from the target are rethrown unwrapped through
     * pass.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        Linkage linked;
        if ((linked = Linkage.cells.get(0)) == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches a handle to bootstrap itself, which all four call sites share. A reflective
     * lookup failure is turned into a matching LinkageError and cached, so later calls fail the
     * same way without searching again.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked;
        if ((linked = Linkage.cells.get(1)) == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(NetworkKickCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveError) {
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveError));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] classArray = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, classArray);
    }

    private static MethodType apiPlayerType() {
        Class<?>[] classArray = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, classArray);
    }

    /**
     * Slot 2 holds this site; its target takes no arguments and must return exactly CloudBasedCore
     * for invokeExact to match.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage linked;
        if ((linked = Linkage.cells.get(2)) == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] classArray = {};
        return MethodType.methodType(CloudBasedCore.class, classArray);
    }

    /**
     * Slot 3 holds this site. The call is a bare statement so that its type is
     * (PunishmentNetworkKickAction)void, matching actionType exactly.
     */
    private static void executeAction(PunishmentNetworkKickAction punishmentNetworkKickAction) {
        Linkage linked;
        if ((linked = Linkage.cells.get(3)) == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", actionType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(punishmentNetworkKickAction);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType actionType() {
        Class<?>[] classArray = {PunishmentNetworkKickAction.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    /**
     * Slot 4 holds this site, linked with type (CommandHelp)void in the same way as executeAction.
     */
    private static void showHelp(CommandHelp commandHelp) {
        Linkage linked;
        if ((linked = Linkage.cells.get(4)) == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType helpType() {
        Class<?>[] classArray = {CommandHelp.class};
        return MethodType.methodType(Void.TYPE, classArray);
    }

    // Caches each linked call site (or its linkage failure) once per slot
    private static final class Linkage {
        /**
         * One cell per linked value: slots 0, 2, 3 and 4 hold call sites and slot 1 holds the
         * bootstrap handle, so the length must cover the highest slot index used.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only stores into an empty cell, so when threads race, the first stored
         * result wins and every caller gets that one back, even if its own result differed.
         */
        static Linkage keep(int cell, Object value, LinkageError linkageError) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, linkageError));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals the requested type in arguments[2]. A null from bootstrap fails
         * the instanceof test. Errors pass through unchanged, and any other throwable is wrapped
         * in BootstrapMethodError, which the callers then cache as a LinkageError.
         */
        static Object site(MethodHandle methodHandle, Object... arguments) {
            try {
                Object made = methodHandle.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the checks run in sequence and the
         * last matching one wins: IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else stays IncompatibleClassChangeError. The cause is set
         * to the original cause, or to the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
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
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any throwable, checked or not, is rethrown unchanged without
         * wrapping. The RuntimeException return type lets callers write throw pass(t) so the
         * compiler sees the path ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
