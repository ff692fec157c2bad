/*
 * Lets staff with the reports permission list open reports, claim one by clicking it, and finish
 * the one they are working on. A claim marks the report as in work for the clicking player,
 * records it in the module's worker map, tells every cloud service to do the same, and then brings
 * the player to the report's server to spectate. Finishing looks the report up in that worker map,
 * so only a claim made on or announced to this server can be finished here.
 */
package net.galrevik.modules.report.bukkit.commands;

import co.aikar.commands.BaseCommand;
import co.aikar.commands.annotation.CommandAlias;
import co.aikar.commands.annotation.CommandPermission;
import co.aikar.commands.annotation.Default;
import co.aikar.commands.annotation.Description;
import co.aikar.commands.annotation.Subcommand;
import co.aikar.commands.annotation.Syntax;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;

import net.galrevik.modules.report.ReportModule;
import net.galrevik.modules.report.actions.ReportFinishAction;
import net.galrevik.modules.report.model.Report;
import net.galrevik.modules.report.packet.ReportSpectateRequestPacket;
import net.galrevik.modules.report.packet.ReportWorkChannelPacket;
import net.galrevik.modules.report.utils.ReportState;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

import org.bukkit.command.CommandSender;

import java.util.Objects;

@CommandAlias("reports")
@CommandPermission("system.reports")
public class ReportsCommand extends BaseCommand {

    @Default
    @Description("Liste alle offenen Reports auf")
    public static void onReports(CommandSender sender) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        Core.getInstance().runTaskAsync(() -> {
            PageInventory inventory = new PageInventory(apiPlayer.bukkit(), "§cReports");
            // Open reports are fetched once when the command runs, so the list is a snapshot; a
            // clicked report is checked again in claim.
            for (Report report : Core.getInstance().getAdapterHandler().getReportAdapter().getAllOpenReports()) {
                inventory.addItem(new ItemBuilder(XMaterial.PAPER).setApiPlayer(apiPlayer.bukkit())
                        .setName("§e#" + report.getId() + " §8- §c" + report.getApiTargetPlayer().getDisplayName())
                        .setLore("§7" + report.getReason(), "§7" + report.getServer())
                        .build(), event -> {
                    apiPlayer.bukkit().getPlayer().closeInventory();
                    Core.getInstance().runTaskAsync(() -> claim(apiPlayer, report));
                });
            }
            Core.getInstance().runTask(() -> inventory.open(1));
        });
    }

    @Subcommand("finish")
    @Syntax("<true|false>")
    @Description("Schließe deinen Report ab")
    public static void onFinish(CommandSender sender, boolean accept) {
        APIPlayer apiPlayer = Core.getInstance().getBySender(sender);
        // The worker map is keyed by API player and holds the report that player claimed; no entry
        // means there is nothing to finish.
        Report report = ReportModule.getInstance().getWorkers().get(apiPlayer);
        if (report == null) {
            apiPlayer.sendMessage(apiPlayer.getPrefix() + "§cDu bearbeitest keinen Report.");
            return;
        }
        Core.getInstance().runTaskAsync(() -> new ReportFinishAction(apiPlayer, report, accept).perform());
    }

    private static void claim(APIPlayer apiPlayer, Report report) {
        // Locking on the class makes the check and the state change one step for claims on this
        // server, so two staff clicking at once cannot both pass.
        synchronized (ReportsCommand.class) {
            boolean open = false;
            // The clicked report may be stale, so besides its own state its id must still appear
            // among the adapter's open reports; Objects.equals compares the ids by value and
            // tolerates null.
            if (report.getState() != ReportState.WORK) {
                for (Report openReport : Core.getInstance().getAdapterHandler().getReportAdapter().getAllOpenReports()) {
                    if (Objects.equals(openReport.getId(), report.getId())) {
                        open = true;
                        break;
                    }
                }
            }
            if (!open) {
                apiPlayer.sendMessage(apiPlayer.getPrefix() + "§cDieser Report wird bereits bearbeitet.");
                return;
            }
            report.setState(ReportState.WORK);
            report.setTeamUniqueId(apiPlayer.getUniqueId());
            report.update();
        }
        ReportModule.getInstance().getWorkers().put(apiPlayer, report);

        ReportWorkChannelPacket workChannelPacket = new ReportWorkChannelPacket();
        workChannelPacket.setUniqueId(apiPlayer.getUniqueId());
        workChannelPacket.setReportId(report.getId());
        workChannelPacket.setAdd(true);
        // Every cached cloud service is told to add this player and report id to its worker map.
        workChannelPacket.sendPacket(CloudAPI.getInstance().getCloudServiceManager().getAllCachedObjects());

        ReportSpectateRequestPacket spectateRequestPacket = new ReportSpectateRequestPacket();
        spectateRequestPacket.setUniqueId(apiPlayer.getUniqueId());
        spectateRequestPacket.setReport(report);
        ICloudService service = Core.getInstance().getCloudUtils().getCloudService(report.getServer());
        // With no service found for the report's server, or when that server is this one, the
        // request is handled right here without sending a packet.
        if (service == null || service.equals(Core.getInstance().getCloudService())) {
            spectateRequestPacket.received();
            return;
        }
        // Otherwise the player is connected to that service and the request is sent there, where
        // its received handler starts spectating.
        apiPlayer.connect(service);
        spectateRequestPacket.sendPacket(service);
    }
}
