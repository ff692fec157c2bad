/*
 * Releases per-player resources when a player quits: it stops the camera and the animated title,
 * subtitle and scoreboard, destroys holograms and the selector, then clears caches, the last
 * damager and the frozen flag.
 */
package net.galrevik.serverapi.handler.listeners.bukkit.impl;

import java.util.ArrayList;

import net.galrevik.serverapi.handler.listeners.EventHandler;
import net.galrevik.serverapi.handler.listeners.HandlerPriority;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.internal.events.bukkit.impl.SelectorDestroyEvent;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.player.PlayerQuitEvent;

@EventHandler(priority = HandlerPriority.HIGHEST)
public class UnregisterHandler extends BukkitHandler {

    @Override
    public void onPlayerQuit(BukkitAPIPlayer player, PlayerQuitEvent event) {

        // Each optional feature is null-checked, since a player may quit without a camera,
        // scoreboard, selector or title running.
        if(null != player.getCamera()) player.getCamera().stop(false);
        if(null != player.getAnimatedScoreboard()) player.getAnimatedScoreboard().removeScoreboard();

        // Holograms are destroyed from copies of both lists, so destroy() never runs while the
        // player's own list is being iterated.
        new ArrayList<>(player.getHolograms()).forEach(hologram ->
                hologram.destroy(player.getPlayer(), false)
        );
        new ArrayList<>(player.getRemovedHolograms()).forEach(hologram ->
                hologram.destroy(player.getPlayer(), false)
        );

        if(null != player.getSelector()) player.getSelector().destroy(false, SelectorDestroyEvent.DestroyReason.QUIT);
        if(null != player.getAnimatedSubTitle()) player.getAnimatedSubTitle().stop();
        if(null != player.getAnimatedTitle()) player.getAnimatedTitle().stop();

        player.getItemCache().clear();
        player.getInventoryCache().clear();
        player.removeLastDamager();
        player.setFrozen(false);

    }

}
