/*
 * Registers a timed mute command whose handler resolves the issuing player, builds a punishment
 * action from the target name, duration and reason, and hands it to the core to perform
 * asynchronously. Each outside call goes through a lazily linked call site: a cell in Linkage is
 * filled on first use by running bootstrap, which looks up a member from the decoded name table.
 * The static initializer must fill the int table, then the string table, then the link tables,
 * because each step indexes or sizes arrays with values from the one before.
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
 * Both aliases reach the same handlers, and the permission applies to every subcommand of this
 * class.
 */
@CommandAlias("tempmute|tmute")
@CommandPermission("system.tempmute")
public class TempMuteCommand extends BaseCommand {

    /**
     * Tab completion for the first argument uses the displayedPlayers completion, while duration
     * and reason are passed to the action as the raw strings the sender typed.
     */
    @CommandCompletion("@displayedPlayers")
    @Default
    @Description("Ban einen Spieler temporär")
    @Syntax("<Spieler> <Zeit> <Grund>")
    public static void onTempBan(CommandSender sender, String name, String duration, String reason) {
        // The issuer is resolved from the sender through the core, so a sender that the linked
        // lookup cannot map surfaces as whatever that member throws, rethrown unchanged by
        // Linkage.pass.
        var issuer = Linkage.resolveApiPlayer(Linkage.resolveCore(),sender);
            // The punishment type is not a literal but comes from a linked call site, so the kind
            // of punishment depends on the link table entry behind cell 3.
            var action = new PunishmentCreateAction(issuer, name, Linkage.resolvePunishmentType(), reason, duration);
            var core = Linkage.resolveCoreInstance();
            Linkage.classOf(action);
            // Only the scheduling is done here; action.perform() runs when the core invokes the
            // Runnable, after this handler has returned.
            Linkage.performAsync(core,() -> action.perform());

    }

