/*
 * Polls a condition on a repeating Bukkit scheduler task, on the main thread or asynchronously,
 * starting from the constructor. Each run counts one attempt against the timeout limit, then asks
 * the subclass's check(T). When check returns true, the value goes to result and the task is
 * cancelled. Reaching the limit calls timeOut instead and cancels.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.util.concurrent.atomic.AtomicInteger;

import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;

public abstract class WaitUntilFinish<T> {

    private boolean async;

    private long callTime;

    private final T t;

    /**
     * Runs made so far, compared against timeOutCount.
     */
    private AtomicInteger currentTimeOut;

    // Number of calls before timing out; -1 disables the timeout
    private int timeOutCount;

    private int taskId;

    /**
     * Scheduling starts before the constructor returns, so a chained setTimeOut applies from the
     * next run.
     */
    public WaitUntilFinish(T t, long callTime, boolean async) {
        this.async = async;
        this.t = t;
        this.callTime = callTime;
        this.currentTimeOut = new AtomicInteger("".length());
        this.timeOutCount = 30;
        this.check();
    }

    public WaitUntilFinish(T t, long callTime) {
        this.t = t;
        this.async = "".length() != 0;
        this.callTime = callTime;
        this.currentTimeOut = new AtomicInteger("".length());
        this.timeOutCount = 30;
        this.check();
    }

    public WaitUntilFinish<T> setTimeOut(int time) {
        this.timeOutCount = time;
        return this;
    }

    public void timeOut(T t) {
    }

    /**
     * Called on each run until it returns true; in async mode it runs off the main thread.
     */
    public abstract boolean check(T t);

    public void result(T t) {
    }

    private void call() {
        if (this.timeOutCount != -" ".length()) {
            this.currentTimeOut.set(this.currentTimeOut.get() + " ".length());
            // With the default 30, runs 1 to 29 reach check, and the 30th times out without
            // calling check.
            if (this.currentTimeOut.get() >= this.timeOutCount) {
                this.timeOut(this.t);
                this.stop();
                return;
            }
        }
        if (!this.check(this.t)) return;
        this.result(this.t);
        this.stop();
    }

    private void check() {
        if (this.async) {
            // Delay and period are both callTime ticks, so the first run waits one full period.
            this.taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), this::call, this.callTime, this.callTime).getTaskId();
            return;
        }
        this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), this::call, this.callTime, this.callTime);
    }

    public void stop() {
        // Can also be called from outside to stop waiting without result or timeOut being called.
        Core.getInstance().cancelTask(this.taskId);
    }

}
