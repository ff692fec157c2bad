/*
 * Concrete team that adds no behaviour. Its constructor hands the adapter, name, colour, player
 * limit, player list, map id and naming type unchanged to Team.
 */
package net.galrevik.games;

import java.util.List;

import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.teams.Team;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;

import org.bukkit.ChatColor;

public class DefaultTeam extends Team {

    public DefaultTeam(TeamAdapter<? extends Team> teamAdapter, String name, ChatColor chatColor, int maxPlayers, List<AbstractGamePlayer> players, int mapId, TeamNameType teamNameType) {
        super(teamAdapter, name, chatColor, maxPlayers, players, mapId, teamNameType);
    }
}
