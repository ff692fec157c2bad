/*
 * Static helpers for location geometry: a box containment test, collecting chunks on a grid around
 * a point, and placing points on a circle around a facing location.
 */
package net.galrevik.gameapi.utils;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.Chunk;
import org.bukkit.Location;

public class LocationUtils {

    public static boolean isInLocation(Location location, Location first, Location second) {
        // Only first's world is compared; second is taken to be in the same world.
        if (!location.getWorld().equals(first.getWorld())) return false;
        // Bounds are inclusive on every axis, and the two corners may be given in any order.
        return location.getX() >= Math.min(first.getX(), second.getX()) && location.getX() <= Math.max(first.getX(), second.getX())
                && location.getY() >= Math.min(first.getY(), second.getY()) && location.getY() <= Math.max(first.getY(), second.getY())
                && location.getZ() >= Math.min(first.getZ(), second.getZ()) && location.getZ() <= Math.max(first.getZ(), second.getZ());
    }

    public static Collection<Chunk> getChunksAround(Location location, int[] offsets) {
        Collection<Chunk> chunks = new ArrayList<>();
        Chunk center = location.getChunk();
        // Every x offset is paired with every z offset, so {-1, 0, 1} yields the 3 by 3 chunks
        // around the center; a repeated offset adds duplicate chunks.
        for (int x : offsets) {
            for (int z : offsets) {
                chunks.add(location.getWorld().getChunkAt(center.getX() + x, center.getZ() + z));
            }
        }
        return chunks;
    }

    public static Location get(Location center, int slot, float radius) {
        // Slot 1 lies straight along the center's yaw and each further slot turns 45 degrees, so
        // slots 1 to 8 cover the circle; yaw 0, slot 3 and radius 2 give an offset of about (-2,
        // 0, 0).
        double angle = Math.toRadians(center.getYaw() + (slot - 1) * 45);
        return center.clone().add(-Math.sin(angle) * radius, 0, Math.cos(angle) * radius);
    }

}
