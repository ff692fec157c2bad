/*
 * Cancels every food level change and every weather change it receives, so food levels stay where
 * they are and weather changes do not happen while this handler is registered.
 */
package net.galrevik.games.test;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.World;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.weather.WeatherChangeEvent;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(true);
    }
}
