/*
 * Runs when a player moves to another backend server. It looks up the player's API wrapper and
 * reloads their rank, first with false and then with true. Only then is each registered listener's
 * onServerSwitch called, so listeners run after both reloads finish.
 */
package net.galrevik.serverapi.internal.handlers.proxied.defaults;

import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.event.EventHandler;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class ServerSwitchEventHandler extends ProxyHandler<ServerSwitchEvent> {

    @Override
    @EventHandler
    public void handleEvent(ServerSwitchEvent switchEvent) {
        ProxiedAPIPlayer netPlayer = Core.getInstance().bungee().getProxiedAPIPlayer(switchEvent.getPlayer().getUniqueId());
        netPlayer.getHandle().reloadRank(false);
        netPlayer.getHandle().reloadRank(true);
        Core.getInstance().bungee().getListenerProvider().iterator(proxiedListener -> proxiedListener.onServerSwitch(netPlayer, switchEvent));
    }

}
