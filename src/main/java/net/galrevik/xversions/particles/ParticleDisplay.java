package net.galrevik.xversions.particles;

public class ParticleDisplay {
}
