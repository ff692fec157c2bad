/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Carries no food level, unlike Bukkit's get/setFoodLevel.
 */
public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    public FoodLevelChangeEvent(HumanEntity entity) {
        super(entity);
    }

    @Override
    public HumanEntity getEntity() { return (HumanEntity) entity; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
