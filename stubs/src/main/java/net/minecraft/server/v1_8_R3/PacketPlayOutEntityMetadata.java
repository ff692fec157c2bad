/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    private final int entityId;
    private final DataWatcher dataWatcher;
    private final boolean all;

    public PacketPlayOutEntityMetadata(int entityId, DataWatcher dataWatcher, boolean all) {
        this.entityId = entityId;
        this.dataWatcher = dataWatcher;
        this.all = all;
    }

    // the server only writes clientbound packets
    @Override
    public void a(PacketDataSerializer serializer) {
        // Minecraft reads fields; this throws.
        throw new UnsupportedOperationException();
    }
}
