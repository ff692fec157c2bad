/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

public enum GameMode {
    SURVIVAL, ADVENTURE, SPECTATOR
}
