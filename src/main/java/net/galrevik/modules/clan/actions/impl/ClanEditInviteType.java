/*
 * Handles a clan member's request to change the clan's invite type by checking membership, then
 * permission, then the requested name, and only then storing the new type, refreshing the clan
 * cache and confirming to the player. The texts sent to the player sit in a static array that is
 * filled once when the class loads, by two decryption helpers that each return null on any
 * exception. Equality and hashing are value-based on the player and the invite name.
 */
package net.galrevik.modules.clan.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

@AllArgsConstructor
@Getter
@ToString
public class ClanEditInviteType extends ClanAction {
    public final APIPlayer apiPlayer;
    public final String inviteName;

    /**
     * Index 0 is the not-in-clan reply and index 1 the unknown-name reply, while indexes 2 to 4
     * wrap the chosen type's display name and description in the success message.
     */
    private static final String[] MESSAGES = {
            decryptCipher("", ""),
            decryptCipher("", ""),
            decryptDes("", ""),
            decryptCipher("", ""),
            decryptDes("", "")
    };

    @Override
    public void perform() {
        // Each failed check sends one message and returns before anything is changed, and getClan
        // is used only after membership is confirmed.
        if (!this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + MESSAGES[0]);
            return;
        }
        if (!this.apiPlayer.getClan().hasPermission(this.apiPlayer, Permission.EDIT_INVITE_TYPE)) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }
        // A null from getByName is treated as an unknown invite name.
        final InviteType inviteType = InviteType.getByName(this.inviteName);
        if (inviteType == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + MESSAGES[1]);
            return;
        }
        // The database record is set before updateCache is called with INVITE_TYPE as the update
        // type.
        this.apiPlayer.getClan().getDatabaseClan().setInviteType(inviteType);
        this.apiPlayer.getClan().updateCache(ClanUpdatePacket.UpdateType.INVITE_TYPE);
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + MESSAGES[2] + inviteType.getDisplayName()
                + MESSAGES[3] + inviteType.getDescription() + MESSAGES[4]);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ClanEditInviteType)) {
            return false;
        }
        ClanEditInviteType other = (ClanEditInviteType) o;
        // The other object's canEqual is asked so that a subclass overriding it can refuse
        // equality, keeping equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$apiPlayer = this.getApiPlayer();
        Object other$apiPlayer = other.getApiPlayer();
        if (this$apiPlayer == null ? other$apiPlayer != null : !this$apiPlayer.equals(other$apiPlayer)) {
            return false;
        }
        Object this$inviteName = this.getInviteName();
        Object other$inviteName = other.getInviteName();
        if (this$inviteName == null ? other$inviteName != null : !this$inviteName.equals(other$inviteName)) {
            return false;
        }
        return true;
    }

    public boolean canEqual(Object other) {
        return other instanceof ClanEditInviteType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal actions hash alike, and a null field adds
        // 43; with both fields null the result is (1*59+43)*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        Object $apiPlayer = this.getApiPlayer();
        result = result * PRIME + ($apiPlayer == null ? 43 : $apiPlayer.hashCode());
        Object $inviteName = this.getInviteName();
        result = result * PRIME + ($inviteName == null ? 43 : $inviteName.hashCode());
        return result;
    }

    // Decrypts Base64 DES ciphertext; the key is the first 8 bytes of the digest of the given key.
    private static String decryptDes(String obj, String key) {
        try {
            // Arrays.copyOf cuts the digest to the 8 key bytes DES takes, and would pad a shorter
            // digest with zeros.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(Cipher.DECRYPT_MODE, keySpec);
            // The Base64 text is decoded to bytes, decrypted, and the plaintext bytes are read
            // back as UTF-8.
            return new String(des.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception, such as from malformed Base64 or a wrong key, is printed and turned
            // into null so class loading goes on.
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts Base64 ciphertext with a key taken from the full digest of the given key.
    private static String decryptCipher(String obj, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(obj.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
