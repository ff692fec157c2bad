/*
 * Cancels item pickups by frozen players and passes every other pickup to the API listeners as
 * onPlayerPickUpItem, together with the matching API player.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class PlayerPickUpItemEventHandler extends BukkitEventHandler<PlayerPickupItemEvent> {

    @Override
    @EventHandler
    public void handleEvent(PlayerPickupItemEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());

        // Frozen players return early, so listeners never see their pickups.
        if(player.isFrozen()){
            event.setCancelled(true);
            return;
        }

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerPickUpItem(player, event));
    }

}
