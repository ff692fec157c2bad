/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.v1_8_R3;

import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.WorldServer;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Abstract here, unlike CraftBukkit's concrete class.
 */
public abstract class CraftWorld implements World {
    private final WorldServer world;

    protected CraftWorld(WorldServer world) {
        this.world = world;
    }

    public WorldServer getHandle() { return world; }

    public abstract Entity createEntity(Location location, Class<? extends org.bukkit.entity.Entity> clazz);
}
