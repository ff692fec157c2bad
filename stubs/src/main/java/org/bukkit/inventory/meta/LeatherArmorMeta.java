/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    void setColor(Color color);
    LeatherArmorMeta clone();
}
