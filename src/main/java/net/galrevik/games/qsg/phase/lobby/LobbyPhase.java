/*
 * Runs the lobby phase of a QSG game. The constructor passes a decrypted name, the LOBBY type and
 * 60 to the phase adapter, registers LobbyEventHandler, turns the XP flag on, picks the next map
 * and starts the phase. When the phase stops, it constructs a StartPhase. An index callback gives
 * players lobby items when the index equals getTime(), and at index 5 it settles the map vote.
 */
package net.galrevik.games.qsg.phase.lobby;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.games.qsg.phase.start.StartPhase;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

public class LobbyPhase extends Phase {

    public LobbyPhase() {
        super(QSG.getInstance().getGameApi().getPhaseAdapter(), decrypt("kKyq8ZCueNs=", "KFEyJ"), PhaseType.LOBBY, 60);
        this.setDefaultHandler(new LobbyEventHandler());
        this.registerEventHandler();
        this.setXp(true);
        // A forced map, when set, always wins over the voted map. The same choice is made again at
        // index 5.
        this.setNextMap(isNotNull(QSG.getInstance().getForcedMap()) ? QSG.getInstance().getForcedMap() : QSG.getInstance().getVotedMap());

        this.start();

        this.setOnStop(() -> {
            new StartPhase();
        });

        this.setOnCall((index) -> {
            // This check comes before the switch, so one index can trigger both branches if
            // getTime() ever returns 5.
            if (intsEqual(index, getTime())) {
                for (BukkitAPIPlayer bukkitPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                    ((QSGPlayer) bukkitPlayer.getGamePlayer()).giveLobbyItems(true);
                }
            }
            switch (index) {
                case 5: {
                    // The most-voted map overwrites votedMap first, so the next map and the game
                    // map below use the final vote unless a forced map exists.
                    QSG.getInstance().setVotedMap(QSG.getInstance().getMapVoting().getMostVoted());
                    this.setNextMap(isNotNull(QSG.getInstance().getForcedMap()) ? QSG.getInstance().getForcedMap() : QSG.getInstance().getVotedMap());
                    QSG.getInstance().setGameMap(isNotNull(QSG.getInstance().getForcedMap()) ? QSG.getInstance().getForcedMap() : QSG.getInstance().getVotedMap());
                    for (BukkitAPIPlayer bukkitPlayer : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                        ((QSGPlayer) bukkitPlayer.getGamePlayer()).giveLobbyItems(false);
                    }
                    break;
                }
            }
        });

    }

    // Decodes a Base64 Blowfish-encrypted string, keyed by the MD5 digest of the given key
    private static String decrypt(String encoded, String key) {
        try {
            // The MD5 digest turns a key of any length into a 16-byte Blowfish key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            // With only the algorithm named, the provider's default mode and padding apply.
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure, such as bad Base64 or wrong padding, this prints the trace and
            // returns null, so the phase name passed to super would be null.
            exception.printStackTrace();
            return null;
        }
    }

    private static boolean intsEqual(int n, int n2) {
        return n == n2;
    }

    /**
     * This is used by the map choice in the constructor and in the index-5 branch.
     */
    private static boolean isNotNull(Object object) {
        return object != null;
    }

}
