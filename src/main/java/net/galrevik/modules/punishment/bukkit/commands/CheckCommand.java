/*
 * Handles the "check" command with a help subcommand and a default subcommand that takes a player
 * name. The default handler resolves the sender as an API player and either sends an error or
 * builds a CheckInventoryAction for the target, registers it and hands its perform call to the
 * core as a task. Each call into the server API goes through a private wrapper that links a method
 * handle on first use. The wrapper asks the bootstrap method to resolve an entry of linkNames into
 * a ConstantCallSite, caches it in Linkage.cells and invokes it exactly. The static initializer
 * must fill constants, then encryptedStrings, then linkNames before any wrapper runs.
 */
package net.galrevik.modules.punishment.bukkit.commands;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.punishment.bukkit.actions.inventory.CheckInventoryAction;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * Registered with the command framework under the alias "check"; every subcommand needs the
 * "system.check" permission.
 */
@CommandAlias("check")
@CommandPermission("system.check")
public class CheckCommand extends BaseCommand {

    /*
     * Initializes the integer constants, the decoded strings and the call site link table.
     */
    static {
        // Order matters: string decoding indexes and keys off constants, and the link table copies
        // from encryptedStrings.
        initIntConstants();
        initStringConstants();
        initStringTable();
    }

    /**
     * encryptedStrings holds decoded text; linkNames holds the member descriptions read by
     * bootstrap; both are filled once during class initialization.
     */
    private static String[] encryptedStrings, linkNames;
    private static Class[] classTable;
    private static int[] constants;

