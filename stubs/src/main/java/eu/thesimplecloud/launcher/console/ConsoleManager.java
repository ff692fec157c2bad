/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.launcher.console;

import eu.thesimplecloud.api.command.ICommandSender;

public class ConsoleManager {
    private final ICommandSender consoleSender = System.out::println;

    public ICommandSender getConsoleSender() { return consoleSender; }
}
