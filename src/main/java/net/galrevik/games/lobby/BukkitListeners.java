/*
 * Handles Bukkit events on the lobby server. On join the player gets the hotbar and scoreboard,
 * and each online player's hide setting decides whether they see the newcomer. On quit, a running
 * jump and run is stopped and the gadget cache cleared. Movement is checked for falls during a
 * jump and run, physical interactions advance it, and clicks are cancelled for non-builders. Held
 * items either use the current gadget or open the profile.
 */
package net.galrevik.games.lobby;

import net.galrevik.games.lobby.utils.player.Profile;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitListeners extends BukkitHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        LobbyPlayer player = Lobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        player.setHotBar(false);
        player.setScoreboard();
        // Only the others' view of the newcomer is set here: NOBODY hides them, VIP hides them
        // unless they are on that player's friend list, and ALL or UNSET leave them visible.
        for (Player online : Bukkit.getOnlinePlayers()) {
            LobbyPlayer other = Lobby.getInstance().getGamePlayer(online.getUniqueId());
            switch (other.getHideState()) {
                case NOBODY:
                    other.getPlayer().hidePlayer(apiPlayer.getPlayer());
                    break;
                case VIP:
                    if (!other.getFriends().getFriendList().contains(apiPlayer.getUniqueId()))
                        other.getPlayer().hidePlayer(apiPlayer.getPlayer());
                    break;
                case ALL:
                case UNSET:
                    break;
            }
        }
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer apiPlayer, PlayerQuitEvent event) {
        LobbyPlayer player = Lobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // A run in progress is ended with false on quit, while a fall ends it with true.
        if (player.getJumpAndRun() != null) player.getJumpAndRun().stop(false);
        player.getCurrentGadget().clearCache(player);
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer apiPlayer, PlayerMoveEvent event) {
        LobbyPlayer player = Lobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // Nothing to check without an active run that has a current block.
        if (player.getJumpAndRun() == null || player.getJumpAndRun().getCurrent() == null) return;
        // The player fails after dropping more than 3 blocks below the current block; with a block
        // at Y 70, a move to Y 66.9 stops the run, but Y 67 does not.
        if (event.getTo().getY() < player.getJumpAndRun().getCurrent().getY() - 3) player.getJumpAndRun().stop(true);
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer apiPlayer, PlayerInteractEvent event) {
        LobbyPlayer player = Lobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        switch (event.getAction()) {
            case PHYSICAL:
                // Stepping on a block passes it to the run, which decides whether it is the next
                // target.
                if (player.getJumpAndRun() != null) player.getJumpAndRun().next(event.getClickedBlock());
                break;
            case LEFT_CLICK_AIR:
            case LEFT_CLICK_BLOCK:
            case RIGHT_CLICK_AIR:
            case RIGHT_CLICK_BLOCK:
                // Non-builders cannot break, place or use blocks by clicking.
                if (!apiPlayer.isBuilder()) event.setCancelled(true);
                break;
        }
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack itemStack, PlayerInteractEvent event) {
        LobbyPlayer player = Lobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // The gadget item is checked before the material switch, so it takes precedence over any
        // other match.
        if (itemStack.isSimilar(player.getCurrentGadget().getItemStack(player))) {
            player.getCurrentGadget().use(player);
            return;
        }
        switch (XMaterial.matchXMaterial(itemStack)) {
            case PLAYER_HEAD:
                Profile.openProfile(player);
                break;
        }
    }
}
