/*
 * Settings for Discord verification, a channel id and a role id, read from and written to a
 * Document under "channelId" and "roleId".
 */
package net.galrevik.modules.discord.module.impl.verification;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.DocumentCommon;

import org.bson.Document;

@Getter
@Setter
public class VerificationSettings extends DocumentCommon<Document> {

    private String channelId;
    private String roleId;

    @Override
    public VerificationSettings readFromDocument(Document document) {
        this.channelId = document.getString("channelId");
        this.roleId = document.getString("roleId");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("channelId", this.channelId).append("roleId", this.roleId);
    }
}
