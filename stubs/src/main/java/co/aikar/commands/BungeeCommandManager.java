/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import java.util.HashMap;
import java.util.Map;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.TabExecutor;

public class BungeeCommandManager extends CommandManager<CommandSender, BungeeCommandCompletionContext> {
    protected final Plugin plugin;
    private final Map<RootCommand<CommandSender>, Command> commands = new HashMap<>();

    public BungeeCommandManager(Plugin plugin) {
        super(CommandSender.class);
        this.plugin = plugin;
    }

    @Override
    protected void register(RootCommand<CommandSender> root) {
        Command command = new ProxyCommand(root);
        commands.put(root, command);
        plugin.getProxy().getPluginManager().registerCommand(plugin, command);
    }

    @Override
    protected void unregister(RootCommand<CommandSender> root) {
        plugin.getProxy().getPluginManager().unregisterCommand(commands.remove(root));
    }

    @Override
    protected boolean hasPermission(CommandSender sender, String permission) { return sender.hasPermission(permission); }

    @Override
    protected void sendMessage(CommandSender sender, String message) { sender.sendMessage(TextComponent.fromLegacyText(message)); }

    @Override
    protected BungeeCommandCompletionContext createCompletionContext(CommandSender sender, String input) {
        return new BungeeCommandCompletionContext(sender, input);
    }

    private static final class ProxyCommand extends Command implements TabExecutor {
        private final RootCommand<CommandSender> root;

        private ProxyCommand(RootCommand<CommandSender> root) {
            super(root.getName(), null, root.getAliases().toArray(new String[0]));
            this.root = root;
        }

        @Override
        public void execute(CommandSender sender, String[] args) { root.execute(sender, args); }

        @Override
        public Iterable<String> onTabComplete(CommandSender sender, String[] args) { return root.tabComplete(sender, args); }
    }
}
