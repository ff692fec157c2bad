/*
 * Handles the Bukkit events of the in-game phase of a bed-wars round: it keeps weather, crafting,
 * physical interaction and villager damage switched off, opens the shop from villagers, and blocks
 * friendly fire and damage by spectators. Locations of player-placed blocks go into `blocks`, and
 * only those blocks may be broken by hand or destroyed by explosions. Map blocks are protected
 * apart from plants and beds. Deaths, quits and team-spectator joins update statistics, spectator
 * state and the scoreboard, then run the winner check. Broken beds are announced. All message
 * texts come from the static `strings` array, which the static initializer fills before any
 * handler can run.
 */
package net.galrevik.games.bedwars.phase.ingame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.inventory.InventoryUtils;
import net.galrevik.games.bedwars.BedWars;
import net.galrevik.games.bedwars.BedWarsPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.xversions.XMaterial;
import net.galrevik.xversions.XSound;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * One instance holds the state for a round; nothing here clears either list, so their contents
 * last as long as the instance.
 */
public class IngameEventHandle extends BukkitHandler {

    /**
     * Villagers that have been right-clicked at least once; membership only decides whether the
     * shop opens at once or after a short delay.
     */
    private final List<Entity> shops;

    /**
     * Locations where players placed blocks, compared by Location equality; onBlockPlace adds,
     * onBlockBreak removes, onEntityExplode only reads.
     */
    private final List<Location> blocks = new ArrayList<>();
    public IngameEventHandle() {
        this.shops = new ArrayList<>();
    }

