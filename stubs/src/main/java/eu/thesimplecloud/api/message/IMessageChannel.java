/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.message;

public interface IMessageChannel<T> {
    void registerListener(IMessageListener<T> listener);
}
