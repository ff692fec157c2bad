/*
 * Provides the player commands for managing one's own private server through the ACF command
 * framework: showing info, opening the GUI, listing help and adding or removing operators. Each
 * handler resolves the sender to an APIPlayer through Core, finds the private server and sends
 * text taken from the shared static messages array. The array is filled by the static initializer
 * through three decoding helpers, so every handler relies on class loading having completed. Name
 * lookups and the resulting updates run inside Core.runTaskAsync tasks, and their replies are sent
 * from those tasks.
 */
package net.galrevik.modules.privateserver.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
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

import net.galrevik.modules.privateserver.PrivateServerModule;
import net.galrevik.modules.privateserver.action.PrivateServerInventoryAction;
import net.galrevik.modules.privateserver.utils.PrivateServer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("ps|privateserver|pserver")
public class PrivateServerCommand extends BaseCommand {

    @Subcommand("info")
    @Description("Erhalte Infos über den aktuellen PrivateServer")
    public static void onInfo(CommandSender sender) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        // The server is looked up by the sender's own UUID, and whether it has a cloud service
        // picks between a single reply and the four-line info block.
        PrivateServer server = PrivateServerModule.getInstance().getServerManager().getServer(player.getUniqueId());
        if (isNull(server.getCloudService())) {
            player.sendMessage(player.getPrefix() + messages[0]);
        } else {
            // The owner's name is fetched inside the async task, so the lookup does not run on the
            // calling thread, and all four lines are sent from there.
            Core.getInstance().runTaskAsync(() -> {
                player.sendMessage(player.getMessageSplitter());
                player.sendMessage(player.getPrefix() + messages[1] + player.getArrow() + messages[2] + Core.getInstance().getUniqueIdFetcher().fetchName(server.getUniqueId(), true));
                // isPublicServer selects messages[5] when true and messages[6] when false.
                player.sendMessage(player.getPrefix() + messages[3] + player.getArrow() + messages[4] + (server.isPublicServer() ?messages[5]: messages[6]));
                player.sendMessage(player.getMessageSplitter());
            });
        }
    }

    @Description("Öffne das Gui")
    @Subcommand("gui")
    @Default
    public static void onGui(CommandSender sender) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        // Console senders are rejected before bukkit() is used, because the inventory action is
        // built from a Bukkit player.
        if (player.isConsole()) {
            player.sendOnlyPlayer();
            return;
        }
        PrivateServerInventoryAction action = new PrivateServerInventoryAction(player.bukkit());
        action.perform();
    }

    @Syntax("[Seite]")
    @Description("Erhalte eien Hilfe")
    @HelpCommand
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    @Description("Füge einen Operator hinzu")
    @Subcommand("operator add")
    public static void onOperatorAdd(CommandSender sender, String name) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        if (player.isConsole()) {
            player.sendOnlyPlayer();
            return;
        }
        // The cached server is fetched on the calling thread and captured by the task, so the
        // async code works on that same object.
        PrivateServer server = PrivateServerModule.getInstance().getCachedServer(player.bukkit());
        Core.getInstance().runTaskAsync(() -> {
            APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(name, false);
            // When no player matches the name, an error message is sent and the operator set is
            // left unchanged.
            if (isNull(target)) {
                player.sendMessage(player.getPrefix() + messages[11]);
                return;
            }
            server.getOperator().add(target.getUniqueId());
            // The change is pushed with update() only while the server is online; otherwise it
            // stays on the cached object.
            if (server.isOnline()) server.update();
            player.sendMessage(player.getPrefix() + messages[12] + target.getRank(false).getName() + messages[13] + target.getName() + messages[14]);
        });
    }

    @Description("Entferne einen Operator")
    @Subcommand("operator remove")
    public static void onOperatorRemove(CommandSender sender, String name) {
        APIPlayer player = Core.getInstance().getBySender(sender);
        if (player.isConsole()) {
            player.sendOnlyPlayer();
            return;
        }
        PrivateServer server = PrivateServerModule.getInstance().getCachedServer(player.bukkit());
        Core.getInstance().runTaskAsync(() -> {
            APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(name, false);
            // As in onOperatorAdd, an unknown name ends the task with an error message before
            // anything is removed.
            if (isNull(target)) {
                player.sendMessage(player.getPrefix() + messages[7]);
                return;
            }
            server.getOperator().remove(target.getUniqueId());
            if (server.isOnline()) server.update();
            player.sendMessage(player.getPrefix() + messages[8] + target.getRank(false).getName() + messages[9] + target.getName() + messages[10]);
        });
    }

    /**
     * Holds fifteen texts, indexes 0 to 14, used by the handlers above; an entry is null when its
     * decoding helper failed.
     */
    private static final String[] messages;

    /**
     * The secret's digest is cut to its first 8 bytes to form the DES key, and the Base64-decoded
     * data is then decrypted; any exception is printed and null is returned.
     */
    private static String decryptDes(String data, String secret) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = sha.digest(secret.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(key, 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decode = Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
            return new String(cipher.doFinal(decode), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each character of the Base64-decoded text is XORed with the key character at index modulo
     * key length, so with a 3-character key the fifth character (index 4) uses key[1]; unlike the
     * other helpers, exceptions are not caught here.
     */
    private static String xorDecode(String data, String key) {
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] chars = key.toCharArray();
        int index = 0;
        for (char cipherChar : data.toCharArray()) {
            stringBuilder.append((char) (cipherChar ^ chars[index % chars.length]));
            index++;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * The full digest of s serves as the key, and failures are printed and turned into null like
     * in decryptDes.
     */
    private static String decryptCipher(String data, String s) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(s.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Decodes the message texts once when the class is loaded
    static {
        // The array size of 15 matches the highest index, 14, read by the command handlers.
        messages = new String[15];
        messages[0] = decryptCipher("", "");
        messages[1] = decryptCipher("", "");
        messages[2] = xorDecode("", "");
        messages[3] = decryptDes("", "");
        messages[4] = decryptDes("", "");
        messages[5] = decryptDes("", "");
        messages[6] = decryptCipher("", "");
        messages[7] = decryptCipher("", "");
        messages[8] = xorDecode("", "");
        messages[9] = decryptCipher("", "");
        messages[10] = decryptCipher("", "");
        messages[11] = decryptDes("", "");
        messages[12] = decryptCipher("", "");
        messages[13] = decryptDes("", "");
        messages[14] = xorDecode("", "");
    }

    private static boolean isNull(Object arg0) {
        return arg0 == null;
    }
}
