/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.service;

import eu.thesimplecloud.api.player.SimpleCloudPlayer;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import java.util.List;
import kotlin.Unit;

public interface ICloudService {
    String getName();
    String getGroupName();
    ICloudServiceGroup getServiceGroup();
    int getServiceNumber();
    ServiceType getServiceType();
    ServiceState getState();
    int getOnlineCount();
    int getMaxPlayers();
    int getMaxMemory();
    String getMOTD();
    boolean isLobby();
    boolean isOnline();
    ICommunicationPromise<List<SimpleCloudPlayer>> getOnlinePlayers();
    ICommunicationPromise<Unit> shutdown();
}
