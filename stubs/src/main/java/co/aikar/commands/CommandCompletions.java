/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CommandCompletions<C> {
    private final Map<String, CommandCompletionHandler<C>> handlers = new HashMap<>();

    public void registerAsyncCompletion(String id, AsyncCommandCompletionHandler<C> handler) {
        handlers.put(key(id), handler);
    }

    CommandCompletionHandler<C> getHandler(String id) { return handlers.get(key(id)); }

    private static String key(String id) { return id.replaceFirst("^@", "").toLowerCase(); }

    public interface CommandCompletionHandler<C> {
        Collection<String> getCompletions(C context);
    }

    public interface AsyncCommandCompletionHandler<C> extends CommandCompletionHandler<C> {
    }
}
