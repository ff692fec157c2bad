/*
 * Defines the "locations" command, which resolves the sending player, checks a denial condition
 * and then opens the location collections inventory, or shows command help. Each step does not
 * call its target directly. It goes through a private helper that, on first use, runs bootstrap to
 * build a CallSite and stores the result or the linkage error in its own slot of Linkage.cells,
 * and every later call reuses that slot. bootstrap turns an entry of linkTargets into a virtual,
 * static, getter or setter method handle. The static block must fill intConstants, decodedStrings
 * and linkTargets, in that order, before any helper links.
 */
package net.galrevik.gameapi.locations;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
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

import net.galrevik.gameapi.locations.actions.LocationCollectionsInventoryAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("locations")
@CommandPermission("system.locations.edit")
public class LocationsCommand extends BaseCommand {

    @Default
    @Description("\u00d6ffne das Inventar")
    public static void onDefault(CommandSender sender) {
        // The core is fetched first and passed into the player lookup together with the raw
        // sender.
        APIPlayer apiPlayer = getApiPlayer(getCore(), sender);
        // A denied player gets handleDenied and returns early, so the inventory is never built for
        // them.
        if (isDenied(apiPlayer)) {
            handleDenied(apiPlayer);
            return;
        }
        // The action is constructed from the Bukkit-side player, which is resolved from the API
        // player only after the denial check.
        openInventory(new LocationCollectionsInventoryAction(toBukkitPlayer(apiPlayer)));
    }

