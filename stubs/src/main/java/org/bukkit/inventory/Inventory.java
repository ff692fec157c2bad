/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    boolean contains(ItemStack item);
    void remove(ItemStack item);
    void clear();
    InventoryType getType();
}
