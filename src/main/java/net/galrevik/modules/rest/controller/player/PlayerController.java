/*
 * Serves GET endpoints under core/player/ that report on a player chosen by UUID: the stored
 * record, online status, connection details, and other stored players who share an IP address with
 * them. It also lists every stored player's name and the players online on a named cloud service.
 * Each endpoint that takes a uniqueId parses it, checks the player adapter for a stored record,
 * and returns a result() error document on failure before loading the APIPlayer through Core.
 * Response keys come from the static stringTable, which is built once at class load from intTable
 * by three decoding helpers. alts reuses databasePlayer to build each of its entries.
 */
package net.galrevik.modules.rest.controller.player;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.player.IOfflineCloudPlayer;
import eu.thesimplecloud.api.player.SimpleCloudPlayer;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * Each handler's mapping adds its additionalPath under core/player/ and names the permission node
 * for that endpoint.
 */
@RestController(path = "core/player/")
public class PlayerController extends RestRequestController {

    // Lookup tables for response keys and constants, filled once by the static initializer
    private static String stringTable[];
    /**
     * Holds index constants that mostly equal their own index; index 28 holds -1, and indexes 29
     * to 32 hold 28 to 31.
     */
    private static int intTable[];
    static {
        // intTable must be filled first, because initStringTable takes its array length
        // (intTable[32], which is 31) and every slot index from it.
        initIntTable();
        initStringTable();
    }

