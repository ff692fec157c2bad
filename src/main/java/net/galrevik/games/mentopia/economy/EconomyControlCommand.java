/*
 * Provides an admin command with help, add, remove and set subcommands that change a player's
 * stored dollar balance, given the player's name. Each balance subcommand wraps the sender as an
 * API player for replies and looks up the target's UUID. If no UUID is found, it sends an error
 * text and stops; otherwise it fetches the game player, writes the new balance and sends a
 * confirmation built from rank name, player name and amount. All reply texts come from the static
 * messages array, which the static initializer fills only after intConstants, because the decoders
 * read intConstants.
 */
package net.galrevik.games.mentopia.economy;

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

import net.galrevik.games.mentopia.LandPlayer;
import net.galrevik.games.mentopia.Mentopia;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

/**
 * The class-level permission is required on top of each subcommand's own narrower permission.
 */
@CommandAlias("ecoc|economycontrol|economyc")
@CommandPermission("system.dollars.control")
public class EconomyControlCommand extends BaseCommand {

    /**
     * Default together with HelpCommand makes this run both when no subcommand is given and for
     * the help subcommand; the optional page argument is handled by CommandHelp.
     */
    @Default
    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help){
        help.showHelp();
    }

    @Subcommand("add")
    @CommandPermission("system.dollars.control.add")
    @CommandCompletion("@displayedPlayers")
    @Description("Dollars hinzufügem")
    @Syntax("<Spieler> <Dollars>")
    public static void onAdd( CommandSender commandSender, String name, Double amount){
        APIPlayer player = Core.getInstance().getBySender(commandSender);
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, false);
        // A null UUID means the name could not be resolved, so the method replies and returns
        // before any balance is touched.
        if(isNull(uuid)){
            player.sendMessage(player.getPrefix() + messages[intConstants[5]]);
            return;
        }

        LandPlayer target = Mentopia.getInstance().getGamePlayer(uuid);
        // Reads the current value and writes the sum back as one read-modify-write on the same
        // player object.
        target.getMentopiaPlayer().setEconomy(target.getMentopiaPlayer().getEconomy() + amount);
        player.sendMessage(player.getPrefix() + messages[intConstants[6]] +
                target.getBukkitAPIPlayer().getRank(false).getName() +
                messages[intConstants[7]] + target.getName() +
                messages[intConstants[8]] + amount + messages[intConstants[9]]);
    }

    @Subcommand("remove")
    @CommandPermission("system.dollars.control.remove")
    @CommandCompletion("@displayedPlayers")
    @Description("Dollars entfernen")
    @Syntax("<Spieler> <Dollars>")
    public static void onRemove( CommandSender commandSender, String name, Double amount){
        APIPlayer player = Core.getInstance().getBySender(commandSender);
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, false);
        if(isNull(uuid)){
            player.sendMessage(player.getPrefix() + messages[intConstants[10]]);
            return;
        }

        LandPlayer target = Mentopia.getInstance().getGamePlayer(uuid);
        // With 50 coins and amount 80, the difference is -30, compareDoubles gives -1, and the
        // removal is refused; with amount 50 the difference is 0, compareDoubles gives 0, and the
        // balance becomes 0.
        if(isNegative(compareDoubles(target.getCoins() - amount, 0))){
            player.sendMessage(player.getPrefix() + messages[intConstants[11]]);
            return;
        }

        target.getMentopiaPlayer().setEconomy(target.getMentopiaPlayer().getEconomy() - amount);
        player.sendMessage(player.getPrefix() + messages[intConstants[12]] +
                target.getBukkitAPIPlayer().getRank(false).getName() +
                messages[intConstants[13]] + target.getName() +
                messages[intConstants[14]] + amount + messages[intConstants[15]]);
    }


    @Subcommand("set")
    @CommandPermission("system.dollars.control.set")
    @CommandCompletion("@displayedPlayers")
    @Description("Dollars setzen")
    @Syntax("<Spieler> <Dollars>")
    public static void onSet( CommandSender commandSender, String name, Double amount){
        APIPlayer player = Core.getInstance().getBySender(commandSender);
        UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(name, false);
        if(isNull(uuid)){
            player.sendMessage(player.getPrefix() + messages[intConstants[0]]);
            return;
        }

        LandPlayer target = Mentopia.getInstance().getGamePlayer(uuid);
        target.getMentopiaPlayer().setEconomy(amount);
        player.sendMessage(player.getPrefix() + messages[intConstants[1]] +
                target.getBukkitAPIPlayer().getRank(false).getName() +
                messages[intConstants[2]] + target.getName() +
                messages[intConstants[3]] + amount + messages[intConstants[4]]);
    }

    private static boolean isNull(final Object object) {
        return object == null;
    }

    /**
     * Returns -1, 0 or 1 like a comparator. If either value is NaN, both tests fail and the result
     * is 1, so a NaN difference in onRemove does not count as negative.
     */
    private static int compareDoubles(double d1, double d2) {
        return d1 < d2 ? -1 : ((d1 == d2) ? 0 : 1);
    }

    private static boolean isNegative(final int n) {
        return n < 0;
    }

    /**
     * Index table whose 17 entries each hold a value equal to their own index; the rest of the
     * class reads numbers through it.
     */
    private static int[] intConstants;

    /**
     * Holds 16 reply texts: slots 0 to 4 for set, 5 to 9 for add and 10 to 15 for remove.
     */
    private static String[] messages;

    static {
        // The order matters, since initMessages sizes its array from intConstants[16] and every
        // decoder reads intConstants; run the other way round, these reads would hit a null array.
        initIntConstants();
        initMessages();
    }
    private static boolean isLessThan(final int n, final int n2) {
        return n < n2;
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each char with a key char, cycling through the
     * key by taking the running index modulo the key length; with a three-char key, char 4 uses
     * key char 1.
     */
    private static String xorDecode(String string, final String key) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int intValue = EconomyControlCommand.intConstants[0];
        final char[] charArray2 = string.toCharArray();
        final int length = charArray2.length;
        for (int i = EconomyControlCommand.intConstants[0]; isLessThan(i, length); ++i) {
            final char c = charArray2[i];
            sb.append((char)(c ^ charArray[intValue++ % charArray.length]));
        }
        return String.valueOf(sb);
    }

    /**
     * Builds the key from a digest of the second argument and initialises the cipher with
     * intConstants[2], which is 2, the value of Cipher.DECRYPT_MODE. On any exception it prints
     * the stack trace and returns null.
     */
    private static String decryptCipher(String string, final String s) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(EconomyControlCommand.intConstants[2], secretKeySpec);
            string = new String(instance.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            string = null;
        }
        return string;
    }

    /**
     * The digest is cut to intConstants[8], which is 8 bytes, because a DES key is 8 bytes long.
     * Decryption runs in mode 2, and any exception gives null after printing the stack trace.
     */
    private static String decryptDes(String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), EconomyControlCommand.intConstants[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(EconomyControlCommand.intConstants[2], secretKeySpec);
            s = new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * Entries 1 to 3 come from string lengths and entry 11 from a shift and XOR, but every entry
     * still ends up equal to its index.
     */
    private static void initIntConstants() {
        (EconomyControlCommand.intConstants = new int[17])[0] = 0;
        EconomyControlCommand.intConstants[1] = "1".length();
        EconomyControlCommand.intConstants[2] = "  ".length();
        EconomyControlCommand.intConstants[3] = "   ".length();
        EconomyControlCommand.intConstants[4] = 4;
        EconomyControlCommand.intConstants[5] = 5;
        EconomyControlCommand.intConstants[6] = 6;
        EconomyControlCommand.intConstants[7] = 7;
        EconomyControlCommand.intConstants[8] = 8;
        EconomyControlCommand.intConstants[9] = 9;
        EconomyControlCommand.intConstants[10] = 10;
        // Shift binds tighter than XOR: 2 << 2 is 8, and 8 ^ 3 is 11.
        EconomyControlCommand.intConstants[11] = ("  ".length() << "  ".length() ^ "   ".length());
        EconomyControlCommand.intConstants[12] = 12;
        EconomyControlCommand.intConstants[13] = 13;
        EconomyControlCommand.intConstants[14] = 14;
        EconomyControlCommand.intConstants[15] = 15;
        EconomyControlCommand.intConstants[16] = 16;
    }

    // Decodes the message texts used by the subcommands.
    private static void initMessages() {
        // One decoder call fills each slot. A failed decrypt leaves null in its slot, and that
        // null is then concatenated into the reply as the text "null".
        messages = new String[EconomyControlCommand.intConstants[16]];
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[0]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[1]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[2]] = decryptCipher("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[3]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[4]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[5]] = xorDecode("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[6]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[7]] = xorDecode("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[8]] = decryptCipher("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[9]] = decryptCipher("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[10]] = xorDecode("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[11]] = xorDecode("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[12]] = xorDecode("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[13]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[14]] = decryptDes("", "");
        EconomyControlCommand.messages[EconomyControlCommand.intConstants[15]] = xorDecode("", "");
    }
}
