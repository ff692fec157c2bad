/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class ChunkCoordIntPair {
    public final int x;
    public final int z;

    public ChunkCoordIntPair(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) { return obj instanceof ChunkCoordIntPair && ((ChunkCoordIntPair) obj).x == x && ((ChunkCoordIntPair) obj).z == z; }

    /**
     * Simpler hash than Minecraft's; equal pairs still match.
     */
    @Override
    public int hashCode() { return 31 * x + z; }
}
