/*
 * Passes every damage event to the entity-damage listeners. For a player, it looks up the wrapper,
 * cancels the damage if that wrapper is offline, and otherwise hands it to the player-damage
 * listeners.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;

public class EntityDamageEventHandler extends BukkitEventHandler<EntityDamageEvent> {

    @EventHandler
    @Override
    public void handleEvent(EntityDamageEvent event) {
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onEntityDamage(event.getEntity(), event));
        if (!(event.getEntity() instanceof Player)) return;

        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getEntity().getUniqueId());
        // An offline wrapper cancels the damage, and player-damage listeners never hear of it.
        if (!player.isOnline()) {
            event.setCancelled(true);
            return;
        }

        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerDamage(player, event));

    }
}
