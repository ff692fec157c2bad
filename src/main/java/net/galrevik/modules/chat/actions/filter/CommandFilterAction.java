/*
 * Blocks a command whose name is on the module's command blacklist, setting block and warning the
 * sender.
 */
package net.galrevik.modules.chat.actions.filter;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
public class CommandFilterAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final String message;
    private final ChatModule chatModule;
    @Setter
    private boolean block;

    public CommandFilterAction(APIPlayer apiPlayer, String message) {
        this.apiPlayer = apiPlayer;
        this.message = message;
        this.chatModule = ChatModule.getInstance();
    }

    @Override
    public void perform() {
        // Takes the text before the first space, lowercases it and drops one leading slash, so
        // "/Tell bob hi" becomes "tell".
        String command = this.message.split(" ")[0].toLowerCase();
        if (command.startsWith("/")) command = command.substring(1);
        // An exact contains check, so only lowercase blacklist entries can ever match.
        if (!this.chatModule.getCommandBlacklist().contains(command)) return;
        this.block = true;
        this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDieser Befehl ist nicht erlaubt.");
    }
}
