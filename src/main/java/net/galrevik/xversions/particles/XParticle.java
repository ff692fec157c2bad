/*
 * Declares a public class that has no fields, constructors or methods.
 */
package net.galrevik.xversions.particles;

public class XParticle {
}
