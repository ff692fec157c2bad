/*
 * Registers the chatlog proxy command (alias cl) with help, list, delete and create subcommands.
 * Each handler resolves a player from the sender, builds a chat-log action and hands it to the
 * core as a Runnable. Every outside call in the handlers goes through a private wrapper. On first
 * use, the wrapper links a call site through a bootstrap handle that resolves a method or field
 * from a spec string. It caches the outcome in a per-slot Linkage cell and then invokes the target
 * with an exact type. The static initializer must build the constants, then the decoded strings,
 * then the specs, because each step indexes the arrays built by the step before it.
 */
package net.galrevik.modules.chat.proxied.command;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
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
import net.galrevik.modules.chat.actions.chatlog.ChatLogCreateAction;
import net.galrevik.modules.chat.actions.chatlog.ChatLogDeleteAction;
import net.galrevik.modules.chat.actions.chatlog.ChatLogListAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * The handlers are static and are discovered through the ACF annotations; both alias names reach
 * the same subcommands.
 */
@CommandAlias("chatlog|cl")
public class ChatLogCommand extends BaseCommand {

    /**
     * Indexed by the call-site name parsed as an integer in bootstrap. Each entry splits into an
     * owner class, a member name, a kind field and a descriptor or class index.
     */
    private static String[] bootstrapSpecs;
    /**
     * Field types for getter and setter handles, selected by the fourth spec field when the kind
     * field is longer than constants[3].
     */
    private static Class[] bootstrapClasses;
    /**
     * The entry at constants[0] is the separator that bootstrap splits specs on; the other entries
     * are copied into bootstrapSpecs.
     */
    private static String[] decodedStrings;
    /**
     * Small integers used as array indices, array sizes and handle-kind codes; they are set once
     * by initConstants and read everywhere else.
     */
    private static int[] constants;

    static {
        // The order matters: initDecodedStrings sizes and indexes with constants, and
        // initBootstrapSpecs copies from decodedStrings.
        initConstants();
        initDecodedStrings();
        initBootstrapSpecs();
    }

    /**
     * Hashes the password, truncates the digest to constants[8] bytes for the DES key, then
     * Base64-decodes the input, decrypts it and reads the result as UTF-8. Any exception is
     * printed and turned into a null return, so a caller storing the result gets null rather than
     * a thrown error.
     */
    private static String decryptDes(String encoded, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(md.digest(password.getBytes(StandardCharsets.UTF_8)), constants[8]),
                    "DES");
            Cipher c = Cipher.getInstance("DES");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getDecoder().decode(
                    encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the password character at the
     * running key index. The index starts at constants[0] and wraps by modulo, so a
     * three-character password repeats every three characters. There is no exception handling, so
     * a Base64 error propagates out of the static initializer.
     */
    private static String decryptXor(String encoded, String password) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = password.toCharArray();
        int ki = constants[0];
        for (char cc : encoded.toCharArray()) {
            // XOR of two chars yields an int, hence the cast back to char.
            sb.append((char) (cc ^ keyChars[ki % keyChars.length]));
            ki++;
        }
        return String.valueOf(sb);
    }

