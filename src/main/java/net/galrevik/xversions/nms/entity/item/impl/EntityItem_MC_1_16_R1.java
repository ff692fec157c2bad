package net.galrevik.xversions.nms.entity.item.impl;

public class EntityItem_MC_1_16_R1 {
}
