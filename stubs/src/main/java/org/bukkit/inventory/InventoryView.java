/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.inventory;

public abstract class InventoryView {

    public abstract Inventory getTopInventory();
}
