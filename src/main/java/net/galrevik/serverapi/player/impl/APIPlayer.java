/*
 * Represents one player, or the console, by UUID and bundles its data, cloud state, permissions,
 * ranks, language and messaging behind the IAPIPlayer interface. Instances come from the static
 * players registry through get(), and the private constructor creates Redis-backed wrappers for
 * the player, punishment, statistics, friends and saved-inventory documents. Most getters read the
 * DatabasePlayer document held by redisPlayer, so that document must be loaded, by forceLoad or
 * otherwise, before they are used. Outgoing text passes through replacePlaceholder, which pulls
 * values from the settings object, the cloud player, the clan and the coin count. Class
 * initialization builds intTable, then stringTable and then DEFAULT_PLAYER_VALUES, and every text
 * constant is read as stringTable[intTable[k]].
 */
package net.galrevik.serverapi.player.impl;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.text.CloudText;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.permission.PermissionPool;
import eu.thesimplecloud.module.permission.group.IPermissionGroup;
import eu.thesimplecloud.module.permission.player.IPermissionPlayer;
import eu.thesimplecloud.module.permission.player.PlayerPermissionGroupInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.NonNull;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.inventory.BukkitInventoryProvider;
import net.galrevik.gameapi.inventory.RedisSavedInventory;
import net.galrevik.gameapi.statistics.RedisStatistics;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.antialt.AntiAltModule;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.modules.friend.model.RedisFriends;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.modules.party.models.Party;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.punishment.model.RedisPunishmentPlayer;
import net.galrevik.modules.replay.ReplayModule;
import net.galrevik.modules.replay.packet.ReplayPlayChannelPacket;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.adapter.redis.RedisPlayer;
import net.galrevik.serverapi.channel.packets.impl.PlayerPerformCommandPacket;
import net.galrevik.serverapi.enums.VerificationType;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.language.LanguageKey;
import net.galrevik.serverapi.language.LanguagePerformer;
import net.galrevik.serverapi.language.impl.LanguageChatMessage;
import net.galrevik.serverapi.language.impl.LanguageTextValue;
import net.galrevik.serverapi.language.text.PlayerText;
import net.galrevik.serverapi.player.IAPIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.DesignUtils;
import net.galrevik.serverapi.utils.common.Environment;
import net.galrevik.serverapi.utils.common.SenderUtils;
import net.galrevik.serverapi.utils.common.VerificationObject;
import net.galrevik.serverapi.utils.common.delayed.DelayedActionTask;
import net.galrevik.serverapi.utils.common.settings.ServerSettingsObject;
import net.galrevik.serverapi.utils.common.settings.SettingsObject;

/**
 * Lombok generates getters for instance fields that have no hand-written one, such as
 * getUniqueId(), getShortUniqueId() and getDelayedActionTasks(); static fields get none.
 */
@Getter
public class APIPlayer implements IAPIPlayer {

    /**
     * Text constants for the whole class, filled once by initStringTable; every read goes through
     * intTable, as stringTable[intTable[k]].
     */
    private static String[] stringTable;
    /**
     * Maps slot numbers to array positions and to a few literal numbers. Entries 0, 1 and 13 to 74
     * hold their own index, entries 2 to 12 are shifted (intTable[2] is 12, intTable[3] is 2,
     * intTable[12] is 11), intTable[75] is 99999999, and from 76 on each entry holds its index
     * minus one. Raw indexes into stringTable therefore do not match the k used in lookups.
     */
    private static int[] intTable;
    /**
     * Server-wide setting document fetched once during class initialization from the
     * server-setting adapter, so Core's adapter handler must already be available when APIPlayer
     * is first loaded.
     */
    public static final ServerSetting DEFAULT_PLAYER_VALUES;
    /**
     * Returns the live static registry itself, so changes made through it alter what get() hands
     * out.
     */
    public static HashMap<UUID, APIPlayer> getPlayers() {
        return players;
    }

    /**
     * Reads slot 94, the same token that replacePlaceholder swaps for getPrefix().
     */
    public static String getPrefixPlaceholder() {
        return stringTable[intTable[94]];
    }

    /**
     * Reads slot 106, the token that replacePlaceholder swaps for getColor1().
     */
    public static String getColor1Placeholder() {
        return stringTable[intTable[106]];
    }

    /**
     * Reads slot 107, the token that replacePlaceholder swaps for getColor2().
     */
    public static String getColor2Placeholder() {
        return stringTable[intTable[107]];
    }

    /**
     * Reads slot 92, the token that replacePlaceholder swaps for getArrow().
     */
    public static String getArrowPlaceholder() {
        return stringTable[intTable[92]];
    }

    /**
     * Reads slot 88. sendMessage(LanguageKey) splits translated text on this token and sends each
     * piece as its own message.
     */
    public static String getNextLinePlaceholder() {
        return stringTable[intTable[88]];
    }

    /**
     * True while redisPlayer holds a DatabasePlayer document. getDatabasePlayer and the coin,
     * nick, clan and name getters all read that document.
     */
    public boolean isDatabasePlayerCached() {
        return this.redisPlayer.isAvailable();
    }

    public String getMessageSplitter() {
        // Reads the splitter from the per-player settings, with a second table constant passed
        // alongside the key.
        return this.getSettings().getString(stringTable[intTable[27]],stringTable[intTable[28]]);
    }

    public SettingsObject getSettings() {
        return this.settings;
    }

    /**
     * Registry of instances keyed by UUID. Each constructor call puts itself here, and get() reads
     * it before constructing.
     */
    private static final HashMap<UUID, APIPlayer> players;

