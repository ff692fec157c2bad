/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.level;

public abstract class EntityPlayer extends net.minecraft.world.entity.Entity {
}
