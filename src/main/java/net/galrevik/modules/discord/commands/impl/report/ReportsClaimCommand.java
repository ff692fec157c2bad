/*
 * The claim subcommand, with which a verified player takes an open report by id. The report moves
 * to WORK and records the player as the team member handling it, and every reply is ephemeral.
 */
package net.galrevik.modules.discord.commands.impl.report;

import java.util.Collections;
import java.util.List;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.discord.commands.SlashCommand;
import net.galrevik.modules.discord.commands.SlashSubCommand;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class ReportsClaimCommand extends SlashSubCommand {

    public ReportsClaimCommand(SlashCommand slashCommand) {
        super(slashCommand);
    }

    @Override
    public String getName() {
        return "claim";
    }

    @Override
    public String getDescription() {
        return "Bearbeite einen Report";
    }

    @Override
    public boolean isEphemeral() {
        return true;
    }

    @Override
    public List<OptionData> initSubOptionData() {
        // A single required integer option named "id", so execute can expect event.getOption("id")
        // to be present.
        return Collections.singletonList(new OptionData(OptionType.INTEGER, "id", "Die ID des Reports", true));
    }

    @Override
    public List<String> initAliases() {
        return Collections.emptyList();
    }

    @Override
    public void execute(User user, InteractionHook hook, SlashCommandEvent event) {
        // The Discord user must be verified; otherwise the parent's not-verified embed is sent and
        // nothing changes.
        APIPlayer apiPlayer = getSlashCommand().getApiPlayer(user);
        if (apiPlayer == null) {
            getSlashCommand().sendNoVerifyMessage(event);
            return;
        }
        // Discord delivers the integer as a long, and it is narrowed to int here because reports
        // are looked up with integerFinder.
        Finder finder = Finder.integerFinder("id", (int) event.getOption("id").getAsLong());
        if (!Core.getInstance().getAdapterHandler().getReportAdapter().exists(finder)) {
            hook.sendMessage("Dieser Report existiert nicht.").queue();
            return;
        }
        Report report = Core.getInstance().getAdapterHandler().getReportAdapter().getModel(finder);
        // Only OPEN reports can be claimed, so a second claim is refused instead of replacing the
        // first handler.
        if (report.getState() != ReportState.OPEN) {
            hook.sendMessage("Dieser Report ist nicht mehr offen.").queue();
            return;
        }
        // The state and the team UUID are both set before the single update() call that persists
        // them.
        report.setState(ReportState.WORK);
        report.setTeamUniqueId(apiPlayer.getUniqueId());
        report.update();
        hook.sendMessage("Du bearbeitest nun den Report #" + report.getId() + ".").queue();
    }
}
