/*
 * Shows the warns of a punishment player as paper items in a paged inventory, named by reason with
 * the warn time as lore. Clicking a warn runs its edit action off the main thread, and the
 * inventory opens on the main thread at page 1.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory.warn;

import java.util.Date;

import lombok.Data;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.modules.punishment.model.Warn;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

@Data
public class WarnsInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;
    private final PunishmentPlayer punishmentPlayer;

    @Override
    public void perform() {
        PageInventory inventory = new PageInventory(this.apiPlayer, "§eWarns");
        for (Warn warn : this.punishmentPlayer.getWarns()) {
            inventory.addItem(new ItemBuilder(XMaterial.PAPER)
                    .setApiPlayer(this.apiPlayer)
                    .setName("§e" + warn.getReason())
                    .setLore("§7" + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(warn.getTime())))
                    .build(), event -> Core.getInstance().runTaskAsync(() -> new WarnEditInventoryAction(this.apiPlayer, warn).perform()));
        }
        Core.getInstance().runTask(() -> inventory.open(1));
    }
}
