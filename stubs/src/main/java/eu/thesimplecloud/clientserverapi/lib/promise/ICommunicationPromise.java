/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.clientserverapi.lib.promise;

import kotlin.jvm.functions.Function1;

public interface ICommunicationPromise<T> {
    T getBlocking();
    T getBlockingOrNull();
    T getNow();
    boolean isSuccess();
    boolean isCancelled();
    <R> ICommunicationPromise<R> then(Function1<? super T, ? extends R> function);
    ICommunicationPromise<T> addCompleteListener(ICommunicationPromiseListener<T> listener);
}
