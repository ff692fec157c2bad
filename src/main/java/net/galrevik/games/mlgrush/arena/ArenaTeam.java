/*
 * Declares a Team subtype for arena play that adds no state or behavior of its own; its
 * constructor passes every argument unchanged and in the same order to the Team constructor.
 */
package net.galrevik.games.mlgrush.arena;

import java.util.List;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;

import org.bukkit.ChatColor;

public class ArenaTeam extends Team {
    public ArenaTeam(TeamAdapter<? extends Team> teamAdapter, String name, ChatColor chatColor, int size, List<AbstractGamePlayer> members, int id, TeamNameType nameType) {
        super(teamAdapter, name, chatColor, size, members, id, nameType);
    }
}
