/*
 * Runs the platform core on a BungeeCord proxy and connects it to the cloud API, the proxy
 * scheduler and the packet layer. The constructor registers two cloud message channels, creates
 * the command manager, loads modules and starts the periodic jobs, then calls register(), which
 * wires in commands, proxy listeners, packet adapters and cloud event handlers. Player operations
 * resolve an APIPlayer to its ProxiedPlayer through ProxiedAPIPlayer, and most of them return
 * silently when that player is offline. A scheduled job refreshes onlineCount, which
 * getOnlineCount reads. initShutdown unregisters listeners and saves module and Redis state.
 */
package net.galrevik.serverapi;

import co.aikar.commands.BaseCommand;

import de.exceptionflug.protocolize.api.handler.PacketAdapter;
import de.exceptionflug.protocolize.api.protocol.ProtocolAPI;
import de.exceptionflug.protocolize.api.protocol.Stream;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.message.IMessageChannel;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.NonNull;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Event;
import net.md_5.bungee.api.plugin.Plugin;
import net.galrevik.database.redis.RedisConnection;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.serverapi.channel.cloud.CloudChannelMessageReceiver;
import net.galrevik.serverapi.channel.cloud.CloudChannelPacketHandler;
import net.galrevik.serverapi.handler.listeners.proxied.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.handler.listeners.proxied.impl.DatabaseHandler;
import net.galrevik.serverapi.internal.commands.proxied.ProxiedCommandManager;
import net.galrevik.serverapi.internal.commands.proxied.impl.BroadCastCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.BuildServerCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.BungeeModuleCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.ConnectionInfoCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.DatabaseCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.LobbyCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.NotifyCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.OnlineTimeCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.ProxiedDebugCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.RedisBungeeCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.RestartCommand;
import net.galrevik.serverapi.internal.commands.proxied.impl.ShopManageCommand;
import net.galrevik.serverapi.internal.handlers.cloud.permission.PermissionPlayerUpdatedEventHandlerSimple;
import net.galrevik.serverapi.internal.handlers.proxied.ProxyHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.ChannelMessageEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.ChatEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.FirstPostLoginEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.LoginEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.PlayerDisconnectEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.PostLoginEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.ProxiedPingEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.ServerConnectEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.defaults.ServerSwitchEventHandler;
import net.galrevik.serverapi.internal.handlers.proxied.packet.ChatPacketHandler;
import net.galrevik.serverapi.internal.handlers.proxied.packet.TeamPacketHandler;
import net.galrevik.serverapi.internal.handlers.proxied.packet.TitlePacketHandler;
import net.galrevik.serverapi.language.commands.LanguageCommand;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.MessageObject;
import net.galrevik.serverapi.utils.common.TeamNotify;
import net.galrevik.serverapi.utils.proxied.RestartThread;

public class BungeeCore extends CloudBasedCore {

    /**
     * Returns the stored limit, which starts at 50 and changes only through setMaxPlayers. It is
     * separate from getProxyPlayerLimit, which reads the proxy config.
     */
    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    /**
     * Returns the value cached by the 3-second job in onlineScheduler. It is 0 until that job
     * first runs.
     */
    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * Read only by index. Slot 0 holds 0, slot 1 holds 1, slot 3 holds 50 and slot 15 holds 20.
     */
    private static int[] intConstants8;
    /**
     * Filled once by the static block. A decoder that fails stores null in its slot.
     */
    private static String[] lookupStrings;

    // encoded string table, decoded once when the class is loaded
    static {
        // Must run before any constructor call, because the constructor reads both arrays.
        intConstants8 = new int[]{0, 1, 2, 50, 13, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 20};
        lookupStrings = new String[11];
        lookupStrings[0] = decodeXor("", "");
        lookupStrings[1] = decodeCipher("", "");
        lookupStrings[2] = decodeXor("", "");
        lookupStrings[3] = decodeCipher("", "");
        lookupStrings[4] = decodeCipher("", "");
        lookupStrings[5] = decodeDes("", "");
        lookupStrings[6] = decodeXor("", "");
        lookupStrings[7] = decodeXor("", "");
        lookupStrings[8] = decodeDes("", "");
        lookupStrings[9] = decodeDes("", "");
        lookupStrings[10] = decodeDes("", "");
    }

    private final ProxiedCommandManager commandManager;
    private final IMessageChannel<MessageObject> messageChannel;
    private final IMessageChannel<MessageObject> packetChannel;

    private final Plugin plugin;

    @Getter
    private final ListenerProvider listenerProvider = new ListenerProvider();
    private int maxPlayers;
    private int onlineCount;

