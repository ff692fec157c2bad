/*
 * Cancels block, damage, drop, pickup and interaction events for players in team spectator mode,
 * and turns held items into spectator controls. Each handler first checks isTeamSpectator() and
 * ignores everyone else. Session state lives in the static collections of TeamSpectatorObject:
 * getSpectators() lists the watchers, and getObjects() maps each watcher to the player being
 * watched; the quit and join handlers read both.
 */
package net.galrevik.serverapi.handler.listeners.bukkit.impl;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import net.galrevik.modules.punishment.bukkit.actions.inventory.CheckInventoryAction;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.xversions.XMaterial;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class TeamSpectatorHandler extends BukkitHandler {

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        // Only spectators are restricted; other players break blocks normally.
        if(!player.isTeamSpectator()) return;
        event.setCancelled(true);
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        if(!player.isTeamSpectator()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {
        if(!player.isTeamSpectator()) return;
        // The event is cancelled for any held item, including materials not matched below, so a
        // spectator's click never reaches the world.
        event.setCancelled(true);

        TeamSpectatorObject spectatorObject = player.getTeamSpectator();

        // Heads open the watched player's inventory, the ender pearl teleports to their current
        // location, red dye and barrier both leave without touching the report, and green or lime
        // dye accept and close the report before leaving.
        switch (XMaterial.matchXMaterial(item)) {
            case PLAYER_HEAD, SKELETON_SKULL -> {
                CheckInventoryAction action = new CheckInventoryAction(player, spectatorObject.getTargetApiPlayer().getName());
                action.setTargetApiPlayer(spectatorObject.getTargetApiPlayer().getHandle());
                action.perform();
            }
            case ENDER_PEARL -> {
                player.getPlayer().teleport(spectatorObject.getTargetApiPlayer().getPlayer().getLocation());
            }
            case RED_DYE -> {
                spectatorObject.quit();
            }
            case BARRIER -> {
                player.getTeamSpectator().quit();
            }
            case GREEN_DYE, LIME_DYE -> {
                spectatorObject.getReport().setAccept(true);
                spectatorObject.getReport().setState(ReportState.CLOSED);
                spectatorObject.quit();
            }
        }

    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {

        // A quitting spectator only ends their own session, and the return skips the target lookup
        // below.
        if(TeamSpectatorObject.getSpectators().contains(player)){
            player.getTeamSpectator().quit();
            return;
        }

        // getObjects() maps spectator to target, so containsValue tells whether anyone is watching
        // the quitting player.
        if(!TeamSpectatorObject.getObjects().containsValue(player)) return;

        // Matching spectators are first collected into a separate list, so the loop calls quit()
        // without iterating the static spectator collection itself.
        List<BukkitAPIPlayer> spectators = TeamSpectatorObject.getSpectators()
                .parallelStream().filter(spectator ->
                        TeamSpectatorObject.getObjects().get(spectator).equals(player)
                ).collect(Collectors.toList());

        for (BukkitAPIPlayer spectator : spectators) {
            spectator.getTeamSpectator().quit();
        }

    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {
        if(!player.isTeamSpectator()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        if(!player.isTeamSpectator()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        if(!player.isTeamSpectator()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {

        // Any joining player who is not a spectator has every current spectator hidden from view,
        // so watchers stay invisible to newcomers.
        if(player.isTeamSpectator()) return;

        for (BukkitAPIPlayer spectator : TeamSpectatorObject.getSpectators()) {
            player.getPlayer().hidePlayer(spectator.getPlayer());
        }

    }

}
