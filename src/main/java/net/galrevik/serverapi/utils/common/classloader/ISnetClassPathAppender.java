/*
 * Appends jar paths to a classpath; the default close does nothing.
 */
package net.galrevik.serverapi.utils.common.classloader;

import java.nio.file.Path;

public interface ISnetClassPathAppender extends AutoCloseable {

    void addJarToClasspath(Path jar);

    @Override
    default void close() {
    }

}
