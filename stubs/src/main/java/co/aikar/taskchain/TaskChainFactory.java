/* Stand-in for the task chain library, which no registry serves: only what this project names. */
package co.aikar.taskchain;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class TaskChainFactory {
    final Executor syncExecutor;
    final Executor asyncExecutor;
    private final Map<String, CompletableFuture<?>> sharedTails = new HashMap<>();

    public TaskChainFactory(Executor syncExecutor, Executor asyncExecutor) {
        this.syncExecutor = syncExecutor;
        this.asyncExecutor = asyncExecutor;
    }

    public <T> TaskChain<T> newSharedChain(String name) {
        return new TaskChain<>(this, name);
    }

    // Chains sharing a name run one after another.
    synchronized void runShared(String name, Supplier<CompletableFuture<?>> chain) {
        CompletableFuture<?> previous = sharedTails.getOrDefault(name, CompletableFuture.completedFuture(null));
        sharedTails.put(name, previous.handle((result, error) -> null).thenCompose(ignored -> chain.get()));
    }
}
