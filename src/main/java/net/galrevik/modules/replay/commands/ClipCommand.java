/*
 * Handles the clip command: it checks that the replay service is available, that the requested
 * length is between 30 and 180 seconds, and that a per-player delayed-action gate allows the call.
 * It then asks the replay provider to snapshot the sender's recent play and replies with the
 * returned identifier. Every reply text comes from the static messages array, which the class
 * initializer fills before onDefault can run.
 */
package net.galrevik.modules.replay.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("clip")
public class ClipCommand extends BaseCommand {

    private static final int MIN_SECONDS = 30;
    private static final int MAX_SECONDS = 180;

    @Default
    @Syntax("[Sekunden]")
    public void onDefault(CommandSender commandSender, int seconds) {
        // The sender is resolved through Core to the player wrapper that receives every reply
        // below.
        BukkitAPIPlayer player = Core.getInstance().getBySender(commandSender).bukkit();

        if (!ReplayModule.getInstance().isReplayApiAvailable()) {
            player.sendMessage(player.getPrefix() + messages[0]);
            return;
        }

        // Both bounds are inclusive, so 30 and 180 pass, while 29 or 181 stop the command with a
        // message.
        if (seconds < MIN_SECONDS) {
            player.sendMessage(player.getPrefix() + messages[1]);
            return;
        }

        if (seconds > MAX_SECONDS) {
            player.sendMessage(player.getPrefix() + messages[2]);
            return;
        }

        // The gate value grows with the clip length. For 30 seconds it is 20 * (30 + 60) = 1800. A
        // true result ends the command before any snapshot is created.
        if (player.getDelayedActionTask(messages[3]).useOrBlocked(20 * (seconds + 60), true)) return;

        // The returned identifier is placed between messages[4] and messages[5] in the reply.
        String identifier = ReplayModule.getInstance().getProvider().createSnapshotPlayer(seconds, player.getPlayer());

        player.sendMessage(player.getPrefix() + messages[4] + identifier + messages[5]);


    }

    /* ---- Message texts, decoded once when the class loads ---- */
    private static String[] messages;

    static {
        loadMessages();
    }

    private static void loadMessages() {
        messages = new String[6];
        messages[0] = xorDecode("", "");
        messages[1] = decryptCipher("", "");
        messages[2] = decryptCipher(
                "",
                "");
        messages[3] = xorDecode("", "");
        messages[4] = decryptDes("", "");
        messages[5] = xorDecode("", "");
    }

    /**
     * Base64-decodes the first argument and then XORs each character with the key's characters in
     * turn, wrapping around the key.
     */
    private static String xorDecode(String string, String string2) {
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = string2.toCharArray();
        int keyIndex = 0;
        char[] chars = string.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            char c = chars[index];
            // The key index wraps by modulo, so with a 3-character key the fifth character (index
            // 4) uses keyChars[1].
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptCipher(String string, String string2) {
        try {
            // The AES-style key is the digest of the second argument, and the first argument is
            // Base64-decoded before decryption.
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(string2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the slot becomes null, and Java string concatenation then prints
            // "null" in the reply.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String string, String string2) {
        try {
            // A DES key is 8 bytes, so Arrays.copyOf keeps only the first 8 bytes of the digest.
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(string2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder()
                            .decode(string.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
