/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.events;

import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LandCreateEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final LandPlayer landPlayer;
    private boolean cancelled;

    public LandCreateEvent(LandPlayer landPlayer) {
        this.landPlayer = landPlayer;
    }

    public LandPlayer getLandPlayer() { return landPlayer; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
