package net.galrevik.games.privateserver.games;

import lombok.Getter;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;

/**
 * A game of a private server: its world is generated ahead (chunk by chunk around the spawn) until it is started.
 */
@Getter
public abstract class PrivateGame {

    /**
     * Measured in chunks: the square spans 2 * 20 + 1 = 41 chunks per side, 1681 chunks in all.
     */
    private static final int RADIUS = 20;

    private World world;
    private boolean started;
    private boolean generationRunning;
    private boolean generationFinished;
    private int generated;
    private int taskId;

    public void load() {
        // Always the first loaded world; subclasses read it through getWorld.
        world = Bukkit.getWorlds().get(0);
        register();
    }

    public abstract void register();

    public void start() {
        started = true;
        // Cancelled so the chunk task stops loading once the game runs; generationFinished stays
        // false if generation was cut short.
        if (generationRunning) Bukkit.getScheduler().cancelTask(taskId);
        generationRunning = false;
        Bukkit.getOnlinePlayers().forEach(player -> {
            player.getInventory().clear();
            player.teleport(world.getSpawnLocation());
            player.setGameMode(GameMode.SURVIVAL);
        });
    }

    public void handleJoin(BukkitAPIPlayer player) {
        player.setGameMode(GameMode.SURVIVAL);
        player.getGamePlayer().setSpectator(false);
    }

    public void toggleGeneration(BukkitAPIPlayer player) {
        player.playSound(XSound.BLOCK_LAVA_POP);
        // The sound plays even when nothing changes, as after generation has finished.
        if (generationFinished) return;
        // A second toggle pauses: the task is cancelled but generated is kept, so the next toggle
        // resumes at the same chunk.
        if (generationRunning) {
            Bukkit.getScheduler().cancelTask(taskId);
            generationRunning = false;
            return;
        }
        generationRunning = true;
        int size = RADIUS * 2 + 1;
        // Shifting right by 4 turns block coordinates into chunk coordinates, since a chunk is 16
        // blocks wide; block x 100 gives chunk 6.
        int spawnX = world.getSpawnLocation().getBlockX() >> 4, spawnZ = world.getSpawnLocation().getBlockZ() >> 4;
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), () -> {
            // Up to four chunks per tick, row by row: index n loads chunk x spawnX - 20 + n % 41
            // and z spawnZ - 20 + n / 41. So n = 0 is the corner (spawnX - 20, spawnZ - 20), n =
            // 42 is (spawnX - 19, spawnZ - 19), and all 1681 chunks take 421 ticks.
            for (int i = 0; i < 4 && generated < size * size; i++, generated++)
                world.loadChunk(spawnX - RADIUS + generated % size, spawnZ - RADIUS + generated / size, true);
            if (generated < size * size) return;
            // Once all chunks are loaded the task cancels itself, and later toggles only play the
            // sound.
            generationFinished = true;
            generationRunning = false;
            Bukkit.getScheduler().cancelTask(taskId);
        }, 1L, 1L);
    }

    public String getState() {
        // Integer percentage, rounded down: 840 of 1681 chunks gives 84000 / 1681 = 49, shown as
        // 49%.
        return generated * 100 / ((RADIUS * 2 + 1) * (RADIUS * 2 + 1)) + "%";
    }
}
