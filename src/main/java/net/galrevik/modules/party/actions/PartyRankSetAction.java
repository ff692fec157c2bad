package net.galrevik.modules.party.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.party.models.PartyRankType;
import net.galrevik.modules.party.models.PartyUpdateType;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@AllArgsConstructor
@Data
public class PartyRankSetAction extends ModuleAction {

    private static final String[] MESSAGES = new String[11];

    static {
        MESSAGES[0] = decryptBlowfish("", "");
        MESSAGES[1] = decryptXor("w7c2DTMkIzA7ehMxOyJ6NiUnLT9hPjwqMjVwMiw8ND4xLDRg", "PUIZA");
        MESSAGES[2] = decryptBlowfish("", "");
        MESSAGES[3] = decryptBlowfish("", "");
        MESSAGES[4] = decryptBlowfish("", "");
        MESSAGES[5] = decryptDes("eLVSwit9fF9VFhKweIcpQg==", "suLMX");
        MESSAGES[6] = decryptDes("fs5Isy0C1Zf+EKNYofBbeUbmalC7QbdCc0zTImwX4lY=", "dUfqA");
        MESSAGES[7] = decryptXor("MzIgJDwxMjw7FgYnEzMxCjw8eCQTOgI8JBo2IG0=", "cSRPE");
        MESSAGES[8] = decryptBlowfish("", "");
        MESSAGES[9] = decryptDes("jAavDqs7AwGlcdvElXIzvA==", "fivGS");
        MESSAGES[10] = decryptDes("2+8sBeGjlLw=", "CbufN");
    }

    private final APIPlayer apiPlayer;
    private final String targetName;
    private final String rankName;

    @Override
    public void perform() {
        if (!apiPlayer.isInParty()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + MESSAGES[0]);
            return;
        }
        if (apiPlayer.getParty().getRank(apiPlayer) != PartyRankType.LEADER) {
            apiPlayer.sendNoPermissionMessage();
            return;
        }
        PartyRankType rank = PartyRankType.parse(rankName);
        if (rank == null) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + MESSAGES[1]);
            return;
        }
        APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(targetName, false);
        if (targetPlayer == null) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + MESSAGES[2]);
            return;
        }
        if (!targetPlayer.isInParty()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + MESSAGES[3]);
            return;
        }
        if (!targetPlayer.getParty().equals(apiPlayer.getParty())) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + MESSAGES[4]);
            return;
        }
        if (apiPlayer.getParty().getRank(targetPlayer) == PartyRankType.LEADER) {
            apiPlayer.sendNoPermissionMessage();
            return;
        }

        Party party = apiPlayer.getParty();
        if (rank == PartyRankType.LEADER) {
            party.getMembers().put(apiPlayer.getUniqueId(), PartyRankType.MODERATOR);
            party.setCachedLeader(targetPlayer.getUniqueId());
        }

        party.getMembers().put(targetPlayer.getUniqueId(), rank);

        PartyUpdateType type;
        if (rank == PartyRankType.LEADER) {
            type = PartyUpdateType.LEADER_CHANGE;
        } else {
            type = PartyUpdateType.ALL;
        }
        party.update(type);

        party.broadcast(MESSAGES[5] + targetPlayer.getDisplayName() + MESSAGES[6] + rank.getName());
    }

    @Override
    public String toString() {
        return MESSAGES[7] + getApiPlayer() + MESSAGES[8] + getTargetName() + MESSAGES[9] + getRankName()
                + MESSAGES[10];
    }

    // Base64 text XOR-ed with the repeating key characters
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    // Blowfish with the MD5 digest of the key
    private static String decryptBlowfish(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // DES with the first 8 bytes of the MD5 digest of the key
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

}
