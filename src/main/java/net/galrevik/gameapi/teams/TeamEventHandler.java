/*
 * Applies team rules to player damage, quit and nick-change events, at the priority set by its
 * annotation. When two players on the same team hit each other and the team's isFriendlyFire()
 * returns true, the hit is cancelled and the damager gets a rate-limited message. On quit the
 * player leaves their team, and on a nick change every team inventory is refreshed. Message and
 * task-key texts come from a static table that three decoding helpers fill once at class load, so
 * every handler reads the same shared array.
 */
package net.galrevik.gameapi.teams;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import xyz.haoshoku.nick.events.NickFinishEvent;

@EventHandler(priority = HandlerPriority.HIGH)
@EqualsAndHashCode(callSuper = false)
@Getter
public class TeamEventHandler extends BukkitHandler {

    // Encoded string table, decoded once when the class is loaded
    private static String[] strings;

    /**
     * Read only by toString through the Lombok getter; the generated equals and hashCode use this
     * field alone, since callSuper is false and the static table is excluded.
     */
    private final TeamAdapter teamAdapter;

    static {
        // Runs before any instance exists, so the event methods can index the table without
        // meeting a null array.
        initStrings();
    }

    public TeamEventHandler(TeamAdapter teamAdapter) {
        this.teamAdapter = teamAdapter;
    }

    private static void initStrings() {
        strings = new String[5];
        strings[0] = decryptDes("", "");
        strings[1] = decryptWithHashedKey("", "");
        strings[2] = decryptWithHashedKey("",
                "");
        strings[3] = decryptWithHashedKey("", "");
        strings[4] = decryptXor("", "");
    }

    /**
     * Hashes the key with the named digest, uses the whole hash as the secret key, and decrypts
     * the Base64-decoded input; any failure prints the trace and returns null, which leaves that
     * table entry null.
     */
    private static String decryptWithHashedKey(String encoded, String key) {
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

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so only the first 8 digest bytes are kept.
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

    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats: with a 3-char key, characters 0, 1, 2 and 3 use key characters 0,
            // 1, 2 and 0.
            decoded.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    @Override
    public void onPlayerDamageByPlayer(BukkitAPIPlayer player, BukkitAPIPlayer damager, EntityDamageEvent event) {
        // A ClassCastException anywhere below ends the handler without notice; if it is thrown
        // after the cancel, the hit stays cancelled.
        try {
            if (!player.getGamePlayer().hasTeam()) return;// Check if PLAYER IS IN A TEAM
            if (!damager.getGamePlayer().hasTeam()) return; //Check if DAMAGER IS IN A TEAM
            if (!damager.getGamePlayer().getTeam().equals(player.getGamePlayer().getTeam()))
                return; // Check if both of the players are in the same team
            if (!damager.getGamePlayer().getTeam().isFriendlyFire()) return; // Check if the team has friendly fire

            event.setCancelled(true); // If Conditions are met cancel the event

            // Self-damage is still cancelled above but never sends a message.
            if (!damager.equals(player) && !damager.getDelayedActionTask(strings[0]).isBlocked()) { // If Damagers action is not blocked already

                damager.getDelayedActionTask(strings[1]).use(30L); // Block Player from using task again for a while
                damager.sendMessage(damager.getPrefix() +
                        strings[2]); // And tell Player info message

            }
        } catch (ClassCastException ignored) {} // Just Catch Cast exceptions
    }

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {
        // Without a loaded game API there is no team state to update, so the quit is ignored.
        if (!GameAPI.hasGameApi()) return;
        if (!player.getGamePlayer().isInTeam()) return;

        player.getGamePlayer().getTeam().leaveTeam(player.getGamePlayer());
    }

    @Override
    public void onPlayerNickUpdate(BukkitAPIPlayer player, NickFinishEvent event) {
        // Refreshes each registered team inventory, whatever the class key, so the new nickname
        // shows in all of them.
        net.galrevik.gameapi.teams.TeamInventory.getInventories().forEach((aClass, inventory) -> inventory.update());
    }

    @Override
    public String toString() {
        // A null table entry is joined as the text null rather than throwing.
        return strings[3] + getTeamAdapter() + strings[4];
    }

}
