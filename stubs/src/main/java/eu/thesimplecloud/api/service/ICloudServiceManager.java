/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.service;

import java.util.List;

public interface ICloudServiceManager {
    List<ICloudService> getAllCachedObjects();
    ICloudService getCloudServiceByName(String name);
    List<ICloudService> getCloudServicesByGroupName(String groupName);
}
