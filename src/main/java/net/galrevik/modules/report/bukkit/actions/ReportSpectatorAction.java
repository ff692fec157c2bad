/*
 * Opens a spectating session in which a staff player watches the target of a report on Bukkit.
 * Both players are resolved as Bukkit players when the action is built. perform waits for the
 * staff player to be online, retrying once after 20 ticks and then giving up silently. If the
 * target is offline, the staff player gets MESSAGES[0]. Otherwise a TeamSpectatorObject of type
 * REPORT is created from the report's document.
 */
package net.galrevik.modules.report.bukkit.actions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.TeamSpectatorObject;

public class ReportSpectatorAction implements IModuleAction {

    private static final String[] MESSAGES = new String[1];

    static {
        MESSAGES[0] = decodeXor("", "");
    }

    private final BukkitAPIPlayer apiPlayer;
    private final Report report;
    private final BukkitAPIPlayer targetApiPlayer;
    /**
     * Allows at most one delayed retry of perform.
     */
    private boolean cachedAgain = false;

    public ReportSpectatorAction(APIPlayer apiPlayer, Report report){
        this.apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(apiPlayer.getUniqueId());
        this.report = report;
        this.targetApiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(report.getTargetUniqueId());
    }


    @Override
    public void perform() {
        if(!this.apiPlayer.isOnline()) {
            if(this.cachedAgain) return;
            // perform is scheduled again 20 ticks later, and the flag is set so a second offline
            // check returns at once.
            Core.getInstance().runTaskLater(this::perform, 20L);
            this.cachedAgain = true;
            return;
        }
        if(!this.targetApiPlayer.isOnline()){
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + MESSAGES[0]);
            return;
        }


        TeamSpectatorObject teamSpectatorObject = new TeamSpectatorObject(this.apiPlayer, this.targetApiPlayer, TeamSpectatorObject.Type.REPORT, this.report.createDocument());
        // The report object is attached after construction, in addition to the document passed in.
        teamSpectatorObject.setReport(this.report);



    }

    // Decodes a Base64 text and XORs it with the repeated key.
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : decoded.toCharArray()) {
            // The key is reused cyclically, so key char i % length applies to the i-th decoded
            // char.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
