/*
 * Shows the given ranks as a paged menu of golden helmets named after each rank, and hands the
 * clicked rank to the callback.
 */
package net.galrevik.modules.clan.bukkit.actions;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.galrevik.modules.clan.actions.ClanAction;
import net.galrevik.modules.clan.model.Rank;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.xversions.XMaterial;

@Getter
@RequiredArgsConstructor
public class ClanSelectRankInventoryAction extends ClanAction {

    private final BukkitAPIPlayer apiPlayer;
    private final List<Rank> ranks;
    private final Consumer<Rank> callback;

    @Override
    public void perform() {
        PageInventory inventory = new PageInventory(this.apiPlayer, "§eRang auswählen");
        for (Rank rank : this.ranks) {
            // Each rank's sort id goes to PageInventory with its item as that item's ordering
            // value. The click handler captures this iteration's rank, so clicking an item passes
            // exactly that rank to the callback.
            inventory.addItem(new ItemBuilder(XMaterial.GOLDEN_HELMET)
                            .setApiPlayer(this.apiPlayer)
                            .setName(rank.getName())
                            .build(),
                    rank.getSortId(),
                    event -> this.callback.accept(rank));
        }
        // resort runs once, after every item has been added, and then the menu opens at page 1.
        inventory.resort();
        inventory.open(1);
    }
}
