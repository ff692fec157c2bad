/*
 * Builds the phase that ends a SkyWars round. The constructor registers handlers, makes the lobby
 * map current and starts the phase. It then teleports every online player to that map's spawn and
 * resets those the API reports as online: inventory and armour cleared, leave and next-round items
 * given, flight off, health and food filled, and all players shown. If a team won, its title is
 * shown to them and each of its players gets a WINS statistic.
 */
package net.galrevik.games.skywars.phase.restarting;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.Phase;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RestartingPhase extends Phase {

    public RestartingPhase() {
        // registerEventHandler, setXp(true) and the map switch all run before start, and the
        // players are reset only after start returns.
        super(SkyWars.getInstance().getGameApi().getPhaseAdapter(), "Restarting", PhaseType.RESTARTING, 15);
        this.registerEventHandler();
        this.setXp(true);
        // The lobby map must be current before the loop, because the loop reads that map's spawn
        // location.
        SkyWars.getInstance().getGameApi().setCurrentMap(GameAPI.getGameApi().getMapAdapter().getMap("Lobby", SkyWars.getInstance().getGameStyle()));
        this.start();

        for (Player player : Bukkit.getOnlinePlayers()) {
            player.teleport(GameAPI.getGameApi().getCurrentMap().getCreatorLocation(0, "spawn"));
            BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
            // Players the API does not report as online are still teleported, but they skip every
            // reset step below.
            if (!bukkitPlayer.isOnline()) continue;
            ((SkyWarsPlayer) bukkitPlayer.getGamePlayer()).setScoreBoard(PhaseType.RESTARTING);
            bukkitPlayer.getPlayer().getInventory().clear();
            if (SkyWars.getInstance().isRanked()) bukkitPlayer.getGamePlayer().getEloHologram().display(player);
            // setArmorContents(null) empties all armour slots.
            bukkitPlayer.getPlayer().getInventory().setArmorContents(null);
            bukkitPlayer.getGamePlayer().setLeaveItem();
            bukkitPlayer.getGamePlayer().setNextRoundItem();
            bukkitPlayer.getPlayer().setAllowFlight(false);
            bukkitPlayer.getPlayer().setFlying(false);
            bukkitPlayer.getPlayer().setHealth(bukkitPlayer.getPlayer().getMaxHealth());
            // Makes every online player visible to this player again.
            Bukkit.getOnlinePlayers().forEach(other -> bukkitPlayer.getPlayer().showPlayer(other));
            bukkitPlayer.getNameTag().setDefaultPrefix();
            bukkitPlayer.getPlayer().setFoodLevel(20);
            // The title is the winner team's chat colour followed by its winner display, with an
            // empty subtitle.
            if (SkyWars.getInstance().getWinnerTeam() != null)
                bukkitPlayer.sendTitle(SkyWars.getInstance().getWinnerTeam().getChatColor() + String.valueOf(SkyWars.getInstance().getWinnerTeam().getWinnerDisplay()), "");
        }

        // With no winner team, no statistics are added. Otherwise each player listed in the winner
        // team gets one WINS entry.
        if (SkyWars.getInstance().getWinnerTeam() == null) return;
        for (AbstractGamePlayer player : SkyWars.getInstance().getWinnerTeam().getPlayers()) {
            player.addStatistics(StatisticsType.WINS);
        }
    }
}
