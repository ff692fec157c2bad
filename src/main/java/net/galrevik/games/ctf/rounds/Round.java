/*
 * One numbered round whose first reported winner is kept and then moves the round manager on.
 */
package net.galrevik.games.ctf.rounds;

import lombok.Getter;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.games.ctf.CTFPlayer;
import net.galrevik.games.ctf.CTFTeam;
import net.galrevik.games.ctf.CaptureTheFlag;

@Getter
public class Round {

    private final int roundNumber;
    private CTFTeam winner;

    public Round(int roundNumber) {
        this.roundNumber = roundNumber;
    }

    /**
     * Each team registers its default flags, and every player is sent to the team spawn with
     * inventory and carried flags cleared before receiving the fight inventory.
     */
    public void start() {
        for (CTFTeam team : CaptureTheFlag.getInstance().getTeams()) {
            team.registerDefaultFlags();
            for (AbstractGamePlayer player : team.getPlayers()) {
                team.teleportSpawn(player);
                player.getPlayer().getInventory().clear();
                ((CTFPlayer) player).flags.clear();
                ((CTFPlayer) player).setFightInventory();
            }
        }
    }

    public void win(CTFTeam team) {
        // Only the first win counts, so a second capture in the same round cannot call nextRound
        // twice.
        if (this.winner != null) return;
        this.winner = team;
        CaptureTheFlag.getInstance().getRoundManager().nextRound();
    }
}
