/*
 * Bootstraps the Bukkit side of the server API. The constructor detects the server version, builds
 * the task chain factory, the game manager, two cloud message channels and the command manager,
 * then calls register() to wire handlers, commands, packet listeners and cloud events before
 * loading modules, game configuration, item heads and a recurring Redis check. Most literal texts,
 * such as null-check messages, the MOTD, channel names and version markers, come from the static
 * strings array, which is filled once when the class loads. Scheduling, messaging and permission
 * calls from the shared core are answered through the Bukkit scheduler, NickAPI and the cloud API.
 */
package net.galrevik.serverapi;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.PaperCommandManager;
import co.aikar.taskchain.BukkitTaskChainFactory;
import co.aikar.taskchain.TaskChainFactory;

import com.comphenix.protocol.ProtocolLibrary;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.message.IMessageChannel;
import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.NonNull;

import net.galrevik.database.redis.RedisConnection;
import net.galrevik.gameapi.GameAPIBuilder;
import net.galrevik.gameapi.inventory.InventorySort;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.games.GameManager;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.serverapi.channel.cloud.CloudChannelMessageReceiver;
import net.galrevik.serverapi.channel.cloud.CloudChannelPacketHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.BukkitHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.ListenerProvider;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.DisconnectDatabaseEventHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.LabyModEventHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.RegisterDatabaseEventHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.TeamSpectatorHandler;
import net.galrevik.serverapi.handler.listeners.bukkit.impl.UnregisterHandler;
import net.galrevik.serverapi.handler.listeners.cloud.impl.bukkit.PermissionUpdateHandler;
import net.galrevik.serverapi.internal.commands.bukkit.BukkitCommandManager;
import net.galrevik.serverapi.internal.commands.bukkit.impl.AntiCheatBlockCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.BuildCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.BukkitDebugCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.BukkitModuleCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.GameSettingsCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.GlobalPointsCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.MeCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.RedisBukkitCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.ShopCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.TeamCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.coins.CoinsCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.coins.CoinsControlCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.games.JoinSpectatorCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.games.QuickJoinCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.info.AboutCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.info.PluginCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.info.TpsCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.info.VersionCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.level.LevelCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.level.LevelControlCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.nick.AutoNickCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.nick.NickCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.nick.NickListCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.nick.UnnickCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.ranks.RankCommand;
import net.galrevik.serverapi.internal.commands.bukkit.impl.ranks.RanksCommand;
import net.galrevik.serverapi.internal.handlers.bukkit.core.ExploitEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.MapMarkerScannedEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.PlayerChangeDesignEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.PlayerStatisticsAddEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.SelectorDestroyEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.TeamSpectatorJoinEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.TeamSpectatorLeaveEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.core.clutch.ClutchFinishEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockBreakEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockDamageEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockFromToEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.block.BlockPlaceEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityChangeBlockEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityDamageByEntityEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityDamageEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityDeathEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityExplodeEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityInteractEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.EntityRegainHealthEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.entity.HangingBreakEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory.CraftItemEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory.InventoryClickEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory.InventoryCloseEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory.InventoryDragEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.inventory.InventoryOpenEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.nick.PlayerNickUpdateEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.AsyncPlayerChatEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.FoodLevelChangeEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerBucketEmptyEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerChangeWorldEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerCommandPreprocessEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerDeathEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerDropItemEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerFishEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerInteractAtEntityEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerInteractEntityEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerInteractEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerItemDamageEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerItemHeldEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerJoinEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerKickEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerLoginEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerMoveEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerPickUpItemEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerQuitEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerRegisterChannelEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerToggleSneakEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.player.PlayerVelocityEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.vehicle.VehicleDamageEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.vehicle.VehicleDestroyEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.vehicle.VehicleExitEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.world.CreatureSpawnEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.world.WeatherChangeEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.defaults.world.chunks.ChunkLoadEventHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.packet.BossBarPacketHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.packet.ChatPacketHandler;
import net.galrevik.serverapi.internal.handlers.bukkit.packet.UseEntityPacketHandler;
import net.galrevik.serverapi.internal.handlers.cloud.permission.PermissionPlayerUpdatedEventHandlerSimple;
import net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceStartedEventHandler;
import net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceStartingEventHandler;
import net.galrevik.serverapi.internal.handlers.cloud.service.CloudServiceUnregisteredEventHandler;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.MinecraftVersion;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.MessageObject;
import net.galrevik.serverapi.utils.common.logger.Logger;
import net.galrevik.xversions.XVersions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

