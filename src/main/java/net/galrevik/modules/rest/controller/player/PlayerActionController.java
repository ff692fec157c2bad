/*
 * Exposes GET endpoints that change a player's coin balance (add, remove, set), send a chat
 * message, run a command through the cloud, or move a connected player to a named cloud service.
 * Every handler follows one path: parse the uniqueId text as a UUID, confirm through the player
 * adapter that a record exists, fetch the APIPlayer from Core, act, and return a Document built
 * from result(). Response keys and message texts are read from the static strings table at
 * positions looked up in the numbers table. Both tables are built once when the class loads, and
 * three decoding helpers produce the string entries.
 */
package net.galrevik.modules.rest.controller.player;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

/**
 * The class-level path is shared by every handler, and each handler declares its own
 * additionalPath and permission node relative to it.
 */
@RestController(path = "core/player/action/")
public class PlayerActionController extends RestRequestController {

    /**
     * Index table of 68 entries. Every strings lookup goes through it, and the decoding helpers
     * also read entries 2 (cipher mode) and 8 (DES key length) from it, so it must be filled
     * before any string is decoded.
     */
    private static int[] numbers;
    /**
     * Lookup table of response keys and message texts, sized by numbers[67]. The handlers read it
     * only through numbers[k] with k from 0 to 66, and initStrings writes exactly those positions.
     */
    private static String[] strings;

    static {
        // The order matters. initStrings sizes its array from numbers[67] and indexes it through
        // numbers, and the decoding helpers read numbers[2] and numbers[8]. Swapping these calls
        // would dereference a null numbers array during class initialisation and make the class
        // unusable.
        PlayerActionController.initNumbers();
        PlayerActionController.initStrings();
    }

    // Base64-decodes the input and XORs it with the characters of the key
    private static String decryptXor(String encoded, String key) {
        // The input is Base64-decoded and the bytes are turned back into UTF-8 text first, so the
        // XOR below runs on chars rather than on raw bytes. A null argument fails here with a
        // NullPointerException from getBytes.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // keyIndex advances once per input character, and the modulo picks the key character, so
        // the key repeats cyclically. With a three-character key, keyIndex values 3, 4, 5 select
        // key characters 0, 1, 2.
        int keyIndex = PlayerActionController.numbers[0];
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        // The loop walks every decoded character once, and isLess bounds it at the decoded length.
        for (int index = PlayerActionController.numbers[0]; isLess(index, length); ++index) {
            char character = chars[index];

            // XOR with the same key character is its own inverse, so encoding and decoding use
            // this same step. For example 0x41 ^ 0x03 gives 0x42, and 0x42 ^ 0x03 gives 0x41
            // again. The cast keeps the result a 16-bit char.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            if (" ".length() < ((0x78 ^ 0x45) & ~(0x2A ^ 0x17))) {
                return null;
            }
        }

