/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.plugin.java;

import java.io.File;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public Plugin loadPlugin(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) throws ReflectiveOperationException {
        JavaPlugin plugin = Class.forName(description.getMain(), true, classLoader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder);
        return plugin;
    }

    /**
     * Fires no PluginEnableEvent; Bukkit's loader calls one after enabling.
     */
    public void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }

    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
}
