/*
 * Stores Report objects in a MongoDB collection and keeps them in a cache keyed by an integer-id
 * finder. Reads check the cache first and fall back to the collection, caching what they load, and
 * the list queries return reports newest first by time. Writes go to both the collection and the
 * cache, and updateModel can also push the changed report to other cloud services as a
 * ReportUpdatePacket. A separate counter document in the same collection hands out ids through
 * getNextId. Field names and values for every query come from the static strings table, which the
 * static initializer fills before any instance is built.
 */
package net.galrevik.serverapi.adapter.database.adapter;

import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.UpdateOptions;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.galrevik.database.commons.Finder;
import net.galrevik.database.mongodb.DatabaseAdapter;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.report.packet.ReportUpdatePacket;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.utils.common.CastUtils;
import net.galrevik.serverapi.utils.common.ThreadUtils;

import org.bson.Document;

public class ReportAdapter extends DatabaseAdapter<Report> {

    public ReportAdapter() {
        // The collection name is read from the strings table, which the static block has already
        // filled by the time any constructor runs.
        super(strings[ints[0]], Report.class, ReportAdapter.class);
    }

    @Override
    public Report getModel(Finder finder) {
        // A cache hit returns without a query, so the main-thread warning below is only raised on
        // a real database read.
        if (isCached(finder))
            return this.getCache(finder);
        else {
            ThreadUtils.warnOnMainThread();
            Document document = this.getCollection().find(finder.toBson()).first();
            // The document goes through checkNullResult before readFromDocument uses it.
            this.checkNullResult(document, finder);
            Report report = new Report();
            report.readFromDocument(document);
            // The result is cached under a finder built from the loaded report's id, not under the
            // caller's finder, so a lookup by another field still fills the id-keyed cache.
            this.cache((Finder.integerFinder(strings[ints[10]], report.getId())), report);
            return report;
        }
    }

    public List<Report> getAllOpenReports() {
        ThreadUtils.warnOnMainThread();
        // The state is matched against the lower-cased enum name, so only documents that store the
        // state in lower case are returned.
        FindIterable<Document> iterable = this.getCollection().find(Finder.stringFinder(strings[ints[6]], ReportState.OPEN.name().toLowerCase()).toBson());
        // The map is keyed by report time in descending order, so values come out newest first;
        // two reports with the same time keep only the one read last.
        Map<Long, Report> reports = new TreeMap<>(Collections.reverseOrder());
        for (Document document : iterable) {
            Report report = new Report();
            report.readFromDocument(document);
            // When the report is already cached, the cached instance replaces the one just read,
            // so callers get the same object the cache holds rather than a second copy.
            if (this.isCached(Finder.integerFinder(strings[ints[7]], report.getId()))) {
                report = this.getModel(Finder.integerFinder(strings[ints[8]], report.getId()));
            } else {
                this.cache((Finder.integerFinder(strings[ints[9]], report.getId())), report);
            }
            reports.put(report.getTime(), report);
        }
        // For times 100, 300 and 200 the returned list is ordered 300, 200, 100.
        return new ArrayList<>(reports.values());
    }

    @Override
    public List<Report> getAllModels() {
        ThreadUtils.warnOnMainThread();
        FindIterable<Document> iterable = this.getCollection().find();
        Map<Long, Report> reports = new TreeMap<>(Collections.reverseOrder());
        for(Document document : iterable){
            // Any document holding this field is skipped, which keeps it out of the report list.
            if(document.containsKey(strings[ints[2]])) continue;
            Report report = new Report();
            report.readFromDocument(document);
            if(this.isCached(Finder.integerFinder(strings[ints[3]], report.getId()))){
                report = this.getModel(Finder.integerFinder(strings[ints[4]], report.getId()));
            } else this.cache((Finder.integerFinder(strings[ints[5]], report.getId())), report);
            reports.put(report.getTime(), report);
        }
        return new ArrayList<>(reports.values());
    }

    @Override
    public boolean exists(Finder finder) {
        // A cached key answers true with no query; only a cache miss reaches the collection.
        if (this.isCached(finder)) return true;
        ThreadUtils.warnOnMainThread();
        return this.getCollection().find(finder.toBson()).first() != null;
    }

    public int getNextId(){
        Document document = this.getCollection().find(Finder.stringFinder(strings[ints[13]], strings[ints[14]]).toBson()).first();
        int i = CastUtils.getInteger(strings[ints[15]], document);
        // The stored value is incremented before it is written back and returned, so a stored 41
        // yields and stores 42.
        this.setNextId(++i);
        return i;
    }

    private void setNextId(int id){
        // The filter matches the counter document by a fixed field and value, and upsert creates
        // that document the first time it is missing.
        this.getCollection().updateOne(Finder.stringFinder(strings[ints[16]], strings[ints[17]]).toBson(), new BasicDBObject(strings[ints[18]], new Document().append(strings[ints[19]], strings[ints[20]]).append(strings[ints[21]], id)), new UpdateOptions().upsert(true));
    }

    @Override
    public void createModel(Report report) {
        this.getCollection().insertOne(report.createDocument());
        // The report is cached only after the insert call returns, so an insert that throws leaves
        // the cache unchanged.
        this.cache((Finder.integerFinder(strings[ints[1]], report.getId())), report);
    }


    @Override
    public void updateModel(Finder key, Report data, boolean updateCache) {
        // The cache is updated on every call; the updateCache flag only controls whether other
        // services are told.
        this.cache((Finder.integerFinder(strings[ints[11]], data.getId())), data);
        // Upsert makes this create the document when nothing matches the key.
        this.getCollection().updateOne(key.toBson(), new BasicDBObject(strings[ints[12]], data.createDocument()), new UpdateOptions().upsert(true));
        if (updateCache) this.updateCache(data);
    }

