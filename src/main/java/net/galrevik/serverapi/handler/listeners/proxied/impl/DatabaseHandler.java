/*
 * Loads or creates a connecting player's stored records on the proxy and mirrors them into
 * Redis-backed caches on the player's handle, then, shortly after disconnect, writes cached
 * records back and drops the caches. onPostJoin handles five record types in a fixed sequence
 * (punishment, player, friends, statistics, saved inventory), each through an exists check
 * followed by getModel or createModel keyed on the player's unique id. It adjusts the player
 * record, then hands each record to its Redis wrapper. Field keys and several numeric arguments
 * come from two static tables filled at class load; the int table must be built first because it
 * sizes and indexes the string table.
 */
package net.galrevik.serverapi.handler.listeners.proxied.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.inventory.SavedInventory;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.modules.clan.model.RedisClan;
import net.galrevik.modules.clan.packet.ClanUpdatePacket;
import net.galrevik.modules.discord.utils.DiscordLogger;
import net.galrevik.modules.forum.ForumModule;
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.handler.listeners.proxied.ProxiedHandler;
import net.galrevik.serverapi.language.Language;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.ProxiedAPIPlayer;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.DefaultConstants;
import net.galrevik.serverapi.utils.common.MathUtils;
import net.galrevik.serverapi.utils.common.StringUtils;

import org.bson.Document;

/**
 * Holds no instance fields, so everything that must survive from join to disconnect lives on the
 * ProxiedAPIPlayer handle and its Redis wrappers.
 */
public class DatabaseHandler extends ProxiedHandler {

