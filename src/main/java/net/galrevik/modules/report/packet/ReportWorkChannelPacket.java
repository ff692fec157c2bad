/*
 * Tells servers to add a player to or remove one from the report module's worker map, carrying the
 * player's unique id, a report id and a flag for the direction.
 */
package net.galrevik.modules.report.packet;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.report.ReportModule;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.player.impl.APIPlayer;

import org.bson.Document;

@Getter
@Setter
public class ReportWorkChannelPacket extends ChannelPacket {

    private UUID uniqueId;
    private int reportId;
    private boolean add;

    @Override
    public ChannelPacket emptyPacket() {
        return new ReportWorkChannelPacket();
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        // All three keys must be present, since the integer and the boolean are unboxed into
        // primitives.
        this.reportId = document.getInteger("reportId");
        this.add = document.getBoolean("add");
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("uniqueId", this.uniqueId.toString()).append("reportId", this.reportId).append("add", this.add);
    }

    @Override
    public void received() {
        APIPlayer apiPlayer = Core.getInstance().getAPIPlayer(this.uniqueId);
        // Removing needs only the player; adding loads the report fresh from the adapter by its id
        // rather than carrying it in the packet.
        if (!this.add) {
            ReportModule.getInstance().getWorkers().remove(apiPlayer);
            return;
        }
        ReportModule.getInstance().getWorkers().put(apiPlayer, Core.getInstance().getAdapterHandler().getReportAdapter().getModel(Finder.integerFinder("id", this.reportId)));
    }
}
