/*
 * Handles a player statistics event in two steps. First it records the statistic through the
 * listener provider reached from the core. Then, by the switch-map entry for the event's
 * statistics type, it awards a kill achievement, or awards a death achievement unless a per-player
 * delayed task already reports done. Every call into another class goes through a private static
 * accessor that links a ConstantCallSite once via the shared bootstrap createCallSite, caching it
 * or its LinkageError in one slot of Linkage.cells. The static initializer must fill constants,
 * then encodedStrings, then memberSpecs before any accessor runs, since the bootstrap reads all
 * three.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.core;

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

import net.galrevik.modules.archievements.Achievement;
import net.galrevik.modules.archievements.AchievementType;
import net.galrevik.modules.archievements.impl.general.DeathAchievement;
import net.galrevik.modules.archievements.impl.general.KillAchievement;
import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.CloudBasedCore;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.internal.events.bukkit.impl.PlayerStatisticsAddEvent;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.Runnabled;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;

/**
 * Subclass of BukkitEventHandler. The untyped handleEvent override is the entry point the base
 * type sees, and the typed method carries the logic.
 */
public class PlayerStatisticsAddEventHandler extends BukkitEventHandler {
    /**
     * After initConstants, slots 0–23 hold each value 0–23 exactly once, in a shuffled order.
     * Every other table here is sized and indexed through it.
     */
    private static int[] constants;
    /**
     * Twenty specs. Each splits into class, member name, descriptor or type index, and kind
     * marker, and is selected by the call-site name parsed as an int.
     */
    private static String[] memberSpecs;
    /**
     * Two field types for getter and setter specs: slot 0 int[].class and slot 1
     * AchievementType.class.
     */
    private static Class[] memberTypes;
    /**
     * Twenty-three decoded strings. Slots 0 and 1 are the two delayed-task keys used in
     * handleEvent, slot 2 is the spec separator, and slots 3–22 are copied into memberSpecs.
     */
    private static String[] encodedStrings;

    static {
        // The order is required: the decoders index through constants, and initMemberSpecs copies
        // from encodedStrings.
        initConstants();
        initEncodedStrings();
        initMemberSpecs();
    }

    /**
     * The cast assumes the caller passes only PlayerStatisticsAddEvent; any other Event subtype
     * throws ClassCastException here.
     */
    @Override
    public void handleEvent(final Event e) {
        // Goes through call-site cell 0, typed (PlayerStatisticsAddEventHandler,
        // PlayerStatisticsAddEvent) void, rather than a direct call.
        callHandleEvent(this, (PlayerStatisticsAddEvent) e);
    }
    
