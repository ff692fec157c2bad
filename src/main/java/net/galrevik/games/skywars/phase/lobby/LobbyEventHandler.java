/*
 * Lobby-phase handler for SkyWars. On join it moves the player to the lobby map's spawn, sets
 * adventure mode, and hands out lobby items and the lobby scoreboard. On item use it turns the
 * item's material into one of four actions: team selector, map vote, kit selector or op-loot
 * toggle.
 */
package net.galrevik.games.skywars.phase.lobby;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.phase.handler.lobby.DefaultLobbyHandler;
import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.games.skywars.kit.Kit;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class LobbyEventHandler extends DefaultLobbyHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        // The default lobby join handling runs first, so everything below is applied after it.
        super.onPlayerJoin(apiPlayer, event);
        SkyWarsPlayer player = SkyWars.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        apiPlayer.teleport(SkyWars.getInstance().getCurrentMap().getCreatorLocation(0, "spawn"));
        apiPlayer.getPlayer().setGameMode(GameMode.ADVENTURE);
        // The flag is true only while the current phase countdown's time is above 5; at 5 or below
        // giveLobbyItems receives false.
        player.giveLobbyItems(SkyWars.getInstance().getCurrentPhase().getCountdown().getCurrentTime() > 5);
        player.setScoreBoard(PhaseType.LOBBY);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack item, PlayerInteractEvent event) {
        SkyWarsPlayer player = SkyWars.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // The switch map turns the matched material into case numbers 1 to 4. Any other value
        // falls to default and does nothing.
        switch (LobbyEventHandler$1.$SwitchMap$net$galrevik$xversions$XMaterial[XMaterial.matchXMaterial(item).ordinal()]) {
            case 1:
                SkyWars.getInstance().getTeamAdapter().openTeamSelector(player);
                break;
            case 2:
                SkyWars.getInstance().getMapVoting().openVotingInventory(player);
                break;
            case 3:
                Kit.openSelector(player);
                break;
            case 4:
                if (SkyWars.getInstance().isOpLoot()) SkyWars.getInstance().disabledOpLoot();
                else SkyWars.getInstance().enabledOpLoot();
                // setSettingsItem is called with the held slot index only after the toggle, so it
                // runs against the new op-loot state.
                player.setSettingsItem(apiPlayer.getPlayer().getInventory().getHeldItemSlot());
                break;
            default:
                break;
        }
    }
}
