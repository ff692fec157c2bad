/*
 * Abstract base for cancellable proxy events. It keeps a cancel flag and gives subclasses
 * shortcuts to the proxy singleton and to the bungee side of the Core singleton.
 */
package net.galrevik.serverapi.internal.events.proxied;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;
import net.galrevik.serverapi.BungeeCore;
import net.galrevik.serverapi.Core;

public abstract class ProxiedServerAPIEvent extends Event implements Cancellable {

    /**
     * Starts false, so an event is live until a handler cancels it.
     */
    private boolean cancelled = false;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public ProxyServer getProxy() {
        return ProxyServer.getInstance();
    }

    public BungeeCore getAPI() {
        return Core.getInstance().bungee();
    }

}
