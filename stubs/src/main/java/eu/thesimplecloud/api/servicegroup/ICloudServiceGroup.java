/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.servicegroup;

import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.IServiceStartConfiguration;
import java.util.List;

public interface ICloudServiceGroup {
    String getName();
    List<ICloudService> getAllServices();
    int getOnlinePlayerCount();
    int getOnlineServiceCount();
    boolean isInMaintenance();
    IServiceStartConfiguration createStartConfiguration();
}
