/*
 * Tells the receiving side to refresh one server setting, addressed by a key name and a value name
 * that travel under the same two document keys and form a string finder on receipt.
 */
package net.galrevik.serverapi.channel.packets.impl.serversettings;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.Finder;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.adapter.ServerSettingAdapter;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

/**
 * Drops a cached server setting and reads it again from the database.
 */
@Getter
@Setter
public class ServerSettingsReGetCachePacket extends ChannelPacket {

    private String keyName;
    private String valueName;

    @Override
    public ChannelPacket emptyPacket() {
        return new ServerSettingsReGetCachePacket();
    }

    @Override
    public ServerSettingsReGetCachePacket readFromDocument(Document document) {
        this.keyName = document.getString("keyName");
        this.valueName = document.getString("valueName");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document("keyName", this.keyName).append("valueName", this.valueName);
    }

    @Override
    public void received() {
        ServerSettingAdapter adapter = Core.getInstance().getAdapterHandler().getServerSettingAdapter();
        // The entry is removed before getModel so that the following lookup does not find the old
        // cached model; getModel's return value is discarded here.
        adapter.removeCache(Finder.stringFinder(this.keyName, this.valueName));
        adapter.getModel(Finder.stringFinder(this.keyName, this.valueName));
    }

}
