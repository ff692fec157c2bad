/*
 * Enforces the free-for-all arena rules by overriding the platform's Bukkit event hooks. It blocks
 * hunger, weather, fall damage, natural regeneration, item pickup and drop, and inventory clicks
 * for non-builders. Hotbar clicks go to either the equipped gadget or the spawn menus, and combat
 * is blocked in the spawn area. Deaths, liquid drowning and death zones all go through one death
 * routine that credits the killer, and fluid flow and water buckets are limited. All message texts
 * and lookup keys come from a static array that three decode helpers fill when the class loads.
 */
package net.galrevik.games.skywarsffa.handler;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.inventory.InventoryUtils;
import net.galrevik.gameapi.selector.AbstractModule;
import net.galrevik.gameapi.selector.AbstractSelector;
import net.galrevik.games.skywarsffa.SkyWarsFFA;
import net.galrevik.games.skywarsffa.SkyWarsFFAPlayer;
import net.galrevik.games.skywarsffa.kit.Kit;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityInteractEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

public class BukkitListeners extends BukkitHandler {

    /**
     * Static map from block location to the player linked to it, exposed through getPlaced;
     * nothing in this class adds to or reads from it.
     */
    private static HashMap<Location, SkyWarsFFAPlayer> placed = new HashMap<>();

    // Messages and keys, stored encrypted and decoded once when the class loads
    private static String[] strings;

    static {
        // Runs once when the class loads, before any handler fires, so every strings[] index used
        // by the handlers is already filled.
        initStrings();
    }

