/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.v1_16_R3.entity;

import net.minecraft.server.v1_16_R3.EntityPlayer;
import org.bukkit.entity.Player;

/**
 * Abstract here, unlike CraftBukkit's concrete class.
 */
public abstract class CraftPlayer extends CraftEntity implements Player {

    protected CraftPlayer(EntityPlayer entity) {
        super(entity);
    }

    @Override
    public EntityPlayer getHandle() { return (EntityPlayer) entity; }
}
