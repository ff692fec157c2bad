/*
 * Handles in-game events for a team-based match: it cancels damage, hunger and block changes where
 * the match rules forbid them, fills a chest with generated loot the first time it is clicked, and
 * turns players into spectators when they die, quit or join the spectator team. Death, quit and
 * spectator-join follow one sequence: record a statistic, broadcast a message built from entries
 * of the static texts array, mark the player a spectator, then ask QSG whether a winner exists
 * and, only if not, report how many of the team remain alive. Every player-facing string and
 * location key comes from texts, which the static initializer fills once through the three decrypt
 * helpers before any handler runs.
 */
package net.galrevik.games.qsg.phase.ingame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.gameapi.inventory.InventoryUtils;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.games.qsg.chest.ChestGenerator;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.EnchantingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class IngameEventHandle extends BukkitHandler {

    /**
     * Chest blocks already filled with loot, shared by all instances; onPlayerInteract checks it
     * so a chest is generated only on its first click. Nothing in this class removes entries.
     */
    public static final List<Block> GENERATED = new ArrayList<>();

    /**
     * Indices 0 to 13 serve onPlayerDeath, 14 and 15 onPlayerJoin, 16 to 22 onPlayerQuit and 23 to
     * 29 onTeamSpectatorJoin.
     */
    private static String[] texts;

    static {
        // Runs once when the class loads, so texts is filled before any handler can read it.
        loadTexts();
    }

    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer player, TeamSpectatorObject spectator) {
        // The new spectator is hidden only from online players outside the spectator set, so
        // spectators still see each other.
        for(Player online: Bukkit.getOnlinePlayers()){
            if(!TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(online.getUniqueId()))){
                online.hidePlayer(player.getPlayer());
            }
        }

        // Joining the spectator team is counted as a loss, the same as quitting or dying.
        player.getGamePlayer().addStatistics(StatisticsType.LOSES);

        QSGPlayer p = (QSGPlayer) player.getGamePlayer();

        QSG.getInstance().getGameApi().broadcastMessage(texts[23] + p.getTeam().getChatColor() + player.getDisplayName() + texts[24]);

        p.setSpectator(true);

        // If checkWinner reports true the match is decided and the team-status message is skipped.
        if(QSG.getInstance().checkWinner()) return;

        // A non-zero alive count picks the message with the remaining number; zero picks the
        // message for a team with no one left. With 2 alive the broadcast is texts[25], the
        // coloured team name, texts[26], 2, texts[27].
        if (p.getTeam().getAlive() != 0) {
            QSG.getInstance().getGameApi().broadcastMessage(texts[25]
                    + p.getTeam().getChatColor() + p.getTeam().getName() + texts[26] + p.getTeam().getAlive() + texts[27]);
        } else {
            QSG.getInstance().getGameApi().broadcastMessage(texts[28] + p.getTeam().getChatColor() + p.getTeam().getName() + texts[29]);
        }

    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer player, BukkitAPIPlayer damager, EntityDamageEvent event) {
        // Spectators can never deal damage; for everyone else, hits on a member of the damager's
        // own team are cancelled, so only hits across teams go through.
        if(damager.getGamePlayer().isSpectator()){
            event.setCancelled(true);
        }else{
            if(player.getGamePlayer().getTeam().isMember(damager.getGamePlayer())){
                event.setCancelled(true);
            }
        }
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        // Anyone joining during this phase becomes a spectator; the teleport target is
        // getCreatorLocation(1, texts[14]) in death match, otherwise the texts[15] entry of the
        // first map in getCreatorLocations().
        player.getGamePlayer().setSpectator(true, true, true);
        ((QSGPlayer) player.getGamePlayer()).setScoreBoard(PhaseType.INGAME);
        if(GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.DEATH_MATCH)){
            player.getPlayer().teleport(QSG.getInstance().getCurrentMap().getCreatorLocation(1, texts[14]));
        }else{
            player.getPlayer().teleport(QSG.getInstance().getCurrentMap().getCreatorLocations().get(0).get(texts[15]));
        }
    }

    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer player, TeamSpectatorObject spectator) {
        // Reverse of onTeamSpectatorJoin: the leaving player becomes visible again to online
        // players outside the spectator set.
        for(Player online: Bukkit.getOnlinePlayers()){
            if(!TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(online.getUniqueId()))){
                online.showPlayer(player.getPlayer());
            }
        }

        // Leaving the spectator team still leaves the player a spectator, with the in-game
        // scoreboard.
        player.getGamePlayer().setSpectator(true, true, true);
        ((QSGPlayer) player.getGamePlayer()).setScoreBoard(PhaseType.INGAME);
    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer bukkitAPIPlayer, EntityDamageEvent entityDamageEvent) {
        if(bukkitAPIPlayer.getGamePlayer().isSpectator()){
            entityDamageEvent.setCancelled(true);
        }
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer player, PlayerMoveEvent event) {
        // Spectators are exempt; an active player at Y 0 or below takes 6 damage points (three
        // hearts) each time this event fires.
        if(player.getGamePlayer().isSpectator()) return;
        if(player.getPlayer().getLocation().getY() > 0) return;

        player.getPlayer().damage(6D);
    }

    @Override
    public void onInventoryClose(BukkitAPIPlayer bukkitAPIPlayer, InventoryCloseEvent inventoryCloseEvent) {
        // Slot 1 is reset to ItemBuilder.VOID on close so the lapis placed on open does not stay
        // in the table.
        if(inventoryCloseEvent.getInventory() instanceof EnchantingInventory){
            inventoryCloseEvent.getInventory().setItem(1, ItemBuilder.VOID);
        }
    }

    @Override
    public void onInventoryOpen(BukkitAPIPlayer bukkitAPIPlayer, InventoryOpenEvent inventoryOpenEvent) {
        if(inventoryOpenEvent.getInventory() instanceof EnchantingInventory){
            EnchantingInventory inventory = (EnchantingInventory) inventoryOpenEvent.getInventory();
            // Slot 1 of an enchanting table is the lapis slot; a full stack of 64 is put there
            // each time one opens.
            inventory.setItem(1, new ItemBuilder(XMaterial.LAPIS_LAZULI).setAmount(64).build());
        }
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer gamePlayer, PlayerInteractEvent pie) {
        // Clicks that hit no block, or hit anything but a chest, are ignored.
        if(pie.getClickedBlock() == null) return;
        if(pie.getClickedBlock().getType() != Material.CHEST) return;

        // A chest already in GENERATED keeps whatever it now holds, including changes made by
        // players.
        if(GENERATED.contains(pie.getClickedBlock())) return;

        Chest chest = (Chest)pie.getClickedBlock().getState();
        // The block inventory is cleared, then overwritten with the contents of a freshly
        // generated inventory from the normal chest generator.
        chest.getBlockInventory().clear();

        ChestGenerator chestGenerator = QSG.getInstance().getNormalChestGenerator();
        chest.getBlockInventory().setContents(chestGenerator.generate().getContents());
        // Recorded after filling so later clicks by anyone skip generation.
        GENERATED.add(pie.getClickedBlock());

    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer bukkitAPIPlayer, Block block, BlockBreakEvent blockBreakEvent) {
        // No block may be broken during this phase.
        blockBreakEvent.setCancelled(true);
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer bukkitAPIPlayer, Block block, BlockPlaceEvent blockPlaceEvent) {
        // Only TNT is changed: the placement is cancelled, one TNT is taken from the inventory and
        // a primed TNT spawns at that spot, so no TNT block is ever placed. Other blocks place
        // normally.
        if(block.getType() != Material.TNT) return;
        blockPlaceEvent.setCancelled(true);
        InventoryUtils.removeItem(bukkitAPIPlayer.getPlayer().getInventory(), XMaterial.TNT, 1);
        block.getLocation().getWorld().spawn(block.getLocation(), TNTPrimed.class);
    }

    @Override
    public void onEntityExplode(Entity entity, EntityExplodeEvent entityExplodeEvent) {
        // Emptying the block list lets explosions happen without destroying any blocks.
        entityExplodeEvent.blockList().clear();
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent weatherChangeEvent) {
        // Every weather change is cancelled.
        weatherChangeEvent.setCancelled(true);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent foodLevelChangeEvent) {
        // Hunger is frozen for spectators only.
        if(player.getGamePlayer().isSpectator()){
            foodLevelChangeEvent.setCancelled(true);
        }
    }

    @Override
    public void onPlayerDeath(BukkitAPIPlayer player, Location deathLocation, List<ItemStack> drops, boolean keepInventory, PlayerDeathEvent event){
        QSGPlayer p = (QSGPlayer) player.getGamePlayer();

        // Deaths of players on the spectator team produce no sound, message or statistic.
        if(player.isTeamSpectator()) return;

        player.playSound(texts[0]);

        player.getGamePlayer().addStatistics(StatisticsType.DEATHS);

        // With a last damager, that player gets elo against the victim, Regeneration at amplifier
        // 3 for 60 ticks (three seconds), a sound and a kill, and the broadcast shows the killer's
        // current health; without one a plain death message is sent.
        if(player.hasLastDamager()){

            QSGPlayer lastDamager = (QSGPlayer) player.getLastDamager().getGamePlayer();
            lastDamager.elo(p);
            lastDamager.getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, 3));
            QSG.getInstance().getGameApi().broadcastMessage(texts[1] + p.getTeam().getChatColor() + p.getDisplayName() + texts[2]
                    + lastDamager.getTeam().getChatColor() + lastDamager.getDisplayName() + texts[3] + lastDamager.getBukkitAPIPlayer().getHealth());
            lastDamager.getBukkitAPIPlayer().playSound(texts[4]);

            lastDamager.addStatistics(StatisticsType.KILLS);

        }else{
            QSG.getInstance().getGameApi().broadcastMessage(texts[5] + p.getTeam().getChatColor() + p.getDisplayName() + texts[6]);
        }

        // The victim becomes a spectator and is moved by phase the same way as in onPlayerJoin,
        // but with the keys texts[7] and texts[8], before the loss is recorded and the winner is
        // checked.
        p.setSpectator(true, true, true);

        if(GameAPI.getGameApi().getPhaseAdapter().isPhase(PhaseType.DEATH_MATCH)){
            p.getPlayer().teleport(QSG.getInstance().getCurrentMap().getCreatorLocation(1, texts[7]));
        }else{
            p.getPlayer().teleport(QSG.getInstance().getCurrentMap().getCreatorLocations().get(0).get(texts[8]));
        }

        p.addStatistics(StatisticsType.LOSES);

        if(QSG.getInstance().checkWinner()) return;
        if (p.getTeam().getAlive() != 0) {
            QSG.getInstance().getGameApi().broadcastMessage(texts[9]
                    + p.getTeam().getChatColor() + p.getTeam().getName() + texts[10] + p.getTeam().getAlive() + texts[11]);
        } else {
            QSG.getInstance().getGameApi().broadcastMessage(texts[12] + p.getTeam().getChatColor() + p.getTeam().getName() + texts[13]);
        }

    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        // Players already spectating leave without effect; only active players get a loss and an
        // announcement.
        if(player.getGamePlayer().isSpectator()) return;

        player.getGamePlayer().addStatistics(StatisticsType.LOSES);

        QSGPlayer p = (QSGPlayer) player.getGamePlayer();

        QSG.getInstance().getGameApi().broadcastMessage(texts[16] + p.getTeam().getChatColor() + player.getDisplayName() + texts[17]);

        // Uses the one-argument setSpectator, unlike the three-flag form used on join and death.
        p.setSpectator(true);

        if(QSG.getInstance().checkWinner()) return;
        if (p.getTeam().getAlive() != 0) {
            QSG.getInstance().getGameApi().broadcastMessage(texts[18]
                    + p.getTeam().getChatColor() + p.getTeam().getName() + texts[19] + p.getTeam().getAlive() + texts[20]);
        } else {
            QSG.getInstance().getGameApi().broadcastMessage(texts[21] + p.getTeam().getChatColor() + p.getTeam().getName() + texts[22]);
        }

    }

    private static void loadTexts() {
        // Size 30 covers indices 0 through 29, each filled by exactly one helper call below.
        texts = new String[30];
        texts[0] = decryptDes("", "");
        texts[1] = decryptXor("", "");
        texts[2] = decryptXor("", "");
        texts[3] = decryptXor("", "");
        texts[4] = decryptCipher("", "");
        texts[5] = decryptCipher("", "");
        texts[6] = decryptCipher("", "");
        texts[7] = decryptCipher("", "");
        texts[8] = decryptXor("", "");
        texts[9] = decryptCipher("", "");
        texts[10] = decryptCipher("", "");
        texts[11] = decryptCipher("", "");
        texts[12] = decryptXor("", "");
        texts[13] = decryptCipher("", "");
        texts[14] = decryptXor("", "");
        texts[15] = decryptCipher("", "");
        texts[16] = decryptDes("", "");
        texts[17] = decryptDes("", "");
        texts[18] = decryptXor("", "");
        texts[19] = decryptCipher("", "");
        texts[20] = decryptCipher("", "");
        texts[21] = decryptDes("", "");
        texts[22] = decryptDes("", "");
        texts[23] = decryptCipher("", "");
        texts[24] = decryptXor("", "");
        texts[25] = decryptCipher("", "");
        texts[26] = decryptDes("", "");
        texts[27] = decryptDes("", "");
        texts[28] = decryptCipher("", "");
        texts[29] = decryptXor("", "");
    }

    // Decodes Base64 and decrypts it with a key taken from the digest of the given key text.
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any exception from the digest, cipher setup, Base64 decoding or decryption is
            // printed and yields null; concatenating a null entry puts the word null into a
            // message.
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes Base64 and decrypts it with DES, keyed by the first 8 bytes of the key text's digest.
    private static String decryptDes(String encoded, String key) {
        try {
            // DES needs an 8-byte key, so Arrays.copyOf cuts the digest to 8 bytes, or pads it
            // with zeros if shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // As in decryptCipher, any failure is printed and the entry becomes null.
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes Base64 and XORs each character with the repeating key.
    private static String decryptXor(String encoded, String key) {
        // The decoded bytes are read as UTF-8 first, so the XOR below works on chars, not raw
        // bytes.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // keyIndex modulo the key length cycles the key: with a 3-char key, the fifth char
            // (index 4) is XORed with key char 1.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

}