    /**
     * Runs the join pipeline in the calling thread. Each record costs two adapter calls, an exists
     * check and then a load or a create. The forum rename is the only step handed to an async
     * task.
     */
    @Override
    public void onPostJoin(ProxiedPlayer proxiedPlayer, PostLoginEvent event) {

        // Captured once, so a new player's last login, last disconnect and first login carry the
        // same value. The IP-history keys below read the clock again and can differ from it by a
        // few milliseconds.
        final long now = System.currentTimeMillis();

        PunishmentPlayer punishmentPlayer;

        // Get-or-create pattern used for every record: look up by unique id, and on a miss build
        // an empty model and persist it at once so later joins take the load branch. Each finder
        // takes its field name from its own stringConstants slot, so the slots must stay in step
        // with the stored schema.
        if (!Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().exists(Finder.uniqueIdFinder(stringConstants[intConstants[0]], proxiedPlayer.getUniqueId()))) {
            punishmentPlayer = new PunishmentPlayer();
            punishmentPlayer.setUniqueId((proxiedPlayer.getUniqueId()));
            Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().createModel(punishmentPlayer);
        } else {
            punishmentPlayer = Core.getInstance().getAdapterHandler().getPunishmentPlayerAdapter().getModel(Finder.uniqueIdFinder(stringConstants[intConstants[1]], proxiedPlayer.getUniqueId()));
        }

        DatabasePlayer databasePlayer;

        // A returning player's record is refreshed in place and written back with updateModel. A
        // first join takes the else branch and builds the whole record from defaults.
        if (Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(stringConstants[intConstants[2]], proxiedPlayer.getUniqueId()))) {
            databasePlayer = Core.getInstance().getAdapterHandler().getPlayerAdapter().getModel(Finder.uniqueIdFinder(stringConstants[intConstants[3]], proxiedPlayer.getUniqueId()));

            // A stored name that differs from the live one means the account was renamed since its
            // last visit. The old name is removed from the command manager's set using the stored
            // value, which is why setPlayerName comes last.
            if(!databasePlayer.getPlayerName().equals(proxiedPlayer.getName())){
                Core.getInstance().bungee().getCommandManager().getPlayers().remove(databasePlayer.getPlayerName());
                Core.getInstance().bungee().getCommandManager().getPlayers().add(proxiedPlayer.getName());
                DiscordLogger.log(
                        null,
                        stringConstants[intConstants[4]] + DefaultConstants.NETWORK_NAME,
                        stringConstants[intConstants[5]] + databasePlayer.getPlayerName() + stringConstants[intConstants[6]] + proxiedPlayer.getName()
                );
                // Queued asynchronously so the forum call cannot hold up the login. It reads the
                // live proxied name, not the record.
                Core.getInstance().runTaskAsync(() -> {
                    ForumModule.getInstance().updateName(proxiedPlayer.getUniqueId(), proxiedPlayer.getName());
                });
                databasePlayer.setPlayerName(proxiedPlayer.getName());
            }
            // The clan id is kept if the clan is in the module cache or still present in the clan
            // collection. The cache is checked first, so the database is queried only on a cache
            // miss. Otherwise the id is set to intConstants[0], the same value the party id gets
            // below.
            if (!ClanModule.getInstance().getCachedClans().containsKey(databasePlayer.getClanId())
                    && !Core.getInstance().getAdapterHandler().getClanAdapter().exists(Finder.integerFinder(stringConstants[intConstants[7]], databasePlayer.getClanId()))) {
                databasePlayer.setClanId(intConstants[0]);
            }
            // A returning player's party id is reset on every join.
            databasePlayer.setPartyId(intConstants[0]);
            // Host address string of the connection; it becomes the current IP and, if new, an
            // IP-history entry.
            String currentIp = proxiedPlayer.getAddress().getAddress().getHostAddress();
            databasePlayer.setCurrentIpAddress(currentIp);
            databasePlayer.setLastLogin(now);
            // The IP history maps a millisecond timestamp string to an address. Checking values
            // instead of keys keeps one entry per address. A player returning from a known IP adds
            // nothing, while a new IP adds one entry keyed by when it was first seen.
            if (!databasePlayer.getIpAddresses().containsValue(currentIp)) {
                databasePlayer.getIpAddresses().append(String.valueOf(System.currentTimeMillis()), currentIp);
            }
            // Fills a missing setting from APIPlayer.DEFAULT_PLAYER_VALUES. If the setting exists
            // but the value read through CastUtils fails Language.exists, a default is appended
            // instead. Document.append replaces an existing key rather than adding a duplicate.
            if (!databasePlayer.getSettings().containsKey(stringConstants[intConstants[8]])) {
                databasePlayer.getSettings().append(stringConstants[intConstants[9]],
                        APIPlayer.DEFAULT_PLAYER_VALUES.getInteger(stringConstants[intConstants[10]]));
            } else if (!Language.exists(CastUtils.getInteger(stringConstants[intConstants[11]], databasePlayer.getSettings()))) {
                databasePlayer.getSettings().append(stringConstants[intConstants[12]],
                        APIPlayer.DEFAULT_PLAYER_VALUES.getInteger(stringConstants[intConstants[13]]));
            }
            // A record with an empty nick profile gets a fresh one, built the same way as for a
            // new player. Its parts are a random string from StringUtils.ALL, with a length drawn
            // between intConstants[3] and intConstants[9]. Next come a fixed string and four
            // booleans, each made by comparing a table entry with zero.
            if (databasePlayer.getNickProfile().isEmpty()) {
                databasePlayer.setNickProfile(new Document()
                        .append(stringConstants[intConstants[14]], StringUtils.randomString(StringUtils.ALL, MathUtils.randomInt(intConstants[3], intConstants[9])))
                        .append(stringConstants[intConstants[15]], stringConstants[intConstants[16]])
                        .append(stringConstants[intConstants[17]], intConstants[0] != 0)
                        .append(stringConstants[intConstants[18]], intConstants[0] != 0)
                        .append(stringConstants[intConstants[19]], intConstants[0] != 0)
                        .append(stringConstants[intConstants[20]], intConstants[1] != 0)
                );
            }
            // Persists the refreshed record. The third argument is a boolean derived from
            // intConstants[0] in the same way as the profile flags.
            Core.getInstance().getAdapterHandler().getPlayerAdapter().updateModel(Finder.uniqueIdFinder(stringConstants[intConstants[21]], proxiedPlayer.getUniqueId()), databasePlayer, intConstants[0] != 0);
        } else {
            // A first join creates every sub-document here. The returning-player branch calls
            // getIpAddresses, getSettings and getNickProfile directly, with no null checks, on
            // later joins.
            databasePlayer = new DatabasePlayer();
            databasePlayer.setUniqueId(proxiedPlayer.getUniqueId());
            databasePlayer.setPlayerName(proxiedPlayer.getName());
            databasePlayer.setCurrentIpAddress(proxiedPlayer.getAddress().getAddress().getHostAddress());
            // The IP history starts with a single entry, keyed by the current time in
            // milliseconds.
            databasePlayer.setIpAddresses(new Document(String.valueOf(System.currentTimeMillis()), proxiedPlayer.getAddress().getAddress().getHostAddress()));
            databasePlayer.setAchievements(new Document());
            databasePlayer.setNickProfile(new Document()
                    .append(stringConstants[intConstants[22]], StringUtils.randomString(StringUtils.ALL, MathUtils.randomInt(intConstants[3], intConstants[9])))
                    .append(stringConstants[intConstants[23]], stringConstants[intConstants[24]])
                    .append(stringConstants[intConstants[25]], intConstants[0] != 0)
                    .append(stringConstants[intConstants[26]], intConstants[0] != 0)
                    .append(stringConstants[intConstants[27]], intConstants[0] != 0)
                    .append(stringConstants[intConstants[28]], intConstants[1] != 0)
            );
            // Each setting is copied from APIPlayer.DEFAULT_PLAYER_VALUES with the typed getter
            // that matches its default. The last one is taken from DefaultConstants.SERVER_MOTTO
            // instead.
            databasePlayer.setSettings(new Document()
                    .append(stringConstants[intConstants[29]], APIPlayer.DEFAULT_PLAYER_VALUES.getBoolean(stringConstants[intConstants[30]]))
                    .append(stringConstants[intConstants[31]], APIPlayer.DEFAULT_PLAYER_VALUES.getBoolean(stringConstants[intConstants[32]]))
                    .append(stringConstants[intConstants[33]], APIPlayer.DEFAULT_PLAYER_VALUES.getBoolean(stringConstants[intConstants[34]]))
                    .append(stringConstants[intConstants[35]], APIPlayer.DEFAULT_PLAYER_VALUES.getInteger(stringConstants[intConstants[36]]))
                    .append(stringConstants[intConstants[37]], APIPlayer.DEFAULT_PLAYER_VALUES.getString(stringConstants[intConstants[38]]))
                    .append(stringConstants[intConstants[39]], APIPlayer.DEFAULT_PLAYER_VALUES.getString(stringConstants[intConstants[40]]))
                    .append(stringConstants[intConstants[41]], APIPlayer.DEFAULT_PLAYER_VALUES.getString(stringConstants[intConstants[42]]))
                    .append(stringConstants[intConstants[43]], APIPlayer.DEFAULT_PLAYER_VALUES.getString(stringConstants[intConstants[44]]))
                    .append(stringConstants[intConstants[45]], APIPlayer.DEFAULT_PLAYER_VALUES.getString(stringConstants[intConstants[46]]))
                    .append(stringConstants[intConstants[47]], APIPlayer.DEFAULT_PLAYER_VALUES.getBoolean(stringConstants[intConstants[48]]))
                    .append(stringConstants[intConstants[49]], APIPlayer.DEFAULT_PLAYER_VALUES.getBoolean(stringConstants[intConstants[50]]))
                    .append(stringConstants[intConstants[51]], APIPlayer.DEFAULT_PLAYER_VALUES.getInteger(stringConstants[intConstants[52]]))
                    .append(stringConstants[intConstants[53]], DefaultConstants.SERVER_MOTTO));
            databasePlayer.setLastLogin(now);
            databasePlayer.setLastDisconnect(now);
            databasePlayer.setFirstLogin(now);
            // Verification data starts with one random int drawn between intConstants[55] and
            // intConstants[56]. Those two entries serve only as bounds; no string slot is assigned
            // through them.
            databasePlayer.setVerifications(new Document()
                    .append(stringConstants[intConstants[54]], MathUtils.randomInt(intConstants[55], intConstants[56]))
            );
            Core.getInstance().getAdapterHandler().getPlayerAdapter().createModel(databasePlayer);
            // A new player's name is added to the command manager's set right after creation. A
            // returning player's name is touched there only when it changed.
            Core.getInstance().bungee().getCommandManager().getPlayers().add(databasePlayer.getPlayerName());
        }

