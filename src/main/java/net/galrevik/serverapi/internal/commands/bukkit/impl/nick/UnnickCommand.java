/*
 * Handles the unnick command: the sender is turned into a player, and if that player is not nicked
 * they get a message built from their name plus a stored text, otherwise the nick is removed.
 * Every player, core and StringBuilder operation goes through a private helper that links a call
 * site on first use through this class's bootstrap method and caches it in a shared atomic cell.
 * The static initializer fills the number table, then the text table, then the link table. Each
 * step reads arrays filled by the one before, so that order cannot change.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.nick;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;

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

import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The command framework annotations bind this class to the unnick alias and require the permission
 * before the default handler runs.
 */
@CommandPermission("system.nick")
@CommandAlias("unnick")
public class UnnickCommand extends CoreCommand {

    /**
     * Decoded texts, twelve slots. Slot 0 is the message suffix, slot 1 the separator used by
     * bootstrap, and slots 2 to 11 feed the link table.
     */
    private static String[] strings;
    /**
     * Field types for getter and setter handles, indexed by a number parsed from a link entry.
     */
    private static Class[] classes;
    /**
     * Index constants used in place of literals. ints[k] often differs from k; for example ints[2]
     * is 3 and ints[3] is 2.
     */
    private static int[] ints;
    /**
     * Link entries, one per bootstrap index argument. Each entry holds parts joined by strings[1].
     */
    private static String[] linkTable;

    /**
     * The handler takes the sender only. The core, player lookup, nick check, message and removal
     * each run through a linked call site.
     */
    @Default
    @Description("Entferne deinen Nicknamen")
    public static void onNick(CommandSender sender) {
        // The core must be fetched first because the player lookup needs it as its first argument.
        // The result is then narrowed to the Bukkit player type for the calls below.
        BukkitAPIPlayer player = toBukkitPlayer(getPlayer(getCore(), sender));

        // The nick check takes the APIPlayer view, so the Bukkit player is converted back before
        // the test.
        if (!isNicked(asApiPlayer(player))) {
            // Builds a fresh StringBuilder, appends the String from getName first and strings[0]
            // second, then sends the result to the same player. The inner calls run first, so the
            // name precedes the suffix.
            sendMessage(player, toStringValue(appendText(appendTextAgain(new StringBuilder(), getName(player)), strings[ints[0]])));
            return;
        }

        // Reached only when the check reported a nick.
        removeNick(player);
    }

    /**
     * Must run before initStrings and initStringRefs, which size and index their arrays with these
     * values.
     */
    private static void initIntConstants() {
        ints = new int[13];
        // Worked value: 82^123 is 41 and 180^157 is 41, so 41 & ~41 gives 0, and ints[0] is 0.
        ints[0] = (82 ^ 123) & ~(180 ^ 157);
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 10;
        ints[7] = 9;
        ints[8] = 7;
        ints[9] = 6;
        ints[10] = 8;
        ints[11] = 11;
        ints[12] = 12;
    }

