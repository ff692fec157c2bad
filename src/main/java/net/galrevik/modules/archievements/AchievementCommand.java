/*
 * Handles the achievement command by running a fixed sequence of calls whose targets are linked at
 * run time from string tables instead of being named directly. A static initializer fills an int
 * table, then an encoded-string table decoded by XOR or cipher routines, then a table of member
 * descriptors, and each step reads the table built before it. Each private call helper owns one
 * slot in Linkage.cells. On first use a helper runs the bootstrap method through Linkage.site to
 * build a ConstantCallSite, then caches either the site or the LinkageError so later calls reuse
 * it. onDefault chains these helpers, passing the command sender through them.
 */
package net.galrevik.modules.archievements;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Optional;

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
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

/**
 * ACF's CommandAlias lists the command names separated by a bar, so any of the four spellings
 * routes to this class.
 */
@CommandAlias("achievement|erfolg|erfolge|achievements")
public class AchievementCommand extends BaseCommand {

    /**
     * Member descriptors indexed by the decimal number that bootstrap receives as its name
     * argument.
     */
    private static String[] strings;
    /**
     * Small integer table used as indices, array sizes and cipher modes everywhere else, so it
     * must be filled before any other static state.
     */
    private static int[] constants;
    /**
     * Slot 0 holds the separator that bootstrap splits descriptors on; the remaining entries are
     * copied into strings.
     */
    private static String[] encodedStrings;
    /**
     * Field types that bootstrap looks up by index for getter and setter entries.
     */
    private static Class[] classes;

    static {
        // The order is required: both later steps index through constants, and initStrings copies
        // from encodedStrings.
        initConstants();
        initEncodedStrings();
        initStrings();
    }

    private static void initStrings() {
        // constants[6] is 6, so the table has six entries; the assignments permute encodedStrings
        // 1 through 6 into it, for example strings[3] takes encodedStrings[1].
        strings = new String[constants[6]];
        strings[constants[2]] = encodedStrings[constants[1]];
        strings[constants[5]] = encodedStrings[constants[3]];
        strings[constants[1]] = encodedStrings[constants[2]];
        strings[constants[3]] = encodedStrings[constants[4]];
        strings[constants[4]] = encodedStrings[constants[5]];
        strings[constants[0]] = encodedStrings[constants[6]];
        classes = new Class[constants[0]];
    }

    private static void initEncodedStrings() {
        // constants[7] is 7, one slot for each entry filled below.
        encodedStrings = new String[constants[7]];
        encodedStrings[constants[0]] = xorDecode("", "");
        encodedStrings[constants[1]] = xorDecode("", "");
        encodedStrings[constants[3]] = xorDecode("", "");
        encodedStrings[constants[2]] = decryptDes("", "");
        encodedStrings[constants[4]] = xorDecode("", "");
        encodedStrings[constants[5]] = decryptCipher("", "");
        encodedStrings[constants[6]] = decryptDes("", "");
    }

    private static void initConstants() {
        constants = new int[9];
        // 0xd6 ^ 0x90 and 0xce ^ 0x88 are both 0x46, so x & ~x leaves 0.
        constants[0] = (0xd6 ^ 0x90) & ~(0xce ^ 0x88);
        // The three string lengths give 1, 3 and 2.
        constants[1] = " ".length();
        constants[2] = "   ".length();
        constants[3] = "  ".length();
        // These XORs give 4, 5 and 6.
        constants[4] = 0x5c ^ 0x58;
        constants[5] = 0xb6 ^ 0xb3;
        constants[6] = 0x4e ^ 0x48;
        // 155+74-63+19 = 185 and 157+81-131+83 = 190, and 185 ^ 190 = 7.
        constants[7] = ((155 + 74 - 63 + 19) ^ (157 + 81 - 131 + 83));
        // 0x6b ^ 0x4b = 0x20 and 0xb0 ^ 0x98 = 0x28, so the result is 8, the DES key length that
        // decryptDes cuts the digest to.
        constants[8] = ((0x6b ^ 0x4b) ^ (0xb0 ^ 0x98));
    }

