/*
 * Game rules for the players, blocks and entities of the server, applied by overriding callbacks
 * of the shared BukkitHandler base. Login makes sure a database record exists, and first-time
 * players get a starting record and items. Join and quit set up the player's in-game state and
 * save the cached record. Block, interact, damage and explosion events are cancelled in protected
 * regions; natureArea tests those regions and rate-limits the notice sent to players. Every world
 * name, location key and message comes from the static strings table, which is filled while the
 * class loads and so before any callback runs.
 */
package net.galrevik.games.mentopia.listeners;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.angeschossen.lands.api.land.Land;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.title.SubTitleBuilder;
import net.galrevik.gameapi.utils.LocationUtils;
import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.games.mentopia.utils.SpawnArmorStand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.mentopia.MentopiaPlayer;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class BukkitEventHandler extends BukkitHandler {

    // Strings are stored encrypted and decoded once when the class is loaded.
    private static String[] strings;

    static {
        loadStrings();
    }

    /**
     * Checks for a record and creates it off the main thread, so the database call does not stall
     * the server tick. An existing record ends the task at once, so only a player without one gets
     * the starting economy of 1000 and the 32 bread.
     */
    @Override
    public void onPlayerLogin(BukkitAPIPlayer p, PlayerLoginEvent event) {

        Core.getInstance().runTaskAsync(() -> {

            if (Core.getInstance().getAdapterHandler().getMentopiaPlayerAdapter().exists(
                    Finder.uniqueIdFinder(strings[29], p.getUniqueId()))
            ) {
                return;
            }

            MentopiaPlayer mentopiaPlayer = new MentopiaPlayer();
            mentopiaPlayer.setUniqueId(p.getUniqueId());
            mentopiaPlayer.setEconomy(1000);
            Core.getInstance().getAdapterHandler().getMentopiaPlayerAdapter().createModel(mentopiaPlayer);

            LandPlayer landPlayer = Mentopia.getInstance().getGamePlayer(p.getUniqueId());
            // The new record is attached to the cached LandPlayer here, so onPlayerQuit finds it
            // cached and writes it back later.
            landPlayer.setMentopiaPlayer(mentopiaPlayer);

            // The inventory change is sent back to the main thread, where Bukkit expects inventory
            // access, instead of running it inside the async task.
            Core.getInstance().runTask(() -> {
                PlayerInventory inventory = p.getInventory();
                inventory.addItem(new ItemBuilder(XMaterial.BREAD).setAmount(32).build());
            });

        });

    }

    /**
     * Sends the player to the warp named by strings[0], clears spectator state and builds
     * holograms, action bar and scoreboard in that order.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer p, PlayerJoinEvent event) {

        p.teleport(Mentopia.getInstance().getWarpManager().getLocation(strings[0]));
        p.getNameTag().setDefaultPrefix();

        LandPlayer landPlayer = Mentopia.getInstance().getGamePlayer(p.getUniqueId());
        landPlayer.setSpectator(false, true);

        landPlayer.spawnHolograms();
        landPlayer.sendActionbar();

        landPlayer.setScoreboard();

        // The title is delayed by 20 ticks, one second at the normal tick rate, and is built from
        // strings[23], the player's setting stored under strings[24], and strings[25].
        Core.getInstance().runTaskLater(() -> {

            SubTitleBuilder subTitleBuilder = new SubTitleBuilder(p);
            subTitleBuilder.setTitle(strings[23] + p.getHandle().getSettings().getString(strings[24]) + strings[25]);
            subTitleBuilder.setSubTitle(strings[26]);
            subTitleBuilder.setPrefix(strings[27]);
            subTitleBuilder.setSuffix(strings[28]);
            subTitleBuilder.build().send();

        }, 20);

    }

    /**
     * Saves only when a MentopiaPlayer is cached, so a player whose record was never attached
     * causes no update.
     */
    @Override
    public void onPlayerQuit(BukkitAPIPlayer p, PlayerQuitEvent event) {

        LandPlayer landPlayer = Mentopia.getInstance().getGamePlayer(p.getUniqueId());
        if(!landPlayer.isMentopiaPlayerCached()) return;

        // The lambda captures landPlayer, so the record it writes is the one read at quit time,
        // even if the player's cache entry changes later.
        Core.getInstance().runTaskAsync(() -> {

            Core.getInstance().getAdapterHandler().getMentopiaPlayerAdapter().updateModel(
                    Finder.uniqueIdFinder(strings[22], p.getUniqueId()),
                    landPlayer.getMentopiaPlayer(), false);
        });

    }


    /**
     * Every right-click on an entity is cancelled, whether or not a spawn armor stand is found.
     */
    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer p, PlayerInteractAtEntityEvent event) {
        event.setCancelled(true);

        LandPlayer landPlayer = Mentopia.getInstance().getGamePlayer(p.getUniqueId());

        for (SpawnArmorStand armorStand : SpawnArmorStand.getArmorStands()) {

            // The world is compared first because Location.distance throws when the two locations
            // are in different worlds.
            if(!armorStand.getLocation().getWorld().equals(event.getRightClicked().getWorld())) continue;

            if(armorStand.getLocation().distance(event.getRightClicked().getLocation()) > 3) continue;

            // Only the first registered armor stand within 3 blocks of the clicked entity is used;
            // break stops the search after it.
            armorStand.interact(landPlayer);
            break;
        }

    }

    /**
     * Builders skip all protection. A world match on strings[6] cancels without returning, so
     * natureArea still runs and may send the player its notice.
     */
    @Override
    public void onBlockBreak(BukkitAPIPlayer p, Block block, BlockBreakEvent event) {
        if(p.isBuilder()) {
            return;
        }

        if(event.getPlayer().getWorld().getName().contains(strings[6])) {
            event.setCancelled(true);
        }

        if(natureArea(p, block.getLocation())) {
            event.setCancelled(true);
            return;
        }

    }

    /**
     * Same order as onBlockBreak: builder bypass, a world-name cancel on strings[19] that does not
     * return, then the protected-region check.
     */
    @Override
    public void onBlockPlace(BukkitAPIPlayer p, Block block, BlockPlaceEvent event) {
        if(p.isBuilder()) {
            return;
        }

        if(event.getPlayer().getWorld().getName().contains(strings[19])) {
            event.setCancelled(true);
        }

        if(natureArea(p, block.getLocation())) {
            event.setCancelled(true);
            return;
        }

    }

    /**
     * Builders bypass. A world whose name contains strings[20] cancels without returning, so the
     * region checks below still run.
     */
    @Override
    public void onPlayerInteract(BukkitAPIPlayer p, PlayerInteractEvent event) {
        if(p.isBuilder()) {
            return;
        }

        if(event.getPlayer().getWorld().getName().contains(strings[20])) {
            event.setCancelled(true);
        }

        if(event.getClickedBlock() != null && natureArea(p, event.getClickedBlock().getLocation())) {
            return;
        }

        // The player's own position is tested, so an interaction from inside a protected region is
        // cancelled and the player may get the notice.
        if(natureArea(p, event.getPlayer().getLocation())) {
            event.setCancelled(true);
            return;
        }

    }

    /**
     * Applies to every entity, players included. natureArea is given null, so inside a region it
     * returns true without messaging anyone.
     */
    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event) {
        if(entity.getWorld().getName().contains(strings[21])) {
            event.setCancelled(true);
        }

        if(natureArea(null, entity.getLocation())) {
            event.setCancelled(true);
            return;
        }

    }

    /**
     * Only a player hitting an armor stand goes on; every other damage pair is left untouched.
     */
    @Override
    public void onEntityDamageByEntity(Entity entity, EntityDamageByEntityEvent event) {

        if(!(event.getDamager() instanceof Player)) return;

        if(!(event.getEntity() instanceof ArmorStand)) return;

        BukkitAPIPlayer damager = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getDamager().getUniqueId());

        for (SpawnArmorStand armorStand : SpawnArmorStand.getArmorStands()) {

            if(!armorStand.getLocation().getWorld().equals(event.getEntity().getWorld())) continue;

            if(armorStand.getLocation().distance(event.getEntity().getLocation()) > 3) continue;

            // The cast assumes the damager's game player is a LandPlayer, the type Mentopia keeps
            // for its players.
            armorStand.interact((LandPlayer) damager.getGamePlayer());
            break;
        }

    }

    /**
     * Clearing the block list leaves the explosion itself in place but stops it from breaking
     * blocks inside a protected region.
     */
    @Override
    public void onEntityExplode(Entity entity, EntityExplodeEvent event) {
        if(natureArea(null, entity.getLocation())) {
            event.blockList().clear();
            return;
        }
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        // Weather changes are cancelled in any world whose name contains either strings[4] or
        // strings[5].
        if(event.getWorld().getName().contains(strings[4]) || event.getWorld().getName().contains(strings[5])) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer p, FoodLevelChangeEvent event) {
        // Hunger stays fixed in any world whose name contains strings[3].
        if(event.getEntity().getWorld().getName().contains(strings[3])) {
            event.setCancelled(true);
        }
    }

    /**
     * Items always drop. The player is then sent to a warp (strings[1]) when Lands knows nothing
     * of them, to their owning land's spawn when that land has one, and otherwise to the warp
     * strings[2].
     */
    @Override
    public void onPlayerDeath(BukkitAPIPlayer p, Location deathLocation, List<ItemStack> drops, boolean keepLevel, PlayerDeathEvent event) {
        event.setKeepInventory(false);

        me.angeschossen.lands.api.player.LandPlayer landPlayer = Mentopia.getInstance().getLandsIntegration().getLandPlayer(p.getUniqueId());
        if(landPlayer == null) {
            Mentopia.getInstance().getWarpManager().teleportWarp((LandPlayer) p.getGamePlayer(), strings[1], false);
            return;
        }

        Land owningLand = landPlayer.getOwningLand();
        if(owningLand != null && owningLand.getSpawn() != null) {
            p.getPlayer().teleport(owningLand.getSpawn());
            return;
        }
        Mentopia.getInstance().getWarpManager().teleportWarp((LandPlayer) p.getGamePlayer(), strings[2], false);

    }

    /**
     * True when the location lies in either of two regions. Each region needs a world whose name
     * contains its token and the box between two named points in the location collection. With a
     * null player the result is silent; otherwise the message is sent only while the
     * delayed-action task is not blocked, and use(30) then arms it.
     */
    private boolean natureArea(BukkitAPIPlayer p, Location location) {

        if(location.getWorld().getName().contains(strings[7])) {

            Location firstLocation = Mentopia.getInstance().getLocationCollection().getLocation(strings[8]);
            Location secondLocation = Mentopia.getInstance().getLocationCollection().getLocation(strings[9]);

            if(LocationUtils.isInLocation(location, firstLocation, secondLocation)) {

                if(p == null) {
                    return true;
                }

                if(p.getDelayedActionTask(strings[10]).isBlocked()) {
                    return true;
                }
                p.getDelayedActionTask(strings[11]).use(30);
                p.sendMessage(p.getPrefix() + strings[12]);
                return true;
            }

        }

        // Second region, checked the same way with its own world token, corner keys and message.
        if(location.getWorld().getName().contains(strings[13])) {

            Location cropStart = Mentopia.getInstance().getLocationCollection().getLocation(strings[14]);
            Location end = Mentopia.getInstance().getLocationCollection().getLocation(strings[15]);

            if(LocationUtils.isInLocation(location, cropStart, end)) {

                if(p == null) {
                    return true;
                }

                if(p.getDelayedActionTask(strings[16]).isBlocked()) {
                    return true;
                }
                p.getDelayedActionTask(strings[17]).use(30);
                p.sendMessage(p.getPrefix() + strings[18]);
                return true;
            }

        }

        // Reached only when the location is in neither region, or in a world that matches neither
        // token.
        return false;

    }

    /**
     * Fills indexes 0 to 29, one per slot, each with one of three decoding routines. Any routine
     * that fails leaves null in its slot.
     */
    private static void loadStrings() {
        strings = new String[30];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptHashed("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptHashed("", "");
        strings[14] = decryptDes("", "");
        strings[15] = decryptXor("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptXor("", "");
        strings[18] = decryptDes("", "");
        strings[19] = decryptXor("", "");
        strings[20] = decryptDes("", "");
        strings[21] = decryptHashed("", "");
        strings[22] = decryptHashed("", "");
        strings[23] = decryptDes("", "");
        strings[24] = decryptHashed("", "");
        strings[25] = decryptHashed("", "");
        strings[26] = decryptXor("", "");
        strings[27] = decryptHashed("", "");
        strings[28] = decryptXor("", "");
        strings[29] = decryptHashed("", "");
    }

    /**
     * The key is the digest of the key text cut to its first 8 bytes, the length a DES key takes.
     * The Base64 input is decrypted, read as UTF-8, and any failure prints a stack trace and
     * returns null.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input, then XORs each character with the key character at the same index
     * modulo the key length. With a 3-character key, character 4 uses keyChars[1] and character 5
     * uses keyChars[2].
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }

    /**
     * Like decryptDes, but the full digest is the key and no DES length cut is made. Failures
     * print a stack trace and return null.
     */
    private static String decryptHashed(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
