/*
 * Adds nothing to BukkitEventHandler; subclasses still implement handleEvent for T.
 */
package net.galrevik.serverapi.internal.handlers.bukkit;

import org.bukkit.event.Event;

public abstract class BukkitHandler<T extends Event> extends BukkitEventHandler<T> {
}
