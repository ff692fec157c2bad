/*
 * Blocks bucket emptying for frozen players and otherwise forwards the player and event to the
 * registered listeners.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerBucketEmptyEvent;

public class PlayerBucketEmptyEventHandler extends BukkitEventHandler<PlayerBucketEmptyEvent> {

    @Override
    @EventHandler
    public void handleEvent(PlayerBucketEmptyEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        // Frozen players get the event cancelled before listeners run, so listeners only see
        // bucket use by players who are not frozen.
        if (player.isFrozen()) {
            event.setCancelled(true);
            return;
        }
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerBucketEmpty(player, event));
    }

}
