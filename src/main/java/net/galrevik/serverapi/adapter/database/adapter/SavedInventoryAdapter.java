/*
 * Stores SavedInventory objects in a MongoDB collection through the DatabaseAdapter base. Writes
 * turn each model into a BSON Document with createDocument. Reads rebuild each model by calling
 * readFromDocument on a fresh SavedInventory.getEmpty() instance. The strings table is filled by
 * the static initializer when the class loads, so it is ready before any constructor runs. The
 * read methods call ThreadUtils.warnOnMainThread before their blocking query; writes and deletes
 * do not.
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
import net.galrevik.gameapi.inventory.SavedInventory;
import net.galrevik.serverapi.utils.common.ThreadUtils;

import org.bson.Document;

public class SavedInventoryAdapter extends DatabaseAdapter<SavedInventory> {
/**
 * Decoded constants filled once by the static block: index 0 goes to the super constructor and
 * index 1 is the key of the update document.
 */
private static String[] strings;


    public SavedInventoryAdapter() {
        // strings is already filled here because static initialization finishes before any
        // instance can be created.
        super(strings[0]);
    }

    @Override
    public void createModel(SavedInventory savedInventory) {
        this.getCollection().insertOne(savedInventory.createDocument());
    }

    @Override
    public void updateModel(Finder finder, SavedInventory savedInventory, boolean cache) {
        // With upsert, a finder that matches nothing makes the driver insert a new document, so
        // this also creates missing records.
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(strings[1], savedInventory.createDocument()),
                new UpdateOptions().upsert(true));
        // The flag only decides whether updateCache runs; the database write above happens either
        // way.
        if(cache)
            this.updateCache(savedInventory);
    }

    @Override
    public void updateCache(SavedInventory model) {

    }

    @Override
    public boolean exists(Finder finder) {
        ThreadUtils.warnOnMainThread();
        // Only tests for a first match; the fetched document is discarded.
        return this.getCollection().find(finder.toBson()).first() != null;
    }

    /**
     * Returns the raw Document, or null when nothing matches, without the checkNullResult step
     * that getModel applies.
     */
    public Document getModelData(Finder finder) {
        ThreadUtils.warnOnMainThread();
        return this.getCollection().find(finder.toBson()).first();
    }

    @Override
    public void deleteModel(Finder finder) {
        // deleteOne removes at most one document even if the finder matches several.
        this.getCollection().deleteOne(finder.toBson());
    }

    @Override
    public SavedInventory getModel(Finder finder) {
        ThreadUtils.warnOnMainThread();
        Document document = this.getCollection().find(finder.toBson()).first();
        // Runs before readFromDocument so a null result goes through the base-class check first.
        this.checkNullResult(document, finder);
        // A new empty instance is filled on each call, so separate calls return separate objects.
        SavedInventory savedInventory = SavedInventory.getEmpty();
        savedInventory.readFromDocument(document);
        return savedInventory;
    }

    @Override
    public List<SavedInventory> getAllModels() {
        ThreadUtils.warnOnMainThread();
        // No filter, so every document in the collection is loaded; the list is empty, not null,
        // for an empty collection.
        FindIterable<Document> cursor = this.getCollection().find();
        List<SavedInventory> savedInventories = new LinkedList<>();
        for(Document document : cursor) {
            SavedInventory savedInventory = SavedInventory.getEmpty();
            savedInventory.readFromDocument(document);
            savedInventories.add(savedInventory);
        }
        return savedInventories;
    }

    static {
        initStrings();
    }

    /**
     * decryptDes returns null on any exception, which leaves that slot null.
     */
    private static void initStrings() {
        strings = new String[2];
        strings[0] = decryptDes("", "");
        strings[1] = decryptXor("", "");
    }

    // Decodes a Base64 string encrypted with DES, keyed by the first 8 bytes of the digested key.
    private static String decryptDes(String encoded, String key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    // Decodes a Base64 string and XORs it with the repeating key.
    private static String decryptXor(String encoded, String key) {
        // The Base64 bytes become a String first, so the XOR below works on UTF-16 chars, not raw
        // bytes.
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for(char character : encoded.toCharArray()) {
            // keyIndex modulo the key length cycles the key: with a 3-char key, positions
            // 0,1,2,3,4 use key chars 0,1,2,0,1.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
