/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_16_R3;

public abstract class EntityPlayer extends Entity {
}
