/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final ItemStack[] items;
    private final InventoryType type;

    public CraftInventory(InventoryType type, int size) {
        this.type = type;
        this.items = new ItemStack[size];
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void setContents(ItemStack[] contents) { for (int i = 0; i < items.length; i++) items[i] = i < contents.length ? contents[i] : null; }
    @Override public boolean contains(ItemStack item) { return Arrays.asList(items).contains(item); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryType getType() { return type; }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < items.length; i++) if (item.equals(items[i])) items[i] = null;
    }

    // puts each item into the first free slot; what does not fit is returned by its argument index
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < added.length; i++) {
            // CraftBukkit first tops up partial stacks of a similar item and splits amounts by the
            // maximum stack size; this stub drops each whole stack into the first empty slot.
            int free = Arrays.asList(items).indexOf(null);
            if (free < 0) leftover.put(i, added[i]);
            else items[free] = added[i];
        }
        return leftover;
    }
}
