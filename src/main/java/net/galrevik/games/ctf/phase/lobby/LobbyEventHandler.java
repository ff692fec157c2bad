/*
 * Handles players in the capture-the-flag lobby phase. After the default join handling, a joining
 * player is teleported to the current map's spawn, set to adventure mode and given lobby items and
 * the lobby scoreboard. Item clicks open either the team selector or the map vote.
 */
package net.galrevik.games.ctf.phase.lobby;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.handler.lobby.DefaultLobbyHandler;
import net.galrevik.games.ctf.CTFPlayer;
import net.galrevik.games.ctf.CaptureTheFlag;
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
        CTFPlayer player = CaptureTheFlag.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        apiPlayer.teleport(CaptureTheFlag.getInstance().getCurrentMap().getCreatorLocation(0, "spawn"));
        apiPlayer.getPlayer().setGameMode(GameMode.ADVENTURE);
        // The argument is true only while the lobby countdown is above 5; at 5 or below it is
        // false.
        player.giveLobbyItems(CaptureTheFlag.getInstance().getCurrentPhase().getCountdown().getCurrentTime() > 5);
        player.setScoreBoard(PhaseType.LOBBY);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack item, PlayerInteractEvent event) {
        CTFPlayer player = CaptureTheFlag.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // A bed opens the team selector and a map opens the vote; all other items are ignored.
        switch (XMaterial.matchXMaterial(item)) {
            case WHITE_BED:
                CaptureTheFlag.getInstance().getTeamAdapter().openTeamSelector(player);
                break;
            case MAP:
                CaptureTheFlag.getInstance().getMapVoting().openVotingInventory(player);
                break;
            default:
                break;
        }
    }
}
