/*
 * Keeps a repeating task on the Bukkit scheduler. On each run the task stops early unless an
 * enable check passes and a skip check on the current GameSettings fails. It then walks the list
 * of worlds, passes each world a long read from the settings and, when the world's Difficulty
 * differs from the one the settings report, passes it the settings' Difficulty. Every outside
 * call, and every read or write of checkTime, goes through a private static wrapper: on first use
 * it asks a bootstrap method for a CallSite, caches it in a numbered Linkage cell, then invokes
 * the target with invokeExact. The bootstrap method finds its target in a string table that the
 * static initializer builds in three steps: compute int indexes, decode strings, then permute them
 * into the lookup table.
 */
package net.galrevik.serverapi.utils.bukkit;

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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.gamsettings.GameSettings;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;

import org.bukkit.Difficulty;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class WorldScheduler {

    /**
     * Int handed to the scheduler's two long arguments; the constructor sets it to constants[0]
     * through the cell-2 setter site and reads it back through cells 28 and 29.
     */
    public int checkTime;

    /**
     * Writes through the cell-0 call site rather than assigning directly; the task scheduled in
     * the constructor got its two longs when the constructor ran, so a later write does not change
     * them.
     */
    public void setCheckTime(int checkTime){
        this.writeCheckTime(this, checkTime);
    }

    public WorldScheduler() {
        // Must run before the scheduling call below, because that call's two long arguments are
        // read from checkTime; swapping the order would schedule with the field's default of zero.
        this.initCheckTime(this, constants[0]);
        // The plugin argument comes from turning the CloudBasedCore into a BukkitCore and that
        // into a JavaPlugin, each through its own call site; the int the wrapper returns is
        // dropped.
        this.runTaskTimer(this.getScheduler(), this.toJavaPlugin(this.toBukkitCore(this.getCloudCore())), () -> {
            // Checked on every run, so the task stays registered while disabled and simply does
            // nothing.
            if(!this.isEnabled()) return;
            GameSettings settings = this.settingsOf(this.getGameApi());
            // Settings are fetched once for this check; the loop below fetches them again for each
            // world.
            if(this.shouldSkip(settings)) return;
            // Keep every world's time and difficulty in line with the game settings
            Iterator iterator = this.iteratorOf(this.getWorlds());
            // hasNext and next also go through call sites; an empty world list ends the run with
            // no change.
            while(this.hasNext(iterator)){
                // The cast throws ClassCastException if the list holds anything other than a
                // World.
                World world = (World) this.next(iterator);
                // Time is written to every world on each run, whether or not it already matches;
                // the GameAPI and settings are fetched anew here through cells 19 and 18.
                this.setWorldTime(world, this.worldTimeOf(this.currentSettings(this.currentGameApi())));

                // Enum constants compare by identity, so != is a plain inequality test; this read
                // uses cells 23 and 22, and the difficulty is written only when the values differ.
                if(this.difficultyOf(world) != this.difficultyOfSettings(this.activeSettings(this.activeGameApi()))){
                    // Cells 27, 26 and 25 fetch the settings a third time, so if they changed
                    // after the comparison, the newer difficulty is the one written.
                    this.setDifficulty(world, this.difficultyFrom(this.settingsFor(this.gameApiFor())));
                }
            }
        }, this.getCheckTime(this), this.readCheckTime(this));
    }

    /**
     * Index table filled by initConstants; almost every array index and kind threshold in this
     * class is read from it, so its entries must stay fixed after the static initializer.
     */
    private static int[] constants;
    /**
     * Field types by position for field-kind call sites; bootstrap parses an index from a
     * descriptor part to pick one.
     */
    private static Class[] classes;
    /**
     * Decoded strings in their decoding slots; slot constants[1] also holds the separator that
     * bootstrap splits on.
     */
    private static String[] decoded;
    /**
     * The same strings moved into the slots that bootstrap reads, addressed by the index passed as
     * a call site name.
     */
    private static String[] strings;

    /**
     * Fills all 23 slots. It must run first in the static initializer, because the decoders and
     * initStrings all index with these values.
     */
    private static void initConstants() {
        constants = new int[23];
        constants[0] = 99 ^ 7;
        constants[1] = (165 ^ 142) & ~(84 ^ 127);
        // Slots 2, 3 and 4 hold the plain values 1, 3 and 2, which bootstrap uses as part
        // positions and as the thresholds between method and field lookups.
        constants[2] = 1;
        constants[3] = 3;
        constants[4] = 2;
        constants[5] = 39 ^ 35;
        constants[6] = 100 + 6 - 81 + 148 ^ 90 + 48 - 87 + 117;
        constants[7] = 106 ^ 41 ^ (11 ^ 92);
        constants[8] = 161 ^ 169;
        constants[9] = 71 ^ 86;
        constants[10] = 106 ^ 85 ^ (110 ^ 87);
        constants[11] = 79 ^ 95;
        constants[12] = 143 ^ 131;
        constants[13] = 57 + 98 - 139 + 116 ^ 105 + 31 - 105 + 100;
        constants[14] = 217 ^ 189 ^ (247 ^ 158);
        constants[15] = 75 ^ 88;
        constants[16] = 88 ^ 81;
        constants[17] = 133 ^ 138;
        constants[18] = 4 ^ 14;
        constants[19] = 116 ^ 127;
        constants[20] = 134 ^ 152 ^ (86 ^ 70);
        constants[21] = 131 ^ 145;
        constants[22] = 29 ^ 50 ^ (27 ^ 33);
    }

    /**
     * Copies each decoded string into strings under a different slot, so bootstrap's index follows
     * the layout of strings, not of decoded; it reads decoded, so it must run after initStrings.
     */
    private static void linkStrings() {
        strings = new String[constants[7]];
        strings[constants[8]] = decoded[constants[2]];
        strings[constants[1]] = decoded[constants[4]];
        strings[constants[9]] = decoded[constants[3]];
        strings[constants[10]] = decoded[constants[5]];
        strings[constants[2]] = decoded[constants[6]];
        strings[constants[11]] = decoded[constants[10]];
        strings[constants[12]] = decoded[constants[13]];
        strings[constants[14]] = decoded[constants[8]];
        strings[constants[15]] = decoded[constants[16]];
        strings[constants[17]] = decoded[constants[18]];
        strings[constants[19]] = decoded[constants[19]];
        strings[constants[5]] = decoded[constants[12]];
        strings[constants[20]] = decoded[constants[14]];
        strings[constants[3]] = decoded[constants[20]];
        strings[constants[21]] = decoded[constants[17]];
        strings[constants[18]] = decoded[constants[11]];
        strings[constants[13]] = decoded[constants[9]];
        strings[constants[16]] = decoded[constants[21]];
        strings[constants[4]] = decoded[constants[15]];
        strings[constants[6]] = decoded[constants[7]];
        // constants[2] is 1, so this table has a single slot, and its one entry is int, the field
        // type that checkTime's call sites expect.
        classes = new Class[constants[2]];
        classes[constants[1]] = int.class;
    }

    /**
     * Hashes the key string with MessageDigest and cuts the digest to constants[8] bytes for the
     * DES key. It then Base64-decodes the input and decrypts it. Any exception is printed and
     * yields null, which initStrings stores as is.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
                            constants[8]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode constants[4] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[4], keySpec);
            // Input bytes and the result are both read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Resolves the encoded member reference behind an invokedynamic call site
    private static CallSite bootstrap(MethodHandles.Lookup lookup, String index, MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The name argument is a decimal index into strings. The entry found there is split on
            // decoded[constants[1]] into owner, member name, kind marker and descriptor.
            // String.split treats that separator as a regular expression.
            String[] parts = strings[Integer.parseInt(index)].split(decoded[constants[1]]);
            // The owner must be a binary class name that this class's loader can load.
            Class<?> owner = Class.forName(parts[constants[1]]);
            String memberName = parts[constants[2]];
            MethodHandle handle = null;
            // Only the length of the kind part matters, not its characters. Lengths up to 2 pick a
            // method lookup: 2 is virtual, anything shorter is static. Longer lengths pick a field
            // accessor.
            int kind = parts[constants[3]].length();
            if (kind <= constants[4]) {
                // For methods this part is a JVM descriptor, for example (IJ)V for a method taking
                // an int and a long and returning nothing, parsed against this class's loader.
                MethodType descriptor = MethodType.fromMethodDescriptorString(parts[constants[4]], WorldScheduler.class.getClassLoader());
                if (kind == constants[4]) {
                    handle = lookup.findVirtual(owner, memberName, descriptor);
                } else {
                    handle = lookup.findStatic(owner, memberName, descriptor);
                }
            } else {
                // For fields the same part is instead a decimal index into classes, so only
                // indexes present there are valid.
                Class fieldType = classes[Integer.parseInt(parts[constants[4]])];
                // Length 3 gives an instance getter, lengths constants[5] and constants[6] give a
                // static getter and an instance setter, and any other length gives a static
                // setter.
                if (kind == constants[3]) {
                    handle = lookup.findGetter(owner, memberName, fieldType);
                } else if (kind == constants[5]) {
                    handle = lookup.findStaticGetter(owner, memberName, fieldType);
                } else if (kind == constants[6]) {
                    handle = lookup.findSetter(owner, memberName, fieldType);
                } else {
                    handle = lookup.findStaticSetter(owner, memberName, fieldType);
                }
            }
            // ConstantCallSite keeps the target fixed, which is what lets each wrapper cache the
            // site once in its Linkage cell.
            return new ConstantCallSite(handle);
        } catch (Exception ex) {
            // Any failure, such as a bad index or a missing member, is printed and yields null.
            // Linkage.site then rejects that as not a CallSite and reports BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, except the full digest is the key and the cipher algorithm comes
     * from the transformation string. Failures likewise print and return null.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[4], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes to a UTF-8 string, then XORs each char with a key char chosen by a running
     * position that wraps by modulo. Unlike the cipher decoders it catches nothing, so bad Base64
     * throws out of the static initializer as ExceptionInInitializerError.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(java.util.Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The position starts at constants[1]. With a 3-char key and a start of p, the first three
        // chars use key indexes p%3, (p+1)%3 and (p+2)%3, and the fourth reuses the first one's.
        int position = constants[1];
        for (char c : encoded.toCharArray()) {
            // XOR works on each UTF-16 char, so applying the same key and start again restores the
            // input.
            builder.append((char) (c ^ keyChars[position % keyChars.length]));
            position++;
        }
        return String.valueOf(builder);
    }

    /**
     * Fills decoded in an order unrelated to slot numbers. Slots are addressed through constants,
     * so initConstants must already have run, and every index used must be below constants[22].
     */
    private static void initStrings() {
        decoded = new String[constants[22]];
        // A cipher decoder that fails leaves null in its slot. A null reached later through
        // strings makes bootstrap fail for that call site, and a null separator makes it fail for
        // all of them.
        decoded[constants[1]] = decryptCipher("", "");
        decoded[constants[2]] = decodeXor("", "");
        decoded[constants[4]] = decryptDes("", "");
        decoded[constants[3]] = decryptDes("", "");
        decoded[constants[5]] = decryptDes("", "");
        decoded[constants[6]] = decodeXor("", "");
        decoded[constants[10]] = decryptDes("", "");
        decoded[constants[13]] = decryptDes("", "");
        decoded[constants[8]] = decryptCipher("", "");
        decoded[constants[16]] = decryptCipher("", "");
        decoded[constants[18]] = decryptDes("", "");
        decoded[constants[19]] = decryptCipher("", "");
        decoded[constants[12]] = decryptDes("", "");
        decoded[constants[14]] = decodeXor("", "");
        decoded[constants[20]] = decryptDes("", "");
        decoded[constants[17]] = decryptCipher("", "");
        decoded[constants[11]] = decryptDes("", "");
        decoded[constants[9]] = decodeXor("", "");
        decoded[constants[21]] = decryptCipher("", "");
        decoded[constants[15]] = decryptDes("", "");
        decoded[constants[7]] = decodeXor("", "");
    }

    static {
        // The order is required: constants feeds every index used by the next two steps, and
        // linkStrings copies from decoded.
        initConstants();
        initStrings();
        linkStrings();
    }

    /**
     * One cached resolution per wrapper: either a value (a CallSite, or for cell 1 the bootstrap
     * handle) or the LinkageError met while resolving it. A failure is therefore rethrown on every
     * later call instead of retried.
     */
    private static final class Linkage {
        /**
         * Thirty slots, one for each wrapper index from 0 to 29; any other index throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first thread to finish wins. A slower thread's
         * candidate is discarded and that thread gets the stored cell, so all callers share one
         * resolution.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage candidate = new Linkage(value, error);
            cells.compareAndSet(index, null, candidate);
            return cells.get(index);
        }

        /**
         * Rethrows the same stored error object each time, so its stack trace points at the first
         * failure.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type. The result is accepted only if
         * it is a CallSite whose target type equals args[2]. Errors pass through unchanged and any
         * other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object result;
            try {
                result = bootstrap.invokeWithArguments(args);
                if (! (result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Exact equality is needed because the wrappers call invokeExact; a target of
                // (World,int)void, for instance, is rejected here when (World,long)void was asked
                // for.
                if (! ((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return result;
        }

        /**
         * Resolves a constant rather than a call site. The bootstrap must take at least two
         * parameters with a Lookup first, and its result passes through an identity handle of the
         * class in args[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Turns a reflective lookup failure into a LinkageError. A LinkageError cause is returned
         * as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the exception
            // itself, so the underlying reason stays in the chain.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable without wrapping. T is inferred as RuntimeException at each call,
         * so checked exceptions from invokeExact need no declaration in the wrappers. The return
         * type only exists so callers can write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Cell 0 holds the site that writes checkTime. It expects a (WorldScheduler, int)void target,
     * so the setter lookup must find an int field.
     */
    private static void writeCheckTime(WorldScheduler target, int value) {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkTimeSetterType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(target, value);
        } catch (Throwable throwable) {
            // The target's own exception is rethrown, so a failure inside the setter reaches
            // setCheckTime's caller unchanged.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches a handle to this class's static bootstrap method. Every other wrapper calls
     * this first, so a failure here is cached once and makes each of them fail with the same
     * error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                MethodType bootstrapType = bootstrapType();
                // The lookup is made from inside WorldScheduler, so a private static method is
                // reachable.
                MethodHandle method = MethodHandles.lookup().findStatic(WorldScheduler.class, "", bootstrapType);
                cell = Linkage.keep(1, method, null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become LinkageErrors before caching, since Linkage.get only
                // rethrows LinkageError.
                cell = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * The shape every bootstrap call must match: Lookup, String and MethodType in, CallSite out,
     * the same parameters bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] bootstrapParameters = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(CallSite.class, bootstrapParameters);
    }

    /**
     * Type shared by cells 0 and 2: the receiver, then the new int value, with no result.
     */
    private static MethodType checkTimeSetterType() {
        Class<?>[] fieldParameters = {
                WorldScheduler.class,
                int.class
        };
        return MethodType.methodType(void.class, fieldParameters);
    }

    /**
     * Same write as writeCheckTime but through its own cell 2, so the constructor and setCheckTime
     * resolve and cache their sites separately.
     */
    private static void initCheckTime(WorldScheduler target, int value) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkTimeSetterType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(target, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 3 site: the scheduler as receiver, then plugin, task and two longs. The constructor
     * fills the last two slots with checkTime's two reads, widened from int to long.
     */
    private static int runTaskTimer(BukkitScheduler target, Plugin parameter1, Runnable parameter2, long parameter3, long parameter4) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runTaskTimerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }
        try {
            // invokeExact needs these static types, including the int cast on the result, to match
            // runTaskTimerType exactly; changing one side alone makes the call throw
            // WrongMethodTypeException.
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(target, parameter1, parameter2, parameter3, parameter4);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Must stay in step with the wrapper's parameter types and result cast.
     */
    private static MethodType runTaskTimerType() {
        Class<?>[] methodParameters = {
                BukkitScheduler.class,
                Plugin.class,
                Runnable.class,
                long.class,
                long.class
        };
        return MethodType.methodType(int.class, methodParameters);
    }

    /**
     * Cell 4 takes no arguments; its result is the scheduler the constructor registers its task
     * with.
     */
    private static BukkitScheduler getScheduler() {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }
        try {
            return (BukkitScheduler) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType schedulerType() {
        Class<?>[] methodParameters = {};
        return MethodType.methodType(BukkitScheduler.class, methodParameters);
    }

    /**
     * Cell 5 turns the BukkitCore from toBukkitCore into the JavaPlugin passed as the task's
     * owner.
     */
    private static JavaPlugin toJavaPlugin(BukkitCore value) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toJavaPluginType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toJavaPluginType() {
        Class<?>[] methodParameters = {
                BukkitCore.class
        };
        return MethodType.methodType(JavaPlugin.class, methodParameters);
    }

    /**
     * Cell 6 is the middle step of the plugin chain: CloudBasedCore in, BukkitCore out.
     */
    private static BukkitCore toBukkitCore(CloudBasedCore value) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", toBukkitCoreType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }
        try {
            return (BukkitCore) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType toBukkitCoreType() {
        Class<?>[] methodParameters = {
                CloudBasedCore.class
        };
        return MethodType.methodType(BukkitCore.class, methodParameters);
    }

    /**
     * Cell 7 supplies the start of the plugin chain. Its type has no receiver, so bootstrap can
     * only bind it through a static method or a static getter.
     */
    private static CloudBasedCore getCloudCore() {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType cloudCoreType() {
        Class<?>[] methodParameters = {};
        return MethodType.methodType(CloudBasedCore.class, methodParameters);
    }

    /**
     * Cell 8 is read at the top of every task run; false ends that run before any settings are
     * fetched.
     */
    private static boolean isEnabled() {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", enabledType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType enabledType() {
        Class<?>[] methodParameters = {};
        return MethodType.methodType(boolean.class, methodParameters);
    }

    /**
     * Cell 9 tests the settings fetched once per run; true ends the run before any world is
     * touched.
     */
    private static boolean shouldSkip(GameSettings parameter1) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", skipType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(parameter1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType skipType() {
        Class<?>[] methodParameters = {
                GameSettings.class
        };
        return MethodType.methodType(boolean.class, methodParameters);
    }

    /**
     * Cell 10 reads settings from a GameAPI. Cells 18, 22 and 26 share its type, but each caches
     * its own site, so all four resolve separately.
     */
    private static GameSettings settingsOf(GameAPI value) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }
        try {
            return (GameSettings) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Reused by four wrappers, so editing it changes the exact type all of them demand.
     */
    private static MethodType settingsType() {
        Class<?>[] methodParameters = {
                GameAPI.class
        };
        return MethodType.methodType(GameSettings.class, methodParameters);
    }

    /**
     * Cell 11 supplies the GameAPI for the per-run skip check; cells 19, 23 and 27 repeat its type
     * inside the loop.
     */
    private static GameAPI getGameApi() {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType gameApiType() {
        Class<?>[] methodParameters = {};
        return MethodType.methodType(GameAPI.class, methodParameters);
    }

    /**
     * Cell 12 turns the world list into a raw Iterator, once per run before the loop.
     */
    private static Iterator iteratorOf(List list) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) cell.get()).getTarget().invokeExact(list);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType iteratorType() {
        Class<?>[] methodParameters = {
                List.class
        };
        return MethodType.methodType(Iterator.class, methodParameters);
    }

    /**
     * Cell 13 takes no arguments and returns a raw List, whose elements the loop casts to World.
     */
    private static List getWorlds() {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }
        try {
            return (List) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType worldsType() {
        Class<?>[] methodParameters = {};
        return MethodType.methodType(List.class, methodParameters);
    }

    /**
     * Cell 14 is evaluated before each pass through the world loop.
     */
    private static boolean hasNext(Iterator parameter1) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(parameter1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] methodParameters = {
                Iterator.class
        };
        return MethodType.methodType(boolean.class, methodParameters);
    }

    /**
     * Cell 15 returns Object to match nextType, so the cast to World happens in the caller.
     */
    private static Object next(Iterator parameter1) {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cell.get()).getTarget().invokeExact(parameter1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType nextType() {
        Class<?>[] methodParameters = {
                Iterator.class
        };
        return MethodType.methodType(Object.class, methodParameters);
    }

    /**
     * Cell 16 is called once per world on every run with the long from worldTimeOf.
     */
    private static void setWorldTime(World target, long value) {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setWorldTimeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(target, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setWorldTimeType() {
        Class<?>[] fieldParameters = {
                World.class,
                long.class
        };
        return MethodType.methodType(void.class, fieldParameters);
    }

    /**
     * Cell 17 reads a long from the settings fetched anew for each world.
     */
    private static long worldTimeOf(GameSettings value) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldTimeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }
        try {
            return (long) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType worldTimeType() {
        Class<?>[] methodParameters = {
                GameSettings.class
        };
        return MethodType.methodType(long.class, methodParameters);
    }

    /**
     * Cell 18 fetches the settings for the time write; it differs from cells 10, 22 and 26 only in
     * its cache slot.
     */
    private static GameSettings currentSettings(GameAPI value) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }
        try {
            return (GameSettings) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 19 supplies the GameAPI that feeds currentSettings inside the loop.
     */
    private static GameAPI currentGameApi() {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                cell = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 20 reads the world's current Difficulty for the comparison.
     */
    private static Difficulty difficultyOf(World value) {
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try {
                cell = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", difficultyOfWorldType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(20, null, error);
            }
        }
        try {
            return (Difficulty) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType difficultyOfWorldType() {
        Class<?>[] methodParameters = {
                World.class
        };
        return MethodType.methodType(Difficulty.class, methodParameters);
    }

    /**
     * Cell 21 reads the Difficulty the world's value is compared against.
     */
    private static Difficulty difficultyOfSettings(GameSettings value) {
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try {
                cell = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", difficultyOfSettingsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(21, null, error);
            }
        }
        try {
            return (Difficulty) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType difficultyOfSettingsType() {
        Class<?>[] methodParameters = {
                GameSettings.class
        };
        return MethodType.methodType(Difficulty.class, methodParameters);
    }

    /**
     * Cell 22 fetches the settings for the right side of the comparison.
     */
    private static GameSettings activeSettings(GameAPI value) {
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try {
                cell = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(22, null, error);
            }
        }
        try {
            return (GameSettings) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 23 supplies the GameAPI for activeSettings.
     */
    private static GameAPI activeGameApi() {
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try {
                cell = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(23, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 24 is reached only when the two Difficulty values differ.
     */
    private static void setDifficulty(World target, Difficulty value) {
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try {
                cell = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setDifficultyType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(24, null, error);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(target, value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType setDifficultyType() {
        Class<?>[] fieldParameters = {
                World.class,
                Difficulty.class
        };
        return MethodType.methodType(void.class, fieldParameters);
    }

    /**
     * Cell 25 reuses difficultyOfSettingsType. The value it returns is the one written, which can
     * differ from the one compared if the settings changed in between.
     */
    private static Difficulty difficultyFrom(GameSettings parameter1) {
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try {
                cell = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", difficultyOfSettingsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(25, null, error);
            }
        }
        try {
            return (Difficulty) ((CallSite) cell.get()).getTarget().invokeExact(parameter1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 26 fetches the settings for the difficulty write.
     */
    private static GameSettings settingsFor(GameAPI parameter1) {
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try {
                cell = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", settingsType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(26, null, error);
            }
        }
        try {
            return (GameSettings) ((CallSite) cell.get()).getTarget().invokeExact(parameter1);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 27 supplies the GameAPI for settingsFor.
     */
    private static GameAPI gameApiFor() {
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try {
                cell = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gameApiType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(27, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 28 reads checkTime for the first long scheduling argument.
     */
    private static int getCheckTime(WorldScheduler target) {
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try {
                cell = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkTimeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(28, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Getter type for cells 28 and 29: the receiver in, an int out.
     */
    private static MethodType checkTimeType() {
        Class<?>[] fieldParameters = {
                WorldScheduler.class
        };
        return MethodType.methodType(int.class, fieldParameters);
    }

    /**
     * Cell 29 reads checkTime again for the second long argument; like the first read, it is
     * evaluated after initCheckTime's write.
     */
    private static int readCheckTime(WorldScheduler target) {
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try {
                cell = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkTimeType()), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(29, null, error);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
}
