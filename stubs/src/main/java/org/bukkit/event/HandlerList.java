/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> allLists = new ArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (allLists) {
            allLists.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // Bukkit throws IllegalStateException when the same listener is registered twice; this
        // stub keeps the duplicate, so it is called twice.
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (allLists) {
            for (HandlerList list : allLists) synchronized (list) { list.listeners.removeIf(l -> l.getPlugin() == plugin); }
        }
    }

    public static void unregisterAll(Listener listener) {
        synchronized (allLists) {
            for (HandlerList list : allLists) synchronized (list) { list.listeners.removeIf(l -> l.getListener() == listener); }
        }
    }
}
