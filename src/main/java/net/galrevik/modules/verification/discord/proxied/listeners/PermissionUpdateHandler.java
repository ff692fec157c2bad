/*
 * Receives permission-player update callbacks from the cloud through CloudHandler. The overriding
 * method has an empty body, so each update reaches this handler and nothing further happens.
 */
package net.galrevik.modules.verification.discord.proxied.listeners;

import eu.thesimplecloud.module.permission.event.player.PermissionPlayerUpdatedEvent;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;

import net.galrevik.serverapi.handler.listeners.cloud.CloudHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;

public class PermissionUpdateHandler extends CloudHandler {

    /**
     * Overrides the CloudHandler hook with no statements, so the player, permission player and
     * event arguments are all ignored.
     */
    @Override
    public void onPermissionPlayerUpdated(APIPlayer player, IPermissionPlayer permissionPlayer, PermissionPlayerUpdatedEvent event) {

    }
}
