/*
 * Creates a punishment of a given type against a target player on behalf of an issuing player, as
 * a module action run through perform. perform resolves the target by name when no player object
 * was passed, refuses a second active punishment of the same type, turns a time pattern into an
 * absolute end time, then gathers proof: a proof preset by the constructor, a replay id from the
 * replay module, or text typed into an anvil prompt. Each of these paths ends in proof(), which
 * builds and stores the Punishment, messages the target and the team, sends a Discord packet, and
 * moves a banned online target to the banned service. All message texts and document keys come
 * from a static string table that is filled once, through the index table intConstants.
 */
package net.galrevik.modules.punishment.bukkit.actions.punishment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.gameapi.GameAPI;
import net.galrevik.games.replay.ReplayServer;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.discord.packet.DiscordNotifyPacket;
import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.modules.report.ReportModule;
import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.enums.PunishmentType;
import net.galrevik.serverapi.exceptions.IllegalTimePatternInputException;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.anvil.AnvilGui;
import net.galrevik.serverapi.utils.common.TeamNotify;
import net.galrevik.serverapi.utils.common.TimeUtils;

import org.bson.Document;

public class PunishmentCreateAction implements IModuleAction {

    /**
     * The player who runs the action; every refusal message goes to them, and their UUID is stored
     * on the punishment via setUniqueId.
     */
    private final APIPlayer apiPlayer;
    private final PunishmentType type;
    private String reason;
    /**
     * Read only when targetApiPlayer is null, to look up the target's UUID in perform.
     */
    private String targetName;
    /**
     * Parsed in perform only while endTime is still 0.
     */
    private final String timeString;
    /**
     * An empty proof makes perform gather one from a replay or the anvil prompt, and any non-empty
     * value goes straight to recording; perform and the anvil callback reassign it before calling
     * proof().
     */
    private String proof;
    /**
     * Null after the constructors that don't take it, until perform resolves it from targetName.
     */
    private APIPlayer targetApiPlayer;
    /**
     * Epoch milliseconds once perform has run, and 0 while it must still be derived from
     * timeString; it goes unchanged to setEndTime and TimeUtils.getRemainTimeSmart.
     */
    private long endTime;

