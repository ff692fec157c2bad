/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.servicegroup.grouptype;

import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

public interface ICloudProxyGroup extends ICloudServiceGroup {
}
