/*
 * Runs the proxy's server-kick command and its help page by routing each call through lazily
 * linked method handles instead of direct calls. onKick fetches the core, resolves the sender's
 * player, builds a PunishmentServerKickAction and dispatches it. Each helper (getCore, findPlayer,
 * kick, sendHelp) links a call site once through a shared bootstrap handle and caches it, or its
 * linkage error, in a slot of Linkage.cells. The bootstrap resolves call-site targets from string
 * tables that the static initializer fills at class load; the ints table must be built before
 * either string table.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.punishment.proxied.actions.PunishmentServerKickAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("serverkick")
@CommandPermission("system.kick.server")
public class ServerKickCommand extends BaseCommand {
    /**
     * Field types used by field-access entries in the resolver, indexed by a number parsed from an
     * entry.
     */
    private static Class[] classes;
    /**
     * Small integer constants used as array indexes, sizes and mode values everywhere else, so
     * they are built first.
     */
    private static int[] ints;
    /**
     * Decoded strings; entry ints[0] is the separator used to split resolver entries.
     */
    private static String[] encodedStrings;
    /**
     * Resolver entries, each addressed by the call-site name parsed as an integer.
     */
    private static String[] strings;

    @Default
    @Syntax("<Spieler> <Grund>")
    @CommandCompletion("@displayedPlayers")
    @Description("Kicke einen Spieler in die Lobby")
    public static void onKick(CommandSender sender, String target, String message) {
        // The sender is passed as Object to match findPlayerType, whose second parameter is
        // Object.
        APIPlayer player = findPlayer(getCore(), sender);
        PunishmentServerKickAction action = new PunishmentServerKickAction(player, target, message);
        // The action is handed off to the linked target; this method adds no checks of its own.
        kick(action);
    }

    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        sendHelp(help);
    }

    /**
     * invokeExact in getCore matches on this exact shape: no arguments, returning CloudBasedCore.
     */
    private static MethodType getCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[]{});
    }

    private static CloudBasedCore getCore() {
        // Slot 3 of Linkage.cells belongs to this method; each linker uses its own fixed slot from
        // 0 to 4.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                // A linking error is cached too, so later calls rethrow the same error through
                // Linkage.get instead of linking again.
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast sets the symbolic return type of invokeExact; without it the call would not
            // match getCoreType and would throw WrongMethodTypeException.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            // pass rethrows checked throwables unchanged; the throw keyword here only satisfies
            // the compiler.
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType kickType() {
        return MethodType.methodType(Void.TYPE, new Class[]{PunishmentServerKickAction.class});
    }

    private static void kick(PunishmentServerKickAction action) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", kickType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType bootstrapType() {
        // Matches the signature of lIIlllIIIlIII, the static method this class uses to resolve
        // call sites.
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType helpType() {
        return MethodType.methodType(Void.TYPE, new Class[]{CommandHelp.class});
    }

    private static MethodType findPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, Object.class});
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Cached in slot 1, so every linker shares one bootstrap handle.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ServerKickCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted to a LinkageError so they fit the cache's
                // error field.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static void sendHelp(CommandHelp help) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(help);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static APIPlayer findPlayer(CloudBasedCore core, Object sender) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // Both arguments keep their declared static types, CloudBasedCore and Object, so
            // invokeExact matches findPlayerType.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Resolves a call site from an encoded "class, name, kind, descriptor" entry
    private static CallSite lIIlllIIIlIII(MethodHandles.Lookup lookup, String index, MethodType type)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an integer index into strings, and the entry is
            // split into owner class, member name, kind marker and descriptor.
            String[] parts = strings[Integer.parseInt(index)].split(encodedStrings[ints[0]]);
            Class<?> owner = Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            MethodHandle handle = null;
            // The kind is the length of the third part, not its text; ints[3] is 2, so length 2
            // selects findVirtual and any shorter length selects findStatic.
            int kind = parts[ints[2]].length();
            if (kind <= ints[3]) {
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[ints[3]],
                        ServerKickCommand.class.getClassLoader());
                if (kind == ints[3]) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // Longer kind markers mean field access, and the fourth part is then an index into
                // classes rather than a descriptor.
                Class fieldType = classes[Integer.parseInt(parts[ints[3]])];
                // ints[2] is 3, so a kind of length 3 gets an instance getter.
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
            // A ConstantCallSite fixes the target for good, so each cached slot never changes
            // target.
            return new ConstantCallSite(handle);
        } catch (Exception exc) {
            exc.printStackTrace();
            // Returning null makes Linkage.site fail its instanceof check and raise a
            // BootstrapMethodError.
            return null;
        }
    }

    private static void initInts() {
        ints = new int[7];
        ints[0] = (198 + 86 - 205 + 154 ^ 43 + 6 - 15 + 158) & (90 + 114 - 149 + 83 ^ 7 + 125 - -12 + 19 ^ -" ".length());
        // Lengths of whitespace literals give ints[1] = 1, ints[2] = 3 and ints[3] = 2.
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 0x36 ^ 0x4E ^ (0x51 ^ 0x2D);
        ints[5] = 0xA2 ^ 0xA7;
        ints[6] = 0x94 ^ 0x9C;
    }

    private static void initStrings() {
        // Entries are copied from encodedStrings into other slots, so this must run after
        // initEncodedStrings.
        strings = new String[ServerKickCommand.ints[4]];
        ServerKickCommand.strings[ServerKickCommand.ints[2]] = ServerKickCommand.encodedStrings[ServerKickCommand.ints[1]];
        ServerKickCommand.strings[ServerKickCommand.ints[1]] = ServerKickCommand.encodedStrings[ServerKickCommand.ints[3]];
        ServerKickCommand.strings[ServerKickCommand.ints[0]] = ServerKickCommand.encodedStrings[ServerKickCommand.ints[2]];
        ServerKickCommand.strings[ServerKickCommand.ints[3]] = ServerKickCommand.encodedStrings[ServerKickCommand.ints[4]];
        ServerKickCommand.classes = new Class[ServerKickCommand.ints[0]];
    }

    private static String decodeXor(final String string, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        // The key position i and the text position j both start at ints[0] and advance together.
        int i = ServerKickCommand.ints[0];
        final char[] array = key.toCharArray();
        final char[] charArray;
        final int length = (charArray = decoded.toCharArray()).length;
        int j = ServerKickCommand.ints[0];
        while (j < length) {
            final char c = charArray[j];
            // The key repeats cyclically; with a 3-character key, the key character used is at (i
            // % 3), so the fourth text character reuses the key character the first one used.
            builder.append((char) (c ^ array[i % key.length()]));
            ++i;
            ++j;
        }
        return String.valueOf(builder);
    }

    private static String decryptCipher(final String string, final String password) {
        try {
            // The key bytes are the digest of the password, so the key length equals the digest
            // length.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // ints[3] is 2, which equals Cipher.DECRYPT_MODE.
            instance.init(ServerKickCommand.ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            // On any failure the stack trace is printed and null is stored in place of the string.
            return null;
        }
    }

    private static void initEncodedStrings() {
        ServerKickCommand.encodedStrings = new String[ServerKickCommand.ints[5]];
        ServerKickCommand.encodedStrings[ServerKickCommand.ints[0]] = decodeXor("", "");
        ServerKickCommand.encodedStrings[ServerKickCommand.ints[1]] = decodeXor("", "");
        ServerKickCommand.encodedStrings[ServerKickCommand.ints[3]] = decryptCipher("", "");
        ServerKickCommand.encodedStrings[ServerKickCommand.ints[2]] = decodeXor("", "");
        ServerKickCommand.encodedStrings[ServerKickCommand.ints[4]] = decryptDes("", "");
    }

    private static String decryptDes(final String word, final String string) {
        try {
            // Arrays.copyOf truncates the digest, or pads it with zeros, to ints[6] bytes, which
            // becomes the DES key.
            final byte[] copyOf = Arrays.copyOf(MessageDigest.getInstance("").digest(string.getBytes(StandardCharsets.UTF_8)), ServerKickCommand.ints[6]);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(copyOf, "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(ServerKickCommand.ints[3], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(word.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }
    }

    static {
        // Order matters: both init methods index with ints, and initStrings copies from
        // encodedStrings.
        initInts();
        initEncodedStrings();
        initStrings();
    }

    // Caches each linked call site or the error raised while linking it
    private static final class Linkage {
        /**
         * One slot per linked call; once a slot is set it is never replaced.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first thread store a result, and re-reading the slot
            // means every racing thread returns that same stored instance.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object result = bootstrapMethod.invokeWithArguments(args);
                if (result instanceof CallSite) {
                    CallSite callsite = (CallSite) result;
                    // The target must have exactly the requested type, because callers use
                    // invokeExact on it.
                    if (!callsite.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
                return result;
            } catch (Error error) {
                // Errors such as LinkageError pass through unwrapped, while any other throwable
                // becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                // Rejects a bootstrap handle that has fewer than two parameters or whose first
                // parameter is not Lookup.
                if ((bootstrapMethod.type().parameterCount() < 2) || !(bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class in args[2] casts the bootstrap result to that
                // class.
                return MethodHandles.identity((Class) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException rethrow) {
            // A LinkageError cause is returned as it is; otherwise the exception type chooses the
            // matching error class, with IncompatibleClassChangeError as the default.
            if (rethrow.getCause() instanceof LinkageError) {
                return (LinkageError) rethrow.getCause();
            }
            LinkageError rethrow2 = new IncompatibleClassChangeError(rethrow.getMessage());
            if (rethrow instanceof IllegalAccessException) {
                rethrow2 = new IllegalAccessError(rethrow.getMessage());
            }
            if (rethrow instanceof NoSuchMethodException) {
                rethrow2 = new NoSuchMethodError(rethrow.getMessage());
            }
            if (rethrow instanceof NoSuchFieldException) {
                rethrow2 = new NoSuchFieldError(rethrow.getMessage());
            }
            // The new error keeps the original cause if there is one, otherwise the reflective
            // exception itself.
            rethrow2.initCause((rethrow.getCause() == null) ? rethrow : rethrow.getCause());
            return rethrow2;
        }

        // Rethrows any throwable without wrapping it
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The cast to T is erased at runtime, so checked throwables leave unwrapped although
            // no throws clause names them.
            throw (T) throwable;
        }

        static {
            // Five slots, matching the indexes 0 to 4 used by the linkers.
            cells = new AtomicReferenceArray(5);
        }
    }
}
