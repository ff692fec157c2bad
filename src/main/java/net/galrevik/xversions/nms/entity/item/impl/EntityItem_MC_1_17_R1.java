package net.galrevik.xversions.nms.entity.item.impl;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * The packets are those of 1.16; only the server classes that create the item differ.
 */
public class EntityItem_MC_1_17_R1 extends EntityItem_MC_1_16_R1 {

    /**
     * Builds the item entity through the 1.17 CraftWorld and hands it to the parent's protected
     * constructor.
     */
    public EntityItem_MC_1_17_R1(ItemStack itemStack, Location location) {
        super(itemStack, location, (Item) ((CraftWorld) location.getWorld()).createEntity(location, Item.class).getBukkitEntity());
    }
}
