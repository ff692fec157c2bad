/*
 * On proxy disconnect, a player who is in a party is made to leave it through PartyLeaveAction
 * with true, run via performAsync; players without a party are skipped.
 */
package net.galrevik.modules.party.proxied;

import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.galrevik.modules.party.actions.PartyLeaveAction;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public class PartyEventHandler extends ProxiedHandler {

    @Override
    public void onDisconnect(ProxiedAPIPlayer apiPlayer, PlayerDisconnectEvent rawEvent) {
        if (!apiPlayer.getHandle().isInParty()) return;
        new PartyLeaveAction(apiPlayer.getHandle(), true).performAsync();
    }
}