    public static HashMap<Location, SkyWarsFFAPlayer> getPlaced() {
        return placed;
    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer bukkitAPIPlayer, InventoryClickEvent event) {

        // Builders may move items freely; for everyone else every inventory click is cancelled,
        // which keeps kit layouts fixed.
        if(bukkitAPIPlayer.isBuilder()) return;

        event.setCancelled(true);
    }

    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        // Only fall damage is cancelled here; other damage still reaches the platform, including
        // the player-versus-player hook below.
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onEntityChangeBlock(Entity entity, Block block, EntityChangeBlockEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        // Clears the player's cached data and resets the death-fixed flag, so a later join starts
        // from a fresh state.
        SkyWarsFFAPlayer ffaPlayer = SkyWarsFFA.getInstance().getGamePlayer(player.getUniqueId());
        ffaPlayer.removeCache();
        ffaPlayer.setDeathFixed(false);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {

        // Removes potion effects left over from an earlier session before the scoreboard, action
        // bar and name tag are set up.
        player.getPlayer().getActivePotionEffects().forEach(effect -> player.getPlayer().removePotionEffect(effect.getType()));

        SkyWarsFFAPlayer gamePlayer = SkyWarsFFA.getInstance().getGamePlayer(player.getUniqueId());
        gamePlayer.setSpectator(false);
        gamePlayer.setScoreboard();
        gamePlayer.setActionBar();
        gamePlayer.getBukkitAPIPlayer().getNameTag().setDefaultPrefix();

        // The teleport to spawn runs 5 ticks later instead of inline, so it happens after the rest
        // of the join setup above.
        Core.getInstance().runTaskLater(() -> {
            gamePlayer.teleportSpawn();
        }, 5L);

    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack item, PlayerInteractEvent event) {

        // Team spectators can't use any item; the event is cancelled before any gadget or menu
        // logic runs.
        if (player.isTeamSpectator()) {
            event.setCancelled(true);
            return;
        }

        // While the delayed-action task for this key is blocked, the click is ignored completely.
        if (player.getDelayedActionTask(strings[10]).isBlocked()) return;


        SkyWarsFFAPlayer ffaPlayer = SkyWarsFFA.getInstance().getGamePlayer(player.getUniqueId());

        // Outside the spawn area the only item that does anything is the one matching the current
        // gadget's material, and the gadget handles the event itself.
        if (!ffaPlayer.isInSpawnArea()) {

            if (ffaPlayer.getCurrentGadget().getMaterial() != XMaterial.matchXMaterial(item.getType())) return;

            ffaPlayer.getCurrentGadget().onInteract(event);

            return;
        }

        // Inside the spawn area the item's material picks the menu; any material not listed here
        // does nothing.
        switch (XMaterial.matchXMaterial(item.getType())) {
            case GOLDEN_HELMET:
                player.getPlayer().performCommand(strings[11]);
                break;
            case CHEST:

                // Checks one delayed-action key and, if it is free, arms another for 20 ticks
                // before opening the kit selector.
                if (player.getDelayedActionTask(strings[12]).isBlocked()) return;

                player.getDelayedActionTask(strings[13]).use(20L);

                Kit.openSelector(ffaPlayer);

                break;
            case IRON_SWORD:
                // Builds a selector with one module per kit, each placed in the next free slot;
                // clicking a module closes the selector and opens that kit's sort view.
                AbstractSelector selector = AbstractSelector.create(player);
                selector.setDescription(strings[14]);
                selector.setName(strings[15]);
                selector.setMainItemStack(new ItemStack(Material.CHEST));

                Kit.getKits().forEach(kit -> {

                    AbstractModule module = selector.createModule(strings[22] + kit.getName() + strings[23], strings[24], kit.getItemStack(), selector.getNextSlot());
                    module.setOnInteract(() -> {

                        // The selector is destroyed with reason INTERACT before the sort view
                        // opens, so it doesn't stay spawned behind the new view.
                        selector.destroy(false, SelectorDestroyEvent.DestroyReason.INTERACT);
                        kit.openSort(ffaPlayer);

                    });

                });

                selector.spawn();

                break;

            case PAPER:
                ffaPlayer.openShop();
                break;
        }

    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer bukkitAPIPlayer, BukkitAPIPlayer damager, EntityDamageEvent event) {

        // Both casts assume that every player's game player is a SkyWarsFFAPlayer.
        SkyWarsFFAPlayer gamePlayer = (SkyWarsFFAPlayer) bukkitAPIPlayer.getGamePlayer();
        SkyWarsFFAPlayer damagerGamePlayer = (SkyWarsFFAPlayer) damager.getGamePlayer();

        // Damage is blocked if either side stands in the spawn area. For example, a victim outside
        // and an attacker inside still gets the hit cancelled.
        boolean cancelled = false;

        if (gamePlayer.isInSpawnArea()) cancelled = true;
        if (damagerGamePlayer.isInSpawnArea()) cancelled = true;

        // When neither player is in the spawn area the event is left untouched and the damage goes
        // through.
        if (!cancelled) return;

        event.setCancelled(true);

        // The warning to the attacker is throttled: once sent, the delayed-action key is armed for
        // 20 ticks, so repeated hits in that window send nothing.
        if (damager.getDelayedActionTask(strings[16]).isBlocked()) return;

        damager.getDelayedActionTask(strings[17]).use(20L);

        damager.sendMessage(damager.getPrefix() + strings[18]);

    }


    @Override
    public void onPlayerDeath(BukkitAPIPlayer player, Location location, List<ItemStack> drops, boolean keepInventory, PlayerDeathEvent event) {
        SkyWarsFFAPlayer gamePlayer = (SkyWarsFFAPlayer) player.getGamePlayer();
        // The teleport to spawn comes before the spectator check, so spectators are also sent back
        // to spawn, but they skip the rest.
        gamePlayer.teleportSpawn();

        if (player.isTeamSpectator()) return;

        player.playSound(strings[0]);

        // Clears the drop list, so a death drops no items into the world.
        drops.clear();

        player.getGamePlayer().addStatistics(StatisticsType.DEATHS);

        player.getPlayer().getActivePotionEffects().forEach(effect -> player.getPlayer().removePotionEffect(effect.getType()));

        // With a last damager, the victim is told the killer's rank, name and remaining health.
        // The killer gets the kill only if they are outside the spawn area.
        if (player.hasLastDamager()) {

            SkyWarsFFAPlayer killer = (SkyWarsFFAPlayer) player.getLastDamager().getGamePlayer();
            player.sendMessage(player.getPrefix() + strings[1] + killer.getBukkitAPIPlayer().getRank(false).getName() + strings[2] + killer.getBukkitAPIPlayer().getDisplayName() + strings[3] + killer.getBukkitAPIPlayer().getHealth());

            if (!killer.isInSpawnArea()) {

                killer.sendMessage(killer.getPrefix() + strings[4] + player.getRank(false).getName() + strings[5] + player.getDisplayName() + strings[6]);
                killer.getBukkitAPIPlayer().playSound(strings[7]);
                killer.addStatistics(StatisticsType.KILLS);
                // Gives the killer the kill statistic and an elo change against the victim's game
                // player, with the flag set to true.
                killer.elo(player.getGamePlayer(), true);

                // A killer who is still alive is healed to max health, so each kill refills health
                // for the next fight.
                if (!killer.getPlayer().isDead()) {
                    killer.getPlayer().setHealth(killer.getPlayer().getMaxHealth());
                }

                // Runs the killer's current kit hook after the stats and healing.
                killer.getCurrentKit().onKill(killer);

            }

        } else {

            // Without a recorded damager, the victim gets a separate message and nobody is
            // credited.
            player.sendMessage(player.getPrefix() + strings[8]);

        }


        player.getPlayer().getActivePotionEffects().forEach(effect -> player.getPlayer().removePotionEffect(effect.getType()));

    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {

        // Team spectators skip all liquid, death-zone and inventory checks.
        if (player.isTeamSpectator()) return;

        SkyWarsFFAPlayer gamePlayer = SkyWarsFFA.getInstance().getGamePlayer(player.getUniqueId());

        // Count moves in liquid below the marker height
        if (SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[9]).getY() + 15.0 > gamePlayer.getPlayer().getLocation().getY()
                && gamePlayer.getPlayer().getLocation().getBlock().isLiquid()) {
            gamePlayer.addAirCount();
        }

        // Two counted liquid moves trigger a death. This class's onPlayerDeath reads neither the
        // location nor the event, so the null arguments pass through it; the drop list is a fresh
        // empty one.
        if (gamePlayer.getAirCount() >= 2) {
            onPlayerDeath(player, null, new ArrayList<>(), true, null);
            // The platform's default handler runs after this class's death logic, so the player is
            // already teleported and the stats are recorded when it runs.
            GameAPI.getGameApi().getDefaultApiHandler().onPlayerDeath(player, null, new ArrayList<>(), true, null);
            return;
        }

        // Entering the death area kills the player through the same pair of death calls, whatever
        // the liquid count is.
        if (gamePlayer.isInDeathArea()) {
            onPlayerDeath(player, null, new ArrayList<>(), true, null);
            GameAPI.getGameApi().getDefaultApiHandler().onPlayerDeath(player, null, new ArrayList<>(), true, null);
            return;
        }

        // setItem is called only when the kit-inventory flag disagrees with the area: in spawn
        // while holding the kit, or outside spawn without it. This keeps it from re-running on
        // every move.
        if (gamePlayer.isInSpawnArea() && gamePlayer.isHasKitInventory()) {
            gamePlayer.setItem();
        } else if (!gamePlayer.isInSpawnArea() && !gamePlayer.isHasKitInventory()) {
            gamePlayer.setItem();
        }

    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        if (player.isBuilder()) return;
        event.setCancelled(true);
        // Besides cancelling the pickup, the item entity is removed, so dropped items don't pile
        // up on the ground.
        event.getItem().remove();

    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        if (player.isBuilder()) return;
        event.setCancelled(true);
    }


    @Override
    public void onBlockMove(Block block, BlockFromToEvent event) {

        // When fluid flows into a cobweb, the web becomes air and dropped items within 2 blocks
        // are removed one tick later. The checks below still run on the same event.
        XMaterial material = XMaterial.matchXMaterial(event.getToBlock().getType());

        if (material == XMaterial.COBWEB) {
            event.getToBlock().setType(Material.AIR);

            Core.getInstance().runTaskLater(() -> {
                event.getToBlock().getWorld().getNearbyEntities(event.getToBlock().getLocation(), 2, 2, 2).forEach(entity -> {

                    if (entity.getType() != EntityType.DROPPED_ITEM) return;

                    entity.remove();

                });
            }, 1L);

        }

        // Fluid may not flow into wheat or redstone wire, so those blocks are never washed away.
        if (event.getToBlock().getType() == Material.WHEAT || event.getToBlock().getType() == Material.REDSTONE_WIRE) {
            event.setCancelled(true);
            return;
        }

        // Flow that would end below the marker for strings[19] is cancelled.
        if (event.getToBlock().getLocation().getY() < SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[19]).getY()) {
            event.setCancelled(true);
            return;
        }

        // A source at or below the marker for strings[20] may always flow. Above it only water
        // may, so flow from a source of another type is cancelled.
        if (block.getLocation().getY() <= SkyWarsFFA.getInstance().getCurrentMap().getCreatorLocation(0, strings[20]).getY()) {
            return;
        }

        if (block.getType() == Material.WATER) return;

        event.setCancelled(true);

    }

    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer player, TeamSpectatorObject spectatorObject) {

        // Makes the former spectator visible again to every online player who isn't a spectator;
        // the other spectators are skipped.
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {

            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(onlinePlayer.getUniqueId()))) continue;

            onlinePlayer.showPlayer(player.getPlayer());

        }

        SkyWarsFFAPlayer gamePlayer = (SkyWarsFFAPlayer) player.getGamePlayer();
        // Puts the game items back, since spectator mode doesn't give them.
        gamePlayer.setItem();

    }

    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer player, TeamSpectatorObject teamSpectatorObject) {

        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {

            // Hides the new spectator from every online player who isn't a spectator themselves.
            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(onlinePlayer.getUniqueId()))) continue;

            onlinePlayer.hidePlayer(player.getPlayer());

        }

    }

    @Override
    public void onEntityRegainHealth(Entity entity, EntityRegainHealthEvent event) {

        // Only natural regeneration is cancelled; any other regain reason still heals.
        if (event.getRegainReason() == EntityRegainHealthEvent.RegainReason.REGEN) {
            event.setCancelled(true);
        }

    }

    @Override
    public void onPlayerBucketEmpty(BukkitAPIPlayer player, PlayerBucketEmptyEvent event) {


        SkyWarsFFAPlayer gamePlayer = (SkyWarsFFAPlayer) player.getGamePlayer();

        // The block the water will fill and its current material are saved before placement, so
        // the later task can restore it.
        Block block = event.getBlockClicked().getRelative(event.getBlockFace());
        XMaterial material = XMaterial.matchXMaterial(block.getType());

        // Only water buckets are handled; other buckets empty normally.
        if (event.getBucket() != Material.WATER_BUCKET) return;

        // Water may not be poured onto torches, redstone parts or wheat, so they can't be washed
        // away.
        switch (XMaterial.matchXMaterial(event.getBlockClicked().getRelative(event.getBlockFace()).getType())) {
            case REDSTONE_TORCH:
            case REDSTONE_WALL_TORCH:
            case REDSTONE:
            case TORCH:
            case WALL_TORCH:
            case SOUL_TORCH:
            case SOUL_WALL_TORCH:
            case WHEAT:
            case WHEAT_SEEDS:
            case REDSTONE_WIRE:
                event.setCancelled(true);
                return;
        }

        // One tick after placement, every item entity within 3 blocks of the clicked block is
        // removed.
        Core.getInstance().runTaskLater(() -> {

            for (Entity entity : event.getBlockClicked().getLocation().getWorld().getNearbyEntities(event.getBlockClicked().getLocation(), 3, 3, 3)) {
                if (!(entity instanceof Item)) continue;
                entity.remove();
            }

        }, 1L);

        // After 100 ticks the block is set back to its saved material. If it was still water at
        // that moment, one water bucket is added to the kit's saved inventory.
        Core.getInstance().runTaskLater(() -> {

            Material placed = block.getType();
            XBlock.setType(block, material);

            if (placed != Material.WATER) return;


            // The saved inventory is looked up by a prefix plus the current kit name. Players back
            // in spawn by the time the callback runs get no refund.
            player.getSavedInventory().getAsyncInventory(strings[21] + gamePlayer.getCurrentKit().getName(), gamePlayer.getCurrentKit().getDefault(gamePlayer), (inv) -> {
                if (gamePlayer.isInSpawnArea()) return;
                InventoryUtils.addItem(player, XMaterial.WATER_BUCKET, inv, 1);

            });

        }, 100L);

    }

    @Override
    public void onEntityInteract(Entity entity, EntityInteractEvent event) {

        // Stops non-player entities from trampling crops.
        if (XBlock.isCrop(XMaterial.matchXMaterial(event.getBlock().getType()))) {
            event.setCancelled(true);
        }

    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {

        SkyWarsFFAPlayer gamePlayer = SkyWarsFFA.getInstance().getGamePlayer(player.getUniqueId());
        // Physical actions, such as stepping on plates or farmland, are always cancelled before
        // any other check.
        if (event.getAction() == Action.PHYSICAL) {
            event.setCancelled(true);
            return;
        }

        // In the spawn area every interaction is cancelled, and the inventory is resent so the
        // client shows the server's state again.
        if(gamePlayer.isInSpawnArea()) {
            event.setCancelled(true);
            gamePlayer.getPlayer().updateInventory();
            return;
        }

        if (event.getClickedBlock() == null) return;

        // CHEST falls through to the next case, so regular, trapped and ender chests all stay
        // closed; other blocks are left alone.
        switch (event.getClickedBlock().getType()) {

            case CHEST:

            case TRAPPED_CHEST:
            case ENDER_CHEST:
                event.setCancelled(true);
                break;
            default:
                break;

        }

    }

    private long getTime(long start) {
        return System.currentTimeMillis() - start;
    }

    private static void initStrings() {
        // Fills a fixed array of 25 entries. Each index uses one of three decoders, and the
        // handlers above read the entries by index; an entry whose digest or DES decode fails is
        // left null.
        strings = new String[25];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptWithDigestKey("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptWithDigestKey("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptWithDigestKey("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptXor("", "");
        strings[13] = decryptDes("", "");
        strings[14] = decryptXor("", "");
        strings[15] = decryptXor("", "");
        strings[16] = decryptWithDigestKey("", "");
        strings[17] = decryptDes("", "");
        strings[18] = decryptDes("",
                "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptWithDigestKey("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptWithDigestKey("", "");
        strings[23] = decryptXor("", "");
        strings[24] = decryptXor("", "");
    }

    /**
     * Hashes the key's UTF-8 bytes with a digest, uses the result as the cipher key, then
     * Base64-decodes the data, decrypts it and reads the result as UTF-8. Any exception is printed
     * and null is returned.
     */
    private static String decryptWithDigestKey(String data, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            // DES needs an 8-byte key, so Arrays.copyOf cuts the digest down to its first 8 bytes;
            // the decode and decrypt steps match decryptWithDigestKey.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptXor(String data, String key) {
        // Base64-decodes the data into text, then XORs each character with the key character at
        // the same index modulo the key length. For example, with a 3-character key, positions 0
        // to 5 use key characters 0, 1, 2, 0, 1, 2. There is no try/catch here, so a decode error
        // propagates out of the static initializer.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

}
