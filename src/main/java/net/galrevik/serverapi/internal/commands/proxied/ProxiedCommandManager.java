/*
 * Sets up the proxy's command framework: a static block builds an integer table and then a string
 * table from it. The constructor uses those strings as ids for asynchronous tab completions and as
 * the German default messages. Each completion resolves the sender to an APIPlayer through Core
 * and draws names from the cloud service, the player's friends, the player's clan or the loaded
 * modules. All but the module completion return an empty list for console senders. A background
 * task fills a player-name list from the database, and only then registers the completion that
 * serves it.
 */
package net.galrevik.serverapi.internal.commands.proxied;

import co.aikar.commands.BungeeCommandManager;
import co.aikar.commands.Locales;
import co.aikar.commands.MessageKeys;
import co.aikar.locales.MessageKeyProvider;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.ICloudPlayer;
import eu.thesimplecloud.api.player.SimpleCloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.servicegroup.grouptype.ICloudProxyGroup;
import eu.thesimplecloud.api.servicegroup.grouptype.ICloudServerGroup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Plugin;
import net.galrevik.modules.clan.model.Color;
import net.galrevik.modules.clan.model.InviteType;
import net.galrevik.modules.clan.model.Permission;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

/**
 * Every registration goes through the inherited contexts, completions and locales, and the
 * constructor runs each setup step once per instance.
 */
public class ProxiedCommandManager extends BungeeCommandManager {

    /**
     * Collects one message per key until saveLanguage hands the whole map to a locale; keyed by
     * MessageKeyProvider so MessageKeys entries fit.
     */
    private final Map<MessageKeyProvider, String> messages = new HashMap<MessageKeyProvider, String>();

    /**
     * Filled only by the background task in loadPlayers; getPlayers and the completion hand out
     * this same list, so they see names added after the call, and a name stored twice in the
     * database appears twice.
     */
    private final List<String> players = new ArrayList<String>();

    public ProxiedCommandManager(Plugin plugin) {
        super(plugin);
        // Reads the static string table, which the static initializer has already filled before
        // any constructor can run.
        this.enableUnstableAPI(decodedStrings[0]);
        this.registerCompletions();
        this.registerContext();
        this.loadDefaultLanguage();
        // Returns at once; the name list is still empty when the constructor finishes and grows
        // once the task runs.
        this.loadPlayers();
    }

    private void loadDefaultLanguage() {
        {
            // Entries 13 to 37 of the string table become the framework's messages; calling
            // addLanguageKey again for the same key overwrites the earlier text in the map.
            this.addLanguageKey(MessageKeys.PERMISSION_DENIED, decodedStrings[13]);
            this.addLanguageKey(MessageKeys.PERMISSION_DENIED_PARAMETER, decodedStrings[14]);
            this.addLanguageKey(MessageKeys.ERROR_GENERIC_LOGGED, decodedStrings[15]);
            this.addLanguageKey(MessageKeys.UNKNOWN_COMMAND, decodedStrings[16]);
            this.addLanguageKey(MessageKeys.INVALID_SYNTAX, decodedStrings[17]);
            this.addLanguageKey(MessageKeys.ERROR_PREFIX, decodedStrings[18]);
            this.addLanguageKey(MessageKeys.ERROR_PERFORMING_COMMAND, decodedStrings[19]);
            this.addLanguageKey(MessageKeys.INFO_MESSAGE, decodedStrings[20]);
            this.addLanguageKey(MessageKeys.PLEASE_SPECIFY_ONE_OF, decodedStrings[21]);
            this.addLanguageKey(MessageKeys.MUST_BE_A_NUMBER, decodedStrings[22]);
            this.addLanguageKey(MessageKeys.MUST_BE_MIN_LENGTH, decodedStrings[23]);
            this.addLanguageKey(MessageKeys.MUST_BE_MAX_LENGTH, decodedStrings[24]);
            this.addLanguageKey(MessageKeys.PLEASE_SPECIFY_AT_MOST, decodedStrings[25]);
            this.addLanguageKey(MessageKeys.PLEASE_SPECIFY_AT_LEAST, decodedStrings[26]);
            this.addLanguageKey(MessageKeys.NOT_ALLOWED_ON_CONSOLE, decodedStrings[27]);
            this.addLanguageKey(MessageKeys.COULD_NOT_FIND_PLAYER, decodedStrings[28]);
            this.addLanguageKey(MessageKeys.NO_COMMAND_MATCHED_SEARCH, decodedStrings[29]);
            this.addLanguageKey(MessageKeys.HELP_PAGE_INFORMATION, decodedStrings[30]);
            this.addLanguageKey(MessageKeys.HELP_NO_RESULTS, decodedStrings[31]);
            this.addLanguageKey(MessageKeys.HELP_HEADER, decodedStrings[32]);
            this.addLanguageKey(MessageKeys.HELP_FORMAT, decodedStrings[33]);
            this.addLanguageKey(MessageKeys.HELP_DETAILED_HEADER, decodedStrings[34]);
            this.addLanguageKey(MessageKeys.HELP_DETAILED_COMMAND_FORMAT, decodedStrings[35]);
            this.addLanguageKey(MessageKeys.HELP_DETAILED_PARAMETER_FORMAT, decodedStrings[36]);
            this.addLanguageKey(MessageKeys.HELP_SEARCH_HEADER, decodedStrings[37]);
        }
        // The keys above reach GERMAN only through this call, so they must be added first; making
        // GERMAN the default gives senders without their own messages this set.
        this.saveLanguage(Locales.GERMAN);
        this.getLocales().setDefaultLocale(Locales.GERMAN);
    }


