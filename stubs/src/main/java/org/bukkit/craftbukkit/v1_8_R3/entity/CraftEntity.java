/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {
    protected final Entity entity;

    protected CraftEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getHandle() { return entity; }
}
