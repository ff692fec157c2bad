/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    void remove();
    boolean isDead();
    Entity getPassenger();
    boolean setPassenger(Entity passenger);
    void setFireTicks(int ticks);
    int getMaxFireTicks();
    void setVelocity(Vector velocity);
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    void setGravity(boolean gravity);
}
