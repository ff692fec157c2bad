/*
 * Stores AltAccount models in a MongoDB collection through DatabaseAdapter, turning each model
 * into a BSON Document with createDocument and back with readFromDocument. No model is cached:
 * updateCache has an empty body, so every read queries the collection. The base-constructor
 * argument and the update key come from STRINGS. The static initializer fills STRINGS by decoding
 * constants, and NUMBERS holds the indices and values those lookups use.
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
import net.galrevik.modules.antialt.model.AltAccount;

import org.bson.Document;

public class AltAccountAdapter
        extends DatabaseAdapter<AltAccount> {

    /**
     * Two decoded names, each set once in the static block. Index 0 goes to the base constructor
     * and index 1 keys the update document.
     */
    private static final String[] STRINGS;
    /**
     * Entries evaluate to 0, 1, 2 and 8. The first two index STRINGS, and 1 also enables upsert.
     * The value 2 is the cipher mode and 8 is the key length.
     */
    private static final int[] NUMBERS;


    public AltAccountAdapter() {
        super(STRINGS[NUMBERS[0x00000000]]);
    }

    @Override
    public void updateModel(Finder finder, AltAccount object, boolean updateCache) {
        // NUMBERS[1] is 0b01110100 ^ 0b01110101 = 1, so upsert(1 != 0) is true and a finder with
        // no match inserts the wrapped document.
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(STRINGS[NUMBERS[0x00000001]], object.createDocument()), new UpdateOptions().upsert(NUMBERS[0x00000001] != 0));
        // updateCache does nothing here, so this flag has no effect.
        if (updateCache) {
            this.updateCache(object);
        }
    }

    @Override
    public void updateCache(AltAccount object) {
    }

    @Override
    public boolean exists(Finder finder) {
        // first() gives null when nothing matches, so the result is true only if at least one
        // document matches the finder.
        return !(this.getCollection().find(finder.toBson()).first() == null);
    }

    @Override
    public List<AltAccount> getAllModels() {
        FindIterable<Document> result = this.getCollection().find();
        List<AltAccount> altAccounts = new LinkedList<>();
        // Each document becomes a fresh AltAccount; an empty collection yields an empty list.
        for (Document document : result) {
            AltAccount data = new AltAccount();
            data.readFromDocument(document);
            altAccounts.add(data);
        }

        return altAccounts;
    }

    @Override
    public void deleteModel(Finder finder) {
        this.getCollection().deleteOne(finder.toBson());
    }

    @Override
    public AltAccount getModel(Finder finder) {
        Document document = this.getCollection().find(finder.toBson()).first();
        // The query result passes through checkNullResult before readFromDocument receives it.
        this.checkNullResult(document, finder);
        AltAccount data = new AltAccount();
        data.readFromDocument(document);
        return data;
    }

    @Override
    public void createModel(AltAccount object) {
        this.getCollection().insertOne(object.createDocument());
    }

    // Decodes a Base64 string constant with DES, keyed by the first 8 bytes of the key's digest
    private static String desDecrypt(String encoded, String key) {
        try {
            // NUMBERS[3] is 0b10001 ^ 0b11001 = 8, so the digest is cut to the 8 bytes a DES key
            // takes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), NUMBERS[0x00000003]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // NUMBERS[2] is 0b01010011 ^ 0b01010111 ^ 0b00000110 = 2, which is
            // Cipher.DECRYPT_MODE.
            cipher.init(NUMBERS[0x00000002], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception is printed and the method returns null, which then sits in STRINGS.
            e.printStackTrace();
            return null;
        }
    }

    static {
        STRINGS = new String[0x00000002];
        NUMBERS = new int[0x00000004];

        // NUMBERS must be filled before the decode calls below, because desDecrypt reads
        // NUMBERS[2] and NUMBERS[3].
        NUMBERS[0x00000000] = 0b11011101 ^ 0b11011101;
        NUMBERS[0x00000001] = 0b01110100 ^ 0b01110101;
        NUMBERS[0x00000002] = 0b01010011 ^ 0b01010111 ^ 0b00000110;
        NUMBERS[0x00000003] = 0b10001 ^ 0b11001;

        STRINGS[NUMBERS[0x00000000]] = desDecrypt("", "");
        STRINGS[NUMBERS[0x00000001]] = desDecrypt("", "");

    }
}
