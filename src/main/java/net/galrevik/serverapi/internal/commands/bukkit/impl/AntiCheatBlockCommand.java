/*
 * Handles the anticheatblock command: it takes a player name and a reason, gets a Player for the
 * name, reads its UUID, asks the core for the matching API player, converts that to a Bukkit API
 * player and constructs an AntiCheatFreeze with the reason and a true flag. Each of those steps
 * goes through a helper that, on first use, calls the bootstrap method through a method handle to
 * build a constant call site and caches it in a Linkage slot, so later calls reuse it. The static
 * initializer fills the int, string and name tables in that order, because each table is read
 * through the one before it.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;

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

import net.galrevik.serverapi.utils.bukkit.AntiCheatFreeze;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * ACF requires the system.acb permission and registers both anticheatblock and acb as aliases.
 */
@CommandPermission("system.acb")
@CommandAlias("anticheatblock|acb")
public class AntiCheatBlockCommand extends BaseCommand {

    /**
     * As the default handler, ACF routes the bare command here.
     */
    @Default
    public static void onBlock(CommandSender sender, String playerName, String reason) {

        // The core and the player's UUID must both be known before the API player lookup, and its
        // result is converted before the freeze is built.
        var player = findPlayer(playerName);
        var apiPlayer = findApiPlayer(getCore(), getUuid(player));

        // The AntiCheatFreeze instance is not kept, so any effect must come from its constructor.
        new AntiCheatFreeze(toBukkitPlayer(apiPlayer), reason, true);

    }

    /**
     * Index table read by every other table and by the cipher calls; for example, ints[3] is 2 and
     * ints[7] is 8.
     */
    private static int[] ints;
    /**
     * Decoded text: slot 0 is the separator that bootstrap splits on, and slots 1 to 5 feed the
     * names table.
     */
    private static String[] strings;
    /**
     * Member descriptors that bootstrap selects by the numeric call-site name.
     */
    private static String[] names;
    /**
     * Field types that bootstrap selects by index for getter and setter lookups.
     */
    private static Class[] classes;

    private static void initInts() {

        ints = new int[8];
        ints[0] = 1;
        ints[1] = 0;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 8;

    }

    private static void initStrings() {

        // Six slots, 0 to 5, are each decoded once at class load; a failed decryption leaves its
        // slot null.
        strings = new String[ints[6]];
        strings[ints[1]] = decryptDes("", "");
        strings[ints[0]] = xorDecode("", "");
        strings[ints[3]] = decryptDesDefault("", "");
        strings[ints[2]] = decryptDesDefault("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");


    }

    private static void initNames() {

        // Five entries are copied from strings slots 1 to 5 in a shuffled order; for example,
        // names[3] takes strings[2] and names[0] takes strings[1].
        names = new String[ints[5]];
        names[ints[1]] = strings[ints[0]];
        names[ints[2]] = strings[ints[3]];
        names[ints[4]] = strings[ints[2]];
        names[ints[0]] = strings[ints[4]];
        names[ints[3]] = strings[ints[5]];
        // The length is ints[1], which is zero.
        classes = new Class[ints[1]];

    }

