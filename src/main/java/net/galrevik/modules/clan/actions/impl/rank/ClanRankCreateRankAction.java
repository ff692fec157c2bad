package net.galrevik.modules.clan.actions.impl.rank;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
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
import net.galrevik.serverapi.player.impl.APIPlayer;

@EqualsAndHashCode(callSuper = false)
@Data
public class ClanRankCreateRankAction extends ClanAction {

    // Message texts are stored encrypted and decrypted once when the class is loaded.
    private static final String[] STRINGS = new String[10];

    static {
        STRINGS[0] = decryptDes("", "");
        STRINGS[1] = decryptBlowfish("", "");
        STRINGS[2] = decryptDes("", "");
        STRINGS[3] = decryptDes("", "");
        STRINGS[4] = decryptBlowfish("", "");
        STRINGS[5] = decryptBlowfish("", "");
        STRINGS[6] = decryptDes("", "");
        STRINGS[7] = decryptDes("", "");
        STRINGS[8] = decryptBlowfish("", "");
        STRINGS[9] = decryptDes("", "");
    }

    private final APIPlayer apiPlayer;
    private final String name;

    private static String decryptDes(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptBlowfish(String encrypted, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    @Override
    public void perform() {
        if (!this.apiPlayer.isInClan()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[0]);
            return;
        }
        Clan clan = this.apiPlayer.getClan();
        if (!clan.hasPermission(this.apiPlayer, Permission.RANK_CREATE)) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[1]);
            return;
        }
        if (clan.getDatabaseClan().getRanks().size() > 7) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[2]);
            return;
        }
        Rank rank = clan.getRank(this.name);
        if (rank != null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[3]);
            return;
        }
        if (this.name.length() > 10) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[4]);
            return;
        }
        rank = new Rank(clan);
        rank.setSortId(10);
        rank.setName(this.name);
        rank.setDefault(false);
        rank.setPermissions(new ArrayList<>());
        clan.getCachedRanks().put(rank.getIdentifyName(), rank);
        rank.update();
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + STRINGS[5] + this.name + STRINGS[6]);
    }

    @Override
    public String toString() {
        return STRINGS[7] + this.getApiPlayer() + STRINGS[8] + this.getName() + STRINGS[9];
    }

}
