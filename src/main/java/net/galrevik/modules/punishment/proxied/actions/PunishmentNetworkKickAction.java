/*
 * Kicks a player, named by text, off the network on behalf of an issuing player, and tells the
 * team first. perform resolves the target only when none is set, then stores it in targetApiPlayer
 * so later calls skip the lookup. If the name resolves to no unique id, or the target is not
 * connected, the issuer gets a prefixed message and nothing else happens. Otherwise a team notice
 * naming target, issuer and reason is sent, and then the kick message goes to the target's cloud
 * player. All fixed message texts come from the three decoding helpers.
 */
package net.galrevik.modules.punishment.proxied.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;

@Data
public class PunishmentNetworkKickAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final String targetName;
    private final String reason;
    private APIPlayer targetApiPlayer;

    @Override
    public void perform() {
        if (this.targetApiPlayer == null) {
            UUID targetUniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(this.targetName, false);

            if (targetUniqueId == null) {
                this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + decryptXor("", ""));
                return;
            }

            this.targetApiPlayer = Core.getInstance().getAPIPlayer(targetUniqueId);
        }

        // Checked even when the target was set beforehand, so a stored player who has since left
        // gets the same reply as an unknown name.
        if (!this.targetApiPlayer.isConnected()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + decryptXor("", ""));
            return;
        }

        TeamNotify teamNotify = new TeamNotify(decryptCipher("", ""));
        teamNotify.addMessage(decryptXor("", ""));
        teamNotify.addMessage(decryptXor("", "") + this.targetApiPlayer.getName());
        teamNotify.addMessage(decryptCipher("", "") + this.apiPlayer.getName());
        teamNotify.addMessage(decryptDes("", "") + this.reason);
        teamNotify.addMessage(decryptDes("", ""));
        teamNotify.addMessage(decryptXor("", ""));
        // The team notice is sent before the kick is requested.
        teamNotify.send();

        // Built once before the callback, so the lambda captures a finished, effectively final
        // string.
        String kickMessage = this.apiPlayer.getDisconnectBanner() + decryptXor("", "") + this.apiPlayer.getDisconnectSplitter()
                + decryptCipher("", "") + this.reason
                + decryptCipher("", "") + this.apiPlayer.getDisconnectSplitter();

        // The kick happens only when getCloudPlayer hands a cloud player to this callback.
        this.targetApiPlayer.getCloudPlayer(cloudPlayer -> {
            cloudPlayer.kick(kickMessage);
        });
    }

    // Decodes a Base64 text and decrypts it with a key derived from the digest of the given key text.
    private static String decryptCipher(final String encoded, final String key) {
        try {
            // The digest of the key text, not the text itself, becomes the key bytes.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and decrypts it with DES, using the first 8 digest bytes of the key text.
    private static String decryptDes(final String encoded, final String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 text and XORs each character with the repeating key.
    private static String decryptXor(final String encoded, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] charArray = key.toCharArray();
        int i = 0;
        for (char c : decoded.toCharArray()) {
            // The key index wraps, so with a 3-character key, characters 0 to 5 use key positions
            // 0, 1, 2, 0, 1, 2. Since XOR undoes itself, the same key restores the text.
            sb.append((char)(c ^ charArray[i % charArray.length]));
            ++i;
        }
        return String.valueOf(sb);
    }

    @Override
    public String toString() {
        // Replaces the Lombok toString and joins all four fields between decoded labels.
        return decryptXor("", "") + this.getApiPlayer() + decryptDes("", "") + this.getTargetName() + decryptCipher("", "") + this.getReason() + decryptDes("", "") + this.getTargetApiPlayer() + decryptCipher("", "");
    }

}
