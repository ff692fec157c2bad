/*
 * Updates one language's cached messages on the receiving side. The packet names the language by
 * id, gives the message type that picks the cache, and carries a key and the message data. ADD is
 * the only action, and it puts the data under the key.
 */
package net.galrevik.serverapi.language;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.enums.LanguageMessageType;

import org.bson.Document;

@Getter
@Setter
public class LanguageUpdateChannelPacket extends ChannelPacket {

    private Action action;
    private String key;
    private Document data;
    private LanguageMessageType type;
    private int languageId;

    @Override
    public ChannelPacket emptyPacket() {
        return new LanguageUpdateChannelPacket();
    }

    @Override
    public LanguageUpdateChannelPacket readFromDocument(Document document) {
        // valueOf throws for an action or type name not in its enum, and getInteger is unboxed, so
        // a missing languageId throws a NullPointerException.
        this.action = Action.valueOf(document.getString("action"));
        this.key = document.getString("key");
        this.data = document.get("data", Document.class);
        this.type = LanguageMessageType.valueOf(document.getString("type"));
        this.languageId = document.getInteger("languageId");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document("action", this.action.name())
                .append("key", this.key)
                .append("data", this.data)
                .append("type", this.type.name())
                .append("languageId", this.languageId);
    }

    @Override
    public void received() {
        Language language = Language.getLanguage(this.languageId);
        // An unknown language id drops the update.
        if (language == null) return;
        Document messages = null;
        // Each message type maps to its own cache document; a type with no case leaves messages
        // null.
        switch (this.type) {
            case ITEM: messages = language.getCachedLanguageItems(); break;
            case SCOREBOARD_LINE: messages = language.getCachedLanguageScoreboardLines(); break;
            case CHAT_MESSAGE: messages = language.getCachedLanguageChatMessages(); break;
            case TITLE: messages = language.getCachedLanguageTitles(); break;
            case TEXT_VALUE: messages = language.getCachedLanguageTextValues(); break;
            case ACTIONBAR: messages = language.getCachedLanguageActionbars(); break;
        }
        // A cleared cache is read again from the stored settings on its next use.
        if (messages == null) return;
        // put replaces data already stored under the key, so a second ADD for the same key keeps
        // only the newer data.
        if (this.action == Action.ADD) messages.put(this.key, this.data);
    }

    public enum Action {
        ADD
    }

}
