/*
 * Registers a command, under the aliases motd and motds and gated by a permission node, whose
 * default handler opens the main MOTD inventory for the sender. onOpen gets a cloud core and an
 * API player for the sender. If a check on that player returns true, it passes the player to
 * sendApiPlayer and stops. Otherwise it resolves the Bukkit player from the API player's UUID and
 * opens a MotdMainInventoryAction for it. Each call goes through a private helper that links a
 * CallSite via the bootstrap method on first use and caches it, or its linking error, in a fixed
 * slot of Linkage.cells; the static initializer must fill intConstants before encodedStrings and
 * memberNames, since both are built by indexing through it.
 */
package net.galrevik.modules.motd.bukkit.commands;

import co.aikar.commands.BaseCommand;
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.motd.bukkit.actions.MotdMainInventoryAction;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("motd|motds")
@CommandPermission("system.motd.edit")
public class MotdCommand extends BaseCommand {

    /**
     * Runs when the command is given with no subcommand; the description string is the help text
     * shown for it.
     */
    @Default
    @Description("\u00d6ffne das Motd Inventory")
    public static void onOpen(CommandSender sender) {
        // Slot 0 call site, fed the core from slot 2 and the raw sender.
        APIPlayer player = getApiPlayer(getCloudCore(), sender);
        // When the slot 3 check is true, the player goes to the slot 4 call and no inventory is
        // opened.
        if (checkApiPlayer(player)) {
            sendApiPlayer(player);
            return;
        }
        // Reads a core through slot 7 rather than reusing slot 2, converts it to a BukkitCore
        // through slot 6, then resolves the Bukkit player through slot 5 using the UUID from slot
        // 8.
        BukkitAPIPlayer api = getBukkitPlayer(getBukkitCore(getCloudCoreSecond()), getPlayerUuid(player));
        MotdMainInventoryAction action = new MotdMainInventoryAction(api);
        // The slot 9 call site receives the action and returns nothing.
        openInventory(action);
    }

