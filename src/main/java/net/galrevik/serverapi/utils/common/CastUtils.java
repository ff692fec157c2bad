/*
 * Reads typed values from a BSON Document by key. Number reads throw NullPointerException on a
 * missing key; long values beyond int range are cut by getInteger. UUID reads accept a UUID or its
 * string form, so a missing key gives "null" and an IllegalArgumentException. List reads return an
 * empty list for a missing key, and getSubDocument returns null.
 */
package net.galrevik.serverapi.utils.common;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;

public class CastUtils {

    public static int getInteger(String key, Document document) {
        return ((Number) document.get(key)).intValue();
    }

    public static long getLong(String key, Document document) {
        return ((Number) document.get(key)).longValue();
    }

    public static UUID getUniqueId(String key, Document document) {
        Object value = document.get(key);
        return value instanceof UUID ? (UUID) value : UUID.fromString(String.valueOf(value));
    }

    public static List<UUID> getUniqueIdList(String key, Document document) {
        List<UUID> uniqueIds = new ArrayList<>();
        for (Object value : document.getList(key, Object.class, new ArrayList<>())) {
            uniqueIds.add(value instanceof UUID ? (UUID) value : UUID.fromString(String.valueOf(value)));
        }
        return uniqueIds;
    }

    public static Document getSubDocument(String key, Document document) {
        return document.get(key, Document.class);
    }

    public static List<Document> getSubDocumentList(String key, Document document) {
        return document.getList(key, Document.class, new ArrayList<>());
    }
}
