/*
 * Registers the friend feature's commands and listeners according to where the code runs. Bukkit
 * and private servers get only the inventory command, while the proxy gets the text command plus
 * its event listener.
 */
package net.galrevik.modules.friend;

import net.galrevik.modules.Module;
import net.galrevik.modules.friend.bukkit.commands.FriendGuiCommand;
import net.galrevik.modules.friend.proxied.commands.FriendCommand;
import net.galrevik.modules.friend.proxied.listener.ProxiedEventHandler;
import net.galrevik.serverapi.Core;

public class FriendModule extends Module {

    @Override
    public void load() {
        switch (Core.getInstance().getEnvironment()) {
            case PRIVATE_SERVER:
            case BUKKIT:
                addCommand(new FriendGuiCommand());
                break;
            case BUNGEECORD:
                addCommand(new FriendCommand());
                addListener(new ProxiedEventHandler());
                break;
        }
        // An environment with no case registers nothing but still runs the base load.
        super.load();
    }
}
