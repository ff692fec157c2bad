/* Stand-in for the Protocolize proxy plug-in, which no registry serves: only what this project names. */
package de.exceptionflug.protocolize.api.event;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PacketReceiveEvent<T> {
    private final ProxiedPlayer player;
    private final T packet;
    private boolean cancelled;
    private boolean rewrite;

    public PacketReceiveEvent(ProxiedPlayer player, T packet) {
        this.player = player;
        this.packet = packet;
    }

    public ProxiedPlayer getPlayer() { return player; }
    public T getPacket() { return packet; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    /**
     * Only sets a flag here, unlike Protocolize, which re-encodes the changed packet.
     */
    public void markForRewrite() { this.rewrite = true; }
}
