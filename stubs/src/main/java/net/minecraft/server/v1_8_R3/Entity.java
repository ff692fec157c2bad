/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;

public abstract class Entity {
    public World world;
    protected CraftEntity bukkitEntity;

    public CraftEntity getBukkitEntity() { return bukkitEntity; }
}
