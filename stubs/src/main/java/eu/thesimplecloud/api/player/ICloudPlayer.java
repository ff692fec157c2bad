/* Stand-in for the cloud system, which no registry serves: only what this project names. */
package eu.thesimplecloud.api.player;

import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.clientserverapi.lib.promise.ICommunicationPromise;
import kotlin.Unit;

public interface ICloudPlayer extends IOfflineCloudPlayer {
    boolean isOnline();
    String getConnectedProxyName();
    String getConnectedServerName();
    ICloudService getConnectedProxy();
    ICloudService getConnectedServer();
    boolean hasPermissionSync(String permission);
    ICommunicationPromise<Unit> sendMessage(String message);
    ICommunicationPromise<Unit> sendMessage(CloudText cloudText);
    ICommunicationPromise<Unit> kick(String message);
    ICommunicationPromise<Unit> connect(ICloudService service);
    ICommunicationPromise<Unit> sendToLobby();
}
