/* Stand-in for the command framework, which no registry serves: only what this project names. */
package co.aikar.commands;

import java.util.HashMap;
import java.util.Map;

public class CommandContexts<S> {
    private final Map<Class<?>, ContextResolver<?, S>> resolvers = new HashMap<>();

    public <T> void registerContext(Class<T> type, ContextResolver<T, S> resolver) {
        resolvers.put(type, resolver);
    }

    ContextResolver<?, S> getResolver(Class<?> type) { return resolvers.get(type); }

    public interface ContextResolver<T, S> {
        T getContext(CommandExecutionContext<S> context);
    }
}
