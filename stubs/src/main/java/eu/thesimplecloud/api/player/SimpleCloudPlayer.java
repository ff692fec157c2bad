/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import java.util.UUID;

public class SimpleCloudPlayer {
    private final String name;
    private final UUID uniqueId;

    public SimpleCloudPlayer(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public ICommunicationPromise<ICloudPlayer> getCloudPlayer() { return CloudAPI.getInstance().getCloudPlayerManager().getCloudPlayer(uniqueId); }
}
