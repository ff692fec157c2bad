/*
 * Builds a string of the given length by drawing each character uniformly from the given set.
 */
package net.galrevik.serverapi.utils.common;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtils {

    public static String randomString(String characters, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // An empty set with positive length throws, since nextInt(0) is illegal.
            builder.append(characters.charAt(ThreadLocalRandom.current().nextInt(characters.length())));
        }
        return builder.toString();
    }
}
