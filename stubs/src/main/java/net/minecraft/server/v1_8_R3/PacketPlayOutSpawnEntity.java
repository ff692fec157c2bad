/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutSpawnEntity implements Packet<Object> {
    private final Entity entity;
    private final int type;
    private final int data;

    public PacketPlayOutSpawnEntity(Entity entity, int type, int data) {
        this.entity = entity;
        this.type = type;
        this.data = data;
    }

    // the server only writes clientbound packets
    @Override
    public void a(PacketDataSerializer serializer) {
        // Minecraft reads fields; this throws.
        throw new UnsupportedOperationException();
    }
}
