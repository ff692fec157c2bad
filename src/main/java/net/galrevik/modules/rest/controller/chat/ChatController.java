/*
 * Serves chat data over REST under the core/chat/ path: chat logs for one player, all chat logs,
 * one log with its messages, and a bounded list of recent messages. Each handler reads models
 * through the adapters of Core's adapter handler, turns each one into a BSON Document with
 * createDocument, and adds display names looked up by the unique-id fetcher, keying entries by
 * model id. Response keys and error texts come from the static strings table. The static
 * initializer fills that table at class load by first building intConstants and then decoding each
 * entry with the XOR, AES or DES helper.
 */
package net.galrevik.modules.rest.controller.chat;

import eu.thesimplecloud.module.rest.annotation.RequestMapping;
import eu.thesimplecloud.module.rest.annotation.RequestParam;
import eu.thesimplecloud.module.rest.annotation.RequestType;
import eu.thesimplecloud.module.rest.annotation.RestController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.chat.model.ChatLog;
import net.galrevik.modules.chat.model.ChatMessage;
import net.galrevik.modules.rest.controller.RestRequestController;
import net.galrevik.serverapi.Core;

import org.bson.Document;

@RestController(path = "core/chat/")
public class ChatController extends RestRequestController {
    @RequestMapping(requestType = RequestType.GET, additionalPath = "chatlogsOfPlayer", permission = "system.web.chat.chatlogs")
    public Document chatLogsOfPlayer(@RequestParam(parameterName = "uniqueId")String uniqueIdString) {
        UUID uuid;
        try {
            // A malformed value makes UUID.fromString throw IllegalArgumentException, and a
            // missing parameter makes it throw NullPointerException; both are caught below.
            uuid = UUID.fromString(uniqueIdString);
        }catch (Exception exception) {
            // Any parse failure ends the request with a result whose flag is false and whose text
            // is the exception message, so the adapters are never queried with a bad id.
            return result().append(strings[3], false).append(strings[4], exception.getMessage());
        }
        // The player must exist before logs are scanned; an unknown id returns a false flag and a
        // message ending in the raw id string the caller sent.
        if(!Core.getInstance().getAdapterHandler().getPlayerAdapter().exists(Finder.uniqueIdFinder(strings[5], uuid))) {
            return result().append(strings[6], false).append(strings[7], String.valueOf(new StringBuilder().append(strings[8]).append(uniqueIdString)));
        }else {
            Document document = new Document();
            // Every stored chat log is loaded and filtered in memory, so the cost grows with the
            // total number of logs, not with this player's share.
            for (ChatLog chatLog : Core.getInstance().getAdapterHandler().getChatLogAdapter().getAllModels()) {
                if(!chatLog.getUniqueId().equals(uuid)) continue;
                // Entries are keyed by the log id as a string; Document.append replaces an
                // existing key, so if two logs shared an id only the later one would remain.
                document.append(String.valueOf(chatLog.getId()),chatLog.createDocument()
                        .append(strings[9], Core.getInstance().getUniqueIdFetcher().fetchName(chatLog.getUniqueId(), true)).append(strings[10],Core.getInstance().getUniqueIdFetcher().fetchName(chatLog.getCreator(), true)));
            }
            return document;
        }
    }

    @RequestMapping(requestType = RequestType.GET, additionalPath = "chatlogs", permission = "system.web.chat.chatlogs")
    public Document chatLogs() {
        Document document =  new Document();

        for (ChatLog chatLog : Core.getInstance().getAdapterHandler().getChatLogAdapter().getAllModels()) {
            // Each log gets the same enrichment as in chatLogsOfPlayer, with the names of the
            // player and the creator, but here no filter is applied.
            document.append(String.valueOf(chatLog.getId()),chatLog.createDocument()
                    .append(strings[1], Core.getInstance().getUniqueIdFetcher().fetchName(chatLog.getUniqueId(), true)).append(strings[2],Core.getInstance().getUniqueIdFetcher().fetchName(chatLog.getCreator(), true)));
        }

        return document;
    }

    @RequestMapping(requestType = RequestType.GET, additionalPath = "chatlogInfo", permission = "system.web.chat.chatloginfo")
    public Document chatLogInfo(@RequestParam(parameterName = "id") int id) {
        // Unlike chatLogsOfPlayer, the not-found result carries only a message text followed by
        // the id, with no false flag.
        if(!Core.getInstance().getAdapterHandler().getChatLogAdapter().exists(Finder.integerFinder(strings[11], id))) {
            return result().append(strings[12], String.valueOf(new StringBuilder().append(strings[13]).append(id)));
        }else {
            // The log is fetched again with a fresh finder on the same id after the existence
            // check above.
            ChatLog chatLog = Core.getInstance().getAdapterHandler().getChatLogAdapter().getModel(Finder.integerFinder(strings[14], id));
            Document document = chatLog.createDocument().append(strings[15], Core.getInstance().getUniqueIdFetcher().fetchName(chatLog.getUniqueId(), true)).append(strings[16],Core.getInstance().getUniqueIdFetcher().fetchName(chatLog.getCreator(), true));
            Document messages = new Document();
            // Messages are nested under one key of the log document, each keyed by its message id
            // and enriched with its sender's name.
            for (ChatMessage chatMessage : chatLog.getMessages()) {
                messages.append(String.valueOf(chatMessage.getId()), chatMessage.createDocument().append(strings[17], Core.getInstance().getUniqueIdFetcher().fetchName(chatMessage.getUniqueId(), true)));
            }
            document.append(strings[18], messages);
            return document;
        }
    }

