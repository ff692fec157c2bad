/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public enum EnumProtocol {
    ;

    private final Map<EnumProtocolDirection, Map<Integer, Supplier<Packet<?>>>> packets = new EnumMap<>(EnumProtocolDirection.class);

    /**
     * Always null; Minecraft returns registered packets.
     */
    public Packet<?> a(EnumProtocolDirection direction, int id) {
        Supplier<Packet<?>> packet = packets.getOrDefault(direction, new HashMap<>()).get(id);
        return packet == null ? null : packet.get();
    }
}
