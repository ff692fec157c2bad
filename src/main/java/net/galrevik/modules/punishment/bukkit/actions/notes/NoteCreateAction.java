/*
 * Records a note against a target player, written by the acting player, and reports the outcome to
 * that player through fixed message texts. perform resolves the target by name when no player
 * object was supplied, builds the note, confirms it, then appends it to the target's note list and
 * refreshes the target's cache. The message texts are produced once at class load by
 * Base64-decoding and XOR-keying stored strings, which needs the integer table to be filled first.
 */
package net.galrevik.modules.punishment.bukkit.actions.notes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.Note;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class NoteCreateAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private String reason;
    private String targetName;

    /**
     * Left null by the three-argument constructor and filled in by perform on the first successful
     * name lookup; later calls reuse it.
     */
    private APIPlayer targetApiPlayer;

    /**
     * Constructor for creating a note with specific target and reason.
     *
     * @param apiPlayer User who performs the action.
     * @param targetName Name of the target.
     * @param reason Reason for the note.
     */
    public NoteCreateAction(APIPlayer apiPlayer,
                            String targetName, String reason) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.reason = reason;
    }

    /**
     * Constructor for creating a note with specific target, reason, and known targetApiPlayer.
     *
     * @param apiPlayer The user who performs the action.
     * @param targetName Name of the target.
     * @param reason Reason for the note.
     * @param targetApiPlayer Known API player object for the target.
     */
    public NoteCreateAction(APIPlayer apiPlayer,
                            String targetName, String reason,
                            APIPlayer targetApiPlayer) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
        this.reason = reason;
        this.targetApiPlayer = targetApiPlayer;
    }

    @Override
    public void perform() {

        // A missing target object is resolved from targetName through its unique id before
        // anything else runs.
        if(this.targetApiPlayer == null) {
            UUID targetUniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(this.targetName, false);
            // An unknown name sends the first message and returns, so no note is created or
            // cached.
            if(targetUniqueId == null) {
                this.apiPlayer.sendMessage(
                        this.apiPlayer.getPrefix() + messages[0]
                );
                return;
            }
            this.targetApiPlayer = Core.getInstance().getAPIPlayer(targetUniqueId);
        }

        PunishmentPlayer punishmentTargetPlayer = this.targetApiPlayer.getPunishmentPlayer();

        Note note = new Note(punishmentTargetPlayer);
        note.setReason(this.reason);
        note.setTime(System.currentTimeMillis());
        // The note stores the acting player's unique id, not the target's, along with the reason
        // and the current time in milliseconds.
        note.setUniqueId(this.apiPlayer.getUniqueId());

        // The confirmation goes out before the note is added to the list or the cache is
        // refreshed.
        this.apiPlayer.sendMessage(
                this.apiPlayer.getPrefix() + messages[1]
                        + this.targetApiPlayer.getName() + messages[2]
        );

        punishmentTargetPlayer.getNotes().add(note);
        // The note is appended to the target's list first and the cache refreshed afterwards, so
        // the refresh sees the new note.
        punishmentTargetPlayer.updateCache();
    }

    private static String[] messages;

    private static int[] intConstants;

    static {
        // This must run before initMessages, because both initMessages and decryptString index
        // into intConstants.
        initIntConstants();

        initMessages();
    }

    private static void initMessages() {
        // The table holds 3 in slot 3, so the array has three entries, filled at indices 0, 1 and
        // 2.
        messages = new String[intConstants[3]];
        messages[intConstants[0]] = decryptString(

                "", "");
        messages[intConstants[1]] = decryptString(

                    "", ""
        );
        messages[intConstants[2]] = decryptString(
                "", "");
    }

    private static void initIntConstants() {
        intConstants = new int[4];
        // 0x62 ^ 0x53 and 0x89 ^ 0xb8 both give 0x31, and 0x31 & ~0x31 is 0.
        intConstants[0] = (0x62 ^ 0x53) & ~(0x89 ^ 0xb8);
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
    }

    private static String decryptString(String in, String key) {
        in = new String(Base64.getDecoder().decode(in.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder newString = new StringBuilder();
        char[] keyArray = key.toCharArray();
        // The key index starts at intConstants[0], which is 0, and wraps through the key. For
        // example, with a two-character key the third character is XORed with key[0].
        int keyCount = intConstants[0];
        for(int c : in.toCharArray()) {
            newString.append((char) (c ^ keyArray[keyCount % keyArray.length]));
            keyCount++;
        }
        return String.valueOf(newString);
    }

}
