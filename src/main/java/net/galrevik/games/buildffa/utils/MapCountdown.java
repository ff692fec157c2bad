/*
 * Runs the repeating map rotation for the game. The constructor picks a random map other than the
 * current one and builds a Countdown. start registers a per-tick callback that announces the
 * change and switches maps at zero, and stop chains a fresh MapCountdown of the same length so
 * rotation continues. forceMap lets a player override the chosen map and jump the countdown close
 * to its end, while canChangeMap gates when that is allowed. Chat texts come from a static table
 * filled once at class load, indexed through a second static int table.
 */
package net.galrevik.games.buildffa.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.countdown.Countdown;
import net.galrevik.gameapi.map.Map;
import net.galrevik.games.buildffa.BuildFFA;
import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.handler.BukkitListeners;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;

public class MapCountdown {

    /**
     * Index table read throughout; it must be filled before stringTable, whose size and slots come
     * from it. Slot 0 holds 1, slot 1 holds 0 and slot 17 holds 16.
     */
    private static int[] intConstants;
    /**
     * Message fragments looked up through intConstants; an entry is null if its decode failed.
     */
    private static String[] stringTable;

    private final Countdown countdown;
    private final Map currentMap;
    private final List<Map> maps;
    /**
     * Map switched to at zero; null when no other map exists, which also leaves countdown null.
     */
    private Map nextMap;
    private boolean canChange;
    /**
     * Countdown length reused by stop for every following round.
     */
    private final int time;

