/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    private String reason;
    private String leaveMessage;

    public PlayerKickEvent(Player player, String reason, String leaveMessage) {
        super(player);
        this.reason = reason;
        this.leaveMessage = leaveMessage;
    }

    public String getReason() { return reason; }
    public void setLeaveMessage(String leaveMessage) { this.leaveMessage = leaveMessage; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
