/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private Entity damager;

    public EntityDamageByEntityEvent(Entity entity, DamageCause cause, double damage, Entity damager) {
        super(entity, cause, damage);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }

    private static final HandlerList handlers = new HandlerList();

    @Override
    public HandlerList getHandlers() { return handlers; }

    public static HandlerList getHandlerList() { return handlers; }
}
