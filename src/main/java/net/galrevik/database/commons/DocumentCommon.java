/*
 * Base for objects that turn into and from a database document of type T. Subclasses build a
 * document with createDocument and fill themselves through readFromDocument, which here only
 * forwards to readFromDocument_2 and returns this.
 */
package net.galrevik.database.commons;

import java.util.UUID;

import net.galrevik.serverapi.utils.common.CastUtils;

import org.bson.Document;

public abstract class DocumentCommon<T> {

    public abstract T createDocument();

    public DocumentCommon<T> readFromDocument(T document) {
        return this.readFromDocument_2(document);
    }

    public DocumentCommon<T> readFromDocument_2(T document) {
        return this;
    }

    public DocumentCommon<T> fromDocument(T document) {
        return this.readFromDocument(document);
    }

    /**
     * Hands the lookup to CastUtils; no state of this object is used.
     */
    public static UUID getUUID(String key, Document document) {
        return CastUtils.getUniqueId(key, document);
    }
}
