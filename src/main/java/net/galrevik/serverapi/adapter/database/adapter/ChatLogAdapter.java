/*
 * Stores ChatLog models in MongoDB through DatabaseAdapter and mirrors them in the base-class
 * cache under two kinds of key. An integer finder on the log id maps to that single log, and a
 * unique-id finder on the sender maps to a list of the sender's logs. Loading, creating and
 * updating a log all pass it to cache(), and exists checks the cache before querying. A counter
 * document, read by getNextId and rewritten by setNextId, hands out sequential ids. Field names
 * come from STRINGS, decoded at class initialization, with NUMBERS as an index table whose entry i
 * evaluates to i.
 */
package net.galrevik.serverapi.adapter.database.adapter;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.modules.chat.model.ChatLog;

import org.bson.Document;

public class ChatLogAdapter
        extends DatabaseAdapter<ChatLog> {

    /**
     * Nineteen decoded names, each assigned exactly once in the static block. Each call site picks
     * its own index, so two sites that look alike may read different entries.
     */
    private static final String[] STRINGS;
    /**
     * Twenty slots, of which 0 to 18 are set to their own index; slot 19 keeps the default 0. The
     * values also act as numbers: NUMBERS[1] is the id increment, NUMBERS[2] the cipher mode and
     * NUMBERS[8] the DES key length.
     */
    private static final int[] NUMBERS;

    @Override
    public void updateModel(Finder finder, ChatLog object, boolean updateCache) {
        // Upsert is on because NUMBERS[1] is 1. The model is cached even when updateCache is
        // false, since that flag only gates the empty updateCache hook.
        this.getCollection().updateOne(
                finder.toBson(),
                new BasicDBObject(STRINGS[NUMBERS[0x00000012]], object.createDocument()),
                new UpdateOptions().upsert(NUMBERS[0x00000001] != 0));
        this.cache(object);
        if (updateCache) {
            this.updateCache(object);
        }
    }

    @Override
    public void updateCache(ChatLog object) {
    }

    public ChatLogAdapter() {
        // Passes the first decoded name, the model class and the adapter class to the base class.
        super(STRINGS[NUMBERS[0x00000000]], ChatLog.class, ChatLogAdapter.class);
    }

    @Override
    public boolean exists(Finder finder) {
        // A cache hit answers true without a query; only a miss reaches the collection.
        if (this.isCached(finder)) {
            return true;
        }
        return !(this.getCollection().find(finder.toBson()).first() == null);
    }

    @Override
    public void deleteModel(Finder finder) {
        this.getCollection().deleteOne(finder.toBson());
        // Removal covers only the entry stored under this exact finder; a copy inside a sender's
        // cached list is not touched.
        if (this.isCached(finder)) {
            this.removeCache(finder);
        }
    }

    public List<ChatLog> getModels(UUID sender) {
        // Matches documents whose STRINGS[13] field equals the sender's UUID. Caching each match
        // also appends it to that sender's cached list.
        FindIterable<Document> result = this.getCollection().find(Finder.uniqueIdFinder(STRINGS[NUMBERS[0x0000000D]], sender).toBson());
        List<ChatLog> chatLogs = new LinkedList<>();
        for (Document document : result) {
            ChatLog data = new ChatLog();
            data.readFromDocument(document);
            chatLogs.add(data);
            this.cache(data);
        }

        return chatLogs;
    }

    public int getNextId() {
        // Requires the counter document to exist with an integer under STRINGS[3]. Otherwise
        // document, or the unboxed Integer, is null and a NullPointerException follows.
        Document document = this.getCollection().find(Finder.stringFinder(STRINGS[NUMBERS[0x00000001]], STRINGS[NUMBERS[0x00000002]]).toBson()).first();
        // Example: a stored 41 gives newId 41 + 1 = 42, which is written back before being
        // returned, so the next call starts from 42.
        int newId = document.getInteger(STRINGS[NUMBERS[0x00000003]]) + NUMBERS[0x00000001];
        this.setNextId(newId);
        return newId;
    }

    private void setNextId(int newId) {
        // Upsert is on, so the counter is written even when the string finder matches no document.
        this.getCollection().updateOne(
                Finder.stringFinder(STRINGS[NUMBERS[0x00000004]], STRINGS[NUMBERS[0x00000005]]).toBson(),
                new BasicDBObject(STRINGS[NUMBERS[0x00000006]], new Document()
                        .append(STRINGS[NUMBERS[0x00000007]], STRINGS[NUMBERS[0x00000008]])
                        .append(STRINGS[NUMBERS[0x00000009]], newId)),
                new UpdateOptions().upsert(NUMBERS[0x00000001] != 0)
        );
    }

    @Override
    public ChatLog getModel(Finder finder) {
        Document document = this.getCollection().find(finder.toBson()).first();
        this.checkNullResult(document, finder);
        ChatLog chatLog = new ChatLog();
        chatLog.readFromDocument(document);
        // Each call also appends the log to its sender's cached list, adding one entry per call.
        this.cache(chatLog);
        return chatLog;
    }

    @Override
    public void cache(ChatLog object) {
        // The single log is stored under an integer finder on its id, replacing any earlier entry
        // for that id.
        this.cache(Finder.integerFinder(STRINGS[NUMBERS[0x0000000E]], object.getId()), object);
        List<ChatLog> list = new ArrayList<>();
        // An existing sender list is reused, otherwise a new ArrayList starts one. The cast
        // assumes the value under that key is a List.
        if (this.isCached(Finder.uniqueIdFinder(STRINGS[NUMBERS[0x0000000F]], object.getUniqueId())))
            list = (List<ChatLog>) this.getCachedObject(Finder.uniqueIdFinder(STRINGS[NUMBERS[0x00000010]], object.getUniqueId()));
        list.add(object);
        // Storing the list covers the first-time case; when it was already cached, the same
        // instance is stored again.
        this.cache(Finder.uniqueIdFinder(STRINGS[NUMBERS[0x00000011]], object.getUniqueId()), list);
    }

    @Override
    public List<ChatLog> getAllModels() {

        FindIterable<Document> result = this.getCollection().find();
        // Keys are getTime values in reverse order, so values() gives the newest log first. Two
        // logs with equal time keep only the one read last.
        Map<Long, ChatLog> chatLogs = new TreeMap<>(Collections.reverseOrder());

        for (Document document : result) {
            // Documents holding the STRINGS[10] key are neither returned nor cached.
            if (document.containsKey(STRINGS[NUMBERS[0x0000000A]])) {
                continue;
            }

            ChatLog data = new ChatLog();

            if (this.isCached(Finder.integerFinder(STRINGS[NUMBERS[0x0000000B]], data.getId())))
                data = this.getCache(Finder.integerFinder(STRINGS[NUMBERS[0x0000000C]], data.getId()));
            // readFromDocument overwrites the chosen instance with this document's fields.
            data.readFromDocument(document);

            chatLogs.put(data.getTime(), data);
            this.cache(data);
        }

        // An empty collection, or one where every document is skipped, yields an empty list.
        return new ArrayList<>(chatLogs.values());
    }

    @Override
    public void createModel(ChatLog object) {
        this.getCollection().insertOne(object.createDocument());
        // The cache is updated only after insertOne returns, so a failed insert leaves the cache
        // unchanged.
        this.cache(object);
    }

    // Decodes a Base64 string constant with a cipher keyed by the key's full digest
    private static String decipher(String encoded, String key) {
        try {
            // The full digest becomes the key bytes, unlike desDecrypt, which cuts it to
            // NUMBERS[8] = 8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // NUMBERS[2] is 0b10110 ^ 0b10100 = 2, which is Cipher.DECRYPT_MODE.
            cipher.init(NUMBERS[0x00000002], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception is printed and null is returned, leaving a null entry in STRINGS
            // rather than failing class initialization.
            e.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string constant by XOR-ing its characters with the repeated key
    private static String xorDecode(String encoded, String key) {
        // Base64 is undone first and the bytes are read as UTF-8. There is no try/catch here, so a
        // decoding error escapes the static initializer.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = NUMBERS[0x00000000];
        for (char c : encoded.toCharArray()) {
            // keyIndex starts at NUMBERS[0] = 0 and wraps by modulo. With a two-character key,
            // positions 0, 1, 2 and 3 use key characters 0, 1, 0 and 1.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    // Decodes a Base64 string constant with DES, keyed by the first 8 bytes of the key's digest
    private static String desDecrypt(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), NUMBERS[0x00000008]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(NUMBERS[0x00000002], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and become a null entry in STRINGS.
            return null;
        }
    }

    static {
        STRINGS = new String[0x00000013];
        NUMBERS = new int[0x00000014];

        // Every NUMBERS entry must be set before the first decode call, since the helpers read
        // NUMBERS[0], [2] and [8]. Example: 0b11100101 ^ 0b10111000 = 0b01011101, and XOR with
        // 0b01011101 gives 0.
        NUMBERS[0x00000000] = 0b11100101 ^ 0b10111000 ^ 0b01011101;
        NUMBERS[0x00000001] = 0b01001 ^ 0b01000;
        NUMBERS[0x00000002] = 0b10110 ^ 0b10100;
        NUMBERS[0x00000003] = 0b001101 ^ 0b001110;
        NUMBERS[0x00000004] = 0b1010010 ^ 0b0111010 ^ 0b1101100;
        NUMBERS[0x00000005] = 0b0001100 ^ 0b0001001;
        NUMBERS[0x00000006] = 0b1010011 ^ 0b1010101;
        NUMBERS[0x00000007] = 0b0010110 ^ 0b0010001;
        NUMBERS[0x00000008] = 0b0110000 ^ 0b1011100 ^ 0b1100100;
        NUMBERS[0x00000009] = 0b1111001 ^ 0b1010011 ^ 0b0100011;
        NUMBERS[0x0000000A] = 0b1010100 ^ 0b1011110;
        NUMBERS[0x0000000B] = 0b1000001 ^ 0b1001010;
        NUMBERS[0x0000000C] = 0b0010100 ^ 0b0010000 ^ 0b0001000;
        NUMBERS[0x0000000D] = 0b1101 ^ 0b0000;
        NUMBERS[0x0000000E] = 0b111110 ^ 0b110000;
        NUMBERS[0x0000000F] = 0b0001110 ^ 0b0000001;
        NUMBERS[0x00000010] = 0b0100110 ^ 0b0110010 ^ 0b0000100;
        NUMBERS[0x00000011] = 0b1011111 ^ 0b1001110;
        NUMBERS[0x00000012] = 0b111101 ^ 0b101111 ^ 0b000000;

        // Slots 0 to 18 are each assigned once, each by one of the three helpers. None of the
        // helpers reads STRINGS, so the order of these lines does not matter.
        STRINGS[NUMBERS[0x00000000]] = decipher("", "");
        STRINGS[NUMBERS[0x00000001]] = decipher("", "");
        STRINGS[NUMBERS[0x00000002]] = desDecrypt("", "");
        STRINGS[NUMBERS[0x00000003]] = xorDecode("", "");
        STRINGS[NUMBERS[0x00000004]] = decipher("", "");
        STRINGS[NUMBERS[0x00000005]] = xorDecode("", "");
        STRINGS[NUMBERS[0x00000006]] = xorDecode("", "");
        STRINGS[NUMBERS[0x00000007]] = desDecrypt("", "");
        STRINGS[NUMBERS[0x00000008]] = decipher("", "");
        STRINGS[NUMBERS[0x00000009]] = desDecrypt("", "");
        STRINGS[NUMBERS[0x0000000A]] = decipher("", "");
        STRINGS[NUMBERS[0x0000000B]] = decipher("", "");
        STRINGS[NUMBERS[0x0000000C]] = xorDecode("", "");
        STRINGS[NUMBERS[0x0000000D]] = desDecrypt("", "");
        STRINGS[NUMBERS[0x0000000E]] = xorDecode("", "");
        STRINGS[NUMBERS[0x0000000F]] = decipher("", "");
        STRINGS[NUMBERS[0x00000010]] = decipher("", "");
        STRINGS[NUMBERS[0x00000011]] = desDecrypt("", "");
        STRINGS[NUMBERS[0x00000012]] = decipher("", "");
    }

}