    /**
     * Array size ints[12] is 12. Every index 0 through 11 is assigned exactly once, by one of
     * three decoders. The two cipher-based decoders return null on failure, so a slot may hold
     * null.
     */
    private static void initStrings() {
        strings = new String[ints[12]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptXor("", "");
        strings[ints[3]] = decryptXor("", "");
        strings[ints[2]] = decryptNoPadding("", "");
        strings[ints[4]] = decryptNoPadding("", "");
        strings[ints[5]] = decryptXor("", "");
        strings[ints[9]] = decryptXor("", "");
        strings[ints[8]] = decryptDes("", "");
        strings[ints[10]] = decryptDes("", "");
        strings[ints[7]] = decryptXor("", "");
        strings[ints[6]] = decryptDes("", "");
        strings[ints[11]] = decryptDes("", "");
    }

    /**
     * Copies strings[2..11] into linkTable[0..9]. For example, linkTable[0] gets strings[7]
     * (ints[8]) and linkTable[4] gets strings[2] (ints[3]). The table is sized ints[6], which is
     * 10.
     */
    private static void initStringRefs() {
        linkTable = new String[ints[6]];
        linkTable[ints[4]] = strings[ints[3]];
        linkTable[ints[7]] = strings[ints[2]];
        linkTable[ints[8]] = strings[ints[4]];
        linkTable[ints[3]] = strings[ints[5]];
        linkTable[ints[9]] = strings[ints[9]];
        linkTable[ints[0]] = strings[ints[8]];
        linkTable[ints[5]] = strings[ints[10]];
        linkTable[ints[10]] = strings[ints[7]];
        linkTable[ints[1]] = strings[ints[6]];
        linkTable[ints[2]] = strings[ints[11]];
        // Sized ints[0], which is 0.
        classes = new Class[ints[0]];
    }

    /**
     * Hashes the key, keeps the first ints[10] (8) bytes as a DES key, Base64-decodes the input
     * and decrypts it. Any exception is printed and turned into a null result.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest, and zero-pads it if the digest is shorter, to
            // the 8 bytes a DES key spec uses.
            byte[] keyBytes = Arrays.copyOf(hash, ints[10]);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], keySpec);
            byte[] decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each char with the key char at the same
     * position, cycling through the key. With key "ab", chars 0, 1 and 2 use 'a', 'b' and 'a'.
     */
    private static String decryptXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;

        for (int i = ints[0]; i < length; ++i) {
            char c = chars[i];
            // keyIndex starts at ints[0] (0) and advances in step with i, so the modulo wraps it
            // back to the start of the key.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

    /**
     * Works like decryptDes except that the full digest output becomes the key bytes, with no
     * truncation, and the algorithm names come from its own arguments.
     */
    private static String decryptNoPadding(String encrypted, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], keySpec);
            byte[] decoded = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decrypted = cipher.doFinal(decoded);
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the call site for one helper. The index argument is parsed as a position in
     * linkTable, and that entry is split on strings[1]. parts[0] is a class name, parts[1] a
     * member name, and parts[2] is either a method descriptor or a classes index. The length of
     * parts[3] picks the lookup. Any failure is printed and null is returned, which Linkage.site
     * then rejects.
     */
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            String[] parts = linkTable[Integer.parseInt(index)].split(strings[ints[1]]);
            Class owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle handle = null;
            // The length of the third part selects the kind of handle:
            // up to 1 static method, 2 virtual method, 3 getter, 4 static getter, 5 setter, otherwise static setter.
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                // Only the method branches parse parts[2] as a JVM descriptor. Types named in it
                // resolve through this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]], UnnickCommand.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Field branches read parts[2] as a number, so it must be a valid index into
                // classes.
                int classIndex = Integer.parseInt(parts[ints[3]]);
                Class fieldType = classes[classIndex];
                if (kind == ints[2]) {
                    handle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == ints[4]) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == ints[5]) {
                    handle = lookup.findSetter(owner, name, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }

            // A constant call site never changes target, so each cell's first successful link is
            // final.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        // Numbers first, then texts, then the link table.
        initIntConstants();
        initStrings();
        initStringRefs();
    }