        Friends friends;

        if (!Core.getInstance().getAdapterHandler().getFriendsAdapter().exists(Finder.uniqueIdFinder(stringConstants[intConstants[57]], proxiedPlayer.getUniqueId()))) {
            // A missing friends record starts with three empty lists for friends, received and
            // requested, and is stored before use.
            friends = new Friends();
            friends.setUniqueId(proxiedPlayer.getUniqueId());
            friends.setFriendList(new ArrayList<>());
            friends.setReceived(new ArrayList<>());
            friends.setRequested(new ArrayList<>());
            Core.getInstance().getAdapterHandler().getFriendsAdapter().createModel(friends);
        } else {
            friends = Core.getInstance().getAdapterHandler().getFriendsAdapter().getModel(Finder.uniqueIdFinder(stringConstants[intConstants[58]], proxiedPlayer.getUniqueId()));
        }

        Statistics statistics;
        if(!Core.getInstance().getAdapterHandler().getStatisticsAdapter().exists(Finder.uniqueIdFinder(stringConstants[intConstants[59]], proxiedPlayer.getUniqueId()))){
            // A missing statistics record starts with three empty documents, one each for the
            // all-time, day and month buckets.
            statistics = new Statistics();
            statistics.setUniqueId(proxiedPlayer.getUniqueId());
            statistics.setAll(new Document());
            statistics.setDay(new Document());
            statistics.setMonth(new Document());
            Core.getInstance().getAdapterHandler().getStatisticsAdapter().createModel(statistics);
        } else {
            statistics = Core.getInstance().getAdapterHandler().getStatisticsAdapter().getModel(Finder.uniqueIdFinder(stringConstants[intConstants[60]], proxiedPlayer.getUniqueId()));
        }

