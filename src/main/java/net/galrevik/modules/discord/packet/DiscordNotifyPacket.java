/*
 * Carries a report or punishment notice to the proxies so that the main proxy can log it to
 * Discord. type selects the handling, and data holds the ids needed: "id" for a report, or
 * "uniqueId" and "id" for a punishment.
 */
package net.galrevik.modules.discord.packet;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ServiceType;

import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.database.commons.Finder;
import net.galrevik.modules.discord.DiscordModule;
import net.galrevik.modules.discord.utils.DiscordLogger;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.channel.packets.ChannelPacket;
import net.galrevik.serverapi.utils.common.Environment;

import org.bson.Document;

@Getter
@Setter
public class DiscordNotifyPacket extends ChannelPacket {

    private DiscordNotifyType type;
    private Document data;

    @Override
    public ChannelPacket emptyPacket() {
        return new DiscordNotifyPacket();
    }

    @Override
    public ChannelPacket readFromDocument(Document document) {
        this.type = DiscordNotifyType.valueOf(document.getString("type"));
        this.data = document.get("data", Document.class);
        return this;
    }

    @Override
    public Document createDocument() {
        return new Document().append("type", this.type.name()).append("data", this.data);
    }

    /**
     * Sends the packet to every proxy in the cloud's cached service list. When running on
     * BungeeCord it also calls received directly, so the sending proxy handles the notice too.
     */
    public void sendPacket() {
        sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects().stream()
                .filter(service -> service.getServiceType() == ServiceType.PROXY).collect(Collectors.toList()));
        if (Core.getInstance().getEnvironment() == Environment.BUNGEECORD) received();
    }

    @Override
    public void received() {
        // Only the main proxy with a running Discord module logs anything, so a notice broadcast
        // to all proxies is logged once.
        if (!Core.getInstance().isMainProxy() || DiscordModule.getInstance() == null || !DiscordModule.getInstance().isRunning()) return;
        if (this.type == DiscordNotifyType.REPORT) {
            DiscordLogger.logReport(Core.getInstance().getAdapterHandler().getReportAdapter().getModel(Finder.integerFinder("id", this.data.getInteger("id"))));
            return;
        }
        // Any type other than REPORT is treated as a punishment: each punishment of the player
        // named by "uniqueId" whose id equals data "id" is logged.
        for (Punishment punishment : Core.getInstance().getAPIPlayer(UUID.fromString(this.data.getString("uniqueId"))).getPunishmentPlayer().getPunishments()) {
            if (punishment.getId() == this.data.getInteger("id")) DiscordLogger.logPunishment(punishment);
        }
    }

    public enum DiscordNotifyType {
        REPORT, PUNISHMENT
    }
}
