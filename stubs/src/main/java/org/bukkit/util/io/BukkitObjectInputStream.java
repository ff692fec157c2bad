/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class BukkitObjectInputStream extends ObjectInputStream {

    public BukkitObjectInputStream(InputStream in) throws IOException {
        // Unlike Bukkit, ConfigurationSerializable objects are not resolved.
        super(in);
    }
}
