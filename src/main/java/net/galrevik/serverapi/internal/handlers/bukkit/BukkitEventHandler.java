/*
 * Base for Bukkit listeners that handle one event type T through handleEvent.
 */
package net.galrevik.serverapi.internal.handlers.bukkit;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public abstract class BukkitEventHandler<T extends Event> implements Listener {
    public abstract void handleEvent(T event);
}