    // Resolves the call-site target from the encoded link target entry selected by the call-site name
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType)
            throws IllegalAccessException, NoSuchMethodException {
        try {
            // The call-site name is parsed as an index into linkTargets, and that entry is split
            // on decodedStrings[0]; with intConstants = {0,1,3,2,4,5,7,6,8}, part 0 is the owner
            // class, part 1 the member name, part 3 the access type and part 2 a descriptor or
            // class index.
            String[] refInfo = linkTargets[Integer.parseInt(name)].split(decodedStrings[intConstants[0]]);
            Class<?> ownerClass = Class.forName(refInfo[intConstants[0]]);
            String memberName = refInfo[intConstants[1]];
            String type = refInfo[intConstants[2]];//Access-Type
            MethodHandle handle = null;
            // Only the access type's length matters: 0 or 1 links a static method, 2 a virtual
            // method, 3 a getter, 4 a static getter, 5 a setter and anything longer a static
            // setter.
            if (type.length() <= intConstants[3]) {
                MethodType refMethodType = MethodType.
                        fromMethodDescriptorString(refInfo[intConstants[3]], LocationsCommand.class.getClassLoader());
                if (type.length() == intConstants[3]) {
                    handle = lookup.findVirtual(ownerClass, memberName, refMethodType);
                } else {
                    handle = lookup.findStatic(ownerClass, memberName, refMethodType);
                }
            } else {
                // For field access, part 2 is an index into classes, which gives the field type.
                Class<?> targetClass = classes[Integer.parseInt(refInfo[intConstants[3]])];
                if (type.length() == intConstants[2]) {
                    handle = lookup.findGetter(ownerClass, memberName, targetClass);
                } else if (type.length() == intConstants[4]) {
                    handle = lookup.findStaticGetter(ownerClass, memberName, targetClass);
                } else if (type.length() == intConstants[5]) {
                    handle = lookup.findSetter(ownerClass, memberName, targetClass);
                } else {
                    handle = lookup.findStaticSetter(ownerClass, memberName, targetClass);
                }
            }
            // ConstantCallSite fixes the target, so a member resolved here is reused for the life
            // of the class.
            return new ConstantCallSite(handle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed and null is returned; Linkage.site then rejects the null result
        // because it is not a CallSite.
        return null;
    }

    /**
     * Requires intConstants to be filled already, because both the array size (8) and every slot
     * index come from it.
     */
    private static void initDecodedStrings() {
        // Eight slots, 0 to 7, are each filled once below, since intConstants[3] is 2, [2] is 3,
        // [7] is 6 and [6] is 7.
        decodedStrings = new String[intConstants[8]];
        decodedStrings[intConstants[0]] = decryptXor("", "");
        decodedStrings[intConstants[1]] = decryptWithEmptyAlgorithm("", "");
        decodedStrings[intConstants[3]] = decryptWithEmptyAlgorithm("", "");
        decodedStrings[intConstants[2]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decryptXor("", "");
        decodedStrings[intConstants[5]] = decryptDes("", "");
        decodedStrings[intConstants[7]] = decryptXor("", "");
        decodedStrings[intConstants[6]] = decryptXor("", "");
    }

    /**
     * Copies the decoded entries into a seven-slot table that bootstrap indexes by call-site name,
     * so it must run after initDecodedStrings.
     */
    private static void initLinkTargets() {
        linkTargets = new String[intConstants[6]];
        linkTargets[intConstants[0]] = decodedStrings[intConstants[1]];
        linkTargets[intConstants[2]] = decodedStrings[intConstants[3]];
        linkTargets[intConstants[1]] = decodedStrings[intConstants[2]];
        linkTargets[intConstants[3]] = decodedStrings[intConstants[4]];
        linkTargets[intConstants[7]] = decodedStrings[intConstants[5]];
        linkTargets[intConstants[4]] = decodedStrings[intConstants[7]];
        linkTargets[intConstants[5]] = decodedStrings[intConstants[6]];
        {
            // classes is built with length intConstants[0], which is 0.
            classes = new Class[intConstants[0]];
        }
    }

    /**
     * Worked values: slot 0 is 0x44 & ~0x44 = 0, slot 1 is 0 + 1 = 1, slot 2 is 1 + 2 = 3 and slot
     * 7 is 0x2e ^ 0x28 = 6, so the table reads 0,1,3,2,4,5,7,6,8.
     */
    private static void initIntConstants() {
        intConstants = new int[9];
        intConstants[0] = (0x67 ^ 0x23) & ~(0x03 ^ 0x47);
        intConstants[1] = ("a" + "").indexOf("") + 1;
        intConstants[2] = (" a ").indexOf('a') + 2;
        intConstants[3] = 2;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 7;
        intConstants[7] = 0x2e ^ 0x28;
        intConstants[8] = 8;
    }

    /**
     * Hashes the key text, keeps the first eight bytes (intConstants[8]) as a DES key,
     * Base64-decodes the input, decrypts it and returns UTF-8 text, or null after printing any
     * failure.
     */
    private static String decryptDes(String string, String string2) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest.digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[8]),
                    "DES"
            );
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3],//Decrypt-Mode
                    key);
            return new String(cipher.doFinal(Base64.getDecoder()//Base64-Decodec
                    .decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position modulo the key length, starting at position 0, so a short key repeats.
     */
    private static String decryptXor(String string, String string2) {
        string = new String(Base64.getDecoder()
                .decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] chars = string2.toCharArray();
        int countKey = intConstants[0];
        for (char c : string.toCharArray()) {
            result.append((char) (c ^ chars[countKey % chars.length]));
            countKey++;
        }
        return String.valueOf(result);
    }

    /**
     * Works like decryptDes, but the whole digest becomes the key and the cipher name is the one
     * passed to Cipher.getInstance; it returns null on any failure.
     */
    private static String decryptWithEmptyAlgorithm(String string, String string2) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            SecretKeySpec secretKeySpec = new SecretKeySpec(messageDigest
                    .digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[3], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Filled only by the static block below, which runs once when the class is initialised.
     */
    private static String[] decodedStrings;
    private static String[] linkTargets;
    private static int[] intConstants;
    private static Class[] classes;

    static {
        // Order matters: decodedStrings is sized and indexed by intConstants, and linkTargets
        // copies from decodedStrings.
        initIntConstants();
        initDecodedStrings();
        initLinkTargets();
    }

    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        // Routes help through cell 7 like the other helpers, rather than calling CommandHelp
        // directly.
        showHelp(help);
    }

    /**
     * Cell 0 caches the linkage for this call; a null slot means nothing has been linked yet.
     */
    private static APIPlayer getApiPlayer(CloudBasedCore core, Object commandSender) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            // The bootstrap receives this class's lookup, a call-site name and the expected type
            // (CloudBasedCore, Object) -> APIPlayer, and site checks that the returned target has
            // exactly that type.
            linked = Linkage.keep(0, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    getApiPlayerType()), null);//Call-Typ
        } catch (LinkageError ex) {
            // A LinkageError is stored instead of a site, so later calls rethrow the same error
            // from get without linking again.
            linked = Linkage.keep(0, null, ex);
        }

        try {
            // invokeExact needs the call's static type to match the target exactly, so the
            // APIPlayer cast and the argument types here must stay in step with getApiPlayerType.
            return (APIPlayer) ((CallSite) linked.get())
                    .getTarget().invokeExact(core, commandSender);
        } catch (Throwable ex) {
            // pass rethrows any Throwable, checked ones included, without wrapping; the throw
            // keyword only satisfies the compiler.
            throw Linkage.pass(ex);
        }
    }

    /**
     * Cell 1 caches the handle to this class's bootstrap method, which every other cell uses to
     * build its site.
     */
    private static MethodHandle getBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            linked = Linkage.keep(1, MethodHandles.lookup()
                            .findStatic(LocationsCommand.class,
                                    "",
                                    getBootstrapType()),
                    null);
        } catch (ReflectiveOperationException ex) {
            // Reflective failures are converted into the matching LinkageError, so they are cached
            // like the other cells' errors.
            linked = Linkage.keep(1, null, Linkage.failure(ex));
        } catch (LinkageError ex) {
            linked = Linkage.keep(1, null, ex);
        }
        // get throws the stored error if linking failed, otherwise it returns the handle.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the signature of bootstrap: (Lookup, String, MethodType) -> CallSite.
     */
    private static MethodType getBootstrapType() {
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType getApiPlayerType() {
        Class<?>[] parameterTypes = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameterTypes);
    }

    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    getCoreType()), null);
        } catch (LinkageError ex) {
            linked = Linkage.keep(2, null, ex);
        }

        try {
            // The target takes no arguments, so invokeExact is called empty and its result is cast
            // to CloudBasedCore to fix the call type.
            return (CloudBasedCore) ((CallSite) linked.get())
                    .getTarget().invokeExact();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType getCoreType() {
        Class<?>[] parameterTypes = {};
        return MethodType.methodType(CloudBasedCore.class, parameterTypes);
    }

    /**
     * Uses cell 3; the target must have type (APIPlayer) -> boolean.
     */
    private static boolean isDenied(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    isDeniedType()), null);
        } catch (LinkageError ex) {
            linked = Linkage.keep(3, null, ex);
        }

        try {
            // The primitive boolean cast, not Boolean, is required for invokeExact to match the
            // target's return type.
            return (boolean) ((CallSite) linked.get()).getTarget()
                    .invokeExact(apiPlayer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType isDeniedType() {
        Class<?>[] parameterTypes = {APIPlayer.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Uses cell 4; the call is a statement with no cast, so its type is (APIPlayer) -> void, as
     * handleDeniedType declares.
     */
    private static void handleDenied(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    handleDeniedType()), null);
        } catch (LinkageError ex) {
            linked = Linkage.keep(4, null, ex);
        }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(apiPlayer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType handleDeniedType() {
        Class<?>[] parameterTypes = {APIPlayer.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Uses cell 5 and expects a void target that takes the action.
     */
    private static void openInventory(LocationCollectionsInventoryAction action) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    openInventoryType()), null);
        } catch (LinkageError ex) {
            linked = Linkage.keep(5, null, ex);
        }

        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(action);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType openInventoryType() {
        Class<?>[] parameterTypes = {LocationCollectionsInventoryAction.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Uses cell 6; the cast gives the call type (APIPlayer) -> BukkitAPIPlayer.
     */
    private static BukkitAPIPlayer toBukkitPlayer(APIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    toBukkitPlayerType()), null);
        } catch (LinkageError ex) {
            linked = Linkage.keep(6, null, ex);
        }

        try {
            return (BukkitAPIPlayer) ((CallSite) linked.get())
                    .getTarget().invokeExact(apiPlayer);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType toBukkitPlayerType() {
        Class<?>[] parameterTypes = {APIPlayer.class};
        return MethodType.methodType(BukkitAPIPlayer.class, parameterTypes);
    }

    /**
     * Uses cell 7 and expects a void target that takes the CommandHelp.
     */
    private static void showHelp(CommandHelp help) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) try {
            linked = Linkage.keep(7, Linkage.site(getBootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    showHelpType()), null);
        } catch (LinkageError ex) {
            linked = Linkage.keep(7, null, ex);
        }
        try {
            ((CallSite) linked.get()).getTarget()
                    .invokeExact(help);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType showHelpType() {
        Class<?>[] parameterTypes = {CommandHelp.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Holds either a linked value or the LinkageError raised while linking it, for one call site.
     */
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 to 7; each slot is set at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object newValue, LinkageError error) {
            // compareAndSet lets only the first writer fill a slot; a thread that loses a race
            // discards its own result and returns the winner's, so every caller sees the same
            // link.
            cells.compareAndSet(index, null, new Linkage(newValue, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // Rethrowing the stored error makes a failed link fail the same way on every call.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrapper, Object... varargs) {
            try {
                // The varargs are (lookup, name, type), so varargs[2] is the MethodType that the
                // target must match.
                Object site = bootstrapper.invokeWithArguments(varargs);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodHandle target = ((CallSite) site).getTarget();
                if (!target.type().equals(varargs[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle bootstrapper, Object... varargs) {
            try {
                // Only accepts a bootstrap whose first parameter is a Lookup and that takes at
                // least two parameters.
                if (bootstrapper.type().parameterCount() < 2
                        || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Running the bootstrap result through an identity handle for the class in
                // varargs[2] casts the value to that type, or throws if it does not fit.
                return MethodHandles.identity((Class<?>) varargs[2])
                        .invoke(bootstrapper.invokeWithArguments(varargs));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the later checks override the
            // default IncompatibleClassChangeError, so a NoSuchMethodException becomes a
            // NoSuchMethodError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets a checked exception escape without being declared; the
         * RuntimeException return type is never produced and only allows callers to write throw
         * pass(ex).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
