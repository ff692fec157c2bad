/*
 * Holds the version as static fields shared across the process; never set here.
 */
package net.galrevik.xversions;

public class XVersions {

    public static Version version;
    public static String rawVersion;

    public enum Version {
        MC_1_8_8_R3,
        MC_1_17_1_R1,
        MC_1_16_5_R1
    }

}
