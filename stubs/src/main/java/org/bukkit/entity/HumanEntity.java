/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity {
    String getName();
    PlayerInventory getInventory();
    ItemStack getItemInHand();
    ItemStack getItemOnCursor();
    void closeInventory();
    InventoryView openInventory(Inventory inventory);
    InventoryView getOpenInventory();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
}
