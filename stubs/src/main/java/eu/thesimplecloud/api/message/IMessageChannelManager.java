/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.message;

import eu.thesimplecloud.api.external.ICloudModule;

public interface IMessageChannelManager {
    <T> IMessageChannel<T> registerMessageChannel(ICloudModule module, String name, Class<T> clazz);
}
