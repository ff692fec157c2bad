package net.galrevik.xversions.nms.entity.armorstand.impl;

public class EntityArmorStand_MC_1_8_R3 {
}
