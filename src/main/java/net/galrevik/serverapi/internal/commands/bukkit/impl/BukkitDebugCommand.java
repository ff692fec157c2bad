/*
 * Lets a user with system.debug set the global log level by name or toggle their own move debug
 * output. The level is stored in Core first, and Logger then takes it from Core.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("bukkitdebug")
@CommandPermission("system.debug")
public class BukkitDebugCommand extends CoreCommand {

    @Default
    @Syntax("<Level>")
    @Description("Setze die Stufe der Ausgaben")
    public void onLevel(CommandSender sender, String level) {
        // valueOf on the upper-cased argument accepts any casing of a constant name and throws
        // IllegalArgumentException for any other text.
        Core.setDebugLevel(Logger.Level.valueOf(level.toUpperCase()));
        Logger.setLevel(Core.getDebugLevel());
        sender.sendMessage("Debug: " + Core.getDebugLevel().name());
    }

    @Subcommand("move")
    @Description("Schalte die Bewegungsausgaben um")
    public void onMove(Player player) {
        // The Player parameter means ACF only accepts an in-game player as issuer; the wrapper is
        // looked up by that player's UUID.
        BukkitAPIPlayer apiPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(player.getUniqueId());
        apiPlayer.setMoveDebug(!apiPlayer.isMoveDebug());
        apiPlayer.sendMessage(apiPlayer.getPrefix() + "Move-Debug: " + (apiPlayer.isMoveDebug() ? "an" : "aus"));
    }

}
