/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public abstract class InventoryInteractEvent extends InventoryEvent {
    protected InventoryInteractEvent(Inventory inventory, HumanEntity player) {
        super(inventory, player);
    }

}