    @RequestMapping(additionalPath = "alts", requestType = RequestType.GET, permission = "system.web.player.alts")
    public Document alts(@RequestParam(parameterName = "uniqueId") String uniqueId) {
        UUID uuid;
        APIPlayer apiPlayer = null;
        try {
            // A malformed id makes UUID.fromString throw; the exception message goes back to the
            // caller instead of a result.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result()
                    .append(stringTable[4], exception.getMessage());
        }
        // Returning early here means getAPIPlayer is only reached for ids that have a stored
        // record.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter()
                .exists(Finder.uniqueIdFinder(stringTable[5], uuid))) {
            return result()
                    .append(stringTable[6], stringTable[7] + uniqueId);
        }
        apiPlayer = Core.getInstance().getAPIPlayer(uuid);
        List<String> ipAddresses = new ArrayList<>();
        // Only the values of the address map are used, and each one is cast to String, so the map
        // must hold String values.
        apiPlayer.getDatabasePlayer().getIpAddresses().forEach((key, value) -> {
            ipAddresses.add((String) value);
        });
        Map<APIPlayer, String> altPlayers = new HashMap<>();
        // Scans every stored model, so the work grows with the number of players times the number
        // of addresses.
        for (DatabasePlayer databasePlayer : Core.getInstance().getAdapterHandler().getPlayerAdapter()
                .getAllModels()) {
            // Skips the requested player so it is not reported as its own alt.
            if (databasePlayer.getUniqueId().equals(apiPlayer.getUniqueId()))
                continue;
            // The other player's addresses are compared by their toString form, which must match
            // the String values collected above.
            List<String> databaseIps = databasePlayer.getIpAddresses().values().parallelStream().map(Object::toString)
                    .collect(Collectors.toList());
            // Only the first shared address is recorded per player
            int SKIP_PLAYER = intTable[0];
            for (String ipAddress : ipAddresses) {
                if (isNonZero(SKIP_PLAYER))
                    continue;
                if (databaseIps.contains(ipAddress)) {
                    altPlayers.put(Core.getInstance().getAPIPlayer(databasePlayer.getUniqueId()), ipAddress);
                    SKIP_PLAYER = intTable[1];
                }
            }
        }
        Document document = new Document();
        // For each alt this calls databasePlayer, which parses the id again and repeats the
        // existence check, using an id taken from a stored model. The address is then appended to
        // whatever document that call returns.
        altPlayers.forEach((altUniqueId, altAddress) -> {
            document.append(altUniqueId.getUniqueId().toString(),
                    this.databasePlayer(altUniqueId.getUniqueId().toString()).append(stringTable[30], altAddress));
        });
        return document;
    }

    @RequestMapping(additionalPath = "databasePlayer", requestType = RequestType.GET, permission = "system.web.player.databaseplayer")
    public Document databasePlayer(@RequestParam(parameterName = "uniqueId") String uniqueId) {
        UUID uuid = null;
        try {
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            // The error keys of this endpoint use stringTable slots 0 to 3.
            return result().append(stringTable[0], exception.getMessage());
        }
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter()
                .exists(Finder.uniqueIdFinder(stringTable[1], uuid))) {
            // The not-found message is stringTable[3] followed by the id exactly as it was passed
            // in.
            return result()
                    .append(stringTable[2], stringTable[3] + uniqueId);
        }
        APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(uuid);
        // Returns the stored record's own document form, not a result() wrapper.
        return apiPlayer.getDatabasePlayer().createDocument();
    }

    @RequestMapping(additionalPath = "isOnline", requestType = RequestType.GET, permission = "system.web.player.isonline")
    public Document isOnline(@RequestParam(parameterName = "uniqueId") String uniqueId) {
        UUID uuid;
        APIPlayer apiPlayer = null;
        try {
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            // intTable[0] != 0 evaluates to false, so both error responses carry a false flag next
            // to the message.
            return result()
                    .append(stringTable[8], intTable[0] != 0)
                    .append(stringTable[9], exception.getMessage());
        }
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter()
                .exists(Finder.uniqueIdFinder(stringTable[10], uuid))) {
            return result()
                    .append(stringTable[11], intTable[0] != 0)
                    .append(stringTable[12], stringTable[13] + uniqueId);
        }
        apiPlayer = Core.getInstance().getAPIPlayer(uuid);
        // Reports live connection state rather than a stored field.
        return result()
                .append(stringTable[14], apiPlayer.isConnected());
    }

    @RequestMapping(additionalPath = "searchList", requestType = RequestType.GET, permission = "system.web.player.searchlist")
    public Document searchList() {
        // Loads the whole player collection with no paging, and maps each stored UUID to its
        // player name.
        List<DatabasePlayer> databasePlayers = Core.getInstance().getAdapterHandler().getPlayerAdapter()
                .getAllModels();
        Document document = new Document();
        for (DatabasePlayer databasePlayer : databasePlayers) {
            document.append(databasePlayer.getUniqueId().toString(), databasePlayer.getPlayerName());
        }
        return document;
    }

    @RequestMapping(additionalPath = "service", requestType = RequestType.GET, permission = "system.web.player.service")
    public List<Document> service(@RequestParam(parameterName = "service") String serviceName) {
        List<Document> documentList = new ArrayList<>();
        ICloudService cloudService = CloudAPI.getInstance().getCloudServiceManager()
                .getCloudServiceByName(serviceName);
        // If no service is found by that name, an empty list is returned.
        if (isNotNull(cloudService)) {
            // Waits for the cloud's list of online players on this service before building one
            // document per player.
            for (SimpleCloudPlayer player : cloudService.getOnlinePlayers().getBlockingOrNull()) {
                APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(player.getUniqueId());
                Document document = new Document();
                // Each entry carries the player's UUID string and name under stringTable slots 28
                // and 29.
                document.append(stringTable[28], apiPlayer.getUniqueId().toString());
                document.append(stringTable[29], apiPlayer.getName());
                documentList.add(document);
            }
        }
        return documentList;
    }

    @RequestMapping(additionalPath = "connectiondata", requestType = RequestType.GET, permission = "system.web.player.connectiondata")
    public Document connectionData(@RequestParam(parameterName = "uniqueId") String uniqueId) {
        UUID uuid;
        try {
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result()
                    .append(stringTable[15], intTable[0] != 0)
                    .append(stringTable[16], exception.getMessage());
        }
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter()
                .exists(Finder.uniqueIdFinder(stringTable[17], uuid))) {
            return result()
                    .append(stringTable[18], intTable[0] != 0)
                    .append(stringTable[19], stringTable[20] + uniqueId);
        }
        APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(uuid);
        // Fetched with a blocking wait, and used below for the last login time and the client
        // version.
        IOfflineCloudPlayer offlineCloudPlayer = CloudAPI.getInstance().getCloudPlayerManager()
                .getOfflineCloudPlayer(apiPlayer.getUniqueId()).getBlockingOrNull();
        // Mixes live state (connected, cached server and proxy names) with stored address data and
        // the cloud's offline player record.
        return new Document()
                .append(stringTable[21], apiPlayer.isConnected())
                .append(stringTable[22], apiPlayer.getDatabasePlayer().getCurrentIpAddress())
                .append(stringTable[23], apiPlayer.getCachedServerName())
                .append(stringTable[24], apiPlayer.getCachedProxyName())
                .append(stringTable[25], apiPlayer.getDatabasePlayer().getIpAddresses())
                .append(stringTable[26], offlineCloudPlayer.getLastLogin())
                .append(stringTable[27], (isNotNull(offlineCloudPlayer.getLastPlayerConnection())
                        ? offlineCloudPlayer.getLastPlayerConnection().getVersion()
                        : intTable[28]));
    }

    private static void initIntTable() {
        // Three of these values do work elsewhere: intTable[2] is 2, the value of
        // Cipher.DECRYPT_MODE; intTable[8] is 8, the DES key length in bytes; intTable[32] is 31,
        // which sizes stringTable.
        intTable = new int[33];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 2;
        intTable[3] = 3;
        intTable[4] = 4;
        intTable[5] = 5;
        intTable[6] = 6;
        intTable[7] = 7;
        intTable[8] = 8;
        intTable[9] = 9;
        intTable[10] = 10;
        intTable[11] = 11;
        intTable[12] = 12;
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
        intTable[28] = -1;
        intTable[29] = 28;
        intTable[30] = 29;
        intTable[31] = 30;
        intTable[32] = 31;
    }

    private static boolean isLessThan(int value, int limit) {
        // Used as the loop guard in xorDecode.
        return value < limit;
    }

    private static void initStringTable() {
        // Creates 31 slots, indexed 0 to 30. Slots 28 to 30 are reached through intTable[29] to
        // intTable[31], because intTable[28] holds -1 rather than an index.
        stringTable = new String[intTable[32]];
        // Each slot is decoded by one of three helpers with its own key. If either cipher helper
        // fails, that slot holds null.
        stringTable[intTable[0]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[1]] = PlayerController.decryptDes("", "");
        stringTable[intTable[2]] = PlayerController.xorDecode("", "");
        stringTable[intTable[3]] = PlayerController.decryptWithDigestKey("",
                "");
        stringTable[intTable[4]] = PlayerController.decryptDes("", "");
        stringTable[intTable[5]] = PlayerController.decryptDes("", "");
        stringTable[intTable[6]] = PlayerController.xorDecode("", "");
        stringTable[intTable[7]] = PlayerController.decryptDes("",
                "");
        stringTable[intTable[8]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[9]] = PlayerController.xorDecode("", "");
        stringTable[intTable[10]] = PlayerController.xorDecode("", "");
        stringTable[intTable[11]] = PlayerController.decryptDes("", "");
        stringTable[intTable[12]] = PlayerController.xorDecode("", "");
        stringTable[intTable[13]] = PlayerController.xorDecode("", "");
        stringTable[intTable[14]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[15]] = PlayerController.xorDecode("", "");
        stringTable[intTable[16]] = PlayerController.xorDecode("", "");
        stringTable[intTable[17]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[18]] = PlayerController.xorDecode("", "");
        stringTable[intTable[19]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[20]] = PlayerController.decryptWithDigestKey("",
                "");
        stringTable[intTable[21]] = PlayerController.xorDecode("", "");
        stringTable[intTable[22]] = PlayerController.xorDecode("", "");
        stringTable[intTable[23]] = PlayerController.decryptDes("", "");
        stringTable[intTable[24]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[25]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[26]] = PlayerController.xorDecode("", "");
        stringTable[intTable[27]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[29]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[30]] = PlayerController.decryptWithDigestKey("", "");
        stringTable[intTable[31]] = PlayerController.decryptDes("", "");
    }

    private static boolean isNonZero(int n) {
        // Used to test the skip flag in alts.
        return n != 0;
    }

    private static boolean isNotNull(Object object) {
        // Guards the service lookup and the last-connection check.
        return object != null;
    }

    // Decrypts a Base64 string with a key taken from the full digest of plainKey
    private static String decryptWithDigestKey(String encryptedStr, String plainKey) {
        try {
            // The whole digest output becomes the key bytes, so the digest length must suit the
            // cipher's key size.
            SecretKeySpec key = new SecretKeySpec(
                    MessageDigest.getInstance("")
                            .digest(plainKey.getBytes(StandardCharsets.UTF_8)),
                    "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], key);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedStr.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure is printed and turned into a null return, not rethrown, so class loading
            // continues.
            exception.printStackTrace();
            return null;
        }
    }

    // Decrypts a Base64 string with DES, keyed by the first 8 bytes of the digest of plainKey
    private static String decryptDes(String encryptedStr, String plainKey) {
        try {
            SecretKeySpec key = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("")
                            .digest(plainKey.getBytes(StandardCharsets.UTF_8)), intTable[8]),
                    "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE, as in decryptWithDigestKey.
            cipher.init(intTable[2], key);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encryptedStr.getBytes(StandardCharsets.UTF_8))),
                    StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Base64-decodes the string and XORs each char with the repeating key
    private static String xorDecode(String string, String plainKey) {
        int nextKeyIndex;
        // Base64-decodes the input and reads the bytes as UTF-8; XOR is then applied per char, not
        // per byte.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = plainKey.toCharArray();
        int keyIndex = intTable[0];
        char[] chars = string.toCharArray();
        int index = intTable[0];
        int charCount = chars.length;
        while (PlayerController.isLessThan(index, charCount)) {
            char c = chars[index];
            // keyIndex modulo the key length cycles the key. With a 3-char key, chars 0 to 4 use
            // key chars 0, 1, 2, 0, 1. The key must not be empty whenever the text is not, since
            // the modulo would divide by zero.
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            // Adds intTable[1], which is 1, to advance one key char per text char.
            nextKeyIndex = keyIndex + intTable[1];
            ++index;
            keyIndex = nextKeyIndex;
        }
        return String.valueOf(stringBuilder);
    }
}
