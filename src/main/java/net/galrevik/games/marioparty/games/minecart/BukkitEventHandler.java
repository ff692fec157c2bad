/*
 * Cancels interactions for everyone except builders, keeps hunger from changing, and cancels all
 * vehicle damage so vehicles cannot be broken.
 */
package net.galrevik.games.marioparty.games.minecart;

import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;

public class BukkitEventHandler extends DefaultHandler {

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        // Builders keep normal interaction; for everyone else it is cancelled.
        if(player.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onVehicleDamage(VehicleDamageEvent event) {
        event.setCancelled(true);
    }


}
