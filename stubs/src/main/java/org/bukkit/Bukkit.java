/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }
    /**
     * Replaces any server already set, whereas Bukkit throws UnsupportedOperationException when
     * the server is set a second time.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static String getVersion() { return server.getVersion(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static ItemFactory getItemFactory() { return server.getItemFactory(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static List<World> getWorlds() { return server.getWorlds(); }
    public static World createWorld(WorldCreator creator) { return server.createWorld(creator); }
    public static void shutdown() { server.shutdown(); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }
    public static Inventory createInventory(InventoryHolder owner, int size) { return server.createInventory(owner, size); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static Inventory createInventory(InventoryHolder owner, InventoryType type, String title) { return server.createInventory(owner, type, title); }
}
