/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.console.command;

import eu.thesimplecloud.api.external.ICloudModule;
import eu.thesimplecloud.launcher.console.command.annotations.Command;
import java.util.HashMap;
import java.util.Map;

public class CommandManager {
    private final Map<String, ICommandHandler> commands = new HashMap<>();

    public void registerCommand(ICloudModule module, ICommandHandler handler) {
        Command command = handler.getClass().getAnnotation(Command.class);
        if (command == null) throw new IllegalArgumentException(handler.getClass().getName() + " has no @Command");
        commands.put(command.name().toLowerCase(), handler);
        for (String alias : command.aliases()) commands.put(alias.toLowerCase(), handler);
    }
}
