/*
 * Runs player events for the game's preparing phase. Joining players become spectators with the
 * ingame scoreboard, and all damage is cancelled except CUSTOM causes. Living players who quit or
 * switch to team spectating are counted as losses, announced, and checked for a winner and their
 * team's remaining members. Clicking a chest fills it once from the normal chest generator,
 * recorded in the GENERATED set held on IngameEventHandle. All chat text is read from a static
 * message table that is built at class load through the constants index array.
 */
package net.galrevik.games.qsg.phase.preparing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.enums.PhaseType;
import net.galrevik.games.qsg.QSG;
import net.galrevik.games.qsg.QSGPlayer;
import net.galrevik.games.qsg.chest.ChestGenerator;
import net.galrevik.games.qsg.phase.ingame.IngameEventHandle;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.templates.DefaultHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PreparingHandler extends DefaultHandler {

    /**
     * Allows players to click inventories during this phase, unlike a handler that keeps the
     * default.
     */
    public PreparingHandler() {
        this.setCanClickInventory(true);
    }

    @Override
    public void onPlayerJoin(BukkitAPIPlayer player, PlayerJoinEvent event) {
        // Players arriving in this phase do not join the match; they are switched to spectator
        // state and given the ingame scoreboard.
        player.getGamePlayer().setSpectator(true, true, true);
        QSGPlayer qsgPlayer = (QSGPlayer) player.getGamePlayer();
        qsgPlayer.setScoreBoard(PhaseType.INGAME);
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        // Players who are already spectators quit without a loss being recorded or any broadcast.
        if (player.getGamePlayer().isSpectator()) return;
        player.getGamePlayer().addStatistics(StatisticsType.LOSES);
        QSGPlayer qsgPlayer = (QSGPlayer) player.getGamePlayer();
        QSG.getInstance().getGameApi().broadcastMessage(messages[constants[0]] + qsgPlayer.getTeam().getChatColor() +
                player.getDisplayName() + messages[constants[1]]);
        // The player is marked as a spectator before checkWinner, so the winner check and the
        // team's getAlive count no longer include them.
        qsgPlayer.setSpectator(true);

        // When checkWinner returns true, the team announcements below are skipped.
        if (QSG.getInstance().checkWinner()) return;

        // A nonzero alive count produces a message that includes the remaining number; zero
        // produces the team-eliminated form built from entries 5 and 6.
        if (qsgPlayer.getTeam().getAlive() != 0) {
            QSG.getInstance().getGameApi().broadcastMessage(messages[constants[2]] + qsgPlayer.getTeam().getChatColor() + qsgPlayer.getTeam().getName() +
                    messages[constants[3]] + qsgPlayer.getTeam().getAlive() + messages[constants[4]]);
        } else {
            QSG.getInstance().getGameApi().broadcastMessage(messages[constants[5]] + qsgPlayer.getTeam().getChatColor() + qsgPlayer.getTeam().getName() +
                    messages[constants[6]]);
        }

    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {
        // CUSTOM damage passes through unchanged, and every other cause is cancelled.
        if (event.getCause() == EntityDamageEvent.DamageCause.CUSTOM)
            return;
        event.setCancelled(true);
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer damager, BukkitAPIPlayer damaged, EntityDamageEvent event) {
        // Throttles the notice. While the task named by entry 7 is blocked, nothing is sent;
        // otherwise the task named by entry 8 is started for 30L and the message goes out.
        if (damaged.getDelayedActionTask(messages[constants[7]]).isBlocked()) return;
        damaged.getDelayedActionTask(messages[constants[8]]).use(30L);
        damaged.sendMessage(damaged.getPrefix() + messages[constants[9]]);
    }

    @Override
    public void onPlayerInteract(BukkitAPIPlayer player, PlayerInteractEvent event) {
        // Clicks on air have no block, so they return before the type check.
        if (event.getClickedBlock() == null) return;
        if (event.getClickedBlock().getType() != Material.CHEST) return;
        // A chest already in GENERATED keeps its contents, so each chest is filled at most once
        // while it remains in the set.
        if (IngameEventHandle.GENERATED.contains(event.getClickedBlock())) return;
        Chest chest = (Chest) event.getClickedBlock().getState();
        // Empties the block inventory before the generated contents are copied in.
        chest.getBlockInventory().clear();
        ChestGenerator chestGenerator = QSG.getInstance().getNormalChestGenerator();
        chest.getBlockInventory().setContents(chestGenerator.generate().getContents());
        // The block is recorded only after filling, which lets the check above skip it on later
        // clicks.
        IngameEventHandle.GENERATED.add(event.getClickedBlock());
    }

    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer player, TeamSpectatorObject teamSpectator) {

        // Hides the new team spectator from every online player who is not in the spectator set,
        // so other spectators still see them.
        for (Player all : Bukkit.getOnlinePlayers()) {
            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(all.getUniqueId())))
                continue;
            all.hidePlayer(player.getPlayer());
        }

        // Records a loss and runs the same announcement and winner flow as onPlayerQuit, but
        // without its early return for spectators.
        player.getGamePlayer().addStatistics(StatisticsType.LOSES);
        QSGPlayer qsgPlayer = (QSGPlayer) player.getGamePlayer();
        QSG.getInstance().getGameApi().broadcastMessage(messages[constants[10]] + qsgPlayer.getTeam().getChatColor() +
                player.getDisplayName() + messages[constants[11]]);
        qsgPlayer.setSpectator(true);
        if (QSG.getInstance().checkWinner()) return;
        if (qsgPlayer.getTeam().getAlive() != 0) {
            QSG.getInstance().getGameApi().broadcastMessage(messages[constants[12]] + qsgPlayer.getTeam().getChatColor() + qsgPlayer.getTeam().getName() +
                    messages[constants[13]] + qsgPlayer.getTeam().getAlive() + messages[constants[14]]);
        } else {
            QSG.getInstance().getGameApi().broadcastMessage(messages[constants[15]] + qsgPlayer.getTeam().getChatColor() + qsgPlayer.getTeam().getName() +
                    messages[constants[16]]);
        }
    }

    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer player, TeamSpectatorObject teamSpectator) {
        // Reverses the hiding done on join for non-spectators, then resets the player to the same
        // state a joining player gets.
        for (Player all : Bukkit.getOnlinePlayers()) {
            if (TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(all.getUniqueId())))
                continue;
            all.showPlayer(player.getPlayer());
        }
        player.getGamePlayer().setSpectator(true, true, true);
        QSGPlayer qsgPlayer = (QSGPlayer) player.getGamePlayer();
        qsgPlayer.setScoreBoard(PhaseType.INGAME);
    }


    static {
        // initConstants must run first, because initMessages and the decrypt helpers read entries
        // of constants.
        initConstants();
        initMessages();
    }

    /**
     * These fields have no initializers, so declaring them after the static block does not erase
     * the values it assigns.
     */
    private static int[] constants;
    private static String[] messages;

    private static void initConstants() {
        // Holds 18 indices. Each entry equals its own position except entries 0 and 1, which are
        // swapped; for example messages[constants[0]] reads messages[1].
        constants = new int[0x12];
        constants[0] = 1;
        constants[1] = 0;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 7;
        constants[8] = 8;
        constants[9] = 9;
        constants[10] = 10;
        constants[11] = 11;
        constants[12] = 12;
        constants[13] = 13;
        constants[14] = 14;
        constants[15] = 15;
        constants[16] = 16;
        constants[17] = 17;
    }

    // Message table, decrypted once at class load
    private static void initMessages() {
        // constants[17] is 17, so the table holds entries 0 through 16.
        messages = new String[constants[17]];

        messages[constants[0]] = decryptWithHashedKey("", "");
        messages[constants[1]] = decryptDes("", "");
        messages[constants[2]] = decryptXor("", "");
        messages[constants[3]] = decryptDes("", "");
        messages[constants[4]] = decryptXor("", "");
        messages[constants[5]] = decryptXor("", "");
        messages[constants[6]] = decryptDes("", "");
        messages[constants[7]] = decryptXor("", "");
        messages[constants[8]] = decryptXor("", "");
        messages[constants[9]] = decryptWithHashedKey("", "");
        messages[constants[10]] = decryptWithHashedKey("", "");
        messages[constants[11]] = decryptXor("", "");
        messages[constants[12]] = decryptXor("", "");
        messages[constants[13]] = decryptWithHashedKey("", "");
        messages[constants[14]] = decryptXor("", "");
        messages[constants[15]] = decryptWithHashedKey("", "");
        messages[constants[16]] = decryptWithHashedKey("", "");
    }

    // Decryption Utility Methods

    private static String decryptDes(String str, String key) {
        try {
            // The key text is hashed, and the digest is cut to constants[8], which is 8 bytes, to
            // form the DES key.
            byte[] hashedKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            hashedKey = Arrays.copyOf(hashedKey, constants[8]);
            SecretKeySpec secretKey = new SecretKeySpec(hashedKey, "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decodedBytes = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // Any failure in hashing, decoding or decryption prints the trace and returns null,
            // which then becomes the table entry.
            ex.printStackTrace();
        }
        return null;
    }

    private static String decryptXor(String str, String key) {
        // The input is Base64-decoded to a UTF-8 string, and each character is XORed with the key.
        str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder outStr = new StringBuilder();
        char[] keyArray = key.toCharArray();
        int keyIndex = constants[1];
        for (char c : str.toCharArray()) {
            // The key repeats cyclically from index 0. With a 3-character key, characters 0, 1, 2
            // and 3 use key characters 0, 1, 2 and 0.
            outStr.append((char) (c ^ keyArray[(keyIndex++) % keyArray.length]));
        }
        return String.valueOf(outStr);
    }

    private static String decryptWithHashedKey(String str, String key) {
        try {
            // Unlike decryptDes, the full digest is used as the key without truncation.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            // On any exception, the trace is printed and null is returned in place of the message.
            ex.printStackTrace();
        }
        return null;
    }
}
