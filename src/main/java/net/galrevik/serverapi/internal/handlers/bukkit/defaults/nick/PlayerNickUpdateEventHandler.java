/*
 * Reacts to the nick plugin's finish event by syncing the player wrapper's nicked flag with
 * NickAPI, refreshing the name tag, applying the nicked hide list and then passing the player and
 * event to the registered listeners.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.nick;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.EventHandler;

import xyz.haoshoku.nick.api.NickAPI;
import xyz.haoshoku.nick.events.NickFinishEvent;

public class PlayerNickUpdateEventHandler extends BukkitHandler<NickFinishEvent> {

    @Override
    @EventHandler
    public void handleEvent(NickFinishEvent event) {
        BukkitAPIPlayer player = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());
        boolean nicked = NickAPI.isNicked(event.getPlayer());
        // The flag is written only while the handle reports not nicked, so this event can mark a
        // player nicked but never clears an existing nicked state.
        if (!player.getHandle().isNicked()) player.getHandle().setNicked(nicked, true);
        player.getNameTag().updateDisplay();
        NickAPI.hidePlayer(player.getPlayer(), player.getToHideNicked());
        Core.getInstance().bukkit().getListenerProvider().iterator(listener -> listener.onPlayerNickUpdate(player, event));
    }

}