        return String.valueOf(builder);
    }

    // Decrypts a Base64 string with a key derived from the digest of the given key
    private static String decryptCipher(String encoded, String key) {
        // Any failure in digest lookup, key construction, cipher setup or decryption is caught
        // here. The helper then returns null instead of throwing, so class initialisation
        // continues and only that table entry is affected.
        try {
            // The secret key bytes are the digest of the UTF-8 key text, so the key length equals
            // the digest's output length and not the length of the text.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");

            // numbers[2] is the length of a two-space string, which equals Cipher.DECRYPT_MODE, so
            // the cipher is set up for decryption.
            cipher.init(PlayerActionController.numbers[2], keySpec);
            // Steps run in reverse of encoding: Base64-decode the text, decrypt the bytes, then
            // read the plaintext as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Used by connect to test the result of the service lookup.
     */
    private static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Adds to a player's balance. Failure paths write numbers[0] != 0 as the flag. The success
     * path writes numbers[1] != 0, which is true because numbers[1] is one.
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "addCoins", permission = "system.web.player.action.addcoins")
    public Document addCoins(@RequestParam(parameterName = "uniqueId") String uniqueId, @RequestParam(parameterName = "coins") int coins) {
        // Assigned only after the UUID parses and the existence check passes, so no path below
        // uses it while it is still null.
        APIPlayer player = null;

        UUID uuid;
        try {
            // UUID.fromString throws IllegalArgumentException for malformed text, so a bad id is
            // answered before any database access.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            // The failure document carries the exception message, so the caller sees why the id
            // was rejected.
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[23]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[24]], exception.getMessage());
        }

        if (" ".length() < 0) {
            return null;
        }

        // The adapter is asked whether a record with this UUID exists before Core.getAPIPlayer is
        // called, so ids without a record get a failure response and are never loaded.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(PlayerActionController.strings[PlayerActionController.numbers[25]], uuid))) {
            // The message appends the raw uniqueId text as received, not the parsed UUID. Both
            // name the same id but may differ in letter case.
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[26]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[27]], PlayerActionController.strings[PlayerActionController.numbers[28]] + uniqueId);
        }

        player = Core.getInstance().getAPIPlayer(uuid);
        // The balance is captured before the change so the response can report both the old and
        // the new value.
        int oldCoins = player.getCoins();
        // coins is forwarded exactly as received. This method applies no sign or range check of
        // its own.
        player.addCoins(coins);
        DatabasePlayer databasePlayer = player.getDatabasePlayer();
        // Called after the balance change, with one key from the table, so the database player's
        // cache update sees the changed player.
        databasePlayer.updateCache(PlayerActionController.strings[PlayerActionController.numbers[29]]);

        // The current balance is read back from the player rather than computed here. If addCoins
        // adds plainly, an old balance of 50 and coins of 20 give a response of 70 and 50.
        return result().append(PlayerActionController.strings[PlayerActionController.numbers[30]], PlayerActionController.numbers[1] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[31]], player.getCoins()).append(PlayerActionController.strings[PlayerActionController.numbers[32]], oldCoins);
    }

    /**
     * Strict less-than, used as the loop bound in decryptXor.
     */
    private static boolean isLess(int left, int right) {
        return left < right;
    }

    /**
     * Same flow as addCoins, but it calls removeCoins and reads its keys and texts through
     * numbers[33] to numbers[42].
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "removeCoins", permission = "system.web.player.action.removecoins")
    public Document removeCoins(@RequestParam(parameterName = "uniqueId") String uniqueId, @RequestParam(parameterName = "coins") int coins) {
        APIPlayer player = null;
        UUID uuid;

        try {
            // A malformed id is rejected here with the parser's message before the player adapter
            // is consulted.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[33]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[34]], exception.getMessage());
        }

        if ("   ".length() <= 0) {
            return null;
        }

        // As in addCoins, the record must exist before the player is fetched.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(PlayerActionController.strings[PlayerActionController.numbers[35]], uuid))) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[36]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[37]], PlayerActionController.strings[PlayerActionController.numbers[38]] + uniqueId);
        }

        player = Core.getInstance().getAPIPlayer(uuid);
        // The old balance is captured before removal so both values can be reported.
        int oldCoins = player.getCoins();
        // coins is passed through unchecked, so any limit on the resulting balance comes from
        // APIPlayer alone.
        player.removeCoins(coins);
        DatabasePlayer databasePlayer = player.getDatabasePlayer();
        databasePlayer.updateCache(PlayerActionController.strings[PlayerActionController.numbers[39]]);

        // Reports the balance read after removal next to the one captured before it.
        return result().append(PlayerActionController.strings[PlayerActionController.numbers[40]], PlayerActionController.numbers[1] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[41]], player.getCoins()).append(PlayerActionController.strings[PlayerActionController.numbers[42]], oldCoins);
    }

    /**
     * Shares the Java name sendMessage with the message handler below. The two are separate
     * overloads because this one takes three parameters including the proxy flag.
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "performcommand", permission = "system.web.player.action.performcommand")
    public Document sendMessage(@RequestParam(parameterName = "uniqueId") String uniqueId, @RequestParam(parameterName = "command") String command, @RequestParam(parameterName = "proxy") boolean proxy) {
        // Runs before the UUID is parsed, so the command text is rewritten even when the request
        // fails. replaceAll reads its first argument as a regular expression and treats $ and
        // backslash in the replacement as special.
        command = command.replaceAll(PlayerActionController.strings[PlayerActionController.numbers[55]], PlayerActionController.strings[PlayerActionController.numbers[56]]);
        APIPlayer player = null;
        UUID uuid;

        try {
            // A malformed id ends the request here with the exception message.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[57]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[58]], exception.getMessage());
        }

        if (" ".length() <= -" ".length()) {
            return null;
        }

        // Unknown players are answered with a failure that names the requested id.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(PlayerActionController.strings[PlayerActionController.numbers[59]], uuid))) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[60]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[61]], PlayerActionController.strings[PlayerActionController.numbers[62]] + uniqueId);
        }

        player = Core.getInstance().getAPIPlayer(uuid);
        // Only a connected player can run the command. Otherwise a fixed failure text from the
        // table is returned.
        if (!player.isConnected()) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[63]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[64]], PlayerActionController.strings[PlayerActionController.numbers[65]]);
        } else {
            // The proxy flag is passed through unchanged, and the rewritten command text is used.
            player.performByCloud(proxy, command);
            // On success the document holds only the success flag, with no details of the command.
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[66]], PlayerActionController.numbers[1] != 0);
        }
    }

    // Fills the index table; every expression evaluates to its own index
    private static void initNumbers() {
        // Sixty-eight slots, indices 0 to 67. Entry 67 sizes the strings array, and entries 0 to
        // 66 address its slots.
        PlayerActionController.numbers = new int[68];
        // Every entry is a constant expression, so the table is the same on each class load and
        // does not depend on any request.
        PlayerActionController.numbers[0] = (0x48 ^ 0x3E ^ (0xFA ^ 0xA0)) & (0x5C ^ 0x10 ^ (0x34 ^ 0x54) ^ -" ".length());
        // Entries 1, 2 and 3 are the lengths of strings of one, two and three spaces.
        PlayerActionController.numbers[1] = " ".length();
        PlayerActionController.numbers[2] = "  ".length();
        PlayerActionController.numbers[3] = "   ".length();
        PlayerActionController.numbers[4] = 0xAE ^ 0xAA;
        PlayerActionController.numbers[5] = 0x48 ^ 0x4D;
        PlayerActionController.numbers[6] = 0xD ^ 0xB;
        PlayerActionController.numbers[7] = 37 + 112 - 11 + 49 ^ 174 + 34 - 20 + 0;
        PlayerActionController.numbers[8] = 0x85 ^ 0x8D;
        PlayerActionController.numbers[9] = 1 + 107 - 74 + 117 ^ 78 + 12 - 28 + 96;
        PlayerActionController.numbers[10] = 0x27 ^ 0x21 ^ (0x88 ^ 0x84);
        PlayerActionController.numbers[11] = 118 + 116 - 109 + 2 ^ (0xD2 ^ 0xA6);
        PlayerActionController.numbers[12] = 0xB6 ^ 0xBA;
        PlayerActionController.numbers[13] = 0xBA ^ 0xB7;
        PlayerActionController.numbers[14] = 0x76 ^ 0x4E ^ (0xBA ^ 0x8C);
        PlayerActionController.numbers[15] = 18 + 146 - 94 + 137 ^ 68 + 111 - 99 + 112;
        PlayerActionController.numbers[16] = 143 + 28 - 34 + 11 ^ 129 + 82 - 126 + 47;
        PlayerActionController.numbers[17] = 0x25 ^ 0x34;
        PlayerActionController.numbers[18] = 0xE ^ 0x5A ^ (3 ^ 0x45);
        PlayerActionController.numbers[19] = 0xA ^ 0x61 ^ (0x2B ^ 0x53);
        PlayerActionController.numbers[20] = 0x86 ^ 0x92;
        PlayerActionController.numbers[21] = 0x27 ^ 0x32;
        PlayerActionController.numbers[22] = 0xAD ^ 0xBB;
        PlayerActionController.numbers[23] = 95 + 93 - 94 + 46 ^ 94 + 52 - 42 + 51;
        PlayerActionController.numbers[24] = 0x92 ^ 0xB3 ^ (0xBE ^ 0x87);
        PlayerActionController.numbers[25] = 0xB2 ^ 0x88 ^ (0x41 ^ 0x62);
        PlayerActionController.numbers[26] = 0x6B ^ 0x6D ^ (0x2D ^ 0x31);
        PlayerActionController.numbers[27] = 0xDE ^ 0xC5;
        PlayerActionController.numbers[28] = 71 + 37 - -23 + 4 ^ 154 + 113 - 229 + 117;
        PlayerActionController.numbers[29] = 0x11 ^ 0xC;
        PlayerActionController.numbers[30] = 0x90 ^ 0xAF ^ (0x7B ^ 0x5A);
        PlayerActionController.numbers[31] = 0x93 ^ 0x8C;
        PlayerActionController.numbers[32] = 0x5F ^ 0x7F;
        PlayerActionController.numbers[33] = 0x63 ^ 0x42;
        PlayerActionController.numbers[34] = 0xAC ^ 0x8E;
        PlayerActionController.numbers[35] = 0x5E ^ 0x7D;
        PlayerActionController.numbers[36] = 21 + 118 - 106 + 117 ^ 85 + 28 - 32 + 97;
        PlayerActionController.numbers[37] = 176 + 53 - 180 + 181 ^ 138 + 180 - 126 + 3;
        PlayerActionController.numbers[38] = 0x85 ^ 0xA3;
        PlayerActionController.numbers[39] = 0xB3 ^ 0x94;
        PlayerActionController.numbers[40] = 0x8A ^ 0xA2;
        PlayerActionController.numbers[41] = 0x3F ^ 0x16;
        PlayerActionController.numbers[42] = 0x6E ^ 0x70 ^ (0xD ^ 0x39);
        PlayerActionController.numbers[43] = 0xAC ^ 0x8A ^ (0x27 ^ 0x2A);
        PlayerActionController.numbers[44] = 0x67 ^ 0x4B;
        PlayerActionController.numbers[45] = 0x39 ^ 0x14;
        PlayerActionController.numbers[46] = 0xC8 ^ 0xBC ^ (0x3B ^ 0x61);
        PlayerActionController.numbers[47] = 0x3A ^ 0x15;
        PlayerActionController.numbers[48] = 0x2F ^ 0x4A ^ (0x93 ^ 0xC6);
        PlayerActionController.numbers[49] = 72 + 40 - 42 + 97 ^ 96 + 16 - 91 + 129;
        PlayerActionController.numbers[50] = 0x84 ^ 0xB6;
        PlayerActionController.numbers[51] = 0x6F ^ 0x68 ^ (0x3F ^ 0xB);
        PlayerActionController.numbers[52] = 0xB5 ^ 0x81;
        PlayerActionController.numbers[53] = 0x93 ^ 0xA6;
        PlayerActionController.numbers[54] = 61 + 92 - 102 + 86 ^ 57 + 151 - 146 + 129;
        PlayerActionController.numbers[55] = 0x32 ^ 5;
        PlayerActionController.numbers[56] = 0x6A ^ 0x52;
        PlayerActionController.numbers[57] = 71 + 88 - 17 + 26 ^ 78 + 76 - 43 + 34;
        PlayerActionController.numbers[58] = 0x1D ^ 0x27;
        PlayerActionController.numbers[59] = 0x13 ^ 0x28;
        PlayerActionController.numbers[60] = 115 + 99 - 102 + 24 ^ 76 + 44 - 25 + 85;
        PlayerActionController.numbers[61] = 0x78 ^ 0x45;
        PlayerActionController.numbers[62] = 0x14 ^ 0x48 ^ (0xCD ^ 0xAF);
        PlayerActionController.numbers[63] = 0x91 ^ 0xAE;
        PlayerActionController.numbers[64] = 0xD6 ^ 0x96;
        PlayerActionController.numbers[65] = 0x59 ^ 0x18;
        PlayerActionController.numbers[66] = 0xE4 ^ 0xA6;
        PlayerActionController.numbers[67] = 39 + 8 - -109 + 49 ^ 30 + 136 - 46 + 22;
    }

    /**
     * Replaces a player's balance. It reads keys and texts through numbers[13] to numbers[22] and
     * otherwise follows the same parse, check, fetch and update path as the other coin handlers.
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "setCoins", permission = "system.web.player.action.setcoins")
    public Document setCoins(@RequestParam(parameterName = "uniqueId") String uniqueId, @RequestParam(parameterName = "coins") int coins) {
        Exception throwable = null;
        APIPlayer player = null;

        UUID uuid;
        try {
            // Parsing comes before the existence check, so a malformed id never reaches the
            // adapter.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[13]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[14]], exception.getMessage());
        }

        if ("   ".length() <= 0) {
            return null;
        }

        // The player must have a stored record. Otherwise the response names the requested id.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(PlayerActionController.strings[PlayerActionController.numbers[15]], uuid))) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[16]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[17]], PlayerActionController.strings[PlayerActionController.numbers[18]] + uniqueId);
        }

        player = Core.getInstance().getAPIPlayer(uuid);
        // The old balance is kept before it is overwritten, since setCoins leaves no other way to
        // recover it.
        int oldCoins = player.getCoins();
        // The new value is applied exactly as given. If setCoins assigns plainly, an old balance
        // of 50 and coins of 10 give a response of 10 and 50.
        player.setCoins(coins);
        DatabasePlayer databasePlayer = player.getDatabasePlayer();
        // The cache update comes after the change, as in the other coin handlers.
        databasePlayer.updateCache(PlayerActionController.strings[PlayerActionController.numbers[19]]);

        return result().append(PlayerActionController.strings[PlayerActionController.numbers[20]], PlayerActionController.numbers[1] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[21]], player.getCoins()).append(PlayerActionController.strings[PlayerActionController.numbers[22]], oldCoins);
    }

    /**
     * Sends a connected player to a cloud service named in the request. Its keys and texts use the
     * lowest table positions, numbers[0] to numbers[12].
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "connect", permission = "system.web.player.action.connect")
    public Document connect(@RequestParam(parameterName = "uniqueId") String uniqueId, @RequestParam(parameterName = "service") String service) {
        APIPlayer player = null;

        UUID uuid;
        try {
            // A malformed id is reported with the parser's message.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[0]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[1]], exception.getMessage());
        }

        if (" ".length() > "   ".length()) {
            return null;
        }

        // The existence check runs before any service lookup, so an unknown player is reported
        // even when the service name is also wrong.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(PlayerActionController.strings[PlayerActionController.numbers[2]], uuid))) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[3]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[4]], PlayerActionController.strings[PlayerActionController.numbers[5]] + uniqueId);
        }

        player = Core.getInstance().getAPIPlayer(uuid);
        // Looks up the service by its exact name through the cloud service manager. The result is
        // tested for null below.
        ICloudService targetService = CloudAPI.getInstance().getCloudServiceManager().getCloudServiceByName(service);

        if (isNull(targetService)) {
            // A missing service produces a failure whose message appends the service name exactly
            // as requested.
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[6]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[7]], PlayerActionController.strings[PlayerActionController.numbers[8]] + service);
        } else {
            // The service is checked before the player's connection, so an offline player asking
            // for an unknown service gets the missing-service failure.
            if (!player.isConnected()) {
                return result().append(PlayerActionController.strings[PlayerActionController.numbers[9]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[10]], PlayerActionController.strings[PlayerActionController.numbers[11]]);
            } else {
                // The connection request goes out only when the service exists and the player is
                // online. The response reports just the success flag.
                player.connect(targetService);
                return result().append(PlayerActionController.strings[PlayerActionController.numbers[12]], PlayerActionController.numbers[1] != 0);
            }
        }
    }

    /**
     * Sends chat text to a connected player. Its keys and texts are read through numbers[43] to
     * numbers[54].
     */
    @RequestMapping(requestType = RequestType.GET, additionalPath = "sendMessage", permission = "system.web.player.action.sendmessage")
    public Document sendMessage(@RequestParam(parameterName = "uniqueId") String uniqueId, @RequestParam(parameterName = "message") String message) {
        // Rewrites the message with a regular expression from the table before anything else, so
        // this happens even when the id later fails to parse. Regex and replacement syntax apply,
        // as in the command handler.
        message = message.replaceAll(PlayerActionController.strings[PlayerActionController.numbers[43]], PlayerActionController.strings[PlayerActionController.numbers[44]]);
        APIPlayer player = null;
        UUID uuid;

        try {
            // A malformed id returns the parser's message in the failure document.
            uuid = UUID.fromString(uniqueId);
        } catch (Exception exception) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[45]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[46]], exception.getMessage());
        }

        if (" ".length() < 0) {
            return null;
        }

        // A missing record yields a failure naming the requested id.
        if (!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(PlayerActionController.strings[PlayerActionController.numbers[47]], uuid))) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[48]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[49]], PlayerActionController.strings[PlayerActionController.numbers[50]] + uniqueId);
        }

        player = Core.getInstance().getAPIPlayer(uuid);
        // Offline players get a fixed failure text instead of the message.
        if (!player.isConnected()) {
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[51]], PlayerActionController.numbers[0] != 0).append(PlayerActionController.strings[PlayerActionController.numbers[52]], PlayerActionController.strings[PlayerActionController.numbers[53]]);
        } else {
            // The rewritten message is delivered, and the success document carries only the flag.
            player.sendMessage(message);
            return result().append(PlayerActionController.strings[PlayerActionController.numbers[54]], PlayerActionController.numbers[1] != 0);
        }
    }

    private static void initStrings() {
        // Sized from numbers[67], so initNumbers must already have run. Each slot is then filled
        // by one of the three decoding helpers.
        PlayerActionController.strings = new String[PlayerActionController.numbers[67]];
        // Any helper that catches a failure returns null, and that null is stored in the slot. A
        // handler reading that slot then gets null as a document key or as part of a message.
        PlayerActionController.strings[PlayerActionController.numbers[0]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[1]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[2]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[3]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[4]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[5]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[6]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[7]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[8]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[9]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[10]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[11]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[12]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[13]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[14]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[15]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[16]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[17]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[18]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[19]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[20]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[21]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[22]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[23]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[24]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[25]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[26]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[27]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[28]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[29]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[30]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[31]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[32]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[33]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[34]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[35]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[36]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[37]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[38]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[39]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[40]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[41]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[42]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[43]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[44]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[45]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[46]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[47]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[48]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[49]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[50]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[51]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[52]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[53]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[54]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[55]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[56]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[57]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[58]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[59]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[60]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[61]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[62]] = decryptXor("", "");
        PlayerActionController.strings[PlayerActionController.numbers[63]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[64]] = decryptCipher("", "");
        PlayerActionController.strings[PlayerActionController.numbers[65]] = decryptDes("", "");
        PlayerActionController.strings[PlayerActionController.numbers[66]] = decryptXor("", "");
    }

    // Decrypts a Base64 string with DES, keyed by the first bytes of the key's digest
    private static String decryptDes(String encoded, String key) {
        try {
            // The digest of the key text is cut or zero-padded by Arrays.copyOf to numbers[8]
            // bytes, so the DES key has a fixed length whatever digest length the algorithm
            // produces.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), PlayerActionController.numbers[8]), "DES");
            // With only the algorithm name given, the provider's default mode and padding for DES
            // apply, so the encoder must have used the same defaults.
            Cipher cipher = Cipher.getInstance("DES");

            // numbers[2] again selects Cipher.DECRYPT_MODE.
            cipher.init(PlayerActionController.numbers[2], keySpec);
            // Reverses the encoding: Base64-decode, DES-decrypt, then read the bytes as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Failures are printed and null is returned, so a single bad entry does not stop the
            // static initialiser.
            exception.printStackTrace();
            return null;
        }
    }

}
