/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.land;

import org.bukkit.World;

public interface LandWorld {
    World getWorld();
}
