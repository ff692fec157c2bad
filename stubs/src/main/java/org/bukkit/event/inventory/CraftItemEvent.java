/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(Inventory inventory, HumanEntity player, ClickType click, Inventory clickedInventory, ItemStack currentItem, int slot, int rawSlot) {
        super(inventory, player, click, clickedInventory, currentItem, slot, rawSlot);
    }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
