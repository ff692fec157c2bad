/*
 * Provides the abstract shared core of the server API that platform subclasses extend. The
 * constructor stores itself as the static instance, loads the setup config, checks the web API
 * status, opens the MongoDB and Redis connections and builds the handlers, fetchers and
 * repositories that the getters expose. Platform work such as scheduling, commands, permissions
 * and player lookup is left abstract, while asynchronous work can also run on two shared thread
 * pools. saveRedisToDatabase moves cached per-player Redis entries into the database, and shutdown
 * releases the channel, modules and Redis pool after the subclass hook.
 */
package net.galrevik.serverapi;

import co.aikar.commands.BaseCommand;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.galrevik.database.DatabaseConfig;
import net.galrevik.database.mongodb.MongoConnection;
import net.galrevik.database.redis.RedisPoolConnection;
import net.galrevik.database.utils.HostUtils;
import net.galrevik.gameapi.inventory.RedisSavedInventory;
import net.galrevik.gameapi.statistics.RedisStatistics;
import net.galrevik.modules.ModuleHandler;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.friend.model.RedisFriends;
import net.galrevik.modules.punishment.model.RedisPunishmentPlayer;
import net.galrevik.namemc.NameMCAPI;
import net.galrevik.namemc.profile.ProfileRepository;
import net.galrevik.namemc.server.ServerRepository;
import net.galrevik.serverapi.adapter.AdapterHandler;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.channel.AbstractChannelPacketHandler;
import net.galrevik.serverapi.channel.redis.RedisChannelPacketHandler;
import net.galrevik.serverapi.handler.listeners.cloud.ListenerProvider;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.CloudUtils;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.logger.Logger;
import net.galrevik.serverapi.utils.common.uniqueid.UniqueIdFetcher;
import net.galrevik.serverapi.utils.common.uniqueid.WebUniqueIdFetcher;
import net.galrevik.setup.Setup;
import net.galrevik.versionchecker.WebApiStatus;

import org.bson.Document;

public abstract class Core {

    /**
     * Assigned at the start of every constructor run, so the most recently built Core replaces any
     * earlier one; getCore, getInstance and the standalone, bungee and bukkit casts all read it
     * rather than this.
     */
    protected static Core instance;

    // Strings are stored encoded and decoded once when the class is loaded
    private static String[] strings;

    static {
        // Runs when the class loads, so the table is filled before the constructor reads entries
        // for config keys and log messages.
        loadStrings();
    }

    /**
     * Static so it can be set through setDebugLevel before any Core exists; the constructor hands
     * it to Logger once, and a later setDebugLevel call only changes this field, not the logger.
     */
    protected static Logger.Level debugLevel = Logger.Level.INFO;
    @Getter
    private final ModuleHandler moduleHandler;
    @Getter
    private final RedisPoolConnection redisPoolConnection;
    @Getter
    private final MongoConnection mongoConnection;
    @Getter
    private final CloudUtils cloudUtils;
    @Getter
    private final AdapterHandler adapterHandler;
    @Getter
    private final UniqueIdFetcher uniqueIdFetcher;
    @Getter
    private final WebUniqueIdFetcher webUniqueIdFetcher;
    @Getter
    private final ListenerProvider cloudListenerProvider;
    @Getter
    private final AbstractChannelPacketHandler channelPacketHandler;
    @Getter
    private final ProfileRepository profileRepository;
    @Getter
    private final ServerRepository serverRepository;
    @Getter
    private final NameMCAPI nameMcApi;
    /**
     * Stays null if Setup.getConfig throws; getDefaultDatabaseConfig reads it, so the database
     * fallback in the constructor depends on this load having succeeded.
     */
    private Document config = null;
    @Getter
    private WebApiStatus webApiStatus;
    /**
     * Starts false and changes only through the generated setter; isEnabled reports it.
     */
    @Setter
    private boolean enabled = false;
    /**
     * Unbounded pool for local work from runTaskAsync with remote false; idle threads are reused,
     * and the cast holds because newCachedThreadPool returns a ThreadPoolExecutor.
     */
    @Getter
    private ThreadPoolExecutor cachedExecutorService = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Capped at six threads, so at most six remote tasks run at once and further ones wait in its
     * queue.
     */
    @Getter
    private ThreadPoolExecutor fixedExecutorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(6);
    @Setter
    @Getter
    private Environment environment;

