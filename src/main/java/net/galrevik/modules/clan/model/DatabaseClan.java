/*
 * Holds a clan's persisted state and converts it to and from a BSON Document with one key per
 * field. members and ranks stay raw nested Documents and are not parsed here.
 */
package net.galrevik.modules.clan.model;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

@Getter
@Setter
public class DatabaseClan extends DocumentCommon<Document> {

    private int id;
    private String name;
    /**
     * identifyName and identifyTag are lower-cased copies kept in step by setName and setTag; for
     * example, the name "Wolves" gives the identifyName "wolves".
     */
    private String identifyName;
    private String tag;
    private String identifyTag;
    private UUID leader;
    private Color color;
    private int level;
    private int xp;
    private InviteType inviteType;
    private Document members = new Document();
    private Document ranks = new Document();

    /**
     * name must be non-null, because toLowerCase is called on it.
     */
    public void setName(String name) {
        this.name = name;
        this.identifyName = name.toLowerCase();
    }

    public void setTag(String tag) {
        this.tag = tag;
        this.identifyTag = tag.toLowerCase();
    }

    @Override
    public DatabaseClan readFromDocument(Document document) {
        // Every key that createDocument writes must be present on read. The enum fields are
        // restored with valueOf, which throws IllegalArgumentException for a name that matches no
        // constant. identifyName and identifyTag are read as stored and are not recomputed.
        this.id = document.getInteger("id");
        this.name = document.getString("name");
        this.identifyName = document.getString("identifyName");
        this.tag = document.getString("tag");
        this.identifyTag = document.getString("identifyTag");
        this.leader = UUID.fromString(document.getString("leader"));
        this.color = Color.valueOf(document.getString("color"));
        this.level = document.getInteger("level");
        this.xp = document.getInteger("xp");
        this.inviteType = InviteType.valueOf(document.getString("inviteType"));
        this.members = document.get("members", Document.class);
        this.ranks = document.get("ranks", Document.class);
        return this;
    }

    @Override
    public Document createDocument() {
        // leader is written as its UUID string, and color and inviteType by their constant names,
        // which is the form readFromDocument parses back.
        return new Document()
                .append("id", this.id)
                .append("name", this.name)
                .append("identifyName", this.identifyName)
                .append("tag", this.tag)
                .append("identifyTag", this.identifyTag)
                .append("leader", this.leader.toString())
                .append("color", this.color.name())
                .append("level", this.level)
                .append("xp", this.xp)
                .append("inviteType", this.inviteType.name())
                .append("members", this.members)
                .append("ranks", this.ranks);
    }
}
