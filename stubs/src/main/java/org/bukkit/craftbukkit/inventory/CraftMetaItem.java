/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.inventory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Unlike CraftBukkit's class, this one is java.io.Serializable.
 */
public class CraftMetaItem implements ItemMeta, Serializable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Map<String, Object> unhandledTags = new LinkedHashMap<>();

    @Override public String getDisplayName() { return displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean hasEnchant(Enchantment enchantment) { return enchantments.containsKey(enchantment); }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < enchantment.getStartLevel() || level > enchantment.getMaxLevel())) return false;
        return !Objects.equals(enchantments.put(enchantment, level), level);
    }
    @Override public int getEnchantLevel(Enchantment enchantment) { return enchantments.getOrDefault(enchantment, 0); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchantments); }

    // the item's NBT tags that no meta field stands for
    public Map<String, Object> getUnhandledTags() { return unhandledTags; }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            clone.lore = getLore();
            clone.enchantments = getEnchants();
            clone.unhandledTags = new LinkedHashMap<>(unhandledTags);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CraftMetaItem)) return false;
        CraftMetaItem other = (CraftMetaItem) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore) && enchantments.equals(other.enchantments) && unhandledTags.equals(other.unhandledTags);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, enchantments, unhandledTags); }
}
