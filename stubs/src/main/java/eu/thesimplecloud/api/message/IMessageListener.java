/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.message;

import eu.thesimplecloud.api.network.component.INetworkComponent;

public interface IMessageListener<T> {
    void messageReceived(T message, INetworkComponent sender);
}
