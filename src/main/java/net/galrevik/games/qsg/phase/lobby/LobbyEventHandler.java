/*
 * Extends the default lobby handling for joins and item clicks. A joining player is sent to the
 * lobby map's spawn in adventure mode and gets the lobby items and the lobby scoreboard. Clicking
 * certain lobby items opens the team selector or the map voting.
 */
package net.galrevik.games.qsg.phase.lobby;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.handler.lobby.DefaultLobbyHandler;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class LobbyEventHandler extends DefaultLobbyHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        super.onPlayerJoin(apiPlayer, event);
        QSGPlayer player = QSG.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        apiPlayer.teleport(QSG.getInstance().getCurrentMap().getCreatorLocation(0, "spawn"));
        apiPlayer.getPlayer().setGameMode(GameMode.ADVENTURE);
        // True while the lobby countdown is above 5 seconds, so a player joining at 6 gets true
        // and one joining at 5 gets false.
        player.giveLobbyItems(QSG.getInstance().getCurrentPhase().getCountdown().getCurrentTime() > 5);
        player.setScoreBoard(PhaseType.LOBBY);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack item, PlayerInteractEvent event) {
        QSGPlayer player = QSG.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // The clicked item's material selects the action: the first mapped case opens the team
        // selector, the second and third open the map voting, and any other item does nothing.
        switch (LobbyEventHandler$1.$SwitchMap$net$galrevik$xversions$XMaterial[XMaterial.matchXMaterial(item).ordinal()]) {
            case 1:
                QSG.getInstance().getTeamAdapter().openTeamSelector(player);
                break;
            case 2:
            case 3:
                QSG.getInstance().getMapVoting().openVotingInventory(player);
                break;
            default:
                break;
        }
    }
}
