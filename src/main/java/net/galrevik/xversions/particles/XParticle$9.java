/*
 * Runs as a repeating task that advances an angle by rate on each run, derives per-axis angles
 * scaled by the offsets, and rotates an offset vector by them. It then gives each display that
 * rotation, moves each location by the vector, runs the callback, and moves each location back.
 */
package net.galrevik.xversions.particles;

import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class XParticle$9 extends BukkitRunnable {

    public final double rate, offsetX, offsetY, offsetZ;
    public final ParticleDisplay[] displays;

    public final Runnable runnable;

    public double rotation = 180;

    public XParticle$9(double rate,
                double offsetX,
                double offsetY,
                double offsetZ,
                ParticleDisplay[] displays,
                Runnable runnable) {
        this.rate = rate;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.displays = displays;
        this.runnable = runnable;
    }

    @Override
    public void run() {

        rotation = rotation + rate;

        // With rotation 180 and rate 10, the angle becomes 190 and offsetX 1 gives x =
        // toRadians(280), about 4.89 radians.
        double x = Math.toRadians((90 + rotation) * offsetX), y = Math.toRadians((60 + rotation) * offsetY), z = Math.toRadians((30 + rotation) * offsetZ);

        Vector rotationVector = new Vector(Math.PI * offsetX, Math.PI * offsetY, Math.PI * offsetZ);

        rotationVector.rotateAroundX(x);
        rotationVector.rotateAroundY(y);
        rotationVector.rotateAroundZ(z);

        for (ParticleDisplay display : displays) {
            // Each display gets its own Vector, so displays never share one mutable rotation.
            display.rotation = new Vector(x, y, z);
            display.location.add(rotationVector);
        }

        // The callback sees the shifted locations, and if it throws, they are not moved back.
        runnable.run();

        // shift the locations back after the runnable has used them
        for (ParticleDisplay display : displays)
            display.location.subtract(rotationVector);

    }
}
