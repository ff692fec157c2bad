/*
 * Handles the unban and tempunban commands and a help page. onUnban gets a player record from
 * findPlayer, using the core from getCore and the sender. It builds a PunishmentStateAction for
 * the target name, passes it to trackAction, then gives runWith a Runnable that performs it. Every
 * external call goes through a private helper that links its target on first use. The helper asks
 * bootstrap to turn a linkNames entry into a CallSite and caches the site or the linkage error in
 * Linkage.cells. The static initializer must fill strings before linkNames, because initLinks
 * copies from strings and bootstrap splits entries on strings[0].
 */
package net.galrevik.modules.punishment.bukkit.commands.ban;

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
 * Both aliases, unban and tempunban, reach the same handlers, and callers need the system.unban
 * permission.
 */
@CommandPermission("system.unban")
@CommandAlias("unban|tempunban")
public class UnbanCommand extends BaseCommand {

    /**
     * Field types for getter and setter link entries, picked by the number in an entry's third
     * part.
     */
    private static Class[] classes;
    /**
     * Decoded text. Slot 0 is the separator bootstrap splits link entries on, and slots 1 to 6 are
     * copied into linkNames.
     */
    private static String[] strings;
    /**
     * Link entries of four parts joined by strings[0]: owner class, member name, descriptor or
     * class index, and a kind marker.
     */
    private static String[] linkNames;

    /**
     * Default subcommand; the single argument tab-completes from the displayedPlayers completion.
     */
    @CommandCompletion("@displayedPlayers")
    @Default
    @Syntax("<Spieler>")
    @Description("Entbanne jemanden")
    public static void onUnban(final CommandSender sender, final String target) {

        // The sender is passed as a plain Object because the linked target's type is
        // (CloudBasedCore, Object)APIPlayer, and invokeExact needs that exact shape.
        APIPlayer apiPlayer = findPlayer(getCore(), sender);

        // The punishment type comes from a linked call on each run; only the CallSite is cached,
        // not its result.
        PunishmentStateAction action = new PunishmentStateAction(apiPlayer, target, getPunishmentType(), false);

        CloudBasedCore core = getCoreInstance();
        // trackAction runs before runWith and its Class result is discarded. The action itself
        // runs only when runWith's target calls the Runnable.
        trackAction(action);
        runWith(core, () -> action.perform());

    }

    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(final CommandHelp help) {
        // Help display goes through a linked call as well, cached in row 7.
        showHelp(help);
    }

    // Base64-decodes the input and XORs it with the repeated key
    private static String xorDecrypt(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();

        char[] keyChars = key.toCharArray();
        // The key position i moves with index, so a 3-char key XORs the fifth char (index 4) with
        // keyChars[1].
        for (int i = 0, length = decoded.toCharArray().length, index = 0; index < length; index++) {
            char current = decoded.toCharArray()[index];
            builder.append((char) (current ^ keyChars[i % keyChars.length]));
            i++;
        }
        return String.valueOf(builder);
    }

