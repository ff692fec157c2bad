/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class PacketDataSerializer {
    private final ByteBuf buffer;

    public PacketDataSerializer(ByteBuf buffer) {
        this.buffer = buffer;
    }

    // reads a VarInt
    public int e() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            if (shift >= 28) throw new RuntimeException("VarInt too big");
        }
    }

    // reads a string of at most maxLength characters
    public String c(int maxLength) {
        int length = e();
        // Unlike Minecraft, skips the negative and decoded-length checks.
        if (length > maxLength * 4) throw new RuntimeException("String too long");
        byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