import xyz.haoshoku.nick.api.NickAPI;

@Getter
public class BukkitCore extends CloudBasedCore {

    /**
     * Indexed texts used across the class; each slot is read by a fixed index, so entries must
     * keep their positions. A slot holds null if its decode step failed.
     */
    private static String[] strings;

    static {
        // Runs before any constructor, so every strings[...] read in instance code sees a filled
        // array.
        loadStrings();
    }

    private final JavaPlugin plugin;

    /**
     * Backing list for getOnlineBukkitPlayers(); a plain ArrayList with no synchronization of its
     * own, handed out directly rather than copied.
     */
    private final List<BukkitAPIPlayer> onlinePlayers;

    /**
     * Holds the BukkitHandler objects registered in register(); initShutdown() walks and
     * unregisters them.
     */
    private final ListenerProvider listenerProvider = new ListenerProvider();

    /**
     * Static, and reassigned each time a BukkitCore is constructed, so the static getter returns
     * the factory of the most recently built instance.
     */
    @Getter
    private static TaskChainFactory taskChainFactory;

    /**
     * Starts at zero; the shown code does nothing else with it.
     */
    private final AtomicInteger onlineCount;

    private final GameManager gameManager;

    private final IMessageChannel<MessageObject> messageChannel;

    /**
     * Channel that the CloudChannelMessageReceiver is attached to in register() when the packet
     * handler is cloud-based.
     */
    @Getter
    private final IMessageChannel<MessageObject> packetChannel;

    private final PaperCommandManager commandManager;

    /**
     * Set once in the constructor from getVersion(); UNKNOWN if no marker text matched.
     */
    private MinecraftVersion minecraftVersion;

    public BukkitCore(@NonNull JavaPlugin plugin) {
        // The parent is initialized with null and the Bukkit environment before any field here is
        // set, so nothing it calls back into can rely on this class's fields yet.
        super(null, Environment.BUKKIT);
        if (plugin == null)
            throw new NullPointerException(strings[0]);

        this.getCloudUtils().setMotd(strings[1]);

        // XVersions.Version.valueOf uses the enum constant's name, so every MinecraftVersion
        // constant, UNKNOWN included, needs a same-named XVersions.Version constant or
        // Enum.valueOf throws IllegalArgumentException and construction fails.
        this.minecraftVersion = this.getVersion();
        XVersions.version = XVersions.Version.valueOf(this.minecraftVersion.name());

        Logger.debug(strings[2] + minecraftVersion + strings[3] + Bukkit.getVersion() + strings[4]);

        // Must come before the command manager is built, since that step reads getPlugin().
        this.plugin = plugin;
        taskChainFactory = BukkitTaskChainFactory.create(this.plugin);
        this.onlinePlayers = new ArrayList<>();
        this.onlineCount = new AtomicInteger(0);
        this.gameManager = new GameManager(this);
        // Both channels are registered under this side's cloud module with MessageObject as the
        // payload type; their names come from slots 5 and 6.
        this.messageChannel = CloudAPI.getInstance().getMessageChannelManager().registerMessageChannel(CloudAPI.getInstance().getThisSidesCloudModule(), strings[5], MessageObject.class);
        this.packetChannel = CloudAPI.getInstance().getMessageChannelManager().registerMessageChannel(CloudAPI.getInstance().getThisSidesCloudModule(), strings[6], MessageObject.class);
        // Built before register(), which registers every command through this manager.
        this.commandManager = new BukkitCommandManager(this.getPlugin());

        // Runs after all fields it uses (listenerProvider, commandManager, packetChannel) are
        // assigned; moving it earlier would hit null fields.
        this.register();

        // Modules load only after handlers and commands exist, then the game configuration, the
        // preloaded head items and the repeating scheduler follow in that order.
        this.getModuleHandler().loadModules();
        this.gameManager.loadConfiguration();
        this.loadHeads();
        this.loadSchedulers();
    }

