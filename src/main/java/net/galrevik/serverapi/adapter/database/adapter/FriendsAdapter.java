/*
 * Persists per-player Friends records in a MongoDB collection, converting each between the model
 * and a BSON Document through createDocument and readFromDocument. A two-slot string table holds
 * the superclass argument and the key that wraps documents on update. The tables are built in the
 * static block, constants before strings, because the string table's size, its slot indices and
 * the decoders all read the integer table. Lookup methods warn when they run on the main thread;
 * insert, update and delete do not.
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
import net.galrevik.modules.friend.model.Friends;
import net.galrevik.serverapi.utils.common.ThreadUtils;

import org.bson.Document;

public class FriendsAdapter extends DatabaseAdapter<Friends> {

    /**
     * Set by initConstants to 0, 1, 2 and 8.
     */
    private static int[] intConstants;
    /**
     * Slot 0 goes to the superclass constructor; slot 1 is the update key used in updateModel.
     */
    private static String[] decodedStrings;

    public FriendsAdapter() {
        // Reads the static table, which class initialization has already filled.
        super(decodedStrings[intConstants[0]]);
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    @Override
    public void createModel(Friends model) {
        getCollection().insertOne(model.createDocument());
    }

    @Override
    public Friends getModel(Finder finder) {
        ThreadUtils.warnOnMainThread();
        Document document = getCollection().find(finder.toBson()).first();
        // A null from first() is passed to checkNullResult before readFromDocument reads it.
        this.checkNullResult(document, finder);
        Friends playerFriends = new Friends();
        playerFriends.readFromDocument(document);
        return playerFriends;
    }

    @Override
    public List<Friends> getAllModels() {
        ThreadUtils.warnOnMainThread();
        // An unfiltered find over the whole collection; an empty collection returns an empty list.
        FindIterable<Document> serverDocuments = getCollection().find();
        List<Friends> serverInfos = new LinkedList<>();
        for (Document serverDocument : serverDocuments) {
            Friends clanJoinRequest = new Friends();
            clanJoinRequest.readFromDocument(serverDocument);
            serverInfos.add(clanJoinRequest);
        }
        return serverInfos;
    }

    @Override
    public void updateModel(Finder finder, Friends model, boolean forceUpdate) {
        // With upsert enabled, a finder matching nothing inserts the wrapped document instead of
        // doing nothing.
        getCollection().updateOne(finder.toBson(), new BasicDBObject(decodedStrings[intConstants[1]], model.createDocument()), new UpdateOptions().upsert(true));
        // Only forceUpdate triggers updateCache, which is a no-op here.
        if (forceUpdate)
            this.updateCache(model);
    }

    @Override
    public void updateCache(Friends model) {

    }

    @Override
    public void deleteModel(Finder finder) {
        getCollection().deleteOne(finder.toBson());
    }

    @Override
    public boolean exists(Finder finder) {
        ThreadUtils.warnOnMainThread();
        // Evaluates to true (1 == 1) when a document matches and false (0 == 1) otherwise.
        return isNotNull(getCollection().find(finder.toBson()).first()) ? intConstants[1] == 1 : intConstants[0] == 1;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static void initStrings() {
        // Sized by intConstants[2] = 2, one slot per string.
        decodedStrings = new String[intConstants[2]];
        decodedStrings[intConstants[0]] = xorDecode("", "");
        decodedStrings[intConstants[1]] = decryptDes("", "");
    }

    private static void initConstants() {
        intConstants = new int[4];
        // -1 has every bit set, so 3 ^ -1 clears the low two bits and 3 & that gives 0.
        intConstants[0] = 3 & (3 ^ -" ".length());
        intConstants[1] = " ".length();
        intConstants[2] = "  ".length();
        // 101 ^ 39 = 66 and 250 ^ 176 = 74, and 66 ^ 74 = 8, the DES key length in bytes.
        intConstants[3] = 101 ^ 39 ^ (250 ^ 176);
    }

    static {
        // Must run before initStrings, which indexes intConstants.
        FriendsAdapter.initConstants();
        FriendsAdapter.initStrings();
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
        // The key position wraps modulo its length, so a short key repeats across the whole
        // decoded text.
        while (FriendsAdapter.isLessThan(index, length)) {
            char c = chars[index];
            stringBuilder.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
            ++keyIndex;
            ++index;
        }
        return String.valueOf(stringBuilder);
    }

    private static String decryptDes(String encrypted, String key) {
        try {
            // Only the first 8 bytes of the digest are kept, since DES takes an 8-byte key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            // Mode 2 selects Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            // On any exception the trace is printed and null returned, leaving that string slot
            // null.
            exception.printStackTrace();
            return null;
        }
    }
}
