/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();
    void setArmorContents(ItemStack[] items);
    int getHeldItemSlot();
    ItemStack getHelmet();
    void setHelmet(ItemStack helmet);
    void setChestplate(ItemStack chestplate);
    void setLeggings(ItemStack leggings);
    void setBoots(ItemStack boots);
    void setItemInOffHand(ItemStack item);
}
