/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable {
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    boolean hasEnchant(Enchantment enchantment);
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    int getEnchantLevel(Enchantment enchantment);
    Map<Enchantment, Integer> getEnchants();
    ItemMeta clone();
}
