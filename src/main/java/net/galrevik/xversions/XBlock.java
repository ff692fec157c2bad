/*
 * Converts between placed blocks and XMaterial constants. On legacy servers, detected by the
 * missing RED_WOOL material, the block's data byte is read and written too, because one legacy
 * material such as WOOL stands for many constants.
 */
package net.galrevik.xversions;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class XBlock {

    private static final boolean LEGACY = Material.getMaterial("RED_WOOL") == null;

    @SuppressWarnings("deprecation")
    public static XMaterial getType(Block block) {
        if (LEGACY) {
            for (XMaterial material : XMaterial.values()) {
                if (material.parseMaterial() == block.getType() && material.getData() == block.getData()) return material;
            }
        }
        // Modern servers, and legacy blocks whose data matches no constant, resolve by material
        // alone; AIR comes back when nothing matches.
        return XMaterial.matchXMaterial(block.getType());
    }

    @SuppressWarnings("deprecation")
    public static void setType(Block block, XMaterial material) {
        block.setType(material.parseMaterial());
        if (LEGACY) block.setData(material.getData());
    }

    /**
     * Only these seven constants count as crops; every other constant falls through to false.
     */
    public static boolean isCrop(XMaterial material) {
        switch (material) {
            case WHEAT:
            case CARROTS:
            case POTATOES:
            case BEETROOTS:
            case MELON_STEM:
            case PUMPKIN_STEM:
            case NETHER_WART:
                return true;
            default:
                return false;
        }
    }
}
