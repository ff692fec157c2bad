/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import org.bukkit.plugin.Plugin;

public class PaperCommandManager extends BukkitCommandManager {

    public PaperCommandManager(Plugin plugin) {
        super(plugin);
    }
}
