/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BukkitCommandCompletionContext extends CommandCompletionContext<CommandSender> {

    BukkitCommandCompletionContext(CommandSender sender, String input) {
        super(sender, input);
    }

    public Player getPlayer() { return getSender() instanceof Player ? (Player) getSender() : null; }
}
