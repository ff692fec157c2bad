/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutOpenWindow implements Packet<Object> {
    private final int windowId;
    private final String type;
    private final IChatBaseComponent title;

    public PacketPlayOutOpenWindow(int windowId, String type, IChatBaseComponent title) {
        this.windowId = windowId;
        this.type = type;
        this.title = title;
    }

    // the server only writes clientbound packets
    @Override
    public void a(PacketDataSerializer serializer) {
        // Minecraft reads fields; this throws.
        throw new UnsupportedOperationException();
    }
}
