/*
 * Registers a "forum" chat command with help, register, update/reload and info subcommands. Each
 * subcommand resolves the calling player, builds an action for it and passes that action to a
 * runTask helper. Every call into the platform and the JDK goes through private helpers that link
 * a method handle once and cache it. The static initializer fills the int table, the string table
 * and the spec table in that order, because the specs copy entries from the decoded strings. Each
 * helper owns one slot in Linkage.cells; on first use it asks the bootstrap method for a call site
 * and stores either the site or the LinkageError, and later calls invoke the stored target with
 * invokeExact.
 */
package net.galrevik.modules.forum.proxied.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.forum.action.ForumInfoAction;
import net.galrevik.modules.forum.action.ForumRegisterAction;
import net.galrevik.modules.forum.action.ForumReloadAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

/**
 * The command framework registers the root label from CommandAlias and routes each subcommand by
 * the annotations on the static methods below, filling the sender and argument parameters from the
 * invocation.
 */
@CommandAlias("forum")
public class ForumCommand extends BaseCommand {

    static {
        // The order matters: initSpecs reads entries of strings, so it must run after initStrings,
        // or every spec slot would be copied from a null array.
        initConstants();
        initStrings();
        initSpecs();
    }

    /**
     * With HelpCommand, this handler also receives unknown or empty subcommands, and the optional
     * page argument is consumed by CommandHelp itself.
     */
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        // Delegates to the help call site in slot 6 instead of calling CommandHelp directly.
        showHelp(help);
    }

    @Subcommand("register")
    @Syntax("<Email>")
    @Description("Erstelle dir einen Account")
    public static void onRegister(CommandSender sender, String mail) {
        // The sender is passed on as a plain Object, and the helper resolves it to the player
        // through the core returned by getCore.
        final APIPlayer player = getPlayer(getCore(), sender);
        final ForumRegisterAction action = new ForumRegisterAction(player, mail);
        final CloudBasedCore core = getCore2();
        // consume returns a Class, which is discarded here; the call only has to run before the
        // task is handed over.
        consume(action);
        // The action is not performed here; perform runs only when runTask invokes this runnable,
        // which captures the final action.
        runTask(core, () -> action.perform());
    }

    @Subcommand("update|reload")
    @Description("Lade deinen Rank neu")
    public static void onReload(CommandSender sender) {
        // The reload path has its own player and core helpers (slots 12 and 13), so a link failure
        // in the register or info paths does not affect it.
        final APIPlayer player = getPlayer3(getCore5(), sender);
        // The task is looked up per player under the name held in strings[0].
        final DelayedActionTask task = getTask(player, strings[0]);

        // While that task is still running, the player gets a reply and the method returns without
        // starting a second reload.
        if(isRunning(task)) {
            // The reply is built inside out: append2 first adds the player's rank to a new
            // builder, then append adds strings[1], and toText turns the builder into the message
            // text.
            sendMessage(player, toText(append(append2(new StringBuilder(), getRank(player)), strings[1])));
            return;
        }

        // The delay is widened to long before the call, because the setDelay site is typed with a
        // primitive long and invokeExact accepts no other type.
        final int delay = 400;
        // The delay is set on the task found under strings[2]; this is a separate lookup (slot
        // 22), not the task checked above.
        setDelay(getTask2(player, strings[2]), (long) delay);
        final ForumReloadAction action = new ForumReloadAction(player, false);
        final CloudBasedCore core = getCore6();
        // As in onRegister, consume runs before the action is handed to runTask3, and its result
        // is ignored.
        consume3(action);
        runTask3(core, () -> action.perform());
    }

    @Subcommand("info")
    @Description("Erhalte Infos")
    public static void onInfo(CommandSender sender) {
        // Same flow as onRegister, but through slots 7 to 11, so each subcommand links its own
        // call sites.
        final APIPlayer player = getPlayer2(getCore3(), sender);
        final ForumInfoAction action = new ForumInfoAction(player);
        final CloudBasedCore core = getCore4();
        consume2(action);
        // perform is reached only through the runnable given to runTask2.
        runTask2(core, () -> action.perform());
    }

    /**
     * Holds the field types for field specs: a field spec stores an index into this array in its
     * third part instead of a descriptor.
     */
    private static Class[] bootstrapClasses;
    /**
     * Indexed by the metadata number that bootstrap parses; initSpecs fills the slots from the
     * strings table.
     */
    private static String[] bootstrapSpecs;

    /**
     * Resolves one call site from a spec; its parameters (Lookup, String, MethodType) and CallSite
     * result match bootstrapType, which is what bootstrapHandle searches for.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String metadata, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            MethodHandle target = null;
            // A spec is split on the separator held in strings[3] into owner class name, member
            // name, descriptor or class index, and a kind marker.
            String[] spec = bootstrapSpecs[Integer.parseInt(metadata)].split(strings[3]);
            Class<?> owner = Class.forName(spec[0]);
            String name = spec[1];
            // Only the length of the fourth part matters: for example, a marker two characters
            // long gives kind 2, which selects findVirtual.
            int kind = spec[3].length();
            // Kinds 0 to 2 are methods, with the descriptor parsed through this class's loader so
            // that types from this module resolve.
            if (kind <= 2) { // method
                MethodType methodType = MethodType.fromMethodDescriptorString(spec[2], ForumCommand.class.getClassLoader());
                if (kind == 2) {
                    // Kind 2 binds an instance method, so the resulting handle takes the receiver
                    // as its first argument.
                    target = lookup.findVirtual(owner, name, methodType);
                } else {
                    target = lookup.findStatic(owner, name, methodType);
                }
            } else { // field
                // Kinds 3 and above are fields, whose type is taken from bootstrapClasses by the
                // index in the third part.
                Class<?> fieldType = bootstrapClasses[Integer.parseInt(spec[2])];
                // Kind 3 reads an instance field, 4 a static field, 5 writes an instance field,
                // and any larger kind writes a static field.
                if (kind == 3) {
                    target = lookup.findGetter(owner, name, fieldType);
                } else if (kind == 4) {
                    target = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == 5) {
                    target = lookup.findSetter(owner, name, fieldType);
                } else {
                    target = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes its target, so the site cached in a Linkage cell
            // stays valid for the life of the class.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slots are filled out of order, but each slot number is exactly the metadata value that
     * bootstrap parses to pick the spec.
     */
    private static void initSpecs() {
        bootstrapSpecs = new String[12];
        bootstrapSpecs[1] = strings[4];
        bootstrapSpecs[8] = strings[5];
        bootstrapSpecs[0] = strings[6];
        bootstrapSpecs[2] = strings[7];
        bootstrapSpecs[5] = strings[8];
        bootstrapSpecs[9] = strings[9];
        bootstrapSpecs[10] = strings[10];
        bootstrapSpecs[6] = strings[11];
        bootstrapSpecs[3] = strings[12];
        bootstrapSpecs[7] = strings[13];
        bootstrapSpecs[4] = strings[14];
        bootstrapSpecs[11] = strings[15];
        // Left with zero entries, so field kinds have no types to index.
        bootstrapClasses = new Class[0];
    }

    /**
     * The decoded text table shared by the command handlers, bootstrap and initSpecs; it is
     * written only in initStrings.
     */
    private static String[] strings;

    /**
     * Base64-decodes the input as UTF-8 text and XORs each char with the key, cycling through the
     * key chars.
     */
    private static String decodeXor(final String in, final String key) {
        // The XOR works on the decoded chars, not on the raw bytes, so characters outside ASCII
        // produce one output char each.
        String base64String = new String(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyBytes = key.toCharArray();
        int ii = 0;
        char[] chars = base64String.toCharArray();
        int length = chars.length;
        for (int index = 0; index < length; ++index) {
            char b = chars[index];
            // The key index wraps by modulo: with a key of length 3, input char 4 is XORed with
            // key char 1.
            sb.append((char) (b ^ keyBytes[ii % keyBytes.length]));
            ii++;
        }

        return String.valueOf(sb);
    }

    /**
     * Hashes the key with a MessageDigest, uses the digest as the cipher key, then decrypts the
     * Base64-decoded input and reads the result as UTF-8.
     */
    private static String decryptLegacy(final String in, final String key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as decryptLegacy, but for DES.
     */
    private static String decryptDes(final String in, final String key) {
        try {
            SecretKeySpec skeySpec;

            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes with
            // Arrays.copyOf.
            skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each slot is filled by one of the three decoders: slots 0 and 2 name tasks, slot 1 ends the
     * busy reply, slot 3 is the spec separator, and slots 4 to 15 are copied into bootstrapSpecs.
     */
    private static void initStrings() {
        strings = new String[16];
        strings[0] = decryptDes("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decodeXor("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptDes("", "");
        strings[10] = decryptLegacy("", "");
        strings[11] = decryptLegacy("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decodeXor("", "");
        strings[14] = decodeXor("", "");
        strings[15] = decodeXor("", "");
    }

    private static int[] constants;

    /**
     * Fills a fixed table of 17 ints from XOR and string-length expressions, computed once during
     * class initialization.
     */
    private static void initConstants() {
        constants = new int[17];
        constants[0] = (0x80 ^ 0xb4) & (~(0xc1 ^ 0xf5));
        constants[1] = "-".length();
        constants[2] = "--".length();
        constants[3] = "---".length();
        constants[4] = 0xac ^ 0xa8;
        constants[5] = (0x6e ^ 0x52) ^ (0x8e ^ 0xb7);
        constants[6] = 0x59 ^ 0x55;
        constants[7] = 0x45 ^ 0x4d;
        constants[8] = 0x5d ^ 0x5b;
        constants[9] = 0x4a ^ 0x4d;
        constants[10] = 0xa9 ^ 0xa0;
        constants[11] = (0xd3 ^ 0xb6) ^ (0x26 ^ 0x49);
        constants[12] = (0x1a ^ 0x2d) ^ (0x5a ^ 0x66);
        constants[13] = 0xa ^ 0x7;
        constants[14] = 0x24 ^ 0x2a;
        constants[15] = 0x8 ^ 0x7;
        constants[16] = 0x66 ^ 0x76;
    }

    /**
     * A holder for one linked result or one linkage failure, so that a failed link is not retried
     * and fails the same way on every call.
     */
    private final static class Linkage {

        /**
         * Has 26 slots, indexed 0 to 25: slot 1 holds the bootstrap handle, and each other slot
         * belongs to exactly one helper below.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(26);
        /**
         * Callers store either a value with a null error or a null value with an error.
         */
        private final Object value;
        private final LinkageError error;

        private Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first holder stored in a slot; when threads race, the
         * losers read back and use the winner's holder, so every caller sees one result.
         */
        static Linkage keep(int idx, Object value, LinkageError error){
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * A cached error is thrown again here, so every call through a slot that failed to link
         * raises the same LinkageError.
         */
        Object get() {
            if (error != null) {
                throw this.error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with (lookup, name, type) and returns the call site only if
         * it is a CallSite whose target type matches the requested type.
         */
        static Object site(MethodHandle bootstrap, Object... args) throws BootstrapMethodError {
            Object instance = null;
            try {
                instance = bootstrap.invokeWithArguments(args);
                if (!(instance instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the helper asked for; a site with any other target
                // type would fail later at invokeExact, so it is rejected here.
                if (!((CallSite) instance).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return instance;
            } catch (Error e) {
                throw e;
            } catch (Throwable _e) {
                throw new BootstrapMethodError(_e);
            }

        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then runs
         * it and passes the result through an identity handle of type args[2], which casts it to
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) throws BootstrapMethodError {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
                return identity.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective failure into the LinkageError the JVM would raise: an existing
         * LinkageError cause is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }

            // The default is IncompatibleClassChangeError; the later checks replace it, so the
            // last matching exception type decides the result.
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

            // The original cause is kept when there is one, otherwise the exception itself becomes
            // the cause.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without declaring it: the cast to T is erased, so checked
         * exceptions escape unchanged, and the RuntimeException return type lets callers write
         * "throw pass(e)".
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * Finds this class's static bootstrap method once and caches the handle, or the failure, in
     * slot 1, which all the helpers share.
     */
    private static MethodHandle bootstrapHandle() {
        Object value;
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(ForumCommand.class,
                        "", ForumCommand.bootstrapType());
                linkage = Linkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException ex) {
                // Reflective exceptions are turned into LinkageErrors first, so the cell holds the
                // same kind of error the JVM would report.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }

        // Throws the cached error if the lookup failed, otherwise returns the handle.
        value = linkage.get();
        return (MethodHandle) value;
    }

    /**
     * The bootstrap signature: a Lookup, a name string and the requested MethodType, returning a
     * CallSite.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Slot 0; used only by onRegister.
     */
    private static APIPlayer getPlayer(CloudBasedCore core, Object player) {
        Object result;
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType());
                linkage = Linkage.keep(0, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact needs the exact static types (CloudBasedCore, Object) and the APIPlayer
            // cast to match playerType, or it throws WrongMethodTypeException.
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, player);
        } catch (Throwable __ex) {
            // Any Throwable from the target, checked or not, reaches the caller unchanged through
            // pass.
            throw Linkage.pass(__ex);
        }
    }

    /**
     * The second parameter is Object, so a CommandSender must be passed as Object for invokeExact
     * to match.
     */
    private static MethodType playerType() {
        return MethodType.methodType(APIPlayer.class, CloudBasedCore.class, Object.class);
    }

    /**
     * Slot 2; takes no arguments and returns the core.
     */
    private static CloudBasedCore getCore() {
        Object result;
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType());
                linkage = Linkage.keep(2, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }

        try {
            // The cast to CloudBasedCore is part of the call's type; without it the call would not
            // match coreType.
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Shared by every getCore variant, but each variant still links its own site in its own slot.
     */
    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class);
    }

    /**
     * Slot 3; used by onRegister for the core passed to runTask.
     */
    private static CloudBasedCore getCore2() {
        Object result;
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType());
                linkage = Linkage.keep(3, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 4; the returned Class is ignored by onRegister.
     */
    private static Class consume(Object action) {
        Object result;
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumeType());
                linkage = Linkage.keep(4, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }

        try {
            // The Class cast and Object argument must stay exactly as in consumeType for
            // invokeExact.
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(action);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * One Object argument and a Class result.
     */
    private static MethodType consumeType() {
        return MethodType.methodType(Class.class, Object.class);
    }

    /**
     * Slot 5; receives the runnable that performs the register action.
     */
    private static void runTask(CloudBasedCore core, Runnable runnable) {
        Object result;
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runTaskType());
                linkage = Linkage.keep(5, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }

        // With a void return, invokeExact must be a bare statement, because assigning or casting
        // the result would change the call's type.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Core and Runnable in, no result.
     */
    private static MethodType runTaskType() {
        return MethodType.methodType(void.class, CloudBasedCore.class, Runnable.class);
    }

    /**
     * Slot 6; the only call site used by onHelp.
     */
    private static void showHelp(CommandHelp help) {
        Object result;
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType());
                linkage = Linkage.keep(6, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(help);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * One CommandHelp argument, no result.
     */
    private static MethodType helpType() {
        return MethodType.methodType(void.class, CommandHelp.class);
    }

    /**
     * Slot 7; used by onInfo.
     */
    private static APIPlayer getPlayer2(CloudBasedCore core, Object player) {
        Object result;
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType());
                linkage = Linkage.keep(7, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }

        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, player);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 8; gives onInfo the core for the player lookup.
     */
    private static CloudBasedCore getCore3() {
        Object result;
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType());
                linkage = Linkage.keep(8, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 9; gives onInfo the core for runTask2.
     */
    private static CloudBasedCore getCore4() {
        Object result;
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType());
                linkage = Linkage.keep(9, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 10; used by onInfo, with its result ignored.
     */
    private static Class consume2(Object action) {
        Object result;
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumeType());
                linkage = Linkage.keep(10, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }

        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(action);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 11; runs the info action's runnable.
     */
    private static void runTask2(CloudBasedCore core, Runnable runnable) {
        Object result;
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runTaskType());
                linkage = Linkage.keep(11, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 12; used by onReload.
     */
    private static APIPlayer getPlayer3(CloudBasedCore core, Object player) {
        Object result;
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType());
                linkage = Linkage.keep(12, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }

        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, player);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 13; gives onReload the core for the player lookup.
     */
    private static CloudBasedCore getCore5() {
        Object result;
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType());
                linkage = Linkage.keep(13, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 14; decides in onReload whether the reload is still busy.
     */
    private static boolean isRunning(DelayedActionTask task) {
        Object result;
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isRunningType());
                linkage = Linkage.keep(14, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }

        try {
            // The primitive boolean cast is required; casting to Boolean would change the call's
            // type.
            return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(task);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * A task argument and a primitive boolean result.
     */
    private static MethodType isRunningType() {
        return MethodType.methodType(boolean.class, DelayedActionTask.class);
    }

    /**
     * Slot 15; looks up the task that onReload checks.
     */
    private static DelayedActionTask getTask(APIPlayer player, String taskName) {
        Object result;
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskType());
                linkage = Linkage.keep(15, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }

        try {
            return (DelayedActionTask) ((CallSite) linkage.get()).getTarget().invokeExact(player, taskName);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * A player and a task name in, a task out.
     */
    private static MethodType taskType() {
        return MethodType.methodType(DelayedActionTask.class, APIPlayer.class, String.class);
    }

    /**
     * Slot 16; sends the busy reply in onReload.
     */
    private static void sendMessage(APIPlayer player, String message) {
        Object result;
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType());
                linkage = Linkage.keep(16, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(player, message);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * A player and the message text, no result.
     */
    private static MethodType sendMessageType() {
        return MethodType.methodType(void.class, APIPlayer.class, String.class);
    }

    /**
     * Slot 17; turns the finished builder into the message string.
     */
    private static String toText(StringBuilder sb) {
        Object result;
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toTextType());
                linkage = Linkage.keep(17, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(sb);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * A StringBuilder in, a String out.
     */
    private static MethodType toTextType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * Slot 18; adds the suffix text after the rank.
     */
    private static StringBuilder append(StringBuilder sb, String text) {
        Object result;
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
                linkage = Linkage.keep(18, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Shared by append and append2; each returns the builder so calls can be chained.
     */
    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * Same type as append but its own slot 19; in onReload it adds the rank first.
     */
    private static StringBuilder append2(StringBuilder sb, String text) {
        Object result;
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType());
                linkage = Linkage.keep(19, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(sb, text);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 20; gives the rank text placed at the start of the busy reply.
     */
    private static String getRank(APIPlayer player) {
        Object result;
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", rankType());
                linkage = Linkage.keep(20, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }

        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * A player in, the rank text out.
     */
    private static MethodType rankType() {
        return MethodType.methodType(String.class, APIPlayer.class);
    }

    /**
     * Slot 21; the delay must arrive as a primitive long.
     */
    private static void setDelay(DelayedActionTask task, long delay) {
        Object result;
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setDelayType());
                linkage = Linkage.keep(21, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(task, delay);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Long.TYPE is the primitive long class, so a boxed Long argument would not match exactly.
     */
    private static MethodType setDelayType() {
        return MethodType.methodType(void.class, DelayedActionTask.class, Long.TYPE);
    }

    /**
     * Slot 22; looks up the task that receives the delay in onReload.
     */
    private static DelayedActionTask getTask2(APIPlayer player, String taskName) {
        Object result;
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskType());
                linkage = Linkage.keep(22, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }

        try {
            return (DelayedActionTask) ((CallSite) linkage.get()).getTarget().invokeExact(player, taskName);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 23; gives onReload the core for runTask3.
     */
    private static CloudBasedCore getCore6() {
        Object result;
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType());
                linkage = Linkage.keep(23, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }

        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 24; used by onReload, with its result ignored.
     */
    private static Class consume3(Object action) {
        Object result;
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumeType());
                linkage = Linkage.keep(24, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }

        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(action);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

    /**
     * Slot 25 is the last of the 26 cells, so a new helper needs a larger cells array.
     */
    private static void runTask3(CloudBasedCore core, Runnable runnable) {
        Object result;
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runTaskType());
                linkage = Linkage.keep(25, result, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }

        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable __ex) {
            throw Linkage.pass(__ex);
        }
    }

}