    // Bootstrap: resolves the member spec selected by the call-site name into a constant call site
    private static CallSite createCallSite(final MethodHandles.Lookup lookup, final String s, final MethodType methodType) throws NoSuchMethodException, IllegalAccessException {
        // Same spec format as the switch-map holder's bootstrap, but the parts are read through
        // this class's constants: 0 is the class, 1 the name, 2 the descriptor or type index, and
        // 3 the marker.
        try {
            final String[] split = memberSpecs[Integer.parseInt(s)].split(encodedStrings[constants[2]]);
            final Class<?> classIn = Class.forName(split[constants[0]]);
            final String name = split[constants[1]];
            MethodHandle methodHandle = null;
            // A marker length of 2 selects findVirtual, 0 or 1 findStatic, 3 an instance getter, 4
            // a static getter, 5 an instance setter, and anything longer a static setter. For
            // example, a three-char marker with part 2 "1" gives an instance getter typed
            // AchievementType.
            final int length = split[constants[3]].length();
            if (length <= constants[2]) {
                final MethodType methodDesc = MethodType.fromMethodDescriptorString(split[constants[2]], PlayerStatisticsAddEventHandler.class.getClassLoader());
                if (length == constants[2]) {
                    methodHandle = lookup.findVirtual(classIn, name, methodDesc);
                }
                else {
                    methodHandle = lookup.findStatic(classIn, name, methodDesc);
                }
            }
            else {
                // Field types come from memberTypes, so part 2 must parse to 0 or 1 for any getter
                // or setter spec.
                final Class typeLookup = memberTypes[Integer.parseInt(split[constants[2]])];
                if (length == constants[3]) {
                    methodHandle = lookup.findGetter(classIn, name, typeLookup);
                }
                else if (length == constants[4]) {
                    methodHandle = lookup.findStaticGetter(classIn, name, typeLookup);
                }
                else if (length == constants[5]) {
                    methodHandle = lookup.findSetter(classIn, name, typeLookup);
                }
                else {
                    methodHandle = lookup.findStaticSetter(classIn, name, typeLookup);
                }
            }
            // A constant call site keeps one target for the class's lifetime, so later calls skip
            // the lookup.
            return new ConstantCallSite(methodHandle);
        }
        catch (Exception ex) {
            // Unlike the holder's bootstrap, failures here are printed and null is returned.
            // Linkage.site then rejects the null as not a CallSite and raises a
            // BootstrapMethodError, which the calling accessor does not catch.
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Uses the full digest of the key text as the key and takes the cipher names from its
     * literals. On any failure it prints the stack trace and returns null.
     */
    private static String decryptWithDigestKey(final String s, final String s2) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher instance = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            instance.init(constants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Recording is handed to the provider first. The lambda's getters run only when the provider
     * invokes it, not before, so the event must still be readable then.
     */
    @EventHandler
    public void handleEvent(PlayerStatisticsAddEvent event) {
        // The core chain is cloud core, then Bukkit core, then listener provider, each reached
        // through its own call site. The lambda passes the event's player, type, duration and int
        // value to recordStatistics.
        runOnProvider(getListenerProvider(getBukkitCore(getCloudCore())), run -> recordStatistics(run, getPlayer(event), getStatisticsType(event), getStatisticsDuration(event), getStatisticsValue(event)));
        // case 1 awards the kill achievement, case 2 the death achievement
        switch (getSwitchMap()[getStatisticsOrdinal(getEventStatisticsType(event))]) {
            // Switch-map value 1 is set only for the kill constant. The achievement looked up by
            // the kill type is cast to KillAchievement, and a different subtype would throw
            // ClassCastException.
            case 1:
                killAchievementAward((KillAchievement) getAchievement(getKillAchievementType()), getPlayerForKill(event));
                break;
            case 2:
                // Looks up the player's delayed task under key encodedStrings[0]. If it reports
                // done, the method returns, so neither scheduling nor the death award happens.
                if (isDelayedTaskDone(getDelayedTask(getPlayerForDeath(event), encodedStrings[constants[0]])))
                {
                    return;
                }
                // Schedules the task found under key encodedStrings[1] with 400 as its long
                // argument, before the award on the next line.
                scheduleDelayedTask(getDelayedTaskForDeath(getPlayerForDelayed(event), encodedStrings[constants[1]]), 400L);
                // The award follows scheduling, so it runs only on the path where the key-0 task
                // was not done.
                deathAchievementAward((DeathAchievement) getDeathAchievement(getDeathAchievementType()), getPlayerForAward(event));
                break;
            default:
                break;
        }
    }

    /**
     * Fills 24 slots with a permutation of 0–23; the trailing comments list the value each
     * expression gives.
     */
    private static void initConstants()
    {
        constants = new int[24];
        // Both XOR groups evaluate to 0x62, and the second is flipped by XOR with -1, so the AND
        // gives 0.
        constants[0] = (0x16 ^ 0x41 ^ (0x97 ^ 0xa2)) & (0x7d ^ 0x6b ^ (0x5f ^ 0x2b) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        // 0x4a ^ 0x69 is 0x23 and 1 ^ 0x26 is 0x27, so the result is 4.
        constants[4] = 0x4a ^ 0x69 ^ (1 ^ 0x26);
        constants[5] = 0xef ^ 0x8f ^ (0x6a ^ 0xf);
        // 0x59 ^ 0x4d gives 20, the length of memberSpecs.
        constants[6] = 0x50 ^ 9 ^ (0x78 ^ 0x35);
        // The additions bind tighter than ^, so this is 144 ^ 153, which is 9.
        constants[7] = 40 + 114 - 66 + 56 ^ 131 + 108 - 160 + 74;
        constants[8] = 0x9f ^ 0xc5 ^ (0x7e ^ 0x2e);
        constants[9] = 0x6e ^ 0x68;
        constants[10] = 158 + 13 - 21 + 30 ^ 162 + 100 - 260 + 185;
        constants[11] = 0 ^ 0x2f ^ (0x7d ^ 0x55);
        constants[12] = 0x1f ^ 0xf;
        // 8, the DES key length used in decryptWithDes.
        constants[13] = 9 ^ 1;
        constants[14] = 0x2a ^ 0x27;
        constants[15] = 0x61 ^ 0x44 ^ (0xe ^ 0x20);
        constants[16] = 0x55 ^ 8 ^ (0x22 ^ 0x73);
        constants[17] = 143 + 82 - 211 + 166 ^ 136 + 69 - 74 + 55;
        constants[18] = 0x67 ^ 0x2a ^ (0x9f ^ 0xc1);
        constants[19] = 0x33 ^ 0x39 ^ (0x83 ^ 0x98);
        constants[20] = 0xf ^ 0x1d;
        constants[21] = 0xbe ^ 0xab;
        constants[22] = 0x4d ^ 0x14 ^ (0x6c ^ 0x23);
        // 167 ^ 176 is 23, the length of encodedStrings.
        constants[23] = 23 + 51 - -77 + 16 ^ 120 + 0 - -55 + 1;
    }
    
    /**
     * Hashes the key text, truncates the digest to constants[13] = 8 bytes for a DES key, and
     * decrypts the Base64 input as UTF-8. On failure it prints and returns null.
     */
    private static String decryptWithDes(final String s, final String s2) {
        try {
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), constants[13]), "DES");
            Cipher instance = Cipher.getInstance("DES");
            instance.init(constants[2], key);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Fills all 23 slots, each by one of three decoders. Slot order follows the shuffled
     * constants, not the line order.
     */
    private static void initEncodedStrings() {
        (PlayerStatisticsAddEventHandler.encodedStrings = new String[constants[23]])[constants[0]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[1]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[2]] = decryptWithDes("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[3]] = decryptWithDes("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[4]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[5]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[9]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[11]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[13]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[7]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[8]] = decryptWithDes("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[15]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[16]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[14]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[17]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[10]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[12]] = decryptWithDes("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[19]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[20]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[18]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[6]] = decodeXor("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[21]] = decryptWithDigestKey("", "");
        PlayerStatisticsAddEventHandler.encodedStrings[constants[22]] = decryptWithDigestKey("", "");
    }
    
    /**
     * Base64-decodes the input, then XORs each char with the key char at the running index modulo
     * the key length. For a five-char text and a two-char key, that uses key chars 0, 1, 0, 1, 0.
     */
    private static String decodeXor(final String s, final String s2) {
        final String s3 = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = s2.toCharArray();
        // constants[0] is 0, so decoding starts at the key's first char.
        int n = constants[0];
        for (final char c : s3.toCharArray()) {
            sb.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
    
    /**
     * Copies strings 3–22 into the 20 spec slots in a shuffled order, so spec index and string
     * index differ. Strings 0–2 are kept out because they are the task keys and the separator.
     */
    private static void initMemberSpecs() {
        (PlayerStatisticsAddEventHandler.memberSpecs = new String[constants[6]])[constants[2]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[3]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[3]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[4]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[7]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[5]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[8]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[9]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[10]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[11]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[12]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[13]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[5]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[7]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[13]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[8]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[14]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[15]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[15]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[16]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[11]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[14]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[4]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[17]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[16]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[10]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[17]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[12]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[18]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[19]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[19]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[20]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[9]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[18]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[1]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[6]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[0]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[21]];
        PlayerStatisticsAddEventHandler.memberSpecs[constants[20]] = PlayerStatisticsAddEventHandler.encodedStrings[constants[22]];
        (PlayerStatisticsAddEventHandler.memberTypes = new Class[constants[2]])[constants[1]] = AchievementType.class;
        // Slot 0 is int[].class, used by any field spec whose type index parses to "0".
        PlayerStatisticsAddEventHandler.memberTypes[constants[0]] = int[].class;
    }

    /**
     * Cell 0. It casts nothing and returns void, so its result is only the side effect of the
     * linked member.
     */
    private static void callHandleEvent(PlayerStatisticsAddEventHandler handler, PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        0,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        handleEventType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(0, null, error);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap MethodHandle that every other accessor passes to Linkage.site.
     * If findStatic fails, the stored error is rethrown by every accessor from then on.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null)
        {
            try
            {
                final MethodHandles.Lookup lookup = MethodHandles.lookup();
                linked = Linkage.keep(1, lookup.findStatic(PlayerStatisticsAddEventHandler.class, "", bootstrapType()), null);
            }
            catch (final ReflectiveOperationException error)
            {
                // A reflective failure is turned into the matching LinkageError before storing,
                // because cells hold only that error type.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal createCallSite's parameter and return types, or the findStatic lookup in
     * bootstrapHandle fails.
     */
    private static MethodType bootstrapType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };

        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The handler is the first parameter, so the linked target can take the instance explicitly.
     */
    private static MethodType handleEventType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                PlayerStatisticsAddEventHandler.class,
                PlayerStatisticsAddEvent.class
        };

        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 2. The provider and the callback are passed as-is to the linked target, which decides
     * when the callback runs.
     */
    private static void runOnProvider(final ListenerProvider provider, final Runnabled<net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler> run)
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        2,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        runType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(2, null, error);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget().invokeExact(provider, run);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The raw Runnabled class is used because MethodType works on erased types; it must match the
     * declared parameter for invokeExact.
     */
    private static MethodType runType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                ListenerProvider.class,
                Runnabled.class
        };

        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3 maps a BukkitCore to its ListenerProvider. It is the last link in the core chain at
     * the top of handleEvent.
     */
    private static ListenerProvider getListenerProvider(final BukkitCore core)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        3,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        providerType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(3, null, error);
            }
        }
        try
        {
            // The result cast must be exactly ListenerProvider for invokeExact to match
            // providerType.
            return (ListenerProvider) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType providerType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                BukkitCore.class
        };

        return MethodType.methodType(ListenerProvider.class, parameters);
    }

    /**
     * Cell 4 takes the CloudBasedCore from cell 5 and returns a BukkitCore.
     */
    private static BukkitCore getBukkitCore(final CloudBasedCore core)
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        4,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        coreType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(4, null, error);
            }
        }
        try
        {
            return (BukkitCore) ((CallSite) linked.get()).getTarget().invokeExact(core);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType coreType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                CloudBasedCore.class
        };

