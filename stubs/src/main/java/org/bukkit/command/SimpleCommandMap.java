/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        boolean free = knownCommands.putIfAbsent(command.getName(), command) == null;
        for (String alias : command.getAliases()) knownCommands.putIfAbsent(alias, command);
        return free;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        Command command = knownCommands.get(parts[0].toLowerCase());
        if (command == null) return false;
        // Exceptions from execute propagate as thrown; Bukkit wraps them in CommandException.
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    @Override
    public Map<String, Command> getKnownCommands() { return knownCommands; }
}
