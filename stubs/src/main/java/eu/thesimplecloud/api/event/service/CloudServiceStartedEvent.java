/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.event.service;

import eu.thesimplecloud.api.eventapi.IEvent;
import eu.thesimplecloud.api.service.ICloudService;

public class CloudServiceStartedEvent implements IEvent {
    private final ICloudService cloudService;

    public CloudServiceStartedEvent(ICloudService cloudService) {
        this.cloudService = cloudService;
    }

    public ICloudService getCloudService() { return cloudService; }
}
