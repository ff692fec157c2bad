/*
 * Handles BedWars lobby joins and hotbar clicks. Joining players are placed at the lobby spawn in
 * adventure mode with lobby items and a scoreboard, and clicking an item opens the team selector
 * or the map voting depending on its material.
 */
package net.galrevik.games.bedwars.phase.lobby;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.handler.lobby.DefaultLobbyHandler;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class LobbyEventHandler extends DefaultLobbyHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        // The default lobby handling runs before the BedWars-specific setup.
        super.onPlayerJoin(apiPlayer, event);
        BedWarsPlayer player = BedWars.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // Uses creator location 0, spawn, of the current map, which during the lobby is the lobby
        // map.
        apiPlayer.teleport(BedWars.getInstance().getCurrentMap().getCreatorLocation(0, "spawn"));
        apiPlayer.getPlayer().setGameMode(GameMode.ADVENTURE);
        // Map voting is offered only while the countdown is above 5; at 5 or below the map item is
        // left out.
        player.giveLobbyItems(BedWars.getInstance().getCurrentPhase().getCountdown().getCurrentTime() > 5);
        player.setScoreBoard(PhaseType.LOBBY);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack item, PlayerInteractEvent event) {
        BedWarsPlayer player = BedWars.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // The item's material is mapped through a lookup table to a case number: case 1 opens the
        // team selector, case 2 the map voting, and any other item does nothing.
        switch (LobbyEventHandler$1.$SwitchMap$net$galrevik$xversions$XMaterial[XMaterial.matchXMaterial(item).ordinal()]) {
            case 1:
                BedWars.getInstance().getTeamAdapter().openTeamSelector(player);
                break;
            case 2:
                BedWars.getInstance().getMapVoting().openVotingInventory(player);
                break;
            default:
                break;
        }
    }
}
