/*
 * Registers a "warns" command that, on a background task, resolves a player (the sender or a named
 * one) and sends the sender a count and one text line per stored warning. The permission name and
 * message texts come from the static messages array, filled once at class load by decoding helpers
 * that read the constants array, so initConstants must run before initMessages. The two cipher
 * helpers print any failure and return null for that entry.
 */
package net.galrevik.modules.punishment.bukkit.commands.warn;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Optional;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.player.text.CloudText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("warns")
public class WarnsCommand extends BaseCommand {

    @Syntax("[Seite]")
    @HelpCommand
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    @Default
    @Description("Liste alle Warns auf")
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler>")

    public static void onList(CommandSender commandSender, @Optional String target) {
        APIPlayer player = Core.getInstance().getBySender(commandSender);
        // Viewing another player's warnings needs the permission held in messages[0]; a sender
        // listing their own needs none.
        if (target != null && !player.hasPermission(messages[0])) {
            player.sendNoPermissionMessage();
            return;
        }

        // The name lookup and warning load run off the calling thread, so the command returns
        // before any reply is sent.
        Core.getInstance().runTaskAsync(() -> {
            java.util.UUID targetUUID = player.getUniqueId();

            // With no target the sender's own UUID is kept; the null check below handles a fetch
            // that yields no UUID.
            if (target != null) targetUUID = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(target, false);

            if (targetUUID == null) {
                player.sendMessage(player.getPrefix() + messages[1]);
                return;
            }

            APIPlayer targetPlayer = Core.getInstance().getAPIPlayer(targetUUID);

            // An empty list sends messages[2] and stops, so no header with a count of 0 is shown.
            if (targetPlayer.getPunishmentPlayer().getWarns().size() == 0) {
                player.sendMessage(player.getPrefix() + messages[2]);
                return;
            }

            // Entries are collected first and sent after the count header, so the header always
            // comes first.
            List<CloudText> texts = new LinkedList<>();

            targetPlayer.getPunishmentPlayer().getWarns().forEach(it -> {

                // Each entry joins messages[4], the viewer's arrow, messages[5] and the viewer's
                // first color before the reason, so styling follows the viewer, not the target.
                CloudText text = new CloudText(
                        messages[4] + player.getArrow() +
                                messages[5] + player.getColor1() + it.getReason()
                );
                texts.add(text);
            });

            player.sendMessage(messages[3] + targetPlayer.getPunishmentPlayer().getWarns().size());

            for(CloudText text : texts)
                player.sendCloudText(text);

        });
    }

    /**
     * Holds small indices and sizes read by the setup and decoding code: entry 6 is 6 and sizes
     * messages, entry 7 is 8 and sets the DES key length.
     */
    private static int[] constants;
    private static String[] messages;

    static {

        // Order matters: initMessages reads constants[6] and the helpers read constants[0], [2]
        // and [7], so running it first would hit a null array.
        initConstants();
        initMessages();

    }

    private static void initConstants() {
        constants = new int[8];
        constants[0] = 0;
        constants[1] = 1;
        constants[2] = 2;
        constants[3] = 3;
        constants[4] = 4;
        constants[5] = 5;
        constants[6] = 6;
        constants[7] = 8;
    }

    private static void initMessages() {
        // constants[6] is 6, giving slots 0 to 5, each filled below.
        messages = new String[constants[6]];
        messages[0] = decryptDes("", "");
        messages[1] = xorDecode("", "");
        messages[2] = decryptAes("", "");
        messages[3] = xorDecode("", "");
        messages[4] = xorDecode("", "");
        messages[5] = decryptDes("", "");
    }

    private static String decryptDes(String s, String key) {
        try {
            // The key is a digest of the key string cut to constants[7] = 8 bytes, the DES key
            // size; Arrays.copyOf pads with zeros if the digest is shorter.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[7]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        } catch (Exception e) {
            // On failure the entry stays null, and string concatenation later prints it as "null".
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptAes(String s, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(constants[2], keySpec);
            String decrypted = new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Base64-decodes the input and XORs it with the repeating key.
    private static String xorDecode(String s, String key) {
        // The decoded bytes are read back as UTF-8 first, so the XOR works on chars, not raw
        // bytes.
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[0];
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = constants[0];
        while (index < length) {
            char c = chars[index];
            // The key repeats by modulo: with a 3-char key, input chars 0 to 3 use key positions
            // 0, 1, 2, 0.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            index++;
        }
        return String.valueOf(result);
    }

}
