/*
 * Proxy counterpart of the Bukkit debug command, reachable as proxieddebug or bungeedebug, that
 * sets the global log level by constant name in any casing.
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
import net.galrevik.serverapi.utils.common.logger.Logger;

@CommandAlias("proxieddebug|bungeedebug")
@CommandPermission("system.debug")
public class ProxiedDebugCommand extends CoreCommand {

    @Default
    @Syntax("<Level>")
    @Description("Setze die Stufe der Ausgaben")
    public void onLevel(CommandSender sender, String level) {
        // An unknown level name makes valueOf throw before anything changes.
        Core.setDebugLevel(Logger.Level.valueOf(level.toUpperCase()));
        Logger.setLevel(Core.getDebugLevel());
        // The reply goes through the sender's API player rather than the raw BungeeCord sender.
        Core.getInstance().getBySender(sender).sendMessage("Debug: " + Core.getDebugLevel().name());
    }

}
