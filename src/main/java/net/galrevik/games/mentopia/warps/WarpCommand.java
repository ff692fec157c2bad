/*
 * Provides the warp command: a help entry, a list subcommand and a default subcommand that
 * teleports a player to a named warp. The three texts it prints are decoded into MESSAGES once at
 * class load, one through a Base64 XOR decoding and two through DES decryption. Teleporting goes
 * through the plugin's warp manager, but only after the sender has been confirmed as a player and
 * the warp as existing.
 */
package net.galrevik.games.mentopia.warps;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.serverapi.Core;

import org.bukkit.command.CommandSender;

@CommandAlias("warp|warp")
public class WarpCommand extends BaseCommand {

    private static final String[] MESSAGES = new String[3];
    // message indices and DES key length
    private static final int[] NUMBERS = new int[]{0, 1, 2, 8};

    // Decodes a Base64, DES-encrypted string with a key derived from the given password
    private static String decrypt(String encrypted, String key) {
        try {
            // The digest is cut or zero-padded to NUMBERS[3] bytes, 8 here, the key size DES
            // takes.
            var sk = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), NUMBERS[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Decodes a Base64 string and XORs it with the repeated key
    private static String xorDecode(String encoded, String key) {
        // The bytes are turned back into UTF-8 text first, so the XOR below works on characters
        // rather than raw bytes.
        encoded = new String(Base64.getDecoder().decode((encoded).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        var result = new StringBuilder();
        var keyChars = key.toCharArray();
        var keyIndex = NUMBERS[0];
        for (var c : encoded.toCharArray())
            result.append((char) (c ^ keyChars[keyIndex++ % keyChars.length]));
        return String.valueOf(result);
    }

    static {
        MESSAGES[NUMBERS[0]] = xorDecode("",
                "");
        MESSAGES[NUMBERS[1]] = decrypt("",
                "");
        MESSAGES[NUMBERS[2]] = decrypt("",
                "");
    }

    @HelpCommand
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    @Subcommand("list")
    @Description("Liste alle Warps auf")
    public static void onList(CommandSender sender) {
        var player = Core.getInstance().getBySender(sender);
        // The reply is the prefix, the first message, the player's arrow and then the second
        // message, in that order.
        player.sendMessage(player.getPrefix() + MESSAGES[NUMBERS[0]] + player.getArrow() + MESSAGES[NUMBERS[1]]);
    }

    @Default
    @CommandCompletion("@warps")
    @Description("Gelange zu einem Warp")
    @Syntax("<Warp>")
    public static void onWarp(CommandSender sender, String warpName) {
        var player = Core.getInstance().getBySender(sender);
        // A console sender cannot be teleported, so it gets the player-only notice and the command
        // stops.
        if (player.isConsole()) {
            player.sendOnlyPlayer();
            return;
        }

        if (!Mentopia.getInstance().getWarpManager().existsWarp(warpName)) {
            // The literal 2 is the same slot as NUMBERS[2], the message for an unknown warp name.
            player.sendMessage(player.getPrefix() + MESSAGES[2]);
            return;
        }

        Mentopia.getInstance().getWarpManager().teleportWarp(((LandPlayer) player.bukkit().getGamePlayer()), warpName, true);

    }

}