    @RequestMapping(requestType = RequestType.GET, additionalPath = "livechat", permission = "system.web.chat.livechat")
    public Document liveChat(@RequestParam(parameterName = "count") int count) {
        Document document =  new Document();
        int i = 0;
        for (ChatMessage chatMessage : Core.getInstance().getAdapterHandler().getChatMessageAdapter().getAllModels()) {
            // With count 3, messages 0 to 2 are appended and the fourth pass returns at i equal to
            // 3; a count of 0 or less returns an empty document on the first pass.
            if(i >= count  && i != -1) {
                return document;
            }
            document.append(String.valueOf(chatMessage.getId()),chatMessage.createDocument().append(strings[0], Core.getInstance().getUniqueIdFetcher().fetchName(chatMessage.getUniqueId(), true)));
            i++;
        }
        return document;
    }


    /**
     * Filled once by the static block and then read by the handlers at fixed indices; a slot holds
     * null when its decryption failed.
     */
    private static String[] strings;
    /**
     * Supplies array sizes, slot indices, the XOR start and step, the DES key length and the
     * cipher mode.
     */
    private static int[] intConstants;

    static {
        // The order matters: initStrings and all three decrypt helpers read intConstants, so
        // building the strings first would hit a null array.
        initIntConstants();
        initStrings();
    }

    private static String xorDecrypt(String encoded, String key) {
        // The input is Base64-decoded first, and the XOR runs on the characters of the decoded
        // text.
        encoded = new String(java.util.Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder result = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        for (char c : encoded.toCharArray()) {
            // The key repeats through the modulo; with a three-char key starting at index 0, the
            // characters use key positions 0, 1, 2, 0, 1 and so on.
            result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex = keyIndex + intConstants[2];
        }
        return String.valueOf(result);
    }

    private static void initIntConstants() {
        intConstants = new int[21];  // Largest index used is 20, so array size is 21

        intConstants[0] = (160 ^ 183) & ~(82 ^ 69);
        intConstants[1] = -" ".length();
        // Entries 1, 2 and 3 come from string lengths and are -1, 1 and 2; entry 2 is the XOR
        // step, and entry 3 is passed to Cipher.init as the mode.
        intConstants[2] = " ".length();
        intConstants[3] = "  ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = (77 ^ 20) ^ (81 ^ 12);
        intConstants[6] = (70 ^ 67);
        intConstants[7] = (102 + 91 - 123 + 70) ^ (119 + 135 - 195 + 79);
        intConstants[8] = (135 ^ 169) ^ (163 ^ 138);
        intConstants[9] = (114 ^ 18) ^ (100 ^ 12);
        intConstants[10] = 2 ^ 11;
        intConstants[11] = (32 ^ 42);
        intConstants[12] = (181 ^ 190);
        intConstants[13] = (54 ^ 58);
        intConstants[14] = (129 ^ 140);
        intConstants[15] = (126 ^ 112);
        intConstants[16] = (1 + 85 - -48 + 69) ^ (52 + 31 - 34 + 147);
        intConstants[17] = (91 ^ 75);
        intConstants[18] = (103 ^ 118);
        intConstants[19] = (102 + 61 - 116 + 109) ^ (64 + 69 - 119 + 128);
        intConstants[20] = (74 + 111 - 100 + 48) ^ (87 + 33 - 115 + 145);
    }
    private static String aesDecrypt(String encrypted, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
            Cipher cipher = Cipher.getInstance("");
            // Mode value 2 equals Cipher.DECRYPT_MODE, so the cipher only decrypts.
            cipher.init(intConstants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure is printed and turned into null, so the class still loads, but that
            // strings slot stays null.
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isLessThan(int x, int y) {
        return x < y;
    }

    private static boolean notEquals(int x, int y) {
        return x != y;
    }

    private static void initStrings() {
        // The length comes from intConstants[20]; slots are filled through intConstants[0] and
        // intConstants[2] to intConstants[19].
        strings = new String[intConstants[20]];
        strings[intConstants[0]] = aesDecrypt("", "");
        strings[intConstants[2]] = desDecrypt("", "");
        strings[intConstants[3]] = desDecrypt("", "");
        strings[intConstants[4]] = xorDecrypt("", "");
        strings[intConstants[5]] = desDecrypt("", "");
        strings[intConstants[6]] = xorDecrypt("", "");
        strings[intConstants[7]] = desDecrypt("", "");
        strings[intConstants[8]] = desDecrypt("", "");
        strings[intConstants[9]] = aesDecrypt("", "");
        strings[intConstants[10]] = aesDecrypt("", "");
        strings[intConstants[11]] = aesDecrypt("", "");
        strings[intConstants[12]] = desDecrypt("", "");
        strings[intConstants[13]] = aesDecrypt("", "");
        strings[intConstants[14]] = aesDecrypt("", "");
        strings[intConstants[15]] = desDecrypt("", "");
        strings[intConstants[16]] = desDecrypt("", "");
        strings[intConstants[17]] = desDecrypt("", "");
        strings[intConstants[18]] = aesDecrypt("", "");
        strings[intConstants[19]] = aesDecrypt("", "");
    }

    private static boolean isGreaterOrEqual(int x, int y) {
        return x >= y;
    }



    private static String desDecrypt(String encrypted, String key) {
        try {
            // Arrays.copyOf cuts the digest down to intConstants[9] bytes, or pads it with zero
            // bytes if the digest is shorter, to form the DES key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),intConstants[9]),"DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[3], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // As in aesDecrypt, an error leaves a null in the target slot instead of stopping
            // class initialization.
            e.printStackTrace();
            return null;
        }
    }


}
