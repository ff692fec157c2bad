/*
 * Rotates the server to another map on a repeating timer. The constructor imports the current
 * map's world and picks the next map from the remaining maps. start() attaches a per-second
 * handler that shows the remaining seconds as every online player's level and broadcasts
 * announcements at fixed seconds. That handler imports the next world at 3 and performs the switch
 * at 0. When the countdown stops, stop() registers a fresh MapCountdown, so each cycle is followed
 * by another. forceMap replaces the chosen map, and canChangeMap limits when that is offered; all
 * message texts come from a static table filled at class load.
 */
package net.galrevik.games.skywarsffa.utils;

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
import net.galrevik.games.skywarsffa.SkyWarsFFA;
import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.handler.BukkitListeners;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;

public class MapCountdown {

    // Message texts, decoded once when the class loads.
    private static String[] strings;

    static {
        // This must run before any instance is built, because the constructor already reads
        // strings[0] and strings[1].
        loadStrings();
    }

    /**
     * The full length of one cycle: it is handed to the Countdown, reused by stop() for the next
     * cycle and used as the upper bound in canChangeMap.
     */
    private final int time;
    private final Countdown countdown;
    private final List<Map> maps;
    private final Map currentMap;
    /**
     * This is null only when no other map exists; forceMap may replace it mid-cycle.
     */
    private Map nextMap;
    private boolean canChange;

    public MapCountdown(int time) {
        this.time = time;
        this.currentMap = SkyWarsFFA.getInstance().getCurrentMap();
        this.currentMap.importWorld();
        // Copying the list lets the current map be removed without touching the list held by
        // SkyWarsFFA.
        this.maps = new ArrayList<>(SkyWarsFFA.getInstance().getMaps());
        this.maps.remove(this.currentMap);
        this.canChange = true;

        // With no other map to switch to, countdown and nextMap stay null, start() returns without
        // scheduling anything and canChangeMap reports false.
        if (this.maps.size() == 0) {
            this.countdown = null;
            this.nextMap = null;
            return;
        } else {
            // The hologram is placed 2.1 blocks (2.2 - 0.1) above the current map's creator
            // location.
            SkyWarsFFA.getInstance().getGameApi().setEloLigenHologramLocation(this.currentMap.getCreatorLocation(0, strings[0]).add(0, 2.2 - 0.1, 0));
        }
        // The pick comes from the list without the current map, so the next map differs from it
        // unless forceMap later supplies it.
        this.nextMap = MathUtils.random(this.maps);
        this.countdown = new Countdown(SkyWarsFFA.getInstance().getGameApi().getCountDownAdapter(), strings[1], time, 20L);
    }

    public MapCountdown start() {
        if (this.nextMap == null) return this;
        this.countdown.setOnCall(seconds -> {

            Core.getInstance().bukkit().getOnlineBukkitPlayers().forEach(player -> player.getPlayer().setLevel(seconds));

            switch (seconds) {
                // Order matters here: the replay is named and saved off the main thread, the
                // current map is switched before players are teleported, and then every recorded
                // placed block is reset to air.
                case 0 -> {
                    if (ReplayModule.getInstance().isReplayApiAvailable()) {
                        ReplayModule.getInstance().getProvider().setMapName(this.nextMap.getWorldName());
                        Core.getInstance().runTaskAsync(() -> {
                            ReplayModule.getInstance().getProvider().saveReplay();
                        });
                    }
                    SkyWarsFFA.getInstance().setCurrentMap(this.nextMap);

                    for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                        ((SkyWarsFFAPlayer) player.getGamePlayer()).teleportSpawn();
                        player.sendMessage(player.getPrefix() + strings[15] + this.nextMap.getDisplayName());
                    }

                    BukkitListeners.getPlaced().forEach((block, xMaterial) -> {
                        XBlock.setType(block.getBlock(), XMaterial.AIR);
                    });

                }
                case 1 -> {
                    SkyWarsFFA.getInstance().getGameApi().broadcastMessage(strings[13] + this.nextMap.getDisplayName() + strings[14]);
                }
                // These seconds share one template with the number inserted; second 3 has its own
                // text.
                case 2, 5, 15, 30 -> {
                    SkyWarsFFA.getInstance().getGameApi().broadcastMessage(strings[10] + seconds + strings[11] + this.nextMap.getDisplayName() + strings[12]);
                }
                case 3 -> {
                    SkyWarsFFA.getInstance().getGameApi().broadcastMessage(strings[7] + seconds + strings[8] + this.nextMap.getDisplayName() + strings[9]);
                    // Importing three seconds early has the world loaded by the time the switch at
                    // 0 runs.
                    this.nextMap.importWorld();
                }
            }

        });
        this.countdown.start();
        // The stop handler hands control to stop(), which replaces this instance with a new cycle.
        this.countdown.setOnStop(this::stop);
        return this;
    }

    public void forceMap(BukkitAPIPlayer owner, Map map) {
        this.canChange = true;
        this.nextMap = map;
        owner.getDelayedActionTask(strings[2]).use(600L);
        GameAPI.getGameApi().broadcastMessage(strings[3] + owner.getRank(false).getName() + strings[4] + owner.getDisplayName() + strings[5] + map.getDisplayName() + strings[6]);
        // Jumping to 10 skips the 30 and 15 announcements, while 5, 3, 2, 1 and 0 still fire, so
        // the forced map's world is still imported at 3.
        this.countdown.setCurrentTime(10);
    }

    public MapCountdown stop() {
        // The replacement uses the same cycle length and is started before it is registered.
        SkyWarsFFA.getInstance().setMapCountdown(new MapCountdown(this.time).start());
        return this;
    }

    /**
     * Changes are allowed only inside a time window; for example, with time 120 the remaining time
     * must be between 15 and 90 inclusive.
     */
    public boolean canChangeMap() {
        if (this.countdown == null) return false;
        if (this.countdown.getCurrentTime() < 15) return false;
        if (this.countdown.getCurrentTime() > this.time - 30) return false;
        return this.canChange;
    }

    private static void loadStrings() {
        // Sixteen slots, indexes 0 to 15, each read by one message or key in this class.
        strings = new String[16];
        strings[0] = decryptDesString("", "");
        strings[1] = decryptCipherString("", "");
        strings[2] = decryptDesString("", "");
        strings[3] = decodeBase64Xor("",
                "");
        strings[4] = decryptCipherString("", "");
        strings[5] = decryptCipherString("", "");
        strings[6] = decryptCipherString("", "");
        strings[7] = decodeBase64Xor("", "");
        strings[8] = decryptCipherString("", "");
        strings[9] = decodeBase64Xor("", "");
        strings[10] = decryptCipherString("", "");
        strings[11] = decryptDesString("", "");
        strings[12] = decryptDesString("", "");
        strings[13] = decryptDesString("",
                "");
        strings[14] = decryptCipherString("", "");
        strings[15] = decryptDesString("", "");
    }

    /**
     * The password is hashed and the digest used as the key, then the Base64-decoded text is
     * decrypted; on any exception the trace is printed and null is returned.
     */
    private static String decryptCipherString(String string, String password) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    private static String decryptDesString(String string, String password) {
        try {
            // DES takes an 8-byte key, so only the first 8 bytes of the digest are kept.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }

    private static String decodeBase64Xor(String string, String password) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = password.toCharArray();
        int xor = 0;

        for (char c : string.toCharArray()) {
            // The key repeats by index modulo its length; with a 3-character key, the fourth
            // character is XORed with key character 0 again.
            builder.append((char) (c ^ chars[xor % chars.length]));
            xor++;
        }
        return String.valueOf(builder);
    }
}
