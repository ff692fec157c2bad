/*
 * Compares a key with this jar's manifest Implementation-Version.
 */
package net.galrevik.serverapi.utils.common;

import java.util.Objects;

public class JarChecker {

    public static String getKey() {
        return JarChecker.class.getPackage().getImplementationVersion();
    }

    /**
     * Without a version, getKey() is null and only a null key matches.
     */
    public static boolean isCompatible(String key) {
        return Objects.equals(key, getKey());
    }
}
