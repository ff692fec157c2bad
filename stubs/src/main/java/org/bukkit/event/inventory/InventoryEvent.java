/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

public abstract class InventoryEvent extends org.bukkit.event.Event {
}
