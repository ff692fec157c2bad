/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.plugin;

import java.io.File;
import org.bukkit.Server;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Server getServer();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
