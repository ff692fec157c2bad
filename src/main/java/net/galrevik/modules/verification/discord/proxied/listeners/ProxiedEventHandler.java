/*
 * Handles a player's post-login on the proxy: if the player is eligible, has a pending
 * verification of the chosen type and has no delayed task under a given key, it schedules a new
 * delayed task with a delay of 600 and submits a VerificationUpdateAction through the core. Every
 * outside call goes through a private static wrapper that links a ConstantCallSite on first use
 * and caches either it or the LinkageError in one slot of Linkage.cells. The bootstrap method
 * builds that call site from an entry of the strings table, splitting it into owner class, member
 * name, type and kind. The static initializer must fill ints, then encryptedStrings, then strings
 * and classes, since each table is indexed or filled from the one before.
 */
package net.galrevik.modules.verification.discord.proxied.listeners;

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

import net.md_5.bungee.api.event.PostLoginEvent;
import net.galrevik.modules.verification.discord.actions.VerificationUpdateAction;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

/**
 * Overrides only onJoin, and every other member is private static, so instances hold no state and
 * all cached linkage lives in the static Linkage.cells array.
 */
public class ProxiedEventHandler extends ProxiedHandler {

    /**
     * Three guards run in order and each returns early, so scheduling and the update action happen
     * only when all three pass.
     */
    @Override
    public void onJoin(ProxiedAPIPlayer player, PostLoginEvent event) {
        // Eligibility is checked first, so the verification lookup and task query below run only
        // for eligible players.
        if(!this.isEligible(player)) return;
        // Fetches the player's verification record for the type that getVerificationType returns,
        // and stops unless isPending accepts it.
        if(!this.isPending(this.getVerificationObject(player, this.getVerificationType()))) return;
        // When hasTask reports a task under key encryptedStrings[0], nothing is scheduled or sent,
        // so repeated joins while that holds do no further work.
        if(this.hasTask(this.getDelayedTask(player, encryptedStrings[0]))) return;

        // The new task is created under key encryptedStrings[1], not the encryptedStrings[0]
        // queried above, and is handed to runDelayed with a delay of 600.
        this.runDelayed(this.createTask(player, encryptedStrings[1]), 600L);

        // The update takes the player's UUID, null as its second argument and a flag computed as
        // ints[1] != 0 from the table that initInts fills.
        VerificationUpdateAction action = new VerificationUpdateAction(this.getUniqueId(player), null, ints[1] != 0);

        // The action goes in as a Runnable, together with the core from getCore, to a target
        // linked with a void (CloudBasedCore, Runnable) type.
        this.execute(this.getCore(), action);
    }



