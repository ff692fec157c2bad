/*
 * Registers a permission-guarded "team spec" subcommand that lets a player start watching another
 * player. The handler resolves the caller's Bukkit wrapper straight away. It then looks up the
 * target inside an async task and, only when the target is online, schedules creation of a
 * TeamSpectatorObject through runTask and sends a confirmation. All player-facing text comes from
 * a messages array that the static initializer fills at class load, using index values set up
 * first in intConstants.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.annotation.Syntax;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;

import org.bson.Document;
import org.bukkit.entity.Player;

@CommandAlias("team")
@CommandPermission("system.team")
public class TeamCommand extends CoreCommand {

    /**
     * The caller's wrapper is looked up before the async task so the lambda captures it, while the
     * name lookup and online check run inside that task. The flag passed to fetchApiPlayer is
     * intConstants[0] != 0, which is true because that entry is 1.
     */
    @Subcommand("spec")
    @CommandCompletion("@players")
    @Syntax("<Spieler>")
    @Description("Beobachte einen Spieler")
    public void onSpec(Player player, String targetName) {
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        Core.getInstance().runTaskAsync(() -> {
            APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, intConstants[0] != 0);
            // An offline target only gets messages[0], and no spectator object is created.
            if (!target.isOnline()) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[0]);
            } else {
                // Construction is handed back through runTask instead of running in the async
                // lambda. The confirmation below is sent right after scheduling, so it can arrive
                // before the object exists.
                Core.getInstance().runTask(() -> {
                    new TeamSpectatorObject(apiPlayer, target.bukkit(), TeamSpectatorObject.Type.DEFAULT, new Document());
                });
                // The confirmation reads messages[1] + target name + messages[2].
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[1] + target.getName() + messages[2]);
            }
        });
    }

    /**
     * After initialization the entries are 1, 0, 2 and 3, so intConstants[1] addresses message
     * slot 0 and intConstants[3] is the message count.
     */
    private static int[] intConstants;
    private static String[] messages;

    static {
        // Constants must be set before messages, because initMessages sizes and indexes its array
        // with them and decrypt reads intConstants[2].
        initConstants();
        initMessages();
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
        // Each decoded char is XORed with the key char at keyIndex modulo key length, so a 3-char
        // key is used in the order 0,1,2,0 and so on. For example, char 65 XOR key char 32 gives
        // 97.
        while (isBelow(i, length)) {
            char c = chars[i];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++i;
            if (-" ".length() >= "   ".length()) {
                return null;
            }
        }
        return String.valueOf(stringBuilder);
    }

    private static void initConstants() {
        intConstants = new int[4];
        TeamCommand.intConstants[0] = " ".length();
        // 0x52 ^ 0x2C is 0x7E and 16 ^ 111 is 0x7F, so the mask clears every bit and this entry is
        // 0.
        TeamCommand.intConstants[1] = (0x52 ^ 0x2C) & ~(16 ^ 111);
        TeamCommand.intConstants[2] = "  ".length();
        TeamCommand.intConstants[3] = "   ".length();
    }

    private static void initMessages() {
        messages = new String[intConstants[3]];
        TeamCommand.messages[intConstants[1]] = xorDecode("", "");
        TeamCommand.messages[intConstants[0]] = xorDecode("", "");
        // Slot 2 goes through the cipher path rather than XOR, and a failed decrypt leaves null in
        // that slot.
        TeamCommand.messages[intConstants[2]] = decrypt("", "");
    }

    // Decrypts the Base64 text with a key derived from the digest of the given key
    private static String decrypt(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Opmode intConstants[2] is 2, the value Cipher defines as DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
