/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.clientserverapi.lib.promise;

public interface ICommunicationPromiseListener<T> {
    void operationComplete(ICommunicationPromise<T> promise);
}
