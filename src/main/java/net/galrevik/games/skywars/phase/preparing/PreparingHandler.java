/*
 * Handles game events in the SkyWars preparing phase: players who quit, die or join a team
 * spectator group become spectators, loss and death statistics are recorded, and elimination
 * messages are broadcast from a static message table. After each elimination the game checks for a
 * winner. Only if none is decided does it announce either how many of the team's members are still
 * alive or that the team is out. Damage is cancelled except for void and custom causes, and
 * player-versus-player hits start a delayed-action timer. The static initializer fills the index
 * table and then the message table, which the handlers read by index.
 */
package net.galrevik.games.skywars.phase.preparing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.skywars.SkyWars;
import net.galrevik.games.skywars.SkyWarsPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class PreparingHandler extends BukkitHandler {

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {

        SkyWarsPlayer skyPlayer = (SkyWarsPlayer) player.getGamePlayer();
        // The cache is dropped before the spectator check, so players who were already spectators
        // also lose their cached data when they quit.
        skyPlayer.removeCache();

        // A spectator has already been eliminated, so no second loss is counted and nothing is
        // broadcast.
        if(player.getGamePlayer().isSpectator()) {
            return;
        }

        player.getGamePlayer().addStatistics(StatisticsType.LOSES);

        SkyWars.getInstance().getGameApi().broadcastMessage(strings[12] + skyPlayer.getTeam().getChatColor() + player.getName() + strings[13]);
        // The spectator flag is set before checkWinner and getAlive are read, so both are
        // evaluated after this player's change of state.
        skyPlayer.setSpectator(true);

        // When checkWinner returns true, the round's outcome takes over and no team-status message
        // is sent.
        if(SkyWars.getInstance().checkWinner()) {
            return;
        }

        // For example, if getAlive returns 2 the first message is sent and includes the count 2;
        // if it returns 0 the team-is-out message is sent instead.
        if(skyPlayer.getTeam().getAlive() != 0) {
            SkyWars.getInstance().getGameApi().broadcastMessage(strings[14] + skyPlayer.getTeam().getChatColor() + skyPlayer.getTeam().getName() + strings[15] + skyPlayer.getTeam().getAlive() + strings[16]);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(strings[17] + skyPlayer.getTeam().getChatColor() + skyPlayer.getTeam().getName() + strings[18]);
        }


    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer damager, BukkitAPIPlayer damaged, EntityDamageEvent event) {

        // While the task under strings[1] is blocked for the damaged player, the hit is ignored,
        // so no timer is started and no message is sent.
        if(damaged.getDelayedActionTask(strings[1]).isBlocked()) {

            return;

        }
        // Starts the damaged player's task under the strings[0] key with the value 30, then tells
        // that player about it.
        damaged.getDelayedActionTask(strings[0]).use(30L);

        damaged.sendMessage(damaged.getPrefix() + strings[2]);

    }

    @Override
    public void onTeamSpectatorJoin(BukkitAPIPlayer joiner, TeamSpectatorObject spectatorObject) {

        // Hides the joining player from every online player who is not in the static spectator
        // set, so only other team spectators keep seeing them.
        for(Player onlineTargets : Bukkit.getOnlinePlayers()) {

            // Each online player is mapped to its API wrapper by UUID before the membership check,
            // because the spectator set holds wrappers and not Bukkit players.
            if(TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(onlineTargets.getUniqueId()))) {
                continue;
            }

            onlineTargets.hidePlayer(joiner.getPlayer());

        }


        // From here the steps match onPlayerQuit: a player who was already a spectator is left
        // alone, and anyone else is counted as a loss and eliminated.
        if(joiner.getGamePlayer().isSpectator()) {
            return;
        }

        joiner.getGamePlayer().addStatistics(StatisticsType.LOSES);

        SkyWarsPlayer skyPlayer = (SkyWarsPlayer) joiner.getGamePlayer();

        SkyWars.getInstance().getGameApi().broadcastMessage(strings[19] + skyPlayer.getTeam().getChatColor() + joiner.getName() + strings[20]);
        skyPlayer.setSpectator(true);

        if(SkyWars.getInstance().checkWinner()) {
            return;
        }

        if(skyPlayer.getTeam().getAlive() != 0) {
            SkyWars.getInstance().getGameApi().broadcastMessage(strings[21] + skyPlayer.getTeam().getChatColor() + skyPlayer.getTeam().getName() + strings[22] + skyPlayer.getTeam().getAlive() + strings[23]);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(strings[24] + skyPlayer.getTeam().getChatColor() + skyPlayer.getTeam().getName() + strings[25]);
        }
    }

    @Override
    public void onTeamSpectatorLeave(BukkitAPIPlayer leaver, TeamSpectatorObject spectatorObject) {

        // The same visibility pass as on join: the leaving player is hidden from every online
        // player outside the spectator set.
        for(Player onlineTargets : Bukkit.getOnlinePlayers()) {

            if(TeamSpectatorObject.getSpectators().contains(Core.getInstance().bukkit().getBukkitAPIPlayer(onlineTargets.getUniqueId()))) {
                continue;
            }

            onlineTargets.hidePlayer(leaver.getPlayer());

        }

    }

    @Override
    public void onPlayerDeath(BukkitAPIPlayer player, Location location, List<ItemStack> drops, boolean keepInventory, PlayerDeathEvent event) {

        SkyWarsPlayer skyPlayer = (SkyWarsPlayer) player.getGamePlayer();

        // The cast above runs before this check, so a team spectator who dies is ignored only
        // after the cast has succeeded.
        if(player.isTeamSpectator()) {
            return;
        }

        player.playSound(strings[3]);

        player.getGamePlayer().addStatistics(StatisticsType.DEATHS);

        SkyWars.getInstance().getGameApi().broadcastMessage(strings[4] + skyPlayer.getTeam().getChatColor() + skyPlayer.getDisplayName() + strings[5]);
        skyPlayer.setSpectator(true, true, true);

        // get(0) needs the current map to have at least one creator-location entry; the target is
        // the location stored under the strings[6] key.
        skyPlayer.getPlayer().teleport(SkyWars.getInstance().getCurrentMap().getCreatorLocations().get(0).get(strings[6]));

        // A death records both DEATHS and LOSES, whereas quitting or joining as a spectator
        // records only LOSES.
        skyPlayer.addStatistics(StatisticsType.LOSES);

        if(SkyWars.getInstance().checkWinner()) {
            return;
        }

        if(skyPlayer.getTeam().getAlive() != 0) {
            SkyWars.getInstance().getGameApi().broadcastMessage(strings[7] + skyPlayer.getTeam().getChatColor() + skyPlayer.getTeam().getName() + strings[8] + skyPlayer.getTeam().getAlive() + strings[9]);
        } else {
            SkyWars.getInstance().getGameApi().broadcastMessage(strings[10] + skyPlayer.getTeam().getChatColor() + skyPlayer.getTeam().getName() + strings[11]);
        }


    }

    @Override
    public void onPlayerDamage(BukkitAPIPlayer player, EntityDamageEvent event) {

        // Only void and custom damage reach the player; any other cause, such as a fall, is
        // cancelled below.
        if(event.getCause()==EntityDamageEvent.DamageCause.VOID) {
            return;
        }

        if(event.getCause()==EntityDamageEvent.DamageCause.CUSTOM) {
            return;
        }

        event.setCancelled(true);

    }

    /**
     * ints[0] is 1 and ints[1] is 0; every other entry equals its own index, and the decoding
     * helpers read from this array.
     */
    private static int[] ints;
    /**
     * Holds entries 0 to 25, which the handlers use as message parts and task keys.
     */
    private static String[] strings;

    static {
        // initInts has to run first, because every decoder called from initStrings reads ints.
        initInts();
        initStrings();
    }

    // Decodes the message table once when the class is loaded
    private static void initStrings() {
        // The size 26 matches the highest index used, 25; the order in which entries are filled
        // does not matter, since each one is independent.
        strings = new String[26];
        strings[1] = decodeXor("", "");
        strings[0] = decodeXor("", "");
        strings[2] = decryptWithDigestKey("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decodeXor("", "");
        strings[5] = decodeXor("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptWithDigestKey("", "");
        strings[9] = decryptWithDigestKey("", "");
        strings[10] = decryptWithDigestKey("", "");
        strings[11] = decodeXor("", "");
        strings[12] = decodeXor("", "");
        strings[13] = decryptWithDigestKey("", "");
        strings[14] = decodeXor("", "");
        strings[15] = decryptDes("", "");
        strings[16] = decryptWithDigestKey("", "");
        strings[17] = decryptWithDigestKey("", "");
        strings[18] = decryptWithDigestKey("", "");
        strings[19] = decodeXor("", "");
        strings[20] = decryptWithDigestKey("", "");
        strings[21] = decryptDes("", "");
        strings[22] = decryptDes("", "");
        strings[23] = decryptDes("", "");
        strings[24] = decodeXor("", "");
        strings[25] = decryptDes("", "");
    }

    private static void initInts() {
        ints = new int[27];
        ints[0] = 1;
        ints[1] = 0;
        ints[2] = 2;
        ints[3] = 3;
        ints[4] = 4;
        ints[5] = 5;
        ints[6] = 6;
        ints[7] = 7;
        ints[8] = 8;
        ints[9] = 9;
        ints[10] = 10;
        ints[11] = 11;
        ints[12] = 12;
        ints[13] = 13;
        ints[14] = 14;
        ints[15] = 15;
        ints[16] = 16;
        ints[17] = 17;
        ints[18] = 18;
        ints[19] = 19;
        ints[20] = 20;
        ints[21] = 21;
        ints[22] = 22;
        ints[23] = 23;
        ints[24] = 24;
        ints[25] = 25;
        ints[26] = 26;
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The key is the digest of the key text cut to ints[8], which is 8 bytes, the length
            // of a DES key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKeySpec);
            // Base64 text is decoded to bytes, decrypted, and read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the stack trace is printed and null is returned; in the handlers'
            // string concatenation such an entry appears as the text null.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key, with no truncation.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        // Starts at ints[1], which is 0, so the first character pairs with the first key
        // character.
        int i = ints[1];

        for(char c : encoded.toCharArray()) {
            // The key repeats cyclically; with a three-character key, the fourth character uses
            // index 3 % 3 = 0, the first key character again.
            stringBuilder.append((char) (c ^ chars[i++ % chars.length]));
        }

        return stringBuilder.toString();
    }

}
