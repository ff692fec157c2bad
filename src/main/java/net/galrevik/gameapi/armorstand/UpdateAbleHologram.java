/*
 * Hologram that re-renders itself for its owner on a shared 15-second timer, optionally running a
 * callback first so the caller can change its content. The first instance built starts a single
 * repeating task that walks every online player's shown and removed holograms and refreshes the
 * updatable ones. Holograms in a player's removed list still run their callback but are only
 * redisplayed when forced.
 */
package net.galrevik.gameapi.armorstand;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.xversions.nms.entity.armorstand.XEntityArmorStand;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class UpdateAbleHologram extends Hologram {

    /**
     * 0 means no timer yet; the first constructor call stores the task id so later instances don't
     * schedule another.
     */
    private static int taskId = 0;
    private final BukkitAPIPlayer apiPlayer;
    private Runnable runnable;

    private static void updater() {
        if (taskId != 0) {
            return;
        }
        // Runs every 300 ticks, 15 seconds at the normal 20 ticks per second, on the main thread.
        taskId = Bukkit.getScheduler().runTaskTimer(Core.getInstance().bukkit().getPlugin(), (() -> {
            for (Player bukkitPlayer : Bukkit.getOnlinePlayers()) {
                BukkitAPIPlayer hologramPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(bukkitPlayer.getUniqueId());
                // Copies are iterated because update destroys and redisplays, which edits the
                // player's hologram lists during the loop.
                for (Hologram hologram : new ArrayList<>(hologramPlayer.getHolograms())) {
                    if (!(hologram instanceof UpdateAbleHologram)) continue;
                    ((UpdateAbleHologram) hologram).update(false);
                }
                for (Hologram removedHologram : new ArrayList<>(hologramPlayer.getRemovedHolograms())) {
                    if (!(removedHologram instanceof UpdateAbleHologram)) continue;
                    ((UpdateAbleHologram) removedHologram).update(false);
                }
            }
        }), 300, 300).getTaskId();
    }

    public UpdateAbleHologram(BukkitAPIPlayer owner, Location location, String... lines) {
        super(location, lines);
        this.apiPlayer = owner;
        updater();
    }

    public UpdateAbleHologram(BukkitAPIPlayer owner, Location location, List<String> lines) {
        super(location, lines);
        this.apiPlayer = owner;
        updater();
    }

    /**
     * Only stores the callback; it runs at the start of each timed or forced update.
     */
    public void update(Runnable runnable) {
        this.runnable = runnable;
    }

    private void update(boolean self) {
        if (runnable != null) runnable.run();
        // A removed hologram stays hidden on timed updates; forceUpdate passes true and brings it
        // back.
        if (this.apiPlayer.getRemovedHolograms().contains(this) && !self) return;
        this.destroy(this.apiPlayer.getPlayer(), true);
        this.display(this.apiPlayer.getPlayer());
    }

    @Override
    public void destroy(Player player, boolean removeArmorStands) {
        BukkitAPIPlayer playerApi = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        if (removeArmorStands && this.getArmorStands().containsKey(player)) {
            for (XEntityArmorStand armorStand : this.getArmorStands().get(player)) {
                armorStand.destroy(player);
            }
        }
        // The list is cleared even when armor stands were not destroyed, so the per-player entry
        // stays but holds none.
        if (this.getArmorStands().containsKey(player)) this.getArmorStands().get(player).clear();
        this.getReceiver().remove(player);
        playerApi.removeHologram(this);
        // Clears the hologram from both the player's shown and removed lists and from INTERACTS,
        // so the timer no longer reaches it through this player until it is displayed again.
        playerApi.getRemovedHolograms().remove(this);
        INTERACTS.remove(this);
    }

    public void forceUpdate() {
        this.update(true);
    }
}
