/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, Serializable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone(); }

    /**
     * Always stores a clone and returns true in this stub. Bukkit first asks the item factory
     * whether the meta fits the material, and returns false if it does not.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack stack = (ItemStack) super.clone();
            if (meta != null) stack.meta = meta.clone();
            return stack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemStack)) return false;
        ItemStack o = (ItemStack) obj;
        return amount == o.amount && isSimilar(o);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, durability, meta); }
}
