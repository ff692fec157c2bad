/*
 * Proxy command that flips one named team notification for the sender. The key is free text, so
 * any string is accepted as a key and toggled.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("notify")
@CommandPermission("system.notify")
public class NotifyCommand extends CoreCommand {

    @Default
    @Syntax("<Benachrichtigung>")
    @Description("Schalte eine Team-Benachrichtigung um")
    public void onNotify(CommandSender sender, String notifyKey) {
        // getBySender maps the BungeeCord sender to its API player; after the flip, the reply
        // prints the key with an or aus.
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        apiPlayer.setNotifyEnabled(notifyKey, !apiPlayer.isNotifyEnabled(notifyKey));
        apiPlayer.sendMessage(apiPlayer.getPrefix() + notifyKey + ": " + (apiPlayer.isNotifyEnabled(notifyKey) ? "an" : "aus"));
    }

}
