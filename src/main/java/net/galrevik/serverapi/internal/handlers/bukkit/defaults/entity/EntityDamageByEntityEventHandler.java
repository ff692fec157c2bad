/*
 * Handles one entity damaging another. Entity listeners hear of every hit first. The rest runs
 * only when an online player is hit. The attacker is taken from a direct player hit or from a
 * player-shot projectile or hook. Without one, only player-damage listeners run. A frozen attacker
 * gets the hit cancelled. Otherwise the clutch counter and player-versus-player listeners run, and
 * the victim's damage record is updated unless cancelled.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity;

import java.util.concurrent.atomic.AtomicReference;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.projectiles.ProjectileSource;

public class EntityDamageByEntityEventHandler extends BukkitEventHandler<EntityDamageByEntityEvent> {

    @EventHandler
    @Override
    public void handleEvent(EntityDamageByEntityEvent event) {
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onEntityDamageByEntity(event.getEntity(), event));
        if (!(event.getEntity() instanceof Player)) return;

        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getEntity().getUniqueId());
        if (!player.isOnline()) {
            event.setCancelled(true);
            return;
        }

        // Held in an AtomicReference so the listener lambdas can read a value set inside the
        // branches; a reassigned local would not be effectively final.
        AtomicReference<BukkitAPIPlayer> attacker = new AtomicReference<>();

        if (event.getDamager() instanceof Projectile) {
            ProjectileSource projectileShooter = ((Projectile) event.getDamager()).getShooter();
            if (projectileShooter instanceof Player) {
                attacker.set(Core.getInstance().bukkit().getBukkitAPIPlayer(((Player) projectileShooter).getUniqueId()));
            }
        } else if (event.getDamager() instanceof FishHook) {
            ProjectileSource hookShooter = ((FishHook) event.getDamager()).getShooter();
            if (hookShooter instanceof Player) {
                attacker.set(Core.getInstance().bukkit().getBukkitAPIPlayer(((Player) hookShooter).getUniqueId()));
            }
        } else if (event.getDamager() instanceof Player) {
            attacker.set(Core.getInstance().bukkit().getBukkitAPIPlayer(event.getDamager().getUniqueId()));
            // Only a direct player hit sets the attacker's target; projectile and hook shooters
            // are left untouched.
            attacker.get().setTarget(player);
        }
        // Runs for every hit on an online player, before it is known whether the damager is a
        // player or frozen.
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerDamageByEntity(player, event.getDamager(), event));
        // Non-player damagers and projectiles from non-player shooters stop here.
        if (attacker.get() == null) return;
        if (attacker.get().isFrozen()) {
            event.setCancelled(true);
            return;
        }

        // Counted before the listeners, so it happens even when a listener then cancels.
        player.getClutchCounter().damage();
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerDamageByPlayer(player, attacker.get(), event));

        // A cancel from any earlier listener skips recording the attacker on the victim.
        if (event.isCancelled()) return;
        player.damage(attacker.get());
    }
}
