/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.group.manager;

import eu.thesimplecloud.module.permission.group.IPermissionGroup;

public interface IPermissionGroupManager {
    IPermissionGroup getPermissionGroupByName(String name);
}
