/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {
    private final JavaPluginLoader loader;
    private final Logger logger;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public SimplePluginManager(Server server, Logger logger) {
        this.loader = new JavaPluginLoader(server);
        this.logger = logger;
    }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    // Loads the plug-in of a jar holding a plugin.yml.
    @Override
    public Plugin loadPlugin(File file) {
        // Any failure, including a jar with no plugin.yml, surfaces as IllegalArgumentException
        // here; Bukkit throws InvalidPluginException.
        try (JarFile jar = new JarFile(file); InputStream descriptor = jar.getInputStream(jar.getJarEntry("plugin.yml"))) {
            return loadPlugin(new PluginDescriptionFile(descriptor), new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader()));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot load plugin " + file, e);
        }
    }

    public Plugin loadPlugin(PluginDescriptionFile description, ClassLoader classLoader) throws ReflectiveOperationException {
        // The data folder is always plugins/<name> under the working directory; Bukkit puts it
        // beside the jar.
        Plugin plugin = loader.loadPlugin(description, new File("plugins", description.getName()), classLoader);
        plugins.put(description.getName(), plugin);
        logger.info("Loaded " + description.getName() + " v" + description.getVersion());
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        logger.info("Enabling " + plugin.getName());
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Beyond onDisable, only event handlers are dropped; Bukkit also cancels the plug-in's
        // scheduled tasks and unregisters its services.
        if (!plugin.isEnabled()) return;
        logger.info("Disabling " + plugin.getName());
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        HandlerList.unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, so inherited handlers are
        // missed. Bukkit also takes inherited public methods, and refuses a disabled plug-in.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlerList(method.getParameterTypes()[0]).register(new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            try {
                listener.callEvent(event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + listener.getPlugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // the static getHandlerList() of the event class or of the nearest superclass declaring one
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> clazz = type; clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No static getHandlerList() for " + type.getName());
    }
}
