/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.eventapi;

import eu.thesimplecloud.api.eventapi.exception.EventException;
import eu.thesimplecloud.api.external.ICloudModule;

public interface IEventManager {
    void registerListener(ICloudModule module, IListener listener);
    void call(IEvent event, boolean fromPacket) throws EventException;
}