        return MethodType.methodType(BukkitCore.class, parameters);
    }

    /**
     * Cell 5 takes no arguments. It is called first in the chain, so a link failure here stops the
     * whole event before anything is recorded.
     */
    private static CloudBasedCore getCloudCore()
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        5,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        cloudCoreType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(5, null, error);
            }
        }
        try
        {
            return (CloudBasedCore) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cloudCoreType()
    {
        final Class<?>[] parameters = new Class<?>[]{

        };

        return MethodType.methodType(CloudBasedCore.class, parameters);
    }

    /**
     * Cell 6, called from inside the provider callback. Its five arguments must match recordType
     * position by position, including the primitive int value.
     */
    private static void recordStatistics(
            final BukkitHandler handler,
            final BukkitAPIPlayer player,
            final StatisticsType statisticsType,
            final StatisticsDuration statisticsDuration,
            final int value)
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        6,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        recordType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(6, null, error);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget().invokeExact(handler, player, statisticsType, statisticsDuration, value);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Integer.TYPE is int.class, so the target takes a primitive and not an Integer.
     */
    private static MethodType recordType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                BukkitHandler.class,
                BukkitAPIPlayer.class,
                StatisticsType.class,
                StatisticsDuration.class,
                Integer.TYPE
        };

        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 7 supplies the player for recording. Other player accessors share playerType but use
     * separate cells (17, 20, 23, 27), so each resolves through its own spec.
     */
    private static BukkitAPIPlayer getPlayer(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        7,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        playerType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(7, null, error);
            }
        }
        try
        {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by cells 7, 17, 20, 23 and 27. It fixes only the signature, not which member is
     * linked.
     */
    private static MethodType playerType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                PlayerStatisticsAddEvent.class
        };

        return MethodType.methodType(BukkitAPIPlayer.class, parameters);
    }

    /**
     * Cell 8 reads the type that is recorded. Cell 13 reads the type that is switched on, with the
     * same signature but a separate link.
     */
    private static StatisticsType getStatisticsType(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        8,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        statisticsTypeType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(8, null, error);
            }
        }
        try
        {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Unlike the same-named helper in the switch-map holder, this type takes the event as its only
     * parameter.
     */
    private static MethodType statisticsTypeType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                PlayerStatisticsAddEvent.class
        };

        return MethodType.methodType(StatisticsType.class, parameters);
    }

    /**
     * Cell 9 reads the StatisticsDuration that is forwarded to recordStatistics.
     */
    private static StatisticsDuration getStatisticsDuration(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        9,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        durationType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(9, null, error);
            }
        }
        try
        {
            return (StatisticsDuration) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType durationType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                PlayerStatisticsAddEvent.class
        };

        return MethodType.methodType(StatisticsDuration.class, parameters);
    }

    /**
     * Cell 10 returns the primitive int value that is recorded. The (int) cast must stay primitive
     * for invokeExact.
     */
    private static int getStatisticsValue(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        10,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        valueType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(10, null, error);
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType valueType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                PlayerStatisticsAddEvent.class
        };

        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 11 returns the int array that handleEvent indexes by ordinal. Its slots hold 1, 2 or 0,
     * which pick the switch branch.
     */
    private static int[] getSwitchMap()
    {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        11,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        switchMapType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(11, null, error);
            }
        }
        try
        {
            // The array comes back as is, with no copy made here, so the switch reads the same
            // slots the holder's initializer wrote.
            return (int[]) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType switchMapType()
    {
        final Class<?>[] parameters = new Class<?>[]{
        };

        return MethodType.methodType(int[].class, parameters);
    }

    /**
     * Cell 12 maps a StatisticsType to the int used as the array index. An index outside the array
     * throws ArrayIndexOutOfBoundsException in the switch.
     */
    private static int getStatisticsOrdinal(final StatisticsType type)
    {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        12,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        ordinalType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(12, null, error);
            }
        }
        try
        {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(type);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType ordinalType()
    {
        final Class<?>[] parameters = new Class<?>[]{
                StatisticsType.class
        };

        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 13 is the type lookup whose value drives the switch. It is read after recording has
     * been handed to the provider.
     */
    private static StatisticsType getEventStatisticsType(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        13,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        statisticsTypeType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(13, null, error);
            }
        }
        try
        {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14 takes the achievement already cast to KillAchievement and the player from cell 17.
     */
    private static void killAchievementAward(final KillAchievement achievement, final BukkitAPIPlayer player)
    {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        14,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        killAwardType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(14, null, error);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget().invokeExact(achievement, player);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * The first parameter is KillAchievement, not Achievement, so the caller's cast is what makes
     * invokeExact match.
     */
    private static MethodType killAwardType()
    {
        final Class<?>[] types = new Class<?>[]{
                KillAchievement.class,
                BukkitAPIPlayer.class
        };

        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 15 maps an AchievementType to an Achievement. handleEvent narrows the result with a
     * cast that throws if the subtype differs.
     */
    private static Achievement getAchievement(final AchievementType type)
    {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        15,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        achievementType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(15, null, error);
            }
        }
        try
        {
            return (Achievement) ((CallSite) linked.get()).getTarget().invokeExact(type);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Shared by cells 15 and 25.
     */
    private static MethodType achievementType()
    {
        final Class<?>[] types = new Class<?>[]{
                AchievementType.class
        };

        return MethodType.methodType(Achievement.class, types);
    }
    /**
     * Cell 16 takes no arguments and returns the type used for the kill lookup.
     */
    private static AchievementType getKillAchievementType()
    {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        16,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        killTypeType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(16, null, error);
            }
        }
        try
        {
            return (AchievementType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Also used by cell 26 for the death type. Both take nothing and return AchievementType.
     */
    private static MethodType killTypeType()
    {
        final Class<?>[] types = new Class<?>[]{
        };

        return MethodType.methodType(AchievementType.class, types);
    }

    /**
     * Cell 17 supplies the player who receives the kill award.
     */
    private static BukkitAPIPlayer getPlayerForKill(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        17,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        playerType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(17, null, error);
            }
        }
        try
        {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Its boolean result decides whether the death branch returns early; true skips both
     * scheduling and the award.
     */
    private static boolean isDelayedTaskDone(final DelayedActionTask task)
    {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        18,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        delayedDoneType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(18, null, error);
            }
        }
        try
        {
            // The (boolean) cast keeps the primitive return type that delayedDoneType declares.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(task);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType delayedDoneType()
    {
        final Class<?>[] types = new Class<?>[]{
                DelayedActionTask.class
        };

        return MethodType.methodType(boolean.class, types);
    }
    /**
     * Cell 19 fetches a player's task by string key. handleEvent passes key slot 0 here.
     */
    private static DelayedActionTask getDelayedTask(final BukkitAPIPlayer player, final String s)
    {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        19,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        delayedTaskType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(19, null, error);
            }
        }
        try
        {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, s);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Shared by cells 19 and 22, both (BukkitAPIPlayer, String) DelayedActionTask.
     */
    private static MethodType delayedTaskType()
    {
        final Class<?>[] types = new Class<?>[]{
                BukkitAPIPlayer.class,
                String.class
        };

        return MethodType.methodType(DelayedActionTask.class, types);
    }

    /**
     * Cell 20 gives the player whose key-0 task is checked.
     */
    private static BukkitAPIPlayer getPlayerForDeath(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        20,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        playerType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(20, null, error);
            }
        }
        try
        {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21 passes the task and a long, which handleEvent sets to 400.
     */
    private static void scheduleDelayedTask(final DelayedActionTask task, final long l)
    {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        21,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        scheduleType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(21, null, error);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget().invokeExact(task, l);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType scheduleType()
    {
        final Class<?>[] types = new Class<?>[]{
                DelayedActionTask.class,
                long.class
        };

        return MethodType.methodType(void.class, types);
    }
    /**
     * Cell 22 uses the same type as cell 19, but handleEvent passes key slot 1 here, so the task
     * scheduled can differ from the one checked.
     */
    private static DelayedActionTask getDelayedTaskForDeath(final BukkitAPIPlayer player, final String s)
    {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        22,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        delayedTaskType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(22, null, error);
            }
        }
        try
        {
            return (DelayedActionTask) ((CallSite) linked.get()).getTarget().invokeExact(player, s);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23 gives the player for the scheduled task's lookup.
     */
    private static BukkitAPIPlayer getPlayerForDelayed(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        23,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        playerType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(23, null, error);
            }
        }
        try
        {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24 awards the death achievement. It is reached only after scheduling succeeded without
     * throwing.
     */
    private static void deathAchievementAward(final DeathAchievement achievement, final BukkitAPIPlayer player)
    {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        24,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        deathAwardType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(24, null, error);
            }
        }
        try
        {
            ((CallSite) linked.get()).getTarget().invokeExact(achievement, player);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType deathAwardType()
    {
        final Class<?>[] types = new Class<?>[]{
                DeathAchievement.class,
                BukkitAPIPlayer.class
        };

        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 25 is the same signature as cell 15, linked separately for the death branch.
     */
    private static Achievement getDeathAchievement(final AchievementType type)
    {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        25,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        achievementType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(25, null, error);
            }
        }
        try
        {
            return (Achievement) ((CallSite) linked.get()).getTarget().invokeExact(type);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Cell 26 returns the AchievementType passed to cell 25 in the death branch.
     */
    private static AchievementType getDeathAchievementType()
    {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        26,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        killTypeType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(26, null, error);
            }
        }
        try
        {
            return (AchievementType) ((CallSite) linked.get()).getTarget().invokeExact();
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27 gives the player who receives the death award.
     */
    private static BukkitAPIPlayer getPlayerForAward(final PlayerStatisticsAddEvent event)
    {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(
                        27,
                        Linkage.site(
                                bootstrapHandle(),
                                new Object[]{
                                        MethodHandles.lookup(),
                                        "",
                                        playerType()
                                }
                        ),
                        null
                );
            }
            catch (final LinkageError error)
            {
                linked = Linkage.keep(27, null, error);
            }
        }
        try
        {
            return (BukkitAPIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(event);
        }
        catch (Throwable thrown)
        {
            throw Linkage.pass(thrown);
        }
    }

    // Caches each call site (or its linkage failure) once per cell
    private static final class Linkage
    {
        /**
         * One slot per accessor cell. A slot goes from null to a stored Linkage once and never
         * changes after that.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * Exactly one of value and error is used: value on success, error on a failed link.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value2, final LinkageError error2)
        {
            value = value2;
            error = error2;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error)
        {
            // Compare-and-set only from null, so concurrent first calls converge on one result,
            // and the read-back returns that winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));

            return cells.get(cell);
        }

        /**
         * Rethrowing the stored error makes every call through a failed cell fail identically.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }

            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... arguments)
        {
            try
            {
                // Passes lookup, name and requested type as the bootstrap's three arguments.
                Object mutated = bootstrap.invokeWithArguments(arguments);

                if (!(mutated instanceof CallSite))
                {
                    throw new ClassCastException();
                }

                // The target type must equal the requested one exactly. Otherwise a later
                // invokeExact would fail, so the mismatch is reported here as
                // WrongMethodTypeException, wrapped in BootstrapMethodError.
                if (!(((CallSite) mutated).getTarget().type().equals(arguments[2])))
                {
                    throw new WrongMethodTypeException();
                }

                return mutated;
            }
            catch (Error thrown)
            {
                throw thrown;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a Lookup-first bootstrap with at least two parameters, then runs it and passes
         * the result through an identity handle of type arguments[2] to check its type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error thrown)
            {
                throw thrown;
            }
            catch (Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps reflective exceptions to LinkageErrors, with the last matching check winning. For
         * example, a NoSuchFieldException with no cause becomes NoSuchFieldError, with that
         * exception as its cause.
         */
        static LinkageError failure(final ReflectiveOperationException thrown)
        {
            if (thrown.getCause() instanceof LinkageError)
            {
                return (LinkageError) thrown.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());

            if (thrown instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            // Uses the original cause when there is one, so the root failure is kept at the top of
            // the chain.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());

            return error;
        }

        /**
         * The unchecked cast to T lets checked throwables escape without being declared. Callers
         * write throw pass(t) so the compiler treats the branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T
        {
            throw (T) thrown;
        }

        static
        {
            // 28 slots cover cells 0–27, the highest cell used by the accessors above.
            cells = new AtomicReferenceArray<>(28);
        }
    }
}