    private static String decryptDes(String obj, String key) {
        try {
            // The digest of the key is truncated to constants[8] = 8 bytes because DES takes an
            // 8-byte key.
            final SecretKeySpec specification = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            final Cipher des = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[3], specification);
            // obj is Base64 text: it is decoded to bytes, decrypted, and the plaintext is read as
            // UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure is printed and null is returned, so callers get null rather than an
            // exception.
            ex.printStackTrace();
        }
        return null;
    }

    // Builds a call site from an encoded "owner, name, kind, descriptor" entry in strings
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String s, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The entry is split into four parts: a class name, a member name, a kind field whose
            // length selects the lookup, and either a method descriptor or an index into classes.
            final String[] split = strings[Integer.parseInt(s)].split(encodedStrings[constants[0]]);
            final Class<?> classIn = Class.forName(split[constants[0]]);
            final String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // A kind of length 2 (constants[3]) is a virtual method and 0 or 1 a static method; 3
            // is a getter, 4 a static getter, 5 a setter, and anything longer a static setter.
            final int length = split[constants[2]].length();
            if (length <= constants[3]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible there.
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[3]], AchievementCommand.class.getClassLoader());
                if (length == constants[3]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                } else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            } else {
                // For field access the fourth part is a decimal index into classes that gives the
                // field's type.
                final Class typeLookup = classes[Integer.parseInt(split[constants[3]])];
                if (length == constants[2]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                } else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                } else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                } else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // ConstantCallSite fixes the target once; it is never retargeted.
            return (CallSite) new ConstantCallSite(methodHandle);
        } catch (Exception ex) {
            // On any failure null is returned, and Linkage.site then rejects the non-CallSite
            // result and wraps it in a BootstrapMethodError that the calling helper caches.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as decryptDes, except that the full digest is used as the key instead of being cut
     * to 8 bytes.
     */
    private static String decryptCipher(String obj, String key) {
        try {
            final SecretKeySpec specification = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher des = Cipher.getInstance("");
            des.init(constants[3], specification);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String xorDecode(String obj, String key) {
        // obj is Base64-decoded to UTF-8 text, then each char is XORed with the key char at the
        // same position modulo the key length, starting at index 0; with a two-char key, chars 0,
        // 1 and 2 use key chars 0, 1 and 0.
        final String string = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int n = constants[0];
        for (final char c : string.toCharArray()) {
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }

    @Default
    public static void onDefault(final CommandSender commandSender, @Optional final String[] args) {
        final APIPlayer apiPlayer = resolveApiPlayer(getCore(), commandSender);
        if (isPlayerBlocked(apiPlayer)) {
            handlePlayerBlocked(apiPlayer);
            return;
        }
        openInventory(new AchievementInventory(toBukkitPlayer(apiPlayer)));
    }

    private static APIPlayer resolveApiPlayer(final CloudBasedCore core, final Object commandSender) {
        // Links lazily: the first caller runs bootstrap through Linkage.site and stores the site
        // in slot 0. A LinkageError is stored as well, so every later call rethrows it instead of
        // retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call types to match the site type (CloudBasedCore,
            // Object) to APIPlayer exactly, which the Object parameter and the result cast
            // provide; Linkage.pass rethrows any Throwable unchecked.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, commandSender);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Finds this class's static bootstrap method by its (Lookup, String, MethodType) to
        // CallSite type and caches the handle in slot 1, which the other helpers share.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(AchievementCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into LinkageErrors by Linkage.failure so
                // the slot can cache them like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType resolveApiPlayerType() {
        // Each of these type factories must match exactly what its helper's invokeExact passes and
        // returns, or Linkage.site throws WrongMethodTypeException.
        return MethodType.methodType(APIPlayer.class, new Class[]{CloudBasedCore.class, Object.class});
    }

    private static CloudBasedCore getCore() {
        // Same scheme as resolveApiPlayer, using slot 2 and a site with no arguments that returns
        // CloudBasedCore.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getCoreType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType getCoreType() {
        return MethodType.methodType(CloudBasedCore.class, new Class[0]);
    }

    private static boolean isPlayerBlocked(final APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isPlayerBlockedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (boolean) cast makes invokeExact see a primitive boolean return, matching
            // Boolean.TYPE in isPlayerBlockedType; slot 3.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType isPlayerBlockedType() {
        return MethodType.methodType(Boolean.TYPE, new Class[]{APIPlayer.class});
    }

    private static void handlePlayerBlocked(final APIPlayer apiPlayer) {
        // Slot 4; the call is used as a statement, so invokeExact sees a void return, matching
        // handlePlayerBlockedType.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", handlePlayerBlockedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType handlePlayerBlockedType() {
        return MethodType.methodType(Void.TYPE, new Class[]{APIPlayer.class});
    }

    private static void openInventory(final AchievementInventory achievementInventory) {
        // Slot 5, with a void site that takes the inventory built in onDefault.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", openInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(achievementInventory);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType openInventoryType() {
        return MethodType.methodType(Void.TYPE, new Class[]{AchievementInventory.class});
    }

    private static BukkitAPIPlayer toBukkitPlayer(final APIPlayer apiPlayer) {
        // Slot 6; the result cast to BukkitAPIPlayer has to match toBukkitPlayerType for
        // invokeExact.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType toBukkitPlayerType() {
        return MethodType.methodType(BukkitAPIPlayer.class, new Class[]{APIPlayer.class});
    }

    // Caches each linked call site (or its linkage failure) per slot
    private static final class Linkage
    {
        /**
         * Seven slots, indices 0 to 6, one for each helper; a slot never changes once it is set.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Exactly one of value and error is meaningful, and get chooses between them.
         */
        final Object value;
        final LinkageError error;

        static {
            cells = new AtomicReferenceArray<>(7);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int i, final Object o, final LinkageError linkageError) {
            // compareAndSet against null lets only the first write land, and each caller reads
            // back the stored entry, so threads that race on first use all end up with the same
            // one.
            Linkage.cells.compareAndSet(i, null, new Linkage(o, linkageError));
            return Linkage.cells.get(i);
        }

        Object get() {
            if (this.error != null) {
                // Rethrowing the stored error makes a failed link fail the same way on every call.
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle methodHandle, final Object... array) {
            final Object invokeWithArguments;
            try {
                // The bootstrap handle gets (lookup, name, type). Only a CallSite whose target
                // type equals the requested type in array[2] is accepted. Errors pass through
                // unchanged, and any other Throwable, including the two thrown here, is wrapped in
                // BootstrapMethodError.
                invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (invokeWithArguments instanceof CallSite) {
                    if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable obj) {
                throw new BootstrapMethodError(obj);
            }
            return invokeWithArguments;
        }

        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable obj) {
                throw new BootstrapMethodError(obj);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is kept as it is. Otherwise the exception type decides the
            // error, defaulting to IncompatibleClassChangeError; for example,
            // NoSuchMethodException becomes NoSuchMethodError with the original exception or its
            // cause attached.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // T is erased, so the cast does nothing at run time and any Throwable, checked or not,
            // is rethrown without being declared; the RuntimeException return type lets callers
            // write throw pass(th) so the compiler sees the path end.
            throw (T)t;
        }
    }
}
