/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.Vector;

public class CuboidRegion extends AbstractRegion {
    private final Vector pos1;
    private final Vector pos2;

    public CuboidRegion(Vector pos1, Vector pos2) {
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    @Override
    public Vector getMinimumPoint() {
        return new Vector(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
    }

    @Override
    public Vector getMaximumPoint() {
        return new Vector(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
    }
}
