/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

public class CommandCompletionContext<S> {
    private final S sender;
    private final String input;

    CommandCompletionContext(S sender, String input) {
        this.sender = sender;
        this.input = input;
    }

    public S getSender() { return sender; }
    public String getInput() { return input; }
}
