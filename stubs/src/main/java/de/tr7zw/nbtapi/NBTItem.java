/* Stand-in for the NBT API plug-in, which no registry serves: only what this project names. */
package de.tr7zw.nbtapi;

import java.util.Map;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.inventory.ItemStack;

// Reads and writes the NBT tags the server keeps with an item copy.
public class NBTItem {
    private final ItemStack item;

    public NBTItem(ItemStack item) {
        this.item = item.clone();
    }

    public ItemStack getItem() { return item.clone(); }
    public boolean hasNBTData() { return !tags().isEmpty(); }
    public Boolean hasKey(String key) { return tags().containsKey(key); }
    public String getString(String key) { return (String) tags().get(key); }
    public Boolean getBoolean(String key) { return (Boolean) tags().get(key); }
    public void setString(String key, String value) { set(key, value); }
    public void setBoolean(String key, Boolean value) { set(key, value); }

    private Map<String, Object> tags() {
        return ((CraftMetaItem) item.getItemMeta()).getUnhandledTags();
    }

    private void set(String key, Object value) {
        CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
        // Keeps the raw Java value, unlike the NBT API, which writes an NBT tag.
        meta.getUnhandledTags().put(key, value);
        item.setItemMeta(meta);
    }
}
