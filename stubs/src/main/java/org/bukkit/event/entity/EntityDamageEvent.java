/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    private DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        super(entity);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    /**
     * This stub only stores the new value, while Bukkit's setDamage also rescales the other damage
     * modifiers to match.
     */
    public void setDamage(double damage) { this.damage = damage; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }

    public enum DamageCause {
        BLOCK_EXPLOSION, CONTACT, CUSTOM, FALL, FIRE, FIRE_TICK, LAVA, VOID
    }
}
