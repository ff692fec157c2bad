/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.command;

import java.util.Map;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);
    boolean dispatch(CommandSender sender, String commandLine);
    Map<String, Command> getKnownCommands();
}
