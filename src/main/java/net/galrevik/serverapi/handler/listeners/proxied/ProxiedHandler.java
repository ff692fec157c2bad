/*
 * Defines do-nothing callbacks for proxy events: pings, logins, joins, server connects and
 * switches, chat, commands, disconnects and plugin channel messages. A subclass overrides only the
 * hooks it needs and ignores the rest. Most hooks receive the project's player wrapper alongside
 * the raw event, while the ping, login and channel hooks get only the connection, ping data or
 * event.
 */
package net.galrevik.serverapi.handler.listeners.proxied;

import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerConnectedEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;

public abstract class ProxiedHandler {

    public void onProxiedPing(ServerPing serverPing, PendingConnection pendingConnection, ProxyPingEvent rawEvent){

    }

    public void onDisconnect(ProxiedAPIPlayer apiPlayer, PlayerDisconnectEvent rawEvent){

    }

    public void onChat(ProxiedAPIPlayer apiPlayer, String message, ChatEvent rawEvent){

    }

    /**
     * Shares PostLoginEvent with onJoin but receives the proxy's own player object instead of the
     * wrapper.
     */
    public void onPostJoin(ProxiedPlayer proxiedPlayer, PostLoginEvent event){

    }

    public void onJoin(ProxiedAPIPlayer apiPlayer, PostLoginEvent event){

    }

    public void onServerConnect(ProxiedAPIPlayer proxiedAPIPlayer, ServerConnectedEvent event) {

    }

    public void onLogin(PendingConnection pendingConnection, LoginEvent rawEvent){

    }

    public void onServerSwitch(ProxiedAPIPlayer apiPlayer, ServerSwitchEvent rawEvent){

    }

    /**
     * Receives the ChatEvent without the message argument that onChat gets, so the command text
     * must be read from the event.
     */
    public void onCommandPerform(ProxiedAPIPlayer apiPlayer, ChatEvent rawEvent){

    }

    public void onChannelMessage(PluginMessageEvent rawEvent){

    }

}
