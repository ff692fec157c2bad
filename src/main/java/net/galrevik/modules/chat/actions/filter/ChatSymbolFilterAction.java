/*
 * Checks a chat message against the module's contains-blacklist. On a match it sets block,
 * readable through its getter, and warns the sender.
 */
package net.galrevik.modules.chat.actions.filter;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.chat.ChatModule;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
public class ChatSymbolFilterAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final String message;
    private final ChatModule chatModule;
    @Setter
    private boolean block;

    public ChatSymbolFilterAction(APIPlayer apiPlayer, String message) {
        this.apiPlayer = apiPlayer;
        this.message = message;
        this.chatModule = ChatModule.getInstance();
    }

    @Override
    public void perform() {
        for (String blackListed : this.chatModule.getContainsBlackList()) {
            // Both sides are lowercased and the entry may appear anywhere, so an entry "ABC"
            // blocks the message "xabcx".
            if (!this.message.toLowerCase().contains(blackListed.toLowerCase())) continue;
            this.block = true;
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDeine Nachricht enthält ein verbotenes Zeichen.");
            // Stops at the first match, so at most one warning is sent.
            return;
        }
    }
}
