/*
 * Base for proxy event listeners; each subclass handles one event type via handleEvent.
 */
package net.galrevik.serverapi.internal.handlers.proxied;

import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.api.plugin.Listener;

public abstract class ProxyHandler<T extends Event> implements Listener {
    public abstract void handleEvent(T event);
}
