/*
 * Reacts to Bukkit server events for a lobby where MLGRush players meet. For players who are not
 * builders and not in an arena, it cancels damage, inventory clicks, interaction, block changes
 * and item drops and pickups, while hunger changes are cancelled for every non-builder and weather
 * changes always. Iron-sword hits and right-clicks between players start or withdraw challenges,
 * and held clock, redstone, chest or head items run commands. Joining, and joining the team
 * spectators, resets the player's game state, tears down any arena and teleports them; leaving the
 * spectators shows them again and destroys their arena. All handlers read two static tables built
 * in the static initializer, with strings fetched by index.
 */
package net.galrevik.games.mlgrush;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.mlgrush.commands.QueueCommand;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;
import net.galrevik.xversions.XMaterial;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Each override receives the platform's wrapped player together with the raw Bukkit event, and
 * most only decide whether to cancel that event.
 */
public class BukkitEventHandler extends BukkitHandler {

    // Decoded strings used by the handlers, filled once at class load
    private static String[] lookupStrings;
    // Index and constant table used to address lookupStrings
    private static int[] lookupInts;

    // Decodes a Base64 DES-encrypted string, keyed by a digest of encodeKey
    private static String decryptDes(String encodeString, String encodeKey) {
        try {
            // The digest of the key is cut or zero-padded to lookupInts[7], which is 8 bytes, the
            // key length DES takes; a 16-byte digest, for example, keeps only its first 8 bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(encodeKey.getBytes(StandardCharsets.UTF_8)), BukkitEventHandler.lookupInts[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // lookupInts[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher is set up to
            // decrypt.
            cipher.init(BukkitEventHandler.lookupInts[2], secretKeySpec);
            // The input is Base64 text, so it is decoded to raw bytes before decryption and the
            // result is read back as UTF-8.
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encodeString.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure yields null, which then sits in the matching lookupStrings slot and is
            // handed to whatever handler reads that slot.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Small static predicates used in place of inline comparisons; isLessThan drives the loop in
     * decodeXor.
     */
    private static boolean isLessThan(int variable, int maxValue) {
        return variable < maxValue;
    }

    private static boolean isNotNull(Object variable) {
        return variable != null;
    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {
        // Builders (lookupInts[1] is 1, so the ternary gives a non-zero value) bypass every
        // restriction below.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        // A player inside an arena is left alone, so only lobby players are restricted.
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        // lookupInts[1] != 0 is true, so the damage event is cancelled for a non-builder outside
        // any arena.
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    private static boolean isNonZero(int value) {
        return value != 0;
    }

    // Decodes a Base64 string XOR-ed with the characters of encodeKey
    private static String decodeXor(String encodeString, String encodeKey) {
        // The Base64 layer is removed first, and the XOR is then applied to the resulting
        // characters, not to the raw bytes.
        encodeString = new String(Base64.getDecoder().decode(encodeString.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] charArray = encodeKey.toCharArray();
        // n walks the key and index walks the text; both start at lookupInts[0], which is 0, and
        // advance together.
        int n = BukkitEventHandler.lookupInts[0x4E ^ 0x4E];
        char[] charArray2 = encodeString.toCharArray();
        int length = charArray2.length;
        int index = BukkitEventHandler.lookupInts[0x35 ^ 0x35];
        while (BukkitEventHandler.isLessThan(index, length)) {
            char c = charArray2[index];
            // The key repeats cyclically: with a 3-character key, the character at index 4 is
            // XOR-ed with key character 1, since 4 % 3 = 1.
            stringBuilder.append((char)(c ^ charArray[n % charArray.length]));
            ++n;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    @Override
    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {
        // Same builder and arena gate as the damage handler, applied to inventory clicks.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer player, BukkitAPIPlayer damager, EntityDamageEvent event) {
        // A damager with no item in hand cannot start a challenge.
        if (this.isNull(damager.getPlayer().getItemInHand())) {
            return;
        }
        // XMaterial constants are enum values, so the identity check is exact; only an iron sword
        // counts.
        if (this.isNotSame(XMaterial.matchXMaterial(damager.getPlayer().getItemInHand().getType()), XMaterial.IRON_SWORD)) {
            return;
        }
        // Both wrapped players are cast to MLGRushPlayer, so a different game-player type would
        // throw ClassCastException here.
        MLGRushPlayer mRPlayer = (MLGRushPlayer)player.getGamePlayer();
        MLGRushPlayer damagerPlayer = (MLGRushPlayer)damager.getGamePlayer();
        // The hit player's challenge method is called with the damager as its argument; this
        // handler never cancels the damage itself.
        mRPlayer.challenge(damagerPlayer);
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        // Same builder and arena gate, applied to block and air interactions.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    private static boolean isNotSame(Object first, Object second) {
        return first != second;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static void initStringTable() {
        // lookupInts[6] is 6, matching the six slots 0 to 5 that fillStringTable writes.
        BukkitEventHandler.lookupStrings = new String[BukkitEventHandler.lookupInts[0x5E ^ 0x58]];
        fillStringTable();
    }

    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer player, TeamSpectatorObject teamSpectatorObject) {
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        // Every online player who is not a team spectator stops seeing the joining spectator.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Players already in the spectator set are skipped, so spectators keep seeing each
            // other.
            if (this.isNonZero(TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(p.getUniqueId())) ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
                continue;
            }
            p.hidePlayer(player.getPlayer());
        }
        // lookupInts[0] is 0, so both the spectator flag and the scoreboard flag are set to false.
        gamePlayer.setSpectator(BukkitEventHandler.lookupInts[2 ^ 2] != 0);
        gamePlayer.setTeam(null);
        gamePlayer.setChallengedPlayer(null);
        gamePlayer.setScoreboard(BukkitEventHandler.lookupInts[2 ^ 2] != 0);
        gamePlayer.setActionBar();
        gamePlayer.giveSpawnInventory();
        // The arena is destroyed with a null team argument, unlike onTeamSpectatorLeave, which
        // passes the player's team.
        if (this.isNotNull(gamePlayer.getArena())) {
            MLGRush.getInstance().getArenaManager().destroy(gamePlayer.getArena(), null);
        }
        // 61 ^ 56 is 5, so the target location is named by lookupStrings[5].
        player.teleport(MLGRush.getInstance().getCurrentMap().getLocation(BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[61 ^ 56]]));
        player.getNameTag().setDefaultPrefix();
    }

    @Override
    public void onPlayerInteractAtEntity(BukkitAPIPlayer player, PlayerInteractAtEntityEvent event) {
        // Builders may interact with entities freely.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        // Only a right-clicked Player can have a challenge withdrawn; other entities fall through
        // to the arena check.
        if (this.isNonZero(event.getRightClicked() instanceof Player ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            MLGRushPlayer rightClickedPlayer = MLGRush.getInstance().getGamePlayer(event.getRightClicked().getUniqueId());
            // Without an item, or below without an iron sword, the method returns before the
            // cancel step, so such a click on a player is not cancelled.
            if (this.isNull(gamePlayer.getPlayer().getItemInHand())) {
                return;
            }
            if (this.isNotSame(XMaterial.matchXMaterial(gamePlayer.getPlayer().getItemInHand().getType()), XMaterial.IRON_SWORD)) {
                return;
            }
            // The clicked player's removeChallenge is called with the clicking player as its
            // argument.
            rightClickedPlayer.removeChallenge(gamePlayer);
        }
        // Reached for non-player entities, or after a challenge was removed; outside an arena the
        // interaction is then cancelled.
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer player, Block block, BlockBreakEvent event) {
        // Same builder and arena gate, applied to breaking blocks.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer player, ItemStack itemStack, PlayerInteractEvent event) {
        // Each recognised item runs the command stored in one lookupStrings slot, as the player
        // who holds it.
        switch (XMaterial.matchXMaterial(itemStack)) {
            case CLOCK: {
                // 0x30 ^ 0x31 is 1, so a clock runs the command in slot 1.
                player.getPlayer().performCommand(BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[0x30 ^ 0x31]]);
                break;
            }
            case REDSTONE: {
                // 0x7F ^ 0x7D is 2, so redstone uses slot 2.
                player.getPlayer().performCommand(BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[0x7F ^ 0x7D]]);
                break;
            }
            case CHEST: {
                // 91 ^ 88 is 3, so a chest uses slot 3.
                player.getPlayer().performCommand(BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[91 ^ 88]]);
                break;
            }
            case PLAYER_HEAD: 
            case CREEPER_HEAD: 
            case DRAGON_HEAD: 
            case PISTON_HEAD: 
            case ZOMBIE_HEAD: 
            case SKELETON_SKULL: {
                // All head and skull variants share slot 4, since 0x25 ^ 0x21 is 4.
                player.getPlayer().performCommand(BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[0x25 ^ 0x21]]);
                break;
            }
            // Any other item triggers nothing.
            default:
                break;
        }
    }

    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer player, TeamSpectatorObject teamSpectatorObject) {
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        // Mirrors onTeamSpectatorJoin: non-spectators see the leaving player again.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (this.isNonZero(TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(p.getUniqueId())) ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
                continue;
            }
            p.showPlayer(player.getPlayer());
        }
        // Only a player who still has an arena causes a teardown.
        if (this.isNull(gamePlayer.getArena())) {
            return;
        }
        MLGRush.getInstance().getArenaManager().destroy(gamePlayer.getArena(), gamePlayer.getTeam());
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        // Adventure mode is set before the game state is reset.
        player.getPlayer().setGameMode(GameMode.ADVENTURE);
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        // Same reset sequence as onTeamSpectatorJoin, so a joining player starts with no team, no
        // challenge and spawn items.
        gamePlayer.setSpectator(BukkitEventHandler.lookupInts[2 ^ 2] != 0);
        gamePlayer.setTeam(null);
        gamePlayer.setChallengedPlayer(null);
        gamePlayer.setScoreboard(BukkitEventHandler.lookupInts[2 ^ 2] != 0);
        gamePlayer.setActionBar();
        gamePlayer.giveSpawnInventory();
        if (this.isNotNull(gamePlayer.getArena())) {
            MLGRush.getInstance().getArenaManager().destroy(gamePlayer.getArena(), null);
        }
        // Unlike the spectator case, this uses getDefaultCreatorLocation with slot 0 rather than
        // getLocation with slot 5.
        player.teleport(MLGRush.getInstance().getCurrentMap().getDefaultCreatorLocation(BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[2 ^ 2]]));
        player.getNameTag().setDefaultPrefix();
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        // The cache is removed first; the queue removal then looks the game player up again by the
        // same UUID.
        gamePlayer.removeCache();
        QueueCommand.QUEUE.remove(MLGRush.getInstance().getGamePlayer(player.getUniqueId()));
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer player, PlayerDropItemEvent event) {
        // Same builder and arena gate, applied to dropping items.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    @Override
    public void onWeatherChange(World world, WeatherChangeEvent event) {
        // Weather changes are cancelled in every world, with no player involved.
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer player, PlayerPickupItemEvent event) {
        // Same builder and arena gate, applied to picking up items.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    private static void initIntTable() {
        // 0x31 ^ 0x39 is 8, giving slots 0 to 7.
        BukkitEventHandler.lookupInts = new int[0x31 ^ 0x39];
        BukkitEventHandler.lookupInts[2 ^ 2] = 0;
        // String lengths give 1, 2 and 3 for slots 1 to 3.
        BukkitEventHandler.lookupInts[2 ^ 3] = " ".length();
        BukkitEventHandler.lookupInts[2 ^ 0] = "  ".length();
        BukkitEventHandler.lookupInts[3 ^ 0] = "   ".length();
        BukkitEventHandler.lookupInts[4] = 4;
        BukkitEventHandler.lookupInts[8 ^ 13] = 5;
        BukkitEventHandler.lookupInts[9 ^ 15] = 6;
        // Slot 7 holds 8, not 7; decryptDes uses it as the DES key length.
        BukkitEventHandler.lookupInts[7] = 8;
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer player, FoodLevelChangeEvent event) {
        // There is no arena check here, so hunger changes are cancelled for non-builders even
        // inside an arena.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer player, Block block, BlockPlaceEvent event) {
        // Same builder and arena gate, applied to placing blocks.
        if (this.isNonZero(player.isBuilder() ? BukkitEventHandler.lookupInts[2 ^ 3] : BukkitEventHandler.lookupInts[0 ^ 0])) {
            return;
        }
        MLGRushPlayer gamePlayer = MLGRush.getInstance().getGamePlayer(player.getUniqueId());
        if (this.isNotNull(gamePlayer.getArena())) {
            return;
        }
        event.setCancelled(BukkitEventHandler.lookupInts[2 ^ 3] != 0);
    }

    private static void fillStringTable() {
        // Slots 0, 4 and 5 are XOR-decoded and slots 1 to 3 are DES-decrypted; slot 0 names the
        // join location, 1 to 4 are item commands, and 5 is the spectator location.
        BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[0]] = BukkitEventHandler.decodeXor("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[1]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[2]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[3]] = BukkitEventHandler.decryptDes("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[4]] = BukkitEventHandler.decodeXor("", "");
        BukkitEventHandler.lookupStrings[BukkitEventHandler.lookupInts[5]] = BukkitEventHandler.decodeXor("", "");
    }

    static {
        // The int table must exist first, because the string table's size, its indices and both
        // decoders read lookupInts.
        BukkitEventHandler.initIntTable();
        BukkitEventHandler.initStringTable();
    }
}
