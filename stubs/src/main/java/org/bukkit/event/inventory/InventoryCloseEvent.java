/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

public class InventoryCloseEvent extends InventoryEvent {
    private static final org.bukkit.event.HandlerList handlers = new org.bukkit.event.HandlerList();

    @Override
    public org.bukkit.event.HandlerList getHandlers() {
        return handlers;
    }

    public static org.bukkit.event.HandlerList getHandlerList() {
        return handlers;
    }
}
