/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import net.md_5.bungee.api.CommandSender;

public class BungeeCommandCompletionContext extends CommandCompletionContext<CommandSender> {

    BungeeCommandCompletionContext(CommandSender sender, String input) {
        super(sender, input);
    }
}
