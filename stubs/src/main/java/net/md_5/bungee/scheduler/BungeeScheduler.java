/* Stand-in for the BungeeCord proxy, which no registry serves: only what this project names. */
package net.md_5.bungee.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

// Times tasks and runs them on their plug-in's executor.
public class BungeeScheduler implements TaskScheduler {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Bungee Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    @Override
    public void cancel(int id) {
        Task task = tasks.remove(id);
        if (task != null) task.future.cancel(false);
    }

    @Override
    public void cancel(ScheduledTask task) { cancel(task.getId()); }

    @Override
    public int cancel(Plugin plugin) {
        int cancelled = 0;
        for (Task task : tasks.values()) {
            if (task.owner != plugin) continue;
            task.cancel();
            cancelled++;
        }
        return cancelled;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) { return schedule(owner, task, 0, TimeUnit.MILLISECONDS); }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return start(owner, task, true, run -> timer.schedule(run, delay, unit));
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        // Fires at a fixed rate on the one timer thread and hands each run to the plug-in's
        // executor, so slow runs can overlap; BungeeCord instead runs the task in a loop on one
        // executor thread, sleeping the period after each run.
        return start(owner, task, false, run -> timer.scheduleAtFixedRate(run, delay, period, unit));
    }

    @Override
    public Unsafe unsafe() { return Plugin::getExecutorService; }

    private ScheduledTask start(Plugin owner, Runnable runnable, boolean once, Function<Runnable, ScheduledFuture<?>> timing) {
        Task task = new Task(ids.incrementAndGet(), owner, runnable);
        tasks.put(task.id, task);
        task.future = timing.apply(() -> {
            if (once) tasks.remove(task.id);
            owner.getExecutorService().execute(runnable);
        });
        return task;
    }

    private final class Task implements ScheduledTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private volatile ScheduledFuture<?> future;

        private Task(int id, Plugin owner, Runnable task) {
            this.id = id;
            this.owner = owner;
            this.task = task;
        }

        @Override public int getId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public Runnable getTask() { return task; }
        @Override public void cancel() { BungeeScheduler.this.cancel(id); }
    }
}
