/*
 * Cancels durability loss for items that ItemBuilder reports as unbreakable, then resends the
 * player's inventory so the client shows the item as the server holds it.
 */
package net.galrevik.serverapi.internal.handlers.bukkit.defaults.player;

import net.galrevik.serverapi.internal.handlers.bukkit.BukkitHandler;
import net.galrevik.serverapi.utils.bukkit.item.ItemBuilder;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerItemDamageEvent;

public class PlayerItemDamageEventHandler extends BukkitHandler<PlayerItemDamageEvent> {

    @Override
    @EventHandler
    public void handleEvent(PlayerItemDamageEvent event) {
        if(ItemBuilder.isUnbreakable(event.getItem())){
            event.setCancelled(true);
            event.getPlayer().updateInventory();
        }
    }

}
