/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.vehicle;

public abstract class VehicleEvent extends org.bukkit.event.Event {
}
