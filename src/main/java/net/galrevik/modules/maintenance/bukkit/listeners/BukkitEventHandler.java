/*
 * Blocks player logins while the maintenance module is active, unless a bypass applies, and
 * rejects the rest with a colored message built from network constants, the maintenance reason and
 * end text. The static initializer builds an index table and then a string table once, and the
 * three helpers turn Base64 text plus a key into each entry.
 */
package net.galrevik.modules.maintenance.bukkit.listeners;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.maintenance.MaintenanceModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.DefaultConstants;

import org.bukkit.event.player.PlayerLoginEvent;

@EventHandler(priority = HandlerPriority.LOW)
public class BukkitEventHandler extends BukkitHandler {

    /**
     * Holds 0 through 12 at matching positions; every table lookup and the cipher mode read it, so
     * it must be filled before strings.
     */
    private static int[] indexes;
    private static String[] strings;

    @Override
    public void onPlayerLogin(BukkitAPIPlayer bukkitAPIPlayer, PlayerLoginEvent event) {
        if (MaintenanceModule.getInstance().isActive()) {
            // Bypass checks run in order: any server whose name begins with the first entry, then
            // super accounts, then holders of the second entry's permission, unless close mode
            // removes that permission bypass.
            if (Core.getInstance().getName().startsWith(strings[indexes[0]])) return;
            if (bukkitAPIPlayer.getHandle().isSuperAccount()) return;
            if (bukkitAPIPlayer.hasPermission(strings[indexes[1]]) && !MaintenanceModule.getInstance().isCloseMode())
                return;

            String kickReason = DefaultConstants.COLOR_1 + DefaultConstants.FIRST_NETWORK_NAME + DefaultConstants.COLOR_2 + DefaultConstants.SECOND_NETWORK_NAME +
                    strings[indexes[2]] + DefaultConstants.COLOR_1 + strings[indexes[3]] +
                    DefaultConstants.COLOR_1 + strings[indexes[4]] +
                    DefaultConstants.COLOR_1 + strings[indexes[5]] +
                    DefaultConstants.COLOR_1 + strings[indexes[6]] +
                    DefaultConstants.COLOR_1 + MaintenanceModule.getInstance().getReason() + strings[indexes[7]] +
                    DefaultConstants.COLOR_1 + MaintenanceModule.getInstance().getEndString(indexes[1] != 0) + strings[indexes[8]] +
                    DefaultConstants.COLOR_1 + strings[indexes[9]] +
                    DefaultConstants.COLOR_1 + strings[indexes[10]] + DefaultConstants.NETWORK_NAME_WITH_DOT + strings[indexes[11]];
            // KICK_OTHER stops the login here and shows kickReason to the player.
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, kickReason);


            // The cloud lookup completes later; its callback kicks the same player through the
            // cloud with the identical message.
            CloudAPI.getInstance().getCloudPlayerManager().getCloudPlayer(bukkitAPIPlayer.getUniqueId()).then(result -> result.kick(kickReason));
        }

    }

    // Decodes the encoded string table used by the handler
    private static void initStrings() {
        // indexes[12] is 12, sizing the table for entries 0 to 11, each set once below.
        strings = new String[indexes[12]];
        strings[indexes[0]] = aesDecrypt("", "");
        strings[indexes[1]] = aesDecrypt("", "");
        strings[indexes[2]] = xorDecrypt("", "");
        strings[indexes[3]] = xorDecrypt("", "");
        strings[indexes[4]] = desEncrypt("", "");
        strings[indexes[5]] = desEncrypt("", "");
        strings[indexes[6]] = desEncrypt("", "");
        strings[indexes[7]] = desEncrypt("", "");
        strings[indexes[8]] = xorDecrypt("", "");
        strings[indexes[9]] = xorDecrypt("", "");
        strings[indexes[10]] = desEncrypt("", "");
        strings[indexes[11]] = xorDecrypt("", "");
    }

    private static void initIndexes() {
        indexes = new int[13];
        indexes[0] = 0;
        // The lengths of one, two and three spaces give 1, 2 and 3, so each slot equals its
        // position.
        indexes[1] = " ".length();
        indexes[2] = "  ".length();
        indexes[3] = "   ".length();
        indexes[4] = 4;
        indexes[5] = 5;
        indexes[6] = 6;
        indexes[7] = 7;
        indexes[8] = 8;
        indexes[9] = 9;
        indexes[10] = 10;
        indexes[11] = 11;
        indexes[12] = 12;
    }

    static {
        // initIndexes must run first because initStrings and the helpers read indexes.
        initIndexes();
        initStrings();
    }

    private static String aesDecrypt(String input, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher outputStream = Cipher.getInstance("");
            // indexes[2] is 2, the value of Cipher.DECRYPT_MODE.
            outputStream.init(indexes[2], secretKeySpec);
            return new String(outputStream.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure in hashing, cipher setup or decoding is printed and the entry becomes null
            // instead of stopping class initialization.
            e.printStackTrace();
            return null;
        }
    }


    private static String desEncrypt(String input, String key) {
        try {
            // The key is the key text's digest cut to its first 8 bytes (indexes[8]), the length
            // DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), indexes[8]), "DES");
            Cipher outputStream = Cipher.getInstance("DES");
            outputStream.init(indexes[2], secretKeySpec);
            return new String(outputStream.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String xorDecrypt(String input, String key) {
        // After Base64 decoding, each character is XORed with the key character at its position
        // modulo key length; with a three-character key, character 4 uses key character 1.
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder outputStream = new StringBuilder();
        char[] keyChar = key.toCharArray();
        int j = indexes[0];
        char[] inputArray = input.toCharArray();
        int i = inputArray.length;
        int inputIndex = indexes[0];
        while (inputIndex < i) {
            char c = inputArray[inputIndex];
            outputStream.append((char) (c ^ keyChar[j % keyChar.length]));
            ++j;
            ++inputIndex;
        }
        return String.valueOf(outputStream);
    }

}
