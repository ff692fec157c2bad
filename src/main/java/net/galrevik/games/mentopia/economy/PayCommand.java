/*
 * Implements a pay command on the ACF command framework that moves money from the sender's game
 * balance to another player's balance. onPay looks up the sender and the target through the server
 * API. It rejects paying oneself, an unknown target, an amount below 1 and an amount above the
 * sender's balance; otherwise it debits the sender and credits the target. Every reply text comes
 * from a static string table filled once at class load by three decoding helpers. The index array
 * that those helpers and onPay read is filled first, and the static initializer keeps that order.
 */
package net.galrevik.games.mentopia.economy;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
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
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("pay")
public class PayCommand extends BaseCommand
{

    /**
     * Index table in which slot i holds i. It is used for message indices, array sizes, the cipher
     * mode and the DES key length.
     */
    private static int[] intConstants;
    /**
     * Reply texts. onPay reads slots 0 to 3 for rejections and slots 4 to 11 for the two success
     * messages.
     */
    private static String[] stringTable;

    /**
     * The order matters. initStringTable sizes the table from intConstants[12], and the decrypt
     * helpers read intConstants[2] and [8], so the index table must exist first or loading fails.
     */
    static
    {
        initIntConstants();
        initStringTable();
    }

    private static boolean isNull(Object object)
    {
        return object == null;
    }

    // Message texts, decoded once at class load
    private static void initStringTable()
    {
        // Sized to 12, so indices 0 to 11 are valid.
        stringTable = new String[intConstants[12]];
        PayCommand.stringTable[intConstants[0]] = decodeXor("", "");
        PayCommand.stringTable[intConstants[1]] = decodeXor("", "");
        PayCommand.stringTable[intConstants[2]] = PayCommand.decryptDes("", "");
        PayCommand.stringTable[intConstants[3]] = PayCommand.decryptWithDigestKey("", "");
        PayCommand.stringTable[intConstants[4]] = PayCommand.decryptWithDigestKey("", "");
        PayCommand.stringTable[intConstants[5]] = decodeXor("", "");
        PayCommand.stringTable[intConstants[6]] = decodeXor("", "");
        PayCommand.stringTable[intConstants[7]] = PayCommand.decryptDes("", "");
        PayCommand.stringTable[intConstants[8]] = PayCommand.decryptDes("", "");
        PayCommand.stringTable[intConstants[9]] = PayCommand.decryptDes("", "");
        PayCommand.stringTable[intConstants[10]] = PayCommand.decryptWithDigestKey("", "");
        PayCommand.stringTable[intConstants[11]] = decodeXor("", "");
    }

