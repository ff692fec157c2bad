/*
 * Reads and writes MentopiaPlayer models in a MongoDB collection through the DatabaseAdapter base,
 * with no Finder-keyed caching in this adapter. At class load, an int table and then a string
 * table of decoded strings are built. Those strings supply the base-constructor argument, two
 * debug-log prefixes and the update wrapper key. Blocking reads warn when run on the main thread.
 * Refreshing the cache is handed to the model's own updateCache after an update.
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
import net.galrevik.serverapi.adapter.database.model.mentopia.MentopiaPlayer;
import net.galrevik.serverapi.utils.common.ThreadUtils;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bson.Document;

public class MentopiaPlayerAdapter extends DatabaseAdapter<MentopiaPlayer> {

    /**
     * Four slots: entry 0 is XOR-decoded, entries 1 and 2 use the truncated-key DES path, and
     * entry 3 uses the full-digest path.
     */
    private static String[] stringTable;
    /**
     * Holds slot indices 0 to 3, the string-table size 4, the cipher mode 2 and the DES key length
     * 8.
     */
    private static int[] intTable;


    static {
        // initStringTable sizes and indexes its array from intTable, so the int table must be
        // filled first.
        initIntTable();
        initStringTable();
    }

    private static void initIntTable() {
        intTable = new int[6];
        // 73 ^ 27 is 82 and 9 ^ 91 is also 82, so 82 & ~82 gives 0.
        intTable[0] = (73 ^ 27) & ~(9 ^ 91);
        intTable[1] = 1;
        intTable[2] = 1 + 1;
        intTable[3] = 1 + 1 + 1;
        intTable[4] = 4;
        // 7 ^ 15 is 8, the DES key length that decryptDesWithKey copies the digest to.
        intTable[5] = 7 ^ 15;
    }

    private static void initStringTable() {
        stringTable = new String[intTable[4]];
        stringTable[intTable[0]] = decodeXor("", "");
        stringTable[intTable[1]] = decryptDesWithKey("", "");
        stringTable[intTable[2]] = decryptDesWithKey("", "");
        stringTable[intTable[3]] = decryptDes("", "");
    }

    public MentopiaPlayerAdapter() {
        super(stringTable[intTable[0]]);
    }

    @Override
    public void updateCache(MentopiaPlayer value) {
        // The adapter never calls cache or isCached itself, so this delegation is its only cache
        // step.
        value.updateCache();
    }

    @Override
    public boolean exists(Finder identifier) {
        // Only the blocking reads (exists, getModel, getAllModels) call warnOnMainThread; the
        // create, update and delete methods do not.
        ThreadUtils.warnOnMainThread();
        // != binds tighter than &, and intTable[1] is 1, so the result is just whether a document
        // matched.
        return (getCollection().find(identifier.toBson()).first() != null) & intTable[1] != 0;
    }

    @Override
    public void createModel(MentopiaPlayer value) {
        getCollection().insertOne(value.createDocument());
    }

    @Override
    public void updateModel(Finder identifier, MentopiaPlayer value, boolean cache) {
        // createDocument runs twice, once for this debug line with the entry 2 prefix and once for
        // the update, so the logged JSON and the stored document are built separately.
        Logger.debug(stringTable[intTable[2]] +
                value.createDocument().toJson());
        // The new document is wrapped under entry 3 and sent with upsert(true), so a missing match
        // inserts a new player document.
        getCollection().updateOne(identifier.toBson(), new BasicDBObject(stringTable[intTable[3]], value.createDocument()), new UpdateOptions().upsert(intTable[1] != 0));
        if (cache) this.updateCache(value);
    }

    @Override
    public void deleteModel(Finder identifier) {
        // Only the database changes here; no cached copy is evicted.
        getCollection().deleteOne(identifier.toBson());
    }

    @Override
    public MentopiaPlayer getModel(Finder identifier) {
        ThreadUtils.warnOnMainThread();
        // No cache lookup happens first, so every call queries the collection.
        Document document = getCollection().find(identifier.toBson()).first();

        // The null from first() on no match is checked here, before readFromDocument sees the
        // document.
        this.checkNullResult(document, identifier);

        MentopiaPlayer mentopiaPlayer = new MentopiaPlayer();
        mentopiaPlayer.readFromDocument(document);

        // The loaded model is re-serialized for the debug log with the entry 1 prefix, so what
        // gets logged is createDocument's output, not the raw stored document.
        Logger.debug(stringTable[intTable[1]] +
                mentopiaPlayer.createDocument().toJson());

        return mentopiaPlayer;
    }

    @Override
    public List<MentopiaPlayer> getAllModels() {
        ThreadUtils.warnOnMainThread();
        FindIterable<Document> documents = getCollection().find();
        List<MentopiaPlayer> values = new LinkedList<>();
        // Players are built one per document and nothing is cached while iterating.
        for (Document document : documents) {
            MentopiaPlayer mentopiaPlayer = new MentopiaPlayer();
            mentopiaPlayer.readFromDocument(document);
            values.add(mentopiaPlayer);
        }
        return values;
    }

    private static String decodeXor(String encoded, String key) {
        encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // intTable[0] evaluates to 0, so the first char pairs with the first key char.
        int idx = intTable[0];
        for (char encodedChar : encoded.toCharArray()) {
            stringBuilder.append((char) (encodedChar ^ keyChars[idx % keyChars.length]));

            ++idx;
        }
        return String.valueOf(stringBuilder);
    }

    // Uses the full digest as key; algorithm names are kept as stored
    private static String decryptDes(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intTable[2], secretKey);

            // Base64 text is decoded to ciphertext, decrypted, then read back as UTF-8.
            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any exception, the trace is printed and null is returned to the string-table
            // slot.
            e.printStackTrace();
        }

        return null;
    }

    private static String decryptDesWithKey(String encrypted, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8));

            // Arrays.copyOf cuts or zero-pads the digest to 8 bytes, the DES key size, unlike
            // decryptDes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(keyBytes, intTable[5]), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intTable[2], secretKey);

            byte[] decodedBytes = Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failed decryption is printed and yields null rather than throwing from the static
            // initializer.
            e.printStackTrace();
        }

        return null;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static boolean isLessThan(int value, int limit) {
        return value < limit;
    }
}
