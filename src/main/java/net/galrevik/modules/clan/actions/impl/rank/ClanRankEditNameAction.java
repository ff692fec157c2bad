/*
 * Renames a rank of the caller's clan. It checks, in order, that the caller is in a clan, has
 * EDIT_RANK, names an existing rank, picks a new name no rank already has, and keeps that name to
 * at most 10 characters. Every message and the toString text come from a static array of 12
 * strings. A static initialiser fills that array when the class loads, decoding each stored string
 * with one of three helpers: Base64 plus a repeating-key XOR, or Base64 plus a cipher keyed from a
 * message digest of the key string.
 */
package net.galrevik.modules.clan.actions.impl.rank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Data;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Data
public class ClanRankEditNameAction extends ClanAction {

    /**
     * Indexes 0 to 4 hold perform's five failure messages, 5 to 7 the parts of the success
     * message, and 8 to 11 the pieces of toString.
     */
    private static String[] messages;

    public final APIPlayer apiPlayer;
    public final String rankName;
    public final String newName;

    @Override
    public String toString() {
        // Interleaves pieces 8 to 11 with the three fields: piece 8, player, piece 9, rank name,
        // piece 10, new name, piece 11. Because it is written out, @Data generates no toString of
        // its own.
        return new StringBuilder().append(ClanRankEditNameAction.messages[8]).append(this.apiPlayer).append(ClanRankEditNameAction.messages[9]).append(this.rankName).append(ClanRankEditNameAction.messages[10]).append(this.newName).append(ClanRankEditNameAction.messages[11]).toString();
    }

    @Override
    public void perform() {
        if (!this.getApiPlayer().isInClan()) {
            // Each message here starts with the player's own name rather than getPrefix, followed
            // by the decoded text.
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditNameAction.messages[0]).toString());
            return;
        }
        final Clan clanOf = this.getApiPlayer().getClan();
        if (!clanOf.hasPermission(this.getApiPlayer(), Permission.EDIT_RANK)) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditNameAction.messages[1]).toString());
            return;
        }
        final Rank rankOf = clanOf.getRank(this.getRankName());
        if (rankOf == null) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditNameAction.messages[2]).toString());
            return;
        }
        // The duplicate check runs before the length check, so a name that is both taken and too
        // long reports as taken. Giving the same text as rankName also fails here, because that
        // lookup already succeeded.
        if (clanOf.getRank(this.getNewName()) != null) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditNameAction.messages[3]).toString());
            return;
        }
        // rank names may have at most 10 characters
        if (this.getNewName().length() > 10) {
            // Length counts UTF-16 units, so a 10-letter name passes and an 11-letter one is
            // refused.
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditNameAction.messages[4]).toString());
            return;
        }
        // The message is sent before rename, so rankOf.getName still gives the old name.
        this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditNameAction.messages[5]).append(rankOf.getName()).append(ClanRankEditNameAction.messages[6]).append(this.getNewName()).append(ClanRankEditNameAction.messages[7]).toString());
        rankOf.rename(this.getNewName());
    }

    private static void loadMessages() {
        // Twelve slots match the highest index, 11, used by toString.
        messages = new String[12];
        ClanRankEditNameAction.messages[0] = decryptWithDigestKey("", "");
        ClanRankEditNameAction.messages[1] = decryptXor("", "");
        ClanRankEditNameAction.messages[2] = decryptXor("", "");
        ClanRankEditNameAction.messages[3] = decryptWithDigestKey("", "");
        ClanRankEditNameAction.messages[4] = decryptWithDigestKey("", "");
        ClanRankEditNameAction.messages[5] = decryptDes("", "");
        ClanRankEditNameAction.messages[6] = decryptDes("", "");
        ClanRankEditNameAction.messages[7] = decryptDes("", "");
        ClanRankEditNameAction.messages[8] = decryptWithDigestKey("", "");
        ClanRankEditNameAction.messages[9] = decryptDes("", "");
        ClanRankEditNameAction.messages[10] = decryptWithDigestKey("", "");
        ClanRankEditNameAction.messages[11] = decryptWithDigestKey("", "");
    }

    /**
     * Base64-decodes the text, then decrypts it with DES. The key is the first 8 bytes of a digest
     * of the key string, since DES keys are 8 bytes long. Any exception is printed and null is
     * returned, which leaves that message slot null.
     */
    private static String decryptDes(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    static {
        // Runs once at class initialisation, before any instance exists, so perform and toString
        // always find the array created.
        loadMessages();
    }

    /**
     * Works like decryptDes, but uses the full digest as the key instead of its first 8 bytes.
     * Failures are likewise printed and yield null.
     */
    private static String decryptWithDigestKey(final String s, final String s2) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text as UTF-8, then XORs each character with the key character at the
     * same position modulo the key length. With a 3-character key, for example, the fourth
     * character reuses the first key character.
     */
    private static String decryptXor(String s, final String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = s2.toCharArray();
        int keyIndex = 0;
        for (final char c : s.toCharArray()) {
            sb.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(sb);
    }

    public ClanRankEditNameAction(final APIPlayer apiPlayer, final String rankName, final String newName) {
        this.apiPlayer = apiPlayer;
        this.rankName = rankName;
        this.newName = newName;
    }

    public boolean canEqual(final Object other) {
        return other instanceof ClanRankEditNameAction;
    }
}
