/*
 * Keeps a challenge world in a lobby state until the ChallengeGame singleton reports it started.
 * Before the start, joining players get three named hotbar items whose clicks toggle world
 * generation or run stored commands, and block, item, hunger and damage events are cancelled.
 * After the start those events pass, and joining players are put into survival. Each handler reads
 * the started flag from ChallengeGame, so the game state lives there. Item names and command
 * strings come from the static messages array, which is filled once at class load.
 */
package net.galrevik.games.privateserver.games.challenge.handlers;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.privateserver.games.challenge.ChallengeGame;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;

@EventHandler(priority = HandlerPriority.HIGHEST)
public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer bukkitPlayer, PlayerJoinEvent event) {
        // Before the start, the hotbar is rebuilt in slots 2, 4 and 6, and the method returns
        // without changing the game mode.
        if (!ChallengeGame.getInstance().isStarted()) {
            bukkitPlayer.getInventory().setItem(2, new ItemBuilder(XMaterial.REDSTONE).setApiPlayer(bukkitPlayer).setName(messages[0]).build());
            // The middle item is lime dye while generation runs and red dye otherwise, so its
            // material shows the current state; clicks on either colour are handled the same way.
            bukkitPlayer.getInventory().setItem(4, new ItemBuilder(ChallengeGame.getInstance().isGenerationRunning() ? XMaterial.LIME_DYE : XMaterial.RED_DYE).setApiPlayer(bukkitPlayer).setName(messages[1]).build());
            bukkitPlayer.getInventory().setItem(6, new ItemBuilder(XMaterial.NETHER_STAR).setApiPlayer(bukkitPlayer).setName(messages[2]).build());
            return;
        }
        // Only players new to the server lose their inventory and are moved to the game world's
        // spawn; returning players keep both.
        if (!bukkitPlayer.getPlayer().hasPlayedBefore()) {
            bukkitPlayer.getInventory().clear();
            bukkitPlayer.teleport(ChallengeGame.getInstance().getWorld().getSpawnLocation());
        }
        // Every player who joins after the start is set to survival and marked as not spectating,
        // whatever state they left in.
        bukkitPlayer.setGameMode(GameMode.SURVIVAL);
        bukkitPlayer.getGamePlayer().setSpectator(false);
    }

    @Override
    public void onPlayerItemInteract(BukkitAPIPlayer bukkitPlayer, ItemStack item, PlayerInteractEvent event) {
        // Lobby items work only before the start; after it, the same materials act as ordinary
        // items. Materials outside the four cases fall through the switch and do nothing.
        if (ChallengeGame.getInstance().isStarted()) return;
        switch (XMaterial.matchXMaterial(item)) {
            case LIME_DYE:
            case RED_DYE:
                ChallengeGame.getInstance().toggleGeneration(bukkitPlayer);
                break;
            case NETHER_STAR:
                // The two commands run in this order: messages[4], then messages[5].
                bukkitPlayer.getPlayer().performCommand(messages[4]);
                bukkitPlayer.getPlayer().performCommand(messages[5]);
                break;
            case REDSTONE:
                bukkitPlayer.getPlayer().performCommand(messages[3]);
                break;
        }
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer bukkitPlayer, BukkitAPIPlayer bukkitAPIPlayer1, EntityDamageEvent event) {
        if (!ChallengeGame.getInstance().isStarted())
            event.setCancelled(true);
    }

    @Override
    public void onBlockPlace(BukkitAPIPlayer bukkitPlayer, Block block, BlockPlaceEvent event) {
        if (!ChallengeGame.getInstance().isStarted()) event.setCancelled(true);
    }

    @Override
    public void onBlockBreak(BukkitAPIPlayer bukkitPlayer, Block block, BlockBreakEvent event) {
        if (!ChallengeGame.getInstance().isStarted()) event.setCancelled(true);
    }

    @Override
    public void onPlayerPickUpItem(BukkitAPIPlayer bukkitPlayer, PlayerPickupItemEvent event) {
        if (!ChallengeGame.getInstance().isStarted()) event.setCancelled(true);
    }

    @Override
    public void onPlayerDropItem(BukkitAPIPlayer bukkitPlayer, PlayerDropItemEvent event) {
        if (!ChallengeGame.getInstance().isStarted()) event.setCancelled(true);
    }

    @Override
    public void onFoodLevelChange(BukkitAPIPlayer bukkitPlayer, FoodLevelChangeEvent event) {
        if (!ChallengeGame.getInstance().isStarted()) event.setCancelled(true);
    }

    /**
     * Covers damage to any entity, not only players, while the game has not started.
     */
    @Override
    public void onEntityDamage(Entity entity, EntityDamageEvent e) {
        if (!ChallengeGame.getInstance().isStarted()) e.setCancelled(true);
    }

    /**
     * Index table used by initMessages and the decoders; it must be built before any of them runs.
     */
    private static int[] constants;
    /**
     * Holds six entries: 0 to 2 are the names of the items in slots 2, 4 and 6, 3 is the redstone
     * command, and 4 and 5 are the nether-star commands.
     */
    private static String[] messages;

    private static void initConstants() {
        // Examples: constants[4] is 6, the size of messages; constants[7] is 8, the DES key length
        // in bytes; constants[1] is 2, used as the cipher mode.
        constants = new int[8];
        constants[0] = 0;
        constants[1] = 2;
        constants[2] = 4;
        constants[3] = 1;
        constants[4] = 6;
        constants[5] = 3;
        constants[6] = 5;
        constants[7] = 8;
    }

    static {
        // Order matters, because initMessages reads constants; swapping these two calls would
        // index a null array.
        initConstants();
        initMessages();
    }

    // Item names and commands are stored encoded and decoded once at class load
    private static void initMessages() {
        // Each slot is filled by index through constants; for example, constants[5] is 3, so the
        // redstone command comes from the DES decoder.
        messages = new String[constants[4]];
        messages[constants[0]] = decodeXor("", "");
        messages[constants[3]] = decodeXor("", "");
        messages[constants[1]] = decodeXor("", "");
        messages[constants[5]] = decryptDes("", "");
        messages[constants[2]] = decrypt("", "");
        messages[constants[6]] = decrypt("", "");
    }

    private static boolean isLessThan(int n1, int n2) {
        return n1 < n2;
    }

    private static String decrypt(String input, String key) {
        try {
            // The key bytes are the digest of the key string. Mode constants[1] = 2 is
            // Cipher.DECRYPT_MODE, so the Base64-decoded input is decrypted and read back as
            // UTF-8.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and returns null, so that messages entry stays null and class
            // loading goes on.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String input, String key) {
        try {
            // DES takes an 8-byte key, so Arrays.copyOf cuts the digest to its first constants[7]
            // = 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[1], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses a repeating-key XOR. The input is Base64-decoded to text, then each character is
     * XORed with the key character whose position is the same index modulo the key length.
     */
    private static String decodeXor(String string, String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = string.toCharArray();
        int length = chars.length;

        for(int i = constants[0]; isLessThan(i, length); ++i) {
            char c = chars[i];
            // keyIndex rises with i, so with a two-character key, characters 0, 1 and 2 use key
            // characters 0, 1 and 0.
            builder.append((char)(c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
        }

        return String.valueOf(builder);
    }

}
