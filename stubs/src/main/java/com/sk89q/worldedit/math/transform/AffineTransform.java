/* Stand-in for WorldEdit, which no registry serves: only what this project names. */
package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.Vector;

// Row-major 3x4 matrix: rotation part and translation column.
public class AffineTransform {
    private final double[] m;

    public AffineTransform() {
        this(new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0});
    }

    private AffineTransform(double[] m) {
        this.m = m;
    }

    public AffineTransform rotateX(double degrees) {
        // Math.cos and Math.sin leave tiny errors at right angles (cos of 90 gives about 6e-17,
        // not 0), while WorldEdit's transform gives exact values at multiples of 90 degrees.
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        return concatenate(new double[]{1, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0});
    }

    public AffineTransform rotateY(double degrees) {
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        return concatenate(new double[]{c, 0, s, 0, 0, 1, 0, 0, -s, 0, c, 0});
    }

    public AffineTransform rotateZ(double degrees) {
        double c = Math.cos(Math.toRadians(degrees)), s = Math.sin(Math.toRadians(degrees));
        return concatenate(new double[]{c, -s, 0, 0, s, c, 0, 0, 0, 0, 1, 0});
    }

    public Vector apply(Vector v) {
        return new Vector(m[0] * v.getX() + m[1] * v.getY() + m[2] * v.getZ() + m[3],
                m[4] * v.getX() + m[5] * v.getY() + m[6] * v.getZ() + m[7],
                m[8] * v.getX() + m[9] * v.getY() + m[10] * v.getZ() + m[11]);
    }

    // this applied after that
    private AffineTransform concatenate(double[] t) {
        double[] r = new double[12];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                double sum = col == 3 ? m[row * 4 + 3] : 0;
                for (int k = 0; k < 3; k++) sum += m[row * 4 + k] * t[k * 4 + col];
                r[row * 4 + col] = sum;
            }
        }
        return new AffineTransform(r);
    }
}