        SavedInventory savedInventory;
        if(!Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().exists(Finder.uniqueIdFinder(stringConstants[intConstants[61]], proxiedPlayer.getUniqueId()))){
            // SavedInventory.getEmpty supplies the base object. It then gets this player's unique
            // id and an empty data document before being persisted.
            savedInventory = SavedInventory.getEmpty();
            savedInventory.setUniqueId(proxiedPlayer.getUniqueId());
            savedInventory.setData(new Document());
            Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().createModel(savedInventory);
        } else {
            savedInventory = Core.getInstance().getAdapterHandler().getSavedInventoryAdapter().getModel(Finder.uniqueIdFinder(stringConstants[intConstants[62]], proxiedPlayer.getUniqueId()));
        }

        // The API player is looked up by the event player's unique id and rebound to that player.
        // After the language cache reload, every record is given to its Redis wrapper with
        // setDocumentObject, each followed by update.
        ProxiedAPIPlayer apiPlayer = Core.getInstance().bungee().getProxiedAPIPlayer(event.getPlayer().getUniqueId());
        apiPlayer.setProxiedPlayer(event.getPlayer());
        apiPlayer.getHandle().reloadLanguageCache();
        apiPlayer.getHandle().getRedisPlayer().setDocumentObject(databasePlayer);
        apiPlayer.getHandle().getRedisPlayer().update();
        apiPlayer.getHandle().getRedisPunishmentPlayer().setDocumentObject(punishmentPlayer);
        apiPlayer.getHandle().getRedisPunishmentPlayer().update();
        apiPlayer.getHandle().getRedisStatistics().setDocumentObject(statistics);
        apiPlayer.getHandle().getRedisStatistics().update();
        apiPlayer.getHandle().getRedisSavedInventory().setDocumentObject(savedInventory);
        apiPlayer.getHandle().getRedisSavedInventory().update();
        apiPlayer.getHandle().getRedisFriends().setDocumentObject(friends);
        apiPlayer.getHandle().getRedisFriends().update();
        // Loads a clan into the cache only when the player belongs to one and no Redis entry
        // exists for it yet. The Redis clan is fetched by id and its database copy is set on the
        // Clan. Then updateCache runs with UpdateType.ALL. The id is read through the handle, not
        // from the local databasePlayer.
        if(apiPlayer.isInClan() && !ClanModule.getInstance().isRedisClanExists(apiPlayer.getHandle().getDatabasePlayer().getClanId())){
            RedisClan redisClan = ClanModule.getInstance().getRedisClan(apiPlayer.getHandle().getDatabasePlayer().getClanId());
            Clan clan = ClanModule.getInstance().getClan(redisClan.getClanId());
            clan.setDatabaseClan(redisClan.getFromDatabase());
            clan.updateCache(ClanUpdatePacket.UpdateType.ALL);
        }

    }

    /**
     * The work is scheduled with runTaskLater and a delay of 30 rather than done inside the event,
     * so apiPlayer is captured by the task and must still be usable when it runs.
     */
    @Override
    public void onDisconnect(ProxiedAPIPlayer apiPlayer, PlayerDisconnectEvent event) {
        Core.getInstance().runTaskLater(() -> {
            // Stamped when the task runs, so the value trails the real disconnect by the
            // scheduling delay.
            apiPlayer.getHandle().getDatabasePlayer().setLastDisconnect(System.currentTimeMillis());
            // Clears nick state with two booleans built from intConstants[0]. It runs before the
            // saves so any change it makes to the cached player is written out.
            apiPlayer.getHandle().setNicked(intConstants[0] != 0, intConstants[0] != 0);
            // All saves come before any cache removal; removing a cache first would leave nothing
            // to write. The player, punishment, friends and saved-inventory wrappers are saved.
            apiPlayer.getHandle().getRedisPlayer().saveInDatabase();
            apiPlayer.getHandle().getRedisPunishmentPlayer().saveInDatabase();
            apiPlayer.getHandle().getRedisFriends().saveInDatabase();
            apiPlayer.getHandle().getRedisSavedInventory().saveInDatabase();
            // Drops every cache tied to the player, including language, verification and
            // server-settings caches, which have no save step here.
            apiPlayer.getHandle().removeDatabasePlayerCache();
            apiPlayer.getHandle().removeLanguageCache();
            apiPlayer.getHandle().removePunishmentPlayerCache();
            apiPlayer.getHandle().removeStatisticsCache();
            apiPlayer.getHandle().removeFriendsCache();
            apiPlayer.getHandle().removeSavedInventoryCache();
            apiPlayer.getHandle().removeVerificationCache();
            apiPlayer.getHandle().removeServerSettingsCache();
        }, 30L);
    }

    /**
     * Filled once by the static initializer. Every read in this class indexes it through
     * intConstants, never with a literal index.
     */
    private static String[] stringConstants;
    /**
     * Used both as indexes into stringConstants and as direct values such as random bounds, the
     * cipher mode, the key length and the XOR start position; it has 64 entries.
     */
    private static int[] intConstants;

    static {
        // Order matters: initStringConstants sizes its array from intConstants[63], indexes it
        // through intConstants, and its helpers read intConstants. Reversed, it would dereference
        // a null array.
        initIntConstants();
        initStringConstants();
    }

    /**
     * Each entry is computed from a constant expression of XORs, masks, sums or string lengths
     * instead of a literal, and is fixed once the class loads. Entries 1 to 3 are the lengths of
     * one-, two- and three-space strings.
     */
    private static void initIntConstants() {
        intConstants = new int[64];
        intConstants[0] = (0x54 ^ 0x70) & ~(0x9E ^ 0xBA);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 0x8C ^ 0x88;
        intConstants[5] = 0x37 ^ 0x32;
        // Additive operators bind tighter than ^, so each side is summed first and the two sums
        // are then XORed.
        intConstants[6] = 87 + 58 - 1 + 49 ^ 17 + 166 - 176 + 192;
        intConstants[7] = 0x1B ^ 0x1C;
        intConstants[8] = 0x25 ^ 0x2D;
        intConstants[9] = 0x97 ^ 0x9E;
        intConstants[10] = 90 + 150 - 205 + 146 ^ 170 + 125 - 228 + 124;
        intConstants[11] = 68 + 25 - -47 + 40 ^ 135 + 5 - 115 + 166;
        intConstants[12] = 94 + 12 - 19 + 42 ^ 47 + 114 - 81 + 61;
        intConstants[13] = 0x36 ^ 0x3B;
        intConstants[14] = 175 + 71 - 203 + 134 ^ 131 + 166 - 259 + 153;
        intConstants[15] = 0x11 ^ 0x1E;
        intConstants[16] = 0x22 ^ 0x32;
        intConstants[17] = 0xF0 ^ 0x8E ^ 0xDB ^ 0xB4;
        intConstants[18] = 0x14 ^ 0x6;
        intConstants[19] = 0x6C ^ 0x3A ^ 0xC1 ^ 0x84;
        intConstants[20] = "   ".length() ^ 0x51 ^ 0x46;
        intConstants[21] = 0xD5 ^ 0xC0;
        intConstants[22] = 0x19 ^ 0xF;
        intConstants[23] = 125 + 123 - 153 + 90 ^ 3 + 39 - -3 + 129;
        intConstants[24] = 0x96 ^ 0x8E;
        intConstants[25] = 0x9B ^ 0xA4 ^ 0xA3 ^ 0x85;
        intConstants[26] = 0x26 ^ 0x3C;
        intConstants[27] = 31 + 5 - -12 + 100 ^ 76 + 55 - 76 + 88;
        intConstants[28] = 44 + 23 - -58 + 94 ^ 137 + 186 - 184 + 60;
        intConstants[29] = 0x32 ^ 0x3A ^ 0x42 ^ 0x57;
        intConstants[30] = 0x14 ^ 0xA;
        intConstants[31] = 0x52 ^ 0x6A ^ 0x6A ^ 0x4D;
        intConstants[32] = 0xE ^ 0x3A ^ 0x1A ^ 0xE;
        intConstants[33] = 0x7 ^ 0x26;
        intConstants[34] = 0xA4 ^ 0xBF ^ 0x32 ^ 0xB;
        intConstants[35] = 0x6F ^ 0x4C;
        intConstants[36] = 0xA4 ^ 0x98 ^ 0x27 ^ 0x3F;
        intConstants[37] = 0x45 ^ 0x60;
        intConstants[38] = 0xB1 ^ 0x97;
        intConstants[39] = 0xA6 ^ 0xAF ^ 0x39 ^ 0x17;
        intConstants[40] = 71 + 90 - 37 + 9 ^ 58 + 64 - 9 + 60;
        intConstants[41] = 18 + 183 - 84 + 70 ^ 137 + 4 - 127 + 132;
        intConstants[42] = 0x65 ^ 0x4F;
        intConstants[43] = 0xF2 ^ 0xA8 ^ 0xCE ^ 0xBF;
        intConstants[44] = 0x75 ^ 0x59;
        intConstants[45] = 0xB ^ 0x26;
        intConstants[46] = 0xF8 ^ 0xC2 ^ 0x21 ^ 0x35;
        intConstants[47] = 113 + 71 - 168 + 166 ^ 84 + 19 - 87 + 137;
        intConstants[48] = 0xB7 ^ 0x87;
        intConstants[49] = 76 + 137 - 153 + 88 ^ 154 + 60 - 77 + 28;
        intConstants[50] = 0x3B ^ 0x2D ^ 0x1E ^ 0x3A;
        intConstants[51] = 80 + 45 - 16 + 56 ^ 16 + 139 - 127 + 122;
        intConstants[52] = 0x25 ^ 0x8 ^ 0x5C ^ 0x45;
        intConstants[53] = 108 + 92 - 155 + 84 ^ 176 + 157 - 187 + 34;
        intConstants[54] = 0xA6 ^ 0x90;
        intConstants[55] = 40 + 100 - 93 + 207 ^ 15 + 26 - -2 + 111;
        // Unary ~ applies to 0x3418 alone before & masks the result with 0x37FF.
        intConstants[56] = ~0x3418 & 0x37FF;
        intConstants[57] = 52 + 75 - -26 + 22 ^ 121 + 28 - 65 + 68;
        intConstants[58] = 0xE ^ 0x36;
        intConstants[59] = 67 + 88 - 43 + 57 ^ 118 + 137 - 227 + 116;
        intConstants[60] = 0x2B ^ 0x11;
        intConstants[61] = "   ".length() ^ 7 ^ 0x3F;
        intConstants[62] = 0x92 ^ 0xAE;
        intConstants[63] = 52 + 35 - -65 + 14 ^ 98 + 15 - 79 + 121;
    }

    private static void initStringConstants() {
        // Sized from intConstants[63]. No assignment below uses intConstants[55] or
        // intConstants[56] as an index, because those two serve only as numeric bounds.
        stringConstants = new String[intConstants[63]];
        // Each slot is filled by one of three helpers. The two cipher helpers return null on
        // failure. The XOR helper has no catch, so its errors escape the static initializer as
        // ExceptionInInitializerError.
        stringConstants[intConstants[0]] = decryptXorDecode("", "");
        stringConstants[intConstants[1]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[2]] = decryptXorDecode("", "");
        stringConstants[intConstants[3]] = decryptDes("", "");
        stringConstants[intConstants[4]] = decryptDes("", "");
        stringConstants[intConstants[5]] = decryptXorDecode("", "");
        stringConstants[intConstants[6]] = decryptDes("", "");
        stringConstants[intConstants[7]] = decryptXorDecode("", "");
        stringConstants[intConstants[8]] = decryptXorDecode("", "");
        stringConstants[intConstants[9]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[10]] = decryptXorDecode("", "");
        stringConstants[intConstants[11]] = decryptXorDecode("", "");
        stringConstants[intConstants[12]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[13]] = decryptXorDecode("", "");
        stringConstants[intConstants[14]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[15]] = decryptDes("", "");
        stringConstants[intConstants[16]] = decryptXorDecode("", "");
        stringConstants[intConstants[17]] = decryptXorDecode("", "");
        stringConstants[intConstants[18]] = decryptXorDecode("", "");
        stringConstants[intConstants[19]] = decryptDes("", "");
        stringConstants[intConstants[20]] = decryptDes("", "");
        stringConstants[intConstants[21]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[22]] = decryptXorDecode("", "");
        stringConstants[intConstants[23]] = decryptXorDecode("", "");
        stringConstants[intConstants[24]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[25]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[26]] = decryptXorDecode("", "");
        stringConstants[intConstants[27]] = decryptDes("", "");
        stringConstants[intConstants[28]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[29]] = decryptXorDecode("", "");
        stringConstants[intConstants[30]] = decryptDes("", "");
        stringConstants[intConstants[31]] = decryptXorDecode("", "");
        stringConstants[intConstants[32]] = decryptXorDecode("", "");
        stringConstants[intConstants[33]] = decryptDes("", "");
        stringConstants[intConstants[34]] = decryptDes("", "");
        stringConstants[intConstants[35]] = decryptXorDecode("", "");
        stringConstants[intConstants[36]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[37]] = decryptXorDecode("", "");
        stringConstants[intConstants[38]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[39]] = decryptDes("", "");
        stringConstants[intConstants[40]] = decryptDes("", "");
        stringConstants[intConstants[41]] = decryptDes("", "");
        stringConstants[intConstants[42]] = decryptDes("", "");
        stringConstants[intConstants[43]] = decryptDes("", "");
        stringConstants[intConstants[44]] = decryptDes("", "");
        stringConstants[intConstants[45]] = decryptDes("", "");
        stringConstants[intConstants[46]] = decryptXorDecode("", "");
        stringConstants[intConstants[47]] = decryptDes("", "");
        stringConstants[intConstants[48]] = decryptXorDecode("", "");
        stringConstants[intConstants[49]] = decryptDes("", "");
        stringConstants[intConstants[50]] = decryptDes("", "");
        stringConstants[intConstants[51]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[52]] = decryptDes("", "");
        stringConstants[intConstants[53]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[54]] = decryptXorDecode("", "");
        stringConstants[intConstants[57]] = decryptXorDecode("", "");
        stringConstants[intConstants[58]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[59]] = decryptWithEmptyKey("", "");
        stringConstants[intConstants[60]] = decryptXorDecode("", "");
        stringConstants[intConstants[61]] = decryptXorDecode("", "");
        stringConstants[intConstants[62]] = decryptWithEmptyKey("", "");
    }

    /**
     * Hashes the UTF-8 password with MessageDigest and keeps the first intConstants[8] bytes as
     * the DES key; Arrays.copyOf truncates a longer digest or zero-pads a shorter one. The cipher
     * mode is intConstants[2], which is 2 and matches Cipher.DECRYPT_MODE. The value is then
     * Base64-decoded, decrypted and read back as UTF-8.
     */
    private static String decryptDes(final String value, final String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as decryptDes, but the whole digest becomes the key material without truncation.
     * Failures are likewise printed and yield null.
     */
    private static String decryptWithEmptyKey(final String value, final String password) {
        try {
            final SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the value, then XORs each char with the repeating key
    private static String decryptXorDecode(String value, final String key) {
        // Decodes to UTF-8 text first, so the XOR works on chars of the decoded string, not on the
        // raw bytes.
        value = new String(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        // The key position starts at intConstants[0] and advances once per char, and the modulo
        // wraps it. With a three-char key and a start of zero, successive chars use positions 0,
        // 1, 2, 0, 1, 2.
        int n = intConstants[0];
        for (final char c : value.toCharArray()) {
            // XOR of two chars stays within 16 bits, so the cast back to char loses nothing.
            sb.append((char)(c ^ keyChars[n % keyChars.length]));
            ++n;
        }
        return String.valueOf(sb);
    }
}
