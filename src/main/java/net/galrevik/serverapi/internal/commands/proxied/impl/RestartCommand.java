/*
 * Stops a cloud service by name through the cloud API and answers the sender with either a
 * not-found or a restarting message.
 */
package net.galrevik.serverapi.internal.commands.proxied.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("restart")
@CommandPermission("system.restart")
public class RestartCommand extends CoreCommand {

    // The cloud starts a stopped service of a static group again.
    @Default
    @Syntax("<Server>")
    @Description("Starte einen Server neu")
    public void onRestart(CommandSender sender, String serviceName) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        ICloudService service = CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(serviceName);
        // If no service has that name, the sender is told and nothing is stopped.
        if (service == null) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + "Der Server " + serviceName + " wurde nicht gefunden.");
            return;
        }
        // shutdown is only requested here; the message is sent right after, without waiting for
        // the service to stop or come back.
        service.shutdown();
        apiPlayer.sendMessage(apiPlayer.getPrefix() + "Der Server " + serviceName + " wird neu gestartet.");
    }

}