    @Override
    public void updateCache(Report report) {
        ReportUpdatePacket reportUpdatePacket = new ReportUpdatePacket();
        reportUpdatePacket.setReport(report);
        reportUpdatePacket.setSendManager(true);
        // The services are copied into a new list so that removing this process's own service
        // below does not change the manager's collection.
        List<ICloudService> services = new ArrayList<>(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());
        services.remove(Core.getInstance().getCloudService());
        // The packet therefore goes to every other cached service, and never back to the sender.
        reportUpdatePacket.sendPacket(services);
    }

    @Override
    public void deleteModel(Finder key) {
        // The cache entry is dropped before the delete, and deleteOne removes at most one matching
        // document.
        if (this.isCached(key)) this.removeCache(key);
        this.getCollection().deleteOne(key.toBson());
    }

    // Encoded string constants, decoded once when the class is loaded
    private static String[] strings;
    /**
     * Holds the indexes into strings, the size of that array and the parameters the decode helpers
     * pass to the cipher calls.
     */
    private static int[] ints;

    static {
        // initInts must run first, because initStrings sizes its array and picks every index from
        // ints.
        initInts();
        initStrings();
    }

    private static void initStrings() {
        // The array length is taken from the last ints entry, and each following assignment fills
        // one slot.
        strings = new String[ints[22]];
        strings[ints[0]] = decryptWithDigestKey("", "");
        strings[ints[1]] = decryptWithDigestKey("", "");
        strings[ints[2]] = decodeXor("", "");
        strings[ints[3]] = decryptWithDigestKey("", "");
        strings[ints[4]] = decodeXor("", "");
        strings[ints[5]] = decryptDesHashed("", "");
        strings[ints[6]] = decryptWithDigestKey("", "");
        strings[ints[7]] = decodeXor("", "");
        strings[ints[8]] = decryptDesHashed("", "");
        strings[ints[9]] = decryptDesHashed("", "");
        strings[ints[10]] = decryptWithDigestKey("", "");
        strings[ints[11]] = decryptWithDigestKey("", "");
        strings[ints[12]] = decodeXor("", "");
        strings[ints[13]] = decryptDesHashed("", "");
        strings[ints[14]] = decryptWithDigestKey("", "");
        strings[ints[15]] = decryptDesHashed("", "");
        strings[ints[16]] = decryptDesHashed("", "");
        strings[ints[17]] = decryptDesHashed("", "");
        strings[ints[18]] = decryptWithDigestKey("", "");
        strings[ints[19]] = decryptWithDigestKey("", "");
        strings[ints[20]] = decryptWithDigestKey("", "");
        strings[ints[21]] = decodeXor("", "");
    }

    /**
     * The key string is hashed and the digest bytes become the cipher key, then the Base64-decoded
     * message is run through the cipher and read as UTF-8. Any exception is printed and null is
     * returned, so a failed entry leaves a null in the strings table.
     */
    private static String decryptWithDigestKey(String message, String key) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(ints[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    private static String decryptDesHashed(String message, String key) {
        try {
            // Only the leading ints[8] bytes of the digest are kept as the DES key material.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), ints[8]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(ints[2], keySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(message.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * The input is Base64-decoded to text, then each character is XORed with a key character
     * chosen by cycling through the key. With a three-character key, position p uses key character
     * p % 3, so after the third character it wraps back to the first.
     */
    private static String decodeXor(String input, String key) {
        input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder outString = new StringBuilder();
        char[] keyChars = key.toCharArray();
        // The cycle starts at the position taken from ints[0].
        int lastEncryptPos = ints[0];
        for(char c : input.toCharArray()) {
            outString.append((char) (((int) c) ^ keyChars[lastEncryptPos % keyChars.length]));
            lastEncryptPos++;
        }
        return String.valueOf(outString);
    }

    private static void initInts() {
        // Every entry is computed from a constant expression, and all are set before initStrings
        // reads them.
        ints = new int[23];
        ints[0] = ((0x20 ^ 0x68) & ~(0xF5 ^ 0xBD));
        ints[1] = " ".length();
        ints[2] = "  ".length();
        ints[3] = "   ".length();
        ints[4] = (0xC6 ^ 0xB5 ^ (0xE2 ^ 0x95));
        ints[5] = (0x6B ^ 0x6E);
        ints[6] = (0x7A ^ 0x7C);
        ints[7] = (0x25 ^ 0x22);
        ints[8] = (0xDD ^ 0x98 ^ (0x7F ^ 0x32));
        ints[9] = (0x3C ^ 0x20 ^ (0x87 ^ 0x92));
        ints[10] = (0x60 ^ 0x6A);
        ints[11] = (0x28 ^ 0x4E ^ (0x28 ^ 0x45));
        ints[12] = (0xBA ^ 0xB6);
        ints[13] = (0xBB ^ 0xB6);
        ints[14] = (0xD9 ^ 0x8C ^ (0x6E ^ 0x35));
        ints[15] = (43 + 32 - 19 + 120 ^ 104 + 80 - 123 + 130);
        ints[16] = (0x88 ^ 0x98);
        ints[17] = (0x40 ^ 0x5F ^ (0x7D ^ 0x73));
        ints[18] = (0xB9 ^ 0xAE ^ (0 ^ 5));
        ints[19] = (0x54 ^ 0x65 ^ (0x3C ^ 0x1E));
        ints[20] = (0x44 ^ 0x50);
        ints[21] = (3 ^ 0x58 ^ (1 ^ 0x4F));
        ints[22] = (0xA6 ^ 0xB0);
    }

}
