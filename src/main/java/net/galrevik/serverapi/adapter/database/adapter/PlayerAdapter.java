/*
 * Stores and loads DatabasePlayer models in a MongoDB collection through the DatabaseAdapter base
 * class. At class load a static initializer fills an int table and then a string table, whose
 * entries are rebuilt by Base64 decoding followed by XOR or DES decryption. The constructor and
 * updateModel take their names and text from that string table. Reading methods turn each Document
 * into a new DatabasePlayer through readFromDocument, while writing methods send
 * model.createDocument() and match records with the Finder's BSON filter.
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
import net.galrevik.serverapi.adapter.database.model.DatabasePlayer;
import net.galrevik.serverapi.utils.common.ThreadUtils;
import net.galrevik.serverapi.utils.common.logger.Logger;

import org.bson.Document;

public class PlayerAdapter extends DatabaseAdapter<DatabasePlayer> {

    /**
     * Three entries filled once by initStrings: index 0 goes to the base constructor, index 1
     * prefixes the debug log in updateModel, and index 2 is the field name that wraps the document
     * in the update; an entry is null if its DES decryption failed.
     */
    private static String[] strings;
    /**
     * Index and size constants: ints[1], ints[2] and ints[3] are 1, 2 and 3 from string lengths,
     * ints[0] evaluates to 0 and ints[4] to 8.
     */
    private static int[] ints;

    static {
        // initInts must run first, because initStrings sizes its array from ints[3] and the
        // decoders read ints[0], ints[2] and ints[4].
        initInts();
        initStrings();
    }

    private static void initInts() {
        ints = new int[5];
        // 0x3A^0x34 and 0xCD^0xC3 both give 0x0E, and 0x0E & ~0x0E is 0.
        ints[0] = (0x3A  ^0x34  )&(~(0xCD  ^0xC3  ));
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        // 0x19^0x11 is 8, the length decryptDes cuts its digest to, which is the byte size of a
        // DES key.
        ints[4] = (0x19  ^0x11  );
    }

    private static void initStrings() {
        strings = new String[ints[3]];
        strings[ints[0]] = decodeXor("", "");
        strings[ints[1]] = decodeXor("", "");
        strings[ints[2]] = decryptDes("", "");
    }

    public PlayerAdapter() {
        super(strings[ints[0]]);
    }

    @Override
    public void updateCache(DatabasePlayer model) {
        model.updateCache();
    }

    @Override
    public List<DatabasePlayer> getAllModels() {
        ThreadUtils.warnOnMainThread();
        // Iterating the cursor fetches every document in the collection, each read into a fresh
        // model in cursor order.
        FindIterable<Document> cursor = this.getCollection().find();
        List<DatabasePlayer> models = new LinkedList<>();
        for (Document document : cursor) {
            DatabasePlayer model = new DatabasePlayer();
            model.readFromDocument(document);
            models.add(model);
        }
        return models;
    }

    @Override
    public void updateModel(Finder finder, DatabasePlayer model, boolean updateCache) {
        Logger.debug(strings[ints[1]] + model.createDocument().toJson());
        // upsert gets true because ints[1] is 1, so a filter that matches nothing inserts the
        // document rather than leaving the collection unchanged; the whole createDocument output
        // is wrapped under the field name in strings[2].
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(strings[ints[2]], model.createDocument()),
                new UpdateOptions().upsert(ints[1]!=0));
        // The cache is refreshed only after the database write has returned, and only when the
        // caller asks for it.
        if (updateCache) {
            this.updateCache(model);
        }
    }

    @Override
    public DatabasePlayer getModel(Finder finder) {
        ThreadUtils.warnOnMainThread();
        Document document = this.getCollection().find(finder.toBson()).first();
        // The base adapter's null check sees the first match before readFromDocument is given it.
        this.checkNullResult(document, finder);
        DatabasePlayer model = new DatabasePlayer();
        model.readFromDocument(document);
        return model;
    }

    @Override
    public void createModel(DatabasePlayer model) {
        this.getCollection().insertOne(model.createDocument());
    }

    @Override
    public void deleteModel(Finder finder) {
        this.getCollection().deleteOne(finder.toBson());
    }

    @Override
    public boolean exists(Finder finder) {
        ThreadUtils.warnOnMainThread();
        // ints[1]!=0 is always true, so the result is just whether any document matches; the
        // non-short-circuit & still evaluates both sides.
        return (this.getCollection().find(finder.toBson()).first() != null) & (ints[1]!=0);
    }

    private static String decryptDes(String s, String type) {
        try {
            MessageDigest sha = MessageDigest.getInstance("");
            // The key is the digest of the key text cut to ints[4] (8) bytes; a longer digest is
            // truncated and a shorter one zero-padded by Arrays.copyOf.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(sha.digest(type.getBytes(StandardCharsets.UTF_8)), ints[4]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // ints[2] is 2, the value of Cipher.DECRYPT_MODE.
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decodeXor(String s, String c) {
        s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder sb = new StringBuilder();
        char[] cArray = c.toCharArray();
        for (int n = ints[0], length = s.toCharArray().length, i = ints[0]; i < length; ++i) {
            final char ch = s.toCharArray()[i];
            // The key repeats over the text: with a two-character key, characters 0, 2, 4 are
            // XORed with its first character and 1, 3, 5 with its second.
            sb.append((char)(ch ^ cArray[n % cArray.length]));
            ++n;
        }
        s = String.valueOf(sb);
        return s;
    }

}
