/*
 * Shows the player's received friend requests as a paged inventory, with one skull per requesting
 * UUID and its name resolved through the unique-id fetcher. A click answers the request by running
 * the friend command on another service, and a back arrow returns to the main friend inventory.
 */
package net.galrevik.modules.friend.bukkit.actions;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import net.galrevik.modules.IModuleAction;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.player.impl.BukkitAPIPlayer;
import net.galrevik.serverapi.utils.bukkit.inventory.PageInventory;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;
import net.galrevik.serverapi.utils.bukkit.item.ItemHead;
import net.galrevik.xversions.XMaterial;

import org.bukkit.event.inventory.ClickType;

@AllArgsConstructor
@Getter
public class FriendRequestInventoryAction implements IModuleAction {

    private final BukkitAPIPlayer apiPlayer;

    @Override
    public void perform() {
        PageInventory pageInventory = new PageInventory(this.apiPlayer, "§eFreundschaftsanfragen");
        for (UUID uniqueId : this.apiPlayer.getFriends().getReceived()) {
            // The name is fetched once per entry and captured by the click handler, so the command
            // uses the same name shown on the item.
            String name = Core.getInstance().getUniqueIdFetcher().fetchName(uniqueId, true);
            pageInventory.addItem(new ItemBuilder(XMaterial.SKELETON_SKULL).setApiPlayer(this.apiPlayer).setName(name)
                    .setLore("§aLinksklick §7zum Annehmen", "§cRechtsklick §7zum Ablehnen").build(), event -> {
                this.apiPlayer.getPlayer().closeInventory();
                // Only a plain right click denies; every other click type, shift-right included,
                // accepts.
                this.apiPlayer.getHandle().performOnOtherService((event.getClick() == ClickType.RIGHT ? "friend deny " : "friend accept ") + name);
            });
        }
        // Slot 38 holds the back arrow, whose click builds and runs a new
        // FriendMainInventoryAction for the same player.
        pageInventory.defaultItems(inventory -> inventory.setItem(new ItemBuilder(ItemHead.ARROW_LEFT.getItemStack())
                .setApiPlayer(this.apiPlayer).setName("§7Zurück").build(), 38, event -> new FriendMainInventoryAction(this.apiPlayer).perform()));
        // Opening page 1 is handed to Core's runTask only after every request item and the default
        // items have been added.
        Core.getInstance().runTask(() -> pageInventory.open(1));
    }
}