    static {
        // intTable must be filled first, because initStringTable sizes its array from
        // intTable[141] and places every string through intTable.
        initIntTable();
        initStringTable();
        // Uses stringTable for the finder's field and value, so it has to run after both tables
        // are built.
        DEFAULT_PLAYER_VALUES = Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[intTable[139]],stringTable[intTable[140]]));
        // Assigned last. Because the constructor writes into this map, no APIPlayer can be built
        // before this point.
        players = new HashMap<>();
    }

    private final UUID uniqueId;
    private final RedisFriends redisFriends;
    private final RedisStatistics redisStatistics;
    private final RedisSavedInventory redisSavedInventory;
    /**
     * Holds the DatabasePlayer document. removeDatabasePlayerCache sets it to null, after which
     * getDatabasePlayer returns null until it is loaded again.
     */
    private final RedisPlayer redisPlayer;
    private final RedisPunishmentPlayer redisPunishmentPlayer;
    /**
     * Fixed at construction and true only for SenderUtils.CORE_UNIQUE_ID. A console instance
     * prints to standard output, passes every hasPermission check and returns early from both
     * connect methods.
     */
    private final boolean isConsole;
    /**
     * Part of the UUID's string form: characters at indexes 1 up to 11. For "12345678-abcd-..."
     * this yields "2345678-abc".
     */
    private final String shortUniqueId;
    private SettingsObject settings;
    /**
     * Stays null until getLanguage or reloadLanguageCache resolves it. removeLanguageCache resets
     * it so that the next getLanguage resolves it again.
     */
    private Language cachedLanguage;
    /**
     * Filled by reloadRank on its non-nick branch or by setCachedDefaultRank. getRank(true)
     * reloads it only while it is null.
     */
    private Rank cachedDefaultRank;
    /**
     * Filled by reloadRank's nick branch or by setCachedNickRank, and returned by getRank(false)
     * for nicked players.
     */
    private Rank cachedNickRank;

    @Override
    public boolean isOnline() {
        // Asks Core, which answers for the local platform. isConnected instead asks the cloud
        // player manager.
        return Core.getInstance().isOnline(this.uniqueId);
    }

    @Override
    public String getColor1() {
        // Turns the integer setting in slot 119 into a color array and takes element 0. getColor2
        // takes element 1 from slot 120.
        return DesignUtils.translateToColors(this.getSettings().getInteger(stringTable[intTable[119]]))[intTable[0]];
    }

    @Override
    public String getColor2() {
        return DesignUtils.translateToColors(this.getSettings().getInteger(stringTable[intTable[120]]))[intTable[1]];
    }

    @Override
    public void getPermissionPlayer(Consumer<IPermissionPlayer> callback) {
        // Asynchronous: the callback runs when the permission module's promise completes. The
        // lambda returns this only because then expects a function result.
        PermissionPool.getInstance().getPermissionPlayerManager().getPermissionPlayer(this.uniqueId).then(value -> {
            callback.accept(value);
            return this;
        });
    }

    @Override
    public void getPermissionGroup(Consumer<IPermissionGroup> callback) {
        this.getPermissionPlayer(permissionPlayer -> {
            // Copies the group info list and takes its first entry, so a player with no group
            // entries makes get(0) throw IndexOutOfBoundsException inside the callback.
            PlayerPermissionGroupInfo permissionGroupInfo = new ArrayList<>(permissionPlayer.getPermissionGroupInfoList()).get(intTable[0]);
            callback.accept(PermissionPool.getInstance().getPermissionGroupManager().getPermissionGroupByName(permissionGroupInfo.getPermissionGroupName()));
        });
    }

    @Override
    public void getCloudPlayer(Consumer<ICloudPlayer> callback) {
        // When the cloud player cache has an entry, the callback runs at once on the caller's
        // thread; otherwise it runs later, once the remote lookup's promise completes.
        ICloudPlayer player = CloudAPI.getInstance().getCloudPlayerManager().getCachedCloudPlayer(this.uniqueId);
        if(isNotNull(player)) {
            callback.accept(player);
            return;
        }
        CloudAPI.getInstance().getCloudPlayerManager().getCloudPlayer(this.uniqueId).then(value -> {
            callback.accept(value);
            return value;
        });
    }

    @Override
    public ICloudPlayer getCloudPlayer() {
        // Blocks until the cloud answers, and returns null when the cloud has no such player.
        return CloudAPI.getInstance().getCloudPlayerManager().getCloudPlayer(this.uniqueId).getBlockingOrNull();
    }

    @Override
    public void getOfflineCloudPlayer(Consumer<IOfflineCloudPlayer> callback) {
        // Asynchronous lookup that also covers players who are not connected.
        CloudAPI.getInstance().getCloudPlayerManager().getOfflineCloudPlayer(this.uniqueId).then(value -> {
            callback.accept(value);
            return value;
        });
    }

    @Override
    public void sendMessage(@NonNull String message) {
        // The console prints to standard output after placeholder replacement. An online player is
        // messaged through Core, and anyone else through the cloud player, which may arrive
        // asynchronously.
        if(isConsole) {
            System.out.println(this.replacePlaceholder(message));
        } else {
            if(this.isOnline()) {
                Core.getInstance().sendMessage(this, this.replacePlaceholder(message));
            }else{
                this.getCloudPlayer(cloudPlayer -> cloudPlayer.sendMessage(new CloudText(this.replacePlaceholder(message))));
            }
        }
    }

    @Override
    public void sendCloudText(CloudText cloudText) {
        // The console receives only the plain text, so click and hover data are dropped for it.
        if(isConsole) {
            sendMessage(cloudText.getText());
        } else {
            this.getCloudPlayer(cloudPlayer -> {
                // When the cloud has no such player, nothing is sent.
                if(isNull(cloudPlayer)) return;
                CloudText newCloudText = new CloudText(this.replacePlaceholder(cloudText.getText()));
                // The text is rebuilt with placeholders replaced. A click event is copied only
                // when both its type and its value are present, and a hover is copied only when
                // present.
                if(isNotNull(cloudText.getClickEventType()) && isNotNull(cloudText.getClick()))
                    newCloudText.addClickEvent(cloudText.getClickEventType(), cloudText.getClick());
                if(isNotNull(cloudText.getHover()))
                    newCloudText.addHover(cloudText.getHover());
                cloudPlayer.sendMessage(newCloudText);
            });
        }
    }

    @Override
    public void sendMessages(List<String> messages) {
        // Each line gets its own sendMessage call, so placeholders are replaced, and cloud lookups
        // done, once per line.
        for(String message : messages) {
            this.sendMessage(message);
        }
    }

    @Override
    public void setAutoNick(boolean nick, boolean updateDatabase) {
        // Writes the flag into the cached nick profile. With updateDatabase false only the
        // in-memory document changes, and the cached ranks are not reloaded.
        this.getDatabasePlayer().getNickProfile().append(stringTable[intTable[12]], nick);
        if(updateDatabase)
            this.updateNickProfile();
    }

    @Override
    public void setNicked(boolean nicked, boolean updateDatabase) {
        // Same pattern with a different nick-profile key. updateNickProfile also reloads the rank,
        // so that the nick rank matches the new state.
        this.getDatabasePlayer().getNickProfile().append(stringTable[intTable[11]], nicked);
        if(updateDatabase)
            this.updateNickProfile();
    }

    @Override
    public int getCoins() {
        return this.getDatabasePlayer().getCoins();
    }

    @Override
    public void setCoins(int coins) {
        // Writes into the cached DatabasePlayer only. Unlike setJoinMeTokens, no updateCache call
        // follows here.
        this.getDatabasePlayer().setCoins(coins);
    }

    @Override
    public void addCoins(int coins) {
        // Plain int addition: 100 coins plus 25 gives 125, and a sum past Integer.MAX_VALUE wraps
        // to a negative number.
        this.getDatabasePlayer().setCoins(this.getCoins() + coins);
    }

    @Override
    public void removeCoins(int coins) {
        // Clamped at zero: 30 coins minus 50 gives -20, which is stored as 0.
        int endResult = this.getCoins() - coins;
        if(endResult < 0) endResult = 0;
        this.getDatabasePlayer().setCoins(endResult);
    }

    @Override
    public List<ICloudService> getOtherConnectedServices() {

        // The console is treated as connected everywhere and receives every cached cloud service.
        if(this.isConsole()) return new ArrayList<>(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());

        ICloudService currentProxy = null;
        ICloudService currentServer = null;
        // Each getCloudPlayer() call is a separate blocking lookup. A missing cloud player raises
        // NullPointerException, which is turned into an empty list.
        try {
            currentProxy = this.getCloudPlayer().getConnectedProxy();
            currentServer = this.getCloudPlayer().getConnectedServer();
        } catch (NullPointerException ignored){
            return new ArrayList<>();
        }

        // Single-proxy setups get one target: the player's proxy outside BungeeCord, or the
        // player's current server on BungeeCord.
        if(!Core.getInstance().isMultiProxy())
            return Collections.singletonList(Core.getInstance().getEnvironment() != Environment.BUNGEECORD ? currentProxy : currentServer);

        // Multi-proxy setups target every service in the group named by slot 30, plus the current
        // server when running on BungeeCord.
        List<ICloudService> otherServices = new ArrayList<>(CloudAPI.getInstance().getCloudServiceManager().getCloudServicesByGroupName(stringTable[intTable[30]]));
        if(Core.getInstance().getEnvironment() == Environment.BUNGEECORD)
            otherServices.add(currentServer);

        return otherServices;

    }

    public void performOnOtherService(String command) {

        // Sends one command packet, addressed to this UUID, to all services chosen by
        // getOtherConnectedServices.
        PlayerPerformCommandPacket packet = new PlayerPerformCommandPacket();
        packet.setUniqueId(this.getUniqueId());
        packet.setCommand(command);
        packet.sendPacket(this.getOtherConnectedServices());

    }

    /**
     * Resolves the rank as seen by the viewer player, without using the cached rank fields.
     */
    public Rank getRank(APIPlayer player) {

        if(this.isConsole())
            return Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[78]],stringTable[intTable[79]]));

        // The nick check comes before the online check, so a nicked player who is offline also
        // gets the nick rank unless the viewer passes canIgnoreNick.
        if(this.isNicked() && !canIgnoreNick(player))
            return Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[80]],stringTable[intTable[81]]));

        if(!isOnline())
            return Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[82]],stringTable[intTable[83]]));

        // Keeps the last permitted rank in the iteration order of getCachedSort().values(), not
        // the one with the lowest sort. For permitted ranks A then B, B wins whatever their sort
        // values.
        Rank highestRank = null;
        for(Rank rank : Core.getInstance().getAdapterHandler().getRankAdapter().getCachedSort().values()) {

            // The permission node is a table prefix followed by the rank name in lower case,
            // checked through Core directly.
            if(!Core.getInstance().hasPermission(this, stringTable[intTable[84]]+ rank.getName().toLowerCase()))
                continue;

            highestRank = rank;


        }
        // Falls back to a fixed rank when the player holds none of the rank permissions.
        if(highestRank == null)
            return Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[85]],stringTable[intTable[86]]));

        return highestRank;

    }
    
    /**
     * The console receives the adapter's default rank directly, without touching the cached
     * fields.
     */
    public Rank getRank(){

        if(isConsole)
            return Core.getInstance().getAdapterHandler().getRankAdapter().getDefaultRank();

        return this.getRank(false);
    }

    public Rank getRank(boolean ignoreNick) {

        // With ignoreNick false, reloadRank(false) runs whenever cachedNickRank is null; for a
        // player who is not nicked, that call refreshes cachedDefaultRank instead.
        if(this.cachedNickRank == null && !ignoreNick) {
            this.reloadRank(false);
        }

        if(this.cachedDefaultRank == null && ignoreNick){
            this.reloadRank(true);
        }

        // Returns whatever is cached, possibly stale, until reloadRank or a cached-rank setter
        // runs.
        if(this.isNicked() && !ignoreNick)
            return this.cachedNickRank;
        else
            return this.cachedDefaultRank;

    }

    public Rank getCachedNickRank() {
        return cachedNickRank;
    }

    public Rank getCachedDefaultRank() {
        return cachedDefaultRank;
    }

    /**
     * Each call writes exactly one field: cachedNickRank when the player is nicked and forceNick
     * is false, cachedDefaultRank in every other case, including any call with forceNick true.
     */
    public void reloadRank(boolean forceNick) {

        if(this.isNicked() && !forceNick) {
            if(isConsole()) {
                this.cachedNickRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[58]],stringTable[intTable[59]]));
                return;
            }
            if(!isOnline()) {
                this.cachedNickRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[60]],stringTable[intTable[61]]));
                return;
            }
            // When this nick-profile flag is set, the rank name comes from a server-setting
            // document fetched anew here, not from DEFAULT_PLAYER_VALUES. Otherwise a fixed rank
            // is used.
            if(getDatabasePlayer().getNickProfile().getBoolean(stringTable[intTable[62]])) {
                this.cachedNickRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[63]],Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(stringTable[intTable[64]],stringTable[intTable[65]])).getString(stringTable[intTable[66]])));
            }else{
                this.cachedNickRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[67]],stringTable[intTable[68]]));
            }
        }else{
            if(isConsole()) {
                this.cachedDefaultRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[69]],stringTable[intTable[70]]));
                return;
            }
            if(!isOnline()) {
                this.cachedDefaultRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[71]],stringTable[intTable[72]]));
                return;
            }
            Rank highestRank = null;

            // keeps the permitted rank with the lowest sort value
            for(Rank rank : Core.getInstance().getAdapterHandler().getRankAdapter().getCachedSort().values()) {
                Rank currentHighestSort;
                // Ranks whose names start with the slot-73 prefix are never chosen as the default
                // rank.
                if(rank.getName().startsWith(stringTable[intTable[73]])) {
                    continue;
                }

                if(!Core.getInstance().hasPermission(this, stringTable[intTable[74]]+ rank.getName().toLowerCase()))
                    continue;

                // Keeps the permitted rank with the smallest sort value, with later ranks winning
                // ties. With a best sort of 10, a rank of sort 10 replaces it and one of sort 12
                // is skipped; the first permitted rank is compared against 99999999.
                currentHighestSort = rank.getSort() > (highestRank != null ? highestRank.getSort() : intTable[75]) ? null : rank;

                if(currentHighestSort == null)
                    continue;

                highestRank = currentHighestSort;

            }

            // Falls back to a fixed rank when no permitted rank was found.
            if(highestRank == null) {
                this.cachedDefaultRank = Core.getInstance().getAdapterHandler().getRankAdapter().getModel(Finder.stringFinder(stringTable[intTable[76]],stringTable[intTable[77]]));
                return;
            }
            this.cachedDefaultRank = highestRank;
        }
    }

    /**
     * Replaces the whole map; getVerification then refills it lazily, one type at a time.
     */
    public void setCachedVerifications(HashMap<VerificationType, VerificationObject> cachedVerifications) {
        this.cachedVerifications = cachedVerifications;
    }

    @Override
    public void updateNickProfile() {
        // Pushes one field of the cached document through updateCache, then rebuilds the
        // nick-dependent rank.
        this.getDatabasePlayer().updateCache(stringTable[intTable[2]]);
        this.reloadRank(false);
    }

    @Override
    public boolean isNicked() {
        // Returns false when the document, the nick profile or the key is missing, so it can be
        // called before the player's data is loaded.
        if(isNull(this.getDatabasePlayer()))
            return false;
        if(isNull(this.getDatabasePlayer().getNickProfile()))
            return false;
        if(!this.getDatabasePlayer().getNickProfile().containsKey(stringTable[intTable[9]]))
            return false;
        return this.getDatabasePlayer().getNickProfile().getBoolean(stringTable[intTable[10]]);
    }

    @Override
    public boolean isAutoNickEnabled() {
        // The permission is checked first. The console passes it, because hasPermission returns
        // true for the console.
        if(!this.hasPermission(stringTable[intTable[13]]))
            return false;
        return this.getDatabasePlayer().getNickProfile().getBoolean(stringTable[intTable[14]]);

    }

    public boolean isStatisticCached() {
        return this.redisStatistics.isAvailable();
    }

    @Override
    public String getName() {
        return this.getDatabasePlayer().getPlayerName();
    }

    @Override
    public String getDisplayName() {
        // Nicked players show the name stored in their nick profile, and others show their real
        // player name.
        if(this.isNicked())
            return this.getDatabasePlayer().getNickProfile().getString(stringTable[intTable[15]]);
        else
            return this.getDatabasePlayer().getPlayerName();
    }

    @Override
    public String getDisplayName(BukkitAPIPlayer apiPlayer) {
        // Gives the same result as getDisplayName(); the viewer argument is not read.
        return this.getDisplayName();
    }

    @Override
    public ICloudService getProxy() {
        // Blocking lookup that throws NullPointerException when the cloud has no such player.
        return this.getCloudPlayer().getConnectedProxy();
    }

    @Override
    public ICloudService getServer() {
        // Returns null when there is no cloud player or it is offline; the connected server comes
        // from a second blocking lookup.
        ICloudPlayer cloudPlayer = this.getCloudPlayer();
        if(isNull(cloudPlayer)) return null;
        if(!cloudPlayer.isOnline()) return null;
        return this.getCloudPlayer().getConnectedServer();
    }

    @Override
    public boolean isInClan() {
        // A clan id of 0 means no clan.
        return this.getDatabasePlayer().getClanId() != 0;
    }

    @Override
    public Clan getClan() {
        // Returns null for a player without a clan, and otherwise asks ClanModule for the stored
        // clan id.
        if(!isInClan()) return null;
        return ClanModule.getInstance().getClan(this.getDatabasePlayer().getClanId());
    }

    @Override
    public Statistics getStatistics() {
        // Returns null while the statistics document is not loaded or after removeStatisticsCache.
        return this.redisStatistics.getDocumentObject();
    }

    public RedisPlayer getRedisPlayer() {
        return this.redisPlayer;
    }

    public RedisStatistics getRedisStatistics() {
        return redisStatistics;
    }

    public RedisSavedInventory getRedisSavedInventory() {
        return redisSavedInventory;
    }

    public RedisFriends getRedisFriends() {
        return redisFriends;
    }

    public boolean isFriendCached() {
        return this.redisFriends.isAvailable();
    }

    public DatabasePlayer getDatabasePlayer() {
        // Returns null before loading or after removeDatabasePlayerCache. Most callers here use
        // the result without a null check.
        return this.redisPlayer.getDocumentObject();
    }

    public boolean isSavedInventoryCached() {
        return this.redisSavedInventory.isAvailable();
    }

    public BukkitInventoryProvider getSavedInventory() {
        // Casts the stored document, so any object of another type causes ClassCastException.
        return (BukkitInventoryProvider) this.redisSavedInventory.getDocumentObject();
    }

    public String getArrow() {
        // Reads the arrow from settings and resolves colors and the username in it.
        // replaceColorPlaceholder never calls getArrow, so there is no recursion.
        return this.replaceColorPlaceholder(this.getSettings().getString(stringTable[intTable[23]], stringTable[intTable[24]]));
    }

    public void sendNotify(String message, String notifyKey) {
        // Reads the database player's own settings document under a prefix plus notifyKey, not the
        // SettingsObject that isNotifyEnabled uses. The default comes from getDefaultNotifyState,
        // which may write.
        if(!this.getDatabasePlayer().getSettings().getBoolean(stringTable[intTable[46]] + notifyKey, this.getDefaultNotifyState())) return;
        this.sendMessage(message);
    }

    public String getDisconnectBanner() {
        // The default banner wraps the server motto in two table strings, and the whole result is
        // color-resolved.
        return this.replaceColorPlaceholder(this.getSettings().getString(stringTable[intTable[20]], stringTable[intTable[21]] + this.getServerMotto() + stringTable[intTable[22]]));
    }

    public String getDisconnectSplitter() {
        return this.getSettings().getString(stringTable[intTable[25]], stringTable[intTable[26]]);
    }

    public boolean isNotifyEnabled(String notifyKey) {
        // On first use for a key, stores the default state under the key, pushes it through
        // updateCache and returns it; later calls read the stored value.
        if(this.getSettings().exists(stringTable[intTable[54]] + notifyKey))
            return this.getSettings().getBoolean(stringTable[intTable[55]] + notifyKey);
        this.getSettings().update(stringTable[intTable[56]] + notifyKey, this.getDefaultNotifyState());
        this.getDatabasePlayer().updateCache(stringTable[intTable[57]]);
        return this.getDefaultNotifyState();
    }

    public void setNotifyEnabled(String notifyKey, boolean enabled) {
        // Writes under the same key form that isNotifyEnabled writes on first use, then pushes the
        // change.
        this.getSettings().update(stringTable[intTable[56]] + notifyKey, enabled);
        this.getDatabasePlayer().updateCache(stringTable[intTable[57]]);
    }

    public boolean getDefaultNotifyState() {
        // On first call the default is true: it is written to settings and pushed through
        // updateCache, and later calls read the stored value.
        if(this.getSettings().exists(stringTable[intTable[50]]))
            return this.getSettings().getBoolean(stringTable[intTable[51]]);
        this.getSettings().update(stringTable[intTable[52]], true);
        this.getDatabasePlayer().updateCache(stringTable[intTable[53]]);
        return true;
    }

    public HashMap<VerificationType, VerificationObject> getCachedVerifications() {
        return cachedVerifications;
    }

    public void setCachedServerSettings(HashMap<String, ServerSettingsObject> cachedServerSettings) {
        this.cachedServerSettings = cachedServerSettings;
    }

    /**
     * One VerificationObject per type, created on demand by getVerification.
     */
    private HashMap<VerificationType, VerificationObject> cachedVerifications;
    /**
     * One ServerSettingsObject per server name, created on demand by getServerSettings.
     */
    private HashMap<String, ServerSettingsObject> cachedServerSettings;

    /**
     * One DelayedActionTask per id, created on demand by getDelayedActionTask and used by
     * connect(String) to throttle requests.
     */
    private HashMap<String, DelayedActionTask> delayedActionTasks;

    @Override
    public boolean isConsole() {
        return this.isConsole;
    }

    @Override
    public BukkitAPIPlayer bukkit() {
        // Looks up the Bukkit-side wrapper for this UUID through Core on every call.
        return Core.getInstance().bukkit().getBukkitAPIPlayer(this.uniqueId);
    }

    @Override
    public ProxiedAPIPlayer bungee() {
        // Looks up the proxy-side wrapper for this UUID through Core on every call.
        return Core.getInstance().bungee().getProxiedAPIPlayer(this.uniqueId);
    }

    /**
     * Private, so get() is the way in. Each constructed instance registers itself and replaces any
     * existing registry entry for the same UUID.
     */
    private APIPlayer(@NonNull UUID uniqueId) {
        this.uniqueId = uniqueId;
        this.redisPlayer = new RedisPlayer(uniqueId);
        this.redisPunishmentPlayer = new RedisPunishmentPlayer(uniqueId);
        this.redisStatistics = new RedisStatistics(uniqueId);
        this.redisFriends = new RedisFriends(uniqueId);
        this.redisSavedInventory = new RedisSavedInventory(uniqueId);
        this.isConsole = this.uniqueId.equals(SenderUtils.CORE_UNIQUE_ID);
        this.shortUniqueId = uniqueId.toString().substring(intTable[1],intTable[2]);
        this.delayedActionTasks = new HashMap<>();
        // SettingsObject receives this instance, so it is created after uniqueId and redisPlayer
        // are set.
        this.settings = new SettingsObject(this);
        this.cachedServerSettings = new HashMap<>();
        this.cachedVerifications = new HashMap<>();
        players.put(uniqueId, this);
    }

    public String getPrefix(String parentGroup, String childGroup) {
        // Builds a prefix from a settings value, the two group names, table text and getArrow().
        return this.getSettings().getString(stringTable[intTable[125]]) + stringTable[intTable[126]] + parentGroup + stringTable[intTable[127]] + childGroup + stringTable[intTable[128]]+this.getArrow() + stringTable[intTable[129]];

    }

    @Override
    public String getPrefix() {
        // Joins two settings values, table text and getArrow().
        return this.getSettings().getString(stringTable[intTable[121]]) + this.getSettings().getString(stringTable[intTable[122]]) + stringTable[intTable[123]]+this.getArrow() + stringTable[intTable[124]];
    }

    @Override
    public String replacePlaceholder(@NonNull String text) {
        // replaceAll treats each token as a regular expression and each replacement as a pattern
        // in which '$' and '\' are special. All replacement values are computed on every call,
        // including two blocking server-name lookups, the coin count and, for clan members, the
        // clan. The color tokens are replaced last, so color tokens inside earlier inserted
        // values, such as the prefix, are also resolved.
        return text
                .replaceAll(stringTable[intTable[90]], this.getMessageSplitter())
                .replaceAll(stringTable[intTable[91]], this.getCachedServerName())
                .replaceAll(stringTable[intTable[92]], this.getArrow())
                .replaceAll(stringTable[intTable[93]], this.getServerMotto())
                .replaceAll(stringTable[intTable[94]], this.getPrefix())
                .replaceAll(stringTable[intTable[95]], this.getSettings().getString(stringTable[intTable[96]]))
                .replaceAll(stringTable[intTable[97]], this.getSettings().getString(stringTable[intTable[98]]))
                .replaceAll(stringTable[intTable[99]], this.getDatabasePlayer().getUsername())
                .replaceAll(stringTable[intTable[100]], this.getCachedServerName())
                .replaceAll(stringTable[intTable[101]], this.isInClan() ? this.getClan().getTag() : stringTable[intTable[102]])
                .replaceAll(stringTable[intTable[103]], String.valueOf(this.getCoins()))
                .replaceAll(stringTable[intTable[104]], this.getSettings().getString(stringTable[intTable[105]]))
                .replaceAll(stringTable[intTable[106]], this.getColor1())
                .replaceAll(stringTable[intTable[107]], this.getColor2())
                ;
    }

    public String replaceColorPlaceholder(String text) {
        // Smaller set of replacements used by getArrow, getServerMotto and getDisconnectBanner. It
        // contains no arrow or prefix tokens, so those getters do not recurse.
        return text
                .replaceAll(stringTable[intTable[112]], this.getSettings().getString(stringTable[intTable[113]]))
                .replaceAll(stringTable[intTable[114]], this.getSettings().getString(stringTable[intTable[115]]))
                .replaceAll(stringTable[intTable[116]], this.getDatabasePlayer().getUsername())
                .replaceAll(stringTable[intTable[117]], this.getColor1())
                .replaceAll(stringTable[intTable[118]], this.getColor2())
                ;
    }

    public String getServerMotto() {
        // Falls back to DefaultConstants.SERVER_MOTTO when settings give no other value, then
        // resolves colors in it.
        return this.replaceColorPlaceholder(this.getSettings().getString(stringTable[intTable[19]], DefaultConstants.SERVER_MOTTO));
    }

    @Override
    public String getServerName() {
        // isConnected may block on a cloud lookup. A fixed table string is returned when the
        // player is not connected.
        if(!this.isConnected()) return stringTable[intTable[18]];
        return this.getCloudPlayer().getConnectedServerName();
    }

    public String getCachedServerName() {
        // Performs a blocking cloud lookup. A missing player and a missing server name each return
        // their own fixed table string.
        ICloudPlayer player = this.getCloudPlayer();
        if(isNull(player)) return stringTable[intTable[108]];
        String result = player.getConnectedServerName();
        if(isNull(result)) return stringTable[intTable[109]];
        return result;
    }

    public String getCachedProxyName() {
        // Same pattern as getCachedServerName, but for the proxy name.
        ICloudPlayer player = this.getCloudPlayer();
        if(isNull(player)) return stringTable[intTable[110]];
        String result = player.getConnectedProxyName();
        if(isNull(result)) return stringTable[intTable[111]];
        return result;
    }

    @Override
    public void sendNoPermissionMessage() {
        this.sendMessage(this.getPrefix()+ stringTable[intTable[130]]);
    }

    @Override
    public void sendUsage(String usage) {
        this.sendMessage(this.getPrefix()+ stringTable[intTable[29]] +usage);
    }

    @Override
    public ICloudPlayer getCachedCloudPlayer() {
        // Reads only the local cloud cache, with no remote request, and may return null.
        return CloudAPI.getInstance().getCloudPlayerManager().getCachedCloudPlayer(this.uniqueId);
    }

    public PunishmentPlayer getPunishmentPlayer() {
        // forceLoad does not fill this document, so it may stay null until the Redis wrapper loads
        // it.
        return this.redisPunishmentPlayer.getDocumentObject();
    }

    public RedisPunishmentPlayer getRedisPunishmentPlayer() {
        return redisPunishmentPlayer;
    }

    public boolean isPunishmentPlayerCached() {
        return this.redisPunishmentPlayer.isAvailable();
    }

    @Override
    public Friends getFriends() {
        return this.redisFriends.getDocumentObject();
    }

    @Override
    public IPermissionPlayer getCachedPermissionPlayer() {
        // Reads the permission cache only and returns null when the player is not cached.
        return PermissionPool.getInstance().getPermissionPlayerManager().getCachedPermissionPlayer(this.uniqueId);
    }

    @Override
    public IPermissionGroup getCachedPermissionGroup() {
        // Takes the first group entry, so an uncached player or one with no group entries throws
        // here.
        PlayerPermissionGroupInfo permissionPlayer = new ArrayList<>(this.getCachedPermissionPlayer().getPermissionGroupInfoList()).get(intTable[0]);
        return PermissionPool.getInstance().getPermissionGroupManager().getPermissionGroupByName(permissionPlayer.getPermissionGroupName());
    }

    @Override
    public VerificationObject getVerification(VerificationType type) {
        // Creates each type's object on first request and returns that same instance until
        // removeVerificationCache.
        if(!this.cachedVerifications.containsKey(type))
            this.cachedVerifications.put(type, new VerificationObject(type, this));
        return this.cachedVerifications.get(type);
    }

    public void removeVerificationCache() {
        // Swaps in a new map, so a map obtained earlier from getCachedVerifications keeps the old
        // entries.
        this.cachedVerifications = new HashMap<>();
    }

    public void reloadLanguageCache() {
        // Always resolves the language again, unlike getLanguage, which keeps an existing cache.
        // It stores 1 first when the settings key is absent.
        if(!this.getDatabasePlayer().getSettings().containsKey(stringTable[intTable[47]]))
            this.getDatabasePlayer().getSettings().append(stringTable[intTable[48]], intTable[1]);
        int language = CastUtils.getInteger(stringTable[intTable[49]], this.getDatabasePlayer().getSettings());
        this.cachedLanguage = Language.getLanguage(language);
    }

    public void removeLanguageCache() {
        this.cachedLanguage = null;
    }

    public Language getCachedLanguage() {
        return cachedLanguage;
    }

    public void setCachedLanguage(Language cachedLanguage) {
        this.cachedLanguage = cachedLanguage;
    }

    public String[] sendMessage(LanguageKey<LanguageChatMessage> languageKey) {
        // Resolves the message in the player's language, applies the key's placeholders, splits on
        // the next-line token (a regular expression for split) and sends each part through
        // sendMessage, which also applies replacePlaceholder. The parts sent are returned.
        LanguageChatMessage message = this.getLanguage().getChatMessage(languageKey);
        message.addPlaceholderProvider(languageKey.getPlaceholderProvider());
        String text = message.replace(this, message.getChatMessage());
        String[] msg = text.split(stringTable[intTable[88]]);
        for(String msgPart : msg) {
            this.sendMessage(msgPart);
        }
        return msg;
    }

    public void sendOnlyPlayer() {
        this.sendMessage(this.getPrefix() + stringTable[intTable[44]]);
    }

    public void sendCommandNotFound(String command) {
        // Wraps the unknown command between two table strings after the player's prefix.
        this.sendMessage(this.getPrefix() + stringTable[intTable[16]] + command + stringTable[intTable[17]]);
    }

    public void setCachedDefaultRank(Rank rank) {
        this.cachedDefaultRank = rank;
    }

    public void setCachedNickRank(Rank nickRank) {
        this.cachedNickRank = nickRank;
    }

    @Override
    public boolean hasPermission(String permission) {
        // The console bypasses permission checks.
        if(isConsole) return true;
        return Core.getInstance().hasPermission(this, permission);
    }

    @Override
    public void hasOfflinePermission(String permission, Consumer<Boolean> callback) {

        // A permission held directly by the player answers true at once. Otherwise the group
        // lookup is awaited first.
        this.getPermissionPlayer((permissionPlayer) -> {

            if(permissionPlayer.hasPermission(permission)) {
                callback.accept(true);
                return;
            }

            this.getPermissionGroup((group) -> {
                // The answer comes from getCachedPermissionGroup, which throws when the permission
                // player is not cached.
                callback.accept(this.getCachedPermissionGroup().hasPermission(permission));
            });

        });

    }

    public boolean isSuperAccount() {
        // Compares the UUID's string form with a fixed table constant.
        return this.getUniqueId().toString().equals(stringTable[intTable[132]]);
    }

    public boolean canIgnoreNick(APIPlayer apiPlayer) {
        // Delegates to the platform wrappers, and returns false in any other environment.
        switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD: return this.bungee().canIgnoreNick(apiPlayer.bungee());
            case BUKKIT: case SPIGOT: return this.bukkit().canIgnoreNick(apiPlayer.bukkit());
        }
        return false;
    }

    public boolean isConnected() {
        // On BungeeCord with several proxies, a missing or offline cached entry triggers a
        // blocking fetch. A single proxy trusts the cache alone. Bukkit, Spigot, Sponge and
        // Velocity always do a blocking fetch, and any other environment gives false.
        switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD:
                if(Core.getInstance().isMultiProxy()) {
                    ICloudPlayer player = CloudAPI.getInstance().getCloudPlayerManager().getCachedCloudPlayer(uniqueId);
                    if(isNull(player)) {
                        player = CloudAPI.getInstance().getCloudPlayerManager().getCloudPlayer(uniqueId).getBlockingOrNull();
                        if(isNull(player)) return false;
                        return player.isOnline();
                    }
                    if(player.isOnline()) return true;
                    else {
                        player = CloudAPI.getInstance().getCloudPlayerManager().getCloudPlayer(uniqueId).getBlockingOrNull();
                        if(isNull(player)) return false;
                        return player.isOnline();
                    }
                } else {
                    ICloudPlayer player = CloudAPI.getInstance().getCloudPlayerManager().getCachedCloudPlayer(uniqueId);
                    if(isNull(player)) return false;
                    return player.isOnline();
                }
            case BUKKIT: case SPIGOT: case SPONGE: case VELOCITY:
                ICloudPlayer player = this.getCloudPlayer();
                if(isNull(player)) return false;
                return player.isOnline();
        }
        return false;
    }

    public boolean isInParty() {
        // A party id of 0 means no party; a nonzero id also has to exist in PartyModule.
        if(getDatabasePlayer().getPartyId() == 0) return false;
        return PartyModule.getInstance().existsParty(getDatabasePlayer().getPartyId());
    }

    public Party getParty() {
        // Passes the stored id without checking it, so a player without a party asks PartyModule
        // for id 0.
        return PartyModule.getInstance().getParty(getDatabasePlayer().getPartyId());
    }

    public void setSettings(SettingsObject settings) {
        this.settings = settings;
    }

    @Override
    public void connect(String server) {
        // Console instances cannot connect anywhere.
        if(isConsole) return;
        // Throttles per server. The first call uses the server's task for 20L, sends a notice and
        // connects. While that task is blocked, a second task sends a single "wait" message and is
        // used for 20L as well, so further calls during its block send nothing.
        if(this.getDelayedActionTask(stringTable[intTable[35]]+server).isBlocked()) {
            if(!this.getDelayedActionTask(stringTable[intTable[36]]+server+stringTable[intTable[37]]).isBlocked()) {
                this.getDelayedActionTask(stringTable[intTable[38]]+server+stringTable[intTable[39]]).use(20L);
                this.sendMessage(this.getPrefix()+ stringTable[intTable[40]]);
            }
        }else{
            this.getDelayedActionTask(stringTable[intTable[41]]+server).use(20L);
            this.sendMessage(this.getPrefix()+ stringTable[intTable[42]]+server+stringTable[intTable[43]]);
            // Asynchronous. Any exception from the service lookup or the connect call is reported
            // to the player with a failure message.
            this.getCloudPlayer(cloudPlayer -> {
                try {
                    cloudPlayer.connect(Core.getInstance().getCloudUtils().getCloudService(server));
                }catch (Exception e){
                    this.sendMessage(this.getPrefix()+stringTable[intTable[137]]+server+stringTable[intTable[138]]);
                }
            });
        }
    }

    @Override
    public void connect(ICloudService server) {
        if(isConsole) return;
        // A blocking lookup. When no current server is known, the call returns without a message.
        ICloudService currentServer = this.getServer();
        if(currentServer == null) return;
        // Connecting to the current server sends a notice instead of a connect request.
        if(server.equals(currentServer)) {
            this.sendMessage(this.getPrefix()+ stringTable[intTable[32]]);
            return;
        }
        this.sendMessage(this.getPrefix()+ stringTable[intTable[33]]+server.getName()+stringTable[intTable[34]]);
        this.getCloudPlayer(cloudPlayer -> cloudPlayer.connect(server));
    }

    @Override
    public DelayedActionTask getDelayedActionTask(@NonNull String id) {
        // Creates a task on the first request for an id and returns that same task for the id
        // afterwards.
        if(this.delayedActionTasks.containsKey(id))
            return this.delayedActionTasks.get(id);
        DelayedActionTask task = new DelayedActionTask(this, id);
        this.delayedActionTasks.put(id, task);
        return task;
    }

    public void isOnlineAltAccount(Consumer<Boolean> callback) {
        // Delegates to AntiAltModule and passes its answer on unchanged.
        Core.getInstance().getModuleHandler().get(AntiAltModule.class).isAlt(this.uniqueId, alt -> {
            callback.accept(alt);
        });
    }

    /**
     * Replaces the whole map, so tasks that are running keep using their own state.
     */
    public void setDelayedActionTasks(HashMap<String, DelayedActionTask> delayedActionTasks) {
        this.delayedActionTasks = delayedActionTasks;
    }

    public void queueMessage(LanguagePerformer<LanguageChatMessage> performer) {
        // BungeeCord sends the performer's result at once. Bukkit and Spigot queue it through the
        // Bukkit wrapper with no callback, and other environments do nothing.
        switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD:
                this.sendMessage(performer.perform()); break;
            case BUKKIT: case SPIGOT:  this.bukkit().queueMessage(performer, null); break;
        }
    }

    public void queueMessage(LanguagePerformer<LanguageChatMessage> performer, Consumer<String[]> messages) {
        switch (Core.getInstance().getEnvironment()) {
            case BUNGEECORD:
                // On BungeeCord the messages consumer is never called; only Bukkit and Spigot pass
                // it on.
                this.sendMessage(performer.perform()); break;
            case BUKKIT: case SPIGOT:  this.bukkit().queueMessage(performer, messages); break;
        }
    }

    public void performByCloud(boolean onProxy, String command) {
        // Does nothing unless the cloud reports the player connected; the packet then goes to the
        // proxy or to the current server.
        if(!this.isConnected()) return;
        PlayerPerformCommandPacket packet = new PlayerPerformCommandPacket();
        packet.setUniqueId(this.getUniqueId());
        packet.setCommand(command);
        packet.sendPacket(onProxy ? this.getProxy() : this.getServer());
    }

    public String getLanguageTextValue(LanguageKey<LanguageTextValue> key) {
        // Applies the key's own placeholders first and then replacePlaceholder, so the result
        // carries both language and player values.
        LanguageTextValue textValue = this.getLanguage().getTextValue(key);
        textValue.addPlaceholderProvider(key.getPlaceholderProvider());
        String text = textValue.replace(this, textValue.getValue());
        return replacePlaceholder(text);
    }

    public void getLanguageTextValue(LanguageKey<LanguageTextValue> key, Consumer<String> callback) {
        // Resolves the text on an async task and hands the result to the callback through
        // Core.runTask.
        Core.getInstance().runTaskAsync(() -> {
            String value = this.getLanguageTextValue(key);
            Core.getInstance().runTask(() -> callback.accept(value));
        });
    }

    public void playReplay(String replayId) {
        // The replay check runs only inside the queueMessage callback, which the Bukkit and Spigot
        // paths pass on; on BungeeCord only the first message is sent.
        this.queueMessage(() -> LanguageChatMessage.builder(stringTable[intTable[135]]).setDefaultChatMessage(new PlayerText().prefix().text(stringTable[intTable[136]])).build(), (message) -> {
            Core.getInstance().runTaskAsync(() -> {
                // The replay lookup runs on an async task. When the replay id is unknown, a second
                // message is queued and nothing else happens.
                if(!ReplayModule.getInstance().getDatabaseProvider().exist(replayId)) {
                    this.queueMessage(() -> LanguageChatMessage.builder(stringTable[intTable[133]]).setDefaultChatMessage(new PlayerText().text(stringTable[intTable[134]])).build());
                    return;
                }
                // The play packet is sent right after the connect request, without waiting for the
                // player to arrive on the replay server.
                this.connect(ReplayModule.getInstance().getReplayServer());
                ReplayPlayChannelPacket packet = new ReplayPlayChannelPacket();
                packet.setUniqueId(this.uniqueId);
                packet.setReplayId(replayId);
                packet.sendPacket(ReplayModule.getInstance().getReplayServer());
            });
        });
    }

    public int getJoinMeTokens() {
        return this.getDatabasePlayer().getJoinMeTokens();
    }

    public void setJoinMeTokens(int joinMeTokens) {
        // Unlike setCoins, this pushes the changed field through updateCache at once.
        this.getDatabasePlayer().setJoinMeTokens(joinMeTokens);
        this.getDatabasePlayer().updateCache(stringTable[intTable[45]]);
    }

    public void removeJoinMeTokens(int joinMeTokens) {
        // Clamped at zero: 5 tokens minus 8 stores intTable[0], which is 0.
        if(this.getDatabasePlayer().getJoinMeTokens() - joinMeTokens < 0) this.setJoinMeTokens(intTable[0]);
        else this.setJoinMeTokens(this.getJoinMeTokens() - joinMeTokens);
    }

    public void addJoinMeTokens(int joinMeTokens) {
        // Goes through setJoinMeTokens, so the sum is pushed through updateCache as well.
        this.setJoinMeTokens(this.getJoinMeTokens() + joinMeTokens);
    }

    public void removeSavedInventoryCache() {
        // Clearing the document makes isSavedInventoryCached false, and getSavedInventory returns
        // null until it is reloaded.
        this.redisSavedInventory.setDocumentObject(null);
    }

    public void removeDatabasePlayerCache() {
        // After this, getDatabasePlayer returns null and most data getters throw until the
        // document is loaded again.
        this.redisPlayer.setDocumentObject(null);
    }

    @Override
    public void sendLobby() {
        // Resolves the cloud player, possibly asynchronously, and then sends it to a lobby.
        this.getCloudPlayer(ICloudPlayer::sendToLobby);
    }

    public void removeStatisticsCache() {
        this.redisStatistics.setDocumentObject(null);
    }

    public void removePunishmentPlayerCache() {
        this.redisPunishmentPlayer.setDocumentObject(null);
    }

    public void removeServerSettingsCache() {
        // Swaps in a new map, so getServerSettings builds fresh objects on the next request.
        this.cachedServerSettings = new HashMap<>();
    }

    public void removeFriendsCache() {
        this.redisFriends.setDocumentObject(null);
    }

    public void forceLoad(){
        // Loads the player, statistics, friends and saved-inventory documents from the database
        // adapters by UUID and overwrites whatever the wrappers held; the punishment document is
        // not loaded here.
        redisPlayer.setDocumentObject(Core.getInstance().getAdapterHandler().getPlayerAdapter().getModel(Finder.uniqueIdFinder(stringTable[intTable[5]], uniqueId)));
        redisStatistics.setDocumentObject(Core.getInstance().getAdapterHandler().getStatisticsAdapter().getModel(Finder.uniqueIdFinder(stringTable[intTable[6]], uniqueId)));
        redisFriends.setDocumentObject(Core.getInstance().getAdapterHandler().getFriendsAdapter().getModel(Finder.uniqueIdFinder(stringTable[intTable[7]], uniqueId)));
        redisSavedInventory.setDocumentObject(Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().getModel(Finder.uniqueIdFinder(stringTable[intTable[8]], getUniqueId())));
    }

    @Override
    public ServerSettingsObject getServerSettings(String server) {
        // Creates each server's object on first request and returns that same instance until
        // removeServerSettingsCache.
        if(!this.cachedServerSettings.containsKey(server))
            this.cachedServerSettings.put(server, new ServerSettingsObject(server, this));
        return this.cachedServerSettings.get(server);
    }

    @Override
    public Language getLanguage() {
        if(isNull(this.cachedLanguage)) {
            // When this settings key is missing, stores 1 under another table key before reading
            // the language code.
            if(!this.getDatabasePlayer().getSettings().containsKey(stringTable[intTable[1]])) {
                this.getDatabasePlayer().getSettings().append(stringTable[intTable[3]], intTable[1]);
            }
            int language = CastUtils.getInteger(stringTable[intTable[4]], this.getDatabasePlayer().getSettings());
            this.cachedLanguage = Language.getLanguage(language);
        }
        // Falls back to Language.getDefault() when the stored code maps to no language. This null
        // result is not cached, so the code is resolved again on the next call.
        if(isNull(this.cachedLanguage))
            return Language.getDefault();
        return this.cachedLanguage;
    }

    /**
     * Builds an array of intTable[141], which is 140 entries, and fills each entry from one of
     * three decoders. A decoder that fails returns null, so that entry stays null.
     */
    private static void initStringTable() {
        stringTable = new String[intTable[141]];
        stringTable[intTable[0]] = decryptWithDigestKey("", "");
        stringTable[intTable[1]] = decryptDes("", "");
        stringTable[intTable[3]] = decryptWithDigestKey("", "");
        stringTable[intTable[4]] = decryptDes("", "");
        stringTable[intTable[5]] = decodeXor("", "");
        stringTable[intTable[6]] = decryptWithDigestKey("", "");
        stringTable[intTable[7]] = decryptDes("", "");
        stringTable[intTable[8]] = decryptWithDigestKey("", "");
        stringTable[intTable[9]] = decryptDes("", "");
        stringTable[intTable[10]] = decryptWithDigestKey("", "");
        stringTable[intTable[11]] = decodeXor("", "");
        stringTable[intTable[12]] = decodeXor("", "");
        // intTable[2] is 12, so this fills position 12, while the line above, through
        // intTable[12], fills position 11.
        stringTable[intTable[2]] = decodeXor("", "");
        stringTable[intTable[13]] = decryptWithDigestKey("", "");
        stringTable[intTable[14]] = decodeXor("", "");
        stringTable[intTable[15]] = decryptWithDigestKey("", "");
        stringTable[intTable[16]] = decodeXor("", "");
        stringTable[intTable[17]] = decryptDes("", "");
        stringTable[intTable[18]] = decodeXor("", "");
        stringTable[intTable[19]] = decodeXor("", "");
        stringTable[intTable[20]] = decodeXor("", "");
        stringTable[intTable[21]] = decodeXor("", "");
        stringTable[intTable[22]] = decryptDes("", "");
        stringTable[intTable[23]] = decryptDes("", "");
        stringTable[intTable[24]] = decryptWithDigestKey("", "");
        stringTable[intTable[25]] = decryptWithDigestKey("", "");
        stringTable[intTable[26]] = decryptWithDigestKey("", "");
        stringTable[intTable[27]] = decryptDes("", "");
        stringTable[intTable[28]] = decryptWithDigestKey("", "");
        stringTable[intTable[29]] = decodeXor("", "");
        stringTable[intTable[30]] = decryptWithDigestKey("", "");
        stringTable[intTable[31]] = decryptWithDigestKey("", "");
        stringTable[intTable[32]] = decryptDes("", "");
        stringTable[intTable[33]] = decodeXor("", "");
        stringTable[intTable[34]] = decryptWithDigestKey("", "");
        stringTable[intTable[35]] = decryptWithDigestKey("", "");
        stringTable[intTable[36]] = decryptWithDigestKey("", "");
        stringTable[intTable[37]] = decryptDes("", "");
        stringTable[intTable[38]] = decryptDes("", "");
        stringTable[intTable[39]] = decryptWithDigestKey("", "");
        stringTable[intTable[40]] = decryptWithDigestKey("", "");
        stringTable[intTable[41]] = decryptWithDigestKey("", "");
        stringTable[intTable[42]] = decryptDes("", "");
        stringTable[intTable[43]] = decryptDes("", "");
        stringTable[intTable[44]] = decryptWithDigestKey("", "");
        stringTable[intTable[45]] = decryptWithDigestKey("", "");
        stringTable[intTable[46]] = decryptDes("", "");
        stringTable[intTable[47]] = decodeXor("", "");
        stringTable[intTable[48]] = decodeXor("", "");
        stringTable[intTable[49]] = decodeXor("", "");
        stringTable[intTable[50]] = decryptWithDigestKey("", "");
        stringTable[intTable[51]] = decryptWithDigestKey("", "");
        stringTable[intTable[52]] = decryptDes("", "");
        stringTable[intTable[53]] = decryptDes("", "");
        stringTable[intTable[54]] = decryptWithDigestKey("", "");
        stringTable[intTable[55]] = decryptDes("", "");
        stringTable[intTable[56]] = decryptWithDigestKey("", "");
        stringTable[intTable[57]] = decodeXor("", "");
        stringTable[intTable[58]] = decodeXor("", "");
        stringTable[intTable[59]] = decryptWithDigestKey("", "");
        stringTable[intTable[60]] = decryptWithDigestKey("", "");
        stringTable[intTable[61]] = decryptWithDigestKey("", "");
        stringTable[intTable[62]] = decryptDes("", "");
        stringTable[intTable[63]] = decryptWithDigestKey("", "");
        stringTable[intTable[64]] = decryptWithDigestKey("", "");
        stringTable[intTable[65]] = decryptWithDigestKey("", "");
        stringTable[intTable[66]] = decryptWithDigestKey("", "");
        stringTable[intTable[67]] = decryptDes("", "");
        stringTable[intTable[68]] = decryptDes("", "");
        stringTable[intTable[69]] = decryptWithDigestKey("", "");
        stringTable[intTable[70]] = decodeXor("", "");
        stringTable[intTable[71]] = decryptWithDigestKey("", "");
        stringTable[intTable[72]] = decryptWithDigestKey("", "");
        stringTable[intTable[73]] = decodeXor("", "");
        stringTable[intTable[74]] = decryptWithDigestKey("", "");
        // Slot 75 is skipped because intTable[75] is the number 99999999, not a position, and slot
        // 76 maps to position 75.
        stringTable[intTable[76]] = decryptWithDigestKey("", "");
        stringTable[intTable[77]] = decodeXor("", "");
        stringTable[intTable[78]] = decodeXor("", "");
        stringTable[intTable[79]] = decryptDes("", "");
        stringTable[intTable[80]] = decodeXor("", "");
        stringTable[intTable[81]] = decryptDes("", "");
        stringTable[intTable[82]] = decryptWithDigestKey("", "");
        stringTable[intTable[83]] = decryptDes("", "");
        stringTable[intTable[84]] = decodeXor("", "");
        stringTable[intTable[85]] = decryptDes("", "");
        stringTable[intTable[86]] = decryptWithDigestKey("", "");
        stringTable[intTable[87]] = decryptDes("", "");
        stringTable[intTable[88]] = decodeXor("", "");
        stringTable[intTable[89]] = decodeXor("", "");
        stringTable[intTable[90]] = decryptDes("", "");
        stringTable[intTable[91]] = decodeXor("", "");
        stringTable[intTable[92]] = decodeXor("", "");
        stringTable[intTable[93]] = decryptDes("", "");
        stringTable[intTable[94]] = decryptWithDigestKey("", "");
        stringTable[intTable[95]] = decryptWithDigestKey("", "");
        stringTable[intTable[96]] = decryptWithDigestKey("", "");
        stringTable[intTable[97]] = decryptDes("", "");
        stringTable[intTable[98]] = decryptWithDigestKey("", "");
        stringTable[intTable[99]] = decryptWithDigestKey("", "");
        stringTable[intTable[100]] = decryptDes("", "");
        stringTable[intTable[101]] = decodeXor("", "");
        stringTable[intTable[102]] = decryptDes("", "");
        stringTable[intTable[103]] = decodeXor("", "");
        stringTable[intTable[104]] = decodeXor("", "");
        stringTable[intTable[105]] = decryptWithDigestKey("", "");
        stringTable[intTable[106]] = decodeXor("", "");
        stringTable[intTable[107]] = decodeXor("", "");
        stringTable[intTable[108]] = decryptDes("", "");
        stringTable[intTable[109]] = decodeXor("", "");
        stringTable[intTable[110]] = decodeXor("", "");
        stringTable[intTable[111]] = decryptDes("", "");
        stringTable[intTable[112]] = decodeXor("", "");
        stringTable[intTable[113]] = decodeXor("", "");
        stringTable[intTable[114]] = decryptWithDigestKey("", "");
        stringTable[intTable[115]] = decryptWithDigestKey("", "");
        stringTable[intTable[116]] = decryptDes("", "");
        stringTable[intTable[117]] = decryptWithDigestKey("", "");
        stringTable[intTable[118]] = decryptDes("", "");
        stringTable[intTable[119]] = decryptDes("", "");
        stringTable[intTable[120]] = decryptWithDigestKey("", "");
        stringTable[intTable[121]] = decryptDes("", "");
        stringTable[intTable[122]] = decryptDes("", "");
        stringTable[intTable[123]] = decryptWithDigestKey("", "");
        stringTable[intTable[124]] = decryptWithDigestKey("", "");
        stringTable[intTable[125]] = decodeXor("", "");
        stringTable[intTable[126]] = decryptWithDigestKey("", "");
        stringTable[intTable[127]] = decodeXor("", "");
        stringTable[intTable[128]] = decryptWithDigestKey("", "");
        stringTable[intTable[129]] = decryptDes("", "");
        stringTable[intTable[130]] = decodeXor("", "");
        stringTable[intTable[131]] = decryptDes("", "");
        stringTable[intTable[132]] = decryptDes("", "");
        stringTable[intTable[133]] = decryptWithDigestKey("", "");
        stringTable[intTable[134]] = decodeXor("", "");
        stringTable[intTable[135]] = decryptDes("", "");
        stringTable[intTable[136]] = decryptDes("", "");
        stringTable[intTable[137]] = decodeXor("", "");
        stringTable[intTable[138]] = decryptDes("", "");
        stringTable[intTable[139]] = decodeXor("", "");
        stringTable[intTable[140]] = decodeXor("", "");
    }

    public static APIPlayer getConsole() {
        // Goes through the registry, so every caller shares one console instance once it exists.
        return APIPlayer.get(SenderUtils.CORE_UNIQUE_ID);
    }

    /**
     * Returns the registered instance for the UUID, or builds a new one, which registers itself
     * during construction.
     */
    public static APIPlayer get(@NonNull UUID uniqueId) {
        if(isNull(uniqueId)) return null;

        if(players.containsKey(uniqueId)) {
            return players.get(uniqueId);
        }

        return new APIPlayer(uniqueId);

    }

    /**
     * Small predicates used by the null checks throughout the class.
     */
    private static boolean isNull(Object object) { return object == null; }
    private static boolean isGreaterThan(int number1, int number2) { return number1 > number2; }
    private static boolean isNotNull(Object object) { return object != null; }
    private static boolean isLessThan(int number1, int number2) { return number1 < number2; }
    private static boolean isSameReference(Object object1, Object object2) { return object1 == object2; }
    private static boolean isNegative(int number) { return number < 0; }

    private static void initIntTable() {
        // 142 entries, one more than the highest slot that is read, intTable[141].
        intTable = new int[142];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 12;
        intTable[3] = 2;
        intTable[4] = 3;
        intTable[5] = 4;
        intTable[6] = 5;
        intTable[7] = 6;
        intTable[8] = 7;
        intTable[9] = 8;
        intTable[10] = 9;
        intTable[11] = 10;
        intTable[12] = 11;
        intTable[13] = 13;
        intTable[14] = 14;
        intTable[15] = 15;
        intTable[16] = 16;
        intTable[17] = 17;
        intTable[18] = 18;
        intTable[19] = 19;
        intTable[20] = 20;
        intTable[21] = 21;
        intTable[22] = 22;
        intTable[23] = 23;
        intTable[24] = 24;
        intTable[25] = 25;
        intTable[26] = 26;
        intTable[27] = 27;
        intTable[28] = 28;
        intTable[29] = 29;
        intTable[30] = 30;
        intTable[31] = 31;
        intTable[32] = 32;
        intTable[33] = 33;
        intTable[34] = 34;
        intTable[35] = 35;
        intTable[36] = 36;
        intTable[37] = 37;
        intTable[38] = 38;
        intTable[39] = 39;
        intTable[40] = 40;
        intTable[41] = 41;
        intTable[42] = 42;
        intTable[43] = 43;
        intTable[44] = 44;
        intTable[45] = 45;
        intTable[46] = 46;
        intTable[47] = 47;
        intTable[48] = 48;
        intTable[49] = 49;
        intTable[50] = 50;
        intTable[51] = 51;
        intTable[52] = 52;
        intTable[53] = 53;
        intTable[54] = 54;
        intTable[55] = 55;
        intTable[56] = 56;
        intTable[57] = 57;
        intTable[58] = 58;
        intTable[59] = 59;
        intTable[60] = 60;
        intTable[61] = 61;
        intTable[62] = 62;
        intTable[63] = 63;
        intTable[64] = 64;
        intTable[65] = 65;
        intTable[66] = 66;
        intTable[67] = 67;
        intTable[68] = 68;
        intTable[69] = 69;
        intTable[70] = 70;
        intTable[71] = 71;
        intTable[72] = 72;
        intTable[73] = 73;
        intTable[74] = 74;
        // Used by reloadRank as the starting upper bound for rank sort values, not as an array
        // position.
        intTable[75] = 99999999;
        intTable[76] = 75;
        intTable[77] = 76;
        intTable[78] = 77;
        intTable[79] = 78;
        intTable[80] = 79;
        intTable[81] = 80;
        intTable[82] = 81;
        intTable[83] = 82;
        intTable[84] = 83;
        intTable[85] = 84;
        intTable[86] = 85;
        intTable[87] = 86;
        intTable[88] = 87;
        intTable[89] = 88;
        intTable[90] = 89;
        intTable[91] = 90;
        intTable[92] = 91;
        intTable[93] = 92;
        intTable[94] = 93;
        intTable[95] = 94;
        intTable[96] = 95;
        intTable[97] = 96;
        intTable[98] = 97;
        intTable[99] = 98;
        intTable[100] = 99;
        intTable[101] = 100;
        intTable[102] = 101;
        intTable[103] = 102;
        intTable[104] = 103;
        intTable[105] = 104;
        intTable[106] = 105;
        intTable[107] = 106;
        intTable[108] = 107;
        intTable[109] = 108;
        intTable[110] = 109;
        intTable[111] = 110;
        intTable[112] = 111;
        intTable[113] = 112;
        intTable[114] = 113;
        intTable[115] = 114;
        intTable[116] = 115;
        intTable[117] = 116;
        intTable[118] = 117;
        intTable[119] = 118;
        intTable[120] = 119;
        intTable[121] = 120;
        intTable[122] = 121;
        intTable[123] = 122;
        intTable[124] = 123;
        intTable[125] = 124;
        intTable[126] = 125;
        intTable[127] = 126;
        intTable[128] = 127;
        intTable[129] = 128;
        intTable[130] = 129;
        intTable[131] = 130;
        intTable[132] = 131;
        intTable[133] = 132;
        intTable[134] = 133;
        intTable[135] = 134;
        intTable[136] = 135;
        intTable[137] = 136;
        intTable[138] = 137;
        intTable[139] = 138;
        intTable[140] = 139;
        intTable[141] = 140;
    }

    /**
     * Hashes the key, builds a DES key from the hash, Base64-decodes the input, decrypts it and
     * reads the bytes as UTF-8. Any exception is printed and null is returned.
     */
    private static String decryptDes(String crypted_text, String key) {
        try {

            MessageDigest md = MessageDigest.getInstance("");
            byte[] digestOfPassword = md.digest(key.getBytes(StandardCharsets.UTF_8));
            // intTable[9] is 8, which matches the 8-byte key size that DES expects; the rest of
            // the hash is dropped.
            byte[] keyBytes = Arrays.copyOf(digestOfPassword, intTable[9]);

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");

            Cipher cipher = Cipher.getInstance("DES");
            // intTable[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[3], secretKey);

            byte[] plainTextBytes = cipher.doFinal(Base64.getDecoder().decode(crypted_text.getBytes(StandardCharsets.UTF_8)));

            return new String(plainTextBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String text,
                                    String key) {
        // Base64-decodes the input to text, then XORs each character with the key character at its
        // position modulo the key length.
        text = new String(Base64.getDecoder().decode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();

        char[] keyChars = key.toCharArray();

        int keyIndex = intTable[0];
        int modulo;
        for(char c : text.toCharArray()) {
            // With a key of length 3, the character at index 4 uses keyChars[1], since 4 % 3 is 1.
            modulo = keyIndex % keyChars.length;
            char keyPart = keyChars[(modulo)];
            out.append((char) (c ^ keyPart));
            keyIndex++;
        }

        return String.valueOf(out);
    }

    /**
     * Uses the whole hash of keyWord as key bytes, Base64-decodes the input, decrypts it and
     * returns the UTF-8 text, or null after printing any exception.
     */
    private static String decryptWithDigestKey(String cipherText, String keyWord) {
        try {
            SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(keyWord.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // intTable[3] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[3], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
