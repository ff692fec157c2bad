/*
 * Records timestamps of each player's left and right clicks and reports clicks per second as the
 * number of timestamps from the last 1000 ms. The constructor and start both make sure one
 * asynchronous timer exists, and start also registers the counter in a static map and turns
 * counting on. Every 200 ticks the timer drops timestamps older than one second from each
 * registered counter, or empties the lists of counters that are not counting. stop empties the
 * lists and unregisters the counter.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;

@Getter
public class ClicksCounter {

    /**
     * Only counters in this map are pruned by the timer; clicks can still be added to an
     * unregistered counter.
     */
    private static final HashMap<UUID, ClicksCounter> counters = new HashMap<>();

    private static boolean started = false;

    private final BukkitAPIPlayer apiPlayer;
    @Setter
    private boolean isCounted;
    @Setter
    private List<Long> currentLeft, currentRight;

    public ClicksCounter(BukkitAPIPlayer apiPlayer) {
        this.apiPlayer = apiPlayer;
        this.currentRight = new ArrayList<>();
        this.currentLeft = new ArrayList<>();
        updater();
    }

    public void start() {
        counters.put(this.apiPlayer.getUniqueId(), this);
        this.isCounted = true;
        updater();
    }

    public void stop() {
        this.isCounted = false;
        this.currentLeft.clear();
        this.currentRight.clear();
        counters.remove(this.apiPlayer.getUniqueId());
    }

    public void addLeftClick() {
        this.currentLeft.add(System.currentTimeMillis());
    }

    public void addRightClick() {
        this.currentRight.add(System.currentTimeMillis());
    }

    /**
     * Counts only timestamps strictly newer than one second ago: with now at 5000, a click at 4000
     * is not counted and one at 4001 is. Offline or non-counting players give 0.
     */
    public int getLeftCPS() {
        if (!this.apiPlayer.isOnline()) return 0;
        if (!isCounted) return 0;
        long now = System.currentTimeMillis();
        return (int) this.currentLeft.parallelStream().filter(left -> left.compareTo(now - 1000L) > 0).count();
    }

    public int getRightCPS() {
        if (!this.apiPlayer.isOnline()) return 0;
        if (!isCounted) return 0;
        long now = System.currentTimeMillis();
        return (int) this.currentRight.parallelStream().filter(right -> right.compareTo(now - 1000L) > 0).count();
    }

    /**
     * First runs after 200 ticks and then every 200 ticks.
     */
    private static void updater() {
        if (started) return;
        started = true;
        Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            counters.forEach((uuid, clicksCounter) -> {
                // Covers counters still registered whose isCounted was turned off through the
                // setter.
                if (!clicksCounter.isCounted()) {
                    clicksCounter.currentLeft.clear();
                    clicksCounter.currentRight.clear();
                    return;
                }

                long now = System.currentTimeMillis();

                // Replaces the lists with new filtered lists instead of changing them in place.
                clicksCounter.currentRight = clicksCounter.currentRight.parallelStream().filter(right -> right.compareTo(now - 1000L) > 0).collect(Collectors.toList());

                clicksCounter.currentLeft = clicksCounter.currentLeft.parallelStream().filter(left -> left.compareTo(now - 1000L) > 0).collect(Collectors.toList());

            });
        }, 200L, 200L).getTaskId();
    }

}
