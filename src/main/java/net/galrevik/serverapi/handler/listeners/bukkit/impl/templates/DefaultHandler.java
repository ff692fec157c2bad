package net.galrevik.serverapi.handler.listeners.bukkit.impl.templates;

import lombok.Setter;

import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;

import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Template for the default handler of a game phase: it overrides only the hooks its phase needs.
 * Inventory clicks are cancelled unless the phase allows them.
 */
public abstract class DefaultHandler extends BukkitHandler {

    /**
     * False by default, so every click is cancelled until the setter allows it.
     */
    @Setter
    private boolean canClickInventory;

    @Override
    public void onInventoryClick(BukkitAPIPlayer player, InventoryClickEvent event) {
        // This only cancels; an event cancelled elsewhere stays cancelled.
        if (!this.canClickInventory) event.setCancelled(true);
    }
}
