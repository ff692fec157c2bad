/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.player;

import java.util.Collection;
import java.util.UUID;
import me.angeschossen.lands.api.land.Land;

public interface LandPlayer {
    UUID getUID();
    Land getOwningLand();
    Collection<? extends Land> getLands();
}
