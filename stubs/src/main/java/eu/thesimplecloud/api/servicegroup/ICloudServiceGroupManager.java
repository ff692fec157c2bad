/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.servicegroup;

import eu.thesimplecloud.api.servicegroup.grouptype.ICloudProxyGroup;
import eu.thesimplecloud.api.servicegroup.grouptype.ICloudServerGroup;
import java.util.List;

public interface ICloudServiceGroupManager {
    List<ICloudServiceGroup> getAllCachedObjects();
    ICloudServiceGroup getServiceGroupByName(String name);
    ICloudProxyGroup getProxyGroupByName(String name);
    ICloudServerGroup getServerGroupByName(String name);
    List<ICloudServerGroup> getServerGroups();
    List<ICloudServerGroup> getServerOrLobbyGroups();
    List<ICloudProxyGroup> getProxyGroups();
}
