/*
 * Stores and reads Statistics records in a MongoDB collection, turning each model into a Document
 * with createDocument and back with readFromDocument. The collection name, the update operator key
 * and the separators used to build sort field names come from a string table that the static
 * initializer fills at class load, after the int table it depends on. Every read method calls
 * ThreadUtils.warnOnMainThread before its blocking query. getRank and getTop sort the whole
 * collection on a field name built from the game and statistic type, then page the result.
 * updateCache has an empty body, so updateModel's cache flag has no effect here.
 */
package net.galrevik.serverapi.adapter.database.adapter;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.gameapi.statistics.Statistics;
import net.galrevik.serverapi.enums.StatisticsDuration;
import net.galrevik.serverapi.enums.StatisticsType;
import net.galrevik.serverapi.utils.common.ThreadUtils;

import org.bson.Document;

public class StatisticsAdapter extends DatabaseAdapter<Statistics> {

    static {
        // initIntConstants must run first, because initStringConstants sizes its array and picks
        // its slots from intConstants; in the other order it would index a null array.
        StatisticsAdapter.initIntConstants();
        StatisticsAdapter.initStringConstants();
    }

    public StatisticsAdapter() {
        // The collection name is read from the string table, which class initialization has
        // already filled before any constructor runs.
        super(StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[0]]);
    }

    @Override
    public void createModel(Statistics model) {
        this.getCollection().insertOne(model.createDocument());
    }

    @Override
    public void updateModel(Finder finder, Statistics model, boolean updateCache) {
        // The model's full document is wrapped under the operator key from the string table and
        // applied to the first match. intConstants[1] is " ".length(), which is 1, so upsert is
        // true and a missing record is inserted. The cache step runs only after the write.
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[1]], model.createDocument()), new UpdateOptions().upsert(StatisticsAdapter.intConstants[1] != 0));
        if (updateCache) this.updateCache(model);
    }

    @Override
    public void deleteModel(Finder finder) {
        // Only the first matching document is removed; any further matches stay in the collection.
        this.getCollection().deleteOne(finder.toBson());
    }

    @Override
    public boolean exists(Finder finder) {
        ThreadUtils.warnOnMainThread();
        // A match picks intConstants[1], which is 1, so the comparison with zero yields true; no
        // match picks intConstants[0] instead.
        return (StatisticsAdapter.isNotNull(this.getCollection().find(finder.toBson()).first()) ? StatisticsAdapter.intConstants[1] : StatisticsAdapter.intConstants[0]) != 0;
    }

    @Override
    public void updateCache(Statistics model) {

    }

    @Override
    public Statistics getModel(Finder finder) {
        ThreadUtils.warnOnMainThread();
        final Document document = this.getCollection().find(finder.toBson()).first();
        // The result goes through the inherited null check before readFromDocument sees it.
        this.checkNullResult(document, finder);
        final Statistics player = new Statistics();
        player.readFromDocument(document);
        return player;
    }

    @Override
    public List<Statistics> getAllModels() {
        ThreadUtils.warnOnMainThread();
        // The whole collection is loaded into memory; an empty collection gives an empty list.
        final FindIterable<Document> result = this.getCollection().find();
        final List<Statistics> statisticsList = new LinkedList<>();
        for (Document document : result) {
            final Statistics statistics = new Statistics();
            statistics.readFromDocument(document);
            statisticsList.add(statistics);
        }

        return statisticsList;
    }

    public Statistics getRank(String gameName, StatisticsDuration duration, StatisticsType type, int rank) {
        ThreadUtils.warnOnMainThread();
        // The key is the lowercased duration, separator [4], the lowercased game, separator [5]
        // and the lowercased type. intConstants[3] is -1, so Filters.eq gives {key: -1}, a
        // descending sort spec. skip(rank - 1).limit(1) selects a single place: rank 1 skips
        // nothing, and rank 3 skips the top two. If fewer than rank documents exist, null is
        // returned.
        final FindIterable<Document> result = this.getCollection().find().sort(Filters.eq(duration.name().toLowerCase() + StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[4]] + gameName.toLowerCase() + StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[5]] + type.name().toLowerCase(), StatisticsAdapter.intConstants[3])).skip(rank - StatisticsAdapter.intConstants[1]).limit(StatisticsAdapter.intConstants[1]);
        final Iterator<Document> iterator = result.iterator();
        if (iterator.hasNext()) {
            final Document document = iterator.next();
            final Statistics statistics = new Statistics();
            statistics.readFromDocument(document);
            return statistics;
        }
        return null;
    }

    public List<Statistics> getTop(String gameName, StatisticsType type, int limit) {
        ThreadUtils.warnOnMainThread();
        // The key here is the game name as given, not lowercased, then separator [2] and the
        // lowercased type, with no duration part. The sort is descending and at most limit records
        // are returned.
        final FindIterable<Document> result = this.getCollection().find().sort(Filters.eq(gameName + StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[2]] + type.name().toLowerCase(), StatisticsAdapter.intConstants[3])).limit(limit);
        final List<Statistics> statisticsList = new LinkedList<>();
        for (Document document : result) {
            final Statistics statistics = new Statistics();
            statistics.readFromDocument(document);
            statisticsList.add(statistics);
        }
        return statisticsList;
    }

    private static String decryptWithDigestKey(String encryptedData, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] digestedKey = digest.digest(keyBytes);

            SecretKeySpec keySpec = new SecretKeySpec(digestedKey, "");

            Cipher cipher = Cipher.getInstance("");
            // intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(StatisticsAdapter.intConstants[2], keySpec);

            byte[] data = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            // Any exception is printed and null is returned, so a failed entry leaves null in its
            // table slot.
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encryptedData, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] digestedKey = digest.digest(keyBytes);
            // The digest is cut to the length held in intConstants[7], because a DES key takes
            // exactly 8 bytes.
            digestedKey = Arrays.copyOf(digestedKey, StatisticsAdapter.intConstants[7]);
            SecretKeySpec desKey = new SecretKeySpec(digestedKey, "DES");

            Cipher desCipher = Cipher.getInstance("DES");
            // As in decryptWithDigestKey, mode 2 means decryption.
            desCipher.init(StatisticsAdapter.intConstants[2], desKey);

            byte[] data = Base64.getDecoder().decode(encryptedData.getBytes(StandardCharsets.UTF_8));
            return new String(desCipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String decodeBase64Xor(String string, String key) {
        // The Base64 bytes are read as UTF-8 text first, so the XOR below works on chars, not raw
        // bytes.
        string = new String(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder builder = new StringBuilder();
        char[] key_chars = key.toCharArray();

        // The key position starts at intConstants[0] rather than at a literal.
        int key_index = StatisticsAdapter.intConstants[0];

        for (char character : string.toCharArray()) {
            // The key repeats cyclically. With a three-char key and a start of 0, the fourth char
            // uses key_chars[3 % 3], which is key_chars[0].
            builder.append((char) (character ^ key_chars[key_index % key_chars.length]));
            key_index++;
        }

        return String.valueOf(builder);
    }

    private static void initIntConstants() {
        // Entries 1 to 4 come from string lengths: 1, 2, -1 and 3. The other entries come from bit
        // operations.
        StatisticsAdapter.intConstants = new int[8];
        StatisticsAdapter.intConstants[0] = (0xef ^ 0xaa) & ~(0xc5 ^ 0x80);
        StatisticsAdapter.intConstants[1] = " ".length();
        StatisticsAdapter.intConstants[2] = "  ".length();
        StatisticsAdapter.intConstants[3] = -" ".length();
        StatisticsAdapter.intConstants[4] = "   ".length();
        StatisticsAdapter.intConstants[5] = 0xa0 ^ 0xa4;
        StatisticsAdapter.intConstants[6] = 125 + 95 - 68 + 30 ^ 131 + 23 - 1 + 26;
        StatisticsAdapter.intConstants[7] = (86 ^ 72) & ~(75 ^ 61);
    }

    // Decodes the string table: collection name, update operator and sort key separators
    private static void initStringConstants() {
        // The size comes from intConstants[6], and each slot is written at an index taken from
        // intConstants. The rest of the class reads the slots through the same indices.
        StatisticsAdapter.stringConstants = new String[StatisticsAdapter.intConstants[6]];
        StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[0]] = decodeBase64Xor("", "");
        StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[1]] = decryptDes("", "");
        StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[2]] = decodeBase64Xor("", "");
        StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[4]] = decodeBase64Xor("", "");
        StatisticsAdapter.stringConstants[StatisticsAdapter.intConstants[5]] = decryptWithDigestKey("", "");
    }

    /**
     * These fields are declared after the static block but have no initializer, so the values it
     * assigns are kept.
     */
    private static int[] intConstants;
    private static String[] stringConstants;

    /**
     * Used by exists to turn the query result into its index choice.
     */
    private static boolean isNotNull(final Object o) {
        return o != null;
    }

}
