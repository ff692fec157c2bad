/*
 * Relays right-clicks on entities to the registered listeners. A frozen player's click is instead
 * cancelled and not relayed.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class PlayerInteractEntityEventHandler extends BukkitEventHandler<PlayerInteractEntityEvent> {

    @EventHandler
    @Override
    public void handleEvent(PlayerInteractEntityEvent event) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        if (apiPlayer.isFrozen()) {
            event.setCancelled(true);
            // The return keeps listeners from seeing an interaction that was already cancelled for
            // a frozen player.
            return;
        }
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerInteractEntity(apiPlayer, event.getRightClicked(), event));
    }

}
