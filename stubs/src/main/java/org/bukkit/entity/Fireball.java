/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.entity;

public interface Fireball extends Projectile {
    void setIsIncendiary(boolean incendiary);
}
