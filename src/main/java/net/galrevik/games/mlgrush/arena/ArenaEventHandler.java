/*
 * Handles Bukkit events for an MLG Rush arena game, looking up each player's MLGRushPlayer through
 * the MLGRush singleton and handing work to that player's arena. Damage is zeroed or cancelled,
 * and item pickup, item drops and liquid flow are blocked. Block breaks and placements go through
 * the arena. A player who dies or falls to the respawn height is sent back to spawn, re-equipped
 * and counted in kill/death statistics. Message texts live in the static TEXTS array, which is
 * filled before any handler can run.
 */
package net.galrevik.games.mlgrush.arena;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.mlgrush.MLGRush;
import net.galrevik.games.mlgrush.MLGRushPlayer;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.internal.events.bukkit.impl.clutch.ClutchFinishEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class ArenaEventHandler extends BukkitHandler {

    // Message texts, decoded once when the class is loaded
    private static final String[] TEXTS = new String[6];

    static {
        // Index use below: 0 is the block-too-far message, 1 is the name passed to
        // getCreatorLocation, and 2 to 5 are the pieces of the clutch broadcast, in that order.
        TEXTS[0] = desDecrypt("", "");
        TEXTS[1] = cipherDecrypt("", "");
        TEXTS[2] = desDecrypt("", "");
        TEXTS[3] = xorDecrypt("", "");
        TEXTS[4] = xorDecrypt("", "");
        TEXTS[5] = cipherDecrypt("", "");
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer bukkitAPIPlayer, Block block, BlockBreakEvent event) {
        // Players outside a team can never break blocks.
        if (!bukkitAPIPlayer.getGamePlayer().isInTeam()) {
            event.setCancelled(true);
            return;
        }
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        // The server's own break is always cancelled after the arena's breakBlock is called, so
        // any change to the block is left to the arena.
        player.getArena().breakBlock(player, block);
        event.setCancelled(true);
    }

    @Override
    public void onEntityDamageByEntity(Entity entity, EntityDamageByEntityEvent event) {
        // Damage is set to zero rather than cancelled, so the hit itself still goes through.
        event.setDamage(0.0);
    }

    @Override
    public void onBlockMove(Block block, BlockFromToEvent event) {
        // BlockFromToEvent covers liquid spreading, so every flow in the world is stopped, not
        // just flow inside arenas.
        event.setCancelled(true);
    }

    @Override
    public void onPlayerVelocity(BukkitAPIPlayer bukkitAPIPlayer, Vector velocity, PlayerVelocityEvent event) {
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        if(player.getArena() == null) return;
        if(!player.getArena().getSettings().isOnlyYVelocity()) return;
        // The incoming vector is changed in place and reused. For example, (0.8, 0.3, -0.4)
        // becomes (0, 0.5, 0), a straight upward push.
        event.setVelocity(velocity.setX(0).setZ(0).setY(0.5));

    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer bukkitAPIPlayer, EntityDamageEvent event) {
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        if(!player.isInTeam()){
            event.setCancelled(true);
            return;
        }

        // Damage is zeroed first. The cause checks below can still cancel the event outright.
        event.setDamage(0.0);

        if(event.getCause() == EntityDamageEvent.DamageCause.CONTACT) event.setCancelled(true);
        // Fall damage is cancelled only when the arena disables it and the player is more than 3
        // blocks from their own spawn. At 2.5 blocks the event proceeds, but with the zero damage
        // set above.
        if(event.getCause() == EntityDamageEvent.DamageCause.FALL && !player.getArena().getSettings().isFallDamage() && player.getPlayer().getLocation().distance(player.getArena().getSpawn(player)) > 3)
            event.setCancelled(true);
        if(event.getCause() == EntityDamageEvent.DamageCause.LAVA || event.getCause() == EntityDamageEvent.DamageCause.FIRE || event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK){
            event.setCancelled(true);
            // Fire ticks are cleared so the player stops burning even though the damage event is
            // cancelled.
            bukkitAPIPlayer.getPlayer().setFireTicks(0);
        }
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer bukkitAPIPlayer, PlayerQuitEvent event) {
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        if(player.getArena() == null) return;
        // A quitting player causes their arena to be destroyed for their team. Players with no
        // arena are ignored.
        MLGRush.getInstance().getArenaManager().destroy(player.getArena(), player.getTeam());
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer bukkitAPIPlayer, PlayerPickupItemEvent event) {
        // The item entity is removed from the world as well, so it can't be picked up later by
        // anyone.
        event.getItem().remove();
        event.setCancelled(true);
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer bukkitAPIPlayer, PlayerDropItemEvent event) {
        event.setCancelled(true);
    }


    @Override
    public void onPlayerDeath(BukkitAPIPlayer bukkitAPIPlayer, Location location, List<ItemStack> drops, boolean keepInventory, PlayerDeathEvent event) {
        // Drops are cleared first, so nothing lands at the death location whichever branch runs.
        drops.clear();
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        if(!player.isInTeam()){
            // Players outside a team go to the current map's creator location at index 0 instead
            // of an arena spawn.
            player.teleport(MLGRush.getInstance().getCurrentMap().getCreatorLocation(0, TEXTS[1]));
            return;
        }

        // The same adventure, teleport, survival sequence and the steps after it are repeated in
        // onPlayerDelayedMove. Keep the two in step.
        player.getPlayer().setGameMode(GameMode.ADVENTURE);
        player.teleport(player.getArena().getSpawn(player));
        player.getPlayer().setGameMode(GameMode.SURVIVAL);

        // Dying ends the player's current clutch streak.
        bukkitAPIPlayer.getClutchCounter().breakClutch();

        player.getArena().giveInventory(player);

        // Statistics change only when a last damager is known. A death with no damager counts
        // neither a death nor a kill.
        if(player.getBukkitAPIPlayer().hasLastDamager()){
            player.addStatistics(StatisticsType.DEATHS);
            player.getBukkitAPIPlayer().getLastDamager().getGamePlayer().addStatistics(StatisticsType.KILLS);
        }

        // With death reset enabled, the arena's placed blocks are cleared on every death.
        if(player.getArena().getSettings().isDeathReset()) player.getArena().clearBlocks();
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer bukkitAPIPlayer, BukkitAPIPlayer damager, EntityDamageEvent event) {
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        // Player-on-player damage is cancelled unless both sides are in a team. When both are, the
        // event is left untouched here.
        if(!player.isInTeam()){
            event.setCancelled(true);
            return;
        }
        MLGRushPlayer enemy = MLGRush.getInstance().getGamePlayer(damager.getUniqueId());
        if(!enemy.isInTeam()){
            event.setCancelled(true);
            return;
        }
    }

    @Override
    public void onPlayerDelayedMove(BukkitAPIPlayer bukkitAPIPlayer, PlayerMoveEvent event) {
        if (!bukkitAPIPlayer.getGamePlayer().isInTeam()) return;
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        // A respawn happens only when Y is at or below the arena's respawn height. With a height
        // of 60, Y 60.0 respawns while Y 60.1 returns.
        if(player.getArena().getRespawnHigh(player) < bukkitAPIPlayer.getPlayer().getLocation().getY()) return;
        player.getPlayer().setGameMode(GameMode.ADVENTURE);
        player.teleport(player.getArena().getSpawn(player));
        player.getPlayer().setGameMode(GameMode.SURVIVAL);

        bukkitAPIPlayer.getClutchCounter().breakClutch();

        player.getArena().giveInventory(player);

        // Same statistics rule as in onPlayerDeath: no known last damager means no death or kill
        // is counted.
        if(player.getBukkitAPIPlayer().hasLastDamager()){
            player.addStatistics(StatisticsType.DEATHS);
            player.getBukkitAPIPlayer().getLastDamager().getGamePlayer().addStatistics(StatisticsType.KILLS);
        }

        if(player.getArena().getSettings().isDeathReset()) player.getArena().clearBlocks();

    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer bukkitAPIPlayer, Block block, BlockPlaceEvent event) {
        if (!bukkitAPIPlayer.getGamePlayer().isInTeam()) {
            event.setCancelled(true);
            return;
        }
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        if(player.getArena() == null) return;
        // Distance is measured from the spawn the arena returns for a null player. A block 50.0
        // away is allowed, while one 50.1 away is cancelled and the player gets TEXTS[0].
        if(player.getArena().getSpawn(null).distance(block.getLocation()) > 50){
            event.setCancelled(true);
            bukkitAPIPlayer.sendMessage(bukkitAPIPlayer.getPrefix() + TEXTS[0]);
            return;
        }

        // Accepted blocks are registered with the arena. Blocks placed by a player with no arena
        // skip this step and are not cancelled.
        player.getArena().addBlock(block);
    }

    @Override
    public void onPlayerFinishClutch(BukkitAPIPlayer bukkitAPIPlayer, int counter, ClutchFinishEvent event) {
        MLGRushPlayer player = MLGRush.getInstance().getGamePlayer(bukkitAPIPlayer.getUniqueId());
        if(player.getArena() == null) return;
        // Builds TEXTS[2] + rank name + TEXTS[3] + display name + TEXTS[4] + clutch count +
        // TEXTS[5] and sends it to the player's arena.
        player.getArena().sendMessage(String.valueOf(new StringBuilder()
                .append(TEXTS[2])
                .append(bukkitAPIPlayer.getRank(false).getName())
                .append(TEXTS[3])
                .append(bukkitAPIPlayer.getDisplayName())
                .append(TEXTS[4])
                .append(counter)
                .append(TEXTS[5])));
    }

    /**
     * Hashes the key, uses the first 8 bytes of the digest as a DES key, Base64-decodes the input,
     * decrypts it and reads the result as UTF-8.
     */
    private static String desDecrypt(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and null is returned. A null entry in TEXTS appears as the
            // word "null" when appended or concatenated.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as desDecrypt, except that the whole digest becomes the key with no truncation.
     */
    private static String cipherDecrypt(String encoded, String key) {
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
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key characters
     * taken in a repeating cycle.
     */
    private static String xorDecrypt(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            char c = chars[i];
            // The key index wraps with modulo. With a 3-character key, the character at position 4
            // uses keyChars[1].
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(result);
    }

}
