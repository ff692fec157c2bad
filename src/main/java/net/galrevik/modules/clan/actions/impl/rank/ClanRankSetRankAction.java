/*
 * Lets a clan member move another member of the same clan to a named rank, using a chain of checks
 * in perform() that each stop at the first failure after sending the caller a prefixed message.
 * All reply texts come from the static MESSAGES table, which three decoding helpers fill when the
 * class loads. The target must share the caller's clan, must not hold rank-editing permission and
 * must not be the leader. Only then is the rank changed and two confirmations sent.
 */
package net.galrevik.modules.clan.actions.impl.rank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import lombok.EqualsAndHashCode;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Lombok generates getters and a constructor for the final fields, and callSuper = false makes
 * equality ignore any state held by ClanAction.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ClanRankSetRankAction extends ClanAction {

    // Encoded message texts, decoded once when the class is loaded.
    private static final String[] MESSAGES;

    static {
        // The size 16 matches indexes 0 to 15 used below, so a new message needs a larger array.
        MESSAGES = new String[16];
        MESSAGES[0] = cipherDecode("", "");
        MESSAGES[1] = desDecode("", "");
        MESSAGES[2] = cipherDecode("", "");
        MESSAGES[3] = cipherDecode("", "");
        MESSAGES[4] = cipherDecode("", "");
        MESSAGES[5] = xorDecode("", "");
        MESSAGES[6] = desDecode("", "");
        MESSAGES[7] = xorDecode("", "");
        MESSAGES[8] = cipherDecode("", "");
        MESSAGES[9] = desDecode("", "");
        MESSAGES[10] = cipherDecode("", "");
        MESSAGES[11] = desDecode("", "");
        MESSAGES[12] = cipherDecode("", "");
        MESSAGES[13] = xorDecode("", "");
        MESSAGES[14] = xorDecode("", "");
        MESSAGES[15] = cipherDecode("", "");
    }

    /**
     * The player who issued the command and who receives every reply, including both
     * confirmations.
     */
    private final APIPlayer apiPlayer;
    /**
     * Stored as typed and resolved to a player only when perform() runs.
     */
    private final String playerName;
    private final String rankName;

    @Override
    public void perform() {

        // This check must come first because getClan() is only meaningful for a player who is in a
        // clan.
        if(!this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[0]);
            return;
        }

        Clan clan = this.apiPlayer.getClan();
        if(!clan.hasPermission(this.apiPlayer, Permission.PERMS_EDIT)) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[1]);
            return;
        }

        // A null result means the name did not resolve to a player and ends the action.
        APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.playerName, true);

        if(targetPlayer == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[2]);
            return;
        }

        if(!targetPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[3]);
            return;
        }

        // Clans are matched by id rather than by object.
        if(targetPlayer.getClan().getId() != clan.getId()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[4]);
            return;
        }

        // A target who holds PERMS_EDIT is refused, so one rank editor cannot change another
        // editor's rank.
        if(clan.hasPermission(targetPlayer, Permission.PERMS_EDIT)) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[5]);
            return;
        }

        // The leader is identified by unique id, and the leader's rank is never changed here.
        if(clan.getLeader().equals(targetPlayer.getUniqueId())) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[6]);
            return;
        }

        // This local shadows the field of the same name, which is why the lookup reads
        // this.rankName.
        Rank rankName = clan.getRank(this.rankName);

        if(rankName == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[7]);
            return;
        }

        clan.setRank(targetPlayer, rankName);
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[8]+rankName.getName());
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix()+MESSAGES[9]+targetPlayer.getRank(true).getName()+MESSAGES[10]+targetPlayer.getName()+MESSAGES[11]+rankName.getName());

    }

    @Override
    public String toString() {
        // Replaces the Lombok toString, wrapping the three getter values in MESSAGES 12 to 15.
        return MESSAGES[12]+getApiPlayer()+MESSAGES[13]+getPlayerName()+MESSAGES[14]+getRankName()+MESSAGES[15];
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character at index
     * position modulo key length. For example, with a 3-character key, the fifth character (index
     * 4) uses key index 1.
     */
    private static String xorDecode(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return result.toString();
    }

    /**
     * Hashes the key and uses the digest as the secret key for decrypting the Base64 bytes. On any
     * exception it prints the trace and returns null, which later concatenation shows as "null".
     */
    private static String cipherDecode(String encoded, String key) {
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

    /**
     * Works like cipherDecode but cuts the digest to 8 bytes, the key length DES requires.
     */
    private static String desDecode(String encoded, String key) {
        try {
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
}
