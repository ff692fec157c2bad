/*
 * Moves a player off a non-lobby server back to the lobby as a punishment, after alerting the team
 * and before telling the player why. perform resolves the target from targetName only when none
 * was supplied, and keeps the result in targetApiPlayer. It then stops early, with a message to
 * the sender, if the name is unknown, the target is offline or the target is already on a lobby.
 * Every message text comes from the static strings array, filled at class load by three decoders
 * and read by fixed index in perform and toString.
 */
package net.galrevik.modules.punishment.proxied.actions;

import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;

import static java.util.Objects.isNull;

/**
 * Lombok generates getters for all fields, a setter only for the non-final targetApiPlayer, and a
 * constructor for the three final fields; it skips toString because one is declared below.
 */
@Data
@EqualsAndHashCode
public class PunishmentServerKickAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final String targetName;
    private final String reason;
    /**
     * Null until it is set through its setter or resolved by perform, and kept afterwards, so a
     * second perform call skips the name lookup.
     */
    private APIPlayer targetApiPlayer;

    // Message texts, stored encoded and decoded once when the class loads
    private static String[] strings;

    static {
        // Runs before any instance can exist, so perform never reads an unfilled array.
        loadStrings();
    }

    @Override
    public void perform() {

        if (isNull(targetApiPlayer)) {
            UUID uuid = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
            // An unknown name ends the action with entry 0 sent to the sender, and targetApiPlayer
            // stays null.
            if (isNull(uuid)) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[0]);
                return;
            }
            targetApiPlayer = Core.getInstance().getAPIPlayer(uuid);
        }

        if (!targetApiPlayer.isConnected()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[1]);
            return;
        }

        ICloudService server = targetApiPlayer.getServer();

        // A target already on a lobby is not moved again; only the sender is told, with entry 2.
        if (server.isLobby()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + strings[2]);
            return;
        }

        TeamNotify teamNotify = new TeamNotify(strings[3]);
        teamNotify.addMessage(strings[4]);
        teamNotify.addMessage(strings[5] + targetApiPlayer.getName());
        teamNotify.addMessage(strings[6] + apiPlayer.getName());
        teamNotify.addMessage(strings[7] + reason);
        teamNotify.addMessage(strings[8]);
        teamNotify.addMessage(strings[9]);
        teamNotify.send();

        // The target is sent to the lobby first, then gets four lines, the third carrying the
        // reason.
        targetApiPlayer.sendLobby();
        List<String> kickMessages = new ArrayList<>();
        kickMessages.add(strings[10]);
        kickMessages.add(strings[11]);
        kickMessages.add(strings[12] + reason);
        kickMessages.add(strings[13]);
        targetApiPlayer.sendMessages(kickMessages);

    }

    @Override
    public String toString() {
        // Each field follows its label from entries 14 to 17, with 18 closing; targetApiPlayer may
        // print as null.
        return strings[14] + getApiPlayer() + strings[15] + getTargetName() + strings[16]
                + getReason() + strings[17] + getTargetApiPlayer() + strings[18];
    }

    /**
     * The slot order must match the indexes perform and toString use.
     */
    private static void loadStrings() {
        strings = new String[19];
        strings[0] = decryptWithDigestKey("", "");
        strings[1] = decryptDes("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptXor("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptXor("", "");
        strings[10] = decryptWithDigestKey("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptWithDigestKey("", "");
        strings[13] = decryptWithDigestKey("", "");
        strings[14] = decryptWithDigestKey("", "");
        strings[15] = decryptXor("", "");
        strings[16] = decryptDes("", "");
        strings[17] = decryptWithDigestKey("", "");
        strings[18] = decryptXor("", "");
    }

    // DES-decrypts a Base64 text; the key is the first 8 bytes of the digest of the given key text
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as malformed Base64 or bad padding, is printed and becomes a null
            // entry, which string concatenation in perform renders as "null".
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 text with a key made from the full digest of the given key text
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Same null-on-failure contract as decryptDes.
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the text and XORs each char with the key chars in turn
    private static String decryptXor(String encoded, String key) {
        // The decoded bytes are read as UTF-8 first, so the key works on chars, not bytes; nothing
        // is caught here, so malformed Base64 throws out of loadStrings.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats over the text: key "ab" on a 3-char text uses a, b, a. The key must
            // be non-empty whenever the decoded text is, since the index is taken modulo its
            // length.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

}
