/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class BukkitObjectOutputStream extends ObjectOutputStream {

    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        // Unlike Bukkit, ConfigurationSerializable objects are not replaced.
        super(out);
    }
}
