/*
 * Each of the six overrides cancels its event outright: block breaking and placing, damage to any
 * entity, food level changes, and item drops and pickups. None of them looks at the player, block
 * or entity involved, so the rule is the same for everyone.
 */
package net.galrevik.games.replay;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

/**
 * Watching a replay changes nothing in its world.
 */
public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        event.setCancelled(true);
    }

    /**
     * Covers every entity, not only players, so nothing in the world takes damage.
     */
    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        event.setCancelled(true);
    }
}
