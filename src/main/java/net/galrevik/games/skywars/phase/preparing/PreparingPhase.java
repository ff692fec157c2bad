/*
 * Builds the preparation phase of a team match and readies every player of every team in its
 * constructor. Each player gets a played statistic, a teleport to the team spawn, an emptied
 * inventory, full food, survival mode, the current kit's items, the ingame scoreboard and the
 * action bar. The phase starts only after that loop, and its stop hook creates the next
 * IngamePhase.
 */
package net.galrevik.games.skywars.phase.preparing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.SkyWarsTeam;
import net.galrevik.games.skywars.phase.ingame.IngamePhase;
import net.galrevik.serverapi.enums.StatisticsType;

import org.bukkit.GameMode;

public class PreparingPhase extends Phase {

    /**
     * Resolved once when the class loads; if decrypt fails, null is the name passed to the
     * superclass.
     */
    private static final String PHASE_NAME = decrypt("", "");

    public PreparingPhase() {
        super(SkyWars.getInstance().getGameApi().getPhaseAdapter(), PHASE_NAME, PhaseType.PREPARATION_TIME, 45);
        this.setDefaultHandler(new PreparingHandler());
        this.registerEventHandler();
        {
            // A constructor reference rather than an instance, so the ingame phase is built only
            // when this phase stops.
            this.setOnStop(IngamePhase::new);
        }
        this.setXp(false);

        for (SkyWarsTeam team : SkyWars.getInstance().getTeams()) {
            for (AbstractGamePlayer skyWarsPlayer : team.getPlayers()) {
                skyWarsPlayer.addStatistics(StatisticsType.PLAYED);
                team.teleportSpawn(skyWarsPlayer);
                skyWarsPlayer.getPlayer().getInventory().clear();
                skyWarsPlayer.getPlayer().setFoodLevel(20);
                skyWarsPlayer.getPlayer().setGameMode(GameMode.SURVIVAL);
                ((SkyWarsPlayer) skyWarsPlayer).getCurrentKit().giveInventory((SkyWarsPlayer) skyWarsPlayer);
                ((SkyWarsPlayer)skyWarsPlayer).setScoreBoard(PhaseType.INGAME);
                ((SkyWarsPlayer)skyWarsPlayer).setActionBar();
            }
        }
        // Called last, so the phase runs only after every player has been set up.
        this.start();
    }

    // Decrypts an encoded string constant (Base64 + Blowfish, key derived from a digest of the key text).
    private static String decrypt(String encoded, String key) {
        try {
            // The key bytes are the whole digest of the key text; any exception in lookup,
            // decoding or decryption is printed and null is returned instead of thrown.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
