/*
 * Opens a 27-slot overview of a player's punishment record for a staff member, showing the number
 * of punishments, warns and notes. The target is either set beforehand with setTargetApiPlayer or
 * looked up by name on the first perform. Each item opens the matching detail inventory in an
 * async task, passing the same PunishmentPlayer.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory;

import lombok.Getter;
import lombok.Setter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.bukkit.actions.inventory.note.NotesInventoryAction;
import net.galrevik.modules.punishment.bukkit.actions.inventory.punishment.PunishmentsInventoryAction;
import net.galrevik.modules.punishment.bukkit.actions.inventory.warn.WarnsInventoryAction;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.APIPlayer;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.InventoryHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@Getter
public class CheckInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;
    private final String targetName;
    @Setter
    private APIPlayer targetApiPlayer;

    public CheckInventoryAction(BukkitAPIPlayer apiPlayer, String targetName) {
        this.apiPlayer = apiPlayer;
        this.targetName = targetName;
    }

    @Override
    public void perform() {
        // A target set earlier skips the name lookup; a failed lookup leaves the field null and
        // the player gets the not-exist message.
        if (this.targetApiPlayer == null) this.targetApiPlayer = Core.getInstance().getUniqueIdFetcher().fetchApiPlayer(this.targetName, false);
        if (this.targetApiPlayer == null) {
            this.apiPlayer.sendMessage(this.apiPlayer.getPrefix() + "§cDieser Spieler existiert nicht.");
            return;
        }
        PunishmentPlayer punishmentPlayer = this.targetApiPlayer.getPunishmentPlayer();
        InventoryHandler inventory = new InventoryHandler(this.apiPlayer, "§e" + this.targetApiPlayer.getName(), 27);
        inventory.setMayClick(true);
        // Slots 0 through 26 cover the whole inventory with the placeholder before the three items
        // replace slots 11, 13 and 15.
        inventory.fill(this.apiPlayer.getFirstPlaceHolder(), 0, 26);
        // Counts are list sizes read when the menu is built. The detail inventories are built
        // inside runTaskAsync and reuse the PunishmentPlayer read here rather than fetching it
        // again.
        inventory.setItem(new ItemBuilder(XMaterial.IRON_SWORD).setApiPlayer(this.apiPlayer)
                .setName("§cStrafen §8(" + punishmentPlayer.getPunishments().size() + ")").build(), 11,
                event -> Core.getInstance().runTaskAsync(() -> new PunishmentsInventoryAction(this.apiPlayer, punishmentPlayer).perform()));
        inventory.setItem(new ItemBuilder(XMaterial.PAPER).setApiPlayer(this.apiPlayer)
                .setName("§eWarns §8(" + punishmentPlayer.getWarns().size() + ")").build(), 13,
                event -> Core.getInstance().runTaskAsync(() -> new WarnsInventoryAction(this.apiPlayer, punishmentPlayer).perform()));
        inventory.setItem(new ItemBuilder(XMaterial.BOOK).setApiPlayer(this.apiPlayer)
                .setName("§eNotizen §8(" + punishmentPlayer.getNotes().size() + ")").build(), 15,
                event -> Core.getInstance().runTaskAsync(() -> new NotesInventoryAction(this.apiPlayer, punishmentPlayer).perform()));
        inventory.open();
    }
}