    public MapCountdown start() {
        // With no other map the constructor left countdown null, so nothing is scheduled and no
        // follow-up round is chained.
        if (isNull(this.nextMap)) return this;

        countdown.setOnCall(currentTime -> {
            // Each call shows the remaining count on every online player's level bar.
            Core.getInstance().bukkit().getOnlineBukkitPlayers().forEach(player -> player.getPlayer().setLevel(currentTime));

            switch (currentTime) {

                case 30:
                case 15:
                case 5:
                case 2:
                    BuildFFA.getInstance().getGameApi().broadcastMessage(stringTable[intConstants[7]] + currentTime + stringTable[intConstants[13]] + nextMap.getDisplayName() + stringTable[intConstants[14]]);
                    break;
                case 3:
                    BuildFFA.getInstance().getGameApi().broadcastMessage(stringTable[intConstants[10]] + currentTime + stringTable[intConstants[11]] + nextMap.getDisplayName() + stringTable[intConstants[12]]);
                    // The target world is imported three steps before the switch, so it is loaded
                    // by the time players are teleported at zero.
                    nextMap.importWorld();
                    break;
                case 1:
                    BuildFFA.getInstance().getGameApi().broadcastMessage(stringTable[intConstants[15]] + nextMap.getDisplayName() + stringTable[intConstants[16]]);
                    break;
                case 0:
                    // Replay saving is skipped when the replay API is unavailable and otherwise
                    // runs as an async task.
                    if (ReplayModule.getInstance().isReplayApiAvailable()) {
                        ReplayModule.getInstance().getProvider().setMapName(nextMap.getWorldName());
                        Core.getInstance().runTaskAsync(() -> ReplayModule.getInstance().getProvider().saveReplay());
                    }
                    BuildFFA.getInstance().setCurrentMap(nextMap);
                    for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                        ((BuildFFAPlayer) player.getGamePlayer()).teleportSpawn();
                        player.sendMessage(player.getPrefix() + stringTable[intConstants[8]] + nextMap.getDisplayName());
                    }

                    // Remove every block placed by players on the old map
                    BukkitListeners.getPlaced().forEach((block, material) -> XBlock.setType(block.getBlock(), XMaterial.AIR));

                    break;

            }
        });
        this.countdown.start();
        // This stop hook is what chains the next round; see stop.
        this.countdown.setOnStop(this::stop);
        return this;
    }

    public MapCountdown(int time) {
        this.time = time;
        this.currentMap = BuildFFA.getInstance().getCurrentMap();
        // The current world is imported before its creator location is read for the hologram
        // below.
        this.currentMap.importWorld();
        this.maps = new ArrayList<>(BuildFFA.getInstance().getMaps());
        // Copying keeps the game's own list intact; removing the current map keeps the random pick
        // from repeating it, though remove drops only one occurrence.
        this.maps.remove(currentMap);
        // intConstants[0] is 1, so canChange starts true.
        this.canChange = intConstants[0] != 0;

        if (isZero(this.maps.size())) {
            this.countdown = null;
            this.nextMap = null;
            return;
        }

        // The hologram goes 3.1 blocks above the current map's creator location, looked up with
        // index 0 and the first table string.
        BuildFFA.getInstance().getGameApi().setEloLigenHologramLocation(
                this.currentMap.getCreatorLocation(intConstants[1], stringTable[intConstants[1]]).add(0, 3.1, 0)
        );

        this.nextMap = MathUtils.random(maps);
        // The Countdown receives the game's adapter, a table name, the configured length and 20L.
        this.countdown = new Countdown(BuildFFA.getInstance().getGameApi().getCountDownAdapter(), stringTable[intConstants[0]], time, 20L);
    }

    public void forceMap(BukkitAPIPlayer player, Map map) {
        // As in the constructor, canChange is set to true here.
        this.canChange = intConstants[0] != 0;
        this.nextMap = map;
        // Starts the player's delayed action under a table key, with 600 as the argument.
        player.getDelayedActionTask(stringTable[intConstants[2]]).use(600L);
        GameAPI.getGameApi().broadcastMessage(stringTable[intConstants[3]] + player.getRank((intConstants[1] != 0)).getName() + stringTable[intConstants[4]] + player.getDisplayName() + stringTable[intConstants[5]] + map.getDisplayName() + stringTable[intConstants[6]]);
        // Jumping to 10 still runs the 5, 3, 2 and 1 steps and the switch at 0. Because 10 is
        // below 15, canChangeMap then returns false for the rest of the round.
        this.countdown.setCurrentTime(intConstants[7]);
    }

    public boolean canChangeMap() {
        // With time 300, changes are refused below 15 and above 270, so only values from 15 to 270
        // inclusive fall through to canChange.
        if (isLess(this.countdown.getCurrentTime(), intConstants[8])) return (intConstants[1] != 0);
        if (isGreater(this.countdown.getCurrentTime(), (this.time - intConstants[9]))) return (intConstants[1] != 0);
        return this.canChange;
    }

    public MapCountdown stop() {
        // The new instance re-reads the current map, which is by now the one just switched to, and
        // picks again. Its started result replaces this one in BuildFFA.
        BuildFFA.getInstance().setMapCountdown(new MapCountdown(this.time).start());
        return this;
    }

    private static void initIntConstants() {
        intConstants = new int[18];
        intConstants[0] = " ".length();
        // Evaluates to 0: 0x1^0xD and 0x5E^0x52 are both 12, and 12 & ~12 is 0.
        intConstants[1] = (0x1 ^ 0xD) & ~(0x5E ^ 0x52);
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 10;
        intConstants[8] = 15;
        intConstants[9] = 30;
        intConstants[10] = 7;
        intConstants[11] = 8;
        intConstants[12] = 9;
        intConstants[13] = 11;
        intConstants[14] = 12;
        intConstants[15] = 13;
        intConstants[16] = 14;
        intConstants[17] = 16;
    }

    private static void initStringTable() {
        // Sixteen slots, indices 0 to 15, each written once below.
        stringTable = new String[intConstants[17]];
        stringTable[intConstants[1]] = decodeDes("", "");
        stringTable[intConstants[0]] = decodeCipher("", "");
        stringTable[intConstants[2]] = decodeCipher("", "");
        stringTable[intConstants[3]] = decodeDes("", "");
        stringTable[intConstants[4]] = decodeXor("", "");
        stringTable[intConstants[5]] = decodeXor("", "");
        stringTable[intConstants[6]] = decodeXor("", "");
        stringTable[intConstants[10]] = decodeCipher("", "");
        stringTable[intConstants[11]] = decodeDes("", "");
        stringTable[intConstants[12]] = decodeCipher("", "");
        stringTable[intConstants[7]] = decodeDes("", "");
        stringTable[intConstants[13]] = decodeDes("", "");
        stringTable[intConstants[14]] = decodeXor("", "");
        stringTable[intConstants[15]] = decodeXor("", "");
        stringTable[intConstants[16]] = decodeXor("", "");
        stringTable[intConstants[8]] = decodeCipher("", "");
    }

    private static boolean isLess(int n, int n2) {
        return n < n2;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    private static boolean isGreater(int n, int n2) {
        return n > n2;
    }

    static {
        // The int table goes first because the string table's size and indices, and all three
        // decoders, read it.
        MapCountdown.initIntConstants();
        MapCountdown.initStringTable();
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String decodeXor(String string, String string2) {
        // The Base64 bytes become text as UTF-8 before the XOR, so the key acts per char, not per
        // byte.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] charArray = string2.toCharArray();
        int n = intConstants[1];
        final char[] charArray2 = string.toCharArray();
        int length = charArray2.length;
        int i = intConstants[1];
        while (isLess(i, length)) {
            final char c = charArray2[i];
            // Key position is n modulo key length; with a 3-char key, the fourth char uses key
            // char 0.
            stringBuilder.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++i;
        }
        return String.valueOf(stringBuilder);
    }

    // Decrypts a Base64 DES payload with a key derived from the digest of string2
    private static String decodeDes(String string, String string2) {
        try {
            // The digest is cut to 8 bytes (intConstants[11]) to fit a DES key.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), intConstants[11]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            // Any failure prints the trace and yields null, which later message concatenation
            // renders as the text null.
            ex.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 payload with the full digest of string2 as key
    private static String decodeCipher(String string, String string2) {
        try {
            // Unlike decodeDes, the full digest becomes the key without trimming.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(intConstants[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
