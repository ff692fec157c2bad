/*
 * Routes Bukkit interact events to the API listeners for the matching API player, after blocking
 * frozen players. Every unfrozen interaction reaches onPlayerInteract and, while the click counter
 * is counting, feeds it; onPlayerItemInteract follows only when an item was involved.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteractEventHandler extends BukkitEventHandler<PlayerInteractEvent> {

    @Override
    @EventHandler
    public void handleEvent(PlayerInteractEvent event) {

        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());

        // A frozen player's interaction is cancelled before any listener or the click counter sees
        // it.
        if(player.isFrozen()){
            event.setCancelled(true);
            return;
        }

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerInteract(player, event));

        if(player.getClicksCounter().isCounted()){
            // Actions with no case here, such as PHYSICAL, add no click.
            switch (event.getAction()){

                case RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK ->
                        player.getClicksCounter().addRightClick();

                case LEFT_CLICK_AIR, LEFT_CLICK_BLOCK ->
                        player.getClicksCounter().addLeftClick();
            }
        }

        // Item listeners need an item, so an interaction without one stops after the general
        // listeners.
        if(event.getItem() == null)
            return;

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerItemInteract(player, event.getItem(), event));
    }
    
}