    /**
     * Records the punishment with the current proof and runs every side effect; perform calls it
     * only after proof has been set.
     */
    private void proof(PunishmentPlayer punishmentPlayer) {

        // A proof equal to the table entry in slot 14 gets the issuer a message and stops here, so
        // nothing is recorded, notified or sent.
        if(proof.equals(decodedStrings[intConstants[15]])){
            apiPlayer.sendMessage(apiPlayer.getPrefix() + decodedStrings[intConstants[16]]);
            return;
        }

        Punishment punishment = new Punishment(punishmentPlayer);
        punishment.setId(punishmentPlayer.nextId());
        punishment.setActive(true);
        punishment.setEndTime(this.endTime);
        punishment.setTime(System.currentTimeMillis());
        punishment.setProof(this.proof);
        punishment.setReason(this.reason);
        punishment.setType(this.type);
        punishment.setUniqueId(this.apiPlayer.getUniqueId());

        // Only a muted target that is online is told directly; other types get no message here.
        if (targetApiPlayer.isConnected() && this.type == PunishmentType.MUTE) {
            targetApiPlayer.sendMessage(targetApiPlayer.getMessageSplitter());
            targetApiPlayer.sendMessage(decodedStrings[intConstants[17]]);
            targetApiPlayer.sendMessage(decodedStrings[intConstants[18]] + punishment.getReason());
            targetApiPlayer.sendMessage(decodedStrings[intConstants[19]] + TimeUtils.getRemainTimeSmart(punishment.getEndTime()));
            targetApiPlayer.sendMessage(targetApiPlayer.getMessageSplitter());
        }

        TeamNotify teamNotify = new TeamNotify(decodedStrings[intConstants[20]]);
        teamNotify.addMessage(decodedStrings[intConstants[21]]);
        teamNotify.addMessage(decodedStrings[intConstants[22]] + targetApiPlayer.getName());
        teamNotify.addMessage(decodedStrings[intConstants[23]] + apiPlayer.getName());
        teamNotify.addMessage(decodedStrings[intConstants[24]] + punishment.getReason());
        teamNotify.addMessage(decodedStrings[intConstants[25]] + punishment.getType().getName());
        teamNotify.addMessage(decodedStrings[intConstants[26]] + TimeUtils.getRemainTimeSmart(punishment.getEndTime()));
        teamNotify.addMessage(decodedStrings[intConstants[27]]);

        teamNotify.send();

        // Adding to this list is what makes getActivePunishments non-empty in a later perform for
        // the same type, so a repeat is refused; updateCache runs only after the list holds the
        // new punishment.
        punishmentPlayer.getPunishments().add(punishment);
        punishmentPlayer.updateCache();

        DiscordNotifyPacket discordNotifyPacket = new DiscordNotifyPacket();
        discordNotifyPacket.setType(DiscordNotifyPacket.DiscordNotifyType.PUNISHMENT);
        // The packet carries just the target's UUID as a string and the punishment id, under two
        // keys from the string table.
        discordNotifyPacket.setData(new Document()
                .append(decodedStrings[intConstants[28]], this.targetApiPlayer.getUniqueId().toString())
                .append(decodedStrings[intConstants[29]], punishment.getId())
        );
        discordNotifyPacket.sendPacket();

        // Moving to the banned service happens last, after the record, team notice and packet, and
        // only for an online target with a BAN.
        if (!targetApiPlayer.isConnected()) {
            return;
        }

        if(this.type != PunishmentType.BAN){
            return;
        }

        targetApiPlayer.connect(PunishmentModule.getInstance().getBannedService());

    }

    /**
     * Takes the target player and a ready end time; targetName, timeString and proof come from
     * table slots 4, 5 and 6.
     */
    public PunishmentCreateAction(APIPlayer apiPlayer, PunishmentType type, String reason, long endTime, APIPlayer targetApiPlayer) {

        this.apiPlayer = apiPlayer;
        this.targetName = decodedStrings[intConstants[4]];
        this.targetApiPlayer = targetApiPlayer;
        this.type = type;
        this.reason = reason;
        this.timeString = decodedStrings[intConstants[5]];
        this.proof = decodedStrings[intConstants[6]];
        this.endTime = endTime;

    }

    /**
     * Takes a time pattern and the target player; endTime starts at 0 so perform parses
     * timeString.
     */
    public PunishmentCreateAction(APIPlayer apiPlayer, String targetName, PunishmentType type, String reason, String timeString, APIPlayer targetApiPlayer) {

        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.type = type;
        this.reason = reason;
        this.timeString = timeString;
        this.targetApiPlayer = targetApiPlayer;
        this.proof = decodedStrings[intConstants[3]];
        this.endTime = 0;

    }

    /**
     * No target player, so perform must resolve targetName, and endTime 0 makes it parse
     * timeString.
     */
    public PunishmentCreateAction(APIPlayer apiPlayer, String targetName, PunishmentType type, String reason, String timeString) {

        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.type = type;
        this.reason = reason;
        this.timeString = timeString;
        this.proof = decodedStrings[intConstants[0]];
        this.endTime = 0;

    }

    /**
     * End time given directly and no target player. perform adds the current time only when it
     * parses a pattern, so this endTime is stored as given.
     */
    public PunishmentCreateAction(APIPlayer apiPlayer, String targetName, PunishmentType type, String reason, long endTime) {

        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.type = type;
        this.reason = reason;
        this.timeString = decodedStrings[intConstants[1]];
        this.endTime = endTime;
        this.proof = decodedStrings[intConstants[2]];

    }

