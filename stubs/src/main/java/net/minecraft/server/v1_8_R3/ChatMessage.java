/* Stand-in for the Minecraft server internals, which no registry serves: only what this project names. */
package net.minecraft.server.v1_8_R3;

public class ChatMessage implements IChatBaseComponent {
    private final String key;
    private final Object[] args;

    public ChatMessage(String key, Object... args) {
        this.key = key;
        this.args = args;
    }
}
