/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.player;

public class PlayerPermissionGroupInfo {
    private final String permissionGroupName;
    private final long timeoutTimestamp;

    public PlayerPermissionGroupInfo(String permissionGroupName, long timeoutTimestamp) {
        this.permissionGroupName = permissionGroupName;
        this.timeoutTimestamp = timeoutTimestamp;
    }

    public String getPermissionGroupName() { return permissionGroupName; }
}
