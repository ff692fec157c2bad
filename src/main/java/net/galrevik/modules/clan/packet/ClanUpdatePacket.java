/*
 * A channel packet telling other servers that a clan changed, carrying the clan id and the kind of
 * change as two Document keys.
 */
package net.galrevik.modules.clan.packet;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.clan.ClanModule;
import net.galrevik.modules.clan.model.Clan;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

@Getter
@Setter
public class ClanUpdatePacket extends ChannelPacket {

    private int clanId;
    private UpdateType updateType;

    @Override
    public ChannelPacket emptyPacket() {
        return new ClanUpdatePacket();
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        this.clanId = document.getInteger("clanId");
        this.updateType = UpdateType.valueOf(document.getString("updateType"));
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("clanId", this.clanId).append("updateType", this.updateType.name());
    }

    @Override
    public void received() {
        // Only a clan already in this server's cache is reloaded; an uncached id is ignored. Every
        // update type leads to the same full reload.
        Clan clan = ClanModule.getInstance().getCachedClans().get(this.clanId);
        if (clan != null) clan.reload();
    }

    public enum UpdateType {
        ALL, MEMBERS, MEMBER_JOIN, RANKS, INVITE_TYPE
    }
}
