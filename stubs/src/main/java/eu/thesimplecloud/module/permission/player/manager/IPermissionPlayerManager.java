/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.module.permission.player.manager;

import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;
import java.util.UUID;

public interface IPermissionPlayerManager {
    ICommunicationPromise<IPermissionPlayer> getPermissionPlayer(UUID uniqueId);
    IPermissionPlayer getCachedPermissionPlayer(UUID uniqueId);
}
