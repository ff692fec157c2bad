/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.player;

import java.util.Collection;

public interface IPermissionPlayer {
    Collection<PlayerPermissionGroupInfo> getPermissionGroupInfoList();
    void addPermissionGroup(PlayerPermissionGroupInfo groupInfo);
    boolean hasPermission(String permission);
    void update();
}
