/*
 * Abstract base whose four empty methods receive cloud service lifecycle events and
 * permission-player updates, so a subclass overrides only the hooks it needs and inherits no-op
 * behavior for the rest.
 */
package net.galrevik.serverapi.handler.listeners.cloud;

import eu.thesimplecloud.api.event.service.CloudServiceStartedEvent;
import eu.thesimplecloud.api.event.service.CloudServiceStartingEvent;
import eu.thesimplecloud.api.event.service.CloudServiceUnregisteredEvent;
import eu.thesimplecloud.module.permission.event.player.PermissionPlayerUpdatedEvent;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import net.galrevik.serverapi.player.impl.APIPlayer;

public abstract class CloudHandler {

    public void onCloudServiceStarting(CloudServiceStartingEvent event) {
    }

    public void onCloudServiceStarted(CloudServiceStartedEvent event) {
    }

    public void onCloudServiceUnregistered(CloudServiceUnregisteredEvent event) {
    }

    /**
     * Unlike the other hooks, this one takes an APIPlayer and an IPermissionPlayer alongside the
     * event.
     */
    public void onPermissionPlayerUpdated(APIPlayer player, IPermissionPlayer permissionPlayer, PermissionPlayerUpdatedEvent event) {
    }

}
