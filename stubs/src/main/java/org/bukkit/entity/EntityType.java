/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

public enum EntityType {
    /**
     * Only a few of Bukkit's constants, so ordinals differ.
     */
    ARMOR_STAND, ARROW, BAT, DROPPED_ITEM, ITEM_FRAME, PAINTING, PLAYER, VILLAGER
}
