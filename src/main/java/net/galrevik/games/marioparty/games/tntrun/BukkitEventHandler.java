/*
 * Cancels every damage event delivered to a player, so no source can hurt players here.
 */
package net.galrevik.games.marioparty.games.tntrun;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.entity.EntityDamageEvent;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {
        event.setCancelled(true);
    }

}
