/*
 * Maps the party command, with alias p, to party actions on the proxy. Each subcommand resolves
 * the sender to an APIPlayer, builds the matching action with the raw arguments and runs it
 * through performAsync, so all checks and messages live in the actions. With no subcommand the
 * help page is shown.
 */
package net.galrevik.modules.party.proxied;

import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.ModuleAction;
import net.galrevik.modules.party.actions.PartyAcceptAction;
import net.galrevik.modules.party.actions.PartyChatAction;
import net.galrevik.modules.party.actions.PartyCreateAction;
import net.galrevik.modules.party.actions.PartyDeleteAction;
import net.galrevik.modules.party.actions.PartyDenyAction;
import net.galrevik.modules.party.actions.PartyInviteAction;
import net.galrevik.modules.party.actions.PartyJoinAction;
import net.galrevik.modules.party.actions.PartyJumpAction;
import net.galrevik.modules.party.actions.PartyKickAction;
import net.galrevik.modules.party.actions.PartyLeaveAction;
import net.galrevik.modules.party.actions.PartyListAction;
import net.galrevik.modules.party.actions.PartyRankSetAction;
import net.galrevik.modules.party.actions.PartyTogglePublicAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.commands.CoreCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("party|p")
public class PartyCommand extends CoreCommand {

    @Default
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public void onHelp(CommandHelp commandHelp) {
        commandHelp.showHelp();
    }

    @Subcommand("create")
    @Description("Erstelle eine Party")
    public void onCreate(CommandSender sender) {
        // Create always makes a private party; visibility changes later through the public
        // subcommand.
        run(new PartyCreateAction(player(sender), false));
    }

    @Subcommand("invite")
    @Syntax("<Spieler>")
    @Description("Lade einen Spieler ein")
    public void onInvite(CommandSender sender, String targetName) {
        // The target is passed as typed, and resolving the name is left to the action.
        run(new PartyInviteAction(player(sender), targetName));
    }

    @Subcommand("accept")
    @Syntax("<ID>")
    @Description("Nehme eine Einladung an")
    public void onAccept(CommandSender sender, int partyId) {
        // The party id must be given as an int, so accept and deny refer to a party by number
        // rather than by player name.
        run(new PartyAcceptAction(player(sender), partyId));
    }

    @Subcommand("deny")
    @Syntax("<ID>")
    @Description("Lehne eine Einladung ab")
    public void onDeny(CommandSender sender, int partyId) {
        run(new PartyDenyAction(player(sender), partyId));
    }

    @Subcommand("join")
    @Syntax("<Spieler>")
    @Description("Betrete eine öffentliche Party")
    public void onJoin(CommandSender sender, String targetName) {
        // Join takes a player name instead of a party id, unlike accept and deny.
        run(new PartyJoinAction(player(sender), targetName));
    }

    @Subcommand("leave")
    @Description("Verlasse deine Party")
    public void onLeave(CommandSender sender) {
        // Passes false here, while the disconnect handler passes true to the same action.
        run(new PartyLeaveAction(player(sender), false));
    }

    @Subcommand("delete")
    @Description("Löse deine Party auf")
    public void onDelete(CommandSender sender) {
        run(new PartyDeleteAction(player(sender)));
    }

    @Subcommand("kick")
    @Syntax("<Spieler>")
    @Description("Kicke einen Spieler")
    public void onKick(CommandSender sender, String targetName) {
        // The rank and membership rules for kicking are enforced in PartyKickAction, not here.
        run(new PartyKickAction(player(sender), targetName));
    }

    @Subcommand("rank")
    @Syntax("<Spieler> <Rang>")
    @Description("Setze den Rang eines Spielers")
    public void onRank(CommandSender sender, String targetName, String rankName) {
        // The target name and the rank name both arrive as raw text for the action to check.
        run(new PartyRankSetAction(player(sender), targetName, rankName));
    }

    @Subcommand("public")
    @Description("Ändere die Sichtbarkeit deiner Party")
    public void onPublic(CommandSender sender) {
        // Takes no argument: each call flips the current visibility, and only the leader is
        // allowed to do it.
        run(new PartyTogglePublicAction(player(sender)));
    }

    @Subcommand("list")
    @Description("Liste alle Mitglieder auf")
    public void onList(CommandSender sender) {
        run(new PartyListAction(player(sender)));
    }

    @Subcommand("jump")
    @Description("Springe zum Leader")
    public void onJump(CommandSender sender) {
        run(new PartyJumpAction(player(sender)));
    }

    @Subcommand("chat")
    @Syntax("<Nachricht>")
    @Description("Schreibe in den Party-Chat")
    public void onChat(CommandSender sender, String message) {
        run(new PartyChatAction(player(sender), message));
    }

    private static APIPlayer player(CommandSender sender) {
        return Core.getInstance().getBySender(sender);
    }

    private static void run(ModuleAction action) {
        // Every subcommand ends here, so each action is started through performAsync.
        action.performAsync();
    }
}
