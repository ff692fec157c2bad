/*
 * Records a warning against a target player and announces it. perform finds the target by name
 * through the core's unique-id fetcher when no player object was supplied. It then adds a new
 * Warn, stamped with the current time and the issuer's unique id, to the target's punishment
 * record and refreshes that record's cache. Finally it sends a multi-line team notice and a
 * message to the target. All texts come from the static messages array, which is filled by
 * decoding routines and indexed through constElements, so constElements must be set up first.
 */
package net.galrevik.modules.punishment.bukkit.actions.warns;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.punishment.model.Warn;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;

public class WarnCreateAction implements IModuleAction {

    /**
     * The issuing player: it gets the message when the lookup fails, and its unique id and name go
     * into the warn and the team notice.
     */
    private final APIPlayer apiPlayer;
    private String targetName;
    private String reason;
    /**
     * May start as null; perform then resolves it from targetName and stores it here, so a later
     * perform skips the lookup.
     */
    private APIPlayer targetApiPlayer;

    @Override
    public void perform() {
        // The lookup runs only when no target player was passed in.
        if (targetApiPlayer == null) {
            UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, constElements[0] != 0);
            // If the name is unknown, only the issuer is told, and no warn is created or
            // announced.
            if (uniqueId == null) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + messages[constElements[0]]);
                return;
            }
            this.targetApiPlayer = Core.getInstance().getAPIPlayer(uniqueId);
        }

        PunishmentPlayer punishmentPlayer = this.targetApiPlayer.getPunishmentPlayer();
        Warn warn = new Warn(punishmentPlayer);
        warn.setReason(reason);
        warn.setTime(System.currentTimeMillis());
        warn.setUniqueId(apiPlayer.getUniqueId());
        warn.setActive(constElements[1] != 0);
        // The warn goes into the player's existing list before updateCache is called, so that call
        // already sees the new entry.
        punishmentPlayer.getWarns().add(warn);
        punishmentPlayer.updateCache();

        // Each addMessage adds one line to the notice, and send runs once after all of them.
        TeamNotify teamNotify = new TeamNotify(messages[constElements[1]]);
        teamNotify.addMessage(messages[constElements[2]]);
        teamNotify.addMessage(messages[constElements[3]] + targetApiPlayer.getName());
        teamNotify.addMessage(messages[constElements[4]] + apiPlayer.getName());
        teamNotify.addMessage(messages[constElements[5]] + warn.getReason());
        teamNotify.addMessage(messages[constElements[6]]);
        teamNotify.addMessage(messages[constElements[7]]);
        teamNotify.send();

        // The target's message uses the target's own prefix and repeats the reason stored on the
        // warn.
        targetApiPlayer.sendMessage(targetApiPlayer.getPrefix() + messages[constElements[8]] + warn.getReason());

    }

    public WarnCreateAction(APIPlayer apiPlayer, String targetName, String reason, APIPlayer targetApiPlayer) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.reason = reason;
        this.targetApiPlayer = targetApiPlayer;
    }

    /**
     * Leaves targetApiPlayer null, so perform always resolves the target from targetName.
     */
    public WarnCreateAction(APIPlayer apiPlayer, String targetName, String reason) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.reason = reason;
    }

    /**
     * Both arrays are filled once when the class loads; constElements holds the indices and sizes
     * used with messages.
     */
    private static int[] constElements;
    private static String[] messages;

    static {
        // The order matters because initMessages reads constElements both to size the array and to
        // pick each slot.
        initConstElements();
        initMessages();
    }

    /**
     * Hashes the secret and cuts or zero-pads the digest to constElements[8] bytes with
     * Arrays.copyOf. It then builds a DES key, Base64-decodes the input and runs it through the
     * cipher. Any exception is printed and null is returned, leaving that message slot null.
     */
    private static String decryptDesWithKey(String encryptedData, String secretKey) {
        try {
            // Generate key from the provided secret
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
            key = sha.digest(key);
            key = Arrays.copyOf(key, constElements[8]); // Adjust key size to match DES requirements

            // Create a SecretKeySpec for DES
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");

            // Initialize the cipher for DES in decrypt mode
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constElements[2], secretKeySpec);

            // Decrypt the data

            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like decryptDesWithKey but uses the whole digest as the key, without resizing it. On
     * failure it also prints the error and returns null.
     */
    private static String decryptWithHashedKey(String encryptedData, String secretKey) {
        try {
            // Generate a key from the provided secret
            MessageDigest sha = MessageDigest.getInstance("");
            byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
            key = sha.digest(key);

            // Create the key spec from the full digest
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");

            // Initialize the cipher in decrypt mode
            Cipher cipher = Cipher.getInstance("");
            cipher.init(constElements[2], secretKeySpec);

            // Decrypt the data
            byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The Base64-decoded text is XORed char by char with the key, which repeats cyclically. With
     * key "ab", positions 0, 1 and 2 use 'a', 'b' and 'a'.
     */
    private static String xorDecode(String encoded, String key) {
        // Base64 decode the input string
        byte[] decodedBytes = Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8));
        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);

        StringBuilder decryptedText = new StringBuilder();
        char[] encodedArray = decodedString.toCharArray();
        char[] keyArray = key.toCharArray();
        int keyIndex = 0;

        for (char c : encodedArray) {
            decryptedText.append((char) (c ^ keyArray[keyIndex % keyArray.length]));
            keyIndex++;
        }

        return decryptedText.toString();
    }

    private static void initConstElements() {
        // Ten slots; slot 9 gives the length of messages, and the others are used as indices and
        // as the cipher arguments.
        constElements = new int[10];

        constElements[0] = ((7 ^ 0x7f ^ (0x5e ^ 0x12)) & (0x50 ^ 0x23 ^ (0x3d ^ 0x7a) ^ -" ".length()));

        constElements[1] = (" ".length());

        constElements[2] = ("  ".length());

        constElements[3] = ("   ".length());

        constElements[4] = (55 ^ 51);

        constElements[5] = (170 ^ 175);

        constElements[6] = (2 ^ 4);

        constElements[7] = (105 ^ 110);

        constElements[8] = 43 + 59 - 100 + 155 ^ 65 + 1 - -72 + 11;

        constElements[9] = (117 ^ 38 ^ (46 ^ 116));

    }

    private static void initMessages() {
        // Each slot is filled by one of the three decoding routines and is null if its decryption
        // fails.
        messages = new String[constElements[9]];
        messages[constElements[0]] = decryptWithHashedKey("", "");
        messages[constElements[1]] = decryptWithHashedKey("", "");
        messages[constElements[2]] = decryptWithHashedKey("", "");
        messages[constElements[3]] = decryptWithHashedKey("", "");
        messages[constElements[4]] = decryptDesWithKey("", "");
        messages[constElements[5]] = decryptDesWithKey("", "");
        messages[constElements[6]] = decryptDesWithKey("", "");
        messages[constElements[7]] = xorDecode("", "");
        messages[constElements[8]] = xorDecode("", "");
    }

}
