/*
 * Makes a player leave their party. perform() first rejects players with no party and hands
 * leaders over to PartyDeleteAction. For anyone else it clears the stored party id, removes the
 * player from the cached Party's members and optionally pushes a full party update. It then
 * announces the departure to the party and, unless silent, confirms it to the player. All message
 * and toString texts come from the static TEXTS table, which is filled at class load by three
 * decoding helpers.
 */
package net.galrevik.modules.party.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class PartyLeaveAction extends ModuleAction {

    // Message and toString texts, stored encoded and decoded once on class load
    private static final String[] TEXTS;

    static {
        TEXTS = new String[9];
        TEXTS[0] = decryptCipher("", "");
        TEXTS[1] = decryptCipher("", "");
        TEXTS[2] = decryptCipher("", "");
        TEXTS[3] = decryptDes("", "");
        TEXTS[4] = decryptXor("", "");
        TEXTS[5] = decryptCipher("", "");
        TEXTS[6] = decryptXor("", "");
        TEXTS[7] = decryptXor("", "");
        TEXTS[8] = decryptDes("", "");
    }

    private final APIPlayer apiPlayer;
    private final boolean silent;
    /**
     * Defaults to true and is changed only through the generated setter.
     */
    private boolean update = true;

    private static String decryptDes(String encoded, String key) {
        try {
            // The digest is cut to its first 8 bytes because a DES key is 8 bytes long.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String encoded, String key) {
        try {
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

    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats cyclically: with a 3-character key, the fourth character is XORed
            // with keyChars[0].
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }

    @Override
    public void perform() {
        if (!apiPlayer.isInParty()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + TEXTS[0]);
            return;
        }

        // A leader leaving deletes the whole party rather than just leaving it.
        if (apiPlayer.getUniqueId().equals(apiPlayer.getParty().getCachedLeader())) {
            new PartyDeleteAction(apiPlayer).perform();
            return;
        }

        // The old id is read before it is zeroed because the party lookup below needs it.
        int oldPartyId = apiPlayer.getDatabasePlayer().getPartyId();
        apiPlayer.getDatabasePlayer().setPartyId(0);
        apiPlayer.getDatabasePlayer().updateCache();

        Party party = PartyModule.getInstance().getParty(oldPartyId);
        party.getMembers().remove(apiPlayer.getUniqueId());

        // Callers can turn update off to skip the full party update.
        if (update) party.update(PartyUpdateType.ALL);

        party.broadcast(TEXTS[1] + apiPlayer.getRank().getName() + TEXTS[2] + apiPlayer.getDisplayName() + TEXTS[3]);

        // Silent suppresses only the player's own confirmation; the party broadcast above is
        // always sent.
        if (!silent) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + TEXTS[4]);
        }

    }

    @Override
    public String toString() {
        return TEXTS[5] + getApiPlayer() + TEXTS[6] + isSilent() + TEXTS[7] + isUpdate() + TEXTS[8];
    }

}
