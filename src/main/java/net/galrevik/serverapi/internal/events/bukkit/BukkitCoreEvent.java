/*
 * Abstract base for cancellable Bukkit events of this API. Each event object keeps its own
 * cancelled flag, while Bukkit finds listeners through one static HandlerList, returned by both
 * getHandlers and getHandlerList.
 */
package net.galrevik.serverapi.internal.events.bukkit;

import net.galrevik.serverapi.BukkitCore;
import net.galrevik.serverapi.Core;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public abstract class BukkitCoreEvent extends org.bukkit.event.Event implements Cancellable {

    private boolean cancelled;
    /**
     * Static, so every subclass that declares no list of its own shares this single HandlerList.
     */
    private static final HandlerList handlerList;

    static {
        handlerList = new HandlerList();
    }

    public BukkitCore getCore () {
        return Core.getInstance().bukkit();
    }

    @Override
    public void setCancelled ( boolean b ) {
        this.cancelled = b;
    }

    @Override
    public HandlerList getHandlers () {
        return handlerList;
    }

    public static HandlerList getHandlerList () {
        return handlerList;
    }

    @Override
    public boolean isCancelled () {
        return this.cancelled;
    }

    public Server getServer () {
        return org.bukkit.Bukkit.getServer();
    }
}
