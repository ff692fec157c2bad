/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerDropItemEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    private Item itemDrop;

    public PlayerDropItemEvent(Player player, Item itemDrop) {
        super(player);
        this.itemDrop = itemDrop;
    }

    public Item getItemDrop() { return itemDrop; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
