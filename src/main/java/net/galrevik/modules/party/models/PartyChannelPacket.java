/*
 * Carries a party id and an update type between services so each can keep its cached parties in
 * step. createDocument and readFromDocument turn the pair into a Document and back. On receipt,
 * one case removes the party locally and every other case reloads it from Redis.
 */
package net.galrevik.modules.party.models;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.party.PartyModule;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

@Getter
@Setter
public class PartyChannelPacket extends ChannelPacket {

    private int id;
    private PartyUpdateType updateType;

    @Override
    public ChannelPacket emptyPacket() {
        return new PartyChannelPacket();
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        this.id = document.getInteger("id");
        // The type is stored by enum name, so an unknown name makes valueOf throw.
        this.updateType = PartyUpdateType.valueOf(document.getString("updateType"));
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("id", this.id).append("updateType", this.updateType.name());
    }

    @Override
    public void received() {
        // Packets for parties not in the local cache are ignored, so a service only refreshes
        // parties it already holds.
        if (!PartyModule.getInstance().getCachedObjects().containsKey(this.id)) return;
        switch (PartyChannelPacket$1.$SwitchMap$net$galrevik$modules$party$models$PartyUpdateType[this.updateType.ordinal()]) {
            case 4:
                PartyModule.getInstance().removeParty(this.id);
                break;
            default:
                PartyModule.getInstance().getCachedObjects().get(this.id).reload();
        }
    }
}
