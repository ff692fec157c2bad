/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();
    void cancel();
}
