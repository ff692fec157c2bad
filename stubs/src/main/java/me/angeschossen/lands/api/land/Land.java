/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.land;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.World;

public interface Land {
    String getName();
    Location getSpawn();
    Collection<?> getChunks(World world);
    Area getArea(Location location);
}
