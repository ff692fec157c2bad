/*
 * Stops a player from creating a land when they already belong to as many lands as the limit
 * allows, and sends a prefixed refusal message. The message is decrypted into MESSAGES once at
 * class load. NUMBERS gives its slot, the land limit and the DES key length.
 */
package net.galrevik.games.mentopia.listeners;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.angeschossen.lands.api.events.LandCreateEvent;

import net.galrevik.serverapi.Core;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class LandCreateListener implements Listener {

    private static final String[] MESSAGES = new String[1];
    // message index, land limit, DES key length
    private static final int[] NUMBERS = new int[]{0, 1, 8};

    // Decodes a Base64, DES-encrypted string with a key derived from the given password
    private static String decrypt(String encrypted, String key) {
        try {
            // The digest of the password is truncated or zero-padded to NUMBERS[2] bytes, 8 here,
            // to form the DES key.
            var sk = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), NUMBERS[2]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception has been printed, so the stored message is null in that
        // case.
        return null;
    }

    static {
        // Runs once at class load, before any create event is handled.
        MESSAGES[NUMBERS[0]] = decrypt("",
                "");
    }


    @EventHandler
    public void onCreate(LandCreateEvent event) {
        var player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getLandPlayer().getUID());
        // With the limit at 1, a player with any land already gets the creation cancelled, and
        // only a player with none may create one.
        if (event.getLandPlayer().getLands().size() >= NUMBERS[1]) {
            event.setCancelled(true);
            player.sendMessage(player.getPrefix() + MESSAGES[NUMBERS[0]]);
        }
    }

}
