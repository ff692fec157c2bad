/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    int getX();
    int getZ();
    Entity[] getEntities();
    boolean isLoaded();
    boolean load();
}
