/*
 * Implements a permission-gated "ban" command on the Aikar command framework: onBan resolves the
 * sender's player, builds a PunishmentCreateAction for the named target and reason, and hands its
 * perform step to runAsync. Most calls to other classes go through InvokeDynamic helpers. On first
 * use, each helper asks a private bootstrap method for a CallSite and caches it in a shared
 * Linkage slot array. The bootstrap builds each member from a text description in the strings
 * table, which the static initializer fills from decoded constants. For that reason ints,
 * decodedStrings, strings and classes must all be set up before any command runs.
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

import net.galrevik.modules.punishment.bukkit.actions.punishment.PunishmentCreateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("ban")
@CommandPermission("system.ban")
public class BanCommand extends BaseCommand {

    /**
     * Field types for getter and setter entries, picked by the number in a description's third
     * field.
     */
    private static Class<?>[] classes;
    /**
     * Member descriptions, indexed by the call-site name that the bootstrap parses as an int.
     */
    private static String[] strings;
    /**
     * Entry 0 is the field separator used by the bootstrap; entries 1 to 6 are copied into
     * strings.
     */
    private static String[] decodedStrings;
    /**
     * Index constants; initIntConstants makes them [0, 1, 3, 2, 4, 5, 6, 7, 8].
     */
    private static int[] ints;

    static {
        // Order matters: the other two initializers index every array through ints, and
        // initStrings copies from decodedStrings.
        initIntConstants();
        initEncodedStrings();
        initStrings();
    }

    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        // Forwarded through call-site slot 0, which takes a CommandHelp and returns nothing.
        InvokeDynamic.invokeHelp(help);
    }

    @Default
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler> <Grund>")
    @Description("Ban einen Spieler")
    public static void onBan(CommandSender sender, String targetName, String reason) {
        // The core comes from slot 3, and the executor is looked up from the core and sender
        // through slot 2.
        APIPlayer executor = InvokeDynamic.findPlayer(InvokeDynamic.getCore(), sender);
        // Target name and reason are passed on unchecked; the fifth argument is the fixed value
        // -1L.
        PunishmentCreateAction createAction = new PunishmentCreateAction(executor, targetName, InvokeDynamic.getPunishmentType(), reason, -1L);

        // The core is fetched again through its own slot 5 rather than reusing the value from slot
        // 3.
        CloudBasedCore core = InvokeDynamic.getCoreInstance();
        // The Class returned by this slot is discarded.
        InvokeDynamic.consumeAction(createAction);

        // perform is not called on this thread; it runs only when runAsync runs the Runnable it
        // was given.
        InvokeDynamic.runAsync(core, () -> {
            createAction.perform();
        });

    }

    // Bootstrap for the call sites: resolves the member described by the string entry at the given index
    private static CallSite lllllllIllll(MethodHandles.Lookup lookup, String index, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // Splits the description on decodedStrings[0] into class name, member name, descriptor
            // or type index, and a kind field.
            String[] split = strings[Integer.parseInt(index)].split(decodedStrings[ints[0]]);
            Class<?> classIn = Class.forName(split[ints[0]]);
            String name = split[ints[1]];
            MethodHandle methodHandle = null;
            // The length of the fourth field encodes the member kind: 0 or 1 means static method,
            // 2 instance method, 3 getter, 4 static getter, 5 setter, and any other length means
            // static setter. For example, a fourth field of length 4 leads to findStaticGetter.
            int length = split[ints[2]].length();
            if (length <= ints[3]) {
                MethodType methodDesc = MethodType.fromMethodDescriptorString(split[ints[3]],
                        BanCommand.class.getClassLoader());
                if (length == ints[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field kinds, the third field is a number indexing classes instead of a
                // descriptor.
                Class<?> typeLookup = classes[Integer.parseInt(split[ints[3]])];
                if (length == ints[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == ints[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == ints[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A ConstantCallSite fixes the target, so every later call through this site reaches
            // the same member.
            return new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decrypt(String obj, String key) {
        try {
            // The key bytes are the whole digest of the UTF-8 key; the input is Base64-decoded
            // before the cipher runs. Any failure prints the exception and returns null.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The digest is cut or padded to ints[8] = 8 bytes, the key length DES takes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String obj, String key) {
        // index and position both start at 0 and rise together, so each char is XORed with the key
        // char at position modulo key length. With a 2-char key, positions 0, 1 and 2 use key
        // chars 0, 1 and 0.
        int index = ints[0];
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int position = ints[0];

        while (true) {
            int current = position;
            if (current < length) {
                char c = chars[current];
                builder.append((char) (c ^ keyChars[index % keyChars.length]));
                ++index;
                ++position;
            } else {
                break;
            }
        }

        return String.valueOf(builder);
    }

    /**
     * Each value is plain arithmetic. For ints[4], + and - bind tighter than ^, so 118+125-207+117
     * = 153 and 24+15+78+40 = 157, and 153 ^ 157 = 4. ints[0] is 0x54 & ~0x54 = 0.
     */
    private static void initIntConstants() {
        ints = new int[9];
        ints[0] = (2 ^ 0x56) & ~(0x61 ^ 0x35);
        ints[1] = " ".length();
        ints[2] = "   ".length();
        ints[3] = "  ".length();
        ints[4] = 118 + 125 - 207 + 117 ^ 24 + 15 - -78 + 40;
        ints[5] = 0x16 ^ 0x22 ^ (0x33 ^ 2);
        ints[6] = 0x78 ^ 0x7e;
        ints[7] = 0x67 ^ 0x6d ^ (0x3e ^ 0x33);
        ints[8] = 0x4a ^ 0x45 ^ (0x31 ^ 0x36);
    }

    private static void initEncodedStrings() {
        // Seven slots, indexes 0 to 6.
        decodedStrings = new String[ints[7]];
        decodedStrings[ints[0]] = decrypt("", "");
        decodedStrings[ints[1]] = decryptDes("", "");
        decodedStrings[ints[3]] = xorDecode("", "");
        decodedStrings[ints[2]] = decryptDes("", "");
        decodedStrings[ints[4]] = decryptDes("", "");
        decodedStrings[ints[5]] = xorDecode("", "");
        decodedStrings[ints[6]] = decryptDes("", "");
    }

    private static void initStrings() {
        // Each of strings 0 to 5 takes a different decodedStrings entry from 1 to 6, so entry 0 is
        // used only as the separator.
        strings = new String[ints[6]];
        strings[ints[0]] = decodedStrings[ints[1]];
        strings[ints[5]] = decodedStrings[ints[3]];
        strings[ints[1]] = decodedStrings[ints[2]];
        strings[ints[2]] = decodedStrings[ints[4]];
        strings[ints[3]] = decodedStrings[ints[5]];
        strings[ints[4]] = decodedStrings[ints[6]];
        classes = new Class[ints[1]];
        // PunishmentType is the only listed field type, so any getter or setter description must
        // carry type index 0.
        classes[ints[0]] = PunishmentType.class;
    }

    /**
     * Each helper owns one slot in Linkage.cells and links its call site only on first use. After
     * that it invokes the cached target with invokeExact, which needs the site's type to match the
     * helper's MethodType exactly.
     */
    private static class InvokeDynamic {

        private static MethodHandle bootstrapHandle() {
            // Slot 1 holds the bootstrap MethodHandle itself, shared by every other helper.
            Linkage cell = Linkage.cells.get(1);
            if (cell == null)
                try {
                    cell = Linkage.keep(1, MethodHandles.lookup().findStatic(BanCommand.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException thrown) {
                    // Reflective failures are turned into a LinkageError and stored, so later
                    // calls rethrow the same error without trying to link again.
                    cell = Linkage.keep(1, null, Linkage.failure(thrown));
                } catch (LinkageError error) {
                    cell = Linkage.keep(1, null, error);
                }
            // get throws the stored error if linking failed.
            return (MethodHandle) cell.get();
        }

        private static MethodType bootstrapType() {
            MethodType type = MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
            return type;
        }

        private static MethodType helpType() {
            MethodType type = MethodType.methodType(void.class, new Class[]{CommandHelp.class});
            return type;
        }

        private static void invokeHelp(CommandHelp help) {
            // If two threads link at once, both may run the bootstrap, but keep returns the single
            // stored cell to both.
            Linkage cell = Linkage.cells.get(0);
            if (cell == null)
                try {
                    cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", helpType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(0, null, error);
                }
            try {
                ((CallSite) cell.get()).getTarget().invokeExact(help);
            } catch (Throwable thrown) {
                // Rethrows any Throwable unchanged, including checked ones, without wrapping it.
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType findPlayerType() {
            MethodType type = MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, Object.class});
            return type;
        }

        private static APIPlayer findPlayer(CloudBasedCore core, Object sender) {
            Linkage cell = Linkage.cells.get(2);
            if (cell == null)
                try {
                    cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findPlayerType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(2, null, error);
                }
            try {
                // The cast makes the invokeExact return type APIPlayer, matching findPlayerType;
                // without it the call would fail with WrongMethodTypeException.
                return (APIPlayer) ((CallSite) cell.get()).getTarget().invokeExact(core, sender);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType getCoreType() {
            MethodType type = MethodType.methodType(CloudBasedCore.class, new Class[0]);
            return type;
        }

        private static CloudBasedCore getCore() {
            Linkage cell = Linkage.cells.get(3);
            if (cell == null)
                try {
                    cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(3, null, error);
                }
            try {
                return (CloudBasedCore) ((CallSite) cell.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType punishmentTypeType() {
            MethodType type = MethodType.methodType(PunishmentType.class, new Class[0]);
            return type;
        }

        private static PunishmentType getPunishmentType() {
            Linkage cell = Linkage.cells.get(4);
            if (cell == null)
                try {
                    cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", punishmentTypeType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(4, null, error);
                }
            try {
                return (PunishmentType) ((CallSite) cell.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static CloudBasedCore getCoreInstance() {
            // This uses the same MethodType as getCore but its own slot, so it is linked from its
            // own description.
            Linkage cell = Linkage.cells.get(5);
            if (cell == null)
                try {
                    cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(5, null, error);
                }
            try {
                return (CloudBasedCore) ((CallSite) cell.get()).getTarget().invokeExact();
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType consumeActionType() {
            MethodType type = MethodType.methodType(Class.class, new Class[]{Object.class});
            return type;
        }

        private static Class<?> consumeAction(Object obj) {
            Linkage cell = Linkage.cells.get(6);
            if (cell == null)
                try {
                    cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", consumeActionType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(6, null, error);
                }
            try {
                // The parameter is Object, so any action instance fits the (Object)Class type.
                return (Class<?>) ((CallSite) cell.get()).getTarget().invokeExact(obj);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }

        private static MethodType runAsyncType() {
            MethodType type = MethodType.methodType(void.class, new Class[]{CloudBasedCore.class, Runnable.class});
            return type;
        }

        private static void runAsync(CloudBasedCore core, Runnable runnable) {
            Linkage cell = Linkage.cells.get(7);
            if (cell == null)
                try {
                    cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runAsyncType()), null);
                } catch (LinkageError error) {
                    cell = Linkage.keep(7, null, error);
                }
            try {
                ((CallSite) cell.get()).getTarget().invokeExact(core, runnable);
            } catch (Throwable thrown) {
                throw Linkage.pass(thrown);
            }
        }


    }

    // Lazily linked call site or handle, or the linkage error that occurred while linking it
    private static final class Linkage {

        /**
         * Eight slots, one for each index 0 to 7 used by the helpers.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first Linkage stored in a slot stay; the re-read returns
            // whichever one won.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite))
                    throw new ClassCastException();
                // arguments[2] is the requested MethodType; a site whose target has a different
                // type is rejected before any call uses it.
                if (!((CallSite) made).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters, with a Lookup first. Its result
                // is passed through an identity handle of the type in arguments[2], which checks
                // it against that class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the matching error type is
            // built: a NoSuchMethodException becomes a NoSuchMethodError with the same message,
            // and its cause is set to the original exception.
            if (thrown.getCause() instanceof LinkageError)
                return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException)
                error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException)
                error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException)
                error = new NoSuchFieldError(thrown.getMessage());
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }

        /**
         * This method never returns. Because its declared return type is RuntimeException, callers
         * can write throw pass(t), and the unchecked cast lets checked exceptions escape
         * undeclared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
