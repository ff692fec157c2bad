/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayInCustomPayload implements Packet<Object> {
    private String channel;

    @Override
    public void a(PacketDataSerializer serializer) {
        // Payload left unread; Minecraft reads it too.
        this.channel = serializer.c(20);
    }

    public String a() { return channel; }
}
