/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.world;

public abstract class ChunkEvent extends org.bukkit.event.Event {
}
