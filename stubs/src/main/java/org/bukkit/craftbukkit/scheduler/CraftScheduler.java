/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// Ticks are 50 ms; sync tasks run on the server thread, async ones on a pool.
public final class CraftScheduler implements BukkitScheduler {
    private final ScheduledExecutorService serverThread;
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    public CraftScheduler(ScheduledExecutorService serverThread) {
        this.serverThread = serverThread;
    }

    @Override public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return start(task, delay, Math.max(1, period), false).getTaskId(); }
    @Override public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return start(task, delay, Math.max(1, period), true).getTaskId(); }
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return start(task, 0, -1, false); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return start(task, 0, -1, true); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return start(task, delay, -1, false); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return start(task, delay, -1, true); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return start(task, delay, Math.max(1, period), false); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return start(task, delay, Math.max(1, period), true); }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) task.future.cancel(false);
    }

    public void cancelAllTasks() {
        tasks.keySet().forEach(this::cancelTask);
        pool.shutdownNow();
    }

    private Task start(Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(ids.incrementAndGet());
        tasks.put(task.id, task);
        Runnable run = async ? () -> pool.execute(runnable) : runnable;
        // CraftBukkit counts ticks in its main loop and logs what a task throws, then keeps it
        // scheduled; here time is wall-clock at 50 ms a tick, and a sync repeating task that
        // throws is never run again, as ScheduledExecutorService suppresses later runs.
        task.future = period > 0
                ? serverThread.scheduleAtFixedRate(run, Math.max(0, delay) * 50, period * 50, TimeUnit.MILLISECONDS)
                : serverThread.schedule(() -> {
                    tasks.remove(task.id);
                    run.run();
                }, Math.max(0, delay) * 50, TimeUnit.MILLISECONDS);
        return task;
    }

    private final class Task implements BukkitTask {
        private final int id;
        private volatile ScheduledFuture<?> future;

        private Task(int id) {
            this.id = id;
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelTask(id); }
    }
}
