/*
 * Dispatches the debug command through the Bukkit command framework on a fresh test server, as a
 * sender whose only permission is system.debug. Each case then checks the level left in Core and
 * whether a confirmation naming it was sent.
 */
package net.galrevik.serverapi.internal.commands.bukkit.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import co.aikar.commands.BukkitCommandManager;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.logger.Logger;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

public class BukkitDebugCommandTest {

    /**
     * The level lives in static state of Core and Logger, so each case resets it to INFO to stay
     * independent of the others.
     */
    @AfterEach
    public void resetLevel() {
        Core.setDebugLevel(Logger.Level.INFO);
        Logger.setLevel(Logger.Level.INFO);
    }

    @ParameterizedTest
    @CsvSource({"bukkitdebug warn,WARN,true", "bukkitdebug Debug,DEBUG,true", "bukkitdebug loud,INFO,false"})
    public void debugCommandSetsTheOutputLevel(String line, Logger.Level level, boolean confirmed) throws Exception {
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        Plugin plugin;
        // plugin.yml on the test classpath describes the plugin under which the command is
        // registered.
        try (InputStream descriptor = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            plugin = server.getPluginManager().loadPlugin(new PluginDescriptionFile(descriptor), getClass().getClassLoader());
        }
        new BukkitCommandManager(plugin).registerCommand(new BukkitDebugCommand());
        List<String> messages = new ArrayList<>();
        CommandSender sender = new CommandSender() {
            @Override public void sendMessage(String message) { messages.add(message); }
            @Override public String getName() { return "Tester"; }
            @Override public boolean hasPermission(String name) { return name.equals("system.debug"); }
        };

        // The dispatch reports success even for the unknown level word.
        assertTrue(server.dispatchCommand(sender, line));

        assertEquals(level, Core.getDebugLevel());
        assertEquals(confirmed, messages.contains("Debug: " + level.name()));
    }
}
