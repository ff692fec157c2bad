/*
 * Creates and starts the restarting phase in its constructor. It switches the current map back to
 * Lobby, resets every online player for the lobby and shows them the winning team's title. Finally
 * it credits a win to each player of the winning team.
 */
package net.galrevik.games.qsg.phase.restarting;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RestartingPhase extends Phase {

    public RestartingPhase() {
        super(QSG.getInstance().getGameApi().getPhaseAdapter(), "Restarting", PhaseType.RESTARTING, 15);
        this.registerEventHandler();
        this.setXp(true);
        // The Lobby map is made current before the loop, so players are sent to its spawn.
        QSG.getInstance().getGameApi().setCurrentMap(GameAPI.getGameApi().getMapAdapter().getMap("Lobby", QSG.getInstance().getGameStyle()));
        this.start();

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.teleport(GameAPI.getGameApi().getCurrentMap().getCreatorLocation(0, "spawn"));
            BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
            // Players without an online API player are teleported but otherwise left as they are.
            if (!bukkitPlayer.isOnline()) continue;
            ((QSGPlayer) bukkitPlayer.getGamePlayer()).setScoreBoard(PhaseType.RESTARTING);
            bukkitPlayer.getPlayer().getInventory().clear();
            if (QSG.getInstance().isRanked()) bukkitPlayer.getGamePlayer().getEloHologram().display(player);
            bukkitPlayer.getPlayer().getInventory().setArmorContents(null);
            bukkitPlayer.getGamePlayer().setLeaveItem();
            bukkitPlayer.getGamePlayer().setNextRoundItem();
            bukkitPlayer.getPlayer().setAllowFlight(false);
            bukkitPlayer.getPlayer().setFlying(false);
            bukkitPlayer.getPlayer().setHealth(bukkitPlayer.getPlayer().getMaxHealth());
            // Makes every online player visible to this one again.
            Bukkit.getOnlinePlayers().forEach(other -> bukkitPlayer.getPlayer().showPlayer(other));
            bukkitPlayer.getNameTag().setDefaultPrefix();
            bukkitPlayer.getPlayer().setFoodLevel(20);
            // The title is the team's chat colour followed by its winner display; no title is sent
            // when there is no winner.
            if (QSG.getInstance().getWinnerTeam() != null)
                bukkitPlayer.sendTitle(QSG.getInstance().getWinnerTeam().getChatColor() + String.valueOf(QSG.getInstance().getWinnerTeam().getWinnerDisplay()), "");
        }

        // Without a winner, as when checkWinner found no living team, no statistics are added.
        if (QSG.getInstance().getWinnerTeam() == null) return;
        for (AbstractGamePlayer player : QSG.getInstance().getWinnerTeam().getPlayers()) {
            // Every player listed in the winning team gets one WINS statistic.
            player.addStatistics(StatisticsType.WINS);
        }
    }
}
