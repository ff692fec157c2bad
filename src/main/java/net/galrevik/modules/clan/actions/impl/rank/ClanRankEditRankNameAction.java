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
public class ClanRankEditRankNameAction extends ClanAction {

    private static String[] messages;

    public final APIPlayer apiPlayer;
    public final String rankName;
    public final String newName;

    @Override
    public String toString() {
        return new StringBuilder().append(ClanRankEditRankNameAction.messages[8]).append(this.apiPlayer).append(ClanRankEditRankNameAction.messages[9]).append(this.rankName).append(ClanRankEditRankNameAction.messages[10]).append(this.newName).append(ClanRankEditRankNameAction.messages[11]).toString();
    }

    @Override
    public void perform() {
        if (!this.getApiPlayer().hasClan()) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditRankNameAction.messages[0]).toString());
            return;
        }
        final Clan clanOf = getClanOf(this.getApiPlayer());
        if (!clanHasPermission(clanOf, this.getApiPlayer(), Permission.EDIT_RANK)) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditRankNameAction.messages[1]).toString());
            return;
        }
        final Rank rankOf = getRankOf(clanOf, this.getRankName());
        if (rankOf == null) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditRankNameAction.messages[2]).toString());
            return;
        }
        if (getRankOf(clanOf, this.getNewName()) != null) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditRankNameAction.messages[3]).toString());
            return;
        }
        // rank names may have at most 10 characters
        if (this.getNewName().length() > 10) {
            this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditRankNameAction.messages[4]).toString());
            return;
        }
        this.getApiPlayer().sendMessage(new StringBuilder().append(this.getApiPlayer().getName()).append(ClanRankEditRankNameAction.messages[5]).append(rankOf.getRankName()).append(ClanRankEditRankNameAction.messages[6]).append(this.getNewName()).append(ClanRankEditRankNameAction.messages[7]).toString());
        rankOf.setRankName(this.getNewName());
    }

    private static void loadMessages() {
        messages = new String[12];
        ClanRankEditRankNameAction.messages[0] = decryptWithDigestKey("", "");
        ClanRankEditRankNameAction.messages[1] = decryptXor("", "");
        ClanRankEditRankNameAction.messages[2] = decryptXor("", "");
        ClanRankEditRankNameAction.messages[3] = decryptWithDigestKey("", "");
        ClanRankEditRankNameAction.messages[4] = decryptWithDigestKey("", "");
        ClanRankEditRankNameAction.messages[5] = decryptDes("", "");
        ClanRankEditRankNameAction.messages[6] = decryptDes("", "");
        ClanRankEditRankNameAction.messages[7] = decryptDes("", "");
        ClanRankEditRankNameAction.messages[8] = decryptWithDigestKey("", "");
        ClanRankEditRankNameAction.messages[9] = decryptDes("", "");
        ClanRankEditRankNameAction.messages[10] = decryptWithDigestKey("", "");
        ClanRankEditRankNameAction.messages[11] = decryptWithDigestKey("", "");
    }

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
        loadMessages();
    }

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

    public ClanRankEditRankNameAction(final APIPlayer apiPlayer, final String rankName, final String newName) {
        this.apiPlayer = apiPlayer;
        this.rankName = rankName;
        this.newName = newName;
    }

    public boolean canEqual(final Object other) {
        return other instanceof ClanRankEditRankNameAction;
    }
}
