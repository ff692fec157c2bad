/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ArmorStand extends LivingEntity {
    void setHelmet(ItemStack item);
    boolean isSmall();
    void setSmall(boolean small);
    void setMarker(boolean marker);
    void setVisible(boolean visible);
}
