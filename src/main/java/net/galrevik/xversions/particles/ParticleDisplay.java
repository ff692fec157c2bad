/*
 * Bundles a public mutable location and rotation vector, with no behaviour.
 */
package net.galrevik.xversions.particles;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class ParticleDisplay {

    public Location location;
    public Vector rotation;
}
