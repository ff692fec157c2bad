/*
 * Stores and loads clan records in a MongoDB collection, turning each DatabaseClan into a BSON
 * Document with createDocument and back with readFromDocument. The argument passed to the
 * superclass and the field names used by updateModel and getId come from a string table built when
 * the class loads. The static block fills the integer table first, because the string table's
 * size, its slots and the decoding helpers all index into it. The read methods call
 * ThreadUtils.warnOnMainThread before querying; the write methods do not.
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
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.modules.clan.model.DatabaseClan;
import net.galrevik.serverapi.utils.common.ThreadUtils;

import org.bson.Document;

public class ClanAdapter extends DatabaseAdapter<DatabaseClan> {

    /**
     * Filled once by initStrings. Slot 0 is the superclass argument, slot 1 the key wrapping the
     * model in updateModel, slot 2 the sort field and slot 3 the field read by getId.
     */
    private static String[] decodedStrings;
    /**
     * Index and size table set by initConstants, holding 0, 1, 2, -1, 3, 4 and 8 in slots 0 to 6.
     */
    private static int[] intConstants;

    public ClanAdapter() {
        // Relies on both static tables being filled already, which class initialization guarantees
        // before any constructor runs.
        super(decodedStrings[intConstants[0]]);
    }

    private static boolean isNull(Object object) {
        return object == null;
    }

    @Override
    public void createModel(DatabaseClan model) {
        getCollection().insertOne(model.createDocument());
    }

    @Override
    public DatabaseClan getModel(Finder finder) {
        ThreadUtils.warnOnMainThread();
        // first() gives null when nothing matches, and the result is handed to checkNullResult
        // before readFromDocument uses it.
        Document document = getCollection().find(finder.toBson()).first();
        this.checkNullResult(document, finder);
        DatabaseClan clan = new DatabaseClan();
        clan.readFromDocument(document);
        return clan;
    }

    @Override
    public List<DatabaseClan> getAllModels() {
        ThreadUtils.warnOnMainThread();
        // Reads the whole collection with no filter, making a fresh DatabaseClan per document in
        // cursor order; an empty collection yields an empty list.
        FindIterable<Document> serverDocuments = getCollection().find();
        List<DatabaseClan> serverInfos = new LinkedList<>();
        for (Document serverDocument : serverDocuments) {
            DatabaseClan clanJoinRequest = new DatabaseClan();
            clanJoinRequest.readFromDocument(serverDocument);
            serverInfos.add(clanJoinRequest);
        }
        return serverInfos;
    }

    @Override
    public void updateModel(Finder finder, DatabaseClan model, boolean forceUpdate) {
        // Wraps the model document under the slot 1 key. Upsert inserts a new document when the
        // finder matches none, so this call also creates missing records.
        getCollection().updateOne(finder.toBson(), new BasicDBObject(decodedStrings[intConstants[1]], model.createDocument()), new UpdateOptions().upsert(true));
        // updateCache runs only when forceUpdate is set, and in this class it does nothing.
        if (forceUpdate)
            this.updateCache(model);
    }

    @Override
    public void updateCache(DatabaseClan model) {

    }

    @Override
    public void deleteModel(Finder finder) {
        getCollection().deleteOne(finder.toBson());
    }

    @Override
    public boolean exists(Finder finder) {
        ThreadUtils.warnOnMainThread();
        // The constant comparisons reduce to true when a document matches (1 == 1) and to false
        // otherwise (0 == 1).
        return isNotNull(getCollection().find(finder.toBson()).first()) ? intConstants[1] == 1 : intConstants[0] == 1;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    public int getId() {
        // Filters.eq(field, -1) builds the document {field: -1}, used here as a sort spec, so the
        // first result has the largest value in the slot 2 field.
        Document document = getCollection().find().sort(Filters.eq(decodedStrings[intConstants[2]], intConstants[3])).first();
        // Returns 1 for an empty collection; otherwise the slot 3 field plus 1, so a stored 41
        // gives 42.
        return isNull(document) ? intConstants[1] : document.getInteger(decodedStrings[intConstants[4]]) + intConstants[1];
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static void initStrings() {
        // The size is intConstants[5], which is 192 ^ 196 = 4 because + binds tighter than ^.
        decodedStrings = new String[intConstants[5]];
        decodedStrings[intConstants[0]] = xorDecode("", "");
        decodedStrings[intConstants[1]] = xorDecode("", "");
        decodedStrings[intConstants[2]] = decryptString("", "");
        decodedStrings[intConstants[4]] = decryptDes("", "");
    }

    private static void initConstants() {
        intConstants = new int[7];
        // 0 ANDed with anything stays 0.
        intConstants[0] = 0 & ~(0x2C ^ 7) & (0x62 ^ 0x49);
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        intConstants[3] = -" ".length();
        intConstants[4] = "   ".length();
        intConstants[5] = 88 + 114 - 186 + 176 ^ 122 + 191 - 171 + 54;
        // 0x84 ^ 0x8c = 8, the byte length decryptDes cuts its key to.
        intConstants[6] = 0x84 ^ 0x8c;
    }

    static {
        // Must run first, because initStrings and the decoders read intConstants.
        ClanAdapter.initConstants();
        ClanAdapter.initStrings();
    }

    // Base64-decodes the input and XORs it with the repeating key
    private static String xorDecode(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        char[] chars = decoded.toCharArray();
        int length = chars.length;
        int index = intConstants[0];
        // keyIndex advances with index, so keyIndex modulo the key length cycles through the key;
        // with a 3-character key, character 4 uses key character 1.
        while (ClanAdapter.isLessThan(index, length)) {
            char c = chars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptString(String encrypted, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // The digest is truncated to its first 8 bytes, the key length DES takes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[6]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
