/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.v1_17_R1;

import net.minecraft.world.entity.Entity;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Abstract here, unlike CraftBukkit's concrete class.
 */
public abstract class CraftWorld implements World {

    public abstract Entity createEntity(Location location, Class<? extends org.bukkit.entity.Entity> clazz);
}