    @Override
    public void perform() {

        // A name with no UUID from fetchUniqueId(targetName, false) ends the action with a message
        // to the issuer.
        if (this.targetApiPlayer == null) {
            UUID targetUUID = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(targetName, false);
            if (targetUUID == null) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + decodedStrings[intConstants[7]]);
                return;
            }
            this.targetApiPlayer = Core.getInstance().getAPIPlayer(targetUUID);
        }

        PunishmentPlayer punishmentPlayer = this.targetApiPlayer.getPunishmentPlayer();

        // One active punishment per type: a target with an active MUTE can't be muted again,
        // though a BAN still goes through.
        if (!punishmentPlayer.getActivePunishments(type).isEmpty()) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + decodedStrings[intConstants[8]]);
            return;
        }

        // Example: a pattern worth 3,600,000 ms at current time 1,000,000,000,000 gives endTime
        // 1,000,003,600,000. A nonzero endTime skips this, and a pattern error stops the action
        // before anything is recorded.
        if (timeString != null && endTime == 0) {
            try {
                endTime = TimeUtils.getFromPatterns(timeString, decodedStrings[intConstants[9]]);
            } catch (IllegalTimePatternInputException e) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + decodedStrings[intConstants[10]]);
                return;
            }
            endTime += System.currentTimeMillis();
        }

        if(!this.proof.isEmpty()){
            proof(punishmentPlayer);
            return;
        }

        if(ReplayModule.getInstance().isReplayApiAvailable()){

            String replayId = decodedStrings[intConstants[11]];

            // On a replay server, the report the issuer is working on, if any, supplies its replay
            // id, otherwise the starting table value stays; elsewhere a snapshot is requested with
            // intConstants[12], which holds 300.
            if(GameAPI.getGameApi().getGame() instanceof ReplayServer){
                if(ReportModule.getInstance().getWorkers().containsKey(this.apiPlayer)){
                    Report report = ReportModule.getInstance().getWorkers().get(this.apiPlayer);
                    replayId = report.getReplayId();
                }
            } else {
                replayId = ReplayModule.getInstance().getProvider().createSnapshot(intConstants[12]);
            }

            // An empty id falls through to the anvil prompt below.
            if (!replayId.isEmpty()) {

                this.proof = decodedStrings[intConstants[13]] + replayId;
                proof(punishmentPlayer);

                // The replay gets level intConstants[4], which is 4, only after the punishment is
                // recorded.
                ReplayModule.getInstance().getDatabaseProvider().setImportantLevel(replayId, intConstants[4]);

                apiPlayer.bukkit().getPlayer().closeInventory();

                return;

            }

        }

        // On this path the callback, not perform, finishes the action: perform returns at once,
        // and the punishment is recorded only when the issuer submits text. The callback returns
        // the table entry in slot 29.
        new AnvilGui(apiPlayer.bukkit().getPlayer(), decodedStrings[intConstants[14]], (anvilPlayer, s) -> {

            this.proof = s;
            proof(punishmentPlayer);
            anvilPlayer.closeInventory();

            return decodedStrings[intConstants[30]];
        });

    }

    /**
     * Thirty entries, sized by intConstants[31], and read only through intConstants indexes.
     */
    private static String[] decodedStrings;
    /**
     * Maps each index to itself for 0 to 11, holds 300 at 12, and shifts by one from 13 on:
     * intConstants[13] is 12 and intConstants[30] is 29, the last slot of decodedStrings.
     */
    private static int[] intConstants;

    // Builds the index table first, then decodes the string table that uses it.
    static {
        initIntConstants();
        initStringConstants();
    }

    private static boolean isSameObject(Object obj1, Object obj2) {
        return obj1 == obj2;
    }
    /**
     * Three-way compare: (3, 5) gives -1, (5, 5) gives 0, (7, 5) gives 1; comparing instead of
     * subtracting avoids long overflow.
     */
    private static int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
    private static boolean isNull(Object obj) {
        return obj == null;
    }
    private static boolean isNotNull(Object obj) {
        return obj != null;
    }
    /**
     * Loop bound test used by decodeXorString.
     */
    private static boolean isLessThan(int value1, int value2) {
        return value1 < value2;
    }
    private static boolean isNotSameObject(Object obj1, Object obj2) {
        return obj1 != obj2;
    }
    private static void initIntConstants() {
        intConstants = new int[32];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = 4;
        intConstants[5] = 5;
        intConstants[6] = 6;
        intConstants[7] = 7;
        intConstants[8] = 8;
        intConstants[9] = 9;
        intConstants[10] = 10;
        intConstants[11] = 11;
        intConstants[12] = 300;
        intConstants[13] = 12;
        intConstants[14] = 13;
        intConstants[15] = 14;
        intConstants[16] = 15;
        intConstants[17] = 16;
        intConstants[18] = 17;
        intConstants[19] = 18;
        intConstants[20] = 19;
        intConstants[21] = 20;
        intConstants[22] = 21;
        intConstants[23] = 22;
        intConstants[24] = 23;
        intConstants[25] = 24;
        intConstants[26] = 25;
        intConstants[27] = 26;
        intConstants[28] = 27;
        intConstants[29] = 28;
        intConstants[30] = 29;
        intConstants[31] = 30;
    }

    private static void initStringConstants() {
        // Slot 12 is filled by the intConstants[13] line, since intConstants[12], 300, is never
        // used as an index here.
        decodedStrings = new String[intConstants[31]];
        decodedStrings[intConstants[0]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[1]] = decodeXorString("", "");
        decodedStrings[intConstants[2]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[3]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[4]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[5]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[6]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[7]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[8]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[9]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[10]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[11]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[13]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[14]] = decodeXorString("", "");
        decodedStrings[intConstants[15]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[16]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[17]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[18]] = decodeXorString("", "");
        decodedStrings[intConstants[19]] = decodeXorString("", "");
        decodedStrings[intConstants[20]] = decodeXorString("", "");
        decodedStrings[intConstants[21]] = decodeXorString("", "");
        decodedStrings[intConstants[22]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[23]] = decodeXorString("", "");
        decodedStrings[intConstants[24]] = decodeXorString("", "");
        decodedStrings[intConstants[25]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[26]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[27]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[28]] = decryptDesWithEmptyKey("", "");
        decodedStrings[intConstants[29]] = decryptDesWithHashedKey("", "");
        decodedStrings[intConstants[30]] = decodeXorString("", "");
    }

    /**
     * Base64-decodes s, then runs DES in Cipher mode intConstants[2], which is 2,
     * Cipher.DECRYPT_MODE, keyed by the first eight bytes (intConstants[8]) of a digest of s2, as
     * DES keys are eight bytes. Any exception prints its trace and yields null, which is then
     * stored in decodedStrings.
     */
    private static String decryptDesWithHashedKey(String s, String s2) {
        try {
            SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher des = Cipher.getInstance("DES");
            des.init(intConstants[2], desKey);
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same decode-then-decrypt flow, but the key spec takes the whole digest instead of an
     * eight-byte prefix.
     */
    private static String decryptDesWithEmptyKey(String s, String s2) {
        try {
            SecretKeySpec desKey = new SecretKeySpec(MessageDigest.getInstance("").digest(s2.getBytes(StandardCharsets.UTF_8)), "");
            Cipher des = Cipher.getInstance("");
            des.init(intConstants[2], desKey);
            return new String(des.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the input and XORs it with the repeating key characters.
    private static String decodeXorString(String s, String s2) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] keyChars = s2.toCharArray();
        int j = intConstants[0];
        char[] encodedChars = s.toCharArray();
        int k = encodedChars.length;
        for (int m = intConstants[0]; isLessThan(m, k); ++m) {
            char encodedChar = encodedChars[m];
            // j wraps through the key: with a three-character key, input positions 0 to 4 use key
            // characters 0, 1, 2, 0, 1; the cast keeps each result a 16-bit char.
            sb.append((char) (encodedChar ^ keyChars[j % keyChars.length]));
            ++j;
        }
        return String.valueOf(sb);
    }

}
