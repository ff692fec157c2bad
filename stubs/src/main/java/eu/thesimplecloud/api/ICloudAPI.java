/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api;

import eu.thesimplecloud.api.eventapi.IEventManager;
import eu.thesimplecloud.api.external.ICloudModule;
import eu.thesimplecloud.api.message.IMessageChannelManager;
import eu.thesimplecloud.api.player.ICloudPlayerManager;
import eu.thesimplecloud.api.service.ICloudServiceManager;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroupManager;
import eu.thesimplecloud.api.wrapper.IWrapperManager;

public interface ICloudAPI {
    ICloudPlayerManager getCloudPlayerManager();
    ICloudServiceManager getCloudServiceManager();
    ICloudServiceGroupManager getCloudServiceGroupManager();
    IWrapperManager getWrapperManager();
    IEventManager getEventManager();
    IMessageChannelManager getMessageChannelManager();
    ICloudModule getThisSidesCloudModule();
    String getThisSidesName();
}
