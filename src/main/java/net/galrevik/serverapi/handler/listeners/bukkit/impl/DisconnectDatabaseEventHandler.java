/*
 * Runs a fixed sequence of calls when a player quits, with every call made through a lazily linked
 * dynamic call site instead of a direct call. onPlayerQuit converts the BukkitAPIPlayer once per
 * step and feeds the results through five get-then-save pairs. It then hands two Runnables to
 * scheduling targets: one reads and saves statistics twice, and the other, given the delay 20L,
 * may return early or else runs seven clear calls. Each private static wrapper owns one slot of
 * Linkage.cells, links its target on first use through bootstrapHandle and Linkage.site, and
 * caches either the CallSite or the LinkageError. The static initializer must fill ints, then
 * encodedStrings, then names, because bootstrap reads all three arrays when it resolves a target.
 */
package net.galrevik.serverapi.handler.listeners.bukkit.impl;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;

import net.galrevik.gameapi.inventory.RedisSavedInventory;
import net.galrevik.gameapi.statistics.RedisStatistics;
import net.galrevik.modules.friend.model.RedisFriends;
import net.galrevik.modules.punishment.model.RedisPunishmentPlayer;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Marked with HandlerPriority.HIGHEST. Every helper below is static, so all instances share the
 * arrays filled once at class initialization and the one table of Linkage cells.
 */
@EventHandler(priority = HandlerPriority.HIGHEST)
public class DisconnectDatabaseEventHandler extends BukkitHandler {

    /**
     * The event argument is never read; only the player drives the work. Each step calls its own
     * converter wrapper instead of reusing one APIPlayer, so every conversion goes through a
     * separate call-site slot that is linked and cached on its own.
     */
    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {

        // Nested calls run from the inside out: asApiPlayer (cell 3) converts the player,
        // toRedisPlayer (cell 2) builds a RedisPlayer from it, and saveRedisPlayer (cell 0)
        // consumes it. Any throwable from a target escapes through Linkage.pass, so a failure here
        // skips every later step, including both scheduling calls.
        saveRedisPlayer(toRedisPlayer(asApiPlayer(player)));

        // Same get-then-save shape for RedisPunishmentPlayer, using cells 6, 5 and 4, in that
        // order of execution.
        savePunishmentPlayer(getPunishmentPlayer(asApiPlayerForPunishment(player)));

        // Statistics pass on cells 9, 8 and 7. The same RedisStatistics types are used again
        // inside the async Runnable, but through different cells.
        saveStatistics(getStatistics(asApiPlayerForStatistics(player)));

        // Friends pass on cells 12, 11 and 10.
        saveFriends(getFriends(asApiPlayerForFriends(player)));

        // Saved-inventory pass on cells 15, 14 and 13; this is the last step done directly inside
        // onPlayerQuit.
        saveSavedInventory(getSavedInventory(asApiPlayerForInventory(player)));

        // getCore (cell 17) runs now, but the lambda is only handed to the runAsync target (cell
        // 16); when and on which thread its body runs is decided by that target. The lambda
        // captures the player reference, not any APIPlayer computed above.
        runAsync(getCore(), () -> {
            // Reads statistics through cells 20 and 19 and saves them through cell 18; these are
            // separate slots from the synchronous statistics pass.
            saveStatisticsInRunnable(getStatisticsInRunnable(asApiPlayerForRunnable(player)));
            // A second read and save of statistics through cells 23, 22 and 21, run only after the
            // previous statement returns normally.
            saveStatisticsInDelayed(getStatisticsInDelayed(asApiPlayerForDelayedStatistics(player)));
        });

        // runTaskLater (cell 24) returns an int that is dropped here. The delay 20L is passed as a
        // long to match the long.class slot in the linked type exactly.
        runTaskLater(getCoreForTask(), () -> {
            // The return leaves only the lambda; when shouldSkip (cell 26) reports true, none of
            // the seven clear calls below run.
            if(shouldSkip(player)) return;

            // Each clear call gets a fresh conversion through its own cell: data uses cells 28 and
            // 27.
            clearPlayerData(asApiPlayerForData(player));

            // Cache, session, records, state, links, tasks and flags follow in fixed order on cell
            // pairs 30/29 up to 42/41. An exception in any one stops the rest.
            clearPlayerCache(asApiPlayerForCache(player));
            clearPlayerSession(asApiPlayerForSession(player));
            clearPlayerRecords(asApiPlayerForRecords(player));
            clearPlayerState(asApiPlayerForState(player));
            clearPlayerLinks(asApiPlayerForLinks(player));
            clearPlayerTasks(asApiPlayerForTasks(player));
            // Last call in the delayed body, on cells 42 and 41, the highest slot in
            // Linkage.cells.
            clearPlayerFlags(asApiPlayerForFlags(player));
        }, 20L);
    }

