package net.galrevik.serverapi.internal.commands.bukkit.impl.coins;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Subcommand;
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

@CommandAlias("coinscontrol|coinsc|coinc|coincontrol")
@CommandPermission("system.coins.control")
public class CoinsControlCommand extends BaseCommand {

    @Default
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    @Subcommand("set")
    @Description("Coins setzen")
    @CommandPermission("system.coins.control.set")
    @Syntax("<Spieler> <Coins>")
    @CommandCompletion("@displayedPlayers")
    public static void onSet(final CommandSender sender, final String name, final Integer coins) {
        final APIPlayer player = Core.getInstance().getBySender(sender);
        final UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, false);
        if (uuid == null) {
            player.sendMessage(player.getPrefix() + messages[0]);
            return;
        }
        final APIPlayer targetPlayer = Core.getInstance().getAPIPlayer(uuid);
        targetPlayer.setCoins(coins);
        player.sendMessage(player.getPrefix() + (messages[1]) + targetPlayer.getRank(false).getName()
            + (messages[2]) + targetPlayer.getName() + (messages[3])
            + coins + (messages[4]));
        if (targetPlayer.isConnected()) {
            targetPlayer.getDatabasePlayer().updateCache((messages[5]));
        }
    }

    @Subcommand("add")
    @Description("Coins hinzufügem")
    @CommandPermission("system.coins.control.add")
    @Syntax("<Spieler> <Coins>")
    @CommandCompletion("@displayedPlayers")
    public static void onAdd(final CommandSender sender, final String name, final Integer coins) {
        final APIPlayer player = Core.getInstance().getBySender(sender);
        final UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, false);
        if (uuid == null) {
            player.sendMessage(player.getPrefix() + (messages[6]));
            return;
        }
        final APIPlayer targetPlayer = Core.getInstance().getAPIPlayer(uuid);
        targetPlayer.addCoins(coins);
        player.sendMessage(player.getPrefix() + (messages[7]) + targetPlayer.getRank(false).getName()
            + (messages[8]) + targetPlayer.getName() + (messages[9])
            + coins + (messages[10]));
        if (targetPlayer.isConnected()) {
            targetPlayer.getDatabasePlayer().updateCache((messages[11]));
        }
    }

    @Subcommand("remove")
    @Description("Coins entfernen")
    @CommandPermission("system.coins.control.remove")
    @Syntax("<Spieler> <Coins>")
    @CommandCompletion("@displayedPlayers")
    public static void onRemove(final CommandSender sender, final String name, final Integer coins) {
        final APIPlayer player = Core.getInstance().getBySender(sender);
        final UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, false);
        if (uuid == null) {
            player.sendMessage(player.getPrefix() + (messages[12]));
            return;
        }
        final APIPlayer targetPlayer = Core.getInstance().getAPIPlayer(uuid);
        if (targetPlayer.getCoins() - coins < 0) {
            player.sendMessage(player.getPrefix() + (messages[13]));
            return;
        }
        targetPlayer.removeCoins(coins);
        player.sendMessage(player.getPrefix() + (messages[14]) + targetPlayer.getRank(false).getName()
            + (messages[15]) + targetPlayer.getName() + (messages[16])
            + coins + (messages[17]));
        if (targetPlayer.isConnected()) {
            targetPlayer.getDatabasePlayer().updateCache((messages[18]));
        }
    }

    // Decrypts a Base64 DES payload; the key is the first 8 bytes of the digested secret.
    private static String decryptDes(String encryptedStr, String secret) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(secret.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedStr.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String decryptXor(String encryptedStr, String secretKey) {
        encryptedStr = new String(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        int keyIndex = intConstants[0];
        for (char character : encryptedStr.toCharArray()) {
            stringBuilder.append((char) (character ^ secretKey.toCharArray()[keyIndex % secretKey.length()]));
            keyIndex++;
        }
        return String.valueOf(stringBuilder);
    }

    private static void initMessages() {
        messages = new String[intConstants[19]];
        messages[intConstants[0]] = decryptCipher("", "");
        messages[intConstants[1]] = decryptXor("", "");
        messages[intConstants[2]] = decryptXor("", "");
        messages[intConstants[3]] = decryptCipher("", "");
        messages[intConstants[4]] = decryptXor("", "");
        messages[intConstants[5]] = decryptDes("", "");
        messages[intConstants[6]] = decryptXor("", "");
        messages[intConstants[7]] = decryptDes("", "");
        messages[intConstants[8]] = decryptXor("", "");
        messages[intConstants[9]] = decryptDes("", "");
        messages[intConstants[10]] = decryptDes("", "");
        messages[intConstants[11]] = decryptDes("", "");
        messages[intConstants[12]] = decryptDes("", "");
        messages[intConstants[13]] = decryptDes("", "");
        messages[intConstants[14]] = decryptDes("", "");
        messages[intConstants[15]] = decryptDes("", "");
        messages[intConstants[16]] = decryptDes("", "");
        messages[intConstants[17]] = decryptXor("", "");
        messages[intConstants[18]] = decryptXor("", "");
    }

    // Decrypts a Base64 payload with a key made from the full digest of the secret.
    private static String decryptCipher(String encryptedStr, String secret) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(secret.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedStr.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isNull(final Object object) {
        return object == null;
    }

    private static boolean isLessThan(final int value, final int bound) {
        return (value < bound);
    }

    private static boolean isNegative(int value) {
        return (value < 0);
    }

    private static boolean isZero(final int value) {
        return (value == 0);
    }

    private static void initIntConstants() {
        intConstants = new int[20];
        intConstants[0] = ('!' ^ 'A') & ~('l' ^ '\f');
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = ('\t' ^ '\r');
        intConstants[5] = ('\u0011' ^ '6' ^ ('\u0010' ^ '2'));
        intConstants[6] = ('\u009b' ^ '\u0084' ^ ('\u001d' ^ '\u0004'));
        intConstants[7] = ('\u0011' ^ '\u0016');
        intConstants[8] = 92 + 95 - 109 + 59 ^ 104 + 43 - 128 + 110;
        intConstants[9] = ('\u0010' ^ '\u0019');
        intConstants[10] = ('\u001f' ^ '\u0015');
        intConstants[11] = 70 + 25 - -45 + 46 ^ 19 + 58 - -28 + 72;
        intConstants[12] = ('\u0097' ^ 'Á' ^ ('\u0011' ^ 'K'));
        intConstants[13] = 94 + 169 - 123 + 50 ^ 18 + 124 - 102 + 139;
        intConstants[14] = ('\u0091' ^ '\u009f');
        intConstants[15] = ('»' ^ '´');
        intConstants[16] = 56 ^ 40;
        intConstants[17] = 63 + 121 - 166 + 146 ^ 62 + 46 - -30 + 43;
        intConstants[18] = 91 + 1 - 5 + 65 ^ 57 + 60 - 101 + 122;
        intConstants[19] = ('\u0090' ^ '\u0083');
    }


    private static String[] messages;
    private static int[] intConstants;

    static {
        initIntConstants();
        initMessages();
    }

}
