/* Stand-in for the task chain library, which no registry serves: only what this project names. */
package co.aikar.taskchain;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Only asyncFirst, abortIf, abortIfNull, syncLast and execute exist in this stub, while the task
 * chain library also has steps such as sync, async and delay.
 */
public class TaskChain<T> {
    private final TaskChainFactory factory;
    private final String name;
    private final List<Function<Object, Object>> tasks = new ArrayList<>();
    private final List<Executor> executors = new ArrayList<>();

    TaskChain(TaskChainFactory factory, String name) {
        this.factory = factory;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <R> TaskChain<R> asyncFirst(Supplier<R> task) {
        tasks.add(input -> task.get());
        executors.add(factory.asyncExecutor);
        return (TaskChain<R>) this;
    }

    public TaskChain<T> abortIf(Predicate<? super T> condition) {
        return current(input -> {
            if (condition.test(input)) throw new Abort();
            return input;
        });
    }

    public TaskChain<T> abortIfNull() {
        return abortIf(Objects::isNull);
    }

    @SuppressWarnings("unchecked")
    private TaskChain<T> current(Function<T, Object> task) {
        tasks.add(input -> task.apply((T) input));
        executors.add(Runnable::run);
        return this;
    }

    @SuppressWarnings("unchecked")
    public TaskChain<?> syncLast(Consumer<? super T> task) {
        tasks.add(input -> {
            task.accept((T) input);
            return null;
        });
        executors.add(factory.syncExecutor);
        return this;
    }

    public void execute() {
        factory.runShared(name, () -> {
            CompletableFuture<Object> future = CompletableFuture.completedFuture(null);
            for (int i = 0; i < tasks.size(); i++) future = future.thenApplyAsync(tasks.get(i), executors.get(i));
            return future.exceptionally(error -> {
                if (!(error.getCause() instanceof Abort)) error.printStackTrace();
                return null;
            });
        });
    }

    // ends a chain early without an error
    private static final class Abort extends RuntimeException {
    }
}