    // Fills the encoded string table used by this class
    private static void loadStrings() {
        // Fifteen slots, 0 to 14; indexes used elsewhere in the class must stay inside this range.
        strings = new String[15];
        strings[0] = decryptCipherString("",
                "");
        strings[1] = decryptDesString("", "");
        strings[2] = decryptCipherString("", "");
        strings[3] = decryptDesString("", "");
        strings[4] = decryptDesString("", "");
        strings[5] = decryptDesString("", "");
        strings[6] = decryptCipherString("", "");
        strings[7] = decryptCipherString("", "");
        strings[8] = decryptDesString("", "");
        strings[9] = decryptDesString("", "");
        strings[10] = decryptXorString("", "");
        strings[11] = decryptXorString("", "");
        strings[12] = decryptXorString("", "");
        strings[13] = decryptCipherString("", "");
        strings[14] = decryptDesString("", "");
    }

    /**
     * Hashes the key text with MessageDigest, uses the whole digest as a SecretKeySpec,
     * Base64-decodes the input and runs it through a Cipher in decrypt mode, reading the result as
     * UTF-8. Any failure, from an unknown algorithm to a bad padding or length, is printed and
     * turned into a null return rather than thrown.
     */
    private static String decryptCipherString(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptCipherString but with the DES algorithm; Arrays.copyOf keeps only the
     * first 8 digest bytes because a DES key is 8 bytes long. Failures print a stack trace and
     * return null.
     */
    private static String decryptDesString(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input to text, then XORs each character with the key character at the
     * same position modulo the key length, so the key repeats. For a 3-character key, the 4th
     * input character uses keyChars[0] because 3 % 3 is 0. Unlike the other two decoders, nothing
     * here is caught, so a malformed Base64 input throws.
     */
    private static String decryptXorString(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decoded = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            decoded.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(decoded);
    }

    /**
     * Returns a fresh builder on every call; nothing is shared between callers.
     */
    public GameAPIBuilder getGameAPIBuilder() {
        return new GameAPIBuilder();
    }

    @Override
    protected void initShutdown() {

        // Iterates a copy of the handler collection, so unregistering inside the loop does not
        // walk the same collection that unregister may change.
        for (BukkitHandler bukkitHandler : new ArrayList<>(this.getListenerProvider().getHandlers())) {
            this.getListenerProvider().unregister(bukkitHandler);
        }
        // Removes every Bukkit event listener registered for this plugin, including all those
        // added by register().
        HandlerList.unregisterAll(this.getPlugin());

    }

    /**
     * Wires six groups in turn: BukkitHandlers via the listener provider, commands via the command
     * manager, ProtocolLib packet listeners, cloud handlers, the packet-channel receiver, Bukkit
     * event listeners bound to the plugin, and cloud event listeners bound to this side's cloud
     * module. Each call builds new instances, so calling it twice registers everything a second
     * time.
     */
    @Override
    public void register() {
        /*
            BukkitHandler
         */
        Arrays.asList(
                new DisconnectDatabaseEventHandler(),
                new RegisterDatabaseEventHandler(),
                new UnregisterHandler(),
                new TeamSpectatorHandler(),
                new LabyModEventHandler()
        ).forEach(bukkitHandler -> this.getListenerProvider().register(bukkitHandler));

        /*
        BaseCommand
         */
        Arrays.asList(
                new AntiCheatBlockCommand(),
                new BukkitDebugCommand(),
                new CoinsCommand(),
                new CoinsControlCommand(),
                new LevelControlCommand(),
                new LevelCommand(),
                new MeCommand(),
                new AboutCommand(),
                new PluginCommand(),
                new BuildCommand(),
                new TpsCommand(),
                new VersionCommand(),
                new RanksCommand(),
                new RankCommand(),
                new ShopCommand(),
                new RedisBukkitCommand(),
                new NickCommand(),
                new UnnickCommand(),
                new NickListCommand(),
                new AutoNickCommand(),
                new GameSettingsCommand(),
                new GlobalPointsCommand(),
                new TeamCommand(),
                new BukkitModuleCommand(),
                new QuickJoinCommand(),
                new JoinSpectatorCommand()
        ).forEach(baseCommand -> this.commandManager.registerCommand(baseCommand));

        /*
            PacketAdapter
         */
        Arrays.asList(
                new UseEntityPacketHandler(),
                new ChatPacketHandler(),
                new BossBarPacketHandler()
        ).forEach(packetListener -> ProtocolLibrary.getProtocolManager().addPacketListener(packetListener));

        /*
            CloudHandler
         */
        Arrays.asList(
                new PermissionUpdateHandler()
        ).forEach(cloudHandler -> this.getCloudListenerProvider().register(cloudHandler));

        /*
        MessageListener
         */
        if (this.getChannelPacketHandler() instanceof CloudChannelPacketHandler)
            Arrays.asList(
                    new CloudChannelMessageReceiver()
            ).forEach(iMessageListener -> this.getPacketChannel().registerListener(iMessageListener));

        /*
        Listener
         */
        Arrays.asList(
                new CraftItemEventHandler(),
                new PlayerLoginEventHandler(),
                new PlayerJoinEventHandler(),
                new PlayerDeathEventHandler(),
                new WeatherChangeEventHandler(),
                new PlayerQuitEventHandler(),
                new PlayerItemHeldEventHandler(),
                new PlayerChangeWorldEventHandler(),
                new PlayerInteractEntityEventHandler(),
                new CreatureSpawnEventHandler(),
                new PlayerMoveEventHandler(),
                new PlayerKickEventHandler(),
                new PlayerToggleSneakEventHandler(),
                new InventoryOpenEventHandler(),
                new InventoryDragEventHandler(),
                new PlayerStatisticsAddEventHandler(),
                new EntityRegainHealthEventHandler(),
                new HangingBreakEventHandler(),
                new InventoryClickEventHandler(),
                new InventoryCloseEventHandler(),
                new PlayerDropItemEventHandler(),
                new PlayerPickUpItemEventHandler(),
                new PlayerFishEventHandler(),
                new BlockBreakEventHandler(),
                new BlockDamageEventHandler(),
                new BlockPlaceEventHandler(),
                new PlayerInteractEventHandler(),
                new PlayerInteractAtEntityEventHandler(),
                new FoodLevelChangeEventHandler(),
                new SelectorDestroyEventHandler(),
                new VehicleDamageEventHandler(),
                new EntityChangeBlockEventHandler(),
                new VehicleDestroyEventHandler(),
                new VehicleExitEventHandler(),
                new ClutchFinishEventHandler(),
                new EntityDamageEventHandler(),
                new EntityDamageByEntityEventHandler(),
                new PlayerBucketEmptyEventHandler(),
                new PlayerVelocityEventHandler(),
                new EntityExplodeEventHandler(),
                new PlayerChangeDesignEventHandler(),
                new PlayerNickUpdateEventHandler(),
                new TeamSpectatorJoinEventHandler(),
                new ExploitEventHandler(),
                new TeamSpectatorLeaveEventHandler(),
                new AsyncPlayerChatEventHandler(),
                new PlayerCommandPreprocessEventHandler(),
                new BlockFromToEventHandler(),
                new EntityDeathEventHandler(),
                new EntityInteractEventHandler(),
                new PlayerItemDamageEventHandler(),
                new MapMarkerScannedEventHandler(),
                new ChunkLoadEventHandler(),
                new PlayerRegisterChannelEventHandler()
        ).forEach(listener -> Bukkit.getPluginManager().registerEvents(listener, this.getPlugin()));

        /*
        CloudEventHandler
         */
        Arrays.asList(
                new CloudServiceStartedEventHandler(),
                new CloudServiceUnregisteredEventHandler(),
                new CloudServiceStartingEventHandler(),
                new PermissionPlayerUpdatedEventHandlerSimple()
        ).forEach(cloudEventHandler -> CloudAPI.getInstance().getEventManager().registerListener(CloudAPI.getInstance().getThisSidesCloudModule(), cloudEventHandler));
    }

    @Override
    public void registerCommand(BaseCommand command) {
        // Goes through getCommandManager(), the same manager used by register(), so commands added
        // here sit beside the built-in ones.
        this.getCommandManager().registerCommand(command);
    }

    @Override
    public void unregisterCommand(BaseCommand command) {
        this.getCommandManager().unregisterCommand(command);
    }

    /**
     * An id of zero is treated as no task and ignored; any other id is passed to the Bukkit
     * scheduler.
     */
    @Override
    public void cancelTask(@NonNull int taskId) {
        if (0 == taskId) return;
        Bukkit.getScheduler().cancelTask(taskId);
    }

    /**
     * Each getItemStack() result is discarded; the calls only make every listed head, plus the bed
     * item of every team of every TeamAdapter, get built once during startup instead of on first
     * use.
     */
    private void loadHeads() {
        InventorySort.RESET_HEAD.getItemStack();
        InventorySort.SAVE_HEAD.getItemStack();
        ItemHead.ARROW_RIGHT.getItemStack();
        ItemHead.ARROW_LEFT.getItemStack();
        ItemHead.ARROW_DOWN.getItemStack();
        ItemHead.ARROW_UP.getItemStack();
        ItemHead.NUMBER_0.getItemStack();
        ItemHead.NUMBER_1.getItemStack();
        ItemHead.NUMBER_2.getItemStack();
        ItemHead.NUMBER_3.getItemStack();
        ItemHead.NUMBER_4.getItemStack();
        ItemHead.NUMBER_5.getItemStack();
        ItemHead.NUMBER_6.getItemStack();
        ItemHead.NUMBER_7.getItemStack();
        ItemHead.NUMBER_8.getItemStack();
        ItemHead.NUMBER_9.getItemStack();
        ItemHead.QUESTION.getItemStack();
        ItemHead.WOOD.getItemStack();
        TeamAdapter.getAdapters().forEach((teamAdapter -> teamAdapter.getTeams().forEach(team -> team.getBed().getItemStack())));
    }

    private void loadSchedulers() {
        // Runs RedisConnection::checkClose off the main thread, first after 20 ticks and then
        // every 20 ticks, which is about once per second at the normal 20 ticks per second.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this.getPlugin(), RedisConnection::checkClose, 20, 20);
    }

    @Override
    public void runTask(@NonNull Runnable runnable) {
        if (runnable == null)
            throw new NullPointerException(strings[14]);
        // On the main thread the runnable runs immediately and finishes before runTask returns;
        // from any other thread it is queued to run on the main thread on a later tick.
        if (Bukkit.isPrimaryThread()) {
            runnable.run();
            return;
        }
        Bukkit.getScheduler().runTask(this.getPlugin(), runnable);
    }

    @Override
    public void runTaskAsync(@NonNull Runnable runnable) {
        if (runnable == null)
            throw new NullPointerException(strings[11]);
        // Bukkit's scheduler rejects tasks from a disabled plugin, so while the core is not
        // enabled the runnable runs directly on the caller's thread instead.
        if (!this.isEnabled()) {
            runnable.run();
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(this.getPlugin(), runnable);
    }

    @Override
    public int runTaskLater(@NonNull Runnable runnable, @NonNull long delay) {
        if (runnable == null)
            throw new NullPointerException(strings[13]);
        // The delay is in server ticks; the returned id can be handed to cancelTask.
        return Bukkit.getScheduler().runTaskLater(this.getPlugin(), runnable, delay).getTaskId();
    }

    @Override
    public int runTaskAsyncLater(@NonNull Runnable runnable, @NonNull long delay) {
        if (runnable == null)
            throw new NullPointerException(strings[12]);
        // Same as runTaskLater but the task runs off the main thread once the tick delay has
        // passed.
        return Bukkit.getScheduler().runTaskLaterAsynchronously(this.getPlugin(), runnable, delay).getTaskId();
    }

    @Override
    public boolean isMainThread() {
        return Bukkit.isPrimaryThread();
    }

    @Override
    public void callEvent(Object event) {
        Bukkit.getPluginManager().callEvent((Event) event);
    }

    @Override
    public void performCommand(APIPlayer player, String command) {
        // The online check happens inside the task, on the main thread, so a player who leaves
        // between the call and the task running is skipped.
        Core.getInstance().runTask(() -> {
            if (!player.isOnline())
                return;
            getBukkitAPIPlayer(player.getUniqueId()).getPlayer().performCommand(command);
        });
    }

    @Override
    public void sendMessage(APIPlayer player, String message) {
        BukkitAPIPlayer bukkitPlayer = this.getBukkitAPIPlayer(player.getUniqueId());
        // Offline players are skipped silently rather than raising an error.
        if(!bukkitPlayer.isOnline())
            return;
        bukkitPlayer.sendMessage(message);
    }

    @Override
    public APIPlayer getBySender(Object sender) {
        // Any non-Player sender, including null, since instanceof is false for it, maps to the
        // console APIPlayer.
        return sender instanceof Player ? APIPlayer.get(((Player) sender).getUniqueId()) : APIPlayer.getConsole();
    }

    @Override
    public APIPlayer getApiPlayerFromNickName(String nickName) {
        // Returns null when no online player currently uses that nickname.
        Player player = NickAPI.getPlayerOfNickedName(nickName);
        return player == null ? null : this.getAPIPlayer(player.getUniqueId());
    }

    @Override
    public boolean isNameNicked(String nickedName) {
        return NickAPI.isNickedName(nickedName);
    }

    @Override
    public boolean isPlayerConnected(UUID uuid) {
        // Asks Bukkit directly for a connected Player, whereas isOnline asks the BukkitAPIPlayer
        // object; the two can give different answers.
        return Bukkit.getPlayer(uuid) != null;
    }

    @Override
    public boolean isOnline(UUID uuid) {
        return this.getBukkitAPIPlayer(uuid).isOnline();
    }

    @Override
    public ICloudService getCloudService() {
        // Looks up this server's own service entry by the name the cloud assigns to this side.
        return CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(CloudAPI.getInstance().getThisSidesName());
    }

    @Override
    public String getName() {
        return CloudAPI.getInstance().getThisSidesName();
    }

    @Override
    public boolean hasPermission(APIPlayer player, String permission) {
        // With no Bukkit Player object, or with one that is no longer online, the check falls back
        // to the cloud player's synchronous permission check; only a connected player is checked
        // through Bukkit's own permissions.
        if(player.bukkit().getPlayer() == null)
            return player.getCloudPlayer().hasPermissionSync(permission);
        if(!player.bukkit().getPlayer().isOnline())
            return player.getCloudPlayer().hasPermissionSync(permission);
        return player.bukkit().getPlayer().hasPermission(permission);
    }

    public BukkitAPIPlayer getBukkitAPIPlayer(@NotNull UUID uuid) {
        return BukkitAPIPlayer.get(uuid);
    }

    public List<BukkitAPIPlayer> getOnlineBukkitPlayers() {
        // Returns the live backing list, so changes made by callers change the core's list too.
        return this.onlinePlayers;
    }

    @Override
    public List<APIPlayer> getOnlinePlayers() {
        // Builds a new list each call by mapping every online Bukkit player to its APIPlayer by
        // UUID; collecting to a list keeps the original order even though the stream is parallel.
        return this.getOnlineBukkitPlayers().parallelStream().map(bukkitPlayer -> this.getAPIPlayer(bukkitPlayer.getUniqueId())).collect(Collectors.toList());
    }

    private MinecraftVersion getVersion() {
        // Checks are made in order and the first marker text found in the server version string
        // wins; if none of slots 7, 8 or 9 matches, UNKNOWN is returned.
        if(Bukkit.getVersion().contains(strings[7]))
            return MinecraftVersion.MC_1_8_8_R3;
        if(Bukkit.getVersion().contains(strings[8]))
            return MinecraftVersion.MC_1_16_5_R1;
        if(Bukkit.getVersion().contains(strings[9]))
            return MinecraftVersion.MC_1_17_1_R1;
        return MinecraftVersion.UNKNOWN;
    }

    public String getReplayId() {
        // Without the replay API the fallback text from slot 10 is returned instead of a real
        // replay id.
        if(ReplayModule.getInstance().isReplayApiAvailable()) {
            return ReplayModule.getInstance().getProvider().getReplayID();
        } else return strings[10];
    }
}
