/*
 * The proxy-side /clan command, alias /c, built on the Aikar command framework, with each
 * subcommand mapped to one clan action. Each handler resolves the sender to an APIPlayer through
 * Core and builds the matching action from the raw arguments. It then hands that action to run,
 * which performs it on an async task. Argument checks and replies to the player all happen inside
 * the actions, not in this class.
 */
package net.galrevik.modules.clan.proxied.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.CommandHelp;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandCompletion;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import net.md_5.bungee.api.CommandSender;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.clan.actions.impl.ClanAcceptAction;
import net.galrevik.modules.clan.actions.impl.ClanConfirmAction;
import net.galrevik.modules.clan.actions.impl.ClanCreateAction;
import net.galrevik.modules.clan.actions.impl.ClanDeleteAction;
import net.galrevik.modules.clan.actions.impl.ClanEditInviteType;
import net.galrevik.modules.clan.actions.impl.ClanInfoAction;
import net.galrevik.modules.clan.actions.impl.ClanInviteAction;
import net.galrevik.modules.clan.actions.impl.ClanKickAction;
import net.galrevik.modules.clan.actions.impl.ClanLeaveAction;
import net.galrevik.modules.clan.actions.impl.ClanListAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@CommandAlias("clan|c")
public class ClanCommand extends BaseCommand {

    @Default
    @Description("Erhalte eine Hilfe")
    @Syntax("[Seite]")
    public void onHelp(CommandHelp commandHelp) {
        commandHelp.showHelp();
    }

    /**
     * name and tag are passed on exactly as typed, with no checks here.
     */
    @Subcommand("create")
    @Syntax("<Name> <Tag>")
    @Description("Erstelle einen Clan")
    public void onCreate(CommandSender sender, String name, String tag) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        run(new ClanCreateAction(apiPlayer, name, tag));
    }

    @Subcommand("delete")
    @Description("Lösche deinen Clan")
    public void onDelete(CommandSender sender) {
        run(new ClanDeleteAction(Core.getInstance().getBySender(sender)));
    }

    @Subcommand("confirm")
    @Description("Bestätige eine Aktion")
    public void onConfirm(CommandSender sender) {
        run(new ClanConfirmAction(Core.getInstance().getBySender(sender)));
    }

    @Subcommand("leave")
    @Description("Verlasse deinen Clan")
    public void onLeave(CommandSender sender) {
        run(new ClanLeaveAction(Core.getInstance().getBySender(sender)));
    }

    @Subcommand("invite")
    @Syntax("<Spieler>")
    @Description("Lade einen Spieler ein")
    public void onInvite(CommandSender sender, String targetName) {
        run(new ClanInviteAction(Core.getInstance().getBySender(sender), targetName));
    }

    @Subcommand("accept")
    @Syntax("<ID>")
    @Description("Nehme eine Einladung an")
    public void onAccept(CommandSender sender, String clanId) {
        // The clan id arrives as a String and is passed on without being parsed.
        run(new ClanAcceptAction(Core.getInstance().getBySender(sender), clanId));
    }

    @Subcommand("kick")
    @Syntax("<Mitglied>")
    @CommandCompletion("@clanMembers")
    @Description("Kicke ein Mitglied")
    public void onKick(CommandSender sender, String targetName) {
        run(new ClanKickAction(Core.getInstance().getBySender(sender), targetName));
    }

    @Subcommand("info")
    @Description("Erhalte Infos über deinen Clan")
    public void onInfo(CommandSender sender) {
        run(new ClanInfoAction(Core.getInstance().getBySender(sender)));
    }

    @Subcommand("list")
    @Description("Liste alle Mitglieder auf")
    public void onList(CommandSender sender) {
        run(new ClanListAction(Core.getInstance().getBySender(sender)));
    }

    @Subcommand("invitetype")
    @Syntax("<Typ>")
    @Description("Ändere die Einladungsart")
    public void onInviteType(CommandSender sender, String inviteName) {
        // The invite type name is handed over as typed and is not checked here.
        run(new ClanEditInviteType(Core.getInstance().getBySender(sender), inviteName));
    }

    /**
     * Every subcommand goes through this method, so each action's perform runs via
     * Core.runTaskAsync rather than on the thread that dispatched the command.
     */
    private void run(IModuleAction action) {
        Core.getInstance().runTaskAsync(action::perform);
    }
}
