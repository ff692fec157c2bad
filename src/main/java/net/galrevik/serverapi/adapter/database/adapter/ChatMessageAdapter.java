/*
 * Stores chat messages in a MongoDB collection and keeps two kinds of cache entry: one per
 * message, keyed by its integer id, and one list per player, keyed by the player's unique id.
 * Reads check the cache first and then query the collection, and every model read or written is
 * cached on the way. getModels builds a player's list sorted by time and drops messages that
 * checkDelete reports for the current time. getAllModels returns messages sorted by id, largest
 * first. Ids come from a counter document that getNextId reads, increments and writes back, and
 * all field names and keys come from a string table decoded once when the class loads.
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.modules.chat.model.ChatMessage;

import org.bson.Document;

public class ChatMessageAdapter extends DatabaseAdapter<ChatMessage> {

    /**
     * getModels returns the cached per-player list, without querying, only for ids held here.
     */
    private final List<UUID> loadedPlayers = new ArrayList<>();

    public ChatMessageAdapter() {
        // The static initialiser has already filled the string table by the time this runs, so
        // entry 0 can be passed to the superclass with the model and adapter classes.
        super(strings[numbers[0]], ChatMessage.class, ChatMessageAdapter.class);
    }

    @Override
    public void createModel(ChatMessage model) {
        this.getCollection().insertOne(model.createDocument());
        this.cache(model);
    }

    @Override
    public void updateModel(Finder finder, ChatMessage model, boolean async) {
        // With upsert set, a finder that matches nothing inserts the wrapped document instead of
        // failing.
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(strings[numbers[21]], model.createDocument()),
                new UpdateOptions().upsert(true));
        this.cache(model);
        // The cache is refreshed before this check, so the async flag only adds the updateCache
        // call, which does nothing in this class.
        if (async) {
            this.updateCache(model);
        }
    }

    @Override
    public ChatMessage getModel(Finder finder) {
        if (this.isCached(finder)) {
            return this.getCache(finder);
        }
        // A cache miss takes the first matching document, and checkNullResult runs before
        // readFromDocument uses it.
        Document document = this.getCollection().find(finder.toBson()).first();
        this.checkNullResult(document, finder);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.readFromDocument(document);
        this.cache(chatMessage);
        return chatMessage;
    }

    public List<ChatMessage> getModels(UUID uniqueId) {
        if (this.loadedPlayers.contains(uniqueId)) {
            return (List<ChatMessage>) this.getCachedObject(Finder.uniqueIdFinder(strings[numbers[14]], uniqueId));
        }
        FindIterable<Document> find = this.getCollection().find(Finder.uniqueIdFinder(strings[numbers[15]], uniqueId).toBson());
        long now = System.currentTimeMillis();
        // The TreeMap keyed by time puts the list in ascending time order, and two messages with
        // the same time keep only the one read last.
        Map<Long, ChatMessage> chatMessages = new TreeMap<>();
        for (Document document : find) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.readFromDocument(document);
            if (chatMessage.checkDelete(now)) {
                continue;
            }
            chatMessages.put(chatMessage.getTime(), chatMessage);
            // Each message is cached by id directly rather than through cache(ChatMessage), so the
            // per-player list is not appended to message by message.
            this.cache(Finder.integerFinder(strings[numbers[16]], chatMessage.getId()), chatMessage);
        }
        // This replaces any per-player list already cached with the freshly built one.
        this.cache(Finder.uniqueIdFinder(strings[numbers[17]], uniqueId), new ArrayList<>(chatMessages.values()));
        return new ArrayList<>(chatMessages.values());
    }

    @Override
    public void deleteModel(Finder finder) {
        // Only the first matching document is removed, and cache entries for it stay in place.
        this.getCollection().deleteOne(finder.toBson());
    }

    @Override
    public boolean exists(Finder finder) {
        // A cached entry answers true without a database query.
        return this.isCached(finder) || this.getCollection().find(finder.toBson()).first() != null;
    }

    public int getNextId() {
        Document id = this.getCollection()
                .find(Finder.stringFinder(strings[numbers[5]], strings[numbers[6]]).toBson()).first();
        // The stored counter plus one becomes the new id; a stored value of 41 returns 42 and
        // writes 42 back.
        int counter = id.getInteger(strings[numbers[7]]) + 1;
        this.setNextId(counter);
        return counter;
    }

    private void setNextId(int nextId) {
        // Upsert creates the counter document on first use, with the same string field and value
        // that getNextId searches for.
        this.getCollection().updateOne(Finder.stringFinder(strings[numbers[8]], strings[numbers[9]]).toBson(),
                new BasicDBObject(strings[numbers[10]], new Document()
                        .append(strings[numbers[11]], strings[numbers[12]])
                        .append(strings[numbers[13]], nextId)),
                new UpdateOptions().upsert(true));
    }

    @Override
    public void cache(ChatMessage chatMessage) {
        // The message is cached by id, then added to its player's list, and a new list is started
        // when none is cached.
        this.cache(Finder.integerFinder(strings[numbers[1]], chatMessage.getId()), chatMessage);
        List<ChatMessage> chatMessages = new ArrayList<>();
        if (this.isCached(Finder.uniqueIdFinder(strings[numbers[2]], chatMessage.getUniqueId()))) {
            chatMessages = (List<ChatMessage>) this.getCachedObject(Finder.uniqueIdFinder(strings[numbers[3]], chatMessage.getUniqueId()));
        }
        // The list is appended to without a duplicate check, so caching the same message again
        // adds it a second time.
        chatMessages.add(chatMessage);
        this.cache(Finder.uniqueIdFinder(strings[numbers[4]], chatMessage.getUniqueId()), chatMessages);
    }

    @Override
    public void updateCache(ChatMessage chatMessage) {
        // intentionally empty
    }

    @Override
    public List<ChatMessage> getAllModels() {
        FindIterable<Document> documents = this.getCollection().find();
        // The reversed comparator orders the result by id from largest to smallest, and a repeated
        // id keeps the last one read.
        Map<Integer, ChatMessage> chatMessages = new TreeMap<>(Collections.reverseOrder());
        for (Document document : documents) {
            // Documents holding this key are skipped and never read as messages.
            if (document.containsKey(strings[numbers[18]])) {
                continue;
            }
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.readFromDocument(document);
            // An instance already cached for this id is used in place of the one just read, so
            // cached state wins over the stored document.
            if (this.isCached(Finder.integerFinder(strings[numbers[19]], chatMessage.getId()))) {
                chatMessage = this.getCache(Finder.integerFinder(strings[numbers[20]], chatMessage.getId()));
            }
            chatMessages.put(chatMessage.getId(), chatMessage);
            this.cache(chatMessage);
        }
        return new ArrayList<>(chatMessages.values());
    }

    /**
     * numbers[i] equals i for every index from 0 to 22, and the code uses the entries as indexes,
     * lengths and modes.
     */
    private static int[] numbers;

    private static String[] strings;

    static {
        // initNumbers must run first because initStrings reads numbers for the array length and
        // every index.
        initNumbers();
        initStrings();
    }

    private static void initNumbers() {
        numbers = new int[23];
        numbers[0] = 0;
        numbers[1] = 1;
        numbers[2] = 2;
        numbers[3] = 3;
        numbers[4] = 4;
        numbers[5] = 5;
        numbers[6] = 6;
        numbers[7] = 7;
        numbers[8] = 8;
        numbers[9] = 9;
        numbers[10] = 10;
        numbers[11] = 11;
        numbers[12] = 12;
        numbers[13] = 13;
        numbers[14] = 14;
        numbers[15] = 15;
        numbers[16] = 16;
        numbers[17] = 17;
        numbers[18] = 18;
        numbers[19] = 19;
        numbers[20] = 20;
        numbers[21] = 21;
        numbers[22] = 22;
    }

    // Decodes the string table used by this adapter.
    private static void initStrings() {
        // numbers[22] is 22, so the table has slots 0 to 21, each filled below.
        strings = new String[numbers[22]];
        strings[numbers[0]] = decodeBase64Xor("", "");
        strings[numbers[1]] = decryptDes("", "");
        strings[numbers[2]] = decryptDes("", "");
        strings[numbers[3]] = decryptDes("", "");
        strings[numbers[4]] = decodeBase64Xor("", "");
        strings[numbers[5]] = decryptDes("", "");
        strings[numbers[6]] = decryptDigestKey("", "");
        strings[numbers[7]] = decryptDigestKey("", "");
        strings[numbers[8]] = decryptDigestKey("", "");
        strings[numbers[9]] = decodeBase64Xor("", "");
        strings[numbers[10]] = decryptDes("", "");
        strings[numbers[11]] = decryptDes("", "");
        strings[numbers[12]] = decryptDigestKey("", "");
        strings[numbers[13]] = decryptDigestKey("", "");
        strings[numbers[14]] = decodeBase64Xor("", "");
        strings[numbers[15]] = decryptDes("", "");
        strings[numbers[16]] = decodeBase64Xor("", "");
        strings[numbers[17]] = decryptDes("", "");
        strings[numbers[18]] = decodeBase64Xor("", "");
        strings[numbers[19]] = decodeBase64Xor("", "");
        strings[numbers[20]] = decryptDigestKey("", "");
        strings[numbers[21]] = decryptDigestKey("", "");
    }

    private static String decodeBase64Xor(final String encoded, final String key) {
        // The input is Base64-decoded into a UTF-8 string before the character-wise XOR.
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        final char[] keyChars = key.toCharArray();
        int n = numbers[0];
        final char[] chars = decoded.toCharArray();
        final int length = chars.length;
        int i = numbers[0];
        while (i < length) {
            final char c = chars[i];
            // The key repeats cyclically; with a three-character key, character 4 is XORed with
            // key character 1.
            sb.append((char)(c ^ keyChars[n++ % keyChars.length]));
            ++i;
            if (" ".length() <= 0) {
                return null;
            }
        }
        decoded = String.valueOf(sb);
        return decoded;
    }

    private static String decryptDigestKey(final String encoded, final String key) {
        try {
            // The digest of the UTF-8 key bytes is used directly as the key material.
            final SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher instance = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(numbers[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(final String encoded, final String key) {
        try {
            final SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), numbers[8]), "DES");
            final Cipher instance = Cipher.getInstance("DES");
            instance.init(numbers[2], secretKeySpec);
            return new String(instance.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
