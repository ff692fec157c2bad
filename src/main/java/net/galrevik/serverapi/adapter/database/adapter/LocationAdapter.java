/*
 * Stores LocationCollection models in a MongoDB collection through the DatabaseAdapter base and
 * keeps an in-memory cache keyed by Finder alongside it. At class load, a static block fills an
 * int table and then a string table of decoded strings. Those strings supply the base-constructor
 * argument, the Finder fields and the update wrapper key. Reads check the cache before querying.
 * Writes change the collection and the cache together.
 */
package net.galrevik.serverapi.adapter.database.adapter;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.gameapi.locations.utils.LocationCollection;

import org.bson.Document;

public class LocationAdapter extends DatabaseAdapter<LocationCollection> {

    /**
     * Four entries, since the array is sized by intTable[4]; entry 0 goes to the base constructor,
     * entries 1 and 2 build name Finders, and entry 3 wraps update documents.
     */
    private static String[] stringTable;
    /**
     * Holds 0 to 3 as string-table slots, 4 as that table's size, 2 also as the cipher mode, and 8
     * at slot 5 as the DES key length.
     */
    private static int[] intTable;


    static {
        // The order matters: initStringTable reads intTable for its size and indices, so running
        // it first would dereference a null array.
        initIntTable();
        initStringTable();
    }

    private static void initIntTable() {
        intTable = new int[6];
        intTable[0] = 0;
        intTable[1] = 1;
        intTable[2] = 1 + 1;
        intTable[3] = 1 + 1 + 1;
        intTable[4] = 4;
        intTable[5] = 8;
    }

    private static void initStringTable() {
        stringTable = new String[intTable[4]];
        stringTable[intTable[0]] = decryptDes("", "");
        stringTable[intTable[1]] = decodeXor("", "");
        stringTable[intTable[2]] = decodeXor("", "");
        stringTable[intTable[3]] = decodeXor("", "");
    }

    public LocationAdapter() {
        // The static block has already run at class load, so entry 0 is filled before this base
        // call.
        super(stringTable[intTable[0]], LocationCollection.class, LocationAdapter.class);
    }

    @Override
    public void updateCache(LocationCollection value) {

    }

    @Override
    public boolean exists(Finder identifier) {
        // Because != binds tighter than &, this reads (match != null) & (1 != 0); the right side
        // is always true, so the result is just whether any document matched.
        return (getCollection().find(identifier.toBson()).first() != null) & intTable[1] != 0;
    }

    @Override
    public void createModel(LocationCollection value) {
        // The insert runs first, and the cache is filled only after insertOne returns, so a
        // throwing insert leaves nothing cached.
        getCollection().insertOne(value.createDocument());

        // The cache key is rebuilt from the model's name with table entry 1 rather than taken from
        // a caller's Finder.
        this.cache(
                Finder.stringFinder(stringTable[intTable[1]], value.getName()),
                value
        );
    }

    @Override
    public void updateModel(Finder identifier, LocationCollection value, boolean cache) {
        // The cache gets the new value before the write, so it holds that value even if updateOne
        // then fails.
        this.cache(identifier, value);
        // The whole document is wrapped under entry 3. upsert(1 != 0) is upsert(true), so when no
        // document matches, a new one is inserted.
        getCollection().updateOne(identifier.toBson(), new BasicDBObject(stringTable[intTable[3]], value.createDocument()), new UpdateOptions().upsert(intTable[1] != 0));
        if (cache) this.updateCache(value);
    }

    @Override
    public void deleteModel(Finder identifier) {
        // Eviction follows the delete, so a delete that throws leaves the cached copy in place.
        getCollection().deleteOne(identifier.toBson());

        this.removeCache(identifier);
    }

    @Override
    public LocationCollection getModel(Finder identifier) {
        // A cache hit skips the database, so a document changed elsewhere is not seen until this
        // entry is replaced or removed.
        if (isCached(identifier)) return getCache(identifier);
        Document document = getCollection().find(identifier.toBson()).first();

        // first() returns null when nothing matches, and this check runs before that document
        // reaches readFromDocument.
        this.checkNullResult(document, identifier);

        LocationCollection location = new LocationCollection();
        location.readFromDocument(document);
        this.cache(identifier, location);

        return location;
    }

    @Override
    public List<LocationCollection> getAllModels() {
        FindIterable<Document> documents = getCollection().find();
        List<LocationCollection> values = new LinkedList<>();
        for (Document document : documents) {
            LocationCollection location = new LocationCollection();
            location.readFromDocument(document);
            values.add(location);

            // Each loaded model is cached under a Finder built from table entry 2 and its name, so
            // a full listing also warms the cache.
            this.cache(
                    Finder.stringFinder(stringTable[intTable[2]], location.getName()),
                    location
            );
        }
        return values;
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The key is hashed, then Arrays.copyOf cuts or zero-pads the digest to intTable[5] =
            // 8 bytes, the DES key length.
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, intTable[5]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            // intTable[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKey);

            // The input is Base64 text; it becomes ciphertext bytes before doFinal, and the
            // plaintext is read back as UTF-8.
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure (unknown algorithm, bad Base64, bad padding) is printed, and the method
            // then returns null, which lands in the string-table slot.
            e.printStackTrace();
        }

        return null;
    }

    private static String decodeXor(String encoded, String key) {
        // The input is Base64-decoded first, then each char is XORed with the key, cycled by idx
        // modulo key length; with key "ab", idx 0, 1 and 2 use 'a', 'b' and 'a'.
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();

        int idx = intTable[0];
        for (char encodedChar : encoded.toCharArray()) {
            stringBuilder.append((char) (encodedChar ^ keyChars[idx % keyChars.length]));

            ++idx;
        }

        return String.valueOf(stringBuilder);
    }

    private static boolean isLessThan(int value, int limit) {
        return value < limit;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }
}
