/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.event.player;

import eu.thesimplecloud.api.eventapi.IEvent;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

public class PermissionPlayerUpdatedEvent implements IEvent {
    private final IPermissionPlayer permissionPlayer;

    public PermissionPlayerUpdatedEvent(IPermissionPlayer permissionPlayer) {
        this.permissionPlayer = permissionPlayer;
    }

    public IPermissionPlayer getPermissionPlayer() { return permissionPlayer; }
}
