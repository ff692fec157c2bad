/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public abstract class EntityEvent extends org.bukkit.event.Event {
    protected Entity entity;

    protected EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
}
