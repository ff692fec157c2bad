/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.block;

import org.bukkit.entity.EntityType;

public interface CreatureSpawner extends BlockState {
    EntityType getSpawnedType();
    void setSpawnedType(EntityType type);
}
