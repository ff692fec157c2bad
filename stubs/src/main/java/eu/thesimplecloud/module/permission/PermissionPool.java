/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission;

import eu.thesimplecloud.module.permission.group.manager.IPermissionGroupManager;
import eu.thesimplecloud.module.permission.player.manager.IPermissionPlayerManager;

public class PermissionPool {
    private static PermissionPool instance;
    private final IPermissionGroupManager permissionGroupManager;
    private final IPermissionPlayerManager permissionPlayerManager;

    public PermissionPool(IPermissionGroupManager permissionGroupManager, IPermissionPlayerManager permissionPlayerManager) {
        this.permissionGroupManager = permissionGroupManager;
        this.permissionPlayerManager = permissionPlayerManager;
        instance = this;
    }

    public static PermissionPool getInstance() { return instance; }
    public IPermissionGroupManager getPermissionGroupManager() { return permissionGroupManager; }
    public IPermissionPlayerManager getPermissionPlayerManager() { return permissionPlayerManager; }
}
