/*
 * The base class for one subcommand of a SlashCommand; it holds the parent and the options and
 * aliases built once in the constructor.
 */
package net.galrevik.modules.discord.commands;

import java.util.List;

import lombok.Getter;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;

@Getter
public abstract class SlashSubCommand {

    private final SlashCommand slashCommand;
    private final List<OptionData> subOptionData;
    private final List<String> aliases;

    /**
     * As in SlashCommand, the init methods run before subclass field initializers.
     * SlashCommandHandler matches subcommands by getName only.
     */
    public SlashSubCommand(SlashCommand slashCommand) {
        this.slashCommand = slashCommand;
        this.subOptionData = initSubOptionData();
        this.aliases = initAliases();
    }

    public abstract String getName();

    public abstract String getDescription();

    /**
     * null means no permission is checked; any other value must name a JDA Permission constant.
     */
    public String getPermission() {
        return null;
    }

    public abstract boolean isEphemeral();

    public abstract List<OptionData> initSubOptionData();

    public abstract List<String> initAliases();

    public abstract void execute(User user, InteractionHook hook, SlashCommandEvent event);
}
