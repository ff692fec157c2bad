/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.weather;

import org.bukkit.World;

public abstract class WeatherEvent extends org.bukkit.event.Event {
    protected World world;

    protected WeatherEvent(World world) {
        this.world = world;
    }

    public World getWorld() { return world; }
}
