/*
 * Keeps ServerSetting records in a MongoDB collection, mirrors them in the DatabaseAdapter cache
 * keyed by Finder, and pushes changes to cloud services as ServerSettingsUpdatePacket. Reads by
 * finder try the cache first, fall back to a query and cache what they load. Writes go to the
 * database first and then to the local cache. updateCache means broadcasting: the single-argument
 * overload sends the packet to every service cached by CloudAPI's service manager. The static
 * block fills the strings table with the constructor argument, the fields stripped before reading,
 * and the finder keys.
 */
package net.galrevik.serverapi.adapter.database.adapter;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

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
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.channel.packets.impl.serversettings.ServerSettingsUpdatePacket;

import org.bson.Document;

public class ServerSettingAdapter extends DatabaseAdapter<ServerSetting> {
/**
 * Index 0 feeds the super constructor, 1 and 3 are finder keys paired with the setting's name, 2
 * and 4 are removed from loaded documents, and 5 is the update document's key.
 */
private static String[] strings;


    public ServerSettingAdapter() {
        super(strings[0], ServerSetting.class, ServerSettingAdapter.class);
    }

    @Override
    public void createModel(ServerSetting serverSetting) {
        this.getCollection().insertOne(serverSetting.createDocument());
        // The cache entry is keyed by a finder built from strings[1] and the setting's name, not
        // by any finder the caller holds.
        this.cache(Finder.stringFinder(strings[1], serverSetting.getName()), serverSetting);
    }

    @Override
    public void updateModel(Finder finder, ServerSetting serverSetting, boolean cache) {
        this.getCollection().updateOne(finder.toBson(), new BasicDBObject(strings[5], serverSetting.createDocument()),
                new UpdateOptions().upsert(true));

        // The local cache is refreshed whatever the flag says; the flag only controls the
        // broadcast to other services.
        this.cache(finder, serverSetting);

        if(cache)
            this.updateCache(serverSetting);
    }

    @Override
    public void updateCache(ServerSetting serverSetting) {
        this.updateCache(serverSetting, CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
    }

    /**
     * Builds one packet carrying both the name and the full setting, and sends it to the given
     * list in a single call.
     */
    public void updateCache(ServerSetting serverSetting, List<ICloudService> recievers) {
        ServerSettingsUpdatePacket packet = new ServerSettingsUpdatePacket();
        packet.setName(serverSetting.getName());
        packet.setServerSetting(serverSetting);
        packet.sendPacket(recievers);
    }

    @Override
    public boolean exists(Finder finder) {
        // A cache hit answers without a query; a miss queries the database but does not cache the
        // result.
        if(this.isCached(finder)) return true;
        return this.getCollection().find(finder.toBson()).first() != null;
    }

    @Override
    public void deleteModel(Finder finder) {
        this.getCollection().deleteOne(finder.toBson());
        // The cache entry is removed after the database delete, and only when one exists for this
        // finder.
        if(this.isCached(finder))
            this.removeCache(finder);
    }

    @Override
    public ServerSetting getModel(Finder finder) {
        // On a cache hit no query runs and checkNullResult is never reached.
        if(this.isCached(finder))
            return this.getCache(finder);
        Document document = this.getCollection().find(finder.toBson()).first();
        this.checkNullResult(document, finder);
        ServerSetting serverSetting = new ServerSetting();
        // Strips the strings[4] field before readFromDocument, so that field never reaches the
        // model.
        document.remove(strings[4]);
        serverSetting.readFromDocument(document);
        // Cached under the caller's finder, so a repeat call with that finder skips the database.
        this.cache(finder, serverSetting);
        return serverSetting;
    }

    @Override
    public List<ServerSetting> getAllModels() {
        // Unlike getModel, this method does not read the cache and always queries. It re-caches
        // every loaded setting under a name finder built from strings[3].
        FindIterable<Document> cursor = this.getCollection().find();
        List<ServerSetting> serverSettings = new LinkedList<>();
        for(Document document : cursor) {
            ServerSetting serverSetting = new ServerSetting();
            // strings[2] is stripped here, whereas getModel strips strings[4].
            document.remove(strings[2]);
            serverSetting.readFromDocument(document);
            serverSettings.add(serverSetting);
            this.cache(Finder.stringFinder(strings[3], serverSetting.getName()), serverSetting);
        }
        return serverSettings;
    }

    static {
        initStrings();
    }

    /**
     * decryptDigestCipher and decryptDes return null on any exception, which leaves that slot
     * null.
     */
    private static void initStrings() {
        strings = new String[6];
        strings[0] = decryptDigestCipher("", "");
        strings[1] = decryptXor("", "");
        strings[2] = decryptDes("", "");
        strings[3] = decryptDes("", "");
        strings[4] = decryptDes("", "");
        strings[5] = decryptXor("", "");
    }

    // Decodes a Base64 string encrypted with a cipher keyed by the full digest of the key.
    private static String decryptDigestCipher(String encoded, String key) {
        try {
            // Unlike decryptDes, the whole digest is the key, so the key length comes from the
            // digest algorithm and must suit the cipher.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.getDecoder()
                    .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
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
        encoded = new String(Base64.getDecoder()
                .decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder builder = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = 0;
        for(char character : encoded.toCharArray()) {
            // Each char is XORed with the key char at keyIndex modulo the key length; applying the
            // same XOR twice gives back the input.
            builder.append((char) (character ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }
        return String.valueOf(builder);
    }
}
