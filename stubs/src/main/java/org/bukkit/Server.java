/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.help.HelpMap;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    String getVersion();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayer(UUID id);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ScoreboardManager getScoreboardManager();
    ServicesManager getServicesManager();
    ItemFactory getItemFactory();
    ConsoleCommandSender getConsoleSender();
    World getWorld(String name);
    List<World> getWorlds();
    World createWorld(WorldCreator creator);
    boolean isPrimaryThread();
    void shutdown();
    CommandMap getCommandMap();
    HelpMap getHelpMap();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    Inventory createInventory(InventoryHolder owner, int size);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);
}
