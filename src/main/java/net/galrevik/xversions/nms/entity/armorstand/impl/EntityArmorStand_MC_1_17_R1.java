package net.galrevik.xversions.nms.entity.armorstand.impl;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.entity.ArmorStand;

/**
 * The packets are those of 1.16; only the server classes that create the armor stand differ.
 */
public class EntityArmorStand_MC_1_17_R1 extends EntityArmorStand_MC_1_16_R1 {

    /**
     * Builds the armor stand through the 1.17 CraftWorld and hands it to the parent's protected
     * constructor.
     */
    public EntityArmorStand_MC_1_17_R1(Location location) {
        super(location, (ArmorStand) ((CraftWorld) location.getWorld()).createEntity(location, ArmorStand.class).getBukkitEntity());
    }
}
