/* Stand-in for the task chain library, which no registry serves: only what this project names. */
package co.aikar.taskchain;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class BukkitTaskChainFactory {

    private BukkitTaskChainFactory() {
    }

    public static TaskChainFactory create(Plugin plugin) {
        return new TaskChainFactory(task -> Bukkit.getScheduler().runTask(plugin, task), task -> Bukkit.getScheduler().runTaskAsynchronously(plugin, task));
    }
}
