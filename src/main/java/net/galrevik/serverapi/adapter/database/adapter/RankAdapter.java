/*
 * Keeps rank records in a MongoDB collection and mirrors them in memory, both through the
 * inherited finder-keyed cache and through a sort-ordered map. Construction loads every document,
 * which fills both caches and may set the default rank. Reads are served from the cache when
 * possible, and only fall back to a query on a miss. Writes go to the collection first and then
 * refresh the caches. Creation, and updates when asked, also broadcast a RankUpdatePacket.
 */
package net.galrevik.serverapi.adapter.database.adapter;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;

import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.serverapi.adapter.database.model.Rank;
import net.galrevik.serverapi.channel.packets.impl.update.RankUpdatePacket;
import net.galrevik.serverapi.utils.common.ThreadUtils;

import org.bson.Document;

public class RankAdapter extends DatabaseAdapter<Rank> {

    // Encoded string constants, decoded once when the class is loaded
    private static final String[] STRINGS = new String[9];

    static {
        STRINGS[0] = decodeXor("", "");
        STRINGS[1] = decryptCipher("", "");
        STRINGS[2] = decryptCipher("", "");
        STRINGS[3] = decryptCipher("", "");
        STRINGS[4] = decryptCipher("", "");
        STRINGS[5] = decryptDes("", "");
        STRINGS[6] = decryptDes("", "");
        STRINGS[7] = decryptCipher("", "");
        STRINGS[8] = decodeXor("", "");
    }

    public TreeMap<Integer, Rank> getCachedSort() {
        return cachedSort;
    }

    public Rank getCachedDefault() {
        return cachedDefault;
    }

    private Rank cachedDefault;

    /**
     * Keys are rank sort values in descending order, so sorts 10, 50 and 30 iterate as 50, 30, 10.
     * Two ranks with the same sort value share one slot, and the later put wins.
     */
    private final TreeMap<Integer, Rank> cachedSort = new TreeMap<>(Collections.reverseOrder());

    /**
     * The static block has finished before any constructor runs, so STRINGS is filled when super
     * receives the first entry.
     */
    public RankAdapter() {
        super(STRINGS[0], Rank.class, RankAdapter.class);
        // Loads every rank up front, so the caches and possibly cachedDefault are ready right
        // after construction.
        this.getAllModels();
    }

    @Override
    public Rank getModel(Finder finder) {
        if (this.isCached(finder)) return this.getCache(finder);
        ThreadUtils.warnOnMainThread();
        // Runs only on a cache miss, after the main-thread check, because this is a blocking
        // database call.
        Document document = this.getCollection().find(finder.toBson()).first();
        this.checkNullResult(document, finder);
        Rank rank = new Rank();
        rank.readFromDocument(document);
        // The rank is cached under a finder built from its name rather than the finder passed in.
        this.cache(Finder.stringFinder(STRINGS[6], rank.getName()), rank);
        this.cachedSort.put(rank.getSort(), rank);
        return rank;
    }

    public Rank getDefaultRank() {
        // Stays lazy only if getAllModels found no rank with the default name; otherwise the field
        // is already set.
        if (cachedDefault == null) {
            cachedDefault = getModel(Finder.stringFinder(STRINGS[1], STRINGS[2]));
        }
        return cachedDefault;
    }

    @Override
    public void createModel(Rank rank) {
        this.getCollection().insertOne(rank.createDocument());
        this.cache(Finder.stringFinder(STRINGS[3], rank.getName()), rank);
        this.updateCache(rank);
    }

    @Override
    public void updateModel(Finder finder, Rank rank, boolean updateCache) {
        // Upsert means a finder that matches nothing inserts the document instead of doing
        // nothing.
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(STRINGS[7], rank.createDocument()), new UpdateOptions().upsert(true));
        this.cache(Finder.stringFinder(STRINGS[8], rank.getName()), rank);
        this.cachedSort.put(rank.getSort(), rank);
        // The local caches are always refreshed, while the flag only controls whether other
        // services are told through the packet.
        if (updateCache) this.updateCache(rank);
    }

    @Override
    public List<Rank> getAllModels() {
        FindIterable<Document> documents = this.getCollection().find();
        List<Rank> models = new LinkedList<>();
        // Both caches are emptied before refilling, so ranks whose documents are gone no longer
        // stay cached.
        this.clearCache();
        this.cachedSort.clear();
        for (Document document : documents) {
            Rank rank = new Rank();
            rank.readFromDocument(document);
            models.add(rank);
            if (rank.getName().equals(STRINGS[4])) {
                cachedDefault = rank;
            }
            this.cache(Finder.stringFinder(STRINGS[5], rank.getName()), rank);
            this.cachedSort.put(rank.getSort(), rank);
        }
        return models;
    }

    @Override
    public void deleteModel(Finder finder) {
        this.getCollection().deleteOne(finder.toBson());
        // Only the entry for this exact finder is removed from the cache.
        if (this.isCached(finder)) this.removeCache(finder);
    }

    @Override
    public void updateCache(Rank rank) {
        RankUpdatePacket packet = new RankUpdatePacket();
        packet.setName(rank.getName());
        packet.setRank(rank);
        // Despite its name, this method touches no local cache; it only sends the rank and its
        // name out in a packet.
        packet.sendPacket(new ICloudService[0]);
    }

    @Override
    public boolean exists(Finder finder) {
        // Always asks the database and ignores the cache, so it reflects writes made elsewhere.
        return this.getCollection().find(finder.toBson()).first() != null;
    }

    private static String decodeXor(String encoded, String key) {
        // The input is Base64-decoded first, and the XOR is applied to the resulting characters.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for (char c : encoded.toCharArray()) {
            // The key repeats: with a three-character key, index 3 gives 3 % 3 = 0 and reuses the
            // first key character.
            builder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }

    private static String decryptCipher(String encoded, String key) {
        try {
            // The key is a digest of the key text, so key text of any length gives a key of fixed
            // size.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            // On any failure the stack trace is printed and the STRINGS entry becomes null instead
            // of the exception stopping class loading.
            return null;
        }
    }

    private static String decryptDes(String encoded, String key) {
        try {
            // DES uses the first 8 bytes of the key digest
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            // Uses the provider's default mode and padding for DES, and, like decryptCipher,
            // returns null on failure.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
