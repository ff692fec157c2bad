/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import java.util.LinkedList;
import java.util.List;

public abstract class EntityPlayer extends EntityHuman implements ICrafting {
    public final List<ChunkCoordIntPair> chunkCoordIntPairQueue = new LinkedList<>();
    public PlayerConnection playerConnection;
    private int containerCounter;

    // window ids 1 to 100, in turn
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
