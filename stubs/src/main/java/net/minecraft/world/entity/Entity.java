/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.world.entity;

import org.bukkit.craftbukkit.v1_17_R1.entity.CraftEntity;

public abstract class Entity {
    protected CraftEntity bukkitEntity;

    /**
     * May be null; CraftBukkit creates it on first call.
     */
    public CraftEntity getBukkitEntity() { return bukkitEntity; }
}
