/*
 * Cancels food level changes for players the wrapper reports offline and otherwise passes the
 * player and event to the registered listeners.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public class FoodLevelChangeEventHandler extends BukkitEventHandler<FoodLevelChangeEvent> {

    @Override
    @EventHandler
    public void handleEvent(FoodLevelChangeEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getEntity().getUniqueId());
        // Offline players never reach the listeners, and cancelling keeps their food level
        // unchanged.
        if (!player.isOnline()) {
            event.setCancelled(true);
            return;
        }
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onFoodLevelChange(player, event));
    }

}