    /**
     * Ten ints filled by initIntConstants, used as array indexes, the DES key length and the
     * cipher mode.
     */
    private static int[] intConstants;
    /**
     * Nine strings; entry 0 is the separator bootstrap splits member entries on, and entries 1 to
     * 8 feed memberNames.
     */
    private static String[] encodedStrings;
    /**
     * Member entries indexed by the bootstrap's string argument; each splits into owner class,
     * member name, descriptor or type index, and a kind marker.
     */
    private static String[] memberNames;
    /**
     * Field types looked up by index for getter and setter handles; initNames creates it with
     * length intConstants[0], which is 0.
     */
    private static Class[] parameterTypes;
    // Resolves a member handle from the decoded name table; the length of the fourth part selects the handle kind.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws IllegalAccessException, NoSuchMethodException {
        try {
            // A non-numeric or out-of-range index throws here and is caught below, so bootstrap
            // returns null.
            String[] parts = memberNames[Integer.parseInt(index)].split(encodedStrings[0]);
            Class<?> owner = Class.forName(parts[0]);
            String name = parts[1];
            MethodHandle handle = null;
            // Only the length of the fourth part matters: 0 or 1 picks a static method, 2 a
            // virtual method, 3 an instance getter, 4 a static getter, 5 an instance setter, and 6
            // or more a static setter.
            int kind = parts[3].length();
            if (kind <= 2) {
                // The descriptor is resolved with this class's loader so its types are the ones
                // this class sees.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[2],MotdCommand.class.getClassLoader());
                if (kind == 2) {
                    handle = lookup.findVirtual(owner, name, descriptor);
                }
                else {
                    handle = lookup.findStatic(owner, name, descriptor);
                }
            }
            else {
                // For field kinds the third part is a numeric index into parameterTypes instead of
                // a descriptor.
                Class<?> fieldType = parameterTypes[Integer.parseInt(parts[2])];
                if (kind == 3) {
                    handle = lookup.findGetter(owner, name, fieldType);
                }
                else if (kind == 4) {
                    handle = lookup.findStaticGetter(owner, name, fieldType);
                }
                else if (kind == 5) {
                    handle = lookup.findSetter(owner, name, fieldType);
                }
                else {
                    handle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite never changes target, so each slot is looked up once.
            return new ConstantCallSite(handle);
        }
        catch (Exception exception) {
            // Any failure is printed and becomes a null result; Linkage.createSite then rejects
            // the null, which is not a CallSite, with a BootstrapMethodError.
            exception.printStackTrace();
            return null;
        }
    }
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object sender) {
        // Reading the slot first means only the first call, or racing first calls, pay for
        // linking.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes the string argument and the expected type to bootstrap; createSite also
                // checks the returned target has exactly this type so invokeExact below matches.
                linked = Linkage.keep(0, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.apiPlayerType()), null);
            }
            catch (LinkageError error) {
                // Linking errors are cached too, so every later call rethrows the same error
                // instead of relinking.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types at this call to equal the target type, which is
            // why the cast sits in the same expression.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        }
        catch (Throwable thrown) {
            // Exceptions from the target, checked ones included, propagate unwrapped because pass
            // rethrows as is.
            throw Linkage.pass(thrown);
        }
    }
    private static CloudBasedCore getCloudCore() {
        // Slot 2 holds a no-argument call site returning a CloudBasedCore; caching and error
        // handling follow getApiPlayer.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.cloudCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Base64-decodes the input, decrypts it with a key built from the whole digest of value, and
     * reads the result as UTF-8; any failure prints the trace and yields null.
     */
    private static String decryptDesVariant(String encrypted, String value) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                    MessageDigest.getInstance("".replace("","")).digest(value.getBytes(StandardCharsets.UTF_8))
                    ,
                    "".replace("","")
            );
            Cipher cipher = Cipher.getInstance("");
            // The mode comes from intConstants[3], which is 2.
            cipher.init(intConstants[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    private static void initEncodedStrings() {
        // Fixed size 9: initNames reads entries 1 to 8 and bootstrap reads entry 0.
        encodedStrings = new String[9];
        encodedStrings[0] = decryptDes("", "");
        encodedStrings[1] = decryptDes("", "");
        encodedStrings[2] = decodeXor("", "");
        encodedStrings[3] = decryptDes("", "");
        encodedStrings[4] = decryptDesVariant("", "");
        encodedStrings[5] = decryptDes("", "");
        encodedStrings[6] = decodeXor("", "");
        encodedStrings[7] = decryptDesVariant("", "");
        encodedStrings[8] = decodeXor("", "");
    }
    private static boolean checkApiPlayer(APIPlayer player) {
        // Slot 3 returns a primitive boolean, so the cast must be to boolean, not Boolean, for
        // invokeExact to match.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.booleanPlayerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static CloudBasedCore getCloudCoreSecond() {
        // Slot 7 has the same type as slot 2 but is linked and cached on its own, so the two may
        // resolve to different members.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.cloudCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static UUID getPlayerUuid(APIPlayer player) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.uuidType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void openInventory(MotdMainInventoryAction action) {
        // Slot 9 has a void type, so the target's result is neither cast nor used.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.inventoryType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(action);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static BukkitAPIPlayer getBukkitPlayer(BukkitCore bukkitCore, UUID uuid) {
        // Slot 5 takes the BukkitCore and UUID in that order, matching bukkitPlayerType.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.bukkitPlayerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore, uuid);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static BukkitCore getBukkitCore(CloudBasedCore core) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.bukkitCoreType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static void sendApiPlayer(APIPlayer player) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.createSite(getBootstrapHandle(), MethodHandles.lookup(), "", Linkage.voidPlayerType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static String decodeXor(String encoded, String key) {
        // The input is Base64-decoded and read as UTF-8 first, so the XOR works on chars rather
        // than raw bytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = key.toCharArray();
        // Starts at key position intConstants[0], which is 0; with a three-char key, input chars
        // 0, 1, 2, 3 use key chars 0, 1, 2, 0.
        int counter = intConstants[0];
        for (char c : encoded.toCharArray()) {
            // An empty key makes the modulo divide by zero and throws ArithmeticException on the
            // first input char.
            builder.append((char) (c ^ chars[counter % chars.length]));
            ++counter;
        }
        return String.valueOf(builder);
    }
    private static String decryptDes(String encrypted, String value) {
        try {
            // DES keys are 8 bytes, so Arrays.copyOf cuts the digest to intConstants[6], which is
            // 8.
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("".replace("","")).digest(value.getBytes(StandardCharsets.UTF_8)), intConstants[6])
                    ,
                    "DES"
            );
            Cipher cipher = Cipher.getInstance("DES");
            // Same mode value 2 as decryptDesVariant.
            cipher.init(intConstants[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    private static void initIntConstants() {
        intConstants = new int[10];
        // Traced: 0x49^0x7C^0x09 is 0x3C, and 0x1C^0x20^-1 is ~0x3C, so the AND gives 0.
        intConstants[0] = ((0x49 ^ 0x7C ^ (0xB6 ^ 0xBF)) & (0x90 ^ 0x8C ^ (0x40 ^ 0x60) ^ -" ".length()));
        // Entries 1 to 9 come out as 1, 3, 2, 4, 5, 8, 7, 6 and 9.
        intConstants[1] = " ".length();
        intConstants[2] = "   ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = (0x55 ^ 0x51);
        intConstants[5] = (0x77 ^ 0x72);
        intConstants[6] = (0x43 ^ 0x4B);
        intConstants[7] = (0x8A ^ 0x8D);
        intConstants[8] = (0x7A ^ 0x7C);
        intConstants[9] = (0xBC ^ 0xB5);
    }
    private static void initNames() {
        // Length intConstants[6], which is 8, so valid indexes run 0 to 7.
        memberNames = new String[intConstants[6]];
        // With the traced values, name 0 takes string 1, 7 takes 2, 2 takes 3, 5 takes 4, 1 takes
        // 5, 6 takes 6, 4 takes 7 and 3 takes 8, so each name slot is filled once.
        memberNames[intConstants[0]] = encodedStrings[intConstants[1]];
        memberNames[intConstants[7]] = encodedStrings[intConstants[3]];
        memberNames[intConstants[3]] = encodedStrings[intConstants[2]];
        memberNames[intConstants[5]] = encodedStrings[intConstants[4]];
        memberNames[intConstants[1]] = encodedStrings[intConstants[5]];
        memberNames[intConstants[8]] = encodedStrings[intConstants[8]];
        memberNames[intConstants[4]] = encodedStrings[intConstants[7]];
        memberNames[intConstants[2]] = encodedStrings[intConstants[6]];
        parameterTypes = new Class[intConstants[0]];
    }
    static {
        // Runs once at class initialization, before any handler can be called.
        initIntConstants();
        initEncodedStrings();
        initNames();
    }

    private static MethodHandle getBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Cached in slot 1 so all nine call-site helpers share one handle, looked up with
                // the signature from bootstrapType.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(MotdCommand.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective failures are converted to the matching LinkageError so a slot only
                // ever stores that error type.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If lookup failed, get rethrows the stored error here, on this and every later call.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches bootstrap's parameters, Lookup, String and MethodType, with a CallSite result.
        final Class<?>[] array = new Class[3];
        array[0] = MethodHandles.Lookup.class;
        array[1] = String.class;
        array[2] = MethodType.class;
        return MethodType.methodType((Class<?>)CallSite.class, array);
    }

    // Caches each linked call site, or the error raised while linking it, once per slot.
    private static final class Linkage
    {
        /**
         * The linked CallSite or MethodHandle; null when error is set.
         */
        final Object value;
        final LinkageError error;
        /**
         * Ten slots, 0 to 9: one per call-site helper plus slot 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet stores only into an empty slot, so among racing callers the first
            // Linkage wins, and re-reading returns that winner rather than this caller's object.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }

        Object get() {
            // A stored error takes precedence over the value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object createSite(final MethodHandle methodHandle, final Object... array) {
            try {
                // array holds the lookup, the name string and the expected MethodType, in
                // bootstrap's parameter order.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Compares against array[2], the expected type; a mismatch throws
                // WrongMethodTypeException, which the catch below wraps in BootstrapMethodError.
                if (!((CallSite)invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                // Errors pass through unwrapped so the callers' LinkageError catch can cache them.
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object createConstant(final MethodHandle methodHandle, final Object... array) {
            try {
                // Rejects handles with fewer than two parameters or whose first parameter is not
                // Lookup.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invokes the handle and passes its result through identity on the class in
                // array[2], which casts it to that type.
                return MethodHandles.identity((Class<?>)array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned directly.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError)ex.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the checks below replace it for access,
            // missing-method and missing-field failures.
            Object o = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                o = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                o = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                o = new NoSuchFieldError(ex.getMessage());
            }
            ((Throwable)o).initCause((ex.getCause() == null) ? ex : ex.getCause());
            return (LinkageError)o;
        }

        // Rethrows any throwable unchecked.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The cast to T is erased, so the original throwable is thrown unchanged; the
            // RuntimeException return type lets callers write throw pass(t).
            throw (T)t;
        }

        /**
         * (CloudBasedCore, Object) to APIPlayer, matching the slot 0 call in getApiPlayer.
         */
        static MethodType apiPlayerType() {
            final Class<?>[] array = new Class[2];
            array[0] = CloudBasedCore.class;
            array[1] = Object.class;
            return MethodType.methodType((Class<?>)APIPlayer.class, array);
        }

        /**
         * No parameters and a CloudBasedCore result; used by both slot 2 and slot 7.
         */
        static MethodType cloudCoreType() {
            final Class<?>[] array = new Class[0];
            return MethodType.methodType((Class<?>)CloudBasedCore.class, array);
        }

        /**
         * Boolean.TYPE gives the primitive boolean result slot 3 must return.
         */
        static MethodType booleanPlayerType() {
            final Class<?>[] array = new Class[1];
            array[0] = APIPlayer.class;
            return MethodType.methodType((Class<?>)Boolean.TYPE, array);
        }

        /**
         * Void.TYPE gives the void result used by slot 4.
         */
        static MethodType voidPlayerType() {
            final Class<?>[] array = new Class[1];
            array[0] = APIPlayer.class;
            return MethodType.methodType((Class<?>)Void.TYPE, array);
        }

        static MethodType bukkitPlayerType() {
            final Class<?>[] array = new Class[2];
            array[0] = BukkitCore.class;
            array[1] = UUID.class;
            return MethodType.methodType((Class<?>)BukkitAPIPlayer.class, array);
        }

        /**
         * CloudBasedCore to BukkitCore, matching slot 6.
         */
        static MethodType bukkitCoreType() {
            final Class<?>[] array = new Class[1];
            array[0] = CloudBasedCore.class;
            return MethodType.methodType((Class<?>)BukkitCore.class, array);
        }

        /**
         * APIPlayer to UUID, matching slot 8.
         */
        static MethodType uuidType() {
            final Class<?>[] array = new Class[1];
            array[0] = APIPlayer.class;
            return MethodType.methodType((Class<?>)UUID.class, array);
        }

        /**
         * Takes the action and returns void, matching slot 9.
         */
        static MethodType inventoryType() {
            final Class<?>[] array = new Class[1];
            array[0] = MotdMainInventoryAction.class;
            return MethodType.methodType((Class<?>)Void.TYPE, array);
        }

        static {
            // Length 10 covers the highest slot used, 9.
            cells = new AtomicReferenceArray<Linkage>(10);
        }
    }
}
