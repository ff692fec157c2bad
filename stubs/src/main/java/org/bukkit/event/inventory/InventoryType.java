/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), ANVIL(3), BREWING(4), HOPPER(5), MERCHANT(3);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() { return size; }
}
