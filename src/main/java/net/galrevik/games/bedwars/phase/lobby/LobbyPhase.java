/*
 * Runs the lobby countdown for a BedWars round and hands over to IngamePhase when the phase stops.
 * The constructor registers the lobby event handler, picks a provisional next map, starts the
 * phase, then installs two callbacks: onStop builds the in-game phase, and onCall reacts to
 * countdown values. On the tick equal to getTime(), online players get their lobby items. At tick
 * 5 the map vote closes, the chosen map is pasted into the game world, and tagged villagers are
 * spawned at its matching locations.
 */
package net.galrevik.games.bedwars.phase.lobby;

import de.tr7zw.nbtapi.NBTEntity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.creataor.MapCreator;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.games.bedwars.phase.ingame.IngamePhase;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class LobbyPhase extends Phase {

    /**
     * Countdown length handed to Phase as the phase's time; the onCall handler compares ticks
     * against getTime().
     */
    private static final int TIME = 60;
    private static final boolean XP = true;
    private static final boolean GIVE_START_ITEMS = true;
    /**
     * Passed as the giveLobbyItems flag once voting closes at tick 5, where GIVE_START_ITEMS is
     * used on the opening tick.
     */
    private static final boolean USE_VOTING_MAP = false;
    /**
     * Integer stored in each spawned villager's NBT under NBT_KEY.
     */
    private static final int STAT_KEY = 1;
    /**
     * Decrypted once at class load; decryptKeyed returns null on any failure, so this name can end
     * up null.
     */
    private static final String NAME = decryptKeyed("", "");
    /**
     * Location name that is matched, ignoring case, against the current map's creator locations to
     * decide where villagers spawn.
     */
    private static final String STAT_CREATOR_NAME = decryptDes("", "");
    private static final String NBT_KEY = decryptDes("", "");

    public LobbyPhase() {
        super(
                BedWars.getInstance().getGameApi().getPhaseAdapter(),
                NAME,
                PhaseType.LOBBY,
                TIME
        );

        this.setDefaultHandler(new LobbyEventHandler());
        this.registerEventHandler();

        this.setXp(XP);

        // A forced map always wins over the vote; this choice is provisional and is recomputed at
        // tick 5 once the vote result is stored.
        this.setNextMap(BedWars.getInstance().getForcedMap() != null ? BedWars.getInstance().getForcedMap() : BedWars.getInstance().getVotedMap());

        this.start();

        // When the phase stops, this constructor reference builds the next phase.
        this.setOnStop(IngamePhase::new);

        this.setOnCall(time -> {
            // Fires on the tick whose value equals getTime(), giving every online player the lobby
            // items with GIVE_START_ITEMS.
            if (time == getTime()) {
                for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                    ((BedWarsPlayer) player.getGamePlayer()).giveLobbyItems(GIVE_START_ITEMS);
                }
            }

            switch (time) {
                case 5: {
                    // Close the map vote, then paste the chosen map and spawn its villagers
                    BedWars.getInstance().setVotedMap(BedWars.getInstance().getMapVoting().getMostVoted());
                    // Recomputed because the voted map was just replaced by the most-voted one; a
                    // forced map still overrides it.
                    this.setNextMap(BedWars.getInstance().getForcedMap() != null ? BedWars.getInstance().getForcedMap() : BedWars.getInstance().getVotedMap());

                    for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                        ((BedWarsPlayer) player.getGamePlayer()).giveLobbyItems(USE_VOTING_MAP);
                    }

                    // The same forced-over-voted rule picks the map that is then pasted.
                    BedWars.getInstance().setGameMap(BedWars.getInstance().getForcedMap() != null ? BedWars.getInstance().getForcedMap() : BedWars.getInstance().getVotedMap());

                    MapCreator mapCreator = new MapCreator(BedWars.getInstance().getCurrentMap(), BedWars.getInstance().getGameApi().getDefaultGameWorld());
                    // Pastes the map's clipboards for the configured team count and team size
                    // before any villagers are spawned on it.
                    mapCreator.pasteClipboards(BedWars.getInstance().getTeamsAmount(), BedWars.getInstance().getTeamSize());

                    // Walks every creator and each of its named locations; each match spawns its
                    // own villager, so several matching names give several villagers.
                    BedWars.getInstance().getCurrentMap().getCreatorLocations().forEach((creatorName, creatorLocations) -> {
                        creatorLocations.forEach((locationName, location) -> {
                            if (locationName.equalsIgnoreCase(STAT_CREATOR_NAME)) {
                                Entity villager = location.getWorld().spawnEntity(location, EntityType.VILLAGER);
                                NBTEntity nbtEntity = new NBTEntity(villager);
                                // Writes STAT_KEY (1) as an integer NBT value under NBT_KEY on the
                                // new villager.
                                nbtEntity.setInteger(NBT_KEY, STAT_KEY);
                            }

                        });
                    });
                    break;
                }
            }
        });

    }

    /**
     * Hashes KEY's UTF-8 bytes with MessageDigest and uses the whole digest as the secret key,
     * then Base64-decodes codec, decrypts it and reads the result as UTF-8. Any exception is
     * printed and null is returned instead of being thrown.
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
     * Same steps as decryptKeyed, but the digest is cut to its first 8 bytes with Arrays.copyOf,
     * the key length DES takes. Any exception prints its trace and yields null.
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

}