    private void registerContext() {
        // Any command parameter typed APIPlayer is filled with the sender's own APIPlayer from
        // Core instead of being parsed from an argument.
        this.getCommandContexts().registerContext(APIPlayer.class, (c) -> Core.getInstance().getBySender(c.getSender()));
    }

    /**
     * Only stores the text; it has no effect on any locale until the next saveLanguage call.
     */
    public void addLanguageKey(MessageKeys key, String message) {
        this.messages.put(key, message);
    }

    /**
     * Passes every key collected so far, so calling it for several locales gives each the same
     * set.
     */
    public void saveLanguage(Locale locale) {
        this.getLocales().addMessages(locale, this.messages);
    }

    private void loadPlayers() {
        // The database read runs off the constructor's thread, so building the manager does not
        // wait for getAllModels.
        Core.getInstance().runTaskAsync(() -> {
            List<DatabasePlayer> list = Core.getInstance().getAdapterHandler().getPlayerAdapter().getAllModels();
            for (DatabasePlayer databasePlayer : list)
                this.players.add(databasePlayer.getPlayerName());

            // Registered inside the task, so the completion id in entry 38 exists only after all
            // names are loaded, and it returns the live list rather than a copy.
            this.getCommandCompletions().registerAsyncCompletion(decodedStrings[38], (c) -> this.players);
        });
    }

    public List<String> getPlayers() {
        return this.players;
    }

    /**
     * Used by the completions below to stop early when a cloud lookup gives nothing.
     */
    private static boolean isNull(Object object) {
        return object == null;
    }

