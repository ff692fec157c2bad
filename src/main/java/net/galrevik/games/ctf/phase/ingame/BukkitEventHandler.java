/*
 * Turns in-game Bukkit events into flag pickups and drops for CTF players. Block breaks and hunger
 * changes are cancelled for everyone; the other handlers ignore spectators. A player takes an
 * enemy flag by right-clicking or hitting its dropped armor stand or by breaking its flag block.
 * They put it down with the drop key or by right-clicking a block while holding it. Flags of the
 * player's own team are left untouched, although hits on them are still cancelled.
 */
package net.galrevik.games.ctf.phase.ingame;

import net.galrevik.games.ctf.CTFPlayer;
import net.galrevik.games.ctf.CaptureTheFlag;
import net.galrevik.games.ctf.flag.DroppedFlag;
import net.galrevik.games.ctf.flag.Flag;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer apiPlayer, PlayerInteractAtEntityEvent event) {
        // The cast requires the game player to be a CTFPlayer, or it throws ClassCastException.
        CTFPlayer player = (CTFPlayer) apiPlayer.getGamePlayer();
        if (player.isSpectator()) return;
        if (event.getRightClicked() instanceof ArmorStand) {
            DroppedFlag flag = DroppedFlag.isDroppedFlag(event.getRightClicked());
            if (flag != null) {
                // Returning before the cancel lets the click on an own-team stand proceed
                // unchanged.
                if (flag.getFlag().getTeam() == player.getTeam()) return;
                event.setCancelled(true);
                player.giveFlag(flag.getFlag());
            }
        }
    }

    @Override
    public void onEntityDamageByEntity(Entity entity, EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player) {
            CTFPlayer player = CaptureTheFlag.getInstance().getGamePlayer(event.getDamager().getUniqueId());
            if (player.isSpectator()) return;
            if (event.getEntity() instanceof ArmorStand) {
                DroppedFlag flag = DroppedFlag.isDroppedFlag(event.getEntity());
                if (flag != null) {
                    // The cancel comes before the team check, so hits on own-team stands are
                    // blocked as well. The right-click path does not block them.
                    event.setCancelled(true);
                    if (flag.getFlag().getTeam() == player.getTeam()) return;
                    player.giveFlag(flag.getFlag());
                }
            }
        }
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer apiPlayer, Block block, BlockBreakEvent event) {
        // Cancelling first keeps every block in the arena intact, even for spectators. An enemy
        // flag block is instead cleared by hand below.
        event.setCancelled(true);
        CTFPlayer player = (CTFPlayer) apiPlayer.getGamePlayer();
        if (player.isSpectator()) return;
        Flag flag = Flag.getFlag(block);
        if (flag != null) {
            if (flag.getTeam() == player.getTeam()) return;
            // Setting the block to AIR removes the flag block while the event stays cancelled, so
            // no item drops from it.
            block.setType(Material.AIR);
            player.giveFlag(flag);
        }
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer apiPlayer, PlayerDropItemEvent event) {
        CTFPlayer player = (CTFPlayer) apiPlayer.getGamePlayer();
        if (player.isSpectator()) return;
        // Items that are not flags give null and drop normally, as do own-team flags.
        Flag flag = Flag.getFlag(event.getItemDrop().getItemStack());
        if (flag != null) {
            if (flag.getTeam() == player.getTeam()) return;
            // Cancelling keeps the dropped item from spawning as an entity, and dropFlag places
            // the flag at the player's current location.
            event.setCancelled(true);
            player.dropFlag(flag, apiPlayer.getPlayer().getLocation());
        }
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer apiPlayer, FoodLevelChangeEvent event) {
        // Hunger never changes for anyone in this phase.
        event.setCancelled(true);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack itemStack, PlayerInteractEvent event) {
        CTFPlayer player = (CTFPlayer) apiPlayer.getGamePlayer();
        if (player.isSpectator()) return;
        // Only right-clicks on a block put a flag down; clicks into air are ignored.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Flag flag = Flag.getFlag(itemStack);
            if (flag == null) return;
            if (flag.getTeam() == player.getTeam()) return;
            event.setCancelled(true);
            // The clone keeps the offset added below from changing the Location returned by the
            // block.
            Location location = event.getClickedBlock().getLocation().clone();
            // Clicking the player's own team flag block places nothing, but the event is already
            // cancelled.
            if (location.equals(player.getGameTeam().getFlagBlock().getLocation())) return;
            // The face offsets step one block outward from the clicked face. For example, clicking
            // the top face of a block at y=64 gives ModY 1, so the flag is dropped at y=65.
            player.dropFlag(flag, location.add(event.getBlockFace().getModX(), event.getBlockFace().getModY(), event.getBlockFace().getModZ()));
            // The held stack's type is set to AIR only after the flag has been placed.
            itemStack.setType(Material.AIR);
        }
    }

}