    /**
     * Base64-decodes the input and reads the bytes as UTF-8 text, then XORs each char with the key
     * char at the running index modulo the key length, starting at ints[0]. With start offset s
     * and a 3-char key, char n uses key position (s + n) mod 3, so for s + n = 0, 1, 2, 3 the
     * positions are 0, 1, 2, 0.
     */
    private static String decodeXor(String encryptedString, String key) {
        // Because the decoded bytes become a String first, the key is applied to chars, and any
        // byte run that is not valid UTF-8 has already turned into the replacement character.
        encryptedString = new String(Base64.getDecoder().decode(encryptedString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] keyCharacters = key.toCharArray();
        int keyIndex = ints[0];

        for (char character : encryptedString.toCharArray()) {
            // keyIndex only grows, and the modulo keeps each lookup inside the key; XOR of two
            // chars stays within 16 bits, so the cast back to char loses nothing.
            int decryptedCharacter = character ^ keyCharacters[keyIndex % keyCharacters.length];
            decryptedString.append((char) decryptedCharacter);
            keyIndex++;
        }
        return decryptedString.toString();
    }

    /**
     * Hashes the UTF-8 bytes of the signature, uses the whole digest as key bytes, initialises the
     * cipher in the mode held in ints[2] and runs it over the Base64-decoded input, returning the
     * output as UTF-8 text. Any exception, from an unknown algorithm to bad padding, is printed
     * and gives null, so a table entry filled from here can end up null.
     */
    private static String decryptWithDigest(String encrypted, String signature) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(signature.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Follows decryptWithDigest, but Arrays.copyOf cuts the digest to ints[8] bytes, or pads it
     * with zeros, before it becomes a DES key for a DES cipher.
     */
    private static String decryptDes(String encrypted, String signature) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(signature.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Resolves an encoded member reference (owner, name, descriptor or field type index, kind) into a call site.
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Any failure in parsing or lookup is printed and returns null, and Linkage.site then
        // rejects that null because it is not a CallSite.
        try {
            // The call-site name is parsed as a decimal index into strings, and that entry is
            // split on encryptedStrings[ints[2]], which String.split treats as a regular
            // expression.
            String[] parts = strings[Integer.parseInt(name)].split(encryptedStrings[ints[2]]);
            // Class.forName resolves the owner through this class's defining loader and
            // initialises the class if needed.
            Class<?> clazz = Class.forName(parts[ints[0]]);
            String methodName = parts[ints[1]];
            MethodHandle methodHandle = null;
            // The member kind comes from the length of this part, not its text, so only its number
            // of characters matters.
            int invokeType = parts[ints[3]].length();
            // Lengths up to ints[2] mean methods whose descriptor sits in parts[ints[2]]: equal
            // gives findVirtual, whose handle takes the receiver as its first argument, and
            // smaller gives findStatic.
            if (invokeType <= ints[2]) {
                // The descriptor is resolved with this class's loader, so every class it names
                // must be visible from there.
                MethodType type = MethodType.fromMethodDescriptorString(parts[ints[2]], ProxiedEventHandler.class.getClassLoader());
                if (invokeType == ints[2]) {
                    methodHandle = lookup.findVirtual(clazz, methodName, type);
                } else
                    methodHandle = lookup.findStatic(clazz, methodName, type);
            } else {
                // For fields the same part holds a decimal index into classes instead, giving the
                // field type that the getter and setter lookups need.
                Class<?> returnType = classes[Integer.parseInt(parts[ints[2]])];
                // Lengths equal to ints[3], ints[4] and ints[5] pick instance getter, static
                // getter and instance setter, and any other larger length falls through to a
                // static setter.
                if (invokeType == ints[3])
                    methodHandle = lookup.findGetter(clazz, methodName, returnType);
                else if (invokeType == ints[4])
                    methodHandle = lookup.findStaticGetter(clazz, methodName, returnType);
                else if (invokeType == ints[5])
                    methodHandle = lookup.findSetter(clazz, methodName, returnType);
                else
                    methodHandle = lookup.findStaticSetter(clazz, methodName, returnType);
            }
            // A ConstantCallSite keeps its target for good, so the handle cached in Linkage.cells
            // never changes after linking.
            return new ConstantCallSite(methodHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Links slot 0 on first use: site runs the bootstrap handle with a lookup on this class, a
     * name and the expected (ProxiedAPIPlayer)boolean type. The CallSite or the LinkageError is
     * stored, and later calls reuse the slot, so a failed link throws the same error again instead
     * of retrying.
     */
    private static boolean isEligible(ProxiedAPIPlayer player) {
        Linkage linked = Linkage.cells.get(0);
        // Two threads can both see null and both link, but keep lets only the first store win and
        // returns that stored entry to both.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the target exactly, hence the
            // direct boolean cast and the declared argument type; site has already compared the
            // target type with playerToBooleanType.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked ones included; the throw
            // keyword only satisfies the compiler, since pass never returns.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of this class that has the bootstrap signature;
     * ReflectiveOperationExceptions are turned into matching LinkageErrors by Linkage.failure so
     * that get can throw them unchecked.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ProxiedEventHandler.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // Each linking wrapper calls this inside its try, so a LinkageError thrown here by get is
        // caught there and cached in that wrapper's slot as well.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap's (Lookup, String, MethodType)CallSite shape, which findStatic requires
     * exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType playerToBooleanType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Follows the same lazy link-then-invokeExact pattern as isEligible, on slot 2 with a
     * (VerificationObject)boolean target.
     */
    private static boolean isPending(VerificationObject verificationObject) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", verificationObjectToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(verificationObject);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType verificationObjectToBooleanType() {
        Class<?>[] parameters = {VerificationObject.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses slot 3, and the target takes both the player and the verification type, in that order.
     */
    private static VerificationObject getVerificationObject(ProxiedAPIPlayer player, VerificationType verificationType) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", verificationObjectGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (VerificationObject) ((CallSite) linked.get()).getTarget().invokeExact(player, verificationType);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType verificationObjectGetterType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class, VerificationType.class};
        return MethodType.methodType(VerificationObject.class, parameters);
    }

    /**
     * Uses slot 4, and the target takes no arguments, so invokeExact is called with none and only
     * the result type is checked.
     */
    private static VerificationType getVerificationType() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", verificationTypeGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (VerificationType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType verificationTypeGetterType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(VerificationType.class, parameters);
    }

    /**
     * Uses slot 5, with a (DelayedActionTask)boolean target, and the argument may be whatever
     * getDelayedTask returned.
     */
    private static boolean hasTask(DelayedActionTask task) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskToBooleanType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType taskToBooleanType() {
        Class<?>[] parameters = {DelayedActionTask.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Uses slot 6, with a (ProxiedAPIPlayer, String)DelayedActionTask target.
     */
    private static DelayedActionTask getDelayedTask(ProxiedAPIPlayer player, String key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType taskGetterType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class, String.class};
        return MethodType.methodType(DelayedActionTask.class, parameters);
    }

    /**
     * Uses slot 7, and the target returns void, so invokeExact stands as a statement with no cast,
     * which matches a void return type exactly.
     */
    private static void runDelayed(DelayedActionTask task, long delay) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskAndLongType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType taskAndLongType() {
        Class<?>[] parameters = {DelayedActionTask.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Shares taskGetterType with getDelayedTask but links and caches in its own slot 8.
     */
    private static DelayedActionTask createTask(ProxiedAPIPlayer player, String key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses slot 9, with a (ProxiedAPIPlayer)UUID target.
     */
    private static UUID getUniqueId(ProxiedAPIPlayer player) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToUuidType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType playerToUuidType() {
        Class<?>[] parameters = {ProxiedAPIPlayer.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Uses slot 10, and like runDelayed it invokes a void target as a plain statement.
     */
    private static void execute(CloudBasedCore core, Runnable runnable) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreAndRunnableType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(core, runnable);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreAndRunnableType() {
        Class<?>[] parameters = {CloudBasedCore.class, Runnable.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses slot 11, the last of the twelve slots in Linkage.cells.
     */
    private static CloudBasedCore getCore() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreGetterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreGetterType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Each instance records one linking outcome, either a value or a LinkageError, and is never
     * changed after construction.
     */
    private static final class Linkage {

        /**
         * Slots 0 to 11 belong to isEligible, bootstrapHandle and the ten other wrappers, one
         * each, so a new wrapper needs both a new index and a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, so the first outcome stays even if a
         * later thread linked differently; the re-read returns whichever entry won.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown as the same instance on every call, and a stored value is
         * returned uncast for the caller to cast.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Invokes the bootstrap with the given arguments, where args[2] must be the expected
         * MethodType, and accepts only a CallSite whose target has exactly that type.
         */
        static Object site(MethodHandle bsm, Object... args) {
            try {
                Object result = bsm.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Exact equality is needed because every caller uses invokeExact on the target.
                if (((CallSite) result).getTarget().type().
                        equals(args[2])) {
                    return result;
                }
                throw new WrongMethodTypeException();
            } catch (Error error) {
                throw error;
            } catch (Throwable fail) {
                throw new BootstrapMethodError(fail);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable fail) {
                throw new BootstrapMethodError(fail);
            }
        }

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned
         * directly; otherwise the type picks IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError, with IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(failure.getMessage());
            }
            // Uses the exception's own cause when there is one, else the exception itself, so the
            // root failure stays in the stack trace.
            error.initCause((failure.getCause() == null ? failure : failure.getCause()));
            return error;
        }

        /**
         * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown
         * without being declared or wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            throw (T) failure;
        }
    }static {
        // Must run first, because the other two initialisers index every array through ints.
        initInts();
        // Must come before initStrings, which copies its entries from here; an entry whose
        // decryption fails is stored as null.
        initEncryptedStrings();
        // Also fills classes, the field-type table that bootstrap reads for the getter and setter
        // kinds.
        initStrings();
    }private static void initInts(){ints = new int[14];ints[0] = (0x79 ^ 0x5a) &~(0x76 ^ 0x55);ints[1] = " ".length();ints[2] = "  ".length();ints[3] = "   ".length();ints[4] = 0x29 ^ 0x2d;ints[5] = 0x1b ^ 0x1e;ints[6] = 0x46 ^ 0x4c;ints[7] = 0xe9 ^ 0xaa ^ (0x5d ^ 0x17);ints[8] = 0x34 ^ 0x3c;ints[9] = 0x42 ^ 0x44;ints[10] = 0x67 ^ 0x7c ^ (0x73 ^ 0x6f);ints[11] = 0xae ^ 0xc5 ^ (0x55 ^ 0x35);ints[12] = 110 + 29-60+72^73 + 25 - -28 + 29;ints[13] = 35 + 24 - 15 + 157^42 + 91 - -56 + 7;}private static void initEncryptedStrings(){encryptedStrings = new String[ints[13]];encryptedStrings[ints[0]] = decryptWithDigest("", "");encryptedStrings[ints[1]] = decodeXor("", "");encryptedStrings[ints[2]] = decryptWithDigest("", "");encryptedStrings[ints[3]] = decryptWithDigest("", "");encryptedStrings[ints[4]] = decryptWithDigest("", "");encryptedStrings[ints[5]] = decodeXor("", "");encryptedStrings[ints[9]] = decryptWithDigest("", "");encryptedStrings[ints[10]] = decryptWithDigest("", "");encryptedStrings[ints[8]] = decryptDes("", "");encryptedStrings[ints[7]] = decryptDes("", "");encryptedStrings[ints[6]] = decryptDes("", "");encryptedStrings[ints[11]] = decryptDes("", "");encryptedStrings[ints[12]] = decodeXor("", "");}private static void initStrings(){strings = new String[ints[6]];strings[ints[3]] = encryptedStrings[ints[3]];strings[ints[7]] = encryptedStrings[ints[4]];strings[ints[8]] = encryptedStrings[ints[5]];strings[ints[1]] = encryptedStrings[ints[9]];strings[ints[9]] = encryptedStrings[ints[10]];strings[ints[10]] = encryptedStrings[ints[8]];strings[ints[4]] = encryptedStrings[ints[7]];strings[ints[0]] = encryptedStrings[ints[6]];strings[ints[2]] = encryptedStrings[ints[11]];strings[ints[5]] = encryptedStrings[ints[12]];classes = new Class[ints[1]];classes[ints[0]] = VerificationType.class;}private static String[] strings;private static String[] encryptedStrings;private static Class[] classes;private static int[] ints;}
