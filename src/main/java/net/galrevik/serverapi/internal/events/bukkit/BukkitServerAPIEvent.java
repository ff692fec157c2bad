/*
 * Abstract base for cancellable Bukkit events, built like the other base: a per-instance cancelled
 * flag plus one static HandlerList behind both handler accessors. getAPI and getServer look up the
 * core and server on each call rather than storing them.
 */
package net.galrevik.serverapi.internal.events.bukkit;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public abstract class BukkitServerAPIEvent extends org.bukkit.event.Event implements Cancellable{

    private boolean cancelled;
    private static final HandlerList handlerList;

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    public BukkitCore getAPI() {
        return Core.getInstance().bukkit();
    }

    public static HandlerList getHandlerList() {
        return BukkitServerAPIEvent.handlerList;
    }

    @Override
    public HandlerList getHandlers() {
        return BukkitServerAPIEvent.handlerList;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    static {
        // Runs at class load, so the final field is set before any instance or getHandlerList call
        // can read it.
        handlerList = new HandlerList();
    }
}