    @Syntax("[Seite]")
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        // The help output is produced by a linked call on the CommandHelp object that was passed
        // in, so paging follows that object's own state.
        Linkage.showHelp(help);
    }

    /**
     * Hashes the key with a MessageDigest, uses the digest bytes directly as the secret key,
     * Base64-decodes the data and decrypts it to a UTF-8 string; any exception is printed and null
     * is returned, so a failed entry leaves a null in the string table.
     */
    private static String decryptWithDigestKey(String data, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(sha.digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptWithDigestKey, but Arrays.copyOf cuts or zero-pads the digest to ints[8]
     * bytes before it becomes a DES key.
     */
    private static String decryptDes(String data, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data, then XORs each char with the key char at a rolling position that
     * starts at ints[0] and wraps by key length; empty data skips the loop and yields an empty
     * string.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keys = key.toCharArray();
        int i = ints[0];
        for (char c : data.toCharArray()) {
            decoded.append((char) (c ^ keys[i % keys.length]));
            i++;
        }
        return String.valueOf(decoded);
    }

    /**
     * Field types for getter and setter handles, picked by the numeric fourth field of a link
     * entry.
     */
    private static Class[] classes;
    /**
     * Link entries indexed by the numeric name a call site is created with; each entry is split
     * into owner class, member name, kind field and descriptor or class index.
     */
    private static String[] linkNames;
    /**
     * Decoded strings; the entry at ints[0] is the separator bootstrap splits link entries on.
     */
    private static String[] strings;
    /**
     * Index and size constants used by every other table, so it must be filled first.
     */
    private static int[] ints;

    static {
        // This order is required: initStrings sizes its array with ints[7], and initLinkTables
        // copies entries out of strings.
        initInts();
        initStrings();
        initLinkTables();
    }

    /**
     * Copies decoded strings into their link slots and fills the single-element class table that
     * bootstrap uses for field-typed handles.
     */
    private static void initLinkTables() {
        linkNames = new String[ints[6]];
        linkNames[ints[3]] = strings[ints[1]];
        linkNames[ints[5]] = strings[ints[3]];
        linkNames[ints[1]] = strings[ints[2]];
        linkNames[ints[0]] = strings[ints[4]];
        linkNames[ints[4]] = strings[ints[5]];
        linkNames[ints[2]] = strings[ints[6]];
        classes = new Class[ints[1]];
        classes[ints[0]] = PunishmentType.class;
    }

    /**
     * Each slot is computed from an expression rather than written as a literal; the single-,
     * triple- and double-space lengths give one, three and two.
     */
    private static void initInts() {
        ints = new int[9];
        ints[0] = (9 ^ 46) & ~(5 ^ 34);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 10 ^ 22 ^ (95 ^ 71);
        ints[5] = 7 ^ 43 ^ (13 ^ 36);
        ints[6] = 205 ^ 131 ^ (18 ^ 90);
        ints[7] = 18 + 89 - 50 + 109 ^ 14 + 121 - 79 + 105;
        ints[8] = 70 + 160 - 170 + 111 ^ 43 + 33 - 69 + 156;
    }

    /**
     * Each slot is filled by one of the three decoders, so a decoder failure shows up later as a
     * null entry rather than an exception here.
     */
    private static void initStrings() {
        strings = new String[ints[7]];
        strings[ints[0]] = decryptWithDigestKey("", "");
        strings[ints[1]] = decryptDes("", "");
        strings[ints[3]] = decryptDes("", "");
        strings[ints[2]] = decryptWithDigestKey("", "");
        strings[ints[4]] = xorDecode("", "");
        strings[ints[5]] = xorDecode("", "");
        strings[ints[6]] = decryptWithDigestKey("", "");
    }

    /**
     * Turns the numeric method name into a constant call site: the name indexes linkNames, and the
     * split entry gives the owner class, member name, kind and descriptor or class index.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] split = linkNames[Integer.parseInt(methodName)].split(strings[ints[0]]);
            Class<?> cls = Class.forName(split[ints[0]]);
            String memberName = split[ints[1]];
            MethodHandle target = null;
            // the length of the third field selects the kind of member handle
            int kind = split[ints[2]].length();
            // Kinds up to ints[3] are methods resolved from a descriptor string; a kind equal to
            // ints[3] gives a virtual handle and anything shorter a static one.
            if (kind <= ints[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(split[ints[3]], TempMuteCommand.class.getClassLoader());
                if (kind == ints[3]) target = lookup.findVirtual(cls, memberName, methodType);
                else target = lookup.findStatic(cls, memberName, methodType);
            } else {
                // Longer kinds are field accessors, whose type comes from classes; the kind then
                // chooses getter, static getter, setter or, as the fallback, static setter.
                Class<?> rtype = classes[Integer.parseInt(split[ints[3]])];
                if (kind == ints[2]) target = lookup.findGetter(cls, memberName, rtype);
                else if (kind == ints[4]) target = lookup.findStaticGetter(cls, memberName, rtype);
                else if (kind == ints[5]) target = lookup.findSetter(cls, memberName, rtype);
                else target = lookup.findStaticSetter(cls, memberName, rtype);
            }
            return new ConstantCallSite(target);
        } catch (Exception ex) {
            // Errors are printed and null is returned; createCallSite then rejects the null as not
            // a CallSite and wraps that in a BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Holds one lazily filled cell per linked call, storing either the linked value or the
     * LinkageError that linking raised.
     */
    private static final class Linkage {

        /**
         * invokeExact needs the call types to match apiPlayerType exactly, CloudBasedCore and
         * Object in and APIPlayer out, so changing the declared types here breaks the call with
         * WrongMethodTypeException.
         */
        private static APIPlayer resolveApiPlayer(CloudBasedCore p0, Object p1) {
            var cell = cells.get(0);
            if (cell == null) {
                try {
                    cell = keep(0, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
                } catch (LinkageError e) {
                    // The failure is stored in the cell, so later calls rethrow the same error
                    // from get() instead of trying to link again.
                    cell = keep(0, null, e);
                }
            }
            try {
                return (APIPlayer) ((CallSite) cell.get()).getTarget()
                        .invokeExact(p0, p1);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        /**
         * Cell 1 caches a handle to bootstrap, and every other cell needs it before it can link.
         */
        private static MethodHandle bootstrapHandle() {
            var cell = cells.get(1);
            if (cell == null) {
                try {
                    cell = Linkage.keep(1, MethodHandles.lookup().findStatic(TempMuteCommand.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException error) {
                    // Reflective lookup failures are turned into matching LinkageError subclasses
                    // so that every cell stores one error type.
                    cell = keep(1, null, Linkage.failure(error));
                } catch (LinkageError error) {
                    cell = keep(1, null, error);
                }
            }
            return (MethodHandle) cell.get();
        }

        private static MethodType bootstrapType() {
            var params = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
            return MethodType.methodType(CallSite.class, params);
        }

        private static MethodType apiPlayerType() {
            var params = new Class[]{CloudBasedCore.class, Object.class};
            return MethodType.methodType(APIPlayer.class, params);
        }

        /**
         * Uses coreType like resolveCoreInstance but its own cell, so the two link and fail
         * independently.
         */
        private static CloudBasedCore resolveCore() {
            var cell = cells.get(2);
            if (cell == null) {
                try {
                    cell = keep(2, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
                } catch (LinkageError e) {
                    cell = keep(2, null, e);
                }
            }
            try {
                return (CloudBasedCore) ((CallSite) cell.get()).getTarget()
                        .invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType coreType() {
            var params = new Class[]{};
            return MethodType.methodType(CloudBasedCore.class, params);
        }

        private static PunishmentType resolvePunishmentType() {
            var cell = cells.get(3);
            if (cell == null) {
                try {
                    cell = keep(3, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", punishmentTypeType()), null);
                } catch (LinkageError e) {
                    cell = keep(3, null, e);
                }
            }
            try {
                return (PunishmentType) ((CallSite) cell.get()).getTarget()
                        .invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType punishmentTypeType() {
            var params = new Class[]{};
            return MethodType.methodType(PunishmentType.class, params);
        }

        private static CloudBasedCore resolveCoreInstance() {
            var cell = cells.get(4);
            if (cell == null) {
                try {
                    cell = keep(4, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
                } catch (LinkageError e) {
                    cell = keep(4, null, e);
                }
            }
            try {
                return (CloudBasedCore) ((CallSite) cell.get()).getTarget()
                        .invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static Class classOf(Object p0) {
            var cell = cells.get(5);
            if (cell == null) {
                try {
                    cell = keep(5, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", classOfType()), null);
                } catch (LinkageError e) {
                    cell = keep(5, null, e);
                }
            }
            try {
                return (Class) ((CallSite) cell.get()).getTarget()
                        .invokeExact(p0);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType classOfType() {
            var params = new Class[]{Object.class};
            return MethodType.methodType(Class.class, params);
        }

        /**
         * The handle must return void to match performType; a non-void target fails the type check
         * in createCallSite.
         */
        private static void performAsync(CloudBasedCore p0, Runnable p1) {
            var cell = cells.get(6);
            if (cell == null) {
                try {
                    cell = keep(6, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", performType()), null);
                } catch (LinkageError e) {
                    cell = keep(6, null, e);
                }
            }
            try {
                ((CallSite) cell.get()).getTarget()
                        .invokeExact(p0, p1);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType performType() {
            var params = new Class[]{CloudBasedCore.class, Runnable.class};
            return MethodType.methodType(Void.TYPE, params);
        }

        private static void showHelp(CommandHelp p0) {
            var cell = Linkage.cells.get(7);
            if (cell == null) {
                try {
                    cell = keep(7, createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
                } catch (LinkageError error) {
                    cell = keep(7, null, error);
                }
            }
            try {
                ((CallSite) cell.get()).getTarget()
                        .invokeExact(p0);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType helpType() {
            var params = new Class[]{CommandHelp.class};
            return MethodType.methodType(Void.TYPE, params);
        }

        /**
         * Slots 0 to 7 are each fixed to one member: player, bootstrap handle, core, punishment
         * type, core instance, class lookup, async run and help.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only writes into an empty slot, so when threads race the first stored
         * Linkage wins, and every caller gets back that stored one rather than its own.
         */
        private static Linkage keep(int cell, Object value, LinkageError error) {
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        /**
         * Rethrows the stored error on every access, so a failed link stays failed for the life of
         * the class.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the expected MethodType; the target's type must equal it, or invokeExact
         * in the caller would fail later.
         */
        private static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget()
                        .type()
                        .equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Only runs bootstraps that take a Lookup first and at least two parameters; the result
         * goes through an identity handle of the class in arguments[2], which checks and converts
         * it to that type.
         */
        private static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type()
                            .parameterCount() >= 2 && bootstrap.type()
                            .parameterType(0) == MethodHandles.Lookup.class) {
                    Object result = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class<?>) arguments[2])
                            .invoke(result);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise an IncompatibleClassChangeError is
         * narrowed to the matching error for access, method or field exceptions, and the cause is
         * kept.
         */
        private static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            } else {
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
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }
}