    /**
     * Base64-decodes the input as UTF-8 text, then XORs each char with the key char at the same
     * position modulo the key length. With a three-char key, the fourth char reuses key char 0; an
     * empty key makes the modulo throw ArithmeticException.
     */
    private static String xorDecode(String output, String key) {
        output = new String(Base64.getDecoder().decode(output.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var result = new StringBuilder();

        var keyChars = key.toCharArray();
        var index = ints[1];
        for (var ch : output.toCharArray()) {
            result.append((char) (ch ^ keyChars[index++ % keyChars.length]));
        }

        return String.valueOf(result);
    }

    /**
     * Uses the whole digest of the key text as the key and initialises the cipher with ints[3],
     * which is 2 (Cipher.DECRYPT_MODE), before decrypting the Base64-decoded input. Any exception
     * is printed and gives null rather than a throw.
     */
    private static String decryptDesDefault(String s, String secretKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
            var cipher = Cipher.getInstance("");
            cipher.init(ints[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String s, String secretKey) {
        try {
            // Unlike the default variant, the digest is cut to ints[7], 8 bytes, the key length
            // DES takes, and the DES cipher runs with the provider's default mode and padding.
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), ints[7]), "DES");
            var cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference from the names table into a constant call site.
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String info, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The call-site name is parsed as a decimal index into names; for example, "3" selects
            // names[3]. A non-number fails here and ends in the catch below.
            final String methodInfo = AntiCheatBlockCommand.names[Integer.parseInt(info)];

            // The split treats the separator as a regex, giving owner class, member name, a kind
            // marker and a descriptor or class-table index.
            String[] data = methodInfo.split(strings[ints[1]]);

            final Class<?> clazz = Class.forName(data[ints[1]]);
            final String methodName = data[ints[0]];

            MethodHandle handle = null;

            // Only the marker's length counts: 0 or 1 is a static method, 2 a virtual method, 3 a
            // getter, 4 a static getter, 5 a setter and anything longer a static setter.
            int type = data[ints[2]].length();

            if (type <= ints[3]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                MethodType methodType_ = MethodType.fromMethodDescriptorString(data[ints[3]],
                        AntiCheatBlockCommand.class.getClassLoader());
                if (type == ints[3]) {
                    handle = lookup.findVirtual(clazz, methodName, methodType_);
                } else {
                    handle = lookup.findStatic(clazz, methodName, methodType_);
                }
            } else {
                // For fields, the fourth part is a decimal index into classes that gives the field
                // type.
                Class cls = classes[Integer.parseInt(data[ints[3]])];
                if (type == ints[2]) {
                    handle = lookup.findGetter(clazz, methodName, cls);
                } else if (type == ints[4]) {
                    handle = lookup.findStaticGetter(clazz, methodName,
                            cls);
                } else if (type == ints[5]) {
                    handle = lookup.findSetter(clazz, methodName, cls);
                } else {
                    handle = lookup.findStaticSetter(clazz, methodName,
                            cls);
                }
            }
            return new ConstantCallSite(handle);
        } catch (final Exception e) {
            // On failure null is returned; Linkage.site then sees a non-CallSite and ends up
            // throwing BootstrapMethodError.
            e.printStackTrace();
        }
        return null;
    }

    private static Player findPlayer(final String name) {
        // Slot 0 caches this lookup's call site. A LinkageError raised while building it is stored
        // too, so later calls rethrow that same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the call's static type to match (String)Player exactly, which the
            // cast and the String argument give; Linkage.pass rethrows any throwable unchanged.
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to bootstrap; reflective failures are turned into LinkageErrors
        // by failure so they can be stored like the others.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        AntiCheatBlockCommand.class, "", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (final LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's signature: Lookup, String and MethodType in, CallSite out.
        return MethodType.methodType(CallSite.class, new Class[]{
                MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType playerType() {
        return MethodType.methodType(Player.class, new Class[]{String.class});
    }

    private static APIPlayer findApiPlayer(final CloudBasedCore core, final UUID uuid) {
        // Slot 2; the site must have type (CloudBasedCore, UUID)APIPlayer, so the core is passed
        // first.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, uuid);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType apiPlayerType() {
        return MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, UUID.class});
    }

    private static CloudBasedCore getCore() {
        // Slot 3; the target takes no arguments.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType coreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[]{});
    }

    private static UUID getUuid(final Player player) {
        // Slot 4; the target maps a Player to its UUID.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType uuidType() {
        return MethodType.methodType(UUID.class, new Class[]{Player.class});
    }

    private static BukkitAPIPlayer toBukkitPlayer(final APIPlayer apiPlayer) {
        // Slot 5; the target maps an APIPlayer to a BukkitAPIPlayer.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitPlayerType()), null);
            } catch (final LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bukkitPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class[]{APIPlayer.class});
    }

    // Lazily linked call sites and handles, cached per slot; the first stored result wins.
    private static final class Linkage {

        /**
         * Slots are fixed: 0 player, 1 bootstrap handle, 2 API player, 3 core, 4 UUID and 5 Bukkit
         * conversion.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so when two threads race, both return whichever
         * entry was stored first.
         */
        static Linkage keep(final int pos, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(pos, null, new Linkage(value, error));
            return Linkage.cells.get(pos);
        }

        /**
         * Returns the value only when no error was stored; otherwise it throws the stored error on
         * every call.
         */
        Object get() {
            if (error == null) {
                return value;
            }
            throw error;
        }

        /**
         * The arguments are lookup, name and type, and arguments[2] must equal the target's type,
         * for example (String)Player for findPlayer. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    return callSite;
                }
                throw new WrongMethodTypeException();
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // The bootstrap must take at least two parameters with Lookup first. Its result is
                // passed through an identity handle of the class in arguments[2], which casts or
                // unboxes it to that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException cause) {
            // A wrapped LinkageError is reused as is. Otherwise the exception maps to
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError for anything else, and the cause (or the exception
            // itself) is attached.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            var ret = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                ret = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                ret = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                ret = new NoSuchFieldError(cause.getMessage());
            }
            ret.initCause(cause.getCause() == null ? cause : cause.getCause());
            return ret;
        }

        /**
         * The cast to T is erased, so the throwable leaves unchanged even when it is checked; the
         * RuntimeException return type only lets callers write throw.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

    }

    static {
        // Order matters: initStrings indexes through ints, and initNames copies from strings.
        initInts();
        initStrings();
        initNames();
    }
}
