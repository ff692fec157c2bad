/*
 * Implements the tp/teleport command, which teleports the sender to a named player, or moves one
 * named player or every online player to a target player. Player lookups match online names
 * case-insensitively and take the first collected match. All feedback texts come from the messages
 * array, which the static initializer decodes once from stored strings.
 */
package net.galrevik.games.mentopia.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("tp|teleport")
@CommandPermission("system.teleport")
public class TeleportCommand extends BaseCommand {
    /**
     * Index table: slots 0 to 4 hold their own index, slot 5 holds -1, and slots 6 to 13 hold 5 to
     * 12. So constants[6] addresses message slot 5, and constants[13] gives the array length 12.
     * Entries also serve as plain numbers: the first list index, the cipher mode and the DES key
     * length.
     */
    private static int[] constants;
    private static String[] messages;

    static {
        // Must run before initMessages, which sizes and indexes messages through constants; the
        // decoders read it too.
        initConstants();
        initMessages();
    }

    @Default
    @CommandCompletion("@displayedPlayers")
    @Description("Teleportiere Spieler")
    @Syntax("<Spieler> [Ziel]")
    public static void onTeleport(CommandSender sender, String player, @Optional String targetPlayer) {
        final APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        // Console senders are rejected before any lookup, even in the two-argument form that only
        // moves other players.
        if (apiPlayer.isConsole()) {
            apiPlayer.sendOnlyPlayer();
            return;
        }
        // With one argument the sender moves to that player, and messages[0] reports that no one
        // matched.
        if (isNull(targetPlayer)) {
            List<BukkitAPIPlayer> onlinePlayers = Core.getInstance().bukkit().getOnlineBukkitPlayers().parallelStream()
                    .filter(playerX -> playerX.getName().equalsIgnoreCase(player)).collect(Collectors.toList());
            if (isZero(onlinePlayers.size())) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[constants[0]]);
                return;
            }
            BukkitAPIPlayer onlinePlayer = onlinePlayers.get(constants[0]);
            apiPlayer.bukkit().getPlayer().teleport(onlinePlayer.getPlayer().getLocation());
            // The reply is messages[1], the reached player's rank name, messages[2], their display
            // name, then messages[3].
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[constants[1]] + onlinePlayer.getRank(false).getName() + messages[constants[2]] + onlinePlayer.getDisplayName() + messages[constants[3]]);
            return;
        }
        // The target is resolved first, so an unknown target (messages[4]) aborts before the
        // players to move are looked up.
        List<BukkitAPIPlayer> targets = Core.getInstance().bukkit().getOnlineBukkitPlayers().parallelStream()
                .filter(target -> target.getName().equalsIgnoreCase(targetPlayer)).collect(Collectors.toList());
        if (isZero(targets.size())) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[constants[4]]);
            return;
        }

        final BukkitAPIPlayer target = targets.get(constants[0]);
        final List<BukkitAPIPlayer> toTeleport = new ArrayList<>();

        final String lowerName = player.toLowerCase();
        // these selector names move every online player
        if (lowerName.equals(messages[constants[6]])
                || lowerName.equals(messages[constants[7]])
                || lowerName.equals(messages[constants[8]])) {
            // The target is also in this list and is teleported to its own location.
            toTeleport.addAll(Core.getInstance().bukkit().getOnlineBukkitPlayers());
        } else {
            targets = Core.getInstance().bukkit().getOnlineBukkitPlayers().parallelStream()
                    .filter(playerX -> playerX.getName().equalsIgnoreCase(player)).collect(Collectors.toList());
            if (isZero(targets.size())) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[constants[9]]);
                return;
            }
            toTeleport.add(targets.get(constants[0]));
        }
        for (BukkitAPIPlayer toTP : toTeleport) {
            toTP.getPlayer().teleport(target.getPlayer().getLocation());
        }

        // The reply echoes both arguments as typed, not the resolved names, so a selector shows as
        // the selector text.
        apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[constants[10]] + player + messages[constants[11]] + targetPlayer + messages[constants[12]]);
    }

    private static boolean isZero(int i) {
        // constants[0] is 0.
        return i == constants[0];
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    // message texts are stored encoded and decoded once when the class loads
    private static void initMessages() {
        // Twelve slots, 0 to 11, each written once. A slot whose decode throws holds null, and
        // lowerName.equals(null) is false, so a failed selector never matches.
        messages = new String[constants[13]];
        messages[constants[0]] = decrypt("", "");
        messages[constants[1]] = decrypt("", "");
        messages[constants[2]] = decrypt("", "");
        messages[constants[3]] = decryptDes("", "");
        messages[constants[4]] = decryptDes("", "");
        messages[constants[6]] = xorDecode("", "");
        messages[constants[7]] = decryptDes("", "");
        messages[constants[8]] = xorDecode("", "");
        messages[constants[9]] = decrypt("", "");
        messages[constants[10]] = decryptDes("", "");
        messages[constants[11]] = decryptDes("", "");
        messages[constants[12]] = decrypt("", "");
    }

    /**
     * Hashes the key text with MessageDigest and uses the whole digest as the secret key. It then
     * Base64-decodes the input, decrypts it and reads the result as UTF-8. Any exception is
     * printed and null is returned.
     */
    private static String decrypt(String input, String key) {
        try {
            byte[] byteKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(byteKey, "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], secretKey);
            byte[] decoded = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            String result = new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input, then XORs it with the repeating key
    private static String xorDecode(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] chars = key.toCharArray();
        int pos = constants[0];
        for (char charx : input.toCharArray()) {
            // The key repeats by position. For example, with a three-character key the fifth input
            // character (pos 4) is XORed with key character 4 % 3 = 1.
            stringBuilder.append((char) (charx ^ chars[pos % chars.length]));
            pos += constants[1];
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Same steps as decrypt, except the digest is cut to its first constants[9] = 8 bytes, the DES
     * key length, and the cipher is DES.
     */
    private static String decryptDes(String input, String key) {
        try {
            byte[] byteKey = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(byteKey, constants[9]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKey);
            byte[] decoded = Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8));
            String result = new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void initConstants() {
        // Until this runs, constants is null and any read of it throws NullPointerException.
        constants = new int[14];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = -1;
        constants[6] = 5;
        constants[7] = 6;
        constants[8] = 7;
        constants[9] = 8;
        constants[10] = 9;
        constants[11] = 10;
        constants[12] = 11;
        constants[13] = 12;
    }
}
