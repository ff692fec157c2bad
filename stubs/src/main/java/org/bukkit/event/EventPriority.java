/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event;

public enum EventPriority {

    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR

}
