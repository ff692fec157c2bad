/*
 * Lets a player choose a report reason for a target from the punishment templates, shown in a
 * paged inventory titled with the target's display name. Choosing an item closes the inventory and
 * files the report off the main thread.
 */
package net.galrevik.modules.report.bukkit.actions;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.PunishmentModule;
import net.galrevik.modules.punishment.PunishmentTemplate;
import net.galrevik.modules.report.actions.ReportCreateAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

@Getter
@RequiredArgsConstructor
public class ReportReasonSelectInventoryAction implements IModuleAction {

    private final APIPlayer apiPlayer;
    private final APIPlayer targetApiPlayer;

    @Override
    public void perform() {
        PageInventory inventory = new PageInventory(this.apiPlayer.bukkit(), "§c" + this.targetApiPlayer.getDisplayName() + " §7melden");
        // Adds one item per template, in the iteration order of the template map's values.
        for (PunishmentTemplate template : PunishmentModule.getInstance().getTemplates().values()) {
            inventory.addItem(new ItemBuilder(template.getMaterial()).setApiPlayer(this.apiPlayer.bukkit()).setName("§e" + template.getName()).build(), event -> {
                this.apiPlayer.bukkit().getPlayer().closeInventory();
                // The template name becomes the reason, and the replay id of this server is
                // attached to the report.
                ReportCreateAction action = new ReportCreateAction(this.apiPlayer, this.targetApiPlayer, template.getName(), Core.getInstance().bukkit().getReplayId());
                Core.getInstance().runTaskAsync(action::perform);
            });
        }
        Core.getInstance().runTask(() -> inventory.open(1));
    }
}
