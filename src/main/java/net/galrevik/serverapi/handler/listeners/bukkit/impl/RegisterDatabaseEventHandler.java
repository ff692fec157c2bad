/*
 * On player join, fills in missing statistics entries and saved values for the player. It works
 * through a list of GameAPI objects and a set of StatisticsDuration values, then runs a step gated
 * by a server setting, then a final per-duration step for one GameAPI. Every outside call goes
 * through a private static helper that asks the bootstrap method for a ConstantCallSite on first
 * use. The helper caches that call site, or the LinkageError that linking raised, in its own slot
 * of Linkage.cells. bootstrap builds each target from a linkSpecs entry and the classes table,
 * which the static initializer fills after ints and strings, so those three setup steps must run
 * in that order.
 */
package net.galrevik.serverapi.handler.listeners.bukkit.impl;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.inventory.BukkitInventoryProvider;
import net.galrevik.gameapi.inventory.SavedInventory;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.games.GameType;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Declares no instance fields; all the state it uses lives in the static tables and Linkage cells
 * below, so it is shared by every instance and every call.
 */
@EventHandler(priority = HandlerPriority.LOWEST)
public class RegisterDatabaseEventHandler extends BukkitHandler {

    /**
     * Runs each join in four stages: filling per game and per duration, the server-setting check,
     * the shouldRegister gate, and a last pass over one GameAPI's durations. A return at either
     * gate skips every later stage. Any helper failure, including a cached linking error, leaves
     * this method without being wrapped.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        Statistics stats;

        // The player is first converted to APIPlayer through its own call site. The resulting
        // Statistics object is the one every later check and insert in this method reads and
        // writes.
        stats = getStatistics(asApiPlayer(apiPlayer));

        //Load GameData
        SavedInventory inventory = getInventory(apiPlayer);

        // Copying into a new LinkedList gives a list that can grow whatever list kind asList
        // returns, and listAdd below depends on that.
        List<GameType> newGameTypes = new LinkedList<>(asList(getGameTypes()));

        // The GameAPI list is walked with an explicit Iterator obtained through a helper.
        // hasNextGameApi and nextGameApi each use a separate call site, and the cast is needed
        // because nextGameApi is typed to return Object.
        Iterator gameApis = iteratorOf(getGameApis());
        while (hasNextGameApi(gameApis)) {
            GameAPI api = (GameAPI) nextGameApi(gameApis);

            // getDurations is called again for each GameAPI, so the inner body runs once per pair.
            // With 3 game APIs and 2 durations it runs 6 times.
            for (StatisticsDuration duration : getDurations()) {

                // getGameType is used only for the null check; the value actually added comes from
                // a second call, resolveGameType, in its own cell. Because this sits inside the
                // duration loop, a non-null type is appended once per duration, so with 2
                // durations it is added twice.
                if (getGameType(api) != null){
                    listAdd(newGameTypes, resolveGameType(api));
                }

                // An entry is added only when the lookup keyed by the normalized game name finds
                // none for this duration and the game's value list is non-empty. The insert takes
                // its key from getGameLabel and normalizeLabel, so the lookup key and the insert
                // key come from different call sites.
                if (!hasStatistic(stats, normalize(getGameName(api)), duration)) {

                    if (!isEmpty(getStatisticsValues(api))) {
                        addStatistic(stats, normalizeLabel(getGameLabel(api)), getDefaultValues(api), duration);
                    }

                }

                // Every key of one HashMap from the GameAPI is checked against the saved
                // inventory. A missing key gets the value stored under the same key in a second
                // HashMap from getValueMap. This walk repeats for each duration.
                Iterator names = iteratorOf(keySet(getNameMap(api)));
                while (hasNextName(names)) {
                    // The cast assumes the map keys are Strings; a key of any other type fails
                    // here with ClassCastException.
                    String key = (String) nextName(names);
                    if (!hasSaved(inventory, key)) {
                        putSaved(inventory, key, mapGet(getValueMap(api), key));
                    }
                }

            }

        }

        // When getServerSetting yields null, a warning is logged and control falls through to the
        // shouldRegister gate, skipping only the setting-driven insert.
        if (getServerSetting() != null) {
            // Each of the three setting reads in this block fetches the ServerSetting again
            // through its own cell rather than reusing the non-null value checked above. A flag
            // that is not true ends the whole method, so the shouldRegister stage is skipped as
            // well. isTrue receives the boxed Boolean as it is.
            if (!isTrue(getSetting(loadServerSetting(), strings[ints[0]]))) {
                return;
            }
            // The lookup key and the insert key come from two separate setting reads
            // (getSettingValue and getSettingText) and two normalizers. The check uses
            // getDefaultDuration while the insert uses getFallbackDuration, so changing only one
            // side changes which entry is tested against which is written.
            if (!hasStatisticEntry(stats, normalizeKey(getSettingValue(fetchServerSetting(), strings[ints[1]])), getDefaultDuration())) {
                // The type list is built from a two-element array of the first and second
                // StatisticsType. The array is passed as Object[] so it matches the call-site type
                // of toStatisticTypeList.
                putStatistic(stats, normalizeSetting(getSettingText(currentServerSetting(), strings[ints[2]])), toStatisticTypeList(new StatisticsType[]{getFirstType(), getSecondType()}), getFallbackDuration());
            }
        } else {
            // The warning text is the entry of strings at index ints[3], decoded during class
            // initialization.
            logWarning(strings[ints[3]]);
        }

        // A false result stops the method after the setting stage, before the final per-duration
        // pass.
        if (!shouldRegister()) {
            return;
        }

        // The emptiness test reads its list from getGameApi, while the loop below uses
        // getCurrentGameApi from another cell. An empty list ends the method before anything is
        // written in this stage.
        if (isListEmpty(getRequiredTypes(getGameApi()))) return;

        GameAPI api = getCurrentGameApi();
        // For each duration, a missing entry is added under the normalized title with the
        // optional-type list. Durations that already have an entry are skipped by the continue.
        for (StatisticsDuration duration : getAllDurations()) {

            // The title is recomputed on every iteration through two call sites, even though api
            // does not change inside the loop.
            String name = normalizeTitle(getGameTitle(api));

            if (hasStatisticValue(stats, name, duration)) {
                continue;
            }

            putStatisticEntry(stats, name, getOptionalTypes(api), duration);

        }

    }


    // <editor-fold desc="internal helpers">
    private static String[] strings;

    /**
     * Base64-decodes the input, decrypts it with a key derived from the message digest of the
     * key's UTF-8 bytes, and returns the plaintext read as UTF-8. Any exception is printed and
     * null is returned, so a failed entry leaves null in strings.
     */
    private static String decryptCipher(String encrypted, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Each call goes through a lazily linked, cached call site resolved by the bootstrap method
    private static Statistics getStatistics(APIPlayer apiPlayer) {
        // Slot 0 of cells; a null slot means this call site has not been linked yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap handle is invoked with the lookup, a name and the expected
                // MethodType. callSite checks that the returned target has exactly that type
                // before anything is cached.
                linked = Linkage.store(0, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getStatisticsType()), null);
            } catch (LinkageError error) {
                // A linking failure is cached the same way as a success, so later calls rethrow
                // the same error instead of retrying.
                linked = Linkage.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast and argument types here to match getStatisticsType
            // exactly, or it throws WrongMethodTypeException. Any throwable, including the cached
            // LinkageError thrown by get(), is passed on unwrapped by rethrow.
            return (Statistics) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to this class's bootstrap method, which every other helper fetches
     * first. The requested signature (Lookup, String, MethodType) returning CallSite must match
     * bootstrap's declaration.
     */
    private static MethodHandle getBootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(RegisterDatabaseEventHandler.class, "", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class)), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to a LinkageError by toError so they can be
                // cached in the same form as linking errors.
                linked = Linkage.store(1, null, Linkage.toError(error));
            } catch (LinkageError error) {
                linked = Linkage.store(1, null, error);
            }
        }
        // There is no try here, so a cached error escapes to the calling helper. That helper's
        // LinkageError catch then caches the error in its own slot as well.
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal the invokeExact signature in getStatistics exactly, because callSite compares the
     * target type against it with equals.
     */
    private static MethodType getStatisticsType() {
        return MethodType.methodType(Statistics.class, APIPlayer.class);
    }

    /**
     * Slot 2; takes the BukkitAPIPlayer and returns it typed as APIPlayer, matching
     * asApiPlayerType.
     */
    private static APIPlayer asApiPlayer(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", asApiPlayerType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(2, null, error);
            }
        }
        try {
            return (APIPlayer) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType asApiPlayerType() {
        return MethodType.methodType(APIPlayer.class, BukkitAPIPlayer.class);
    }

    /**
     * Slot 3; its type returns BukkitInventoryProvider, and onPlayerJoin keeps the result as the
     * inventory for every saved-value check and write.
     */
    private static BukkitInventoryProvider getInventory(BukkitAPIPlayer apiPlayer) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getInventoryType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(3, null, error);
            }
        }
        try {
            return (BukkitInventoryProvider) ((CallSite) linked.get()).getTarget().invokeExact(apiPlayer);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getInventoryType() {
        return MethodType.methodType(BukkitInventoryProvider.class, BukkitAPIPlayer.class);
    }

    /**
     * Slot 4; typed as Object[] to List and shares asListType with toStatisticTypeList in slot 47,
     * though each caches its own call site.
     */
    private static List asList(Object[] values) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", asListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(4, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType asListType() {
        return MethodType.methodType(List.class, Object[].class);
    }

    /**
     * Slot 5; takes no arguments and returns a GameType array, which onPlayerJoin copies into a
     * LinkedList.
     */
    private static GameType[] getGameTypes() {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameTypesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(5, null, error);
            }
        }
        try {
            return (GameType[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getGameTypesType() {
        return MethodType.methodType(GameType[].class);
    }

    /**
     * Slot 6; the List overload. The Set overload in slot 23 has a different MethodType, so the
     * two link and cache separately.
     */
    private static Iterator iteratorOf(List thing) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", iteratorOfListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(6, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType iteratorOfListType() {
        return MethodType.methodType(Iterator.class, List.class);
    }

    /**
     * Slot 7; yields the raw List that onPlayerJoin walks element by element, casting each element
     * to GameAPI.
     */
    private static List getGameApis() {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameApisType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(7, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getGameApisType() {
        return MethodType.methodType(List.class);
    }

    /**
     * Slot 8; shares hasNextType with hasNextName in slot 26, but the two loops in onPlayerJoin
     * use separate cached call sites.
     */
    private static boolean hasNextGameApi(Iterator thing) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by both hasNext helpers. The return type must be primitive boolean because both
     * helpers cast the invokeExact result to boolean.
     */
    private static MethodType hasNextType() {
        return MethodType.methodType(boolean.class, Iterator.class);
    }

    /**
     * Slot 9; returns Object so the (Object) cast on invokeExact matches nextType, and the caller
     * then casts to GameAPI.
     */
    private static Object nextGameApi(Iterator arg0) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(9, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType nextType() {
        return MethodType.methodType(Object.class, Iterator.class);
    }

    /**
     * Slot 10; onPlayerJoin fetches its array once per GameAPI. getAllDurations in slot 55 has the
     * same type and serves the final stage.
     */
    private static StatisticsDuration[] getDurations() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getDurationsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(10, null, error);
            }
        }
        try {
            return (StatisticsDuration[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getDurationsType() {
        return MethodType.methodType(StatisticsDuration[].class);
    }

    /**
     * Slot 11; onPlayerJoin uses only whether its result is null.
     */
    private static GameType getGameType(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(11, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getGameTypeType() {
        return MethodType.methodType(GameType.class, GameAPI.class);
    }

    /**
     * Slot 12; onPlayerJoin discards the boolean result.
     */
    private static boolean listAdd(List thing, Object arg1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", listAddType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(12, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(thing, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * The element parameter is Object rather than GameType, so the GameType passed in onPlayerJoin
     * widens to Object through the helper's own signature before invokeExact.
     */
    private static MethodType listAddType() {
        return MethodType.methodType(boolean.class, List.class, Object.class);
    }

    /**
     * Slot 13; has the same MethodType as getGameType but is linked and cached separately, and its
     * result is the value actually appended.
     */
    private static GameType resolveGameType(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(13, null, error);
            }
        }
        try {
            return (GameType) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 14; the first of three presence checks that share hasStatisticType. Slots 36 and 58
     * serve the setting stage and the final stage.
     */
    private static boolean hasStatistic(Statistics arg0, String arg1, StatisticsDuration arg2) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", hasStatisticType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(14, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType hasStatisticType() {
        return MethodType.methodType(boolean.class, Statistics.class, String.class, StatisticsDuration.class);
    }

    /**
     * Slot 15; one of five String-to-String helpers that share normalizeType, each in its own slot
     * (15, 20, 37, 41, 56).
     */
    private static String normalize(String thing) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", normalizeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType normalizeType() {
        return MethodType.methodType(String.class, String.class);
    }

    /**
     * Slot 16; shares getGameNameType with getGameLabel in slot 21 and getGameTitle in slot 57.
     */
    private static String getGameName(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.store(16, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getGameNameType() {
        return MethodType.methodType(String.class, GameAPI.class);
    }

    /**
     * Slot 17; a false result is what lets addStatistic run in the first stage.
     */
    private static boolean isEmpty(List thing) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.store(17, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(17, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType isEmptyType() {
        return MethodType.methodType(boolean.class, List.class);
    }

    /**
     * Slot 18; one of four GameAPI-to-List helpers that share getStatisticsValuesType (slots 18,
     * 22, 52, 60).
     */
    private static List getStatisticsValues(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.store(18, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getStatisticsValuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(18, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getStatisticsValuesType() {
        return MethodType.methodType(List.class, GameAPI.class);
    }

    /**
     * Slot 19; a void call, so invokeExact is used as a statement with no cast, matching the void
     * return in addStatisticType.
     */
    private static void addStatistic(Statistics arg0, String arg1, List arg2, StatisticsDuration arg3) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.store(19, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", addStatisticType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(19, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Shared by the three insert helpers in slots 19, 46 and 59; a change here must keep all three
     * invokeExact calls in step.
     */
    private static MethodType addStatisticType() {
        return MethodType.methodType(void.class, Statistics.class, String.class, List.class, StatisticsDuration.class);
    }

    /**
     * Slot 20; normalizes the label that becomes the insert key in the first stage.
     */
    private static String normalizeLabel(String thing) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.store(20, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", normalizeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 21; supplies the raw label that normalizeLabel turns into the insert key.
     */
    private static String getGameLabel(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.store(21, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 22; supplies the list passed as values to addStatistic.
     */
    private static List getDefaultValues(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.store(22, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getStatisticsValuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(22, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 23; the Set overload, used to walk the key set of the name map.
     */
    private static Iterator iteratorOf(Set thing) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.store(23, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", iteratorOfSetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(23, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType iteratorOfSetType() {
        return MethodType.methodType(Iterator.class, Set.class);
    }

    /**
     * Slot 24; the parameter is HashMap rather than Map, so the map helpers must return HashMap
     * for the types to line up.
     */
    private static Set keySet(HashMap arg0) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.store(24, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", keySetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(24, null, error);
            }
        }
        try {
            return (Set) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType keySetType() {
        return MethodType.methodType(Set.class, HashMap.class);
    }

    /**
     * Slot 25; supplies the map whose keys are walked. getValueMap in slot 31 shares getMapType
     * and supplies the values.
     */
    private static HashMap getNameMap(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.store(25, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(25, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getMapType() {
        return MethodType.methodType(HashMap.class, GameAPI.class);
    }

    /**
     * Slot 26; drives the key loop over the name map.
     */
    private static boolean hasNextName(Iterator thing) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.store(26, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", hasNextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 27; callers cast its Object result to String.
     */
    private static Object nextName(Iterator arg0) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.store(27, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", nextType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(27, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 28; a false result triggers putSaved for that key.
     */
    private static boolean hasSaved(SavedInventory arg0, String arg1) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.store(28, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", hasSavedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(28, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType hasSavedType() {
        return MethodType.methodType(boolean.class, SavedInventory.class, String.class);
    }

    /**
     * Slot 29; void, and takes an Object value, so a value of any type from mapGet passes through.
     */
    private static void putSaved(SavedInventory arg0, String arg1, Object arg2) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.store(29, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", putSavedType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType putSavedType() {
        return MethodType.methodType(void.class, SavedInventory.class, String.class, Object.class);
    }

    /**
     * Slot 30; the key parameter is Object, matching mapGetType, and the String key from
     * onPlayerJoin widens to it.
     */
    private static Object mapGet(HashMap thing, Object arg1) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.store(30, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", mapGetType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(30, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(thing, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType mapGetType() {
        return MethodType.methodType(Object.class, HashMap.class, Object.class);
    }

    /**
     * Slot 31; the map read for the value of each missing key.
     */
    private static HashMap getValueMap(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.store(31, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getMapType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(31, null, error);
            }
        }
        try {
            return (HashMap) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 32; its result is only null-checked. Each of the four ServerSetting helpers (slots 32,
     * 35, 39, 43) links and calls separately, so the setting is fetched once per helper call.
     */
    private static ServerSetting getServerSetting() {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.store(32, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getServerSettingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(32, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getServerSettingType() {
        return MethodType.methodType(ServerSetting.class);
    }

    /**
     * Slot 33; takes a boxed Boolean, matching isTrueType, so getSetting's result is passed
     * without unboxing.
     */
    private static boolean isTrue(Boolean arg0) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.store(33, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", isTrueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(33, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType isTrueType() {
        return MethodType.methodType(boolean.class, Boolean.class);
    }

    /**
     * Slot 34; reads the flag that decides whether the setting stage continues.
     */
    private static Boolean getSetting(ServerSetting arg0, String arg1) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.store(34, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getSettingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(34, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getSettingType() {
        return MethodType.methodType(Boolean.class, ServerSetting.class, String.class);
    }

    /**
     * Slot 35; fetches the setting passed to getSetting.
     */
    private static ServerSetting loadServerSetting() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.store(35, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getServerSettingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(35, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 36; the presence check in the setting stage.
     */
    private static boolean hasStatisticEntry(Statistics arg0, String arg1, StatisticsDuration arg2) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.store(36, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", hasStatisticType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(36, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 37; normalizes the setting-derived lookup key.
     */
    private static String normalizeKey(String thing) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.store(37, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", normalizeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 38; shares getSettingValueType with getSettingText in slot 42.
     */
    private static String getSettingValue(ServerSetting arg0, String arg1) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.store(38, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getSettingValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getSettingValueType() {
        return MethodType.methodType(String.class, ServerSetting.class, String.class);
    }

    /**
     * Slot 39; fetches the setting read by getSettingValue.
     */
    private static ServerSetting fetchServerSetting() {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.store(39, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getServerSettingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(39, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 40; gives the duration for the setting-stage lookup. getFallbackDuration in slot 48
     * shares its type and gives the insert duration.
     */
    private static StatisticsDuration getDefaultDuration() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.store(40, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getDefaultDurationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(40, null, error);
            }
        }
        try {
            return (StatisticsDuration) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getDefaultDurationType() {
        return MethodType.methodType(StatisticsDuration.class);
    }

    /**
     * Slot 41; normalizes the setting-derived insert key.
     */
    private static String normalizeSetting(String thing) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.store(41, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", normalizeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 42; reads the text that becomes the setting-stage insert key.
     */
    private static String getSettingText(ServerSetting arg0, String arg1) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.store(42, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getSettingValueType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 43; fetches the setting read by getSettingText.
     */
    private static ServerSetting currentServerSetting() {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.store(43, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getServerSettingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(43, null, error);
            }
        }
        try {
            return (ServerSetting) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 44; shares getFirstTypeType with getSecondType in slot 45.
     */
    private static StatisticsType getFirstType() {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.store(44, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getFirstTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(44, null, error);
            }
        }
        try {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getFirstTypeType() {
        return MethodType.methodType(StatisticsType.class);
    }

    private static StatisticsType getSecondType() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.store(45, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getFirstTypeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(45, null, error);
            }
        }
        try {
            return (StatisticsType) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 46; the insert in the setting stage.
     */
    private static void putStatistic(Statistics arg0, String arg1, List arg2, StatisticsDuration arg3) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.store(46, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", addStatisticType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(46, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 47; turns the two-element StatisticsType array into the list passed to putStatistic.
     */
    private static List toStatisticTypeList(Object[] arg0) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.store(47, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", asListType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(47, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 48; gives the duration used for the setting-stage insert.
     */
    private static StatisticsDuration getFallbackDuration() {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.store(48, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getDefaultDurationType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(48, null, error);
            }
        }
        try {
            return (StatisticsDuration) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 49; a void call taking one String, used for the null-setting warning.
     */
    private static void logWarning(String arg0) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.store(49, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", logWarningType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(49, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType logWarningType() {
        return MethodType.methodType(void.class, String.class);
    }

    /**
     * Slot 50; takes no arguments and gates the final stage.
     */
    private static boolean shouldRegister() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.store(50, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", shouldRegisterType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType shouldRegisterType() {
        return MethodType.methodType(boolean.class);
    }

    /**
     * Slot 51; the parameter is named after the helper whose result it receives.
     */
    private static boolean isListEmpty(List getRequiredTypes) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.store(51, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", isEmptyType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(51, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(getRequiredTypes);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 52; supplies the list tested for emptiness before the final stage.
     */
    private static List getRequiredTypes(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.store(52, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getStatisticsValuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(52, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 53; supplies the GameAPI used only for that emptiness test.
     */
    private static GameAPI getGameApi() {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.store(53, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(53, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    private static MethodType getGameApiType() {
        return MethodType.methodType(GameAPI.class);
    }

    /**
     * Slot 54; supplies the GameAPI used throughout the final loop.
     */
    private static GameAPI getCurrentGameApi() {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.store(54, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameApiType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(54, null, error);
            }
        }
        try {
            return (GameAPI) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 55; supplies the durations for the final loop.
     */
    private static StatisticsDuration[] getAllDurations() {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.store(55, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getDurationsType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(55, null, error);
            }
        }
        try {
            return (StatisticsDuration[]) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 56; normalizes the title used as the final-stage key.
     */
    private static String normalizeTitle(String thing) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.store(56, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", normalizeType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(thing);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 57; reads the raw title from the GameAPI.
     */
    private static String getGameTitle(GameAPI arg0) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.store(57, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getGameNameType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 58; the final-stage presence check.
     */
    private static boolean hasStatisticValue(Statistics arg0, String arg1, StatisticsDuration arg2) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.store(58, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", hasStatisticType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(58, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 59; the final-stage insert.
     */
    private static void putStatisticEntry(Statistics arg0, String arg1, List arg2, StatisticsDuration arg3) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.store(59, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", addStatisticType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(59, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Slot 60, the highest index, which is why cells has length 61.
     */
    private static List getOptionalTypes(GameAPI api) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.store(60, Linkage.callSite(getBootstrapHandle(), MethodHandles.lookup(), "", getStatisticsValuesType()), null);
            } catch (LinkageError error) {
                linked = Linkage.store(60, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(api);
        } catch (Throwable thrown) {
            throw Linkage.rethrow(thrown);
        }
    }

    /**
     * Holds the result of one linking attempt, either a value or a LinkageError. Both fields are
     * final, and a stored Linkage is never replaced.
     */
    private static final class Linkage {
        /**
         * Slot 1 holds the bootstrap MethodHandle, and slots 0 and 2 to 60 hold one CallSite per
         * helper. A new helper needs a new index and a larger length, or cells.get throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(61);

        /**
         * Non-null when linking failed; get() then throws it on every call.
         */
        final LinkageError error;

        final Object value;

        Linkage(final Object obj, final LinkageError err) {
            value = obj;
            error = err;
        }

        /**
         * compareAndSet writes only into an empty slot. When two threads link at once, the first
         * result wins and both return the stored one; the losing thread's result, even an error,
         * is dropped.
         */
        static Linkage store(final int index, final Object obj, final LinkageError err) {
            cells.compareAndSet(index, null, new Linkage(obj, err));
            return cells.get(index);
        }

        /**
         * args are the lookup, the name and the expected MethodType in that order, so args[2] is
         * the type checked. A result that is not a CallSite, including null, raises
         * ClassCastException, and a type mismatch raises WrongMethodTypeException. Both are
         * wrapped in BootstrapMethodError, a LinkageError the helpers cache.
         */
        static Object callSite(final MethodHandle boot, final Object... args) {
            try {
                Object obj = boot.invokeWithArguments(args);
                if (obj instanceof CallSite) {
                    if (((CallSite) obj).getTarget().type().equals(args[2])) {
                        return obj;
                    } else {
                        throw new WrongMethodTypeException();
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Works only with a bootstrap that takes at least two parameters, the first being Lookup.
         * The bootstrap result goes through an identity handle for the class in args[2], which
         * fails if the value does not fit that class.
         */
        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
                throw new BootstrapMethodError();
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * An existing LinkageError cause is returned as it is. Otherwise each later instanceof
         * check overrides the IncompatibleClassChangeError default. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError with the same message
         * and the exception itself as its cause.
         */
        static LinkageError toError(final ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause();
            LinkageError ret = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) ret = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) ret = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) ret = new NoSuchFieldError(cause.getMessage());
            ret.initCause(cause.getCause() == null ? cause : cause.getCause());
            return ret;
        }

        /**
         * Throws any Throwable, checked or not, without wrapping, because the cast to T is
         * unchecked after erasure. The RuntimeException return type only lets callers write throw
         * Linkage.rethrow(t), so the compiler sees that path end.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable cause) throws T {
            throw (T) cause;
        }

        /**
         * Throws the cached error each time rather than returning null, so a failed link is never
         * mistaken for a linked value.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }
    }

    /**
     * Index table read by the rest of the static setup, by bootstrap and by onPlayerJoin. initInts
     * must fill it before initStrings and initLinks read it.
     */
    private static int[] ints;

    static {
        // Order matters: initStrings sizes and indexes strings through ints, and initLinks copies
        // strings entries into linkSpecs. Swapping any two calls would read a null array and throw
        // NullPointerException during class initialization.
        initInts();
        initStrings();
        initLinks();
    }

    /**
     * Fills linkSpecs by copying decoded strings into slots chosen through ints, then builds the
     * classes table used for field links. Each linkSpecs slot holds one encoded member description
     * that bootstrap consumes.
     */
    private static void initLinks() {
        linkSpecs = new String[ints[6]];
        linkSpecs[ints[7]] = strings[ints[5]];
        linkSpecs[ints[3]] = strings[ints[8]];
        linkSpecs[ints[9]] = strings[ints[10]];
        linkSpecs[ints[11]] = strings[ints[12]];
        linkSpecs[ints[13]] = strings[ints[14]];
        linkSpecs[ints[10]] = strings[ints[15]];
        linkSpecs[ints[14]] = strings[ints[16]];
        linkSpecs[ints[1]] = strings[ints[17]];
        linkSpecs[ints[18]] = strings[ints[19]];
        linkSpecs[ints[20]] = strings[ints[21]];
        linkSpecs[ints[22]] = strings[ints[23]];
        linkSpecs[ints[24]] = strings[ints[11]];
        linkSpecs[ints[16]] = strings[ints[25]];
        linkSpecs[ints[23]] = strings[ints[26]];
        linkSpecs[ints[27]] = strings[ints[7]];
        linkSpecs[ints[28]] = strings[ints[29]];
        linkSpecs[ints[21]] = strings[ints[18]];
        linkSpecs[ints[17]] = strings[ints[27]];
        linkSpecs[ints[30]] = strings[ints[20]];
        linkSpecs[ints[5]] = strings[ints[31]];
        linkSpecs[ints[15]] = strings[ints[30]];
        linkSpecs[ints[32]] = strings[ints[28]];
        linkSpecs[ints[25]] = strings[ints[9]];
        linkSpecs[ints[0]] = strings[ints[22]];
        linkSpecs[ints[33]] = strings[ints[33]];
        linkSpecs[ints[34]] = strings[ints[34]];
        linkSpecs[ints[19]] = strings[ints[24]];
        linkSpecs[ints[4]] = strings[ints[32]];
        linkSpecs[ints[2]] = strings[ints[13]];
        linkSpecs[ints[8]] = strings[ints[6]];
        linkSpecs[ints[12]] = strings[ints[35]];
        linkSpecs[ints[26]] = strings[ints[36]];
        linkSpecs[ints[31]] = strings[ints[37]];
        linkSpecs[ints[29]] = strings[ints[38]];
        // ints[2] is the length of a two-space string, so classes has two slots, and slot 1
        // (ints[1]) holds StatisticsType.
        classes = new Class[ints[2]];
        classes[ints[1]] = StatisticsType.class;
        classes[ints[0]] = StatisticsDuration.class;
    }

    /**
     * Field types for getter and setter links; bootstrap picks an entry by parsing part 2 of a
     * spec as an index.
     */
    private static Class[] classes;

    /**
     * Encoded member specs; bootstrap parses its name argument as the index into this array.
     */
    private static String[] linkSpecs;

    // Resolves a call site from the encoded owner, member name, descriptor and member kind
    private static CallSite bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) throws NoSuchMethodException, IllegalAccessException {
        try {
            final String info = linkSpecs[Integer.parseInt(name)];
            final String[] data = info.split(strings[ints[4]]);
            final Class decl = Class.forName(data[ints[0]]);
            final String member = data[ints[1]];
            MethodHandle target = null;
            // The kind is taken from the length of part 3, not its text. ints[1] to ints[3] come
            // from string lengths, so they are 1, 2 and 3.
            final int kind = data[ints[3]].length();
            // Lengths up to 2 mean a method: exactly 2 gives findVirtual, and anything shorter
            // gives findStatic. Example: a part 3 of length 1 links a static method using the
            // descriptor in part 2.
            if (kind <= ints[2]) {
                // The descriptor is resolved with this class's loader, so every type it names must
                // be visible to that loader.
                final MethodType spec = MethodType.fromMethodDescriptorString(data[ints[2]], RegisterDatabaseEventHandler.class.getClassLoader());
                if (kind == ints[2]) target = caller.findVirtual(decl, member, spec);
                else target = caller.findStatic(decl, member, spec);
            } else {
                // Longer lengths mean field access, and part 2 is read as an index into classes to
                // get the field type.
                final Class member2 = classes[Integer.parseInt(data[ints[2]])];
                // Length 3 gives an instance getter. The values held in ints[4] and ints[5] select
                // a static getter and an instance setter, and any other length gives a static
                // setter.
                if (kind == ints[3]) {
                    target = caller.findGetter(decl, member, member2);
                } else if (kind == ints[4]) {
                    target = caller.findStaticGetter(decl, member, member2);
                } else if (kind == ints[5]) {
                    target = caller.findSetter(decl, member, member2);
                } else {
                    target = caller.findStaticSetter(decl, member, member2);
                }
            }
            // ConstantCallSite fixes the target permanently, and store never overwrites a filled
            // slot, so a slot is linked at most once per class load.
            return new ConstantCallSite(target);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Most entries are constant expressions. ints[1], ints[2] and ints[3] are the lengths of one-,
     * two- and three-space strings, so 1, 2 and 3.
     */
    private static void initInts() {
        // Forty slots; ints[39] sets the length of strings.
        ints = new int[40];
        ints[0] = (0xee ^ 0xb1) & ~(0x31 ^ 0x6e);
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = 50 + 103 - 142 + 127 ^ 114 + 79 - 112 + 61;
        ints[5] = (0x6b ^ 0x6e) & ~(0x98 ^ 0x9d) ^ (0x61 ^ 0x64);
        ints[6] = 0xa ^ 0x28;
        ints[7] = 154 + 102 - 118 + 33 ^ 35 + 133 - 160 + 176;
        ints[8] = 59 + 29 - 79 + 152 ^ 161 + 64 - 88 + 30;
        ints[9] = 0xbd ^ 0x97 ^ (0x15 ^ 0x24);
        ints[10] = 7 + 171 - 97 + 102 ^ 172 + 47 - 100 + 57;
        ints[11] = 0x75 ^ 0x65;
        ints[12] = 0x18 ^ 0x37 ^ (0x2b ^ 0xc);
        ints[13] = 0x6f ^ 0x58 ^ (0xa ^ 0x1c);
        ints[14] = 0xbf ^ 0xb6;
        ints[15] = 21 + 14 - -52 + 75 ^ 25 + 45 - -72 + 26;
        ints[16] = 0x41 ^ 0x4a;
        ints[17] = 0x69 ^ 0x65;
        ints[18] = 0x47 ^ 0x52;
        ints[19] = 50 + 1 - 45 + 127 ^ 45 + 11 - -72 + 8;
        ints[20] = 0xb4 ^ 0xa3;
        ints[21] = 0xa9 ^ 0xa7;
        ints[22] = 0x6d ^ 0x71;
        ints[23] = 0xb2 ^ 0xbd;
        ints[24] = 0x35 ^ 0x4f ^ (0xcb ^ 0xae);
        ints[25] = 0x58 ^ 0x49;
        ints[26] = 0xd6 ^ 0xc4;
        ints[27] = 0x3c ^ 0x2a;
        ints[28] = 0x77 ^ 0x6d;
        ints[29] = 0xd2 ^ 0x99 ^ (0xfa ^ 0xa5);
        ints[30] = 0x72 ^ 0x6b;
        ints[31] = 0x2d ^ 0x35;
        ints[32] = 0xf1 ^ 0xc7 ^ (0xb6 ^ 0xa0);
        ints[33] = 0xab ^ 0xb6;
        ints[34] = 8 ^ 0x16;
        ints[35] = 0x6e ^ 0x4d;
        ints[36] = 30 + 68 - 29 + 62 ^ 156 + 3 - -7 + 1;
        ints[37] = 0xbb ^ 0x9e;
        ints[38] = 0x16 ^ 0x6d ^ (0x48 ^ 0x15);
        ints[39] = 0xbb ^ 0x9c;
    }

    private static void initStrings() {
        // Each entry comes from one of three decoders. decryptDes and decryptCipher return null on
        // failure, while decodeXor can throw, and a throw here fails class initialization.
        strings = new String[ints[39]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptCipher("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decodeXor("", "");
        strings[ints[4]] = decryptDes("", "");
        strings[ints[5]] = decryptDes("", "");
        strings[ints[8]] = decryptCipher("", "");
        strings[ints[10]] = decryptCipher("", "");
        strings[ints[12]] = decryptDes("", "");
        strings[ints[14]] = decodeXor("", "");
        strings[ints[15]] = decryptDes("", "");
        strings[ints[16]] = decryptDes("", "");
        strings[ints[17]] = decryptDes("", "");
        strings[ints[19]] = decryptCipher("", "");
        strings[ints[21]] = decryptDes("", "");
        strings[ints[23]] = decryptDes("", "");
        strings[ints[11]] = decryptCipher("", "");
        strings[ints[25]] = decodeXor("", "");
        strings[ints[26]] = decryptDes("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[29]] = decryptCipher("", "");
        strings[ints[18]] = decodeXor("", "");
        strings[ints[27]] = decodeXor("", "");
        strings[ints[20]] = decodeXor("", "");
        strings[ints[31]] = decryptDes("", "");
        strings[ints[30]] = decodeXor("", "");
        strings[ints[28]] = decodeXor("", "");
        strings[ints[9]] = decodeXor("", "");
        strings[ints[22]] = decryptCipher("", "");
        strings[ints[33]] = decryptDes("", "");
        strings[ints[34]] = decryptDes("", "");
        strings[ints[24]] = decryptDes("", "");
        strings[ints[32]] = decryptCipher("", "");
        strings[ints[13]] = decryptDes("", "");
        strings[ints[6]] = decryptCipher("", "");
        strings[ints[35]] = decryptDes("", "");
        strings[ints[36]] = decryptCipher("", "");
        strings[ints[37]] = decryptDes("", "");
        strings[ints[38]] = decryptDes("", "");
    }

    /**
     * Same steps as decryptCipher but with DES. Arrays.copyOf cuts or zero-pads the digest to
     * ints[12] bytes for the key. Failures print a stack trace and return null.
     */
    private static String decryptDes(String encrypted, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[12]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key chars in turn,
     * wrapping round. Example: with a three-char key, chars 0, 1, 2 and 3 use key chars 0, 1, 2
     * and 0. Nothing is caught, so malformed Base64 throws IllegalArgumentException to the caller.
     */
    private static String decodeXor(String encrypted, final String key) {
        encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyAsChar = key.toCharArray();
        // The key position starts at 0, so the first char of the input pairs with the first key
        // char.
        int keyCounter = 0 * 2;
        for (final char c : encrypted.toCharArray()) {
            sb.append((char) (c ^ keyAsChar[(keyCounter++) % keyAsChar.length]));
        }
        return String.valueOf(sb);
    }
    // </editor-fold>

}
