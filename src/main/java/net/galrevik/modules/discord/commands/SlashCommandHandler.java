/*
 * Registers slash commands with the main guild and routes each incoming slash event to the
 * matching command or subcommand. Commands are kept in one list in registration order, and
 * onSlashCommand scans that list.
 */
package net.galrevik.modules.discord.commands;

import java.util.ArrayList;
import java.util.List;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.utils.MessageUtils;

public class SlashCommandHandler extends ListenerAdapter {

    private final List<SlashCommand> commands = new ArrayList<>();

    public void registerCommand(SlashCommand command) {
        this.commands.add(command);
        List<String> names = new ArrayList<>(command.getAliases());
        // The main name goes first, then each alias. Every name is upserted as a separate guild
        // command with the same options and subcommands, so a command with two aliases creates
        // three guild commands.
        names.add(0, command.getName());
        for (String name : names) {
            CommandData commandData = new CommandData(name, command.getDescription()).addOptions(command.getOptionData());
            for (SlashSubCommand subCommand : command.getSlashSubCommands()) {
                commandData.addSubcommands(new SubcommandData(subCommand.getName(), subCommand.getDescription()).addOptions(subCommand.getSubOptionData()));
            }
            DiscordModule.getInstance().getMainGuild().upsertCommand(commandData).queue();
        }
    }

    @Override
    public void onSlashCommand(SlashCommandEvent event) {
        for (SlashCommand command : this.commands) {
            // The main name is compared ignoring case, but aliases must match exactly. The first
            // command that matches either one handles the event.
            if (!command.getName().equalsIgnoreCase(event.getName()) && !command.getAliases().contains(event.getName())) continue;
            SlashSubCommand subCommand = null;
            if (event.getSubcommandName() != null) {
                // The loop has no break, so if two subcommands share a name ignoring case, the
                // last one wins. An unknown subcommand name leaves subCommand null, and the parent
                // command handles the event.
                for (SlashSubCommand slashSubCommand : command.getSlashSubCommands()) {
                    if (slashSubCommand.getName().equalsIgnoreCase(event.getSubcommandName())) subCommand = slashSubCommand;
                }
            }
            String permission = subCommand != null ? subCommand.getPermission() : command.getPermission();
            boolean ephemeral = subCommand != null ? subCommand.isEphemeral() : command.isEphemeral();
            // The reply is deferred before the permission check, so the hook can carry either the
            // no-permission embed or the handler's own reply. The ephemeral flag comes from
            // whichever handler was chosen.
            event.deferReply(ephemeral).queue();
            // The permission string is resolved with JDA's Permission.valueOf, which throws for an
            // unknown name. An event without a Member, as outside a guild, is refused whenever a
            // permission is set.
            if (permission != null && (event.getMember() == null || !event.getMember().hasPermission(Permission.valueOf(permission)))) {
                event.getHook().sendMessageEmbeds(MessageUtils.getNoPermsMessageEmbed(event.getUser())).queue();
                return;
            }
            if (subCommand != null) subCommand.execute(event.getUser(), event.getHook(), event);
            else command.execute(event.getUser(), event.getHook(), event);
            return;
        }
    }
}
