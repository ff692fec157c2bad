/*
 * Registers the joinmetoken command (aliases joinmetokens and jmt) for showing, setting, adding
 * and removing a player's JoinMe tokens through the server API's player objects. Each handler
 * resolves the sender to an APIPlayer, and the admin handlers look up the target by name and check
 * the amount before changing the balance. Replies are built by joining the sender's prefix with
 * fixed text pieces from the static messages array, which the static initializer fills once when
 * the class loads. Each handler owns its own block of indices in that array: 0–1 for the balance,
 * 2–7 for set, 8–13 for remove and 14–19 for add.
 */
package net.galrevik.modules.joinme.commands;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("joinmetoken|joinmetokens|jmt")
public class JoinMeTokenCommand extends BaseCommand {

    /**
     * Default handler, so it runs when the command has no subcommand; it also has its own aliases.
     * It reports only the sender's own balance, placed between messages 0 and 1.
     */
    @Default
    @Description("Anzahl der JoinMe Tokens")
    @CommandAlias("tokens|token")
    public static void tokens(CommandSender sender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[0] + apiPlayer.getJoinMeTokens() + messages[1]);
    }

    /**
     * Sets an exact balance. Zero is accepted and only negative amounts are rejected, so this is
     * the way to clear a player's tokens.
     */
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler> <Tokens>")
    @CommandPermission("system.joinme.tokens.set")
    @Subcommand("set")
    public static void setTokens(CommandSender sender, String targetName, Integer amount) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, false);
        // Stops before any change when the name lookup finds no player.
        if (isNull(target)) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[2]);
            return;
        }
        if (amount < 0) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[3]);
            return;
        }
        target.setJoinMeTokens(amount);
        // Confirmation interleaves messages 4–7 with the target's rank name, player name and new
        // amount.
        apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[4] + target.getRank(true).getName() + messages[5] + target.getName() + messages[6] + amount + messages[7]);
    }

    @Subcommand("add")
    @CommandCompletion("@displayedPlayers")
    @CommandPermission("system.joinme.tokens.add")
    public static void addTokens(CommandSender sender, String targetName, Integer amount) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, false);
        if (isNull(target)) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[14]);
            return;
        }
        // Amounts below 1 are rejected, so a zero or negative add cannot act as a disguised set or
        // remove.
        if (amount < 1) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[15]);
            return;
        }
        target.addJoinMeTokens(amount);
        apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[16] + target.getRank(true).getName() + messages[17] + target.getName() + messages[18] + amount + messages[19]);
    }

    @Subcommand("remove")
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler> <Tokens>")
    @CommandPermission("system.joinme.tokens.remove")
    public static void removeTokens(CommandSender sender, String targetName, Integer amount) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, false);
        if (isNull(target)) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[8]);
            return;
        }
        if (amount < 1) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[9]);
            return;
        }
        target.removeJoinMeTokens(amount);
        apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[10] + target.getRank(true).getName() + messages[11] + target.getName() + messages[12] + amount + messages[13]);
    }

    @HelpCommand
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    private static boolean isNull(Object obj) {
        return obj == null;
    }

    // Base64-decodes the value and XORs it with the repeating key
    private static String xorDecode(String value, String key) {
        // Base64 is reversed first, and the XOR runs over the decoded UTF-8 characters rather than
        // the raw bytes.
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keys = key.toCharArray();
        int j = ZERO;
        char[] chars = value.toCharArray();

        for (char c : chars) {
            builder.append((char) (c ^ keys[j % keys.length]));
            j += ONE;
        }

        return String.valueOf(builder);
    }

    private static String decryptDes(String value, String key) {
        try {
            // The key text is hashed and the digest is cut down to its first 8 bytes, the key
            // length DES uses.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), EIGHT), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // TWO matches Cipher.DECRYPT_MODE, so this cipher decrypts.
            cipher.init(TWO, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptWithHashedKey(String value, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key without truncation, and the
            // cipher algorithm comes from the spec strings.
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(TWO, secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decodes the message texts used by the commands
    private static void initMessages() {
        // The array is sized to hold indices 0 to 19, and each handler reads its own fixed block
        // of them.
        messages = new String[TWENTY];
        messages[ZERO] = decryptDes("", "");
        messages[ONE] = decryptDes("", "");
        messages[TWO] = xorDecode("", "");
        messages[THREE] = decryptWithHashedKey("", "");
        messages[FOUR] = decryptDes("", "");
        messages[FIVE] = decryptWithHashedKey("", "");
        messages[SIX] = xorDecode("", "");
        messages[SEVEN] = xorDecode("", "");
        messages[EIGHT] = decryptDes("", "");
        messages[NINE] = xorDecode("", "");
        messages[TEN] = decryptWithHashedKey("", "");
        messages[ELEVEN] = decryptDes("", "");
        messages[TWELVE] = decryptDes("", "");
        messages[THIRTEEN] = xorDecode("", "");
        messages[FOURTEEN] = decryptDes("", "");
        messages[FIFTEEN] = decryptWithHashedKey("", "");
        messages[SIXTEEN] = decryptDes("", "");
        messages[SEVENTEEN] = decryptDes("", "");
        messages[EIGHTEEN] = xorDecode("", "");
        messages[NINETEEN] = decryptDes("", "");
    }

    static {
        // This block runs before the later messages declaration only in text order, and because
        // that field has no initializer the array filled here is not reset afterwards.
        initMessages();
    }

    /**
     * Named int constants used as array indices, as the array size, as the DES key length and as
     * the cipher mode.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private static final int SEVEN = 7;
    private static final int EIGHT = 8;
    private static final int NINE = 9;
    private static final int TEN = 10;
    private static final int ELEVEN = 11;
    private static final int TWELVE = 12;
    private static final int THIRTEEN = 13;
    private static final int FOURTEEN = 14;
    private static final int FIFTEEN = 15;
    private static final int SIXTEEN = 16;
    private static final int SEVENTEEN = 17;
    private static final int EIGHTEEN = 18;
    private static final int NINETEEN = 19;
    private static final int TWENTY = 20;
    /**
     * Must stay without an initializer: one written here would run after the static block above
     * and overwrite the decoded texts.
     */
    private static String[] messages;
}