    // Lazily linked call sites, one cell per call site.
    private static final class Linkage {
        /**
         * Holds exactly one of a linked object or the error from linking it, so a failed link is
         * remembered as well.
         */
        final Object value;
        final LinkageError error;
        /**
         * Cell 1 caches the bootstrap handle and cells 0 and 2 to 11 each cache one helper's call
         * site, which uses all 12 cells.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);

        Linkage(Object v, LinkageError e) {
            this.value = v;
            this.error = e;
        }

        /**
         * compareAndSet installs only into an empty cell, and the cell is read back afterwards. If
         * two threads link at once, both end up using whichever value landed first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a helper whose linking failed keeps failing
         * the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Maps a reflective exception to the matching linkage error. A LinkageError cause is
         * returned as is. IllegalAccessException, NoSuchMethodException and NoSuchFieldException
         * map to their error counterparts, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(e.getMessage());
            }
            // The original cause is kept when present, otherwise the exception itself, so the
            // stack trace still shows the root failure.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type arguments. The result must be a
         * CallSite whose target type equals the expected type in static_args[2], so a mismatch
         * fails while linking rather than on the first call. Errors pass through, and every other
         * throwable, including a null result, becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... static_args) {
            try {
                Object result = bootstrap.invokeWithArguments(static_args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(static_args[2])) {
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
         * Accepts only bootstrap handles with at least two parameters whose first is a Lookup. The
         * identity handle over the class in static_args[2] then casts the bootstrap result to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... static_args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) static_args[2]).invoke(bootstrap.invokeWithArguments(static_args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Generic erasure lets any throwable, checked or not, escape undeclared. It never returns,
         * and the RuntimeException return type only lets callers write throw Linkage.pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

    }
    /**
     * Cell 0 call site of type (APIPlayer)BukkitAPIPlayer. A linking error is stored and rethrown
     * by get() on this and every later call.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", bootstrapTypeToBukkitPlayer()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            // invokeExact needs the call's static types to match the target type exactly, so the
            // cast on the result is part of the call, not just a conversion.
            return (BukkitAPIPlayer) site.getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds this class's static method with the (Lookup, String, MethodType)CallSite shape, which
     * bootstrap has. Reflective failures are converted by Linkage.failure before being cached.
     */
    private static MethodHandle getBootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage.keep(1, lookup.findStatic(UnnickCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType bootstrapTypeToBukkitPlayer() {
        Class[] parameters = new Class[1];
        parameters[0] = APIPlayer.class;
        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 2 call site. The sender is typed Object so the call matches (CloudBasedCore,
     * Object)APIPlayer exactly.
     */
    private static APIPlayer getPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", getPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (APIPlayer) site.getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getPlayerType() {
        Class[] parameters = new Class[2];
        parameters[0] = CloudBasedCore.class;
        parameters[1] = Object.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 3 call site with no arguments that returns a CloudBasedCore.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (CloudBasedCore) site.getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getCoreType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 4 call site. It returns a primitive boolean, and the (boolean) cast keeps the exact
     * type invokeExact needs.
     */
    private static boolean isNicked(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", isNickedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (boolean) site.getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType isNickedType() {
        Class[] parameters = new Class[1];
        parameters[0] = APIPlayer.class;
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 5 call site, typed (BukkitAPIPlayer)APIPlayer, the reverse direction of cell 0.
     */
    private static APIPlayer asApiPlayer(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", asApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (APIPlayer) site.getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType asApiPlayerType() {
        Class[] parameters = new Class[1];
        parameters[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    /**
     * Cell 6 call site with a void target, so its result is not read.
     */
    private static void sendMessage(BukkitAPIPlayer player, String message) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", sendMessageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            site.getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sendMessageType() {
        Class[] parameters = new Class[2];
        parameters[0] = BukkitAPIPlayer.class;
        parameters[1] = String.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 7 call site, typed (StringBuilder)String.
     */
    private static String toStringValue(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", toStringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType toStringType() {
        Class[] parameters = new Class[1];
        parameters[0] = StringBuilder.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 8 call site. It shares appendType with appendTextAgain but has its own cell, so the two
     * link independently and may resolve to different link entries.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class[] parameters = new Class[2];
        parameters[0] = StringBuilder.class;
        parameters[1] = String.class;
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Cell 9 call site. In onNick it runs first, on the fresh builder.
     */
    private static StringBuilder appendTextAgain(StringBuilder builder, String text) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", appendType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (StringBuilder) site.getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 call site, typed (BukkitAPIPlayer)String. Its result is the first text appended to
     * the message.
     */
    private static String getName(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", getNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            return (String) site.getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType getNameType() {
        Class[] parameters = new Class[1];
        parameters[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 11 call site with a void target, taking the Bukkit player only.
     */
    private static void removeNick(BukkitAPIPlayer player) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(getBootstrap(), MethodHandles.lookup(), "", removeNickType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linked.get();
            site.getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType removeNickType() {
        Class[] parameters = new Class[1];
        parameters[0] = BukkitAPIPlayer.class;
        return MethodType.methodType(Void.TYPE, parameters);
    }
}
