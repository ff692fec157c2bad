/*
 * Base class of empty callbacks, one per server or game event. Besides the raw event, each hook
 * gets values taken from it, such as the API player wrapper, a block, an entity or slot numbers.
 * Every body is empty, so a subclass overrides only the events it needs and needs no super call.
 * The class holds no state and sets no call order; which hooks fire, and when, depends on whatever
 * dispatches to a subclass instance.
 */
package net.galrevik.serverapi.handler.listeners.bukkit;

import java.util.List;

import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.event.MapMarkerScannedEvent;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.modules.anticrash.AntiCrashPlayer;
import net.galrevik.modules.anticrash.utils.ExploitData;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.internal.events.bukkit.impl.ExploitEvent;
import net.galrevik.serverapi.internal.events.bukkit.impl.PlayerChangeDesignEvent;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.internal.events.bukkit.impl.clutch.ClutchFinishEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRegisterChannelEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

import xyz.haoshoku.nick.events.NickFinishEvent;

/**
 * Declared abstract although no method is abstract, so it cannot be created directly and a
 * subclass may override any subset of hooks.
 */
public abstract class BukkitHandler {

    /**
     * Unlike the other player hooks, this one receives the plain Bukkit Player rather than a
     * BukkitAPIPlayer wrapper.
     */
    public void onPlayerRegisterChannel(Player player, PlayerRegisterChannelEvent event) {

    }

    public void onPlayerInteractAtEntity(BukkitAPIPlayer player, PlayerInteractAtEntityEvent event) {

    }

    public void onInventoryDrag(BukkitAPIPlayer player, InventoryDragEvent event) {

    }

    public void onPlayerBucketEmpty(BukkitAPIPlayer player, PlayerBucketEmptyEvent event) {

    }

    /**
     * The vehicle, crafting and inventory-move hooks get only the event, with no player or entity
     * passed, so an override reads everything from the event.
     */
    public void onVehicleExit(VehicleExitEvent event) {

    }

    public void onHangingBreak(Entity entity, HangingBreakEvent event) {

    }

    public void onInventoryItemMove(InventoryMoveItemEvent event) {

    }

    public void onPlayerToggleSneak(BukkitAPIPlayer player, PlayerToggleSneakEvent event) {

    }

    public void onInventoryClose(BukkitAPIPlayer player, InventoryCloseEvent event) {

    }

    /**
     * The previous and new hotbar slots are passed as ints next to the PlayerItemHeldEvent, which
     * also reports both.
     */
    public void onPlayerItemHeldSlot(BukkitAPIPlayer player, int lastHotbarSlot, int newHotbarSlot, PlayerItemHeldEvent event) {

    }

    public void onSelectorDestroy(BukkitAPIPlayer player, AbstractSelector selector, SelectorDestroyEvent event) {

    }

    /**
     * Besides the event, it receives the death location, the drops list and a fakeDeath flag, so
     * an override can act on each directly.
     */
    public void onPlayerDeath(BukkitAPIPlayer player, Location deathLocation, List<ItemStack> drops, boolean fakeDeath, PlayerDeathEvent event) {

    }

    public void onBlockDamage(BukkitAPIPlayer player, Block block, BlockDamageEvent event) {

    }

    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {

    }

    public void onPlayerCommandPreprocess(BukkitAPIPlayer player, String message, PlayerCommandPreprocessEvent event) {

    }

    /**
     * One of four hooks with no event parameter, along with the team spectator join and leave
     * hooks and onPlayerStatisticsAdd; only the player is passed.
     */
    public void onPlayerTargetChange(BukkitAPIPlayer player) {

    }

    /**
     * The three player damage hooks all take the base EntityDamageEvent type. The by-player and
     * by-entity variants pass the damager as a separate parameter instead.
     */
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {

    }

    public void onCraftItem(CraftItemEvent event) {

    }

    /**
     * Receives the nick library's NickFinishEvent together with the wrapped player.
     */
    public void onPlayerNickUpdate(BukkitAPIPlayer player, NickFinishEvent event) {

    }

    public void onTeamSpectatorLeave(BukkitAPIPlayer player, TeamSpectatorObject teamSpectatorObject) {

    }

    public void onEntityInteract(Entity entity, EntityInteractEvent event) {

    }

