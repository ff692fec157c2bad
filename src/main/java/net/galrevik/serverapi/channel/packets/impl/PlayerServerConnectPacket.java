/*
 * Carries a player UUID and a target server name over the channel under the keys uniqueId and
 * serverName, with the UUID stored as its string form. On receipt, the UUID is turned back into
 * the core's player object and handed with the name to the proxy connect call.
 */
package net.galrevik.serverapi.channel.packets.impl;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

/**
 * Asks the proxy to connect a player to a server by its name.
 */
@Getter
@Setter
public class PlayerServerConnectPacket extends ChannelPacket {

    private UUID uniqueId;
    private String serverName;

    @Override
    public ChannelPacket emptyPacket() {
        return new PlayerServerConnectPacket();
    }

    @Override
    public PlayerServerConnectPacket readFromDocument(Document document) {
        // UUID.fromString throws on a null or malformed value, so the packet cannot be read
        // without a valid uniqueId.
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        this.serverName = document.getString("serverName");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document("uniqueId", this.uniqueId.toString()).append("serverName", this.serverName);
    }

    @Override
    public void received() {
        Core.getInstance().bungee().connect(Core.getInstance().getAPIPlayer(this.uniqueId), this.serverName);
    }

}
