/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player;

import eu.thesimplecloud.api.player.connection.IPlayerConnection;
import java.util.UUID;

public interface IOfflineCloudPlayer {
    UUID getUniqueId();
    String getName();
    long getLastLogin();
    long getOnlineTime();
    IPlayerConnection getLastPlayerConnection();
}
