/*
 * Runs a build-server game on Bukkit, and sends nearly every outside call through call sites that
 * are linked on first use and then cached. Each private static wrapper reads its slot in
 * Linkage.cells. If the slot is empty, it invokes the bootstrap handle with a lookup, a name and
 * the exact MethodType it needs; bootstrap turns an encoded spec from methodSpecs into a method or
 * field handle. The static initializer builds intConsts first, because strings and methodSpecs are
 * both indexed through it and methodSpecs is copied from strings. load starts a repeating task
 * that sets one game rule on every world, and the player getters either reuse a map entry or
 * create a new player.
 */
package net.galrevik.games.buildserver;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.Game;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class BuildServer extends Game {

    public static BuildServer instance;

    /**
     * Decoded text table with 23 slots (intConsts[23]); initStrings fills every slot. Slots 0 and
     * 1 are the game rule name and value used by the timer in load, slot 2 is the field separator
     * used by bootstrap, and slots 3 to 22 are copied into methodSpecs.
     */
    private static String[] strings;

    /**
     * Encoded member specs indexed by the number bootstrap parses from its name argument; 20
     * entries (intConsts[6] is 20), each filled exactly once by initMethodSpecs.
     */
    private static String[] methodSpecs;

    /**
     * Field types for getter and setter specs, where the third spec part is parsed as an index
     * into this array; its only entry, index 0, is BuildServer.class.
     */
    private static Class[] classConsts;

    /**
     * Index table holding each number from 0 to 23 exactly once, in shuffled order; every other
     * table is sized and indexed through it, so changing one entry moves where a string or spec
     * lands.
     */
    private static int[] intConsts;

    static {
        // The order matters: initStrings and initMethodSpecs index through intConsts, and
        // initMethodSpecs reads strings, so running either one earlier would hit a null array.
        initIntConsts();
        initStrings();
        initMethodSpecs();
    }

    private static void initIntConsts() {
        // Examples of values used elsewhere: intConsts[6] = 20 sizes methodSpecs, intConsts[23] =
        // 23 sizes strings, intConsts[11] = 8 is the DES key length, and intConsts[2] = 2 is both
        // the separator slot and Cipher.DECRYPT_MODE.
        intConsts = new int[24];
        intConsts[0] = 0;
        intConsts[1] = 1;
        intConsts[2] = 2;
        intConsts[3] = 3;
        intConsts[4] = 4;
        intConsts[5] = 5;
        intConsts[6] = 20;
        intConsts[7] = 7;
        intConsts[8] = 10;
        intConsts[9] = 6;
        intConsts[10] = 18;
        intConsts[11] = 8;
        intConsts[12] = 13;
        intConsts[13] = 9;
        intConsts[14] = 12;
        intConsts[15] = 11;
        intConsts[16] = 14;
        intConsts[17] = 19;
        intConsts[18] = 16;
        intConsts[19] = 15;
        intConsts[20] = 17;
        intConsts[21] = 21;
        intConsts[22] = 22;
        intConsts[23] = 23;
    }

    @Override
    public void unload() {
        // Goes through call site slot 0, whose type is void(BuildServer), with a null argument;
        // invokeExact needs the static argument type to be BuildServer, and the null passed to
        // reset meets that.
        reset(null);
    }

    // Resolves a method or field handle from the encoded spec "class<sep>name<sep>descriptor-or-type<sep>kind"
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        try {
            // The spec splits into four parts: class name, member name, either a method descriptor
            // or a classConsts index, and a kind marker whose length alone selects the kind of
            // lookup.
            final String[] split = methodSpecs[Integer.parseInt(s)].split(strings[intConsts[2]]);
            final Class<?> class1 = Class.forName(split[intConsts[0]]);
            final String s2 = split[intConsts[1]];
            MethodHandle methodHandle = null;
            // The marker length picks the lookup: 2 gives findVirtual, below 2 gives findStatic, 3
            // gives findGetter, 4 gives findStaticGetter, 5 gives findSetter and anything longer
            // gives findStaticSetter. For example, a marker of length 4 falls into the else branch
            // and reaches findStaticGetter.
            final int length = split[intConsts[3]].length();
            if (length <= intConsts[2]) {
                // The descriptor is parsed with this class's loader, so plugin types named in it
                // resolve the same way they do for BuildServer.
                final MethodType fromMethodDescriptorString = MethodType.fromMethodDescriptorString(split[intConsts[2]], BuildServer.class.getClassLoader());
                if (length == intConsts[2]) {
                    methodHandle = lookup.findVirtual(class1, s2, fromMethodDescriptorString);
                } else {
                    methodHandle = lookup.findStatic(class1, s2, fromMethodDescriptorString);
                }
            } else {
                // Field kinds treat the third part as a number, so a spec that puts a descriptor
                // there raises NumberFormatException, which the catch below absorbs.
                final Class class2 = classConsts[Integer.parseInt(split[intConsts[2]])];
                if (length == intConsts[3]) {
                    methodHandle = lookup.findGetter(class1, s2, (Class<?>) class2);
                } else if (length == intConsts[4]) {
                    methodHandle = lookup.findStaticGetter(class1, s2, (Class<?>) class2);
                } else if (length == intConsts[5]) {
                    methodHandle = lookup.findSetter(class1, s2, (Class<?>) class2);
                } else {
                    methodHandle = lookup.findStaticSetter(class1, s2, (Class<?>) class2);
                }
            }
            // ConstantCallSite fixes the target for good; Linkage.site then checks that the
            // target's type equals the type the caller asked for.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Any failure prints and returns null instead of throwing, and Linkage.site then turns
            // the null into a ClassCastException wrapped in BootstrapMethodError.
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(final String s, final String s2) {
        try {
            // The key bytes are a digest of the key text, and the input is Base64 text that is
            // decoded before the cipher runs.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // intConsts[2] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(intConsts[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // On any failure the result is null, so the strings slot filled from this call holds
            // null.
            return null;
        }
    }

    @Override
    public void register() {
        // Arguments are evaluated innermost first: slot 5 fetches the cloud core, slot 4 converts
        // it to a BukkitCore, slot 3 gets its listener provider, and slot 2 registers a new
        // BukkitEventHandler with it.
        registerListeners(getListenerProvider(toBukkitCore(getCloudCore())), new BukkitEventHandler());
    }

    @Override
    public AbstractGamePlayer getGamePlayer(final UUID uuid) {
        // Linked through slot 6 with type BuildServerPlayer(BuildServer, UUID); the narrower
        // return type still satisfies the AbstractGamePlayer override.
        return createGamePlayer(this, uuid);
    }

    @Override
    public void load(GameAPI api) {
        // init (slot 7) and setup (slot 8) both run with this instance before the timer is
        // scheduled.
        init(this);
        setup(this);

        // A delay of 0 and a period of 70 ticks run the task at once and then every 70 ticks, 3.5
        // seconds at Bukkit's nominal 20 ticks per second. The int task id is discarded, and the
        // core chain uses slots 12 and 13 rather than the slots used by register.
        runTaskTimer(getScheduler(), getJavaPlugin(toBukkitCoreLinked(getCloudCoreLinked())), () -> {
            // The world list is fetched again on every run, so worlds loaded after load returns
            // are also covered.
            final Iterator iterator = iterator(getWorlds());
            while (hasNext(iterator)) {
                final World world = (World) next(iterator);
                // Rule name and value come from strings slots 0 and 1; the boolean result is
                // ignored.
                setGameRuleValue(world, strings[intConsts[0]], strings[intConsts[1]]);
            }
        }, 0L, 70L);
    }

    /**
     * Builds a player directly and neither checks nor changes any player map.
     */
    public BuildServerPlayer getNewGamePlayer_2(final UUID uuid) {
        return new BuildServerPlayer(uuid);
    }

    private static String decryptXor(String s, final String s2) {
        // The input is Base64-decoded to UTF-8 text first, and the XOR then works on chars, not
        // bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        int n = intConsts[0];
        final char[] charArray2 = s.toCharArray();
        final int length = charArray2.length;
        int i = intConsts[0];
        while (i < length) {
            final char c = charArray2[i];
            // The key repeats: with a key of 3 chars, input char 4 uses key char 4 % 3 = 1. n and
            // i always advance together.
            sb.append((char) (c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(sb);
    }

    private static String decryptDes(final String s, final String s2) {
        try {
            // The digest is cut to its first 8 bytes (intConsts[11]), the key length DES needs.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), intConsts[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Decrypt mode, the same value as in decryptCipher.
            instance.init(intConsts[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings() {
        // The slots are filled out of order, and three decoders are mixed; each slot is written
        // once, and its position comes only through intConsts.
        strings = new String[intConsts[23]];
        strings[intConsts[0]] = decryptXor("", "");
        strings[intConsts[1]] = decryptDes("", "");
        strings[intConsts[2]] = decryptDes("", "");
        strings[intConsts[3]] = decryptXor("", "");
        strings[intConsts[4]] = decryptCipher("", "");
        strings[intConsts[5]] = decryptDes("", "");
        strings[intConsts[9]] = decryptXor("", "");
        strings[intConsts[7]] = decryptCipher("", "");
        strings[intConsts[11]] = decryptXor("", "");
        strings[intConsts[13]] = decryptDes("", "");
        strings[intConsts[8]] = decryptCipher("", "");
        strings[intConsts[15]] = decryptCipher("", "");
        strings[intConsts[14]] = decryptCipher("", "");
        strings[intConsts[12]] = decryptXor("", "");
        strings[intConsts[16]] = decryptXor("", "");
        strings[intConsts[19]] = decryptXor("", "");
        strings[intConsts[18]] = decryptXor("", "");
        strings[intConsts[20]] = decryptXor("", "");
        strings[intConsts[10]] = decryptXor("", "");
        strings[intConsts[17]] = decryptXor("", "");
        strings[intConsts[6]] = decryptCipher("", "");
        strings[intConsts[21]] = decryptXor("", "");
        strings[intConsts[22]] = decryptDes("", "");
    }

    private static void initMethodSpecs() {
        methodSpecs = new String[intConsts[6]];
        // Only strings 3 to 22 are copied, in a permuted order; for example methodSpecs[7] takes
        // strings[3] and methodSpecs[0] takes strings[4].
        methodSpecs[intConsts[7]] = strings[intConsts[3]];
        methodSpecs[intConsts[0]] = strings[intConsts[4]];
        methodSpecs[intConsts[8]] = strings[intConsts[5]];
        methodSpecs[intConsts[1]] = strings[intConsts[9]];
        methodSpecs[intConsts[5]] = strings[intConsts[7]];
        methodSpecs[intConsts[10]] = strings[intConsts[11]];
        methodSpecs[intConsts[12]] = strings[intConsts[13]];
        methodSpecs[intConsts[4]] = strings[intConsts[8]];
        methodSpecs[intConsts[14]] = strings[intConsts[15]];
        methodSpecs[intConsts[9]] = strings[intConsts[14]];
        methodSpecs[intConsts[16]] = strings[intConsts[12]];
        methodSpecs[intConsts[17]] = strings[intConsts[16]];
        methodSpecs[intConsts[18]] = strings[intConsts[19]];
        methodSpecs[intConsts[13]] = strings[intConsts[18]];
        methodSpecs[intConsts[15]] = strings[intConsts[20]];
        methodSpecs[intConsts[2]] = strings[intConsts[10]];
        methodSpecs[intConsts[3]] = strings[intConsts[17]];
        methodSpecs[intConsts[19]] = strings[intConsts[6]];
        methodSpecs[intConsts[11]] = strings[intConsts[21]];
        methodSpecs[intConsts[20]] = strings[intConsts[22]];
        // One-element array (intConsts[1] is 1), so index 0 is the only valid field-type reference
        // in a spec.
        classConsts = new Class[intConsts[1]];
        classConsts[intConsts[0]] = BuildServer.class;
    }

    public BuildServerPlayer getGamePlayer_2(final UUID uuid) {
        // The map is read through slot 20 for the check and again through slot 22 for the get; a
        // hit is cast to BuildServerPlayer, so any other value type in the map would throw
        // ClassCastException.
        if (containsKey(getPlayerMap(), uuid)) {
            return (BuildServerPlayer) mapGet(getPlayerMapLinked(), uuid);
        }
        // On a miss the player is created through slot 23, which has the same type as slots 6 and
        // 25 but is cached separately.
        return createGamePlayerLinked(this, uuid);
    }

    public static BuildServer getInstance() {
        // The instance comes from call site slot 24, typed BuildServer(); the static instance
        // field is not read here.
        return loadInstance();
    }

    @Override
    public AbstractGamePlayer getNewGamePlayer(final UUID uuid) {
        // Slot 25, the third separately cached site of type BuildServerPlayer(BuildServer, UUID).
        return createGamePlayerNew(this, uuid);
    }

    private static void reset(final BuildServer obj) {
        // Every wrapper follows this pattern: read the slot, and if it is empty link once, store
        // either the call site or the LinkageError, then invoke. Storing the error makes each
        // later call rethrow that same error instead of linking again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidBuildServerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            // pass rethrows the original throwable unchanged, checked ones included, without
            // wrapping it.
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap MethodHandle itself rather than a call site, and every other
        // slot depends on it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // Looks up a static method of BuildServer with the bootstrap signature (Lookup,
                // String, MethodType) returning CallSite.
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BuildServer.class, "", bootstrapMethodType()), null);
            }
            catch (ReflectiveOperationException ex) {
                // Reflective lookup failures become the matching LinkageError, so they are cached
                // and rethrown like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        // The three parameter types match the arguments Linkage.site passes: a lookup, a name and
        // a MethodType.
        final Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType voidBuildServerType() {
        // Shared by reset, init and setup (slots 0, 7 and 8), each of which takes one BuildServer
        // and returns nothing.
        final Class<?>[] parameterTypes = {BuildServer.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    private static void registerListeners(final ListenerProvider listenerProvider, final BukkitHandler bukkitHandler) {
        // Slot 2, typed void(ListenerProvider, BukkitHandler); the event handler is passed through
        // unchanged.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registerListenersType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(listenerProvider, bukkitHandler);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType registerListenersType() {
        final Class<?>[] parameterTypes = {ListenerProvider.class, BukkitHandler.class};
        return MethodType.methodType(void.class, parameterTypes);
    }

    private static ListenerProvider getListenerProvider(final BukkitCore bukkitCore) {
        // Slot 3 turns a BukkitCore into its ListenerProvider.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listenerProviderType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType listenerProviderType() {
        final Class<?>[] parameterTypes = {BukkitCore.class};
        return MethodType.methodType(ListenerProvider.class, parameterTypes);
    }

    private static BukkitCore toBukkitCore(final CloudBasedCore cloudBasedCore) {
        // Slot 4; toBukkitCoreLinked uses slot 12 with the same type, so each keeps its own cached
        // target.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType bukkitCoreType() {
        final Class<?>[] parameterTypes = {CloudBasedCore.class};
        return MethodType.methodType(BukkitCore.class, parameterTypes);
    }

    private static CloudBasedCore getCloudCore() {
        // Slot 5 takes no arguments, so any lookup it reaches is static.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            // The empty invokeExact argument list must match the zero-parameter type built by
            // cloudCoreType.
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType cloudCoreType() {
        final Class<?>[] parameterTypes = {};
        return MethodType.methodType(CloudBasedCore.class, parameterTypes);
    }

    private static BuildServerPlayer createGamePlayer(final BuildServer buildServer, final UUID uuid) {
        // Slot 6; the returned call site must have exactly the type BuildServerPlayer(BuildServer,
        // UUID) or Linkage.site rejects it.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gamePlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            return (BuildServerPlayer) ((CallSite) linked.get()).getTarget().invokeExact(buildServer, uuid);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType gamePlayerType() {
        final Class<?>[] parameterTypes = {BuildServer.class, UUID.class};
        return MethodType.methodType(BuildServerPlayer.class, parameterTypes);
    }

    private static void init(final BuildServer obj) {
        // Slot 7, with the void(BuildServer) type shared with reset and setup.
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidBuildServerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setup(final BuildServer obj) {
        // Slot 8; load calls it right after init.
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidBuildServerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int runTaskTimer(final BukkitScheduler bukkitScheduler, final Plugin plugin, final Runnable runnable, final long lng, final long lng2) {
        // Slot 9. The two long arguments are the delay and the period in ticks, and the int result
        // is the scheduler's task id.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runTaskTimerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(9, null, linkageError);
            }
        }
        try {
            // Passing the two values as long is required, since invokeExact would reject int
            // arguments against the long parameters.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(bukkitScheduler, plugin, runnable, lng, lng2);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType runTaskTimerType() {
        final Class<?>[] parameterTypes = {BukkitScheduler.class, Plugin.class, Runnable.class, long.class, long.class};
        return MethodType.methodType(int.class, parameterTypes);
    }

    private static BukkitScheduler getScheduler() {
        // Slot 10 fetches the scheduler with no arguments.
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", schedulerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(10, null, linkageError);
            }
        }
        try {
            return (BukkitScheduler) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType schedulerType() {
        final Class<?>[] parameterTypes = {};
        return MethodType.methodType(BukkitScheduler.class, parameterTypes);
    }

    private static JavaPlugin getJavaPlugin(final BukkitCore bukkitCore) {
        // Slot 11 maps a BukkitCore to the JavaPlugin that owns scheduled tasks.
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", javaPluginType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(11, null, linkageError);
            }
        }
        try {
            return (JavaPlugin) ((CallSite) linked.get()).getTarget().invokeExact(bukkitCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType javaPluginType() {
        final Class<?>[] parameterTypes = {BukkitCore.class};
        return MethodType.methodType(JavaPlugin.class, parameterTypes);
    }

    private static BukkitCore toBukkitCoreLinked(final CloudBasedCore cloudBasedCore) {
        // Slot 12, used only by load to get the plugin for the timer.
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bukkitCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(12, null, linkageError);
            }
        }
        try {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(cloudBasedCore);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static CloudBasedCore getCloudCoreLinked() {
        // Slot 13, the load-side twin of slot 5.
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", cloudCoreType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(13, null, linkageError);
            }
        }
        try {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Iterator iterator(final List list) {
        // Slot 14 gets an iterator for the world list; the raw types keep the call-site type as
        // Iterator(List).
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", iteratorType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(14, null, linkageError);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(list);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType iteratorType() {
        final Class<?>[] parameterTypes = {List.class};
        return MethodType.methodType(Iterator.class, parameterTypes);
    }

    private static List getWorlds() {
        // Slot 15 returns the current world list as a raw List.
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldListType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(15, null, linkageError);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType worldListType() {
        final Class<?>[] parameterTypes = {};
        return MethodType.methodType(List.class, parameterTypes);
    }

    private static boolean hasNext(final Iterator iterator) {
        // Slot 16; the timer loop stops when this returns false.
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(16, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hasNextType() {
        final Class<?>[] parameterTypes = {Iterator.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    private static Object next(final Iterator iterator) {
        // Slot 17 returns Object, and the timer casts the element to World.
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(17, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType nextType() {
        final Class<?>[] parameterTypes = {Iterator.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static boolean setGameRuleValue(final World world, final String rule, final String value) {
        // Slot 18 applies one rule value to one world and returns a boolean.
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setGameRuleType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(18, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(world, rule, value);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType setGameRuleType() {
        final Class<?>[] parameterTypes = {World.class, String.class, String.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    private static boolean containsKey(final HashMap map, final Object o) {
        // Slot 19; the parameter type is HashMap, not Map, so the call site must be typed exactly
        // that way.
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", containsKeyType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(19, null, linkageError);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(map, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType containsKeyType() {
        final Class<?>[] parameterTypes = {HashMap.class, Object.class};
        return MethodType.methodType(boolean.class, parameterTypes);
    }

    private static HashMap getPlayerMap() {
        // Slot 20 returns the player map for the presence check in getGamePlayer_2.
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMapType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(20, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType playerMapType() {
        final Class<?>[] parameterTypes = {};
        return MethodType.methodType(HashMap.class, parameterTypes);
    }

    private static Object mapGet(final HashMap map, final Object o) {
        // Slot 21 reads the entry for the UUID and returns it as Object.
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapGetType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(21, null, linkageError);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(map, o);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType mapGetType() {
        final Class<?>[] parameterTypes = {HashMap.class, Object.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static HashMap getPlayerMapLinked() {
        // Slot 22 fetches the player map again for the read that follows a successful check.
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerMapType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(22, null, linkageError);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BuildServerPlayer createGamePlayerLinked(final BuildServer buildServer, final UUID uuid) {
        // Slot 23 creates a player when the map has no entry for the UUID.
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gamePlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(23, null, linkageError);
            }
        }
        try {
            return (BuildServerPlayer) ((CallSite) linked.get()).getTarget().invokeExact(buildServer, uuid);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static BuildServer loadInstance() {
        // Slot 24, typed BuildServer() with no arguments.
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", buildServerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(24, null, linkageError);
            }
        }
        try {
            return (BuildServer) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType buildServerType() {
        final Class<?>[] parameterTypes = {};
        return MethodType.methodType(BuildServer.class, parameterTypes);
    }

    private static BuildServerPlayer createGamePlayerNew(final BuildServer buildServer, final UUID uuid) {
        // Slot 25, used by getNewGamePlayer.
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", gamePlayerType()), null);
            }
            catch (LinkageError linkageError) {
                linked = Linkage.keep(25, null, linkageError);
            }
        }
        try {
            return (BuildServerPlayer) ((CallSite) linked.get()).getTarget().invokeExact(buildServer, uuid);
        }
        catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // Caches each linked call site (or its linkage error) once per slot
    private static final class Linkage
    {
        /**
         * 26 slots, numbered 0 to 25: slot 1 holds the bootstrap handle and the others hold call
         * sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(26);
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int n, final Object o, final LinkageError linkageError) {
            // compareAndSet from null means the first stored entry wins. If two threads link the
            // same slot at once, both may run bootstrap, but both return whatever entry ended up
            // stored.
            Linkage.cells.compareAndSet(n, null, new Linkage(o, linkageError));
            return Linkage.cells.get(n);
        }
        
        Object get() {
            if (this.error != null) {
                // A stored error is thrown again on every call, so a slot that failed to link
                // stays failed for the life of the class.
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle methodHandle, final Object... array) {
            try {
                // array holds the lookup, the name and the MethodType in that order, which is why
                // array[2] is the requested type checked below.
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a call site whose target type differs from the requested one, since the
                // wrapper's invokeExact would otherwise fail later with a less direct error.
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2
                        || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError already in the cause is returned as is; otherwise a matching error is
            // built with the same message.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Later checks override earlier ones: IncompatibleClassChangeError is the default, and
            // for example a NoSuchMethodException ends as NoSuchMethodError.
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
            // The cause is the original exception's cause when it has one, and otherwise the
            // exception itself.
            linkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return linkageError;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked cast lets checked throwables escape without being declared; the method
            // never returns, and its RuntimeException return type only lets callers write throw
            // pass(t).
            throw (T) t;
        }
    }
}
