/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.block;

public abstract class BlockEvent extends org.bukkit.event.Event {
}
