/*
 * Carries a player's unique id and a full report between servers so the receiving server can start
 * spectating that report for the player. The report travels as its own sub-document and is rebuilt
 * on read; on receipt the spectator action runs on the main thread.
 */
package net.galrevik.modules.report.packet;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.report.bukkit.actions.ReportSpectatorAction;
import net.galrevik.modules.report.model.Report;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.ChannelPacket;

import org.bson.Document;

@Getter
@Setter
public class ReportSpectateRequestPacket extends ChannelPacket {

    private UUID uniqueId;
    private Report report;

    @Override
    public ChannelPacket emptyPacket() {
        return new ReportSpectateRequestPacket();
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        this.uniqueId = UUID.fromString(document.getString("uniqueId"));
        this.report = new Report().readFromDocument(document.get("report", Document.class));
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("uniqueId", this.uniqueId.toString()).append("report", this.report.createDocument());
    }

    @Override
    public void received() {
        // The player is looked up by unique id on the receiving server when the task runs.
        Core.getInstance().runTask(() -> new ReportSpectatorAction(Core.getInstance().getAPIPlayer(this.uniqueId), this.report).perform());
    }
}
