/*
 * Lists the punishments of a punishment player in a paged inventory for the viewing player and
 * lets each entry open its own edit action. The items are built on the calling thread, each click
 * starts the edit action off the main thread, and the inventory is opened on the main thread at
 * page 1.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory.punishment;

import java.util.Date;

import lombok.Data;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.Punishment;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

@Data
public class PunishmentsInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;
    private final PunishmentPlayer punishmentPlayer;

    @Override
    public void perform() {
        PageInventory inventory = new PageInventory(this.apiPlayer, "§cStrafen");
        for (Punishment punishment : this.punishmentPlayer.getPunishments()) {
            // Active punishments show as red dye and all others as paper; the name joins the type
            // name and the id, so a punishment with id 4 ends in #4.
            inventory.addItem(new ItemBuilder(punishment.isActive() ? XMaterial.RED_DYE : XMaterial.PAPER)
                    .setApiPlayer(this.apiPlayer)
                    .setName("§e" + punishment.getType().getName() + " §8#" + punishment.getId())
                    .setLore("§7" + punishment.getReason(), "§7" + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(punishment.getTime())))
                    .build(), event -> Core.getInstance().runTaskAsync(() -> new PunishmentEditInventoryAction(this.apiPlayer, punishment).perform()));
        }
        Core.getInstance().runTask(() -> inventory.open(1));
    }
}
