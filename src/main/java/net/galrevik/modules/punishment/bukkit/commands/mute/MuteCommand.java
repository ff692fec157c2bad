/*
 * Registers a "mute" chat command whose default handler builds a punishment-create action for a
 * named player and hands `action::perform` to a task-running call, plus a help subcommand. Each
 * outside call goes through a private helper that links a `CallSite` once through `bootstrap`,
 * then invokes its target with `invokeExact`. The result of that linking, or its failure, is
 * cached per helper in a `Linkage.STORE` slot. The static initializer fills the constant, string,
 * descriptor and field-type tables in the order `bootstrap` later reads them.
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

import net.galrevik.modules.punishment.bukkit.actions.punishment.PunishmentCreateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The command framework scans the annotations: sending the command requires the `system.mute`
 * permission, and the handlers below are bound by their own annotations.
 */
@CommandAlias("mute")
@CommandPermission("system.mute")
public class MuteCommand extends BaseCommand {

    @Syntax("<Spieler> <Grund>")
    @Default
    @Description("Mute einen Spieler")
    @CommandCompletion("@displayedPlayers")
    public static void onMute(CommandSender sender, String playername, String reason) {

        // The issuer is resolved from the sender through the linked `getApiPlayer` target, which
        // receives the core from `getCore`. The punishment type comes from its own linked call,
        // and the trailing -1 is passed unchanged to the action.
        PunishmentCreateAction action = new PunishmentCreateAction(getApiPlayer(getCore(), sender), playername, getPunishmentType(), reason, -1);
        // `action::perform` is bound to this action now, but `perform` runs only when the linked
        // target invokes the `Runnable`.
        runAsync(getCoreAgain(), action::perform);

    }

    @Description("Erhalte eine Hilfe")
    @HelpCommand
    @Syntax("[Seite]")
    public static void onHelp(CommandHelp help) {
        // Delegates to the call site cached in slot 7, typed `(CommandHelp)void`.
        showHelp(help);
    }

    /**
     * Filled by `initStrings`; index 0 is the separator that `bootstrap` splits each descriptor
     * on.
     */
    private static String[] decodedStrings;
    /**
     * One descriptor string per linkable site, indexed by the parsed site name in `bootstrap`.
     */
    private static String[] siteDescriptors;
    /**
     * Index table where `constants[i] == i` except that slots 2 and 3 are swapped, so
     * `constants[2]` is 3 and `constants[3]` is 2.
     */
    private static int[] constants;
    /**
     * Field types for getter or setter sites, chosen by the number in the descriptor's third part.
     */
    private static Class[] fieldTypes;

    static {
        // Order matters: every other initializer indexes through `constants`,
        // `initSiteDescriptors` copies from `decodedStrings`, and a reordering would hit a null
        // array.
        initConstants();
        initStrings();
        initSiteDescriptors();
        initFieldTypes();
    }

