/*
 * The base class for Discord slash commands. A subclass supplies the name, description, ephemeral
 * flag, options, aliases, subcommands and execute logic, and SlashCommandHandler registers and
 * dispatches it. The class also links a Discord user to a game player through the Discord
 * verification stored on the player.
 */
package net.galrevik.modules.discord.commands;

import java.util.List;

import lombok.Getter;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.events.interaction.SlashCommandEvent;
import net.dv8tion.jda.api.interactions.InteractionHook;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.discord.utils.MessageUtils;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;

@Getter
public abstract class SlashCommand {

    private final List<OptionData> optionData;
    private final List<String> aliases;
    private final List<SlashSubCommand> slashSubCommands;

    /**
     * The three init methods run from this constructor, before any subclass field initializers.
     * They must not read subclass instance fields, and their results stay fixed for the life of
     * the command.
     */
    public SlashCommand() {
        this.optionData = initOptionData();
        this.aliases = initAliases();
        this.slashSubCommands = initSlashSubCommands();
    }

    public abstract String getName();

    public abstract String getDescription();

    /**
     * null means no Discord permission is needed; any other value must be the name of a JDA
     * Permission constant.
     */
    public String getPermission() {
        return null;
    }

    public abstract boolean isEphemeral();

    public abstract List<OptionData> initOptionData();

    public abstract List<String> initAliases();

    public abstract List<SlashSubCommand> initSlashSubCommands();

    public abstract void execute(User user, InteractionHook hook, SlashCommandEvent event);

    /**
     * Finds the player whose verifications.DISCORD.id equals the user's Discord id, and returns
     * null when there is none. A match takes two adapter queries, one for exists and one for
     * getModel.
     */
    public APIPlayer getApiPlayer(User user) {
        Finder finder = Finder.stringFinder("verifications.DISCORD.id", user.getId());
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(finder)) return null;
        return Core.getInstance().getAPIPlayer(Core.getInstance().getAdapterHandler().getPlayerAdapter().getModel(finder).getUniqueId());
    }

    public boolean isUserVerified(User user) {
        return getApiPlayer(user) != null;
    }

    public void sendNoVerifyMessage(SlashCommandEvent event) {
        sendNoVerifyMessage(event, false);
    }

    public void sendNoVerifyMessage(SlashCommandEvent event, boolean other) {
        event.getHook().sendMessageEmbeds(MessageUtils.getMessageEmbed(event.getUser(), getName(),
                other ? "Dieser Benutzer ist nicht verifiziert." : "Du bist nicht verifiziert.")).queue();
    }
}
