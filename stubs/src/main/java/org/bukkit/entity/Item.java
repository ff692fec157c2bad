/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
    void setItemStack(ItemStack stack);
}