    private void registerCompletions() {

        // Lists display names of the other players on the service the sender is connected to; a
        // sender with no connected service gets an empty list.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[1], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            ICloudPlayer cloudPlayer = apiPlayer.getCloudPlayer();
            ICloudService connectedServer = cloudPlayer.getConnectedServer();
            if (isNull(connectedServer)) return names;
            // Waits for the cloud's answer; a null result ends with whatever names were collected,
            // which here is none.
            List<SimpleCloudPlayer> onlinePlayers = connectedServer.getOnlinePlayers().getBlockingOrNull();
            if (isNull(onlinePlayers)) return names;
            for (SimpleCloudPlayer onlinePlayer : onlinePlayers) {
                // The sender is on their own service's online list, so they are skipped by UUID.
                if (onlinePlayer.getUniqueId().equals(apiPlayer.getUniqueId())) continue;
                APIPlayer otherPlayer = Core.getInstance().getAPIPlayer(onlinePlayer.getUniqueId());
                names.add(otherPlayer.getDisplayName());
            }
            return names;
        });

        // Same walk over the sender's current service, but offers plain names and leaves out
        // players who are already friends or already have a request from the sender.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[2], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            ICloudPlayer cloudPlayer = apiPlayer.getCloudPlayer();
            ICloudService connectedServer = cloudPlayer.getConnectedServer();
            if (isNull(connectedServer)) return names;
            List<SimpleCloudPlayer> onlinePlayers = connectedServer.getOnlinePlayers().getBlockingOrNull();
            if (isNull(onlinePlayers)) return names;
            for (SimpleCloudPlayer onlinePlayer : onlinePlayers) {
                if (onlinePlayer.getUniqueId().equals(apiPlayer.getUniqueId())) continue;
                APIPlayer otherPlayer = Core.getInstance().getAPIPlayer(onlinePlayer.getUniqueId());
                // Both checks use the sender's friend data, so a player listed in either set is
                // never offered.
                if (apiPlayer.getFriends().getFriendList().contains(otherPlayer.getUniqueId()))
                    continue;
                if (apiPlayer.getFriends().getRequested().contains(otherPlayer.getUniqueId()))
                    continue;
                names.add(otherPlayer.getName());
            }
            return names;
        });

        // Offers the plain names of the sender's friends, skipping the sender's own UUID if it
        // appears in the friend list.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[3], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            for (UUID friendId : apiPlayer.getFriends().getFriendList()) {
                if (friendId.equals(apiPlayer.getUniqueId())) continue;
                APIPlayer otherPlayer = Core.getInstance().getAPIPlayer(friendId);
                names.add(otherPlayer.getName());
            }
            return names;
        });

        // Offers display names of players whose requests the sender has received, again skipping
        // the sender's own UUID.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[4], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            for (UUID receivedId : apiPlayer.getFriends().getReceived()) {
                if (receivedId.equals(apiPlayer.getUniqueId())) continue;
                APIPlayer otherPlayer = Core.getInstance().getAPIPlayer(receivedId);
                names.add(otherPlayer.getDisplayName());
            }
            return names;
        });

        // Gathers every service of every proxy group and returns their names; a group with no
        // services adds nothing.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[5], (context) -> {
            Collection<ICloudService> services = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return Collections.emptyList();
            for (ICloudProxyGroup proxyGroup : CloudAPI.getInstance().getCloudServiceGroupManager().getProxyGroups()) {
                services.addAll(proxyGroup.getAllServices());
            }
            // A parallel stream collected with toList still keeps the order of the services list.
            return services.parallelStream().map(ICloudService::getName).collect(Collectors.toList());
        });

        // Same as the proxy list but over server and lobby groups.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[6], (context) -> {
            Collection<ICloudService> services = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return Collections.emptyList();
            for (ICloudServerGroup serverGroup : CloudAPI.getInstance().getCloudServiceGroupManager().getServerOrLobbyGroups()) {
                services.addAll(serverGroup.getAllServices());
            }
            return services.parallelStream().map(ICloudService::getName).collect(Collectors.toList());
        });

        // Clan completions first require a non-console sender who is in a clan; this one offers
        // members' names except the sender's.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[7], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            if (!apiPlayer.isInClan()) return names;
            for (UUID uuid : apiPlayer.getClan().getMembers()) {
                if (uuid.equals(apiPlayer.getUniqueId())) continue;
                APIPlayer otherPlayer = Core.getInstance().getAPIPlayer(uuid);
                names.add(otherPlayer.getName());
            }
            return names;
        });

        // Offers the names of the clan's cached ranks, in the order the cached map yields its
        // values.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[8], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            if (!apiPlayer.isInClan()) return names;
            for (Rank rank : apiPlayer.getClan().getCachedRanks().values()) {
                names.add(rank.getName());
            }
            return names;
        });

        // Offers the key of every Permission constant, regardless of the sender's rank.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[9], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            if (!apiPlayer.isInClan()) return names;
            for (Permission permission : Permission.values()) {
                names.add(permission.getKey());
            }
            return names;
        });

        // Offers every InviteType name in lower case, so the offered text does not depend on how
        // the names are cased.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[10], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            if (!apiPlayer.isInClan()) return names;
            for (InviteType permission : InviteType.values()) {
                names.add(permission.getName().toLowerCase());
            }
            return names;
        });

        // Offers every Color name in lower case, in the enum's declared order.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[11], (context) -> {
            Collection<String> names = new ArrayList<>();
            APIPlayer apiPlayer = Core.getInstance().getBySender(context.getSender());
            if (apiPlayer.isConsole()) return names;
            if (!apiPlayer.isInClan()) return names;
            for (Color color : Color.values()) {
                names.add(color.getName().toLowerCase());
            }
            return names;
        });

        // Offers the simple class names of all loaded modules; unlike the others it has no console
        // check.
        this.getCommandCompletions().registerAsyncCompletion(decodedStrings[12], (context) -> Core.getInstance().getModuleHandler().getModules().keySet().parallelStream().map(Class::getSimpleName).collect(Collectors.toList()));

    }

    /**
     * Holds the indices and sizes used by the string table and the decoding methods; filled once
     * by the static block.
     */
    private static int intConstants[];

    private static void initIntConstants() {
        // Entries 0 to 38 index the string table and entry 39 gives its length.
        intConstants = new int[40];
        intConstants[0] = (188 + 27 - 66 + 60 ^ 117 + 43 - 17 + 8) & (0x82 ^ 0x9a ^ (0x28 ^ 0x76) ^ -" ".length());
        // Entries 1 to 3 are the lengths of strings of one, two and three spaces, so they equal 1,
        // 2 and 3.
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = "   ".length();
        intConstants[4] = 95 + 24 - 7 + 26 ^ 125 + 70 - 188 + 135;
        intConstants[5] = 0x9a ^ 0xa3 ^ (0x2c ^ 0x10);
        intConstants[6] = 79 + 50 - 104 + 118 ^ 136 + 123 - 185 + 63;
        intConstants[7] = 0xc0 ^ 0xc7;
        intConstants[8] = 0xbd ^ 0x90 ^ (0x37 ^ 0x12);
        intConstants[9] = 0x51 ^ 0x69 ^ (0x5d ^ 0x6c);
        intConstants[10] = 8 ^ 2;
        intConstants[11] = 0x9d ^ 0x9a ^ (0xa2 ^ 0xae);
        intConstants[12] = 0x52 ^ 0x5e;
        intConstants[13] = "  ".length() ^ (0x18 ^ 0x17);
        intConstants[14] = 0x55 ^ 0x5b;
        intConstants[15] = 0x62 ^ 0x6d;
        intConstants[16] = 0x51 ^ 0x41;
        intConstants[17] = 0xf ^ 0x1e;
        intConstants[18] = 0x8a ^ 0x83 ^ (0x5b ^ 0x40);
        intConstants[19] = 0x24 ^ 0x5e ^ (3 ^ 0x6a);
        intConstants[20] = 0xfb ^ 0xa3 ^ (0x3a ^ 0x76);
        intConstants[21] = 0x38 ^ 0x2d;
        intConstants[22] = 0x47 ^ 0x3a ^ (0xc6 ^ 0xad);
        intConstants[23] = 139 + 47 - 107 + 72 ^ 121 + 15 - 115 + 107;
        intConstants[24] = 105 + 29 - 28 + 60 ^ 118 + 68 - 37 + 41;
        intConstants[25] = 0x84 ^ 0x9d;
        intConstants[26] = 0x3b ^ 0x21;
        intConstants[27] = 52 + 33 - 73 + 128 ^ 33 + 98 - 72 + 92;
        intConstants[28] = 0x9e ^ 0x82;
        intConstants[29] = 0x68 ^ 0x75;
        intConstants[30] = 0xaa ^ 0x9d ^ (5 ^ 0x2c);
        intConstants[31] = 0x64 ^ 0x11 ^ (0x35 ^ 0x5f);
        intConstants[32] = 0x58 ^ 0x78;
        intConstants[33] = 0x8d ^ 0xac;
        intConstants[34] = 0x3b ^ 0x6a ^ (0xb0 ^ 0xc3);
        intConstants[35] = 0x67 ^ 0x44;
        intConstants[36] = 97 + 24 - 19 + 55 ^ 7 + 63 - -56 + 59;
        intConstants[37] = 0x7f ^ 0xd ^ (0x4f ^ 0x18);
        intConstants[38] = 0xa8 ^ 0x8e;
        intConstants[39] = 0x88 ^ 0xaf;
    }

    /**
     * Read by the constructor and the setup methods by fixed index; a slot whose decode fails
     * holds null.
     */
    private static String decodedStrings[];

    // Fills the string table used for completion ids and language messages.
    private static void initDecodedStrings() {
        // Depends on intConstants, which is why the static block fills the integer table first.
        decodedStrings = new String[intConstants[39]];
        // Each slot takes the result of one of three decoding methods, each given an encoded text
        // and a key.
        decodedStrings[intConstants[0]] = decryptAes("", "");
        decodedStrings[intConstants[1]] = decryptDes("", "");
        decodedStrings[intConstants[2]] = decodeXor("", "");
        decodedStrings[intConstants[3]] = decryptDes("", "");
        decodedStrings[intConstants[4]] = decryptDes("", "");
        decodedStrings[intConstants[5]] = decodeXor("", "");
        decodedStrings[intConstants[6]] = decodeXor("", "");
        decodedStrings[intConstants[7]] = decryptDes("", "");
        decodedStrings[intConstants[8]] = decodeXor("", "");
        decodedStrings[intConstants[9]] = decryptAes("", "");
        decodedStrings[intConstants[10]] = decryptAes("", "");
        decodedStrings[intConstants[11]] = decodeXor("", "");
        decodedStrings[intConstants[12]] = decodeXor("", "");
        decodedStrings[intConstants[13]] = decryptDes("",
                "");
        decodedStrings[intConstants[14]] = decryptDes("",
                "");
        decodedStrings[intConstants[15]] = decodeXor("",
                "");
        decodedStrings[intConstants[16]] = decryptAes("",
                "");
        decodedStrings[intConstants[17]] = decryptAes("",
                "");
        decodedStrings[intConstants[18]] = decryptAes("", "");
        decodedStrings[intConstants[19]] = decryptAes("",
                "");
        decodedStrings[intConstants[20]] = decryptDes("", "");
        decodedStrings[intConstants[21]] = decryptDes("", "");
        decodedStrings[intConstants[22]] = decryptDes("", "");
        decodedStrings[intConstants[23]] = decodeXor("",
                "");
        decodedStrings[intConstants[24]] = decodeXor("",
                "");
        decodedStrings[intConstants[25]] = decodeXor("",
                "");
        decodedStrings[intConstants[26]] = decodeXor("",
                "");
        decodedStrings[intConstants[27]] = decryptAes("",
                "");
        decodedStrings[intConstants[28]] = decryptAes("", "");
        decodedStrings[intConstants[29]] = decryptAes("",
                "");
        decodedStrings[intConstants[30]] = decodeXor("",
                "");
        decodedStrings[intConstants[31]] = decodeXor("", "");
        decodedStrings[intConstants[32]] = decryptDes("", "");
        decodedStrings[intConstants[33]] = decryptAes("", "");
        decodedStrings[intConstants[34]] = decryptAes("", "");
        decodedStrings[intConstants[35]] = decryptDes("", "");
        decodedStrings[intConstants[36]] = decryptAes("", "");
        decodedStrings[intConstants[37]] = decodeXor("", "");
        decodedStrings[intConstants[38]] = decryptDes("", "");
    }

    static {
        // Order matters: initDecodedStrings reads intConstants for every index and for the array
        // length.
        initIntConstants();
        initDecodedStrings();
    }

    /**
     * Hashes the key text, trims or pads the digest to intConstants[8] bytes for the key, then
     * runs the Base64-decoded text through the cipher.
     */
    private static String decryptDes(String message, String key) {
        try {
            // Arrays.copyOf cuts a longer digest and pads a shorter one with zero bytes, so the
            // key length is always intConstants[8].
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // The mode is intConstants[2], the length of a two-space string, which is 2, the value
            // of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, from a bad Base64 text to a bad key, is printed and turned into null
            // instead of stopping the static initializer.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the text into a UTF-8 string, then XORs each character with the key's
     * characters in turn, wrapping around the key.
     */
    private static String decodeXor(String encryptedMessage, String secretKey) {
        encryptedMessage = new String(
                Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder stringBuilder = new StringBuilder();
        final char[] secretKeyChars = secretKey.toCharArray();
        int secretKeyIndex = intConstants[0];
        char[] array;
        // secretKeyIndex advances together with i, so each character is paired with the next key
        // character.
        for (int length = (array = encryptedMessage.toCharArray()).length, i = intConstants[0]; i < length; ++i) {
            final char currentChar = array[i];
            // With a three-character key, position 7 uses key character 7 % 3 = 1, so the key
            // repeats every three characters.
            stringBuilder.append((char) (currentChar ^ secretKeyChars[secretKeyIndex % secretKeyChars.length]));
            ++secretKeyIndex;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Like decryptDes, but the full digest of the key text becomes the key, with no trimming.
     */
    private static String decryptAes(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(
                    MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Same mode value 2 as in decryptDes, taken from intConstants[2].
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in decryptDes, the failure is printed and the slot receives null.
            e.printStackTrace();
            return null;
        }
    }
}
