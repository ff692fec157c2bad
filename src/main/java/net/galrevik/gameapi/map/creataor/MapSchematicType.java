/*
 * Describes the map schematic layouts, each with two fixed sizes, and works out which layout a
 * world holds by reading marker blocks at positions that SchematicUtils supplies. getType checks
 * each marker in turn and returns the first type whose expected wool colour is found there.
 */
package net.galrevik.gameapi.map.creataor;

import net.galrevik.xversions.XBlock;
import net.galrevik.xversions.XMaterial;

import org.bukkit.World;

public enum MapSchematicType {

    LARGE(31, 18),
    SMALL(17, 11),
    /**
     * SINGLE and DOUBLE share the same sizes, so only the marker check in getType tells them
     * apart.
     */
    SINGLE(201, 201),
    DOUBLE(201, 201),
    SMALL_SINGLE(40, 0),
    NONE(0, 0);

    /**
     * The public final fields and the getters below return the same values.
     */
    public final int firstSize;
    public final int secondSize;

    // Detects the schematic type from the wool colour at each type's marker block, checked in this order
    public static MapSchematicType getType(World world) {
        // If more than one marker matches, the earliest branch wins, so reordering these checks
        // can change the detected type.
        if (XBlock.getType(SchematicUtils.LARGE_CHECK_BLOCK.toBlock(world)) == XMaterial.YELLOW_WOOL) {
            return MapSchematicType.LARGE;
        } else if (XBlock.getType(SchematicUtils.SMALL_SINGLE_CHECK_BLOCK.toBlock(world)) == XMaterial.WHITE_WOOL) {
            return MapSchematicType.SMALL_SINGLE;
        } else if (XBlock.getType(SchematicUtils.SMALL_CHECK_BLOCK.toBlock(world)) == XMaterial.YELLOW_WOOL) {
            return MapSchematicType.SMALL;
        } else if (XBlock.getType(SchematicUtils.DOUBLE_CHECK_BLOCK.toBlock(world)) == XMaterial.ORANGE_WOOL) {
            return MapSchematicType.DOUBLE;
        } else if (XBlock.getType(SchematicUtils.SINGLE_CHECK_BLOCK.toBlock(world)) == XMaterial.MAGENTA_WOOL) {
            return MapSchematicType.SINGLE;
        } else {
            // Reached when no marker holds its expected wool, giving a type whose sizes are both
            // 0.
            return NONE;
        }
    }

    MapSchematicType(int firstSize, int secondSize) {
        this.firstSize = firstSize;
        this.secondSize = secondSize;
    }

    public int getFirstSize() {
        return firstSize;
    }

    public int getSecondSize() {
        return secondSize;
    }

}
