/*
 * Registers the notes command under the note permission, with help output and a default handler
 * that shows a target player's notes. Resolving the target name runs off the main thread, and an
 * unknown name ends in a chat message instead of an inventory.
 */
package net.galrevik.modules.punishment.bukkit.commands.note;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.HelpCommand;
import co.aikar.commands.annotation.Syntax;

import net.galrevik.modules.punishment.bukkit.actions.inventory.note.NotesInventoryAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bukkit.command.CommandSender;

@CommandAlias("notes")
@CommandPermission("system.note")
public class NotesCommand extends BaseCommand {

    @HelpCommand
    @Syntax("[Seite]")
    @Description("Erhalte eine Hilfe")
    public static void onHelp(CommandHelp help) {
        help.showHelp();
    }

    @Default
    @CommandCompletion("@displayedPlayers")
    @Syntax("<Spieler>")
    @Description("Liste alle Notizen eines Spielers auf")
    public static void onNotes(CommandSender sender, String target) {
        // Resolved on the calling thread, this player is both the one messaged on failure and the
        // viewer of the notes inventory.
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        Core.getInstance().runTaskAsync(() -> {
            APIPlayer targetPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(target, false);
            if (targetPlayer == null) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + "§cDieser Spieler existiert nicht.");
                return;
            }
            // The notes action fills its items on this async thread and schedules the open on the
            // main thread itself.
            new NotesInventoryAction(apiPlayer.bukkit(), targetPlayer.getPunishmentPlayer()).perform();
        });
    }
}
