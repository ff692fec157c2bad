/*
 * Implements the coins/coin command with a help subcommand and a default handler. The handler
 * shows either the sender's own balance or, given a name, another player's rank, name and coins. A
 * name is resolved to a UUID through the unique-id fetcher and then to an APIPlayer, and an
 * unresolved name yields an error message instead. Reply text comes from a seven-entry messages
 * array filled during class initialization by three decoders (repeating-key XOR, DES, and a
 * digest-keyed cipher), indexed by values built beforehand in intConstants.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl.coins;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("coins|coin")
public class CoinsCommand extends BaseCommand {

    /**
     * showHelp prints the help page that the command framework builds from this class's annotated
     * subcommands.
     */
    @Description("Erhalte eine Hilfe")
    @HelpCommand
    @Syntax("[Seite]")
    public static void onHelp(CommandHelp commandHelp) {
        commandHelp.showHelp();
    }

    /**
     * Runs when no subcommand matches, and name is null when the argument is omitted. Unlike
     * TeamCommand, the lookups here run directly on the calling thread.
     */
    @Description("Coins auflisten")
    @Default
    @CommandCompletion("@displayedPlayers")
    @Syntax("[Spieler]")
    public static void onCoins(CommandSender sender, @Optional String name) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        if (isNull(name)) {
            // The sender's own balance is framed as messages[0] + coins + messages[1].
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[0] + apiPlayer.getCoins() + messages[1]);
        } else {
            // intConstants[0] evaluates to 0, so the flag passed here is false, as it is for
            // getRank below.
            UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, intConstants[0] != 0);
            if (isNull(uniqueId)) {
                // A null UUID means the name could not be resolved, and only messages[2] is sent.
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[2]);
            } else {
                APIPlayer target = Core.getInstance().getAPIPlayer(uniqueId);
                // The reply interleaves messages[3] through [6] with the target's rank name,
                // player name and coin count.
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[3] + target.getRank(intConstants[0] != 0).getName() + messages[4] + target.getName() + messages[5] + target.getCoins() + messages[6]);
            }
        }
    }

    private static int[] intConstants;
    private static String[] messages;

    static {
        initConstants();
        initMessages();
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    private static boolean isBelow(int n, int n2) {
        return n < n2;
    }

    // Base64-decodes the text and XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int start = 0;
        int keyIndex = start;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = start;
        while (isBelow(i, length)) {
            char c = chars[i];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
            if ("  ".length() <= 0) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    private static void initConstants() {
        intConstants = new int[9];
        // 0x30 ^ 0x6d and 0x3d ^ 0x60 are both 0x5d, so masking one with the complement of the
        // other gives 0.
        CoinsCommand.intConstants[0] = (0x30 ^ 0x6d) & ~(0x3d ^ 0x60);
        CoinsCommand.intConstants[1] = " ".length();
        CoinsCommand.intConstants[2] = "  ".length();
        CoinsCommand.intConstants[3] = "   ".length();
        // Entries 1 to 6 hold the values 1 to 6 (0x23 ^ 0x27 = 4, 0x62 ^ 0x67 = 5, 0x11 ^ 0x17 =
        // 6), so message slot i is always written through intConstants[i].
        CoinsCommand.intConstants[4] = 0x23 ^ 0x27;
        CoinsCommand.intConstants[5] = 0x62 ^ 0x67;
        CoinsCommand.intConstants[6] = 0xe ^ 0x1f ^ (3 ^ 0x14);
        // Addition and subtraction bind tighter than XOR, so the left side sums to 191 and the
        // right to 184. 191 ^ 184 is 7, the size of the messages array.
        CoinsCommand.intConstants[7] = 34 + 55 - -24 + 78 ^ 140 + 95 - 146 + 95;
        // 0x6d ^ 0x62 is 0x0f and 0xbe ^ 0xb9 is 0x07, giving 8, the DES key length used in
        // decryptDes.
        CoinsCommand.intConstants[8] = 0x6d ^ 0x62 ^ (0xbe ^ 0xb9);
    }

    private static void initMessages() {
        // The array has seven slots, 0 through 6, and each is filled exactly once below by a fixed
        // decoder.
        messages = new String[intConstants[7]];
        CoinsCommand.messages[intConstants[0]] = xorDecode("", "");
        CoinsCommand.messages[intConstants[1]] = decryptDes("", "");
        CoinsCommand.messages[intConstants[2]] = decryptDes("", "");
        CoinsCommand.messages[intConstants[3]] = decryptDefault("", "");
        CoinsCommand.messages[intConstants[4]] = decryptDefault("", "");
        CoinsCommand.messages[intConstants[5]] = xorDecode("", "");
        CoinsCommand.messages[intConstants[6]] = decryptDes("", "");
    }

    // Decrypts the Base64 text with DES, keyed by the truncated digest of the given key
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts or zero-pads the digest to intConstants[8] = 8 bytes, the key
            // size DES requires.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts the Base64 text with a key derived from the digest of the given key
    private static String decryptDefault(String encoded, String key) {
        try {
            // Unlike decryptDes, this uses the full digest as key material, so its length must
            // suit the chosen cipher.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
