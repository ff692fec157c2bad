/*
 * Handles the buildserver command for a proxy sender by fetching the core, resolving the sender to
 * an APIPlayer and calling an action on that player with a decoded string argument. Each of those
 * three calls goes through a method handle linked lazily by bootstrap, which splits a target entry
 * into owner class, member name, kind and descriptor and finds a static, virtual or field-access
 * handle. The static initializer must run initConstants, initStrings and initTargets in that
 * order, since strings are indexed through constants and targets copy from strings. Linkage caches
 * each linked call site, or the LinkageError raised while linking it, once per slot.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("buildserver|bs|bserver")
@CommandPermission("system.buildserver")
public class BuildServerCommand extends CoreCommand {

    /**
     * Entries split on strings[1] into owner, name, kind and descriptor, picked by the decimal
     * index bootstrap receives as its name.
     */
    private static String[] targets;
    /**
     * Slot 0 is the player action argument, slot 1 the target separator, and slots 2 to 4 are
     * copied into targets.
     */
    private static String[] strings;
    /**
     * Indexes 2 and 3 are swapped relative to their values, so constants[2] is 3 and constants[3]
     * is 2.
     */
    private static int[] constants;
    /**
     * initTargets sizes this to constants[0], which is zero, so it holds no entries.
     */
    private static Class[] fieldTypes;

    static {
        initConstants();
        initStrings();
        initTargets();
    }

    private static void initConstants() {
        constants = new int[7];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 3;
        constants[3] = 2;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 8;
    }

    @Default
    public void onBuildServer(CommandSender commandSender) {
        // The core is fetched first because the player lookup takes it as its first argument; the
        // sender goes in as Object to match playerLookupType.
        APIPlayer apiPlayer = invokePlayerLookup(invokeCoreLookup(), commandSender);
        invokePlayerAction(apiPlayer, strings[constants[0]]);
    }

    // Decrypts a Base64 DES payload with a key derived from the digest of the given key string
    private static String decryptDes(String obj, String key) {
        try {
            // The digest is cut to constants[6], eight bytes, which is the DES key length.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
            Cipher des = Cipher.getInstance("DES");
            // constants[3] is 2, the value of Cipher.DECRYPT_MODE.
            des.init(constants[3], keySpec);
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is printed and the method returns null, leaving null in the caller's
            // strings slot.
            e.printStackTrace();
        }
        return null;
    }

    private static void initTargets() {
        // constants[2] is 3, giving three target slots.
        targets = new String[constants[2]];
        // Slot 2 takes strings[2], slot 1 strings[3] and slot 0 strings[4].
        targets[constants[3]] = strings[constants[3]];
        targets[constants[1]] = strings[constants[2]];
        targets[constants[0]] = strings[constants[4]];
        fieldTypes = new Class[constants[0]];
    }

    private static void initStrings() {
        // constants[5] is 5; slots 0 and 2 use the XOR decoder, slots 1, 3 and 4 the DES decoder.
        strings = new String[constants[5]];
        strings[constants[0]] = decryptXor("", "");
        strings[constants[1]] = decryptDes("", "");
        strings[constants[3]] = decryptXor("",
                "");
        strings[constants[2]] = decryptDes("",
                "");
        strings[constants[4]] = decryptDes("",
                "");
    }

    // Decodes Base64 and XORs each character with the repeating key
    private static String decryptXor(String obj, String key) {
        // The decoded bytes are read as UTF-8 first, so the XOR runs over chars rather than bytes.
        obj = new String(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = obj.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // keyIndex advances with index, so the key repeats; with a three-char key, the fourth
            // char is XORed with key char 0.
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(sb);
    }

    // Resolves a call site from an encoded "class:name:kind:descriptor" target entry
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument carries the target index as decimal text.
            String[] split = targets[Integer.parseInt(index)].split(strings[constants[1]]);
            Class<?> owner = Class.forName(split[constants[0]]);
            String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // The kind is the length of the third field, not its content: length 0 or 1 means
            // static method, 2 virtual method, 3 getter, 4 static getter, 5 setter, and anything
            // longer static setter.
            int kind = split[constants[2]].length();
            if (kind <= constants[3]) {
                // For method kinds the fourth field is a JVM method descriptor, resolved with this
                // class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(split[constants[3]], BuildServerCommand.class.getClassLoader());
                if (kind == constants[3]) {
                    methodHandle = lookup.findVirtual(owner, name, descriptor);
                } else {
                    methodHandle = lookup.findStatic(owner, name, descriptor);
                }
            } else {
                // For field kinds the fourth field is a decimal index into fieldTypes instead.
                Class fieldType = fieldTypes[Integer.parseInt(split[constants[3]])];
                if (kind == constants[2]) {
                    methodHandle = lookup.findGetter(owner, name, fieldType);
                } else if (kind == constants[4]) {
                    methodHandle = lookup.findStaticGetter(owner, name, fieldType);
                } else if (kind == constants[5]) {
                    methodHandle = lookup.findSetter(owner, name, fieldType);
                } else {
                    methodHandle = lookup.findStaticSetter(owner, name, fieldType);
                }
            }
            // A ConstantCallSite fixes the target, so resolution happens once per call site.
            return new ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // The null returned after a failure is later rejected by Linkage.site as not being a
            // CallSite.
            e.printStackTrace();
        }
        return null;
    }

    private static APIPlayer invokePlayerLookup(CloudBasedCore core, Object sender) {
        // Slot 0 caches this call site; null means it has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // site runs the bootstrap with lookup, name and expected type, then checks the
                // returned target has exactly that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType()), null);
            } catch (LinkageError error) {
                // The LinkageError is cached too, so later calls rethrow it through get without
                // retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static types at this call to match playerLookupType
            // exactly, hence the cast to APIPlayer.
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(core, sender);
        } catch (Throwable thrown) {
            // pass rethrows the throwable unchanged, checked ones included; the throw only
            // satisfies the compiler.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle itself, shared by all three call sites.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(BuildServerCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions become the matching LinkageError so they can be cached
                // like link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType playerLookupType() {
        Class<?>[] parameters = {CloudBasedCore.class, Object.class};
        return MethodType.methodType(APIPlayer.class, parameters);
    }

    private static CloudBasedCore invokeCoreLookup() {
        // Slot 2 caches the core lookup call site, linked the same way as slot 0.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreLookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast must match coreLookupType's return type for invokeExact to accept the call.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreLookupType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    private static void invokePlayerAction(APIPlayer player, String argument) {
        // Slot 3 caches the player action call site; its target returns void, so nothing is cast.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerActionType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerActionType() {
        Class<?>[] parameters = {APIPlayer.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches resolved call sites and handles, or the error raised while linking them
    private static final class Linkage {

        /**
         * Slots: 0 player lookup, 1 bootstrap handle, 2 core lookup, 3 player action.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty slot, so when threads race, the first value wins
            // and every racer reads it back.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is rethrown on every access, so a failed link keeps failing.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the expected MethodType; a mismatch would otherwise surface
                // later inside invokeExact.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Like site, but the bootstrap result is passed through an identity handle of the class in
         * arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters and have a Lookup first.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A cause that is already a LinkageError is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // method and field failures.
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
            // The cause becomes the original cause when present, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Erasure turns the cast into a no-op, so checked throwables escape at run time.
            throw (T) thrown;
        }
    }

}
