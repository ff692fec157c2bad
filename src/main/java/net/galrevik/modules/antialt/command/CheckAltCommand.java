/*
 * Handles a proxy command that takes a player name and runs a CheckAltAction for it as a task on
 * the core. Each call into the server API (help output, player lookup, core access, task
 * scheduling) goes through a private static helper. On first use, each helper links its call once:
 * a bootstrap method turns a call spec string into a method or field handle. The result, or the
 * linkage error, is cached per slot in Linkage.cells. The static initializer must fill ints,
 * strings, callSpecs and classes in that order before any helper can link.
 */
package net.galrevik.modules.antialt.command;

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

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.antialt.actions.CheckAltAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("checkalt|checkalts")
@CommandPermission("system.check.alts")
public class CheckAltCommand extends CoreCommand {

    /**
     * Help handler for the command framework, which supplies CommandHelp for the optional page
     * argument; the call goes through the slot-0 link in sendHelp.
     */
    @Override
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public void onHelp(CommandHelp help) {
        sendHelp(help);
    }

    /**
     * Default subcommand: the target name is passed to the action as the raw string typed, with no
     * lookup or validation here.
     */
    @Syntax("<Spieler>")
    @CommandCompletion("@allPlayers")
    @Description("Alts auflisten")
    @Default
    public void onCheck(CommandSender sender, String target) {
        // Resolves the sender to an APIPlayer through slot 2, passing the core obtained through
        // slot 3.
        APIPlayer player = getApiPlayer(getCore(), sender);

        // The action is built on the calling thread, so player and target are captured before the
        // task is scheduled.
        CheckAltAction checkAltAction = new CheckAltAction(player, target);
        CloudBasedCore core = getCoreForTask();
        classOf(checkAltAction);
        // The lambda defers perform() until the core runs the submitted Runnable through the
        // slot-6 link.
        runTask(core, () -> checkAltAction.perform());
    }

