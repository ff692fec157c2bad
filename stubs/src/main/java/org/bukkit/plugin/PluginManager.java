/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.plugin;

import java.io.File;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);
    Plugin loadPlugin(File file);
    void disablePlugin(Plugin plugin);
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
}
