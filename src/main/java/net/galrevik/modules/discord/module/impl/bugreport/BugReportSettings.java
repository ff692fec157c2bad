/*
 * Settings for the bug report module, an on/off flag and a Discord channel id, stored as a two-key
 * Document.
 */
package net.galrevik.modules.discord.module.impl.bugreport;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

@Getter
@Setter
public class BugReportSettings extends DocumentCommon<Document> {

    private boolean enabled;
    private String channelId;

    @Override
    public BugReportSettings readFromDocument(Document document) {
        // enabled is unboxed from getBoolean, so the key must be present when reading.
        this.enabled = document.getBoolean("enabled");
        this.channelId = document.getString("channelId");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("enabled", this.enabled).append("channelId", this.channelId);
    }
}
