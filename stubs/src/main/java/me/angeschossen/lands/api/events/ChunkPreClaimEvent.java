/* Stand-in for the Lands plug-in, which no registry serves: only what this project names. */
package me.angeschossen.lands.api.events;

import me.angeschossen.lands.api.land.LandWorld;
import me.angeschossen.lands.api.player.LandPlayer;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChunkPreClaimEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final LandPlayer landPlayer;
    private final LandWorld world;
    private boolean cancelled;

    public ChunkPreClaimEvent(LandPlayer landPlayer, LandWorld world) {
        this.landPlayer = landPlayer;
        this.world = world;
    }

    public LandPlayer getLandPlayer() { return landPlayer; }
    public LandWorld getWorld() { return world; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
