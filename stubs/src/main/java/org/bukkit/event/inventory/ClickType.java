/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.event.inventory;

/**
 * Bukkit has more click types than these four.
 */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT;

    public boolean isRightClick() { return this == RIGHT || this == SHIFT_RIGHT; }
}
