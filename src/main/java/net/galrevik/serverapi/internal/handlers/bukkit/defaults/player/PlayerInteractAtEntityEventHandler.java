/*
 * Blocks a frozen player's interaction with an entity and skips the listeners. Otherwise it
 * forwards the player and the event to each registered listener.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

public class PlayerInteractAtEntityEventHandler extends BukkitEventHandler<PlayerInteractAtEntityEvent> {


    // Numeric constants used throughout the class
    private static int[] constants;

    @EventHandler
    @Override
    public void handleEvent(PlayerInteractAtEntityEvent event) {
        final BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        if (apiPlayer.isFrozen()) {
            // constants[0] equals " ".length(), which is 1, so the comparison is true and the
            // interaction is cancelled.
            event.setCancelled(PlayerInteractAtEntityEventHandler.constants[0] != 0);
            return;
        }
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerInteractAtEntity(apiPlayer, event));
    }

    static {
        initConstants();
    }

    private static void initConstants() {
        (constants = new int[1])[0] = " ".length();
    }

}