    /**
     * Hashes the key with MessageDigest, uses the digest bytes as the secret key, Base64-decodes
     * the input, decrypts it and reads the result as UTF-8; any exception is printed and null is
     * returned in place of a string.
     */
    private static String decrypt(String string, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Index table that the other static arrays are addressed through; note that ints[2] is 3 and
     * ints[3] is 2, so those two indices are swapped.
     */
    private static int[] ints;

    /**
     * Must run before every other initializer, because they all read ints.
     */
    private static void initInts() {
        ints = new int[8];
        ints[0] = 0;
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 8;
    }

    /**
     * Base64-decodes the input, then XORs each char with the key char at position c % key length,
     * cycling the key; with a 3-char key, the fifth char (c = 4) uses k[1].
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] k = key.toCharArray();
        int c = 0;
        for (char e : string.toCharArray()) {
            sb.append((char) (e ^ k[c % k.length]));
            c++;
        }
        return String.valueOf(sb);
    }

    /**
     * Same flow as decrypt, but uses DES: Arrays.copyOf cuts the digest to ints[7] = 8 bytes, the
     * DES key size, and would zero-pad a shorter digest.
     */
    private static String decryptDes(String string, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Six decoded strings (ints[6] = 6); slot 0 is the separator that bootstrap splits call specs
     * on, and slots 1 to 5 feed callSpecs.
     */
    private static String[] strings;

    /**
     * After the ints mapping, slots 0 and 3 come from decrypt, slots 1, 2 and 5 from decodeXor,
     * and slot 4 from decryptDes; a null from a failed decoder is stored as it is.
     */
    private static void initStrings() {
        strings = new String[ints[6]];
        strings[ints[0]] = decrypt("",
                "");
        strings[ints[1]] = decodeXor("",
                "");
        strings[ints[3]] = decodeXor("",
                "");
        strings[ints[2]] = decrypt("",
                "");
        strings[ints[4]] = decryptDes("",
                "");
        strings[ints[5]] = decodeXor("",
                "");
    }

    /**
     * Five call specs (ints[5] = 5), indexed by the numeric name string that bootstrap receives.
     */
    private static String[] callSpecs;

    /**
     * Traced through ints: callSpecs[0] = strings[1], callSpecs[1] = strings[5], and callSpecs 2
     * to 4 take strings 2 to 4.
     */
    private static void initCallSpecs() {
        callSpecs = new String[ints[5]];
        callSpecs[ints[0]] = strings[ints[1]];
        callSpecs[ints[3]] = strings[ints[3]];
        callSpecs[ints[2]] = strings[ints[2]];
        callSpecs[ints[4]] = strings[ints[4]];
        callSpecs[ints[1]] = strings[ints[5]];
    }

    /**
     * Field-type table for field call specs, indexed by the spec's fourth part; its length comes
     * from ints[0].
     */
    private static Class[] classes;

    private static void initClasses() {
        classes = new Class[ints[0]];
    }

    static {
        // The order is required: each step reads arrays filled by the step before it.
        initInts();
        initStrings();
        initCallSpecs();
        initClasses();
    }

    // Resolves an encoded call spec (class, member name, kind, descriptor or type index) to a method or field handle.
    private static CallSite bootstrap(MethodHandles.Lookup caller, String callSpec, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // String.split treats the separator as a regex; part 0 is the class name, part 1 the
            // member name, part 2 the kind, part 3 a descriptor or a classes index.
            String[] callSpecArray = callSpecs[Integer.parseInt(callSpec)].split(strings[ints[0]]);
            Class<?> targetClass = Class.forName(callSpecArray[ints[0]]);
            String methodName = callSpecArray[ints[1]];
            MethodHandle target = null;
            // The kind is the length of the third part, not its content: for example a two-char
            // part gives kind 2, a virtual method.
            int kind = callSpecArray[ints[2]].length();

            // kind up to 2: method (2 virtual, otherwise static); above: field getter or setter
            if (kind <= ints[3]) {
                // Parses the descriptor with this class's loader, so API types named in it resolve
                // as this class sees them.
                MethodType methodType = MethodType.fromMethodDescriptorString(callSpecArray[ints[3]], CheckAltCommand.class.getClassLoader());
                if (kind == ints[3]) {
                    target = caller.findVirtual(targetClass, methodName, methodType);
                } else {
                    target = caller.findStatic(targetClass, methodName, methodType);
                }
            } else {
                // Traced through ints: kind 3 is an instance getter, 4 a static getter, 5 an
                // instance setter, and any longer part a static setter.
                Class fieldType = classes[Integer.parseInt(callSpecArray[ints[3]])];
                if (kind == ints[2]) {
                    target = caller.findGetter(targetClass, methodName, fieldType);
                } else if (kind == ints[4]) {
                    target = caller.findStaticGetter(targetClass, methodName, fieldType);
                } else if (kind == ints[5]) {
                    target = caller.findSetter(targetClass, methodName, fieldType);
                } else {
                    target = caller.findStaticSetter(targetClass, methodName, fieldType);
                }
            }

            // ConstantCallSite fixes the target for good. On any exception null is returned, which
            // Linkage.site rejects with a ClassCastException wrapped in BootstrapMethodError.
            return new ConstantCallSite(target);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Holds the linked call site or the linkage error for each dynamic call slot.
    private static final class Linkage {

        /**
         * One slot per linked helper: 0 help, 1 bootstrap handle, 2 player, 3 core, 4 core for
         * task, 5 class, 6 task.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        /**
         * Callers pass either a value or an error, with the other null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type, then checks that the result is
         * a CallSite whose target type equals args[2]. Errors pass through unchanged and every
         * other Throwable becomes BootstrapMethodError, a LinkageError, so the helpers' catch
         * blocks cache it.
         */
        static Object site(MethodHandle main, Object... args) {
            try {
                Object value = main.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs the same kind of bootstrap for a constant: it requires a handle taking Lookup first
         * and at least two parameters, and passes the result through identity of the class in
         * args[2], which checks its type.
         */
        static Object constant(MethodHandle main, Object... args) {
            try {
                if (main.type().parameterCount() < 2 || main.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(main.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError, for example
         * NoSuchMethodException to NoSuchMethodError. The three instanceof checks cover disjoint
         * types, so at most one replaces the IncompatibleClassChangeError default; the cause is
         * the original cause if present, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());

            return error;
        }

        /**
         * compareAndSet installs only into an empty slot, so threads that race all get the first
         * stored Linkage back. A stored error is therefore kept and thrown on every later call.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * The unchecked cast to T lets any Throwable, checked or not, be rethrown without
         * declaring it. It never returns; the RuntimeException return type lets callers write
         * throw pass(t) so the compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }

        /**
         * Rethrows the cached error on each call rather than retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

    }

    /**
     * Links slot 0 with helpType, then calls the target with invokeExact. This needs the exact
     * (CommandHelp)void signature, which site has already checked against the call site.
     */
    private static void sendHelp(CommandHelp commandHelp) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        // Anything the linked target throws reaches the caller unchanged through pass.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(commandHelp);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Caches in slot 1 a handle to this class's static bootstrap method, looked up with
     * bootstrapType; reflective failures are turned into LinkageErrors by failure.
     */
    private static MethodHandle bootstrap() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CheckAltCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * Must match bootstrap's parameters (Lookup, String, MethodType) and CallSite return type, or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (CommandHelp)void; site compares the linked target's type with this exactly.
     */
    private static MethodType helpType() {
        Class<?>[] parameters = {CommandHelp.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * The sender travels as Object, matching playerType. The APIPlayer cast on the result keeps
     * invokeExact's call type equal to (CloudBasedCore, Object)APIPlayer.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object player) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(CheckAltCommand.bootstrap(), MethodHandles.lookup(), "", playerType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linkage.get()).getTarget().invokeExact(core, player);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType playerType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Uses coreType but its own slot 3, so it links and caches apart from getCoreForTask.
     */
    private static CloudBasedCore getCore() {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(CheckAltCommand.bootstrap(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType coreType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Same signature as getCore but slot 4, so the two can resolve to different targets.
     */
    private static CloudBasedCore getCoreForTask() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(CheckAltCommand.bootstrap(), MethodHandles.lookup(), "", coreType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linkage.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Links slot 5 as (Object)Class; the Class cast keeps the invokeExact call type exact.
     */
    private static Class classOf(Object object) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(CheckAltCommand.bootstrap(), MethodHandles.lookup(), "", classType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            return (Class) ((CallSite) linkage.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType classType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Class.class, parameters);
    }

    /**
     * Links slot 6 as (CloudBasedCore, Runnable)void; exceptions from the target reach onCheck
     * unchanged.
     */
    private static void runTask(CloudBasedCore cloudBasedCore, Runnable runnable) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(CheckAltCommand.bootstrap(), MethodHandles.lookup(), "", taskType()), null);
            } catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(cloudBasedCore, runnable);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType taskType() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

}
