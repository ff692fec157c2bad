/*
 * Maps a chat log record to and from a BSON document and resolves the integer message ids it
 * stores into chat message models through the core adapters. The document keys and finder fields
 * come from a static string table that a static initializer builds, and that initializer first
 * fills an int table the builder depends on. getMessages loads messages lazily and caches them on
 * the instance. delete archives each loaded message, passes one shared timestamp to each, and then
 * removes the log record itself by its id.
 */
package net.galrevik.modules.chat.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.DocumentCommon;
import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

@Getter
@Setter
public class ChatLog extends DocumentCommon<Document> {

    private UUID uniqueId;
    private UUID creator;
    private int id;
    private long time;
    private List<Integer> messages;

    /**
     * Stays null until the first getMessages call; after that the same list is returned, so later
     * changes to messages are not picked up.
     */
    private List<ChatMessage> cachedMessages;
    private final long saveTime = -1;

    @Override
    public Document createDocument() {
        // uniqueId and creator are written in their string form, so both must be set or toString
        // throws.
        return new Document()
            .append(stringTable[10], uniqueId.toString())
            .append(stringTable[11], creator.toString())
            .append(stringTable[12], id)
            .append(stringTable[13], messages)
            .append(stringTable[14], time);
    }

    @Override
    public DocumentCommon readFromDocument(Document document) {
        // Returns this so a freshly loaded instance can be used straight away.
        this.uniqueId = CastUtils.getUniqueId(stringTable[5], document);
        this.creator = CastUtils.getUniqueId(stringTable[6], document);
        this.id = CastUtils.getInteger(stringTable[7], document);
        this.time = CastUtils.getLong(stringTable[8], document);
        this.messages = document.getList(stringTable[9], Integer.class);
        return this;
    }

    public void delete() {
        // The time is read once so every message's checkDelete compares against the same instant.
        long currentTime = System.currentTimeMillis();
        for(ChatMessage message : getMessages()) {
            // Each message is flagged as archived before its own delete check runs.
            message.setArchive(true);
            message.checkDelete(currentTime);
        }
        Core.getInstance().getAdapterHandler().getChatLogAdapter().deleteModel(Finder.integerFinder(stringTable[0], id));
    }

    public boolean checkDelete(long currentTime) {
        if (currentTime - getTime() > saveTime) {
        }
        return false;
    }

    /**
     * Resolves each stored id in list order: an id the adapter reports as existing is loaded and
     * appended, otherwise a placeholder is built. For ids [3, 7, 9] with 7 absent, the cache holds
     * the models for 3 and 9.
     */
    public List<ChatMessage> getMessages() {
        if (cachedMessages != null)
            return cachedMessages;
        cachedMessages = new ArrayList<>();
        for (Integer messageId : messages) {
            ChatMessage message = null;
            if (!Core.getInstance().getAdapterHandler().getChatMessageAdapter().exists(Finder.integerFinder(stringTable[1], messageId))) {
                // A missing message gets a placeholder that is not cached
                message = new ChatMessage();
                // The placeholder carries this log's uniqueId rather than a message id, a zero
                // time and fixed server and text values from the string table.
                message.setUniqueId(this.uniqueId);
                message.setTime(0);
                message.setServer(stringTable[2]);
                message.setMessage(stringTable[3]);
                message.setArchive(false);
            } else {
                message = Core.getInstance().getAdapterHandler().getChatMessageAdapter().getModel(Finder.integerFinder(stringTable[4], messageId));
                cachedMessages.add(message);
            }
        }
        return cachedMessages;
    }

    /**
     * Filled once during class initialization and shared by every instance.
     */
    private static String[] stringTable;

    static {
        // The int table must exist first, because the string builder sizes and indexes its array
        // with it and the decoders read it too.
        initIntConstants();
        initStringTable();
    }

    private static boolean isLessThan(int a, int b) {
        return a < b;
    }

    private static int[] intConstants;

    private static void initIntConstants() {
        int[] array = new int[16];
        array[0] = " ".length();
        array[1] = (0x41 ^ 0x5c) & ~(0x66 ^ 0x7b);
        array[2] = "  ".length();
        array[3] = "   ".length();
        array[4] = 0x18 ^ 0x1c;
        array[5] = 0xe ^ 0xb;
        array[6] = 0x59 ^ 0x74 ^ (0x1e ^ 0x35);
        array[7] = 21 + 29 - -48 + 60 ^ 147 + 29 - 47 + 24;
        array[8] = 0x57 ^ 0x4d ^ (0x2e ^ 0x3c);
        array[9] = 0x5f ^ 0x56;
        array[10] = 0x2b ^ 0x21;
        array[11] = 13 + 18 - 14 + 122 ^ 15 + 4 - -70 + 39;
        array[12] = 0x93 ^ 0xa2 ^ (0x21 ^ 0x1c);
        array[13] = 0xd ^ 0x1a ^ (0xdd ^ 0xc7);
        array[14] = 0xef ^ 0xbc ^ (0xc6 ^ 0x9b);
        array[15] = 0xca ^ 0xaa ^ (0x36 ^ 0x59);
        intConstants = array;
    }

    /**
     * Each slot is filled by one of three decoders; the two cipher-based ones return null on any
     * failure, so a slot can end up null.
     */
    private static void initStringTable() {
        String[] array = new String[intConstants[15]];
        array[intConstants[1]] = decryptDes("", "");
        array[intConstants[0]] = decryptDes("", "");
        array[intConstants[2]] = decodeXor("", "");
        array[intConstants[3]] = decodeXor("", "");
        array[intConstants[4]] = decodeXor("", "");
        array[intConstants[5]] = decodeXor("", "");
        array[intConstants[6]] = decryptDes("", "");
        array[intConstants[7]] = decryptCipher("", "");
        array[intConstants[8]] = decryptDes("", "");
        array[intConstants[9]] = decryptDes("", "");
        array[intConstants[10]] = decodeXor("", "");
        array[intConstants[11]] = decryptDes("", "");
        array[intConstants[12]] = decryptCipher("", "");
        array[intConstants[13]] = decryptDes("", "");
        array[intConstants[14]] = decryptDes("", "");
        stringTable = array;
    }

    private static String decodeXor(String string, String key) {
        // The Base64 input is turned into text, then each character is XORed with the key
        // character at the running key index modulo the key length. With a key of three
        // characters, the fifth character uses the second key character.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] chars = key.toCharArray();
        int indexKey = intConstants[1];
        char[] charArray = string.toCharArray();
        int length = charArray.length;
        int i = intConstants[1];
        while (isLessThan(i, length)) {
            char character = charArray[i];
            int n = indexKey;
            indexKey = n + 1;
            builder.append((char) (character ^ chars[n % chars.length]));
            i++;
        }
        return String.valueOf(builder);
    }

    private static String decryptDes(String string, String key) {
        try {
            // The key text is hashed, and Arrays.copyOf cuts or zero-pads the digest to the length
            // taken from the int table before it is used as a DES key.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKey);
            // The Base64 input is decrypted and the resulting bytes are read as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // Any failure, from digest lookup to decryption, is printed and yields null instead of
            // propagating.
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptCipher(String string, String key) {
        try {
            // Unlike decryptDes, the whole digest is used as the key without cutting it to a set
            // length.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
