/*
 * Handles Bukkit events on the old lobby server. On join it loads the player's secrets, then
 * builds the hotbar, scoreboard, holograms and join animation. It also hides the newcomer from
 * others according to their hide state. Quitting saves the secrets, clears the gadget cache and
 * removes the player's cache. Sneaking rebuilds the hotbar. Physical interactions are always
 * cancelled and clicks are cancelled for non-builders. Held items use the gadget or open the
 * navigator, gadget selector, player hider or profile.
 */
package net.galrevik.games.oldlobby;

import net.galrevik.games.oldlobby.gadgets.Gadget;
import net.galrevik.games.oldlobby.navigator.Navigator;
import net.galrevik.games.oldlobby.utils.player.Profile;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitListeners extends BukkitHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        LobbyPlayer player = OldLobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // Secrets are loaded on join and saved again in onPlayerQuit.
        player.loadSecrets();
        player.setHotBar(false);
        player.setScoreboard();
        player.spawnHolograms();
        player.playJoinAnimation();
        for (Player online : Bukkit.getOnlinePlayers()) {
            LobbyPlayer other = OldLobby.getInstance().getGamePlayer(online.getUniqueId());
            // NOBODY hides the newcomer from that player, VIP hides them unless they are a friend,
            // and ALL keeps them visible.
            switch (other.getPlayerHideState()) {
                case NOBODY:
                    online.hidePlayer(apiPlayer.getPlayer());
                    break;
                case VIP:
                    if (!other.getFriends().getFriendList().contains(apiPlayer.getUniqueId())) online.hidePlayer(apiPlayer.getPlayer());
                    break;
                case ALL:
                    break;
            }
        }
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer apiPlayer, PlayerQuitEvent event) {
        LobbyPlayer player = OldLobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // Secrets are saved and the gadget cache cleared before the player's cache is removed.
        player.saveSecrets();
        player.getCurrentGadget().clearCache(player);
        player.removeCache();
    }

    @Override
    public void onPlayerToggleSneak(BukkitAPIPlayer apiPlayer, PlayerToggleSneakEvent event) {
        // The hotbar is rebuilt with the current sneaking state on every sneak toggle.
        OldLobby.getInstance().getGamePlayer(apiPlayer.getUniqueId()).setHotBar(event.isSneaking());
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer apiPlayer, PlayerInteractEvent event) {
        switch (event.getAction()) {
            case PHYSICAL:
                // Physical actions are always cancelled here, whatever the builder status.
                event.setCancelled(true);
                break;
            case LEFT_CLICK_AIR:
            case LEFT_CLICK_BLOCK:
            case RIGHT_CLICK_AIR:
            case RIGHT_CLICK_BLOCK:
                if (!apiPlayer.isBuilder()) event.setCancelled(true);
                break;
        }
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack itemStack, PlayerInteractEvent event) {
        LobbyPlayer player = OldLobby.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        // The gadget item is checked first and takes precedence over the material switch.
        if (itemStack.isSimilar(player.getCurrentGadget().getItemStack(player))) {
            player.getCurrentGadget().use(player);
            return;
        }
        switch (XMaterial.matchXMaterial(itemStack)) {
            case BOOK:
                // A navigator is spawned only if the player has none, so repeated clicks do not
                // create more.
                if (player.getNavigator() == null) new Navigator(player).spawn();
                break;
            case BLAZE_POWDER:
                Gadget.openGadgetSelector(player);
                break;
            case BREWING_STAND:
                player.openPlayerHider();
                break;
            case PLAYER_HEAD:
                Profile.openProfile(player);
                break;
        }
    }
}
