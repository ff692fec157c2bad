/*
 * On player join, looks up the game player registered for the joining UUID, sends them a message
 * ending with their builder rank name, and sets a gold name tag carrying the rank's tab prefix for
 * all online players. The static block must fill ints before strings, because the string table's
 * size and indices and both decoders read ints; every handler call relies on that class-load order
 * having completed.
 */
package net.galrevik.games.publicbuildserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.nametags.NameTagData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.player.PlayerJoinEvent;

public class BukkitEventHandler extends BukkitHandler {

    @Override
    public void onPlayerJoin(BukkitAPIPlayer bukkitPlayer, PlayerJoinEvent event) {
        // The lookup result is used without a null check, so a game player must already exist for
        // this UUID when the join event fires.
        PublicBuildServerPlayer apiPlayer = PublicBuildServer.getInstance().getGamePlayer(bukkitPlayer.getUniqueId());

        apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[ints[0]] + apiPlayer.getBuilderRank().getName());

        BuilderRank rank = apiPlayer.getBuilderRank();

        NameTagData nameTagData = new NameTagData(
                bukkitPlayer.getShortUniqueId(),
                rank.getRank().getTabPrefix(),
                strings[ints[1]],
                ChatColor.GOLD,
                ints[0] != 0);

        // Both calls pass the same tag data and the same online-player collection and differ only
        // in the third boolean argument.
        apiPlayer.getBukkitAPIPlayer().getNameTag().setTag(nameTagData, Bukkit.getOnlinePlayers(), ints[1] != 0, ints[1] != 0);
        apiPlayer.getBukkitAPIPlayer().getNameTag().setTag(nameTagData, Bukkit.getOnlinePlayers(), ints[0] != 0, ints[1] != 0);
    }

    private static String[] strings;
    private static int[] ints;

    static {
        // initInts has to run first: initStrings sizes its array with ints[2], and the decoders
        // start their loops and pick the cipher mode from ints.
        initInts();
        initStrings();
    }

    private static void initStrings() {
        strings = new String[ints[2]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decryptXor("", "");
    }

    // Base64-decodes the data, then XORs it with the repeating key
    private static String decryptXor(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decryptedString = new StringBuilder();
        char[] key_array = key.toCharArray();
        // The key index starts with the data index but runs independently, so the key wraps by
        // modulo while the data is walked once.
        int key_int = ints[0];
        char[] chars = data.toCharArray();
        int array = chars.length;
        for (int i = ints[0]; isLessThan(i, array); i++) {
            char data_char = chars[i];
            // Each character is XORed with the key character at key_int modulo key length; a
            // three-character key reuses its first character for the fourth data character.
            decryptedString.append((char) (data_char ^ key_array[key_int % key_array.length]));
            key_int++;
        }
        return String.valueOf(decryptedString);
    }

    // DES-decrypts Base64 data with a key derived from the digest of the password
    private static String decryptDes(String data, String password) {
        try {
            byte[] keyEncode = MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf truncates the digest, or zero-pads it, to exactly ints[3] bytes to
            // form the DES key.
            byte[] keyBytes = Arrays.copyOf(keyEncode, ints[3]);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is "  ".length(), which is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKey);
            byte[] cipherText = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(cipherText, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static void initInts() {
        ints = new int[4];
        ints[0] = (0x87 ^ 0x93 ^ (0x7D ^ 0x2F)) & (0x36 ^ 0x4C ^ (0x85 ^ 0xB9) ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = 0x66 ^ 0x6E;
    }

    /**
     * Plain comparison used as the XOR loop bound.
     */
    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }


}