    @CommandCompletion("@displayedPlayers")
    @Default
    @Syntax("<Spieler> <Dollar>")
    @Description("Zahle einem Spieler Geld")
    public static void onPay(CommandSender sender, String targetName, Integer amount)
    {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        // Both checks ignore case, so a target name that matches the sender's account name or
        // display name in any casing is treated as self-payment and gets message 0.
        if (!apiPlayer.getName().equalsIgnoreCase(targetName) && !apiPlayer.getDisplayName().equalsIgnoreCase(targetName))
        {
            // The second argument is false because intConstants[0] is 0.
            APIPlayer realPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, PayCommand.intConstants[0] != 0);
            if (!isNull(realPlayer))
            {
                // Amounts below 1 are refused with message 2, so 0 is rejected while 1 is
                // accepted.
                if (!isLessThan(amount.intValue(), PayCommand.intConstants[1]))
                {
                    final LandPlayer player = Mentopia.getInstance().getGamePlayer(apiPlayer.getUniqueId());
                    // Refuses only when the balance is below the amount. A balance of 20 with an
                    // amount of 30 compares to -1 and gets message 3; a balance of 30 with an
                    // amount of 30 compares to 0 and is allowed, leaving 0.
                    if (!isNegative(PayCommand.compareDoubles(player.getMentopiaPlayer().getEconomy(), amount.intValue())))
                    {
                        // The sender is debited before the target is credited. With a balance of
                        // 100 and an amount of 30, the sender is left with 70 and the target gains
                        // 30.
                        player.getMentopiaPlayer().setEconomy(player.getMentopiaPlayer().getEconomy() - amount.intValue());
                        final LandPlayer targetLand = Mentopia.getInstance().getGamePlayer(realPlayer.getUniqueId());
                        targetLand.getMentopiaPlayer().setEconomy(targetLand.getMentopiaPlayer().getEconomy() + amount.intValue());
                        // The sender's confirmation interleaves texts 4 to 7 with the amount, the
                        // target's rank name and the target's name.
                        apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(PayCommand.stringTable[PayCommand.intConstants[4]]).append(amount).append(PayCommand.stringTable[PayCommand.intConstants[5]]).append(realPlayer.getRank(PayCommand.intConstants[0] != 0).getName()).append(PayCommand.stringTable[PayCommand.intConstants[6]]).append(realPlayer.getName()).append(PayCommand.stringTable[PayCommand.intConstants[7]])));
                        // The target's notice mirrors the sender's, using texts 8 to 11 with the
                        // sender's rank name and name.
                        realPlayer.sendMessage(String.valueOf(new StringBuilder().append(realPlayer.getPrefix()).append(PayCommand.stringTable[PayCommand.intConstants[8]]).append(amount).append(PayCommand.stringTable[PayCommand.intConstants[9]]).append(apiPlayer.getRank(PayCommand.intConstants[0] != 0).getName()).append(PayCommand.stringTable[PayCommand.intConstants[10]]).append(apiPlayer.getName()).append(PayCommand.stringTable[PayCommand.intConstants[11]])));
                    }
                    else
                    {
                        apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(PayCommand.stringTable[PayCommand.intConstants[3]])));
                    }
                }
                else
                {
                    apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(PayCommand.stringTable[PayCommand.intConstants[2]])));
                }
            }
            else
            {
                apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(PayCommand.stringTable[PayCommand.intConstants[1]])));
            }
        }
        else
        {
            apiPlayer.sendMessage(String.valueOf(new StringBuilder().append(apiPlayer.getPrefix()).append(PayCommand.stringTable[PayCommand.intConstants[0]])));
        }
    }

    /**
     * Base64-decodes the message, then decrypts it with a key built from a digest of the secret.
     * It returns null on any failure.
     */
    private static String decryptWithDigestKey(final String message, final String secret)
    {
        try
        {
            final SecretKeySpec signingKey = new SecretKeySpec(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher mac = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            mac.init(PayCommand.intConstants[2], signingKey);
            return new String(mac.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            // The failure is only printed, so callers receive null as the table entry.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Three-way comparison returning -1, 0 or 1. If either value is NaN, both tests fail and the
     * result is 1, so onPay lets the payment through.
     */
    private static int compareDoubles(double n, double n2)
    {
        return (n < n2) ? -1 : ((n == n2) ? 0 : 1);
    }

    private static boolean isNegative(int n)
    {
        return n < 0;
    }

    /**
     * Reverses a Base64 plus repeating-key XOR encoding and returns the decoded text.
     */
    private static String decodeXor(String input, final String xorKey)
    {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder out = new StringBuilder();
        final char[] key = xorKey.toCharArray();
        int index = PayCommand.intConstants[0];
        final char[] chars = input.toCharArray();
        final int length = chars.length;
        int position = PayCommand.intConstants[0];
        while (isLessThan(position, length))
        {
            final char current = chars[position];
            // The key cycles by index modulo its length. With a key of length 3, position 4 uses
            // key[1]. An empty key makes the modulo throw.
            out.append((char)(current ^ key[index % key.length]));
            ++index;
            ++position;
            if (-" ".length() != -" ".length())
            {
                return null;
            }
        }
        return String.valueOf(out);
    }

    /**
     * Shows the ACF-generated help, with an optional page argument.
     */
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public static void onHelp(CommandHelp help)
    {
        help.showHelp();
    }

    private static void initIntConstants()
    {
        // Thirteen slots, 0 to 12, each set to its own index below.
        intConstants = new int[13];
        PayCommand.intConstants[0] = 0;
        PayCommand.intConstants[1] = 1;
        PayCommand.intConstants[2] = 2;
        PayCommand.intConstants[3] = 3;
        PayCommand.intConstants[4] = 4;
        PayCommand.intConstants[5] = 5;
        PayCommand.intConstants[6] = 6;
        PayCommand.intConstants[7] = 7;
        PayCommand.intConstants[8] = 8;
        PayCommand.intConstants[9] = 9;
        PayCommand.intConstants[10] = 10;
        PayCommand.intConstants[11] = 11;
        PayCommand.intConstants[12] = 12;
    }

    private static boolean isLessThan(int n, int n2)
    {
        return n < n2;
    }

    /**
     * Like decryptWithDigestKey, but with DES. The digest is cut to 8 bytes, the DES key length,
     * taken from intConstants[8].
     */
    private static String decryptDes(final String message, final String secret)
    {
        try
        {
            // Arrays.copyOf keeps only the first 8 bytes of the digest.
            final SecretKeySpec signingKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secret.getBytes(StandardCharsets.UTF_8)), PayCommand.intConstants[8]), "DES");
            final Cipher mac = Cipher.getInstance("DES");
            mac.init(PayCommand.intConstants[2], signingKey);
            return new String(mac.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

}