    /**
     * Cancelling every change keeps each world's weather as it was when the phase began.
     */
    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        event.setCancelled(true);
    }

    /**
     * A player joining mid-round is not put on a team but made a spectator, with full health and
     * food and the in-game scoreboard.
     */
    @Override
    public void onPlayerJoin(BukkitAPIPlayer api, PlayerJoinEvent event) {
        api.getGamePlayer().setSpectator(true, true, true);
        api.getPlayer().setGameMode(GameMode.ADVENTURE);
        api.getPlayer().setHealth(api.getPlayer().getMaxHealth());
        api.getPlayer().setFoodLevel(20);
        ((BedWarsPlayer)api.getGamePlayer()).setScoreBoard(PhaseType.INGAME);
    }

    /**
     * Only the merchant view is blocked, so villagers never show their own trade screen; the
     * custom shop is opened by the two villager handlers below instead.
     */
    @Override
    public void onInventoryOpen(BukkitAPIPlayer api, InventoryOpenEvent event){
        if(event.getInventory().getType().equals(InventoryType.MERCHANT)){
            event.setCancelled(true);
        }
    }

    /**
     * PHYSICAL covers stepping on pressure plates and trampling farmland, so these never trigger.
     */
    @Override
    public void onPlayerInteract(BukkitAPIPlayer api, PlayerInteractEvent event){
        if(event.getAction() == Action.PHYSICAL){
            event.setCancelled(true);
        }
    }

    /**
     * Every villager acts as a shop, not only ones listed in `shops`. On the first right-click of
     * a given villager it is recorded and the shop opens 2 ticks later through the scheduler; on
     * later clicks the shop opens immediately.
     */
    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer api, PlayerInteractAtEntityEvent event){
        if(api.getGamePlayer().isSpectator()) return;
        if(event.getRightClicked().getType().equals(EntityType.VILLAGER)){
            if(this.shops.contains(event.getRightClicked())){
                BedWars.getInstance().getShop().inventoryHandler((BedWarsPlayer) api.getGamePlayer(),null).open();
            } else {
                this.shops.add(event.getRightClicked());
                Core.getInstance().runTaskLater(() -> BedWars.getInstance().getShop().inventoryHandler((BedWarsPlayer) api.getGamePlayer(),null).open(), 2L);
            }
        }
    }

    /**
     * Crafting is disabled entirely; items come only from the shop.
     */
    @Override
    public void onCraftItem(CraftItemEvent event) {
        event.setCancelled(true);
    }

    /**
     * Villagers take no damage from any cause, which keeps shop entities alive for the whole
     * round.
     */
    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent event){
        if(entity.getType().equals(EntityType.VILLAGER)){
            event.setCancelled(true);
        }
    }

    /**
     * Hitting a villager opens the shop just like right-clicking it. A hit by an arrow fails the
     * instanceof check, because the damager is the arrow and not the player, so it opens nothing.
     */
    @Override
    public void onEntityDamageByEntity(Entity entity, EntityDamageByEntityEvent event){
        if(!entity.getType().equals(EntityType.VILLAGER)) return;
        if(!(event.getDamager() instanceof Player)) return;
        BukkitAPIPlayer api = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getDamager().getUniqueId());
        if(api.getGamePlayer().isSpectator()) return;
        BedWars.getInstance().getShop().inventoryHandler((BedWarsPlayer) api.getGamePlayer(),null).open();
    }

    /**
     * Spectators are immune to all damage; this also keeps them out of the void kill, which
     * onPlayerDelayedMove skips for them anyway.
     */
    @Override
    public void onPlayerDamage(BukkitAPIPlayer api, EntityDamageEvent event) {
        if(api.getGamePlayer().isSpectator()){
            event.setCancelled(true);
        }
    }

    /**
     * A quitting spectator is already out, so only active players are charged a loss and
     * eliminated.
     */
    @Override
    public void onPlayerQuit(BukkitAPIPlayer api, PlayerQuitEvent event) {

        if(api.getGamePlayer().isSpectator()) return;

        api.getGamePlayer().addStatistics(StatisticsType.LOSES);

        BedWarsPlayer bedWarsPlayer = (BedWarsPlayer) api.getGamePlayer();

        // Marking the player as a spectator before updateScoreboard, checkWinner and getAlive lets
        // those calls see the quitter as out.
        bedWarsPlayer.setSpectator(true);

        BedWars.getInstance().updateScoreboard();

        BedWars.getInstance().getGameApi().broadcastMessage(strings[14]+bedWarsPlayer.getTeam().getChatColor()+api.getDisplayName()+strings[15]);

        // When a winner is found the checkWinner call has ended the round, so no team-status
        // message follows.
        if(BedWars.getInstance().checkWinner()) return;

        // A non-zero alive count is printed as the remaining members; zero means the quitter was
        // the team's last player.
        if(bedWarsPlayer.getTeam().getAlive() != 0){
            BedWars.getInstance().getGameApi().broadcastMessage(strings[16]+bedWarsPlayer.getTeam().getChatColor()+bedWarsPlayer.getTeam().getName()+strings[17]+bedWarsPlayer.getTeam().getAlive()+strings[18]);
        } else {
            BedWars.getInstance().getGameApi().broadcastMessage(strings[19]+bedWarsPlayer.getTeam().getChatColor()+bedWarsPlayer.getTeam().getName()+strings[20]);
        }

    }

    /**
     * Cleanup runs for every death, team spectators included: drops and inventory are cleared so
     * nothing lands on the ground, and effects, max health and food are reset. After that, only
     * real players go on to the kill and elimination logic.
     */
    @Override
    public void onPlayerDeath(BukkitAPIPlayer deathPlayer, Location location, List<ItemStack> drops, boolean keepInventory, PlayerDeathEvent event) {

        BedWarsPlayer bwPlayer = (BedWarsPlayer) deathPlayer.getGamePlayer();

        drops.clear();
        bwPlayer.getPlayer().getInventory().clear();
        bwPlayer.getPlayer().getInventory().setArmorContents(null);
        bwPlayer.getPlayer().getActivePotionEffects().forEach(pee -> {
            bwPlayer.getPlayer().removePotionEffect(pee.getType());
        });
        bwPlayer.getPlayer().setMaxHealth(20);
        bwPlayer.getPlayer().setFoodLevel(20);

        // Team spectators stop here, so they get no death statistic, message or respawn.
        if(deathPlayer.isTeamSpectator()) return;

        deathPlayer.playSound(strings[0]);

        deathPlayer.getGamePlayer().addStatistics(StatisticsType.DEATHS);

        // With a known last damager, the kill is broadcast together with the killer's current
        // health, and the killer gets a sound and a kill statistic.
        if(deathPlayer.hasLastDamager()){
            BedWarsPlayer lastDamager = (BedWarsPlayer) deathPlayer.getLastDamager().getGamePlayer();
            BedWars.getInstance().getGameApi().broadcastMessage(strings[1] + bwPlayer.getTeam().getChatColor() + bwPlayer.getDisplayName() +strings[2]+ lastDamager.getTeam().getChatColor() + lastDamager.getDisplayName() + strings[3] + lastDamager.getBukkitAPIPlayer().getHealth());
            lastDamager.getBukkitAPIPlayer().playSound(strings[4]);
            lastDamager.addStatistics(StatisticsType.KILLS);
            // Elo changes only when the victim's team has already lost its bed, that is, on a
            // final kill.
            if(!bwPlayer.getGameTeam().hasBed()){
                lastDamager.elo(bwPlayer, true);
            }
        } else {
            // Without a last damager, only the dying player is told.
            deathPlayer.sendMessage(deathPlayer.getPrefix() + strings[5]);
        }

        // With the bed standing, the player is sent back to the team spawn; without it, the player
        // is eliminated.
        if(bwPlayer.getGameTeam().hasBed()){

            bwPlayer.getGameTeam().teleportSpawn(bwPlayer);

        } else {

            BedWars.getInstance().getGameApi().broadcastMessage(strings[6] + bwPlayer.getTeam().getChatColor() + bwPlayer.getDisplayName() + strings[7]);

            bwPlayer.setSpectator(true,true,true);

            bwPlayer.getPlayer().setGameMode(GameMode.ADVENTURE);

            // The first creator-location entry is cast to a map, and the location stored under
            // strings[8] in it is the teleport target for the eliminated player.
            bwPlayer.getPlayer().teleport((Location) ((HashMap)BedWars.getInstance().getCurrentMap().getCreatorLocations().get(0)).get(strings[8]));

            bwPlayer.addStatistics(StatisticsType.LOSES);
            BedWars.getInstance().updateScoreboard();

            // Elimination ends in the same winner check and team-status broadcast as a quit.
            if(BedWars.getInstance().checkWinner()) return;

            if(bwPlayer.getTeam().getAlive() != 0){
                BedWars.getInstance().getGameApi().broadcastMessage(strings[9]+bwPlayer.getTeam().getChatColor()+bwPlayer.getTeam().getName()+strings[10]+bwPlayer.getTeam().getAlive()+strings[11]);
            } else {
                BedWars.getInstance().getGameApi().broadcastMessage(strings[12]+bwPlayer.getTeam().getChatColor()+bwPlayer.getTeam().getName()+strings[13]);
            }

        }

    }

    /**
     * Works as a void kill: a non-spectator whose Y is not above 76.0 takes 100 damage, far more
     * than the 20 max health reset on death. For example, Y 76.0 is hit, while Y 76.01 is left
     * alone.
     */
    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer api, PlayerMoveEvent event){

        if(api.getGamePlayer().isSpectator()) return;

        if(api.getPlayer().getLocation().getY() > 76.0) return;

        api.getPlayer().damage(100.0);

    }

    /**
     * The spectator check comes first, so a spectator can hurt no one; after it, hits between
     * members of the same team are cancelled.
     */
    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer api, BukkitAPIPlayer damager, EntityDamageEvent event) {
        if(damager.getGamePlayer().isSpectator()){
            event.setCancelled(true);
            return;
        }
        if(api.getGamePlayer().getTeam().isMember(damager.getGamePlayer())){
            event.setCancelled(true);
        }
    }

    /**
     * Placing TNT spawns primed TNT instead: the placement is cancelled, one TNT is removed from
     * the inventory, and the entity appears at the block's location.
     */
    @Override
    public void onBlockPlace(BukkitAPIPlayer api, Block block, BlockPlaceEvent event) {
        switch (XMaterial.matchXMaterial(block.getType())){
            case TNT:
                event.setCancelled(true);
                InventoryUtils.removeItem(api.getPlayer().getInventory(), XMaterial.TNT, 1);
                block.getLocation().getWorld().spawn(block.getLocation(), TNTPrimed.class);
                break;
        }
        // Every placed location is recorded, including the cancelled TNT spot, so a later block at
        // that spot also counts as player-placed.
        this.blocks.add(block.getLocation());
    }

    /**
     * The loop walks a copy of blockList so it can remove entries from the live list without a
     * ConcurrentModificationException. Only recorded player-placed blocks are destroyed, so map
     * blocks and beds survive. Destroyed locations stay in `blocks`.
     */
    @Override
    public void onEntityExplode(Entity entity, EntityExplodeEvent event) {
        for (Block block : new ArrayList<>(event.blockList())) {
            if (!this.blocks.contains(block.getLocation())) {
                event.blockList().remove(block);
            }
        }
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer api, Block block, BlockBreakEvent event) {

        // A player-placed block may be broken and is dropped from the list. A cobweb is cancelled
        // and set to air, so it disappears without dropping an item.
        if(this.blocks.contains(block.getLocation())){
            this.blocks.remove(block.getLocation());
            switch (XMaterial.matchXMaterial(block.getType())){
                case COBWEB:
                    event.setCancelled(true);
                    block.setType(XMaterial.AIR.parseMaterial());
                    break;
            }
            return;
        }

        // Any other block is map terrain: the break is cancelled. Plants are still cleared to air
        // by hand, so they vanish without a drop.
        event.setCancelled(true);

        switch (XMaterial.matchXMaterial(block.getType())){
            case TALL_GRASS:
            case GRASS:
            case ORANGE_TULIP:
            case PINK_TULIP:
            case RED_TULIP:
            case WHITE_TULIP:
            case SUNFLOWER:
            case CHORUS_FLOWER:
            case CORNFLOWER:
            case FERN:
            case LARGE_FERN:
            case WHEAT:
                block.setType(Material.AIR);
                break;
        }

        // Each team is checked for whether the broken block is either half of its bed; most breaks
        // match no team and do nothing more.
        BedWars.getInstance().getTeamAdapter().getTeams().forEach(team -> {

            if((!block.equals(team.getBottomBed())) && (!block.equals(team.getTopBed()))) return;

            // Breaking one's own bed is refused with a message and no state change.
            if((team.equals(((BedWarsPlayer)api.getGamePlayer()).getTeam()))){
                api.sendMessage(api.getPrefix() + strings[28]);
                return;
            }

            // This branch covers a bed block of a team that has already lost its bed.
            if(!team.hasBed()){
                api.sendMessage(api.getPrefix() + strings[29]);
                return;
            }

            // The event is cancelled, so both bed halves are set to air here. `total` is an
            // AtomicInteger so the lambdas can add to it; it sums the elo reported through the
            // callback for each non-spectating member of the victim team.
            team.setHasBed(false);
            team.getBottomBed().setType(Material.AIR);
            team.getTopBed().setType(Material.AIR);
            AtomicInteger total = new AtomicInteger(0);
            // Players on the victim team are skipped here; everyone else, including the breaker's
            // team, hears the dragon sound and reads the announcement.
            BedWars.getInstance().getGameApi().getOnlinePlayers().forEach(gamePlayer -> {
                if(team.getPlayers().contains(gamePlayer)) {
                    if (!gamePlayer.isSpectator()) {
                        api.getGamePlayer().elo(gamePlayer, false, true, false, value -> total.set(total.get() + value.intValue()));
                    }
                    return;
                }
                gamePlayer.getBukkitAPIPlayer().playSound(XSound.ENTITY_ENDER_DRAGON_HURT);
                gamePlayer.sendMessage(strings[30] + team.getChatColor() + team.getName() + strings[31]+api.getGamePlayer().getTeam().getChatColor()+api.getDisplayName()+strings[32]);
            });

            // The breaker's elo total is read when the task runs 20 ticks later, so callback
            // values reported before then are included.
            Core.getInstance().runTaskLater(() -> api.sendMessage(api.getPrefix() + strings[37] + total.get() + strings[38]), 20L);

            // Every victim team member, spectators included, gets the death sound, a title and a
            // message.
            team.getPlayers().forEach(gamePlayer -> {
                gamePlayer.getBukkitAPIPlayer().playSound(strings[33],XSound.ENTITY_ENDER_DRAGON_DEATH);
                gamePlayer.getBukkitAPIPlayer().sendTitle(strings[34],strings[35]);
                gamePlayer.getBukkitAPIPlayer().sendMessage(gamePlayer.getPrefix() + strings[36]);
            });
        });

    }

    /**
     * The new team spectator is hidden from every online player who is not a team spectator, then
     * charged a loss and eliminated like a quitting player. Unlike onPlayerQuit, there is no
     * spectator guard at the top.
     */
    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer api, TeamSpectatorObject spectatorObject) {

        for (Player onlinePlayer: Bukkit.getOnlinePlayers()) {

            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(onlinePlayer.getUniqueId())))
                continue;

            onlinePlayer.hidePlayer(api.getPlayer());

        }

        api.getGamePlayer().addStatistics(StatisticsType.LOSES);

        BedWarsPlayer bedWarsPlayer = (BedWarsPlayer) api.getGamePlayer();

        bedWarsPlayer.setSpectator(true);

        BedWars.getInstance().updateScoreboard();

        BedWars.getInstance().getGameApi().broadcastMessage(strings[21]+bedWarsPlayer.getTeam().getChatColor()+api.getDisplayName()+strings[22]);

        if(BedWars.getInstance().checkWinner()) return;

        if(bedWarsPlayer.getTeam().getAlive() != 0){
            BedWars.getInstance().getGameApi().broadcastMessage(strings[23]+bedWarsPlayer.getTeam().getChatColor()+bedWarsPlayer.getTeam().getName()+strings[24]+bedWarsPlayer.getTeam().getAlive()+strings[25]);
        } else {
            BedWars.getInstance().getGameApi().broadcastMessage(strings[26]+bedWarsPlayer.getTeam().getChatColor()+bedWarsPlayer.getTeam().getName()+strings[27]);
        }

    }

    /**
     * The player becomes visible again to non-spectators but stays a game spectator, so leaving
     * team-spectator mode does not return them to play.
     */
    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer api, TeamSpectatorObject spectatorObject) {

        for (Player onlinePlayer: Bukkit.getOnlinePlayers()) {

            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(onlinePlayer.getUniqueId())))
                continue;

            onlinePlayer.showPlayer(api.getPlayer());

        }

        api.getGamePlayer().setSpectator(true,true,true);

    }

    // Message texts, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Running at class load guarantees `strings` is filled before any handler concatenates its
        // entries.
        initStrings();
    }

    /**
     * The array has 39 slots, indices 0 to 38, and each slot is read by the handlers above. The
     * two cipher decoders return null on failure, and a null entry is printed as "null" in the
     * messages.
     */
    private static void initStrings() {
        strings = new String[39];
        IngameEventHandle.strings[0] = decryptBlockCipher("", "");
        IngameEventHandle.strings[1] = decryptDes("", "");
        IngameEventHandle.strings[2] = decodeXor("", "");
        IngameEventHandle.strings[3] = decryptBlockCipher("", "");
        IngameEventHandle.strings[4] = decodeXor("", "");
        IngameEventHandle.strings[5] = decodeXor("", "");
        IngameEventHandle.strings[6] = decodeXor("", "");
        IngameEventHandle.strings[7] = decodeXor("", "");
        IngameEventHandle.strings[8] = decryptBlockCipher("", "");
        IngameEventHandle.strings[9] = decryptDes("", "");
        IngameEventHandle.strings[10] = decryptDes("", "");
        IngameEventHandle.strings[11] = decryptDes("", "");
        IngameEventHandle.strings[12] = decryptBlockCipher("", "");
        IngameEventHandle.strings[13] = decryptDes("", "");
        IngameEventHandle.strings[14] = decryptBlockCipher("", "");
        IngameEventHandle.strings[15] = decryptDes("", "");
        IngameEventHandle.strings[16] = decryptDes("", "");
        IngameEventHandle.strings[17] = decryptBlockCipher("", "");
        IngameEventHandle.strings[18] = decryptBlockCipher("", "");
        IngameEventHandle.strings[19] = decryptBlockCipher("", "");
        IngameEventHandle.strings[20] = decryptDes("", "");
        IngameEventHandle.strings[21] = decodeXor("", "");
        IngameEventHandle.strings[22] = decodeXor("", "");
        IngameEventHandle.strings[23] = decryptDes("", "");
        IngameEventHandle.strings[24] = decryptDes("", "");
        IngameEventHandle.strings[25] = decryptBlockCipher("", "");
        IngameEventHandle.strings[26] = decryptBlockCipher("", "");
        IngameEventHandle.strings[27] = decodeXor("", "");
        IngameEventHandle.strings[28] = decodeXor("",
                "");
        IngameEventHandle.strings[29] = decryptDes("", "");
        IngameEventHandle.strings[30] = decodeXor("", "");
        IngameEventHandle.strings[31] = decryptDes("", "");
        IngameEventHandle.strings[32] = decryptBlockCipher("", "");
        IngameEventHandle.strings[33] = decryptBlockCipher("", "");
        IngameEventHandle.strings[34] = decryptBlockCipher("", "");
        IngameEventHandle.strings[35] = decryptBlockCipher("", "");
        IngameEventHandle.strings[36] = decryptDes("", "");
        IngameEventHandle.strings[37] = decryptBlockCipher("", "");
        IngameEventHandle.strings[38] = decryptDes("", "");
    }

    // Base64-decodes the text, then XORs it with the repeating key
    private static String decodeXor(String encoded, String key) {
        // After decoding, character i is XORed with key character i modulo the key length; a
        // 5-character text with a 2-character key uses key characters 0, 1, 0, 1, 0.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    /**
     * The key bytes are the digest of the key text's UTF-8 bytes, used whole. The Base64-decoded
     * input is decrypted and read as UTF-8. Any exception is printed and turned into a null
     * result.
     */
    private static String decryptBlockCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptBlockCipher, except the digest is cut to its first 8 bytes, the key length
     * DES requires.
     */
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
