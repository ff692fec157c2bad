/*
 * Closes a report for the staff player who handles it and records the verdict (accepted or not)
 * and that player's id. perform saves the report first, then raises the replay's importance level
 * if the replay API is available, and then sends the messages. It finishes by telling every cached
 * cloud service, and the local worker registry, that this player no longer works on the report.
 * The message texts are built once, at class load, by three decoding helpers. The reporter is
 * looked up in the constructor, so perform uses the player object fetched then.
 */
package net.galrevik.modules.report.actions;

import eu.thesimplecloud.api.CloudAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.modules.report.ReportModule;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.report.packet.ReportWorkChannelPacket;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
public class ReportFinishAction implements IModuleAction {

    /**
     * Fixed slots: 0 and 1 wrap the report id, 2 or 3 is picked by the verdict, and 4 ends that
     * line; 5 and 6 wrap the target's display name, and 7 is a second line for the reporter.
     */
    private static final String[] MESSAGES = new String[8];

    static {
        MESSAGES[0] = decodeXor("", "");
        MESSAGES[1] = decodeXor("", "");
        MESSAGES[2] = decryptDes("", "");
        MESSAGES[3] = decryptWithDigestKey("", "");
        MESSAGES[4] = decryptWithDigestKey("", "");
        MESSAGES[5] = decodeXor("", "");
        MESSAGES[6] = decodeXor("", "");
        MESSAGES[7] = decodeXor("", "");
    }

    private final APIPlayer apiPlayer;
    private final Report report;
    private final boolean accept;
    private final APIPlayer reporter;

    public ReportFinishAction(APIPlayer apiPlayer, Report report, boolean accept) {
        this.apiPlayer = apiPlayer;
        this.report = report;
        this.accept = accept;
        // The reporter is resolved from the report's own unique id, and only once, at
        // construction.
        this.reporter = Core.getInstance().getAPIPlayer(report.getUniqueId());
    }

    @Override
    public void perform() {
        // All three fields are set before the single update() call, so one write stores the full
        // closed state.
        this.report.setState(ReportState.CLOSED);
        this.report.setAccept(this.accept);
        this.report.setTeamUniqueId(this.apiPlayer.getUniqueId());
        this.report.update();

        // The replay database is touched only when the replay API reports itself available;
        // otherwise the replay is left as it is.
        if(ReplayModule.getInstance().isReplayApiAvailable()){
            ReplayModule.getInstance().getDatabaseProvider().setImportantLevel(report.getReplayId(), 3);
        }

        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + MESSAGES[0] + this.report.getId() + MESSAGES[1] + (this.isAccept() ? MESSAGES[2] : MESSAGES[3]) + MESSAGES[4]);

        // report.isAccept() was just set from this.accept, so this branch matches the choice made
        // for MESSAGES[2]/[3]; on a rejection the reporter gets no message.
        if(this.report.isAccept()) {
            this.reporter.sendMessage(this.reporter.getPrefix() + MESSAGES[5] + Core.getInstance().getAPIPlayer(this.report.getTargetUniqueId()).getDisplayName() + MESSAGES[6]);
            this.reporter.sendMessage(this.reporter.getPrefix() + MESSAGES[7]);
        }


        // add=false marks a removal; sending to every cached service lets each one drop this
        // player/report pair.
        ReportWorkChannelPacket workChannelPacket = new ReportWorkChannelPacket();
        workChannelPacket.setUniqueId(this.apiPlayer.getUniqueId());
        workChannelPacket.setReportId(this.report.getId());
        workChannelPacket.setAdd(false);
        workChannelPacket.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());

        ReportModule.getInstance().getWorkers().remove(this.apiPlayer, this.report);

    }

    // Decrypts a Base64 text with a key derived from the digest of the given key.
    private static String decryptWithDigestKey(String encoded, String key) {
        try {
            // The full digest output is used as the key bytes, with algorithm names taken from the
            // given strings.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any failure the slot becomes null, and the string concatenation in perform then
            // prints "null".
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 text with DES, using the first 8 bytes of the key's digest.
    private static String decryptDes(String encoded, String key) {
        try {
            // Arrays.copyOf cuts the digest to 8 bytes, the DES key size, or pads it with zeros if
            // the digest is shorter.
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

    // Decodes a Base64 text and XORs it with the repeated key.
    private static String decodeXor(String encoded, String key) {
        // The Base64 bytes are read as UTF-8 first, so the XOR runs per char, not per byte.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : decoded.toCharArray()) {
            // The index modulo the key length cycles the key; with a 3-char key, the 4th char uses
            // key char 0.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