    public BungeeCore(@NonNull Plugin plugin) {
        // Passes no value for the first super argument and marks the environment as BungeeCord.
        super(null, Environment.BUNGEECORD);
        this.plugin = plugin;
        // Registers the general message channel under the name held in lookupStrings[1], on this
        // side's cloud module.
        this.messageChannel = CloudAPI.getInstance().getMessageChannelManager().registerMessageChannel(CloudAPI.getInstance().getThisSidesCloudModule(), lookupStrings[1], MessageObject.class);
        // Registers the packet channel under lookupStrings[2]. register() later adds a receiver to
        // this channel, so it must exist before that call.
        this.packetChannel = CloudAPI.getInstance().getMessageChannelManager().registerMessageChannel(CloudAPI.getInstance().getThisSidesCloudModule(), lookupStrings[2], MessageObject.class);
        // Must be created before register() runs, because register() adds every command through
        // this manager.
        this.commandManager = new ProxiedCommandManager(plugin);
        this.getModuleHandler().loadModules();
        this.restartScheduler();
        this.register();
        // maxPlayers starts at 50 and onlineCount at 0.
        this.maxPlayers = intConstants8[3];
        this.onlineCount = intConstants8[0];
        this.onlineScheduler();
        // intConstants8[1] is 1, so this passes true and lets idle core threads of the cached
        // executor time out.
        this.getCachedExecutorService().allowCoreThreadTimeOut(intConstants8[1] != 0);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ProxiedCommandManager getCommandManager() {
        return commandManager;
    }

    public IMessageChannel<MessageObject> getMessageChannel() {
        return messageChannel;
    }

    @Override
    public IMessageChannel<MessageObject> getPacketChannel() {
        return packetChannel;
    }

    @Override
    protected void initShutdown() {
        // Iterates over a copy of the handler list, so unregister can change the provider's own
        // list during the loop.
        for (ProxiedHandler proxiedHandler : new ArrayList<>(this.getListenerProvider().getHandlers())) {
            this.getListenerProvider().unregister(proxiedHandler);
        }
        BungeeCord.getInstance().getPluginManager().unregisterListeners(this.getPlugin());

        // Each module is touched only if it has an instance, so shutdown still works when a module
        // was never loaded.
        if(ClanModule.getInstance() != null) {
            ClanModule.getInstance().saveClans();
        }

        if(PartyModule.getInstance() != null) {
            PartyModule.getInstance().deleteAllParties();
        }

        this.saveRedisToDatabase(false);
    }

    @Override
    public boolean isMainThread() {
        // intConstants8[0] is 0, so this always returns false on the proxy.
        return intConstants8[0] != 0;
    }

    @Override
    public void runTask(@NonNull Runnable runnable) {
        // Runs the task at once on the calling thread; nothing is scheduled.
        runnable.run();
    }

    @Override
    public void runTaskAsync(@NonNull Runnable runnable) {
        this.getProxy().getScheduler().runAsync(this.getPlugin(),runnable);
    }

    @Override
    public int runTaskLater(@NonNull Runnable runnable, @NonNull long delay) {
        int delaySec = Integer.valueOf(String.valueOf(delay)) / intConstants8[15];
        if(delaySec == 0)
            delaySec = intConstants8[1];
        this.getPlugin().getProxy().getScheduler().schedule(this.getPlugin(), runnable, delaySec, TimeUnit.SECONDS);
        return intConstants8[0];
    }

    @Override
    public int runTaskAsyncLater(@NonNull Runnable runnable, @NonNull long delay) {
        // Uses the same proxy scheduler path as runTaskLater, including its seconds rounding.
        this.runTaskLater(runnable, delay);
        return intConstants8[0];
    }

    @Override
    public void cancelTask(@NonNull int taskId) {
        // Id 0 is the value runTaskLater returns, so it is ignored here instead of being passed to
        // the scheduler.
        if(taskId == 0) return;
        this.getPlugin().getProxy().getScheduler().cancel(taskId);
    }

    @Override
    public void register() {
        List<BaseCommand> commands = Arrays.asList(
                new LobbyCommand(),
                new BroadCastCommand(),
                new ProxiedDebugCommand(),
                new OnlineTimeCommand(),
                new NotifyCommand(),
                new DatabaseCommand(),
                new RedisBungeeCommand(),
                new ConnectionInfoCommand(),
                new ShopManageCommand(),
                new BuildServerCommand(),
                new BungeeModuleCommand(),
                new LanguageCommand(),
                new RestartCommand()
        );
        commands.forEach(command -> this.commandManager.registerCommand(command));


        List<ProxyHandler> proxyHandlers = Arrays.asList(
                new LoginEventHandler(),
                new PlayerDisconnectEventHandler(),
                new PostLoginEventHandler(),
                new ServerSwitchEventHandler(),
                new ChatEventHandler(),
                new ProxiedPingEventHandler(),
                new ServerConnectEventHandler(),
                new FirstPostLoginEventHandler(),
                new ChannelMessageEventHandler()
        );
        proxyHandlers.forEach(proxyHandler -> this.getPlugin().getProxy().getPluginManager().registerListener(this.getPlugin(), proxyHandler));

        // Adds the cloud receiver only when the active channel packet handler is the cloud
        // implementation. Any other handler gets no receiver on the packet channel.
        if (this.getChannelPacketHandler() instanceof CloudChannelPacketHandler) {
            List<CloudChannelMessageReceiver> messageReceivers = Arrays.asList(
                    new CloudChannelMessageReceiver()
            );
            messageReceivers.forEach(proxiedMessageReceiver -> this.getPacketChannel().registerListener(proxiedMessageReceiver));
        }

        List<DatabaseHandler> databaseHandlers = Arrays.asList(
                new DatabaseHandler()
        );
        databaseHandlers.forEach(databaseHandler -> this.getListenerProvider().register(databaseHandler));


        // Each handler type is registered twice, once for the upstream direction and once for the
        // downstream direction.
        List<PacketAdapter> packetAdapters = Arrays.asList(
                new ChatPacketHandler(Stream.UPSTREAM),
                new ChatPacketHandler(Stream.DOWNSTREAM),
                new TitlePacketHandler(Stream.UPSTREAM),
                new TitlePacketHandler(Stream.DOWNSTREAM),
                new TeamPacketHandler(Stream.UPSTREAM),
                new TeamPacketHandler(Stream.DOWNSTREAM)
        );
        packetAdapters.forEach(proxiedPacketAdapter -> ProtocolAPI.getEventManager().registerListener(proxiedPacketAdapter));

        List<PermissionPlayerUpdatedEventHandlerSimple> permissionPlayerUpdatedEventHandlerSimples = Arrays.asList(
                new PermissionPlayerUpdatedEventHandlerSimple()
        );
        permissionPlayerUpdatedEventHandlerSimples.forEach(permissionPlayerUpdatedEventHandlerSimple -> CloudAPI.getInstance().getEventManager().registerListener(CloudAPI.getInstance().getThisSidesCloudModule(), permissionPlayerUpdatedEventHandlerSimple));
    }

    public ProxyServer getProxy() {
        return this.getPlugin().getProxy();
    }

    public ProxiedAPIPlayer getProxiedAPIPlayer(@NonNull UUID uuid) {
        return ProxiedAPIPlayer.get(uuid);
    }

    @Override
    public void callEvent(Object event) {
        // Casts to the BungeeCord Event type, so passing any other object throws
        // ClassCastException.
        this.getProxy().getPluginManager().callEvent((Event) event);
    }

    /**
     * Returns with no effect if the player is offline or if the proxy knows no server by that name
     * (getServerInfo gives null).
     */
    public void connect(APIPlayer apiPlayer, String serverName) {
        ProxiedAPIPlayer proxiedAPIPlayer = this.getProxiedAPIPlayer(apiPlayer.getUniqueId());
        if(!proxiedAPIPlayer.isOnline()) return;
        ServerInfo serverInfo = this.getProxy().getServerInfo(serverName);
        if(serverInfo == null) return;
        proxiedAPIPlayer.getProxiedPlayer().connect(serverInfo);
    }

    @Override
    public void performCommand(APIPlayer apiPlayer, String command) {
        // Dispatches the command as the player's ProxiedPlayer, so the proxy's command handling
        // and permission checks apply to it.
        if(!apiPlayer.isOnline()) return;
        this.getPlugin().getProxy().getPluginManager().dispatchCommand(this.getProxiedAPIPlayer(apiPlayer.getUniqueId()).getProxiedPlayer(), command);
    }

    @Override
    public void sendMessage(APIPlayer apiPlayer, String message) {
        ProxiedAPIPlayer proxiedAPIPlayer = this.getProxiedAPIPlayer(apiPlayer.getUniqueId());
        if(!proxiedAPIPlayer.isOnline()) return;
        proxiedAPIPlayer.sendMessage(message);
    }

    public void sendTeamNotify(TeamNotify teamNotify) {
        // Walks every player the cloud has cached, not only players on this proxy. A player
        // receives the messages only if connected, holding the permission in lookupStrings[3], and
        // having this notify key enabled.
        for (ICloudPlayer onlinePlayer : CloudAPI.getInstance().getCloudPlayerManager().getAllCachedObjects()) {
            APIPlayer apiPlayer = Core.instance.getAPIPlayer(onlinePlayer.getUniqueId());
            if(!apiPlayer.isConnected()) continue;
            if(!apiPlayer.hasPermission(lookupStrings[3]))
                continue;
            if(!apiPlayer.isNotifyEnabled(teamNotify.getNotifyKey()))
                continue;
            apiPlayer.sendMessages(teamNotify.getMessages());
        }
    }

    @Override
    public String getName() {
        return CloudAPI.getInstance().getThisSidesName();
    }

    @Override
    public ICloudService getCloudService() {
        // Looks up this service by its own cloud name.
        return CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(CloudAPI.getInstance().getThisSidesName());
    }

    @Override
    public void unregisterCommand(BaseCommand command) {
        this.getCommandManager().unregisterCommand(command);
    }

    @Override
    public void registerCommand(@NonNull BaseCommand command) {
        this.getCommandManager().registerCommand(command);
    }

    public void restartScheduler() {
        // Runs RestartThread every 50 seconds, starting 50 seconds after scheduling.
        this.getProxy().getScheduler().schedule(this.getPlugin(), new RestartThread(), 50, 50, TimeUnit.SECONDS);
    }

    @Override
    public boolean isOnline(UUID uuid) {
        // Delegates to ProxiedAPIPlayer's own online state, whereas isPlayerConnected checks only
        // this proxy's player map.
        return this.getProxiedAPIPlayer(uuid).isOnline();
    }

    @Override
    public boolean isPlayerConnected(UUID uuid) {
        // True only while this proxy instance holds a connection for the UUID.
        return this.getPlugin().getProxy().getPlayer(uuid) != null;
    }

    @Override
    public boolean isNameNicked(String name) {
        // Returns true only if exactly one nicked online player has that display name, ignoring
        // case. For example, two nicked players with the same name give a count of 2, which
        // returns false.
        return this.getOnlinePlayers().parallelStream().filter(APIPlayer::isNicked).filter(player -> player.getDisplayName().equalsIgnoreCase(name)).count() == 1;
    }

    @Override
    public boolean hasPermission(APIPlayer apiPlayer, String permission) {
        return this.getProxiedAPIPlayer(apiPlayer.getUniqueId()).getProxiedPlayer().hasPermission(permission);
    }

    @Override
    public List<APIPlayer> getOnlinePlayers() {
        // Maps each player connected to this proxy to its APIPlayer. Collecting to a list keeps
        // the proxy's iteration order even though the stream is parallel.
        return this.getProxy().getPlayers().parallelStream().map(p -> this.getAPIPlayer(p.getUniqueId())).collect(Collectors.toList());
    }

    @Override
    public APIPlayer getBySender(Object sender) {
        // Any sender that is not a ProxiedPlayer, such as the console, resolves to the console
        // APIPlayer.
        return sender instanceof ProxiedPlayer ? APIPlayer.get(((ProxiedPlayer) sender).getUniqueId()) : APIPlayer.getConsole();
    }

    public int getProxyPlayerLimit(){
        return BungeeCord.getInstance().getConfig().getPlayerLimit();
    }

    @Override
    public APIPlayer getApiPlayerFromNickName(final String nickName) {
        // Matches display names ignoring case, whether or not the player is nicked, and returns
        // null when nothing matches. findFirst keeps encounter order on the parallel stream, so
        // the earliest player in the list wins.
        return this.getOnlinePlayers().parallelStream().filter(player -> player.getDisplayName().equalsIgnoreCase(nickName)).findFirst().orElse(null);
    }
    private void onlineScheduler() {
        BungeeCord.getInstance().getScheduler().schedule(this.getPlugin(), () -> {
            // Every 3 seconds, copies the online count of the proxy group named in
            // lookupStrings[10] into onlineCount.
            this.onlineCount = CloudAPI.getInstance().getCloudServiceGroupManager().getProxyGroupByName(lookupStrings[10]).getOnlinePlayerCount();
        }, 3, 3, TimeUnit.SECONDS);

        BungeeCord.getInstance().getScheduler().schedule(this.getPlugin(), () -> {
            // Every 30 seconds, hands the clan save to the async scheduler so the timer thread
            // does not wait on it.
            this.runTaskAsync(() -> {
                ClanModule.getInstance().saveClans();
            });
        }, 30, 30, TimeUnit.SECONDS);

        // Calls RedisConnection.checkClose every second.
        BungeeCord.getInstance().getScheduler().schedule(this.getPlugin(), RedisConnection::checkClose, 1, 1, TimeUnit.SECONDS);
    }

    private static String decodeXor(String encoded, String key) {
        // Base64-decodes the input first, then XORs each character with the key character at the
        // same index, cycling through the key. For example, with a 3-character key the fourth
        // character uses key character 0 again.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decodeCipher(String encoded, String key) {
        try {
            // Builds the key from a digest of the UTF-8 key bytes, then Base64-decodes the input
            // and decrypts it. Any exception is printed and gives null.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeDes(String encoded, String key) {
        try {
            // Keeps only the first 8 bytes of the digest, because a DES key spec needs 8 bytes.
            // Arrays.copyOf would pad a shorter digest with zeros. On any failure the method
            // prints the stack trace and returns null.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
