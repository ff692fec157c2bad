/*
 * Rejects sign edits whose text is too large by cancelling the event and logging the player's name
 * with a reason message. A static block fills an integer table, which holds limits, array indices
 * and cipher settings, and then decrypts the reason messages. onSignChange checks each line
 * against those limits.
 */
package net.galrevik.modules.anticrash.listener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class SignChangeListener implements Listener {

    /**
     * Filled once by initConstants; every other member reads its limits, indices and cipher
     * settings from here.
     */
    private static int[] constants;
    private static String[] messages;

    private static String decrypt(String data, String key)
    {
        try
        {
            final MessageDigest sha = MessageDigest.getInstance("");
            final byte[] digestOfPassword = sha.digest(key.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest, or pads it with zeros, to constants[5] bytes to
            // form the key material.
            final byte[] keyBytes = Arrays.copyOf(digestOfPassword, constants[5]);
            final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[4], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // Any failure returns null, so a message entry may be null and the log line then ends
            // in "null".
            e.printStackTrace();
        }

        return null;
    }

    private static void initConstants()
    {
        constants = new int[6];
        constants[0] = "   ".length() & ~"   ".length();
        constants[1] = 0x35 ^ 0x1b;
        constants[2] = " ".length();
        constants[3] = 0x71 ^ 0x53;
        constants[4] = "  ".length();
        constants[5] = 0xbe ^ 0xb6;
    }

    private static void initMessages()
    {
        // The array size must exceed both constants[0] and constants[2], which index it below.
        messages = new String[constants[4]];
        messages[constants[0]] = decrypt("", "");
        messages[constants[2]] = decrypt("", "");
    }

    /**
     * LOWEST runs before other listeners, and already-cancelled edits are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        String[] lines = event.getLines();
        for (String line : lines) {
            // Character count is tested first; the UTF-8 byte count then catches multi-byte text
            // that is short in characters.
            if (line.length() >= constants[1]) {
                event.setCancelled(constants[2] != 0);
                Logger.info(player.getName() + messages[constants[0]]);
                // Only the first offending line is logged, so each event yields at most one log
                // entry.
                break;
            } else if (line.getBytes(StandardCharsets.UTF_8).length > constants[3]) {
                event.setCancelled(constants[2] != 0);
                Logger.info(player.getName() + messages[constants[2]]);
                break;
            }
        }
    }

    static
    {
        // Constants must exist first, because initMessages and decrypt index into them.
        initConstants();
        initMessages();
    }
}
