/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutCloseWindow implements Packet<Object> {
    private final int windowId;

    public PacketPlayOutCloseWindow(int windowId) {
        this.windowId = windowId;
    }

    // the server only writes clientbound packets
    @Override
    public void a(PacketDataSerializer serializer) {
        // Minecraft reads fields; this throws.
        throw new UnsupportedOperationException();
    }
}
