/*
 * Registers a staff command that takes a player name, finds other stored accounts sharing an IP
 * address with that player, and replies with them. The lookup runs as a task: it fetches the
 * target, collects its stored addresses, then scans every other player model and records the first
 * shared address per matching account. Replies are assembled from a static message table, which
 * the static initializer fills only after the integer constant table, because message slots and
 * decryption parameters index into it.
 */
package net.galrevik.modules.antialt.command;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("checkaccounts|checkaccount")
@CommandPermission("system.check.accounts")
public class CheckAccountsCommand extends CoreCommand {

    /**
     * Reply fragments: slot 0 when the target is unknown, 1 when nothing matches, 2 between
     * entries, 3 before each entry, 4 and 5 around the IP, 6 before the list.
     */
    private static String[] messages;
    private static int[] constants;
    static {
        // Order matters: initMessages reads constants for the array size, slot indices and cipher
        // settings, so it needs the constant table already built.
        initConstants();
        initMessages();
    }

    @Default
    @Syntax("<Spieler>")
    @CommandCompletion("@allPlayers")
    @Description("Überprüfe Accounts von einem Spieler")
    public void onCheckAccount(CommandSender sender, String name) {
        // Resolved before the task starts; the lambda captures it for every reply.
        APIPlayer senderPlayer = Core.getInstance().getBySender(sender);
        // The full model scan runs in this task rather than in the command handler itself.
        Core.getInstance().runTaskAsync(() -> {
            // The flag passed here is true, since constants[0] is one.
            APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(name, isNonZero(constants[0]));
            if (isNull(targetPlayer)) {
                senderPlayer.sendMessage(senderPlayer.getPrefix() + messages[0]);
                return;
            }

            List<String> ownIps = new ArrayList<>();
            // Each stored address value is cast to String; a value of another type would throw and
            // end the task.
            targetPlayer.getDatabasePlayer().getIpAddresses().forEach((key, address) -> ownIps.add((String) address));

            HashMap<APIPlayer, String> found = new HashMap<>();
            for (DatabasePlayer dbPlayer : Core.getInstance().getAdapterHandler().getPlayerAdapter().getAllModels()) {
                // Skips the target's own model by comparing unique IDs.
                if (dbPlayer.getUniqueId().equals(targetPlayer.getUniqueId())) continue;
                List<String> otherIps = dbPlayer.getIpAddresses().values().parallelStream().map(Object::toString).collect(Collectors.toList());
                // Skip starts at zero, so each own IP is tested until the first hit sets it to one
                // and the rest are passed over. With ownIps [A, B] and another account holding
                // both, only A is recorded.
                int skip = constants[1];
                for (String ip : ownIps) {
                    if (isNonZero(skip)) continue;
                    if (otherIps.contains(ip)) {
                        found.put(Core.getInstance().getAPIPlayer(dbPlayer.getUniqueId()), ip);
                        skip = constants[0];
                    }
                }
            }
            // Reached when no other account shares any of the target's addresses.
            if (isZero(found.size())) {
                senderPlayer.sendMessage(senderPlayer.getPrefix() + messages[1]);
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (APIPlayer otherPlayer : found.keySet()) {
                String matchedIp = found.get(otherPlayer);
                // The separator goes before every entry except the first, detected by the builder
                // still being empty.
                if (!String.valueOf(sb).isEmpty()) sb.append(messages[2]);
                sb.append(messages[3]).append(otherPlayer.getName() + messages[4] + matchedIp + messages[5]);
            }
            // Entry order follows HashMap iteration, so it is not stable between runs.
            senderPlayer.sendMessage(messages[6] + sb);
        });
    }
    private static boolean isZero(int n) {
        return n == 0;
    }
    private static boolean isNull(Object object) {
        return object == null;
    }
    private static boolean isNonZero(int n) {
        return n != 0;
    }

    /*=====================================================================================================================================
    =============================================================<Private Methods>=========================================================
    =======================================================================================================================================*/

    private static void initConstants() {
        constants = new int[9];
        // The table evaluates to one at index 0, zero at index 1, and each of indices 2 to 8 holds
        // its own index.
        constants[0] = " ".length();
        constants[1] = (0xB6 ^ 0xB2) & ~(0x18 ^ 0x14);
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = 0x9c ^ 0x98;
        constants[5] = 78 + 106 - 166 + 109 ^ (0x23 ^ 0x59);
        constants[6] = 3 ^ 0x2a ^ (0x9a ^ 0xb5);
        constants[7] = 0x17 ^ 0x10;
        constants[8] = 80 + 1 - -61 + 19 ^ 125 + 118 - 232 + 158;
    }
    private static void initMessages() {
        // Sized seven from constants[7], matching slots 0 to 6 filled below.
        messages = new String[constants[7]];
        messages[constants[1]] = decryptCipher("", "");
        messages[constants[0]] = decryptCipher("", "");
        messages[constants[2]] = decodeXor("", "");
        messages[constants[3]] = decryptCipher("", "");
        messages[constants[4]] = decodeXor("", "");
        messages[constants[5]] = decryptDes("", "");
        messages[constants[6]] = decodeXor("", "");
    }
    /**
     * Hashes the key and uses the digest bytes as the secret key, then decrypts the Base64 input.
     * Mode 2 is Cipher.DECRYPT_MODE. On any exception it prints the trace and returns null,
     * leaving that message slot null.
     */
    private static String decryptCipher(String encoded, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
    /**
     * Base64-decodes the input, then XORs each char with the key chars cyclically; with a two-char
     * key, input index 3 uses key index 1.
     */
    private static String decodeXor(String encoded, String key) {
        char current;
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = constants[1];
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = constants[1];
        while (isLessThan(i, length)) {
            current = chars[i];
            stringBuilder.append((char) (current ^ keyChars[keyIndex++ % keyChars.length]));
            ++i;
            if (((0x6C ^ 0x41) & ~(0x3A ^ 0x17)) >= "  ".length()) return null;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to constants[8], eight bytes, the key length DES requires.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Loop bound test for decodeXor's character walk.
     */
    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }
}
