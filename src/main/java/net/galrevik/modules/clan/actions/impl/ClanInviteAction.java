/*
 * Handles one player's attempt to invite another player, by name, into the inviter's clan.
 * perform() runs a fixed chain of guard checks, and each failing check sends the inviter one
 * prefixed message from STRINGS and stops. Only when every check passes does it send the target a
 * clickable message with two options and create a Request linking target, inviter and clan. The
 * message texts, the Redis key pattern and the click commands all come from STRINGS, which the
 * static initializer fills once through three private decoders. Every index used in perform() must
 * therefore match the order in that initializer.
 */
package net.galrevik.modules.clan.actions.impl;

import eu.thesimplecloud.api.player.text.CloudText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Request;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
public class ClanInviteAction extends ClanAction {

    // Messages, key patterns and commands, decrypted once when the class is loaded
    private static final String[] STRINGS;

    static {
        // The array size of 21 covers indices 0 to 20, all of which perform() uses. decryptDes and
        // decryptCipher return null on failure, and string concatenation in perform() would then
        // print the text "null".
        STRINGS = new String[21];
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptXor("", "");
        STRINGS[2] = decryptXor("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptXor("", "");
        STRINGS[5] = decryptCipher("", "");
        STRINGS[6] = decryptCipher("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decryptDes("", "");
        STRINGS[9] = decryptXor("", "");
        STRINGS[10] = decryptXor("", "");
        STRINGS[11] = decryptCipher("", "");
        STRINGS[12] = decryptXor("", "");
        STRINGS[13] = decryptCipher("", "");
        STRINGS[14] = decryptXor("", "");
        STRINGS[15] = decryptCipher("", "");
        STRINGS[16] = decryptCipher("", "");
        STRINGS[17] = decryptCipher("", "");
        STRINGS[18] = decryptDes("", "");
        STRINGS[19] = decryptDes("", "");
        STRINGS[20] = decryptXor("", "");
    }

    private final APIPlayer apiPlayer;
    private final String targetName;
    /**
     * The setter lets callers supply a target, but perform() overwrites this field with the lookup
     * result before it reads it.
     */
    @Setter
    private APIPlayer targetApiPlayer;

    public ClanInviteAction(APIPlayer apiPlayer, String targetName) {
        this.apiPlayer = apiPlayer;
        // The name is lowercased once here, so the self-invite checks and the lookup all see one
        // casing. A null name throws NullPointerException.
        this.targetName = targetName.toLowerCase();
    }

    /**
     * Invites the target player to the clan of the inviting player.
     * Checks clan membership, permission, self-invites, the target's state, the clan's invite type and
     * pending requests, then sends the invite to the target and stores the request.
     */
    @Override
    public void perform() {
        if (!apiPlayer.isInClan()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[0]);
            return;
        }

        Clan clan = apiPlayer.getClan();
        if (!clan.hasPermission(apiPlayer.getUniqueId(), Permission.INVITE_MEMBER)) {
            apiPlayer.sendNoPermissionMessage();
            return;
        }

        // This check and the next compare against both the display name and the account name, so
        // players cannot invite themselves under either name.
        if (apiPlayer.getDisplayName().toLowerCase().equalsIgnoreCase(targetName)) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[1]);
            return;
        }

        if (apiPlayer.getName().toLowerCase().equalsIgnoreCase(targetName)) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[2]);
            return;
        }

        // A null result means no player could be found for the name.
        this.targetApiPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.targetName, false);

        if (targetApiPlayer == null) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[3]);
            return;
        }

        // Nicked targets are refused before their connection state is checked.
        if (targetApiPlayer.isNicked()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[4]);
            return;
        }

        if (!targetApiPlayer.isConnected()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[5]);
            return;
        }

        if (targetApiPlayer.isInClan()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[6]);
            return;
        }

        // Only CLOSED blocks invites here, and every other invite type passes.
        if(clan.getInviteType() == InviteType.CLOSED){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[7]);
            return;
        }

        RedisConnection connection = Core.getInstance().getRedisPoolConnection().getRedisConnection();
        // Every key matching the pattern is read and parsed into a Request. Only a pending request
        // with this same inviter and this same target blocks the invite, so an invite from another
        // member of the clan to the same target does not.
        for (String key : connection.keys(STRINGS[8])) {

            String data = connection.get(key);

            Request request = new Request(data);
            if (request.getInviter().equals(apiPlayer.getUniqueId())
                    && request.getUniqueId().equals(targetApiPlayer.getUniqueId())) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[9]);
                return;
            }

        }

        CloudText cloudText1 = new CloudText(STRINGS[10]);
        cloudText1.addHover(STRINGS[11]);
        cloudText1.addClickEvent(CloudText.ClickEventType.RUN_COMMAND, STRINGS[12] + clan.getId());
        CloudText cloudText2 = new CloudText(STRINGS[13]);
        cloudText2.addHover(STRINGS[14]);
        cloudText2.addClickEvent(CloudText.ClickEventType.RUN_COMMAND, STRINGS[15] + clan.getId());
        // The chain runs cloudText1, then cloudText3, then cloudText2, so the target sees the
        // first option, the plain text, and then the second option. Both clickable parts run a
        // command that ends in the clan id; for example, an id of 42 is appended as "42".
        CloudText cloudText3 = new CloudText(STRINGS[16]);
        cloudText3.setAppendedCloudText(cloudText2);
        cloudText1.setAppendedCloudText(cloudText3);
        // The inviter's confirmation and the target's lines go out only inside this callback. The
        // Request below is created outside the callback and does not depend on it.
        targetApiPlayer.getCloudPlayer(cloudPlayer -> {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + STRINGS[17] + targetApiPlayer.getDisplayName() + STRINGS[18]);
            cloudPlayer.sendMessage(new CloudText(targetApiPlayer.getMessageSplitter()));
            cloudPlayer.sendMessage(new CloudText(STRINGS[19] + targetApiPlayer.getColor1() + clan.getName() + STRINGS[20]));
            cloudPlayer.sendMessage(cloudText1);
            cloudPlayer.sendMessage(new CloudText(targetApiPlayer.getMessageSplitter()));
        });

        // The arguments are passed in the order target, inviter, clan. This matches getUniqueId()
        // and getInviter() as they are used in the duplicate scan.
        Request request = new Request(targetApiPlayer.getUniqueId(), apiPlayer.getUniqueId(), clan.getId());
        request.update();
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest of the key is cut to its first 8 bytes, because a DES key is 8 bytes
            // long.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and turned into null, so class loading goes on.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // Unlike decryptDes, this method uses the full digest as the key, with no truncation.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * A Base64 error here is not caught, unlike in the other two decoders, so it would fail the
     * static initializer.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats over the text. With a 3-character key, the character at index 4 is
            // XORed with keyChars[1]. The XOR works on the chars decoded from UTF-8, not on the
            // raw bytes.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return builder.toString();
    }
}
