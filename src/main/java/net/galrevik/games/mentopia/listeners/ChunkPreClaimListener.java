/*
 * Refuses a land chunk claim once the claiming player's own land already holds the chunk limit in
 * that world, and tells the player why. The refusal text is decrypted once when the class loads
 * and kept in MESSAGES. NUMBERS supplies the limit, the message slot and the DES key length.
 */
package net.galrevik.games.mentopia.listeners;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.angeschossen.lands.api.events.ChunkPreClaimEvent;

import net.galrevik.serverapi.Core;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChunkPreClaimListener implements Listener {

    /**
     * Holds the single refusal message, filled by the static initializer before any event can
     * arrive.
     */
    private static final String[] MESSAGES = new String[1];
    // chunk limit per world, message index, DES key length
    private static final int[] NUMBERS = new int[]{6, 0, 8};

    // Decodes a Base64, DES-encrypted string with a key derived from the given password
    private static String decrypt(String encrypted, String key) {
        try {
            // The password's digest is cut or zero-padded by Arrays.copyOf to NUMBERS[2] bytes,
            // which is 8 here, the key size DES takes.
            var sk = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), NUMBERS[2]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a wrong key or malformed Base64, is printed and yields null, and
        // that null is what gets stored as the message.
        return null;
    }

    @EventHandler
    public void onChunkPreClaim(ChunkPreClaimEvent event) {
        var player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getLandPlayer().getUID());
        // Players who own no land, or whose land has no chunk set for this world, are let through
        // without a limit check.
        if (event.getLandPlayer().getOwningLand() == null) return;
        if(event.getLandPlayer().getOwningLand().getChunks(event.getWorld().getWorld()) == null) return;
        // With a limit of 6, a land holding 6 chunks in this world is refused a seventh, while one
        // holding 5 may claim.
        if (event.getLandPlayer().getOwningLand().getChunks(event.getWorld().getWorld()).size() >= NUMBERS[0]) {
            event.setCancelled(true);
            player.sendMessage(player.getPrefix() + MESSAGES[NUMBERS[1]]);
        }
    }

    static {
        MESSAGES[NUMBERS[1]] = decrypt("",
                "");
    }

}