    public void onEntityDeath(Entity entity, Entity killer, EntityDeathEvent event) {

    }

    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {

    }

    /**
     * Takes the same PlayerMoveEvent type as onPlayerMove, but they are separate hooks, so
     * overriding one leaves the other empty.
     */
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {

    }

    public void onVehicleDestroy(VehicleDestroyEvent event) {

    }

    public void onEntityDamage(Entity entity, EntityDamageEvent event) {

    }

    public void onPlayerLogin(BukkitAPIPlayer player, PlayerLoginEvent event) {

    }

    public void onPlayerMove(BukkitAPIPlayer player, PlayerMoveEvent event) {

    }

    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {

    }

    public void onEntityDamageByEntity(Entity entity, EntityDamageByEntityEvent event) {

    }

    public void onPlayerChangeDesign(BukkitAPIPlayer player, PlayerChangeDesignEvent event) {

    }

    public void onPlayerDamageByPlayer(BukkitAPIPlayer player, BukkitAPIPlayer damager, EntityDamageEvent event) {

    }

    /**
     * Receives an AntiCrashPlayer instead of a BukkitAPIPlayer, together with the ExploitData
     * describing the detection.
     */
    public void onExploitDetected(AntiCrashPlayer player, ExploitData exploitData, ExploitEvent event) {

    }

    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {

    }

    public void onPlayerFish(BukkitAPIPlayer player, PlayerFishEvent event) {

    }

    public void onTeamSpectatorJoin(BukkitAPIPlayer player, TeamSpectatorObject teamSpectatorObject) {

    }

    public void onPlayerAsyncChat(BukkitAPIPlayer player, AsyncPlayerChatEvent event) {

    }

    /**
     * Gets the game API map and the scanned entity alongside the marker event.
     */
    public void onMapMarker(Map map, Entity entity, MapMarkerScannedEvent event) {

    }

    public void onPlayerDamageByEntity(BukkitAPIPlayer player, Entity damager, EntityDamageEvent event) {

    }

    public void onPlayerInteractEntity(BukkitAPIPlayer player, Entity entity, PlayerInteractEntityEvent event) {

    }

    /**
     * Carries Bukkit's own EventHandler annotation, not the one of the same name in this project's
     * listeners package; it is the only annotated method in the class.
     */
    @EventHandler
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {

    }

    public void onBlockMove(Block block, BlockFromToEvent event) {

    }

    public void onInventoryOpen(BukkitAPIPlayer player, InventoryOpenEvent event) {

    }

    public void onPlayerFinishClutch(BukkitAPIPlayer player, int clutchLength, ClutchFinishEvent event) {

    }

    public void onEntityChangeBlock(Entity entity, Block block, EntityChangeBlockEvent event) {

    }

    public void onWeatherChange(World world, WeatherChangeEvent event) {

    }

    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {

    }

    public void onEntityExplode(Entity entity, EntityExplodeEvent event) {

    }

    public void onVehicleDamage(VehicleDamageEvent event) {

    }

    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {

    }

    public void onPlayerVelocity(BukkitAPIPlayer player, Vector velocity, PlayerVelocityEvent event) {

    }

    /**
     * No event object here: the statistic type, its duration and the int amount added all arrive
     * as parameters.
     */
    public void onPlayerStatisticsAdd(BukkitAPIPlayer player, StatisticsType type, StatisticsDuration duration, int addingValue) {

    }

    /**
     * Shares the PlayerInteractEvent type with onPlayerInteract but also receives the ItemStack as
     * its own parameter.
     */
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack itemStack, PlayerInteractEvent event) {

    }

    public void onPlayerChangeWorld(BukkitAPIPlayer player, PlayerChangedWorldEvent event) {

    }

    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {

    }

    /**
     * The spawn reason is passed separately from the CreatureSpawnEvent that also reports it.
     */
    public void onCreatureSpawn(Entity entity, CreatureSpawnEvent.SpawnReason spawnReason, CreatureSpawnEvent event) {

    }

    public void onChunkLoad(Chunk chunk, ChunkLoadEvent event) {

    }

    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {

    }

    /**
     * Like the other entity hooks, it takes a raw Entity, so an override must check the entity's
     * type itself before treating it as a player.
     */
    public void onEntityRegainHealth(Entity entity, EntityRegainHealthEvent event) {

    }

}
