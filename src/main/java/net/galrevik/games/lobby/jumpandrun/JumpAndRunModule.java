package net.galrevik.games.lobby.jumpandrun;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * A jump to the next block: its distance, its height and how often (in percent) it is chosen.
 */
@Getter
@AllArgsConstructor
public enum JumpAndRunModule {
    /**
     * The percents add up to 100: 30 + 30 + 10 + 20 + 10.
     */
    SHORT(2, 0, 30),
    MIDDLE(3, 0, 30),
    LONG(4, 0, 10),
    UP(2, 1, 20),
    DOWN(3, -1, 10);

    private final int distance;
    private final int height;
    private final int percent;

    // The next block in a free direction, or null when every direction is blocked.
    public Block build(Location location) {
        List<BlockFace> faces = Arrays.asList(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
        // Directions are tried in random order. Arrays.asList gives a fixed-size list, which
        // shuffle can still reorder.
        Collections.shuffle(faces);
        for (BlockFace face : faces) {
            // For example, MIDDLE facing EAST from x = 10 targets x = 13 at the same height.
            Block block = location.clone().add(face.getModX() * distance, height, face.getModZ() * distance).getBlock();
            // Both the target and the block above it must be air.
            if (block.getType() == Material.AIR && block.getRelative(BlockFace.UP).getType() == Material.AIR) return block;
        }
        return null;
    }
}
