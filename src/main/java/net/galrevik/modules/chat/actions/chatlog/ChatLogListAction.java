/*
 * Lists a named player's stored chat logs to the caller. The name is resolved to a UUID, the logs
 * for that UUID are loaded, and each log is sent as its id and formatted time. Separate messages
 * cover an unknown name and a player with no logs.
 */
package net.galrevik.modules.chat.actions.chatlog;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.model.ChatLog;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.TimeUtils;

@Getter
@RequiredArgsConstructor
public class ChatLogListAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final String targetName;

    @Override
    public void perform() {
        // A null UUID means the name could not be resolved, and nothing is loaded.
        UUID uniqueId = Core.getInstance().getUniqueIdFetcher().fetchUniqueId(this.targetName, false);
        if (uniqueId == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDieser Spieler existiert nicht.");
            return;
        }
        List<ChatLog> chatLogs = Core.getInstance().getAdapterHandler().getChatLogAdapter().getModels(uniqueId);
        if (chatLogs.isEmpty()) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cEs gibt keine Chatlogs von diesem Spieler.");
            return;
        }
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§7Chatlogs von §e" + this.targetName + "§7:");
        for (ChatLog chatLog : chatLogs) {
            // The log time is passed to new Date, which reads it as milliseconds since the epoch.
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§e#" + chatLog.getId() + " §8- §7" + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(chatLog.getTime())));
        }
    }
}
