package net.galrevik.modules.friend.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

@Getter
@Setter
public class Friends extends DocumentCommon<Document> {

    private UUID uniqueId;
    private List<UUID> friendList = new ArrayList<>();
    private List<UUID> received = new ArrayList<>();
    private List<UUID> requested = new ArrayList<>();

    @Override
    public Friends readFromDocument(Document document) {
        // A missing or malformed uniqueId throws here. Missing lists load as empty.
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        this.friendList = toUniqueIds(document.getList("friendList", String.class));
        this.received = toUniqueIds(document.getList("received", String.class));
        this.requested = toUniqueIds(document.getList("requested", String.class));
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document()
                .append("uniqueId", this.uniqueId.toString())
                .append("friendList", toStrings(this.friendList))
                .append("received", toStrings(this.received))
                .append("requested", toStrings(this.requested));
    }

    /**
     * A null list yields an empty list, so an absent field means no entries. A string that is not
     * a UUID throws IllegalArgumentException.
     */
    private static List<UUID> toUniqueIds(List<String> list) {
        List<UUID> uniqueIds = new ArrayList<>();
        if (list != null) list.forEach(s -> uniqueIds.add(UUID.fromString(s)));
        return uniqueIds;
    }

    /**
     * Inverse of toUniqueIds, keeping order. The list must not be null.
     */
    private static List<String> toStrings(List<UUID> list) {
        List<String> strings = new ArrayList<>();
        list.forEach(uniqueId -> strings.add(uniqueId.toString()));
        return strings;
    }
}
