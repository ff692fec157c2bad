/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class Main {

    private Main() {
    }

    // Loads the plug-in named by plugin.yml on the class path, enables it, then disables it and stops.
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        try (InputStream descriptor = Main.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile description = new PluginDescriptionFile(descriptor);
            server.runOnServerThread(() -> {
                Plugin plugin;
                try {
                    plugin = server.getPluginManager().loadPlugin(description, Main.class.getClassLoader());
                } catch (Throwable t) {
                    Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not load " + description.getName(), t);
                    return null;
                }
                server.getPluginManager().enablePlugin(plugin);
                return plugin;
            });
        } finally {
            server.shutdown();
        }
    }
}
