/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public abstract class EntityHuman extends Entity {
    public PlayerInventory inventory;
    public Container activeContainer;
    public Container defaultContainer;
}
