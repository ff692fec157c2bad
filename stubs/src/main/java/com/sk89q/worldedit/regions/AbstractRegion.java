/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.world.World;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractRegion implements Iterable<BlockVector> {
    private World world;

    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }

    public abstract Vector getMinimumPoint();
    public abstract Vector getMaximumPoint();

    @Override
    public Iterator<BlockVector> iterator() {
        Vector min = getMinimumPoint(), max = getMaximumPoint();
        // Collects every point into a list before iterating; WorldEdit's RegionIterator walks the
        // region lazily instead.
        List<BlockVector> points = new ArrayList<>();
        for (int x = (int) min.getX(); x <= max.getX(); x++)
            for (int y = (int) min.getY(); y <= max.getY(); y++)
                for (int z = (int) min.getZ(); z <= max.getZ(); z++) points.add(new BlockVector(x, y, z));
        return points.iterator();
    }
}
