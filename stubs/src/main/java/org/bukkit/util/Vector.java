/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector rotateAroundX(double angle) {
        double c = Math.cos(angle), s = Math.sin(angle), ny = c * y - s * z, nz = s * y + c * z;
        return setY(ny).setZ(nz);
    }

    public Vector rotateAroundY(double angle) {
        double c = Math.cos(angle), s = Math.sin(angle), nx = c * x + s * z, nz = -s * x + c * z;
        return setX(nx).setZ(nz);
    }

    public Vector rotateAroundZ(double angle) {
        double c = Math.cos(angle), s = Math.sin(angle), nx = c * x - s * y, ny = s * x + c * y;
        return setX(nx).setY(ny);
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
