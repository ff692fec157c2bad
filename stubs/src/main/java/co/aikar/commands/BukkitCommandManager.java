/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class BukkitCommandManager extends CommandManager<CommandSender, BukkitCommandCompletionContext> {
    protected final Plugin plugin;
    private final Map<RootCommand<CommandSender>, Command> commands = new HashMap<>();

    public BukkitCommandManager(Plugin plugin) {
        super(CommandSender.class);
        this.plugin = plugin;
    }

    @Override
    protected void register(RootCommand<CommandSender> root) {
        Command command = new Command(root.getName(), root.getAliases()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                root.execute(sender, args);
                return true;
            }

            @Override
            public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
                return root.tabComplete(sender, args);
            }
        };
        commands.put(root, command);
        plugin.getServer().getCommandMap().register(plugin.getName().toLowerCase(), command);
    }

    @Override
    protected void unregister(RootCommand<CommandSender> root) {
        Command command = commands.remove(root);
        plugin.getServer().getCommandMap().getKnownCommands().values().removeIf(known -> known == command);
    }

    @Override
    protected boolean hasPermission(CommandSender sender, String permission) { return sender.hasPermission(permission); }

    @Override
    protected void sendMessage(CommandSender sender, String message) { sender.sendMessage(message); }

    @Override
    protected BukkitCommandCompletionContext createCompletionContext(CommandSender sender, String input) {
        return new BukkitCommandCompletionContext(sender, input);
    }
}