    /**
     * Both the bare command and "help" land here, gated by system.chatlog; the optional page
     * argument is handled by ACF's CommandHelp.
     */
    @Default
    @CommandPermission("system.chatlog")
    @Syntax("[Seite]")
    @Subcommand("help")
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp commandHelp) {
        // Goes through call-site slot 0, whose target must be typed exactly (CommandHelp)void.
        invokeHelp(commandHelp);
    }

    @Description("Liste alle Chatlogs auf")
    @Subcommand("list")
    @CommandCompletion("@displayedPlayers")
    @CommandPermission("system.chatlog.list")
    @Syntax("<Spieler>")
    public static void onList(CommandSender sender, String playerName) {
        // getCore links slot 3 and getPlayer links slot 2, so the core is fetched first and then
        // passed with the sender to resolve the player.
        APIPlayer apiPlayer = getPlayer(getCore(), sender);
        ChatLogListAction action = new ChatLogListAction(apiPlayer, playerName);
        // A separate core fetch through slot 4; it is linked independently of the fetch above.
        CloudBasedCore core = getCoreAgain();
        // Passes the action through slot 5, typed (Object)Class; the returned Class is not kept.
        actionClass(action);
        // The lambda defers action.perform() until whatever the slot-6 target does with the
        // Runnable runs it.
        performAsync(core, () -> action.perform());
    }

    @Syntax("<ID>")
    @Subcommand("delete")
    @CommandPermission("system.chatlog.delete")
    @Description("Lösche einen Chatlog")
    public static void onDelete(CommandSender sender, String chatLogId) {
        // Same sequence as onList but through slots 8 and 7, with the action built from the
        // entered chat-log ID.
        APIPlayer apiPlayer = getPlayerForDelete(getCoreForDelete(), sender);
        ChatLogDeleteAction action = new ChatLogDeleteAction(apiPlayer, chatLogId);
        CloudBasedCore core = getCoreForDeleteAction();
        // Slot 10, followed by slot 11 for the Runnable, mirrors slots 5 and 6 of onList.
        actionClassForDelete(action);
        performAsyncForDelete(core, () -> action.perform());
    }

    /**
     * Resolves one call site from bootstrapSpecs[invokedName]. The spec is split on
     * decodedStrings[constants[0]]: the owner class is loaded with Class.forName and the member
     * name comes next. The length of the kind field picks the lookup method. Any failure is
     * printed and null is returned, which Linkage.site rejects as not a CallSite and wraps in
     * BootstrapMethodError.
     */
    private static CallSite bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            String[] info =
                    bootstrapSpecs[Integer.parseInt(invokedName)].split(decodedStrings[constants[0]]);

            Class<?> owner = Class.forName(info[constants[0]]);
            String name = info[constants[1]];

            MethodHandle handle = null;
            // the length of the third field selects the kind of handle
            int handleType = info[constants[2]].length();
            // Kind lengths up to constants[3] (2, from "cc".length()) mean methods: the fourth
            // field is a method descriptor resolved with this class's loader. For example, a kind
            // field "ab" of length 2 goes to findVirtual, and "a" of length 1 goes to findStatic.
            if (handleType <= constants[3]) {
                MethodType methodType = MethodType.fromMethodDescriptorString(info[constants[3]],
                        ChatLogCommand.class.getClassLoader());

                if (handleType == constants[3]) {
                    handle = caller.findVirtual(owner, name, methodType);
                } else {
                    handle = caller.findStatic(owner, name, methodType);
                }
            } else {
                // Longer kinds mean fields. The fourth field is parsed as an index into
                // bootstrapClasses to get the field type. Length 3 (constants[2], from
                // "ooo".length()) gives an instance getter, and anything unmatched falls through
                // to a static setter.
                Class type = bootstrapClasses[Integer.parseInt(info[constants[3]])];

                if (handleType == constants[2]) {
                    handle = caller.findGetter(owner, name, type);
                } else if (handleType == constants[4]) {
                    handle = caller.findStaticGetter(owner, name, type);
                } else if (handleType == constants[5]) {
                    handle = caller.findSetter(owner, name, type);
                } else {
                    handle = caller.findStaticSetter(owner, name, type);
                }
            }
            // A ConstantCallSite never changes target, so the cached cell stays valid for every
            // later call.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fills nine slots from bit arithmetic and string lengths; constants[1], [2] and [3] are 1, 3
     * and 2 from the literal lengths.
     */
    private static void initConstants() {
        constants = new int[9];
        constants[0] = (0x83 ^ 0xC0) & ~(0x3A ^ 0x79);
        constants[1] = "c".length();
        constants[2] = "ooo".length();
        constants[3] = "cc".length();
        constants[4] = 0xD2 ^ 0x95 ^ (0x54 ^ 0x17);
        constants[5] = 0x7D ^ 0x78;
        constants[6] = 0x79 ^ 0x7f;
        // Java binds + and - tighter than ^, so this is (64+85+16+13) XOR (124+158-254+153);
        // subtracting -16 adds 16.
        constants[7] = 64 + 85 - -16 + 13 ^ 124 + 158 - 254 + 153;
        constants[8] = 0x5C ^ 0x54;
    }

    /**
     * Like decryptDes, except the whole digest is used as the key and the cipher and key algorithm
     * come from the name strings given here, with the same null-on-failure behaviour.
     */
    private static String decryptDesDefault(String encoded, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("");
            SecretKeySpec key = new SecretKeySpec(md.digest(password.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher c = Cipher.getInstance("");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getDecoder().decode(
                    encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sized by constants[7] and filled through three decoders; a DES-based entry is null if its
     * decryption failed.
     */
    private static void initDecodedStrings() {
        decodedStrings = new String[constants[7]];
        // This entry is the spec separator, so a null here makes every bootstrap call fail in
        // split.
        decodedStrings[constants[0]] = decryptDesDefault("", "");

        decodedStrings[constants[1]] = decryptDes("", "");

        decodedStrings[constants[3]] = decryptDes("", "");

        decodedStrings[constants[2]] = decryptDes("", "");

        decodedStrings[constants[4]] = decryptDesDefault("", "");

        decodedStrings[constants[5]] = decryptXor("", "");

        decodedStrings[constants[6]] = decryptXor("", "");
    }

    /**
     * The entered player name goes through sanitizeName (slot 12) before the action sees it. The
     * action's second argument is always null here. The remaining calls use slots 14, 13, 15, 16
     * and 17 in the same order as onList.
     */
    @CommandPermission("system.chatlog.create")
    @Description("Erstelle einen Chatlog")
    @CommandCompletion("@displayedPlayers")
    @Subcommand("create")
    @Syntax("<Spieler>")
    public static void onCreate(CommandSender sender, String playerName) {
        String chatLogName = sanitizeName(playerName);
        APIPlayer apiPlayer = getPlayerForCreate(getCoreForCreate(), sender);
        ChatLogCreateAction action = new ChatLogCreateAction(apiPlayer, null, chatLogName);
        CloudBasedCore core = getCoreForCreateAction();
        actionClassForCreate(action);
        performAsyncForCreate(core, () -> action.perform());
    }

    /**
     * Copies decoded strings into spec slots in a permuted order, so a call-site index does not
     * equal the decoded-string index it reads. bootstrapClasses is created with length
     * constants[0], and this method assigns none of its elements.
     */
    private static void initBootstrapSpecs() {
        bootstrapSpecs = new String[constants[6]];
        bootstrapSpecs[constants[4]] = decodedStrings[constants[1]];
        bootstrapSpecs[constants[0]] = decodedStrings[constants[3]];
        bootstrapSpecs[constants[2]] = decodedStrings[constants[2]];
        bootstrapSpecs[constants[1]] = decodedStrings[constants[4]];
        bootstrapSpecs[constants[5]] = decodedStrings[constants[5]];
        bootstrapSpecs[constants[3]] = decodedStrings[constants[6]];

        bootstrapClasses = new Class[constants[0]];

    }

    // Lazily linked call sites, one cell per call site; a failed link is kept and rethrown
    private static final class Linkage {
        /**
         * 18 cells, one per wrapper: slot 1 holds the bootstrap MethodHandle itself and slots 0
         * and 2 to 17 hold call sites.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        /**
         * The linked object: a CallSite, or the MethodHandle in slot 1.
         */
        final Object value;
        /**
         * Non-null only when linking failed; get then rethrows it instead of returning value.
         */
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only replaces null, so the first thread to store wins. A racing thread
         * drops its own result and returns the stored one, so all callers share one linkage. A
         * stored failure is likewise permanent and linking is never retried.
         */
        static Linkage keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with lookup, name and requested type. It then demands a CallSite
         * whose target type equals args[2], because the wrappers call the target with invokeExact,
         * which fails on any type mismatch. Errors pass through unchanged; anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Its result is passed through an identity handle of type args[2], which
         * checks it against that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) !=
                                MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles
                        .identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, defaulting to
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         * Otherwise the cause is the original cause, or the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error =
                    new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast to T is erased, so the original Throwable is rethrown unchanged while
         * callers need no throws clause. The RuntimeException return type lets call sites write
         * throw pass(t) to end the method.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Reads slot 0 and links it on first use; a LinkageError is stored so later calls rethrow it.
     * Only then does it call the target with the CommandHelp.
     */
    private static void invokeHelp(CommandHelp commandHelp) {
        Object linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",helpType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, including checked exceptions, without wrapping.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in slot 1 a static method of this class with the bootstrap signature. Reflective
     * errors are converted by Linkage.failure before being stored, so get always rethrows a
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Object linkage = Linkage.cells.get(1);

        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        ChatLogCommand.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) ((Linkage) linkage).get();
    }

    /**
     * Must match bootstrap's (Lookup, String, MethodType)CallSite signature for findStatic to
     * resolve it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, args);
    }

    /**
     * The exact type (CommandHelp)void that slot 0's target must have.
     */
    private static MethodType helpType() {
        Class<?>[] args = new Class<?>[]{CommandHelp.class};
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * invokeExact takes its call type from the static argument and cast types, here
     * (CloudBasedCore, Object)APIPlayer. That is why sender is declared Object and the result is
     * cast to APIPlayer.
     */
    private static APIPlayer getPlayer(CloudBasedCore core, Object sender) {
        Object linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(core, sender);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by slots 2, 7 and 13.
     */
    private static MethodType playerType() {
        Class<?>[] args = new Class<?>[]{CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, args);
    }

    /**
     * Slot 3; the target takes no arguments and must return exactly CloudBasedCore.
     */
    private static CloudBasedCore getCore() {
        Object linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the six core-fetching slots: 3, 4, 8, 9, 14 and 15.
     */
    private static MethodType coreType() {
        Class<?>[] args = new Class<?>[]{};
        return MethodType.methodType(CloudBasedCore.class, args);
    }

    /**
     * Slot 4, the second core fetch in onList.
     */
    private static CloudBasedCore getCoreAgain() {
        Object linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5; the Object parameter type is what makes the call type match classOfType exactly.
     */
    private static Class actionClass(Object object) {
        Object linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",classOfType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return (Class) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by slots 5, 10 and 16.
     */
    private static MethodType classOfType() {
        Class<?>[] args = new Class<?>[]{Object.class};
        return MethodType.methodType(Class.class, args);
    }

    /**
     * Slot 6; runnable is declared Runnable so the exact call type is (CloudBasedCore,
     * Runnable)void.
     */
    private static void performAsync(CloudBasedCore core, Runnable runnable) {
        Object linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",performType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by slots 6, 11 and 17.
     */
    private static MethodType performType() {
        Class<?>[] args = new Class<?>[]{CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(Void.TYPE, args);
    }

    /**
     * Slot 7, resolving the player for onDelete.
     */
    private static APIPlayer getPlayerForDelete(CloudBasedCore core, Object sender) {
        Object linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(core, sender);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 8, the core used to resolve the player in onDelete.
     */
    private static CloudBasedCore getCoreForDelete() {
        Object linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 9, the core that receives onDelete's Runnable.
     */
    private static CloudBasedCore getCoreForDeleteAction() {
        Object linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 10, applied to the delete action.
     */
    private static Class actionClassForDelete(Object object) {
        Object linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",classOfType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return (Class) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 11, hands the delete Runnable to the core.
     */
    private static void performAsyncForDelete(CloudBasedCore core, Runnable runnable) {
        Object linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",performType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 12, (String)String, applied to the name before ChatLogCreateAction receives it.
     */
    private static String sanitizeName(String playerName) {
        Object linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",sanitizeType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(playerName);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Used only by slot 12.
     */
    private static MethodType sanitizeType() {
        Class<?>[] args = new Class<?>[]{String.class};
        return MethodType.methodType(String.class, args);
    }

    /**
     * Slot 13, resolving the player for onCreate.
     */
    private static APIPlayer getPlayerForCreate(CloudBasedCore core, Object sender) {
        Object linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",playerType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(core, sender);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 14, the core used to resolve the player in onCreate.
     */
    private static CloudBasedCore getCoreForCreate() {
        Object linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 15, the core that receives onCreate's Runnable.
     */
    private static CloudBasedCore getCoreForCreateAction() {
        Object linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",coreType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 16, applied to the create action.
     */
    private static Class actionClassForCreate(Object object) {
        Object linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",classOfType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            return (Class) ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(object);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 17, the last cell, hands the create Runnable to the core.
     */
    private static void performAsyncForCreate(CloudBasedCore core, Runnable runnable) {
        Object linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(),MethodHandles.lookup(),"",performType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            ((CallSite) ((Linkage) linkage).get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
