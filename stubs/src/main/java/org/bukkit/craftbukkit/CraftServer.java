/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.inventory.CraftInventory;
import org.bukkit.craftbukkit.inventory.CraftMetaItem;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.scoreboard.CraftScoreboard;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

// The server without worlds or network: plug-ins, events, commands, tasks, services, inventories and scoreboards.
public final class CraftServer implements Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private volatile Thread primaryThread;
    private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor(runnable -> primaryThread = new Thread(runnable, "Server thread"));
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, logger);
    private final CraftScheduler scheduler = new CraftScheduler(serverThread);
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public void sendMessage(String message) { logger.info(message); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
    };
    private final ServicesManager servicesManager = new ServicesManager() {
        // Keeps one provider per service, replacing any earlier one and ignoring the plugin and
        // priority; Bukkit's services manager keeps every registered provider, ordered by
        // priority.
        @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) { services.put(service, provider); }
    };

    /**
     * Gives a fixed string, whereas CraftBukkit reports the running server's version.
     */
    @Override public String getVersion() { return "stand-in"; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(players.values()); }
    @Override public Player getPlayer(String name) { return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    @Override public Player getPlayer(UUID id) { return players.get(id); }
    @Override public SimplePluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ScoreboardManager getScoreboardManager() { return CraftScoreboard::new; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ItemFactory getItemFactory() { return material -> new CraftMetaItem(); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    /**
     * Always throws, whereas CraftBukkit loads or generates the named world.
     */
    @Override public World createWorld(WorldCreator creator) { throw new UnsupportedOperationException("The stand-in server has no worlds"); }
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == primaryThread; }
    @Override public CommandMap getCommandMap() { return commandMap; }

    // a topic "/name" for each known command
    @Override
    public HelpMap getHelpMap() {
        return topic -> topic.startsWith("/") && commandMap.getKnownCommands().containsKey(topic.substring(1).toLowerCase()) ? new HelpTopic() { } : null;
    }

    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) { return commandMap.dispatch(sender, commandLine); }
    /**
     * Ignores the owner, whereas CraftBukkit's inventory reports it from getHolder.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size) { return new CraftInventory(InventoryType.CHEST, size); }
    /**
     * Drops the title, whereas CraftBukkit shows it as the inventory's name.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return createInventory(owner, size); }
    /**
     * Owner and title are ignored here too.
     */
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) { return new CraftInventory(type, type.getDefaultSize()); }

    public void runOnServerThread(Callable<?> task) throws Exception {
        try {
            if (isPrimaryThread()) task.call();
            else serverThread.submit(task).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    // disables the plug-ins in reverse load order and stops the server thread
    @Override
    public void shutdown() {
        Runnable stop = () -> {
            Plugin[] plugins = pluginManager.getPlugins();
            for (int i = plugins.length - 1; i >= 0; i--) pluginManager.disablePlugin(plugins[i]);
            scheduler.cancelAllTasks();
            serverThread.shutdown();
        };
        if (isPrimaryThread()) {
            stop.run();
            return;
        }
        serverThread.execute(stop);
        try {
            serverThread.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
