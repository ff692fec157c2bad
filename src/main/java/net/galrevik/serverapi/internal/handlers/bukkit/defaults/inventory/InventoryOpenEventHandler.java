/*
 * Routes inventory opens to the player's registered InventoryHandler when it owns the opened
 * inventory, and otherwise to every listener from the listener provider. When the player has no
 * registered handler, the opened inventory's items are first rewritten through the player's
 * placeholder replacement, so listeners see the rewritten items. Merchant inventories skip both
 * the handler and the rewriting.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory;

import java.util.ArrayList;
import java.util.List;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.internal.handlers.bukkit.BukkitEventHandler;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryOpenEventHandler extends BukkitEventHandler<InventoryOpenEvent> {

    private boolean inventoryHandler(BukkitAPIPlayer player, InventoryOpenEvent event) {

        // Returning false before the handler lookup means a merchant inventory never reaches
        // onOpen and goes straight to listeners.
        if (event.getInventory().getType() == InventoryType.MERCHANT) return false;

        if(InventoryHandler.getHandlers().containsKey(player.getUniqueId())) {

            InventoryHandler handler = InventoryHandler.getHandlers().get(player.getUniqueId());
            if(handler.getInventory() == null) return false;
            if(!handler.getInventory().equals(event.getInventory())) return false;

            handler.onOpen(event);

            return true;

        } else {
            Inventory inventory = event.getInventory();

            // Replace placeholders in the display names and lore of the opened inventory's items
            for(ItemStack item : inventory.getContents()) {
                if(item == null) continue;
                if(!item.hasItemMeta()) continue;
                if(item.getItemMeta().getDisplayName() == null) continue;
                if(item.getItemMeta().getDisplayName().contains("")) {
                    // The meta is edited and then written back with setItemMeta, because changes
                    // to the returned meta do not reach the item on their own.
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(player.replacePlaceholder(meta.getDisplayName()));
                    if(meta.getLore() != null) {
                        // Lore is rebuilt into a new list and set as a whole; items without lore
                        // get only the display-name change.
                        List<String> lore = new ArrayList<>();
                        for (String line : meta.getLore()) {
                            lore.add(player.replacePlaceholder(line));
                        }
                        meta.setLore(lore);
                    }
                    item.setItemMeta(meta);
                }
            }

            // Returns false after rewriting so listeners are still notified of the open.
            return false;

        }
    }

    @Override
    @EventHandler
    public void handleEvent(InventoryOpenEvent event) {

        BukkitAPIPlayer bukkitPlayer = Core.getInstance().bukkit().getBukkitAPIPlayer(event.getPlayer().getUniqueId());

        if (this.inventoryHandler(bukkitPlayer, event)) return;

        Core.getInstance().bukkit().getListenerProvider().iterator(listener ->
                listener.onInventoryOpen(bukkitPlayer, event));
    }
}