    /*
     * Initializes the integer constants.
     */
    private static void initIntConstants() {
        // Values traced from the expressions below, indices 0 to 11: 0, 1, 3, 2, 4, 5, 10, 9, 6,
        // 7, 8, 11.
        constants = new int[12];
        // Each parenthesis is evaluated first: the left one is 128 ^ 157 = 29, the right one is
        // 162 ^ 191 ^ -1 = 29 ^ -1 = -30, and 29 & -30 = 0.
        constants[0] =
                (23 + 72 - -19 + 14 ^ 47 + 99 - 101 + 112) & (115 + 24 - 51 + 74 ^ 92 + 69 - 125 + 155 ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        constants[4] = 0x2F ^ 0x2B;
        constants[5] = 0xBD ^ 0xB8;
        constants[6] = 0x7 ^ 0xD;
        // 160 ^ 169 = 9.
        constants[7] = (69 + 10 - -20 + 61 ^ 37 + 100 - -4 + 28);
        constants[8] = (0xA1 ^ 0xA7);
        constants[9] = (0x3D ^ 0x3A);
        constants[10] = (0x92 ^ 0x9A);
        constants[11] = (0xBD ^ 0xB6);
    }

    /*
     * Decodes a Base64 string and XORs it with the key.
     */
    private static String decodeXor(String obj, String key) {
        // The Base64 bytes are read back as UTF-8 text before the XOR, so the XOR works on chars,
        // not raw bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder returnable = new StringBuilder();
        char[] keys = key.toCharArray();
        int iteration = constants[0];

        // The key position starts at constants[0] (0) and wraps by modulo, so with a 3-char key, 5
        // input chars use key positions 0, 1, 2, 0, 1.
        for (final char c : obj.toCharArray()) returnable.append(((char) (c ^ keys[iteration++ % keys.length])));


        return String.valueOf(returnable);
    }

    /*
     * Initializes the decoded string constants.
     */
    private static void initStringConstants() {
        // 11 slots (constants[11]); the stores below use shuffled constant indices but fill each
        // index 0 to 10 exactly once, e.g. constants[3] is 2 and constants[2] is 3.
        encryptedStrings = new String[constants[11]];

        encryptedStrings[constants[0]] = decryptDes("",
                "");
        encryptedStrings[constants[1]] = decodeXor("",
                "");
        encryptedStrings[constants[3]] = decryptDes("",
                "");
        encryptedStrings[constants[2]] = decryptDes("",
                "");
        encryptedStrings[constants[4]] = decodeXor("",
                "");
        encryptedStrings[constants[5]] = decryptDesAlt("",
                "");
        encryptedStrings[constants[8]] = decryptDesAlt("",
                "");
        encryptedStrings[constants[9]] = decryptDes("",
                "");
        encryptedStrings[constants[10]] = decryptDes("",
                "");
        encryptedStrings[constants[7]] = decryptDes("",
                "");
        encryptedStrings[constants[6]] = decryptDesAlt("",
                "");
    }

    /*
     * Decrypts a Base64 string with DES, using the first bytes of the hashed key.
     */
    private static String decryptDes(String obj, String key) {
        try {
            // The key string is hashed and the digest becomes the key material, so any key text
            // length yields a fixed-size digest.
            MessageDigest instance = MessageDigest.getInstance("");
            // The digest is cut to constants[10] = 8 bytes because DES takes an 8-byte key.
            SecretKeySpec secretKeySpec =
                    new SecretKeySpec(Arrays.copyOf(instance.digest(key.getBytes(StandardCharsets.UTF_8)), constants[10]),
                            "DES");

            Cipher obj2 = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            obj2.init(constants[3], secretKeySpec);

            return new String(obj2.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and null is returned, so the slot being filled holds null
            // instead of text.
            e.printStackTrace();
            return null;
        }
    }

    /*
     * Decrypts a Base64 string with a cipher keyed by the full hashed key.
     */
    private static String decryptDesAlt(String obj, String key) {
        try {
            MessageDigest instance = MessageDigest.getInstance("");
            // Unlike decryptDes, the whole digest is the key, so the key length equals the digest
            // length of the chosen hash.
            SecretKeySpec secretKeySpec = new SecretKeySpec(instance.digest(key.getBytes(StandardCharsets.UTF_8)), "");

            Cipher obj2 = Cipher.getInstance("");
            // Same decrypt mode (2) as decryptDes.
            obj2.init(constants[3], secretKeySpec);

            return new String(obj2.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * Fills the link table used to resolve call sites.
     */
    private static void initStringTable() {
        // 10 slots (constants[6]); the copies below fill each index 0 to 9 once, e.g. linkNames[2]
        // gets encryptedStrings[1]. encryptedStrings[0] is never copied because bootstrap uses it
        // as the field separator.
        linkNames = new String[constants[6]];

        linkNames[constants[3]] = encryptedStrings[constants[1]];
        linkNames[constants[7]] = encryptedStrings[constants[3]];
        linkNames[constants[4]] = encryptedStrings[constants[2]];
        linkNames[constants[8]] = encryptedStrings[constants[4]];
        linkNames[constants[2]] = encryptedStrings[constants[5]];
        linkNames[constants[1]] = encryptedStrings[constants[8]];
        linkNames[constants[9]] = encryptedStrings[constants[9]];
        linkNames[constants[5]] = encryptedStrings[constants[10]];
        linkNames[constants[10]] = encryptedStrings[constants[7]];
        linkNames[constants[0]] = encryptedStrings[constants[6]];

        // Sized by constants[0]; bootstrap indexes this table only for field getters and setters.
        classTable = new Class[constants[0]];

    }

    /*
     * Bootstrap method: resolves the method or field described by the link table entry.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType)
            throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call site name is parsed as a decimal index into linkNames, and that entry is
            // split into class name, member name, kind marker and a descriptor or class index.
            String[] parts = linkNames[Integer.parseInt(s)].split(encryptedStrings[constants[0]]);
            Class<?> targetClass = Class.forName(parts[constants[0]]);
            String targetName = parts[constants[1]];
            MethodHandle targetMethod = null;
            // Only the length of the third part matters: 0 or 1 selects a static method, 2 a
            // virtual method, 3 a getter, 4 a static getter, 5 a setter and anything longer a
            // static setter.
            int type = parts[constants[2]].length();
            if (type <= constants[3]) {
                // The descriptor is resolved with this class's loader so the types it names
                // resolve as they do for this class.
                MethodType targetMethodType = MethodType.fromMethodDescriptorString(parts[constants[3]],
                        CheckCommand.class.getClassLoader());
                if (type == constants[3])
                    targetMethod = lookup.findVirtual(targetClass, targetName, targetMethodType);
                else
                    targetMethod = lookup.findStatic(targetClass, targetName, targetMethodType);

            } else {
                // For field kinds the fourth part is a decimal index into classTable giving the
                // field type.
                Class<?> targetTypeClass = classTable[Integer.parseInt(parts[constants[3]])];
                if (type == constants[2])
                    targetMethod = lookup.findGetter(targetClass, targetName, targetTypeClass);
                else if (type == constants[4])
                    targetMethod = lookup.findStaticGetter(targetClass, targetName, targetTypeClass);
                else if (type == constants[5])
                    targetMethod = lookup.findSetter(targetClass, targetName, targetTypeClass);
                else
                    targetMethod = lookup.findStaticSetter(targetClass, targetName, targetTypeClass);
            }
            // A ConstantCallSite never changes target, which fits the one-time caching in Linkage.
            return new ConstantCallSite(targetMethod);
        } catch (Exception e) {
            // Failures are printed and null is returned; Linkage.site then rejects null as not
            // being a CallSite.
            e.printStackTrace();
        }
        return null;
    }

    // Caches each linked call site (cells 0-12) or the error raised while linking it.

    private static final class Linkage {
        /**
         * One cell per wrapper below: index 0 to 12, each written at most once.
         */
        static final AtomicReferenceArray<Linkage> cells =
                new AtomicReferenceArray<>(13);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only stores into an empty cell, so if two threads link at once the
            // first result wins and both return it; a stored error is kept too, so a cell is never
            // linked again.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached linking failure is rethrown on every later call through that cell.
            if (error != null) throw this.error;
            return this.value;
        }

        /*
         * Invokes the bootstrap method and checks the resulting call site's type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object returnable = bootstrap.invokeWithArguments(arguments);
                // A null or non-CallSite result becomes a ClassCastException here, which the catch
                // below wraps as BootstrapMethodError.
                if (!(returnable instanceof CallSite)) throw new ClassCastException();

                // arguments[2] is the MethodType the wrapper passed; checking it now means a
                // mismatch fails at link time rather than inside invokeExact.
                if (!((CallSite) returnable).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();

                return returnable;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, runs it, and
         * passes the result through an identity handle of the class in arguments[2], which
         * converts it to that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                else return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as is.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();

            // IncompatibleClassChangeError is the default; the three checks below replace it for
            // the matching exception types, which do not overlap.
            LinkageError returnable = new IncompatibleClassChangeError(e.getMessage());

            if (e instanceof IllegalAccessException) returnable = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) returnable = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) returnable = new NoSuchFieldError(e.getMessage());

            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            returnable.initCause(e.getCause() == null ? e : e.getCause());

            return returnable;
        }

        /**
         * The cast to T is unchecked and erased, so any Throwable, checked or not, is rethrown
         * without a throws clause; the RuntimeException return type lets callers write throw
         * pass(t) to end the method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp commandHelp) {
        // Delegates to the cell 12 wrapper with the framework's help object.
        showHelp(commandHelp);
    }

    @Default
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler>")
    @Description("Erhalte Infos über einen Spieler")
    public static void onCheck(CommandSender commandSender, String target) {
        // The sender is resolved against the core returned by cell 2.
        APIPlayer apiPlayer = getApiPlayer(getCore(), commandSender);
        // Stops before any action is built; the API player gets the cell 4 call instead.
        if (shouldAbort(apiPlayer)) {
            sendError(apiPlayer);
            return;
        }
        // The Bukkit player is looked up through a second core reference by the sender's UUID; the
        // target name is passed on unchanged.
        CheckInventoryAction checkInventoryAction =
                new CheckInventoryAction(getPlayer(getBukkitCore(getCoreAgain()), getUniqueId(apiPlayer)), target);
        CloudBasedCore core = getCoreOnce();
        // The Class returned by register is ignored.
        register(checkInventoryAction);
        // perform runs inside the task handed to the core, not during this call.
        runTask(core, () -> {
            checkInventoryAction.perform();
        });
    }

    /**
     * Cell 0; the sender is typed Object so the static types match apiPlayerType exactly, as
     * invokeExact requires.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object commandSender) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Errors from bootstrapHandle or site are cached below, so a failed link fails the
                // same way on every later call.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // The cast to APIPlayer makes the call's return type match the linked type, which
            // invokeExact checks exactly.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, commandSender);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the handle to a static method of this class with the bootstrap signature;
     * every other wrapper links through it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CheckCommand.class, "", bootstrapType()), null);
            } catch (NoSuchMethodException | IllegalAccessException e) {
                // Reflective lookup failures are turned into LinkageErrors by failure so they can
                // be cached and rethrown from get.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters (Lookup, String, MethodType) and its CallSite result.
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType apiPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class<?>[] { CloudBasedCore.class, Object.class });
    }

    /**
     * Cell 2; getCoreAgain (cell 7) and getCoreOnce (cell 9) share this type but link on their
     * own, each through its own cell.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType noArgCoreType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * Cell 3; the boolean cast keeps the primitive return type that invokeExact needs.
     */
    private static boolean shouldAbort(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", abortType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType abortType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { APIPlayer.class });
    }

    /**
     * Cell 4; nothing is returned.
     */
    private static void sendError(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendErrorType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        // A void target is invoked as a bare statement, with no cast, so the call type stays void
        // as sendErrorType declares.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType sendErrorType() {
        return MethodType.methodType(void.class, new Class<?>[] { APIPlayer.class });
    }

    /**
     * Cell 5; looks up a Bukkit player from a Bukkit core and a UUID.
     */
    private static BukkitAPIPlayer getPlayer(BukkitCore bukkitCore, UUID uniqueId) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore, uniqueId);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType playerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class<?>[] { BukkitCore.class, UUID.class });
    }

    /**
     * Cell 6; converts the cloud core into the Bukkit core used by getPlayer.
     */
    private static BukkitCore getBukkitCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bukkitCoreType() {
        return MethodType.methodType(BukkitCore.class, new Class<?>[] { CloudBasedCore.class });
    }

    /**
     * Cell 7; used only to feed getBukkitCore in onCheck.
     */
    private static CloudBasedCore getCoreAgain() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 8; reads the UUID that onCheck passes to getPlayer.
     */
    private static UUID getUniqueId(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uniqueIdType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType uniqueIdType() {
        return MethodType.methodType(UUID.class, new Class<?>[] { APIPlayer.class });
    }

    /**
     * Cell 9; its result is the core that runTask schedules on.
     */
    private static CloudBasedCore getCoreOnce() {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgCoreType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 10; the parameter is Object so any action object fits the exact type in registerType.
     */
    private static Class register(Object checkInventoryAction) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(checkInventoryAction);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType registerType() {
        return MethodType.methodType(Class.class, new Class<?>[] { Object.class });
    }

    /**
     * Cell 11; the Runnable is passed to the linked target as given, so when it runs depends on
     * that target.
     */
    private static void runTask(CloudBasedCore core, Runnable task) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runTaskType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, task);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType runTaskType() {
        return MethodType.methodType(void.class, new Class<?>[] { CloudBasedCore.class, Runnable.class });
    }

    /**
     * Cell 12; reached only from onHelp.
     */
    private static void showHelp(CommandHelp commandHelp) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType helpType() {
        // Must match the CommandHelp argument and void result used in showHelp's invokeExact call.
        return MethodType.methodType(void.class, new Class<?>[] { CommandHelp.class });
    }

}
