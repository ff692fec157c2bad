/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import co.aikar.locales.MessageKeyProvider;
import java.util.HashMap;
import java.util.Map;

public abstract class CommandManager<S, C extends CommandCompletionContext<S>> {
    final Class<S> senderType;
    private final Map<BaseCommand, RootCommand<S>> registered = new HashMap<>();
    private final CommandContexts<S> commandContexts = new CommandContexts<>();
    private final CommandCompletions<C> commandCompletions = new CommandCompletions<>();
    private final Locales locales = new Locales();

    protected CommandManager(Class<S> senderType) {
        this.senderType = senderType;
    }

    // every API of this stand-in is always enabled
    public void enableUnstableAPI(String api) {
    }

    public Locales getLocales() { return locales; }
    public CommandContexts<S> getCommandContexts() { return commandContexts; }
    public CommandCompletions<C> getCommandCompletions() { return commandCompletions; }

    public void registerCommand(BaseCommand command) {
        RootCommand<S> root = new RootCommand<>(this, command);
        registered.put(command, root);
        register(root);
    }

    public void unregisterCommand(BaseCommand command) {
        RootCommand<S> root = registered.remove(command);
        if (root != null) unregister(root);
    }

    protected abstract void register(RootCommand<S> root);
    protected abstract void unregister(RootCommand<S> root);
    protected abstract boolean hasPermission(S sender, String permission);
    protected abstract void sendMessage(S sender, String message);
    protected abstract C createCompletionContext(S sender, String input);

    void sendMessage(S sender, MessageKeyProvider key, String... replacements) {
        String message = locales.getMessage(key);
        for (int i = 0; i + 1 < replacements.length; i += 2) message = message.replace(replacements[i], replacements[i + 1]);
        sendMessage(sender, message);
    }
}
