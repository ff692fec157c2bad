/*
 * Runs the end-of-round phase for a BedWars game. The constructor switches the game API to a named
 * map, starts the phase, then resets each online player: teleport to a spawn point, clear items
 * and armor, give leave and next-round items, restore health and food, unhide all players, and
 * show a title naming the winner team. Afterwards every member of the winner team is credited with
 * a win.
 */
package net.galrevik.games.bedwars.phase.restarting;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RestartingPhase extends Phase {

    /**
     * Phase length handed to Phase as this phase's time.
     */
    private static final int TIME = 15;
    private static final boolean XP = true;
    private static final int FOOD = 20;
    private static final boolean FLYING = false;
    private static final int SPAWN_LOCATION_INDEX = 0;
    /**
     * xorDecode catches nothing, so a failure here throws during class initialisation, unlike the
     * decrypt helpers, which return null.
     */
    private static final String NAME = xorDecode("", "");
    private static final String MAP_NAME = decryptKeyed("", "");
    private static final String SPAWN_LOCATION_NAME = xorDecode("", "");
    private static final String TITLE_SUBTITLE = decryptDes("", "");

    public RestartingPhase() {
        super(
                BedWars.getInstance().getGameApi().getPhaseAdapter(),
                NAME,
                PhaseType.RESTARTING,
                TIME
        );

        this.registerEventHandler();

        this.setXp(XP);
        // Set before the player loop, which reads spawn locations from the current map.
        BedWars.getInstance().getGameApi().setCurrentMap(GameAPI.getGameApi().getMapAdapter().getMap(MAP_NAME, BedWars.getInstance().getGameStyle()));
        this.start();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // The teleport runs before the online check, so it happens for every Bukkit online
            // player; the spawn is creator location 0 with SPAWN_LOCATION_NAME.
            player.teleport(GameAPI.getGameApi().getCurrentMap().getCreatorLocation(SPAWN_LOCATION_INDEX, SPAWN_LOCATION_NAME));
            BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
            // Players whose API wrapper reports offline skip the reset below but have already been
            // teleported.
            if (!bukkitPlayer.isOnline())
                continue;
            ((BedWarsPlayer) bukkitPlayer.getGamePlayer()).setScoreBoard(PhaseType.RESTARTING);
            bukkitPlayer.getPlayer().getInventory().clear();
            if (BedWars.getInstance().isRanked()) {
                bukkitPlayer.getGamePlayer().getEloHologram().display(player);
            }
            // Passing null to setArmorContents empties the armor slots.
            bukkitPlayer.getPlayer().getInventory().setArmorContents(null);
            bukkitPlayer.getGamePlayer().setLeaveItem();
            bukkitPlayer.getGamePlayer().setNextRoundItem();
            // Both flight flags use FLYING (false), so flight is switched off and not allowed.
            bukkitPlayer.getPlayer().setAllowFlight(FLYING);
            bukkitPlayer.getPlayer().setFlying(FLYING);
            bukkitPlayer.getPlayer().setHealth(bukkitPlayer.getPlayer().getMaxHealth());
            // Shows every online player to this one; since the outer loop visits each player, all
            // of them end up visible to one another.
            Bukkit.getOnlinePlayers().forEach(players -> bukkitPlayer.getPlayer().showPlayer(players));
            bukkitPlayer.getNameTag().setDefaultPrefix();
            // FOOD is 20, the full food bar.
            bukkitPlayer.getPlayer().setFoodLevel(FOOD);
            // The title is the winner team's chat colour followed by its winner display;
            // String.valueOf turns that display into a string for the concatenation.
            bukkitPlayer.sendTitle(BedWars.getInstance().getWinnerTeam().getChatColor() + String.valueOf(BedWars.getInstance().getWinnerTeam().getWinnerDisplay()), TITLE_SUBTITLE);
        }

        // WINS is added for every member of the winner team after the reset loop, whether or not
        // they passed the online check.
        for (AbstractGamePlayer player : BedWars.getInstance().getWinnerTeam().getPlayers()) {
            player.addStatistics(StatisticsType.WINS);
        }

    }

    /**
     * Hashes KEY with MessageDigest and uses the full digest as the secret key, then
     * Base64-decodes and decrypts codec into a UTF-8 string. Any exception prints its trace and
     * returns null.
     */
    private static String decryptKeyed(String codec, String KEY) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(KEY.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(codec.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * As decryptKeyed, but the digest is truncated to 8 bytes for a DES key; failures print and
     * return null.
     */
    private static String decryptDes(String codec, String KEY) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(KEY.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(codec.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, reads it as UTF-8, then XORs each char with the key's chars in
     * turn, wrapping with index % key length. For example, key "ab" over three chars uses a, b, a.
     * Nothing is caught, so bad Base64 input throws.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int index = 0;
        for (char ch : encoded.toCharArray())
            result.append((char) (ch ^ keyChars[index++ % keyChars.length]));
        return String.valueOf(result);
    }

}
