/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.hanging;

/**
 * Holds no hanging entity here, unlike Bukkit's getEntity.
 */
public abstract class HangingEvent extends org.bukkit.event.Event {
}
