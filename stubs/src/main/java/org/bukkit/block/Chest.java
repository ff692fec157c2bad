/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends BlockState {
    Inventory getBlockInventory();
}
