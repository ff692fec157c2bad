/* Stand-in for CraftBukkit, the Minecraft server, which no registry serves: only what this project names. */
package org.bukkit.craftbukkit.scoreboard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class CraftScoreboard implements Scoreboard {
    private final Map<String, Team> teams = new HashMap<>();
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<DisplaySlot, Objective> slots = new HashMap<>();

    @Override public Team getTeam(String name) { return teams.get(name); }
    @Override public Objective getObjective(String name) { return objectives.get(name); }
    @Override public Objective getObjective(DisplaySlot slot) { return slots.get(slot); }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new CraftTeam(name);
        teams.put(name, team);
        return team;
    }

    @Override
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        Objective objective = new CraftObjective();
        objectives.put(name, objective);
        return objective;
    }

    private final class CraftTeam implements Team {
        private final String name;
        private final Set<String> entries = new HashSet<>();
        private String prefix = "";
        private String suffix = "";

        private CraftTeam(String name) {
            this.name = name;
        }

        @Override public void setPrefix(String prefix) { this.prefix = prefix; }
        @Override public void setSuffix(String suffix) { this.suffix = suffix; }
        /**
         * CraftBukkit first moves the entry out of any other team on this scoreboard; here it is
         * only added, so one entry can be in several teams.
         */
        @Override public void addEntry(String entry) { entries.add(entry); }
        @Override public boolean hasEntry(String entry) { return entries.contains(entry); }
        @Override public void unregister() { teams.remove(name); }
    }

    private final class CraftObjective implements Objective {
        private final Map<String, Integer> scores = new HashMap<>();
        private String displayName = "";

        @Override public void setDisplayName(String displayName) { this.displayName = displayName; }
        @Override public Score getScore(String entry) { return score -> scores.put(entry, score); }
        /**
         * CraftBukkit takes a null slot as clearing the slots that show this objective; here null
         * is stored as a key.
         */
        @Override public void setDisplaySlot(DisplaySlot slot) { slots.put(slot, this); }
    }
}
