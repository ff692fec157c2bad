/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit;

import java.util.Objects;

public class Vector {
    protected final double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector add(Vector other) { return new Vector(x + other.x, y + other.y, z + other.z); }
    public Vector subtract(Vector other) { return new Vector(x - other.x, y - other.y, z - other.z); }

    public static BlockVector toBlockPoint(double x, double y, double z) {
        return new BlockVector((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vector && ((Vector) obj).x == x && ((Vector) obj).y == y && ((Vector) obj).z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(x, y, z); }
}
