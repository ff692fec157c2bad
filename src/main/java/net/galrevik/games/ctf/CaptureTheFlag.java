/*
 * Sets up a team-based capture-the-flag game and keeps the state the rest of the game reaches
 * through the static instance. load stores that instance and reads the team size and count. It
 * then caps server and game player numbers at teams times size and installs a team adapter that
 * builds CTFTeam objects before the teams are created. It loads the playable maps and builds the
 * map voting from them, then creates the round manager and enters the lobby phase. Maps must be
 * loaded before MapVoting is built, because voting receives the list filled by loadMaps.
 */
package net.galrevik.games.ctf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.galrevik.database.commons.Finder;
import net.galrevik.gameapi.AbstractGamePlayer;
import net.galrevik.gameapi.GameAPI;
import net.galrevik.gameapi.map.Map;
import net.galrevik.gameapi.map.voting.MapVoting;
import net.galrevik.gameapi.teams.TeamAdapter;
import net.galrevik.gameapi.teams.TeamNameType;
import net.galrevik.games.TeamGame;
import net.galrevik.games.ctf.phase.lobby.LobbyPhase;
import net.galrevik.games.ctf.rounds.RoundManager;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;
import net.galrevik.serverapi.utils.common.MathUtils;

import org.bukkit.ChatColor;

@Getter
public class CaptureTheFlag extends TeamGame<CTFPlayer, CTFTeam> {

    /**
     * Set at the start of load and set back to null by unload; Flag, Round and the lobby handler
     * fetch the game through it, so it is null outside that window.
     */
    @Getter
    private static CaptureTheFlag instance;

    private List<Map> maps;
    private Map votedMap;
    private Map forcedMap;
    @Setter
    private CTFTeam winnerTeam;
    private MapVoting mapVoting;
    private RoundManager roundManager;
    /**
     * Fixed at 3 each time load runs.
     */
    private int winsRequired;

    @Override
    public void load(GameAPI gameApi) {
        instance = this;
        this.maps = new ArrayList<>();
        this.winsRequired = 3;
        // Size and amount must be set before they are multiplied for the player caps and passed to
        // createTeams; for example 2 teams of 4 give a cap of 8.
        this.setTeamSize(this.getTeamSizeByServerName());
        this.setTeamsAmount(this.getTeamsByServerName());
        this.getGameApi().createDefaultGameWorld();
        Core.getInstance().getCloudUtils().setMaxCount(this.getTeamsAmount() * this.getTeamSize());
        this.getGameApi().setMaxPlayers(this.getTeamsAmount() * this.getTeamSize());
        // The anonymous adapter lets the generic team code create CTFTeam instances, so later
        // casts to CTFTeam hold.
        this.setTeamAdapter(new TeamAdapter<CTFTeam>(this.getGameApi()) {
            @Override
            public CTFTeam createTeam(TeamAdapter<CTFTeam> adapter, String name, ChatColor chatColor, int maxPlayers, ArrayList<AbstractGamePlayer> players, int teamId, TeamNameType nameType) {
                return new CTFTeam(adapter, name, chatColor, maxPlayers, players, teamId, nameType);
            }
        });
        this.getGameApi().getTeamAdapter().createTeams(this.getTeamsAmount(), this.getTeamSize(), TeamNameType.COLORS);
        this.loadMaps();
        this.mapVoting = new MapVoting(this.maps);
        this.roundManager = new RoundManager();
        this.setCurrentPhase(new LobbyPhase());
    }

    private void loadMaps() {
        // The current map is the lobby map for the game style; the map actually played is chosen
        // through votedMap and forcedMap.
        this.setCurrentMap(this.getGameApi().getMapAdapter().getMap("Lobby", this.getGameStyle()));
        // A name from the "maps" setting is skipped if the map adapter does not know it or if the
        // loaded map does not support the current team count.
        for (String mapName : this.getServerSettings().getList("maps", String.class)) {
            if (!this.getGameApi().getMapAdapter().exists(mapName)) continue;
            Map map = this.getGameApi().getMapAdapter().loadMap(mapName);
            if (!map.isSupportedSize(this.getTeamsAmount())) continue;
            this.maps.add(map);
        }
        // A random eligible map becomes the default vote; setVotedMap ignores a null value.
        this.setVotedMap(MathUtils.random(this.maps));
    }

    /**
     * Looks up the "CaptureTheFlag" setting model on every call, with no caching.
     */
    public ServerSetting getServerSettings() {
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder("name", "CaptureTheFlag"));
    }

    public void setVotedMap(Map votedMap) {
        // Leaves the vote unchanged while map changes are blocked or when given null.
        if (this.getGameApi().isMapChangeBlocked() || votedMap == null) return;
        this.votedMap = votedMap;
        // The MOTD shows the forced map when one is set, otherwise the newly voted map.
        Core.getInstance().getCloudUtils().setMotd(this.forcedMap != null ? this.forcedMap.getDisplayName() : votedMap.getDisplayName());
    }

    @Override
    public CTFPlayer getNewGamePlayer(UUID uuid) {
        return new CTFPlayer(uuid);
    }

    @Override
    public CTFPlayer getGamePlayer(UUID uuid) {
        // An unknown UUID gets a fresh CTFPlayer; known entries are cast, so the player map is
        // expected to hold only CTFPlayer values.
        if (!CTFPlayer.getPlayers().containsKey(uuid)) {
            return this.getNewGamePlayer(uuid);
        }
        return (CTFPlayer) CTFPlayer.getPlayers().get(uuid);
    }

    @Override
    public void register() {
    }

    @Override
    public void unload() {
        instance = null;
    }
}