    // Resolves an encoded link entry (owner, member name, descriptor or type index, kind) into a call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType callType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // The index argument is decimal text naming a linkNames slot. String.split treats
            // strings[0] as a regular expression.
            String[] parts = linkNames[Integer.parseInt(index)].split(strings[0]);
            Class<?> owner = Class.forName(parts[0]);
            String memberName = parts[1];
            MethodHandle handle = null;
            String type = parts[3];
            // The kind is the length of the fourth part. Length 2 or less means a method (exactly
            // 2 virtual, otherwise static). Length 3 is an instance getter, 4 a static getter, 5
            // an instance setter, and anything longer a static setter.
            int ordinal = type.length();
            if (ordinal <= 2) {
                // The descriptor is resolved with this class's loader, so its types must be
                // visible from here.
                MethodType methodType = MethodType.fromMethodDescriptorString(parts[2], UnbanCommand.class.getClassLoader());
                if (ordinal == 2) {
                    handle = lookup.findVirtual(owner, memberName, methodType);
                } else {
                    handle = lookup.findStatic(owner, memberName, methodType);
                }
            } else {
                // For field kinds, the third part is an index into classes, whose only entry is
                // PunishmentType.
                Class<?> clazz = classes[Integer.parseInt(parts[2])];
                if (ordinal == 3) {
                    handle = lookup.findGetter(owner, memberName, clazz);
                } else if (ordinal == 4) {
                    handle = lookup.findStaticGetter(owner, memberName, clazz);
                } else if (ordinal == 5) {
                    handle = lookup.findSetter(owner, memberName, clazz);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, clazz);
                }
            }

            // A ConstantCallSite fixes the target, so the lookup happens once per linked row.
            return new ConstantCallSite(handle);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the key, uses the digest as the secret key, then Base64-decodes the input and
     * decrypts it as UTF-8 text.
     */
    private static String decrypt(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initLinks() {
        // Slots are filled out of order: slot 0 gets strings[6] and slot 3 gets strings[1]. An
        // entry's position here is what bootstrap's index selects.
        linkNames = new String[6];
        linkNames[1] = strings[2];
        linkNames[2] = strings[3];
        linkNames[3] = strings[1];
        linkNames[4] = strings[4];
        linkNames[5] = strings[5];
        linkNames[0] = strings[6];
        classes = new Class[1];
        classes[0] = PunishmentType.class;
    }

    private static void initStrings() {
        // Three decoders fill seven slots. strings[0] must hold the separator before any link is
        // resolved.
        strings = new String[7];
        strings[0] = desDecrypt("", "");
        strings[1] = decrypt("", "");
        strings[2] = decrypt("", "");
        strings[3] = decrypt("", "");
        strings[4] = desDecrypt("", "");
        strings[5] = desDecrypt("", "");
        strings[6] = xorDecrypt("", "");
    }

    private static String desDecrypt(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut (or zero-padded) to 8 bytes by
            // Arrays.copyOf.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    static {
        // initStrings must run first because initLinks reads strings.
        UnbanCommand.initStrings();
        UnbanCommand.initLinks();
    }

    /**
     * Caches one link result per row: either a resolved value or the LinkageError raised while
     * resolving it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;

        static {
            // Eight rows, one for each helper: findPlayer 0, bootstrapHandle 1, getCore 2,
            // getPunishmentType 3, getCoreInstance 4, trackAction 5, runWith 6, showHelp 7.
            cells = new AtomicReferenceArray<Linkage>(8);
        }

        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int row, final Object value, final LinkageError error) {
            // Only the first Linkage stored in a row stays. Threads racing on the same row all
            // read the winner back, so a row's outcome never changes afterward.
            Linkage.cells.compareAndSet(row, null, new Linkage(value, error));

            return Linkage.cells.get(row);
        }

        Object get() {
            // A cached error is thrown again on every call, so a failed link fails each later use
            // the same way.
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * args are lookup, name and expected MethodType. The result must be a CallSite whose
         * target type equals args[2].
         */
        static Object site(final MethodHandle bsm, final Object... args) {
            try {
                final Object ait = bsm.invokeWithArguments(args);

                if (ait instanceof CallSite) {
                    final CallSite csite = (CallSite) ait;

                    if (!csite.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }

                // Errors pass through unchanged. Any other throwable, including the
                // WrongMethodTypeException or ClassCastException above, becomes a
                // BootstrapMethodError.
                return ait;
            } catch (final Error e) {
                throw e;
            }
            // Catch any non-Error and promote.
            catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(final MethodHandle bsm, final Object... args) {
            try {
                boolean b = bsm.type().parameterCount() >= 2 && bsm.type().parameterType(0) == MethodHandles.Lookup.class;

                if (b) {
                    final Object rv = bsm.invokeWithArguments(args);

                    return MethodHandles.identity((Class<?>) args[2]).invoke(rv);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (final Error e) {
                throw e;
            }
            // Catch any non-Error and promote.
            catch (final Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError. A cause that is
         * already a LinkageError is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException e) {
            LinkageError result;

            if (e.getCause() instanceof LinkageError) {
                result = (LinkageError) e.getCause();
            } else {
                // Later checks overwrite earlier ones. NoSuchMethodException yields
                // NoSuchMethodError, and unmatched types keep IncompatibleClassChangeError.
                result = new IncompatibleClassChangeError(e.getMessage());

                if (e instanceof IllegalAccessException) {
                    result = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    result = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    result = new NoSuchFieldError(e.getMessage());
                }

                // The cause is the exception's own cause if there is one, otherwise the exception
                // itself.
                result.initCause(e.getCause() == null ? e : e.getCause());
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
            throw (T) e;
        }
    }

    private static APIPlayer findPlayer (net.galrevik.serverapi.CloudBasedCore arg0, java.lang.Object arg1) {
        // Row 0 is resolved on first call. A LinkageError from bootstrapping is cached too, so
        // later calls rethrow it instead of retrying.
        Linkage temp = Linkage.cells.get(0);
        if (temp == null) {
            try {
                temp = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the cast and the argument types to match playerType exactly, or it
            // throws WrongMethodTypeException.
            return (net.galrevik.serverapi.player.impl.APIPlayer) ((CallSite) temp.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Row 1 holds the handle to a static method of this class with bootstrap's signature. Every
     * other helper calls this first.
     */
    private static MethodHandle bootstrapHandle () {
        Linkage temp = Linkage.cells.get(1);
        if (temp == null) {
            try {
                temp = Linkage.keep(1, MethodHandles.lookup().findStatic(UnbanCommand.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                // Reflective lookup failures are converted by failure before caching, so get
                // always throws a LinkageError.
                temp = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                temp = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) temp.get();
    }

    private static MethodType bootstrapType () {
        // Must match bootstrap's parameters (Lookup, String, MethodType) and CallSite return, or
        // findStatic fails.
        final Class<?>[] s = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, s);
    }

    private static MethodType playerType () {
        final Class<?>[] s = {net.galrevik.serverapi.CloudBasedCore.class, java.lang.Object.class};
        return MethodType.methodType(net.galrevik.serverapi.player.impl.APIPlayer.class, s);
    }

    private static CloudBasedCore getCore () {
        // Row 2. getCoreInstance has the same type but uses row 4, so the two are linked and
        // cached separately.
        Linkage temp = Linkage.cells.get(2);
        if (temp == null) {
            try {
                temp = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(2, null, e);
            }
        }
        try {
            return (net.galrevik.serverapi.CloudBasedCore) ((CallSite) temp.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType coreType () {
        final Class<?>[] s = {};
        return MethodType.methodType(net.galrevik.serverapi.CloudBasedCore.class, s);
    }

    private static PunishmentType getPunishmentType () {
        // Row 3, no arguments, returns PunishmentType.
        Linkage temp = Linkage.cells.get(3);
        if (temp == null) {
            try {
                temp = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", punishmentTypeType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(3, null, e);
            }
        }
        try {
            return (net.galrevik.serverapi.enums.PunishmentType) ((CallSite) temp.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType punishmentTypeType () {
        final Class<?>[] s = {};
        return MethodType.methodType(net.galrevik.serverapi.enums.PunishmentType.class, s);
    }

    private static CloudBasedCore getCoreInstance () {
        // Row 4, linked on its own even though coreType matches getCore's.
        Linkage temp = Linkage.cells.get(4);
        if (temp == null) {
            try {
                temp = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(4, null, e);
            }
        }
        try {
            return (net.galrevik.serverapi.CloudBasedCore) ((CallSite) temp.get()).getTarget().invokeExact();
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static Class trackAction (java.lang.Object arg0) {
        // Row 5; the target takes one Object and returns a Class.
        Linkage temp = Linkage.cells.get(5);
        if (temp == null) {
            try {
                temp = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", trackActionType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(5, null, e);
            }
        }
        try {
            return (java.lang.Class) ((CallSite) temp.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType trackActionType () {
        final Class<?>[] s = {java.lang.Object.class};
        return MethodType.methodType(java.lang.Class.class, s);
    }

    private static void runWith (net.galrevik.serverapi.CloudBasedCore arg0, java.lang.Runnable arg1) {
        // Row 6. A void target must be invoked as a statement so the exact call type stays
        // (CloudBasedCore, Runnable)void.
        Linkage temp = Linkage.cells.get(6);
        if (temp == null) {
            try {
                temp = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runWithType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(6, null, e);
            }
        }
        try {
            ((CallSite) temp.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType runWithType () {
        final Class<?>[] s = {net.galrevik.serverapi.CloudBasedCore.class, java.lang.Runnable.class};
        return MethodType.methodType(void.class, s);
    }

    private static void showHelp (co.aikar.commands.CommandHelp arg0) {
        // Row 7; forwards the CommandHelp object to a void target.
        Linkage temp = Linkage.cells.get(7);
        if (temp == null) {
            try {
                temp = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", showHelpType()), null);
            } catch (final LinkageError e) {
                temp = Linkage.keep(7, null, e);
            }
        }
        try {
            ((CallSite) temp.get()).getTarget().invokeExact(arg0);
        } catch (final Throwable e) {
            throw Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType showHelpType () {
        final Class<?>[] s = {co.aikar.commands.CommandHelp.class};
        return MethodType.methodType(void.class, s);
    }
}
