/*
 * Removes entities of chosen types from worlds listed by name. clear looks up each world by name,
 * skips any not loaded, and removes every entity whose type is in the list. start runs clear on
 * the main thread with callTime ticks as both delay and period, and stop cancels that task through
 * Core by its stored id.
 */
package net.galrevik.serverapi.utils.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

@Getter
public class EntityRemover {

    private final List<EntityType> types;
    private final List<String> worlds;
    private final int callTime;

    /**
     * Stays 0 until start stores the scheduler's id.
     */
    private int taskId = 0;

    public EntityRemover(int callTime, EntityType... type) {
        this.callTime = callTime;
        this.types = Arrays.asList(type);
        this.worlds = new ArrayList();
        // The world list is still empty here, so this first call removes nothing.
        clear();
    }

    public void start() {
        this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), this::clear, this.callTime, this.callTime);
    }

    public void stop() {
        Core.getInstance().cancelTask(this.taskId);
    }

    private void clear() {
        for (String worldName : this.worlds) {
            // The lookup runs on each call, so a world loaded after it was added is handled on
            // later runs.
            World currentWorld = Bukkit.getWorld(worldName);
            if (currentWorld == null) {
                continue;
            }

            for (Entity entity : currentWorld.getEntities()) {
                if (!this.types.contains(entity.getType())) {
                    continue;
                }
                entity.remove();
            }

        }
    }

    /**
     * Duplicates are kept, so a world added twice is scanned twice.
     */
    public void addWorld(String world) {
        this.worlds.add(world);
    }

    public void addWorld(World world) {
        this.worlds.add(world.getName());
    }
}
