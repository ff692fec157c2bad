/*
 * Routes inventory clicks: a frozen player's click is cancelled outright, a click inside the
 * inventory registered for that player in InventoryHandler's per-player map goes to that handler,
 * and any other click is passed to every listener from the listener provider. The private check
 * returns true when it has consumed the event, which stops the listener pass.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryClickEventHandler extends BukkitEventHandler<InventoryClickEvent> {

    /**
     * Returns true only when the player's registered handler owns the clicked inventory; false
     * lets the caller notify listeners.
     */
    private boolean inventoryHandler(BukkitAPIPlayer player, InventoryClickEvent event) {

        if(InventoryHandler.getHandlers().containsKey(player.getUniqueId())) {

            InventoryHandler handler = InventoryHandler.getHandlers().get(player.getUniqueId());

            if (handler.getInventory() == null) return false;

            if (!handler.getInventory().equals(event.getClickedInventory())) return false;

            // Non-left clicks are cancelled unless the handler allows raw clicks
            if(!event.getClick().equals(ClickType.LEFT) && !handler.isRawClickAllowed()) {
                event.setCancelled(true);
                // A cancelled click still counts as handled, so neither onClick nor any listener
                // sees it.
                return true;
            }

            handler.onClick(event);

            return true;

        } else {
            return false;
        }
    }

    @Override
    @EventHandler
    public void handleEvent(InventoryClickEvent event) {

        BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getWhoClicked().getUniqueId());

        // Frozen players return before the handler check, so even their own handler inventories
        // ignore clicks.
        if(bukkitPlayer.isFrozen()) {
            event.setCancelled(true);
            return;
        }

        if (this.inventoryHandler(bukkitPlayer, event)) return;

        Core.getInstance().bukkit().getListenerProvider().iterator(listener ->
                listener.onInventoryClick(bukkitPlayer, event));
    }
}
