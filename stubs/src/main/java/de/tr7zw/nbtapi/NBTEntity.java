/* Stand-in for the NBT API plug-in, which no registry serves: only what this project names. */
package de.tr7zw.nbtapi;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.entity.Entity;

public class NBTEntity {
    private final Entity entity;
    private final Map<String, Object> tags = new HashMap<>();

    public NBTEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Stores the value only in this object, unlike the NBT API, which writes it to the entity.
     */
    public void setInteger(String key, Integer value) { tags.put(key, value); }
}
