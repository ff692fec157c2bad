/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

import io.netty.util.AttributeKey;

public abstract class NetworkManager {
    public static final AttributeKey<EnumProtocol> c = AttributeKey.valueOf("protocol");
}
