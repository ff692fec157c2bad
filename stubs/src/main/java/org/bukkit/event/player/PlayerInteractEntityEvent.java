/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    private Entity rightClicked;

    public PlayerInteractEntityEvent(Player player, Entity rightClicked) {
        super(player);
        this.rightClicked = rightClicked;
    }

    public Entity getRightClicked() { return rightClicked; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
