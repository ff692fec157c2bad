/*
 * Runs the server events of a build-and-fight arena. It cancels weather changes, hunger, fall
 * damage and natural regeneration, and it blocks item pickup, item drops and inventory clicks for
 * players who are not builders. Each block a player places is recorded in a shared static map from
 * location to placer. Only recorded blocks can be broken, and timed tasks turn each placed block
 * into stained glass and later remove it, handing the item back through the player's saved kit
 * inventory. A fall into the death area and a real death both go through onPlayerDeath, which
 * handles statistics, messages and the killer's rewards. Messages and keys come from TEXTS.
 */
package net.galrevik.games.buildffa.handler;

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
import net.galrevik.games.buildffa.BuildFFA;
import net.galrevik.games.buildffa.BuildFFAPlayer;
import net.galrevik.games.buildffa.kit.Kit;
import net.galrevik.games.buildffa.shop.blocks.ShopBlock;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.MaterialUtils;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.serverapi.utils.common.DesignUtils;
import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BukkitListeners extends BukkitHandler {

    // Encoded message, sound, task and command texts, decoded once when the class loads
    private static final String[] TEXTS = loadTexts();

    /**
     * Shared by the place and break handlers and by their scheduled tasks. A location that is
     * present means a player-placed block that may still be broken or expire, and the value is the
     * player who placed it. Every path that clears such a block to air also removes its entry,
     * which is what stops the later tasks from touching that location.
     */
    private static HashMap<Location, BuildFFAPlayer> placed = new HashMap<Location, BuildFFAPlayer>();

    public static HashMap<Location, BuildFFAPlayer> getPlaced() {
        return placed;
    }

    /**
     * Fills 24 slots, each through one of the three decoders below. Slots 0–8 serve death
     * handling, 9–14 item interaction, 15–17 spawn protection, 18–20 saved-inventory keys and
     * 21–23 the kit selector modules. A DES or digest slot holds null if its decoder failed.
     */
    private static String[] loadTexts() {
        String[] texts = new String[24];
        texts[0] = decryptDigestKey("", "");
        texts[1] = decryptDigestKey("", "");
        texts[2] = decryptDes("", "");
        texts[3] = decryptDes("", "");
        texts[4] = decryptDigestKey("", "");
        texts[5] = decryptDes("", "");
        texts[6] = decryptDigestKey("", "");
        texts[7] = decryptXor("", "");
        texts[8] = decryptDigestKey("", "");
        texts[9] = decryptDes("", "");
        texts[10] = decryptDigestKey("", "");
        texts[11] = decryptDigestKey("", "");
        texts[12] = decryptDes("", "");
        texts[13] = decryptXor("", "");
        texts[14] = decryptDes("", "");
        texts[15] = decryptDigestKey("", "");
        texts[16] = decryptDigestKey("", "");
        texts[17] = decryptDes("", "");
        texts[18] = decryptXor("", "");
        texts[19] = decryptDes("", "");
        texts[20] = decryptDigestKey("", "");
        texts[21] = decryptDes("", "");
        texts[22] = decryptDigestKey("", "");
        texts[23] = decryptXor("", "");
        return texts;
    }

    /**
     * Hashes the key string with MessageDigest and keeps the first 8 bytes, which is the DES key
     * length. It then Base64-decodes the input, decrypts it and reads the result as UTF-8. Any
     * failure prints the stack trace and returns null, and that null lands in TEXTS.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDes, but the whole digest is the key and both the key algorithm and the
     * cipher come from the names passed in, so the digest length must suit that cipher. A failure
     * also returns null after printing the stack trace.
     */
    private static String decryptDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to a UTF-8 string, then XORs each char with the key char at the
     * same index modulo the key length, so the key repeats. With key "ab", the third char is XORed
     * with 'a'. There is no try/catch here, so a decoding error propagates out of loadTexts.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            result.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        BuildFFAPlayer buildFFAPlayer = (BuildFFAPlayer) player.getGamePlayer();
        event.setCancelled(true);

        if (!placed.containsKey(block.getLocation())) {
            return;
        }

        XMaterial type = XBlock.getType(block);
        block.setType(Material.AIR);
        placed.remove(block.getLocation());

        // A slime block disappears without any refund.
        if(type == XMaterial.SLIME_BLOCK) return;

        // A block already in its glass stage is refunded as sandstone.
        if(MaterialUtils.isStainedGlass(type)){
            type = XMaterial.SANDSTONE;
        }

        // Shop block types are refunded as the breaking player's currently selected shop block.
        if (ShopBlock.isShopBlock(type)) {
            type = buildFFAPlayer.getCurrentBlock().getMaterial();
        }

        // The refund goes to the breaking player, not to the placer stored in the map. It goes
        // into the saved inventory keyed by TEXTS[18] plus the kit name, with the kit's default
        // layout as the fallback. The callback does nothing if the player is in the spawn area
        // when it runs.
        Inventory inventory1 = buildFFAPlayer.getCurrentKit().getDefault(buildFFAPlayer);
        XMaterial finalType = type;
        player.getSavedInventory().getAsyncInventory(TEXTS[18] + buildFFAPlayer.getCurrentKit().getName(), inventory1, inventory -> {
            if (buildFFAPlayer.isInSpawnArea()) return;

            // Cobwebs are added as they are. Every other type is added where the default shop
            // block's material sits.
            switch (finalType) {
                case COBWEB:
                    InventoryUtils.addItem(player, finalType, inventory);
                    break;

                default:
                    InventoryUtils.addItemWhere(player, finalType, ShopBlock.getDefault().getMaterial(), inventory);
                    break;
            }
        });

    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        BuildFFAPlayer buildFFAPlayer = (BuildFFAPlayer) player.getGamePlayer();
        if (buildFFAPlayer.isInSpawnArea()) {
            event.setCancelled(true);
            return;
        }

        XMaterial finalType = XBlock.getType(block);
        placed.put(block.getLocation(), buildFFAPlayer);

        switch (finalType) {

            // A cobweb is removed after 100 ticks (5 s at 20 ticks per second) and refunded to the
            // placer. The return skips the glass timeline below.
            case COBWEB:

                Core.getInstance().runTaskLater(() -> {
                    // Stops if something else has replaced the block in the meantime, so a
                    // different block is never cleared.
                    if(XMaterial.matchXMaterial(block.getType())!=finalType) return;
                    block.setType(Material.AIR);
                    placed.remove(block.getLocation());

                    // A placer back in the spawn area, or now a team spectator, gets no refund,
                    // but the cobweb is still removed.
                    if (buildFFAPlayer.isInSpawnArea()) return;
                    if(player.isTeamSpectator()) return;

                    player.getSavedInventory().getAsyncInventory(TEXTS[20] + buildFFAPlayer.getCurrentKit().getName(), buildFFAPlayer.getCurrentKit().getDefault(buildFFAPlayer), inventory -> {
                        InventoryUtils.addItem(player, finalType, inventory);
                    });

                }, 5 * 20L);
                return;
            default:
                break;

        }

        // After 80 ticks (4 s) a block that is still recorded and still the same type becomes
        // glass chosen by the player's design id. After another 20 ticks (1 s) it is removed and
        // refunded, a total of 5 s. Breaking the block earlier removes its map entry, so both
        // stages stop there.
        Core.getInstance().runTaskLater(() -> {
            if(!placed.containsKey(block.getLocation())) return;

            if(XBlock.getType(block)!=finalType) return;

            XBlock.setType(block, DesignUtils.translateToXMaterialGlass(player.getDesignId()));

            Core.getInstance().runTaskLater(() -> {
                if(!placed.containsKey(block.getLocation())) return;

                // Only a block still in its glass stage is removed, which guards against a
                // location that was refilled with something else.
                if(!MaterialUtils.isStainedGlass(XMaterial.matchXMaterial(block.getType()))) return;

                block.setType(Material.AIR);
                placed.remove(block.getLocation());

                Inventory inventory1 = buildFFAPlayer.getCurrentKit().getDefault(buildFFAPlayer);
                player.getSavedInventory().getAsyncInventory(TEXTS[19] + buildFFAPlayer.getCurrentKit().getName(), inventory1, inventory -> {
                    if (buildFFAPlayer.isInSpawnArea()) return;
                    if(player.isTeamSpectator()) return;
                    // The original placed type is refunded, not the glass, into the slot of the
                    // default shop block.
                    InventoryUtils.addItemWhere(player, finalType, ShopBlock.getDefault().getMaterial(), inventory);
                });

            }, 1 * 20L);

        }, 4 * 20L);

    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer apiPlayer, ItemStack itemStack, PlayerInteractEvent event) {
        if (apiPlayer.isTeamSpectator()) {
            event.setCancelled(true);
            return;
        }

        if (apiPlayer.getDelayedActionTask(TEXTS[9]).isBlocked()) {
            return;
        }

        BuildFFAPlayer buildFFAPlayer = BuildFFA.getInstance().getGamePlayer(apiPlayer.getUniqueId());

        // Outside the spawn area only the item matching the current gadget's material does
        // anything, and it triggers that gadget.
        if (!buildFFAPlayer.isInSpawnArea()) {
            if (!buildFFAPlayer.getCurrentGadget().getMaterial().parseMaterial().equals(itemStack.getType()))
                return;
            buildFFAPlayer.getCurrentGadget().onInteract(event);
            return;
        }

        switch (XMaterial.matchXMaterial(itemStack.getType())) {

            // The iron sword opens a chest selector with one module per kit, in the next free
            // slot. Picking a module closes the selector before opening that kit's sort view.
            case IRON_SWORD:

                AbstractSelector abstractSelector = AbstractSelector.create(apiPlayer);
                abstractSelector.setDescription(TEXTS[13]);
                abstractSelector.setName(TEXTS[14]);
                abstractSelector.setMainItemStack(new ItemStack(Material.CHEST));

                Kit.getKits().forEach(kit -> {

                    AbstractModule abstractModule = abstractSelector.createModule(TEXTS[21] + kit.getName() + TEXTS[22], TEXTS[23], kit.getItemStack(), abstractSelector.getNextSlot());
                    abstractModule.setOnInteract(() -> {
                        abstractSelector.destroy(false, SelectorDestroyEvent.DestroyReason.INTERACT);
                        kit.openSort(buildFFAPlayer);
                    });

                });

                abstractSelector.spawn();
                break;

            case CHEST:

                // The chest opens the kit selector behind a delayed-action check, then sets a
                // delayed-action task for 20 ticks.
                if (apiPlayer.getDelayedActionTask(TEXTS[11]).isBlocked()) {
                    return;
                }

                apiPlayer.getDelayedActionTask(TEXTS[12]).use(20L);
                Kit.openSelector(buildFFAPlayer);
                break;

            case PAPER:
                buildFFAPlayer.openShop();
                break;

            case GOLDEN_HELMET:
                // The golden helmet makes the player run the command text in TEXTS[10].
                apiPlayer.getPlayer().performCommand(TEXTS[10]);
                break;

            default:
                break;

        }

    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer apiPlayer, PlayerPickupItemEvent event) {
        if (apiPlayer.isBuilder()) return;
        event.setCancelled(true);
        event.getItem().remove();
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer apiPlayer, PlayerDropItemEvent event) {
        if (apiPlayer.isBuilder()) return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer apiPlayer, PlayerInteractEvent event) {
        BuildFFAPlayer buildFFAPlayer = BuildFFA.getInstance().getGamePlayer(apiPlayer.getUniqueId());

        if (buildFFAPlayer.isInSpawnArea()) {
            event.setCancelled(true);
            buildFFAPlayer.getPlayer().updateInventory();
            return;
        }

        // Physical actions such as pressure plates are cancelled. Clicks on air have no clicked
        // block and are then let through.
        if (event.getAction() == Action.PHYSICAL) {
            event.setCancelled(true);
            return;
        }
        if (event.getClickedBlock() == null) return;
        switch (event.getClickedBlock().getType()) {

            // Opening chests, ender chests and trapped chests is blocked.
            case CHEST:
            case ENDER_CHEST:
            case TRAPPED_CHEST:
                event.setCancelled(true);
                break;

        }

    }

    @Override
    public void onEntityChangeBlock(Entity entity, Block block, EntityChangeBlockEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onEntityDamage(Entity damaged, EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
        }

        if (damaged.getType() != EntityType.PLAYER) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer bukkitAPIPlayer, FoodLevelChangeEvent event) {
        event.setCancelled(true);
    }

    @Override
    public void onEntityRegainHealth(Entity damaged, EntityRegainHealthEvent event) {
        if (event.getRegainReason() == EntityRegainHealthEvent.RegainReason.REGEN) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer apiPlayer, PlayerMoveEvent event) {
        if (apiPlayer.isTeamSpectator()) return;
        BuildFFAPlayer buildFFAPlayer = BuildFFA.getInstance().getGamePlayer(apiPlayer.getUniqueId());

        if (buildFFAPlayer.isInDeathArea()) {
            onPlayerDeath(apiPlayer, null, new ArrayList<>(), true, null);
            GameAPI.getGameApi().getDefaultApiHandler().onPlayerDeath(apiPlayer, null, new ArrayList<>(), true, null);
            return;
        }

        // Swaps items when the player crosses the spawn boundary, that is, when whether they hold
        // kit items no longer matches whether they are in the spawn area. If neither case applies,
        // nothing changes.
        if (buildFFAPlayer.isInSpawnArea() && buildFFAPlayer.isHasKitInventory()) {
            buildFFAPlayer.setItem();
            return;
        }

        if (!buildFFAPlayer.isInSpawnArea() && !buildFFAPlayer.isHasKitInventory()) {
            buildFFAPlayer.setItem();
            return;
        }

    }

    @Override
    public void onPlayerDeath(BukkitAPIPlayer apiPlayer, Location deathLocation, List<ItemStack> drops, boolean keepLevel, PlayerDeathEvent event) {
        BuildFFAPlayer buildFFAPlayer = (BuildFFAPlayer) apiPlayer.getGamePlayer();
        buildFFAPlayer.teleportSpawn();

        if (apiPlayer.isTeamSpectator()) return;
        apiPlayer.playSound(TEXTS[0]);

        apiPlayer.getGamePlayer().addStatistics(StatisticsType.DEATHS);

        // Clearing the drops works on the list passed in. For a death-area fall that list is
        // already empty.
        drops.clear();
        apiPlayer.getPlayer().getActivePotionEffects().forEach(potionEffect -> {
            apiPlayer.getPlayer().removePotionEffect(potionEffect.getType());
        });

        // With a last damager, the victim is told the killer's rank, name and current health. The
        // killer gets the kill message, sound, kill statistic, elo update, a full heal and the
        // kit's onKill only if they are outside the spawn area.
        if (apiPlayer.hasLastDamager()) {

            BuildFFAPlayer killer = (BuildFFAPlayer) apiPlayer.getLastDamager().getGamePlayer();

            apiPlayer.sendMessage(apiPlayer.getPrefix() + TEXTS[1] + killer.getBukkitAPIPlayer().getRank(false).getName() + TEXTS[2] + killer.getBukkitAPIPlayer().getDisplayName() + TEXTS[3] + killer.getBukkitAPIPlayer().getHealth());
            if (!killer.isInSpawnArea()) {
                killer.sendMessage(killer.getPrefix() + TEXTS[4] + apiPlayer.getRank(false).getName() + TEXTS[5] + apiPlayer.getDisplayName() + TEXTS[6]);
                killer.getBukkitAPIPlayer().playSound(TEXTS[7]);
                killer.addStatistics(StatisticsType.KILLS);
                killer.elo(apiPlayer.getGamePlayer(), true);
                if (!killer.getPlayer().isDead()) killer.getPlayer().setHealth(killer.getPlayer().getMaxHealth());

                killer.getCurrentKit().onKill(killer);
            }

            return;
        }

        // Without a last damager, the victim receives only the message in TEXTS[8].
        apiPlayer.sendMessage(apiPlayer.getPrefix() + TEXTS[8]);
    }

    @Override
    public void onEntityDamageByEntity(Entity damaged, EntityDamageByEntityEvent event) {
        if (damaged instanceof ArmorStand) {
            event.setCancelled(true);
        }
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer victim, BukkitAPIPlayer attacker, EntityDamageEvent event) {
        BuildFFAPlayer buildFFAPlayerVictim = (BuildFFAPlayer) victim.getGamePlayer();
        BuildFFAPlayer buildFFAPlayerAttacker = (BuildFFAPlayer) attacker.getGamePlayer();

        boolean allow = true;
        if (buildFFAPlayerVictim.isInSpawnArea()) allow = false;
        if (buildFFAPlayerAttacker.isInSpawnArea()) allow = false;
        if (allow) return;

        event.setCancelled(true);

        if (attacker.getDelayedActionTask(TEXTS[15]).isBlocked()) return;
        attacker.getDelayedActionTask(TEXTS[16]).use(20L);
        attacker.sendMessage(attacker.getPrefix() + TEXTS[17]);
    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer bukkitAPIPlayer, InventoryClickEvent event) {
        if (bukkitAPIPlayer.isBuilder()) return;

        event.setCancelled(true);
    }

    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer apiPlayer, TeamSpectatorObject teamSpectatorObject) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit()
                    .getBukkitAPIPlayer(online.getUniqueId()))) {
                continue;
            }
            online.hidePlayer(apiPlayer.getPlayer());
        }
    }

    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer apiPlayer, TeamSpectatorObject teamSpectatorObject) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit()
                    .getBukkitAPIPlayer(online.getUniqueId()))) {
                continue;
            }
            online.showPlayer(apiPlayer.getPlayer());
        }
        BuildFFAPlayer buildFFAPlayer = (BuildFFAPlayer) apiPlayer.getGamePlayer();
        buildFFAPlayer.setItem();
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer apiPlayer, PlayerQuitEvent event) {
        BuildFFAPlayer buildFFAPlayer = BuildFFA.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        buildFFAPlayer.removeCache();
        buildFFAPlayer.setDeathFixed(false);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer apiPlayer, PlayerJoinEvent event) {
        apiPlayer.getPlayer().getActivePotionEffects().forEach(potionEffect -> {
            apiPlayer.getPlayer().removePotionEffect(potionEffect.getType());
        });

        BuildFFAPlayer buildFFAPlayer = BuildFFA.getInstance().getGamePlayer(apiPlayer.getUniqueId());
        buildFFAPlayer.setSpectator(false);

        buildFFAPlayer.setScoreboard();
        buildFFAPlayer.setActionBar();

        buildFFAPlayer.getBukkitAPIPlayer().getNameTag().setDefaultPrefix();

        Core.getInstance().runTaskLater(() -> {
            buildFFAPlayer.teleportSpawn();
        }, 1 * 20L);

    }

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer bukkitAPIPlayer, PlayerInteractAtEntityEvent event) {
        // Right-clicking an armor stand is cancelled.
        if (event.getRightClicked() instanceof ArmorStand) {
            event.setCancelled(true);
        }
    }

}
