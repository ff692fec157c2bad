/*
 * Party game in which the ground under each alive player disappears. start registers the listener,
 * sends every online player to spawn and, after 100 ticks, begins a task repeating every 2 ticks.
 * Each tick eliminates players who fell more than 5 blocks below spawn and schedules removal of
 * the blocks under the rest. When at most one player is alive, the survivor gets a point and the
 * game stops; stop cancels the repeating task before the shared shutdown.
 */
package net.galrevik.games.marioparty.games.tntrun;

import lombok.Getter;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.marioparty.MarioPlayer;
import net.galrevik.games.marioparty.games.PartyGame;
import net.galrevik.serverapi.Core;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;

@Getter
public class TNTRun extends PartyGame {

    /**
     * Four points 0.3 blocks diagonally around the player's position, passed to
     * PlayerPosition.getBlock to pick the blocks under the player.
     */
    private static final double[][] OFFSETS = {{-0.3, -0.3}, {-0.3, 0.3}, {0.3, -0.3}, {0.3, 0.3}};

    /**
     * Resolved once when the game object is built.
     */
    private final Location spawn = getLocation("spawn");
    private int taskId;

    @Override
    public String getName() {
        return "TNT-Run";
    }

    @Override
    public String getLocationKey() {
        return "tntrun";
    }

    @Override
    public void start(GameAPI gameAPI) {
        super.start(gameAPI);
        addListener(new BukkitEventHandler());
        register();
        Bukkit.getOnlinePlayers().forEach(player -> player.teleport(spawn));
        // The 100-tick delay gives players time at spawn before the ground starts vanishing; the
        // task id is stored so stop can cancel it.
        Core.getInstance().runTaskLater(() -> this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(Core.getInstance().bukkit().getPlugin(), this::tick, 0L, 2L), 100L);
    }

    // Removes the blocks under every alive player; who falls below the field is out, the last one wins.
    private void tick() {
        if (isStopped()) return;
        for (MarioPlayer player : getAlive()) {
            Location location = player.getPlayer().getLocation();
            // With spawn at Y 64, a player below Y 59 is out, becomes a spectator and is returned
            // to spawn.
            if (location.getY() < spawn.getY() - 5) {
                player.setAlive(false);
                player.getPlayer().setGameMode(GameMode.SPECTATOR);
                player.getPlayer().teleport(spawn);
                continue;
            }
            // Uses the block layer directly beneath the player's feet.
            PlayerPosition position = new PlayerPosition(location.getX(), location.getBlockY() - 1, location.getZ());
            for (double[] offset : OFFSETS)
                Core.getInstance().runTaskLater(() -> position.getBlock(location.getWorld(), offset[0], offset[1]).setType(Material.AIR), 8L);
        }
        // Zero or one alive ends the game; with one survivor that player scores.
        if (getAlive().size() <= 1) {
            getAlive().forEach(this::addPoint);
            stop();
        }
    }

    @Override
    public void handleSpectataor(MarioPlayer player) {
        player.getPlayer().teleport(spawn);
    }

    @Override
    public void stop() {
        // The repeating tick is cancelled before the shared stop logic runs.
        Bukkit.getScheduler().cancelTask(taskId);
        super.stop();
    }
}
