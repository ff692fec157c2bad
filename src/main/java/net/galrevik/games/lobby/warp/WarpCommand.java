/*
 * Handles the warp command: it resolves the sender to a server player, tells them when the named
 * warp is unknown, and otherwise asks the lobby's warp manager to teleport them. Message texts and
 * small constants come from two static tables built once when the class loads.
 */
package net.galrevik.games.lobby.warp;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.lobby.Lobby;
import net.galrevik.games.lobby.LobbyPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias(value = "warp")
public class WarpCommand extends CoreCommand {

    private static String[] strings;
    private static int[] ints;

    static {
        // Must come first, since initStrings sizes and indexes its array through ints and the
        // decoders read ints as well.
        initInts();
        initStrings();
    }

    @Default
    @CommandCompletion(value = "@warps")
    @Description(value = "Teleportiere dich zu einem Warp")
    public void onWarp(CommandSender sender, String warpName) {
        BukkitAPIPlayer player = Core.getInstance().getBySender(sender).bukkit();
        if (!(Lobby.getInstance().getWarpManager().exists(warpName))) {
            player.sendMessage("" + player.getPrefix() + strings[ints[0]] + warpName + strings[ints[1]]);
            return;
        }
        // ints[1] is 1 and ints[0] is 0, so the title animation is shown and the slower, non-fast
        // delay is used.
        Lobby.getInstance().getWarpManager().teleportWarp((LobbyPlayer) player.getGamePlayer(), warpName, ints[1] != 0, ints[0] != 0);
    }

    private static void initStrings() {
        strings = new String[ints[2]];
        strings[ints[0]] = decryptDes("", "");
        strings[ints[1]] = decodeXor("", "");
    }

    private static void initInts() {
        ints = new int[4];
        // Each bracket reduces to 70 (225 ^ 167, and 206 ^ 136 XOR -1 giving ~70), so 70 & ~70 is
        // 0.
        ints[0] = (62 + 38 - 67 + 192 ^ 135 + 51 - 165 + 146)
                & (53 + 23 - -22 + 108 ^ 17 + 97 - 47 + 69 ^ -" ".length());
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = 0xb2 ^ 0xba;
    }

    private static String decryptDes(String data, String keyText) {
        try {
            // The DES key is the digest of keyText cut or zero-padded to ints[3] = 8 bytes;
            // ints[2] = 2 below is the value of Cipher.DECRYPT_MODE.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(keyText.getBytes(StandardCharsets.UTF_8)), ints[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and yields null, so a strings entry can end up null.
            return null;
        }
    }

    /**
     * Base64-decodes the input to UTF-8 text, then XORs each character with the key cycled by
     * position: with key "ab", characters 0, 1, 2 use a, b, a.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = ints[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = ints[0];
        while (i < length) {
            char c = chars[i];
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
            if ((0xc0 ^ 0xa1 ^ (0xff ^ 0x9b)) == 0) {
                return null;
            }
        }
        return String.valueOf(sb);
    }
}
