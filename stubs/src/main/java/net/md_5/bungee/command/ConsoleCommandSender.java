/* Stand-in for the BungeeCord proxy, which no registry serves: only what this project names. */
package net.md_5.bungee.command;

import java.util.Collection;
import java.util.Collections;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;

/**
 * BungeeCord's class is a singleton reached through getInstance(); this stub has no getInstance
 * and may be built with new.
 */
public final class ConsoleCommandSender implements CommandSender {

    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { ProxyServer.getInstance().getLogger().info(message); }
    @Override public void sendMessages(String... messages) { for (String message : messages) sendMessage(message); }
    @Override public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toLegacyText(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(message.toLegacyText()); }
    @Override public Collection<String> getGroups() { return Collections.emptySet(); }
    @Override public void addGroups(String... groups) { throw new UnsupportedOperationException("Console may not have groups"); }
    @Override public void removeGroups(String... groups) { throw new UnsupportedOperationException("Console may not have groups"); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException("Console has all permissions"); }
    @Override public Collection<String> getPermissions() { return Collections.emptySet(); }
}