    /**
     * Decoded string table; initEncodedStrings fills it, and initNames later copies entries out of
     * it. bootstrap reads its slot at ints[0] as the separator for splitting a names entry.
     */
    private static String[] encodedStrings;
    /**
     * Small integer constants used as indices and sizes everywhere else; initInts must run before
     * anything reads them.
     */
    private static int[] ints;
    /**
     * Lookup table for field types, indexed by the number in a names entry when a field access is
     * linked.
     */
    private static java.lang.Class[] classes;
    /**
     * Target descriptions indexed by call-site number. Each entry holds class name, member name, a
     * kind marker and either a method descriptor or a classes index, joined by the separator.
     */
    private static String[] names;

    static {
        // Order matters: the decoders index ints, initNames copies from encodedStrings, and
        // bootstrap needs all three arrays, so reordering these calls would read null arrays.
        initInts();
        initEncodedStrings();
        initNames();
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key, cycling through
     * the key characters.
     */
    private static String decodeXor(String input, String key) {
        input = new String(java.util.Base64.getDecoder().decode(input.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyArray = key.toCharArray();
        // j starts at the same constant as i and advances in step with it, so key position and
        // input position stay aligned; the modulo wraps j around the key length.
        int j = ints[0];
        char[] inputArray = input.toCharArray();
        for (int i = ints[0]; i < inputArray.length; i++) {
            // XOR of two chars yields an int, so the cast back to char keeps each output unit 16
            // bits wide.
            sb.append((char) (inputArray[i] ^ keyArray[j++ % keyArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Decrypts Base64 text with a DES key made from a digest of the key string. On any failure it
     * prints the stack trace and returns null, which leaves a null slot in encodedStrings.
     */
    private static String desDecrypt(String code, String key) {
        try {
            // Arrays.copyOf cuts the digest, or zero-pads it, to ints[15] bytes before it is
            // wrapped as the key.
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), ints[15]), "DES");
            javax.crypto.Cipher cipher = Cipher.getInstance("DES");
            // ints[3] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to decrypt.
            cipher.init(ints[3], keySpec);
            // The ciphertext is Base64-decoded first, and the plaintext bytes are read back as
            // UTF-8.
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(code.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bootstrap that turns a call-site number into a ConstantCallSite. It can bind a virtual or
     * static method, or a getter or setter for an instance or static field, all resolved through
     * the caller's Lookup so that access checks use the caller's rights.
     */
    private static CallSite bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String string, java.lang.invoke.MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The string argument is parsed as a decimal index into names, and the entry is split
            // on the separator held in encodedStrings[ints[0]].
            String[] parts = names[Integer.parseInt(string)].split(encodedStrings[ints[0]]);
            // The class is loaded by name with Class.forName, which also initializes it. parts[1]
            // (ints[1] is 1) holds the member name.
            java.lang.Class<?> clazz = java.lang.Class.forName(parts[ints[0]]);
            String name = parts[ints[1]];
            java.lang.invoke.MethodHandle methodHandle = null;
            // The kind is encoded as the length of parts[3] (ints[2] is 3), so only the number of
            // characters matters, not their content.
            int kind = parts[ints[2]].length();
            // Lengths up to 2 (ints[3]) mean a method: length 2 binds a virtual method, and
            // anything shorter binds a static one. Longer markers mean a field access.
            if (kind <= ints[3]) {
                // parts[2] is a JVM method descriptor, parsed with this class's loader so project
                // types in it can be resolved.
                java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(parts[ints[3]], DisconnectDatabaseEventHandler.class.getClassLoader());
                methodHandle = (kind == ints[3]) ? lookup.findVirtual(clazz, name, methodType) : lookup.findStatic(clazz, name, methodType);
            } else {
                // For fields, parts[2] is instead a decimal index into classes that supplies the
                // field type.
                java.lang.Class<?> clazz1 = classes[java.lang.Integer.parseInt(parts[ints[3]])];
                // Length 3 gives an instance getter, ints[4] a static getter, ints[5] an instance
                // setter, and any other length a static setter.
                methodHandle = (kind == ints[2]) ? lookup.findGetter(clazz, name, clazz1) : (kind == ints[4]) ? lookup.findStaticGetter(clazz, name, clazz1) : (kind == ints[5]) ? lookup.findSetter(clazz, name, clazz1) : lookup.findStaticSetter(clazz, name, clazz1);
            }
            // A ConstantCallSite never changes target, so the handle is fixed for the life of the
            // cell that caches it.
            return new java.lang.invoke.ConstantCallSite(methodHandle);
        } catch (Exception e) {
            // Failures print a stack trace and return null; Linkage.site then rejects the null
            // result because it is not a CallSite.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Variant of desDecrypt that uses the whole digest as the key and takes both the key algorithm
     * and the cipher transformation from string arguments; it has the same null-on-failure
     * behaviour.
     */
    private static String decryptDesBlank(String code, String key) {
        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(java.security.MessageDigest.getInstance("").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8)), "");
            javax.crypto.Cipher cipher = Cipher.getInstance("");
            // Same DECRYPT_MODE value as in desDecrypt.
            cipher.init(ints[3], keySpec);
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(code.getBytes(java.nio.charset.StandardCharsets.UTF_8))), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the array with ints[25] slots in a scattered index order. Each slot comes from one of
     * the three decoders, so any slot may be null if its decoder failed.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[ints[25]];
        // Only this slot is read directly elsewhere, as the separator in bootstrap; the rest reach
        // bootstrap through names.
        encodedStrings[ints[0]] = decodeXor("", "");
        encodedStrings[ints[1]] = desDecrypt("", "");
        encodedStrings[ints[3]] = decryptDesBlank("", "");
        encodedStrings[ints[2]] = decodeXor("", "");
        encodedStrings[ints[4]] = decodeXor("", "");
        encodedStrings[ints[5]] = decryptDesBlank("", "");
        encodedStrings[ints[11]] = decryptDesBlank("", "");
        encodedStrings[ints[13]] = desDecrypt("", "");
        encodedStrings[ints[15]] = desDecrypt("", "");
        encodedStrings[ints[14]] = decodeXor("", "");
        encodedStrings[ints[8]] = desDecrypt("", "");
        encodedStrings[ints[10]] = decodeXor("", "");
        encodedStrings[ints[20]] = decryptDesBlank("", "");
        encodedStrings[ints[21]] = decryptDesBlank("", "");
        encodedStrings[ints[22]] = desDecrypt("", "");
        encodedStrings[ints[23]] = decodeXor("", "");
        encodedStrings[ints[19]] = decryptDesBlank("", "");
        encodedStrings[ints[24]] = desDecrypt("", "");
        encodedStrings[ints[18]] = desDecrypt("", "");
        encodedStrings[ints[7]] = desDecrypt("", "");
        encodedStrings[ints[16]] = desDecrypt("", "");
        encodedStrings[ints[9]] = desDecrypt("", "");
        encodedStrings[ints[17]] = decryptDesBlank("", "");
        encodedStrings[ints[12]] = decryptDesBlank("", "");
        encodedStrings[ints[6]] = desDecrypt("", "");
    }

    /**
     * Builds names by copying encodedStrings entries into permuted positions, so a call-site
     * number maps to an entry through this index table and not by matching position.
     */
    private static void initNames() {
        // Sized by ints[6]; every later store must use an index below that value.
        names = new String[ints[6]];
        names[ints[7]] = encodedStrings[ints[1]];
        names[ints[0]] = encodedStrings[ints[3]];
        names[ints[5]] = encodedStrings[ints[2]];
        names[ints[8]] = encodedStrings[ints[4]];
        names[ints[9]] = encodedStrings[ints[5]];
        names[ints[10]] = encodedStrings[ints[11]];
        names[ints[12]] = encodedStrings[ints[13]];
        names[ints[14]] = encodedStrings[ints[15]];
        names[ints[16]] = encodedStrings[ints[14]];
        names[ints[17]] = encodedStrings[ints[8]];
        names[ints[18]] = encodedStrings[ints[10]];
        names[ints[19]] = encodedStrings[ints[20]];
        names[ints[2]] = encodedStrings[ints[21]];
        names[ints[22]] = encodedStrings[ints[22]];
        names[ints[4]] = encodedStrings[ints[23]];
        names[ints[13]] = encodedStrings[ints[19]];
        names[ints[23]] = encodedStrings[ints[24]];
        names[ints[1]] = encodedStrings[ints[18]];
        names[ints[21]] = encodedStrings[ints[7]];
        names[ints[11]] = encodedStrings[ints[16]];
        names[ints[3]] = encodedStrings[ints[9]];
        names[ints[24]] = encodedStrings[ints[17]];
        names[ints[15]] = encodedStrings[ints[12]];
        names[ints[20]] = encodedStrings[ints[6]];
        // classes is created here with ints[0] slots, and nothing shown stores into it.
        classes = new Class[ints[0]];
    }

    /**
     * Must run first in the static initializer, because every other initializer and decoder
     * indexes this array.
     */
    private static void initInts() {
        // 26 slots, indices 0 to 25, matching the largest index read elsewhere (ints[25] for the
        // encodedStrings size).
        ints = new int[26];
        // Each entry is an int expression folded at compile time; Java precedence applies, so +
        // and - bind before ^, which binds before &.
        ints[0] = (149 ^ 158 ^ (40 ^ 27)) & (61 + 108 - 145 + 141 ^ 120 + 107 - 157 + 87 ^ -1);
        ints[1] = 1;
        ints[2] = 3;
        ints[3] = 2;
        ints[4] = 57 ^ 61;
        ints[5] = 130 ^ 135;
        ints[6] = 164 ^ 172 ^ (99 ^ 115);
        ints[7] = 170 ^ 185;
        ints[8] = 24 ^ 18;
        ints[9] = 169 + 2 - 13 + 13 ^ 75 + 92 - 155 + 178;
        ints[10] = 154 ^ 145;
        ints[11] = 150 ^ 146 ^ 2;
        ints[12] = 121 + 17 - 99 + 90 ^ 126 + 42 - 153 + 135;
        ints[13] = 20 ^ 19;
        ints[14] = 122 ^ 115;
        ints[15] = 153 ^ 145;
        ints[16] = 222 ^ 162 ^ (246 ^ 158);
        ints[17] = 3 ^ 111 ^ (19 ^ 105);
        ints[18] = 135 ^ 149;
        ints[19] = 138 ^ 154;
        ints[20] = 14 ^ 2;
        ints[21] = 185 ^ 180;
        ints[22] = 157 ^ 161 ^ (109 ^ 95);
        ints[23] = 39 ^ 40;
        ints[24] = 138 ^ 152 ^ 3;
        ints[25] = 41 ^ 48;
    }

    // One cell per call site: holds the lazily linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * The linked CallSite or MethodHandle when linking succeeded; null when error is set.
         */
        final Object value;
        /**
         * The error raised while linking. When it is set, get rethrows this same instance on every
         * later call, so a failed link stays failed.
         */
        final LinkageError error;

        /**
         * 43 slots, indices 0 to 42. Slot 1 caches the bootstrap MethodHandle, and each other slot
         * belongs to exactly one wrapper method.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(43);

        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }

        /**
         * compareAndSet stores only into an empty slot. If two threads link at once, both read
         * back whichever record landed first, so every caller agrees on one result even though
         * bootstrap may run more than once.
         */
        static Linkage keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * Throws the stored error rather than returning, so callers never see a null value paired
         * with an error.
         */
        Object get() { if (error != null) throw error; return value; }

        /**
         * Calls the bootstrap with lookup, name and type, then checks the result the way the JVM
         * checks an invokedynamic bootstrap.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // A non-CallSite result, including null, becomes a ClassCastException, which the
                // catch below wraps in BootstrapMethodError.
                if (!(result instanceof CallSite)) throw new java.lang.ClassCastException();

                CallSite cs = (CallSite) result;
                java.lang.invoke.MethodType actual = cs.getTarget().type();
                Object expected = args[2];
                // args[2] is the requested MethodType; the target's type must equal it exactly, or
                // the later invokeExact in the wrapper could not succeed.
                if (!actual.equals(expected)) throw new java.lang.invoke.WrongMethodTypeException();
                return result;
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Resolves a constant value through a bootstrap instead of a call site; args[2] is the
         * expected Class.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                // Rejects bootstraps that take fewer than two parameters or whose first parameter
                // is not a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                java.lang.Class<?> target = (java.lang.Class<?>) args[2];
                Object value = bootstrap.invokeWithArguments(args);
                // MethodHandles.identity(target).invoke(value) casts the bootstrap result to the
                // target class, unboxing for primitive targets, so a wrong type fails as a
                // ClassCastException that is then wrapped.
                return java.lang.invoke.MethodHandles.identity(target).invoke(value);
            } catch (java.lang.Error e) {
                throw e;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError subclass: IllegalAccessException
         * gives IllegalAccessError, NoSuchMethodException gives NoSuchMethodError,
         * NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException failure) {
            // A cause that is already a LinkageError is returned as it is, with no extra wrapper.
            if (failure.getCause() instanceof LinkageError) return (LinkageError) failure.getCause();
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            // Later checks overwrite earlier ones; the three exception types are unrelated
            // classes, so at most one of them matches.
            if (failure instanceof IllegalAccessException) error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException) error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException) error = new NoSuchFieldError(failure.getMessage());
            // The cause is the original cause when there is one; otherwise it is the reflective
            // exception itself, so the stack trace keeps the lookup failure.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        /**
         * Rethrows any throwable without a throws clause: T is inferred as RuntimeException at
         * each call site, and the unchecked cast is erased. Callers write throw Linkage.pass(t) so
         * the compiler sees the method end.
         */
        static <T extends java.lang.Throwable> RuntimeException pass(java.lang.Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Links cell 0 to a target of type (RedisPlayer)void and forwards the argument to it.
     */
    private static void saveRedisPlayer(RedisPlayer redisPlayer) {
        Linkage cached = Linkage.cells.get(0);
        // Only the first call links; later calls reuse the cached record, including a cached
        // failure.
        if (cached == null) {
            try {
                // The lookup is created here, inside this class, so bootstrap resolves members
                // with this class's access rights.
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingRedisPlayer());
                cached = Linkage.keep(0, result, null);
            } catch (java.lang.LinkageError error) {
                // Only LinkageError is caught; BootstrapMethodError from Linkage.site falls into
                // this case and is cached for good.
                cached = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the argument's static type to be RedisPlayer and the call to have a
        // void result, matching the linked type exactly.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(redisPlayer);
        } catch (java.lang.Throwable throwable) {
            // Any exception from the target, checked or not, reaches the caller unchanged.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Finds this class's static bootstrap through the Lookup and caches it in cell 1, so every
     * wrapper shares one handle.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
            try {
                java.lang.invoke.MethodHandle handle = MethodHandles.lookup().findStatic(DisconnectDatabaseEventHandler.class, "", bootstrapType());
                cached = Linkage.keep(1, handle, null);
            } catch (java.lang.ReflectiveOperationException failure) {
                // Reflective failures are turned into LinkageErrors by Linkage.failure before
                // caching, so get throws an Error and not a checked exception.
                cached = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached error when the lookup failed, so every wrapper that tries to link
        // after that fails the same way.
        return (java.lang.invoke.MethodHandle) cached.get();
    }

    /**
     * (Lookup, String, MethodType)CallSite, the parameter layout that bootstrap declares and that
     * Linkage.site passes in the same order.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[3];
        parameterTypes[0] = java.lang.invoke.MethodHandles.Lookup.class;
        parameterTypes[1] = java.lang.String.class;
        parameterTypes[2] = java.lang.invoke.MethodType.class;
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameterTypes);
    }

    /**
     * (RedisPlayer)void, used only by cell 0.
     */
    private static java.lang.invoke.MethodType voidTakingRedisPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = RedisPlayer.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 2: links a (APIPlayer)RedisPlayer target and returns its result to the RedisPlayer step
     * in onPlayerQuit.
     */
    private static RedisPlayer toRedisPlayer(APIPlayer player) {
        Linkage cached = Linkage.cells.get(2);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", redisPlayerTakingApiPlayer());
                cached = Linkage.keep(2, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(2, null, error);
            }
        }
        try {
            // The cast to RedisPlayer is part of the invokeExact signature, not a runtime check;
            // without it the call would be typed as returning Object and fail.
            return (RedisPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (APIPlayer)RedisPlayer, shared by no other cell.
     */
    private static java.lang.invoke.MethodType redisPlayerTakingApiPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = APIPlayer.class;
        return java.lang.invoke.MethodType.methodType(RedisPlayer.class, parameterTypes);
    }

    /**
     * Cell 3: converts for the RedisPlayer step. The eleven converter wrappers share one body and
     * type and differ only in their cell index.
     */
    private static APIPlayer asApiPlayer(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(3);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(3, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(3, null, error);
            }
        }
        try {
            // The static type of player must be BukkitAPIPlayer, as the linked type requires;
            // passing a subtype-typed variable would not match invokeExact.
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (BukkitAPIPlayer)APIPlayer, built fresh on each call and used by every converter wrapper
     * when it first links.
     */
    private static java.lang.invoke.MethodType apiPlayerTakingBukkitPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = BukkitAPIPlayer.class;
        return java.lang.invoke.MethodType.methodType(APIPlayer.class, parameterTypes);
    }

    /**
     * Cell 4: void target taking the RedisPunishmentPlayer produced by getPunishmentPlayer.
     */
    private static void savePunishmentPlayer(RedisPunishmentPlayer punishmentPlayer) {
        Linkage cached = Linkage.cells.get(4);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingPunishmentPlayer());
                cached = Linkage.keep(4, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(4, null, error);
            }
        }
        // Exact type (RedisPunishmentPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(punishmentPlayer);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RedisPunishmentPlayer)void, used only by cell 4.
     */
    private static java.lang.invoke.MethodType voidTakingPunishmentPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = RedisPunishmentPlayer.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 5: obtains a RedisPunishmentPlayer from the converted player.
     */
    private static RedisPunishmentPlayer getPunishmentPlayer(APIPlayer player) {
        Linkage cached = Linkage.cells.get(5);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", punishmentPlayerTakingApiPlayer());
                cached = Linkage.keep(5, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(5, null, error);
            }
        }
        try {
            // The returned value is passed straight to savePunishmentPlayer, which receives null
            // if the target returns null.
            return (RedisPunishmentPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (APIPlayer)RedisPunishmentPlayer.
     */
    private static java.lang.invoke.MethodType punishmentPlayerTakingApiPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = APIPlayer.class;
        return java.lang.invoke.MethodType.methodType(RedisPunishmentPlayer.class, parameterTypes);
    }

    /**
     * Cell 6: converter for the punishment step.
     */
    private static APIPlayer asApiPlayerForPunishment(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(6);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(6, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(6, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 7: the synchronous statistics save. Cells 18 and 21 share the same type but are linked
     * separately.
     */
    private static void saveStatistics(RedisStatistics statistics) {
        Linkage cached = Linkage.cells.get(7);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingStatistics());
                cached = Linkage.keep(7, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(7, null, error);
            }
        }
        // Exact type (RedisStatistics)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(statistics);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RedisStatistics)void, used by cells 7, 18 and 21.
     */
    private static java.lang.invoke.MethodType voidTakingStatistics() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = RedisStatistics.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 8: statistics lookup for the synchronous pass.
     */
    private static RedisStatistics getStatistics(APIPlayer player) {
        Linkage cached = Linkage.cells.get(8);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", statisticsTakingApiPlayer());
                cached = Linkage.keep(8, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(8, null, error);
            }
        }
        try {
            // Cast keeps the invokeExact return type at RedisStatistics.
            return (RedisStatistics) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (APIPlayer)RedisStatistics, used by cells 8, 19 and 22.
     */
    private static java.lang.invoke.MethodType statisticsTakingApiPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = APIPlayer.class;
        return java.lang.invoke.MethodType.methodType(RedisStatistics.class, parameterTypes);
    }

    /**
     * Cell 9: converter for the synchronous statistics pass.
     */
    private static APIPlayer asApiPlayerForStatistics(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(9);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(9, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(9, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 10: void target taking the RedisFriends from getFriends.
     */
    private static void saveFriends(RedisFriends friends) {
        Linkage cached = Linkage.cells.get(10);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingFriends());
                cached = Linkage.keep(10, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(10, null, error);
            }
        }
        // Exact type (RedisFriends)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(friends);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RedisFriends)void.
     */
    private static java.lang.invoke.MethodType voidTakingFriends() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = RedisFriends.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 11: friends lookup from the converted player.
     */
    private static RedisFriends getFriends(APIPlayer player) {
        Linkage cached = Linkage.cells.get(11);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", friendsTakingApiPlayer());
                cached = Linkage.keep(11, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(11, null, error);
            }
        }
        try {
            // Cast needed for the exact (APIPlayer)RedisFriends call.
            return (RedisFriends) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (APIPlayer)RedisFriends.
     */
    private static java.lang.invoke.MethodType friendsTakingApiPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = APIPlayer.class;
        return java.lang.invoke.MethodType.methodType(RedisFriends.class, parameterTypes);
    }

    /**
     * Cell 12: converter for the friends step.
     */
    private static APIPlayer asApiPlayerForFriends(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(12);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(12, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(12, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 13: void target taking the RedisSavedInventory from getSavedInventory.
     */
    private static void saveSavedInventory(RedisSavedInventory savedInventory) {
        Linkage cached = Linkage.cells.get(13);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingSavedInventory());
                cached = Linkage.keep(13, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(13, null, error);
            }
        }
        // Exact type (RedisSavedInventory)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(savedInventory);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (RedisSavedInventory)void.
     */
    private static java.lang.invoke.MethodType voidTakingSavedInventory() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = RedisSavedInventory.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 14: saved-inventory lookup.
     */
    private static RedisSavedInventory getSavedInventory(APIPlayer player) {
        Linkage cached = Linkage.cells.get(14);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", savedInventoryTakingApiPlayer());
                cached = Linkage.keep(14, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(14, null, error);
            }
        }
        try {
            // Cast keeps the exact return type RedisSavedInventory.
            return (RedisSavedInventory) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (APIPlayer)RedisSavedInventory.
     */
    private static java.lang.invoke.MethodType savedInventoryTakingApiPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = APIPlayer.class;
        return java.lang.invoke.MethodType.methodType(RedisSavedInventory.class, parameterTypes);
    }

    /**
     * Cell 15: converter for the saved-inventory step.
     */
    private static APIPlayer asApiPlayerForInventory(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(15);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(15, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(15, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 16: hands the core and the Runnable to a void target; this method only passes the
     * Runnable on and never runs it itself.
     */
    private static void runAsync(CloudBasedCore core, Runnable runnable) {
        Linkage cached = Linkage.cells.get(16);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingCoreAndRunnable());
                cached = Linkage.keep(16, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(16, null, error);
            }
        }
        // Both arguments must be typed exactly CloudBasedCore and Runnable; the lambda in
        // onPlayerQuit is already typed Runnable by this parameter.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(core, runnable);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (CloudBasedCore, Runnable)void. ints[1] is 1, so the Runnable takes the second slot.
     */
    private static java.lang.invoke.MethodType voidTakingCoreAndRunnable() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[2];
        parameterTypes[0] = CloudBasedCore.class;
        parameterTypes[ints[1]] = java.lang.Runnable.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 17: no-argument target returning the CloudBasedCore passed to runAsync.
     */
    private static CloudBasedCore getCore() {
        Linkage cached = Linkage.cells.get(17);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreNoArguments());
                cached = Linkage.keep(17, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(17, null, error);
            }
        }
        try {
            // invokeExact with no arguments matches the ()CloudBasedCore type.
            return (CloudBasedCore) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * ()CloudBasedCore, used by cells 17 and 25.
     */
    private static java.lang.invoke.MethodType coreNoArguments() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[0];
        return java.lang.invoke.MethodType.methodType(CloudBasedCore.class, parameterTypes);
    }

    /**
     * Cell 18: first save inside the async Runnable, reached only when that Runnable runs.
     */
    private static void saveStatisticsInRunnable(RedisStatistics statistics) {
        Linkage cached = Linkage.cells.get(18);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingStatistics());
                cached = Linkage.keep(18, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(18, null, error);
            }
        }
        // Exact type (RedisStatistics)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(statistics);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19: statistics lookup for the first save in the Runnable.
     */
    private static RedisStatistics getStatisticsInRunnable(APIPlayer player) {
        Linkage cached = Linkage.cells.get(19);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", statisticsTakingApiPlayer());
                cached = Linkage.keep(19, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(19, null, error);
            }
        }
        try {
            // The result goes straight into saveStatisticsInRunnable.
            return (RedisStatistics) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 20: converter used inside the async Runnable, so it links lazily on the first run of
     * that Runnable and not during onPlayerQuit.
     */
    private static APIPlayer asApiPlayerForRunnable(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(20);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(20, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(20, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 21: second save inside the async Runnable, after the first save returns normally.
     */
    private static void saveStatisticsInDelayed(RedisStatistics statistics) {
        Linkage cached = Linkage.cells.get(21);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingStatistics());
                cached = Linkage.keep(21, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(21, null, error);
            }
        }
        // Exact type (RedisStatistics)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(statistics);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 22: statistics lookup for the second save in the Runnable.
     */
    private static RedisStatistics getStatisticsInDelayed(APIPlayer player) {
        Linkage cached = Linkage.cells.get(22);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", statisticsTakingApiPlayer());
                cached = Linkage.keep(22, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(22, null, error);
            }
        }
        try {
            // Cast keeps the return type exact.
            return (RedisStatistics) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 23: converter for the second save inside the Runnable.
     */
    private static APIPlayer asApiPlayerForDelayedStatistics(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(23);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(23, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(23, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 24: hands core, Runnable and delay to a target returning int and passes that int back;
     * onPlayerQuit ignores it.
     */
    private static int runTaskLater(CloudBasedCore core, Runnable runnable, long delay) {
        Linkage cached = Linkage.cells.get(24);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intTakingCoreRunnableAndLong());
                cached = Linkage.keep(24, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(24, null, error);
            }
        }
        try {
            // The (int) cast and the long delay must match (CloudBasedCore, Runnable, long)int
            // exactly, so an int literal would not match here.
            return (int) ((CallSite) cached.get()).getTarget().invokeExact(core, runnable, delay);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (CloudBasedCore, Runnable, long)int; ints[1] places the Runnable second, and the delay sits
     * at index 2.
     */
    private static java.lang.invoke.MethodType intTakingCoreRunnableAndLong() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[3];
        parameterTypes[0] = CloudBasedCore.class;
        parameterTypes[ints[1]] = java.lang.Runnable.class;
        parameterTypes[2] = long.class;
        return java.lang.invoke.MethodType.methodType(int.class, parameterTypes);
    }

    /**
     * Cell 25: same type as getCore but its own slot, used only for the delayed task.
     */
    private static CloudBasedCore getCoreForTask() {
        Linkage cached = Linkage.cells.get(25);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", coreNoArguments());
                cached = Linkage.keep(25, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(25, null, error);
            }
        }
        try {
            // Exact ()CloudBasedCore call.
            return (CloudBasedCore) ((CallSite) cached.get()).getTarget().invokeExact();
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 26: boolean check on the raw BukkitAPIPlayer, made when the delayed Runnable runs,
     * before any clear call.
     */
    private static boolean shouldSkip(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(26);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanTakingBukkitPlayer());
                cached = Linkage.keep(26, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(26, null, error);
            }
        }
        try {
            // The (boolean) cast makes the invokeExact return type a primitive boolean, as linked.
            return (boolean) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (BukkitAPIPlayer)boolean, used only by cell 26.
     */
    private static java.lang.invoke.MethodType booleanTakingBukkitPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = BukkitAPIPlayer.class;
        return java.lang.invoke.MethodType.methodType(boolean.class, parameterTypes);
    }

    /**
     * Cell 27: first clear call in the delayed Runnable. The seven clear wrappers share the
     * (APIPlayer)void type and differ only in cell.
     */
    private static void clearPlayerData(APIPlayer player) {
        Linkage cached = Linkage.cells.get(27);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(27, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(27, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * (APIPlayer)void, used by cells 27, 29, 31, 33, 35, 37 and 39, and also by 41.
     */
    private static java.lang.invoke.MethodType voidTakingApiPlayer() {
        java.lang.Class<?>[] parameterTypes = new java.lang.Class<?>[1];
        parameterTypes[0] = APIPlayer.class;
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Cell 28: converter feeding clearPlayerData.
     */
    private static APIPlayer asApiPlayerForData(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(28);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(28, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(28, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 29: second clear call, run only after clearPlayerData returns normally.
     */
    private static void clearPlayerCache(APIPlayer player) {
        Linkage cached = Linkage.cells.get(29);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(29, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(29, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 30: converter feeding clearPlayerCache.
     */
    private static APIPlayer asApiPlayerForCache(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(30);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(30, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(30, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 31: third clear call.
     */
    private static void clearPlayerSession(APIPlayer player) {
        Linkage cached = Linkage.cells.get(31);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(31, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(31, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 32: converter feeding clearPlayerSession.
     */
    private static APIPlayer asApiPlayerForSession(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(32);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(32, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(32, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 33: fourth clear call.
     */
    private static void clearPlayerRecords(APIPlayer player) {
        Linkage cached = Linkage.cells.get(33);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(33, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(33, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 34: converter feeding clearPlayerRecords.
     */
    private static APIPlayer asApiPlayerForRecords(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(34);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(34, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(34, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 35: fifth clear call.
     */
    private static void clearPlayerState(APIPlayer player) {
        Linkage cached = Linkage.cells.get(35);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(35, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(35, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 36: converter feeding clearPlayerState.
     */
    private static APIPlayer asApiPlayerForState(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(36);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(36, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(36, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 37: sixth clear call.
     */
    private static void clearPlayerLinks(APIPlayer player) {
        Linkage cached = Linkage.cells.get(37);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(37, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(37, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 38: converter feeding clearPlayerLinks.
     */
    private static APIPlayer asApiPlayerForLinks(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(38);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(38, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(38, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 39: seventh clear call, just before the flags step.
     */
    private static void clearPlayerTasks(APIPlayer player) {
        Linkage cached = Linkage.cells.get(39);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(39, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(39, null, error);
            }
        }
        // Exact type (APIPlayer)void.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 40: converter feeding clearPlayerTasks.
     */
    private static APIPlayer asApiPlayerForTasks(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(40);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(40, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(40, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 41: last clear call in the delayed Runnable.
     */
    private static void clearPlayerFlags(APIPlayer player) {
        Linkage cached = Linkage.cells.get(41);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTakingApiPlayer());
                cached = Linkage.keep(41, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(41, null, error);
            }
        }
        // Exact type (APIPlayer)void; a failure here is the only one that leaves no later step
        // unrun.
        try {
            ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 42, the highest index in Linkage.cells: converter feeding clearPlayerFlags. Raising the
     * cell count or adding a wrapper means growing the AtomicReferenceArray past 43.
     */
    private static APIPlayer asApiPlayerForFlags(BukkitAPIPlayer player) {
        Linkage cached = Linkage.cells.get(42);
        if (cached == null) {
            try {
                Object result = Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", apiPlayerTakingBukkitPlayer());
                cached = Linkage.keep(42, result, null);
            } catch (java.lang.LinkageError error) {
                cached = Linkage.keep(42, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) cached.get()).getTarget().invokeExact(player);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
}
