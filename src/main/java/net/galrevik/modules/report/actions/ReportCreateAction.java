/*
 * Creates a player report for a reported player, stores it through the report adapter and
 * refreshes it, then notifies both the reporter and the team. The message texts are decoded once
 * into a static array when the class loads, using three private helpers: two that decrypt Base64
 * input and one that XOR-decodes it. perform() builds and saves the report first, then optionally
 * raises the importance level of the replay, and only after that sends messages, so the team
 * notice can carry the report id. toString() interleaves the decoded labels with the four getters.
 */
package net.galrevik.modules.report.actions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TeamNotify;

/**
 * Lombok generates getters for the four instance fields, which toString uses, and builds
 * equals/hashCode from those fields only, since static fields are excluded.
 */
@Getter
@EqualsAndHashCode
public class ReportCreateAction implements IModuleAction {

    // Message texts, decoded once when the class is loaded
    private static String[] strings;

    static {
        // Nine slots: perform reads indexes 0 to 3 and toString reads 4 to 8.
        strings = new String[9];
        strings[0] = decryptDes("", "");
        strings[1] = decryptDes("", "");
        strings[2] = xorDecode("", "");
        strings[3] = decryptDes("", "");
        strings[4] = xorDecode("", "");
        strings[5] = xorDecode("", "");
        strings[6] = xorDecode("", "");
        strings[7] = xorDecode("", "");
        strings[8] = decryptWithDigestKey("", "");
    }

    private final APIPlayer apiPlayer;
    /**
     * The report's server is taken from this player, not from the reporter.
     */
    private final APIPlayer targetApiPlayer;
    private final String reason;
    private final String replayId;

    public ReportCreateAction(APIPlayer apiPlayer, APIPlayer targetApiPlayer, String reason, String replayId) {
        this.apiPlayer = apiPlayer;
        this.targetApiPlayer = targetApiPlayer;
        this.reason = reason;
        this.replayId = replayId;
    }

    @Override
    public void perform() {

        // The id comes from the adapter before createModel, so the stored model and the team
        // notice share the same id.
        Report report = new Report();
        report.setId(Core.getInstance().getAdapterHandler().getReportAdapter().getNextId());
        report.setServer(this.targetApiPlayer.getServerName());
        report.setState(ReportState.OPEN);
        report.setReason(this.reason);
        report.setReplayId(this.replayId);
        report.setUniqueId(this.apiPlayer.getUniqueId());
        report.setAccept(false);
        report.setTime(System.currentTimeMillis());
        report.setTeamUniqueId(null);
        report.setTargetUniqueId(this.targetApiPlayer.getUniqueId());
        Core.getInstance().getAdapterHandler().getReportAdapter().createModel(report);
        report.updateCache();
        report.update(true);

        // Runs only when the replay API is available and the replay id exists; the level used is
        // that of the WORK state, even though the report is created as OPEN.
        if(ReplayModule.getInstance().isReplayApiAvailable() && ReplayModule.getInstance().getDatabaseProvider().exist(report.getReplayId())){
            ReplayModule.getInstance().getDatabaseProvider().setImportantLevel(report.getReplayId(), ReportState.WORK.getReplayImportantState());
        }

        this.apiPlayer.sendMessage(apiPlayer.getPrefix()+strings[0]+this.targetApiPlayer.getDisplayName()+strings[1]);
        // Sends to the team, appending the new report id to strings[3].
        new TeamNotify(strings[2]).addMessage(strings[3]+report.getId()).send();

    }

    @Override
    public String toString() {
        return strings[4] + getApiPlayer() + strings[5] + getTargetApiPlayer() + strings[6] + getReason()
                + strings[7] + getReplayId() + strings[8];
    }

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
            // Any failure, such as bad Base64, a wrong key or a padding error, is printed, and
            // null is returned instead of the text.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest becomes the key, so the key length equals the
            // digest length.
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
     * Exceptions are not caught here, so a failure during class loading makes the class fail to
     * initialise.
     */
    private static String xorDecode(String encoded, String key) {
        String decoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : decoded.toCharArray()) {
            // The key repeats over the text: with a key of 3 chars, the char at index 4 is XORed
            // with keyChars[1].
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
