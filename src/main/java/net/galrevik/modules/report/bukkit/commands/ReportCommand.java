/*
 * Handles the report command, which sets no permission, by checking the named target and then
 * showing the reason selection. Name lookup and checks run off the main thread, and each failed
 * check ends with a chat message.
 */
package net.galrevik.modules.report.bukkit.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Syntax;

import net.galrevik.modules.report.bukkit.actions.ReportReasonSelectInventoryAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("report")
public class ReportCommand extends BaseCommand {

    @Default
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler>")
    @Description("Melde einen Spieler")
    public static void onReport(CommandSender sender, String target) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        Core.getInstance().runTaskAsync(() -> {
            APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(target, false);
            // Only a target that exists and is connected can be reported; an unknown name gets the
            // same message as an offline one.
            if (targetPlayer == null || !targetPlayer.isConnected()) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + "§cDieser Spieler ist nicht online.");
                return;
            }
            // Comparing unique ids rather than names keeps a player from reporting themselves.
            if (targetPlayer.getUniqueId().equals(apiPlayer.getUniqueId())) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + "§cDu kannst dich nicht selbst melden.");
                return;
            }
            new ReportReasonSelectInventoryAction(apiPlayer, targetPlayer).perform();
        });
    }
}
