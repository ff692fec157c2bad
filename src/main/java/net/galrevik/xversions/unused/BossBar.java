/*
 * Declares a public class whose only member is an empty nested enum.
 */
package net.galrevik.xversions.unused;

public class BossBar {

    public enum Property {
    }
}
