/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import java.util.List;

public class CommandExecutionContext<S> {
    private final S sender;
    private final List<String> args;

    CommandExecutionContext(S sender, List<String> args) {
        this.sender = sender;
        this.args = args;
    }

    public S getSender() { return sender; }
    public List<String> getArgs() { return args; }
    public String popFirstArg() { return args.isEmpty() ? null : args.remove(0); }
}
