/*
 * Removes a named player from the acting player's clan after a chain of checks; each failed check
 * ends the action with a message or a no-permission notice. The order is: the actor must be in a
 * clan and hold KICK_MEMBER, must not name themselves, and the target must resolve, share the
 * clan, not be its leader and not hold KICK_MEMBER. On success both the clan's member list and the
 * target's stored clan id change, then the clan is told. All text comes from the static table
 * filled at class load.
 */
package net.galrevik.modules.clan.actions.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Class-level getters cover only the two instance fields, which toString, hashCode and equals
 * read.
 */
@Getter
public class ClanKickAction extends ClanAction {

    // Encrypted text table, decrypted once when the class is loaded
    private static String[] strings;

    private final String targetName;
    private final APIPlayer apiPlayer;

    static {
        // Twelve slots, indexed directly by perform and toString; a helper that catches an
        // exception stores null in its slot.
        strings = new String[12];
        strings[0] = decryptDes("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptCipher("", "");
        strings[4] = decryptDes("",
                "");
        strings[5] = decryptDes("", "");
        strings[6] = decryptDes("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptDes("", "");
        strings[11] = decryptXor("", "");
    }

    public ClanKickAction(APIPlayer apiPlayer, String targetName) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
    }

    @Override
    public void perform() {

        // The clan membership check comes first because getClan below is used without a null
        // check.
        if(!this.apiPlayer.isInClan()){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[0]);
            return;
        }

        Clan clan = this.apiPlayer.getClan();

        if (!clan.hasPermission(this.apiPlayer.getUniqueId(), Permission.KICK_MEMBER)) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }

        // The target name is checked against both the display name and the account name, so naming
        // yourself either way is refused, each with its own message.
        if (this.apiPlayer.getDisplayName().equalsIgnoreCase(this.targetName)) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[1]);
            return;
        }

        if (this.apiPlayer.getName().equalsIgnoreCase(this.targetName)) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[2]);
            return;
        }

        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.targetName, false);

        if (target == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[3]);
            return;
        }

        // Kicking is limited to the actor's own clan, matched by id.
        if (target.getClan().getId() != clan.getId()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[4]);
            return;
        }

        // The leader can never be kicked, even by a member who holds KICK_MEMBER.
        if (clan.getLeader().equals(target.getUniqueId())){
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }

        // Members who can kick others are protected from being kicked, so only plain members can
        // be removed.
        if (clan.hasPermission(target, Permission.KICK_MEMBER)) {
            this.apiPlayer.sendNoPermissionMessage();
            return;
        }

        // Members are stored as UUID strings, so the UUID is converted before removal; the cache
        // update then pushes the member change.
        clan.getDatabaseClan().getMembers().remove(target.getUniqueId().toString());
        clan.updateCache(ClanUpdatePacket.UpdateType.MEMBERS);

        // The target side is cleared separately, so both records agree; the cache update names the
        // changed field by the string at index 5.
        target.getDatabasePlayer().setClanId(0);
        target.getDatabasePlayer().updateCache(new String[]{strings[5]});

        // Sent only after both records have changed, built from table fragments around the target
        // and kicker names.
        clan.sendMessage(strings[6] + target.getName() + strings[7] + this.apiPlayer.getName() + strings[8]);

    }

    @Override
    public String toString() {
        return strings[9] + this.getApiPlayer() + strings[10] + this.getTargetName() + strings[11];
    }

    @Override
    public int hashCode() {
        // With both fields null the result is (1*59+43)*59+43 = 6061; 43 stands in for each null
        // field.
        int PRIME = 59;
        int result = 1;
        Object $apiPlayer = this.getApiPlayer();
        result = result * PRIME + ($apiPlayer == null ? 43 : $apiPlayer.hashCode());
        Object $targetName = this.getTargetName();
        result = result * PRIME + ($targetName == null ? 43 : $targetName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ClanKickAction)) return false;
        final ClanKickAction other = (ClanKickAction) o;
        // canEqual lets a subclass that overrides it refuse equality, keeping equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$apiPlayer = this.getApiPlayer();
        final Object other$apiPlayer = other.getApiPlayer();
        if (this$apiPlayer == null ? other$apiPlayer != null : !this$apiPlayer.equals(other$apiPlayer)) return false;
        final Object this$targetName = this.getTargetName();
        final Object other$targetName = other.getTargetName();
        if (this$targetName == null ? other$targetName != null : !this$targetName.equals(other$targetName))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ClanKickAction;
    }

    private static String decryptXor(String data, String key) {
        // Base64-decodes the data, then XORs each character with the key character at the same
        // position, cycling the key when it is shorter.
        data = new String(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : data.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptCipher(String data, String key) {
        try {
            // The key text is hashed and the digest bytes become the secret key; any failure is
            // printed and yields null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String data, String key) {
        try {
            // DES needs an 8-byte key, so the digest is cut to its first 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(data.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
