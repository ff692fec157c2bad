/*
 * Shows the notes of a punishment player to a viewing player as a paged inventory, one book per
 * note named after its reason with its time as lore. Clicking a book runs that note's edit action
 * off the main thread, while the inventory is filled on the calling thread and opened on the main
 * thread at page 1.
 */
package net.galrevik.modules.punishment.bukkit.actions.inventory.note;

import java.util.Date;

import lombok.Data;
import net.galrevik.modules.IModuleAction;
import net.galrevik.modules.punishment.model.Note;
import net.galrevik.modules.punishment.model.PunishmentPlayer;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.common.TimeUtils;
import net.galrevik.xversions.XMaterial;

@Data
public class NotesInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;
    private final PunishmentPlayer punishmentPlayer;

    @Override
    public void perform() {
        PageInventory inventory = new PageInventory(this.apiPlayer, "§eNotizen");
        // Items follow the order of the notes list; with no notes nothing is added, but the open
        // below is still scheduled.
        for (Note note : this.punishmentPlayer.getNotes()) {
            inventory.addItem(new ItemBuilder(XMaterial.BOOK)
                    .setApiPlayer(this.apiPlayer)
                    .setName("§e" + note.getReason())
                    .setLore("§7" + TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(note.getTime())))
                    .build(), event -> Core.getInstance().runTaskAsync(() -> new NoteEditInventoryAction(this.apiPlayer, note).perform()));
        }
        Core.getInstance().runTask(() -> inventory.open(1));
    }
}
