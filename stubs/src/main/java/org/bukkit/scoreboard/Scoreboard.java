/* Stand-in for the Bukkit server API, which no registry serves: only what this project names. */
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String name);
    Team registerNewTeam(String name);
    Objective getObjective(String name);
    Objective getObjective(DisplaySlot slot);
    Objective registerNewObjective(String name, String criteria);
}
