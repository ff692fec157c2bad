/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplayName(String displayName);
    Score getScore(String entry);
    void setDisplaySlot(DisplaySlot slot);
}
