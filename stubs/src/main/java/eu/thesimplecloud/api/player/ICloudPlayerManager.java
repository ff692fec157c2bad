/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player;

import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import java.util.List;
import java.util.UUID;

public interface ICloudPlayerManager {
    List<ICloudPlayer> getAllCachedObjects();
    ICloudPlayer getCachedCloudPlayer(UUID uniqueId);
    ICommunicationPromise<ICloudPlayer> getCloudPlayer(UUID uniqueId);
    ICommunicationPromise<IOfflineCloudPlayer> getOfflineCloudPlayer(UUID uniqueId);
    ICommunicationPromise<List<SimpleCloudPlayer>> getAllOnlinePlayers();
}
