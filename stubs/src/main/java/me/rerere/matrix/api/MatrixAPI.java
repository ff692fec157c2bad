/* Stand-in for the Matrix anticheat, which no registry serves: only what this project names. */
package me.rerere.matrix.api;

import org.bukkit.entity.Player;

public interface MatrixAPI {
    void tempBypass(Player player, HackType type, long millis);
    int getViolations(Player player, HackType type);
    void setViolations(Player player, HackType type, int violations);
}
