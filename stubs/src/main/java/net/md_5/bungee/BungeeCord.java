/* Stand-in for the BungeeCord proxy, which no registry serves: only what this project names. */
package net.md_5.bungee;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.scheduler.BungeeScheduler;

// The proxy without its network side: it loads the plug-ins of its plugins folder, enables them and stops.
public class BungeeCord extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BungeeScheduler scheduler = new BungeeScheduler();
    private final CommandSender console = new ConsoleCommandSender();
    /**
     * Nothing in this stub adds to players or servers, so player lookups give null or nothing;
     * BungeeCord also keys its players case-insensitively, which this map does not.
     */
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final Collection<String> channels = new CopyOnWriteArraySet<>();
    private final File pluginsFolder;
    private ConfigurationAdapter configurationAdapter;
    private ReconnectHandler reconnectHandler;
    /**
     * Every setting here is a fixed value and nothing is read from config.yml, as BungeeCord's own
     * configuration is; its server map is the same one the proxy returns.
     */
    private final ProxyConfig config = new ProxyConfig() {
        private final String uuid = UUID.randomUUID().toString();
        @Override public int getTimeout() { return 30000; }
        @Override public String getUuid() { return uuid; }
        @Override public Collection<ListenerInfo> getListeners() { return Collections.emptySet(); }
        @Override public Map<String, ServerInfo> getServers() { return servers; }
        @Override public boolean isOnlineMode() { return true; }
        @Override public boolean isLogCommands() { return false; }
        @Override public int getRemotePingCache() { return -1; }
        @Override public int getPlayerLimit() { return -1; }
        @Override public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
        @Override public int getServerConnectTimeout() { return 5000; }
        @Override public int getRemotePingTimeout() { return 5000; }
        @Override public int getThrottle() { return 4000; }
        @Override public boolean isIpForward() { return false; }
        @Override public String getFavicon() { return null; }
        @Override public Favicon getFaviconObject() { return null; }
    };

    public BungeeCord(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static BungeeCord getInstance() { return (BungeeCord) ProxyServer.getInstance(); }

    @Override public String getName() { return "BungeeCord"; }
    @Override public String getVersion() { return "stand-in"; }
    /**
     * Formats the key itself, where BungeeCord first looks the key up in its message bundle and
     * formats the text it finds.
     */
    @Override public String getTranslation(String name, Object... args) { return MessageFormat.format(name, args); }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<ProxiedPlayer> getPlayers() { return Collections.unmodifiableCollection(players.values()); }
    @Override public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null); }
    @Override public Map<String, ServerInfo> getServers() { return servers; }
    @Override public ServerInfo getServerInfo(String name) { return servers.get(name); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return configurationAdapter; }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { this.configurationAdapter = adapter; }
    @Override public ReconnectHandler getReconnectHandler() { return reconnectHandler; }
    @Override public void setReconnectHandler(ReconnectHandler handler) { this.reconnectHandler = handler; }
    @Override public void registerChannel(String channel) { channels.add(channel); }
    @Override public void unregisterChannel(String channel) { channels.remove(channel); }
    @Override public Collection<String> getChannels() { return Collections.unmodifiableCollection(channels); }
    /**
     * Fixed values here, where BungeeCord derives both from its list of supported protocols.
     */
    @Override public String getGameVersion() { return "1.8.x-1.16.x"; }
    @Override public int getProtocolVersion() { return 754; }
    @Override public CommandSender getConsole() { return console; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    @Override public TaskScheduler getScheduler() { return scheduler; }
    @Override public int getOnlineCount() { return players.size(); }
    @Override public void broadcast(String message) { broadcast(new TextComponent(message)); }
    @Override public void broadcast(BaseComponent... message) { console.sendMessage(message); players.values().forEach(player -> player.sendMessage(message)); }
    @Override public void broadcast(BaseComponent message) { broadcast(new BaseComponent[]{message}); }
    @Override public Collection<String> getDisabledCommands() { return config.getDisabledCommands(); }
    @Override public ProxyConfig getConfig() { return config; }
    /**
     * Unlike BungeeCord, this does not first return a lone exact name match before falling back to
     * the prefix search.
     */
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { return players.values().stream().filter(player -> player.getName().toLowerCase().startsWith(partialName.toLowerCase())).collect(Collectors.toList()); }

    // servers and titles need the network side, which the stand-in does not have
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
    @Override public Title createTitle() { throw new UnsupportedOperationException(); }

    @Override
    public void stop() { stop("Proxy restarting."); }

    @Override
    public void stop(String reason) {
        // Disables plug-ins in reverse load order as BungeeCord does, but unlike BungeeCord it
        // does not close listeners, disconnect players or exit the JVM afterwards.
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            scheduler.cancel(plugin);
            plugin.getExecutorService().shutdownNow();
        }
    }

    // Args: the plugins folder. Without it, the plug-in holding bungee.yml is packed into a new plugins folder
    // and the proxy starts in a new JVM whose class path leaves it out, as the proxy's plug-in class loader needs.
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            Path entry = classPathEntry(BungeeCord.class.getClassLoader().getResource("bungee.yml"));
            Path plugins = Files.createTempDirectory("plugins");
            Path jar = plugins.resolve("plugin.jar");
            if (Files.isDirectory(entry)) pack(entry, jar);
            else Files.copy(entry, jar);
            String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                    .filter(path -> !Paths.get(path).toAbsolutePath().normalize().equals(entry)).collect(Collectors.joining(File.pathSeparator));
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            System.exit(new ProcessBuilder(java, "-cp", classPath, BungeeCord.class.getName(), plugins.toString()).inheritIO().start().waitFor());
        }
        BungeeCord bungee = new BungeeCord(new File(args[0]));
        ProxyServer.setInstance(bungee);
        bungee.pluginManager.detectPlugins(bungee.pluginsFolder);
        bungee.pluginManager.loadPlugins();
        bungee.pluginManager.enablePlugins();
        bungee.stop();
    }

    private static Path classPathEntry(URL resource) throws IOException, URISyntaxException {
        if (resource.getProtocol().equals("jar")) {
            String file = resource.getPath();
            return Paths.get(new URL(file.substring(0, file.indexOf("!/"))).toURI()).toAbsolutePath().normalize();
        }
        return Paths.get(resource.toURI()).getParent().toAbsolutePath().normalize();
    }

    private static void pack(Path folder, Path jar) throws IOException {
        try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file); Stream<Path> paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(folder.relativize(path).toString().replace(File.separatorChar, '/')));
                Files.copy(path, out);
                out.closeEntry();
            }
        }
    }
}