    public static Logger.Level getDebugLevel() {
        return debugLevel;
    }

    public static void setDebugLevel(Logger.Level debugLevel) {
        Core.debugLevel = debugLevel;
    }

    public Core(DatabaseConfig defaultDatabaseConfig, Environment environment) {
        this(defaultDatabaseConfig, environment, false);
    }

    /**
     * Order matters: the instance and Logger are set first so code running later in construction
     * can reach getCore and log, the config loads before the database fallback that reads it, and
     * the Redis pool is connected before the handlers that receive this are built.
     */
    public Core(DatabaseConfig defaultDatabaseConfig, Environment environment, boolean disableLang) {
        instance = this;
        this.environment = environment;
        Logger.init = true;
        Logger.setLevel(debugLevel);
        try {
            config = Setup.getConfig();
            // Built from one config value looked up under a table key and one fixed table entry.
            this.webApiStatus = new WebApiStatus(this.config.getString(strings[0]), strings[1]);
            try {
                this.webApiStatus.requestSnet();
                // An invalid status logs a message, waits five seconds, then ends the JVM with
                // exit code 0.
                if (!this.webApiStatus.isValid()) {
                    Logger.info(strings[2]);
                    Thread.sleep(5000);
                    System.exit(0);
                }
                Logger.info(strings[3]);
            } catch (Exception exception) {
                // A failure of the status request itself is only logged, and startup goes on
                // without a verified status.
                Logger.info(strings[4]);
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            // A failure to load the config or create the status object calls the subclass shutdown
            // hook but does not stop construction, so the connections below are still attempted.
            Logger.error(strings[5]);
            exception.printStackTrace();
            initShutdown();
        }
        // Database
        if (isNull(defaultDatabaseConfig)) {
            // Only taken when the caller passes null; the values then come from the database
            // section of the loaded config.
            defaultDatabaseConfig = getDefaultDatabaseConfig();
        }
        this.mongoConnection = new MongoConnection(defaultDatabaseConfig);
        this.redisPoolConnection = new RedisPoolConnection();
        // Connects immediately, so Redis must be reachable while the core is being constructed.
        this.redisPoolConnection.connect();
        // Utils & Util listener

        this.adapterHandler = new AdapterHandler(this);

        this.cloudUtils = new CloudUtils();
        // Channel
        this.channelPacketHandler = new RedisChannelPacketHandler().registerDefaultPackets();


        this.moduleHandler = new ModuleHandler(this);

        this.cloudListenerProvider = new ListenerProvider();
        this.uniqueIdFetcher = new UniqueIdFetcher(this);
        this.webUniqueIdFetcher = new WebUniqueIdFetcher();
        this.profileRepository = new ProfileRepository();
        this.serverRepository = new ServerRepository();
        this.nameMcApi = new NameMCAPI(this.profileRepository, this.serverRepository);

        if (!disableLang) {
            // Languages load last, after every service above exists; passing disableLang true
            // skips them entirely.
            Language.loadLanguages();
        }
    }

    /**
     * Chooses a pool by the remote flag: true queues on the six-thread pool, false on the
     * unbounded cached pool.
     */
    public void runTaskAsync(@NonNull Runnable runnable, boolean remote) {
        // A null runnable fails here with NullPointerException before anything is queued.
        if (runnable == null) throw new NullPointerException(strings[6]);

        if (remote) {
            // The early return keeps a remote task from also being queued on the cached pool.
            getFixedExecutorService().execute(runnable);
            return;
        }

        getCachedExecutorService().execute(runnable);
    }

    public abstract void runTask(@NonNull Runnable runnable);

    public abstract void runTaskAsync(@NonNull Runnable runnable);

    public abstract int runTaskLater(@NonNull Runnable runnable, @NonNull long delay);

    public abstract int runTaskAsyncLater(@NonNull Runnable runnable, @NonNull long delay);

    public abstract void cancelTask(@NonNull int task);

    public abstract void registerCommand(BaseCommand baseCommand);

    public abstract void unregisterCommand(BaseCommand baseCommand);

    public abstract void performCommand(APIPlayer player, String message);

    public abstract APIPlayer getBySender(Object player);

    public abstract APIPlayer getApiPlayerFromNickName(String nickname);

    public abstract boolean isNameNicked(String name);

    public abstract boolean isOnline(UUID uuid);

    /**
     * Delegates to APIPlayer.get, so the lookup does not depend on the platform subclass.
     */
    public APIPlayer getAPIPlayer(UUID uuid) {
        return APIPlayer.get(uuid);
    }

    protected abstract void initShutdown();

    public abstract void register();

    public abstract boolean hasPermission(APIPlayer player, String permission);

    public abstract void sendMessage(APIPlayer receiver, String message);

    public abstract String getName();

    public abstract List<APIPlayer> getOnlinePlayers();

    public abstract boolean isMainThread();

    public abstract boolean isPlayerConnected(UUID uuid);

    public abstract void callEvent(Object event);

    /**
     * True only when the concrete core subclasses CloudBasedCore.
     */
    public boolean isCloudBased() {
        return this instanceof CloudBasedCore;
    }

    /**
     * Casts the shared static instance, not this; a ClassCastException follows when the running
     * core is another kind. The same holds for bungee and bukkit.
     */
    public StandAloneCore standalone() {
        return (StandAloneCore) instance;
    }

    public BungeeCore bungee() {
        return (BungeeCore) instance;
    }

    public BukkitCore bukkit() {
        return (BukkitCore) instance;
    }

    /**
     * Replaces the value that getPacketChannel switches on.
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * Clans are saved whenever the clan module exists; only when remove is true are five Redis key
     * families listed, and each matched entry is loaded, written to the database and deleted from
     * Redis.
     */
    public void saveRedisToDatabase(boolean remove) {
        if (isNotNull(ClanModule.getInstance())) {
            ClanModule.getInstance().saveClans();
        }
        if (!remove) return;
        for (String key : getRedisPoolConnection().getRedisConnection().keys(strings[7])) {
            // The UUID is the second piece after splitting the key on the table separator: for a
            // key shaped prefix, separator, UUID, index 1 is the UUID text. A key with no
            // separator throws ArrayIndexOutOfBoundsException and a non-UUID piece throws
            // IllegalArgumentException, ending all remaining loops.
            RedisPlayer redisPlayer = new RedisPlayer(UUID.fromString(key.split(strings[8])[1]));
            // Loading comes before saving and saving before removal, so an entry leaves Redis only
            // after its data has been written.
            redisPlayer.getFromRedis();
            redisPlayer.saveInDatabase();
            redisPlayer.remove();
        }
        for (String key : getRedisPoolConnection().getRedisConnection().keys(strings[9])) {
            // Same load, save and delete order as the player loop, applied to punishment entries.
            RedisPunishmentPlayer punishmentPlayer = new RedisPunishmentPlayer(UUID.fromString(key.split(strings[10])[1]));
            punishmentPlayer.getFromRedis();
            punishmentPlayer.saveInDatabase();
            punishmentPlayer.remove();
        }

        for (String key : getRedisPoolConnection().getRedisConnection().keys(strings[11])) {
            // Same pattern for statistics entries, with its own key pattern and separator.
            RedisStatistics statistics = new RedisStatistics(UUID.fromString(key.split(strings[12])[1]));
            statistics.getFromRedis();
            statistics.saveInDatabase();
            statistics.remove();
        }

        for (String key : getRedisPoolConnection().getRedisConnection().keys(strings[13])) {
            // Same pattern for friend lists.
            RedisFriends friends = new RedisFriends(UUID.fromString(key.split(strings[14])[1]));
            friends.getFromRedis();
            friends.saveInDatabase();
            friends.remove();
        }
        for (String key : getRedisPoolConnection().getRedisConnection().keys(strings[15])) {
            // Same pattern for saved inventories, the last family processed.
            RedisSavedInventory savedInventory = new RedisSavedInventory(UUID.fromString(key.split(strings[16])[1]));
            savedInventory.getFromRedis();
            savedInventory.saveInDatabase();
            savedInventory.remove();
        }

    }

    /**
     * The subclass hook runs first, then the channel handler and modules stop, and the Redis pool
     * disconnects last, after the Redis-based channel handler has shut down.
     */
    public void shutdown() {
        initShutdown();
        if (isNotNull(channelPacketHandler)) {
            channelPacketHandler.shutdown();
        }
        if (isNotNull(moduleHandler)) {
            moduleHandler.shutdown();
        }
        if (isNotNull(redisPoolConnection)) {
            redisPoolConnection.disconnect();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Document getConfig() {
        return this.config;
    }

    /**
     * Reads the database sub-document of the config: the host goes through HostUtils, the port is
     * read as an integer, and four more string fields follow in the order the DatabaseConfig
     * constructor takes them.
     */
    public DatabaseConfig getDefaultDatabaseConfig() {
        Document databaseDocument = CastUtils.getSubDocument(strings[17], this.config);
        return new DatabaseConfig(
                HostUtils.host(databaseDocument.getString(strings[18])),
                CastUtils.getInteger(strings[19], databaseDocument),
                databaseDocument.getString(strings[20]),
                databaseDocument.getString(strings[21]),
                databaseDocument.getString(strings[22]),
                databaseDocument.getString(strings[23])
        );
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

    private static boolean isNotNull(Object o) {
        return o != null;
    }

    /**
     * Returns the platform channel for BungeeCord or Bukkit and null for any other environment; a
     * null environment makes the switch throw NullPointerException, and an environment that does
     * not match the instance's class gives ClassCastException.
     */
    public Object getPacketChannel() {
        switch (getEnvironment()) {
            case BUNGEECORD:
                return bungee().getPacketChannel();
            case BUKKIT:
                return bukkit().getPacketChannel();
            default:
                return null;
        }
    }

    /**
     * Casts to CloudBasedCore, so it throws ClassCastException for cores that are not cloud based;
     * getCore returns the same object without the cast.
     */
    public static CloudBasedCore getInstance() {
        return (CloudBasedCore) instance;
    }

    public static Core getCore() {
        return instance;
    }

    /**
     * Holds 24 entries, indexes 0 to 23, which is every index the methods above read.
     */
    private static void loadStrings() {
        strings = new String[24];
        strings[0] = decryptDes("", "");
        strings[1] = decryptCipher("", "");
        strings[2] = decryptXor("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptXor("", "");
        strings[5] = decryptXor("", "");
        strings[6] = decryptCipher("", "");
        strings[7] = decryptXor("", "");
        strings[8] = decryptXor("", "");
        strings[9] = decryptCipher("", "");
        strings[10] = decryptCipher("", "");
        strings[11] = decryptXor("", "");
        strings[12] = decryptDes("", "");
        strings[13] = decryptCipher("", "");
        strings[14] = decryptCipher("", "");
        strings[15] = decryptCipher("", "");
        strings[16] = decryptXor("", "");
        strings[17] = decryptXor("", "");
        strings[18] = decryptCipher("", "");
        strings[19] = decryptDes("", "");
        strings[20] = decryptCipher("", "");
        strings[21] = decryptXor("", "");
        strings[22] = decryptXor("", "");
        strings[23] = decryptXor("", "");
    }

    /**
     * Hashes the key with MessageDigest, keeps the first 8 bytes as the DES key, Base64-decodes
     * the input and decrypts it with the provider's default DES mode; any failure prints the trace
     * and returns null, leaving that table entry null.
     */
    private static String decryptDes(String encoded, String key) {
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
     * Like the DES variant but the whole digest becomes the key; failures are likewise printed and
     * yield null.
     */
    private static String decryptCipher(String encoded, String key) {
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
     * Base64-decodes the input, then XORs each character with the key character at the same
     * position, wrapping around the key; unlike the cipher variants, exceptions here are not
     * caught and surface from class initialisation as ExceptionInInitializerError.
     */
    private static String decryptXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char character : encoded.toCharArray()) {
            // The modulo cycles the key: with a three-character key, the fourth input character
            // uses key index 3 % 3 = 0 again.
            result.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(result);
    }
}