    // Repeating-key XOR over the Base64-decoded text.
    private static String decryptXor(String encoded, String key) {
        // The input is Base64 text; the decoded bytes are read back as UTF-8 before the XOR, so
        // the XOR works on chars, not bytes.
        byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        encoded = new String(bytes, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // Both the key index and the loop index start at `constants[0]`, which is 0.
        int keyIndex = constants[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[0];
        while (i < length) {
            // The key repeats. With a 3-char key, the 5th char (index 4) is XORed with key char 4
            // % 3 = 1.
            sb.append((char) (chars[i] ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(sb);
    }

    // Links a call site from the descriptor table; the length of the fourth part selects the kind of handle.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A descriptor splits into owner class name, member name, a type part, and a fourth
            // part whose length is the kind.
            String[] parts = siteDescriptors[Integer.parseInt(siteName)].split(decodedStrings[constants[0]]);
            Class<?> owner = Class.forName(parts[constants[0]]);
            String name = parts[constants[1]];
            // `constants[2]` is 3, so this reads `parts[3]`. The type part sits at
            // `parts[constants[3]]`, which is `parts[2]`.
            int kind = parts[constants[2]].length();
            MethodHandle handle = null;
            // A kind of 2 or less means a method whose type part is a JVM method descriptor. For
            // example, kind 2 gives a virtual handle, and kind 0 or 1 gives a static one.
            if (kind <= constants[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[3]], MuteCommand.class.getClassLoader());
                // `constants[3]` is 2, so only a fourth part exactly two characters long resolves
                // as a virtual method.
                if (kind == constants[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For field kinds the type part is a decimal index into `fieldTypes`, such as "0"
                // for `PunishmentType`.
                Class fieldType = fieldTypes[Integer.parseInt(parts[constants[3]])];
                if (kind == constants[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A `ConstantCallSite` fixes the target for good, so the cached call sites in the
            // helpers never change target.
            return new ConstantCallSite(handle);
        } catch (Exception exception) {
            // Failures are printed and yield null; the caller `Linkage.site` then reports a null
            // result as a `ClassCastException` wrapped in `BootstrapMethodError`.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // `constants[3]` is 2, which equals `Cipher.DECRYPT_MODE`.
            cipher.init(constants[3], keySpec);
            byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // A DES key is 8 bytes, so the digest is cut to its first `constants[8]` = 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[3], keySpec);
            byte[] bytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // Seven slots, 0 through 6. Because `constants[2]` and `constants[3]` are swapped, the
        // writes below still cover every index once.
        decodedStrings = new String[constants[7]];
        decodedStrings[constants[0]] = decryptDes("", "");
        decodedStrings[constants[1]] = decryptDes("", "");
        decodedStrings[constants[3]] = decryptXor("", "");
        decodedStrings[constants[2]] = decryptXor("", "");
        decodedStrings[constants[4]] = decryptDigestKey("", "");
        decodedStrings[constants[5]] = decryptDes("", "");
        decodedStrings[constants[6]] = decryptDigestKey("", "");
    }

    private static void initSiteDescriptors() {
        // Six slots, 0 through 5; each is filled from `decodedStrings` 1 through 6, leaving
        // `decodedStrings[0]`, the separator, out.
        siteDescriptors = new String[constants[6]];
        siteDescriptors[constants[4]] = decodedStrings[constants[1]];
        siteDescriptors[constants[0]] = decodedStrings[constants[3]];
        siteDescriptors[constants[1]] = decodedStrings[constants[2]];
        siteDescriptors[constants[3]] = decodedStrings[constants[4]];
        siteDescriptors[constants[5]] = decodedStrings[constants[5]];
        siteDescriptors[constants[2]] = decodedStrings[constants[6]];
    }

    private static void initFieldTypes() {
        // Holds one entry, index 0, matching the type-part value "0".
        fieldTypes = new Class[constants[1]];
        fieldTypes[constants[0]] = PunishmentType.class;
    }

    private static void initConstants() {
        // Must run first, since every other table initializer indexes through this array.
        constants = new int[9];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
    }

    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        // Slot 0 caches the link for this helper. The first caller links it, and later callers
        // reuse the stored `CallSite` or rethrow the stored error.
        Linkage linked = Linkage.STORE.get(0);
        if (linked == null) {
            try {
                // The requested type is `(CloudBasedCore, Object)APIPlayer`. `site` rejects any
                // call site whose target type differs, so the `invokeExact` below matches exactly.
                linked = Linkage.keep(0, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The casts on the arguments and the result must match the linked type exactly, or
            // `invokeExact` throws `WrongMethodTypeException`.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable throwable) {
            // `pass` rethrows the original throwable unchanged. The `throw` here exists only so
            // the compiler sees the method end.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Resolves the static `(Lookup, String, MethodType)CallSite` method in this class once,
     * caching it in slot 1; every linking helper calls this first.
     */
    private static MethodHandle bootstrapMethod() {
        Linkage linked = Linkage.STORE.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MuteCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Checked reflective exceptions are turned into the matching `LinkageError` so the
                // slot can store and replay them.
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * An immutable holder for either a linked value or the `LinkageError` from linking, one per
     * `STORE` slot.
     */
    private static final class Linkage {
        /**
         * Slots 0 to 7 are taken by fixed helper indices; an empty slot means that site has not
         * been linked yet.
         */
        static final AtomicReferenceArray<Linkage> STORE = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError throwable;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.throwable = error;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // `compareAndSet` keeps the first result stored. If two threads link at once, both
            // return the winner's entry, so a recorded failure is also kept for good.
            STORE.compareAndSet(i, null, new Linkage(value, error));
            return STORE.get(i);
        }

        /**
         * Replays a stored linking failure on every call instead of linking again.
         */
        Object get() {
            if (this.throwable != null) {
                throw this.throwable;
            }
            return this.value;
        }

        // Rethrows the throwable unchanged, checked or not.
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }

        /**
         * If the cause is already a `LinkageError`, it is returned as is. Otherwise the exception
         * type picks the error, for example `NoSuchMethodException` becomes `NoSuchMethodError`.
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
            // The cause is the exception's own cause when present, or else the exception itself,
            // so the reflective failure stays visible in the trace.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Invokes a bootstrap that must take a `Lookup` first and at least two parameters, then
         * passes its result through an identity handle of the class in `args[2]`.
         */
        static Object constant(MethodHandle mh, Object... args) {
            try {
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle of type `args[2]` casts the bootstrap result to that class,
                // or it fails.
                MethodHandle methodHandle = MethodHandles.identity((Class) args[2]);
                return methodHandle.invoke(mh.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap with `(lookup, name, type)` and returns its call site. `Error`s pass
         * through, and any other throwable is wrapped in `BootstrapMethodError`.
         */
        static Object site(MethodHandle mh, Object... args) {
            try {
                Object callSite = mh.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // `args[2]` is the requested `MethodType`; matching it here makes the later exact
                // invocation safe to rely on.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
    }

    /**
     * `(CloudBasedCore, Object)APIPlayer`, the exact type used for slot 0.
     */
    private static MethodType apiPlayerType() {
        Class[] clsArr = new Class[2];
        clsArr[0] = CloudBasedCore.class;
        Class cls = Object.class;
        clsArr[1] = cls;
        return MethodType.methodType(APIPlayer.class, clsArr);
    }

    /**
     * The standard bootstrap shape `(Lookup, String, MethodType)CallSite` that `bootstrap`
     * matches.
     */
    private static MethodType bootstrapType() {
        Class[] clsArr = new Class[3];
        clsArr[0] = MethodHandles.Lookup.class;
        clsArr[1] = String.class;
        clsArr[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, clsArr);
    }

    private static void runAsync(CloudBasedCore core, Runnable task) {
        Linkage linked = Linkage.STORE.get(6);
        if (linked == null) {
            try {
                // Slot 6, linked as `(CloudBasedCore, Runnable)void`.
                linked = Linkage.keep(6, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", MethodType.methodType(Void.TYPE, CloudBasedCore.class, Runnable.class)), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * `(CommandHelp)void`, used for slot 7.
     */
    private static MethodType helpType() {
        Class[] clsArr = new Class[1];
        Class cls = CommandHelp.class;
        clsArr[0] = cls;
        return MethodType.methodType(Void.TYPE, clsArr);
    }

    private static void showHelp(CommandHelp help) {
        Linkage linked = Linkage.STORE.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(help);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * A type with no parameters that returns `PunishmentType`, used for slot 3.
     */
    private static MethodType punishmentTypeType() {
        Class[] clsArr = new Class[0];
        return MethodType.methodType(PunishmentType.class, clsArr);
    }

    /**
     * Slot 4, linked separately from `getCore` in slot 2 although both request `()CloudBasedCore`.
     */
    private static CloudBasedCore getCoreAgain() {
        Linkage linked = Linkage.STORE.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class, new Class[0])), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 3; its result is passed as the type argument of the action built in `onMute`.
     */
    private static PunishmentType getPunishmentType() {
        Linkage linked = Linkage.STORE.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", punishmentTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (PunishmentType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 2; called first while `onMute` evaluates its arguments, to supply the core for
     * `getApiPlayer`.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.STORE.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapMethod(), MethodHandles.lookup(), "", MethodType.methodType(CloudBasedCore.class, new Class[0])), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
}
