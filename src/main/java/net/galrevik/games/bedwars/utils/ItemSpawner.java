/*
 * Drops an item stack at a fixed location on a repeating timer, or hands it directly to nearby
 * players. start and stop add or remove a spawner from one shared static list. A single scheduled
 * task, created by updater, calls spawn on every listed spawner once per second (20 ticks).
 * Started spawners produce nothing until updater has been called once.
 */
package net.galrevik.games.bedwars.utils;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ItemSpawner {

    private static final List<ItemSpawner> activeSpawners = new ArrayList<>();
    /**
     * Keeps repeated updater calls from scheduling a second task.
     */
    private static boolean updater = false;
    private final Location location;
    private final ItemStack itemStack;
    private final int dropDelay;
    private boolean addInventory = false;
    /**
     * Counts updater passes since the last drop.
     */
    private int currentDelay = 0;

    public ItemSpawner(Location location, ItemStack itemStack, int dropDelay) {
        this.location = location;
        this.itemStack = itemStack;
        this.dropDelay = dropDelay;
    }

    public static void updater() {
        if (updater) return;
        updater = true;
        Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
            for (ItemSpawner activeSpawner : activeSpawners) activeSpawner.spawn();
        }, 0, 20L);
    }

    public void start() {
        activeSpawners.add(this);
    }

    public void stop() {
        activeSpawners.remove(this);
    }

    public void spawn() {
        currentDelay++;
        // With dropDelay 3, output happens on passes 3, 6, 9 and so on.
        if (currentDelay != dropDelay) return;
        currentDelay = 0;
        if (addInventory) {
            List<BukkitAPIPlayer> playersInRange = new ArrayList<>();
            for (BukkitAPIPlayer player : Core.getInstance().bukkit().getOnlineBukkitPlayers()) {
                if (player.getGamePlayer().isSpectator()) continue;
                // Needed before the distance call, which throws for locations in different worlds.
                if (!player.getPlayer().getLocation().getWorld().equals(location.getWorld())) continue;

                double distance = player.getPlayer().getLocation().distance(location);
                if (distance > 1D) continue;

                playersInRange.add(player);
            }
            if (!playersInRange.isEmpty()) {
                for (BukkitAPIPlayer player : playersInRange) {
                    player.getPlayer().getInventory().addItem(itemStack);
                }
                // Returning skips the ground drop, so each nearby player gets the stack instead.
                return;
            }
        }
        Item item = location.getWorld().dropItem(location, itemStack);
        // Clears the item's starting motion so it stays at the spawner.
        item.setVelocity(new Vector(0, 0, 0));
    }

}
