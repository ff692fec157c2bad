/*
 * Counts an integer down once every call ticks on the Bukkit scheduler, reports each value to
 * onCall and runs onStop when it ends. It removes itself from its CountdownGameAdapter when
 * stopped.
 */
package net.galrevik.gameapi.countdown;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;

@Getter
@Setter
public class Countdown {

    private final CountdownGameAdapter adapter;
    private final String name;
    private final int time;
    private final long call;
    private int currentTime;
    private Consumer<Integer> onCall;
    private Runnable onStop;
    private int taskId;

    public Countdown(CountdownGameAdapter adapter, String name, int time, long call) {
        this.adapter = adapter;
        this.name = name;
        this.time = time;
        this.call = call;
        this.currentTime = time;
    }

    /**
     * Any earlier task is cancelled first, so repeated starts do not run in parallel; currentTime
     * is not reset, so a restart continues from the current value.
     */
    public void start() {
        Core.getInstance().cancelTask(this.taskId);
        this.taskId = Bukkit.getScheduler().runTaskTimer(Core.getInstance().bukkit().getPlugin(), () -> {
            if (this.onCall != null) this.onCall.accept(this.currentTime);
            // A negative time makes the countdown endless: onCall keeps receiving the same value
            // and the countdown never stops by itself.
            if (this.time < 0) return;
            // With time 3, onCall receives 3, 2, 1 and 0, and the run that reports 0 stops the
            // countdown.
            if (this.currentTime <= 0) {
                this.stop();
                return;
            }
            this.currentTime--;
        }, 0L, this.call).getTaskId();
    }

    /**
     * onStop runs on every call, whether the countdown ran out or was stopped directly.
     */
    public void stop() {
        Core.getInstance().cancelTask(this.taskId);
        this.taskId = 0;
        this.adapter.remove(this);
        if (this.onStop != null) this.onStop.run();
    }

}
