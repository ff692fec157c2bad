/*
 * Schedules a repeating replay save through the replay module's provider on the server's main
 * thread.
 */
package net.galrevik.modules.replay;

import lombok.Getter;

import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;

// Saves the running replay every saveInterval ticks until another saver replaces it.
@Getter
public class ReplaySaver {

    private final long saveInterval;
    private int taskId;

    public ReplaySaver(long saveInterval) {
        this.saveInterval = saveInterval;
    }

    public void start() {
        // The interval in ticks serves both as the first delay and as the period, so the first
        // save happens one interval after start.
        this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
            ReplayApiProvider provider = ReplayModule.getInstance().getProvider();
            if (provider.replaySaver != this) {
                Core.getInstance().cancelTask(this.taskId);
                return;
            }
            provider.saveReplay();
        }, this.saveInterval, this.saveInterval);
    }
}
