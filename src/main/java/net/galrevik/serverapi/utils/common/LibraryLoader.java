/*
 * Reads settings from system properties or environment variables and adds the jars in a
 * "libraries" folder to the class loader.
 */
package net.galrevik.serverapi.utils.common;

import java.io.File;

import net.galrevik.serverapi.utils.common.classloader.SnetClassPathAppender;

public class LibraryLoader {

    private static final File LIBRARIES = new File("libraries");

    /**
     * A system property wins over an environment variable; neither gives null.
     */
    public static String read(String key) {
        String value = System.getProperty(key);
        return value != null ? value : System.getenv(key);
    }

    public void loadLib() throws Exception {
        // The folder is relative to the working directory; a missing folder gives null and returns
        // without loading.
        File[] jars = LIBRARIES.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null || jars.length == 0) return;
        SnetClassPathAppender appender = new SnetClassPathAppender(LibraryLoader.class.getClassLoader());
        for (File jar : jars) {
            appender.addJarToClasspath(jar.toPath());
        }
    }
}
