/*
 * Handles a player joining a Bukkit server. It goes on only if a check on the current cloud
 * service and a punish check on the joining player both return true, and then passes the module
 * and the player to a join notification. Every step runs through a private static helper. On first
 * use, each helper links a CallSite through a shared bootstrap handle, caches it in one of
 * Linkage's eleven cells, and then calls its target with invokeExact. The static initializer must
 * fill ints, then strings (decoded by the three decrypt methods), then names, because each table
 * is sized or indexed from the one before it; a link failure is cached in its cell and rethrown on
 * every later call.
 */
package net.galrevik.modules.punishment.bukkit.listener;

import eu.thesimplecloud.api.service.ICloudService;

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

import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerJoinEvent;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent rawEvent) {
        // Java evaluates this inside out: getCore, then toCloudService on its result, then
        // checkService. A false result ends the handler before any punishment lookup.
        if (!BukkitEventHandler.checkService(BukkitEventHandler.toCloudService(BukkitEventHandler.getCore())))
            return;

        // asApiPlayer runs first, then toPunishmentPlayer, then getPunishmentType. Both arguments
        // are computed before canPunish, and a false result ends the handler.
        if (!BukkitEventHandler.canPunish(BukkitEventHandler.toPunishmentPlayer(BukkitEventHandler.asApiPlayer(apiPlayer)), BukkitEventHandler.getPunishmentType()))
            return;

        // getPunishmentModule is evaluated before resolveApiPlayer. resolveApiPlayer has the same
        // method type as asApiPlayer but uses its own cell, number 10, so it links a separate call
        // site.
        BukkitEventHandler.notifyJoin(BukkitEventHandler.getPunishmentModule(), BukkitEventHandler.resolveApiPlayer(apiPlayer));
    }

    /**
     * Ten decoded strings filled by initStrings. Slot 0 is the separator that bootstrap splits on,
     * and slots 1 to 9 are copied into names.
     */
    private static String[] strings;

    /**
     * Small index constants read by every other table and method. initInts sets them first, to 0,
     * 1, 3, 2, 4, 5, 9, 6, 7, 8 and 10 for slots 0 to 10, so ints[2] is 3 and ints[3] is 2.
     */
    private static int[] ints;

    /**
     * Field types for getter and setter links, indexed by the number held in a names entry. It has
     * one entry, so only index 0 resolves.
     */
    private static Class[] classes;

    /**
     * Nine call-site descriptors in slots 0 to 8, which bootstrap reads by parsing the invoked
     * name as an index.
     */
    private static String[] names;

    static {
        // Order matters here. initStrings sizes its array with ints[10] and its decrypt helpers
        // read ints, and initNames copies from strings, so swapping these calls would read null
        // arrays.
        BukkitEventHandler.initInts();
        BukkitEventHandler.initStrings();
        BukkitEventHandler.initNames();
    }

    private static void initStrings() {
        // ints[10] is 10. The ten assignments below use the indices 0 to 9 once each, so every
        // slot is set.
        strings = new String[ints[10]];
        BukkitEventHandler.strings[ints[0]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.strings[ints[1]] = BukkitEventHandler.decryptCipher("", "");
        BukkitEventHandler.strings[ints[3]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.strings[ints[2]] = BukkitEventHandler.decryptXor("", "");
        BukkitEventHandler.strings[ints[4]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.strings[ints[5]] = BukkitEventHandler.decryptCipher("", "");
        BukkitEventHandler.strings[ints[7]] = BukkitEventHandler.decryptCipher("", "");
        BukkitEventHandler.strings[ints[8]] = BukkitEventHandler.decryptCipher("", "");
        BukkitEventHandler.strings[ints[9]] = BukkitEventHandler.decryptCipher("", "");
        BukkitEventHandler.strings[ints[6]] = BukkitEventHandler.decryptXor("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes, keeps the first ints[9] = 8 bytes as a DES key, and decrypts
     * the Base64-decoded text in mode ints[3] = 2, which is Cipher.DECRYPT_MODE. Any failure, such
     * as bad Base64 or bad padding, is printed and yields null, and that null is what gets stored
     * in strings.
     */
    private static String decryptDes(String encrypted, String key) {
        try {
            MessageDigest sha;
            sha = MessageDigest.getInstance("");
            byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf trims or zero-pads the digest to exactly 8 bytes, the key length DES
            // takes.
            keyBytes = Arrays.copyOf(keyBytes, ints[9]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[3], secretKeySpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (
                Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same path as decryptDes, except that the whole digest becomes the key with no
     * trimming. The cipher and key algorithm are the ones named in getInstance and SecretKeySpec.
     * A failure prints the trace and returns null.
     */
    private static String decryptCipher(String text, String value) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(sha.digest(value.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[3], secretKeySpec);
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the data to a UTF-8 string and XORs each char with the key char at position i
     * modulo the key length, so the key repeats; with a two-char key, the third char uses
     * keyChars[2 % 2 = 0]. Nothing is caught here, so bad Base64 throws IllegalArgumentException
     * out of the static initializer. A key with no chars throws ArithmeticException at the modulo
     * unless the decoded text is empty.
     */
    private static String decryptXor(String encryptedData, String key) {
        String decoded = new String(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();

        int i = ints[0];
        for (char c : decoded.toCharArray()) {
            stringBuilder.append((char) (c ^ keyChars[i % keyChars.length]));
            i++;
        }

        return String.valueOf(stringBuilder);
    }

    // Resolves the call site encoded in names[invokedName]: the length of the third part selects
    // virtual/static method or instance/static getter/setter.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) throws IllegalAccessException, NoSuchMethodException {
        try {
            // Parses the invoked name as an index into names and splits that entry on strings[0],
            // which String.split treats as a regex. Element 0 is the owner class and element 1 is
            // the member name.
            String[] mySplit = names[Integer.parseInt(invokedName)].split(strings[ints[0]]);
            Class<?> cls = Class.forName(mySplit[ints[0]]);
            String name = mySplit[ints[1]];
            MethodType mt;
            MethodHandle mh = null;
            // The selector is the length of element ints[2], which is element 3. Element ints[3],
            // which is element 2, holds either a method descriptor or an index into classes.
            int my = mySplit[ints[2]].length();
            // Lengths 0 to 2 mean a method, with its descriptor resolved through this class's
            // loader. Length 2 links a virtual method, whose handle takes the receiver first, and
            // length 0 or 1 links a static method.
            if (my <= ints[3]) {
                mt = MethodType.fromMethodDescriptorString(mySplit[ints[3]], BukkitEventHandler.class.getClassLoader());
                if (my == ints[3])
                    mh = lookup.findVirtual(cls, name, mt);
                else
                    mh = lookup.findStatic(cls, name, mt);
            } else {
                // Lengths above 2 mean a field whose type is classes[element 2]. Length 3 links an
                // instance getter, 4 a static getter, 5 an instance setter, and any longer length
                // a static setter.
                Class myReturn = classes[Integer.parseInt(mySplit[ints[3]])];
                if (my == ints[2])
                    mh = lookup.findGetter(cls, name, myReturn);
                else if (my == ints[4])
                    mh = lookup.findStaticGetter(cls, name, myReturn);
                else if (my == ints[5])
                    mh = lookup.findSetter(cls, name, myReturn);
                else
                    mh = lookup.findStaticSetter(cls, name, myReturn);
            }
            // A ConstantCallSite fixes its target permanently, so a linked cell is never
            // retargeted.
            return new ConstantCallSite(mh);
        } catch (Exception ex) {
            // Any exception, such as a bad index, a missing class or a missing member, is printed,
            // and the method returns null. Linkage.callSite then rejects that null with a
            // BootstrapMethodError.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fills 11 slots. Slots 1 to 3 come from the lengths of strings of spaces, giving 1, 3 and 2.
     */
    private static void initInts() {
        ints = new int[11];
        BukkitEventHandler.ints[0] = 0;
        BukkitEventHandler.ints[1] = " ".length();
        BukkitEventHandler.ints[2] = "   ".length();
        BukkitEventHandler.ints[3] = "  ".length();
        BukkitEventHandler.ints[4] = 4;
        BukkitEventHandler.ints[5] = 5;
        BukkitEventHandler.ints[6] = 9;
        BukkitEventHandler.ints[7] = 6;
        BukkitEventHandler.ints[8] = 7;
        BukkitEventHandler.ints[9] = 8;
        BukkitEventHandler.ints[10] = 10;
    }

    private static void initNames() {
        // ints[6] is 9. The assignments below fill slots 0 to 8, each from a different strings
        // slot between 1 and 9, for example names[2] = strings[1] and names[0] = strings[8].
        // strings[0] is not copied because it is the separator.
        names = new String[ints[6]];
        BukkitEventHandler.names[ints[3]] = BukkitEventHandler.strings[ints[1]];
        BukkitEventHandler.names[ints[7]] = BukkitEventHandler.strings[ints[3]];
        BukkitEventHandler.names[ints[8]] = BukkitEventHandler.strings[ints[2]];
        BukkitEventHandler.names[ints[2]] = BukkitEventHandler.strings[ints[4]];
        BukkitEventHandler.names[ints[4]] = BukkitEventHandler.strings[ints[5]];
        BukkitEventHandler.names[ints[5]] = BukkitEventHandler.strings[ints[7]];
        BukkitEventHandler.names[ints[9]] = BukkitEventHandler.strings[ints[8]];
        BukkitEventHandler.names[ints[0]] = BukkitEventHandler.strings[ints[9]];
        BukkitEventHandler.names[ints[1]] = BukkitEventHandler.strings[ints[6]];
        // ints[1] is 1, so there is a single slot, which holds PunishmentType for field links.
        classes = new Class[ints[1]];
        BukkitEventHandler.classes[ints[0]] = PunishmentType.class;
    }

    // Lazily linked call sites and handles, one cell per site; a linkage failure is cached and rethrown.
    private static final class Linkage {

        /**
         * One slot per helper: 0 checkService, 1 bootstrapHandle, 2 toCloudService, 3 getCore, 4
         * canPunish, 5 toPunishmentPlayer, 6 asApiPlayer, 7 getPunishmentType, 8 notifyJoin, 9
         * getPunishmentModule, 10 resolveApiPlayer. Each slot stays null until its first use.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);

        /**
         * Calls the bootstrap handle with lookup, name and type. The result is accepted only if it
         * is a CallSite whose target type equals args[2], the requested MethodType, because the
         * helpers' invokeExact calls fail unless the types match exactly. Errors pass through
         * unchanged. Any other throwable, including the two thrown here, is wrapped in
         * BootstrapMethodError, which is a LinkageError, so the helpers' catch blocks cache it.
         */
        static Object callSite(MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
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

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective lookup exception into the matching LinkageError. A cause that is
         * already a LinkageError is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their Error counterparts, and
         * anything else maps to IncompatibleClassChangeError. The cause is set to the original
         * cause or, if there is none, to the exception itself.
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

            err.initCause((e.getCause() != null) ? e.getCause() : e);
            return err;
        }

        /**
         * Rethrows any Throwable unchanged and unchecked: the cast to T is erased, so checked
         * exceptions escape without wrapping. The RuntimeException return value is never produced.
         * It only lets callers write throw Linkage.pass(e), so that path ends under the language's
         * return rules.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }

        /**
         * Stores a new Linkage only if the slot is still null, then returns whatever the slot
         * holds. When threads race, they all use the first stored value or error. Once stored, a
         * slot never changes.
         */
        static Linkage keep(int at, Object c, LinkageError e) {
            Linkage.cells.compareAndSet(at, null, new Linkage(c, e));
            return Linkage.cells.get(at);
        }

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Throws the same cached error instance on every call instead of retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }
    }

    /**
     * Reads slot 0 without locking. On a miss, it links a (ICloudService)boolean call site and
     * caches it, or caches the LinkageError so that later calls fail the same way. The boolean
     * cast on invokeExact makes the call's type match the linked type exactly. Anything the target
     * throws propagates unchanged through pass.
     */
    private static boolean checkService(ICloudService service) {
        Linkage __linkage = Linkage.cells.get(0);
        if (__linkage == null) try {
            __linkage = Linkage.keep(0, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.bootstrapTypeCheckService()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(0, null, __failure);
        }
        try {
            return (boolean) ((CallSite) __linkage.get()).getTarget().invokeExact(service);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    /**
     * Every other helper depends on this handle for its first link. It looks up a static method of
     * this class with bootstrapType's shape and caches the handle in slot 1. Reflective failures
     * go through Linkage.failure before caching, so one failed lookup makes every helper not yet
     * linked fail with the same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage __linkage = Linkage.cells.get(1);
        if (__linkage == null) try {
            __linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(BukkitEventHandler.class, "", BukkitEventHandler.bootstrapType()), null);
        } catch (ReflectiveOperationException __failure) {
            __linkage = Linkage.keep(1, null, Linkage.failure(__failure));
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(1, null, __failure);
        }
        return (MethodHandle) __linkage.get();
    }

    /**
     * Matches bootstrap's signature: (Lookup, String, MethodType) returning CallSite.
     */
    private static MethodType bootstrapType() {
        final Class<?>[] __parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, __parameters);
    }

    /**
     * The type that checkService links against, which Linkage.callSite then requires of the call
     * site's target.
     */
    private static MethodType bootstrapTypeCheckService() {
        final Class<?>[] __parameters = {ICloudService.class};
        return MethodType.methodType(Boolean.TYPE, __parameters);
    }

    /**
     * Same lazy pattern as checkService, using slot 2 and the type (CloudBasedCore)ICloudService.
     * onPlayerJoin passes its result to checkService.
     */
    private static ICloudService toCloudService(CloudBasedCore core) {
        Linkage __linkage = Linkage.cells.get(2);
        if (__linkage == null) try {
            __linkage = Linkage.keep(2, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeToCloudService()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(2, null, __failure);
        }
        try {
            return (ICloudService) ((CallSite) __linkage.get()).getTarget().invokeExact(core);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeToCloudService() {
        final Class<?>[] __parameters = {CloudBasedCore.class};
        return MethodType.methodType(ICloudService.class, __parameters);
    }

    /**
     * Uses slot 3. The linked target takes no arguments and returns a CloudBasedCore, so the
     * invokeExact call passes nothing.
     */
    private static CloudBasedCore getCore() {
        Linkage __linkage = Linkage.cells.get(3);
        if (__linkage == null) try {
            __linkage = Linkage.keep(3, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeGetCore()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(3, null, __failure);
        }
        try {
            return (CloudBasedCore) ((CallSite) __linkage.get()).getTarget().invokeExact();
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeGetCore() {
        return MethodType.methodType(CloudBasedCore.class, new Class<?>[0]);
    }

    /**
     * Uses slot 4 with the type (PunishmentPlayer, PunishmentType)boolean. The argument order on
     * invokeExact must match that type.
     */
    private static boolean canPunish(PunishmentPlayer target, PunishmentType type) {
        Linkage __linkage = Linkage.cells.get(4);
        if (__linkage == null) try {
            __linkage = Linkage.keep(4, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeCanPunish()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(4, null, __failure);
        }
        try {
            return (boolean) ((CallSite) __linkage.get()).getTarget().invokeExact(target, type);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeCanPunish() {
        final Class<?>[] __parameters = {PunishmentPlayer.class, PunishmentType.class};
        return MethodType.methodType(Boolean.TYPE, __parameters);
    }

    /**
     * Uses slot 5 with the type (APIPlayer)PunishmentPlayer, the result being what canPunish
     * receives.
     */
    private static PunishmentPlayer toPunishmentPlayer(APIPlayer player) {
        Linkage __linkage = Linkage.cells.get(5);
        if (__linkage == null) try {
            __linkage = Linkage.keep(5, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeToPunishmentPlayer()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(5, null, __failure);
        }
        try {
            return (PunishmentPlayer) ((CallSite) __linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeToPunishmentPlayer() {
        final Class<?>[] __parameters = {APIPlayer.class};
        return MethodType.methodType(PunishmentPlayer.class, __parameters);
    }

    /**
     * Uses slot 6 with the type (BukkitAPIPlayer)APIPlayer, built by typeToApiPlayer, which
     * resolveApiPlayer also uses.
     */
    private static APIPlayer asApiPlayer(BukkitAPIPlayer player) {
        Linkage __linkage = Linkage.cells.get(6);
        if (__linkage == null) try {
            __linkage = Linkage.keep(6, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeToApiPlayer()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(6, null, __failure);
        }
        try {
            return (APIPlayer) ((CallSite) __linkage.get()).getTarget().invokeExact(player);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeToApiPlayer() {
        final Class<?>[] __parameters = {BukkitAPIPlayer.class};
        return MethodType.methodType(APIPlayer.class, __parameters);
    }

    /**
     * Uses slot 7. It takes no arguments and returns a PunishmentType, and onPlayerJoin evaluates
     * it after the player conversion.
     */
    private static PunishmentType getPunishmentType() {
        Linkage __linkage = Linkage.cells.get(7);
        if (__linkage == null) try {
            __linkage = Linkage.keep(7, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeGetPunishmentType()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(7, null, __failure);
        }
        try {
            return (PunishmentType) ((CallSite) __linkage.get()).getTarget().invokeExact();
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeGetPunishmentType() {
        return MethodType.methodType(PunishmentType.class, new Class<?>[0]);
    }

    /**
     * Uses slot 8 with the type (PunishmentModule, APIPlayer)void. The invokeExact call is a
     * statement with no cast, which gives it the void return type the linked type needs.
     */
    private static void notifyJoin(PunishmentModule module, APIPlayer player) {
        Linkage __linkage = Linkage.cells.get(8);
        if (__linkage == null) try {
            __linkage = Linkage.keep(8, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeNotifyJoin()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(8, null, __failure);
        }
        try {
            ((CallSite) __linkage.get()).getTarget().invokeExact(module, player);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeNotifyJoin() {
        final Class<?>[] __parameters = {PunishmentModule.class, APIPlayer.class};
        return MethodType.methodType(Void.TYPE, __parameters);
    }

    /**
     * Uses slot 9. It takes no arguments and returns a PunishmentModule.
     */
    private static PunishmentModule getPunishmentModule() {
        Linkage __linkage = Linkage.cells.get(9);
        if (__linkage == null) try {
            __linkage = Linkage.keep(9, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeGetPunishmentModule()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(9, null, __failure);
        }
        try {
            return (PunishmentModule) ((CallSite) __linkage.get()).getTarget().invokeExact();
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }

    private static MethodType typeGetPunishmentModule() {
        return MethodType.methodType(PunishmentModule.class, new Class<?>[0]);
    }

    /**
     * Uses slot 10 with the same type as asApiPlayer but its own cell. The two sites are linked
     * and cached separately, so one can fail while the other works.
     */
    private static APIPlayer resolveApiPlayer(BukkitAPIPlayer bukkitPlayer) {
        Linkage __linkage = Linkage.cells.get(10);
        if (__linkage == null) try {
            __linkage = Linkage.keep(10, Linkage.callSite(BukkitEventHandler.bootstrapHandle(), MethodHandles.lookup(), "", BukkitEventHandler.typeToApiPlayer()), null);
        } catch (LinkageError __failure) {
            __linkage = Linkage.keep(10, null, __failure);
        }
        try {
            return (APIPlayer) ((CallSite) __linkage.get()).getTarget().invokeExact(bukkitPlayer);
        } catch (Throwable __failure) {
            throw Linkage.pass(__failure);
        }
    }
}
