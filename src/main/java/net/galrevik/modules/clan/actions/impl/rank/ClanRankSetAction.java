/*
 * Changes a clan member's rank for a requesting player and tells the requester how it went, using
 * message texts kept in a static array. The array is filled once in a static initializer by three
 * decoding helpers, before any instance runs. perform checks seven conditions in a fixed order and
 * stops with a message at the first one that fails. Only when all of them pass does it assign the
 * rank and notify both players.
 */
package net.galrevik.modules.clan.actions.impl.rank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
@AllArgsConstructor
public class ClanRankSetAction extends ClanAction {

    private final APIPlayer apiPlayer;
    private final String playerName;
    private final String rankName;

    // Message texts are stored encoded and decoded once when the class is loaded.
    private static String[] strings;

    static {
        initStrings();
    }

    private static void initStrings() {
        // Slots 0 to 11 are read by perform and slots 12 to 15 by toString, so each index here
        // must match its use there.
        strings = new String[16];
        strings[0] = decryptDes("", "");
        strings[1] = decodeXor("", "");
        strings[2] = decryptWithCipher("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptWithCipher("", "");
        strings[5] = decryptWithCipher("", "");
        strings[6] = decodeXor("", "");
        strings[7] = decryptDes("", "");
        strings[8] = decryptDes("", "");
        strings[9] = decryptWithCipher("", "");
        strings[10] = decodeXor("", "");
        strings[11] = decryptWithCipher("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptWithCipher("", "");
        strings[14] = decryptWithCipher("", "");
        strings[15] = decryptWithCipher("", "");
    }

    /**
     * Hashes the key with a message digest to get the key bytes, then Base64-decodes the input,
     * decrypts it and reads the result as UTF-8; any exception is printed and null is returned,
     * and a null slot later concatenates as the text "null".
     */
    private static String decryptWithCipher(String encoded, String key) {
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

    private static String decryptDes(String encoded, String key) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes.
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

    /**
     * Base64-decodes the input, then XORs each char with a key char that cycles through the key;
     * with a 3-char key, the fifth char (index 4) uses key char 4 % 3 = 1.
     */
    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            char c = chars[i];
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
            i++;
        }
        return String.valueOf(result);
    }

    @Override
    public String toString() {
        // Interleaves the fixed texts 12 to 15 with the three fields, read through their getters.
        return strings[12] + getApiPlayer() + strings[13] + getPlayerName() + strings[14] + getRankName() + strings[15];
    }

    @Override
    public void perform() {

        if(!this.apiPlayer.isInClan()){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[0]);
            return;
        }

        Clan clan = this.apiPlayer.getClan();

        // The requester needs PERMS_EDIT in their own clan before any target lookup happens.
        if(!clan.hasPermission(this.apiPlayer, Permission.PERMS_EDIT)){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[1]);
            return;
        }

        // A null result means no player could be resolved for the given name.
        APIPlayer target = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.playerName, true);

        if(target == null){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[2]);
            return;
        }

        if(!target.isInClan()){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[3]);
            return;
        }

        // Ids are compared so that a requester can only change ranks inside their own clan.
        if(target.getClan().getId() != clan.getId()){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[4]);
            return;
        }

        // A target who also holds PERMS_EDIT can only be re-ranked by the clan leader, whose id is
        // compared to the requester's unique id.
        if(clan.hasPermission(target, Permission.PERMS_EDIT) && !clan.getLeader().equals(this.apiPlayer.getUniqueId())){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[5]);
            return;
        }

        Rank rank = clan.getRank(this.rankName);

        if(rank == null){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[6]);
            return;
        }

        // Compared by reference, so this catches a member who already holds this same Rank object.
        if(clan.getMembersRank(target.getUniqueId()) == rank){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + strings[7]);
            return;
        }

        // The rank is assigned before any message is sent, so the target.getRank(true) call below
        // runs after the change.
        clan.setRank(target, rank);

        target.sendMessage(this.apiPlayer.getPrefix() + strings[8] + rank.getName());

        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()
                + strings[9]
                + target.getRank(true).getName() + strings[10]
                + target.getName() + strings[11] + rank.getName());

    }
}
