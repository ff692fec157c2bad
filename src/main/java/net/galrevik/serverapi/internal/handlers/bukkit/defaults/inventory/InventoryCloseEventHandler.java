/*
 * Routes inventory closes to the InventoryHandler registered for the closing player when its
 * inventory is the one being closed, and otherwise to every listener from the listener provider.
 * Unlike the click path there is no frozen check, so a frozen player's close is routed the same
 * way.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class InventoryCloseEventHandler extends BukkitEventHandler<InventoryCloseEvent> {

    private boolean inventoryHandler(BukkitAPIPlayer player, InventoryCloseEvent event) {

        if(InventoryHandler.getHandlers().containsKey(player.getUniqueId())) {

            InventoryHandler handler = InventoryHandler.getHandlers().get(player.getUniqueId());

            if (handler.getInventory() == null) return false;

            // A handler registered for a different inventory returns false here, so listeners
            // still receive the close.
            if (!handler.getInventory().equals(event.getInventory())) return false;

            handler.onClose(event);

            return true;

        } else {
            return false;
        }
    }

    @Override
    @EventHandler
    public void handleEvent(InventoryCloseEvent event) {

        BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());


        if (this.inventoryHandler(bukkitPlayer, event)) return;

        Core.getInstance().bukkit().getListenerProvider().iterator(listener ->
                listener.onInventoryClose(bukkitPlayer, event));
    }
}
