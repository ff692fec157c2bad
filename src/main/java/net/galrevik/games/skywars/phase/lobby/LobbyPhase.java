/*
 * Drives the lobby phase of a SkyWars round. The constructor builds the phase with a decrypted
 * name, the LOBBY type and 60, then sets up handlers and XP and picks the next map before starting
 * it. A callback that receives an id hands out lobby items when the id equals the phase time. At
 * id 5 it closes the vote, pastes the chosen map into the default game world and refills its
 * chests. Stopping the phase creates a PreparingPhase.
 */
package net.galrevik.games.skywars.phase.lobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.creataor.MapCreator;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.chest.ChestGenerator;
import net.galrevik.games.skywars.phase.preparing.PreparingPhase;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.block.Chest;

public class LobbyPhase extends Phase {

    public LobbyPhase() {
        super( SkyWars.getInstance().getGameApi().getPhaseAdapter(), STRINGS[0], PhaseType.LOBBY, 60);
        setDefaultHandler( new LobbyEventHandler() );
        registerEventHandler();
        setXp(true);
        // A forced map wins over the voted one. The choice is made here so a next map exists
        // before start, and it is made again at id 5 once the votes are counted.
        setNextMap( SkyWars.getInstance().getForcedMap() == null ? SkyWars.getInstance().getVotedMap() : SkyWars.getInstance().getForcedMap() );
        start();
        setOnStop(PreparingPhase::new);
        setOnCall((id) -> {
            // The cast assumes every online player's game player is a SkyWarsPlayer; any other
            // type throws ClassCastException.
            if (id == getTime()) {
                for (BukkitAPIPlayer bukkitAPIPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                    ((SkyWarsPlayer) bukkitAPIPlayer.getGamePlayer()).giveLobbyItems(true);
                }
            }
            // Only id 5 does work; every other id reaches default and does nothing.
            switch (id) {
                case 5:
                    // The vote result must be stored before the next map is recomputed, so that a
                    // forced map still overrides it.
                    SkyWars.getInstance().setVotedMap( SkyWars.getInstance().getMapVoting().getMostVoted() );
                    setNextMap( SkyWars.getInstance().getForcedMap() == null ? SkyWars.getInstance().getVotedMap() : SkyWars.getInstance().getForcedMap() );

                    // Lobby items are given again, now with false, once voting is closed.
                    for (BukkitAPIPlayer bukkitAPIPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                        ((SkyWarsPlayer) bukkitAPIPlayer.getGamePlayer()).giveLobbyItems(false);
                    }

                    SkyWars.getInstance().setGameMap( SkyWars.getInstance().getForcedMap() == null ? SkyWars.getInstance().getVotedMap() : SkyWars.getInstance().getForcedMap() );
                    // The creator reads getCurrentMap, which is expected to match the game map set
                    // just above.
                    MapCreator mapCreator = new MapCreator( SkyWars.getInstance().getCurrentMap(), SkyWars.getInstance().getGameApi().getDefaultGameWorld());
                    // The paste is sized by the team count and the team size.
                    mapCreator.pasteClipboards( SkyWars.getInstance().getTeamsAmount(), SkyWars.getInstance().getTeamSize() );

                    // Refill every chest one block below its creator location; key 0 gets the good loot.
                    SkyWars.getInstance().getCurrentMap().getCreatorLocations().forEach((key, locations) -> {
                        locations.forEach((name, location) -> {
                            // Only creator entries whose name starts with STRINGS[1] are treated
                            // as chests.
                            if(name.startsWith(STRINGS[1])) {
                                // Bukkit's Location.subtract changes the stored location itself,
                                // so the creator location afterwards points one block lower. The
                                // cast throws if that block is not a chest.
                                Chest chest = (Chest) location.subtract(0,1,0).getBlock().getState();
                                chest.getBlockInventory().clear();
                                // For example, key 0 uses the good generator and key 3 uses the
                                // normal one.
                                ChestGenerator generator = key == 0 ? SkyWars.getInstance().getGoodChestGenerator() : SkyWars.getInstance().getNormalChestGenerator();
                                chest.getBlockInventory().setContents(generator.generate().getContents());
                            }
                        });
                    });

                    break;
                default:
                    break;
            }
        });
    }

    private static String[] STRINGS;

    static {
        initStrings();
    }

    private static void initStrings() {
        // One slot holds the phase name and the other holds the chest name prefix.
        STRINGS = new String[2];
        STRINGS[0] = decrypt("urUWTWcfi7Q=", "QtBjz");
        STRINGS[1] = decrypt("Mv+iu97ios8=", "sPtIp");
    }

    // Decodes a Base64 DES payload whose key is the first 8 bytes of the MD5 of the given key text.
    private static String decrypt(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // A null in STRINGS[1] would make startsWith throw NullPointerException during the
            // chest refill.
            return null;
        }
    }

}
